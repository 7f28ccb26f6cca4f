/*
 * Builds a Swing window around a profile HMM trained from a sequence alignment, and scores
 * sequences against that model with the Viterbi algorithm. main loads the alignment from a path
 * argument or a file chooser, then builds the frame, which draws the model in a PHMMPanel. The
 * Viterbi button reads the selected data option and opens a ViterbiDialog. That dialog collects
 * sequences from one of four sources: the training alignment, sequences emitted by the model,
 * random amino-acid strings, or a FASTA file. It scores each sequence, shows the results and can
 * export them. The inner dialogs share the frame's model, panel, option combo and log-odds
 * checkbox.
 */
package phmm;

import exception.InconsistentAlignmentWidthException;

import hmm.HMMException;
import hmm.ProfileHMM;
import hmm.ViterbiReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import util.Alignment;
import util.FastaReader;
import util.Pair;
import util.StringStreamer;

/**
 * The frame is its own listener for the four top-row buttons, and actionPerformed tells them apart
 * by event source.
 */
public class PHMMFrame extends JFrame implements ActionListener
{
	/**
	 * The model that ViterbiDialog uses both to score sequences and to generate them.
	 */
	private ProfileHMM profileHmm;
	/**
	 * Besides drawing the model, the panel supplies the training alignment that is displayed and
	 * scored.
	 */
	private PHMMPanel mainPan;

	private JButton aboutBtn;
	private JButton alignmentBtn;

	private JButton viterbiBtn;
	/**
	 * The selection is read twice: once in showViterbiScores and again in the ViterbiDialog
	 * constructor.
	 */
	private JComboBox<ViterbiDataOption> viterbiCombo;
	/**
	 * Read again on each scoring pass, so toggling it only matters when a new dialog computes
	 * scores.
	 */
	private JCheckBox logOddsCbox;
	
	private JButton quitBtn;

	/**
	 * toString turns the constant name into a label, for example Generated_sequences becomes "10
	 * Generated sequences"; the 10 matches the ten sequences ViterbiDialog builds for those
	 * options.
	 */
	private enum ViterbiDataOption {
		Training_set, Generated_sequences, Random_sequences, Fasta;
		@Override public String toString() {
			String s = name().replace('_', ' ');
			if (this == Generated_sequences || this == Random_sequences)
				s = "10 " + s;
			return s;
		}
		
		/**
		 * True only for the two options whose sequence lengths are drawn from a user-given mean
		 * and standard deviation.
		 */
		boolean needsLengthSpec() {
			if (this != Generated_sequences && this != Random_sequences)
				return false;
			return true;
		}
	}

	
	public PHMMFrame (Alignment alignment)
	{
		this (new ProfileHMM (alignment));
	}


