/*
 * Draws a delete state as a circle whose fill color tells a hard delete from a soft one. Hard
 * deletes also collect a sorted, duplicate-free set of exit path lengths. The base painter calls
 * paint twice, once to fill and once to outline, and this class sets its own color on each pass.
 */
package phmm;

import static java.lang.Math.PI;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Set;
import java.util.TreeSet;

class DeleteStatePainter extends NotMatchStatePainter {
	private static Color HARD_FILL_COLOR = new Color(255, 255, 120);
	private static Color SOFT_FILL_COLOR = new Color(255, 255, 220);
	
	private static final int SOFT_N_EXIT_TICKS = 10;
	private static final int SOFT_EXIT_TICK_LENGTH = 20;
	private static final double SOFT_START_TICK_ANGLE = 0.5*PI;
	private static final double SOFT_END_TICK_ANGLE = PI;
	/**
	 * Equals (0.5π - π) / 9 = -π/18 per tick.
	 */
	private static final double SOFT_DELTA_TICK_ANGLE = 
			(SOFT_START_TICK_ANGLE-SOFT_END_TICK_ANGLE) / (SOFT_N_EXIT_TICKS-1);
	
	// If true, this is a hard-delete. Otherwise, it is a soft-delete.
	private boolean hard;
	
	// A set of integers representing the lengths of the paths represented by
	// each exit-arrow. Only used with hard-deletes.
	private Set<Integer> exitPathLengths;
	
	DeleteStatePainter(int xCenter, int yCenter, int radius, boolean hard) {
		super(xCenter, yCenter, radius);
		this.hard = hard;
		// Soft deletes leave the set null, so the accessors below apply only to hard deletes. The
		// asserts catch misuse only when assertions are enabled.
		if (hard)
			exitPathLengths = new TreeSet<Integer>();
	}
	
	void addExitPathLength(int len) {
		assert hard;
		// The TreeSet ignores a length that is already present and keeps the lengths in ascending
		// order.
		exitPathLengths.add(len);
	}
	
	Set<Integer> getExitPathLengths() {
		assert hard;
		return exitPathLengths;
	}
	
	@Override Color getOutlineColor() {
		return Color.BLACK;
	}
	
	@Override Color getFillColor() {
		return hard ? HARD_FILL_COLOR : SOFT_FILL_COLOR;
	}
	
	
	/**
	 * Overrides the color chosen by the caller so that the fill and outline always use this
	 * state's colors.
	 */
	@Override
	void paint(Graphics2D g2, boolean outlineNotFill) {
		Point c = getCenter();
		int r = getRadius();
		if (outlineNotFill) {
			g2.setColor(getOutlineColor());
			g2.drawOval(c.x-r, c.y-r, 2*r, 2*r);
		} else {
			g2.setColor(getFillColor());
			g2.fillOval(c.x-r, c.y-r, 2*r, 2*r);
		}
	}
	
	boolean isHard() {
		return hard;
	}
}
