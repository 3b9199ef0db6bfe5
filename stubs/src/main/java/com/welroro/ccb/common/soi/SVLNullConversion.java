// Stand-in for the host framework's null rules of service values: an unset long is Long.MIN_VALUE,
// an int Integer.MIN_VALUE, a char '\uffff', a string null or empty, a date DATE_NULL_VALUE.
package com.welroro.ccb.common.soi;

import java.util.Date;

public class SVLNullConversion
{
   public static final long LONG_NULL_VALUE = Long.MIN_VALUE;
   public static final int INT_NULL_VALUE = Integer.MIN_VALUE;
   public static final char CHAR_NULL_VALUE = '\uffff';
   public static final Date DATE_NULL_VALUE = new Date( Long.MIN_VALUE );

   public static boolean isNull( long pValue )
   {
      return pValue == LONG_NULL_VALUE;
   }

   public static boolean isNull( int pValue )
   {
      return pValue == INT_NULL_VALUE;
   }

   public static boolean isNull( char pValue )
   {
      return pValue == CHAR_NULL_VALUE;
   }

   public static boolean isNull( Object pValue )
   {
      if (pValue instanceof Long)
      {
         return isNull( ((Long)pValue).longValue() );
      }
      if (pValue instanceof Integer)
      {
         return isNull( ((Integer)pValue).intValue() );
      }
      if (pValue instanceof Character)
      {
         return isNull( ((Character)pValue).charValue() );
      }
      if (pValue instanceof String)
      {
         return ((String)pValue).isEmpty();
      }
      if (pValue instanceof SVLDateTime)
      {
         return isNull( ((SVLDateTime)pValue).getDateTime() );
      }
      return pValue == null || DATE_NULL_VALUE.equals( pValue );
   }
}
