/*
 * Checks the Database Transaction actor of a VirtualSpace action. The test writes a .vs file
 * holding one action and two transaction files, of which only the first is tied to that
 * VirtualSpace. It then checks the actor settings' reference filter, details text and goto text,
 * and that goto opens the referenced transaction. model, write, transaction and page come from
 * VerifyTest's static import. The @After closes editors, deletes every file in FILES and refreshes
 * the model, so no file outlives the test.
 */
package com.zaltenex.db.actionactor;

import static com.zaltenex.db.prop.VerifyTest.*;
import static org.junit.Assert.*;

import java.io.File;

import org.eclipse.jface.viewers.ViewerFilter;
import org.junit.After;
import org.junit.Test;

import com.galvedor.db.prop.DatabaseTransactionReference;
import com.galvedor.prop.*;
import com.zaltenex.db.editor.DatabaseEditor;
import com.zaltenex.db.prop.EditorDatabaseProps;
import com.zaltenex.db.tests.UI;
import com.zaltenex.prop.IPropDesigner;
import com.zaltenex.vs.prop.*;

/** The Database Transaction actor of a VS action: its reference filter, details and goto. */
public class ActionActorTest {
	/**
	 * Paths relative to the module directory: index 0 is the VirtualSpace and indices 1 and 2 are
	 * the transactions, matching the write calls and root.getPropFromPath lookups below.
	 */
	static final String[] FILES = { "vs/ActorTest.vs", "db/ActorTest1.iiziDB", "db/ActorTest2.iiziDB" };

	@After
	public void clean() {
		// Editors are closed without saving (false) before their files are deleted.
		UI.sync(() -> page().closeAllEditors(false));
		for (String f : FILES)
			new File(model.getDirectory(), f).delete();
		model.refresh();
	}

	@Test
	public void actorPicksAndOpensItsTransaction() throws Exception {
		EditorVirtualSpace vs = new EditorVirtualSpace(Atom.get("AVS"));
		vs.addProp2(new EditorVSAction(Atom.get("act")));
		write(FILES[0], vs);
		for (int i = 1; i <= 2; i++) {
			// Only the first transaction gets the VirtualSpace path, written as the .vs file path
			// followed by the space's atom "AVS"; the second gets null, so it belongs to no space.
			EditorDatabaseProps p = transaction("ActorTestNone", i == 1 ? "vs/ActorTest.vs/AVS" : null);
			p.setDescription("Runs order " + i);
			write(FILES[i], p);
		}
		// The files were written straight to disk, so the model must be refreshed before root can
		// find them by path.
		model.refresh();
		PropCnr root = model.getRoot();
		EditorVSAction action = (EditorVSAction) root.getPropFromPath("vs/ActorTest.vs/AVS/act");
		EditorDatabaseActionActor.Settings s = (EditorDatabaseActionActor.Settings) action.addActionActor(EditorDatabaseActionActor.ACTION_ACTOR_PROVIDER);
		ViewerFilter filter = s.getFilter(DatabaseTransactionReference.class);
		// The filter is called with only the element set. File 1 passes because it uses the
		// action's VirtualSpace; file 2, which uses none, is rejected.
		assertTrue(filter.select(null, null, ((IPropDesigner) root.getPropFromPath(FILES[1])).getDesigner()));
		assertFalse(filter.select(null, null, ((IPropDesigner) root.getPropFromPath(FILES[2])).getDesigner()));
		// An action that sits in no VirtualSpace rejects even file 1, so the filter matches on the
		// action's own space and not on any VirtualSpace at all.
		EditorDatabaseActionActor.Settings lone = (EditorDatabaseActionActor.Settings) new EditorVSAction(Atom.get("lone")).addActionActor(EditorDatabaseActionActor.ACTION_ACTOR_PROVIDER);
		assertFalse(lone.getFilter(DatabaseTransactionReference.class).select(null, null, ((IPropDesigner) root.getPropFromPath(FILES[1])).getDesigner()));
		// With no transaction reference yet there is nothing to go to.
		assertFalse(s.canGoto());
		// The reference points at the "dataContainer" prop inside file 1, so the details come from
		// that transaction's description, "Runs order 1".
		s.addProp2(new DatabaseTransactionReference(Atom.REFERENCE, FILES[1] + "/dataContainer"));
		assertEquals("Runs order 1", s.getDetails());
		assertEquals("Show Database transaction editor", s.getGotoText());
		UI.sync(() -> s.gotoActionActorDefinition(page().getWorkbenchWindow().getShell()));
		// The pattern variable e checks both that the active editor is a DatabaseEditor and that
		// its main props are the very object (==) the settings resolved.
		assertTrue(UI.sync(() -> page().getActiveEditor()) instanceof DatabaseEditor e && e.getMainProps() == s.getDatabaseProps());
	}
}
