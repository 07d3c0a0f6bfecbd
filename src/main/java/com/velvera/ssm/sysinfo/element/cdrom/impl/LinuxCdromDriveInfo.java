/*
 * Lists CD-ROM drives on Linux as rows of eight strings. getRecords runs the stored command and
 * hands its output to execute. execute has the command parse that output into drive names and
 * builds one row per drive, with model and manufacturer read through LinuxDiskDrive.
 */
package com.velvera.ssm.sysinfo.element.cdrom.impl;

import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.command.impl.CatCdromInfoCmd;
import com.velvera.ssm.sysinfo.element.diskdrive.impl.LinuxDiskDrive;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the cdrom data model on Linux platform.
 * 
 */
public class LinuxCdromDriveInfo extends AbstractCdromDriveInfo implements ICommandParser {
    private static Logger logger = LoggerFactory.getLogger(LinuxCdromDriveInfo.class);
    private ICommand      cdromCmd;

    public LinuxCdromDriveInfo() {
        cdromCmd = new CatCdromInfoCmd();
    }

    public String[][] getRecords() {
        String[][] result = execute(cdromCmd.execute());

        logger.debug("{} cdrom found.", result.length);
        return result;
    }

    @Override
    public String[][] execute(String aContent) {
        List<String[]> result = new LinkedList<String[]>();
        // The cast assumes parse returns a list of drive names; an empty list gives a zero-length
        // result.
        List<String> cdroms = (List<String>) cdromCmd.parse(aContent);
        String[] values = null;

        for (String cdrom : cdroms) {
            LinuxDiskDrive dd = new LinuxDiskDrive(cdrom);
            // Columns after name, model and manufacturer are left as empty strings.
            values = new String[] { cdrom, fVal(dd.getModel()), fVal(dd.getManufacturer()), "", "", "", "", "" };
            combineResult(result, values);
        }
        return result.toArray(new String[result.size()][]);
    }

    @Override
    public String getCommand() {
        return "cat /proc/sys/dev/cdrom/info";
    }

    @Override
    public String getDescription() {
        return "CDROM parser on Linux(RehHat and Suse) platform";
    }

}
