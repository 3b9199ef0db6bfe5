// Stand-in for the security server's contract of a manager of one type of special access rights.
package com.ericsson.securityServer.manager;

import com.ericsson.securityServer.domain.Role;

import java.util.List;

public interface SpecialAccessRightManager
{
   void addSpecialAccessRight( Role pRole, SpecialAccessRight pAccessRight );

   void removeSpecialAccessRight( Role pRole, SpecialAccessRight pAccessRight );

   List<SpecialAccessRight> getAccessRights( Role pRole );

   String getType();
}
