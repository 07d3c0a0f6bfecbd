/*
 * Changes an IPMI user's password and records the new account and password in a properties file.
 * execute reads the -a and -c values, rejects the literal placeholders, and passes the values to
 * store. store asks IpmiUtil to set the password. Only when that succeeds does it rewrite the file
 * and run the agent_web_reset_ipmi plugin through AdminUtil, using the context kept in mPEC. The
 * file path is static, so setPropertiesFilePath redirects it for every instance.
 */
package com.velvera.ssm.agent.plugin.ipmi;

import com.velvera.ssm.agent.AdminUtil;
import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.ipmi.IpmiUtil;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IPMIPlugin implements IPlugin {

	private static Logger logger = LoggerFactory.getLogger(IPMIPlugin.class);
	/**
	 * Static and mutable: a change through setPropertiesFilePath affects all later reads and
	 * writes by any instance.
	 */
	private static String TMHEALTH_PROP = "config/tmhealth.properties";

	/**
	 * Set by execute so that store can pass the same context on to the reset plugin.
	 */
	private IPluginExecutionContext mPEC = null;

	@Override
	public IPluginState execute(IPluginExecutionContext aPEC) {

		mPEC = aPEC;

		String account = aPEC.getCommandLine().getOptionValue("a");
		String cPassword = aPEC.getCommandLine().getOptionValue("c");

		// Only this exact literal is rejected; any other value, including an empty one, goes on to
		// store.
		if ("$ARG1$".equals(account)) {
			return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Missing options : -a");
		}

		if ("$ARG2$".equals(cPassword)) {
			return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Missing options : -c ");
		}

		boolean isSuccess = store(account, cPassword);
		if (isSuccess) {
			return new PluginStateImpl(ExitCodeEnum.OK, "Password updated successfully.");
		}
		return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Password updated failed.");
	}

	@Override
	public Options getOptions() {
		Options options = new Options();
		Option changePasswordOpt = new Option("c", "changepassword", true, "Change Password");
		Option accountOpt = new Option("a", "account", true, "Account");

		options.addOption(changePasswordOpt);
		options.addOption(accountOpt);

		return options;
	}

	private boolean store(String aAccount, String aPassword) {
		boolean isSuccess = false;
		// Loaded before the try block, so a missing or unreadable file throws RuntimeException out
		// of execute before the IPMI password is touched.
		Properties mTmHealthProp = createProperties(TMHEALTH_PROP);

		FileOutputStream fos = null;

		try {
			IPluginState state = IpmiUtil.setUserPassword(aAccount, aPassword);
			// When the IPMI change is not OK, isSuccess stays false and the file is not written.
			if (state.getExitCode().equals(ExitCodeEnum.OK)) {
				// init the property
				mTmHealthProp.put("ipmi.username", aAccount);
				mTmHealthProp.put("ipmi.password", aPassword);

				// save the modified properties file
				fos = new FileOutputStream(TMHEALTH_PROP);
				// Every loaded key is written back along with the two updated ones, so other
				// settings in the file survive.
				mTmHealthProp.store(fos, null);
				IPluginState status = AdminUtil.executePlugin(mPEC, "agent_web_reset_ipmi", new String[] { "agent_web_reset_ipmi" });
				logger.debug("status.getSummary = {}", status.getSummary());
				logger.debug("status.getExitCode = {}", status.getExitCode());

				// A failed reset is only logged; the password update still counts as done.
				if (status.getExitCode() != ExitCodeEnum.OK) {
					logger.warn("Fails to reset IPMI user/password for health2 plug-in.");
				}

				isSuccess = true;
			}

		} catch (Exception ex) {
			// Any exception here, such as a failed file write or reset run, gives false even if
			// the IPMI password was already changed.
			logger.error("Store IPMI password fail.", ex);
		} finally {

			Cleaner.close(fos);
		}

		return isSuccess;
	}

	private Properties createProperties(String path) {
		Properties prop = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			prop.load(fis);
		} catch (FileNotFoundException e) {
			logger.error("File not fount:", e);
			throw new RuntimeException(e);
		} catch (IOException e) {
			logger.error("IO exception:", e);
			throw new RuntimeException(e);
		} finally {
			Cleaner.close(fis);
		}

		return prop;
	}

	public static void setPropertiesFilePath(String filePath) {
		TMHEALTH_PROP = filePath;
	}
}
