/*
 * Sorts each matched log line into one of nine traffic categories and also counts a running total.
 * The counters live in shared hashtables and are saved through a DAO when a report is generated.
 * update reads five regex groups, always counts total_logs, then counts at most one category,
 * picked by the first rule that matches. When the drill-down writer is enabled, countLog also
 * buffers the file name and size of each categorised line under a minute&&category key.
 * refreshMinute spots a minute change, hands the previous minute's buffer to
 * StatisticDrillDownWriter, resets the buffering limit counter and has the writer delete older
 * drill-down files. The buffer, minute and limit state are static and shared by all calls.
 */
package com.lanverix.dashboard;

import com.lanverix.constant.dashboard.DashboardConstant;
import com.lanverix.dashboard.dao.DashboardDAO;
import com.lanverix.dashboard.util.MinuteCounter;
import com.lanverix.logging.core.Logger;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.regex.Matcher;

public class StatisticDashboard implements Dashboard {

    private static StatisticDashboard instance;
    private DashboardDAO dao = new DashboardDAO();
    private static String name;
    private static final String[] labels = new String[]{"HTTP", "HTTPS", "Email Sents", "Email Received", "Virus", "IPS", "Spam", "Web Blocked", "VPN", "Total Logs"};
    private static final String[] zeroValues = new String[]{"0", "0", "0", "0", "0", "0", "0", "0", "0", "0"};
    private static final String totalLogsKey = "total_logs";
    private static final String httpKey = "http";
    private static final String httpsKey = "https";
    private static final String emailSendKey = "email_send";
    private static final String emailReceiveKey = "email_receive";
    private static final String virusKey = "virus";
    private static final String attackKey = "attack";
    private static final String spamKey = "spam";
    private static final String urlBlockKey = "url_block";
    private static final String vpnKey = "vpn";
    /**
     * The nine category keys that may be buffered for drill-down. total_logs is left out, matching
     * the check in countLog, and the writer walks this array to find each minute's buffered
     * entries.
     */
    public static final String WRITER_KEYS[] = new String[]{httpKey, httpsKey, emailSendKey, emailReceiveKey, virusKey, attackKey, spamKey, urlBlockKey, vpnKey};
    private static final String contentLogSource = "contentlog";
    private static final String emailFilterSource = "emailfilter";
    private static final String virusSource = "virus";
    private static final String ipsSource = "ips";
    private static final String idsSource = "ids";
    private static final String webFilterSource = "webfilter";
    private static final String vpnSource = "vpn";
    private static final String httpProtocol = "http";
    private static final String httpsProtocol = "https";
    private static final String httpScheme = "http";
    private static final String httpsScheme = "https";
    private static final String pop3Protocol = "pop3";
    private static final String smtpProtocol = "smtp";
    private static final String contentProtocol = "content";
    private static final String urlFilterSource = "urlfilter";
    private static final String allowedAction = "allowed";
    private static final String passthroughAction = "passthrough";
    private static final String deferredAction = "deferred";
    private static final String rejectedAction = "rejected";
    private static final String expiredAction = "expired";
    private static final String detectedAction = "detected";
    private static final String blockedAction = "blocked";
    /**
     * Values of the direction regex group that separate sent from received mail-filter logs.
     */
    private static final String sendDirectionCode = "1";
    private static final String receiveDirectionCode = "2";
    /**
     * Set once in init from configuration; while false, storeIntoBuffer is never called.
     */
    private static boolean writeToFileEnabled = false;
    /**
     * Maps "minute&&category" to an ordered map from file name to the list of log sizes seen for
     * that file in that minute. takeBuffer removes entries when the writer flushes them.
     */
    private static LinkedHashMap<String, LinkedHashMap> logBuffer;
    /**
     * Lines buffered since the last minute change. countLog stops buffering once this reaches
     * DRILLDOWN_BUFFER_LOGS_LIMIT, and refreshMinute resets it to 0.
     */
    private static int bufferedLogCount = 0;
    /**
     * Empty until the first refreshMinute call, which only records the minute and flushes nothing.
     */
    private static String previousMinute = "";
    private static String placeholder = "";

