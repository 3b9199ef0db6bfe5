// Stand-in for the host framework's validation error, a ComponentException.
package com.welroro.ccb.func.ect;

public class ValidationException extends ComponentException
{
   public ValidationException( String pErrorCode )
   {
      super( pErrorCode );
   }

   public ValidationException( String pErrorCode, Object[] pArguments )
   {
      super( pErrorCode, pArguments );
   }
}