	public PHMMFrame (ProfileHMM phmm)
	{
		profileHmm = phmm;
		setLocation (100, 100);
		// The title gives the state counts, pluralising "delete state" unless the count is exactly
		// 1, and is prefixed by the model name when there is one.
		String title = phmm.getNMatchStates() + " match states, " 
		+ phmm.getNInsertStates () + " insert states, " 
		+ phmm.getNHardDeleteStates() + " delete state";
		if (phmm.getNHardDeleteStates() != 1)
			title += "s";
		if (phmm.getName() != null)
			title = phmm.getName() + "   " + title;
		setTitle (title);
		
		JPanel north = new JPanel ();
		
		aboutBtn = new JButton ("About...");
		aboutBtn.addActionListener (this);
		north.add (aboutBtn);
		
		alignmentBtn = new JButton ("Training alignment...");
		alignmentBtn.addActionListener (this);
		north.add (alignmentBtn);
		
		JPanel viterbiSubpan = new JPanel ();
		viterbiBtn = new JButton ("Viterbi scores for...");
		viterbiBtn.addActionListener (this);
		viterbiSubpan.add (viterbiBtn);
		viterbiSubpan.setToolTipText ("Caution: might take a few minutes");
		
		viterbiCombo = new JComboBox<ViterbiDataOption> (ViterbiDataOption.values ());
		viterbiSubpan.add (viterbiCombo);
		
		logOddsCbox = new JCheckBox ("Log Odds");
		viterbiSubpan.add (logOddsCbox);
		
		viterbiSubpan.setBorder (BorderFactory.createLineBorder(Color.BLACK));
		
		north.add (viterbiSubpan);
		
		quitBtn = new JButton ("Quit");
		quitBtn.addActionListener (this);
		north.add (quitBtn);
		
		add (north, BorderLayout.NORTH);
		
		mainPan = new PHMMPanel (phmm);
		
		// Only horizontal scrolling is allowed; the preferred width is fixed at 1000 while the
		// height comes from the panel.
		JScrollPane spane = new JScrollPane (mainPan,
			JScrollPane.VERTICAL_SCROLLBAR_NEVER,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		spane.setPreferredSize (new Dimension (1000, spane.getPreferredSize().height));
		
		add (spane, BorderLayout.CENTER);

		pack ();
	}
	
	
	/**
	 * Either returns an alignment with wildcards already replaced, or ends the process: exit 0 on
	 * cancel or a missing file, exit 1 on inconsistent row widths.
	 */
	private static Alignment browseForTrainingAlignment() throws IOException,InconsistentAlignmentWidthException {
		JFileChooser chooser = new JFileChooser ();
		File cwd = new File("data/Alignments");
		if (!cwd.exists())
			cwd = new File(".");
		if (cwd.exists())
			chooser.setCurrentDirectory (cwd);
		int choice = chooser.showOpenDialog(null);
		if (choice != JFileChooser.APPROVE_OPTION) {
			System.exit(0);
		}
		File f = chooser.getSelectedFile();
		if (!f.exists()) {
			JOptionPane.showMessageDialog(null, "No such file: " + f.getAbsolutePath());
			System.exit(0);
		}
		try {
			Alignment al = new Alignment (f);
			// Non-standard characters are turned into indels before the alignment reaches the
			// model.
			if (al.countWildcards() > 0) {
				String s = "Alignment contains non-standard amino acid characters (maybe wildcards).";
				s += "Replacing with indels.";
				JOptionPane.showMessageDialog(null, s);
				al.replaceWildcardsWithIndels();
			}
			return al;
		} catch (InconsistentAlignmentWidthException x) {
			String err = "Inconsistent alignment width ... did you forget to align your training set?";
			JOptionPane.showMessageDialog(null, err);
			System.exit(1);
			assert false;
			return null;
		}
	}
	

	@Override public void actionPerformed (ActionEvent e)
	{
		if (e.getSource() == quitBtn)
			System.exit(0);
		else if (e.getSource() == alignmentBtn)
			showTrainingAlignment();
		else if (e.getSource() == viterbiBtn) {
			try {
				showViterbiScores();
			} catch (HMMException x) {
				JOptionPane.showMessageDialog (this, x.getMessage());
			}
		}
		else if (e.getSource() == aboutBtn)
			showAboutDialog();
	}
	
	

	/**
	 * Shows a fixed credits text in a message dialog.
	 */
	private void showAboutDialog ()
	{
		String s = "PHI-FO-PHMM: Jane Doe's Implementation of a Fully Operational Profile Hidden Markov Model";
		s += "\nCopyright (c) 2018 Jane Doe";
		s += "\nContact the author at author@mail.example for non-commercial use rights";
		JOptionPane.showMessageDialog (this, s);
	}
	
	
	private void showTrainingAlignment ()
	{
		new TrainingAlignmentDialog().setVisible(true);
	}
	
	
	/**
	 * Shows each aligned sequence as its own label in a single-column grid, padded with two spaces
	 * on each side.
	 */
	private class TrainingAlignmentDialog extends JDialog implements ActionListener
	{
		TrainingAlignmentDialog ()
		{
			Alignment alignment = mainPan.getAlignment ();
			
			JPanel labelsPan = new JPanel (new GridLayout (0, 1));
			int fontSize = 20;
			// The large font is used only for small alignments; for example, 10 rows of width 15
			// give 40 points, while 25 rows give 20. The first row's length stands for all rows.
			if (alignment.size() < 20 && alignment.get(0).length() < 20)
				fontSize = 40;
			Font font = new Font ("Monospaced", Font.PLAIN, fontSize);
			
			for (String seq : alignment) {
				JLabel label = new JLabel ("  " + seq + "  ");
				label.setFont (font);
				labelsPan.add (label);
			}
			
			JScrollPane spane = new JScrollPane (labelsPan,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			add (spane, BorderLayout.CENTER);
			
			JPanel south = new JPanel ();
			
			JButton okBtn = new JButton ("Ok");
			okBtn.addActionListener(this);
			south.add (okBtn);
			
			add (south, BorderLayout.SOUTH);
			
			pack ();
		}
		
		@Override public void actionPerformed (ActionEvent e)
		{
			// Ok only hides the dialog; it is not disposed.
			setVisible (false);
		}
	}
	
	
	private void showViterbiScores () throws HMMException
	{
		ViterbiDataOption option = (ViterbiDataOption) viterbiCombo.getSelectedItem();

		if (option == ViterbiDataOption.Fasta) {
			JFileChooser chooser = new JFileChooser ();
			// When the preferred folder is missing, the chooser starts in the working directory.
			File cwd = new File ("/Users/jdoe/Homework/HW4");
			if (!cwd.exists())
				cwd = new File(".");
			if (cwd.exists())
				chooser.setCurrentDirectory (cwd);
			if (chooser.showOpenDialog (this) != JFileChooser.APPROVE_OPTION)
				return;
			try {
				List<String[]> fastaRecs = FastaReader.getRecords (chooser.getSelectedFile());
				for (String[] rec : fastaRecs) {
					// Sequences are upper-cased and then stripped of the letters B, J, O, U, X and
					// Z, so "mkxv" becomes "MKV" before scoring.
					rec[1] = rec[1].toUpperCase();
					rec[1] = StringStreamer.stream (rec[1])
						.map (ch -> ""+ch)
						.filter (sch -> !"BJOUXZ".contains(sch))
						.collect (Collectors.joining ());
				}
				new ViterbiDialog (fastaRecs).setVisible (true);
			} catch (IOException x) {
				String err = "Trouble with file: " + x.getMessage();
				JOptionPane.showMessageDialog (this, err);
			}
		}
		else {
			try {
				// Passing null makes the dialog build its own sequences for the selected option.
				new ViterbiDialog (null).setVisible (true);
			} catch (NumberFormatException x) {
				// The length dialog was closed without Apply, so nothing is scored.
			}
		}
	}
	
	
	/**
	 * Builds and scores a sequence list in its constructor, then offers export. fastaRecs and
	 * viterbiScores stay index-aligned.
	 */
	private class ViterbiDialog extends JDialog implements ActionListener
	{
		private JButton exportTSVBtn;
		private JButton exportFastaBtn;
		private JButton okBtn;
		private JTextArea ta;
		/**
		 * Created lazily on the first length draw.
		 */
		private Random random;
		/**
		 * Holds {mean, sd}; it is set only for options that need a length specification.
		 */
		private double[] ms;
		/**
		 * Each record is {header, sequence}, and the header starts with '>'.
		 */
		private List<String[]> fastaRecs;
		private List<Double> viterbiScores;
		/**
		 * A snapshot of the checkbox taken at scoring time, so export labels match the scores even
		 * if the box changes later.
		 */
		private boolean logOddsScores;
		
		  //——————————————————————————————————————————————————————————
		 //  Evaluate Viterbi score for all the given sequences ... //
		//  …or for the selected option's own sequences if null is passed for fastaRecs.
		public ViterbiDialog (List<String[]> fastaRecs) throws HMMException
		{
			this.fastaRecs = fastaRecs;
			ViterbiDataOption option = (ViterbiDataOption)
				viterbiCombo.getSelectedItem();
			assert fastaRecs == null || option == ViterbiDataOption.Fasta;
			setTitle ("Viterbi scores for " + option);
			
			// The length dialog is modal, so setVisible blocks until Apply has checked both fields
			// as numbers or the dialog is closed; closed unchecked, the read throws
			// NumberFormatException and showViterbiScores shows no scores.
			if (option.needsLengthSpec()) {
				LengthSpecDialog dia = new LengthSpecDialog ();
				dia.setVisible (true);
				ms = dia.getMeanAndSd();
			}
			
			JPanel south = new JPanel ();
			exportTSVBtn = new JButton ("Export TSV...");
			exportTSVBtn.addActionListener (this);
			south.add (exportTSVBtn);
			
			exportFastaBtn = new JButton ("Export Fasta...");
			exportFastaBtn.addActionListener (this);
			south.add (exportFastaBtn);
			
			okBtn = new JButton ("Ok");
			okBtn.addActionListener(this);
			south.add (okBtn);
			add (south, BorderLayout.SOUTH);
			
			ta = new JTextArea (25, 80);
			ta.setEditable (false);
			JScrollPane spane = new JScrollPane (ta,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			add (spane, BorderLayout.CENTER);
			
			// Every branch ends in updateTA, which needs fastaRecs filled in first.
			switch (option) {
				case Training_set:
					updateTA (mainPan.getAlignment());
					break;
				case Generated_sequences:
					// Ten sequences emitted by the model, each made by joining its emitted
					// amino-acid characters, with headers ">1" to ">10".
					this.fastaRecs = new ArrayList<> ();
					for (int i=1; i<=10; i++) {
						int len = randomGaussianLength ();
						String seq = randomProtein (len);
						Pair<List<Character>, List<String>> generated = profileHmm.generate();
						List<Character> aas = generated.getFirst();
						seq = aas.stream()
							.map (e -> e.toString())
							.collect (Collectors.joining ());
						this.fastaRecs.add (new String[] {">"+i, seq});
					}
					updateTA ();
					break;
				case Random_sequences:
					// Ten strings of uniformly random amino acids, each with a Gaussian-drawn
					// length.
					this.fastaRecs = new ArrayList<> ();
					for (int i=1; i<=10; i++) {
						int len = randomGaussianLength ();
						String seq = randomProtein (len);
						this.fastaRecs.add (new String[] {">"+i, seq});
					}
					updateTA ();
					break;
				case Fasta:
					updateTA ();
					break;
					
			}

			pack ();
		}

		
		/**
		 * Clears the text area and the score list, then scores each record in order, appending it
		 * to the text area and to stdout. It ends by putting the min and max scores in the title,
		 * for example "Min, max Viterbi scores = 0.2, 0.5". With no records, both appear as null.
		 */
		private void updateTA () throws HMMException
		{
			assert fastaRecs != null : "null fastaRecs";
			ta.setText ("");
			viterbiScores = new ArrayList<> ();
			logOddsScores = logOddsCbox.isSelected();
			Double minScore = null;
			Double maxScore = null;
			for (String[] rec : fastaRecs) {
				sop ("*******  " + rec[0]
					+ " length=" + rec[1].length());
				ta.append (" " + rec[0] + "\n " + rec[1] + "\n");
				// Gap characters are kept in the displayed text but removed before scoring, so
				// "MK-V" is scored as "MKV".
				String seq = rec[1].replace("-", "");
				ViterbiReport<String> report = logOddsCbox.isSelected()
					? profileHmm.viterbiWithLogOdds (seq)
					: profileHmm.viterbi (seq);
				// A null report is recorded as a score of 0.
				double vscore = (report == null) ? 0 
					: (logOddsCbox.isSelected())
						? report.getLogOdds().get() : report.getProbability();
				ta.append (" Viterbi score = " + vscore + "\n");
				sop (" .. score = " + vscore);
				viterbiScores.add (vscore);
				if (minScore == null || vscore < minScore)
					minScore = vscore;
				if (maxScore == null || vscore > maxScore)
					maxScore = vscore;
			}
			String title = "Min, max ";
			if (logOddsCbox.isSelected())
				title += "log ";
			title += "Viterbi scores = " + minScore + ", " + maxScore;
			setTitle (title);
		}


		private void updateTA (Alignment alignment) throws HMMException
		{
			assert alignment != null;
			// Converts the alignment rows into records so the shared scoring loop can run on them.
			fastaRecs = alignment.toFastaRecords ();
			updateTA ();
		}
		
		
		/**
		 * Returns mean + sd × N(0,1), rounded. For example, mean 100, sd 10 and a draw of 1.26
		 * give 112.6, which rounds to 113. Results can be zero or negative, and randomProtein then
		 * returns an empty string.
		 */
		private int randomGaussianLength ()
		{
			try {
				if (random == null)
					random = new Random ();
				double r = random.nextGaussian ();
				r *= ms[1];
				r += ms[0];
				return (int) Math.round (r);
			} catch (NumberFormatException x) {
				String err = "Invalid number: " + x.getMessage();
				JOptionPane.showMessageDialog (this, err);
				return -1;
			}
		}
		
		
		/**
		 * Writes one entry per score. A TSV line is "header<TAB>score<TAB>sequence". A FASTA entry
		 * becomes ">Viterbi Score=0.5__1" followed by the sequence, for header ">1".
		 */
		@Override public void actionPerformed(ActionEvent e) 
		{
			if (e.getSource() == okBtn)
				setVisible(false);
			else if (e.getSource() == exportFastaBtn || e.getSource() == exportTSVBtn) {
				final boolean tsv = e.getSource() == exportTSVBtn;
				JFileChooser chooser = new JFileChooser ();
				File cwd = new File("data/Alignments");
				if (cwd.exists())
					chooser.setCurrentDirectory (cwd);
				int choice = chooser.showSaveDialog(this);
				if (choice != JFileChooser.APPROVE_OPTION)
					return;
				File f = chooser.getSelectedFile();
				// Replacing an existing file needs an explicit Yes; any other answer cancels the
				// export.
				if (f.exists()) {
					int conf = JOptionPane.showConfirmDialog(this, "File already exists. Overwrite?", null, JOptionPane.YES_NO_OPTION);
					if (conf != JOptionPane.YES_OPTION)
						return;
				}
				// try-with-resources closes the writer even when a write fails partway.
				try (FileWriter fw = new FileWriter (f)) {
					for (int i=0; i<viterbiScores.size(); i++) {
						String[] fastaRec = fastaRecs.get(i);
						Double score = viterbiScores.get(i);
						// The prefix follows the checkbox state used when the scores were computed.
						String prefix = logOddsScores
							? "Log-Viterbi Score=" : "Viterbi Score=";
						String s = tsv
							? fastaRec[0] + "\t" + score + "\t" + fastaRec[1] + "\n"
							: ">" + prefix + score + "__" + fastaRec[0].substring(1) + "\n" + fastaRec[1] + "\n";
						fw.write (s);
					}
				} catch (IOException x) {
					String err = "Trouble writing: " + x.getMessage();
					JOptionPane.showMessageDialog(this, err);
				}
			}
		}
	}
	
	
	/**
	 * A modal prompt for length mean and standard deviation. Enter in either field acts like
	 * Apply.
	 */
	private class LengthSpecDialog extends JDialog implements ActionListener
	{
		JTextField meanLenTF;
		JTextField sdLenTF;
		JButton okBtn;
		
		LengthSpecDialog ()
		{
			setModal (true);
			
			JPanel north = new JPanel ();
			JPanel meanStrip = new JPanel ();
			meanStrip.add (new JLabel ("Mean length:"));
			meanLenTF = new JTextField (3);
			meanLenTF.addActionListener (this);
			meanStrip.add (meanLenTF);
			north.add (meanStrip);
			JPanel sdStrip = new JPanel ();
			sdStrip.add (new JLabel ("Length stdev:"));
			sdLenTF = new JTextField (4);
			sdLenTF.addActionListener (this);
			sdStrip.add (sdLenTF);
			north.add (sdStrip);
			add (north, BorderLayout.NORTH);

			JPanel south = new JPanel ();
			okBtn = new JButton ("Apply");
			okBtn.addActionListener(this);
			south.add (okBtn);
			add (south, BorderLayout.SOUTH);
			
			pack ();
		}
		
		/**
		 * Hides the dialog only when both fields parse as numbers; otherwise it names the bad
		 * field and stays open.
		 */
		@Override public void actionPerformed (ActionEvent e)
		{
			try {
				Double.parseDouble (meanLenTF.getText().trim());
			} catch (NumberFormatException x) {
				JOptionPane.showMessageDialog (this, "Invalid Mean Length: " + meanLenTF.getText().trim());
				return;
			}
			try {
				Double.parseDouble (sdLenTF.getText().trim());
			} catch (NumberFormatException x) {
				JOptionPane.showMessageDialog (this, "Invalid Length Std Dev: " + sdLenTF.getText().trim());
				return;
			}
			setVisible (false);
		}
		
		/**
		 * Parses the fields again and throws NumberFormatException if they were never validated.
		 */
		double[] getMeanAndSd ()
		{
			double mean = Double.parseDouble (meanLenTF.getText().trim());
			double sd = Double.parseDouble (sdLenTF.getText().trim());
			return new double[] {mean, sd};
		}
	}
	
	
	/**
	 * Builds a string of len characters chosen uniformly from Alignment.AMINO_ACIDS; if len is 0
	 * or less, it returns an empty string.
	 */
	private String randomProtein (int len)
	{
		String s = "";
		for (int i=0; i<len; i++) {
			// Math.random lies in [0,1), so the index runs from 0 to length-1.
			int index = (int)(Alignment.AMINO_ACIDS.length()*Math.random());
			s += Alignment.AMINO_ACIDS.charAt(index);
		}
		return s;
	}


	public static PHMMFrame makeTinyInstance ()
	{
		// Builds a frame from the small built-in alignment.
		return new PHMMFrame (Alignment.makeTinyInstance());
	}
	
	
	static void sop (Object x)
	{
		// Prints the per-sequence progress log to stdout.
		System.out.println (x);
	}


	/**
	 * A path argument is loaded directly and any failure exits with 1. Without an argument the
	 * user browses for a file, and errors thrown from browsing exit with 2.
	 */
	public static void main (String[] args)
	{
		Alignment al = null;
		if (args.length > 0) {
			File alf = new File(args[0]);
			if (!alf.exists()) {
				String err = "No such file: " + alf.getAbsolutePath();
				JOptionPane.showMessageDialog (null, err);
				System.exit (1);
			}
			try {
				al = new Alignment (alf);
			} catch (InconsistentAlignmentWidthException|IOException x) {
				JOptionPane.showMessageDialog (null, x.getMessage());
				System.exit (1);
			}
		}
		else {
			try {
				al = browseForTrainingAlignment ();
			} catch (InconsistentAlignmentWidthException|IOException x) {
				JOptionPane.showMessageDialog (null, x.getMessage());
				System.exit (2);
			}
		}

		new PHMMFrame (al).setVisible (true);
	}
}
