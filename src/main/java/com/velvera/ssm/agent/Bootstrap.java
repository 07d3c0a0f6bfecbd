/*
 * Starts the agent in three steps: it runs the auto updater on the update folder, opens a
 * WrapperActionServer on the given port, then loads the agent's main class from the lib folder and
 * calls its main. The static fields hold the parsed arguments and the loaded class so that the
 * getters, stop() and stopActionServer() can reach them later. The updater finishes before the lib
 * folder is scanned. After the agent's main returns, the port and update folder are pushed to it
 * through reflection.
 */
package com.velvera.ssm.agent;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.velvera.ssm.agent.update.AutoUpdater;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.LoggerFactory;
import org.tanukisoftware.wrapper.WrapperActionServer;

public class Bootstrap
{
    /**
     * Assigned in the static initializer, so it is ready before main runs and before any method or
     * the nested config class logs.
     */
    private static Logger logger = null;

    /**
     * Stays null until startActionServer runs; stopActionServer checks for that.
     */
    private static WrapperActionServer mWrapperActionServer = null;

    private static String mMainClassString = null;

    /**
     * Stays null until loadAgentMain loads the class, so unloadAgentMain does nothing before then.
     */
    private static Class<?> mMainClass = null;

    private static int mActionServerPort;

    private static String mUpdateFolder = null;

    private static String mLibFolder = null;

    public static WrapperActionServer getWrapperActionServer()
    {
        return mWrapperActionServer;
    }

    public static Class<?> getMainClass()
    {
        return mMainClass;
    }

    public static String getMainClassString()
    {
        return mMainClassString;
    }

    public static String getUpdateFolder()
    {
        return mUpdateFolder;
    }

    public static int getActionServerPort()
    {
        return mActionServerPort;
    }

    public static String getLibFolder()
    {
        return mLibFolder;
    }
    
    private static String LOG_PROPERTIES = "./config/log4j2.properties";
    private static String BOOTSTRAP_LOG = "./syslog/bootstrap.log";   

    static {
        logger = initLogging();
    }

    /**
     * Main entry point for the bootstrap class.
     * 
     * @param args           Command line arguments.
     */
    public static void main(String[] args) throws Exception
    {
        // With fewer than six arguments it returns without starting anything. Only indexes 0 to 3
        // are read here; the rest go to the agent, so six arguments leave it two.
        if (args.length < 6)
        {
            return;
        }
        
        mUpdateFolder = args[0];
        // A non-numeric port throws NumberFormatException, which leaves main before the updater
        // runs.
        mActionServerPort = Integer.parseInt(args[1]);
        mMainClassString = args[2];
        mLibFolder = args[3];

        logger.info("\nInvoking auto updater....");

        invokeUpdater();

        logger.info("\nStarting WrapperActionServer....");

        startActionServer();

        logger.info("\nStarting " + Consts.SD5_FULLNAME + "....");

        loadAgentMain(args);
    }

    private static void loadAgentMain(String[] args)
            throws MalformedURLException, ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        // A null or missing lib folder falls back to ./libs, resolved against the working
        // directory.
        if (null == mLibFolder || !FileUtil.isExist(mLibFolder)) {
            mLibFolder = "./libs";
        }

        logger.debug("\n" + Consts.SD5_FULLNAME + " library folder : " + (new File(mLibFolder)).getAbsolutePath());

        List<URL> urls = new ArrayList<URL>();
        // listFiles returns null when the path is not a readable directory, and the loader then
        // gets no URLs. Every entry is added, not only jar files, in whatever order the file
        // system gives.
        File[] files = new File(mLibFolder).listFiles();

        if (files != null) {

            for (File f : files) {
                urls.add(f.toURI().toURL());
                logger.debug("\n" + Consts.SD5_FULLNAME + " library : " + f.toURI().toURL());
            }

        }

        // Its parent is the system loader's parent, so classes on the bootstrap's own classpath
        // are hidden from the agent and are resolved from the lib folder instead.
        ClassLoader classloader = new URLClassLoader(urls.toArray(new URL[] {}),
                ClassLoader.getSystemClassLoader().getParent());

        mMainClass = classloader.loadClass(mMainClassString);

        // Throws NoSuchMethodException unless the class has a public main(String[]).
        Method mainMethod = mMainClass.getMethod("main", new Class[]{args.getClass()});

        // Must come before initLogging(String), which loads the log watcher class through the
        // context loader and so needs the agent's loader to find it.
        Thread.currentThread().setContextClassLoader(classloader);

