/*
 * Drives the database transaction editor through its UI to test the VirtualSpace toolbar actions.
 * The class setup starts Derby, creates a connection profile and fills a three-row VSL_CITY table.
 * Each test calls open, which writes a VirtualSpace file and a transaction file under the module
 * directory and opens the transaction in the editor. Helpers find toolbar buttons by their action
 * text and press them asynchronously, so the dialogs they raise can be answered through UI.answer;
 * other helpers read property-editor rows and VS table rows. The After method closes every editor
 * and deletes both files, so each test starts again from open.
 */
package com.zaltenex.db.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galvedor.Value;
import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.PropXml;
import com.galvedor.prop.vs.VSParticipant;
import com.zaltenex.db.PluginActivator;
import com.zaltenex.db.prop.EditorDatabaseProps;
import com.zaltenex.db.prop.EditorInputProps;
import com.zaltenex.db.prop.EditorResultSetColumnProp;
import com.zaltenex.db.prop.EditorResultSetProps;
import com.zaltenex.db.tests.UI;
import com.zaltenex.editor.PropHelper;
import com.zaltenex.project.ModuleModel;
import com.zaltenex.prop.IPropDesigner;
import com.zaltenex.vs.prop.EditorVSField;
import com.zaltenex.vs.prop.EditorVSRow;
import com.zaltenex.vs.prop.EditorVSTable;
import com.zaltenex.vs.prop.EditorVirtualSpace;

/** The editor's VirtualSpace toolbar actions, undo, and the ways to the linked VirtualSpace elements. */
public class VirtualSpaceTest {
	/**
	 * CP is the profile name, and VS is the VirtualSpace path that both the transaction and its
	 * result set point to; the other strings are matched against action texts and dialog titles,
	 * so they must stay identical to the editor's labels.
	 */
	static final String CP = "VslinkProfile", VS = "vs/Vslink.vs/Vslink", VARS = "Create input variable names",
			FIELDS = "Create VirtualSpace Fields for Input Variables", TABLE = "Create VirtualSpace Table for Result Set",
			POPULATE = "Populate VS Table from the Result Set", PT = "Populate VS Table";
	/**
	 * Module root that every written and deleted file is resolved against.
	 */
	static final File dir = ModuleModel.getInstance().getDirectory();
	/**
	 * Editor opened by open for the current test and used by every toolbar and property-editor
	 * helper.
	 */
	DatabaseEditor ed;

	@BeforeClass
	public static void database() throws Exception {
		com.zaltenex.app.HostApplication.startDerby();
		// Derby must be running before this profile, on port 1527, database vslinkdb and user app,
		// can connect.
		PluginActivator.createDerbyConnectionProfile(CP, 1527, "vslinkdb", true, "app", "app", true);
		IConnectionProfile p = ProfileManager.getInstance().getProfileByName(CP);
		p.connect();
		// Unwraps the profile's managed connection to a plain JDBC Connection so the fixture table
		// can be built with ordinary statements.
		Connection c = (Connection) p.getManagedConnection(Connection.class.getName()).getConnection().getRawConnection();
		try (Statement s = c.createStatement()) {
			// Dropping first lets reruns start from the same three rows; on a fresh database the
			// DROP fails and the error is ignored.
			try {
				s.execute("DROP TABLE VSL_CITY");
			} catch (SQLException e) {
				// a new database
			}
			s.execute("CREATE TABLE VSL_CITY (NAME VARCHAR(20) NOT NULL, POP INTEGER, FOUNDED DATE)");
		}
		try (PreparedStatement ps = c.prepareStatement("INSERT INTO VSL_CITY VALUES (?, ?, ?)")) {
			// Rome has a null FOUNDED value, and ORDER BY NAME gives Lima, Oslo, Rome, which the
			// row-limit test relies on.
			for (Object[] r : new Object[][] { { "Oslo", 700, "1048-01-01" }, { "Rome", 2800, null }, { "Lima", 9700, "1535-01-18" } }) {
				for (int i = 0; i < 3; i++)
					ps.setObject(i + 1, r[i]);
				ps.executeUpdate();
			}
		}
	}

