/*
 * Helpers that let a test thread open the program, click menus and buttons, and answer its
 * dialogs. Anything that may open a modal dialog is queued with later, so the test thread is not
 * blocked. The test then finds that dialog by polling the showing windows. All other work goes
 * through onEdt, which blocks until the event thread has run it. The blocking helpers must not be
 * called on the event thread itself, where invokeAndWait refuses to run.
 */
package org.obrania.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Drives the program's windows from a test thread: actions that open modal dialogs run later on
 * the event thread, and the test answers the dialogs as a user would.
 */
public class SwingDriver {

	public interface Action {
		void run() throws Exception;
	}

	/**
	 * Runs call with invokeAndWait and hands its result back to the calling thread. Any Exception
	 * it throws is caught on the event thread and rethrown here, so a test sees the real failure
	 * rather than an InvocationTargetException.
	 */
	public static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	public static void onEdt(Action action) throws Exception {
		onEdt(() -> {
			action.run();
			return null;
		});
	}

	/**
	 * Queues action and returns at once. A checked exception is wrapped and thrown on the event
	 * thread, so it never reaches the test thread.
	 */
	public static void later(Action action) {
		SwingUtilities.invokeLater(() -> {
			try {
				action.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Opens the program as its main() does, with the file as first argument. */
	public static Smistamento start(File file) throws Exception {
		return onEdt(() -> new Smistamento(file == null ? new String[0] : new String[] { file.getAbsolutePath() }));
	}

	public static File copy(File source, File folder, String name) throws Exception {
		File target = new File(folder, name);
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return target;
	}

	public static File exampleOrder() {
		return new File(System.getProperty("basedir", ".."), "stubs/orders/ordine-esempio.smj");
	}

	/** The table of the frame whose model is of this type. */
	public static JTable table(Smistamento frame, Class<?> modelType) throws Exception {
		// Returns the first match in depth-first order of the content pane, or null when no
		// table's model is of modelType.
		for (JTable table : find(frame.getContentPane(), JTable.class)) {
			if (modelType.isInstance(table.getModel())) {
				return table;
			}
		}
		return null;
	}

	/** Clicks the menu item with this text, later, since it may open a modal dialog. */
	public static void menu(Smistamento frame, String text) throws Exception {
		JMenuItem item = onEdt(() -> findItem(frame.getJMenuBar(), text));
		if (item == null) {
			throw new AssertionError("no menu item " + text);
		}
		// Clicking now would block this thread for as long as a modal dialog opened by the item
		// stays open.
		later(item::doClick);
	}

	public static JMenuItem findItem(MenuElement element, String text) {
		// A child is tested before its own sub-elements, so the first item in menu order whose
		// text equals text exactly wins. Menus are JMenuItems too, so a menu title can match.
		for (MenuElement child : element.getSubElements()) {
			if (child instanceof JMenuItem && text.equals(((JMenuItem) child).getText())) {
				return (JMenuItem) child;
			}
			JMenuItem found = findItem(child, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static JDialog dialog(String title) throws Exception {
		return dialog(d -> title.equals(d.getTitle()), title);
	}

	public static JDialog dialog(Predicate<JDialog> wanted, String what) throws Exception {
		// Polls every 50 ms for up to 10 s for a showing dialog that wanted accepts, taking the
		// first in Window.getWindows order. On timeout it fails with an AssertionError naming
		// what.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			JDialog dialog = onEdt(() -> {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing() && wanted.test((JDialog) window)) {
						return (JDialog) window;
					}
				}
				return null;
			});
			if (dialog != null) {
				return dialog;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + what);
	}

	/** Answers the option pane titled title with option and returns its message. */
	public static String answer(String title, Object option) throws Exception {
		JOptionPane pane = find(dialog(title), JOptionPane.class).get(0);
		// Setting the value is what closes a dialog built by JOptionPane and lets its show call
		// return. The message is read only after that.
		onEdt(() -> pane.setValue(option));
		return String.valueOf(pane.getMessage());
	}

	/** Closes the dialog titled title with its window's close button. */
	public static void closeWindow(String title) throws Exception {
		JDialog dialog = dialog(title);
		// A WINDOW_CLOSING event runs the dialog's window listeners and default close operation,
		// as the title-bar button would.
		onEdt(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
	}

	public static void click(String title, String button) throws Exception {
		for (AbstractButton b : find(dialog(title), AbstractButton.class)) {
			if (button.equals(b.getText())) {
				later(b::doClick);
				return;
			}
		}
		throw new AssertionError("no button " + button + " in " + title);
	}

	public static void chooseFile(File file) throws Exception {
		// Any showing dialog with a file chooser at any depth qualifies; no title is checked.
		JDialog dialog = dialog(d -> {
			List<JFileChooser> choosers = new ArrayList<>();
			collect(d, JFileChooser.class, choosers);
			return !choosers.isEmpty();
		}, "file chooser");
		JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			// approveSelection does what the chooser's approve button does, so the dialog closes
			// with the file set just before.
			chooser.approveSelection();
		});
	}

	public static <T> List<T> find(Container container, Class<T> type) throws Exception {
		return onEdt(() -> {
			List<T> found = new ArrayList<>();
			collect(container, type, found);
			return found;
		});
	}

	private static <T> void collect(Container container, Class<T> type, List<T> found) {
		// Collects in pre-order and leaves out container itself. Every JComponent is a Container,
		// so the walk reaches all Swing descendants.
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				collect((Container) c, type, found);
			}
		}
	}

	/** Waits until the events queued so far have run. */
	public static void idle() throws Exception {
		// The event thread runs its queue in order, so this no-op returns once everything queued
		// before it has run. Events that those posted are not waited for.
		onEdt(() -> null);
	}
}
