/*
 * An SWT composite that lists the connection profile names known to the DTP ProfileManager in a
 * single-selection table, with New and Delete buttons beside it. Selecting a row, creating a
 * profile or deleting one all end by passing getSelectedProfileName to the
 * ProfileSelectionListener. That value is null unless the selected row still resolves to an
 * existing profile. loadProfiles rebuilds the table from the manager each time. It keeps the
 * initial name (currentName) listed even if no such profile exists, until that row is deleted.
 * Double-click runs the optional callback only when the selection resolves.
 */
package com.zaltenex.db.editor;

import com.zaltenex.Activator;
import com.zaltenex.ApplicationUI;
import com.galvedor.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.datatools.connectivity.ConnectionProfileException;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;

class ConnectionProfileChooser extends Composite
{
	@FunctionalInterface
	interface ProfileSelectionListener
	{
		/**
		 * Receives the selected profile name, or null when no row resolves to an existing profile.
		 */
		void onComplete(String profileName);
	}
	
	private final ProfileSelectionListener listener;
	private final Table profileTable;
	private final Button deleteButton;
	/**
	 * Initial profile name, listed even when the manager has no such profile; null if it was given
	 * empty or its row was deleted.
	 */
	private String currentName;
	/**
	 * Names shown by the previous loadProfiles call, compared with the fresh set to detect a newly
	 * created profile.
	 */
	private HashSet<String> profileNames;
	
	ConnectionProfileChooser(Composite parent, int xMargin, int yMargin, String profileName, ProfileSelectionListener listener, final Runnable onDoubleClick)
	{
		super(parent, SWT.NONE);
		
		currentName = profileName == null || profileName.isEmpty() ? null : profileName;
		this.listener = listener;
				
		ApplicationUI ui = ApplicationUI.getInstance();
		
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = ui.s10();
		layout.marginWidth = xMargin;
		layout.marginHeight = yMargin;
		setLayout(layout);
		
		Label tableLabel = new Label(this, SWT.NONE);
		tableLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		tableLabel.setText("&Connection Profiles:");
		
		profileTable = new Table(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
		// Spans two rows so the New and Delete buttons stack in the right-hand column.
		profileTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, false, false);
		// Both buttons share the same scaled width hint so they line up.
		int buttonWidth = gridData.widthHint = ui.cx(90);

		Button newButton = new Button(this, SWT.PUSH);
		newButton.setLayoutData(gridData);
		newButton.setText("&New...");
		newButton.addListener(SWT.Selection, (e) -> {
			createProfile();
		});
		
		gridData = new GridData(SWT.FILL, SWT.TOP, false, false);
		gridData.widthHint = buttonWidth;

		deleteButton = new Button(this, SWT.PUSH);
		deleteButton.setLayoutData(gridData);
		deleteButton.setText("&Delete");
		deleteButton.addListener(SWT.Selection, (e) -> {
			deleteProfile();
		});
		// Stays disabled until a row is selected; updateSelection toggles it afterwards.
		deleteButton.setEnabled(false);
		
		profileTable.addListener(SWT.Selection, (e) -> {
			updateSelection();
		});
		
		profileTable.addListener(SWT.DefaultSelection, (e) -> {
			if (onDoubleClick != null && getSelectedProfileName() != null)
				onDoubleClick.run();
		});
		
		loadProfiles(profileName, false);
	}
	
	/**
	 * Selects row 0 only when nothing is selected, so a preselected profile is kept; the table
	 * gets focus in either case.
	 */
	public void selectFirst()
	{
		if (profileTable.getSelectionIndex() < 0 && profileTable.getItemCount() > 0)
		{
			profileTable.setSelection(0);
			updateSelection();
		}
		profileTable.setFocus();
	}
	
	private void updateSelection()
	{
		listener.onComplete(getSelectedProfileName());
		deleteButton.setEnabled(profileTable.getSelectionIndex() >= 0);
	}
	
