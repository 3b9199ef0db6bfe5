/*
 * Lazily created singleton that maps job type keys to command handlers and falls back to one
 * shared default handler for unregistered types. Handlers are registered by class name and created
 * by reflection. The factory also holds the command DAO, which can be replaced, and looks up
 * ScheduledJobType objects through AbstractFactory by numeric id or by public key.
 */
package com.welroro.soics.bscs_core;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.func.ect.SystemException;
import com.welroro.ccb.sfw.application.AbstractFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScheduledSOICommandFactory
{
	protected static final Logger _log = Logger.getLogger("SystemLog");

	/**
	 * Filled only by setHandlerForJobType; a job type missing here resolves to _defaultHandler.
	 */
	private Map<String, ScheduledSOICommandHandler> _jobType2Handler = new HashMap<>();

	/**
	 * A single instance shared by every unregistered job type and by registrations with a null
	 * class name.
	 */
	private ScheduledSOICommandHandler _defaultHandler = new DefaultScheduledSOICommandHandler();

	private static ScheduledSOICommandFactory _instance;

	private ScheduledSOICommandDAO _dao = new ScheduledSOICommandDAOImpl();
	
	private ScheduledSOICommandFactory()
	{
		super();
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ScheduledSOICommandFactory getInstance()
	{
		if (_instance == null)
		{
			_instance = new ScheduledSOICommandFactory();
		}
		return _instance;
	}

	public ScheduledSOICommandHandler getHandlerForJobType(String pJobType)
	{
		ScheduledSOICommandHandler handler = _jobType2Handler.get(pJobType);
		if (handler == null)
		{
			return _defaultHandler;
		}
		else
		{
			return handler;
		}
	}

	public void setHandlerForJobType(String pJobType, String pHandlerClassName) throws SystemException
	{
		try
		{
			// Re-registering with the same class name is allowed and replaces the handler with a
			// new instance. A different class name throws. For example, type "A" registered as X
			// and then as Y fails. A null name on an existing key also throws, because
			// equals(null) is false.
			if (_jobType2Handler.containsKey(pJobType)
					&& !_jobType2Handler.get(pJobType).getClass().getName().equals(pHandlerClassName))
			{
				throw new SystemException("SCS.JobTypeHandlerAlreadyInitialized", new Object[]
				{ pJobType });
			}
			ScheduledSOICommandHandler handler = null;
			if (pHandlerClassName != null)
			{
				Class<?> handlerClass = Class.forName(pHandlerClassName);
				// Needs an accessible no-arg constructor. A class that does not implement the
				// handler interface fails on this cast with ClassCastException.
				handler = (ScheduledSOICommandHandler) handlerClass.newInstance();
			}
			else
			{
				handler = _defaultHandler;
			}
			// The put comes last, so any failure above leaves the map unchanged. Each catch logs
			// at SEVERE and rethrows as SCS.HandlerRegistrationError with the class name and job
			// type.
			_jobType2Handler.put(pJobType, handler);
		}
		catch (ClassCastException e)
		{
			_log.log(Level.SEVERE, "Cannot register handler with class '" + pHandlerClassName + "'for job type '"
					+ pJobType + "'. Class is not of expected type " + ScheduledSOICommandHandler.class.getName(), e);

			throw new SystemException("SCS.HandlerRegistrationError", e, new Object[]
			{ pHandlerClassName, pJobType });
		}
		catch (ClassNotFoundException e)
		{
			_log.log(Level.SEVERE, "Cannot register handler with class '" + pHandlerClassName + "'for job type '"
					+ pJobType + '\'', e);
			throw new SystemException("SCS.HandlerRegistrationError", e, new Object[]
			{ pHandlerClassName, pJobType });
		}
		catch (InstantiationException e)
		{
			_log.log(Level.SEVERE, "Cannot register handler with class '" + pHandlerClassName + "'for job type '"
					+ pJobType + '\'', e);
			throw new SystemException("SCS.HandlerRegistrationError", new Serializable[]
			{ pHandlerClassName, pJobType }, e);
		}
		catch (IllegalAccessException e)
		{
			_log.log(Level.SEVERE,
					"Cannot register handler with class '" + pHandlerClassName + "'for job type '" + pJobType + '\'', e);
			throw new SystemException("SCS.HandlerRegistrationError", new Serializable[]
			{ pHandlerClassName, pJobType }, e);
		}

	}

	public ScheduledSOICommandDAO getScheduledSOICommandDAO()
	{
		return _dao;
	}

	/**
	 * Replaces the DAO that getScheduledSOICommandDAO returns from then on.
	 */
	public void setScheduledSOICommandDAOImpl(ScheduledSOICommandDAO pDAO)
	{
		_dao=pDAO;
	}
	
	public ScheduledJobType getJobType(long pJobId) throws ComponentException
	{
		// The id is wrapped as a one-element key array for the lookup.
		return AbstractFactory.getObjectFromID(ScheduledJobType.class,
				new Serializable[]
				{ Long.valueOf(pJobId) });
	}

	public ScheduledJobType getJobType(String pJobKey) throws ComponentException
	{
		return AbstractFactory.getObjectFromPublicKey(ScheduledJobType.class, pJobKey);
	}

}
