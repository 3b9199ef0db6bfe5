// Stand-in for the licence server: no licence can be had here, so every feature is refused.
package com.welroro.ccb.sfw.license;

public class LicenseUtilsFacade
{
   public static boolean checkLicense( LicenseInitializer.LicenseFeature[] pFeatures )
   {
      return false;
   }
}
