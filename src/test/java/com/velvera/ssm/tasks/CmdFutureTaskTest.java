package com.velvera.ssm.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;

class CmdFutureTaskTest {

    @Test
    void exitCodeBecomesStateAndTimeoutFails() throws Exception {
        StringBuilder lines = new StringBuilder();
        CmdFutureTask task = new CmdFutureTask(new ProcessBuilder("sh", "-c", "echo one; exit 1"), 10, null,
                new ICmdStatusListener[] { (aLine, aOutput) -> lines.append(aLine) });
        new Thread(task).start();
        IPluginState state = task.getValue();
        assertEquals(ExitCodeEnum.WARNING, state.getExitCode());
        assertEquals("one", state.getSummary());
        assertEquals(1, task.getRealExitCode());
        assertEquals("one" + System.lineSeparator(), lines.toString());

        AtomicReference<Exception> failure = new AtomicReference<>();
        CmdFutureTask slow = new CmdFutureTask(new ProcessBuilder("sleep", "5"), 1,
                new ITaskListener[] { new ITaskEventListener<IPluginState>() {
                    public void onSuccess(IPluginState aResult) {
                    }

                    public void onCancel(IProgressResult aProgressResult) {
                    }

                    public void onFail(Exception aException) {
                        failure.set(aException);
                    }
                } }, null);
        new Thread(slow).start();
        assertEquals(ExitCodeEnum.CRITICAL, slow.getValue().getExitCode());
        for (int i = 0; i < 100 && failure.get() == null; i++) {
            Thread.sleep(20); // listeners are told just after waiters wake
        }
        assertTrue(failure.get() instanceof TimeoutException);
    }
}