        initLogging(LOG_PROPERTIES);

        // Example: with seven arguments, indexes 4 to 6 are copied into a three-element array.
        String[] nextArgs = new String[args.length - 4];
        System.arraycopy(args, 4, nextArgs, 0, nextArgs.length);

        // The array is wrapped in Object[] so it passes as the single String[] parameter rather
        // than being spread as varargs. The two setters below run only after main returns.
        mainMethod.invoke(null, new Object[]{nextArgs} );

        Method setPortMethod = mMainClass.getMethod("setActionServerPort", int.class );
        setPortMethod.invoke(null, mActionServerPort);

        Method setUpdateFolderMethod = mMainClass.getMethod("setUpdateFolder", String.class );
        setUpdateFolderMethod.invoke(null, mUpdateFolder);
    }

    /**
     * Any failure is only logged with a warning, and startup goes on with the current logging
     * setup.
     */
    private static void initLogging(String aLogProperty)
    {
        try {
            ClassLoader classloader = Thread.currentThread().getContextClassLoader();
            Class<?> configuratorClass = classloader.loadClass("com.velvera.ssm.common.io.Log4jPropertyWatcher");
            Method mainMethod = configuratorClass.getMethod("configureAndWatch", String.class );
            mainMethod.invoke(null, aLogProperty);
        } catch(Exception e) {
            logger.warn("\nFails to reset log4j configuration. exception = " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Sends this class's logger to a size-rolled bootstrap log at DEBUG, built in code so no
     * configuration file is needed.
     */
    public static Logger initLogging()
    {
        ch.qos.logback.classic.LoggerContext lc = (ch.qos.logback.classic.LoggerContext) LoggerFactory.getILoggerFactory();

        // Setting the pattern for log message.
        ch.qos.logback.classic.encoder.PatternLayoutEncoder ple = new ch.qos.logback.classic.encoder.PatternLayoutEncoder();
        // %replace strips CR and LF from each message, so the leading "\n" in the log calls
        // disappears and every record stays on one line.
        ple.setPattern("%d{yyyy/MM/dd HH:mm:ss.SSS} %level[%thread] \\(%C{0}:%M:%L\\) - %replace(%msg){'[\r\n]',''}%n %ex");
        ple.setContext(lc);
        ple.start();

        ch.qos.logback.core.rolling.RollingFileAppender<ch.qos.logback.classic.spi.ILoggingEvent> fileAppender = new ch.qos.logback.core.rolling.RollingFileAppender<ch.qos.logback.classic.spi.ILoggingEvent>();

        // Define the fix window rolling policy.
        ch.qos.logback.core.rolling.FixedWindowRollingPolicy fixWindowPolicy = new ch.qos.logback.core.rolling.FixedWindowRollingPolicy();
        fixWindowPolicy.setFileNamePattern(BOOTSTRAP_LOG + ".%i");
        // Keeps up to ten rolled files, bootstrap.log.1 through bootstrap.log.10.
        fixWindowPolicy.setMaxIndex(10);
        fixWindowPolicy.setContext(lc);
        fixWindowPolicy.setParent(fileAppender);

        // Define the size based trigger policy.
        ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy<ch.qos.logback.classic.spi.ILoggingEvent> sizeBasedPolicy = new ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy<ch.qos.logback.classic.spi.ILoggingEvent>();
        sizeBasedPolicy.setContext(lc);
        sizeBasedPolicy.setMaxFileSize(new ch.qos.logback.core.util.FileSize(ch.qos.logback.core.util.FileSize.valueOf("8000 kb").getSize()));

        // FileAppender Setting
        fileAppender.setFile(BOOTSTRAP_LOG);
        fileAppender.setEncoder(ple);
        fileAppender.setContext(lc);
        fileAppender.setRollingPolicy(fixWindowPolicy);
        fileAppender.setTriggeringPolicy(sizeBasedPolicy);

        // The policies are started before the appender that relies on them.
        sizeBasedPolicy.start();
        fixWindowPolicy.start();
        fileAppender.start();

        Logger logger = (Logger) LoggerFactory.getLogger(Bootstrap.class);
        logger.addAppender(fileAppender);
        logger.setLevel(Level.DEBUG);
        // Turning off additivity keeps these events out of any appenders on the root logger.
        logger.setAdditive(false);

        return logger;
    }    

    /**
     * Invoke updater to start update process.
     */
    private static void invokeUpdater()
    {
        // A null or missing update folder falls back to "_updatefolder" in the working directory.
        if( null == mUpdateFolder || ! FileUtil.isExist(mUpdateFolder) ) {
            mUpdateFolder = "_updatefolder";
        }

        AutoUpdater updater = null;

        try {
            updater = new AutoUpdater(mUpdateFolder);
        } catch( Exception e ) {
            logger.error("\nAuto Update Initialization Error : " , e );
            // If the updater fails to construct or fails while running, the error is logged and
            // startup goes on.
            return;
        }

        try {
            updater.start();
        } catch(Exception ioe) {
            logger.error("\nAuto Update Error : " , ioe);
        }
    }

    public static void stop() throws Exception {
        unloadAgentMain();
    }

    private static void unloadAgentMain()
            throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        if (null != mMainClass)
        {
            Method stopMethod = mMainClass.getMethod("stop");
            stopMethod.invoke(null);
        }
    }

    /**
     * Each flag is false when the properties file cannot be loaded. A missing key also gives
     * false, since Boolean.valueOf(null) is false; only "true", in any case, gives true.
     */
    private static class ActionServerConfig {

        private static String ACTION_SERVER_CONFIG = "./bootstrap/config/action_server.properties";

        private static final String TEST_MODE = "test_mode";

        private static final String ENABLE_EXPECTED_HALT = "enable_expected_halt";

        private static final String ENABLE_THREAD_DUMP = "enable_thread_dump";

        private static final String ENABLE_SHUTDOWN = "enable_shutdown";

        private Properties prop = null;

        public ActionServerConfig() {
            prop = FileUtil.getProperties(ACTION_SERVER_CONFIG);

            if (prop == null) {
                setupDefaultValue();
            }
        }

        private void setupDefaultValue()
        {
            prop = new Properties();
            prop.setProperty(TEST_MODE, "false");
            prop.setProperty(ENABLE_EXPECTED_HALT, "false");
            prop.setProperty(ENABLE_THREAD_DUMP, "false");
            prop.setProperty(ENABLE_SHUTDOWN, "false");
        }

        public boolean isExpectedHaltEnabled()
        {
            try {
                return Boolean.valueOf(prop.getProperty(ENABLE_EXPECTED_HALT));
            }
            catch (Exception e) {
                logger.warn("", e);
                return false;
            }
        }

        public boolean isThreadDumpEnabled()
        {
            try {
                return Boolean.valueOf(prop.getProperty(ENABLE_THREAD_DUMP));
            }
            catch (Exception e) {
                logger.warn("", e);
                return false;
            }
        }

        public boolean isShutdownEnabled() {
            try {
                return Boolean.valueOf(prop.getProperty(ENABLE_SHUTDOWN));
            }
            catch (Exception e) {
                logger.warn("", e);
                return false;
            }
        }

        public boolean isTestMode()
        {
            try {
                return Boolean.valueOf(prop.getProperty(TEST_MODE));
            }
            catch (Exception e) {
                logger.warn("", e);
                return false;
            }
        }
    }

    private static void startActionServer() throws IOException
    {
        ActionServerConfig config = new ActionServerConfig();

        mWrapperActionServer = new WrapperActionServer(mActionServerPort);
        mWrapperActionServer.enableShutdownAction(config.isShutdownEnabled());
        mWrapperActionServer.enableHaltExpectedAction(config.isExpectedHaltEnabled());
        // Restart is always enabled, whatever the configuration says.
        mWrapperActionServer.enableRestartAction(true);
        mWrapperActionServer.enableThreadDumpAction(config.isThreadDumpEnabled());

        // One test-mode flag turns on all three of these failure-simulation actions together.
        boolean testMode = config.isTestMode();
        mWrapperActionServer.enableHaltUnexpectedAction(testMode);
        mWrapperActionServer.enableAccessViolationAction(testMode);
        mWrapperActionServer.enableAppearHungAction(testMode);

        // Starts serving only after every action flag has been set.
        mWrapperActionServer.start();
    }

    /**
     * stop() does not call this, so callers must stop the server separately. Errors while stopping
     * are logged, not thrown.
     */
    public static void stopActionServer()
    {
        if (null != mWrapperActionServer)
        {
            try {
                logger.info("\nStopping WrapperActionServer ...");
                mWrapperActionServer.stop();
                logger.info("\nWrapperActionServer has been stopped.");
            } catch (Exception e) {
                logger.error("\nCannot stop WrapperActionServer : ", e);
            }
        }
    }
}
