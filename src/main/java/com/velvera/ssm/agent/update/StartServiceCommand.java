/*
 * Restarts, during an update, each service listed in the update context: services already up are
 * skipped, and stopped ones are started and polled once per second, with up to three start
 * attempts each.
 */
package com.velvera.ssm.agent.update;

import com.velvera.ssm.agent.Bootstrap;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.ServiceUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class of start service command.
 */
public class StartServiceCommand implements IUpdateCommand {

    /**
     * Log output goes under the Bootstrap class's logger name, not this class's.
     */
    private static Logger logger = LoggerFactory.getLogger(Bootstrap.class);

    /**
     * Start the stopped services which are stopped by StopServiceCommand.
     *
     * @param aUpdateContext The update context.
     * @throws Exception
     */
    @Override
    public void doCommand(UpdateContext aUpdateContext) throws Exception {
        logger.info("\nStarting starting services...");
        String[] restartServices = aUpdateContext.getRestartServices();

        for (String serviceName : restartServices) {
            int retryCount = 3;
            logger.debug("\nStarting starting service " + serviceName );
            try {
                //check service whether it is up
                if (ServiceUtil.isServiceStartup(serviceName)) {
                    continue;
                }
                // The loop allows at most three start attempts and ends early once the service is
                // no longer reported stopped; the logged attempt number 4-retryCount runs 1, 2, 3.
                while(ServiceUtil.isServiceStopped(serviceName)  && retryCount > 0) {
                    logger.debug("\nTrying to start service " + serviceName + ", retry count = " + (4-retryCount));
                    ServiceUtil.startService(serviceName);
                    waitWhileServiceIsStarted(serviceName, 5); //wait 5s (5000ms)
                    retryCount--;
                }
            } catch (Throwable t) {
                logger.error("\nFails to start service while updating "+ Consts.SD5_KEY + ".", t);
            }
            logger.debug("\nservice " + serviceName + " isStartup? " + ServiceUtil.isServiceStartup(serviceName));
        }

        logger.debug("\nEnding starting services...");
    }

    private void waitWhileServiceIsStarted(String aServiceName, int aTimedout) throws Exception {
        int i = 0;
        while (ServiceUtil.isServiceStopped(aServiceName)) {
            // With aTimedout 5, i reaches 6 after six one-second sleeps before this break, so the
            // wait lasts at most about six seconds.
            if (i > aTimedout) {
                break;
            }

            Thread.sleep(1000); //1s

            i++;
        }
    }

    @Override
    public void undoCommand(UpdateContext aUpdateContext) throws Exception {
        // do nothing
    }
}
