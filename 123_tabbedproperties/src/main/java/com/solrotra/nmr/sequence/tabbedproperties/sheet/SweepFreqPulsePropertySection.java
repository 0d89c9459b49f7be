/*
 * Builds the tabbed-properties section for a swept-frequency pulse. createControls lays out a
 * block for each of duration, sweep time, power, frequency, bandwidth, frequency count and phase,
 * plus a read-only channel text and three alignment radio buttons. It then calls initEvents, which
 * binds listeners on each block's widgets to the matching SweepFreqPulse feature from
 * SequencePackage. Modify listeners on the expression widgets are built with the paired value
 * text. refresh sets every widget's enabled state from isEditAble, then writes the model's
 * expressions and their evaluated values back into the rows and selects the unit for the two time
 * combos. All widget fields are assigned only in createControls, so initEvents and refresh depend
 * on it having run first.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.SweepFreqPulse;
import com.solrotra.nmr.sequence.core.util.SequenceCoreUtil;
import com.solrotra.nmr.sequence.tabbedproperties.language.Messages;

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
 * Holds an expression widget and a value text for each pulse property; the two time properties
 * also keep a unit combo that their listeners and refresh share.
 */
public class SweepFreqPulsePropertySection extends BaseSequencePropertySection {

	private ExpressionText durationExpreText;
	private Text durationValueText;
	/**
	 * Shared by the duration confirm, value and unit-selection listeners; refresh selects its
	 * entry by matching the text returned from getUnit.
	 */
	private Combo unit;
	private ExpressionText powerExpreText;
	private Text powerValueText;
	private ExpressionText freqExpreText;
	private Text freqValueText;
	private ExpressionText bandWidthExpreText;
	private Text bandWidthValueText;
	private ExpressionText freqNumExpreText;
	private Text freqNumValueText;
	private ExpressionText sweeptimeExpreText;
	private Text sweeptimeValueText;
	/**
	 * Phase uses a plain Text instead of an ExpressionText, so it has no confirm listener and is
	 * wired through raw key-down and focus-out events.
	 */
	private Text phaseExpreText;
	private Text phaseValueText;
	/**
	 * Shows the pulse channel only; it gets no listener and is left out of the enabled-state pass
	 * in refresh.
	 */
	private Text channelText;
	private Button leftButton;
	private Button midButton;
	private Button rightButton;
	/**
	 * Unit combo for the sweep time row, wired and selected the same way as the duration combo.
	 */
	private Combo sweeptimeunit;

