/*
 * Carries out power actions with the Windows shutdown command, using -s, -r or -a plus "-t
 * <delay>" when the delay is nonzero. Each action builds a ProcessBuilder from separate arguments,
 * so no shell parses them. execCommand merges stderr into stdout, drains it on a reader thread and
 * waits for exit. It turns a nonzero exit code, an I/O error or an interrupt into
 * PowerControllerException.
 */
package com.velvera.ssm.powercontrol.internal;

import com.velvera.ssm.powercontrol.PowerControlAware;
import com.velvera.ssm.powercontrol.PowerControllerException;

import java.io.IOException;

public class WindowsCmdPowerController implements PowerControlAware {

    /**
     * Standalone entry point that requests a shutdown with delay 200 and prints any failure.
     */
    public static void main(String[] args) {
        try {
            WindowsCmdPowerController controller = new WindowsCmdPowerController();
            controller.shutdown(200);
        } catch (PowerControllerException e) {
            e.printStackTrace();
        }
    }

    /**
     * waitFor has no timeout, so a command that never exits blocks the caller indefinitely.
     */
    private void execCommand(ProcessBuilder pb) throws PowerControllerException{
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

    @Override
    public void shutdown(int timedelay) throws PowerControllerException {
        ProcessBuilder pb = null;
        if(timedelay == 0) {
           // With a delay of 0, no -t is passed, leaving the wait to the command's own default.
           pb = new ProcessBuilder("shutdown", "-s");
        } else {
           // A delay of 200 gives the arguments "shutdown -s -t 200", with the number passed
           // through unchanged.
           pb = new ProcessBuilder("shutdown", "-s", "-t", timedelay + "");
        }        
        execCommand(pb);
    }


    @Override
    public void reboot(int timedelay) throws PowerControllerException {
        ProcessBuilder pb = null;
        if(timedelay == 0) {
           pb = new ProcessBuilder("shutdown", "-r");
        } else {
           pb = new ProcessBuilder("shutdown", "-r", "-t", timedelay + "");
        }        
        execCommand(pb);
    }


    @Override
    public void abort(int timedelay) throws PowerControllerException {
        ProcessBuilder pb = null;
        if(timedelay == 0) {
           pb = new ProcessBuilder("shutdown", "-a");
        } else {
           pb = new ProcessBuilder("shutdown", "-a", "-t", timedelay + "");
        }        
        execCommand(pb);
    }

    @Override
    public void poweroff(int timedelay) throws PowerControllerException {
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
