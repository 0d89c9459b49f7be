/*
 * Builds and fills a tabbed property section for a shape pulse element. Duration, power, offset
 * and phase are each shown as an expression text over a computed value text, followed by shape,
 * channel and alignment rows. createControls stacks the rows in a one-column grid and ends by
 * calling initEvents, which binds each editable widget to a ShapePulse feature from
 * SequencePackage, so edits flow to the model. refresh flows the other way: it sets the enabled
 * state of the editable controls and then, when a pulse is selected, copies its expressions into
 * the widgets and evaluates each one to fill the matching value text.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.ShapePulse;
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

public class ShapePulsePropertySection extends BaseSequencePropertySection {

	/**
	 * Duration, power and offset use ExpressionText for the expression. Phase uses a plain Text,
	 * so its events are wired with addListener rather than a confirm listener.
	 */
	private ExpressionText durationExpreText;
	private Text durationValueText;
	/**
	 * Read-only combo of duration units, selected by text at the end of refresh.
	 */
	private Combo unit;
	private ExpressionText powerExpreText;
	private Text powerValueText;
	private ExpressionText offsetExpreText;
	private Text offsetValueText;
	private Combo shape;
	private Text phaseExpreText;
	private Text phaseValueText;
	/**
	 * Created non-editable and not included in refresh's enabling, so it only displays the model's
	 * channel.
	 */
	private Text channelText;
	private Button leftButton;
	private Button midButton;
	private Button rightButton;
	
	
	
	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		composite.setLayout(new GridLayout(1, true));
		Composite durationComposite = getWidgetFactory().createFlatFormComposite(composite);
		durationComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		durationComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(durationComposite, Messages.ShapePulsePropertySection_duration);
		durationExpreText = createExpressionText(durationComposite, SWT.NONE);
		durationExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Composite durationValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		durationValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns: the label, the value text and the unit combo.
		durationValueComposite.setLayout(new GridLayout(3, false));
		getWidgetFactory().createCLabel(durationValueComposite, Messages.ShapePulsePropertySection_value);
		durationValueText = getWidgetFactory().createText(durationValueComposite, "");
		durationValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Six units in this fixed order. refresh looks them up by text, so getUnit's result must
		// be one of these strings for a selection to show.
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
		// Only two columns: power has no sign combo here, unlike the gradient section's amplitude
		// row.
		powerComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(powerComposite, Messages.ShapePulsePropertySection_power);
		powerExpreText = createExpressionText(powerComposite, SWT.NONE);
		powerExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Composite powerValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		powerValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns so the "dB" label sits after the value text; the offset value row below
		// does the same with "Hz".
		powerValueComposite.setLayout(new GridLayout(3, false));
		getWidgetFactory().createCLabel(powerValueComposite, Messages.ShapePulsePropertySection_value);
		powerValueText = getWidgetFactory().createText(powerValueComposite, "");
		powerValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		getWidgetFactory().createCLabel(powerValueComposite, "dB");
		
		createSeparator(composite);
		Composite offsetComposite = getWidgetFactory().createFlatFormComposite(composite);
		offsetComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		offsetComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(offsetComposite, Messages.ShapePulsePropertySection_offset);
		offsetExpreText = createExpressionText(offsetComposite, SWT.NONE);
		offsetExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Composite offsetValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		offsetValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		offsetValueComposite.setLayout(new GridLayout(3, false));
		getWidgetFactory().createCLabel(offsetValueComposite, Messages.ShapePulsePropertySection_value);
		offsetValueText = getWidgetFactory().createText(offsetValueComposite, "");
		offsetValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		getWidgetFactory().createCLabel(offsetValueComposite, "Hz");
		
		createSeparator(composite);
		Composite shapeComposite = getWidgetFactory().createFlatFormComposite(composite);
		shapeComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		shapeComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(shapeComposite, Messages.ShapePulsePropertySection_shape);
		shape = new Combo(shapeComposite, SWT.READ_ONLY);
		// Filled from the pulse list of ShapeItemProvider, which is a different list from the one
		// the gradient section uses.
		ShapeItemProvider.setComboItem(shape, ShapeItemProvider.getShapeList(ShapeItemProvider.ShapeType.PULSE));
		
		createSeparator(composite);
		Composite phaseComposite = getWidgetFactory().createFlatFormComposite(composite);
		phaseComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		phaseComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(phaseComposite, Messages.ShapePulsePropertySection_phase);
		// A plain text widget rather than createExpressionText, so it has no confirm listener, and
		// initEvents reacts to its KeyDown and FocusOut events directly.
		phaseExpreText = getWidgetFactory().createText(phaseComposite, "");
		phaseExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Composite phaseValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		phaseValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two columns: the label and the value, with no unit label after the phase value.
		phaseValueComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(phaseValueComposite, Messages.ShapePulsePropertySection_value);
		phaseValueText = getWidgetFactory().createText(phaseValueComposite, "");
		phaseValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		createSeparator(composite);
		Composite channelComposite = getWidgetFactory().createFlatFormComposite(composite);
		channelComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		channelComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(channelComposite, Messages.ShapePulsePropertySection_channel);
		channelText = getWidgetFactory().createText(channelComposite, "");
		channelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Made read-only here, and initEvents attaches no listener to it.
		channelText.setEditable(false);
		
		Composite alignComposite = getWidgetFactory().createFlatFormComposite(composite);
		alignComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Four columns for the label and the three alignment radios.
		alignComposite.setLayout(new GridLayout(4, false));
		getWidgetFactory().createCLabel(alignComposite, Messages.ShapePulsePropertySection_align);
		leftButton = getWidgetFactory().createButton(alignComposite, Messages.ShapePulsePropertySection_left, SWT.RADIO);
		midButton = getWidgetFactory().createButton(alignComposite, Messages.ShapePulsePropertySection_middle, SWT.RADIO);
		rightButton = getWidgetFactory().createButton(alignComposite, Messages.ShapePulsePropertySection_right, SWT.RADIO);
		
		
		// Must run after every widget above exists, since initEvents dereferences each field.
		initEvents();
	}


	/**
	 * Each quantity is bound to one ShapePulse feature from SequencePackage at two points: the
	 * expression widget and the value widget each get a listener for that feature, and the
	 * expression's modify listener is handed the value text it drives.
	 */
	private void initEvents() {
		durationExpreText.setConfirmListener(new DurationChangeListener(durationValueText, unit, 
								    SequencePackage.eINSTANCE.getShapePulse_Duration()));
		
		durationExpreText.addModifyListener(new ExpressionTextModifyListener(durationValueText));
		// Duration
		Listener durationValueChangeListener = new DurationValueListener(unit, 
	                SequencePackage.eINSTANCE.getShapePulse_Duration());
		
		// Both events go to the same listener object, so it sees each key typed in the value text
		// and the moment focus leaves it.
		durationValueText.addListener(SWT.KeyDown, durationValueChangeListener);
		durationValueText.addListener(SWT.FocusOut, durationValueChangeListener);
		
		// Handed both texts and the combo, so a change of unit can reach the duration expression
		// and its value.
		SelectionAdapter unitSelectionAdapter = new TimeUnitSelectionAdapter(durationExpreText,durationValueText, unit);
		unit.addSelectionListener(unitSelectionAdapter);
		
		// Power
		Listener powerChangeListener = new ExpreChangeListener(powerValueText, SequencePackage.eINSTANCE.getShapePulse_Power());
		// Power and offset use ExpreChangeListener, given only the value text and feature, while
		// duration uses DurationChangeListener, which is also given the unit combo.
		powerExpreText.setConfirmListener(powerChangeListener);
		Listener powerValueChangeListener = new ValueChangeListener(SequencePackage.eINSTANCE.getShapePulse_Power());
		powerValueText.addListener(SWT.KeyDown, powerValueChangeListener);
		powerValueText.addListener(SWT.FocusOut, powerValueChangeListener);
		powerExpreText.addModifyListener(new ExpressionTextModifyListener(powerValueText));
		
		// One adapter instance serves all three radios and writes the align feature defined on the
		// common element type.
		SelectionAdapter alignSelectionAdapter = new AlignSelectionAdapter(leftButton, midButton, SequencePackage.eINSTANCE.getElement_Align());
		leftButton.addSelectionListener(alignSelectionAdapter);
		midButton.addSelectionListener(alignSelectionAdapter);
		rightButton.addSelectionListener(alignSelectionAdapter);
		// Offset
		Listener offsetChangeListener = new ExpreChangeListener(offsetValueText, SequencePackage.eINSTANCE.getShapePulse_Offset());
		offsetExpreText.setConfirmListener(offsetChangeListener);
		Listener offsetValueChangeListener = new ValueChangeListener(SequencePackage.eINSTANCE.getShapePulse_Offset());
		offsetValueText.addListener(SWT.KeyDown, offsetValueChangeListener);
		offsetValueText.addListener(SWT.FocusOut, offsetValueChangeListener);
		offsetExpreText.addModifyListener(new ExpressionTextModifyListener(offsetValueText));
		// Phase
		Listener phaseChangeListener = new PhaseChangeListener(phaseValueText, SequencePackage.eINSTANCE.getShapePulse_Phase());
		// Key presses and focus loss on the plain phase text take the place of the confirm
		// listener that the expression texts use. The phase pair has its own listener classes
		// throughout, including the modify listener below.
		phaseExpreText.addListener(SWT.KeyDown, phaseChangeListener);
		phaseExpreText.addListener(SWT.FocusOut, phaseChangeListener);
		
		Listener phaseValueChangeListener = new PhaseValueChangeListener(SequencePackage.eINSTANCE.getShapePulse_Phase());
		phaseValueText.addListener(SWT.KeyDown, phaseValueChangeListener);
		phaseValueText.addListener(SWT.FocusOut, phaseValueChangeListener);
		phaseExpreText.addModifyListener(new PhaseExpressionTextModifyListener(phaseValueText));
		// Shape
		SelectionAdapter shapeChangeListener = new ItemSelectionAdapter(shape, SequencePackage.eINSTANCE.getShapePulse_Shape());
		shape.addSelectionListener(shapeChangeListener);
	}

	
	@Override
	public void refresh() {
	    super.refresh();
	    // Enables or disables to match the current element. Values below are still filled so a locked model
	    // remains visible.
	    boolean editAble = isEditAble();
	    durationExpreText.setEnabled(editAble);
	    durationValueText.setEnabled(editAble);
	    unit.setEnabled(editAble);
	    powerExpreText.setEnabled(editAble);
	    powerValueText.setEnabled(editAble);
	    offsetExpreText.setEnabled(editAble);
	    offsetValueText.setEnabled(editAble);
	    shape.setEnabled(editAble);
	    phaseExpreText.setEnabled(editAble);
	    phaseValueText.setEnabled(editAble);
	    leftButton.setEnabled(editAble);
	    midButton.setEnabled(editAble);
	    rightButton.setEnabled(editAble);
		// With no pulse selected, only the enabling above runs and the widgets keep their previous
		// text.
		ShapePulse pulse = (ShapePulse) getSemanticModel();
		if (pulse == null) {
			return;
		}
		// Each value text also follows its expression: its modify listener is run on the text
		// shown now, and a setText below that changes an expression runs it again.
		durationExpreText.notifyListeners(SWT.Modify, null);
		powerExpreText.notifyListeners(SWT.Modify, null);
		offsetExpreText.notifyListeners(SWT.Modify, null);
		phaseExpreText.notifyListeners(SWT.Modify, null);
		// Evaluated from the model's expression rather than the widget text. getUnit picks a unit
		// for the evaluated duration, and the value text shows the duration converted into that
		// unit.
		double duration = Double.valueOf(getValueOfExpre(pulse.getDuration()).toString());
		// This local shadows the unit combo field, so the last line reaches the combo through
		// this.unit.
		String unit = getUnit(duration);
		SequenceCoreUtil.setText(durationExpreText, pulse.getDuration());
		SequenceCoreUtil.setText(durationValueText, String.valueOf(convert2ActualValue(duration, unit)));
		// The next line evaluates powerExpreText's text as it stands after this call, so this call
		// must come first; offset and phase use the same order.
		SequenceCoreUtil.setText(powerExpreText, pulse.getPower());
		SequenceCoreUtil.setText(powerValueText, getValueOfExpre(powerExpreText.getText()).toString());
		SequenceCoreUtil.setText(offsetExpreText, pulse.getOffset());
		SequenceCoreUtil.setText(offsetValueText, getValueOfExpre(offsetExpreText.getText()).toString());
		SequenceCoreUtil.setText(phaseExpreText, pulse.getPhase());
		// Phase goes through getPhase instead of getValueOfExpre, so its value text is produced
		// differently from the other three values.
		SequenceCoreUtil.setText(phaseValueText, getPhase(phaseExpreText.getText()));
		setCurrentComboText(shape);
		SequenceCoreUtil.setText(channelText, pulse.getChannel());
		Align align = pulse.getAlign();
		SequenceCoreUtil.setAlignButton(align, leftButton, midButton, rightButton);
		// indexOf returns -1 for a unit not in the combo, and SWT's Combo.select ignores
		// out-of-range indices, so the earlier selection stays in that case.
		this.unit.select(this.unit.indexOf(unit));
	}




}
