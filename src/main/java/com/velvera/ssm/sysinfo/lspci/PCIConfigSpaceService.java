package com.velvera.ssm.sysinfo.lspci;

/**
 * Reads the configuration space of PCI functions. PCIDeviceFactory loads the implementation
 * through java.util.ServiceLoader.
 */
public interface PCIConfigSpaceService {
    /**
     * The dword at the offset of the function's configuration space.
     */
    int readPCIConfig(byte aBus, byte aDev, byte aFunc, byte aOffset) throws PCIConfigRequestException;
}
