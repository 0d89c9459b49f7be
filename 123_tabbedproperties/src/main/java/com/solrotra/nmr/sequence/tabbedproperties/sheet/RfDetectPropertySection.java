/*
 * Builds and fills a tabbed-properties section for an RfDetect model element, with rows for
 * duration, power, offset, phase, pulse time, shape, acquisition points, channel and alignment.
 * createControls lays out the widgets and ends by calling initEvents, which ties each expression
 * text, value text and unit combo to listeners keyed by a SequencePackage feature. refresh reads
 * the selected RfDetect, writes each expression text from the model and derives the matching value
 * text. createControls must run before refresh, because refresh dereferences every widget field it
 * assigns.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.RfDetect;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.core.util.SequenceCoreUtil;
import com.solrotra.nmr.sequence.tabbedproperties.language.Messages;
import com.solrotra.nmr.sequence.tabbedproperties.util.ShapeItemProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Each property except shape, channel and align is edited as a pair: an expression text holding
 * the model string and a value text showing what that expression evaluates to.
 */
public class RfDetectPropertySection extends BaseSequencePropertySection {

	/**
	 * Duration expression; its value text is shown in the unit picked from the evaluated number.
	 */
	private ExpressionText durationExpreText;

	private Text durationValueText;

	/**
	 * Unit for durationValueText; it holds the same six strings, in the same order, as
	 * pulseTimeUnit.
	 */
	private Combo durationUnit;

	private ExpressionText powerExpreText;

	private Text powerValueText;

	private ExpressionText offsetExpreText;

	private Text offsetValueText;

	private ExpressionText phaseExpreText;

	private Text phaseValueText;

	private ExpressionText pulseTimeExpreText;

	private Text pulseTimeValueText;

	private Combo pulseTimeUnit;

	/**
	 * Read-only shape picker; it has no expression text, so a selection is its only edit path.
	 */
	private Combo shapeValueCombo;

	private ExpressionText acqPointExpreText;

	private Text acqPointValueText;

	/**
	 * Channel name from the model; it is made non-editable once and gets no listener.
	 */
	private Text channelText;

	/**
	 * Left, middle and right align radios; refresh sets them from the model's Align value.
	 */
	private Button leftButton;

	private Button midButton;

	private Button rightButton;

	/**
	 * 创建控件，包含duration power offset phase
	 */
	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		// The base setup runs before any getWidgetFactory call below.
		super.createControls(parent, aTabbedPropertySheetPage);

		// Composite 存放控件
		Composite composite = getWidgetFactory()
				.createFlatFormComposite(parent);
		// A single column, so each row composite below stacks vertically in the order it is
		// created, which is the order shown on the sheet.
		composite.setLayout(new GridLayout(1, true));

		// 1. Duration Composite
		Composite durationComposite = getWidgetFactory()
				.createFlatFormComposite(composite);
		durationComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two columns: the label, then the expression text filling the rest of the row.
		durationComposite.setLayout(new GridLayout(2, false));
		// 1.1
		getWidgetFactory().createCLabel(durationComposite,
				Messages.PulsePropertySection_duration);
		durationExpreText = createExpressionText(durationComposite, SWT.NONE);
		durationExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// 1.2 表达式表示为时间，存在单位的问题，例如：expre=value+value2 or value+10us
		Composite durationValueComposite = getWidgetFactory()
				.createFlatFormComposite(composite);
		durationValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns: the label, the value text, and the unit combo added below.
		durationValueComposite.setLayout(new GridLayout(3, false));

		getWidgetFactory().createCLabel(durationValueComposite,
				Messages.PulsePropertySection_value);
		durationValueText = getWidgetFactory().createText(
				durationValueComposite, "");
		durationValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// READ_ONLY limits the user to these six strings; refresh selects one by its exact text.
		durationUnit = new Combo(durationValueComposite, SWT.READ_ONLY);
		durationUnit.add("M");
		durationUnit.add("K");
		durationUnit.add("s");
		durationUnit.add("m");
		durationUnit.add("u");
		durationUnit.add("n");
		createSeparator(composite);

