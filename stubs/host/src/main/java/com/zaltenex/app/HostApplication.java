/* Stand-in for the host IDE's application: starts the Derby Network Server and runs the workbench with the host advisor. */
package com.zaltenex.app;

import com.zaltenex.Activator;
import com.galvedor.ILog;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class HostApplication implements IApplication {
	public static final int DERBY_PORT = 1527;
	/** The NetworkServerControl started here, or null. */
	private static Object derby;
	/** The loader of the Derby jars, kept so that a restarted server serves the databases its engine has booted. */
	private static ClassLoader derbyLoader;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		startDerby();
		try {
			int rc = PlatformUI.createAndRunWorkbench(display, new HostWorkbenchAdvisor(null));
			return rc == PlatformUI.RETURN_OK ? EXIT_OK : rc == PlatformUI.RETURN_RESTART ? EXIT_RESTART : Integer.valueOf(rc);
		} finally {
			stopDerby();
			display.dispose();
		}
	}

	@Override
	public void stop() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().syncExec(() -> workbench.close());
	}

	/**
	 * Starts the Derby Network Server on localhost:1527 (derby.system.home = &lt;workspace&gt;/derby) from
	 * the Derby jars in &lt;JDBC drivers dir&gt;/derby; does nothing if the port already serves.
	 */
	public static synchronized void startDerby() {
		try (Socket s = new Socket("localhost", DERBY_PORT)) {
			return;
		} catch (IOException e) {
			// the port is free
		}
		try {
			File dir = new File(Activator.getJDBCDriversDir(), "derby");
			String[] jars = { "derby", "derbynet", "derbyshared", "derbytools" };
			URL[] urls = new URL[jars.length];
			for (int i = 0; i < jars.length; i++)
				urls[i] = new File(dir, jars[i] + ".jar").toURI().toURL();
			File home = new File(Platform.getInstanceLocation().getURL().getFile(), "derby");
			home.mkdirs();
			System.setProperty("derby.system.home", home.getAbsolutePath());
			if (derbyLoader == null)
				derbyLoader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
			ClassLoader loader = derbyLoader;
			Class<?> c = loader.loadClass("org.apache.derby.drda.NetworkServerControl");
			Object server = c.getConstructor(InetAddress.class, int.class).newInstance(InetAddress.getByName("localhost"), DERBY_PORT);
			Thread t = Thread.currentThread();
			ClassLoader old = t.getContextClassLoader();
			t.setContextClassLoader(loader);
			try {
				c.getMethod("start", PrintWriter.class).invoke(server, (PrintWriter) null);
			} finally {
				t.setContextClassLoader(old);
			}
			for (int i = 0; i < 100 && derby == null; i++) {
				try {
					c.getMethod("ping").invoke(server);
					derby = server;
				} catch (InvocationTargetException e) {
					Thread.sleep(100);
				}
			}
			if (derby == null)
				ILog.SEVERE(HostApplication.class, "The Derby Network Server does not answer on port " + DERBY_PORT);
		} catch (Exception e) {
			ILog.SEVERE(HostApplication.class, "Cannot start the Derby Network Server", e);
		}
	}

	/** Shuts down the Derby Network Server if it was started here. */
	public static synchronized void stopDerby() {
		if (derby == null)
			return;
		try {
			derby.getClass().getMethod("shutdown").invoke(derby);
		} catch (Exception e) {
			ILog.WARNING(HostApplication.class, "Derby Network Server shutdown: " + e);
		}
		derby = null;
	}
}
