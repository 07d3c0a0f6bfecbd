/*
 * Static gateway between the health-monitoring code and the hardware: it builds config and chip
 * objects, identifies the motherboard and platform, and passes bus and port accesses to a native
 * library bound through JNA. The motherboard model, board id and platform SKU are each detected
 * once, from DMI output, system info, PCI configuration reads or firmware scanning, and then kept
 * in static fields that later calls return directly. Byte and word transfers follow
 * initializeMonitorItemReadWrite for their bus, which records opened bus bits and index-register
 * ports so that repeated initialization is skipped. Each transfer then runs under the SuperMon
 * class monitor and, when configured, a native bus lock. In testing mode those transfers read and
 * write an in-memory map instead of the hardware. I2C driver and device checks keep their outcome
 * in static flags and throw it as exceptions.
 */
package com.velvera.ssm.tmhealth;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.ipmi.IpmiUtil;
import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginExecutionException;
import com.velvera.ssm.plugin.PluginInvocater;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.baseboard.impl.Baseboard;
import com.velvera.ssm.sysinfo.element.baseboard.impl.BoardIdByScanFID;
import com.velvera.ssm.sysinfo.element.processor.impl.Processor;
import com.velvera.ssm.tmhealth.chip.ChipEnum;
import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.chip.INativeChip;
import com.velvera.ssm.tmhealth.config.IMonitorItemConfig;
import com.velvera.ssm.tmhealth.config.IMotherboardConfig;
import com.velvera.ssm.tmhealth.config.IParameterConfig;
import com.velvera.ssm.tmhealth.config.internal.MonitorItemConfigImpl;
import com.velvera.ssm.tmhealth.config.internal.MotherboardConfigImpl;
import com.velvera.ssm.tmhealth.config.internal.ParameterConfigImpl;
import com.velvera.ssm.tmhealth.config.memddr.IGpioConfig;
import com.velvera.ssm.tmhealth.config.memddr.IMemDIMMConfig;
import com.velvera.ssm.tmhealth.config.memddr.IMemDIMMItemConfig;
import com.velvera.ssm.tmhealth.config.memddr.internal.GpioConfigImpl;
import com.velvera.ssm.tmhealth.config.memddr.internal.MemDIMMConfigImpl;
import com.velvera.ssm.tmhealth.config.memddr.internal.MemDIMMItemConfigImpl;
import com.velvera.ssm.tmhealth.ipmi.ChipIPMI;
import com.velvera.ssm.tmhealth.ipmi.HealthInfoConfigHelper;
import com.velvera.ssm.tmhealth.model.I2CAdapterDriverNotExistException;
import com.velvera.ssm.tmhealth.model.I2CDeviceNotExistException;
import com.velvera.ssm.tmhealth.model.I2CException;
import com.velvera.ssm.tmhealth.model.MotherboardEntityInfoCache;
import com.velvera.ssm.tmhealth.proxy.NativeChipFileProxy;
import com.velvera.ssm.tmhealth.proxy.NativeChipProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only holder: the private constructor blocks instances, and all state lives in static
 * fields shared by every caller in the JVM.
 */
public class HWFactory {

    static final Logger logger = LoggerFactory.getLogger(HWFactory.class);

    /**
     * Returned by getMBModel in place of the real board name whenever IPMI is reported available.
     */
    public static final String SMC_IPMI_MB = "SMC_IPMI_MB";

    /**
     * Compared with the last four hex digits of the board id: getBoardID accepts a host-bridge
     * reading only when it ends with this text, and appends it to a four-digit id found by
     * firmware scanning.
     */
    public static final String SVID_SIGNATURE = "15D9";

    /**
     * The modelName of motherboard.
     */
    private static String mModelName = null;

    /**
     * Platform SKU cache filled by getSouthBridgeChip or setMBSku; volatile so the unlocked first
     * check in getSouthBridgeChip sees a value published under mMBSkuLock.
     */
    private static volatile String mMBSku = null;
    /**
     * Empty array used only as the monitor for the SKU scan.
     */
    private static Byte[] mMBSkuLock = new Byte[0];

    /**
     * JNA binding of the native monitoring library, loaded when INSTANCE is first touched; a
     * library that cannot be loaded surfaces as UnsatisfiedLinkError at that point. Every native
     * call made in this class holds the SuperMon.class monitor, so Java threads never overlap
     * inside the library.
     */
    public interface SuperMon extends Library {
        SuperMon INSTANCE = Native.loadLibrary(TMHealthConstants.SUPERMON, SuperMon.class);

        boolean InitMon(int busType, int ISAIO_Port_E, int ISAIO_Port_F);

        boolean InitPagePort();

        void CloseMon();

        /**
         * Results are written into the caller's array: one byte for GetDataByte and two for
         * GetDataWord, which the trace log in getDataWord combines low byte first.
         */
        boolean GetDataByte(byte busType, int slave, byte offset, byte[] read);

        boolean GetDataWord(byte busType, int slave, byte offset, byte[] read);

        boolean SetDataByte(byte busType, int slave, byte offset, byte byteData);

        boolean SetDataWord(byte busType, int slave, byte offset, int word);

        boolean GetPortDWord(int port, int[] read);

        boolean SetPortDWord(int port, int word);

