/*
 * Handles the SCHEDULED_JOB.STOP command against the default Quartz scheduler. With an
 * EXECUTION_ENGINE_NAME it pauses that job in the default group; otherwise it puts the whole
 * scheduler in standby. The start command can undo either one, through resumeJob or start.
 * Failures are logged and rethrown as SCS.JobStopFailed.
 */
package com.welroro.soics.bscs_core.services;

import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.application.CommandVersionNotSupportedException;
import com.welroro.ccb.sfw.application.DomainServiceAdapter;
import com.welroro.ccb.sfw.application.ImplementationRegistry;
import com.welroro.ccb.sfw.application.InconsistentRegistryException;
import com.welroro.ccb.sfw.application.ServiceContext;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

public class ScheduledJobStop implements DomainServiceAdapter {

    public static final String WHAT_ID =
        "@(#)lhsj_main/bscs/cms/src/scheduler/java/com/welroro/soics/bscs_core/services/ScheduledJobStop.java, , " +
        "4.31.37, 4.31.37, @@4.31.37, 17-Jun-2021";

    /**
     * Lazily created single instance; constructing it registers the command.
     */
    protected static volatile ScheduledJobStop _instance;


    protected static final String COMMAND_NAME = "SCHEDULED_JOB.STOP";
    protected static final String CDF_EXECUTION_ENGINE_NAME = "EXECUTION_ENGINE_NAME";
    protected static final String CDF_RESTART_TRIGGER = "RESTART_TRIGGER";

    /**
     * Despite the CDF prefix, this holds the result code of the thrown exception, not an input
     * field.
     */
    protected static final String CDF_JOB_STOP_FAILED = "SCS.JobStopFailed";

    protected static final Logger _log = Logger.getLogger("SystemLog");


    public ScheduledJobStop() {
        this.initialize();
    }

    @Override
    public void execute(ServiceContext pContext, String pCommandName, String pCommandVersion,
                        SVLObject pInput, SVLObject pOutput) throws CommandVersionNotSupportedException,
                        ComponentException {
        String jobName = pInput.getStringValue(CDF_EXECUTION_ENGINE_NAME);


        try {
            Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();


            // Pausing stops the job's triggers from firing but keeps the job; standby stops all
            // firing while the scheduler stays alive.
            if (null != jobName) {
                //Hier soll der Job gestoppt werden.
                scheduler.pauseJob(jobName, Scheduler.DEFAULT_GROUP);
            } else {
                //hier soll der Scheduler gestoppt werden.
                scheduler.standby();
            }
        } catch (SchedulerException e) {

            // The message argument is "Job" followed by the name, or "Scheduler" when no job was
            // named.
            if (null != jobName) {
                _log.log(Level.SEVERE, "Stop of Job" + jobName + "failed.", e);

                throw new ComponentException(CDF_JOB_STOP_FAILED, e, new Object[] { "Job" + jobName });

            } else {
                _log.log(Level.SEVERE, "Stop of scheduler failed.", e);
                throw new ComponentException(CDF_JOB_STOP_FAILED, e, new Object[] { "Scheduler" });
            }

        }
    }

    /**
     * Registers CMD_1_0 only; a conflict with an already registered instance is ignored.
     */
    @Override
    public void initialize() {
        try {
            ImplementationRegistry.registerImplementation(COMMAND_NAME, "CMD_1_0", this);
        }

        catch (InconsistentRegistryException e) { //Some other instance of ScheduledJobStop has already been registered for this command!
        }
    }

    /**
     * Returns the shared instance, creating and registering it on the first call.
     */
    public static ScheduledJobStop getInstance() {
        if (_instance == null) {
            _instance = new ScheduledJobStop();
        }

        return _instance;
    }
}
