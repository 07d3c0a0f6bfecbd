/*
 * Reads one little-endian dword from a PCI function's configuration file under /proc/bus/pci and
 * turns any I/O failure into PCIConfigRequestException.
 */
package com.velvera.ssm.sysinfo.lspci;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * PCIConfigSpaceService over the Linux files /proc/bus/pci/BB/DD.F.
 */
public class ProcPCIConfigSpaceService implements PCIConfigSpaceService {
    private static final String PROC_BUS_PCI = "/proc/bus/pci/";

    @Override
    public int readPCIConfig(byte aBus, byte aDev, byte aFunc, byte aOffset) throws PCIConfigRequestException {
        // Bus 0x3b, dev 0 and func 1 give /proc/bus/pci/3b/00.1; the masks turn the signed bytes
        // into 0 to 255.
        String path = String.format("%s%02x/%02x.%x", PROC_BUS_PCI, aBus & 0xff, aDev & 0xff, aFunc & 0xff);
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // Without the mask, an offset of 0x80 or more would be negative and seek would throw.
            file.seek(aOffset & 0xff);
            byte[] b = new byte[4];
            // Throws EOFException, which is wrapped below, when fewer than 4 bytes remain after
            // the offset.
            file.readFully(b);
            // Bytes 0x78, 0x56, 0x34, 0x12 become 0x12345678, lowest byte first.
            return (b[0] & 0xff) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16) | ((b[3] & 0xff) << 24);
        } catch (IOException e) {
            throw new PCIConfigRequestException(e);
        }
    }
}
