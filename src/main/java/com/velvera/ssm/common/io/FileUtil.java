/*
 * Static helpers for files: writing and appending text and properties, deleting and copying files
 * or folder trees, reading text and properties, splitting paths and listing recursively. The
 * writers call createParent first, so missing folders are made. delete and deleteRetry build on
 * deleteEx. Property reads go through getRemotePropertyValue, and getProperties and
 * getPropertyValue turn a failure into null or a default.
 */
package com.velvera.ssm.common.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.velvera.ssm.common.DateUtil;
import com.velvera.ssm.common.ThreadUtil;

public final class FileUtil {

    private static final Logger logger = LoggerFactory.getLogger(FileUtil.class);

    /**
     * deleteRetry makes 5 tries 200 ms apart, about one second in all before it gives up.
     */
    private static final int RETRY_TIMES = 5;
    private static final long RETRY_INTERVAL_MS = 200L;

    private FileUtil() {
    }

    public static boolean isExist(String aPath) {
        // A null path gives false instead of a NullPointerException.
        return aPath != null && new File(aPath).exists();
    }

    /** Writes the text to the file (UTF-8), replacing it; missing folders are made. */
    public static void create(String aContent, String aPath) throws IOException {
        File f = new File(aPath);
        createParent(f);
        // Files.write without options creates or truncates the file, so old content is replaced.
        Files.write(f.toPath(), aContent.getBytes(StandardCharsets.UTF_8));
    }

    /** Stores the properties to the file, replacing it; missing folders are made. */
    public static void create(Properties aProp, String aPath) throws IOException {
        File f = new File(aPath);
        createParent(f);
        try (OutputStream os = new FileOutputStream(f)) {
            // Properties.store writes ISO-8859-1 with escapes, plus a timestamp comment line; the
            // null comment adds no other comment.
            aProp.store(os, null);
        }
    }

