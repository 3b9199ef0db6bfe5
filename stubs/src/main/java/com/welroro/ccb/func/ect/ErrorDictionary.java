// Stand-in for the host framework's error dictionary: message texts come from the settings node
// /Error_Messages (key = message key, value = MessageFormat pattern).
package com.welroro.ccb.func.ect;

import com.welroro.ccb.func.reg.Registry;
import com.welroro.ccb.func.reg.RegistryEntry;
import com.welroro.ccb.func.reg.RegistryNode;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;

public class ErrorDictionary
{
   private static final ErrorDictionary _instance = new ErrorDictionary();

   public static ErrorDictionary getInstance()
   {
      return _instance;
   }

   public String format( String pKey, Object[] pArguments )
   {
      RegistryNode messages = Registry.getInstance().getNode( "/Error_Messages" );
      RegistryEntry entry = messages == null || pKey == null ? null : messages.getEntry( pKey );
      if (entry == null)
      {
         // A key with no text keeps the key and shows its arguments.
         return pArguments == null || pArguments.length == 0 ? pKey : pKey + " " + Arrays.toString( pArguments );
      }
      return MessageFormat.format( entry.getValue().replace( "'", "''" ), pArguments );
   }

   public String formatException( ComponentException pException, Locale pLocale )
   {
      return pException.getMessage();
   }

   public String formatException( SystemException pException, Locale pLocale )
   {
      return pException.getMessage();
   }
}
