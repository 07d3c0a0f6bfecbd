/*
 * JNA binding to the C library functions that open a file descriptor, report the page size, map a
 * range into memory and release it again.
 */
package com.velvera.ssm.sysinfo.core;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * The C library calls used to read physical memory.
 */
public interface CLibrary extends Library {
    /**
     * Loaded when the interface is first initialised; if no library named c can be loaded, that
     * initialisation fails.
     */
    CLibrary INSTANCE = Native.load("c", CLibrary.class);

    int open(String aPath, int aFlags);

    int close(int aFd);

    int getpagesize();

    Pointer mmap(Pointer aAddress, long aLength, int aProt, int aFlags, int aFd, long aOffset);

    int munmap(Pointer aAddress, long aLength);
}
