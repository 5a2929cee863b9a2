/*
 * UI tests of the DB transaction editor against a Derby database reached through the DTP
 * connection profile "EditorTest". setUp creates that profile and the CUSTOMERS table once. Each
 * test writes and opens transaction files with open, which records every file in files. After each
 * test, deleteFiles closes all editors and deletes those files; deleteProfiles removes both
 * profiles at the end. connected waits until the SQL builder has a source viewer, which the tests
 * use as the sign that the editor is ready. Helpers that read widgets (sql, status, texts) must
 * run on the display thread, inside UI.sync.
 */
package com.zaltenex.db.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.modelbase.sql.query.helper.StatementHelper;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.SubStatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galvedor.prop.Atom;
import com.galvedor.prop.PropXml;
import com.zaltenex.db.PluginActivator;
import com.zaltenex.db.prop.EditorDatabaseProps;
import com.zaltenex.db.prop.EditorResultSetColumnProp;
import com.zaltenex.db.tests.UI;
import com.zaltenex.editor.PropHelper;
import com.zaltenex.project.ModuleModel;

/**
 * The DB transaction editor opens, connects, edits, formats, saves, changes its profile and runs the
 * builder's actions.
 */
public class EditorTest {
	/**
	 * LATE is created only by missingProfileAndRetryLink and is first pointed at a port where no
	 * server answers. SQL is the starting statement of most tests and is already in the normalized
	 * form that sql() returns.
	 */
	static final String CP = "EditorTest", LATE = "EditorTestLate", SQL = "SELECT ID FROM CUSTOMERS";
	/**
	 * Static, so it collects the files written by every test. File.delete only returns false for a
	 * file that is already gone, so deleting them again after later tests does no harm.
	 */
	static final List<File> files = new ArrayList<>();

	@BeforeClass
	public static void setUp() throws Exception {
		// The profile must connect; its raw JDBC connection is then used to create the table
		// directly, bypassing the editor.
		PluginActivator.createDerbyConnectionProfile(CP, 1527, "EditorTestDB", true, "app", "x", true);
		IConnectionProfile p = profile(CP);
		assertTrue(p.connect().isOK());
		try (Statement s = ((Connection) p.getManagedConnection("java.sql.Connection").getConnection().getRawConnection()).createStatement()) {
			// On a database kept from an earlier run the table already exists. The catch accepts
			// only that SQL state, so any other failure still fails the setup.
			s.execute("CREATE TABLE CUSTOMERS (ID INT NOT NULL, NAME VARCHAR(40), CITY VARCHAR(40))");
		} catch (SQLException e) {
			assertEquals("X0Y32", e.getSQLState()); // the table exists
		}
	}

	static void closeAll() {
		// false closes dirty editors without saving and without a prompt, so an edit left by a
		// test neither blocks the run nor changes its file.
		UI.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
	}

	@After
	public void deleteFiles() {
		closeAll();
		files.forEach(File::delete);
		// Refresh so the module model drops the files just deleted.
		ModuleModel.getInstance().refresh();
	}

	@AfterClass
	public static void deleteProfiles() throws Exception {
		ProfileManager.getInstance().deleteProfile(profile(CP));
		ProfileManager.getInstance().deleteProfile(profile(LATE));
	}

	static IConnectionProfile profile(String name) {
		return ProfileManager.getInstance().getProfileByName(name);
	}

	/** Writes a transaction as the wizard does and opens it as the module view does. */
	static DatabaseEditor open(String name, String profile, String sql) throws Exception {
		// A profile that does not exist ("EditorTestNone") or a null name still gives a file, but
		// initialize runs only for a profile that exists. That lets tests produce files whose
		// profile cannot be found.
		EditorDatabaseProps p = new EditorDatabaseProps(Atom.DATA_CONTAINER);
		p.setConnectionProfileName(profile);
		if (profile != null && profile(profile) != null)
			p.initialize(profile(profile), 0, "");
		p.setSQLStatement(sql);
		File f = new File(ModuleModel.getInstance().getDirectory(), "db/" + name + ".iiziDB");
		// The file is recorded before it is written, so deleteFiles removes it even when writing
		// fails.
		files.add(f);
		try (OutputStream out = new FileOutputStream(f)) {
			PropXml.write(p, out);
		}
		return reopen(f);
	}

