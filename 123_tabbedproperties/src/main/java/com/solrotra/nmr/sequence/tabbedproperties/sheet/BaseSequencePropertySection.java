/*
 * Backs the tabbed property pages of sequence diagram elements. It resolves the first selected
 * edit part to its semantic element, looks up acquisition parameters and phase tables, and
 * converts durations between the unit codes M, K, s, m, u and n. Its inner listeners commit widget
 * edits in one of two ways: model writes run as a RecordingCommand on the element's
 * TransactionalEditingDomain, usually followed by savePSDEditorText, while parameter-bound fields
 * write through Parameter.setValue and roll back the widget when it is rejected. Every listener
 * resolves its target at event time, so it follows the current selection rather than the one
 * present when the widget was built.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.ParaUnit;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.DecOn;
import com.solrotra.nmr.sequence.PhaseTable;
import com.solrotra.nmr.sequence.PhaseTables;
import com.solrotra.nmr.sequence.RfDetect;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.SequenceFactory;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.ShapeGradient;
import com.solrotra.nmr.sequence.ShapePulse;
import com.solrotra.nmr.sequence.core.SequenceCorePlugin;
import com.solrotra.nmr.sequence.core.edit.parts.AbstractSequenceEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.SequenceEditPart;
import com.solrotra.nmr.sequence.core.util.SequenceCoreUtil;
import com.solrotra.nmr.sequence.diagram.part.SequenceMultipageEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.slf4j.Logger;

public class BaseSequencePropertySection extends AbstractPropertySection implements
        PropertyChangeListener {

    /**
     * Errors are reported both to this logger and to NMRLog, so each failure appears in both logs.
     */
    private Logger log = LoggerFactory.getLogger("sequence");

    /**
     * The first selected element must be a GMF GraphicalEditPart whose model is a notation View,
     * and the View's element is returned. An empty or unstructured selection, or any other kind of
     * first element, returns null, and every caller stops quietly in that case.
     */
    protected EObject getSemanticModel() {

        ISelection selection = getSelection();
        if (selection == null || !(selection instanceof IStructuredSelection)) {
            return null;
        }
        Object input = ((IStructuredSelection) selection).getFirstElement();
        if (input == null || !(input instanceof GraphicalEditPart)) {
            return null;
        }

        return ((View) (((GraphicalEditPart) input).getModel())).getElement();
    }

    /**
     * SequenceCoreUtil.getPhaseType classifies the expression. Type 1 is returned as typed. Type 2
     * is an id looked up in the sequence's phase tables: a match returns that table's value, and
     * an unknown id gets a new entry holding "0". Every other type, and any missing tables or
     * domain, gives "0".
     */
    protected String getPhase(String expre) {
        String phaseList = "";
        int type = SequenceCoreUtil.getPhaseType(expre);

        switch (type) {
        case 1:
            phaseList = expre;
            break;
        case 2:
            // getPhaseTables may itself attach an empty PhaseTables to the sequence if none exists
            // yet.
            final PhaseTables phaseTables = getPhaseTables();
            if (phaseTables == null) {
                return "0";
            }
            List<PhaseTable> phaseTableList = phaseTables.getPhaseTable();
            if (phaseTableList == null) {
                return "0";
            }
            // Ids are compared exactly and case-sensitively, and the first matching table wins.
            for (PhaseTable phaseTable : phaseTableList) {
                if (phaseTable.getId().equals(expre)) {
                    phaseList = phaseTable.getValue();
                    return phaseList;
                }
            }

            // The domain comes from the selected element, not from the phase tables, so a
            // selection without a domain returns "0" and adds nothing.
            TransactionalEditingDomain domain =
                    TransactionUtil.getEditingDomain(this.getSemanticModel());
            if (domain == null) {
                return "0";
            }
            // The new entry is added through the command stack, which makes it undoable with the
            // rest of the edit.
            domain.getCommandStack().execute(new RecordingCommand(domain) {

                @Override
                protected void doExecute() {

                    PhaseTable phaseTable = SequenceFactory.eINSTANCE.createPhaseTable();
                    phaseTable.setId(expre);
                    phaseTable.setValue("0");
                    phaseTableList.add(phaseTable);

                }
            });
            // The returned "0" matches the value just stored for the new id.
            phaseList = "0";
            break;
        default:
            phaseList = "0";
        }
        return phaseList;
    }

    /**
     * The sequence is reached from the selected edit part's root, whose contents are cast to
     * SequenceEditPart and whose View element is cast to Sequence. Anything else at the root
     * throws ClassCastException. A sequence with no phase tables gets one created, so callers see
     * null only when there is no suitable selection or no editing domain.
     */
    protected PhaseTables getPhaseTables() {
        ISelection selection = getSelection();
        if (selection == null || !(selection instanceof IStructuredSelection)) {
            return null;
        }
        Object input = ((IStructuredSelection) selection).getFirstElement();
        if (input == null || !(input instanceof EditPart)) {
            return null;
        }
        RootEditPart rootEditPart = ((EditPart) input).getRoot();
        if (rootEditPart == null) {
            return null;
        }
        if (((EditPart) input).getRoot() == null) {
            return null;
        }
        SequenceEditPart sequenceEditPart =
                (SequenceEditPart) ((EditPart) input).getRoot().getContents();
        Sequence sequence = (Sequence) (((View) (sequenceEditPart.getModel())).getElement());
        PhaseTables pts = sequence.getPhaseTables();
        if (pts == null) {
            pts = createPhaseTables(sequence);
        }
        return pts;
    }

    /**
     * The empty PhaseTables is attached inside a RecordingCommand. When the sequence has no
     * editing domain, null is returned instead of the unattached object.
     */
    private PhaseTables createPhaseTables(final Sequence sequence) {
        final PhaseTables pts = SequenceFactory.eINSTANCE.createPhaseTables();
        TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(sequence);
        if (domain == null) {
            return null;
        }
        domain.getCommandStack().execute(new RecordingCommand(domain) {

            @Override
            protected void doExecute() {
                sequence.setPhaseTables(pts);
            }
        });
        return pts;
    }

    /**
     * Searches the ACTIVE acquisition parameter set of the selected edit part's data ID. The first
     * parameter whose name equals id exactly wins. A missing set is always logged. A missing name
     * is logged only when printLog is true, so ExpressionTextModifyListener can probe half-typed
     * names without flooding the log.
     */
    protected Parameter getParam(String id, boolean printLog) {

        ParameterSet params =
                SequenceCorePlugin.getInstance().getParameterSet(getNmrDataID(),
                        CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU);
        if (params == null) {
            log.error("Failed to get the parameter set.");
            NMRLog.error("Failed to get the parameter set.");
            return null;
        }
        for (Parameter param : params.getParameters()) {
            if (param.getName().equals(id)) {
                return param;
            }
        }
        if (printLog) {
            log.error("No parameter " + id);
            NMRLog.error("No parameter " + id);
        }
        return null;

    }

    /**
     * Gives false when nothing suitable is selected. Otherwise it casts the edit part to
     * AbstractSequenceEditPart, so any other EditPart type would throw ClassCastException.
     */
    protected boolean isEditAble() {
        ISelection selection = getSelection();
        if (selection == null || !(selection instanceof IStructuredSelection)) {
            return false;
        }
        Object input = ((IStructuredSelection) selection).getFirstElement();
        if (input == null || !(input instanceof EditPart)) {
            return false;
        }

        return ((AbstractSequenceEditPart) input).isEditable();
    }

    /**
     * Reads the nmrDataId field of the selected edit part. It gives null without a suitable
     * selection, and getParam then passes that null on to the plugin's parameter lookup.
     */
    protected NmrDataID getNmrDataID() {
        ISelection selection = getSelection();
        if (selection == null || !(selection instanceof IStructuredSelection)) {
            return null;
        }
        Object input = ((IStructuredSelection) selection).getFirstElement();
        if (input == null || !(input instanceof EditPart)) {
            return null;
        }

        return ((AbstractSequenceEditPart) input).nmrDataId;
    }

    /**
     * The GridData layout assumes the parent uses a GridLayout, in which the separator spans the
     * full width.
     */
    protected Label createSeparator(Composite parent) {
        final Label separator = getWidgetFactory().createSeparator(parent, SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return separator;
    }

    /**
     * The caller's style is ORed with the widget factory's border style and orientation, and the
     * factory's colors are applied. This keeps the expression field consistent with the other
     * tabbed-property widgets.
     */
    protected ExpressionText createExpressionText(Composite parent, int style) {
        final ExpressionText text =
                new ExpressionText(parent, getWidgetFactory().getBorderStyle() | style
                        | getWidgetFactory().getOrientation());
        text.setForeground(getWidgetFactory().getColors().getForeground());
        text.setBackground(getWidgetFactory().getColors().getBackground());
        return text;
    }

    /**
     * Converts a value given in the unit {@code unit} into the unit {@code actualUnit}.
     */
    protected double convertValueWithUnit(String unit, String actualUnit, double value) {
        // Stays 0 when the source unit is none of the six cases.
        double newValue = 0;
        // Each code in the order M, K, s, m, u, n is 1000 times the next, so the factor is 1000
        // raised to the number of steps from unit to actualUnit. For example, unit "m", actualUnit
        // "u" and value 2.5 give 2500. Any actualUnit outside the first five codes falls to the
        // last branch and is treated as "n".
        switch (unit) {
        case "M":
            if (actualUnit.equals("M"))
                newValue = value;
            else if (actualUnit.equals("K"))
                newValue = value * 1e3;
            else if (actualUnit.equals("s"))
                newValue = value * 1e6;
            else if (actualUnit.equals("m"))
                newValue = value * 1e9;
            else if (actualUnit.equals("u"))
                newValue = value * 1e12;
            else
                newValue = value * 1e15;
            break;
        case "K":
            if (actualUnit.equals("M"))
                newValue = value * 1e-3;
            else if (actualUnit.equals("K"))
                newValue = value;
            else if (actualUnit.equals("s"))
                newValue = value * 1e3;
            else if (actualUnit.equals("m"))
                newValue = value * 1e6;
            else if (actualUnit.equals("u"))
                newValue = value * 1e9;
            else
                newValue = value * 1e12;
            break;
        case "s":
            if (actualUnit.equals("M"))
                newValue = value * 1e-6;
            else if (actualUnit.equals("K"))
                newValue = value * 1e-3;
            else if (actualUnit.equals("s"))
                newValue = value;
            else if (actualUnit.equals("m"))
                newValue = value * 1e3;
            else if (actualUnit.equals("u"))
                newValue = value * 1e6;
            else
                newValue = value * 1e9;
            break;
        case "m":
            if (actualUnit.equals("M"))
                newValue = value * 1e-9;
            else if (actualUnit.equals("K"))
                newValue = value * 1e-6;
            else if (actualUnit.equals("s"))
                newValue = value * 1e-3;
            else if (actualUnit.equals("m"))
                newValue = value;
            else if (actualUnit.equals("u"))
                newValue = value * 1e3;
            else
                newValue = value * 1e6;
            break;
        case "u":
            if (actualUnit.equals("M"))
                newValue = value * 1e-12;
            else if (actualUnit.equals("K"))
                newValue = value * 1e-9;
            else if (actualUnit.equals("s"))
                newValue = value * 1e-6;
            else if (actualUnit.equals("m"))
                newValue = value * 1e-3;
            else if (actualUnit.equals("u"))
                newValue = value;
            else
                newValue = value * 1e3;
            break;
        case "n":
            if (actualUnit.equals("M"))
                newValue = value * 1e-15;
            else if (actualUnit.equals("K"))
                newValue = value * 1e-12;
            else if (actualUnit.equals("s"))
                newValue = value * 1e-9;
            else if (actualUnit.equals("m"))
                newValue = value * 1e-6;
            else if (actualUnit.equals("u"))
                newValue = value * 1e-3;
            else
                newValue = value;
            break;
        }
        return newValue;
    }

    /**
     * Selects the combo item matching the shape of the selected element.
     * 
     * @param combo
     *            the combo to update
     */
    protected void setCurrentComboText(Combo combo) {
        String shape = "";
        EObject object = getSemanticModel();
        // For a gradient, the shape attribute names a parameter whose value holds the shape. If
        // that parameter is missing, the method returns without changing the selection.
        if (object instanceof ShapeGradient) {
            Parameter parameter = this.getParam(((ShapeGradient) object).getShape(), true);
            if (parameter == null)
                return;
            shape = parameter.getValue().toString();
            // A value without a ".grd" file suffix is taken to be an expression and replaced by
            // its evaluated result before matching.
            if (!shape.contains(".grd")) {
                shape = getValueOfExpre(shape).toString();
            }
        }
        else if (object instanceof ShapePulse) {
            // Pulse and detect shapes are read directly from the element, and only values without
            // ".rf" are evaluated.
            shape = ((ShapePulse) object).getShape();
            if (!shape.contains(".rf")) {
                shape = getValueOfExpre(shape).toString();
            }
        }
        else if (object instanceof RfDetect) {
            shape = ((RfDetect) object).getShape();
            if (!shape.contains(".rf")) {
                shape = getValueOfExpre(shape).toString();
            }
        }
        else if (object instanceof DecOn) {
            shape = ((DecOn) object).getShape();
            // A decoupling shape is used as typed when it contains either ".dec" or ".pso".
            if (!shape.contains(".dec") && !shape.contains(".pso")) {
                shape = getValueOfExpre(shape).toString();
            }
        }
        else {
            shape = "";
        }
        // A shape missing from the items selects item 0. This includes the empty string used for
        // any other element type.
        if (combo.indexOf(shape) == -1) {
            combo.select(0);
        }
        else {
            combo.select(combo.indexOf(shape));
        }

    }

    /**
     * Evaluates the expression with the selected edit part's calculateExpre. When that returns
     * null, the expression text itself is returned. Without a suitable selection the result is the
     * Integer 0. For non-null input the result is therefore non-null, so the toString calls made
     * by callers do not fail.
     */
    protected Object getValueOfExpre(String expre) {
        ISelection selection = getSelection();
        if (selection == null || !(selection instanceof IStructuredSelection)) {
            return 0;
        }
        Object input = ((IStructuredSelection) selection).getFirstElement();
        if (input == null || !(input instanceof EditPart)) {
            return 0;
        }
        Object result = ((AbstractSequenceEditPart) input).calculateExpre(expre);
        if (result == null)
            result = expre;

        return result;

    }

    /**
     * Multiplies the value by the factor for the unit: M and its suffixed forms by 1e-6, K by
     * 1e-3, m by 1e3, u by 1e6 and n by 1e9. A null or unknown unit leaves the value unchanged, as
     * for "s". The result is then rounded: 0.0025 with "m" gives 2.5, and 1234567 with "M" gives
     * 1.234567, which rounds to 1.23.
     */
    protected double convert2ActualValue(double value, String unit) {
        double newValue = 0;

        if (unit == null) {
            unit = "s";
        }
        if (unit.equals("M") || unit.equals("MS") || unit.equals("Ms")) {
            newValue = value * 1e-6;
        }
        else if (unit.equals("K") || unit.equals("KS") || unit.equals("Ks")) {
            newValue = value * 1e-3;
        }
        else if (unit.equals("m") || unit.equals("ms") || unit.equals("mS")) {
            newValue = value * 1e3;
        }
        else if (unit.equals("u") || unit.equals("us") || unit.equals("uS")) {
            newValue = value * 1e6;
        }
        else if (unit.equals("n") || unit.equals("ns") || unit.equals("nS")) {
            newValue = value * 1e9;
        }
        else {
            newValue = value;
        }
        // remain the last two decimal places.
        DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        newValue = Double.parseDouble(format.format(newValue));

        return newValue;
    }

    /**
     * Chooses the unit that makes convert2ActualValue show a readable number: 100000 and above
     * gives "M", 100 and above "K", 0.1 and above or exactly 0 gives "s", 1e-4 and above "m", and
     * 1e-7 and above "u". Everything below, including every negative value, gives "n". For
     * example, 250 gives "K", which displays as 0.25.
     */
    protected String getUnit(double value) {
        String unit = "s";

        if (value >= 100000) {
            unit = "M";

        }
        else if (value >= 100) {
            unit = "K";

        }
        else if (value >= 0.1 || value == 0.0) {
            unit = "s";

        }
        else if (value >= 0.0001) {
            unit = "m";

        }
        else if (value >= 0.0000001) {
            unit = "u";

        }
        else {
            unit = "n";

        }
        return unit;
    }

    /**
     * The feature holds a parameter name. On Enter or focus loss, the typed text is written to that
     * parameter rather than to the model element.
     */
    class ValueChangeListener implements Listener {
        private EStructuralFeature feature;

        public ValueChangeListener(EStructuralFeature feature) {
            this.feature = feature;
        }

        public void handleEvent(final Event event) {
            // Enter or focus loss commits
            final Text valueText = (Text) event.widget;
            // Any other key press returns without committing.
            if (event.character != SWT.CR) {
                if (event.type == SWT.KeyDown) {
                    return;
                }
            }
            // A disabled value field is never committed. ExpressionTextModifyListener disables it
            // whenever the expression does not name an existing parameter.
            if (!valueText.isEnabled()) {
                return;
            }
            final EObject eObject = getSemanticModel();
            if (eObject == null) {
                return;
            }
            Parameter param = getParam((String) eObject.eGet(feature), true);
            if (param == null) {
                return;
            }
            Object oldValue = param.getValue();
            // A false result means the parameter refused the text. The field is then reset to the
            // previous value, so it keeps showing what the parameter holds.
            if (!param.setValue(valueText.getText(), false, true, true)) {
                valueText.setText(oldValue.toString());
            }
        }

    }

    /**
     * The feature holds a parameter name. On Enter or focus loss, the typed duration, read in the unit chosen in
     * the combo, is converted into the parameter's unit and written to that parameter.
     */
    class DurationValueListener implements Listener {
        private Combo unit;
        private EStructuralFeature feature;

        public DurationValueListener(Combo unit, EStructuralFeature feature) {
            this.unit = unit;
            this.feature = feature;
        }

        public void handleEvent(final Event event) {
            // Enter or focus loss commits
            final Text valueText = (Text) event.widget;
            if (event.character != SWT.CR) {
                if (event.type == SWT.KeyDown) {
                    return;
                }
            }
            if (!valueText.isEnabled()) {
                return;
            }
            final EObject eObject = getSemanticModel();
            if (eObject == null) {
                return;
            }
            Parameter param = getParam((String) eObject.eGet(feature), true);
            if (param == null) {
                return;
            }
            // A parameter in the standard unit holds seconds.
            String paraUnit = param.getUnit() == ParaUnit.STD ? "s" : param.getUnit().toString();
            // For example, with "m" selected in the combo, "2.5" typed and a parameter in seconds,
            // convertValueWithUnit("m", "s", 2.5) gives 0.0025, and that string is passed to
            // setValue.
            try {
                double value = Double.parseDouble(valueText.getText().trim());
                if (param.setValue(String.valueOf(convertValueWithUnit(unit.getText(), paraUnit, value)),
                        false, true, true)) {
                    return;
                }
            } catch (NumberFormatException e) {
                NMRLog.error("set duration value failed.");
            }
            // Only an accepted value returns early. A parse failure or a rejected value reaches
            // refresh so the section redisplays its current state.
            refresh();
        }
    }

    /**
     * Commits the typed expression to the feature and shows its evaluated result in the paired
     * value text. Enter or a non-key event commits, while other key presses return early.
     */
    class ExpreChangeListener implements Listener {
        private Text valueText;
        private EStructuralFeature feature;

        public ExpreChangeListener(Text valueText, EStructuralFeature feature) {
            this.valueText = valueText;
            this.feature = feature;
        }

        public void handleEvent(final Event event) {
            // Enter or focus loss commits
            final Text expreText = (Text) event.widget;
            if (event.character != SWT.CR) {
                if (event.type == SWT.KeyDown) {
                    return;
                }
            }
            final EObject eObject = getSemanticModel();
            if (eObject == null) {
                return;
            }
            TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(eObject);
            if (domain == null) {
                return;
            }

            // type 2: the expression is a parameter name
            if (expreText instanceof ExpressionText
                    && ((ExpressionText) expreText).getExpreType() == 2) {
                // The name is looked up with logging on, so a missing parameter is reported. The
                // commit proceeds either way.
                getParam(expreText.getText(), true);

            }
            // The feature is written, the editor text saved and the displayed value updated, all
            // within one recorded command.
            domain.getCommandStack().execute(new RecordingCommand(domain) {

                @Override
                protected void doExecute() {
                    eObject.eSet(feature, expreText.getText());
                    savePSDEditorText();
                    String value = getValueOfExpre(expreText.getText()).toString();
                    // An empty evaluated result clears the value text instead of leaving stale
                    // digits.
                    if (value == null || value.isEmpty()) {
                        valueText.setText("");

                    }
                    else {
                        valueText.setText(value);
                    }
                }
            });

        }

    }

    /**
     * Checks no event itself: the ExpressionText forwards to it only on Enter or focus loss.
     */
    class FrqbChangeListener implements Listener {
        private Text durationValueText;
        private EStructuralFeature feature;

        public FrqbChangeListener(Text durationValueText, EStructuralFeature feature) {
            this.durationValueText = durationValueText;
            this.feature = feature;
        }

        public void handleEvent(final Event event) {
            final Text durationExpreText = (Text) event.widget;

            final EObject eObject = getSemanticModel();
            if (eObject == null) {
                return;
            }
            TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(eObject);
            if (domain == null) {
                return;
            }

            // The expression is stored before it is evaluated, so the model holds the text even
            // when the value later fails to parse.
            domain.getCommandStack().execute(new RecordingCommand(domain) {

                @Override
                protected void doExecute() {
                    eObject.eSet(feature, durationExpreText.getText());
                    savePSDEditorText();
                }
            });

            // The display unit comes from the parameter when the expression names one. Otherwise
            // it defaults to "M". For example, an expression evaluating to 400000000 with no
            // parameter behind it is shown as 400.
            Parameter para = null;
            if (durationExpreText instanceof ExpressionText
                    && ((ExpressionText) durationExpreText).getExpreType() == 2) {
                para = getParam(durationExpreText.getText(), true);

            }
            double frqb = 0.0;
            try {
                // If the expression does not evaluate to a number, calculateExpre's null makes
                // getValueOfExpre return the expression text. That text fails to parse, and the
                // value field shows "0".
                frqb = Double.valueOf(getValueOfExpre(durationExpreText.getText()).toString());
                String unit = para != null ? para.getUnit().toString() : "M";
                frqb = convert2ActualValue(frqb, unit);
            } catch (NumberFormatException e) {
                durationValueText.setText("0");
                return;
            }
            durationValueText.setText(String.valueOf(frqb));
        }

    }

    /**
     * Commits the duration expression to the feature, evaluates it, picks a display unit with
     * getUnit, scales the value with convert2ActualValue and selects that unit in the combo. For
     * example, 0.0025 gives unit "m", value 2.5 and the "m" item selected.
     */
    class DurationChangeListener implements Listener {
        private Text durationValueText;
        private EStructuralFeature feature;
        private Combo unit;

        public DurationChangeListener(Text durationValueText, Combo unit, EStructuralFeature feature) {
            this.durationValueText = durationValueText;
            this.unit = unit;
            this.feature = feature;
        }

        public void handleEvent(final Event event) {
            final Text durationExpreText = (Text) event.widget;
            final EObject eObject = getSemanticModel();
            if (eObject == null) {
                return;
            }
            TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(eObject);
            if (domain == null) {
                return;
            }

            domain.getCommandStack().execute(new RecordingCommand(domain) {

                @Override
                protected void doExecute() {
                    eObject.eSet(feature, durationExpreText.getText());
                    savePSDEditorText();
                }
            });

            if (durationExpreText instanceof ExpressionText
                    && ((ExpressionText) durationExpreText).getExpreType() == 2) {
                // The name is looked up only so that a missing parameter is logged. The result
                // does not affect what is displayed.
                getParam(durationExpreText.getText(), true);

            }
            double timeS = 0.0;
            try {
                timeS = Double.valueOf(getValueOfExpre(durationExpreText.getText()).toString());
                String unitValue = getUnit(timeS);
                timeS = convert2ActualValue(timeS, unitValue);
                // The combo items must be the bare unit codes for indexOf to match. Otherwise it
                // returns -1, an index SWT's select ignores, so the previous unit stays selected
                // beside the rescaled number.
                this.unit.select(this.unit.indexOf(unitValue));
            } catch (NumberFormatException e) {
                durationValueText.setText("0");
                return;
            }
            durationValueText.setText(String.valueOf(timeS));
        }
    }

    /**
     * Re-scales the displayed duration when another unit is picked, without writing to the model.
     * Indices 0 to 5 use the factors 1e-6, 1e-3, 1, 1e3, 1e6 and 1e9, the same ones
     * convert2ActualValue uses for M, K, s, m, u and n, so the combo items must stay in that
     * order. Unlike convert2ActualValue, no rounding is applied. For example, 0.5 at index 3 shows
     * 500.0.
     */
    class TimeUnitSelectionAdapter extends SelectionAdapter {
        private Text durationExpreText;
        private Text durationValueText;
        private Combo unit;

        public TimeUnitSelectionAdapter(Text durationExpreText, Text durationValueText, Combo unit) {
            this.durationExpreText = durationExpreText;
            this.durationValueText = durationValueText;
            this.unit = unit;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            Double time = new Double(0);

            try {
                // An expression that does not evaluate to a number leaves the value text
                // unchanged.
                time = Double.valueOf(getValueOfExpre(durationExpreText.getText()).toString());

            } catch (NumberFormatException exception) {
                return;
            }
            switch (unit.getSelectionIndex()) {
            case 0:
                durationValueText.setText(String.valueOf(time * 1e-6));
                break;
            case 1:
                durationValueText.setText(String.valueOf(time * 1e-3));
                break;
            case 2:
                durationValueText.setText(String.valueOf(time));
                break;
            case 3:
                durationValueText.setText(String.valueOf(time * 1e3));
                break;
            case 4:
                durationValueText.setText(String.valueOf(time * 1e6));
                break;
            case 5:
                durationValueText.setText(String.valueOf(time * 1e9));
                break;
            default:
                durationValueText.setText(String.valueOf(time));
                break;
            }

        }
    }

    /**
     * The value text is editable only when the expression names an existing parameter (type 2)
     * and the selected element is editable. Types 1 and 3 disable it, and other types leave it as
     * it is.
     */
    class ExpressionTextModifyListener implements ModifyListener {
        private Text text;

        public ExpressionTextModifyListener(Text text) {
            this.text = text;
        }

        public void modifyText(ModifyEvent e) {
            if (e.getSource() instanceof ExpressionText) {
                switch (((ExpressionText) (e.getSource())).getExpreType()) {
                case 1:
                    text.setEnabled(false);
                    break;
                case 2: {
                    String name = ((ExpressionText) (e.getSource())).getText();
                    // Logging is turned off here because this runs on every keystroke, while names
                    // are often incomplete.
                    Parameter param = getParam(name, false);
                    if (param == null) {
                        text.setEnabled(false);
                    }
                    else {
                        text.setEnabled(isEditAble());
                    }

                    break;
                }
                case 3:
                    text.setEnabled(false);
                    break;
                default:
                    break;
                }
            }

        }

    }

    /**
     * Stores the selected item's text directly in the feature inside a recorded command, then
     * pushes the change to the editor text. No parameter lookup is involved.
     */
    class FilterItemSelectionAdapter extends SelectionAdapter {
        private Combo combo;
        private EStructuralFeature feature;

        public FilterItemSelectionAdapter(Combo combo, EStructuralFeature feature) {
            this.combo = combo;
            this.feature = feature;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            final EObject eObject = getSemanticModel();
            if (eObject == null) {
                return;
            }
            TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(eObject);
            if (domain == null) {
                return;
            }

            domain.getCommandStack().execute(new RecordingCommand(domain) {

                @Override
                protected void doExecute() {
                    eObject.eSet(feature, combo.getItem(combo.getSelectionIndex()));
                    savePSDEditorText();

                }
            });

        }
    }

    /**
     * For most features, the feature holds a parameter name and the selected item becomes that
     * parameter's value. A rejected value reselects the item matching the old value.
     */
    class ItemSelectionAdapter extends SelectionAdapter {
        private Combo combo;
        private EStructuralFeature feature;

        public ItemSelectionAdapter(Combo combo, EStructuralFeature feature) {
            this.combo = combo;
            this.feature = feature;
        }

        /**
         * Returns the first item equal to the given text. It falls back to index 0 when no item
         * matches, so an unknown old value selects the first item.
         */
        private int getIndexFromItem(String item) {
            int index = 0;
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (item.equals(combo.getItem(i))) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            final EObject eObject = getSemanticModel();
            if (eObject == null) {
                return;
            }
            // The composite pulse shape is stored directly on the element through an undoable
            // command, with no parameter lookup.
            if (feature == SequencePackage.eINSTANCE.getCompositePulse_Shape()) {
                final String shape = combo.getItem(combo.getSelectionIndex());
                TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(eObject);
                if (domain == null) {
                    // Without an editing domain the shape is set directly, outside any command, so
                    // the change cannot be undone.
                    eObject.eSet(feature, shape);
                    return;
                }
                domain.getCommandStack().execute(new RecordingCommand(domain) {

                    @Override
                    protected void doExecute() {
                        eObject.eSet(feature, shape);
                    }
                });
                return;
            }
            Parameter param = getParam((String) eObject.eGet(feature), true);
            if (param == null) {
                return;
            }
            Object oldValue = param.getValue();
            // This single-argument setValue differs from the four-argument form used by the text
            // listeners.
            if (!param.setValue(combo.getItem(combo.getSelectionIndex()))) {
                combo.select(getIndexFromItem(oldValue.toString()));
            }
        }
    }

    /**
     * Maps the button that fired the event to an alignment: leftButton gives LEFT, midButton gives
     * MIDDLE, and any other source gives RIGHT. Each change is then saved to the editor text.
     */
    class AlignSelectionAdapter extends SelectionAdapter {
        private Button leftButton;
        private Button midButton;
        private EStructuralFeature feature;

        public AlignSelectionAdapter(Button leftButton, Button midButton, EStructuralFeature feature) {
            this.leftButton = leftButton;
            this.midButton = midButton;
            this.feature = feature;

        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            super.widgetSelected(e);
            final EObject eObject = getSemanticModel();
            final Button button = (Button) e.getSource();
            TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(eObject);
            if (domain == null) {
                return;
            }
            domain.getCommandStack().execute(new RecordingCommand(domain) {

                @Override
                protected void doExecute() {
                    if (button == leftButton) {
                        eObject.eSet(feature, Align.LEFT);
                    }
                    else if (button == midButton) {
                        eObject.eSet(feature, Align.MIDDLE);
                    }
                    else {
                        eObject.eSet(feature, Align.RIGHT);
                    }
                    savePSDEditorText();
                }
            });
        }
    }

    /**
     * The value text is editable only when the expression names a phase table (type 2) and the
     * selected element is editable.
     */
    class PhaseExpressionTextModifyListener implements ModifyListener {
        private Text text;

        public PhaseExpressionTextModifyListener(Text text) {
            this.text = text;
        }

        public void modifyText(ModifyEvent e) {
            String expre = ((Text) (e.getSource())).getText();
            int type = SequenceCoreUtil.getPhaseType(expre);
            if (type == 2) {
                text.setEnabled(isEditAble());
            }
            else {
                text.setEnabled(false);
            }
        }
    }

    /**
     * Writes the typed phase list into the phase table whose id is the feature's value, inside one
     * recorded command. An existing entry is overwritten, and otherwise a new entry is appended.
     * Input that does not pass the format check is only logged, and nothing is written.
     */
    class PhaseValueChangeListener implements Listener {

        private EStructuralFeature feature;

        public PhaseValueChangeListener(EStructuralFeature feature) {
            this.feature = feature;
        }

        public void handleEvent(final Event event) {
            // Enter or focus loss commits
            final Text valueText = (Text) event.widget;
            if (event.character != SWT.CR) {
                if (event.type == SWT.KeyDown) {
                    return;
                }
            }
            final EObject eObject = getSemanticModel();
            if (eObject == null) {
                return;
            }
            TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(eObject);
            if (domain == null) {
                return;
            }
            domain.getCommandStack().execute(new RecordingCommand(domain) {

                @Override
                protected void doExecute() {
                    String value = valueText.getText();
                    if ((value.startsWith("[") && value.endsWith("]"))
                            || value.matches("[\\d+(,\\s)*]+")) {
                        // Unbracketed input is split on runs of commas or whitespace, trimmed,
                        // joined with commas and bracketed, so "0 90 180 270" becomes
                        // "[0,90,180,270]". A single item such as "90" has only one element and is
                        // stored without brackets.
                        if (!value.startsWith("[") || !value.endsWith("]")) {
                            String[] phaseArray = value.split("[,\\s]+");
                            if (phaseArray.length > 1) {
                                String phaseValue = "";
                                for (String phase : phaseArray) {
                                    phaseValue = phaseValue + phase.trim() + ",";
                                }
                                value =
                                        "[" + phaseValue.substring(0, phaseValue.length() - 1)
                                                + "]";
                            }
                        }
                        PhaseTables phaseTables = getPhaseTables();
                        if (phaseTables == null) {
                            phaseTables = SequenceFactory.eINSTANCE.createPhaseTables();
                        }
                        List<PhaseTable> phaseTableList = phaseTables.getPhaseTable();

                        // The first table with a matching id is updated, and return ends
                        // doExecute, so no duplicate entry is appended.
                        String id = (String) eObject.eGet(feature);
                        for (PhaseTable phaseTable : phaseTableList) {
                            if (phaseTable.getId().equals(id)) {
                                phaseTable.setValue(value);
                                return;
                            }
                        }
                        PhaseTable phaseTable = SequenceFactory.eINSTANCE.createPhaseTable();
                        phaseTable.setId(id);
                        phaseTable.setValue(value);
                        phaseTableList.add(phaseTable);

                    }
                    else {
                        NMRLog.error("set phase value failed.");
                    }

                }
            });
        }
    }

    /**
     * Any bean property change, whatever its name, re-runs refresh for the whole section.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        this.refresh();
    }

    /**
     * Stores the phase expression in the feature, then shows getPhase's resolution in the value
     * text and saves the editor text. A new phase-table name therefore also gets an entry holding
     * "0".
     */
    class PhaseChangeListener implements Listener {
        private EStructuralFeature feature;
        private Text phaseValueText;

        public PhaseChangeListener(Text phaseValueText, EStructuralFeature feature) {
            this.phaseValueText = phaseValueText;
            this.feature = feature;
        }

        public void handleEvent(final Event event) {
            // Enter or focus loss commits
            final Text expreText = (Text) event.widget;
            if (event.character != SWT.CR) {
                if (event.type == SWT.KeyDown) {
                    return;
                }
            }
            final EObject eObject = getSemanticModel();
            if (eObject == null) {
                return;
            }
            TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(eObject);
            if (domain == null) {
                return;
            }
            domain.getCommandStack().execute(new RecordingCommand(domain) {

                @Override
                protected void doExecute() {
                    eObject.eSet(feature, expreText.getText());
                    String phase = getPhase(expreText.getText());
                    phaseValueText.setText(phase);
                    savePSDEditorText();

                }
            });

        }

    }

    /**
     * The combo holds the sign. When it shows "-", the stored expression is the typed text with
     * "-" prepended, so "0.5" is stored as "-0.5". The evaluated result of that stored expression
     * is then shown in the paired text.
     */
    class AmplitudeValueChangeListener implements Listener {
        private EStructuralFeature feature;
        private Text text;
        private Combo combo;

        public AmplitudeValueChangeListener(Text text, EStructuralFeature feature, Combo combo) {
            this.feature = feature;
            this.text = text;
            this.combo = combo;
        }

        public void handleEvent(final Event event) {
            // Enter or focus loss commits
            final Text valueText = (Text) event.widget;
            if (event.character != SWT.CR) {
                if (event.type == SWT.KeyDown) {
                    return;
                }
            }
            if (!valueText.isEnabled()) {
                return;
            }
            final EObject eObject = getSemanticModel();
            if (eObject == null) {
                return;
            }
            final TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(eObject);
            if (domain == null) {
                return;
            }

            domain.getCommandStack().execute(new RecordingCommand(domain) {

                @Override
                protected void doExecute() {
                    String value = valueText.getText();
                    if (combo.getText().trim().equals("-")) {
                        value = "-" + value;
                    }
                    eObject.eSet(feature, value);

                    value = getValueOfExpre(value).toString();
                    if (value == null || value.isEmpty()) {
                        text.setText("");
                    }
                    else {
                        text.setText(value);
                    }
                }
            });

        }
    }

    /**
     * Rewrites the feature from the paired text whenever the sign combo changes: "-" stores the
     * text with a minus prefix, and any other item stores it as typed.
     */
    class AmplitudeItemSelectionAdapter extends SelectionAdapter {

        private Text text;
        private Combo combo;
        private EStructuralFeature feature;

        public AmplitudeItemSelectionAdapter(Text text, Combo combo, EStructuralFeature feature) {

            this.text = text;
            this.combo = combo;
            this.feature = feature;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            final EObject eObject = getSemanticModel();
            if (eObject == null) {
                return;
            }
            TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(eObject);
            if (domain == null) {
                return;
            }
            domain.getCommandStack().execute(new RecordingCommand(domain) {

                @Override
                protected void doExecute() {
                    String value = combo.getItem(combo.getSelectionIndex());
                    if (value.equals("-")) {
                        eObject.eSet(feature, "-" + text.getText());
                    }
                    else {
                        eObject.eSet(feature, text.getText());
                    }

                }
            });

        }
    }

    /**
     * On Enter or focus loss, writes the text to the feature unchanged and saves the editor text.
     */
    class ShimChannelValueChangeListener implements Listener {
        private EStructuralFeature feature;

        public ShimChannelValueChangeListener(EStructuralFeature feature) {
            this.feature = feature;

        }

        public void handleEvent(final Event event) {
            // Enter or focus loss commits
            final Text valueText = (Text) event.widget;
            if (event.character != SWT.CR) {
                if (event.type == SWT.KeyDown) {
                    return;
                }
            }
            if (!valueText.isEnabled()) {
                return;
            }
            final EObject eObject = getSemanticModel();
            if (eObject == null) {
                return;
            }
            final TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(eObject);
            if (domain == null) {
                return;
            }
            domain.getCommandStack().execute(new RecordingCommand(domain) {

                @Override
                protected void doExecute() {
                    String oldText = (String) eObject.eGet(feature);

                    eObject.eSet(feature, valueText.getText());
                    savePSDEditorText();

                }
            });

        }
    }

    /**
     * Only a SequenceMultipageEditor that is the active editor is asked to save its text. Any
     * exception, such as the null pointer raised when the workbench has no active window or page,
     * is logged and swallowed, so the calling command still completes.
     */
    protected void savePSDEditorText() {

        try {
            IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getActivePage().getActiveEditor();
            if (activeEditor != null && activeEditor instanceof SequenceMultipageEditor) {
                ((SequenceMultipageEditor) activeEditor).savePSDEditorText();

            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }

    }
}
