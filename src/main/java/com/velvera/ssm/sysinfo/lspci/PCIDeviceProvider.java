package com.velvera.ssm.sysinfo.lspci;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pci device provider
 */
public class PCIDeviceProvider {
    private static Logger logger = LoggerFactory.getLogger(PCIDeviceProvider.class);

    private PCIDeviceInfoReader mPciReader;
    public static final String DEFAULT_PCI_DEVICES_PATH = "/proc/bus/pci/devices";

    /**
     * Constructor
     * @param pciDeviceInfoReader should not be null
     */
    public PCIDeviceProvider(PCIDeviceInfoReader pciDeviceInfoReader) {
        // Not null-checked; a null reader fails on the first findAll call.
        mPciReader = pciDeviceInfoReader;
    }

    /**
     * Find all of the PCI devices from the system
     * @return PCI device list
     */
    public List<PCIDevice> findAll() {
        List<PCIDevice> pciDeviceList = new ArrayList<PCIDevice>();
        List<PCIDeviceInfo> pciInfoList;
        try {
            pciInfoList = mPciReader.read();
        } catch (IOException e) {
            logger.error("provider read fail:", e);
            // Any failure while reading gives an empty list instead of propagating.
            return Collections.emptyList();
        } catch (Throwable e) {
            logger.error("provider read fail:", e);
            return Collections.emptyList();
        }

        for (PCIDeviceInfo deviceInfoItr : pciInfoList) {
            try {
                // The first get() builds the factory. A missing pci.ids file or config service
                // therefore shows up here as IllegalArgumentException, on the first device.
                PCIDevice pciDevice = PCIDeviceFactory.get().create(deviceInfoItr);
                pciDeviceList.add(pciDevice);
            } catch (PCIConfigRequestException e) {
                // skip current devices and get next device.
                logger.error("get pci device fail:", e);
            } catch (IllegalArgumentException e) {
                // terminate immediately due to invalid arguments.
                logger.error("init factory fail:", e);
                // Returning here also discards devices already collected in this call.
                return Collections.emptyList();
            } catch (Throwable e) {
                logger.error("factory fail:", e);
                // Covers UncheckedIOException from loading pci.ids too, and likewise discards what
                // was collected.
                return Collections.emptyList();
            }
        }

        return pciDeviceList;
    }

    /**
     * Find specific PCI devices from the system
     * @param request query request
     * @return PCI device list
     */
    public List<PCIDevice> findAll(QueryRequest request) {
        List<PCIDeviceInfo> pciInfoList;
        try {
            pciInfoList = mPciReader.read();
        } catch (IOException e) {
            logger.error("provider read fail:", e);
            return Collections.emptyList();
        } catch (Throwable e) {
            logger.error("provider read fail:", e);
            return Collections.emptyList();
        }

        //Fetch PCI device related information by vendor and device id.
        if (request.isFetchById()) {
            // isFetchById is checked first, so a request flagged both ways is treated as a lookup
            // by id.
            List<PCIDevice> pciDeviceList = new ArrayList<PCIDevice>();
            String targetVendorId = request.getVendorId();
            String targetDeviceId = request.getDeviceId();

            for (PCIDeviceInfo deviceInfoItr : pciInfoList) {
                // Exact string match against the reader's lowercase 4-digit ids; uppercase or
                // shorter request ids never match.
                if (deviceInfoItr.getVendorId().equals(targetVendorId) && deviceInfoItr.getDeviceId().equals(targetDeviceId)) {

                    try {
                        PCIDevice pciDevice = PCIDeviceFactory.get().create(deviceInfoItr);
                        pciDeviceList.add(pciDevice);
                    } catch (PCIConfigRequestException e) {
                        // skip current devices and get next device.
                        logger.error("get pci device fail:", e);
                    } catch (IllegalArgumentException e) {
                        // terminate immediately due to invalid arguments.
                        logger.error("init factory fail:", e);
                        // Returning here discards any matching devices already built.
                        return Collections.emptyList();
                    } catch (Throwable e) {
                        logger.error("factory fail:", e);
                        return Collections.emptyList();
                    }
                }
            }
            return pciDeviceList;
        }
        //find the devices' data which contain the token from class name, vendor name and device name.
        else if (request.isFetchByToken()) {
            List<PCIDevice> pciDeviceList = new ArrayList<PCIDevice>();
            String targetToken = request.getSpecToken();

            // loop through all PCI devices and match the specified word.
            for (PCIDeviceInfo deviceInfoItr : pciInfoList) {
                try {
                    // Every device is built, including ones that will not match, so one failing
                    // device can end the whole query.
                    PCIDevice pciDevice = PCIDeviceFactory.get().create(deviceInfoItr);
                    // The match is a case-sensitive substring test on class, vendor and device
                    // names.
                    if (pciDevice.getClassName().contains(targetToken) ||
                            pciDevice.getVendorName().contains(targetToken) ||
                            pciDevice.getDeviceName().contains(targetToken)) {
                        pciDeviceList.add(pciDevice);
                    }
                } catch (PCIConfigRequestException e) {
                    // skip current devices and get next device.
                    logger.error("get pci device fail:", e);
                } catch (IllegalArgumentException e) {
                    // terminate immediately due to invalid arguments.
                    logger.error("init factory fail:", e);
                    return Collections.emptyList();
                } catch (Throwable e) {
                    logger.error("factory fail:", e);
                    return Collections.emptyList();
                }
            }
            return pciDeviceList;
        } else {
            // Thrown when the request asks for neither lookup; unlike the other failures, this one
            // is not turned into an empty list.
            throw new IllegalArgumentException("QueryRequest is illegal.");
        }

    }
}
