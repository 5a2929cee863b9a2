/*
 * Opens a fixed documentation web page in the workbench's external browser when the command runs.
 * Failures to get the browser or to build the URL are rethrown as an ExecutionException.
 */
package com.zaltenex.db.sample.handler;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;

/**
 * Handler to open the BIRT Classic Models Sample HTML documentation in the default web browser
 *
 */
public class OpenDoc extends AbstractHandler {
    
    /**
     * 
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        try {
            IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
            browser.openURL(new URI("https://www.eclipse.org/birt/documentation/sample-database.php").toURL());
        } catch (PartInitException | MalformedURLException | URISyntaxException e) {
            // Wrapping the three checked exceptions lets the command framework see the failure; on
            // success the handler returns null as its result.
            throw new ExecutionException("Failed opening browser", e);
        }
        return null;
    }

}
