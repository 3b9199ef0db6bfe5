package com.welroro.soics.bscs_core;

import com.welroro.ccb.common.soi.ExchangeFormatFactory;
import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.SVLObjectList;
import com.welroro.ccb.common.soi.ServiceAccessor;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.sfw.application.ServiceContext;
import com.welroro.ccb.sfw.domain.WorkerThread;
import com.welroro.ccb.sfw.utilities.NullConversion;

/**
 * Keeps resource states in step with the job life cycle: ordered on creation, reserved before
 * execution and on cancelation. Only CSA, REC and SRC jobs touch resources.
 */
public class ResourceAdministrationJobHandler extends DefaultScheduledSOICommandHandler
{
    private static final String JOB_TYPE_CSA          = "CSA";
    private static final String JOB_TYPE_REC          = "REC";
    private static final String JOB_TYPE_SRC          = "SRC";

    private static final String PORTS                 = "ports";
    private static final String PORT_ID               = "PORT_ID";

    private static final String DIR_NUMBERS           = "directory numbers";
    private static final String DN_ID                 = "DN_ID";

    private static final String RESOURCE_STATE_WRITE  = "RESOURCE_STATE.WRITE";

    private static final String CDF_RESOURCE_TYPE     = "RESOURCE_TYPE";
    private static final String CDF_RESOURCE_STATE    = "RESOURCE_STATE";
    private static final String CDF_RESOURCE_ID       = "RESOURCE_ID";

    private static final char   RESOURCE_TYPE_PORT              = 'P';
    private static final char   RESOURCE_TYPE_STORAGE_MEDIUM    = 'S';
    private static final char   RESOURCE_TYPE_DIRECTORY_NUMBER  = 'D';
    private static final char   RESOURCE_STATE_ORDERED          = 'w';
    private static final char   RESOURCE_STATE_RESERVED         = 'r';

    private static final String CMD_CONTRACT_SERVICES_RESOURCE_WRITE = "CONTRACT_SERVICES_RESOURCE.WRITE";
    private static final String RESOURCE_ID = "RES_ID";
    private static final String RESOURCE_TYPE_ID = "RES_TYPE";

    /**
     * <pre>
     *     called on successful job creation (for activate and modify)
     *  
     *     For resource administration, resource returned from input is set to ordered state
     * </pre>
     * @see com.welroro.soics.bscs_core.DefaultScheduledSOICommandHandler#creation
     */
    @Override
    public void creation( String pJobType, SVLObject pSVLObject ) throws ComponentException
    {
        SVLObjectList commandList = pSVLObject.getSVLObjectList( "COMMAND_LIST" );
        changeResourceState( pJobType, commandList, RESOURCE_STATE_ORDERED );
    }

    /**
     * <pre>
     *     executed job preprocessing - before commands are actually called
     * 
     *     For resource administration, resource returned from input is set to reserved state
     * </pre>
     * @see com.welroro.soics.bscs_core.DefaultScheduledSOICommandHandler#preExecution
     */
    @Override
    public int preExecution( ScheduledSOICommand pJob ) throws ComponentException
    {
        changeResourceState( pJob.getJobType().getShortDescription(),
                             pJob.getCommandList(),
                             RESOURCE_STATE_RESERVED );
        // Always returns CONTINUE; the resource state change is a side step and never stops execution.
        return CONTINUE;
    }

    /**
     * <pre>
     *     For resource administration jobs, if certain returned attributes contain values,
     *     send a state change to the xRM
     * 
     * @param pJobType a java.lang.String int characterizing the type of calling job (CSA, REC, ...)
     * @param pCommandList a com.welroro.ccb.common.soi.SVLObjectList
     * @param pResourceState a char indicating the resource state to set
     * @exception com.welroro.ccb.func.ect.ComponentException private
     * </pre>
     */
    private void changeResourceState( String pJobType, SVLObjectList pCommandList, char pResourceState ) throws ComponentException
    {
        if ( JOB_TYPE_CSA.equals( pJobType ) )
        {
            // For CSA only the last command is looked at, and only when it is the resource write
            // command. An empty command list throws here.
            SVLObject command = pCommandList.get( pCommandList.size() - 1 );
            if ( CMD_CONTRACT_SERVICES_RESOURCE_WRITE.equals( command.getStringValue( ScheduledJobCommandArgs.CDF_COMMAND_NAME ) ) )
            {
                filterResourceListsFromInput( command.getSVLObject( ScheduledJobCommandArgs.CDF_COMMAND_INPUT ), pResourceState );
            }
        }
        else if ( JOB_TYPE_REC.equals( pJobType ) )
        {
            // REC and SRC jobs carry their resource input in the first command; an empty list
            // throws.
            SVLObject command = pCommandList.get( 0 );
            filterResourceListsFromInput( command.getSVLObject( ScheduledJobCommandArgs.CDF_COMMAND_INPUT ), pResourceState );
        }
        else if ( JOB_TYPE_SRC.equals( pJobType ) )
        {
            SVLObject command = pCommandList.get( 0 );
            // The single SRC resource is always set to ordered, whatever state was asked for,
            // while the lists that follow get pResourceState.
            getSingleResourceFromSRCInput( command.getSVLObject( ScheduledJobCommandArgs.CDF_COMMAND_INPUT ), RESOURCE_STATE_ORDERED );
            filterResourceListsFromInput( command.getSVLObject( ScheduledJobCommandArgs.CDF_COMMAND_INPUT ), pResourceState );
        }
    }

