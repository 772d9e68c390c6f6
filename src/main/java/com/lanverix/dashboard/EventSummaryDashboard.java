package com.lanverix.dashboard;

import com.lanverix.constant.common.SharedConstants;
import com.lanverix.constant.dashboard.DashboardConstant;
import com.lanverix.dashboard.dao.DashboardDAO;
import com.lanverix.dashboard.util.MinuteCounter;
import com.lanverix.logging.core.Logger;
import com.lanverix.util.fileio.CSV;

import java.io.File;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.regex.Matcher;

/*
 * Location : com.lanverix.dashboard.EventSummaryDashboard.java
 * 
 * Description : Processes the match and counts for the severities of
 * match
 */
/**
 * The Class EventSummaryDashboard.
 */
public class EventSummaryDashboard implements Dashboard {
	
	/** The instance. */
	private static EventSummaryDashboard instance = null;
	
	/** The dao. */
	private DashboardDAO dao = new DashboardDAO();
	
	/** The class name. */
	private static String className = null;
	
	/** The severity counts. */
	@SuppressWarnings("unused")
	private Hashtable<String, int[]> severityCounts = null;
	
	/** The Constant severityNames. */
	private static final String[] severityNames = { "Device", "Emergency",
			"Alert", "Critical", "Error", "Warning", "Notice", "Info",
			"Debug" };
	
	/** The Constant defaultRow. */
	private static final String[] defaultRow = { "-", "0", "0", "0", "0", "0",
			"0", "0", "0" };

	/**
	 * The temporary file the csv is generated into.
	 */
	private static final File tempCsvFile = new File(
			DashboardConstant.getInstance().OUTPUT_PATH_FOR_CSV
					+ "Event_Summary_Table_temp.csv");

	/** The file the csv is being generated for dashboard. */
	private static final File csvFile = new File(
			DashboardConstant.getInstance().OUTPUT_PATH_FOR_CSV
					+ "Event_Summary_Table.csv");

	/** The csv. */
	private static CSV csv = new CSV(tempCsvFile, severityNames, defaultRow);
	
	/** The Constant COUNT_SLOT_0. */
	private static final int COUNT_SLOT_0 = 0;
	
	/** The Constant COUNT_SLOT_1. */
	private static final int COUNT_SLOT_1 = 1;
	
	/** The Constant COUNT_SLOT_2. */
	private static final int COUNT_SLOT_2 = 2;
	
	/** The Constant COUNT_SLOT_3. */
	private static final int COUNT_SLOT_3 = 3;
	
	/** The Constant COUNT_SLOT_4. */
	private static final int COUNT_SLOT_4 = 4;
	
	/** The Constant COUNT_SLOT_5. */
	private static final int COUNT_SLOT_5 = 5;
	
	/** The Constant COUNT_SLOT_6. */
	private static final int COUNT_SLOT_6 = 6;
	
	/** The Constant COUNT_SLOT_7. */
	private static final int COUNT_SLOT_7 = 7;

	/** The write to file. */
	private static boolean writeToFile = false;

	/** The buffer by minute. */
	private static LinkedHashMap<String, LinkedHashMap> bufferByMinute = null;
	
	/** The buffered log count. */
	private static int bufferedLogCount = 0;
	
	/** The current minute. */
	private static String currentMinute = "";
	
	/** The pending text. */
	private static String pendingText = "";

	/**
	 * Gets the single instance of EventSummaryDashboard.
	 * 
	 * @return single instance of EventSummaryDashboard
	 */
	public static EventSummaryDashboard getInstance() {
		// Created lazily on first call. Construction also deletes every drill-down subdirectory,
		// so the first call has that side effect on disk.
		if (instance == null) {
			instance = new EventSummaryDashboard();
			Logger.getLogger(EventSummaryDashboard.class).info(
					"INIT - Dashboard ");
		}
		return instance;
	}

	/**
	 * Instantiates a new event summary dashboard.
	 */
	private EventSummaryDashboard() {
		// The name is kept in a static field and used as this dashboard's key in both containers.
		setClassName(getClass().getName());
		initialize();
	}

