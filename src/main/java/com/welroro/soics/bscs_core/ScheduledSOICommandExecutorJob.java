package com.welroro.soics.bscs_core;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.func.ect.SystemException;
import com.welroro.ccb.func.reg.RegistryEntry;
import com.welroro.ccb.func.reg.RegistryNode;
import com.welroro.ccb.func.util.ReflectionUtils;
import com.welroro.ccb.sfw.application.ServiceContext;
import com.welroro.ccb.sfw.domain.Manager;
import com.welroro.ccb.sfw.domain.Task;
import com.welroro.ccb.sfw.domain.WorkerDeath;
import com.welroro.frameworkExtension.bscs_core.JobInitializer;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.SchedulerContext;
import org.quartz.SchedulerException;
import org.quartz.StatefulJob;

/**
 * Scans for due scheduled jobs and enqueue commands for execution
 */
public class ScheduledSOICommandExecutorJob implements JobInitializer, StatefulJob
{
	/**
	 * Logger
	 */
	protected static final Logger _log = Logger.getLogger("SystemLog");

	/**
	 * Key for @link {@link JobDetail#getJobDataMap()}
	 */
	public static final String BUSINESS_UNITS = "businessUnits";

	/**
	 * Key for @link {@link JobDetail#getJobDataMap()}
	 */
	public static final String JOB_TYPES = "jobTypes";

	/**
	 * Key for @link {@link JobDetail#getJobDataMap()}
	 */
	public static final String JOB_TYPE_HANDLER_CLASS= "JobTypeHandlerClass";

	/**
	 * Key for @link {@link JobDetail#getJobDataMap()}
	 */
	public static final String WORKER_THREAD_COUNT= "workerThreadCount";
	/**
	 * Key for @link {@link JobDetail#getJobDataMap()}
	 */
	public static final String USER= "user";
	/**
	 * Key for @link {@link JobDetail#getJobDataMap()}
	 */
	public static final String PASSWORD= "password";
	/**
	 * Key for @link {@link JobDetail#getJobDataMap()}
	 */
	public static final String SOI_NAME= "soiName";
	/**
	 * Key for @link {@link JobDetail#getJobDataMap()}
	 */
	public static final String SOI_VERSION= "soiVersion";

	/**
	 * Key for @link {@link JobDetail#getJobDataMap()}
	 */
	public static final String EXECUTER_TASK_IMPL= "executerTaskImpl";
	
	/**
	 * Default worker thread count for the manager
	 */
	private static final int DEFAULT_WORKER_THREAD_COUNT = 1;

	/**
	 * User to use within worker manager
	 */
	private String _user;
	/**
	 * Password to use within worker manager
	 */
	private String _password;
	/**
	 * Name of SOI (i.e. BSCSiX) to use within worker manager
	 */
	private String _soiName;
	/**
	 * Version of SOI (i.e. 5.1) to use within worker manager
	 */
	private String _soiVersion;
	/**
	 * Name of a class that extends ScheduledSOICommandExecutorTask
	 */
	private String _executerTaskImpl;
	
	/**
	 * Number of worker threads used by the executer worker thread manager (not by the job itself, 
	 * but to create the appropriate number of worker threads)
	 */
	private int _workerThreadCount;

	/**
	 * Array of business units to which this job is restricted 
	 */
	private String[] _businessUnits;

	/**
	 * Vector of job types to which this job is restricted
	 * 
	 * @see ScheduledJobType
	 */
	private Vector<ScheduledJobType> _jobTypes;


	/**
	 * Get a mandatory attribute to be set from a {@link RegistryNode}
	 * 
	 * @param pKey the key to save an error message (if not found)
	 * @param pEntry the registry entry to read the value from
	 * @return the retrieved value (if not null)
	 * 
	 * @throws SystemException if the entry or its value is missing
	 */
	private String getMandatoryAttribute(final String pKey, final RegistryEntry pEntry) {
		if(pEntry == null || pEntry.getValue() == null){
			throw new SystemException("SCS.MissingRegistryKey", new Object[] {pKey});			
		}

		return pEntry.getValue();
	}

