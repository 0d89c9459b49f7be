/*
 * Rebuilds a DiagEditorInput from a saved IMemento when the workbench restores editors. The data
 * ID comes from the file and tree paths under the InputNmrDataId child, and the display and
 * real/imaginary styles come from the InputKey child.
 */
package com.solrotra.nmr.process.workspace.helper;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class NmrEditorElementFactory implements IElementFactory {
	public static final String ID = "com.solrotra.nmr.process.workspace.nmreditorfactory"; //$NON-NLS-1$

	public NmrEditorElementFactory() {
	}

	/**
	 * (non-Javadoc) Method declared on IElementFactory.
	 */
	public IAdaptable createElement(IMemento memento) {
		// If either child is absent, getChild returns null and the reads below throw
		// NullPointerException.
		IMemento inputMem = memento.getChild("InputKey");
		IMemento nmrDataIdMem = memento.getChild("InputNmrDataId");
		NmrDataID nmrDataId = new NmrDataID(nmrDataIdMem.getString("InputFilePath"),
				nmrDataIdMem.getString("InputTreePath"));
		DiagEditorInput editorInput = new DiagEditorInput(nmrDataId);
		// 恢复显示方式
		editorInput.setShowStyle(inputMem.getInteger("InputShowStyle"));
		// 恢复实部/虚部显示方式
		editorInput.setReImStyle(inputMem.getInteger("INPUTREIMSTYLE"));
		return editorInput;
	}

}
