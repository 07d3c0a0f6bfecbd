/*
 * Builds the Windows disk drive table from WMI Win32_DiskDrive records. getRecords looks up each
 * drive's storage controller and leaves out drives behind listed storage adapters, logical volumes
 * and listed Intel RAID controllers. It copies the remaining records into wider rows and appends
 * serial number, controller, enclosure and slot pairs, taken from NVMe slot data or BIOS SATA data
 * by serial number. When an Intel RAID controller was seen, its member disks are added from
 * smartctl CSMI output through WindowsSmartToolHelper. The first loop fills mControllerList and
 * mRaidDiskIdxList by record index, and later steps read them by that same index, so that loop
 * must finish first.
 */
package com.velvera.ssm.sysinfo.element.diskdrive.impl;

import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.sysinfo.core.IWindowsElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.diskdrive.DiskDriveEnum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsDiskDriveInfo extends AbstractSD5DiskDriveInfo {

    /**
     * WMI access object from OSPlatform; every query in this class goes through it.
     */
    private IWindowsElement mElementImpl = null;
    /**
     * Indexes into the WMI record set of drives left out of the result; the first loop of
     * getRecords fills it and the second loop reads it.
     */
    private List<Integer> mRaidDiskIdxList = new LinkedList<>();
    /**
     * Controller caption and PNP device ID per WMI record, stored at the record's index; the pair
     * is empty strings when no controller is associated.
     */
    private List<Pair<String, String>> mControllerList = new LinkedList<>();
    /**
     * Slot per NVMe serial number; getRecords loads it only when an NVMe drive was seen, otherwise
     * it stays empty.
     */
    private Map<String, String> nvmeSlots = new HashMap<>();
    /**
     * Static, so BIOS SATA data loaded once is shared by all instances; if loading returns null it
     * stays null and is retried on the next call.
     */
    private static BiosSataInfo mSataInfo = null;
    private static Logger logger = LoggerFactory.getLogger(WindowsDiskDriveInfo.class);

    private static final String INTEL_R_RAID_CONTROLLER = "Intel(R) RAID Controller";
    private static final String SCSI = "SCSI";
    private static final Path CONFIG_PATH = Paths.get(Consts.SD5_CONFIG_PATH);
    private static final String INTEL_RAID_CFG = "intelraidcontrollers.cfg";
    private static final Path INTEL_RAID_CONTROLLERS_CFG = CONFIG_PATH.resolve(INTEL_RAID_CFG);
    private static final String FAILED_TO_READ_RAID_SUPPORT_FILE = "Failed to read Intel RAID supported list cfg file.";

    public WindowsDiskDriveInfo() {
        mElementImpl = OSPlatform.getWindowsElement();
    }

    private String getClassName() {
        return "Win32_DiskDrive";
    }

    @Override
    public String[] getDisplayFields() {
        // Keeps the first 19 parent display fields; fetchDiskInfoOfIntelRAID sizes its rows by
        // this length and fills indexes up to 16.
        return Arrays.copyOfRange(super.getDisplayFields(), 0, 19);
    }

    /**
     * WMI record cells follow this order as name/value pairs, so PNPDeviceID must stay last:
     * getRecords reads it from the final cell and drops it when copying.
     */
    public String[] getFields() {
        return new String[] {
                DiskDriveEnum.NAME.getName(),
                DiskDriveEnum.INTERFACE_TYPE.getName(),
                DiskDriveEnum.MEDIA_TYPE.getName(),
                DiskDriveEnum.MODEL.getName(),
                DiskDriveEnum.DESCRIPTION.getName(),
                DiskDriveEnum.MANUFACTURER.getName(),
                DiskDriveEnum.BYTES_PER_SECTOR.getName(),
                DiskDriveEnum.PARTITIONS.getName(),
                DiskDriveEnum.SECTORS_PER_TRACK.getName(),
                DiskDriveEnum.SIZE.getName(),
                DiskDriveEnum.TOTAL_CYLINDERS.getName(),
                DiskDriveEnum.TOTAL_HEADS.getName(),
                DiskDriveEnum.TOTAL_SECTORS.getName(),
                DiskDriveEnum.TOTAL_TRACKS.getName(),
                DiskDriveEnum.TRACKS_PER_CYLINDER.getName(),
                DiskDriveEnum.PNP_DEVICED_ID.getName()
        };
    }

    public String[][] getRecords() {
        logger.debug("Enter WindowsDiskDriveInfo getRecords");
        final String[][] recordSet = mElementImpl.getRecords(getFields(), getDisplayFields(), getClassName());
        // An empty WMI result returns before any controller, NVMe or SATA lookups are made.
        if (0 == recordSet.length) {
            return new String[0][];
        }
        // Records alternate display name and value, so the 16 fields give 32 cells, with the
        // PNPDeviceID pair last. That makes row 30. This assumes every record has recordSet[0]'s
        // length.
        final int row = recordSet[0].length - 2;
        int i = -1, controllerIndex = -1, diskIndex = 0;
        boolean hasIntelRAID = false, hasNVMe = false;

        logger.debug("Start getPCIInfoFromStorageAdapter");
        // PCI IDs of storage adapters from the parent class; a drive whose controller matches one
        // is treated as a RAID member and left out.
        final List<String> saPciDatas = getPCIInfoFromStorageAdapter();
        logger.debug("saPciDatas size: {}", saPciDatas.size());

        String pciData = null;
        for (String[] record : recordSet) {
            ++i;
            // The value cell of the last pair is the drive's PNPDeviceID.
            String pnpDeviceId = record[recordSet[i].length - 1];

            Pair<String, String> controller = getStorageController(pnpDeviceId);

            mControllerList.add(controller);

            // Reduces the controller's PNP ID to the form held in saPciDatas so the two can be
            // compared.
            pciData = getPciInfo(controller.getSecond());
            // The first matching branch wins, so a drive flagged as NVMe is never tested against
            // the Intel RAID list.
            if (saPciDatas.contains(pciData)) {
                mRaidDiskIdxList.add(i);
            } else if (isLogicalVolume(record)) {
                mRaidDiskIdxList.add(i);
            } else if (isNvmeDisk(pnpDeviceId)) {
                hasNVMe = true;
            } else if (isIntelRAIDController(i)) {
                hasIntelRAID = true;
                mRaidDiskIdxList.add(i);
            }
        }

        if (hasNVMe) {
            nvmeSlots = getNvmeSlots();
        }

        List<String[]> newRecordSet = new ArrayList<>();

        // Get all slot info of sata disks.
        if (mSataInfo == null) {
            mSataInfo = getBiosSataInfo();
        }

        for (String[] record : recordSet) {
            controllerIndex++;
            if (!mRaidDiskIdxList.contains(controllerIndex)) {
                // reserve extra slots for the additional disk info
                newRecordSet.add(diskIndex, new String[row + 8]);
                // Copies every cell except the PNPDeviceID pair; for a 32-cell record that is
                // cells 0 to 29, leaving cells 30 to 37 for assignAddtionalDiskInfo.
                System.arraycopy(recordSet[controllerIndex], 0, newRecordSet.get(diskIndex), 0, recordSet[controllerIndex].length - 2);
                // record[1] is the Name value, which the serial-number lookups use as the
                // DeviceID.
                if (null != record[1]) {
                    assignAddtionalDiskInfo(controllerIndex, newRecordSet.get(diskIndex), record);
                    diskIndex++;
                }
            }
        }

        if (hasIntelRAID) {
            // Intel RAID members were left out above and are appended here from smartctl, after
            // the WMI drives.
            fetchDiskInfoOfIntelRAID(newRecordSet);
        }

        final String[][] mData = newRecordSet.toArray(new String[][] {});
        logger.debug("Leave WindowsDiskDriveInfo getRecords, total count = {}", mData.length);
        return mData;
    }

    /**
     * Intel RAID controllers are listed in intelraidcontrollers.cfg in the config folder,
     * or in the bundled resource of the same name. If SSM found an Intel RAID controller,
     * SMART tools are used to fetch the disk drive's information.
     */
    private boolean isIntelRAIDController(int  controllerIndex) {
        if (mControllerList.get(controllerIndex) == null) {
            return false;
        }

        // The first element is the controller caption, which is matched against the RAID list.
        return isMatchIntelRAID(mControllerList.get(controllerIndex).getFirst());
    }

    private boolean isMatchIntelRAID(String controllerName) {
        // The config-folder file wins; the bundled resource is read only when that file does not
        // exist, so a read failure on an existing file gives false with no fallback.
        if (FileUtil.isExist(INTEL_RAID_CONTROLLERS_CFG.toString())) {
            try (Stream<String> lines = Files.lines(INTEL_RAID_CONTROLLERS_CFG)) {
                // Each line is a regular expression that must match the whole caption; an
                // unescaped line "Intel(R) RAID" therefore matches "IntelR RAID", not "Intel(R)
                // RAID".
                return lines.anyMatch(controllerName::matches);
            } catch (IOException e) {
                logger.error(FAILED_TO_READ_RAID_SUPPORT_FILE, e);
                return false;
            }
        }
        return isMatchIntelRaidFromResourceInJar(controllerName);
    }

    private boolean isMatchIntelRaidFromResourceInJar(String controllerName) {
        InputStream inputStream = WindowsDiskDriveInfo.class.getResourceAsStream("/intelraidcontrollers.cfg");
        if (inputStream == null) {
            logger.error(FAILED_TO_READ_RAID_SUPPORT_FILE);
            return false;
        }
        InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        BufferedReader bufferReader = new BufferedReader(reader);
        try {
            String line;
            while ((line = bufferReader.readLine()) != null) {
                if (controllerName.matches(line)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            logger.error(FAILED_TO_READ_RAID_SUPPORT_FILE, e);
            return false;
        } finally {
            // Runs on every exit path, including the early return true, closing the stream and
            // both wrappers.
            Cleaner.close(inputStream);
            Cleaner.close(reader);
            Cleaner.close(bufferReader);
        }
    }

    private void fetchDiskInfoOfIntelRAID(final List<String[]> newRecordSet) {
        final WindowsSmartToolHelper helper = new WindowsSmartToolHelper();
        final List<Device> devices = helper.getAllCSMIDevices();

        for (final Device d : devices) {
            final String[] displayFields = getDisplayFields();
            // Cells not set below stay null.
            final String[] values = new String[displayFields.length];
            values[0] = d.getName(); // Name
            values[1] = SCSI; // Interface Type
            values[3] = d.getModel(); // Model
            values[9] = d.getCapacity(); // Size

            values[15] = d.getSerialNumber(); // Serial Number
            values[16] = INTEL_R_RAID_CONTROLLER; // Controller

            // combineResult, from the parent class, merges this row into newRecordSet.
            combineResult(newRecordSet, values);
        }
    }


    /**
     * @param diskRecord - Record to assign additional info
     * @param record - Original disk record retrieved from WMI
     */
    private void assignAddtionalDiskInfo(int controllerIndex, String[] diskRecord, String[] record) {
        final String serailNum = getSerialNumber(record[1]);
        String controller = mControllerList.get(controllerIndex).getFirst();
        String enclosureId = null;
        String slotId = null;

        // The last cell holds the PNPDeviceID value; an NVMe drive takes its slot from nvmeSlots
        // by serial and gets no enclosure ID.
        if (isNvmeDisk(record[record.length - 1])) {
            String nvmeSlot = nvmeSlots.get(serailNum);
            slotId = (nvmeSlot != null) ? nvmeSlot : slotId;
            controller = "NVMe";
        } else {
            // Other drives take enclosure and slot from the BIOS SATA data; both stay null when no
            // entry matches the serial.
            final DiskDrive disk = getDiskDrive(serailNum);
            enclosureId = (disk != null) ? disk.getEnclosureId() : enclosureId;
            slotId = (disk != null) ? disk.getSlotId() : slotId;
        }

        // Writes four name/value pairs into cells 30 to 37, the eight cells that getRecords
        // reserved past the copied data.
        diskRecord[30] = DiskDriveEnum.SERIAL_NUMBER.getDisplayName();
        diskRecord[31] = serailNum;
        diskRecord[32] = DiskDriveEnum.CONTROLLER.getDisplayName();
        diskRecord[33] = controller;
        diskRecord[34] = DiskDriveEnum.ENC_ID.getDisplayName();
        diskRecord[35] = enclosureId;
        diskRecord[36] = DiskDriveEnum.SLOT_ID.getDisplayName();
        diskRecord[37] = slotId;
    }

    private boolean isNvmeDisk(String pnpDeviceId) {
        // A case-insensitive substring test; the English locale keeps upper-casing independent of
        // the default locale.
        return pnpDeviceId.toUpperCase(Locale.ENGLISH).contains("NVMe".toUpperCase(Locale.ENGLISH));
    }

    private DiskDrive getDiskDrive(String aSerialNum) {
        if ((mSataInfo != null) && (mSataInfo.getDiskDrive(aSerialNum) != null)) {
            return mSataInfo.getDiskDrive(aSerialNum);
        }
        return null;
    }

    /**
     * "PCI\VEN_X&DEV_Y&REV_01\Z" gives "PCI\VEN_X&DEV_Y", and "A\B\C" gives "A\B"; a value with no
     * backslash, such as the empty ID of a drive with no controller, is returned unchanged.
     */
    private String getPciInfo(String aSource) {
        if (-1 != aSource.indexOf("&REV")) {
            return aSource.substring(0, aSource.indexOf("&REV"));
        }
        if (-1 == aSource.indexOf("\\")) {
            return aSource;
        }
        return aSource.substring(0, aSource.lastIndexOf("\\"));
    }

    /**
     * Tries Win32_DiskDrive.SerialNumber first. If that is blank, it uses the SerialNumber of the
     * associated Win32_PhysicalMedia, and Diskid32Parser when that is an empty string. It returns
     * null when no media record comes back.
     */
    private String getSerialNumber(String aDeviceID) {
        final String serailNum = getSerialNum_ByWin32DiskDrive(aDeviceID);
        if (!serailNum.trim().isEmpty()) {
            return serailNum.trim();
        }

        final String[][] recordSet = mElementImpl.getRecords(getQueryString(aDeviceID), getAssociatedFields(), getAssociatedDisplayFields());
        final Diskid32Parser diskid = new Diskid32Parser();
        if (0 != recordSet.length) {
            if ("".equals(recordSet[0][3])) {
                return diskid.getSerialNumberByIndex(aDeviceID);
            } else {
                // Cell 3 is the SerialNumber value in the first row's Tag/SerialNumber pairs.
                return recordSet[0][3];
            }
        }
        return null;
    }

    private String getSerialNum_ByWin32DiskDrive(String aDeviceID) {
        String[] field = new String[] { "SerialNumber" };
        String[] displayField = new String[] { "Serial Number" };
        String[][] recordSet = mElementImpl.getRecords(getSerailNumQueryString(aDeviceID), field, displayField);
        // The value cell of the single-field record; the code reads row 0 without checking that
        // the query returned a row.
        return recordSet[0][1];
    }

    private Pair<String, String> getStorageController(String aDrivePNPDeviceId) {
        String[] getAssociatedFields = new String[] { "Caption", "PNPDeviceID" };
        String[] getAssociatedDisplayFields = new String[] { "Caption", "PNPDeviceID" };
        StringBuilder queryString = new StringBuilder();
        queryString.append("ASSOCIATORS OF {Win32_PNPEntity.DeviceId='");
        // Backslashes in the PNP ID are doubled to fit inside the WQL string literal.
        queryString.append(aDrivePNPDeviceId.replace("\\", "\\\\"));
        queryString.append("'} where AssocClass=CIM_ControlledBy");
        final String[][] recordSet = mElementImpl.getRecords(queryString.toString(), getAssociatedFields, getAssociatedDisplayFields);
        if (0 != recordSet.length) {
            // Only the first associated controller is used; cells 1 and 3 are the Caption and
            // PNPDeviceID values.
            return new Pair<>(recordSet[0][1], recordSet[0][3]);
        }
        return new Pair<>("", "");
    }

    private String getQueryString(String aDeviceID) {
        StringBuilder queryString = new StringBuilder();
        queryString.append("ASSOCIATORS OF {");
        queryString.append(getClassName());
        queryString.append(".DeviceID='");
        queryString.append(aDeviceID);
        queryString.append("'} WHERE ResultClass=");
        queryString.append(getAssociatedClassName());
        return queryString.toString();
    }

    private String getSerailNumQueryString(String aDeviceID) {
        // Doubles backslashes so a DeviceID such as \\.\PHYSICALDRIVE0 stays intact inside the WQL
        // string literal.
        aDeviceID = aDeviceID.replace("\\", "\\\\");
        StringBuilder queryString = new StringBuilder();
        queryString.append("select SerialNumber from Win32_diskdrive where DeviceID = \"");
        queryString.append(aDeviceID);
        queryString.append("\"");
        return queryString.toString();
    }

    private String getAssociatedClassName() {
      return "Win32_PhysicalMedia";
    }

    private String[] getAssociatedFields() {
      return new String[] { "Tag", "SerialNumber" };
    }

    private String[] getAssociatedDisplayFields() {
      return new String[] { "Tag", "Serial Number" };
    }
}
