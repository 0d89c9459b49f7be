/*
 * Context-menu action that replaces the diagram editor's process UI with a ShowAllFIDUI. It is
 * enabled only for a DiagCommonEditor that meets all of these: editor type 0, an input whose show
 * style is not 1, a three-dimensional workspace in the Default process state, and a first selected
 * object that is a DiagContainer edit part. Running it builds the new UI's controls before handing
 * it to the editor.
 */
package com.solrotra.nmr.process.diagramswitch.actions;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagramswitch.others.Messages;
import com.solrotra.nmr.process.diagramswitch.ui.ShowAllFIDUI;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;

import java.util.List;

public class ShowFidAllAction extends DPAbstractAction {

	public static final String ID = "com.solrotra.nmr.process.diagramswitch.popupactions.fid.showall";

	public ShowFidAllAction() {
		super();
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.ShowFidAllAction_AllFID);
	}

	protected boolean calculateEnabled() {
		if (getWorkbenchPart() == null) {
			return false;
		}
		if (!(getWorkbenchPart() instanceof DiagCommonEditor)) {
			return false;
		}
		DiagCommonEditor editor = (DiagCommonEditor) getWorkbenchPart();

		if (editor.getEditorType() != 0) { // 二维窗口不处理
			return false;
		}
		// 非显示fid或c非2D图像，不处理
		DiagEditorInput editorInput = (DiagEditorInput) editor.getEditorInput();
		if (editorInput.getShowStyle() == 1) {
			return false;
		}

		if (editor.getWorkSpace().getDimension() != CommonStruct.Dimension.DIM_3) {
			return false;
		}

		if (ProcessState.Default != editor.getWorkSpace().getProcessState()) {
			return false;
		}

		// A null or empty selection disables the action, and only the first selected element's
		// type is examined.
		List list = getSelectedObjects();
		if (list == null || list.size() <= 0) {
			return false;
		}
		if (list.get(0) instanceof DPAbstractEditPart) {
			DPAbstractEditPart ce = (DPAbstractEditPart) list.get(0);

			DPElementType elementType = ce.getType();
			if (elementType == DPElementType.DiagContainer) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void run() {
		// The cast relies on calculateEnabled having already confirmed that the part is a
		// DiagCommonEditor.
		DiagCommonEditor editor = (DiagCommonEditor) getWorkbenchPart();
		// createPartControl is called before setProcessUI, so the editor receives a UI whose
		// controls already exist.
		AbstractProcessUI ui = new ShowAllFIDUI();
		ui.createPartControl();
		editor.setProcessUI(ui);
	}

}
