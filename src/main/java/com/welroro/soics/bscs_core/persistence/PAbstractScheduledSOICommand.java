/*
 * Builds the EclipseLink relational descriptor shared by scheduled jobs and their history rows,
 * mapping each job attribute to a column and the job type to a ScheduledJobType object. The
 * descriptor it returns has caching, the JOB_ID primary key and all shared mappings, but no table
 * name or Java class. PScheduledSOICommand and PScheduledSOICommandHistory each call
 * getAbstractDescriptor and then set their own table, class and extra keys, so a mapping added
 * here appears in both tables.
 */
package com.welroro.soics.bscs_core.persistence;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.persistence.PersistenceDefinitionBase;
import com.welroro.ccb.sfw.utilities.NullConversion;
import com.welroro.soics.bscs_core.ScheduledJobType;

import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;

public class PAbstractScheduledSOICommand extends PersistenceDefinitionBase {

	public final static String WHAT_ID = "@(#)lhsj_main/bscs/cms/src/scheduler/java/com/welroro/soics/bscs_core/persistence/PAbstractScheduledSOICommand.java, , 4.31.37, 4.31.37, @@4.31.37, 17-Jun-2021";

	/**
	 * Starts from a new RelationalDescriptor on each call, and each of the two callers then
	 * specialises the result it gets.
	 */
	static public RelationalDescriptor getAbstractDescriptor() throws ComponentException {
		RelationalDescriptor d = new RelationalDescriptor();
		// applyDefaultDescriptorOptions runs before any caching, key or mapping is set here and
		// before callers set the table and class, and its return value replaces d.
		d = applyDefaultDescriptorOptions(d);

		// A full identity map caches every job read through this descriptor by primary key without
		// a size limit, so repeated reads of one JOB_ID yield the same object from the cache.
		d.useFullIdentityMap();
		// KEEP_SERVER_SESSION_CACHE and publicKey are stored as named descriptor properties;
		// publicKey records _code here, while the contract, customer and job type descriptors
		// record their own attribute under the same key.
		d.setProperty("KEEP_SERVER_SESSION_CACHE", Boolean.TRUE);
		d.setProperty("publicKey", "_code");
		// JOB_ID alone is the key here; the history descriptor adds VERSION, so one JOB_ID can
		// have many history rows but only one row in the live table.
		d.setPrimaryKeyFieldName("JOB_ID");
		d.addDirectMapping("_id", "JOB_ID");

		// setNullValue sets what stands for database NULL: a NULL JOB_CODE is read into _code as
		// NullConversion's String null object, and that object is written back as NULL.
		DirectToFieldMapping directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_code");
		directToFieldMapping.setFieldName("JOB_CODE");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(String.class));
		d.addMapping(directToFieldMapping);

		// _jobType holds a ScheduledJobType object, found by matching JOB_TYPE_ID against
		// job_type_id, the key set in PScheduledJobType.
		OneToOneMapping oneToOne = new OneToOneMapping();
		oneToOne.setAttributeName("_jobType");
		oneToOne.setReferenceClass(ScheduledJobType.class);
		oneToOne.setForeignKeyFieldName("JOB_TYPE_ID");
		d.addMapping(oneToOne);

		// _status has no null substitute, nor do the entry, execution and last modification dates
		// or INPUT, so NULL in those columns is converted only by EclipseLink's defaults.
		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_status");
		directToFieldMapping.setFieldName("JOB_STATUS");
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_entryDate");
		directToFieldMapping.setFieldName("ENTRY_DATE");
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_executionDate");
		directToFieldMapping.setFieldName("JOB_EXECUTION_DATE");
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_remarks");
		directToFieldMapping.setFieldName("REMARK");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(String.class));
		d.addMapping(directToFieldMapping);

		// Numeric columns use NullConversion's null object for long: a NULL column is read as that
		// value, and any attribute equal to it is written as NULL, so that value itself is never
		// stored in these columns.
		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_recurringPeriod");
		directToFieldMapping.setFieldName("RECURRING_PERIOD");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(long.class));
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_recurringPeriodUnit");
		directToFieldMapping.setFieldName("RECURRING_PERIOD_UNIT");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(long.class));
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_process");
		directToFieldMapping.setFieldName("PROCESS");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(String.class));
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_businessUnitId");
		directToFieldMapping.setFieldName("BUSINESS_UNIT_ID");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(long.class));
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_dealerId");
		directToFieldMapping.setFieldName("DEALER_ID");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(long.class));
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_contentProviderId");
		directToFieldMapping.setFieldName("CP_ID");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(long.class));
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_customerId");
		directToFieldMapping.setFieldName("CUSTOMER_ID");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(long.class));
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_contractId");
		directToFieldMapping.setFieldName("CONTRACT_ID");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(long.class));
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_errorDescription");
		directToFieldMapping.setFieldName("ERROR");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(String.class));
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_jobExecutionId");
		directToFieldMapping.setFieldName("JOB_EXECUTION_ID");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(long.class));
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_jobLabel1");
		directToFieldMapping.setFieldName("LABEL1");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(String.class));
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_jobLabel2");
		directToFieldMapping.setFieldName("LABEL2");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(String.class));
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_jobLabel3");
		directToFieldMapping.setFieldName("LABEL3");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(String.class));
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_initiator");
		directToFieldMapping.setFieldName("INITIATOR");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(String.class));
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_initiatorRole");
		directToFieldMapping.setFieldName("INITIATOR_ROLE");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(String.class));
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_lastModUser");
		directToFieldMapping.setFieldName("LAST_MOD_USER");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(String.class));
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_lastModDate");
		directToFieldMapping.setFieldName("LAST_MOD_DATE");
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_commandListAsString");
		directToFieldMapping.setFieldName("INPUT");
		d.addMapping(directToFieldMapping);

		// jobTypeIdKey lets queries filter on the raw JOB_TYPE_ID column by name, since the column
		// is otherwise reached only through the _jobType mapping.
		d.addDirectQueryKey("jobTypeIdKey", "JOB_TYPE_ID");

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_description");
		directToFieldMapping.setFieldName("DESCRIPTION");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(String.class));
		d.addMapping(directToFieldMapping);

		// _transactionId alone passes the wrapper Long.class rather than long.class, so its null
		// substitute is whatever NullConversion gives for Long.
		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_transactionId");
		directToFieldMapping.setFieldName("TRANSACTION_ID");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(Long.class));
		d.addMapping(directToFieldMapping);

		// Callers set the table and Java class on this result before use.
		return d;
	}

}
