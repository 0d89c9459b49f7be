/*
 * Listens to diagram-container edit parts and switches the edit domain's active GEF tool to follow
 * the selection of illustration containers. Both handled events act only when the container model
 * is an illustration, a workspace is active and that workspace is in the Default process state.
 * Selecting a container as primary installs a scale-drawing tool chosen by the workspace's
 * processing dimension. Clearing the selection, or deactivating the part, restores the domain's
 * default tool. The other listener callbacks do nothing.
 */
package com.solrotra.nmr.process.diagram.editparts.helper;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram.tool.IllustrationTool;

import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartListener;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.tools.AbstractTool;
import org.osgi.framework.Bundle;

public class DiagContainerEditPartListener implements EditPartListener
{
    @Override
    public void childAdded(EditPart child, int index)
    {

    }

    @Override
    public void partActivated(EditPart editpart)
    {

    }

    // 把工具切换为默认工具
    @Override
    public void partDeactivated(EditPart editpart)
    {
        // The cast assumes this listener is registered only on parts whose model is a
        // DiagContainer.
        DiagContainer diagContainer = (DiagContainer) editpart.getModel();
        if(!diagContainer.isIllustration()){
            return;
        }
        WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
        if(ws == null){
            return;
        }
        // In any other process state the active tool is left unchanged.
        if(NmrDataCenter.getInstance().getActiveWorkSpace().getProcessState() == ProcessState.Default){
            // Each lookup can come back empty when no graphical editor is open, so every step
            // returns quietly instead of switching tools.
            DiagCommonEditor dcEditor = DPUtils.getActiveGraphicalEditor();
            if(dcEditor == null ){
                return;
            }
            final GraphicalViewer graphicalViewer = dcEditor.getGraphicalViewer();
            if(graphicalViewer == null ){
                return;
            }
            final EditDomain editDomain = graphicalViewer.getEditDomain();
            if(editDomain == null ){
                return;
            }
            // The identity check avoids resetting the tool when the default is already active.
            if(editDomain.getActiveTool() != editDomain.getDefaultTool()){
                editDomain.setActiveTool(editDomain.getDefaultTool());
            }
        }
    }

    @Override
    public void removingChild(EditPart child, int index)
    {

    }

    @Override
    public void selectedStateChanged(EditPart editpart)
    {

        DiagContainer diagContainer = (DiagContainer) editpart.getModel();
        if(!diagContainer.isIllustration()){
            return;
        }
        WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
        if(ws == null){
            return;
        }
        if(NmrDataCenter.getInstance().getActiveWorkSpace().getProcessState() == ProcessState.Default){
            final EditDomain editDomain = DPUtils.getActiveGraphicalEditor().getGraphicalViewer().getEditDomain();
            if(editDomain == null ){
                return;
            }
            // Only primary selection installs a tool. Secondary selection matches neither branch
            // and changes nothing.
            if(editpart.getSelected()==EditPart.SELECTED_PRIMARY){
                // 要切换到比例尺的绘制工具。
                if(ws.getDimension(CommonStruct.ParaType.PROC) == CommonStruct.Dimension.DIM_1){
                    // An existing IllustrationTool is kept, so repeated selection events do not
                    // replace it with a fresh instance.
                    if(!(editDomain.getActiveTool() instanceof IllustrationTool)){
                        editDomain.setActiveTool(new IllustrationTool());
                    }
                }else if(ws.getDimension(CommonStruct.ParaType.PROC) == CommonStruct.Dimension.DIM_2){
                    // For 2D data the tool class is loaded by name from the bundle. If that bundle
                    // is absent the tool stays as it is, and any load or instantiation failure is
                    // printed and swallowed. Unlike the 1D branch, a new instance replaces the
                    // active tool every time. Dimensions other than 1D and 2D change nothing.
                    try {
                        // 二维比例尺工具位于可选插件中，按名称加载
                        Bundle d2Bundle = Platform.getBundle("com.solrotra.nmr.process.diagram2d");
                        if(d2Bundle != null){
                            Class illClazz =   d2Bundle.loadClass("com.solrotra.nmr.process.diagram2d.tools.IllustrationTool2D");
                            AbstractTool illTool = (AbstractTool) illClazz.newInstance();
                            editDomain.setActiveTool(illTool);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }else if(editpart.getSelected()==EditPart.SELECTED_NONE){
                // 切换为默认工具
                if(editDomain.getActiveTool() != editDomain.getDefaultTool()){
                    editDomain.setActiveTool(editDomain.getDefaultTool());
                }
            }
        }
    }

}
