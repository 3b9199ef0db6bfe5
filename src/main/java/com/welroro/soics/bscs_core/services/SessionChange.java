/*
 * Copies a list of key/value pairs from the input into the factory-context map shared by the
 * current session. Each entry's KEY and VALUE are read as mandatory strings. A BU_ID_PUB key is
 * looked up as a business unit's public key, and the unit's internal id is stored under BU_ID in
 * place of the raw value; any other key is stored exactly as given. The constructor registers the
 * instance for SESSION.CHANGE, and getInstance lazily creates and caches one instance under a
 * lock.
 */
package com.welroro.soics.bscs_core.services;

import com.welroro.CommonDomain.bscs_core.BusinessUnit;
import com.welroro.CommonDomain.bscs_core.DomainService;
import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.SVLObjectList;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.application.AbstractFactory;
import com.welroro.ccb.sfw.application.CommandVersionNotSupportedException;
import com.welroro.ccb.sfw.application.DomainServiceAdapter;
import com.welroro.ccb.sfw.application.ServiceContext;
import com.welroro.ccb.sfw.domain.AbstractDomainObject;

/**
 * This service takes a list of keys (attributes) and values and then sets them to the overall session.  This
 * allows changing the business unit of the session
 **/
public class SessionChange extends DomainService implements DomainServiceAdapter
{
	/********************************************************************************************************************
	 *
	 * CONSTANT VALUES
	 *
	 ********************************************************************************************************************/

	// Singleton Pattern
	protected static volatile SessionChange _instance = null;
	
	/** Implemented Commands **/
	protected static final String COMMAND_NAME = "SESSION.CHANGE";

	/** Common Data Fields used **/
	protected static final String CDF_VALUES = "values";
	protected static final String CDF_KEY = "KEY";
	protected static final String CDF_VALUE = "VALUE";
	/**
	 * BU_ID_PUB is only matched against incoming keys and is never written to the map itself;
	 * BU_ID is the map key it is translated into.
	 */
	private static final String CDF_BU_ID_PUB = "BU_ID_PUB";
	private static final String CDF_BU_ID = "BU_ID";

	/********************************************************************************************************************
	 *
	 * INTERFACE METHODS
	 *
	 ********************************************************************************************************************/
	
	/** public constructor, registers the service implementation **/
	public SessionChange()
	{
		// Call Init
		initialize();
	}

	/**
	 * @see com.welroro.ccb.sfw.application.DomainServiceAdapter#execute(com.welroro.ccb.sfw.application.ServiceContext, java.lang.String, java.lang.String, com.welroro.ccb.common.soi.SVLObject, com.welroro.ccb.common.soi.SVLObject)
	 */
	public void execute(ServiceContext pContext, String pCommandName, String pCommandVersion,
												SVLObject pInput, SVLObject pOutput) throws CommandVersionNotSupportedException, ComponentException
	{
		SVLObjectList lValues = getMandatorySVLObjectList(CDF_VALUES, pInput);
		
		// Entries are applied in list order, so if the same key appears twice the later value
		// overwrites the earlier one.
		for (int i = 0; i < lValues.size(); i++) {
			SVLObject lValuesEntry = lValues.get(i);
			String lKey   = getMandatoryStringValue(CDF_KEY, lValuesEntry);
			String lValue = getMandatoryStringValue(CDF_VALUE, lValuesEntry);
			
			if (CDF_BU_ID_PUB.equals(lKey))
			{
				@SuppressWarnings("unchecked")
				AbstractDomainObject ado = AbstractFactory.getObjectFromPublicKey(BusinessUnit.class, lValue);
				if (ado != null)
				{
					// For example, a public key naming an existing unit stores that unit's
					// getIDI() result under BU_ID.
					ServiceContext.getFactoryContext().getMap().put(CDF_BU_ID, ado.getIDI());
				}
				else
				{
					// An unknown public key leaves BU_ID mapped to null instead of keeping the
					// business unit set before.
					ServiceContext.getFactoryContext().getMap().getInternalMap().put(CDF_BU_ID, null);
				}
			}
			else
			{
				ServiceContext.getFactoryContext().getMap().put(lKey, lValue);
			}
		}
	}
	
	public void initialize()
	{
		// Only version CMD_1_0 is registered for this command.
		registerCommandImplementation(COMMAND_NAME, "CMD_1_0", this);
	}

	/** get Instance - Singleton Pattern **/
	public static synchronized SessionChange getInstance()
	{
		if (_instance == null)
		{
			_instance = new SessionChange();
		}
		return _instance;
	}
}
