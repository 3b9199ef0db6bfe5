/*
 * Converts scheduled job commands to and from the SVL exchange format. toSVLObject copies a
 * command's fields into an SVLObject and looks up the customer and contract codes on the way.
 * fromSVLObject applies an input SVLObject back onto a command. It validates the status, the
 * recurring period, the contract and the command list, and it takes business unit, dealer and
 * content provider from the service context map when the input omits them. Status changes are
 * checked against a static table of allowed transitions built in the static block. The two string
 * converters serialize a command list as XML under the COMMAND_LIST key, through one shared writer
 * and one shared reader.
 */
package com.welroro.soics.bscs_core.services;

import com.welroro.ccb.common.soi.ExchangeFormatFactory;
import com.welroro.ccb.common.soi.SVLDateTime;
import com.welroro.ccb.common.soi.SVLNullConversion;
import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.SVLObjectList;
import com.welroro.ccb.common.xml.XMLCommandTraceReader;
import com.welroro.ccb.common.xml.XMLCommandTraceWriter;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.application.AbstractFactory;
import com.welroro.ccb.sfw.application.ServiceContext;
import com.welroro.ccb.sfw.utilities.NullConversion;
import com.welroro.soics.bscs_core.AbstractScheduledSOICommand;
import com.welroro.soics.bscs_core.Contract;
import com.welroro.soics.bscs_core.Customer;
import com.welroro.soics.bscs_core.ScheduledJobType;
import com.welroro.soics.bscs_core.ScheduledSOICommandFactory;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.Date;

import javax.xml.transform.stream.StreamResult;

public class SCSHelper {

	private SCSHelper() {
	}

	/**
	 * Every caller shares this one instance, so convertSVLObjectListToString locks on it for each
	 * write.
	 */
	private static final XMLCommandTraceWriter XML_WRITER = new XMLCommandTraceWriter(
			new StreamResult(new StringWriter()), "yyyy.MM.dd HH:mm:ss z");
	private static final XMLCommandTraceReader XML_READER;

	/**
	 * Allowed status transitions, indexed by [old status][new status]
	 */
	private static boolean[][] stateTransTbl = new boolean[122][122];
	static {
		XML_WRITER.setOutputFormat(XMLCommandTraceWriter.getDefaultOutputFormat());
		XML_READER = new XMLCommandTraceReader();
		// Only the pairs set below are allowed, and every other pair stays false. The table is
		// indexed by raw character codes, so it covers codes 0 to 121.
		stateTransTbl['a']['h'] = true;
		stateTransTbl['a']['r'] = true;
		stateTransTbl['a']['c'] = true;

		stateTransTbl['h']['a'] = true;
		stateTransTbl['h']['c'] = true;

		stateTransTbl['r']['f'] = true;
		stateTransTbl['r']['e'] = true;
		stateTransTbl['r']['a'] = true;

		stateTransTbl['f']['a'] = true;
		stateTransTbl['f']['h'] = true;
		stateTransTbl['f']['c'] = true;
	}

	private static XMLCommandTraceWriter getXMLWriter() {
		return XML_WRITER;
	}

	private static XMLCommandTraceReader getXMLReader() {
		return XML_READER;
	}

	/**
	 * Wraps the list in a new SVLObject under COMMAND_LIST so the writer can write it as a whole
	 * object.
	 */
	public static String convertSVLObjectListToString(SVLObjectList pSrc) throws ComponentException {
		SVLObject targetSVL = ExchangeFormatFactory.instance().createSVLObject();
		targetSVL.setValue("COMMAND_LIST", pSrc);
		XMLCommandTraceWriter lWriter = getXMLWriter();
		synchronized (lWriter) {
			return lWriter.writeSVLObjectToString(targetSVL);
		}
	}
	
	/**
	 * Synchronized on the class, so reads of the shared reader never overlap. It expects text made
	 * by convertSVLObjectListToString, because it takes the list back out of the COMMAND_LIST
	 * attribute.
	 */
	public static synchronized SVLObjectList convertStringToSVLObjectList(String pSrc) throws ComponentException {
		SVLObject targetSVL = getXMLReader().readSVLObjectFromString(pSrc);
		return targetSVL.getSVLObjectList("COMMAND_LIST");
	}
	
