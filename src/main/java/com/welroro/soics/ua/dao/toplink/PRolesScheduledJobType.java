package com.welroro.soics.ua.dao.toplink;

import com.welroro.ccb.sfw.domain.AbstractDomainObject;
import com.welroro.ccb.sfw.persistence.PersistenceDefinitionBase;
import com.welroro.soics.ua.domain.RolesScheduledJobType;

import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * This class represents the link between the ROLES and SCHEDULED_JOB_TYPE and has the mapping of the
 * tables the attributes for save and retrieving
 * 
 */
public class PRolesScheduledJobType extends PersistenceDefinitionBase 
{ 
	static public final String WHAT_ID = "@(#)lhsj_main/bscs/cms/src/scheduler/java/com/welroro/soics/ua/dao/toplink/PRolesScheduledJobType.java, , 4.31.37, 4.31.37, @@4.31.37, 17-Jun-2021";
 
  /** 
   * Default empty constructor
   */ 
  public PRolesScheduledJobType() 
  { 
  	
  } 

  /**
   * The concrete descriptor for the PRolesScheduledJobType
   * 
   * @return the descriptor from the Oracle Toplink object-relational mapping
   */
  public static RelationalDescriptor descriptor() 
  { 
    RelationalDescriptor d;
    
    d = new RelationalDescriptor();
    d.setJavaClass(AbstractDomainObject.lookupClass( RolesScheduledJobType.class ));
    // the table to be used, defined by the database layout.  This may or may not contain
    // the database qualifier such as owner or schema.
    d.setTableName("ROLES_SCHEDULED_JOB_TYPE");
    // add the primary key fields of the table
    d.setPrimaryKeyFieldName("ROLE_ID");
   
    // The key spans role, job type and action, so a role needs a separate row for each action it
    // may perform on a job type.
    d.addPrimaryKeyFieldName("JOB_TYPE_ID");
    
    d.addPrimaryKeyFieldName("ACTION");
    
    // these mappings define the mapping of what is being read of the database table to attributes
    // of the domain obect. Here all mapped directly
    
    d.addDirectMapping("_roleId", "ROLE_ID");
    d.addDirectMapping("_jobTypeId", "JOB_TYPE_ID");
    d.addDirectMapping("_action", "ACTION");
   
    // versioning
    d.addDirectMapping("_recordVersion", "REC_VERSION");
    // REC_VERSION drives optimistic locking; false keeps the version value in the object's
    // _recordVersion field rather than in the cache.
    d.useVersionLocking("REC_VERSION", false);

    return d; 
  } 
}
