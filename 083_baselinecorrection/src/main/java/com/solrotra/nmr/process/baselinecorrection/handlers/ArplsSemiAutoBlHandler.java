/*
 * Opens the interactive baseline view for the active workspace when the command fires. It checks
 * the file lock, 1D or 2D data, a valid state, permission and data size, then switches to the Spec
 * page and requires spectrum data, returning at the first failed check. Creation of an
 * ArplsAutoBlView is then queued on the UI thread, and the view is handed to the active graphical
 * editor.
 */
package com.solrotra.nmr.process.baselinecorrection.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.baselinecorrection.ui.ArplsAutoBlView;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * <p>
 * Title: IArPLS半自动漂线校正入口类
 * </p>
 */
public class ArplsSemiAutoBlHandler extends DPAbstractHandler {

    @Override
    public void performExecute(ExecutionEvent event) {
        NmrDPLog.proLogger().debug("ArplsAutoBlHandler.performExecute() begin");
        // Declared final so the queued Runnable can read the dimension when it runs later.
        final WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
        // 1.判断工作空间是否处于非锁定状态
        boolean isLegal = verifyFileLock();
        if (!isLegal)
            return;
        // 1/2D
        isLegal = support(CommonStruct.ParaType.PROC,
                new CommonStruct.Dimension[] { CommonStruct.Dimension.DIM_1, CommonStruct.Dimension.DIM_2 });
        if (!isLegal)
            return;
        // 2.判断是否处于有效的设置状态
        isLegal = isValidState();
        if (!isLegal)
            return;
        // 判断当前是否用户具有该程序的执行权限
        isLegal = verifyPermission("Baseline Correction");
        if (!isLegal)
            return;
        // 判断实谱数据大小限制
        isLegal = checkDataSize(workSpace, 512 * 1024, "Baseline correct"); // 最大允许处理的数据大小是512K
        if (!isLegal)
            return;
        // 切换Fid/Spec页签为Spec
        isLegal = switchFidSpecPage();
        if (!isLegal)
            return;
        // 判断是否存在Spec
        isLegal = supportFidOrSpec(true);
        if (!isLegal)
            return;

        // asyncExec runs the view creation later on the display thread, after this handler has
        // returned and logged its end.
        Display.getCurrent().asyncExec(new Runnable() {
            @Override
            public void run() {
                // 初始化UI
                if (workSpace.getDimension(CommonStruct.ParaType.PROC) == CommonStruct.Dimension.DIM_1) {
                    // 1D data builds the view with type 2 and 2D data with type 1; apart from
                    // that, both branches do the same steps.
                    ArplsAutoBlView processUI = new ArplsAutoBlView(2);
                    processUI.createPartControl();
                    DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
                    editor.setProcessUI(processUI);
                } else {
                    ArplsAutoBlView processUI = new ArplsAutoBlView(1);
                    processUI.createPartControl();
                    DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
                    editor.setProcessUI(processUI);
                }
            }
        });
        NmrDPLog.proLogger().debug("ArplsAutoBlHandler.performExecute() end");
    }

}
