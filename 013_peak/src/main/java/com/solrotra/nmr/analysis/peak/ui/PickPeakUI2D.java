/*
 * Provides the toolbar panel for picking peaks on a 2D diagram, with three toggle modes
 * (threshold, manual, delete) plus delete-all and settings buttons. Each mode is backed by a
 * handler object built on the editor; switching modes disposes the handlers of the other modes and
 * creates a fresh one for the chosen mode. init starts the panel in threshold mode, and the mode
 * query methods read the toggle buttons' state. On save, the peak list is taken from the editor
 * and stored before the base save runs. dispose tears down all handlers, resets the editor's
 * active tool and removes the drawn Peak2D children.
 */
package com.solrotra.nmr.analysis.peak.ui;

import com.solrotra.nmr.analysis.peak.handler.DeletePeakHander2D;
import com.solrotra.nmr.analysis.peak.handler.PeakPivotFigHandler2D;
import com.solrotra.nmr.analysis.peak.handler.ThrePeakFigHandler2D;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.analysis.peak.model.Peak2D;
import com.solrotra.nmr.analysis.peak.others.Messages;
import com.solrotra.nmr.analysis.peak.others.PickPeakUtil2D;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.actions.helper.DPDefaultEditDomain;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.others.EditPart2DUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditDomain;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;

public class PickPeakUI2D extends AbstractProcessUI {

	/**
	 * Each field holds the handler for its mode while that mode is on and is null otherwise. Only
	 * thresholdPick, manualPick and deletePeaks assign these fields.
	 */
	private ThrePeakFigHandler2D thresFigHandler = null;
	private PeakPivotFigHandler2D manualFigHandler = null;
	private DeletePeakHander2D deletePeakHander2D = null;

	@Override
	protected void createProcessToolbar(Composite parent) {
		String imagePath = "/resource/icons/";
		// The last argument is the button id that widgetSelected and getButton use. Only the three
		// mode buttons (threshold, manual, delete) are toggles.
		createToolbarButton(parent, Messages.PickPeakUI_id, "com.solrotra.nmr.analysis.peak", //$NON-NLS-1$		
				imagePath + "peak25.png", IPeakConstants.PEAK_ID); //$NON-NLS-1$	 

		createToolbarButton(parent, SWT.TOGGLE, Messages.PickPeakUI_thres, "com.solrotra.nmr.analysis.peak", //$NON-NLS-1$		
				imagePath + "ppThreshold.png", IPeakConstants.PEAK_THRES_ID); //$NON-NLS-1$		
		createToolbarButton(parent, SWT.TOGGLE, Messages.PickPeakUI_manual, "com.solrotra.nmr.analysis.peak", //$NON-NLS-1$		
				imagePath + "ppManual.png", IPeakConstants.PEAK_MANUAL_ID); //$NON-NLS-1$
		createToolbarButton(parent, SWT.TOGGLE, Messages.PickPeakUI_delete, "com.solrotra.nmr.analysis.peak", //$NON-NLS-1$		
				imagePath + "peakDelete25.png", IPeakConstants.PEAK_DELETE_ID); //$NON-NLS-1$		
		createToolbarButton(parent, Messages.PickPeakUI_deleteAll, "com.solrotra.nmr.analysis.peak", //$NON-NLS-1$		
				imagePath + "peakClear25.png", IPeakConstants.PEAK_DELETEALL_ID); //$NON-NLS-1$	
		createToolbarButton(parent, Messages.PickPeakUI_set, "com.solrotra.nmr.analysis.peak", //$NON-NLS-1$		
				imagePath + "preferences25.png", IPeakConstants.PEAK_SETTINGS_ID); //$NON-NLS-1$	

		// The base toolbar is built after this panel's own buttons, so the peak buttons are
		// created first in the parent composite.
		super.createProcessToolbar(parent);
	}