	/**
	 * Blocks are added to one outer composite in display order, with a separator after each of the
	 * seven property blocks. initEvents is called last so that every field it hands to a listener
	 * already exists.
	 */
	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);

		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		// A one-column grid stacks each block as its own full-width row.
		composite.setLayout(new GridLayout(1, true));
		Composite durationComposite = getWidgetFactory().createFlatFormComposite(composite);
		durationComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Expression rows use two columns (label, expression). Value rows use three (label, value,
		// unit control), so the unit sits after the value.
		durationComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(durationComposite, Messages.PulsePropertySection_duration);
		durationExpreText = createExpressionText(durationComposite, 0);
		durationExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite durationValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		durationValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		durationValueComposite.setLayout(new GridLayout(3, false));
		
		getWidgetFactory().createCLabel(durationValueComposite, Messages.PulsePropertySection_value);
		durationValueText = getWidgetFactory().createText(durationValueComposite, "");
		durationValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Read-only, so only these six strings can be picked. refresh selects by indexOf on
		// getUnit's text; a string not in this list gives -1, and SWT's select ignores an
		// out-of-range index, leaving the previous selection.
		unit = new Combo(durationValueComposite,SWT.READ_ONLY);
		unit.add("M");
		unit.add("K");
		unit.add("s");
		unit.add("m");
		unit.add("u");
		unit.add("n");
		
		createSeparator(composite);
		
		 Composite sweeptimeComposite = getWidgetFactory().createFlatFormComposite(composite);
		 sweeptimeComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		 sweeptimeComposite.setLayout(new GridLayout(2, false));
			getWidgetFactory().createCLabel(sweeptimeComposite, "SweepTime:");
			sweeptimeExpreText = createExpressionText(sweeptimeComposite, 0);
			sweeptimeExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			Composite sweeptimeValueComposite = getWidgetFactory().createFlatFormComposite(composite);
			sweeptimeValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			sweeptimeValueComposite.setLayout(new GridLayout(3, false));
			
			getWidgetFactory().createCLabel(sweeptimeValueComposite, Messages.PulsePropertySection_value);
			sweeptimeValueText = getWidgetFactory().createText(sweeptimeValueComposite, "");
			sweeptimeValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Same six entries in the same order as the duration combo, since refresh selects both
			// by text from getUnit.
			sweeptimeunit = new Combo(sweeptimeValueComposite,SWT.READ_ONLY);
			sweeptimeunit.add("M");
			sweeptimeunit.add("K");
			sweeptimeunit.add("s");
			sweeptimeunit.add("m");
			sweeptimeunit.add("u");
			sweeptimeunit.add("n");
		 createSeparator(composite);
		 
			Composite powerComposite = getWidgetFactory().createFlatFormComposite(composite);
			powerComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			powerComposite.setLayout(new GridLayout(2, false));
			getWidgetFactory().createCLabel(powerComposite, Messages.PulsePropertySection_power);
			powerExpreText = createExpressionText(powerComposite, 0);
			powerExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			Composite powerValueComposite = getWidgetFactory().createFlatFormComposite(composite);
			powerValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			powerValueComposite.setLayout(new GridLayout(3, false));
			
			getWidgetFactory().createCLabel(powerValueComposite, Messages.PulsePropertySection_value);
			powerValueText = getWidgetFactory().createText(powerValueComposite, "");
			powerValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Power has a fixed unit, so its value row ends in a label where the time rows have a
			// combo.
			getWidgetFactory().createCLabel(powerValueComposite,"dB");
			createSeparator(composite);

			Composite freqComposite = getWidgetFactory().createFlatFormComposite(composite);
			freqComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			freqComposite.setLayout(new GridLayout(2, false));
			getWidgetFactory().createCLabel(freqComposite, "Freq:");
			freqExpreText = createExpressionText(freqComposite, 0);
			freqExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			Composite freqValueComposite = getWidgetFactory().createFlatFormComposite(composite);
			freqValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			freqValueComposite.setLayout(new GridLayout(3, false));
			getWidgetFactory().createCLabel(freqValueComposite, Messages.PulsePropertySection_value);
			freqValueText = getWidgetFactory().createText(freqValueComposite, "");
			freqValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Fixed unit label; refresh converts the frequency with the "M" unit before writing it
			// into this row.
			getWidgetFactory().createCLabel(freqValueComposite,"MHz");
			createSeparator(composite);
			
			Composite bandWidthComposite = getWidgetFactory().createFlatFormComposite(composite);
			bandWidthComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			bandWidthComposite.setLayout(new GridLayout(2, false));
			getWidgetFactory().createCLabel(bandWidthComposite, "BandWidth:");
			bandWidthExpreText = createExpressionText(bandWidthComposite, 0);
			bandWidthExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			Composite bandWidthValueComposite = getWidgetFactory().createFlatFormComposite(composite);
			bandWidthValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			bandWidthValueComposite.setLayout(new GridLayout(3, false));
			getWidgetFactory().createCLabel(bandWidthValueComposite, Messages.PulsePropertySection_value);
			bandWidthValueText = getWidgetFactory().createText(bandWidthValueComposite, "");
			bandWidthValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			getWidgetFactory().createCLabel(bandWidthValueComposite,"MHz");
			createSeparator(composite);
			
			Composite freqNumComposite = getWidgetFactory().createFlatFormComposite(composite);
			freqNumComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			freqNumComposite.setLayout(new GridLayout(2, false));
			getWidgetFactory().createCLabel(freqNumComposite, "FreqNum:");
			freqNumExpreText = createExpressionText(freqNumComposite, 0);
			freqNumExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			Composite freqNumValueComposite = getWidgetFactory().createFlatFormComposite(composite);
			freqNumValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			freqNumValueComposite.setLayout(new GridLayout(3, false));
			getWidgetFactory().createCLabel(freqNumValueComposite, Messages.PulsePropertySection_value);
			freqNumValueText = getWidgetFactory().createText(freqNumValueComposite, "");
			freqNumValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// The frequency count is shown as evaluated, with no conversion; this label only names
			// the unit.
			getWidgetFactory().createCLabel(freqNumValueComposite,"points");
			createSeparator(composite);

			Composite phaseComposite = getWidgetFactory().createFlatFormComposite(composite);
			phaseComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			phaseComposite.setLayout(new GridLayout(2, false));
			getWidgetFactory().createCLabel(phaseComposite, Messages.PulsePropertySection_phase);
			
			// Made with createText, not createExpressionText, which is why initEvents wires phase
			// through key-down and focus-out rather than setConfirmListener.
			phaseExpreText = getWidgetFactory().createText(phaseComposite, "");
			phaseExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			Composite phaseValueComposite = getWidgetFactory().createFlatFormComposite(composite);
			phaseValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Two columns only, because the phase value row has no unit control.
			phaseValueComposite.setLayout(new GridLayout(2, false));
			getWidgetFactory().createCLabel(phaseValueComposite, Messages.PulsePropertySection_value);
			phaseValueText = getWidgetFactory().createText(phaseValueComposite, "");
			phaseValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			createSeparator(composite);
			
			Composite channelComposite = getWidgetFactory().createFlatFormComposite(composite);
			channelComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			channelComposite.setLayout(new GridLayout(2, false));
			getWidgetFactory().createCLabel(channelComposite, Messages.PulsePropertySection_channel);
			channelText = getWidgetFactory().createText(channelComposite, "");
			channelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Filled by refresh from the model but never typed into.
			channelText.setEditable(false);

			Composite alignComposite = getWidgetFactory().createFlatFormComposite(composite);
			alignComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Four columns keep the label and three buttons on one line; SWT.RADIO buttons sharing
			// this parent select exclusively.
			alignComposite.setLayout(new GridLayout(4, false));
			getWidgetFactory().createCLabel(alignComposite, Messages.PulsePropertySection_align);
			leftButton = getWidgetFactory().createButton(alignComposite,
					Messages.PulsePropertySection_left, SWT.RADIO);
			midButton = getWidgetFactory().createButton(alignComposite,
					Messages.PulsePropertySection_middle, SWT.RADIO);
			rightButton = getWidgetFactory().createButton(alignComposite,
					Messages.PulsePropertySection_right, SWT.RADIO);
			

			// 为控件添加事件处理方法
			initEvents();
	}

	/**
	 * Must run after createControls has assigned every field. The time rows use duration-specific
	 * listeners that also take their unit combo. Power and frequency count expressions use
	 * ExpreChangeListener, while frequency and bandwidth use FrqbChangeListener. The value texts
	 * for those four use ValueChangeListener, and phase has its own pair of phase listeners.
	 */
	private void initEvents() {
        // 为表达文本框添加回车确认事件处理方法
        durationExpreText.setConfirmListener(new DurationChangeListener(
                durationValueText, 
                unit,
                SequencePackage.eINSTANCE.getSweepFreqPulse_Duration()));
        
        // 为表达文本框添加观察者，当文本框变化时，更新值文本框的颜色
        durationExpreText.addModifyListener(new ExpressionTextModifyListener(durationValueText));
        // 为值文本框添加按键和失去焦点事件处理
        Listener durationValueChangeListener = new DurationValueListener(
                unit,
                SequencePackage.eINSTANCE.getSweepFreqPulse_Duration());
        // One listener instance receives both key-down and focus-out from the value text, and is
        // given the unit combo along with the duration feature.
        durationValueText.addListener(SWT.KeyDown, durationValueChangeListener);
        durationValueText.addListener(SWT.FocusOut, durationValueChangeListener);
        
        // 为单位下拉框添加选中事件处理，选中某单位后，对应更改
        SelectionAdapter unitSelectionAdapter = new TimeUnitSelectionAdapter(
                durationExpreText, 
                durationValueText,
                unit);
        // The adapter holds the duration expression, value text and combo together, so it can act
        // on the whole row when the unit changes.
        unit.addSelectionListener(unitSelectionAdapter);
        
        // Mirrors the duration wiring but is bound to the Sweeptime feature and the sweep time
        // combo.
        sweeptimeExpreText.setConfirmListener(new DurationChangeListener(
                sweeptimeValueText, 
                sweeptimeunit,
                SequencePackage.eINSTANCE.getSweepFreqPulse_Sweeptime()));
        
        // 为表达文本框添加观察者，当文本框变化时，更新值文本框的颜色
        sweeptimeExpreText.addModifyListener(new ExpressionTextModifyListener(sweeptimeValueText));
        // 为值文本框添加按键和失去焦点事件处理
        Listener sweeptimeValueChangeListener = new DurationValueListener(
                sweeptimeunit,
                SequencePackage.eINSTANCE.getSweepFreqPulse_Sweeptime());
        sweeptimeValueText.addListener(SWT.KeyDown, sweeptimeValueChangeListener);
        sweeptimeValueText.addListener(SWT.FocusOut, sweeptimeValueChangeListener);
        
        // 为单位下拉框添加选中事件处理，选中某单位后，对应更改
        SelectionAdapter sweeptimeunitSelectionAdapter = new TimeUnitSelectionAdapter(
        		sweeptimeExpreText,
        		sweeptimeValueText,
                sweeptimeunit);
        sweeptimeunit.addSelectionListener(sweeptimeunitSelectionAdapter);
        
		
		// 为表达文本框的回车确认事件添加事件处理方法
		Listener powerChangeListener = new ExpreChangeListener(powerValueText,
				SequencePackage.eINSTANCE.getSweepFreqPulse_Power());
		// The power confirm listener is given the power value text along with the Power feature.
		powerExpreText.setConfirmListener(powerChangeListener);
        
		// 为值文本框的按键和失去焦点事件添加事件处理方法
		Listener powerValueChangeListener = new ValueChangeListener(
				SequencePackage.eINSTANCE.getSweepFreqPulse_Power());
		powerValueText.addListener(SWT.KeyDown, powerValueChangeListener);
		powerValueText.addListener(SWT.FocusOut, powerValueChangeListener);
		
		// 为表达文本框添加观察者，当文本框变化时，更新值文本框的颜色
		powerExpreText.addModifyListener(new ExpressionTextModifyListener(powerValueText));
		
		// 为对齐方式按钮添加事件处理方法
		SelectionAdapter alignSelectionAdapter  = new AlignSelectionAdapter(
				leftButton,
				midButton,
                SequencePackage.eINSTANCE.getElement_Align());
		// All three radio buttons share one adapter instance, bound to the align feature of
		// Element rather than of SweepFreqPulse.
		leftButton.addSelectionListener(alignSelectionAdapter);
		midButton.addSelectionListener(alignSelectionAdapter);
		rightButton.addSelectionListener(alignSelectionAdapter);
		
		
		
		 // 为频率表达文本框添加回车确认事件处理方法
        Listener freqChangeListener = new FrqbChangeListener(
        		freqValueText,SequencePackage.eINSTANCE.getSweepFreqPulse_Freq());
        // Frequency and bandwidth use FrqbChangeListener, and refresh shows both converted with
        // the "M" unit.
        freqExpreText.setConfirmListener(freqChangeListener);
        
        // 为频率值文本框添加按键和失去焦点事件处理方法
        Listener freqValueChangeListener = new ValueChangeListener(
                SequencePackage.eINSTANCE.getSweepFreqPulse_Freq());
        freqValueText.addListener(SWT.KeyDown, freqValueChangeListener);
        freqValueText.addListener(SWT.FocusOut, freqValueChangeListener);
        
        // 为频率表达文本框添加观察者，当文本框变化时，更新频率值文本框的颜色
        freqExpreText.addModifyListener(new ExpressionTextModifyListener(freqValueText));
        
        // 为带宽表达文本框添加回车确认事件处理方法
        Listener bandWidthChangeListener = new FrqbChangeListener(
        		bandWidthValueText,SequencePackage.eINSTANCE.getSweepFreqPulse_Bandwidth());
        bandWidthExpreText.setConfirmListener(bandWidthChangeListener);
        
        // 为带宽值文本框添加按键和失去焦点事件处理方法
        Listener bandWidthValueChangeListener = new ValueChangeListener(
                SequencePackage.eINSTANCE.getSweepFreqPulse_Bandwidth());
        bandWidthValueText.addListener(SWT.KeyDown, bandWidthValueChangeListener);
        bandWidthValueText.addListener(SWT.FocusOut, bandWidthValueChangeListener);
        
        // 为带宽表达文本框添加观察者，当文本框变化时，更新带宽值文本框的颜色
        bandWidthExpreText.addModifyListener(new ExpressionTextModifyListener(bandWidthValueText));
        
        // 为频率个数表达文本框添加回车确认事件处理方法
        Listener freqNumChangeListener = new ExpreChangeListener(
        		freqNumValueText,SequencePackage.eINSTANCE.getSweepFreqPulse_Freqnum());
        // The count uses ExpreChangeListener like power, and refresh shows both as evaluated with
        // no conversion.
        freqNumExpreText.setConfirmListener(freqNumChangeListener);
        
        // 为频率个数值文本框添加按键和失去焦点事件处理方法
        Listener freqNumValueChangeListener = new ValueChangeListener(
                SequencePackage.eINSTANCE.getSweepFreqPulse_Freqnum());
        freqNumValueText.addListener(SWT.KeyDown, freqNumValueChangeListener);
        freqNumValueText.addListener(SWT.FocusOut, freqNumValueChangeListener);
        
        // 为频率个数表达文本框添加观察者，当文本框变化时，更新频率个数值文本框的颜色
        freqNumExpreText.addModifyListener(new ExpressionTextModifyListener(freqNumValueText));
        
		// 为相位表达文本框添加按键和失去焦点方法
        Listener phaseChangeListener = new PhaseChangeListener(
                phaseValueText,
                SequencePackage.eINSTANCE.getSweepFreqPulse_Phase());
        // Stands in for a confirm listener, since phaseExpreText is a plain Text.
        phaseExpreText.addListener(SWT.KeyDown, phaseChangeListener);
        phaseExpreText.addListener(SWT.FocusOut, phaseChangeListener);
        
        // 为相位值文本框添加按键和失去焦点事件处理方法
        Listener phaseValueChangeListener = new PhaseValueChangeListener(
                SequencePackage.eINSTANCE.getSweepFreqPulse_Phase());
        phaseValueText.addListener(SWT.KeyDown, phaseValueChangeListener);
        phaseValueText.addListener(SWT.FocusOut, phaseValueChangeListener);
        
        // 为相位表达文本框添加观察者，当文本框变化时，更新值文本框的颜色和值文本框的内容
        phaseExpreText.addModifyListener(new PhaseExpressionTextModifyListener(phaseValueText));

	}

	/**
	 * Pushes the current model values into every widget. The input widgets are enabled or disabled
	 * here according to whether the model is editable.
	 */
	@Override
	public void refresh() {
		// Base refresh runs first. The enabled pass below depends only on isEditAble, so it
		// applies even when no model is found.
		super.refresh();
		
		boolean editAble = isEditAble();//根据模型是否可编辑，设置文本框和按钮是否可编辑。
		durationExpreText.setEnabled(editAble);
		durationValueText.setEnabled(editAble);
		sweeptimeExpreText.setEnabled(editAble);
		sweeptimeValueText.setEnabled(editAble);
		this.unit.setEnabled(editAble);
		sweeptimeunit.setEnabled(editAble);
		powerExpreText.setEnabled(editAble);
		powerValueText.setEnabled(editAble);
		freqExpreText.setEnabled(editAble);
		freqValueText.setEnabled(editAble);
		bandWidthExpreText.setEnabled(editAble);
		bandWidthValueText.setEnabled(editAble);
		freqNumExpreText.setEnabled(editAble);
		freqNumValueText.setEnabled(editAble);
		phaseExpreText.setEnabled(editAble);
		phaseValueText.setEnabled(editAble);
		leftButton.setEnabled(editAble);
		midButton.setEnabled(editAble);
		// channelText is not toggled here; it was made non-editable when created.
		rightButton.setEnabled(editAble);
		
		// 重新获取语义模型
		SweepFreqPulse pulse = (SweepFreqPulse) getSemanticModel();
		// With no model, the widgets keep whatever they showed before; only the enabled state
		// above has been set.
		if (pulse == null) {
			return;
		}
		// Each value text also follows its expression: its modify listener is run on the text
		// shown now, and a setText below that changes an expression runs it again.
		durationExpreText.notifyListeners(SWT.Modify, null);
		sweeptimeExpreText.notifyListeners(SWT.Modify, null);
		powerExpreText.notifyListeners(SWT.Modify, null);
		freqExpreText.notifyListeners(SWT.Modify, null);
		bandWidthExpreText.notifyListeners(SWT.Modify, null);
		freqNumExpreText.notifyListeners(SWT.Modify, null);
		phaseExpreText.notifyListeners(SWT.Modify, null);

		// 取得脉宽真实值
		double duration = Double.valueOf(getValueOfExpre(
				pulse.getDuration()).toString());
		// 取得脉宽实际值对应的倍率
		String unit = getUnit(duration);
		
		
        // The duration comes from getValueOfExpre on the model's expression, and its string is
        // parsed with Double.valueOf, which throws NumberFormatException if it is not a number.
        // The value text shows that number passed through convert2ActualValue with the unit from
        // getUnit. The same unit string selects the combo at the end.
        SequenceCoreUtil.setText(durationExpreText, pulse.getDuration());
		SequenceCoreUtil.setText(durationValueText, String.valueOf(convert2ActualValue(duration,unit)));

		// 取得扫频时间的真实值
		double sweeptime = Double.valueOf(getValueOfExpre(
				pulse.getSweeptime()).toString());
		// 取得扫频时间的实际值对应的倍率
		String unit2 = getUnit(sweeptime);
		// Same path as duration, with its own unit2 for the sweep time combo.
		SequenceCoreUtil.setText(sweeptimeExpreText, pulse.getSweeptime());
		SequenceCoreUtil.setText(sweeptimeValueText, String.valueOf(convert2ActualValue(sweeptime,unit2)));
		
		// Power's value is evaluated from the text the expression widget holds after this setText,
		// not from the model string, and is shown without conversion.
		SequenceCoreUtil.setText(powerExpreText, pulse.getPower());
		SequenceCoreUtil.setText(powerValueText,  getValueOfExpre(
				powerExpreText.getText()).toString());
		

		// Unlike the time rows, frequency and bandwidth use the fixed "M" unit instead of a
		// getUnit result.
		double freq = Double.valueOf(getValueOfExpre(
				pulse.getFreq()).toString());
		SequenceCoreUtil.setText(freqExpreText, pulse.getFreq());
		SequenceCoreUtil.setText(freqValueText,String.valueOf(convert2ActualValue(freq,"M")));
		
		//单位换算
		double bandWidth = Double.valueOf(getValueOfExpre(
				pulse.getBandwidth()).toString());
		SequenceCoreUtil.setText(bandWidthExpreText, pulse.getBandwidth());
		SequenceCoreUtil.setText(bandWidthValueText, String.valueOf(convert2ActualValue(bandWidth,"M")));
		
		// The count, like power, is evaluated from the widget text and written as is.
		SequenceCoreUtil.setText(freqNumExpreText, pulse.getFreqnum());
		SequenceCoreUtil.setText(freqNumValueText,getValueOfExpre(
				freqNumExpreText.getText()).toString());
		
		SequenceCoreUtil.setText(phaseExpreText, pulse.getPhase());
		// Phase text comes from getPhase on the expression text, not from getValueOfExpre.
		SequenceCoreUtil.setText(phaseValueText, getPhase(phaseExpreText.getText()));
		
		// Channel is copied straight from the model with no evaluation.
		SequenceCoreUtil.setText(channelText, pulse.getChannel());
		
		// 更新对齐方式按钮
		Align align = pulse.getAlign();
		// The radio buttons' selection is set from the model's Align value through
		// SequenceCoreUtil.
		SequenceCoreUtil.setAlignButton(align, leftButton, midButton, rightButton);

		// 设置单位下拉框选中哪一个单位
		this.unit.select(this.unit.indexOf(unit));
		// The combos are selected last, after the value texts. this.unit above names the Combo
		// field because the local String unit shadows it, and a unit string missing from a combo
		// gives -1, which select ignores.
		sweeptimeunit.select(sweeptimeunit.indexOf(unit2));
		
	}

	
	
}
