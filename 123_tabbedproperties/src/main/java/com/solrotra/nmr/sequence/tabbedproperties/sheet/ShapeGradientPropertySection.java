/*
 * Builds and fills a tabbed property section for a shape gradient element. The section shows a
 * duration expression with its computed value and unit choice, an amplitude expression with a sign
 * choice and a percent value, a shape choice, a read-only channel and three alignment radios.
 * createControls stacks these rows in a one-column grid and then calls initEvents, which ties each
 * expression text, its value text and any combo to a gradient feature from SequencePackage, so
 * edits flow from the widgets to the model. refresh flows the other way: it sets the enabled state
 * of the editable controls and then, when a gradient is selected, copies the model's values into
 * the widgets.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.ShapeGradient;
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

public class ShapeGradientPropertySection extends	BaseSequencePropertySection {


    /**
     * Duration and amplitude each come as a pair: an expression text holding the model's
     * expression and a plain text holding its computed value. refresh fills both, and the
     * listeners in initEvents link them.
     */
    protected ExpressionText durationExpreText;
	protected Text durationValueText;
	protected ExpressionText amplitudeExpreText;
	protected Text amplitudeValueText;
	
	/**
	 * shape, symbol and unit are read-only combos, so users can only pick their listed items.
	 * symbol holds the amplitude's sign, which refresh splits off the model's amplitude
	 * expression.
	 */
	protected Combo shape;
	protected Combo symbol;
	/**
	 * Created non-editable and left out of refresh's enabling, so it only shows the model's
	 * channel.
	 */
	protected Text channelText;
	protected Button leftButton;
	protected Button midButton;
	protected Button rightButton;
	protected Combo unit;
	
	

	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		// A single column, so each child composite below forms one full-width row, in creation
		// order.
		composite.setLayout(new GridLayout(1, true));
		Composite durationComposite = getWidgetFactory().createFlatFormComposite(composite);
		durationComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two columns for the label and the expression text. Each row's GridLayout column count
		// must match the number of widgets created in it, or the widgets wrap onto extra rows.
		durationComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(durationComposite, Messages.ShapeGradientPropertySection_duration);
		durationExpreText = createExpressionText(durationComposite, SWT.NONE);
		durationExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		
		Composite durationValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		durationValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		durationValueComposite.setLayout(new GridLayout(3, false));
		getWidgetFactory().createCLabel(durationValueComposite, Messages.ShapeGradientPropertySection_value);
		durationValueText = getWidgetFactory().createText(durationValueComposite, "");
		durationValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The six units are added in this order, and refresh selects one by its text, so whatever
		// getUnit returns must match one of these strings exactly.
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
		powerComposite.setLayout(new GridLayout(3, false));
		getWidgetFactory().createCLabel(powerComposite, Messages.ShapeGradientPropertySection_power);
		amplitudeExpreText = createExpressionText(powerComposite, SWT.NONE);
		amplitudeExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		symbol = new Combo(powerComposite, SWT.READ_ONLY);
		symbol.add("+");
		symbol.add("-");
		// Starts on "+", and refresh reselects it from the model each time.
		symbol.select(0);
		
		Composite powerValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		powerValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		powerValueComposite.setLayout(new GridLayout(3, false));
		getWidgetFactory().createCLabel(powerValueComposite, Messages.ShapeGradientPropertySection_value);
		amplitudeValueText = getWidgetFactory().createText(powerValueComposite, "");
		amplitudeValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		getWidgetFactory().createCLabel(powerValueComposite, "%");
		
		
		createSeparator(composite);
		Composite shapeComposite = getWidgetFactory().createFlatFormComposite(composite);
		shapeComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		shapeComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(shapeComposite, Messages.ShapeGradientPropertySection_shape);
		shape = new Combo(shapeComposite, SWT.READ_ONLY);
		// Items come from the gradient list of ShapeItemProvider, not the pulse list used by the
		// pulse section.
		ShapeItemProvider.setComboItem(shape, ShapeItemProvider.getShapeList(ShapeItemProvider.ShapeType.GRADIENT));
		
		createSeparator(composite);
		Composite channelComposite = getWidgetFactory().createFlatFormComposite(composite);
		channelComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		channelComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(channelComposite, Messages.ShapeGradientPropertySection_channel);
		channelText = getWidgetFactory().createText(channelComposite, "");
		channelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		channelText.setEditable(false);
		
		Composite alignComposite = getWidgetFactory().createFlatFormComposite(composite);
		alignComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Four columns: the label and the three radio buttons side by side.
		alignComposite.setLayout(new GridLayout(4, false));
		getWidgetFactory().createCLabel(alignComposite, Messages.ShapeGradientPropertySection_align);
		leftButton = getWidgetFactory().createButton(alignComposite, Messages.ShapeGradientPropertySection_left, SWT.RADIO);
		midButton = getWidgetFactory().createButton(alignComposite, Messages.ShapeGradientPropertySection_middle, SWT.RADIO);
		rightButton = getWidgetFactory().createButton(alignComposite, Messages.ShapeGradientPropertySection_right, SWT.RADIO);
		// Must stay last: initEvents dereferences every widget field, so calling it before they
		// exist would throw NullPointerException.
		initEvents();

	}
	
	/**
	 * Each model value is wired at two points. The expression text's confirm listener and the
	 * value text's listener are each handed the same SequencePackage feature, and a modify
	 * listener on the expression text is handed its value text. The combos get selection adapters
	 * for the same features.
	 */
	private void initEvents() {
		durationExpreText.setConfirmListener(new DurationChangeListener(durationValueText, unit, 
				                                SequencePackage.eINSTANCE.getShapeGradient_Duration()));
		
		durationExpreText.addModifyListener(new ExpressionTextModifyListener(durationValueText));
		// Duration
		Listener durationValueChangeListener = new DurationValueListener(unit, 
		                            SequencePackage.eINSTANCE.getShapeGradient_Duration());
		
		// Registered for both key presses and focus loss, so the one listener object sees each key
		// typed and the moment the user leaves the field.
		durationValueText.addListener(SWT.KeyDown, durationValueChangeListener);
		durationValueText.addListener(SWT.FocusOut, durationValueChangeListener);
		
		// Gets the expression text, the value text and the unit combo, so a unit change can reach
		// all three parts of the duration.
		SelectionAdapter unitSelectionAdapter = new TimeUnitSelectionAdapter(durationExpreText,durationValueText, unit);
		unit.addSelectionListener(unitSelectionAdapter);
		// Shape
		SelectionAdapter shapeChangeListener = new ItemSelectionAdapter(shape, SequencePackage.eINSTANCE.getShapeGradient_Shape());
		shape.addSelectionListener(shapeChangeListener);
		// Amplitude
		Listener amplitudeChangeListener = new AmplitudeValueChangeListener(amplitudeValueText, 
						SequencePackage.eINSTANCE.getShapeGradient_Amplitude(), symbol);
		// Unlike the duration's listener, this confirm listener is also handed the symbol combo,
		// because the sign lives in that combo rather than in the expression text.
		amplitudeExpreText.setConfirmListener(amplitudeChangeListener);
		
		Listener amplitudeValueChangeListener = new ValueChangeListener(SequencePackage.eINSTANCE.getShapeGradient_Amplitude());
		amplitudeValueText.addListener(SWT.KeyDown, amplitudeValueChangeListener);
		amplitudeValueText.addListener(SWT.FocusOut, amplitudeValueChangeListener);
		amplitudeExpreText.addModifyListener(new ExpressionTextModifyListener(amplitudeValueText));
		
		SelectionAdapter symbolSelectionAdapter = new AmplitudeItemSelectionAdapter(amplitudeExpreText, symbol, SequencePackage.eINSTANCE.getShapeGradient_Amplitude());
		symbol.addSelectionListener(symbolSelectionAdapter);
		
		// One adapter instance is shared by all three radio buttons. It is bound to the align
		// feature of the common element type rather than a gradient-specific one.
		SelectionAdapter alignSelectionAdapter = new AlignSelectionAdapter(leftButton, midButton, SequencePackage.eINSTANCE.getElement_Align());
		leftButton.addSelectionListener(alignSelectionAdapter);
		midButton.addSelectionListener(alignSelectionAdapter);
		rightButton.addSelectionListener(alignSelectionAdapter);
	}

	@Override
	public void refresh() {
	    super.refresh();
	    // Controls follow the model's editability on every refresh. The fields are still
	    // filled below, so a read-only model still shows its values.
	    boolean editable = isEditAble();
	    durationExpreText.setEnabled(editable);
	    durationValueText.setEnabled(editable);
	    unit.setEnabled(editable);
	    amplitudeExpreText.setEnabled(editable);
	    amplitudeValueText.setEnabled(editable);
	    symbol.setEnabled(editable);
	    shape.setEnabled(editable);
	    leftButton.setEnabled(editable);
	    midButton.setEnabled(editable);
	    rightButton.setEnabled(editable);
		// With no model, the method stops after the enabling above and the widgets keep their
		// previous text.
		ShapeGradient gradient = (ShapeGradient) getSemanticModel();
		if (gradient == null) {
			return;
		}
		// Each value text also follows its expression: its modify listener is run on the text
		// shown now, and a setText below that changes an expression runs it again.
		durationExpreText.notifyListeners(SWT.Modify, null);
		amplitudeExpreText.notifyListeners(SWT.Modify, null);
		// The duration is evaluated from the model's expression, not from the widget, and parsed
		// with Double.valueOf. getUnit then picks a unit string for it, and the value text shows
		// the duration converted into that unit.
		double duration = Double.valueOf(getValueOfExpre(gradient.getDuration()).toString());
		// This local shadows the unit combo field, which is why the last line reaches the combo
		// through this.unit.
		String unit = getUnit(duration);
		SequenceCoreUtil.setText(durationExpreText, gradient.getDuration());
		SequenceCoreUtil.setText(durationValueText, String.valueOf(convert2ActualValue(duration, unit)));
		// Only one leading minus, after trimming, becomes the sign. Example: a model amplitude of
		// " -50" selects "-" and shows "50", while "--5" selects "-" and shows "-5".
		String expreText = gradient.getAmplitude().trim();
		if (expreText.startsWith("-")) {
		    symbol.select(1);
		    expreText = expreText.substring(1);
		} else {
		    symbol.select(0);
		}
		
		SequenceCoreUtil.setText(amplitudeExpreText, expreText);
		// Evaluated from the stripped expression, so the value text shows the magnitude: for "-50"
		// it shows the value of "50".
		SequenceCoreUtil.setText(amplitudeValueText, getValueOfExpre(amplitudeExpreText.getText()).toString()); 
		setCurrentComboText(shape);
		SequenceCoreUtil.setText(channelText, gradient.getChannel());
		Align align = gradient.getAlign();
		SequenceCoreUtil.setAlignButton(align, leftButton, midButton, rightButton);
		// indexOf returns -1 when the unit string is not in the combo, and SWT's Combo.select
		// ignores an out-of-range index, so the previous selection stays.
		this.unit.select(this.unit.indexOf(unit));
	}
	
	
	
}
