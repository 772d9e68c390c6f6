package com.lanverix.realtimemonitor.core;

import com.lanverix.dashboard.DashboardProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Starts the dashboard service: every line of each log file named on the command line goes to the
 * dashboard process, whose extractor timer then keeps reporting.
 */
public final class RealtimeMonitor {
	public static void main(String[] args) throws IOException {
		Process process = DashboardProcess.getInstance();
		for (String fileName : args) {
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			String line;
			while ((line = reader.readLine()) != null) {
				process.handleLogLine(new File(fileName).getName(), line.length(), line);
			}
			reader.close();
		}
	}
}
