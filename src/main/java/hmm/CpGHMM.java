package hmm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import util.Range;
import util.StringStreamer;

/**
 * The HMM for annotating CpG Islands.  It uses the following transition
 * probabilities.
 * <p>
 * <table BORDER CELLSPACING=2 CELLPADDING=2 >
 * <tbody>
 * <tr>
 * <td colspan="4" rowspan="2"> </td>
 * <td colspan="4" align="center" > Next nucleotide</td>
 * </tr>
 * <tr>
 * <td align="center">A</td>
 * <td align="center">C</td>
 * <td align="center">G</td>
 * <td align="center">T</td>
 * </tr>
 * <tr>
 * <td rowspan="4"  align="center">Current<br>nucleotide</td>
 * <td align="center">A (CpG +)</td>
 * <td align="center">.18</td>
 * <td align="center">.274</td>
 * <td align="center">.426</td>
 * <td align="center">.12</td>
 * </tr>
 * <tr>
 * <td align="center">C (CpG +)</td>
 * <td align="center">.17</td>
 * <td align="center">.368</td>
 * <td align="center">.274</td>
 * <td align="center">.188</td>
 * </tr>
 * <tr>
 * <td align="center">G (CpG +)</td>
 * <td align="center">.161</td>
 * <td align="center">.339</td>
 * <td align="center">.375</td>
 * <td align="center">.125</td>
 * </tr>
 * <tr>
 * <td align="center">T (CpG +)</td>
 * <td align="center">.079</td>
 * <td align="center">.355</td>
 * <td align="center">.384</td>
 * <td align="center">.182</td>
 * </tr>
 * </tbody>
 * </table>
 *
 *
 * <p>
 *<table BORDER CELLSPACING=2 CELLPADDING=2 >
 * <tbody>
 *
 * <tr>
 *  <td colspan="4" rowspan="2">  </td>
 * <td colspan="4" align="center">Next nucleotide</td>
 * </tr>
 * <tr>
 *   <td align="center">A</td>
 *   <td align="center">C</td>
 *   <td align="center">G</td>
 *   <td align="center">T</td>
 * </tr>
 * <tr>
 *    <td rowspan=4" align="center">Current<br>nucleotide</td>
 *    <td align="center">A (CpG -)</td>
 *    <td align="center">.300</td>
 *    <td align="center">.205</td>
 *    <td align="center">.285</td>
 *    <td align="center">.210</td>
 * </tr>
 * <tr>
 *  <td align="center">C (CpG -)</td>
 *   <td align="center">.322</td>
 *   <td align="center">.298</td>
 *   <td align="center">.078</td>
 *   <td align="center">.302</td>
 * </tr>
 * <tr>
 *   <td align="center">G (CpG -)</td>
 *   <td align="center">.248</td>
 *   <td align="center">.246</td>
 *   <td align="center">.298</td>
 *   <td align="center">.208</td>
 * </tr>
 * <tr>
 *   <td align="center">T (CpG -)</td>
 *   <td align="center">.177</td>
 *   <td align="center">.239</td>
 *   <td align="center">.292</td>
 *   <td align="center">.292</td>
 * </tr>
 * </tbody>
 * </table>
 */
public class CpGHMM extends HMM<String, Character> {

    /**
     * Rows are the current nucleotide and columns the next, both in A, C, G, T order; each row
     * must sum to 1.
     */
    private static final double[][] ISLAND_TRANSITIONS = {
            {0.180, 0.274, 0.426, 0.120},
            {0.170, 0.368, 0.274, 0.188},
            {0.161, 0.339, 0.375, 0.125},
            {0.079, 0.355, 0.384, 0.182}
    };
    private static final double[][] SEA_TRANSITIONS = {
            {0.300, 0.205, 0.285, 0.210},
            {0.322, 0.298, 0.078, 0.302},
            {0.248, 0.246, 0.298, 0.208},
            {0.177, 0.239, 0.292, 0.292}
    };

    /**
     * The check is an assert, so it runs only when assertions are enabled.
     */
    @SuppressWarnings("SameParameterValue")
    private static void checkProbs(final double[][] darrs) {
        for (double[] darr : darrs) {
            double sum = 0;
            for (double p : darr) {
                sum += p;
            }
            assert sum == 1 : sum;
        }
    }

    static {  // Let's be nice and make sure that data were entered correctly.

        checkProbs(ISLAND_TRANSITIONS);
        checkProbs(SEA_TRANSITIONS);
    }

