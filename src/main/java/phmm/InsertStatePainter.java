/*
 * Draws an insert state as an orange diamond with a black outline. It relies on the base painter
 * to set the color and stroke before each pass.
 */
package phmm;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

class InsertStatePainter extends NotMatchStatePainter {
	
	InsertStatePainter(int xCenter, int yCenter, int radius) {
		super(xCenter, yCenter, radius);
	}
	
	@Override Color getOutlineColor() {
		return Color.BLACK;
	}
	
	@Override Color getFillColor() {
		return new Color(255, 120, 0);
	}
	
	@Override
	void paint(Graphics2D g2, boolean outline) {
		Point c = getCenter();
		int r = getRadius();
		// The diamond's corners are the top, right, bottom and left points at distance r from the
		// center.
		int[] xs = {c.x, c.x+r, c.x, c.x-r};
		int[] ys = {c.y-r, c.y, c.y+r, c.y};
		
		if (outline)
			g2.drawPolygon(xs, ys, 4);
		else
			g2.fillPolygon(xs, ys, 4);
	}
}
