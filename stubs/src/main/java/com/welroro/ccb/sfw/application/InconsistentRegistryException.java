// Stand-in for the host framework's error for a command version that another service already serves.
package com.welroro.ccb.sfw.application;

public class InconsistentRegistryException extends Exception
{
   public InconsistentRegistryException( String pMessage )
   {
      super( pMessage );
   }
}
