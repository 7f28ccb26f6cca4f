/*
 * Paints the stop state as a red regular octagon around the painter's centre, labelled STOP.
 */
package phmm;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;

class StopStatePainter extends NotMatchStatePainter {

	StopStatePainter(final int xCenter, final int yCenter, final int radius) {
		super(xCenter, yCenter, radius);
		setName("STOP");
	}

	@Override
	Color getOutlineColor() {
		return Color.BLACK;
	}

	@Override
	Color getFillColor() {
		return new Color(255, 0, 30);
	}

	@Override
	void paint(final Graphics2D g2) {
		final AffineTransform cachedXform = g2.getTransform();
		final Point center = getCenter();
		g2.translate(center.x, center.y);
		// Vertices are spaced π/4 apart from angle 0, and rotating by -π/8 puts flat edges at the
		// top, bottom and sides.
		g2.rotate(-Math.PI / 8);

		int[] xs = new int[8];
		int[] ys = new int[8];
		double deltaTheta = 2 * Math.PI / 8;
		double theta = 0;
		final double radius = getRadius();

		for (int i = 0; i < 8; i++) {
			xs[i] = (int) Math.round(radius * Math.cos(theta));
			ys[i] = (int) Math.round(radius * Math.sin(theta));
			theta = theta + deltaTheta;
		}

		g2.setColor(getFillColor());
		g2.fillPolygon(xs, ys, 8);

		g2.setColor(getOutlineColor());
		g2.drawPolygon(xs, ys, 8);

		// Restores the transform so later painting keeps the caller's coordinates.
		g2.setTransform(cachedXform);
	}



	@Override
	void paint(final Graphics2D g, final boolean outline) {
		// Only the one-argument paint is meant to be called. This overload fails when assertions
		// are enabled.
		assert false;
	}

}
