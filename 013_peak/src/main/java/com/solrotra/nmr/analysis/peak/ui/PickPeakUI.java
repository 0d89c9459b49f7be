/*
 * Peak-picking process page for spectra, built from eight toolbar buttons. Each button receives
 * its array position as its last argument. Four of them pick modes (threshold, manual pivot, area
 * seeking, rectangle), and each mode is backed by a handler object that is disposed or created as
 * buttons are pressed. The other buttons delete selected peaks, clear all peaks, or copy the
 * current peaks by data index onto every other data node; peaks live as Peak children of the
 * target DiagData. When the global solvent suppression type is positive, the threshold slot
 * becomes a new-experiment push button, area seeking starts active and a wizard dialog opens. On
 * dispose every handler is closed and all peaks are removed from each container.
 */
package com.solrotra.nmr.analysis.peak.ui;

import com.solrotra.nmr.analysis.peak.Activator;
import com.solrotra.nmr.analysis.peak.handler.AreaPickPeakHander;
import com.solrotra.nmr.analysis.peak.handler.PeakPivotFigHandler;
import com.solrotra.nmr.analysis.peak.handler.RectPickPeakHander;
import com.solrotra.nmr.analysis.peak.handler.ThrePeakFigHandler;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.analysis.peak.others.Messages;
import com.solrotra.nmr.analysis.peak.others.PickPeakUtil1D;
import com.solrotra.nmr.analysis.peak.ui.dialog.SolvSupprExpWizardDialog;
import com.solrotra.nmr.common.interfaces.IExpCreate;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.actions.helper.DPDefaultEditDomain;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditDomain;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.osgi.framework.ServiceReference;

public class PickPeakUI extends AbstractProcessUI {
	/**
	 * the 1D data trace is an array or not.
	 */

	private boolean isArray = false;

	/**
	 * Unlike the other three handlers, this one is kept once built and toggled with dispose and
	 * init instead of being nulled and recreated.
	 */
	private ThrePeakFigHandler thresFigHandler = null;
	private PeakPivotFigHandler manualFigHandler = null;
	private AreaPickPeakHander areaPickPeakHander = null;
	private RectPickPeakHander rectPickPeakHander = null;

	/**
	 * Fixed at construction; it changes the toolbar layout, the startup mode and what the second
	 * button does.
	 */
	private boolean isSolventSuppressionMode = false;
	/**
	 * Created lazily on the first open and reused afterwards.
	 */
	private SolvSupprExpWizardDialog wizard = null;

	/**
	 * Any positive suppression type turns the mode on; zero or a negative value leaves normal
	 * picking.
	 */
	public PickPeakUI() {
		if (NmrGlobal.getInstance().getSolventSuppressionType() > 0)
			isSolventSuppressionMode = true;
	}

	@Override
	protected void createProcessToolbar(Composite parent) {
		// Tooltips and images are parallel arrays indexed by button position, so their order must
		// match.
		String[] tooltips = new String[] {
				Messages.PickPeakUI_id, //
				Messages.PickPeakUI_thres, //
				Messages.PickPeakUI_manual, //
				Messages.PickPeakUI_AreaSeek,//
				Messages.PickPeakUI_RangePick,//
				Messages.PickPeakUI_delete, //
				Messages.PickPeakUI_deleteAll, //
				Messages.PickPeakUI_applyToAll };
		String imagePath = "/resource/icons/";
		String[] images = new String[] { //
				"peak25.png", //
				"ppThreshold.png", //
				"ppManual.png", //
				"ppArea.png", //
				"ppRect25.png", //
				"peakDelete25.png", //
				"peakClear25.png", //
				"ppApplyToAll.png" };

		// In suppression mode slot 1 keeps its position but shows the new-experiment text and
		// icon.
		if (isSolventSuppressionMode) {
			tooltips[1] = Messages.PickPeakUI_NEWEXP;
			images[1] = "newexp25.png";
		}

		for (int i = 0; i < images.length; ++i) {
			// Slots 2, 3 and 4 are always toggles, and slot 1 is a toggle only outside suppression
			// mode. For example, in suppression mode i = 1 falls to the else branch and becomes a
			// plain push button.
			if ((1 == i && !isSolventSuppressionMode) || 2 == i || 3 == i || 4 == i)
				createToolbarButton(parent, SWT.TOGGLE, tooltips[i], "com.solrotra.nmr.analysis.peak", imagePath + images[i], i);
			else
				createToolbarButton(parent, tooltips[i], "com.solrotra.nmr.analysis.peak", imagePath + images[i], i);
		}

		super.createProcessToolbar(parent);
	}

