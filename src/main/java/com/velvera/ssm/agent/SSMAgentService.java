package com.velvera.ssm.agent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

public class SSMAgentService implements WrapperListener {

    /**
     * Uses the logger named after Bootstrap, so once Bootstrap is initialized these messages go to
     * bootstrap.log.
     */
    private static Logger logger = LoggerFactory.getLogger(Bootstrap.class);

    public Integer start(String[] vArgs) {
        try {
            Bootstrap.main(vArgs);

        } catch (Exception e) {
            logger.warn("\nFails to start service.", e);
            return 1;
        }

        // null is returned only after a successful start, and the wrapper treats null as a
        // successful start.
        return null;
    }

    public int stop(int iArg) {
        try {
            System.out.println("Bootstrap stoping...");
            Bootstrap.stop();
            System.out.println("Bootstrap stoped");
        } catch (Exception e) {
            logger.warn("\nFails to stop service.", e);
        }
        // Passes the wrapper's exit code through unchanged.
        return iArg;
    }

    public void controlEvent(int event) {
        System.out.println("controlEvent("+event+")");
        // A logoff is ignored only when running as a service. Every other event stops the JVM with
        // exit code 0.
        if ( (event == WrapperManager.WRAPPER_CTRL_LOGOFF_EVENT )
                && WrapperManager.isLaunchedAsService() ) {
            System.out.println("  Ignoring logoff event");
        } else {
            WrapperManager.stop(0);
        }
    }

    /**
     * Initialize the SSM Agent service and pass the arguments to the service
     * for loading SSM Agent main classes.
     *
     * @param args Received arguments.
     */
    public static void main(String[] args) {
        logger.info("\nInitializing...");
        System.out.println("Initializing...");
        WrapperManager.start(new SSMAgentService(), args);
    }
}
