/*
 * Checks verification messages and view presentation for database transactions against a module
 * fixture. The class setup makes two Derby profiles and two VirtualSpaces, each with a Long field
 * n, a Date field d, a table t with column c and an action act. It then writes three transactions,
 * of which the first is wired to VS1 through its input variable, result set and result. check
 * verifies a container and matches each problem, in order, to a regex; show opens a view, expands
 * its tree and renders each item's texts and tooltip as one line.
 */
package com.zaltenex.db.prop;

import static org.junit.Assert.*;

import java.io.*;
import java.sql.Types;
import java.util.*;
import java.util.regex.Pattern;

import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.*;
import org.junit.*;

import com.galvedor.Value;
import com.galvedor.db.prop.*;
import com.galvedor.prop.*;
import com.galvedor.prop.vs.*;
import com.zaltenex.app.*;
import com.zaltenex.db.PluginActivator;
import com.zaltenex.db.actionactor.EditorDatabaseActionActor;
import com.zaltenex.db.tests.UI;
import com.zaltenex.editor.FilteredCommonViewer;
import com.zaltenex.project.ModuleModel;
import com.zaltenex.prop.*;
import com.zaltenex.vs.prop.*;

/** Verification rules, presentation of the DB parts, the server's connection profiles setup. */
public class VerifyTest {
	/**
	 * A is used by transactions 1 and 3; GONE names a profile that is never created or is deleted,
	 * so verification reports it as not found.
	 */
	static final String A = "VerifyTestA", VS1 = "vs/VT1.vs/VS1", GONE = "VerifyTestGone";
	public static final ModuleModel model = ModuleModel.getInstance();
	/**
	 * The sixth file is written only by the deleted-profile test, but clean removes all six.
	 */
	static final String[] FILES = { "vs/VT1.vs", "vs/VT2.vs", "db/VT1.iiziDB", "db/VT2.iiziDB", "db/VT3.iiziDB", "db/VT4.iiziDB" };

	/** Two VirtualSpaces; transaction 1 (all parts) on A in VS1, 2 on B in VS2, 3 on A without VS. */
	@BeforeClass
	public static void module() throws Exception {
		PluginActivator.createDerbyConnectionProfile(A, "vtA", true, "app", "a");
		PluginActivator.createDerbyConnectionProfile("VerifyTestB", "vtB", true, "bob", "b");
		for (int i = 1; i <= 2; i++) {
			EditorVirtualSpace vs = new EditorVirtualSpace(Atom.get("VS" + i));
			vs.addProp2(new EditorVSField(Atom.get("n"), Value.Type.Long, true));
			vs.addProp2(new EditorVSField(Atom.get("d"), Value.Type.Date, true));
			vs.addProp2(new EditorVSTable(Atom.get("t"))).addProp2(new EditorVSColumnHeader(Atom.get("c")));
			vs.addProp2(new EditorVSAction(Atom.get("act")));
			write(FILES[i - 1], vs);
		}
		EditorDatabaseProps t = transaction(A, VS1);
		t.setDescription("Orders & more");
		t.setSQLStatement("SELECT ID FROM T WHERE A = ?");
		// VS_01 is INTEGER and points to the Long field n, a pairing that verifies without a
		// problem.
		EditorInputVariable v = t.getInputProps().addProp2(new EditorInputVariable(Atom.get("VS_01")));
		v.setSQLDataType(Types.INTEGER);
		v.addProp2(new VSFieldReference(Atom.REFERENCE, "n"));
		EditorResultSetProps rs = t.addProp2(new EditorResultSetProps(Atom.RESULT_SET));
		rs.addProp2(new VSParticipant(Atom.VS, VS1));
		rs.addProp2(new VSTableReference(Atom.get("vsTable"), "t"));
		EditorResultSetColumnProp col = rs.addProp2(new EditorResultSetColumnProp(Atom.get("ID")));
		col.setColumnName("ID");
		// 4 is the value of java.sql.Types.INTEGER, shown as INTEGER in the view.
		col.setString("sqlDataType", "4");
		col.addProp2(new VSTableColumnReference(Atom.REFERENCE, "c"));
		EditorResultProps r = t.addProp2(new EditorResultProps(Atom.RESULT));
		r.addProp2(new VSParticipant(Atom.VS, VS1));
		r.addProp2(new VSFieldReference(Atom.VSFIELD, "n"));
		write(FILES[2], t);
		write(FILES[3], transaction("VerifyTestB", "vs/VT2.vs/VS2"));
		write(FILES[4], transaction(A, null));
		// The refresh makes the written files reachable as props by path.
		model.refresh();
	}

	public static EditorDatabaseProps transaction(String profile, String vs) {
		EditorDatabaseProps p = new EditorDatabaseProps(Atom.DATA_CONTAINER);
		p.setConnectionProfileName(profile);
		if (vs != null)
			p.getInputProps().addProp2(new VSParticipant(Atom.VS, vs));
		return p;
	}

