// Stand-in for the host commands that the job handlers call and this code does not implement
// (resource, batch and device services): each logs its input, keeps it in HOST_COMMAND_LOG in the
// caller's transaction and answers a new id from the sequence HOST_COMMAND_ID.
package com.welroro.ccb.sfw.application;

import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.xml.XMLCommandTraceReader;
import com.welroro.ccb.common.xml.XMLCommandTraceWriter;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.domain.TransactionContext;
import com.welroro.ccb.sfw.persistence.FWPrimaryKeyFactory;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.transform.stream.StreamResult;

import org.eclipse.persistence.queries.DataModifyQuery;

public class HostCommandStandIns implements DomainServiceAdapter
{
   private static final Logger _log = Logger.getLogger( "SystemLog" );

   /** The commands and the name of the id each answers. */
   private static final Map<String, String> COMMANDS = new LinkedHashMap<>();
   static
   {
      COMMANDS.put( "RESOURCE_STATE.WRITE", "ID" );
      COMMANDS.put( "BATCH_JOB.START", "JOB_EXECUTION_ID" );
      COMMANDS.put( "PORT.CREATE", "PORT_ID" );
      COMMANDS.put( "STORAGE_MEDIUM.CREATE", "SM_ID" );
      COMMANDS.put( "CONTRACT_RESOURCES.REPLACE", "ID" );
      COMMANDS.put( "CONTRACT_SERVICES_RESOURCE.WRITE", "ID" );
   }

   private static HostCommandStandIns _instance;

   public static synchronized HostCommandStandIns getInstance()
   {
      if (_instance == null)
      {
         _instance = new HostCommandStandIns();
         _instance.initialize();
      }
      return _instance;
   }

   public void initialize()
   {
      for (String command : COMMANDS.keySet())
      {
         try
         {
            ImplementationRegistry.registerImplementation( command, "CMD_1_0", this );
         }
         catch (InconsistentRegistryException e)
         {
            // served by another implementation
         }
      }
   }

   public void execute( ServiceContext pContext, String pCommandName, String pCommandVersion, SVLObject pInput, SVLObject pOutput )
         throws ComponentException
   {
      String input = new XMLCommandTraceWriter( new StreamResult( new StringWriter() ), XMLCommandTraceReader.DEFAULT_DATE_FORMAT )
            .writeSVLObjectToString( pInput );
      long id = FWPrimaryKeyFactory.instance().getNewPKeyValue( "HOST_COMMAND_ID" );
      _log.info( pCommandName + " " + id + " " + input );
      DataModifyQuery insert = new DataModifyQuery( "INSERT INTO HOST_COMMAND_LOG (LOG_ID, COMMAND_NAME, INPUT) VALUES (#ID, #NAME, #INPUT)" );
      insert.addArgument( "ID" );
      insert.addArgument( "NAME" );
      insert.addArgument( "INPUT" );
      TransactionContext.getCurrent().getUnitOfWork().executeQuery( insert, Arrays.asList( id, pCommandName, input ) );
      pOutput.setValue( COMMANDS.get( pCommandName ), id );
   }
}
