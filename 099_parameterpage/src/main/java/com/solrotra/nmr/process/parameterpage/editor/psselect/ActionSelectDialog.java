/*
 * Asks the user to choose between selecting a shape and opening the shape kit through two radio
 * buttons. Each button's listener writes the matching OperationType into optype, and callers read
 * it with getOperationType after the dialog closes; SELECTSHAPE is the starting choice.
 */
package com.solrotra.nmr.process.parameterpage.editor.psselect;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.parameterpage.others.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ActionSelectDialog extends Dialog {

    public static enum OperationType {
        OPENSHAPEKIT, SELECTSHAPE
    }

    /**
     * The initializer sets the default because the later setSelection call does not fire a
     * selection event in SWT, so no listener runs for the preselected button.
     */
    private OperationType optype = OperationType.SELECTSHAPE;

    public ActionSelectDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.ActionSelect_Title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Both radio labels share this bold 10-point Arial font.
        Font font = ResourcesBuffer.getFont("Arial", 10, SWT.BOLD);

        Composite topCom = new Composite(parent, SWT.NONE);
        topCom.setLayout(new GridLayout(1, false));
        GridData data = new GridData();
        data.horizontalAlignment = GridData.BEGINNING;

        Button bt_selectshape = new Button(topCom, SWT.RADIO);
        bt_selectshape.setLayoutData(data);
        bt_selectshape.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
        bt_selectshape.setText(Messages.ActionSelect_SelectShape);
        bt_selectshape.setFont(font);
        bt_selectshape.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                optype = OperationType.SELECTSHAPE;
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        GridData data2 = new GridData();
        data2.horizontalAlignment = GridData.BEGINNING;

        Button bt_openshapekit = new Button(topCom, SWT.RADIO);
        bt_openshapekit.setLayoutData(data2);
        bt_openshapekit.setText(Messages.ActionSelect_OpenShapekit);
        bt_openshapekit.setFont(font);
        bt_openshapekit.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                optype = OperationType.OPENSHAPEKIT;
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // Shows the radio state that matches optype's initial value.
        bt_selectshape.setSelection(true);

        return parent;
    }

    @Override
    protected void okPressed() {
        super.okPressed();
    }

    /**
     * Holds the last choice a listener recorded, or SELECTSHAPE if none fired; it is not reset on
     * Cancel, so callers should check the return code first.
     */
    public OperationType getOperationType() {
        return optype;
    }

    @Override
    protected Point getInitialSize() {
        return super.getInitialSize();
    }
}
