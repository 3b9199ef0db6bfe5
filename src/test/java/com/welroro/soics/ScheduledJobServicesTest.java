/*
 * Covers the four job services end to end as admin. It follows a job's life from CREATE through
 * READ and WRITE to hold and cancel, and then SEARCH of the archived job. It tests the input and
 * rights checks of CREATE and the per-type command rules, what WRITE refuses, and SEARCH paging,
 * sorting, date periods and business units. A cancelled job leaves SCHEDULED_JOB for its history,
 * yet READ and SEARCH still find it, so several checks here work on archived jobs.
 */
package com.welroro.soics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.SVLObjectList;
import com.welroro.ccb.common.soi.ServiceAccessor;
import com.welroro.ccb.sfw.application.ServiceContext;
import com.welroro.soics.bscs_core.ScheduledSOICommandDAO;
import com.welroro.soics.bscs_core.ScheduledSOICommandFactory;

import java.util.Date;

import org.junit.jupiter.api.Test;

/** SCHEDULED_JOB.CREATE, .READ, .WRITE and .SEARCH. */
class ScheduledJobServicesTest extends SoicsTestSupport
{
   private final ServiceAccessor admin = login( "admin" );

   @Test
   void jobIsCreatedReadModifiedCancelledAndFound()
   {
      SVLObject input = job( 1, FUTURE, command( "PORT.CREATE", svl( "PORT_NUM", "P-1", "COUNT", 2L ) ),
            command( "SCHEDULED_JOB_STATES.READ", svl() ) );
      input.setValue( "CS_ID", 1L );
      input.setValue( "CO_ID", 10L );
      input.setValue( "JOB_LABEL1", "life" );
      SVLObject created = call( admin, "SCHEDULED_JOB.CREATE", input );
      long id = created.getLongValue( "JOB_ID" );
      String pub = created.getStringValue( "JOB_ID_PUB" );

      SVLObject read = call( admin, "SCHEDULED_JOB.READ", svl( "JOB_ID", id, "RETURN_SCHEDULED_COMMAND_PARAMETERS", true ) );
      // With RETURN_SCHEDULED_COMMAND_PARAMETERS, the command list comes back equal to the one
      // created, parameters included.
      assertEquals( input.getSVLObjectList( "COMMAND_LIST" ), read.getSVLObjectList( "COMMAND_LIST" ) );
      assertEquals( 'a', read.getCharValue( "STATE" ) );
      // CS_CODE and CO_ID_PUB are filled from the CS_ID 1 and CO_ID 10 given on creation; BU_ID
      // and ORIGINATOR come from the admin session.
      assertEquals( "CUST-1", read.getStringValue( "CS_CODE" ) );
      assertEquals( "CONTR10", read.getStringValue( "CO_ID_PUB" ) );
      assertEquals( 1L, read.getLongValue( "BU_ID" ) );
      assertEquals( "admin", read.getStringValue( "ORIGINATOR" ) );
      // JOB_ID_PUB, as returned by CREATE, reads the same job.
      assertEquals( id, call( admin, "SCHEDULED_JOB.READ", svl( "JOB_ID_PUB", pub ) ).getLongValue( "JOB_ID" ) );

      // h holds the job, and REMARKS can change together with the state in one WRITE.
      call( admin, "SCHEDULED_JOB.WRITE", svl( "JOB_ID", id, "STATE", 'h', "REMARKS", "wait" ) );
      read = call( admin, "SCHEDULED_JOB.READ", svl( "JOB_ID", id ) );
      assertEquals( 'h', read.getCharValue( "STATE" ) );
      assertEquals( "wait", read.getStringValue( "REMARKS" ) );

      call( admin, "SCHEDULED_JOB.WRITE", svl( "JOB_ID", id, "STATE", 'c' ) );
      // Cancelling moves the job out of SCHEDULED_JOB into history version 1, which READ then
      // answers from, by id or by public id.
      assertEquals( 0, jdbc.queryForObject( "SELECT COUNT(*) FROM SCHEDULED_JOB WHERE JOB_ID = ?", Integer.class, id ) );
      assertEquals( "c", historyState( id, 1 ) );
      assertEquals( 'c', call( admin, "SCHEDULED_JOB.READ", svl( "JOB_ID", id ) ).getCharValue( "STATE" ) );
      // VERSION 1 reads that history row, with the remarks set before cancelling.
      assertEquals( "wait", call( admin, "SCHEDULED_JOB.READ", svl( "JOB_ID", id, "VERSION", 1L ) ).getStringValue( "REMARKS" ) );
      assertEquals( 'c', call( admin, "SCHEDULED_JOB.READ", svl( "JOB_ID_PUB", pub ) ).getCharValue( "STATE" ) );

      SVLObjectList found = call( admin, "SCHEDULED_JOB.SEARCH", svl( "JOB_LABEL1", "life" ) ).getSVLObjectList( "JOB_LIST" );
      assertEquals( 1, found.size() );
      assertEquals( id, found.get( 0 ).getLongValue( "JOB_ID" ) );
      assertEquals( 'c', found.get( 0 ).getCharValue( "STATE" ) );
      assertEquals( 1, call( admin, "SCHEDULED_JOB.SEARCH", svl( "JOB_ID_PUB", pub ) ).getSVLObjectList( "JOB_LIST" ).size() );
      // Criteria combine: the matching customer code keeps the job, and a contract with another id
      // removes it.
      assertEquals( 1, call( admin, "SCHEDULED_JOB.SEARCH", svl( "CS_CODE", "CUST-1", "JOB_LABEL1", "life" ) ).getSVLObjectList( "JOB_LIST" ).size() );
      assertEquals( 0, call( admin, "SCHEDULED_JOB.SEARCH", svl( "CO_ID_PUB", "CONTR20", "JOB_LABEL1", "life" ) ).getSVLObjectList( "JOB_LIST" ).size() );
   }

