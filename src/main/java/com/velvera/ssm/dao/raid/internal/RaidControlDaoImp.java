package com.velvera.ssm.dao.raid.internal;

import com.google.gson.JsonArray;
import com.velvera.ssm.common.BeanUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.dao.raid.ISD5RaidControlDao;
import com.velvera.ssm.dao.raid.PhyDeviceTypeEnum;
import com.velvera.ssm.dao.raid.RaidFailException;
import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.dao.raid.vo.DeviceGroupBean;
import com.velvera.ssm.dao.raid.vo.PhysicalDeviceBean;
import com.velvera.ssm.dao.raid.vo.VirtualDriveBean;
import com.velvera.ssm.dao.systemInfo.ISystemInfo;
import com.velvera.ssm.dao.systeminfo.internal.DeviceEnum;
import com.velvera.ssm.dao.systeminfo.internal.SSMAgentSystemInfoImp;
import com.velvera.ssm.dao.util.AgentConfigEnum;
import com.velvera.ssm.dao.util.AgentConfigUtil;
import com.velvera.ssm.plugin.ExitCodeEnum;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Raid service class. Implements the {@link ISD5RaidControlDao} interface
 */
public class RaidControlDaoImp implements ISD5RaidControlDao {

	/** The logger. */
	private static Logger logger = LoggerFactory.getLogger(RaidControlDaoImp.class);

	/**
	 * Whether the cache should be used to get the Raid device information,
	 * default is true
	 */
	private boolean isUseCache = true;


	/** The exceptions collected during initialization. */
	private List<Exception> exs = new ArrayList<Exception>();
	/**
	 * The ISystemInfo instance
	 */
	private ISystemInfo systemInfo;

	/**
	 * Gets the system info.
	 *
	 * @return the system info
	 */
	public ISystemInfo getSystemInfo() {
		return systemInfo;
	}

	/**
	 * Gets the system info imp.
	 *
	 * @return the system info imp
	 */
	public SSMAgentSystemInfoImp getSystemInfoImp() {
		// Valid only when systemInfo is an SSMAgentSystemInfoImp; the cache path of every getter
		// depends on this cast.
		return (SSMAgentSystemInfoImp) getSystemInfo();
	}

	/**
	 * Sets the system info.
	 *
	 * @param systemInfo the new system info
	 */
	public void setSystemInfo(ISystemInfo systemInfo) {
		this.systemInfo = systemInfo;
	}

	/**
	 * Checks if is use cache.
	 *
	 * @return true, if is use cache
	 */
	public boolean isUseCache() {
		return isUseCache;
	}

	/**
	 * Sets the use cache.
	 *
	 * @param isUseCache the new use cache
	 */
	public void setUseCache(boolean isUseCache) {
		this.isUseCache = isUseCache;
	}

	/**
	 * Load cache.
	 *
	 * @return the Json array
	 */
	private JsonArray loadCache() {

		// Each call builds a new controller and re-reads the cache file, and an incomplete cache
		// triggers regeneration with waits, so every getter call below can pay that cost.
		return new LSIRAIDInfoController().loadCache();

	}

	/**
	 * Gets the adapters from cache.
	 *
	 * @return the adapters from cache
	 */
	private JsonArray getAdaptersFromCache() {
		// Indexes follow the layout written by writeToCacheFile: 0 adapters, 1 virtual drives, 2
		// physical drives. With fewer entries this index throws IndexOutOfBoundsException.
		return loadCache().get(0).getAsJsonArray();
	}

	/**
	 * Gets the VD from cache.
	 *
	 * @return the VD from cache
	 */
	private JsonArray getVDFromCache() {
		return loadCache().get(1).getAsJsonArray();
	}

	/**
	 * Gets the PD from cache.
	 *
	 * @return the PD from cache
	 */
	private JsonArray getPDFromCache() {
		return loadCache().get(2).getAsJsonArray();
	}

