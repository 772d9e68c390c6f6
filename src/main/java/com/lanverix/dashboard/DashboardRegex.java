package com.lanverix.dashboard;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * This holds the regular expressions used to separate and extract the elements of the logged line
 *
 */
public final class DashboardRegex {	
	/**
	 * Group numbers count the capturing groups left to right and must change with the pattern;
	 * date-time is group 8, before direction.
	 */
	public static final int MATCHER_GROUP_DEVICE_IP 		= 1;
	public static final int MATCHER_GROUP_SEVERITY 			= 2;
	public static final int MATCHER_GROUP_PROTOCOL 			= 3;
	public static final int MATCHER_GROUP_STATUS 			= 4;
	public static final int MATCHER_GROUP_DEST_PORT 		= 5;
	public static final int MATCHER_GROUP_LOG_TYPE 			= 6;
	public static final int MATCHER_GROUP_LOG_SUB_TYPE 		= 7;
	public static final int MATCHER_GROUP_DIRECTION 		= 9;
	public static final int MATCHER_GROUP_DATETIME 			= 8;
	private static String regex = 
		" ?(.*?) ?<@LRD@> ?(.*?) ?<@LRD@>.*?<@LRD@> ?(.*?) ?<@LRD@> ?(.*?) ?<@LRD@>"+
		".*?<@LRD@>.*?<@LRD@>.*?<@LRD@>.*?<@LRD@>"+
		".*?<@LRD@>.*?<@LRD@>.*?<@LRD@> ?(.*?) ?<@LRD@>"+
		".*?<@LRD@>.*?<@LRD@>.*?<@LRD@>.*?<@LRD@>"+
		".*?<@LRD@>.*?<@LRD@>.*?<@LRD@>.*?<@LRD@>"+
			".*?<@LRD@>.*?<@LRD@> ?(.*?) ?<@LRD@> ?(.*?) ?<@LRD@>.*?<@LRD@> ?(.*?) ?<@LRD@>"+
			".*?<@LRD@>.*?<@LRD@> ?(.*?) ?<@LRD@>.*?<@LRD@>.*?";
	private static Pattern compiledPattern = Pattern.compile(regex);
	/**
	 * No public constructor.
	 */
	private DashboardRegex(){}	
	/**
	 * get matched strngs from a line
	 * @param logLine
	 * @return Matcher matcher
	 */
	public final static Matcher parse(String logLine){
		Matcher matcher = compiledPattern.matcher(logLine);
		if(matcher.find()){
			return matcher;
		}
		else{
			return null;
		}
	}
}
