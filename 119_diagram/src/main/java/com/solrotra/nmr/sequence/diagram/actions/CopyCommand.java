/*
 * Deep-copies model objects as they are added and, on execution, puts that list on the GEF
 * clipboard for a later paste. Callers test each object with isCopyableNode, add it with
 * addElement and then execute. Execution sets the clipboard only when exactly one copy is held and
 * it is an AbstractSlice or Element. Undo and redo report success but leave the clipboard alone.
 */
package com.solrotra.nmr.sequence.diagram.actions;

import com.solrotra.nmr.sequence.AbstractSlice;
import com.solrotra.nmr.sequence.Element;

import java.util.ArrayList;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gmf.runtime.common.core.command.AbstractCommand;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;

public class CopyCommand extends AbstractCommand {
	/**
	 * Holds the copies made in addElement, so later changes to the source objects do not alter
	 * what gets pasted.
	 */
	private ArrayList<EObject> list = new ArrayList<EObject>();

	public CopyCommand() {
		super(null);
	}

	public boolean addElement(EObject node){
		// EcoreUtil.copy copies the object together with its contained children. Adding the same
		// node twice stores two separate copies.
		return list.add(EcoreUtil.copy(node));
	}
	@Override
	public boolean canExecute() {
		// Only a single held object can pass. With two copyable nodes the result is false, and
		// with none it is false as well.
		if(list!=null&&!list.isEmpty()&&list.size()==1){
			for(EObject eobj:list){
				if(!isCopyableNode(eobj)){
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean canUndo() {
		return true;
	}

	//目前只支持AbstractSlice和Element后面的子类的复制和粘贴
	public boolean isCopyableNode(EObject node) {
			// Subclasses of either type pass. A null node fails both instanceof tests and gives
			// false.
			if(!(node instanceof AbstractSlice)&&!(node instanceof Element)){
				return false;
			}
		return true;
	}
	@Override
	protected CommandResult doExecuteWithResult(
			IProgressMonitor progressMonitor, IAdaptable info)
			throws ExecutionException {
		// When the command cannot execute, the clipboard keeps its old contents, yet the result is
		// still OK.
		if (canExecute()) {
			// PasteElementAction casts these contents back to ArrayList<EObject> and clones the
			// first entry.
			Clipboard.getDefault().setContents(list);
		}
		return CommandResult.newOKCommandResult();
	}

	@Override
	protected CommandResult doRedoWithResult(
			IProgressMonitor progressMonitor, IAdaptable info)
			throws ExecutionException {
		return CommandResult.newOKCommandResult();
	}

	@Override
	protected CommandResult doUndoWithResult(
			IProgressMonitor progressMonitor, IAdaptable info)
			throws ExecutionException {
		return CommandResult.newOKCommandResult();
	}

}
