/*
 * Starts the center-frequency mode for a one-dimensional processed spectrum. After the validity
 * checks pass, it queues UI-thread work that installs SetSpecCenterFrqPolicy on the editor's
 * diagram containers, makes SetCenterFrqTool the editor's active tool, and shows an exit panel
 * tied to the SetSpecCenter process state. execute() runs the same path with a null event.
 */
package com.solrotra.nmr.analysis.util.speccenterfrq;

import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.views.ExitUI;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPolicy;
import org.eclipse.swt.widgets.Display;

/**
 * 描述:设置谱图的中心位置的Handler.
 * <ul>
 * <li>类 名 称:com.solrotra.nmr.analysis.util.speccenterfrq.SetSpecCenterFrqHandler
 * </ul>
 */
public class SetSpecCenterFrqHandler extends DPAbstractHandler implements INMRGuideProcess {
    
    /**
     * Handler的执行命令
     */
    public void performExecute(ExecutionEvent event) {

        // 命令的生效条件的验证
        if (!verifyFileLock() 
                || !support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_1}) 
                || !isValidState() 
                || !switchFidSpecPage() || !supportFidOrSpec(true)) {
            // The checks short-circuit in order, so once one fails the later ones are not
            // evaluated and nothing is scheduled.
            return;
        }
        
        // asyncExec runs the setup after this handler returns, on the display's UI thread.
        Display.getCurrent().asyncExec(new Runnable() {
            
        @Override
        public void run() {
            DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
            // The cast assumes that the active graphical editor is a DiagEditorPage.
            List<DiagContainerEditPart> editParts = ((DiagEditorPage)editor).getDgConEditParts();
            if (editParts != null && editParts.size() > 0) {
                
                for (DiagContainerEditPart editPart : editParts) {
                    
                    EditPolicy policy = editPart.getEditPolicy(SetSpecCenterFrqPolicy.ROLE);
                    
                    if (policy != null) {
                        // The loop stops at the first container that already has the policy.
                        // Containers before it that lacked the policy have received a new one;
                        // containers after it are left untouched.
                        break;
                    }
                    policy = new SetSpecCenterFrqPolicy();
                    editPart.installEditPolicy(SetSpecCenterFrqPolicy.ROLE, policy);
                }
            }
            
            SetCenterFrqTool setCentertool = new SetCenterFrqTool();
            EditDomain editDomain = editor.getEditDomain();
            // Replacing the active tool routes later mouse events to SetCenterFrqTool's move and
            // click handlers.
            editDomain.setActiveTool(setCentertool);
            
            AbstractProcessUI ui = new ExitUI("com.solrotra.nmr.analysis.util", 
                    "/resource/icons/setSCF25.png", getProcessState());
            ui.createPartControl();
            // The exit panel is kept by the editor; SetSpecFrqDialog.okPressed disposes it and
            // sets it back to null.
            editor.setProcessUI(ui);
        }});
    }
    
    @Override
    public ProcessState getProcessState() {
        return ProcessState.SetSpecCenter;
    }
    
    @Override
    public void execute() {
        // Entry point for guided processing; it passes no event, and performExecute does not read
        // the event.
        this.performExecute(null);
    }
}
