// Stand-in for the host framework's service contract: one implementation serves a command name in
// the versions it registers with ImplementationRegistry.
package com.welroro.ccb.sfw.application;

import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.func.ect.ComponentException;

public interface DomainServiceAdapter
{
   void execute( ServiceContext pContext, String pCommandName, String pCommandVersion, SVLObject pInput, SVLObject pOutput )
         throws CommandVersionNotSupportedException, ComponentException;

   void initialize();
}
