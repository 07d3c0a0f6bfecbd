/*
 * Reports memory health from the DIMM count and ECC error history as a plugin state. execute
 * validates the -c condition and the optional -nm expected DIMM count. checkMemoryError then turns
 * the condition into a map keyed by log type and builds one message from a DIMM summary plus CECC
 * ("m") and UECC ("M") sections, each made by getErrorMessage from MemoryInfoProvider results. The
 * exit code comes from searching that message for error markers. getConfigArray emits a monitoring
 * service only on a matching motherboard, and the check result is cached in a static flag.
 */
package com.velvera.ssm.agent.plugin.memory;

import com.velvera.ssm.common.DateUtil;
import com.velvera.ssm.common.bioslog.BiosLogCondition;
import com.velvera.ssm.common.bioslog.BiosLogUtil;
import com.velvera.ssm.dao.memory.internal.MemECCBean;
import com.velvera.ssm.dao.memory.internal.MemoryInfoProvider;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.baseboard.impl.Baseboard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhysicalMemPlugin implements IPlugin{
    private static Logger logger = LoggerFactory.getLogger(PhysicalMemPlugin.class);
    /**
     * Null until the first isSupportMotherboard call; after that it is shared by all instances.
     */
    private static Boolean mIsSMCMB = null;
    private MemoryInfoProvider mMemoryInfoProvider = null;
    
    private static final String CECC = "CECC";
    private static final String UECC = "UECC";
    
    public PhysicalMemPlugin() {
        mMemoryInfoProvider = new MemoryInfoProvider();
    }
    
    /**
     * Replaces the provider built by the constructor; it takes effect for the next execute or
     * getConfigArray call.
     */
    public void setMemoryInfoProvider(MemoryInfoProvider mip) {
    	mMemoryInfoProvider = mip;
    }
    
    @Override
    public IPluginState execute(IPluginExecutionContext aPEC) {
        CommandLine cl = aPEC.getCommandLine();
        // With -r set, no check runs at all.
        if (cl.hasOption("r")) {
        	return new PluginStateImpl(ExitCodeEnum.WARNING, "Not Support!");
        }
        
        // Used when -c is absent or blank after trimming.
        String condition = "m1d1,M1d0"; // default condition
        if (cl.hasOption("c") && (!cl.getOptionValue("c").trim().isEmpty())) {
            condition = cl.getOptionValue("c").trim();
        }        
        // Each token is one of M, m, P, p or d with digits, then one of m, s, M, d, h or y with
        // digits, and tokens may be comma separated. For example "m2d4,M1h1" passes, while "m2"
        // and "x1d1" fail. "-1" matches no token and is let through explicitly.
        if (!Pattern.matches("(([MmPpd]\\d+[msMdhy]\\d+)+,?)*", condition) &&
        	!condition.equals("-1")) {
        	return new PluginStateImpl(ExitCodeEnum.CRITICAL, 
                    "Error, insufficient arguments.\n");
        }
    
        int number = -1;
        if (cl.hasOption("nm")) {
        	try {
        		number = Integer.parseInt(cl.getOptionValue("nm"));
        	}
        	catch (NumberFormatException ex) {
        		logger.warn(ex.getMessage());
        		number = -1;
        	}
        }
        
        IPluginState state = checkMemoryError(condition, number);
        logger.warn("Return ExitCode={}", state.getExitCode().getValue());

        return state;
    }

    private IPluginState checkMemoryError(String condition, int number) {
        Map<String, BiosLogCondition> cnMap = BiosLogUtil.createBiosLogConditionMap(condition);
        
        StringBuffer sb = new StringBuffer();
        // A negative number means no expected count was given.
        if (number >= 0) {
        	checkDimmNumber(number, sb);
        }
        
        // On a count mismatch the "N DIMM(s), X GB RAM; " summary is left out, because the
        // mismatch text already gives the actual count.
        if (!sb.toString().contains("DIMM number is incorrect")) {
            sb.append(mMemoryInfoProvider.getRamNumber())
              .append(" DIMM(s)")
              .append(", ")
              .append(mMemoryInfoProvider.getMemTotalSize())
              .append(" GB RAM; ");
        }
        
        if (cnMap.containsKey("m")) {            
            checkSingleEcc(cnMap, sb);
        }
        
        if (cnMap.containsKey("M")) {
            checkMutilEcc(cnMap, sb);
        }
        String resultMsg = sb.toString();
        // The exit code depends on these exact phrases written by checkDimmNumber and
        // getErrorMessage, so rewording them changes the result; "CECC OK" matches none of them.
        if(resultMsg.contains("UECC error")
        		|| resultMsg.contains("CECC error")
        		|| resultMsg.contains("DIMM number is incorrect")) {
        	return new PluginStateImpl(ExitCodeEnum.CRITICAL, sb.toString());
        }
        else {
        	// The "Memory is OK; " prefix is added only in the OK case.
        	sb.insert(0, "Memory is OK; ");
        	return new PluginStateImpl(ExitCodeEnum.OK, sb.toString());
        }
    }
    
    private void checkDimmNumber(int aNumber,  StringBuffer sb) {
    	int ramNumber = mMemoryInfoProvider.getRamNumber();
    	if (aNumber != ramNumber) {
    		sb.append("DIMM number is incorrect, expect:")
    		  .append(aNumber)
    		  .append(", actual:")
    		  .append(mMemoryInfoProvider.getRamNumber())
    		  .append("; ");
    	}
    }
    
    private void checkSingleEcc(Map<String, BiosLogCondition> cnMap, StringBuffer sb) {
        List<MemECCBean> ceccCheckResultList = mMemoryInfoProvider.getMemCECCCheckResult(cnMap);
        BiosLogCondition blc = cnMap.get("m");
        String resultMsg = getErrorMessage(CECC, blc, ceccCheckResultList);
        sb.append(resultMsg);
    }
    
    /**
     * Builds a header "TYPE error, threshold: ..., " and then one entry for each bean whose state
     * is not OK. If no bean fails, the whole text is replaced by "TYPE OK, threshold...". Example:
     * failNum 1, CECC, and a bean "DIMMA1" with 3 failures and 16.0 GB give "CECC error,
     * threshold: 1 time(s)/1GB in past X, DIMMA1: 3 time(s)/16GB in past X".
     */
    private String getErrorMessage(String ErrorType, BiosLogCondition blc, List<MemECCBean> eccCheckResultList) {
    	
        String durationStr = blc.dateLimitStr;
        String durationDisplay = DateUtil.getDurationString(durationStr);
        String thresholdFormat = "threshold: %d time(s)%s in past %s";
        String threshold = String.format(thresholdFormat, 
        		blc.failNum,         		
        		ErrorType.equals(CECC) ? "/1GB" : "",
        		durationDisplay);
        boolean isOK = true;
        StringBuffer sb = new StringBuffer();
        sb.append(ErrorType)
		  .append(" error, ")
		  .append(threshold)
          .append(", ");
        // Marks the end of the header, so the first entry gets no extra ", " separator.
        int len = sb.length();
        for(MemECCBean memCECCBean : eccCheckResultList) {
        	if(memCECCBean.getState() != ExitCodeEnum.OK.getValue()) {
        		isOK = false;
                String locator = memCECCBean.getLocator();
                if (memCECCBean.isUnknown()) {
                	locator = "DIMM unknown";
                }
                int failCount = memCECCBean.getFailCount();
                if (sb.length() != len) sb.append(", ");
                sb.append(locator)
                  .append(": ")
                  .append(failCount)
                  .append(" time(s)");
                
                if (ErrorType.equals(CECC) && !memCECCBean.isUnknown()) {
                	sb.append(String.format("/%dGB", 
                 			Double.valueOf(memCECCBean.getSizeGB()).intValue()));
                }
                
                sb.append(" in past ")
                  .append(durationDisplay);
            }
        }
        
        if(isOK) {
			sb = new StringBuffer();
			sb.append(ErrorType).append(" OK, ").append(threshold);	
        }
		return sb.toString();
    }
    
    private void checkMutilEcc(Map<String, BiosLogCondition> cnMap, StringBuffer sb) {
        List<MemECCBean> ueccCheckResultList = mMemoryInfoProvider.getMemUECCCheckResult(cnMap);
        BiosLogCondition blc = cnMap.get("M");
        // When called from checkMemoryError, sb already holds the summary or the mismatch text, so
        // "; " is always added there.
        if (sb.length() > 0) sb.append("; ");
        String resultMsg = getErrorMessage(UECC, blc, ueccCheckResultList);
        sb.append(resultMsg);
        sb.append(".");
    }

    @Override
    public Options getOptions() {
        Options options = new Options();
        options.addOption(new Option("c", "condition", true, "Check Memory ECC condition. "
        		+ "[log type][Date Limit][Fail Number],... \n"
        		+ "Example: m2d4,M1h1. \n  (log type: m=ECC,M=UECC)"));
        options.addOption(new Option("r", "reset", false, "Reset ECC status."));
        options.addOption(new Option("nm", "number", true, "Check DIMM number."));
        return options;
    }

    /**
     * Synchronized so that concurrent first calls run one at a time. Only the manufacturer
     * "velvera", compared case-insensitively, gives true. A null element or a null manufacturer
     * gives false.
     */
    private static synchronized void checkManufacturer() {
        String manufacturer = "";
        IElement element = OSPlatform.getDefaultSysInfoFactory().getObject(SysInfoNameEnum.baseboard).getFirst();
        if (null != element) {
            Baseboard mb = (Baseboard) element;
            manufacturer = mb.getManufacturer();
        }
        logger.info("Motherboard manufacturer is {}", manufacturer);
        if (manufacturer != null && manufacturer.toLowerCase(Locale.ENGLISH).equals("velvera")) {
            mIsSMCMB = true;
        } else {
            mIsSMCMB = false;
        }
    }

    private static boolean isSupportMotherboard() {
        if (mIsSMCMB == null) {
            checkManufacturer();
        }
        return mIsSMCMB;
    }
    
    @Override
    public List<JSONArray> getConfigArray(String aActionName) {
      List<JSONArray> pluginList = new ArrayList<JSONArray>();
      JSONArray actionJSON;

      // An unsupported board returns an empty list, so no service entry is produced.
      if (!isSupportMotherboard()) {
          return pluginList;
      }

      actionJSON = new JSONArray();
      JSONObject obj = new JSONObject();
      obj.put("use",                  "memory_health");
      obj.put("service_description",  "Memory Health");
      // The DIMM count is fixed into the command when the config is generated, along with the same
      // default condition that execute uses.
      obj.put("check_command",        "jcheck_memory_health!" 
             + mMemoryInfoProvider.getRamNumber() + "!m1d1,M1d0");
      actionJSON.add(obj);
      pluginList.add(actionJSON);
      return pluginList;
    }
}
