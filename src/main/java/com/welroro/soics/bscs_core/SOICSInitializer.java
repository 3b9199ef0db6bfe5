/*
 * Runs SOICS setup from two server startup callbacks. After database connect it registers
 * key-to-class mappings and a business unit session listener. After validation it initializes the
 * scheduled command validator singleton.
 */
package com.welroro.soics.bscs_core;

import com.welroro.CommonDomain.bscs_core.BusinessUnitSessionContextEventListener;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.func.ect.SystemException;
import com.welroro.ccb.sfw.application.DefaultServerStartupListener;
import com.welroro.ccb.sfw.application.ServiceContext;
import com.welroro.ccb.sfw.argmap.KeyMapper;

public class SOICSInitializer extends DefaultServerStartupListener
{

    /**
     * This method will do SOICS Initialization.
     */
    public void afterValidationInitialization()
    {
        try
        {
            // Initialize Singleton
            ScheduledSOICommandValidator.getInstance().initialize();
        }
        catch (ComponentException e)
        {
            // Wrapping the failure in the unchecked SystemException lets it leave this callback,
            // which declares no checked exceptions.
            throw new SystemException("Error initializing SOI Command Scheduler", null, e);
        }
    }

    /**
     * This method will do SOICS Initialization.
     */
    public void afterDatabaseConnect()
    {
        KeyMapper map = KeyMapper.getInstance();
        // CONTRACT and CUSTOMER use the IfNotSet variant, while the job keys below use plain
        // registerClassMapping.
        map.registerClassMappingIfNotSet("CONTRACT", Contract.class );
        map.registerClassMappingIfNotSet("CUSTOMER", Customer.class );

        map.registerClassMapping("SCHEDULED_JOB", ScheduledSOICommand.class );
        map.registerClassMapping("JOB_TYPE", ScheduledJobType.class );

        ServiceContext.getListeners().addPropertyChangeListener(BusinessUnitSessionContextEventListener.getInstance());
    }
}
