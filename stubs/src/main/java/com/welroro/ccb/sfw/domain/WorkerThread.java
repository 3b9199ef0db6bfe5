// Stand-in for the host framework's worker thread: takes tasks from its manager and performs them
// with a service accessor of its own.
package com.welroro.ccb.sfw.domain;

import com.welroro.ccb.common.soi.ServiceAccessor;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WorkerThread extends Thread
{
   private final Manager _manager;
   private final ServiceAccessor _serviceAccessor;
   private final Logger _log;

   WorkerThread( Manager pManager, String pName, ServiceAccessor pServiceAccessor, Logger pLog )
   {
      super( pName );
      _manager = pManager;
      _serviceAccessor = pServiceAccessor;
      _log = pLog;
   }

   /** The accessor of the current worker thread, or null outside a worker thread. */
   public static ServiceAccessor getServiceAccessor()
   {
      Thread thread = Thread.currentThread();
      return thread instanceof WorkerThread ? ((WorkerThread)thread)._serviceAccessor : null;
   }

   @Override
   public void run()
   {
      Task task;
      while ((task = _manager.nextTask()) != null)
      {
         try
         {
            task.perform();
         }
         catch (Throwable e)
         {
            _log.log( Level.SEVERE, "Task " + task + " failed", e );
         }
      }
   }
}
