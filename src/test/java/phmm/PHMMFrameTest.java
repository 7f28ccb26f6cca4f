/*
 * Drives the PHMMFrame window end to end. main opens it on a FASTA file of the four-row alignment,
 * and the test scores the training set with log-odds Viterbi. It then exports the scores dialog to
 * a FASTA file through its file chooser and reads the result back.
 */
package phmm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Gui;

class PHMMFrameTest {

	@TempDir
	Path dir;

	@AfterEach
	void closeWindows() {
		Gui.disposeAll();
	}

	private static AbstractButton button(PHMMFrame frame, String text) {
		return Gui.find(frame, AbstractButton.class).stream()
			.filter(b -> text.equals(b.getText())).findFirst().get();
	}

	@Test
	void opensAnAlignmentAndExportsItsLogOddsScores() throws Exception {
		File al = Files.writeString(dir.resolve("al.fa"), ">1\nACDE-GHK\n>2\nAC--FGHK\n>3\nACDEFGWK\n>4\nSC--FGH-\n").toFile();
		PHMMFrame.main(new String[] { al.getPath() });
		PHMMFrame frame = Gui.await(() -> Arrays.stream(Frame.getFrames())
			.filter(f -> f instanceof PHMMFrame && f.isShowing()).map(f -> (PHMMFrame) f).findFirst().orElse(null));
		// The title gives the same state counts that ProfileHMMTest expects for these rows.
		assertEquals("8 match states, 9 insert states, 3 delete states", frame.getTitle());

		// Score the training set with Log Odds, then untick the box before exporting.
		SwingUtilities.invokeAndWait(() -> {
			// Index 0 of the first combo box found selects which sequences are scored.
			Gui.find(frame, JComboBox.class).get(0).setSelectedIndex(0);
			button(frame, "Log Odds").setSelected(true);
			button(frame, "Viterbi scores for...").doClick();
			// Clearing the box after the click lets the export below show whether the scores keep
			// the log-odds choice made when they were computed.
			button(frame, "Log Odds").setSelected(false);
		});
		// The scores appear in a separate dialog, found by waiting for a showing JTextArea from
		// the test thread.
		JTextArea area = Gui.await(() -> Gui.showingComponent(JTextArea.class));
		JDialog scores = (JDialog) SwingUtilities.getWindowAncestor(area);
		assertTrue(scores.getTitle().startsWith("Min, max log Viterbi scores = "), scores.getTitle());
		// Each line of the report is expected to begin with a space.
		assertTrue(area.getText().startsWith(" >1\n ACDE-GHK\n Viterbi score = "), area.getText());

		File out = dir.resolve("scores.fa").toFile();
		// Export opens a modal file chooser, which blocks the invokeAndWait below until it closes.
		// A second thread therefore waits for the chooser and approves it through invokeLater,
		// which the modal loop still dispatches.
		Thread chooser = new Thread(() -> {
			try {
				JFileChooser fc = Gui.await(() -> Gui.showingComponent(JFileChooser.class));
				SwingUtilities.invokeLater(() -> {
					fc.setSelectedFile(out);
					fc.approveSelection();
				});
			} catch (InterruptedException x) {
				Thread.currentThread().interrupt();
			}
		});
		chooser.start();
		SwingUtilities.invokeAndWait(() -> Gui.find(scores, AbstractButton.class).stream()
			.filter(b -> "Export Fasta...".equals(b.getText())).findFirst().get().doClick());
		// The bounded join keeps a chooser that never appears from hanging the test.
		chooser.join(10000);

		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals(8, lines.size());
		// The header holds the log score, in plain or exponent form, then two underscores and the
		// record's original name.
		assertTrue(lines.get(0).matches(">Log-Viterbi Score=\\d+\\.\\d+(E-?\\d+)?__1"), lines.get(0));
		assertEquals("AC--FGHK", lines.get(3));
	}
}
