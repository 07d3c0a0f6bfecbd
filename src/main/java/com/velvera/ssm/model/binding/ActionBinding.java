/*
 * Links each action object in the model context to its plugin, in both directions, and fills the
 * action's argument list from the config's args string. An action that names an undefined plugin
 * is reported to the collector as a CRITICAL error and left without a plugin, while the loop goes
 * on to the next action.
 */
package com.velvera.ssm.model.binding;

import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.config.parser.ConfigParseError;
import com.velvera.ssm.config.parser.IErrorCollector;
import com.velvera.ssm.config.plugin.IActionConfig;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.plugin.IActionObject;
import com.velvera.ssm.model.plugin.IPluginObject;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
* The Class ActionBinding. 
*  
* <ul> 
* <li>Binds Plugin to each Action.</li> 
* <li>Defines the parameters for each action.</li> 
* </ul> 
*/
public class ActionBinding implements IModelBinding {

	private static Logger logger = LoggerFactory.getLogger(ActionBinding.class);

	@Override
	public void bind(IModelContext aModelContext, IErrorCollector aCollector) {

		logger.info("Binding action...");
		Iterator<IActionObject> iter = aModelContext.getObjects(IActionObject.class).iterator();

		while (iter.hasNext()) {
			IActionObject actionObj = iter.next();
			actionObj.setContext(aModelContext);
			IActionConfig actioncfg = actionObj.getConfig();

			String pluginName = actioncfg.getPluginName();

			// With no plugin name the action is tied to no plugin, but its args are still
			// processed below.
			if (null != pluginName) {
				IPluginObject plugin = aModelContext.getObject(IPluginObject.class, pluginName);

				if (null == plugin) {
					aCollector.addError("Action '" + actioncfg.getActionName() + "' belongs to plugin '" + pluginName
							+ "' is not defined", ConfigParseError.ErrorLevel.CRITICAL);
				} else {
					actionObj.setPlugin(plugin);
					plugin.addAction(actionObj);
				}
			}

			if (null != actioncfg.getArgs()) {
				// The args string is split by StringUtil.splitCommand on spaces, and each token is
				// trimmed and then added in order.
				String[] tokens = StringUtil.splitCommand(actioncfg.getArgs(), ' ').toArray(new String[] {});

				for (String token : tokens) {
					actionObj.addArgs(token.trim());
				}
			}
		}

		logger.info("\tBound {} action.", aModelContext.getObjects(IActionObject.class).size());
	}
}
