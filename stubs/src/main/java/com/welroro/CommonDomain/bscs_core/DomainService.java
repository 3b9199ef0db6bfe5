// Stand-in for the common domain module's service base: input helpers, registration and the
// conversion of search results into an output list.
package com.welroro.CommonDomain.bscs_core;

import com.welroro.ccb.common.soi.ExchangeFormatFactory;
import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.SVLObjectList;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.application.DomainServiceAdapter;
import com.welroro.ccb.sfw.application.ImplementationRegistry;
import com.welroro.ccb.sfw.application.InconsistentRegistryException;
import com.welroro.ccb.sfw.domain.AttributeList;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public abstract class DomainService
{
   public abstract void initialize();

   /** Registers the implementation; a version that another one already serves stays with it. */
   protected void registerCommandImplementation( String pCommandName, String pVersion, DomainServiceAdapter pImplementation )
   {
      try
      {
         ImplementationRegistry.registerImplementation( pCommandName, pVersion, pImplementation );
      }
      catch (InconsistentRegistryException e)
      {
         // kept as registered
      }
   }

   protected long getLongValue( String pName, SVLObject pInput )
   {
      return pInput.getLongValue( pName );
   }

   protected String getStringValue( String pName, SVLObject pInput )
   {
      return pInput.getStringValue( pName );
   }

   protected String getMandatoryStringValue( String pName, SVLObject pInput )
   {
      String value = pInput.getStringValue( pName );
      if (value == null)
      {
         throw new ComponentException( "CMS.RC2000", new Object[] { pName } );
      }
      return value;
   }

   protected SVLObjectList getMandatorySVLObjectList( String pName, SVLObject pInput )
   {
      SVLObjectList value = pInput.getSVLObjectList( pName );
      if (value == null)
      {
         throw new ComponentException( "CMS.RC2000", new Object[] { pName } );
      }
      return value;
   }

   /**
    * Writes up to pMaxCount rows (all for 0 or less) as the list pListName and sets pCompleteName
    * to whether no row was left out.
    */
   protected void convertSearchResults( AttributeList pResult, SVLObject pOutput, String pListName, List<AttributeListMapping> pMappings,
         int pMaxCount, String pCompleteName )
   {
      ExchangeFormatFactory factory = ExchangeFormatFactory.instance();
      SVLObjectList list = factory.createSVLObjectList();
      int count = pMaxCount > 0 ? Math.min( pMaxCount, pResult.size() ) : pResult.size();
      for (int i = 0; i < count; i++)
      {
         SVLObject item = factory.createSVLObject();
         for (AttributeListMapping mapping : pMappings)
         {
            item.setValue( mapping.getParameterName(), convert( pResult.get( i ).get( mapping.getAttributeName() ), mapping.getDataType() ) );
         }
         list.add( item );
      }
      pOutput.setValue( pListName, list );
      pOutput.setValue( pCompleteName, count == pResult.size() );
   }

   /** The same, with the rows first sorted by pSortAttribute (descending when pDescending). */
   @SuppressWarnings({ "unchecked", "rawtypes" })
   protected void convertSearchResults( AttributeList pResult, SVLObject pOutput, String pListName, List<AttributeListMapping> pMappings,
         int pMaxCount, String pCompleteName, String pSortAttribute, Boolean pDescending )
   {
      Comparator<Map<String, Object>> order = Comparator.comparing( row -> (Comparable)row.get( pSortAttribute ),
            Comparator.nullsLast( Comparator.naturalOrder() ) );
      AttributeList sorted = new AttributeList();
      sorted.addAll( pResult );
      sorted.sort( pDescending ? order.reversed() : order );
      convertSearchResults( sorted, pOutput, pListName, pMappings, pMaxCount, pCompleteName );
   }

   private static Object convert( Object pValue, String pDataType )
   {
      if (pValue == null)
      {
         return null;
      }
      switch (pDataType)
      {
         case "long": return ((Number)pValue).longValue();
         case "int": return ((Number)pValue).intValue();
         case "char": return pValue instanceof Character ? pValue : pValue.toString().charAt( 0 );
         case "string": return pValue.toString();
         default: return pValue;
      }
   }
}
