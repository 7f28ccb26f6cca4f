/*
 * Bins need a natural ordering, as the TreeMap has no comparator.
 */
package util;

import java.util.TreeMap;

/**
 * Counts per bin, with the bins in sorted order.
 */
@SuppressWarnings("serial")
public class TreeBinCounter<T> extends TreeMap<T, Long> {

	/**
	 * @return the bin's count; 0 for a bin never seen.
	 */
	public long getCountForBin(T bin) {
		return getOrDefault(bin, 0L);
	}

	public long getSumOfAllCounts() {
		// Adds every bin's count; an empty counter gives 0.
		return values().stream().mapToLong(Long::longValue).sum();
	}
}
