/*
 * Splits a FASTA file into header and sequence pairs, reading line by line.
 */
package util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FastaReader {

	/**
	 * @return one {header line with its '>', sequence with the record's lines joined} per record.
	 * Lines before the first header belong to no record and are skipped.
	 */
	public static List<String[]> getRecords(File file) throws IOException {
		List<String[]> records = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// A header opens a record with an empty sequence; later lines, trimmed, are
				// appended to the newest record, and blank ones add nothing.
				if (line.startsWith(">"))
					records.add(new String[] { line, "" });
				else if (!records.isEmpty())
					records.get(records.size() - 1)[1] += line;
			}
		}
		return records;
	}
}
