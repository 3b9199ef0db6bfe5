// Stand-in for the host framework's registry of service implementations by command name and
// version (CMD_x_y).
package com.welroro.ccb.sfw.application;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class ImplementationRegistry
{
   private static final Map<String, TreeMap<String, DomainServiceAdapter>> _implementations = new ConcurrentHashMap<>();

   public static synchronized void registerImplementation( String pCommandName, String pVersion, DomainServiceAdapter pImplementation )
         throws InconsistentRegistryException
   {
      TreeMap<String, DomainServiceAdapter> versions = _implementations.computeIfAbsent( pCommandName, k -> new TreeMap<>() );
      DomainServiceAdapter registered = versions.get( pVersion );
      if (registered != null && registered != pImplementation)
      {
         throw new InconsistentRegistryException( pCommandName + " " + pVersion + " is served by " + registered.getClass().getName() );
      }
      versions.put( pVersion, pImplementation );
   }

   /** The implementation of a version; a null version takes the highest one registered. */
   public static DomainServiceAdapter getImplementation( String pCommandName, String pVersion )
   {
      TreeMap<String, DomainServiceAdapter> versions = _implementations.get( pCommandName );
      if (versions == null)
      {
         throw new CommandVersionNotSupportedException( "SFW.UnknownCommand", new Object[] { pCommandName } );
      }
      DomainServiceAdapter implementation = pVersion == null ? versions.lastEntry().getValue() : versions.get( pVersion );
      if (implementation == null)
      {
         throw new CommandVersionNotSupportedException( "SFW.CommandVersionNotSupported", new Object[] { pCommandName, pVersion } );
      }
      return implementation;
   }

   public static String getLatestVersion( String pCommandName )
   {
      getImplementation( pCommandName, null );
      return _implementations.get( pCommandName ).lastKey();
   }
}
