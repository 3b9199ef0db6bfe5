// Stand-in for the contract module's contract, mapped onto CONTRACT_ALL.
package com.welroro.Contract.bscs_core;

import com.welroro.ccb.sfw.domain.AbstractDomainObject;
import com.welroro.ccb.sfw.persistence.PersistenceDefinitionBase;

import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class Contract extends AbstractDomainObject
{
   protected long _id;
   protected String _code;

   public static RelationalDescriptor descriptor()
   {
      RelationalDescriptor d = PersistenceDefinitionBase.createRelationalDescriptor( "CONTRACT_ALL", Contract.class );
      d.setPrimaryKeyFieldName( "CO_ID" );
      d.addDirectMapping( "_id", "CO_ID" );
      d.addDirectMapping( "_code", "CO_CODE" );
      return d;
   }

   public long getId()
   {
      return _id;
   }
}
