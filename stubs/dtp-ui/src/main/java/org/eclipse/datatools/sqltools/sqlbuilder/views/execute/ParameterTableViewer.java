/* Stand-in for DTP's SQL builder ParameterTableViewer: a table of the variables with an editable value column. */
package org.eclipse.datatools.sqltools.sqlbuilder.views.execute;

import java.util.List;
import java.util.Vector;
import java.util.stream.IntStream;

import org.eclipse.datatools.modelbase.sql.datatypes.DataType;
import org.eclipse.datatools.modelbase.sql.query.ValueExpressionVariable;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * The input is the page's value Vector; each row is a variable index. Its columns are the name,
 * the data type and the value. An edited value is written into the Vector at the row's index,
 * and the page's finish button is updated.
 */
public class ParameterTableViewer extends TableViewer {
	private final ParameterMarkerPage page;
	private final Vector<?> parmMarkers;

	public ParameterTableViewer(ParameterMarkerPage page, int style, Composite parent, Vector<?> parmMarkers) {
		super(parent, style);
		this.page = page;
		this.parmMarkers = parmMarkers;
		getTable().setHeaderVisible(true);
		setContentProvider((IStructuredContentProvider) input -> IntStream.range(0, ((List<?>) input).size()).boxed().toArray());
		addColumn("Name", 120, i -> variable(i).getName() == null ? "?" + (i + 1) : variable(i).getName());
		addColumn("Type", 100, i -> {
			DataType type = variable(i).getDataType();
			return type == null ? "" : type.getName();
		});
		TableViewerColumn value = addColumn("Value", 200, i -> String.valueOf(getValues().get(i)));
		CellEditor editor = new TextCellEditor(getTable());
		value.setEditingSupport(new EditingSupport(this) {
			@Override
			protected CellEditor getCellEditor(Object element) {
				return editor;
			}

			@Override
			protected boolean canEdit(Object element) {
				return true;
			}

			@Override
			protected Object getValue(Object element) {
				return String.valueOf(getValues().get((Integer) element));
			}

			@Override
			protected void setValue(Object element, Object newValue) {
				ParameterTableViewer.this.setValue((Integer) element, String.valueOf(newValue));
			}
		});
	}

	/**
	 * Sets the value of the variable at index, then lets the page check (and quote) the values.
	 */
	public void setValue(int index, String value) {
		getValues().set(index, value);
		page.updateFinishButton();
		refresh();
	}

	@SuppressWarnings("unchecked")
	private Vector<Object> getValues() {
		return (Vector<Object>) getInput();
	}

	private ValueExpressionVariable variable(int index) {
		return (ValueExpressionVariable) parmMarkers.get(index);
	}

	private TableViewerColumn addColumn(String title, int width, java.util.function.IntFunction<String> text) {
		TableViewerColumn column = new TableViewerColumn(this, 0);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply((Integer) element);
			}
		});
		return column;
	}
}
