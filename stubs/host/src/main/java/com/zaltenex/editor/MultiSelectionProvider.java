/* Stand-in for the host IDE's MultiSelectionProvider: the editor's selection is that of the part of it that has the focus. */
package com.zaltenex.editor;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class MultiSelectionProvider implements ISelectionProvider {
	private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<>();
	private ISelectionProvider active;

	/** The provider's selection becomes the editor's while the control has the focus. */
	public void addControl(Control control, ISelectionProvider provider) {
		control.addListener(SWT.Activate, e -> {
			active = provider;
			fire();
		});
		if (provider != null)
			provider.addSelectionChangedListener(e -> {
				if (active == provider)
					fire();
			});
	}

	/** As {@link #addControl}, for a composite whose children take the focus. */
	public void addComposite(Composite composite, ISelectionProvider provider) {
		addControl(composite, provider);
	}

	private void fire() {
		SelectionChangedEvent e = new SelectionChangedEvent(this, getSelection());
		for (ISelectionChangedListener l : listeners)
			l.selectionChanged(e);
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	public ISelection getSelection() {
		return active == null ? StructuredSelection.EMPTY : active.getSelection();
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void setSelection(ISelection selection) {
		if (active != null)
			active.setSelection(selection);
	}
}
