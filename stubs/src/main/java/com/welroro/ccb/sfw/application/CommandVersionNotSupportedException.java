// Stand-in for the host framework's error for a command or version that no service serves.
package com.welroro.ccb.sfw.application;

import com.welroro.ccb.func.ect.ComponentException;

public class CommandVersionNotSupportedException extends ComponentException
{
   public CommandVersionNotSupportedException( String pErrorCode, Object[] pArguments )
   {
      super( pErrorCode, pArguments );
   }
}
