/*
 * Tests Run SQL of the DB transaction editor against a Derby table PEOPLE of three rows. setUp
 * starts Derby, creates the profile, recreates and fills the table, and writes a VirtualSpace file
 * with the field "country" set to "Oslo" and the table "people". Each test calls run, which writes
 * a transaction bound to that VirtualSpace, opens it and stores in before how many results DTP's
 * result manager holds. run then starts the action asynchronously, since the action may open the
 * modal "Parameter Values" page. result() waits for the one new result. close dismisses leftover
 * dialogs and closes the editor after every test.
 */
package com.zaltenex.db.editor;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.sqltools.result.ResultsViewPlugin;
import org.eclipse.datatools.sqltools.result.model.IResultInstance;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galvedor.Value;
import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.PropXml;
import com.galvedor.prop.vs.VSFieldReference;
import com.galvedor.prop.vs.VSParticipant;
import com.galvedor.prop.vs.VSTableColumnReference;
import com.galvedor.prop.vs.VSTableReference;
import com.zaltenex.app.HostApplication;
import com.zaltenex.db.PluginActivator;
import com.zaltenex.db.prop.EditorDatabaseProps;
import com.zaltenex.db.prop.EditorInputVariable;
import com.zaltenex.db.prop.EditorResultSetColumnProp;
import com.zaltenex.db.prop.EditorResultSetProps;
import com.zaltenex.db.tests.UI;
import com.zaltenex.editor.PropHelper;
import com.zaltenex.project.ModuleModel;
import com.zaltenex.vs.prop.EditorVSColumnHeader;
import com.zaltenex.vs.prop.EditorVSField;
import com.zaltenex.vs.prop.EditorVSTable;
import com.zaltenex.vs.prop.EditorVirtualSpace;

/**
 * Run SQL asks for the values of the '?' markers (prefilled from the input variables' VS fields), runs the
 * substituted SQL into DTP's result manager and tells the editor.
 */
public class ExecuteTest {
	static final String CP = "ExecuteTest";
	/**
	 * Read when the class loads, so the module model must already be available.
	 */
	static final File DIR = ModuleModel.getInstance().getDirectory();
	static final File TX = new File(DIR, "db/ExecuteTest.iiziDB"), VS = new File(DIR, "vs/ExecuteTest.vs");
	DatabaseEditor editor;
	int before;

	@BeforeClass
	public static void setUp() throws Exception {
		HostApplication.startDerby();
		PluginActivator.createDerbyConnectionProfile(CP, 1527, "ExecuteTestDB", true, "app", "x", true);
		IConnectionProfile p = ProfileManager.getInstance().getProfileByName(CP);
		assertTrue(p.connect().isOK());
		Connection c = (Connection) p.getManagedConnection("java.sql.Connection").getConnection().getRawConnection();
		try (Statement s = c.createStatement()) {
			// Dropping an existing table gives every run exactly the three rows below.
			if (c.getMetaData().getTables(null, "APP", "PEOPLE", null).next())
				s.execute("DROP TABLE PEOPLE");
			s.execute("CREATE TABLE PEOPLE (NAME VARCHAR(20), CITY VARCHAR(20), AGE INT)");
		}
		try (PreparedStatement s = c.prepareStatement("INSERT INTO PEOPLE VALUES (?, ?, ?)")) {
			// Two rows are in Oslo, aged 30 and 50, and one in Rome; CITY = 'Oslo' AND AGE > 35
			// therefore matches only Bob, one row.
			for (Object[] r : new Object[][] { { "Ann", "Oslo", 30 }, { "Bob", "Oslo", 50 }, { "Cid", "Rome", 40 } }) {
				// JDBC parameters are numbered from 1.
				for (int i = 0; i < 3; i++)
					s.setObject(i + 1, r[i]);
				s.executeUpdate();
			}
		}
		// A VirtualSpace with the field "country" (Oslo) and the table "people" (column NAME)
		EditorVirtualSpace vs = new EditorVirtualSpace(Atom.DATA_CONTAINER);
		// addProp2 returns the added prop with its own type, which lets setValue and the nested
		// addProp2 be chained.
		vs.addProp2(new EditorVSField(Atom.get("country"), Value.Type.String, true)).setValue("Oslo");
		vs.addProp2(new EditorVSTable(Atom.get("people"))).addProp2(new EditorVSColumnHeader(Atom.get("NAME")));
		write(vs, VS);
	}

