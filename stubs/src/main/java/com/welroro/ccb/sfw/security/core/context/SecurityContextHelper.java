// Stand-in for the host framework's security helper: the current principal, and the log-in of a
// user through the userDetailsService bean (a stand-in for the sign-in service: no password check).
package com.welroro.ccb.sfw.security.core.context;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.func.spring.ApplicationContextHolder;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;

public class SecurityContextHelper
{
   public static <T> T getPrincipal( Class<T> pClass )
   {
      Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
      if (authentication == null || !pClass.isInstance( authentication.getPrincipal() ))
      {
         throw new ComponentException( "SECURITY.NoPrincipal", new Object[] { pClass.getSimpleName() } );
      }
      return pClass.cast( authentication.getPrincipal() );
   }

   public static Authentication authenticate( String pUser )
   {
      UserDetailsService service = (UserDetailsService)ApplicationContextHolder.getApplicationContext().getBean( "userDetailsService" );
      UserDetails user = service.loadUserByUsername( pUser );
      return new UsernamePasswordAuthenticationToken( user, null, user.getAuthorities() );
   }
}
