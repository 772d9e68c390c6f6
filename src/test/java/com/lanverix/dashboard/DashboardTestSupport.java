package com.lanverix.dashboard;

import com.lanverix.constant.dashboard.DashboardConstant;
import com.lanverix.realtimemonitor.core.Process;
import com.lanverix.util.fileio.FileUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Test helper: starts the dashboard process once, builds log lines and reads what the dashboards
 * counted and stored.
 */
final class DashboardTestSupport {
	static final DashboardConstant SETTINGS = DashboardConstant.getInstance();
	private static final File LINE_CHART = new File(SETTINGS.OUTPUT_PATH_FOR_LINECHART + "TotalLogs_Line_Chart.png");

	private DashboardTestSupport() {
	}

	/**
	 * Before the process starts, puts a marker row into dashboard_summary and clears the outputs;
	 * then waits for the timer's first report, and for a new minute when this one ends within five
	 * seconds, so that a test's lines and its report fall in one minute.
	 */
	static Process start() throws Exception {
		if (DashboardProcess.dashboardProcess == null) {
			Connection connection = connect();
			PreparedStatement statement = connection.prepareStatement("REPLACE INTO dashboard_summary VALUES (?,?,?,CURRENT_TIMESTAMP())");
			statement.setString(1, "marker");
			statement.setString(2, "marker");
			statement.setString(3, "1");
			statement.executeUpdate();
			connection.close();
			FileUtil.removeDirectory(new File(SETTINGS.OUTPUT_PATH_FOR_LOG));
		}
		Process process = DashboardProcess.getInstance();
		for (int i = 0; i < 600 && !LINE_CHART.exists(); i++) {
			Thread.sleep(100);
		}
		while (Calendar.getInstance().get(Calendar.SECOND) >= 55) {
			Thread.sleep(500);
		}
		return process;
	}

	/**
	 * a log line of 31 fields with the ones the dashboards read, the others "-"
	 */
	static String line(String device, String severity, String protocol, String action, String port,
			String source, String subType, String direction) {
		String[] fields = new String[31];
		Arrays.fill(fields, "-");
		fields[0] = device;
		fields[1] = severity;
		fields[3] = protocol;
		fields[4] = action;
		fields[12] = port;
		fields[23] = source;
		fields[24] = subType;
		fields[29] = direction;
		return String.join("<@LRD@>", fields) + "<@LRD@>";
	}

	/**
	 * the one-hour counts of a dashboard's key, or null
	 */
	static Integer[] oneHour(Dashboard dashboard, String key) {
		Hashtable counts = DashboardContainer.getHtOneHourCounter().get(dashboard.getName());
		return counts == null ? null : (Integer[]) counts.get(key);
	}

	static int count(Dashboard dashboard, String key) {
		Integer[] counts = oneHour(dashboard, key);
		return counts == null ? 0 : counts[0];
	}

	static void report() {
		new DashboardExtraction().extract();
	}

	static Connection connect() throws SQLException {
		return DriverManager.getConnection(SETTINGS.DB_URL, SETTINGS.DB_USER, SETTINGS.DB_PASSWORD);
	}

	/**
	 * the dashboard_summary rows of a class, key to value
	 */
	static Hashtable<String, String> summaryRows(String className) throws SQLException {
		Hashtable<String, String> rows = new Hashtable<String, String>();
		Connection connection = connect();
		PreparedStatement statement = connection.prepareStatement("SELECT summarykey, value FROM dashboard_summary WHERE classname=?");
		statement.setString(1, className);
		ResultSet result = statement.executeQuery();
		while (result.next()) {
			rows.put(result.getString(1), result.getString(2));
		}
		connection.close();
		return rows;
	}
}
