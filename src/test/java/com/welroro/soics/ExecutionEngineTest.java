/*
 * Runs scheduled jobs through the execution engine and checks three things: the host inputs, the
 * live SCHEDULED_JOB row and the SCHEDULED_JOB_HISTORY versions. Jobs run either from the engine's
 * own trigger, polled with waitFor, or at once with runNow. A successful one-shot job leaves
 * SCHEDULED_JOB. A failed one stays there with status f, and a recurring one stays active with a
 * later date.
 */
package com.welroro.soics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.ServiceAccessor;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The execution engine runs due jobs as their initiator and keeps their history. */
class ExecutionEngineTest extends SoicsTestSupport
{
   private final ServiceAccessor operator = login( "operator" );

   @Test
   void dueJobRunsItsCommandsAndIsArchived()
   {
      // PAST makes the job due at once. CO_ID is set only on the job, not in the PORT.CREATE
      // input, yet the host input checked below carries CO_ID 20.
      SVLObject input = job( 1, PAST, command( "PORT.CREATE", svl( "PORT_NUM", "due-1" ) ), command( "CONTRACT_RESOURCES.REPLACE", svl() ) );
      input.setValue( "CS_ID", 2L );
      input.setValue( "CO_ID", 20L );
      long id = create( operator, input );
      // no START: the engine's own trigger finds it
      waitFor( () -> jdbc.queryForObject( "SELECT COUNT(*) FROM SCHEDULED_JOB WHERE JOB_ID = ?", Integer.class, id ) == 0 );

      String port = hostInputs( "PORT.CREATE", "due-1" ).get( 0 );
      assertTrue( port.contains( "<value name=\"CO_ID\" type=\"long\">20</value>" ), port );
      assertEquals( "e", historyState( id, 1 ) );
      SVLObject read = call( operator, "SCHEDULED_JOB.READ", svl( "JOB_ID", id ) );
      // READ still answers for the archived job and shows the user it ran as.
      assertEquals( 'e', read.getCharValue( "STATE" ) );
      assertEquals( "operator", read.getStringValue( "LAST_MOD_USER" ) );
   }

   @Test
   void failingCommandRollsBackTheJobsCommandsAndMarksItFailed()
   {
      // The second command reads job 987654, which does not exist, so it fails after PORT.CREATE
      // has already gone through.
      long id = create( operator, job( 1, FUTURE, command( "PORT.CREATE", svl( "PORT_NUM", "failing-1" ) ),
            command( "SCHEDULED_JOB.READ", svl( "JOB_ID", 987654L ) ) ) );
      runNow( operator, id );

      Map<String, Object> row = jdbc.queryForMap( "SELECT JOB_STATUS, ERROR FROM SCHEDULED_JOB WHERE JOB_ID = ?", id );
      assertEquals( "f", row.get( "JOB_STATUS" ) );
      assertEquals( "Job 987654 was not found.", row.get( "ERROR" ) );
      // No PORT.CREATE input for failing-1 is left, so the first command was rolled back along
      // with the failing one.
      assertTrue( hostInputs( "PORT.CREATE", "failing-1" ).isEmpty() );
      // a failed job may be activated again
      call( operator, "SCHEDULED_JOB.WRITE", svl( "JOB_ID", id, "STATE", 'a' ) );
   }

   @Test
   void recurringJobIsRescheduledAndEachRunArchived()
   {
      SVLObject input = job( 1, PAST, command( "PORT.CREATE", svl( "PORT_NUM", "recurring-1" ) ) );
      input.setValue( "RECURRING_PERIOD", 1L );
      input.setValue( "RECURRING_PERIOD_UNIT", 3L );
      long id = create( operator, input );
      Timestamp first = jdbc.queryForObject( "SELECT JOB_EXECUTION_DATE FROM SCHEDULED_JOB WHERE JOB_ID = ?", Timestamp.class, id );
      runNow( operator, id );
      runNow( operator, id );

      Map<String, Object> row = jdbc.queryForMap( "SELECT JOB_STATUS, JOB_EXECUTION_DATE, JOB_EXECUTION_ID FROM SCHEDULED_JOB WHERE JOB_ID = ?", id );
      assertEquals( "a", row.get( "JOB_STATUS" ) );
      assertEquals( null, row.get( "JOB_EXECUTION_ID" ) );
      long next = ((Timestamp)row.get( "JOB_EXECUTION_DATE" )).getTime();
      // After two runs that started from a past date, the next date must lie past now, and its
      // distance from the first date must divide by DAY.
      assertTrue( next > System.currentTimeMillis() && (next - first.getTime()) % DAY == 0, row.toString() );
      // the engine's own trigger may have run it once more
      int runs = hostInputs( "PORT.CREATE", "recurring-1" ).size();
      assertTrue( runs >= 2 );
      assertEquals( List.of( "e" ), jdbc.queryForList( "SELECT DISTINCT JOB_STATUS FROM SCHEDULED_JOB_HISTORY WHERE JOB_ID = ?", String.class, id ) );
      // The highest history version equals the number of host inputs, so each run, including any
      // run by the trigger, was archived once.
      assertEquals( runs, jdbc.queryForObject( "SELECT MAX(VERSION) FROM SCHEDULED_JOB_HISTORY WHERE JOB_ID = ?", Integer.class, id ) );
   }
}
