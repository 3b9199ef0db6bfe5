/*
 * Builds a new name for the current thread by keeping its present name and appending a begin
 * marker, the scheduled command's job id and its job type's short description.
 */
package com.welroro.soics.bscs_core;

import com.welroro.ccb.func.log.thread.AbstractThreadNameModifier;

public class ScheduledSOICommandExecutorTaskThreadNameModifier extends AbstractThreadNameModifier
{
	private static final String SCS_BEGIN = "SCS";
	private static final String JOB_TYPE = "JOB_TYPE";
	private static final String JOB_ID = "JOB_ID";
	private ScheduledSOICommand _scheduledSOICommand;
	
	public ScheduledSOICommandExecutorTaskThreadNameModifier(ScheduledSOICommand pScheduledSOICommand)
	{
		_scheduledSOICommand = pScheduledSOICommand;
	}

	/**
	 * The builder starts from the current name, so the result keeps it as a prefix and appends the
	 * marker, JOB_ID and JOB_TYPE in that order.
	 */
	protected String getNewThreadName(String pCurrentThreadName)
	{
		StringBuilder stringBuilder = new StringBuilder(pCurrentThreadName);
		appendBegin(stringBuilder, SCS_BEGIN);
		appendValue(stringBuilder, JOB_ID, String.valueOf(_scheduledSOICommand.getId()), false);
		// getJobType() must not return null here, or building the name throws a
		// NullPointerException.
		appendValue(stringBuilder, JOB_TYPE, _scheduledSOICommand.getJobType().getShortDescription());
		return stringBuilder.toString();	
	}

}