        /**
         * The Java wrappers treat a true return from these two checks as a problem and store it
         * directly as the error flag.
         */
        boolean DetectI2CDriver(String[] missing_i2c_driver_list, byte[] missing_driver_count, int max_missing_i2cdriver_list_len, int max_missing_i2cdriver_name_len);

        boolean CheckI2CDevices(byte[] missing_i2c_device_name, byte[] i2c_driver_name, byte[] chip_name);

        /**
         * A return of 0 counts as a successful lock; executeSuperMonInvoker treats any other value
         * as failure.
         */
        int LockBus(byte busType, int timeout);

        int ReleaseBus(byte busType);
    }

    /**
     * Once true, byte and word transfers use mTestingDataMap instead of native calls and
     * initializeMonitorItemReadWrite always succeeds; setTestingMap, enableTestingMode and
     * setTestingModelName all switch it on.
     */
    private static boolean mTestingMode = false;
    /**
     * Keys look like "1,2d,40": bus type, slave and offset in lower-case hex, with a "+1" suffix
     * on the key that holds a word's high byte.
     */
    private static Map<String, Byte> mTestingDataMap;
    public static Map<String, Byte> getTestingMap() {
        return mTestingDataMap;
    }
    /**
     * Replaces the map and switches testing mode on in one call; the given map is stored as is, so
     * later writes from setDataByte and setDataWord land in the caller's map.
     */
    public static void setTestingMap(Map<String, Byte> aTestDataMap) {
        mTestingMode = true;
        mTestingDataMap = aTestDataMap;
    }
    public static boolean isTestingMode() {
        return mTestingMode;
    }

    /**
     * Disable the default constructor
     */
    private HWFactory() {
    }

    public static IMotherboardConfig newMotherboard() {
        return new MotherboardConfigImpl();
    }

    public static IMonitorItemConfig newMonitorItem() {
        return new MonitorItemConfigImpl();
    }

    public static IParameterConfig newParameter() {
        return new ParameterConfigImpl();
    }

    /**
     * Create the IPMI chip, wrapped in a cache proxy when caching is enabled.
     *
     * @param mSSMIpmi
     *          the true SSM IPMI object to be proxied.
     */
    public static INativeChip newIPMIChip(SsmIPMI mSSMIpmi) {
        // With caching on, the ChipIPMI is wrapped in an in-memory proxy or a file-backed proxy,
        // chosen by isUseCacheMemory; with caching off it is returned bare.
        INativeChip ichip = null;

        if (HealthInfoConfigHelper.isUseCache()) {
            if (HealthInfoConfigHelper.isUseCacheMemory()) {
                ichip = new NativeChipProxy(new ChipIPMI(mSSMIpmi));
            } else {
                ichip = new NativeChipFileProxy(new ChipIPMI(mSSMIpmi));
            }
        } else {
            ichip = new ChipIPMI(mSSMIpmi);
        }

        return ichip;
    }

    /**
     * Resolves the chip code through ChipEnum and wraps the instance in the same cache proxy as
     * newIPMIChip. An unimplemented chip is logged and returned as null without a proxy, so
     * callers must check for null.
     */
    public static INativeChip newInternalChip(int aChipCode) {

        ChipEnum chipEnum = ChipEnum.valueOf(aChipCode);

        INativeChip nativeChip = chipEnum.getChipInstance();
        if (nativeChip == null) {
            logger.error("Not implement chip: {}, chip code: {}", chipEnum.getName(), chipEnum.getValue());
        }

        // The null check keeps a proxy from wrapping a missing chip.
        if (HealthInfoConfigHelper.isUseCache() && nativeChip != null) {
            if (HealthInfoConfigHelper.isUseCacheMemory()) {
                return new NativeChipProxy(nativeChip);
            } else {
                return new NativeChipFileProxy(nativeChip);
            }
        }

        return nativeChip;
    }

    public static IMemDIMMConfig newMemDIMM() {
        return new MemDIMMConfigImpl();
    }

    public static IGpioConfig newGpio() {
        return new GpioConfigImpl();
    }

    public static IMemDIMMItemConfig newMemDIMMItem() {
        return new MemDIMMItemConfigImpl();
    }

    /**
     * Get motherboard model name.
     *
     * @param redetect
     *          detect the model again when the cached name is missing.
     */
    public static String getNativeMBModel(boolean redetect) {
        // A name from an earlier full detection wins over the persisted entity cache.
        if (mModelName != null) {
            return mModelName;
        }

        // A name found in the persisted cache is returned but not stored in mModelName; null is
        // returned when the property is missing and redetect is false.
        MotherboardEntityInfoCache mbeInfoCache = new MotherboardEntityInfoCache();
        String mbName = mbeInfoCache.getProperty("motherboard");
        if ((mbName == null || mbName.isEmpty()) && redetect) {
            // Full detection also fills mModelName, so later calls return at the first check.
            mbName = getNativeMBModel();
        }
        return mbName;
    }

    /**
     * Get motherboard model name.
     */
    public static String getNativeMBModel() {
        // mModelName is both the detection cache and the field set by setTestingModelName, so a
        // testing name is returned here too.
        if (mModelName != null) {
            return mModelName;
        }

        if (PlatformUtil.isLinux()) {
            // On Linux dmidecode output is tried first; getMBModelByDMI returns an empty string
            // rather than null on failure, which sends control to system info. If that also yields
            // an empty string, the empty string is cached and detection is not repeated.
            mModelName = getMBModelByDMI();
            if (mModelName.equals(""))
            {
                mModelName = getMBModelBySysInfo();
            }
        } else {
            mModelName = getMBModelBySysInfo();
        }

        return mModelName;
    }

