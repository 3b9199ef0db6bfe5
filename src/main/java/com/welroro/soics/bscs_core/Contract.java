/*
 * Minimal persistent view of a contract whose mapping comes from the descriptor looked up for
 * PContract; it holds a public id and code and exposes only the code through a getter.
 */
package com.welroro.soics.bscs_core;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.domain.AbstractDomainObject;
import com.welroro.soics.bscs_core.persistence.PContract;

import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Contract
 *
 */

public class Contract extends AbstractDomainObject
{
    
    public static RelationalDescriptor descriptor() throws ComponentException
    {
        return lookupDescriptor(PContract.class);
    }
	/**
	 * attributes
	 */
	public long _id = Long.MIN_VALUE;
	public String _code = "";

	// -- Accessors
   public String getContractCode()
   {
   	return _code;
   }

}
