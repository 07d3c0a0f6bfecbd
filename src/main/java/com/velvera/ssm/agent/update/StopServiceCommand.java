/*
 * Stops each listed service that is up, waits for it to go down and records the services that did
 * stop as the restart list for StartServiceCommand. Any error from the service calls is rethrown,
 * which makes AutoUpdater abort and start the recorded services again.
 */
package com.velvera.ssm.agent.update;

import com.velvera.ssm.agent.Bootstrap;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.ServiceUtil;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class of stop service command.
 *
 */
public class StopServiceCommand implements IUpdateCommand {

    private static Logger logger = LoggerFactory.getLogger(Bootstrap.class);

    /**
     * Stop the given service according update context.
     * @param aUpdateContext The update context.
     * @throws Exception
     */
    @Override
    public void doCommand(UpdateContext aUpdateContext) throws Exception {
        logger.info("\nStarting stopping services...");
        String[] stopServices = aUpdateContext.getStopServices();
        List<String> services = new LinkedList<String>();
        for (String serviceName : stopServices) {
            logger.info("\nStarting stoping service " + serviceName);
            try {
                //check service whether it is down
                if (ServiceUtil.isServiceStartup(serviceName)) {
                    ServiceUtil.stopService(serviceName);

                    boolean isStartup = waitWhileServiceIsStopped(serviceName, 10); //wait about 10s

                    // A service still up after the wait is left out of the restart list, so this
                    // update neither stops it nor starts it later.
                    if (isStartup) {
                        continue;
                    }

                    services.add(serviceName);
                }
            } catch (Exception e) {
                logger.error("\nFails to stop service while updating "+ Consts.SD5_KEY + ".", e);
                // An Exception is rethrown as is, while a Throwable below is wrapped to fit the
                // declared throws; either throw skips setRestartServices, so the context's restart
                // list stays as it was before this call.
                throw e;
            }
            catch (Throwable t) {
                logger.error("\nFails to stop service while updating "+ Consts.SD5_KEY + ".", t);
                throw new Exception(t);
            }
            logger.debug("\nservice " + serviceName + " isStartup? " + ServiceUtil.isServiceStartup(serviceName));
        }
        aUpdateContext.setRestartServices(services.toArray(new String[services.size()]));

        try {
            // A fixed pause of 4 s after all stops before the updater continues; an interrupt only
            // ends the pause early.
            Thread.sleep(4000);
        } catch (Exception e) {}

        logger.debug("\nEnding stopping services...");
    }

    /**
     * Polls once per second while the service is up; with aTimedout 10 the check i > 10 allows up
     * to eleven sleeps, about 11 s. It returns whether the service is still up, so true means the
     * stop did not take effect.
     */
    private boolean waitWhileServiceIsStopped(String aServiceName, int aTimedout) throws Exception {
        int i = 0;
        while (ServiceUtil.isServiceStartup(aServiceName)) {
            System.out.println("i = " + i);
            if (i > aTimedout) {
                break;
            }

            Thread.sleep(1000); //1s

            i++;
        }

        return ServiceUtil.isServiceStartup(aServiceName);
    }

    @Override
    public void undoCommand(UpdateContext aUpdateContext) throws Exception {
        // do nothing
    }
}
