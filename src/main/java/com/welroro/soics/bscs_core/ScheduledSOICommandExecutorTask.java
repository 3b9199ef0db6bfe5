package com.welroro.soics.bscs_core;

import com.welroro.ccb.common.soi.ExchangeFormatFactory;
import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.SVLObjectList;
import com.welroro.ccb.common.soi.ServiceAccessor;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.func.ect.SystemException;
import com.welroro.ccb.func.ect.ValidationException;
import com.welroro.ccb.func.log.thread.ThreadNameModifier;
import com.welroro.ccb.func.spring.ApplicationContextHolder;
import com.welroro.ccb.sfw.application.ServiceContext;
import com.welroro.ccb.sfw.domain.Task;
import com.welroro.ccb.sfw.domain.TransactionContext;
import com.welroro.ccb.sfw.domain.WorkerThread;
import com.welroro.ccb.sfw.license.LicenseInitializer;
import com.welroro.ccb.sfw.license.LicenseUtilsFacade;
import com.welroro.ccb.sfw.security.User;
import com.welroro.ccb.sfw.security.core.authority.RoleGrantedAuthority;
import com.welroro.ccb.sfw.utilities.NullConversion;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.security.access.intercept.RunAsUserToken;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;

/**
 * Runs one scheduled command job on a worker thread: it opens an SOI session as the initiator,
 * runs each command through the type handler, then records history and deletes or reschedules the
 * job.
 */
public class ScheduledSOICommandExecutorTask extends Task {

	/**
	 * Logger
	 */
	protected final static Logger _log = Logger.getLogger( "SystemLog");
	
	private static final String KEY = "KEY";
	private static final String VALUE = "VALUE";	

	private static final String USER = "USER";
	private static final String USER_ROLE = "USER_ROLE";
	private static final String BU_ID = "BU_ID";
	private static final String DEALER_ID = "DEALER_ID";
	private static final String CP_ID = "CP_ID";
	private static final String PROCESS = "PROCESS";

	private static final String VALUES = "values";	

	private static final String SESSION_CHANGE = "SESSION.CHANGE";
	
	private ScheduledSOICommand _job;
	private ServiceAccessor _accessor;
	private ScheduledSOICommandHandler _handler;
	
	/**
	 * Spring bean to retrieve user detail per username
	 */
	protected static UserDetailsService _userDetailsService ;

	public ScheduledSOICommandExecutorTask() {
		super();
	}

	/**
	 * @param pJob
	 */
	public ScheduledSOICommandExecutorTask(ScheduledSOICommand pJob) {
		super();
		_job = pJob;
		// The handler is resolved in the constructor from the job type's short description, so the
		// no-arg constructor leaves both _job and _handler null.
		_handler = getJobHandler();
	}

	/**
	 * Perform the task by calling the command
	 * 
	 * @see ScheduledSOICommandExecutorJob#execute(org.quartz.JobExecutionContext)
	 */
	@Override
	public void perform() throws SystemException, ComponentException, ValidationException {
		
		_accessor = getServiceAccessor();

		ServiceContext lServiceContext = ServiceContext.createNew();
		
		ThreadNameModifier threadNameModifier = ThreadNameModifier.NULL_OBJECT;
		try {
			initSession(_accessor);

			/*
			 * Initialize context is performed thrice here! 
			 * This is necessary to reload job/context in each status to 
			 * retrieve a new persistent instance that is not coupled
			 * to commited persistent instances.
			 */
			ScheduledSOICommand job = initializeContext(lServiceContext, _job);
			
			threadNameModifier = new ScheduledSOICommandExecutorTaskThreadNameModifier( job).modify();
			
			// Handler hooks return CONTINUE to proceed. Any other value skips the step without it being
			// treated as an error.
			if (ScheduledSOICommandHandler.CONTINUE == _handler.preExecution( job)) {			
				final SVLObjectList commandList = job.getCommandList();
				SVLObject result = null;
				if (commandList != null) { 
					final int lSize = commandList.size();
					for (int  i = 0; i < lSize; i++) {
						final SVLObject commandDetails = commandList.get( i);
						final String commandName = commandDetails.getStringValue("COMMAND_NAME");
						final SVLObject commandArguments = commandDetails.getSVLObject("COMMAND_INPUT");
						// The contract id takes precedence, so CS_ID is set only when no contract
						// id is present. This mutates the stored command input in place.
						if ( ! NullConversion.isNull(job.getContractId())) {
							commandArguments.setValue("CO_ID", job.getContractId());
						} else if ( ! NullConversion.isNull(job.getCustomerId())) {
							commandArguments.setValue("CS_ID", job.getCustomerId());
						}
						
						if (ScheduledSOICommandHandler.CONTINUE == _handler.beforeCommandExecution( commandName, i, commandArguments, _accessor)) {
							result = performExecute(commandName, commandArguments);
							_handler.afterCommandExecution( commandName, i, result, _accessor);
						}
					}
				}
				
				// The SOI side is committed before the job row is reloaded and updated, so an
				// error after this point cannot roll back commands that have already run.
				doCommitAccessor();
				
				/*
				 * Initialize context is performed thrice here! 
				 * This is necessary to reload job/context in each status to 
				 * retrieve a new persistent instance that is not coupled
				 * to commited persistent instances.
				 */
				job = initializeContext(lServiceContext, _job);
				
				if (ScheduledSOICommandHandler.CONTINUE == _handler.postExecution( job, result)) {			
					createHistoryEntry( job, job.isAsynchronous() ? ScheduledSOICommand.STATE_RUNNING : ScheduledSOICommand.STATE_FINISHED);
					if (job.isRecurring()) {
						processRecurringJobFinish( job);
					} else {
						processJobFinish( job);
					}
				}
			}
			
			// On the normal path the context was just set by initializeContext, so this reload
			// happens only if something cleared it.
			if ( ! ServiceContext.isCurrentContextAvailable()) {
				/*
				 * Initialize context is performed thrice here! 
				 * This is necessary to reload job/context in each status to 
				 * retrieve a new persistent instance that is not coupled
				 * to commited persistent instances.
				 */
				job = initializeContext(lServiceContext, _job);
			}

			doLocalCommit();
			
		} catch (final Throwable e) {
			try {
				if (_log.isLoggable(Level.INFO)) {
					_log.log(Level.INFO, "Unable to successfully execute job with Id '" + _job.getId() + '\'', e);
				}
				// Rollback runs before the error bookkeeping. If rollback throws, the finally
				// block still records the error, and that exception then replaces e.
				_accessor.rollback();
			} finally {
				// The job is reloaded after the rollback so its error status is written on a fresh
				// instance, not one tied to the failed transaction.
				final ScheduledSOICommand job = initializeContext(lServiceContext, _job);
				
				_handler.onError( job, e);
				
				if (job.isRecurring()) {
					handleRecurringJobError( job, e);
				} else {
					handleNonRecurringJobError( job, e);
				}
				// Error state is committed locally. If that commit fails too, doLocalCommit rolls
				// back and rethrows it to the worker thread.
				doLocalCommit();
			}
		}finally{
			threadNameModifier.reset();
		}
	}

