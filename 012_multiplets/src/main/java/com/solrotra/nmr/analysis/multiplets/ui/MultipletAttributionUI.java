/*
 * Sets up a process view that shows a molecule structure above a table of multiplets and keeps the
 * selection of table rows, multiplets and atoms in step. The init method loads the structure into
 * a lazily built container and adds multiplets to the current DiagData. It then registers this
 * object as a listener on each multiplet and hands the list to the table. Picking a row marks one
 * multiplet selected, and propertyChange reacts to "Multiplet_Selected" events by syncing atoms
 * and table rows. Connecting, disconnecting and saving act on that selected multiplet, and dispose
 * removes the listeners and clears peaks and multiplets from the editor's 1D data.
 */
package com.solrotra.nmr.analysis.multiplets.ui;

import com.solrotra.nmr.analysis.moleculestructure.editpart.StructureEleEditPartFactory;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;
import com.solrotra.nmr.analysis.moleculestructure.storagemodel.DisplayProperty;
import com.solrotra.nmr.analysis.moleculestructure.util.MoleculeStructureElementUtil;
import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.multiplets.modelforviewer.MultipletListForTableViewer;
import com.solrotra.nmr.analysis.multiplets.others.Messages;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisParameterSet;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisUtil1D;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAttributionUtil;
import com.solrotra.nmr.analysis.multiplets.tableview.MultipletListWithAtomContentProvider;
import com.solrotra.nmr.analysis.multiplets.tableview.MultipletListWithAtomLabelProvider;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.core.datacenter.MultipletList;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.actions.helper.DPContexMenuProvider;
import com.solrotra.nmr.process.common.editor.layout.LayoutUtils;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.actions.helper.DPDefaultEditDomain;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.tool.DPPartZoomInTool;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.MouseWheelHandler;
import org.eclipse.gef.MouseWheelZoomHandler;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Keeps three pieces of state that the other methods share: the structure viewer, the structure
 * container and the multiplet table, all built in createProcessView or getMsContainer.
 */
public class MultipletAttributionUI extends AbstractProcessUI {
  /**
   * Built in createProcessView, which has to run before init, since init passes the structure
   * container to this viewer.
   */
  private GraphicalViewer structureShowViewer = null;
  /**
   * Created on first call to getMsContainer, so reach it through that getter rather than the
   * field.
   */
  private MoleculeStructureContainer msContainer = null;
  private TableViewer tableViewer = null;

