/*
 * Keeps the data center's active data set in step with the newly active editor. An NMR editor
 * makes its input's data set active, and any other editor clears the active data set. When a
 * different data set becomes active and its file path does not exist on disk, an error naming that
 * file is logged.
 */
package com.solrotra.nmr.process.workspace.helper;

import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;
import com.solrotra.nmr.process.workspace.others.Messages;

import java.io.File;

import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorPart;

public class EditorChangeHelper {

	public static void updateActiveWorkspace(IEditorPart editorPart) {

		NmrDataCenter dataCenter = NmrDataCenter.getInstance();
		if (editorPart instanceof NMREditor) {
			// Any NMREditor is assumed to carry a DiagEditorInput; another input type would make
			// this cast throw ClassCastException.
			DiagEditorInput dei = (DiagEditorInput) editorPart.getEditorInput();

			NmrDataID id = dei.getNmrDataId();

			// 只在活动数据集发生变化时才重新设置
			if (null != id && !id.equals(NmrDataCenter.getInstance().getActiveNmrDataSetID())) {
				dataCenter.setActiveNmrDataSet(id);

				//判断工作路径是否存在, 如果不存在, 提示一下
				File filePath = new File(id.filePath);
				if (!filePath.exists()) {
					NmrDPLog.doubleProError(NLS.bind(Messages.EditorChangeHelper_NotFindDir, filePath.getName()));
				}
			}
		} else {
			if (dataCenter.getActiveNmrDataSet() != null) {
				dataCenter.setActiveNmrDataSet(null);
			}
		}
	}
}
