/*
 * Deletes the selected rows of the integral list page and keeps the other views in step. First the
 * table rows are removed and the page refreshed. Next the same indices are removed from the
 * workspace IntegralList. The list is then written back into the data set's NMR file under its
 * tree path and logged as a define-integrals step. Finally, each diagram node of the active data
 * set that holds integrals is cleared and rebuilt from the workspace through
 * IntegrationUtils.addModels.
 */
package com.solrotra.nmr.analysis.integration.action;

import com.solrotra.nmr.analysis.integration.editor.IntegrationListPage;
import com.solrotra.nmr.analysis.integration.model.Integration2D;
import com.solrotra.nmr.analysis.integration.others.IntegrationUtils;
import com.solrotra.nmr.analysis.integration.others.Messages;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.core.datacenter.IntegralData;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;

public class DeleteIntegrationListAction extends Action {

    public DeleteIntegrationListAction() {
        super();
        this.setText(Messages.Delete_name);
    }

    public void run() {
        // The page comes from the active NMR editor; getIntegrationListPage returns null when the
        // active page is something else.
        IntegrationListPage part = getIntegrationListPage();

        final TableViewer viewer = part.getTableViewer();
        Table table = viewer.getTable();
        // 获取所有选中的结果    
        TableItem[] items = table.getSelection();
        // 获取所有选中项的索引    
        int[] selectionIndices = table.getSelectionIndices();
        // 判断是否有选中结果    
        if (items != null && items.length != 0) {
            // 删除选择项    
            table.remove(selectionIndices);
            part.refresh();
        } else {
            // An empty selection shows a notice and returns before the workspace list or the file
            // is touched.
            MessageDialog.openInformation(null, Messages.integration, Messages.DeleteIntegrationAction_askSelect);
            return;
        }

        WorkSpace ws = part.getWorkSpace();
        IntegralList list = ws.getIntegralList();
        List<IntegralData> integralDatas = list.getIntegrals();
        // remove from the back so the remaining indices stay valid
        for (int i = selectionIndices.length - 1; i >= 0; i--) {
            integralDatas.remove(selectionIndices[i]);
        }

        NmrDataID dataID = NmrDataCenter.getInstance().getDataSetID(ws);
        try {
            // The entry path is the data set's tree path joined by "/" with the list's name.
            new WnmrOut().writeIntegralListInNmrFile(new File(dataID.filePath),
                dataID.treePath + "/" + list.getName(),
                list,
                true);

            // Logs the current ranges as a "define integrals" step. An HDFException is reported
            // to the user, and the diagram refresh below still runs.
            DPLog.write(dataID.filePath,
                dataID.treePath,
                DPLog.getConsole(ws),
                "define integrals:",
                list.getRangeInfo(),
                new String[0]);
        } catch (HDFException e) {
            e.printStackTrace();
            MessageDialog.openError(null, Messages.integration, e.getMessage());
        }

        DiagCommonEditor editor = DPUtils.getFidSpecPage(NmrDataCenter.getInstance().getActiveNmrDataSetID());
        // The diagram rebuild runs only when the active data set has a fid/spec page whose editor
        // type is 0.
        if ((editor == null) || (editor.getEditorType() != 0)) {
            return;
        }

        List nodes = editor.getDataSetNodes();

        if ((nodes == null) || (nodes.isEmpty())) {
            return;
        }

        Iterator iterator = nodes.iterator();
        while (iterator.hasNext()) {
            Object node = iterator.next();

            if ((node instanceof DiagData)) {
                if (((DiagData) node).contains(com.solrotra.nmr.process.common.editor.models.helper.DPElementType.Integral)) {
                    DiagData dd = (DiagData) node;
                    dd.clearChildren(com.solrotra.nmr.process.common.editor.models.helper.DPElementType.Integral);
                    // Nodes without integrals are left alone. Rebuilding from the workspace makes
                    // each diagram match the shortened list.
                    new IntegrationUtils().addModels(ws, dd);
                }
            }
            if ((node instanceof DiagData2D)) {
                if (((DiagData2D) node).contains(Integration2D.class)) {
                    DiagData2D dd = (DiagData2D) node;
                    // The check tests the Integration2D class, but clearing uses the Integral2D
                    // element type.
                    dd.clearChildren(com.solrotra.nmr.process.common.editor.models.helper.DPElementType.Integral2D);
                    new IntegrationUtils().addModels(ws, dd);
                }
            }
        }

    }

    /**
     * Returns null when there is no active NMR editor or its active page is not an
     * IntegrationListPage.
     */
    public IntegrationListPage getIntegrationListPage() {
        NMREditor nmrEditor = DPUtils.getActiveNmrEditor();
        if (nmrEditor != null) {
            IEditorPart ep = nmrEditor.getActiveEditor();
            if (ep instanceof IntegrationListPage) {
                return (IntegrationListPage) ep;
            }
        }
        return null;
    }
}
