/*
 * Carries out power actions on Linux by building a shutdown command line and running it as a child
 * process. A nonzero delay in seconds becomes the whole-minute +N form. A delay of 0, which every
 * no-argument method passes, selects the now form. execCommand reads both output streams on
 * separate threads, waits a bounded time through a ProcessWatcher and wraps any failure in
 * PowerControllerException.
 */
package com.velvera.ssm.powercontrol.internal;

import com.velvera.ssm.plugin.ProcessWatcher;
import com.velvera.ssm.powercontrol.PowerControlAware;
import com.velvera.ssm.powercontrol.PowerControllerException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxPowerController implements PowerControlAware {
    private static final Logger logger = LoggerFactory.getLogger(LinuxPowerController.class);

    private static final String shutdownPid = "/var/run/shutdown.pid";

    //Wait for process to finish within mBlockingTimeout
    private static final int mBlockingTimeout = 3000;

    /**
     * Runtime.exec splits cmd on whitespace, so a string like "shutdown -h +3" becomes the program
     * name followed by its arguments.
     */
    private void execCommand(String cmd) throws PowerControllerException{
        logger.debug("execCommand(" + cmd + ")");
        try {
            Runtime rt = Runtime.getRuntime();
            Process proc = rt.exec(cmd);

            // Get the error and stdout message
            StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream());
            StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream());

            // kick them off
            errorGobbler.start();
            outputGobbler.start();

            ProcessWatcher processWatcher = new ProcessWatcher(proc);
            processWatcher.start();

            // The wait for the watcher thread is capped at 3000 ms, so a command that keeps
            // running does not hold this call past that limit.
            processWatcher.join(mBlockingTimeout);

            //If the watcher has an exception, rethrow it
            if (processWatcher.hasException()) {
                throw processWatcher.getException();
            }

            // With no exit value from the watcher, 0 is logged. The exit value is only logged and
            // never turns into an exception here.
            int exitVal = processWatcher.hasExitValue() ? processWatcher.exitValue() : 0;

            logger.debug("ExitValue: " + exitVal);
        }
        catch (IOException t) {
             throw new PowerControllerException(t);
        }
        catch (Exception t) {
             throw new PowerControllerException(t);
        }
    }

    @Override
    public void shutdown(int timedelay) throws PowerControllerException {
        String cmd = "";
        if(timedelay == 0) {
           cmd = "shutdown -h now";           
        } else {
           // shutdown takes whole minutes, so the seconds are rounded up: 150 gives +3, and
           // 30 gives +1.
           cmd = "shutdown -h +" + ((timedelay + 59) / 60);           
        }
        execCommand(cmd);
    }


    @Override
    public void reboot(int timedelay) throws PowerControllerException {
        String cmd = "";
        if(timedelay == 0) {
           cmd = "shutdown -r now";           
        } else {
           // Uses the same whole-minute rounding as shutdown: 61 seconds gives +2, and 60 gives
           // +1.
           cmd = "shutdown -r +" + ((timedelay + 59) / 60);           
        }
        execCommand(cmd);
    }


    @Override
    public void abort(int timedelay) throws PowerControllerException {
        // The delay is ignored, because "shutdown -c" cancels whatever is pending right away.
        String cmd = "shutdown -c";
        execCommand(cmd);
    }

    @Override
    public void poweroff(int timedelay) throws PowerControllerException {
    }

    /**
     * The no-argument methods delegate with a delay of 0, which for shutdown and reboot picks the
     * immediate form.
     */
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
