package com.welroro.soics.bscs_core;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.func.ect.ValidationException;
import com.welroro.ccb.sfw.application.AbstractFactory;
import com.welroro.ccb.sfw.domain.AbstractSearcher;

import java.util.Hashtable;

/**
 * This is the Searcher for scheduled jobs, 
 * handling by all functions to retrieve items. 
 */
public class ScheduledJobSearcher extends AbstractSearcher
{

    /**
     *should hold the @@(#) string. This way, you will be able to show the current version with 'what'
     */
    public static final String WHAT_ID = "@(#)" + 
        "lhsj_main/bscs/cms/src/scheduler/java/com/welroro/soics/bscs_core/ScheduledJobSearcher.java, , 4.31.37, 4.31.37, @@4.31.37, 17-Jun-2021 \"";

    /**
    *Searcher instances by searcher name
    */
    protected static final Hashtable<String, ScheduledJobSearcher> _instances = new Hashtable<String, ScheduledJobSearcher>();
    
    /**
    *Constructor
    * @param pSearcher String which representing Scheduled Job Searcher 
    * @throws ComponentException,ValidationException
    */
    public ScheduledJobSearcher(String pSearcher) throws ComponentException, ValidationException
    {
        super(pSearcher);
    }

    /**
    * This method will return root node key which represent the path in the configuration file from parser, containing the information
    * about the parameter list of the particular criteria instance. This method redefine the value returned by the 
    * getRootNodeKey method of superclass. 
    * @param pArg java.lang.String with the result
    */
    protected String getRootNodeKey(String pArg)
    {
        // Null falls back to the default search configuration node, the same name getInstance
        // uses.
        if(pArg!=null)
            return "/SOICS_Settings/"+pArg;
        else
            return "/SOICS_Settings/ScheduledJobSearch";  
        
    }

    /**
     *Returns the class name for persistence searching, it contains data to be searched
     **@return java.lang.String with the result 
    */
    protected String getSearchClassName()
    {
        return ScheduledSOICommandHistory.class.getName();
    }

    /**
    *Returns the flag for mandatory parameters. 
    **@return boolean  
    */
    public boolean isCriteriaNeeded()
    {
        // A search with no criteria at all is allowed.
        return false;
    }

    /**
     * Return the default instance of ScheduledJobSearcher, creating it if key not exists.
     */
    public static ScheduledJobSearcher getInstance() throws ComponentException, ValidationException
    {
        return getInstance("ScheduledJobSearch");
    }
    /**
     * Return an instance of ScheduledJobSearcher, creating it if key not exists.
    * @param pSearcher String which representing Scheduled Job Searcher
     */
    public static ScheduledJobSearcher getInstance(String pSearcher) throws ComponentException, ValidationException
    {
        // check the parameter
        if (pSearcher == null) 
        {
            // A null name maps to the default instance, so getInstance(null) and getInstance()
            // give the same searcher.
            pSearcher = "ScheduledJobSearch";
        } 
        
        // return the instance if exist in Hashtable _instances
        // else create new instance
        if (!_instances.containsKey(pSearcher)) 
        {
            newInstance(pSearcher);
        }
        return _instances.get(pSearcher);
        
    }

    /**
     * Create a new instance of ScheduledJobSearcher and store it.
    * @param pSearcher String which representing Scheduled Job Searcher
    */
     private static synchronized void newInstance(String pSearcher ) throws ComponentException, ValidationException
    {

        // Created through the factory, so a configured subclass may be built in place of this
        // class.
        ScheduledJobSearcher lSearcher = AbstractFactory.createObject(
                        ScheduledJobSearcher.class, 
                        new Object[] {pSearcher});
        
        _instances.put(pSearcher, lSearcher);
    }
}
