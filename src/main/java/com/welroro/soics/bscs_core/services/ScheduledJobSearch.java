/*
 * Handles the SCHEDULED_JOB.SEARCH command. It turns the attributes set on the input object into
 * two parallel lists, one of criterion names and one of their values, hands them to a
 * ScheduledJobSearcher, and writes the rows back as the JOB_LIST output. When only a public job id
 * is given, execute first resolves it to a numeric JOB_ID, falling back to the history table. The
 * JOB_LIST field mappings are built once from the command's out-argument signature and kept in a
 * shared field for later calls. A single instance is held statically and registers itself for
 * command versions 1 to 5 when it is constructed.
 */
package com.welroro.soics.bscs_core.services;

import com.welroro.CommonDomain.bscs_core.AttributeListMapping;
import com.welroro.CommonDomain.bscs_core.BusinessUnitAwareUserI;
import com.welroro.CommonDomain.bscs_core.DomainService;
import com.welroro.ccb.common.soi.ParameterList;
import com.welroro.ccb.common.soi.ParameterListException;
import com.welroro.ccb.common.soi.SVLDateTime;
import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.SVLObjectList;
import com.welroro.ccb.common.soi.SignatureMismatchException;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.application.CommandVersionNotSupportedException;
import com.welroro.ccb.sfw.application.DomainServiceAdapter;
import com.welroro.ccb.sfw.application.ServiceContext;
import com.welroro.ccb.sfw.domain.AttributeList;
import com.welroro.ccb.sfw.security.core.context.SecurityContextHelper;
import com.welroro.ccb.sfw.utilities.NullConversion;
import com.welroro.soics.bscs_core.AbstractScheduledSOICommand;
import com.welroro.soics.bscs_core.ScheduledJobSearcher;
import com.welroro.soics.bscs_core.ScheduledSOICommand;
import com.welroro.soics.bscs_core.ScheduledSOICommandDAO;
import com.welroro.soics.bscs_core.ScheduledSOICommandFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScheduledJobSearch extends DomainService implements DomainServiceAdapter {
    public static final String WHAT_ID =
        "@(#)lhsj_main/bscs/cms/src/scheduler/java/com/welroro/soics/bscs_core/services/ScheduledJobSearch.java, , " +
        "4.31.37, 4.31.37, @@4.31.37, 17-Jun-2021";

    /**
     * Single instance created lazily by getInstance; constructing it also registers it as the
     * command handler.
     */
    protected static volatile ScheduledJobSearch _instance;

    protected static final String COMMAND_NAME = "SCHEDULED_JOB.SEARCH";
    protected static final String CDF_PERIOD_FROM = "PERIOD_FROM";
    protected static final String CDF_PERIOD_TO = "PERIOD_TO";
    protected static final String CDF_SRCH_COUNT = "SRCH_COUNT";
    protected static final String CDF_START_INDEX = "START_INDEX";
    protected static final String CDF_IGNORE_BU_IND = "IGNORE_BU_IND";
    protected static final String CDF_JOB_LIST = "JOB_LIST";
    protected static final String CDF_JOB_TYPE_LIST = "JOB_TYPE_LIST";
    protected static final String CDF_SEARCHER = "SEARCHER";

    /**
     * When this attribute is set on the input, results are sorted by ENTRY_DATE descending instead
     * of being fetched as a distinct search.
     */
    protected static final String CDF_ORDER_BY_DATE = "ORDER_BY_DATE";
    protected static final String ENTRY_DATE = "ENTRY_DATE";
    protected static final char ORDER_DIRECTION_DESC = 'd'; // sort descending

    protected static final String RC_BU_NOT_SET = "SCS.NoBusinessUnitSet";

    /**
     * Built on the first execute from the JOB_LIST out-argument signature; it is null until then
     * and is assigned only once the list is complete.
     */
    protected volatile List<AttributeListMapping> _attributeMappings;

    protected ScheduledJobSearch() {
        this.initialize();
    }

    /**
     * Maps each parameter of the JOB_LIST output sublist to an attribute of the same name and data
     * type. The list is filled in a local variable and published to the field only at the end, so
     * a concurrent reader sees either null or the full list; the method is synchronized so two
     * threads do not build it at once.
     */
    protected synchronized void initializeOutputArguments() throws ParameterListException, SignatureMismatchException {
        ParameterList outArgumentList =
            ServiceContext.getCurrent().getServiceAccessor().getOutArgumentList(COMMAND_NAME);
        ParameterList jobList = outArgumentList.getSublist(CDF_JOB_LIST);
        String[] parameterNames = jobList.getParameterNames();
        List<AttributeListMapping> lAttributeMappings = new ArrayList<>(parameterNames.length);
        for (int i = 0; i < parameterNames.length; i++) {
            AttributeListMapping lAttributeMapping =
                new AttributeListMapping(parameterNames[i], parameterNames[i], jobList.getDataType(parameterNames[i]));
            lAttributeMappings.add(lAttributeMapping);
        }
        _attributeMappings = lAttributeMappings;
    }

    @Override
    public void execute(ServiceContext pContext, String pCommandName, String pCommandVersion,
                        SVLObject pInput, SVLObject pOutput) throws CommandVersionNotSupportedException, ComponentException {
        // Runs on the first call only; afterwards every call reuses the same mapping list.
        if (_attributeMappings == null) {
	          initializeOutputArguments();
        }
        AbstractScheduledSOICommand job = null;

        long jobId = this.getLongValue("JOB_ID", pInput);

        String jobIdPub = this.getStringValue("JOB_ID_PUB", pInput);

        // The public id is used only when the numeric JOB_ID counts as null. The resolved numeric
        // id is written back into the input so that the JOB_ID criterion below searches by it.
        if (NullConversion.isNull(jobId) && (!NullConversion.isNull(jobIdPub))) {
            job = ScheduledJobRead.getInstance().getJobByPubKey(ScheduledSOICommand.class, jobIdPub, Long.MIN_VALUE);

            if (job == null) {
	              ScheduledSOICommandDAO commandDao = ScheduledSOICommandFactory.getInstance().getScheduledSOICommandDAO();

	              // A job not found among the current jobs is looked up in the history table
	              // before the call gives up with SCS.JobNotFound.
	              job = commandDao.findJobInHistoryTable(jobId, jobIdPub); // try to find job in the history table
            }

            if (job == null) {
	              throw new ComponentException("SCS.JobNotFound", new Object[] { jobIdPub });
            }

            pInput.setValue("JOB_ID", job.getId());
        }

        List criteriaVec = new ArrayList();
        List valuesVec = new ArrayList();

        // The business-unit filter is added when IGNORE_BU_IND is unset or false and the inner
        // read of the flag is also false. Its value is the checked business unit of the current
        // security principal, and BU_ID becomes the first criterion.
        if (((pInput.isAttributeSet(CDF_IGNORE_BU_IND) && (pInput.getBooleanValue(CDF_IGNORE_BU_IND) == false))) ||
	          (!pInput.isAttributeSet(CDF_IGNORE_BU_IND))) {
            if (!pInput.getBooleanValue(CDF_IGNORE_BU_IND)) {
                BusinessUnitAwareUserI lUser =
	                  SecurityContextHelper.getPrincipal(BusinessUnitAwareUserI.class);    // for BU awareness
                Long lBusinessUnitId = lUser.checkCurrentBusinessUnit();      // for BU awareness
                criteriaVec.add("BU_ID");
                valuesVec.add(lBusinessUnitId);
            }
        }

        // From here on, each set attribute adds one name and one value at the same index. Example:
        // with the BU filter on, JOB_ID 42 and SRCH_COUNT 20 set and nothing else, criteria become
        // [BU_ID, JOB_ID, ResultSize] and values become [current BU, 42, 20].
        addSearchCriteria(pInput, "JOB_ID", criteriaVec, valuesVec);

        // A single JOB_TYPE_ID takes precedence. JOB_TYPE_LIST is used only when JOB_TYPE_ID is
        // absent, and a null or empty list adds no criterion.
        if (pInput.isAttributeSet("JOB_TYPE_ID")) {
            addSearchCriteria(pInput, "JOB_TYPE_ID", criteriaVec, valuesVec);
        } else if (pInput.isAttributeSet(CDF_JOB_TYPE_LIST)) {
            SVLObjectList svljobTypeList = pInput.getSVLObjectList(CDF_JOB_TYPE_LIST);
            if (svljobTypeList != null && !svljobTypeList.isEmpty()) {
	              ArrayList<String> jobTypeList = new ArrayList<String>();
	              Iterator iter = svljobTypeList.iterator();
	              while (iter.hasNext()) {
                    SVLObject jobType = (SVLObject) iter.next();
                    jobTypeList.add(jobType.getStringValue("JOB_TYPE_ID"));
	              }
	              criteriaVec.add("JOB_TYPE_LIST");
	              valuesVec.add(jobTypeList);
            }
        }

        addSearchCriteria(pInput, "EXECUTION_DATE", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "STATE", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "ORIGINATOR", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "DESCRIPTION", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "CATEGORY", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "BATCH_ID", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "LAST_MOD_USER", criteriaVec, valuesVec);

        addSearchCriteria(pInput, CDF_PERIOD_FROM, criteriaVec, valuesVec);
        addSearchCriteria(pInput, CDF_PERIOD_TO, criteriaVec, valuesVec);
        addSearchCriteria(pInput, "CS_ID", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "CS_ID_PUB", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "CS_CODE", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "CO_ID", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "CO_ID_PUB", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "REMARKS", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "RECURRING_PERIOD", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "RECURRING_PERIOD_UNIT", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "JOB_LABEL1", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "JOB_LABEL2", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "JOB_LABEL3", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "DEALER_ID", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "CP_ID", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "PROCESS", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "CUSTOMER_TYPE", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "DIRNUM", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "ADR_FNAME", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "ADR_LNAME", criteriaVec, valuesVec);
        addSearchCriteria(pInput, "ADR_NAME", criteriaVec, valuesVec);

        // Paging uses the searcher's criterion names ResultSize and ResultStart rather than the
        // input field names.
        if (pInput.isAttributeSet(CDF_SRCH_COUNT)) {
            criteriaVec.add("ResultSize");
            valuesVec.add(Long.valueOf(this.getLongValue(CDF_SRCH_COUNT, pInput)));
        }

        if (pInput.isAttributeSet(CDF_START_INDEX)) {
            criteriaVec.add("ResultStart");
            valuesVec.add(Long.valueOf(this.getLongValue(CDF_START_INDEX, pInput)));
        }
        
        // Both arrays keep the index pairing built above, so criteria[i] still belongs with
        // values[i].
        String[] criteria = new String[criteriaVec.size()];
        criteria = (String[]) criteriaVec.toArray(criteria);
        Object[] values = valuesVec.toArray();
        String searcherString = null;

        if (pInput.isAttributeSet(CDF_SEARCHER)) {
            searcherString = pInput.getStringValue(CDF_SEARCHER);
        }

        // An unset SEARCHER passes null when choosing the searcher; otherwise the named searcher
        // is requested. Its default output columns define what is fetched.
        ScheduledJobSearcher searcher = ScheduledJobSearcher.getInstance(searcherString);

        String[] output = searcher.getDefaultOutput();
        AttributeList result;

        // The ordered search sorts by ENTRY_DATE descending and passes ENTRY_DATE and TRUE on to
        // the conversion; otherwise a distinct search is used. Both paths hand SRCH_COUNT, cast to
        // int, and the SEARCH_IS_COMPLETE flag name to the conversion into JOB_LIST.
        if (pInput.isAttributeSet(CDF_ORDER_BY_DATE)) {
            String[] order = { ENTRY_DATE };
            char[] orderDirection = { ORDER_DIRECTION_DESC };
	          result = searcher.find(criteria, values, output, order, orderDirection, false);
	          this.convertSearchResults(result, pOutput, CDF_JOB_LIST, _attributeMappings,
	                                    (int) this.getLongValue(CDF_SRCH_COUNT, pInput),
	                                    "SEARCH_IS_COMPLETE", ENTRY_DATE, Boolean.TRUE);
        } else {
	          result = searcher.findDistinct(criteria, values, output, false);
	          this.convertSearchResults(result, pOutput, CDF_JOB_LIST, _attributeMappings,
	                                    (int) this.getLongValue(CDF_SRCH_COUNT, pInput),
	                                    "SEARCH_IS_COMPLETE");
        }
    }

    /**
     * Appends the attribute name and its value only when the attribute is set on the input, so
     * unset attributes add no filter. A set but null value still adds the name together with a
     * null value, which keeps both lists aligned. SVLDateTime values are unwrapped through
     * getDateTime, so the searcher receives the plain date.
     */
    protected void addSearchCriteria(SVLObject pInput, String pAtrribName, List pCriteriaVec, List pValuesVec) {
        if (pInput.isAttributeSet(pAtrribName)) {
            Object value = pInput.getValue(pAtrribName);

            pCriteriaVec.add(pAtrribName);

            if (!NullConversion.isNull(value)) {
	              if (value instanceof SVLDateTime) {
                    SVLDateTime dateTimeValue = (SVLDateTime) value;
                    pValuesVec.add(dateTimeValue.getDateTime());
	              } else {
                    pValuesVec.add(value);
	              }
            } else {
	              pValuesVec.add(null);
            }
        }
    }

    /**
     * Registers this instance for versions CMD_1_0 through CMD_5_0 of the same command; all five
     * versions share one execute.
     */
    @Override
    public void initialize() {
        this.registerCommandImplementation(COMMAND_NAME, "CMD_1_0", this);
        this.registerCommandImplementation(COMMAND_NAME, "CMD_2_0", this);
        this.registerCommandImplementation(COMMAND_NAME, "CMD_3_0", this);
        this.registerCommandImplementation(COMMAND_NAME, "CMD_4_0", this);
        this.registerCommandImplementation(COMMAND_NAME, "CMD_5_0", this);
    }

    /**
     * Returns the shared instance, creating it, and thereby registering it, on first use.
     */
    public static ScheduledJobSearch getInstance() {
        if (_instance == null) {
            _instance = new ScheduledJobSearch();
        }

        return _instance;
    }
}
