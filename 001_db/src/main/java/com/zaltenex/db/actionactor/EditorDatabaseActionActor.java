package com.zaltenex.db.actionactor;

import com.zaltenex.Activator;
import com.zaltenex.actionactor.IEditorActionActor;
import com.zaltenex.actionactor.IEditorActionActorProvider;
import com.zaltenex.actionactor.IEditorActionActorSettings;
import com.zaltenex.db.PluginActivator;
import com.zaltenex.db.PluginApplicationUI;
import com.zaltenex.db.prop.EditorDatabaseProps;
import com.zaltenex.editor.PropHelper;
import com.zaltenex.prop.DesignerProp;
import com.zaltenex.prop.IPropCnrEditorProperties;
import com.zaltenex.prop.PropCnrEditorProperties;
import com.zaltenex.prop.PropertyEditorSetup;
import com.zaltenex.prop.editor.ISelectReferencePropFilter;
import com.zaltenex.vs.prop.EditorVSAction;
import com.zaltenex.vs.prop.EditorVirtualSpace;
import com.galvedor.db.actionactor.DatabaseActionActor;
import com.galvedor.db.prop.DatabaseProps;
import com.galvedor.db.prop.DatabaseTransactionReference;
import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.PropVerification;
import com.galvedor.prop.PropVerificationError;
import com.galvedor.prop.vs.VirtualSpace;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Database Action Actor Editor.<br>
 * Composite designer properties for the Database Transaction action actor.
 *
 */
