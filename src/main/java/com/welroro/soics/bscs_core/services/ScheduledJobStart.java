/*
 * Handles the SCHEDULED_JOB.START command against the default Quartz scheduler. With no
 * EXECUTION_ENGINE_NAME it starts the scheduler itself; otherwise it resumes or fires the named
 * job in the default group. It undoes the pause and standby performed by the stop command.
 * Scheduler errors are logged and rethrown as SCS.JobRestartFailed.
 */
package com.welroro.soics.bscs_core.services;

import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.application.CommandVersionNotSupportedException;
import com.welroro.ccb.sfw.application.DomainServiceAdapter;
import com.welroro.ccb.sfw.application.ImplementationRegistry;
import com.welroro.ccb.sfw.application.InconsistentRegistryException;
import com.welroro.ccb.sfw.application.ServiceContext;
import com.welroro.ccb.sfw.utilities.NullConversion;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

public class ScheduledJobStart implements DomainServiceAdapter {

    public static final String WHAT_ID =
        "@(#)lhsj_main/bscs/cms/src/scheduler/java/com/welroro/soics/bscs_core/services/ScheduledJobStart.java, , " +
        "4.31.37, 4.31.37, @@4.31.37, 17-Jun-2021";

    /**
     * Single instance created lazily by getInstance; the constructor registers it.
     */
    protected static volatile ScheduledJobStart _instance;


    protected static final String COMMAND_NAME = "SCHEDULED_JOB.START";
    protected static final String CDF_EXECUTION_ENGINE_NAME = "EXECUTION_ENGINE_NAME";
    protected static final String CDF_START_TRIGGER = "START_TRIGGER";

    protected static final String JOB_RESTART_FAILED = "SCS.JobRestartFailed";

    protected static final Logger _log = Logger.getLogger("SystemLog");

    public ScheduledJobStart() {
        this.initialize();
    }

    @Override
    public void execute(ServiceContext pContext, String pCommandName, String pCommandVersion,
                        SVLObject pInput, SVLObject pOutput) throws CommandVersionNotSupportedException,
                        ComponentException {
        String jobName = pInput.getStringValue(CDF_EXECUTION_ENGINE_NAME);

        try {
            Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();

            // A null name means the whole scheduler is started rather than a single job.
            if (null != jobName) {
	              long jobId = pInput.getLongValue("JOB_ID");

	              // The JOB_ID is placed in the scheduler context, which every job of this
	              // scheduler can read. An id that counts as null leaves any earlier value there
	              // in place.
	              if (!NullConversion.isNull(jobId)) {
                    scheduler.getContext().put("JOB_ID", Long.valueOf(jobId));
	              }

	              // When START_TRIGGER is true, the job's paused triggers are resumed, as the stop
	              // command leaves them; when false, the job is fired once immediately.
	              if (pInput.getBooleanValue(CDF_START_TRIGGER)) {
                    scheduler.resumeJob(jobName, Scheduler.DEFAULT_GROUP);
	              } else {
                    scheduler.triggerJob(jobName, Scheduler.DEFAULT_GROUP);
	              }
            } else {
	              scheduler.start();
            }
        } catch (SchedulerException e) {
            if (null != jobName) {
	              _log.log(Level.SEVERE, "Start of Job '" + jobName + "' failed.", e);

	              // The message argument names either the trigger or the job, depending on which
	              // path failed.
	              if (pInput.getBooleanValue(CDF_START_TRIGGER)) {
                    throw new ComponentException(JOB_RESTART_FAILED, e, new Object[] { "Trigger" });
	              } else {
                    throw new ComponentException(JOB_RESTART_FAILED, e, new Object[] { "Job" + jobName });
	              }
            } else {
	              _log.log(Level.SEVERE, "Start of Scheduler failed", e);
	              throw new ComponentException(JOB_RESTART_FAILED, e, new Object[] { "Scheduler" });
            }
        }
    }

    /**
     * Registers versions CMD_1_0 and CMD_2_0. A registry conflict is ignored, so construction
     * never fails because of it.
     */
    @Override
    public void initialize() {
        try {
            ImplementationRegistry.registerImplementation(COMMAND_NAME, "CMD_1_0", this);
            ImplementationRegistry.registerImplementation(COMMAND_NAME, "CMD_2_0", this);
        }

        catch (InconsistentRegistryException e) {
            //Some other instance of ScheduledJobStart has already been registered for this command!
        }
    }

    public static ScheduledJobStart getInstance() {
        if (_instance == null) {
            _instance = new ScheduledJobStart();
        }

        return _instance;
    }

}
