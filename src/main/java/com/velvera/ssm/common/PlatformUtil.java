/*
 * Answers platform questions from JVM system properties; the OS name is read once when the class
 * loads.
 */
package com.velvera.ssm.common;

public final class PlatformUtil {

    public static final String newline = System.lineSeparator();

    /**
     * Lower-cased so the prefix tests ignore case; a missing property becomes empty text and every
     * test returns false.
     */
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

    private PlatformUtil() {
    }

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isLinux() {
        return OS_NAME.startsWith("linux");
    }

    public static boolean is64BitJava() {
        String model = System.getProperty("sun.arch.data.model");
        // Prefers the JVM's data model property and falls back to os.arch only when it is absent.
        return model != null ? "64".equals(model) : System.getProperty("os.arch", "").contains("64");
    }

    public static boolean is64BitLinux() {
        return isLinux() && System.getProperty("os.arch", "").contains("64");
    }
}
