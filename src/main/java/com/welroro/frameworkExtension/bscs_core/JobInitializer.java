/*
 * Declares the callback that registerJobs in ScheduledJobInitializerStartupListener invokes on
 * each new job instance, passing its Quartz JobDetail and the job's JobDetails registry node.
 */
package com.welroro.frameworkExtension.bscs_core;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.func.reg.RegistryNode;

import org.quartz.JobDetail;

public interface JobInitializer
{
   
   /**
    * @param pJobDetail
    * @param pJobDetailsNode
    * @throws ComponentException
    */
   public abstract void initialize( JobDetail pJobDetail, RegistryNode pJobDetailsNode ) throws ComponentException;
   
}
