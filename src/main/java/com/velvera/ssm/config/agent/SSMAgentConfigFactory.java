/*
 * Builds the agent configuration by reading the main config through the base factory with the
 * agent definition provider, validating it, and then loading plugins from the plugin path of the
 * first agent config. Each direct subdirectory of that path is scanned for plugin.cfg files and
 * for jars whose root plugin.cfg entry is parsed, each into its own context by a plugin config
 * factory. Plugin and action configs from those contexts are copied into the result context, and
 * the first config with a given key wins. Each plugin then gets a class loader: one shared loader
 * when SSMAGENT.CLASSLOADER equals "public" ignoring case, otherwise a loader per plugin directory
 * whose parent is the loader of the required plugin.
 */
package com.velvera.ssm.config.agent;

import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.config.AbstractConfigFactory;
import com.velvera.ssm.config.ConfigDefinitionException;
import com.velvera.ssm.config.IConfigContext;
import com.velvera.ssm.config.IConfigFactory;
import com.velvera.ssm.config.IRootConfig;
import com.velvera.ssm.config.internal.ConfigContextImp;
import com.velvera.ssm.config.parser.ConfigParseError;
import com.velvera.ssm.config.parser.IErrorCollector;
import com.velvera.ssm.config.plugin.IActionConfig;
import com.velvera.ssm.config.plugin.IPluginConfig;
import com.velvera.ssm.config.plugin.PluginConfigFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSMAgentConfigFactory extends AbstractConfigFactory {

	// Setup the logger
	private static Logger logger = LoggerFactory.getLogger(SSMAgentConfigFactory.class);

	private static final long serialVersionUID = 1L;
	
	/**
	 * Name of the plugin descriptor, searched for both as a file anywhere under a plugin directory
	 * and as a root entry inside each jar.
	 */
	private static final String PLUGIN_CFG = "plugin.cfg";
	
	/**
	 * Environment variable read by readAllPlugins: "public" in any case selects one shared class
	 * loader, while any other value or no value selects a loader per plugin directory.
	 */
	private static final String PLUGIN_CLASSLOADER = "SSMAGENT.CLASSLOADER";

	/**
	 * Constructor
	 * @param aFileName file name read from.
	 * @throws ConfigDefinitionException 
	 */
	public SSMAgentConfigFactory(String aFileName) throws ConfigDefinitionException {
		super(aFileName);
	}

	public SSMAgentConfigFactory(BufferedReader aIs, String aStreamName) {
		super(aIs, aStreamName);
	}
	

	@Override
	public void buildConfigContext(IConfigContext aCfgContext, IErrorCollector aErrorCollector)
			throws ConfigDefinitionException {
		// The collector must be set before reading, because reading and validation report into it;
		// errors found here raise the exception before any plugin is loaded.
		setErrorCollector(aErrorCollector);
		readConfig(aCfgContext, getResourceName(), new SSMAgentConfigDefinitionProvider());
		validateConfig(aCfgContext);

		if (getErrorCollector().size() > 0) {
			throw new ConfigDefinitionException(this);
		}
		
		// Only the first agent config's plugin path is used; plugin parse errors land in the
		// collector after the check above, so they do not raise the exception here.
		List<IAgentConfig> agents = aCfgContext.getConfigs(IAgentConfig.class);
		if (agents != null && agents.size() > 0) {
			readAllPlugins(agents.get(0).getPluginPath(), aCfgContext, aErrorCollector);
		}
	}
	
	
	@Override
	protected void onValidate(IConfigContext aConfigContext) {
		// Adds an error when the context holds no agent config, which buildConfigContext turns
		// into an exception.
		List<IAgentConfig> agents = aConfigContext.getConfigs(IAgentConfig.class);
		if (agents.size() == 0) {
			getErrorCollector().addError("Agent config must be set.", ConfigParseError.ErrorLevel.ERROR);
		}
	}

	@Override
	public void applyUse(IRootConfig aSelf, IRootConfig aTemplateConfig, IConfigContext aCfgContext) {
	}

	@Override
	public void init(Properties aSetting) throws ConfigDefinitionException {
	}

	private void readAllPlugins(String aPluginRootPath, IConfigContext aCfgContext, IErrorCollector aErrCollector) {
		Path rootPath = Paths.get(aPluginRootPath);
		File fPluginDir = rootPath.toFile();
		// A missing plugin root only logs a warning, and no plugins are loaded.
		if (fPluginDir.exists() == false) {
			logger.warn("Plugin directory :{} does not exists!", fPluginDir.getAbsolutePath());
			return;
		}

		logger.info("Fetching directory '{}'", rootPath.toAbsolutePath());
		File[] fDirs = fPluginDir.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read; that case is
		// treated as an empty listing.
		if (fDirs == null) {
			fDirs = new File[0];
		}
		if (fDirs.length == 0) {
			logger.warn("Plugin installation directory does not contains any plugin directory");
		}

		// Stays null unless shared mode is selected, and PluginsBuilder takes null to mean a
		// separate loader per plugin directory.
		URLClassLoader sharedUrlClsLoader = null;
		String classLoaderType = System.getenv(PLUGIN_CLASSLOADER);
		if (null != classLoaderType) {
			if (classLoaderType.equalsIgnoreCase("public")) {
				logger.info("Use shared class loader to load each plugin");
				List<File> jarFiles = FileUtil.listFilesRecusivelyByExt(fPluginDir, "jar");
				// The shared loader sees the top-level entries of the plugin root as well as every
				// jar found recursively beneath it.
				sharedUrlClsLoader = getUrlClsLoader(Arrays.asList(fDirs), jarFiles);
			} else {
				logger.info("Use private class loader to load each plugin");
			}
		} else {
			logger.info("Use private class loader to load each plugin");
		}

		PluginsBuilder builder = new PluginsBuilder()
			.rootPath(rootPath)
			.errorCollector(aErrCollector)
			.sharedClassLoader(sharedUrlClsLoader)
			.resultContext(aCfgContext);
		
		builder.build();
	}
	
	/**
	 * Files whose URL cannot be formed are logged and skipped instead of failing the whole loader;
	 * the parent is the loader of this factory class.
	 */
	private URLClassLoader getUrlClsLoader(List<File> aRootFiles, List<File> aJarFiles) {
		List<URL> urls = new ArrayList<>();
		URLClassLoader urlClsLoader = null;
		List<File> allFiles = new ArrayList<>();
		allFiles.addAll(aRootFiles);
		allFiles.addAll(aJarFiles);
		for (File theFile : allFiles) {
			try {
				URL url = theFile.toURI().toURL();
				urls.add(url);
			} catch (MalformedURLException e) {
				logger.error("Unable to add classloader: {}", e.getMessage());
			}
		}

		// same as of parent
		urlClsLoader = new URLClassLoader(urls.toArray(new URL[0]), getClass().getClassLoader());
		return urlClsLoader;
	}
	
	/**
	 * Set the fields through the fluent setters, then call build; pluginInfos keeps the
	 * directories in the order scanPaths found them, and that order decides which config wins a
	 * duplicate key.
	 */
	private static class PluginsBuilder {
		
		private Path rootPath = null;
		
		private IConfigContext resultContext = null;
		
		private IErrorCollector errorCollector = null;
		
		private URLClassLoader sharedClassLoader = null;
		
		private Set<PluginInfo> pluginInfos = new LinkedHashSet<>();

		public PluginsBuilder rootPath(Path aRootPath) {
			this.rootPath = aRootPath;
			return this;
		}
		
		public PluginsBuilder sharedClassLoader(URLClassLoader aSharedClassLoader) {
			this.sharedClassLoader = aSharedClassLoader;
			return this;
		}
		
		public PluginsBuilder resultContext(IConfigContext aResultContext) {
			this.resultContext = aResultContext;
			return this;
		}
		
		public PluginsBuilder errorCollector(IErrorCollector aErrorCollector) {
			this.errorCollector = aErrorCollector;
			return this;
		}
		
		public IConfigContext build() {
			
			// Without a root path or an error collector nothing is scanned, and the context is
			// returned unchanged.
			if (rootPath == null || errorCollector == null) {
				return resultContext;
			}
			
			scanPaths();
			
			// Plugin configs are merged before action configs, and class loaders are assigned only
			// after both merges, because setupClassLoader works on the merged plugin list.
			setupConfigs(IPluginConfig.class);
			setupConfigs(IActionConfig.class);
			
			setupClassLoader();
			return resultContext;
		}
		
		/**
		 * For a duplicate key, the config already in resultContext is kept, whether it came from
		 * the main config or an earlier descriptor, and later ones are dropped. Example: two
		 * plugin.cfg files that both define plugin "x" add only the first.
		 */
		private void setupConfigs(Class<? extends IRootConfig> aClass) {
			pluginInfos.stream()
				.flatMap(info -> info.configContexts.stream())
				.flatMap(c -> c.getConfigs(aClass).stream())
				.forEach(p -> {
					if (resultContext.getConfig(aClass, p.getKey()) != null) {
						return;
					}
					resultContext.addConfig(p);
				});
		}
		
		private void setupClassLoader() {
			// In shared mode every plugin config in the result context, including those not found
			// in a scanned directory, gets the shared loader, and nothing else is done.
			if (this.sharedClassLoader != null) {
				resultContext.getConfigs(IPluginConfig.class).stream()
					.forEach(p -> p.setClassLoader(this.sharedClassLoader));
				return;
			}
			
			Map<String, PluginInfo> pluginMap = createPluginMap();
			
			//Max iteration = level of plugin tree
			int lastPending = -1;
			// Each pass assigns loaders to plugins that have no requirement or whose required
			// plugin already has one. Example: with B requiring A and listed first, pass one skips
			// B and assigns A, and pass two assigns B. If B instead requires a missing C, the
			// pending count is 1 in both passes, so B is reported and the loop ends; a cycle ends
			// the same way.
			while (hasPluginNoClassloader()) {
				List<IPluginConfig> pending = resultContext.getConfigs(IPluginConfig.class).stream()
						.filter(p -> p.getClassLoader() == null).collect(Collectors.toList());
				if (pending.size() == lastPending) {
					pending.forEach(p -> errorCollector.addError("Unable to resolve required plugin '" + p.getRequire()
							+ "' of plugin : " + p.getKey(), ConfigParseError.ErrorLevel.ERROR));
					break;
				}
				lastPending = pending.size();
				pending.forEach(p -> {
							// A plugin from no scanned directory gets the loader that loaded
							// PluginsBuilder, since sharedClassLoader is always null at this
							// point.
							if (!pluginMap.containsKey(p.getKey())) {
								p.setClassLoader(sharedClassLoader != null ? sharedClassLoader : getClass().getClassLoader());
								return;
							}

							PluginInfo info = pluginMap.get(p.getKey());
							// A plugin with no requirement gets its directory's loader, parented
							// by the loader of PluginInfo.
							if (p.getRequire() == null) {
								p.setClassLoader(info.getClassLoader());
								return;
							}
							
							// If the required plugin is absent or has no loader yet, this plugin
							// is left pending for the next pass.
							IPluginConfig parentPlugin = resultContext.getConfig(IPluginConfig.class, p.getRequire());
							if (parentPlugin != null && parentPlugin.getClassLoader() != null) {
								p.setClassLoader(info.getClassLoader(parentPlugin.getClassLoader()));
								return;
							}
								
						});	
			}
		}

		
		private boolean hasPluginNoClassloader() {
			return resultContext.getConfigs(IPluginConfig.class).stream().anyMatch(p -> p.getClassLoader() == null);
		}


		/**
		 * Maps each plugin key to the directory it was found in; a key defined in several
		 * directories maps to the last one scanned.
		 */
		private Map<String, PluginInfo> createPluginMap() {
			Map<String, PluginInfo> pluginMap = new HashMap<>();
			pluginInfos.forEach(info -> {
				info.configContexts.stream()
				.flatMap(c -> c.getConfigs(IPluginConfig.class).stream())
				.forEach(plugin -> {
					PluginInfo info2 = pluginMap.put(plugin.getKey(), info);
				});
				
			});
			return pluginMap;
		}
		
		private void scanPaths() {
			try {
				
				// Only depth 1 is walked, so each direct subdirectory is one plugin, and the root
				// itself is skipped. An IOException opening the walk is only logged, and the
				// configs collected up to then are kept.
				Files.walk(rootPath, 1).forEach(path -> {
					if (rootPath.equals(path)) {
						return;
					}

					if(Files.isDirectory(path)) {
						PluginInfo pluginInfo = scanPlugins(path);
						// Directories that yield no descriptor context are dropped entirely.
						if (pluginInfo.configContexts.size() > 0) {
							pluginInfos.add(pluginInfo);
						}
					} else {
						logger.warn("NON directory entry found in Plugin installation directory ('{}')", path);
						logger.warn("The plugin will be ignored because each plugin must have its own directory");
					}
				});
			} catch (IOException ex) {
				logger.error("", ex);
			}
		}
		
		/**
		 * Every descriptor becomes its own context in one PluginInfo. A descriptor that fails to
		 * read adds an error and is skipped, so one bad file does not drop the others.
		 */
		private PluginInfo scanPlugins(Path aBasePath) {
			PluginInfo pluginInfo = new PluginInfo();
			
			List<File> rootCfgFiles = FileUtil.listFilesRecusivelyByName(aBasePath.toFile(), PLUGIN_CFG);
			logger.info("rootCfgFiles.length '{}'", rootCfgFiles.size());

			for (File cfgFile : rootCfgFiles) {
				try {
					logger.info("Reading Plugins data from file '{}'", cfgFile.getName());
					IConfigContext configContext = parsePluginCfgFile(cfgFile.getAbsolutePath());
					pluginInfo.configContexts.add(configContext);
				} catch (Exception e) {
					logger.error("Unable to read data from file '" + cfgFile.getName()
							+ "'. The file will be ignored.", e);
					errorCollector.addError("Unable to read plugin : " + cfgFile.getName(), ConfigParseError.ErrorLevel.ERROR);
				}
			}
			
			
			List<File> jarFiles = FileUtil.listFilesRecusivelyByExt(aBasePath.toFile(), "jar");
			logger.info("jarFiles.length '{}'", jarFiles.size());

			ZipInputStream zipis = null;
			for (File jarFile : jarFiles) {
				try {
					logger.info("Reading Plugins data from file '{}'", jarFile.getAbsoluteFile());
					zipis = new ZipInputStream(new FileInputStream(jarFile.getCanonicalFile()));
					ZipEntry ze = null;
					// only the first plugin.cfg entry of each jar is read
					while ((ze = zipis.getNextEntry()) != null) {
						// Only an entry named exactly plugin.cfg matches, which means the root of
						// the jar, not a nested path.
						if (ze.getName().equals(PLUGIN_CFG)) {
							// The parser reads from the zip stream at this entry's data, and the
							// stream ends at the entry's end.
							IConfigContext configContext = parsePluginCfgStream(jarFile.getName(), zipis);
							pluginInfo.configContexts.add(configContext);
							break;
						}
					}
				} catch (Exception e) {
					logger.error("Unable to read data from file '" + jarFile.getName()
							+ "'. The file will be ignored.", e);
					errorCollector.addError("Unable to read plugin : " + jarFile.getName(), ConfigParseError.ErrorLevel.ERROR);
				} finally {
					Cleaner.close(zipis);
				}
			}
			// All jars are recorded whether or not they held a descriptor, and together they later
			// form the directory's class loader.
			pluginInfo.jars = jarFiles.stream().map(File::toPath).collect(Collectors.toList());
			return pluginInfo;
		}
		
		/**
		 * Parse errors go to the shared error collector; a ConfigDefinitionException is only
		 * logged, and the possibly partial context is still returned.
		 */
		private IConfigContext parsePluginCfgFile(String aFileName) {
			IConfigContext context = new ConfigContextImp();
			logger.info("parsePluginCfgFile '{}'", aFileName);
			try {
				IConfigFactory factory = new PluginConfigFactory(aFileName);
				factory.buildConfigContext(context, errorCollector);
			} catch (ConfigDefinitionException e) {
				logger.error("Parse plugin '" + aFileName + "' configuration file exception.", e);
			}
			return context;
		}
		
		private IConfigContext parsePluginCfgStream(String aFileName, InputStream in) {
			IConfigContext context = new ConfigContextImp();
			try {
				// Example: a jar named p.jar gives the stream name "p.jar: plugin.cfg".
				IConfigFactory factory = new PluginConfigFactory(new BufferedReader(
						new InputStreamReader(in, StandardCharsets.UTF_8)),
						new StringBuilder().append(aFileName).append(": ").append(PLUGIN_CFG).toString());
				factory.buildConfigContext(context, errorCollector);
			} catch (ConfigDefinitionException e) {
				logger.error("Parse plugin '" + aFileName + "' configuration file exception.", e);
			}
			return context;
		}

		/**
		 * Per-directory state holding the parsed descriptor contexts, the jars found, and a lazily
		 * created loader over those jars.
		 */
		private static class PluginInfo {
			private List<IConfigContext> configContexts = new ArrayList<>();
			private List<Path> jars = new ArrayList<>();
			private ClassLoader classLoader = null;
			
			/**
			 * Jars that no longer exist when the loader is built are left out.
			 */
			public List<File> getJarFiles() {
				return jars.stream()
						.map(p -> p.toFile())
						.filter(f -> f.exists())
						.collect(Collectors.toList());
			}
			
			public ClassLoader getClassLoader() {
				return getClassLoader(getClass().getClassLoader());
			}
			
			/**
			 * The loader is created on the first call and cached, so later calls ignore aParent;
			 * all plugins of a directory share the loader and the parent chosen first.
			 */
			public ClassLoader getClassLoader(ClassLoader aParent ) {
				if (classLoader == null) {
					classLoader = createClassLoader(getJarFiles(), aParent);
				}
				
				return classLoader;
			}
			
		    /**
		     * A jar whose URL cannot be formed is logged and left out of the loader.
		     */
		    private URLClassLoader createClassLoader(List<File> aJarFiles, ClassLoader aParent) {
		        List<URL> urls = new ArrayList<>();
		        URLClassLoader urlClsLoader = null;
		        List<File> allFiles = new ArrayList<>();
		        allFiles.addAll(aJarFiles);
		        for (File theFile : allFiles) {
		            try {
		                URL url = theFile.toURI().toURL();
		                urls.add(url);
		            } catch (MalformedURLException e) {
		                logger.error("Unable to add classloader: {}", e.getMessage());
		            }
		        }

		        // same as of parent
		        urlClsLoader = new URLClassLoader(urls.toArray(new URL[0]), aParent);
		        return urlClsLoader;
		    }
		}
	}

}
