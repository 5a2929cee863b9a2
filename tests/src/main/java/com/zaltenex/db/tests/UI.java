package com.zaltenex.db.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Test helpers: work on the UI thread from the test thread, and answer the dialogs the code opens through the
 * dialogs themselves.
 */
public final class UI {

	private UI() {
	}

	public static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	public static <T> T sync(Callable<T> c) {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> error = new AtomicReference<>();
		display().syncExec(() -> {
			try {
				result.set(c.call());
			} catch (Throwable e) {
				error.set(e);
			}
		});
		// an assertion that fails on the UI thread fails the test
		if (error.get() instanceof Error e)
			throw e;
		if (error.get() != null)
			throw new RuntimeException(error.get());
		return result.get();
	}

	public static void sync(Runnable r) {
		sync(() -> {
			r.run();
			return null;
		});
	}

	/** Runs on the UI thread without waiting, for work that opens a modal dialog. */
	public static void async(Runnable r) {
		display().asyncExec(r);
	}

	/** Executes a command as the workbench does (from a menu), without waiting for it. */
	public static void command(String id) {
		async(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(id, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	public static void waitUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!sync(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			sleep(100);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Waits for the shell with this title and returns it. */
	public static Shell shell(String title) {
		AtomicReference<Shell> found = new AtomicReference<>();
		waitUntil(() -> {
			for (Shell s : display().getShells())
				if (s.isVisible() && title.equals(s.getText()))
					found.set(s);
			return found.get() != null;
		}, 60000);
		return found.get();
	}

	/** Waits for the dialog with this title, presses the button with this label and returns the dialog's texts. */
	public static String answer(String title, String button) {
		Shell shell = shell(title);
		return sync(() -> {
			String texts = String.join("\n", texts(shell));
			press(shell, button);
			return texts;
		});
	}

	/** Presses the button with this label (mnemonic ampersands ignored) inside the composite. */
	public static void press(Composite parent, String label) {
		Button b = find(parent, Button.class, c -> label.equals(c.getText().replace("&", "")));
		if (b == null)
			throw new AssertionError("no button " + label + " in " + texts(parent));
		b.notifyListeners(SWT.Selection, new Event());
	}

	public static List<String> texts(Composite parent) {
		List<String> out = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (c instanceof Label l)
				out.add(l.getText());
			else if (c instanceof Text t)
				out.add(t.getText());
			if (c instanceof Composite cc)
				out.addAll(texts(cc));
		}
		return out;
	}

	public static <C extends Control> C find(Composite parent, Class<C> type, java.util.function.Predicate<C> test) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Composite cc) {
				C found = find(cc, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Opens the menu bar's menus along the labels (prefixes) as clicks would and selects the last item, without waiting. */
	public static void menu(String... labels) {
		async(() -> {
			Menu menu = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar();
			MenuItem item = null;
			for (String label : labels) {
				menu.notifyListeners(SWT.Show, new Event());
				item = java.util.Arrays.stream(menu.getItems()).filter(m -> m.getText().replace("&", "").startsWith(label))
						.findFirst().orElseThrow(() -> new AssertionError("no menu item " + label));
				menu = item.getMenu();
			}
			item.notifyListeners(SWT.Selection, new Event());
		});
	}
}
