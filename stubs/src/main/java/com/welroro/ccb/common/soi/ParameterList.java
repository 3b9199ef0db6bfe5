// Stand-in for the host framework's command signature: the parameters of a command's input or
// output as given in the settings (/SOI_Signatures/<command>/<In|Out>: entries name = data type,
// nodes for sublists).
package com.welroro.ccb.common.soi;

import com.welroro.ccb.func.reg.RegistryEntry;
import com.welroro.ccb.func.reg.RegistryNode;

public class ParameterList
{
   private final RegistryNode _node;

   public ParameterList( RegistryNode pNode )
   {
      _node = pNode;
   }

   public ParameterList getSublist( String pName ) throws ParameterListException
   {
      RegistryNode sublist = _node.getNode( pName );
      if (sublist == null)
      {
         throw new ParameterListException( "SOI.UnknownSublist", new Object[] { pName } );
      }
      return new ParameterList( sublist );
   }

   public String[] getParameterNames()
   {
      RegistryEntry[] entries = _node.listEntries();
      String[] names = new String[entries.length];
      for (int i = 0; i < names.length; i++)
      {
         names[i] = entries[i].getKey();
      }
      return names;
   }

   /** The data type of a parameter: long, int, char, boolean, string or date. */
   public String getDataType( String pName ) throws ParameterListException
   {
      RegistryEntry entry = _node.getEntry( pName );
      if (entry == null)
      {
         throw new ParameterListException( "SOI.UnknownParameter", new Object[] { pName } );
      }
      return entry.getValue();
   }
}
