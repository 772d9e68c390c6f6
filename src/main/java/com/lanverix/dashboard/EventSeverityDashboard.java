/*
 * Counts log lines per severity value taken from the regex severity group. Each line adds to an
 * Integer in the current minute container and to a one-element Integer[] in the one-hour counter,
 * both stored under this class's name. DashboardContainer later subtracts expired minutes from the
 * one-hour table. Each report maps levels 0–7 to labels, keeps the top entries, draws a pie chart
 * to a temp file and copies it over the final chart file.
 */
package com.lanverix.dashboard;

import com.lanverix.constant.dashboard.DashboardConstant;
import com.lanverix.dashboard.util.DashboardUtil;
import com.lanverix.logging.core.Logger;
import com.lanverix.util.fileio.FileUtil;
import com.lanverix.util.imageio.chart.PieChart;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;

/**
 * Dashboard to show most occurred event severities
 */
public class EventSeverityDashboard implements Dashboard{
	// instance
	private static Dashboard instance;
	/**
	 * Holds the class's full name, set by the constructor. It is the key for this dashboard's
	 * table in both counters, and DashboardContainer.subtractCounts looks tables up under that
	 * same key.
	 */
	private static String name;	
	// counters
	private Hashtable<String, Integer> severityCounts;
	// chart info
	private static final String emptyLabel = "";
	/**
	 * Each chart is drawn into this temp file first, then copied onto chartFile by
	 * FileUtil.cloneFile.
	 */
	private static final File tempChartFile = new File(
			DashboardConstant.getInstance().OUTPUT_PATH_FOR_PIECHART + "Severity_Pie_Chart_temp.png");
	private static final File chartFile = new File(
			DashboardConstant.getInstance().OUTPUT_PATH_FOR_PIECHART + "Severity_Pie_Chart.png");
	// instance of PieChart
	private static PieChart pieChart;
	// severity level
	private static final int EMERGENCY_LEVEL = 0;
	private static final int ALERT_LEVEL = 1;
	private static final int CRITICAL_LEVEL = 2;
	private static final int ERROR_LEVEL = 3;
	private static final int WARNING_LEVEL = 4;
	private static final int NOTICE_LEVEL = 5;
	private static final int INFO_LEVEL = 6;
	private static final int DEBUG_LEVEL = 7;	
	// severity label
	private static final String EMERGENCY_LABEL = "Emergency";
	private static final String ALERT_LABEL = "Alert";
	private static final String CRITICAL_LABEL = "Critical";
	private static final String ERROR_LABEL = "Error";
	private static final String WARNING_LABEL = "Warning";
	private static final String NOTICE_LABEL = "Notice";
	private static final String INFO_LABEL = "Info";
	private static final String DEBUG_LABEL = "Debug";	
	// statics
	static{
		// One PieChart, sized from the configuration, is built at class load and reused by every
		// report.
		pieChart = new PieChart(tempChartFile, "No data found", EventSeverityDashboard.emptyLabel,
				DashboardConstant.getInstance().CHART_WIDTH,
				DashboardConstant.getInstance().CHART_HEIGHT);
	}
	/**
	 * Constructor
	 */
	private EventSeverityDashboard(){
		this.setName(this.getClass().getName());		
	}
	/**
	 * instantiate the dashboard
	 */
	public static Dashboard getInstance(){
		// Both loaders call a static getInstance, so if this class is listed for both, updates and
		// reports share this one object and its counts.
		if(instance == null){
			instance = new EventSeverityDashboard();
			Logger.getLogger(EventSeverityDashboard.class).info("INIT - Dashboard ");
		}
		return instance;
	}
	/**
	 * set the name
	 * @param string
	 */
	private void setName(String string){
		name = string;
	}
	/**
	 * clear total counters
	 */
	private void clearCounts(){
		this.severityCounts = null;
	}
	/**
	 * building the chart and stats
	 * @param oneHourCounter
	 */
	private void buildChart(Hashtable<String, Hashtable>oneHourCounter) {
		// Stays null when the one-hour table has no counts for this dashboard, and that null is
		// what generateChart receives.
		Vector sortedTopContainer = null;
		if(oneHourCounter != null){
			Hashtable<String, Integer[]> severityCounts = oneHourCounter.get(this.getName());
			// Only levels "0" to "7" are labelled, and any other severity text is left out. For
			// example, {"3":[5],"6":[12]} becomes {Error=5, Info=12}.
			Hashtable<String, Integer> labelledSeverities = new Hashtable<String, Integer>();
			if( severityCounts != null && severityCounts.size() > 0){
				// EMERGENCY_LEVEL
					if(severityCounts.get(String.valueOf(EMERGENCY_LEVEL)) != null){
						labelledSeverities.put(EMERGENCY_LABEL, severityCounts.get(String.valueOf(EMERGENCY_LEVEL))[0]);
					}
				// ALERT_LEVEL
					if(severityCounts.get(String.valueOf(ALERT_LEVEL)) != null){
						labelledSeverities.put(ALERT_LABEL, severityCounts.get(String.valueOf(ALERT_LEVEL))[0]);
					}
				// CRITICAL_LEVEL
					if(severityCounts.get(String.valueOf(CRITICAL_LEVEL)) != null){
						labelledSeverities.put(CRITICAL_LABEL, severityCounts.get(String.valueOf(CRITICAL_LEVEL))[0]);
					}
				// ERROR_LEVEL
					if(severityCounts.get(String.valueOf(ERROR_LEVEL)) != null){
						labelledSeverities.put(ERROR_LABEL, severityCounts.get(String.valueOf(ERROR_LEVEL))[0]);
					}
				// WARNING_LEVEL
					if(severityCounts.get(String.valueOf(WARNING_LEVEL)) != null){
						labelledSeverities.put(WARNING_LABEL, severityCounts.get(String.valueOf(WARNING_LEVEL))[0]);
					}
				// NOTICE_LEVEL
					if(severityCounts.get(String.valueOf(NOTICE_LEVEL)) != null){
						labelledSeverities.put(NOTICE_LABEL, severityCounts.get(String.valueOf(NOTICE_LEVEL))[0]);
					}
				// INFO_LEVEL
					if(severityCounts.get(String.valueOf(INFO_LEVEL)) != null){
						labelledSeverities.put(INFO_LABEL, severityCounts.get(String.valueOf(INFO_LEVEL))[0]);
					}
				// DEBUG_LEVEL
					if(severityCounts.get(String.valueOf(DEBUG_LEVEL)) != null){
						labelledSeverities.put(DEBUG_LABEL, severityCounts.get(String.valueOf(DEBUG_LEVEL))[0]);
					}
					
				// Reduces the labelled counts to at most MAX_EVENT_SEVERITY_DASHBOARD entries, in
				// the order DashboardUtil returns.
				sortedTopContainer = DashboardUtil.getSortedTopContainer(labelledSeverities, DashboardConstant.getInstance().MAX_EVENT_SEVERITY_DASHBOARD);
			}			
		}
		// The chart is regenerated and copied on every report, even when there is no data.
		pieChart.generateChart(sortedTopContainer);
	    FileUtil.cloneFile(tempChartFile,chartFile);
	}
	/**
	 * update dashboard info
	 */
	public final void update(Hashtable<String, Hashtable> totalCounter, Hashtable<String, Hashtable> oneHourCounter, Matcher matcher, String filename, int logSize) {
		// init
		if(totalCounter.get(this.getName()) == null){
			// Per-dashboard tables are created on first use in each new minute container, and once
			// in the one-hour counter.
			totalCounter.put(this.getName(), new Hashtable<Object, Object>());
		}
		if(oneHourCounter.get(this.getName()) == null){
			oneHourCounter.put(this.getName(), new Hashtable<Object, Object>());
		}
		// data
		String severityLevel = matcher.group(DashboardRegex.MATCHER_GROUP_SEVERITY);		  
		// Minute counts are Integers, while one-hour counts are Integer[]{n} so they can be
		// changed in place. For example, one line with severity "3" gives minute {"3":1} and hour
		// {"3":[1]}. When that minute expires, subtractCounts takes 1 from [1], reaches 0 and
		// removes "3" from the hour table.
		Hashtable<String, Integer> severityTotalCounts = totalCounter.get(this.getName());
		Hashtable<String,Integer[]> severityOneHourCounts = oneHourCounter.get(this.getName());
		// init counter counts
		initCounts(severityTotalCounts, severityOneHourCounts, severityLevel);
		// increment
		increment(severityTotalCounts, severityOneHourCounts.get(severityLevel), severityLevel);
	}
	/**
	 *  init counter
	 * @param totalCount
	 * @param oneHourCounter
	 * @param severityLevel
	 */
	private void initCounts(Hashtable<String, Integer> totalCount, Hashtable<String, Integer[]> oneHourCounter, String severityLevel){
		// init total
		if(totalCount != null && !totalCount.containsKey(severityLevel)){			
			totalCount.put(severityLevel, 0);			
		}
		// init one hour counter
		if(oneHourCounter != null && !oneHourCounter.containsKey(severityLevel)){			
			// The zero entries must exist before increment, which unboxes the total and indexes
			// the array without null checks.
			oneHourCounter.put(severityLevel, new Integer[]{0});			
		}
	}
	/**
	 * increment counters
	 * @param totalCounter
	 * @param oneHourCounter
	 * @param severityLevel
	 */
	private void increment(Hashtable<String, Integer> totalCounter, Integer[] oneHourCounter, String severityLevel){
		// inc total
		totalCounter.put(severityLevel, totalCounter.get(severityLevel) + 1);			
		// inc for one hour
		oneHourCounter[0] =  oneHourCounter[0] + 1;			
	}
	/**
	 * generate report and save
	 */
	public final void generateReport(Hashtable<String, Hashtable> oneHourCounter) {
		// A null counter means no report and no chart file update.
		if(oneHourCounter != null){
			this.buildChart(oneHourCounter);
		}
	}
	public final String getName(){
		return name;
	}
}
