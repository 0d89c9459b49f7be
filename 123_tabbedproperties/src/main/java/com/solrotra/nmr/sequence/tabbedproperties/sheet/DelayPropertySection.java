/*
 * Builds and fills the property page for a delay element: a duration expression, a value field
 * scaled by a unit combo, a read-only channel field and three alignment radio buttons.
 * createControls lays out the widgets and then calls initEvents, which ties the expression, the
 * value text and the unit combo to duration listeners and the buttons to the align feature.
 * refresh sets the enabled state of the editable controls. For a selected delay it then evaluates
 * the model's duration, lets getUnit choose a unit for it, shows the converted value and selects
 * that unit in the combo.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.Delay;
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
 * 延时属性框
 * 
 */
public class DelayPropertySection extends BaseSequencePropertySection {

	private ExpressionText durationExpreText;

	private Text durationValueText;

	private Text channelText;

	/**
	 * Unit for the displayed duration value; refresh declares a local String with the same name,
	 * so there the combo is reached only as this.unit.
	 */
	private Combo unit;

	private Button leftButton;

	private Button midButton;

	private Button rightButton;

	public DelayPropertySection() {
		super();
	}

	@Override
	public void refresh() {
		super.refresh();
		// The unit combo follows the expression's editability, so a read-only delay cannot be
		// rescaled.
		boolean editAble = this.isEditAble();
		durationExpreText.setEnabled(editAble);
		durationValueText.setEnabled(editAble);
		unit.setEnabled(editAble);

		leftButton.setEnabled(editAble);
		midButton.setEnabled(editAble);
		rightButton.setEnabled(editAble);
		// 得到当前编辑的部件
		Delay delay = (Delay) this.getSemanticModel();
		// 如果为空
		if (delay == null) {
			return;
		}
		// Each value text also follows its expression: its modify listener is run on the text
		// shown now, and a setText below that changes an expression runs it again.
		durationExpreText.notifyListeners(SWT.Modify, null);

		// The value comes from the model's duration rather than the text field, which is only
		// rewritten below; Double.valueOf throws NumberFormatException if the evaluated result is
		// not numeric.
		double value = Double.valueOf(this.getValueOfExpre(delay
				.getDuration()).toString());
		String unit = this.getUnit(value);

		SequenceCoreUtil.setText(this.durationExpreText, delay.getDuration());
		// The value text shows the duration rescaled into the chosen unit, while the expression
		// field keeps the model's text as it is.
		SequenceCoreUtil.setText(this.durationValueText, String.valueOf(convert2ActualValue(value, unit)));

		SequenceCoreUtil.setText(this.channelText, delay.getChannel());

		Align align = delay.getAlign();
		SequenceCoreUtil.setAlignButton(align, leftButton, midButton, rightButton);
		
		// Items are matched by exact text, so case matters; a unit not among the six items gives
		// index -1, which Combo.select ignores, so the earlier selection stays.
		this.unit.select(this.unit.indexOf(unit));
	}

	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		composite.setLayout(new GridLayout(1, true));

		Composite durationComposite = getWidgetFactory().createFlatFormComposite(composite);
		durationComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		durationComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(durationComposite, Messages.DelayPropertySection_duration);
		durationExpreText = createExpressionText(durationComposite, SWT.NONE);
		durationExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite durationValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		durationValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		durationValueComposite.setLayout(new GridLayout(3, false));
		getWidgetFactory().createCLabel(durationValueComposite,  Messages.DelayPropertySection_value);
		durationValueText = getWidgetFactory().createText(durationValueComposite, "");
		durationValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Read-only, so only these six strings can be chosen; "M" and "m" are distinct items, and
		// the order here fixes each index used by select in refresh.
		unit = new Combo(durationValueComposite, SWT.READ_ONLY);
		unit.add("M");
		unit.add("K");
		unit.add("s");
		unit.add("m");
		unit.add("u");
		unit.add("n");

		// channel
		Composite channelComposite = getWidgetFactory().createFlatFormComposite(
				composite);
		channelComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		channelComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(channelComposite,  Messages.DelayPropertySection_channel);
		channelText = getWidgetFactory().createText(channelComposite, "");
		channelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		channelText.setEditable(false);

		// align
		Composite alignComposite = getWidgetFactory().createFlatFormComposite(
				composite);
		alignComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		alignComposite.setLayout(new GridLayout(4, false));
		getWidgetFactory().createCLabel(alignComposite,  Messages.DelayPropertySection_align);
		leftButton = getWidgetFactory().createButton(alignComposite,  Messages.DelayPropertySection_left, SWT.RADIO); 
		midButton = getWidgetFactory().createButton(alignComposite, Messages.DelayPropertySection_middle, SWT.RADIO);
		rightButton = getWidgetFactory().createButton(alignComposite, Messages.DelayPropertySection_right, SWT.RADIO);

		// Runs last so that every widget field exists before listeners are attached.
		initEvents();
	}

	private void initEvents() {
		
		// Both the expression's confirm listener and the value text's listener are built with the
		// unit combo and the duration feature, so either field can be used for the duration.
		Listener l = new DurationChangeListener(durationValueText, unit, SequencePackage.eINSTANCE.getDelay_Duration());
		durationExpreText.setConfirmListener(l);
		durationExpreText.addModifyListener(new ExpressionTextModifyListener(durationValueText));
		
		l = new DurationValueListener(unit, SequencePackage.eINSTANCE.getDelay_Duration());
		durationValueText.addListener(SWT.KeyDown, l);
		durationValueText.addListener(SWT.FocusOut, l);

		// Changing the unit notifies an adapter that holds the expression text, the value text and
		// the combo.
		SelectionAdapter sa = new TimeUnitSelectionAdapter(durationExpreText, durationValueText, unit);
		unit.addSelectionListener(sa);
		
		sa = new AlignSelectionAdapter(leftButton, midButton, SequencePackage.eINSTANCE.getElement_Align());
		leftButton.addSelectionListener(sa);
		midButton.addSelectionListener(sa);
		rightButton.addSelectionListener(sa);

	}
}
