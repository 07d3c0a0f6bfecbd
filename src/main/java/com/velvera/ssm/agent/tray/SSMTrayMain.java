package com.velvera.ssm.agent.tray;

import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.Pair;
import com.velvera.ssm.exception.DefaultErrorHandler;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main application class
 *
 */
public class SSMTrayMain {

    /**
     * logger
     */
    private static Logger logger = LoggerFactory.getLogger(SSMTrayMain.class);

    /**
     * tray main frame
     */
    private TrayFrame mMainFrame;

    /**
     * cache the received message from socket server
     */
    private static BlockingQueue<String> mMsgQueue = new LinkedBlockingQueue<>();

    /**
     * singleton instance
     */
    private static volatile SSMTrayMain mInstance = null;

    /**
     * Polling timeout constant for blocking queue in seconds
     */
    private final int mBlockingQueuePoolInterval = 5;

    /**
     * listen port
     */
    private static int mPort;

    /**
     * cache received messages
     */
    private List<String> mMsgList = Collections.synchronizedList(new LinkedList<>());

    /**
     * tray icon
     */
    private TrayIcon mTrayIcon = null;

    /**
     * message window location
     */
    private Pair<Integer, Integer> mPoint = null;

    /**
     * for running server thread
     */
    private ExecutorService mExecutor = null;

    /**
     * server thread
     */
    private TrayThread mTrayThread = null;

    /**
     * Default constructor
     */
    private SSMTrayMain() throws TrayException {

        // Building the tray icon and frame happens here. If this throws, mInstance stays null and
        // the next getInstance call tries again.
        initComponents();
    }

    /**
     * get singleton instance with singleton pattern
     * 
     * @return SSMTray singleton instance
     */
    public static SSMTrayMain getInstance() throws TrayException {

        // Created lazily on first use. main, every TrayHandler and the shutdown hook all reach the
        // same object through this method.
        if (null == mInstance) {

            mInstance = new SSMTrayMain();
        }

        return mInstance;
    }

