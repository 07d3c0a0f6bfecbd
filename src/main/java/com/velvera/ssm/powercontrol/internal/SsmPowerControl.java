/*
 * Command-line entry point that picks a platform execution factory from the os.name property,
 * parses -h, -d and -t with Commons CLI, and runs one power action through the PowerControlAware
 * that the factory returns. The delay goes to the controller unchanged. Results are reported as
 * exit codes: 3 for a missing or non-numeric delay, 2 for controller or parse errors, and 0 after
 * any -t value, including an unsupported one.
 */
package com.velvera.ssm.powercontrol.internal;

import com.velvera.ssm.powercontrol.ExecutionFactoryAware;
import com.velvera.ssm.powercontrol.PowerControlAware;
import com.velvera.ssm.powercontrol.PowerControllerException;

import java.util.Locale;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsmPowerControl {
    private static Logger log = LoggerFactory.getLogger(SsmPowerControl.class);
    private static ExecutionFactoryAware ef;

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Any os.name that does not start with windows, such as Mac OS X, gets the Linux factory.
        String os = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
        if (os.startsWith("windows")) {
            ef = new WindowsExecutionFactory();
        } else { //Linux
            ef = new LinuxExecutionFactory();
        }

        CommandLineParser parser = new PosixParser();
        Options options = new Options();
        options.addOption( "h", "help", false, "Help" );
        options.addOption( "d", "delay", true, "Delay" );
        // The type codes are 0 abort, 1 power off, 2 reboot and 3 shutdown. They are compared as
        // exact strings below, so " 3" or "03" counts as unsupported.
        options.addOption( "t", "type", true, "0:Abort\r\n1:Power off\r\n2:Reboot\r\n3:Shutdown" );
        
        try {
             // parse the command line arguments
             CommandLine line = parser.parse( options, args );

             if ( line.hasOption( "h" ) ) {
                 // automatically generate the help statement
                 HelpFormatter formatter = new HelpFormatter();
                 formatter.printHelp( "SSM Power Control", options );
             } else{
                 // The default of 60 never reaches a controller, because a missing -d exits with
                 // status 3 before any action runs.
                 int timedelay = 60;
                 String strDelay = line.getOptionValue("d");
                 // StringUtils.isNumeric accepts digits only, so -5 and 1.5 are rejected. A digit
                 // string beyond int range passes this check, but parseInt then throws, and the
                 // catch-all below prints the help text.
                 if (strDelay != null && StringUtils.isNumeric(strDelay)) {
                    timedelay = Integer.parseInt(strDelay);
                 } else {
                    System.out.println("Invalid format in delay option. It should be numeric.");
                    System.exit(3);
                 }
                 PowerControlAware powerControl = ef.getPowerControlAware();
                 // Without -t, getOptionValue returns null and equals throws NullPointerException,
                 // which also ends in the catch-all help output.
                 if(line.getOptionValue("t").equals("0")) {
                     powerControl.abort(timedelay);
                 } else if(line.getOptionValue("t").equals("1")) {
                    powerControl.poweroff(timedelay);
                 } else if(line.getOptionValue("t").equals("2")) {
                    powerControl.reboot(timedelay);
                 } else if(line.getOptionValue("t").equals("3")) {
                    powerControl.shutdown(timedelay);
                 } else {
                     System.out.println("Did not support type " + line.getOptionValue("t"));
                 }
                 System.exit(0);
             }          
        } catch ( com.velvera.ssm.powercontrol.PowerControllerException ex) {
            log.debug("PowerController error message : "+ex.getMessage());
            System.out.println(ex.getMessage());
            System.exit(2);
        } catch( ParseException exp ) {
            log.debug("CLI parse error message : "+exp.getMessage());
            System.out.println(exp.getMessage());
            System.exit(2);
        } catch (Exception ex) {
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp( "SSM Power Control", options );
        }
    }
}
