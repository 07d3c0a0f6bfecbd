/*
 * Loads and saves the SMART cache as a java.util.Properties file; StorageInfoImp looks up the key
 * constants defined here. write stores the given object, which must be a Properties, and replaces
 * the file; read loads the file into a fresh Properties. I/O failures are only logged at warn
 * level, so neither method throws them.
 */
package com.velvera.ssm.dao.storage;

import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.io.IFileHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartCacheHandler implements IFileHandler{
	
	static Logger logger = LoggerFactory.getLogger(SmartCacheHandler.class);

	//keys and values from $SD5/cache/smartcache.properties
	public static final String TOTAL_HD_QTY = "totalHDQty";
	public static final String ENABLE_SMART = "enableSMART";
	public static final String CKRESULT = "Result"; 
			
	public static final String OVERALL_STATUS = "overallStatus";

	/**
	 * Value under this key is a JSON array of disk objects, parsed by StorageInfoImp.getDiskInfo.
	 */
	public static final String DISK_INFO = "diskInfo";
	public static final String DISK_CONTROLLER = "Controller";


	@Override
	public void write(Object obj, String fileName) {
		// A non-Properties argument throws ClassCastException, which the IOException handler does
		// not catch.
		Properties prop = (Properties)obj;
		File f = new File(fileName);
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(f);
			prop.store(fos,"");
		}
		catch(IOException e)
		{
			logger.warn("save samrtchace fail:{}",e.getMessage());
		}
		finally
		{
			Cleaner.close(fos);
		}
		
	}

	@Override
	public Object read(String fileName) {
		Properties prop = new Properties();
		File f=new File(fileName);
		try (FileInputStream fis=new FileInputStream(f))
		{ 
			prop.load(fis);
		}
		catch(IOException e)
		{
			logger.warn("load samrtchace fail:{}",e.getMessage());
		}
		// A missing or unreadable file gives an empty, or partly loaded, Properties rather than
		// null.
		return prop;
	}
		
}
