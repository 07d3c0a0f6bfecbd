/*
 * Reads one UTF-8 line from a client socket and hands it to the tray singleton's accept method,
 * which queues it for the listen loop to display. The server thread hands each accepted socket to
 * a new handler and runs it on its executor. The handler reads once, then its finally block closes
 * the reader chain and the socket, whether the read succeeded or failed.
 */
package com.velvera.ssm.agent.tray;

import com.velvera.ssm.common.Cleaner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class for handling client connection
 * 
 *
 */
public class TrayHandler extends Thread {

    /**
     * logger
     */
    private static Logger logger = LoggerFactory.getLogger(TrayHandler.class);

    /**
     * client socket
     */
    private Socket mSocket = null;

    /**
     * Tray handler wrapping client socket
     * 
     * @param aSocket
     *            client socket
     * @see
     */
    public TrayHandler(Socket aSocket) {

        super("TrayHandler");

        mSocket = aSocket;
    }

    @Override
    public void run() {

        InputStream in = null;
        InputStreamReader dsr = null;
        OutputStream out = null;
        BufferedReader br = null;

        try {

            in = mSocket.getInputStream();
            dsr = new InputStreamReader(in, StandardCharsets.UTF_8);
            br = new BufferedReader(dsr);

            // Only the first line is read; anything else sent on the connection is dropped when
            // the socket closes below.
            String str = br.readLine();

            logger.debug("Get message : {}", str);

            // Null means the stream ended before any characters arrived, so nothing is queued.
            if (str != null) {

                // produce new message
                SSMTrayMain.getInstance().accept(str);
            }

        } catch (IOException e) {
            e.printStackTrace();

            logger.error("Error during mSocket operation.", e);

            return;

        } catch (Exception e) {
            
            e.printStackTrace();

            logger.error("Error when running TrayHandler.", e);

            return;

        } finally {

            if (mSocket != null) {

                logger.info("Disconnected from {} ", mSocket.getInetAddress());
            }

            // These closes still run after either catch returns, because finally executes before
            // the method exits.
            Cleaner.close(br);
            Cleaner.close(dsr);
            Cleaner.close(in);
            Cleaner.close(out);
            Cleaner.close(mSocket);

        }

    }
}
