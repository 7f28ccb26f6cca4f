/*
 * Gives the display-bound tests shared helpers: polling until a window or component appears,
 * searching a component tree by type, and disposing every window after a test.
 */
package testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/**
 * Finds the windows and components that the programs show, for the tests that need a display.
 */
public final class Gui {

	private Gui() { }

	/**
	 * Polls for up to 20 seconds until the supplier gives a value.
	 */
	public static <T> T await(Supplier<T> supplier) throws InterruptedException {
		// 400 tries with 50 ms sleeps make the 20 seconds. The supplier runs on the calling
		// thread, not the event thread.
		for (int i = 0; i < 400; i++) {
			T t = supplier.get();
			if (t != null)
				return t;
			Thread.sleep(50);
		}
		throw new AssertionError("Timed out waiting for the window");
	}

	/**
	 * @return the first showing window of that type that holds a component of the given type.
	 */
	public static <T extends Component> T showingComponent(Class<T> type) {
		// Windows are searched in Window.getWindows order, and null comes back if no showing
		// window holds such a component.
		return Arrays.stream(Window.getWindows())
			.filter(Window::isShowing)
			.flatMap(w -> find(w, type).stream())
			.findFirst().orElse(null);
	}

	/**
	 * The search is depth first, with each component ahead of its own descendants; the root itself
	 * is never included.
	 */
	public static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component comp : root.getComponents()) {
			if (type.isInstance(comp))
				found.add(type.cast(comp));
			if (comp instanceof Container)
				found.addAll(find((Container) comp, type));
		}
		return found;
	}

	public static void disposeAll() {
		// Every window is disposed, including hidden ones, so the next test starts with nothing
		// showing.
		for (Window w : Window.getWindows())
			w.dispose();
	}
}
