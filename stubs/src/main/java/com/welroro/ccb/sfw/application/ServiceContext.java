// Stand-in for the host framework's service context: the session of a caller (its authentication,
// its factory-context values and its transaction), current per thread. Setting USER in the
// factory context makes that user the session's user; every other change is told to the listeners.
package com.welroro.ccb.sfw.application;

import com.welroro.ccb.common.soi.ServiceAccessor;
import com.welroro.ccb.func.ect.SystemException;
import com.welroro.ccb.sfw.domain.TransactionContext;
import com.welroro.ccb.sfw.security.core.context.SecurityContextHelper;

import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class ServiceContext
{
   private static final ThreadLocal<ServiceContext> _current = new ThreadLocal<>();
   private static final PropertyChangeSupport _listeners = new PropertyChangeSupport( ServiceContext.class );

   private final FactoryContext _factoryContext = new FactoryContext();
   private TransactionContext _tcx = new TransactionContext( null );
   private Authentication _authentication;
   private ServiceAccessor _serviceAccessor;

   public static ServiceContext createNew()
   {
      return new ServiceContext();
   }

   public static ServiceContext getCurrent()
   {
      ServiceContext context = _current.get();
      if (context == null)
      {
         throw new SystemException( "SFW.NoServiceContext", null );
      }
      return context;
   }

   public static boolean isCurrentContextAvailable()
   {
      return _current.get() != null;
   }

   /** Makes the context current on this thread, with its authentication. */
   public static void setCurrent( ServiceContext pContext )
   {
      _current.set( pContext );
      SecurityContextHolder.getContext().setAuthentication( pContext == null ? null : pContext._authentication );
   }

   public static FactoryContext getFactoryContext()
   {
      return getCurrent()._factoryContext;
   }

   public static PropertyChangeSupport getListeners()
   {
      return _listeners;
   }

   public void setAuthentication( Authentication pAuthentication )
   {
      _authentication = pAuthentication;
      if (_current.get() == this)
      {
         SecurityContextHolder.getContext().setAuthentication( pAuthentication );
      }
   }

   public Authentication getUser()
   {
      return _authentication;
   }

   public String getPrincipalName()
   {
      return _authentication == null ? null : _authentication.getName();
   }

   public TransactionContext getTCX()
   {
      return _tcx;
   }

   public void setTCX( TransactionContext pTransactionContext )
   {
      _tcx = pTransactionContext;
   }

   public ServiceAccessor getServiceAccessor()
   {
      return _serviceAccessor;
   }

   public void setServiceAccessor( ServiceAccessor pServiceAccessor )
   {
      _serviceAccessor = pServiceAccessor;
   }

   /** The values of a session that its commands share. */
   public class FactoryContext
   {
      private final ContextMap _map = new ContextMap();

      public ContextMap getMap()
      {
         return _map;
      }
   }

   public class ContextMap
   {
      private final Map<String, Object> _values = new HashMap<>();

      public Object get( String pKey )
      {
         return _values.get( pKey );
      }

      public Object put( String pKey, Object pValue )
      {
         Object old = _values.put( pKey, pValue );
         if ("USER".equals( pKey ))
         {
            setAuthentication( SecurityContextHelper.authenticate( (String)pValue ) );
         }
         _listeners.firePropertyChange( new java.beans.PropertyChangeEvent( this, pKey, old, pValue ) );
         return old;
      }

      public Object remove( String pKey )
      {
         return _values.remove( pKey );
      }

      /** The values themselves: changes made here are told to nobody. */
      public Map<String, Object> getInternalMap()
      {
         return _values;
      }
   }
}
