/*
 * Runs the COSY-like symmetrisation on the active workspace, started from performExecute or from
 * scripts under the alias sym. The work is wrapped in a Runnable posted with Display.asyncExec, so
 * the body runs later on the display thread. Inside it, a chain of guards stops at the first
 * failure. The acquisition mode is then read and passed to SymmetryAlgorithm.SymmetryCosy. The
 * spectrum is saved, a processing log entry written and the display refreshed only when that call
 * succeeds.
 */
package com.solrotra.nmr.process.symmetry.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.symmetry.algorithm.SymmetryAlgorithm;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.swt.widgets.Display;

public class SymmetryCosyHandler extends DPAbstractHandler {
    @Override
    public void performExecute(ExecutionEvent event) {
        symmetryCosy();
    }

    /**
     * symmetry(COSY-like)
     */
    @WrapToScript(alias = "sym")
    public void symmetryCosy() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // 开始
                NmrDPLog.proLogger().debug("SymmetryCosy begin");

                // 文件锁
                if (!verifyFileLock()) return;

                // 权限: "Symmetry"
                if (!verifyPermission("Symmetry")) return;

                // 最低处理级别
                if (!support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_2})) return;

                // 更新图谱
                if (!updateFidSpecShow(true)) return;

                // 有效的工作区
                if (!isValidState()) return;

                // 处理
                WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
                // 当前采集模式
                String acqModeStr = workSpace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "acqmode1").getStringValue();
                // Stays UNDEFINED when acqmode1 is null or empty, which sends the algorithm down
                // its sign-keeping branch; only QF selects the plain minimum.
                CommonStruct.AcquMode acqMode = CommonStruct.AcquMode.UNDEFINED;
                if (acqModeStr != null && !acqModeStr.isEmpty()) {
                    acqMode = CommonStruct.AcquMode.getEnumValue(acqModeStr);
                }

                NmrDPLog.proLogger().info("Start processing");
                // On false the algorithm has already logged a warning and left the data unchanged,
                // so nothing is saved or logged here.
                if (SymmetryAlgorithm.SymmetryCosy(acqMode, workSpace)) {
                    // 保存(包括日志)
                    NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
                    WorkSpaceUtils.save(workSpace.getSpectrumData(), id);
                    DPLog.write(id.filePath, id.treePath, DPLog.getConsole(workSpace),
                            "symmetry COSY-like", "");

                    // 更新图谱
                    updateFidSpecShow(true, true);
                }
                NmrDPLog.proLogger().info("Finish processing");

                // 结束
                NmrDPLog.proLogger().debug("SymmetryCosy end");
            }
        };

        // Returns before processing happens, so callers cannot expect the data to be symmetrised
        // when this call returns.
        Display.getDefault().asyncExec(runnable);
    }
}
