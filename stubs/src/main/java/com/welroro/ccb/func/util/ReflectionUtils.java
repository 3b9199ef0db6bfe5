// Stand-in for the host framework's reflection helper.
package com.welroro.ccb.func.util;

import com.welroro.ccb.func.ect.SystemException;

public class ReflectionUtils
{
   public static Object createObject( String pClassName, Class<?>[] pTypes, Object[] pArguments )
   {
      try
      {
         return Class.forName( pClassName ).getConstructor( pTypes ).newInstance( pArguments );
      }
      catch (ReflectiveOperationException | RuntimeException e)
      {
         throw new SystemException( "SFW.CannotCreateObject", new Object[] { pClassName }, e );
      }
   }
}
