/*
 * Runs a listening thread that opens a plain or TLS server socket for one acceptor configuration
 * and hands each accepted client to an executor. The constructor calls init. init chooses between
 * the default socket factory and an SSLContext built from the agent keystore and an optional trust
 * keystore. It then narrows protocols and cipher suites using settings read from agent.properties.
 * run blocks in accept, can filter clients against the list given to setAcceptedHosts, applies a
 * read timeout and submits a ClientHandler; close shuts the server socket, which makes accept
 * throw and ends run.
 */
package com.velvera.ssm.agent;

import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.EncryptorUtil;
import com.velvera.ssm.common.SD5HomeUtil;
import com.velvera.ssm.model.agent.IAcceptorObject;
import com.velvera.ssm.model.agent.IKeystoreObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The acceptor keep listening client connections.
 */
public class AcceptorThread extends Thread {

    private static Logger logger = LoggerFactory.getLogger(AcceptorThread.class);

    private ServerSocket mServerSocket = null;
    private IAcceptorObject mAcceptor = null;
    /**
     * Addresses allowed to connect when the acceptor checks IPs; setAcceptedHosts replaces this
     * list as a whole, and an empty list refuses every client.
     */
    private List<InetAddress> mAcceptedHosts = new ArrayList<InetAddress>();
    /**
     * Shared by all acceptor instances; counts connections submitted to the executor and is read
     * only for the debug log.
     */
    private static long mConnectionCount = 0;
    /**
     * Read timeout in milliseconds applied to each accepted client socket, so a silent client's
     * reads stop blocking after 20 seconds.
     */
    private static int mSocketTimeout = 20000;
    private final ExecutorService mExecutor;
    /**
     * Shared sequence used only to give each acceptor thread a distinct name: acceptor_0,
     * acceptor_1 and so on.
     */
    private static AtomicLong count = new AtomicLong();
    /**
     * Relative file name, looked up first in the working directory and then under the config
     * folder; see readAgentCfg.
     */
    private String AGENT_CFG = "agent.properties";

    /**
     * Constructor.
     *
     * @param aAcceptor
     * @throws IOException
     */
    public AcceptorThread(IAcceptorObject aAcceptor, ExecutorService aExecutor) throws IOException {
        // disable client initiated renegotiation
        System.setProperty("jdk.tls.ephemeralDHKeySize", "2048");
        // These are JVM-wide system properties, so setting them here changes them for the whole
        // process; they are set before init creates the TLS socket.
        System.setProperty("jdk.tls.rejectClientInitiatedRenegotiation", "true");
        setName("acceptor_" + count.getAndIncrement());
        mAcceptor = aAcceptor;
        mExecutor = aExecutor;
        // Any failure while building the socket, including keystore and bind errors, is rethrown
        // as a BindException carrying only the original message, so callers see a single
        // IOException type.
        try {
            init();
        } catch (Exception e) {
            throw new BindException(e.getMessage());
        }
    }

    /**
     * Creates one SSLServerSocketFactory using a keystore containing only the credentials of
     * the clients who can connect to the server.
     *
     * @param sKeyStoreFile      The KeyStore file to be used
     * @param sKeyStorePwd       The KeyStore password
     * @param sKeyStoreType      The keystore type.
     */
    public SSLServerSocketFactory getSSLSocketFactory(String sKeyStoreFile, String sKeyStorePwd,
                                                      String sKeyStoreType)
            throws KeyStoreException, CertificateException, FileNotFoundException,
            IOException, UnrecoverableKeyException, KeyManagementException {
        // Delegates with a null trust file and password, which takes the branch that leaves trust
        // managers to the platform default.
        return getSSLSocketFactory(sKeyStoreFile, sKeyStorePwd, null, null, sKeyStoreType);
    }

