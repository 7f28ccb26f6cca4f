package util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

/** Class to count the lines in all the java files in  subdirectories
 *  of the source directory.
 */

public class SourceLineCounter {

	private static int fileCount = 0;
	
    private static int recurseCountLines(File file) throws IOException {
				
		System.out.println("RECURSING: " + file.getName());

		String[] names = file.list();
		if (names == null)
			throw new IOException("Cannot list " + file.getAbsolutePath());
		int	totalCount = 0;

		for (int i = 0; i < names.length; i++) {
			
			// construct the full path to names[i] and name it 'fullName'
			// if fullName is a Java file, count its lines
			// if fullName is a directory, use recursion to get the line counts in the directory tree
			// rooted at the directory file
			
			File fullName = new File(file, names[i]);
			
			// The suffix test is case-sensitive, so ".JAVA" files are skipped.
			if (fullName.isFile() && names[i].endsWith(".java") ) {
				System.out.println(fullName.getAbsolutePath());
				totalCount += countLines(fullName);
				fileCount++;
			} else if (fullName.isDirectory()) {
				System.out.println(fullName.getAbsolutePath());
				totalCount += recurseCountLines(fullName); //call recursively
			}
		}
		return totalCount;
	}
		
    /**
     * Counts every line, blank ones included; an unterminated last line still counts, and an empty
     * file gives 0.
     */
    private static int countLines(File file) throws IOException {

    	int lineCount = 0;
		// Both readers close even when a read throws.
		try (FileReader reader = new FileReader(file);
			LineNumberReader instream = new LineNumberReader(reader)) {

			while(true) {
			    String s = instream.readLine();
				if (s == null) {
				    break;
				} else {
				    lineCount++;
				}
			}
			return lineCount;
		}
    }
    
    public static void main(String args[]) {

		// Resolved against the working directory.
		File srcDir = new File("src");

		try {
	
	    	// Any IOException aborts the whole walk; no partial total is printed.
	    	int linesCounted = recurseCountLines(srcDir);

	    	System.out.println( linesCounted + " lines in " + fileCount  + " files.");

		} catch (IOException x) {
			System.out.println("STRESS " + x);
		}

		
    }

}
