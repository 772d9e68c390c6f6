/*
 * Counts log lines per protocol and draws the busiest protocols as a pie chart. update is called
 * for each matched log line. It reads the protocol group from the regex matcher, skips the
 * configured ignore key, and increments two counters: an Integer in the hits table and a
 * one-element Integer[] in the count table, both stored under this dashboard's name.
 * generateReport later reads the count table from a statistics map, keeps the top entries and
 * writes a chart image. mergeCounts separately adds per-protocol hits from request tables into a
 * running total held by the instance.
 */
package com.lanverix.dashboard;

import com.lanverix.constant.dashboard.DashboardConstant;
import com.lanverix.dashboard.util.DashboardUtil;
import com.lanverix.logging.core.Logger;
import com.lanverix.util.fileio.FileUtil;
import com.lanverix.util.imageio.chart.PieChart;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;

public class ProtocolActivityDashboard implements Dashboard {

    /**
     * Created lazily by getInstance; one shared instance serves all callers.
     */
    private static Dashboard instance;
    /**
     * Holds the fully qualified class name. update, mergeCounts and drawChart use it as the key
     * for this dashboard's sub-table in the shared hashtables.
     */
    private static String name;
    
    //holds the merged hit counts per protocol
    private Hashtable<String, Integer> hitCounts;
    private static final String emptyString = "";
    /**
     * The chart is rendered to this temporary file and then copied to chartFile, so the published
     * image is replaced only after a full render.
     */
    private static final File tempChartFile = new File(DashboardConstant.getInstance().OUTPUT_PATH_FOR_PIECHART + "Protocol_Activity_temp.png");
    private static final File chartFile = new File(DashboardConstant.getInstance().OUTPUT_PATH_FOR_PIECHART + "Protocol_Activity.png");
    private static PieChart pieChart = new PieChart(tempChartFile, "No data found", emptyString, DashboardConstant.getInstance().CHART_WIDTH, DashboardConstant.getInstance().CHART_HEIGHT);

    private ProtocolActivityDashboard() {
        setName(getClass().getName());
    }

    /**
     * The first call builds the instance and logs its initialisation once; later calls return the
     * same object.
     */
    public static Dashboard getInstance() {
        if (instance == null) {
            instance = new ProtocolActivityDashboard();
            Logger.getLogger(ProtocolActivityDashboard.class).info("INIT - Dashboard ");
        }
        return instance;
    }

    private void setName(String name) {
        this.name = name;
    }

    /**
     * Dropping the table makes the next mergeCounts call start a fresh total.
     */
    private void reset() {
        // reset any counter
        this.hitCounts = null;
    }

    private void drawChart(Hashtable<String, Hashtable> htStatistics) {
        Vector vTopHits = null;

        if (htStatistics != null) {
            // grab the hisCount hashtable for the current dashboard
            final Hashtable htMinute = htStatistics.get(getName());

            // When the map has no entry for this dashboard, or the entry is empty, vTopHits stays
            // null and null is still passed to the chart.
            if (htMinute != null && htMinute.size() > 0) {
                Hashtable htHits = null;
                // iterate it to populate hitsCount for current dashboard (Hashtable inside Hashtable)

                //format htMinute into htHits structure
                htHits = new Hashtable();
                Integer intHits = null;
                // Each count value is a one-element Integer[]; its first element is copied out so
                // the sorter gets a plain protocol-to-Integer table.
                for (String key : (Set<String>) htMinute.keySet()) {
                    intHits = ((Integer[]) htMinute.get(key))[0];
                    htHits.put(key, intHits);
                }
                if (htHits != null) {
                    //create a vector with top hits
                    vTopHits = DashboardUtil.getSortedTopContainer(htHits, DashboardConstant.getInstance().MAX_PROTOCOL_ACTIVITY_DASHBOARD);
                }
            }
        }
        // The chart is regenerated on every call, even with null data, and then cloned over the
        // published image file.
        pieChart.generateChart(vTopHits);
        FileUtil.cloneFile(tempChartFile, chartFile);
    }