	static DatabaseEditor reopen(File f) {
		// The cast fails the test if the file opens in an editor that is not a DatabaseEditor.
		return UI.sync(() -> (DatabaseEditor) PropHelper.openEditor(f, true));
	}

	static DatabaseEditor connected(DatabaseEditor e) {
		// The source viewer appears only once the editor has connected, which can take a while,
		// hence the long timeout. The same editor is returned so calls can be chained, as in
		// connected(open(...)).
		UI.waitUntil(() -> e.getSQLBuilder().getSourceViewer() != null, 30000);
		return e;
	}

	static String sql(DatabaseEditor e) {
		// Collapses whitespace so formatted multi-line SQL compares as one line, e.g. "UPDATE
		// CUSTOMERS\n  SET CITY = ?" becomes "UPDATE CUSTOMERS SET CITY = ?".
		return e.getSQLBuilder().getSourceViewer().getText().replaceAll("\\s+", " ").trim();
	}

	static void type(DatabaseEditor e, String sql) {
		// Replaces the whole statement in the text widget. editFormatSaveAndReopen shows that this
		// alone makes the editor dirty.
		e.getSQLBuilder().getSourceViewer().getSourceViewer().getTextWidget().setText(sql);
	}

	static void format(DatabaseEditor e) {
		// Climbs four parents from the pane layout to the composite that holds the editor's
		// toolbar, so this depends on the widget nesting. Only an enabled item with that tooltip
		// is fired; when it is disabled, nothing is formatted and nothing reports it.
		Composite body = e.paneLayout.getParent().getParent().getParent().getParent();
		for (ToolItem i : UI.find(body, org.eclipse.swt.widgets.ToolBar.class, t -> true).getItems())
			if ("Formats the SQL statement".equals(i.getToolTipText()) && i.getEnabled())
				i.notifyListeners(SWT.Selection, new Event());
	}

	static List<String> texts(DatabaseEditor e) {
		// Three parents up covers the editor area where connection messages such as "profile ...
		// is not found" are shown.
		return UI.texts(e.paneLayout.getParent().getParent().getParent());
	}

	static String status(DatabaseEditor e) {
		// The editor's status line manager wraps the window's manager. The parent's control holds
		// the CLabel with the connection text, e.g. "EditorTest EditorTestDB". The casts assume
		// exactly that structure.
		Composite c = (Composite) ((StatusLineManager) ((SubStatusLineManager) e.getEditorSite().getActionBars().getStatusLineManager()).getParent()).getControl();
		return UI.find(c, CLabel.class, l -> true).getText();
	}

	@Test
	public void opensConnectsOnFocusAndShowsTheTree() throws Exception {
		// Disconnecting first makes the CONNECTED_STATE check below prove that opening the editor
		// reconnects the profile.
		profile(CP).disconnect();
		DatabaseEditor e = connected(open("EdOpen", CP, SQL));
		UI.sync(() -> {
			assertEquals(IConnectionProfile.CONNECTED_STATE, profile(CP).getConnectionState());
			assertEquals(SQL, sql(e));
			assertEquals("EditorTest EditorTestDB", status(e));
			TreeItem root = e.paneLayout.viewer.getTree().getItem(0);
			assertEquals("DB Transaction", root.getText());
			assertEquals("Input variables", root.getItem(0).getText());
			// The property editor shows label/value pairs: an empty description, then the profile
			// name.
			assertEquals("[Description, , Connection profile, EditorTest]", UI.texts(e.paneLayout.propertyEditor).toString());
		});
	}

	@Test
	public void editFormatSaveAndReopen() throws Exception {
		DatabaseEditor e = connected(open("EdSave", CP, "")); // as the wizard leaves it
		// open has just appended this file, so it is the last entry.
		File f = files.get(files.size() - 1);
		UI.sync(() -> {
			assertFalse(e.isDirty());
			type(e, "update customers set city = ? where id = ?");
			assertTrue(e.isDirty());
			format(e);
			// Formatting upper-cases keywords and names; the typed text was all lower case.
			assertEquals("UPDATE CUSTOMERS SET CITY = ? WHERE ID = ?", sql(e));
			// an UPDATE has a result, no result set
			assertNotNull(e.getDatabaseProps().getResultProps());
			assertNull(e.getDatabaseProps().getResultSetProps());
			// Set here so that the reopened editor can show whether the tree's column width is
			// saved with the file.
			e.paneLayout.viewer.getTree().getColumn(0).setWidth(123);
		});
		// Saving goes through the workbench command, as a user would, and the save may finish
		// after the command returns, hence the wait.
		UI.command("org.eclipse.ui.file.save");
		UI.waitUntil(() -> !e.isDirty(), 10000);
		// Closing first makes reopen build a new editor from the saved file, not return the open
		// one.
		closeAll();
		DatabaseEditor r = connected(reopen(f));
		UI.sync(() -> {
			assertEquals("UPDATE CUSTOMERS SET CITY = ? WHERE ID = ?", sql(r));
			assertEquals(StatementHelper.STATEMENT_TYPE_UPDATE, r.getDatabaseProps().getStatementType());
			assertEquals(123, r.paneLayout.viewer.getTree().getColumn(0).getWidth());
			assertFalse(r.isDirty());
			r.getSQLBuilder().setDirty(true); // as the builder marks a change of its own
			assertTrue(r.isDirty());
		});
	}

