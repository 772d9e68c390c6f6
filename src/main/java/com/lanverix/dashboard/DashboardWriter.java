package com.lanverix.dashboard;

/**
 * Output sink; write hands over the content as one string.
 */
public interface DashboardWriter {
	/**
	 * open object
	 */
	public void open();
	/**
	 * close object
	 */
	public void close();	
	/**
	 * set content
	 */
	public void write(String content);
}
