/*
 * Checks the job-type handlers by their effects: resource state writes sent to the host, inputs of
 * BATCH_JOB.START, rows in SCHEDULED_JOB and its history, and other tables. TEST.FAIL is
 * registered once for the class so that a job can fail with a chosen error key. Each test creates
 * jobs of one type as admin, runs them with runNow and reads what the handler changed on creation,
 * run, cancel or failure.
 */
package com.welroro.soics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.ServiceAccessor;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.application.DomainServiceAdapter;
import com.welroro.ccb.sfw.application.ImplementationRegistry;
import com.welroro.ccb.sfw.application.ServiceContext;
import com.welroro.soics.bscs_core.ScheduledSOICommandFactory;
import com.welroro.soics.bscs_core.ScheduledSOICommandHandler;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The job type handlers that the settings give the execution engine. */
class JobHandlersTest extends SoicsTestSupport
{
   private final ServiceAccessor admin = login( "admin" );

   /** TEST.FAIL fails with the error key given as ERROR_CODE and the name of its thread. */
   @BeforeAll
   static void registerFailingCommand() throws Exception
   {
      ImplementationRegistry.registerImplementation( "TEST.FAIL", "CMD_1_0", new DomainServiceAdapter()
      {
         public void execute( ServiceContext pContext, String pName, String pVersion, SVLObject pInput, SVLObject pOutput )
         {
            // The thread name is the error's message argument, so a test can see from the stored
            // error which worker ran the command.
            throw new ComponentException( pInput.getStringValue( "ERROR_CODE" ), new Object[] { Thread.currentThread().getName() } );
         }

         public void initialize()
         {
         }
      } );
   }

   @Test
   void resourceAdministrationOrdersReservesAndReleasesResources()
   {
      SVLObject write = command( "CONTRACT_SERVICES_RESOURCE.WRITE", svl( "RES_ID", 9101L, "RES_TYPE", 2, "directory numbers",
            list( svl( "DN_ID", 9102L ), svl( "DN_ID", null ) ) ) );
      long run = create( admin, job( 7, FUTURE, write ) );
      // Creating the job, before any run, already sends two RESOURCE_STATE.WRITE inputs with w for
      // 9101 and 9102.
      assertEquals( 2, hostInputs( "RESOURCE_STATE.WRITE", ">w<" ).stream().filter( s -> s.contains( ">9101<" ) || s.contains( ">9102<" ) ).count() );
      assertTrue( hostInputs( "RESOURCE_STATE.WRITE", ">9101<" ).get( 0 ).contains( "type=\"char\">S<" ) );
      runNow( admin, run );
      // Running the job then sends two writes with r for the same resources.
      assertEquals( 2, hostInputs( "RESOURCE_STATE.WRITE", ">r<" ).stream().filter( s -> s.contains( ">9101<" ) || s.contains( ">9102<" ) ).count() );

      long cancelled = create( admin, job( 8, FUTURE, command( "CONTRACT_RESOURCES.REPLACE", svl( "ports", list( svl( "PORT_ID", 9103L ) ) ) ) ) );
      // Cancelling the job, which never runs, gives port 9103 a second state write, this one with
      // r and P.
      call( admin, "SCHEDULED_JOB.WRITE", svl( "JOB_ID", cancelled, "STATE", 'c' ) );
      List<String> port = hostInputs( "RESOURCE_STATE.WRITE", ">9103<" );
      assertEquals( 2, port.size() );
      assertTrue( port.get( 1 ).contains( ">r<" ) && port.get( 1 ).contains( ">P<" ), port.toString() );

      // SRC: the single resource of the first command's input is ordered too
      create( admin, job( 9, FUTURE, command( "CONTRACT_RESOURCES.REPLACE", svl( "RES_ID", 9104L, "RES_TYPE", 1 ) ) ) );
      // Here the resource comes from RES_ID and RES_TYPE at the top of the command input rather
      // than from a list, and two w writes are expected for it.
      assertEquals( 2, hostInputs( "RESOURCE_STATE.WRITE", ">9104<" ).stream().filter( s -> s.contains( ">w<" ) ).count() );
   }