	@Override
	protected void init() {
		super.init();
		NmrDPLog.proLogger().debug("PickPeakUI.init() begin - set peak picking by threshold");
		WorkSpace workSpace = getWorkspace();
		if (workSpace != null && workSpace.getDimension() == CommonStruct.Dimension.DIM_2) {
		}
		// Threshold mode is the starting mode: its button is marked selected and its handler is
		// created, while the manual and delete handlers stay null.
		getButton(IPeakConstants.PEAK_THRES_ID).setSelection(true);
		thresholdPick(true);
		NmrDPLog.proLogger().debug("PickPeakUI.init() end");
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		if (e.getSource() != null && e.getSource() instanceof Button) {
			int buttonId = getButtonId((Button) e.getSource());
			if (IPeakConstants.PEAK_THRES_ID == buttonId || IPeakConstants.PEAK_MANUAL_ID == buttonId || IPeakConstants.PEAK_DELETE_ID == buttonId) {
				boolean selection = ((Button) e.getSource()).getSelection();
				// Clicking the toggle that is already on would turn it off. Setting it back on and
				// returning keeps one mode on at all times, so the three toggles act as radio
				// buttons that can never all be off.
				if (!selection) {
					((Button) e.getSource()).setSelection(true);
					return;
				}
				if (IPeakConstants.PEAK_THRES_ID == buttonId) {// 阈值选峰置为true
					getButton(IPeakConstants.PEAK_MANUAL_ID).setSelection(false);
					getButton(IPeakConstants.PEAK_DELETE_ID).setSelection(false);
					// Every branch calls all three mode methods. The false calls dispose whatever
					// handler the previous mode left, and the true call builds a new one.
					thresholdPick(true);
					manualPick(false);
					deletePeaks(false);
				} else if (IPeakConstants.PEAK_MANUAL_ID == buttonId) {// 手动选峰置为true
					getButton(IPeakConstants.PEAK_THRES_ID).setSelection(false);
					getButton(IPeakConstants.PEAK_DELETE_ID).setSelection(false);
					thresholdPick(false);
					manualPick(true);
					deletePeaks(false);

				} else {// 删除选峰置为true
					getButton(IPeakConstants.PEAK_MANUAL_ID).setSelection(false);
					getButton(IPeakConstants.PEAK_THRES_ID).setSelection(false);
					thresholdPick(false);
					manualPick(false);
					deletePeaks(true);

				}

			} else if (IPeakConstants.PEAK_DELETEALL_ID == buttonId) {
				deleteAllPeaks();
			} else if (IPeakConstants.PEAK_SETTINGS_ID == buttonId) {
				// The dialog is parented to the active shell and works on the 2D edit part that
				// EditPart2DUtils picks for this editor.
				DiagEditPart2D editPart2D = EditPart2DUtils.getTargetDiagEditPart2D(this.editor);
				new PPSettingDialog(Display.getDefault().getActiveShell(), editPart2D).open();
			}
		}

	}

	@Override
	protected void selectChanged(IWorkbenchPart oldPart,
			IWorkbenchPart newPart, ISelection selection) {
		if (oldPart == newPart && 
				selection != null && !selection.isEmpty()) {
			if (selection instanceof IStructuredSelection) {
				Object selectedObject = ((IStructuredSelection) selection).getFirstElement();
				if (selectedObject != null && selectedObject instanceof DiagContainerEditPart) {
					return;
				}
			}
		}
	}

	/**
	 * Disposes the current threshold handler and creates a new one when flag is true.
	 */
	public void thresholdPick(boolean flag) {
		// Disposing first means that a second call with true replaces the handler rather than
		// leaving the old one alive beside it.
		if (thresFigHandler != null) {
			thresFigHandler.dispose();
			thresFigHandler = null;
		}
		if (flag) {
			thresFigHandler = new ThrePeakFigHandler2D(editor);
		}
	}

	/**
	 * Uses the same dispose-then-create pattern as thresholdPick, and the new handler shows its
	 * pivot line right away. Passing false only tears the handler down.
	 */
	public void manualPick(boolean flag) {
		if (manualFigHandler != null) {
			manualFigHandler.dispose();
			manualFigHandler = null;
		}
		if (flag) {
			manualFigHandler = new PeakPivotFigHandler2D(editor);
			manualFigHandler.showPivotLine(true);
		}
	}

	/**
	 * Uses the same dispose-then-create pattern for delete mode. Passing false only disposes the
	 * current handler.
	 */
	public void deletePeaks(boolean flag) {
		if (deletePeakHander2D != null) {
			deletePeakHander2D.dispose();
			deletePeakHander2D = null;
		}
		if (flag) {
			deletePeakHander2D = new DeletePeakHander2D(editor);
		}
	}

