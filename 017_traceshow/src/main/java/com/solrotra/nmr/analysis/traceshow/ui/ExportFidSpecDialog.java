/*
 * Asks which single trace of 2D or 3D FID or spectrum data to extract, plus an output directory
 * and file name. createDialogArea fills the orientation combo from the dimension fixed in the
 * constructor, and getMaxIndex sizes the allowed index range from workspace data or, for 3D, from
 * the file on disk. modifyText keeps the suggested file name and the range label in step with the
 * combo and the index field. okPressed validates the input and stores it in the fields the getters
 * return.
 */
package com.solrotra.nmr.analysis.traceshow.ui;

import com.solrotra.nmr.analysis.traceshow.TraceStruct;
import com.solrotra.nmr.analysis.traceshow.others.Messages;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ExportFidSpecDialog extends Dialog implements ModifyListener {

  /**
   * Combo item texts; getMaxIndex compares the combo text against these to pick the point count
   * that bounds the index.
   */
  private final String F2 = TraceStruct.Orientation.F2.toString();
  private final String F1 = TraceStruct.Orientation.F1.toString();
  private final String F3F2 = TraceStruct.Orientation.F3F2.toString();
  private final String F3F1 = TraceStruct.Orientation.F3F1.toString();
  private final String F2F1 = TraceStruct.Orientation.F2F1.toString();

  private Combo orientationCombo = null;
  private Text indexText = null;

  private Text dirText = null;

  private Text fileNameText = null;

  private Label rangeLabel = null;

  private WorkSpace currentWS = null;
  private String oldFilePath = null;
  private boolean isFid = true;
  /**
   * For FID this is the acquisition dimension, and for spectra it is the one from the PROC
   * parameters. It decides both the combo items and how getMaxIndex reads point counts.
   */
  private CommonStruct.Dimension dimension = null;

  /**
   * Results read from the widgets by okPressed. They keep their initial values until OK is
   * pressed.
   */
  private String directory = null;
  private String fileName = null;

  private String orientation = null;
  private int index = 0;

  public ExportFidSpecDialog(Shell parentShell, WorkSpace currentWS, String filePath, boolean isfid) {
    super(parentShell);
    this.currentWS = currentWS;
    this.oldFilePath = filePath;
    this.isFid = isfid;
    this.dimension = isfid ? currentWS.getDimension() : currentWS.getDimension(CommonStruct.ParaType.PROC);
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    String str = isFid ? "Fid" : "Spec";
    shell.setText("Extract " + str);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayout(new GridLayout(3, false));

    SWTUtil.createLabel(composite, "Orientation :  ", null );

    String[] items = null;

    // Two orientations for 2D data and three planes for 3D data.
    if(dimension == CommonStruct.Dimension.DIM_2) {
      items = new String[]{F2, F1};
    }else if(dimension == CommonStruct.Dimension.DIM_3) {
      items = new String[]{F3F2, F3F1, F2F1};
    }

    orientationCombo = SWTUtil.createCombo(composite, SWT.READ_ONLY, items, new GridData(GridData.FILL_HORIZONTAL));
    // The listener is added after the initial selection. modifyText reads indexText and
    // fileNameText, which do not exist yet at this point.
    orientationCombo.select(0);
    orientationCombo.addModifyListener(this);

    SWTUtil.createLabel(composite, " ", null );

    SWTUtil.createLabel(composite, Messages.exportIndex + " :  ", null );
    indexText = SWTUtil.createText(composite, SWT.BORDER, "0", null);
    // Typing is limited to non-negative integers, but okPressed still parses the text and reports
    // a blank value as out of range.
    indexText.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
    indexText.addModifyListener(this);

    // The initial range label follows the first combo item selected above.
    int maxIndex = getMaxIndex(orientationCombo.getText());
    rangeLabel = SWTUtil.createLabel(composite, "(0-" + String.valueOf(maxIndex) + ")", new GridData(GridData.FILL_HORIZONTAL));

    indexText.addModifyListener(this);

    SWTUtil.createLabel(composite, Messages.exportTo + " :  ", null );

    dirText = SWTUtil.createText(composite, SWT.BORDER, null, null);
    // The default target is the folder that holds the source file.
    dirText.setText(new File(oldFilePath).getParent());
    Button but = SWTUtil.createButton(composite, SWT.NO_FOCUS, Messages.selectDir, null);

    // Only mouse release opens the directory chooser; the press and double-click handlers do
    // nothing.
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

    String orientation = orientationCombo.getText().trim();
    String index = indexText.getText().trim();

    // Every ".nmr" is stripped before the suffix is added. Example: source "s.nmr", combo text F2
    // and index 0 give "s-F2-0.nmr".
    String curName = new File(oldFilePath).getName().replace(".nmr", "");
    String newName = curName + "-" + orientation + "-" + index + ".nmr";

    fileNameText = SWTUtil.createText(composite, SWT.BORDER, newName, null);

    return composite;
  }

  private void openDirectoryDialog() {
    DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
    directoryDialog.setText(Messages.selectDir);
    directoryDialog.setFilterPath(new File(oldFilePath).getParent());
    String dir = directoryDialog.open();
    // open() returns null when the chooser is cancelled, so the field keeps its text.
    if (dir != null && !dir.isEmpty()) {
      dirText.setText(dir);
    }
  }

  @Override
  protected void okPressed() {
    directory = dirText.getText().trim();
    fileName = fileNameText.getText().trim();
    orientation = orientationCombo.getText().trim();
    try {
      index = Integer.valueOf(indexText.getText().trim());
    } catch (NumberFormatException e) {
      MessageDialog.openWarning(getShell(), "WARNING", Messages.outOfRange);
      return;
    }

    // A blank directory or exactly the C drive root is refused, and the dialog stays open.
    if (directory.isEmpty() || directory.equals("C:\\")) {
      MessageDialog.openWarning(getShell(), "WARNING", Messages.illegalDir);
      return;
    }

    if(fileName.isEmpty()) {
      MessageDialog.openWarning(getShell(), "WARNING", "File name is empty!");
      return;
    }

    // The bound is taken from the orientation selected now, so a value valid for another
    // orientation can still fail here.
    int maxIndex = getMaxIndex(orientationCombo.getText());

    if(index < 0 || index > maxIndex) {
      MessageDialog.openWarning(getShell(), "WARNING", Messages.outOfRange);
      return;
    }

    // Once the user agrees, an existing target is deleted here, before the dialog closes.
    // Declining returns and keeps the dialog open.
    File newFile = new File(directory, fileName);
    if (newFile.exists()) {
      boolean result = MessageDialog.openQuestion(getShell(), "WARNING",
          Messages.ExportProjectionDialog_exist);
      if (!result) {
        return;
      }
      newFile.delete();
    }

    super.okPressed();
  }

  /**
   * Runs for both the combo and the index field. The file name is rebuilt from both each time,
   * which replaces any name typed by hand.
   */
  public void modifyText(ModifyEvent e) {
    String orientation = orientationCombo.getText().trim();
    String index = indexText.getText().trim();
    String curName = new File(oldFilePath).getName().replace(".nmr", "");

    fileNameText.setText(curName + "-" + orientation + "-" + index + ".nmr");

    // Only an orientation change alters the range, so index edits leave the label alone.
    if (e.getSource() == orientationCombo) {
      int maxIndex = getMaxIndex(orientationCombo.getText());
      rangeLabel.setText("(0-" + String.valueOf(maxIndex) + ")");
    }

  }

  /**
   * Gets point counts along each axis, then picks the one that matches the orientation. 2D counts
   * come from the workspace's FID or spectrum data, and 3D counts come from the file at
   * oldFilePath. Example: a 2D FID with 1024 points and 128 traces allows 0-127 for F2 and 0-1023
   * for F1.
   */
  private int getMaxIndex(String oriention) {
    int np = 1;
    int np1 = 1;
    int np2 = 1;

    if(isFid) {
      if(dimension == CommonStruct.Dimension.DIM_2) {
        FidData fidData = currentWS.getFidData();
        np = fidData.getPointNum();
        np1 = fidData.getTraceNum();
      }else if (dimension == CommonStruct.Dimension.DIM_3) {
        int[] npList = new WnmrIn().read3DNPParas(new File(oldFilePath));
        np = npList[0];
        np1 = npList[1];
        np2 = npList[2];
      }
    }else {
      if(dimension == CommonStruct.Dimension.DIM_2) {
        SpectrumData specData = currentWS.getSpectrumData();
        np = specData.getPointNum();
        np1 = specData.getTraceNum();
      }else if (dimension == CommonStruct.Dimension.DIM_3) {

        int[] npList;
        try {
          npList = new WnmrIn().read3DBlockNums(new File(oldFilePath), "spec");
        } catch (HDFException e) {
          // A failed read logs the error and returns 0, so only index 0 passes okPressed.
          NmrDPLog.proLogger().error(e.getMessage());
          e.printStackTrace();
          return 0;
        }

        np = npList[0];
        np1 = npList[1];
        np2 = npList[2];
      }
    }

    // An unknown orientation, such as an empty combo, yields 0.
    if(F2.equals(oriention)) return np1 - 1;
    else if(F1.equals(oriention)) return np - 1;
    else if(F3F2.equals(oriention)) return np2 - 1;
    else if(F3F1.equals(oriention)) return np1 - 1;
    else if(F2F1.equals(oriention)) return np - 1;
    else return 0;
  }

  public String getDirectory() {
    return directory;
  }

  public String getFileName() {
    return fileName;
  }

  public String getOriention() {
    return orientation;
  }

  public int getIndex() {
    return index;
  }

}
