// Stand-in for the host framework's contract of a bean that adds interfaces to the principal: the
// principal answers the methods of getInterfaces() through that bean.
package com.welroro.ccb.sfw.security.core.userdetails;

import java.util.List;

public interface UserDetailsEnhancer
{
   List<Class<?>> getInterfaces();
}
