package com.solrotra.nmr.experiment.templateedit.ui;

import com.solrotra.nmr.experiment.templateedit.language.Messages;
import com.solrotra.nmr.experiment.templateedit.util.ModifyTemplateUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * @brief ModifyAttrNameDialog is to show a Dialog to allow to input new attrname
 * 
 */
public class ModifyAttrNameDialog extends Dialog implements VerifyListener {

  /**
   * oldAttrName is the old Node name
   */
  private String oldAttrName = "";
  
  /**
   * newAttrName is what a user to type in the edit text
   */
  private String newAttrName = "";
  
  /** 
   * Constructor
   * @param oldAttrName the current name
   */
  protected ModifyAttrNameDialog(Shell parentShell,String oldAttrName) {
    super(parentShell);
    this.oldAttrName = oldAttrName;
  }

  /**
   * Creates the Dialog's control.
   * @param parent the parent control
   * @return The Dialog's area
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    
    Composite com1 = new Composite(parent, SWT.NONE);
    GridData data =
        new GridData(SWT.FILL, SWT.NONE,
            true, false);
    com1.setLayoutData(data);
    com1.setLayout(new GridLayout(2, false));
    
    //old path directory
    createLabel(com1, SWT.NONE, 100, Messages.ModifyAttrNameDialog_OldName);

    createText(com1, SWT.BORDER | SWT.READ_ONLY, 100, oldAttrName);

    //new path input area
    createLabel(com1, SWT.NONE, 100, Messages.ModifyAttrNameDialog_NewName);

    final Text text_new = createText(com1, SWT.BORDER, 100, "");

    // The field is copied on every change, so getNewName still works after the widgets are
    // disposed.
    text_new.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        newAttrName = text_new.getText();
      }
    });
    text_new.addVerifyListener(this);
    
    return parent;
  }

  /**
   * Generate Text
   */
  private Text createText(Composite parent, int type, int width, String text) {
    Text txt = new Text(parent, type);
    GridData data = new GridData();
    data.widthHint = width;
    data.horizontalIndent = 20;
    txt.setLayoutData(data);
    txt.setText(text);
    return txt;
  }
  /**
   * Generate Label
   */
  private Label createLabel(Composite parent, int type, int width, String text) {
    Label label = new Label(parent, type);
    GridData data = new GridData();
    data.widthHint = width;
    data.horizontalIndent = 20;
    label.setLayoutData(data);
    label.setText(text);
    return label;
  }
  /**
   * Get the new name
   * 
   * @return newAttrName
   */
  public String getNewName() {
    return newAttrName;
  }
  
  /**
   * Sets the Dialog's title
   * 
   * @param shell The shell for building this control
   */
  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText(Messages.ModifyAttrNameDialog_Title);
  }

  /**
   *  VerifyText
   */
  public void verifyText(VerifyEvent e) {
    if (e.getSource() == null || !(e.getSource() instanceof Text)) {
      return;
    }
    //add a back slash for escaping the slash
    String regexp = "[^\\\\:*?\'\"<>|&]*";
    ModifyTemplateUtil.verifyText(e, regexp);
  }

}
