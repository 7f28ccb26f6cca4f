/*
 * Stores one probability per outcome; the collection constructor spreads 1 evenly over the
 * outcomes it is given.
 */
package hmm;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Maps each outcome to its probability. Keys keep their insertion order.
 */
@SuppressWarnings("serial")
public class DiscreteProbabilityDistribution<T> extends LinkedHashMap<T, Double> {

    public DiscreteProbabilityDistribution() {
    }

    /**
     * The uniform distribution over the outcomes.
     */
    public DiscreteProbabilityDistribution(final Collection<T> outcomes) {
        for (final T outcome : outcomes) {
            // Each outcome gets 1/n of the total, e.g. four outcomes get 0.25 each.
            put(outcome, 1.0 / outcomes.size());
        }
    }
}
