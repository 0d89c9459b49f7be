/*
 * Builds and runs bounds-alignment commands for the active print editor. The direction comes from
 * getOrient and getStartOrEnd, which the top, bottom, start and end subclasses override with fixed
 * codes. toBounds checks the codes and collects the editor's data-set nodes and edit domain. It
 * then queues 1D commands, multi-spectrum commands and 2D commands, in that order, into one
 * CompoundCommand run on the command stack, so one undo reverts the whole alignment.
 */
package com.solrotra.nmr.process.prints.specvisual.handler;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.MultiSpecDiagData;
import com.solrotra.nmr.process.prints.PrintDosyGraphicalEditor;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.models.PMultiSpecDiagData;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.ui.IEditorPart;

/**
 * 谱图对齐到边界（水平方向始端/末端，竖直方向顶部/底部）
 * 
 * 
 */
public class PrintToBoundsHandler extends DPAbstractHandler
{   
    /**
     * Defaults to 0 and is read only through getOrient, which the subclasses override instead of
     * setting the field.
     */
    private int orient;
    
    /**
     * Defaults to 0, which toBounds rejects, so the base handler does nothing without setStartEnd
     * or an override.
     */
    private int startEnd;
    
    @Override
    public void performPrintHandlerExecute(ExecutionEvent event)
    {
        IEditorPart editor = DPUtils.getActiveEditor();
        if(editor != null && editor instanceof PrintGraphicalEditor)
        {
            toBounds((PrintGraphicalEditor)editor, getOrient(), getStartOrEnd());
        }
         
        if(editor != null && editor instanceof PrintDosyGraphicalEditor)
        {
            toBounds((PrintDosyGraphicalEditor)editor, getOrient(), getStartOrEnd());
        }
    }
    
    /**
     * 
     * @param editor
     * @param orient 0，竖直；1，水平
     * @param startEnd 5，起始端；6，终点段
     */
    private void toBounds(GraphicalEditor editor, int orient, int startEnd)
    {
        NmrDPLog.proLogger().debug("ToBoundsHandler.toBounds() begin");
        
        if(editor == null) {
            NmrDPLog.proLogger().error("Illegal argument: editor");
            return;
        }
        // Only orient 0 or 1 and startEnd 5 or 6 are accepted; any other value is logged and
        // nothing is queued.
        if(!(orient == 1 || orient == 0)
           || !(startEnd == 5 || startEnd == 6))
        {
            NmrDPLog.proLogger().error("Illegal argument: orient or startEnd. \n" 
                    + "orient(0，or 1): " + orient 
                    + " startEnd(5, or 6): " + startEnd);
            return;
        }
        
        List list = null;
        DefaultEditDomain domain = null;
        if(editor instanceof PrintGraphicalEditor)
        {
            list = ((PrintGraphicalEditor)editor).getPDataSetNodes();

            //如果为多谱显示且orient为竖直方向对齐，则不处理
            if(orient == 0 && list.size() > 1 && list.get(list.size() - 1) instanceof PMultiSpecDiagData) {
                list = null;
            }
            
            domain = ((PrintGraphicalEditor)editor).getEditDomain();
        }else if(editor instanceof PrintDosyGraphicalEditor) {
            list = ((PrintDosyGraphicalEditor) editor).getPDataSetNodes();
            domain = ((PrintDosyGraphicalEditor) editor).getEditDomain();
        }

        CompoundCommand cmds = new CompoundCommand();
        // 一谱模型设置命令
        createCommand(list, orient, startEnd, DPElementType.DiagData1D, cmds);
        // 多谱模型设置命令
        createMultiSpecCommands(editor, orient, startEnd, cmds);
        // 二维谱模型设置命令
        createCommand(list, orient, startEnd, DPElementType.DiagData2D, cmds);

        // 执行命令
        if(cmds.canExecute()) {
            domain.getCommandStack().execute(cmds);
        }
        
        NmrDPLog.proLogger().debug("ToBoundsHandler.toBounds() end");
    }
    
    /** 创建单纯一维或二维谱模型谱图命令 */
    private void createCommand(List<?> list, int orient, int startEnd, DPElementType type, CompoundCommand cmds)
    {
        if(list == null || list.isEmpty()){
            return;
        }
        
        PrintToBoundsCommand cmd = null;
        for(Object object : list)
        {
            if (object instanceof DPElement && ((DPElement)object).getType() == type){
                cmd = new PrintToBoundsCommand();

                cmd.setModel((DPElement)object);
                cmd.setStartEnd(startEnd);
                cmd.setOrient(orient);

                cmds.add(cmd);
            }
        }
    }
    
    /** 多谱谱图模型类设置 */
    private void createMultiSpecCommands(GraphicalEditor editor, int orient, int startEnd, CompoundCommand cmds)
    {
        if(editor == null) {
            return;
        }

        // 处理打印组件中的多谱
        if(editor instanceof DiagCommonEditor
                && ProcessState.MultiSpecDisplay == ((DiagCommonEditor)editor).getWorkSpace().getProcessState())
        {
            // Runs only for a DiagCommonEditor in multi-spectrum display. For each container's 1D
            // edit part, every overlay model gets a command carrying its offset relative to the
            // standard spectrum. For example, an overlay at 0.3 against a standard at 0.1 gives
            // 0.2, which the command adds during a vertical move.
            for(DPAbstractEditPart dcep : ((DiagCommonEditor)editor).getDiagContainerEditParts()) {
                if(!(dcep instanceof DiagContainerEditPart)) {
                    continue;
                }
                
                DPAbstractEditPart editPart = ((DiagContainerEditPart)dcep).getEditPart(DPElementType.DiagData1D);
                        
                if(editPart != null) {
                    DiagData standard = (DiagData)((DiagEditPart)editPart).getModel();

                    for(MultiSpecDiagData dd : ((DiagEditPart)editPart).getOtherModels()) {                   
                        PrintToBoundsCommand cmd = new PrintToBoundsCommand();
        
                        cmd.setModel(dd);
                        cmd.setOrient(orient);
                        cmd.setStartEnd(startEnd);
        
                        //针对每一条多谱处理
                        cmd.setOffsetForMultiSpec(dd.getYOffsetS() - standard.getYOffsetS());
        
                        cmds.add(cmd);
                    }
                }
            }
        }
    }
    
    /**
     * The subclasses override this and getStartOrEnd to fix the alignment direction.
     */
    public int getOrient()
    {
        return orient;
    }
    
    public int getStartOrEnd()
    {
        return startEnd;
    }
    
    public void setOrient(int orient)
    {
        this.orient = orient;
    }
    
    public void setStartEnd(int startEnd)
    {
        this.startEnd = startEnd;
    }
    
}
