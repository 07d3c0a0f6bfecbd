/*
 * Runs one BIOS flash as a future whose result is an IPluginState, with the work held in a private
 * callable. createTask builds the callable, and the constructor copies the options, detector,
 * notifier, interactor and status repository into it, so they are set before run() invokes call().
 * call() announces the start on the terminal, executes the interactor, then polls a properties
 * file until the FDT flag clears, and announces completion only on success. Callers can read the
 * live summary while the task runs and the stored state once it is done.
 */
package com.velvera.ssm.agent.web;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.dao.bios.internal.FlashOption;
import com.velvera.ssm.dao.bios.internal.RoTDetector;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginFactory;
import com.velvera.ssm.repository.flashbios.FlashBiosProgressStatusRepository;
import com.velvera.ssm.tasks.IResultFuture;
import com.velvera.ssm.usecase.flashbios.FlashBiosInput;
import com.velvera.ssm.usecase.flashbios.FlashBiosInteractor;
import com.velvera.ssm.usecase.flashbios.FlashBiosOutput;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FlashBIOSTask extends FutureTask<IPluginState> implements IResultFuture<IPluginState> {
    private static final Logger LOGGER = LoggerFactory.getLogger(FlashBIOSTask.class);

    /**
     * Kept so the getters can reach the callable's fields, which FutureTask itself does not
     * expose.
     */
    private InternalCallable internalCallable;

    private FlashBIOSTask(InternalCallable callable, FlashOption options,
            RoTDetector rotDetector, TerminalNotifier terminalNotifier,
            FlashBiosInteractor interactor,
            FlashBiosProgressStatusRepository statusRepositroy) {
        super(callable);
        this.internalCallable = callable;
        this.internalCallable.options = options;
        this.internalCallable.rotDetector = rotDetector;
        this.internalCallable.terminalNotifier = terminalNotifier;
        this.internalCallable.interactor = interactor;
        this.internalCallable.statusRepositroy = statusRepositroy;
    }

    /**
     * Null until call() has assigned a state, so callers should check isDone() first; unlike
     * getValue() it never blocks.
     */
    public IPluginState getReturnState() {
        return this.internalCallable.returnState;
    }

    /**
     * Reads the repository on each call, so it reflects progress while the flash is still running.
     */
    public String getSummary() {
        return this.internalCallable.statusRepositroy.getProgressStatus().getSummary();
    }

    private static class InternalCallable implements Callable<IPluginState> {
        private FlashOption options;
        private IPluginState returnState;
        private TerminalNotifier terminalNotifier;
        private RoTDetector rotDetector;
        private FlashBiosInteractor interactor;
        private FlashBiosProgressStatusRepository statusRepositroy;
        /**
         * Its FDT key marks an ongoing FDT step; waitForFDTFinish polls it after a successful
         * flash.
         */
        private File fdtFileForWeb =  new File(Consts.SD5_HOME + "plugins" + File.separator + "builtin"
                + File.separator + "web" + File.separator + "WebContent" + File.separator + "FDT.properties");

        @Override
        public IPluginState call() throws Exception {
            this.terminalNotifier.notify(getFlashBiosStartPrompt());

            String romName = this.options.getRomFile();
            FlashBIOSTask.LOGGER.debug("############ Start flash BIOS ############");
            FlashBIOSTask.LOGGER.debug("ROM NAME={}", romName);
            // Output goes to the NO_OUTPUT constant; progress is instead read back from the status
            // repository.
            FlashBiosOutput output = FlashBiosOutput.NO_OUTPUT;
            FlashBiosInput input = new FlashBiosInput();
            // A real flash, not a dry run; the empty listener list means no command status
            // callbacks are registered.
            input.setDryRun(false);
            input.setFlashOption(this.options);
            input.setCmdStatuslisteners(new ArrayList<>());

            try {
                this.interactor.execute(input, output);
                this.returnState = PluginFactory.createStatusInstance();
                this.returnState.setExitCode(ExitCodeEnum.OK);
                this.returnState.setSummary(this.statusRepositroy.getProgressStatus().getSummary());
                // Runs after the OK state and summary are stored, so the summary reflects the
                // repository before the FDT step completes.
                waitForFDTFinish();
            } catch(Exception e) {
                FlashBIOSTask.LOGGER.warn("", e);
                // Any exception becomes a CRITICAL state carrying the exception message, so call()
                // does not throw for these failures and get() returns normally.
                this.returnState = PluginFactory.createStatusInstance();
                this.returnState.setExitCode(ExitCodeEnum.CRITICAL);
                this.returnState.setSummary(e.getMessage());
            } 
            FlashBIOSTask.LOGGER.debug("getExitCode={}", this.returnState.getExitCode().name());
            FlashBIOSTask.LOGGER.debug("getSummary={}", this.returnState.getSummary());
            FlashBIOSTask.LOGGER.debug("############ End flash BIOS ############");

            if(this.returnState.getExitCode() == ExitCodeEnum.OK)
            {
                //Notify complete BIOS flashing only when it succeed to flash the BIOS.
                this.terminalNotifier.notify(getFlashBiosEndPrompt());
            }
            FlashBIOSTask.LOGGER.debug("END.....");
            return this.returnState;
        }

        private String getFlashBiosEndPrompt() {
            StringBuilder sb = new StringBuilder();
            // With RoT support the note only says the RoT flash happens during shutdown; otherwise
            // it adds the completion time and a reboot request.
            if (this.rotDetector.isRoTSupport()) {
                sb.append("Note: The system is going to flash RoT BIOS in the shutdown period. ");
            } else {
                Date now = new Date();
                String time = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(now);
                sb.append("Note: The BIOS has been flashed successfully at");
                sb.append(time);
                sb.append(". Please reboot the computer to make it take effects.");
            }
            return sb.toString();
        }

        private String getFlashBiosStartPrompt() {
            StringBuilder sb = new StringBuilder();
            sb.append("Note: " + Consts.SD5_FULLNAME + " is trying to flash the BIOS remotely now.\n");
            if (this.rotDetector.isRoTSupport()) {
                sb.append("Please do not remove AC power.");
            } else {
                sb.append(" 1) Please do not remove AC power or turn off the computer and wait until the BIOS is flashed completely.\n");
                sb.append(" 2) After the BIOS flash, it needs to reboot the computer to make it take effect.");
            }
            return sb.toString();
        }

        private void waitForFDTFinish()
        {
            // Loops every 250 ms while the file exists and its trimmed FDT value equals 1. It
            // stops when the file is gone, the value is anything else, the properties are null, or
            // any exception occurs, including a missing FDT key reaching trim().
            while(this.fdtFileForWeb.exists())
            {
                try
                {
                    Properties pro = FileUtil.getProperties(fdtFileForWeb.getAbsolutePath());
                    if (pro!=null && pro.getProperty("FDT").trim().equals("1"))
                    {
                        Thread.sleep(250);
                    }
                    else
                    {
                        break;
                    }
                }
                catch(Exception e)
                {
                    FlashBIOSTask.LOGGER.warn("", e);
                    break;
                }
            }
        }
    }

    @Override
    public IPluginState getValue() {
        // Blocks until the task finishes; returns null if the wait is interrupted or the callable
        // ended with an exception.
        try {
            return get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            FlashBIOSTask.LOGGER.warn("", e);
        }
        return null;
    }

    public static FlashBIOSTask createTask(FlashOption newOption,
            RoTDetector rotDetector, TerminalNotifier terminalNotifier, FlashBiosInteractor interactor,
            FlashBiosProgressStatusRepository statusRepositroy) {
        // The callable is created empty and filled in by the private constructor, which is reached
        // only through this factory.
        InternalCallable callable = new InternalCallable();
        return new FlashBIOSTask(callable, newOption, rotDetector, terminalNotifier, interactor, statusRepositroy);
    }
}
