/*
 * Installs, retimes or stops the single polling job on a Quartz scheduler. setupPollingJob reads
 * PollingInfo: with polling off it unschedules the polling trigger when the job exists; with
 * polling on and no job, it creates the PollingJob detail, a repeating trigger and four job
 * listeners for the DEFAULT group; with polling on and the job present, it replaces the trigger so
 * a new interval takes effect.
 */
package com.velvera.ssm.agent.plugin.notification;

import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuartzUtil {
    private static Logger logger = LoggerFactory.getLogger(QuartzUtil.class);

    /**
     * Scheduler context key under which PollingJob looks up the PollingInfo.
     */
    public static final String POLLING_INFO_KEY = "notification_info";
    private static final String POLLING_JOB = "polling_job";
    private static final JobKey POLLING_JOB_KEY = new JobKey(POLLING_JOB, "DEFAULT");
    private static final String POLLING_TRIGGER = "polling_trigger";
    private static final TriggerKey POLLING_TRIGGER_KEY = new TriggerKey(POLLING_TRIGGER, "DEFAULT");

    /**
     * Builds a trigger in the DEFAULT group that fires at once and then every aCheckInterval
     * seconds, aRepeatCount more times; -1 is Quartz's repeat-indefinitely value, so interval 60
     * with -1 fires every minute forever.
     */
    public static Trigger createTrigger(String aTriggerName, int aCheckInterval, String aJobName, int aRepeatCount) {
        Trigger trigger;

        trigger = TriggerBuilder.newTrigger()
                .withIdentity(aTriggerName, "DEFAULT")
                .startNow()
                .withSchedule(SimpleScheduleBuilder.simpleSchedule()
                                .withIntervalInSeconds(aCheckInterval)
                                .withRepeatCount(aRepeatCount)
                )
                .forJob(aJobName)
                .build();

        return trigger;
    }

    public static void setupPollingJob(Scheduler aScheduler, PollingInfo aPollingInfo) throws SchedulerException {
        // The job detail is built non-durable by default, so Quartz deletes it when its only
        // trigger is unscheduled, and a later call with polling on takes the create branch again.
        if (aPollingInfo.isPolling() == false) {
            if (null != aScheduler.getJobDetail(POLLING_JOB_KEY))
                aScheduler.unscheduleJob(POLLING_TRIGGER_KEY);

            logger.info("Stop Notification polling............");
            return;
        }

        //If job is not set, then we creates the job
        if (null == aScheduler.getJobDetail(POLLING_JOB_KEY)) {
            JobDetail jobDetail = JobBuilder.newJob(PollingJob.class).withIdentity(POLLING_JOB_KEY).build();
            Trigger trigger = QuartzUtil.createTrigger(POLLING_TRIGGER, aPollingInfo.getPollingInterval(), POLLING_JOB, -1);
            //Each job has different methods, so create objects to response methods
            MailAndTrapJobListener mailLisenter = new MailAndTrapJobListener();
            LoggingJobListener logLisenter = new LoggingJobListener();
            EventLogJobListener eventLogListenter = new EventLogJobListener();
            SyslogJobListener syslogJobListener = new SyslogJobListener();

            //Register the listener
            aScheduler.getListenerManager().addJobListener(logLisenter, GroupMatcher.groupEquals("DEFAULT"));
            aScheduler.getListenerManager().addJobListener(mailLisenter, GroupMatcher.groupEquals("DEFAULT"));
            aScheduler.getListenerManager().addJobListener(eventLogListenter, GroupMatcher.groupEquals("DEFAULT"));
            aScheduler.getListenerManager().addJobListener(syslogJobListener, GroupMatcher.groupEquals("DEFAULT"));

            //schedule the job
            aScheduler.scheduleJob(jobDetail, trigger);
        } else {
            // Same identity and repeat-forever schedule as the creation path; rescheduleJob keeps
            // the job bound to the old trigger, so no forJob is needed.
            Trigger newTrigger = TriggerBuilder.newTrigger()
                    .withIdentity(POLLING_TRIGGER_KEY)
                    .startNow().withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds(aPollingInfo.getPollingInterval()).repeatForever())
                    .build();

            aScheduler.rescheduleJob(POLLING_TRIGGER_KEY, newTrigger);
        }

        logger.info("Start Notification polling............");
    }

}
