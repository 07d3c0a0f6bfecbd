package com.velvera.ssm.agent.tray;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.ExecutorService;

import javax.net.ServerSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Systray thread for running in the responding threadpool by acting as socket server
 * 
 *
 */
public class TrayThread extends Thread {

    /**
     * Logger
     */
    private static Logger logger = LoggerFactory.getLogger(TrayThread.class);

    /**
     * server socket to listen to ssm agent
     */
    private ServerSocket mServerSocket = null;

    /**
     * executor for socket server
     */
    private ExecutorService mExecutor = null;

    /**
     * listening port
     */
    private int mPort = -1;

    /**
     * Constructor
     * 
     * @param aExecutor
     *            executor service
     * @throws IOException
     *             exception occurring on setup socket server
     * @see
     */
    public TrayThread(ExecutorService aExecutor) throws IOException {

        mExecutor = aExecutor;

        try {

            // initialization
            init();

        } catch (Exception e) {

            e.printStackTrace();

            // Any setup failure is rethrown as a BindException that keeps only the message.
            // SSMTrayMain.listen reports it together with the port.
            throw new BindException(e.getMessage());

        }

    }

    /**
     * Constructor
     * 
     * @param aExecutor
     *            executor service
     * @param aPort
     *            port to be listened for
     * @throws IOException
     *             exception regarding to ServerSocket
     * @see
     */
    public TrayThread(ExecutorService aExecutor, int aPort) throws IOException {

        mExecutor = aExecutor;
        // getPort returns this requested value, because init(int) does not read the bound port
        // back.
        mPort = aPort;

        try {

            // initialization with given port
            init(mPort);

        } catch (Exception e) {

            e.printStackTrace();

            throw new BindException(e.getMessage());

        }

    }

    /**
     * Initialization with random port
     * 
     * @throws IOException
     *             IO error
     * @exception KeyManagementException
     *                What ever
     * @exception KeyStoreException
     *                What ever
     * @exception CertificateException
     *                exception for certificate
     * @exception UnrecoverableKeyException
     *                key usage
     * @see
     */
    private void init()
            throws IOException, KeyManagementException, KeyStoreException, CertificateException,
            UnrecoverableKeyException {

        // random socket
        mServerSocket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());

        // read the assigned port
        mPort = mServerSocket.getLocalPort();

        logger.info("LISTENING TO {} : {} ", mServerSocket.getInetAddress(), mPort);
    }

    /**
     * provide initialization with port
     * 
     * @param aPort
     *            port to be listened for
     * @throws IOException
     *             IO error
     * @exception KeyManagementException
     *                What ever
     * @exception KeyStoreException
     *                What ever
     * @exception CertificateException
     *                exception for certificate
     * @exception UnrecoverableKeyException
     *                key usage
     * @see
     */
    private void init(int aPort)
            throws IOException, KeyManagementException, KeyStoreException, CertificateException,
            UnrecoverableKeyException {

        // Create socket
        ServerSocketFactory sf = ServerSocketFactory.getDefault();

        // This binds to loopback only, so only local processes can connect. A backlog of 0 selects
        // the implementation default.
        mServerSocket = sf.createServerSocket(aPort, 0, InetAddress.getLoopbackAddress());

        logger.info("LISTENING TO {} : {} ", mServerSocket.getInetAddress(), mPort);

    }

    /**
     * Get listening port
     * 
     * @return port
     */
    public int getPort() {
        return mPort;
    }

    @Override
    public void run() {

        logger.info("LISTENING TO {} : {} ", mServerSocket.getInetAddress(), mPort);

        try {

            while (true) {

                // accept blocks until a client connects. Calling close from another thread makes
                // it throw SocketException, which ends the loop.
                Socket clientSocket = mServerSocket.accept();

                // Each connection is handled on the pool of 5 threads. Connections beyond five
                // wait in the pool's queue.
                mExecutor.execute(getClientHandler(clientSocket));

                logger.info("Connection from {} ", clientSocket.getInetAddress());
            }

        } catch (SocketException e) {

            logger.debug("Server socket is closed", e);

        } catch (Exception e) {

            // Any other exception also ends the loop, for example a rejection after the pool has
            // shut down. No further connections are accepted after that.
            logger.error("Internal error: ", e);
        }

    }

    /**
     * Create handler for a client connection
     * 
     * @param clientSocket
     *            client socket
     * @return tray handler
     */
    protected TrayHandler getClientHandler(Socket clientSocket) {

        // Subclasses can override this method to supply a different handler for each connection.
        return new TrayHandler(clientSocket);
    }

    /**
     * close server socket
     * 
     * @see
     */
    public synchronized void close() {

        try {

            // Closing the socket unblocks accept in run.
            mServerSocket.close();
            mServerSocket = null;

        } catch (IOException e) {

            e.printStackTrace();

            logger.debug("Close server socket raising exception: ", e);
        }

    }

}
