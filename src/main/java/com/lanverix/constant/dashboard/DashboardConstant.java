/*
 * Loads the dashboard settings into one shared object when the class is first used, from the file
 * named by the dashboard.config system property if it is set, otherwise from dashboard.properties
 * on the classpath. The constructor reads every key into a public field, and getInstance hands out
 * that same object. Text values are trimmed, list values are split on commas and numbers are
 * parsed. A numeric key that is absent or empty therefore makes class loading fail with a
 * NumberFormatException.
 */
package com.lanverix.constant.dashboard;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Dashboard settings, read once from dashboard.properties on the classpath, or from the file
 * named by the system property dashboard.config. List settings are comma-separated.
 */
public final class DashboardConstant {
	/**
	 * Must stay above DRILLDOWN_BUFFER_LOGS_LIMIT, because static fields initialize in text order
	 * and the limit reads from an instance that is already loaded.
	 */
	private static final DashboardConstant instance = new DashboardConstant();
	public static final int DRILLDOWN_BUFFER_LOGS_LIMIT = instance.intValue("DRILLDOWN_BUFFER_LOGS_LIMIT");
	private Properties settings;
	public int CONTAINER_SIZE;
	public long EXTRACTOR_WAIT_TIME;
	public String[] DASHBOARD_PROCESS_CLASS_NAME;
	public String[] DASHBOARD_EXTRACTION_CLASS_NAME;
	public String[] WRITEABLE_TO_FILE;
	public String OUTPUT_PATH_FOR_LOG;
	public String OUTPUT_PATH_FOR_PIECHART;
	public String OUTPUT_PATH_FOR_LINECHART;
	public String OUTPUT_PATH_FOR_CSV;
	public int CHART_WIDTH;
	public int CHART_HEIGHT;
	public int LINECHART_WIDTH;
	public int LINECHART_HEIGHT;
	public int TOTAL_MINUTES_TO_KEEP_TRACK;
	public int MAX_EVENT_SEVERITY_DASHBOARD;
	public int MAX_PORT_ACTIVITY_DASHBOARD;
	public int MAX_PROTOCOL_ACTIVITY_DASHBOARD;
	public String PORT_ACTIVITY_DASHBOARD_IGNORE_KEY;
	public String PROTOCOL_ACTIVITY_DASHBOARD_IGNORE_KEY;
	public String DB_URL;
	public String DB_USER;
	public String DB_PASSWORD;

	private DashboardConstant() {
		settings = new Properties();
		String file = System.getProperty("dashboard.config");
		try {
			InputStream in = file == null ? DashboardConstant.class.getResourceAsStream("/dashboard.properties")
					: new FileInputStream(file);
			settings.load(in);
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the dashboard settings " + file, e);
		}
		CONTAINER_SIZE = intValue("CONTAINER_SIZE");
		EXTRACTOR_WAIT_TIME = Long.parseLong(value("EXTRACTOR_WAIT_TIME"));
		// Only the whole value is trimmed, so an entry written after ", " keeps its leading space,
		// and an empty value gives an array holding one empty string.
		DASHBOARD_PROCESS_CLASS_NAME = value("DASHBOARD_PROCESS_CLASS_NAME").split(",");
		DASHBOARD_EXTRACTION_CLASS_NAME = value("DASHBOARD_EXTRACTION_CLASS_NAME").split(",");
		WRITEABLE_TO_FILE = value("WRITEABLE_TO_FILE").split(",");
		OUTPUT_PATH_FOR_LOG = value("OUTPUT_PATH_FOR_LOG");
		OUTPUT_PATH_FOR_PIECHART = value("OUTPUT_PATH_FOR_PIECHART");
		OUTPUT_PATH_FOR_LINECHART = value("OUTPUT_PATH_FOR_LINECHART");
		OUTPUT_PATH_FOR_CSV = value("OUTPUT_PATH_FOR_CSV");
		CHART_WIDTH = intValue("CHART_WIDTH");
		CHART_HEIGHT = intValue("CHART_HEIGHT");
		LINECHART_WIDTH = intValue("LINECHART_WIDTH");
		LINECHART_HEIGHT = intValue("LINECHART_HEIGHT");
		TOTAL_MINUTES_TO_KEEP_TRACK = intValue("TOTAL_MINUTES_TO_KEEP_TRACK");
		MAX_EVENT_SEVERITY_DASHBOARD = intValue("MAX_EVENT_SEVERITY_DASHBOARD");
		MAX_PORT_ACTIVITY_DASHBOARD = intValue("MAX_PORT_ACTIVITY_DASHBOARD");
		MAX_PROTOCOL_ACTIVITY_DASHBOARD = intValue("MAX_PROTOCOL_ACTIVITY_DASHBOARD");
		PORT_ACTIVITY_DASHBOARD_IGNORE_KEY = value("PORT_ACTIVITY_DASHBOARD_IGNORE_KEY");
		PROTOCOL_ACTIVITY_DASHBOARD_IGNORE_KEY = value("PROTOCOL_ACTIVITY_DASHBOARD_IGNORE_KEY");
		DB_URL = value("DB_URL");
		DB_USER = value("DB_USER");
		DB_PASSWORD = value("DB_PASSWORD");
	}

	/**
	 * get the settings
	 * @return DashboardConstant instance
	 */
	public static DashboardConstant getInstance() {
		return instance;
	}

	private String value(String key) {
		// An absent key reads as the empty string, so value never returns null.
		return settings.getProperty(key, "").trim();
	}

	/**
	 * Throws NumberFormatException for text that is not a whole number, which includes a key that
	 * is missing.
	 */
	private int intValue(String key) {
		return Integer.parseInt(value(key));
	}
}
