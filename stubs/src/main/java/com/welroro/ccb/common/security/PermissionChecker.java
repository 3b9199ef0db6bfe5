// Stand-in for the host framework's permission check: a user may run the commands that one of its
// roles lists in the settings (/Security/Roles/<role>: commands, comma separated, * for all).
package com.welroro.ccb.common.security;

import com.welroro.ccb.func.reg.Registry;
import com.welroro.ccb.func.reg.RegistryNode;

import java.util.Arrays;

public class PermissionChecker
{
   private static final PermissionChecker _instance = new PermissionChecker();

   public static PermissionChecker getInstance()
   {
      return _instance;
   }

   public boolean hasPermission( String pUser, String pCommandName )
   {
      RegistryNode user = Registry.getInstance().getNode( "/Security/Users/" + pUser );
      if (user == null)
      {
         return false;
      }
      for (String role : user.getEntry( "roles" ).getValue().split( "," ))
      {
         String[] commands = Registry.getInstance().getNode( "/Security/Roles/" + role.trim() ).getEntry( "commands" ).getValue().split( "," );
         if (Arrays.asList( commands ).contains( "*" ) || Arrays.asList( commands ).contains( pCommandName ))
         {
            return true;
         }
      }
      return false;
   }
}
