package com.velvera.ssm.sysinfo.lspci;

import com.github.marandus.pciid.model.Device;
import com.github.marandus.pciid.model.DeviceClass;
import com.github.marandus.pciid.model.DeviceSubclass;
import com.github.marandus.pciid.model.Vendor;
import com.github.marandus.pciid.service.PciIdsDatabase;
import com.velvera.ssm.common.io.FileUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pci device Factory
 */
public class PCIDeviceFactory {
    private static Logger logger = LoggerFactory.getLogger(PCIDeviceFactory.class);

    /**
     * Built on the first get() and reused for all later calls.
     */
    private static PCIDeviceFactory instance;
    private PCIConfigSpaceService pciConfigSpaceService;
    private PciIdsDatabase pciIdsDatabase;

    public static final String SLES_PCI_IDS_PATH = "/usr/share/pci.ids";
    public static final String RHEL_PCI_IDS_PATH = "/usr/share/hwdata/pci.ids";

    /**
     * Private constructor. Normal programmers should use get() instead.
     * 
     * @param aPciIdFile path of pci id file.
     * @param aPciConfigSpaceService PCI Config Space Service.
     */
    private PCIDeviceFactory(String aPciIdFile, PCIConfigSpaceService aPciConfigSpaceService) {
        // findDefaultPath returns null when neither pci.ids location exists. That surfaces here as
        // IllegalArgumentException, which PCIDeviceProvider treats as fatal.
        if (aPciIdFile == null) {
            throw new IllegalArgumentException("Can't find pci.ids file.");
        }
        // loadDefaultPCIConfigService returns null when no implementation is registered.
        if (aPciConfigSpaceService == null) {
            throw new IllegalArgumentException("PCIConfigSpaceService can't be null.");
        }
        pciConfigSpaceService = aPciConfigSpaceService;

        // Load pci.ids
        try (InputStream is = new FileInputStream(aPciIdFile)) {
            // If loading fails, the UncheckedIOException escapes get() before instance is
            // assigned, so the next get() tries again.
            pciIdsDatabase = new PciIdsDatabase();
            pciIdsDatabase.loadStream(is);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }

    }

    /**
     * Get the singleton object.
     */
    public static PCIDeviceFactory get() {
        // instance stays null until a constructor call completes without throwing.
        if (instance == null) {
            instance = new PCIDeviceFactory(findDefaultPath(), loadDefaultPCIConfigService());
        }

        return instance;
    }

    /**
     * create PCI device
     * 
     * @param aInfo PCI device info
     * @return PCI Device
     * @throws PCIConfigRequestException Throw PCIConfigRequestException if vendor is null.
     */
    public PCIDevice create(PCIDeviceInfo aInfo) throws PCIConfigRequestException {
        logger.debug("PCIDeviceInfo = {}", aInfo.toString());

        // Read class code and revision from config space offset 0x08.
        int pciCfg = pciConfigSpaceService.readPCIConfig(aInfo.getBus(), aInfo.getDev(), aInfo.getFunc(), (byte) 8);
        // Dword at 0x08: bits 31-24 are the base class, 23-16 the subclass and 7-0 the revision;
        // bits 15-8 are not used. E.g. 0x06040001 gives class "06", subclass "04", rev 1.
        String classId = String.format("%02X", (pciCfg >> 24) & 0xff).toLowerCase();
        String subclassId = String.format("%02X", (pciCfg >> 16) & 0xff).toLowerCase();
        byte rev = (byte) (pciCfg & 0xff);

        logger.debug("pciCfg={}, classId = {}, subclassId= {}, rev={}", String.format("%02X", pciCfg), classId, subclassId, rev);

        // Vendor and device ids are the 4-hex-digit lowercase strings cut out by
        // PCIDeviceInfoReader.
        Vendor vendor = pciIdsDatabase.findVendor(aInfo.getVendorId());
        Device device = pciIdsDatabase.findDevice(aInfo.getVendorId(), aInfo.getDeviceId());

        // Vendor should not be null.
        if (vendor == null) {
            throw new PCIConfigRequestException("Fetch PCI vendor null.");
        }

        PCIDevice pciDevice = new PCIDevice();
        pciDevice.setVendorName(vendor.getName());
        // An unknown device id still yields a device, named from its raw id, e.g. "Device 1533".
        // An unknown vendor does not.
        pciDevice.setDeviceName((device != null) ? device.getName() : "Device " + aInfo.getDeviceId());
        pciDevice.setClassName(fetchClassName(classId, subclassId));
        pciDevice.setRev(rev);
        pciDevice.setBus(aInfo.getBus());
        pciDevice.setDev(aInfo.getDev());
        pciDevice.setFunc(aInfo.getFunc());

        logger.debug(">>> {}\n", pciDevice.toString());
        return pciDevice;
    }

    /**
     * Get PCI Class Id.
     * @param aClassId Class ID.
     * @param aSubclassId Subclass ID.
     * @return a PCI class name.
     * @throws PCIConfigRequestException Throw PCIConfigRequestException if getting PCI device class failed.
     */
    private String fetchClassName(String aClassId, String aSubclassId) throws PCIConfigRequestException {
        // The subclass name is preferred. If only the class is known, the combined code is
        // appended, e.g. class "06", subclass "80" gives "<class name> [0680]".
        DeviceSubclass deviceSubclass = pciIdsDatabase.findDeviceSubclass(aClassId, aSubclassId);
        if (deviceSubclass != null) {
            return deviceSubclass.getName();
        }

        DeviceClass deviceClass = pciIdsDatabase.findDeviceClass(aClassId);
        if (deviceClass != null) {
            return deviceClass.getName() + " [" + aClassId + aSubclassId + "]";
        }

        // Throw a exception when getting PCI device class failed.
        throw new PCIConfigRequestException("Fetch PCI device class null.");
    }

    /**
     * Get a default path of PCI.ids file path.
     * @return null if can't find pci.ids file.
     */
    private static String findDefaultPath() {
        // The SLES location is checked before the RHEL one; the first existing file wins.
        if (FileUtil.isExist(SLES_PCI_IDS_PATH)) {
            logger.debug("Find pci.ids path = {}", SLES_PCI_IDS_PATH);
            return SLES_PCI_IDS_PATH;
        }
        if (FileUtil.isExist(RHEL_PCI_IDS_PATH)) {
            logger.debug("Find pci.ids path = {}", RHEL_PCI_IDS_PATH);
            return RHEL_PCI_IDS_PATH;
        }
        return null;
    }

    /**
     * Load a default PCI config service.
     *
     * @return PCIConfigSpaceService Impl class.
     */
    private static PCIConfigSpaceService loadDefaultPCIConfigService() {

        // Only the first non-null provider found on this class's loader is used; any others are
        // ignored.
        ServiceLoader<PCIConfigSpaceService> loader = ServiceLoader.load(PCIConfigSpaceService.class,
                PCIDeviceFactory.class.getClassLoader());
        Iterator<PCIConfigSpaceService> ir = loader.iterator();

        PCIConfigSpaceService service = null;
        while (ir.hasNext()) {
            service = ir.next();
            if (service != null) {
                break;
            }
        }
        return service;
    }
}
