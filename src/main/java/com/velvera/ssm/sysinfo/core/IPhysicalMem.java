/*
 * Contract for reading a range of physical memory and for finding the address of a byte pattern,
 * optionally from a start address.
 */
package com.velvera.ssm.sysinfo.core;

/**
 * Reads and searches physical memory.
 */
public interface IPhysicalMem {
    byte[] getBytes(long aBaseAddress, int aSize);

    long find(byte[] aKeyword);

    long find(long aBaseAddress, byte[] aKeyword);
}
