package com.velvera.ssm.sysinfo.lspci;

import com.velvera.ssm.common.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pci device info provider
 */
public class PCIDeviceInfoReader {
    private static Logger logger = LoggerFactory.getLogger(PCIDeviceInfoReader.class);

    private String mPciPath;

    /**
     * Constructor
     * @param pciPath pci device file path
     */
    public PCIDeviceInfoReader(String pciPath) {
        mPciPath = pciPath;
    }

    /**
     * Read pci device info information by the pci path 
     * @return PCI device info list
     * @throws IOException Error getting pci device info list
     */
    public List<PCIDeviceInfo> read() throws IOException {
        File file = new File(mPciPath);
        List<PCIDeviceInfo> pciDeviceList = new ArrayList<PCIDeviceInfo>();

        String rawData = FileUtil.getContent(file);
        // Splits on any of the separator characters and drops empty tokens, so blank lines and a
        // trailing newline yield no entries.
        StringTokenizer stringTokens = new StringTokenizer(rawData, System.lineSeparator());
        // A line must start with the hex bus/devfn field, a tab, then the hex vendor+device field.
        // Lines that do not match are skipped silently.
        Pattern p = Pattern.compile("([a-f0-9]+)[\\t]([a-f0-9]+).*");

        while (stringTokens.hasMoreTokens()) {
            PCIDeviceInfo deviceInfo = new PCIDeviceInfo();
            Matcher matcher = p.matcher(stringTokens.nextToken());

            if (matcher.matches()) {
                // Get bus, dev, func info from first token.
                int firstRawData = Integer.parseInt(matcher.group(1), 16);
                // devfn sits in the low byte, e.g. 0x00f9 gives bus 0, dev 31 (0xf9 >> 3) and func
                // 1 (0xf9 & 7).
                deviceInfo.setBus((byte) getBus(firstRawData));
                deviceInfo.setDev((byte) getDev(firstRawData));
                deviceInfo.setFunc((byte) getFun(firstRawData));

                // Get vendor, device info from second token.
                String secondRawData = matcher.group(2);
                // The first four hex digits are the vendor and the next four the device. A field
                // shorter than 8 digits throws StringIndexOutOfBoundsException, which the provider
                // catches as a read failure.
                deviceInfo.setVendorId(secondRawData.substring(0, 4));
                deviceInfo.setDeviceId(secondRawData.substring(4, 8));

                // Add the device info into a List
                pciDeviceList.add(deviceInfo);
            }
        }
        return pciDeviceList;
    }

    private int getBus(int rawData) {
        return (rawData >> 8) & 0xff;
    }

    private int getDev(int rawData) {
        return (rawData >> 3) & 0x1f;
    }

    private int getFun(int rawData) {
        return rawData & 0x7;
    }
}
