/*
 * Checks the reference services for job types, states, rights and scheduler definitions. It also
 * checks that SCHEDULED_JOB.START and .STOP start and stop the Quartz scheduler, and that
 * SESSION.CHANGE values are copied into jobs created in that session. Lists of one-character codes
 * are compared as strings built by codes, so a change in order shows as a failed comparison.
 */
package com.welroro.soics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.SVLObjectList;
import com.welroro.ccb.common.soi.ServiceAccessor;
import com.welroro.soics.bscs_core.ScheduledSOICommandExecutorJob;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/** Job types, states, rights, scheduler definitions, scheduler start and stop, session values. */
class ReferenceServicesTest extends SoicsTestSupport
{
   /**
    * Name of the scheduler job that runs scheduled jobs; its trigger is named with this name plus
    * Trigger.
    */
   private static final String ENGINE = "ScheduledJobExecutionEngine";
   private final ServiceAccessor admin = login( "admin" );

   @Test
   void jobTypesAndStatesAreListed()
   {
      SVLObjectList types = call( admin, "SCHEDULED_JOB_TYPE.READ", svl() ).getSVLObjectList( "JOB_TYPES" );
      assertEquals( 24, types.size() );
      assertEquals( "COA", types.get( 0 ).getStringValue( "JOB_SHDES" ) );
      // The type at index 17, the eighteenth in list order, has CATEGORY 2.
      assertEquals( 2L, types.get( 17 ).getLongValue( "CATEGORY" ) );

      SVLObjectList states = call( admin, "SCHEDULED_JOB_STATES.READ", svl() ).getSVLObjectList( "LIST_OF_JOB_STATES" );
      assertEquals( "ahfrce", codes( states, "STATE" ) );
      // Only the first state, a, lists substates, h and c; the fourth state, r, has none.
      assertEquals( "hc", codes( states.get( 0 ).getSVLObjectList( "LIST_OF_SUBSTATES" ), "STATE" ) );
      assertEquals( "", codes( states.get( 3 ).getSVLObjectList( "LIST_OF_SUBSTATES" ), "STATE" ) );
   }

   @Test
   void rightsAreThoseOfTheUsersRoles()
   {
      // Admin's rights answer carries no JOB_TYPES at all, not even an empty list.
      assertNull( call( admin, "SCHEDULED_JOB_RIGHTS.READ", svl() ).getValue( "JOB_TYPES" ) );
      SVLObjectList types = call( login( "operator" ), "SCHEDULED_JOB_RIGHTS.READ", svl() ).getSVLObjectList( "JOB_TYPES" );
      List<String> rights = new ArrayList<>();
      for (SVLObject type : types)
      {
         // Each entry becomes the type id, a colon and its joined action codes, as in 1:ACM.
         rights.add( type.getLongValue( "JOB_TYPE_ID" ) + ":" + codes( type.getSVLObjectList( "ACTIONS" ), "ACTION" ) );
      }
      // containsAll lets the operator hold more types than these four.
      assertTrue( rights.containsAll( List.of( "1:ACM", "7:ACM", "20:A", "24:ACM" ) ), rights.toString() );
   }

