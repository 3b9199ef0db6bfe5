// Stand-in for the host framework's userDetailsService bean: users and their roles come from the
// settings (/Security/Users/<name>: roles; /Security/Roles/<role>: id); the principal is a User
// that every UserDetailsEnhancer bean adds its interfaces to.
package com.welroro.ccb.sfw.security.core.userdetails;

import com.welroro.ccb.func.reg.Registry;
import com.welroro.ccb.func.reg.RegistryNode;
import com.welroro.ccb.sfw.security.User;
import com.welroro.ccb.sfw.security.core.authority.RoleGrantedAuthority;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class SettingsUserDetailsService implements UserDetailsService
{
   @Autowired
   private ApplicationContext _applicationContext;

   public UserDetails loadUserByUsername( String pUsername )
   {
      RegistryNode userNode = Registry.getInstance().getNode( "/Security/Users/" + pUsername );
      if (userNode == null)
      {
         throw new UsernameNotFoundException( pUsername );
      }
      List<RoleGrantedAuthority> authorities = new ArrayList<>();
      for (String role : userNode.getEntry( "roles" ).getValue().split( "," ))
      {
         RegistryNode roleNode = Registry.getInstance().getNode( "/Security/Roles/" + role.trim() );
         authorities.add( new RoleGrantedAuthority( Long.parseLong( roleNode.getEntry( "id" ).getValue() ), role.trim() ) );
      }
      User user = new User( pUsername, authorities );
      Map<Class<?>, Object> delegates = new HashMap<>();
      for (UserDetailsEnhancer enhancer : _applicationContext.getBeansOfType( UserDetailsEnhancer.class ).values())
      {
         for (Class<?> type : enhancer.getInterfaces())
         {
            delegates.put( type, enhancer );
         }
      }
      List<Class<?>> types = new ArrayList<>( delegates.keySet() );
      types.add( UserDetails.class );
      InvocationHandler handler = ( proxy, method, args ) -> {
         Object target = delegates.getOrDefault( method.getDeclaringClass(), user );
         try
         {
            return method.invoke( target, args );
         }
         catch (InvocationTargetException e)
         {
            throw e.getCause();
         }
      };
      return (UserDetails)Proxy.newProxyInstance( getClass().getClassLoader(), types.toArray( new Class<?>[0] ), handler );
   }
}