    /**
     * Creates one SSLServerSocketFactory using a keystore containing only the credentials of
     * the clients who can connect to the server.
     *
     * @param sKeyStoreFile The KeyStore file to be used
     * @param sKeyStorePwd  The KeyStore password
     * @throws java.security.KeyStoreException
     * @throws java.security.cert.CertificateException
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     * @throws java.security.UnrecoverableKeyException
     * @throws java.security.KeyManagementException
     */
    public SSLServerSocketFactory getSSLSocketFactory(String sKeyStoreFile, String sKeyStorePwd,
                                                      String sTrustKeyStoreFile, String sTrustKeyStorePwd,
                                                      String sKeyStoreType) throws KeyStoreException,
            CertificateException, FileNotFoundException, IOException, UnrecoverableKeyException,
            KeyManagementException {
        // Inputs are checked up front, so a missing file or password fails with a descriptive
        // KeyStoreException before any stream is opened.
        if (sKeyStoreFile == null) {
            throw new KeyStoreException("KEYSTORE HAS NOT BEEN SPECIFIED");
        }
        if (!(new File(sKeyStoreFile)).exists()) {
            throw new KeyStoreException("COULD NOT FIND KEYSTORE '" + sKeyStoreFile + "'");
        }
        if (sKeyStorePwd == null) {
            throw new KeyStoreException("KEYSTORE PASSWORD HAS NOT BEEN SPECIFIED");
        }

        SSLContext ctx;
        FileInputStream keyStoreFIS = null, trustKeyStoreFIS = null;
        try {
            // The protocol name comes from agent.properties and defaults to TLS; an unknown name
            // raises NoSuchAlgorithmException, which is rewrapped below.
            String protocol = readAgentCfg("protocol", "TLS");
            ctx = SSLContext.getInstance(protocol);

            KeyManagerFactory kmf =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The same keystore type, JKS when called from init, is used for both the key store
            // and the trust store.
            KeyStore ks = KeyStore.getInstance(sKeyStoreType);
            keyStoreFIS = new FileInputStream(sKeyStoreFile);
            ks.load(keyStoreFIS, sKeyStorePwd.toCharArray());
            char[] passphrase = sKeyStorePwd.toCharArray();
            kmf.init(ks, passphrase);

            // A trust store is used only when both its file and its password are given; otherwise
            // null trust managers make the context fall back to the default ones.
            if (sTrustKeyStoreFile == null || sTrustKeyStorePwd == null) {
                ctx.init(kmf.getKeyManagers(), null, new SecureRandom());
            }
            else {
                //add trust keystore support
                TrustManagerFactory tmf =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                KeyStore tks = KeyStore.getInstance(sKeyStoreType);
                trustKeyStoreFIS = new FileInputStream(sTrustKeyStoreFile);
                tks.load(trustKeyStoreFIS, sTrustKeyStorePwd.toCharArray());
                tmf.init(tks);
                ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
            }
        } catch (NoSuchAlgorithmException e) {
            // Rewrapped as SSLException, which is an IOException, so the caller sees an I/O
            // failure with the original message appended.
            throw new SSLException("Unable to initialize SSLSocketFactory.\n" + e.getMessage());
        } finally {
            // Both streams are closed whether loading succeeded or not; the trust stream stays
            // null when no trust store was read.
            Cleaner.close(keyStoreFIS);
            Cleaner.close(trustKeyStoreFIS);
        }
        return ctx.getServerSocketFactory();
    }

