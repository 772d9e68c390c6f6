package com.lanverix.dashboard;

import com.lanverix.constant.dashboard.DashboardConstant;
import com.lanverix.dashboard.dao.DashboardDAO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * In-memory container of the per-minute counters and the one hour counter.
 */
public final class DashboardContainer{	
	// container(s) : <timekey, counters>
	private static Hashtable<String,Hashtable> containers = new Hashtable<String,Hashtable>();
	/**
	 * Never in containerKeys, so cleanUp never evicts this entry; it lives in the same map as the
	 * minute keys.
	 */
	private final static String oneHourCounterKey = "OneHourCounter";
	private static DashboardDAO dao = new DashboardDAO();
	private static Vector<String> containerKeys = new Vector<String>();
	/**
	 * SimpleDateFormat is not thread-safe; it is only used through getCurrentContainer, which is
	 * synchronized.
	 */
	private static SimpleDateFormat keyFormat;
	private static int maxSize;
	static{
		keyFormat = new SimpleDateFormat("yyyyMMddHHmm");
		// get number of chunks to be kept
		maxSize = DashboardConstant.getInstance().CONTAINER_SIZE;
	}
	private DashboardContainer(){
	}
	/**
	 * get maximum size defined for container from configuration file
	 * @return int maxSize
	 */
	public final static int getMaxSize(){
		return maxSize;
	}
	/**
	 * get a container based on key
	 * @param key
	 * @return Hashtable container
	 */
	public final static Hashtable getContainer(String key){
		return containers.get(key);
	}
	/**
	 * get the oneHourCounter
	 * @return Hashtable container
	 */
	public static Hashtable<String, Hashtable> getHtOneHourCounter(){
		return containers.get(oneHourCounterKey);
	}
	/**
	 * get current container
	 * @return Hashtable container
	 */
	public final static synchronized Hashtable getCurrentContainer() {
		String key = currentKey();
		ensureContainer(key);		
		return getContainer(key);
	}
	/**
	 * while there are more containers than the maximum size, remove the oldest container and subtract
	 * its counts from the one hour counter
	 */
	public static void cleanUp(){
		// make sure created
		getCurrentContainer();
		// Keys are in creation order, so index 0 is the oldest minute. Each evicted minute is
		// subtracted, so the one-hour counter equals the sum of the minutes still held; with a max
		// size of 60, a 61st minute evicts the first.
		while (containerKeys.size() > getMaxSize()){
			String key = containerKeys.get(0);
				Hashtable rmvdHt = containers.remove(key);
				containerKeys.remove(0);
				subtractExpired((Hashtable<String, Hashtable>) rmvdHt);
		}    	
	}
	/**
	 * view container
	 */
	public static void viewContainer(){
		if( containers != null){
			Iterator iter = containers.keySet().iterator() ;
			String key = "";
			while(iter.hasNext()){
				Object obj = null;
                key = (String)iter.next();
                System.err.println("Key1  :"+key);
				if(oneHourCounterKey.equals(key)){
					Hashtable container = containers.get(key);						
					if(container.containsKey(StatisticDashboard.class.getName())){
						obj = container.get(StatisticDashboard.class.getName());
						Hashtable tabProtocols = (Hashtable)obj;
						for(String theLastKey : (Set<String>) tabProtocols.keySet()){
							Integer[] totalCptr  = (Integer[])tabProtocols.get(theLastKey);
							System.err.println("    theLastKey : " +theLastKey + ", Total value : " + totalCptr[0]);
						}
					}
				}
				else{
					Hashtable container = containers.get(key);						
					if(container.containsKey(StatisticDashboard.class.getName())){
						obj = container.get(StatisticDashboard.class.getName());
						Hashtable tabProtocols = (Hashtable)obj;
						for(String theLastKey : (Set<String>) tabProtocols.keySet()){
							System.err.println("    theLastKey : " +theLastKey + ", value : " + tabProtocols.get(theLastKey));
						}
					}
				}
			}
		}
	}
	
	/**
	 * remove expired info from one hour counter
	 * @param expired
	 */
	private static void subtractExpired(Hashtable<String, Hashtable> expired){
		String theLastKey = "";
		Hashtable counters = null;
		Object counts = null;
		// Outer keys are dashboard names; each inner entry is subtracted key by key.
		for(String key : expired.keySet()){
			counters = expired.get(key);
			if(counters instanceof Hashtable){
				for(Object theLastKeyObj : counters.keySet()){
					theLastKey = (String)theLastKeyObj;
					counts = counters.get(theLastKey);
					subtractCounts(key, theLastKey, counts);
				}
			}			
		}
	}
	/**
	 * Subtracts an expired minute's count from the same dashboard and key in the one-hour counter.
	 * An Integer[] is subtracted element by element; a plain Integer only from element 0. Example:
	 * one-hour {5} minus 2 leaves {3}; minus 5 leaves {0} and the key is dropped. Relies on every
	 * minute count having also been added to the one-hour counter.
	 */
	private static void subtractCounts(String dashboardName, String theLastKey, Object count){
		if(containers != null && containers.containsKey(oneHourCounterKey)){
			Hashtable dashboard = (Hashtable)containers.get(oneHourCounterKey).get(dashboardName);
			Object values = dashboard.get(theLastKey);
			int total = 0;
			boolean isRmv = false;
			if(count instanceof Integer[]){
				Integer[] rmCount = (Integer[]) count;
				Integer[] valueCount = (Integer[]) values;
				for(int i = 0; i < rmCount.length; i++){
					valueCount[i] = valueCount[i] - rmCount[i];
					total += valueCount[i];
				}
				// mark for remove the key if 0
				if(total == 0){
					isRmv = true;
				}
			}
			else if(count instanceof Integer){
				Integer rmCount = (Integer) count;
				Integer[] valueCount = (Integer[]) values;
				if(valueCount != null){
					valueCount[0] = valueCount[0] - rmCount;
					total += valueCount[0];
				}
				// mark for remove the key if total is zero
				if(total == 0){
					if(valueCount != null){
						isRmv = true;						
					}					
				}
			}
			// remove key if values all 0
			if(isRmv){
				dashboard.remove(theLastKey);
			}
		}
	}
	/**
	 * get most recent key
	 * @return String key
	 */
	private static String currentKey() {
		return keyFormat.format(Calendar.getInstance().getTime());
	}
	/**
	 * if there is no container yet with given key, create new one
	 */
	private static void ensureContainer(String key) {
		if(containers.get(key) == null) {
			containers.put(key,new Hashtable());
		    containerKeys.add(key);
		    // make sure created
		    if(!containers.containsKey(oneHourCounterKey)){
		    	containers.put(oneHourCounterKey,new Hashtable());
		    }
		}
	}
	/**
	 * get all keys
	 * @return Vector tempVec
	 */
	private static Vector getContainerKeys(){
		return containerKeys;
	}
}
