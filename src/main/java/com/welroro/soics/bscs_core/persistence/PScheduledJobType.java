/*
 * Builds the EclipseLink descriptor for ScheduledJobType, the type that job rows and job type
 * actions reference through JOB_TYPE_ID, reading SCHEDULED_JOB_TYPE into an id, a short and a long
 * description and a category.
 */
package com.welroro.soics.bscs_core.persistence;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.persistence.PersistenceDefinitionBase;
import com.welroro.ccb.sfw.utilities.NullConversion;
import com.welroro.soics.bscs_core.ScheduledJobType;

import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;

public class PScheduledJobType extends PersistenceDefinitionBase {

	public final static String WHAT_ID = "@(#)lhsj_main/bscs/cms/src/scheduler/java/com/welroro/soics/bscs_core/persistence/PScheduledJobType.java, , 4.31.37, 4.31.37, @@4.31.37, 17-Jun-2021";

	static public RelationalDescriptor descriptor() throws ComponentException {
		RelationalDescriptor d = new RelationalDescriptor();

		d.setTableName("SCHEDULED_JOB_TYPE");
		// The class is set directly as ScheduledJobType.class, with no lookupClass call, and every
		// job type read is kept in a full identity map.
		d.setJavaClass(ScheduledJobType.class);
		d = applyDefaultDescriptorOptions(d);
		d.useFullIdentityMap();

		// job_type_id is the column the JOB_TYPE_ID foreign keys of the shared job descriptor and
		// of PJobTypeAction are matched against.
		d.setPrimaryKeyFieldName("job_type_id");
		d.addDirectMapping("_id", "job_type_id");

		DirectToFieldMapping directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_shortDescription");
		directToFieldMapping.setFieldName("short_description");
		// publicKey records _shortDescription for job types; neither description mapping sets a
		// null value, while _category uses the long null object.
		d.setProperty("publicKey", "_shortDescription");
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_description");
		directToFieldMapping.setFieldName("description");
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_category");
		directToFieldMapping.setFieldName("category");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(long.class));
		d.addMapping(directToFieldMapping);

		return d;
	}

}
