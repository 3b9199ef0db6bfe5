// Stand-in for the host framework's null rules (see SVLNullConversion) with the null objects that
// the persistence mappings use for a NULL column.
package com.welroro.ccb.sfw.utilities;

import com.welroro.ccb.common.soi.SVLNullConversion;

import java.util.Date;

public class NullConversion extends SVLNullConversion
{
   public static Object getNullObject( Class<?> pClass )
   {
      if (pClass == long.class || pClass == Long.class)
      {
         return LONG_NULL_VALUE;
      }
      if (pClass == int.class || pClass == Integer.class)
      {
         return INT_NULL_VALUE;
      }
      if (pClass == char.class || pClass == Character.class)
      {
         return CHAR_NULL_VALUE;
      }
      if (pClass == Date.class)
      {
         return DATE_NULL_VALUE;
      }
      return pClass == String.class ? "" : null;
   }
}
