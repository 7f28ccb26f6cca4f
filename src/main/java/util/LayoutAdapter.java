/*
 * Supplies the LayoutManager parts that need no state, leaving subclasses preferredLayoutSize and
 * layoutContainer.
 */
package util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * A layout manager that keeps no components of its own, so subclasses only size and place the
 * parent's children. The minimum size is the preferred size.
 */
public abstract class LayoutAdapter implements LayoutManager {

	/**
	 * Nothing is recorded; subclasses read the children from the parent each time.
	 */
	@Override public void addLayoutComponent(String name, Component comp) { }

	@Override public void removeLayoutComponent(Component comp) { }

	@Override public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}
}
