/*
 * Checks the util classes against small input files: Alignment and FastaReader parsing, the
 * row-width check, TreeBinCounter counting, and the line total that SourceLineCounter prints.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import exception.InconsistentAlignmentWidthException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilTest {

	@TempDir
	Path dir;

	/**
	 * Every call rewrites the same in.txt in the temporary directory.
	 */
	private File write(String text) throws IOException {
		return Files.writeString(dir.resolve("in.txt"), text).toFile();
	}

	@Test
	void sourceLineCounterCountsTheJavaFilesUnderSrc() throws IOException {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			// The counter runs against the working directory, so the test must run from the
			// directory that holds src.
			SourceLineCounter.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		long files;
		long lines = 0;
		// The expected total is recomputed independently: every .java file under src, with lines
		// counted as readAllLines counts them.
		try (Stream<Path> paths = Files.walk(Path.of("src"))) {
			List<Path> javaFiles = paths.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
			files = javaFiles.size();
			for (Path p : javaFiles)
				lines += Files.readAllLines(p).size();
		}
		String[] printed = bytes.toString().split("\n");
		// Only the last printed line is compared, so earlier output is ignored.
		assertEquals(lines + " lines in " + files + " files.", printed[printed.length - 1]);
	}

	@Test
	void alignmentReadsFastaAndPlainRowsUpperCase() throws Exception {
		// The sequence lines of one FASTA record are joined, blank lines are dropped and letters
		// are upper-cased.
		Alignment fasta = new Alignment(write(">a first\nac-\nde\n\n>b\nACDEF\n"));
		assertEquals(List.of("AC-DE", "ACDEF"), fasta);
		assertEquals(5, fasta.nCols());
		assertEquals("-D", fasta.streamColumn(2).map(String::valueOf).collect(Collectors.joining()));
		// toFastaRecords numbers the headers from 1 instead of keeping the original names.
		assertArrayEquals(new String[] { ">2", "ACDEF" }, fasta.toFastaRecords().get(1));

		List<String[]> records = FastaReader.getRecords(write(">a first\nac-\nde\n\n>b\nACDEF\n"));
		// FastaReader keeps the header and the letter case as read; only Alignment upper-cases.
		assertArrayEquals(new String[] { ">a first", "ac-de" }, records.get(0));

		// Plain rows are trimmed and blank lines are skipped.
		Alignment plain = new Alignment(write("acx-\n\n  bcde \n"));
		assertEquals(List.of("ACX-", "BCDE"), plain);
		// The test expects X and B to be the two wildcards, and each is replaced by a gap.
		assertEquals(2, plain.countWildcards());
		plain.replaceWildcardsWithIndels();
		assertEquals(List.of("AC--", "-CDE"), plain);
	}

	@Test
	void rowsOfUnequalWidthAreRefused() {
		InconsistentAlignmentWidthException x = assertThrows(InconsistentAlignmentWidthException.class,
			() -> new Alignment(write("ACDE\nACD\n")));
		// The message must name both widths, the first row's 4 and the offending 3.
		assertTrue(x.getMessage().contains("3") && x.getMessage().contains("4"), x.getMessage());
	}

	@Test
	void treeBinCounterCountsEachBinInOrder() {
		// Keys come back sorted, and a bin never seen counts 0 instead of failing.
		TreeBinCounter<Character> counter = StringStreamer.stream("CABAC").collect(MyCollectors.toTreeBinCounter());
		assertEquals(List.of('A', 'B', 'C'), List.copyOf(counter.keySet()));
		assertEquals(2, counter.getCountForBin('C'));
		assertEquals(0, counter.getCountForBin('Z'));
		assertEquals(5, counter.getSumOfAllCounts());
	}
}
