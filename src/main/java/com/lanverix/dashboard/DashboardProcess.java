/*
 * Builds a single dashboard process that turns log lines into counter updates. The first
 * getInstance call empties the DAO table, loads the configured dashboards by reflection and
 * schedules a DashboardExtractor at a fixed rate. Each handleLogLine call parses the line with
 * DashboardRegex, fetches the current minute container and the one-hour counter from
 * DashboardContainer's static tables, and hands both to every dashboard's update. The extractor
 * later reads the same one-hour counter to build reports.
 */
package com.lanverix.dashboard;

import com.lanverix.constant.dashboard.DashboardConstant;
import com.lanverix.dashboard.dao.DashboardDAO;
import com.lanverix.realtimemonitor.core.Process;
import com.lanverix.repository.pool.LR_Driver;
import com.lanverix.util.reflect.ReflectorUtil;

import java.util.Hashtable;
import java.util.Timer;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

/**
 * Dashboard Process. Loads and dispatches to registered dashboards
 */
public class DashboardProcess implements Process{
    public static Logger LOGGER = null;
    public static Process dashboardProcess = null;
    private Dashboard[] dashboards = null;
    private LR_Driver driver = null;
    private DashboardDAO dao = null;
    private DashboardProcess() {
    	this.start();
    }
    /**
     * The first call builds the instance, which also clears the table and starts the timer. Later
     * calls return that same object without repeating the startup.
     */
    public static Process getInstance(){
    	if(dashboardProcess == null){
    		dashboardProcess = new DashboardProcess();
    	}
    	return dashboardProcess;
    }
    private void start(){ 
		com.lanverix.logging.core.Logger.getLogger(DashboardProcess.class).debug("INIT - Dashboard Process.");
    	this.initDao();
    	// instantiate dashboards
    	this.loadDashboards();
    	// schedule the extractor
    	
    	Timer timer = new Timer();
		// A delay of 0 runs the first extraction at once. After that, runs follow every
		// EXTRACTOR_WAIT_TIME milliseconds.
		timer.scheduleAtFixedRate( new DashboardExtractor(), 0,
				DashboardConstant.getInstance().EXTRACTOR_WAIT_TIME);
    }
    private void initDao(){
    	this.dao = new DashboardDAO();
    	this.dao.emptyTable();
    }
    private void loadDashboards(){
		String[] names = DashboardConstant.getInstance().DASHBOARD_PROCESS_CLASS_NAME;
		try{
			if(names != null && names.length > 0){
				// Slots follow the configured order, and a name whose getInstance returns null
				// leaves its slot null. An exception from one load exits the loop, so the later
				// names stay unloaded.
				this.dashboards = new Dashboard[names.length];
				for (int i = 0; i < names.length; i++) {
					com.lanverix.logging.core.Logger.getLogger(DashboardProcess.class).info("Load class name - "+names[i].trim());
					Object obj = ReflectorUtil.loadInstance(names[i].trim(), "getInstance");
					if(obj != null){
						this.dashboards[i] = (Dashboard)obj;
					}
				}
			}
		}
		catch(Exception e){
			com.lanverix.logging.core.Logger.getLogger(DashboardProcess.class).error("ERROR on loadDashboard()", e);
		}
    }
	private void dispatch(Hashtable<String,Hashtable> currentCounter, Hashtable<String,Hashtable> oneHourCounter,
			Matcher matcher, String fileName, int logSize){
		if(dashboards != null){
			for (int i = 0; i < dashboards.length; i++) {
				// Every dashboard reads groups from the same matcher; an empty slot left by a
				// dashboard that failed to load is passed over.
				if (this.dashboards[i] != null) {
					this.dashboards[i].update(currentCounter,oneHourCounter,matcher,fileName,logSize);	
				}
			}
		}
	}
    public final void handleLogLine(String fileName,int logSize, String line){
    	Matcher matcher = DashboardRegex.parse(line.replace("\r\n",""));
    	// The current container must be fetched first, because ensureContainer is what creates the
    	// one-hour counter. The minute container is created even for a line that does not match.
    	Hashtable<String,Hashtable> currentCounter = DashboardContainer.getCurrentContainer();
    	Hashtable<String,Hashtable> oneHourCounter = DashboardContainer.getHtOneHourCounter();	
    	if(matcher != null){
    		this.dispatch(currentCounter, oneHourCounter, matcher, fileName, logSize);
    	}
    }
}
