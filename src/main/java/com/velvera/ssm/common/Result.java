/*
 * Carries the outcome of a check, a success flag and the exceptions met, and renders both as one
 * status message.
 */
package com.velvera.ssm.common;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Outcome of a check: success or not, with the exceptions met on the way.
 */
public class Result {

    private final boolean mSuccess;
    private final Exception[] mExceptions;

    public Result(boolean aSuccess, Exception[] aExceptions) {
        mSuccess = aSuccess;
        // Null becomes an empty array so getMessage and callers can iterate without a check. A
        // given array is stored as it is.
        mExceptions = aExceptions == null ? new Exception[0] : aExceptions;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public Exception[] getExceptions() {
        return mExceptions;
    }

    /** "OK" or "Failed", followed by the exceptions' messages. */
    public String getMessage() {
        String head = mSuccess ? "OK" : "Failed";
        if (mExceptions.length == 0) {
            return head;
        }
        // A null message becomes "null". Example: a failure with messages "a" and "b" gives
        // "Failed: a; b".
        return head + ": " + Arrays.stream(mExceptions).map(e -> String.valueOf(e.getMessage()))
                .collect(Collectors.joining("; "));
    }
}
