/*
 * Provides a popup action for the 2D diagram editor that removes T1 noise from a row range picked
 * with DelT1NoiseTool. calculateEnabled gates it on the editor type, the workspace process state
 * and the selection. run reads the two picked lines from the active tool and applies
 * DiagDataUtils2D.delT1Noise to the workspace spectrum. It then saves the spectrum, logs the step,
 * refreshes the view and closes the process UI.
 */
package com.solrotra.nmr.process.eliminatet1noise.actions;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.eliminatet1noise.others.Messages;
import com.solrotra.nmr.process.eliminatet1noise.tools.DelT1NoiseTool;

import java.util.List;

import org.eclipse.gef.Tool;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class EliminateT1NoiseAction extends DPAbstractAction {

	public static final String ID = "com.solrotra.nmr.process.popupactions.EliminateT1NoiseAction";

	public EliminateT1NoiseAction() {
		super();
		this.setId(ID);
		this.setActionDefinitionId(ID);
		setText(Messages.EliminateT1Noise);
	}

	/**
	 * Enabled only when the part is a DiagEditorPage2D whose workspace is in the DelT1Noise state
	 * and the first selected object is a container holding a DiagData2D edit part; a null or empty
	 * selection disables it.
	 */
	protected boolean calculateEnabled() {
		if (getWorkbenchPart() == null) {
			return false;
		}

		if (!(getWorkbenchPart() instanceof DiagEditorPage2D)) {
			return false;
		}
		
		DiagEditorPage2D editor = (DiagEditorPage2D) getWorkbenchPart();
		if (ProcessState.DelT1Noise != editor.getWorkSpace().getProcessState()) {
			return false;
		}

		List list = getSelectedObjects();
		if (list != null && list.size() > 0 && list.get(0) instanceof DiagContainerEditPart) {
			DiagContainerEditPart dcep = (DiagContainerEditPart) list.get(0);
			DPAbstractEditPart editPart = dcep.getEditPart(DPElementType.DiagData2D);
			
			if (editPart != null) {
				return true;
			} else {
				return false;
			}		
		} else {
			return false;
		}
	}

	public void run() {
		NmrDPLog.proLogger().info("Start EliminateT1Noise processing");
		
		// The cast relies on calculateEnabled having accepted only a DiagEditorPage2D.
		DiagEditorPage2D editor = (DiagEditorPage2D) getWorkbenchPart();
		int[] indexes = getIndexes(editor);
		if (indexes == null) {
			return;
		}

		WorkSpace ws = editor.getWorkSpace();
		SpectrumData spectrumData = ws.getSpectrumData();

		if (spectrumData != null) {
			DiagDataUtils2D.delT1Noise(indexes, spectrumData);

			NmrDataID id = editor.getWorkSpaceID();
			WorkSpaceUtils.save(spectrumData, id);
			DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "eliminate T1 noise", "");
			NmrDataUpdater.UpdateSpec(id, false);
		}
		// The process UI is disposed even when the workspace has no spectrum, so the T1 noise step
		// ends either way.
		editor.getProcessUI().dispose();
		
		NmrDPLog.proLogger().info("Finish EliminateT1Noise processing");
	}

	/**
	 * Returns the picked rows ordered low to high, e.g. lines at 120 and 40 give {40, 120}.
	 * Integer.MAX_VALUE marks a line the user has not placed yet, which shows a warning and
	 * returns null. Any other active tool returns null without a warning.
	 */
	private int[] getIndexes(DiagEditorPage2D editor) {
		Tool activeTool = editor.getEditDomain().getActiveTool();
		if (activeTool != null && activeTool instanceof DelT1NoiseTool) {
			int y1 = ((DelT1NoiseTool) activeTool).getFirstY();
			int y2 = ((DelT1NoiseTool) activeTool).getSecondY();
			if (Integer.MAX_VALUE == y1 || Integer.MAX_VALUE == y2) {
				MessageDialog.openWarning(Display.getDefault().getActiveShell(), getText(),
						Messages.EliminateT1NoiseAction_selectRange);
				return null;
			} else {
				return new int[] { Math.min(y1, y2), Math.max(y1, y2) };
			}
		}

		return null;
	}
}