	/**
	 * Removes every Peak2D child from the target 2D data. With no target nothing happens. With no
	 * peaks, a warning is logged through doubleProWarn and nothing is cleared.
	 */
	private void deleteAllPeaks() {
		DiagData2D dd2D = getTargetDiagData();
		if (dd2D == null) {
			return;
		}
		List<Peak2D> peaks = dd2D.getChildren(Peak2D.class);
		if (peaks == null || peaks.isEmpty()) {
			String message = Messages.PickPeakUI_message_noPeaks;
			NmrDPLog.doubleProWarn(message);
			return;
		}
		dd2D.clearChildren(Peak2D.class);
	}


	/**
	 * Builds one Peak per index, taking its x value from dd through DiagDataUtils. For example,
	 * indexes [3, 7] give two peaks with index 3 and index 7 and their matching x values. A null
	 * or empty index list gives an empty list.
	 */
	private List<Peak> getPeaks(DiagData dd, List<Integer> indexes) {
		List<Peak> peaks = new ArrayList<Peak>();
		if (peaks != null
				&& indexes != null && !indexes.isEmpty()) {
			for (int i = 0; i < indexes.size(); i++) {
				int index = indexes.get(i);
				Peak peak = new Peak();
				peak.setIndex(index);
				float value = DiagDataUtils.getXValueByIndex(index, dd);
				peak.setValue(value);
				peaks.add(peak);
			}
			return peaks;
		}
		return peaks;
	}

	/**
	 * Returns the target 2D edit part's model cast to DiagData2D, or null when no edit part is
	 * found.
	 */
	private DiagData2D getTargetDiagData() {
		DiagEditPart2D editPart2D = EditPart2DUtils.getTargetDiagEditPart2D(this.editor);
		if (editPart2D != null) {
			return (DiagData2D) editPart2D.getModel();
		}
		return null;
	}

	@Override
	protected void savePressed() {
		NmrDPLog.proLogger().debug("PickPeakUI.savePressed() begin");
		NmrDPLog.proLogger().debug("Start saving peaks");
		// The peak list is stored before super.savePressed runs, and this step is skipped when the
		// editor yields no list. Both calls cast the editor to DiagEditorPage2D.
		PeakList peakList = PickPeakUtil2D.getPeakListFromEditor((DiagEditorPage2D)this.editor);
		if (peakList != null) {
			PickPeakUtil2D.save((DiagEditorPage2D)this.editor, peakList);
		}
		super.savePressed();
		NmrDPLog.proLogger().debug("Finish saveing peaks");
		NmrDPLog.proLogger().debug("PickPeakUI.savePressed() end");
	}

	/**
	 * These queries read the toggle states that init and widgetSelected maintain, rather than
	 * checking which handler field is non-null.
	 */
	public boolean inThresholdMode() {
		return getButton(IPeakConstants.PEAK_THRES_ID).getSelection();
	}
	public boolean inManualMode() {
		return  getButton(IPeakConstants.PEAK_MANUAL_ID).getSelection();
	}
	public boolean inDeleteMode() {
		return getButton(IPeakConstants.PEAK_DELETE_ID).getSelection();
	}

	@Override
	public void dispose() {
		NmrDPLog.proLogger().debug("PickPeakUI.dispose() begin");
		// Calling each mode method with false disposes any active handler and leaves all three
		// fields null.
		thresholdPick(false);
		manualPick(false);
		deletePeaks(false);
		if (editor != null) {
			EditDomain editDomain = editor.getEditDomain();
			// The active tool is reset to the default tool only when the edit domain is a
			// DPDefaultEditDomain.
			if (editDomain != null && (Object) editDomain instanceof DPDefaultEditDomain) {
				editDomain.setActiveTool(editDomain.getDefaultTool());
			}
			// The Peak2D children of every container's 2D data are cleared. As a result, picked
			// peaks are removed from the diagram when the panel closes, and only what savePressed
			// stored remains.
			for (DiagContainer dc : editor.getDiagContainers()) {
				DiagData2D dd2D = (DiagData2D) dc.getProperty(DPElementType.DiagData2D);
				dd2D.clearChildren(Peak2D.class);
			}
		}
		super.dispose();
		NmrDPLog.proLogger().debug("PickPeakUI.dispose() end");
	}

	@Override
	protected ProcessState getProcessState() {
		// Identifies this panel to the base class as the PickPeaks process step.
		return ProcessState.PickPeaks;
	}
}
