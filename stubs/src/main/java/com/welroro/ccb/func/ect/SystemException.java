// Stand-in for the host framework's unchecked system error: a message key, its arguments and an
// optional cause.
package com.welroro.ccb.func.ect;

public class SystemException extends RuntimeException
{
   private final String _errorCode;
   private final Object[] _arguments;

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
      super( pErrorCode, pCause );
      _errorCode = pErrorCode;
      _arguments = pArguments == null ? new Object[0] : pArguments;
   }

   public String getErrorCode()
   {
      return _errorCode;
   }

   public Object[] getArguments()
   {
      return _arguments;
   }

   @Override
   public String getMessage()
   {
      return ErrorDictionary.getInstance().format( _errorCode, _arguments );
   }
}
