package com.welroro.soics.bscs_core.services;

import com.welroro.CommonDomain.bscs_core.BusinessUnitAwareUserI;
import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.application.AbstractFactory;
import com.welroro.ccb.sfw.application.DomainServiceAdapter;
import com.welroro.ccb.sfw.application.ImplementationRegistry;
import com.welroro.ccb.sfw.application.InconsistentRegistryException;
import com.welroro.ccb.sfw.application.ServiceContext;
import com.welroro.ccb.sfw.domain.AbstractDomainObject;
import com.welroro.ccb.sfw.utilities.NullConversion;
import com.welroro.soics.bscs_core.AbstractScheduledSOICommand;
import com.welroro.soics.bscs_core.ScheduledSOICommand;
import com.welroro.soics.bscs_core.ScheduledSOICommandDAO;
import com.welroro.soics.bscs_core.ScheduledSOICommandFactory;
import com.welroro.soics.bscs_core.ScheduledSOICommandHistory;

import java.io.Serializable;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Service adapter for SCHEDULED_JOB.READ. A job is found by JOB_ID or by the public key
 * JOB_ID_PUB, either at its current version or at a given history version.
 */
public class ScheduledJobRead implements DomainServiceAdapter {

	protected static volatile ScheduledJobRead _instance;
	protected static final String COMMAND_NAME = "SCHEDULED_JOB.READ";

	public ScheduledJobRead() {
		initialize();
	}

	@Override
	public void execute(ServiceContext pContext, String pCommandName,
			String pCommandVersion, SVLObject pInput, SVLObject pOutput)
			throws ComponentException {
		long tJobId = pInput.getLongValue("JOB_ID");
		String tJobIdPub = pInput.getStringValue("JOB_ID_PUB");
		
		long tVersion = pInput.getLongValue("VERSION");

		// At least one identifier is required. When both are given, JOB_ID is tried first and
		// JOB_ID_PUB is used only as a fallback.
		if (NullConversion.isNull(tJobId) && NullConversion.isNull(tJobIdPub)) {
			throw new ComponentException("SCS.MissingJobIdOrJobIdPub");
		}

		AbstractScheduledSOICommand tJobDO = null;
		String tUsedID = "";

		// Was a specific version passed in?
		if (!NullConversion.isNull(tVersion) && tVersion != 0) {
			//
			// If so, then we are just looking at existing history
			//
			// first, try to read it by the job id from the database
			if (!NullConversion.isNull(tJobId)) {
				// A failed lookup by id throws SCS.JobNotFound here unless a public key is
				// given for the fallback below.
				try {
					tJobDO = getAbstractDomainObjectI(ScheduledSOICommandHistory.class,
							new Serializable[] { tJobId, tVersion }, "SCS.JobNotFound");
				} catch (ComponentException pCEx) {
					if (NullConversion.isNull(tJobIdPub)) {
						throw pCEx;
					}
				}
				tUsedID = tJobId + ", " + tVersion;
			}
			// Either we did NOT get the proper id in,
			// or we received an id on which we could find no object using the keys and the
			// version
			// so if there is a pubKey, we will see if one can be found,
			// ending up with an error 'SCS.JobNotFound' if not.
			if (tJobDO == null && !NullConversion.isNull(tJobIdPub)) {
				tJobDO = getJobByPubKey(ScheduledSOICommandHistory.class, tJobIdPub, tVersion);
				tUsedID = tJobIdPub + ", " + tVersion;
			}
			// extra code to ensure that any history records found in cache are refreshed
			// so as to catch any that have been deleted
			if (tJobDO != null && !tJobDO.isCloneForUpdate()) {
				// A cached history record might have been deleted, so refreshing it makes that
				// show up. A refresh failure propagates as an exception.
				tJobDO.refreshObject();
			}
		} else {
			//
			// no version was supplied at all or it had a value of 0,
			// so retrieve current version of the ScheduledSOICommand if it can be found
			//

			// first, try to read it by the job id
			if (!NullConversion.isNull(tJobId)) {
				// read from Cache to save performance
				tJobDO = AbstractFactory.getCachedObjectFromID(
						ScheduledSOICommand.class, new Serializable[] { tJobId });
				// check if the tJobDO read from cache is cloned
				if (tJobDO != null && !tJobDO.isCloneForUpdate()) {
					// throw exception if not existing any longer
					try {
						// When the refresh fails, the cached object is treated as gone, and the
						// lookup falls through to the public key and then the history table.
						tJobDO.refreshObject();
					} catch (ComponentException pCEx) {
						// no longer existing, continue with the other lookups
						tJobDO = null;
					}
				} else {
					// This also runs when the cache held nothing for the id.
					tJobDO = AbstractFactory.getObjectFromID(
							ScheduledSOICommand.class, new Serializable[] { tJobId });
				}
				tUsedID = String.valueOf(tJobId);
			}
			// Either we did NOT get the proper id in,
			// or we received an id on which we could find no object
			// so if there is a pubKey, we will see if one can be found,
			// ending up with an error 'SCS.JobNotFound' if not.
			if (tJobDO == null && !NullConversion.isNull(tJobIdPub)) {
				// Long.MIN_VALUE stands for no version. The version filter also applies only to
				// history classes, so the current record is matched by public key alone.
				tJobDO = getJobByPubKey(ScheduledSOICommand.class, tJobIdPub, Long.MIN_VALUE);
				tUsedID = tJobIdPub;
			}
			// If value is still null the object was not found
			// could be deleted before
			// Check history for that object
			if (tJobDO == null) {
				// check history table for not deleted entries
				ScheduledSOICommandDAO lCommandDao = ScheduledSOICommandFactory
						.getInstance().getScheduledSOICommandDAO();
				// Only on the current-version path does the history table serve as a last resort,
				// for jobs deleted from the current table. Either id may still be null here.
				tJobDO = lCommandDao.findJobInHistoryTable(tJobId, tJobIdPub);
			}
		}

		// tUsedID names the last identifier tried, or is empty when only the history lookup ran.
		if (tJobDO == null) {
			throw new ComponentException("SCS.JobNotFound", new Object[] { tUsedID });
		}

		// get the currently logged in user
		BusinessUnitAwareUserI lUser = (BusinessUnitAwareUserI) SecurityContextHolder.getContext()
				.getAuthentication().getPrincipal();
		// check if the currently job definition is assigned to the business unit
		if (!NullConversion.isNull(tJobDO.getBusinessUnitId())
				&& !lUser.isAssignedToBusinessUnit(tJobDO.getBusinessUnitId())) {
			// A job with no business unit is visible to every user. Otherwise the caller must be
			// assigned to that unit.
			throw new ComponentException("NotAuthorizedToSeeJobForBU", new Object[] { Long.valueOf(tJobId) });	
		} else {
			// copy the data from the domain object to the ScheduledCommandSvlObject CDF
			SCSHelper.toSVLObject(tJobDO, pOutput,
				pInput.getBooleanValue("RETURN_SCHEDULED_COMMAND_PARAMETERS"));
		}
	}

