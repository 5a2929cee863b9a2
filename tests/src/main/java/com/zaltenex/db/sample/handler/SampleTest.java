/*
 * Tests the ClassicModels sample commands through their dialogs and checks the database over a
 * separate JDBC connection. db loads the Derby client driver from the bundled jars into its own
 * class loader once, then connects as the sample user. createFresh starts Derby, deletes any
 * ClassicModels profile and drops the seven tables before running the command, returning the
 * summary it shows. Row counts are compared with the non-empty lines of each table's resource
 * file, and the documentation command is checked through the last URL recorded by
 * HostBrowserSupport.
 */
package com.zaltenex.db.sample.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Properties;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.junit.Test;

import com.zaltenex.Activator;
import com.zaltenex.app.HostApplication;
import com.zaltenex.app.HostBrowserSupport;
import com.zaltenex.db.tests.UI;

/** Database &gt; Create ClassicModels Sample Database; Database &gt; Sample Database Documentation. */
public class SampleTest {
	/**
	 * Dialog titles that the command raises and the tests answer in sequence.
	 */
	private static final String CREATE = "com.zaltenex.db.sample.createSample", SUMMARY = "BIRT Classic Models Sample database",
			REPLACE = "Replace Table", RESTORE = "Replace Table Content", PROFILE = "Connection Profile Exists";
	private static final String[] TABLES = { "Customers", "Employees", "Offices", "OrderDetails", "Orders", "Payments", "Products" };
	/**
	 * Loaded on the first db call and reused afterwards.
	 */
	private static Driver driver;

	/** A connection of our own to the database, as the profile's user. */
	private static Connection db() throws Exception {
		if (driver == null) {
			File dir = new File(Activator.getJDBCDriversDir(), "derby");
			URL[] jars = new URL[3];
			for (int i = 0; i < 3; i++)
				jars[i] = new File(dir, "derby" + new String[] { "client", "shared", "tools" }[i] + ".jar").toURI().toURL();
			// The platform class loader as parent limits the driver's own classes to these jars,
			// and connections go through the driver directly rather than through DriverManager.
			driver = (Driver) new URLClassLoader(jars, ClassLoader.getPlatformClassLoader()).loadClass("org.apache.derby.jdbc.ClientDriver").getConstructor().newInstance();
		}
		Properties p = new Properties();
		p.put("user", "sample");
		p.put("password", "changeit");
		// create=true lets the connection succeed even before the command has created the
		// database.
		return driver.connect("jdbc:derby://localhost:1527/ClassicModels;create=true", p);
	}

	/** With no profile and no tables, runs the command; returns the summary. */
	private static String createFresh() throws Exception {
		HostApplication.startDerby();
		IConnectionProfile p = ProfileManager.getInstance().getProfileByName("ClassicModels");
		if (p != null)
			ProfileManager.getInstance().deleteProfile(p);
		try (Connection c = db(); Statement s = c.createStatement()) {
			// Drops only tables found in schema SAMPLE under the upper-cased name, because Derby
			// stores unquoted names in upper case.
			for (String t : TABLES)
				if (c.getMetaData().getTables(null, "SAMPLE", t.toUpperCase(), null).next())
					s.execute("DROP TABLE " + t);
		}
		UI.command(CREATE);
		return UI.answer(SUMMARY, "OK");
	}

	private static int rows(Connection c, String table) throws Exception {
		try (Statement s = c.createStatement(); ResultSet r = s.executeQuery("SELECT COUNT(*) FROM " + table)) {
			r.next();
			return r.getInt(1);
		}
	}

	private static long dataRows(String table) throws Exception {
		// The table's data resource is found through CreateSample's class loader, and its
		// non-empty line count is the row count expected after a fresh create.
		try (BufferedReader r = new BufferedReader(new InputStreamReader(CreateSample.class.getClassLoader().getResource("resources/" + table + ".txt").openStream()))) {
			return r.lines().filter(l -> !l.isEmpty()).count();
		}
	}

	private static Object[] row(Connection c, String sql, int key) throws Exception {
		// The key is bound as the only parameter; the method asserts that a row exists and returns
		// its columns in select order.
		try (PreparedStatement s = c.prepareStatement(sql)) {
			s.setInt(1, key);
			try (ResultSet r = s.executeQuery()) {
				assertTrue(r.next());
				Object[] out = new Object[r.getMetaData().getColumnCount()];
				for (int i = 0; i < out.length; i++)
					out[i] = r.getObject(i + 1);
				return out;
			}
		}
	}

