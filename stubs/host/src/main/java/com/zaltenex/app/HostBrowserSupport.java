/* Stand-in for the system web browser support: records the address it is asked to open and hands it to the system's program for it. */
package com.zaltenex.app;

import java.net.URL;

import org.eclipse.swt.program.Program;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.browser.AbstractWebBrowser;
import org.eclipse.ui.browser.AbstractWorkbenchBrowserSupport;
import org.eclipse.ui.browser.IWebBrowser;

public class HostBrowserSupport extends AbstractWorkbenchBrowserSupport {
	/** The last address a browser was asked to open, or null. */
	public static volatile URL lastURL;

	@Override
	public IWebBrowser createBrowser(String browserId) {
		return createBrowser(AS_EXTERNAL, browserId, null, null);
	}

	@Override
	public IWebBrowser createBrowser(int style, String browserId, String name, String tooltip) {
		return new AbstractWebBrowser(browserId) {
			@Override
			public void openURL(URL url) throws PartInitException {
				lastURL = url;
				if (!Program.launch(url.toString()))
					throw new PartInitException("No program on this system opens " + url);
			}
		};
	}
}
