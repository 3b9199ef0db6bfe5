// Stand-in for the host framework's base of the persistence descriptors (P* classes).
package com.welroro.ccb.sfw.persistence;

import com.welroro.ccb.sfw.domain.AbstractDomainObject;

import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.OneToOneMapping;

public class PersistenceDefinitionBase
{
   /** The options every descriptor shares: objects are cached by identity. */
   public static RelationalDescriptor applyDefaultDescriptorOptions( RelationalDescriptor pDescriptor )
   {
      pDescriptor.useSoftCacheWeakIdentityMap();
      return pDescriptor;
   }

   public static RelationalDescriptor createRelationalDescriptor( String pTableName, Class<?> pClass )
   {
      RelationalDescriptor descriptor = new RelationalDescriptor();
      descriptor.setJavaClass( AbstractDomainObject.lookupClass( pClass ) );
      descriptor.setTableName( pTableName );
      return applyDefaultDescriptorOptions( descriptor );
   }

   /** A lazy reference through the foreign key field to the primary key of pReferenceClass. */
   public static OneToOneMapping createOneToOneMapping( String pAttributeName, String pForeignKeyFieldName, Class<?> pReferenceClass )
   {
      OneToOneMapping mapping = new OneToOneMapping();
      mapping.setAttributeName( pAttributeName );
      mapping.setReferenceClass( pReferenceClass );
      mapping.setForeignKeyFieldName( pForeignKeyFieldName );
      return mapping;
   }
}
