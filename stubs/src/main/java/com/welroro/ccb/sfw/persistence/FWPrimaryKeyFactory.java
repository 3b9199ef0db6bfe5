// Stand-in for the host framework's key factory: each key name is a database sequence.
package com.welroro.ccb.sfw.persistence;

import com.welroro.ccb.sfw.domain.TransactionContext;

import org.eclipse.persistence.queries.ValueReadQuery;

public class FWPrimaryKeyFactory
{
   private static final FWPrimaryKeyFactory _instance = new FWPrimaryKeyFactory();

   public static FWPrimaryKeyFactory instance()
   {
      return _instance;
   }

   public long getNewPKeyValue( String pKeyName )
   {
      // The key name is a sequence name, an identifier that cannot be bound.
      ValueReadQuery query = new ValueReadQuery( "SELECT " + pKeyName.replaceAll( "\\W", "" ) + ".NEXTVAL FROM DUAL" );
      return ((Number)TransactionContext.getServerSession().executeQuery( query )).longValue();
   }

   public String getNewPKeyValueAsString( String pKeyName )
   {
      return String.valueOf( getNewPKeyValue( pKeyName ) );
   }
}
