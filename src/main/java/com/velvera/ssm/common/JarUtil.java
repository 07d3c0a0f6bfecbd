/*
 * Extracts every entry of a zip archive into a folder and refuses any entry whose resolved path
 * would land outside that folder. unJar runs the same routine, since a jar is a zip archive.
 */
package com.velvera.ssm.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks zip and jar archives.
 */
public final class JarUtil {

    private JarUtil() {
    }

    /** Unpacks every entry under the folder. */
    public static void unzip(String aArchive, String aFolder) throws IOException {
        File folder = new File(aFolder);
        // The canonical form resolves dot segments and links, so the containment test below
        // compares two canonical paths.
        java.nio.file.Path base = folder.getCanonicalFile().toPath();
        try (ZipFile zip = new ZipFile(aArchive)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(folder, entry.getName());
                // An entry named like ../x canonicalizes outside base and aborts the whole
                // extraction; files already written stay on disk.
                if (!target.getCanonicalFile().toPath().startsWith(base)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // An archive may list a file before its folder entry, so parent folders are
                // created here.
                target.getParentFile().mkdirs();
                try (InputStream is = zip.getInputStream(entry)) {
                    // Existing files with the same name are overwritten.
                    Files.copy(is, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    public static void unJar(String aJar, String aFolder) throws IOException {
        unzip(aJar, aFolder);
    }
}
