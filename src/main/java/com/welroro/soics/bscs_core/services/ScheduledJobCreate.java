/*
 * Handles the create-scheduled-job command: it checks the input, builds a new scheduled command
 * from it and returns the new job's ids. execute first requires a job type id that resolves to a
 * job type, a STATE and an EXECUTION_DATE. It then checks the principal for the activate action,
 * runs the job type's validation rule if one exists, and calls the job type's handler. Only after
 * that does it create the job and fill it through SCSHelper.fromSVLObject. Construction registers
 * the instance for command versions CMD_1_0 and CMD_2_0.
 */
package com.welroro.soics.bscs_core.services;

import com.welroro.CommonDomain.bscs_core.BusinessUnitAwareUserI;
import com.welroro.ccb.common.soi.SVLNullConversion;
import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.func.ect.ValidationException;
import com.welroro.ccb.sfw.application.AbstractFactory;
import com.welroro.ccb.sfw.application.CommandVersionNotSupportedException;
import com.welroro.ccb.sfw.application.DomainServiceAdapter;
import com.welroro.ccb.sfw.application.ImplementationRegistry;
import com.welroro.ccb.sfw.application.InconsistentRegistryException;
import com.welroro.ccb.sfw.application.ServiceContext;
import com.welroro.ccb.sfw.security.core.context.SecurityContextHelper;
import com.welroro.ccb.sfw.utilities.NullConversion;
import com.welroro.soics.bscs_core.JobTypeAction;
import com.welroro.soics.bscs_core.SCSUserI;
import com.welroro.soics.bscs_core.ScheduledJobType;
import com.welroro.soics.bscs_core.ScheduledSOICommand;
import com.welroro.soics.bscs_core.ScheduledSOICommandFactory;
import com.welroro.soics.bscs_core.ScheduledSOICommandHandler;
import com.welroro.soics.bscs_core.ScheduledSOICommandValidator;

import java.io.Serializable;
import java.util.Date;

public class ScheduledJobCreate implements DomainServiceAdapter
{

	protected static volatile ScheduledJobCreate _instance;

	protected static final String COMMAND_NAME = "SCHEDULED_JOB.CREATE";

	protected static final String COMMAND_VERSION = "CMD_1_0";

	public static final String RC_MANDATORY_PARAMETER_MISSING = "RC2000";

	public ScheduledJobCreate()
	{
		super();
		initialize();
	}

	public void execute(ServiceContext pContext, String pCommandName, String pCommandVersion,
			SVLObject pInput, SVLObject pOutput) throws CommandVersionNotSupportedException,
			ComponentException
	{
		// get job type object
		long jobTypeId = pInput.getLongValue("JOB_TYPE_ID");

		if (SVLNullConversion.isNull(jobTypeId))
		{
			throw new ComponentException(RC_MANDATORY_PARAMETER_MISSING,
					new Object[] { "JOB_TYPE_ID" });
		}

		ScheduledJobType jobType = AbstractFactory.getObjectFromID(ScheduledJobType.class,
				new Serializable[] { jobTypeId });
		if (jobType == null)
		{
			throw new ValidationException("SCS.JobTypeNotFound", new Object[] { jobTypeId });
		}

		// Both checks run before the permission, validator and handler calls, so a request missing
		// STATE or EXECUTION_DATE fails before reaching any of them.
		if (!pInput.isAttributeSet("STATE") || NullConversion.isNull(pInput.getCharValue("STATE")))
		{
			throw new ValidationException("SCS.MissingInputArgument", new Object[] { "STATE" });
		}

		if ((!pInput.isAttributeSet("EXECUTION_DATE"))
				|| NullConversion.isNull(pInput.getDateTimeValue("EXECUTION_DATE")))
		{
			throw new ValidationException("SCS.MissingInputArgument",
					new Object[] { "EXECUTION_DATE" });
		}

		// check permission
		SCSUserI principal = SecurityContextHelper.getPrincipal(SCSUserI.class);
		principal.isAllowedToPerfromActionOnJobType(JobTypeAction.ACTION_ACTIVATE, jobType);

		String typeDesc = jobType.getShortDescription();
		// validator check
		ScheduledSOICommandValidator validator = ScheduledSOICommandValidator.getInstance();
		// Validation rules and handlers are looked up by the job type's short description, not by
		// its id.
		if (validator.doesValidationRuleExistForJobType(jobType.getShortDescription()))
		{
			validator.validate(typeDesc, pInput);
		}

		// call handler
		ScheduledSOICommandHandler handler = ScheduledSOICommandFactory.getInstance()
				.getHandlerForJobType(typeDesc);
		handler.creation(typeDesc, pInput);

		// create job
		ScheduledSOICommand job = AbstractFactory.createObject(ScheduledSOICommand.class);

		// set the public key before setting all input parameters
		job.setPublicKey(pInput.getStringValue("JOB_ID_PUB"));
		// Set here because fromSVLObject never sets the entry date.
		job.setEntryDate(new Date());

		// Besides the input attributes, this also fills business unit, dealer and content provider
		// from the context when the input lacks them.
		SCSHelper.fromSVLObject(pInput, job);

		long buIdJob = job.getBusinessUnitId();
		// the BU is only relevant for non-batch jobs
		if (buIdJob == Long.MIN_VALUE && !job.getJobType().isBatch())
		{
			long lBusinessUnitId = SecurityContextHelper.getPrincipal(
					BusinessUnitAwareUserI.class).checkCurrentBusinessUnit();
			job.setBusinessUnitId(lBusinessUnitId);
		}

		pOutput.setValue("JOB_ID", job.getId());
		pOutput.setValue("JOB_ID_PUB", job.getPublicKey());
	}

	public void initialize() {
        try {
          // Both versions map to this one instance, and execute never reads pCommandVersion. A
          // registry conflict is swallowed, so construction never fails on it, but if the first
          // call throws, the second registration is not attempted.
          ImplementationRegistry.registerImplementation(COMMAND_NAME, COMMAND_VERSION, this);
          ImplementationRegistry.registerImplementation(COMMAND_NAME, "CMD_2_0", this);
        } catch (InconsistentRegistryException exception) {
          // ignore this
        }
      }	

	/**
	 * Creates the instance on the first call, and creating it also registers it through the
	 * constructor.
	 */
	public static ScheduledJobCreate getInstance()
	{
		if (_instance == null)
		{
			_instance = new ScheduledJobCreate();
		}
		return _instance;
	}
}
