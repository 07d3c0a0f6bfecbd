package com.velvera.ssm.tmhealth.chip;

/**
 * This is a checked exception, so callers of every chip operation that throws it must catch or
 * declare it.
 */
public class ChipException extends Exception {

    private static final long serialVersionUID = -1429404169955145485L;

    /**
     * <p>Creates a ChipException with a message and a cause.<br>
     *
     */
    public ChipException(String sMsg, Throwable thr) {
        super(sMsg, thr);
    }

    public ChipException(String sMsg) {
        super(sMsg);
    }

    public ChipException(Throwable thr) {
        super(thr);
    }
}
