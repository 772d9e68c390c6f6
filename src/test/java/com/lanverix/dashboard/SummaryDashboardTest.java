/*
 * Checks what reports store in dashboard_summary: one row per statistic category with its one-hour
 * count, and one comma-joined severity row per device. It also checks how the DAO writes arrays,
 * plain numbers and zero totals. The last test feeds single lines straight into
 * StatisticDashboard.update with fresh maps, to fix which category each field combination selects.
 */
package com.lanverix.dashboard;

import static com.lanverix.dashboard.DashboardTestSupport.*;
import static org.junit.Assert.*;

import com.lanverix.dashboard.dao.DashboardDAO;
import com.lanverix.realtimemonitor.core.Process;

import java.util.Hashtable;

import org.junit.Test;

public class SummaryDashboardTest {

	@Test
	public void statisticSummaryRows() throws Exception {
		Process process = start();
		process.handleLogLine("summary.log", 100, line("10.7.7.7", "6", "-", "allowed", "80", "virus", "-", "-"));
		process.handleLogLine("summary.log", 100, line("10.7.7.7", "6", "-", "allowed", "80", "vpn", "-", "-"));
		report();
		StatisticDashboard dashboard = StatisticDashboard.getInstance();
		Hashtable<String, String> rows = summaryRows(dashboard.getName());
		for (String category : new String[] { "virus", "vpn", "total_logs" }) {
			// Each stored value is the text of the category's one-hour count at the time of the
			// report, including total_logs.
			assertEquals(category, String.valueOf(count(dashboard, category)), rows.get(category));
		}
	}

	@Test
	public void eventSummaryRowPerDevice() throws Exception {
		Process process = start();
		process.handleLogLine("summary.log", 100, line("10.8.8.8", "3", "tcp", "allowed", "80", "-", "-", "-"));
		process.handleLogLine("summary.log", 100, line("10.8.8.8", "4", "tcp", "allowed", "80", "-", "-", "-"));
		process.handleLogLine("summary.log", 100, line("10.8.8.8", "3", "tcp", "allowed", "80", "-", "-", "-"));
		report();
		// Severities 3, 3 and 4 give 2 at index 3 and 1 at index 4 of the eight-element array.
		assertEquals("0,0,0,2,1,0,0,0", summaryRows(EventSummaryDashboard.getInstance().getName()).get("10.8.8.8"));
	}

	@Test
	public void summaryStoresArraysSkipsZeroTotalsAndReplacesOldRows() throws Exception {
		DashboardDAO dao = new DashboardDAO();
		Hashtable<String, Object> counts = new Hashtable<String, Object>();
		counts.put("old", new Integer[] { 1 });
		// A first write for the class, so the next write must replace this row.
		dao.updateSummary(counts, "test.Summary");
		counts.clear();
		counts.put("array", new Integer[] { 3, 0, 5 });
		counts.put("zero", new Integer[] { 0, 0 });
		counts.put("plain", 4);
		assertTrue(dao.updateSummary(counts, "test.Summary"));
		Hashtable<String, String> rows = summaryRows("test.Summary");
		// Only array and plain remain: the old row is gone and the all-zero array is not written.
		assertEquals(2, rows.size());
		assertEquals("3,0,5", rows.get("array"));
		assertEquals("4", rows.get("plain"));
	}

	@Test
	public void statisticBranchOrder() {
		String[][] cases = {
				// scheme, action, source, protocol, direction, category
				{ "https", "allowed", "contentlog", "http", "-", "https" },
				{ "-", "allowed", "webfilter", "https", "-", "https" },
				{ "-", "allowed", "contentlog", "urlfilter", "-", "http" },
				{ "-", "blocked", "webfilter", "http", "-", "url_block" },
				{ "-", "detected", "emailfilter", "smtp", "1", "spam" },
				{ "-", "blocked", "emailfilter", "smtp", "2", "spam" },
				{ "-", "allowed", "emailfilter", "smtp", "1", "email_send" },
				{ "-", "allowed", "emailfilter", "pop3", "2", "email_receive" },
				{ "-", "allowed", "contentlog", "smtp", "-", "email_send" },
				{ "-", "allowed", "contentlog", "pop3", "-", "email_receive" },
				{ "-", "detected", "virus", "-", "-", "virus" },
				{ "-", "detected", "ips", "-", "-", "attack" },
				{ "-", "detected", "ids", "-", "-", "attack" },
				{ "-", "allowed", "vpn", "-", "-", "vpn" },
				{ "-", "allowed", "firewall", "http", "-", null } };
		for (String[] c : cases) {
			// Fresh maps for each case keep the counts of one case out of the next.
			Hashtable<String, Hashtable> minute = new Hashtable<String, Hashtable>();
			Hashtable<String, Hashtable> hour = new Hashtable<String, Hashtable>();
			StatisticDashboard.getInstance().update(minute, hour,
					DashboardRegex.parse(line("10.9.9.9", "6", c[0], c[1], "80", c[2], c[3], c[4])), "rules.log", 10);
			Hashtable counts = hour.get(StatisticDashboard.getInstance().getName());
			// Size 2 means total_logs plus exactly one category, so a line never counts in two
			// categories. The firewall line matches no rule and is counted only in total_logs.
			assertEquals(c[2] + " " + c[3], c[5] == null ? 1 : 2, counts.size());
			assertTrue(counts.containsKey("total_logs"));
			assertTrue(c[2] + " " + c[3], c[5] == null || counts.containsKey(c[5]));
		}
	}
}