	public static void write(String path, PropCnr root) throws Exception {
		try (OutputStream out = new FileOutputStream(new File(model.getDirectory(), path))) {
			PropXml.write(root, out);
		}
	}

	@AfterClass
	public static void clean() {
		for (String f : FILES)
			new File(model.getDirectory(), f).delete();
		model.refresh();
	}

	/** Asserts that verifying the container gives one problem per pattern, found in its "SEVERITY message". */
	static void check(PropCnr c, String... expected) {
		// Problems are compared in list order, so the patterns must follow the order verify
		// reports them; find lets a pattern match anywhere in the text.
		List<PropVerificationError> errors = PropVerification.verify(c).getErrors();
		assertEquals(errors.toString(), expected.length, errors.size());
		for (int i = 0; i < expected.length; i++)
			assertTrue(errors.get(i).toString(), Pattern.compile(expected[i]).matcher(errors.get(i).getSeverity() + " " + errors.get(i).getMessage()).find());
	}

	@Test
	public void transactionVariableAndResultRules() {
		EditorDatabaseProps p = new EditorDatabaseProps(Atom.DATA_CONTAINER);
		// A bare transaction lacks a profile name, an unknown profile is not found, and an
		// existing profile with no variables gives no problem.
		check(p, "ERROR Connection profile name must be defined");
		p = transaction(GONE, VS1);
		check(p, "ERROR Connection profile is not found");
		p.setConnectionProfileName(A);
		check(p);
		EditorInputVariable v = p.getInputProps().addProp2(new EditorInputVariable(Atom.get("VS_01")));
		// Type mapping in steps: no SQL type warns, BLOB maps to no field type, INTEGER to the
		// Date field d is an error, and INTEGER to the Long field n passes.
		check(v, "WARNING SQL value data type is undefined");
		v.setSQLDataType(Types.BLOB);
		check(v, "ERROR Value type for input SQL host variable 'VS_01' cannot be mapped from BLOB to a VSField value type$");
		v.setSQLDataType(Types.INTEGER);
		VSFieldReference ref = v.addProp2(new VSFieldReference(Atom.REFERENCE, "d"));
		check(v, "ERROR .* from INTEGER to a VSField value type Date$");
		ref.setValueText("n");
		check(v);
		EditorResultProps r = p.addProp2(new EditorResultProps(Atom.RESULT));
		r.addProp2(new VSParticipant(Atom.VS, VS1));
		ref = r.addProp2(new VSFieldReference(Atom.VSFIELD, "d"));
		// A result pointing at the Date field d warns that Long is expected; switching to n clears
		// it.
		check(r, "WARNING VS Field type should be Long");
		ref.setValueText("n");
		check(r);
	}

	@Test
	public void actionActorReferenceRules() {
		EditorVSAction action = (EditorVSAction) model.getRoot().getPropFromPath(VS1 + "/act");
		// The database action actor added to VS1's action is the container checked below.
		PropCnr s = (PropCnr) action.addActionActor(EditorDatabaseActionActor.ACTION_ACTOR_PROVIDER);
		check(s, "missing Database Transaction Action Reference");
		DatabaseTransactionReference ref = s.addProp2(new DatabaseTransactionReference(Atom.REFERENCE, ""));
		check(s, "undefined Database Transaction Action Reference");
		ref.setValueText(FILES[3] + "/dataContainer");
		// Transaction 2 is in VS2 and fails both checks; transaction 3 has no VirtualSpace and
		// keeps only the participant error; transaction 1 in VS1 passes.
		check(s, "input source VirtualSpace is vs/VT2.vs/VS2 and cannot be used for a VS Action in VirtualSpace " + VS1, "not a VirtualSpace Participant");
		ref.setValueText(FILES[4] + "/dataContainer");
		check(s, "not a VirtualSpace Participant");
		ref.setValueText(FILES[2] + "/dataContainer");
		check(s);
		// an action outside a VirtualSpace
		PropCnr lone = (PropCnr) new EditorVSAction(Atom.get("lone")).addActionActor(EditorDatabaseActionActor.ACTION_ACTOR_PROVIDER);
		lone.addProp2(new DatabaseTransactionReference(Atom.REFERENCE, FILES[3] + "/dataContainer"));
		check(lone, "input source VirtualSpace is vs/VT2.vs/VS2 and cannot be used for a VS Action outside a VirtualSpace");
	}

	@Test
	public void deletedProfileShowsItsErrorInTheListAndTheToolTip() throws Exception {
		PluginActivator.createDerbyConnectionProfile(GONE, "vtGone", true, "app", "g");
		write(FILES[5], transaction(GONE, null));
		// The profile exists long enough for the file to name it and is then deleted, so verify
		// must report it in the dialog and in the Module view's first item below the file.
		ProfileManager.getInstance().deleteProfile(ProfileManager.getInstance().getProfileByName(GONE));
		UI.command("com.zaltenex.verify");
		assertTrue(UI.answer("Verification", "OK").contains("ERROR " + FILES[5] + "/dataContainer: Connection profile: Connection profile is not found"));
		assertTrue(show(ModuleView.ID, FILES[5]).get(0).endsWith("Connection profile: Connection profile is not found"));
	}

