/*
 * Gives each Peak2D child the copy from getCopy of its parent's layout, so it covers the parent's
 * area, and leaves other children unchanged.
 */
package com.solrotra.nmr.process.diagram2d.model.helper;

import com.solrotra.nmr.process.common.editor.layout.IModelLayout;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

public class DiagData2DChildrenLayout implements IModelLayout {
	@Override
	public void layout(DPElement parent) {
		for(DPElement child : parent.getChildren()) {
			if(child.getType().equals(DPElementType.Peak2D)) {
				child.setLayout(parent.getLayout().getCopy());
			}
			
		}
	}
}
