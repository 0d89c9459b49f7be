/*
 * Asks where to save a projection of the active data set, prefilling directory and file name from
 * that set's path. The constructor derives the defaults and createDialogArea shows them.
 * openDirectoryDialog replaces the directory, and okPressed validates the entries and confirms
 * before reusing an existing file. Accepted entries are left in the public curDir and curName
 * fields for the caller.
 */
package com.solrotra.nmr.analysis.traceshow.ui;

import com.solrotra.nmr.analysis.traceshow.others.Messages;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ExportProjectionDialog extends Dialog {
  private Text dirText = null;
  /**
   * Holds the defaults set in the constructor until okPressed overwrites it with the entered text.
   */
  public String curDir = null;

  public Text nameText = null;
  public String curName = null;

  private String fn = "";

  public ExportProjectionDialog(Shell parentShell, String fn) {
    super(parentShell);
    String path = NmrDataCenter.getInstance().getActiveNmrDataSetID().filePath;

    StringBuilder sb = new StringBuilder(new File(path).getName());
    // The text is inserted before the last four characters, which assumes a four-character
    // extension such as ".nmr". Example: "a.nmr" with fn "F2" gives "a_F2_Projection.nmr". A name
    // shorter than four characters gets the text in front.
    sb.insert(Math.max(sb.length() - 4, 0), "_" + fn + "_Projection");
    this.fn = fn;

    // The file name is cut from the end, which keeps the trailing separator. Example: "/d/a.nmr"
    // gives "/d/".
    curDir = path.substring(0, path.length() - new File(path).getName().length());
    curName = sb.toString();
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText(NLS.bind(Messages.ExportProjectionDialog_exportProjection, fn));
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayout(new GridLayout(3, false));

    // create label to show message outputDir
    SWTUtil.createLabel(composite, Messages.exportTo + " :  ", null );

    // create text line to input outputDir
    dirText = SWTUtil.createText(composite, SWT.BORDER, null, null);
    dirText.setText(curDir);

    Button but = SWTUtil.createButton(composite, SWT.NO_FOCUS, Messages.selectDir, null);

    but.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {

			}

			public void mouseDown(MouseEvent e) {

			}

			public void mouseUp(MouseEvent e) {
				openDirectoryDialog();
			}
		});

    SWTUtil.createLabel(composite, Messages.inputFileName + " :  ", null );

    nameText = SWTUtil.createText(composite, SWT.BORDER, null, null);
    nameText.setText(curName);

    return composite;
  }

  private void openDirectoryDialog() {
    DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
    directoryDialog.setText(Messages.selectDir);
    // With no current directory, the chooser opens at the user's workspace root.
    if( curDir != null && !curDir.isEmpty() ){
      directoryDialog.setFilterPath(curDir);
    }else {
      directoryDialog.setFilterPath(NmrUser.wksRoot);
    }

    // A cancelled chooser returns null, and the concatenation turns it into "null\\". The next
    // check catches that text, so a chosen folder always gains a trailing backslash.
    String dir = directoryDialog.open() + "\\";
    if (dir != null && !dir.equals("null\\")) {
      dirText.setText(dir);
    }
  }

  @Override
  protected void okPressed() {
    // Refuses a blank directory or name, the cancel marker, and the text that picking the C drive
    // root yields after the appended backslash.
    if (dirText.getText().trim().isEmpty() || dirText.getText().equals("C:\\\\")
        || dirText.getText().equals("null\\") || nameText.getText().trim().isEmpty()) {
      MessageDialog.openWarning(getShell(), "WARNING", Messages.illegalDir);
      return;
    }
    curDir = dirText.getText();
    curName = nameText.getText();

    File file = new File(curDir, curName);

    boolean result = true;
    // Only asks for confirmation. The existing file is not touched here, and declining keeps the
    // dialog open.
    if (file.exists()) {
      result = MessageDialog.openQuestion(getShell(), "WARNING",
          Messages.ExportProjectionDialog_exist);
      if (!result) {
        return;
      }
    }
    super.okPressed();
  }
}