    /**
     * Board id cache, set on the first getBoardID call whatever its source, including a fallback
     * value.
     */
    private volatile static String mSvidNssid = null;

    /**
     * Get the last double bytes used to indicate BoardId from HostBridge.
     *
     * @return the full board id (4 characters) which is only indicated by last two bytes.
     */
    private static String getBoardIDFromHostBridge() {
        String boardId = null;
        // Up to three reads: an all-ones result is read again, a good value ends the loop, and an
        // exception stores "00000000" and stops. After three all-ones reads the method returns
        // "FFFFFFFF".
        for (int i = 0; i < 3; i ++) {
            try {
                // Bus 0, device 0, function 0, register 0x2C of PCI configuration space; in the
                // standard header this dword holds the subsystem vendor ID in its low 16 bits and
                // the subsystem ID in its high 16 bits. readPCIConfig opens the index-register bus
                // first if needed.
                int value = readPCIConfig(0, 0, 0, 0x2C);
                // Eight upper-case hex digits, e.g. 0x123415D9 becomes "123415D9", so the endsWith
                // test in getBoardID looks at the low 16 bits.
                boardId = String.format("%08X", value);
                logger.debug("Get svidNssid {} from HostBridge.", boardId);
                // Get successful value, end loop instantly.
                if ("ffffffff".equalsIgnoreCase(boardId)) {
                    logger.debug("Get unavailable value from host bridge.");
                } else {
                    break;
                }
            } catch (Exception e) {
                logger.error("Get the board id failed.", e);
                boardId = "00000000";
                break;
            }
        }
        return boardId;
    }

    /**
     * Get this platform's $FID.
     */
    public static String getBoardID() {
        if (mSvidNssid != null) {
            return mSvidNssid;
        }

        mSvidNssid = getBoardIDFromHostBridge();
        // A host-bridge value is kept only when its low 16 bits match SVID_SIGNATURE;
        // getBoardIDFromHostBridge never returns null, since every path sets a formatted value or
        // "00000000".
        if (null != mSvidNssid && mSvidNssid.endsWith(SVID_SIGNATURE)) {
            return mSvidNssid;
        }

        // Get value of $FID by scanning firmware.
        String boardId = BoardIdByScanFID.getInstance().get4DigitsBoardId();
        if (null != boardId) {
            logger.debug("Get svidNssid {} by $FID.", boardId);
            mSvidNssid = boardId + SVID_SIGNATURE;
            return mSvidNssid;
        } else {
            // When scanning finds nothing, the host-bridge value stays cached and is returned even
            // though it lacks the signature.
            logger.debug("Get svidNssid {} from HostBridge. Can't get correct value by $FID", mSvidNssid);
        }

        return mSvidNssid;
    }

    /**
     * Get motherboard model name.
     */
    public static String getMBModel() {
        // For testing
        if (mTestingMode && mModelName != null) {
            // In testing mode a name set by setTestingModelName short-circuits the IPMI check.
            return mModelName;
        }

        // When IPMI is available the fixed SMC_IPMI_MB name is returned without any hardware
        // detection.
        if (HealthInfoConfigHelper.isIPMIAvailable()) {
            return SMC_IPMI_MB;
        } else {
            return getNativeMBModel();
        }
    }

    /**
     * Get motherboard model name from motherboard product name by on systeminfo.
     */
    private static String getMBModelBySysInfo() {
        // Stays empty when system info has no baseboard element or throws; any Throwable, linkage
        // errors included, is caught and logged.
        String modelName = "";

        try {
            // Only the first baseboard element is used, and it is cast to Baseboard, so an element
            // of another type throws and is caught below.
            IElement element = OSPlatform.getDefaultSysInfoFactory().getObject(SysInfoNameEnum.baseboard).getFirst();
            if(null != element)
            {
                Baseboard mb = (Baseboard)element;
                modelName = mb.getModel();
            }
        } catch (Throwable e) {
            logger.error( "Fails to use systeminfo for getting the model name of motherboard.",e);
        }

        return modelName;
    }

    /**
     * Get motherboard model name from motherboard product name by dmi tool on Linux.
     */
    private static String getMBModelByDMI() {
        // Runs dmidecode for DMI type 2 through a shell; any exit code other than OK leaves the
        // summary empty, which getProductName turns into an empty name.
        String[] cmd = {"/bin/sh", "-c", "dmidecode -t 2"};
        String product = "";
        try {
            IPluginState status = PluginInvocater.execute(cmd);
            String result = "";
            if (status.getExitCode() == ExitCodeEnum.OK) {
                result = status.getSummary().trim();
            }

            product = getProductName(result);
        } catch (PluginExecutionException e) {
            logger.error( "Fails to use systeminfo for getting the model name of motherboard.",e);
        }

        return product;
    }

