/*
 * Draw2D figure base that carries a DPElementType, Default unless a subclass assigns the protected
 * field.
 */
package com.solrotra.nmr.process.common.editor.figures;

import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

import org.eclipse.draw2d.Figure;

public class AbstractFigure extends Figure {
	protected DPElementType type;
	
	public AbstractFigure(){
		type=DPElementType.Default;
	}
	public DPElementType getType() {
		return type;
	}

}
