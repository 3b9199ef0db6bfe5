// Stand-in for the host framework's command trace writer: writes a service value as XML, each
// attribute with its name and type, dates in the given pattern (XMLCommandTraceReader reads it back).
package com.welroro.ccb.common.xml;

import com.welroro.ccb.common.soi.SVLDateTime;
import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.SVLObjectList;
import com.welroro.ccb.func.ect.ComponentException;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLCommandTraceWriter
{
   static final String SVL = "svl";
   static final String VALUE = "value";
   static final String DATE_FORMAT = "dateFormat";

   private final StreamResult _result;
   private final String _datePattern;
   private Properties _outputFormat = getDefaultOutputFormat();

   public XMLCommandTraceWriter( StreamResult pResult, String pDatePattern )
   {
      _result = pResult;
      _datePattern = pDatePattern;
   }

   public static Properties getDefaultOutputFormat()
   {
      Properties format = new Properties();
      format.setProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
      format.setProperty( OutputKeys.INDENT, "no" );
      return format;
   }

   public void setOutputFormat( Properties pOutputFormat )
   {
      _outputFormat = pOutputFormat;
   }

   /** Writes the value to the stream result given at construction and returns the same text. */
   public String writeSVLObjectToString( SVLObject pObject ) throws ComponentException
   {
      try
      {
         Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
         Element root = write( document, pObject );
         root.setAttribute( DATE_FORMAT, _datePattern );
         document.appendChild( root );
         Transformer transformer = TransformerFactory.newInstance().newTransformer();
         transformer.setOutputProperties( _outputFormat );
         StringWriter text = new StringWriter();
         transformer.transform( new DOMSource( document ), new StreamResult( text ) );
         if (_result.getWriter() != null)
         {
            _result.getWriter().write( text.toString() );
         }
         return text.toString();
      }
      catch (Exception e)
      {
         throw new ComponentException( "SOI.XmlWriteError", e );
      }
   }

   /** The type names: null, long, int, double, decimal, char, boolean, date, object, list, string. */
   static String typeName( Object pValue )
   {
      String[][] names = { { "Long", "long" }, { "Integer", "int" }, { "Double", "double" }, { "BigDecimal", "decimal" },
            { "Character", "char" }, { "Boolean", "boolean" }, { "SVLDateTime", "date" }, { "SVLObject", "object" }, { "SVLObjectList", "list" } };
      for (String[] name : names)
      {
         if (pValue != null && name[0].equals( pValue.getClass().getSimpleName() ))
         {
            return name[1];
         }
      }
      return pValue == null ? "null" : "string";
   }

   private Element write( Document pDocument, SVLObject pObject )
   {
      Element element = pDocument.createElement( SVL );
      for (String name : pObject.getAttributeNames())
      {
         Object value = pObject.getValue( name );
         Element attribute = pDocument.createElement( VALUE );
         attribute.setAttribute( "name", name );
         attribute.setAttribute( "type", typeName( value ) );
         if (value instanceof SVLObject)
         {
            attribute.appendChild( write( pDocument, (SVLObject)value ) );
         }
         else if (value instanceof SVLObjectList)
         {
            for (SVLObject item : (SVLObjectList)value)
            {
               attribute.appendChild( write( pDocument, item ) );
            }
         }
         else if (value instanceof SVLDateTime)
         {
            attribute.setTextContent( new SimpleDateFormat( _datePattern ).format( ((SVLDateTime)value).getDateTime() ) );
         }
         else if (value != null)
         {
            attribute.setTextContent( value.toString() );
         }
         element.appendChild( attribute );
      }
      return element;
   }
}
