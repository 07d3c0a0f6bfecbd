/*
 * Every query is scoped by host object id, and most also by adapter id and then disk-group id,
 * following the nesting of adapter, disk group and drives. Physical-drive queries come in several
 * forms: per group, global, dedicated (per group or per adapter), and whole-adapter lists. save
 * takes a list of AdapterBean objects. Failures are reported through isErrorFlag and
 * dumpExceptions.
 */
package com.velvera.ssm.dao.raid;

import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.dao.raid.vo.DeviceGroupBean;
import com.velvera.ssm.dao.raid.vo.PhysicalDeviceBean;
import com.velvera.ssm.dao.raid.vo.VirtualDriveBean;

import java.util.List;

/**
 * RAID controller data access: adapters, virtual drives and physical drives of a host.
 */
public interface IRaidControlDao {

	List<AdapterBean> getAdapters(int aHostObjectId);

	List<DeviceGroupBean> getDeviceGroupsByAdapterID(int aHostObjectId, int aAdapterID);

	List<PhysicalDeviceBean> getPhyDevicesByDiskGroupID(int aHostObjectId, int aAdapterID, int aDiskGroupID);

	List<VirtualDriveBean> getVirtualDrivesByDiskGroupID(int aHostObjectId, int aAdapterID, int aDiskGroupID);

	List<PhysicalDeviceBean> getGlobalDevices(int aHostObjectId, int aAdapterID);

	List<PhysicalDeviceBean> getDedicatedDevicesByDiskGroupID(int aHostObjectId, int aAdapterID, int aDiskGroupID);

	List<PhysicalDeviceBean> getDedicatedDevices(int aHostObjectId, int aAdapterID);

	List<PhysicalDeviceBean> getPhyDevices(int aHostObjectId, int aAdapterID);

	List<PhysicalDeviceBean> getAllPhyDevices(int aHostObjectId, int aAdapterID);

	List<VirtualDriveBean> getVirtualDrives(int aHostObjectId, int aAdapterID);

	void save(List<AdapterBean> aAdapterBean);

	boolean isErrorFlag();

	List<Exception> dumpExceptions();
}
