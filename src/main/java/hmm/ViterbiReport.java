/*
 * Carries one Viterbi result as its producer built it; logOdds is empty after a plain run and
 * holds the summed log10 score after a log-odds run.
 */
package hmm;

import java.util.List;
import java.util.Optional;

/**
 * The most probable state path, its probability and, for a log-odds run, its log10 odds score.
 */
public class ViterbiReport<S> {

    private final List<S> statePath;
    /**
     * 10^score after a log-odds run, so it can exceed 1.
     */
    private final double probability;
    private final Optional<Double> logOdds;

    public ViterbiReport(final List<S> statePath, final double probability, final Optional<Double> logOdds) {
        this.statePath = statePath;
        this.probability = probability;
        this.logOdds = logOdds;
    }

    public List<S> getStatePath() {
        return statePath;
    }

    public double getProbability() {
        return probability;
    }

    public Optional<Double> getLogOdds() {
        return logOdds;
    }
}
