// Stand-in for the host framework's holder of the Spring application context; the start sets it.
package com.welroro.ccb.func.spring;

import org.springframework.context.ApplicationContext;

public class ApplicationContextHolder
{
   private static ApplicationContext _applicationContext;

   public static ApplicationContext getApplicationContext()
   {
      return _applicationContext;
   }

   public static void setApplicationContext( ApplicationContext pApplicationContext )
   {
      _applicationContext = pApplicationContext;
   }
}
