/*
 * Singleton that turns configuration into the live model. init has the factory fill a fresh config
 * context and copies its files and folders into a new model context. It then runs each part
 * builder and each binding in array order. The new model is swapped in only when the error
 * collector is empty. getModelContext reads without locking, and the volatile field gives readers
 * either the old model or the complete new one. init is synchronized, so reloads do not
 * interleave.
 */
package com.velvera.ssm.config.agent;

import com.velvera.ssm.config.ConfigDefinitionException;
import com.velvera.ssm.config.IConfigContext;
import com.velvera.ssm.config.IConfigFactory;
import com.velvera.ssm.config.internal.ConfigContextImp;
import com.velvera.ssm.config.parser.ConfigParseError;
import com.velvera.ssm.config.parser.IErrorCollector;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.binding.AcceptorBinding;
import com.velvera.ssm.model.binding.ActionBinding;
import com.velvera.ssm.model.binding.AgentBinding;
import com.velvera.ssm.model.binding.IModelBinding;
import com.velvera.ssm.model.binding.PluginBinding;
import com.velvera.ssm.model.builder.AcceptorPartBuilder;
import com.velvera.ssm.model.builder.ActionPartBuilder;
import com.velvera.ssm.model.builder.AgentPartBuilder;
import com.velvera.ssm.model.builder.IModelPartBuilder;
import com.velvera.ssm.model.builder.KeystorePartBuilder;
import com.velvera.ssm.model.builder.PluginPartBuilder;
import com.velvera.ssm.model.builder.ResourcePartBuilder;
import com.velvera.ssm.model.server.internal.ModelContextImp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-wide holder of the agent's model: init reads the configuration through a factory,
 * builds the model objects, then binds them. The model is published only when no error was
 * collected, so a failed reload keeps the running model.
 */
public class SD5ConfigPlatform {
	private static final Logger logger = LoggerFactory.getLogger(SD5ConfigPlatform.class);

	private static final SD5ConfigPlatform mPlatform = new SD5ConfigPlatform();

	private static final IModelPartBuilder[] BUILDERS = { new AgentPartBuilder(), new AcceptorPartBuilder(),
			new KeystorePartBuilder(), new PluginPartBuilder(), new ActionPartBuilder(), new ResourcePartBuilder() };

	/**
	 * Bindings run only after every builder has finished, so each binding sees the whole model.
	 */
	private static final IModelBinding[] BINDINGS = { new AcceptorBinding(), new AgentBinding(), new PluginBinding(),
			new ActionBinding() };

	/**
	 * Starts as an empty model, so getModelContext never returns null, even before any successful
	 * init.
	 */
	private volatile IModelContext mModelContext = new ModelContextImp();

	public static SD5ConfigPlatform get() {
		return mPlatform;
	}

	public synchronized void init(IConfigFactory aFactory, IErrorCollector aErrCollector)
			throws ConfigDefinitionException {
		IConfigContext cfgContext = new ConfigContextImp();
		// A ConfigDefinitionException from the factory ends init before anything is built, leaving
		// the current model in place.
		aFactory.buildConfigContext(cfgContext, aErrCollector);

		IModelContext modelContext = new ModelContextImp();
		for (String file : cfgContext.getFiles()) {
			modelContext.addFile(file);
		}
		for (String folder : cfgContext.getFolders()) {
			modelContext.addFolder(folder);
		}
		for (IModelPartBuilder builder : BUILDERS) {
			builder.build(cfgContext, modelContext);
		}
		for (IModelBinding binding : BINDINGS) {
			try {
				binding.bind(modelContext, aErrCollector);
			} catch (RuntimeException e) {
				logger.error("Binding failed", e);
				aErrCollector.addError(binding.getClass().getSimpleName() + " : " + e.getMessage(),
						ConfigParseError.ErrorLevel.CRITICAL);
			}
		}
		// Any entry in the collector blocks the swap, whatever its level and whether it was added
		// here or before the call.
		if (aErrCollector.size() == 0) {
			mModelContext = modelContext;
		}
	}

	public IModelContext getModelContext() {
		return mModelContext;
	}
}
