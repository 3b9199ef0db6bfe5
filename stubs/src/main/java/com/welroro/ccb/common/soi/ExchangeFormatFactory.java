// Stand-in for the host framework's factory of service values.
package com.welroro.ccb.common.soi;

import java.util.Date;

public class ExchangeFormatFactory
{
   private static final ExchangeFormatFactory _instance = new ExchangeFormatFactory();

   public static ExchangeFormatFactory instance()
   {
      return _instance;
   }

   public SVLObject createSVLObject()
   {
      return new SVLObject();
   }

   public SVLObjectList createSVLObjectList()
   {
      return new SVLObjectList();
   }

   /** A null or null-marked date gives null. */
   public SVLDateTime createSVLDateTime( Date pDate )
   {
      return SVLNullConversion.isNull( pDate ) ? null : new SVLDateTime( pDate );
   }
}
