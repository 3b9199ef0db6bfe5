// Stand-in for the common domain module's business unit, mapped onto BUSINESS_UNIT; its public
// key is BU_CODE.
package com.welroro.CommonDomain.bscs_core;

import com.welroro.ccb.sfw.domain.AbstractDomainObject;
import com.welroro.ccb.sfw.persistence.PersistenceDefinitionBase;

import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class BusinessUnit extends AbstractDomainObject
{
   protected long _id;
   protected String _code;
   protected String _description;

   public static RelationalDescriptor descriptor()
   {
      RelationalDescriptor d = PersistenceDefinitionBase.createRelationalDescriptor( "BUSINESS_UNIT", BusinessUnit.class );
      d.setPrimaryKeyFieldName( "BU_ID" );
      d.addDirectMapping( "_id", "BU_ID" );
      d.addDirectMapping( "_code", "BU_CODE" );
      d.addDirectMapping( "_description", "BU_DES" );
      d.setProperty( "publicKey", "_code" );
      return d;
   }
}
