/*
 * Builds and drives the property page for an Acquire element of a pulse sequence. createControls
 * stacks rows of widgets: duration, phase and points each as an expression field with a value
 * field beneath it, then the filter hold-on and reset combos, a read-only channel field and three
 * alignment radio buttons. initEvents then attaches listeners, each carrying the Acquire feature
 * it stands for. refresh later copies the model into those widgets, so createControls must have
 * run first; all three methods share the widget fields.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.Acquire;
import com.solrotra.nmr.sequence.Align;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class AcquirePropertySection extends BaseSequencePropertySection {

	/**
	 * Duration and points use ExpressionText, which takes a confirm listener, while phase uses a
	 * plain Text and so gets KeyDown and FocusOut listeners in initEvents instead.
	 */
	private ExpressionText durationExpreText;
	private Text durationValueText;
	private Text phaseExpreText;
	private Text phaseValueText;
	private ExpressionText pointsExpreText;
	private Text pointsValueText;
	/**
	 * Unit prefix for the duration value; refresh picks the item whose text equals getUnit's
	 * result, so that result must be one of the six strings added in createControls.
	 */
	private Combo unit;

	/**
	 * Kept as fields, together with the filter composite and its separator, so refresh can hide
	 * the whole filter block.
	 */
	private Combo filterHoldonCombo;
	private Combo filterResetCombo;
	private Label filterSeparator;
	private Composite filterComposite;

	private Text channelText;

	private Button leftButton;
	private Button midButton;
	private Button rightButton;

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		// Must come first: the base call sets up the page whose widget factory every
		// getWidgetFactory call below uses.
		super.createControls(parent, aTabbedPropertySheetPage);

		// duration value
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		composite.setLayout(new GridLayout(1, true));

		Composite durationComposite = getWidgetFactory().createFlatFormComposite(composite);
		durationComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two columns: the label, then the expression field stretched to fill the width.
		durationComposite.setLayout(new GridLayout(2, false));

		getWidgetFactory().createCLabel(durationComposite, Messages.AcquirePropertySection_duration);
		durationExpreText = createExpressionText(durationComposite, SWT.NONE);
		durationExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite durationValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		durationValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		durationValueComposite.setLayout(new GridLayout(3, false));

		getWidgetFactory().createCLabel(durationValueComposite, Messages.AcquirePropertySection_value);
		durationValueText = getWidgetFactory().createText(durationValueComposite, "");
		durationValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Read-only, so only these items can be chosen; the order they are added in sets the
		// indexes that refresh looks up by text.
		unit = new Combo(durationValueComposite, SWT.READ_ONLY);
		unit.add("M");
		unit.add("K");
		unit.add("s");
		unit.add("m");
		unit.add("u");
		unit.add("n");

		createSeparator(composite);

		// additional phase
		Composite phaseComposite = getWidgetFactory().createFlatFormComposite(composite);
		phaseComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		phaseComposite.setLayout(new GridLayout(2, false));

		getWidgetFactory().createCLabel(phaseComposite, Messages.AcquirePropertySection_phase);
		phaseExpreText = getWidgetFactory().createText(phaseComposite, "");
		phaseExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite phaseValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		phaseValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		phaseValueComposite.setLayout(new GridLayout(2, false));

		getWidgetFactory().createCLabel(phaseValueComposite, Messages.AcquirePropertySection_value);
		phaseValueText = getWidgetFactory().createText(phaseValueComposite, "");
		phaseValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		createSeparator(composite);

		// points
		Composite pointsComposite = getWidgetFactory().createFlatFormComposite(composite);
		pointsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pointsComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(pointsComposite, Messages.AcquirePropertySection_points);
		pointsExpreText = createExpressionText(pointsComposite, SWT.NONE);
		pointsExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite pointsValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		pointsValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns here as well, with a fixed point label where the duration row has its unit
		// combo.
		pointsValueComposite.setLayout(new GridLayout(3, false));
		getWidgetFactory().createCLabel(pointsValueComposite, Messages.AcquirePropertySection_value);
		pointsValueText = getWidgetFactory().createText(pointsValueComposite, "");
		pointsValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		getWidgetFactory().createCLabel(pointsValueComposite, "point");
		
		createSeparator(composite);

		// Filter Holdon
		filterComposite = getWidgetFactory().createFlatFormComposite(composite);
		filterComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two columns, so the hold-on and reset pairs fall on two rows of label and combo.
		filterComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(filterComposite, "FilterHoldon:");
		filterHoldonCombo = new Combo(filterComposite, SWT.READ_ONLY);
		filterHoldonCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// These items are the same strings that refresh compares the model values with and passes
		// to setText.
		filterHoldonCombo.add("false");
		filterHoldonCombo.add("true");

		// Filter Reset
		getWidgetFactory().createCLabel(filterComposite, "FilterReset:");
		filterResetCombo = new Combo(filterComposite, SWT.READ_ONLY);
		filterResetCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		filterResetCombo.add("false");
		filterResetCombo.add("true");

		// Kept so refresh can hide this separator together with the filter rows.
		filterSeparator = createSeparator(composite);

		// channel name
		Composite channelComposite = getWidgetFactory().createFlatFormComposite(composite);
		channelComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		channelComposite.setLayout(new GridLayout(2, false));

		getWidgetFactory().createCLabel(channelComposite, Messages.AcquirePropertySection_channel);
		channelText = getWidgetFactory().createText(channelComposite, "");
		channelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Read-only and left out of both initEvents and the enabling in refresh, so the channel
		// can only be viewed here.
		channelText.setEditable(false);

		// align
		Composite alignComposite = getWidgetFactory().createFlatFormComposite(composite);
		alignComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Four columns: the label, then the three radio buttons side by side, which SWT treats as
		// one radio group because they share a parent.
		alignComposite.setLayout(new GridLayout(4, false));
		getWidgetFactory().createCLabel(alignComposite, Messages.AcquirePropertySection_align);
		leftButton = getWidgetFactory().createButton(alignComposite, Messages.AcquirePropertySection_left, SWT.RADIO);
		midButton = getWidgetFactory().createButton(alignComposite, Messages.AcquirePropertySection_middle, SWT.RADIO);
		rightButton = getWidgetFactory().createButton(alignComposite, Messages.AcquirePropertySection_right, SWT.RADIO);

		// Runs last because it wires listeners to every widget created above.
		initEvents();
	}

	/**
	 * Each row gets two listeners, one on its expression field and one on its value field, both
	 * built with the same Acquire feature from SequencePackage. Each value field is also passed to
	 * its expression's modify listener, and the unit combo's listener receives both duration
	 * fields.
	 */
	private void initEvents() {
		// duration
		durationExpreText
				.setConfirmListener(new DurationChangeListener(durationValueText, unit, SequencePackage.eINSTANCE.getAcquire_Duration()));

		durationExpreText.addModifyListener(new ExpressionTextModifyListener(durationValueText));

		Listener durationValueChangeListener = new DurationValueListener(unit, SequencePackage.eINSTANCE.getAcquire_Duration());

		durationValueText.addListener(SWT.KeyDown, durationValueChangeListener);
		durationValueText.addListener(SWT.FocusOut, durationValueChangeListener);

		SelectionAdapter unitSelectionAdapter = new TimeUnitSelectionAdapter(durationExpreText, durationValueText, unit);
		unit.addSelectionListener(unitSelectionAdapter);

		// 相位
		Listener phaseChangeListener = new PhaseChangeListener(phaseValueText, SequencePackage.eINSTANCE.getAcquire_Phase());

		phaseExpreText.addListener(SWT.KeyDown, phaseChangeListener);
		phaseExpreText.addListener(SWT.FocusOut, phaseChangeListener);

		Listener phaseValueChangeListener = new PhaseValueChangeListener(SequencePackage.eINSTANCE.getAcquire_Phase());

		phaseValueText.addListener(SWT.KeyDown, phaseValueChangeListener);
		phaseValueText.addListener(SWT.FocusOut, phaseValueChangeListener);

		phaseExpreText.addModifyListener(new PhaseExpressionTextModifyListener(phaseValueText));

		// Points
		Listener pointsChangeListener = new ExpreChangeListener(pointsValueText, SequencePackage.eINSTANCE.getAcquire_Points());

		pointsExpreText.setConfirmListener(pointsChangeListener);

		Listener offsetValueChangeListener = new ValueChangeListener(SequencePackage.eINSTANCE.getAcquire_Points());

		pointsValueText.addListener(SWT.KeyDown, offsetValueChangeListener);
		pointsValueText.addListener(SWT.FocusOut, offsetValueChangeListener);

		pointsExpreText.addModifyListener(new ExpressionTextModifyListener(pointsValueText));

		// filter holdon
		SelectionAdapter filterholdonSelectionAdapter = new FilterItemSelectionAdapter(filterHoldonCombo,
				SequencePackage.eINSTANCE.getAcquire_Filterholdon());
		// Hold-on and reset use the same adapter class, each instance bound to its own combo and
		// Acquire feature.
		filterHoldonCombo.addSelectionListener(filterholdonSelectionAdapter);

		// filter reset
		SelectionAdapter filterresetSelectionAdapter = new FilterItemSelectionAdapter(filterResetCombo,
				SequencePackage.eINSTANCE.getAcquire_Filterreset());
		filterResetCombo.addSelectionListener(filterresetSelectionAdapter);

		// align
		SelectionAdapter alignSelectionAdapter = new AlignSelectionAdapter(leftButton, midButton,
				SequencePackage.eINSTANCE.getElement_Align());

		leftButton.addSelectionListener(alignSelectionAdapter);
		midButton.addSelectionListener(alignSelectionAdapter);
		rightButton.addSelectionListener(alignSelectionAdapter);

	}

	@Override
	public void refresh() {
		super.refresh();

		// The input controls follow the model's editability before any values are filled in.
		boolean editAble = isEditAble();
		durationExpreText.setEnabled(editAble);
		durationValueText.setEnabled(editAble);
		phaseExpreText.setEnabled(editAble);
		phaseValueText.setEnabled(editAble);
		pointsExpreText.setEnabled(editAble);
		pointsValueText.setEnabled(editAble);

		leftButton.setEnabled(editAble);
		midButton.setEnabled(editAble);
		rightButton.setEnabled(editAble);

		unit.setEnabled(editAble);
		filterHoldonCombo.setEnabled(editAble);
		filterResetCombo.setEnabled(editAble);

		// With no model the method returns after the enabling above, so the widgets keep whatever
		// values the previous refresh left in them.
		Acquire acquire = (Acquire) getSemanticModel();
		if (acquire == null) {
			return;
		}
		// Each value text also follows its expression: its modify listener is run on the text
		// shown now, and a setText below that changes an expression runs it again.
		durationExpreText.notifyListeners(SWT.Modify, null);
		phaseExpreText.notifyListeners(SWT.Modify, null);
		pointsExpreText.notifyListeners(SWT.Modify, null);

		// Computed from the model's duration expression before any text is set; Double.valueOf
		// throws NumberFormatException if the evaluated result's string is not a number.
		double duration = Double.valueOf(getValueOfExpre(acquire.getDuration()).toString());

		// This local String hides the unit combo field, which is why the combo is reached as
		// this.unit at the end.
		String unit = getUnit(duration);

		// duration
		SequenceCoreUtil.setText(durationExpreText, acquire.getDuration());

		// Shows the duration rescaled to the chosen unit, so the value field matches the prefix
		// selected at the end of this method.
		SequenceCoreUtil.setText(durationValueText, String.valueOf(convert2ActualValue(duration, unit)));

		// 附加相位
		SequenceCoreUtil.setText(phaseExpreText, acquire.getPhase());

		// Reads the expression field just filled from the model, so it must follow the setText
		// above it.
		SequenceCoreUtil.setText(phaseValueText, getPhase(phaseExpreText.getText()));

		// Points
		SequenceCoreUtil.setText(pointsExpreText, acquire.getPoints());

		// The same order rule as for phase: the points value is evaluated from the text just set.
		SequenceCoreUtil.setText(pointsValueText, getValueOfExpre(pointsExpreText.getText()).toString());

		// channel
		SequenceCoreUtil.setText(channelText, acquire.getChannel());
		// align
		Align align = acquire.getAlign();
		SequenceCoreUtil.setAlignButton(align, leftButton, midButton, rightButton);

		

		// filter holdon / reset, hidden when both are off
		boolean filterHidden = acquire.getFilterholdon().equals("false") && acquire.getFilterreset().equals("false");
		// filterHidden is true only when both values are the string false; with hold-on true and
		// reset false, for instance, the block stays shown.
		filterComposite.setVisible(!filterHidden);
		filterSeparator.setVisible(!filterHidden);
		((GridData) filterComposite.getLayoutData()).exclude = filterHidden;
		((GridData) filterSeparator.getLayoutData()).exclude = filterHidden;

		// Setting exclude does not move the other rows by itself; laying out the parent again
		// closes or reopens the gap the hidden rows leave.
		filterComposite.getParent().layout();
		// On this read-only combo, setText selects the item with that text, so the model values
		// need to match one of the added strings.
		filterHoldonCombo.setText(acquire.getFilterholdon());

		filterResetCombo.setText(acquire.getFilterreset());

		// Selecting by index from code does not fire the combo's selection listeners, so refresh
		// does not run the unit adapter; if the unit string is not among the items, indexOf gives
		// -1 and select ignores it.
		this.unit.select(this.unit.indexOf(unit));
	}
}