    /**
     * Get motherboard model name by parsing the string from dmi tool.
     *
     * @param aSummary
     *          the result that is got from dmi tool.
     *
     * @return
     *          model name of motherboard.
     */
    public static String getProductName(String aSummary) {
        String product = "";

        // Scans line by line and stops at the first "Product Name" line with a non-empty value;
        // e.g. "Manufacturer: X\n\tProduct Name: ABC-1\n" yields "ABC-1". A summary without such a
        // line gives an empty string.
        StringTokenizer st = new StringTokenizer(aSummary, "\n");
        String line = "";
        while (st.hasMoreTokens()) {
            line = st.nextToken();
            if (line.indexOf("Product Name") != -1) {
                // Takes the text after the first colon and trims it; on a matching line without a
                // colon indexOf returns -1, so the whole trimmed line is used.
                product = line.substring(line.indexOf(":") + 1).trim();
            }

            // An empty value keeps the scan going, so a later Product Name line can still supply
            // the name.
            if (!product.equals("")) {
                break;
            }
        }

        return product;
    }

    /**
     * Close reading bus
     */
    public static void closeReadingBus() {
        // Clearing every recorded open bus bit makes the next initializeMonitorItemReadWrite call
        // for a non-index bus call InitMon again.
        synchronized(SuperMon.class) {
            SuperMon.INSTANCE.CloseMon();
            mOpenReadingBus = 0;
        }
    }

    /**
     * Initialize reading type.
     *
     * @param busType
     *            Set for monitor remote chip or local chip type.
     */
    public static boolean initializeMonitorItemReadWrite(byte busType) {
        // Delegates with both ports 0, so for bus bit 2 the opened-port record is keyed on port 0,
        // the same key readPCIConfig produces.
        return initializeMonitorItemReadWrite(busType, 0, 0);
    }

    private static byte getBusValueMask() {
        String model = getNativeMBModel();
        // For a model name starting with "X9SBAA" while the KCS-ready setting is off, the mask
        // 0xf6 clears the bits with values 1 and 8, the bits that trigger the I2C checks after
        // InitMon; every other board keeps all bits.
        if( model.startsWith("X9SBAA") && !IpmiUtil.getKcsReadyConfig())
            return (byte)0xf6;
        else
            return (byte)0xff;
    }

    public static boolean initializePagePort() {

        boolean ret = false;
        synchronized(SuperMon.class) {

            try {
                // Exceptions from the native call are logged and reported as false;
                // UnsatisfiedLinkError is an Error, not an Exception, so it is not caught here.
                ret = SuperMon.INSTANCE.InitPagePort();
            } catch (Exception e) {
                logger.error(e.toString());
            }
        }
        return ret;
    }


    /**
     * Bit set of buses already opened for non-index access; bit 2 is tracked per port in
     * mInitIndexRegList instead.
     */
    private static volatile int mOpenReadingBus = 0;
    /**
     * ISAIO_Port_E values already initialized for bus bit 2; read and written only under the
     * SuperMon.class monitor.
     */
    private static List<Integer> mInitIndexRegList = new ArrayList<Integer>();

    /**
     * Initialize reading type.
     *
     * @param busType
     *            Set for monitor remote chip or local chip type.
     */
    public static boolean initializeMonitorItemReadWrite(byte busType, int ISAIO_Port_E, int ISAIO_Port_F) {

        // Testing mode skips native initialization entirely and records nothing.
        if (mTestingMode) {
            return true;
        }

        logger.trace("Enter, bus={}", busType);

        boolean retBoolean = false;
        synchronized(SuperMon.class) {

            // Check if target bus has been set/opened
            if ((busType & 2) == 2 && mInitIndexRegList.indexOf(Integer.valueOf(ISAIO_Port_E)) != -1) {
                return true;
            } else if ((busType & 2) != 2 && (busType & mOpenReadingBus) == busType){
                return true;
            }

            // Masking comes before recording and before the zero test: on a board using 0xf6 a
            // request of 9 becomes 0, so InitMon is not called and true is returned.
            busType &= getBusValueMask();
            // Recorded under the same monitor as the check above, so a second thread asking for
            // the same bits returns early.
            mOpenReadingBus = mOpenReadingBus | busType;

            if (0 != busType) {
                try {
                    retBoolean = SuperMon.INSTANCE.InitMon(busType, ISAIO_Port_E, ISAIO_Port_F);
                    logger.debug("InitMon({}, {}, {}) returns {}", busType, ISAIO_Port_E, ISAIO_Port_F, retBoolean);

                    // Check if i2c driver and device are existed
                    if ((busType & 1) == 1 || (busType & 8) == 8) {
                        detectI2CDriver(true);
                        checkI2CDevice(true);
                    }

                    if ((busType & 2) == 2) {
                        mInitIndexRegList.add(Integer.valueOf(ISAIO_Port_E));
                    }
                } catch (I2CException e) {
                    logger.error(e.toString());
                } catch (UnsatisfiedLinkError e) {
                    logger.error(e.toString());
                }
            } else {
                // A fully masked-out request counts as success with nothing to open.
                retBoolean = true;
            }
        }

        logger.trace("Exit, retBoolean={}, busCapability={}, indexReg={}, dataReg={}",
                retBoolean, busType, ISAIO_Port_E, ISAIO_Port_F);
        return retBoolean;
    }

    /**
     * Wraps one native transfer so that it runs under the SuperMon.class monitor and, when bus
     * mutexes are enabled, between LockBus and ReleaseBus for the given bus type.
     */
    @FunctionalInterface
    private interface SuperMonInvoker {