    private void getSingleResourceFromSRCInput( SVLObject pInput, char pNewResourceState ) throws ComponentException
    {
        // A single resource given by id and type; the same id may also be handled by
        // filterResourceListsFromInput, so it can get two state changes with different states.
        if ( !NullConversion.isNull( pInput.getValue( RESOURCE_ID ) ) )
        {
            // found resource id, determine type (1: port, 2: storage medium)
            int type = pInput.getIntValue( RESOURCE_TYPE_ID );
            // Type codes other than 1 or 2 leave 'X', and the request is still sent with that
            // type.
            char newType = 'X';

            if (type == 1)
            {
                newType = RESOURCE_TYPE_PORT;
            }
            else if (type == 2)
            {
                newType = RESOURCE_TYPE_STORAGE_MEDIUM;
            }

            // send the state change request
            sendResourceStateChangeRequest( pInput.getLongValue( RESOURCE_ID ), newType, pNewResourceState );
        }
    }

    /**
     * <pre>
     *     if the incoming SVLObject contains values in its port attribute or dirnum attributes, change
     *     then to pResourceState
     *     
     *     TODO: get rid of string literals
     * </pre>
     * @param pInput a com.welroro.ccb.common.soi.SVLObject containing input to
     * the command, which might contain lists of ports or dir nums
     * @param pNewResourceState a char with the resource state to change ports and dir nums to
     * @exception com.welroro.ccb.func.ect.ComponentException private
     */
    private void filterResourceListsFromInput( SVLObject pInput, char pNewResourceState ) throws ComponentException
    {
        // handle resource identifier given directly in input parameters (1: port, 2: storage medium)
        if ( pInput.isAttributeSet( RESOURCE_ID ) )
        {
            // Unlike the SRC path, types other than 1 (port) or 2 (storage medium) are skipped
            // here without a request.
            long resourceId = pInput.getLongValue( RESOURCE_ID );
            int resourceType = pInput.getIntValue( RESOURCE_TYPE_ID );
            if (resourceType == 1)
            {
                sendResourceStateChangeRequest( resourceId, RESOURCE_TYPE_PORT, pNewResourceState );
            }
            else if (resourceType == 2)
            {
                sendResourceStateChangeRequest( resourceId, RESOURCE_TYPE_STORAGE_MEDIUM, pNewResourceState );
            }
        }

        // Directory numbers are handled before ports; each id found leads to its own service call.
        filterResourceFromInputByType(pInput, DIR_NUMBERS, DN_ID, RESOURCE_TYPE_DIRECTORY_NUMBER, pNewResourceState );
        filterResourceFromInputByType(pInput, PORTS, PORT_ID, RESOURCE_TYPE_PORT, pNewResourceState );
    }

    private void filterResourceFromInputByType( SVLObject pInput,
                                                String pResourceListName,
                                                String pIdName,
                                                char pResourceType,
                                                char pNewResourceState ) throws ComponentException
    {
        // If input contains a list of resources of the given type, retrieve all resource identifiers and send the resource
        // state change request for each resource
        if ( pInput.hasValue( pResourceListName ) )
        {
            SVLObjectList resourceList = pInput.getSVLObjectList( pResourceListName );

            int lSize = resourceList.size();

            // Entries with no id are skipped, so a partly filled list still updates the entries
            // that do have one.
            for ( int i = 0; i < lSize; i++ )
            {
                SVLObject resourceEntry = resourceList.get( i );

                if ( !NullConversion.isNull( resourceEntry.getValue( pIdName ) ) )
                {
                    sendResourceStateChangeRequest( resourceEntry.getLongValue( pIdName ), pResourceType, pNewResourceState );
                }
            }
        }
    }

    /**
     * This method will send resource state change request 
     * </pre>
     * @param pResourceId a long representing resourceId
     * @param pResourceType a char representing the value of resource  
     * @param pNewResourceState a char representing the value of new resource state
     */
    private void sendResourceStateChangeRequest( long pResourceId, char pResourceType, char pNewResourceState )
            throws ComponentException
    {
        // Prefers the accessor bound to the worker thread and falls back to the current service
        // context when running outside a worker.
        ServiceAccessor serviceObject = WorkerThread.getServiceAccessor();
        if(serviceObject==null)
        {          
            serviceObject=ServiceContext.getCurrent().getServiceAccessor();           
        }
    
        SVLObject input = ExchangeFormatFactory.instance().createSVLObject();
        input.setValue( CDF_RESOURCE_ID, pResourceId );
        input.setValue( CDF_RESOURCE_TYPE, pResourceType );
        input.setValue( CDF_RESOURCE_STATE, pNewResourceState );
        // Runs synchronously; a failure comes back as ComponentException and stops handling of any
        // later resources.
        serviceObject.execute( RESOURCE_STATE_WRITE, input );
    }

    /**
     * The method is called when the job is canceled. 
     * </pre>
     * @param pJob a com.welroro.soics.bscs_core.AbstractScheduledSOICommand representing the
     * job to be canceled
     * @exception com.welroro.ccb.func.ect.ComponentException
     */
    public void cancelation( AbstractScheduledSOICommand pJob ) throws ComponentException
    {
        // Canceling puts resources back to reserved, the same state preExecution sets.
        changeResourceState( pJob.getJobType().getShortDescription(),
                             pJob.getCommandList(),
                             RESOURCE_STATE_RESERVED );
    }
}