	/**
	 * The same instance serves both CMD_1_0 and CMD_2_0, and the execute logic does not tell the
	 * versions apart.
	 */
	public void initialize() {
		try {
			ImplementationRegistry.registerImplementation(COMMAND_NAME, "CMD_1_0", this);
			ImplementationRegistry.registerImplementation(COMMAND_NAME, "CMD_2_0", this);
		} catch (InconsistentRegistryException pEx) {
			// intentionally left blank because it is not possible to handle
		}
	}

	/**
	 * This method creates and returns an instance of the class. It is correct to create a new
	 * instance because the class doesn't contain any state and to register a new instance of it is
	 * not a problem.
	 * 
	 * @return ScheduledJobRead
	 */
	public static ScheduledJobRead getInstance() {
		if (_instance == null) {
			_instance = new ScheduledJobRead();
		}
		return _instance;
	}
	
	// Method to search the domain object of the type AbstractScheduledSOICommand by 
	// there unique job id
	@SuppressWarnings("unchecked")
	AbstractScheduledSOICommand getJobByPubKey( Class<? extends AbstractScheduledSOICommand> pClass,  String pJobIdPub, long pVersion )
			throws ComponentException {
			// build where expression
		    ExpressionBuilder ebuilder = new ExpressionBuilder(); 
		    // The filter uses the mapped attribute names _code and _version, which are field names
		    // of the domain class rather than column names.
		    Expression myExpr = ebuilder.get("_code").equal(pJobIdPub);
		    // add version expression
		    if (!NullConversion.isNull(pVersion) && pClass.isAssignableFrom(ScheduledSOICommandHistory.class) )
		    	myExpr = myExpr.and(ebuilder.get("_version").equal(pVersion));
			

			// search for the object -> use the read method with a query
			return (AbstractScheduledSOICommand)AbstractFactory.readQueryObject(pClass, myExpr, true);
	}
	// Reads the domain object by its keys, throwing pReturnCode if it cannot be found
	public <T extends AbstractDomainObject> T getAbstractDomainObjectI(Class<T> pClass, Serializable [] pKeyValues,
			String pReturnCode)
			throws ComponentException {
			// Every failure, whether not found or another error, is reported as pReturnCode.
			// Another error is kept as the cause.
			try {
				T lDo = AbstractFactory.getObjectFromID(pClass, pKeyValues);
				
				// check if the object was found
				if( lDo == null ){
					throw new ComponentException(pReturnCode, pKeyValues);
				}
				return lDo;
			} catch( ComponentException pCEx ){
				// if this is the exception which should be thrown the same exception
				// was just thrown again
				if( pCEx.getErrorCode().equals(pReturnCode)){
					throw pCEx;
				} else {
					throw new ComponentException(pReturnCode, pKeyValues, pCEx);
				}
			} 
	}
	

}
