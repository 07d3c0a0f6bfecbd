/*
 * Constants shared by every program: product and command names, plus paths built from the working
 * folder. All of them are computed once, when the class is initialized.
 */
package com.velvera.ssm.common;

import java.io.File;

/**
 * Names and paths shared by every program. All paths lie under the home folder, which is the
 * working folder the programs are started in.
 */
public final class Consts {

    /**
     * Read once at class initialization, so a later change of user.dir does not move these paths.
     */
    public static final String SD5_PATH = new File(System.getProperty("user.dir")).getAbsolutePath();
    /**
     * The trailing separator lets the paths below append a plain folder name.
     */
    public static final String SD5_HOME = SD5_PATH + File.separator;

    public static final String SD5_FULLNAME = "SSM Agent";
    public static final String SD5_NAME = "SSMAgent";
    public static final String SD5_SHORTNAME = "SSM";
    public static final String SD5_KEY = "ssmagent";
    public static final String SD5_COMMANDNAME = "ssmhealth";
    public static final String SD5_WEB = "SSM Agent Web";
    public static final String SD5_WEB_CONTEXT = "/";
    public static final String SD5_START_SC_COMMANDNAME = "startAgent";
    public static final String SD5_STOP_SC_COMMANDNAME = "stopAgent";

    public static final String SD5_CONFIG_PATH = SD5_HOME + "config";
    public static final String SD5_CACHE_PATH = SD5_HOME + "cache";
    /**
     * Tray settings share the config folder.
     */
    public static final String SD5_TRAY_PATH = SD5_CONFIG_PATH;

    public static final String BMC_CREDENTIAL_CACHE = SD5_CACHE_PATH + File.separator + "bmc_credential.cache";
    public static final String BMC_CREDENTIAL_CACHE_KEY = SD5_CACHE_PATH + File.separator + "bmc_credential.key";
    /**
     * The lock file name is the key file name with .lock added.
     */
    public static final String BMC_CREDENTIAL_CACHE_KEY_LOCK = BMC_CREDENTIAL_CACHE_KEY + ".lock";

    private Consts() {
    }
}
