/*
 * Runs the J-resolved symmetrisation on the active workspace, started from performExecute or from
 * scripts as symj. It posts its work with Display.asyncExec and applies the same ordered guards as
 * the COSY handler: file lock, Symmetry permission, 2D processed data, display update and valid
 * state. It saves, logs and refreshes only when SymmetryAlgorithm.SysmmetryJSpec returns true.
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

public class SymmetryJSpecHandler extends DPAbstractHandler {
    @Override
    public void performExecute(ExecutionEvent event) {
        symmetryJ();
    }

    /**
     * symmetry(J-Resolved)
     */
    @WrapToScript(alias = "symj")
    public void symmetryJ() {
        // No acquisition mode is read here, because the J algorithm handles every mode the same
        // way.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // 开始
                NmrDPLog.proLogger().debug("SymmetryJSpec begin");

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

                NmrDPLog.proLogger().info("Start processing");
                // False means the spectrum was null, so the data is untouched and the save, log
                // and refresh steps are skipped.
                if (SymmetryAlgorithm.SysmmetryJSpec(workSpace)) {
                    // 保存(包括日志)
                    NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
                    WorkSpaceUtils.save(workSpace.getSpectrumData(), id);
                    DPLog.write(id.filePath, id.treePath, DPLog.getConsole(workSpace),
                            "symmetry J-Resolved", "");

                    // 更新图谱
                    updateFidSpecShow(true, true);
                }
                NmrDPLog.proLogger().info("Finish processing");

                // 结束
                NmrDPLog.proLogger().debug("SymmetryJSpec end");
            }
        };

        // Returns at once; the processing runs later on the display thread.
        Display.getDefault().asyncExec(runnable);
    }
}
