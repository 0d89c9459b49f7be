/*
 * Asks which of two default field-map slots to save to, and reports the choice as a path name
 * through getDefaultPath.
 */
package com.solrotra.nmr.instrument.smartshim.dialog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.instrument.smartshim.language.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SaveDefaultDialog extends Dialog {

    /**
     * Holds the chosen slot; it keeps default when the dialog closes without OK.
     */
    String defaultPath = "default";
    Button btn1 = null;
    Button btn12 = null;

    /**
     * Protected, so only code in this package or a subclass can create the dialog.
     */
    protected SaveDefaultDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        parent.getShell().setText("Save Default Field Map");
        Composite comp = new Composite(parent, SWT.FILL);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginRight = 5;
        gridLayout.marginLeft = 5;
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 40;
        gridLayout.numColumns = 1;
        gridLayout.makeColumnsEqualWidth = true;
        comp.setLayout(gridLayout);

        SWTUtil.createLabel(comp, Messages.SmartShimMapDialog_Error_Save_FeildMap_AsDefault,
                new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        btn1 = SWTUtil.createButton(comp, SWT.RADIO, "Save As Default", new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        btn12 = SWTUtil.createButton(comp, SWT.RADIO, "Save As Default 2", new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        return comp;
    }

    @Override
    protected void okPressed() {
        // Only the first radio yields default; the second radio, or no radio selected at all,
        // yields default2.
        if (btn1.getSelection()) {
            defaultPath = "default";
        } else {
            defaultPath = "default2";
        }
        super.okPressed();
    }

    public String getDefaultPath() {
        return defaultPath;
    }
}
