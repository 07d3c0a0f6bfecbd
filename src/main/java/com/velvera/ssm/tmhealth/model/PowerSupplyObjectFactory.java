package com.velvera.ssm.tmhealth.model;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.ipmi.PowerSupplyCategoryEnum;
import com.velvera.ssm.tmhealth.config.IMonitorItemConfig;
import com.velvera.ssm.tmhealth.config.IMotherboardConfig;
import com.velvera.ssm.tmhealth.config.IParameterConfig;
import com.velvera.ssm.tmhealth.config.MBConfigFactory;
import com.velvera.ssm.tmhealth.config.internal.MonitorItemConfigImpl;
import com.velvera.ssm.tmhealth.config.internal.MontorItemNameTranslator;
import com.velvera.ssm.tmhealth.config.internal.MotherboardConfigImpl;
import com.velvera.ssm.tmhealth.config.internal.ParameterConfigImpl;
import com.velvera.ssm.tmhealth.model.internal.PowerSupplyObjectImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the factory to create multiple instances of power supply.
 */
public class PowerSupplyObjectFactory {

    private static Logger logger = LoggerFactory
            .getLogger(PowerSupplyObjectFactory.class);

    /**
     * Matches from one '#' to a later '#' with no '$' between them. The match is greedy, so "PS#n#
     * Status" with instance 2 becomes "PS2 Status".
     */
    private static final String REPLACED_PATTERN = "[#][^$]*[#]";

    /**
     * Slave addresses probed for SMBus power supply config files. containFRUPWSConfig and
     * removeConfigFiles must walk the same list.
     */
    private static final byte[] FRU_SLAVE = { 0x38, 0x39, 0x3A, 0x3B, 0x3C, 0x3D };
    /**
     * Slave addresses whose PMBus config files are deleted. In this class only removeConfigFiles
     * reads this list.
     */
    private static final byte[] PMBUS_SLAVE = { 0x3C, 0x3D, 0x3E, 0x3F, 0x58 };
    
