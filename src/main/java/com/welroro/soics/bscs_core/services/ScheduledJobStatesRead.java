/*
 * Handles the SCHEDULED_JOB_STATES.READ command by returning a fixed table of job states; the
 * input is ignored. Each entry carries a state code and a list of substate codes, built fresh on
 * every call through the shared exchange-format factory. The six entries are a, h, f, r, c and e,
 * in that order. Each of a, h and f lists two substates, and each of the others has an empty list.
 */
package com.welroro.soics.bscs_core.services;

import com.welroro.ccb.common.soi.ExchangeFormatFactory;
import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.SVLObjectList;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.application.DomainServiceAdapter;
import com.welroro.ccb.sfw.application.ImplementationRegistry;
import com.welroro.ccb.sfw.application.InconsistentRegistryException;
import com.welroro.ccb.sfw.application.ServiceContext;

public class ScheduledJobStatesRead implements DomainServiceAdapter {

    public static final String WHAT_ID =
        "@(#)lhsj_main/bscs/cms/src/scheduler/java/com/welroro/soics/bscs_core/services/ScheduledJobStatesRead.java, , " +
        "4.31.37, 4.31.37, @@4.31.37, 17-Jun-2021";

    /**
     * Shared factory for all SVL objects and lists this service creates.
     */
    protected static final ExchangeFormatFactory xfactory = ExchangeFormatFactory.instance();
    protected static volatile ScheduledJobStatesRead _instance;

    protected static final String COMMAND_NAME = "SCHEDULED_JOB_STATES.READ";
    protected static final String JOB_STATE = "STATE";
    protected static final String DESCRIPTION = "DESCRIPTION";
    /**
     * Output key of the top-level list; each entry also uses LIST_OF_SUBSTATES as the key of its
     * nested list.
     */
    protected static final String LIST_OF_JOB_STATES = "LIST_OF_JOB_STATES";
    protected static final String LIST_OF_SUBSTATES = "LIST_OF_SUBSTATES";

    /**
     * One-character state codes, written as the STATE value of every entry and substate.
     */
    protected static final char STATE_ACTIVE = 'a';
    protected static final char STATE_ONHOLD = 'h';
    protected static final char STATE_FAILED = 'f';
    protected static final char STATE_RUNNING = 'r';
    protected static final char STATE_CANCELLED = 'c';
    /**
     * Finished uses 'e', because 'f' is already taken by the failed state.
     */
    protected static final char STATE_FINISHED = 'e';

    public ScheduledJobStatesRead() {
        this.initialize();
    }

    @Override
    public void execute(ServiceContext pContext, String pCommandName, String pCommandVersion,
                        SVLObject pInput, SVLObject pOutput) throws ComponentException {
        // A new list is created on each call, so no two callers share one result.
        SVLObjectList jobStates = xfactory.createSVLObjectList();

        // -------------- Job State Active 'a' --------------------------
        SVLObject state = xfactory.createSVLObject();
        state.setValue(JOB_STATE, STATE_ACTIVE);

        // Sub States of State 'a'
        // 1 - Hold
        // 2 - Cancelled
        SVLObjectList subStates = xfactory.createSVLObjectList();

        SVLObject subState = xfactory.createSVLObject();
        subState.setValue(JOB_STATE, STATE_ONHOLD);
        subStates.add(subState);

        subState = xfactory.createSVLObject();
        subState.setValue(JOB_STATE, STATE_CANCELLED);
        subStates.add(subState);

        state.setValue(LIST_OF_SUBSTATES, subStates);

        jobStates.add(state);

        // -------------- Job State Hold 'h' ----------------------
        state = xfactory.createSVLObject();
        state.setValue(JOB_STATE, STATE_ONHOLD);

        // Sub States of State 'h'
        // 1 - Active
        // 2 - Cancelled
        subStates = xfactory.createSVLObjectList();

        // Hold and active each list the other, and both also list cancelled.
        subState = xfactory.createSVLObject();
        subState.setValue(JOB_STATE, STATE_ACTIVE);
        subStates.add(subState);

        subState = xfactory.createSVLObject();
        subState.setValue(JOB_STATE, STATE_CANCELLED);
        subStates.add(subState);

        state.setValue(LIST_OF_SUBSTATES, subStates);

        jobStates.add(state);

        // -------------- Job State Failed 'f' ----------------------
        state = xfactory.createSVLObject();
        state.setValue(JOB_STATE, STATE_FAILED);

        // Sub States of State 'f'
        // 1 - Hold
        // 2 - Cancelled
        subStates = xfactory.createSVLObjectList();

        // Failed lists the same substates as active: hold and cancelled.
        subState = xfactory.createSVLObject();
        subState.setValue(JOB_STATE, STATE_ONHOLD);
        subStates.add(subState);

        subState = xfactory.createSVLObject();
        subState.setValue(JOB_STATE, STATE_CANCELLED);
        subStates.add(subState);

        state.setValue(LIST_OF_SUBSTATES, subStates);

        jobStates.add(state);

        // -------------- Job State Running 'r' ----------------------
        state = xfactory.createSVLObject();
        state.setValue(JOB_STATE, STATE_RUNNING);

        // Sub States of State 'r' currently 'r' has no substates
        subStates = xfactory.createSVLObjectList();
        // State 'r' still gets an empty substate list rather than none, so every entry has the
        // same two keys.
        state.setValue(LIST_OF_SUBSTATES, subStates);

        jobStates.add(state);

        // -------------- Job State Cancelled 'c' --------------------
        state = xfactory.createSVLObject();
        state.setValue(JOB_STATE, STATE_CANCELLED);

        // Sub States of State 'c' currently 'c' has no substates
        subStates = xfactory.createSVLObjectList();
        state.setValue(LIST_OF_SUBSTATES, subStates);

        jobStates.add(state);

        // -------------- Job State Finished 'e' --------------------
        state = xfactory.createSVLObject();
        state.setValue(JOB_STATE, STATE_FINISHED);

        // Sub States of State 'e' currently 'e' has no substates
        subStates = xfactory.createSVLObjectList();
        state.setValue(LIST_OF_SUBSTATES, subStates);

        jobStates.add(state);

        // Set the list values
        pOutput.setValue(LIST_OF_JOB_STATES, jobStates);
    }

    /**
     * Registers only CMD_1_0. A registry conflict is swallowed, so creating a second instance does
     * not fail.
     */
    @Override
    public void initialize() {
        try {
            ImplementationRegistry.registerImplementation(COMMAND_NAME, "CMD_1_0", this);
        }

        catch (InconsistentRegistryException e) { //Some other instance of ScheduledJobStatesRead has already been registered for this command!
        }
    }

    /**
     * Lazily creates the shared instance, which registers itself on construction.
     */
    public static ScheduledJobStatesRead getInstance() {
        if (_instance == null) {
            _instance = new ScheduledJobStatesRead();
        }

        return _instance;
    }
}
