// Stand-in for the host framework's error class: an unchecked error with a message key and its
// arguments; ErrorDictionary turns both into text.
package com.welroro.ccb.func.ect;

public class ComponentException extends KeyedException
{
   public ComponentException( String pErrorCode )
   {
      this( pErrorCode, (Object[])null, null );
   }

   public ComponentException( String pErrorCode, Object[] pArguments )
   {
      this( pErrorCode, pArguments, null );
   }

   public ComponentException( String pErrorCode, Throwable pCause )
   {
      this( pErrorCode, (Object[])null, pCause );
   }

   public ComponentException( String pErrorCode, Throwable pCause, Object[] pArguments )
   {
      this( pErrorCode, pArguments, pCause );
   }

   public ComponentException( String pErrorCode, Object[] pArguments, Throwable pCause )
   {
      super( pErrorCode, pArguments, pCause );
   }
}