    /**
     * Builds mServerSocket from the acceptor settings and, for TLS, tightens its protocols and
     * cipher suites; run and close rely on the socket existing.
     */
    private void init() throws IOException, KeyManagementException, KeyStoreException,
            CertificateException, UnrecoverableKeyException {
        InetAddress addr = mAcceptor.getAddress();
        ServerSocketFactory sf = null;
        if (mAcceptor.getSslEnabled()) {
            // set password of agent keystore
            String agentKeyPass = mAcceptor.getAgentKeystore().getKeystorePassword();
            // The stored keystore password is passed through EncryptorUtil.decode before it is
            // used to open the keystore.
            agentKeyPass = EncryptorUtil.decode(agentKeyPass);

            String agentKeyFile = mAcceptor.getAgentKeystore().getKeystoreFile();

            //init trust store
            IKeystoreObject trustKeystore = mAcceptor.getTrustKeystore();
            if (null != trustKeystore) {
                String trustKeyFile = mAcceptor.getTrustKeystore().getKeystoreFile();
                String trustKeyPass = trustKeystore.getKeystorePassword();
                // A trust keystore without its own password is opened with the agent keystore
                // password instead; that case also skips required client authentication further
                // down.
                trustKeyPass = trustKeyPass == null ? agentKeyPass : EncryptorUtil.decode(trustKeyPass);
                sf = getSSLSocketFactory(agentKeyFile, agentKeyPass, trustKeyFile, trustKeyPass, "JKS");
            }
            else {
                sf = getSSLSocketFactory(agentKeyFile, agentKeyPass, "JKS");
            }

            if (null != mAcceptor.getAddress()) {
                // A non-null address binds only that interface; a backlog of 0 lets the socket use
                // its default queue length.
                mServerSocket = sf.createServerSocket(mAcceptor.getPort().intValue(), 0, addr);
            }
            else {
                // With no address the socket listens on all local interfaces.
                mServerSocket = sf.createServerSocket(mAcceptor.getPort().intValue(), 0);
            }

            //if trust store has password, need to set client auth
            if (null != trustKeystore && trustKeystore.getKeystorePassword() != null) {
                SSLServerSocket ss = (SSLServerSocket) mServerSocket;
                ss.setNeedClientAuth(true);
            }
        }
        else {
            sf = ServerSocketFactory.getDefault();
            if (null != mAcceptor.getAddress()) {
                mServerSocket = sf.createServerSocket(mAcceptor.getPort().intValue(), 0, addr);
            }
            else {
                mServerSocket = sf.createServerSocket(mAcceptor.getPort().intValue(), 0);
            }
        }
        //set the agent default ciphers, include anon ciphers
        if (mServerSocket instanceof SSLServerSocket) {
            SSLServerSocket sslSocket = (SSLServerSocket) mServerSocket;
            String allowAnonymousSSL = readAgentCfg("allowAnonymousSSL", "false");
            // When enableProtocols is absent or empty, only TLSv1.2 is enabled, whatever protocol
            // name the context was created with.
            String enableProtocol = readAgentCfg("enableProtocols", null);
            // set Protocols
            if (StringUtils.isNotEmpty(enableProtocol)) {
                // For example, enableProtocols=TLSv1.2, TLSv1.3 becomes the two entries TLSv1.2
                // and TLSv1.3 once the space is trimmed.
                String[] tlsArray = Arrays.stream(enableProtocol
                        .split(",")).map(String::trim)
                        .toArray(String[]::new);
                sslSocket.setEnabledProtocols(tlsArray);
            } else {
                //default protocol
                sslSocket.setEnabledProtocols(new String[]{"TLSv1.2"});
            }
            // set Cipher filter out null ciphers, ssl ciphers, and anonymous ciphers
            String[] cipherList = Arrays.stream(sslSocket.getSupportedCipherSuites())
                    .filter(s -> !s.contains("NULL"))
                    .filter(s -> !s.contains("SSL"))
                    .filter(s -> !s.contains("anon"))
                    .toArray(String[]::new);

            // cipherList drops any suite whose name contains NULL, SSL or anon, so
            // TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 stays and SSL_DH_anon_WITH_RC4_128_MD5 goes.
            // With allowAnonymousSSL=true, only suites containing both SSL and anon are added
            // back, so TLS_DH_anon_WITH_AES_128_CBC_SHA stays excluded. Any value other than true,
            // in any letter case, counts as false.
            if (Boolean.parseBoolean(allowAnonymousSSL)) {
                String[] anonSSLList = Arrays.stream(sslSocket.getSupportedCipherSuites())
                        .filter(s -> s.contains("SSL") && s.contains("anon"))
                        .toArray(String[]::new);
                String[] cipherAndanonSSLList = Stream.concat(Arrays.stream(cipherList),
                        Arrays.stream(anonSSLList)).toArray(String[]::new);

                // The stream is consumed only to log each suite in use, and only when debug
                // logging is on.
                if (logger.isDebugEnabled()) {
                    Arrays.stream(cipherAndanonSSLList).peek
                            (s -> logger.info("used cipher={}", s)).toArray(String[]::new);
                }

                sslSocket.setEnabledCipherSuites(cipherAndanonSSLList);
            } else {
                sslSocket.setEnabledCipherSuites(cipherList);
            }
        }
    }

