/*
 * Builds the EclipseLink descriptor that maps customers to CUSTOMER_ALL, with CUSTOMER_ID as the
 * key read into _id and the CUSTNUM and CUSTCODE columns read with the String null object. Every
 * customer read is kept in a full identity map.
 */
package com.welroro.soics.bscs_core.persistence;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.domain.AbstractDomainObject;
import com.welroro.ccb.sfw.persistence.PersistenceDefinitionBase;
import com.welroro.ccb.sfw.utilities.NullConversion;
import com.welroro.soics.bscs_core.Customer;

import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;

public class PCustomer extends PersistenceDefinitionBase {

	public final static String WHAT_ID = "@(#)lhsj_main/bscs/cms/src/scheduler/java/com/welroro/soics/bscs_core/persistence/PCustomer.java, , 4.31.37, 4.31.37, @@4.31.37, 17-Jun-2021";

	static public RelationalDescriptor descriptor() throws ComponentException {
		RelationalDescriptor d = new RelationalDescriptor();

		// As for contracts, the class comes from AbstractDomainObject.lookupClass and is set, with
		// the table, before the default options are applied.
		d.setJavaClass(AbstractDomainObject.lookupClass(Customer.class));
		d.setTableName("CUSTOMER_ALL");
		d = applyDefaultDescriptorOptions(d);

		d.useFullIdentityMap();
		d.setPrimaryKeyFieldName("CUSTOMER_ID");

		DirectToFieldMapping directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_id");
		directToFieldMapping.setFieldName("CUSTOMER_ID");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(long.class));
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_custNum");
		directToFieldMapping.setFieldName("CUSTNUM");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(String.class));
		d.addMapping(directToFieldMapping);
		// publicKey names _custNum, not _custCode, as the attribute recorded for customers; it is
		// set right after the _custNum mapping is added, and CUSTCODE is mapped but not named
		// there.
		d.setProperty("publicKey", "_custNum");

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_custCode");
		directToFieldMapping.setFieldName("CUSTCODE");
		// A NULL CUSTCODE and a _custCode equal to the String null object map to each other, so
		// either side round-trips as NULL.
		directToFieldMapping.setNullValue(NullConversion.getNullObject(String.class));
		d.addMapping(directToFieldMapping);

		return d;
	}

}
