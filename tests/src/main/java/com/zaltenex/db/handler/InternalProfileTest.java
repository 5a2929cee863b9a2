/*
 * Runs the create-internal-profile command three times. The first run, with no iiziServer profile,
 * must create one with the expected Derby URL, a jarList whose every entry is an existing file,
 * and an entry in the saved profile store. Answering No on the second run keeps the same profile
 * object, and Yes on the third creates a new profile with equal base properties. A profile that
 * existed beforehand is deleted at the start and not restored, while one made only by the test is
 * deleted in finally.
 */
package com.zaltenex.db.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.internal.ConnectionProfileMgmt;
import org.junit.Test;

import com.zaltenex.db.tests.UI;

/** Database &gt; Create Connection Profile "iiziServer". */
public class InternalProfileTest {
	private static final String COMMAND = "com.zaltenex.db.createInternalCP", NAME = "iiziServer";

	private static IConnectionProfile profile() {
		return ProfileManager.getInstance().getProfileByName(NAME);
	}

	@Test
	public void createsTheProfileThenAsksBeforeReplacingIt() throws Exception {
		IConnectionProfile before = profile();
		if (before != null)
			ProfileManager.getInstance().deleteProfile(before);
		try {
			UI.command(COMMAND);
			assertTrue(UI.answer("Connection Profile Created", "OK").contains("Successfully created the Connection Profile \"iiziServer\""));
			IConnectionProfile created = profile();
			Properties p = created.getBaseProperties();
			assertEquals("jdbc:derby://localhost:1527/iiziServer", p.getProperty("org.eclipse.datatools.connectivity.db.URL"));
			// jarList holds the jar paths joined with the platform path separator.
			for (String jar : p.getProperty("jarList").split(File.pathSeparator))
				assertTrue(jar, new File(jar).isFile());
			File saved = ConnectionProfileMgmt.getStorageLocation().append(ConnectionProfileMgmt.FILENAME).toFile();
			assertTrue(Arrays.stream(ConnectionProfileMgmt.loadCPs(saved)).anyMatch(c -> NAME.equals(c.getName())));

			UI.command(COMMAND);
			UI.answer("Connection Profile Exists", "No");
			// The profile is read on the UI thread, after the No answer has been handled.
			assertSame(created, UI.sync(InternalProfileTest::profile));

			UI.command(COMMAND);
			UI.answer("Connection Profile Exists", "Yes");
			UI.answer("Connection Profile Created", "OK");
			assertNotSame(created, profile());
			assertEquals(p, profile().getBaseProperties());
		} finally {
			if (before == null && profile() != null)
				ProfileManager.getInstance().deleteProfile(profile());
		}
	}
}
