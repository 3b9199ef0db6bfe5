package com.welroro.soics.bscs_core.jobhandler;

import com.welroro.ccb.common.soi.ExchangeFormatFactory;
import com.welroro.ccb.common.soi.SVLNullConversion;
import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.SVLObjectList;
import com.welroro.ccb.common.soi.ServiceAccessor;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.soics.bscs_core.DefaultScheduledSOICommandHandler;
import com.welroro.soics.bscs_core.ScheduledSOICommand;

import java.util.HashMap;
import java.util.Map;

/**
 * Scheduled Job Handler that starts a batch job via a {@link ScheduledSOICommand}.<p>
 * 
 * Before execution the job id, the job type id and the job type short description
 * are stored per thread. When the command "BATCH_JOB.START" is executed, these values
 * are added to its "JOB_PARAMS" list (as KEY/VALUE entries). Every command additionally
 * receives the parameter SCHEDULED_JOB_ID.<p>
 * 
 * After execution the returned "JOB_EXECUTION_ID" is stored as batch id of the job.
 * If no positive id is returned, the job is no longer handled asynchronously.
 */
public class BatchExecutionJobHandler extends DefaultScheduledSOICommandHandler {

	//job parameter
	private static final String SCHEDULED_JOB_ID = "SCHEDULED_JOB_ID";
	private static final String SCHEDULED_JOB_TYPE_ID = "SCHEDULED_JOB_TYPE_ID";
	private static final String SCHEDULED_JOB_TYPE_SHDES = "SCHEDULED_JOB_TYPE_SHDES";
	
	//job parameters
	private ThreadLocal<Map<String,Object>> _jobParams = new ThreadLocal<Map<String,Object>>();
	
	
	@Override
	public int preExecution(ScheduledSOICommand pJob) throws ComponentException {
		// Built fresh on every run, so values from an earlier job on a reused thread are replaced,
		// never merged.
		Map<String,Object> jobParams = new HashMap<String, Object>();
		jobParams.put(SCHEDULED_JOB_ID, pJob.getId());
		jobParams.put(SCHEDULED_JOB_TYPE_ID, pJob.getJobType().getId());
		jobParams.put(SCHEDULED_JOB_TYPE_SHDES, pJob.getJobType().getShortDescription());
		// beforeCommandExecution reads this map on the same thread; if preExecution did not run
		// first on that thread, the lookups there fail on a null map.
		_jobParams.set(jobParams);
		// Marked asynchronous up front; postExecution turns this off again when no positive batch
		// id comes back.
		pJob.setAsynchronous(true);
		return CONTINUE;	
	}
	
	
	@Override
	public int beforeCommandExecution(String pCommandName, int pCommandNo,
			SVLObject pCommandArguments, ServiceAccessor pAccessor) {
		
			if ("BATCH_JOB.START".equals(pCommandName)){
				// pass job-parameters to be started batch process
				SVLObjectList jobParams = pCommandArguments.getSVLObjectList("JOB_PARAMS");
				if (jobParams == null){
					jobParams = ExchangeFormatFactory.instance().createSVLObjectList();
					pCommandArguments.setValue("JOB_PARAMS",jobParams);
				}
				
				// pass parameter SCHEDULED_JOB_ID
				SVLObject svl = ExchangeFormatFactory.instance().createSVLObject();
				svl.setValue("KEY", SCHEDULED_JOB_ID);
				// Values are passed as strings, while SCHEDULED_JOB_ID below is passed with its
				// original type.
				svl.setValue("VALUE", _jobParams.get().get(SCHEDULED_JOB_ID).toString());
				jobParams.add(svl);
				
				svl = ExchangeFormatFactory.instance().createSVLObject();
				svl.setValue("KEY", SCHEDULED_JOB_TYPE_ID);
				svl.setValue("VALUE", _jobParams.get().get(SCHEDULED_JOB_TYPE_ID).toString());
				jobParams.add(svl);
				
				svl = ExchangeFormatFactory.instance().createSVLObject();
				svl.setValue("KEY", SCHEDULED_JOB_TYPE_SHDES);
				svl.setValue("VALUE", _jobParams.get().get(SCHEDULED_JOB_TYPE_SHDES).toString());
				jobParams.add(svl);
				
			} 
			
			// pass the scheduled job id to every command
			pCommandArguments.setValue("SCHEDULED_JOB_ID", _jobParams.get().get(SCHEDULED_JOB_ID));
			
			return CONTINUE;
	}
	
	
	
	@Override
	public int postExecution(ScheduledSOICommand pJob, SVLObject pResult)
			throws ComponentException {
		
		long batchId = pResult.getLongValue("JOB_EXECUTION_ID");
		// A null JOB_EXECUTION_ID leaves both the batch id and the asynchronous flag as they were.
		if (!SVLNullConversion.isNull(batchId)){
			// Zero and negative ids both count as no valid batch id.
			if (batchId > 0){
				// set batch id into job
				pJob.setBatchId(batchId);
			} else {
				// no valid batch id: job is not handled asynchronously
				pJob.setAsynchronous(false);
			}
		}
		
		return CONTINUE;
	}
	
}
