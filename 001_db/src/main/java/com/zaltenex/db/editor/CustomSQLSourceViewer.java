package com.zaltenex.db.editor;

import com.zaltenex.db.prop.EditorDatabaseProps;
import com.zaltenex.db.prop.EditorInputProps;
import com.zaltenex.db.prop.EditorInputVariable;
import com.zaltenex.db.prop.EditorResultProps;
import com.zaltenex.db.prop.EditorResultSetColumnProp;
import com.zaltenex.db.prop.EditorResultSetProps;
import com.zaltenex.editor.PropHelper;
import com.zaltenex.editor.complex.ComplexOperation;
import com.galvedor.prop.Atom;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.eclipse.datatools.modelbase.sql.datatypes.DataType;
import org.eclipse.datatools.modelbase.sql.query.QuerySelectStatement;
import org.eclipse.datatools.modelbase.sql.query.QueryStatement;
import org.eclipse.datatools.modelbase.sql.query.TableInDatabase;
import org.eclipse.datatools.modelbase.sql.query.ValueExpressionColumn;
import org.eclipse.datatools.modelbase.sql.query.ValueExpressionVariable;
import org.eclipse.datatools.modelbase.sql.query.helper.DataTypeHelper;
import org.eclipse.datatools.modelbase.sql.query.helper.StatementHelper;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.sqltools.sqlbuilder.model.SQLDomainModel;
import org.eclipse.datatools.sqltools.sqlbuilder.views.source.SQLSourceViewer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Source viewer of the SQL Builder of the database editor.<br>
 * Keeps the parts of the database transaction (input variables, result, result set and its
 * columns) in line with the parsed SQL statement.
 */