	/**
	 * Writes the same fixed set of keys on every call. CS_CODE and CO_ID_PUB are added only when
	 * the id is not null and the lookup finds a record. COMMAND_LIST is added only when
	 * pIncludeCommandList is true.
	 */
	public static void toSVLObject(AbstractScheduledSOICommand pSrc, SVLObject pTarget, boolean pIncludeCommandList)
			throws ComponentException {
		pTarget.setValue("JOB_ID", pSrc.getId());
		pTarget.setValue("VERSION", pSrc.getVersion());
		pTarget.setValue("JOB_ID_PUB", pSrc.getPublicKey());
		pTarget.setValue("JOB_TYPE_ID", pSrc.getJobType().getId());
		pTarget.setValue("CATEGORY", pSrc.getJobType().getCategory());
		pTarget.setValue("STATE", pSrc.getStatus());
		ExchangeFormatFactory lFactory = ExchangeFormatFactory.instance();
		pTarget.setValue("ENTRY_DATE", lFactory.createSVLDateTime(pSrc.getEntryDate()));
		pTarget.setValue("EXECUTION_DATE", lFactory.createSVLDateTime(pSrc.getExecutionDate()));
		pTarget.setValue("RECURRING_PERIOD", pSrc.getRecurringPeriod());
		pTarget.setValue("RECURRING_PERIOD_UNIT", pSrc.getRecurringPeriodUnit());
		pTarget.setValue("DESCRIPTION", pSrc.getDescription());
		pTarget.setValue("ORIGINATOR", pSrc.getInitiator());
		pTarget.setValue("REMARKS", pSrc.getRemarks());
		pTarget.setValue("BU_ID", pSrc.getBusinessUnitId());
		pTarget.setValue("DEALER_ID", pSrc.getDealerId());
		pTarget.setValue("CP_ID", pSrc.getContentProviderId());
		pTarget.setValue("CS_ID", pSrc.getCustomerId());

		// Obtain Customer Code
		if (!SVLNullConversion.isNull(pSrc.getCustomerId())) {
			// Does one lookup per call; if no customer exists for the id, CS_CODE is left unset.
			Customer orgnode = AbstractFactory.getObjectFromID(Customer.class, new Serializable[] { pSrc.getCustomerId() });
			if (orgnode != null) {
				pTarget.setValue("CS_CODE", orgnode.getCustCode());
			}
		}

		pTarget.setValue("CO_ID", pSrc.getContractId());
		
		// Obtain Contract Code 
		if (!SVLNullConversion.isNull(pSrc.getContractId())) {
			Contract contract = AbstractFactory.getObjectFromID(Contract.class, new Serializable[] { pSrc.getContractId() });
			if (contract != null) {
				pTarget.setValue("CO_ID_PUB", contract.getContractCode());
			}
		}				
		pTarget.setValue("JOB_LABEL1", pSrc.getJobLabel1());
		pTarget.setValue("JOB_LABEL2", pSrc.getJobLabel2());
		pTarget.setValue("JOB_LABEL3", pSrc.getJobLabel3());
		pTarget.setValue("LAST_MOD_USER", pSrc.getLastModUser());
		pTarget.setValue("ERROR_DESCRIPTION", pSrc.getErrorDescription());
		pTarget.setValue("BATCH_ID", pSrc.getBatchId());

		if (pIncludeCommandList) {
			pTarget.setValue("COMMAND_LIST", pSrc.getCommandList());
		}
	}

