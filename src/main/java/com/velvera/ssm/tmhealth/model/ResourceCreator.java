package com.velvera.ssm.tmhealth.model;

import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.tmhealth.TMHealthConstants;
import com.velvera.ssm.tmhealth.mbversionhistory.MBVersionHistoryDefinitionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is an utility class to create inputs stream of resources such as
 * super-d ini and so on.
 * 
 */
public class ResourceCreator {
    /**
     * Helper that locates ini resources, first through files on disk, then through the class
     * loader.
     */
    private final static Logger LOGGER = LoggerFactory.getLogger(ResourceCreator.class);

    private ClassLoader mClassLoader = null;
    private String mProductName = null;

    /**
     * Static and shared by all instances. It is reassigned by every isSuperDExist call.
     */
    private static File mSuperDFile = null; 

    public String getProductName() {
		return mProductName;
	}

	public void setProductName(String aProductName) {
		mProductName = aProductName;
	}

	/**
     * Constructor 1: Use "this" class's ClassLoader.
     */
    public ResourceCreator() {
        // getClass() returns the runtime class, so a subclass gets its own loader.
        this.mClassLoader = ResourceCreator.this.getClass().getClassLoader();
        mProductName = "";
    }

    /**
     * Constructor 1: Use "this" class's ClassLoader.
     * 
     * @param aProductName
     *            The name of motherboard.
     */
    public ResourceCreator(String aProductName) {
        // Chains to the no-arg constructor for the class loader, then replaces the empty product
        // name.
        this();
        this.mProductName = aProductName;
    }

    /**
     * Constructor 2: Use the ClassLoader given.
     * 
     * @param aClassLoader
     *            A ClassLoader.
     */
    public ResourceCreator(ClassLoader aClassLoader) {
        this.mClassLoader = aClassLoader;
        // Empty rather than null, matching the no-arg constructor.
        mProductName = "";
    }

    /**
     * Constructor 3: Use the ClassLoader given.
     * 
     * @param aClassLoader
     *            A ClassLoader.
     * @param aProductName
     *            The name of motherboard.
     */
    public ResourceCreator(ClassLoader aClassLoader, String aProductName) {
        this.mClassLoader = aClassLoader;
        this.mProductName = aProductName;
    }

    /**
     * To get "standard" super-d.ini.
     * @return An input stream. If you want to close, please close it by
     *         Cleaner. For example,
     * 
     * <pre>
     * InputStream is = null;
     * try {
     *     is = getSuperDInputStream();
     *     // Use InputStream at here.
     * } catch (IOException ex) {
     *     // To capture exception
     * } finally {
     *     Cleaner.close(is);
     * }
     * </pre>
     * 
     * @throws MBVersionHistoryDefinitionException
     *             There has some errors of MB history.
     */
    public InputStream getSuperDInputStream()
            throws MBVersionHistoryDefinitionException {
    	
    	// Support external SuperD.ini file
    	if (ResourceCreator.isSuperDExist()) {
    		// Relies on isSuperDExist having just set mSuperDFile. If the file disappears before
    		// opening, the class-loader lookup below runs instead.
    		try {
    			LOGGER.debug("Load SuperD.ini from {}", mSuperDFile);
				return new FileInputStream(mSuperDFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
    	}
    	
        // Without MB-History.properties this method returns null, even if AllSuperD.ini exists.
        InputStream mbVersionHistoryIS = mClassLoader
                .getResourceAsStream("MB-History.properties");

        if (null == mbVersionHistoryIS) { // No any mapping need to go
            return null;
        }

        String iniFile = null;
        try {
            // A null result means no mapping for this product. The properties stream is closed
            // even if parsing throws.
            iniFile = MBObjectFactory.createHistoryIni(mProductName, mbVersionHistoryIS);
        } finally {
            Cleaner.close(mbVersionHistoryIS);
        }

        // Without any mapping information, using default one
        if (null == iniFile) {
            iniFile = "AllSuperD.ini";
        }

        LOGGER.debug("Load iniFile={}", iniFile);

        // May be null if the mapped or default resource is missing.
        InputStream is = mClassLoader
                .getResourceAsStream(iniFile);

        return is;
    }

    /**
     * To get "standard" MEMDIMM.ini.
     * @return An input stream. If you want to close, please close it by
     *         Cleaner. For example,
     * 
     * <pre>
     * InputStream is = null;
     * try {
     *     is = getMEMDIMMInputStream();
     *     // Use InputStream at here.
     * } catch (IOException ex) {
     *     // To capture exception
     * } finally {
     *     Cleaner.close(is);
     * }
     * </pre>
     * 
     * @throws MBVersionHistoryDefinitionException
     *             There has some errors of MB history.
     */
    public InputStream getMEMDIMMInputStream()
            throws MBVersionHistoryDefinitionException {

        // Lookup order: class-loader MEMDIMM.ini, then ./MEMDIMM.ini relative to the working
        // directory, then the history mapping.
        InputStream is = mClassLoader
                .getResourceAsStream("MEMDIMM.ini");
    	
        if (is == null) {
    		try {
    			is = new FileInputStream("./MEMDIMM.ini");
    		} catch (FileNotFoundException e) {
    			is = createMEMDIMMfile();
    		}
    	}
    	
        return is;
    }
    
    /**
     * Unlike the SuperD lookup, a missing history properties file does not return null. It falls
     * through to AllMEMDIMM.ini.
     */
    private InputStream createMEMDIMMfile() throws MBVersionHistoryDefinitionException {
        String iniFile = null;

        InputStream mbVersionHistoryIS = mClassLoader
                .getResourceAsStream("MEMDIMM-History.properties");

        if (null != mbVersionHistoryIS) {
			try {
				iniFile = MBObjectFactory.createHistoryIni(mProductName, mbVersionHistoryIS);
			} finally {
				Cleaner.close(mbVersionHistoryIS);
			}
		}

        // Without any mapping information, using default one
        if (null == iniFile) {
            iniFile = "AllMEMDIMM.ini";
        }

        InputStream is = mClassLoader
                .getResourceAsStream(iniFile);

        return is;
}

    /**
     * To get "standard" SuperDOpt.ini.
     * @return An input stream. If you want to close, please close it by
     *         Cleaner. For example,
     * 
     * <pre>
     * InputStream is = null;
     * try {
     *     is = getPowerSupplyInputStream();
     *     // Use InputStream at here.
     * } catch (IOException ex) {
     *     // To capture exception
     * } finally {
     *     Cleaner.close(is);
     * }
     * </pre>
     */
    public InputStream getPowerSupplyInputStream() {
        // Returns null if the resource is not on the class path. The same holds for the two
        // methods below.
        return mClassLoader.getResourceAsStream("SuperDOpt.ini");
    }

    public InputStream getPMBusPowerSupplyInputStream() {
        return mClassLoader.getResourceAsStream("SuperDPMBus.ini");
    }

    public InputStream getSmartBatteryInputStream() {
        return mClassLoader.getResourceAsStream("SmartBattery.ini");
    }

    /**
     * Get SuperD.ini file path
     *
     * @return The full path of SuperD.ini.
     */
    public static String getAllSuperDFilePath()
    {
        return TMHealthConstants.SUPERD_INI_FULL_PATH;
    }

    /**
     * To check SuperD.ini exist or not.
     * @return True means the file exists. False means the file does not exist.
     */
    public static boolean isSuperDExist() {
        // Side effect: stores the file in mSuperDFile for getSuperDInputStream.
        mSuperDFile = new File(getAllSuperDFilePath());
        
        return mSuperDFile.exists();
    }
}
