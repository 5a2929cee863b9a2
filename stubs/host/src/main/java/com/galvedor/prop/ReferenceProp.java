/* Stand-in for the host runtime's references: a string prop naming another prop, resolved on demand. */
package com.galvedor.prop;

/**
 * A prop whose value is the reference (a '/'-separated path) of another prop. References that
 * leave the own tree are resolved by the {@link Resolver} the host installs.
 */
public class ReferenceProp extends StringProp {
	/** Resolves a reference made from a prop. */
	public interface Resolver {
		/** The prop the reference names, or null. */
		GProp<?> resolve(GProp<?> from, String reference);
	}

	/** By default a reference is the path from below the root of the referring prop's tree. */
	private static Resolver resolver = (from, reference) -> {
		GProp<?> root = from;
		while (root.getParent() != null)
			root = root.getParent();
		return root instanceof PropCnr c ? c.getPropFromPath(reference) : null;
	};

	public ReferenceProp() {
	}

	public ReferenceProp(Atom atom) {
		super(atom);
	}

	public ReferenceProp(Atom atom, String reference) {
		super(atom, reference);
	}

	/** Installs the resolver of references (the host's, which reaches the props of every file). */
	public static void setResolver(Resolver r) {
		resolver = r;
	}

	/** The reference text, or null. */
	public String getReference() {
		return value;
	}

	/** The prop referred to through the installed resolver, or null. */
	public GProp<?> getTargetReference() {
		return value == null || value.isEmpty() ? null : resolver.resolve(this, value);
	}

	@Override
	public ReferenceProp clone() {
		return (ReferenceProp) super.clone();
	}
}
