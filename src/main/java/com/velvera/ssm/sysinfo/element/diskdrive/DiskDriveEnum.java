/*
 * Keys for the disk drive records, each pairing a WMI property name, read with getName, with a
 * display name. The display names match the field list in AbstractDiskDriveInfo, except PNP Device
 * ID, which that list does not contain.
 */
package com.velvera.ssm.sysinfo.element.diskdrive;

import com.velvera.ssm.sysinfo.core.IAttribute;

/**
 * Disk drive keys: WMI property name and display name.
 */
public enum DiskDriveEnum implements IAttribute {
    NAME("Name", "Name"),
    INTERFACE_TYPE("InterfaceType", "Interface Type"),
    MEDIA_TYPE("MediaType", "Media Type"),
    MODEL("Model", "Model"),
    DESCRIPTION("Description", "Description"),
    MANUFACTURER("Manufacturer", "Manufacturer"),
    BYTES_PER_SECTOR("BytesPerSector", "Bytes Per Sector"),
    PARTITIONS("Partitions", "Partitions"),
    SECTORS_PER_TRACK("SectorsPerTrack", "Sectors Per Track"),
    SIZE("Size", "Size"),
    TOTAL_CYLINDERS("TotalCylinders", "Total Cylinders"),
    TOTAL_HEADS("TotalHeads", "Total Heads"),
    TOTAL_SECTORS("TotalSectors", "Total Sectors"),
    TOTAL_TRACKS("TotalTracks", "Total Tracks"),
    TRACKS_PER_CYLINDER("TracksPerCylinder", "Tracks Per Cylinder"),
    PNP_DEVICED_ID("PNPDeviceID", "PNP Device ID"),
    SERIAL_NUMBER("SerialNumber", "Serial Number"),
    /**
     * Controller, Enclosure ID and Slot ID are also DiskDrive fields; BiosSataInfo fills enclosure
     * and slot by looking them up with the drive's serial number.
     */
    CONTROLLER("Controller", "Controller"),
    ENC_ID("EnclosureId", "Enclosure ID"),
    SLOT_ID("SlotId", "Slot ID");

    private final String mName;
    private final String mDisplayName;

    DiskDriveEnum(String aName, String aDisplayName) {
        mName = aName;
        mDisplayName = aDisplayName;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }
}
