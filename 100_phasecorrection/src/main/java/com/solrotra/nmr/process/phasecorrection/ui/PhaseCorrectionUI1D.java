/*
 * Runs interactive manual phase correction on a 1D spectrum: a toolbar of phase buttons, plus four
 * labels for pivot, phase increment, zph and fph. Scrolling on or clicking these buttons changes
 * the relative deltas deltaPH0/deltaPH1, which are added to the absolute zph/fph read from
 * "procparas". When Activator supplies an algorithm, each change previews the result by phasing a
 * clone of spectrumData and pushing it to the editor. Deltas are kept per spectrum region in
 * phaseDeltas and swapped on selection changes. Saving applies the selected region's deltas to the
 * workspace spectrum for good.
 */
package com.solrotra.nmr.process.phasecorrection.ui;

import com.solrotra.nmr.common.param.WNMRParaName;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.DPCommUtils;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.others.UnitConverter;
import com.solrotra.nmr.process.phasecorrection.Activator;
import com.solrotra.nmr.process.phasecorrection.algorithm.ManualPhaseProcess;
import com.solrotra.nmr.process.phasecorrection.handlers.PivotFigHandler;
import com.solrotra.nmr.process.phasecorrection.others.Messages;

import java.beans.PropertyChangeEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPart;

public class PhaseCorrectionUI1D extends AbstractProcessUI {
	/** PhaseCorrection包含4个Label: pivot、phase_inc、zph、fph */
	private Map<Integer, Label> labels = new HashMap<Integer, Label>();
	/**
	 * Label templates by id: setLabelValue takes a fresh copy of the template each call and puts
	 * the value in place of {0} and the dimension flag in place of {1}, so the placeholders are
	 * never used up.
	 */
	private Map<Integer, String> labelText = new HashMap<Integer, String>();
	/** 定义一个pivot线 */
	protected PivotFigHandler pivotFigHandler = null;
	/** 默认是一维数据 */
	protected CommonStruct.DimensionType processDim = CommonStruct.DimensionType.ALL;
	/** 按谱区域编号存储的相位调节量 */
	private Map<Integer, List<Float>> phaseDeltas = new HashMap<Integer, List<Float>>();
	/** 相位增量 */
	private String phaseInc = "0.8";
	
	/** 相对0th相位 */
	private float deltaPH0 = 0; 
	/** 相对1st相位 */
	private float deltaPH1 = 0; 
	/** 绝对0级相位 */
	private float zph = 0;      
	/** 绝对1级相位 */
	private float fph = 0;      
	
	/**
	 * Set in init from the workspace. phaseProcess needs it non-null and applies the full current
	 * deltas to a clone of it on every preview, so the deltas are totals, not steps.
	 */
	protected SpectrumData spectrumData = null;

	public PhaseCorrectionUI1D() {
		/** 初始化4个Label的显示内容 */
		labelText.put(0, "pivot = {0} ppm");
		// Ids 0 to 3 here must match the ids passed to createLabel and setLabelValue.
		labelText.put(1, "  phase increment = {0}");
		// {1} becomes the dimension flag from WNMRParaName for processDim, giving names such as
		// zph plus that flag.
		labelText.put(2, "  zph{1} = {0}");
		labelText.put(3, "  fph{1} = {0}");
	}

	/**
	 * Button ids follow creation order: 0 for this button, then 1 to 7 for the phase buttons.
	 * mouseScrolled and widgetSelected dispatch on these ids, so adding the phase buttons first
	 * keeps them fixed. The superclass adds its own buttons after them.
	 */
	@Override
	protected void createProcessToolbar(Composite parent) {
		NmrDPLog.proLogger().debug("PhaseCorrectionUI1D.createProcessToolbar() begin");

		// phaseCorrection按钮
		this.createToolbarButton(parent, Messages.phaseCorrection, "com.solrotra.nmr.process.phasecorrection",
				"/resource/icons/phaseCorrection25.png", 0);
		// 调0th,1st相位的7个按钮
		createPhaseButtons(parent);

		// 保存按钮
		super.createProcessToolbar(parent);
		NmrDPLog.proLogger().debug("PhaseCorrectionUI1D.createProcessToolbar() end");
	}