  protected void createProcessView(Composite parent) {
    // to represent nmr and molecule structure on top bottom
    reassignSashViewWeights(new int[] { 1, 1 });
    Composite comp = new Composite(parent, 65536);
    comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    comp.setLayout(new FillLayout());

    // The vertical sash puts the structure viewer on top and the table below; their 7:3 split is
    // set at the end of this method.
    SashForm sashForm = new SashForm(comp, SWT.VERTICAL);

    Composite viewerComp = new Composite(sashForm, SWT.BORDER);
    viewerComp.setLayout(new FillLayout());

    structureShowViewer = new ScrollingGraphicalViewer();
    structureShowViewer.createControl(viewerComp);
    structureShowViewer.setEditPartFactory(new StructureEleEditPartFactory());

    // With no modifier key held, the mouse wheel zooms the structure view instead of scrolling it.
    structureShowViewer.setProperty(
        MouseWheelHandler.KeyGenerator.getKey(SWT.NONE),
        MouseWheelZoomHandler.SINGLETON);
    // Joining the editor's edit domain lets its tools and registered actions work in this viewer;
    // dispose removes it again.
    editor.getEditDomain().addViewer(structureShowViewer);

    structureShowViewer.setContextMenu(new DPContexMenuProvider(
        structureShowViewer, editor.getMenuProvider().getActionRegistry()));

    Composite tableComp = new Composite(sashForm, SWT.BORDER);
    tableComp.setLayout(new FillLayout());

    // The table has seven columns, and the resize listener's ratio array has one entry per column,
    // so a new column also needs a new ratio or the resize loop runs past the array.
    tableViewer = new TableViewer(tableComp, SWT.FULL_SELECTION | SWT.BORDER
        | SWT.V_SCROLL | SWT.H_SCROLL);
    Table table = tableViewer.getTable();
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    TableColumn index = new TableColumn(table, SWT.CENTER);
    index.setText(Messages.MultipletTable_index);
    TableColumn displacement = new TableColumn(table, SWT.CENTER);
    displacement.setText(Messages.MultipletTable_displacement);
    TableColumn range = new TableColumn(table, SWT.CENTER);
    range.setText(Messages.MultipletTable_range);
    TableColumn integration = new TableColumn(table, SWT.CENTER);
    integration.setText(Messages.MultipletTable_integration);
    TableColumn kind = new TableColumn(table, SWT.CENTER);
    kind.setText(Messages.MultipletTable_kind);
    TableColumn oddEvenSum = new TableColumn(table, SWT.CENTER);
    oddEvenSum.setText(Messages.MultipletTable_couplingConstant);
    TableColumn connectedAtomIndex = new TableColumn(table, SWT.CENTER);
    connectedAtomIndex.setText(Messages.MultipletTable_connectedAtom);

    tableViewer.setContentProvider(new MultipletListWithAtomContentProvider());
    tableViewer.setLabelProvider(new MultipletListWithAtomLabelProvider());

    // Keeps only the first element of a row selection, so with several rows picked only the first
    // one becomes the selected multiplet.
    tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event) {
        ISelection selection = event.getSelection();
        if (selection!=null) {
          Multiplet multipletSelected = (Multiplet) ((IStructuredSelection) selection)
          .getFirstElement();
          if (multipletSelected == null) {
            return;
          }
          DiagData dd = getTargetDiagData();
          if (dd == null){
            return;
          }
          List<Multiplet> multipletList = dd
          .getChildren(Multiplet.class);
          // Returns without changing any flags when the DiagData holds no multiplets.
          if (multipletList == null || multipletList.isEmpty()){
            return;
          }
          // Every other multiplet is cleared before the chosen one is flagged, so only the chosen
          // one is left selected.
          for (Multiplet multiplet : multipletList) {
            if (multiplet.isSelected()) {
              multiplet.setSelected(false);
            }
          }
          multipletSelected.setSelected(true);
        }
      }
    });
    table.addControlListener(new ControlAdapter() {

      public void controlResized(ControlEvent e) {
        int totalAreaWidth = table.getClientArea().width;

        int columnCount = table.getColumnCount();
        // The ratios add up to 28, the divisor below. For a client width of 560, one unit is 20
        // pixels, giving 40, 80, 100, 60, 40, 120 and 120. The division happens first, so a width
        // of 570 gives the same columns and 10 pixels stay unused.
        int[] columnWidthRatio = { 2, 4, 5, 3, 2, 6, 6 };
        for (int i = 0; i < columnCount; i++) {
          table.getColumn(i).setWidth(
              (totalAreaWidth / 28) * columnWidthRatio[i]);
        }
      }
    });
    sashForm.setWeights(new int[] { 7, 3 });
  }

  @Override
  protected void init() {
    // Runs the base setup before touching the edit domain or the viewers.
    super.init();

    EditDomain editDomain = editor.getEditDomain();
    if (!(editDomain.getActiveTool() instanceof DPPartZoomInTool)) {
      // keep an active DPPartZoomInTool, otherwise reset to the default tool
      editDomain.setActiveTool(editDomain.getDefaultTool());
    }
    // get molecule structure Container
    MoleculeStructureElementUtil.getMoleculeStructureFromNmrFile(getMsContainer());
    // set structure container to viewer
    structureShowViewer.setContents(getMsContainer());

    // add multiplets to diagData
    MultipletAnalysisUtil1D.addMultipletsToDiagData(getTargetDiagData());

    // add property change listener to multiplets
    addPropertyChangeListenerToMultiplet();
    // resolve element indexes of multiplets from their element ids
    MultipletAttributionUtil.getElementIndexFromIdForMultiplet(
        getTargetDiagData(), getMsContainer());
    // Wraps the DiagData's own multiplet list as table input, so rows come from the same objects
    // that carry the selection flags.
    MultipletListForTableViewer multipletListTV=new MultipletListForTableViewer();
    DiagData dd = getTargetDiagData();
    if (dd==null){
      NmrDPLog.proLogger().error("DiagData is null");
      return;
    }
    List<Multiplet>multipletList=getTargetDiagData().getChildren(Multiplet.class);
    multipletListTV.setMultipletList(multipletList);
    tableViewer.setInput(multipletListTV);
  }

  /**
   * Checks structure data only when the multiplet check returns false, that is, when multiplets
   * exist, the DiagData is missing or the user declines to switch.
   */
  public void confirmHaveData() {
    // confirm have multiplet data
    if (confirmHaveMultipletData(getTargetDiagData())) {
      return;
    }
    if (confirmHaveStructureData(getMsContainer())) {
      return;
    }
  }

  /**
   * Returns true only when no multiplet exists and the user agrees to switch. In that case this
   * view is already disposed and the multiplet analysis view is installed. A null DiagData gives
   * false.
   */
  private boolean confirmHaveMultipletData(DiagData dd) {
    if (dd == null) {
      NmrDPLog.proLogger().error(
          "DiagData is null in confirmHaveMultipletData function!");
      return false;
    }

    if (!dd.contains(Multiplet.class)) {
      boolean result = MessageDialog
          .openConfirm(Display.getDefault().getActiveShell(),
              "No multiplet",
              "No multiplet! Swicth to the Multiplet Analysis Mode to get multiplets first?");
      if (result) {
        // Disposes first so listeners, the viewer and the cleared children are gone before the
        // other view is built.
        dispose();
        backToMultipletAnalysisUI();
      }
      return result;
    }
    return false;
  }

  /**
   * Returns true only when the structure container has no children and the user agrees. This view
   * is then disposed and, if the parent is an NMREditor, page 6 is added and activated there.
   */
  private boolean confirmHaveStructureData(MoleculeStructureContainer msContainer) {
    if (msContainer == null) {
      NmrDPLog.proLogger().error(
          "MsContainer is null in confirmHaveStructureData function!");
      return false;
    }
    if (!getMsContainer().hasChildren()) {
      boolean result = MessageDialog.openConfirm(Display.getDefault()
          .getActiveShell(), "No structure",
          "No structure! Switch to the Structure Editor to draw structure first?");
      MultiPageEditorPart parent = editor.getParent();
      if (result) {
        this.dispose();
        if (parent instanceof NMREditor) {
          ((NMREditor) parent).addPage(6);
          ((NMREditor) parent).setActiveEditorPage(6);
        }
      }
      return result;
    }
    return false;
  }

  /**
   * get {@link DiagData} of current {@link DiagEditPart}
   */
  private DiagData getTargetDiagData() {
    // Returns the model of the target DiagEditPart cast to DiagData, or null with an error log
    // when there is no such edit part.
    DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart();
    if (editPart != null) {
      return (DiagData) editPart.getModel();
    } else {
      NmrDPLog
          .proLogger()
          .error(
              "There is no diagData in current editor in getTargetDiagData function!");
      return null;
    }
  }

  /**
   * Passing true links the selected multiplet to atoms and false removes that link. With several
   * multiplets flagged, the loop keeps the last one in list order; for flags on items 1 and 3,
   * item 3 is used.
   */
  public void connectOrDisconnectSelectedMultipletAndAtom(boolean toConnect) {
    DiagData dd = getTargetDiagData();
    if (dd == null) {
      NmrDPLog.proLogger().error("Diagdata is null!");
      return;
    }
    List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
    if (multipletList.size() == 0) {
      String message = Messages.MultipletAnalysisUI_message_noMultiplets;
      NmrDPLog.doubleProWarn(message);
      return;
    }
    Multiplet selectedMultiplet = null;
    for (Multiplet multiplet : multipletList) {
      if (multiplet.isSelected()) {
        selectedMultiplet = multiplet;
      }
    }
    if (selectedMultiplet == null) {
      String message = Messages.MultipletAnalysisUI_message_noSelected;
      NmrDPLog.doubleProWarn(message);
      return;
    }
    if (toConnect) {
      // make the relation of multiplet and atom
      MultipletAttributionUtil.connectSelectedMultipletAndAtom(
          selectedMultiplet, getMsContainer());
    } else {
      // delete the relation of multiplet and atom
      if (selectedMultiplet.getElementIdList().size() == 0) {
        String message = Messages.MultipletAttribution_NoConnectedAtom;
        NmrDPLog.doubleProWarn(message);
        return;
      }
      MultipletAttributionUtil.disconnectSelectedMultipletAndAtom(
          selectedMultiplet, getMsContainer());
    }
  }

  @Override
  protected void savePressed() {
    // Saves the multiplet list when the editor has one. The parameter set is written only when
    // both it and the list exist, and the base save runs last in every case.
    NmrDPLog.proLogger().debug("MultipletAttributionUI.savePressed() beign");
    MultipletAnalysisParameterSet mParaSet = null;
    MultipletList multipletList = null;
    mParaSet = MultipletAnalysisUtil1D.getMultipletParameterSetFromNmrFile();
    multipletList = MultipletAnalysisUtil1D
        .getMultipletListFromEditor((DiagEditorPage)editor);

    if (multipletList != null) {
      MultipletAnalysisUtil1D.saveMultipletList((DiagEditorPage)editor, multipletList);
    }
    if (mParaSet != null && multipletList != null) {
      MultipletAnalysisUtil1D
          .saveMultipletParameterSetToNmrFile(mParaSet);
    }
    super.savePressed();
    NmrDPLog.proLogger().debug("MultipletAttributionUI.savePressed() end");
  }

  @Override
  protected void exitPressed() {
    super.exitPressed();
  }

  /**
   * goto the previous process.
   */
  private void backToMultipletAnalysisUI() {
    // Builds the multiplet analysis view and its controls, then installs it in the active
    // graphical editor in place of this one.
    AbstractProcessUI processUI = new MultipletAnalysisUI();
    processUI.createPartControl();
    // set current process ui to abstractDiagEditor.
    DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
    editor.setProcessUI(processUI);
  }

  @Override
  public void dispose() {
    NmrDPLog.proLogger().debug("MultipletAttributionUI.dispose() begin");
    // remove listeners
    removePropertyChangeListenerFromMultiplet();
    if (editor != null) {
      EditDomain editDomain = editor.getEditDomain();
      if (structureShowViewer != null
          && structureShowViewer.getControl() != null
          && !structureShowViewer.getControl().isDisposed()) {
        editDomain.removeViewer(structureShowViewer);
      }
      // The default tool is restored only in a DPDefaultEditDomain.
      if (editDomain != null && editDomain instanceof DPDefaultEditDomain) {
        editDomain.setActiveTool(editDomain.getDefaultTool());
      }
    }

    // Clears peaks and multiplets from the 1D DiagData of every diagram container, not just the
    // target one.
    for (DiagContainer dc : editor.getDiagContainers()) {
      DiagData dd = (DiagData) dc
          .getProperty(DPElementType.DiagData1D);
      dd.clearChildren(Peak.class);
      dd
          .clearChildren(Multiplet.class);
    }
    // Goes through the getter, so a container that was never built gets created here before
    // disposal.
    getMsContainer().disposeAll();
    super.dispose();
    NmrDPLog.proLogger().debug("MultipletAttributionUI.dispose() end");
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Only "Multiplet_Selected" events are handled; others are ignored.
    if (evt.getPropertyName().equals("Multiplet_Selected")) {
      Multiplet multiplet = (Multiplet) evt.getSource();
      // if this multiplet selection changed, need to set related elementIds
      // selected
      if (!multiplet.getElementIdList().isEmpty()) {
        MultipletAttributionUtil.synchronizeSelectionOfMultipletAndAtom(
            multiplet, getMsContainer());
      }
      if (multiplet.isSelected()) {
        // Row position is the multiplet index minus one, so indexes must start at 1 and follow row
        // order; index 3 maps to row 2. The isSelected guard keeps the table from reselecting a
        // row it already shows, and showSelection scrolls the row into view.
        if (!tableViewer.getTable().isSelected(multiplet.getIndex()-1)) {
          tableViewer.getTable().select(multiplet.getIndex()-1);
          tableViewer.getTable().showSelection();
        }
      } else {
        if (tableViewer.getTable().isSelected(multiplet.getIndex()-1))
        tableViewer.getTable().deselect(multiplet.getIndex()-1);
      }
    }

  }

  /** Add PropertyChangeListener to multiplet */
  private void addPropertyChangeListenerToMultiplet() {
    DiagData dd = getTargetDiagData();
    if (dd == null) {
      NmrDPLog
          .proLogger()
          .error(
              "diagdata is null in addPropertyChangeListenerToMultiplet function!");
      return;
    }
    List<Multiplet> multipletList = dd.getChildren(Multiplet.class);

    if (multipletList == null || multipletList.isEmpty()) {
      return;
    }
    for (Multiplet multiplet : multipletList) {
      multiplet.addPropertyChangeListener(this);
    }
  }

  /** remove PropertyChangeListener to multiplet */
  private void removePropertyChangeListenerFromMultiplet() {
    DiagData dd = getTargetDiagData();
    if (dd == null) {
      NmrDPLog
          .proLogger()
          .error(
              "diagdata is null in removePropertyChangeListenerFromMultiplet function!");
      return;
    }
    List<Multiplet> multipletList = dd.getChildren(Multiplet.class);

    if (multipletList == null || multipletList.isEmpty()) {
      return;
    }
    for (Multiplet multiplet : multipletList) {
      multiplet.removePropertyChangeListener(this);
    }
  }

  /**
   * Identifies this view as the multiplet attribution state.
   */
  protected ProcessState getProcessState() {
    // set current state.
    return ProcessState.MultipletAttribution;
  }

  /**
   * A new container is sized to the client area, shows atom indexes and hides carbon atoms.
   */
  public MoleculeStructureContainer getMsContainer() {
    if (msContainer == null) {
      msContainer = new MoleculeStructureContainer();
      msContainer.setLayout(LayoutUtils.getClientArea());
      DisplayProperty displayProperty = new DisplayProperty();
      displayProperty.setShowIndex(true);
      displayProperty.setShowCarbon(false);
      msContainer.setDisplayProperty(displayProperty);
    }
    return msContainer;
  }

  /**
   * Later getMsContainer calls return this instance; passing null makes the next call build a new
   * default container.
   */
  public void setMsContainer(MoleculeStructureContainer msContainer) {
    this.msContainer = msContainer;
  }
}
