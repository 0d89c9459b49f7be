/*
 * Python-callable display commands that refresh the spectrum or FID view and open workspaces in
 * the NMR editor. Each public method first checks `Py4jUtil.isStopped` and throws `StopException`
 * when it is set. The update methods resolve a data ID, either the current one from
 * `PythonDataCenter` or one taken from a passed `WorkSpace4Python`. They return quietly when no
 * dataset is loaded for that ID. Otherwise they queue a UI-thread refresh: update the data, reset
 * the Y scale, then switch to page 0. Both `openWs` variants go through `openEditor`, which loads
 * the workspace data, picks spectrum or FID display by probing the file, opens the editor and
 * records the path in history.
 */
package com.solrotra.nmr.process.diagram.commands.py;

import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.py.IPyDiagramCmd;
import com.solrotra.nmr.common.system.NmrHistory;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.WorkSpace4Python;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.others.Messages;
import com.solrotra.nmr.process.workspace.helper.OpenNmrEditorHelper;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class PyDiagramCmd implements IPyDiagramCmd {

    @Override
    public void updateSpecShow(final boolean... checkProcessState) throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("updateSpecShow is stopped");
            throw new StopException("updateSpecShow is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        final NmrDataID id = PythonDataCenter.getInstance().getCurrID();
        NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);

        // A missing dataset is not an error; the call returns without scheduling any refresh.
        if (dataset == null)
            return;
        
        // `asyncExec` only queues the refresh on the SWT UI thread. The method returns, and logs
        // "end", before the display has changed, and any failure inside the runnable never reaches
        // the Python caller.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                boolean check = false;
                if( checkProcessState != null && checkProcessState.length > 0){
                    check = checkProcessState[0];
                }
                NmrDataUpdater.UpdateSpec(id, check);
                NmrDataUpdater.resetYScale(id);
                NmrDataUpdater.switchPage(id, 0);
            }
        });
        NmrDPLog.proLogger().debug("end");
    }

    @Override
    public void updateTargetSpecShow(Object workspace, final boolean... checkProcessState) throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("updateSpecShow is stopped");
            throw new StopException("updateSpecShow is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        WorkSpace4Python workSpace4Python = null;
        // A null argument also fails the `instanceof` test, so every non-`WorkSpace4Python` value
        // ends in `IllegalArgumentException`.
        if (workspace != null && workspace instanceof WorkSpace4Python) {
            workSpace4Python = (WorkSpace4Python) workspace;
        } else {
            throw new IllegalArgumentException("Illegal argument: workspace");
        }
        final NmrDataID id = workSpace4Python.getNmrDataID();
        NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);

        if (dataset == null)
            return;
        
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                boolean check = false;
                if( checkProcessState != null && checkProcessState.length > 0){
                    check = checkProcessState[0];
                }
                NmrDataUpdater.UpdateSpec(id, check);
                NmrDataUpdater.resetYScale(id);
                NmrDataUpdater.switchPage(id, 0);
            }
        });
        NmrDPLog.proLogger().debug("end");
    }
    
    @Override
    public void updateTargetFidShow(Object workspace, final boolean... checkProcessState) throws Exception {
        if (Py4jUtil.isStopped()){
            NmrLog4j.log().info("updateFidShow is stopped");
            throw new StopException("updateFidShow is stopped.");
        }
        
        NmrDPLog.proLogger().debug("begin");
        WorkSpace4Python workSpace4Python = null;
        if (workspace != null && workspace instanceof WorkSpace4Python) {
            workSpace4Python = (WorkSpace4Python) workspace;
        } else {
            throw new IllegalArgumentException("Illegal argument: workspace");
        }
        final NmrDataID id = workSpace4Python.getNmrDataID();
        
        NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);
        
        if (dataset == null)
            return;
        
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                boolean check = false;
                if( checkProcessState != null && checkProcessState.length > 0){
                    check = checkProcessState[0];
                }
                NmrDataUpdater.UpdateFid(id, check);
                NmrDataUpdater.resetYScale(id);
                NmrDataUpdater.switchPage(id, 0);
            }
        });
        NmrDPLog.proLogger().debug("end");
    }

    @Override
    public void updateFidShow(final boolean... checkProcessState) throws Exception {
        if (Py4jUtil.isStopped()){
            NmrLog4j.log().info("updateFidShow is stopped");
            throw new StopException("updateFidShow is stopped.");
        }
        
        NmrDPLog.proLogger().debug("begin");
        final NmrDataID id = PythonDataCenter.getInstance().getCurrID();
        NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);
        
        if (dataset == null)
            return;
        
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                boolean check = false;
                if (checkProcessState != null && checkProcessState.length > 0) {
                    check = checkProcessState[0];
                }
                NmrDataUpdater.UpdateFid(id, check);
                NmrDataUpdater.resetYScale(id);
                NmrDataUpdater.switchPage(id, 0);
            }
        });
        NmrDPLog.proLogger().debug("end");
    }

    @Override
    public void openWs() throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("openWs is stopped");
            throw new StopException("openWs is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        final NmrDataID id = PythonDataCenter.getInstance().getCurrID();
        // Without a current ID nothing is scheduled and the caller gets an exception right away.
        if (id == null) {
            throw new Exception("Open workspace failed. Please set current workspace first.");
        }

        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                // Opening is asynchronous here, so the boolean result of `openEditor` is dropped
                // and a failure is only logged. The 1 passed as `showStyle` is replaced inside
                // `openEditor`.
                openEditor(id, 1, 7);
            }
        });
        NmrDPLog.proLogger().debug("end");
    }

    @Override
    public void openWs(final String filePath) throws Exception {
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("openWs is stopped");
            throw new StopException("openWs is stopped.");
        }
        // `syncExec` blocks the Python caller until the editor attempt finishes, so a failure can
        // set the stop flag before this method returns.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                // The root tree path "/" opens the file's top node.
                boolean result = openEditor(new NmrDataID(filePath, "/"), 1, 7);
                if (result == false) {
                    // Setting the global stop flag makes later commands that check
                    // `Py4jUtil.isStopped` throw `StopException`, which halts the rest of the
                    // script.
                    Py4jUtil.setStop(true);
                }
            }

        });
    }
    
    private boolean openEditor(NmrDataID id, int showStyle, int paramsStyle) {
        // The `showStyle` argument is overwritten: it becomes 1 when a spec node exists under the
        // tree path, otherwise 0, which shows the FID.
        showStyle = wsContainSpec(id) ? 1 : 0;// 0: no spectrum stored, show fid
        NmrDPLog.proLogger().debug("begin");
        // When `initData` fails, no editor is opened and nothing is added to history.
        if (!OpenNmrEditorHelper.initData(id)) {
            NmrLog4j.log().error("Init workspace data error.");
            return false;
        }

        NmrDPLog.proLogger().info("Id: " + id.toString() + " showStyle: " + showStyle + " paramsStyle: " + paramsStyle);
        DiagEditorInput input;
        try {
            input = new DiagEditorInput(new File(id.filePath).getName(), id);
            input.setShowStyle(showStyle);
            input.setParamsStyle(paramsStyle);
            NmrDPLog.proLogger().debug("IWorkbenchPage.openEditor begin");
            // The editor is opened by its ID on the active workbench page, with the file's name as
            // the input title.
            IEditorPart editorPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .openEditor(input, "com.solrotra.nmr.process.workspace.nmreditor");
            NmrDPLog.proLogger().debug("IWorkbenchPage.openEditor end");

            if (editorPart != null && editorPart instanceof NMREditor) {
                NMREditor nmrEditor = (NMREditor) editorPart;

                WorkSpace workSpace = (WorkSpace) (Object) NmrDataCenter.getInstance().getNmrDataSet(id);
                // Only a workspace in the `Default` process state has its existing editor brought
                // to the requested styles. Each `refreshByChange` receives the old value from the
                // editor's current input before that input is updated, so the set calls must
                // follow the refresh calls.
                if (ProcessState.Default == workSpace.getProcessState()) {
                    DiagEditorInput curInput = (DiagEditorInput) nmrEditor.getEditorInput();
                    nmrEditor.refreshByChange("DiagShowStyle", curInput.getShowStyle(), showStyle);
                    curInput.setShowStyle(showStyle);
                    nmrEditor.refreshByChange("ParamShowStyle", curInput.getParamsStyle(), paramsStyle);
                    curInput.setParamsStyle(paramsStyle);

                    nmrEditor.setFocus();
                }
                // The history key is the bare file path when the tree path is empty, otherwise
                // "file|tree". For example, a.wnmr with tree path "/x" gives "a.wnmr|/x".
                String path = (id.treePath.isEmpty()) ? id.filePath : id.filePath + "|" + id.treePath;
                NmrHistory.getInstance().addPath(path, true);
            } else {
                NmrLog4j.log().error(Messages.OpenEditorHandler_openfailed);
                return false;
            }
        } catch (PartInitException e) {
            NmrDPLog.proLogger().error(e.getMessage());
            return false;
        }
        NmrDPLog.proLogger().debug("end");
        return true;
    }
    
    /**
     * This probes the file for a node named `treePath + "/spec"`. For example, tree path "/exp1"
     * checks "/exp1/spec". A true result selects spectrum display in `openEditor`.
     */
    private boolean wsContainSpec(NmrDataID id) {
        WnmrIn wnmrIn = new WnmrIn();
        if (wnmrIn.exists(new File(id.filePath), id.treePath + "/spec")) {
            return true;
        }
        return false;
    }
}