        /**
         * Interface constants are read from configuration once, when the interface is first
         * initialized; later configuration changes are not seen.
         */
        public static final int BUS_LOCK_TIMEOUT = HealthInfoConfigHelper.getBusMutexTimeout();
        public static final boolean USE_MUS_MUTEX = HealthInfoConfigHelper.useBusMutex();

        boolean invoke();

        static boolean executeSuperMonInvoker(byte aBusType, SuperMonInvoker action) {
            synchronized(SuperMon.class) {
                if (!USE_MUS_MUTEX) {
                    logger.trace("Invoke SuperMonInvoker directly.");
                    return action.invoke();
                } else {
                    try {
                        int lockRet = 0;
                        logger.trace("Lock bus {}", aBusType);
                        // A nonzero lock result skips the action and reports false, which callers
                        // see the same way as a failed transfer.
                        if ((lockRet = SuperMon.INSTANCE.LockBus(aBusType, BUS_LOCK_TIMEOUT)) != 0) {
                            logger.error("Lock bus failed: {}", lockRet);
                            return false;
                        }

                        return action.invoke();
                    } finally {
                        SuperMon.INSTANCE.ReleaseBus(aBusType);
                        logger.trace("Release bus {}", aBusType);
                    }
                }
            }
        }
    }

    /**
     * Get byte data from remote or local chip
     * @param aBusType
     *            bus type for specifying remote chip or local chip type
     * @param aSlave
     *            address of remote or local chip
     * @param aOffset
     *            data register address of remote or local chip
     * @return
     *            status of reading data from remote or local chip
     */
    public static boolean getDataByte(final byte aBusType, final int aSlave, final byte aOffset, final byte[] aRead) {

        if (mTestingMode) {
            // Without a map every test transfer fails; with one, only keys written earlier by
            // setDataByte, setDataWord or the map's creator can be read.
            if(mTestingDataMap == null) {
                return false;
            }

            // The offset is masked to 0..255, so (byte)0x90 gives "90" rather than "ffffff90"; bus
            // type and slave are not masked, so they must match how the map was filled.
            String key = Integer.toHexString(aBusType) + "," + Integer.toHexString(aSlave) + "," + Integer.toHexString(aOffset & 0xFF);
            if (mTestingDataMap.containsKey(key)) {
                aRead[0] = mTestingDataMap.get(key);
                return true;
            } else {
                return false;
            }
        } else {
            // Real transfers go through executeSuperMonInvoker, which serializes them with all
            // other native calls.
            return SuperMonInvoker.executeSuperMonInvoker(aBusType, () -> {
                boolean bRet = SuperMon.INSTANCE.GetDataByte(aBusType, aSlave, aOffset, aRead);

                logger.trace("GetDataByte({}, {}, {}) returns {}, and value={}", aBusType, aSlave, aOffset, bRet, aRead[0]);

                return bRet;
            });
        }
    }

    /**
     * Get word data from remote or local chip
     * @param aBusType
     *            bus type for specifying remote chip or local chip type
     * @param aSlave
     *            address of remote or local chip
     * @param aOffset
     *            data register address of remote or local chip
     * @return
     *            status of reading data from remote or local chip
     */
    public static boolean getDataWord(final byte aBusType, final int aSlave, final byte aOffset, final byte[] aRead) {

        if (mTestingMode) {
            if(mTestingDataMap == null) {
                return false;
            }

            String key = Integer.toHexString(aBusType) + "," + Integer.toHexString(aSlave) + "," + Integer.toHexString(aOffset & 0xFF);

            if (mTestingDataMap.containsKey(key)) {
                aRead[0] = mTestingDataMap.get(key);
                // The high byte comes from the "+1" key, mirroring the split done by setDataWord.
                aRead[1] = mTestingDataMap.get(key + "+1");
                return true;
            } else {
                return false;
            }
        } else {
            return SuperMonInvoker.executeSuperMonInvoker(aBusType, () -> {
                boolean bRet = SuperMon.INSTANCE.GetDataWord(aBusType, aSlave, aOffset, aRead);

                logger.trace("GetDataWord({}, {}, {}, ...) returns {}, and value={}", aBusType, aSlave, aOffset, bRet, (aRead[0] + aRead[1] * 256));

                return bRet;
            });
        }
    }

    /**
     * Set byte data to remote or local chip
     * @param aBusType
     *            bus type for specifying remote chip or local chip type
     * @param aSlave
     *            address of remote or local chip
     * @param aOffset
     *            data register address of remote or local chip
     * @param aValue
     *            data to be set
     * @return
     *            status of setting data to remote or local chip
     */
    public static boolean setDataByte(final byte aBusType, final int aSlave, final byte aOffset, final byte aValue) {

        if (mTestingMode) {
            if(mTestingDataMap == null) {
                return false;
            }

            String key = Integer.toHexString(aBusType) + "," + Integer.toHexString(aSlave) + "," + Integer.toHexString(aOffset & 0xFF);
            logger.trace("SetTestDataByte({}, {}) returns {}", key, aValue);
            // Test writes always succeed and overwrite any earlier value for the same key.
            mTestingDataMap.put(key, aValue);

            return true;
        } else {
            return SuperMonInvoker.executeSuperMonInvoker(aBusType, () -> {
                boolean bRet = SuperMon.INSTANCE.SetDataByte(aBusType, aSlave, aOffset, aValue);

                logger.trace("SetDataByte({}, {}, {}, {}) returns {}", aBusType, aSlave, aOffset, aValue, bRet);

                return bRet;
            });
        }
    }

