/*
 * Serves one accepted connection per thread. It reads one NRPE request packet and splits its
 * message into an action name and arguments. The action is run through ActionRunner under the
 * per-action limits kept by PluginInstanceManager, and one response packet is written before the
 * socket closes. VSSM requests are answered with an NrpePlusResponsePacket, other versions with a
 * V2 NrpeResponsePacket, and unreadable packets with an unknown-response packet.
 */
package com.velvera.ssm.agent;

import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.Converter;
import com.velvera.ssm.config.agent.SD5ConfigPlatform;
import com.velvera.ssm.model.agent.IAcceptorObject;
import com.velvera.ssm.model.plugin.IActionObject;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.protocol.nrpe.INrpePlusPacket;
import com.velvera.ssm.protocol.nrpe.InvalidPacketException;
import com.velvera.ssm.protocol.nrpe.NrpePacketFactory;
import com.velvera.ssm.protocol.nrpe.NrpePlusResponsePacket;
import com.velvera.ssm.protocol.nrpe.NrpeResponsePacket;
import com.velvera.ssm.protocol.nrpe.PacketTypeEnum;
import com.velvera.ssm.protocol.nrpe.PacketVersionEnum;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.net.Socket;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientHandler extends Thread {

    private static Logger logger = LoggerFactory.getLogger(ClientHandler.class);
    /**
     * Shared by all handler threads; it is incremented only for limited actions and is used only
     * in a debug log.
     */
    private static long mCount = 0;
    private Socket mSocket = null;
    /**
     * The acceptor the connection arrived on, passed on to ActionRunner; it stays null with the
     * one-argument constructor.
     */
    private IAcceptorObject mAcceptorObj = null;

    public ClientHandler(Socket socket) {
        super("ClientHandler");
        mSocket = socket;
    }

    public ClientHandler(Socket socket, IAcceptorObject aAcceptorObj) {
        super("ClientHandler");
        mSocket = socket;
        mAcceptorObj = aAcceptorObj;
    }

    private IPluginState invoke(String aActionName, String[] vArgs) {

        if (logger.isDebugEnabled()) {
            detectDeadlock();
        }
        logger.info("Invoking action : {} ", aActionName);

        IActionObject action = null;
        IPluginState result = null;

        // The built-in check name is answered with the agent version before any model lookup, so
        // it needs no configured action.
        if (aActionName.equals("_NRPE_CHECK")) {

            return new PluginStateImpl(ExitCodeEnum.OK, getVersion());
        }

        action = SD5ConfigPlatform.get().getModelContext().getObject(IActionObject.class, aActionName);
        if (null == action) {
            return new PluginStateImpl(ExitCodeEnum.WARNING, "Cannot find action : " + aActionName);
        }

        // A maximum of zero or less means no limit, and the semaphore is never touched.
        if (action.getMaxInstance() <= 0) {

            return ActionRunner.invoke(action, vArgs, mAcceptorObj);
        } else if (action.getMaxInstance() > 0) {

            int queueLength = PluginInstanceManager.getQueueLength(aActionName);
            logger.debug("getQueueLength  = {}", queueLength);
            logger.debug("availablePermits  = {}",
                    PluginInstanceManager.availablePermits(aActionName));

            // Check if the queue is already too long
			if (action.getMaxWaitingLength() > 0) {
                if (queueLength > action.getMaxWaitingLength()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Too many pending requests(").append(queueLength);
                    sb.append(" waiting but only ").append(action.getMaxWaitingLength());
                    sb.append(" allowed). Please try later.");
                    logger.info("{}", sb.toString());
                    return new PluginStateImpl(ExitCodeEnum.WARNING, sb.toString());
                }
            }

            // Does not block: when no permit is free the request is rejected at once. A semaphore
            // must be registered for this action name, or the lookup fails.
            if (PluginInstanceManager.tryAcquire(aActionName)) {
                try {

                    mCount++;
                    logger.debug("Number of systeminfo execution: {}", mCount);
                    result = ActionRunner.invoke(action, vArgs, mAcceptorObj);

                } finally {

                    try {
                        // Runs in finally, so the permit is returned even if ActionRunner throws;
                        // a release failure replaces the action's result with CRITICAL.
                        PluginInstanceManager.release(aActionName);

                    } catch (InterruptedException e) {
                        logger.debug(
								"Internal error when invoking PluginInstanceManager.release('{}'), exception = {}",
								aActionName, e.getMessage());
                        result = new PluginStateImpl(ExitCodeEnum.CRITICAL,
                                "Error when invoking PluginInstanceManager.release() on the action '"
                                        + aActionName + "'");
                    }
                }
            } else {
                // TODO: notice maxWaitSecond and error message
                logger.info("{}",
						"Too many concurrent requests. Only "
								+ action.getMaxInstance() + " allowed. Please try later.");

                // A maximum of 3 gives "Only 3 are allowed.", and a maximum of 1 gives "Only one
                // is allowed."
                if (action.getMaxInstance() > 1) {
                    result = new PluginStateImpl(ExitCodeEnum.WARNING,
							"Too many concurrent requests. Only "
									+ action.getMaxInstance() + " are allowed.");

                } else {
                    result = new PluginStateImpl(ExitCodeEnum.WARNING,
                            "Too many concurrent requests. Only one is allowed.");
                }
            }
        }

        return result;
    }

    /**
     * A message such as "check_disk!/var!90" yields the command "check_disk" and the arguments
     * ["/var", "90"]. A message with no "!" yields no arguments, and String.split drops trailing
     * empty parts, so "cmd!!" also yields none.
     */
    public byte[] handleNrpePlusRequestImp(INrpePlusPacket req) {

        //Parse request message
        String[] vParts = Converter.iso8859_1ToUTF8(req.getMessage()).split("!");
        String sCommandName = vParts[0];
        String[] vArgs = new String[vParts.length - 1];
        System.arraycopy(vParts, 1, vArgs, 0, vArgs.length);

        IPluginState ret = invoke(sCommandName, vArgs);

        // A null result throws NullPointerException here; run catches and logs it, so no response
        // bytes are written.
        Objects.requireNonNull(ret);

        NrpePlusResponsePacket reps = new NrpePlusResponsePacket();

        //InitialResponsePacket values
        reps.setPacketVersion(PacketVersionEnum.VSSM);
        reps.setPacketType(PacketTypeEnum.Response);

        // The exit code is sent as its enum ordinal, so the declaration order of ExitCodeEnum
        // fixes the numbers on the wire.
        reps.setResultCode((short) ret.getExitCode().ordinal());
        // A null summary is sent as an empty message; the text is converted back to ISO-8859-1,
        // matching how the request was decoded.
        reps.setMessage(null == ret.getSummary() ? "" : Converter.utf8ToISO8859_1(ret.getSummary()));
        reps.setEndCode("1r");

        //update CRCCode
        reps.updateCRCCode();

        return reps.getBytes();
    }

    /**
     * Parses the request exactly like handleNrpePlusRequestImp but answers with a V2-format
     * NrpeResponsePacket.
     */
    public byte[] handleNrpeRequestImp(INrpePlusPacket req) {

        //Parse request message
        String[] vParts = Converter.iso8859_1ToUTF8(req.getMessage()).split("!");
        String sCommandName = vParts[0];
        String[] vArgs = new String[vParts.length - 1];
        System.arraycopy(vParts, 1, vArgs, 0, vArgs.length);

        IPluginState ret = invoke(sCommandName, vArgs);

        //Build returning INrpePacket
        Objects.requireNonNull(ret);

        NrpeResponsePacket reps = new NrpeResponsePacket();

        //InitialResponsePacket values
        reps.setPacketVersion(PacketVersionEnum.V2);
        reps.setPacketType(PacketTypeEnum.Response);

        //NrpeResponsePacket values
        reps.setResultCode((short) ret.getExitCode().ordinal());
        reps.setMessage(null == ret.getSummary() ? "" :  Converter.utf8ToISO8859_1(ret.getSummary()));
        reps.setEndCode("1r");

        //update CRCCode
        reps.updateCRCCode();

        return reps.getBytes();
    }

    /**
     * Handles one request per connection. Any exception is logged and nothing is sent, and the
     * streams and socket are closed in finally either way.
     */
    @Override
    public void run() {

        byte[] packetData = null;

        InputStream in = null;
        DataInputStream din = null;
        OutputStream out = null;
        try {
            in = mSocket.getInputStream();
            din = new DataInputStream(in);

            packetData = handleRequest(din);

            out = mSocket.getOutputStream();
            out.write(packetData);
        } catch (IOException e) {
            logger.error("Error during mSocket operation.", e);
        } catch (Exception e) {
            logger.error("Error when running ClientHandler.", e);
        } finally {
            if (null != mSocket) {
                logger.info("Disconnected from {} ", mSocket.getInetAddress());
            }
            Cleaner.close(din);
            Cleaner.close(in);
            Cleaner.close(out);
            Cleaner.close(mSocket);
            packetData = null;
        }
    }

    /**
     * Reads a request packet and dispatches it according to its version.
     * If the packet is invalid, an unknown response packet is built instead.
     * Returns the response packet bytes.
     */
    private byte[] handleRequest(DataInputStream din) throws IOException {

        byte[] packetData = null;

        INrpePlusPacket reqq = null;
        try {
            reqq = NrpePacketFactory.createNrpeRequestPacket(din);
            int version = reqq.getPacketVersion().getValue();
            // Only VSSM takes the plus path; every other version that parses, including V2, is
            // answered in V2 format.
            if (version == PacketVersionEnum.VSSM.getValue()) {

                packetData = handleNrpePlusRequestImp(reqq);
            } else {
                packetData = handleNrpeRequestImp(reqq);
            }
        } catch (InvalidPacketException e) {
            logger.debug("handleRequest error : ", e);
            // An unreadable packet still gets a reply, built from the exception's message and
            // version.
            packetData = NrpePacketFactory.createUnknownResponsePacket(e.getMessage(), e.getVersion()).getBytes();
        }

        return packetData;
    }

    private String getVersion() {
        return AgentPlatform.getDefaultInstance().getAgent().getVersion();
    }

    /**
     * Runs only when debug logging is on. findDeadlockedThreads returns null when no threads are
     * deadlocked, and the thread info requested includes locked monitors and synchronizers.
     */
    private void detectDeadlock() {

            ThreadMXBean tmx = ManagementFactory.getThreadMXBean();
            long[] ids = tmx.findDeadlockedThreads();
            if (null != ids) {
                logger.debug("Finding deadlock count = {} ", ids.length);
                if (ids != null) {
                    ThreadInfo[] infos = tmx.getThreadInfo(ids, true, true);
                    for (ThreadInfo ti : infos) {
                        logger.debug("The following threads are deadlocked, thread info : {} ",
                                ti.toString());
                    }
                }
            }
    }
}
