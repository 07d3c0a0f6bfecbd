/*
 * Formats a flash task's state for the web page. While the task runs, it shows the filtered
 * summary plus a line break. On success it appends the completion message; on failure it replaces
 * everything with the unfiltered summary followed by the error message.
 */
package com.velvera.ssm.agent.web;

import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;

public class FlashBiosWebProgressStatusPresenter {
    private FlashBIOSTask task;

    public FlashBiosWebProgressStatusPresenter(FlashBIOSTask task) {
        this.task = task;
    }

    public String toFlashStatusModel(final String errorMsg, final String completeMsg) {
        return generateFlashBiosResult(this.task, errorMsg, completeMsg);
    }

    private String generateFlashBiosResult(FlashBIOSTask flashTask, final String errorMsg, final String completeMsg)
    {
        if(flashTask == null)
        {
            // A page with no task yet shows empty text.
            return "";
        }

        StringBuilder sb = new StringBuilder();

        sb.append(FlashBiosHelper.filterOutput(flashTask.getSummary()));

        sb.append(System.lineSeparator());

        if(!flashTask.isDone())
        {
            return sb.toString();
        }

        // Read only after isDone(), by which point call() has assigned the state.
        IPluginState returnState = flashTask.getReturnState();
        if(returnState.getExitCode() == ExitCodeEnum.OK)
        {
            sb.append(completeMsg);
        }
        else
        {
            sb = generateFlashBiosErrorMessage(flashTask, errorMsg);
        }

        return sb.toString();
    }

    private StringBuilder generateFlashBiosErrorMessage(FlashBIOSTask flashTask, final String errorMsg) {
        StringBuilder sb = new StringBuilder();
        sb.append(flashTask.getSummary());
        sb.append(System.lineSeparator());
        sb.append(errorMsg);
        return sb;
    }
}
