// Stand-in for the host framework's service interface error of the same name.
package com.welroro.ccb.common.soi;

import com.welroro.ccb.func.ect.ComponentException;

public class SecurityException extends ComponentException
{
   public SecurityException( String pErrorCode, Object[] pArguments )
   {
      super( pErrorCode, pArguments );
   }
}
