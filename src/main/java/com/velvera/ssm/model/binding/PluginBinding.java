/*
 * Resolves each plugin's single required plugin by name among the plugin objects in the model
 * context and stores it on the plugin. When the required plugin is missing, the problem is logged
 * and recorded as an ERROR with the line number and file path of the plugin's config, the plugin
 * keeps no required link, and the other plugins are still processed.
 */
package com.velvera.ssm.model.binding;

import com.velvera.ssm.config.parser.ConfigParseError;
import com.velvera.ssm.config.parser.IErrorCollector;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.plugin.IPluginObject;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
* The Class PluginBinding. 
*  
* Binds required Plugin to each Plugin's model object.  
*/
public class PluginBinding implements IModelBinding {
	private static Logger logger = LoggerFactory.getLogger(PluginBinding.class);

	@Override
	public void bind(IModelContext aModelContext, IErrorCollector aCollector) {
		logger.info("Binding plugin...");
		Iterator<IPluginObject> iterator = aModelContext.getObjects(IPluginObject.class).iterator();

		while (iterator.hasNext()) {
			IPluginObject pluginObj = iterator.next();
			pluginObj.setContext(aModelContext);
			// A plugin with no require entry is left as it is.
			if (null != pluginObj.getConfig().getRequire()) {
				IPluginObject require = aModelContext.getObject(IPluginObject.class, pluginObj.getConfig().getRequire());
				if (null == require) {
					StringBuilder sb = new StringBuilder();
					sb.append("The required plugin '").append(pluginObj.getConfig().getRequire()).append("' used by plugin '").append(pluginObj.getPluginName()).append("' is not defined.");
					logger.error(sb.toString());
					aCollector.addError(sb.toString(), pluginObj.getConfig().getLineNumber(), pluginObj.getConfig().getAbsolutePath(), ConfigParseError.ErrorLevel.ERROR);
				} else {
					pluginObj.setRequire(require);
				}
			}
		}

		// The count covers every plugin object, not just those whose requirement was resolved.
		logger.info("\tBound {} plugin.", aModelContext.getObjects(IPluginObject.class).size());
	}
}
