/*
 * Shows one message in a small dialog titled Messages.Title_Prompt, with the text placed in a
 * label inside a margin-padded grid. The overridden shell style leaves out the modal flag, so the
 * dialog does not block input to other windows. On systems whose os.name contains "linux" the
 * window is not kept on top; on other systems it is.
 */
package com.solrotra.nmr.mapper.diaglog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.mapper.language.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 提示框
 */
public class ModelessPromptDialog extends Dialog {

    /**
     * Starts as an empty string and is replaced by the constructor argument, which is shown as the
     * label text.
     */
    private String message = "";

    public ModelessPromptDialog(Shell parentShell, String message) {
        super(parentShell);
        this.message = message;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        parent.getShell().setText(Messages.Title_Prompt);
        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        gridLayout.marginLeft = 10;
        gridLayout.marginRight = 10;
        composite.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 2;
        composite.setLayoutData(gridData);
        SWTUtil.createLabel(composite, message, SWTUtil.getFirstColGridData(1));
        return composite;
    }

    @Override
    protected int getShellStyle() {
        // The os.name check ignores case; any value containing "linux" drops SWT.ON_TOP and keeps
        // only the dialog trim.
        if (System.getProperty("os.name").toLowerCase().contains("linux")) {
            return SWT.DIALOG_TRIM;
        }
        return SWT.DIALOG_TRIM | SWT.ON_TOP;
    }
}
