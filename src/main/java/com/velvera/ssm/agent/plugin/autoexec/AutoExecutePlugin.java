/*
 * Runs each line of ./config/autoexec.txt as a separate asynchronous command through
 * PluginInvocater when the agent starts, and removes a line from the file once its command
 * succeeds. preload does the work: it reads the file, starts one task per line and records each
 * task in mFutureMap keyed by its command line. It then publishes the map to the agent as
 * "autoExec" and, if any task is still running, starts a watcher thread that waits for the timeout
 * and logs late results. execute only reports OK. Success callbacks rewrite the file through
 * deleteExecCmd.
 */
package com.velvera.ssm.agent.plugin.autoexec;

import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.ThreadUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.exception.DefaultErrorHandler;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginInvocater;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.tasks.CmdFutureTask;
import com.velvera.ssm.tasks.IProgressResult;
import com.velvera.ssm.tasks.ITaskEventListener;
import com.velvera.ssm.tasks.ITaskListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This plugin is used to check ./config/autoexec.txt during the start-up
 * process and execute the commands in it (one line a command). Every command
 * is started asynchronously once, and its line is removed from the file
 * after it completes successfully. However, it might be interrupted due to
 * something not right during the process. In principle, System Administrator
 * should define only one command in this file and check the result before
 * resuming the auto-executed process.
 */
public class AutoExecutePlugin implements IPlugin {
	private static Logger logger = LoggerFactory.getLogger(AutoExecutePlugin.class);
	/**
	 * the file will be auto executed when SD5 starts up, line by line.
	 * Once a command succeeds, it will be removed from this file.
	 */
	private static String DEFAULT_AUTO_EXEC_FILE = "./config/autoexec.txt";
	/**
	 * Watcher delay: 900 seconds are converted to 900000 ms before the sleep.
	 */
	private int mTimeout = 900; // in seconds

	/**
	 * Command line -> the task running it
	 */
	private Map<String, CmdFutureTask> mFutureMap = new HashMap<String, CmdFutureTask>();

	@Override
	public IPluginState execute(IPluginExecutionContext aPEC) {
		// All the work happens in preload; execution only reports success with an empty summary.
		return new PluginStateImpl(ExitCodeEnum.OK, "");
	}