public class CustomSQLSourceViewer
	extends SQLSourceViewer
{
	/** The database editor whose transaction props follow the statement */
	private final DatabaseEditor editor;

	/**
	 * Creates the source viewer.
	 *
	 * @param editor the database editor
	 * @param model the domain model of the SQL Builder
	 * @param parent the parent composite
	 */
	CustomSQLSourceViewer(DatabaseEditor editor, SQLDomainModel model, Composite parent) {
		super(model, parent, true);
		this.editor = editor;
	}

	/**
	 * Returns the name of the input variable of the '?' parameter marker at index: VS_01, VS_02...
	 */
	static String getMarkerVariableName(int index) {
		return String.format("VS_%02d", index + 1);
	}

	/**
	 * Returns the '?' parameter markers of the statement in the order of the SQL text.
	 */
	static List<ValueExpressionVariable> getParameterMarkers(QueryStatement statement) {
		return statement == null ? new ArrayList<>() : inTextOrder(StatementHelper.getAllParameterMarkersInQueryStatement(statement));
	}

	/**
	 * Returns the variables (or parameter markers) in the order of the SQL text.
	 */
	static List<ValueExpressionVariable> inTextOrder(List<?> variables) {
		ArrayList<ValueExpressionVariable> list = new ArrayList<>();
		for (Object variable : variables) {
			list.add((ValueExpressionVariable) variable);
		}
		list.sort(Comparator.comparingInt(v -> v.getSourceInfo().getSpanStartOffset()));
		return list;
	}

	/**
	 * Returns the java.sql.Types value of a data type, 0 when unknown.
	 */
	static int getSQLDataType(DataType dataType) {
		return dataType == null || dataType.getName() == null ? 0 : DataTypeHelper.getJDBCTypeForNamedType(dataType.getName());
	}

	/**
	 * Returns the text viewer that holds the SQL.
	 */
	public SourceViewer getSourceViewer() {
		return sourceViewer;
	}

	/**
	 * Loads the SQL statement into the viewer and parses it.
	 *
	 * @param sql the SQL statement
	 * @param dirty the dirty state of the text after loading
	 */
	public void setSQLInput(String sql, boolean dirty) {
		setText(sql);
		reparse();
		setTextDirty(dirty);
	}

	/**
	 * Returns the SQL statement of the viewer.
	 */
	public String getSQLInput() {
		return getText();
	}

	/**
	 * Parses the text, writes it as the SQL Builder formats it and brings the result parts of the
	 * database transaction in line with the statement.
	 *
	 * @param doIt false only to check whether a refresh is possible
	 * @return true if there is a statement to refresh
	 */
	public boolean doRefresh(boolean doIt) {
		if (getText().isBlank()) {
			return false;
		}
		if (!doIt) {
			return true;
		}
		reparse();
		SQLDomainModel model = getDomainModel();
		if (model.isProper()) {
			String formatted = model.getFormattedSQL();
			// The formatted text parses to the same statement; it is parsed again so that the
			// model holds the text shown.
			if (!formatted.equals(getText())) {
				setText(formatted);
				reparse();
			}
			synchronizeResults(model.getSQLStatement());
		}
		return true;
	}

	/**
	 * Parses the current text into the domain model of the SQL Builder.
	 */
	private void reparse() {
		setTextChanged(true);
		setParseRequired(true);
		getSQLBuilder().reparseIfRequired();
	}

	/**
	 * A query gets result set props with a column prop per result column; any other statement
	 * gets result props. Column props whose column name stays are kept with their references.
	 */
	private void synchronizeResults(QueryStatement statement) {
		EditorDatabaseProps props = editor.getDatabaseProps();
		EditorResultSetProps resultSet = props.getResultSetProps();
		EditorResultProps result = props.getResultProps();
		if (statement instanceof QuerySelectStatement) {
			if (result != null) {
				props.removeProp(result);
			}
			if (resultSet == null) {
				resultSet = props.addProp2(new EditorResultSetProps(Atom.get("resultSet")));
			}
			HashMap<String, EditorResultSetColumnProp> oldColumns = new HashMap<>();
			for (EditorResultSetColumnProp column : resultSet.getColumns()) {
				oldColumns.putIfAbsent(column.getColumnName(), column);
			}
			int index = 0;
			for (Object o : StatementHelper.getEffectiveResultColumns((QuerySelectStatement) statement)) {
				ValueExpressionColumn valueColumn = (ValueExpressionColumn) o;
				String name = valueColumn.getName();
				EditorResultSetColumnProp column = oldColumns.remove(name);
				if (column == null) {
					String atomName = Atom.createValidName(name, false);
					column = resultSet.addProp2(new EditorResultSetColumnProp(Atom.get(atomName.isEmpty() ? "column" + (index + 1) : atomName)));
				}
				column.setValuesFrom(valueColumn, name, isNullable(statement, name), index++);
			}
			for (EditorResultSetColumnProp column : oldColumns.values()) {
				resultSet.removeProp(column);
			}
		} else {
			if (resultSet != null) {
				props.removeProp(resultSet);
			}
			if (result == null) {
				props.addProp2(new EditorResultProps(Atom.get("result")));
			}
		}
	}

	/**
	 * A result column is nullable unless a table of the statement has a column of its name that
	 * is declared NOT NULL.
	 */
	private static boolean isNullable(QueryStatement statement, String columnName) {
		for (Object o : StatementHelper.getTablesForStatement(statement)) {
			if (o instanceof TableInDatabase table && table.getDatabaseTable() != null) {
				for (Object c : table.getDatabaseTable().getColumns()) {
					Column column = (Column) c;
					if (column.getName().equals(columnName)) {
						return column.isNullable();
					}
				}
			}
		}
		return true;
	}

	/**
	 * Creates an input variable named VS_nn for each '?' parameter marker (VS_01 for the first),
	 * or updates its SQL data type. The user is asked first; the change can be undone.
	 *
	 * @param doIt false only to check whether a variable is missing or has another data type
	 * @return true if variables are (to be) created or updated
	 */
	public boolean createInputVariables(boolean doIt) {
		if (doIt) {
			reparse();
		}
		EditorInputProps inputProps = editor.getDatabaseProps().getInputProps();
		if (inputProps == null || !getDomainModel().isProper()) {
			return false;
		}
		List<ValueExpressionVariable> markers = getParameterMarkers(getDomainModel().getSQLStatement());
		ArrayList<EditorInputVariable> toRemove = new ArrayList<>();
		ArrayList<EditorInputVariable> toAdd = new ArrayList<>();
		for (int i = 0; i < markers.size(); i++) {
			String name = getMarkerVariableName(i);
			int type = getSQLDataType(markers.get(i).getDataType());
			EditorInputVariable variable = inputProps.getInputVariable(name);
			if (variable != null && (type == 0 || type == variable.getSQLDataType())) {
				continue;
			}
			if (!doIt) {
				return true;
			}
			if (variable == null) {
				variable = new EditorInputVariable(Atom.get(name));
			} else {
				// Replaced by a copy with the new type, which keeps its VS field reference
				toRemove.add(variable);
				variable = variable.clone();
			}
			variable.setSQLDataType(type);
			toAdd.add(variable);
		}
		if (toAdd.isEmpty()) {
			return false;
		}
		StringBuilder sb = new StringBuilder("Do you wish to create or update the input variables below?\n");
		for (EditorInputVariable variable : toAdd) {
			sb.append("\n     - ").append(variable.getVariableName()).append(' ').append(variable.getSQLDataTypeString());
		}
		if (!MessageDialog.openQuestion(editor.getShell(), "Create input variable names", sb.toString())) {
			return false;
		}
		ComplexOperation operation = new ComplexOperation("Create input variable names", null, editor);
		for (EditorInputVariable variable : toRemove) {
			operation.removeProp(variable);
		}
		for (EditorInputVariable variable : toAdd) {
			operation.addProp(inputProps, variable);
		}
		PropHelper.executeOperation(editor.getShell(), operation);
		return true;
	}
}
