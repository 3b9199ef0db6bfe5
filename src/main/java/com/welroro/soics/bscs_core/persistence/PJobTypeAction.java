/*
 * Maps rows of ROLES_SCHEDULED_JOB_TYPE, each tying an ACTION value, a ScheduledJobType and a
 * ROLE_ID together.
 */
package com.welroro.soics.bscs_core.persistence;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.persistence.PersistenceDefinitionBase;
import com.welroro.soics.bscs_core.JobTypeAction;
import com.welroro.soics.bscs_core.ScheduledJobType;

import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class PJobTypeAction extends PersistenceDefinitionBase {

	public final static String WHAT_ID = "@(#)lhsj_main/bscs/cms/src/scheduler/java/com/welroro/soics/bscs_core/persistence/PJobTypeAction.java, , 4.31.37, 4.31.37, @@4.31.37, 17-Jun-2021";

	static public RelationalDescriptor descriptor() throws ComponentException {
		RelationalDescriptor d = createRelationalDescriptor("ROLES_SCHEDULED_JOB_TYPE", JobTypeAction.class);

		// The three columns together form the primary key, so two roles allowed the same action on
		// one job type are two separate rows.
		d.addPrimaryKeyFieldName("ACTION");
		d.addPrimaryKeyFieldName("JOB_TYPE_ID");
		d.addPrimaryKeyFieldName("ROLE_ID");

		d.addDirectMapping("_action", "ACTION");

		// JOB_TYPE_ID is both part of the key and the foreign key the _jobType mapping resolves to
		// a ScheduledJobType.
		d.addMapping(createOneToOneMapping("_jobType", "JOB_TYPE_ID", ScheduledJobType.class));
		d.addDirectMapping("_roleId", "ROLE_ID");

		return d;
	}

}
