/*
 * Spectrum imaginary-part checkbox with show style 1 and re/im style 3, enabled only in the
 * Default state.
 */
package com.solrotra.nmr.process.diagramswitch.actions;

/**
 * 显示频谱图虚部
 * 
 */
public class ShowSpecImagAction extends ShowFidSpecAction {

	public ShowSpecImagAction() {
		super("com.solrotra.nmr.process.diagramswitch.popupactions.spec.imag", 
				1, 3);
	}

}
