// Stand-in for the host framework's command trace reader: reads the XML of XMLCommandTraceWriter
// back into the same typed service values.
package com.welroro.ccb.common.xml;

import com.welroro.ccb.common.soi.ExchangeFormatFactory;
import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.SVLObjectList;
import com.welroro.ccb.func.ect.ComponentException;

import java.io.StringReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XMLCommandTraceReader
{
   /** The date pattern of a text that names none. */
   public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

   public SVLObject readSVLObjectFromString( String pText ) throws ComponentException
   {
      try
      {
         DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
         builder.setErrorHandler( new DefaultHandler() );
         Element root = builder.parse( new InputSource( new StringReader( pText ) ) ).getDocumentElement();
         String pattern = root.getAttribute( XMLCommandTraceWriter.DATE_FORMAT );
         return read( root, pattern.isEmpty() ? DEFAULT_DATE_FORMAT : pattern );
      }
      catch (Exception e)
      {
         throw new ComponentException( "SOI.XmlReadError", e );
      }
   }

   private SVLObject read( Element pElement, String pDatePattern ) throws Exception
   {
      ExchangeFormatFactory factory = ExchangeFormatFactory.instance();
      SVLObject object = factory.createSVLObject();
      for (Node child = pElement.getFirstChild(); child != null; child = child.getNextSibling())
      {
         if (!(child instanceof Element))
         {
            continue;
         }
         Element attribute = (Element)child;
         String text = attribute.getTextContent();
         Object value;
         switch (attribute.getAttribute( "type" ))
         {
            case "null": value = null; break;
            case "long": value = Long.valueOf( text ); break;
            case "int": value = Integer.valueOf( text ); break;
            case "double": value = Double.valueOf( text ); break;
            case "decimal": value = new BigDecimal( text ); break;
            case "char": value = text.charAt( 0 ); break;
            case "boolean": value = Boolean.valueOf( text ); break;
            case "date": value = factory.createSVLDateTime( new SimpleDateFormat( pDatePattern ).parse( text ) ); break;
            case "object": value = read( firstElement( attribute ), pDatePattern ); break;
            case "list":
               SVLObjectList list = factory.createSVLObjectList();
               for (Node item = attribute.getFirstChild(); item != null; item = item.getNextSibling())
               {
                  if (item instanceof Element)
                  {
                     list.add( read( (Element)item, pDatePattern ) );
                  }
               }
               value = list;
               break;
            default: value = text;
         }
         object.setValue( attribute.getAttribute( "name" ), value );
      }
      return object;
   }

   private static Element firstElement( Element pParent )
   {
      Node child = pParent.getFirstChild();
      while (!(child instanceof Element))
      {
         child = child.getNextSibling();
      }
      return (Element)child;
   }
}