    public static void append(File aFile, String aContent) throws IOException {
        createParent(aFile);
        // CREATE with APPEND makes the file when it is missing and otherwise adds to its end.
        Files.write(aFile.toPath(), aContent.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    public static void createFolder(String aPath) {
        File f = new File(aPath);
        // An existing folder is accepted. A failure to create one is only logged and never thrown.
        if (!f.isDirectory() && !f.mkdirs()) {
            logger.warn("Cannot create folder {}", aPath);
        }
    }

    /** Deletes a file, or a folder with everything in it; a missing path is no error. */
    public static void delete(String aPath) throws IOException {
        if (!deleteEx(aPath)) {
            throw new IOException("Cannot delete " + aPath);
        }
    }

    /** Deletes a file or folder; false if something is left (a missing path counts as deleted). */
    public static boolean deleteEx(String aPath) {
        File f = new File(aPath);
        if (f.isDirectory()) {
            // deleteQuietly removes the tree and swallows errors, so success is judged by the
            // exists check below.
            FileUtils.deleteQuietly(f);
        } else if (f.exists() && !f.delete()) {
            logger.debug("Cannot delete {}", aPath);
        }
        // A missing path has nothing to delete, so the result is true.
        return !f.exists();
    }

    /** Deletes the file, retrying a few times while another process holds it. */
    public static void deleteRetry(String aPath) throws IOException {
        for (int i = 0; i < RETRY_TIMES; i++) {
            if (deleteEx(aPath)) {
                return;
            }
            // Sleeps after every failed try, the last one too, before throwing.
            ThreadUtil.sleep(RETRY_INTERVAL_MS);
        }
        throw new IOException("Cannot delete " + aPath);
    }

    /** Copies a file, or a folder with everything in it. */
    public static void copy(String aSource, String aTarget) throws IOException {
        File src = new File(aSource);
        if (src.isDirectory()) {
            // A missing source is not a directory, so it goes to copyFile, and Files.copy throws
            // NoSuchFileException.
            FileUtils.copyDirectory(src, new File(aTarget));
        } else {
            copyFile(src, new File(aTarget));
        }
    }

    public static void copyFile(File aSource, File aTarget) throws IOException {
        createParent(aTarget);
        // REPLACE_EXISTING overwrites a target file that already exists.
        Files.copy(aSource.toPath(), aTarget.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** The whole file as text (UTF-8). */
    public static String getContent(File aFile) throws IOException {
        return new String(Files.readAllBytes(aFile.toPath()), StandardCharsets.UTF_8);
    }

    /** The file's lines joined by "\n" (line ends of any platform). */
    public static String getContent2(File aFile) throws IOException {
        // readAllLines splits on \n, \r\n and \r, so the result holds only \n separators and no
        // final line end.
        return String.join("\n", Files.readAllLines(aFile.toPath(), StandardCharsets.UTF_8));
    }

    /** The properties of the file; null if it cannot be read. */
    public static Properties getProperties(String aPath) {
        try {
            // Any IOException, a missing file included, becomes null.
            return getRemotePropertyValue(aPath);
        } catch (IOException e) {
            logger.debug("Cannot read {}: {}", aPath, e.getMessage());
            return null;
        }
    }

    /** Properties of a file that another process may write; FileNotFoundException if missing. */
    public static Properties getRemotePropertyValue(String aPath) throws IOException {
        Properties prop = new Properties();
        try (InputStream is = new FileInputStream(aPath)) {
            prop.load(is);
        }
        return prop;
    }

    /** One value of a properties file; null if the key is missing. */
    public static String getRemotePropertyValue(String aPath, String aKey) throws IOException {
        return getRemotePropertyValue(aPath).getProperty(aKey);
    }

    /** One value of a properties file through the parser; the default if the file or the key is missing. */
    public static <T> T getPropertyValue(String aPath, String aKey, T aDefault, Function<String, T> aParser) {
        Properties prop = getProperties(aPath);
        String value = prop == null ? null : prop.getProperty(aKey);
        // The value is trimmed before it is parsed: "key= 5 " with Integer::valueOf gives 5. A
        // parser exception is not caught here.
        return value == null ? aDefault : aParser.apply(value.trim());
    }

    public static void saveRemotePropertyValue(String aPath, Properties aProp) throws IOException {
        create(aProp, aPath);
    }

    /** Saves the properties; a failure is logged. */
    public static void savePropertyValue(String aPath, Properties aProp) {
        try {
            create(aProp, aPath);
        } catch (IOException e) {
            logger.error("Cannot save " + aPath, e);
        }
    }

    public static Properties loadPropertiesFromClasspath(Class<?> aClass, String aName) throws IOException {
        Properties prop = new Properties();
        // getResourceAsStream resolves a name without a leading '/' relative to the class's
        // package and gives null when nothing is found, which is thrown as FileNotFoundException.
        try (InputStream is = aClass.getResourceAsStream(aName)) {
            if (is == null) {
                throw new FileNotFoundException(aName);
            }
            prop.load(is);
        }
        return prop;
    }

    /** The folder part of a file path ("" for a bare file name). */
    public static String getFolderFromFile(String aFile) {
        String parent = new File(aFile).getParent();
        // getParent is null for a bare name: "a.txt" gives "", and "dir/a.txt" gives "dir".
        return parent == null ? "" : parent;
    }

    /** The last part of a path or URL. */
    public static String getFileName(String aPath) {
        // Both kinds of slash count, so "a/b\c.txt" gives "c.txt". With no separator idx is -1 and
        // the whole text is returned.
        int idx = Math.max(aPath.lastIndexOf('/'), aPath.lastIndexOf('\\'));
        return aPath.substring(idx + 1);
    }

    /** The file's last-modified time as text; "" if it is missing. */
    public static String getLastModifiedDate(String aPath) {
        File f = new File(aPath);
        // Formatted to milliseconds.
        return f.exists() ? DateUtil.toDateTimeString(new Date(f.lastModified()), "yyyy-MM-dd HH:mm:ss.SSS") : "";
    }

    /** Every file under the folder whose extension (without dot) is aExt; all files if null. */
    public static List<File> listFilesRecusivelyByExt(File aFolder, String aExt) {
        // The extension match ignores case and needs the dot: "log" accepts "A.LOG" but not
        // "catalog".
        return listFilesRecusively(aFolder, aExt == null ? null : f -> f.getName().toLowerCase().endsWith("." + aExt.toLowerCase()));
    }

    public static List<File> listFilesRecusivelyByName(File aFolder, String aName) {
        // Matches the whole name, ignoring case.
        return listFilesRecusively(aFolder, f -> f.getName().equalsIgnoreCase(aName));
    }

    /** Every file under the folder accepted by the filter (all files if null), in name order. */
    public static List<File> listFilesRecusively(File aFolder, java.io.FileFilter aFilter) {
        List<File> result = new ArrayList<>();
        // For a path that is not a folder, is missing or cannot be read, listFiles gives null and
        // the result is empty.
        File[] files = aFolder.listFiles();
        if (files == null) {
            return result;
        }
        // Sorting gives a stable order from run to run, which decides which hit FileFinder returns
        // first.
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                // Folders are walked depth first and are never returned themselves; the filter
                // only ever sees files.
                result.addAll(listFilesRecusively(f, aFilter));
            } else if (aFilter == null || aFilter.accept(f)) {
                result.add(f);
            }
        }
        return result;
    }

    private static void createParent(File aFile) {
        File parent = aFile.getAbsoluteFile().getParentFile();
        // The parent is null only for a root, and a folder that already exists is left alone.
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
    }
}
