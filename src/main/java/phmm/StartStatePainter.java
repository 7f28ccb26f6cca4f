/*
 * Paints the start state as a filled five-pointed star around the painter's centre, labelled
 * START, with black outline and green fill.
 */
package phmm;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

class StartStatePainter extends NotMatchStatePainter {

	StartStatePainter(final int xCenter, final int yCenter, final int radius) {
		super(xCenter, yCenter, radius);
		setName("START");
	}

	@Override
	Color getOutlineColor() {
		return Color.BLACK;
	}

	@Override
	Color getFillColor() {
		return new Color(100, 255, 100);
	}

	@Override
	void paint(final Graphics2D g2) {
		final AffineTransform cachedXform = g2.getTransform();
		final Point center = getCenter();
		// Rotating by -π/2 turns the first outer point, at angle 0, straight up.
		g2.translate(center.x, center.y);
		g2.rotate(-Math.PI / 2);

		int[] outerXs = new int[5];
		int[] outerYs = new int[5];
		double deltaTheta = 2 * Math.PI / 5;
		double theta = 0;
		final double radius = getRadius();

		for (int i = 0; i < 5; i++) {
			outerXs[i] = (int) Math.round(radius * Math.cos(theta));
			outerYs[i] = (int) Math.round(radius * Math.sin(theta));
			theta = theta + deltaTheta;
		}

		int[] innerXs = new int[5];
		int[] innerYs = new int[5];
		// Inner points sit half a step between the outer points, at 0.4 of the radius, which gives
		// the star its notches.
		theta = deltaTheta / 2;
		for (int i = 0; i < 5; i++) {
			innerXs[i] = (int) Math.round(radius * 0.4 * Math.cos(theta));
			innerYs[i] = (int) Math.round(radius * 0.4 * Math.sin(theta));
			theta = theta + deltaTheta;
		}

		int[] xs = new int[2 * innerXs.length];
		int[] ys = new int[xs.length];
		// Alternating outer and inner points gives a 10-vertex polygon that traces the star
		// outline.
		for (int i = 0; i < 5; i++) {
			xs[2 * i] = outerXs[i];
			ys[2 * i] = outerYs[i];
			xs[2 * i + 1] = innerXs[i];
			ys[2 * i + 1] = innerYs[i];
		}

		g2.setColor(getFillColor());
		g2.fillPolygon(xs, ys, xs.length);

		Stroke cachedStroke = g2.getStroke();
		g2.setStroke(getOutlineStroke());
		g2.setColor(Color.BLACK);
		g2.drawPolygon(xs, ys, xs.length);
		g2.setStroke(cachedStroke);

		// Restores the transform so later painting is not shifted or rotated.
		g2.setTransform(cachedXform);
	}


	@Override
	void paint(final Graphics2D g, final boolean outline) {
		// Only the one-argument paint is meant to be called. This overload fails when assertions
		// are enabled.
		assert false;
	}

}