		// 2. Power Composite
		Composite powerComposite = getWidgetFactory().createFlatFormComposite(
				composite);
		powerComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		powerComposite.setLayout(new GridLayout(2, false));
		// 2.1
		getWidgetFactory().createCLabel(powerComposite,
				Messages.PulsePropertySection_power);
		powerExpreText = createExpressionText(powerComposite, SWT.NONE);
		powerExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// 2.2 表达式表示为幅值
		Composite powerValueComposite = getWidgetFactory()
				.createFlatFormComposite(composite);
		powerValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		powerValueComposite.setLayout(new GridLayout(3, false));

		getWidgetFactory().createCLabel(powerValueComposite,
				Messages.PulsePropertySection_value);
		powerValueText = getWidgetFactory().createText(powerValueComposite, "");
		powerValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Power has a fixed unit label and no unit combo, so refresh shows its evaluated
		// expression as is.
		getWidgetFactory().createCLabel(powerValueComposite, "dB");
		createSeparator(composite);

		// 3. Offset Composite
		Composite offsetComposite = getWidgetFactory().createFlatFormComposite(
				composite);
		offsetComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		offsetComposite.setLayout(new GridLayout(2, false));
		// 3.1
		getWidgetFactory().createCLabel(offsetComposite,
				Messages.PulsePropertySection_offset);
		offsetExpreText = createExpressionText(offsetComposite, SWT.NONE);
		offsetExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// 3.2 表达式表示为频率
		Composite offsetValueComposite = getWidgetFactory()
				.createFlatFormComposite(composite);
		offsetValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		offsetValueComposite.setLayout(new GridLayout(3, false));

		getWidgetFactory().createCLabel(offsetValueComposite,
				Messages.PulsePropertySection_value);
		offsetValueText = getWidgetFactory().createText(offsetValueComposite,
				"");
		offsetValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		getWidgetFactory().createCLabel(offsetValueComposite, "Hz");
		createSeparator(composite);
		// 4. phase Composite
		Composite phaseComposite = getWidgetFactory().createFlatFormComposite(
				composite);
		phaseComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		phaseComposite.setLayout(new GridLayout(2, false));
		// 4.1
		getWidgetFactory().createCLabel(phaseComposite,
				Messages.PulsePropertySection_phase);
		phaseExpreText = createExpressionText(phaseComposite, SWT.NONE);
		phaseExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// 4.2 表达式表示为相位
		Composite phaseValueComposite = getWidgetFactory()
				.createFlatFormComposite(composite);
		phaseValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Only two columns, because the phase value row has neither a unit label nor a unit combo.
		phaseValueComposite.setLayout(new GridLayout(2, false));

		getWidgetFactory().createCLabel(phaseValueComposite,
				Messages.PulsePropertySection_value);
		phaseValueText = getWidgetFactory().createText(phaseValueComposite, "");
		phaseValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		createSeparator(composite);
		// Pulstime
		Composite pulseTimeComposite = getWidgetFactory()
				.createFlatFormComposite(composite);
		pulseTimeComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pulseTimeComposite.setLayout(new GridLayout(2, false));
		// 1.1
		getWidgetFactory().createCLabel(pulseTimeComposite, "Pulsetime:");
		pulseTimeExpreText = createExpressionText(pulseTimeComposite, SWT.NONE);
		pulseTimeExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// 1.2 表达式表示为时间，存在单位的问题，例如：expre=value+value2 or value+10us
		Composite pulseTimeValueComposite = getWidgetFactory()
				.createFlatFormComposite(composite);
		pulseTimeValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pulseTimeValueComposite.setLayout(new GridLayout(3, false));

