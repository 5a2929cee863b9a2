/* Stand-in for the host IDE's IJavaInterfaceLinkEnabler: names the Java interface a "$class" prop must implement. */
package com.zaltenex.link.java;

import com.galvedor.prop.Atom;

public interface IJavaInterfaceLinkEnabler {
	InterfaceDefinition[] getInterfaceDefinitions();

	/** The interface that the class named by a prop must implement. */
	static class InterfaceDefinition {
		public final Atom propAtom;
		public final String interfaceClassName;
		public final String title;
		public final String description;

		public InterfaceDefinition(Atom propAtom, String interfaceClassName, String title, String description) {
			this.propAtom = propAtom;
			this.interfaceClassName = interfaceClassName;
			this.title = title;
			this.description = description;
		}
	}
}
