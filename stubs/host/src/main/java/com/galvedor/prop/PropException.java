/* Stand-in for the host runtime's PropException: a failed prop tree operation. */
package com.galvedor.prop;

public class PropException extends Exception {
	private static final long serialVersionUID = 1L;

	public PropException(String message) {
		super(message);
	}
}
