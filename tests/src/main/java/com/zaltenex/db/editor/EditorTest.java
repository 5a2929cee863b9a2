package com.zaltenex.db.editor;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.Statement;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galvedor.prop.Atom;
import com.galvedor.prop.PropXml;
import com.zaltenex.db.PluginActivator;
import com.zaltenex.db.prop.EditorDatabaseProps;
import com.zaltenex.db.tests.UI;
import com.zaltenex.editor.PropHelper;
import com.zaltenex.project.ModuleModel;

public class EditorTest {
	static final String CP = "EditorTest";

	@BeforeClass
	public static void setUp() throws Exception {
		com.zaltenex.app.HostApplication.startDerby();
		if (PluginActivator.createDerbyConnectionProfile(CP, "EditorTestDB", true, "app", "x")) {
			IConnectionProfile p = ProfileManager.getInstance().getProfileByName(CP);
			assertTrue(p.connect().isOK());
			Connection c = (Connection) p.getManagedConnection("java.sql.Connection").getConnection().getRawConnection();
			try (Statement s = c.createStatement()) {
				s.execute("CREATE TABLE CUSTOMERS (ID INT NOT NULL, NAME VARCHAR(40), CITY VARCHAR(40))");
			} catch (Exception e) {
				System.out.println("table: " + e);
			}
		}
	}

	static DatabaseEditor open(String name, String profile, String sql) throws Exception {
		EditorDatabaseProps p = new EditorDatabaseProps(Atom.DATA_CONTAINER);
		p.setConnectionProfileName(profile);
		p.initialize(ProfileManager.getInstance().getProfileByName(CP), 0, "");
		p.setSQLStatement(sql);
		File f = new File(ModuleModel.getInstance().getDirectory(), "db/" + name + ".iiziDB");
		try (OutputStream out = new FileOutputStream(f)) {
			PropXml.write(p, out);
		}
		return UI.sync(() -> (DatabaseEditor) PropHelper.openEditor(f, true));
	}

	@Test
	public void opens() throws Exception {
		DatabaseEditor e = open("EdOpen", CP, "SELECT ID, NAME FROM CUSTOMERS WHERE CITY = ?");
		UI.sync(() -> System.out.println("CP " + e.connectionProfile + " visible " + e.getSite().getPage().isPartVisible(e) + " active " + e.getSite().getPage().getActiveEditor() + " state " + e.connectionProfile.getConnectionState()));
		try { UI.waitUntil(() -> e.getSQLBuilder().getDomainModel().getDatabase() != null, 30000); } catch (AssertionError x) { System.out.println("TIMEOUT"); }
		UI.sync(() -> {
			System.out.println("CP " + e.connectionProfile + " visible " + e.getSite().getPage().isPartVisible(e) + " state " + e.connectionProfile.getConnectionState());
			System.out.println("DB " + e.getSQLBuilder().getDomainModel().getDatabase());
			System.out.println("INFO " + e.getSQLBuilder().getConnectionInfo());
			System.out.println("MC " + e.connectionProfile.getManagedConnection("org.eclipse.datatools.connectivity.sqm.core.connection.ConnectionInfo"));
			try { System.out.println("GETDB " + e.getSQLBuilder().getConnectionInfo().getDatabase()); } catch (Throwable t) { t.printStackTrace(System.out); }
			System.out.println("SV " + e.getSQLBuilder().getSourceViewer());
			if (e.getSQLBuilder().getSourceViewer() != null) System.out.println("TEXT " + e.getSQLBuilder().getSourceViewer().getText());
			for (TreeItem i : e.paneLayout.viewer.getTree().getItems()) dump(i, "");
			System.out.println("PE " + UI.texts(e.paneLayout.propertyEditor));
			System.out.println("STATUS " + e.getEditorSite().getActionBars().getStatusLineManager());
		});
	}

	@Test
	public void editSave() throws Exception {
		ProfileManager.getInstance().getProfileByName(CP).disconnect();
		DatabaseEditor e = open("EdSave", CP, "SELECT ID FROM CUSTOMERS");
		UI.waitUntil(() -> e.getSQLBuilder().getSourceViewer() != null, 30000);
		UI.sleep(500);
		UI.sync(() -> {
			System.out.println("DIRTY0 " + e.isDirty());
			org.eclipse.swt.custom.StyledText t = e.getSQLBuilder().getSourceViewer().getSourceViewer().getTextWidget();
			t.setText("select name, city from customers where id = ?");
		});
		UI.sleep(500);
		UI.sync(() -> {
			System.out.println("DIRTY1 " + e.isDirty());
			org.eclipse.swt.widgets.ToolBar tb = UI.find(e.getSQLBuilder().getSourceViewer().getControl().getShell(), org.eclipse.swt.widgets.ToolBar.class, x -> x.getItemCount() > 3 && "Formats the SQL statement".equals(x.getItem(1).getToolTipText()));
			System.out.println("TB " + tb);
			tb.getItem(1).notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
			System.out.println("TEXT " + e.getSQLBuilder().getSourceViewer().getText());
		});
		UI.sleep(500);
		UI.sync(() -> {
			for (TreeItem i : e.paneLayout.viewer.getTree().getItems()) dump(i, "");
			e.doSave(null);
		});
		UI.sleep(500);
		UI.sync(() -> {
			System.out.println("DIRTY2 " + e.isDirty());
			e.getSite().getPage().closeEditor(e, false);
		});
		System.out.println(new String(java.nio.file.Files.readAllBytes(new File(ModuleModel.getInstance().getDirectory(), "db/EdSave.iiziDB").toPath())));
		DatabaseEditor e2 = UI.sync(() -> (DatabaseEditor) PropHelper.openEditor(new File(ModuleModel.getInstance().getDirectory(), "db/EdSave.iiziDB"), true));
		UI.waitUntil(() -> e2.getSQLBuilder().getSourceViewer() != null, 30000);
		UI.sleep(500);
		UI.sync(() -> {
			System.out.println("TEXT2 " + e2.getSQLBuilder().getSourceViewer().getText() + " dirty " + e2.isDirty());
			for (TreeItem i : e2.paneLayout.viewer.getTree().getItems()) dump(i, "");
		});
	}

	static void dump(TreeItem i, String ind) {
		System.out.println(ind + i.getText(0) + " | " + i.getText(1) + " | " + i.getText(2));
		for (TreeItem c : i.getItems()) dump(c, ind + "  ");
	}
}
