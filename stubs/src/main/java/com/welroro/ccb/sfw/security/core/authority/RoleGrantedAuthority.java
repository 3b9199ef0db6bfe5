// Stand-in for the host framework's role authority: a role id and name.
package com.welroro.ccb.sfw.security.core.authority;

import org.springframework.security.core.GrantedAuthority;

public class RoleGrantedAuthority implements GrantedAuthority
{
   private final long _id;
   private final String _role;

   public RoleGrantedAuthority( long pId, String pRole )
   {
      _id = pId;
      _role = pRole;
   }

   public long getId()
   {
      return _id;
   }

   public String getAuthority()
   {
      return _role;
   }
}
