/*
 * Builds and fills the property page for a decoupling element. Power, offset and phase each get an
 * expression field with a computed value field under it. Shape gets an expression field and a
 * read-only shape combo, and there is also a read-only channel field and three alignment radio
 * buttons. createControls lays the widgets out and then calls initEvents, which wires each field
 * to a listener built with the matching model feature, so edits go from the widgets to those
 * listeners. refresh goes the other way: it sets the enabled state of every editable control and,
 * when a model is selected, copies power, offset, phase, shape, channel and alignment into the
 * widgets, deriving each value field from its expression.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.DecOn;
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

/**
 * 解耦属性框
 * 
 */
public class DecOnPropertySection extends BaseSequencePropertySection {

	/**
	 * Power expression; as an ExpressionText, its confirm listener is reached only on Enter or
	 * focus loss.
	 */
	private ExpressionText powerExpreText;

	/**
	 * Shows the value computed from the power expression; it has its own KeyDown and FocusOut
	 * listener, so it can also be edited directly.
	 */
	private Text powerValueText;

	private ExpressionText offsetExpreText;

	private Text offsetValueText;

	/**
	 * Phase expression is a plain Text, not an ExpressionText, so initEvents attaches KeyDown and
	 * FocusOut listeners to it directly instead of a confirm listener.
	 */
	private Text phaseExpreText;

	private Text phaseValueText;

	private Text shapeExpreText;

	/**
	 * Read-only combo whose items come from the decoupling shape list, so the user can pick only
	 * those items.
	 */
	private Combo shapeValueCombo;

	/**
	 * Channel is shown only: the field is made non-editable and gets no listener.
	 */
	private Text channelText;

	/**
	 * Left, middle and right are radio buttons in one composite, so selecting one clears the other
	 * two.
	 */
	private Button leftButton;

	private Button midButton;

	private Button rightButton;

	/**
	 * Constructor for DecOnPropertySection.
	 */

