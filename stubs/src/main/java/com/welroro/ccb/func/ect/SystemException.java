// Stand-in for the host framework's unchecked system error: a message key, its arguments and an
// optional cause.
package com.welroro.ccb.func.ect;

public class SystemException extends KeyedException
{
   public SystemException( String pErrorCode, Object[] pArguments )
   {
      this( pErrorCode, pArguments, null );
   }

   public SystemException( String pErrorCode, Throwable pCause, Object[] pArguments )
   {
      this( pErrorCode, pArguments, pCause );
   }

   public SystemException( String pErrorCode, Object[] pArguments, Throwable pCause )
   {
      super( pErrorCode, pArguments, pCause );
   }
}
