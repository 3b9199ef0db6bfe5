// Stand-in for an entry (key and value) of the host framework's settings registry.
package com.welroro.ccb.func.reg;

public class RegistryEntry
{
   private final String _key;
   private final String _value;

   RegistryEntry( String pKey, String pValue )
   {
      _key = pKey;
      _value = pValue;
   }

   public String getKey()
   {
      return _key;
   }

   public String getValue()
   {
      return _value;
   }

   public int intValue()
   {
      return Integer.parseInt( _value );
   }

   public boolean booleanValue()
   {
      return Boolean.parseBoolean( _value );
   }
}
