package com.zaltenex.db.actionactor;

import com.zaltenex.actionactor.ActionActorDesignerProp;
import com.zaltenex.db.prop.EditorDatabaseProps;
import com.zaltenex.prop.PropertyEditorSetup;
import com.galvedor.actionactor.AbstractSettings;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * DatabaseActionActor Designer Properties.<br>
 * Designer properties for EditorDatabaseActionActor.
 * 
 */
public class DatabaseActionActorDesignerProp extends ActionActorDesignerProp {

	/**
	 * Constructs a DatabaseActionActorDesignerProp for the specified container.
	 *
	 * @param container the action actor settings
	 * @param setup the property editor setup
	 */
	public DatabaseActionActorDesignerProp(AbstractSettings container, PropertyEditorSetup setup) {
		// The designer keeps this container as propertyContainer, and the tooltip methods below
		// read the database reference from it.
		super(container, setup);
	}

	/**
	 * Checks if the composite tooltip feature is applicable to this element.<br>
	 * The composite tooltip feature is applicable when this action actor is valid.
	 *
	 * @param cell the view cell below the mouse cursor or null
	 * @return true if CN tooltip is supported
	 */
	public boolean hasCNToolTip(ViewerCell cell) {
		// A disposed container has no valid reference to look up, so no tooltip is offered.
		if (propertyContainer.isDisposed()) {
			return false;
		}
		// Only database action actor settings carry a database reference. Any other container gets
		// no composite tooltip.
		if (propertyContainer instanceof EditorDatabaseActionActor.Settings) {
			EditorDatabaseActionActor.Settings settings = (EditorDatabaseActionActor.Settings) propertyContainer;
			EditorDatabaseProps props = settings.getDatabaseProps();					// get the referenced PropCnr
			if (props != null) {
				// The decision is delegated to the designer of the referenced database properties.
				return props.getDesigner().hasCNToolTip(cell);
			}
		}
		return false;
	}

	/**
	 * Creates the composite tooltip when it is applicable.<br> 
	 * Displays the refereced Database Transaction properties as a composite tooltip.
	 *
	 * @param event the SWT tooltip event
	 * @param cell the view cell below the mouse cursor or null
	 * @param parent the parent composite
	 * @return the composite widget for the tooltip or null
	 */
	public Composite createCNToolTip(Event event, ViewerCell cell, Composite parent) {
		// Uses the same checks as hasCNToolTip. Returns null when there is no tooltip to show.
		if (!propertyContainer.isDisposed() && propertyContainer instanceof EditorDatabaseActionActor.Settings) {
			EditorDatabaseActionActor.Settings settings = (EditorDatabaseActionActor.Settings) propertyContainer;
			EditorDatabaseProps props = settings.getDatabaseProps();					// get the referenced PropCnr
			if (props != null) {
				// The tooltip content comes from the referenced database properties' designer, not
				// from this actor.
				return props.getDesigner().createCNToolTip(event, cell, parent);
			}
		}
		return null;
	}
}
