/* Stand-in for the host runtime's ILog: static logging to the Eclipse log of the caller's bundle, or to System.err outside OSGi. */
package com.galvedor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public final class ILog {
	private ILog() {
	}

	public static void INFO(Class<?> cls, String message) {
		log(IStatus.INFO, cls, message, null);
	}

	public static void WARNING(Class<?> cls, String message) {
		log(IStatus.WARNING, cls, message, null);
	}

	/** Logs a warning with detail lines; a Throwable among the details is logged as the exception. */
	public static void WARNING(Class<?> cls, String message, Object... details) {
		log(IStatus.WARNING, cls, message, details);
	}

	public static void SEVERE(Class<?> cls, String message) {
		log(IStatus.ERROR, cls, message, null);
	}

	public static void SEVERE(Class<?> cls, String message, Throwable exception) {
		log(IStatus.ERROR, cls, message, new Object[] { exception });
	}

	/** Logs an error with detail lines; a Throwable among the details is logged as the exception. */
	public static void SEVERE(Class<?> cls, String message, Object... details) {
		log(IStatus.ERROR, cls, message, details);
	}

	private static void log(int severity, Class<?> cls, String message, Object[] details) {
		StringBuilder sb = new StringBuilder(cls.getName()).append(": ").append(message);
		Throwable exception = null;
		if (details != null)
			for (Object d : details)
				if (d instanceof Throwable t)
					exception = t;
				else
					sb.append("\n  ").append(d);
		Bundle bundle = FrameworkUtil.getBundle(cls);
		if (bundle != null) {
			Platform.getLog(bundle).log(new Status(severity, bundle.getSymbolicName(), sb.toString(), exception));
		} else {
			System.err.println((severity == IStatus.ERROR ? "SEVERE " : severity == IStatus.WARNING ? "WARNING " : "INFO ") + sb);
			if (exception != null)
				exception.printStackTrace();
		}
	}
}