   @Test
   void batchJobsPassTheirIdsAndWaitForTheBatch()
   {
      long id = create( admin, job( 20, FUTURE, command( "BATCH_JOB.START", svl( "BATCH_JOB_NAME", "bex-1", "JOB_PARAMS", list(), "MODE", "full" ) ) ) );
      runNow( admin, id );
      String start = hostInputs( "BATCH_JOB.START", "bex-1" ).get( 0 );
      // The handler adds the type short name BEX and the job id to the batch start input.
      assertTrue( start.contains( ">SCHEDULED_JOB_TYPE_SHDES<" ) && start.contains( ">BEX<" ) && start.contains( ">" + id + "<" ), start );
      Map<String, Object> history = jdbc.queryForMap( "SELECT JOB_STATUS, BATCH_ID FROM SCHEDULED_JOB_HISTORY WHERE JOB_ID = ?", id );
      // After the run the history row stays r and holds a positive BATCH_ID, so the job waits for
      // the batch instead of ending with e.
      assertEquals( "r", history.get( "JOB_STATUS" ) );
      assertTrue( start.contains( "\"SCHEDULED_JOB_ID\"" ) && ((Number)history.get( "BATCH_ID" )).longValue() > 0 );
   }

   @Test
   void onlyOneJobOfAMutualTypeRuns()
   {
      SVLObject start = command( "BATCH_JOB.START", svl( "BATCH_JOB_NAME", "pae-1" ) );
      long running = create( admin, job( 21, FUTURE, start ) );
      // Marks the first job running in the table, without any run.
      jdbc.update( "UPDATE SCHEDULED_JOB SET JOB_STATUS = 'r' WHERE JOB_ID = ?", running );
      long once = create( admin, job( 21, FUTURE, start ) );
      runNow( admin, once );
      // A one-shot job of the same type fails with this error while the other is running.
      assertEquals( "Another job of this type is running.", jdbc.queryForObject( "SELECT ERROR FROM SCHEDULED_JOB WHERE JOB_ID = ?", String.class, once ) );

      SVLObject recurring = job( 21, FUTURE, start );
      recurring.setValue( "RECURRING_PERIOD", 1L );
      long later = create( admin, recurring );
      runNow( admin, later );
      // A recurring job of the type is not failed but stays active for its next date.
      assertEquals( "a", jdbc.queryForObject( "SELECT JOB_STATUS FROM SCHEDULED_JOB WHERE JOB_ID = ?", String.class, later ) );
      // Removes the job marked running, so that it blocks no later job of type 21.
      jdbc.update( "DELETE FROM SCHEDULED_JOB WHERE JOB_ID = ?", running );
      // No BATCH_JOB.START for pae-1 reached the host from either blocked job.
      assertTrue( hostInputs( "BATCH_JOB.START", "pae-1" ).isEmpty() );
   }

   @Test
   void msisdnChangeRunsOnlyWithPendingItems()
   {
      // With every item marked c, none is pending, so the job neither starts the batch nor ends:
      // it stays a.
      jdbc.update( "UPDATE batch_msisdn_change_item SET status = 'c'" );
      long id = create( admin, job( 22, FUTURE, command( "BATCH_JOB.START", svl( "BATCH_JOB_NAME", "ncr-1" ) ) ) );
      runNow( admin, id );
      assertEquals( "a", jdbc.queryForObject( "SELECT JOB_STATUS FROM SCHEDULED_JOB WHERE JOB_ID = ?", String.class, id ) );
      assertTrue( hostInputs( "BATCH_JOB.START", "ncr-1" ).isEmpty() );

      // Items with a null status count as pending, so the same job now starts the batch once.
      jdbc.update( "UPDATE batch_msisdn_change_item SET status = NULL" );
      runNow( admin, id );
      assertEquals( 1, hostInputs( "BATCH_JOB.START", "ncr-1" ).size() );
   }