    public CpGHMM() {
        setName("CpG Islands");

        // The initial distribution
        final List<String> states = new ArrayList<>();
        // Eight states: each nucleotide paired with "+" for island or "-" for sea, ordered A+, A-,
        // C+, C-, and so on.
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 2; j++)
                states.add("" + "ACGT".charAt(i) + "+-".charAt(j));
        final DiscreteProbabilityDistribution<String> pi = new DiscreteProbabilityDistribution<>(states);
        setInitialDistribution(pi);
        setLogOddsInitialDistribution(pi);


        // The transition probabilities

        // Within the CpG data set
        final DualKeyProbabilityDistribution<String, String> transitionProbs = new DualKeyProbabilityDistribution<>();
        for (int i = 0; i < 4; i++) {
            final String state1 = "" + "ACGT".charAt(i) + "+";
            for (int j = 0; j < 4; j++) {
                final String state2 = "" + "ACGT".charAt(j) + "+";
                // Scaling by 0.9999 leaves 0.0001 of each row for the four switches to the other
                // region.
                transitionProbs.put(state1, state2, ISLAND_TRANSITIONS[i][j] * 0.9999);
            }
        }

        // Within the non-CpG (sea) data set
        for (int i = 0; i < 4; i++) {
            final String state1 = "" + "ACGT".charAt(i) + '-';
            for (int j = 0; j < 4; j++) {
                final String state2 = "" + "ACGT".charAt(j) + '-';
                transitionProbs.put(state1, state2, SEA_TRANSITIONS[i][j] * 0.9999);
            }
        }

        // Between CpG and non-CpG (sea)
        final double switchProb = 0.000025;
        for (int i = 0; i < 4; i++) {
            final String state1 = "" + "ACGT".charAt(i) + '+';
            for (int j = 0; j < 4; j++) {
                final String state2 = "" + "ACGT".charAt(j) + '-';
                transitionProbs.put(state1, state2, switchProb);
                // Both directions get the same probability, so entering and leaving an island are
                // equally likely.
                transitionProbs.put(state2, state1, switchProb);
            }
        }

        // Evaluated only with assertions enabled; it expects no integrity problem to be reported.
        assert transitionProbs.checkIntegrity() == null;

        setTransitionProbs(transitionProbs);
        setLogOddsTransitionProbs(transitionProbs);


