/*
 * Builds and maintains the property panel for a Gradient: a duration expression with its evaluated
 * value and a unit combo, an amplitude expression with a sign combo and its evaluated value shown
 * as a percentage, a read-only channel field and three alignment radio buttons. createControls
 * lays these rows out top to bottom and then calls initEvents, which attaches listeners that
 * target the Gradient duration, Gradient amplitude or Element align feature. refresh copies the
 * model back into the widgets, so it needs createControls to have run first.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.Gradient;
import com.solrotra.nmr.sequence.SequencePackage;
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
 * 脉冲序列图的属性页面
 * 
 */
public class GradientPropertySection extends BaseSequencePropertySection {
	
	/**时间*/
	protected ExpressionText durationExpreText;
	/**
	 * Shows the evaluated duration scaled to the unit chosen in the unit combo; refresh fills it,
	 * and typing here is handled by a listener attached in initEvents.
	 */
	protected Text durationValueText;
	
	/**功率*/
	protected ExpressionText amplitudeExpreText;
	/**
	 * Evaluated amplitude of the unsigned expression; the sign is held only by the symbol combo.
	 */
	protected Text amplitudeValueText;
	/**正负数*/
	protected Combo symbol;
	
	/**通道*/
	protected Text channelText;
	/**对齐*/
	protected Button leftButton;
	protected Button midButton;
	protected Button rightButton;
	/**单位*/
	protected Combo unit;
	
	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {

		// The base section is set up first, because getWidgetFactory below relies on the page it
		// stores.
		super.createControls(parent, aTabbedPropertySheetPage);

		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		// One column, so each row composite below stacks vertically and fills the width.
		composite.setLayout(new GridLayout(1, true));
		
		Composite durationComposite = getWidgetFactory().createFlatFormComposite(composite);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		durationComposite.setLayoutData(gridData);
		durationComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(durationComposite,
				Messages.GradientPropertySection_duration);
		durationExpreText = createExpressionText(durationComposite,SWT.NONE);
		durationExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite durationValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		GridData durationValueGridData = new GridData(GridData.FILL_HORIZONTAL);
		durationValueComposite.setLayoutData(durationValueGridData);
		// Three columns: label, value text and unit combo.
		durationValueComposite.setLayout(new GridLayout(3, false));
		getWidgetFactory().createCLabel(durationValueComposite,Messages.GradientPropertySection_value);
		durationValueText = getWidgetFactory().createText(durationValueComposite,"");
		durationValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Read-only, so only the listed entries can be chosen; refresh selects one by its text
		// through indexOf, so these entries must match the strings getUnit returns.
		unit = new Combo(durationValueComposite,SWT.READ_ONLY);
		unit.add("M");
		unit.add("K");
		unit.add("s");
		unit.add("m");
		unit.add("u");
		unit.add("n");

		this.createSeparator(composite);
		
		Composite powerComposite = getWidgetFactory().createFlatFormComposite(composite);
		powerComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		powerComposite.setLayout(new GridLayout(3, false));
		getWidgetFactory().createCLabel(powerComposite,Messages.GradientPropertySection_power);
		amplitudeExpreText = createExpressionText(powerComposite,SWT.NONE);
		amplitudeExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The sign is kept apart from the expression: refresh strips a leading minus from the
		// model value and records it here as index 1, and index 0 (plus) is the default.
		symbol = new Combo(powerComposite,SWT.READ_ONLY);
		symbol.add("+");
		symbol.add("-");
		symbol.select(0);
		
		Composite powerValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		powerValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		powerValueComposite.setLayout(new GridLayout(3, false));
		getWidgetFactory().createCLabel(powerValueComposite,Messages.GradientPropertySection_value);
		amplitudeValueText = getWidgetFactory().createText(powerValueComposite,"");
		amplitudeValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Static suffix label; the amplitude value has no unit combo.
		getWidgetFactory().createCLabel(powerValueComposite,"%");
		
		this.createSeparator(composite);
		
		Composite channelComposite = getWidgetFactory().createFlatFormComposite(composite);
		channelComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		channelComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(channelComposite,Messages.GradientPropertySection_channel);
		channelText = getWidgetFactory().createText(channelComposite,"");
		channelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Display only: no listener is attached, and refresh writes the model's channel into it.
		channelText.setEditable(false);

		Composite alignComposite = getWidgetFactory().createFlatFormComposite(composite);
		alignComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		alignComposite.setLayout(new GridLayout(4, false));
		getWidgetFactory().createCLabel(alignComposite,Messages.GradientPropertySection_align);
		// All three radios share alignComposite, so SWT lets only one of them be selected at a
		// time.
		leftButton = getWidgetFactory().createButton(alignComposite,Messages.GradientPropertySection_left,SWT.RADIO);
		midButton = getWidgetFactory().createButton(alignComposite,Messages.GradientPropertySection_middle,SWT.RADIO);
		rightButton = getWidgetFactory().createButton(alignComposite,Messages.GradientPropertySection_right,SWT.RADIO);
	
		// Must run after every widget above exists, since initEvents dereferences these fields.
		this.initEvents();
	}
	