	/**
	 * Initialize by parsing job details and processing known keys
	 * 
	 * @param pJobDetail the job detail used to initialize {@link #execute}
	 * @param pJobDetailsNode the registry node used to initialize {@link #execute}
	 * 
	 * @throws ComponentException
	 * @see #BUSINESS_UNITS
	 * @see #JOB_TYPES
	 * @see ScheduledSOICommandFactory#getJobType(String)
	 */
	@Override
	public void initialize(JobDetail pJobDetail, RegistryNode pJobDetailsNode) throws ComponentException {
		// Values read here go only into the job data map. The instance fields _user, _password,
		// _soiName, _soiVersion, _executerTaskImpl and _workerThreadCount are filled only through
		// their setters, so execute sees them only when the scheduler applies the map to them.
		final JobDataMap jobData = pJobDetail.getJobDataMap();
		if (pJobDetailsNode != null) {
			// Each mandatory key throws SystemException "SCS.MissingRegistryKey" when its entry or
			// value is missing, so any later put never happens.
			jobData.put(USER, getMandatoryAttribute(USER, pJobDetailsNode.getEntry(USER)));
			jobData.put(PASSWORD, getMandatoryAttribute(PASSWORD, pJobDetailsNode.getEntry(PASSWORD)));
			jobData.put(SOI_NAME, getMandatoryAttribute(SOI_NAME, pJobDetailsNode.getEntry(SOI_NAME)));
			jobData.put(SOI_VERSION, getMandatoryAttribute(SOI_VERSION, pJobDetailsNode.getEntry(SOI_VERSION)));
			// This entry is optional. When it is missing, getExecuterTaskImpl stays null and the
			// default ScheduledSOICommandExecutorTask is used.
			RegistryEntry entry= pJobDetailsNode.getEntry(EXECUTER_TASK_IMPL);
			if(entry != null){
				jobData.put(EXECUTER_TASK_IMPL, entry.getValue());
			}
			entry = pJobDetailsNode.getEntry(BUSINESS_UNITS);
			if (entry != null) {
				String buIds = entry.getValue();
				// An empty value leaves _businessUnits untouched (null on a fresh instance), and
				// no map entry is written. A value like "1,,3" yields three elements, the middle
				// one empty, because split drops only trailing empties.
				if (buIds != null && buIds.length() >= 1) {
					_businessUnits = buIds.split(",");
					jobData.put(BUSINESS_UNITS, _businessUnits);
					if (_log.isLoggable(Level.FINEST)) {
						_log.finest("Job '" + pJobDetail.getName() + "' initialized with businessUnits (" + Arrays.asList(_businessUnits) + ')');
					}
				} else {
					if (_log.isLoggable(Level.FINEST)) {
						_log.finest("Job '" + pJobDetail.getName() + "' initialized with no business units");
					}
				}
			}
			entry = pJobDetailsNode.getEntry(WORKER_THREAD_COUNT);
			int workerThreadCount;
			if (entry != null) {
				// A zero or negative count is clamped to 1. For example, a registry value of 0
				// stores 1 and a value of 4 stores 4.
				workerThreadCount= entry.intValue();
				if(workerThreadCount < 1){
					jobData.put( WORKER_THREAD_COUNT, 1);
				}else{
					jobData.put( WORKER_THREAD_COUNT, workerThreadCount); 
				}
				
			}else{
				jobData.put( WORKER_THREAD_COUNT, DEFAULT_WORKER_THREAD_COUNT); 
			}

			RegistryNode node = pJobDetailsNode.getNode(JOB_TYPES);
			if (node != null) {
				final RegistryNode[] jobTypesNode = node.listNodes();
				if (jobTypesNode != null && jobTypesNode.length > 0) {
					// The vector is created only when at least one child node exists. If every
					// name is unknown, it stays empty rather than null.
					_jobTypes = new Vector<ScheduledJobType>();
					for (int i= 0; i < jobTypesNode.length; i++) {
						final RegistryNode jobTypeNode = jobTypesNode[i];
						final ScheduledJobType jobType= ScheduledSOICommandFactory.getInstance().getJobType(jobTypeNode.getName());
						if (jobType == null) {
							if (_log.isLoggable(Level.INFO)) {
								_log.info("Cannot get job type instance for job type '" + jobTypeNode.getName() + '\'');
							}
						} else {
							_jobTypes.add(jobType);
							RegistryEntry handlerClassEntry = jobTypeNode.getEntry(JOB_TYPE_HANDLER_CLASS);
							if(handlerClassEntry != null){
								// The handler class is registered against the node name in the
								// shared factory, so it affects every job that resolves this type
								// name through the factory.
								ScheduledSOICommandFactory.getInstance().setHandlerForJobType(jobTypeNode.getName(), handlerClassEntry.getValue());
							}
						}
					}
					if (_log.isLoggable(Level.FINEST)) {
						_log.finest("Job '" + pJobDetail.getName() + "' initialized with job types (" + _jobTypes + ')');
					}
				}
			}
		}
		// This runs even when pJobDetailsNode is null, so the map may get a null JOB_TYPES value.
		jobData.put(JOB_TYPES, _jobTypes);
	}

