/*
 * Reports the motherboard model for comparison with an expected value. It first runs dmidecode for
 * the baseboard table through the plugin invoker and extracts the Product Name line. Only when
 * that gives null or an empty string does it fall back to the first baseboard element from the
 * system-information factory. Both paths log a caught failure and return an empty string instead
 * of throwing.
 */
package com.velvera.ssm.tmhealth.mbversionhistory.checkfunction;

import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginExecutionException;
import com.velvera.ssm.plugin.PluginInvocater;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.baseboard.impl.Baseboard;

import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MBModel extends GenericMBHWVersionCheckFunction {
static final Logger logger = LoggerFactory.getLogger(MBModel.class);
	
	public MBModel(String aExpectedResult) {
		super("MBModel", aExpectedResult);
	}

	@Override
	public String getResult() {
		// An empty dmidecode result, for example when the command exits with a non-OK code,
		// triggers the fallback.
		String result = getMBModelByDMI();
		if(null == result || result.equals("")) {
			result = getMBModelBySysInfo();
		}
		logger.debug("getResult() returns:{}", result);
		return result;
	}

	private static String getMBModelBySysInfo() {
		String modelName = "";
		
		// To get the model name of motherboard by SysInfo Plugin.
		try {
			// To get the first baseboard of element to use
			IElement element = OSPlatform.
					getDefaultSysInfoFactory().
					getObject(SysInfoNameEnum.baseboard).
					getFirst();
			if(null != element) {
				Baseboard mb = (Baseboard)element;
				modelName = mb.getModel();
			}
		} catch (Throwable e) {
			logger.error("Fails to use systeminfo for getting the model name of motherboard.",e);
		}
		
		return modelName;
	}

	private static String getMBModelByDMI() {
		// Runs through a shell so the command is resolved on the shell's PATH; type 2 selects the
		// baseboard DMI table.
		String []cmd = {"/bin/sh", "-c", "dmidecode -t 2"};
		String product = "";
		
		try {
			IPluginState status = PluginInvocater.execute(cmd);
			String result = "";
			if(status.getExitCode() == ExitCodeEnum.OK) {
				result = status.getSummary().trim();
			}
			
			product = getProductName(result);
		} catch (PluginExecutionException e) {
			logger.error("Fails to use systeminfo for getting the model name of motherboard.",e);
		}
		
		return product;
	}
	
	/**
	 * Takes the text after the colon on the first line containing "Product Name" whose value is
	 * non-empty; for example "\tProduct Name: ABC-1" gives "ABC-1". A matching line with an empty
	 * value does not stop the scan, and no match returns an empty string.
	 */
	public static String getProductName(String aSummary) {
		String product = "";
		
		StringTokenizer st = new StringTokenizer(aSummary, "\n");
		String line = "";
		while(st.hasMoreTokens()) {
			line = st.nextToken();
			if(line.indexOf("Product Name") != -1) {
				product = line.substring(line.indexOf(":")+1).trim();
			}
			
			if(!product.equals("")) {
				break;
			}
		}
		return product;
	}
}
