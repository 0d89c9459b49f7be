/*
 * Zooms in on the spectra of the active print editor by running an undoable command on that
 * editor's command stack. Both PrintGraphicalEditor and PrintDosyGraphicalEditor are handled in
 * the same way. When the editor is one-dimensional, PrintZoomCmdHelper builds the command from the
 * viewer's DPZoomManager with the zoom-in flag set. For any other dimension, each container that
 * holds 2D data gets its own PrintZoomEreaCommand2D, and all of them are grouped into one compound
 * command.
 */
package com.solrotra.nmr.process.prints.specvisual.handler;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.common.editor.actions.helper.DPZoomManager;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.prints.PrintDosyGraphicalEditor;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.command.PrintZoomEreaCommand2D;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.ui.IEditorPart;

public class PrintZoomInHandler extends DPAbstractHandler {

	public static DPElement dd;
	public PrintZoomInHandler() {
		super();
	}

	public void performPrintHandlerExecute(ExecutionEvent event) {
		IEditorPart part =  DPUtils.getActiveEditor();
		if(part != null && part instanceof PrintGraphicalEditor) {
			PrintGraphicalEditor editor = (PrintGraphicalEditor)part;
			CommandStack cmdStack = (CommandStack)editor.getAdapter(CommandStack.class);
			// Any dimension other than DIM_1 takes the 2D path below.
			if(editor.getDimension().equals(CommonStruct.Dimension.DIM_1)) {
				// The zoom manager is read as a viewer property whose key is the DPZoomManager
				// class's toString text, so it must have been stored under that same key; true
				// asks for zoom in.
				Command cmds = PrintZoomCmdHelper.createCommands(editor.getPDiagContainers(), (DPZoomManager) editor.getGraphicalViewer().getProperty(DPZoomManager.class.toString()), true);
				cmdStack.execute(cmds);
			}else {
				executePrintZoomIn2D(editor.getPDiagContainers(), cmdStack);
			}
		}
		
		// This is a separate check rather than an else branch, and it runs the same steps for the
		// other editor type.
		if(part != null && part instanceof PrintDosyGraphicalEditor) {
			PrintDosyGraphicalEditor editor = (PrintDosyGraphicalEditor)part;
			CommandStack cmdStack = (CommandStack)editor.getAdapter(CommandStack.class);
			if(editor.getDimension().equals(CommonStruct.Dimension.DIM_1)) {
				Command cmds = PrintZoomCmdHelper.createCommands(editor.getPDiagContainers(), (DPZoomManager) editor.getGraphicalViewer().getProperty(DPZoomManager.class.toString()), true);
				cmdStack.execute(cmds);
			}else {
				executePrintZoomIn2D(editor.getPDiagContainers(), cmdStack);
			}
		}
	}
	/***
	 * 缩放2d打印图谱
	 * @param diagContainers
	 * @param cmdStack
	 */
	private void executePrintZoomIn2D(List<PrintDiagContainer> diagContainers, CommandStack cmdStack) {
		// Grouping every per-spectrum command into one CompoundCommand makes the whole zoom a
		// single entry on the command stack.
		CompoundCommand cmds = new CompoundCommand();
		for(PrintDiagContainer model : diagContainers) {
			// Containers without a DiagData2D element are skipped, so with three containers where
			// only one holds 2D data, the compound command ends up with one child.
			DPElement ele = model.getProperty(DPElementType.DiagData2D);
			if(ele == null) {
				continue;
			}
			PrintZoomEreaCommand2D cmd = new PrintZoomEreaCommand2D();
			cmd.setModel((PrintDiagData2D) ele);
			cmd.setZoomIn(true);
			cmds.add(cmd);
		}
		// GEF's CompoundCommand reports false when it has no children, so nothing is pushed onto
		// the stack if no container held 2D data.
		if(cmds.canExecute()) {
			cmdStack.execute(cmds);
		}
	}
}
