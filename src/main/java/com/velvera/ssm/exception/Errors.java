/*
 * Static helpers that turn any throwable into an unchecked one and pull out the innermost message.
 */
package com.velvera.ssm.exception;

public final class Errors {

    private Errors() {
    }

    /** The exception itself if unchecked, otherwise wrapped in an InternalErrorException. */
    public static RuntimeException asRuntime(Throwable aError) {
        if (aError instanceof RuntimeException) {
            return (RuntimeException) aError;
        }
        if (aError instanceof Error) {
            // An Error is thrown here instead of being wrapped, so it keeps propagating with its
            // own type.
            throw (Error) aError;
        }
        return new InternalErrorException(aError, aError.getMessage());
    }

    /** The message of the innermost cause (its class name if it has no message). */
    public static String getRootMessage(Throwable aError) {
        if (aError == null) {
            return "";
        }
        Throwable root = aError;
        // The loop also stops at a cause that points to itself. For a RuntimeException wrapping an
        // InternalErrorException that wraps an IOException("disk full"), it ends at the
        // IOException and returns "disk full".
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root.getMessage() != null ? root.getMessage() : root.getClass().getName();
    }
}