   @Test
   void createChecksItsInputAndTheRights()
   {
      SVLObject input = job( 1, FUTURE, command( "PORT.CREATE", svl() ) );
      // A missing JOB_TYPE_ID fails with RC2000; a missing STATE or EXECUTION_DATE fails with
      // SCS.MissingInputArgument.
      assertError( "RC2000", admin, "SCHEDULED_JOB.CREATE", svl( "STATE", 'a', "EXECUTION_DATE", FUTURE ) );
      assertError( "SCS.MissingInputArgument", admin, "SCHEDULED_JOB.CREATE", svl( "JOB_TYPE_ID", 1L, "EXECUTION_DATE", FUTURE ) );
      assertError( "SCS.MissingInputArgument", admin, "SCHEDULED_JOB.CREATE", svl( "JOB_TYPE_ID", 1L, "STATE", 'a' ) );
      input.setValue( "CO_ID", 10L );
      // CO_ID 10 without a CS_ID is refused, though the life-cycle test accepts the same contract
      // with CS_ID 1.
      assertError( "CMS.RC2000", admin, "SCHEDULED_JOB.CREATE", input );
      // A new job may not start in state e.
      assertError( "SCS.InvalidJobState", admin, "SCHEDULED_JOB.CREATE", svl( "JOB_TYPE_ID", 1L, "STATE", 'e', "EXECUTION_DATE", FUTURE ) );
      SVLObject never = job( 1, FUTURE, command( "PORT.CREATE", svl() ) );
      never.setValue( "RECURRING_PERIOD", 0L );
      assertError( "SCS.InvalidRecurringPeriod", admin, "SCHEDULED_JOB.CREATE", never );
      assertError( "SCS.NotAuthorizedForOperationOnJobType", login( "operator" ), "SCHEDULED_JOB.CREATE", job( 2, FUTURE, command( "PORT.CREATE", svl() ) ) );
      // a batch job gets no business unit
      long batch = create( admin, job( 20, FUTURE, command( "BATCH_JOB.START", svl( "BATCH_JOB_NAME", "b", "JOB_PARAMS", list(), "MODE", "full" ) ) ) );
      // Type 20 gets no BU_ID even though admin's session has one.
      assertNull( call( admin, "SCHEDULED_JOB.READ", svl( "JOB_ID", batch ) ).getValue( "BU_ID" ) );
   }

