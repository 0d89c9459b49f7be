/*
 * Builds and refreshes the property section for a Shim element. The section holds a duration
 * expression with its computed value and a unit combo, the shim channel and shim value
 * expressions, a display-only channel field, and three alignment radio buttons. createControls
 * lays out the widgets and then calls initEvents, which attaches listeners that write the
 * duration, shim channel, shim value and alignment back to the model through SequencePackage
 * features. refresh copies the model's values into those same widget fields. initEvents must
 * therefore run only after every widget field is assigned.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.Shim;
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

public class ShimPropertySection extends BaseSequencePropertySection {
	/**
	 * Confirming this expression sends it to the Shim duration feature, and editing it updates
	 * durationValueText.
	 */
	private ExpressionText durationExpreText;
	private Text durationValueText;
	/**
	 * Offers unit letters in the order added; refresh selects by indexOf of the letter getUnit
	 * returns, so that letter must be one of these six entries.
	 */
	private Combo unit;
	private Text shimChannelText;
	private Text shimValueText;
	private	Text channelText;
	private	Button leftButton;
	private Button midButton;
	private Button rightButton;

	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		// A single equal-width column stacks each row composite below the previous one.
		composite.setLayout(new GridLayout(1, true));
		
		
		Composite durationComposite = getWidgetFactory().createFlatFormComposite(composite);
		durationComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two columns: a label and the expression text, which stretches to fill the row.
		durationComposite.setLayout(new GridLayout(2, false));
		
		getWidgetFactory().createCLabel(durationComposite, Messages.ShimPropertySection_duration);
		durationExpreText = createExpressionText(durationComposite, 0);
		durationExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		
		Composite durationValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		durationValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns: a label, the stretching value text and the unit combo.
		durationValueComposite.setLayout(new GridLayout(3, false));
		
		getWidgetFactory().createCLabel(durationValueComposite, Messages.ShimPropertySection_value);
		durationValueText = getWidgetFactory().createText(durationValueComposite, "");
		durationValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// READ_ONLY limits the user to the listed letters, which the unit selection listener and
		// refresh rely on.
		unit = new Combo(durationValueComposite, SWT.READ_ONLY);
		unit.add("M");
		unit.add("K");
		unit.add("s");
		unit.add("m");
		unit.add("u");
		unit.add("n");
		
		createSeparator(composite);
		
		Composite powerComposite = getWidgetFactory().createFlatFormComposite(composite);
		powerComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		powerComposite.setLayout(new GridLayout(2, false));
		
		getWidgetFactory().createCLabel(powerComposite, Messages.ShimPropertySection_shimchannel);
		shimChannelText = createExpressionText(powerComposite, 0);
		shimChannelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite powerValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		powerValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		powerValueComposite.setLayout(new GridLayout(3, false));
		
		getWidgetFactory().createCLabel(powerValueComposite, Messages.ShimPropertySection_shimvalue);
		shimValueText = getWidgetFactory().createText(powerValueComposite, "");
		shimValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		createSeparator(composite);
		
		Composite channelComposite = getWidgetFactory().createFlatFormComposite(composite);
		channelComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		channelComposite.setLayout(new GridLayout(2, false));
		
		getWidgetFactory().createCLabel(channelComposite, Messages.ShimPropertySection_channel);
		channelText = getWidgetFactory().createText(channelComposite, "");
		channelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Display-only; refresh never enables or disables this field, so it stays read-only
		// whatever the model's editability.
		channelText.setEditable(false);
		
		
		Composite alignComposite = getWidgetFactory().createFlatFormComposite(composite);
		alignComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Four columns place the label and the three alignment radio buttons on one row.
		alignComposite.setLayout(new GridLayout(4, false));
		
		getWidgetFactory().createCLabel(alignComposite, Messages.ShimPropertySection_align);
		
		// The three radio buttons share one parent composite, so SWT treats them as one group and
		// selecting one clears the others.
		leftButton = getWidgetFactory().createButton(alignComposite, Messages.ShimPropertySection_left, SWT.RADIO);
		midButton = getWidgetFactory().createButton(alignComposite, Messages.ShimPropertySection_middle, SWT.RADIO);
		rightButton = getWidgetFactory().createButton(alignComposite, Messages.ShimPropertySection_right, SWT.RADIO);
		
		// Listeners are wired last because initEvents dereferences every widget field created
		// above.
		initEvents();
	}

	private void initEvents() {
		// DurationChangeListener receives the value text, the unit combo and the Shim duration
		// feature, so confirming the expression can update the value shown and the model.
		this.durationExpreText
				.setConfirmListener(new DurationChangeListener(
						this.durationValueText, this.unit, SequencePackage.eINSTANCE.getShim_Duration()));
		this.durationExpreText.addModifyListener(new ExpressionTextModifyListener(this.durationValueText));
		
		
		Listener durationValueChangeListener = new DurationValueListener(this.unit, SequencePackage.eINSTANCE.getShim_Duration());
		// The same listener handles key presses and focus loss, so a typed value can be committed
		// either while typing or when leaving the field.
		this.durationValueText.addListener(SWT.KeyDown, durationValueChangeListener);
		this.durationValueText.addListener(SWT.FocusOut, durationValueChangeListener);
		
		// Changing the unit is handled with access to the expression, the value text and the
		// combo, so the value can be shown again in the chosen unit.
		SelectionAdapter unitSelectionAdapter = new TimeUnitSelectionAdapter(this.durationExpreText, this.durationValueText, this.unit);
		this.unit.addSelectionListener(unitSelectionAdapter);
		
		// One listener class serves both shim expressions; only the model feature passed in
		// differs (see shim value below).
		Listener powerValueChangeListener = new ShimChannelValueChangeListener(SequencePackage.eINSTANCE.getShim_Shimchannel());
		this.shimChannelText.addListener(SWT.KeyDown, powerValueChangeListener);
		this.shimChannelText.addListener(SWT.FocusOut, powerValueChangeListener);
		
		// One adapter instance is shared by all three buttons and is given the left and middle
		// buttons plus the Element align feature.
		SelectionAdapter alignSelectionAdapter = new AlignSelectionAdapter(this.leftButton, this.midButton, SequencePackage.eINSTANCE.getElement_Align());
		this.leftButton.addSelectionListener(alignSelectionAdapter);
		this.midButton.addSelectionListener(alignSelectionAdapter);
		this.rightButton.addSelectionListener(alignSelectionAdapter);
		
		Listener offsetValueChangeListener = new ShimChannelValueChangeListener(SequencePackage.eINSTANCE.getShim_Shimvalue());
		this.shimValueText.addListener(SWT.KeyDown, offsetValueChangeListener);
		this.shimValueText.addListener(SWT.FocusOut, offsetValueChangeListener);
		
	}
	
	/**
	 * Enables the inputs only when the model is editable. A null model leaves every field as it
	 * was.
	 */
	public void refresh() {
		super.refresh();
		// A single editability check drives every input except channelText, which stays read-only.
		boolean editAble = isEditAble();
		this.durationExpreText.setEnabled(editAble);
		this.durationValueText.setEnabled(editAble);
		this.unit.setEnabled(editAble);
		this.shimChannelText.setEnabled(editAble);
		this.shimValueText.setEnabled(editAble);
		this.leftButton.setEnabled(editAble);
		this.midButton.setEnabled(editAble);
		this.rightButton.setEnabled(editAble);
		Shim shim = (Shim) getSemanticModel();
		
		if(shim == null) return;
		// Each value text also follows its expression: its modify listener is run on the text
		// shown now, and a setText below that changes an expression runs it again.
		this.durationExpreText.notifyListeners(SWT.Modify, null);
		
		// The evaluated duration is turned into a string and parsed; a result that is not numeric
		// makes Double.valueOf throw NumberFormatException.
		double duration = Double.valueOf(getValueOfExpre(shim.getDuration()).toString());
		String unit = getUnit(duration);
		
		SequenceCoreUtil.setText(durationExpreText, shim.getDuration());
		// Written after the expression, so this converted value is what the value text shows even
		// if setting the expression ran its modify listener.
		SequenceCoreUtil.setText(durationValueText, String.valueOf(convert2ActualValue(duration, unit)));
		SequenceCoreUtil.setText(shimChannelText, shim.getShimchannel());
		SequenceCoreUtil.setText(shimValueText, shim.getShimvalue());
		SequenceCoreUtil.setText(channelText, shim.getChannel());
		
		Align align = shim.getAlign();
		SequenceCoreUtil.setAlignButton(align, leftButton, midButton, rightButton);
		
		// The combo is set last, to the unit getUnit chose for the duration's magnitude.
		this.unit.select(this.unit.indexOf(unit));
	}
}
