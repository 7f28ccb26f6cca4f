/*
 * Stores an int interval and derives its length and shifted copies.
 */
package util;

/**
 * A half-open range of ints, [start, end).
 */
public class Range {

	private final int start;
	private final int end;

	public Range(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getSpan() {
		// The number of ints covered, e.g. [1, 16) has span 15.
		return end - start;
	}

	public Range translate(int delta) {
		return new Range(start + delta, end + delta);
	}

	/**
	 * Shows the inclusive bounds, e.g. [701, 1001) as "701-1000".
	 */
	@Override public String toString() {
		return start + "-" + (end - 1);
	}
}