	/**
	 * Gets the adapters
	 *
	 * @param aHostObjectId
	 *            target host object id
	 * @return the adapters
	 */
	@Override
	public List<AdapterBean> getAdapters(int aHostObjectId) {
		List<AdapterBean> beans = null;

		// Without the cache the live query always uses id 1; aHostObjectId does not choose the
		// source.
		if (isUseCache()) {
			JsonArray adapter = getAdaptersFromCache();
			beans = getSystemInfoImp().getDeviceVO(AdapterBean.class, adapter, DeviceEnum.lsiAdapter);
		} else
			beans = getSystemInfo().getLsiAdapterById(1);

		// Monitoring flags come from the settings file, not the device data, so they survive cache
		// refreshes.
		for (AdapterBean adapterBean : beans) {
			adapterBean.setMonitored(isMonitored(adapterBean.getAdapterId()));
			adapterBean.setBBUMonitored(isBBUMonitored(adapterBean.getAdapterId()));

			// The PD status covers every drive on the adapter, hot spares and unconfigured drives
			// included, unlike getPhyDevices(int, int).
			int pdstatus = getAllinonePDStatus(getAllPhyDevices(aHostObjectId, adapterBean.getAdapterId()));
			int vdstatus = getAllinoneVDStatus(getVirtualDrives(aHostObjectId, adapterBean.getAdapterId()));
			int bbustatus = ExitCodeEnum.OK.getValue();

			// An unmonitored BBU counts as OK whatever status it reports.
			if (adapterBean.isBBUMonitored()) {
				bbustatus = adapterBean.getBbuStatus();
			}

			// All three zero gives OK, a 2 from any source gives CRITICAL, anything else gives
			// WARNING. Example: pd 1, vd 0, bbu 0 sum to 1 with no 2, so WARNING.
			if ((pdstatus + vdstatus + bbustatus) == 0)
				adapterBean.setStatus(ExitCodeEnum.OK.getValue());
			else if (pdstatus == 2 || vdstatus == 2 || bbustatus == 2)
				adapterBean.setStatus(ExitCodeEnum.CRITICAL.getValue());
			else {
				adapterBean.setStatus(ExitCodeEnum.WARNING.getValue());
			}

		}

		return beans;
	}



	/**
	 * 
	 * Gets the RAID array 
	 *
	 * @param aHostObjectId
	 *            target host object id
	 * @param aAdapterID
	 *            the target adapter id
	 * @return the device groups by adapter id
	 */
	@Override
    public List<DeviceGroupBean> getDeviceGroupsByAdapterID(int aHostObjectId, int aAdapterID) {
		// each array is a distinct disk group of the adapter's virtual drives
        List<DeviceGroupBean> groups = new ArrayList<DeviceGroupBean>();

    	List<VirtualDriveBean> vds = getVirtualDrives(aHostObjectId);

    	// Keys "adapter:diskGroup:raidLevel" merge virtual drives of one disk group into one group
    	// and keep first-seen order. Example: VDs 0 and 1, both in group 0 on adapter 0 at level
    	// 5, give the single key "0:0:5".
    	LinkedHashMap<String, String> map = new LinkedHashMap<>();

    	for(VirtualDriveBean virtualDriveBean : vds){
        	if(aAdapterID ==  virtualDriveBean.getAdapterId())
        	{
        		map.put(virtualDriveBean.getAdapterId() + ":" 
        				+ virtualDriveBean.getDiskGroupId()+ ":" 
        				+ virtualDriveBean.getRaidLevel(), "");
        	}
        }

    	for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext();) {
    		String key = iterator.next();
    		String[] keys =  key.split(":");
    		// A RAID level containing ':' splits into more than three parts, and that group is
    		// left out.
    		if(keys.length == 3 )
    			groups.add(new DeviceGroupBean(Integer.parseInt(keys[0]),
    					Integer.parseInt(keys[1]),keys[2]));
		}


