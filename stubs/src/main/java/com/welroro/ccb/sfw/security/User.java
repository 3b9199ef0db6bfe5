// Stand-in for the host framework's user: a name and its role authorities.
package com.welroro.ccb.sfw.security;

import com.welroro.ccb.sfw.security.core.authority.RoleGrantedAuthority;

import java.util.Collection;
import java.util.List;

import org.springframework.security.core.userdetails.UserDetails;

public class User implements UserDetails
{
   private final String _username;
   private final List<RoleGrantedAuthority> _authorities;

   public User( String pUsername, List<RoleGrantedAuthority> pAuthorities )
   {
      _username = pUsername;
      _authorities = pAuthorities;
   }

   public Collection<RoleGrantedAuthority> getAuthorities()
   {
      return _authorities;
   }

   public String getPassword()
   {
      return null;
   }

   public String getUsername()
   {
      return _username;
   }

   public boolean isAccountNonExpired()
   {
      return true;
   }

   public boolean isAccountNonLocked()
   {
      return true;
   }

   public boolean isCredentialsNonExpired()
   {
      return true;
   }

   public boolean isEnabled()
   {
      return true;
   }

   @Override
   public String toString()
   {
      return _username;
   }
}
