/*
 * Carries out power actions by starting a helper executable, startctl32 or startctl64 depending on
 * the JVM data model, and passes the request through environment variables rather than arguments.
 * Each action sets cmd to an action name and, for a nonzero delay, sets timedelay to the delay in
 * decimal. execCommand merges stderr into stdout, drains it on one reader thread, waits for the
 * helper without a time limit and treats any nonzero exit code as failure. WindowsPowerController
 * tries this class first and falls back when it throws.
 */
package com.velvera.ssm.powercontrol.internal;

import com.velvera.ssm.powercontrol.PowerControlAware;
import com.velvera.ssm.powercontrol.PowerControllerException;

import java.io.IOException;
import java.util.Map;

public class StartCtlPowerController implements PowerControlAware {

    public static final String logFileName = "startctl.log";
    /**
     * Standalone entry point that requests a delayed shutdown of 200 through the helper and prints
     * any failure.
     */
    public static void main(String[] args) {
        try {
            StartCtlPowerController controller = new StartCtlPowerController();
            controller.shutdown(200);
        } catch (PowerControllerException e) {
            e.printStackTrace();
        }
    }

    private void execCommand(ProcessBuilder pb) throws PowerControllerException{
        // With stderr merged into stdout, a single reader thread covers everything the helper
        // prints.
        pb.redirectErrorStream(true);
        try {
            Process p = pb.start();
            // Get the stdout message
            StreamGobbler output = new StreamGobbler(p.getInputStream());

            output.start();

            // If process exit value is wrong, throw exception
            int exitVal = p.waitFor();
            if (exitVal != 0) {
                throw new PowerControllerException("ExitValue = " + exitVal);
            }
        }
        catch (IOException e) {
             throw new PowerControllerException(e);
        }
        catch (InterruptedException e) {
             throw new PowerControllerException(e);
        }
    }

    /**
     * Any value other than "32", such as "64", selects startctl64. If the property is absent,
     * getProperty returns null and the equals call throws NullPointerException.
     */
    private String getStartCtlExeName(){
        return System.getProperty("sun.arch.data.model").equals("32") 
                ? "startctl32" : "startctl64";
    }

    @Override
    public void shutdown(int timedelay) throws PowerControllerException {
        ProcessBuilder pb = new ProcessBuilder(getStartCtlExeName());
        // ProcessBuilder.environment() starts as a copy of this process's environment, so the
        // helper sees everything it inherits plus cmd and timedelay.
        Map<String, String> env = pb.environment();
        if(timedelay == 0) {
           env.put("cmd", "shutdown");
        } else {
           // A delay of 200 gives cmd=gshutdown and timedelay=200, with no rounding of the number.
           env.put("cmd", "gshutdown");
           env.put("timedelay", timedelay + "");
        }
        execCommand(pb);
    }


    @Override
    public void reboot(int timedelay) throws PowerControllerException {
        ProcessBuilder pb = new ProcessBuilder(getStartCtlExeName());
        Map<String, String> env = pb.environment();
        if(timedelay == 0) {
           env.put("cmd", "reboot");
        } else {
           env.put("cmd", "greboot");
           env.put("timedelay", timedelay + "");
        }
        execCommand(pb);
    }


    @Override
    public void abort(int timedelay) throws PowerControllerException {
        ProcessBuilder pb = new ProcessBuilder(getStartCtlExeName());
        Map<String, String> env = pb.environment();
        // Abort and power off send the same cmd value with or without a delay; only the extra
        // timedelay variable differs.
        if(timedelay == 0) {
           env.put("cmd", "cancelpowerctrl");
        } else {
           env.put("cmd", "cancelpowerctrl");
           env.put("timedelay", timedelay + "");
        }
        execCommand(pb);
    }

    @Override
    public void poweroff(int timedelay) throws PowerControllerException {
        ProcessBuilder pb = new ProcessBuilder(getStartCtlExeName());        
        Map<String, String> env = pb.environment();
        if(timedelay == 0) {
           env.put("cmd", "poweroff");
        } else {
           env.put("cmd", "poweroff");
           env.put("timedelay", timedelay + "");
        }        
        execCommand(pb);
    }

    @Override
    public void abort() throws PowerControllerException {
        abort(0);
    }

    @Override
    public void poweroff() throws PowerControllerException {
        poweroff(0);
    }

    @Override
    public void reboot() throws PowerControllerException {
        reboot(0);
    }

    @Override
    public void shutdown() throws PowerControllerException {
        shutdown(0);
    }
}
