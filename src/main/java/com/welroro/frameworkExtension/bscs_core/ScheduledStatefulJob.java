package com.welroro.frameworkExtension.bscs_core;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.func.reg.RegistryNode;

import org.quartz.JobDetail;
import org.quartz.StatefulJob;

/**
 * Stateful variant of the job contract; as a JobInitializer, registerJobs can initialize it.
 */
public interface ScheduledStatefulJob
   extends StatefulJob, JobInitializer
{

   /**
    * @param pJobDetail
    * @param pJobDetailsNode
    * @throws ComponentException
    */
   public abstract void initialize( JobDetail pJobDetail, RegistryNode pJobDetailsNode ) throws ComponentException;
   
}