    /*
     * Check SMBus power supply config. To return true if at least one
     * SMBus power supply config file exists. Or, return false.
     * 
     * @return True means there has FRU power supply dynamic config file.
     */
    public static boolean containFRUPWSConfig() {
        // Only SMBus files are checked, and the first one found returns true. PMBus files never
        // count here.
        String fru_category = PowerSupplyCategoryEnum.SMBUS.toString();

        // Check each slave's dynamic config
        for (byte b : FRU_SLAVE) {
            String fruConfigPath = Consts.SD5_CONFIG_PATH + File.separator +
                    PowerSupplyObjectImpl.getConfigFileName(fru_category, b);

            if (FileUtil.isExist(fruConfigPath)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Deletes every SMBus and PMBus dynamic config file that exists. Absent files are skipped. A
     * failed delete is logged and does not stop the rest.
     */
    public static void removeConfigFiles() {
    	String fru_category = PowerSupplyCategoryEnum.SMBUS.toString();

    	// Check each slave's dynamic config
    	for (byte b : FRU_SLAVE) {
    		String fruConfigPath = Consts.SD5_CONFIG_PATH + File.separator +
                    PowerSupplyObjectImpl.getConfigFileName(fru_category, b);

    		if (FileUtil.isExist(fruConfigPath)) { // Target file exists
    			try {
					FileUtil.deleteRetry(fruConfigPath);
				} catch (IOException e) {
					logger.error("Remove FRUPWS config files failure: {}", e.getMessage());
				}
    		}
    	}

    	String pmbus_category = PowerSupplyCategoryEnum.PMBUS.toString();

    	// Check each slave's dynamic config
    	for (byte b : PMBUS_SLAVE) {
    		String pmbusConfigPath = Consts.SD5_CONFIG_PATH + File.separator
    	            + PowerSupplyObjectImpl.getConfigFileName(pmbus_category, b);

    		if (FileUtil.isExist(pmbusConfigPath)) {
    			try {
    				FileUtil.deleteRetry(pmbusConfigPath);
    			} catch (IOException e) {
    				logger.error("Remove PMBus config files: {}", e.getMessage());
    			}
    		}
    	}
    }

    /**
     * Use the stream to create power supply objects. This function has a
     * limitation: it must use same power supply object to create all of
     * instances.
     * 
     * @param aSlaves
     *            All of instances.
     * @param revisions
     *            A revision list.
     * @param pwsCategory
     *            Specify power supply category. Set this argument to the null
     *            to use default value instead of it.
     * @param aIS
     *            A stream of XML document.
     * @throws MotherboardModelNotExistException
     *             Cannot find name of model at model file.
     * @return A list of power supply object.
     * @see MBConfigFactory#read(InputStream, String).
     */
    public static List<IMotherboardObject> create(
            InputStream aIS,
            String aProductName,
            Byte[] aSlaves,
            String[] revisions,
            String pwsCategory)
            throws MotherboardModelNotExistException {
        // A null result means the product name was not found in the document, so no power supplies
        // can be built.
        IMotherboardConfig mbCfg = MBConfigFactory.read(aIS, aProductName);

        if (null == mbCfg) {
            throw new MotherboardModelNotExistException(
                    "Cannot find power supply '" + aProductName + "'",
                    aProductName);
        }

        return create(mbCfg, aSlaves, revisions, pwsCategory);
    }

    /**
     * Use the file to create power supply objects. This function has a
     * limitation: it must use same power supply object to create all of
     * instances.
     * 
     * @param aFile
     *            A XML file.
     * @param aSlaves
     *            All of instances.
     * @param revisions
     *            A revision list.
     * @param pwsCategory
     *            Specify power supply category. Set this argument to the null
     *            to use default value instead of it.
     * @throws MotherboardModelNotExistException
     *             Cannot find name of model at model file.
     * @return A list of power supply object.
     * @see MBConfigFactory#read(String, String).
     */
    public static List<IMotherboardObject> create(
            String aFile,
            String aProductName,
            Byte[] aSlaves,
            String[] revisions,
            String pwsCategory)
            throws MotherboardModelNotExistException {
        // Same rule as the stream overload: a null config becomes
        // MotherboardModelNotExistException.
        IMotherboardConfig mbCfg = MBConfigFactory.read(aFile, aProductName);

        if (null == mbCfg) {
            throw new MotherboardModelNotExistException(
                    "Cannot find power supply '" + aProductName + "'",
                    aProductName);
        }

        return create(mbCfg, aSlaves, revisions, pwsCategory);
    }

    /**
     * Use the configure to create power supply objects. This function has a
     * limitation: it must use same power supply object to create all of
     * instances.
     * 
     * @param aMBCfg
     *            An instance of power supply configure.
     * @param aSlaves
     *            All of instances.
     * @param revisions
     *            A revision list.
     * @param pwsCategory
     *            Specify power supply category. Set this argument to the null
     *            to use default value instead of it.
     * @return A list of power supply object.
     */
    public static List<IMotherboardObject> create(IMotherboardConfig aMBCfg,
            Byte[] aSlaves, String[] revisions, String pwsCategory) {
        // One object per entry of aSlaves, in the same order. An empty aSlaves gives an empty
        // list.
        List<IMotherboardObject> powerSupplyContext = new LinkedList<IMotherboardObject>();

        // A single translator serves every instance and item.
        MontorItemNameTranslator nameTranslator = MontorItemNameTranslator
                .createMontorItemNameTranslator();

        // Create all of instances
        for (int i = 1; i <= aSlaves.length; ++i) {

            // n-th power supply's monitor item configure
            IMotherboardConfig mbConfig = new MotherboardConfigImpl();

            // Every instance keeps the template's model name. Instances differ only in item names,
            // IDs, slaves and parameter names.
            mbConfig.setName(aMBCfg.getName());// Copy name
            mbConfig.setBusType(aMBCfg.getBusType());

            // Create monitor item
            int indexOfItem = -1;

            for (IMonitorItemConfig item : aMBCfg.getMonitorItems()) {
                // The 0-based position of the item in the template, substituted into the ID. The
                // loop counter i is 1-based and goes into display names.
                ++indexOfItem;

                // n-th power supply's monitor item instance
                IMonitorItemConfig mbItem = new MonitorItemConfigImpl();

                // aSlaves[i - 1] must be non-null, since it is unboxed below. revisions needs at
                // least aSlaves.length entries.
                mbItem.setBusType(item.getBusType()); // Copy bus type

                // Use XML information to create a new name like "PS1 Status",
                // "PS2 Status" and so on
                String name = item.getName().replaceAll(REPLACED_PATTERN,
                        String.valueOf(i));

                // The expanded name is translated after '#' substitution, so the translator sees
                // "PS2 Status", not the template.
                mbItem.setName(nameTranslator.translate(name));

                // Use XML information to create a new component name like
                // "Power Supply 1", "Power Supply 2" and so on
                mbItem.setComponentName(item.getComponentName().replaceAll(
                        REPLACED_PATTERN,
                        String.valueOf(i)));

                // Use XML information to create a new ID from the item index
                // and the slave address
                mbItem.setID(item.getID().replaceAll(REPLACED_PATTERN,
                        String.valueOf(indexOfItem))
                        + Integer.toHexString(aSlaves[i - 1].byteValue()));

                mbItem.setCategory(item.getCategory()); // Copy category
                mbItem.setChipCode(item.getChipCode()); // Copy chip code

                // Slave precedence: a PSMI flag gives instance slave + 4 (0x38 -> 0x3C). Otherwise
                // a non-zero predefined slave wins. Otherwise the instance slave is used. Zero
                // therefore means "not defined".
                int slave = 0;
                if (item.containPWSPSMISlave()) {
                    slave = aSlaves[i - 1] + 4;// FRUPWS slave
                } else if (0 != item.getSlave()) {
                    slave = item.getSlave(); // Use pre-defined slave
                } else {
                    slave = aSlaves[i - 1];
                }
                mbItem.setSlave(slave);

                mbItem.setOffset(item.getOffset());

                // A non-empty index gets the resolved slave as a lowercase hex suffix without
                // leading zero, e.g. "P" + "3c". An empty index stays empty so no bare suffix
                // appears.
                if (!item.getParaIndex1().isEmpty()) {
                    mbItem.setParaIndex1(item.getParaIndex1()
                            + Integer.toHexString(slave));
                } else {
                    mbItem.setParaIndex1("");
                }

                if (!item.getParaIndex2().isEmpty()) {
                    mbItem.setParaIndex2(item.getParaIndex2()
                            + Integer.toHexString(slave));
                } else {
                    mbItem.setParaIndex2("");
                }
                // Monitor item locator
                mbItem.setLocalIndex(item.getLocalIndex());
                mbItem.setGlobalIndex(item.getGlobalIndex());

                // Activate field
                mbItem.setActivate(item.getActivate());

                // Get the getValue() method and calculation
                mbItem.setVoltFunc(item.getVoltFunc());
                mbItem.setCurrentFunc(item.getCurrentFunc());

                // Monitor field
                mbItem.setMonitor(item.getMonitor());

                // Display source
                mbItem.setSource(item.getSource());

                mbConfig.addMonitorItem(mbItem);

                if (logger.isDebugEnabled()) {
                    logger.debug("One monitor item from Power Supply: "
                            + mbItem.getName() + "[" + mbItem.getGlobalIndex()
                            + "|"
                            + mbItem.getLocalIndex() + "]");
                }
            }

            // Get parameters
            for (IParameterConfig cfg : aMBCfg.getParameters()) {
                IParameterConfig param = new ParameterConfigImpl();

                // Same slave precedence as for monitor items, so a parameter and its items address
                // the same device.
                int slave = 0;

                if (cfg.containPWSPSMISlave()) {
                    slave = aSlaves[i - 1] + 4;// FRUPWS slave
                } else if (0 != cfg.getSlave()) {
                    slave = cfg.getSlave(); // Use pre-defined slave
                } else {
                    slave = aSlaves[i - 1];
                }

                param.setSlave(slave);
                param.setOffset(cfg.getOffset()); // Set offset
                param.setBitMask(cfg.getBitMask());
                // The hex slave suffix keeps parameter names distinct per instance, unless several
                // instances share one predefined slave.
                param.setName(cfg.getName() + Integer.toHexString(slave));

                mbConfig.addParameter(param);
            }

            // To create monitors (sensor) object
            IMotherboardObject mbObj = new PowerSupplyObjectImpl(mbConfig);

            // The object is added before building. If building throws, nothing is returned anyway.
            powerSupplyContext.add(mbObj);

            MBObjectFactory.building(mbConfig, mbObj, null);

            // Sync model's revision
            mbObj.setPSModelRevision(aSlaves[i - 1], revisions[i - 1]);

            // Sync model's category
            if (null != pwsCategory) {
                // A null category leaves whatever category the object already holds.
                mbObj.setPSCategory(pwsCategory);
            }
        }

        return powerSupplyContext;
    }
}
