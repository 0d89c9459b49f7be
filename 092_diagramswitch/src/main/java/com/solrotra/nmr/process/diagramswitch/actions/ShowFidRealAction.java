/*
 * Checkbox action that shows the real part of the FID. It is built on ShowFidSpecAction with show
 * style 0 and re/im style 2, which gives it the label Messages.real. It repeats the parent's
 * enablement logic but is also enabled in the ShowAllFID process state, not only in Default.
 */
package com.solrotra.nmr.process.diagramswitch.actions;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.actions.helper.DPContexMenuProvider;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.diagramswitch.others.Messages;

import java.util.List;

public class ShowFidRealAction extends ShowFidSpecAction {

	public ShowFidRealAction() {
		super(
				"com.solrotra.nmr.process.diagramswitch.popupactions.fid.real", 0, 2); // FID，实部
	}

	@Override
	protected boolean calculateEnabled() {
		if (getWorkbenchPart() == null) {
			return false;
		}
		if (!(getWorkbenchPart() instanceof DiagCommonEditor)) {
			return false;
		}
		DiagCommonEditor editor = (DiagCommonEditor) getWorkbenchPart();
		if (!((ProcessState.Default == editor.getWorkSpace().getProcessState()) || ProcessState.ShowAllFID == editor
				.getWorkSpace().getProcessState())) {
			return false;
		}

		if (editor.getEditorType() != 0) { // 二维窗口不处理
			return false;
		}

		// 是否被选中
		boolean bCk = isCheck(editor, getShowFidSpec(), getShowRealImage());
		setChecked(bCk);
		// 只有当被选中的项才设置菜单状态
		if (bCk) {
			DPContexMenuProvider menuProvider = editor.getMenuProvider();
			if (getShowFidSpec() == 0) { // 显示FID
				menuProvider.setSubMenuChecked(Messages.fid, bCk);
				menuProvider.setSubMenuChecked(Messages.spec, !bCk);
			} else if (getShowFidSpec() == 1) { // 显示Spec
				menuProvider.setSubMenuChecked(Messages.fid, !bCk);
				menuProvider.setSubMenuChecked(Messages.spec, bCk);
			}
		}

		// The menu check marks are already set at this point, so they change even if the selection
		// then disables the action.
		List objs = getSelectedObjects();
		if (objs.isEmpty()) {
			return false;
		}
		if (objs.get(0) instanceof DPAbstractEditPart) {
			DPAbstractEditPart ce = (DPAbstractEditPart) objs.get(0);

			DPElementType elementType = ce.getType();
			if (elementType.equals(DPElementType.DiagContainer)) {
				return true;
			}
		}

		return false;
	}

}
