/* Stand-in for the host IDE's FilteredCommonViewer: a tree of DesignerProps with a name filter, refreshed when the props change. */
package com.zaltenex.editor;

import com.zaltenex.prop.DesignerProp;
import com.zaltenex.swt.IzFilter;
import com.galvedor.event.EventListener;
import com.galvedor.prop.PropCnr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class FilteredCommonViewer extends TreeViewer {
	private final NameFilter nameFilter = new NameFilter();
	private PropCnr listened;
	private boolean refreshPosted;
	@SuppressWarnings("rawtypes")
	private final EventListener listener = e -> {
		if (!refreshPosted && !getTree().isDisposed()) {
			refreshPosted = true;
			getTree().getDisplay().asyncExec(() -> {
				refreshPosted = false;
				if (!getTree().isDisposed())
					refresh();
			});
		}
	};

	/**
	 * @param filter the field whose text filters the tree, or null
	 * @param autoExpand not used here
	 */
	public FilteredCommonViewer(Composite parent, int style, IzFilter filter, int autoExpand) {
		super(parent, style);
		setUseHashlookup(true);
		setContentProvider(new ContentProvider());
		setLabelProvider(new DesignerLabelProvider());
		addFilter(nameFilter);
		if (filter != null)
			filter.addModifyListener(e -> {
				nameFilter.text = filter.getText().trim().toLowerCase();
				refresh();
				expandAll();
			});
		getTree().addDisposeListener(e -> listen(null));
	}

	public NameFilter getFilterInstance() {
		return nameFilter;
	}

	private void listen(PropCnr root) {
		if (listened != null)
			listened.removePropListener(listener);
		listened = root;
		if (root != null)
			root.addPropListener(listener);
	}

	/** Keeps the designers whose text holds the filter text, with their ancestors and the exempt types. */
	public static class NameFilter extends ViewerFilter {
		private final List<Class<?>> unfiltered = new ArrayList<>();
		private String text = "";

		/** These container types are exempt from the name filter. */
		public void addUnfiltered(Class<?>[] classes) {
			unfiltered.addAll(Arrays.asList(classes));
		}

		@Override
		public boolean select(Viewer viewer, Object parent, Object element) {
			return text.isEmpty() || matches((DesignerProp) element);
		}

		private boolean matches(DesignerProp d) {
			if (unfiltered.stream().anyMatch(c -> c.isInstance(d.getPropCnr())) || String.valueOf(d.getCNText(0)).toLowerCase().contains(text))
				return true;
			return Arrays.stream(d.getChildren()).anyMatch(this::matches);
		}
	}

	private class ContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getElements(Object input) {
			return input instanceof Object[] a ? a : input instanceof DesignerProp d ? d.getChildren() : new Object[0];
		}

		@Override
		public Object[] getChildren(Object element) {
			return ((DesignerProp) element).getChildren();
		}

		@Override
		public Object getParent(Object element) {
			return ((DesignerProp) element).getParentDesigner();
		}

		@Override
		public boolean hasChildren(Object element) {
			return getChildren(element).length > 0;
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object input) {
			Object[] e = input == null ? new Object[0] : getElements(input);
			listen(input instanceof DesignerProp d ? d.getPropCnr() : e.length > 0 ? ((DesignerProp) e[0]).getPropCnr() : null);
		}
	}

	/** Column 0 shows getCNText/getCNImage(0); the other columns getCNText/getCNImage(column, 0). */
	private static class DesignerLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public String getColumnText(Object element, int column) {
			DesignerProp d = (DesignerProp) element;
			return column == 0 ? d.getCNText(0) : d.getCNText(column, 0);
		}

		@Override
		public Image getColumnImage(Object element, int column) {
			DesignerProp d = (DesignerProp) element;
			return column == 0 ? d.getCNImage(0) : d.getCNImage(column, 0);
		}

		@Override
		public String getText(Object element) {
			return getColumnText(element, 0);
		}

		@Override
		public Image getImage(Object element) {
			return getColumnImage(element, 0);
		}
	}
}
