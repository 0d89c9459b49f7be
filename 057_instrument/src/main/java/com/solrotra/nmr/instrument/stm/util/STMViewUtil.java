/*
 * Opens the STM workspace in the NMR editor and passes the current calibration settings to
 * STMManager. openSTMWks picks stm.nmr, or stm2.nmr on a Q2 console, under the auto path for the
 * console version. It loads that file's data through OpenNmrEditorHelper.initData before opening
 * the editor, then selects editor page 3 and fires an acquisition show-type change for types 0 and
 * 2. saveCalibrateInfo reads the shared CalibrateParam from STMParamsManager, turns its fields
 * into strings and hands them to STMManager.
 */
package com.solrotra.nmr.instrument.stm.util;

import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.stm.exp.CalibrateParam;
import com.solrotra.nmr.instrument.stm.exp.STMManager;
import com.solrotra.nmr.instrument.stm.exp.STMParamsManager;
import com.solrotra.nmr.instrument.tune.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.workspace.helper.OpenNmrEditorHelper;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;

public class STMViewUtil {
    private static Logger log = LoggerFactory.getLogger(STMViewUtil.class);

    /**
     * Returns nothing, so callers cannot tell whether the editor opened; failures go both to the
     * slf4j log and to the user through NMRLog.
     */
    public static void openSTMWks() {
        File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
        if (autoPath == null) {
            log.error("autoPath == null");
            return;
        }
        String stmWorkSpacePath = autoPath.getAbsolutePath() + "/stm.nmr";
        if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
            stmWorkSpacePath = autoPath.getAbsolutePath() + "/stm2.nmr";
        }
        // Backslashes from getAbsolutePath are turned into forward slashes so the data ID and the
        // show-type event carry the same path string.
        String nmrFilePath = stmWorkSpacePath.replace("\\", "/");
        // "/" addresses the root inside the .nmr file.
        String inFilePath = "/";
        File file = new File(nmrFilePath);
        if (file.exists()) {
            NmrDataID nmrDataId = new NmrDataID(nmrFilePath, inFilePath);

            IWorkbenchPage page = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getActivePage();
            // With no active page nothing is opened and nothing is logged.
            if (page != null) {
                DiagEditorInput dei = new DiagEditorInput(nmrDataId);
                dei.setShowStyle(0);
                try {
                    // The data must be loaded before openEditor is called; if loading fails, the
                    // user sees the failure message and no editor is opened.
                    if (!OpenNmrEditorHelper.initData(dei.getNmrDataId())) {
                        log.error("Failed to open workspace.");
                        NMRLog.error(Messages.CalibrateDialog_Error_Failed_Open_Stm_Wks);
                        return;
                    }
                    NMREditor editor = (NMREditor) page.openEditor(dei,
                            "com.solrotra.nmr.process.workspace.nmreditor");
                    // A null editor ends the method silently, without a page switch or event.
                    if (editor == null) {
                        return;
                    }
                    editor.setActiveEditorPage(3);
                    List<Integer> showtype = new ArrayList<>();
                    showtype.add(0);
                    showtype.add(2);
                    // The event is keyed by nmrFilePath, the same normalised path used to build
                    // the data ID.
                    NmrListeners.getInstance()
                            .fireAcquShowTypeChange(nmrFilePath, showtype);
                } catch (Exception except) {
                    // Any exception from loading or opening lands here, including a
                    // ClassCastException if the opened editor is not an NMREditor, and is reported
                    // with the same message.
                    log.error("Failed to open STM workspace.");
                    NMRLog.error(Messages.CalibrateDialog_Error_Failed_Open_Stm_Wks);
                }
            }
        } else {
            log.error("Failed to open STM workspace.");
            NMRLog.error(Messages.CalibrateDialog_Error_Failed_Open_Stm_Wks);
        }
    }

    /**
     * Returns STMManager's result unchanged. saveType 1, 2 and 3 map to "short", "load" and
     * "calphase", and any other value, including 0, maps to "open"; for example saveType 2 sends
     * "load".
     */
    public static boolean saveCalibrateInfo() {
        CalibrateParam param = STMParamsManager.getInstance().getCalibrateParam();
        // String concatenation turns the channel into its decimal text.
        String probeChannel = "" + param.probeChannel;
        String startFreq = String.valueOf(param.startFreq);
        String endFreq = String.valueOf(param.endFreq);
        String saveType = "open";
        if (param.saveType == 1)
            saveType = "short";
        else if (param.saveType == 2)
            saveType = "load";
        else if (param.saveType == 3)
            saveType = "calphase";
        // "2048" points normally, "10384" when CompManager.getRFAmpType reports V2.
        String tunePoints ="2048";
        String rfAmpType = CompManager.getInstance().getRFAmpType();
        // The match ignores case, so "v2" also selects the larger point count.
        if(rfAmpType.equalsIgnoreCase("V2")){
            tunePoints = "10384";
        }
        // The if/else only passes the boolean through.
        if (STMManager.getInstance().saveCalibrateInfo(probeChannel, startFreq, endFreq, saveType,tunePoints)) {
            return true;
        }else
            return false;

    }

}