	/**
	 * Applies only the attributes set in pSource, so omitted fields keep the target's current
	 * values. Business unit, dealer and content provider are the exception: when missing from the
	 * input, they fall back to the service context map. A failing check throws ComponentException
	 * after earlier fields have already been written to pTarget.
	 */
	public static void fromSVLObject(SVLObject pSource, AbstractScheduledSOICommand pTarget) throws ComponentException {
		if (pSource.isAttributeSet("JOB_TYPE_ID")) {
			long jobTypeId = pSource.getLongValue("JOB_TYPE_ID");
			ScheduledJobType jobType = ScheduledSOICommandFactory.getInstance().getJobType(jobTypeId);
			if (jobType != null) {
				pTarget.setJobType(jobType);
			}
		}
		if (pSource.isAttributeSet("STATE")) {
			char newStatus = pSource.getCharValue("STATE");
			// Whatever the table holds, input may only request one of these three statuses.
			if(newStatus!=AbstractScheduledSOICommand.STATE_ACTIVE && newStatus!=AbstractScheduledSOICommand.STATE_CANCELLED
					&& newStatus!=AbstractScheduledSOICommand.STATE_ONHOLD){
				throw new ComponentException("SCS.InvalidJobState");
			}

			// A target whose status is the null marker takes any of the three, and an unchanged
			// status skips the table. Otherwise the old-to-new pair must be allowed: from 'h' to
			// 'a' passes, while from 'c' to 'a' has no entry and is refused.
			if (!NullConversion.isNull(pTarget.getStatus())) {
				if (newStatus != pTarget.getStatus()) {
					if (!checkStatusChange(newStatus, pTarget.getStatus())) {
						throw new ComponentException("SCS.InvalidJobStateChange", new Object[] { pTarget.getStatus(), newStatus });
					}
				}
			}
			pTarget.setStatus(newStatus);
		}

		if (pSource.isAttributeSet("EXECUTION_DATE")) {
			// A date that is set but null clears the execution date to the null marker instead of
			// keeping the old value.
			Date newExecDate = NullConversion.DATE_NULL_VALUE;
			SVLDateTime newSVLExecDate = pSource.getDateTimeValue("EXECUTION_DATE");

			if (newSVLExecDate != null) {
				newExecDate = newSVLExecDate.getDateTime();
			}
			pTarget.setExecutionDate(newExecDate);
		}

		if (pSource.isAttributeSet("RECURRING_PERIOD")) {
			long recurringPeriod = pSource.getLongValue("RECURRING_PERIOD");
			// A period that is not positive could never give a next execution date.
			if (!NullConversion.isNull(recurringPeriod) && recurringPeriod <= 0) {
				throw new ComponentException("SCS.InvalidRecurringPeriod", new Object[] { recurringPeriod });
			}
			// Reached for positive periods and for the null value, which clears the period.
			pTarget.setRecurringPeriod(recurringPeriod);
		}
		if (pSource.isAttributeSet("RECURRING_PERIOD_UNIT")) {
			pTarget.setRecurringPeriodUnit(pSource.getLongValue("RECURRING_PERIOD_UNIT"));
		}
		if (pSource.isAttributeSet("DESCRIPTION")) {
			pTarget.setDescription(pSource.getStringValue("DESCRIPTION"));
		}
		if (pSource.isAttributeSet("REMARKS")) {
			pTarget.setRemarks(pSource.getStringValue("REMARKS"));
		}
		if (pSource.isAttributeSet("JOB_LABEL1")) {
			pTarget.setJobLabel1(pSource.getStringValue("JOB_LABEL1"));
		}
		if (pSource.isAttributeSet("JOB_LABEL2")) {
			pTarget.setJobLabel2(pSource.getStringValue("JOB_LABEL2"));
		}
		if (pSource.isAttributeSet("JOB_LABEL3")) {
			pTarget.setJobLabel3(pSource.getStringValue("JOB_LABEL3"));
		}

		if (pSource.isAttributeSet("CS_ID")) {
			pTarget.setCustomerId(pSource.getLongValue("CS_ID"));
		}
		// The check reads CS_ID from pSource, not from the target, so a contract id is accepted
		// only when the same input carries a non-null CS_ID.
		if (pSource.isAttributeSet("CO_ID")) {
			if (NullConversion.isNull(pSource.getLongValue("CS_ID"))) {
				throw new ComponentException("CMS.RC2000", new Object[] { "CS_ID" });
			}
			pTarget.setContractId(pSource.getLongValue("CO_ID"));
		}

		if (pSource.isAttributeSet("BU_ID")) {
			pTarget.setBusinessUnitId(pSource.getLongValue("BU_ID"));
		} else {
			// if none is given we try to take it from the context
			Long buId = (Long) ServiceContext.getFactoryContext().getMap().get("BU_ID");
			if (buId != null) {
				pTarget.setBusinessUnitId(buId);
			}
		}

		// USER_ROLE and PROCESS come only from the context, never from pSource, and are applied
		// whenever the context holds a non-empty value.
		String userRole = (String) ServiceContext.getFactoryContext().getMap().get("USER_ROLE");
		if (userRole != null && userRole.length() > 0) {
			pTarget.setInitiatorRole(userRole);
		}

		String process = (String) ServiceContext.getFactoryContext().getMap().get("PROCESS");
		if (!NullConversion.isNull(process)) {
			pTarget.setProcess(process);
		}

		if (pSource.isAttributeSet("DEALER_ID")) {
			pTarget.setDealerId(pSource.getLongValue("DEALER_ID"));
		} else {
			// The context may hold the dealer id as text or as a Long. Text is parsed with
			// Long.valueOf, which throws NumberFormatException on non-numeric text.
			Object objId = ServiceContext.getFactoryContext().getMap().get("DEALER_ID");
			Long id;
			if (objId instanceof String)
				id = Long.valueOf((String) objId);
			else
				id = (Long) objId;
			if (id != null) {
				pTarget.setDealerId(id);
			}
		}

		if (pSource.isAttributeSet("CP_ID")) {
			pTarget.setContentProviderId(pSource.getLongValue("CP_ID"));
		} else {
			// if none is given we try to take it from the context
			Long id = (Long) ServiceContext.getFactoryContext().getMap().get("CP_ID");
			if (id != null) {
				pTarget.setContentProviderId(id);
			}
		}

		if (pSource.isAttributeSet("COMMAND_LIST")) {
			SVLObjectList newCmdList = pSource.getSVLObjectList("COMMAND_LIST");

			// An existing job's command list cannot change: an empty list in the input is ignored,
			// and any other list throws. Only new jobs accept the list.
			if (!pTarget.isNew()) {
				if (newCmdList.isEmpty()) {
					return;
				}
				throw new ComponentException("SCS.CannotModifyCommandList");
			}
			pTarget.setCommandList(newCmdList);
		}
	}

	/**
	 * Returns false when either status is the null marker. Otherwise it reads the table as
	 * [old][new], which is the reverse of this method's argument order.
	 */
	private static boolean checkStatusChange(char pNewStatus, char pOldStatus) {
		if ((!NullConversion.isNull(pNewStatus)) && (!NullConversion.isNull(pOldStatus))) {
			return stateTransTbl[pOldStatus][pNewStatus];
		}
		return false;
	}
}
