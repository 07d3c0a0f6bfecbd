/*
 * Collects the model, serial number, controller, manufacturer and SCSI level of one Linux block
 * device by running several external commands as one composite call and storing the parsed fields
 * through the inherited setters. The constructor reduces a device path to a short name and flags
 * NVMe devices. It then picks a query path: names beginning with h and NVMe devices use the
 * HdparmModelCmd family, and all others read model, vendor and SCSI level first. getInterfaceType
 * classifies the device from the name and those stored fields, so its answer depends on a query
 * path having run.
 */
package com.velvera.ssm.sysinfo.element.diskdrive.impl;

import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.impl.CatBlockModelCmd;
import com.velvera.ssm.sysinfo.command.impl.CatBlockScsiLevelCmd;
import com.velvera.ssm.sysinfo.command.impl.CatBlockVendorCmd;
import com.velvera.ssm.sysinfo.command.impl.CompositeCommandWithColon;
import com.velvera.ssm.sysinfo.command.impl.HddControllerCmd;
import com.velvera.ssm.sysinfo.command.impl.HddIdeControllerCmd;
import com.velvera.ssm.sysinfo.command.impl.HddSerialNoCmd;
import com.velvera.ssm.sysinfo.command.impl.HdparmModelCmd;
import com.velvera.ssm.sysinfo.element.diskdrive.DiskInterfaceTypeEnum;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxDiskDrive extends DiskDrive {

    private static Logger logger = LoggerFactory.getLogger(LinuxDiskDrive.class);
    private static final String DEFAULT_CONTROLLER_NAME = "Unknown Controller";
    private String mScsiLevel = null;
    private String mDiskName = null;
    /**
     * Decided once in the constructor; it selects the query path and whether the controller
     * command is added.
     */
    private boolean isNvme = false;

    /**
     * Constructor.
     * @param aFullDiskName full disk name, e.g. /dev/sda
     */
    public LinuxDiskDrive(String aFullDiskName) {
        // With a null or empty name the short name stays null, no command runs, and
        // getInterfaceType reports UNKNOWN.
        if ((null == aFullDiskName) || (aFullDiskName.isEmpty())) {
            return;
        }

        mDiskName = getUniqueDeviceName(aFullDiskName);
        isNvme = isNvmeDisk();
        logger.debug("DiskName = {}", mDiskName);
        parseCompoundQuery();
    }

    /**
     * Extract unique disk device name from full disk device name.
     * e.g. /dev/sda will return sda.
     * @param aName full disk device name
     * @return unique disk device name
     */
    private String getUniqueDeviceName(String aName) {
        // Example: /dev/sda splits into an empty string, dev and sda, so index 2 gives sda; a bare
        // sda splits into one part and yields null, leaving the object unqueried.
        String[] names = aName.split("/");
        if (3 > names.length) {
            return null;
        }
        String name = names[2];

        return name;
    }

    /**
     * Combination of parsing command back.
     */
    private void parseCompoundQuery() {
        if (null == mDiskName) {
            return;
        }

        // The h test comes before the NVMe test, and NVMe names reuse the IDE path below.
        if (mDiskName.startsWith("h")) {
            handleIdeCompoundQuery();
        } else if (isNvme) {
            handleNvmeCompoundQuery();

        } else {
            handleNonIdeCompoundQuery();
        }
    }

    private boolean isNvmeDisk() {
        if (mDiskName == null) {
            return false;
        } else {
            return mDiskName.toUpperCase(Locale.ENGLISH).startsWith("NVMe".toUpperCase(Locale.ENGLISH));
        }
    }

    private void handleNvmeCompoundQuery() {
        handleIdeCompoundQuery();
    }

    /**
     * Reads the parsed list by position: 0 model, 1 serial, 2 controller, with index 2 never read
     * for NVMe because the controller command is not added. A null parse result leaves every field
     * empty, and a blank controller falls back to Unknown Controller; manufacturer and SCSI level
     * are always stored empty.
     */
    private void handleIdeCompoundQuery() {
        String model = "";
        String serialNo = "";
        String controllerName = "";
        String manufacturer = ""; // Not available, reserved property
        String scsiLevel = ""; // Not available, reserved property
        // Encapsulate these commands
        ICommand modelCmd = new HdparmModelCmd();
        ICommand serialnoCmd = new HddSerialNoCmd();
        ICommand ctrlCmd = new HddIdeControllerCmd();
        modelCmd.setArgument(mDiskName);
        serialnoCmd.setArgument("", mDiskName);
        ctrlCmd.setArgument(mDiskName);
        // Invoke and parse them
        ICommand compound = new CompositeCommandWithColon();
        compound.add(modelCmd);
        compound.add(serialnoCmd);
        if (!isNvme) {
            compound.add(ctrlCmd);
        }
        List<Object> values = (List) (compound.parse(compound.execute()));
        if (null != values) {
            model = (String) values.get(0);
            serialNo = (String) values.get(1);
            controllerName = isNvme ? "NVMe" : (String) values.get(2);
        }
        // Update the values
        setModel(model);
        setSerialNumber(serialNo);
        setManufacturer(manufacturer);
        setController(controllerName.trim().equals("") ?
                DEFAULT_CONTROLLER_NAME : controllerName);
        setScsiLevel(scsiLevel);
    }

    /**
     * The order of the add calls fixes positions 0 to 4 of the parsed list, so reordering them
     * would shift every field read below.
     */
    private void handleNonIdeCompoundQuery() {
        String model = "";
        String serialNo = "";
        String controllerName = "";
        String manufacturer = "";
        String scsiLevel = "";
        // Encapsulate these commands
        ICommand modelCmd = new CatBlockModelCmd();
        ICommand vendorCmd = new CatBlockVendorCmd();
        ICommand scsiLevelCmd = new CatBlockScsiLevelCmd();
        ICommand serialnoCmd = new HddSerialNoCmd();
        ICommand ctrlCmd = new HddControllerCmd();
        modelCmd.setArgument(mDiskName);
        vendorCmd.setArgument(mDiskName);
        scsiLevelCmd.setArgument(mDiskName);
        serialnoCmd.setArgument("", mDiskName);
        ctrlCmd.setArgument("", mDiskName);
        // Invoke and parse them
        ICommand compound = new CompositeCommandWithColon();
        compound.add(modelCmd);
        compound.add(vendorCmd);
        compound.add(scsiLevelCmd);
        compound.add(serialnoCmd);
        compound.add(ctrlCmd);
        List<Object> values = (List) (compound.parse(compound.execute()));
        if (null != values) {
            model = (String) values.get(0);
            manufacturer = (String) values.get(1);
            scsiLevel = (String) values.get(2);
            serialNo = (String) values.get(3);
            controllerName = (String) values.get(4);
        }
        // Update the values
        setModel(model);
        setSerialNumber(serialNo);
        setManufacturer(manufacturer);
        setController(controllerName.trim().equals("") ?
                DEFAULT_CONTROLLER_NAME : controllerName);
        setScsiLevel(scsiLevel);

        // Append manufacturer text to model text when the disk is SCSI.
        if (DiskInterfaceTypeEnum.SCSI == getInterfaceType()) {
            setModel(getManufacturer() + " " + getModel());
        }
    }

    /**
     * The first matching check wins: null name or model gives UNKNOWN, an h prefix IDE, a
     * lower-case nvme prefix SCSI, an empty manufacturer UNKNOWN, vendor ATA IDE, a model starting
     * with USB or equal to AMI Virtual Floppy USB, SCSI level 3 USB, and anything else SCSI.
     */
    public DiskInterfaceTypeEnum getInterfaceType() {

        if ((null == mDiskName) ) {
            return DiskInterfaceTypeEnum.UNKNOWN;
        }
        if (null == getModel()) {
            return DiskInterfaceTypeEnum.UNKNOWN;
        }
        if (mDiskName.startsWith("h")) {
            return DiskInterfaceTypeEnum.IDE;
        }
        if (mDiskName.startsWith("nvme")) {
            return DiskInterfaceTypeEnum.SCSI;
        }
        if (getManufacturer().equals("")) {
            return DiskInterfaceTypeEnum.UNKNOWN;
        }
        if (getManufacturer().equalsIgnoreCase("ATA")) {
            return DiskInterfaceTypeEnum.IDE;
        }
        if (getModel().startsWith("USB")) {
            return DiskInterfaceTypeEnum.USB;
        }
        if (getModel().equalsIgnoreCase("AMI Virtual Floppy")) {
            return DiskInterfaceTypeEnum.USB;
        }

        if (getScsiLevel().equalsIgnoreCase("3")) {
            return DiskInterfaceTypeEnum.USB;
        }
        return DiskInterfaceTypeEnum.SCSI;
    }

    @Override
    public String getName() {
        return mDiskName;
    }

    private String getScsiLevel() {
        return mScsiLevel;
    }

    public void setScsiLevel(String aScsiLevel) {
        mScsiLevel = aScsiLevel;
    }
}
