package com.welroro.soics.bscs_core;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.func.ect.ValidationException;
import com.welroro.ccb.sfw.domain.AbstractDomainObject;
import com.welroro.ccb.sfw.domain.TransactionContext;
import com.welroro.soics.bscs_core.persistence.PScheduledSOICommandHistory;

import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReportQuery;

public class ScheduledSOICommandHistory extends AbstractScheduledSOICommand
{
	public ScheduledSOICommandHistory()
	{
		super();
	}

	public static RelationalDescriptor descriptor() throws ComponentException
	{
		return AbstractDomainObject.lookupDescriptor(PScheduledSOICommandHistory.class);
	}

	@Override
	public void preInsert() throws ComponentException, ValidationException
	{
		super.preInsert();
		// A command keeps one id across its runs, so each new history row takes the next version
		// after the highest one stored for that id. That holds for a job that is no longer
		// recurring too, such as one whose handler ended the recurrence after earlier runs. For
		// example, stored versions 1 and 2 give 3. A first run finds no maximum and starts at 1.
		ExpressionBuilder builder = new ExpressionBuilder();
		Expression exp = builder.get("_id").equal(getId());
		ReportQuery lQuery = new ReportQuery(ScheduledSOICommandHistory.class, exp);
		lQuery.addMaximum("max_version", builder.<Number> get("max_version"));
		lQuery.returnSingleValue();
		// This reads through the current transaction's session, so rows inserted earlier in
		// the same transaction count toward the maximum.
		Number maxVersionNum = (Number) TransactionContext.getCurrent().getSessionForQuery().executeQuery(lQuery);
		if (maxVersionNum == null)
		{
			_version = 1L;
		}
		else
		{
			_version = maxVersionNum.longValue() + 1L;
		}
	}
}
