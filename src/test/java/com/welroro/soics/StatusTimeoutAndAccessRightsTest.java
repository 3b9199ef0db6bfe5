/*
 * Tests two features against the booted program and its shared in-memory database: the status
 * timeout bean, which moves on jobs left in running state too long, and the manager of special
 * access rights of roles on job types. The first test creates jobs through the service, forces
 * their status and age by SQL, runs the bean directly and checks that only the old job was reset.
 * The second changes a role's rights through the manager, each step in a committed transaction of
 * its own, and checks the result both through the manager and through the
 * SCHEDULED_JOB_RIGHTS.READ command run as "operator". Each test removes what it added, so later
 * tests start from the same data.
 */
package com.welroro.soics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ericsson.securityServer.domain.Role;
import com.ericsson.securityServer.manager.SpecialAccessRight;
import com.ericsson.securityServer.manager.impl.DefaultSpecialAccessRight;
import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.ServiceAccessor;
import com.welroro.ccb.func.spring.ApplicationContextHolder;
import com.welroro.ccb.sfw.application.ServiceContext;
import com.welroro.ccb.sfw.domain.TransactionContext;
import com.welroro.soics.bscs_core.scheduling.ScheduledJobStatusTimeoutJob;
import com.welroro.soics.ua.manager.RolesScheduledJobTypeSpecialAccessRightManager;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

/** The status timeout bean and the special access rights of roles on job types. */
class StatusTimeoutAndAccessRightsTest extends SoicsTestSupport
{
   @Test
   void jobsStuckInAStateAreMovedOn()
   {
      ServiceAccessor admin = login( "admin" );
      // FUTURE lies ten years ahead, so neither job comes due while the test runs; their status is
      // then set by SQL below.
      long stuck = create( admin, job( 1, FUTURE, command( "PORT.CREATE", svl() ) ) );
      long fresh = create( admin, job( 1, FUTURE, command( "PORT.CREATE", svl() ) ) );
      // The stuck job is stamped two days back and the fresh one now, so the test holds only while
      // the bean's time limit lies between those two ages.
      jdbc.update( "UPDATE SCHEDULED_JOB SET JOB_STATUS = 'r', LAST_MOD_DATE = sysdate - 2 WHERE JOB_ID = ?", stuck );
      jdbc.update( "UPDATE SCHEDULED_JOB SET JOB_STATUS = 'r', LAST_MOD_DATE = sysdate WHERE JOB_ID = ?", fresh );

      // The bean is called directly rather than waited for on its schedule.
      ApplicationContextHolder.getApplicationContext().getBean( ScheduledJobStatusTimeoutJob.class ).execute();

      Map<String, Object> row = jdbc.queryForMap( "SELECT JOB_STATUS, REMARK, JOB_EXECUTION_DATE FROM SCHEDULED_JOB WHERE JOB_ID = ?", stuck );
      assertEquals( "a", row.get( "JOB_STATUS" ) );
      assertEquals( "Reset after running too long", row.get( "REMARK" ) );
      // Only checks that the reset moved the execution date earlier than the FUTURE date the job
      // was created with.
      assertTrue( ((java.util.Date)row.get( "JOB_EXECUTION_DATE" )).before( FUTURE ) );
      assertEquals( "r", jdbc.queryForObject( "SELECT JOB_STATUS FROM SCHEDULED_JOB WHERE JOB_ID = ?", String.class, fresh ) );
      // Cleanup by SQL, so the two jobs do not reach later tests.
      jdbc.update( "DELETE FROM SCHEDULED_JOB WHERE JOB_ID IN (?, ?)", stuck, fresh );
   }

   @Test
   void rightAddedToARoleIsReadAndRemoved()
   {
      RolesScheduledJobTypeSpecialAccessRightManager manager = (RolesScheduledJobTypeSpecialAccessRightManager)ApplicationContextHolder
            .getApplicationContext().getBean( "rolesScheduledJobTypeSpecialAccessRightManager" );
      Role operator = new Role( 2L );
      // The count taken first lets the test hold whatever rights the role already has.
      int before = inTransaction( () -> manager.getAccessRights( operator ) ).size();
      SpecialAccessRight right = new DefaultSpecialAccessRight( manager.getType(), Map.of( "JOB_TYPE_ID", "12", "ACTION", "Modify" ) );
      inTransaction( () -> {
         manager.addSpecialAccessRight( operator, right );
         return null;
      } );
      // The right is given as "12" and "Modify" but is read back as 12L and 'M', both here and in
      // the map compared below.
      assertTrue( operatorRights().contains( "12:M" ) );
      List<SpecialAccessRight> rights = inTransaction( () -> manager.getAccessRights( operator ) );
      assertEquals( before + 1, rights.size() );
      assertTrue( rights.stream().anyMatch( r -> r.getValues().equals( Map.of( "JOB_TYPE_ID", 12L, "ACTION", 'M' ) ) ) );

      inTransaction( () -> {
         manager.removeSpecialAccessRight( operator, right );
         return null;
      } );
      assertFalse( operatorRights().contains( "12:M" ) );
      assertEquals( before, inTransaction( () -> manager.getAccessRights( operator ) ).size() );
   }

   /** Runs pWork in a transaction of its own and commits it, as a caller of the manager does. */
   private static <T> T inTransaction( Supplier<T> pWork )
   {
      // The manager runs inside a fresh service context; commit is reached only when pWork
      // returns, so work that throws is disposed without being committed.
      ServiceContext.setCurrent( ServiceContext.createNew() );
      try
      {
         T result = pWork.get();
         TransactionContext.getCurrent().commit();
         return result;
      }
      finally
      {
         // Runs on success and on failure alike, so no transaction or context is left over for the
         // next call.
         TransactionContext.getCurrent().dispose();
         ServiceContext.setCurrent( null );
      }
   }

   private static String operatorRights()
   {
      StringBuilder rights = new StringBuilder();
      // Runs through the service as "operator" via call, which commits, so it sees what the
      // committed transactions above wrote.
      for (SVLObject type : call( login( "operator" ), "SCHEDULED_JOB_RIGHTS.READ", svl() ).getSVLObjectList( "JOB_TYPES" ))
      {
         for (SVLObject action : type.getSVLObjectList( "ACTIONS" ))
         {
            // Each action adds "type:action " with a trailing space, e.g. job type 12 with action
            // M gives "12:M ".
            rights.append( type.getLongValue( "JOB_TYPE_ID" ) ).append( ':' ).append( action.getCharValue( "ACTION" ) ).append( ' ' );
         }
      }
      return rights.toString();
   }
}
