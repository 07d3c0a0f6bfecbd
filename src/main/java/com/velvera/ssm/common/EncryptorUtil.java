/*
 * Converts passwords to and from their stored form, the Base64 text of their UTF-8 bytes. Both
 * methods pass null through unchanged.
 */
package com.velvera.ssm.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stored passwords are kept Base64-encoded (UTF-8).
 */
public final class EncryptorUtil {

    private EncryptorUtil() {
    }

    public static String encode(String aPlain) {
        if (aPlain == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(aPlain.getBytes(StandardCharsets.UTF_8));
    }

    /** Decodes a stored value; throws IllegalArgumentException if it is not Base64. */
    public static String decode(String aEncoded) {
        if (aEncoded == null) {
            return null;
        }
        // Trimming first lets a value read from a file with a trailing newline or spaces still
        // decode.
        return new String(Base64.getDecoder().decode(aEncoded.trim()), StandardCharsets.UTF_8);
    }
}
