package com.welroro.soics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import com.welroro.ccb.common.soi.ExchangeFormatFactory;
import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.SVLObjectList;
import com.welroro.ccb.common.soi.ServiceAccessor;
import com.welroro.ccb.func.ect.KeyedException;
import com.welroro.ccb.func.spring.ApplicationContextHolder;
import com.welroro.ccb.sfw.application.Server;

import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.quartz.SchedulerContext;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/** Boots the program once (in-memory database) and calls its services as the start does. */
public abstract class SoicsTestSupport
{
   /**
    * Milliseconds in a day: 24 * 60 * 60 * 1000 = 86,400,000. The 24L keeps the arithmetic in
    * long.
    */
   protected static final long DAY = 24L * 60 * 60 * 1000;
   /**
    * These dates are fixed once, when the class loads: FUTURE is 3650 days (about ten years) ahead
    * and PAST is two days back.
    */
   protected static final Date FUTURE = new Date( System.currentTimeMillis() + 3650 * DAY );
   protected static final Date PAST = new Date( System.currentTimeMillis() - 2 * DAY );
   protected static JdbcTemplate jdbc;

   @BeforeAll
   static void boot() throws Exception
   {
      // Runs once per test class because @BeforeAll is on a static method. The JdbcTemplate is
      // then taken from the booted context.
      Server.start();
      jdbc = ApplicationContextHolder.getApplicationContext().getBean( JdbcTemplate.class );
   }

   protected static ServiceAccessor login( String pUser )
   {
      return new ServiceAccessor( pUser, null, "SOICS", "1" );
   }

   /** Runs a command and commits; a failure is rolled back and thrown. */
   protected static SVLObject call( ServiceAccessor pAccessor, String pCommand, SVLObject pInput )
   {
      // A RuntimeException is rolled back before it is rethrown, so the failed work stays neither
      // pending nor committed on the accessor.
      try
      {
         SVLObject output = pAccessor.execute( pCommand, pInput );
         pAccessor.commit();
         return output;
      }
      catch (RuntimeException e)
      {
         pAccessor.rollback();
         throw e;
      }
   }

   /** Runs a command that must fail and gives its error key. */
   protected static String error( ServiceAccessor pAccessor, String pCommand, SVLObject pInput )
   {
      try
      {
         // call has already rolled back by the time a KeyedException reaches here. Any other
         // RuntimeException passes on to the caller.
         call( pAccessor, pCommand, pInput );
      }
      catch (KeyedException e)
      {
         return e.getErrorCode();
      }
      // fail always throws, so this return never completes. Its generic result only lets the
      // method compile.
      return fail( pCommand + " did not fail" );
   }

   protected static SVLObject svl( Object... pNamesAndValues )
   {
      SVLObject object = ExchangeFormatFactory.instance().createSVLObject();
      // Names sit at even positions and values at odd ones. An odd count of arguments throws
      // ArrayIndexOutOfBoundsException at the last name.
      for (int i = 0; i < pNamesAndValues.length; i += 2)
      {
         object.setValue( (String)pNamesAndValues[i], pNamesAndValues[i + 1] );
      }
      return object;
   }

   protected static SVLObjectList list( SVLObject... pItems )
   {
      SVLObjectList list = ExchangeFormatFactory.instance().createSVLObjectList();
      for (SVLObject item : pItems)
      {
         list.add( item );
      }
      return list;
   }

   protected static SVLObject command( String pName, SVLObject pInput )
   {
      return svl( "COMMAND_NAME", pName, "COMMAND_INPUT", pInput );
   }

   /** The input of SCHEDULED_JOB.CREATE for an active job; more attributes may follow the commands. */
   protected static SVLObject job( long pType, Date pWhen, SVLObject... pCommands )
   {
      // STATE is the char 'a' and the type is boxed as a Long, as getLongValue and getCharValue
      // read them back.
      return svl( "JOB_TYPE_ID", pType, "STATE", 'a', "EXECUTION_DATE", pWhen, "COMMAND_LIST", list( pCommands ) );
   }

   protected static long create( ServiceAccessor pAccessor, SVLObject pJob )
   {
      return call( pAccessor, "SCHEDULED_JOB.CREATE", pJob ).getLongValue( "JOB_ID" );
   }

   /** Has the execution engine run the job now (SCHEDULED_JOB.START with its id) and waits for it. */
   protected static void runNow( ServiceAccessor pAccessor, long pJobId )
   {
      // the job's own stamp, not the clock: a job stored in the same millisecond would look done
      Object stamp = jdbc.queryForObject( "SELECT LAST_MOD_DATE FROM SCHEDULED_JOB WHERE JOB_ID = ?", Object.class, pJobId );
      // the engine's run for an earlier job drops JOB_ID from the scheduler context when it ends
      waitFor( () -> !schedulerContext().containsKey( "JOB_ID" ) );
      call( pAccessor, "SCHEDULED_JOB.START", svl( "EXECUTION_ENGINE_NAME", "ScheduledJobExecutionEngine", "JOB_ID", pJobId ) );
      // The wait ends once the row is no longer 'r' and its LAST_MOD_DATE has moved past the stamp
      // read before START. A deleted row also counts as 0 and ends it.
      waitFor( () -> jdbc.queryForObject( "SELECT COUNT(*) FROM SCHEDULED_JOB WHERE JOB_ID = ? AND (JOB_STATUS = 'r' OR LAST_MOD_DATE <= ?)",
            Integer.class, pJobId, stamp ) == 0 );
   }

   private static SchedulerContext schedulerContext()
   {
      try
      {
         // getDefaultScheduler gives the JVM's one default Quartz scheduler, the same instance on
         // every call.
         return StdSchedulerFactory.getDefaultScheduler().getContext();
      }
      catch (SchedulerException e)
      {
         throw new IllegalStateException( e );
      }
   }

   protected static void waitFor( BooleanSupplier pCondition )
   {
      // Polls every 100 ms for at most 30 seconds. The condition is tested before each timeout
      // check, so a late success still passes.
      long end = System.currentTimeMillis() + 30000;
      while (!pCondition.getAsBoolean())
      {
         if (System.currentTimeMillis() > end)
         {
            fail( "timed out" );
         }
         try
         {
            Thread.sleep( 100 );
         }
         catch (InterruptedException e)
         {
            // Thread.sleep clears the interrupt flag when it throws, and it is not set again here.
            throw new IllegalStateException( e );
         }
      }
   }

   protected static String historyState( long pJobId, long pVersion )
   {
      // queryForObject throws if no row has that version, or if more than one does.
      return jdbc.queryForObject( "SELECT JOB_STATUS FROM SCHEDULED_JOB_HISTORY WHERE JOB_ID = ? AND VERSION = ?", String.class, pJobId, pVersion );
   }

   /** The inputs (as XML) that the host command stand-ins got for pCommand containing pText, oldest first. */
   protected static java.util.List<String> hostInputs( String pCommand, String pText )
   {
      // pText goes into LIKE unescaped, so any % or _ in it acts as a wildcard.
      return jdbc.queryForList( "SELECT INPUT FROM HOST_COMMAND_LOG WHERE COMMAND_NAME = ? AND INPUT LIKE ? ORDER BY LOG_ID", String.class, pCommand,
            "%" + pText + "%" );
   }

   protected static void assertError( String pExpected, ServiceAccessor pAccessor, String pCommand, SVLObject pInput )
   {
      // error fails the test itself when the command does not fail.
      assertEquals( pExpected, error( pAccessor, pCommand, pInput ) );
   }
}
