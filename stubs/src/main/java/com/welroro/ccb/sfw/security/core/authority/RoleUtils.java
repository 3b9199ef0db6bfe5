// Stand-in for the host framework's role helper.
package com.welroro.ccb.sfw.security.core.authority;

import java.util.StringJoiner;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

public class RoleUtils
{
   /**
    * The role ids of the current user, comma separated, for an SQL IN clause; with pNullIfEmpty a
    * user without roles gives NULL, which matches no row.
    */
   public static String populateInClauseWithRoles( boolean pNullIfEmpty )
   {
      StringJoiner ids = new StringJoiner( ", " );
      Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
      if (authentication != null)
      {
         for (GrantedAuthority authority : authentication.getAuthorities())
         {
            if (authority instanceof RoleGrantedAuthority)
            {
               ids.add( String.valueOf( ((RoleGrantedAuthority)authority).getId() ) );
            }
         }
      }
      return ids.length() == 0 && pNullIfEmpty ? "NULL" : ids.toString();
   }
}
