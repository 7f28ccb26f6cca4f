/*
 * Runs the TallatoWeatherHMM program and reads back what it shows: one StatePanel card per mood.
 * Each card's labels give the mood name followed by four symbol and probability pairs, as
 * percentages or as ranges on a twenty-sided die. The tests also check the moods printed for
 * weather arguments, and that log-odds Viterbi fails on a freshly built model.
 */
package tallato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hmm.HMMException;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testsupport.Gui;
import thor.Weather;

class TallatoWeatherHMMTest {

    @AfterEach
    void closeWindows() {
        Gui.disposeAll();
    }

    /**
     * Starts the program and reads each card's label texts, left to right.
     */
    private List<List<String>> cards(String... args) throws Exception {
        TallatoWeatherHMM.main(args);
        // Frames are matched by title and visibility because Frame.getFrames also returns frames
        // disposed by earlier tests.
        JFrame frame = Gui.await(() -> Arrays.stream(Frame.getFrames())
            .filter(f -> f.isShowing() && "Tallato Weather".equals(f.getTitle())).map(f -> (JFrame) f)
            .findFirst().orElse(null));
        // Texts are trimmed, so padding in the labels cannot affect the expected lists.
        return Gui.find(frame.getContentPane(), StatePanel.class).stream()
            .map(card -> Gui.find(card, JLabel.class).stream().map(l -> l.getText().trim()).collect(Collectors.toList()))
            .collect(Collectors.toList());
    }

    @Test
    void showsOneCardPerMoodWithPercentages() throws Exception {
        List<List<String>> cards = cards();
        assertEquals(3, cards.size());
        // Label 0 is the mood, and each symbol label is followed by its probability; HAPPY's four
        // add to 100%.
        assertEquals(List.of("HAPPY", "\u2600", "75%", "\u2601", "15%", "\u26A1", "5%", "\u2744", "5%"), cards.get(0));
        assertEquals("ANGRY", cards.get(1).get(0));
        assertEquals("SERENE", cards.get(2).get(0));
    }

    @Test
    void d20ShowsDieRanges() throws Exception {
        // With d20 each probability becomes a share of twenty faces. 75% is 15 faces, so 1-15; 15%
        // is 3 faces, so 16-18; each 5% is a single face. ANGRY's ranges of 1, 4, 14 and 1 faces
        // stand for 5%, 20%, 70% and 5%.
        List<List<String>> cards = cards("d20");
        assertEquals(List.of("1-15", "16-18", "19-19", "20-20"), List.of(cards.get(0).get(2), cards.get(0).get(4),
            cards.get(0).get(6), cards.get(0).get(8)));
        assertEquals(List.of("1-1", "2-5", "6-19", "20-20"), List.of(cards.get(1).get(2), cards.get(1).get(4),
            cards.get(1).get(6), cards.get(1).get(8)));
    }

    @Test
    void aShownCardSwitchesBetweenPercentagesAndDieRanges() throws Exception {
        cards();
        // The first StatePanel in component order is the HAPPY card.
        StatePanel happy = Gui.showingComponent(StatePanel.class);
        SwingUtilities.invokeAndWait(() -> happy.setShowProbsAsD20Ranges(true));
        assertEquals(List.of("1-15", "16-18", "19-19", "20-20"), probTexts(happy));
        // Switching back restores the percentages, so the toggle works in both directions on a
        // card already shown.
        SwingUtilities.invokeAndWait(() -> happy.setShowProbsAsD20Ranges(false));
        assertEquals(List.of("75%", "15%", "5%", "5%"), probTexts(happy));
    }

    /**
     * Unlike in cards, these texts are not trimmed and must match exactly.
     */
    private static List<String> probTexts(StatePanel card) {
        List<JLabel> labels = Gui.find(card, JLabel.class);
        return List.of(labels.get(2).getText(), labels.get(4).getText(), labels.get(6).getText(), labels.get(8).getText());
    }

    @Test
    void weatherArgumentsPrintTheMostLikelyMoods() throws Exception {
        // Standard output is restored in finally, so a failing start cannot leave later tests
        // printing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            cards("d20", "SUNNY", "SUNNY", "STORMY", "STORMY");
        } finally {
            System.setOut(out);
        }
        // Each weather argument after d20 yields one line. The SUNNY days are expected to decode
        // as SERENE and the STORMY days as ANGRY.
        assertEquals("Day 1: SUNNY -> SERENE\nDay 2: SUNNY -> SERENE\nDay 3: STORMY -> ANGRY\nDay 4: STORMY -> ANGRY\n",
            bytes.toString());
    }

    @Test
    void logOddsViterbiNeedsLogOddsTables() {
        // A model made with the no-argument constructor is expected to reject the log-odds call
        // with HMMException.
        assertThrows(HMMException.class, () -> new TallatoWeatherHMM().viterbiWithLogOdds(List.of(Weather.SUNNY)));
    }
}
