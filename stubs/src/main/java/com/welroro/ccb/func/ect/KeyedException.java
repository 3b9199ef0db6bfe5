// Stand-in for the host framework's base of its unchecked errors: a message key, its arguments
// and an optional cause; ErrorDictionary turns key and arguments into the message.
package com.welroro.ccb.func.ect;

public abstract class KeyedException extends RuntimeException
{
   private final String _errorCode;
   private final Object[] _arguments;

   protected KeyedException( String pErrorCode, Object[] pArguments, Throwable pCause )
   {
      super( pErrorCode, pCause );
      _errorCode = pErrorCode;
      _arguments = pArguments == null ? new Object[0] : pArguments;
   }

   public String getErrorCode()
   {
      return _errorCode;
   }

   @Override
   public String getMessage()
   {
      return ErrorDictionary.getInstance().format( _errorCode, _arguments );
   }
}
