package com.welroro.soics.bscs_core;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.application.ServiceContext;
import com.welroro.ccb.sfw.domain.AbstractDomainObject;
import com.welroro.ccb.sfw.domain.TransactionContext;
import com.welroro.ccb.sfw.security.core.authority.RoleUtils;
import com.welroro.ccb.sfw.security.core.userdetails.UserDetailsEnhancer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.queries.ReadAllQuery;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Default User Details Enhancer for SCS. This must be declared as a prototype in the ApplicationContext, otherwise it is only created once
 * for the entire server lifecycle.
 */
@Component
@Scope("prototype")
public class SCSUserDetailsEnhancer implements SCSUserI, UserDetailsEnhancer
{
   /**
    * Key under which the user is kept in the factory context map; removeUserFromContext depends on
    * the same value.
    */
   public static final String CTX_USERNAME = "SOICSUser";
   protected List<JobTypeAction> _jobTypeActions;


   /**
    * Returns true or throws, never false. No entries for the user's roles means no restriction at
    * all.
    */
   @Override
   public boolean isAllowedToPerfromActionOnJobType( char pAction, ScheduledJobType pJobType ) throws ComponentException
   {
      List<JobTypeAction> jobTypeActions = getJobTypeActions();

      if( jobTypeActions.isEmpty() )
      {
         return true;
      }


      int lSize = jobTypeActions.size();
      for( int i = 0; i < lSize; i++ )
      {
         JobTypeAction jobTypeAction = jobTypeActions.get( i );
         // Both the action code and the job type have to match on the same entry; rights for
         // different types do not add up.
         if( jobTypeAction.getAction() == pAction && jobTypeAction.getJobType().equals( pJobType ) )
         {
            return true;
         }
      }
      // Message arguments are the action text, job type description, raw action code and job type
      // short code, in that order.
      throw new ComponentException( "SCS.NotAuthorizedForOperationOnJobType",
            new Object[]
            {
                  JobTypeAction.getActionDescription( pAction ), pJobType.getDescription(), Character.valueOf( pAction ), pJobType.getShortDescription()
            } );
   }


   /**************************************************************************
    * Returns the job type list of the current user.
    * 
    * @return List All Job types allowed to current user. If empty no security
    *         applies
    */
   @Override
   public List<JobTypeAction> getJobTypeActions()
   {
      // Loaded once per instance and then cached; prototype scope is what keeps the list per user.
      // Role changes made later are not picked up by this instance.
      if( _jobTypeActions == null )
      {
         // Create query for the class
         ReadAllQuery query = new ReadAllQuery();
         // Create list string
         StringBuilder sb = new StringBuilder( "select * from ROLES_SCHEDULED_JOB_TYPE where role_id in (" );
         // Get the list of roles using the static method from RoleUtils
         sb.append( RoleUtils.populateInClauseWithRoles( true ) ).append( ")" );

         // Create query //
         query.setSQLString( sb.toString() );
         // Set the DomainObject class
         query.setReferenceClass( AbstractDomainObject.lookupClass( JobTypeAction.class ) );


         // Execute the query, and cast the result.
         // An empty result gives an empty list, which the check above treats as full access.
         _jobTypeActions = (List)TransactionContext.getCurrent().getSessionForQuery().executeQuery( query );
      }
      return _jobTypeActions;
   }


   /**
    * Removes the current user from the service context.
    */
   public static void removeUserFromContext()
   {
      // remove user from context
      ServiceContext.getFactoryContext().getMap().remove( CTX_USERNAME );
   }


   /**
    * Only SCSUserI is exposed through the enhanced user details; the UserDetailsEnhancer methods
    * are not.
    */
   public List<Class<?>> getInterfaces()
   {
      ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
      classes.add( SCSUserI.class );
      return classes;
   }


   public Class<?> getDelegate()
   {
      return getClass();
   }

}
