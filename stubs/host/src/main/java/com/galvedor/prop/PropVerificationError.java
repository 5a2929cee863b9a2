/* Stand-in for the host runtime's PropVerificationError: one problem found by verification. */
package com.galvedor.prop;

/**
 * A verification problem: its id, the container and prop it concerns, a severity, a title, a
 * message and the ids of the quick fixes that may repair it.
 */
public class PropVerificationError {
	public enum Severity {
		ERROR, WARNING
	}

	private final String id;
	private final PropCnr container;
	private final String propName;
	private final GProp<?> prop;
	private final Severity severity;
	private final String title;
	private final String message;
	private final String[] quickFixIds;

	/** A problem of the named child of a container (the child may be missing). */
	public PropVerificationError(PropCnr container, String propName, Severity severity, String title, String message) {
		this.id = propName;
		this.container = container;
		this.propName = propName;
		this.prop = container == null ? null : container.getProp(propName);
		this.severity = severity;
		this.title = title;
		this.message = message;
		this.quickFixIds = new String[0];
	}

	/** A problem of a prop. */
	public PropVerificationError(String id, Severity severity, String title, GProp<?> prop, String message) {
		this(id, severity, title, prop, message, new String[0]);
	}

	/** A problem of a prop, with the ids of the quick fixes that may repair it. */
	public PropVerificationError(String id, Severity severity, String title, GProp<?> prop, String message, String[] quickFixIds) {
		this.id = id;
		this.prop = prop;
		this.container = prop == null ? null : prop instanceof PropCnr c ? c : prop.getParent();
		this.propName = prop == null ? null : prop.getPropName();
		this.severity = severity;
		this.title = title;
		this.message = message;
		this.quickFixIds = quickFixIds == null ? new String[0] : quickFixIds;
	}

	public String getId() {
		return id;
	}

	/** The container the problem belongs to, after retargeting (see {@link PropCnr#getVerifyContainer()}). */
	public PropCnr getContainer() {
		PropCnr c = container;
		for (PropCnr t; c != null && (t = c.getVerifyContainer()) != null && t != c;)
			c = t;
		return c;
	}

	public String getPropName() {
		return propName;
	}

	/** The prop concerned, or null. */
	public GProp<?> getProp() {
		return prop;
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String[] getQuickFixIds() {
		return quickFixIds;
	}

	@Override
	public String toString() {
		return severity + " " + id + " (" + propName + "): " + title + ": " + message;
	}
}
