/*
 * Builds compound commands that zoom visible 1D diagrams in or out together. The first visible
 * container's Y scale seeds the zoom manager, which steps once in the requested direction; every
 * visible diagram then gets a ZoomCommand carrying that one resulting scale, so all of them end up
 * at the same scale. The editor-based overload also adds commands for the spectra overlaid on each
 * diagram, and the list-based overload does not. Both overloads return null when there are no
 * containers, and an empty compound command when none of them is visible. The commands are only
 * built here; the caller must execute them.
 */
package com.solrotra.nmr.process.visualoperation.utils;

import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.actions.helper.DPZoomManager;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.commands.ZoomCommand;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.MultiSpecDiagData;

import java.util.List;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.commands.CompoundCommand;

/**
 * 构建放大缩小的命令的工具方法
 * 
 */
public class ZoomCmdHelper
{

    /**
     * 构建放大缩小命令
     */
    public static CompoundCommand createCommands(DiagCommonEditor page, boolean isZoomin)
    {

        if (page == null)
        {
            NmrDPLog.proLogger().error("Creating Zoom commands is failure, because page is null.");
            return null;
        }

        if (page.getDiagContainers().isEmpty())
        {
            NmrDPLog.proLogger().warn("Creating Zoom commands if failure, no diagcontainers.");
            return null;
        }

        CompoundCommand cmds = new CompoundCommand();
        EditPartViewer viewer = page.getGraphicalViewer();
        // The zoom manager is stored as a viewer property keyed by its class name string.
        DPZoomManager zoomMgr = (DPZoomManager) viewer.getProperty(DPZoomManager.class.toString());
        boolean isZoomed = false;

        List<DiagContainer> diagContainers = page.getDiagContainers();
        for (int i = 0; i < diagContainers.size(); i++)
        {
            DiagContainer dc = diagContainers.get(i);

            if (dc.isVisible())
            {
                DiagData dd = (DiagData) dc.getProperty(DPElementType.DiagData1D);

                // The manager is stepped only for the first visible container; later containers
                // reuse its resulting total scale.
                if (!isZoomed)
                {
                    // The scale is reset to this diagram's Y scale before zooming, so the step
                    // starts from the diagram's current scale and not from earlier manager state.
                    zoomMgr.setTotalScale(dd.getYScale());

                    if (isZoomin)
                    {
                        zoomMgr.zoomIn();
                    } else
                    {
                        zoomMgr.zoomOut();
                    }

                    isZoomed = true;
                }

                ZoomCommand cmd = new ZoomCommand();
                cmd.setModel(dd);
                cmd.setTotalScale(zoomMgr.getTotalScale());
                cmds.add(cmd);

                // 叠加相同底色也进行相应的放大缩小
                DiagContainerEditPart ep = (DiagContainerEditPart) viewer.getEditPartRegistry().get(dc);
                DiagEditPart diagEditPart = (DiagEditPart) ep.getEditPart(DPElementType.DiagData1D);
                List< ? extends MultiSpecDiagData> otherModels = diagEditPart.getOtherModels();
                for (MultiSpecDiagData specDiagData : otherModels)
                {
                    ZoomCommand cmd1 = new ZoomCommand();
                    cmd1.setModel(specDiagData);
                    cmd1.setTotalScale(zoomMgr.getTotalScale());
                    cmds.add(cmd1);
                }
            }
        }

        return cmds;
    }

    /**
     * 构建放大缩小命令
     */
    public static CompoundCommand createCommands(List<DiagContainer> diagContainers, DPZoomManager zoomMgr, boolean isZoomin)
    {

        // A null or empty list returns null, so callers must check the result before executing it.
        if ((diagContainers == null) || (diagContainers.size() == 0))
        {
            NmrDPLog.proLogger().warn("Creating Zoom commands if failure, no diagcontainers.");
            return null;
        }

        CompoundCommand cmds = new CompoundCommand();
        boolean isZoomed = false;

        // Unlike the editor overload, overlaid spectra get no commands here.
        for (DiagContainer dc : diagContainers)
        {

            if (dc.isVisible())
            {
                DiagData dd = (DiagData) dc.getProperty(DPElementType.DiagData1D);

                if (!isZoomed)
                {
                    zoomMgr.setTotalScale(dd.getYScale());

                    if (isZoomin)
                    {
                        zoomMgr.zoomIn();
                    } else
                    {
                        zoomMgr.zoomOut();
                    }

                    isZoomed = true;
                }

                ZoomCommand cmd = new ZoomCommand();
                cmd.setModel(dd);
                cmd.setTotalScale(zoomMgr.getTotalScale());
                cmds.add(cmd);
            }
        }

        return cmds;
    }
}
