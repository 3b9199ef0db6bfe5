// Stand-in for the security server's plain special access right.
package com.ericsson.securityServer.manager.impl;

import com.ericsson.securityServer.manager.SpecialAccessRight;

import java.util.Map;

public class DefaultSpecialAccessRight implements SpecialAccessRight
{
   private final String _type;
   private final Map<String, Object> _values;

   public DefaultSpecialAccessRight( String pType, Map<String, Object> pValues )
   {
      _type = pType;
      _values = pValues;
   }

   public String getType()
   {
      return _type;
   }

   public Map<String, Object> getValues()
   {
      return _values;
   }
}
