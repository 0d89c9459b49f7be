/*
 * Handles the menu command that opens the manual multiplet analysis panel. performExecute runs a
 * chain of state checks, then posts work to the UI thread that builds a MultipletAnalysisUI for
 * one-dimensional processed data only and attaches it to the active graphical editor; execute
 * calls the same path with no event.
 */
package com.solrotra.nmr.analysis.multiplets.handler;

import com.solrotra.nmr.analysis.multiplets.ui.MultipletAnalysisUI;
import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * 多重峰分析命令响应函数
 * 
 * <pre>
 *
 * 用以处理多重峰分析的菜单事件。
 * </pre>
 */
public class ManualMultipletAnalysisHandler extends DPAbstractHandler implements INMRGuideProcess {

    /**
     * 执行手动多重峰分析
     */
    public void performExecute(ExecutionEvent event) {
        NmrDPLog.proLogger().debug("ManualMultipletAnalysisHandler.performExecute() begin");

        // 在当前状态下执行手动多重峰分析处理，需要经过以下的状态验证：
        // 1) 当前活动文件是否被锁定
        // 2) 当前活动文件是否支持一维非array维度
        // 3) 更新fid窗口内容
        // 4) 当前状态是否有效
        // 5) 权限验证
        if (!verifyFileLock() || !supporDim1NoArray() || !updateFidSpecShow(true) || !isValidState()
                || !verifyPermission("Multiplet Analysis")) {
            // The checks run left to right and stop at the first one that fails, so later checks
            // are not evaluated.
            return;
        }

        // 界面的创建需在UI线程中异步执行
        Display.getCurrent().asyncExec(new Runnable() {
            // The dimension is checked when the queued task runs; for anything other than
            // one-dimensional processed data, no panel is created.
            public void run() {
                // AbstractProcessUI的实现，用来处理多重峰分析的界面
                AbstractProcessUI processUI = null;
                
                // 仅一维数据创建多重峰分析界面
                if (CommonStruct.Dimension.DIM_1 == NmrDataCenter.getInstance().getActiveWorkSpace().getDimension(
                        CommonStruct.ParaType.PROC)) {
                    processUI = new MultipletAnalysisUI();
                    processUI.createPartControl();
                    // 将UI赋予当前处理的图形编辑器
                    DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
                    // The panel's controls are built before it is handed to the editor.
                    editor.setProcessUI(processUI);
                }
            }
        });

        // asyncExec only queues the task, so this end message is normally logged before the panel
        // exists.
        NmrDPLog.proLogger().debug("ManualMultipletAnalysisHandler.performExecute() end");
    }

    /**
     * 执行动作
     */
    public void execute() {
        // performExecute never reads the event, so passing null is harmless.
        performExecute(null);
    }
}
