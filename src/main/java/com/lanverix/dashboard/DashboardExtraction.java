package com.lanverix.dashboard;

import com.lanverix.constant.dashboard.DashboardConstant;
import com.lanverix.logging.core.Logger;
import com.lanverix.util.reflect.ReflectorUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Dashboard Extraction class retrieves the log info periodically from the container
 */
public final class DashboardExtraction
{
	private Dashboard[] dashboards;
	/**
	 * Constructor
	 */
	public DashboardExtraction(){
		dashboards = null;
		this.init();
	}
	private void init(){
		Logger.getLogger(DashboardExtraction.class).info("INIT - Dashboard Extraction.");
		this.loadDashboards();
	}	
	private void loadDashboards(){
		String[] names = DashboardConstant.getInstance().DASHBOARD_EXTRACTION_CLASS_NAME;
		try{
			if(names != null && names.length > 0){
				this.dashboards = new Dashboard[names.length];
				for (int i = 0; i < names.length; i++) {
					Logger.getLogger(DashboardExtraction.class).debug("Load class name - "+names[i].trim());
					// Each name is trimmed and built through its static getInstance method; a null
					// result leaves that slot empty.
					Object obj = ReflectorUtil.loadInstance(names[i].trim(), "getInstance");
					if(obj != null){
						this.dashboards[i] = (Dashboard)obj;
					}
				}
			}
		}
		catch(Exception e){
			// Any exception stops loading; dashboards loaded before it stay in the array.
			Logger.getLogger(DashboardExtraction.class).error("ERROR on loadDashboard()", e);
		}
	}
	private void extractDashboards(){
		// clean containers
		DashboardContainer.cleanUp();		
		// get latest counters
		Hashtable oneHourCounter = DashboardContainer.getHtOneHourCounter();		
		if(this.dashboards != null && oneHourCounter != null){
			// Reports run in configured order, all reading the same one-hour counter; an empty slot
			// left by a dashboard that failed to load is passed over.
			for (int i = 0; i < this.dashboards.length; i++) {							
				if (this.dashboards[i] != null) {
					this.dashboards[i].generateReport(oneHourCounter);
				}
			}
		}		
	}	
	/**
	 * Construct the time keys that will match each container
	 * @return String[] most recent keys
	 */
	private String[] buildRecentKeys() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat keyFormat = new SimpleDateFormat("yyyyMMddHHmm");
		
		String[] keys = new String[DashboardContainer.getMaxSize()];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = keyFormat.format(calendar.getTime());	
			calendar.add(Calendar.MINUTE, -1);
		}		
		return keys;	
	}
	/**
	 * extract info
	 */
	public final void extract(){
			this.extractDashboards();		
	}
}
