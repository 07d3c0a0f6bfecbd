/*
 * Holds the fixed file names and folder paths of the health model, built from Consts with the
 * platform separator. The class has only static constants and a private constructor, so it is
 * never instantiated.
 */
package com.velvera.ssm.tmhealth;

import com.velvera.ssm.common.Consts;

import java.io.File;

/**
 * Names and paths of the health model files.
 */
public final class TMHealthConstants {

    /** Native sensor library loaded through JNA. */
    public static final String SUPERMON = "supermon";

    /** Config folder relative to the home folder, with a trailing separator. */
    public static final String CONFIG_PATH = "config" + File.separator;

    public static final String CONFIG_FULL_PATH = Consts.SD5_CONFIG_PATH;

    /**
     * A separator is added between the config folder and the file name here, unlike CONFIG_PATH,
     * which carries its own trailing one.
     */
    public static final String SUPERD_INI_FULL_PATH = CONFIG_FULL_PATH + File.separator + "SuperD.ini";

    /** Cache folder with a trailing separator. */
    public static final String CACHE_FULL_PATH = Consts.SD5_CACHE_PATH + File.separator;

    private TMHealthConstants() {
    }
}