    /**
     * Construct main UI components
     * 
     * @see
     * @throws TrayException
     */
    private void initComponents() throws TrayException {

        // check if tray icon is supported by the system
        if (!SystemTray.isSupported()) {

            // Thrown before any icon is added. main shows this message in a dialog and then exits.
            throw new TrayException(PopupSetting.TRAY_TITLE + " is not supported in this system.");

        }

        SystemTray sysTray = SystemTray.getSystemTray();

        logger.debug("PopupSetting tray image path={}", PopupSetting.NORMAL_TRAY_ICON);

        // The icon carries the right-click menu. Its Exit item ends the JVM through System.exit,
        // which runs the shutdown hook.
        mTrayIcon = new TrayIcon(PopupSetting.NORMAL_IMG, PopupSetting.TRAY_TITLE, createMenu());

        mTrayIcon.setImageAutoSize(true);

        try {

            sysTray.add(mTrayIcon);

        } catch (AWTException e) {

            throw new TrayException("Fails to add tray icon. Exception: " + e.getMessage());

        }

        // create tray main frame
        mMainFrame = new TrayFrame();

        // The frame needs the icon before any message is acknowledged, so that it can switch the
        // image back to normal once the list is empty.
        mMainFrame.setTrayIcon(mTrayIcon);

        mMainFrame.createGUI();

        mTrayIcon.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {

                if (SwingUtilities.isLeftMouseButton(e)) {

                    // 300x310 matches the frame size set in TrayFrame.createGUI. mPoint stays null
                    // until the first left click, and that null gates the automatic popup in
                    // listen.
                    mPoint = WindowLocator.getLocation(e, 300, 310);

                    mMainFrame.showGUI(mPoint.getFirst(), mPoint.getSecond());

                    // This passes the same list object that listen appends to. TrayFrame removes
                    // acknowledged messages directly from it.
                    mMainFrame.updatePanel(mMsgList);

                }

            }

        });
    }

    /**
     * start socket server to listen to a port
     * 
     * @param aPort
     * @see
     * @throws TrayException
     */
    public void listen(Integer aPort) throws TrayException {

        // check if there is already an existing tray
        if (TrayInstance.exists()) {

            // only one instance is allowed
            throw new TrayException("Only one " + PopupSetting.TRAY_TITLE + " is allowed.");

        }

        // create thread
        mExecutor = Executors.newFixedThreadPool(5);

        boolean isContinue = true;

        try {

            // A null port makes TrayThread bind a loopback port chosen by the operating system.
            mTrayThread = createTrayThread(aPort);

            // The port is read only after binding, so the file records the port the thread reports
            // rather than the argument.
            mPort = mTrayThread.getPort();

            // write current port to tray configuration file
            setPortToDefaultFile(mPort);

            // start server process to listen to connection
            mTrayThread.start();

        } catch (Exception e) {

            // If binding failed, mPort still holds its earlier value, which is 0 on the first run.
            String info = "Error Binding To Address  - " + mPort + ", exception = " + e.getMessage();

            logger.error(info, e);

            throw new TrayException(info);

        }

        // This loop blocks the calling thread until it is interrupted. The 5-second poll timeout
        // makes it wake up regularly even when no messages arrive.
        while (isContinue) {

            try {

                String msg = pool(mBlockingQueuePoolInterval, TimeUnit.SECONDS);

                if (null == msg) {

                    continue;
                }

                // add new message to current message list
                mMsgList.add(msg);

                mMainFrame.updatePanel(mMsgList);

                // change icon
                mTrayIcon.setImage(PopupSetting.CRITICAL_IMG);

                // The window reopens automatically only after the user has opened it once with a
                // left click. Before that, only the icon turns critical.
                if (null != mPoint) {

                    mMainFrame.popup();
                }

            } catch (InterruptedException e) {

                isContinue = false;
            }

        }

    }

    /**
     * create socket with certain port
     * 
     * @param aPort
     * @throws IOException
     * @return thread with certain listening port
     * @see
     */
    private TrayThread createTrayThread(Integer aPort) throws IOException {

        // create thread
        TrayThread trayThread = null;

        if (aPort != null) {

            trayThread = new TrayThread(mExecutor, aPort);

        } else {

            trayThread = new TrayThread(mExecutor);

        }

        trayThread.setUncaughtExceptionHandler(DefaultErrorHandler.get());

        return trayThread;

    }

    /**
     * main program
     * 
     * @param args
     * @see
     */
    public static void main(String[] args) throws IOException {

        // The hook is registered first so that closeThread runs on every exit path, including the
        // dialog exits below and the tray's Exit menu item.
        Runtime.getRuntime().addShutdownHook(new ShutdownHook());

        try {

            getInstance().listen(null);

        } catch (TrayException ue) {

            JOptionPane.showMessageDialog(null, ue.getMessage());
            System.exit(0);

        } catch (Exception e) {

            JOptionPane.showMessageDialog(null, e.getMessage());
            System.exit(0);
        }

    }

    /**
     * Add a message into tray queue
     * 
     * @param aMsg
     *            message from server
     * @see
     */
    public synchronized void accept(String aMsg) {

        // add messages into systray application
        mMsgQueue.add(aMsg);
    }

    /**
     * Pooling messages in blocking queue within certain time
     * 
     * @param aTimeout
     *            poll timeout
     * @param aUnit
     *            time unit
     * @see
     * @throws InterruptedException
     */
    public String pool(long aTimeout, TimeUnit aUnit) throws InterruptedException {

        // Returns null when nothing arrives within the timeout. listen treats null as "no message
        // yet".
        return mMsgQueue.poll(aTimeout, aUnit);
    }

    /**
     * close threads and other opened resources
     * 
     * @see
     */
    private void closeThread() {

        // The pool is shut down before the server socket is closed. A connection accepted in
        // between is rejected by the pool, and that ends TrayThread.run through its generic catch.
        shutdownThreadPool();

        stopThread();
    }

    /**
     * Shutdown thread pool
     * 
     * @see
     */
    private void shutdownThreadPool() {

        logger.info("Trying to shutdown threadpool...");

        // mExecutor is null when listen never reached pool creation, for example when
        // TrayInstance.exists threw.
        if (null == mExecutor) {
            return;
        }

        if (mExecutor.isShutdown()) {
            return;
        }

        mExecutor.shutdown();

        try {

            // Running handlers get 2 s to finish. After that they are interrupted and get 5 s
            // more, so this step takes at most about 7 s.
            if (!mExecutor.awaitTermination(2L, TimeUnit.SECONDS)) {

                mExecutor.shutdownNow();

                if (!mExecutor.awaitTermination(5L, TimeUnit.SECONDS)) {

                    System.err.println("Threadpool did not terminate!");
                }
            }

        } catch (InterruptedException ie) {

            // If this thread is interrupted while waiting, the pool is forced to stop and there is
            // no further wait.
            mExecutor.shutdownNow();
        }
    }

    /**
     * Stop tray thread
     * 
     * @see
     */
    private void stopThread() {

        logger.info("Trying to close threads...");

        try {

            // interrupt alone does not unblock ServerSocket.accept. Closing the socket makes
            // accept throw SocketException, and that ends the run loop.
            if (null != mTrayThread) {

                // stop running thread
                mTrayThread.interrupt();

                // close server process
                mTrayThread.close();
            }

        } catch (Exception e) {

        }

    }

    /**
     * Stop thread before exit program
     *
     */
    static class ShutdownHook extends Thread {

        @Override
        public void run() {

            try {

                logger.info("Trying to start shutdown hook..");

                // If no instance exists yet, this tries to build one. Any exception is swallowed
                // so that JVM shutdown continues.
                SSMTrayMain.getInstance().closeThread();

            } catch (Exception e) {

            }
        }
    }

    /**
     * set randomized SD5 daemon listening port to the file
     * 
     * @param aPort
     * @see
     */
    private void setPortToDefaultFile(int aPort) {

        // properties file path
        String trayConfigFile = Consts.SD5_TRAY_PATH + File.separator + "tray.properties";

        // write port to default location
        setPortToFile(trayConfigFile, aPort);
    }

    /**
     * set randomized SD5 daemon listening port to the file
     * 
     * @param aFile
     *            file name
     * @param aPort
     *            port to set
     * @see
     */
    private void setPortToFile(String aFile, int aPort) {

        Properties prop = new Properties();

        // The port is stored as a decimal string under the key "port", e.g. port=50123.
        // Properties.store also writes a timestamp comment line.
        prop.setProperty("port", Integer.valueOf(aPort).toString());

        FileOutputStream fos = null;

        try {

            // Create output stream to sd5 property file.
            fos = new FileOutputStream(aFile);

            // save port to property file.
            prop.store(fos, null);

        } catch (IOException e) {

        } finally {

            // A failure to open or write the file is ignored. The tray keeps listening either way.
            Cleaner.close(fos);
        }

    }

    /**
     * display default main frame
     * 
     * @see
     */
    public void showGUI() {

        if (null != mMainFrame) {

            // This uses a fixed position and leaves mPoint unset, so automatic popups in listen
            // stay off.
            mMainFrame.showGUI(100, 100);
        }

    }

    /**
     * create right click menu on system tray
     * 
     * @see
     * @return PopupMenu
     */
    public PopupMenu createMenu() {

        PopupMenu menu = new PopupMenu();
        MenuItem exitItem = new MenuItem("Exit");
        menu.add(exitItem);
        exitItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Exiting through System.exit runs the shutdown hook, which stops the pool and
                // closes the server socket.
                System.exit(0);
            }
        });

        return menu;
    }
}
