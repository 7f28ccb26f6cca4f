/*
 * Keeps one distribution per first key and checks that each row adds up to 1, reporting the first
 * row, in insertion order, that does not.
 */
package hmm;

import java.util.LinkedHashMap;

/**
 * One distribution over K2 for each K1, e.g. the transitions out of each state.
 */
@SuppressWarnings("serial")
public class DualKeyProbabilityDistribution<K1, K2> extends LinkedHashMap<K1, DiscreteProbabilityDistribution<K2>> {

    public void put(final K1 k1, final K2 k2, final double p) {
        computeIfAbsent(k1, k -> new DiscreteProbabilityDistribution<>()).put(k2, p);
    }

    /**
     * @return null when every row sums to 1, to within rounding; otherwise a message naming a row
     * that does not.
     */
    public String checkIntegrity() {
        for (final K1 k1 : keySet()) {
            final double sum = get(k1).values().stream().mapToDouble(Double::doubleValue).sum();
            // The tolerance absorbs rounding, as 0.1 + 0.2 is not exactly 0.3 in doubles; an empty
            // row sums to 0 and fails.
            if (Math.abs(sum - 1) > 1e-9) {
                return "Probabilities for " + k1 + " sum to " + sum;
            }
        }
        return null;
    }
}
