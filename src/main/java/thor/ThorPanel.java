/*
 * Turns a die range back into a percentage.
 */
package thor;

import util.Range;

/**
 * Holds only the die-range conversion that the Tallato cards use.
 */
public class ThorPanel {

    /**
     * @return the chance that a twenty-sided die lands in the range, e.g. faces 1-15 give "75%".
     */
    public static String d20RangeToProbability(Range range) {
        // Each face is 5%, so the integer division is exact: span 3 gives 15%.
        return (range.getSpan() * 100 / 20) + "%";
    }
}
