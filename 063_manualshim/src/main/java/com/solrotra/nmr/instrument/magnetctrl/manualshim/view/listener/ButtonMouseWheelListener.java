/*
 * Turns a wheel event over a shim button into one step of a shim parameter. A positive count adds
 * deltaValue times the shim coil's stepSize to the integer shown in the text field, a negative
 * count subtracts it, and the result is written to the parameter. Users without the "Manual
 * Shimming" permission get a warning and nothing changes. With a "Matrix" coil, the value must
 * pass ShimMatrixParamManager.verifyParam first.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.view.listener;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.ShimMatrixParamManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.widgets.Text;

/**
 * @PackageName:com.solrotra.nmr.instrument.magnetctrl.manualshim.view.listener
 * @ClassName:ButtonMouseWheelListener
 * @Description:按钮鼠标滚轮事件
 */
public class ButtonMouseWheelListener implements MouseWheelListener {

    /**
     * 属性
     */
    private int deltaValue = 0;
    private Text text = null;
    private Parameter param = null;

    /**
     * 含参构造方法
     *
     * @param deltaValue
     * @param text
     * @param param
     */
    public ButtonMouseWheelListener(int deltaValue, Text text, Parameter param) {
        this.deltaValue = deltaValue;
        this.text = text;
        this.param = param;
    }

    @Override
    public void mouseScrolled(MouseEvent e) {
        // Checked before parsing, so even non-numeric text triggers the warning.
        if(!UserPermissionsUtil.hasPermissions("Manual Shimming")) {
            MessageDialog.openWarning(null, null, UserPermissionsUtil.getPermisLog());
            return;
        }
        // Only the sign of the count matters, and each event moves the value by one step.
        int textValue;
        try {
            textValue = Integer.valueOf(text.getText()).intValue();
        } catch (NumberFormatException ex) {
            return;
        }
        // A count of zero matches neither branch and changes nothing.
        if (e.count > 0) {
            ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
            // Scrolling up raises the value by deltaValue * stepSize, e.g. text "100", delta 1,
            // stepSize 10 gives 110. Non-integer text does nothing.
            int value = textValue + deltaValue * shimCoil.stepSize;
            // 匀场线圈类型为Matrix时先校验参数
            if (shimCoil.shim_Type.equals("Matrix")) {
                // A rejected value returns with no message, and the parameter stays as it was.
                if(!ShimMatrixParamManager.getInstance().verifyParam(param.getName(), value)) {
                    return;
                }
            }
            param.setValue(value, true, true);
        } else if (e.count < 0) {
            ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
            // Scrolling down with text "100", delta 1 and stepSize 10 gives 90.
            int value = textValue - deltaValue * shimCoil.stepSize;
            // 匀场线圈类型为Matrix时先校验参数
            if (shimCoil.shim_Type.equals("Matrix")) {
                if(!ShimMatrixParamManager.getInstance().verifyParam(param.getName(), value)) {
                    return;
                }
            }
            // Both coil types end in the same setValue call; only the Matrix path can stop before
            // it.
            param.setValue(value, true, true);
        }
    }

}
