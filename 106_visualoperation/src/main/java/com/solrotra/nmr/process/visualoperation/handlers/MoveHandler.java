/*
 * Shifts every displayed 1D or 2D diagram in the active editor by 20 pixels, in a direction that
 * each subclass chooses through getOrient. performExecute maps the direction to a signed offset in
 * the movePixel field. move then collects an X or Y move command for each data node and adds
 * commands for the extra spectra shown in multi-spectrum display. All of these run as one compound
 * command, so a single undo reverts the whole shift.
 */
package com.solrotra.nmr.process.visualoperation.handlers;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.commands.DPMoveCommand;
import com.solrotra.nmr.process.diagram.commands.DPXMoveCommand;
import com.solrotra.nmr.process.diagram.commands.DPYMoveCommand;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.MultiSpecDiagData;
import com.solrotra.nmr.process.diagram2d.commands.DPXMoveCommand2D;
import com.solrotra.nmr.process.diagram2d.commands.DPYMoveCommand2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.visualoperation.others.Messages;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.parts.GraphicalEditor;

/**
 * Subclasses supply only the direction code. movePixel keeps its last value between executions,
 * because it is reassigned only for codes 10 to 13.
 */
public abstract class MoveHandler extends DPAbstractHandler {

    /**
     * 移动像素值
     */
    private int movePixel = 0; 

    /**
     * {@inheritDoc}
     */
    @Override
    public void performExecute(ExecutionEvent event) {
        DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
        if (editor != null) {
            // 方向：10 左，11 右，12 上，13 下
            if (getOrient() == 10 || getOrient() == 12) {
                // Left and up use -20, right and down use +20. Both command builders read
                // movePixel later, so it must be set before move is called.
                movePixel = -20;
            } else if (getOrient() == 11 || getOrient() == 13) {
                movePixel = 20;
            }
            move(editor, getOrient());
        } else {
            // Without an active graphical editor nothing moves, and only a warning is logged.
            NmrDPLog.doubleProWarn(Messages.MoveHandler_switchFidSpec);
        }
    }
    
    /**
     * 图形界面更改显示范围
     * 
     * @param editor
     *            编辑窗口
     * @param orient
     *            位置
     */
    private void move(GraphicalEditor editor, int orient) {
        NmrDPLog.proLogger().debug("ToBoundsHandler.toBounds() begin");
        // Guards for direct callers: a null editor or a code outside 10 to 13 is logged and
        // ignored.
        if (null == editor) {
            NmrDPLog.proLogger().error("Illegal argument: editor");
            return;
        } else if (10 != orient && 11 != orient
                && 12 != orient && 13 != orient) {
            NmrDPLog.proLogger().error("Illegal argument: orient.");
            return;
        }

        List<?> list = null;
        DefaultEditDomain domain = null;
        // Only DiagCommonEditor instances are moved. Any other GraphicalEditor passes the checks
        // above but produces no commands.
        if (editor instanceof DiagCommonEditor) {
            list = ((DiagCommonEditor) editor).getDataSetNodes();
            domain = ((DiagCommonEditor) editor).getEditDomain();
            CompoundCommand cmds = new CompoundCommand();
            createCommand(list, orient, cmds);
            createMultiSpecCommands(editor, orient, cmds);

            // An empty compound command cannot execute, so when no node was found nothing reaches
            // the command stack.
            if (cmds.canExecute()) {
                domain.getCommandStack().execute(cmds);
            }

            NmrDPLog.proLogger().debug("ToBoundsHandler.toBounds() end");
        }
    }
    
    /**
     * 创建命令
     * 
     * @param list
     *            模型列表
     * @param orient
     *            位置
     * @param cmds
     *            要返回的命令
     */
    private void createCommand(List<?> list, int orient, CompoundCommand cmds) {
        // A null or empty list adds nothing, and entries that are neither DiagData nor DiagData2D
        // are skipped.
        if (null != list && !list.isEmpty()) {
            for (Object object : list) {
                if (object instanceof DiagData) {
                    DPMoveCommand cmd = null;
                    // Codes 12 and 13 move vertically and every other code moves horizontally. The
                    // 1D commands also receive the data size, while the 2D commands below do not.
                    if (orient == 12 || orient == 13) {
                        cmd = new DPYMoveCommand();
                        ((DPYMoveCommand) cmd).setAppendOffsetY(movePixel);
                    } else {
                        cmd = new DPXMoveCommand();
                        ((DPXMoveCommand) cmd).setAppendOffsetX(movePixel);
                    }
                    cmd.setSize(((DiagData) object).getSize());
                    cmd.setModel(object);
                    cmds.add((Command) cmd);
                } else if (object instanceof DiagData2D) {
                    if (orient == 12 || orient == 13) {
                        DPYMoveCommand2D cmd = new DPYMoveCommand2D();
                        cmd.setAppendOffsetY(movePixel);
                        cmd.setModel((DiagData2D)object);
                        cmds.add(cmd);
                    } else {
                        DPXMoveCommand2D cmd = new DPXMoveCommand2D();
                        cmd.setAppendOffsetX(movePixel);
                        cmd.setModel((DiagData2D) object);
                        cmds.add(cmd);
                    }
                }
            }
        }
    }
    
    /**
     * 创建多谱图移动命令，二维不用考虑。
     * 
     * @param editor 当前编辑器
     * @param orient 移动方向
     * @param cmds CompositeCommand，用于提交命令
     */
    private void createMultiSpecCommands(GraphicalEditor editor, int orient, CompoundCommand cmds) {
        if (editor != null && editor instanceof DiagCommonEditor) {
            // Extra models are moved only while the workspace is in MultiSpecDisplay. They come
            // from the 1D edit part of each DiagContainerEditPart, so other container parts
            // contribute nothing here.
            if (ProcessState.MultiSpecDisplay == ((DiagCommonEditor) editor).getWorkSpace().getProcessState()) {
                for (DPAbstractEditPart dcep : ((DiagCommonEditor) editor).getDiagContainerEditParts()) {
                    if (!(dcep instanceof DiagContainerEditPart)) {
                        continue;
                    }
                    DPAbstractEditPart editPart = 
                            ((DiagContainerEditPart) dcep).getEditPart(DPElementType.DiagData1D);
                    
                    if (editPart != null) {
                        // Each overlaid MultiSpecDiagData gets its own command with the same
                        // offset and the same direction rule as the main data.
                        for (MultiSpecDiagData dd : ((DiagEditPart) editPart).getOtherModels()) {
                            DPMoveCommand cmd;
                            if (orient == 12 || orient == 13) {
                                cmd = new DPYMoveCommand();
                                ((DPYMoveCommand)cmd).setAppendOffsetY(movePixel);
                            } else {
                                cmd = new DPXMoveCommand();
                                ((DPXMoveCommand)cmd).setAppendOffsetX(movePixel);
                            }
                            cmd.setSize(dd.getSize());
                            cmd.setModel(dd);
                            cmds.add((Command) cmd);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 获取移动方向
     * 
     * @return 移动方向
     */
    protected abstract int getOrient();

}
