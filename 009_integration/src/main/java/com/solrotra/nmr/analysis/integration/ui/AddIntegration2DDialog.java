/*
 * Lets the user type the corners of a 2D integration region in a chosen unit per axis while
 * keeping them stored as fractional data indexes. The start and end points arrive as indexes,
 * defaulting to the data's start and end, and are shown as unit values through
 * DiagDataUtils2D.getValueByIndex. Each edit to a text field is parsed and converted back into an
 * index on the shared points. Changing a unit combo rewrites both fields of that axis from the
 * stored indexes. The six widgets are told apart by integer ids kept as widget data, and okPressed
 * accepts only indexes that lie inside the trace grid.
 */
package com.solrotra.nmr.analysis.integration.ui;

import com.solrotra.nmr.analysis.integration.others.Messages;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class AddIntegration2DDialog extends Dialog implements VerifyListener, ModifyListener {

    private DiagData2D dd2D = null;

    /**
     * Region corners as fractional indexes, with x along a trace and y across traces. When the
     * caller passes points in, these same objects are edited in place, so the caller's points
     * change as the user types, even if the dialog is then cancelled.
     */
    private PrecisionPoint startPoint;
    private PrecisionPoint endPoint;
    private Text fromText_X;
    private Text fromText_Y;
    private Text toText_X;
    private Text toText_Y;
    /**
     * Unit selectors for the X and Y axes. Their current text decides how typed values are
     * converted back into indexes.
     */
    private Combo comboX = null;
    private Combo comboY = null;

    public AddIntegration2DDialog(Shell parentShell, DiagData2D dd2D, PrecisionPoint startPoint, PrecisionPoint endPoint) {
        super(parentShell);

        // A null point falls back to the data's start values, or for the end point its end values,
        // on both axes.
        if (startPoint != null) {
            this.startPoint = startPoint;
        } else {
            this.startPoint = new PrecisionPoint(dd2D.getStartX(), dd2D.getStartY());
        }

        if (endPoint != null) {
            this.endPoint = endPoint;
        } else {
            this.endPoint = new PrecisionPoint(dd2D.getEndX(), dd2D.getEndY());
        }

        this.dd2D = dd2D;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.EditIntegraDialog_title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // Three columns: a row label followed by one widget per axis, X then Y.
        composite.setLayout(new GridLayout(3, false));

        Label label = SWTUtil.createLabel(composite, Messages.AddIntegraDialog_exactCoorLabel, new GridData(SWT.FILL,
                SWT.FILL, true, false, 3, 1));
        label.setForeground(ColorConstants.blue);

        SWTUtil.createLabel(composite, Messages.AddIntegraDialog_unitLabel, null);
        // Ids 4 and 5 send combo changes to modifyXUnit and modifyYUnit through modifyText.
        comboX = createCombo(composite, SWT.READ_ONLY, SpecXUnit.toArray(), new GridData(SWT.FILL, SWT.FILL,
                true, false, 1, 1), 4);
        // The combos are filled before the text fields exist. If this fires a modify event, the
        // unit handlers return early because the fields are still null.
        comboX.setText(dd2D.getXUnit());
        comboY = createCombo(composite, SWT.READ_ONLY, SpecXUnit.toArray(), new GridData(SWT.FILL, SWT.FILL,
                true, false, 1, 1), 5);
        comboY.setText(dd2D.getYUnit());

        SWTUtil.createLabel(composite, Messages.AddIntegraDialog_fromLabel, null);

        // The initial values are shown in the data's own units with six decimals whatever those
        // units are, whereas later unit changes use six decimals only for ppm.
        float fromPointX = DiagDataUtils2D.getValueByIndex(startPoint.x, dd2D.getFrqb(), dd2D.getRefFrq(), dd2D.getStride(),
                dd2D.getXUnit());
        float fromPointY = DiagDataUtils2D.getValueByIndex(startPoint.y, dd2D.getFrqb1(), dd2D.getRefFrq1(), dd2D.getStride1(),
                dd2D.getYUnit());

        // Ids 0 to 3 mark start X, start Y, end X and end Y for modifyText.
        fromText_X = createText(composite, SWT.BORDER, MathUtils.getStrForNDecimal(fromPointX, 6), null, 0);
        fromText_Y = createText(composite, SWT.BORDER, MathUtils.getStrForNDecimal(fromPointY, 6), null, 1);

        SWTUtil.createLabel(composite, Messages.AddIntegraDialog_toLabel, null);
        float toPointX = DiagDataUtils2D.getValueByIndex(endPoint.x, dd2D.getFrqb(), dd2D.getRefFrq(), dd2D.getStride(),
                dd2D.getXUnit());
        float toPointY = DiagDataUtils2D.getValueByIndex(endPoint.y, dd2D.getFrqb1(), dd2D.getRefFrq1(), dd2D.getStride1(),
                dd2D.getYUnit());

        toText_X = createText(composite, SWT.BORDER, MathUtils.getStrForNDecimal(toPointX, 6), null, 2);
        toText_Y = createText(composite, SWT.BORDER, MathUtils.getStrForNDecimal(toPointY, 6), null, 3);
        return composite;
    }

    protected Text createText(Composite parent, int style, String text, GridData gridData, int id) {
        Text text1 = SWTUtil.createText(parent, style, text, gridData);
        text1.addVerifyListener(this);
        text1.addModifyListener(this);
        // The id is stored as widget data and unboxed in modifyText to tell which widget changed.
        text1.setData(new Integer(id));
        return text1;
    }

    protected Combo createCombo(Composite parent, int style, String[] items, GridData gridData, int id) {
        Combo combo1 = SWTUtil.createCombo(parent, style, items, gridData);
        combo1.addModifyListener(this);
        combo1.setData(new Integer(id));
        return combo1;
    }

    public PrecisionPoint getStartPoint() {
        return startPoint;
    }

    public PrecisionPoint getEndPoint() {
        return endPoint;
    }

    /**
     * Ids 0 and 2 set the X index of the start and end point, and ids 1 and 3 set the Y index.
     * Each value is converted from the typed number with the unit currently shown in the matching
     * combo, and updateInts then brings the integer x and y into line with the precise values.
     */
    public void modifyText(ModifyEvent e) {
        if (e.getSource() == null)
            return;
        if (e.getSource() instanceof Text || e.getSource() instanceof Combo) {
            int textId = (Integer) ((Widget) e.getSource()).getData();
            if (textId == 0) {
                // text的变化引起X坐标点的变化
                Float value = null;
                try {
                    // Text that does not parse as a float, such as an empty field or a lone minus
                    // sign, leaves the point unchanged instead of failing.
                    value = Float.valueOf(((Text) e.getSource()).getText().trim());
                } catch (Exception e1) {
                    return;
                }
                startPoint.preciseX = calculateIndexX(value, comboX.getText());startPoint.updateInts();

            } else if (textId == 1) {
                // text的变化引起Y坐标点的变化
                Float value = null;
                try {
                    value = Float.valueOf(((Text) e.getSource()).getText().trim());
                } catch (Exception e1) {
                    return;
                }
                startPoint.preciseY = calculateIndexY(value, comboY.getText());startPoint.updateInts();
            } else if (textId == 2) {
                // text的变化引起X坐标点的变化
                Float value = null;
                try {
                    value = Float.valueOf(((Text) e.getSource()).getText().trim());
                } catch (Exception e1) {
                    return;
                }
                endPoint.preciseX = calculateIndexX(value, comboX.getText());endPoint.updateInts();
            } else if (textId == 3) {
                // text的变化引起Y坐标点的变化
                Float value = null;
                try {
                    value = Float.valueOf(((Text) e.getSource()).getText().trim());
                } catch (Exception e1) {
                    return;
                }
                endPoint.preciseY = calculateIndexY(value, comboY.getText());endPoint.updateInts();
            } else if (textId == 4) {// comboX的变化引起的修改
                modifyXUnit(((Combo) e.getSource()).getText().trim());
            } else if (textId == 5) {// comboY的变化引起的修改
                modifyYUnit(((Combo) e.getSource()).getText().trim());
            }
        }
    }

    /**
     * Converts a typed X value in the given unit into a fractional index, using the X axis
     * parameters frqb, refFrq and stride.
     */
    public float calculateIndexX(float text, String unit) {
        return (float) DiagDataUtils2D.getIndexByValue(text, dd2D.getFrqb(), dd2D.getRefFrq(), dd2D.getStride(), unit);
    }

    /**
     * Same as calculateIndexX but with the Y axis parameters frqb1, refFrq1 and stride1.
     */
    public float calculateIndexY(float value, String unit) {
        return (float) DiagDataUtils2D.getIndexByValue(value, dd2D.getFrqb1(), dd2D.getRefFrq1(), dd2D.getStride1(), unit);
    }

    /**
     * Rewrites both Y fields from the stored indexes in the newly chosen unit. Setting a Text's
     * content fires modifyText with id 1 or 3, which parses the shown string back into the index
     * using the combo's new unit, so the stored Y values are recomputed from the displayed text.
     */
    private void modifyYUnit(String unit) {
        if (fromText_Y == null || toText_Y == null)
            return;

        float temp = 0;
        int bit = 0;
        // Hz, KHz and MHz values are written with String.valueOf and keep all of the float's
        // digits. ppm is cut to six decimals, pt shows the index itself, and any other unit leaves
        // the fields as they were.
        switch (unit) {
        case "Hz":
            temp = DiagDataUtils2D.getValueByIndex(startPoint.y, dd2D.getFrqb1(), dd2D.getRefFrq1(), dd2D.getStride1(),
                    SpecXUnit.Hz.toString());
            fromText_Y.setText(String.valueOf(temp));
            temp = DiagDataUtils2D.getValueByIndex(endPoint.y, dd2D.getFrqb1(), dd2D.getRefFrq1(), dd2D.getStride1(),
                    SpecXUnit.Hz.toString());
            toText_Y.setText(String.valueOf(temp));
            break;
        case "KHz":
            temp = DiagDataUtils2D.getValueByIndex(startPoint.y, dd2D.getFrqb1(), dd2D.getRefFrq1(), dd2D.getStride1(),
                    SpecXUnit.KHz.toString());
            fromText_Y.setText(String.valueOf(temp));
            temp = DiagDataUtils2D.getValueByIndex(endPoint.y, dd2D.getFrqb1(), dd2D.getRefFrq1(), dd2D.getStride1(),
                    SpecXUnit.KHz.toString());
            toText_Y.setText(String.valueOf(temp));
            break;
        case "MHz":
            temp = DiagDataUtils2D.getValueByIndex(startPoint.y, dd2D.getFrqb1(), dd2D.getRefFrq1(), dd2D.getStride1(),
                    SpecXUnit.MHz.toString());
            fromText_Y.setText(String.valueOf(temp));
            temp = DiagDataUtils2D.getValueByIndex(endPoint.y, dd2D.getFrqb1(), dd2D.getRefFrq1(), dd2D.getStride1(),
                    SpecXUnit.MHz.toString());
            toText_Y.setText(String.valueOf(temp));
            break;
        case "ppm":
            bit = 6;
            temp = DiagDataUtils2D.getValueByIndex(startPoint.y, dd2D.getFrqb1(), dd2D.getRefFrq1(), dd2D.getStride1(),
                    SpecXUnit.ppm.toString());
            fromText_Y.setText(MathUtils.getStrForNDecimal(temp, bit));
            temp = DiagDataUtils2D.getValueByIndex(endPoint.y, dd2D.getFrqb1(), dd2D.getRefFrq1(), dd2D.getStride1(),
                    SpecXUnit.ppm.toString());
            toText_Y.setText(MathUtils.getStrForNDecimal(temp, bit));
            break;
        case "pt":
            // This uses the integer y field rather than preciseY, so a fractional index is shown
            // as a whole number of points.
            fromText_Y.setText(String.valueOf(startPoint.y));
            toText_Y.setText(String.valueOf(endPoint.y));
            break;
        default:
            break;
        }
    }

    /**
     * Mirrors modifyYUnit for the X fields, using the X axis parameters; the text updates come
     * back through modifyText as ids 0 and 2.
     */
    public void modifyXUnit(String unit) {
        if (fromText_X == null || toText_X == null)
            return;

        float temp = 0;
        int bit = 0;
        switch (unit) {
        case "Hz":
            temp = DiagDataUtils2D.getValueByIndex(startPoint.x, dd2D.getFrqb(), dd2D.getRefFrq(), dd2D.getStride(),
                    SpecXUnit.Hz.toString());
            fromText_X.setText(String.valueOf(temp));
            temp = DiagDataUtils2D.getValueByIndex(endPoint.x, dd2D.getFrqb(), dd2D.getRefFrq(), dd2D.getStride(),
                    SpecXUnit.Hz.toString());
            toText_X.setText(String.valueOf(temp));
            break;
        case "KHz":
            temp = DiagDataUtils2D.getValueByIndex(startPoint.x, dd2D.getFrqb(), dd2D.getRefFrq(), dd2D.getStride(),
                    SpecXUnit.KHz.toString());
            fromText_X.setText(String.valueOf(temp));
            temp = DiagDataUtils2D.getValueByIndex(endPoint.x, dd2D.getFrqb(), dd2D.getRefFrq(), dd2D.getStride(),
                    SpecXUnit.KHz.toString());
            toText_X.setText(String.valueOf(temp));
            break;
        case "MHz":
            temp = DiagDataUtils2D.getValueByIndex(startPoint.x, dd2D.getFrqb(), dd2D.getRefFrq(), dd2D.getStride(),
                    SpecXUnit.MHz.toString());
            fromText_X.setText(String.valueOf(temp));
            temp = DiagDataUtils2D.getValueByIndex(endPoint.x, dd2D.getFrqb(), dd2D.getRefFrq(), dd2D.getStride(),
                    SpecXUnit.MHz.toString());
            toText_X.setText(String.valueOf(temp));
            break;
        case "ppm":
            bit = 6;
            temp = DiagDataUtils2D.getValueByIndex(startPoint.x, dd2D.getFrqb(), dd2D.getRefFrq(), dd2D.getStride(),
                    SpecXUnit.ppm.toString());
            fromText_X.setText(MathUtils.getStrForNDecimal(temp, bit));
            temp = DiagDataUtils2D.getValueByIndex(endPoint.x, dd2D.getFrqb(), dd2D.getRefFrq(), dd2D.getStride(),
                    SpecXUnit.ppm.toString());
            toText_X.setText(MathUtils.getStrForNDecimal(temp, bit));
            break;
        case "pt":
            fromText_X.setText(String.valueOf(startPoint.x));
            toText_X.setText(String.valueOf(endPoint.x));
            break;
        default:
            break;
        }
    }

    /**
     * Only Text sources are filtered, and the combos never get here because they have no verify
     * listener. What counts as a float is decided by SWTUtil.verifyFloat.
     */
    @Override
    public void verifyText(VerifyEvent e) {
        if (e.getSource() != null && e.getSource() instanceof Text) {
            SWTUtil.verifyFloat(e);
        }
    }

    /**
     * Runs two checks and keeps the dialog open with a warning when either fails. First, every
     * field must parse as a float, so an empty field blocks OK. Second, the stored indexes, not
     * the texts, must lie in the grid: x in 0..traceLength-1 and y in 0..traceNum-1. With 1024
     * points per trace, an end x of 1023 passes and 1024 is refused.
     */
    @Override
    protected void okPressed() {
        try {
            Float.valueOf(fromText_X.getText().trim());
            Float.valueOf(fromText_Y.getText().trim());
            Float.valueOf(toText_X.getText().trim());
            Float.valueOf(toText_Y.getText().trim());
        } catch (Exception e) {
            MessageDialog.openWarning(getShell(), getShell().getText(), Messages.AddIntegrationDialog_emptyInput);
            return;
        }

        int pointNum = this.dd2D.getTraceLength();
        int traceNum = this.dd2D.getTraceNum();
        // 判断输入的内容
        if (startPoint.x < 0 || endPoint.x < 0 || startPoint.x > pointNum - 1 || endPoint.x > pointNum - 1
                || startPoint.y < 0 || endPoint.y < 0 || startPoint.y > traceNum - 1 || endPoint.y > traceNum - 1) {
            MessageDialog.openWarning(getShell(), getShell().getText(), Messages.AddIntegrationDialog_illegalInput);
            return;
        }
        // Only this path closes the dialog with OK; callers then read the corners through
        // getStartPoint and getEndPoint, which return the edited objects themselves rather than
        // copies.
        super.okPressed();
    }

}