	@Override
	protected void init() {
		super.init();
		NmrDPLog.proLogger().debug("PickPeakUI.init() begin - set peak picking by threshold");
		WorkSpace workSpace = getWorkspace();
		// Only 1D workspaces are examined; other dimensions leave isArray false and the
		// apply-to-all button visible.
		if (workSpace != null && workSpace.getDimension() == CommonStruct.Dimension.DIM_1) {
			// More than one trace in 1D data counts as an array. Single-trace data hides the
			// apply-to-all button.
			if (workSpace.getSpectrumData().getTraceNum() > 1) {
				isArray = true;
			} else {
				Button button = getButton(IPeakConstants.PEAK_APPLYTOALL_ID);
				SWTUtil.setVisible(false, new Control[] { button });
			}
		}
		// areaSeekPeaks(true) is what assigns areaPickPeakHander, so it must run before
		// initializeSolventPeak.
		if (isSolventSuppressionMode) {
			getButton(IPeakConstants.PEAK_AREASEEKING_ID).setSelection(true);
			areaSeekPeaks(true);
			areaPickPeakHander.initializeSolventPeak();
			openSolvSupprExpWizardDialog();
		} else {
			// open thresholdPick
			getButton(IPeakConstants.PEAK_THRES_ID).setSelection(true);
			// On this first call the threshold handler is still null, so thresholdPick only
			// constructs it.
			thresholdPick(true);
		}
		NmrDPLog.proLogger().debug("PickPeakUI.init() end");
	}

	protected void addListeners() {
		super.addListeners();
		// The key 11 registration happens only in suppression mode, so only then does this page
		// hear the events handled below.
		if (isSolventSuppressionMode)
			NmrListeners.getInstance().addPropertyChangeListener(11, this);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		// When a closed-workspace list holds this editor's file path, the wizard belonging to that
		// data is closed.
		if (evt.getPropertyName().equals("closeWorkspace")) {
			if (evt.getNewValue() instanceof List<?>) {
				@SuppressWarnings("unchecked")
				List<String> nmrDataIds = (List<String>) evt.getNewValue();
				NmrDataID nmrDataId = ((DiagEditorInput) editor.getEditorInput()).getNmrDataId();
				if (nmrDataIds.contains(nmrDataId.filePath)) {
					disposeSolvSupprExpWizardDialog();
				}
			}
		}
	}