   @Test
   void commandsOfAJobFollowTheValidationRulesOfItsType()
   {
      SVLObject start = command( "BATCH_JOB.START", svl( "BATCH_JOB_NAME", "b", "JOB_PARAMS", list(), "MODE", "full" ) );
      assertError( "SCS.MissingCommandList", admin, "SCHEDULED_JOB.CREATE", svl( "JOB_TYPE_ID", 20L, "STATE", 'a', "EXECUTION_DATE", FUTURE ) );
      assertError( "SCS.MissingCommandValidationRule", admin, "SCHEDULED_JOB.CREATE", job( 20, FUTURE, start, command( "PORT.CREATE", svl() ) ) );
      // Repeating the one command the type allows fails in the same way as adding an unknown
      // command.
      assertError( "SCS.MissingCommandValidationRule", admin, "SCHEDULED_JOB.CREATE", job( 20, FUTURE, start, start ) );
      assertError( "SCS.IllegalArgumentInCommand", admin, "SCHEDULED_JOB.CREATE",
            job( 20, FUTURE, command( "BATCH_JOB.START", svl( "BATCH_JOB_NAME", "b", "PRIORITY", 1L ) ) ) );
      // MODE delta is refused, while MODE full is accepted.
      assertError( "SCS.InvalidArgumentValueForJobType", admin, "SCHEDULED_JOB.CREATE",
            job( 20, FUTURE, command( "BATCH_JOB.START", svl( "BATCH_JOB_NAME", "b", "MODE", "delta" ) ) ) );
      assertError( "SCS.MissingInputArgumentForJobType", admin, "SCHEDULED_JOB.CREATE",
            job( 20, FUTURE, command( "BATCH_JOB.START", svl( "BATCH_JOB_NAME", null ) ) ) );
      // Type 24 without CONTRACT_RESOURCES.REPLACE lacks a mandatory command.
      assertError( "SCS.MissingMandatoryInputCommand", admin, "SCHEDULED_JOB.CREATE",
            job( 24, FUTURE, command( "PORT.CREATE", svl() ), command( "STORAGE_MEDIUM.CREATE", svl() ) ) );
      // The operator's rights list holds only A for type 20, yet the operator fails here with a
      // security error rather than an SCS one.
      assertError( "SECURITY.S0100", login( "operator" ), "SCHEDULED_JOB.CREATE", job( 20, FUTURE, start ) );
   }

   @Test
   void writeRefusesWhatItMayNotChange()
   {
      // WRITE needs JOB_ID or JOB_ID_PUB, and either one must name an existing job.
      assertError( "SCS.MissingJobIdOrJobIdPub", admin, "SCHEDULED_JOB.WRITE", svl( "STATE", 'h' ) );
      assertError( "SCS.JobNotFound", admin, "SCHEDULED_JOB.WRITE", svl( "JOB_ID", 999999L ) );
      assertError( "SCS.JobNotFound", admin, "SCHEDULED_JOB.WRITE", svl( "JOB_ID_PUB", "none" ) );

      long id = create( admin, job( 1, FUTURE, command( "PORT.CREATE", svl() ) ) );
      // The command list is fixed once the job is created.
      assertError( "SCS.CannotModifyCommandList", admin, "SCHEDULED_JOB.WRITE", svl( "JOB_ID", id, "COMMAND_LIST", list( command( "X", svl() ) ) ) );
      // operator works in business unit 2 and does not see this job of unit 1
      assertError( "NotAuthorizedToSeeJobForBU", login( "operator" ), "SCHEDULED_JOB.READ", svl( "JOB_ID", id ) );

      call( admin, "SCHEDULED_JOB.WRITE", svl( "JOB_ID", id, "STATE", 'c' ) );
      // A cancelled job is completed and cannot be made active again, unlike a failed one.
      assertError( "SCS.CannotModifyCompletedJobs", admin, "SCHEDULED_JOB.WRITE", svl( "JOB_ID", id, "STATE", 'a' ) );

      long running = create( admin, job( 1, FUTURE, command( "PORT.CREATE", svl() ) ) );
      // claimed by the execution engine's query, as when it starts to run
      ServiceContext.setCurrent( ServiceContext.createNew() );
      ScheduledSOICommandDAO dao = ScheduledSOICommandFactory.getInstance().getScheduledSOICommandDAO();
      // Asking by job id returns the job even though it is not due, and the execution id then on
      // the row marks it as running.
      long execution = dao.getScheduledSOICommands( null, null, running ).get( 0 ).getJobExecutionId();
      assertError( "SCS.CannotModifyRunningJobs", admin, "SCHEDULED_JOB.WRITE", svl( "JOB_ID", running, "STATE", 'h' ) );
      // the run's execution id gives it back, though it is not due yet
      dao.setJobState( 'a', null, null, "released", execution );
      ServiceContext.getCurrent().getTCX().dispose();
      ServiceContext.setCurrent( null );
      // The released job is active again and keeps the given text as its error.
      assertEquals( "released", jdbc.queryForObject( "SELECT ERROR FROM SCHEDULED_JOB WHERE JOB_ID = ? AND JOB_STATUS = 'a'", String.class, running ) );

      long batch = create( admin, job( 20, FUTURE, command( "BATCH_JOB.START", svl( "BATCH_JOB_NAME", "b", "JOB_PARAMS", list(), "MODE", "full" ) ) ) );
      // Type checks apply to WRITE as well: the operator may not change even the remarks of a
      // type-20 job.
      assertError( "SCS.NotAuthorizedForOperationOnJobType", login( "operator" ), "SCHEDULED_JOB.WRITE", svl( "JOB_ID", batch, "REMARKS", "x" ) );
   }

