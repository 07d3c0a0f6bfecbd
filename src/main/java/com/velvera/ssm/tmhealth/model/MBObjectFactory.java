/*
 * Builds the motherboard health model, either from IPMI sensor records or from INI configuration
 * read through a ResourceCreator, and caches the result in a static field. The create overloads
 * all lead to create(ClassLoader, String, boolean): IPMI boards go through createIPMIMotherboard,
 * and other boards go through config parsing, part building and binding in building, then bus
 * initialization with retries. Power supply and smart battery detection results are written to a
 * MotherboardEntityInfoCache as string properties keyed by slave address, and loadPWSInfo and
 * loadSBInfo later copy them back onto the model. All state is static and process-wide; the create
 * and init entry points are synchronized on the class, while the getters and detection helpers are
 * not.
 */
package com.velvera.ssm.tmhealth.model;

import com.velvera.ssm.bmc.BmcInterfaceConfig;
import com.velvera.ssm.bmc.BmcProtocol;
import com.velvera.ssm.bmc.sensor.SensorSource;
import com.velvera.ssm.bmc.utilities.SensorUtility;
import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.enums.UnitEnum;
import com.velvera.ssm.common.health.fru.FRU_Exception;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.ipmi.IpmiUtil;
import com.velvera.ssm.ipmi.PowerSupplyCategoryEnum;
import com.velvera.ssm.ipmi.SensorBean;
import com.velvera.ssm.ipmi.SensorTypeEnum;
import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.tmhealth.FRUDeviceDetector;
import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.PMBusPowerSupplyHWFactory;
import com.velvera.ssm.tmhealth.chip.AbstractChipPower;
import com.velvera.ssm.tmhealth.chip.ChipEnum;
import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.chip.ChipPWSPMBus;
import com.velvera.ssm.tmhealth.chip.INativeChip;
import com.velvera.ssm.tmhealth.config.IMonitorItemConfig;
import com.velvera.ssm.tmhealth.config.IMotherboardConfig;
import com.velvera.ssm.tmhealth.config.IParameterConfig;
import com.velvera.ssm.tmhealth.config.MBConfigFactory;
import com.velvera.ssm.tmhealth.config.internal.MonitorItemConfigImpl;
import com.velvera.ssm.tmhealth.config.internal.MotherboardConfigImpl;
import com.velvera.ssm.tmhealth.config.internal.ParameterConfigImpl;
import com.velvera.ssm.tmhealth.ipmi.HealthInfoConfigHelper;
import com.velvera.ssm.tmhealth.ipmi.IPMIMotherboard;
import com.velvera.ssm.tmhealth.mbversionhistory.MBVersion;
import com.velvera.ssm.tmhealth.mbversionhistory.MBVersionFactory;
import com.velvera.ssm.tmhealth.mbversionhistory.MBVersionHistoryDefinitionException;
import com.velvera.ssm.tmhealth.model.binding.ChipBinding;
import com.velvera.ssm.tmhealth.model.binding.MemDIMMBinding;
import com.velvera.ssm.tmhealth.model.binding.MonitorItemBinding;
import com.velvera.ssm.tmhealth.model.builder.ChipPartBuilder;
import com.velvera.ssm.tmhealth.model.builder.MonitorItemPartBuilder;
import com.velvera.ssm.tmhealth.model.builder.ParameterPartBuilder;
import com.velvera.ssm.tmhealth.model.internal.ChipObjectImpl;
import com.velvera.ssm.tmhealth.model.internal.MonitorItemObjectImpl;
import com.velvera.ssm.tmhealth.model.internal.MotherboardObjectImpl;
import com.velvera.ssm.tmhealth.model.internal.ParameterObjectImpl;
import com.velvera.ssm.tmhealth.monitoritem.IFanObject;
import com.velvera.ssm.tmhealth.monitoritem.IMonitorItemOperator;
import com.velvera.ssm.tmhealth.monitoritem.ITemperatureObject;
import com.velvera.ssm.tmhealth.monitoritem.IVoltageObject;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;
import com.velvera.ssm.tmhealth.monitoritem.SwitchFunc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MBObjectFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(MBObjectFactory.class);

    /**
     * Cached model returned by create when aUseCache is true. It is set by create, initSuperD,
     * setTestingMBObj and setMotherboardObject, and cleared only by disableTestingMode.
     */
    private static IMotherboardObject mMBObj;
    /**
     * Detector used for FRU power supply and smart battery detection; setPowerSupplyHWFactory can
     * replace it. createIPMIMotherboard and createFRUDataFileCache call
     * FRUDeviceDetector.getInstance() directly, so a replacement does not reach those two paths.
     */
    private static FRUDeviceDetector psHWFactory = FRUDeviceDetector.getInstance();
    private static PMBusPowerSupplyHWFactory pmBusPWHWFactory = PMBusPowerSupplyHWFactory.getInstance();
    /**
     * IPMI handle, created lazily by initSSMIpmi, injected by the two setters and cleared by
     * disableTestingMode, which makes the next getSSMIPMI or createIPMIMotherboard build a fresh
     * one.
     */
    private static SsmIPMI mSSMIpmi;
    /**
     * Read only by isTestingMode; applyProxyAndBuildModel decides whether to initialize the bus
     * from HWFactory.isTestingMode, not from this flag.
     */
    private static boolean mTestingMode;

    public static SsmIPMI getSSMIPMI() {
        // This getter is not synchronized itself, but the initSSMIpmi call it makes on first use
        // is.
        if (mSSMIpmi==null) {
            initSSMIpmi();
        }
        return mSSMIpmi;
    }
    
    public static void setSsmIPMI(SsmIPMI ssmIpmi) {
      mSSMIpmi = ssmIpmi;
    }

    public static void setPowerSupplyHWFactory(FRUDeviceDetector factory) {
        psHWFactory = factory;
    }

    public static void setPMBusPowerSupplyHWFactory(PMBusPowerSupplyHWFactory factory) {
        pmBusPWHWFactory = factory;
    }

    /**
     * Returns true only when a SuperD input stream is found and MBConfigFactory finds a config for
     * the trimmed, upper-cased product name. For example, " x9abc " is looked up as "X9ABC". A
     * malformed version-history definition yields false instead of an exception.
     */
    public static boolean isSupprtMotherboard(ClassLoader aClsLoader, String productName) {
        ResourceCreator rc = new ResourceCreator(aClsLoader, productName);
        InputStream superD = null;
        IMotherboardConfig mbCfg = null;
        try {
            superD = rc.getSuperDInputStream();
            if (superD != null) {
                // Locale.ENGLISH keeps the upper-casing independent of the default locale, so a
                // name containing 'i' maps the same way under a Turkish locale.
                mbCfg = MBConfigFactory.read(superD, productName.trim().toUpperCase(Locale.ENGLISH));
            }
        }catch(MBVersionHistoryDefinitionException e) {
            return false;
        }
        return mbCfg!=null && superD!=null;
    }
   
    /**
     * Returns the history INI file name that maps the BIOS product name
     * to a MB SuperD.ini.
     * 
     * @param aProductName
     *            MB product name from BIOS
     * @param aMBVersionHistoryIS
     *            Input stream for MB history definition text file.
     * @return history INI file name, or null if none is found.
     * @throws MBVersionHistoryDefinitionException
     *            MotherVersionDefinition file is in mal-format.
     */
    public static String createHistoryIni(String aProductName, InputStream aMBVersionHistoryIS) throws MBVersionHistoryDefinitionException {
        // Either null argument returns null before anything is read from the stream.
        if (null == aMBVersionHistoryIS || aProductName == null) {
            return null;
        }
        MBVersion mbVersion = MBVersionFactory.create(aProductName, aMBVersionHistoryIS);
        if (null != mbVersion) {
            return mbVersion.getHistoryINIFile();
        }
        return null;
    }

	/**
	 * The parameter shadows the static mSSMIpmi, so this overload never touches the cached handle.
	 * It builds one IPMI chip and every sensor item with its high and low limit parameters before
	 * loading supply and battery info. MonitorItemBinding and ChipBinding run last, so they see
	 * the complete item set and receive a null config because this board has no INI source.
	 */
	public static synchronized IMotherboardObject createIPMIMotherboard(SsmIPMI mSSMIpmi)
		{
			IMotherboardObject motherboard = new IPMIMotherboard(new MotherboardConfigImpl(),mSSMIpmi);
			motherboard.setName("SMC_IPMI_MB");
			INativeChip ichip = HWFactory.newIPMIChip(mSSMIpmi);
			IChipObject chipObj = new ChipObjectImpl(ichip, ChipEnum.IPMI_CHIP.getName(), motherboard);
			motherboard.addHealthChip(ChipEnum.IPMI_CHIP.getName(), chipObj);
			boolean isContainPWSSensors = false;
			for (IMonitorItemObject item : getMonitorItemByIPMI(mSSMIpmi)) {
				// The OR accumulates across the loop, so one power-supply sensor anywhere in the
				// list is enough to trigger loadPWSInfo below.
				isContainPWSSensors = item.isPSSensor()||isContainPWSSensors ;
				motherboard.addMonitorItemObject(item);
				motherboard.addParameterObject(item.getParaIndex1());
				motherboard.addParameterObject(item.getParaIndex2());
			}
			
			if(isContainPWSSensors) {
			    // Passing true lets loadPWSInfo run a detection when the entity cache has no
			    // "powersupply" entry yet.
			    loadPWSInfo(motherboard, true);
			}
			// Battery info is loaded for every IPMI board, whatever sensors it has; a missing
			// "sb_isdetect" marker triggers detection.
			loadSBInfo(motherboard, true);
			FRUDeviceDetector.getInstance().addFRUDataCache(mSSMIpmi.getFRUDataCache());
			new MonitorItemBinding().bind(null, motherboard, null);
			new ChipBinding().bind(null, motherboard, null);
			LOGGER.debug("ipmi item size={}",motherboard.getMonitorItemObjects().size());
			return motherboard;
		}


    /**
     * Reads the name and revision of each power supply the IPMI layer knows about. Revisions are
     * keyed by the slave address shifted right one bit, for example 0x50 becomes 0x28. The stored
     * name is the value of the last entry iterated; with an empty map it stays null, and
     * savePWSInfo turns that into the NA short name.
     */
    private static void detectPowerSupplyByIPMI() {
        SsmIPMI ssmipmi = getSSMIPMI();
        Map<Byte, String> pwsNameMap = ssmipmi.getAllPWSNameMap();
        String pwsName = null;
        Map<Byte, String> rev_slave7bit_map = new HashMap<>();
        for (Map.Entry<Byte, String> nameEntry : pwsNameMap.entrySet()) {
            byte b = nameEntry.getKey();
            pwsName = nameEntry.getValue();
            String revision = ssmipmi.getPWSRevision(b);
            byte slave_7bits = (byte) (b >> 1);
            rev_slave7bit_map.put(slave_7bits, revision);
        }
        savePWSInfo(pwsName, ssmipmi.getPWSDetectionType(), rev_slave7bit_map);
    }

    /**
     * Relies on getSmartBatterySensors to fill the slave list when it is still empty, then records
     * each battery's product name and revision under the shifted slave address. saveSBInfo then
     * sets "sb_isdetect", so a later loadSBInfo reads these values instead of probing again.
     */
    private static void detectSmartbatteryByIPMI() {
        SsmIPMI ssmipmi = getSSMIPMI();
        if(ssmipmi.getSBSlaveList().isEmpty()){
            //Have not checked before.
            ssmipmi.getSmartBatterySensors();
        }
        List<Byte> slaves = ssmipmi.getSBSlaveList();
        Map<Byte, String> name_slave7bit_map = new HashMap<>();
        Map<Byte, String> rev_slave7bit_map = new HashMap<>();
        for (Byte b : slaves) {
            byte slave_7bits = (byte) (b >> 1);
            String name = ssmipmi.getSBProductName(b);
            name_slave7bit_map.put(slave_7bits, name);
            String revision = ssmipmi.getSBRevision(b);
            rev_slave7bit_map.put(slave_7bits, revision);
        }
        saveSBInfo(name_slave7bit_map, rev_slave7bit_map);
    }

    /**
     * Create an motherboard based on sensors configuration from IPMI.
     * 
     * @return MotherboardObject instance.
     */
    public static synchronized IMotherboardObject createIPMIMotherboard() {
        // Creates the cached handle on first use; later calls reuse it until disableTestingMode
        // clears it.
        if (mSSMIpmi == null) {
            initSSMIpmi();
        }
        return createIPMIMotherboard(mSSMIpmi);
    }

    /**
     * Initialize the IPMI access, over RMCP+ if the health info config enables it.
     */
    public static synchronized void initSSMIpmi() {
        // Replaces any existing handle each time it is called. It uses RMCP+ with the configured
        // address and credentials when the health config asks for it, and otherwise the
        // no-argument SsmIPMI constructor.
        if (HealthInfoConfigHelper.isUseRmcpIPMI()) {
            BmcInterfaceConfig config = BmcInterfaceConfig.custom().withIp(HealthInfoConfigHelper.getIPMIAddress())
                    .withId(HealthInfoConfigHelper.getIPMIUsername())
                    .withPasswd(HealthInfoConfigHelper.getIPMIPassword())
                    .withProtocol(BmcProtocol.RMCPPLUS)
                    .build();

            mSSMIpmi = new SsmIPMI(config);
        } else {
            mSSMIpmi = new SsmIPMI();
        }

        MotherboardEntityInfoCache mbInfoCache = new MotherboardEntityInfoCache();
        // A supply type recorded by an earlier detection run takes priority. The health config's
        // type for the native board model is used only when no "ps_type" has been cached yet.
        String pwsType = mbInfoCache.getProperty("ps_type");
        if (pwsType != null) {
            mSSMIpmi.setPWSDetection(PowerSupplyCategoryEnum.parse(pwsType));
        } else {
            mSSMIpmi.setPWSDetection(
                    HealthInfoConfigHelper.getPWSDetectionType(HWFactory.getNativeMBModel(true)));
        }
    }

    /**
     * Cache all SMBus FRU data to a file for next initialization to improve performance
     */
    private static void createFRUDataFileCache() {
        // FRU data is read from the bus and written to the cache file only when no cache file
        // exists yet. Once written, the file is kept until removeConfig deletes it.
        FRUDataCache fruDataCache = new FRUDataCache();

        if (!fruDataCache.exist()) {
            FRUDeviceDetector fruDevDetector = FRUDeviceDetector.getInstance();
            Map<Byte, byte[]> fruData = fruDevDetector.getAllFRUData();
            fruDataCache.addFRUData(fruData);
            fruDataCache.createCacheFile();
        }
    }
    /**
     * Create MotherboardObject instance.
     * 
     * 1. If the product is the IPMI motherboard, create it from the IPMI sensor configuration.
     * 2 If aUseCache is true, store the instance of MotherboardObject and next time return the cached instance. After disableTestingMode, the cached instance
     * will be clear.
     * 
     * @param aClsLoader
     *            ClassLoader for find resources.
     * @param aProductName
     *            MotherboardObject product name.
     * @param aUseCache
     *            use cached instance
     * @return instance of MotherboardObject
     * @throws MotherboardModelNotExistException
     *             In case missing motherboard product definition.
     * @throws BusInitializationException
     *             SMBus initialization fail.
     * @throws MBVersionHistoryDefinitionException
     *             Illegal format for MB Version history definition.
     */
    public static synchronized IMotherboardObject create(ClassLoader aClsLoader, String aProductName, boolean aUseCache) throws MotherboardModelNotExistException,
            BusInitializationException, MBVersionHistoryDefinitionException {

        // Both the IPMI and config paths end by storing the new object in mMBObj when aUseCache is
        // true.
        LOGGER.debug("mbObject={}", mMBObj);
        IMotherboardObject mbObject = null;

        // The cache check comes before any product-name test, so a cached model is returned even
        // if aProductName names a different board.
        if (aUseCache && null != mMBObj) {
            return mMBObj;
        }

        // aProductName must be non-null, because equals is called on it.
        if (aProductName.equals("SMC_IPMI_MB")) {
            mbObject = createIPMIMotherboard();
            // The FRU file cache is written before the in-memory FRU device cache is cleared, so
            // the file captures data gathered while building the model.
            createFRUDataFileCache();
            FRUDeviceDetector.clearFRUDeviceCache();
        } else {
            Properties prop = HealthInfoConfigHelper.getConfig();
            Objects.requireNonNull(prop, "Failed to get properties from health info config.");

            // The property is a comma-separated list matched exactly, with no trimming. The list
            // "A, B" blocks "A" but not "B", because the second entry is " B".
            if (prop.containsKey("not.supported.motherboards")) {
                String motherboards = prop.getProperty("not.supported.motherboards");
                LOGGER.info("Not Supported Motherboards={}", motherboards);
                for (String motherboard : motherboards.split(",")) {
                    if (motherboard.equals(aProductName)) {
                        MotherboardModelNotExistException e = new MotherboardModelNotExistException("", aProductName);
                        throw e;
                    }
                }
            }

            // Resource lookup, model parsing, building, bus initialization and supply and battery
            // detection all happen inside this call.
            mbObject = create(new ResourceCreator(aClsLoader, aProductName));

            // Only boards with an I2C connector do SMBus FRU reads, so only they get a FRU data
            // file cache.
            if (mbObject.getI2CConnector()) {
                createFRUDataFileCache();
            }

            // Both detector caches are cleared once the model holds what it needs, so later
            // detections probe the hardware again.
            FRUDeviceDetector.clearFRUDeviceCache();
            FRUDeviceDetector.clearPMBusDeviceCache();
        }

        if (aUseCache) {
            mMBObj = mbObject;
        }

        return mbObject;
    }

    /**
     * Tries the SVID and SSID board ID first. Only MotherboardModelNotExistException from that
     * attempt falls back to the native model name; other exceptions propagate. Both attempts go
     * through the caching create overload, so an already cached model is returned at once.
     */
    private static synchronized IMotherboardObject createMBObjectFromConfig(ClassLoader aClsLoader)
                    throws
                    MotherboardModelNotExistException,
                    BusInitializationException,
                    MBVersionHistoryDefinitionException {

        String boardID = HWFactory.getBoardID();

        try {
            if (boardID != null) {
                LOGGER.info("Load health config with SVID&SSID [{}].", boardID);
                return create(aClsLoader, boardID);
            }
        } catch (MotherboardModelNotExistException e) {
            LOGGER.info("Can't find the model config with SVID&SSID [{}].", boardID);
        }

        String modelName = HWFactory.getNativeMBModel();
        LOGGER.info("Load health config with model [{}].", modelName);
        return create(aClsLoader, modelName);

    }

    /**
     * Create MotherboardObject instance. Creates the IPMI motherboard if the model is IPMI, otherwise
     * loads the config by board ID and then by native model name.
     * 
     * @param aClsLoader
     *            ClassLoader for find resources.
     * @return instance of MotherboardObject
     * @throws MotherboardModelNotExistException
     *             In case missing motherboard product definition.
     * @throws BusInitializationException
     *             SMBus initialization fail.
     * @throws MBVersionHistoryDefinitionException
     *             Illegal format for MB Version history definition.
     */
    public static synchronized IMotherboardObject create(ClassLoader aClsLoader) throws MotherboardModelNotExistException, BusInitializationException,
            MBVersionHistoryDefinitionException {

            // The IPMI check uses getMBModel, while the config fallback path uses getBoardID and
            // getNativeMBModel.
            String modelName = HWFactory.getMBModel();
    		if("SMC_IPMI_MB".equals(modelName)) {
    			return create(aClsLoader, modelName);
    		}else {
    			return createMBObjectFromConfig(aClsLoader);
    		}
    		
    }

    /**
     * Create MotherboardObject instance. Same as create(ClassLoader, String, true).
     * 
     * @param aClsLoader
     *            ClassLoader for find resources.
     * @param aProductName
     *            MotherboardObject product name.
     * @return instance of MotherboardObject
     * @throws MotherboardModelNotExistException
     *             In case missing motherboard product definition.
     * @throws BusInitializationException
     *             SMBus initialization fail.
     * @throws MBVersionHistoryDefinitionException
     *             Illegal format for MB Version history definition.
     */
    public static synchronized IMotherboardObject create(ClassLoader aClsLoader, String aProductName) throws MotherboardModelNotExistException,
            BusInitializationException, MBVersionHistoryDefinitionException {
        // Always uses the cache, so repeated calls return the first model built until the cache is
        // cleared or replaced.
        return create(aClsLoader, aProductName, true);
    }

    /**
     * Creates the MotherboardObject instance from the health info config if needed and saves SuperD.ini if it doesn't exist.
     * 
     * @param aClsLoader
     *            ClassLoader for find resources.
     * @param aProductName
     *            MotherboardObject product name.
     * @throws MotherboardModelNotExistException
     *             In case missing motherboard product definition.
     * @throws BusInitializationException
     *             SMBus initialization fail.
     * @throws MBVersionHistoryDefinitionException
     *             Illegal format for MB Version history definition.
     */
    public static synchronized void initSuperD(ClassLoader aClsLoader, String aProductName) throws MotherboardModelNotExistException, BusInitializationException,
            MBVersionHistoryDefinitionException {

        // The model is built only when none is cached yet. createMBObjectFromConfig stores its
        // result in mMBObj itself, through the caching create overload.
        if (mMBObj == null) {
            mMBObj = createMBObjectFromConfig(aClsLoader);
        }

        // An existing SuperD file is left untouched. Otherwise item readings are probed first, so
        // that monitor flags and thresholds are set before the file is written.
        if (ResourceCreator.isSuperDExist()) {
            return;
        }

        setupMonitoredItems(mMBObj);
        saveSuperDINI(mMBObj);
    }

    /**
     * All four configuration streams are required; if any is null, a RuntimeException is raised,
     * caught by the generic handler below and wrapped again. The three checked exceptions are
     * rethrown as they are, and every other exception is wrapped in a RuntimeException. The
     * finally block closes every stream that was opened.
     */
    private static synchronized IMotherboardObject create(ResourceCreator aResCreator) throws MBVersionHistoryDefinitionException,
            MotherboardModelNotExistException, BusInitializationException {
        // Motherboard configuration file.
        InputStream superD = null;
        InputStream powerSupply = null;
        InputStream pmBusPowerSupply = null;
        InputStream smartBattery = null;

        IMotherboardObject mb = null;
        try {

            superD = aResCreator.getSuperDInputStream();
            powerSupply = aResCreator.getPowerSupplyInputStream();
            pmBusPowerSupply = aResCreator.getPMBusPowerSupplyInputStream();
            smartBattery = aResCreator.getSmartBatteryInputStream();
            LOGGER.debug("superD={},powerSupply={},pmBusPowerSupply={}", superD, powerSupply, pmBusPowerSupply);
            if (null == superD || null == powerSupply || null == pmBusPowerSupply || null == smartBattery) {
                throw new RuntimeException("Cannot find AllSuperD.ini, SuperD.ini, "
                        + "SuperDOpt.ini, SuperDPMBus.ini, SmartBattery.ini, or MB-History.properties");
            }
            
            mb = create(superD, aResCreator.getProductName(), aResCreator);
            if (LOGGER.isDebugEnabled()) {
                for (IMonitorItemObject item : mb.getMonitorItemObjects()) {
                    LOGGER.debug("item name={}", item.getName());
                }
            }

        } catch (MBVersionHistoryDefinitionException e) {
            throw e;
        } catch (MotherboardModelNotExistException e) {
            // When the model is unknown, a "powersupply" entry is still written if none exists;
            // savePSModelName turns the empty name into the NA short name.
            MotherboardEntityInfoCache mbInfoCache = new MotherboardEntityInfoCache();
            String psName = mbInfoCache.getProperty("powersupply");
            if(psName==null || psName.isEmpty()){
                savePSModelName("");
            }
            throw e;
        } catch (BusInitializationException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            Cleaner.close(superD);
            Cleaner.close(powerSupply);
            Cleaner.close(pmBusPowerSupply);
            Cleaner.close(smartBattery);
        }

        return mb;
    }
    /**
     * A sensor whose source is PWS gets the BUILTIN source when the power-supply sensors were
     * identified as SDR type. Every other sensor keeps its own source value.
     */
    private static void setupSource(IMonitorItemConfig config, SensorBean sensorBean, SensorUtility.PSSensorType psSensorType) {
    		if (sensorBean.getSource() == SensorSource.PWS.getValue() && psSensorType == SensorUtility.PSSensorType.SDR) {
    			config.setSource(SensorSource.BUILTIN.getValue());
    		} else {
    			config.setSource(sensorBean.getSource());
    		}
    }
    
                    
    /**
     * Converts each IPMI sensor record into a monitor item with two limit parameters. The global
     * index counts every kept sensor, and the local index counts within its category. For example,
     * the kinds TEMP, FAN, TEMP get global indices 0, 1, 2 and local indices 0, 0, 1. Records
     * whose type lookup yields null, and HDD records, are skipped and consume no index.
     */
    private static List<IMonitorItemObject> getMonitorItemByIPMI(SsmIPMI aSsmIpmi) {
			List<IMonitorItemObject> list = new ArrayList<IMonitorItemObject>();
			List<SensorBean> sensers = aSsmIpmi.getIPMICfgList();
			SensorUtility.PSSensorType psSensorType = SensorUtility.indentifyPSSensorType(sensers);
			int globalIndex = 0;
			Map<MonitorItemOperatorEnum, Integer> localIndexMap = new HashMap<>();
			for (SensorBean sensorBean : sensers) {
					// The null check below covers sensor type codes that have no mapping.
					SensorTypeEnum sensorType = SensorTypeEnum.valueOf(sensorBean.getSensorType());
					LOGGER.debug("type {}={}", sensorBean.getName(), sensorType);
					if(sensorType == null || sensorType.equals(SensorTypeEnum.HDD)) {continue;}
					MonitorItemOperatorEnum itemType = MonitorItemOperatorEnum.valueOf(sensorType);
					if(!localIndexMap.containsKey(itemType)){
						localIndexMap.put(itemType, 0);
					}
					int localIndex = localIndexMap.get(itemType);
					IMonitorItemConfig config = new MonitorItemConfigImpl();
					config.setID(String.valueOf(sensorBean.getIndex()));
					config.setName(sensorBean.getName());
					config.setLocalIndex(localIndex);
					config.setGlobalIndex(globalIndex);
					setupSource(config, sensorBean, psSensorType);
					config.setCategory(itemType.toString());
					config.setChipCode(-2);
					config.setBusType((byte) 0);
					config.setMonitor(sensorBean.isMonitored());
					// The slave address is stored shifted right one bit.
					config.setSlave(sensorBean.getSlave()>>1);
					config.setSwitchFunc(SwitchFunc.valueOf(sensorType));
					MonitorItemObjectImpl mbo = new MonitorItemObjectImpl(config);
					// Only THERMALTEXT sensors are flagged as thermal text; setupMonitoredItem
					// later uses this to accept only readings 1 to 4.
					if(sensorType == SensorTypeEnum.THERMALTEXT) {
						mbo.setThermalText(true);
					}
					list.add(mbo);
					// Both counters advance only after an item is added, so the indices of skipped
					// records are not left as gaps.
					globalIndex++;
					localIndex++;
					localIndexMap.put(itemType, localIndex);
					// Parameter IDs are built from the sensor index plus a limit suffix, so they
					// are unique per sensor as long as the sensor indices are.
					String paraIndex1 = StringUtil.apendStrings(sensorBean.getIndex(), "_" + "HIGHLIMIT");
					String paraIndex2 = StringUtil.apendStrings(sensorBean.getIndex(), "_" + "LOWLIMIT");
					// The current limit becomes the threshold and the factory limit becomes the
					// factory threshold, scaled by createIPMIParameterObject according to the item
					// type.
					IParameterObject highLimitParaObject = createIPMIParameterObject(sensorBean.getHiLimit(), sensorBean.getFactoryHiLimit(), paraIndex1, itemType);
					IParameterObject lowLimitParaObject  = createIPMIParameterObject(sensorBean.getLowLimit(), sensorBean.getFactoryLowLimit() , paraIndex2, itemType);
					config.setParaIndex1(paraIndex1);
					config.setParaIndex2(paraIndex2);
					mbo.setParaIndex1(highLimitParaObject);
					mbo.setParaIndex2(lowLimitParaObject);
			}
			LOGGER.debug("size={}",list.size());
			return list;
	}
    
    /**
     * POWER, VOLTAGE and CURRENT values are multiplied by 1000 and every other type by 1. For
     * example, a voltage limit of 12.5 is stored as 12500, while a temperature limit of 85 stays
     * 85. Both the threshold and the factory threshold are scaled.
     */
    public static IParameterObject createIPMIParameterObject(double aThreshold, double aFactoryThreshold, String aID, MonitorItemOperatorEnum itemType) {
		IParameterConfig parameterConfig = new ParameterConfigImpl();
		parameterConfig.setName(aID);
		double factor = itemType.equals(MonitorItemOperatorEnum.POWER)||itemType.equals(MonitorItemOperatorEnum.VOLTAGE) || itemType.equals(MonitorItemOperatorEnum.CURRENT)?1000:1;
		parameterConfig.setThreshold(aThreshold* factor);
		parameterConfig.setFactoryThreshold(aFactoryThreshold* factor);
		return new ParameterObjectImpl(parameterConfig);
	}
    
    private static IMotherboardObject create(InputStream aMotherBoardIS, String aProductName, ResourceCreator aResCreator)
            throws MotherboardModelNotExistException, BusInitializationException {

        // A null config means the board is absent from the file; it becomes
        // MotherboardModelNotExistException below.
        IMotherboardConfig mbCfg = MBConfigFactory.read(aMotherBoardIS, aProductName.trim().toUpperCase(Locale.ENGLISH));

        if (null == mbCfg) {
            throw new MotherboardModelNotExistException("Cannot find motherboard '" + aProductName + "'", aProductName);
        }

        // Supply and battery detection run after the model is built and the bus is initialized,
        // because both read the model's I2C connector flag and name.
        IMotherboardObject mbObject = applyProxyAndBuildModel(mbCfg, aResCreator);
        createPowerSupplyMBObjct(aResCreator, mbObject);
        detectSmartBatteryObject(aResCreator, mbObject);
        return mbObject;
    }

    /**
     * Save the motherboard object to SuperD.ini.
     */
    private static void saveSuperDINI(IMotherboardObject mbObject) {

        // Write failures are only logged, so initSuperD continues without a SuperD file, and the
        // next start finds none and repeats detection.
        try {
            LOGGER.debug("Initial save superD.ini.....");
            mbObject.saveToSuperD(false);
        } catch (IOException e) {
            LOGGER.error("Cannot create SuperD.ini", e); // $NON-NLS-1$
        }
        if (LOGGER.isDebugEnabled()) {
            for (IMonitorItemObject item : mbObject.getMonitorItemObjects()) {
                LOGGER.debug("item name={}", item.getName());
            }
        }
    }

    public static boolean isNeedToDetectPWS(String motherboard) {
        return HealthInfoConfigHelper.isNeedToDetectPWS(motherboard);
    }

    /**
     * Requires both the health-config setting for this board name and an I2C connector on the
     * model.
     */
    private static boolean isNeedToDetectPWS(IMotherboardObject mbObject) {
        return isNeedToDetectPWS(mbObject.getName()) && mbObject.getI2CConnector();
    }

    /**
     * The map is keyed by slave address, with a pair of product name and revision. Persisting it
     * also sets "sb_isdetect" through saveSBInfo.
     */
    private static Map<Byte, Pair<String, String>> getSmartBatteryInfo(boolean aSaveConfig) {
        Map<Byte, Pair<String, String>> sbInfoMap = psHWFactory.detectSmartBattery();
        if (aSaveConfig) {
            saveSBInfo(sbInfoMap);
        }
        return sbInfoMap;
    }

    /**
     * Boards without an I2C connector skip battery handling. With an existing SuperD file, cached
     * battery info is loaded; otherwise batteries are detected, persisted, and added as models
     * built from the SmartBattery config.
     */
    private static void detectSmartBatteryObject(ResourceCreator aResCreator, IMotherboardObject mbObj) {
        if (!mbObj.getI2CConnector()) {
            return;
        }

        boolean configExist = ResourceCreator.isSuperDExist();
        LOGGER.debug("isSuperDExist={}", configExist);

        if (configExist) {
            loadSBInfo(mbObj, true);
        } else {
            Map<Byte, Pair<String, String>> sbInfoMap = getSmartBatteryInfo(true);

            // A null map ends the method. An empty map skips the config read, and the loop then
            // has nothing to do.
            if (sbInfoMap == null) {
                return;
            }
            IMotherboardConfig mbCfg = null;
            if (!sbInfoMap.isEmpty()) {
                InputStream configInputStream = null;
                try {
                    configInputStream = aResCreator.getSmartBatteryInputStream();
                    mbCfg = MBConfigFactory.read(configInputStream, "SmartBattery");
                } finally {
                    Cleaner.close(configInputStream);
                }
            }

            for (Map.Entry<Byte, Pair<String, String>> sbInfoEntry : sbInfoMap.entrySet()) {
                String name = sbInfoEntry.getValue().getFirst();
                String revision = sbInfoEntry.getValue().getSecond();
                Byte slave = sbInfoEntry.getKey();
                LOGGER.debug("BBP Info: {},{},{}", name, revision, slave);

                // Can fail only when batteries were found but the SmartBattery config could not be
                // read.
                Objects.requireNonNull(mbCfg, "Failed to read SmartBattery properties from file.");
                // One config object is reused for every battery and renamed before each factory
                // call, so each call must finish using the name before the next iteration changes
                // it.
                mbCfg.setName(name);
                mbObj.addAll(SmartBatteryObjectFactory.create(mbCfg, new Byte[] { slave }, new String[] { revision }));
                mbObj.setSBName(slave, name);
                mbObj.setSBRevision(slave, revision);
            }
        }
    }

    /**
     * Boards that need no supply detection get blank model and category values, and "powersupply"
     * is recorded as the NA short name. With an existing SuperD file the cached info is loaded,
     * and detection is allowed if the cache is empty. Otherwise hardware is detected, and
     * loadPWSInfo is called with false because detectPowerSupply has just saved the results.
     */
    private static void createPowerSupplyMBObjct(ResourceCreator aResCreator, IMotherboardObject mbObj) {

        if (!isNeedToDetectPWS(mbObj)) {
            mbObj.setPSModelName("");
            mbObj.setPSCategory("");
            savePSModelName("");
            return;
        }

        boolean configExist = ResourceCreator.isSuperDExist();
        LOGGER.debug("isSuperDExist={}", configExist);

        if (configExist) {
            loadPWSInfo(mbObj, true);
            
        } else {
            List<IMotherboardObject> powerSupplyList = detectPowerSupply(aResCreator);
            if (powerSupplyList != null && !powerSupplyList.isEmpty()) {
                mbObj.addAll(powerSupplyList);
                loadPWSInfo(mbObj,  false);
            } else {
                mbObj.setPSModelName("");
                mbObj.setPSCategory("");
            }
        }
    }

    /**
     * Setup monitor tracked items. If it read fail, set false.
     * @param mbObject motherboard object.
     */
    public static void setupMonitoredItems(IMotherboardObject mbObject) {
        // Walks every item of every health chip. Only items whose source is 0 are probed; the name
        // and slave lists feed the debug log only.
        LOGGER.debug("disable Items....{}", mbObject.getHealthChips());
        List<String> nameList = new ArrayList<String>();
        List<Integer> slaveList = new ArrayList<Integer>();
        for (IChipObject chipObj : mbObject.getHealthChips()) {
            for (IMonitorItemOperator oper : chipObj.getAllItems()) {
                nameList.add(oper.getMonitorItemObject().getName());
                slaveList.add(oper.getMonitorItemObject().getSlave());
                if (oper.getMonitorItemObject().getSource() == 0) {
                    setupMonitoredItem(oper);
                }
            }
        }

        if (LOGGER.isDebugEnabled()) {
            int i = 0;
            for (String name : nameList) {
                int slave = slaveList.get(i);
                LOGGER.debug("name={}, slave={}", name, slave);
                i++;
            }
        }
    }

    /**
     * Probes one item's current reading to decide whether it stays monitored and to copy the
     * chip's limits into its parameters. It never re-enables a temperature or fan item, so those
     * keep their earlier flag unless a bad reading clears it. A ChipException disables the item.
     */
    private static void setupMonitoredItem(IMonitorItemOperator oper) {
        try {
        		// SWITCH and POWER items are left unchanged: no reading is taken and no threshold
        		// is set.
        		if(oper.getType() == MonitorItemOperatorEnum.SWITCH || oper.getType() == MonitorItemOperatorEnum.POWER) return;
            int reading = oper.getReading();
            IParameterObject para1 = oper.getMonitorItemObject().getParaIndex1();
            IParameterObject para2 = oper.getMonitorItemObject().getParaIndex2();
            switch (oper.getType()) {
                case TEMP:
                    // Items without thermal text are disabled on a reading of 0 or below and take
                    // their high threshold from the chip. Thermal-text items count as valid only
                    // for readings 1 to 4; for example, a reading of 5 disables the item.
                    if (((ITemperatureObject) oper).getThermalText().equals("")) {
                        if (reading <= 0)
                            oper.getMonitorItemObject().setMonitor(false);
                        para1.setThreshold(((ITemperatureObject) oper).getHighLimit());
                    } else {
                        if (reading > 0 && reading <= 0x04)
                            ;
                        else
                            oper.getMonitorItemObject().setMonitor(false);
                    }
                    break;
                case FAN:
                    // A fan reading of 0 or -1 disables the item. The low threshold is copied in
                    // either case.
                    if (reading == 0 || reading == -1)
                        oper.getMonitorItemObject().setMonitor(false);
                    para2.setThreshold(((IFanObject) oper).getLowLimit());
                    break;
                case VOLTAGE:
                    int low = ((IVoltageObject) oper).getLowLimit();
                    int high = ((IVoltageObject) oper).getHighLimit();
                    // A zero reading counts as valid when exactly one limit is set and the other
                    // is zero. High 5 with low 0 keeps the item monitored, and so does low -3 with
                    // high 0. A zero with both limits set, or any reading of -1, disables it. Both
                    // thresholds are copied in every case.
                    if (reading == 0 && high > 0 && low == 0)
                        oper.getMonitorItemObject().setMonitor(true);
                    else if (reading == 0 && low < 0 && high == 0)
                        oper.getMonitorItemObject().setMonitor(true);  
                    else if (reading == 0 || reading == -1)
                        oper.getMonitorItemObject().setMonitor(false);
                    para1.setThreshold(high);
                    para2.setThreshold(low);
                    break;
                default:
                    break;
            }
        } catch (ChipException e) {
            LOGGER.warn("Disable monitor item fail:", e);
            oper.getMonitorItemObject().setMonitor(false);
        }
    }

    /**
     * Builds a model from explicit file paths. MB-History.properties is read from the power supply
     * file's folder; if it maps the product to a history INI, that file in the same folder
     * replaces aMotherboardFile. A missing history file raises FileNotFoundException. The supply
     * model is added only when SuperD.ini is absent from the working directory, but the SuperD
     * file is saved in every case.
     */
    public static IMotherboardObject createForTesting(String aMotherboardFile, String aPowerSupplyFile, String aPMBusPowerSupplyFile, String aProductName)
            throws MotherboardModelNotExistException, BusInitializationException, MBVersionHistoryDefinitionException, FileNotFoundException {
        String readFrom = null;
        String history = null;
        String resourceFolder = FileUtil.getFolderFromFile(aPowerSupplyFile);

        InputStream historyFileIS = null;
        try {
            historyFileIS = new FileInputStream(StringUtil.appendFileName(resourceFolder, "MB-History.properties"));
            history = createHistoryIni(aProductName, historyFileIS);
        } finally {
            Cleaner.close(historyFileIS);
        }

        if (null != history) {
            readFrom = StringUtil.appendFileName(resourceFolder, history);
        } else {
            readFrom = aMotherboardFile;
        }
        try {
            LOGGER.info("Read mother board ini file from : {}", (new File(readFrom)).getCanonicalPath()); // $NON-NLS-1$
        } catch (IOException e) {
            LOGGER.error("Cannot get canonical path from : {}", readFrom, e); // $NON-NLS-1$
        }

        IMotherboardConfig mbCfg = MBConfigFactory.read(readFrom, aProductName);

        if (null == mbCfg) {
            throw new MotherboardModelNotExistException("Cannot find motherboard '" + aProductName + "'", aProductName);
        }
        // A null ResourceCreator is passed on to building, so MemDIMMBinding receives null on this
        // path.
        IMotherboardObject mbObject = applyProxyAndBuildModel(mbCfg, null);
        mbObject.setMBReadFrom(readFrom);

        // Create power supply model.
        if (!FileUtil.isExist("SuperD.ini")) {
            createPowerSupplyMBObjct(new ResourceCreator(), mbObject);
        }

        // create SuperD.ini
        try {
            mbObject.saveToSuperD(false);
        } catch (IOException e) {
            String superD = "./SuperD.ini";
            LOGGER.error("Cannot create " + superD, e); // $NON-NLS-1$
        }

        return mbObject;
    }

    /**
     * Builds and binds all parts, then initializes the hardware bus unless HWFactory reports
     * testing mode. A failed initialization becomes BusInitializationException, so no
     * half-initialized model is returned.
     */
    private static IMotherboardObject applyProxyAndBuildModel(IMotherboardConfig aMBCfg, ResourceCreator aResCreator) throws BusInitializationException {
        LOGGER.debug("Create motherboard object... {}", aMBCfg.getName());

        IMotherboardObject mbObj = null;
        mbObj = new MotherboardObjectImpl(aMBCfg);

        building(aMBCfg, mbObj, aResCreator);

        LOGGER.debug("Before calling HWFactory.getTesting().....");

        if (!HWFactory.isTestingMode()) {
            if (!initializeBus(mbObj)) {
                throw new BusInitializationException("Can not initialize bus.");
            }
        }
        LOGGER.debug("After calling HWFactory.getTesting().....");
        return mbObj;
    }

    /*****************
     * internal method @Step 1 interprets model resource @Step 2 binds the resources to model
     ********************/

    static void building(IMotherboardConfig aMBCfg, IMotherboardObject aMBObj, ResourceCreator aResCreator) {
        // Resource interpretation
        new ChipPartBuilder().build(aMBCfg, aMBObj);
        // Item and parameter builders run after the chip builder, and all builders finish before
        // any binding starts, so each binding sees the full set of built parts. ChipBinding runs
        // last, after items and DIMMs are bound.
        new MonitorItemPartBuilder().build(aMBCfg, aMBObj);
        new ParameterPartBuilder().build(aMBCfg, aMBObj);

        // Resource binding
        new MonitorItemBinding().bind(aMBCfg, aMBObj, null);

        // SPD
        new MemDIMMBinding(aResCreator).bind(aMBCfg, aMBObj, null);
        new ChipBinding().bind(aMBCfg, aMBObj, null);
    }

    /**
     * The detector's map is keyed by slave address, with a pair of model name and revision. Slaves
     * and revisions are gathered in the map's iteration order, and the model name taken is that of
     * the last entry. All slaves go into one SMBUS-category factory call. A null or empty map
     * returns an empty list.
     */
    public static List<IMotherboardObject> detectFRUPowerSupply(ResourceCreator aResCreator) throws MotherboardModelNotExistException, FileNotFoundException, FRU_Exception {
        LOGGER.debug("detectFRUPowerSupply...");
        List<IMotherboardObject> result = new LinkedList<IMotherboardObject>();
        Map<Byte, Pair<String, String>> fruPowerInfoMap = psHWFactory.detectFRUPowerSupply();
        LOGGER.debug("FRUPower Map={}", fruPowerInfoMap);
        if (null != fruPowerInfoMap && !fruPowerInfoMap.isEmpty()) {
            List<Byte> slaves = new ArrayList<Byte>();
            List<String> revisions = new ArrayList<String>();
            String psModelName = "";
            for (Map.Entry<Byte, Pair<String, String>> fruPowerInfoEntry : fruPowerInfoMap.entrySet()) {
                slaves.add(fruPowerInfoEntry.getKey());
                revisions.add(fruPowerInfoEntry.getValue().getSecond());
                psModelName = fruPowerInfoEntry.getValue().getFirst();
            }
            result = PowerSupplyObjectFactory.create(aResCreator.getPowerSupplyInputStream(), psModelName, slaves.toArray(new Byte[] {}),
                    revisions.toArray(new String[] {}), PowerSupplyCategoryEnum.SMBUS.toString());
            LOGGER.debug("FRUPower result={}", result);
        }
        return result;
    }

    /**
     * With the AST1400 access type, bus type 4 is forced on each supply model and all its items;
     * any other access type leaves them unchanged.
     */
    private static void refinePSModel(List<IMotherboardObject> mbObjectList) {
        if (mbObjectList == null) {
            return;
        }

        if (AbstractChipPower.getAccessType() == AbstractChipPower.PSUI2CAccessType.AST1400) {
            for (IMotherboardObject object : mbObjectList) {
                object.setBusType((short) 4);
                for (IMonitorItemObject monitorItem : object.getMonitorItemObjects()) {
                    monitorItem.setBusType((byte) 4);
                }
            }
        }
    }

    /**
     * Writes only the "powersupply" entry, with null or empty names stored as the NA short name.
     * It does not set "ps_isdetect".
     */
    private static void  savePSModelName(String modelName){
        MotherboardEntityInfoCache mbInfoCache = new MotherboardEntityInfoCache();
        modelName = arrangeSensorInfo(modelName);
        mbInfoCache.setProperty("powersupply",   modelName);
        mbInfoCache.save();
    }

    /**
     * Detection follows the default type. PMBUS tries PMBus first and falls back to FRU detection;
     * SMBUS uses FRU detection only; any other type skips both. The first non-empty result is
     * saved with its category and returned. If nothing is found, an NA name with an empty type is
     * recorded, so loadPWSInfo does not trigger detection again.
     */
    public static List<IMotherboardObject> detectPowerSupply(ResourceCreator rc) {
        if (rc == null)
            rc = new ResourceCreator();

        PowerSupplyCategoryEnum detectionType = HealthInfoConfigHelper.getDefaultPWSDetectionType();
        LOGGER.debug("Default PWS detectionType: {}", detectionType);
        
        List<IMotherboardObject> motherBoardObjList = new ArrayList<>();
        // detect by the default detection type
        if (detectionType == PowerSupplyCategoryEnum.PMBUS) {
            InputStream configInputStream = null;
            try {
                configInputStream = rc.getPMBusPowerSupplyInputStream();
                // The stream is closed in this method's finally block, because
                // detectPMBusPowerSupply leaves it open.
                motherBoardObjList = detectPMBusPowerSupply(configInputStream);
                refinePSModel(motherBoardObjList);
                if (!motherBoardObjList.isEmpty()) {
                    savePWSInfo(motherBoardObjList, PowerSupplyCategoryEnum.PMBUS);

                    return motherBoardObjList;
                }
            } catch (Exception e) {
                LOGGER.error("Detect PMBus PWS failure.", e);
            } finally {
                Cleaner.close(configInputStream);
            }
        }
        
        if (detectionType == PowerSupplyCategoryEnum.SMBUS || detectionType == PowerSupplyCategoryEnum.PMBUS) {
            try {
                motherBoardObjList = detectFRUPowerSupply(rc);
                refinePSModel(motherBoardObjList);
                if (!motherBoardObjList.isEmpty()) {
                    savePWSInfo(motherBoardObjList, PowerSupplyCategoryEnum.SMBUS);
                    return motherBoardObjList;
                }
            } catch (Exception e) {
                LOGGER.error("Detect FRU PWS failure.", e);
            }
        }

        savePWSInfo("", null, null);

        return motherBoardObjList;
    }
    
   
    /**
     * Null or empty input becomes the NA short name; anything else is trimmed.
     */
    private static String arrangeSensorInfo(String aName){
        if(aName == null || aName.isEmpty()){
            return UnitEnum.NA.getShortName();
        }
        return aName.trim();
    }
    /**
     * category must be non-null, because its toString is called before the list check. The name
     * comes from the first model. Each model's revision is stored under its first slave; for
     * example, slave (byte) 0xB0 gives the key "ps_revision_b0", because masking with 0xff avoids
     * the "ffffffb0" that a negative byte would print. An empty or null list stores an empty name
     * and type, not the NA short name.
     */
    private static void savePWSInfo(List<IMotherboardObject> powerSupplyList,PowerSupplyCategoryEnum category) {        
        MotherboardEntityInfoCache mbInfoCache = new MotherboardEntityInfoCache();
        String pwsName = "";
        String pwsType = category.toString();
        if (powerSupplyList != null && !powerSupplyList.isEmpty()) {
            pwsName = arrangeSensorInfo(powerSupplyList.get(0).getName());
            for (IMotherboardObject pwsObj : powerSupplyList) {
                Byte slave = pwsObj.getPSModelSlaveList().get(0);
                String revision = arrangeSensorInfo(pwsObj.getPSModelRevision(slave));
                String key = "ps_revision_" + Integer.toHexString(slave&0xff);
                mbInfoCache.setProperty(key, revision);
            }
        } else {
            pwsName = "";
            pwsType = ""; 
        }
        
        mbInfoCache.setProperty("powersupply",   pwsName);
        mbInfoCache.setProperty("ps_type",   pwsType);
        mbInfoCache.setProperty("ps_isdetect", "true");
        mbInfoCache.save();
    }

    /**
     * A null category stores an empty type, and an empty name becomes the NA short name. Revision
     * keys use the same masked hex form as the list overload.
     */
    private static void savePWSInfo(String name, PowerSupplyCategoryEnum category, Map<Byte, String> rev_slave7bit_map) {

        MotherboardEntityInfoCache mbInfoCache = new MotherboardEntityInfoCache();
        String psType = category != null ? category.toString() : "";
        name = arrangeSensorInfo(name);
        mbInfoCache.setProperty("powersupply", name);
        mbInfoCache.setProperty("ps_type", psType);
        LOGGER.info("PWS Info {},{}", psType, name);
            
        if (rev_slave7bit_map != null) {
            for (Map.Entry<Byte, String> slaveEntry : rev_slave7bit_map.entrySet()) {
                
                String key = "ps_revision_" + Integer.toHexString(slaveEntry.getKey() & 0xff);
                String revision = arrangeSensorInfo(slaveEntry.getValue());
                mbInfoCache.setProperty(key, revision);
            }
        }
        mbInfoCache.setProperty("ps_isdetect", "true");
        mbInfoCache.save();
    }

    /**
     * Each name and revision is stored under its slave in hex, such as "sb_name_28". "sb_isdetect"
     * is set even when both maps are empty, so loadSBInfo does not probe again.
     */
    private static void saveSBInfo(Map<Byte, String> name_slave7bit_map, Map<Byte, String> rev_slave7bit_map) {

        MotherboardEntityInfoCache mbInfoCache = new MotherboardEntityInfoCache();
        if (name_slave7bit_map != null) {
            for (Map.Entry<Byte, String> slaveEntry : name_slave7bit_map.entrySet()) {
                String key = "sb_name_" + Integer.toHexString(slaveEntry.getKey() & 0xff);
                String name = arrangeSensorInfo(slaveEntry.getValue());
                mbInfoCache.setProperty(key, name);
            }
        }

        if (rev_slave7bit_map != null) {
            for (Map.Entry<Byte, String> slaveEntry : rev_slave7bit_map.entrySet()) {
                String key = "sb_revision_" + Integer.toHexString(slaveEntry.getKey() & 0xff);
                String revision = arrangeSensorInfo(slaveEntry.getValue());
                mbInfoCache.setProperty(key, revision);
            }
        }

        mbInfoCache.setProperty("sb_isdetect", "true");
        mbInfoCache.save();
    }

    /**
     * Splits each pair into the name and revision maps without shifting the slave key, unlike the
     * IPMI path, which shifts before saving.
     */
    private static void saveSBInfo(Map<Byte, Pair<String, String>> aSbInfoMap) {
        Map<Byte, String> name_slave7bit_map = new HashMap<Byte, String>();
        Map<Byte, String> rev_slave7bit_map = new HashMap<Byte, String>();

        if (aSbInfoMap != null) {
            for (Map.Entry<Byte, Pair<String, String>> sbInfoEntry : aSbInfoMap.entrySet()) {
                String name = sbInfoEntry.getValue().getFirst();
                String revision = sbInfoEntry.getValue().getSecond();
                Byte slave = sbInfoEntry.getKey();

                name_slave7bit_map.put(slave, name);
                rev_slave7bit_map.put(slave, revision);
            }
        }

        saveSBInfo(name_slave7bit_map, rev_slave7bit_map);
    }

    public static List<IMotherboardObject> detectPowerSupply() {
        return detectPowerSupply(null);
    }

    /**
     * If no "powersupply" entry is cached, the model gets blank values. When isDetected is true it
     * also runs one detection, over IPMI when KCS is ready and otherwise through
     * detectPowerSupply, then reloads with false, which caps the recursion at one level. A cached
     * "SDR_PWS" name blanks the name, category and every revision. Otherwise each slave in the
     * model's supply list takes its revision from "ps_revision_<hex>", with "" when the key is
     * missing.
     */
    public static void loadPWSInfo(IMotherboardObject mbObj, boolean isDetected) {
        MotherboardEntityInfoCache mbInfoCache = new MotherboardEntityInfoCache();
        String pwsName = mbInfoCache.getProperty("powersupply");
        String pwsType = mbInfoCache.getProperty("ps_type");
        LOGGER.debug("Load PWSInfo before redetection: {}", pwsName);

        if (pwsName == null) {
            mbObj.setPSModelName("");
            mbObj.setPSCategory("");

            if (isDetected) {
              if(IpmiUtil.getKcsReadyConfig()){
                detectPowerSupplyByIPMI();
              } else {
                detectPowerSupply();
              }
                loadPWSInfo(mbObj, false);
            }
        } else {
            boolean sdr_pws = "SDR_PWS".equals(pwsName);
            mbObj.setPSModelName(sdr_pws ? "" : pwsName);
            mbObj.setPSCategory(sdr_pws ? "" : pwsType);

            List<Byte> slaves = mbObj.getPSModelSlaveList();
            for (Byte slave : slaves) {
                String key = "ps_revision_" + Integer.toHexString(slave&0xff);
                String revision = mbInfoCache.getProperty(key);
                revision = (revision == null) ? "" : revision;
                mbObj.setPSModelRevision(slave, (sdr_pws ? "" : revision));
            }
        }
    }

    /**
     * The "sb_isdetect" marker decides whether battery detection has already run. When it is
     * absent and isDetected is true, detection runs once and the method reloads with false. When
     * it is present, each battery slave in the model gets its cached name and revision, with ""
     * for missing keys.
     */
    public static void loadSBInfo(IMotherboardObject mbObj, boolean isDetected) {
        MotherboardEntityInfoCache mbInfoCache = new MotherboardEntityInfoCache();

        String isSBDetect = mbInfoCache.getProperty("sb_isdetect");

        if (isSBDetect == null) {
            if (isDetected) {
                if (IpmiUtil.getKcsReadyConfig()) {
                    detectSmartbatteryByIPMI();
                } else {
                    getSmartBatteryInfo(true);
                }
                loadSBInfo(mbObj, false);
            }
        } else {
            List<Byte> slaves = mbObj.getSBModuleSlaveList();

            for (Byte b : slaves) {
                byte slave = b.byteValue();
                String nameKey = "sb_name_" + Integer.toHexString(slave&0xff);
                String name = mbInfoCache.getProperty(nameKey);
                name = (name == null) ? "" : name;
                mbObj.setSBName(slave, name);

                String revesionKey = "sb_revision_" + Integer.toHexString(slave&0xff);
                String revision = mbInfoCache.getProperty(revesionKey);
                revision = (revision == null) ? "" : revision;
                mbObj.setSBRevision(slave, revision);
            }
        }
    }

    /**
     * Returns the supply models for the first model name in the detector's map; which name comes
     * first depends on that map's iteration order. Each slave's revision is read and the slave is
     * registered as a PMBus device before the factory call. A null or empty map, or an empty model
     * name, returns an empty list. The support check only logs, and detection goes ahead anyway.
     */
    public static List<IMotherboardObject> detectPMBusPowerSupply(InputStream aIS) throws MotherboardModelNotExistException {
        List<IMotherboardObject> result = new LinkedList<IMotherboardObject>();
        if (!ChipPWSPMBus.supportPMBus()) {
            LOGGER.info("Not support PMBus powersupply on the motherboard.");
        }

        Map<String, List<Byte>> map = pmBusPWHWFactory.detectPMBusPowerSupply();
        if (null == map || map.isEmpty()) {
            return result;
        }

        String psModel = map.keySet().toArray(new String[] {})[0];
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Detected power supply model: {}", psModel); // $NON-NLS-1$
        }
        if (null != psModel && psModel.length() > 0) {
            List<Byte> slaves = map.get(psModel);
            String[] revisions = new String[slaves.size()];
            for (int i = 0; i < slaves.size(); i++) {
                Byte slave = slaves.get(i);
                String revisionNumber = pmBusPWHWFactory.getRevisionNumber(slave);
                revisions[i] = revisionNumber;
                FRUDeviceDetector.addPMBusDevice(slave, psModel);
            }
            result = PowerSupplyObjectFactory.create(aIS, psModel, slaves.toArray(new Byte[] {}), revisions, PowerSupplyCategoryEnum.PMBUS.toString());
        }
        return result;
    }

    /**
     * Bus types are combined as bit flags; for example, a board bus of 1 with an item bus of 2
     * gives 3. When supply detection applies, 4 is added for AST1400 access and 1 otherwise.
     * Initialization is tried up to three times, 500 ms apart, and an interrupted sleep is
     * ignored.
     */
    private static boolean initializeBus(IMotherboardObject aMBObj) {
        // Collect the bus types of the motherboard and all monitor items
        byte bus = (byte) aMBObj.getBusType();
        for (IMonitorItemObject item : aMBObj.getMonitorItemObjects()) {
            bus |= item.getBusType();
        }

        // Add the power supply bus, which depends on the PSU access type
        if(isNeedToDetectPWS(aMBObj)) {
            if (AbstractChipPower.getAccessType() == AbstractChipPower.PSUI2CAccessType.AST1400) {
                bus |= 4;
            } else {
                bus |= 1;
            }
        }

        boolean bRet = false;
        for (int i = 0; i < 3; i++) {
            bRet = HWFactory.initializeMonitorItemReadWrite(bus, aMBObj.getIndexReg(), aMBObj.getDataReg());
            if (bRet) {
                break;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {}
        }
        
        // When a page register is defined (not -1), the result of initializing the page port
        // replaces the result of the loop above.
        if (aMBObj.getPageReg() != -1) {
            bRet = HWFactory.initializePagePort();
        }
        return bRet;
    }

    /**
     * Sets this class to the testing mode which is for testing only. It makes sure the class doesn't create new IMotherboardObject instance. After set, the
     * method create returns instance from MBObjectFactory.
     * 
     * @param aMBObj
     *            instance for testing.
     */
    public static void setTestingMBObj(IMotherboardObject aMBObj) {
        // The cached model is set before testing mode is enabled, so a caching create call returns
        // this object.
        mMBObj = aMBObj;
        enableTestingMode();
    }

    /**
     * Sets SSMIPMI instance to class for testing.
     * 
     * @param aSsmIPMI
     */
    public static void setTestingSsmIPMI(SsmIPMI aSsmIPMI) {
        // Replaces the IPMI handle, so getSSMIPMI and createIPMIMotherboard() use it instead of
        // creating one.
        mSSMIpmi = aSsmIPMI;
        enableTestingMode();
    }

    /**
     * Sets the cached motherboard object returned by create when the cache is used.
     * 
     * @param aMBObj
     *            motherboard object to cache.
     */
    public static void setMotherboardObject(IMotherboardObject aMBObj) {
        // Unlike setTestingMBObj, this leaves testing mode unchanged.
        mMBObj = aMBObj;
    }

    /**
     * Enable this class into testing mode.
     */
    public static void enableTestingMode() {
        mTestingMode = true;
    }

    /**
     * Disable the testing mode and clear the cached instances.
     */
    public static void disableTestingMode() {
        // Clearing both cached instances makes the next access rebuild the IPMI handle and the
        // model.
        mTestingMode = false;
        mSSMIpmi = null;
        mMBObj = null;
    }

    public boolean isTestingMode() {
        return mTestingMode;
    }
    
    /**
     * Deletes the persisted configuration so the next start rebuilds it: the IPMI config file,
     * with the in-memory IPMI config cleared, when IPMI is available, and otherwise the AllSuperD
     * file. The entity info cache, supply model config files and FRU data cache are removed next.
     * A failed config delete is only logged, and the cached model in mMBObj is not cleared.
     */
    public synchronized static void removeConfig() {
        // remove the sensor config file
        String configFile = "";
              
        if(HealthInfoConfigHelper.isIPMIAvailable()){
          configFile = SsmIPMI.IPMI_CFG_FILEPATH;
          SsmIPMI.clearIPMICfg();
        } else {
          configFile = ResourceCreator.getAllSuperDFilePath();
        }
        
        try {
            FileUtil.deleteRetry(configFile);
        } catch (IOException e) {
            LOGGER.warn("Delete config failure: {}", e.getMessage());
        }

        // remove motherboard entity info cache
        MotherboardEntityInfoCache mbEntityInfoCache = new MotherboardEntityInfoCache();
        mbEntityInfoCache.deleteCacheFile();

        // remove power supply model config files
        PowerSupplyObjectFactory.removeConfigFiles();

        // remove fru data cache
        FRUDataCache fruDataCache = new FRUDataCache();
        fruDataCache.deleteCacheFile();
    }
}
