/*
 * Exports one horizontal trace (rowOrCol 0) or vertical trace (rowOrCol 1): the user gives a
 * 1-based trace index, an output directory and a file name. State is shared through static fields
 * of ExportTraceUtils. The constructor reads the last index for the defaults and resets both
 * export directories. openDirectoryDialog and okPressed write the directory, 0-based index and
 * name for the current direction. verifyText keeps the index field numeric, and modifyText
 * rebuilds the suggested name on each index edit.
 */
package com.solrotra.nmr.analysis.traceshow.ui;

import com.solrotra.nmr.analysis.traceshow.helper.ExportTraceUtils;
import com.solrotra.nmr.analysis.traceshow.others.Messages;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ExportSpecDialog extends Dialog implements VerifyListener, ModifyListener {

  /**
   * The highest 0-based trace index. The user sees and enters values from 1 to maxInput + 1.
   */
  private int maxInput = 0;
  private Text indexText = null;
  private Text dirText = null;
  public String curDir = null;
  public Text exportFileName = null;
  public String curName = null;
  private int rowOrCol = 0;// rowOrCol :0 export row data; rowOrCol :1 export col data
  /**
   * Text placed in default file names after the plane info.
   */
  private String dimInfo = "";

  private WorkSpace currentWS = null;

  public ExportSpecDialog(Shell parentShell, int maxInput, int rowOrCol, String dimInfo,
      WorkSpace currentWS) {
    super(parentShell);

    String path = NmrDataCenter.getInstance().getActiveNmrDataSetID().filePath;

    // 名称设定
    StringBuilder sb = new StringBuilder(new File(path).getName());

    // For 3D data, the shown plane info goes into the default name. Example: "s.nmr", 2D, dimInfo
    // "F2", stored index 5 gives "s_F2_5.nmr". A name shorter than four characters gets the text
    // in front.
    String showPlaneInfo = "";
    if (currentWS.getDimension() == CommonStruct.Dimension.DIM_3) {
      showPlaneInfo = "(" + currentWS.getShowPlaneInfo(true) + ")";
    }
    if (rowOrCol == 0)
      sb.insert(Math.max(sb.length() - 4, 0),
          showPlaneInfo + "_" + dimInfo + "_" + String.valueOf(ExportTraceUtils.indexY_ExportSpecData));
    else if (rowOrCol == 1)
      sb.insert(Math.max(sb.length() - 4, 0),
          showPlaneInfo + "_" + dimInfo + "_" + String.valueOf(ExportTraceUtils.indexX_ExportSpecData));

    // The active file's folder, trailing separator included. It also becomes the starting export
    // directory for both directions.
    curDir = path.substring(0, path.length() - new File(path).getName().length());
    curName = sb.toString();
    ExportTraceUtils.exportDir_DirectDim = curDir;
    ExportTraceUtils.exportDir_IndirectDim = curDir;

    this.maxInput = maxInput;
    this.rowOrCol = rowOrCol;
    this.dimInfo = dimInfo;
    this.currentWS = currentWS;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    if (rowOrCol == 0)
      shell.setText(Messages.exportHorizontalTrace);
    else if (rowOrCol == 1)
      shell.setText(Messages.exportVerticalTrace);

  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayout(new GridLayout(3, false));

    // create label to show message inputIndex
    SWTUtil.createLabel(composite, Messages.exportIndex + " :  ", null );

    // create text line to input inputIndex
    indexText = SWTUtil.createText(composite, SWT.BORDER, null, null);
    // verifyText is attached first so that the prefilled value is checked too. The modify listener
    // is added after setText because modifyText writes to exportFileName, which is created later.
    indexText.addVerifyListener(this);
    if (rowOrCol == 0)
      indexText.setText(String.valueOf(ExportTraceUtils.indexY_ExportSpecData));
    else if (rowOrCol == 1)
      indexText.setText(String.valueOf(ExportTraceUtils.indexX_ExportSpecData));

    // Example: maxInput 255 shows "(1-256)".
    SWTUtil.createLabel(composite, "(1-" + String.valueOf(maxInput + 1) + ")", null );
    indexText.addModifyListener(this);

    // create label to show message outputDir
    SWTUtil.createLabel(composite, Messages.exportTo + " :  ", null );

    // create text line to input outputDir;
    dirText = SWTUtil.createText(composite, SWT.BORDER, null, null);
    dirText.setText(curDir);

    // create button to select outputDir;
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

    // create label to show message outputFileName
    SWTUtil.createLabel(composite, Messages.inputFileName + " :  ", null );

    // create text line to input outputFileName;
    exportFileName = SWTUtil.createText(composite, SWT.BORDER, null, null);
    exportFileName.setText(curName);

    return composite;
  }

  private void openDirectoryDialog() {
    DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
    directoryDialog.setText(Messages.selectDir);
    // Falls back to the C drive root when no current directory is known.
    if (curDir != null && !curDir.isEmpty()) {
      directoryDialog.setFilterPath(curDir);
    } else
      directoryDialog.setFilterPath("C:/");
    // A cancelled chooser returns null, which becomes "null\\" and is caught by the check below.
    // Only a real pick updates the field and the static directory for this direction.
    String dir = directoryDialog.open() + "\\";
    if (dir != null && !dir.equals("null\\")) {
      dirText.setText(dir);
      if (rowOrCol == 0)
        ExportTraceUtils.exportDir_DirectDim = dir;
      else if (rowOrCol == 1)
        ExportTraceUtils.exportDir_IndirectDim = dir;
    }
  }

  @Override
  protected void okPressed() {
    String dir = dirText.getText();
    // Refuses the cancel marker and the text a C drive root pick produces with the appended
    // backslash.
    if (dir.equals("C:\\\\") || dir.equals("null\\")) {
      MessageDialog.openWarning(getShell(), "WARNING", Messages.illegalDir);
      return;
    }
    int index;
    try {
      // A blank or unparsable entry becomes 0 and is reported as out of range.
      index = Integer.parseInt(indexText.getText());
    } catch (NumberFormatException ex) {
      index = 0;
    }
    if (index <= 0 || index > maxInput + 1) {
      MessageDialog.openWarning(getShell(), "WARNING", Messages.outOfRange);
      return;
    }
    // Converts to 0-based. Example: entering 1 stores 0, and entering maxInput + 1 stores
    // maxInput.
    if (rowOrCol == 0) {
      ExportTraceUtils.exportIndex_DirectDim = index - 1;
      // 一号维
      ExportTraceUtils.exportDir_DirectDim = dirText.getText();
      ExportTraceUtils.exportName_DirectDim = exportFileName.getText();
    } else if (rowOrCol == 1) {
      ExportTraceUtils.exportIndex_IndirectDim = index - 1;
      // 二号维
      ExportTraceUtils.exportDir_IndirectDim = dirText.getText();
      ExportTraceUtils.exportName_InDirectDim = exportFileName.getText();
    }
    super.okPressed();
  }

  /**
   * Rebuilds the name from the active data set's path each time, so any name typed by hand is
   * replaced. The 3D test here uses the PROC parameter dimension.
   */
  public void modifyText(ModifyEvent e) {
    String showPlaneInfo = "";
    if (currentWS.getDimension(CommonStruct.ParaType.PROC) == CommonStruct.Dimension.DIM_3) {
      showPlaneInfo = "(" + currentWS.getShowPlaneInfo(true) + ")";
    }
    String flag = showPlaneInfo + "_" + dimInfo + "_";
    String path = NmrDataCenter.getInstance().getActiveNmrDataSetID().filePath;

    StringBuilder sb = new StringBuilder(new File(path).getName());

    sb.insert(Math.max(sb.length() - 4, 0), flag + indexText.getText());
    String curName = sb.toString();
    exportFileName.setText(curName);
  }

  /**
   * Checks the text as it would read after the edit. Digits or an empty field are accepted.
   * Example: typing "a" after "12" gives "12a", which is refused, while deleting everything gives
   * "" and is allowed.
   */
  public void verifyText(VerifyEvent e) {
    Text siText = (Text) e.getSource();
    final String siValue = replace(siText.getText(), e.text, e.start, e.end);

    Pattern pattern = Pattern.compile("^[0-9][0-9]*$");
    Matcher matcher = pattern.matcher(siValue);
    if (matcher.matches()) {
      e.doit = true;
    } else {
      if (siValue.length() > 0) {
        e.doit = false;
      } else {
        e.doit = true;
      }
    }
  }

  /**
   * Splices replacement into the range [startIndex, endIndex). Out-of-range positions return the
   * input unchanged, so the current text is what gets checked.
   */
  private String replace(String inputStr, String replacement, int startIndex, int endIndex) {
    if (startIndex < 0 || startIndex > endIndex || endIndex > inputStr.length()) {
      return inputStr;
    }
    String str1 = inputStr.substring(0, startIndex);
    String str3 = inputStr.substring(endIndex, inputStr.length());
    return str1 + replacement + str3;
  }
}
