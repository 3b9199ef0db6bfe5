// Stand-in for the host framework's map from argument key prefixes (CONTRACT, JOB_TYPE, ...) to
// domain classes.
package com.welroro.ccb.sfw.argmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyMapper
{
   private static final KeyMapper _instance = new KeyMapper();

   private final Map<String, Class<?>> _classMappings = new ConcurrentHashMap<>();

   public static KeyMapper getInstance()
   {
      return _instance;
   }

   public void registerClassMapping( String pKey, Class<?> pClass )
   {
      _classMappings.put( pKey, pClass );
   }

   public void registerClassMappingIfNotSet( String pKey, Class<?> pClass )
   {
      _classMappings.putIfAbsent( pKey, pClass );
   }
}
