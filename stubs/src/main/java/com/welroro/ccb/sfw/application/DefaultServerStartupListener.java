// Stand-in for the host framework's startup listener base: the start calls these hooks in order.
package com.welroro.ccb.sfw.application;

public class DefaultServerStartupListener
{
   public void afterDatabaseConnect()
   {
   }

   public void afterValidationInitialization()
   {
   }

   public void afterRegistrationInNamingService()
   {
   }
}
