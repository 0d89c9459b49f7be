/*
 * Runs automatic baseline correction on the active workspace's processed data when the command
 * fires. A chain of checks returns at the first failure: file lock, 1D or 2D data, refreshed
 * Fid/Spec, valid state, permission and data size. After that, 1D data goes to the IArpls routine
 * with factor 0.0005, and 2D data goes to the Arpls routine with factor 0.008 and lambda 6.
 */
package com.solrotra.nmr.process.baselinecorrection.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.baselinecorrection.algorithm.JsBaselineCommand;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.core.commands.ExecutionEvent;

/**
 * <p>
 * Title: IArPLS自动漂线校正
 * </p>
 */
public class ArplsAutoBlHandler extends DPAbstractHandler {

    @Override
    public void performExecute(ExecutionEvent event) {
        NmrDPLog.proLogger().debug("ArplsAutoBlHandler.performExecute() begin");
        WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
        // 1.判断工作空间是否处于非锁定状态
        boolean isLegal = verifyFileLock();
        if (!isLegal)
            return;
        // 1/2D
        isLegal = support(CommonStruct.ParaType.PROC,
                new CommonStruct.Dimension[] { CommonStruct.Dimension.DIM_1, CommonStruct.Dimension.DIM_2 });
        if (!isLegal)
            return;
        // 2.根据窗口状态，判断是否刷新算法所需的Fid和Spec
        isLegal = updateFidSpecShow(true);
        if (!isLegal)
            return;
        // 3.判断是否处于有效的设置状态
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
        // 执行Arpls基线校正
        float cwtFactor = 0;
        int lamda = 0;
        if (workSpace.getDimension(CommonStruct.ParaType.PROC) == CommonStruct.Dimension.DIM_1) {
            // arpls系数值
            cwtFactor = 0.0005f;
            // Only the factor is passed on this path; the second argument is null, and the lambda
            // variable stays 0 unused.
            new JsBaselineCommand().autoBaselineCorrectionByIArpls(cwtFactor, null);
        } else {
            // arpls系数值
            cwtFactor = 0.008f;
            lamda = 6;
            // 执行基线校正
            new JsBaselineCommand().autoBaselineCorrectionByArpls(cwtFactor, lamda);
        }
        NmrDPLog.proLogger().debug("ArplsAutoBlHandler.performExecute() end");
    }

}
