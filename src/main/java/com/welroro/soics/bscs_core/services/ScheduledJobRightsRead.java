/*
 * Gathers the logged-in user's job type actions, groups the action codes by job type id, and
 * returns the groups as the JOB_TYPES list. Creating an instance registers it in the
 * ImplementationRegistry under SCHEDULED_JOB_RIGHTS.READ, version CMD_1_0, so getInstance or the
 * constructor must run before the command can be dispatched. execute first fills an
 * insertion-ordered map from job type id to action codes, then turns each map entry into an
 * SVLObject with JOB_TYPE_ID and a nested ACTIONS list.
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
import com.welroro.ccb.sfw.security.core.context.SecurityContextHelper;
import com.welroro.soics.bscs_core.JobTypeAction;
import com.welroro.soics.bscs_core.SCSUserI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScheduledJobRightsRead implements DomainServiceAdapter {

	protected static volatile ScheduledJobRightsRead _instance;
	protected static final String COMMAND_NAME = "SCHEDULED_JOB_RIGHTS.READ";
	protected static final String COMMAND_VERSION = "CMD_1_0";

	protected static final ExchangeFormatFactory xfactory = ExchangeFormatFactory.instance();

	public ScheduledJobRightsRead() {
		initialize();
	}

	@Override
	public void execute(ServiceContext pContext, String pCommandName, String pCommandVersion, SVLObject pInput, SVLObject pOutput)
			throws ComponentException {
		//get the job type actions of the currently logged in user
		List<JobTypeAction> tJobTypeActionList=SecurityContextHelper.getPrincipal(SCSUserI.class).getJobTypeActions();
		// A LinkedHashMap keeps job types in the order they first appear, so actions (7,'R'),
		// (3,'W'), (7,'D') produce job type 7 with [R, D] and then job type 3 with [W].
		Map<Long,List<Character>> tJobMap=new LinkedHashMap<Long,List<Character>>();
		// When the principal has no action list, the map stays empty and JOB_TYPES is never set.
		if(tJobTypeActionList!=null){
			for(JobTypeAction tJTA: tJobTypeActionList){
				Character tAction=tJTA.getAction();
				Long tJobTypeKey=tJTA.getJobType().getId();
				List<Character> tActionList;
				// Repeated action codes for the same job type are all kept, and a key that maps to
				// null gets a fresh list.
				if(tJobMap.containsKey(tJobTypeKey)){
					tActionList=tJobMap.get(tJobTypeKey);
					if(tActionList==null){
						tActionList=new ArrayList<Character>();
						tJobMap.put(tJobTypeKey, tActionList);
					}
				} else {
					tActionList=new ArrayList<Character>();
					tJobMap.put(tJobTypeKey, tActionList);
				}
				tActionList.add(tAction);
			}
		}
		SVLObjectList tJobTypeList=xfactory.createSVLObjectList();
		List<Character> tActions;
		SVLObjectList tActionListSVL;
		SVLObject tJobTypeSVL;
		SVLObject tActionSVL;
		Character tAction;
		int tSize;
		//Step through map to building output
		for (Iterator<Map.Entry<Long,List<Character>>> tIterator = tJobMap.entrySet().iterator() ; tIterator.hasNext() ; ) {
			Map.Entry<Long,List<Character>> tEntry = tIterator.next();
			//Job Type Action
			tJobTypeSVL = xfactory.createSVLObject();
			tJobTypeSVL.setValue("JOB_TYPE_ID",tEntry.getKey());
			tActions=tEntry.getValue();
			tSize=tActions.size();
			tActionListSVL=xfactory.createSVLObjectList();
			tJobTypeSVL.setValue("ACTIONS",tActionListSVL);
			for(int idx=0;idx<tSize;idx++){
				tAction=tActions.get(idx);
				tActionSVL=xfactory.createSVLObject();
				tActionSVL.setValue("ACTION",tAction);
				tActionListSVL.add(tActionSVL);
			}
			tJobTypeList.add(tJobTypeSVL);
		}
		// A user with no rights gets no JOB_TYPES field at all rather than an empty list.
		if(tJobTypeList.size()>0){
			pOutput.setValue("JOB_TYPES", tJobTypeList);
		}
	}

	public void initialize() {
		try {
			// An InconsistentRegistryException is swallowed, so construction still finishes when
			// registration fails.
			ImplementationRegistry.registerImplementation(COMMAND_NAME, COMMAND_VERSION, this);
		} catch (InconsistentRegistryException pEx) {
			// intentionally left blank because it is not possible to handle
		}
	}

	/**
	 * This method creates and returns an instance of the class. It is correct to create a new
	 * instance because the class doesn't contain any state and to register a new instance of it is
	 * not a problem.
	 * 
	 * @return ScheduledJobRightsRead
	 */
	public static ScheduledJobRightsRead getInstance() {
		// Only the first call creates and registers an instance, and later calls return that same
		// object.
		if (_instance == null) {
			_instance = new ScheduledJobRightsRead();
		}
		return _instance;
	}
}
