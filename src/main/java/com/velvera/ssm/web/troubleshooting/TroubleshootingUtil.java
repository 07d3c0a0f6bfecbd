/*
 * Gathers troubleshooting material for the agent: paths of log folders and log files under a home
 * folder, a text dump of chosen system-information sections, and a zip of any list of files and
 * folders. The public methods share no state. Paths from getSD5ListOfFilePath and the file from
 * createSystemInfo can be put into one list for zipFiles. Read and write failures are logged, not
 * thrown, so each method always returns its result, which may be empty or not written.
 */
package com.velvera.ssm.web.troubleshooting;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.dao.systemInfo.ISystemInfo;
import com.velvera.ssm.dao.systemInfo.filter.DeviceLookupEnum;
import com.velvera.ssm.dao.systemInfo.filter.SystemInfoFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects the agent's log files and the system information for troubleshooting, and zips them.
 */
public final class TroubleshootingUtil {

    private static final Logger logger = LoggerFactory.getLogger(TroubleshootingUtil.class);

    /** System information sections, by the names SysPanel's check boxes use. */
    public static final List<String> systeminfoList = Collections.unmodifiableList(Arrays.asList("bios", "baseboard",
            "chassis", "disk", "momory", "network", "printer", "processor", "slot", "ipmi"));

    /** Log folders under the home folder, taken whole. */
    private static final List<String> LOG_FOLDERS = Arrays.asList("syslog", "log", "logs", "archive");

    private static final String SYSTEM_INFO_FILE = "SystemInfo.txt";

    private TroubleshootingUtil() {
    }

    /**
     * The log folders and the log files (*.log, *.txt, Eventlog*) of the home folder and its config folder, as
     * absolute paths in a new list; empty when aHome is no folder.
     */
    public static List<String> getSD5ListOfFilePath(File aHome) {
        // Folders come first, then files. A folder is added as one path, and zipFiles later walks
        // its whole content.
        List<String> list = new ArrayList<>();
        for (String name : LOG_FOLDERS) {
            File f = new File(aHome, name);
            if (f.isDirectory()) {
                list.add(f.getAbsolutePath());
            }
        }
        // Only the top level of the home and config folders is scanned. listFiles gives null for a
        // missing or unreadable folder, which simply adds nothing.
        for (File folder : new File[] { aHome, new File(aHome, "config") }) {
            File[] files = folder.listFiles(f -> f.isFile() && (f.getName().endsWith(".log")
                    || f.getName().endsWith(".txt") || f.getName().startsWith("Eventlog")));
            if (files != null) {
                // Sorted by pathname so the order is the same on every call.
                Arrays.sort(files);
                for (File f : files) {
                    list.add(f.getAbsolutePath());
                }
            }
        }
        return list;
    }

    /**
     * Writes the chosen sections (names of {@link #systeminfoList}) of the system information to
     * cache/SystemInfo.txt and returns that file.
     */
    public static File createSystemInfo(List<String> aSections, ISystemInfo aSystemInfo) {
        SystemInfoFilter filter = new SystemInfoFilter();
        StringBuilder sb = new StringBuilder();
        // Loops over the fixed list rather than aSections, so output follows systeminfoList order
        // and unknown or repeated names are ignored. For example, ["disk","bios","bios"] writes
        // bios, then disk, each once.
        for (String section : systeminfoList) {
            if (!aSections.contains(section)) {
                continue;
            }
            Pair<DeviceLookupEnum, Function<ISystemInfo, List<?>>> source = getSource(section);
            List<?> beans;
            // A failing getter still produces the section header with no records, so one broken
            // section does not stop the rest.
            try {
                beans = source.getSecond().apply(aSystemInfo);
            } catch (RuntimeException e) {
                logger.error("Read system information {} failed: {}", section, e.getMessage());
                beans = Collections.emptyList();
            }
            // Output is a "[section]" header, then one "name: value" line per field, with a blank
            // line after each record.
            sb.append("[").append(section).append("]").append(System.lineSeparator());
            for (Object bean : beans) {
                for (Pair<String, Object> field : filter.getDeviceFieldPairList(bean, source.getFirst())) {
                    sb.append(field.getFirst()).append(": ")
                            .append(field.getSecond() == null ? "" : field.getSecond()).append(System.lineSeparator());
                }
                sb.append(System.lineSeparator());
            }
        }
        // The file is returned whether or not the write succeeded; a failure is only logged.
        File file = new File(Consts.SD5_CACHE_PATH, SYSTEM_INFO_FILE);
        try {
            FileUtil.create(sb.toString(), file.getAbsolutePath());
        } catch (IOException e) {
            logger.error("Create system information file failed: {}", e.getMessage());
        }
        return file;
    }

