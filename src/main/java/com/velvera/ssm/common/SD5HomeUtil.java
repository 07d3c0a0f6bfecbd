/*
 * Resolves relative paths against a process-wide home folder held in one static field. The field
 * starts at Consts.SD5_PATH, and a test can redirect it for every later caller.
 */
package com.velvera.ssm.common;

import java.io.File;

/**
 * Resolves paths under the home folder. Tests may point the home folder elsewhere.
 */
public final class SD5HomeUtil {

    private static String sHomePath = Consts.SD5_PATH;

    private SD5HomeUtil() {
    }

    public static String getSD5HomePath() {
        return sHomePath;
    }

    public static void setTestingSD5HomePath(String aPath) {
        sHomePath = aPath;
    }

    /** Returns the relative path under the home folder; an absolute path is returned as it is. */
    public static String getPath(String aRelativePath) {
        if (new File(aRelativePath).isAbsolute()) {
            return aRelativePath;
        }
        // Plain concatenation with the platform separator; for example, home /opt/x and "conf/a"
        // give /opt/x/conf/a on Unix.
        return sHomePath + File.separator + aRelativePath;
    }
}
