/*
 * Nudges the spectra in the active print editor by 20 pixels in one direction, as one
 * command-stack entry. The direction code comes from the extension's initialization data, and
 * performPrintHandlerExecute uses it to set the sign of the shared movePixel field. move then
 * gathers the print models and the edit domain. createCommand adds one X or Y move command per
 * print model, and createMultiSpecCommands adds matching commands for overlaid spectra in
 * multi-spectrum display. The whole compound runs on the editor's command stack.
 */
package com.solrotra.nmr.process.prints.specvisual.handler;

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
import com.solrotra.nmr.process.diagram.model.MultiSpecDiagData;
import com.solrotra.nmr.process.prints.PrintDosyGraphicalEditor;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.command.PrintMoveCommand;
import com.solrotra.nmr.process.prints.command.PrintXMoveCommand;
import com.solrotra.nmr.process.prints.command.PrintXMoveCommand2D;
import com.solrotra.nmr.process.prints.command.PrintYMoveCommand;
import com.solrotra.nmr.process.prints.command.PrintYMoveCommand2D;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.ui.IEditorPart;

public class PrintMoveHandler extends DPAbstractHandler implements IExecutableExtension {
	/**
	 * Signed step read by both command builders; it is set before move runs and keeps its last
	 * value when the orient is outside 10 to 13.
	 */
	private int movePixel = 0;
	private int orient = 0;

	public PrintMoveHandler() {

	}

	public void performPrintHandlerExecute(ExecutionEvent event) {
		IEditorPart editor = DPUtils.getActiveEditor();
		if (editor != null) {
			// orients 10 and 11 move horizontally, 12 and 13 vertically
			if (getOrient() == 10 || getOrient() == 12) {
				// Example: orient 12 gives -20 here, and later a Y move command with offset -20
				// for each model.
				movePixel = -20;
			} else if (getOrient() == 11 || getOrient() == 13) {
				movePixel = 20;
			}
			if (editor instanceof PrintGraphicalEditor) {
				move((PrintGraphicalEditor) editor, getOrient());
			} else if (editor instanceof PrintDosyGraphicalEditor) {
				move((PrintDosyGraphicalEditor) editor, getOrient());
			}
		}
	}

	/**
	 * A null editor or an orient outside 10 to 13 is rejected with an error log, and nothing
	 * moves.
	 */
	private void move(GraphicalEditor editor, int orient) {
		NmrDPLog.proLogger().debug("ToBoundsHandler.toBounds() begin");
		if (editor == null) {
			NmrDPLog.proLogger().error("Illegal argument: editor");
			return;
		}
		if ((10 != orient && 11 != orient
				&& 12 != orient && 13 != orient)) {
			NmrDPLog.proLogger().error("Illegal argument: orient.");
			return;
		}
		List<?> editparts = null;
		DefaultEditDomain editdomain = null;
		// Only the two print editor types supply the models and the edit domain; any other editor
		// leaves nothing to move.
		if (editor instanceof PrintGraphicalEditor) {
			editparts = ((PrintGraphicalEditor) editor).getPDataSetNodes();
			editdomain = ((PrintGraphicalEditor) editor).getEditDomain();
		} else if (editor instanceof PrintDosyGraphicalEditor) {
			editparts = ((PrintDosyGraphicalEditor) editor).getPDataSetNodes();
			editdomain = ((PrintDosyGraphicalEditor) editor).getEditDomain();
		} else {
			return;
		}

		// Gathering every move in one compound makes the print models and the overlays shift
		// together and undo together.
		CompoundCommand cmds = new CompoundCommand();
		createCommand(editparts, orient, cmds);
		
		createMultiSpecCommands(editor, orient, cmds);
		
		// GEF's CompoundCommand cannot execute when it is empty or when any child cannot, so in
		// that case nothing is pushed on the stack.
		if (cmds.canExecute()){
			editdomain.getCommandStack().execute(cmds);
		}
		
		NmrDPLog.proLogger().debug("ToBoundsHandler.toBounds() end");
	}

	private void createCommand(List<?> editparts, int orient, 
			final CompoundCommand cmds) {
		if(editparts==null || editparts.isEmpty()){
			return;
		}
		// Models of any other type are skipped.
		for(Object model:editparts){
        	if(model instanceof PrintDiagData){
        		PrintMoveCommand cmd;
        		// Orient 12 or 13 takes the vertical branch; 10 and 11, already checked by move,
        		// take the horizontal one.
        		if(orient == 12 || orient == 13){
        			cmd = new PrintYMoveCommand();
        			((PrintYMoveCommand)cmd).setAppendOffsetY(movePixel);
        		}else{
            		cmd = new PrintXMoveCommand();
        			((PrintXMoveCommand)cmd).setAppendOffsetX(movePixel);
        		}
        		// 1D print moves also carry the model's size, while the 2D commands below get only
        		// the offset and the model.
        		cmd.setSize(((PrintDiagData)model).getSize());
        		cmd.setModel(model);
        		cmds.add(cmd);
        	}else if(model instanceof PrintDiagData2D){
        		if(orient == 12 || orient == 13){
        			PrintYMoveCommand2D cmd = new PrintYMoveCommand2D();
        			cmd.setAppendOffsetY(movePixel);
        			cmd.setModel((PrintDiagData2D)model);
        			cmds.add(cmd);
        		}else{
            		PrintXMoveCommand2D cmd = new PrintXMoveCommand2D();
            		cmd.setAppendOffsetX(movePixel);
            		cmd.setModel((PrintDiagData2D)model);
            		cmds.add(cmd);
        		}
        	}
        }
	}

	private void createMultiSpecCommands(GraphicalEditor editor, int orient, 
			final CompoundCommand cmds) {
		if(editor==null){
			return;
		}
		if(editor instanceof DiagCommonEditor) {
			// Overlays move only while the workspace is in multi-spectrum display; otherwise only
			// the print models shift.
			if(ProcessState.MultiSpecDisplay == ((DiagCommonEditor)editor).getWorkSpace().getProcessState()) {
				List<DPAbstractEditPart> dceps = ((DiagCommonEditor)editor).getDiagContainerEditParts();
				for(DPAbstractEditPart dcep:dceps) {
					if(dcep instanceof DiagContainerEditPart) {
						// Overlays hang off each container's 1D diagram part, and containers
						// without one are skipped.
						DPAbstractEditPart part = ((DiagContainerEditPart)dcep).getEditPart(DPElementType.DiagData1D);
						if(part == null) continue;
						List<MultiSpecDiagData> dds = ((DiagEditPart)part).getOtherModels();
						// Each overlay gets the same step as the print models, through the
						// diagram's own move commands.
						for(MultiSpecDiagData dd:dds) {
							DPMoveCommand cmd;
							if(orient == 12 || orient == 13){
							cmd = new DPYMoveCommand();
								((DPYMoveCommand)cmd).setAppendOffsetY(movePixel);
							}else{
								cmd = new DPXMoveCommand();
								((DPXMoveCommand)cmd).setAppendOffsetX(movePixel);
							}
							cmd.setSize(dd.getSize());
							cmd.setModel(dd);
							cmds.add(cmd);
						}
					}
				}
			}
		}
	}

	public int getOrient() {
		return orient;
	}

	public void setOrient(int orient) {
		this.orient = orient;
	}

	/**
	 * The orient comes from the handler's class data in plugin.xml ("class:12" moves up).
	 */
	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		// Non-string data leaves orient at 0, which move then rejects; text that is not an integer
		// makes parseInt throw NumberFormatException.
		if (data instanceof String) {
			setOrient(Integer.parseInt(((String) data).trim()));
		}
	}
}
