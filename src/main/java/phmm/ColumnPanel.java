/*
 * Renders a Swing panel that summarizes one column of an alignment as a small bar chart. The
 * constructor counts the column's non-gap characters and precomputes, for each character, a bar
 * whose width is that character's share of the count. paintComponent then draws the column's
 * match-state name centered at the top and, below it, each character with its bar. Both passes
 * walk the characters in the same sorted order and step the baseline by the same amount, so each
 * letter lines up with its precomputed bar.
 */
package phmm;

import hmm.ProfileHMM;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.swing.JPanel;

import util.Alignment;
import util.MyCollectors;
import util.TreeBinCounter;

public class ColumnPanel extends JPanel {
	
	// Layout
	private static final Font AA_FONT = new Font(Font.MONOSPACED, Font.BOLD, 14);
	private static final Font NAME_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 14);
	private static final int LEFT_MARGIN = 6;
	private static final int BAR_LEFT = 16;
	private static final int BAR_MAX_WIDTH = 75;
	private static final int RIGHT_MARGIN = 6;
	/**
	 * Works out to 6 + 10 + 75 + 6 = 97 pixels, enough for the margin, the letter and a full-width
	 * bar.
	 */
	private static final int PREF_WIDTH = 
			LEFT_MARGIN + (BAR_LEFT-LEFT_MARGIN) + BAR_MAX_WIDTH + RIGHT_MARGIN;
	private static final int BAR_HEIGHT = 13;
	private static final int TOP_BASELINE = 21;
	/**
	 * Vertical step between rows: the bar height plus 5 pixels of spacing.
	 */
	private static final int BASELINE_DELTA = BAR_HEIGHT+5;
	private static final int BOTTOM_MARGIN = 12;
	
	private static final Color BG = new Color(180, 230, 255);
	private static final Color BAR_FILL = Color.BLUE;
	
	// Attributes
	private ProfileHMM profileHmm;
	private int colNum;
	private TreeBinCounter<Character> rawCounts;
	private TreeMap<Character, Rectangle> charToBarBounds;
	
	// Construct the object.
	ColumnPanel(ProfileHMM profileHmm, Alignment alignment, int colNum) {
		this.profileHmm = profileHmm;
		this.colNum = colNum;
		
		setOpaque(true);
		
		// Set up the raw counts attribute. Ignore gap characters when determining
		// frequencies.
		Stream<Character> colStrm = alignment.streamColumn(colNum);
		// Gaps are dropped before counting, so bar widths are shares of the residues actually
		// present.
		Stream<Character> nonGapColStrm = colStrm.filter(ch -> ch != '-');
		rawCounts = nonGapColStrm.collect(MyCollectors.toTreeBinCounter());
		// Held as a float so the division below gives a fraction rather than integer zero. If the
		// column is all gaps there are no keys, so the loop never divides.
		float countTotal = rawCounts.getSumOfAllCounts();
		
		// Create text and rectanges.
		int baseline = TOP_BASELINE + BASELINE_DELTA;
		// Sorted by character, which fixes the row order that paintComponent repeats.
		charToBarBounds = new TreeMap<Character, Rectangle>();
		for (Character aa : rawCounts.keySet()) {
			if (aa == '-')
				continue;
			long rawCount = rawCounts.getCountForBin(aa);
			float fracCount = rawCount / countTotal;
			// For example, 3 'A' out of 4 residues gives 0.75 * 75 = 56.25, which rounds to 56
			// pixels.
			int barWidthPix = Math.round(fracCount * BAR_MAX_WIDTH);
			// The first row's baseline is 21 + 18 = 39, so its bar's top is 39 - 13 + 2 = 28,
			// which places the bar alongside the letter's glyph.
			Rectangle bounds = new Rectangle(BAR_LEFT, baseline-BAR_HEIGHT+2, 
					barWidthPix, BAR_HEIGHT);
			charToBarBounds.put(aa, bounds);
			baseline += BASELINE_DELTA ;
		}
	}
	
	// Get the panel's preferred size for a given number of rows in the alignment.
	static Dimension getPreferredSizeForNRows(int nAlignmentRows) {
		// For example, 5 rows give 21 + 5*18 + 12 = 123 pixels.
		int h = TOP_BASELINE + (nAlignmentRows*BASELINE_DELTA) + BOTTOM_MARGIN;
		return new Dimension(PREF_WIDTH, h);
	}
	
	// Get the number of non-gap rows in the column.
	Integer getNNonGapRows() {
		// Returns the counter's size as it stands.
		return rawCounts.size();
	}
	
	@Override public String getName() {
		return profileHmm.colNumToMatchName(colNum);
	}
	
	@Override public void paintComponent(Graphics g) {
		g.setColor(BG);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// Draw the column name in the center of the panel.
		g.setFont(NAME_FONT);
		Graphics2D g2 = (Graphics2D) g;
		String name = getName();
		int sw = g2.getFontMetrics().stringWidth(name);
		// Centers the name horizontally. The y position uses the top baseline only.
		int xName = (getWidth()-sw) / 2;
		int baseline = TOP_BASELINE;
		g2.setColor(Color.BLACK);
		g2.drawString(name, xName, baseline);
		
		// Draw the rest of the elements for this panel.
		g.setFont(AA_FONT);
		for (Character aa : charToBarBounds.keySet()) {
			// The baseline is advanced before drawing, so the first letter lands at 39, matching
			// the bar rectangles built in the constructor.
			baseline += BASELINE_DELTA;
			g2.setColor(Color.BLACK);
			g2.drawString("" + aa, LEFT_MARGIN, baseline);
			g2.setColor(BAR_FILL);
			g2.fill(charToBarBounds.get(aa));
		}
	}
	
	static void sop(Object x) {
		System.out.println(x);
	}
	
	public static void main(String[] args) {
		PHMMFrame.main(args);
	}
}