	/**
	 * Get a task for the scheduled job command
	 * 
	 * @param pJob the scheduled job command to create the task for
	 * @return the created executer task 
	 */
	protected Task getExecuterTaskImpl(ScheduledSOICommand pJob){
		// With no class name configured, the built-in task is used. Otherwise the named class
		// needs a public constructor taking one ScheduledSOICommand.
		if(getExecuterTaskImpl() == null){
			return new ScheduledSOICommandExecutorTask( pJob);
		}
		
		try {
			return (Task)ReflectionUtils.createObject(getExecuterTaskImpl(), new Class[]{ScheduledSOICommand.class}, new Object[]{pJob});
		}catch(SystemException e){
			_log.severe("Unable to create new executer task instance. Please check your registry entries with key '" + EXECUTER_TASK_IMPL + "'. Used value was " + getExecuterTaskImpl());
			// The failure is logged and rethrown. In execute this escapes the loop, the tasks
			// already queued are finished, and it goes to the outer Throwable handler.
			throw e;
		}
	}
	
	/**
	 * Implementation of {@link StatefulJob} interface
	 * 
	 * @param pContext the job exec context as used by quartz scheduler
	 * 
	 * @see ScheduledSOICommandDAO#getScheduledSOICommands
	 */
	@Override
	public void execute(final JobExecutionContext pContext) {
		if (_log.isLoggable(Level.FINE)) {
			_log.fine("Job execution engine " + pContext.getJobDetail().getName() + " started...");
		}
		SchedulerContext schedulerContext = null;
		try {
			schedulerContext = pContext.getScheduler().getContext();
		} catch ( final SchedulerException ex ) {
			logFailedJobExecution( pContext, _soiName, _soiVersion, ex);
			return;
		}

		// "JOB_ID" is read from the scheduler-wide context, not per job, and is removed in
		// finally. A null value is passed through to the DAO query as is.
		final Long jobId= (Long)schedulerContext.get( "JOB_ID");
		ServiceContext lCurrentServiceContext= null;
		try {
			// A fresh ServiceContext is made current for the DAO query. Its transaction context is
			// disposed in finally on every path once created.
			lCurrentServiceContext= ServiceContext.createNew();
			ServiceContext.setCurrent( lCurrentServiceContext);
			
			final ScheduledSOICommandDAO commandDao = ScheduledSOICommandFactory.getInstance().getScheduledSOICommandDAO();
			final List<ScheduledSOICommand> jobs = commandDao.getScheduledSOICommands(_businessUnits, _jobTypes, jobId);
			
			Manager manager= null;
			
			try {
				for (final Iterator<ScheduledSOICommand> jobIter= jobs.iterator(); jobIter.hasNext();) {
					final ScheduledSOICommand job= jobIter.next();
					// The task is built before the manager exists, so a bad task class fails even the
					// first job before any manager is started.
					final Task executionTask = getExecuterTaskImpl(job);
					// The manager is created lazily on the first job, so an empty result list starts
					// no worker threads.
					if (manager == null) {
						try {
							if (_log.isLoggable(Level.FINE)) {
								_log.fine("Creating new worker thread manager. " +
										"Managed Threads: " + _workerThreadCount + " / User: " + _user);
							}
							
							manager = new Manager("JobExecutionEngineManager_" + pContext.getJobDetail().getName(),
												_workerThreadCount, "SystemLog",
												_user, _password, _soiName, _soiVersion);
						} catch (final Throwable e) {
							// If manager creation fails, only the current job's execution is marked
							// 'a' and the loop stops. Remaining jobs are neither queued nor marked.
							commandDao.setJobState(ScheduledSOICommand.STATE_ACTIVE, _businessUnits, _jobTypes, e.getMessage(), job.getJobExecutionId());
							logFailedJobManager(pContext, _soiName, _soiVersion, e);
							break;
						}
					}
					manager.addTask( executionTask);
					
				}
			} finally {
				if (manager != null) {
					// Called once every task has been added, or when building or adding one failed,
					// so the worker threads always end. The false argument is passed as is to
					// Manager.finish.
					manager.finish(false);
				}
			}
		} catch ( final ComponentException e) {
			logFailedJobExecution( pContext, _soiName, _soiVersion, e);
		}catch (final InterruptedException e) {
			logFailedJobExecution( pContext, _soiName, _soiVersion, e);
		} catch (final WorkerDeath e) {
			logFailedJobExecution( pContext, _soiName, _soiVersion, e);
		} catch (final Throwable e) {
			logFailedJobExecution( pContext, _soiName, _soiVersion, e);
		} finally {
			// This is only reached after getContext succeeded (the earlier return skips the whole
			// try), so schedulerContext is non-null here.
			if ( jobId != null) {
				schedulerContext.remove( "JOB_ID" );
			}
			if ( lCurrentServiceContext != null) {
				try {
		            lCurrentServiceContext.getTCX().dispose();
				}
	            catch (Throwable t) {
	                _log.log(Level.WARNING, "Exception disposing transaction context: " + t, t);
	            }
			}
		}
	}


	
	/**
	 * Generically log a job execution error
	 * 
	 * @param pContext the job exec context as used by quartz scheduler
	 * @param pSoiName the name of the SOI
	 * @param pSoiVersion the version of the SOI
	 * @param ex the exception to log
	 */
	private static void logFailedJobExecution(final JobExecutionContext pContext, String pSoiName, String pSoiVersion, final Throwable ex) {
		_log.log(Level.SEVERE,
				"Error processing due jobs in SOI version " + pSoiName + " " + pSoiVersion + " for scheduled job: " + getJobDetails(pContext), ex);
	}

