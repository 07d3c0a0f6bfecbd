/*
 * Launches a private X server, a system tray and the tray program as child processes, then checks
 * the program's popup from outside with xdotool. start runs each command with DISPLAY set to that
 * server, sends its output to a temp log and records the process newest first, so the finally
 * block stops the program before the tray and the tray before the server. popup polls for a
 * visible window with the popup's title, and send writes one line to the port the program
 * publishes in config/tray.properties. The clicks use fixed screen and window coordinates, so the
 * screen size, tray placement and popup layout all have to stay as set here.
 */
package com.velvera.ssm.agent.tray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * SSMTrayMain on an Xvfb display with the trayer system tray (Debian packages xvfb, trayer and
 * xdotool): its port goes to tray.properties, a click on its icon opens the popup, and the popup's
 * Dismiss and Acknowledge buttons close it.
 */
class SSMTrayMainTest {
    /**
     * The display number is 100 plus the pid modulo 400, so it falls in :100 to :499; pid 12345
     * gives 345 and so ":445".
     */
    private final String mDisplay = ":" + (100 + (int) (ProcessHandle.current().pid() % 400));
    private final List<Process> mProcesses = new ArrayList<>();

    private Process start(File aDir, String... aCmd) throws Exception {
        // Output goes to a file rather than to a pipe nobody reads, so a child that writes a lot
        // can't block on a full pipe buffer.
        ProcessBuilder pb = new ProcessBuilder(aCmd).directory(aDir).redirectErrorStream(true)
                .redirectOutput(File.createTempFile("tray", ".log"));
        pb.environment().put("DISPLAY", mDisplay);
        Process p = pb.start();
        // Inserting at the front keeps the list newest first, which sets the order of the shutdown
        // loop.
        mProcesses.add(0, p);
        return p;
    }

    private String xdotool(String... aArgs) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("xdotool"));
        cmd.addAll(Arrays.asList(aArgs));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        pb.environment().put("DISPLAY", mDisplay);
        Process p = pb.start();
        // All output is read before waitFor, so the child can't stall writing to its pipe; trim
        // turns an empty search result into "".
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        p.waitFor();
        return out;
    }

    /** The popup's window id, or "" while it is hidden. */
    private String popup(boolean aShown) throws Exception {
        // Polls every 200 ms, at most 50 times (about 10 s), until the popup's visibility matches
        // aShown; on timeout it returns the last result, which is still in the wrong state, so the
        // caller's assertion fails.
        String w;
        int i = 0;
        do {
            Thread.sleep(200);
            w = xdotool("search", "--onlyvisible", "--name", PopupSetting.TRAY_TITLE);
        } while (w.isEmpty() == aShown && ++i < 50);
        return w;
    }

    private static void send(int aPort, String aLine) throws Exception {
        // Closing the writer flushes the line before the socket closes.
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), aPort);
                Writer w = new java.io.OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
            w.write(aLine + "\n");
        }
    }

    @Test
    void popupForReceivedLinesWithDismissAndAcknowledge() throws Exception {
        Path dir = Files.createTempDirectory("tray");
        File props = Files.createDirectories(dir.resolve("config")).resolve("tray.properties").toFile();
        try {
            start(null, "Xvfb", mDisplay, "-screen", "0", "1024x768x24", "-nolisten", "tcp");
            Thread.sleep(1500);
            start(null, "trayer", "--edge", "top", "--align", "right", "--widthtype", "pixel", "--width", "100", "--height", "24");
            Thread.sleep(1000);
            // Runs the program with this JVM's java and every jar in libs, with the temp folder as
            // working directory, so it writes its config/tray.properties there.
            start(dir.toFile(), new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                    new File("libs").getAbsolutePath() + File.separator + "*", SSMTrayMain.class.getName());
            Properties p = new Properties();
            // Rereads the file every 200 ms for up to 20 s until it holds a port; if none appears,
            // parseInt(null) throws and the test fails.
            for (int i = 0; i < 100 && p.getProperty("port") == null; i++) {
                Thread.sleep(200);
                if (props.isFile()) {
                    try (java.io.FileInputStream in = new java.io.FileInputStream(props)) {
                        p.load(in);
                    }
                }
            }
            int port = Integer.parseInt(p.getProperty("port"));
            send(port, "Problem: CPU1 Temp is CRITICAL at 2026-12-15 02:50:06. CPU1 Temp is 95 C");
            // A line that arrives before the first click must not open the popup by itself; the
            // wait gives it time to do so.
            Thread.sleep(6000);
            assertEquals("", popup(false), "no popup before the icon was clicked");

            // A left click on the icon (the tray sits at the top right) opens the popup.
            xdotool("mousemove", "1010", "12", "click", "1");
            String w = popup(true);
            assertTrue(w.matches("\\d+"), w);
            // A point relative to the popup window where the Dismiss button sits; (70, 285) below
            // is Acknowledge.
            xdotool("mousemove", "--window", w, "200", "285", "click", "1");
            assertEquals("", popup(false), "Dismiss hides the popup");

            // From now on each new line opens the popup; acknowledging both messages closes it.
            send(port, "Recovery: CPU1 Temp is OK at 2026-12-15 02:50:09. CPU1 Temp is 45 C");
            w = popup(true);
            assertTrue(w.matches("\\d+"), w);
            xdotool("mousemove", "--window", w, "70", "285", "click", "1");
            // The pause lets the first acknowledgement take effect before the popup is looked up
            // again.
            Thread.sleep(500);
            assertEquals(w, popup(true), "one message left");
            xdotool("mousemove", "--window", w, "70", "285", "click", "1");
            assertEquals("", popup(false), "no message left");
        } finally {
            // waitFor after destroy makes sure each process has exited before the next one is
            // stopped and before the test returns.
            for (Process p : mProcesses) {
                p.destroy();
                p.waitFor();
            }
        }
    }
}
