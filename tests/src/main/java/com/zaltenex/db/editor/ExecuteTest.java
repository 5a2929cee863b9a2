package com.zaltenex.db.editor;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.sqltools.result.ResultsViewPlugin;
import org.eclipse.datatools.sqltools.result.model.IResultInstance;
import org.eclipse.jface.action.IAction;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galvedor.prop.Atom;
import com.galvedor.prop.PropXml;
import com.zaltenex.db.PluginActivator;
import com.zaltenex.db.prop.EditorDatabaseProps;
import com.zaltenex.db.tests.UI;
import com.zaltenex.editor.PropHelper;
import com.zaltenex.project.ModuleModel;

public class ExecuteTest {
	static final String CP = "ExecuteTest";

	@BeforeClass
	public static void setUp() throws Exception {
		com.zaltenex.app.HostApplication.startDerby();
		PluginActivator.createDerbyConnectionProfile(CP, 1527, "ExecuteTestDB", true, "app", "x", true);
		IConnectionProfile p = ProfileManager.getInstance().getProfileByName(CP);
		assertTrue(p.connect().isOK());
		Connection c = (Connection) p.getManagedConnection("java.sql.Connection").getConnection().getRawConnection();
		try (Statement s = c.createStatement()) {
			try {
				s.execute("DROP TABLE PEOPLE");
			} catch (Exception e) {
			}
			s.execute("CREATE TABLE PEOPLE (NAME VARCHAR(20), CITY VARCHAR(20), AGE INT)");
		}
		try (PreparedStatement s = c.prepareStatement("INSERT INTO PEOPLE VALUES (?, ?, ?)")) {
			Object[][] rows = { { "Ann", "Oslo", 30 }, { "Bob", "Oslo", 50 }, { "Cid", "Rome", 40 } };
			for (Object[] r : rows) {
				for (int i = 0; i < 3; i++)
					s.setObject(i + 1, r[i]);
				s.executeUpdate();
			}
		}
	}

	static DatabaseEditor open(String sql) throws Exception {
		EditorDatabaseProps p = new EditorDatabaseProps(Atom.DATA_CONTAINER);
		p.setConnectionProfileName(CP);
		p.initialize(ProfileManager.getInstance().getProfileByName(CP), 0, "");
		p.setSQLStatement(sql);
		File f = new File(ModuleModel.getInstance().getDirectory(), "db/ExecuteTest.iiziDB");
		try (OutputStream out = new FileOutputStream(f)) {
			PropXml.write(p, out);
		}
		DatabaseEditor e = UI.sync(() -> (DatabaseEditor) PropHelper.openEditor(f, true));
		UI.waitUntil(() -> run(e).isEnabled(), 20000);
		return e;
	}

	static IAction run(DatabaseEditor e) {
		return e.getActionBarContributor().getAction("RunSQLAction");
	}

	/** Types the value into the row's value cell as a user does: click, type, Enter. */
	static void enter(org.eclipse.swt.widgets.Shell s, int row, String value) {
		UI.sync(() -> {
			org.eclipse.swt.widgets.Table t = UI.find(s, org.eclipse.swt.widgets.Table.class, x -> true);
			org.eclipse.swt.graphics.Rectangle b = t.getItem(row).getBounds(2);
			org.eclipse.swt.widgets.Event ev = new org.eclipse.swt.widgets.Event();
			ev.x = b.x + 2;
			ev.y = b.y + 2;
			ev.button = 1;
			t.notifyListeners(org.eclipse.swt.SWT.MouseDown, ev);
			org.eclipse.swt.widgets.Text text = UI.find(t, org.eclipse.swt.widgets.Text.class, x -> true);
			text.setText(value);
			text.notifyListeners(org.eclipse.swt.SWT.DefaultSelection, new org.eclipse.swt.widgets.Event());
		});
	}

	@Test
	public void twoMarkers() throws Exception {
		DatabaseEditor e = open("SELECT NAME, CITY FROM PEOPLE WHERE CITY = ? AND AGE > ?");
		int before = ResultsViewPlugin.getDefault().getResultManager().getAllResults().length;
		UI.async(() -> run(e).run());
		org.eclipse.swt.widgets.Shell s = UI.shell("Parameter Values");
		try {
			enter(s, 0, "Oslo");
			enter(s, 1, "35");
			System.out.println("PAGE " + UI.sync(() -> UI.texts(s)));
			UI.sync(() -> UI.press(s, "Finish"));
		} finally {
			UI.sync(() -> { if (!s.isDisposed()) s.close(); });
		}
		UI.waitUntil(() -> ResultsViewPlugin.getDefault().getResultManager().getAllResults().length > before, 20000);
		UI.sleep(3000);
		for (IResultInstance r : ResultsViewPlugin.getDefault().getResultManager().getAllResults())
			System.out.println("RESULT " + r.getStatus() + " [" + r.getOperationCommand().getDisplayString() + "] " + r.getItemCount());
		System.out.println("ACTION " + ((CustomExecuteAction) run(e)).getSQLStatements());
		UI.sync(() -> e.getSite().getPage().closeEditor(e, false));
	}
}
