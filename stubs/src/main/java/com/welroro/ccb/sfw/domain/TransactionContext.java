// Stand-in for the host framework's transaction context over EclipseLink: reads go through a
// client session of the server session, changes through a unit of work that commit writes (after
// the domain objects' preValidate and preInsert hooks) and rollback drops.
package com.welroro.ccb.sfw.domain;

import com.welroro.ccb.sfw.application.ServiceContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.eclipse.persistence.internal.sessions.ObjectChangeSet;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.server.ClientSession;
import org.eclipse.persistence.sessions.server.Server;

public class TransactionContext
{
   private static Server _server;

   private final TransactionContext _parent;
   private ClientSession _session;
   private UnitOfWork _unitOfWork;
   private final Set<AbstractDomainObject> _objects = Collections.newSetFromMap( new IdentityHashMap<>() );

   public TransactionContext( TransactionContext pParent )
   {
      _parent = pParent;
   }

   public static void setServerSession( Server pServer )
   {
      _server = pServer;
   }

   public static Server getServerSession()
   {
      return _server;
   }

   public static TransactionContext getCurrent()
   {
      return ServiceContext.getCurrent().getTCX();
   }

   public Session getSessionForQuery()
   {
      if (_session == null)
      {
         _session = _server.acquireClientSession();
      }
      return _session;
   }

   public UnitOfWork getUnitOfWork()
   {
      if (_unitOfWork == null)
      {
         _unitOfWork = getSessionForQuery().acquireUnitOfWork();
      }
      return _unitOfWork;
   }

   /** A transaction of its own that stays current until destroy. */
   public TransactionContext createNestedTx()
   {
      TransactionContext nested = new TransactionContext( this );
      ServiceContext.getCurrent().setTCX( nested );
      return nested;
   }

   void register( AbstractDomainObject pObject )
   {
      _objects.add( pObject );
   }

   boolean hasChanges( AbstractDomainObject pObject )
   {
      ObjectChangeSet changes = (ObjectChangeSet)getUnitOfWork().getCurrentChanges().getObjectChangeSetForClone( pObject );
      return changes != null && changes.hasChanges();
   }

   public void commit()
   {
      if (_unitOfWork != null)
      {
         for (AbstractDomainObject object : new ArrayList<>( _objects ))
         {
            if (!object.isDeleted())
            {
               object.preValidate();
               if (object.isNew())
               {
                  object.preInsert();
               }
            }
         }
         _unitOfWork.commit();
      }
      _unitOfWork = null;
      _objects.clear();
   }

   public void rollback()
   {
      if (_unitOfWork != null)
      {
         _unitOfWork.release();
      }
      _unitOfWork = null;
      _objects.clear();
   }

   /** Rolls back what is open and gives the connection back. */
   public void dispose()
   {
      rollback();
      if (_session != null)
      {
         _session.release();
         _session = null;
      }
   }

   /** Disposes a nested transaction and makes its parent current again. */
   public void destroy()
   {
      dispose();
      ServiceContext.getCurrent().setTCX( _parent );
   }
}
