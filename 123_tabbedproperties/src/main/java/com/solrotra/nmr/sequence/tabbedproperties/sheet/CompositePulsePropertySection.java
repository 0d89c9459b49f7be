/*
 * Builds and fills a tabbed property sheet section for a CompositePulse. createControls stacks
 * rows for duration, power, offset, shape, phase, channel and alignment, then initEvents binds
 * each editable widget to a listener tied to the matching SequencePackage feature. Duration,
 * power, offset and phase each come as a pair: an expression text and a value text below it,
 * linked by a modify listener on the expression and by change listeners on both. refresh needs
 * createControls to have run, since it reads every widget field. It sets enablement first, then,
 * only when a semantic model exists, copies the pulse into the widgets and selects the matching
 * unit and align button.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.CompositePulse;
import com.solrotra.nmr.sequence.SequencePackage;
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

public class CompositePulsePropertySection extends BaseSequencePropertySection {
    /**
     * Each expression/value field pair holds the expression as typed and the value shown beneath
     * it; all widget fields stay null until createControls runs.
     */
    private ExpressionText durationExpreText;
    private Text durationValueText;
    private Combo unit;
    private ExpressionText powerExpreText;
    private Text powerValueText;
    private ExpressionText offsetExpreText;
    private Text offsetValueText;
    private Combo shape;
    /**
     * A plain Text rather than an ExpressionText, so it has no confirm listener; initEvents wires
     * it through KeyDown and FocusOut instead.
     */
    private Text phaseExpreText;
    private Text phaseValueText;
    /**
     * Display only: made non-editable in createControls and left out of the enablement list in
     * refresh.
     */
    private org.eclipse.swt.widgets.Text channelText;
    private Button leftButton;
    private Button midButton;
    private Button rightButton;
    
    public CompositePulsePropertySection() {
    }
    
    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
        // Calling the superclass first stores the page, so getWidgetFactory can return the page's
        // factory, which every widget below is created with.
        super.createControls(parent, aTabbedPropertySheetPage);

        Composite composite = getWidgetFactory().createFlatFormComposite(parent);
        // One equal-width column, so each row composite below stacks vertically and fills the
        // width through FILL_HORIZONTAL.
        composite.setLayout(new GridLayout(1, true));

        //------------------ duration ------------------------------------
        Composite durationComposite = getWidgetFactory().createFlatFormComposite(composite);
        durationComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Two columns: the label, then the expression text that takes the remaining width.
        durationComposite.setLayout(new GridLayout(2, false));
        
        getWidgetFactory().createCLabel(durationComposite, Messages.CompositePulsePropertySection_duration);
        
        durationExpreText = createExpressionText(durationComposite, SWT.NONE);
        durationExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Composite durationValueComposite = getWidgetFactory().createFlatFormComposite(composite);
        durationValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Three columns: label, value text, and the unit combo added next.
        durationValueComposite.setLayout(new GridLayout(3, false));
        
        getWidgetFactory().createCLabel(durationValueComposite, Messages.CompositePulsePropertySection_value);
        durationValueText = getWidgetFactory().createText(durationValueComposite, "");
        durationValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Read-only, so only these six entries can be picked; refresh selects one by its exact
        // string through indexOf, so the strings here must match what getUnit returns.
        unit = new Combo(durationValueComposite, SWT.READ_ONLY);
        unit.add("M");
        unit.add("K");
        unit.add("s");
        unit.add("m");
        unit.add("u");
        unit.add("n");
        
        createSeparator(composite);
        //------------------ duration ------------------------------------

        //------------------ power ------------------------------------
        Composite powerComposite = getWidgetFactory().createFlatFormComposite(composite);
        powerComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        powerComposite.setLayout(new GridLayout(2, false));
        
        getWidgetFactory().createCLabel(powerComposite, Messages.CompositePulsePropertySection_power);
        
        powerExpreText = createExpressionText(powerComposite, SWT.NONE);
        powerExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Composite powerValueComposite = getWidgetFactory().createFlatFormComposite(composite);
        powerValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        powerValueComposite.setLayout(new GridLayout(3, false));
        
        getWidgetFactory().createCLabel(powerValueComposite, Messages.CompositePulsePropertySection_value);
        powerValueText = getWidgetFactory().createText(powerValueComposite, "");
        powerValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The third column is a fixed dB label where the duration row has its unit combo.
        getWidgetFactory().createCLabel(powerValueComposite, "dB");
        
        createSeparator(composite);
        //------------------ power ------------------------------------

        //------------------ offset ------------------------------------
        Composite offsetComposite = getWidgetFactory().createFlatFormComposite(composite);
        offsetComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        offsetComposite.setLayout(new GridLayout(2, false));
        
        getWidgetFactory().createCLabel(offsetComposite, Messages.CompositePulsePropertySection_offset);

        offsetExpreText = createExpressionText(offsetComposite, SWT.NONE);
        offsetExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Composite offsetValueComposite = getWidgetFactory().createFlatFormComposite(composite);
        offsetValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        offsetValueComposite.setLayout(new GridLayout(3, false));
        
        getWidgetFactory().createCLabel(offsetValueComposite, Messages.CompositePulsePropertySection_value);
        offsetValueText = getWidgetFactory().createText(offsetValueComposite, "");
        offsetValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Fixed Hz label as the third column, as with power.
        getWidgetFactory().createCLabel(offsetValueComposite, "Hz");
        
        createSeparator(composite);
        //------------------ offset ------------------------------------

        //------------------ shape ------------------------------------
        Composite shapeComposite = getWidgetFactory().createFlatFormComposite(composite);
        shapeComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        shapeComposite.setLayout(new GridLayout(2, false));
        
        getWidgetFactory().createCLabel(shapeComposite, Messages.CompositePulsePropertySection_shape);
        
        shape = new Combo(shapeComposite, SWT.READ_ONLY);

        // Items come from the COMPOSITE shape list; refresh picks the current one through
        // setCurrentComboText.
        ShapeItemProvider.setComboItem(shape, ShapeItemProvider.getShapeList(ShapeItemProvider.ShapeType.COMPOSITE));
        
        createSeparator(composite);
        //------------------ shape ------------------------------------

        //------------------ phase ------------------------------------
        Composite phaseComposite = getWidgetFactory().createFlatFormComposite(composite);
        phaseComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        phaseComposite.setLayout(new GridLayout(2, false));
        
        getWidgetFactory().createCLabel(phaseComposite, Messages.CompositePulsePropertySection_phase);
        phaseExpreText = getWidgetFactory().createText(phaseComposite, "");
        phaseExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Composite phaseValueComposite = getWidgetFactory().createFlatFormComposite(composite);
        phaseValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Only two columns here: the phase value has no unit after it.
        phaseValueComposite.setLayout(new GridLayout(2, false));
        
        getWidgetFactory().createCLabel(phaseValueComposite, Messages.CompositePulsePropertySection_value);
        phaseValueText = getWidgetFactory().createText(phaseValueComposite, "");
        phaseValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        createSeparator(composite);
        //------------------ phase ------------------------------------

        //------------------ channel ------------------------------------
        Composite channelComposite = getWidgetFactory().createFlatFormComposite(composite);
        channelComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        channelComposite.setLayout(new GridLayout(2, false));
        
        getWidgetFactory().createCLabel(channelComposite, Messages.CompositePulsePropertySection_channel);
        channelText = getWidgetFactory().createText(channelComposite, "");
        channelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The channel is shown but cannot be typed into.
        channelText.setEditable(false);
        //------------------ channel ------------------------------------
        
        //------------------ align ------------------------------------
        Composite alignComposite = getWidgetFactory().createFlatFormComposite(composite);
        alignComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Four columns put the label and the three radio buttons on one row; SWT radio buttons
        // sharing a parent deselect each other, so at most one alignment shows as chosen.
        alignComposite.setLayout(new GridLayout(4, false));
        
        getWidgetFactory().createCLabel(alignComposite, Messages.CompositePulsePropertySection_align);
        
        leftButton = getWidgetFactory().createButton(alignComposite, Messages.CompositePulsePropertySection_left, SWT.RADIO);
        midButton = getWidgetFactory().createButton(alignComposite, Messages.CompositePulsePropertySection_middle, SWT.RADIO);
        rightButton = getWidgetFactory().createButton(alignComposite, Messages.CompositePulsePropertySection_right, SWT.RADIO);
        //------------------ align ------------------------------------
        
        initEvents();
    }

    /**
     * Must run after every widget is created, because it dereferences each widget field.
     */
    private void initEvents() {
        // Bound to the duration feature and given the value text and unit combo; it is used as the
        // confirm listener of the duration expression.
        DurationChangeListener listener = new DurationChangeListener(durationValueText, unit, SequencePackage.eINSTANCE.getCompositePulse_Duration());
        
        durationExpreText.setConfirmListener(listener);
        durationExpreText.addModifyListener(new ExpressionTextModifyListener(durationValueText));
        
        // One listener instance serves both KeyDown and FocusOut on the value text, so pressing a
        // key and leaving the field reach the same handler.
        Listener durationValueChangeListener = new DurationValueListener(unit, SequencePackage.eINSTANCE.getCompositePulse_Duration());
        
        durationValueText.addListener(SWT.KeyDown, durationValueChangeListener);
        durationValueText.addListener(SWT.FocusOut, durationValueChangeListener);
        
        // Gets the expression text, the value text and the combo, so changing the unit can involve
        // both fields.
        SelectionAdapter unitSelectionAdapter = new TimeUnitSelectionAdapter(durationExpreText, durationValueText, unit);
        unit.addSelectionListener(unitSelectionAdapter);
        
        // Power and offset use the generic expression and value listeners without a unit combo,
        // because their units are fixed labels.
        Listener powerChangeListener = new ExpreChangeListener(powerValueText, SequencePackage.eINSTANCE.getCompositePulse_Power());
        powerExpreText.setConfirmListener(powerChangeListener);
        
        Listener powerValueChangeListener = new ValueChangeListener(SequencePackage.eINSTANCE.getCompositePulse_Power());
        powerValueText.addListener(SWT.KeyDown, powerValueChangeListener);
        powerValueText.addListener(SWT.FocusOut, powerValueChangeListener);
        powerExpreText.addModifyListener(new ExpressionTextModifyListener(powerValueText));
        
        // One adapter instance is shared by all three buttons; it is constructed with the left and
        // middle buttons only.
        SelectionAdapter alignSelectionAdapter = new AlignSelectionAdapter(leftButton, midButton, SequencePackage.eINSTANCE.getElement_Align());
        
        leftButton.addSelectionListener(alignSelectionAdapter);
        midButton.addSelectionListener(alignSelectionAdapter);
        rightButton.addSelectionListener(alignSelectionAdapter);
        
        Listener offsetChangeListener = new ExpreChangeListener(offsetValueText, SequencePackage.eINSTANCE.getCompositePulse_Offset());
        offsetExpreText.setConfirmListener(offsetChangeListener);
        
        Listener offsetValueChangeListener = new ValueChangeListener(SequencePackage.eINSTANCE.getCompositePulse_Offset());
        offsetValueText.addListener(SWT.KeyDown, offsetValueChangeListener);
        offsetValueText.addListener(SWT.FocusOut, offsetValueChangeListener);
        offsetExpreText.addModifyListener(new ExpressionTextModifyListener(offsetValueText));
        
        // Selection in the read-only shape combo is written to the shape feature.
        SelectionAdapter shapeChangeListener = new ItemSelectionAdapter(shape, SequencePackage.eINSTANCE.getCompositePulse_Shape());
        
        shape.addSelectionListener(shapeChangeListener);
        
        // Phase uses its own listener classes, attached to KeyDown and FocusOut because its
        // expression field is a plain Text.
        Listener phaseChangeListener = new PhaseChangeListener(phaseValueText, SequencePackage.eINSTANCE.getCompositePulse_Phase());
        phaseExpreText.addListener(SWT.KeyDown, phaseChangeListener);
        phaseExpreText.addListener(SWT.FocusOut, phaseChangeListener);
        
        Listener phaseValueChangeListener = new PhaseValueChangeListener(SequencePackage.eINSTANCE.getCompositePulse_Phase());
        phaseValueText.addListener(SWT.KeyDown, phaseValueChangeListener);
        phaseValueText.addListener(SWT.FocusOut, phaseValueChangeListener);
        phaseExpreText.addModifyListener(new PhaseExpressionTextModifyListener(phaseValueText));
    }

    @Override
    public void refresh() {
        super.refresh();
        
        // The text fields, both combos and the align buttons follow the model's editability.
        boolean editAble = isEditAble();
        // channelText is absent from this list; it stays non-editable whatever the model allows.
        durationExpreText.setEnabled(editAble);
        durationValueText.setEnabled(editAble);
        powerExpreText.setEnabled(editAble);
        powerValueText.setEnabled(editAble);
        phaseExpreText.setEnabled(editAble);
        phaseValueText.setEnabled(editAble);
        offsetExpreText.setEnabled(editAble);
        offsetValueText.setEnabled(editAble);
        shape.setEnabled(editAble);
        unit.setEnabled(editAble);
        leftButton.setEnabled(editAble);
        midButton.setEnabled(editAble);
        rightButton.setEnabled(editAble);
        
        // The cast assumes the model is a CompositePulse; when it is null the widgets keep
        // whatever text they already show and only their enablement changes.
        CompositePulse pulse = (CompositePulse) getSemanticModel();
        
        if (pulse == null) {
            return;
        }
        // Each value text also follows its expression: its modify listener is run on the text
        // shown now, and a setText below that changes an expression runs it again.
        durationExpreText.notifyListeners(SWT.Modify, null);
        powerExpreText.notifyListeners(SWT.Modify, null);
        offsetExpreText.notifyListeners(SWT.Modify, null);
        phaseExpreText.notifyListeners(SWT.Modify, null);
        
        // The model's duration expression is evaluated and its text parsed as a double; text that
        // is not a number makes Double.valueOf throw NumberFormatException, and refresh stops
        // before any field is filled.
        double duration = Double.valueOf(getValueOfExpre(pulse.getDuration()).toString());
        // This local shadows the unit combo field, which is why the last line uses this.unit. The
        // same unit scales the displayed value and picks the combo entry, so the two agree.
        String unit = getUnit(duration);
        
        SequenceCoreUtil.setText(durationExpreText, pulse.getDuration());
        // The value text shows the duration converted for the chosen unit, not the raw evaluated
        // number.
        SequenceCoreUtil.setText(durationValueText, String.valueOf(convert2ActualValue(duration, unit)));
        
        SequenceCoreUtil.setText(powerExpreText,pulse.getPower());
        // The value is evaluated from the expression text set on the previous line, so these two
        // calls must stay in this order; offset and phase below follow the same rule.
        SequenceCoreUtil.setText(powerValueText, getValueOfExpre(powerExpreText.getText()).toString());
        
        SequenceCoreUtil.setText(offsetExpreText, pulse.getOffset());
        SequenceCoreUtil.setText(offsetValueText, getValueOfExpre(offsetExpreText.getText()).toString());
        
        setCurrentComboText(shape);
        
        SequenceCoreUtil.setText(phaseExpreText,pulse.getPhase());
        SequenceCoreUtil.setText(phaseValueText, getPhase(phaseExpreText.getText()));
        
        SequenceCoreUtil.setText(channelText, pulse.getChannel());
        
        Align align = pulse.getAlign();
        SequenceCoreUtil.setAlignButton(align, leftButton, midButton, rightButton);
        
        // If the unit string is not among the six combo entries, indexOf returns -1, which
        // Combo.select ignores, leaving the previous selection in place.
        this.unit.select(this.unit.indexOf(unit));
    }
}
