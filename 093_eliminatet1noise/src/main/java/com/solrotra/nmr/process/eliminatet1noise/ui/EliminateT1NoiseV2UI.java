/*
 * Side panel that applies t1-noise elimination to the active workspace's spectrum with a sliding
 * window chosen by the user. init fills the window field, bounds it from the si1 processing
 * parameter and keeps the workspace spectrum in rowSpec. The apply button runs
 * EliminateT1NoiseProcess on a clone of that spectrum and, only on success, stores, logs, saves
 * and redisplays the result; the exit button disposes the panel. init writes into slidWindowText,
 * so createProcessView must have run first.
 */
package com.solrotra.nmr.process.eliminatet1noise.ui;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.eliminatet1noise.algorithm.EliminateT1NoiseProcess;
import com.solrotra.nmr.process.eliminatet1noise.others.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EliminateT1NoiseV2UI extends AbstractProcessUI {

  /**
   * Sliding window size: the initial 4 seeds the text field, and each apply overwrites it with the
   * parsed field text.
   */
  private Integer slidWindow = 4;
  private Text slidWindowText;
  /**
   * Upper bound for the window field. It stays 32 unless init can read si1, in which case it
   * becomes si1 / 2, e.g. si1 = 1024 gives 512.
   */
  private int maxValue = 32;
  private Button okButton;
  private Button exitButton;
  /**
   * Spectrum captured once in init. Apply only ever clones it and never reassigns it, so every
   * apply starts again from the spectrum captured in init.
   */
  private SpectrumData rowSpec = null;

  @Override
  protected void createProcessView(Composite parent) {
    // Scrolled composite
    ScrolledComposite scroComp = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.SMOOTH);
    scroComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    scroComp.setAlwaysShowScrollBars(false);
    scroComp.setExpandHorizontal(true);
    scroComp.setExpandVertical(true);

    // Composite
    Composite comp = new Composite(scroComp, SWT.BORDER | SWT.SMOOTH);
    comp.setLayoutData(GridData.FILL_BOTH);
    GridLayout layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    layout.numColumns = 1;
    comp.setLayout(layout);

    Label label = SWTUtils.addLabel(comp, Messages.EliminateT1Noise);
    label.setFont(ResourcesBuffer.getFont("Arial", 14, SWT.NORMAL));

    Group group1 = new Group(comp, SWT.NONE);
    group1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    group1.setLayout(new GridLayout(2, false));
    SWTUtils.addLabel(group1, Messages.EliminateT1Noise_SlidWindow, new GridData(SWT.FILL, SWT.FILL, true, false));
    slidWindowText = new Text(group1, SWT.BORDER);
    slidWindowText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    Composite composite2 = new Composite(comp, SWT.NONE);
    composite2.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
    composite2.setLayout(new GridLayout(2, true));

    final String BUNDLE_ID = "com.solrotra.nmr.process.common.editor";
    String path = "/resource/icons/";
    okButton = SWTUtils.addButton(composite2, "", new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1), ResourcesBuffer.getImage(BUNDLE_ID, path + "save25.png"));
    okButton.setBounds(okButton.getImage().getBounds());
    okButton.setToolTipText(Messages.EliminateT1Noise_Apply);
    okButton.addSelectionListener(this);
    exitButton = SWTUtils.addButton(composite2, "", new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1), ResourcesBuffer.getImage(BUNDLE_ID, path + "exit25.png"));
    exitButton.setBounds(exitButton.getImage().getBounds());
    exitButton.setToolTipText(Messages.EliminateT1Noise_Exit);
    exitButton.addSelectionListener(this);

    // add childComp and configure it
    scroComp.setContent(comp);
    // The minimum size is the composite's preferred size, so scroll bars appear once the panel
    // shrinks below it.
    scroComp.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
  }

  @Override
  protected void init() {
    super.init();
    slidWindowText.setText("" + slidWindow);
    slidWindowText.addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());

    WorkSpace workSpace = getWorkspace();
    if (workSpace != null) {
      try {
        // If si1 cannot be read, the stack trace is printed and maxValue keeps 32.
        int si1 = workSpace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC, "si1").getIntValue();
        maxValue = si1 / 2;
      } catch (Exception e) {
        e.printStackTrace();
      }
      SpectrumData spectrumData = workSpace.getSpectrumData();
      if (spectrumData != null) {
        rowSpec = spectrumData;
      }
    }

    // The tooltip is built only after maxValue is final, so it shows the real bound.
    slidWindowText.setToolTipText("min:" + "1" + " max:" + maxValue);
    slidWindowText.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {

        // Clamps the field on every edit: an empty field becomes "1", and a value above maxValue
        // is replaced by it, e.g. typing 600 with maxValue 512 leaves 512. setText re-enters this
        // listener, which then finds an in-range value and changes nothing.
        if (!slidWindowText.getText().equals("")) {
          double targetValue = Double.parseDouble(slidWindowText.getText().trim());
          if (targetValue > maxValue) {
            slidWindowText.setText("" + maxValue);
          }
        }
        else {
          slidWindowText.setText("1");
        }
      }
    });

  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    Object source = e.getSource();
    if (source.equals(okButton)) {
      NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
      // The window is taken from the field first, so it keeps the new value even if the run aborts
      // below.
      slidWindow = Integer.parseInt(slidWindowText.getText());

      WorkSpace workSpace = getWorkspace();
      if (workSpace == null) {
        NmrDPLog.proLogger().warn("SpectrumData is null.");
        return;
      }

      SpectrumData spectrumData = null;
      try {
        // The algorithm works on the clone, so the workspace spectrum is replaced only after
        // execute returns a non-null result.
        spectrumData = rowSpec == null ? null : (SpectrumData) rowSpec.clone();
      } catch (CloneNotSupportedException e1) {
        e1.printStackTrace();
      }
      if (spectrumData == null) {
        NmrDPLog.proLogger().warn("SpectrumData is null.");
        return;
      }

      EliminateT1NoiseProcess eliminateT1NoiseProcess = new EliminateT1NoiseProcess();
      // set parameters
      eliminateT1NoiseProcess.setParams(workSpace.getParameterSet("procpara"), workSpace.getParameterSet("procparas"), workSpace.getParameterSet("acquparas"));
      eliminateT1NoiseProcess.setSlidingWin(slidWindow);
      // A null result means failure, and the workspace, the processing log and the saved file are
      // then left unchanged.
      if (eliminateT1NoiseProcess.execute(spectrumData) == null) {
        NmrDPLog.proLogger().error("Eliminate T1 Noise processing failed.");
        return;
      }
      // The result is installed in the workspace first, then a log entry is written for the data
      // set, and then the spectrum is saved under the same file and tree path.
      workSpace.setSpectrumData(spectrumData);
      DPLog.write(id.filePath, id.treePath, DPLog.getConsole(workSpace), "Eliminate T1 Nosie", "");
      WorkSpaceUtils.save(spectrumData, new NmrDataID(id.filePath, id.treePath));

      DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
      if (editor == null) return;

      // On a 2D page the diagram data is flagged uninitialized before UpdateSpec refreshes this
      // data set's display.
      if (editor instanceof DiagEditorPage2D) {
        DiagData2D dd2d = ((DiagEditorPage2D) editor).getDiagData2d();
        dd2d.setInitialized(false);
      }
      NmrDataUpdater.UpdateSpec(id, false);
    }
    else if (source.equals(exitButton)) {
      dispose();
    }
  }

  /**
   * Left empty, so this panel adds no toolbar buttons of its own.
   */
  @Override
  protected void createProcessToolbar(Composite parent) {

  }

  @Override
  protected ProcessState getProcessState() {
    return ProcessState.DelT1Noise;
  }

}
