/* Stand-in for the host IDE's ComplexOperation: an undoable compound edit of props (add, remove, set value). */
package com.zaltenex.editor.complex;

import com.zaltenex.editor.PropEditorPart;
import com.zaltenex.prop.IPropUndoContext;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.PropException;

import java.util.ArrayList;

import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Each step is applied when it is added, so later steps (and the caller) see the props as changed;
 * executing the operation puts it in the history, from which it is undone and redone as a whole.
 */
public class ComplexOperation extends AbstractOperation {
	/** Each step: { redo, undo }. */
	private final ArrayList<Runnable[]> steps = new ArrayList<>();

	/**
	 * @param context the undo context, or null for that of the editor's root props
	 */
	public ComplexOperation(String label, IUndoContext context, PropEditorPart editor) {
		super(label);
		if (context == null)
			context = editor != null && editor.getMainProps() instanceof IPropUndoContext u ? u.getUndoContext() : IOperationHistory.GLOBAL_UNDO_CONTEXT;
		addContext(context);
	}

	private void step(Runnable redo, Runnable undo) {
		redo.run();
		steps.add(new Runnable[] { redo, undo });
	}

	public void addProp(PropCnr parent, GProp<?> child) {
		step(() -> parent.addProp2(child), () -> parent.removeProp(child));
	}

	public void removeProp(GProp<?> prop) {
		PropCnr parent = prop.getParent();
		int index = parent.indexOf(prop);
		step(() -> parent.removeProp(prop), () -> {
			try {
				parent.insertProp(index, prop);
			} catch (PropException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	public void setPropValue(GProp<?> prop, String value) {
		String old = prop.getValueText();
		step(() -> prop.setValueText(value), () -> prop.setValueText(old));
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
		return Status.OK_STATUS;
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) {
		for (Runnable[] s : steps)
			s[0].run();
		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) {
		for (int i = steps.size(); --i >= 0;)
			steps.get(i)[1].run();
		return Status.OK_STATUS;
	}
}
