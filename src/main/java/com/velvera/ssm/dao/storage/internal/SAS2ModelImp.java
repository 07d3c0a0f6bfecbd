/*
 * Implements IRaidModel by running the sas2ircu tool from the native library folder and parsing
 * its text output. runCommand builds the tool path and returns the summary text.
 * getAvailableAdapters turns the rows of the LIST table into positional adapter indices.
 * getAllDeviceInfo runs DISPLAY for each index and turns every hard-disk block of "key : value"
 * lines into a DeviceBean. Both public methods first call hasSASRaidDevice, so one
 * getAllDeviceInfo call runs LIST three times.
 */
package com.velvera.ssm.dao.storage.internal;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.dao.storage.IRaidModel;
import com.velvera.ssm.dao.storage.bean.DeviceBean;
import com.velvera.ssm.dao.storage.util.StringSerachUtil;
import com.velvera.ssm.exception.InternalErrorException;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginExecutionException;
import com.velvera.ssm.plugin.PluginInvocater;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.io.IOUtils;

public class SAS2ModelImp implements IRaidModel {

private static final String CMD = "sas2ircu";
	
	private String runCommand(String args){
		String path = null;
		// The tool has no extension on Linux and ".exe" elsewhere.
		if (PlatformUtil.isLinux())
			path = Consts.SD5_PATH + "/libs/native/" + CMD;
		else
			path = Consts.SD5_PATH + "/libs/native/" + CMD + ".exe";

		// A missing binary is an unchecked exception, so it escapes through hasSASRaidDevice to
		// callers of both public methods.
		if(!new File(path).exists()){
			 throw new InternalErrorException("The " + Consts.SD5_FULLNAME + " cannot load "+CMD+" program.");
		}
		
		IPluginState ips;
		try {
			 ips = PluginInvocater.execute(path+" "+args);
		} catch (PluginExecutionException e) {
			// null means the tool could not be run; hasSASRaidDevice treats that as no controller,
			// but the parsing methods assume non-null output.
			return null;
		}
		return ips.getSummary();
	}
	
	private boolean hasSASRaidDevice(){	
		String s = "SAS2IRCU: Discovery Error.";
		String op = runCommand("LIST");//if not found controller will return "SAS2IRCU: Discovery Error."
		if(op == null || op.contains(s))
			return false;
		return true;	
	}
	
	//using "list" command of "sas2ircu" program to get available adapters
	@Override
	public List<Integer> getAvailableAdapters() {
		List<Integer> availableAdapters = new ArrayList<Integer>();
		//if no SAS controller was found
		if(!hasSASRaidDevice()){
			return availableAdapters;
		}
		String s = "------";
		String e = "SAS2IRCU: Utility Completed Successfully.";
	
		String op = runCommand("LIST");		
		// The adapter rows lie between the end of the dashes line and the completion message. For
		// example, two controller rows give [0, 1]. The numbers count rows and are not read from
		// the output.
		int sIndex = StringSerachUtil.findEndIndex(op, s);
		int eIndex = StringSerachUtil.findBeginIndex(op,e);
		String str = op.substring(sIndex, eIndex).trim();
		StringReader sr = new StringReader(str);
		try {
			List<String> row = IOUtils.readLines(sr);
			int i = 0;
			for (String string : row) {
				availableAdapters.add(i);
				i++;
			}
		} catch (IOException ex) {
			
		}
		return availableAdapters;
	}

	//using "display" to get device info which is "hard disk"(Device is a Hard disk) 
	@Override
	public List<DeviceBean> getAllDeviceInfo() {
		List<DeviceBean> radis = new ArrayList<DeviceBean>();
		//if no SAS controller was found
		if(!hasSASRaidDevice()){
			return radis;
		}
		//add available adapters
		List<Integer> adapters = getAvailableAdapters();
		for (Integer adapter : adapters) {
			String op = runCommand(adapter+" DISPLAY");
			
			// Disk data starts after "Initiator at ID #<adapter>" and ends at the next dashes
			// line.
			int sIndex = StringSerachUtil.findEndIndex(op,"Initiator at ID #"+adapter);
			String sOp = op.substring(sIndex).trim();
			int eIndex = sOp.indexOf("------");
			//when did not find "------"indexof will return -1 so substring will exception.
			String str = sOp.substring(0,eIndex).trim();
			try {	
				StringReader sr = new StringReader(str);
				List<String> rows = IOUtils.readLines(sr);
				DeviceBean raidVo = null;
				for (int i = 0; i < rows.size(); i++) {
					String row = rows.get(i);
					// A "Device is a Hard disk" line starts a new bean. Lines before the first
					// such line are ignored, because raidVo is still null.
					if(row.contains("Device is a Hard disk")){
						raidVo = new DeviceBean();
					} 
					//add a new object when row is a hard disk display for ircu
					if(raidVo != null){
						// Only lines with exactly one colon are applied, so a value that contains
						// a colon is skipped.
						String[] args = row.split(":");
						if(args.length == 2){
							try {
								// Spaces and '#' are removed and the first letter is lowercased to
								// form a bean property name. For example, "Serial No" becomes
								// "serialNo" and "Enclosure #" becomes "enclosure".
								String key = args[0].replace(" ", "").replace("#", "").trim();
		                        //lower case the first char
								key = key.substring(0, 1).toLowerCase(Locale.ENGLISH) + key.substring(1);     
								String value = args[1].trim();
								BeanUtils.setProperty(raidVo, key, value);	
							} catch (IllegalAccessException ex) {					
								ex.printStackTrace();
							} catch (InvocationTargetException ex) {				
								ex.printStackTrace();
							}
						}
					}
					//all rows are disk display on a adapter
					if(raidVo != null && (row.length() == 0 || i+1 == rows.size())){
						radis.add(raidVo);
						raidVo = null;
					}
				}
			} catch (IOException ex) {}
			
			}		
		return radis;
	}
	
	/**
	 * Manual check that prints enclosure:slot:serial for each disk found.
	 */
	public static void main(String[] args) {
		String sn = "6VM3S86K";
		SAS2ModelImp sas = new SAS2ModelImp();
		List<DeviceBean> raids = sas.getAllDeviceInfo();
		for (DeviceBean raidDeviceBean : raids) {
			System.out.println(raidDeviceBean.getEnclosure()+":"+raidDeviceBean.getSlot()+":"+raidDeviceBean.getSerialNo());
		}
	}
	

}
