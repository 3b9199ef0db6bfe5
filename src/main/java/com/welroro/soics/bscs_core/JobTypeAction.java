package com.welroro.soics.bscs_core;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.domain.AbstractDomainObject;
import com.welroro.ccb.sfw.domain.ReadOnlyObject;
import com.welroro.soics.bscs_core.persistence.PJobTypeAction;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Read-only domain object linking a scheduled job type to an action code and a role id; rows come
 * from the role-to-job-type table and are used for per-user action checks.
 */
public class JobTypeAction extends AbstractDomainObject implements ReadOnlyObject
{
    
    //********************************************************************************
    // Constants
    //********************************************************************************
    /**
    * The Activate action allows for the creation of jobs and sending them through the activate request
    */
    public final static char ACTION_ACTIVATE  = 'A';
    /**
    *The Modify action allows for the modification of jobs
    */
    public final static char ACTION_MODIFY = 'M';
    
    /** The Cancel action allows to cancel the job
    *
    */
    public final static char ACTION_CANCEL = 'C';
    //********************************************************************************
    // Static fields
    //********************************************************************************
    /**
    *Stores the actions description 
    */
    private static Map _actionDescr;
    
    
    
    //********************************************************************************
    // Fields 
    //********************************************************************************
    protected ValueHolderInterface _jobType;
    /**
     * One of ACTION_ACTIVATE, ACTION_MODIFY or ACTION_CANCEL when loaded from known data; other
     * codes are kept as they are.
     */
    protected char _action;
    protected long _roleId;
    
    // Static initialization
    static
    {
        // Initialise map with descriptions
        _actionDescr = new HashMap();
        // Keys are boxed Characters, so lookups must box the char the same way or they will never
        // match.
        _actionDescr.put(new Character(ACTION_ACTIVATE),"activate");
        _actionDescr.put(new Character(ACTION_MODIFY),"modify");
        _actionDescr.put(new Character(ACTION_CANCEL),"cancel");
    }
    
    /**
    *Returns the @return action description 
    */
    public static String getActionDescription(char action)
    {
        // The map is filled once in the static block and never written again, so concurrent reads
        // need no locking.
        String result = (String) _actionDescr.get(new Character(action));
        
        if (result == null)
        {
            // Any code outside the three known actions gets "unknown" instead of null, so callers
            // can put the result straight into a message.
            result = "unknown";
        }
        
        return result;
    }
    
    public static RelationalDescriptor descriptor() throws ComponentException
    {
        return lookupDescriptor(PJobTypeAction.class);
    }
    
    /** This method will return action
    *
    * @return _action  
    */
    public char getAction()
    {
        return _action;
    }
    
    /** This method will return JobType 
    *
    * @return _jobType
    */
    public ScheduledJobType getJobType()
    {
        // The job type is loaded lazily through the value holder, so the first call may hit the
        // database.
        return (ScheduledJobType) _jobType.getValue();
    }
    
    /** this method will return RoleId
    *
    * @return _roleId
    */
    public long getRoleId()
    {
        return _roleId;
    }
    
}
