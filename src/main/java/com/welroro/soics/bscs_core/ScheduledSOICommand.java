/*
 * Represents a scheduled job: it advances its execution date by its recurring period, builds a
 * history record from its fields, and fills in keys and defaults as it is persisted. postBuild
 * gives a newly built object a numeric id, and preInsert sets the entry date, initiator and public
 * key just before insert. getHistoryJob creates the public key first if it is missing, so the job
 * and its history record carry the same key.
 */
package com.welroro.soics.bscs_core;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.func.ect.ValidationException;
import com.welroro.ccb.sfw.application.AbstractFactory;
import com.welroro.ccb.sfw.application.ServiceContext;
import com.welroro.ccb.sfw.persistence.FWPrimaryKeyFactory;
import com.welroro.ccb.sfw.utilities.NullConversion;
import com.welroro.soics.bscs_core.persistence.PScheduledSOICommand;

import java.sql.Timestamp;
import java.util.Date;

import org.eclipse.persistence.descriptors.RelationalDescriptor;

@SuppressWarnings("serial")
public class ScheduledSOICommand extends AbstractScheduledSOICommand
{
	
	protected long _recVersion = 0;

	
	/**
	 * returns the descriptor of the associated persistent class
	 */
	public static RelationalDescriptor descriptor()	throws ComponentException
	{
		return lookupDescriptor(PScheduledSOICommand.class);
	}
	
	private static final long MAX_DATE_IN_MILLIS = 253402297200000L; //31.12.9999 inclusive

	/**
	 * Moves the execution date forward by the recurring period until it is no longer in the past.
	 */
	public void setNextExecutionDate() {
		// Without a recurring period the execution date is left unchanged.
		if (NullConversion.isNull(_recurringPeriod)) {
			return;
		}

		// If the unit is missing or not recognised, the period is used as a raw millisecond count.
		long recurringPeriodInMilliseconds = _recurringPeriod;
		if (!NullConversion.isNull(_recurringPeriodUnit)) {
			RecurringPeriodUnit recPeriodUnit = RecurringPeriodUnit.get(_recurringPeriodUnit);
			if (recPeriodUnit != null) {
				recurringPeriodInMilliseconds = recPeriodUnit.toMilliseconds(_recurringPeriod);
			}
		}
		long currentTime = System.currentTimeMillis();
		long executionTime = _executionDate.getTime();

		// A period that is not positive would never move the date past the current time.
		if (recurringPeriodInMilliseconds <= 0) {
			throw new ComponentException("SCS.InvalidRecurringPeriod", new Object[] { _recurringPeriod });
		}

		// Steps forward until the date is now or later, so a job that missed several runs fires
		// once and keeps its original cadence.
		while ( executionTime < currentTime ) {
			// Example: with a date of 1000, a current time of 3500 and a period of 1000, the date
			// steps to 2000, 3000 and 4000, and the loop stops at 4000. A date equal to the
			// current time is not advanced.
			executionTime += recurringPeriodInMilliseconds;
		}

		// Both exceptions are thrown before _executionDate is assigned, so a failed call leaves
		// the stored date as it was.
		if (executionTime > MAX_DATE_IN_MILLIS) {
			throw new ComponentException("SCS.MaxAllowedTimestampExceeded");
		}

		_executionDate = new Timestamp(executionTime);
	}

	public ScheduledSOICommandHistory getHistoryJob() throws ComponentException {
		ScheduledSOICommandHistory result = (ScheduledSOICommandHistory) AbstractFactory.createObject(ScheduledSOICommandHistory.class.getName());
		result.setId(_id);
		// A key is generated on this job first, so the history record never gets an empty one.
		if (NullConversion.isNull(getPublicKey())) {
			newPublicKey();
		}
		result.setPublicKey(getPublicKey());
		result.setJobType(getJobType());
		result.setStatus(_status);
		result.setEntryDate(_entryDate);
		result.setExecutionDate(_executionDate);
		result.setRecurringPeriod(_recurringPeriod);
		result.setRecurringPeriodUnit(_recurringPeriodUnit);
		result.setDescription(_description);
		result.setInitiator(_initiator);
		result.setInitiatorRole(_initiatorRole);
		result.setRemarks(_remarks);
		result.setBusinessUnitId(_businessUnitId);
		result.setDealerId(_dealerId);
		result.setContentProviderId(_contentProviderId);
		result.setCustomerId(_customerId);
		result.setContractId(_contractId);
		result.setJobLabel1(_jobLabel1);
		result.setJobLabel2(_jobLabel2);
		result.setJobLabel3(_jobLabel3);
		result.setCommandListAsString(_commandListAsString);
		result.setErrorDescription(_errorDescription);
		result.setJobExecutionId(_jobExecutionId);

		result.setProcess(_process);
		result.setBatchId(_batchId);
		result.setTransactionId(_transactionId);

		return result;
	}
	

	@Override
	public void setPublicKey(String pPubKey) throws ComponentException {
		// The public key is set only while _code is empty. Once assigned, later calls do not
		// replace it.
		if (NullConversion.isNull(_code)) {
			if (!NullConversion.isNull(pPubKey)) {
				_code = pPubKey;
			} else {
				newPublicKey();
			}
		}
	}
	
	void newPublicKey() throws ComponentException {
		_code = FWPrimaryKeyFactory.instance().getNewPKeyValueAsString("MAX_JOB_CODE");		
	}

	
	@Override
	public void postBuild() throws ComponentException {
		super.postBuild();
		
		// Only new objects draw an id from the sequence; loaded objects keep theirs.
		if ( isNew() ) {
			_id = FWPrimaryKeyFactory.instance().getNewPKeyValue("MAX_JOB_EXECUTION_ID");
		}
	}
	
	@Override
	public void preInsert() throws ComponentException, ValidationException {
		super.preInsert();
		if (_entryDate == null) {
			_entryDate = new java.util.Date();
		}
		if (_initiator == null) {

			// The initiator defaults to the principal of the current service context.
			_initiator = ServiceContext.getCurrent().getPrincipalName();
		}
		
		// Passing null makes this generate a key only if none was set before.
		setPublicKey(null);
	}
	
}
