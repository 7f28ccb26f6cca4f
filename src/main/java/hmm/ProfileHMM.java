/*
 * Builds a profile HMM by walking each alignment row through match and delete states and counting
 * the moves and residues, then adds one pseudocount per allowed move and per amino acid and
 * normalises the counts into the transition and emission tables. The constructor also lists the
 * states so every silent state comes after its silent predecessors, and stores each state's
 * incoming log10 transitions, which lets viterbi fill its table step by step in one pass. generate
 * samples from the same tables.
 */
package hmm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import util.Alignment;
import util.Pair;

/**
 * A profile HMM trained on an alignment: every column is a match column. Each row is a path START
 * -> ... -> STOP; a residue in column c is emitted by M_c, and a run of gaps starting in column c
 * goes through the delete state D_c, which jumps to the match state after the run (or to STOP).
 * Delete states that some row passes through are hard; the others are left out of the model.
 * Inserts I_0..I_n sit between the columns and emit the 20 amino acids evenly.
 */
public class ProfileHMM extends HMM<String, Character> {

    private static final String START = "START";
    private static final String STOP = "STOP";
    /**
     * log10(1/20); log-odds mode subtracts it once per emitted residue.
     */
    private static final double LOG10_BACKGROUND = Math.log10(1.0 / Alignment.AMINO_ACIDS.length());

    private final Alignment alignment;
    private final int nCols;
    private final Set<String> hardDeleteStates = new TreeSet<>();
    private final DualKeyProbabilityDistribution<String, String> originalTransitions;
    private final DualKeyProbabilityDistribution<String, String> transitions;
    private final DualKeyProbabilityDistribution<String, Character> emissions;
    /**
     * START, D_0 (when hard), I_0, then M_(c-1), D_c (when hard) and I_c for each further c, then
     * STOP: each silent state comes after the states that reach it without an emission.
     */
    private final List<String> states = new ArrayList<>();
    /**
     * For each state in states, its predecessors' indices and the log10 of their transition to it.
     */
    private final List<List<Pair<Integer, Double>>> preds = new ArrayList<>();
    /**
     * Unseeded, so generate differs between runs.
     */
    private final Random random = new Random();

    public ProfileHMM(final Alignment alignment) {
        this.alignment = alignment;
        nCols = alignment.nCols();

        // Count the transitions and match emissions along each row's path.
        final DualKeyProbabilityDistribution<String, String> xitionCounts = new DualKeyProbabilityDistribution<>();
        final DualKeyProbabilityDistribution<String, Character> emissionCounts = new DualKeyProbabilityDistribution<>();
        // e.g. row AC--FGHK walks START, M_0, M_1, D_2, M_4, M_5, M_6, M_7, STOP, and column 3
        // adds nothing.
        for (final String row : alignment) {
            String from = START;
            for (int c = 0; c < nCols; c++) {
                String to = null;
                if (row.charAt(c) != '-') {
                    to = colNumToMatchName(c);
                    count(emissionCounts, to, row.charAt(c));
                } else if (c == 0 || row.charAt(c - 1) != '-') {
                    // A run of gaps starts here; the rest of the run adds no state.
                    to = colNumToDeleteName(c);
                    hardDeleteStates.add(to);
                }
                if (to != null) {
                    count(xitionCounts, from, to);
                    from = to;
                }
            }
            // A row ending in a gap run leaves from at its D state, which therefore leads to STOP.
            count(xitionCounts, from, STOP);
        }
        // Normalised before the pseudocounts, into freshly built rows, so it keeps only what the
        // rows themselves show.
        originalTransitions = normalize(xitionCounts);

        // One pseudocount for each move: into I_c, M_c and D_c, and out of I_c and each D_c.
        for (final String del : hardDeleteStates)
            xitionCounts.get(del).replaceAll((to, n) -> n + 1);
        states.add(START);
        for (int c = 0; c <= nCols; c++) {
            // Slot c runs from the state before column c to next, the state after it, with I_c
            // between them.
            final String from = c == 0 ? START : colNumToMatchName(c - 1);
            final String insert = colNumToInsertName(c);
            final String next = c == nCols ? STOP : colNumToMatchName(c);
            // Every count here and above is at least 1, so each normalised entry is positive and
            // its log10 finite.
            count(xitionCounts, from, insert);
            count(xitionCounts, from, next);
            count(xitionCounts, insert, insert);
            count(xitionCounts, insert, next);
            if (c > 0)
                states.add(from);
            if (c < nCols && isHardDeleteState(colNumToDeleteName(c))) {
                count(xitionCounts, from, colNumToDeleteName(c));
                states.add(colNumToDeleteName(c));
            }
            states.add(insert);
            // Match states get one extra count per amino acid; inserts get only these, so each
            // emits every letter with probability 1/20.
            for (final char aa : Alignment.AMINO_ACIDS.toCharArray()) {
                if (c < nCols)
                    count(emissionCounts, next, aa);
                count(emissionCounts, insert, aa);
            }
        }
        states.add(STOP);
        transitions = normalize(xitionCounts);
        emissions = normalize(emissionCounts);

        final Map<String, Integer> indices = new HashMap<>();
        for (int s = 0; s < states.size(); s++) {
            indices.put(states.get(s), s);
            preds.add(new ArrayList<>());
        }
        // Inverts the table: an entry from -> to with probability p becomes (index of from, log10
        // p) in to's list.
        transitions.forEach((from, row) -> row.forEach((to, p) ->
            preds.get(indices.get(to)).add(new Pair<>(indices.get(from), Math.log10(p)))));
    }