	/**
	 * Initialize.
	 */
	private void initialize() {
		/*
		 * Checked once at startup whether the drill down records are written
		 * to file
		 */
		writeToFile = isWriteableToFile();
		// Runs even when writeToFile is false, so drill-down directories from an earlier run are
		// always removed at startup.
		cleanDrillDownDirectory();
	}

	/**
	 * Update from match.
	 * 
	 * @param totalCounter the total counter
	 * @param oneHourCounter the one hour counter
	 * @param matcher the matcher
	 * @param fileName the file name
	 * @param logSize the log size
	 */
	@Override
	public final void update(Hashtable<String, Hashtable> totalCounter,
			Hashtable<String, Hashtable> oneHourCounter, Matcher matcher,
			String fileName, int logSize) {
		// Each dashboard's tables are created on its first match, under its own name.
		if (totalCounter.get(getName()) == null) {
			totalCounter.put(getName(), new Hashtable<String, Integer[]>());
		}
		if (oneHourCounter.get(getName()) == null) {
			oneHourCounter.put(getName(), new Hashtable<String, Integer[]>());
		}
		String key = matcher.group(DashboardRegex.MATCHER_GROUP_DEVICE_IP);

		// Group 2 must be numeric, otherwise parseInt throws NumberFormatException.
		int severity = Integer.parseInt(matcher.group(DashboardRegex.MATCHER_GROUP_SEVERITY));

		Hashtable<String, Integer[]> ht = totalCounter.get(getName());

		Hashtable<String, Integer[]> htOneHour = oneHourCounter.get(getName());

		ensureCountsEntry(ht, htOneHour, key, ht.get(key));

		// The counts are read again here because ensureCountsEntry may have just inserted a new
		// array for this key.
		incrementCounts(severity, ht.get(key), htOneHour, key, fileName, logSize);
	}

	/**
	 * Ensure counts entry.
	 * 
	 * @param ht the ht
	 * @param htOneHour the one hour counts
	 * @param key the key
	 * @param counts the counts
	 */
	private void ensureCountsEntry(Hashtable<String, Integer[]> ht,
			Hashtable<String, Integer[]> htOneHour, String key, Integer[] counts) {
		if (counts == null) {
			// Eight slots, one for each severity from 0 to 7.
			ht.put(key, new Integer[] { 0, 0, 0, 0, 0, 0, 0, 0 });
		}
	}

