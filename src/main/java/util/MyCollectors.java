/*
 * Holds stream collectors for counting.
 */
package util;

import java.util.stream.Collector;

public class MyCollectors {

	/**
	 * Collects a stream into one count per distinct element.
	 */
	public static <T> Collector<T, ?, TreeBinCounter<T>> toTreeBinCounter() {
		return Collector.of(TreeBinCounter::new,
			(counter, t) -> counter.merge(t, 1L, Long::sum),
			(c1, c2) -> {
				// Folds the second partial counter into the first: {a=2} and {a=1, b=1} give {a=3,
				// b=1}.
				c2.forEach((t, n) -> c1.merge(t, n, Long::sum));
				return c1;
			});
	}
}
