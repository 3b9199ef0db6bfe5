package com.welroro.soics.bscs_core.jobhandler;

import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.SVLObjectList;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.domain.TransactionContext;

import java.util.Collections;
import java.util.List;

import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * Batch job handler that, on job creation, marks the RA processes given by the
 * "RA_PROCESS_ID" job parameters of the first command: in table RA_PROCESS
 * PROCESS_STATUS is set to 'w' and IN_WORK to 'X'.
 */
public class InstallSubscriberRABatchJobHandler extends BatchExecutionJobHandler {

	@Override
	public void creation(String pJobType, SVLObject pSVLObject) throws ComponentException {
		SVLObjectList commandList = pSVLObject.getSVLObjectList("COMMAND_LIST");
		// Only the first command's JOB_PARAMS are scanned; an empty command list makes this call
		// fail.
		SVLObject batchJobStartCommandInput = commandList.get(0).getSVLObject("COMMAND_INPUT");
		SVLObjectList jobParams = batchJobStartCommandInput.getSVLObjectList("JOB_PARAMS");
		for (int i = 0; i < jobParams.size(); i++) { 
			SVLObject jobParam = jobParams.get(i);
			if ("RA_PROCESS_ID".equals(jobParam.getValue("KEY"))){
				// The VALUE must already be a Long here; a value of another type fails the cast.
				Long raProcessId = (Long)jobParam.getValue("VALUE");
				// One update is run for each RA_PROCESS_ID entry, so duplicate ids simply update
				// the same row again.
				final String sql = "update RA_PROCESS set PROCESS_STATUS='w', IN_WORK='X' where RA_PROCESS_ID=#PID";		        
		        DataModifyQuery dmq = new DataModifyQuery();
		        dmq.addArgument("PID");
		        dmq.setSQLString(sql);
		        
		        List<Long> arguments = Collections.singletonList(raProcessId);
		        TransactionContext.getCurrent().getUnitOfWork().executeQuery(dmq, arguments);
			}
		}
	}
	
}
