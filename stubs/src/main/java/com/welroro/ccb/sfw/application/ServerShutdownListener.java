// Stand-in for the host framework's shutdown listener contract.
package com.welroro.ccb.sfw.application;

public interface ServerShutdownListener
{
   void beforeShutdown();
}
