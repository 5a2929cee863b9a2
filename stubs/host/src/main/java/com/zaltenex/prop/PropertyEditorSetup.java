/* Stand-in for the host IDE's PropertyEditorSetup: the labels bundle and class loader that find the rows and cell editors of the property editor. */
package com.zaltenex.prop;

import com.zaltenex.prop.editor.StringPropEditor;
import com.galvedor.prop.PropCnr;

import java.util.ResourceBundle;

import org.osgi.framework.BundleContext;

/**
 * Finds by name: the rows of a container are given by the class "&lt;container class&gt;0" (or the
 * "Setup" class beside a nested container class), an {@link IPropCnrEditorProperties}; the cell editor
 * of a prop "xyz" or "xyzName" is the class "XyzPropEditor" in the package of the bundle, else a
 * {@link StringPropEditor}.
 */
public class PropertyEditorSetup {
	private final ResourceBundle bundle;
	private final ClassLoader classLoader;

	public PropertyEditorSetup(ResourceBundle bundle, ClassLoader classLoader) {
		this.bundle = bundle;
		this.classLoader = classLoader;
	}

	/** Classes are found through the class loader; the bundle context is not needed here. */
	public void assignBundleContext(BundleContext context) {
	}

	/** The label of a bundle key (a "$" key without its "$" if only that is there), or the key itself. */
	public String getLabel(String key) {
		if (bundle != null && key.startsWith("$") && !bundle.containsKey(key))
			key = key.substring(1);
		return bundle != null && bundle.containsKey(key) ? bundle.getString(key) : key;
	}

	/** The rows of the container, or null. */
	public static PropCnrEditorProperties getEditProperties(PropCnr container) {
		Class<?> c = container.getClass();
		Object o = newInstance(c.getClassLoader(), c.getName() + "0");
		if (o == null && c.getEnclosingClass() != null)
			o = newInstance(c.getClassLoader(), c.getEnclosingClass().getName() + "$Setup");
		return o instanceof IPropCnrEditorProperties p ? p.getEditProperties(container) : null;
	}

	/** A new cell editor for the prop. */
	public StringPropEditor createPropEditor(String propName) {
		if (bundle != null && bundle.getBaseBundleName() != null && !propName.startsWith("$")) {
			String base = bundle.getBaseBundleName(), name = Character.toUpperCase(propName.charAt(0)) + propName.substring(1);
			String pkg = base.substring(0, base.lastIndexOf('.') + 1);
			Object o = newInstance(classLoader, pkg + name + "PropEditor");
			if (o == null && name.endsWith("Name"))
				o = newInstance(classLoader, pkg + name.substring(0, name.length() - 4) + "PropEditor");
			if (o instanceof StringPropEditor e)
				return e;
		}
		return new StringPropEditor();
	}

	private static Object newInstance(ClassLoader loader, String className) {
		try {
			return Class.forName(className, true, loader).getConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			return null;
		}
	}
}