        return groups;
    }

	/**
	 * Gets the phy devices.
	 *
	 * @return the phy devices
	 */
	private List<PhysicalDeviceBean> getPhyDevices(int aHostObjectId) {
		List<PhysicalDeviceBean> beans = null;
		if (isUseCache()) {
			JsonArray adapter = getPDFromCache();
			beans = getSystemInfoImp().getDeviceVO(PhysicalDeviceBean.class, adapter, DeviceEnum.lsiPD);
		} else
			beans = getSystemInfo().getLsiPhysicalDeviceById(1);
		return beans;
	}

	/**
	 * Gets the physical devices by disk group id.
	 *
	 * @param aHostObjectId
	 *            target host object id
	 * @param aAdapterID
	 *            the target adapter id
	 * @param aDiskGroupID
	 *            the target disk group id
	 * @return the physical devices by disk group id
	 */
	@Override
	public List<PhysicalDeviceBean> getPhyDevicesByDiskGroupID(int aHostObjectId, int aAdapterID, int aDiskGroupID) {
		List<PhysicalDeviceBean> fpds = new ArrayList<PhysicalDeviceBean>();
		List<PhysicalDeviceBean> pds = getPhyDevices(aHostObjectId);
		for (PhysicalDeviceBean pd : pds) {

			// Hot spares and unconfigured drives are not group members; the state match here is
			// case-sensitive.
			if (pd.getAdapterId() == aAdapterID && pd.getDiskGroupId() == aDiskGroupID
					&& !pd.getFirmwareState().contains(PhyDeviceTypeEnum.hotspare.getName())
					&& !pd.getFirmwareState().contains(PhyDeviceTypeEnum.unconfigured.getName()))
				fpds.add(pd);

		}
		return fpds;
	}

	/**
	 * Gets the virtual drives.
	 *
	 * @return the virtual drives
	 */
	private List<VirtualDriveBean> getVirtualDrives(int aHostObjectId) {
		List<VirtualDriveBean> beans = null;
		if (isUseCache()) {
			JsonArray adapter = getVDFromCache();
			beans = getSystemInfoImp().getDeviceVO(VirtualDriveBean.class, adapter, DeviceEnum.lsiVD);
		} else
			beans = getSystemInfo().getLsiVirtualDriveById(1);

		return beans;
	}

	/**
	 * Gets the virtual drives by disk group id.
	 *
	 * @param aHostObjectId
	 *            target host object id
	 * @param aAdapterID
	 *            the target adapter id
	 * @param aDiskGroupID
	 *            the target disk group id
	 * @return the virtual drives by disk group id
	 */
	@Override
	public List<VirtualDriveBean> getVirtualDrivesByDiskGroupID(int aHostObjectId, int aAdapterID, int aDiskGroupID) {
		List<VirtualDriveBean> fvds = new ArrayList<VirtualDriveBean>();
		List<VirtualDriveBean> vds = getVirtualDrives(aHostObjectId);
		for (VirtualDriveBean virtualDriveBean : vds) {

			if (virtualDriveBean.getAdapterId() == aAdapterID && virtualDriveBean.getDiskGroupId() == aDiskGroupID)
				fvds.add(virtualDriveBean);

		}
		return fvds;
	}

	/**
	 * Gets the global devices.
	 *
	 * @param aHostObjectId
	 *            target host object id
	 * @param aAdapterID
	 *            the target adapter id
	 * @return the global devices
	 */
	@Override
	public List<PhysicalDeviceBean> getGlobalDevices(int aHostObjectId, int aAdapterID) {
		List<PhysicalDeviceBean> pds = getPhyDevices(aHostObjectId);
		List<PhysicalDeviceBean> fpds = new ArrayList<PhysicalDeviceBean>();
		for (PhysicalDeviceBean pd : pds) {

			// Disk group -1 means no group. The three checks are independent, so a state matching
			// more than one name adds the drive once per match.
			if (pd.getAdapterId() == aAdapterID && pd.getDiskGroupId() == -1
					&& pd.getFirmwareState().contains(PhyDeviceTypeEnum.hotspare.getName()))
				fpds.add(pd);
			if (pd.getAdapterId() == aAdapterID && pd.getDiskGroupId() == -1
					&& pd.getFirmwareState().contains(PhyDeviceTypeEnum.unconfigured.getName()))
				fpds.add(pd);
			if (pd.getAdapterId() == aAdapterID && pd.getDiskGroupId() == -1
					&& pd.getFirmwareState().contains(PhyDeviceTypeEnum.copyback.getName()))
				fpds.add(pd);

		}
		return fpds;
	}

	/**
	 * Gets the dedicated devices by disk group id.
	 *
	 * @param aHostObjectId
	 *            target host object id
	 * @param aAdapterID
	 *            the target adapter id
	 * @param aDiskGroupID
	 *            the target disk group id
	 * @return the dedicated devices by disk group id
	 */
	@Override
	public List<PhysicalDeviceBean> getDedicatedDevicesByDiskGroupID(int aHostObjectId, int aAdapterID,
			int aDiskGroupID) {
		List<PhysicalDeviceBean> pds = getPhyDevices(aHostObjectId);
		List<PhysicalDeviceBean> fpds = new ArrayList<PhysicalDeviceBean>();
		for (PhysicalDeviceBean pd : pds) {

			// A hot spare carrying this disk group id is dedicated to that group; spares with
			// group -1 are global.
			if (pd.getAdapterId() == aAdapterID && pd.getDiskGroupId() == aDiskGroupID
					&& pd.getFirmwareState().contains(PhyDeviceTypeEnum.hotspare.getName()))
				fpds.add(pd);

		}
		return fpds;
	}

	/**
	 * Save AdapterBean list to the settings file.
	 *
	 * @param aAdapterBean
	 *            the adapter beans to write
	 */
	@Override
	public void save(List<AdapterBean> aAdapterBean) {
		BeanUtil.writeToXML(aAdapterBean, AgentConfigUtil.getConfigPath(AgentConfigEnum.LSIRAID));
	}

	/**
	 * Checks if is monitored from the settings file.
	 *
	 * @param aAdapterID
	 *            the adapter id
	 * @return true, if is monitored
	 */
	private boolean isMonitored(int aAdapterID) {
		// A missing settings file, or an adapter not listed in it, defaults to monitored.
		try {
			@SuppressWarnings("unchecked")
			List<AdapterBean> beans = BeanUtil.readObjectFromXML(List.class,
					AgentConfigUtil.getConfigPath(AgentConfigEnum.LSIRAID));
			for (AdapterBean bean : beans) {
				if (bean.getAdapterId() == aAdapterID)
					return bean.isMonitored();
			}
		} catch (FileNotFoundException e) {
			return true;
		}

		return true;
	}

	/**
	 * initial LsiRaid Config
	 */
	public void initLsiRaidConfig() {
		try {
			logger.info("init LsiRaid Config");
			File f = new File(AgentConfigUtil.getConfigPath(AgentConfigEnum.LSIRAID));
			// The file is created only when absent, so existing settings are never overwritten.
			// While it is absent, getAdapters marks every adapter monitored.
			if (!f.exists()) {
				List<AdapterBean> adapters = getAdapters(1);
				for (AdapterBean adapterBean : adapters) {
					// Adapters reporting no battery start with BBU monitoring off, so their BBU
					// status never lowers the adapter status.
					if (adapterBean.getBbu().equals("Absent")) {
						adapterBean.setBBUMonitored(false);
					}
				}
				save(adapters);
			}
			logger.info("init LsiRaid Config end");
		} catch (Exception ex) {
			// Failures are recorded, not thrown; isErrorFlag and dumpExceptions report them.
			logger.error("Raid initial fail:", ex);
			exs.add(new RaidFailException(ex));
		}
	}

	/**
	 * Checks if is BBU monitored from the settings file.
	 *
	 * @param aAdapterID
	 *            the adapter id
	 * @return true, if is BBU monitored
	 */
	private boolean isBBUMonitored(int aAdapterID) {
		// Same defaults as isMonitored: a missing file or an unlisted adapter means monitored.
		try {
			@SuppressWarnings("unchecked")
			List<AdapterBean> beans = BeanUtil.readObjectFromXML(List.class,
					AgentConfigUtil.getConfigPath(AgentConfigEnum.LSIRAID));
			for (AdapterBean bean : beans) {
				if (bean.getAdapterId() == aAdapterID)
					return bean.isBBUMonitored();
			}
		} catch (FileNotFoundException e) {
			return true;
		}

		return true;
	}


	/**
	 * Gets the physical device according to adapter id.
	 *
	 * @param aHostObjectId
	 *            target host object id
	 * @param aAdapterID
	 *            the adapter id
	 * @return the physical devices
	 */
	@Override
	public List<PhysicalDeviceBean> getPhyDevices(int aHostObjectId, int aAdapterID) {
		List<PhysicalDeviceBean> fpds = new ArrayList<PhysicalDeviceBean>();
		List<PhysicalDeviceBean> pds = getPhyDevices(aHostObjectId);
		for (PhysicalDeviceBean pd : pds) {
			// States are lowercased with Locale.ENGLISH so the match does not depend on the
			// default locale; hot spares and unconfigured drives are dropped.
			if (pd.getAdapterId() == aAdapterID
					&& !pd.getFirmwareState().toLowerCase(Locale.ENGLISH).contains(PhyDeviceTypeEnum.hotspare.getName())
					&& !pd.getFirmwareState().toLowerCase(Locale.ENGLISH)
							.contains(PhyDeviceTypeEnum.unconfigured.getName())) {
				fpds.add(pd);
			}

		}
		return fpds;
	}

	/**
	 *  Gets the all physical device according to adapter id.
	 */
	public List<PhysicalDeviceBean> getAllPhyDevices(int aHostObjectId, int aAdapterID) {
		List<PhysicalDeviceBean> fpds = new ArrayList<PhysicalDeviceBean>();
		List<PhysicalDeviceBean> pds = getPhyDevices(aHostObjectId);
		for (PhysicalDeviceBean pd : pds) {
			if (pd.getAdapterId() == aAdapterID
					) {
				fpds.add(pd);
			}

		}
		return fpds;
	}

	/**
	 * Gets the worst status of the given physical devices.
	 */
	private int getAllinonePDStatus(List<PhysicalDeviceBean> pds) {
		int status = ExitCodeEnum.OK.getValue();
		for (PhysicalDeviceBean physicalDeviceBean : pds) {

				// The highest code wins; an empty list yields OK.
				if (physicalDeviceBean.getStatus() > status)
					status = physicalDeviceBean.getStatus();

		}

		return status;
	}

	/**
	 * Gets the virtual drives according to adapter id.
	 *
	 * @param aHostObjectId
	 *            target host object id
	 * @param aAdapterID
	 *            the adapter id
	 * @return the virtual drives
	 */
	@Override
	public List<VirtualDriveBean> getVirtualDrives(int aHostObjectId, int aAdapterID) {
		List<VirtualDriveBean> fvds = new ArrayList<VirtualDriveBean>();
		List<VirtualDriveBean> vds = getVirtualDrives(aHostObjectId);
		for (VirtualDriveBean virtualDriveBean : vds) {

			if (virtualDriveBean.getAdapterId() == aAdapterID)
				fvds.add(virtualDriveBean);

		}
		return fvds;
	}

	/**
	 * Gets the worst status of the given virtual drives.
	 */
	private int getAllinoneVDStatus(List<VirtualDriveBean> vds) {
		int status = ExitCodeEnum.OK.getValue();
		for (VirtualDriveBean vd : vds) {

				// Same rule as for physical devices: the highest code wins, and an empty list
				// gives OK.
				if (vd.getStatus() > status)
					status = vd.getStatus();

		}

		return status;
	}

	/**
	 * Gets the dedicated devices.
	 *
	 * @param aHostObjectId
	 *            target host object id
	 * @param aAdapterID
	 *            the adapter id
	 * @return the dedicated devices
	 */
	@Override
	public List<PhysicalDeviceBean> getDedicatedDevices(int aHostObjectId, int aAdapterID) {
		List<PhysicalDeviceBean> pds = getPhyDevices(aHostObjectId);
		List<PhysicalDeviceBean> fpds = new ArrayList<PhysicalDeviceBean>();
		for (PhysicalDeviceBean pd : pds) {

			// A group id other than -1 marks a spare bound to a disk group rather than a global
			// spare.
			if (pd.getAdapterId() == aAdapterID && pd.getDiskGroupId() != -1
					&& pd.getFirmwareState().contains(PhyDeviceTypeEnum.hotspare.getName()))
				fpds.add(pd);

		}
		return fpds;
	}

	/**
	 * Gets the RaidItemBeans.
	 *
	 * @return the RaidItemBeans list
	 */
	@Override
	public List<ItemBean> getRaidItemBeans() {
		List<ItemBean> items = new ArrayList<ItemBean>();
		// Host id 1 is passed throughout, the same id the live queries use.
		List<AdapterBean> adapter = getAdapters(1);

		for (AdapterBean adapterBean : adapter) {
			// An unmonitored adapter is skipped together with its BBU, VD and slot items.
			if (!adapterBean.isMonitored())
				continue;
			int adapterId = adapterBean.getAdapterId();
			// The two-space prefix indents child items under their adapter item.
			String prefix = "  ";

			// Raid Adapter item
			ItemBean adapteritem = new ItemBean();
			adapteritem.setMonitored(adapterBean.isMonitored());
			adapteritem.setName(adapterBean.getProductName() + " #" + adapterId);
			adapteritem.setState(adapterBean.getStatus());
			// Only status 0 reads as "Good"; every other status shows "Bad".
			adapteritem.setDesc(adapterBean.getStatus() == 0 ? "Good" : "Bad");
			items.add(adapteritem);

			// BBU item
			ItemBean bbuitem = new ItemBean();
			bbuitem.setMonitored(adapterBean.isBBUMonitored());
			bbuitem.setName(StringUtil.apendStrings(prefix, "BBU"));
			bbuitem.setState(adapterBean.getBbuStatus());
			bbuitem.setDesc(adapterBean.getBbu());
			items.add(bbuitem);

			// virtual drive item is for array
			List<VirtualDriveBean> vds = getVirtualDrives(1, adapterId);
			for (VirtualDriveBean vd : vds) {
				ItemBean item = new ItemBean();
				String vdName = StringUtil.apendStrings(prefix, "VD ", vd.getVdId());
				String sensorFullName = StringUtil.apendStrings(vdName, " (", vd.getRaidLevel(), ")");
				// VD and slot items are always flagged monitored; only adapter and BBU monitoring
				// can be configured.
				item.setMonitored(true);
				item.setName(sensorFullName);
				item.setState(vd.getStatus());
				item.setDesc(vd.getStatus() == 0 ? "Good" : "Bad");
				items.add(item);
			}

			// physical device item
			List<PhysicalDeviceBean> pds = getAllPhyDevices(1, adapterId);
			for (PhysicalDeviceBean pd : pds) {
				ItemBean item = new ItemBean();
				item.setMonitored(true);

				item.setName(StringUtil.apendStrings(prefix, "Slot ", pd.getSlotNumber()));
				item.setState(pd.getStatus());
				item.setDesc(pd.getStatus() == 0 ? "Good" : "Bad");
				items.add(item);
			}
		}

		return items;
	}

	/**
	 * Checks if is error flag.
	 *
	 * @return true, if is error flag
	 */
	public boolean isErrorFlag() {
		return exs.size() > 0;
	}

	/**
	 * Returns the live list, so callers also see exceptions added later.
	 */
	public List<Exception> dumpExceptions() {
		return exs;
	}

}