    public static StatisticDashboard getInstance() {
        if (instance == null) {
            instance = new StatisticDashboard();
            Logger.getLogger(StatisticDashboard.class).info("INIT - Dashboard");
        }
        return instance;
    }

    /**
     * The name is set before init. init then decides the buffering flag and clears the drill-down
     * directories.
     */
    private StatisticDashboard() {
        setName(getClass().getName());
        init();
    }

    private void init() {
        writeToFileEnabled = isWriteableToFile();
        // Clearing runs once per constructed instance, so the drill-down subdirectories start out
        // empty.
        cleanDirectories();
    }

    /**
     * Creates this dashboard's sub-tables on first use, then reads scheme, source, sub-type,
     * status and direction from the regex, which must already have matched.
     */
    @Override
    public final void update(final Hashtable<String, Hashtable> htStatisticHits, final Hashtable<String, Hashtable> htStatisticCount, final Matcher regexMatcher, final String fileName, int intLogSize) {
        // instantiate hashtables if specific dashboard requires it
        if (htStatisticHits.get(getName()) == null) {
            htStatisticHits.put(getName(), new Hashtable<String, Integer>());
        }
        if (htStatisticCount.get(getName()) == null) {
            htStatisticCount.put(getName(), new Hashtable<String, Integer[]>());
        }

        // Extract here the log type then pass to countLog
        final String strScheme = regexMatcher.group(DashboardRegex.MATCHER_GROUP_PROTOCOL);
        final String strSource = regexMatcher.group(DashboardRegex.MATCHER_GROUP_LOG_TYPE);
        final String strProtocol = regexMatcher.group(DashboardRegex.MATCHER_GROUP_LOG_SUB_TYPE);
        final String strAction = regexMatcher.group(DashboardRegex.MATCHER_GROUP_STATUS);
        final String strDirection = regexMatcher.group(DashboardRegex.MATCHER_GROUP_DIRECTION);

        final Hashtable<String, Integer> htHits = htStatisticHits.get(getName());
        final Hashtable<String, Integer[]> htCount = htStatisticCount.get(getName());

        // Runs on every line but only seeds while the hits table is empty; without it countLog
        // would never raise any hit.
        initKeys(htHits, htCount);

        //for all logs increment total_logs
        countLog(htHits, htCount, totalLogsKey, fileName, intLogSize);

        //WEB' source='content'   protocol='http/https/content/smtp/pop3' direction='Send/Receive'
        //Virus' source='Virus'
        //EMail. source='smtp/pop3/emailfilter'
        if ((contentLogSource.equalsIgnoreCase(strSource) || webFilterSource.equalsIgnoreCase(strSource)) && (!blockedAction.equalsIgnoreCase(strAction))
                && (httpsProtocol.equalsIgnoreCase(strProtocol) || httpProtocol.equalsIgnoreCase(strProtocol) || contentProtocol.equalsIgnoreCase(strProtocol) || urlFilterSource.equalsIgnoreCase(strProtocol))) {
            // Web branch: content or webfilter sources that are not blocked, with an http, https,
            // content or urlfilter sub-type. A line counts as https when either the scheme or the
            // sub-type is https, otherwise as http. Example: source contentlog, scheme https,
            // sub-type content goes to https.
            if (httpsScheme.equalsIgnoreCase(strScheme) || httpsProtocol.equalsIgnoreCase(strProtocol)) {
                countLog(htHits, htCount, httpsKey, fileName, intLogSize);
            } else {
                countLog(htHits, htCount, httpKey, fileName, intLogSize);
            }
        } else if (emailFilterSource.equalsIgnoreCase(strSource) && !detectedAction.equalsIgnoreCase(strAction) && !blockedAction.equalsIgnoreCase(strAction) && sendDirectionCode.equalsIgnoreCase(strDirection)) {
            // Mail-filter lines that are neither detected nor blocked count as sent when the
            // direction is 1 and as received when it is 2. Detected or blocked ones fall through
            // to the spam branch further down.
            countLog(htHits, htCount, emailSendKey, fileName, intLogSize);
        } else if (contentLogSource.equalsIgnoreCase(strSource) && smtpProtocol.equalsIgnoreCase(strProtocol)) {
            // Only the first matching rule counts, so the order matters. Example: an allowed
            // contentlog line with sub-type smtp fails the web test and is counted here as sent. A
            // blocked webfilter line skips the web branch and falls through to url_block.
            countLog(htHits, htCount, emailSendKey, fileName, intLogSize);
        } else if (contentLogSource.equalsIgnoreCase(strSource) && pop3Protocol.equalsIgnoreCase(strProtocol)) {
            countLog(htHits, htCount, emailReceiveKey, fileName, intLogSize);
        } else if (emailFilterSource.equalsIgnoreCase(strSource) && !detectedAction.equalsIgnoreCase(strAction) && !blockedAction.equalsIgnoreCase(strAction) && receiveDirectionCode.equalsIgnoreCase(strDirection)) {
            countLog(htHits, htCount, emailReceiveKey, fileName, intLogSize);
        } else if (virusSource.equalsIgnoreCase(strSource)) {
            // Virus
            countLog(htHits, htCount, virusKey, fileName, intLogSize);
        } else if (ipsSource.equalsIgnoreCase(strSource) || idsSource.equalsIgnoreCase(strSource)) {
            //IPS
            countLog(htHits, htCount, attackKey, fileName, intLogSize);
        } else if (emailFilterSource.equalsIgnoreCase(strSource) && (detectedAction.equalsIgnoreCase(strAction) || blockedAction.equalsIgnoreCase(strAction))) {
            // Spam
            countLog(htHits, htCount, spamKey, fileName, intLogSize);
        } else if (webFilterSource.equalsIgnoreCase(strSource) && blockedAction.equalsIgnoreCase(strAction)) {
            // Url Block
            countLog(htHits, htCount, urlBlockKey, fileName, intLogSize);
        } else if (vpnSource.equalsIgnoreCase(strSource)) {
            countLog(htHits, htCount, vpnKey, fileName, intLogSize);
        }
    }

