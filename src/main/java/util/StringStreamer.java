/*
 * Turns a string into a boxed Character stream, one per UTF-16 unit.
 */
package util;

import java.util.stream.Stream;

public class StringStreamer {

	public static Stream<Character> stream(String s) {
		// Characters beyond the BMP come out as two surrogate chars.
		return s.chars().mapToObj(ch -> (char) ch);
	}
}
