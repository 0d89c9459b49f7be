/*
 * Restores the print editor's spectra to their unzoomed full view through undoable commands. The
 * overload that runs is picked by the active editor's type. A plain print editor gets
 * one-dimensional show-full commands, including its multi-spectrum overlays, or two-dimensional
 * ones, depending on its dimension. A DOSY print editor gets two-dimensional ones. The commands
 * for one invocation are gathered into a single CompoundCommand and pushed onto the editor's
 * command stack, so one undo reverts the whole reset.
 */
package com.solrotra.nmr.process.prints.specvisual.handler;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.prints.PrintDosyGraphicalEditor;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.command.PrintShowFullCommand;
import com.solrotra.nmr.process.prints.command.PrintShowFullCommand2D;
import com.solrotra.nmr.process.prints.models.PMultiSpecDiagData;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.ui.IEditorPart;

/**
 * 打印输出编辑器：全谱（还原到缩放之前的状态）
 *
 * 
 */
public class PrintShowFullHandler extends DPAbstractHandler
{
    public static DPElement dd;
    
    /**
     * The two checks are separate ifs, and the cast in each picks the overload at compile time.
     * Each branch builds a fresh CompoundCommand and takes the edit domain from the same editor,
     * so the commands land on that editor's own stack.
     */
    @Override
    public void performPrintHandlerExecute(ExecutionEvent event)
    {
        IEditorPart part = DPUtils.getActiveEditor();
        if(part instanceof PrintGraphicalEditor){
            PrintGraphicalEditor printGraphicalEditor = (PrintGraphicalEditor)part;
            DefaultEditDomain editDomain = printGraphicalEditor.getEditDomain();
            CompoundCommand cmds = new CompoundCommand();
            executeShowFull(printGraphicalEditor, cmds, editDomain, printGraphicalEditor.getDimension());
        }
        if (part instanceof PrintDosyGraphicalEditor){
            PrintDosyGraphicalEditor printDosyGraphicalEditor = (PrintDosyGraphicalEditor) part;
            DefaultEditDomain editDomain = printDosyGraphicalEditor.getEditDomain();
            CompoundCommand cmds = new CompoundCommand();
            executeShowFull(printDosyGraphicalEditor, cmds, editDomain, printDosyGraphicalEditor.getDimension());
        }
    }
    
    /**
     * Adds one reset command per container: the container's 1D data for DIM_1, and its 2D data for
     * any other dimension. The multi-spectrum models are re-added inside the container loop, so
     * with two containers each overlay receives two commands. Going through the command stack
     * keeps the reset undoable. An empty compound is not executable, so an editor with no
     * containers changes nothing.
     */
    private void executeShowFull(PrintGraphicalEditor printGraphicalEditor, CompoundCommand cmds, DefaultEditDomain editDomain, CommonStruct.Dimension dpType)
    {
        List<PrintDiagContainer> diagContainers = printGraphicalEditor.getPDiagContainers();
        // 执行处理
        for(PrintDiagContainer diag : diagContainers){
            DPElement element = null;
            // 创建命令
            if(dpType.equals(CommonStruct.Dimension.DIM_1)){
                // The cast below assumes the 1D property holds a PrintDiagData.
                element = diag.getProperty(DPElementType.DiagData1D);
                PrintShowFullCommand cmd = new PrintShowFullCommand();
                // 设置命令参数
                cmd.setModel((PrintDiagData)element);
                // 退出缩放状态
                cmds.add(cmd);
                //多谱回退
                for(PMultiSpecDiagData pMultiSpecDiagData : printGraphicalEditor.getOtherModels()){
                    PrintShowFullCommand cmd2 = new PrintShowFullCommand();
                    // 设置命令参数
                    cmd2.setModel(pMultiSpecDiagData);
                    // 退出缩放状态
                    cmds.add(cmd2);
                }
            }else{
                element = diag.getProperty(DPElementType.DiagData2D);
                PrintShowFullCommand2D cmd = new PrintShowFullCommand2D();
                // 设置命令参数
                cmd.setModel((PrintDiagData2D)element);
                // 退出缩放状态
                cmds.add(cmd);
            }
            
        }
        
        if(cmds.canExecute()){
            editDomain.getCommandStack().execute(cmds);
        }
    }
    
    /**
     * @param printGraphicalEditor 打印输出绘图编辑器
     */
    private void executeShowFull(PrintDosyGraphicalEditor printGraphicalEditor, CompoundCommand cmds, DefaultEditDomain editDomain, CommonStruct.Dimension dpType)
    {
        // For a DOSY editor, every container's 2D data is reset with a PrintShowFullCommand2D
        // whatever the dimension, and no multi-spectrum models are visited.
        List<PrintDiagContainer> diagContainers = printGraphicalEditor.getPDiagContainers();
        // 执行处理
        for(PrintDiagContainer diag : diagContainers){
            DPElement element = null;
            // 创建命令
            element = diag.getProperty(DPElementType.DiagData2D);
            PrintShowFullCommand2D cmd = new PrintShowFullCommand2D();
            // 设置命令参数
            cmd.setModel((PrintDiagData2D)element);
            // 退出缩放状态
            cmds.add(cmd);
        }
        
        if(cmds.canExecute()){
            editDomain.getCommandStack().execute(cmds);
        }
    }
}
