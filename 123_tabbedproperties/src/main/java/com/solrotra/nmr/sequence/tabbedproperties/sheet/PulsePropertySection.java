/*
 * Builds and drives the property tab for one pulse. For duration, power, offset and phase it shows
 * an expression field above a field holding the value computed from it. It also shows a read-only
 * channel field and three alignment radio buttons. createControls lays out the widgets and then
 * calls initEvents, which binds listeners for each field to the matching pulse feature. refresh
 * pulls the pulse out of the section's semantic model and repaints the fields from it. Duration is
 * shown scaled by a unit prefix picked from a combo, power carries a dB label and offset a Hz
 * label.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.Pulse;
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

public class PulsePropertySection extends BaseSequencePropertySection {

	/**
	 * Duration expression; its confirm listener is bound to the pulse's duration feature, and its
	 * modify listener is handed durationValueText.
	 */
	private ExpressionText durationExpreText;

	private Text durationValueText;

	/**
	 * Unit prefix for the duration value. The combo is read-only, so only the six entries added in
	 * createControls can be chosen; refresh selects one by the string getUnit returns.
	 */
	private Combo unit;

	private ExpressionText powerExpreText;

	private Text powerValueText;

	private ExpressionText offsetExpreText;

	private Text offsetValueText;

	/**
	 * Unlike the other three expression fields this is a plain Text, so it takes KeyDown and
	 * FocusOut listeners instead of a confirm listener.
	 */
	private Text phaseExpreText;

	private Text phaseValueText;

	/**
	 * Display only: it is made non-editable in createControls, filled from the pulse in refresh
	 * and given no listener.
	 */
	private Text channelText;

	/**
	 * The three alignment radio buttons sit in one composite, so SWT keeps at most one of them
	 * selected; all three share one selection adapter.
	 */
	private Button leftButton;

	private Button midButton;

	private Button rightButton;

	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);

		// The outer single-column grid stacks one row per child composite: each quantity gets an
		// expression row and a value row, with a separator between quantities.
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		composite.setLayout(new GridLayout(1, true));

		Composite durationComposite = getWidgetFactory().createFlatFormComposite(
				composite);
		durationComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Expression rows use two columns, label then field; value rows use three, adding a unit
		// after the field.
		durationComposite.setLayout(new GridLayout(2, false));

		getWidgetFactory().createCLabel(
				durationComposite, Messages.PulsePropertySection_duration);
		durationExpreText = createExpressionText(durationComposite, 0);
		durationExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite durationValueComposite = getWidgetFactory()
				.createFlatFormComposite(composite);
		durationValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		durationValueComposite.setLayout(new GridLayout(3, false));

		getWidgetFactory().createCLabel(
				durationValueComposite, Messages.PulsePropertySection_value);
		durationValueText = getWidgetFactory().createText(durationValueComposite,
				"");
		durationValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The entries' order is what indexOf sees in refresh. A unit string that isn't among them
		// gives -1, which Combo.select ignores, so the previous selection stays.
		unit = new Combo(durationValueComposite, SWT.READ_ONLY);
		unit.add("M");
		unit.add("K");
		unit.add("s");
		unit.add("m");
		unit.add("u");
		unit.add("n");

		createSeparator(composite);

		Composite powerComposite = getWidgetFactory().createFlatFormComposite(
				composite);
		powerComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		powerComposite.setLayout(new GridLayout(2, false));

		getWidgetFactory().createCLabel(powerComposite,
				Messages.PulsePropertySection_power);
		powerExpreText = createExpressionText(powerComposite, 0);
		powerExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite powerValueComposite = getWidgetFactory().createFlatFormComposite(
				composite);
		powerValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		powerValueComposite.setLayout(new GridLayout(3, false));

		getWidgetFactory().createCLabel(
				powerValueComposite, Messages.PulsePropertySection_value);
		powerValueText = getWidgetFactory().createText(powerValueComposite, "");
		powerValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Power and offset have fixed units, so a plain label fills the third column instead of a
		// combo.
		getWidgetFactory().createCLabel(powerValueComposite, "dB");

		createSeparator(composite);

		Composite offsetComposite = getWidgetFactory().createFlatFormComposite(
				composite);
		offsetComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		offsetComposite.setLayout(new GridLayout(2, false));

		getWidgetFactory().createCLabel(
				offsetComposite, Messages.PulsePropertySection_offset);
		offsetExpreText = createExpressionText(offsetComposite, 0);
		offsetExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite offsetValueComposite = getWidgetFactory().createFlatFormComposite(
				composite);
		offsetValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		offsetValueComposite.setLayout(new GridLayout(3, false));

		getWidgetFactory().createCLabel(
				offsetValueComposite, Messages.PulsePropertySection_value);
		offsetValueText = getWidgetFactory().createText(offsetValueComposite, "");
		offsetValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		getWidgetFactory().createCLabel(offsetValueComposite, "Hz");

		createSeparator(composite);

		Composite phaseComposite = getWidgetFactory().createFlatFormComposite(
				composite);
		phaseComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		phaseComposite.setLayout(new GridLayout(2, false));

		getWidgetFactory().createCLabel(phaseComposite,
				Messages.PulsePropertySection_phase);
		phaseExpreText = getWidgetFactory().createText(phaseComposite, "");
		phaseExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite phaseValueComposite = getWidgetFactory().createFlatFormComposite(
				composite);
		phaseValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Phase shows no unit, so its value row has only two columns.
		phaseValueComposite.setLayout(new GridLayout(2, false));

		getWidgetFactory().createCLabel(phaseValueComposite,
				Messages.PulsePropertySection_value);
		phaseValueText = getWidgetFactory().createText(phaseValueComposite, "");
		phaseValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		createSeparator(composite);

		Composite channelComposite = getWidgetFactory().createFlatFormComposite(
				composite);
		channelComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		channelComposite.setLayout(new GridLayout(2, false));

		getWidgetFactory().createCLabel(channelComposite,
				Messages.PulsePropertySection_channel);
		channelText = getWidgetFactory().createText(channelComposite, "");
		channelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		channelText.setEditable(false);

		Composite alignComposite = getWidgetFactory().createFlatFormComposite(
				composite);
		alignComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Four columns put the label and the three radio buttons on one line.
		alignComposite.setLayout(new GridLayout(4, false));

		getWidgetFactory().createCLabel(alignComposite,
				Messages.PulsePropertySection_align);
		leftButton = getWidgetFactory().createButton(alignComposite,
				Messages.PulsePropertySection_left, SWT.RADIO);
		midButton = getWidgetFactory().createButton(alignComposite,
				Messages.PulsePropertySection_middle, SWT.RADIO);
		rightButton = getWidgetFactory().createButton(alignComposite,
				Messages.PulsePropertySection_right, SWT.RADIO);

		// Must run last: the listener constructors are handed the widgets held in the fields, and
		// those are null until the lines above have created them.
		initEvents();
	}

	/**
	 * Duration, power and offset each pair an expression listener with a value-field listener,
	 * both bound to the same pulse feature. Phase follows the same pairing but uses its own
	 * listener types. Each value-field listener is one instance registered for both KeyDown and
	 * FocusOut. Each expression field also gets a modify listener that is handed its value field.
	 */
	private void initEvents() {
		durationExpreText.setConfirmListener(new DurationChangeListener(
				durationValueText, unit, SequencePackage.eINSTANCE
						.getPulse_Duration()));
		durationExpreText
				.addModifyListener(new ExpressionTextModifyListener(durationValueText));

		Listener durationValueChangeListener = new DurationValueListener(unit,
				SequencePackage.eINSTANCE.getPulse_Duration());
		durationValueText.addListener(SWT.KeyDown,
				durationValueChangeListener);
		durationValueText.addListener(SWT.FocusOut, durationValueChangeListener);

		SelectionAdapter unitSelectionAdapter = new TimeUnitSelectionAdapter(
				durationExpreText, durationValueText, unit);
		unit.addSelectionListener(unitSelectionAdapter);

		Listener powerChangeListener = new ExpreChangeListener(powerValueText,
				SequencePackage.eINSTANCE.getPulse_Power());
		powerExpreText.setConfirmListener(powerChangeListener);
		Listener powerValueChangeListener = new ValueChangeListener(
				SequencePackage.eINSTANCE.getPulse_Power());
		powerValueText.addListener(SWT.KeyDown,
				powerValueChangeListener);
		powerValueText.addListener(SWT.FocusOut, powerValueChangeListener);
		powerExpreText
				.addModifyListener(new ExpressionTextModifyListener(powerValueText));

		// One adapter instance serves all three radio buttons, and it is bound to the
		// element-level align feature rather than a pulse feature.
		SelectionAdapter alignSelectionAdapter = new AlignSelectionAdapter(leftButton,
				midButton, SequencePackage.eINSTANCE.getElement_Align());
		leftButton.addSelectionListener(alignSelectionAdapter);
		midButton.addSelectionListener(alignSelectionAdapter);
		rightButton.addSelectionListener(alignSelectionAdapter);

		Listener offsetChangeListener = new ExpreChangeListener(offsetValueText,
				SequencePackage.eINSTANCE.getPulse_Offset());
		offsetExpreText.setConfirmListener(offsetChangeListener);
		Listener offsetValueChangeListener = new ValueChangeListener(
				SequencePackage.eINSTANCE.getPulse_Offset());
		offsetValueText.addListener(SWT.KeyDown,
				offsetValueChangeListener);
		offsetValueText.addListener(SWT.FocusOut, offsetValueChangeListener);
		offsetExpreText
				.addModifyListener(new ExpressionTextModifyListener(offsetValueText));

		Listener phaseChangeListener = new PhaseChangeListener(phaseValueText,
				SequencePackage.eINSTANCE.getPulse_Phase());
		phaseExpreText.addListener(SWT.KeyDown, phaseChangeListener);
		phaseExpreText.addListener(SWT.FocusOut, phaseChangeListener);
		Listener phaseValueChangeListener = new PhaseValueChangeListener(
				SequencePackage.eINSTANCE.getPulse_Phase());
		phaseValueText
				.addListener(SWT.KeyDown, phaseValueChangeListener);
		phaseValueText.addListener(SWT.FocusOut, phaseValueChangeListener);
		phaseExpreText
				.addModifyListener(new PhaseExpressionTextModifyListener(phaseValueText));
	}

	@Override
	public void refresh() {
		super.refresh();
		// The controls follow the model's editability.
		boolean editAble = isEditAble();
		durationExpreText.setEnabled(editAble);
		durationValueText.setEnabled(editAble);
		unit.setEnabled(editAble);
		powerExpreText.setEnabled(editAble);
		powerValueText.setEnabled(editAble);
		offsetExpreText.setEnabled(editAble);
		offsetValueText.setEnabled(editAble);
		phaseExpreText.setEnabled(editAble);
		phaseValueText.setEnabled(editAble);

		// channelText is not in this list, so it keeps the non-editable state set in
		// createControls.
		leftButton.setEnabled(editAble);
		midButton.setEnabled(editAble);
		rightButton.setEnabled(editAble);

		Pulse pulse = (Pulse) getSemanticModel();
		// Enabling above runs even when there is no pulse; only the filling of fields below is
		// skipped.
		if (pulse == null) {
			return;
		}
		// Each value text also follows its expression: its modify listener is run on the text
		// shown now, and a setText below that changes an expression runs it again.
		durationExpreText.notifyListeners(SWT.Modify, null);
		powerExpreText.notifyListeners(SWT.Modify, null);
		offsetExpreText.notifyListeners(SWT.Modify, null);
		phaseExpreText.notifyListeners(SWT.Modify, null);

		// Duration is evaluated from the model's expression, not from the field, because the field
		// is only set further down. A result whose string is not a number makes Double.valueOf
		// throw NumberFormatException, and none of the fields below get set.
		double duration = Double.valueOf(
				getValueOfExpre(pulse.getDuration()).toString()).doubleValue();

		// The string chosen here picks both the scaling done by convert2ActualValue and the combo
		// entry selected at the end.
		String unit = getUnit(duration);

		SequenceCoreUtil.setText(durationExpreText, pulse.getDuration());
		SequenceCoreUtil.setText(durationValueText,
				String.valueOf(convert2ActualValue(duration, unit)));
		// Power, offset and phase evaluate the expression read back from the field just set. Each
		// setText on an expression must therefore come before the line that evaluates it.
		SequenceCoreUtil.setText(powerExpreText, pulse.getPower());
		SequenceCoreUtil.setText(powerValueText, getValueOfExpre(powerExpreText.getText()).toString());
		SequenceCoreUtil.setText(offsetExpreText, pulse.getOffset());
		SequenceCoreUtil.setText(offsetValueText, getValueOfExpre(offsetExpreText.getText()).toString());
		SequenceCoreUtil.setText(phaseExpreText, pulse.getPhase());
		SequenceCoreUtil.setText(phaseValueText, getPhase(phaseExpreText.getText()));
		SequenceCoreUtil.setText(channelText, pulse.getChannel());

		Align align = pulse.getAlign();
		SequenceCoreUtil.setAlignButton(align, leftButton, midButton, rightButton);

		// this.unit is needed because the local String unit shadows the combo field.
		this.unit.select(this.unit.indexOf(unit));
	}

}
