/* Stand-in for the host runtime's VirtualThreads: starts background threads. */
package com.galvedor.virtual;

public final class VirtualThreads {
	private static final VirtualThreads instance = new VirtualThreads();

	private VirtualThreads() {
	}

	public static VirtualThreads getVirtualThreads() {
		return instance;
	}

	/** Runs the runnable on a new daemon thread. */
	public void startThread(Runnable runnable) {
		Thread t = new Thread(runnable, "VirtualThreads");
		t.setDaemon(true);
		t.start();
	}
}
