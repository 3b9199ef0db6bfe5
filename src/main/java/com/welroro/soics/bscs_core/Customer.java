/*
 * Minimal persistent customer record whose mapping comes from the descriptor looked up for
 * PCustomer. It holds an id, a customer number and a customer code with plain getters and setters.
 * Until set, the id reads Long.MIN_VALUE and both strings read as empty rather than null.
 */
package com.welroro.soics.bscs_core;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.domain.AbstractDomainObject;
import com.welroro.soics.bscs_core.persistence.PCustomer;

import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Customer
 *
 */

public class Customer extends AbstractDomainObject
{
    
    public static RelationalDescriptor descriptor() throws ComponentException
    {
        return lookupDescriptor(PCustomer.class);
    }
	/**
	 * attributes
	 */
	protected long _id = Long.MIN_VALUE;
	protected String _custNum = "";
	protected String _custCode = "";

	// -- Accessors
	public String getCustCode()
	{
		return _custCode;
	}

	public void setCustCode( String pCustCode )
	{
		this._custCode = pCustCode;
	}


	public String getCustNum()
	{
		return _custNum;
	}

	public void setCustNum( String pCustNum )
	{
		this._custNum = pCustNum;
	}


	public long getId()
	{
		return _id;
	}

	public void setId( long pId )
	{
		this._id = pId;
	}
}
