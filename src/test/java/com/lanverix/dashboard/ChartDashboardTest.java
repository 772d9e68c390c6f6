/*
 * Checks that log lines raise the one-hour counts of the severity, protocol, port and per-minute
 * dashboards, and that a report redraws each dashboard's chart. The process and its counters are
 * shared by every test in the JVM. Each test therefore either reads a count before sending lines
 * or uses keys that no other test sends.
 */
package com.lanverix.dashboard;

import static com.lanverix.dashboard.DashboardTestSupport.*;
import static org.junit.Assert.*;

import com.lanverix.realtimemonitor.core.Process;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ChartDashboardTest {

	@Test
	public void severityPieChart() throws Exception {
		Process process = start();
		Dashboard dashboard = EventSeverityDashboard.getInstance();
		// Counts are read first because severities 3 and 4 may already have been counted by lines
		// from other tests.
		int errors = count(dashboard, "3"), warnings = count(dashboard, "4");
		process.handleLogLine("chart.log", 100, line("10.3.3.3", "3", "http", "allowed", "80", "-", "-", "-"));
		process.handleLogLine("chart.log", 100, line("10.3.3.3", "3", "http", "allowed", "80", "-", "-", "-"));
		process.handleLogLine("chart.log", 100, line("10.3.3.3", "4", "http", "allowed", "80", "-", "-", "-"));
		assertEquals(errors + 2, count(dashboard, "3"));
		assertEquals(warnings + 1, count(dashboard, "4"));
		assertChartWritten(SETTINGS.OUTPUT_PATH_FOR_PIECHART + "Severity_Pie_Chart.png", SETTINGS.CHART_WIDTH);
	}

	@Test
	public void protocolPieChartSkipsIgnoreKey() throws Exception {
		Process process = start();
		process.handleLogLine("chart.log", 100, line("10.3.3.3", "6", "proto-a", "allowed", "80", "-", "-", "-"));
		process.handleLogLine("chart.log", 100, line("10.3.3.3", "6", "proto-a", "allowed", "80", "-", "-", "-"));
		process.handleLogLine("chart.log", 100, line("10.3.3.3", "6", "proto-b", "allowed", "80", "-", "-", "-"));
		// The protocol field equals the configured ignore key, so this line must leave no entry
		// for that key.
		process.handleLogLine("chart.log", 100, line("10.3.3.3", "6", SETTINGS.PROTOCOL_ACTIVITY_DASHBOARD_IGNORE_KEY, "allowed", "80", "-", "-", "-"));
		Dashboard dashboard = ProtocolActivityDashboard.getInstance();
		assertEquals(2, count(dashboard, "proto-a"));
		assertEquals(1, count(dashboard, "proto-b"));
		assertNull(oneHour(dashboard, SETTINGS.PROTOCOL_ACTIVITY_DASHBOARD_IGNORE_KEY));
		assertChartWritten(SETTINGS.OUTPUT_PATH_FOR_PIECHART + "Protocol_Activity.png", SETTINGS.CHART_WIDTH);
	}

	@Test
	public void portPieChartSkipsIgnoreKey() throws Exception {
		Process process = start();
		process.handleLogLine("chart.log", 100, line("10.3.3.3", "6", "tcp", "allowed", "62001", "-", "-", "-"));
		process.handleLogLine("chart.log", 100, line("10.3.3.3", "6", "tcp", "allowed", "62002", "-", "-", "-"));
		process.handleLogLine("chart.log", 100, line("10.3.3.3", "6", "tcp", "allowed", SETTINGS.PORT_ACTIVITY_DASHBOARD_IGNORE_KEY, "-", "-", "-"));
		Dashboard dashboard = PortActivityDashboard.getInstance();
		assertEquals(1, count(dashboard, "62001"));
		assertEquals(1, count(dashboard, "62002"));
		assertNull(oneHour(dashboard, SETTINGS.PORT_ACTIVITY_DASHBOARD_IGNORE_KEY));
		assertChartWritten(SETTINGS.OUTPUT_PATH_FOR_PIECHART + "Port_Activity.png", SETTINGS.CHART_WIDTH);
	}

	@Test
	public void totalEventsPerMinuteLineChart() throws Exception {
		Process process = start();
		// Minutes since the epoch as text form the key of the per-minute tracker; start waited
		// past second 55, so this key still holds when the lines are counted.
		String minute = String.valueOf(System.currentTimeMillis() / 60000L);
		int[] counts = TotalEventsPerMinuteDashboard.getInstance().getHtMinutesTracker().get(minute);
		// Handles a minute that the tracker has no entry for yet.
		int before = counts == null ? 0 : counts[0];
		process.handleLogLine("chart.log", 100, line("10.3.3.3", "6", "tcp", "allowed", "80", "-", "-", "-"));
		process.handleLogLine("chart.log", 100, line("10.3.3.3", "6", "tcp", "allowed", "80", "-", "-", "-"));
		assertEquals(before + 2, TotalEventsPerMinuteDashboard.getInstance().getHtMinutesTracker().get(minute)[0]);
		assertChartWritten(SETTINGS.OUTPUT_PATH_FOR_LINECHART + "TotalLogs_Line_Chart.png", SETTINGS.LINECHART_WIDTH);
	}

	/**
	 * the report writes the chart again, a PNG of the configured width
	 */
	private void assertChartWritten(String path, int width) throws Exception {
		File chart = new File(path);
		// Deleting first, and asserting that the delete worked, proves the file existed from an
		// earlier report and that the next report writes it anew.
		assertTrue(chart.delete());
		// Runs one extraction on this thread instead of waiting for the timer, so the file is
		// there when it is read.
		report();
		// ImageIO reads the PNG back, so a file of another width fails here.
		assertEquals(width, ImageIO.read(chart).getWidth());
	}
}