    /**
     * Only the hits table is seeded, with all ten keys set to 0; countLog creates count entries on
     * demand.
     */
    private void initKeys(Hashtable<String, Integer> htHits, Hashtable<String, Integer[]> htCount) {
        if (htHits == null || htHits.size() == 0) {
            htHits.put(httpKey, 0);
            htHits.put(httpsKey, 0);
            htHits.put(emailSendKey, 0);
            htHits.put(emailReceiveKey, 0);
            htHits.put(virusKey, 0);
            htHits.put(attackKey, 0);
            htHits.put(spamKey, 0);
            htHits.put(urlBlockKey, 0);
            htHits.put(vpnKey, 0);
            htHits.put(totalLogsKey, 0);
        }
    }

    /**
     * Hits rise only for keys already seeded by initKeys, while counts start at 1 for a new key.
     * Buffering happens only for the WRITER_KEYS categories, when writing is enabled and
     * bufferedLogCount is below DRILLDOWN_BUFFER_LOGS_LIMIT.
     */
    private void countLog(Hashtable<String, Integer> htHits, Hashtable<String, Integer[]> htCount, String strKey, String strFileName, int intLogSize) {
        int intHitsCount = 0;
        Integer intTheHits = null;

        if (htHits != null) {
            if (htHits.get(strKey) != null) {
                intHitsCount = htHits.get(strKey);
                intHitsCount += 1;

                // Buffering follows the hit update, so lines whose key is missing from hits are
                // neither counted as hits nor buffered.
                htHits.put(strKey, intHitsCount);

                //store the log into the buffer here
                if (writeToFileEnabled && !totalLogsKey.equals(strKey) && bufferedLogCount < DashboardConstant.DRILLDOWN_BUFFER_LOGS_LIMIT) {
                    storeIntoBuffer(strKey, strFileName, intLogSize);
                }
            }
        }

        // Counts are kept apart from hits. An existing one-element array is increased in place, so
        // no put is needed.
        if (htCount != null) {
            if (htCount.get(strKey) != null) {
                Integer[] theCount = htCount.get(strKey);
                theCount[0] = theCount[0] + 1;
            } else {
                htCount.put(strKey, new Integer[]{1});
            }
        }
    }