	/**
	 * Generically log a job worker manager start failure
	 * 
	 * @param pContext the job exec context as used by quartz scheduler
	 * @param pSoiName the name of the SOI
	 * @param pSoiVersion the version of the SOI
	 * @param ex the exception to log
	 */
	private static void logFailedJobManager(final JobExecutionContext pContext, String pSoiName, String pSoiVersion, final Throwable ex) {
		_log.log(Level.SEVERE,
				"Error creating manager in SOI version " + pSoiName + " " + pSoiVersion + " for scheduled job: " + getJobDetails(pContext), ex);
	}

	/**
	 * Get details as single string from the job execution context
	 * 
	 * @param pContext the job exec context as used by quartz scheduler
	 * 
	 * @return a string with job details such as name, description, etc.
	 * @see #execute(JobExecutionContext)
	 */
	private static String getJobDetails(final JobExecutionContext pContext) {
		return "Name: " + pContext.getJobDetail().getName()
				+ " Description: " + pContext.getJobDetail().getDescription()
				+ " Full name: " + pContext.getJobDetail().getFullName();
	}

	/**
	 * Get the business units configured for this job
	 * 
	 * @return the supported business units, may be <code>null</code>
	 */
	public String[] getBusinessUnits() {
		return _businessUnits;
	}

	/**
	 * Set the business units supported by this job
	 * 
	 * @param pBusinessUnits the business unit ids to set
	 */
	public void setBusinessUnits( final String... pBusinessUnits) {
		_businessUnits = pBusinessUnits;
	}

	/**
	 * Get the job types configured for this job
	 * 
	 * @return the supported job types, may be <code>null</code>
	 */
	public Vector<ScheduledJobType> getJobTypes() {
		return _jobTypes;
	}

	/**
	 * Set the job types configured for this job
	 * 
	 * @param pJobTypes the job types to set
	 */
	public void setJobTypes( final Vector<ScheduledJobType> pJobTypes) {
		_jobTypes= pJobTypes;
	}

	/**
	 * Get the configured number of worker threads to create in the executer worker manager
	 * 
	 * @return the number of worker threads
	 */
	public int getWorkerThreadCount() {
		return _workerThreadCount;
	}

	/**
	 * Set the number of worker threads to create in the executer worker manager
	 * 
	 * @param pWorkerThreadCount the number of worker threads to set
	 */
	public void setWorkerThreadCount(int pWorkerThreadCount) {
		_workerThreadCount = pWorkerThreadCount;
	}

	/**
	 * @return the _password
	 */
	public String getPassword() {
		return _password;
	}

	/**
	 * @param pPassword the _password to set
	 */
	public void setPassword(String pPassword) {
		_password = pPassword;
	}

	/**
	 * @return the _soiName
	 */
	public String getSoiName() {
		return _soiName;
	}

	/**
	 * @param pSoiName the _soiName to set
	 */
	public void setSoiName(String pSoiName) {
		_soiName = pSoiName;
	}

	/**
	 * @return the _soiVersion
	 */
	public String getSoiVersion() {
		return _soiVersion;
	}

	/**
	 * @param pSoiVersion the _soiVersion to set
	 */
	public void setSoiVersion(String pSoiVersion) {
		_soiVersion = pSoiVersion;
	}

	/**
	 * @return the _user
	 */
	public String getUser() {
		return _user;
	}

	/**
	 * @param pUser the _user to set
	 */
	public void setUser(String pUser) {
		_user = pUser;
	}

	/**
	 * @param pExecuterTaskImpl the _executerTaskImpl to set
	 */
	public void setExecuterTaskImpl(String pExecuterTaskImpl) {
		_executerTaskImpl = pExecuterTaskImpl;
	}

	/**
	 * @return the _executerTaskImpl
	 */
	public String getExecuterTaskImpl() {
		return _executerTaskImpl;
	}
}