	@Test
	public void createsProfileTablesAndRows() throws Exception {
		assertTrue(createFresh().contains("The following operations were successful:\n\n - Created Connection Profile \"ClassicModels\".\n - Created 7 tables."));
		assertNotNull(ProfileManager.getInstance().getProfileByName("ClassicModels"));
		try (Connection c = db()) {
			for (String t : TABLES)
				assertEquals(t, dataRows(t), rows(c, t));
			// Spot checks of typed values, including nulls, for one customer and one order.
			assertArrayEquals(new Object[] { "Harbour Models Ltd.", null, 45000.0 },
					row(c, "SELECT customerName, addressLine2, creditLimit FROM Customers WHERE customerNumber = ?", 201));
			assertArrayEquals(new Object[] { Timestamp.valueOf("2026-02-14 00:00:00"), null, "Customer asked for gift wrapping." },
					row(c, "SELECT orderDate, shippedDate, comments FROM Orders WHERE orderNumber = ?", 5002));
		}
	}

	@Test
	public void laterRunsAskThenReplaceRestoreOrKeepTables() throws Exception {
		createFresh();
		try (Connection c = db(); Statement s = c.createStatement()) {
			// With Customers and Offices emptied, the next run keeps the profile and restores
			// Customers. It replaces one table, keeps Offices, and restores the remaining four, so
			// the summary reads 1 replaced and 5 restored, and Customers is full again while
			// Offices stays empty.
			s.execute("DELETE FROM Customers");
			s.execute("DELETE FROM Offices");
		}
		UI.command(CREATE);
		UI.answer(PROFILE, "No");
		assertTrue(UI.answer(REPLACE, "No").contains("The table \"Customers\" already exists."));
		UI.answer(RESTORE, "Yes");
		UI.answer(REPLACE, "Yes");
		UI.answer(REPLACE, "No to All");
		assertTrue(UI.answer(RESTORE, "No").contains("The table \"Offices\" already exists."));
		UI.answer(RESTORE, "Yes to All");
		assertTrue(UI.answer(SUMMARY, "OK").contains("The following operations were successful:\n\n - Replaced 1 table.\n - Restored 5 tables original data."));
		try (Connection c = db()) {
			assertEquals(dataRows("Customers"), rows(c, "Customers"));
			assertEquals(0, rows(c, "Offices"));
		}

		UI.command(CREATE);
		// Replacing the profile and answering Yes to All for replacement covers all 7 tables,
		// which refills Offices.
		UI.answer(PROFILE, "Yes");
		UI.answer(REPLACE, "Yes to All");
		assertTrue(UI.answer(SUMMARY, "OK").contains("The following operations were successful:\n\n - Replaced Connection Profile \"ClassicModels\" with a new one.\n - Replaced 7 tables."));
		try (Connection c = db()) {
			assertEquals(dataRows("Offices"), rows(c, "Offices"));
		}

		UI.command(CREATE);
		// Declining every replacement and cancelling the restore leaves the tables as they are.
		UI.answer(PROFILE, "No");
		UI.answer(REPLACE, "No to All");
		UI.answer(RESTORE, "Cancel");
		assertTrue(UI.answer(SUMMARY, "OK").contains("The following operation was successful:\n\n - Tables already exists and left intact."));
	}

	@Test
	public void failedConnectionIsReported() throws Exception {
		HostApplication.startDerby();
		// Whether a profile exists is read before Derby is stopped, because only then does the
		// command ask first about replacing it; Derby is restarted in finally for the tests that
		// follow.
		boolean exists = ProfileManager.getInstance().getProfileByName("ClassicModels") != null;
		HostApplication.stopDerby();
		try {
			UI.command(CREATE);
			if (exists)
				UI.answer(PROFILE, "No");
			assertTrue(UI.answer("Failed BIRT Classic Models Sample database creation", "OK").contains("Failed connecting to \"ClassicModels\" database"));
		} finally {
			HostApplication.startDerby();
		}
	}

	@Test
	public void documentationOpensInTheExternalBrowser() {
		// Clearing lastURL first makes the wait end only on the URL this command opens.
		HostBrowserSupport.lastURL = null;
		UI.command("com.zaltenex.db.sample.openDoc");
		UI.waitUntil(() -> HostBrowserSupport.lastURL != null, 10000);
		assertEquals("https://www.eclipse.org/birt/documentation/sample-database.php", HostBrowserSupport.lastURL.toString());
	}
}
