package com.velvera.ssm.common;

/**
 * Names shown by the command-line programs.
 */
public final class SD5RebrandingUtil {

    /**
     * The private constructor leaves only the static methods in use.
     */
    private SD5RebrandingUtil() {
    }

    public static String getProductFullName() {
        return Consts.SD5_FULLNAME;
    }

    public static String getProductCommandName() {
        return Consts.SD5_COMMANDNAME;
    }

    public static String getManufactureName() {
        return "Velvera";
    }

    public static String getCopyRight() {
        return "Copyright (c) " + getManufactureName() + ". All rights reserved.";
    }
}