	/**
	 * Increment counts.
	 * 
	 * @param severity the severity
	 * @param counts the counts
	 * @param htOneHour the one hour counts
	 * @param ip the ip
	 * @param fileName the file name
	 * @param logSize the log size
	 */
	private void incrementCounts(int severity, Integer[] counts, Hashtable<String, Integer[]> htOneHour, String ip, 
								String fileName, int logSize) {
		if (counts != null) {
			if (!htOneHour.containsKey(ip)){
				htOneHour.put(ip, new Integer[] { 0, 0, 0, 0, 0, 0, 0, 0 });
			}
			
			Integer[] aryOneHourCount = htOneHour.get(ip);
			
			// The severity is the slot index. A severity outside 0..7 changes no counter but still
			// reaches the buffering step below.
			if (severity == 0) {
				counts[COUNT_SLOT_0] = counts[COUNT_SLOT_0].intValue() + 1;
				aryOneHourCount[COUNT_SLOT_0] = aryOneHourCount[COUNT_SLOT_0].intValue() + 1;
			} else if (severity == 1) {
				counts[COUNT_SLOT_1] = counts[COUNT_SLOT_1].intValue() + 1;
				aryOneHourCount[COUNT_SLOT_1] = aryOneHourCount[COUNT_SLOT_1].intValue() + 1;
			} else if (severity == 2) {
				counts[COUNT_SLOT_2] = counts[COUNT_SLOT_2].intValue() + 1;
				aryOneHourCount[COUNT_SLOT_2] = aryOneHourCount[COUNT_SLOT_2].intValue() + 1;
			} else if (severity == 3) {
				counts[COUNT_SLOT_3] = counts[COUNT_SLOT_3].intValue() + 1;
				aryOneHourCount[COUNT_SLOT_3] = aryOneHourCount[COUNT_SLOT_3].intValue() + 1;
			} else if (severity == 4) {
				counts[COUNT_SLOT_4] = counts[COUNT_SLOT_4].intValue() + 1;
				aryOneHourCount[COUNT_SLOT_4] = aryOneHourCount[COUNT_SLOT_4].intValue() + 1;
			} else if (severity == 5) {
				counts[COUNT_SLOT_5] = counts[COUNT_SLOT_5].intValue() + 1;
				aryOneHourCount[COUNT_SLOT_5] = aryOneHourCount[COUNT_SLOT_5].intValue() + 1;
			} else if (severity == 6) {
				counts[COUNT_SLOT_6] = counts[COUNT_SLOT_6].intValue() + 1;
				aryOneHourCount[COUNT_SLOT_6] = aryOneHourCount[COUNT_SLOT_6].intValue() + 1;
			} else if (severity == 7) {
				counts[COUNT_SLOT_7] = counts[COUNT_SLOT_7].intValue() + 1;
				aryOneHourCount[COUNT_SLOT_7] = aryOneHourCount[COUNT_SLOT_7].intValue() + 1;
			}
			
			// writeToFile is fixed at construction, so changing the configuration later has no
			// effect on a running instance.
			if (writeToFile) {				
				// Once the limit is reached, matches are only logged. The counters above have
				// already been updated.
				if (EventSummaryDashboard.bufferedLogCount < DashboardConstant.DRILLDOWN_BUFFER_LOGS_LIMIT) {
					/*
					 * Store the drill down records into the buffer; they are
					 * flushed when a new minute comes
					 */
					storeIntoBuffer(severity, ip, fileName, logSize);
				} else {
					Logger.getLogger(EventSummaryDashboard.class).info(
							"Total logs in buffer is exceed the limit "
									+ DashboardConstant.DRILLDOWN_BUFFER_LOGS_LIMIT);
				}
			}
		}
	}

	/**
	 * Counts minute buckets, not values. If no match has been buffered yet, the map is null, the
	 * exception is caught and 0 is returned.
	 */
	private int countBufferedMinutes() {
		int iCount = 0;
		try {
			iCount = EventSummaryDashboard.bufferByMinute.values().size();
		}catch (Exception e) {
			Logger.getLogger(EventSummaryDashboard.class).error("Failed to get total logs from htLogBufferTracker (not synchronized)");
		}		
		return iCount;
	}
	
	/**
	 * Sets the class name.
	 * 
	 * @param name the new class name
	 */
	private void setClassName(String name) {
		EventSummaryDashboard.className = name;
	}

	/**
	 * Adds the counts.
	 * 
	 * @param source the source
	 * @param target the target
	 * @return the int[]
	 */
	@SuppressWarnings("unused")
	private int[] addCounts(int[] source, int[] target) {
		// Adds target into source in place and returns source. target must be at least as long as
		// source.
		for (int count = 0; count < source.length; count++) {
			source[count] += target[count];
		}
		return source;
	}

	/**
	 * Rotates the buffered minute and saves the summaries for dashboard.
	 * 
	 * @param summaries the summaries
	 */
	@Override
	public final void generateReport(Hashtable<String, Hashtable> summaries) {
		// Rotating first lets a minute change flush the previous minute's drill-down even when no
		// match arrived in the new minute. Rotation also runs when summaries is null.
		rotateMinute();
		if (summaries != null) {
			saveSummaries(summaries);
		}
	}

	/**
	 * Save summaries.
	 * 
	 * @param summaries the summaries
	 */
	@SuppressWarnings("unchecked")
	private void saveSummaries(Hashtable<String, Hashtable> summaries) {
		Hashtable<String, Integer[]> classCounts = (Hashtable<String, Integer[]>) summaries
				.get(getName());
		// Counts are saved only after this dashboard has seen at least one match.
		if (classCounts != null) {
			dao.updateSummary(classCounts, getName());
		}
	}
	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	@Override
	public final String getName() {
		return className;
	}