	/**
	 * 创建相位调节按钮
	 */
	protected void createPhaseButtons(Composite parent) {
		((GridLayout) parent.getLayout()).numColumns++;
		// The numColumns increment just above gives this composite its own cell beside the other
		// toolbar items. The zero margins and spacing pack the seven buttons tightly.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setBackground(parent.getBackground());
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		composite.setLayout(gl);

		String imagePath = "/resource/icons/";
		String[] images = { "phaseZero.png", "phaseOne.png", "phaseReturn.png", "phase90.png", "phase-90.png",
				"phase180.png", "phaseMS.png" };
		String[] tooltips = { Messages.PhaseCorrectionUI_zero, Messages.PhaseCorrectionUI_one,
				Messages.PhaseCorrectionUI_reset, Messages.PhaseCorrectionUI_add90, Messages.PhaseCorrectionUI_sub90,
				Messages.PhaseCorrectionUI_add180, Messages.PhaseCorrectionUI_incDecMS };
		// Ids i+1 map in array order: 1 zero-order, 2 first-order, 3 reset, 4 plus 90, 5 minus 90,
		// 6 plus 180, 7 increment step.
		for (int i = 0; i < images.length; i++) {
			this.createToolbarButton(composite, tooltips[i], "com.solrotra.nmr.process.phasecorrection",
					imagePath + images[i], i + 1);
		}

		/** 调整相位增量值 — [鼠标左键增大，鼠标右键减小] */
		this.getButton(7).addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// The middle button is ignored. Left (1) raises the increment and any other button
				// lowers it.
				if (e.button == 2)
					return;
				int flag = (e.button == 1 ? 1 : -1);
				int buttonId = getButtonId((Button) e.getSource());
				if (7 == buttonId) {
					// BigDecimal built from strings keeps the step exact: "0.8" plus 0.02 gives
					// "0.82" with no float drift. A result below 0.0002, such as "0.02" minus 0.02
					// giving "0.00", is clamped to "0.0002".
					BigDecimal deltaInc = (new BigDecimal(Integer.toString(flag))).multiply(new BigDecimal("0.02"));
					BigDecimal inc = (new BigDecimal(phaseInc)).add(deltaInc);
					phaseInc = inc.toString();
					if (inc.floatValue() < 0.0002f)
						phaseInc = "0.0002";
					// The String overload shows the exact decimal text; the float overload would
					// round 0.0002 to two digits.
					setLabelValue(1, phaseInc);
					return;
				}
			}
		});
	}

	protected void createProcessMessageLine(Composite parent) {
		NmrDPLog.proLogger().debug("begin");
		// Must run before the labels are filled, because labels 2 and 3 show zph and fph.
		this.initPhaseValues();

		GridLayout gl = (GridLayout) parent.getLayout();
		// One grid column per label, so all four sit on one row.
		gl.numColumns = 4;
		gl.horizontalSpacing = 5;

		this.createLabel(parent, 0);
		this.createLabel(parent, 1);
		this.createLabel(parent, 2);
		this.createLabel(parent, 3);
		// Pivot shows 0 until setPivotLabelText writes the real ppm value.
		setLabelValue(0, 0f);
		setLabelValue(1, this.phaseInc);
		setLabelValue(2, zph + deltaPH0);
		setLabelValue(3, fph + deltaPH1);
		NmrDPLog.proLogger().debug("end");
	}

	/**
	 * A label created with a null id is not registered in labels, so setLabelValue can never
	 * update it.
	 */
	protected Label createLabel(Composite parent, Integer id) {
		String text = labelText.get(id);
		Label label = SWTUtil.createLabel(parent, text, new GridData());
		label.setForeground(parent.getForeground());
		if (id != null) {
			label.setData(id);
			this.labels.put(id, label);
		}
		return label;
	}

	protected Label getLabel(int id) {
		return this.labels.get(new Integer(id));
	}

	/**
	 * addPivot must come first: it sets targetEditPart and pivotFigHandler, and setPivotLabelText
	 * dereferences both.
	 */
	@Override
	protected void init() {
		super.init();
		NmrDPLog.proLogger().debug("begin - addPivot and setPivotLabelText");
		addPivot();
		setPivotLabelText();
		spectrumData = editor.getWorkSpace().getSpectrumData();
		NmrDPLog.proLogger().debug("end");
	}

	protected void initPhaseValues() {
		// The suffix picks the dimension-specific parameter names, so zph and fph come from the
		// dimension this panel handles.
		String suffix = DPCommUtils.getParaFlag(this.processDim);
		// 默认是一维数据，为ALL
		WorkSpace workSpace = getWorkspace();
		ParameterSet procStatusParaSet = workSpace.getParameterSet("procparas");
		Parameter zphParam = procStatusParaSet.getParameter("zph" + suffix);
		Parameter fphParam = procStatusParaSet.getParameter("fph" + suffix);
		// If either parameter is absent or unreadable, the error is logged and the values stay as
		// they were (0 at first). A failure on fph still keeps a zph that was already read.
		try {
			zph = (float) (zphParam.getDoubleValue());
			fph = (float) (fphParam.getDoubleValue());
		} catch (Exception e) {
			NmrDPLog.proLogger().error(e.getMessage());
		}
	}

	/**
	 * Wheel handling applies only to buttons 1, 2 and 7. A positive count (one direction of the
	 * wheel) adds one step and a negative count subtracts one.
	 */
	public void mouseScrolled(MouseEvent e) {
		if (e.getSource() == null || !(e.getSource() instanceof Button))
			return;

		// 用于0th/1st相位调节的button，鼠标滚轮增减相位值

		int flag = (e.count > 0 ? 1 : -1);
		int buttonId = this.getButtonId((Button) e.getSource());

		if (7 == buttonId) {
			BigDecimal deltaInc = (new BigDecimal(Integer.toString(flag))).multiply(new BigDecimal("0.02"));
			BigDecimal inc = (new BigDecimal(phaseInc)).add(deltaInc);
			phaseInc = inc.toString();
			if (inc.floatValue() < 0.0002f)
				phaseInc = "0.0002";
			setLabelValue(1, phaseInc);
			return;
		}

		IAlgorithm algorithm = Activator.getAlgorithm();
		if (algorithm == null) {
			return;
		}

		if (1 == buttonId) {
			// The zero-order step is increment × 3.6 degrees: the default 0.8 gives 2.88 per wheel
			// notch. The compound assignment narrows the double result back to float.
			deltaPH0 += flag * Float.parseFloat(phaseInc) * 3.6;
			// The label shows the algorithm's form of the absolute value zph + deltaPH0, while
			// deltaPH0 itself is stored unreduced.
			setLabelValue(2, algorithm.getZph(zph + deltaPH0));
		} else if (2 == buttonId) {
			// The first-order step is increment × 24: 0.8 gives 19.2 per notch.
			float delta = flag * Float.parseFloat(phaseInc) * 24f;
			deltaPH1 += delta;
			setLabelValue(3, algorithm.getFph(fph + deltaPH1));
			// Only the step, not the total, is passed. changeZPHByPivot adds the algorithm's
			// pivot-dependent amount to deltaPH0 and refreshes label 2.
			this.changeZPHByPivot(delta);
		} else {
			// Button 7 returned earlier and any other button has no wheel action, so no preview
			// runs.
			return;
		}

		// 执行同步的相位调整运算
		this.phaseProcess();
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The superclass handles its own buttons first; the phase handling below runs only for ids
		// 3 to 6.
		super.widgetSelected(e);
		if (e.getSource() == null || !(e.getSource() instanceof Button))
			return;

		// 复位及90/-90/180相位调节的button
		int buttonId = this.getButtonId((Button) e.getSource());
		// Reset zeroes both deltas, then calls changeZPHByPivot with the zeroed deltaPH1. deltaPH0
		// therefore ends as whatever the algorithm returns for a zero first-order change at the
		// current pivot.
		if (3 == buttonId) {
			deltaPH0 = 0;
			deltaPH1 = 0;
			// 将pivot还原到中间，deltaPH0也会发生变化
			this.changeZPHByPivot(deltaPH1);

		} else if (4 == buttonId) {
			// The 90 and 180 degree buttons change only the zero-order delta; no wrapping is done
			// here, only in the algorithm's display form.
			deltaPH0 += 90f;
		} else if (5 == buttonId) {
			deltaPH0 -= 90f;
		} else if (6 == buttonId) {
			deltaPH0 += 180f;
		} else {
			return;
		}

		IAlgorithm algorithm = Activator.getAlgorithm();
		if (algorithm == null) {
			return;
		}

		setLabelValue(2, algorithm.getZph(zph + deltaPH0));
		setLabelValue(3, algorithm.getFph(fph + deltaPH1));

		// 执行同步的相位调整运算
		this.phaseProcess();
	}

	/**
	 * Reacts only to a selection inside the same part that carries a structured selection whose
	 * first element is a non-illustration spectrum container.
	 */
	protected void selectChanged(IWorkbenchPart oldPart, IWorkbenchPart newPart, ISelection selection) {
		if (oldPart != newPart)
			return;
		if (selection == null || selection.isEmpty() || !(selection instanceof IStructuredSelection))
			return;

		WorkSpace workSpace = this.getWorkspace();
		if (workSpace == null)
			return;

		// 二维谱同时调整所有维的相位时，不处理谱区域选择变化
		if (CommonStruct.Dimension.DIM_2 == workSpace.getDimension(CommonStruct.ParaType.PROC)
				&& CommonStruct.DimensionType.ALL == processDim)
			return;

		Object selectedObject = ((IStructuredSelection) selection).getFirstElement();
		if (selectedObject == null || !(selectedObject instanceof DiagContainerEditPart))
			return;

		DiagContainerEditPart diagContainerEditPart = (DiagContainerEditPart) selectedObject;
		DiagContainer diagContainer = (DiagContainer) diagContainerEditPart.getModel();
		if (diagContainer.isIllustration())
			return;

		// 用户重新选择谱区域，若有原来的谱，需要记下当前（未改变）谱的相位调节量
		if (this.targetEditPart != null) {
			// 记下当前（未改变）谱的相位调节量deltaPH0/deltaPH1
			int no = ((DiagContainer) this.targetEditPart.getParent().getModel()).getNo();
			// Saves the outgoing region's deltas as a two-element list keyed by its container
			// number, overwriting any earlier entry.
			phaseDeltas.put(no, new ArrayList<Float>(Arrays.asList(new Float[] { deltaPH0, deltaPH1 })));
		}

		// 改变Pivot位置
		DiagEditPart targetEditPart = (DiagEditPart) ((DiagContainerEditPart) selectedObject)
				.getEditPart(DPElementType.DiagData1D); // 1维
		// The pivot line moves to the new region before targetEditPart is switched, so later pivot
		// events refer to the new spectrum.
		if (pivotFigHandler != null) {
			pivotFigHandler.setTargetEditPart(targetEditPart);
			pivotFigHandler.updateFeedback();
		}
		this.targetEditPart = targetEditPart;
		// 获得该新targetEditPart的相位调节量，不需要做数据处理
		int newNo = ((DiagContainer) this.targetEditPart.getParent().getModel()).getNo();
		List<Float> list = phaseDeltas.get(newNo);
		if (list != null && list.size() == 2) {
			deltaPH0 = list.get(0);
			deltaPH1 = list.get(1);
		} else {
			deltaPH0 = 0;
			deltaPH1 = 0;
		}

		IAlgorithm algorithm = Activator.getAlgorithm();
		if (algorithm == null) {
			return;
		}
		setLabelValue(2, algorithm.getZph(zph + deltaPH0));
		setLabelValue(3, algorithm.getFph(fph + deltaPH1));
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only pivot moves are handled, and only the pivot label is refreshed; the phase deltas
		// are not recomputed here.
		if ("prop_pivot".equals(evt.getPropertyName())) {
			this.setPivotLabelText();
		}
	}

	/**
	 * Pivot (id 0) is shown with 4 decimals and all other values with 2, with formatting done by
	 * MathUtils. A missing or disposed label is skipped silently.
	 */
	protected void setLabelValue(int id, float value) {
		Label label = this.getLabel(id);
		if (label == null || label.isDisposed())
			return;

		int digits = 2;
		// pivot只保留到小数点后4位就够了
		if (id == 0)
			digits = 4;
		String text = labelText.get(id);
		String dimFlag = WNMRParaName.getParaNameFlagByDim(processDim);
		text = text.replaceAll("\\{1\\}", dimFlag);
		text = text.replaceAll("\\{0\\}", (MathUtils.getStrForNDecimal(value, digits)));
		label.setText(text);
		if (label.getParent() != null) {
			// Re-layout is needed because the new text can change the label's width.
			label.getParent().layout();
		}
	}

	protected void setLabelValue(int id, String value) {
		Label label = this.getLabel(id);
		if (label == null || label.isDisposed())
			return;

		// Same substitution as the float overload, but the value string is inserted as given.
		String text = labelText.get(id);
		String dimFlag = WNMRParaName.getParaNameFlagByDim(processDim);
		text = text.replaceFirst("\\{1\\}", dimFlag);
		text = text.replaceFirst("\\{0\\}", value);
		label.setText(text);
		if (label.getParent() != null) {
			label.getParent().layout();
		}
	}

	protected void setPivotLabelText() {
		NmrDPLog.proLogger()
				.debug("PhaseCorrectionUI1D.setPivotLabelText() begin - pivot index: " + pivotFigHandler.getIndex());
		// Turns the pivot's point index into a ppm value using the target spectrum's axis. This
		// needs both targetEditPart and pivotFigHandler non-null.
		DiagData dd = (DiagData) this.targetEditPart.getModel();
		float ppm = DiagDataUtils.getXValue(dd, pivotFigHandler.getIndex(), SpecXUnit.index.toString(),
				SpecXUnit.ppm.toString());
		setLabelValue(0, ppm);

		NmrDPLog.proLogger().debug("PhaseCorrectionUI1D.setPivotLabelText() end");
	}

	private void addPivot() {
		NmrDPLog.proLogger().debug("PhaseCorrectionUI1D.addPivot() begin");
		// 释放之前的pivotFigHandler以及在画布中的pivotFig
		if (pivotFigHandler != null) {
			// Releases any earlier handler so repeated init calls do not leave a second pivot
			// line.
			pivotFigHandler.dispose();
		}

		this.targetEditPart = EditPartUtils.getTargetDiagEditPart(editor);
		pivotFigHandler = new PivotFigHandler(editor, this.processDim);
		pivotFigHandler.showPivotLine(true);
		// Registers this panel so that pivot moves reach propertyChange as "prop_pivot".
		pivotFigHandler.addPropertyChangeListener(this);

		NmrDPLog.proLogger().debug("PhaseCorrectionUI1D.addPivot() end");
	}

	/**
	 * Undoes addPivot in reverse order: stop listening, hide the line, then dispose. Setting the
	 * field to null makes changeZPHByPivot return early afterwards.
	 */
	protected void disposePivot() {
		NmrDPLog.proLogger().debug("PhaseCorrectionUI1D.disposePivot() begin");
		// 释放之前的pivotFigHandler以及在画布中的pivotFig
		if (pivotFigHandler != null) {
			pivotFigHandler.removePropertyChangeListener(this);
			pivotFigHandler.showPivotLine(false);
			pivotFigHandler.dispose();
			pivotFigHandler = null;
		}
		NmrDPLog.proLogger().debug("PhaseCorrectionUI1D.disposePivot() end");
	}

	/**
	 * pivot移动反应到0阶相位<br>
	 * 
	 * @param deltaPH1
	 *            相对一阶相位的相位增量
	 */
	private void changeZPHByPivot(float deltaPH1) {
		// The parameter shadows the field: it is the first-order step just applied, not the total.
		// It returns without change if there is no target edit part, no pivot handler or no
		// algorithm.
		NmrDPLog.proLogger().debug("PhaseCorrectionUI1D.changeZPHByPivot() begin");
		DiagEditPart dep = EditPartUtils.getTargetDiagEditPart(this.editor);
		if (dep == null)
			return;
		DiagFigure df = (DiagFigure) dep.getPrimaryFigure();
		if (this.pivotFigHandler == null)
			return;

		NmrDPLog.proLogger().debug("Old 0th phase increment: " + deltaPH0);
		float index = this.pivotFigHandler.getIndex();
		IAlgorithm algorithm = Activator.getAlgorithm();
		if (algorithm == null) {
			return;
		}
		// The point count comes from the target figure's real data length, and the pivot index is
		// rounded to an int (511.6 becomes 512). Any change in first-order phase is balanced
		// against the pivot position by the algorithm.
		deltaPH0 += algorithm.getDeltaPH0forPivot(deltaPH1, df.getTrace().getRealData().length, Math.round(index));
		setLabelValue(2, algorithm.getZph(zph + deltaPH0));
		NmrDPLog.proLogger().debug("New 0th phase increment: " + deltaPH0);
		NmrDPLog.proLogger().debug("PhaseCorrectionUI1D.changeZPHByPivot() end");
	}

	protected void phaseProcess() {
		try {
			SpectrumData tempSD = (SpectrumData) spectrumData.clone();
			// arrayed data & pseudo-2D：只对当前谱做相位调整
			if (tempSD.getTraceNum() > 1) {
				this.phaseProcess1DArray(tempSD, this.getDeltaPH0(), this.getDeltaPH1());
				return;
			}

			// 2 perform manual phase
			ManualPhaseProcess.perform(tempSD, this.getDeltaPH0(), this.getDeltaPH1(),
					CommonStruct.DimensionType.D1.ordinal());

			// 3 update data to UI
			WorkSpace ws = getWorkspace();
			int currChannel = ws.getCurrchannel();
			// The sw parameter name depends on the current channel and processDim. Its value and
			// the point count give the axis stride that updateDataSet needs.
			String swAppend = ParameterManager.getSpecialAcquName(currChannel, processDim);
			float sw = (float) ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU,
					"sw" + swAppend).getDoubleValue();
			float stride = UnitConverter.toPPM(sw, tempSD.getPointNum());

			((DiagEditorPage) editor).updateDataSet(tempSD, stride);
		} catch (Exception e) {
			// Any failure is only logged, and the display keeps its last preview.
			NmrDPLog.proLogger().error(e.getMessage());
		}
	}

	private boolean phaseProcess1DArray(SpectrumData spectrumData, float deltaPH0, float deltaPH1) {
		DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart(this.editor);
		if (editPart != null) {
			DiagData dd = (DiagData) editPart.getModel();
			DiagContainer container = (DiagContainer) dd.getParent();
			if (container == null)
				return false;
			// The container number is used directly as the trace index into spectrumData, so the
			// region numbering and the trace order must match.
			int index = container.getNo();

			try {
				// The selected trace is cloned before phasing, and the phased copy replaces the
				// figure's trace.
				Trace trace = spectrumData.getTrace(index).clone();
				// 相位调整
				ManualPhaseProcess.perform(trace, deltaPH0, deltaPH1);

				// Axis updates are turned off so each preview does not rescale the view.
				dd.setUpdateXAxis(false);
				dd.setUpdateYAxis(false);
				dd.setTrace(trace);
				return true;
			} catch (CloneNotSupportedException e) {
				NmrDPLog.proLogger().error(e.getMessage());
			}
		}
		// Returned when there is no target edit part or container, or when cloning fails.
		return false;
	}

	/**
	 * Saving applies the current relative deltas to the workspace spectrum, stores it, writes the
	 * process log and requests auto calibration. A failure is logged and reported to the user.
	 */
	protected void phaseProcessAndSave() {
		try {
			NmrDataID id = editor.getWorkSpaceID();
			WorkSpace workSpace = this.getWorkspace();
			SpectrumData spectrumData = getSpectrumData(id, workSpace);

			ManualPhaseProcess phaseProcess = new ManualPhaseProcess();
			phaseProcess.setDimensionType(this.processDim);
			phaseProcess.setParams(workSpace.getParameterSet("procpara"),
					workSpace.getParameterSet("procparas"),
					workSpace.getParameterSet("acquparas"));
			// Only the currently selected region's deltas are applied; values stored in
			// phaseDeltas for other regions are not.
			phaseProcess.execute(spectrumData, this.deltaPH0, this.deltaPH1);
			// Stored back into the workspace before the file is written, so the saved data and the
			// workspace agree.
			workSpace.setSpectrumData(spectrumData);

			WorkSpaceUtils.save(spectrumData, id);

			DPLog.write(id.filePath, id.treePath, DPLog.getConsole(workSpace), "manual phase correction" + // 手工校Phase
					DPLog.getFn(workSpace.getDimension(CommonStruct.ParaType.PROC), this.processDim), // 一维或/pseudo-2D或/二维1或/二维2或/三维1或/三维2
					DPLog.getPhaseParas(workSpace, this.processDim)); // 相位调节参数

			// The listener receives the file path first and the tree path second.
			List<String> listID = new LinkedList<String>();
			listID.add(id.filePath);
			listID.add(id.treePath);
			NmrListeners.getInstance().autoCalibrate(listID, false, true, true);
		} catch (Exception e) {
			NmrDPLog.proLogger().error("Phase process failed. " + e.getMessage());
			NmrDPLog.doubleProError(Messages.processFailed);
		}
	}

	@Override
	protected void savePressed() {
		// Phasing and saving finish before the superclass save handling runs.
		this.phaseProcessAndSave();
		super.savePressed();
	}

	/** 获取等待处理的谱数据（由子类重载） */
	protected SpectrumData getSpectrumData(NmrDataID id, WorkSpace workSpace) {
		// Returns the workspace's current spectrum, which phaseProcessAndSave phases and then
		// stores back into the same workspace.
		return workSpace.getSpectrumData();
	}

	public PivotFigHandler getPivotFigHandler() {
		return pivotFigHandler;
	}

	public float getDeltaPH0() {
		return deltaPH0;
	}

	public void setDeltaPH0(float deltaPH0) {
		this.deltaPH0 = deltaPH0;
	}

	public float getDeltaPH1() {
		return deltaPH1;
	}

	public void setDeltaPH1(float deltaPH1) {
		this.deltaPH1 = deltaPH1;
	}

	@Override
	public void dispose() {
		// The id is read before the superclass dispose and then used for the final update notice
		// after the pivot is removed.
		NmrDataID id = editor.getWorkSpaceID();
		super.dispose();

		// 回收相关资源
		// 1 移除Pivot线的事件监听
		disposePivot();

		// 2 通知数据变化
		NmrDataUpdater.UpdateSpec(id, false);
	}

	protected ProcessState getProcessState() {
		return ProcessState.PhaseCorrection;
	}

}
