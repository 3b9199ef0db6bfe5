// Stand-in for the host framework's date-time service value.
package com.welroro.ccb.common.soi;

import java.util.Date;

public class SVLDateTime
{
   private final Date _dateTime;

   SVLDateTime( Date pDateTime )
   {
      _dateTime = pDateTime;
   }

   public Date getDateTime()
   {
      return _dateTime;
   }

   @Override
   public boolean equals( Object pOther )
   {
      return pOther instanceof SVLDateTime && _dateTime.getTime() == ((SVLDateTime)pOther)._dateTime.getTime();
   }

   @Override
   public int hashCode()
   {
      return _dateTime.hashCode();
   }
}
