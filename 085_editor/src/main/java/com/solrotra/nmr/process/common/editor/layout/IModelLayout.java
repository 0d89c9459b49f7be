package com.solrotra.nmr.process.common.editor.layout;

import com.solrotra.nmr.process.common.editor.models.DPElement;

/**
 * Sets the layout rectangle of each child from the parent's own layout.
 */
public interface IModelLayout {
	/**
	 * layout the children of DPElement.
	 * @param parent
	 */
	public void layout(DPElement parent);
}
