package com.lanverix.dashboard;

import java.util.Hashtable;
import java.util.regex.Matcher;

/**
 * The Dashboard API
 */
public interface Dashboard {
	/**
	 * for each ip log, the container part has been given to record the numbers of the interesting
	 * Construct your own key-lookup structure and do whatever you need in this method.
	 * @param totalCounter - total container
	 * @param oneHourCounter - one hour container
	 * @param matcher
	 * @param filename - source file name
	 * @param logSize - log size 
	 */
    void update(Hashtable<String, Hashtable> totalCounter, Hashtable<String, Hashtable> oneHourCounter, 
    		Matcher matcher, String filename, int logSize);  
	
    /** 
     * get calculation data from container for reporting
     * @param oneHourCounter
     */
    void generateReport(Hashtable<String, Hashtable> oneHourCounter);
    
    /**
     * getting name for dashboard
     * @return String
     */
    String getName();
}
