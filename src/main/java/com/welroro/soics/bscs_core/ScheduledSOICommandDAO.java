package com.welroro.soics.bscs_core;

import com.welroro.ccb.func.ect.ComponentException;

import java.util.List;

/**
 * ScheduledSOICommandDAO: DAO Interface for the Scheduled Jobs in the database.
 * 
 */
public interface ScheduledSOICommandDAO {

	/**
	 * Method for getting due scheduled jobs. <br>
	 * <p>
	 * If pBussinesUnits != null, then only jobs for the contained business units will be returned.
	 * If pJobTypes != null then only jobs of these jobTypes will be returned. <p>
	 * No time is associated with the parameters.
	 *
	 * @param pBussinessUnits String array of IDs of Business Units.
	 * @param pJobTypes List of job types.
	 * @param pJobId Long that specifies if the search will be for one job or all
	 *
	 * @return List containing due jobs.
	 */
	
	public List<ScheduledSOICommand> getScheduledSOICommands(String[] pBussinessUnits, List<ScheduledJobType> pJobTypes, Long pJobId);
	
	/**
	 * Method for setting the status of the jobs -  Running, Completed or Error <br>
	 * No time is associated with the parameters.
	 * <p>
	 *
	 * @param pJobState the state the jobs are set to.
	 * @param pBussinessUnits String array of IDs of Business Units.
	 * @param pJobTypes List of job types.
	 * @param pErrorDesc String containing the Error Description the job is about to be set.
	 * @param pJobExecutionId long containing the JobExecutionId of the job
	 *
	 * @throws ComponentException Throws ComponentException in case of any error
	 */
	public void setJobState(char pJobState, String[] pBussinessUnits, List<ScheduledJobType> pJobTypes, 
			String pErrorDesc, long pJobExecutionId) throws ComponentException;
	
	
	/**
	 * Method for searching Scheduled Job in the SCHEDULED_JOB_HISTORY table
	 * <p>
	 * @param pId Long which will contain the primary Key
	 * @param pCode String containing the public key
	 *
	 * @return a <code>ScheduledSOICommandHistory</code> object if the job is found or null otherwise
	 *
	 * @throws ComponentException
	 */
	ScheduledSOICommandHistory findJobInHistoryTable(long pId, String pCode) throws ComponentException;
	

}
