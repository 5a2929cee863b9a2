/*
 * Tests the New DB Transaction wizard and the connection profile chooser by driving their SWT
 * shells. page2 opens the wizard from the File menu and moves past the name page, and choose opens
 * ConnectionProfileDialog asynchronously and collects what it returns. Each instance builds unique
 * profile and file names from System.nanoTime in base 36. The After method closes child shells,
 * deletes the transaction file and both profiles, and refreshes the module, so nothing is left for
 * later tests.
 */
package com.zaltenex.db.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.ui.wizards.NewConnectionProfileWizard.ProfilePage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

import com.galvedor.Utilities;
import com.galvedor.prop.PropXml;
import com.zaltenex.db.PluginActivator;
import com.zaltenex.db.prop.EditorDatabaseProps;
import com.zaltenex.db.tests.UI;
import com.zaltenex.project.ModuleModel;

/**
 * A DB transaction made with File &gt; New &gt; DB Transaction, its connection profile chooser, and a module
 * without the db folder.
 */
public class WizardTest {
	static final String TITLE = "New Database Transaction";
	/**
	 * The base-36 nanoTime suffix keeps names from colliding with profiles or files left by other
	 * runs.
	 */
	final String id = Long.toString(System.nanoTime(), 36), a = "WizardTest a" + id, b = "WizardTest b" + id;
	/**
	 * db is the module's database folder, and file is where the wizard saves the transaction named
	 * WizardTest_ plus the id.
	 */
	final File db = new File(ModuleModel.getInstance().getDirectory(), "db"), file = new File(db, "WizardTest_" + id + ".iiziDB");

	@After
	public void cleanUp() throws Exception {
		// Closes only shells that have a parent, such as dialogs a failed test left open, and
		// never the workbench window itself.
		UI.sync(() -> {
			for (Shell s : UI.display().getShells())
				if (s.getParent() != null)
					s.close();
		});
		file.delete();
		ModuleModel.getInstance().refresh();
		for (String name : new String[] { a, b }) {
			IConnectionProfile p = ProfileManager.getInstance().getProfileByName(name);
			if (p != null)
				ProfileManager.getInstance().deleteProfile(p);
		}
	}

	/** Opens the wizard from File &gt; New, enters the name and goes on to the connection profile page. */
	static Shell page2(String name) {
		UI.menu("File", "New", "DB Transaction");
		Shell shell = UI.shell(TITLE);
		UI.sync(() -> {
			// The name field is a Text without the READ_ONLY style, which skips read-only fields
			// on the page.
			UI.find(shell, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0).setText(name);
			UI.press(shell, "Next >");
		});
		return shell;
	}

	static Table table(Shell shell) {
		return UI.find(shell, Table.class, t -> true);
	}

	static String selected(Shell shell) {
		TableItem[] items = table(shell).getSelection();
		// Null unless exactly one row is selected, so a cleared selection reads as null.
		return items.length == 1 ? items[0].getText() : null;
	}

	static boolean enabled(Shell shell, String label) {
		// Labels are compared with & removed, because & marks the mnemonic in SWT button text.
		return UI.find(shell, Button.class, c -> label.equals(c.getText().replace("&", ""))).isEnabled();
	}

	/** Selects the row as a click does. */
	static void click(Shell shell, String name) {
		// SWT setSelection sends no event, so Selection is fired by hand afterwards; if no row has
		// the name, the selection is left unchanged but the event still fires.
		Table t = table(shell);
		for (TableItem item : t.getItems())
			if (item.getText().equals(name))
				t.setSelection(item);
		t.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void newTransactionWithANewProfile() throws Exception {
		Shell wizard = page2("WizardTest_" + id);
		// Pressed asynchronously because New... opens the modal New Connection Profile dialog,
		// which is then filled through its ProfilePage.
		UI.async(() -> UI.press(wizard, "New..."));
		Shell dialog = UI.shell("New Connection Profile");
		UI.sync(() -> {
			((ProfilePage) ((WizardDialog) dialog.getData()).getCurrentPage()).setValues(a, "jdbc:derby://localhost:1527/wizardtest;create=true", "app", "app");
			UI.press(dialog, "Finish");
		});
		// The new profile must become the wizard's selection and enable Finish.
		UI.waitUntil(() -> a.equals(selected(wizard)) && enabled(wizard, "Finish"), 10000);
		UI.sync(() -> UI.press(wizard, "Finish"));
		assertTrue(UI.sync(wizard::isDisposed));
		// Reads the saved transaction back to check that it records profile a.
		try (InputStream in = new FileInputStream(file)) {
			assertEquals(a, ((EditorDatabaseProps) PropXml.read(in)).getConnectionProfileName());
		}
		// the next wizard starts from the last finished one's choices
		Shell next = page2("WizardTest_" + id + "_2");
		assertEquals(a, UI.sync(() -> selected(next)));
		assertTrue(UI.sync(() -> enabled(next, "Finish")));
	}

	@Test
	public void chooserListsSortedDeletesAndKeepsAnUnknownNameUnselectable() throws Exception {
		PluginActivator.createDerbyConnectionProfile(a, "wizardtest", true, "app", "app");
		PluginActivator.createDerbyConnectionProfile(b, "wizardtest", true, "app", "app");
		String gone = "WizardTest c" + id;
		// gone has no profile, yet it is listed and selected with OK disabled. Deleting a removes
		// that profile and clears the selection, choosing b and OK returns b, and Cancel returns
		// null.
		assertEquals(b, choose(gone, shell -> {
			List<String> names = new ArrayList<>();
			for (TableItem item : table(shell).getItems())
				names.add(item.getText());
			List<String> sorted = new ArrayList<>(names);
			// Names must already appear in Utilities.COLLATOR order.
			sorted.sort(Utilities.COLLATOR);
			assertEquals(sorted, names);
			assertTrue(names.containsAll(List.of(a, b, gone)));
			assertEquals(gone, selected(shell));
			assertFalse(enabled(shell, "OK"));
			click(shell, a);
			assertTrue(enabled(shell, "OK"));
			UI.press(shell, "Delete");
			assertNull(ProfileManager.getInstance().getProfileByName(a));
			assertNull(selected(shell));
			assertFalse(enabled(shell, "OK"));
			click(shell, b);
			UI.press(shell, "OK");
		}));
		assertNull(choose(b, shell -> UI.press(shell, "Cancel")));
	}

	/** Opens ConnectionProfileDialog with the name, runs the steps on it and returns what it returned. */
	static String choose(String name, Consumer<Shell> steps) {
		// Wrapping the result in an array separates a null result, as from Cancel, from no result
		// yet, so the wait also ends on Cancel.
		AtomicReference<String[]> result = new AtomicReference<>();
		// open runs asynchronously because it blocks until the dialog closes.
		UI.async(() -> result.set(new String[] { new ConnectionProfileDialog(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), name).open() }));
		Shell shell = UI.shell("Connection profile chooser");
		UI.sync(() -> steps.accept(shell));
		UI.waitUntil(() -> result.get() != null, 10000);
		return result.get()[0];
	}

	@Test
	public void moduleWithoutDbFolderIsTold() {
		// Renames the db folder away so the module lacks it, and renames it back in finally even
		// if the assertion fails.
		File off = new File(db.getPath() + ".off");
		assertTrue(db.renameTo(off));
		try {
			UI.menu("File", "New", "DB Transaction");
			assertTrue(UI.answer(TITLE, "OK").contains("Module project is not configured for the Database plug-in."));
		} finally {
			off.renameTo(db);
		}
	}
}
