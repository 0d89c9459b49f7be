/*
 * Turns a mouse press on a shim button into one step of a shim parameter. It reads the integer
 * shown in the text field, subtracts deltaValue times the shim coil's stepSize for button 1 or
 * adds it for button 3, and writes the result to the parameter. Users without the "Manual
 * Shimming" permission get a warning and nothing changes. With a "Matrix" coil,
 * ShimMatrixParamManager must accept the value first, or it is dropped.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.view.listener;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.ShimMatrixParamManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Text;

/**
 * @PackageName:com.solrotra.nmr.instrument.magnetctrl.manualshim.view.listener
 * @ClassName:ButtonMouseListener
 * @Description:按钮鼠标事件
 */
public class ButtonMouseListener implements MouseListener {

    /**
     * 属性
     */
    private int deltaValue = 0;
    /**
     * Read on every press as the base value for the step; this class never writes to it.
     */
    private Text text = null;
    private Parameter param = null;

    /**
     * 含参构造方法
     *
     * @param deltaValue
     * @param text
     * @param param
     */
    public ButtonMouseListener(int deltaValue, Text text, Parameter param) {
        // A negative deltaValue reverses both buttons, e.g. delta -2 makes button 1 raise the
        // value.
        this.deltaValue = deltaValue;
        this.text = text;
        this.param = param;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
    }

    @Override
    public void mouseDown(MouseEvent e) {
        // Checked before the text is parsed, so the warning appears even for non-numeric text or
        // for other buttons.
        if(!UserPermissionsUtil.hasPermissions("Manual Shimming")) {
            MessageDialog.openWarning(null, null, UserPermissionsUtil.getPermisLog());
            return;
        }
        int textValue;
        try {
            textValue = Integer.valueOf(text.getText()).intValue();
        } catch (NumberFormatException ex) {
            return;
        }
        if (e.button == 1) {
            // The coil is fetched on each press, so a changed stepSize or shim type applies at
            // once.
            ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
            // Steps by deltaValue * stepSize from the text shown, e.g. text "100", delta 2,
            // stepSize 5 gives 90. Text that is not an integer changes nothing.
            int value = textValue - deltaValue * shimCoil.stepSize;

            // 匀场线圈类型为Matrix时先校验参数
            if (shimCoil.shim_Type.equals("Matrix")) {
                // A rejected value returns with no message, and the parameter keeps its old value.
                if(!ShimMatrixParamManager.getInstance().verifyParam(param.getName(), value)) {
                    return;
                }
            }
            param.setValue(value, true, true);
        } else if (e.button == 3) {
            // Mirror of the button 1 branch with the sign flipped, e.g. text "100", delta 2,
            // stepSize 5 gives 110.
            ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
            int value = textValue + deltaValue * shimCoil.stepSize;

            // 匀场线圈类型为Matrix时先校验参数
            if (shimCoil.shim_Type.equals("Matrix")) {
                if(!ShimMatrixParamManager.getInstance().verifyParam(param.getName(), value)) {
                    return;
                }
            }
            param.setValue(value, true, true);
        }
    }

    /**
     * Nothing happens on release, so holding a button down gives exactly one step.
     */
    @Override
    public void mouseUp(MouseEvent e) {
    }

}
