/*
 * Checks CpG island detection end to end: the program's dialog text, island bounds found by
 * getIslands, rejection of an unknown base, agreement between plain and log-odds Viterbi, and the
 * row check of DualKeyProbabilityDistribution. Sequences come from a seeded generator, so every
 * run draws the same bases.
 */
package hmm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testsupport.Gui;
import util.Range;

class CpGHMMTest {

    private final Random random = new Random(1);

    private String draw(String letters, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append(letters.charAt(random.nextInt(letters.length())));
        return sb.toString();
    }

    /**
     * Sea draws pick A or T three times as often as C or G; island draws the reverse.
     */
    private String sea(int n) { return draw("AATTACGT", n); }

    private String island(int n) { return draw("CGCGCGAT", n); }

    @AfterEach
    void closeWindows() {
        // Closes any window a test left open, even a failed one, so none leaks into the next test.
        Gui.disposeAll();
    }

    @Test
    void mainShowsLengthScoreAndAnIslandRunningToTheLastBase() throws Exception {
        String seq = sea(700) + island(300);
        // main runs on its own thread so this thread stays free to find its dialog and close it.
        Thread program = new Thread(() -> {
            try {
                CpGHMM.main(new String[] { seq });
            } catch (HMMException x) {
                throw new IllegalStateException(x);
            }
        });
        program.start();
        JOptionPane pane = Gui.await(() -> Gui.showingComponent(JOptionPane.class));
        String message = pane.getMessage().toString();
        // Disposal goes through the event thread, as Swing components expect; the join then lets
        // main finish, waiting at most 10 s.
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
        program.join(10000);

        // The island must start somewhere in 700-799 and end at the last base, 1000; the score
        // line needs a negative exponent.
        assertTrue(message.matches("Sequence length = 1000\nViterbi score = 10 \\^ -\\d+\\.\\d+\nCpG Island at 7\\d\\d-1000"),
            message);
    }

    @Test
    void getIslandsFindsOnlyTheCGRichStretch() throws HMMException {
        CpGHMM hmm = new CpGHMM();
        List<Range> islands = hmm.getIslands(sea(350) + island(300) + sea(350));
        assertEquals(1, islands.size());
        String[] bounds = islands.get(0).toString().split("-");
        // The island's bases sit at 0-based indices 350 to 649, and each printed bound may be off
        // by fewer than 30.
        assertTrue(Math.abs(Integer.parseInt(bounds[0]) - 350) < 30, islands.toString());
        assertTrue(Math.abs(Integer.parseInt(bounds[1]) - 649) < 30, islands.toString());

        // A/T-only or empty input yields no islands.
        assertTrue(hmm.getIslands(draw("AT", 1000)).isEmpty());
        assertTrue(hmm.getIslands("").isEmpty());
    }

    @Test
    void anUnknownBaseEndsInAnExceptionNamingIt() {
        HMMException x = assertThrows(HMMException.class, () -> new CpGHMM().getIslands(sea(100) + "N" + sea(100)));
        assertTrue(x.getMessage().contains("N"), x.getMessage());
    }

    @Test
    void plainAndLogOddsViterbiAgree() throws HMMException {
        CpGHMM hmm = new CpGHMM();
        String seq = sea(40) + island(40);
        ViterbiReport<String> plain = hmm.viterbi(seq);
        ViterbiReport<String> logOdds = hmm.viterbiWithLogOdds(seq);
        assertEquals(plain.getStatePath(), logOdds.getStatePath());
        assertEquals(Math.log10(plain.getProbability()), logOdds.getLogOdds().get(), 1e-9);
        assertTrue(plain.getLogOdds().isEmpty());
        // Each state emits only its own base, so the path spells the sequence.
        assertEquals(seq, plain.getStatePath().stream().map(s -> s.substring(0, 1)).collect(Collectors.joining()));

        // A missing emission entry counts as 0, so no path can emit an N.
        assertNull(hmm.viterbi("ACNT"));
    }

    @Test
    void checkIntegrityNamesARowThatDoesNotSumToOne() {
        DualKeyProbabilityDistribution<String, String> dist = new DualKeyProbabilityDistribution<>();
        // 0.1 + 0.2 is not exactly 0.3 in doubles, so this row may miss 1 by a rounding error that
        // the tolerance absorbs.
        dist.put("a", "a", 0.1 + 0.2);
        dist.put("a", "b", 0.7);
        assertNull(dist.checkIntegrity());
        // Row b totals 0.5, so the message must name it.
        dist.put("b", "a", 0.5);
        assertTrue(dist.checkIntegrity().contains("b"), dist.checkIntegrity());
    }
}