	protected void doCommitAccessor() throws ComponentException {
		_accessor.commit();
	}

	protected SVLObject performExecute(String commandName, SVLObject commandArguments) throws ComponentException {
		return _accessor.execute(commandName, commandArguments);
	}

	protected ScheduledSOICommandHandler getJobHandler() {
		return ScheduledSOICommandFactory.getInstance().getHandlerForJobType(_job.getJobType().getShortDescription());
	}

	protected void doLocalCommit() throws ComponentException {
		try {
			TransactionContext.getCurrent().commit();
		} catch (Throwable e) {
			// A failed commit is rolled back, logged and rethrown, so perform records the job as
			// failed instead of leaving it running.
			TransactionContext.getCurrent().rollback();
			_log.log(Level.SEVERE, "Unable to commit changes for job Id '" + _job.getId() + "' to database.", e);
			throw e;
		}
	}

	protected ServiceAccessor getServiceAccessor() {
		return WorkerThread.getServiceAccessor();
	}

	protected void processJobFinish(ScheduledSOICommand job) throws ComponentException {
		job.delete();
	}

	protected void processRecurringJobFinish(ScheduledSOICommand job)
			throws ComponentException {
		// A recurring job is reset to status 'a' with a cleared execution id and error, making it
		// selectable again at its next date.
		job.setNextExecutionDate();
		job.setStatus( ScheduledSOICommand.STATE_ACTIVE);
		job.resetJobExecutionId();
		job.setErrorDescription( "");
	}

	protected void handleRecurringJobError(ScheduledSOICommand job, Throwable e)
			throws ComponentException {
		// A recurring failure is kept only in the history entry with status 'f'. The job itself
		// returns to 'a' with an empty error description.
		final ScheduledSOICommandHistory historyEntry = createHistoryEntry( job, ScheduledSOICommand.STATE_FAILED);
		historyEntry.setException( e);
		job.setNextExecutionDate();
		job.setStatus( ScheduledSOICommand.STATE_ACTIVE);
		job.setErrorDescription( "");
		job.resetJobExecutionId();
	}

	protected void handleNonRecurringJobError(ScheduledSOICommand job, Throwable e)
			throws ComponentException {
		job.setStatus( ScheduledSOICommand.STATE_FAILED);
		job.setException( e);
	}

	/**
	 * Create and set worker execution context
	 * 
	 * @param pContext the context to initialize
	 * @param pJob the job to get instance from for updating
	 * @return the context for updating for later use
	 * @throws ComponentException 
	 */
	protected ScheduledSOICommand initializeContext(final ServiceContext pContext, final ScheduledSOICommand pJob) throws ComponentException {
		// The pJob argument is not used. The reload always goes through _job.
		ServiceContext.setCurrent( pContext);
		RunAsUserToken runAsUserToken = getUser(_job.getInitiator(), _job.getInitiatorRole());
		ServiceContext.getCurrent().setAuthentication( runAsUserToken);
		
		return (ScheduledSOICommand) _job.getInstanceForUpdate();
	}

