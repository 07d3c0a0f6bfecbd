package com.velvera.ssm.config.plugin;

import com.velvera.ssm.config.AbstractConfigFactory;
import com.velvera.ssm.config.ConfigDefinitionException;
import com.velvera.ssm.config.IConfigContext;
import com.velvera.ssm.config.parser.ConfigParseError;
import com.velvera.ssm.config.parser.IErrorCollector;

import java.io.BufferedReader;
import java.util.Properties;

/**
 * Plugin configure file reader. Method Note: 
 * (1) init: Get the BufferedReader object of plugin.cfg
 * (2) buildConfigContext: Parse the configuration files into IConfigContext. 
 *     onValidate() is overridden to check if Plugin config must be existed. 
 * 
 */
public class PluginConfigFactory extends AbstractConfigFactory {

    private static final long serialVersionUID = 1L;

    /**
     * Resource name used when the settings give no "cfgFile".
     */
    public static final String DEFAULT_CONFIG_FILENAME = "plugin.cfg";

    /**
     * Constructor.
     * @throws ConfigDefinitionException
     */
    public PluginConfigFactory() throws ConfigDefinitionException {
        super(DEFAULT_CONFIG_FILENAME);
    }

    /**
     * Constructor.
     * 
     * @param aFileName aFileName full path of the target file.
     * @throws ConfigDefinitionException
     */
    public PluginConfigFactory(String aFileName)
            throws ConfigDefinitionException {
        super(aFileName);
    }

    /**
     * To create a factory from a buffered reader and a stream name.
     * 
     * @param aIs
     *            the input stream, which can be null for incremental parsing.
     * @param aStreamName
     *            the stream name, which can be null for incremental parsing.
     */
    public PluginConfigFactory(BufferedReader aIs, String aStreamName) {
        super(aIs, aStreamName);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.velvera.ssm.config.AbstractConfigFactory#init(java.util.Properties
     * )
     */
    @Override
    public void init(Properties setting) throws ConfigDefinitionException {
        // "cfgFile" overrides the default file. The reader and the resource name take the same
        // value, so errors name the file that was actually read.
        if (null != setting && null != setting.get("cfgFile")) {
            setBufferedReader(createConfigReader(setting.get("cfgFile")
                    .toString()));
            setResourceName(setting.get("cfgFile").toString());
        } else {
            setBufferedReader(createConfigReader(DEFAULT_CONFIG_FILENAME));
            setResourceName(DEFAULT_CONFIG_FILENAME);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.velvera.ssm.config.AbstractConfigFactory#buildConfigContext(com
     * .velvera.ssm.config.IConfigContext,
     * com.velvera.ssm.config.parser.IErrorCollector)
     */
    @Override
    public void buildConfigContext(IConfigContext aCfgContext,
            IErrorCollector aErrorCollector) throws ConfigDefinitionException {
        // Reset error collector
        setErrorCollector(aErrorCollector);
        // The error collector is set first so parse errors land in the caller's collector. Read
        // and validation only collect errors; the throw comes after both have run, so one
        // exception carries every problem found.
        readConfig(aCfgContext, getResourceName(),
                new PluginConfigDefinitionProvider());
        validateConfig(aCfgContext);

        // An error of any level, not only a critical one, fails the build.
        if (getErrorCollector().size() > 0) {
            throw new ConfigDefinitionException(this);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velvera.ssm.config.AbstractConfigFactory#onValidate(com.
     * velvera.ssm.config.IConfigContext)
     */
    @Override
    protected void onValidate(IConfigContext aConfigContext) {
        // A file with only action definitions, or with none at all, is rejected here.
        if (aConfigContext.getConfigs(IPluginConfig.class).size() == 0) {
            getErrorCollector()
                    .addError("Plugin config must be set.",
                            ConfigParseError.ErrorLevel.ERROR);
        }
    }
}
