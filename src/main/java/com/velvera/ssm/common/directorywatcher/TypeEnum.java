/*
 * Kinds of file change, with the int codes carried in FileEvent. valueOf(int) turns a code back
 * into a kind and gives null, not an exception, for an unknown code.
 */
package com.velvera.ssm.common.directorywatcher;

/**
 * Kinds of change a DirectoryWatcher reports.
 */
public enum TypeEnum {
    CREATED(1), MODIFIED(2), DELETED(3);

    private final int mValue;

    TypeEnum(int aValue) {
        mValue = aValue;
    }

    public int getValue() {
        return mValue;
    }

    /** The kind with this value; null if there is none. */
    public static TypeEnum valueOf(int aValue) {
        for (TypeEnum t : values()) {
            if (t.mValue == aValue) {
                return t;
            }
        }
        return null;
    }
}
