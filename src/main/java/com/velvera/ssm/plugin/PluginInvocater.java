/*
 * Runs external programs and turns their result into an IPluginState. Every synchronous execute
 * overload ends in the List form, which builds a CmdFutureTask from a ProcessBuilder and runs it
 * on the caller's thread. The executeAsync forms start the task on a new daemon thread and return
 * it at once. A string command is first split into arguments by splitCommand, so no shell takes
 * part.
 */
package com.velvera.ssm.plugin;

import com.velvera.ssm.tasks.CmdFutureTask;
import com.velvera.ssm.tasks.ICmdStatusListener;
import com.velvera.ssm.tasks.ITaskListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs external programs for plugins. The state holds the exit code (0..3 as OK..UNKNOWN,
 * others UNKNOWN) and the console output.
 */
public class PluginInvocater {
	private static final Logger logger = LoggerFactory.getLogger(PluginInvocater.class);

	private PluginInvocater() {
	}

	/**
	 * The command line is split at spaces; double quotes group a part with spaces.
	 */
	public static IPluginState execute(String aCommand) throws PluginExecutionException {
		return execute(aCommand, 0);
	}

	public static IPluginState execute(String aCommand, int aTimeout) throws PluginExecutionException {
		return execute(splitCommand(aCommand), aTimeout);
	}

	public static IPluginState execute(String[] aCommand) throws PluginExecutionException {
		return execute(Arrays.asList(aCommand), 0);
	}

	public static IPluginState execute(String[] aCommand, int aTimeout) throws PluginExecutionException {
		return execute(Arrays.asList(aCommand), aTimeout);
	}

	public static IPluginState execute(List<String> aCommand) throws PluginExecutionException {
		return execute(aCommand, 0);
	}

	/**
	 * Runs on the calling thread; a program that cannot start or runs past aTimeout seconds (0 or
	 * less: no limit) gives a PluginExecutionException.
	 */
	public static IPluginState execute(List<String> aCommand, int aTimeout) throws PluginExecutionException {
		logger.debug("execute {} (timeout {})", aCommand, aTimeout);
		// No listeners are given; the result is read only through get() below, after run() has
		// returned on this thread.
		CmdFutureTask task = new CmdFutureTask(new ProcessBuilder(aCommand), aTimeout, null, null);
		task.run();
		try {
			return task.get();
		} catch (ExecutionException e) {
			// Unwraps the failure inside the task so the PluginExecutionException carries the real
			// cause; an ExecutionException without a cause is wrapped itself.
			Throwable cause = null != e.getCause() ? e.getCause() : e;
			throw new PluginExecutionException(cause.getMessage(), cause);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that the InterruptedException cleared, so callers
			// further up can still see it.
			Thread.currentThread().interrupt();
			throw new PluginExecutionException("Interrupted: " + aCommand, e);
		}
	}

	/**
	 * Starts the command on its own thread; the listeners hear how it ends.
	 */
	public static CmdFutureTask executeAsync(String aCommand, ITaskListener[] aListeners) {
		return start(new CmdFutureTask(new ProcessBuilder(splitCommand(aCommand)), 0, aListeners, null));
	}

	public static CmdFutureTask executeAsync(ProcessBuilder aBuilder, ICmdStatusListener[] aListeners) {
		return start(new CmdFutureTask(aBuilder, 0, null, aListeners));
	}

	private static CmdFutureTask start(CmdFutureTask aTask) {
		// A daemon thread, so a command still running never keeps the JVM from exiting.
		Thread thread = new Thread(aTask, "PluginInvocater-async");
		thread.setDaemon(true);
		thread.start();
		return aTask;
	}

	/**
	 * Splits only at spaces outside quotes and drops the quote characters. Runs of spaces give no
	 * empty parts, but a quoted empty string gives one, because a quote sets hasPart. Example:
	 * echo "a b"  c gives [echo, a b, c], and a"b c"d gives [ab cd]. An unclosed quote keeps the
	 * rest of the line in the last part. Tabs are not separators.
	 */
	private static List<String> splitCommand(String aCommand) {
		List<String> parts = new ArrayList<String>();
		StringBuilder part = new StringBuilder();
		boolean quoted = false;
		boolean hasPart = false;
		for (char c : aCommand.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				hasPart = true;
			} else if (c == ' ' && !quoted) {
				if (hasPart) {
					parts.add(part.toString());
					part.setLength(0);
					hasPart = false;
				}
			} else {
				part.append(c);
				hasPart = true;
			}
		}
		if (hasPart) {
			parts.add(part.toString());
		}
		return parts;
	}
}
