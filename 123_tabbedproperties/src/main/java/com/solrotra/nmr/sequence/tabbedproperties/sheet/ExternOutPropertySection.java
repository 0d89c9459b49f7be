/*
 * Builds and fills the property tab for an ExternOut element. createControls lays out the duration
 * expression, its numeric value with a unit combo, the read-only port and channel fields, and
 * three align radio buttons, then initEvents wires the listeners. refresh later copies the bound
 * model into those widgets, so createControls must run before any refresh. The duration appears
 * twice: as the stored expression, and as a number in the unit that getUnit picks, with the combo
 * set to match.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.ExternOut;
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
 * Relies on the base section for the widget factory, the bound semantic model, its editability,
 * and the duration helpers getValueOfExpre, getUnit and convert2ActualValue.
 */
public class ExternOutPropertySection extends BaseSequencePropertySection {

	/**
	 * Holds the duration exactly as the model stores it; durationValueText shows its evaluated
	 * number scaled to the selected unit.
	 */
	private ExpressionText durationExpreText;
	private Text durationValueText;
	private Text port0Text;
	private Text port1Text;
	private Text channelText;
	/**
	 * Holds six fixed labels added in createControls; refresh selects whichever one getUnit
	 * returns.
	 */
	private Combo unit;
	private Button leftButton;
	private Button midButton;
	private Button rightButton;

	@Override
	public void refresh() {
		super.refresh();
		// Controls follow the model's editability here. This runs
		// before the null check, so it applies even when no model is bound.
		boolean editAble = isEditAble();
		durationExpreText.setEnabled(editAble);
		durationValueText.setEnabled(editAble);
		unit.setEnabled(editAble);
		leftButton.setEnabled(editAble);
		midButton.setEnabled(editAble);
		rightButton.setEnabled(editAble);

		port0Text.setEnabled(editAble);
		port1Text.setEnabled(editAble);

		// The cast assumes the bound model is an ExternOut; any other type throws
		// ClassCastException here.
		ExternOut delay = (ExternOut) getSemanticModel();
		if (delay == null) {
			return;
		}
		// Each value text also follows its expression: its modify listener is run on the text
		// shown now, and a setText below that changes an expression runs it again.
		durationExpreText.notifyListeners(SWT.Modify, null);

		// The expression value goes through its string form. A form that is not a number makes
		// Double.valueOf throw NumberFormatException, so refresh stops before any text is set.
		double duration = Double.valueOf(getValueOfExpre(delay.getDuration()).toString());
		// This local String shadows the unit combo field, which is why the combo is reached later
		// through this.unit.
		String unit = getUnit(duration);

		SequenceCoreUtil.setText(durationExpreText, delay.getDuration());
		// String.valueOf prints a Java double, so 2.5 shows as "2.5" and 1.0E-8 keeps exponent
		// form.
		SequenceCoreUtil.setText(durationValueText, String.valueOf(convert2ActualValue(duration, unit)));
		SequenceCoreUtil.setText(channelText, delay.getChannel());
		SequenceCoreUtil.setText(port0Text, delay.getPort0());
		SequenceCoreUtil.setText(port1Text, delay.getPort1());

		Align align = delay.getAlign();
		SequenceCoreUtil.setAlignButton(align, leftButton, midButton, rightButton);

		// indexOf returns -1 for a label not among the six, and SWT ignores an out-of-range
		// select, so the combo keeps its previous choice.
		this.unit.select(this.unit.indexOf(unit));
	}

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		// A single column stacks each labelled row under the one before.
		composite.setLayout(new GridLayout(1, true));

