/*
 * Sends one alert to a local listener over TCP. It reads the port from tray.properties in the tray
 * folder, joins the title and body into one line and writes it as UTF-8. Success maps to OK, and
 * any I/O or runtime failure along the way maps to CRITICAL.
 */
package com.velvera.ssm.tool.sendtray;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.plugin.ExitCodeEnum;

/**
 * Hands one alert to the tray program: a single line to the loopback port the tray wrote to tray.properties.
 */
public final class SendTray {

    private static final Logger logger = LoggerFactory.getLogger(SendTray.class);

    private SendTray() {
    }

    public static ExitCodeEnum sendSystemTray(String aTitle, String aBody, String aSensorName) {
        File config = new File(Consts.SD5_TRAY_PATH, "tray.properties");
        try {
            Properties p = FileUtil.getProperties(config.getPath());
            // A missing port key raises a NullPointerException and non-numeric text raises a
            // NumberFormatException. Both are RuntimeExceptions, so the catch below reports them
            // as CRITICAL.
            int port = Integer.parseInt(p.getProperty("port").trim());
            // Runs of line breaks become one space so the message ends only at the newline added
            // on write. For example, title "Fan" and body "Stopped\r\nNow" give "Fan. Stopped
            // Now".
            String line = (aTitle + ". " + aBody).replaceAll("[\\r\\n]+", " ");
            // Try-with-resources closes the writer before the socket, which flushes the line
            // before the connection drops.
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
                    Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
                out.write(line + "\n");
            }
            logger.debug("Tray message sent for {}", aSensorName);
            return ExitCodeEnum.OK;
        } catch (IOException | RuntimeException e) {
            logger.warn("Cannot send the tray message: {}", e.toString());
            return ExitCodeEnum.CRITICAL;
        }
    }
}
