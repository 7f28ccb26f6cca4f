/*
 * Draws a profile HMM as a row of equally sized column panels, one per alignment column, with
 * delete-state circles above them, insert-state shapes below, and start and stop markers at either
 * end, joined by connector lines. The constructor builds the painters at far off-screen positions
 * and adds the column panels as children. The nested layout manager centres the columns and then
 * places every painter relative to the first column, creating the start and stop painters as it
 * goes. Connector drawing reads the start and stop centres, so layout must run before painting. A
 * resize listener forces a fresh layout so painter positions follow the panel size.
 */
package phmm;

import hmm.DiscreteProbabilityDistribution;
import hmm.ProfileHMM;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import util.Alignment;
import util.LayoutAdapter;

class PHMMPanel extends JPanel {

	private static final int H_MARGIN = 45;
	private static final int V_MARGIN = 25;
	private static final int COLUMN_H_GAP = 25;
	private static final Color BG = Color.WHITE;
	private static final int STATE_RADIUS = 33;
	private static final int DELETE_TO_COL_V_GAP = 73;
	private static final Color CONNECTOR_COLOR = Color.BLACK;
	private static final Stroke CONNECTOR_STROKE = new BasicStroke(2.0f);

	private ProfileHMM phmm;

	private ArrayList<ColumnPanel> columnPanels;
	private ArrayList<DeleteStatePainter> deleteStatePainters;
	private ArrayList<InsertStatePainter> insertStatePainters;

	private StartStatePainter startState;
	private StopStatePainter stopState;