	@Test
	public void selectGivesResultSetColumnsFromTheStatement() throws Exception {
		DatabaseEditor e = connected(open("EdColumns", CP, "SELECT NAME, ID FROM CUSTOMERS"));
		UI.sync(() -> {
			format(e);
			// Each entry is name, java.sql.Types code, column index and nullability: 12 is VARCHAR
			// and 4 is INTEGER. ID is declared NOT NULL, so it gives false. The indexes follow the
			// SELECT order, NAME 0 and ID 1.
			assertEquals("[NAME 12 0 true, ID 4 1 false]", columns(e));
			EditorResultSetColumnProp name = e.getDatabaseProps().getResultSetProps().getColumns()[0];
			// a column that stays keeps its prop, one that goes is removed
			type(e, "SELECT CITY, NAME FROM CUSTOMERS");
			format(e);
			// After the new SELECT, NAME stays and moves to index 1, CITY is added with index 0
			// and ID is gone. The kept column stays first in the array even though its index
			// changed.
			assertEquals("[NAME 12 1 true, CITY 12 0 true]", columns(e));
			// Identity (==) proves the existing prop was updated, not replaced.
			assertTrue(name == e.getDatabaseProps().getResultSetProps().getColumns()[0]);
		});
		// The tree may update after the props do, so each poll expands all nodes again. The
		// result-set node (second child of the root) lists CITY first and shows the type name
		// VARCHAR in column 1.
		UI.waitUntil(() -> {
			e.paneLayout.viewer.expandAll();
			TreeItem rs = e.paneLayout.viewer.getTree().getItem(0).getItem(1);
			return rs.getItemCount() == 2 && rs.getItem(0).getText().equals("CITY") && rs.getItem(1).getText(1).equals("VARCHAR");
		}, 5000);
	}

	static String columns(DatabaseEditor e) {
		List<String> out = new ArrayList<>();
		for (EditorResultSetColumnProp c : e.getDatabaseProps().getResultSetProps().getColumns())
			out.add(c.getColumnName() + " " + c.getSQLDataType() + " " + c.getColumnIndex() + " " + c.isNullable());
		return out.toString();
	}

	@Test
	public void missingProfileAndRetryLink() throws Exception {
		// No profile has this name, so the editor shows a message instead of connecting.
		DatabaseEditor m = open("EdMissing", "EditorTestNone", SQL);
		UI.waitUntil(() -> texts(m).contains("The database connection profile 'EditorTestNone' is not found."), 10000);
		assertEquals("Connection profile not found", UI.sync(() -> status(m)));
		DatabaseEditor n = open("EdNoName", null, SQL); // a file that names no profile
		UI.waitUntil(() -> texts(n).contains("The database connection profile '' is not found."), 10000);
		// no server answers on the profile's port
		PluginActivator.createDerbyConnectionProfile(LATE, 1528, "EditorTestDB", false, "app", "x", true);
		DatabaseEditor l = open("EdLate", LATE, SQL);
		// Matched by prefix because the message goes on after this sentence.
		UI.waitUntil(() -> texts(l).stream().anyMatch(t -> t.startsWith("The database connection could not be established.")), 30000);
		// the server is up: the link connects
		PluginActivator.createDerbyConnectionProfile(LATE, 1527, "EditorTestDB", false, "app", "x", true);
		// Fires the message area's Link as a click; connected then waits for the editor to come up
		// on the recreated profile.
		UI.sync(() -> UI.find(l.paneLayout.getParent().getParent().getParent(), Link.class, k -> true).notifyListeners(SWT.Selection, new Event()));
		assertEquals(SQL, UI.sync(() -> sql(connected(l))));
	}