	/** Writes the VirtualSpace (with these props) and a transaction of the SQL that takes part in it; opens the transaction. */
	void open(String sql, boolean resultSetInVs, GProp<?>... vsProps) throws Exception {
		// Named Vslink so its path inside vs/Vslink.vs matches the VS constant.
		EditorVirtualSpace vs = new EditorVirtualSpace(Atom.get("Vslink"));
		for (GProp<?> p : vsProps)
			vs.addProp2(p);
		write("vs/Vslink.vs", vs);
		EditorDatabaseProps db = new EditorDatabaseProps(Atom.DATA_CONTAINER);
		db.setConnectionProfileName(CP);
		db.initialize(ProfileManager.getInstance().getProfileByName(CP), 0, "");
		db.setSQLStatement(sql);
		// The input props always take part in the VirtualSpace, but the result set joins it only
		// when resultSetInVs is true, so a test can start without that link.
		db.getInputProps().addProp2(new VSParticipant(Atom.VS, VS));
		EditorResultSetProps rs = db.addProp2(new EditorResultSetProps(Atom.RESULT_SET));
		if (resultSetInVs)
			rs.addProp2(new VSParticipant(Atom.VS, VS));
		write("db/Vslink.iiziDB", db);
		// The editor is opened on the UI thread, and the cast expects the file to open in a
		// DatabaseEditor.
		ed = UI.sync(() -> (DatabaseEditor) PropHelper.openEditor(new File(dir, "db/Vslink.iiziDB"), true));
		// Waits up to 30 seconds for the SQL builder's source viewer before a test touches the
		// editor.
		UI.waitUntil(() -> ed.getSQLBuilder().getSourceViewer() != null, 30000);
	}

	/**
	 * Serializes a prop tree as XML to a path under the module directory, replacing any existing
	 * file.
	 */
	static void write(String path, PropCnr root) throws Exception {
		try (OutputStream out = new FileOutputStream(new File(dir, path))) {
			PropXml.write(root, out);
		}
	}

