/*
 * Exercises ProfileHMM built from small alignments. It checks the state counts and the plain
 * transition frequencies counted from the training rows, and traces Viterbi probabilities and
 * log-odds scores by hand for a two-column model. It also checks that sequences the model
 * generates outscore random ones of the same length.
 */
package hmm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import util.Alignment;
import util.Pair;

class ProfileHMMTest {

    @TempDir
    Path dir;

    /**
     * Every call writes to the same al.txt, so a later call replaces the file an earlier model was
     * built from.
     */
    private Alignment alignment(String... rows) throws Exception {
        File file = dir.resolve("al.txt").toFile();
        Files.write(file.toPath(), Arrays.asList(rows));
        return new Alignment(file);
    }

    @Test
    void trainingCountsPathsThroughMatchAndDeleteStates() throws Exception {
        ProfileHMM phmm = new ProfileHMM(Alignment.makeTinyInstance());
        // ACDE-GHK, AC--FGHK, ACDEFGWK, SC--FGH-
        assertEquals(8, phmm.getNMatchStates());
        // Eight columns give eight match states and one more insert state. The gap runs in columns
        // 2–3, 4 and 7 give the three delete states, and the two-column run is expected to be a
        // single D_2, with D_3 not a delete state of its own.
        assertEquals(9, phmm.getNInsertStates());
        assertEquals(3, phmm.getNHardDeleteStates());
        assertTrue(phmm.isHardDeleteState("D_2"));
        assertTrue(!phmm.isHardDeleteState("D_3"));

        // This table holds frequencies without pseudocounts. All four rows pass M_1; rows 2 and 4
        // then gap and rows 1 and 3 do not, hence 0.5 each. D_2 always reaches M_4 because both
        // gapped rows resume at column 4.
        DualKeyProbabilityDistribution<String, String> original = phmm.getOriginalTransitionDistribution();
        assertEquals(Map.of("M_4", 1.0), original.get("D_2"));
        assertEquals(Map.of("M_5", 1.0), original.get("D_4"));
        assertEquals(Map.of("STOP", 1.0), original.get("D_7"));
        assertEquals(Map.of("M_2", 0.5, "D_2", 0.5), original.get("M_1"));
        assertEquals(Map.of("M_4", 0.5, "D_4", 0.5), original.get("M_3"));
        // The test expects checkIntegrity to return null for this table.
        assertNull(original.checkIntegrity());
    }

    @Test
    void viterbiScoresThePathWithPseudocounts() throws Exception {
        ProfileHMM phmm = new ProfileHMM(alignment("AC", "A-"));
        // START: M_0 3/4, I_0 1/4. M_0: M_1 2/5, D_1 2/5, I_1 1/5. D_1: STOP 1. M_1: STOP 2/3, I_2 1/3.
        // M_0 emits A with 3/22, M_1 emits C with 2/21.
        ViterbiReport<String> one = phmm.viterbi("A");
        assertEquals(List.of("START", "M_0", "D_1", "STOP"), one.getStatePath());
        // START→M_0 (3/4) × A at M_0 (3/22) × M_0→D_1 (2/5) × D_1→STOP (1), about 0.0409.
        assertEquals(0.75 * 3 / 22 * 0.4, one.getProbability(), 1e-12);

        ViterbiReport<String> two = phmm.viterbiWithLogOdds("AC");
        assertEquals(List.of("START", "M_0", "M_1", "STOP"), two.getStatePath());
        // This extends the two-residue path with M_0→M_1 (2/5), C at M_1 (2/21) and M_1→STOP
        // (2/3). The factor 400 is 20 × 20, one 20 for each match-emitted residue.
        assertEquals(Math.log10(0.75 * 3 / 22 * 0.4 * 2 / 21 * 2 / 3 * 400), two.getLogOdds().get(), 1e-9);

        // The inserts take the extra residues, scoring 0 each against the background.
        ViterbiReport<String> three = phmm.viterbiWithLogOdds("AWC");
        assertEquals(List.of("START", "M_0", "I_1", "M_1", "STOP"), three.getStatePath());
        // Against AC, the path trades M_0→M_1 (2/5) for M_0→I_1 (1/5) and a further factor 0.5
        // before M_1, while W itself adds no factor.
        assertEquals(Math.log10(0.75 * 3 / 22 * 0.2 * 0.5 * 2 / 21 * 2 / 3 * 400), three.getLogOdds().get(), 1e-9);

        // Without a delete state the model cannot emit fewer residues than it has columns.
        assertNull(new ProfileHMM(alignment("AC", "AC")).viterbi("A"));
    }

    @Test
    void generatedSequencesScoreAboveRandomOnes() throws Exception {
        String row = "MKVLATWERQ";
        // Fifty identical rows train the model on one sequence, which the test then compares
        // against uniformly random sequences of the same length.
        String[] rows = new String[50];
        Arrays.fill(rows, row);
        ProfileHMM phmm = new ProfileHMM(alignment(rows));
        // The fixed seed keeps the random sequences the same on every run.
        Random random = new Random(3);
        double generated = 0;
        double randomScores = 0;
        for (int i = 0; i < 20; i++) {
            Pair<List<Character>, List<String>> pair = phmm.generate();
            List<String> path = pair.getSecond();
            assertEquals("START", path.get(0));
            assertEquals("STOP", path.get(path.size() - 1));
            // Only match and insert states emit, so the residue count must equal the number of M_
            // and I_ states on the path. Delete states, START and STOP add none.
            assertEquals(path.stream().filter(s -> s.startsWith("M_") || s.startsWith("I_")).count(),
                         pair.getFirst().size());
            String seq = pair.getFirst().stream().map(String::valueOf).collect(Collectors.joining());
            generated += phmm.viterbiWithLogOdds(seq).getLogOdds().get();
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < row.length(); j++)
                sb.append("ACDEFGHIKLMNPQRSTVWY".charAt(random.nextInt(20)));
            randomScores += phmm.viterbiWithLogOdds(sb.toString()).getLogOdds().get();
        }
        // Scores are base-10 log-odds, so a margin of 5 means the generated sequences average
        // about 100000 times the random ones' likelihood ratio.
        assertTrue(generated / 20 > randomScores / 20 + 5, generated + " vs " + randomScores);
        // The training row on its own must also score above 5.
        assertTrue(phmm.viterbiWithLogOdds(row).getLogOdds().get() > 5);
    }
}