	@Test
	public void profileChangeReconnectsAndConnectActionFollowsTheConnection() throws Exception {
		DatabaseEditor e = open("EdChange", "EditorTestNone", SQL);
		// async because "..." opens a modal dialog, which would block UI.sync; UI.shell then waits
		// for that dialog to appear.
		UI.async(() -> UI.press(e.paneLayout.propertyEditor, "..."));
		Shell d = UI.shell("Connection profile chooser");
		UI.sync(() -> {
			Table t = UI.find(d, Table.class, x -> true);
			// SWT's setSelection fires no event, so the Selection event is sent by hand once the
			// row named CP is chosen.
			for (int i = 0; i < t.getItemCount(); i++)
				if (t.getItem(i).getText().equals(CP))
					t.setSelection(i);
			t.notifyListeners(SWT.Selection, new Event());
			UI.press(d, "OK");
		});
		connected(e);
		UI.sync(() -> {
			assertEquals(SQL, sql(e));
			assertEquals(CP, e.getDatabaseProps().getConnectionProfileName());
			// The profile name is updated both on the props and in the connection info they hold.
			assertEquals(CP, e.getDatabaseProps().getConnectionInfo().getConnectionProfileName());
			assertEquals("EditorTest EditorTestDB", status(e));
			Menu menu = e.getSQLBuilder().getSourceViewer().getControl().getMenu();
			// Connect is disabled while the profile is connected and enabled once it is
			// disconnected. Firing it reconnects before the event call returns, as the next assert
			// in the same sync checks.
			assertFalse(connectItem(menu).getEnabled());
			profile(CP).disconnect();
			assertTrue(connectItem(menu).getEnabled());
			connectItem(menu).notifyListeners(SWT.Selection, new Event());
			assertEquals(IConnectionProfile.CONNECTED_STATE, profile(CP).getConnectionState());
			assertFalse(connectItem(menu).getEnabled());
		});
	}

	/** Shows the context menu and returns its Connect item. */
	static MenuItem connectItem(Menu menu) {
		// The Show event makes the menu refresh its items and their enabled state before they are
		// read.
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem i : menu.getItems())
			if (i.getText().equals("Connect to database"))
				return i;
		throw new AssertionError("no Connect action");
	}

	@Test
	public void builderActionsChangeTheStatement() throws Exception {
		DatabaseEditor e = connected(open("EdActions", CP, SQL));
		CustomSQLBuilderActionBarContributor c = (CustomSQLBuilderActionBarContributor) e.getActionBarContributor();
		UI.sync(() -> {
			type(e, "select name from customers");
			// Run twice, the action first qualifies the table with the APP schema and then removes
			// the qualifier again.
			c.getAction("OmitCurrentSchema").run();
			assertEquals("SELECT NAME FROM APP.CUSTOMERS", sql(e));
			c.getAction("OmitCurrentSchema").run();
			assertEquals("SELECT NAME FROM CUSTOMERS", sql(e));
			// Revert to previous goes back to the statement the file was opened with, not the
			// typed one. Revert to default leaves the bare "SELECT * FROM" skeleton.
			c.getAction("RevertToPreviousAction").run();
			assertEquals(SQL, sql(e));
			c.getAction("RevertToDefaultAction").run();
			assertEquals("SELECT * FROM", sql(e));
		});
		// async because the action opens a modal dialog; UI.answer picks DELETE in it.
		UI.async(() -> c.getAction("ChangeStatementType").run());
		UI.answer("Change Statement Type", "DELETE");
		UI.waitUntil(() -> sql(e).equals("DELETE FROM"), 5000);
	}

	@Test
	public void sqlMenuActsOnTheActiveEditor() throws Exception {
		DatabaseEditor first = connected(open("EdFirst", CP, SQL));
		DatabaseEditor second = connected(open("EdSecond", CP, SQL));
		// Only the editor activated here may change; the second editor keeps the original
		// statement.
		UI.sync(() -> first.getSite().getPage().activate(first));
		UI.menu("SQL", "Qualify Names with Current Schema");
		UI.waitUntil(() -> sql(first).equals("SELECT ID FROM APP.CUSTOMERS"), 5000);
		assertEquals(SQL, UI.sync(() -> sql(second)));
	}
}