		// duration
		Composite durationComposite = getWidgetFactory().createFlatFormComposite(composite);
		durationComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		durationComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(durationComposite, Messages.DelayPropertySection_duration);
		durationExpreText = createExpressionText(durationComposite, 0);
		durationExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// duration value
		Composite durationValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		durationValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns hold the label, the value text and the unit combo on one row.
		durationValueComposite.setLayout(new GridLayout(3, false));
		getWidgetFactory().createCLabel(durationValueComposite, Messages.DelayPropertySection_value);
		durationValueText = getWidgetFactory().createText(durationValueComposite, "");
		durationValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// READ_ONLY limits the choice to the listed labels. SWT.NULL is zero and adds no style.
		unit = new Combo(durationValueComposite, SWT.NULL | SWT.READ_ONLY);
		unit.add("M");
		unit.add("K");
		unit.add("s");
		unit.add("m");
		unit.add("u");
		unit.add("n");

		createSeparator(composite);

		// port 0
		Composite portComposite = getWidgetFactory().createFlatFormComposite(composite);
		portComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		portComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(portComposite, "Port0:");
		port0Text = getWidgetFactory().createText(portComposite, "");
		port0Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The port and channel fields are display only. refresh toggles enablement for the ports
		// but never for channelText.
		port0Text.setEditable(false);

		// port 1
		Composite port1Composite = getWidgetFactory().createFlatFormComposite(composite);
		port1Composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		port1Composite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(port1Composite, "Port1:");
		port1Text = getWidgetFactory().createText(port1Composite, "");
		port1Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		port1Text.setEditable(false);

		// channel
		Composite channelComposite = getWidgetFactory().createFlatFormComposite(composite);
		channelComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		channelComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(channelComposite, Messages.DelayPropertySection_channel);
		channelText = getWidgetFactory().createText(channelComposite, "");
		channelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		channelText.setEditable(false);

		// align
		Composite alignComposite = getWidgetFactory().createFlatFormComposite(composite);
		alignComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Four columns put the label and all three radio buttons on a single row.
		alignComposite.setLayout(new GridLayout(4, false));

		getWidgetFactory().createCLabel(alignComposite, Messages.DelayPropertySection_align);
		leftButton = getWidgetFactory().createButton(alignComposite, Messages.DelayPropertySection_left, SWT.RADIO);
		midButton = getWidgetFactory().createButton(alignComposite, Messages.DelayPropertySection_middle, SWT.RADIO);
		rightButton = getWidgetFactory().createButton(alignComposite, Messages.DelayPropertySection_right, SWT.RADIO);

		// This must come last because initEvents reads every widget field assigned above.
		initEvents();
	}

	private void initEvents() {
		// The confirm listener is given the value text, the combo and the ExternOut Duration
		// feature, so a confirmed expression can reach the model and the value row.
		durationExpreText.setConfirmListener(new DurationChangeListener(durationValueText, unit,
				SequencePackage.eINSTANCE.getExternOut_Duration()));
		// This keeps the value text tied to expression edits; refresh fires it by hand as well.
		durationExpreText.addModifyListener(new ExpressionTextModifyListener(durationValueText));

		Listener durationValueChangeListener = new DurationValueListener(this.unit,
				SequencePackage.eINSTANCE.getExternOut_Duration());
		// A single listener instance serves both KeyDown and FocusOut, so both events take the
		// same path to the Duration feature.
		durationValueText.addListener(SWT.KeyDown, durationValueChangeListener);
		durationValueText.addListener(SWT.FocusOut, durationValueChangeListener);

		// A unit change can touch both duration texts and the combo itself.
		SelectionAdapter unitSelectionAdapter = new TimeUnitSelectionAdapter(durationExpreText, durationValueText, unit);
		unit.addSelectionListener(unitSelectionAdapter);

		// Element_Align is the align feature declared on the Element type. One adapter serves all
		// three radios, though its constructor receives only the left and middle buttons.
		SelectionAdapter alignSelectionAdapter = new AlignSelectionAdapter(leftButton, midButton,
				SequencePackage.eINSTANCE.getElement_Align());
		leftButton.addSelectionListener(alignSelectionAdapter);
		midButton.addSelectionListener(alignSelectionAdapter);
		rightButton.addSelectionListener(alignSelectionAdapter);
	}

}
