// Stand-in for the common domain module's mapping of a search result attribute onto an output
// parameter of a data type (long, int, char, boolean, string or date).
package com.welroro.CommonDomain.bscs_core;

public class AttributeListMapping
{
   private final String _attributeName;
   private final String _parameterName;
   private final String _dataType;

   public AttributeListMapping( String pAttributeName, String pParameterName, String pDataType )
   {
      _attributeName = pAttributeName;
      _parameterName = pParameterName;
      _dataType = pDataType;
   }

   public String getAttributeName()
   {
      return _attributeName;
   }

   public String getParameterName()
   {
      return _parameterName;
   }

   public String getDataType()
   {
      return _dataType;
   }
}
