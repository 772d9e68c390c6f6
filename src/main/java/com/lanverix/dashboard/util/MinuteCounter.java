package com.lanverix.dashboard.util;

import com.lanverix.constant.dashboard.DashboardConstant;
import com.lanverix.logging.core.Logger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The Class MinuteCounter is a singleton class which keeps the track of minute
 *  events.
 */
public class MinuteCounter {

	/** The Constant minuteFormat. */
	private static final SimpleDateFormat minuteFormat = new SimpleDateFormat(
			"mm");

	/** The Constant twoDigitFormat. */
	private static final DecimalFormat twoDigitFormat = new DecimalFormat("00");

	/** The current minute. */
	private static String currentMinuteText = "00";

	/**
	 * A slot number, not the clock minute. It is 0 only before the first update, then runs from 1
	 * to CONTAINER_SIZE - 1.
	 */
	private static int currentMinute = 0;
	
	private static int previousMinute = 0;
	
	private static boolean runOnce = false;

	/** The instance. */
	private static MinuteCounter instance = null;

	/**
	 * Gets the single instance of MinuteCounter.
	 * 
	 * @return single instance of MinuteCounter
	 */
	public static MinuteCounter getInstance() {
		if (instance == null) {
			instance = new MinuteCounter();
		}

		return instance;
	}

	/**
	 * Update minute.
	 */
	public void updateMinute() {
		try {
			long sysTime = System.currentTimeMillis();

			// The first call only records the clock minute and moves to slot 1.
			if (currentMinute == 0) {
				currentMinuteText = formatMillis(sysTime);
				currentMinute++;
				previousMinute = currentMinute;
			} else {
				String minuteText = formatMillis(sysTime);

				// Only a change in the "mm" text is seen. Several minutes between calls advance
				// the slot by one, and a gap of exactly an hour advances nothing.
				if (!currentMinuteText.equals(minuteText)) {
					currentMinuteText = minuteText;
					previousMinute = currentMinute;
					currentMinute++;
				}
			
				// previousMinute keeps the slot before the change, so with CONTAINER_SIZE 60 it
				// reads 59 while currentMinute returns to 1.
				if (currentMinute == DashboardConstant.getInstance().CONTAINER_SIZE) {
					currentMinute = 1;
				}
			}
		} catch (Exception e) {
			Logger.getLogger(MinuteCounter.class).error("Error retrieving system time ", e);
		}
	}

	/**
	 * Gets the current minute.
	 * 
	 * @return the current minute
	 */
	public String getCurrentMinute() {
		return twoDigitFormat.format(currentMinute);
	}

	/**
	 * Gets the previous minute.
	 * 
	 * @return the previous minute
	 */
	public String getPreviousMinute() {
		return twoDigitFormat.format(previousMinute);
	}

	/**
	 * Format minute.
	 * 
	 * @param minute
	 *            the minute
	 * @return the string
	 */
	public String formatMinute(int minute) {
		return twoDigitFormat.format(minute);
	}

	/**
	 * Format millis.
	 * 
	 * @param millis
	 *            the millis
	 * @return the string
	 */
	private String formatMillis(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		return minuteFormat.format(cal.getTime());
	}

	/**
	 * Follows the same wrap as updateMinute. With CONTAINER_SIZE 60, "59" becomes "01" and "05"
	 * becomes "06".
	 */
	public String nextMinute(String minute) {
		int currentMinute = Integer.parseInt(minute);
		
		if (currentMinute == DashboardConstant.getInstance().CONTAINER_SIZE-1) {
			currentMinute = 1;
		} else {
			currentMinute++;
		}
		
		return formatMinute(currentMinute);
	}
}
