// Stand-in for the security server's role.
package com.ericsson.securityServer.domain;

public class Role
{
   private final Long _id;

   public Role( Long pId )
   {
      _id = pId;
   }

   public Long getId()
   {
      return _id;
   }
}