	/**
	 * Checks if this data is writeable to file.
	 * 
	 * @return true, if is writeable to file
	 */
	private boolean isWriteableToFile() {
		// Enabled only when WRITEABLE_TO_FILE lists the drill-down writer's class name. Entries
		// are trimmed and compared case-insensitively. Any exception leaves it disabled.
		boolean blnIsEnabled = false;

		try {
			/*
			 * Check that any process is associate to this dashboard to write
			 * data into file
			 */
			if (DashboardConstant.getInstance().WRITEABLE_TO_FILE != null
					&& DashboardConstant.getInstance().WRITEABLE_TO_FILE.length > 0) {
				String[] aryWriters = DashboardConstant.getInstance().WRITEABLE_TO_FILE;
				for (String writer : aryWriters) {
					if (writer.trim().equalsIgnoreCase(
							EventSummaryDrillDownWriter.class.getName())) {
						blnIsEnabled = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			Logger.getLogger(EventSummaryDashboard.class).error(
					"Failed to check writable boolean", e);
			blnIsEnabled = false;
		}
		return blnIsEnabled;
	}

	/**
	 * Stores the match into the buffer of the current minute, keyed by
	 * severity and ip.
	 * 
	 * @param severity the severity
	 * @param ip the ip
	 * @param fileName the file name
	 * @param logSize the log size
	 */
	private void storeIntoBuffer(int severity, String ip, String fileName, int logSize) {
		String strSeverity = "";
		String strKey = "";
		// A severity with no name in LOG_SEVERITIES leaves strSeverity empty, so nothing is
		// buffered.
		if (severity >= 0 && severity < SharedConstants.LOG_SEVERITIES.length) {
			strSeverity = SharedConstants.LOG_SEVERITIES[severity];
		}
		try {
			if (!"".equals(strSeverity)) {
				if (EventSummaryDashboard.bufferByMinute == null) {
					EventSummaryDashboard.bufferByMinute = new LinkedHashMap<String, LinkedHashMap>();
				}
				// Rotation may flush and delete the previous minute's bucket first, so this match
				// always goes into the current minute's bucket.
				strKey = rotateMinute();
				// Composite key "severity&&ip". The writer splits on "&&", so the parts must not
				// contain "&&".
				strSeverity = strSeverity + "&&" + ip;				

				// Buffer layout: minute -> "severity&&ip" -> fileName -> list of values, all in
				// insertion order.
				if (EventSummaryDashboard.bufferByMinute.containsKey(strKey)) {
					appendBufferEntry(strKey, strSeverity, fileName, logSize);
				}else {
					Logger.getLogger(EventSummaryDashboard.class).debug(
							"Added New Key : " + strKey
							+ ", Filename : "
							+ fileName
							+ ", Ip : "
							+ ip
							+ ", Current size : "
							+ EventSummaryDashboard.bufferByMinute.size());
					addBufferEntry(strKey, strSeverity, fileName, logSize);
				}							
				EventSummaryDashboard.bufferedLogCount++;
			}
		} catch (Exception e) {
			Logger.getLogger(EventSummaryDashboard.class).error(
					"Failed to store into storeIntoBuffer(" + severity + ", "
							+ ip + ", strNormalizedLog)", e);
		}
	}

	/**
	 * The first call only records the minute. On a change, the old minute is flushed before
	 * currentMinute moves on, because the flush reads the old key, and the buffer count starts
	 * again. Minutes are compared case-insensitively.
	 */
	public synchronized String rotateMinute() {
		MinuteCounter.getInstance().updateMinute();
		String strKey = MinuteCounter.getInstance().getCurrentMinute();
		if (EventSummaryDashboard.currentMinute.equals("")) {
			EventSummaryDashboard.currentMinute = strKey;
		} else if (!EventSummaryDashboard.currentMinute
				.equalsIgnoreCase(strKey)) {
			flushDrillDown(EventSummaryDashboard.currentMinute);
			EventSummaryDashboard.bufferedLogCount = 0;
			// In each drill-down directory, deletes the first file whose name ends with "_" + the
			// minute after the flushed one.
			removeDrillDownFile(MinuteCounter.getInstance().nextMinute(
					EventSummaryDashboard.currentMinute));
			EventSummaryDashboard.currentMinute = strKey;
		}
		return strKey;
	}

	/**
	 * Starts a new minute bucket holding one severity/ip entry with one file and one value.
	 */
	private void addBufferEntry(String strKey,
			String strSeverity, String fileName, int logSize) {
		LinkedHashMap<String, LinkedList> lhmIpFileMatch = new LinkedHashMap<String, LinkedList>();				
		LinkedList<Integer> lsMatchValues = new LinkedList<Integer>();
		lsMatchValues.add(new Integer(logSize));		
		lhmIpFileMatch.put(fileName, lsMatchValues);						

		LinkedHashMap<String, LinkedHashMap> lhmSeverityIpMatch = new LinkedHashMap<String, LinkedHashMap>();
		lhmSeverityIpMatch.put(strSeverity, lhmIpFileMatch);
		
		EventSummaryDashboard.bufferByMinute.put(strKey, lhmSeverityIpMatch);
	}

	/**
	 * Requires the minute bucket to exist. Missing levels are created, and the value is appended
	 * to the file's list.
	 */
	private void appendBufferEntry(String strKey,
			String strSeverity, String fileName, int logSize) {
		LinkedHashMap lhmSeverityIpMatch = EventSummaryDashboard.bufferByMinute.get(strKey);					
		if (lhmSeverityIpMatch.containsKey(strSeverity)) {
			LinkedHashMap lhmIpFileMatch = (LinkedHashMap) lhmSeverityIpMatch.get(strSeverity);
			if(lhmIpFileMatch.containsKey(fileName)) {
				LinkedList<Integer> lsMatchValues = (LinkedList) lhmIpFileMatch.get(fileName); 
				lsMatchValues.add(new Integer(logSize));				
			}else {
				LinkedList<Integer> lsMatchValues = new LinkedList<Integer>();
				lsMatchValues.add(new Integer(logSize));
				lhmIpFileMatch.put(fileName, lsMatchValues);							
			}
		}else {
			LinkedHashMap<String, LinkedList> lhmIpFileMatch = new LinkedHashMap<String, LinkedList>();				
			LinkedList<Integer> lsMatchValues = new LinkedList<Integer>();
			lsMatchValues.add(new Integer(logSize));		
			lhmIpFileMatch.put(fileName, lsMatchValues);						
			lhmSeverityIpMatch.put(strSeverity, lhmIpFileMatch);
		}
	}
		
	/**
	 * Removing the bucket means each minute is handed out at most once. Returns null when nothing
	 * is buffered for strKey.
	 */
	public LinkedHashMap<String, LinkedHashMap> removeBufferedMinute(String strKey) {
		LinkedHashMap<String, LinkedHashMap> lhmSeverityIpMatch = null;
		if (EventSummaryDashboard.bufferByMinute != null &&
				EventSummaryDashboard.bufferByMinute.containsKey(strKey)) {
			lhmSeverityIpMatch = EventSummaryDashboard.bufferByMinute.remove(strKey);
		}			
		return lhmSeverityIpMatch;
	}
	
	private void flushDrillDown(String strKey) {
		// The previous minute must be set before open(), which reads it to fetch and write that
		// minute's bucket.
		EventSummaryDrillDownWriter.getInstance().setPreviousMinute(strKey);
		EventSummaryDrillDownWriter.getInstance().open();
	}

	private void cleanDrillDownDirectory() {
		// close() deletes every subdirectory under the drill-down root.
		EventSummaryDrillDownWriter.getInstance().close();
	}

	private void removeDrillDownFile(String strKey) {
		// write() deletes matching files here; it does not write them.
		EventSummaryDrillDownWriter.getInstance().write(strKey);
	}
}
