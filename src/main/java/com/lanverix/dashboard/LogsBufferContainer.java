/*
 * Accumulates log lines for one directory path, together with a timestamp and a running count of
 * appended lines. Each appended line is followed by the platform line separator.
 */
package com.lanverix.dashboard;

public class LogsBufferContainer {
	
	private long timestamp = 0;
	private StringBuilder buffer = null;
	private String directoryPath = "";
	private int logsCount = 0;

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	public int getLogsCount() {
		return logsCount;
	}

	public LogsBufferContainer(long timestamp, String directoryPath) {		
		this.timestamp = timestamp;
		this.directoryPath = directoryPath;
		this.buffer = new StringBuilder();
	}
	public void appendLog(String log) {
		this.buffer.append(log + LINE_SEPARATOR);
		this.logsCount += 1;
	}
	
	public long getLBufferTimeStamp() {
		return timestamp;
	}
	
	/**
	 * Both this and clearBuffer empty the text but leave logsCount as it is, so the count still
	 * includes lines already cleared.
	 */
	public void resetWithTimestamp(long timestamp) {
		this.timestamp = timestamp;
		this.buffer.setLength(0);
	}
	
	public void clearBuffer() {
		this.buffer.setLength(0);
	}
	public void setLBufferTimeStamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getSbNormaliedLog() {
		return buffer.toString();
	}
	
	public void setSbNormaliedLog(StringBuilder buffer) {
		this.buffer = buffer;
	}
	
	public String getStrDirectoryPath() {
		return directoryPath;
	}
	
	public void setStrDirectoryPath(String directoryPath) {
		this.directoryPath = directoryPath;
	}

}
