package com.lanverix.constant.common;

/**
 * Constants shared by the monitor's modules.
 */
public final class SharedConstants {
	/**
	 * Syslog severity names, indexed by level 0 to 7.
	 */
	public static final String[] LOG_SEVERITIES = { "Emergency", "Alert", "Critical", "Error", "Warning", "Notice",
			"Info", "Debug" };

	private SharedConstants() {
	}
}