public class EditorDatabaseActionActor
	extends DatabaseActionActor
	implements IEditorActionActor<DatabaseActionActor.Settings, EditorDatabaseActionActor.Settings>
{
	/**
	 * Action actor provider for the <b>Database Transaction</b> action actor.
	 */
	public static final IEditorActionActorProvider ACTION_ACTOR_PROVIDER = new IEditorActionActorProvider() {

	    /**
	     * Creates the action actor for the specified action.
	     *
	     * @param vsaction the action being created
	     * @return the action actor instance
	     */
		@Override
		public IEditorActionActor<?,?> createEditorActionActor(EditorVSAction vsaction) {
			// Each call creates a new actor bound to the given action. Providers share no state.
			return new EditorDatabaseActionActor(vsaction);
		}
	};


	/**
	 * Constructs an EditorDatabaseActionActor for the specified action.
	 *
	 * @param vsaction the action being created
	 */
	public EditorDatabaseActionActor(EditorVSAction vsaction) {
		// The second constructor argument is passed as null for the editor-side actor.
		super(vsaction, null);
	}

	/**
	 * Creates the Database Transaction "Action Actor Settings" and "Designer Properties".
	 */
	@Override
	public Settings createSettings() {
		// The settings are tagged Atom.SETTINGS. The Settings constructor also creates the
		// composite designer for them.
		return new Settings(Atom.SETTINGS);
	}


	// *****************************************************************************
	// StatusLine info
	// *****************************************************************************

	/**
	 * Returns the image for the action actor.<br>
	 * The default imp returns the icon for the action actor type.
	 *
	 * @return the image for the action actor
	 */
	public Image getImage() {
		return PluginApplicationUI.getInstance().imageDBActionActor;
	}


	// *****************************************************************************
	// Nested Classes
	// *****************************************************************************

	/**
	 * Database Action Actor Editor Property Editor Setup.<br>
	 * Defines the property editors used to edit the EditorDatabaseActionActor editor properties.<br>
	 * The Database Transaction Action Actor has Reference properties by default. <br>
	 */
	public static class Setup implements IPropCnrEditorProperties
	{
		/** The list of default edit all property definitions for a Database Transaction ActionActor */
		@SuppressWarnings("hiding")
		private static final Object [] propertyDefinitions = {
			"$descr=actor_descr",																							// define this ActionActor description
			Atom.REFERENCE,																									// reference
		};
		/** The list of default edit properties for a Database Transaction ActionActor */
		private static final PropCnrEditorProperties editProperties =
			new PropCnrEditorProperties(PluginActivator.setup, propertyDefinitions);

		/** Constructs a Setup ... */
		public Setup() { }

		/**
		 * Returns the list of edit properties to use for the specified container instance. <p>
		 * By default, the edit properties for this PropertyCnr are returned.
		 *
		 * @param container  the container being edited
		 * @return the list of edit properties or null if container is non-editable
		 */
		@Override
		public PropCnrEditorProperties getEditProperties(PropCnr container) {
			// The same shared definition list is returned for every container, so none of them is
			// treated as non-editable.
			return editProperties;
		}
	}

	/**
	 * Database Transaction Action Actor Editor Properties.<br>
	 * The Database Transaction Action Actor has Reference properties by default.
	 */
	@SuppressWarnings("hiding")
	public static class Settings
		extends DatabaseActionActor.Settings
		implements IEditorActionActorSettings, ISelectReferencePropFilter
	{
		/** The composite designer properties */
		private DatabaseActionActorDesignerProp designerProp;

		/** Constructs an empty Settings object. */
		public Settings() {
			// Every Settings instance owns its own designer, which is bound to this instance.
			this.designerProp = new DatabaseActionActorDesignerProp(this, Activator.setupVS);
		}

		/**
		 * Constructs an object with the specified tag.
		 *
		 * @param tag the tag name
		 */
		public Settings(Atom tag) {
			super(tag);
			this.designerProp = new DatabaseActionActorDesignerProp(this, Activator.setupVS);
		}

		/**
		 * Returns the property editor setup for this implementation.<br>
		 * Used to determine the property editors for edit all mode.
		 *
		 * @return the setup to use for this instance
		 */
		public PropertyEditorSetup getPropertyEditorSetup() {
			return PluginActivator.setup;
		}

		/**
		 * Returns the composite editor properties property.
		 *
		 * @return the composite editor properties property
		 */
		@Override
		public DatabaseActionActorDesignerProp getDesigner() {
			return designerProp;
		}

		/**
		 * Returns the referenced Database Transaction Action properties.
		 *
		 * @return the referenced Database Transaction Action properties or null
		 */
		@Override
		public EditorDatabaseProps getDatabaseProps() {
			// The cast assumes the editor always resolves the reference to EditorDatabaseProps;
			// any other type throws ClassCastException. Returns null when there is no reference.
			return (EditorDatabaseProps)super.getDatabaseProps();
		}

		/**
		 * Returns a clone of this action actor.
		 *
		 * @return a clone of this action actor
		 */
		@Override
		public Settings clone() {
			Settings settings = (Settings)super.clone();
			// The designer holds its container, so the clone gets a new designer bound to the
			// clone instead of one bound to this instance.
			settings.designerProp = new DatabaseActionActorDesignerProp(settings, Activator.setupVS);
			return settings;
		}


		// *****************************************************************************
		// Implements Goto Action Properties
		// *****************************************************************************

		/**
		 * Indicates if navigation/goto is possible.
		 * The referenced PropCnr is the navigation/goto target.
		 *
		 * @return true if navigation/goto is possible
		 */
		public boolean canGoto() {
			// Goto is possible only when the reference resolves to database properties.
			if (getDatabaseProps() != null) {
				return true;
			}
			return false;
		}

		/**
		 * Returns the text that can be used as a navigation/goto command name.
		 *
		 * @return the text that can be used as a navigation/goto command name
		 */
		public String getGotoText() {
			return "Show Database transaction editor";
		}

		/**
		 * Open the Database editor for the associated Database Transaction.
		 *
		 * @param shell the parent shell for modal dialogs
		 */
		public void gotoActionActorDefinition(Shell shell) {
			EditorDatabaseProps props = getDatabaseProps();					// get the referenced PropCnr
			if (props != null) {
				// Does nothing when the reference does not resolve.
				PropHelper.doOpen(true, props, null);
			}
		}


		// *****************************************************************************
		// IActionActorSettings implementation
		// *****************************************************************************

		/**
		 * Returns the image for the action actor.<br>
		 * Returns the icon for the action actor type.
		 *
		 * @return the image for the action actor
		 */
		public Image getActorImage() {
			return PluginApplicationUI.getInstance().imageDBActionActor;
		}

		/**
		 * Returns the description of the referenced Database Transaction.
		 *
		 * @return the details text or null
		 */
		public String getDetails() {
			DatabaseProps props = getDatabaseProps();					// the Database Properties
			// Returns null when there is no resolved reference.
			return props != null ? props.getDescription() : null;
		}


		// *****************************************************************************
		// Implementation of IViewerUtilities.getFilter()
		// *****************************************************************************

		/**
		 * Returns a filter that indicates which objects to select.
		 *
		 * @param filterOn the filter context
		 * @return a filter
		 */
		public ViewerFilter getFilter(Class<?> filterOn) {
			return new ViewerFilter() {
				// The VirtualSpace is read once, when the filter is created. Later changes to the
				// actor's VirtualSpace are not seen by this filter.
				private final EditorVirtualSpace virtualSpace = designerProp.getVirtualSpace();

				@Override
				public boolean select(Viewer viewer, Object parent, Object element) {
					if (element instanceof DesignerProp) {
						// This local variable is the candidate element, not the settings'
						// designerProp field.
						DesignerProp designerProp = (DesignerProp)element;
						// Only database properties are filtered. They are kept only when their
						// input props participate in this actor's VirtualSpace. Every other
						// element passes.
						if (Activator.fileToData(designerProp).getPropCnr() instanceof EditorDatabaseProps props) {
							return virtualSpace != null && virtualSpace.getParticipantsHolder().contains(props.getInputProps());
						}
					}
					return true;
				}
			};
		}


		// *****************************************************************************
		// Implementation of verification
		// *****************************************************************************

		/**
		 * Perform a verification on the PropCnr.
		 * Each error found should be added to the given collector. <p>
		 * @param collector collector to which errors should be added
		 * @return false if further verifications should be aborted
		 */
		@Override
		public boolean verify(PropVerification collector) {
			// If the inherited checks ask to abort, stop before adding any errors of our own.
			if (!super.verify(collector)) {
				return false;
			}
			String msg = null;																						// message if validation error detected

			// At most one of the following reference errors is recorded in msg. They are checked
			// in order: reference missing, empty path, VirtualSpace mismatch.
			DatabaseTransactionReference ref = getDatabaseTransactionReference();									// get optional Database Transaction Reference
			if (ref == null) {
				msg = "missing Database Transaction Action Reference";
			}
			else {
				String path = ref.getReference();
				if (path == null || path.isEmpty()) {
					msg = "undefined Database Transaction Action Reference";
				}
				else {
					DatabaseProps targetProps = (DatabaseProps)ref.getTargetReference();
					if (targetProps != null) {
						VirtualSpace dbVS = targetProps.getInputProps().getVirtualSpace();			// the DB Transaction VS
						VirtualSpace actionVS = getVSAction().getVirtualSpace();						// the VS Action VS
						// The mismatch is checked only when the transaction's input source has a
						// VirtualSpace. A null VirtualSpace passes this check.
						if (dbVS != null && dbVS != actionVS) {
							msg = "Database Transaction input source VirtualSpace is " + dbVS.getReferencePropName() + " and cannot be used for a VS Action " + (actionVS != null ? "in VirtualSpace " + actionVS.getReferencePropName() : "outside a VirtualSpace");
						}
					}
				}
			}
			if (msg != null) {
				// The error is attached to the reference when one exists, and otherwise to these
				// settings. Its quick fix is DeleteProperty.
				collector.add(new PropVerificationError("noref", PropVerificationError.Severity.ERROR,
						"Database Transaction Action reference", ref != null ? ref : this,
						"Database Transaction Action reference error: " + msg + ", please delete it using the Quick Fix",
						new String [] { "DeleteProperty" }));
			}

			EditorVirtualSpace virtualSpace = designerProp.getVirtualSpace();					// the VirtualSpace that contains the ActionActor
			// This check runs even when an error was recorded above, so one reference can produce
			// two errors.
			if (virtualSpace != null && ref != null) {
				DatabaseProps targetProps = (DatabaseProps)ref.getTargetReference();
				if (targetProps != null) {
					if (!virtualSpace.getParticipantsHolder().contains(targetProps.getInputProps())) {				// if the target is not a participant in the VirtualSpace input variables, then error
						collector.add(new PropVerificationError("ref", PropVerificationError.Severity.ERROR,
								"Database Transaction Action reference", ref,
								"The Database Transaction references is not a VirtualSpace Participant in its input variables", new String [] { "DeleteProperty" }));
					}
				}
			}		
			// Always returns true, so verification continues after reference errors.
			return true;
		}
	}
}
