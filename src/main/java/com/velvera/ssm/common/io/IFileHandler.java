/*
 * Reads and writes one kind of file; each call names the file it works on.
 */
package com.velvera.ssm.common.io;

/**
 * Reads and writes one kind of file; FileLockHandler runs it under a lock.
 */
public interface IFileHandler {

    void write(Object aObj, String aFileName);

    Object read(String aFileName);
}