	/**
	 * Retrieve a user by username (using spring bean) and create the corresponding {@link RunAsUserToken} 
	 * 
	 * @param pUsername the username of the user to retrieve
	 * @param pRole the role of the user to use if user cannot retrieved (normally for externalized users)
	 * 
	 * @return the created Runas user token
	 */
	private RunAsUserToken getUser(String pUsername, String pRole) {
		RunAsUserToken runAsUserToken = null;
		if (_userDetailsService == null) {

			// The bean is looked up once and cached in a static field shared by all tasks. The
			// unsynchronized check can let concurrent threads each fetch it.
			_userDetailsService = (UserDetailsService) ApplicationContextHolder.getApplicationContext().getBean("userDetailsService");
		}

		final UserDetails user = _userDetailsService.loadUserByUsername(pUsername);

		// The null branch only runs when the service returns null. Spring implementations usually
		// throw UsernameNotFoundException instead, which would end up in perform's error path.
		if (user != null) {
			runAsUserToken = new RunAsUserToken("", user, null,
						user.getAuthorities(), null);
		}else{
			// The fallback user gets a single authority built from pRole with id 1.
			final List<RoleGrantedAuthority> authorities= Collections.singletonList( new RoleGrantedAuthority(1L, pRole));
			runAsUserToken = new RunAsUserToken("", new User( pUsername, authorities), null,
					authorities , null);
		}
		return runAsUserToken;
	}

	/**
	 * Create a new history entry (without saving) and set the valuesfrom given parameters
	 * 
	 * @param pJob the job to create the history entry for
	 * @param pStatus the status to initialize the created history entry with
	 * @return the created history entry
	 * @throws ComponentException
	 */
	protected ScheduledSOICommandHistory createHistoryEntry( final ScheduledSOICommand pJob, final char pStatus) throws ComponentException {
		ScheduledSOICommandHistory historyEntry = pJob.getHistoryJob();
		historyEntry.setStatus(pStatus);			
		historyEntry.setExecutionDate( new Date());
		
		return historyEntry;
	}

	/**
	 * Initialize the session and set
	 * <ul>
	 * 	<li>Initiator as User
	 * 	<li>Initiator role as User Role (if licensed and available)
	 *  <li>Bu (if available)
	 *  <li>Dealer (if available)
	 *  <li>Content provider (if available)
	 *  <li>Process (if available)
	 * </ul>
	 * @param pServiceAccessor
	 * @throws ComponentException
	 */
	protected void initSession(ServiceAccessor pServiceAccessor) throws ComponentException {
		SVLObject sessionData = ExchangeFormatFactory.instance().createSVLObject();
		SVLObjectList values = ExchangeFormatFactory.instance().createSVLObjectList();
		sessionData.setValue(VALUES, values);
		values.add(this.createKeyValueSVLObject(USER, _job.getInitiator()));
			
		// The role is sent only when the on-behalf external user license feature is active and the
		// role is non-empty.
		if(LicenseUtilsFacade.checkLicense(new LicenseInitializer.LicenseFeature[]{LicenseInitializer.LicenseFeature.LHS_BSCS_ON_BEHALF_EXTERNAL_USER}) && _job.getInitiatorRole() != null && _job.getInitiatorRole().length() > 0){
			values.add(this.createKeyValueSVLObject(USER_ROLE, _job.getInitiatorRole()));
		}
		
		if (!NullConversion.isNull(_job.getBusinessUnitId())) {
			values.add(createKeyValueSVLObject(BU_ID, String.valueOf(_job.getBusinessUnitId())));
		}
		if (!NullConversion.isNull(_job.getDealerId())) {
			values.add(createKeyValueSVLObject(DEALER_ID, String.valueOf(_job.getDealerId())));
		}
		if (!NullConversion.isNull(_job.getContentProviderId())) {
			values.add(createKeyValueSVLObject(CP_ID, String.valueOf(_job.getContentProviderId())));				
		}	
		if (!NullConversion.isNull(_job.getProcess())) {
			values.add(createKeyValueSVLObject(PROCESS, _job.getProcess()));				
		}

		// The session change runs before any command, so commands execute under the initiator's
		// user, business unit, dealer and process.
		pServiceAccessor.execute(SESSION_CHANGE, sessionData);			
	}

	private SVLObject createKeyValueSVLObject(final String pKey, final String pValue) {
		SVLObject value = ExchangeFormatFactory.instance().createSVLObject();
		value.setValue(KEY, pKey);
		value.setValue(VALUE, pValue);
		return value;
	}

	/**
	 * @return the _job
	 */
	public ScheduledSOICommand getJob() {
		return _job;
	}

	/**
	 * @return the _handler
	 */
	public ScheduledSOICommandHandler getHandler() {
		return _handler;
	}
}
