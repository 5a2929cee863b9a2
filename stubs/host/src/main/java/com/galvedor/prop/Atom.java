/* Stand-in for the host runtime's Atom: an interned prop name. */
package com.galvedor.prop;

import java.util.concurrent.ConcurrentHashMap;

/**
 * An interned name: two atoms with the same name are the same object.
 */
public final class Atom {
	private static final ConcurrentHashMap<String, Atom> atoms = new ConcurrentHashMap<>();

	public static final Atom NAME = get("name");
	public static final Atom DESCRIPTION = get("$descr");
	public static final Atom CLASS = get("$class");
	public static final Atom REFERENCE = get("$ref");
	public static final Atom VSFIELD = get("$vsField");
	public static final Atom VS = get("$vs");
	public static final Atom INPUT = get("input");
	public static final Atom RESULT = get("result");
	public static final Atom RESULT_SET = get("resultSet");
	public static final Atom SETTINGS = get("settings");
	public static final Atom DATA_CONTAINER = get("dataContainer");

	private final String name;

	private Atom(String name) {
		this.name = name;
	}

	/**
	 * The atom of a name, created on first use.
	 */
	public static Atom get(String name) {
		return atoms.computeIfAbsent(name, Atom::new);
	}

	public String getAtomName() {
		return name;
	}

	/**
	 * Turns any text into a valid prop name: letters, digits and '_' are kept, any other character
	 * becomes '_', and a leading digit gets a '_' in front. Returns "" when the text holds no letter
	 * or digit.
	 *
	 * @param s the text
	 * @param allowDollar true to keep a leading '$' (the predefined names)
	 */
	public static String createValidName(String s, boolean allowDollar) {
		if (s == null || s.chars().noneMatch(Character::isLetterOrDigit))
			return "";
		StringBuilder sb = new StringBuilder(s.length() + 1);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (i == 0 && Character.isDigit(c))
				sb.append('_');
			sb.append(Character.isLetterOrDigit(c) || c == '_' || (c == '$' && i == 0 && allowDollar) ? c : '_');
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return name;
	}
}
