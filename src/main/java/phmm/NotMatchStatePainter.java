package phmm;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;

/**
 * Shared geometry, labeling and two-pass painting for states; subclasses supply colors and shape.
 */
abstract class NotMatchStatePainter {
	// Styles for drawing
	private static Stroke OUTLINE_STROKE = new BasicStroke(2.0f);
	private static Font NAME_FONT = new Font(Font.MONOSPACED, Font.BOLD, 15);
	
	// The center point of the state.
	private Point center;
	
	// The radius of the state.
	private int radius;
	
	// The name of the state.
	private String name;
	
	// Constructors
	NotMatchStatePainter(Point center, int radius) {
		// The Point is stored as given, so later changes to it move the state.
		this.center = center;
		this.radius = radius;
	}
	NotMatchStatePainter(int centerX, int centerY, int radius) {
		this(new Point(centerX, centerY), radius);
	}
	
	// Set the state name.
	public void setName(String name) {
		this.name = name;
	}
	
	// Get the state name.
	public String getName() {
		return name;
	}
	
	
	void setCenter(Point center) {
		this.center = center;
	}
	
	void setCenter(int x, int y) {
		setCenter(new Point(x, y));
	}
	
	static Stroke getOutlineStroke() {
		return OUTLINE_STROKE;
	}
	
	// Get whether or not the state contains a given point.
	boolean contains(Point p) {
		int deltaX = p.x - center.x;
		int deltaY = p.y - center.y;
		// Circular hit test for every subclass, including the diamond. Comparing squares avoids
		// sqrt; with r = 10, offset (6, 8) gives 100 <= 100, which counts as inside.
		if (deltaX*deltaX + deltaY*deltaY <= radius*radius)
			return true;
		else
			return false;
	}
	
	Point getCenter() {
		return center;
	}
	
	int getRadius() {
		return radius;
	}
	
	abstract Color getOutlineColor();
	abstract Color getFillColor();
	
	// Paint the state.
	void paint(Graphics2D g2) {
		// Draw the outline and the fill.
		g2.setColor(getFillColor());
		// Fill comes before outline so the fill doesn't cover it. The caller's stroke is restored
		// afterward.
		paint(g2, false);
		Stroke cachedStroke = g2.getStroke(); 
		g2.setStroke(OUTLINE_STROKE);
		g2.setColor(getOutlineColor());
		paint(g2, true);
		g2.setStroke(cachedStroke);
		
		// Label the state.
		if (name != null) {
			g2.setColor(getOutlineColor());
			g2.setFont(NAME_FONT);
			int sw = g2.getFontMetrics().stringWidth(name);
			int xName = center.x - sw/2;
			int baseline = center.y + 5;
			g2.drawString(name, xName, baseline);
		}
	}
	
	// Paint the state.
	abstract void paint(Graphics2D g2, boolean outline);
	
	static void sop(Object x) { System.out.println(x); }
}
