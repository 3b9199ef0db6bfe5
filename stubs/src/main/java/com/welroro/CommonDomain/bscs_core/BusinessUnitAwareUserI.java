// Stand-in for the common domain module's business unit view of the principal.
package com.welroro.CommonDomain.bscs_core;

public interface BusinessUnitAwareUserI
{
   /** The current business unit of the session; fails when none is set or it is not the user's. */
   long checkCurrentBusinessUnit();

   boolean isAssignedToBusinessUnit( long pBusinessUnitId );
}
