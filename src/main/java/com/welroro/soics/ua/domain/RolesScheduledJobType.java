package com.welroro.soics.ua.domain;

import com.welroro.ccb.sfw.domain.AbstractDomainObject;

import java.math.BigDecimal;

/**
 * Domain row linking a role to a scheduled job type and an action character; one row per role, job
 * type and action triple.
 */
public class RolesScheduledJobType extends AbstractDomainObject
{
   protected static final String WHAT_ID = "@(#)lhsj_main/bscs/cms/src/scheduler/java/com/welroro/soics/ua/domain/RolesScheduledJobType.java, , 4.31.37, 4.31.37, @@4.31.37, 17-Jun-2021";
   
   protected Long _roleId;
   protected Long _jobTypeId;
   protected char _action;
   /**
    * Starts at INIT_REC_VERSION so a newly created row carries the base record version.
    */
   public BigDecimal _recordVersion = INIT_REC_VERSION;
   
   /**
    * Accessor for the _roleId property
    */
   public Long getRoleId()
   {
      return _roleId;
   }
   
   /**
    * Mutator for the _roleId property
    */
   public void setRoleId(Long pRoleId)
   {
      _roleId = pRoleId;
   }
   
   /**
    * Accessor for the _jobTypeId property
    */
   public Long getJobTypeId()
   {
      return _jobTypeId;
   }
   
   /**
    * Mutator for the _jobTypeId property
    */
   public void setJobTypeId(Long pJobTypeId)
   {
      _jobTypeId = pJobTypeId;
   }
   
   /**
    * Accessor for the _action property
    */
   public char getAction()
   {
      return _action;
   }
   
   /**
    * Mutator for the _action property
    */
   public void setAction(char pAction)
   {
      _action = pAction;
   }
   
   /**
    * Accessor for the _recordVersion property
    */
   public BigDecimal getRecordVersion()
   {
      return _recordVersion;
   }
   
   /**
    * Mutator for the _recordVersion property
    */
   public void setRecordVersion(BigDecimal pRecordVersion)
   {
      _recordVersion = pRecordVersion;
   }
}