	/** The active workbench page (on the UI thread). */
	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** "text type category column1 column2: tool tip texts" of each part below the file (or of all) in the view's tree. */
	static List<String> show(String viewId, String file) {
		// A ModuleView gives its viewer directly; any other id is looked up and cast to
		// ServerSetupView.
		FilteredCommonViewer viewer = UI.sync(() -> page().showView(viewId) instanceof ModuleView m ? m.getViewer() : ((ServerSetupView) page().findView(viewId)).getViewer());
		return UI.sync(() -> {
			viewer.refresh();
			viewer.expandAll();
			List<String> out = new ArrayList<>();
			// With a file path, collects below the tree item of that prop's designer; with null,
			// from every top-level item.
			for (TreeItem i : file == null ? viewer.getTree().getItems() : ((TreeItem) viewer.testFindItem(((IPropDesigner) model.getRoot().getPropFromPath(file)).getDesigner())).getItems())
				collect(viewer, i, out);
			return out;
		});
	}

	static void collect(FilteredCommonViewer viewer, TreeItem item, List<String> out) {
		DesignerProp d = (DesignerProp) item.getData();
		// The item is scrolled into view first so its bounds locate a real cell. Its tooltip is
		// built on a temporary shell for the cell one pixel inside the item's top-left corner, and
		// that shell is disposed before recursing into the children.
		viewer.getTree().showItem(item);
		Rectangle b = item.getBounds();
		Shell shell = new Shell();
		out.add(d.getCNText(0) + " " + d.getCNDescriptionType() + " " + d.getCNCategory() + " " + d.getCNText(1, 0) + " " + d.getCNText(2, 0) + ":"
				+ String.join(" ", UI.texts(d.createCNToolTip(null, viewer.getCell(new Point(b.x + 1, b.y + 1)), shell))));
		shell.dispose();
		for (TreeItem c : item.getItems())
			collect(viewer, c, out);
	}

	@Test
	public void partsShowTheirTextsAndPanels() {
		// Lines follow tree order below transaction 1; the description's & shows doubled in the
		// tooltip text.
		assertEquals(List.of("DB Transaction DB Transaction -9 null null: Description: Orders && more Reference: " + FILES[2] + "/dataContainer SELECT ID FROM T WHERE A = ?  Variables: VS_01  Result columns: ID",
				"Input variables Input variables -8 null " + VS1 + ": Target VirtualSpace: " + VS1,
				"VS_01 Input variable -4 Long n: VS Field: n",
				"Result Result -6 null " + VS1 + "/n: Target VirtualSpace: " + VS1 + " Target VS Field: n",
				"Result set Result set -6 null " + VS1 + "/t: Target VirtualSpace: " + VS1 + " Target VS Table: t Maximum row count: unlimited",
				"ID Result set column -2 INTEGER c: Column index: -1 Data type: INTEGER Nullable: Allowed, nullable VS Table: " + VS1 + "/t VS Table Column: c"),
				show(ModuleView.ID, FILES[2]));
	}

	@Test
	public void serverSetupShowsEachProfileUsedOnce() {
		HashSet<String> names = new HashSet<>();
		// No profile may appear twice among the server setup's connection profile setups.
		for (ConnectionProfileSetup c : ((EditorConnectionProfilesSetup) PluginActivator.getInstance().getServerApplicationSetupInstances(model.getRoot())[0]).getConnectionProfileSetups())
			assertTrue(c.getPropName(), names.add(c.getPropName()));
		List<String> shown = show(ServerSetupView.ID, null);
		UI.sync(() -> page().hideView(page().findView(ServerSetupView.ID)));
		// The first shown line is the connection profiles container itself.
		assertEquals("Database connection profiles Connection profiles 0 null null: Description: ", shown.get(0));
		// Keeps only this class's profiles and sorts them so A comes first; the template has X
		// replaced by A, then B, and ends with that profile's user name.
		shown.removeIf(l -> !l.startsWith("VerifyTest"));
		shown.sort(null);
		assertEquals(2, shown.size());
		for (int i = 0; i < 2; i++)
			assertTrue(shown.get(i), shown.get(i).matches("VerifyTestX Connection profile 0 null null: Vendor: Apache Derby Version: 10.16 Classpath: \\S+ Driver class: org.apache.derby.jdbc.ClientDriver Database name: vtX URL: jdbc:derby://localhost:1527/vtX;create=true User name: ".replace("X", "AB".substring(i, i + 1)) + (i == 0 ? "app" : "bob")));
	}
}
