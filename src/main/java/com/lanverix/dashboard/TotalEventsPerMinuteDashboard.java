/*
 * Counts every matched log line per wall-clock minute and draws the counts of recent minutes as a
 * line chart. update ignores its table and matcher arguments. It increments an int[1] cell in a
 * static table keyed by the epoch minute, which is the current time in milliseconds divided by
 * 60000. generateReport first drops minutes older than the configured span and then takes a
 * snapshot of the table. It converts each minute key back to epoch milliseconds, renders the chart
 * to a temporary image and copies that over the published one.
 */
package com.lanverix.dashboard;

import com.lanverix.constant.dashboard.DashboardConstant;
import com.lanverix.logging.core.Logger;
import com.lanverix.util.fileio.FileUtil;
import com.lanverix.util.imageio.chart.LineChart;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;

public class TotalEventsPerMinuteDashboard implements Dashboard {

    private static TotalEventsPerMinuteDashboard instance;
    private static String name;
    //the length of time to keep the minutes on memory
    private final int minutesToKeep = DashboardConstant.getInstance().TOTAL_MINUTES_TO_KEEP_TRACK;
    //temporary and final chart file
    private static final File tempChartFile = new File(DashboardConstant.getInstance().OUTPUT_PATH_FOR_LINECHART + "TotalLogs_Line_Chart_temp.png");
    private static final File chartFile = new File(DashboardConstant.getInstance().OUTPUT_PATH_FOR_LINECHART + "TotalLogs_Line_Chart.png");
    //the chart implementation
    private static LineChart lineChart = new LineChart(tempChartFile, "No data found", null, DashboardConstant.getInstance().LINECHART_WIDTH, DashboardConstant.getInstance().LINECHART_HEIGHT);
    /**
     * Shared between update and generateReport. Each value is a one-element array increased in
     * place, so no put is needed per event.
     */
    private static Hashtable<String, int[]> minutesTracker = new Hashtable<String, int[]>();

    /**
     * Returns the live table, not a copy.
     */
    public Hashtable<String, int[]> getHtMinutesTracker() {
        return minutesTracker;
    }

    private TotalEventsPerMinuteDashboard() {
        setName(getClass().getName());
    }

    public static TotalEventsPerMinuteDashboard getInstance() {
        if (instance == null) {
            instance = new TotalEventsPerMinuteDashboard();
            Logger.getLogger(TotalEventsPerMinuteDashboard.class).info("INIT - Dashboard");
        }
        return instance;
    }

    @Override
    public final void update(Hashtable<String, Hashtable> totalCounter, final Hashtable<String, Hashtable> oneHourCounter, final Matcher regexMatcher, final String fileName, int intLogSize) {
        //get the current minute
        String strCurrentMinute = String.valueOf(System.currentTimeMillis() / (1000L * 60L));

        //allocate new minute for this instance in minutesTracker
        if (!minutesTracker.containsKey(strCurrentMinute)) {
            // putIfAbsent keeps any array another caller stored between the check and this call,
            // so no count is lost by overwriting.
            minutesTracker.putIfAbsent(strCurrentMinute, new int[1]);
        }

        //record the total events for this minute
        incrementCount(minutesTracker.get(strCurrentMinute));

    }

    /**
     * Synchronized on the instance, so concurrent increments of the same cell are not lost.
     */
    private synchronized void incrementCount(int[] eventCount) {
        eventCount[0]++;
    }

    /**
     * @param name the name to set
     */
    private void setName(String name) {
        this.name = name;
    }

    /**
     * Removes the expired minutes and draws the line chart of the events per minute.
     */
    @Override
    public final void generateReport(Hashtable<String, Hashtable> htStatistics) {
        try {
            //get the current minute
            String strCurrentMinute = String.valueOf(System.currentTimeMillis() / (1000L * 60L));
            // removeExpiredMinutes
            removeExpiredMinutes(strCurrentMinute);

            //start generating new chart
            Hashtable<String, Integer> htChart = null;
            // Iterating a clone keeps update from changing the key set mid-loop. The clone is
            // shallow, so its arrays are the live counters.
            final Hashtable<String, int[]> tempHtMinutes = (Hashtable<String, int[]>) minutesTracker.clone();
    
            // build the chart data only if there is at least one minute
            if (tempHtMinutes != null && tempHtMinutes.size() > 0) {
                Iterator iMinutes = null;
                String strMinute = "";
                long intTotalEvents = 0;

                for (iMinutes = tempHtMinutes.keySet().iterator(); iMinutes.hasNext();) {
                    strMinute = (String) iMinutes.next();
                    if (htChart == null) {
                        htChart = new Hashtable<String, Integer>();
                    }
                    // Example: minute key "2" becomes "120000", the start of that minute in epoch
                    // milliseconds, mapped to its event count.
                    htChart.put(String.valueOf(Long.parseLong(strMinute) * 60 * 1000), tempHtMinutes.get(strMinute)[0]);
                }

            }

            // htChart stays null when the snapshot is empty, and the chart is still generated and
            // published.
            lineChart.generateChart(htChart);
            FileUtil.cloneFile(tempChartFile, chartFile);
        } catch (Exception ex) {
            Logger.getLogger(TotalEventsPerMinuteDashboard.class).error("Exection while executing chart writer", ex);
        }
    }

    private synchronized void removeExpiredMinutes(String strCurrentMinute) {
        long intTotalMinuteSpan = 0;

        try {
            // Seeding the current minute with a zero cell gives the chart a point for it before
            // any event arrives.
            if (!minutesTracker.containsKey(strCurrentMinute)) {
                minutesTracker.putIfAbsent(strCurrentMinute, new int[1]);
            }

            Set skMinuteTracker = minutesTracker.keySet();

            ArrayList<String> alTemp = new ArrayList<String>();

            if (skMinuteTracker != null && skMinuteTracker.size() > 0) {
                for (Iterator iKeys = skMinuteTracker.iterator(); iKeys.hasNext();) {
                    String strKey = (String) iKeys.next();

                    // Example: with minutesToKeep 60 and current minute 1000, key 939 gives 61 and
                    // is dropped, while key 940 gives 60 and is kept.
                    intTotalMinuteSpan = Integer.parseInt(strCurrentMinute) - Integer.parseInt(strKey);
                    //keeps only the configured number of minutes
                    if (intTotalMinuteSpan > minutesToKeep) {
                        alTemp.add(strKey);
                    }
                }
                //remove the strKey from timer tracker
                if (alTemp.size() > 0) {
                    // Keys are removed only after the loop, because changing the table while
                    // iterating its key set would break that iterator.
                    for (Iterator<String> iter = alTemp.iterator(); iter.hasNext();) {
                        minutesTracker.remove(iter.next());
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a key that does not parse, is logged, and the keys removed
            // before the failure stay removed.
            Logger.getLogger(TotalEventsPerMinuteDashboard.class).error("Failed to flush htMinutesTracker", ex);
        }
    }

    /**
     * @return the name
     */
    public final String getName() {
        return this.name;
    }
}
