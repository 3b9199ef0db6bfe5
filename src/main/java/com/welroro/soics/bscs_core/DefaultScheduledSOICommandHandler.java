/*
 * Gives every ScheduledSOICommandHandler callback a do-nothing body, so a subclass overrides only
 * the hooks it needs: void callbacks return at once and int callbacks let processing go on.
 * Subclasses share the static logger named SystemLog through _log.
 */
package com.welroro.soics.bscs_core;

import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.ServiceAccessor;
import com.welroro.ccb.func.ect.ComponentException;

import java.util.logging.Logger;

public class DefaultScheduledSOICommandHandler implements ScheduledSOICommandHandler
{
	/**
	 * Log
	 */
	protected static final Logger _log = Logger.getLogger( "SystemLog" );

	/**
	 * Receives the job type as a string and the object for the new job, and does nothing with them
	 * here.
	 */
	@Override
	public void creation( String pScheduledJobType, SVLObject pObjectList ) throws ComponentException
	{

	}

	@Override
	public void cancelation( AbstractScheduledSOICommand pJob )	throws ComponentException
	{

	}

	@Override
	public int preExecution( ScheduledSOICommand pJob ) throws ComponentException
	{
		// Returns CONTINUE from every int callback; subclasses that override keep the same return
		// convention.
		return CONTINUE;
	}

	@Override
	public int postExecution( ScheduledSOICommand pJob, SVLObject pResultList ) throws ComponentException
	{
		return CONTINUE;		
	}

	@Override
	public void onError( ScheduledSOICommand pJob, Throwable pError ) throws ComponentException
	{

	}

	/**
	 * Being void, this hook returns no decision, unlike beforeCommandExecution.
	 */
	@Override
	public void afterCommandExecution( String pName, int pId,	SVLObject pObject, ServiceAccessor pAccessor )
	{

	}

	@Override
	public int beforeCommandExecution( String pName, int pId,	SVLObject pObject, ServiceAccessor pAccessor )
	{
		return CONTINUE;
	}

}
