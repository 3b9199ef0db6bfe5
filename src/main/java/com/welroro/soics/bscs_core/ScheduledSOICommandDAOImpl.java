package com.welroro.soics.bscs_core;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.application.AbstractFactory;
import com.welroro.ccb.sfw.domain.AbstractDomainObject;
import com.welroro.ccb.sfw.domain.TransactionContext;
import com.welroro.ccb.sfw.persistence.FWPrimaryKeyFactory;
import com.welroro.ccb.sfw.utilities.NullConversion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DataModifyQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;

public class ScheduledSOICommandDAOImpl implements ScheduledSOICommandDAO {

	/**
	 * Argument order in each query must match the order of addArgument calls, since values are
	 * passed as a positional list.
	 */
	private static final String JOB_BASE_UPDATE_SQL = "UPDATE SCHEDULED_JOB SET JOB_STATUS=#JOB_STATE, JOB_EXECUTION_ID=#JOB_EXEC_ID ";

	private static final String JOB_BASE_UPDATE_SQL_DEFAULT_WHERE_CLAUSE = " WHERE JOB_EXECUTION_ID=#OLD_JOB_EXEC_ID ";

	
	protected static final Logger _log = Logger.getLogger("SystemLog");
	
	/**
	 * Method for getting due scheduled jobs. <br>
	 * <p>
	 * If pBussinesUnits != null, then only jobs for the contained business units will be returned.
	 * If pJobTypes != null then only jobs of these jobTypes will be returned. <p>
	 * No time is associated with the parameters.
	 *
	 * @param pBussinessUnits String array of IDs of Business Units.
	 * @param pJobTypes List of job types.
	 * @param pJobId Long that specifies if the search will be for one job or all
	 *
	 * @return List containing due jobs.
	 */	
	@Override
	public List<ScheduledSOICommand> getScheduledSOICommands(String[] pBussinessUnits, List<ScheduledJobType> pJobTypes, Long pJobId) {
		// The claiming update runs in its own nested transaction and is committed before the read,
		// so the selected rows carry the new execution id.
		TransactionContext tx = TransactionContext.getCurrent().createNestedTx();
		try {
			// A fresh execution id tags every row claimed by this call; the rows are then read
			// back by that id alone.
			long jobExecutionTxId = FWPrimaryKeyFactory.instance().getNewPKeyValue("MAX_JOB_EXECUTION_ID");

			if (pBussinessUnits == null && _log.isLoggable(Level.FINER) ) {
				_log.finer("selecting scheduled jobs without business units and job types (" + pJobTypes + "). Assigned  transaction id: "
						+ jobExecutionTxId);
			} else if (_log.isLoggable(Level.FINER) ) {
				_log.finer("selecting scheduled jobs for businessUnits (" + ((pBussinessUnits != null && pBussinessUnits.length > 0) ? Arrays.asList(pBussinessUnits) : "ALL")
						+ ") and jobTypes (" + pJobTypes + "). Assigned  transaction id: " + jobExecutionTxId);
			}

			DataModifyQuery dmq = new DataModifyQuery();
			ArrayList<Serializable> arguments = new ArrayList<Serializable>(2);
			StringBuilder sql = new StringBuilder(JOB_BASE_UPDATE_SQL);

			sql.append(", ERROR=#ERROR_DESC");
			dmq.addArgument("JOB_EXEC_ID");
			arguments.add(jobExecutionTxId);
			dmq.addArgument("JOB_STATE");
			// Due jobs are switched to running in the same statement that claims them, and the
			// error text is cleared.
			arguments.add(AbstractScheduledSOICommand.STATE_RUNNING_OBJ);
			if ( pJobId == null) {
				sql.append(" WHERE JOB_EXECUTION_DATE <= sysdate ");
			} else {
				// With a job id the due-date check is skipped, so a single job can be run ahead of
				// its execution date.
				sql.append(" WHERE JOB_ID=").append(pJobId);
			}
			dmq.addArgument("ERROR_DESC");
			arguments.add(null);
			addBusinessUnitClause(sql, dmq, arguments, pBussinessUnits);
			addJobTypesClause(sql, pJobTypes);
			// Only jobs in status 'a' are claimed, so a job already running or finished is not
			// picked up twice.
			sql.append(" AND JOB_STATUS='").append(AbstractScheduledSOICommand.STATE_ACTIVE).append('\'');

			dmq.setSQLString(sql.toString());
			TransactionContext.getCurrent().getUnitOfWork().executeQuery(dmq, arguments);
			tx.commit();

			ExpressionBuilder builder = new ExpressionBuilder();
			Expression ex = builder.get("_jobExecutionId").equal(jobExecutionTxId);

			// Reads by execution id, so the result holds exactly the jobs this update claimed,
			// none if nothing was due.
			List<ScheduledSOICommand> result = (List<ScheduledSOICommand>) AbstractFactory.readQueryObjects(ScheduledSOICommand.class, ex, true);

			if (_log.isLoggable(Level.FINEST) ) {
				_log.finest(result.toArray().length + " jobs selected and set to status running with execution id " + jobExecutionTxId);
			}

			return result;
		} catch (ComponentException ce) {
			_log.severe("Cannot read due jobs from database.");
			throw new ComponentException("SCS.ReadDueJobsError", ce);
		} finally {
			tx.destroy();
		}
	}


