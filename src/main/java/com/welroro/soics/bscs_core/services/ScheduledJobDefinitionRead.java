package com.welroro.soics.bscs_core.services;

import com.welroro.ccb.common.soi.ExchangeFormatFactory;
import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.SVLObjectList;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.application.DomainServiceAdapter;
import com.welroro.ccb.sfw.application.ImplementationRegistry;
import com.welroro.ccb.sfw.application.InconsistentRegistryException;
import com.welroro.ccb.sfw.application.ServiceContext;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Service adapter for SCHEDULED_JOB_DEFINITION.READ. Each entry comes from the default Quartz
 * scheduler, looked up in Scheduler.DEFAULT_GROUP only, so jobs in other groups are never listed.
 */
public class ScheduledJobDefinitionRead
	implements DomainServiceAdapter {

	protected static final String COMMAND_NAME = "SCHEDULED_JOB_DEFINITION.READ";
	
	// reason codes
	protected static final String CDF_JOB_DETAILS_NOT_AVAILABLE = "SCS.JobDetailsNotAvailable";

	// CDF variables
	protected static final String CDF_EXECUTION_ENGINE_NAME = "EXECUTION_ENGINE_NAME";
	protected static final String CDF_EXECUTION_ENGINE_DESCRIPTION = "DESCRIPTION";
	protected static final String CDF_SCHEDULED_JOB_DEFINITIONS = "SCHEDULED_JOB_DEFINITIONS";
	protected static final String CDF_JOB_NAME = "JOB_NAME";
	protected static final String CDF_JOB_DESCRIPTION = "JOB_DESCRIPTION";
	protected static final String CDF_JOB_STATEFUL = "JOB_STATEFUL";
	protected static final String CDF_JOB_DURABLE = "JOB_DURABLE";
	protected static final String CDF_JOB_VOLATILE = "JOB_VOLATILE";
	protected static final String CDF_TRIGGER_START_TIME = "TRIGGER_START_TIME";
	protected static final String CDF_TRIGGER_PREVIOUS_FIRE_TIME = "TRIGGER_PREVIOUS_FIRE_TIME";
	protected static final String CDF_TRIGGER_NEXT_FIRE_TIME = "TRIGGER_NEXT_FIRE_TIME";
	protected static final String CDF_TRIGGER_FINAL_FIRE_TIME = "TRIGGER_FINAL_FIRE_TIME";
	protected static final String CDF_TRIGGER_STATE = "TRIGGER_STATE";

	protected static volatile ScheduledJobDefinitionRead _instance;
	protected static final ExchangeFormatFactory xfactory = ExchangeFormatFactory.instance();
	protected static final Logger _log = Logger.getLogger("SystemLog");

	public ScheduledJobDefinitionRead() {
		initialize();
	}

	public void execute(
			final ServiceContext pContext,
			final String pCommandName, final String pCommandVersion,
			final SVLObject pInput, final SVLObject pOutput)
		throws ComponentException {

		// A null engine name means list every job of the default group, and a non-null name means
		// read just that one job.
		String tEEName = pInput.getStringValue(CDF_EXECUTION_ENGINE_NAME);

		try {

			// create the output object list
			SVLObjectList tOutput = xfactory.createSVLObjectList();

			// initialization
			Scheduler tMyScheduler = StdSchedulerFactory.getDefaultScheduler();

			// check if we have to retrieve all jobs or only one
			if (tEEName != null) {
				// The engine name is used directly as the Quartz job name, so it has to match a
				// job in the default group.
				tOutput.add(getScheduledJobDefinition(tEEName, tMyScheduler));
			} else {
				// With no jobs in the group, the loop does nothing and an empty list is still set
				// on the output.
				String [] tJobNames = tMyScheduler.getJobNames(Scheduler.DEFAULT_GROUP);
				for (int i = 0; i < tJobNames.length; i++) {
					tOutput.add(getScheduledJobDefinition(tJobNames[i], tMyScheduler));
				}
			}

			// set output
			pOutput.setValue(CDF_SCHEDULED_JOB_DEFINITIONS, tOutput);

		} catch (SchedulerException pEx) {
			// tEEName is null on the list-all path, so the message and the exception argument then
			// carry null.
			_log.log(
					Level.SEVERE,
					"Retrieve job definitions for " + tEEName + "failed.",
					pEx);
			throw new ComponentException(
					CDF_JOB_DETAILS_NOT_AVAILABLE,
					pEx,
					new Object[] {tEEName});
		}
	}

	/**
	 * This method returns the details of a specified job.
	 *
	 * @param pJobName the name of the job
	 * @param pScheduler the scheduler used for look ups
	 * @return ScheduledJobDefinition
	 * @throws SchedulerException if something bad has happened
	 */
	private SVLObject getScheduledJobDefinition(
			final String pJobName,
			final Scheduler pScheduler)
		throws SchedulerException {

		// create the return value
		SVLObject tReturnValue = xfactory.createSVLObject();

		// retrieve the job
		JobDetail tJob = pScheduler.getJobDetail(pJobName, Scheduler.DEFAULT_GROUP);
		if (tJob == null) {
			throw new SchedulerException("No job " + pJobName + " in the default group.");
		}

		// build return value from the job
		tReturnValue.setValue(CDF_EXECUTION_ENGINE_NAME, tJob.getName());
		// The job description is written under the engine DESCRIPTION field, while CDF_JOB_NAME
		// and CDF_JOB_DESCRIPTION are left unset.
		tReturnValue.setValue(CDF_EXECUTION_ENGINE_DESCRIPTION, tJob.getDescription());
		tReturnValue.setValue(CDF_JOB_STATEFUL, tJob.isStateful());
		tReturnValue.setValue(CDF_JOB_DURABLE, tJob.isDurable());
		tReturnValue.setValue(CDF_JOB_VOLATILE, tJob.isVolatile());

		// retrieve the triggers of the job
		Trigger [] tTriggers = pScheduler.getTriggersOfJob(pJobName, Scheduler.DEFAULT_GROUP);

		// build the return value; a job without a trigger has no trigger values
		if (tTriggers.length > 0) {
			tReturnValue.setValue(CDF_TRIGGER_START_TIME, xfactory.createSVLDateTime(tTriggers[0].getStartTime()));
			// Only the first trigger of the job is reported, and any other triggers are ignored. The
			// order of that array comes from Quartz.
			tReturnValue.setValue(CDF_TRIGGER_PREVIOUS_FIRE_TIME, xfactory.createSVLDateTime(tTriggers[0].getPreviousFireTime()));
			tReturnValue.setValue(CDF_TRIGGER_NEXT_FIRE_TIME, xfactory.createSVLDateTime(tTriggers[0].getNextFireTime()));
			tReturnValue.setValue(CDF_TRIGGER_FINAL_FIRE_TIME, xfactory.createSVLDateTime(tTriggers[0].getFinalFireTime()));
			// The state is looked up by trigger name in the default group, so the trigger has to be in
			// that group too.
			tReturnValue.setValue(CDF_TRIGGER_STATE, pScheduler.getTriggerState(tTriggers[0].getName(), Scheduler.DEFAULT_GROUP));
		}

		return tReturnValue;
	}

	/**
	 * Registers this instance as the CMD_1_0 handler. The constructor calls this method, so every
	 * new instance registers itself again.
	 */
	public void initialize() {
		try {
			ImplementationRegistry.registerImplementation(
					COMMAND_NAME, "CMD_1_0", this);
		} catch (InconsistentRegistryException pEx) {
			// intentionally left blank because it is not possible to handle
		}
	}

	/**
	 * This method creates and returns an instance of the class.  It is correct
	 * to create a new instance because the class doesn't contain any state
	 * and to register a new instance of it is not a problem.
	 *
	 * @return ScheduledJobDefinitionRead
	 */
	public static ScheduledJobDefinitionRead getInstance() {
		// The check and assignment are not synchronized, so two threads can each build an
		// instance. That is tolerated because construction only repeats the registration.
		if (_instance == null) {
			_instance = new ScheduledJobDefinitionRead();
		}
		return _instance;
	}
}
