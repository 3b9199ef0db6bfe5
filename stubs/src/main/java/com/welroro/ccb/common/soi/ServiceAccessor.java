// Stand-in for the host framework's service access point: a session of its own, logged in as a
// user, that runs commands through the implementations in ImplementationRegistry (the highest
// version when none is given) in its own transaction, which commit and rollback end.
package com.welroro.ccb.common.soi;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.func.reg.Registry;
import com.welroro.ccb.func.reg.RegistryNode;
import com.welroro.ccb.sfw.application.ImplementationRegistry;
import com.welroro.ccb.sfw.application.ServiceContext;
import com.welroro.ccb.sfw.security.core.context.SecurityContextHelper;

public class ServiceAccessor
{
   private final ServiceContext _context = ServiceContext.createNew();

   /** Logs in as pUser; the password is not checked here. */
   public ServiceAccessor( String pUser, String pPassword, String pSoiName, String pSoiVersion )
   {
      _context.setServiceAccessor( this );
      _context.setAuthentication( SecurityContextHelper.authenticate( pUser ) );
   }

   public SVLObject execute( String pCommandName, SVLObject pInput ) throws ComponentException
   {
      return execute( pCommandName, null, pInput );
   }

   public SVLObject execute( String pCommandName, String pVersion, SVLObject pInput ) throws ComponentException
   {
      String version = pVersion == null ? ImplementationRegistry.getLatestVersion( pCommandName ) : pVersion;
      SVLObject output = ExchangeFormatFactory.instance().createSVLObject();
      inContext( () -> ImplementationRegistry.getImplementation( pCommandName, version ).execute( _context, pCommandName, version, pInput, output ) );
      return output;
   }

   public void commit() throws ComponentException
   {
      inContext( () -> _context.getTCX().commit() );
   }

   public void rollback() throws ComponentException
   {
      inContext( () -> _context.getTCX().rollback() );
   }

   /** Runs pWork with this accessor's session as the current one. */
   private void inContext( Runnable pWork )
   {
      ServiceContext previous = ServiceContext.isCurrentContextAvailable() ? ServiceContext.getCurrent() : null;
      ServiceContext.setCurrent( _context );
      try
      {
         pWork.run();
      }
      finally
      {
         ServiceContext.setCurrent( previous );
      }
   }

   public ParameterList getOutArgumentList( String pCommandName ) throws SignatureMismatchException
   {
      RegistryNode signature = Registry.getInstance().getNode( "/SOI_Signatures/" + pCommandName + "/Out" );
      if (signature == null)
      {
         throw new SignatureMismatchException( "SOI.NoSignature", new Object[] { pCommandName } );
      }
      return new ParameterList( signature );
   }
}
