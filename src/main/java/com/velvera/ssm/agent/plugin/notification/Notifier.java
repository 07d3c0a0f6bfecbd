/*
 * Holds one shared Quartz scheduler for the polling job. start builds a new scheduler, stores the
 * PollingInfo in its context under notification_info, registers the polling job and starts it;
 * shutdown stops it and clears the reference.
 */
package com.velvera.ssm.agent.plugin.notification;

import com.velvera.ssm.common.SchedulerUtil;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Notifier
{
	private Logger logger = LoggerFactory.getLogger(Notifier.class);
	/**
	 * Volatile so getScheduler sees the latest scheduler, or null after shutdown, across threads.
	 */
	private volatile Scheduler mScheduler = null;
	private static Notifier mInstance = null;

	private Notifier()
	{

	}

	public Scheduler getScheduler()
	{

		return mScheduler;
	}

	public synchronized static Notifier getInstance()
	{

		if (null == mInstance) {
			mInstance = new Notifier();

		}
		return mInstance;
	}

	public void start(PollingInfo aPollingInfo) throws SchedulerException
	{

		mScheduler = SchedulerUtil.newScheduler("polling", 5);
		mScheduler.getContext().put("notification_info", aPollingInfo);
		QuartzUtil.setupPollingJob(mScheduler, aPollingInfo);
		mScheduler.start();
		logger.info("\tRestart Quartz schedule............");
	}

	public void shutdown()
	{

		SchedulerUtil.shutdownAndIgnoringException(mScheduler);
		mScheduler = null;
	}



}
