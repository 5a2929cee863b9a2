/* Stand-in for the host IDE's launcher: starts Equinox with every bundle of one plugins folder and runs an application. */
package com.zaltenex.launcher;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Usage: Main &lt;plugins dir&gt; &lt;workspace dir&gt; &lt;application id&gt; &lt;jdbc drivers dir&gt;
 */
public class Main {

	public static void main(String[] args) throws Exception {
		File plugins = new File(args[0]).getAbsoluteFile();
		File workspace = new File(args[1]).getAbsoluteFile();
		File area = new File(workspace, ".launch");
		StringBuilder bundles = new StringBuilder();
		File[] jars = plugins.listFiles((d, n) -> n.endsWith(".jar"));
		java.util.Arrays.sort(jars);
		for (File jar : jars) {
			String name;
			try (JarFile jf = new JarFile(jar)) {
				name = jf.getManifest() == null ? null : jf.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
			}
			if (name == null || name.startsWith("org.eclipse.osgi;") || name.equals("org.eclipse.osgi"))
				continue;
			name = name.split(";")[0].trim();
			String flags = switch (name) {
				case "org.apache.felix.scr", "org.eclipse.equinox.common", "org.eclipse.equinox.event" -> "@2:start";
				case "org.eclipse.core.runtime" -> "@4:start";
				default -> "";
			};
			if (bundles.length() > 0)
				bundles.append(',');
			bundles.append("reference:").append(jar.toURI()).append(flags);
		}
		System.setProperty("zaltenex.jdbc.dir", new File(args[3]).getAbsolutePath());
		Map<String, String> props = new HashMap<>();
		props.put("osgi.bundles", bundles.toString());
		props.put("osgi.bundles.defaultStartLevel", "4");
		props.put("osgi.startLevel", "6");
		props.put("osgi.install.area", plugins.getParentFile().toURI().toString());
		props.put("osgi.configuration.area", new File(area, "configuration").toURI().toString());
		props.put("osgi.instance.area", workspace.toURI().toString());
		props.put("osgi.user.area", new File(area, "user").toURI().toString());
		props.put("osgi.clean", "true");
		props.put("eclipse.noRegistryCache", "true");
		props.put("eclipse.consoleLog", "true");
		props.put("eclipse.application", args[2]);
		props.put("eclipse.ignoreApp", "false");
		props.put("osgi.noShutdown", "false");
		EclipseStarter.setInitialProperties(props);
		Object result = EclipseStarter.run(new String[0], null);
		int code = result instanceof Integer i ? i : 13;
		System.exit(code);
	}
}
