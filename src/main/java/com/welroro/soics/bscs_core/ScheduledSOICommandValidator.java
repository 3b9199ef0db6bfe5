package com.welroro.soics.bscs_core;

import com.welroro.ccb.common.security.PermissionChecker;
import com.welroro.ccb.common.soi.SVLObject;
import com.welroro.ccb.common.soi.SVLObjectList;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.func.ect.SystemException;
import com.welroro.ccb.func.ect.ValidationException;
import com.welroro.ccb.func.reg.Registry;
import com.welroro.ccb.func.reg.RegistryEntry;
import com.welroro.ccb.func.reg.RegistryNode;
import com.welroro.ccb.sfw.application.ServiceContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScheduledSOICommandValidator
{
	/** Map liant un jobType à des List<CommandValidationDetails> */
	private final Map<String, List<JobTypeCommandValidationDetails>> _validationRulesPerJobType = new HashMap<String, List<JobTypeCommandValidationDetails>>();
	/** Instance de ScheduledSOICommandValidator (singleton) */
	private static ScheduledSOICommandValidator _instance = new ScheduledSOICommandValidator();

	private ScheduledSOICommandValidator()
	{
		super();
	}

	public static synchronized ScheduledSOICommandValidator getInstance()
	{
		return _instance;
	}

	/**
	 * Ajouter des règles de validation pour un JobType
	 * 
	 * @param pJobType
	 *            - type de JobType
	 * @param pValidationInfos
	 *            - List<JobTypeCommandValidationDetails>
	 */
	public void addValidationDetails(String pJobType, List<JobTypeCommandValidationDetails> pValidationInfos)
	{
		// Adding rules again for the same job type replaces the earlier list instead of merging
		// with it.
		_validationRulesPerJobType.put(pJobType, pValidationInfos);
	}

	/**
	 * Méthode permettant de récupérer une liste (List<String>) de SOI Command obligatoires pour un JobType donné
	 * 
	 * @param pValidationDetails
	 *            - List<JobTypeCommandValidationDetails>
	 * @return List<String> - liste de noms de SOI commands
	 */
	private List<String> getMandatoryCommands(List<JobTypeCommandValidationDetails> pValidationDetails)
	{
		List<String> vMandatoryCommands = new ArrayList<>();
		// Duplicate mandatory names are kept, and each occurrence must be matched separately,
		// because remove deletes one entry at a time.
		if (pValidationDetails != null && !pValidationDetails.isEmpty())
		{
			Iterator<JobTypeCommandValidationDetails> iter = pValidationDetails.iterator();
			while (iter.hasNext())
			{
				JobTypeCommandValidationDetails validationRule = iter.next();
				if (validationRule.isMandatory())
				{
					vMandatoryCommands.add(validationRule.getCommandName());
				}
			}
		}
		return vMandatoryCommands;
	}

	/**
	 * Méthode à partir d'une liste de règles de validation List<CommandValidationDetails> retourne une Map contenant le
	 * nom de la SOI Command et les règles de validation associées
	 * 
	 * @param pValidationDetails
	 *            - List<JobTypeCommandValidationDetails>
	 * @return Map<String, JobTypeCommandValidationDetails> - Clé = nom de SOI Command Valeur = ensemble des règles de
	 *         validation
	 */
	private Map<String, JobTypeCommandValidationDetails> getSOIcommandRulesMap(
			List<JobTypeCommandValidationDetails> pValidationDetails)
	{
		HashMap<String, JobTypeCommandValidationDetails> soiCommandsRulesMap = new HashMap<String, JobTypeCommandValidationDetails>();
		if (pValidationDetails != null && pValidationDetails.size() > 0)
		{
			Iterator<JobTypeCommandValidationDetails> iter = pValidationDetails.iterator();
			while (iter.hasNext())
			{
				JobTypeCommandValidationDetails validationRule = iter.next();
				// If a command name appears twice in the rules, the last rule wins.
				soiCommandsRulesMap.put(validationRule.getCommandName(), validationRule);
			}
		}
		return soiCommandsRulesMap;
	}

	/**
	 * Méthode de validation d'une SVLObject reçue pour un jobType donnée
	 * 
	 * @param pJobType
	 *            - jobType de ScheduledSOICommand à créer
	 * @param pInput
	 *            - SVL Object contenant la liste des commandes SOI (COMMAND_LIST) avec leur paramètres
	 * @throws ComponentException
	 */
	public void validate(String pJobType, SVLObject pInput) throws ComponentException
	{
		// Validation stops at the first failure. Command order matters only for which error is
		// reported.
		SVLObjectList commandList = pInput.getSVLObjectList("COMMAND_LIST");
		if (commandList != null && !commandList.isEmpty())
		{
			int lSize = commandList.size();
			List<JobTypeCommandValidationDetails> validationDetails = _validationRulesPerJobType.get(pJobType);
			JobTypeCommandValidationDetails validationRule = null;
			// check if there are the mandatory SOI commands
			List<String> vMandatoryCommands = getMandatoryCommands(validationDetails);
			// create a Map with the SOI commands and their validatoin rules
			Map<String, JobTypeCommandValidationDetails> soiCommandRules = getSOIcommandRulesMap(validationDetails);
			List<String> vCheckedCommandList = new ArrayList<String>();
			for (int i = 0; i < lSize; i++)
			{
				SVLObject commandEntry = commandList.get(i);
				String commandName = commandEntry.getStringValue("COMMAND_NAME");

				// Check permission to execute command
				if (!PermissionChecker.getInstance().hasPermission(ServiceContext.getCurrent().getUser().getName(), commandName))
					throw new com.welroro.ccb.common.soi.SecurityException("SECURITY.S0100", new Object[]
					{ ServiceContext.getCurrent().getUser().getName(), commandName });

				validationRule = soiCommandRules.get(commandName);
				if (validationRule == null)
				{
					// If there is no validation rule associated to the current SOI command => unknown command
					throw new ValidationException("SCS.MissingCommandValidationRule", new Object[]
					{ commandName });
				}
				else
				{
					// remove the SOI command name from the mandatory command list
					vMandatoryCommands.remove(commandName);
					// A repeat of a command not flagged as multiple is rejected, and it reuses the
					// missing-rule message key.
					if (vCheckedCommandList.contains(commandName))
					{
						// If the SOI command is not multiple ==> generate an exception
						if (!validationRule.isMultiple())
							throw new ValidationException("SCS.MissingCommandValidationRule", new Object[]
							{ commandName });
					}
					else
					{
						vCheckedCommandList.add(commandName);
					}

					Map<String, String> configuredArguments = validationRule.getInputArguments();

					// if there are configured input argument for this command I will check its arguments if their names
					// exist in the validation rule
					if (configuredArguments != null)
					{
						SVLObject commandInput = commandEntry.getSVLObject("COMMAND_INPUT");
						// When arguments are configured, each command entry must carry a
						// COMMAND_INPUT object. Configured arguments that are absent from the
						// input are not required.
						if (commandInput == null)
							throw new ValidationException("SCS.MissingInputArgument", new Object[]
							{ "COMMAND_INPUT" });
						String[] attributeNames = commandInput.getAttributeNames();

						for (int j = 0; j < attributeNames.length; j++)
						{
							String attributeName = attributeNames[j];
							if (!configuredArguments.containsKey(attributeName))
								throw new ValidationException("SCS.IllegalArgumentInCommand", new Object[]
								{ attributeName, commandName, pJobType });
							// check for hard coded rule
							String value = configuredArguments.get(attributeName);
							// "*" allows any non-null value. Any other configured value must match
							// the input's string form exactly, so a null input compares as "null".
							if ("*".equals(value)) // any value is accepted
							{
								// check if it exists as the value should exists
								Object commandInputValue = commandInput.getValue(attributeName);
								if (commandInputValue == null)
									throw new ValidationException("SCS.MissingInputArgumentForJobType", new Object[]
									{ attributeName, commandName, pJobType });
							}
							else
							{
								String commandInputValue = String.valueOf(commandInput.getValue(attributeName));
								// check the argument value with the one in the configured rule
								if (!value.equals(commandInputValue))
									throw new ValidationException("SCS.InvalidArgumentValueForJobType", new Object[]
									{ attributeName, commandName, pJobType });
							}
						}
					}
				}
			}
			// check if all mandatory SOI commands are in the input List
			if (vMandatoryCommands != null && vMandatoryCommands.size() > 0)
			{
				throw new SystemException("SCS.MissingMandatoryInputCommand", new Object[]
				{ vMandatoryCommands.get(0) });
			}
		}
		else
		{
			// A missing or empty COMMAND_LIST is rejected for every job type, even one without
			// rules.
			throw new ValidationException("SCS.MissingCommandList", new Object[]
			{ pJobType });
		}

	}

	/**
	 * Méthode permettant de savoir si une règle de validation existe pour un JobType donnée
	 * 
	 * @param pJobTypeName
	 *            - nom du JobType
	 * @return boolean - true si le JobType a des règles de validation associées, sinon false
	 */
	public boolean doesValidationRuleExistForJobType(String pJobTypeName)
	{
		return _validationRulesPerJobType.containsKey(pJobTypeName);
	}

	/**
	 * Méthode d'initialisation. La méthode va lire le registry afin d'initialiser la liste des règles de validation
	 * @throws ComponentException 
	 * 
	 */
	public void initialize() throws ComponentException
	{
		RegistryNode validationMainNode = Registry.getInstance().getNode("/SOICS_JobTypeValidation_Settings");

		// Each child node is a job type, and each grandchild node is a command rule named after
		// the SOI command.
		RegistryNode[] jobTypeNodes = validationMainNode.listNodes();
		for (int i = 0; i < jobTypeNodes.length; i++)
		{
			RegistryNode[] commandNodes = jobTypeNodes[i].listNodes();

			List<JobTypeCommandValidationDetails> commandValidationInfo = new ArrayList<JobTypeCommandValidationDetails>();

			for (int j = 0; j < commandNodes.length; j++)
			{
				JobTypeCommandValidationDetails details = new JobTypeCommandValidationDetails();
				RegistryNode commandNode = commandNodes[j];
				// ASSIGNE COMMAND NAME TO details
				details.setCommandName(commandNode.getName());
				// ASSIGNE MANDATORY TO details
				RegistryEntry mandatoryEntry = commandNode.getEntry("mandatory");
				// When the entry is absent, the flag keeps the default from
				// JobTypeCommandValidationDetails.
				if (mandatoryEntry != null)
				{
					details.setMandatory(mandatoryEntry.booleanValue());
				}

				RegistryEntry multipleEntry = commandNode.getEntry("multiple");
				if (multipleEntry != null)
				{
					details.setMultiple(multipleEntry.booleanValue());
				}

				RegistryNode inputArguments = commandNode.getNode("InputArguments");
				if (inputArguments != null)
				{
					// CREATE MAP WITH ATTRIBUTES AND ASSIGN IT TO DETAILS
					RegistryEntry[] entries = inputArguments.listEntries();
					for (int k = 0; k < entries.length; k++)
					{
						RegistryEntry entry = entries[k];
						details.addInputParameter(entry.getKey(), entry.getValue());
					}
				}
				commandValidationInfo.add(details);
			}
			// Calling initialize again replaces each job type's rules, but job types that were
			// removed from the registry stay registered.
			ScheduledSOICommandValidator.getInstance().addValidationDetails(jobTypeNodes[i].getName(),
					commandValidationInfo);
		}
	}
}