	/**
	 * 添加事件
	 */
	private void initEvents(){
		// Confirming the duration expression goes to DurationChangeListener with the value text,
		// the unit combo and the Gradient duration feature; the modify listener below keeps the
		// value text tracking the expression while it is edited.
		this.durationExpreText.setConfirmListener(new DurationChangeListener(this.durationValueText, this.unit, SequencePackage.eINSTANCE
				.getGradient_Duration()));
		this.durationExpreText.addModifyListener(new ExpressionTextModifyListener(this.durationValueText));
		Listener durationValueChangeListener = new DurationValueListener(unit,SequencePackage.eINSTANCE
				.getGradient_Duration());
		// One listener instance serves both key presses and focus loss on the value text.
		this.durationValueText.addListener(SWT.KeyDown, durationValueChangeListener);
		this.durationValueText.addListener(SWT.FocusOut, durationValueChangeListener);
		SelectionAdapter unitSelectionAdapter = new TimeUnitSelectionAdapter(this.durationExpreText,this.durationValueText,this.unit);
		this.unit.addSelectionListener(unitSelectionAdapter);
		// The amplitude confirm listener also receives the symbol combo, since the sign is not
		// part of the expression text.
		Listener amplitudeChangeListener = new AmplitudeValueChangeListener(this.amplitudeValueText,SequencePackage.eINSTANCE.getGradient_Amplitude(),symbol);
		this.amplitudeExpreText.setConfirmListener(amplitudeChangeListener);
		Listener amplitudeValueChangeListener = new ValueChangeListener(SequencePackage.eINSTANCE.getGradient_Amplitude());
		this.amplitudeValueText.addListener(SWT.KeyDown, amplitudeValueChangeListener);
		this.amplitudeValueText.addListener(SWT.FocusOut, amplitudeValueChangeListener);
		this.amplitudeExpreText.addModifyListener(new ExpressionTextModifyListener(amplitudeValueText));
		SelectionAdapter symbolSelectionAdapter = new AmplitudeItemSelectionAdapter(this.amplitudeExpreText,this.symbol,SequencePackage.eINSTANCE.getGradient_Amplitude());
		this.symbol.addSelectionListener(symbolSelectionAdapter);
		// One adapter instance is shared by all three alignment radios.
		SelectionAdapter alignSelectionAdapter = new AlignSelectionAdapter(leftButton,midButton,SequencePackage.eINSTANCE.getElement_Align());
		this.leftButton.addSelectionListener(alignSelectionAdapter);
		this.midButton.addSelectionListener(alignSelectionAdapter);
		this.rightButton.addSelectionListener(alignSelectionAdapter);
	}
	
	/**
	 * Reloads every widget from the model. The editors follow the model's editability before the
	 * model check, so this holds even with no model.
	 */
	@Override
	public void refresh() {
		super.refresh();
		boolean editAble = this.isEditAble();
		this.durationExpreText.setEnabled(editAble);
		this.durationValueText.setEnabled(editAble);
		this.unit.setEnabled(editAble);
		this.amplitudeExpreText.setEnabled(editAble);
		this.amplitudeValueText.setEnabled(editAble);
		this.symbol.setEnabled(editAble);
		this.leftButton.setEnabled(editAble);
		this.midButton.setEnabled(editAble);
		this.rightButton.setEnabled(editAble);
		Gradient gradient = (Gradient) getSemanticModel();
		if (gradient == null) {
			return;
		}
		// Each value text also follows its expression: its modify listener is run on the text
		// shown now, and a setText below that changes an expression runs it again.
		this.durationExpreText.notifyListeners(SWT.Modify, null);
		this.amplitudeExpreText.notifyListeners(SWT.Modify, null);
		
		// The stored duration expression is evaluated and parsed back to a double; if the result's
		// string is not a number, Double.valueOf throws NumberFormatException and refresh stops
		// here.
		double duration = Double.valueOf(getValueOfExpre(gradient.getDuration()).toString());
		
		// This local String shadows the unit combo field, which is reached below only as
		// this.unit.
		String unit = getUnit(duration);
		
		SequenceCoreUtil.setText(this.durationExpreText, gradient.getDuration());
		// The value text shows the duration converted into the chosen unit, while the expression
		// text keeps the raw model string.
		SequenceCoreUtil.setText(this.durationValueText, String.valueOf(this.convert2ActualValue(duration, unit)));
		
		// Example: a stored amplitude of " -30 " trims to "-30", selects the minus entry and
		// leaves "30" as the expression text; "30" selects plus and is kept whole. Only one
		// leading minus is removed.
		String expreText = gradient.getAmplitude().trim();
		if(expreText.startsWith("-")){
			this.symbol.select(1);
			expreText = expreText.substring(1);
		}else{
			this.symbol.select(0);
		}
		SequenceCoreUtil.setText(this.amplitudeExpreText, expreText);
		// Evaluated from the widget's text after the sign was removed, so the value shown is the
		// magnitude.
		SequenceCoreUtil.setText(this.amplitudeValueText, getValueOfExpre(amplitudeExpreText.getText()).toString());
		
		SequenceCoreUtil.setText(this.channelText, gradient.getChannel());
		Align align = gradient.getAlign();
		SequenceCoreUtil.setAlignButton(align, leftButton, midButton, rightButton);
		
		// Done last with the local unit string; if that text is not in the combo, indexOf gives
		// -1, SWT ignores the select and the previous choice stays.
		this.unit.select(this.unit.indexOf(unit));
	}

}
