package com.welroro.soics.bscs_core;

/**
 * This class contains the CDF parameter of the command of the 
 * scheduled job which is backed up.
 */
public abstract class ScheduledJobCommandArgs
{
    /**
     * Initialize error code of no such job
     */
    public static final String CDF_ERR_JOB_NOT_FOUND = "SCS.JobNotFound";

    /**
     * Initialize Contract Job Id
     */
    public static final String CDF_JOB_ID = "JOB_ID";

    /**
     * Initialize Contract Job Public Id
     */
    public static final String CDF_JOB_ID_PUB = "JOB_ID_PUB";

    /**
     * Initialize Job Version
     */
    public static final String CDF_JOB_VERSION = "VERSION";

    /**
     * Initialize Job Type Id
     */
    public static final String CDF_JOB_TYPE_ID = "JOB_TYPE_ID";

    /**
     * Initialize Job's execution date
     */
    public static final String CDF_JOB_EXECUTION_DATE = "EXECUTION_DATE";

    /**
     * Initialize Command list CDF 
     */
    public static final String CDF_COMMAND_LIST = "COMMAND_LIST";

    /**
     * Initialize Command name in job
     */
    public static final String CDF_COMMAND_NAME = "COMMAND_NAME";

    /**
     * Initialize command input value of job
     */
    public static final String CDF_COMMAND_INPUT = "COMMAND_INPUT";

    /**
     * Flag Initialize command parameter value of job
     */
    public static final String CDF_RETURN_SCHEDULED_COMMAND_PARAMETERS = "RETURN_SCHEDULED_COMMAND_PARAMETERS";

    /**
     * Initialize description of job
     */
    public static final String CDF_DESCRIPTION = "DESCRIPTION";

    /**
     * Initiate Job Creators name 
     */
    public static final String CDF_ORIGINATOR = "ORIGINATOR";

    /**
     * Initiate user name which has done modification on job
     */
    public static final String CDF_LAST_MOD_USER = "LAST_MOD_USER";

    /**
     * Initiate remarks on job 
     */
    public static final String CDF_REMARKS = "REMARKS";

    /**
     * Initiate entry date of job
     */
    public static final String CDF_ENTRY_DATE = "ENTRY_DATE";

    /**
     * Initiate execution date of job
     */
    public static final String CDF_EXECUTION_DATE = "EXECUTION_DATE";

    /**
     * Initiate the period duration of recured job
     */
    public static final String CDF_RECURRING_PERIOD = "RECURRING_PERIOD";

    /**
     * Initiate State of Job 
     */
    public static final String CDF_STATE = "STATE";

    /**
     * This SOI Name of ordered job
     */
    public static final String CDF_ORDERED_SOI_NAME = "ORDERED_SOI_NAME";

    /**
     * This SOI Version of Ordered job
     */
    public static final String CDF_ORDERED_SOI_VERSION = "ORDERED_SOI_VERSION";

    /**
     * This Cdf has label 1 on job.
     */
    public static final String CDF_JOB_LABEL1 = "JOB_LABEL1";

    /**
     * This Cdf has label 2 on job.
     */
    public static final String CDF_JOB_LABEL2 = "JOB_LABEL2";

    /**
     * This Cdf has label 3 on job.
     */
    public static final String CDF_JOB_LABEL3 = "JOB_LABEL3";

    /**
     * This Cdf has Customer Service Id on job.
     */
    public static final String CDF_CS_ID = "CS_ID";

    /**
     * This Cdf has Customer Service Public Id on job.
     */
    public static final String CDF_CS_ID_PUB = "CS_ID_PUB";

    /**
     * This Cdf has Customer Service Code on job.
     */
    public static final String CDF_CS_CODE = "CS_CODE";

    /**
     * This Cdf has Contract Id on job.
     */
    public static final String CDF_CO_ID = "CO_ID";

    /**
     * This Cdf has Contract Public Id on job.
     */
    public static final String CDF_CO_ID_PUB = "CO_ID_PUB";

    /**
     * This Cdf has Business Unit Id on job.
     */
    public static final String CDF_BU_ID = "BU_ID";

    /**
     * This Cdf has Dealer Id on job.
     */
    public static final String CDF_DEALER_ID = "DEALER_ID";

    /**
     * This Cdf has Contact Person Id on job.
     */
    public static final String CDF_CP_ID = "CP_ID";

    /**
     * This Cdf has Process on job.
     */
    public static final String CDF_PROCESS = "PROCESS";

    /**
     * This Cdf has Customer Type on job.
     */
    public static final String CDF_CUSTOMER_TYPE = "CUSTOMER_TYPE";

    /**
     * This Cdf has Error Description on job.
     */
    public static final String CDF_ERROR_DESCRIPTION = "ERROR_DESCRIPTION";

    /**
     * This Cdf has Dirnum on job.
     */
    public static final String CDF_DIRNUM = "DIRNUM";

    /**
     * This Cdf has First Name on job.
     */
    public static final String CDF_ADR_FNAME = "ADR_FNAME";

    /**
     * This Cdf has Last Name on job.
     */
    public static final String CDF_ADR_LNAME = "ADR_LNAME";

    /**
     * This Cdf has Address Name on job.
     */
    public static final String CDF_ADR_NAME = "ADR_NAME";
}
