/*
 * Finds the most probable hidden-state path for a list of observations with the Viterbi
 * recurrence, either multiplying plain probabilities or adding log10 values of the odds tables;
 * both public methods feed one private routine. States are walked in the order collectStates
 * returns, which by default reads the plain initial distribution, so that table must be set before
 * either mode runs.
 */
package hmm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A hidden Markov model with hidden states S and observations O. The plain tables hold
 * probabilities; the log-odds tables hold the odds whose log10 values Viterbi sums.
 */
public class HMM<S, O> {

    private String name;
    private DiscreteProbabilityDistribution<S> initialDistribution;
    private DualKeyProbabilityDistribution<S, S> transitionProbs;
    private DualKeyProbabilityDistribution<S, O> emissionProbs;
    private DiscreteProbabilityDistribution<S> logOddsInitialDistribution;
    private DualKeyProbabilityDistribution<S, S> logOddsTransitionProbs;
    private DualKeyProbabilityDistribution<S, O> logOddsEmissionProbs;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setInitialDistribution(final DiscreteProbabilityDistribution<S> initialDistribution) {
        this.initialDistribution = initialDistribution;
    }

    public void setTransitionProbs(final DualKeyProbabilityDistribution<S, S> transitionProbs) {
        this.transitionProbs = transitionProbs;
    }

    public void setEmissionProbs(final DualKeyProbabilityDistribution<S, O> emissionProbs) {
        this.emissionProbs = emissionProbs;
    }

    public void setLogOddsInitialDistribution(final DiscreteProbabilityDistribution<S> initialDistribution) {
        this.logOddsInitialDistribution = initialDistribution;
    }

    public void setLogOddsTransitionProbs(final DualKeyProbabilityDistribution<S, S> transitionProbs) {
        this.logOddsTransitionProbs = transitionProbs;
    }

    public void setLogOddsEmissionProbs(final DualKeyProbabilityDistribution<S, O> emissionProbs) {
        this.logOddsEmissionProbs = emissionProbs;
    }

    /**
     * The states that the algorithms walk: by default those of the initial distribution.
     */
    protected Collection<S> collectStates() {
        // Every index into the trellis follows the order returned here.
        return initialDistribution.keySet();
    }

    /**
     * @return the most probable state path, or null when no path has a probability above 0.
     */
    public ViterbiReport<S> viterbi(final List<O> observations) {
        return viterbi(observations, initialDistribution, transitionProbs, emissionProbs, false);
    }

    /**
     * @return the path with the highest log10 odds, or null when no path is possible.
     * @throws HMMException if the log-odds tables were never set, or no state emits an observation.
     */
    public ViterbiReport<S> viterbiWithLogOdds(final List<O> observations) throws HMMException {
        if (logOddsInitialDistribution == null || logOddsTransitionProbs == null || logOddsEmissionProbs == null) {
            throw new HMMException("No log-odds tables were set for " + getName());
        }
        // Each distinct observation is tested once; one that no state emits would make every path
        // impossible, so it is reported by name instead.
        for (final O observation : new HashSet<>(observations)) {
            if (logOddsEmissionProbs.values().stream().noneMatch(row -> row.containsKey(observation))) {
                throw new HMMException("No state emits observation " + observation);
            }
        }
        return viterbi(observations, logOddsInitialDistribution, logOddsTransitionProbs, logOddsEmissionProbs, true);
    }

    private ViterbiReport<S> viterbi(final List<O> observations, final DiscreteProbabilityDistribution<S> pi,
                                     final DualKeyProbabilityDistribution<S, S> transitions,
                                     final DualKeyProbabilityDistribution<S, O> emissions, final boolean log) {
        final List<S> states = new ArrayList<>(collectStates());
        final int nStates = states.size();
        final int nObs = observations.size();
        // The score nothing beats: probability 0, or log10(0) = -infinity in log mode.
        final double impossible = log ? Double.NEGATIVE_INFINITY : 0;
        if (nObs == 0) {
            return null;
        }

        // Transition weights are looked up once so the inner loops use arrays; a missing row or
        // entry becomes impossible.
        final double[][] xitions = new double[nStates][nStates];
        for (int i = 0; i < nStates; i++)
            for (int j = 0; j < nStates; j++)
                xitions[i][j] = weight(transitions.get(states.get(i)), states.get(j), log);

        double[] scores = new double[nStates];
        for (int j = 0; j < nStates; j++) {
            final S state = states.get(j);
            // Step 0 joins the start and first emission weights, e.g. 0.5 * 0.2 = 0.1, or in log
            // mode -0.301 + -0.699 = -1.0.
            scores[j] = combine(weight(pi, state, log), weight(emissions.get(state), observations.get(0), log), log);
        }

        // backPointers[t][j] is the best predecessor of state j at step t.
        final int[][] backPointers = new int[nObs][nStates];
        for (int t = 1; t < nObs; t++) {
            final double[] next = new double[nStates];
            for (int j = 0; j < nStates; j++) {
                double best = impossible;
                for (int i = 0; i < nStates; i++) {
                    final double score = combine(scores[i], xitions[i][j], log);
                    // Strict > keeps the lowest-index predecessor on ties; if every candidate is
                    // impossible the pointer keeps its default 0 but is never followed, as that
                    // state's score stays impossible.
                    if (score > best) {
                        best = score;
                        backPointers[t][j] = i;
                    }
                }
                // The emission is added after the best predecessor is picked, since it is the same
                // for all of them.
                next[j] = combine(best, weight(emissions.get(states.get(j)), observations.get(t), log), log);
            }
            // Only the latest column of scores is kept; the back pointers alone rebuild the path.
            scores = next;
        }

        int last = 0;
        for (int j = 1; j < nStates; j++)
            if (scores[j] > scores[last])
                last = j;
        final double score = scores[last];
        // The negated test also returns null for NaN, not just for an exactly impossible best
        // score.
        if (!(score > impossible)) {
            return null;
        }
        final LinkedList<S> path = new LinkedList<>();
        // Records state j at step t, then moves to backPointers[t][j] and steps back; the pointer
        // read at t = 0 is never used.
        for (int t = nObs - 1, j = last; t >= 0; j = backPointers[t--][j])
            path.addFirst(states.get(j));
        // In log mode the probability is 10^score, e.g. -1.5 gives about 0.0316; from odds tables
        // it can exceed 1.
        return log ? new ViterbiReport<>(path, Math.pow(10, score), Optional.of(score))
                   : new ViterbiReport<>(path, score, Optional.empty());
    }

    /**
     * A missing row or entry counts as 0.
     */
    private static <K> double weight(final Map<K, Double> row, final K key, final boolean log) {
        // A missing row or key counts as 0, which log mode turns into -infinity, so it never lies
        // on a found path.
        final Double p = row == null ? null : row.get(key);
        final double value = p == null ? 0 : p;
        return log ? Math.log10(value) : value;
    }

    private static double combine(final double x, final double y, final boolean log) {
        return log ? x + y : x * y;
    }
}
