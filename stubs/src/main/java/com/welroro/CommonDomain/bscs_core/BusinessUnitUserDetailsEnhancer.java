// Stand-in for the common domain module's business unit part of the principal: the user's units
// come from the settings (/Security/Users/<name>: businessUnits, the first the default), the
// current one from the session value BU_ID.
package com.welroro.CommonDomain.bscs_core;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.func.reg.Registry;
import com.welroro.ccb.func.reg.RegistryEntry;
import com.welroro.ccb.sfw.application.ServiceContext;
import com.welroro.ccb.sfw.security.core.userdetails.UserDetailsEnhancer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class BusinessUnitUserDetailsEnhancer implements BusinessUnitAwareUserI, UserDetailsEnhancer
{
   public long checkCurrentBusinessUnit()
   {
      Long current = (Long)ServiceContext.getFactoryContext().getMap().get( "BU_ID" );
      List<Long> units = getBusinessUnits();
      if (current == null && !units.isEmpty())
      {
         current = units.get( 0 );
      }
      if (current == null)
      {
         throw new ComponentException( "SCS.NoBusinessUnitSet" );
      }
      if (!units.contains( current ))
      {
         throw new ComponentException( "BU.NotAssigned", new Object[] { current } );
      }
      return current;
   }

   public boolean isAssignedToBusinessUnit( long pBusinessUnitId )
   {
      return getBusinessUnits().contains( pBusinessUnitId );
   }

   private List<Long> getBusinessUnits()
   {
      String user = SecurityContextHolder.getContext().getAuthentication().getName();
      RegistryEntry entry = Registry.getInstance().getNode( "/Security/Users/" + user ).getEntry( "businessUnits" );
      List<Long> units = new ArrayList<>();
      for (String id : entry == null ? new String[0] : entry.getValue().split( "," ))
      {
         units.add( Long.valueOf( id.trim() ) );
      }
      return units;
   }

   public List<Class<?>> getInterfaces()
   {
      return Collections.singletonList( BusinessUnitAwareUserI.class );
   }
}
