// Stand-in for a node of the host framework's settings registry (see Registry).
package com.welroro.ccb.func.reg;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RegistryNode
{
   private final Element _element;

   RegistryNode( Element pElement )
   {
      _element = pElement;
   }

   public String getName()
   {
      return _element.getAttribute( "name" );
   }

   public RegistryNode[] listNodes()
   {
      List<RegistryNode> nodes = new ArrayList<>();
      for (Element child : children( "node" ))
      {
         nodes.add( new RegistryNode( child ) );
      }
      return nodes.toArray( new RegistryNode[0] );
   }

   public RegistryEntry[] listEntries()
   {
      List<RegistryEntry> entries = new ArrayList<>();
      for (Element child : children( "entry" ))
      {
         entries.add( new RegistryEntry( child.getAttribute( "key" ), child.getTextContent().trim() ) );
      }
      return entries.toArray( new RegistryEntry[0] );
   }

   public RegistryNode getNode( String pName )
   {
      for (RegistryNode node : listNodes())
      {
         if (node.getName().equals( pName ))
         {
            return node;
         }
      }
      return null;
   }

   public RegistryEntry getEntry( String pKey )
   {
      for (RegistryEntry entry : listEntries())
      {
         if (entry.getKey().equals( pKey ))
         {
            return entry;
         }
      }
      return null;
   }

   private List<Element> children( String pTag )
   {
      List<Element> result = new ArrayList<>();
      for (Node child = _element.getFirstChild(); child != null; child = child.getNextSibling())
      {
         if (child instanceof Element && pTag.equals( child.getNodeName() ))
         {
            result.add( (Element)child );
         }
      }
      return result;
   }
}
