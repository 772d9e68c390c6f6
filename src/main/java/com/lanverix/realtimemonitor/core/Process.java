package com.lanverix.realtimemonitor.core;

/**
 * A process that the monitor hands each log line to.
 */
public interface Process {
	/**
	 * handle one log line
	 * @param fileName - source file name
	 * @param logSize - log size
	 * @param line - the log line
	 */
	void handleLogLine(String fileName, int logSize, String line);
}