   @Test
   void searchPagesSortsAndKeepsToTheBusinessUnit()
   {
      long[] ids = new long[3];
      for (int i = 0; i < 3; i++)
      {
         // The third job is created after the session's BU_ID is changed to 2, so the jobs span
         // two units.
         if (i == 2)
         {
            call( admin, "SESSION.CHANGE", svl( "values", list( svl( "KEY", "BU_ID", "VALUE", "2" ) ) ) );
         }
         // Dates step by DAY: FUTURE, FUTURE+DAY and FUTURE+2*DAY for ids[0] to ids[2].
         SVLObject input = job( 1, new Date( FUTURE.getTime() + i * DAY ), command( "PORT.CREATE", svl() ) );
         input.setValue( "JOB_LABEL2", "paged" );
         ids[i] = create( admin, input );
         // Each job is cancelled at once, so the searches below work on history rows.
         call( admin, "SCHEDULED_JOB.WRITE", svl( "JOB_ID", ids[i], "STATE", 'c' ) );
      }
      // Switches back to unit 1 for the searches.
      call( admin, "SESSION.CHANGE", svl( "values", list( svl( "KEY", "BU_ID", "VALUE", "1" ) ) ) );

      SVLObject all = call( admin, "SCHEDULED_JOB.SEARCH", svl( "JOB_LABEL2", "paged", "IGNORE_BU_IND", true, "ORDER_BY_DATE", true ) );
      SVLObjectList jobs = all.getSVLObjectList( "JOB_LIST" );
      assertEquals( 3, jobs.size() );
      // ORDER_BY_DATE puts the latest date first: ids[2], at FUTURE+2*DAY, leads, and ids[0] comes
      // last.
      assertEquals( ids[2], jobs.get( 0 ).getLongValue( "JOB_ID" ) );
      assertEquals( ids[0], jobs.get( 2 ).getLongValue( "JOB_ID" ) );
      assertTrue( all.getBooleanValue( "SEARCH_IS_COMPLETE" ) );

      // Without IGNORE_BU_IND, only the two jobs of unit 1 are found.
      assertEquals( 2, call( admin, "SCHEDULED_JOB.SEARCH", svl( "JOB_LABEL2", "paged" ) ).getSVLObjectList( "JOB_LIST" ).size() );
      SVLObject page = call( admin, "SCHEDULED_JOB.SEARCH", svl( "JOB_LABEL2", "paged", "IGNORE_BU_IND", true, "SRCH_COUNT", 2L, "ORDER_BY_DATE", true ) );
      assertEquals( 2, page.getSVLObjectList( "JOB_LIST" ).size() );
      assertFalse( page.getBooleanValue( "SEARCH_IS_COMPLETE" ) );
      // START_INDEX 2 with pages of 2 leaves only the third job, which completes the search.
      page = call( admin, "SCHEDULED_JOB.SEARCH", svl( "JOB_LABEL2", "paged", "IGNORE_BU_IND", true, "SRCH_COUNT", 2L, "START_INDEX", 2L ) );
      assertEquals( 1, page.getSVLObjectList( "JOB_LIST" ).size() );
      assertTrue( page.getBooleanValue( "SEARCH_IS_COMPLETE" ) );

      // From FUTURE+DAY/2 to FUTURE+3*DAY/2, only ids[1], at FUTURE+DAY, falls inside; ids[0] lies
      // half a day before the period and ids[2] half a day after it.
      SVLObject period = svl( "JOB_LABEL2", "paged", "IGNORE_BU_IND", true, "PERIOD_FROM", new Date( FUTURE.getTime() + DAY / 2 ), "PERIOD_TO",
            new Date( FUTURE.getTime() + 3 * DAY / 2 ) );
      assertEquals( ids[1], call( admin, "SCHEDULED_JOB.SEARCH", period ).getSVLObjectList( "JOB_LIST" ).get( 0 ).getLongValue( "JOB_ID" ) );
      // All three jobs are type 1, so a filter on type 2 finds none.
      assertEquals( 0, call( admin, "SCHEDULED_JOB.SEARCH", svl( "JOB_LABEL2", "paged", "JOB_TYPE_LIST", list( svl( "JOB_TYPE_ID", 2L ) ) ) )
            .getSVLObjectList( "JOB_LIST" ).size() );
      // A JOB_ID_PUB that matches nothing is an error, not an empty list.
      assertError( "SCS.JobNotFound", admin, "SCHEDULED_JOB.SEARCH", svl( "JOB_ID_PUB", "none" ) );
   }
}
