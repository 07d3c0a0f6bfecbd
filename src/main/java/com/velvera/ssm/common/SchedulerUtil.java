/*
 * Creates and disposes of Quartz schedulers configured entirely in code, with a fixed-size thread
 * pool and a memory-only job store, so scheduled jobs do not survive a restart.
 */
package com.velvera.ssm.common;

import java.util.Properties;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SchedulerUtil {

    private static final Logger logger = LoggerFactory.getLogger(SchedulerUtil.class);

    private SchedulerUtil() {
    }

    /** A new in-memory Quartz scheduler (not started) with its own name and thread count. */
    public static Scheduler newScheduler(String aName, int aThreadCount) throws SchedulerException {
        Properties p = new Properties();
        // getScheduler hands back an existing scheduler registered under the same name, so only
        // distinct names give distinct schedulers.
        p.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, aName);
        // Stops Quartz from checking online for updates at startup.
        p.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        p.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
        p.setProperty("org.quartz.threadPool.threadCount", String.valueOf(aThreadCount));
        p.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
        return new StdSchedulerFactory(p).getScheduler();
    }

    /** Shuts the scheduler down without waiting for running jobs; null and errors are ignored. */
    public static void shutdownAndIgnoringException(Scheduler aScheduler) {
        if (aScheduler == null) {
            return;
        }
        try {
            // false returns without waiting for running jobs to finish.
            aScheduler.shutdown(false);
        } catch (SchedulerException e) {
            logger.debug("Scheduler shutdown failed: {}", e.getMessage());
        }
    }
}