	private void openSolvSupprExpWizardDialog() {
		if (wizard == null)
			wizard = new SolvSupprExpWizardDialog(Display.getDefault().getActiveShell(), this);
		// Opening is deferred to the UI thread's event queue. The shell check keeps repeated calls
		// from reopening a live dialog, while a closed one can be opened again.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (wizard.getShell() == null || wizard.getShell().isDisposed())
					wizard.open();
			}
		});
	}

	private void disposeSolvSupprExpWizardDialog() {
		// Closes only a dialog whose shell exists and is not yet disposed.
		if (wizard.getShell() != null && !wizard.getShell().isDisposed())
			wizard.close();
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		if (e.getSource() != null && e.getSource() instanceof Button) {
			int buttonId = getButtonId((Button) e.getSource());
			if (IPeakConstants.PEAK_THRES_ID == buttonId || IPeakConstants.PEAK_MANUAL_ID == buttonId || IPeakConstants.PEAK_AREASEEKING_ID == buttonId || IPeakConstants.PEAK_RECTSEEKING_ID == buttonId) {
				boolean selection = ((Button) e.getSource()).getSelection();
				// Outside suppression mode the threshold button cannot be switched off: its
				// selection is restored and nothing else changes, so some mode stays active
				// through it.
				if (!selection && IPeakConstants.PEAK_THRES_ID == buttonId && !isSolventSuppressionMode) {
					((Button) e.getSource()).setSelection(true);
					return;
				}
				
				if (IPeakConstants.PEAK_THRES_ID == buttonId) {
					// Here the button acts as an action. It returns before any handler is touched,
					// so area or rectangle picking stays as it was.
					if (isSolventSuppressionMode) {
						if (!checkSolventPeakNum()) {
							openErrorMessageDialogForPeakNum();
							return;
						} else {
							savePeakList2WorkSpace();
							openNewExpWizard();
							return;
						}
					} else {
						// Clearing the other three toggles makes the four mode buttons behave like
						// a radio group.
						getButton(IPeakConstants.PEAK_MANUAL_ID).setSelection(false);
						getButton(IPeakConstants.PEAK_AREASEEKING_ID).setSelection(false);
						getButton(IPeakConstants.PEAK_RECTSEEKING_ID).setSelection(false);
					}
				} else if (IPeakConstants.PEAK_MANUAL_ID == buttonId) {
					getButton(IPeakConstants.PEAK_THRES_ID).setSelection(false);
					getButton(IPeakConstants.PEAK_AREASEEKING_ID).setSelection(false);
					getButton(IPeakConstants.PEAK_RECTSEEKING_ID).setSelection(false);
				} else if (IPeakConstants.PEAK_AREASEEKING_ID == buttonId) {
					getButton(IPeakConstants.PEAK_THRES_ID).setSelection(false);
					getButton(IPeakConstants.PEAK_MANUAL_ID).setSelection(false);
					getButton(IPeakConstants.PEAK_RECTSEEKING_ID).setSelection(false);
				} else if (IPeakConstants.PEAK_RECTSEEKING_ID == buttonId) {
					getButton(IPeakConstants.PEAK_THRES_ID).setSelection(false);
					getButton(IPeakConstants.PEAK_MANUAL_ID).setSelection(false);
					getButton(IPeakConstants.PEAK_AREASEEKING_ID).setSelection(false);
				}

				// Every picking handler is told its state on each press. The pressed mode's
				// handler is turned on when its button is selected and all others are disposed.
				thresholdPick(IPeakConstants.PEAK_THRES_ID == buttonId && selection);
				manualPick(IPeakConstants.PEAK_MANUAL_ID == buttonId && selection);
				areaSeekPeaks(IPeakConstants.PEAK_AREASEEKING_ID == buttonId && selection);
				rectPeakPicking(IPeakConstants.PEAK_RECTSEEKING_ID == buttonId && selection);
			} else if (IPeakConstants.PEAK_DELETE_ID == buttonId) {
				deletePeaks();
			} else if (IPeakConstants.PEAK_DELETEALL_ID == buttonId) {
				deleteAllPeaks();
			} else if (IPeakConstants.PEAK_APPLYTOALL_ID == buttonId) {
				applyToAll();
			}
		}
	}

	public void openErrorMessageDialogForPeakNum() {
		MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Warning, Messages.PickPeakUI_EnsureSinglePeak);
	}

	/**
	 * True only for exactly one Peak child; zero peaks, several peaks, or no target data all give
	 * false.
	 */
	public boolean checkSolventPeakNum() {
		DiagData dd = getTargetDiagData();
		if (dd == null)
			return false;
		List<Peak> peaks = dd.getChildren(Peak.class);
		if (peaks.size() == 1)
			return true;
		else
			return false;
	}

	public void savePeakList2WorkSpace() {
		PeakList peakList = PickPeakUtil1D.getPeakListFromEditor((DiagEditorPage) editor);
		PickPeakUtil1D.savePeakList2WorkSpace(peakList);
	}

	public void openNewExpWizard() {
		// Each acquired reference is released with ungetService on both the success and the
		// null-service paths.
		ServiceReference serviceRef = Activator.getContext().getServiceReference(IExpCreate.class);
		if (serviceRef == null)
			return;
		IExpCreate service = (IExpCreate) Activator.getContext().getService(serviceRef);
		if (service == null) {
			Activator.getContext().ungetService(serviceRef);
			return;
		}
		service.openNewExpWizard(3, "PRESAT");
		Activator.getContext().ungetService(serviceRef);
	}

	@Override
	protected void selectChanged(IWorkbenchPart oldPart, IWorkbenchPart newPart, ISelection selection) {
		// Only selections inside the same part are handled. Every handler that exists is pointed
		// at the 1D data edit part of the selected container, and null handlers are skipped.
		if (oldPart == newPart) {
			if (selection == null || selection.isEmpty())
				return;
			if (selection instanceof IStructuredSelection) {
				Object selectedObject = ((IStructuredSelection) selection).getFirstElement();
				if (selectedObject == null || !(selectedObject instanceof DiagContainerEditPart)) {
					return;
				}
				DiagContainerEditPart diagContainerEditPart = (DiagContainerEditPart) selectedObject;

				DiagEditPart targetEditPart = (DiagEditPart) diagContainerEditPart.getEditPart(DPElementType.DiagData1D);
				if (thresFigHandler != null) {
					thresFigHandler.setTargetEditPart(targetEditPart);
				}
				if (manualFigHandler != null) {
					manualFigHandler.setTargetEditPart(targetEditPart);
				}
				if (areaPickPeakHander != null) {
					areaPickPeakHander.setTargetEditPart(targetEditPart);
				}
				if (rectPickPeakHander != null) {
					rectPickPeakHander.setTargetEditPart(targetEditPart);
				}
			}

		}
	}

	/**
	 * set peak picking with the threshold
	 * 
	 * @param flag
	 *            if true, open thresholdPick else close
	 */
	public void thresholdPick(boolean flag) {
		if (isSolventSuppressionMode)
			return;

		// With no handler yet, one is constructed whatever the flag. Later calls dispose or
		// re-init that same instance.
		if (thresFigHandler == null) {
			thresFigHandler = new ThrePeakFigHandler(editor);
		} else if (!flag) {
			thresFigHandler.dispose();
		} else {
			thresFigHandler.init();
		}
	}

	/**
	 * set manual peak picking
	 * 
	 * @param flag
	 *            if true, open manualPick else close
	 */
	public void manualPick(boolean flag) {
		// Any old handler is disposed and dropped first, so at most one exists; true then builds a
		// fresh one.
		if (manualFigHandler != null) {
			manualFigHandler.dispose();
			manualFigHandler = null;
		}
		if (flag) {
			manualFigHandler = new PeakPivotFigHandler(editor);
		}
	}

	public void areaSeekPeaks(boolean flag) {
		if (areaPickPeakHander != null) {
			areaPickPeakHander.dispose();
			areaPickPeakHander = null;
		}
		if (flag)
			areaPickPeakHander = new AreaPickPeakHander(editor);
	}

	public void rectPeakPicking(boolean flag) {
		if (rectPickPeakHander != null) {
			rectPickPeakHander.dispose();
			rectPickPeakHander = null;
		}
		// The rectangle handler also receives the suppression flag.
		if (flag)
			rectPickPeakHander = new RectPickPeakHander(editor, isSolventSuppressionMode);
	}

	private void deletePeaks() {
		DiagData dd = getTargetDiagData();
		if (dd == null) {
			return;
		}
		List<Peak> peaks = dd.getChildren(Peak.class);
		// Selected peaks are gathered into a separate list and removed in one call, not while
		// iterating the children.
		List<Peak> deleted = new ArrayList<Peak>();
		for (Peak peak : peaks) {
			if (peak.isSelected())
				deleted.add(peak);
		}
		// With nothing selected, a warning is logged and the model is left untouched.
		if (deleted.isEmpty()) {
			String message = Messages.PickPeakUI_message_noSelected;
			NmrDPLog.doubleProWarn(message);
			return;
		}
		dd.removeChildren(deleted);
	}

	private void deleteAllPeaks() {
		DiagData dd = getTargetDiagData();
		if (dd == null) {
			return;
		}
		List<Peak> peaks = dd.getChildren(Peak.class);
		// An absent or empty peak list only logs a warning.
		if (peaks == null || peaks.isEmpty()) {
			String message = Messages.PickPeakUI_message_noPeaks;
			NmrDPLog.doubleProWarn(message);
			return;
		}
		dd.clearChildren(Peak.class);
	}

	private void applyToAll() {
		DiagData dd = getTargetDiagData();
		if (dd == null) {
			return;
		}
		if (editor == null || !(editor instanceof DiagEditorPage))
			return;
		// Peaks are copied by data index, not by value. For example, peaks at indexes 120 and 480
		// on the target clear every other node's peaks and give it two new peaks at 120 and 480,
		// each valued from that node's own x axis.
		List<Integer> indexes = new ArrayList<Integer>();
		List<Peak> children = dd.getChildren(Peak.class);
		for (Peak child : children) {
			indexes.add(Integer.valueOf(child.getIndex()));
		}
		List<DiagData> nodes = ((DiagEditorPage) editor).getDataSetNodes();
		for (DiagData node : nodes) {
			// The target node is recognised by equal hash codes and is left unchanged.
			if (node.hashCode() == dd.hashCode())
				continue;
			node.clearChildren(Peak.class);
			node.addChildren(getPeaks(node, indexes));
		}
	}

	private List<Peak> getPeaks(DiagData dd, List<Integer> indexes) {
		List<Peak> peaks = new ArrayList<Peak>();
		// The peaks list was just created and is never null. Null or empty indexes return an empty
		// list, so the node ends with no peaks.
		if (peaks == null || indexes == null || indexes.isEmpty())
			return peaks;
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

	private DiagData getTargetDiagData() {
		// Null when there is no target edit part; every caller returns early in that case.
		DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart();
		if (editPart != null)
			return (DiagData) editPart.getModel();
		return null;
	}

	@Override
	protected void savePressed() {
		NmrDPLog.proLogger().debug("PickPeakUI.savePressed() begin");
		// do save peak data
		NmrDPLog.proLogger().debug("Start saving peaks");
		// The peak list is read from the editor before the base save. A null list skips the peak
		// save, but the base save still runs.
		PeakList peakList = PickPeakUtil1D.getPeakListFromEditor((DiagEditorPage) editor);
		if (peakList != null) {
			PickPeakUtil1D.savePeakList((DiagEditorPage) editor, peakList);
		}
		super.savePressed();
		NmrDPLog.proLogger().debug("Finish saveing peaks");
		NmrDPLog.proLogger().debug("PickPeakUI.savePressed() end");
	}

	/**
	 * These mode queries read button selection states, not handler fields.
	 */
	public boolean inThresholdMode() {
		return getButton(IPeakConstants.PEAK_THRES_ID).getSelection();
	}

	public boolean inAreaPeakSeeking() {
		return getButton(IPeakConstants.PEAK_AREASEEKING_ID).getSelection();
	}

	public boolean inRectPeakPicking() {
		return getButton(IPeakConstants.PEAK_RECTSEEKING_ID).getSelection();
	}

	public boolean inManualPicking() {
		return getButton(IPeakConstants.PEAK_MANUAL_ID).getSelection();
	}

	@Override
	public void dispose() {
		NmrDPLog.proLogger().debug("PickPeakUI.dispose() begin");
		// dispose all peak picking handlers
		thresholdPick(false);
		manualPick(false);
		areaSeekPeaks(false);
		rectPeakPicking(false);

		if (editor != null) {
			// set the default tool as activity
			EditDomain editDomain = editor.getEditDomain();
			if (editDomain != null && editDomain instanceof DPDefaultEditDomain)
				editDomain.setActiveTool(((DPDefaultEditDomain) editDomain).getDefaultTool());
		}
		// Peaks are cleared from the 1D data of every container, not only from the target.
		for (DiagContainer dc : editor.getDiagContainers()) {
			DiagData dd = (DiagData) dc.getProperty(DPElementType.DiagData1D);
			dd.clearChildren(Peak.class);
		}
		// in solvent suppression mode close the wizard and clear the peak list kept in the workspace
		if (isSolventSuppressionMode) {
			disposeSolvSupprExpWizardDialog();
			// Storing null clears the peak list kept in the workspace.
			PickPeakUtil1D.savePeakList2WorkSpace(null);
		}
		// The base cleanup runs after the page's own handlers, peaks and wizard are released.
		super.dispose();
		NmrDPLog.proLogger().debug("PickPeakUI.dispose() end");
	}

	@Override
	protected ProcessState getProcessState() {
		return ProcessState.PickPeaks;
	}
}
