/*
 * Spectrum real-part checkbox that passes show style 1 and re/im style 2 to the parent.
 */
package com.solrotra.nmr.process.diagramswitch.actions;

/**
 * 显示频谱图实部
 * 
 */
public class ShowSpecRealAction extends ShowFidSpecAction {

	public ShowSpecRealAction() {
		super("com.solrotra.nmr.process.diagramswitch.popupactions.spec.real", 
				1, 2);
	}

}
