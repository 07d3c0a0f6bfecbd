/*
 * Wraps one external process as a FutureTask whose result is a plugin state. The callable runs on
 * the executing thread: it starts the process, hands the merged output to a daemon reader thread
 * and waits, with or without a limit, and done then tells the listeners. Output text, the process
 * and its exit code live in one-element holders shared by the callable and the task object,
 * because the callable is built before the fields can be assigned. Callers read the state through
 * the getValue variants, which turn any failure into a CRITICAL state instead of throwing.
 */
package com.velvera.ssm.tasks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

/**
 * Runs a command, collecting its console output (stdout and stderr) as it comes. The result is a
 * plugin state: the process exit code 0..3 as OK..UNKNOWN (others UNKNOWN) with the output as
 * summary. A command still running after its timeout is killed and the task fails with a
 * TimeoutException. Event listeners are told of success, cancel or failure when it ends.
 */
public class CmdFutureTask extends FutureTask<IPluginState> implements IResultFuture<IPluginState>, IProgressResult {

    private static final Logger logger = LoggerFactory.getLogger(CmdFutureTask.class);

    /**
     * Appended by the reader thread and read by other threads, hence a synchronized StringBuffer.
     */
    private final StringBuffer mOutput;
    private final ITaskListener[] mTaskListeners;
    /**
     * Holds the started process for done, so that a cancel can kill it; it is null until the
     * callable starts the process.
     */
    private final Process[] mProcess;
    /**
     * Starts at -1 and is written only after the process ends normally.
     */
    private final int[] mRealExitCode;

    /**
     * @param aTimeout seconds the command may run; 0 or less for no limit
     */
    public CmdFutureTask(ProcessBuilder aBuilder, int aTimeout, ITaskListener[] aTaskListeners,
            ICmdStatusListener[] aCmdListeners) {
        // Creates the shared holders once and passes them both to the callable and to the fields.
        this(aBuilder, aTimeout, aTaskListeners, aCmdListeners, new StringBuffer(), new Process[1], new int[] { -1 });
    }

    private CmdFutureTask(ProcessBuilder aBuilder, int aTimeout, ITaskListener[] aTaskListeners,
            ICmdStatusListener[] aCmdListeners, StringBuffer aOutput, Process[] aProcess, int[] aExitCode) {
        // The lambda captures the holders rather than this, which cannot be used yet inside a
        // super call.
        super(() -> run(aBuilder, aTimeout, aCmdListeners, aOutput, aProcess, aExitCode));
        mOutput = aOutput;
        mProcess = aProcess;
        mRealExitCode = aExitCode;
        // A null listener array becomes an empty one, so done can loop without a null check.
        mTaskListeners = aTaskListeners == null ? new ITaskListener[0] : aTaskListeners;
    }

    private static IPluginState run(ProcessBuilder aBuilder, int aTimeout, ICmdStatusListener[] aListeners,
            StringBuffer aOutput, Process[] aProcess, int[] aExitCode) throws Exception {
        // stderr is merged into stdout, so the summary holds both, interleaved as the process
        // wrote them.
        aBuilder.redirectErrorStream(true);
        Process process = aBuilder.start();
        aProcess[0] = process;
        Thread reader = new Thread(() -> readOutput(process, aListeners, aOutput), "CmdFutureTask-output");
        // A daemon thread, so a reader blocked on a stuck process does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        if (aTimeout > 0) {
            if (!process.waitFor(aTimeout, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                // Thrown out of the callable, so the task fails with this TimeoutException as its
                // cause; the reader is not joined and the exit code stays -1.
                throw new TimeoutException("Command timeout after " + aTimeout + " seconds.");
            }
        } else {
            process.waitFor();
        }
        // Waits until the reader has taken all the output, so the summary built below is complete.
        reader.join();
        aExitCode[0] = process.exitValue();
        return new PluginStateImpl(ExitCodeEnum.valueOf(aExitCode[0]), aOutput.toString().trim());
    }

    private static void readOutput(Process aProcess, ICmdStatusListener[] aListeners, StringBuffer aOutput) {
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(aProcess.getInputStream(), Charset.defaultCharset()))) {
            for (String line; (line = br.readLine()) != null;) {
                // Each line gets the platform line separator, whatever line end the process wrote.
                String text = line + System.lineSeparator();
                aOutput.append(text);
                if (aListeners != null) {
                    for (ICmdStatusListener listener : aListeners) {
                        // Called on the reader thread for every line, so a slow listener holds
                        // back the reading of output.
                        listener.onChange(text, aOutput.toString());
                    }
                }
            }
        } catch (IOException e) {
            logger.debug("Command output ended: {}", e.getMessage());
        }
    }

    /** The console output so far. */
    @Override
    public String getSummary() {
        return mOutput.toString();
    }

    /** The process exit code; -1 while it runs or if it did not end by itself. */
    public int getRealExitCode() {
        return mRealExitCode[0];
    }

    /** Waits for the result; a failed or cancelled task gives a CRITICAL state with the reason. */
    public IPluginState getValue() {
        try {
            return get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return failed(e);
        } catch (Exception e) {
            return failed(e);
        }
    }

    /** As getValue(), waiting at most aTimeout seconds (then CRITICAL with "timeout"). */
    public IPluginState getValue(int aTimeout) {
        return getValue(aTimeout, TimeUnit.SECONDS);
    }

    public IPluginState getValue(long aTimeout, TimeUnit aUnit) {
        try {
            return get(aTimeout, aUnit);
        } catch (TimeoutException e) {
            // E.g. getValue(10) gives "Waiting for the command: timeout after 10 seconds."; the
            // task itself keeps running.
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Waiting for the command: timeout after "
                    + aTimeout + " " + aUnit.name().toLowerCase() + ".");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return failed(e);
        } catch (Exception e) {
            return failed(e);
        }
    }

    private static IPluginState failed(Exception aException) {
        // A task failure arrives wrapped in an ExecutionException, and its cause is reported
        // instead. E.g. the callable's timeout gives a CRITICAL state with "Command timeout after
        // 5 seconds.".
        Throwable cause = aException instanceof ExecutionException && aException.getCause() != null
                ? aException.getCause() : aException;
        // Falls back to the class name when the exception has no message.
        String msg = cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName();
        return new PluginStateImpl(ExitCodeEnum.CRITICAL, msg);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void done() {
        // FutureTask calls done once, whichever way the task ends; cancel(true) only interrupts
        // the running thread, so the process itself is killed here.
        if (isCancelled() && mProcess[0] != null) {
            mProcess[0].destroyForcibly();
        }
        for (ITaskListener listener : mTaskListeners) {
            // Only event listeners are told; plain ITaskListener entries are skipped.
            if (!(listener instanceof ITaskEventListener)) {
                continue;
            }
            ITaskEventListener<IPluginState> l = (ITaskEventListener<IPluginState>) listener;
            try {
                if (isCancelled()) {
                    l.onCancel(this);
                } else {
                    // get does not block here, because the task is already done.
                    l.onSuccess(get());
                }
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                // A cause that is an Error rather than an Exception is passed on still wrapped.
                l.onFail(cause instanceof Exception ? (Exception) cause : e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (RuntimeException e) {
                // A listener's runtime failure is logged, so the remaining listeners are still
                // told.
                logger.error("Task listener failed.", e);
            }
        }
    }
}
