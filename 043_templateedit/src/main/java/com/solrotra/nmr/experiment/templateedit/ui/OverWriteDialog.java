/*
 * Confirmation dialog that asks whether to overwrite. It shows an icon and a message above two
 * custom buttons, and the id of the pressed button becomes the return code of open(). Closing the
 * window another way leaves the JFace default return code, which is neither id.
 */
package com.solrotra.nmr.experiment.templateedit.ui;

import com.solrotra.nmr.experiment.templateedit.language.Messages;
import com.solrotra.nmr.experiment.templateedit.util.ViewsUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class OverWriteDialog extends Dialog {

  /**
   * Return code of the overwrite button, which is also the default button.
   */
  public static final int OverWrite_ID = 7777777;

  /**
   * Return code of the button that declines to overwrite.
   */
  public static int NotOverWrite_ID = 8888888;

  public OverWriteDialog(Shell parent) {
    super(parent);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite com1 = new Composite(parent, SWT.NONE);
    GridData data =
        new GridData(SWT.FILL, SWT.NONE,
            true, false);
    com1.setLayoutData(data);
    com1.setLayout(new GridLayout(2, false));
    Label label = new Label(com1, SWT.NONE);
    label.setImage(ViewsUtil.getIconInfo("ask.png"));
    Label msgLabel = new Label(com1, SWT.NONE);
    msgLabel.setText("  "+Messages.ShowModifyDialog_OverWtiteOrNot);
    return parent;
  }
  
  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText(Messages.confirmTitle);
  }
  
  @Override
  protected void initializeBounds() {
    Composite buttonBar = (Composite) getButtonBar();
    super.initializeBounds();
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // Replaces the standard OK and Cancel buttons with these two.
    super.createButton(parent, OverWrite_ID, Messages.ShowModifyDialog_OverWtite, true);
    super.createButton(parent, NotOverWrite_ID, Messages.ShowModifyDialog_NotOverWtite, false);
  }

  /**
   * Only the two custom ids set a return code and close the dialog; any other id is ignored.
   */
  @Override
  protected void buttonPressed(int buttonId) {

    if (OverWrite_ID == buttonId) {
      setReturnCode(OverWrite_ID);
      close();
    } else if (NotOverWrite_ID == buttonId) {
      setReturnCode(NotOverWrite_ID);
      close();
    }

  }

}