   @Test
   void schedulerIsReadStoppedAndStarted() throws Exception
   {
      Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
      SVLObject definition = call( admin, "SCHEDULED_JOB_DEFINITION.READ", svl() ).getSVLObjectList( "SCHEDULED_JOB_DEFINITIONS" ).get( 0 );
      assertEquals( ENGINE, definition.getStringValue( "EXECUTION_ENGINE_NAME" ) );
      assertTrue( definition.getBooleanValue( "JOB_STATEFUL" ) );
      assertTrue( definition.getValue( "TRIGGER_NEXT_FIRE_TIME" ) != null );

      call( admin, "SCHEDULED_JOB.STOP", svl( "EXECUTION_ENGINE_NAME", ENGINE ) );
      // Stopping a named engine pauses its trigger; starting it with START_TRIGGER puts the
      // trigger back to normal.
      assertEquals( Trigger.STATE_PAUSED, call( admin, "SCHEDULED_JOB_DEFINITION.READ", svl( "EXECUTION_ENGINE_NAME", ENGINE ) )
            .getSVLObjectList( "SCHEDULED_JOB_DEFINITIONS" ).get( 0 ).getIntValue( "TRIGGER_STATE" ) );
      call( admin, "SCHEDULED_JOB.START", svl( "EXECUTION_ENGINE_NAME", ENGINE, "START_TRIGGER", true ) );
      assertEquals( Trigger.STATE_NORMAL, scheduler.getTriggerState( ENGINE + "Trigger", Scheduler.DEFAULT_GROUP ) );

      // Without an engine name, STOP and START act on the whole scheduler and put it into and out
      // of standby.
      call( admin, "SCHEDULED_JOB.STOP", svl() );
      assertTrue( scheduler.isInStandbyMode() );
      call( admin, "SCHEDULED_JOB.START", svl() );
      assertFalse( scheduler.isInStandbyMode() );

      // An unknown engine name fails with a different key for START than for DEFINITION.READ.
      assertError( "SCS.JobRestartFailed", admin, "SCHEDULED_JOB.START", svl( "EXECUTION_ENGINE_NAME", "none" ) );
      assertError( "SCS.JobDetailsNotAvailable", admin, "SCHEDULED_JOB_DEFINITION.READ", svl( "EXECUTION_ENGINE_NAME", "none" ) );

      // a durable job without a trigger is listed without trigger values
      JobDetail durable = new JobDetail( "Untriggered", Scheduler.DEFAULT_GROUP, ScheduledSOICommandExecutorJob.class );
      durable.setDurability( true );
      // The job is added without replacing and without a trigger, which Quartz allows only for a
      // durable job; finally removes it so that the definition lists read by other tests stay
      // unchanged.
      scheduler.addJob( durable, false );
      try
      {
         SVLObject untriggered = call( admin, "SCHEDULED_JOB_DEFINITION.READ", svl( "EXECUTION_ENGINE_NAME", "Untriggered" ) )
               .getSVLObjectList( "SCHEDULED_JOB_DEFINITIONS" ).get( 0 );
         assertTrue( untriggered.getBooleanValue( "JOB_DURABLE" ) && !untriggered.isAttributeSet( "TRIGGER_STATE" ) );
      }
      finally
      {
         scheduler.deleteJob( "Untriggered", Scheduler.DEFAULT_GROUP );
      }
   }

   @Test
   void sessionValuesReachTheJobsOfTheSession()
   {
      ServiceAccessor session = login( "admin" );
      call( session, "SESSION.CHANGE", svl( "values", list( svl( "KEY", "BU_ID_PUB", "VALUE", "WEST" ), svl( "KEY", "DEALER_ID", "VALUE", "7" ) ) ) );
      SVLObject job = call( session, "SCHEDULED_JOB.READ", svl( "JOB_ID", create( session, job( 1, FUTURE, command( "PORT.CREATE", svl() ) ) ) ) );
      // BU_ID_PUB WEST becomes BU_ID 2 on the job, and the DEALER_ID text 7 becomes the long 7.
      assertEquals( 2L, job.getLongValue( "BU_ID" ) );
      assertEquals( 7L, job.getLongValue( "DEALER_ID" ) );

      call( session, "SESSION.CHANGE", svl( "values", list( svl( "KEY", "BU_ID_PUB", "VALUE", "NOWHERE" ) ) ) );
      assertEquals( 1L, call( session, "SCHEDULED_JOB.READ", svl( "JOB_ID", create( session, job( 1, FUTURE, command( "PORT.CREATE", svl() ) ) ) ) )
            .getLongValue( "BU_ID" ) );
      assertError( "CMS.RC2000", session, "SESSION.CHANGE", svl( "values", list( svl( "KEY", "USER" ) ) ) );
   }

   /**
    * Joins the char value of pName from each item in list order; an empty list gives an empty
    * string.
    */
   private static String codes( SVLObjectList pList, String pName )
   {
      StringBuilder codes = new StringBuilder();
      for (SVLObject item : pList)
      {
         codes.append( item.getCharValue( pName ) );
      }
      return codes.toString();
   }
}
