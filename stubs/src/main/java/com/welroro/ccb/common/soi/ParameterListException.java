// Stand-in for the host framework's service interface error of the same name.
package com.welroro.ccb.common.soi;

import com.welroro.ccb.func.ect.ComponentException;

public class ParameterListException extends ComponentException
{
   public ParameterListException( String pErrorCode, Object[] pArguments )
   {
      super( pErrorCode, pArguments );
   }
}
