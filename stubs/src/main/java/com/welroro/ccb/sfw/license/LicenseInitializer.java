// Stand-in for the host framework's licence feature list.
package com.welroro.ccb.sfw.license;

public class LicenseInitializer
{
   public enum LicenseFeature
   {
      LHS_BSCS_ON_BEHALF_EXTERNAL_USER
   }
}
