/*
 * Starts the default Quartz scheduler once the server is registered in the naming service, then
 * schedules one job for each child node under the registry path /Scheduler_Settings. Each child
 * node's entries name the job class, a start delay, a repeat interval and an optional cron
 * expression. The class is instantiated, initialized through JobInitializer and scheduled with
 * either a cron trigger or an indefinitely repeating simple trigger. initializeScheduler must run
 * before registerJobs, and checked failures from either step are rethrown as SystemException.
 */
package com.welroro.frameworkExtension.bscs_core;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.func.ect.SystemException;
import com.welroro.ccb.func.ect.ValidationException;
import com.welroro.ccb.func.reg.Registry;
import com.welroro.ccb.func.reg.RegistryEntry;
import com.welroro.ccb.func.reg.RegistryNode;
import com.welroro.ccb.sfw.application.DefaultServerStartupListener;

import java.text.ParseException;
import java.util.Date;

import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.simpl.PropertySettingJobFactory;

public class ScheduledJobInitializerStartupListener
    extends DefaultServerStartupListener
{
   /**
    * Set only by initializeScheduler; registerJobs schedules every job through it, so it must not
    * run first.
    */
   private Scheduler _scheduler;

   /**
    * Initialize the Quartz Scheduler
    * @throws SystemException 
    */
   public void initializeScheduler() throws SystemException
   {
      try
      {
         // Set as a JVM-wide system property before the default scheduler is created, so that the
         // factory's configuration limits the worker pool to two threads.
         System.setProperty( StdSchedulerFactory.PROP_THREAD_POOL_PREFIX + ".threadCount", "2" );

         _scheduler = StdSchedulerFactory.getDefaultScheduler();

         PropertySettingJobFactory jobfactory = new PropertySettingJobFactory();

         // The factory copies JobDataMap entries onto matching bean properties of each job
         // instance. Warnings are off because the map also carries the JobImplementationClass and
         // JobDetails entries put there by registerJobs, and a job need not expose those as
         // properties.
         jobfactory.setWarnIfPropertyNotFound( false );
         _scheduler.setJobFactory( jobfactory );

         _scheduler.start();
      }
      catch (SchedulerException e)
      {
         throw new SystemException("SCS.SchedulerInitializationError", null, e);
      }
   }

   /**
    * Register the scheduled jobs and initialize them based on the settings found in
    * pRootPath.
    */
   public void registerJobs(String pRootPath) throws SystemException
   {
	   try{

		   // A missing root node is not an error: nothing is scheduled and the method returns
		   // quietly.
		   RegistryNode schedulerRootNode = Registry.getInstance().getNode( pRootPath );
		   if (schedulerRootNode != null)
		   {
			   RegistryNode[] jobConfigNodes = schedulerRootNode.listNodes();
			   for (int i = 0; i < jobConfigNodes.length; i++)
			   {
				   RegistryNode jobConfigNode = jobConfigNodes[i];

				   // The node name becomes the job name and, with the suffix Trigger, the trigger
				   // name, both in the default group.
				   String jobName = jobConfigNode.getName();

				   String executionImplClass = null;
				   // Both values are in milliseconds; an interval left at 0 counts as unset in the
				   // check below.
				   int executionStart = 0;
				   int executionInterval = 0;
				   String cronExpression = null;

				   RegistryEntry[] regEntries = jobConfigNode.listEntries();
				   for (int j = 0; j < regEntries.length; j++)
				   {
					   RegistryEntry entry = regEntries[j];
					   // Keys are trimmed before matching; unknown keys are ignored, and a
					   // repeated key keeps the last value read.
					   String entryKey = entry.getKey().trim();

					   if (JOB_IMPL_CLASS_NAME.equals( entryKey ))
					   {
						   executionImplClass = entry.getValue();
					   }
					   else if (JOB_EXECUTION_START.equals( entryKey ))
					   {
						   executionStart = entry.intValue();
					   }
					   else if (JOB_EXECUTION_INTERVAL.equals( entryKey ))
					   {
						   executionInterval = entry.intValue();
					   }
					   else if (JOB_EXECUTION_CRON_EXP.equals( entryKey ))
					   {
						   cronExpression = entry.getValue();
						   if (cronExpression == null || cronExpression.length() == 0)
						   {
							   cronExpression = null;
						   }
					   }
				   }
				   
				   // Throwing here ends the loop, so jobs from earlier nodes stay scheduled while
				   // this node and all later ones are skipped.
				   if (cronExpression == null && executionInterval == 0)
				   {
					   throw new ValidationException("Missing scheduler setting. Either an execution interval or a cron expression has to be set.");
				   }

				   Class jobImplClass = Class.forName( executionImplClass );
				   JobDetail jobDetails = new JobDetail( jobName, Scheduler.DEFAULT_GROUP, jobImplClass );
				   JobDataMap jobData = jobDetails.getJobDataMap();
				   jobData.put( JOB_IMPL_CLASS_NAME, executionImplClass );
				   jobData.put( JOB_DETAILS_NODE, jobConfigNode.getNode( JOB_DETAILS_NODE ) );


				   // The class must have a public no-arg constructor and implement JobInitializer
				   // (ScheduledStatefulJob does), otherwise the cast throws a ClassCastException that
				   // none of the catches below handle.
				   JobInitializer job = (JobInitializer)jobImplClass.newInstance();
				   // initialize the job
				   job.initialize( jobDetails, jobConfigNode.getNode( JOB_DETAILS_NODE ) );

				   Trigger trigger = null;

				   if (cronExpression != null)
				   {
					   // A cron expression wins when both it and an interval are set; the
					   // CronTrigger constructor parses it and throws ParseException for an
					   // invalid one, which is caught below.
					   trigger = new CronTrigger(jobName + "Trigger", Scheduler.DEFAULT_GROUP, jobName, Scheduler.DEFAULT_GROUP, cronExpression);
				   }
				   else
				   {
					   // For example, ExecutionStart 60000 and ExecutionInterval 300000 fire the
					   // job first one minute after registration and then every five minutes, with
					   // no end time.
					   long startTime = System.currentTimeMillis() + executionStart;
					   trigger = new SimpleTrigger(jobName + "Trigger", Scheduler.DEFAULT_GROUP, jobName, Scheduler.DEFAULT_GROUP, new Date(startTime), null, SimpleTrigger.REPEAT_INDEFINITELY, executionInterval);
				   }

				   // trigger job
				   _scheduler.scheduleJob( jobDetails, trigger);
			   }
		   }
	   }
	   catch (ComponentException e)
   	   {
		   // Every caught failure type is rethrown as SystemException under the same message key,
		   // SCS.JobInitializationError.
		   throw new SystemException("SCS.JobInitializationError", e, new Object[0]);
	   }
	   catch (SchedulerException e)
	   {
		   throw new SystemException("SCS.JobInitializationError", e, new Object[0]);
	   }
	   catch (ParseException e)
	   {
		   throw new SystemException("SCS.JobInitializationError", e, new Object[0]);
	   }
	   catch (ClassNotFoundException e)
	   {
		   throw new SystemException("SCS.JobInitializationError", e, new Object[0]);
	   }
	   catch (InstantiationException e)
	   {
		   throw new SystemException("SCS.JobInitializationError", e, new Object[0]);
	   }
	   catch (IllegalAccessException e)
	   {
		   throw new SystemException("SCS.JobInitializationError", e, new Object[0]);
	   }
   }


   /**
    * Starts the scheduler before registering jobs; reversing the two calls would leave _scheduler
    * unset when the first job is scheduled.
    */
   public void afterRegistrationInNamingService()
   {
      initializeScheduler();
      registerJobs("/Scheduler_Settings")   ;
   }

   /** Job Configuration Settings **/
   public static final String JOB_IMPL_CLASS_NAME = "JobImplementationClass";
   public static final String JOB_EXECUTION_START = "ExecutionStart";
   public static final String JOB_EXECUTION_INTERVAL = "ExecutionInterval";
   public static final String JOB_EXECUTION_CRON_EXP = "CronStart";
   
   /**
    * Name of the child registry node that is handed to JobInitializer.initialize and stored in the
    * job's data map under the same name.
    */
   public static final String JOB_DETAILS_NODE = "JobDetails";

  
}
