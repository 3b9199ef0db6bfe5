/*
 * Completes the shared job descriptor for the live SCHEDULED_JOB table and adds optimistic locking
 * on REC_VERSION.
 */
package com.welroro.soics.bscs_core.persistence;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.domain.AbstractDomainObject;
import com.welroro.soics.bscs_core.ScheduledSOICommand;

import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class PScheduledSOICommand extends PAbstractScheduledSOICommand {

	public final static String WHAT_ID = "@(#)lhsj_main/bscs/cms/src/scheduler/java/com/welroro/soics/bscs_core/persistence/PScheduledSOICommand.java, , 4.31.37, 4.31.37, @@4.31.37, 17-Jun-2021";

	static public RelationalDescriptor descriptor() throws ComponentException {
		RelationalDescriptor d = getAbstractDescriptor();

		d.setTableName("SCHEDULED_JOB");
		d.setJavaClass(AbstractDomainObject.lookupClass(ScheduledSOICommand.class));
		// With the store-in-cache flag false, EclipseLink keeps the version in the object itself,
		// which is why REC_VERSION is also mapped to _recVersion; an update whose version no
		// longer matches the row fails with an optimistic lock error.
		d.useVersionLocking("REC_VERSION", false);
		d.addDirectMapping("_recVersion", "REC_VERSION");

		return d;
	}

}
