// Stand-in for the host framework's manager base (the managerSupport bean): domain objects
// created, read by key and read by expression in the current transaction.
package com.welroro.ccb.sfw.manager.support;

import com.welroro.ccb.sfw.application.AbstractFactory;

import java.io.Serializable;
import java.util.List;

import org.eclipse.persistence.expressions.Expression;

public class ManagerSupport
{
   public <T> T createObject( Class<T> pClass )
   {
      return AbstractFactory.createObject( pClass );
   }

   public Object getById( Class<?> pClass, Serializable[] pKeys )
   {
      return AbstractFactory.getObjectFromID( pClass, pKeys );
   }

   @SuppressWarnings("unchecked")
   public <T> T readByQuery( Class<T> pClass, Expression pWhere )
   {
      return (T)AbstractFactory.readQueryObject( pClass, pWhere, true );
   }

   @SuppressWarnings("unchecked")
   public <T> List<T> readListByQuery( Class<T> pClass, Expression pWhere )
   {
      return (List<T>)AbstractFactory.readQueryObjects( pClass, pWhere, true );
   }
}