        // The emission probabilities
        final DualKeyProbabilityDistribution<String, Character> emissionProbs = new DualKeyProbabilityDistribution<>();
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 2; j++) {
                final String state = "" + "ACGT".charAt(i) + "+-".charAt(j);
                for (int k = 0; k < 4; k++) {
                    final Character nucleotide = "ACGT".charAt(k);
                    // Each state emits only its own nucleotide. The path therefore fixes the
                    // letters, and only the +/- label is inferred. Characters other than A, C, G,
                    // T have no emission entry in any state.
                    emissionProbs.put(state, nucleotide, i == k ? 1 : 0);
                }
            }

        setEmissionProbs(emissionProbs);
        setLogOddsEmissionProbs(emissionProbs);
    }

    @Override
    protected Collection<String> collectStates() {
        // Must name the same eight states as the constructor, though it lists all islands before
        // all seas.
        final List<String> ret = new ArrayList<>();
        ret.add("A+");
        ret.add("C+");
        ret.add("G+");
        ret.add("T+");
        ret.add("A-");
        ret.add("C-");
        ret.add("G-");
        ret.add("T-");
        return ret;
    }

    /**
     * A convenience method to run Viterbi on a string because that's how the
     * data will mostly be passed into the public method.
     *
     * @param sObservations the sequence to analyze in string form
     * @return the Viterbi report
     */
    @SuppressWarnings("MethodName")
    public ViterbiReport<String> viterbi(final String sObservations) {
        final List<Character> obsList = StringStreamer.stream(sObservations).collect(Collectors.toList());
        return viterbi(obsList);
    }

    @SuppressWarnings("MethodName")
    public ViterbiReport<String> viterbiWithLogOdds(final String sObservations) throws HMMException {
        final List<Character> obsList = StringStreamer.stream(sObservations).collect(Collectors.toList());
        return viterbiWithLogOdds(obsList);
    }


    /**
     * Analyzes a sequence for CpG Islands.
     *
     * @param sObservations the sequence to analyze.
     * @return the list of CpG islands (if any).
     * @throws HMMException if there's any problem doing the Viterbi run.
     */
    public List<Range> getIslands(final String sObservations) throws HMMException {
        // Empty input returns no islands without running Viterbi.
        if (sObservations.isEmpty()) {
            return new ArrayList<>();
        }
        final ViterbiReport<String> viterbiReport = viterbiWithLogOdds(sObservations);

        // First pass: Get the island locations from the Viterbi results
        final List<String> statePath = viterbiReport.getStatePath();

        // The hybrid data structure is confusing.  So I'm going to start by making booleans.
        final List<Boolean> islandnesses = statePath.stream().
                map(state -> state.contains("+")).
                collect(Collectors.toList());


        // To start, we make an ordered list
        final List<Integer> changeLocations = new ArrayList<>();

        // Find the location of the first island, if there is one

        int indexOf1stIsland = -1;
        // Sea states before the first island are skipped so the change list starts with an island
        // start.
        for (int i = 0; i < statePath.size(); i++)
            if (islandnesses.get(i)) {
                indexOf1stIsland = i;
                break;
            }

        if (indexOf1stIsland == -1) {
            return new ArrayList<>();
        }

        changeLocations.add(indexOf1stIsland);

        // Walk through to find the other locations
        boolean inAnIsland = true;
        // Change locations alternate island start and first sea index after it. For example, a
        // path of --+++-- gives [2, 5].
        for (int i = indexOf1stIsland; i < islandnesses.size(); i++) {
            if (islandnesses.get(i) != inAnIsland) {
                changeLocations.add(i);
                inAnIsland = !inAnIsland;
            }
        }

        final List<Range> ranges = new ArrayList<>();
        // After the close the list has even length, so the pairing loop below never reads past the
        // end.
        if (changeLocations.size() % 2 == 1) {
            // An odd number of change locations means the sequence ends in an island.  Close it
            // one past the last index, as the ranges are half-open.
            changeLocations.add(sObservations.length());
        }
        for (int i = 0; i < changeLocations.size(); i += 2) {
            ranges.add(new Range(changeLocations.get(i),
                                 changeLocations.get(i + 1)));
        }

        // Only ranges whose span is at least 200 are reported as islands.
        return ranges.stream().
                filter(r -> r.getSpan() >= 200).
                collect(Collectors.toList());
    }


    static void sop(final Object x) {
        System.out.println(x);
    }


    @SuppressWarnings("CallToPrintStackTrace")
    public static void main(final String[] args) throws HMMException {

        final CpGHMM hmm = new CpGHMM();

        String seq = null;
        // A single argument is taken as the sequence itself. Otherwise the user picks a file.
        if (args.length == 1)
            seq = args[0];
        else {
            // User needs to pick a file
            final JFileChooser chooser = new JFileChooser();
            // The dialog opens in data/CPGs when that directory exists, otherwise in the working
            // directory.
            File cwd = new File("data/CPGs");
            if (cwd.exists())
                chooser.setCurrentDirectory(cwd);
            else {
                cwd = new File(".");
                chooser.setCurrentDirectory(cwd);
            }
            final int choice = chooser.showOpenDialog(null);
            switch (choice) {

                case JFileChooser.APPROVE_OPTION:
                    final File f = chooser.getSelectedFile();
                    try (FileReader fr = new FileReader(f);
                         BufferedReader br = new BufferedReader(fr)) {
                        String s;
                        final StringBuilder sb = new StringBuilder();
                        while ((s = br.readLine()) != null) {
                            // FASTA header lines begin with ">" and hold no sequence, so they are
                            // skipped.
                            if (s.startsWith(">"))
                                continue;
                            // Spaces are removed and letters uppercased so only A, C, G, T remain
                            // to match the emission table.
                            s = s.replace(" ", "");
                            s = s.toUpperCase();
                            sb.append(s.trim());
                        }
                        seq = sb.toString().toUpperCase();
                    } catch (IOException x) {
                        sop("IO Trouble: " + x.getMessage());
                        x.printStackTrace();
                        // Both the error and cancel paths exit, so seq is non-null after the
                        // switch.
                        System.exit(1);
                    }
                    break;
                default:
                    sop("Operation canceled.");
                    sop(hmm);
                    System.exit(0);

            }
        }


        // Now that we have the sequence, we need to analyze it.
        String s = "Sequence length = " + seq.length();

        final ViterbiReport<String> report = hmm.viterbiWithLogOdds(seq);

        s += "\nViterbi score = 10 ^ " + report.getLogOdds().get();

        // getIslands runs its own Viterbi pass, so the sequence is decoded a second time.
        final List<Range> islandRanges = hmm.getIslands(seq);
        for (Range range : islandRanges) {
            // Translate because we're used to 1-based ranges
            range = range.translate(1);
            s += "\nCpG Island at " + range;
        }


        JOptionPane.showMessageDialog(null, s);

    }
}
