/*
 * Checks that starting the dashboard process clears the summary table and writes all four charts.
 * It also checks that one well-formed line reaches all six counters while a line without the field
 * delimiter reaches none.
 */
package com.lanverix.dashboard;

import static com.lanverix.dashboard.DashboardTestSupport.*;
import static org.junit.Assert.*;

import com.lanverix.realtimemonitor.core.Process;

import java.io.File;

import org.junit.Test;

public class DashboardProcessTest {

	@Test
	public void startEmptiesSummaryAndReportsWithEveryDashboard() throws Exception {
		start();
		// start put a marker row in before the process began, so its absence shows that startup
		// emptied dashboard_summary.
		assertTrue(summaryRows("marker").isEmpty());
		for (String chart : new String[] { "Severity_Pie_Chart.png", "Protocol_Activity.png", "Port_Activity.png" }) {
			assertTrue(chart, new File(SETTINGS.OUTPUT_PATH_FOR_PIECHART + chart).exists());
		}
		assertTrue(new File(SETTINGS.OUTPUT_PATH_FOR_LINECHART + "TotalLogs_Line_Chart.png").exists());
	}

	@Test
	public void matchingLineReachesEveryDashboardAndOtherLinesNone() throws Exception {
		Process process = start();
		int[] before = counts();
		process.handleLogLine("process.log", 120, line("10.1.1.1", "6", "proto-p", "allowed", "61001", "vpn", "-", "-"));
		int[] after = counts();
		for (int i = 0; i < before.length; i++) {
			assertEquals("dashboard " + i, before[i] + 1, after[i]);
		}
		// Space-separated fields without the <@LRD@> delimiter do not parse, so no counter moves.
		process.handleLogLine("process.log", 20, "10.1.1.1 6 proto-p allowed 61001 vpn");
		assertArrayEquals(after, counts());
	}

	private int[] counts() {
		Integer[] device = oneHour(EventSummaryDashboard.getInstance(), "10.1.1.1");
		int[] minute = TotalEventsPerMinuteDashboard.getInstance().getHtMinutesTracker()
				.get(String.valueOf(System.currentTimeMillis() / 60000L));
		// Index 6 of the device's event summary array is severity 6, matching the line's severity
		// field; a missing entry counts as 0.
		return new int[] { count(EventSeverityDashboard.getInstance(), "6"),
				count(ProtocolActivityDashboard.getInstance(), "proto-p"),
				count(PortActivityDashboard.getInstance(), "61001"),
				count(StatisticDashboard.getInstance(), "vpn"),
				device == null ? 0 : device[6],
				minute == null ? 0 : minute[0] };
	}
}