	@Override
	public void preload(IPluginExecutionContext aPEC) {
		// A missing file is only logged, and then no tasks and no watcher thread are started.
		if (!FileUtil.isExist(DEFAULT_AUTO_EXEC_FILE)) {
			logger.warn("AUTO_EXEC_FILE({}) does not exist. Nothing to execute while SD5 is starting up.",
					DEFAULT_AUTO_EXEC_FILE);
			return;
		}
		String filePath = new File(DEFAULT_AUTO_EXEC_FILE).getAbsolutePath();
		logger.info("auto execute file Path={}", filePath);
		try (BufferedReader br = new BufferedReader(
				new InputStreamReader(new FileInputStream(filePath), StandardCharsets.UTF_8))) {
			for (String cmd; (cmd = br.readLine()) != null;) {
				logger.info("Exec Cmad={}", cmd);
				// The anonymous listener can only capture an effectively final variable, and cmd
				// is reassigned on every pass, so this copy ties each listener to its own line.
				final String cmdVal = cmd;
				CmdFutureTask futureTask = PluginInvocater.executeAsync(cmd, new ITaskListener[] { new ITaskEventListener<IPluginState>() {
					@Override
					public void onSuccess(IPluginState state) {
						logger.info("task({}): returned exit code={}", cmdVal, state.getExitCode().getFullName());
						logger.info("task({}): returned summary={}", cmdVal, state.getSummary());
						// Only success removes the line, so failed or cancelled commands stay in
						// the file and are read again by the next preload.
						deleteExecCmd(cmdVal);
					}

					@Override
					public void onCancel(IProgressResult aProgressResult) {
					}

					@Override
					public void onFail(Exception e) {
						// Cancels, with interruption, the task recorded under this command's text.
						mFutureMap.get(cmdVal).cancel(true);
						if (e instanceof TimeoutException) {
							logger.error("Run command timeout (900 secs).", e);
						}
						logger.error("Run command execution exception.", e);
					}
				} });
				// A duplicate command line overwrites the earlier entry, so only the last task
				// started for that text is tracked.
				mFutureMap.put(cmd, futureTask);
			}

			// The map is published only when at least one task was started.
			if (aPEC != null && aPEC.getAgent() != null && mFutureMap.size() > 0) {
				aPEC.getAgent().setData("autoExec", mFutureMap);
			}
		} catch (FileNotFoundException e) {
			logger.error("Can not find auto execution file.", e);
		} catch (IOException e) {
			logger.error("IO error occurred in auto execution plug-in.", e);
		}

		// This check comes after the try, so tasks started before a read error still get a
		// watcher.
		if (checkHasTaskRunning()) {
			Thread distroyThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Waits the full timeout once, then calls getValue with a 10-second limit on
					// each unfinished task and logs the state it returns.
					ThreadUtil.sleep(TimeUnit.MILLISECONDS.convert(mTimeout, TimeUnit.SECONDS));
					for (Map.Entry<String, CmdFutureTask> entry : mFutureMap.entrySet()) {
						String key = entry.getKey();
						CmdFutureTask task = entry.getValue();
						if (!task.isDone()) {
							IPluginState state = task.getValue(10, TimeUnit.SECONDS);
							logger.info("task({}): returned exit code={}", key, state.getExitCode().getFullName());
							logger.info("task({}): returned summary={}", key, state.getSummary());
						}
					}
				}
			}, "Destroy_AutoExeTasks");
			distroyThread.setUncaughtExceptionHandler(DefaultErrorHandler.get());
			distroyThread.start();
		}
	}

	/**
	 * Returns true as soon as one non-null task is not done; an empty map yields false.
	 */
	private boolean checkHasTaskRunning() {
		if (mFutureMap.size() > 0) {
			for (CmdFutureTask task : mFutureMap.values()) {
				if (task != null && !task.isDone()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Synchronized so that two success callbacks never rewrite the file and its temporary copies
	 * at once. The original is copied to .tmp, and every line not exactly equal to cmd is copied
	 * from it to .tmp2. Then .tmp and the original are deleted and .tmp2 is renamed into place.
	 * Because equality is exact, all identical lines are removed together.
	 */
	synchronized void deleteExecCmd(String cmd) {
		BufferedReader br = null;
		BufferedWriter bw = null;
		File file = null;
		File tmpFile = null;
		File tmpFile2 = null;
		try {
			String filePath = new File(DEFAULT_AUTO_EXEC_FILE).getAbsolutePath();
			FileUtil.copy(filePath, filePath + ".tmp");
			file = new File(filePath);
			tmpFile = new File(filePath + ".tmp");
			tmpFile2 = new File(filePath + ".tmp2");

			br = new BufferedReader(new InputStreamReader(new FileInputStream(tmpFile), StandardCharsets.UTF_8));
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFile2), StandardCharsets.UTF_8));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.equals(cmd)) {
					continue;
				}

				// Lines are written with the platform line separator, so the rewritten file takes
				// that platform's line endings.
				bw.write(line + System.getProperty("line.separator"));
			}
		} catch (FileNotFoundException e) {
			logger.error("Can not find auto execution file.", e);
		} catch (IOException e) {
			logger.error("IO error occurred in auto execution plug-in.", e);
		} finally {
			// The streams are closed before the delete and rename steps, so no handle stays open
			// on the files being replaced.
			Cleaner.close(br);
			Cleaner.close(bw);
			boolean deleteTmp = false;
			boolean deleteFile = false;
			boolean deleteTmp2 = false;
			if (tmpFile != null) {
				deleteTmp = tmpFile.delete();
			}
			if (file != null) {
				deleteFile = file.delete();
			}
			if (tmpFile2 != null) {
				deleteTmp2 = tmpFile2.renameTo(file);
			}
			logger.debug("DeleteTmp = {}", deleteTmp);
			logger.debug("DeleteFile = {}", deleteFile);
			logger.debug("DeleteTmp2 = {}", deleteTmp2);
		}
	}

	/**
	 * Returns the live map itself, so callers see the tasks exactly as preload and the listeners
	 * leave them.
	 */
	public Map<String, CmdFutureTask> getFutureMap() {
		return mFutureMap;
	}
}
