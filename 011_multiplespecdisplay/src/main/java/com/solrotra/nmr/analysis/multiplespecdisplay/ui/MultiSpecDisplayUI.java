/*
 * Runs the toolbar editor that overlays several spectra on one axis system: a standard spectrum,
 * which is the edit part's own model and has selection index -1, plus other spectra held as the
 * edit part's other models. Toolbar clicks and mouse-wheel turns over toolbar buttons are routed
 * by button index to deleting, splitting, scaling, shifting, summing, subtracting and paging.
 * Paging state lives in a MultiSettings object looked up by the active data set ID. Each page
 * change reopens the display through OpenEditorHandler, and settings events refresh the page
 * label. Saving turns the last other model into a new workspace with a rebuilt FID; exiting writes
 * the page path lists back to the data file, and dispose removes listeners and settings.
 */
package com.solrotra.nmr.analysis.multiplespecdisplay.ui;

import com.solrotra.nmr.analysis.multiplespecdisplay.algorithms.MultipleSpecAlgorithms;
import com.solrotra.nmr.analysis.multiplespecdisplay.others.Messages;
import com.solrotra.nmr.analysis.multiplespecdisplay.util.ShowPeakUtil;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.figures.TextCheckFigure;
import com.solrotra.nmr.process.common.ui.util.ColorUtils;
import com.solrotra.nmr.process.common.utils.DPListeners;
import com.solrotra.nmr.process.common.utils.FFTUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.handlers.OpenEditorHandler;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.MultiSpecDiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.workspace.helper.MultiSettings;
import com.solrotra.nmr.process.workspace.helper.MultiSettingsManager;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class MultiSpecDisplayUI extends AbstractProcessUI {

	/**
	 * Toggled by button 4 before it is applied, so because it starts true the first press hides
	 * the info figures.
	 */
	private boolean showInfo = true;
	private final String currPage_name = "Page: ";
	private Label currPage_label = null;
	/**
	 * Holds the paging state for this data set; init registers this UI as its listener, and
	 * dispose unregisters, resets and drops it.
	 */
	private MultiSettings multiSettings = null;
	/**
	 * The data set active when the UI is built; it keys the settings, selects what page reopening
	 * loads, and supplies the file and tree path written on exit.
	 */
	private NmrDataID id = null;

	public MultiSpecDisplayUI() {
		super();
		// The ID must be read first because the settings lookup on the next line is keyed by it.
		id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		this.multiSettings = MultiSettingsManager.getInstance().get(id);
		// This may still be null at construction; getTargetEditPart retries through the editor.
		this.targetEditPart = EditPartUtils.getTargetDiagEditPart();
	}

	@Override
	protected void createProcessToolbar(Composite parent) {
		// The tooltip and image arrays are parallel, and each index becomes the button ID tested
		// in widgetSelected and mouseScrolled, so reordering entries changes which action a button
		// runs.
		final String[] tooltips = { Messages.MultiSpecDisplayUI_multiSpec,
				Messages.MultiSpecDisplayUI_delete,
				Messages.MultiSpecDisplayUI_deleteAll,
				Messages.MultiSpecDisplayUI_split,
				Messages.MultiSpecDisplayUI_info,
				"Zoom veritically",
				Messages.MultiSpecDisplayUI_moveH,
				Messages.MultiSpecDisplayUI_sum,
				Messages.MultiSpecDisplayUI_subtract,
				"Settings",
				"Previous page",
				"Next page" };
		final String imagePath = "/resource/icons/";
		final String[] images = { "multiSpec25.png", "multiSpecDelete.png",
				"multiSpecDeleteAll.png", "multiSpecSplit.png",
				"multiSpecInfo.png", "multiSpecmultiple.png",
				"multiSpecScaleY.png", "multiSpecSum.png", "multiSpecSub.png", "settings25.png", "previous25.png", "next25.png" };
		for (int i = 0; i < images.length; i++) {
			createToolbarButton(parent, tooltips[i],
					"com.solrotra.nmr.analysis.multiplespecdisplay", imagePath
							+ images[i], i);
		}
		// The base buttons, including SAVE_ID, are created here, so the save tooltip can only be
		// overridden afterwards.
		super.createProcessToolbar(parent);
		getButton(SAVE_ID).setToolTipText(Messages.MultiSpecDisplayUI_saveSpec);
	}

	@Override
	protected void createProcessMessageLine(Composite parent) {
		NmrDPLog.proLogger().debug("begin");
		// Assumes the parent already uses a GridLayout and narrows it to one column for the page
		// label.
		GridLayout gl = (GridLayout) parent.getLayout();
		gl.numColumns = 1;
		currPage_label = SWTUtil.createLabel(parent, getLabelStr(), new GridData(
				SWT.LEFT, GridData.CENTER, true, false));
		currPage_label.setForeground(parent.getForeground());
		NmrDPLog.proLogger().debug("end");
	}
	
	protected void init() {
		super.init();
		// "showfull" events reapply the split offsets, and settings events refresh the page label;
		// dispose removes both listeners.
		DPListeners.getInstance().addPropertyChangeListener("showfull", this);
		multiSettings.addPropertyChangeListener(this);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		// Only Button sources carry a button ID.
		if (null == e.getSource()
				|| !(e.getSource() instanceof Button)) {
			return;
		}
		DiagEditPart diagEditPart = getTargetEditPart();
		int buttonId = getButtonId((Button) e.getSource());
		// IDs 5 and 6 act on mouse wheel turns in mouseScrolled instead of on clicks.
		if (1 == buttonId) {
			deleteSelectedSpec(diagEditPart);
		} else if (2 == buttonId) {
			deletenunStandardSpec(diagEditPart);
		} else if (3 == buttonId) {
			splitSpectrum(diagEditPart);
		} else if (4 == buttonId) {
			showInfo = !showInfo;
			showInfos(diagEditPart, showInfo);
		} else if (7 == buttonId) {
			sumSpectrum(diagEditPart);
		} else if (8 == buttonId) {
			subtractSpectrum(diagEditPart);
		} else if (9 == buttonId) {
			MultiSettingsDialog dialog = new MultiSettingsDialog(Display.getCurrent().getActiveShell(),
					multiSettings.getSpecNumPerPage(), multiSettings.getCurrPageIndex(), multiSettings.calAllPageNum());
			if (dialog.open() == Window.OK) {
				int perPage = dialog.getNumPerPage();
				// The dialog counts pages from 1 and the settings count from 0, so entering page 3
				// stores index 2.
				int currPage = dialog.getCurrPage() - 1;
				multiSettings.setSpecNumPerPage(perPage);
				multiSettings.setCurrPageIndex(currPage);
				updatePage(currPage);
			} 
		} else if (10 == buttonId) {
			int pageIndex = multiSettings.getCurrPageIndex();
			// Paging is bounded on both ends: with 4 pages, index 0 cannot go back and index 3
			// cannot go forward.
			if (pageIndex > 0) {
				pageIndex--;
				updatePage(pageIndex);
			}
		} else if (11 == buttonId) {
			int pageIndex = multiSettings.getCurrPageIndex();
			if (pageIndex < multiSettings.calAllPageNum() - 1) {
				pageIndex++;
				updatePage(pageIndex);
			}
		}
	}
	
	public void mouseScrolled(MouseEvent e) {
		if (null == e.getSource()
				|| !(e.getSource() instanceof Button)) {
			return;
		}
		int buttonId = getButtonId((Button) e.getSource());
		if (5 == buttonId) {
			// Wheel up scales by 1.2 and wheel down by 0.8, so one step up followed by one step
			// down leaves 1.2 × 0.8 = 0.96 of the original.
			float factor = e.count > 0 ? 1.2f : 0.8f;
			multiplyFactorToSpec(getTargetEditPart(), factor);
		} else if (6 == buttonId) {
			moveVertical(e);
		}
	}
	

	@Override
	public void propertyChange(PropertyChangeEvent arg0) {
		super.propertyChange(arg0);
		if ("showfull".equals(arg0.getPropertyName())) {
			DiagEditPart diagEditPart = getTargetEditPart();
			// The first figure's split flag decides whether offsets are reapplied, which requires
			// at least one figure.
			boolean splited = diagEditPart.getDiagFigures().get(0).isSplited();
			performSpilitSpectrum(diagEditPart, splited);
		} else if ("Multi Change".equals(arg0.getPropertyName())) {
			if (!currPage_label.isDisposed()) {
				currPage_label.setText(getLabelStr());
			}
		}
	}

	private void deleteSelectedSpec(DiagEditPart diagEditPart) {
		int selected = diagEditPart.getSelectedIndex();
		// Index -1 is the standard spectrum, which cannot be deleted; a valid other index removes
		// that path from the current page, and the page is then reopened so the display is rebuilt
		// from the shortened list.
		if(selected == -1){
			NmrDPLog.doubleProWarn(Messages.MultiSpecDisplayUI_cannotDeleteStd);
		} else if (selected >= -1	&& selected < diagEditPart.getOtherModels()	.size()) {
			int pageIndex = multiSettings.getCurrPageIndex();
			multiSettings.removePath(selected, pageIndex);
			new OpenEditorHandler().openSomeSpecInMultiDisp(id, pageIndex, false);
		} else {
			NmrDPLog.doubleProWarn(Messages.MultiSpecDisplayUI_askSelect);
		}
	}

	private void deletenunStandardSpec(DiagEditPart diagEditPart) {
		// The count is taken first because the list shrinks as index 0 is removed repeatedly;
		// Integer.MAX_VALUE then marks "nothing selected", the sentinel multiplyFactorToSpec
		// checks.
		int num = diagEditPart.getOtherModels().size();
		if (num > 0) {
			for (int i = 0; i < num; i++) {
				diagEditPart.removeOtherModel(0);
			}
			diagEditPart.setSelectedIndex(Integer.MAX_VALUE);
		}
		// Settings are reset even when there were no other models to remove.
		multiSettings.reset();
	}

	/**
	 * spilit all spectrum in one axis system
	 */
	private void splitSpectrum(DiagEditPart diagEditPart) {
		DiagData diagData = (DiagData) diagEditPart.getModel();
		diagData.setYOffsetS(0f);
		// The new state is the inverse of the first figure's flag, and every figure is set to it
		// so they stay consistent.
		boolean splited = !diagEditPart.getDiagFigures().get(0).isSplited();
		for (DiagFigure figure : diagEditPart.getDiagFigures()) {
			figure.setSplited(splited);
		}
		performSpilitSpectrum(diagEditPart, splited);
		if (!splited) {
			// reset isShowAllPeaks
			ShowPeakUtil.setShowAllPeaks(false);
		}
	}

	private void performSpilitSpectrum(DiagEditPart diagEditPart,
			boolean splited) {
		if (splited) {
			// The size includes the standard spectrum, which stays at offset 0, and other model i
			// gets -(i+1)/size. For example, 3 other spectra give size 4 and offsets -0.25, -0.5
			// and -0.75.
			int size = diagEditPart.getOtherModels().size() + 1;
			float offsetYS = (float) 1 / size;
			for (int i = 0; i < size - 1; i++) {
				diagEditPart.getOtherModels().get(i)
				.setYOffsetS(-offsetYS * (i+1));
			}
		} else {
			// Unsplitting puts every other spectrum back at offset 0.
			for (DiagData otherModel : diagEditPart.getOtherModels()) {
				otherModel.setYOffsetS(0f);
			}
		}
	}

	/**
	 * show info about all sepctrum
	 */
	private void showInfos(DiagEditPart diagEditPart, boolean showInfo) {
		for (TextCheckFigure figure : diagEditPart.getTextCheckFigures()) {
			figure.setVisible(showInfo);
		}
	}

	private void moveVertical(MouseEvent e) {
		DiagEditPart diagEditPart = getTargetEditPart();
		// Shifting needs a selected spectrum; otherwise the user is warned and nothing moves.
		if (diagEditPart == null || !diagEditPart.isSelectedAvailable()) {
			NmrDPLog.doubleProWarn(Messages.MultiSpecDisplayUI_askSelect);
			return;
		}
		DiagData diagData = (DiagData) diagEditPart.getModel();
		float offsety = 0;
		// Wheel up moves the spectrum by -0.02 and wheel down by +0.02; a zero count appends 0.
		// Index -1 moves the standard spectrum, and a valid other index moves that spectrum.
		if (e.count > 0) {
			offsety = -0.02f;
		} else if(e.count < 0) {
			offsety = 0.02f;
		}
		int selected = diagEditPart.getSelectedIndex();
		if (selected == -1) {
			diagData.appendYOffsetS(offsety);
		} else if (selected >= 0 
				&& selected < diagEditPart.getOtherModels().size()) {
			diagEditPart.getOtherModels().get(selected)
			.appendYOffsetS(offsety);
		}
	}

	private void multiplyFactorToSpec(DiagEditPart diagEditPart,
			float factor) {
		int selected = diagEditPart.getSelectedIndex();
		// Integer.MAX_VALUE means no selection. Scaling changes the chosen trace through
		// multipleFactor, and updateDataSet(true) then redraws it.
		if (selected == Integer.MAX_VALUE) {
			NmrDPLog.doubleProWarn(Messages.MultiSpecDisplayUI_askSelect);
		} else if (selected >= 0 && selected < diagEditPart.getOtherModels().size()) {
			MultipleSpecAlgorithms.multipleFactor(diagEditPart.getOtherModels().get(selected).getTrace(), factor);
			editor.updateDataSet(true);
		} else if (selected == -1) {	// standard spec
			MultipleSpecAlgorithms.multipleFactor(((DiagData)diagEditPart.getModel()).getTrace(), factor);
			editor.updateDataSet(true);
		} else {
			NmrDPLog.proLogger().warn("Invalid index.");
		}
	}

	private void sumSpectrum(DiagEditPart diagEditPart) {
		int selected = diagEditPart.getSelectedIndex();
		// can't compute with standard spec
		if (selected >= 0 && selected < diagEditPart.getOtherModels().size()) {
			Trace newTrace = MultipleSpecAlgorithms.sumTrace(
					(DiagData)diagEditPart.getModel(), 
					(DiagData)diagEditPart.getOtherModels().get(selected)
					);
			
			// If a result already exists it is reused rather than added again: the last ID and the
			// last other model are relabelled and given the new trace, and the text figure at the
			// ID count is renamed.
			int size = diagEditPart.getNmrDataIds().size();
			if (diagEditPart.hasSumOrSubtract()) { // has sum or sub
				//update information
				NmrDataID id = diagEditPart.getNmrDataIds().get(size - 1);
				id.filePath = "Sum";
				id.treePath = "Sum";
				MultiSpecDiagData diagdata = diagEditPart.getOtherModels().get(size - 1);
				// Both axis-update flags are cleared on the existing result before its trace is
				// replaced.
				diagdata.setUpdateYAxis(false);
				diagdata.setUpdateXAxis(false);
				diagdata.setTrace(newTrace);
				diagEditPart.getTextCheckFigures().get(size).setText("Sum");
			} else { // first time
				// On the first run a new model is built from the standard spectrum and the result
				// trace. If adding its ID fails, the method returns before the model is added.
				MultiSpecDiagData multiDiagData = MultipleSpecAlgorithms.initMultipleData(
						(DiagData)diagEditPart.getModel(), 
						newTrace);
				if (!diagEditPart.addNmrDataId(new NmrDataID("Sum", "Sum"))) {
					NmrDPLog.proLogger().error("add sum spectrum NmrDataID failed");
					return;
				}
				DiagFigRender figRender = multiDiagData.getFigureRender();
				// The colour is chosen by the ID count taken before the new ID was added.
				figRender.setForegroundColor(ColorUtils.getColor(size));
				multiDiagData.addPropertyChangeListener(diagEditPart);
				diagEditPart.addOtherModel(multiDiagData, "Sum", true);
				// With this flag set, later sums or differences replace this entry, and saving is
				// allowed.
				diagEditPart.setSumOrSubtract(true);
			}
		} else {
			NmrDPLog.doubleProWarn(Messages.MultiSpecDisplayUI_askSelect);
		}
	}
	
	private void subtractSpectrum(DiagEditPart diagEditPart) {
		int selected = diagEditPart.getSelectedIndex();
		// can't compute with standard spec
		if (selected >= 0 && selected < diagEditPart.getOtherModels().size()) {
			// Mirrors sumSpectrum, but labels the result "Diff".
			Trace newTrace = MultipleSpecAlgorithms.subtractTrace(
					(DiagData)diagEditPart.getModel(), 
					(DiagData)diagEditPart.getOtherModels().get(selected)
					);
			int size = diagEditPart.getNmrDataIds().size();
			if (diagEditPart.hasSumOrSubtract()) { // has sum or sub
				//update information
				NmrDataID id = diagEditPart.getNmrDataIds().get(size - 1);
				id.filePath = "Diff";
				id.treePath = "Diff";
				MultiSpecDiagData diagdata = diagEditPart.getOtherModels().get(size - 1);
				diagdata.setUpdateYAxis(false);
				diagdata.setUpdateXAxis(false);
				diagdata.setTrace(newTrace);
				diagEditPart.getTextCheckFigures().get(size).setText("Diff");
			} else { // first time
				MultiSpecDiagData multiDiagData = MultipleSpecAlgorithms.initMultipleData(
						(DiagData)diagEditPart.getModel(), 
						newTrace);
				diagEditPart.addNmrDataId(new NmrDataID("Diff", "Diff"));
				DiagFigRender figRender = multiDiagData.getFigureRender();
				figRender.setForegroundColor(ColorUtils.getColor(size));
				multiDiagData.addPropertyChangeListener(diagEditPart);
				diagEditPart.addOtherModel(multiDiagData, "Diff", true);
				diagEditPart.setSumOrSubtract(true);
			}
		} else {
			NmrDPLog.doubleProWarn(Messages.MultiSpecDisplayUI_askSelect);
		}
	}
	
	@Override
	protected void savePressed() {
		DiagEditPart diagEditPart = getTargetEditPart();
		// Saving is only possible after a sum or a difference has been computed.
		if (!diagEditPart.hasSumOrSubtract()) {
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(),
					Messages.MultiSpecDisplayUI_warn,
					Messages.MultiSpecDisplayUI_noSpec);
			return;
		}
		// save
		SaveSpecWizard wizard = new SaveSpecWizard();
		WorkSpace originalWS = getWorkspace();
		try {
			// 克隆四个参数集，初始化新的工作空间
			ParameterSet acquActiveParams = originalWS.getParameterSet("acqupara").clone();
			ParameterSet acquStatusParams = originalWS.getParameterSet("acquparas").clone();
			ParameterSet procActiveParams = originalWS.getParameterSet("procpara").clone();
			ParameterSet procStatusParams = originalWS.getParameterSet("procparas").clone();
			WorkSpace newWs = new WorkSpace("Workspace",
					acquActiveParams, acquStatusParams, procActiveParams, procStatusParams);
			// 回写处理参数：fcor, driftcorr, sfidp, wdw, zph, fph, reverse
			ParamSetUtils.setParameter(newWs, ParaType.PROC, "fcor", 1);
			ParamSetUtils.setParameter(newWs, ParaType.PROC, "driftcorr", 0);
			ParamSetUtils.setParameter(newWs, ParaType.PROC, "sfidp", 0);
			ParamSetUtils.setParameter(newWs, ParaType.PROC, "wdw", WDWStyle.NONE.toString());
			ParamSetUtils.setParameter(newWs, ParaType.PROC, "zph", 0);
			ParamSetUtils.setParameter(newWs, ParaType.PROC, "fph", 0);
			ParamSetUtils.setParameter(newWs, ParaType.PROC, "reverse", "false");
			
			int size = diagEditPart.getOtherModels().size();
			SpectrumData spec = new SpectrumData();
			// The last other model is taken, which is where sum and subtract place their result.
			Trace trace = diagEditPart.getOtherModels().get(size - 1).getTrace();
			spec.addTrace(trace);
			newWs.setSpectrumData(spec);
			
			// 傅里叶反变换，得到fid
			int si = spec.getPointNum();
			// The interleaved re/im buffer holds 2·si floats with the spectrum halves swapped: for
			// si=4, points 2 and 3 fill source[0..3] and points 0 and 1 fill source[4..7].
			float[] source = new float[si * 2];
			for (int i = 0; i < spec.getPointNum()/2; i++) {
				source[2 * i + si] = trace.getRealData()[i];
				source[2 * i + 1 + si] = trace.getImagData()[i];
				source[2 * i] = trace.getRealData()[i + si / 2];
				source[2 * i + 1] = trace.getImagData()[i + si / 2];
			}
			// The inverse FFT returns the real parts in row 0 and the imaginary parts in row 1,
			// which become the single FID trace.
			float[][] reIm = FFTUtils.complexFloatInverseFFT_1D(source);
			FidData fd = new FidData();
			fd.addTrace(reIm[0], reIm[1]);
			newWs.setFidData(fd);
			
			wizard.setWorkSpace(newWs);
			// 采集参数中的np回写
			ParamSetUtils.setParameter(newWs, ParaType.ACQU, "np", fd.getPointNum());
			// 处理参数中的si回写
			ParamSetUtils.setParameter(newWs, ParaType.PROC, "si", si);
		} catch (Exception e) {
			// Any failure is only logged, and the wizard still opens, without a workspace if the
			// failure came before setWorkSpace.
			NmrDPLog.proLogger().error(e.getClass().getName() + ": " + e.getMessage());
		}
		
		wizard.init(PlatformUI.getWorkbench(), null);
		WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
		dialog.create();
		// The dialog is widened to at least 500 pixels and keeps its height.
		dialog.getShell().setSize(Math.max(500, dialog.getShell().getSize().x),
				dialog.getShell().getSize().y);
		dialog.open();
	}
	
	/**
	 * 退出multiSpecDisp编辑器之前，将当前的路径列表写回。
	 */
	@Override
	protected void exitPressed() {
		DiagEditPart editPart = getTargetEditPart();
		editPart.getNmrDataIds();
		// Writes the path lists for all pages back into the data file under the tree path. An HDF
		// failure is logged and the user chooses whether to exit anyway.
		List<String> paths = multiSettings.getAllPathList();
		try {
			new WnmrOut().writeMultdisp(new File(id.filePath), id.treePath, paths);
		} catch (HDFException e) {
			NmrDPLog.proLogger().error(e.getClass().getName() + ": " + e.getMessage());
			if (!MessageDialog.openQuestion(Display.getCurrent().getActiveShell(),
					Messages.MultiSpecDisplayUI_warn,
					"The page path lists could not be written to the data file. Exit anyway?")) {
				// Answering no keeps the editor open.
				return;
			}
		} 
		super.exitPressed();
	}

	@Override
	public void dispose() {
		DiagEditPart diagEditPart = getTargetEditPart();
		if (diagEditPart != null) {
			// Other models are cleared, show-all-peaks is restored to true, and the listeners
			// added in init are removed before the settings are reset and dropped from the
			// manager.
			diagEditPart.clearOtherModels(true);
		}
		ShowPeakUtil.setShowAllPeaks(true);
		DPListeners.getInstance().removePropertyChangeListener("showfull", this);
		multiSettings.removePropertyChangeListener(this);
		multiSettings.reset();
		MultiSettingsManager.getInstance().remove(id);
		super.dispose();
	}

	@Override
	public DiagEditPart getTargetEditPart() {
		// This covers the case where the constructor found no edit part; the lookup is retried
		// through the editor.
		if (this.targetEditPart == null) {
			this.targetEditPart = EditPartUtils.getTargetDiagEditPart(editor);
		}
		return (DiagEditPart) this.targetEditPart;
	}

	@Override
	protected ProcessState getProcessState() {
		return ProcessState.MultiSpecDisplay;
	}

	private void updatePage(int pageIndex) {
		new OpenEditorHandler().openSomeSpecInMultiDisp(id, pageIndex, false);
	}
	
	private String getLabelStr() {
		// Converts the 0-based index to 1-based for display; for example, index 0 of 3 pages shows
		// "Page: 1 / 3".
		return currPage_name 
				+ (multiSettings.getCurrPageIndex() + 1) 
				+ " / " 
				+ multiSettings.calAllPageNum();
	}

}