	public DecOnPropertySection() {
		super();
	}

	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage tabbedPropertySheetPage) {
		// Must run before the widget factory is used, since the tabbed property API hands the
		// factory out from the page stored here.
		super.createControls(parent, tabbedPropertySheetPage);
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		// One column, so each property row below stacks vertically and fills the width.
		composite.setLayout(new GridLayout(1, true));

		// 功率
		Composite powerComposite = getWidgetFactory().createFlatFormComposite(composite);
		powerComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		powerComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(powerComposite,  Messages.PulsePropertySection_power);
		powerExpreText = createExpressionText(powerComposite, SWT.NONE);
		powerExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite powerValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		powerValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns: the label, the value text and the unit label added after it.
		powerValueComposite.setLayout(new GridLayout(3, false));
		getWidgetFactory().createCLabel(powerValueComposite,  Messages.PulsePropertySection_value);
		powerValueText = getWidgetFactory().createText(powerValueComposite, "");//$NON-NLS-1$
		powerValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		getWidgetFactory().createCLabel(powerValueComposite, "dB");
		createSeparator(composite);

		// 偏移
		Composite offsetComposite = getWidgetFactory().createFlatFormComposite(composite);
		offsetComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		offsetComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(offsetComposite,  Messages.PulsePropertySection_offset);
		offsetExpreText = createExpressionText(offsetComposite, SWT.NONE);
		offsetExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite offsetValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		offsetValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		offsetValueComposite.setLayout(new GridLayout(3, false));
		getWidgetFactory().createCLabel(offsetValueComposite,  Messages.PulsePropertySection_value);
		offsetValueText = getWidgetFactory().createText(offsetValueComposite, "");
		offsetValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		getWidgetFactory().createCLabel(offsetValueComposite, "Hz");
		createSeparator(composite);

		// 相位
		Composite phaseComposite = getWidgetFactory().createFlatFormComposite(composite);
		phaseComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		phaseComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(phaseComposite,  Messages.PulsePropertySection_phase);
		phaseExpreText = getWidgetFactory().createText(phaseComposite, "");
		phaseExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite phaseValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		phaseValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two columns only, because the phase value row has no unit label, unlike power and
		// offset.
		phaseValueComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(phaseValueComposite,  Messages.PulsePropertySection_value);
		phaseValueText = getWidgetFactory().createText(phaseValueComposite, "");
		phaseValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		createSeparator(composite);

		// 形状
		Composite shapeComposite = getWidgetFactory().createFlatFormComposite(composite);
		shapeComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		shapeComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(shapeComposite,  Messages.ShapeGradientPropertySection_shape);
		shapeExpreText = getWidgetFactory().createText(shapeComposite, "");
		shapeExpreText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite shapeValueComposite = getWidgetFactory().createFlatFormComposite(composite);
		shapeValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		shapeValueComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(shapeValueComposite,  Messages.ShapeGradientPropertySection_value);
		shapeValueCombo = new Combo(shapeValueComposite, SWT.READ_ONLY);
		// Items are loaded once here; refresh only picks among them.
		ShapeItemProvider.setComboItem(shapeValueCombo, ShapeItemProvider.getShapeList(ShapeItemProvider.ShapeType.DECOUPLING));
		createSeparator(composite);

		// 通道
		Composite channelComposite = getWidgetFactory().createFlatFormComposite(composite);
		channelComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		channelComposite.setLayout(new GridLayout(2, false));
		getWidgetFactory().createCLabel(channelComposite,  Messages.PulsePropertySection_channel);
		channelText = getWidgetFactory().createText(channelComposite, "");
		channelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		channelText.setEditable(false);

		// 对齐
		Composite alignComposite = getWidgetFactory().createFlatFormComposite(composite);
		alignComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Four columns hold the label and the three radio buttons on a single row.
		alignComposite.setLayout(new GridLayout(4, false));
		getWidgetFactory().createCLabel(alignComposite,  Messages.PulsePropertySection_align);
		leftButton = getWidgetFactory().createButton(alignComposite, Messages.PulsePropertySection_left, SWT.RADIO);
		midButton = getWidgetFactory().createButton(alignComposite, Messages.PulsePropertySection_middle, SWT.RADIO);
		rightButton = getWidgetFactory().createButton(alignComposite, Messages.PulsePropertySection_right, SWT.RADIO);

		// Runs last because every listener needs the widget fields assigned; any earlier, the
		// addListener calls would hit null fields.
		initEvents();
	}

	private void initEvents() {
		// Power: the expression's confirm listener is built with the value text and the power
		// feature, while the value text has its own listener for the same feature, so either field
		// can be used for power.
		Listener l = new ExpreChangeListener(powerValueText, SequencePackage.eINSTANCE.getDecOn_Power());
		powerExpreText.setConfirmListener(l);
		l = new ValueChangeListener(SequencePackage.eINSTANCE.getDecOn_Power());
		powerValueText.addListener(SWT.KeyDown, l);
		powerValueText.addListener(SWT.FocusOut, l);
		// Ties the value text to the expression as it changes; refresh also fires this listener by
		// hand.
		powerExpreText.addModifyListener(new ExpressionTextModifyListener(powerValueText));

		SelectionAdapter sl = new AlignSelectionAdapter(leftButton, midButton, SequencePackage.eINSTANCE.getElement_Align());
		leftButton.addSelectionListener(sl);
		midButton.addSelectionListener(sl);
		rightButton.addSelectionListener(sl);

		l = new ExpreChangeListener(offsetValueText, SequencePackage.eINSTANCE.getDecOn_Offset());
		offsetExpreText.setConfirmListener(l);
		l = new ValueChangeListener(SequencePackage.eINSTANCE.getDecOn_Offset());
		offsetValueText.addListener(SWT.KeyDown, l);
		offsetValueText.addListener(SWT.FocusOut, l);
		offsetExpreText.addModifyListener(new ExpressionTextModifyListener(offsetValueText));

		// Phase uses its own listener types, and since phaseExpreText is a plain Text it listens
		// to KeyDown and FocusOut itself.
		l = new PhaseChangeListener(phaseValueText, SequencePackage.eINSTANCE.getDecOn_Phase());
		phaseExpreText.addListener(SWT.KeyDown, l);
		phaseExpreText.addListener(SWT.FocusOut, l);
		l = new PhaseValueChangeListener(SequencePackage.eINSTANCE.getDecOn_Phase());
		phaseValueText.addListener(SWT.KeyDown, l);
		phaseValueText.addListener(SWT.FocusOut, l);
		phaseExpreText.addModifyListener(new PhaseExpressionTextModifyListener(phaseValueText));

		// 形状选择
		SelectionAdapter selectionAdapter = new ItemSelectionAdapter(shapeValueCombo, SequencePackage.eINSTANCE.getDecOn_Shape());

		// A shape picked in the combo is handed to an adapter built with the combo and the shape
		// feature.
		shapeValueCombo.addSelectionListener(selectionAdapter);
	}

	/**
	 * The expression and value fields, the shape combo and the align buttons follow the model's
	 * editability.
	 */
	@Override
	public void refresh() {
		super.refresh();
		boolean editAble = this.isEditAble();
		powerExpreText.setEnabled(editAble);
		powerValueText.setEnabled(editAble);
		offsetExpreText.setEnabled(editAble);
		offsetValueText.setEnabled(editAble);
		phaseExpreText.setEnabled(editAble);
		phaseValueText.setEnabled(editAble);
		shapeValueCombo.setEnabled(editAble);

		leftButton.setEnabled(editAble);
		midButton.setEnabled(editAble);
		rightButton.setEnabled(editAble);
		// Enabling and disabling happen before this check, so the controls follow editability even
		// when no model is selected and the method returns here.
		DecOn pulse = (DecOn) this.getSemanticModel();
		if (pulse == null) {
			return;
		}
		// Each value text also follows its expression: its modify listener is run on the text
		// shown now, and a setText below that changes an expression runs it again.
		powerExpreText.notifyListeners(SWT.Modify, null);
		offsetExpreText.notifyListeners(SWT.Modify, null);
		phaseExpreText.notifyListeners(SWT.Modify, null);

		SequenceCoreUtil.setText(this.powerExpreText, pulse.getPower());
		// The value is derived from the expression text just written, not from the model, so the
		// expression must be set first.
		SequenceCoreUtil.setText(this.powerValueText, this.getValueOfExpre(powerExpreText.getText()).toString());

		SequenceCoreUtil.setText(this.offsetExpreText, pulse.getOffset());
		SequenceCoreUtil.setText(this.offsetValueText, this.getValueOfExpre(offsetExpreText.getText()).toString());

		SequenceCoreUtil.setText(this.phaseExpreText, pulse.getPhase());
		// Phase goes through getPhase, whose result is used as the text directly, instead of
		// getValueOfExpre.
		SequenceCoreUtil.setText(this.phaseValueText, this.getPhase(phaseExpreText.getText()));

		SequenceCoreUtil.setText(this.shapeExpreText, pulse.getShape());
		// Runs after the shape expression from the model has been written into shapeExpreText.
		this.setCurrentComboText(shapeValueCombo);

		SequenceCoreUtil.setText(this.channelText, pulse.getChannel());
		Align align = pulse.getAlign();
		// The model's align value decides which radio button shows as selected.
		SequenceCoreUtil.setAlignButton(align, leftButton, midButton, rightButton);
	}
}
