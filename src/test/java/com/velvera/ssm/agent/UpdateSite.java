/*
 * Builds an in-memory update zip whose two version files carry a given version, and serves it with
 * a matching manifest.properties from an HttpServer on a free loopback port until close stops it.
 * home() lays out a temporary agent home with the current version files, the config folder, an
 * extra keep.txt, bootstrap.properties and a pending update zip of NEW_VERSION in _updatefolder.
 */
package com.velvera.ssm.agent;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * Test helper: an update zip holding the version files of a newer build, and a loopback HTTP
 * update site serving it with its manifest.properties.
 */
public class UpdateSite implements AutoCloseable {
    public static final String ZIP = "SuperSSMAgent_update.zip";
    public static final String NEW_VERSION = "3.0.1 build.2-20991231";
    private final HttpServer mServer;

    public UpdateSite(String aVersion) throws IOException {
        byte[] zip = zip(aVersion);
        // The manifest names the version, the zip file name the handler answers to, and a release
        // note URL that the handler does not serve, so it gets 404.
        byte[] manifest = ("agent.version=" + aVersion + "\nagent.update_file=" + ZIP
                + "\nagent.release_note=" + "http://127.0.0.1/release.txt\n").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port; url() reads it back, so callers must use url()
        // rather than a fixed port.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", x -> {
            // Only the ending of the path is compared, so any prefix before the zip or manifest
            // name gets the same body; every other path gets 404 with no body, signalled by length
            // -1.
            byte[] body = x.getRequestURI().getPath().endsWith(ZIP) ? zip
                    : x.getRequestURI().getPath().endsWith("manifest.properties") ? manifest : null;
            x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream os = x.getResponseBody()) {
                if (body != null) {
                    os.write(body);
                }
            }
        });
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** An update zip holding both version files of the newer build and empty libs and plugins folders. */
    public static byte[] zip(String aVersion) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
            // Names ending in a slash become directory entries with no data; each version file
            // holds one line, e.g. version=3.0.1 build.2-20991231 for NEW_VERSION.
            for (String name : new String[] { "version.properties", "version.agent.properties", "libs/", "plugins/" }) {
                zos.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    zos.write(("version=" + aVersion + "\n").getBytes(StandardCharsets.UTF_8));
                }
                zos.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * A home folder for the updater: both version files, empty libs and plugins folders, config,
     * keep.txt, bootstrap.properties and a pending zip.
     */
    public static File home(String aBootstrapProperties) throws IOException {
        File home = Files.createTempDirectory("home").toFile();
        for (String name : new String[] { "version.properties", "version.agent.properties" }) {
            // Both version files and the config folder are copied from the current working
            // directory, so home() must run from a folder that has them.
            Files.copy(new File(name).toPath(), new File(home, name).toPath());
        }
        for (String name : new String[] { "libs", "plugins" }) {
            new File(home, name).mkdirs();
        }
        // the health shell reads the home's configuration
        FileUtils.copyDirectory(new File("config"), new File(home, "config"));
        Files.write(new File(home, "keep.txt").toPath(), "keep".getBytes(StandardCharsets.UTF_8));
        File props = new File(home, "bootstrap/config/bootstrap.properties");
        props.getParentFile().mkdirs();
        Files.write(props.toPath(), aBootstrapProperties.getBytes(StandardCharsets.UTF_8));
        File updates = new File(home, "_updatefolder");
        updates.mkdirs();
        Files.write(new File(updates, ZIP).toPath(), zip(NEW_VERSION));
        return home;
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
