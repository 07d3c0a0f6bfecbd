/*
 * A standalone program that reads every PCI device from /proc/bus/pci/devices, logs the text at
 * info level and writes it to templspci.txt. main calls the three instance methods in that order
 * and passes the same string to both outputs.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.sysinfo.lspci.PCIDevice;
import com.velvera.ssm.sysinfo.lspci.PCIDeviceInfoReader;
import com.velvera.ssm.sysinfo.lspci.PCIDeviceProvider;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestPCIRawData {
    /**
     * A slf4j logger.
     */
    private static Logger logger =
        LoggerFactory.getLogger(TestPCIRawData.class);
    public static void main(String[] args) {
        TestPCIRawData testPciData = new TestPCIRawData();
        String rawData = testPciData.getAllPCIRawData();
        testPciData.displayContent(rawData);
        testPciData.dumpData(rawData, "templspci.txt");

    }
    public String getAllPCIRawData() {
        String devicePath = "/proc/bus/pci/devices";
        PCIDeviceInfoReader reader = new PCIDeviceInfoReader(devicePath);
        PCIDeviceProvider provider = new PCIDeviceProvider(reader);
        // Unlike NetworkAdapterSlotCmdWithAPI, this call passes no QueryRequest, so no Ethernet
        // token is applied.
        List<PCIDevice> devices = provider.findAll();
        List<String> strs = devices.stream().map(d -> d.toString())
            .collect(Collectors.toList());
        // Devices are joined one per line with the platform line separator.
        return String.join(System.lineSeparator(), strs);
    }

    public void dumpData(String content, String fileInfo) {
        try {
            FileUtil.create(content, fileInfo);

        } catch (IOException e) {
            // A failed write is only logged with the exception message. main still finishes
            // normally.
            logger.error("Create PCI data file failed: {}",
                e.getMessage());
        }
    }

    public void displayContent(String content) {
        logger.info("Get PCI Raw Data ======> {}", content);
    }

}
