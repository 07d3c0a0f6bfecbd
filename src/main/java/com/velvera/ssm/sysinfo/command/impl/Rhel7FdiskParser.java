package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.element.diskdrive.impl.DiskDrive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Rhel7FdiskParser is IParseStraegy implementation for RHEL.
 *
 * The usage for this parser.
 * For example:
 *    (1) The class can be applied as a parameter for parse function of
 *    ICommand.
 *        IParseStrategy parser = new Rhel7FdiskParser();
 *        parser.setArgument(DISK_NAME);
 *        cmd.parse(content, parser);
 */
public class Rhel7FdiskParser implements IParseStrategy {
    /**
     * A slf4j logger.
     */
    private static Logger logger =
        LoggerFactory.getLogger(Rhel7FdiskParser.class);

    /**
     * Markers that end a disk's header. The next "Disk /" searched for after one of them starts
     * the following disk's block.
     */
    private static final String BLOCK_END_1 = "Device Boot";

    private static final String BLOCK_END_2 = "Disk identifier";



    /**
     * Device names to look up. Each name found in the content yields one DiskDrive.
     */
    private String[] mArgs;

    public Rhel7FdiskParser() {
        this.mArgs = new String[0];
    }


    @Override
    public void setArgument(String... aArgs) {
        this.mArgs = aArgs;
    }

    /**
     * Get disk information from content to new DiskDrive objects.
     *
     * Example ouput from fdisk command:
     *------------------------------------------------------------
     *  Disk /dev/vda: 42.9 GB, 42949672960 bytes
     *  11 heads, 17 sectors/track, 474467 cylinders
     *  Units = cylinders of 187 * 512 = 95744 bytes
     *
     *  Device Boot   Start   End   Blocks   Id   System
     *  /dev/vda1  *   2   3824   357377  83  Linux
     *  /dev/vda2   3825   455455  42104800   8e  Linux LVM
     *
     *  Disk /dev/mapper/VolGroup0-lv_root: 39.2 GB, 39157219328 bytes
     *  255 heads, 63 sectors/track, 4760 cylinders
     *  Units = cylinders of 16065 * 512 = 8225280 bytes
     *------------------------------------------------------------
     */
    @Override
    public Object parse(String aContent) {
        logger.debug("content = {}", aContent);

        List<DiskDrive> result = new ArrayList<DiskDrive>();
        DiskDrive disk = null;
        // With no names the content is never read, so null content only works here.
        if ((null == this.mArgs) || (0 == this.mArgs.length)) {
            return result;
        }

        for (String diskName : this.mArgs) {
            String strDisk = "";
            int index1 = -1;
            int index2 = -1;
            int index3 = -1;
            // The trailing colon keeps "/dev/sda" from matching a longer name such as "/dev/sdab".
            index1 = aContent.indexOf("Disk " + diskName + ":");
            if (-1 != index1) {

                disk = new DiskDrive(diskName);
                // BLOCK_END_1 is preferred and BLOCK_END_2 is the fallback. Searching from index1
                // keeps markers of earlier disks out.
                index3 = ((aContent.indexOf(BLOCK_END_1, index1) != -1)
                    ? aContent.indexOf(BLOCK_END_1, index1)
                    : aContent.indexOf(BLOCK_END_2, index1));

                // The search starts after the marker so this disk's own "Disk /" line is not
                // found. Without a marker or a following disk, the block runs to the end of the
                // content.
                index2 = aContent.indexOf("Disk /", index3);
                if ((-1 != index3) && (-1 != index2)) {
                     strDisk = aContent.substring(index1, index2);
                } else {
                    strDisk = aContent.substring(index1);
                }

                if ("" != strDisk) {
                    StringTokenizer st = new StringTokenizer(strDisk,
                                                              " ,:\n");
                    String strSizeInBytes    = "";
                    String strBytesPerSector = "";
                    String strCapacity = null;
                    String strSectors = null;


                    // Relies on fixed token order with delimiters space, comma, colon and newline.
                    // "Disk /dev/sda: 3000 GB, 3000592982016 bytes, 5860533168 sectors" yields
                    // Disk, /dev/sda, 3000, GB, 3000592982016, bytes, 5860533168, sectors. Too few
                    // tokens throw NoSuchElementException.
                    if (st.hasMoreTokens()) {
                        // Disk /dev/sda:  3000 GB  , 4319970
                        // 304  bytes\n
                        st.nextToken();   // skip "Disk "
                        st.nextToken();   // skip "/dev/sda:"
                        st.nextToken();   // skip " 3000"
                        st.nextToken();   // skip "GB"
                        strCapacity = st.nextToken();  // get  "4319970"
                        // please make sure the string is "bytes"
                        if (!st.nextToken().trim()
                            .toLowerCase(Locale.ENGLISH).equals("bytes")) {
                            // A byte count not followed by "bytes" is dropped, and capacity then
                            // falls back to the computed size.
                            strCapacity = null;
                        }
                        // skip "bytes" string

                        strSectors = st.nextToken();
                        if (!st.nextToken().trim().toLowerCase(Locale.ENGLISH)
                            .equals("sectors")) {
                            // A sector count of "0" makes the computed size 0.
                            strSectors = "0";
                        }

                        // Only sector units match. Cylinder units, as in the example above, leave
                        // bytes per sector at "0". "Units = sectors of 1 * 512 = 512 bytes" gives
                        // "512".
                        Pattern p = Pattern.compile(
                            "Units = sectors of [\\d]* \\* ([\\d]*)");
                        Matcher m = p.matcher(strDisk);
                        if (m.find()) {
                            strBytesPerSector = m.group(1);
                        } else {
                            strBytesPerSector = "0";
                        }

                        // Example: 5860533168 sectors * 512 = 3000592982016 bytes. A non-numeric
                        // or empty operand leaves the size as "".
                        try {
                            // using BigDecimal to avoid overflow of large sizes
                            BigDecimal bi = new BigDecimal(strSectors);
                            bi = bi.multiply(new BigDecimal(strBytesPerSector));
                            strSizeInBytes = "" + bi.abs();
                        } catch (NumberFormatException e) {
                            //no handle.
                        }
                    }

                    // a parser can just set the fields useable
                    // for other fiedls, use "" or 0.
                    disk.setBytesPerSector(strBytesPerSector);
                    // Values the fdisk output does not supply are set to "".
                    disk.setSectorsPerTrack("");
                    // GB unit is not accurate to calcualate
                    // using sectors and bytes per sector
                    // for calculating the capacity of the drive.
                    disk.setCapacity(strCapacity == null ?
                        strSizeInBytes : strCapacity);
                    disk.setCylinders("");
                    disk.setHeads("");
                    disk.setSectors(strSectors);
                    disk.setTracks("");
                    disk.setTracksPerCylinder("");
                    result.add(disk);
                }
            }
        }

        return result;



    }

}
