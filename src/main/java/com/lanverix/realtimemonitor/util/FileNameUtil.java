package com.lanverix.realtimemonitor.util;

/**
 * Names of the files the monitor writes.
 */
public final class FileNameUtil {
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private FileNameUtil() {
	}

	/**
	 * the current time in milliseconds, as a file name
	 * @return String
	 */
	public static String generateCurrentFilename() {
		return String.valueOf(System.currentTimeMillis());
	}
}