		getWidgetFactory().createCLabel(pulseTimeValueComposite,
				Messages.ShapePulsePropertySection_value);
		pulseTimeValueText = getWidgetFactory().createText(
				pulseTimeValueComposite, "");
		pulseTimeValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The same six unit strings as durationUnit, so both time rows behave alike in refresh.
		pulseTimeUnit = new Combo(pulseTimeValueComposite, SWT.READ_ONLY);
		pulseTimeUnit.add("M");
		pulseTimeUnit.add("K");
		pulseTimeUnit.add("s");
		pulseTimeUnit.add("m");
		pulseTimeUnit.add("u");
		pulseTimeUnit.add("n");

		createSeparator(composite);
		// 4.shape composite
		Composite shapeComposite = getWidgetFactory().createFlatFormComposite(
				composite);
		shapeComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		shapeComposite.setLayout(new GridLayout(2, false));
		// 4.1
		getWidgetFactory().createCLabel(shapeComposite,
				Messages.ShapePulsePropertySection_shape);
		shapeValueCombo = new Combo(shapeComposite, SWT.READ_ONLY);
		// Items come from ShapeItemProvider's PULSE list; refresh picks the current one through
		// setCurrentComboText.
		ShapeItemProvider.setComboItem(shapeValueCombo,
				ShapeItemProvider.getShapeList(ShapeItemProvider.ShapeType.PULSE));
		createSeparator(composite);
		// Acqpoint Composite
		Composite pointsComposite = getWidgetFactory()
				.createFlatFormComposite(composite);
		pointsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pointsComposite.setLayout(new GridLayout(2, false));
		// 1.1
		getWidgetFactory().createCLabel(pointsComposite, "Acqpoint:");
		acqPointExpreText = createExpressionText(pointsComposite, SWT.NONE);
		acqPointExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// 1.2 表达式表示为采样点数
		Composite pointsValueComposite = getWidgetFactory()
				.createFlatFormComposite(composite);
		pointsValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pointsValueComposite.setLayout(new GridLayout(3, false));

		getWidgetFactory().createCLabel(pointsValueComposite,
				Messages.AcquirePropertySection_value);
		acqPointValueText = getWidgetFactory().createText(
				pointsValueComposite, "");
		acqPointValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Acquisition points are shown as a bare count with a fixed label and no unit combo.
		getWidgetFactory().createCLabel(pointsValueComposite, "point");
		createSeparator(composite);
		// channel composite
		Composite channelComposite = getWidgetFactory()
				.createFlatFormComposite(composite);
		channelComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		channelComposite.setLayout(new GridLayout(2, false));

		getWidgetFactory().createCLabel(channelComposite,
				Messages.PulsePropertySection_channel);
		channelText = getWidgetFactory().createText(channelComposite, "");
		channelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Display only: no listener is added in initEvents, and refresh only sets its text and
		// never enables it.
		channelText.setEditable(false);

		// align composite
		Composite alignComposite = getWidgetFactory().createFlatFormComposite(
				composite);
		alignComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Four columns keep the label and the three radio buttons on one row.
		alignComposite.setLayout(new GridLayout(4, false));

