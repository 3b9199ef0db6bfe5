package com.welroro.soics.bscs_core.services;

import com.welroro.ccb.common.soi.ExchangeFormatFactory;
import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.SVLObjectList;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.application.AbstractFactory;
import com.welroro.ccb.sfw.application.DomainServiceAdapter;
import com.welroro.ccb.sfw.application.ImplementationRegistry;
import com.welroro.ccb.sfw.application.InconsistentRegistryException;
import com.welroro.ccb.sfw.application.ServiceContext;
import com.welroro.soics.bscs_core.ScheduledJobType;

import java.util.Vector;

/**
 * Serves SCHEDULED_JOB_TYPE.READ for both CMD_1_0 and CMD_2_0 with one instance, so any difference
 * between versions is decided inside execute.
 */
public class ScheduledJobTypeRead  implements DomainServiceAdapter
{
	// Singleton Pattern
	protected static volatile ScheduledJobTypeRead _instance = null;

	/** Implemented Commands **/
	protected static final String COMMAND_NAME = "SCHEDULED_JOB_TYPE.READ";

	/** Common Data Fields used **/
	protected static final String CDF_JOB_TYPES = "JOB_TYPES";
	protected static final String CDF_JOB_TYPE_ID = "JOB_TYPE_ID";
	protected static final String CDF_JOB_SHDES = "JOB_SHDES";
	protected static final String CDF_DESCRIPTION = "DESCRIPTION";
	protected static final String CDF_CATEGORY = "CATEGORY";

	/** public constructor, registers the service implementation **/
	public ScheduledJobTypeRead()
	{
		// Call Init
		initialize();
	}

	/** Returns all scheduled job types. */
	@Override
	@SuppressWarnings("unchecked")
	public void execute(ServiceContext pContext, String pCommandName,
			String pCommandVersion, SVLObject pInput, SVLObject pOutput)
			throws ComponentException
	{
		// Retrieve all available Job Types to be returned in the output
		Vector<ScheduledJobType> list = AbstractFactory.readAllObjects( ScheduledJobType.class);

		// If no Job Types are available to be displayed, then do nothing
		if(!list.isEmpty())
		{
			// Reached only when at least one job type exists; with none, JOB_TYPES is never set on
			// the output, not even as an empty list.
			ExchangeFormatFactory xFactory = ExchangeFormatFactory.instance();
			SVLObjectList jobTypesOut = xFactory.createSVLObjectList();

			// Loop through each Job Type and add its attributes to the Output
			for(ScheduledJobType jobType: list)
			{
				SVLObject jobTypeOutEntry = xFactory.createSVLObject();
				jobTypesOut.add(jobTypeOutEntry);
				jobTypeOutEntry.setValue(CDF_JOB_TYPE_ID, jobType.getId());
				jobTypeOutEntry.setValue(CDF_JOB_SHDES, jobType.getShortDescription());
				jobTypeOutEntry.setValue(CDF_DESCRIPTION, jobType.getDescription());

				// Add category to the output for all versions other than "CMD_1_0"
				if (!"CMD_1_0".equals(pCommandVersion))
				{
					// Only CMD_1_0 omits CATEGORY; every other version string, including null,
					// gets it.
					jobTypeOutEntry.setValue(CDF_CATEGORY, jobType.getCategory());
				}
			}

			pOutput.setValue(CDF_JOB_TYPES, jobTypesOut);
		}
	}

	/** Initialize - to be implemented by all domain services **/
	public void initialize()
	{
		// Registration by another instance raises the duplicate-key exception, which is ignored so
		// a second construction does not fail. If the first call throws, the second is not
		// attempted.
		try {
			ImplementationRegistry.registerImplementation(COMMAND_NAME,
					"CMD_1_0", this);
			ImplementationRegistry.registerImplementation(COMMAND_NAME,
					"CMD_2_0", this);
		} catch (InconsistentRegistryException e1) {
			// Do nothing...indicates duplicate key in registry
		}
	}

	/** get Instance - Singleton Pattern **/
	public static ScheduledJobTypeRead getInstance()
	{
		if (_instance == null)
		{
			// Created on first use; the constructor registers this instance with the registry.
			_instance = new ScheduledJobTypeRead();
		}
		return _instance;
	}
}
