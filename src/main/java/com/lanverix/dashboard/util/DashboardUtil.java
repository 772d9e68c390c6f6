/*
 * Ranks a Hashtable of counts in the order that DescMapEntryComparator gives and keeps only the
 * first numberOfTopItems entries. getTopContainer returns them in a new Hashtable, while
 * getSortedTopContainer keeps their ranked order in a Vector.
 */
package com.lanverix.dashboard.util;

import com.lanverix.util.comparator.DescMapEntryComparator;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public final class DashboardUtil {
	
	private DashboardUtil() {
		
	}
	
	public static Hashtable<String, Integer> getTopContainer(Hashtable<String, Integer> container, final int numberOfTopItems) {
		Hashtable<String, Integer> topContainer = new Hashtable<String, Integer>();

		Set<Map.Entry<String, Integer>> mapEntrySet = container.entrySet();
		// The entries are copied into an array so Arrays.sort can reorder them without changing
		// the map.
		Map.Entry<String, Integer>[] arrayMapEntry = (Map.Entry<String, Integer>[]) mapEntrySet
				.toArray((Map.Entry<String, Integer>[]) new Map.Entry<?, ?>[mapEntrySet.size()]);

		Arrays.sort(arrayMapEntry, new DescMapEntryComparator());

		// Both bounds apply, so a count above the map size returns every entry and zero or less
		// returns none.
		for (int i = 0; i < numberOfTopItems && i < arrayMapEntry.length; i++) {
			// A Hashtable keeps no order, so only membership in the top group is kept, not the
			// ranking.
			topContainer.put(arrayMapEntry[i].getKey(), arrayMapEntry[i].getValue());
		}

		return topContainer;
	}
	
	public final static Vector<Map.Entry> getSortedTopContainer(Hashtable<String, Integer> container, final int numberOfTopItems) {
		Vector<Map.Entry> vTop = new Vector<Map.Entry>();

		Set<Map.Entry<String, Integer>> mapEntrySet = container.entrySet();
		Map.Entry<String, Integer>[] arrayMapEntry = (Map.Entry<String, Integer>[]) mapEntrySet
				.toArray((Map.Entry<String, Integer>[]) new Map.Entry<?, ?>[mapEntrySet.size()]);

		Arrays.sort(arrayMapEntry, new DescMapEntryComparator());

		for (int i = 0; i < numberOfTopItems && i < arrayMapEntry.length; i++) {
			// The Vector keeps the entries in their sorted order.
			vTop.add(arrayMapEntry[i]);
		}

		return vTop;
	}

}