		getWidgetFactory().createCLabel(alignComposite,
				Messages.PulsePropertySection_align);
		leftButton = getWidgetFactory().createButton(alignComposite,
				Messages.PulsePropertySection_left, SWT.RADIO);
		midButton = getWidgetFactory().createButton(alignComposite,
				Messages.PulsePropertySection_middle, SWT.RADIO);
		rightButton = getWidgetFactory().createButton(alignComposite,
				Messages.PulsePropertySection_right, SWT.RADIO);
		// 初始化控件事件
		initEvents();
	}

	/**
	 * 初始化控件事件，添加控件监听器
	 */
	private void initEvents() {
			// This must run only after createControls has assigned every widget field, because
			// each listener receives the widgets when it is constructed, and an earlier call would
			// pass null references. Duration is bound to the Pulse_Duration feature; the other
			// rows use RfDetect_ or Element_ features.
			durationExpreText
					.setConfirmListener(new DurationChangeListener(
							durationValueText,durationUnit,
							SequencePackage.eINSTANCE.getPulse_Duration()));
			// The modify listener gets only the value text, while the confirm listener above also
			// gets the unit combo and the feature.
			durationExpreText
					.addModifyListener(new ExpressionTextModifyListener(
							durationValueText));
			// 为durationValueText添加输入或改变事件
			Listener durationValueChangeListener = new DurationValueListener(
					durationUnit, SequencePackage.eINSTANCE.getPulse_Duration());
			// One listener instance handles both KeyDown and FocusOut. It is built with the unit
			// combo and the feature, not with the text.
			durationValueText.addListener(SWT.KeyDown,
					durationValueChangeListener);
			durationValueText.addListener(SWT.FocusOut,
					durationValueChangeListener);
			// 添加选择事件
			SelectionAdapter unitSelectionAdapter = new TimeUnitSelectionAdapter(
					durationExpreText, durationValueText, durationUnit);
			// A unit change goes to an adapter that holds this row's expression text, value text
			// and combo.
			durationUnit.addSelectionListener(unitSelectionAdapter);
			//---
			Listener powerChangeListener = new ExpreChangeListener(
					powerValueText, SequencePackage.eINSTANCE.getRfDetect_Power());
			// Power, offset and acquisition points share one pattern: ExpreChangeListener as the
			// confirm listener on the expression, ValueChangeListener on KeyDown and FocusOut of
			// the value text, and ExpressionTextModifyListener on the expression.
			powerExpreText.setConfirmListener(powerChangeListener);
			// 为powerText添加多个输入或改变事件
			Listener powerValueChangeListener = new ValueChangeListener(
					SequencePackage.eINSTANCE.getRfDetect_Power());
			powerValueText.addListener(SWT.KeyDown, powerValueChangeListener);
			powerValueText.addListener(SWT.FocusOut,
					powerValueChangeListener);
			// 当光标不在expressionText时,更新valueText
			powerExpreText.addModifyListener(new ExpressionTextModifyListener(
					powerValueText));

			// The adapter is built with only the left and middle buttons but is registered on all
			// three radios, so a selection on any of them reaches the same adapter and the
			// Element_Align feature.
			SelectionAdapter alignSelectionAdapter = new AlignSelectionAdapter(
					leftButton, midButton,
					SequencePackage.eINSTANCE.getElement_Align());
			leftButton.addSelectionListener(alignSelectionAdapter);
			midButton.addSelectionListener(alignSelectionAdapter);
			rightButton.addSelectionListener(alignSelectionAdapter);

			// --- offset
			Listener offsetChangeListener = new ExpreChangeListener(offsetValueText,
					SequencePackage.eINSTANCE.getRfDetect_Offset());
			offsetExpreText.setConfirmListener(offsetChangeListener);
			// 为offsetText添加多个输入和改变事件
			Listener offsetValueChangeListener = new ValueChangeListener(
					SequencePackage.eINSTANCE.getRfDetect_Offset());
			offsetValueText.addListener(SWT.KeyDown, offsetValueChangeListener);
			offsetValueText.addListener(SWT.FocusOut,
					offsetValueChangeListener);
			// 光标不在expressionText时，更新valueText的值
			offsetExpreText
					.addModifyListener(new ExpressionTextModifyListener(
							offsetValueText));

			// ---phase
			// 为phaseExpreText添加输入或改变事件
			Listener phaseChangeListener = new PhaseChangeListener(phaseValueText,
					SequencePackage.eINSTANCE.getRfDetect_Phase());
			// Unlike the other expression rows, phase attaches its change listener directly to
			// KeyDown and FocusOut of the expression text rather than through setConfirmListener.
			// It also uses phase-specific listener classes.
			phaseExpreText.addListener(SWT.KeyDown, phaseChangeListener);
			phaseExpreText.addListener(SWT.FocusOut, phaseChangeListener);
			// 为valueText添加更新事件
			Listener phaseValueChangeListener = new PhaseValueChangeListener(
					SequencePackage.eINSTANCE.getRfDetect_Phase());
			phaseValueText.addListener(SWT.KeyDown, phaseValueChangeListener);
			phaseValueText.addListener(SWT.FocusOut,
					phaseValueChangeListener);

			// 光标不在expressionText时，更新valueText的值
			phaseExpreText
					.addModifyListener(new PhaseExpressionTextModifyListener(
							phaseValueText));

			// Pulstime
			pulseTimeExpreText.setConfirmListener(new DurationChangeListener(
					pulseTimeValueText, pulseTimeUnit, SequencePackage.eINSTANCE
							.getRfDetect_Pulsetime()));
			// Pulse time repeats the duration wiring with its own value text, unit combo and the
			// RfDetect_Pulsetime feature.
			pulseTimeExpreText
					.addModifyListener(new ExpressionTextModifyListener(
							pulseTimeValueText));
			// 为pulseTimeValueText添加输入或改变事件
			Listener pulseTimeValueChangeListener = new DurationValueListener(
					pulseTimeUnit, SequencePackage.eINSTANCE
							.getRfDetect_Pulsetime());
			pulseTimeValueText.addListener(SWT.KeyDown,
					pulseTimeValueChangeListener);
			pulseTimeValueText.addListener(SWT.FocusOut,
					pulseTimeValueChangeListener);
			// 添加选择事件
			SelectionAdapter unitSelectionAdapter2 = new TimeUnitSelectionAdapter(
					pulseTimeExpreText, pulseTimeValueText, pulseTimeUnit);
			// A separate adapter instance, so each unit combo acts only on its own row.
			pulseTimeUnit.addSelectionListener(unitSelectionAdapter2);
			// 为combo添加选择事件
			SelectionAdapter shapeChangeListener = new ItemSelectionAdapter(
					shapeValueCombo, SequencePackage.eINSTANCE
							.getRfDetect_Shape());
			shapeValueCombo.addSelectionListener(shapeChangeListener);

			// Acqpoint
			Listener pointsChangeListener = new ExpreChangeListener(
					acqPointValueText, SequencePackage.eINSTANCE
							.getRfDetect_Acqpoint());
			acqPointExpreText.setConfirmListener(pointsChangeListener);
			// 为acqPointValueText添加多个输入或改变事件
			Listener acqPointValueChangeListener = new ValueChangeListener(
					SequencePackage.eINSTANCE.getRfDetect_Acqpoint());
			acqPointValueText.addListener(SWT.KeyDown,
					acqPointValueChangeListener);
			acqPointValueText.addListener(SWT.FocusOut,
					acqPointValueChangeListener);

			// 当光标不在expressionText时,更新valueText
			acqPointExpreText
					.addModifyListener(new ExpressionTextModifyListener(
							acqPointValueText));
	}

	/**
	 * 更新SEMODEL的propertyContext的值，主要是更新属性面板的控件
	 */
	@Override
	public void refresh() {
		// The base refresh runs before the editability check and the model lookup below.
		super.refresh();

		// The enabling runs before the null-model check, so it applies even when no RfDetect is
		// selected. The text fields, durationUnit, pulseTimeUnit, the shape combo and the align
		// buttons follow the model's editability here.
		boolean editAble = this.isEditAble();
		this.durationExpreText.setEnabled(editAble);
		this.durationValueText.setEnabled(editAble);
		this.durationUnit.setEnabled(editAble);
		this.pulseTimeUnit.setEnabled(editAble);
		this.shapeValueCombo.setEnabled(editAble);
		this.powerExpreText.setEnabled(editAble);
		this.powerValueText.setEnabled(editAble);
		this.offsetExpreText.setEnabled(editAble);
		this.offsetValueText.setEnabled(editAble);
		this.phaseExpreText.setEnabled(editAble);
		this.phaseValueText.setEnabled(editAble);
		this.pulseTimeExpreText.setEnabled(editAble);
		this.pulseTimeValueText.setEnabled(editAble);
		this.acqPointExpreText.setEnabled(editAble);
		this.acqPointValueText.setEnabled(editAble);
		this.leftButton.setEnabled(editAble);
		this.midButton.setEnabled(editAble);
		this.rightButton.setEnabled(editAble);

		// ---duration 初始化表达式文本框和value文本框
		RfDetect pulse = (RfDetect) getSemanticModel();
		// With no model, the widgets keep their previous text and only the enabled state above
		// changes.
		if (pulse == null) {
			return;
		}
		// Each value text also follows its expression: its modify listener is run on the text
		// shown now, and a setText below that changes an expression runs it again.
		this.durationExpreText.notifyListeners(SWT.Modify, null);
		this.powerExpreText.notifyListeners(SWT.Modify, null);
		this.offsetExpreText.notifyListeners(SWT.Modify, null);
		this.phaseExpreText.notifyListeners(SWT.Modify, null);
		this.pulseTimeExpreText.notifyListeners(SWT.Modify, null);
		this.acqPointExpreText.notifyListeners(SWT.Modify, null);
		// Double.valueOf throws NumberFormatException if the evaluated expression's string form is
		// not numeric, which ends refresh here before any widget is filled.
		double duration = Double.valueOf(getValueOfExpre(pulse.getDuration())
				.toString());
		// The unit is chosen from the raw evaluated duration and is used twice: to convert the
		// number shown in durationValueText and, at the end of refresh, to select the combo entry,
		// so the text and the combo use one unit. If getUnit returns a string that is not among
		// the six items, indexOf gives -1 and SWT's select ignores it, so the previous selection
		// stays.
		String unit = getUnit(duration);

		// The value text is built from the duration already evaluated from the model string, not
		// read back from the widget.
		SequenceCoreUtil.setText(durationExpreText, pulse.getDuration());
		SequenceCoreUtil.setText(durationValueText,
				String.valueOf(convert2ActualValue(duration, unit)));

		// 初始化power 和offset
		SequenceCoreUtil.setText(powerExpreText, pulse.getPower());
		// Power, offset and acquisition points instead evaluate what powerExpreText holds after
		// the setText above.
		SequenceCoreUtil.setText(powerValueText,
				getValueOfExpre(powerExpreText.getText()).toString());
		SequenceCoreUtil.setText(offsetExpreText, pulse.getOffset());
		SequenceCoreUtil.setText(offsetValueText,
				getValueOfExpre(offsetExpreText.getText()).toString());

		SequenceCoreUtil.setText(phaseExpreText, pulse.getPhase());
		// The phase value comes from getPhase rather than getValueOfExpre, so its format follows
		// that helper.
		SequenceCoreUtil.setText(phaseValueText,
				getPhase(phaseExpreText.getText()));

		// 初始化Pulstime
		double pulseTime = Double.valueOf(getValueOfExpre(
				pulse.getPulsetime()).toString());
		// Pulse time takes the same unit path as duration but keeps its own unit variable, so the
		// two rows can show different units; its combo is also selected last.
		String pulseTimeunit = getUnit(pulseTime);

		SequenceCoreUtil.setText(pulseTimeExpreText, pulse.getPulsetime());
		SequenceCoreUtil.setText(pulseTimeValueText,
				String.valueOf(convert2ActualValue(pulseTime, pulseTimeunit)));

		// Shape has no expression; the combo selection is set through an inherited helper.
		setCurrentComboText(shapeValueCombo);

		// 初始化AcqPoint
		SequenceCoreUtil.setText(acqPointExpreText, pulse.getAcqpoint());
		SequenceCoreUtil.setText(acqPointValueText,
				getValueOfExpre(acqPointExpreText.getText()).toString());

		// The channel is shown exactly as the model gives it, with no evaluation.
		SequenceCoreUtil.setText(channelText, pulse.getChannel());

		Align align = pulse.getAlign();
		// SequenceCoreUtil maps the align value onto the three radio buttons.
		SequenceCoreUtil.setAlignButton(align, leftButton, midButton,
				rightButton);

		// 初始化 单位
		durationUnit.select(durationUnit.indexOf(unit));

		// Pulsetime 初始化
		pulseTimeUnit.select(pulseTimeUnit.indexOf(pulseTimeunit));

	}

}
