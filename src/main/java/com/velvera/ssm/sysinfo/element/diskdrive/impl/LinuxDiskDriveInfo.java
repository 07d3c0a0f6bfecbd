/*
 * Builds one row of disk attributes per Linux disk from fdisk output, enriched with per-device
 * command queries. getRecords runs fdisk on the disk names the detected OS type lists, and execute
 * turns that text into DiskDrive objects. It then drops disks whose PCI data matches a MegaRAID
 * adapter and fills enclosure and slot from BIOS SATA data. NVMe partitions are grouped under one
 * key per controller and emitted after the other disks. The OS type is detected once at class load
 * and the SATA data is cached in a static field shared by all instances.
 */
package com.velvera.ssm.sysinfo.element.diskdrive.impl;

import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.command.impl.CatEtcIssueCmd;
import com.velvera.ssm.sysinfo.command.impl.HasMegaRAIDCmd;
import com.velvera.ssm.sysinfo.command.impl.HddPciInfoCmd;
import com.velvera.ssm.sysinfo.core.ostype.OSTypeEnum;
import com.velvera.ssm.sysinfo.element.diskdrive.DiskInterfaceTypeEnum;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxDiskDriveInfo extends AbstractSD5DiskDriveInfo
        implements ICommandParser {
    private static Logger logger = LoggerFactory.getLogger(LinuxDiskDriveInfo.class);
    protected static final String COMMAND_NOT_FOUND = "command not found";
    /**
     * Replaced at class load by the type parsed from the CatEtcIssueCmd output; it lists the disk
     * names and turns fdisk text into drives.
     */
    private static OSTypeEnum mOsType = OSTypeEnum.RHEL;
    /**
     * Fetched on the first execute call; a null result is fetched again on the next call.
     */
    private static BiosSataInfo mSataInfo = null;
    private List<String> mLinuxDiskNames = null;

    static {
        // Determine the OS type
        ICommand captionCmd = new CatEtcIssueCmd();
        String caption = (String) (captionCmd.parse(captionCmd.execute()));
        mOsType = OSTypeEnum.parseType(caption);
    }

    public String[][] getRecords() {
        // An empty array, not null, is returned when there are no disk names or no fdisk output.
        String[][] result = new String[0][];
        String strFdisk = getFdiskContent();
        if (null == strFdisk || strFdisk.isEmpty()) {
            return result;
        }

        result = execute(strFdisk);
        logger.info("{} disk drive found.", result.length);
        return result;
    }

    private String getFdiskContent() {
        mLinuxDiskNames = mOsType.enumLinuxDiskName();
        if (mLinuxDiskNames == null || mLinuxDiskNames.size() == 0) {
            return null;
        }
        // execute command fdisk -l $mLinuxDiskNames with LANG=C
        List<String> diskNames = mLinuxDiskNames;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Example: for sda and sdb the loop adds fdisk -l sda ; and the tail adds fdisk -l sdb;
        // with one name the loop is skipped and i stays 0, which the non-empty check above makes
        // safe to read.
        for (i = 0; i < diskNames.size() - 1; i++) {
            sb.append("fdisk -l ");
            sb.append(diskNames.get(i));
            sb.append(" ; ");
        }
        sb.append("fdisk -l ");
        sb.append(diskNames.get(i));

        String strFdisk = CommandShell.executeIgnoreWarn(
                new String[]{"/bin/sh", "-c", "LANG=C " + sb.toString()});
        return strFdisk;
    }

    private List<String> getStorageAdapterInfo() {
        List<String> saPciInfo = Collections.emptyList();
        ICommand cmd = new HasMegaRAIDCmd();
        // Without a MegaRAID adapter the list stays empty, so isHddSkippable keeps every disk.
        boolean hasMegaRAID = (Boolean) (cmd.parse(cmd.execute()));
        if (hasMegaRAID) {
            saPciInfo = getPCIInfoFromStorageAdapter();
        }
        return saPciInfo;
    }

    /**
     * Fdisk parser.
     * @param aFdiskContent fdisk content
     * @return filled martrix of disk information
     */
    @Override
    public String[][] execute(String aFdiskContent) {
        List<String[]> result = new ArrayList<>();
        // Information of disks presented by MegaRAID storage adapter
        // We need to filter out them from the command fdisk -l
        // PCI number is required for the filtering process
        if (null == mLinuxDiskNames) {
            mLinuxDiskNames = mOsType.enumLinuxDiskName();
        }
        List<String> diskNames = mLinuxDiskNames;
        List<String> adapterPciInfo = getStorageAdapterInfo();
        List<DiskDrive> diskList = mOsType.getDiskDrives(aFdiskContent,
            diskNames.toArray(new String[diskNames.size()]));
        logger.debug("diskNames.size = {}",  diskNames.size());
        logger.debug("diskList.size = {}", diskList.size() );
        logger.debug("mOsType = {}", mOsType.getFullName());
        logger.debug("getSubtype = {}",  mOsType.getSubtype());

        // Retrieve SATA information from BIOS
        if (mSataInfo == null) {
            logger.debug("Getting BIOS SATA info...");
            mSataInfo = getBiosSataInfo();
        }

        Map<String, DiskDrive> nvmeMap = new LinkedHashMap<String, DiskDrive>();
        // The return inside the lambda only ends the current iteration, acting as continue for a
        // skipped disk.
        diskList.forEach(drive -> {
            String diskName = drive.getName();
            if (isNvmeDisk(diskName)) {
                collectNvme(nvmeMap, drive, diskName);
            } else {
                logger.debug("diskName : {}", diskName);
                LinuxDiskDrive ldd = new LinuxDiskDrive(diskName);
                if (isHddSkippable(ldd, adapterPciInfo)) {
                    return;
                }
                createDriveInfoAndCombine(result, drive, diskName, ldd);
            }
        });

        if (nvmeMap.size() > 0) {
            handleNvme(result, adapterPciInfo, nvmeMap);
        }

        String[][] ret = new String[result.size()][];
        return result.toArray(ret);
    }

    /**
     * Assembles a 19-column row with unused columns left empty. For non-NVMe names a BIOS SATA
     * entry matched by serial number overrides enclosure and slot, while NVMe keys skip that
     * lookup and keep the slot already set on ldd. Rows that isLogicalVolume flags are dropped,
     * and the rest go to combineResult.
     */
    private void createDriveInfoAndCombine(List<String[]> result,
        DiskDrive drive, String diskName, LinuxDiskDrive ldd) {
        // Apply the additional value from Get Info for each drive
        String controller = ldd.getController();

        String enclosureId = "";
        String slotId = ldd.getSlotId();
        if(!isNvmeDisk(diskName)) {
            // Get additional information from the BIOS SATA info for each disk
            DiskDrive sataDisk =
                    mSataInfo != null ?
                            mSataInfo.getDiskDrive(ldd.getSerialNumber())
                            : null;
            if (sataDisk != null) {
                enclosureId = sataDisk.getEnclosureId();
                slotId = sataDisk.getSlotId();
            }
        }
        DiskInterfaceTypeEnum typeEnum = ldd.getInterfaceType();


        String[] values = {
                diskName,
                typeEnum.refineType(ldd.getController()).
                        getFullName(),
                "",
                ldd.getModel(),
                "",
                "",
                drive.getBytesPerSector(),
                "",
                drive.getSectorsPerTrack(),
                drive.getCapacity(),
                drive.getCylinders(),
                drive.getHeads(),
                drive.getSectors(),
                drive.getTracks(),
                drive.getTracksPerCylinder(),
                ldd.getSerialNumber(),
                controller,
                (enclosureId != null) ? enclosureId : "",
                (slotId != null) ? slotId : "" // slot ID
        };

        if (isLogicalVolume(values)) {
            return;
        }
        combineResult(result, values);
    }

    /**
     * Entries follow the order their keys were first inserted. Slots come from getNvmeSlots keyed
     * by serial number, and a missing slot becomes an empty string; a null map throws
     * NullPointerException before any NVMe row is added.
     */
    private void handleNvme(List<String[]> result,
        List<String> adapterPciInfo, Map<String, DiskDrive> nvmeMap) {
            Map<String, String> nvmeSlots = getNvmeSlots();
            Objects.requireNonNull(nvmeSlots, "NVME slots should not be null.");
            for (Map.Entry<String, DiskDrive> entry:nvmeMap.entrySet()) {
                DiskDrive drive = entry.getValue();
                String diskName = drive.getName();
                logger.debug("diskName : {}", diskName);
                LinuxDiskDrive ldd = new LinuxDiskDrive(diskName);
                if (isHddSkippable(ldd, adapterPciInfo)) {
                    continue;
                }
                String slotId = nvmeSlots.get(ldd.getSerialNumber());
                ldd.setSlotId((slotId != null) ? slotId : "");

                // Report the drive under its map key, e.g. nvme1 for nvme1n1p1
                diskName = entry.getKey();
                // The key still contains nvme, so createDriveInfoAndCombine skips the SATA lookup
                // and keeps this slot.
                createDriveInfoAndCombine(result, drive, diskName, ldd);
            }
    }

    private void collectNvme(Map<String, DiskDrive> nvmeMap, DiskDrive drive,
            String diskName) {
        // e.g. diskName = nvme0n1p1 gives the key nvme0
        // regex pattern for group(1) : nvme[\d]+ 
        Pattern p = Pattern.compile("^([\\D]+[\\d]+)[\\D][\\d]");
        Matcher m = p.matcher(diskName);
        // Without a match, as for nvme0 with nothing after the digits, the full name becomes the
        // key.
        if (m.find()) {
            diskName = m.group(1);
        }
        // Example: nvme0n1p1 at 100 then nvme0n1p2 at 200 leaves nvme0 mapped to the p2 drive with
        // capacity 300, since put below replaces the earlier drive; a third partition then adds to
        // that running total.
        if (nvmeMap.get(diskName) != null) {
            // a drive with the same key has already been inserted, sum the capacities
            Long capOfCurrentDisk = StringUtil.getLongValue(drive.getCapacity());
            Long capOfPreviousDisk =
                    StringUtil.getLongValue(nvmeMap.get(diskName).getCapacity());
            if (capOfCurrentDisk != null && capOfPreviousDisk != null) {
                drive.setCapacity(String.valueOf(capOfCurrentDisk
                        + capOfPreviousDisk));
            } else if (capOfCurrentDisk != null) {
                drive.setCapacity(String.valueOf(capOfCurrentDisk));
            }
        }

        nvmeMap.put(diskName, drive);
    }

    private boolean isNvmeDisk(String diskName) {
        // Case-insensitive substring test, so nvme anywhere in the name counts; a null name throws
        // NullPointerException.
        return diskName.toUpperCase(Locale.ENGLISH)
                .contains("NVMe".toUpperCase(Locale.ENGLISH));
    }

    @Override
    public String getCommand() {
        return "fdisk -l";
    }

    @Override
    public String getDescription() {
        return "Fdisk parser on Linux(RehHat and Suse) platform";
    }

    /**
     * Check whether hard drive is skippable.
     * @param aLdd linux disk drive object
     * @param aAdapterPciInfo raid adapter PCI information list
     * @return true means skippable, otherwise false
     */
    private boolean isHddSkippable(LinuxDiskDrive aLdd,
            List<String> aAdapterPciInfo) {
        // Skip non-USB disks whose PCI data belongs to a MegaRAID adapter
        DiskInterfaceTypeEnum typeEnum = aLdd.getInterfaceType();
        // An empty adapter list means no MegaRAID was found, so nothing is skipped; USB disks are
        // never skipped either.
        if (aAdapterPciInfo.size() == 0 || typeEnum == DiskInterfaceTypeEnum.USB ) {
            return false;
        }
        String hddPciData = queryHddPciInfo(aLdd.getName());
        // Skipped only when the PCI string equals an adapter entry exactly; a null PCI result
        // keeps the disk.
        if (null != hddPciData
                && aAdapterPciInfo.contains(hddPciData)) {
            return true;
        }
        return false;
    }

    /**
     * check AHCI is enabled.
     * 
     * @return true enable. false disable.
     */
    public static boolean isAHCIEnabled() {
        String result = null;
    
        // Any non-blank output from lspci -k filtered by grep for the ahci driver line counts as
        // enabled.
        String[] cmd = new String[] {"/bin/sh", "-c",
                "lspci -k | grep 'Kernel driver in use: ahci'" };
        result = CommandShell.execute(cmd);
    
        if (result.trim().length() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Query the PCI data of a disk device.
     * @param aDeviceName device name, e.g. sda
     * @return PCI data
     */
    private String queryHddPciInfo(String aDeviceName) {
        ICommand cmd = new HddPciInfoCmd();
        cmd.setArgument("", aDeviceName);
        Object pciData = cmd.parse(cmd.execute());
        logger.debug("PCI of {} is {}", aDeviceName, pciData);
        return (null == pciData) ? null : (String) pciData;
    }

    /**
     * Set Linux DIsk Name.
     * @param aLinuxDiskNames List<String> Linux DIsk Name
     */
    public void setLinuxDiskNames(List<String> aLinuxDiskNames) {
        // getFdiskContent reassigns this field from the OS type, so a list set here only takes
        // effect when execute is called directly.
        mLinuxDiskNames = aLinuxDiskNames;
    }
}
