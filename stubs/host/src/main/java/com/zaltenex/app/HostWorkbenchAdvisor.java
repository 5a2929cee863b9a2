/* Stand-in for the host IDE's workbench advisor: loads the host's plug-ins, opens the window with the host perspective, File/Edit menus. */
package com.zaltenex.app;

import com.zaltenex.plugin.PluginDescriptor;
import com.zaltenex.plugin.PluginManager;
import com.zaltenex.project.ModuleModel;
import com.galvedor.ILog;

import java.util.ArrayList;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.menus.CommandContributionItem;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;

public class HostWorkbenchAdvisor extends WorkbenchAdvisor {
	private final Runnable afterStartup;

	/**
	 * @param afterStartup run once the workbench has started, or null
	 */
	public HostWorkbenchAdvisor(Runnable afterStartup) {
		this.afterStartup = afterStartup;
	}

	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		configurer.setSaveAndRestore(false);
	}

	/** Starts the plug-ins of the host (the bundles that require it), so they register, and creates the module. */
	@Override
	public void preStartup() {
		Bundle host = FrameworkUtil.getBundle(getClass());
		for (Bundle b : host.getBundleContext().getBundles())
			try {
				String required = b.getHeaders().get(Constants.REQUIRE_BUNDLE);
				for (ManifestElement e : required == null ? new ManifestElement[0] : ManifestElement.parseHeader(Constants.REQUIRE_BUNDLE, required))
					if (e.getValue().equals(host.getSymbolicName()) && b.getHeaders().get(Constants.FRAGMENT_HOST) == null)
						b.start(Bundle.START_TRANSIENT);
			} catch (Exception e) {
				ILog.SEVERE(HostWorkbenchAdvisor.class, "Cannot start " + b.getSymbolicName(), e);
			}
		ModuleModel.getInstance();
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return HostPerspective.ID;
	}

	@Override
	public void postStartup() {
		if (afterStartup != null)
			afterStartup.run();
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			@Override
			public void preWindowOpen() {
				configurer.setInitialSize(new Point(1200, 800));
				configurer.setShowCoolBar(false);
				configurer.setShowStatusLine(true);
				configurer.setTitle("Host IDE");
			}

			@Override
			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer abc) {
				return new HostActionBarAdvisor(abc);
			}
		};
	}

	/** File (New, Save, Exit) and Edit (Undo, Redo) menus; plug-in menus go after "additions". */
	private static class HostActionBarAdvisor extends ActionBarAdvisor {
		private ActionFactory.IWorkbenchAction save, quit, undo, redo;

		HostActionBarAdvisor(IActionBarConfigurer configurer) {
			super(configurer);
		}

		@Override
		protected void makeActions(IWorkbenchWindow window) {
			register(save = ActionFactory.SAVE.create(window));
			register(quit = ActionFactory.QUIT.create(window));
			register(undo = ActionFactory.UNDO.create(window));
			register(redo = ActionFactory.REDO.create(window));
		}

		@Override
		protected void fillMenuBar(IMenuManager menuBar) {
			MenuManager file = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
			MenuManager newMenu = new MenuManager("&New", ActionFactory.NEW.getId());
			newMenu.setRemoveAllWhenShown(true);
			newMenu.addMenuListener(m -> {
				ArrayList<CommandContributionItem> items = new ArrayList<>();
				for (PluginDescriptor d : PluginManager.getDescriptors())
					if (d.init != null)
						d.init.createNewWizards(items);
				items.forEach(m::add);
			});
			file.add(newMenu);
			file.add(new Separator());
			file.add(save);
			file.add(new Separator());
			file.add(quit);
			MenuManager edit = new MenuManager("&Edit", IWorkbenchActionConstants.M_EDIT);
			edit.add(undo);
			edit.add(redo);
			menuBar.add(file);
			menuBar.add(edit);
			menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		}
	}
}
