package com.welroro.soics.bscs_core.jobhandler;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.domain.TransactionContext;
import com.welroro.soics.bscs_core.ScheduledSOICommand;

import java.util.Vector;

import org.eclipse.persistence.queries.DataReadQuery;
import org.eclipse.persistence.sessions.DatabaseRecord;
import org.eclipse.persistence.sessions.Session;

/**
 * Specialisation of the Job Handler class {@link BatchExecutionJobHandler} 
 * for the case of "MSISDN_CHANGE". <p>
 * 
 * Before execution the table "batch_msisdn_change_item" is queried for the number of rows
 * matching "status = 'f' or status is null". If there are no such rows, the job gets
 * the status 'a' and is not executed. Otherwise the parent's preExecution is performed.
 */
public class BatchExecutionJobHandlerNCR extends BatchExecutionJobHandler {

  private static final String ITEMS_COUNT_QUERY = "select count(*) as ITEMS_COUNT from batch_msisdn_change_item where status = 'f' or status is null";
  private static final String ITEMS_COUNT_ALIAS = "ITEMS_COUNT";

  /**
   * Adds a check for pending items before execution.
   * @param pJob the job
   * @return the execution flag, the subsequent method to be called
   * @throws ComponentException
   */
  @Override
  public int preExecution(ScheduledSOICommand pJob) throws ComponentException {
	  // The count runs in the current unit of work, so it reflects that transaction's view of the
	  // table.
	  Session unitOfWork = TransactionContext.getCurrent().getUnitOfWork();

	  // item query
	  DataReadQuery drq = new DataReadQuery();
	  Vector<Object> result = null;

	  // count items with status 'f' or without status
	  drq.setSQLString(ITEMS_COUNT_QUERY);
	  
	  // execute query
	  result = (Vector<Object>) unitOfWork.executeQuery(drq);

	  // verify result
	  DatabaseRecord dr = (DatabaseRecord) result.get(0);
	  // Read as Number because the numeric type of count(*) depends on the database driver.
	  Number numberOfItems = (Number) dr.get(ITEMS_COUNT_ALIAS);

	  // nothing to process: skip execution
	  if (numberOfItems.longValue() == 0) {
		  // Status 'a' and SKIP skip execution; the parent's preExecution is not
		  // called, so no job parameters are stored for this thread.
		  pJob.setStatus(ScheduledSOICommand.STATE_ACTIVE);
		  return SKIP;
	  }
	  // Only reached when at least one item is pending.
	  return super.preExecution(pJob);
  }

}
