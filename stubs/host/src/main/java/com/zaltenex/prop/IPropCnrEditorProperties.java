/* Stand-in for the host IDE's IPropCnrEditorProperties: the rows the property editor shows for a container; found as class "<DataClass>0". */
package com.zaltenex.prop;

import com.galvedor.prop.PropCnr;

public interface IPropCnrEditorProperties {
	/** The rows for the container, or null if it is not editable. */
	PropCnrEditorProperties getEditProperties(PropCnr container);
}
