/*
 * Logs a FINEST message to the shared system log, when that level is enabled, from no-argument
 * creation, preExecution and postExecution methods; the inherited callbacks with parameters keep
 * their default behaviour.
 */
package com.welroro.soics.bscs_core;

import java.util.logging.Level;

public class ContractActivationJobHandler  extends DefaultScheduledSOICommandHandler
{
	public void creation()
	{
		if ( _log.isLoggable( Level.FINEST) )
		{
			_log.finest("do what needs to be done on creation of jobs of type COA");
		}
	}

	public void preExecution()
	{
		if ( _log.isLoggable( Level.FINEST) )
		{
			_log.finest("do what needs to be done on preExecution of jobs of type COA");
		}
	}

	public void postExecution()
	{
		if ( _log.isLoggable( Level.FINEST) )
		{
			_log.finest("do what needs to be done on postExecution of jobs of type COA");
		}
	}
}
