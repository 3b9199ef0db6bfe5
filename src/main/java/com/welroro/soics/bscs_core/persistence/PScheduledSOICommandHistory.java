/*
 * Completes the shared job descriptor for SCHEDULED_JOB_HISTORY, where one job can have several
 * rows told apart by VERSION, and adds the VERSION and BATCH_ID mappings.
 */
package com.welroro.soics.bscs_core.persistence;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.domain.AbstractDomainObject;
import com.welroro.ccb.sfw.utilities.NullConversion;
import com.welroro.soics.bscs_core.ScheduledSOICommandHistory;

import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;

public class PScheduledSOICommandHistory extends PAbstractScheduledSOICommand {

	public final static String WHAT_ID = "@(#)lhsj_main/bscs/cms/src/scheduler/java/com/welroro/soics/bscs_core/persistence/PScheduledSOICommandHistory.java, , 4.31.37, 4.31.37, @@4.31.37, 17-Jun-2021";

	static public RelationalDescriptor descriptor() throws ComponentException {

		RelationalDescriptor d = getAbstractDescriptor();

		d.setTableName("SCHEDULED_JOB_HISTORY");
		// Adding VERSION makes the key JOB_ID plus VERSION, so job 42 at versions 1 and 2 gives
		// two separate history objects; no version locking is set on this descriptor.
		d.addPrimaryKeyFieldName("VERSION");
		d.setJavaClass(AbstractDomainObject.lookupClass(ScheduledSOICommandHistory.class));

		// max_version is a query key on the same VERSION column, letting queries name that column
		// directly besides the _version attribute.
		d.addDirectQueryKey("max_version", "VERSION");

		DirectToFieldMapping directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_version");
		directToFieldMapping.setFieldName("VERSION");
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_batchId");
		directToFieldMapping.setFieldName("BATCH_ID");
		// A NULL BATCH_ID is read as the long null object and that value is written back as NULL.
		directToFieldMapping.setNullValue(NullConversion.getNullObject(long.class));
		d.addMapping(directToFieldMapping);

		return d;
	}

}
