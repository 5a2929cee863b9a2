/* Stand-in for the host IDE's PropEditorPart: an editor of one plug-in file's data container, with a toolbar, dirty state, save and undo. */
package com.zaltenex.editor;

import com.zaltenex.Activator;
import com.zaltenex.jface.PartAction;
import com.zaltenex.project.ModuleModel;
import com.zaltenex.prop.FilePropCnr;
import com.zaltenex.prop.IPropUndoContext;
import com.zaltenex.prop.ISaveableEditor;
import com.galvedor.event.EventListener;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.PropVerification;
import com.galvedor.prop.PropVerificationError;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.operations.UndoRedoActionGroup;
import org.eclipse.ui.part.EditorPart;

/**
 * The data container is the one of the module's file node (shared with the module view); closing a
 * dirty editor without saving reads the file again.
 */
public abstract class PropEditorPart extends EditorPart {
	/** The open editors. */
	static final List<PropEditorPart> openEditors = new CopyOnWriteArrayList<>();

	private final Class<? extends PropCnr> mainPropsClass;
	private final MultiSelectionProvider multiSelectionProvider = new MultiSelectionProvider();
	protected IMemento restoreMemento;
	private FilePropCnr file;
	private PropCnr mainProps;
	private ToolBarManager toolbar;
	private UndoRedoActionGroup undoRedo;
	private Composite body;
	private boolean dirty, lastDirty, closed, wasDirty, disposed;
	@SuppressWarnings("rawtypes")
	private final EventListener propListener = e -> {
		dirty = true;
		Display.getDefault().asyncExec(this::verifyDirtyStateChanged);
		postAsyncUpdateStates();
	};
	/** The action bars are shared by the editors of a type: the activated one puts its undo and redo there. */
	private final IPartListener2 activationListener = new IPartListener2() {
		@Override
		public void partActivated(IWorkbenchPartReference ref) {
			if (ref.getPart(false) == PropEditorPart.this && undoRedo != null) {
				undoRedo.fillActionBars(getEditorSite().getActionBars());
				getEditorSite().getActionBars().updateActionBars();
			}
		}
	};

	protected PropEditorPart(Class<? extends PropCnr> mainPropsClass) {
		this.mainPropsClass = mainPropsClass;
	}

	/** Called once the file's data container is loaded. */
	protected abstract void initEditor(PropCnr mainProps) throws PartInitException;

	/** Builds the editor body. */
	protected abstract void createEditorComposite(Composite parent);

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		if (!(input instanceof IPathEditorInput p))
			throw new PartInitException("Not a file: " + input.getName());
		File f = p.getPath().toFile();
		file = ModuleModel.getInstance().findFile(f);
		if (file == null)
			file = new FilePropCnr(f);
		if (!mainPropsClass.isInstance(file.getDataContainer()))
			throw new PartInitException("Cannot open " + f + ": " + (file.getError() != null ? file.getError().getMessage() : "not a " + mainPropsClass.getSimpleName()));
		mainProps = file.getDataContainer();
		file.editor = this;
		setPartName(f.getName());
		setTitleToolTip(f.getPath());
		mainProps.addPropListener(propListener);
		openEditors.add(this);
		try {
			initEditor(mainProps);
		} catch (PartInitException | RuntimeException e) {
			detach();
			mainProps = null;
			throw e;
		}
	}

	public PropCnr getMainProps() {
		return mainProps;
	}

	@Override
	public void createPartControl(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = layout.marginHeight = layout.verticalSpacing = 0;
		parent.setLayout(layout);
		toolbar = new ToolBarManager(SWT.FLAT);
		toolbar.createControl(parent).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		body = new Composite(parent, SWT.NONE);
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// the editor's state is taken while its controls still exist
		body.addListener(SWT.Dispose, e -> close());
		createEditorComposite(body);
		toolbar.update(true);
		getSite().setSelectionProvider(multiSelectionProvider);
		multiSelectionProvider.addSelectionChangedListener(e -> {
			updateStates();
			selectionChangedEx(e);
		});
		if (mainProps instanceof IPropUndoContext u)
			(undoRedo = new UndoRedoActionGroup(getSite(), u.getUndoContext(), true)).fillActionBars(getEditorSite().getActionBars());
		getSite().getPage().addPartListener(activationListener);
		updateStates();
	}

	public void addToolbarSeparator() {
		toolbar.add(new Separator());
	}

	public void addToolbarPushButton(PartAction action) {
		toolbar.add(action);
	}

	public Shell getShell() {
		return getSite().getShell();
	}

	public MultiSelectionProvider getMultiSelectionProvider() {
		return multiSelectionProvider;
	}

	@Override
	public void setFocus() {
		onSetFocus();
	}

	protected void onSetFocus() {
		if (body != null && !body.isDisposed())
			body.setFocus();
	}

	protected void selectionChangedEx(SelectionChangedEvent event) {
	}

	/** Updates the enabled state of the editor's actions. */
	public void updateStates() {
		updateStatesEx();
	}

	protected void updateStatesEx() {
	}

	public void postAsyncUpdateStates() {
		Display.getDefault().asyncExec(() -> {
			if (!disposed)
				updateStates();
		});
	}

	/** Updates the actions and fires PROP_DIRTY when the dirty state changed: called after each change of the content. */
	public void verifyDirtyStateChanged() {
		if (!disposed)
			updateStates();
		boolean d = !disposed && isDirty();
		if (d != lastDirty) {
			lastDirty = d;
			firePropertyChange(PROP_DIRTY);
		}
	}

	@Override
	public boolean isDirty() {
		return dirty || this instanceof ISaveableEditor s && s.isAdditionalDataDirty();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		if (this instanceof ISaveableEditor s && s.isAdditionalDataDirty())
			s.saveAdditionalData(monitor);
		try {
			file.save();
			dirty = false;
			List<PropVerificationError> problems = PropVerification.verify(mainProps).getErrors();
			getEditorSite().getActionBars().getStatusLineManager().setErrorMessage(problems.isEmpty() ? null : "Verification: " + problems.size() + " problem(s), first: " + problems.get(0).getMessage());
		} catch (IOException e) {
			Activator.openError(getShell(), "Save", "Cannot save " + file.getFile(), e);
		}
		verifyDirtyStateChanged();
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/** Hook: restores state from {@link #restoreMemento}. */
	protected void restoreMemento() {
	}

	/** Hook: saves the editor state. */
	protected void saveStateImpl(IMemento memento) {
	}

	/** Focuses the first prop of the path that this editor shows. */
	public boolean doOpen(GProp<?>[] path) {
		return false;
	}

	/** Focuses the prop in this editor; false if it is not shown here. */
	public boolean doOpen(GProp<?> prop, int index, String columnName) {
		return false;
	}

	protected void performPrint() {
	}

	/** Called before the editor goes, while its controls still exist. */
	public void onClose() {
	}

	private void close() {
		if (!closed && mainProps != null) {
			closed = true;
			wasDirty = isDirty();
			dirty = false;
			onClose();
		}
	}

	private void detach() {
		openEditors.remove(this);
		mainProps.removePropListener(propListener);
		file.editor = null;
	}

	@Override
	public void dispose() {
		close();
		disposed = true;
		getSite().getPage().removePartListener(activationListener);
		if (mainProps != null) {
			detach();
			if (wasDirty)
				file.reload();
			else if (dirty)
				try {
					file.save();
				} catch (IOException e) {
					Activator.openError(getShell(), "Save", "Cannot save " + file.getFile(), e);
				}
		}
		super.dispose();
	}
}
