// Stand-in for the security server's special access right: a type and its key values.
package com.ericsson.securityServer.manager;

import java.util.Map;

public interface SpecialAccessRight
{
   Map<String, Object> getValues();
}