	@Override
	public void setJobState(char pJobState, String[] pBussinessUnits, List<ScheduledJobType> pJobTypes, String pErrorDesc, long pJobExecutionId)
			throws ComponentException {

		TransactionContext tx = TransactionContext.getCurrent().createNestedTx();
		try {
			DataModifyQuery dmq = new DataModifyQuery();
			ArrayList<Serializable> arguments = new ArrayList<Serializable>(3);
			StringBuilder sql = new StringBuilder(JOB_BASE_UPDATE_SQL);

			dmq.addArgument("JOB_EXEC_ID");
			// The execution id is cleared while the old one is still matched through
			// OLD_JOB_EXEC_ID.
			arguments.add(null);
			dmq.addArgument("JOB_STATE");
			arguments.add(pJobState);
			sql.append(", ERROR=#ERROR_DESC");
			dmq.addArgument("ERROR_DESC");
			arguments.add(pErrorDesc);

			// Only jobs carrying the given execution id are updated, so jobs claimed by another run
			// are untouched, and a job claimed by id ahead of its execution date is included.
			sql.append(JOB_BASE_UPDATE_SQL_DEFAULT_WHERE_CLAUSE);
			addBusinessUnitClause(sql, dmq, arguments, pBussinessUnits);
			addJobTypesClause(sql, pJobTypes);
			dmq.addArgument("OLD_JOB_EXEC_ID");
			arguments.add(pJobExecutionId);

			dmq.setSQLString(sql.toString());
			TransactionContext.getCurrent().getUnitOfWork().executeQuery(dmq, arguments);

			tx.commit();
		} catch (ComponentException ce) {
			_log.log(Level.SEVERE, "Cannot update jobs in database.", ce);
			throw new ComponentException("SCS.UpdateJobsError", ce);
		} finally {
			tx.destroy();
		}
	}

	/**
	 * Method for searching Scheduled Job in the SCHEDULED_JOB_HISTORY table
	 * <p>
	 * @param pId Long which will contain the primary Key
	 * @param pCode String containing the public key
	 *
	 * @return a <code>ScheduledSOICommandHistory</code> object if the job is found or null otherwise
	 *
	 * @throws ComponentException
	 */
	@Override
	public ScheduledSOICommandHistory findJobInHistoryTable(long pId, String pCode) throws ComponentException {

		ArrayList<Serializable> lParam = new ArrayList<Serializable>(1);

		String whereStr = null;
		// A set id takes priority; the code is used only when the id counts as null.
		if (!NullConversion.isNull(pId)) {
			whereStr = "JOB_ID = #JOB_ID";
			lParam.add(pId);

		} else if (!NullConversion.isNull(pCode)) {
			// The code is bound under the JOB_ID argument name so one argument serves both
			// branches.
			whereStr = "JOB_CODE = #JOB_ID";
			lParam.add(pCode);
		}

		ScheduledSOICommandHistory result = null;

		if (whereStr != null) {
			StringBuilder buf = new StringBuilder();
			buf.append("SELECT * ");
			buf.append("FROM SCHEDULED_JOB_HISTORY WHERE ");
			buf.append(whereStr);

			// Keeps only the row with the highest version for the job, giving the latest history
			// entry.
			buf.append(" AND VERSION IN ( ");
			buf.append(" SELECT MAX(VERSION)  FROM SCHEDULED_JOB_HISTORY WHERE ");
			buf.append(whereStr);
			buf.append(" GROUP BY JOB_ID )");

			ReadObjectQuery vQuery = new ReadObjectQuery();

			vQuery.addArgument("JOB_ID");

			vQuery.setReferenceClass(AbstractDomainObject.lookupClass(ScheduledSOICommandHistory.class));

			vQuery.setSQLString(buf.toString());

			AbstractFactory.applyPropertiesToQuery(vQuery, true, AbstractFactory.BIND_PARAMETERS_DEFAULT, false, false, true, true);
			result = (ScheduledSOICommandHistory) TransactionContext.getCurrent().getSessionForQuery().executeQuery(vQuery, lParam);
		}

		return result;
	}


	/**
	 * Adds the business unit filter; the IDs are passed as bound query arguments.
	 */
	private StringBuilder addBusinessUnitClause(StringBuilder pSql, DataModifyQuery pQuery, List<Serializable> pArguments, String... pBusinessUnits) {
		if (pBusinessUnits != null && pBusinessUnits.length > 0) {
			pSql.append(" AND BUSINESS_UNIT_ID IN (");
			// size is the last index; the last element is written after the loop so no trailing
			// comma is emitted. An empty or null array adds no filter.
			final int size = pBusinessUnits.length - 1;
			for (int i = 0; i < size; ++i) {
				appendBusinessUnitArgument(pSql, pQuery, pArguments, i, pBusinessUnits[i]).append(", ");
			}
			appendBusinessUnitArgument(pSql, pQuery, pArguments, size, pBusinessUnits[size]).append(')');
		}
		return pSql;
	}

	private StringBuilder appendBusinessUnitArgument(StringBuilder pSql, DataModifyQuery pQuery, List<Serializable> pArguments, int pIndex, String pBusinessUnit) {
		String argumentName = "BUSINESS_UNIT_ID_" + pIndex;
		pQuery.addArgument(argumentName);
		pArguments.add(pBusinessUnit);
		return pSql.append('#').append(argumentName);
	}

	private StringBuilder addJobTypesClause(StringBuilder pSql, List<ScheduledJobType> pJobTypes) {
		if (pJobTypes != null && !pJobTypes.isEmpty()) {
			pSql.append(" AND JOB_TYPE_ID IN (");
			final int size = pJobTypes.size() - 1;
			for (int i = 0; i < size; ++i) {
				// Job type ids are written into the SQL text directly rather than bound as
				// arguments.
				pSql.append(pJobTypes.get(i).getId()).append(", ");
			}
			pSql.append(pJobTypes.get(size).getId()).append(')');
		}
		return pSql;
	}
}