   @Test
   void installSubscriberMarksTheRaProcessesOnCreation()
   {
      // get(0) keeps only the RA_PROCESS_ID entry; the OTHER entry never reaches the job.
      SVLObject params = list( svl( "KEY", "RA_PROCESS_ID", "VALUE", 2L ), svl( "KEY", "OTHER", "VALUE", 1L ) ).get( 0 );
      create( admin, job( 23, FUTURE, command( "BATCH_JOB.START", svl( "JOB_PARAMS", list( params ) ) ) ) );
      // Creating the job, without a run, marks process 2 with status w and IN_WORK X.
      assertEquals( Map.of( "PROCESS_STATUS", "w", "IN_WORK", "X" ),
            jdbc.queryForMap( "SELECT PROCESS_STATUS, IN_WORK FROM RA_PROCESS WHERE RA_PROCESS_ID = 2" ) );
      // Process 1, which the params do not name, keeps status n.
      assertEquals( "n", jdbc.queryForObject( "SELECT PROCESS_STATUS FROM RA_PROCESS WHERE RA_PROCESS_ID = 1", String.class ) );
   }

   @Test
   void deviceReplacementHandsTheNewIdsOn()
   {
      long id = create( admin, job( 24, FUTURE, command( "PORT.CREATE", svl( "NAME", "drp-1" ) ), command( "STORAGE_MEDIUM.CREATE", svl( "NAME", "drp-1" ) ),
            command( "CONTRACT_RESOURCES.REPLACE", svl( "NAME", "drp-1" ) ) ) );
      runNow( admin, id );
      long port = jdbc.queryForObject( "SELECT LOG_ID FROM HOST_COMMAND_LOG WHERE COMMAND_NAME = 'PORT.CREATE' AND INPUT LIKE '%drp-1%'", Long.class );
      long medium = jdbc.queryForObject( "SELECT LOG_ID FROM HOST_COMMAND_LOG WHERE COMMAND_NAME = 'STORAGE_MEDIUM.CREATE' AND INPUT LIKE '%drp-1%'", Long.class );
      // The LOG_ID of the PORT.CREATE log row must reappear as PORT_ID in the next command's
      // input, and the medium's LOG_ID as RES_ID in the third command's input.
      assertTrue( hostInputs( "STORAGE_MEDIUM.CREATE", "drp-1" ).get( 0 ).contains( "\"PORT_ID\" type=\"long\">" + port + "<" ) );
      assertTrue( hostInputs( "CONTRACT_RESOURCES.REPLACE", "drp-1" ).get( 0 ).contains( "\"RES_ID\" type=\"long\">" + medium + "<" ) );

      // a later job on the same thread keeps its own PORT_ID when no PORT.CREATE comes first
      ScheduledSOICommandHandler handler = ScheduledSOICommandFactory.getInstance().getHandlerForJobType( "DRP" );
      handler.afterCommandExecution( "PORT.CREATE", 0, svl( "PORT_ID", 1L ), null );
      SVLObject arguments = svl( "PORT_ID", 7L );
      // Index 0 makes STORAGE_MEDIUM.CREATE the first command of its job, so the PORT_ID 1 taken
      // from the earlier PORT.CREATE must not replace the 7 it already has.
      handler.beforeCommandExecution( "STORAGE_MEDIUM.CREATE", 0, arguments, null );
      assertEquals( 7L, arguments.getLongValue( "PORT_ID" ) );
   }