    /**
     * Set word data to remote or local chip
     * @param aBusType
     *            bus type for specifying remote chip or local chip type
     * @param aSlave
     *            address of remote or local chip
     * @param aOffset
     *            data register address of remote or local chip
     * @param aValue
     *            data to be set
     * @return
     *            status of setting data to remote or local chip
     */
    public static boolean setDataWord(final byte aBusType, final int aSlave, final byte aOffset, final int aValue) {

        if (mTestingMode) {
            if(mTestingDataMap == null) {
                return false;
            }

            String key = Integer.toHexString(aBusType) + "," + Integer.toHexString(aSlave) + "," + Integer.toHexString(aOffset & 0xFF);
            // Splits the word low byte first: 0x1234 stores 0x34 under the key and 0x12 under key
            // plus "+1"; bits above 16 are dropped.
            mTestingDataMap.put(key, (byte) (aValue & 0xFF));
            mTestingDataMap.put(key + "+1", (byte) ((aValue / 256) & 0xFF));

            return true;
        } else {
            return SuperMonInvoker.executeSuperMonInvoker(aBusType, () -> {
                boolean bRet = SuperMon.INSTANCE.SetDataWord(aBusType, aSlave, aOffset, aValue);

                logger.trace("SetDataWord({}, {}, {}, {}) returns {}", aBusType, aSlave, aOffset, aValue, bRet);

                return bRet;
            });
        }
    }

    /**
     * Port accesses have no testing-mode branch and take no bus mutex; they only hold the
     * SuperMon.class monitor, and the value arrives in aRead[0].
     */
    public static boolean getPortDWord(final int aPort, final int[] aRead) {
        synchronized(SuperMon.class) {
            boolean bRet = SuperMon.INSTANCE.GetPortDWord(aPort, aRead);
            if (bRet) {
                logger.trace("getPortDWord({}, ...) should be ok and value={}", aPort, aRead[0]);
            } else {
                logger.trace("Error! getPortDWord({}) fails!", aPort);
            }

            return bRet;
        }
    }

    /**
     * Paired with getPortDWord as the address write and data read in readPCIConfigWithoutInitBus.
     */
    public static boolean setPortDWord(final int aPort, final int aValue) {
        synchronized(SuperMon.class) {
            boolean bRet = SuperMon.INSTANCE.SetPortDWord(aPort, aValue);
            if (bRet) {
                logger.trace("setPortDWord({}, {}) should be ok.", aPort, aValue);
            } else {
                logger.trace("setPortDWord({}, {}) fails!", aPort, aValue);
            }

            return bRet;
        }
    }

    // Indicate whether detect i2c driver has problem
    private static boolean mI2CDriverError=false;
    // Indicate whether detect i2c devices have problem
    private static boolean mI2CDevicesError=false;

    // Define the max length of missing i2c driver list
    private static final int MAX_MISSING_I2CDRIVER_LIST_LEN = 15;
    // Define the max length of missing i2c driver name
    private static final int MAX_MISSING_I2CDRIVER_NAME_LEN = 20;

    // Save missing i2c driver list
    private volatile static List<String> mMissing_i2c_driver_list = null;
    // Save missing i2c devices
    private volatile static String mMissing_i2c_device = null;
    // Save i2c driver name
    private volatile static String mI2C_driver_name = null;
    // Save smbus chip name
    private volatile static String mSMBusChipName = null;

    /**
     * Get i2c adapter driver missing list
     * @return
     *         i2c adapter driver missing list
     *
     */
    public static List<String> getMissingI2CDriverList() {
        // Lazily creates an empty list, which also makes the no-argument detectI2CDriver skip
        // redetection from then on.
        if (mMissing_i2c_driver_list == null) {
            mMissing_i2c_driver_list = new ArrayList<>();
        }

        return mMissing_i2c_driver_list;
    }


    /**
     * Detect I2C adapter driver and dev
     * @throws I2CException
     *         Unable to detect I2C adapter driver and dev
     *
     */
    public static void detectI2C() throws I2CException {
        // Driver check first; if it throws, the device check is not run.
        detectI2CDriver();
        checkI2CDevice();
    }

    /**
     * Detect I2C bus driver
     * @throws I2CAdapterDriverNotExistException
     *         Unable to detect I2C adapter driver
     *
     */
    public static void detectI2CDriver() throws I2CAdapterDriverNotExistException {
        // Detects only while no missing-driver list exists; a successful detection leaves the list
        // null, so this detects again on each call until an error is found or
        // getMissingI2CDriverList creates the list.
        boolean isRedetect = mMissing_i2c_driver_list == null;
        detectI2CDriver(isRedetect);
    }

    /**
     * Check I2C dev exists
     * @throws I2CDeviceNotExistException
     *         Unable to check I2C dev
     *
     */
    public static void checkI2CDevice() throws I2CDeviceNotExistException {
        // mMissing_i2c_device is set on every detection, so this detects at most once and
        // afterwards reports the stored outcome.
        boolean isRedetect = mMissing_i2c_device == null;
        checkI2CDevice(isRedetect);
    }

