package com.welroro.soics.bscs_core;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.domain.AbstractDomainObject;
import com.welroro.ccb.sfw.domain.ReadOnlyObject;
import com.welroro.soics.bscs_core.persistence.PScheduledJobType;

import java.io.Serializable;

import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Read-only job type; the short description is the three-letter code compared with the TYPE_
 * constants.
 */
public class ScheduledJobType extends AbstractDomainObject implements ReadOnlyObject, Serializable
{    
    
    /**
     * Contract order job.
     */
    public static final String TYPE_COA = "COA";
    /**
     * Contract order job.
     */
    public static final String TYPE_COR = "COR";
    /**
     * Contract order job.
     */
    public static final String TYPE_COS = "COS";
    /**
     * Contract order job.
     */
    public static final String TYPE_COD = "COD";
    /**
     * Contract order job.
     */
    public static final String TYPE_COT = "COT";
    
    /**
     * Contract Service Change job.
     */
    public static final String TYPE_CSC = "CSC";
    /**
     * Contract service activation job.
     */
    public static final String TYPE_CSA = "CSA";
    
    /**
     * Contract service deactivation job.
     */
    public static final String TYPE_REC = "REC";
    /**
     * Resource Conveyance
     */
    public static final String TYPE_SRC = "SRC";
    /**
     * Resource Price Change
     */
    public static final String TYPE_RPC = "RPC";
    /**
     * Service Price Change
     */
    public static final String TYPE_SPC = "SPC";
    /**
     * Customer Address Change
     */
    public static final String TYPE_CAC = "CAC";
    /**
     * Payment Assignment Change
     */
    public static final String TYPE_PAC = "PAC";
    
    /**
     * Additional Data Change
     */
    public static final String TYPE_ADC = "ADC";

    /**
     * Billing Unit Change
     */
    public static final String TYPE_BUC = "BUC";
    
    /**
     * Feature Assignment Change
     */
    public static final String TYPE_FAC = "FAC";
    
    /**
     * Occupation Change
     */
    public static final String TYPE_OCC = "OCC";
    
    
    

    protected long _id;
    protected String _shortDescription;
    protected String _description;
    protected long _category;

    
    public static RelationalDescriptor descriptor() throws ComponentException
    {    
        return lookupDescriptor(PScheduledJobType.class);
    }
    
    /**
     * @return job type description
     */
    public String getDescription()
    {
        return _description;
    }
    
    public void setDescription( String pDescription )
    {
        _description = pDescription;
    }
    
    /**
     * @return job type id
     */
    public long getId()
    {
        return _id;
    }
    
    public void setId( long pId )
    {
        _id = pId;
    }
    
    /**
     * @return job type short description
     */
    public String getShortDescription()
    {
        return _shortDescription;
    }
    public void setShortDescription( String pShortDescription )
    {
        _shortDescription = pShortDescription;
    }

    /**
     * @return job type category
     */
    public long getCategory()
    {
        return _category;
    }

    public void setCategory( long pCategory )
    {
        _category = pCategory;
    }

    public boolean isBatch()
    {
        // Category 2 marks a batch job type; any other value is not batch.
        return _category == 2;
    }
    
    @Override
    public String toString()
    {
        // Formats as id/short code, for example 7/CSA.
        return new StringBuffer().append( _id ).
               append( '/' ).
               append( _shortDescription ).toString();
    }
}
