package com.welroro.soics.bscs_core.jobhandler;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.domain.TransactionContext;
import com.welroro.ccb.sfw.utilities.NullConversion;
import com.welroro.soics.bscs_core.ScheduledSOICommand;

import java.util.Vector;

import org.eclipse.persistence.queries.DataReadQuery;
import org.eclipse.persistence.sessions.Session;

/**
 * Specialization of Class {@link BatchExecutionJobHandler}.<p>
 * 
 * The given job won't be executed if there is another {@link ScheduledSOICommand} with the same "job type" 
 * whose status in the table "scheduled_job" is 'r'. Jobs with other "job types" are not considered.<p>
 * 
 * In that case a recurring job gets the status 'a' and is not executed; a non-recurring job
 * fails with the error "SCS.MutualPAJobsNotAllowed".
 */
public class BatchExecutionJobHandlerPAE extends BatchExecutionJobHandler{
	
	//paramater name for job id
	private static final String JOB_ID = "JOB_ID";
	//parameter name for job_type_id
	private static final String JOB_TYPE_ID ="JOB_TYPE_ID";

	/**
	 * Excluding the job's own id keeps the job from blocking itself; only rows with status 'r' and
	 * the same job type id count.
	 */
	private static final String JOB_TYPE_QUERY = "select 1 from scheduled_job where job_id <> #"+JOB_ID
							+" and job_type_id = #"+JOB_TYPE_ID+" and job_status = 'r'"; 
	
	@Override
	public int preExecution(ScheduledSOICommand pJob)
			throws ComponentException {
		
		int lPreExecution = CONTINUE; 

	    Session uow = TransactionContext.getCurrent().getUnitOfWork();

	    DataReadQuery drq = new DataReadQuery();
	    Vector result;

	    //Precondition: only one job of the same job type in status 'r' at one time
	    drq.setSQLString(JOB_TYPE_QUERY);
	    // Argument names must match the #JOB_ID and #JOB_TYPE_ID markers, and the parameter values
	    // below must be in the same order.
	    drq.addArgument(JOB_ID);
	    drq.addArgument(JOB_TYPE_ID);
	    
	    Vector<Object> lParameter = new Vector<Object>(2);
	    lParameter.add(pJob.getId());
	    lParameter.add(pJob.getJobType().getId());

	    result = (Vector) uow.executeQuery(drq, lParameter);

	    // Any matching row is enough, since the query returns a constant and not a count.
	    if (!result.isEmpty()) {
	      //a recurring job is not executed now
	    	if (isRecurringJob(pJob)){
	  			pJob.setStatus(ScheduledSOICommand.STATE_ACTIVE);
	  			lPreExecution = SKIP;
	  		} else {
	  			// A one-off job is not postponed here; it fails instead, so the caller sees the
	  			// conflict.
	  			throw new ComponentException("SCS.MutualPAJobsNotAllowed");
	  			
	  		}
          	    	
	    } else {
	    	lPreExecution = super.preExecution(pJob);
	    }
	    
	    return lPreExecution;
	    
	}

	private boolean isRecurringJob(ScheduledSOICommand pJob) {
		// A job counts as recurring only when its recurring period is not the null value.
		if (!NullConversion.isNull(pJob.getRecurringPeriod())){
			return true;
		} else {
			return false;
		}
	}
}
