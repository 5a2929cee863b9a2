/* Stand-in for the host runtime's prop persistence: writes and reads a whole PropCnr tree as XML. */
package com.galvedor.prop;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The XML form of a prop tree, UTF-8. Every prop is a {@code <prop>} element with the attributes
 * {@code class} (the Java class name) and {@code name} (the atom name); a container holds its
 * children as elements in order, a leaf holds its value as text ({@code null="true"} for no value);
 * a prop may add attributes of its own (see {@link GProp#getAttributes}):
 *
 * <pre>
 * &lt;prop class="com.zaltenex.db.prop.EditorDatabaseProps" name="dataContainer"&gt;
 *   &lt;prop class="com.galvedor.prop.StringProp" name="inputSQL"&gt;SELECT 1&lt;/prop&gt;
 * &lt;/prop&gt;
 * </pre>
 *
 * Reading creates each prop with its class's constructor taking an {@link Atom}, so the same
 * subclasses come back; loaded children replace the fixed children the constructor made.
 */
public final class PropXml {
	private PropXml() {
	}

	public static void write(PropCnr root, OutputStream out) throws IOException {
		Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		write(root, w, "");
		w.flush();
	}

	private static void write(GProp<?> prop, Writer w, String indent) throws IOException {
		w.write(indent + "<prop class=\"" + escape(prop.getClass().getName()) + "\" name=\"" + escape(String.valueOf(prop.getPropName())) + "\"");
		Map<String, String> attributes = new LinkedHashMap<>();
		prop.getAttributes(attributes);
		for (Map.Entry<String, String> a : attributes.entrySet())
			w.write(" " + a.getKey() + "=\"" + escape(a.getValue()) + "\"");
		if (prop instanceof PropCnr cnr) {
			if (cnr.getPropCount() == 0) {
				w.write("/>\n");
				return;
			}
			w.write(">\n");
			for (GProp<?> child : cnr.getProps())
				write(child, w, indent + "\t");
			w.write(indent + "</prop>\n");
		} else {
			String text = prop.getValueText();
			w.write(text == null ? " null=\"true\"/>\n" : ">" + escape(text) + "</prop>\n");
		}
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&' -> sb.append("&amp;");
				case '<' -> sb.append("&lt;");
				case '>' -> sb.append("&gt;");
				case '"' -> sb.append("&quot;");
				case '\r', '\n', '\t' -> sb.append("&#").append((int) c).append(';');
				default -> sb.append(c);
			}
		}
		return sb.toString();
	}

	public static PropCnr read(InputStream in) throws IOException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			GProp<?> root = read(f.newDocumentBuilder().parse(in).getDocumentElement());
			if (!(root instanceof PropCnr cnr))
				throw new IOException("The root element is no prop container");
			return cnr;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot read props: " + e, e);
		}
	}

	private static GProp<?> read(Element e) throws ReflectiveOperationException {
		GProp<?> prop = create(e.getAttribute("class"), Atom.get(e.getAttribute("name")));
		Map<String, String> attributes = new LinkedHashMap<>();
		NamedNodeMap map = e.getAttributes();
		for (int i = 0; i < map.getLength(); i++)
			attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
		attributes.keySet().removeAll(List.of("class", "name", "null"));
		prop.setAttributes(attributes);
		if (prop instanceof PropCnr cnr) {
			List<GProp<?>> fixed = cnr.fixedProps();
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element child)
					cnr.addLoaded(read(child), fixed);
			cnr.loaded();
		} else
			prop.setValueText("true".equals(e.getAttribute("null")) ? null : e.getTextContent());
		return prop;
	}

	private static GProp<?> create(String className, Atom atom) throws ReflectiveOperationException {
		Class<?> cls = Class.forName(className, true, PropXml.class.getClassLoader());
		Constructor<?> c = cls.getDeclaredConstructor(Atom.class);
		c.setAccessible(true);
		return (GProp<?>) c.newInstance(atom);
	}
}