	@After
	public void close() {
		// closeAllEditors(false) closes without asking to save, so no save dialog blocks teardown;
		// the two files written by open are then removed.
		UI.sync(() -> page().closeAllEditors(false));
		new File(dir, "db/Vslink.iiziDB").delete();
		new File(dir, "vs/Vslink.vs").delete();
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** The toolbar button of the editor's action with this text. */
	ToolItem tool(String text) {
		// Walks from the editor's pane layout up through its parent composites and returns the
		// item from the first toolbar holding the action, which also reaches toolbars outside the
		// pane itself; fails with the action text if none matches.
		return UI.sync(() -> {
			for (Composite c = ed.paneLayout; c != null; c = c.getParent()) {
				ToolBar tb = UI.find(c, ToolBar.class, b -> item(b, text) != null);
				if (tb != null)
					return item(tb, text);
			}
			throw new AssertionError(text);
		});
	}

	/**
	 * Matches on the text of the JFace action behind each contribution item rather than on the SWT
	 * item's own label; returns null when nothing matches.
	 */
	static ToolItem item(ToolBar tb, String text) {
		for (ToolItem i : tb.getItems())
			if (i.getData() instanceof ActionContributionItem a && text.equals(a.getAction().getText()))
				return i;
		return null;
	}

	void press(String text) {
		ToolItem i = tool(text);
		// Fired asynchronously because the action may open a modal dialog, which would block a
		// synchronous call until UI.answer closes it.
		UI.async(() -> i.notifyListeners(SWT.Selection, new Event()));
	}

	boolean enabled(String text) {
		ToolItem i = tool(text);
		// Reads the enabled state on the UI thread; callers poll it with UI.waitUntil wherever the
		// state changes after an action.
		return UI.sync(i::getEnabled);
	}

	/** The text field of the property editor's row with this label. */
	Text row(String label) {
		// The property editor lays out labels and fields in pairs, so the control after a matching
		// label holds the Text; the loop stops one short of the end so c[i + 1] always exists.
		Control[] c = ((Composite) ed.paneLayout.propertyEditor.getContent()).getChildren();
		for (int i = 0; i < c.length - 1; i++)
			if (c[i] instanceof Label l && l.getText().equals(label))
				return UI.find((Composite) c[i + 1], Text.class, t -> true);
		throw new AssertionError(label);
	}

	static void commit(Text t, String value) {
		t.setText(value);
		// Follows setText with a DefaultSelection event, as pressing Enter would send.
		t.notifyListeners(SWT.DefaultSelection, new Event());
	}

	/** True once a tree of the workbench shows the prop selected. */
	static boolean selectedInATree(GProp<?> prop) {
		// Compares the selected item's data with the prop's designer by identity, across every
		// tree in the workbench window, so any view or editor showing the selection counts.
		Object d = ((IPropDesigner) prop).getDesigner();
		return UI.find(page().getWorkbenchWindow().getShell(), Tree.class, t -> t.getSelectionCount() == 1 && t.getSelection()[0].getData() == d) != null;
	}

	void createTable() {
		// Waits until the action is enabled and presses it. The first dialog must list NAME, POP
		// and FOUNDED on separate lines and is answered Yes; the second is answered No.
		UI.waitUntil(() -> enabled(TABLE), 10000);
		press(TABLE);
		String q = UI.answer("Create VS Table", "Yes");
		assertTrue(q, q.contains("\nNAME\nPOP\nFOUNDED"));
		UI.answer("Create VS Table", "No");
	}

	/**
	 * Each VS row becomes the string form of its field values in row order, for example [Lima,
	 * 9700, …].
	 */
	static List<String> rows(EditorVSTable t) {
		List<String> out = new ArrayList<>();
		for (EditorVSRow r : t.getRowsContainer().getProps(EditorVSRow.class)) {
			List<Object> values = new ArrayList<>();
			for (GProp<?> f : r.getProps())
				values.add(f.getValue());
			out.add(values.toString());
		}
		return out;
	}

	@Test
	public void inputVariablesAndTheirFieldsAreCreatedUndoneAndOpened() throws Exception {
		// The query has two host variables, and the VirtualSpace already holds a String field
		// VS_02 but no VS_01, so field creation must create one field and only connect the other.
		open("SELECT NAME FROM VSL_CITY WHERE POP > ? AND NAME <> ?", false, new EditorVSField(Atom.get("VS_02"), Value.Type.String, true));
		// No input variables exist yet, so field creation stays disabled until VARS has run.
		assertFalse(enabled(FIELDS));
		press(VARS);
		String q = UI.answer(VARS, "Yes");
		// VS_01 is proposed as INTEGER, matching POP, and VS_02 as VARCHAR, matching NAME, the
		// types of the columns each marker is compared with.
		assertTrue(q, q.contains("- VS_01 INTEGER\n     - VS_02 VARCHAR"));
		EditorInputProps in = ed.databaseProps.getInputProps();
		UI.waitUntil(() -> !enabled(VARS) && enabled(FIELDS), 5000);
		assertEquals(Types.INTEGER, in.getInputVariable("VS_01").getSQLDataType());

		press(FIELDS);
		q = UI.answer(FIELDS, "Yes");
		assertTrue(q, q.contains("Create VS Field and connect it for:\n     - VS_01\n\nConnect VS Field:\n     - VS_02"));
		EditorVirtualSpace vs = in.getVirtualSpace();
		UI.waitUntil(() -> !enabled(FIELDS), 5000);
		EditorVSField f1 = vs.getProp("VS_01", EditorVSField.class);
		// The created field's value type follows the variable's INTEGER SQL type.
		assertEquals(Value.Type.Integer, f1.getValueType());
		assertSame(f1, in.getInputVariable("VS_01").getVSField());
		assertSame(vs.getProp("VS_02"), in.getInputVariable("VS_02").getVSField());

		// a double-click on the variable opens its field
		UI.sync(() -> {
			// Selects VS_01's designer in the editor's tree and fires DefaultSelection with that
			// item, as a double-click does.
			ed.paneLayout.viewer.setSelection(new StructuredSelection(in.getInputVariable("VS_01").getDesigner()), true);
			Event e = new Event();
			e.item = ed.paneLayout.viewer.getTree().getSelection()[0];
			ed.paneLayout.viewer.getTree().notifyListeners(SWT.DefaultSelection, e);
		});
		UI.waitUntil(() -> page().getActiveEditor() != ed && selectedInATree(f1), 10000);

		// The transaction editor is reactivated before undo so the command acts on it; a single
		// undo removes the created VS_01 field and the VS_02 link, while the VS_02 field itself
		// stays.
		UI.sync(() -> page().activate(ed));
		UI.command("org.eclipse.ui.edit.undo");
		UI.waitUntil(() -> vs.getProp("VS_01") == null && in.getInputVariable("VS_02").getVSVariableReference() == null, 10000);
		assertNotNull(vs.getProp("VS_02"));
		UI.waitUntil(() -> enabled(FIELDS), 5000);
	}

	@Test
	public void tableIsCreatedAndPopulatedUpToTheRowLimitOverwritingOrClearing() throws Exception {
		// The result set is not yet in the VirtualSpace, so the first table creation is refused
		// with a message.
		open("SELECT NAME, POP, FOUNDED FROM VSL_CITY ORDER BY NAME", false);
		EditorResultSetProps rs = ed.databaseProps.getResultSetProps();
		press("Format SQL statement");
		UI.waitUntil(() -> enabled(TABLE), 10000);
		press(TABLE);
		assertTrue(UI.answer("Create VS Table", "OK").contains("VirtualSpace connection must first be established"));
		// After the refusal the property editor shows the result set props, whose VirtualSpace row
		// is then set to VS.
		UI.waitUntil(() -> ed.paneLayout.propertyEditor.getParents()[0] == rs, 5000);
		UI.sync(() -> commit(row("VirtualSpace"), VS));
		createTable();
		EditorVSTable t = rs.getVSTable();
		// Each result column must be linked to the VS column header with the same name, and the
		// names come out in select order.
		assertEquals("[NAME, POP, FOUNDED]", UI.sync(() -> {
			List<String> names = new ArrayList<>();
			for (EditorResultSetColumnProp c : rs.getColumns()) {
				assertSame(t.getColumnHeader(c.getColumnName()), c.getVSColumn());
				names.add(c.getVSColumn().getPropName());
			}
			return names.toString();
		}));
		// FOUNDED, an SQL DATE, becomes a Date column, and afterwards neither the table action nor
		// populate is enabled.
		assertEquals(Value.Type.Date, t.getColumnHeader("FOUNDED").getValueType());
		assertFalse(enabled(TABLE) || enabled(POPULATE));

		// With maxRowCount 2 and three matching rows, running the SQL asks to populate the first 2
		// of 3, then reports that 2 rows (the maximum) were put in; ORDER BY NAME makes those Lima
		// and Oslo.
		UI.sync(() -> rs.setString("maxRowCount", "2"));
		// Run asynchronously because it opens the populate dialogs.
		UI.async(() -> ed.getActionBarContributor().getAction("RunSQLAction").run());
		assertTrue(UI.answer(PT, "Yes").contains("first 2 rows from the result set containing a total of 3 rows"));
		assertTrue(UI.answer(PT, "No").contains("populated with 2 rows, i.e. the maximum"));
		assertEquals("[[Lima, 9700, 1535-01-18], [Oslo, 700, 1048-01-01]]", rows(rs.getVSTable()).toString());

		// overwriting keeps the rows past the limit, else the table is cleared first
		UI.sync(() -> {
			// Example: with a limit of 1 and overwrite true, the table keeps 2 rows; with
			// overwrite false the next populate leaves only Lima.
			rs.setString("maxRowCount", "1");
			rs.setString("overwrite", "true");
		});
		press(POPULATE);
		UI.answer(PT, "Yes");
		UI.answer(PT, "No");
		assertEquals(2, rows(rs.getVSTable()).size());
		UI.sync(() -> rs.setString("overwrite", "false"));
		press(POPULATE);
		UI.answer(PT, "Yes");
		UI.answer(PT, "Yes");
		assertEquals("[[Lima, 9700, 1535-01-18]]", rows(rs.getVSTable()).toString());
		// After populating, the VS table ends up selected in a tree.
		UI.waitUntil(() -> selectedInATree(rs.getVSTable()), 10000);
	}

	@Test
	public void removingTheTableReferenceOffersToRemoveTheColumnReferences() throws Exception {
		// Here the result set is in the VirtualSpace from the start, so table creation works at
		// once.
		open("SELECT NAME, POP, FOUNDED FROM VSL_CITY", true);
		press("Format SQL statement");
		createTable();
		EditorResultSetProps rs = ed.databaseProps.getResultSetProps();
		// doOpen on the table reference must return true and show the result set in the property
		// editor.
		assertTrue(UI.sync(() -> ed.doOpen(rs.getVSTableReference(), -1, null)));
		assertSame(rs, ed.paneLayout.propertyEditor.getParents()[0]);
		// Clearing the row is sent asynchronously because it raises a confirmation; answering Yes
		// must clear both the table reference and the first column's reference.
		UI.async(() -> commit(row("VirtualSpace table"), ""));
		assertTrue(UI.answer("Remove Table Reference", "Yes").contains("remove all Table Column references too?"));
		UI.waitUntil(() -> rs.getVSTableReference() == null && rs.getColumns()[0].getVSVariableReference() == null, 5000);
	}
}
