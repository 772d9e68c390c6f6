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

/*
 * Location : com.lanverix.dashboard.PortActivityDashboard.java
 * 
 * Description : Processes the match and calls for generating the piechart for
 * the ports
 */

/**
 * The Class PortActivityDashboard.
 */
public class PortActivityDashboard implements Dashboard {

	/** The instance. */
	private static Dashboard instance = null;
	
	/** The name. */
	private static String name = null;

	/** The Constant EMPTY_STRING. */
	private static final String EMPTY_STRING = "";

	/**
	 * The file being generated temporarily for generating piechart before
	 * cloning the chart to some other file.
	 */
	private static final File tempChartFile = new File(
			DashboardConstant.getInstance().OUTPUT_PATH_FOR_PIECHART
					+ "Port_Activity_temp.png");

	/** The file the piechart is being generated for dashboard. */
	private static final File chartFile = new File(
			DashboardConstant.getInstance().OUTPUT_PATH_FOR_PIECHART
					+ "Port_Activity.png");

	/** The pie chart. */
	private static PieChart pieChart = new PieChart(tempChartFile, "No data found",
			EMPTY_STRING, DashboardConstant.getInstance().CHART_WIDTH,DashboardConstant.getInstance().CHART_HEIGHT);

	/**
	 * Instantiates a new port activity dashboard.
	 */
	private PortActivityDashboard() {
		// The static name is this dashboard's key in both containers.
		setName(getClass().getName());
	}

	/**
	 * Gets the single instance of PortActivityDashboard.
	 * 
	 * @return single instance of PortActivityDashboard
	 */
	public static Dashboard getInstance() {
		if (instance == null) {
			instance = new PortActivityDashboard();
			Logger.getLogger(PortActivityDashboard.class).info("INIT - Dashboard");
		}
		return instance;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name the new name
	 */
	private void setName(String name) {
		PortActivityDashboard.name = name;
	}

	/**
	 * Builds the chart for Port Activity dashboard. Generated chart is saved
	 * into the "temp" file and then cloned to the original file.
	 * 
	 * @param summaries the summaries
	 */
	@SuppressWarnings("unchecked")
	private void buildChart(Hashtable<String, Hashtable> summaries) {
		// Stays null when there are no counts. The chart is still generated and copied, so the
		// dashboard image is replaced.
		Vector topValues = null;

		if (summaries != null) {
			Hashtable<String, Integer[]> ht = summaries.get(getName());
			if (ht != null && ht.size() > 0) {
				Hashtable<String, Integer> temp = new Hashtable<String, Integer>();
				Integer[] values = null;
				for (String key : ht.keySet()) {
					values = ht.get(key);
					temp.put(key, values[0]);
				}
				if (temp != null) {
					// Keeps only the top MAX_PORT_ACTIVITY_DASHBOARD ports by count.
					topValues = DashboardUtil.getSortedTopContainer(temp,
							DashboardConstant.getInstance().MAX_PORT_ACTIVITY_DASHBOARD);
				}
			}
		}

		// The chart is drawn into the temp file and copied over chartFile afterwards, so chartFile
		// changes only after generation finishes.
		pieChart.generateChart(topValues);
		FileUtil.cloneFile(tempChartFile, chartFile);

	}

	/**
	 * Update from match.
	 * 
	 * @param totalCounter the total counter
	 * @param oneHourCounter the one hour counter
	 * @param matcher the matcher
	 * @param fileName the file name
	 * @param logSize the log size
	 */
	@Override
	public final void update(Hashtable<String, Hashtable> totalCounter,
			Hashtable<String, Hashtable> oneHourCounter, Matcher matcher,
			String fileName, int logSize) {
		if (totalCounter.get(getName()) == null) {
			totalCounter.put(getName(), new Hashtable<String, Integer>());
		}
		if (oneHourCounter.get(getName()) == null) {
			oneHourCounter.put(getName(), new Hashtable<String, Integer[]>());
		}

		String key = matcher.group(DashboardRegex.MATCHER_GROUP_DEST_PORT);

		Hashtable<String, Integer> ht = totalCounter.get(getName());

		Hashtable<String, Integer[]> htOneHour = oneHourCounter.get(getName());

		// Matches on the ignore key are counted in neither container.
		if(!key.equals(DashboardConstant.getInstance().PORT_ACTIVITY_DASHBOARD_IGNORE_KEY)) {
			
			ensurePortEntry(ht, htOneHour, key);

			incrementPortCount(ht, htOneHour, key);
		
		}
		
	}
	
	/**
	 * Ensure port entry.
	 * 
	 * @param ht the ht
	 * @param htOneHour the one hour counts
	 * @param key the key
	 */
	private void ensurePortEntry(Hashtable<String, Integer> ht, Hashtable<String, Integer[]> htOneHour, String key) {
		// The minute counts hold a plain Integer per port; the one hour counts hold a one-slot array.
		if (ht!=null && !ht.containsKey(key))
			ht.put(key, 0);
		
		if (htOneHour!=null && !htOneHour.containsKey(key)){			
			htOneHour.put(key, new Integer[]{0});
		}			
	}

	/**
	 * Increment port count.
	 * 
	 * @param ht the ht
	 * @param htOneHour the one hour counts
	 * @param key the key
	 */
	private void incrementPortCount(Hashtable<String, Integer> ht, Hashtable<String, Integer[]> htOneHour, String key) {
		// Requires ensurePortEntry to have run; a missing key would throw NullPointerException
		// here.
		ht.put(key, ht.get(key).intValue() + 1);
		
		Integer[] aryOneHourCount = htOneHour.get(key);
		aryOneHourCount[0] = aryOneHourCount[0].intValue() + 1;
	}

	/**
	 * Generate Port Activity pie chart for dashboard.
	 * 
	 * @param summaries the summaries
	 */
	@Override
	public final void generateReport(Hashtable<String, Hashtable> summaries) {
		// With null summaries no chart is regenerated and the existing image stays.
		if (summaries != null) {
			buildChart(summaries);			
		}
	}

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	@Override
	public final String getName() {
		return name;
	}
}