	/**
	 * With append true, if exactly one name is new compared with the previous load, that name is
	 * selected instead of the given one. For example, old {A, B} and new {A, B, C} selects C,
	 * while two new names keep the old selection. The constructor's first call uses append false,
	 * so oldnames is set before any append call.
	 */
	private void loadProfiles(String selected, boolean append)
	{
		profileTable.removeAll();
		
		HashSet<String> oldnames = profileNames;
		profileNames = new HashSet<String>();
		
		for (IConnectionProfile profile : ProfileManager.getInstance().getProfiles())
		{
			final String name = profile.getName();
			// Profiles with empty names are not listed.
			if (!name.isEmpty())
				profileNames.add(name);
		}
		
		if (currentName != null && !profileNames.contains(currentName))
			profileNames.add(currentName);
		
		ArrayList<String> list = new ArrayList<String>(profileNames);
		if (append)
		{
			HashSet<String> newnames = new HashSet<String>(list);
			newnames.removeAll(oldnames);
			if (newnames.size() == 1)
				selected = newnames.iterator().next();
		}
		
		// Sorted only after the new-name check, because HashSet order has no meaning there.
		Collections.sort(list, Utilities.COLLATOR);
		for (String name : list)
		{
			TableItem item = new TableItem(profileTable, SWT.NONE);
			item.setText(name);
			if (name.equals(selected))
				profileTable.select(profileTable.getItemCount()-1);
		}
	}
	
	private void createProfile()
	{
		// Looks up the DTP new-connection-profile wizard in the new, import and export registries
		// in turn; if none has it, the New button does nothing.
		IWizardDescriptor wd = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("org.eclipse.datatools.connectivity.internal.ui.wizards.newconnectionprofile");
		if (wd == null)
			wd = PlatformUI.getWorkbench().getImportWizardRegistry().findWizard("org.eclipse.datatools.connectivity.internal.ui.wizards.newconnectionprofile");
		if (wd == null)
			wd = PlatformUI.getWorkbench().getExportWizardRegistry().findWizard("org.eclipse.datatools.connectivity.internal.ui.wizards.newconnectionprofile");
		if (wd != null)
		{
			try
			{
				int idx = profileTable.getSelectionIndex();
				// Kept so the previous selection is restored when the wizard does not produce
				// exactly one new profile.
				String oldSelectedName = idx >= 0 ? profileTable.getItem(idx).getText() : null;
				
				IWizard wizard = wd.createWizard();
				WizardDialog dialog = new WizardDialog(getShell(), wizard);
				dialog.setTitle(wizard.getWindowTitle());
				
				if (dialog.open() == Window.OK)
				{
					loadProfiles(oldSelectedName, true);
					listener.onComplete(getSelectedProfileName());
				}
			}
			catch (CoreException e)
			{
				Activator.errorMessageBox(getShell(), "Connection profile", "Failed creating wizard.", e);
			}
		}
	}
	
	private void deleteProfile()
	{
		int index = profileTable.getSelectionIndex();
		if (index >= 0)
		{
			String name = profileTable.getItem(index).getText();
			// Forgetting the initial name stops loadProfiles from adding it back.
			if (name.equals(currentName))
				currentName = null;
			
			// The row is removed before the lookup; when no profile of that name exists, as for a
			// listed initial name, no reload and no listener call follow.
			profileTable.remove(index);
			
			try
			{
				IConnectionProfile profile = ProfileManager.getInstance().getProfileByName(name);
				if (profile != null)
				{
					try
					{
						ProfileManager.getInstance().deleteProfile(profile);
					}
					catch (ConnectionProfileException e)
					{
						Activator.openError(getShell(), "Delete connection profile", "Failed removing profile '"+ name +"'.", e);
					}
					
					// After a successful delete, no row matches the name, so nothing is selected
					// and the listener gets null. If deletion failed, the profile is listed and
					// selected again.
					loadProfiles(name, false);
					listener.onComplete(getSelectedProfileName());
				}
			}
			catch (NullPointerException e)
			{
				// Profile lookup failed, ignored
			}
		}
	}
	
	String getSelectedProfileName()
	{
		// Returns the row text only if the manager still resolves it, so a listed but missing
		// initial name yields null.
		int idx = profileTable.getSelectionIndex();
		if (idx >= 0)
		{
			try
			{
				String name = profileTable.getItem(idx).getText();
				IConnectionProfile profile = ProfileManager.getInstance().getProfileByName(name);
				return profile != null ? name : null;
			}
			catch (NullPointerException e)
			{
				// Profile lookup failed, no selection
			}
		}
		return null;
	}
}
