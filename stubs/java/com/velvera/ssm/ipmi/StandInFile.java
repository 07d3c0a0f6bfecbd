/* Stand-in for the BMC access library (com.velvera.ssm.ipmi): not the real library. */
package com.velvera.ssm.ipmi;

import com.velvera.ssm.common.SD5HomeUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small file of key=value lines, read again on every use and written back line by
 * line, so comments and order stay. The BMC description file is one such file: its path is the
 * system property ssm.bmc.standin, or config/bmc-standin.properties in the home folder.
 */
public class StandInFile {

    public static final String PATH_PROPERTY = "ssm.bmc.standin";

    private static StandInFile sBmc;

    private final File mFile;
    private List<String> mLines = new ArrayList<>();

    public StandInFile(String aPath) {
        mFile = new File(aPath);
    }

    /** The BMC description file. */
    public static synchronized StandInFile bmc() {
        String path = System.getProperty(PATH_PROPERTY, SD5HomeUtil.getPath("config/bmc-standin.properties"));
        if (sBmc == null || !sBmc.mFile.getPath().equals(path)) {
            sBmc = new StandInFile(path);
        }
        return sBmc;
    }

    public boolean exists() {
        return mFile.isFile();
    }

    /**
     * Read on every use: a change written within the file system's time-stamp tick of the last one,
     * with the same length, would not show in the modification time and length.
     */
    private void load() {
        try {
            mLines = mFile.isFile() ? new ArrayList<>(Files.readAllLines(mFile.toPath(), StandardCharsets.UTF_8)) : new ArrayList<>();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String keyOf(String aLine) {
        int i = aLine.indexOf('=');
        return aLine.startsWith("#") || i < 0 ? null : aLine.substring(0, i).trim();
    }

    public synchronized String get(String aKey) {
        load();
        for (String line : mLines) {
            if (aKey.equals(keyOf(line))) {
                return line.substring(line.indexOf('=') + 1).trim();
            }
        }
        return null;
    }

    public boolean flag(String aKey) {
        return Boolean.parseBoolean(get(aKey));
    }

    /** Entries whose key starts with the prefix, keyed by the rest of the key, in file order. */
    public synchronized Map<String, String> all(String aPrefix) {
        load();
        Map<String, String> result = new LinkedHashMap<>();
        for (String line : mLines) {
            String key = keyOf(line);
            if (key != null && key.startsWith(aPrefix)) {
                result.put(key.substring(aPrefix.length()), line.substring(line.indexOf('=') + 1).trim());
            }
        }
        return result;
    }

    /** Sets (or with a null value removes) the entries and writes the file. */
    public synchronized void set(Map<String, String> aEntries) throws IOException {
        load();
        for (Map.Entry<String, String> e : aEntries.entrySet()) {
            String line = e.getValue() == null ? null : e.getKey() + "=" + e.getValue();
            int i = 0;
            while (i < mLines.size() && !e.getKey().equals(keyOf(mLines.get(i)))) {
                i++;
            }
            if (i < mLines.size()) {
                if (line == null) {
                    mLines.remove(i);
                } else {
                    mLines.set(i, line);
                }
            } else if (line != null) {
                mLines.add(line);
            }
        }
        if (mFile.getParentFile() != null) {
            mFile.getParentFile().mkdirs();
        }
        Files.write(mFile.toPath(), mLines, StandardCharsets.UTF_8);
    }

    public void set(String aKey, String aValue) throws IOException {
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put(aKey, aValue);
        set(entry);
    }
}
