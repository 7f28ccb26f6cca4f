/*
 * Loads equal-width aligned rows from FASTA or plain text, then streams columns, counts or
 * replaces wildcards, and exports numbered FASTA records.
 */
package util;

import exception.InconsistentAlignmentWidthException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The aligned rows, all of one width. '-' is a gap.
 */
@SuppressWarnings("serial")
public class Alignment extends ArrayList<String> {

	public static final String AMINO_ACIDS = "ACDEFGHIKLMNPQRSTVWY";

	private Alignment() { }

	/**
	 * Reads a FASTA alignment, each record one row, or a plain file with one row per non-blank line.
	 * Letters are taken upper-case.
	 */
	public Alignment(File file) throws IOException, InconsistentAlignmentWidthException {
		List<String> lines = Files.readAllLines(file.toPath()).stream()
			.map(String::trim)
			.filter(line -> !line.isEmpty())
			.collect(Collectors.toList());
		// FASTA is recognised only by the first non-blank line; the file is then read again so
		// multi-line records join into one row.
		if (!lines.isEmpty() && lines.get(0).startsWith(">")) {
			lines.clear();
			for (String[] rec : FastaReader.getRecords(file))
				lines.add(rec[1]);
		}
		for (String line : lines) {
			String row = line.toUpperCase();
			// Row 1 sets the width; the message counts rows from 1, e.g. a third row of length 7
			// against 8 names row 3.
			if (!isEmpty() && row.length() != nCols())
				throw new InconsistentAlignmentWidthException("Row " + (size()+1) + " has length " + row.length()
					+ ", but row 1 has length " + nCols());
			add(row);
		}
	}

	public int nCols() {
		return isEmpty() ? 0 : get(0).length();
	}

	public Stream<Character> streamColumn(int col) {
		return stream().map(row -> row.charAt(col));
	}

	private static boolean isWildcard(char ch) {
		// Any letter outside the 20, such as X or B, counts, but a gap does not.
		return ch != '-' && AMINO_ACIDS.indexOf(ch) < 0;
	}

	/**
	 * Counts the characters that are neither one of the 20 standard amino acids nor '-'.
	 */
	public int countWildcards() {
		return (int) stream().flatMap(StringStreamer::stream).filter(Alignment::isWildcard).count();
	}

	public void replaceWildcardsWithIndels() {
		// Each wildcard becomes one '-', so row widths and columns stay unchanged.
		replaceAll(row -> StringStreamer.stream(row)
			.map(ch -> isWildcard(ch) ? "-" : "" + ch)
			.collect(Collectors.joining()));
	}

	/**
	 * @return {">1", row 1}, {">2", row 2}, ...
	 */
	public List<String[]> toFastaRecords() {
		List<String[]> records = new ArrayList<>();
		for (int i = 0; i < size(); i++)
			records.add(new String[] { ">" + (i+1), get(i) });
		return records;
	}

	public static Alignment makeTinyInstance() {
		// Built through the private constructor, skipping the width check; in a ProfileHMM its
		// gaps make D_2, D_4 and D_7 hard, and D_7 leads to STOP.
		Alignment alignment = new Alignment();
		alignment.add("ACDE-GHK");
		alignment.add("AC--FGHK");
		alignment.add("ACDEFGWK");
		alignment.add("SC--FGH-");
		return alignment;
	}
}
