package com.welroro.soics.bscs_core.services;

import com.welroro.ccb.common.soi.InvalidParameterTypeException;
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
import com.welroro.soics.bscs_core.AbstractScheduledSOICommand;
import com.welroro.soics.bscs_core.JobTypeAction;
import com.welroro.soics.bscs_core.SCSUserI;
import com.welroro.soics.bscs_core.ScheduledSOICommand;
import com.welroro.soics.bscs_core.ScheduledSOICommandDAO;
import com.welroro.soics.bscs_core.ScheduledSOICommandFactory;
import com.welroro.soics.bscs_core.ScheduledSOICommandHandler;
import com.welroro.soics.bscs_core.ScheduledSOICommandHistory;

import java.io.Serializable;
import java.util.Date;

/**
 * Serves SCHEDULED_JOB.WRITE for CMD_1_0 and CMD_2_0. It modifies, activates or cancels a job,
 * whether it is still live or only in the history table.
 */
public class ScheduledJobWrite implements DomainServiceAdapter {
	
	// Singleton Pattern
	protected static volatile ScheduledJobWrite _instance = null;
		
		/** Implemented Commands **/
		protected static final String COMMAND_NAME = "SCHEDULED_JOB.WRITE";
		
		/** public constructor, registers the service implementation **/
		public ScheduledJobWrite()
		{
			// Call Init
			initialize();
		}
		
		/** Implementation of the Job Maintenance  services. */
		@Override
		public void execute(ServiceContext pContext, String pCommandName,
				String pCommandVersion, SVLObject pInput, SVLObject pOutput)
				throws CommandVersionNotSupportedException, ComponentException {
			
			AbstractScheduledSOICommand job = null;
			// Read as a primitive long, so an absent id is detected with NullConversion.isNull
			// rather than by a null check.
			long jobId = pInput.getLongValue("JOB_ID");
		
			if (NullConversion.isNull(jobId)) {
				// without a jobId the job can only be looked up by its public id in the archive

				String jobIdPub = pInput.getStringValue("JOB_ID_PUB");

				if (NullConversion.isNull(jobIdPub)){
					throw new ComponentException("SCS.MissingJobIdOrJobIdPub");
				}

				// search in the archive (history table)
				ScheduledSOICommandDAO commandDao = ScheduledSOICommandFactory
						.getInstance().getScheduledSOICommandDAO();
				
				// jobId holds the null marker here, so the lookup depends on jobIdPub.
				ScheduledSOICommandHistory lJobVersion = commandDao.findJobInHistoryTable(jobId, jobIdPub);
				
				if (lJobVersion == null)
					throw new ComponentException("SCS.JobNotFound", new Object[] { jobIdPub });

				job = lJobVersion;				
			}			
			
			// Still null only when a JOB_ID was given; an archived lookup by public id has already
			// set job or thrown.
			if (job == null)
			{				
				job = AbstractFactory.getObjectFromID(ScheduledSOICommand.class, new Serializable[] { jobId });				
			}
				
			if (job == null) {
				//If jobId is not empty and still not found it means that it has been 
				//archived, so then load the job from the history table
				String jobIdPub = pInput.getStringValue("JOB_ID_PUB");
			
				// search in the archive (history table)
				ScheduledSOICommandDAO commandDao = ScheduledSOICommandFactory
						.getInstance().getScheduledSOICommandDAO();
				
				
				
				// jobIdPub may be absent here, since a JOB_ID alone is enough to reach this point.
				ScheduledSOICommandHistory lJobVersion = commandDao.findJobInHistoryTable(jobId, jobIdPub);
				
				if (lJobVersion == null)
					throw new ComponentException("SCS.JobNotFound", new Object[] {  jobId });
				
				job = lJobVersion;
			}
		

			// If the job is already running than we cannot modify it
			if (job.getStatus() == AbstractScheduledSOICommand.STATE_RUNNING) {
				// Running jobs raise a ValidationException; completed ones below raise a
				// ComponentException carrying the job id and public key.
				throw new ValidationException("SCS.CannotModifyRunningJobs");
			}

			// Cannot modify completed jobs
			if (job.getStatus() == AbstractScheduledSOICommand.STATE_CANCELLED || 
				job.getStatus() == AbstractScheduledSOICommand.STATE_FINISHED) {
				throw new ComponentException("SCS.CannotModifyCompletedJobs", new Object[] {
						job.getId(), job.getPublicKey() });
			}
			
			//
			// Determine what type of command being done against the job
			//
			char action = this.determineAction(pInput);
			// The principal of the current security context must be an SCSUserI.
			SCSUserI scsUser = SecurityContextHelper.getPrincipal(SCSUserI.class);
					
			// The permission check uses the action derived from STATE and runs before the update
			// copy, handler or field changes.
			scsUser.isAllowedToPerfromActionOnJobType(action, job.getJobType());
			
			// From here all writes, including the delete below, go to the update copy rather than
			// the object that was read.
			if (!job.isCloneForUpdate())
				job = (AbstractScheduledSOICommand) job.getInstanceForUpdate();
			
			// The handler runs before the input fields are applied, so it sees the job's values as
			// stored.
			if (action == JobTypeAction.ACTION_CANCEL)
			{	
				//Call the cancellation of the ScheduledSOICommandHandler of the job type
				String typeDesc = job.getJobType().getShortDescription();
				ScheduledSOICommandHandler handler = ScheduledSOICommandFactory.getInstance().getHandlerForJobType(typeDesc);
				handler.cancelation(job);
			}
			
			// Input fields are copied onto the job for every action, cancellation included.
			SCSHelper.fromSVLObject(pInput, job);
			
		    // Only live jobs get here: the history entry is marked cancelled and the live row is
		    // deleted. An archived job is left in the history table.
		    if (action == JobTypeAction.ACTION_CANCEL &&
			    job instanceof ScheduledSOICommand) 
			{
		    	ScheduledSOICommandHistory historyEntry = ((ScheduledSOICommand) job).getHistoryJob();
		    	
		    	historyEntry.setStatus(AbstractScheduledSOICommand.STATE_CANCELLED);
		    	historyEntry.setLastModificationDate(new Date());
		    	
		    	job.delete();
		    }
		}
		
	
		protected char determineAction(SVLObject pInput)throws InvalidParameterTypeException
		{
			// STATE maps to cancel or activate; any other value means a plain modify.
			char inputState = pInput.getCharValue("STATE");
			
			if (AbstractScheduledSOICommand.STATE_CANCELLED == inputState)
			{
				return JobTypeAction.ACTION_CANCEL;
			}
			if (AbstractScheduledSOICommand.STATE_ACTIVE == inputState)
			{
				return JobTypeAction.ACTION_ACTIVATE;
			}
			
			return JobTypeAction.ACTION_MODIFY;
		}
		
		/** Initialize - to be implemented by all domain services **/
		public void initialize()
		{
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
		public static ScheduledJobWrite getInstance()
		{
			if (_instance == null)
			{
				_instance = new ScheduledJobWrite();
			}
			return _instance;
		}
}
