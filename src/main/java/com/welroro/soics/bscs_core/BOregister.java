package com.welroro.soics.bscs_core;

import com.welroro.CommonDomain.bscs_core.BusinessUnit;

import java.util.Vector;

/**
 * Registers the business object classes of the scheduler.
 */
public abstract class BOregister
{
	public static final String WHAT_ID = "@(#)lhsj_main/bscs/cms/src/scheduler/java/com/welroro/soics/bscs_core/BOregister.java, , 4.31.37, 4.31.37, @@4.31.37, 17-Jun-2021";

	/**
	 * Adds the names of the business object classes to pClassNames.
	 */
	public static void registerBOs( Vector< String > pClassNames )
	{
		pClassNames.add( ScheduledSOICommand.class.getName() );
		pClassNames.add( ScheduledSOICommandHistory.class.getName() );		
		pClassNames.add( ScheduledJobType.class.getName() );
		pClassNames.add( JobTypeAction.class.getName() );
		pClassNames.add( Customer.class.getName() );
		pClassNames.add( Contract.class.getName() );
		pClassNames.add( BusinessUnit.class.getName() );
	}
}
