/* Stand-in for the host IDE's ApplicationUI: shared fonts, images, colours and scaled sizes (SWT thread). */
package com.zaltenex;

import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ApplicationUI {
	private static ApplicationUI instance;
	private final HashMap<ImageDescriptor, Image> images = new HashMap<>();
	private final Display display = Display.getCurrent();
	private final int dpi = display.getDPI().x;

	public final Image imageVSType = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
	public final Image imageVSReference = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_HOME_NAV);
	public final Color border = display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);

	public static synchronized ApplicationUI getInstance() {
		if (instance == null)
			instance = new ApplicationUI();
		return instance;
	}

	public Image getImage(ImageDescriptor descriptor) {
		return images.computeIfAbsent(descriptor, d -> d.createImage(false));
	}

	public Font getBoldFont() {
		return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	}

	public Font getItalicFont() {
		return JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
	}

	public Font getFixedFont() {
		return JFaceResources.getTextFont();
	}

	/** A pixel size scaled from 96 dpi. */
	public int cx(int pixels) {
		return pixels * dpi / 96;
	}

	public int s5() {
		return cx(5);
	}

	public int s10() {
		return cx(10);
	}

	/** The height of a property row. */
	public int cyProperty() {
		return JFaceResources.getDefaultFont().getFontData()[0].getHeight() * dpi / 72 + cx(8);
	}

	public void applyHeaderGradient(Control control) {
		control.setBackground(display.getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND));
	}
}
