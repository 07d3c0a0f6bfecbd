/*
 * Turns fdisk -l output into DiskDrive objects for the device names given through setArgument. For
 * each name, parse cuts out the block that starts at its "Disk <name>:" header and ends at the
 * next "Disk /" header that follows the partition table or identifier line. It then reads the byte
 * capacity and the CHS geometry from that block. Names absent from the output are skipped, so the
 * result follows mArgs order and may be shorter. When a parse strategy is given, it receives the
 * same arguments and does the parsing instead.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.element.diskdrive.impl.DiskDrive;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FdiskLCmd implements ICommand {

    private static Logger logger = LoggerFactory.getLogger(FdiskLCmd.class);

    private static final String BLOCK_END_1 = "Device Boot";
    private static final String BLOCK_END_2 = "Disk identifier";

    // argument0...n: name of logical drive
    private String[] mArgs = new String[0]; // arguments for command

    @Override
    public void setArgument(String ... aArgs) {
        mArgs = aArgs;
    }

    @Override
    public String getCommand() {
        return "fdisk -l";
    }

    @Override
    public String execute() {
        // LANG=C keeps the English labels, such as Disk and bytes, that parse searches for.
        String[] snCmd = { "/bin/sh", "-c", "LANG=C " + getCommand() };
        return CommandShell.executeIgnoreWarn(snCmd);
    }

    @Override
    public Object parse(String aContent) {
        logger.debug("cmd = {}", getCommand());
        logger.debug("content = {}", aContent);
        logger.debug("Args = {}", Arrays.asList(mArgs));

        List<DiskDrive> result = new ArrayList<>();
        DiskDrive disk = null;
        for (String diskName : mArgs) {
            logger.debug("diskName = {}", diskName);
            // get results between [Disk /dev/sdx:] and [Disk /dev/sdx] or
            // [Device Boot] or [Disk identifier] string
            String strDisk = "";
            // Names must match the header text exactly, such as /dev/sda in "Disk /dev/sda:"; the
            // trailing colon keeps /dev/sd from matching /dev/sda.
            int index1 = aContent.indexOf("Disk " + diskName + ":");
            if (-1 != index1) {
                disk = new DiskDrive(diskName);
                // if disk without partition
                int index3 = (aContent.indexOf(BLOCK_END_1, index1) != -1) ? aContent.indexOf(BLOCK_END_1, index1)
                        : aContent.indexOf(BLOCK_END_2, index1);
                // index3 is the first Device Boot after the header, or else the first Disk
                // identifier. When neither marker is found, or no later header exists, the block
                // runs to the end of the output.
                int index2 = aContent.indexOf("Disk /", index3);
                if (-1 != index3 && -1 != index2) {
                    // if not the last disk
                    strDisk = aContent.substring(index1, index2);
                } else {
                    strDisk = aContent.substring(index1);
                }
                if ("" != strDisk) {
                    // Spaces, commas, colons and newlines all split the text, so "Disk /dev/sda:
                    // 10.7 GB, 10737418240 bytes" gives Disk, /dev/sda, 10.7, GB, 10737418240,
                    // bytes.
                    StringTokenizer st = new StringTokenizer(strDisk, " ,:\n");
                    String strSizeInBytes = "";
                    String strHeads = "";
                    String strSectorsPerTrack = "";
                    String strCylinders = "";
                    String strBytesPerSector = "";
                    String strCapacity = null;

                    if (st.hasMoreTokens()) {
                        // skip [Disk]
                        st.nextToken();
                        // skip [/dev/sdx]
                        st.nextToken();
                        // skip [size]
                        st.nextToken();
                        // skip [unit]
                        st.nextToken();
                        // The fifth token is kept as the capacity only if the sixth reads bytes;
                        // otherwise the computed size is used.
                        strCapacity = st.nextToken();
                        if (!st.nextToken().trim().toLowerCase(Locale.ENGLISH).equals("bytes")) {
                            strCapacity = null;
                        }
                        // For "255 heads, 63 sectors/track, 1305 cylinders" the groups are 255, 63
                        // and 1305; without such a line all three become 0.
                        Pattern p = Pattern.compile("([\\d]*) heads, ([\\d]*) sectors[/track]*, ([\\d]*) cylinders");
                        Matcher m = p.matcher(strDisk);
                        if (m.find()) {
                            strHeads = m.group(1);
                            strSectorsPerTrack = m.group(2);
                            strCylinders = m.group(3);
                        } else {
                            strHeads = "0";
                            strSectorsPerTrack = "0";
                            strCylinders = "0";
                        }
                        // From "Units = cylinders of 16065 * 512" the group is 512, the bytes per
                        // sector.
                        p = Pattern.compile("Units = cylinders of [\\d]* \\* ([\\d]*)");
                        m = p.matcher(strDisk);
                        if (m.find()) {
                            strBytesPerSector = m.group(1);
                        } else {
                            strBytesPerSector = "0";
                        }
                        // 255 * 63 * 1305 * 512 gives 10733990400. An empty group, which the * in
                        // the patterns allows, makes BigDecimal throw and leaves the size empty.
                        try {
                            BigDecimal bi = new BigDecimal(strHeads);
                            bi = bi.multiply(new BigDecimal(strSectorsPerTrack));
                            bi = bi.multiply(new BigDecimal(strCylinders));
                            bi = bi.multiply(new BigDecimal(strBytesPerSector));
                            strSizeInBytes = bi.abs() + "";
                        } catch (NumberFormatException e) {
                        }
                    }
                    // Tracks are heads times cylinders, and sectors are heads times cylinders
                    // times sectors per track: 332775 and 20964825 in the example above. If a
                    // value fails to parse, both stay at the heads value.
                    BigDecimal totalTracks = new BigDecimal(strHeads);
                    BigDecimal totalSectors = new BigDecimal(strHeads);
                    try {
                        totalTracks = totalTracks.multiply(new BigDecimal(strCylinders));
                        totalSectors = totalSectors
                                .multiply(new BigDecimal(strCylinders).multiply(new BigDecimal(strSectorsPerTrack)));
                    } catch (NumberFormatException e) {
                    }

                    disk.setBytesPerSector(strBytesPerSector);
                    disk.setSectorsPerTrack(strSectorsPerTrack);
                    disk.setCapacity(strCapacity == null ? strSizeInBytes : strCapacity);
                    disk.setCylinders(strCylinders);
                    disk.setHeads(strHeads);
                    disk.setSectors(String.valueOf(totalSectors.abs()));
                    disk.setTracks(String.valueOf(totalTracks.abs()));
                    disk.setTracksPerCylinder(strHeads);
                    logger.debug("diskName = {}", diskName);
                    result.add(disk);
                }
            }
        }
        return result;
    }

    @Override
    public boolean add(ICommand aCommand) {
        throw new UnhandledException("Not supported.");
    }

    @Override
    public boolean remove(ICommand aCommand) {
        throw new UnhandledException("Not supported.");
    }

    @Override
    public Object parse(String aContent, IParseStrategy aStrategy) {
        if (null == aStrategy) {
            return this.parse(aContent);
        } else {
            // The strategy receives mArgs before parsing, so it works from the same disk names.
            aStrategy.setArgument(mArgs);
            return aStrategy.parse(aContent);
        }
    }

}
