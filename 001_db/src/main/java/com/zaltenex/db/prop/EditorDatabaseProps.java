/*
 * Stores one SQL builder query definition on top of DatabaseProps. It holds the input SQL text, an
 * undo context, an optional persistent memento, string-encoded builder settings (connection info,
 * usage options, omit-schema info), and the window layout kept as a memento subtree. initialize
 * seeds a fresh node from a connection profile, save copies the live builder's state back into the
 * props, and createInput rebuilds a SQLBuilderEditorInput from that stored state. The get/set
 * pairs are the shared state that links these three steps. The class also draws a read-only
 * summary panel and adds connection-profile checks to verification.
 */
package com.zaltenex.db.prop;

import com.zaltenex.ApplicationUI;
import com.zaltenex.db.PluginApplicationUI;
import com.zaltenex.db.editor.CustomSQLBuilder;
import com.zaltenex.prop.IPropDesigner;
import com.zaltenex.prop.IPropUndoContext;
import com.zaltenex.prop.MementoPropAdapter;
import com.zaltenex.prop.MementoPropCnr;
import com.galvedor.db.prop.DatabaseProps;
import com.galvedor.prop.Atom;
import com.galvedor.prop.PropException;
import com.galvedor.prop.PropVerification;
import com.galvedor.prop.PropVerificationError;
import com.galvedor.prop.StringProp;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.UndoContext;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.modelbase.sql.query.helper.StatementHelper;
import org.eclipse.datatools.sqltools.editor.core.connection.ISQLEditorConnectionInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.input.ISQLBuilderEditorInputUsageOptions;
import org.eclipse.datatools.sqltools.sqlbuilder.input.SQLBuilderEditorInput;
import org.eclipse.datatools.sqltools.sqlbuilder.input.SQLBuilderEditorInputUsageOptions;
import org.eclipse.datatools.sqltools.sqlbuilder.input.SQLBuilderWindowStateFactory;
import org.eclipse.datatools.sqltools.sqlbuilder.input.SQLBuilderWindowStateInput;
import org.eclipse.datatools.sqltools.sqlbuilder.model.IOmitSchemaInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.model.IWindowStateInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.model.OmitSchemaInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.model.SQLDomainModel;
import org.eclipse.datatools.sqltools.sqlbuilder.model.SQLStatementInfo;
import org.eclipse.datatools.sqltools.sqleditor.SQLEditorConnectionInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class EditorDatabaseProps extends DatabaseProps implements IPropDesigner, IPropUndoContext {
	/**
	 * Shared name of the child StringProp that holds the input SQL. Both addPredefinedProps and
	 * getPredefinedProps look the child up by this name.
	 */
	private static Atom inputSqlAtom = Atom.get("inputSQL");

	private DatabaseDesignerProp designer = new DatabaseDesignerProp(this);
	/**
	 * One undo context per node, handed out through getUndoContext.
	 */
	private final UndoContext undoContext = new UndoContext();
	/**
	 * Cached reference to the input SQL child. It is set by addPredefinedProps or
	 * getPredefinedProps, and getInputSQL needs one of them to have run first.
	 */
	private StringProp inputSQLProp;

	public EditorDatabaseProps() {
		super();
	}

	public EditorDatabaseProps(Atom atom) {
		super(atom);
	}

	public DatabaseDesignerProp getDesigner() {
		return designer;
	}

	@Override
	protected void addPredefinedProps() throws PropException {
		super.addPredefinedProps();
		// Keeps whatever maybeAddProp returns, cast to StringProp, as the cached reference.
		inputSQLProp = (StringProp) maybeAddProp(new StringProp(inputSqlAtom));
	}

	@Override
	protected void getPredefinedProps() {
		super.getPredefinedProps();
		// Rebinds the cached field to the existing child of that name.
		inputSQLProp = getProp(inputSqlAtom, StringProp.class);
	}

	public StringProp getInputSQLProp() {
		return inputSQLProp;
	}

	@Override
	public EditorDatabaseProps clone() {
		EditorDatabaseProps node = (EditorDatabaseProps) super.clone();
		// Gives the copy its own designer bound to the copy; the undo context field is not
		// replaced here.
		node.designer = new DatabaseDesignerProp(node);
		return node;
	}

	@Override
	protected EditorInputProps createInputProps() {
		// Produces EditorInputProps, which the narrowed getInputProps relies on when it casts.
		return new EditorInputProps(Atom.INPUT);
	}

	public IUndoContext getUndoContext() {
		return undoContext;
	}

	/**
	 * Returns null once the node is disposed. With forced false it returns the existing "memento"
	 * child or null; with forced true a missing child is created and added first.
	 */
	public MementoPropCnr getPersistentMemento(boolean forced) {
		if (isDisposed())
			return null;
		MementoPropCnr memento = getProp("memento", MementoPropCnr.class);
		if (forced && memento == null)
			addProp2(memento = new MementoPropCnr(Atom.get("memento")));
		return memento;
	}

	/**
	 * Returns null when no encoded string is stored; the setter removes the entry on null, so a
	 * null set reads back as null.
	 */
	public IOmitSchemaInfo getOmitSchemaInfo() {
		String encoded = getString("OmitSchemaInfo");
		return encoded == null ? null : OmitSchemaInfo.decode(encoded);
	}

	public void setOmitSchemaInfo(IOmitSchemaInfo omitSchemaInfo) {
		if (omitSchemaInfo == null)
			removeProp2("OmitSchemaInfo");
		else
			setString("OmitSchemaInfo", omitSchemaInfo.encode());
	}

	public ISQLEditorConnectionInfo getConnectionInfo() {
		String encoded = getString("SQLEditorConnectionInfo");
		return encoded == null ? null : SQLEditorConnectionInfo.decode(encoded);
	}

	public void setConnectionInfo(ISQLEditorConnectionInfo connectInfo) {
		if (connectInfo == null)
			removeProp2("SQLEditorConnectionInfo");
		else
			setString("SQLEditorConnectionInfo", connectInfo.encode());
	}

	/**
	 * Window state is kept as a memento container, not a string. It is rebuilt by running the SQL
	 * builder's window-state factory over an adapter and unwrapping the result. Returns null when
	 * nothing was saved.
	 */
	private IWindowStateInfo loadWindowStateInfo() {
		MementoPropCnr memento = getProp("WindowStateInfo", MementoPropCnr.class);
		if (memento == null)
			return null;
		MementoPropAdapter mementoAdapter = new MementoPropAdapter(memento);
		return ((SQLBuilderWindowStateInput) new SQLBuilderWindowStateFactory().createElement(mementoAdapter)).getWindowStateInfo();
	}

	/**
	 * Null removes the subtree. Otherwise an existing container is emptied first, so keys from an
	 * earlier layout do not survive next to the new ones; if there is none, a new container is
	 * added.
	 */
	private void saveWindowStateInfo(IWindowStateInfo windowStateInfo) {
		if (windowStateInfo == null) {
			removeProp2("WindowStateInfo");
		} else {
			Atom atom = Atom.get("WindowStateInfo");
			MementoPropCnr memento = getProp(atom, MementoPropCnr.class);
			if (memento != null) {
				try {
					memento.removeAllProps();
				} catch (PropException e) {
					// never happens
					throw new InternalError("Shouldn't be", e);
				}
			} else
				addProp2(memento = new MementoPropCnr(atom));
			// Writes the window state into the container through the adapter, in the format that
			// loadWindowStateInfo reads back.
			SQLBuilderWindowStateFactory.saveState(new MementoPropAdapter(memento), new SQLBuilderWindowStateInput(windowStateInfo));
		}
	}

	public ISQLBuilderEditorInputUsageOptions getInputUsageOptions() {
		String encoded = getString("SQLBuilderEditorInputUsageOptions");
		return encoded == null ? null : SQLBuilderEditorInputUsageOptions.decode(encoded);
	}

	public void setInputUsageOptions(ISQLBuilderEditorInputUsageOptions inputOptions) {
		if (inputOptions == null)
			removeProp2("SQLBuilderEditorInputUsageOptions");
		else
			setString("SQLBuilderEditorInputUsageOptions", inputOptions.encode());
	}

	public void initialize(IConnectionProfile cp, int statementType, String databaseName) {
		// Starts from an empty statement. Connection info, usage options and omit-schema settings
		// are taken from a fresh editor input built for the profile and statement type.
		setSQLStatement("");
		SQLBuilderEditorInput editorInput = new SQLBuilderEditorInput(cp, statementType);
		setConnectionInfo(editorInput.getConnectionInfo());
		setInputUsageOptions(editorInput.getInputUsageOptions());
		setOmitSchemaInfo(editorInput.getOmitSchemaInfo());
	}

	/**
	 * With saveInputState false, only the window layout is written. Otherwise the SQL, statement
	 * type, usage options and omit-schema settings are copied from the builder before the layout.
	 */
	public void save(CustomSQLBuilder builder, boolean saveInputState) {
		if (saveInputState) {
			SQLDomainModel domainModel = builder.getDomainModel();

			String sql;
			try {
				// Prefers the text shown in the source viewer. If reading it throws, the domain
				// model's executable SQL is used with CRLF, CR and LF each turned into a space, so
				// "SELECT *\r\nFROM t" becomes "SELECT * FROM t".
				sql = builder.getSourceViewer().getSQLInput();
			} catch (Exception exc) {
				sql = domainModel.getSQLForExecution().replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ');
			}
			setSQLStatement(sql);
			setStatementType(StatementHelper.getStatementType(domainModel.getSQLStatement()));
			setInputUsageOptions(builder.getEditorInputUsageOptions());
			setOmitSchemaInfo(builder.getOmitSchemaInfo());
		}
		try {
			// A NullPointerException here is swallowed, so a missing window state never makes save
			// fail; the stored layout may then be left unchanged or partly cleared.
			saveWindowStateInfo(builder.getWindowStateInfo());
		} catch (NullPointerException exc) {
			// window state is left unsaved
		}
	}

	public String getInputSQL() {
		return inputSQLProp.getString("");
	}

	/**
	 * Combines the stored connection info, input SQL and omit-schema info, then adds usage options
	 * and window state. A negative stored statement type is skipped, and the input keeps its own.
	 */
	public SQLBuilderEditorInput createInput() {
		SQLBuilderEditorInput input = new SQLBuilderEditorInput(getConnectionInfo(), new SQLStatementInfo(getInputSQL()), getOmitSchemaInfo());
		input.setInputUsageOptions(getInputUsageOptions());
		input.setWindowStateInfo(loadWindowStateInfo());
		int st = getStatementType();
		if (st >= 0)
			input.setStatementType(st);
		return input;
	}

	/**
	 * Narrowed return type; this holds because createInputProps supplies EditorInputProps.
	 */
	@Override
	public EditorInputProps getInputProps() {
		return (EditorInputProps) super.getInputProps();
	}

	@Override
	public EditorResultProps getResultProps() {
		return (EditorResultProps) super.getResultProps();
	}

	@Override
	public EditorResultSetProps getResultSetProps() {
		return (EditorResultSetProps) super.getResultSetProps();
	}

	/**
	 * Draws a read-only summary: a title with the transaction icon, an optional description row,
	 * the reference name, and the input SQL in fixed font across both columns. A variables list
	 * follows only when variables exist, and a result-columns list only when result set props are
	 * present.
	 */
	Composite createTransactionPanel(final Composite parentComposite) {
		ApplicationUI ui = ApplicationUI.getInstance();
		Composite composite = new Composite(parentComposite, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 2;
		layout.horizontalSpacing = 8;
		layout.marginHeight = 4;
		layout.marginWidth = 8;
		composite.setLayout(layout);
		GridData gridData;
		CLabel typeLabel = new CLabel(composite, SWT.NONE);
		typeLabel.setText("Database transaction:");
		typeLabel.setImage(PluginApplicationUI.getInstance().imageTransaction);
		typeLabel.setFont(ui.getBoldFont());
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridData.horizontalSpan = 2;
		typeLabel.setLayoutData(gridData);
		Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		Label headerLabel;
		// The first row after the separator gets 4 pixels of space above it. If a description row
		// takes that place, the reference row gets 0.
		int topVerticalIndent = 4;
		String description = getDescription();
		if (description != null) {
			gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gridData.verticalIndent = 4;
			headerLabel = new Label(composite, SWT.NONE);
			headerLabel.setText("Description:");
			headerLabel.setLayoutData(gridData);
			gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gridData.verticalIndent = 4;
			headerLabel = new Label(composite, SWT.NONE);
			headerLabel.setText(description.replace("&", "&&"));
			headerLabel.setLayoutData(gridData);
			topVerticalIndent = 0;
		}
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridData.verticalIndent = topVerticalIndent;
		headerLabel = new Label(composite, SWT.NONE);
		headerLabel.setText("Reference:");
		headerLabel.setLayoutData(gridData);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridData.verticalIndent = topVerticalIndent;
		headerLabel = new Label(composite, SWT.NONE);
		headerLabel.setText(getReferencePropName().replace("&", "&&"));
		headerLabel.setLayoutData(gridData);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gridData.verticalIndent = 4;
		headerLabel = new Label(composite, SWT.NONE);
		headerLabel.setText(getInputSQL().replace("&", "&&"));
		headerLabel.setLayoutData(gridData);
		headerLabel.setFont(ui.getFixedFont());
		EditorInputVariable[] variables = getInputProps().getInputVariables();
		if (variables.length > 0) {
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			gridData.verticalIndent = 4;
			separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
			separator.setLayoutData(gridData);
			gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
			gridData.verticalIndent = 4;
			headerLabel = new Label(composite, SWT.NONE);
			headerLabel.setText("Variables:");
			headerLabel.setLayoutData(gridData);
			headerLabel.setFont(ui.getBoldFont());
			topVerticalIndent = 4;
			for (EditorInputVariable var : variables) {
				gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
				gridData.verticalIndent = topVerticalIndent;
				gridData.horizontalIndent = 16;
				headerLabel = new Label(composite, SWT.NONE);
				String s = var.getVariableName();
				if (s == null)
					s = "<none>";
				headerLabel.setText(s.replace("&", "&&"));
				headerLabel.setLayoutData(gridData);
				topVerticalIndent = 0;
			}
		}
		EditorResultSetProps result = getResultSetProps();
		if (result != null) {
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			gridData.verticalIndent = 4;
			separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
			separator.setLayoutData(gridData);
			gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
			gridData.verticalIndent = 4;
			headerLabel = new Label(composite, SWT.NONE);
			headerLabel.setText("Result columns:");
			headerLabel.setLayoutData(gridData);
			headerLabel.setFont(ui.getBoldFont());
			topVerticalIndent = 4;
			for (EditorResultSetColumnProp c : result.getColumns()) {
				gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
				gridData.verticalIndent = topVerticalIndent;
				gridData.horizontalIndent = 16;
				headerLabel = new Label(composite, SWT.NONE);
				String s = c.getColumnName();
				if (s == null)
					s = "<none>";
				headerLabel.setText(s.replace("&", "&&"));
				headerLabel.setLayoutData(gridData);
				topVerticalIndent = 0;
			}
		}
		designer.appendTooltipPropErrors(composite);
		return composite;
	}

	@Override
	public boolean verify(PropVerification pc) {
		if (!super.verify(pc))
			return false;
		StringProp cpName = getProp("connectionProfileName", StringProp.class);
		if (cpName == null)
			pc.add(new PropVerificationError(this, "connectionProfileName", PropVerificationError.Severity.ERROR, "Connection profile name", "Connection profile name must be defined"));
		else {
			String s = cpName.getString();
			if (s != null) {
				IConnectionProfile cp = null;
				try {
					cp = ProfileManager.getInstance().getProfileByName(s);
				} catch (NullPointerException exc) {
					// treated as a missing profile
				}
				if (cp == null)
					pc.add(new PropVerificationError("cpn", PropVerificationError.Severity.ERROR, "Connection profile", cpName, "Connection profile is not found"));
			}
		}
		return true;
	}
}