    /**
     * Returns the number of minute&&category entries in the buffer, or 0 when the lookup throws,
     * for example before the first line is buffered.
     */
    private int bufferSize() {
        int intSize = 0;
        try {
            intSize = logBuffer.values().size();
        } catch (Exception ex) {
            Logger.getLogger(EventSummaryDashboard.class).error("Failed to get total logs from htLogBufferTracker (not synchronized)");
        }
        return intSize;
    }

    /**
     * @param name the name to set
     */
    private void setName(String name) {
        this.name = name;
    }

    /**
     * Refreshes the current minute and saves the statistics of this dashboard.
     */
    @Override
    public final void generateReport(Hashtable<String, Hashtable> htStatistics) {
        // Refreshing first means a minute change is flushed even when no buffered line arrived to
        // trigger it through storeIntoBuffer.
        refreshMinute();
        if (htStatistics != null) {
            //send to DAO
            saveToDao(htStatistics);
        }
    }

    /**
     * Only this dashboard's sub-table is passed to the DAO, tagged with the dashboard name; if the
     * sub-table is missing, nothing is saved.
     */
    private void saveToDao(Hashtable<String, Hashtable> htStatistics) {
        Hashtable hittingTable = htStatistics.get(getName());

        if (hittingTable != null) {
            dao.updateSummary(hittingTable, getName());
        }
    }

    /**
     * @return the name
     */
    public final String getName() {
        return name;
    }

