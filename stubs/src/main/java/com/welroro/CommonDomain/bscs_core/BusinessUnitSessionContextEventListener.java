// Stand-in for the common domain module's listener of session values: a BU_ID given as text is
// kept as the number it names.
package com.welroro.CommonDomain.bscs_core;

import com.welroro.ccb.sfw.application.ServiceContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class BusinessUnitSessionContextEventListener implements PropertyChangeListener
{
   private static final BusinessUnitSessionContextEventListener _instance = new BusinessUnitSessionContextEventListener();

   public static BusinessUnitSessionContextEventListener getInstance()
   {
      return _instance;
   }

   public void propertyChange( PropertyChangeEvent pEvent )
   {
      if ("BU_ID".equals( pEvent.getPropertyName() ) && pEvent.getNewValue() instanceof String)
      {
         ((ServiceContext.ContextMap)pEvent.getSource()).getInternalMap().put( "BU_ID", Long.valueOf( (String)pEvent.getNewValue() ) );
      }
   }
}
