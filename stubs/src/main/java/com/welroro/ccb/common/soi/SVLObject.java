// Stand-in for the host framework's service value: a map of named, typed attributes. Null-marked
// values (see SVLNullConversion) are kept as set attributes with no value.
package com.welroro.ccb.common.soi;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class SVLObject
{
   private final Map<String, Object> _values = new LinkedHashMap<>();

   SVLObject()
   {
   }

   public void setValue( String pName, Object pValue )
   {
      if (pValue instanceof Date)
      {
         pValue = ExchangeFormatFactory.instance().createSVLDateTime( (Date)pValue );
      }
      _values.put( pName, pValue instanceof String || !SVLNullConversion.isNull( pValue ) ? pValue : null );
   }

   public Object getValue( String pName )
   {
      return _values.get( pName );
   }

   public boolean isAttributeSet( String pName )
   {
      return _values.containsKey( pName );
   }

   public boolean hasValue( String pName )
   {
      return _values.get( pName ) != null;
   }

   public String[] getAttributeNames()
   {
      return _values.keySet().toArray( new String[0] );
   }

   public String getStringValue( String pName )
   {
      Object value = _values.get( pName );
      return value == null ? null : value.toString();
   }

   public long getLongValue( String pName )
   {
      Object value = _values.get( pName );
      if (value == null)
      {
         return SVLNullConversion.LONG_NULL_VALUE;
      }
      return value instanceof Number ? ((Number)value).longValue() : Long.parseLong( typed( pName, value, String.class ) );
   }

   public int getIntValue( String pName )
   {
      Object value = _values.get( pName );
      if (value == null)
      {
         return SVLNullConversion.INT_NULL_VALUE;
      }
      return value instanceof Number ? ((Number)value).intValue() : Integer.parseInt( typed( pName, value, String.class ) );
   }

   public char getCharValue( String pName )
   {
      Object value = _values.get( pName );
      if (value == null)
      {
         return SVLNullConversion.CHAR_NULL_VALUE;
      }
      if (value instanceof String && ((String)value).length() == 1)
      {
         return ((String)value).charAt( 0 );
      }
      return typed( pName, value, Character.class );
   }

   public boolean getBooleanValue( String pName )
   {
      Object value = _values.get( pName );
      if (value instanceof String)
      {
         return Boolean.parseBoolean( (String)value );
      }
      return value != null && typed( pName, value, Boolean.class );
   }

   public SVLDateTime getDateTimeValue( String pName )
   {
      return typed( pName, _values.get( pName ), SVLDateTime.class );
   }

   public SVLObject getSVLObject( String pName )
   {
      return typed( pName, _values.get( pName ), SVLObject.class );
   }

   public SVLObjectList getSVLObjectList( String pName )
   {
      return typed( pName, _values.get( pName ), SVLObjectList.class );
   }

   private static <T> T typed( String pName, Object pValue, Class<T> pType )
   {
      if (pValue != null && !pType.isInstance( pValue ))
      {
         throw new InvalidParameterTypeException( "SOI.InvalidParameterType", new Object[] { pName, pType.getSimpleName() } );
      }
      return pType.cast( pValue );
   }

   @Override
   public boolean equals( Object pOther )
   {
      return pOther instanceof SVLObject && _values.equals( ((SVLObject)pOther)._values );
   }

   @Override
   public int hashCode()
   {
      return _values.hashCode();
   }
}
