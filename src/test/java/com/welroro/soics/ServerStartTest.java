/*
 * Checks the started program from outside. Server.run answers a command line of name, version and
 * optional SVL text with one OK or ERROR line on the given stream. The scheduler holds one job,
 * and the two listeners shut it down and start it again.
 */
package com.welroro.soics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welroro.ccb.sfw.application.Server;
import com.welroro.ccb.sfw.application.ServiceContext;
import com.welroro.frameworkExtension.bscs_core.ScheduledJobInitializerStartupListener;
import com.welroro.frameworkExtension.bscs_core.ScheduledJobShutdownListener;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

class ServerStartTest extends SoicsTestSupport
{
   @Test
   void startedProgramAnswersCommandLines()
   {
      ByteArrayOutputStream text = new ByteArrayOutputStream();
      // Autoflush is on, so each answer is in the buffer before the buffer is split into lines.
      PrintStream out = new PrintStream( text, true );
      var accessor = login( "admin" );
      Server.run( accessor, "SCHEDULED_JOB_TYPE.READ 1", out );
      Server.run( accessor, "no command here", out );
      Server.run( accessor, "SCHEDULED_JOB.READ <svl><value name=\"JOB_ID\" type=\"long\">", out );
      Server.run( accessor, "SCHEDULED_JOB_TYPE.READ 2.0 <svl/>", out );
      // Each call writes exactly one line, so lines[i] is the answer to the i-th call, errors
      // included.
      String[] lines = text.toString().split( "\\R" );
      // Version 1 of SCHEDULED_JOB_TYPE.READ answers without CATEGORY, while version 2.0 includes
      // it.
      assertTrue( lines[0].startsWith( "OK " ) && lines[0].contains( ">COA<" ) && !lines[0].contains( "CATEGORY" ), lines[0] );
      assertTrue( lines[1].startsWith( "ERROR SFW.UnknownCommand" ), lines[1] );
      assertTrue( lines[2].startsWith( "ERROR SOI.XmlReadError" ), lines[2] );
      assertTrue( lines[3].contains( "\"CATEGORY\"" ), lines[3] );
   }

   @Test
   void settingsJobsAreScheduledAndShutdownStopsThem() throws Exception
   {
      Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
      assertArrayEquals( new String[] { "ScheduledJobExecutionEngine" }, scheduler.getJobNames( Scheduler.DEFAULT_GROUP ) );
      assertTrue( scheduler.isStarted() );

      new ScheduledJobShutdownListener().beforeShutdown();
      // The shutdown listener leaves the default scheduler shut down, not just in standby.
      assertTrue( scheduler.isShutdown() );

      // start again for the other tests, as the start does
      ServiceContext.setCurrent( ServiceContext.createNew() );
      new ScheduledJobInitializerStartupListener().afterRegistrationInNamingService();
      ServiceContext.setCurrent( null );
      assertTrue( StdSchedulerFactory.getDefaultScheduler().isStarted() );
   }
}
