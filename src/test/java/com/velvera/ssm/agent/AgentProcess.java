/*
 * Test helper that launches Java main classes of the home folder as child processes and talks NRPE
 * to an agent started that way. start writes a temporary config with a free port, launches through
 * java and polls that port until it accepts. query opens one socket per request and decodes the
 * reply, and close stops the process. The socket factory can be replaced so a test connects with
 * its own sockets. An instance owns its process, so callers close it, as the tests do with
 * try-with-resources.
 */
package com.velvera.ssm.agent;

import com.velvera.ssm.protocol.nrpe.INrpePlusPacket;
import com.velvera.ssm.protocol.nrpe.NrpePacket;
import com.velvera.ssm.protocol.nrpe.NrpeRequestPacket;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.net.SocketFactory;

/**
 * Test helper: runs a program of the home folder (the tests' working folder) as its own process,
 * and talks NRPE to an agent started that way.
 */
public class AgentProcess implements AutoCloseable {
    public final int port;
    public final Process process;
    public final File output;
    private SocketFactory mSocketFactory = SocketFactory.getDefault();

    AgentProcess(int aPort, Process aProcess, File aOutput) {
        port = aPort;
        process = aProcess;
        output = aOutput;
    }

    public static int freePort() throws IOException {
        // Binding port 0 lets the OS pick an unused port; the socket is closed at once so the
        // agent can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Runs the main class with the home folder's libs/* as class path, in aDir (null: the home). */
    public static Process java(File aDir, File aOutput, String aMainClass, String... aArgs) throws IOException {
        // Uses the running JVM's java binary and a wildcard class path over libs. The path is
        // resolved against the test's working folder even when aDir is another folder.
        List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", new File("libs").getAbsolutePath() + File.separator + "*", aMainClass));
        if (System.getProperty("ssm.smbios.tables") != null) {
            // the SMBIOS tables a test gave itself (the Redfish stand-in's host interface)
            cmd.add(1, "-Dssm.smbios.tables=" + System.getProperty("ssm.smbios.tables"));
        }
        cmd.addAll(Arrays.asList(aArgs));
        // stdout and stderr go to one file. A null directory makes the child inherit the test's
        // working folder.
        return new ProcessBuilder(cmd).directory(aDir).redirectErrorStream(true).redirectOutput(aOutput).start();
    }

    /** Runs a program to its end and gives its output. */
    public static String run(File aDir, String aMainClass, String... aArgs) throws Exception {
        File out = File.createTempFile("run", ".log");
        out.deleteOnExit();
        Process p = java(aDir, out, aMainClass, aArgs);
        // Waits at most 120 s, then kills the process; the output gathered so far is still
        // returned.
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
        }
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Starts the agent with an agent.cfg whose "%PORT%" is replaced by a free port, and waits
     * until the port accepts connections.
     */
    public static AgentProcess start(String aCfg) throws Exception {
        return start(aCfg, null, SSMAgentMain.class.getName());
    }

    /** As start(aCfg), through another main class given aArgs before "-c cfg", run in aDir. */
    public static AgentProcess start(String aCfg, File aDir, String aMainClass, String... aArgs) throws Exception {
        int port = freePort();
        File cfg = File.createTempFile("agent", ".cfg");
        Files.write(cfg.toPath(), aCfg.replace("%PORT%", String.valueOf(port)).getBytes(StandardCharsets.UTF_8));
        File out = File.createTempFile("agent", ".log");
        cfg.deleteOnExit();
        out.deleteOnExit();
        List<String> args = new ArrayList<>(Arrays.asList(aArgs));
        // "-c cfg" comes after aArgs, so a launcher such as Bootstrap gets its own arguments
        // first.
        args.addAll(Arrays.asList("-c", cfg.getPath()));
        AgentProcess agent = new AgentProcess(port, java(aDir, out, aMainClass, args.toArray(new String[0])), out);
        // Tries to connect every 200 ms for up to 60 s while the process is alive; the first
        // connection that opens shows the acceptor is listening. If the process dies or time runs
        // out, it is stopped and its log goes into the exception.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && agent.process.isAlive()) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return agent;
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
        agent.close();
        throw new IllegalStateException("Agent did not start: " + agent.log());
    }

    /** agent.cfg with one acceptor on 127.0.0.1 and the shipped plugins. */
    public static String plainCfg(String aAllowIp) {
        return "define agent {\n agent_name test_agent\n plugin_path " + new File("plugins").getAbsolutePath()
                + "\n acceptor local\n" + (aAllowIp == null ? "" : " allow_ip " + aAllowIp + "\n") + "}\n"
                + "define acceptor {\n acceptor_name local\n address 127.0.0.1\n port %PORT%\n ssl_enabled 0\n}\n";
    }

    public AgentProcess withSocketFactory(SocketFactory aFactory) {
        mSocketFactory = aFactory;
        return this;
    }

    /** Sends one NRPE v2 request; null when the agent closes without answering. */
    public INrpePlusPacket query(String aRequest) throws Exception {
        return query(new NrpeRequestPacket(), aRequest);
    }

    /** Sends the request in the given (empty) request packet. */
    public INrpePlusPacket query(NrpePacket req, String aRequest) throws Exception {
        // The UTF-8 bytes travel as an ISO-8859-1 string, whose chars map one to one onto bytes,
        // so the packet writes them unchanged; text() reverses this. The CRC is recomputed after
        // the message is set.
        req.setMessage(new String(aRequest.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
        req.updateCRCCode();
        try (Socket s = mSocketFactory.createSocket("127.0.0.1", port)) {
            // A reply slower than 120 s raises a timeout exception to the caller; only EOF is
            // turned into null.
            s.setSoTimeout(120000);
            s.getOutputStream().write(req.getBytes());
            DataInputStream in = new DataInputStream(s.getInputStream());
            return NrpeRequestPacket.readResponse(in);
        } catch (java.io.EOFException e) {
            return null;
        }
    }

    /**
     * Sends the request, and again every half second for up to 30 s while the reply text is one the agent
     * gives before the part that answers it is ready.
     */
    public INrpePlusPacket queryWhile(String aRequest, Predicate<String> aNotReady) throws Exception {
        INrpePlusPacket reply = query(aRequest);
        // Up to 60 retries at 500 ms, 30 s in all. The last reply is returned even if it still
        // matches aNotReady.
        for (int i = 0; i < 60 && aNotReady.test(text(reply)); i++) {
            Thread.sleep(500);
            reply = query(aRequest);
        }
        return reply;
    }

    /** The reply text (UTF-8 on the wire). */
    public static String text(INrpePlusPacket aReply) {
        return new String(aReply.getMessage().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /** The reply's result code (bytes 8-9 of the packet). */
    public static short code(INrpePlusPacket aReply) {
        // Reads a big-endian short at offset 8; the tests compare it with ExitCodeEnum ordinals.
        return ByteBuffer.wrap(aReply.getBytes()).getShort(8);
    }

    public String log() throws IOException {
        return new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws Exception {
        // Asks the process to end and gives it 20 s before killing it.
        process.destroy();
        if (!process.waitFor(20, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
    }
}
