// Stand-in for the host server that loads these services: it opens the database, builds the
// EclipseLink session and the Spring context, calls the startup listeners, creates the services,
// then runs the commands read from standard input (COMMAND [VERSION] <input xml>) as the user of
// --user, and calls the shutdown listener at the end of the input.
package com.welroro.ccb.sfw.application;

import com.welroro.Contract.bscs_core.Contract;
import com.welroro.ccb.common.soi.ExchangeFormatFactory;
import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.ServiceAccessor;
import com.welroro.ccb.common.xml.XMLCommandTraceReader;
import com.welroro.ccb.common.xml.XMLCommandTraceWriter;
import com.welroro.ccb.func.ect.KeyedException;
import com.welroro.ccb.func.reg.Registry;
import com.welroro.ccb.func.reg.RegistryEntry;
import com.welroro.ccb.func.spring.ApplicationContextHolder;
import com.welroro.ccb.sfw.domain.AbstractDomainObject;
import com.welroro.ccb.sfw.domain.ReadOnlyObject;
import com.welroro.ccb.sfw.domain.TransactionContext;
import com.welroro.frameworkExtension.bscs_core.ScheduledJobInitializerStartupListener;
import com.welroro.frameworkExtension.bscs_core.ScheduledJobShutdownListener;
import com.welroro.soics.bscs_core.BOregister;
import com.welroro.soics.bscs_core.SOICSInitializer;
import com.welroro.soics.ua.dao.toplink.PRolesScheduledJobType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.stream.StreamResult;

import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.logging.SessionLog;
import org.eclipse.persistence.platform.database.DatabasePlatform;
import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.Project;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Server
{
   /** Quartz tells only warnings; kept here so that the level stays. */
   private static final Logger QUARTZ_LOG = Logger.getLogger( "org.quartz" );

   private static ClassPathXmlApplicationContext _context;

   /** Starts everything once; later calls do nothing. */
   public static synchronized void start() throws Exception
   {
      if (_context != null)
      {
         return;
      }
      QUARTZ_LOG.setLevel( Level.WARNING );
      System.setProperty( "org.quartz.scheduler.skipUpdateCheck", "true" );
      String url = System.getProperty( "db.url", Registry.getInstance().getNode( "/Database" ).getEntry( "db.url" ).getValue() );
      System.setProperty( "db.url", url );
      try (Connection connection = DriverManager.getConnection( url ))
      {
         connection.createStatement().execute( "RUNSCRIPT FROM 'classpath:/schema.sql'" );
      }

      Project project = new Project();
      DatabaseLogin login = new DatabaseLogin();
      login.setDriverClassName( "org.h2.Driver" );
      login.setConnectionString( url );
      login.setPlatform( new DatabasePlatform() );
      project.setLogin( login );
      Vector<String> classNames = new Vector<>();
      BOregister.registerBOs( classNames );
      classNames.add( Contract.class.getName() );
      for (String className : classNames)
      {
         RelationalDescriptor descriptor = AbstractDomainObject.lookupDescriptor( Class.forName( className ) );
         // Read-only objects are shared: new objects may refer to them without copying them.
         descriptor.setShouldBeReadOnly( ReadOnlyObject.class.isAssignableFrom( descriptor.getJavaClass() ) );
         project.addDescriptor( descriptor );
      }
      project.addDescriptor( PRolesScheduledJobType.descriptor() );
      org.eclipse.persistence.sessions.server.Server session = project.createServerSession();
      session.setLogLevel( SessionLog.WARNING );
      session.login();
      TransactionContext.setServerSession( session );

      _context = new ClassPathXmlApplicationContext( "applicationContext.xml" );
      ApplicationContextHolder.setApplicationContext( _context );

      ServiceContext system = ServiceContext.createNew();
      ServiceContext.setCurrent( system );
      try
      {
         SOICSInitializer initializer = new SOICSInitializer();
         initializer.afterDatabaseConnect();
         initializer.afterValidationInitialization();
         new ScheduledJobInitializerStartupListener().afterRegistrationInNamingService();
         for (RegistryEntry service : Registry.getInstance().getNode( "/Server/Services" ).listEntries())
         {
            Class.forName( service.getValue() ).getMethod( "getInstance" ).invoke( null );
         }
      }
      finally
      {
         system.getTCX().dispose();
         ServiceContext.setCurrent( null );
      }
   }

   public static synchronized void stop()
   {
      new ScheduledJobShutdownListener().beforeShutdown();
      _context.close();
      TransactionContext.getServerSession().logout();
      _context = null;
   }

   /** Runs one input line as a command of pAccessor and prints the output or the error. */
   public static void run( ServiceAccessor pAccessor, String pLine, PrintStream pOut )
   {
      String line = pLine.trim();
      if (line.isEmpty() || line.startsWith( "#" ))
      {
         return;
      }
      String[] words = line.split( "\\s+", 3 );
      String version = null;
      String xml = line.substring( words[0].length() ).trim();
      if (words.length > 1 && !words[1].startsWith( "<" ))
      {
         version = words[1].startsWith( "CMD_" ) ? words[1] : "CMD_" + (words[1].contains( "." ) ? words[1] : words[1] + ".0").replace( '.', '_' );
         xml = words.length > 2 ? words[2] : "";
      }
      try
      {
         ImplementationRegistry.getLatestVersion( words[0] );
         SVLObject input = xml.isEmpty() ? ExchangeFormatFactory.instance().createSVLObject()
               : new XMLCommandTraceReader().readSVLObjectFromString( xml );
         SVLObject output = pAccessor.execute( words[0], version, input );
         pAccessor.commit();
         pOut.println( "OK " + new XMLCommandTraceWriter( new StreamResult( new StringWriter() ), XMLCommandTraceReader.DEFAULT_DATE_FORMAT )
               .writeSVLObjectToString( output ) );
      }
      catch (KeyedException e)
      {
         pAccessor.rollback();
         pOut.println( "ERROR " + e.getErrorCode() + ": " + e.getMessage() );
      }
      catch (RuntimeException e)
      {
         pAccessor.rollback();
         pOut.println( "ERROR " + e.getClass().getName() + ": " + e.getMessage() );
      }
   }

   public static void main( String[] pArgs ) throws Exception
   {
      String user = "admin";
      for (int i = 0; i + 1 < pArgs.length; i++)
      {
         if ("--user".equals( pArgs[i] ))
         {
            user = pArgs[i + 1];
         }
      }
      start();
      ServiceAccessor accessor = new ServiceAccessor( user, null, "SOICS", "1" );
      BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );
      for (String line = in.readLine(); line != null; line = in.readLine())
      {
         run( accessor, line, System.out );
      }
      stop();
      System.exit( 0 );
   }
}
