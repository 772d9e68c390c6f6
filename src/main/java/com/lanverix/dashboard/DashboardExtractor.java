/*
 * On each timer tick, runs one DashboardExtraction pass, which expires old minute containers and
 * then has every loaded dashboard report. It logs how long the pass took. The status field is set
 * to RUN by each tick and to TERMINATE by terminate().
 */
package com.lanverix.dashboard;

import com.lanverix.logging.core.Logger;

import java.util.TimerTask;

public final class DashboardExtractor extends TimerTask{
    public static int RUN = 0;
    public static int TERMINATE = 1;
    private int status = TERMINATE;
    private DashboardExtraction extraction = null;
    public DashboardExtractor(){
    	super();	
    	// create the extraction
    	this.createExtraction();
		Logger.getLogger(DashboardProcess.class).info("DashboardExtractor started successfully.");
    }
    @Override
    public final void run(){
    	
    	this.setStatus(DashboardExtractor.RUN);
    	// An exception escaping a java.util.Timer task stops that Timer's thread and cancels all
    	// later runs. So failures are logged here and the next tick still fires.
    	try{
    		long t1 = System.currentTimeMillis();
    		this.extract();
    		long t2 = System.currentTimeMillis();
    		Logger.getLogger(DashboardExtractor.class).debug(" RUNNING " + (t2-t1) + "ms");
    	}
    	catch(Exception e){
    		Logger.getLogger(DashboardExtractor.class).error("Failed to RUN.",e);
    	}
    }
    private void createExtraction() {
    	this.extraction = new DashboardExtraction();
    }
    public void terminate(){
    	this.setStatus(DashboardExtractor.TERMINATE);
    }
    public int getStatus(){
    	return this.status;
    }
    public final void setStatus(int status){
    	this.status = status;
    }
    private void extract(){
    	this.extraction.extract();
    }
}
