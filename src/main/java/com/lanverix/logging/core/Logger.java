package com.lanverix.logging.core;

/**
 * The monitor's logger; hands on to log4j.
 */
public final class Logger {
	private final org.apache.log4j.Logger logger;

	private Logger(org.apache.log4j.Logger logger) {
		this.logger = logger;
	}

	/**
	 * get the logger of a class
	 * @param clazz
	 * @return Logger
	 */
	public static Logger getLogger(Class clazz) {
		return new Logger(org.apache.log4j.Logger.getLogger(clazz));
	}

	public void info(String message) {
		logger.info(message);
	}

	public void debug(String message) {
		logger.debug(message);
	}

	public void error(String message) {
		logger.error(message);
	}

	public void error(String message, Throwable t) {
		logger.error(message, t);
	}
}
