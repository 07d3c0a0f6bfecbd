/*
 * Ends the whole JVM with the given exit status; no code after the call runs.
 */
package com.velvera.ssm.common;

public final class SystemHelper {

    private SystemHelper() {
    }

    public static void exitSystem(int aCode) {
        System.exit(aCode);
    }
}
