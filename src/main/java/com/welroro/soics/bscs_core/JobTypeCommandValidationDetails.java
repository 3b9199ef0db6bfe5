package com.welroro.soics.bscs_core;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provide details needed to perform validation of a given command of
 * a OE Job Type.
 */
public class JobTypeCommandValidationDetails
{
	/**
	 * Name of Command being validated
	 */
	private String						_commandName;

	/**
	 * Parameters for the Command
	 */
	private Map<String, String>	_inputArguments;

	/**
	 * Flag indicating if the Command is mandatory or not
	 */
	private boolean						_mandatory;
	
	/**
	 * Flag indicating if the Command is allowed to be repeated in the same Job
	 */
	private boolean						_multiple;

	/**
	 * Retrieve Command Name
	 * 
	 * @return String Command Name
	 */
	public String getCommandName()
	{
		return _commandName;
	}

	/**
	 * Set Command name
	 * 
	 * @param pCommandName String Command Name
	 */
	public void setCommandName( String pCommandName )
	{
		_commandName = pCommandName;
	}

	/**
	 * Get the Command parameters
	 * 
	 * @return Map The parameters
	 */
	public Map<String, String> getInputArguments()
	{
		// Returns the live map, not a copy, so changes made by the caller show up in this object.
		return _inputArguments;
	}

	/**
	 * Indicate if Command is mandatory
	 * 
	 * @return boolean mandatory
	 */
	public boolean isMandatory()
	{
		return _mandatory;
	}

	/**
	 * Set mandatory flag
	 * 
	 * @param pMandatory The new value of the mandatory flag
	 */
	public void setMandatory( boolean pMandatory )
	{
		_mandatory = pMandatory;
	}

	/**
	 * Add an Input parameter for the Command
	 * 
	 * @param pParamName String Parameter name
	 * @param pParamValue String Parameter Value
	 */
	public void addInputParameter( String pParamName, String pParamValue )
	{
		// The map is created on the first added parameter, so getInputArguments returns null until
		// a parameter has been added.
		if ( _inputArguments == null )
		{
			// Adding the same parameter name again replaces the earlier value.
			_inputArguments = new HashMap<String, String>();
		}

		// Add parameter to the Map
		_inputArguments.put( pParamName, pParamValue );
	}

	/**
	 * Indicate if Command is allowed to be repeated in the same Job
	 * 
	 * @return boolean multiple
	 */
	public boolean isMultiple()
	{
		return _multiple;
	}

	/**
	 * Set multiple flag
	 * 
	 * @param pMultiple The new value of the multiple flag
	 */
	public void setMultiple( boolean pMultiple )
	{
		_multiple = pMultiple;
	}

}