	static void write(PropCnr props, File f) throws Exception {
		try (OutputStream out = new FileOutputStream(f)) {
			PropXml.write(props, out);
		}
		// The refresh runs on the UI thread so that the model sees the file before the editor
		// opens it.
		UI.sync(() -> ModuleModel.getInstance().refresh());
	}

	@AfterClass
	public static void tearDown() throws Exception {
		TX.delete();
		VS.delete();
		UI.sync(() -> ModuleModel.getInstance().refresh());
		ProfileManager.getInstance().deleteProfile(ProfileManager.getInstance().getProfileByName(CP));
	}

	/**
	 * Opens a transaction of this SQL whose VS_01 takes the VS field "country" and whose result column NAME fills
	 * the VS table "people", then starts Run SQL from the editor's action.
	 */
	void run(String sql) throws Exception {
		EditorDatabaseProps p = new EditorDatabaseProps(Atom.DATA_CONTAINER);
		p.setConnectionProfileName(CP);
		p.initialize(ProfileManager.getInstance().getProfileByName(CP), 0, "");
		p.setSQLStatement(sql);
		// The .vs file path followed by the space's atom, the same form ActionActorTest uses.
		String vsPath = "vs/" + VS.getName() + "/" + Atom.DATA_CONTAINER;
		// Both the input props and the result set name the VirtualSpace, so the field and table
		// references below resolve inside it.
		p.getInputProps().addProp2(new VSParticipant(Atom.VS, vsPath));
		// VS_01 takes the VS field "country"; its value, quoted as 'Oslo', prefills the first
		// marker on the parameter page.
		p.getInputProps().addProp2(new EditorInputVariable(Atom.get("VS_01"))).addProp2(new VSFieldReference(Atom.REFERENCE, "country"));
		EditorResultSetProps rs = p.addProp2(new EditorResultSetProps(Atom.get("resultSet")));
		rs.addProp2(new VSParticipant(Atom.VS, vsPath));
		rs.addProp2(new VSTableReference(Atom.get("vsTable"), "people"));
		EditorResultSetColumnProp name = rs.addProp2(new EditorResultSetColumnProp(Atom.get("NAME")));
		name.setString("columnName", "NAME");
		name.addProp2(new VSTableColumnReference(Atom.REFERENCE, "NAME"));
		write(p, TX);
		editor = UI.sync(() -> (DatabaseEditor) PropHelper.openEditor(TX, true));
		// The action is enabled only once the editor has connected, which can take up to the
		// timeout.
		UI.waitUntil(() -> action().isEnabled(), 30000);
		// Counted just before the run, so the run's result is found at index before.
		before = results().length;
		UI.async(() -> action().run());
	}

	IAction action() {
		return editor.getActionBarContributor().getAction("RunSQLAction");
	}

	static IResultInstance[] results() {
		return ResultsViewPlugin.getDefault().getResultManager().getAllResults();
	}

	/** Waits for the run's one result to finish and returns it. */
	IResultInstance result() {
		// Waits for the new result to exist and finish, then requires exactly one new result.
		UI.waitUntil(() -> results().length > before && results()[before].isFinished(), 30000);
		assertEquals(before + 1, results().length);
		return results()[before];
	}

	String executed() {
		// Stays null when nothing ran, as cancelRunsNothing checks.
		return ((CustomExecuteAction) action()).getSQLStatements();
	}

	boolean populateEnabled() {
		return UI.sync(() -> {
			// get() fails the test if no toolbar in the shell carries the populate item.
			ToolBar bar = UI.find(editor.getShell(), ToolBar.class, b -> Arrays.stream(b.getItems()).anyMatch(i -> isPopulate(i)));
			return Arrays.stream(bar.getItems()).filter(i -> isPopulate(i)).findFirst().get().isEnabled();
		});
	}

