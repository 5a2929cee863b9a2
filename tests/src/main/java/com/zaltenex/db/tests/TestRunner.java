package com.zaltenex.db.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;

import com.zaltenex.app.HostApplication;
import com.zaltenex.app.HostWorkbenchAdvisor;

/**
 * Starts the Derby Network Server and the host's workbench and, once it is up, runs every *Test class of this
 * fragment with JUnit on a daemon
 * thread (only those whose simple name matches the regular expression in system property test.only, if set).
 * Prints "N passed, N failed" last; exits 0 only when tests ran and none failed.
 */
public class TestRunner implements IApplication {

	private Result result;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		HostApplication.startDerby();
		try {
			PlatformUI.createAndRunWorkbench(display, new HostWorkbenchAdvisor(this::startTests));
		} finally {
			HostApplication.stopDerby();
			display.dispose();
		}
		int run = result == null ? 0 : result.getRunCount(), failed = result == null ? 0 : result.getFailureCount();
		System.out.println((run - failed) + " passed, " + failed + " failed");
		return run > 0 && failed == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	private void startTests() {
		Thread t = new Thread(() -> {
			try {
				result = new JUnitCore().run(testClasses());
				for (Failure f : result.getFailures())
					System.out.println("FAILED " + f.getTestHeader() + "\n" + f.getTrace());
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().close());
			}
		}, "tests");
		t.setDaemon(true);
		t.start();
	}

	private static Class<?>[] testClasses() throws ClassNotFoundException {
		Bundle host = Platform.getBundle("com.zaltenex.db");
		List<Class<?>> classes = new ArrayList<>();
		String only = System.getProperty("test.only", "");
		Enumeration<URL> entries = host.findEntries("/", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			if (only.isEmpty() || path.matches(".*/(" + only + ")\\.class"))
				classes.add(host.loadClass(path.substring(1, path.length() - 6).replace('/', '.')));
		}
		return classes.toArray(new Class<?>[0]);
	}

	@Override
	public void stop() {
	}
}
