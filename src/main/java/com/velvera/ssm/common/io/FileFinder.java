/*
 * Finds a file by name, ignoring case, by searching each base folder's whole tree in turn. find
 * returns the first hit, in name order, from the first base that has any match, or null. A missing
 * base folder is skipped.
 */
package com.velvera.ssm.common.io;

import java.io.File;
import java.util.List;

/**
 * Looks for a file by name under base folders (and their sub-folders), in the order given.
 */
public class FileFinder {

    private final String[] mBasePaths;

    public FileFinder(String... aBasePaths) {
        mBasePaths = aBasePaths;
    }

    /** The first file of that name; null if there is none. */
    public File find(String aName) {
        for (String base : mBasePaths) {
            List<File> found = FileUtil.listFilesRecusivelyByName(new File(base), aName);
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        return null;
    }
}
