/*
 * Base for the move-to-bound commands. Subclasses supply an orient of 0 or 1 and a start/end code
 * of 5 or 6, and performExecute passes them with the active editor to toBounds. toBounds checks
 * the pair, then builds one ToBoundsCommand for each 1D node, then one for each overlaid spectrum
 * in multi-spectrum display, then one for each 2D node. All of them run as one compound command on
 * the editor's command stack, so a single undo reverts them. Without an active editor only a
 * warning is logged.
 */
package com.solrotra.nmr.process.visualoperation.handlers;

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
import com.solrotra.nmr.process.visualoperation.commands.ToBoundsCommand;
import com.solrotra.nmr.process.visualoperation.others.Messages;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.parts.GraphicalEditor;

public abstract class ToBoundsHandler extends DPAbstractHandler {
	
	@Override
	public void performExecute(ExecutionEvent event) {
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		if(editor != null){
			toBounds(editor, getOrient(), getStartOrEnd());
		}else{
			NmrDPLog.doubleProWarn(Messages.MoveHandler_switchFidSpec);
		}
	}
	
	private void toBounds(final GraphicalEditor editor, int orient, int startEnd){
		NmrDPLog.proLogger().debug("ToBoundsHandler.toBounds() begin");
		
		if(editor == null){
			NmrDPLog.proLogger().error("Illegal argument: editor");
			return;
		}
		
		// Only orient 0 or 1 and startEnd 5 or 6 pass. For example, orient 2 logs an error and
		// returns with nothing changed.
		if( ( 0 != orient && 1 != orient ) || ( 5 != startEnd && 6 != startEnd ) ){
			NmrDPLog.proLogger().error("Illegal argument: orient or startEnd. "
					+ "\norient(0，or 1): " + orient + " startEnd(5, or 6): " + startEnd );
			return;
		}
		
		List<?> list = null;
		DefaultEditDomain domain = null;
		// For an editor of another type, list and domain stay null, no command is added and cmds
		// stays empty.
		if(editor instanceof DiagCommonEditor) {
			list = ((DiagCommonEditor)editor).getDataSetNodes();
			domain = ((DiagCommonEditor)editor).getEditDomain();
		}
		
		CompoundCommand cmds = new CompoundCommand();
		// 1D
		createCommand(list, orient, startEnd, DPElementType.DiagData1D, cmds);
		// 多谱
		createMultiSpecCommands(editor, orient, startEnd, cmds);
		// 2D
		createCommand(list, orient, startEnd, DPElementType.DiagData2D, cmds);
		
		// An empty compound command cannot execute, so domain is only used when at least one
		// command was added.
		if(cmds.canExecute()){
			domain.getCommandStack().execute(cmds);
		}
			
		NmrDPLog.proLogger().debug("ToBoundsHandler.toBounds() end");
	}

	private void createCommand(List<?> list, int orient, int startEnd, DPElementType type, CompoundCommand cmds){

		// A null or empty list adds nothing.
		if(list == null || list.isEmpty()){
			return;
		}

		for(Object object : list) {
			// Only elements whose type exactly matches the requested type are wrapped; any other
			// node is ignored.
			if((object instanceof DPElement) && ((DPElement)object).getType() == type){
				ToBoundsCommand cmd = new ToBoundsCommand();
				cmd.setModel((DPElement) object);
				cmd.setStartEnd(startEnd);
				cmd.setOrient(orient);
				cmds.add(cmd);
			}
		}
	}

	private void createMultiSpecCommands(GraphicalEditor editor, int orient, int startEnd, CompoundCommand cmds){

		// Overlaid spectra get their own commands only in the MultiSpecDisplay process state.
		if(editor == null || !(editor instanceof DiagCommonEditor)
				|| ProcessState.MultiSpecDisplay != ((DiagCommonEditor)editor).getWorkSpace().getProcessState()){
			return;
		}

		List<DPAbstractEditPart> containerParts = ((DiagCommonEditor)editor).getDiagContainerEditParts();
		DPAbstractEditPart editPart = null;
		for(DPAbstractEditPart dcep : containerParts){
			if(!(dcep instanceof DiagContainerEditPart)){
				continue;
			}

			editPart = ((DiagContainerEditPart)dcep).getEditPart(DPElementType.DiagData1D);
			if(editPart != null){
				// Each container's 1D edit part holds a standard model and a list of overlaid
				// models.
				DiagData standard = (DiagData)((DiagEditPart)editPart).getModel();
				List<MultiSpecDiagData> others = ((DiagEditPart)editPart).getOtherModels();
				for(MultiSpecDiagData dd : others) {
					ToBoundsCommand cmd = new ToBoundsCommand();
					cmd.setModel(dd);
					cmd.setOrient(orient);
					cmd.setStartEnd(startEnd);
					// Each overlaid spectrum is shifted by the difference of its Y offset from the
					// standard's. For example, 30 against 10 gives 20.
					cmd.setOffsetForMultiSpec(dd.getYOffsetS() - standard.getYOffsetS());
					cmds.add(cmd);
				}
			}
		}
	}
	
	/**
	 * Must return 0 or 1, or toBounds logs an error and does nothing.
	 */
	protected abstract int getOrient();

	/**
	 * Must return 5 or 6, or toBounds rejects the call.
	 */
	protected abstract int getStartOrEnd();
}
