/*
 * Turns a command task's progress into display text: the saved snapshot status, then the task's
 * filtered summary. While the task runs, only that text is returned. Once it is done, a line break
 * follows, then the error or the completion message, chosen by whether the exit code is OK.
 */
package com.velvera.ssm.agent.web;

import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.tasks.CmdFutureTask;

public class FdtFlashBIOSProgressStatusPresenter {
    private String snapshotStatus;
    private CmdFutureTask task;

    public FdtFlashBIOSProgressStatusPresenter(final String snapshotStatus, CmdFutureTask task) {
        this.snapshotStatus = snapshotStatus;
        this.task = task;
    }

    public String toFdtFlashStatusModel(final String errorMsg, final String completeMsg) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.snapshotStatus)
                .append(FlashBiosHelper.filterOutput(this.task.getSummary()));

        if(!this.task.isDone()) {
            return sb.toString();
        }

        IPluginState state = this.task.getValue();
        ExitCodeEnum exitCode = state.getExitCode();
        sb.append(System.lineSeparator())
                .append(exitCode != ExitCodeEnum.OK? errorMsg:completeMsg);
        return sb.toString();
    }
}
