package com.welroro.soics.bscs_core.jobhandler;

import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.soics.bscs_core.DefaultScheduledSOICommandHandler;
import com.welroro.soics.bscs_core.ScheduledSOICommand;
import com.welroro.soics.bscs_core.ScheduledSOICommandHistory;

/**
 * This job handler tracks the errors on jobs. Job label 2 holds a retry count in the form "RETRY=n"
 * (3 if it can't be parsed). When the retries are used up, the recurring period is removed from the job.
 * <p>
 * The jobs will be cleared from the recurring period logic just before finishing.
 */
public class QueuedEventJobHandler extends DefaultScheduledSOICommandHandler {

  public static final String RETRY = "RETRY=";

  @Override
  public int postExecution(ScheduledSOICommand pJob, SVLObject pResult)
    throws ComponentException {
    // Runs after every successful execution, so a job never recurs after a success.
    removeRecurringFromJob(pJob);
    return CONTINUE;
  }

  @Override
  public void onError(ScheduledSOICommand pJob, Throwable pError)
    throws ComponentException {
    // The retry counter is lowered for every error, including the workflow-finished case handled
    // below.
    handleRetry(pJob);
    if (isWorkflowEntityFinishedError(pError)) {
      // workflow entity is not awaiting a workflow service, no need for retry
      ScheduledSOICommandHistory historyJob = pJob.getHistoryJob();
      historyJob.setStatus(ScheduledSOICommand.STATE_CANCELLED);
      historyJob.setException(pError);
      pJob.delete();
      removeRecurringFromJob(pJob);
    }
  }

  private boolean isWorkflowEntityFinishedError(Throwable pError) {
    if (pError instanceof ComponentException) {
      ComponentException componentException = (ComponentException) pError;
      if ("WMS.WorkflowFinished".equals(componentException.getErrorCode())) {
        return true;
      }
    }
    return false;
  }

  private void handleRetry(ScheduledSOICommand pJob) {
    String retryString = pJob.getJobLabel2();
    Integer retry;
    try {
      // Expects the label to start with "RETRY=".
      retry = Integer.valueOf(retryString.substring(RETRY.length()));
    } catch (NumberFormatException | NullPointerException | IndexOutOfBoundsException e) {
      // With an unreadable, missing or short label, the first error stores "RETRY=2".
      retry = 3;
    }
    retry--;
    pJob.setJobLabel2(RETRY + retry);
    // Example: "RETRY=1" becomes "RETRY=0", and the recurrence is removed.
    if (retry <= 0) {
      removeRecurringFromJob(pJob);
    }
  }

  private void removeRecurringFromJob(ScheduledSOICommand pJob) {
    // Long.MIN_VALUE is used as the null value for these fields.
    pJob.setRecurringPeriod(Long.MIN_VALUE);
    pJob.setRecurringPeriodUnit(Long.MIN_VALUE);
  }
}
