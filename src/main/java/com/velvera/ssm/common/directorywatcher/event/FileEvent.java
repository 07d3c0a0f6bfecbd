/*
 * Record of one file change: the file and its kind as a plain int TypeEnum code, which
 * TypeEnum.valueOf turns back into a kind.
 */
package com.velvera.ssm.common.directorywatcher.event;

import java.io.File;

/**
 * One change of a watched file; the type is a TypeEnum value.
 */
public class FileEvent {

    private final File mFile;
    private final int mType;

    public FileEvent(File aFile, int aType) {
        mFile = aFile;
        mType = aType;
    }

    public File getFile() {
        return mFile;
    }

    public int getType() {
        return mType;
    }
}