	static boolean isPopulate(ToolItem i) {
		return "Populates the VirtualSpace Table from the Result Set".equals(i.getToolTipText());
	}

	/** Types the value into the row's value cell as a user does: select, click, type, Enter. */
	static void enter(Shell s, int row, String value) {
		UI.sync(() -> {
			Table t = UI.find(s, Table.class, x -> true);
			t.setSelection(row);
			// Column 2 holds the value. The left click lands 2 pixels inside that cell to open its
			// Text editor, and DefaultSelection, which is Enter, commits the typed value.
			Rectangle b = t.getItem(row).getBounds(2);
			Event ev = new Event();
			ev.x = b.x + 2;
			ev.y = b.y + 2;
			ev.button = 1;
			t.notifyListeners(SWT.MouseDown, ev);
			Text text = UI.find(t, Text.class, x -> x.isVisible());
			text.setText(value);
			text.notifyListeners(SWT.DefaultSelection, new Event());
		});
	}

	@After
	public void close() {
		UI.sync(() -> {
			// Closes visible dialogs a failed test left open, so the next test's shell lookups
			// don't find them, then closes the editor without saving.
			for (Shell s : UI.display().getShells())
				if (s.getParent() != null && s.isVisible())
					s.close();
			editor.getSite().getPage().closeEditor(editor, false);
		});
	}

	@Test
	public void twoMarkersRunWithTheValuesEntered() throws Exception {
		run("SELECT NAME, CITY FROM PEOPLE WHERE CITY = ? AND AGE > ?");
		Shell page = UI.shell("Parameter Values");
		// Row 0 is prefilled from the VS field; Finish stays disabled until row 1 has a value.
		assertEquals("'Oslo'", UI.sync(() -> UI.find(page, Table.class, x -> true).getItem(0).getText(2)));
		assertFalse(UI.sync(() -> UI.find(page, org.eclipse.swt.widgets.Button.class, b -> b.getText().contains("Finish")).isEnabled()));
		enter(page, 1, "35");
		UI.sync(() -> UI.press(page, "Finish"));
		IResultInstance r = result();
		// The same status as the marker-free run; the SQL error test expects 6 instead.
		assertEquals(3, r.getStatus());
		assertEquals(executed(), r.getOperationCommand().getDisplayString());
		// Markers are replaced by the entered values, the string quoted and the number bare;
		// whitespace is collapsed before the comparison.
		assertTrue(executed(), executed().replaceAll("\\s+", " ").endsWith("WHERE CITY = 'Oslo' AND AGE > 35"));
		// After a run with a result set, the action asks whether to populate the VS table. The
		// question counts the one matching row, and the answer "No" leaves the table unchanged.
		String q = UI.answer("Populate VS Table", "No");
		assertTrue(q, q.contains("a total of 1 rows"));
		UI.waitUntil(this::populateEnabled, 10000);
	}

	@Test
	public void cancelRunsNothing() throws Exception {
		run("SELECT NAME FROM PEOPLE WHERE CITY = ?");
		UI.answer("Parameter Values", "Cancel");
		// Waits so that a result, had one been added, would be counted below.
		UI.sleep(2000);
		assertEquals(before, results().length);
		assertNull(executed());
		assertFalse(populateEnabled());
	}

	@Test
	public void anSQLErrorEndsAsAFailedResult() throws Exception {
		run("SELECT NAME FROM NO_SUCH_TABLE");
		IResultInstance r = result();
		assertEquals(6, r.getStatus());
		assertFalse(populateEnabled());
	}

	@Test
	public void noMarkersRunWithoutAPage() throws Exception {
		run("SELECT NAME FROM PEOPLE");
		IResultInstance r = result();
		assertEquals(3, r.getStatus());
		// Without markers, no parameter page opens; the populate question still comes and is
		// answered, so close finds no dialog.
		assertFalse(UI.sync(() -> Arrays.stream(UI.display().getShells()).anyMatch(s -> "Parameter Values".equals(s.getText()))));
		UI.answer("Populate VS Table", "No");
	}
}
