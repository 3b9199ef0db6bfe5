package com.welroro.soics.bscs_core.jobhandler;

import com.welroro.Contract.bscs_core.Contract;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.func.spring.ApplicationContextHolder;
import com.welroro.ccb.sfw.manager.support.ManagerSupport;
import com.welroro.cms.scheduler.CumulativeRulesJobScheduler;
import com.welroro.soics.bscs_core.DefaultScheduledSOICommandHandler;
import com.welroro.soics.bscs_core.ScheduledSOICommand;

import java.io.Serializable;

import org.springframework.context.ApplicationContext;

/**
 * Error handler for cumulative rules jobs. <p>
 *
 * If the job fails with a component exception with the error code
 * CMS.RC5008-002 (pending requests), a new cumulative rules job
 * is scheduled for the job's contract.
 */
public class CumulativeRulesExecuteJobHandler extends DefaultScheduledSOICommandHandler {
  
  private static final String RC_PENDING_REQUESTS = "CMS.RC5008-002";

  /**
   * Schedules a new job if the execution failed because of pending requests.
   * @param pJob the job caused the error
   * @param pError the occurred error (can be Throwable)
   * @throws ComponentException 
   */
  @Override
  public void onError(ScheduledSOICommand pJob, Throwable pError)
      throws ComponentException {
    if (pError instanceof ComponentException) {
      ComponentException exception = (ComponentException) pError;
      // Any other error code, or any error that is not a ComponentException, is ignored here.
      if (RC_PENDING_REQUESTS.equals(exception.getErrorCode())){
        //load the job's contract
        ApplicationContext applicationContext = ApplicationContextHolder.getApplicationContext();
        ManagerSupport managerSupport  = (ManagerSupport) applicationContext.getBean("managerSupport");
        // The contract is loaded by the job's contract id; the new job is scheduled for that
        // contract.
        Contract contract = (Contract) managerSupport.getById(Contract.class, new Serializable[]{pJob.getContractId()});
        //schedule a new cumulative rules job
        CumulativeRulesJobScheduler scheduler = applicationContext.getBean(CumulativeRulesJobScheduler.class);
        scheduler.scheduleJob(contract);
      }
    }
  }

}