    public static void checkI2CDevice(boolean aRedetect) throws I2CDeviceNotExistException {
        // Checking is skipped when disabled by setIsCheckI2C, on Windows, or when the KCS-ready
        // setting is on; then nothing throws and the stored flags keep their values.
        if (!mIsCheckI2C || PlatformUtil.isWindows() || IpmiUtil.getKcsReadyConfig()) {
            return;
        }

        if (aRedetect) {
            // 256-byte buffers receive NUL-terminated names from the native check; a buffer whose
            // first byte is still 0 is replaced by a placeholder such as "unknown_dev".
            byte[] missingI2CDeviceName = new byte[256];
            byte[] i2CDriverName = new byte[256];
            byte[] chipName = new byte[256];
            synchronized(SuperMon.class) {
                mI2CDevicesError = SuperMon.INSTANCE.CheckI2CDevices(missingI2CDeviceName, i2CDriverName, chipName);
            }
            mMissing_i2c_device = missingI2CDeviceName[0] == 0?"unknown_dev":Native.toString(missingI2CDeviceName);
            mI2C_driver_name = i2CDriverName[0] == 0?"unknown_driver":Native.toString(i2CDriverName);
            mSMBusChipName = chipName[0] == 0?"unknown_chip":Native.toString(chipName);

            logger.debug("Check I2C device result: {}, chip: {}, dev: {}, driver: {}", mI2CDevicesError, mSMBusChipName, mMissing_i2c_device, mI2C_driver_name);
        }

        // Throws the stored outcome even when no redetection happened, so a past failure is
        // reported again until a later detection clears it.
        if (mI2CDevicesError) {
            throw new I2CDeviceNotExistException("i2c device doesn't exist.",
                    mMissing_i2c_device, mI2C_driver_name, mSMBusChipName);
        }
    }

    /**
     * Detect I2C bus driver
     * @throws I2CAdapterDriverNotExistException
     *         Unable to detect I2C bus driver
     *
     */
    public static void detectI2CDriver(boolean redetect) throws I2CAdapterDriverNotExistException {
        if (!mIsCheckI2C || PlatformUtil.isWindows() || IpmiUtil.getKcsReadyConfig()) {
            return;
        }

        if (redetect) {
            // Prepare detect i2c driver buffers
            String[] missing_i2c_driver_list = new String[MAX_MISSING_I2CDRIVER_LIST_LEN];
            // Fifteen slots of twenty NUL characters are passed along with the same two limits;
            // the driver count comes back in a one-byte array.
            for ( int i = 0; i < MAX_MISSING_I2CDRIVER_LIST_LEN; i++) {
                missing_i2c_driver_list[i] =
                        new String(new char[MAX_MISSING_I2CDRIVER_NAME_LEN]);
            }

            byte[] missing_driver_count = new byte[1];
            synchronized(SuperMon.class) {
                mI2CDriverError = SuperMon.INSTANCE.DetectI2CDriver(missing_i2c_driver_list,
                        missing_driver_count,
                        MAX_MISSING_I2CDRIVER_LIST_LEN,
                        MAX_MISSING_I2CDRIVER_NAME_LEN);
            }

            // Results are copied only on error, taking the first missing_driver_count entries; on
            // success the previous list, possibly null, is kept.
            if (mI2CDriverError) {
                mMissing_i2c_driver_list = new ArrayList<>();
                for (int i = 0; i < missing_driver_count[0]; i++) {
                    mMissing_i2c_driver_list.add(missing_i2c_driver_list[i]);
                }
            }
        }
        // As with devices, a stored driver error is thrown on every call until a redetection
        // succeeds.
        if (mI2CDriverError) {
            throw new I2CAdapterDriverNotExistException("i2c driver doesn't exist.", mMissing_i2c_driver_list);
        }
    }

    // If it is true, SSM will check i2c driver at the initialization stage.
    private static boolean mIsCheckI2C = false;
    /**
     * Turns the I2C checks on; they are off by default, so detection calls return without work
     * until this is set.
     */
    public static void setIsCheckI2C(boolean aIsCheck) {
        mIsCheckI2C = aIsCheck;
    }

    /**
     * Return whether I2C driver is available
     * @return
     *         whether I2C driver is available
     *
     */
    public static boolean isI2CDriverAvailable() {
        // Reflects only the last driver detection; before any detection, or while checks are
        // disabled, it reports true.
        return !mI2CDriverError;
    }

    // Set unit testing mode
    public static void enableTestingMode() {
        mTestingMode = true;
    }

    /**
     * Clears the map but not mModelName, so a name from setTestingModelName stays cached for
     * getNativeMBModel.
     */
    public static void disableTestingMode() {
        mTestingMode = false;
        mTestingDataMap = null;
    }
    /**
     * Sets the shared model cache as well as testing mode, so getNativeMBModel and getMBModel both
     * return this name.
     */
    public static void setTestingModelName(String aModelName) {
        mTestingMode = true;
        mModelName = aModelName;
    }

    public static int readPCIConfig(int aBus, int aDev, int aFun, int aReg) throws ChipException {
        // Opens the index-register bus on port 0 first and throws if that fails; after the first
        // success the open check returns at once.
        if (!initializeMonitorItemReadWrite((byte) 2)) {
            throw new ChipException("Fail to init ISAIO bus.");
        }
        return readPCIConfigWithoutInitBus(aBus, aDev, aFun, aReg);
    }