    /**
     * Reopens and parses the properties file on each call, so init reads it once per key; a
     * missing file, a missing key and a read error all yield defaultValue.
     */
    private String readAgentCfg(String key, String defaultValue) {
        Path path = Paths.get(AGENT_CFG);
        if (!path.toFile().exists()) {
            // Fallback location: the config folder resolved through SD5HomeUtil.
            path = Paths.get(SD5HomeUtil.getPath("config" + File.separator + AGENT_CFG));
            if (!path.toFile().exists()) {
                return defaultValue;
            }
        }
        try (InputStream stream = Files.newInputStream(path)) {
            Properties config = new Properties();
            config.load(stream);
            String property = config.getProperty(key);
            return property == null ? defaultValue : property;
        } catch (IOException e) {
            logger.warn("can not load agent.properties '{}'", path.toFile().getAbsolutePath());
            return defaultValue;
        }
    }

    /**
     * Stores the caller's list reference as is; canAccept iterates it on every connection while IP
     * checking is on.
     */
    public void setAcceptedHosts(List<InetAddress> vHosts) {
        mAcceptedHosts = vHosts;
    }

    /**
     * The run method, start listening.
     */
    @Override
    public void run() {
        logger.info("LISTENING TO {} : {} ", mServerSocket.getInetAddress(), mAcceptor.getPort());
        try {
            // Loops until accept or a later step throws; close makes accept fail with
            // SocketException, which ends the loop with only a debug message.
            while (true) {
                Socket clientSocket = mServerSocket.accept();
                logger.info("Connection from {} ", clientSocket.getInetAddress());
                // Records used heap in MiB for the log context: 3145728 bytes in use gives 3, and
                // 1572864 gives 1.5. Dividing by 2^20 always terminates, so BigDecimal.divide
                // needs no rounding mode.
                ThreadContext
                        .put("usedheap", String.valueOf(
                                (new BigDecimal(Runtime.getRuntime().totalMemory()
                                        - Runtime.getRuntime().freeMemory()).divide(new BigDecimal(1048576)))));
                // Refused clients are closed at once and never reach the executor or the
                // connection count.
                if (mAcceptor.isCheckAllowIp()) {
                    if (!canAccept(clientSocket.getInetAddress())) {
                        logger.info("REFUSING CONNECTION FROM {}", clientSocket.getInetAddress());
                        clientSocket.close();
                        continue;
                    }
                }
                logger.trace("Accepting connection from {}", clientSocket.getInetAddress());
                clientSocket.setSoTimeout(mSocketTimeout);
                // Handling runs on the executor, so this thread returns to accept immediately;
                // subclasses can override getClientHandler to supply another handler.
                mExecutor.execute(getClientHandler(clientSocket));
                mConnectionCount += 1;
                logger.debug("Connection count: {}", mConnectionCount);
            }
        } catch (SocketException e) {
            logger.debug("Server socket is closed", e);
        } catch (Exception e) {
            // Any other exception is logged as an error and also stops listening; accept is not
            // restarted.
            logger.error("Internal error: ", e);
        }
        logger.info("Stop Listening to {} : {} ", mAcceptor.getAddress(), mAcceptor.getPort());
    }

    protected ClientHandler getClientHandler(Socket clientSocket) {
        return new ClientHandler(clientSocket, mAcceptor);
    }

    /**
     * Closes the listening socket.
     */
    public synchronized void close() {
        // Synchronized, so concurrent callers close the socket one at a time; a close failure is
        // only logged at debug level.
        try {
            mServerSocket.close();
            logger.debug("Close server socket:{}", mAcceptedHosts);
        } catch (IOException e) {
            logger.debug("Close server socket raising exception: ", e);
        }
    }

    private boolean canAccept(InetAddress inetAddress) {
        for (InetAddress address : mAcceptedHosts) {
            if (address.isAnyLocalAddress()) {
                //check all address
                return true;
            }
            if (address.getHostAddress().equals(inetAddress.getHostAddress())) {
                return true;
            }
        }
        return false;
    }
}
