// Stand-in for the host framework's worker manager: runs the tasks added to it on worker threads,
// each logged in with the given user.
package com.welroro.ccb.sfw.domain;

import com.welroro.ccb.common.soi.ServiceAccessor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

public class Manager
{
   private final LinkedList<Task> _tasks = new LinkedList<>();
   private final List<WorkerThread> _workers = new ArrayList<>();
   private boolean _finished;

   public Manager( String pName, int pThreadCount, String pLogName, String pUser, String pPassword, String pSoiName, String pSoiVersion )
   {
      for (int i = 0; i < pThreadCount; i++)
      {
         WorkerThread worker = new WorkerThread( this, pName + "_" + i, new ServiceAccessor( pUser, pPassword, pSoiName, pSoiVersion ),
               Logger.getLogger( pLogName ) );
         _workers.add( worker );
         worker.start();
      }
   }

   public synchronized void addTask( Task pTask )
   {
      _tasks.add( pTask );
      notifyAll();
   }

   /** The next task, waiting for one; null once finished and no task is left. */
   synchronized Task nextTask()
   {
      while (_tasks.isEmpty() && !_finished)
      {
         try
         {
            wait();
         }
         catch (InterruptedException e)
         {
            return null;
         }
      }
      return _tasks.poll();
   }

   /**
    * Lets the workers end once no task is left and waits for them; pAbort drops the tasks not
    * started yet.
    */
   public void finish( boolean pAbort ) throws InterruptedException
   {
      synchronized (this)
      {
         if (pAbort)
         {
            _tasks.clear();
         }
         _finished = true;
         notifyAll();
      }
      for (WorkerThread worker : _workers)
      {
         worker.join();
      }
   }
}
