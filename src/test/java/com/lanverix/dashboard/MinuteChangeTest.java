/*
 * Sends two lines in one minute, waits for the wall-clock minute to change, then sends one more
 * line and runs a report. The tests check the drill-down files written for the old minute, the
 * one-hour counts after that minute expired, the minute slot arithmetic and the drill-down buffer
 * cap. All state is built once in passOneMinute, and the tests only read it, except the last test,
 * which adds lines.
 */
package com.lanverix.dashboard;

import static com.lanverix.dashboard.DashboardTestSupport.*;
import static org.junit.Assert.*;

import com.lanverix.constant.dashboard.DashboardConstant;
import com.lanverix.dashboard.util.MinuteCounter;
import com.lanverix.realtimemonitor.core.Process;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Lines in one minute, then the next minute begins (the one wait of the tests), one more line and
 * a report.
 */
public class MinuteChangeTest {
	private static Process process;
	private static String slotBefore;
	private static String slotAfter;

	@BeforeClass
	public static void passOneMinute() throws Exception {
		process = start();
		long minute = System.currentTimeMillis() / 60000L;
		process.handleLogLine("minute.log", 120, line("10.5.5.5", "5", "tcp", "allowed", "80", "vpn", "-", "-"));
		process.handleLogLine("minute.log", 85, line("10.5.5.5", "5", "tcp", "allowed", "80", "vpn", "-", "-"));
		// The counter's slot for the first minute is read before the wait, so it names the minute
		// of the two lines.
		slotBefore = MinuteCounter.getInstance().getCurrentMinute();
		while (System.currentTimeMillis() / 60000L == minute) {
			Thread.sleep(200);
		}
		process.handleLogLine("next.log", 40, line("10.5.5.5", "2", "tcp", "allowed", "80", "-", "-", "-"));
		report();
		slotAfter = MinuteCounter.getInstance().getCurrentMinute();
	}

	@Test
	public void statisticDrillDownFile() throws Exception {
		// A file's line sizes are joined between dashes under its ## header, so 120 and 85 from
		// the two minute.log lines give --120-85-.
		assertTrue(drillDown(StatisticDrillDownWriter.strRootDirectoryPath, "vpn").contains("##minute.log\n--120-85-\n"));
	}

	@Test
	public void eventSummaryDrillDownFile() throws Exception {
		// Severity 5 is filed under its name Notice, and the file starts with the device between
		// @@ markers.
		assertEquals("@@10.5.5.5@@\n##minute.log\n--120-85-\n", drillDown(EventSummaryDrillDownWriter.strRootDirectoryPath, "Notice"));
	}

	@Test
	public void expiredMinuteIsSubtractedAndZeroKeysDropped() {
		assertNull(oneHour(EventSeverityDashboard.getInstance(), "5"));
		// Only next.log's severity 2 line is left in the hour; in the device array that is a 1 at
		// index 2.
		assertEquals(1, count(EventSeverityDashboard.getInstance(), "2"));
		assertArrayEquals(new Integer[] { 0, 0, 1, 0, 0, 0, 0, 0 }, oneHour(EventSummaryDashboard.getInstance(), "10.5.5.5"));
	}

	@Test
	public void nextAndPreviousMinuteFollowTheCounter() {
		assertEquals(slotAfter, MinuteCounter.getInstance().nextMinute(slotBefore));
		assertEquals(slotBefore, MinuteCounter.getInstance().getPreviousMinute());
	}

	/**
	 * the flush of the last minute started the count again; next.log's line was the first one of
	 * this minute that the event summary buffered, and the statistics buffer no total_logs
	 */
	@Test
	public void drillDownBufferHoldsAtMostTheLimit() {
		int limit = DashboardConstant.DRILLDOWN_BUFFER_LOGS_LIMIT;
		// Sends one more line than the limit, so the cap is tested past its edge.
		for (int i = 0; i <= limit; i++) {
			process.handleLogLine("limit.log", 10, line("10.6.6.6", "6", "tcp", "allowed", "80", "vpn", "-", "-"));
		}
		assertEquals(limit, StatisticDashboard.getInstance().takeBuffer(slotAfter + "&&vpn").get("limit.log").size());
		assertEquals(limit - 1, ((List) EventSummaryDashboard.getInstance().removeBufferedMinute(slotAfter)
				.get("Info&&10.6.6.6").get("limit.log")).size());
	}

	/**
	 * the text of the drill-down file in root/folder that names minute.log
	 */
	private String drillDown(String root, String folder) throws Exception {
		for (File file : new File(root, folder).listFiles()) {
			String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
			if (text.contains("##minute.log")) {
				// Line separators become \n so the expected texts hold on every platform.
				return text.replace(System.getProperty("line.separator"), "\n");
			}
		}
		return null;
	}
}
