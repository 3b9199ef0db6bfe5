// Stand-in for the host framework's settings registry: one XML file on the classpath,
// <node name=".."> elements holding further nodes and <entry key="..">value</entry> elements.
package com.welroro.ccb.func.reg;

import com.welroro.ccb.func.ect.SystemException;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class Registry
{
   public static final String SETTINGS = "soics-settings.xml";

   private static Registry _instance;

   private final RegistryNode _root;

   private Registry( RegistryNode pRoot )
   {
      _root = pRoot;
   }

   public static synchronized Registry getInstance()
   {
      if (_instance == null)
      {
         try (InputStream in = Registry.class.getClassLoader().getResourceAsStream( SETTINGS ))
         {
            if (in == null)
            {
               throw new SystemException( "SFW.SettingsNotFound", new Object[] { SETTINGS } );
            }
            _instance = new Registry( new RegistryNode( DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in ).getDocumentElement() ) );
         }
         catch (Exception e)
         {
            throw new SystemException( "SFW.SettingsNotReadable", new Object[] { SETTINGS }, e );
         }
      }
      return _instance;
   }

   /** Returns the node at a path such as /A/B, or null. */
   public RegistryNode getNode( String pPath )
   {
      RegistryNode node = _root;
      for (String name : pPath.split( "/" ))
      {
         if (node != null && !name.isEmpty())
         {
            node = node.getNode( name );
         }
      }
      return node;
   }
}