	/**
	 * Builds one delete painter per column and nCols + 1 insert painters. For each hard delete
	 * state it records exit path lengths as column offsets to each transition destination.
	 */
	PHMMPanel(final ProfileHMM phmm) {
		this.phmm = phmm;
		final int nCols = getAlignment().nCols();


		deleteStatePainters = new ArrayList<DeleteStatePainter>();
		for (int col = 0; col < nCols; col++) {
			final String delStateName = phmm.colNumToDeleteName(col);
			final boolean hard = phmm.isHardDeleteState(delStateName);
			// Painters sit far off-screen until layoutContainer gives them real centres.
			final DeleteStatePainter delPtr = new DeleteStatePainter(-1000000, -1000000, STATE_RADIUS, hard);
			delPtr.setName("D" + col);
			deleteStatePainters.add(delPtr);
			if (hard) {
				final DiscreteProbabilityDistribution<String> transitionsFromThisDel =
					phmm.getOriginalTransitionDistribution().get(delStateName);
				assert transitionsFromThisDel != null;
				for (final String destName: transitionsFromThisDel.keySet()) {
					// A stop destination counts as column nCols; any other destination's column is
					// parsed from the characters after its first two. For example, from column 2 a
					// destination parsed as 5 gives delta 3.
					final int destCol = ProfileHMM.isStopState(destName) ? nCols : Integer.parseInt(destName.substring(2));
					final int delta = destCol - col;
					delPtr.addExitPathLength(delta);
				}
			}
		}


		insertStatePainters = new ArrayList<InsertStatePainter>();
		// Insert i lies before column i, so there is one before the first column and one after the
		// last.
		for (int i = 0; i < nCols + 1; i++) {
			final InsertStatePainter insPtr = new InsertStatePainter(-1000000, -1000000, STATE_RADIUS);
			insPtr.setName(phmm.colNumToInsertName(i));
			insertStatePainters.add(insPtr);
		}

		columnPanels = new ArrayList<ColumnPanel>();
		for (int i = 0; i < nCols; i++) {
			final ColumnPanel colPan = new ColumnPanel(phmm, getAlignment(), i);
			colPan.setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));
			columnPanels.add(colPan);
		}

		// The largest count of non-gap rows sets one preferred size shared by every column panel.
		// With no columns the Optional is empty and get throws.
		final int maxRows = columnPanels.stream().map(pan -> pan.getNNonGapRows()).max((i, j) -> i - j).get();
		final Dimension pref = ColumnPanel.getPreferredSizeForNRows(maxRows);
		setLayout(new Lom());
		for (final ColumnPanel pan: columnPanels) {
			pan.setPreferredSize(pref);
			add(pan);
		}

		addComponentListener(new CompoLis());

	}

	/**
	 * Fills the background, then draws connectors before the state shapes so the shapes cover the
	 * line ends. Only hard delete states are drawn.
	 */
	@Override
	public void paintComponent(final Graphics g) {
		g.setColor(BG);
		g.fillRect(0, 0, getWidth(), getHeight());

		final Graphics2D g2 = (Graphics2D) g;
		paintConnectors(g2);

		deleteStatePainters.stream().filter(dsp -> dsp.isHard())
			.forEach(dsp -> dsp.paint(g2));
		insertStatePainters.stream().forEach(isp -> isp.paint(g2));
		if (startState != null)
			startState.paint(g2);
		if (stopState != null)
			stopState.paint(g2);
	}

	private void paintConnectors(final Graphics2D g2) {
		g2.setColor(CONNECTOR_COLOR);
		// The caller's stroke is saved here and restored at the end so the thick connector stroke
		// does not leak into later painting.
		final Stroke cachedStroke = g2.getStroke();
		g2.setStroke(CONNECTOR_STROKE);

		// start state to stop state
		drawLine(g2, startState.getCenter(), stopState.getCenter());

		// inserts
		for (int i = 0; i < insertStatePainters.size(); i++) {
			final InsertStatePainter inst = insertStatePainters.get(i);
			final Point instCenter = inst.getCenter();
			// Insert i connects back to column i - 1, or to start when i is 0.
			final Point fromCenter = i == 0 ? startState.getCenter() :
				getCenter(columnPanels.get(i - 1));
			drawLine (g2, instCenter, fromCenter);
			// The last insert connects forward to stop; every other insert connects to column i.
			final Point toCenter = i == insertStatePainters.size() - 1 ? stopState.getCenter() :
				getCenter(columnPanels.get(i));
			drawLine (g2, instCenter, toCenter);

			final int bboxX = instCenter.x - STATE_RADIUS;
			final int bboxY = instCenter.y;

			// The oval's top edge is at the insert centre, so the circle hangs below it. For a
			// centre of (100, 300) and radius 33, it spans x 67 to 133 and y 300 to 366.
			g2.drawOval(bboxX, bboxY, 2 * STATE_RADIUS, 2 * STATE_RADIUS);
		}

		// hard delete states
		for (int i = 0; i < deleteStatePainters.size(); i++) {
			final DeleteStatePainter delst = deleteStatePainters.get(i);
			if (delst.isHard()) {
				final Point delstCenter = delst.getCenter();
				final Point fromCenter = i == 0 ? startState.getCenter() :
					getCenter(columnPanels.get(i - 1));
				drawLine(g2, delstCenter, fromCenter);
				for (final int len : delst.getExitPathLengths()) {
					// An offset that reaches nCols, which is the last insert index, ends at stop.
					// For example, with i = 2, len = 3 and nCols = 5, the line goes to stop rather
					// than to a column.
					final Point destCenter = i + len == insertStatePainters.size() - 1 ? stopState.getCenter() :
						getCenter(columnPanels.get(i + len));
					drawLine(g2, delstCenter, destCenter);
				}
			}
		}

		// soft delete states
		for (int i = 0; i < deleteStatePainters.size(); i++) {
			final DeleteStatePainter delst = deleteStatePainters.get(i);
			if (!delst.isHard()) {
				final Point delstCenter = delst.getCenter();
				final Point fromCenter = i == 0 ? startState.getCenter() :
					getCenter(columnPanels.get(i - 1));
			}
		}


		g2.setStroke(cachedStroke);
	}

	private void drawLine(final Graphics g, final Point p1, final Point p2) {
		g.drawLine(p1.x, p1.y, p2.x, p2.y);
	}

	/**
	 * Computes the centre from the component's bounds, in this panel's coordinates.
	 */
	private Point getCenter(final Component comp) {
		return new Point(comp.getX() + comp.getWidth() / 2, comp.getY() + comp.getHeight() / 2);
	}



	/**
	 * Lays out the panel and sizes it. Every method reads columnPanels and takes the width from
	 * the first column, so at least one column is required.
	 */
	private class Lom extends LayoutAdapter {

		private int getHeightOfTallestColumn() {
			return columnPanels.stream()
				.map(pan -> pan.getPreferredSize().height)
				.max(Integer::compare).get();
		}

		private int getClusterWidth() {
			final Dimension colPref = columnPanels.get(0).getPreferredSize();
			final int nCols = columnPanels.size();
			// With 4 columns 80 px wide, the width is 4*80 + 3*25 = 395.
			return nCols * colPref.width + (nCols - 1) * COLUMN_H_GAP;
		}

		@Override
		public Dimension preferredLayoutSize(final Container parent) {
			int clusterWidth = getClusterWidth();
			// Makes room for the start and stop shapes, one diameter each, and their gaps to the
			// columns.
			clusterWidth += 4 * STATE_RADIUS + 2 * COLUMN_H_GAP;

			final int prefW = H_MARGIN + clusterWidth + H_MARGIN;

			final int maxColHeightPix = getHeightOfTallestColumn();
			// Stacks the margins, the delete row, a gap, the tallest column, a gap and the insert
			// row.
			int prefH = V_MARGIN + 2 * STATE_RADIUS + DELETE_TO_COL_V_GAP + maxColHeightPix + DELETE_TO_COL_V_GAP
				+ 3 * STATE_RADIUS + V_MARGIN;

			// provision for maybe extra rows in column panels
			prefH += 30;

			return new Dimension(prefW, prefH);
		}

		@Override
		public void layoutContainer(final Container parent) {
			final Dimension colPref = columnPanels.get(0).getPreferredSize();
			final int maxColHeightPix = getHeightOfTallestColumn();

			final int clusterWidth = getClusterWidth();
			// Centres the cluster in the current size. The vertical position uses the preferred
			// column height.
			final int clusterX = (getWidth() - clusterWidth) / 2;
			final int clusterY = (getHeight() - colPref.height) / 2;
			int colX = clusterX;

			for (final ColumnPanel colPan: columnPanels) {
				// Every column is stretched to the tallest column's height.
				colPan.setSize(colPref.width, maxColHeightPix);
				colPan.setLocation(colX, clusterY);
				colX += colPref.width + COLUMN_H_GAP;
			}

			// Each delete circle is centred one gap plus one radius above the top of its column,
			// stepping by one column pitch.
			int circleCenterY = columnPanels.get(0).getLocation().y - DELETE_TO_COL_V_GAP - STATE_RADIUS;
			int circleCenterX = columnPanels.get(0).getLocation().x + colPref.width / 2;
			for (final DeleteStatePainter delState: deleteStatePainters) {
				delState.setCenter(circleCenterX, circleCenterY);
				circleCenterX = circleCenterX + colPref.width + COLUMN_H_GAP;
			}

			int diamondCenterY = columnPanels.get(0).getLocation().y + colPref.height
				+ DELETE_TO_COL_V_GAP + STATE_RADIUS;
			// Inserts start 12 px left of the first column and step by the column pitch, so the
			// last one falls past the final column.
			int diamondCenterX = columnPanels.get(0).getLocation().x - 12;

			for (final InsertStatePainter inState: insertStatePainters) {
				inState.setCenter(diamondCenterX, diamondCenterY);
				diamondCenterX = diamondCenterX + colPref.width + COLUMN_H_GAP;
			}

			final int startCenterX = clusterX - COLUMN_H_GAP - STATE_RADIUS;
			final int startCenterY = clusterY + colPref.height / 2;

			// Start and stop are recreated on every layout and share one centre line, halfway down
			// the columns.
			startState = new StartStatePainter(startCenterX, startCenterY, STATE_RADIUS);
			final ColumnPanel lastCol = columnPanels.get(columnPanels.size() - 1);
			final int stopCenterX = (lastCol.getX() + lastCol.getWidth()) + COLUMN_H_GAP + STATE_RADIUS;
			stopState = new StopStatePainter(stopCenterX, startCenterY, STATE_RADIUS);

		}
	}

	private class CompoLis extends ComponentAdapter {
		@Override
		public void componentResized(final ComponentEvent e) {
			// Invalidating and then validating makes layoutContainer run again for the new size.
			invalidate();
			validate();
		}
	}

	Alignment getAlignment() {
		return phmm.getAlignment();
	}

	static void sop(final Object x) {
		System.out.println(x);
	}

	public static void main(final String[] args) {
		PHMMFrame.main(args);
	}
}
