/*
 * Stops the default Quartz scheduler that ScheduledJobInitializerStartupListener started, when the
 * server shuts down. getDefaultScheduler returns that same instance, and a SchedulerException is
 * rethrown as SystemException.
 */
package com.welroro.frameworkExtension.bscs_core;

import com.welroro.ccb.func.ect.SystemException;
import com.welroro.ccb.sfw.application.ServerShutdownListener;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

public class ScheduledJobShutdownListener
   implements ServerShutdownListener
{
	/**
	 * Shuts down the default Quartz scheduler.
	 */
	public void beforeShutdown()
	{
		try
		{
			Scheduler defaultScheduler = StdSchedulerFactory.getDefaultScheduler();
	       
		   // close the scheduler
		   defaultScheduler.shutdown();
		}
		catch (SchedulerException e)
		{
           throw new SystemException("SCS.SchedulerShutdownError", null, e);
		}
        
	}
}
