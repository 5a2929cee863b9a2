/* Stand-in for the host IDE's EditorVSField: the editor side of a VS field (a typed value). */
package com.zaltenex.vs.prop;

import com.zaltenex.editor.PropHelper;
import com.zaltenex.prop.DesignerProp;
import com.zaltenex.prop.IPropDesigner;
import com.galvedor.Value;
import com.galvedor.prop.Atom;
import com.galvedor.prop.vs.VSField;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class EditorVSField extends VSField implements IPropDesigner {
	private DesignerProp designer = new FieldDesigner();

	public EditorVSField() {
	}

	public EditorVSField(Atom atom) {
		super(atom);
	}

	public EditorVSField(Atom atom, Value.Type type, boolean nullAllowed) {
		super(atom, type, nullAllowed);
	}

	@Override
	public DesignerProp getDesigner() {
		return designer;
	}

	@Override
	public EditorVSField clone() {
		EditorVSField copy = (EditorVSField) super.clone();
		copy.designer = copy.new FieldDesigner();
		return copy;
	}

	/** A field is no container: its designer shows the name, the type (column 1) and the value (column 2). */
	private class FieldDesigner extends DesignerProp {
		FieldDesigner() {
			super(null);
		}

		@Override
		public String getCNText(int columnIndex) {
			return getPropName();
		}

		@Override
		public String getCNText(int columnIndex, int elementIndex) {
			return columnIndex == 1 ? getValueTypeString() : columnIndex == 2 ? get_String() : null;
		}

		@Override
		public Image getCNImage(int columnIndex) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
		}

		@Override
		public DesignerProp[] getChildren() {
			return new DesignerProp[0];
		}

		@Override
		public DesignerProp getParentDesigner() {
			return PropHelper.getDesignerProp(getParent());
		}
	}
}
