/*
 * Declares the per-user checks on which actions a user may perform on which scheduled job types.
 */
package com.welroro.soics.bscs_core;

import com.welroro.ccb.func.config.annotation.DontObfuscate;
import com.welroro.ccb.func.ect.ComponentException;

import java.util.List;

@DontObfuscate
public interface SCSUserI
{
   public abstract boolean isAllowedToPerfromActionOnJobType( char pAction, ScheduledJobType pJobType ) throws ComponentException;


   /**
    * The shown implementation treats an empty list as no restriction.
    */
   public abstract List<JobTypeAction> getJobTypeActions();
}