    private static <K> void count(final DualKeyProbabilityDistribution<String, K> counts, final String from, final K to) {
        counts.computeIfAbsent(from, k -> new DiscreteProbabilityDistribution<>()).merge(to, 1.0, Double::sum);
    }

    private static <K> DualKeyProbabilityDistribution<String, K> normalize(final DualKeyProbabilityDistribution<String, K> counts) {
        final DualKeyProbabilityDistribution<String, K> ret = new DualKeyProbabilityDistribution<>();
        counts.forEach((from, row) -> {
            final double sum = row.values().stream().mapToDouble(Double::doubleValue).sum();
            // e.g. counts 3 and 1 in a row give 0.75 and 0.25.
            row.forEach((to, n) -> ret.put(from, to, n / sum));
        });
        return ret;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public String colNumToMatchName(final int colNum) {
        return "M_" + colNum;
    }

    public String colNumToInsertName(final int colNum) {
        return "I_" + colNum;
    }

    public String colNumToDeleteName(final int colNum) {
        return "D_" + colNum;
    }

    public static boolean isStopState(final String name) {
        return STOP.equals(name);
    }

    public boolean isHardDeleteState(final String name) {
        return hardDeleteStates.contains(name);
    }

    public int getNMatchStates() {
        return nCols;
    }

    public int getNInsertStates() {
        // I_0 through I_nCols.
        return nCols + 1;
    }

    public int getNHardDeleteStates() {
        return hardDeleteStates.size();
    }

    /**
     * @return the transitions counted from the alignment's rows alone, normalised per state.
     */
    public DualKeyProbabilityDistribution<String, String> getOriginalTransitionDistribution() {
        return originalTransitions;
    }

    public ViterbiReport<String> viterbi(final String sequence) {
        return viterbi(sequence, false);
    }

    /**
     * Scores each emission against a background of 1/20 for each amino acid.
     */
    public ViterbiReport<String> viterbiWithLogOdds(final String sequence) throws HMMException {
        return viterbi(sequence, true);
    }

    /**
     * @return the most probable path from START to STOP emitting the whole sequence, or null when
     * no path can emit it.
     */
    private ViterbiReport<String> viterbi(final String sequence, final boolean logOdds) {
        final int nStates = states.size();
        final int len = sequence.length();

        // scores[i][s] is the log10 score of the best path from START to state s that has emitted
        // the first i residues. A silent state's predecessors emitted as many; an emitting state's
        // emitted one fewer.
        final double[][] scores = new double[len + 1][nStates];
        final int[][] backPointers = new int[len + 1][nStates];
        for (int i = 0; i <= len; i++) {
            for (int s = 0; s < nStates; s++) {
                final String state = states.get(s);
                // START, delete states and STOP have no emission row, so they are silent.
                final boolean silent = !emissions.containsKey(state);
                final int prev = silent ? i : i - 1;
                // Only START at step 0 starts at log10 1 = 0.
                double best = (i == 0 && s == 0) ? 0 : Double.NEGATIVE_INFINITY;
                // At step 0 no emitting state can be reached.
                if (prev < 0) {
                    scores[i][s] = best;
                    continue;
                }
                // A silent state's predecessors on step i were filled earlier in this loop thanks
                // to the order of states; emitting states read the finished step i - 1.
                for (final Pair<Integer, Double> pred : preds.get(s)) {
                    final double score = scores[prev][pred.getFirst()] + pred.getSecond();
                    if (score > best) {
                        best = score;
                        backPointers[i][s] = pred.getFirst();
                    }
                }
                if (!silent) {
                    // A residue with no emission entry gives -infinity; log-odds mode also adds
                    // log10(20), about 1.301, per residue.
                    best += Math.log10(emissions.get(state).getOrDefault(sequence.charAt(i - 1), 0.0))
                            - (logOdds ? LOG10_BACKGROUND : 0);
                }
                scores[i][s] = best;
            }
        }

        // STOP is the last state and START index 0, where the trace ends once START has been
        // added.
        int s = nStates - 1;
        final double score = scores[len][s];
        // For an empty sequence this needs an all-silent route, such as START, D_0, STOP from a
        // row made entirely of gaps.
        if (score == Double.NEGATIVE_INFINITY) {
            return null;
        }
        final LinkedList<String> path = new LinkedList<>();
        path.addFirst(states.get(s));
        // The pointer is read at the current step before stepping back a residue for an emitting
        // state, since it was stored under the count that includes that residue.
        for (int i = len; s != 0; path.addFirst(states.get(s))) {
            final int p = backPointers[i][s];
            if (emissions.containsKey(states.get(s)))
                i--;
            s = p;
        }
        // 10^score in both modes; in log-odds mode it is an odds ratio against the background and
        // can exceed 1.
        return new ViterbiReport<>(path, Math.pow(10, score), logOdds ? Optional.of(score) : Optional.empty());
    }

    /**
     * Samples one sequence from START to STOP.
     *
     * @return the residues and the state path, START and STOP included.
     */
    public Pair<List<Character>, List<String>> generate() {
        final List<Character> residues = new ArrayList<>();
        final List<String> path = new ArrayList<>();
        String state = START;
        path.add(state);
        // An insert's self-loop can repeat, so the number of residues varies from draw to draw.
        while (!isStopState(state)) {
            state = sample(transitions.get(state));
            path.add(state);
            if (emissions.containsKey(state))
                residues.add(sample(emissions.get(state)));
        }
        return new Pair<>(residues, path);
    }

    private <K> K sample(final DiscreteProbabilityDistribution<K> dist) {
        // Subtracts each probability in insertion order until r drops below 0, e.g. {A 0.5, C 0.3,
        // D 0.2} with r = 0.65 picks C; if rounding leaves r at or above 0 the last key is
        // returned, and an empty distribution gives null.
        double r = random.nextDouble();
        K ret = null;
        for (final Map.Entry<K, Double> entry : dist.entrySet()) {
            ret = entry.getKey();
            r -= entry.getValue();
            if (r < 0)
                break;
        }
        return ret;
    }
}
