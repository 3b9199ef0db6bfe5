// Stand-in for the host framework's object factory: creates objects (new domain objects are
// registered in the current transaction and built) and reads domain objects by key, public key
// (the descriptor property "publicKey") or expression.
package com.welroro.ccb.sfw.application;

import com.welroro.ccb.func.ect.SystemException;
import com.welroro.ccb.sfw.domain.AbstractDomainObject;
import com.welroro.ccb.sfw.domain.TransactionContext;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.internal.identitymaps.CacheId;
import org.eclipse.persistence.queries.ObjectLevelReadQuery;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;

public abstract class AbstractFactory
{
   public static final int BIND_PARAMETERS_DEFAULT = 0;

   public static Object createObject( String pClassName )
   {
      try
      {
         return createObject( Class.forName( pClassName ) );
      }
      catch (ClassNotFoundException e)
      {
         throw new SystemException( "SFW.CannotCreateObject", new Object[] { pClassName }, e );
      }
   }

   public static <T> T createObject( Class<T> pClass )
   {
      return createObject( pClass, new Object[0] );
   }

   /** Builds the class registered for pClass with the constructor that takes the arguments. */
   public static <T> T createObject( Class<T> pClass, Object[] pArguments )
   {
      T object;
      try
      {
         Class<?>[] types = new Class<?>[pArguments.length];
         for (int i = 0; i < types.length; i++)
         {
            types[i] = pArguments[i].getClass();
         }
         object = AbstractDomainObject.lookupClass( pClass ).getConstructor( types ).newInstance( pArguments );
      }
      catch (ReflectiveOperationException e)
      {
         throw new SystemException( "SFW.CannotCreateObject", new Object[] { pClass.getName() }, e );
      }
      if (object instanceof AbstractDomainObject)
      {
         ((AbstractDomainObject)object).registerNew();
         ((AbstractDomainObject)object).postBuild();
      }
      return object;
   }

   @SuppressWarnings("unchecked")
   public static <T> T getObjectFromID( Class<T> pClass, Serializable[] pKeys )
   {
      ClassDescriptor descriptor = TransactionContext.getServerSession().getDescriptor( pClass );
      ExpressionBuilder builder = new ExpressionBuilder();
      Expression where = null;
      List<DatabaseField> fields = descriptor.getPrimaryKeyFields();
      for (int i = 0; i < fields.size(); i++)
      {
         Expression key = builder.getField( fields.get( i ).getName() ).equal( pKeys[i] );
         where = where == null ? key : where.and( key );
      }
      return (T)readQueryObject( pClass, where, false );
   }

   @SuppressWarnings("unchecked")
   public static <T> T getCachedObjectFromID( Class<T> pClass, Serializable[] pKeys )
   {
      Object id = pKeys.length == 1 ? pKeys[0] : new CacheId( pKeys );
      return (T)TransactionContext.getCurrent().getSessionForQuery().getIdentityMapAccessor().getFromIdentityMap( id, pClass );
   }

   @SuppressWarnings("unchecked")
   public static <T> T getObjectFromPublicKey( Class<T> pClass, String pPublicKey )
   {
      ClassDescriptor descriptor = TransactionContext.getServerSession().getDescriptor( pClass );
      String attribute = (String)descriptor.getProperty( "publicKey" );
      return (T)readQueryObject( pClass, new ExpressionBuilder().get( attribute ).equal( pPublicKey ), false );
   }

   @SuppressWarnings("unchecked")
   public static <T> Vector<T> readAllObjects( Class<T> pClass )
   {
      return TransactionContext.getCurrent().getSessionForQuery().readAllObjects( pClass );
   }

   public static Object readQueryObject( Class<?> pClass, Expression pWhere, boolean pRefresh )
   {
      ReadObjectQuery query = new ReadObjectQuery( pClass, pWhere );
      applyPropertiesToQuery( query, pRefresh, BIND_PARAMETERS_DEFAULT, false, false, false, true );
      return TransactionContext.getCurrent().getSessionForQuery().executeQuery( query );
   }

   public static Vector<?> readQueryObjects( Class<?> pClass, Expression pWhere, boolean pRefresh )
   {
      ReadAllQuery query = new ReadAllQuery( pClass, pWhere );
      applyPropertiesToQuery( query, pRefresh, BIND_PARAMETERS_DEFAULT, false, false, false, true );
      return (Vector<?>)TransactionContext.getCurrent().getSessionForQuery().executeQuery( query );
   }

   /**
    * Sets the options of a read: refresh the cached objects from the rows, bind the parameters
    * (BIND_PARAMETERS_DEFAULT keeps the session's choice, above it yes, below it no), answer from
    * the cache only, conform to the changes of the unit of work, refresh the private parts too and
    * keep the results in the cache.
    */
   public static void applyPropertiesToQuery( ObjectLevelReadQuery pQuery, boolean pRefresh, int pBindParameters, boolean pCheckCacheOnly,
         boolean pConformResultsInUnitOfWork, boolean pCascadePrivateParts, boolean pMaintainCache )
   {
      if (pRefresh)
      {
         pQuery.refreshIdentityMapResult();
      }
      if (pBindParameters != BIND_PARAMETERS_DEFAULT)
      {
         pQuery.setShouldBindAllParameters( pBindParameters > BIND_PARAMETERS_DEFAULT );
      }
      if (pCheckCacheOnly)
      {
         pQuery.checkCacheOnly();
      }
      if (pConformResultsInUnitOfWork)
      {
         pQuery.conformResultsInUnitOfWork();
      }
      if (pCascadePrivateParts)
      {
         pQuery.cascadePrivateParts();
      }
      if (!pMaintainCache)
      {
         pQuery.dontMaintainCache();
      }
   }
}