    /**
     * Pairs a section name with the device type the filter needs and the getter that supplies its
     * beans. Any name not listed, including "ipmi", gets the IPMI pair.
     */
    private static Pair<DeviceLookupEnum, Function<ISystemInfo, List<?>>> getSource(String aSection) {
        switch (aSection) {
        case "bios":
            return new Pair<>(DeviceLookupEnum.BIOS, s -> s.getBiosesById(0));
        case "baseboard":
            return new Pair<>(DeviceLookupEnum.BASEBOARD, s -> s.getBaseboardsById(0));
        case "chassis":
            return new Pair<>(DeviceLookupEnum.CHASSIS, s -> s.getChassisById(0));
        case "disk":
            return new Pair<>(DeviceLookupEnum.DISK, s -> s.getDiskDrivesById(0));
        case "momory":
            return new Pair<>(DeviceLookupEnum.PHYSICALMEMORY, s -> s.getPhysicalMemoriesById(0));
        case "network":
            return new Pair<>(DeviceLookupEnum.NETWORK, s -> s.getNetworksById(0));
        case "printer":
            return new Pair<>(DeviceLookupEnum.PRINTER, s -> s.getPrintersById(0));
        case "processor":
            return new Pair<>(DeviceLookupEnum.PROCESSOR, s -> s.getProcessorsById(0));
        case "slot":
            return new Pair<>(DeviceLookupEnum.SYSTEMSLOT, s -> s.getSystemSlotsById(0));
        default:
            return new Pair<>(DeviceLookupEnum.IPMI, s -> s.getIPMIById(0));
        }
    }

    /**
     * Zips the files and folders (with their content) into SSMAgent_yyyyMMddHHmmss.zip in aBaseDir. Entries under
     * aBaseDir keep their relative path, others their name.
     */
    public static File zipFiles(List<String> aPaths, String aBaseDir) {
        // Made absolute so that startsWith compares absolute paths, whether aBaseDir was given
        // relative or absolute.
        Path base = new File(aBaseDir).getAbsoluteFile().toPath();
        File zip = new File(aBaseDir, Consts.SD5_NAME + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + ".zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            // Entry names already written. The list is shared through the recursion, so a path
            // listed twice is zipped once.
            List<String> done = new ArrayList<>();
            for (String path : aPaths) {
                File f = new File(path).getAbsoluteFile();
                // For example, with base /opt/agent, the path /opt/agent/logs/a.log becomes
                // "logs/a.log" and /var/log/x.log becomes "x.log". Separators become '/' as zip
                // entry names use.
                Path name = f.toPath().startsWith(base) ? base.relativize(f.toPath()) : f.toPath().getFileName();
                addEntry(zos, f, name.toString().replace(File.separatorChar, '/'), zip, done);
            }
        } catch (IOException e) {
            // An error during zipping leaves a partial or empty archive, which is still returned.
            logger.error("Zip files failed: {}", e.getMessage());
        }
        return zip;
    }

    private static void addEntry(ZipOutputStream aZos, File aFile, String aName, File aZip, List<String> aDone)
            throws IOException {
        // Skips the archive being written, which lies inside aBaseDir and so inside any listed
        // folder that contains it, and skips names already added.
        if (aFile.equals(aZip.getAbsoluteFile()) || aDone.contains(aName)) {
            return;
        }
        aDone.add(aName);
        // listFiles is non-null only for a readable directory, whose children are recursed in
        // sorted order. Only regular files get an entry and folders get none of their own, so
        // empty folders do not appear.
        File[] children = aFile.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                addEntry(aZos, child, aName + "/" + child.getName(), aZip, aDone);
            }
        } else if (aFile.isFile()) {
            aZos.putNextEntry(new ZipEntry(aName));
            try (InputStream is = new FileInputStream(aFile)) {
                // Copies the file's bytes into the open entry; closeEntry must follow before the
                // next putNextEntry.
                is.transferTo(aZos);
            }
            aZos.closeEntry();
        }
    }
}
