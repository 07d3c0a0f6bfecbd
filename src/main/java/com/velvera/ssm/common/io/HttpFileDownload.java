/*
 * Fetches a URL's content into a local file. download opens the connection with 30-second connect
 * and read timeouts and rejects any HTTP status other than 200 before it touches the disk. It then
 * creates the missing parent folders and streams the body over any existing file. downloadToFolder
 * takes the target name from the URL through FileUtil.getFileName and hands the work to download.
 */
package com.velvera.ssm.common.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;

import com.velvera.ssm.common.io.filedownload.DownloadFailedException;

/**
 * Downloads a file over HTTP(S) (or any URL Java opens) to a local path.
 */
public final class HttpFileDownload {

    /**
     * In milliseconds; it applies separately to connecting and to each wait for data while
     * reading.
     */
    private static final int TIMEOUT_MS = 30000;

    private HttpFileDownload() {
    }

    /** Saves the URL's content to aLocalPath; DownloadFailedException for an HTTP error status. */
    public static void download(String aUrl, String aLocalPath) throws IOException, GeneralSecurityException {
        URLConnection conn = new URL(aUrl).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        // Non-HTTP connections such as file: URLs have no status, so they skip the check and go
        // straight to copying.
        if (conn instanceof HttpURLConnection) {
            int code = ((HttpURLConnection) conn).getResponseCode();
            // Any other code, 204 included, throws DownloadFailedException, which callers catching
            // IOException also receive.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new DownloadFailedException("Download of " + aUrl + " failed: HTTP " + code);
            }
        }
        File target = new File(aLocalPath);
        // getAbsoluteFile gives a bare name such as "x.bin" a parent folder, so mkdirs has
        // something to create. The result of mkdirs is not checked; a failure shows up in
        // Files.copy.
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream is = conn.getInputStream()) {
            // REPLACE_EXISTING lets a repeated download overwrite the earlier file instead of
            // throwing FileAlreadyExistsException.
            Files.copy(is, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Saves the URL's content into the folder under the URL's file name. */
    public static void downloadToFolder(String aUrl, String aFolder) throws IOException, GeneralSecurityException {
        download(aUrl, new File(aFolder, FileUtil.getFileName(aUrl)).getPath());
    }
}
