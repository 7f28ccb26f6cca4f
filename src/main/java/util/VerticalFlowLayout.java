/*
 * Sizes and places a container's children in one column, both passes walking getComponents in the
 * same order and using each child's preferred size.
 */
package util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * Stacks the children top to bottom at their preferred sizes, inside the margins, with vGap
 * pixels between them.
 */
public class VerticalFlowLayout extends LayoutAdapter {

	private final int xMargin;
	private final int yMargin;
	private final int vGap;

	public VerticalFlowLayout(int xMargin, int yMargin, int vGap) {
		this.xMargin = xMargin;
		this.yMargin = yMargin;
		this.vGap = vGap;
	}

	@Override public Dimension preferredLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		int w = 0;
		int h = 0;
		for (Component comp : parent.getComponents()) {
			Dimension pref = comp.getPreferredSize();
			w = Math.max(w, pref.width);
			h += pref.height;
		}
		// n children get n - 1 gaps, and an empty parent none: heights 20, 30, 10 with vGap 5
		// total 70.
		h += Math.max(0, parent.getComponentCount() - 1) * vGap;
		return new Dimension(insets.left + 2*xMargin + w + insets.right,
				insets.top + 2*yMargin + h + insets.bottom);
	}

	@Override public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int y = insets.top + yMargin;
		for (Component comp : parent.getComponents()) {
			Dimension pref = comp.getPreferredSize();
			// Children stay at their preferred width, all at the same left edge; the parent's
			// actual size is not consulted.
			comp.setBounds(insets.left + xMargin, y, pref.width, pref.height);
			y += pref.height + vGap;
		}
	}
}
