package com.welroro.soics.bscs_core.jobhandler;

import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.ServiceAccessor;
import com.welroro.soics.bscs_core.DefaultScheduledSOICommandHandler;

/**
 * Handler for {@link ScheduledSOICommand ScheduledSOICommands} that replace devices at contracts.
 * The PORT_ID returned by PORT.CREATE is passed to STORAGE_MEDIUM.CREATE, and the SM_ID
 * returned by STORAGE_MEDIUM.CREATE is passed as RES_ID to CONTRACT_RESOURCES.REPLACE.
 */
public class DeviceReplacementJobHandler extends DefaultScheduledSOICommandHandler {

	private static final String CMD_PORT_CREATE = "PORT.CREATE";
	private static final String CMD_STORAGE_MEDIUM_CREATE = "STORAGE_MEDIUM.CREATE";
	private static final String CMD_CONTRACT_RESOURCES_REPLACE = "CONTRACT_RESOURCES.REPLACE";
	/**
	 * Kept per thread so that jobs running in parallel do not share ids; the first command of a job
	 * clears them, so a later job on the same thread does not get an earlier job's ids.
	 */
	private ThreadLocal<Long> _portId = new ThreadLocal<Long>();
	private ThreadLocal<Long> _deviceId = new ThreadLocal<Long>();
	
	@Override
	public void afterCommandExecution(String pCommandName,
			int pCommandNo, SVLObject pResult, ServiceAccessor pAccessor) {
		if (CMD_PORT_CREATE.equals(pCommandName)){
			_portId.set((Long) pResult.getValue("PORT_ID"));
		} else if (CMD_STORAGE_MEDIUM_CREATE.equals(pCommandName)){
			_deviceId.set((Long) pResult.getValue("SM_ID"));
		}
	}

	@Override
	public int beforeCommandExecution(String pCommandName,
			int pCommandNo, SVLObject pCommandArguments, ServiceAccessor pAccessor) {
		if (pCommandNo == 0){
			_portId.remove();
			_deviceId.remove();
		}
		if (CMD_STORAGE_MEDIUM_CREATE.equals(pCommandName)){
			if (_portId.get() != null){
				// Only overrides when an id was captured; otherwise the argument given in the
				// command stays as it is.
				pCommandArguments.setValue("PORT_ID",_portId.get());
			}
		} else if (CMD_CONTRACT_RESOURCES_REPLACE.equals(pCommandName)){
			if (_deviceId.get() != null){
				pCommandArguments.setValue("RES_ID", _deviceId.get());
			}
		}
		return CONTINUE;
	}
	
	
}
