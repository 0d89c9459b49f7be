/*
 * Builds and fills the property tab for a GradUnBlank element: a duration expression, its numeric
 * value with a unit combo, a read-only channel field, and three align radio buttons.
 * createControls creates the widgets and ends by calling initEvents to wire them. refresh copies
 * the bound model into those widgets, so it must not run before createControls.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.GradUnBlank;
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
 * Depends on the base section for the widget factory, the semantic model, editability, and the
 * duration helpers getValueOfExpre, getUnit and convert2ActualValue.
 */
public class GradUnBlankPropertySection extends BaseSequencePropertySection 
{

	/**
	 * Shows the duration expression as stored; durationValueText shows its number in the selected
	 * unit.
	 */
	private ExpressionText durationExpreText;
	private Text durationValueText;
	private Text channelText;
	/**
	 * Six fixed labels; refresh selects the label getUnit picks for the duration.
	 */
	private Combo unit;
	private Button leftButton;
	private Button midButton;
	private Button rightButton;

	@Override
	public void refresh() 
	{
		super.refresh();
		// Controls follow the model's editability here. This runs before
		// the null check, so it also covers an unbound section.
		boolean editAble = isEditAble();
		durationExpreText.setEnabled(editAble);
		durationValueText.setEnabled(editAble);
		unit.setEnabled(editAble);
		leftButton.setEnabled(editAble);
		midButton.setEnabled(editAble);
		rightButton.setEnabled(editAble);
		// The cast throws ClassCastException for any bound model other than a GradUnBlank.
		GradUnBlank delay = (GradUnBlank) getSemanticModel();
		if (delay == null) 
		{
			return;
		}
		// Each value text also follows its expression: its modify listener is run on the text
		// shown now, and a setText below that changes an expression runs it again.
		durationExpreText.notifyListeners(SWT.Modify, null);
		// If the value's string form is not numeric, Double.valueOf throws and no text below gets
		// set.
		double duration = Double.valueOf(getValueOfExpre(delay.getDuration())
				.toString());
		// This local String shadows the combo field, hence this.unit at the end.
		String unit = getUnit(duration);

		SequenceCoreUtil.setText(durationExpreText, delay.getDuration());
		// Printed as a Java double, so for example 1.0E-6 keeps exponent form.
		SequenceCoreUtil.setText(durationValueText, String.valueOf(convert2ActualValue(duration, unit)));
		SequenceCoreUtil.setText(channelText, delay.getChannel());

		Align align = delay.getAlign();
		SequenceCoreUtil.setAlignButton(align, leftButton, midButton, rightButton);

		// indexOf yields -1 for a label not in the list; SWT ignores that select and keeps the
		// prior selection.
		this.unit.select(this.unit.indexOf(unit));
	}

	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) 
	{
		super.createControls(parent, aTabbedPropertySheetPage);
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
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
		// Three columns hold the label, the value text and the unit combo.
		durationValueComposite.setLayout(new GridLayout(3, false));
		getWidgetFactory().createCLabel(durationValueComposite, Messages.DelayPropertySection_value);
		durationValueText = getWidgetFactory().createText(durationValueComposite, "");
		durationValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// READ_ONLY allows only the listed labels; SWT.NULL is zero.
		unit = new Combo(durationValueComposite, SWT.NULL | SWT.READ_ONLY);
		unit.add("M");
		unit.add("K");
		unit.add("s");
		unit.add("m");
		unit.add("u");
		unit.add("n");

		// channel
		Composite channelComposite = getWidgetFactory().createFlatFormComposite(composite);
		channelComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		channelComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(channelComposite, Messages.DelayPropertySection_channel);
		channelText = getWidgetFactory().createText(channelComposite, "");
		channelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The channel is display only and is not toggled by refresh.
		channelText.setEditable(false);

		// align
		Composite alignComposite = getWidgetFactory().createFlatFormComposite(composite);
		alignComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Four columns fit the label and the three radio buttons on one row.
		alignComposite.setLayout(new GridLayout(4, false));

		getWidgetFactory().createCLabel(alignComposite, Messages.DelayPropertySection_align);
		leftButton = getWidgetFactory().createButton(alignComposite, Messages.DelayPropertySection_left, SWT.RADIO);
		midButton = getWidgetFactory().createButton(alignComposite, Messages.DelayPropertySection_middle, SWT.RADIO);
		rightButton = getWidgetFactory().createButton(alignComposite, Messages.DelayPropertySection_right, SWT.RADIO);

		// This comes last because listener setup needs every widget field already assigned.
		initEvents();
	}

	private void initEvents() 
	{
		// Connects confirmation of the expression to the GradUnBlank Duration feature, passing the
		// value text and the combo.
		durationExpreText.setConfirmListener(new DurationChangeListener(durationValueText, unit,
				SequencePackage.eINSTANCE.getGradUnBlank_Duration()));
		durationExpreText.addModifyListener(new ExpressionTextModifyListener(durationValueText));

		Listener durationValueChangeListener = new DurationValueListener(this.unit,
				SequencePackage.eINSTANCE.getGradUnBlank_Duration());
		// One listener instance handles both KeyDown and FocusOut.
		durationValueText.addListener(SWT.KeyDown, durationValueChangeListener);
		durationValueText.addListener(SWT.FocusOut, durationValueChangeListener);

		// A unit change can act on both duration texts and the combo.
		SelectionAdapter unitSelectionAdapter = new TimeUnitSelectionAdapter(durationExpreText, durationValueText, unit);
		unit.addSelectionListener(unitSelectionAdapter);

		// All three radios share one adapter for the Element-level align feature; the constructor
		// gets only the left and middle buttons.
		SelectionAdapter alignSelectionAdapter = new AlignSelectionAdapter(leftButton, midButton,
				SequencePackage.eINSTANCE.getElement_Align());
		leftButton.addSelectionListener(alignSelectionAdapter);
		midButton.addSelectionListener(alignSelectionAdapter);
		rightButton.addSelectionListener(alignSelectionAdapter);
	}

}
