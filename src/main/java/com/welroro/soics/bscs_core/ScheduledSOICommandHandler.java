/*
 * Callbacks around a scheduled command's lifecycle: its creation from a job type and input, its
 * cancelation, the hooks before and after the whole run and around each listed command by name and
 * index, and error reporting. Hooks that return an int have the three codes declared here.
 */
package com.welroro.soics.bscs_core;

import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.ServiceAccessor;
import com.welroro.ccb.func.ect.ComponentException;

public interface ScheduledSOICommandHandler
{
	public static final int RETURN = 0;

	public static final int CONTINUE = 1;

	public static final int SKIP = 2;
	
	public void creation(String pJobType, SVLObject pInput) throws ComponentException;

	public void cancelation(AbstractScheduledSOICommand pCommand) throws ComponentException;

	public int preExecution(ScheduledSOICommand pCommand) throws ComponentException;

	/**
	 * Unlike the run-level hooks, the per-command hooks declare no checked exception.
	 */
	public int beforeCommandExecution(String pCommandName, int pCommandIndex, SVLObject pCommandInput, ServiceAccessor pServiceAccessor);
	public void afterCommandExecution(String pCommandName, int pCommandIndex, SVLObject pCommandInput, ServiceAccessor pServiceAccessor);

	public int postExecution(ScheduledSOICommand pCommand, SVLObject pOutput) throws ComponentException;

	public void onError(ScheduledSOICommand pCommand, Throwable pError) throws ComponentException;
}
