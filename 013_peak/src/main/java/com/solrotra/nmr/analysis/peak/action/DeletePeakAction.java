/*
 * Deletes the rows selected in the active peak list page, then brings the stored data and the
 * spectrum display in line with the table. Control passes from the table, to the workspace's peak
 * list, to the data file, and finally to the peak figures of each dataset node in the active
 * spectrum editor. The table's indices are reused for the in-memory list, so table rows and list
 * entries must share one order.
 */
package com.solrotra.nmr.analysis.peak.action;

import com.solrotra.nmr.analysis.peak.editor.PeakListPage;
import com.solrotra.nmr.analysis.peak.model.Peak2D;
import com.solrotra.nmr.analysis.peak.others.Messages;
import com.solrotra.nmr.analysis.peak.others.PeakUtils;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PeakData;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;

/**
 * 删除选择的峰
 */
public class DeletePeakAction extends Action {

	public DeletePeakAction() {
		setText(Messages.DeletePeakAction_name);
	}

	@Override
	public void run() {
		PeakListPage part = getPeakListPage();
		TableViewer viewer = part.getTableViewer();
		Table table = viewer.getTable();
		TableItem[] items = table.getSelection();
		// Indices are read before the rows are removed, because the selection is gone afterwards;
		// the same array then drives removal from the peak list.
		int[] selectionIndices = table.getSelectionIndices();
		if (null == items || 0 == items.length) {
			MessageDialog.openInformation(null,
					Messages.DeletePeakAction_messageDialog_title_tooltip,
					Messages.DeletePeakAction_messageDialog_message_askSelect);
			return;
		}

		table.remove(selectionIndices);
		part.refresh();

		WorkSpace ws = part.getWorkSpace();
		PeakList list = ws.getPeakList();
		List<PeakData> peaks = list.getPeaks();
		// With indices [1, 3], removing index 3 first and then 1 leaves entry 1 in place, whereas
		// removing 1 first would shift the old entry 3 down to index 2.
		for (int i = selectionIndices.length - 1; i >= 0; --i) {
			peaks.remove(selectionIndices[i]);
		}
		
		// The workspace's dataset ID supplies the file and the tree location used for the rewrite
		// below.
		NmrDataID dataID = NmrDataCenter.getInstance().getDataSetID(ws);
		WnmrOut out = new WnmrOut();
		try {
			// Rewrites the whole list under treePath/listName. A write failure is printed and
			// reported to the user, and the in-memory list stays trimmed.
			out.writePeakListInNmrFile(new File(dataID.filePath), dataID.treePath + "/" + list.getName(), list, true);
		} catch (HDFException e) {
			e.printStackTrace();
			MessageDialog.openError(null,
					Messages.DeletePeakAction_messageDialog_title_tooltip,
					e.getMessage());
		}
		
		DiagCommonEditor editor = DPUtils.getFidSpecPage(NmrDataCenter.getInstance().getActiveNmrDataSetID());
		// Figures are rebuilt only when an active spectrum editor exists and its editor type is 0;
		// otherwise the method ends after the file write.
		if (editor == null || editor.getEditorType() != 0)
			return;
		List nodes = editor.getDataSetNodes();
		if (nodes == null || nodes.isEmpty()) {
			return;
		}
		// Each node that already shows peaks has its 1D or 2D peak children cleared and rebuilt by
		// PeakUtils from the workspace, so the display follows the trimmed list; nodes without
		// peaks are left as they are.
		for (Object node : nodes) {
			if (node instanceof DiagData && ((DiagData) node).contains(DPElementType.Peak)) {
				DiagData dd = (DiagData)node;
				dd.clearChildren(DPElementType.Peak);
				PeakUtils utils = new PeakUtils();
				utils.addModels(ws, dd);
			}
			if (node instanceof DiagData2D && ((DiagData2D) node).contains(Peak2D.class)) {
				DiagData2D dd = (DiagData2D)node;
				dd.clearChildren(DPElementType.Peak2D);
				PeakUtils utils = new PeakUtils();
				utils.addModels(ws, dd);
			}
		}
	}

	/**
	 * Returns the active page of the active NMR editor when it is a PeakListPage, and null
	 * otherwise.
	 */
	public PeakListPage getPeakListPage() {
		NMREditor nmrEditor = DPUtils.getActiveNmrEditor();
		if (nmrEditor != null) {
			IEditorPart ep = nmrEditor.getActiveEditor();
			if (ep != null && ep instanceof PeakListPage)
				return (PeakListPage) ep;
		}
		return null;
	}
}
