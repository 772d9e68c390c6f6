package com.lanverix.util.comparator;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries by their Integer value, highest first.
 */
public class DescMapEntryComparator implements Comparator<Map.Entry<String, Integer>> {
	public int compare(Map.Entry<String, Integer> first, Map.Entry<String, Integer> second) {
		return second.getValue().compareTo(first.getValue());
	}
}
