/*
 * Reads a delay and a numeric type code from the command line, picks a Windows or non-Windows
 * execution factory from the os.name system property, and asks that factory's power-control object
 * to abort, power off, reboot or shut down with that delay. A delay that does not parse, or an
 * unrecognised type code, returns UNKNOWN before any power-control call is made. A
 * PowerControllerException becomes CRITICAL carrying the exception's message, and a fired command
 * returns OK.
 */
package com.velvera.ssm.agent.plugin.powercontrol;

import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.powercontrol.ExecutionFactoryAware;
import com.velvera.ssm.powercontrol.PowerControlAware;
import com.velvera.ssm.powercontrol.PowerControllerException;
import com.velvera.ssm.powercontrol.internal.LinuxExecutionFactory;
import com.velvera.ssm.powercontrol.internal.WindowsExecutionFactory;

import java.util.Locale;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PowerControlPlugin implements IPlugin {

	private static Logger logger = LoggerFactory
			.getLogger(PowerControlPlugin.class);
	@Override
	public Options getOptions() {
		Options options = new Options();

		// Both options take a value: execute reads "d" as the integer delay and "t" as the command
		// code.
		Option executable = new Option("d", "delay", true, "delay");
		options.addOption(executable);

		Option args = new Option("t", "type", true, "type");
		options.addOption(args);

		return options;
	}

	@Override
	public IPluginState execute(IPluginExecutionContext aPEC) {
		CommandLine cl = aPEC.getCommandLine(); 

		logger.debug("Starting running powercontrol...");
		
		String strDelay = cl.getOptionValue("d");
		// Defaulting to "" keeps trim from failing on a missing type and sends that case to the
		// usage-message branch.
		String strType = cl.getOptionValue("t", "").trim();
		logger.debug("delay = {} and type = {}",strDelay, strType);
		
		String msg = "successful";
		
		// Applies only when -d is absent; "-d 10" replaces it with 10.
		int timedelay=60;

		if(strDelay != null){
			
			try{
				// Trimming lets " 30 " parse as 30; no range check follows, so any integer the
				// parser accepts is passed on unchanged.
				timedelay = Integer.parseInt(strDelay.trim());
			} 
			catch(NumberFormatException ex){ 
				msg= "Invalid format in delay option. It should be numeric.";
				return new PluginStateImpl(
						ExitCodeEnum.UNKNOWN, msg);
			}
			
		}
		
		// Lower-casing with Locale.ENGLISH keeps the "windows" prefix test independent of the
		// default locale; every other OS name gets the Linux factory.
		String os = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
        ExecutionFactoryAware o;

        if (os.startsWith("windows")) {
        	o = new WindowsExecutionFactory();
        } 
        else {
        	o = new LinuxExecutionFactory();
        }
        
        try{
        	PowerControlAware powerControl = o.getPowerControlAware();

        	// The codes are compared as exact strings after trimming, so "01" matches none of them
        	// and gets the usage message.
        	if(strType.equals("0")){
        		powerControl.abort(timedelay);
        		msg = "The abort command is fired.";
        	}
        	else if(strType.equals("1")){
        		powerControl.poweroff(timedelay);
        		msg = "The power off command is fired.";
        	}
        	else if(strType.equals("2")){
        		powerControl.reboot(timedelay);
        		msg = "The reboot command is fired.";
        	}
        	else if(strType.equals("3")){
        		powerControl.shutdown(timedelay);
        		msg = "The shutdown command is fired.";
        	}
        	else{
        		// The usage text listing the four codes is returned as the message of the UNKNOWN
        		// result.
        		msg = "0:Abort, 1:Power off, 2:Reboot, 3:Shutdown";
        		return new PluginStateImpl(
        				ExitCodeEnum.UNKNOWN, msg);
        	}

        	logger.debug("Ending running powercontrol... {} ", msg);
        	
        	return new PluginStateImpl(
        			ExitCodeEnum.OK, msg);
        }
        catch(PowerControllerException ex){
        	// The controller's own message becomes the plugin message.
        	msg = ex.getMessage();
    		return new PluginStateImpl(
    				ExitCodeEnum.CRITICAL, msg);
        }
	}

}
