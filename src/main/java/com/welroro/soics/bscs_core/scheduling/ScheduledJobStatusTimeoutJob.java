/*
 * Moves scheduled jobs that have stayed too long in one status to another status, using one SQL
 * UPDATE on SCHEDULED_JOB. The fields hold the statuses, the timeout, an optional reschedule
 * delay, an optional remark and optional exemption subqueries. getQuery builds these into the
 * statement text, and updateJobs runs it through the inherited JDBC template. execute wraps each
 * run in a transaction and logs any failure instead of rethrowing it. The timeout must be set
 * before the first run, because getTimeoutDate dereferences it.
 */
package com.welroro.soics.bscs_core.scheduling;

import com.welroro.ccb.func.config.annotation.DontObfuscate;
import com.welroro.ccb.sfw.scheduling.AbstractDatabaseConnectionAwareJob;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.Assert;

@DontObfuscate
public class ScheduledJobStatusTimeoutJob extends AbstractDatabaseConnectionAwareJob implements BeanNameAware
{

	private static final Logger LOG = Logger.getLogger("SystemLog");
	protected TransactionTemplate		_transactionTemplate				= null;
	private String						_currentStatus						= null;
	private String						_newStatus							= null;
	/**
	 * Age limit in minutes: a row is moved only when its LAST_MOD_DATE is older than this many
	 * minutes before now.
	 */
	private Long						_currentStatusTimeout				= null;
	/**
	 * Each entry is a SQL subquery that yields JOB_IDs to leave untouched, and each adds its own
	 * NOT IN clause, ANDed with the rest.
	 */
	private List<String>				_exemptedJobsQueries 				= null;
	/**
	 * Minutes from now to write as the next JOB_EXECUTION_DATE; null leaves that column unchanged.
	 */
	private Integer						_executeAgainIn						= null;
	private String						_timeoutRemark						= null;
	private String						_beanName = "";

	@DontObfuscate
	public ScheduledJobStatusTimeoutJob(PlatformTransactionManager transactionManager)
	{
		super();
		Assert.notNull(transactionManager, "The 'transactionManager' argument must not be null.");
		_transactionTemplate = new TransactionTemplate(transactionManager);
	}

	@DontObfuscate
	public void execute()
	{
		try
		{
			// TransactionTemplate rolls back on a runtime exception and rethrows it, and the catch
			// below then logs it, so a failed run leaves the table unchanged and the caller keeps
			// going.
			_transactionTemplate.execute(new TransactionCallbackWithoutResult()
			{

				protected void doInTransactionWithoutResult(TransactionStatus status)
				{
					LOG.finest("starting job " + _beanName + "...");
					updateJobs();
				}
			});
		}
		catch (Exception e)
		{
			LOG.log(Level.WARNING, "An error occured while executing the job " + _beanName, e);
		}
	}
	
	protected void updateJobs()
	{
		// The remark is bound to the query's one parameter.
		getJdbcTemplate().update(getQuery(), getTimeoutRemark() == null ? new Object[0] : new Object[] { getTimeoutRemark() });
	}


	/**
	 * Inlines the statuses and the date expressions as text; only the remark uses a bind
	 * placeholder. For example, new status X, current status Y, timeout 30 and no options give
	 * UPDATE SCHEDULED_JOB SJ SET SJ.JOB_STATUS = 'X' ,SJ.LAST_MOD_DATE = sysdate WHERE
	 * SJ.JOB_STATUS ='Y' AND SJ.LAST_MOD_DATE < sysdate-30/1440.
	 */
	protected String getQuery()
	{
		StringBuilder query = new StringBuilder();
		query.append("UPDATE SCHEDULED_JOB SJ ").append("SET SJ.JOB_STATUS = '").append(_newStatus)
			.append("' ").append(",SJ.LAST_MOD_DATE = sysdate ");
		
		if(getNextExecution() != null){			
			query.append(",SJ.JOB_EXECUTION_DATE = ").append(getNextExecution()).append(" ");
		}
		
		// The placeholder is added under the same null test that updateJobs uses to build its
		// argument array, so the number of ? marks and the number of arguments always match.
		if(getTimeoutRemark() != null){
			query.append(",SJ.REMARK = ? ");
		}

		query.append("WHERE SJ.JOB_STATUS ='").append(_currentStatus).append("'")
			.append(" AND SJ.LAST_MOD_DATE < ").append(getTimeoutDate());

		if(_exemptedJobsQueries != null){
			for(String excludedJobQuery : _exemptedJobsQueries){
				query.append(" AND SJ.JOB_ID NOT IN (").append(excludedJobQuery).append(")");
			}
		}
		
		return query.toString();
	}

	/**
	 * Oracle date arithmetic counts in days, so dividing by 1440 minutes per day turns the timeout
	 * into a fraction of a day: 60 yields sysdate-60/1440, one hour ago. A null timeout throws
	 * NullPointerException here, which execute logs.
	 */
	protected String getTimeoutDate()
	{
		// timeout is given in minutes
		return "sysdate-".concat(_currentStatusTimeout.toString()).concat("/1440");
	}
	
	/**
	 * Uses the same day-fraction form as getTimeoutDate, but forward in time: 15 yields
	 * sysdate+15/1440, fifteen minutes from now.
	 */
	protected String getNextExecution()
	{
		return (_executeAgainIn == null) ? null : "sysdate+".concat(_executeAgainIn.toString()).concat("/1440");
	}
	
	@DontObfuscate
	public String getCurrentStatus()
	{
		return _currentStatus;
	}

	@DontObfuscate
	@Autowired(required = true)
	public void setCurrentStatus(String currentStatus)
	{
		this._currentStatus = currentStatus;
	}

	@DontObfuscate
	public String getNewStatus()
	{
		return _newStatus;
	}

	@DontObfuscate
	@Autowired(required = true)
	public void setNewStatus(String newStatus)
	{
		this._newStatus = newStatus;
	}

	@DontObfuscate
	public Long getCurrentStatusTimeout()
	{
		return _currentStatusTimeout;
	}

	@DontObfuscate
	@Autowired(required = true)
	public void setCurrentStatusTimeout(Long currentStatusTimeout)
	{
		this._currentStatusTimeout = currentStatusTimeout;
	}

	@DontObfuscate
	public void setBeanName(String pBeanName)
	{
		this._beanName = pBeanName;
	}

	@DontObfuscate
	public List<String> getIgnoredJobsListName()
	{
		return _exemptedJobsQueries;
	}

	@DontObfuscate
	public void setExemptedJobsQueries(List<String> exemptedJobsQueries)
	{
		this._exemptedJobsQueries = exemptedJobsQueries;
	}

	@DontObfuscate
	public Integer getExecuteAgainIn()
	{
		return _executeAgainIn;
	}

	@DontObfuscate
	public void setExecuteAgainIn(Integer executeAgainIn)
	{
		this._executeAgainIn = executeAgainIn;
	}

	@DontObfuscate
	public String getTimeoutRemark()
	{
		return _timeoutRemark;
	}
	
	@DontObfuscate
	public void setTimeoutRemark(String timeoutRemark)
	{
		this._timeoutRemark = timeoutRemark;
	}

}
