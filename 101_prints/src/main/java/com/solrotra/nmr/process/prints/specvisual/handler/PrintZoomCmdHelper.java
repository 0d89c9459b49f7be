/*
 * Builds, without executing, a compound of zoom commands that gives every visible print spectrum
 * one shared total scale. The zoom manager is seeded from the first visible container's Y scale
 * and stepped once. Its resulting scale is then handed to each command, including those for the
 * active editor's multi-spectrum overlays.
 */
package com.solrotra.nmr.process.prints.specvisual.handler;

import com.solrotra.nmr.process.common.editor.actions.helper.DPZoomManager;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.command.PrintZoomCommand;
import com.solrotra.nmr.process.prints.models.PMultiSpecDiagData;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;

import java.util.List;

import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.ui.IEditorPart;

/**
 * 打印输出编辑器缩放命令辅助类
 * 
 * 
 */
public class PrintZoomCmdHelper
{
    /** 创建缩放命令 */
    public static CompoundCommand createCommands(List<PrintDiagContainer> diagContainers, DPZoomManager zoomMgr, boolean isZoomin)
    {
        // Returns null with a warning when there are no containers, so callers must check for
        // null. When containers exist but none is visible, an empty compound comes back instead.
        if(diagContainers == null || diagContainers.size() == 0) {
            NmrDPLog.proLogger().warn("Creating Zoom commands if failure, no diagcontainers.");
            return null;
        }

        CompoundCommand cmds = new CompoundCommand();
        boolean isZoomed = false;

        for(PrintDiagContainer dc : diagContainers){
            // 可用操作
            if(dc.isVisible()){
                // 创建命令
                PrintDiagData dd = (PrintDiagData)dc.getProperty(DPElementType.DiagData1D);
                // 首次设置缩放规则
                if(!isZoomed){
                    // Only the first visible container seeds and steps the manager; later ones
                    // reuse the stepped scale, so every command gets the same value.
                    zoomMgr.setTotalScale(dd.getYScale());
                    
                    if(isZoomin){
                        zoomMgr.zoomIn();
                    }else{
                        zoomMgr.zoomOut();
                    }
                    
                    isZoomed = true;
                }
                
                // 设置命令参数
                PrintZoomCommand cmd = new PrintZoomCommand();
                cmd.setModel(dd);
                cmd.setTotalScale(zoomMgr.getTotalScale());  // 缩放级别

                cmds.add(cmd);
                // The overlays are added inside the container loop, so with two visible containers
                // each overlay receives two commands.
                IEditorPart part = DPPrintUtils.getActiveEditor();
                if (part !=null && part instanceof PrintGraphicalEditor) 
                {
                    PrintGraphicalEditor printGraphicalEditor = (PrintGraphicalEditor)part;
                    for(PMultiSpecDiagData pMultiSpecDiagData : printGraphicalEditor.getOtherModels())
                    {                   
                        PrintZoomCommand cmd2 = new PrintZoomCommand();
                        cmd2.setModel(pMultiSpecDiagData);
                        cmd2.setTotalScale(zoomMgr.getTotalScale());
                        cmds.add(cmd2);
                    }
                }
                
            }
        }

        return cmds;
    }
}
