package com.velvera.ssm.config.parser;

import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.config.server.IDirectiveConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Handle the directory definition for configure files.
 */
public class CfgDirectoryIncludeState extends CfgFileIncludeState {

    public static final String INCLUDE_DIR_KEY = "cfg_dir=";
    private static Logger logger = LoggerFactory
            .getLogger(CfgDirectoryIncludeState.class);

    /**
     * Constructor.
     * 
     * @param aParser
     */
    public CfgDirectoryIncludeState(ConfigParser aParser) {
        super(aParser);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velvera.ssm.config.parser.AbstractLineState#handle(java.lang.String)
     */
    @Override
    public void handle(String aLine) {
        // cfg_dir = x:\xxx\\ccc
        if (aLine.indexOf(INCLUDE_DIR_KEY) != 0) {
            // Only a line that begins with "cfg_dir=" is handled; a line with the key anywhere
            // else is ignored without an error.
            return;
        }
        String line = aLine.substring(INCLUDE_DIR_KEY.length());
        line = StringUtil.getIncludedFilePath(line, getParser().getFilePath());
        File dir = new File(line);

        // A missing path or a plain file is reported as CRITICAL, and nothing from it is
        // registered or included.
        if (!dir.isDirectory()) { // check if directory exists.
            ConfigParseError error = new ConfigParseError(getParser().getLineNum(),
                    "The value of cfg_dir= is not a directory: '" + line + "' ");
            error.setFilePath(dir.getPath());
            error.setLevel(ConfigParseError.ErrorLevel.CRITICAL);
            getParser().getErrorCollector().addError(error);
            return;
        }

        // register the directive itself with its file path and line number
        IDirectiveConfig directiveCfg = ParserUtil.addDirectiveConfig(
                INCLUDE_DIR_KEY, StringUtil.getSecond(aLine, "="), getParser());
        getParser().addFilePathRefMap(directiveCfg);  
        getParser().addLineNumRefMap(directiveCfg, getParser().getDefineLineNumber());
        
        try {
            // full path of the directory
            getParser().getConfigContext().addFolder(dir.getCanonicalPath());
        } catch (IOException ex) {
            // A failed canonical path only logs a warning; the files below are still included.
            logger.warn("Include directory fail:", ex);
        }

        // add files of directory
        List<File> fileList = FileUtil.listFilesRecusivelyByExt(dir, "cfg");
        // Finds files with the "cfg" extension recursively and feeds each one to the file-include
        // handling as a "cfg_file=" line. An empty directory adds only the directive.
        for (File includeFile : fileList) {
            getParser().setDefineLineNumber(-1); // Set the line number to -1, because it's not accurate. 
                                                // The defined line number have been added to 
                                                // LineNumRefMap in above. 
            super.handle("cfg_file=" + includeFile.getAbsolutePath());
        }
    }

}