    /**
     * Buffering is on only when the configured writer list holds StatisticDrillDownWriter's class
     * name, compared trimmed and ignoring case. A missing or empty list, or any exception while
     * reading it, gives false.
     */
    private boolean isWriteableToFile() {
        try {
            if (DashboardConstant.getInstance().WRITEABLE_TO_FILE != null && DashboardConstant.getInstance().WRITEABLE_TO_FILE.length > 0) {
                String[] requestWriters = DashboardConstant.getInstance().WRITEABLE_TO_FILE;
                for (String strWriter : requestWriters) {
                    if (strWriter.trim().equalsIgnoreCase(StatisticDrillDownWriter.class.getName())) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(StatisticDashboard.class).error("Failed to check writable boolean", ex);
        }
        return false;
    }

    /**
     * Example: a vpn line from file a.log with size 240 in minute M becomes
     * logBuffer["M&&vpn"]["a.log"] = [240]; a second such line appends to the same list.
     */
    private void storeIntoBuffer(String key, String strFileName, int intLogSize) {


        try {
            if (logBuffer == null) {
                logBuffer = new LinkedHashMap<String, LinkedHashMap>();
            }

            // Refreshing here can flush the previous minute before this line is stored, so the new
            // entry lands under the current minute.
            String strMinute = refreshMinute();

            String strDirKey = strMinute + "&&" + key;

            if (logBuffer.containsKey(strDirKey)) {
                appendToEntry(strDirKey, strFileName, intLogSize);
            } else {
                Logger.getLogger(StatisticDashboard.class).debug("Added New Key : " + strDirKey + ", Filename : " + strFileName + ", Current size : " + logBuffer.size());
                addNewEntry(strDirKey, strFileName, intLogSize);
            }
            // The counter rises for each line, even when its file name is already present, so the
            // limit caps lines, not files. Exceptions are logged and swallowed, which leaves the
            // counter unchanged.
            bufferedLogCount++;
        } catch (Exception ex) {
            Logger.getLogger(StatisticDashboard.class).error("Failed to store into storeIntoBuffer(" + key + ", " + intLogSize + ")", ex);
        }
    }

    //synchronized this method to avoid race condition
    public synchronized String refreshMinute() {
        // Advances the shared minute counter and reads its current minute. storeIntoBuffer and
        // generateReport both call this method, and synchronization keeps two callers from acting
        // on the same minute change at once.
        MinuteCounter.getInstance().updateMinute();
        String strMinute = MinuteCounter.getInstance().getCurrentMinute();
        if (previousMinute.equals("")) {
            previousMinute = strMinute;
        } else {
            //check if minute are different           
            if (!previousMinute.equalsIgnoreCase(strMinute)) {
                //if minute is different passed the data to drilldown writer
                writePreviousMinute(previousMinute);
                // The writer has just written the previous minute's buffered entries, so the
                // buffering limit starts over for the new minute.
                bufferedLogCount = 0;

                //remove the drilldown files of the minute given by the counter
                removeMinuteFiles(MinuteCounter.getInstance().nextMinute(previousMinute));

                // Before this reset, the writer deleted the files named for the minute that
                // MinuteCounter.nextMinute returns for the old minute.
                previousMinute = strMinute; //reset the previous minute
            }
        }
        return strMinute;
    }

    /**
     * Starts a new minute&&category entry whose file map holds one list with this line's size.
     */
    private void addNewEntry(String strDirKey, String strFileName, int intLogSize) {
        LinkedHashMap<String, LinkedList> infoByfileName = new LinkedHashMap<String, LinkedList>();
        LinkedList<Integer> logSizes = new LinkedList<Integer>();
        logSizes.add(new Integer(intLogSize));

        infoByfileName.put(strFileName, logSizes);
        logBuffer.put(strDirKey, infoByfileName);
    }

    /**
     * Expects the key to exist, which storeIntoBuffer checks first. Adds the size to the file's
     * list, or starts a new list for a file not yet seen in this minute.
     */
    private void appendToEntry(String strDirKey, String strFileName, int intLogSize) {
        LinkedHashMap<String, LinkedList> infoByfileName = logBuffer.get(strDirKey);
        if (infoByfileName.containsKey(strFileName)) {
            LinkedList<Integer> logSizes = infoByfileName.get(strFileName);
            logSizes.add(new Integer(intLogSize));
        } else {
            LinkedList<Integer> logSizes = new LinkedList<Integer>();
            logSizes.add(new Integer(intLogSize));
            infoByfileName.put(strFileName, logSizes);
        }
    }

    /**
     * Removing the entry hands it to the caller, so each minute and category is written at most
     * once; returns null when nothing was buffered.
     */
    public LinkedHashMap<String, LinkedList> takeBuffer(String strMinuteKey) {
        if (logBuffer != null && logBuffer.containsKey(strMinuteKey)) {
            return logBuffer.remove(strMinuteKey);
        }
        return null;
    }

    /**
     * open on the writer writes every category buffered for the given minute.
     */
    private void writePreviousMinute(String strMinute) {
        StatisticDrillDownWriter.getInstance().setPreviousMinute(strMinute);
        StatisticDrillDownWriter.getInstance().open();
    }

    /**
     * close on the writer deletes every subdirectory under the drill-down root.
     */
    private void cleanDirectories() {
        StatisticDrillDownWriter.getInstance().close();
    }

    /**
     * write on the writer deletes, in each category directory, a file whose name ends with "_" +
     * strMinute + ".txt".
     */
    private void removeMinuteFiles(String strMinute) {
        StatisticDrillDownWriter.getInstance().write(strMinute);
    }
}
