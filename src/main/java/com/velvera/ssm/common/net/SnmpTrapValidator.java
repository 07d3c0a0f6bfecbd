/*
 * Validates a trap receiver string in fluent style. getInstance makes a fresh validator,
 * validateStrings stores the verdict in mPass and returns the same object, and isPass reads it.
 * Each validateStrings call first resets the verdict, so a reused instance reports only its latest
 * input.
 */
package com.velvera.ssm.common.net;

import java.util.regex.Pattern;

/**
 * Checks a trap receiver as stored in polling.properties: an IPv4 address or a host name, optionally followed by
 * "/port" (1 to 65535).
 */
public final class SnmpTrapValidator {

    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Pattern HOST = Pattern.compile(
            "(?=.*[a-zA-Z])[a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(\\.[a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*");
    /**
     * Allows up to five digits with no leading zero; the range check below caps the value at
     * 65535, so "0" and "70000" fail.
     */
    private static final Pattern PORT = Pattern.compile("[1-9]\\d{0,4}");

    private boolean mPass;

    private SnmpTrapValidator() {
    }

    public static SnmpTrapValidator getInstance() {
        return new SnmpTrapValidator();
    }

    public SnmpTrapValidator validateStrings(String aValue) {
        mPass = false;
        if (aValue == null) {
            return this;
        }
        // Limit -1 keeps empty parts, so "host/" yields an empty port that fails, and "a/b/c"
        // yields three parts and fails.
        String[] parts = aValue.trim().split("/", -1);
        if (parts.length > 2) {
            return this;
        }
        boolean host = IPV4.matcher(parts[0]).matches() || HOST.matcher(parts[0]).matches();
        boolean port = parts.length == 1
                || (PORT.matcher(parts[1]).matches() && Integer.parseInt(parts[1]) <= 65535);
        mPass = host && port;
        return this;
    }

    public boolean isPass() {
        return mPass;
    }
}
