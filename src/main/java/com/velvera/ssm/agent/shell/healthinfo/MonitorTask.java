/*
 * Prints a console health report for motherboard sensors, storage, memory and RAID items, and can
 * export, import or reset their threshold and monitoring settings. When the class loads, it builds
 * a Spring context from two XML files. The first constructor call then fills the static
 * motherboard model, adapter and DAO fields, which every later instance shares. When scheduled,
 * run starts a sensor config watcher once and prints the report through showResult. The export and
 * import methods map power, memory, storage and RAID state to and from ItemBean lists through
 * ThresholdConfigUtil.
 */
package com.velvera.ssm.agent.shell.healthinfo;

import com.velvera.ssm.common.BeanUtil;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.health.SensorNameUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.dao.health.ItemBeanUtil;
import com.velvera.ssm.dao.health.internal.ModelObj;
import com.velvera.ssm.dao.health.internal.MonitorItemImp;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.dao.memory.IMemoryInfo;
import com.velvera.ssm.dao.raid.ISD5RaidControlDao;
import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.dao.storage.IStorageInfo;
import com.velvera.ssm.dao.storage.StorageItemBean;
import com.velvera.ssm.dao.storage.enu.SMARTStatusEnum;
import com.velvera.ssm.dao.systemInfo.vo.BaseboardBean;
import com.velvera.ssm.dao.systeminfo.internal.SSMAgentSystemInfoImp;
import com.velvera.ssm.dao.util.HealthOutputFormatter;
import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.ipmi.HealthInfoConfigHelper;
import com.velvera.ssm.tmhealth.mbversionhistory.MBVersionHistoryDefinitionException;
import com.velvera.ssm.tmhealth.model.BusInitializationException;
import com.velvera.ssm.tmhealth.model.IMotherboardObject;
import com.velvera.ssm.tmhealth.model.MBObjectFactory;
import com.velvera.ssm.tmhealth.model.MotherboardAdapter;
import com.velvera.ssm.tmhealth.model.MotherboardModelNotExistException;
import com.velvera.ssm.tmhealth.model.SensorConfigWatcher;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MonitorTask extends TimerTask
{
    /**
     * Cache file that holds the filter mode string. When the value is "1", showResult lists every
     * item; any other value lists only monitored items.
     */
    private static String         cacheFile_Mode              = Consts.SD5_CACHE_PATH + "/" + Consts.SD5_COMMANDNAME + "cfg.xml";
    /**
     * Static, so it is shared by all instances; while both this field and mMBAdapter are null,
     * init has not run yet.
     */
    private static IMotherboardObject mMBObj;
    private static MotherboardAdapter mMBAdapter;
    private static Logger logger = LoggerFactory.getLogger(MonitorTask.class);
    private static IStorageInfo              mStorage;
    private static IMemoryInfo mMemoryInfo;
    private static ISD5RaidControlDao        mRaidDao;
    private static MonitorItemImp             mMonitorItemDao;

    static
    {
        mMBObj = null;
        mMBAdapter = null;
    }

    private static final String[] config =
    { "healthdao.xml", "systeminfodao.xml" };
    private static ApplicationContext mSpringContext;

    static
    {
        // Built once when the class loads; the bean lookups in init depend on this context.
        mSpringContext = new ClassPathXmlApplicationContext(config);
    }

    public MonitorTask() throws MBVersionHistoryDefinitionException, MotherboardModelNotExistException, BusInitializationException
    {
        // Only the first construction initializes; later instances reuse the static state it set.
        if (mMBObj == null && mMBAdapter == null)
        {
            init();
        }
    }

    private void init() throws MBVersionHistoryDefinitionException, MotherboardModelNotExistException, BusInitializationException
    {
        File f1 = new File(cacheFile_Mode);
        // Writes the default mode "0" when no cache file exists, so showResult later has a value
        // to read.
        if (!f1.exists())
        {
            setFilterMode("0");
        }
        // Both flags are set before MBObjectFactory.create builds the motherboard model.
        HWFactory.setIsCheckI2C(false);
        HealthInfoConfigHelper.setUseCacheMemory(false);
        mMBObj = MBObjectFactory.create(MonitorTask.class.getClassLoader());
        mMBAdapter = new MotherboardAdapter(mMBObj);

        mStorage = (IStorageInfo) mSpringContext.getBean("storageDao");
        mMemoryInfo = (IMemoryInfo) mSpringContext.getBean("memoryDao");
        mRaidDao = (ISD5RaidControlDao) mSpringContext.getBean("raidControlDao");
        mMonitorItemDao = (MonitorItemImp) mSpringContext.getBean("healthDao");
        // The health DAO gets the same motherboard object that the adapter wraps, so both read one
        // model.
        ModelObj mo = new ModelObj();
        mo.setMBObj(mMBObj);
        mMonitorItemDao.setModelObj(mo);
    }

    public MotherboardAdapter getMotherboardAdapter()
    {
        return mMBAdapter;
    }

    /**
     * Support is judged only by whether the adapter exposes any items; an empty list means
     * unsupported.
     */
    public boolean isSupprtMotherboard()
    {
        int s = mMBAdapter.getAllItems().size();
        if (s == 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Kept per instance and created on the first run; later runs of the same instance reuse it
     * rather than starting another watcher.
     */
    private volatile SensorConfigWatcher configWatcher = null;

    @Override
    public void run()
    {
        if (configWatcher == null)
        {
            configWatcher = new SensorConfigWatcher(mMBObj);
            configWatcher.start();
        }
        System.out.print(HealthShell.getWelcome());
        showResult();
    }

    /**
     * Stores the mode string as XML in the cache file; showResult reads it back on every call.
     */
    public void setFilterMode(String aFilter)
    {
        BeanUtil.writeToXML(aFilter, cacheFile_Mode);
    }

    /**
     * Resets through the health DAO; any exception is logged and its message is printed instead of
     * being propagated.
     */
    public void resetSwitch()
    {
        System.out.print(HealthShell.getWelcome());
        try
        {
            logger.debug("reset switch [{}]", Integer.valueOf(0));
            mMonitorItemDao.reset();
            System.out.println("Switch [Chassis Intrusion] is reset successfully.");
        }
        catch (Exception ex)
        {
            logger.error("Reset switch failed.", ex);
            System.out.println("Failed to reset switch [Chassis Intrusion]. (" + ex.getMessage() + ")");
        }
    }

    private String getPWSModelName(String aSensorName, byte aSlave)
    {
        String psName = mMonitorItemDao.getPSModelName();
        // Falls back to "\nPS" plus the index parsed from the sensor name when the DAO has no
        // model name, an empty one or the placeholder "SDR_PWS". Otherwise the heading is the
        // name, the slave's revision and the type in parentheses. The leading newline starts the
        // heading on a fresh line in the report.
        if (psName == null || "SDR_PWS".equals(psName) || psName.isEmpty())
        {
            return StringUtil.apendStrings("\nPS", SensorNameUtil.getPSIndex(aSensorName));
        }
        final StringBuffer sbPWSModel = new StringBuffer();
        sbPWSModel.append("\n").append(psName).append(" ");
        sbPWSModel.append(mMonitorItemDao.getPSModelRevision(aSlave));
        sbPWSModel.append("(" + mMonitorItemDao.getPSModelType() + ")");
        return sbPWSModel.toString();
    }

    private String getSBModelName(byte aSlave)
    {
        final StringBuffer sbBBPModel = new StringBuffer();
        sbBBPModel.append("\n").append(mMonitorItemDao.getSBName(aSlave)).append(" ");
        sbBBPModel.append(mMonitorItemDao.getSBRevision(aSlave));
        sbBBPModel.append("(FRU)");
        return sbBBPModel.toString();
    }

    /**
     * Returns a heading only for plug-in PS and BBP sensors and null for any other switch item, so
     * showResult prints no heading for those.
     */
    private String getSwitchModelName(byte aSlave, String aName)
    {
        if (SensorNameUtil.isPluginPSSensor(aName))
        {
            return getPWSModelName(aName, aSlave);
        }
        if (isBBPSensor(aName))
        {
            return getSBModelName(aSlave);
        }
        return null;
    }

    private boolean isBBPSensor(String aName)
    {
        // With the anchor, find matches only at the start: for example "BBP1 Status" matches but
        // "XBBP1" and "BBP Status" do not.
        Pattern sbPattern = Pattern.compile("^BBP[0-9]");
        return sbPattern.matcher(aName).find();
    }

    private void displayItem(ItemBean aItem, String aFormat)
    {
        String[] info = getReading(aItem);
        String[] lmits = getLimit(aItem);
        // The columns run name, high, low, reading, status, so the limits array from getLimit (low
        // at index 0, high at index 1) is passed second element first.
        System.out.format(aFormat, aItem.getName(), lmits[1], lmits[0], info[0], info[1]);
    }

    public void showResult()
    {
        // Five columns: a 25-wide left-aligned name followed by four 12-wide right-aligned values.
        String format = "%1$-25s%2$12s%3$12s%4$12s%5$12s%n";
        SimpleDateFormat sdf = new SimpleDateFormat("E MMM d HH:mm:ss yyyy", Locale.US);
        System.out.format(format, "Monitored Item", "High Limit", "Low Limit", "Reading", "Status");
        System.out.println("-----------------------------------------------------------------------------");
        String filter;
        try
        {
            // A missing file is rethrown unchecked, and a null value fails at requireNonNull
            // before the loop uses it.
            filter = BeanUtil.readObjectFromXML(String.class, cacheFile_Mode);
            Objects.requireNonNull(filter);
        }
        catch (FileNotFoundException e)
        {
            throw new UnhandledException(e);
        }
        // Switch rows are gathered in name order and printed last; models maps a name's first word
        // to the heading printed once before that group.
        Map<String, String> models = new HashMap<String, String>();
        TreeMap<String, String[]> switchs = new TreeMap<String, String[]>();

        for (ItemBean item : mMonitorItemDao.getAllMonitorItems())
        {
            // Mode "1" prints every item with its limits, monitored or not, so no switch rows or
            // headings are collected.
            if (filter.equals("1"))
            {
                displayItem(item, format);
                continue;
            }
            if (item.isMonitored())
            {
                if (item.isBuiltinSensor())
                {
                    displayItem(item, format);
                }
                else
                {
                    String name = item.getName();
                    // The first word groups switches: for example "PS1 Status" and "PS1 Fan" both
                    // map to "PS1", so they share one heading.
                    String modelIndex = name.split(" ")[0];
                    String model = getSwitchModelName(item.getSlave(), name);
                    if (null != model)
                    {
                        models.put(modelIndex, model);
                    }
                    switchs.put(name, getReading(item));
                }

            }
        }

        // The report asks for storage id 1, while exportThreshold asks for id 0.
        List<ItemBean> hds = mStorage.getStoragesById(1);
        // An all-blank row separates the sensor rows from the storage rows.
        System.out.format(format, "", "", "", "", "");
        for (ItemBean hd : hds)
        {
            // Casting through Object lets this compile however the two types relate; at runtime
            // each element must be a StorageItemBean.
            printStorageOutput(format, (StorageItemBean) (Object) hd, null);
        }

        List<ItemBean> ceccs = mMemoryInfo.getCECCMemoryHealthItems();
        List<ItemBean> fceccs = new ArrayList<ItemBean>();
        for (ItemBean cecc : ceccs)
        {
            // Items that ItemBeanUtil.isFilterableMemory marks are dropped before printing.
            if (ItemBeanUtil.isFilterableMemory(cecc))
            {
                continue;
            }
            fceccs.add(cecc);
        }

        for (ItemBean fcecc : fceccs)
        {
            printDefaultOutput(format, fcecc, "(CECC)");
        }

        List<ItemBean> ueccs = mMemoryInfo.getUECCMemoryHealthItems();
        List<ItemBean> fueccs = new ArrayList<ItemBean>();
        for (ItemBean uecc : ueccs)
        {
            if (ItemBeanUtil.isFilterableMemory(uecc))
            {
                continue;
            }
            fueccs.add(uecc);
        }

        for (ItemBean fuecc : fueccs)
        {
            printDefaultOutput(format, fuecc, "(UECC)");
        }

        // RAID rows are skipped whenever the RAID DAO reports its error flag.
        if (!mRaidDao.isErrorFlag())
        {
            List<ItemBean> raidItems = mRaidDao.getRaidItemBeans();

            for (ItemBean item : raidItems)
            {
                printRaidOutput(format, item, "RAID");
            }
        }
        for (Map.Entry<String, String[]> entry : switchs.entrySet())
        {
            String[] infos = entry.getValue();
            String modelIndex = entry.getKey().split(" ")[0];
            // The heading prints before the first switch of its group and is then removed, so
            // later switches with the same first word print without it.
            if (models.containsKey(modelIndex))
            {
                System.out.format(format, models.get(modelIndex), "", "", "", "");
                models.remove(modelIndex);
            }
            System.out.format(format, entry.getKey(), "", "", infos[0], infos[1]);
        }
        // The footer ends with the current time in the pattern set above, using US day and month
        // names.
        System.out.println("-------------------------------------------------   " + sdf.format(new Date()));
    }

    private void printRaidOutput(String aFormat, ItemBean aSensor, String aPrefix)
    {
        // Unmonitored items print nothing. The reading column shows the description, and status is
        // blank for state 0 or the ExitCodeEnum full name otherwise.
        if (aSensor.isMonitored())
        {
            System.out.format(aFormat, aSensor.getName(), "", "", aSensor.getDesc(),
                    0 == aSensor.getState() ? "" : ExitCodeEnum.valueOf(aSensor.getState()).getFullName());
        }
    }

    private void printDefaultOutput(String aFormat, ItemBean aSensor, String aPrefix)
    {
        // Unmonitored items print nothing. A given aPrefix is appended to the name after a space.
        // A zero low limit prints blank. The unit is appended to the limits and the reading.
        if (aSensor.isMonitored())
        {
            String strHi = aSensor.getHighLimit() + "";
            String strReading = aSensor.getReading() + "";
            // For CECC and UECC types, the reading and the high limit are cast to int, which drops
            // any fractional part before printing.
            if (aSensor.getSensorType() == MonitorItemOperatorEnum.CECC.getValue()
                    || aSensor.getSensorType() == MonitorItemOperatorEnum.UECC.getValue())
            {
                strReading = (int) aSensor.getReading() + "";
                strHi = (int) aSensor.getHighLimit() + "";
            }
            System.out.format(aFormat, null == aPrefix ? aSensor.getName() : aSensor.getName() + " " + aPrefix,
                    strHi.length() > 0 ? (strHi + aSensor.getUnit()) : "",
                    aSensor.getLowLimit() != 0 ? aSensor.getLowLimit() + aSensor.getUnit() : "",
                    strReading + aSensor.getUnit(),
                    0 == aSensor.getState() ? "" : ExitCodeEnum.valueOf(aSensor.getState()).getFullName());
        }
    }

    private void printStorageOutput(String aFormat, StorageItemBean aSensor, String aPrefix)
    {
        // A monitored disk prints three rows: the name with its SMART reading, then the serial
        // number in parentheses (after aPrefix when one is given), then a blank spacer. A
        // description that SMARTStatusEnum cannot parse is shown unchanged.
        if (aSensor.isMonitored())
        {
            SMARTStatusEnum status = SMARTStatusEnum.parseString(aSensor.getDesc());
            String reading = status == null ? aSensor.getDesc() : status.getShortName();
            System.out.format(aFormat, aSensor.getName(), "", "", reading, "");
            System.out.format(aFormat, null == aPrefix ? " (" + aSensor.getSN() + ")" : " " + aPrefix + " (" + aSensor.getSN() + ")", "", "",
                    "", "");
            System.out.format(aFormat, "", "", "", "", "");
        }
    }

    /**
     * Returns {reading, status}. The status is blank for OK and the ExitCodeEnum full name
     * otherwise.
     */
    public String[] getReading(ItemBean ib)
    {
        String[] args = new String[2];

        args[0] = ib.getDesc();
        // For names containing "energy" in any case, every "C" in the description becomes "%": for
        // example "80 C" reads "80 %".
        if (ib.getName().toLowerCase(Locale.ENGLISH).contains("energy"))
        {
            args[0] = ib.getDesc().replace("C", "%");
        }

        ExitCodeEnum state = ExitCodeEnum.valueOf(ib.getState());
        if (!state.equals(ExitCodeEnum.OK))
        {
            args[1] = state.getFullName();
        }
        else
        {
            args[1] = "";
        }

        return args;
    }

    /**
     * Returns {low, high}. Both are blank for non-builtin sensors; otherwise index 0 takes the
     * formatter pair's second element and index 1 takes its first.
     */
    public String[] getLimit(ItemBean ib)
    {
        final String[] limits =
        { "", "" };
        if (!ib.isBuiltinSensor())
        {
            return limits;
        }

        Pair<String, String> threshold = HealthOutputFormatter.getThresholdStrPair(ib, true);
        limits[0] = threshold.getSecond();
        limits[1] = threshold.getFirst();
        return limits;
    }

    public static boolean isVelveRaMotherboard()
    {
        SSMAgentSystemInfoImp mSysinfo = new SSMAgentSystemInfoImp();
        // Only the first baseboard reported for id 1 is checked; the method returns false when
        // there is none, and otherwise tests the lowercased manufacturer for a fixed substring.
        final List<BaseboardBean> borads = mSysinfo.getBaseboardsById(1);
        if (borads.size() < 1)
        {
            return false;
        }
        String manufacturer = borads.get(0).getManufacturer().toLowerCase(Locale.ENGLISH);
        return manufacturer.contains("velvera");
    }

    private int checkPowerSource(List<ItemBean> aPowerItems)
    {
        // The loop returns on its first pass, so the result is the first item's source, or 0 for
        // an empty list.
        for (ItemBean itemBean : aPowerItems)
        {
            return itemBean.getSource();
        }
        return 0;
    }

    public void exportThreshold(File aFile) throws IOException, ChipException
    {
        // Builds one text buffer in this order: builtin sensors, each power group, storage id 0,
        // one combined memory entry, then RAID adapters and their BBUs unless the RAID DAO is in
        // error. The whole buffer is then written to aFile.
        StringBuffer sbThreshold = ThresholdConfigUtil.dumpBuildinSesnor(mMBAdapter.getAllItems());
        List<List<ItemBean>> pws = mMonitorItemDao.getPowerItems();
        int psIndex = 1;
        int bbpIndex = 1;
        for (int i = 0; i < pws.size(); i++)
        {
            List<ItemBean> list = pws.get(i);
            // Each power group is represented by its first item, so list.get(0) throws on an empty
            // group.
            ItemBean psItem = list.get(0);
            String nameStr;
            int sensorId;
            // Source-2 groups get ids counting up from 301, all others from 201, with separate
            // counters. For example, groups with sources 1, 2, 1 become Power Supply 1 (201), BBP
            // (301) and Power Supply 2 (202).
            if (checkPowerSource(list) == 2)
            {
                nameStr = "Battery Backup Power (BBP)";
                sensorId = 300 + bbpIndex;
                bbpIndex++;
            }
            else
            {
                nameStr = "Power Supply " + psIndex;
                sensorId = 200 + psIndex;
                psIndex++;
            }
            // The key comes from the first word of the original name, so it must be set before
            // setName replaces the name; savePowerSupply later matches item names against this
            // key.
            psItem.setKey(psItem.getName().split(" ")[0]);
            psItem.setName(nameStr);
            psItem.setSensorType(sensorId);
            sbThreshold = ThresholdConfigUtil.dumpSesnor(sbThreshold, psItem);
        }

        List<ItemBean> stoarges = mStorage.getStoragesById(0);
        sbThreshold = ThresholdConfigUtil.dumpSesnor(sbThreshold, stoarges);

        // Memory is exported as a single entry of type 401 only when health items exist. Its state
        // is 0 when the all-in-one status is true and 1 otherwise.
        if (mMemoryInfo.getMemoryHealthItems().size() > 0)
        {
            ItemBean memoryBean = new ItemBean();
            memoryBean.setKey("memory");
            memoryBean.setSensorType(401);
            memoryBean.setMonitored(mMemoryInfo.isMonitored());
            memoryBean.setName("Memory");
            boolean allInOneStatus = mMemoryInfo.getAllInOneStatus();
            int status = allInOneStatus ? 0 : 1;
            memoryBean.setState(status);
            sbThreshold = ThresholdConfigUtil.dumpSesnor(sbThreshold, memoryBean);
        }
        if (!mRaidDao.isErrorFlag())
        {
            List<AdapterBean> alist = mRaidDao.getAdapters(0);
            List<ItemBean> raids = new ArrayList<ItemBean>();
            for (AdapterBean adapterBean : alist)
            {
                ItemBean ib = new ItemBean();
                // Keys take the form "#<id>_Adapter" and "#<id>_BBU", which saveRAID parses back.
                // The types are id+501 and id+601, so adapter 0 gets 501 and 601.
                ib.setKey("#" + adapterBean.getAdapterId() + "_Adapter");
                ib.setName(adapterBean.getProductName() + " Adapter");
                ib.setMonitored(adapterBean.isMonitored());
                ib.setSensorType(adapterBean.getAdapterId() + 501);
                ib.setDesc("adapter");
                ib.setState(adapterBean.getStatus());
                raids.add(ib);

                ItemBean ibBBU = new ItemBean();
                ibBBU.setKey("#" + adapterBean.getAdapterId() + "_BBU");
                ibBBU.setName(adapterBean.getProductName() + " BBU");
                ibBBU.setMonitored(adapterBean.isBBUMonitored());
                ibBBU.setSensorType(adapterBean.getAdapterId() + 601);
                ibBBU.setDesc("BBU");
                ibBBU.setState(adapterBean.getBbuStatus());
                raids.add(ibBBU);
            }
            sbThreshold = ThresholdConfigUtil.dumpSesnor(sbThreshold, raids);
        }

        FileUtil.create(sbThreshold.toString(), aFile.getAbsolutePath());
        System.out.println("The " + ThresholdConfigUtil.getOutputFileName() + " has been created in " + aFile.getAbsolutePath());
    }

    public IPluginState importThreshold(File aFile)
    {
        // Validates the file into beans, saves them through the health DAO, then applies the
        // monitored flags to power, memory, storage and RAID in that order. Any Throwable, Errors
        // included, is logged and returned as a CRITICAL state carrying its message.
        try
        {
            List<ItemBean> beans = ThresholdConfigUtil.validFormat(aFile);
            mMonitorItemDao.saveAllMonitorItems(beans);
            savePowerSupply(beans);
            saveMemory(beans);
            saveStorage(beans);
            if (!mRaidDao.isErrorFlag())
            {
                saveRAID(beans);
            }
            return new PluginStateImpl(ExitCodeEnum.OK, "Threshold configuration is imported successfully !");
        }
        catch (Throwable e)
        {
            logger.warn("Failed to import threshold configuration", e);
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Failed to import threshold configuration: " + e.getMessage());
        }
    }

    public void resetThreshold()
    {
        try
        {
            // On failure a generic message is printed; the exception is neither logged nor shown.
            mMonitorItemDao.reset2DefaultLimit();
            System.out.println("Threshold configuration is reset to default.");
        }
        catch (Exception e)
        {
            System.out.println("Failed to reset threshold configuration.");
        }
    }

    public void savePowerSupply(List<ItemBean> aItems)
    {
        // For each power group, every imported key is uppercased, and any item whose name starts
        // with it takes that key's monitored flag, so a later matching key overrides an earlier
        // one. For example, key "ps1" matches "PS1 Status". Each group is saved after all keys are
        // applied.
        List<List<ItemBean>> pws = mMonitorItemDao.getPowerItems();
        for (List<ItemBean> list : pws)
        {
            for (ItemBean itemBean : aItems)
            {
                String keyStr = itemBean.getKey().toUpperCase(Locale.ENGLISH);
                boolean isMonitored = itemBean.isMonitored();
                for (ItemBean psBean : list)
                {
                    if (psBean.getName().indexOf(keyStr) == 0)
                    {
                        psBean.setMonitored(isMonitored);
                    }
                }
            }
            mMonitorItemDao.saveAllMonitorItems(list);
        }
    }

    public void saveMemory(List<ItemBean> aItems)
    {
        // The "memory" key matches case-insensitively, and each match calls save with that bean's
        // flag.
        for (ItemBean itemBean : aItems)
        {
            if (itemBean.getKey().toLowerCase(Locale.ENGLISH).equals("memory"))
            {
                mMemoryInfo.save(itemBean.isMonitored());
            }
        }
    }

    public void saveStorage(List<ItemBean> aItems)
    {
        // Collects the beans of sensor type 6 and saves them in one call, which is made even when
        // the list is empty.
        List<ItemBean> hdds = new ArrayList<ItemBean>();
        for (ItemBean itemBean : aItems)
        {

            if (itemBean.getSensorType() == 6)
            {
                hdds.add(itemBean);
            }
        }
        mStorage.save(hdds);
    }

    public void saveRAID(List<ItemBean> aItems)
    {
        // Flags are set on the adapter list fetched here, and that list is saved once at the end.
        List<AdapterBean> adapters = mRaidDao.getAdapters(0);

        for (ItemBean itemBean : aItems)
        {
            String keyStr = itemBean.getKey().toLowerCase(Locale.ENGLISH);
            if (keyStr.contains("_adapter"))
            {
                // The text between the first character and the suffix must be numeric: "#2_bbu"
                // yields 2 and sets BBU monitoring on adapter 2. An empty or non-numeric id is
                // skipped, because StringUtils.isNumeric returns false for it.
                String indexStr = keyStr.substring(1, keyStr.indexOf("_adapter"));
                if (StringUtils.isNumeric(indexStr))
                {
                    int adapterId = Integer.parseInt(indexStr);
                    for (AdapterBean adapterBean : adapters)
                    {
                        if (adapterBean.getAdapterId() == adapterId)
                        {
                            adapterBean.setMonitored(itemBean.isMonitored());
                        }
                    }
                }
            }
            else if (keyStr.contains("_bbu"))
            {
                String indexStr = keyStr.substring(1, keyStr.indexOf("_bbu"));
                if (StringUtils.isNumeric(indexStr))
                {
                    int adapterId = Integer.parseInt(indexStr);
                    for (AdapterBean adapterBean : adapters)
                    {
                        if (adapterBean.getAdapterId() == adapterId)
                        {
                            adapterBean.setBBUMonitored(itemBean.isMonitored());
                        }
                    }
                }
            }
        }
        mRaidDao.save(adapters);
    }
}