   @Test
   void queuedEventsEndTheirRecurrence()
   {
      SVLObject done = job( 25, FUTURE, command( "PORT.CREATE", svl() ) );
      done.setValue( "RECURRING_PERIOD", 1L );
      long doneId = create( admin, done );
      runNow( admin, doneId );
      // Although the job is recurring, the successful run is archived as version 1 and the job is
      // removed from SCHEDULED_JOB.
      assertEquals( "e", historyState( doneId, 1 ) );
      assertEquals( 0, jdbc.queryForObject( "SELECT COUNT(*) FROM SCHEDULED_JOB WHERE JOB_ID = ?", Integer.class, doneId ) );

      SVLObject retried = job( 25, FUTURE, command( "TEST.FAIL", svl( "ERROR_CODE", "WMS.Busy" ) ) );
      retried.setValue( "RECURRING_PERIOD", 1L );
      retried.setValue( "JOB_LABEL2", "RETRY=2" );
      long retriedId = create( admin, retried );
      runNow( admin, retriedId );
      // LABEL2 carries the retry count. WMS.Busy uses one retry, from RETRY=2 to RETRY=1, keeps
      // the job active and archives the failed run.
      assertEquals( Map.of( "LABEL2", "RETRY=1", "JOB_STATUS", "a" ),
            jdbc.queryForMap( "SELECT LABEL2, JOB_STATUS FROM SCHEDULED_JOB WHERE JOB_ID = ?", retriedId ) );
      assertEquals( "f", historyState( retriedId, 1 ) );

      // no label counts as 3 retries; a later success is archived as the next version
      SVLObject unlabelled = job( 25, FUTURE, command( "SCHEDULED_JOB.READ", svl( "JOB_ID_PUB", "qev-later" ) ) );
      unlabelled.setValue( "RECURRING_PERIOD", 1L );
      long unlabelledId = create( admin, unlabelled );
      runNow( admin, unlabelledId );
      // The read finds no job with JOB_ID_PUB qev-later yet, so this run fails and uses one retry.
      assertEquals( "RETRY=2", jdbc.queryForObject( "SELECT LABEL2 FROM SCHEDULED_JOB WHERE JOB_ID = ?", String.class, unlabelledId ) );
      SVLObject later = job( 1, FUTURE, command( "PORT.CREATE", svl() ) );
      later.setValue( "JOB_ID_PUB", "qev-later" );
      create( admin, later );
      // A job with that public id now exists, so the same read succeeds on this run.
      runNow( admin, unlabelledId );
      assertEquals( "e", historyState( unlabelledId, 2 ) );

      SVLObject finished = job( 25, FUTURE, command( "TEST.FAIL", svl( "ERROR_CODE", "WMS.WorkflowFinished" ) ) );
      finished.setValue( "RECURRING_PERIOD", 1L );
      finished.setValue( "JOB_LABEL2", "RETRY=3" );
      long finishedId = create( admin, finished );
      runNow( admin, finishedId );
      // WMS.WorkflowFinished ends the recurrence at once, although RETRY=3 was left: the run is
      // archived with c and the row is removed.
      assertEquals( "c", historyState( finishedId, 1 ) );
      assertEquals( 0, jdbc.queryForObject( "SELECT COUNT(*) FROM SCHEDULED_JOB WHERE JOB_ID = ?", Integer.class, finishedId ) );
   }

   @Test
   void pendingCumulativeRulesAreScheduledAgain()
   {
      SVLObject input = job( 26, FUTURE, command( "TEST.FAIL", svl( "ERROR_CODE", "CMS.RC5008-002" ) ) );
      input.setValue( "CS_ID", 2L );
      input.setValue( "CO_ID", 20L );
      long id = create( admin, input );
      runNow( admin, id );
      Map<String, Object> row = jdbc.queryForMap( "SELECT JOB_STATUS, ERROR FROM SCHEDULED_JOB WHERE JOB_ID = ?", id );
      assertEquals( "f", row.get( "JOB_STATUS" ) );
      // the worker thread carries the job's name while it runs it
      assertTrue( row.get( "ERROR" ).toString().contains( "|SCS:JOB_ID=" + id + ",JOB_TYPE=CRE" ), row.toString() );
      // The failure of this type still leaves one cumulative rules request for the job's contract
      // 20.
      assertEquals( 1, jdbc.queryForObject( "SELECT COUNT(*) FROM CUMULATIVE_RULES_REQUEST WHERE CO_ID = 20", Integer.class ) );
   }
}
