/*
 * End-to-end checks run inside the started IDE for the DB Transaction connector. They find its
 * plugin descriptor by the ".iiziDB" extension and check that startup set the preference default
 * and opened the results view. They also check that no bundle is left unresolved and that File >
 * New lists the wizard. Widget and workbench access goes through UI.sync so it runs on the display
 * thread. subMenu fires SWT.Show events first, so menus filled on demand have their items before
 * they are read. The tests share no state and need no order.
 */
package com.zaltenex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.zaltenex.db.actionactor.EditorDatabaseActionActor;
import com.zaltenex.db.prop.EditorDatabaseProps;
import com.zaltenex.db.tests.UI;
import com.zaltenex.plugin.PluginDescriptor;
import com.zaltenex.plugin.PluginManager;

/**
 * The IDE starts with both plug-ins, the connector is registered with the host and offered in File &gt; New.
 */
public class StartTest {

	@Test
	public void connectorIsRegisteredWithTheHost() {
		// findFirst().orElseThrow() makes the test fail with NoSuchElementException when no
		// descriptor declares the extension, instead of failing later on a null.
		PluginDescriptor d = PluginManager.getDescriptors().stream().filter(p -> ".iiziDB".equals(p.fileExtension))
				.findFirst().orElseThrow();
		assertEquals("DB Transaction", d.fileTypeName);
		assertEquals("db", d.directoryName);
		assertEquals(EditorDatabaseProps.class, d.dataClass);
		assertTrue(d.actionActorProviders.contains(EditorDatabaseActionActor.ACTION_ACTOR_PROVIDER));
		// The activator's descriptor must equal the one the manager lists, so both sides see the
		// same registration.
		assertEquals(d, PluginActivator.getPluginDescriptor());
	}

	@Test
	public void startupAndPreferencesRan() throws Exception {
		// Startup creates the instance on the UI thread; read the field so that this test does not create it
		java.lang.reflect.Field instance = PluginApplicationUI.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Polls until startup has set the static field, up to the timeout. The checked
		// IllegalAccessException cannot leave the lambda, so it is rethrown as an AssertionError;
		// setAccessible above is what keeps it from occurring.
		UI.waitUntil(() -> {
			try {
				return instance.get(null) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}, 10000);
		// get with a null default returns null when the key was never set, so this fails both when
		// the startup preference code did not run and when it stored another value.
		assertEquals("false", DefaultScope.INSTANCE.getNode(PluginActivator.PLUGIN_ID).get("isReversed", null));
		// findView returns null unless the view is open in the active page, so this proves startup
		// opened the DTP result view.
		assertNotNull(UI.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("org.eclipse.datatools.sqltools.result.resultView")));
	}

	@Test
	public void everyBundleResolvesAndBothPluginsAreActive() {
		List<String> unresolved = new ArrayList<>();
		// Bundle.INSTALLED is the state of a bundle that failed to resolve; RESOLVED, STARTING and
		// ACTIVE bundles are not collected. Comparing the list's text to "[]" puts the unresolved
		// names in the failure message.
		for (Bundle b : FrameworkUtil.getBundle(PluginActivator.class).getBundleContext().getBundles())
			if (b.getState() == Bundle.INSTALLED)
				unresolved.add(b.getSymbolicName());
		assertEquals("[]", unresolved.toString());
		// the sample bundle starts lazily: loading its class above activates it
		assertEquals(Bundle.ACTIVE, FrameworkUtil.getBundle(com.zaltenex.db.sample.PluginActivator.class).getState());
		assertEquals(Bundle.ACTIVE, FrameworkUtil.getBundle(PluginActivator.class).getState());
	}

	@Test
	public void fileNewOffersDBTransaction() {
		List<String> labels = UI.sync(() -> {
			Menu bar = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar();
			Menu newMenu = subMenu(subMenu(bar, "File"), "New");
			List<String> out = new ArrayList<>();
			for (MenuItem item : newMenu.getItems())
				out.add(item.getText());
			return out;
		});
		// SWT labels mark mnemonics with '&', so "&DB Transaction" must compare as "DB
		// Transaction"; startsWith lets extra text after the name pass.
		assertTrue(labels.toString(), labels.stream().anyMatch(l -> l.replace("&", "").startsWith("DB Transaction")));
	}

	/** Opens the sub-menu of the item with this label as a user's click would and returns it. */
	static Menu subMenu(Menu menu, String label) {
		// Contributed menus fill their items on SWT.Show, so the event is sent before getItems is
		// read. The label drops mnemonic marks and any "\t"-separated accelerator, e.g.
		// "&New\tAlt+Shift+N" becomes "New". The matched item must be a cascade, since its
		// getMenu() is used directly.
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems())
			if (item.getText().replace("&", "").split("\t")[0].equals(label)) {
				item.getMenu().notifyListeners(SWT.Show, new Event());
				return item.getMenu();
			}
		throw new AssertionError("no menu item " + label);
	}
}
