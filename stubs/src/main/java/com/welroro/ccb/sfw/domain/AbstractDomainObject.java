// Stand-in for the host framework's domain object base: descriptors come from the static
// descriptor() of the P* classes; an object read is shared, getInstanceForUpdate gives its copy
// in the current transaction, new objects come from AbstractFactory.createObject.
package com.welroro.ccb.sfw.domain;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.func.ect.SystemException;
import com.welroro.ccb.func.ect.ValidationException;

import java.io.Serializable;
import java.math.BigDecimal;

import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.internal.sessions.AbstractSession;

public abstract class AbstractDomainObject
{
   /** The record version of a new row. */
   public static final BigDecimal INIT_REC_VERSION = BigDecimal.ONE;

   private transient TransactionContext _tcx;
   private transient boolean _new;
   private transient boolean _deleted;

   public static RelationalDescriptor lookupDescriptor( Class<?> pPersistenceClass )
   {
      try
      {
         return (RelationalDescriptor)pPersistenceClass.getMethod( "descriptor" ).invoke( null );
      }
      catch (ReflectiveOperationException e)
      {
         throw new SystemException( "SFW.NoDescriptor", new Object[] { pPersistenceClass.getName() }, e );
      }
   }

   public static <T> Class<T> lookupClass( Class<T> pClass )
   {
      return pClass;
   }

   /** Registers a new object in the current transaction; it is inserted at commit. */
   public void registerNew()
   {
      _tcx = TransactionContext.getCurrent();
      _new = true;
      _tcx.getUnitOfWork().registerNewObject( this );
      _tcx.register( this );
   }

   public boolean isNew()
   {
      return _new;
   }

   boolean isDeleted()
   {
      return _deleted;
   }

   public boolean isCloneForUpdate()
   {
      return _tcx != null;
   }

   /** Whether this copy was changed in its transaction. */
   public boolean getModified()
   {
      return _tcx != null && _tcx.hasChanges( this );
   }

   public AbstractDomainObject getInstanceForUpdate()
   {
      TransactionContext tcx = TransactionContext.getCurrent();
      AbstractDomainObject clone = (AbstractDomainObject)tcx.getUnitOfWork().registerObject( this );
      clone._tcx = tcx;
      tcx.register( clone );
      return clone;
   }

   /** Deletes the object at the commit of the transaction of its copy for update. */
   public void delete()
   {
      AbstractDomainObject clone = isCloneForUpdate() ? this : getInstanceForUpdate();
      clone._tcx.getUnitOfWork().deleteObject( clone );
      clone._deleted = true;
   }

   /** Reads the object again from the database; fails when its row is gone. */
   public void refreshObject()
   {
      if (TransactionContext.getCurrent().getSessionForQuery().refreshObject( this ) == null)
      {
         throw new ComponentException( "SFW.ObjectNotFound", new Object[] { getClass().getSimpleName() } );
      }
   }

   /** The primary key value. */
   public Serializable getIDI()
   {
      AbstractSession session = (AbstractSession)TransactionContext.getServerSession();
      return (Serializable)session.getDescriptor( this ).getObjectBuilder().extractPrimaryKeyFromObject( this, session );
   }

   public void postBuild() throws ComponentException, ValidationException
   {
   }

   public void preInsert() throws ComponentException, ValidationException
   {
   }

   public void preValidate() throws ValidationException, ComponentException
   {
   }
}
