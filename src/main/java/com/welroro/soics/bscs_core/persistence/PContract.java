/*
 * Builds the EclipseLink descriptor that maps contracts to the CONTRACT_ALL table through two
 * columns: the key CO_ID into _id and CO_CODE into _code. Every contract read is kept in a full
 * identity map, and _code is recorded as the publicKey property.
 */
package com.welroro.soics.bscs_core.persistence;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.domain.AbstractDomainObject;
import com.welroro.ccb.sfw.persistence.PersistenceDefinitionBase;
import com.welroro.ccb.sfw.utilities.NullConversion;
import com.welroro.soics.bscs_core.Contract;

import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;

public class PContract extends PersistenceDefinitionBase {

	public final static String WHAT_ID = "@(#)lhsj_main/bscs/cms/src/scheduler/java/com/welroro/soics/bscs_core/persistence/PContract.java, , 4.31.37, 4.31.37, @@4.31.37, 17-Jun-2021";

	static public RelationalDescriptor descriptor() throws ComponentException {
		RelationalDescriptor d = new RelationalDescriptor();

		// The table and class are set before applyDefaultDescriptorOptions runs, whereas the
		// shared job descriptor leaves them to its callers; the class is the one
		// AbstractDomainObject.lookupClass returns for Contract.
		d.setJavaClass(AbstractDomainObject.lookupClass(Contract.class));
		d.setTableName("CONTRACT_ALL");
		d = applyDefaultDescriptorOptions(d);

		d.useFullIdentityMap();
		d.setPrimaryKeyFieldName("CO_ID");

		DirectToFieldMapping directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_id");
		directToFieldMapping.setFieldName("CO_ID");
		// A NULL CO_ID is read as the long null object, and that value is written back as NULL.
		directToFieldMapping.setNullValue(NullConversion.getNullObject(long.class));
		d.addMapping(directToFieldMapping);

		directToFieldMapping = new DirectToFieldMapping();
		directToFieldMapping.setAttributeName("_code");
		directToFieldMapping.setFieldName("CO_CODE");
		directToFieldMapping.setNullValue(NullConversion.getNullObject(String.class));
		d.addMapping(directToFieldMapping);

		d.setProperty("publicKey", "_code");

		return d;
	}

}