    /**
     * The matcher must already have matched a log line, because group() is read directly. Both
     * sub-tables are created on first use so that several dashboards can share the outer tables.
     */
    public final void update(final Hashtable<String, Hashtable> htProtocolActivityHits, final Hashtable<String, Hashtable> htProtocolActivityCount, final Matcher regexMatcher, final String fileName, int intLogSize) {

        // instantiate hashtables if specific dashboard requires it
        if (htProtocolActivityHits.get(getName()) == null) {
            htProtocolActivityHits.put(getName(), new Hashtable<String, Integer>());
        }
        if (htProtocolActivityCount.get(getName()) == null) {
            htProtocolActivityCount.put(getName(), new Hashtable<String, Integer[]>());
        }


        String strProtocol = regexMatcher.group(DashboardRegex.MATCHER_GROUP_PROTOCOL);
        
        Hashtable<String, Integer> htHits = htProtocolActivityHits.get(getName());
        Hashtable<String, Integer[]> htCount = htProtocolActivityCount.get(getName());

        // Lines whose protocol equals the configured ignore key leave both tables unchanged.
        if (!strProtocol.equals(DashboardConstant.getInstance().PROTOCOL_ACTIVITY_DASHBOARD_IGNORE_KEY)) {
            initCounters(htHits, htCount, strProtocol);
            incrementCounters(htHits, htCount, strProtocol);
        }
    }

    /**
     * Seeds a new protocol with 0 hits and a count array of {0}, so incrementCounters can add 1 to
     * either without a null check; existing keys are left as they are.
     */
    private void initCounters(Hashtable<String, Integer> htHits, Hashtable<String, Integer[]> htCount, String strProtocol) {
        if (htHits != null && !htHits.containsKey(strProtocol)) {
            htHits.put(strProtocol, 0);
        }
        if (htCount != null && !htCount.containsKey(strProtocol)) {
            htCount.put(strProtocol, new Integer[]{0});
        }
    }

    private void incrementCounters(Hashtable<String, Integer> htHits, Hashtable<String, Integer[]> htCount, String strProtocol) {
        // increment count, hits will be used by pie chart
    	htHits.put(strProtocol, htHits.get(strProtocol) + 1);
    	// The Integer[] is changed in place, so the stored table sees the new count without
    	// another put.
    	htCount.get(strProtocol)[0]++;
    }

    /**
     * Example: hitCounts {smtp=3} merged with a request entry {smtp=2, pop3=1} gives {smtp=5,
     * pop3=1}. The table is allocated on first use and keeps adding across calls until reset
     * clears it.
     */
    public final void mergeCounts(final Hashtable<String, Hashtable> htRequest) {

        // allocate the merged counts table
        if (hitCounts == null) {
            hitCounts = new Hashtable<String, Integer>();
        }


        // the hits of the current dashboard
        final Hashtable htHit = htRequest.get(getName());
        if (htHit != null) {

            // iterate through each message type
            final Iterator iKeys = htHit.keySet().iterator();

            while (iKeys.hasNext()) {
                // get mesage Type
                final String strMessageID = (String) iKeys.next();
                if (!hitCounts.containsKey(strMessageID)) {
                    ((Hashtable) hitCounts).put(strMessageID, htHit.get(strMessageID));
                } else {
                    hitCounts.put(strMessageID, add(hitCounts.get(strMessageID), (Integer) htHit.get(strMessageID)));
                }
            }
        }
    }

    /**
     * The Integer arguments are unboxed to int for the sum.
     */
    private int add(final int intTotal, final int intSubTotal) {
        return intTotal + intSubTotal;
    }

    @Override
    public final void generateReport(Hashtable<String, Hashtable> htStatistics) {

        // A null statistics map skips drawing, so the existing image stays as it is.
        if (htStatistics != null) {
            drawChart(htStatistics);
        }

    }

    /**
     * @return the name
     */
    public final String getName() {
        return name;
    }

    public void notSupported(Hashtable<String, Hashtable> htStatistics, Hashtable<String, Hashtable> htProtocolActivityCount) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