    public static int readPCIConfigWithoutInitBus(int aBus, int aDev, int aFun, int aReg) throws ChipException {
        // PCI configuration access through ports 0xCF8 and 0xCFC: bit 31 enables the access, with
        // the bus at bit 16, the device at bit 11, the function at bit 8 and the register in the
        // low byte. E.g. bus 0, device 31, function 0, register 0 gives 0x8000F800.
        int address = (0x80000000) | (aBus << 16) | (aDev << 11) | (aFun << 8) | aReg;
        int[] reading = { 0 };
        // The address write must come first; if it fails the read is skipped, and either failure
        // raises ChipException with the address in hex.
        if (!setPortDWord(0x0CF8, address) || !getPortDWord(0x0CFC, reading)) {
            throw new ChipException("Fail to read pci config from " + Integer.toHexString(address));
        }

        return reading[0];
    }

    private static void dumpPCIInfoToCache(String aMessage) {
        try {
            // Writes the scan log to pcilist.txt under the cache path; failures are only logged,
            // so SKU detection carries on.
            FileUtil.create(aMessage, Consts.SD5_CACHE_PATH + "/pcilist.txt");
        } catch (Exception e) {
            logger.error("Dump pci info to cache failed.", e);
        }
    }

    /**
     * Presets the SKU, which getSouthBridgeChip then returns without scanning.
     */
    public static void setMBSku(String aSku) {
        mMBSku = aSku;
    }
    /**
     * Get the platform sku by looking up the PCI ids found on the PCI buses.
     */
    public static String getSouthBridgeChip() {
        if (mMBSku != null) {
            return mMBSku;
        }

        // Double-checked locking: the volatile field lets most calls return without the lock, and
        // the second check inside stops a waiting thread from scanning again.
        synchronized (mMBSkuLock) {
            // Check this again, to make sure we don't inited over one time.
            if (mMBSku != null) {
                return mMBSku;
            }

            StringBuffer pcilist = new StringBuffer();
            String separetor = System.getProperty("line.separator");
            boolean initBus = false;
            // If the bus cannot be opened, the scan below does not run, no ids are collected and
            // the SKU falls back to "Unknown".
            if (!(initBus = initializeMonitorItemReadWrite((byte) 2))) {
                pcilist.append(StringUtil.apendStrings("Init bus failed.", separetor));
            }

            List<Integer> idList = new ArrayList<>();
            // Full scan of 256 buses, 32 devices and 8 functions, 65536 reads of register 0, which
            // in the standard header holds the vendor ID in the low 16 bits and the device ID in
            // the high 16 bits. All-ones means no function answered; each id is kept once, in scan
            // order.
            for (int bus = 0; initBus && bus < 256; bus++) {
                for (int dev = 0; dev <= 31; dev++) {
                    for (int fun = 0; fun <= 7; fun++) {
                        try {
                            int reading = readPCIConfigWithoutInitBus(bus, dev, fun, 0);
                            if (reading != 0xFFFFFFFF && !idList.contains(reading)) {
                                idList.add(reading);
                                pcilist.append(Integer.toHexString(reading) + separetor);
                            }
                        } catch (ChipException e) {
                            // A failed read is noted in the dump and the scan continues.
                            pcilist.append(StringUtil.apendStrings("Read PCI ID failed: ", e.getMessage(), separetor));
                        }
                    }
                }
            }

            MBSkuProvider mbskuProvider = new MBSkuProvider();
            for (int id : idList) {
                // Ids are looked up in scan order as "0x" plus eight lower-case hex digits, and
                // the first match sets the SKU names.
                MBSkuInfo mbSkuInfo = mbskuProvider.getMBSkuInfo(String.format("0x%08x", id));
                if (mbSkuInfo != null) {
                    mMBSku = mbSkuInfo.getSkuNames();
                    break;
                }
            }

            // The dump records the result, "Platform=null" when nothing matched, before the
            // fallback is applied.
            pcilist.append("Platform="+mMBSku);
            dumpPCIInfoToCache(pcilist.toString());

            if (mMBSku != null) {
                return mMBSku;
            }

            // Keep the fallback value so later calls don't scan the PCI buses again.
            mMBSku = "Unknown";
            return mMBSku;
        }
    }

    /**
     * Requires both a Haswell server processor from system info and a SKU containing "wellsburg"
     * in any case; the processor test runs first, so the PCI scan only happens on a matching CPU.
     */
    public static boolean isGrantleyPlatform() {
        boolean isHaswellServer = false;
        try {
            IElement element = OSPlatform.getDefaultSysInfoFactory().getObject(SysInfoNameEnum.processor).getFirst();
            if(null != element)
            {
                Processor cpu = (Processor)element;
                isHaswellServer = cpu.isHaswellServer();
            }
        } catch (Throwable e) {
            logger.error( "Fails to use systeminfo for knowing if the processor is HaswellServer",e);
        }

        if (!isHaswellServer)
            return false;

        String platformString = getSouthBridgeChip();
        // Locale.ENGLISH keeps the lower-casing independent of the default locale.
        if( platformString.toLowerCase(Locale.ENGLISH).contains("wellsburg") )
            return true;

        return false;
    }
}
