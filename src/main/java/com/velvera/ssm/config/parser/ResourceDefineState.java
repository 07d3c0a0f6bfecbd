/*
 * Handles one user-defined macro line of a configuration file and picks the state for the line
 * after it. handle() takes the user-defined macro config from the shared config context, creating
 * it on first use, and splits the line at '='. When exactly two parts result, it stores name to
 * value in the macro map and records the entry in the parser's file-path and line-number maps.
 * getNextState() stays here for further macro lines and comments, passes 'resource_file=' lines to
 * the include state, and reports anything else as an error.
 */
package com.velvera.ssm.config.parser;

import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.config.IConfigContext;
import com.velvera.ssm.config.IRootConfig;
import com.velvera.ssm.config.server.IUserDefinedMacroConfig;
import com.velvera.ssm.config.server.internal.UserDefinedMacroConfigImp;

import java.util.List;

/**
 * State class for dealing with String line of "Resource" definition.
 */
public class ResourceDefineState extends AbstractLineState {

    /**
     * Constructor.
     * 
     * @param aParser
     */
    public ResourceDefineState(ConfigParser aParser) {
        super(aParser);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velvera.ssm.config.parser.AbstractLineState#handle(java.lang.String)
     */
    @Override
    public void handle(String aLine) {
        IConfigContext configContext = getParser().getConfigContext();
        IRootConfig config = null;
        config = configContext.getConfig(IUserDefinedMacroConfig.class, IUserDefinedMacroConfig.KEY);

        // The first macro line creates the config and adds it to the context; reading it back
        // through getConfig means every later line works on the instance the context holds, so all
        // macros land in one map.
        if (null == config) {
            configContext.addConfig(new UserDefinedMacroConfigImp());
            config = configContext.getConfig(IUserDefinedMacroConfig.class, IUserDefinedMacroConfig.KEY);
        }
        IUserDefinedMacroConfig macroConfig = (IUserDefinedMacroConfig) config;

        List<String> macro = StringUtil.splitCommand(aLine, '=', true);
        // A line that does not split into exactly two parts is skipped without an error here, yet
        // the object state below is still reset.
        if (2 == macro.size()) {
            macroConfig.getMacros().put(macro.get(0), macro.get(1));
            
            //add user-defined macro to LineNumRefMap and FilePathRefMap. The macro name has 
            //been appended with '='.
            IRootConfig resConfig = ParserUtil.addResourceConfig(macro.get(0) + "=", macro.get(1), getParser());
            getParser().addFilePathRefMap(resConfig);
            getParser().addLineNumRefMap(resConfig, getParser().getDefineLineNumber());            
        }

        // Clearing the object type and definition after every macro line keeps any partial object
        // block from carrying over into the lines that follow.
        getParser().setObjectType(null);
        getParser().getObjectDefinition().clear();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velvera.ssm.config.parser.IParserState#getNextState(java.lang.String)
     */
    @Override
    public ILineState getNextState(String aLine) {
        if (StringUtil.isUserDefinedMacroDefinition(aLine)) {
            return getParser().RESOURCE_DEFINE_STATE.init(getParser());
        } else if (aLine.indexOf("resource_file=") == 0) {
            return getParser().RESOURCE_INCLUDE_STATE.init(getParser());
        } else if (StringUtil.isComment(aLine)) {
            return this;
        } else {
            getParser().getErrorCollector().addError(
                    "Unexpected token or statement '" + aLine + "'",
                    getParser().getLineNum(), getParser().getFilePath(),
                    ConfigParseError.ErrorLevel.ERROR);
            // After the unexpected line is reported, the next line is still handled by this state,
            // so it can be read as a macro, an include or a comment.
            return getParser().RESOURCE_DEFINE_STATE.init(getParser());
        }
    }
}
