/*
 * Prints BIOS-flash progress on the console as a Runnable. Each pass reads the repository's
 * status, prints it through FlashBiosProgressStatusPresenter relative to the previously printed
 * text, and records the exit code. The loop ends once that code is OK or CRITICAL.
 */
package com.velvera.ssm.agent.shell.healthinfo;

import com.velvera.ssm.common.ThreadUtil;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.repository.flashbios.FlashBiosProgressStatusRepository;
import com.velvera.ssm.repository.flashbios.vo.ProgressStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FlashStatusDisplayer implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(FlashStatusDisplayer.class);
    /**
     * The 2000 default is always replaced by the constructor argument.
     */
    private long mInterval = 2000;
    private String mPreviousStatus = null;
    private FlashBiosProgressStatusRepository repository;
    /**
     * Starts as UNKNOWN so that isJobDone stays false until the first status read.
     */
    private ExitCodeEnum resultState = ExitCodeEnum.UNKNOWN;

    public FlashStatusDisplayer(long aInterval, FlashBiosProgressStatusRepository repository) {
        mInterval = aInterval;
        this.repository = repository;
    }

    private boolean isJobDone() {
        // Any other exit code, UNKNOWN included, keeps the loop running.
        return ((resultState == ExitCodeEnum.OK) || (resultState == ExitCodeEnum.CRITICAL));
    }

    private void display() {
        final ProgressStatus progressStatus = repository.getProgressStatus();
        final String currentStatus = progressStatus.getSummary();
        // The exit code read here, before the sleep, decides whether the loop continues.
        resultState = progressStatus.getExitCode();

        if (logger.isDebugEnabled()) {
            logger.debug("Display flash bios message previous: {}", mPreviousStatus);
            logger.debug("Display flash bios message now: {}", currentStatus);
        }

        // print status on console
        System.out.print(FlashBiosProgressStatusPresenter.getDisplayedResult(mPreviousStatus, currentStatus));

        // set current status to previous status
        mPreviousStatus = currentStatus;
    }

    @Override
    public void run()
    {
        // The do-while prints at least once. Because the final check uses a code read before the
        // sleep, the display after the loop picks up anything that changed during that sleep.
        do
        {
            this.display();
            ThreadUtil.sleep(this.mInterval);
        }
        while (this.isJobDone() != true);

        // display the final status and end the line
        this.display();
        System.out.println();
    }
}
