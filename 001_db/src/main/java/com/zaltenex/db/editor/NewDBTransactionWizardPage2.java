/*
 * A wizard page holding a ConnectionProfileChooser that writes the selected profile name into the
 * shared EditorDatabaseProps. The page is complete only while the selection resolves to an
 * existing profile.
 */
package com.zaltenex.db.editor;

import com.zaltenex.ApplicationUI;
import com.zaltenex.db.prop.EditorDatabaseProps;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class NewDBTransactionWizardPage2 extends WizardPage
{
	private final EditorDatabaseProps props;
	private ConnectionProfileChooser profileChooser;
	
	public NewDBTransactionWizardPage2(EditorDatabaseProps props)
	{
		super(NewDBTransactionWizard.WIZARD_ID+".page2");
		setTitle("Connection Profile");
		setDescription("Select connection profile.");
		this.props = props;
	}

	@Override
	public void createControl(Composite parent)
	{
		ApplicationUI ui = ApplicationUI.getInstance();
		final int margin = ui.s5();
		profileChooser = new ConnectionProfileChooser(parent, margin, margin, props.getConnectionProfileName(), (String name) -> {
			// A null name leaves the previous name in props but still marks the page incomplete.
			if (name != null)
				props.setConnectionProfileName(name);
			setPageComplete(name != null);
		},
		null);
		
		setControl(profileChooser);
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// profileChooser is null until createControl runs. Selecting the first row makes the page
		// completable without a click when profiles exist.
		if (visible && profileChooser != null)
			profileChooser.selectFirst();
	}
}
