/*
 * Base persistent domain object for a scheduled command job. It holds the job's status code, entry
 * and execution dates, an optional recurrence given as a count plus a unit code, owner ids, free
 * labels, the command list and an error text. RecurringPeriodUnit turns a stored unit code back
 * into an enum constant and converts a count of that unit into milliseconds. postBuild and
 * preValidate stamp the last-modifying user and time from the current ServiceContext, and the
 * command list is kept beside its string form and parsed lazily.
 */
package com.welroro.soics.bscs_core;

import com.welroro.ccb.common.soi.SVLObjectList;
import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.func.ect.ErrorDictionary;
import com.welroro.ccb.func.ect.SystemException;
import com.welroro.ccb.func.ect.ValidationException;
import com.welroro.ccb.sfw.application.ServiceContext;
import com.welroro.ccb.sfw.domain.AbstractDomainObject;
import com.welroro.ccb.sfw.utilities.NullConversion;
import com.welroro.soics.bscs_core.services.SCSHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public abstract class AbstractScheduledSOICommand
   extends AbstractDomainObject
{
	/**
	 * Single-character status codes held in _status; the _OBJ constants below are their boxed
	 * Character forms.
	 */
	public static final char STATE_ACTIVE = 'a';
	public static final char STATE_ONHOLD = 'h';
	public static final char STATE_RUNNING = 'r';
	public static final char STATE_FAILED = 'f';
	public static final char STATE_CANCELLED = 'c';
	public static final char STATE_FINISHED = 'e';

	public static final Character STATE_ACTIVE_OBJ = Character.valueOf( STATE_ACTIVE );
	public static final Character STATE_ONHOLD_OBJ = Character.valueOf( STATE_ONHOLD );
	public static final Character STATE_RUNNING_OBJ = Character.valueOf( STATE_RUNNING );
	public static final Character STATE_FAILED_OBJ = Character.valueOf( STATE_FAILED );
	public static final Character STATE_CANCELLED_OBJ = Character.valueOf( STATE_CANCELLED );
	public static final Character STATE_FINISHED_OBJ = Character.valueOf( STATE_FINISHED );
	
	/**
	 * Millisecond factors used by the fixed-length units of RecurringPeriodUnit; a week is 7 * 24
	 * * 60 * 60 * 1000 = 604800000.
	 */
	protected static final long MILLIS_PER_MINUTE = 60 * 1000;
	protected static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;	
	protected static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;
	protected static final long MILLIS_PER_WEEK = 7 * MILLIS_PER_DAY;	
	
	
	/**
	 * Each unit carries the numeric code stored in _recurringPeriodUnit, from 0 for Milliseconds
	 * to 5 for Months, and implements toMilliseconds for a count of that unit.
	 */
	public enum RecurringPeriodUnit
	{
		/**
		 * The count is already in milliseconds, so 1500 stays 1500.
		 */
		Milliseconds( 0L ) { public long toMilliseconds( long val )	{
            return val;
         	}
		},
		Minutes( 1L ) { public long toMilliseconds( long val )
		{
         	// For example, 3 minutes give 3 * 60000 = 180000; like the other fixed units, the
         	// product is not checked for long overflow.
         	return val * MILLIS_PER_MINUTE;                 
		}
		},
		Hours(2L  ) { public long toMilliseconds( long val )
		{
     		return val * MILLIS_PER_HOUR;                 
		}
		},
		Days(3L  ) { public long toMilliseconds( long val )
		{
	     	return val * MILLIS_PER_DAY;                 
		}
		},
		Weeks(4L  ) { public long toMilliseconds( long val )
		{
         	// For example, 2 weeks give 2 * 604800000 = 1209600000 milliseconds.
         	return val * MILLIS_PER_WEEK;                 
		}
		},
		Months(5L  ) { public long toMilliseconds( long val )
		{
         	
         	// Unlike the other units, the result depends on the current date and the default time
         	// zone, because it is the distance from now to now plus the requested months.
         	Calendar calendar = Calendar.getInstance();
         	long now = calendar.getTimeInMillis();
         	
         	// In case we are in February adding months will not result in the desired days.
         	// To make sure that 1 month is really added we use 30 days per month
         	// when we are at the end of February, otherwise adding by months to the
         	// calendar would result in the 28th of March
         	if (calendar.get( Calendar.MONTH ) ==  Calendar.FEBRUARY
         		&& calendar.get( Calendar.DAY_OF_MONTH ) >= 28)
         	{
         		// From 28 February on, 1 month becomes 30 days, that is 30 * 86400000 = 2592000000
         		// milliseconds when no daylight-saving change falls in between; the int cast is
         		// applied to 30 * val.
         		calendar.add( Calendar.DATE, ( int)( 30 * val ) );
         	}
         	else
         	{
         		// Calendar.add clamps to the last day of the target month, so one month from 31
         		// January ends on 28 or 29 February.
         		calendar.add( Calendar.MONTH, ( int)val );
         	}
         	// Subtracting the start time turns the moved calendar into a duration; for example,
         	// from 10 January one month is 31 days.
         	return calendar.getTimeInMillis() - now;
		}
		} ;              
		
	   /**
	    * Boxed code returned by getValue and used as the lookup key.
	    */
	   private final Long _value;
	      
	   /**
	    * Filled once in the static block, which runs after all constants are built, so get finds
	    * all six codes; any other code, including an unset Long.MIN_VALUE, yields null.
	    */
	   private static final Map <Long, RecurringPeriodUnit> _lookup = new HashMap< Long, RecurringPeriodUnit >();

	   static
	   {
	      for ( RecurringPeriodUnit s : EnumSet.allOf( RecurringPeriodUnit.class ) )
	      {
	         _lookup.put( s.getValue(), s );
	      }
	   }

	   private RecurringPeriodUnit( Long val )
	   {
	      _value = val;
	   }

	   public Long getValue()
	   {
	      return _value;
	   }
	   
	   public abstract long toMilliseconds( long pValue );
	   
	   public static RecurringPeriodUnit get( Long val )
	   {
	      return _lookup.get(val);
	   }		
	}				
	
	/**
	 * Long fields start at Long.MIN_VALUE to mark them unset; resetJobExecutionId returns
	 * _jobExecutionId to that same value.
	 */
	protected long _id = Long.MIN_VALUE;                             
	protected String _code = "";                
	protected long _version = 0L;                
	/**
	 * The job type is reached through an EclipseLink value holder, so getJobType and setJobType go
	 * through getValue and setValue instead of a plain field.
	 */
	protected ValueHolderInterface  _jobType = new ValueHolder(); 
	/**
	 * The status starts at NullConversion's null character, not one of the STATE_ codes, until
	 * setStatus is called.
	 */
	protected char _status = NullConversion.CHAR_NULL_VALUE;                
	protected Date _entryDate = NullConversion.DATE_NULL_VALUE;                
	protected Date _executionDate = NullConversion.DATE_NULL_VALUE; 
	protected long _recurringPeriod = Long.MIN_VALUE;                
	/**
	 * Holds a RecurringPeriodUnit code; the count it qualifies is _recurringPeriod.
	 */
	protected long _recurringPeriodUnit = Long.MIN_VALUE;                
	protected String _description;    
	protected String _initiator;                
	protected String _initiatorRole;                
	protected String _remarks;                
	protected String _process = "";                
	protected long _businessUnitId = Long.MIN_VALUE;                
	protected long _dealerId = Long.MIN_VALUE;                
	protected long _contentProviderId = Long.MIN_VALUE;                
	protected long _customerId = Long.MIN_VALUE;                
	protected long _contractId = Long.MIN_VALUE;                
	protected String _jobLabel1;                
	protected String _jobLabel2;                
	protected String _jobLabel3;                
	/**
	 * String form of _commandList; setCommandList updates both, while setCommandListAsString
	 * replaces only this string and leaves an already cached list as it is.
	 */
	protected String _commandListAsString;
	protected SVLObjectList _commandList;
	protected String _errorDescription;                
	protected long _jobExecutionId = Long.MIN_VALUE;
	protected String _lastModUser;       
	protected Date _lastModDate = NullConversion.DATE_NULL_VALUE;   
	protected long _batchId = Long.MIN_VALUE;
	/**
	 * Private, unlike the other fields, so subclasses reach it only through isAsynchronous and
	 * setAsynchronous.
	 */
	private boolean _asynchronous;
	protected long _transactionId = Long.MIN_VALUE;
	
	/**
	 * getLastModUser
	 *
	 * @return
	 */
	public String getLastModUser()
	{
		return _lastModUser;
	}
	
	/**
	 * getExecutionDate
	 *
	 * @return
	 */
	public Date getExecutionDate()
	{
	   return _executionDate;
	}
	
	/**
	 * setExecutionDate
	 *
	 * @param pExecutionDate
	 */
	public void setExecutionDate( Date pExecutionDate )
	{
	   _executionDate = pExecutionDate;
	}

	/**
	 * getId
	 *
	 * @return
	 */
	public long getId()
	{
		return _id;
	}

	/**
	 * setId
	 *
	 * @param pId
	 */
	public void setId( long pId )
	{
		_id = pId;
	}

	/**
	 * setPublicKey
	 *
	 * @param pPubKey
	 * @throws ComponentException
	 */
	public void setPublicKey( String pPubKey ) throws ComponentException
	{
		_code = pPubKey;
	}

	/**
	 * getPublicKey
	 *
	 * @return
	 */
	public String getPublicKey()
	{
		return _code;
	}
	/**
	 * getJobType
	 *
	 * @return
	 */
	public ScheduledJobType getJobType()
	{
		return (ScheduledJobType)_jobType.getValue();
	}

	// Stores the command list together with its string form
	public void setCommandList( SVLObjectList pCommandList ) throws ComponentException
	{
		_commandList = pCommandList;
		// The string is rebuilt through SCSHelper each time a list is set, so the two forms match
		// afterwards.
		_commandListAsString = SCSHelper.convertSVLObjectListToString( pCommandList );
	}	
	
	/**
	 * getCommandList
	 *
	 * @return
	 */
	public SVLObjectList getCommandList() throws ComponentException
	{
		// Parses the string only when no list is cached and a string exists, then keeps the
		// result; with neither set, the method returns null.
		if (_commandList == null && _commandListAsString != null)
		{
			_commandList = SCSHelper.convertStringToSVLObjectList( _commandListAsString );
		}
		return _commandList;
	}

	public String getCommandListAsString()
	{
		return _commandListAsString;
	}  
	
	public void setCommandListAsString( String listAsString )
	{
		_commandListAsString = listAsString;
	}
	/**
	 * getProcess
	 *
	 * @return
	 */
	public String getProcess()
	{
		return _process;
	}

	/**
	 * setProcess
	 *
	 * @param pProcess
	 */
	public void setProcess( String pProcess )
	{
		_process = pProcess;
	}

	/**
	 * getBusinessUnitId
	 *
	 * @return
	 */
	public long getBusinessUnitId()
	{
		return _businessUnitId;
	}

	/**
	 * setBusinessUnitId
	 *
	 * @param pBusinessUnitId
	 */
	public void setBusinessUnitId( long pBusinessUnitId )
	{
		_businessUnitId = pBusinessUnitId;
	}


	/**
	 * getContentProviderId
	 *
	 * @return
	 */
	public long getContentProviderId()
	{
		return _contentProviderId;
	}

	/**
	 * setContentProviderId
	 *
	 * @param pContentProviderId
	 */
	public void setContentProviderId( long pContentProviderId )
	{
		_contentProviderId = pContentProviderId;
	}
	
	/**
	 * getContractId
	 *
	 * @return
	 */
	public long getContractId()
	{
		return _contractId;
	}

	/**
	 * setContractId
	 *
	 * @param pContractId
	 */
	public void setContractId( long pContractId )
	{
		_contractId = pContractId;
	}

	/**
	 * getCustomerId
	 *
	 * @return
	 */
	public long getCustomerId()
	{
		return _customerId;
	}

	/**
	 * setCustomerId
	 *
	 * @param pCustomerId
	 */
	public void setCustomerId( long pCustomerId )
	{
		_customerId = pCustomerId;
	}

	/**
	 * getDealerId
	 *
	 * @return
	 */
	public long getDealerId()
	{
		return _dealerId;
	}

	/**
	 * setDealerId
	 *
	 * @param pDealerId
	 */
	public void setDealerId( long pDealerId )
	{
		_dealerId = pDealerId;
	}

	/**
	 * getDescription
	 *
	 * @return
	 */
	public String getDescription()
	{
		return _description;
	}

	/**
	 * setDescription
	 *
	 * @param pDescription
	 */
	public void setDescription( String pDescription )
	{
		_description = pDescription;
	}

	/**
	 * getEntryDate
	 *
	 * @return
	 */
	public Date getEntryDate()
	{
		return _entryDate;
	}

	/**
	 * setEntryDate
	 *
	 * @param pEntryDate
	 */
	public void setEntryDate( Date pEntryDate )
	{
		_entryDate = pEntryDate;
	}


	/**
	 * getInitiator
	 *
	 * @return
	 */
	public String getInitiator()
	{
		return _initiator;
	}

	/**
	 * setInitiator
	 *
	 * @param pInitiator
	 */
	public void setInitiator( String pInitiator )
	{
		_initiator = pInitiator;
	}

	/**
	 * Sets the initiatorRole.
	 * @param pRole The initiatorRole to set
	 */
	public void setInitiatorRole( String pRole)
	{
		_initiatorRole = pRole;
	}
	
	/**
	 * Returns the initiatorRole.
	 * @return String
	 */
	public String getInitiatorRole()
	{
		return _initiatorRole;
	}
	
	/**
	 * getJobLabel1
	 *
	 * @return
	 */
	public String getJobLabel1()
	{
		return _jobLabel1;
	}

	/**
	 * setJobLabel1
	 *
	 * @param pJobLabel1
	 */
	public void setJobLabel1( String pJobLabel1 )
	{
		_jobLabel1 = pJobLabel1;
	}

	/**
	 * getJobLabel2
	 *
	 * @return
	 */
	public String getJobLabel2()
	{
		return _jobLabel2;
	}

	/**
	 * setJobLabel2
	 *
	 * @param pJobLabel2
	 */
	public void setJobLabel2( String pJobLabel2 )
	{
		_jobLabel2 = pJobLabel2;
	}

	/**
	 * getJobLabel3
	 *
	 * @return
	 */
	public String getJobLabel3()
	{
		return _jobLabel3;
	}

	/**
	 * setJobLabel3
	 *
	 * @param pJobLabel3
	 */
	public void setJobLabel3( String pJobLabel3 )
	{
		_jobLabel3 = pJobLabel3;
	}


	/**
	 * getRecurringPeriod
	 *
	 * @return
	 */
	public long getRecurringPeriod()
	{
		return _recurringPeriod;
	}

	/**
	 * setRecurringPeriod
	 *
	 * @param pRecurringPeriod
	 */
	public void setRecurringPeriod( long pRecurringPeriod )
	{
		_recurringPeriod = pRecurringPeriod;
	}

	/**
	 * getRecurringPeriodUnit
	 *
	 * @return
	 */
	public long getRecurringPeriodUnit()
	{
		return _recurringPeriodUnit;
	}

	/**
	 * setRecurringPeriodUnit
	 *
	 * @param pRecurringPeriodUnit
	 */
	public void setRecurringPeriodUnit( long pRecurringPeriodUnit)
	{
		_recurringPeriodUnit = pRecurringPeriodUnit;
	}	
	
	/**
	 * getRemarks
	 *
	 * @return
	 */
	public String getRemarks()
	{
		return _remarks;
	}

	/**
	 * setRemarks
	 *
	 * @param pRemarks
	 */
	public void setRemarks( String pRemarks )
	{
		_remarks = pRemarks;
	}

	/**
	 * getStatus
	 *
	 * @return
	 */
	public char getStatus()
	{
		return _status;
	}

	/**
	 * setStatus
	 *
	 * @param pStatus
	 */
	public void setStatus( char pStatus )
	{
		_status = pStatus;
	}
	
   /**
    * getErrorDescription
    *
    */
   public String getErrorDescription()
   {
      return _errorDescription;
   }

   /**
    * setErrorDescription
    *
    * @param pErrorDescription
    */
   public void setErrorDescription( String pErrorDescription )
   {
      // Texts longer than 2000 characters are cut to their first 2000, so a 2500-character message
      // keeps only characters 0 to 1999; null passes through unchanged.
      if (pErrorDescription != null && pErrorDescription.length() > 2000)
      {
         _errorDescription = pErrorDescription.substring( 0, 2000 );
      }
      else
      {
         _errorDescription = pErrorDescription;
      }
   }
   
	/**
	 * setJobExecutionId
	 *
	 * @param pJobExecutionId
	 */
	public void setJobExecutionId( long pJobExecutionId)
	{
	   _jobExecutionId = pJobExecutionId;
	}
	
	/**
	 * getJobExecutionId
	 *
	 * @return
	 */
	public long getJobExecutionId()
	{
	   return _jobExecutionId;
	}

	public void resetJobExecutionId()
	{
		_jobExecutionId = Long.MIN_VALUE;
	}


	/**
	 * setJobType 
	 * 
	 * @param pJobType
	 */  
	public void setJobType( ScheduledJobType pJobType )
	{
		_jobType.setValue( pJobType );
	}
	
	/**
	 * isRecurring 
	 * 
	 * @return boolean    	
	 */ 	
	public boolean isRecurring()
	{
		// Recurrence is decided by the count alone: the job counts as recurring when
		// NullConversion does not treat _recurringPeriod as null, whatever the unit field holds.
		return !NullConversion.isNull(_recurringPeriod);
	}
	
   /** 
    * set _lastModificationDate
    * 
    * @param pDate
    */
   public void setLastModificationDate( Date pDate)
   {
   	    _lastModDate = pDate;
   }	
	
	
	/**
	 * postBuild 
	 * 
	 */ 
	public void postBuild() throws ComponentException, ValidationException
	{
		// Only a newly built object is stamped here; changes to an existing one are stamped by
		// preValidate when getModified reports a change.
		if (isNew())
		{
			ServiceContext lCurrentServiceContext = ServiceContext.getCurrent();
			
			// Requires a current ServiceContext; its principal name becomes the last-modifying
			// user.
			_lastModUser = lCurrentServiceContext.getPrincipalName();
			_lastModDate = new Date();			
		}
		
	}
	
	public long getVersion()
	{
		return _version;
	}
	public void setVersion(long pVersion)
	{
		_version = pVersion;
	}
	
	/**
	 * getBatchId
	 *
	 * @return
	 */
	public long getBatchId()
	{
		return _batchId;
	}

	/**
	 * setBatchId
	 *
	 * @param pBatchId
	 */
	public void setBatchId( long pBatchId )
	{
		_batchId = pBatchId;
	}	
	
	/**
	 * isAsynchronous 
	 * 
	 * @return boolean   	
	 */
	public boolean isAsynchronous()
	{
		return _asynchronous;
	}
	/**
	 * setAsynchronous 
	 * 
	 * @param pAsynchronous   	
	 */
	public void setAsynchronous( boolean pAsynchronous )
	{
		_asynchronous = pAsynchronous;
	}	
   /**
    * preValidate 
    * @throws ValidationException, ComponentException 
    */
   public void preValidate() throws ValidationException, ComponentException
   {
	  // Unmodified objects keep their stored user and date, so a validation pass without changes
	  // does not move the stamp.
	  if (getModified()) 
	  {
		  ServiceContext lCurrentServiceContext = ServiceContext.getCurrent();

		  _lastModUser = lCurrentServiceContext.getPrincipalName();
		  _lastModDate = new Date();          
	  }
   }	
	
	/**
	 * getTransactionId
	 *
	 * @return
	 */
	public long getTransactionId()
	{
		return _transactionId;
	}

	/**
	 * setTransactionId
	 *
	 * @param pTransactionId
	 */
	public void setTransactionId( long pTransactionId )
	{
		_transactionId = pTransactionId;
	}
	
	/**
	 * setException
	 *
	 * @param pException
	 */
	public void setException( Throwable pException )
	{
		// Framework exceptions are formatted through ErrorDictionary in the JVM default locale;
		// any other throwable contributes its own message, which may be null.
		String errDescr = null;
		if (pException instanceof ComponentException)
		{
			errDescr = ErrorDictionary.getInstance().formatException( (ComponentException)pException, Locale.getDefault() );
		}
		else if (pException instanceof SystemException)
		{
			errDescr = ErrorDictionary.getInstance().formatException( (SystemException)pException, Locale.getDefault() );
		}
		else
		{
			errDescr = pException.getMessage();
		}
		
		// Going through the setter applies the 2000-character cut to the formatted text as well.
		setErrorDescription(errDescr);
		
	}	

}
