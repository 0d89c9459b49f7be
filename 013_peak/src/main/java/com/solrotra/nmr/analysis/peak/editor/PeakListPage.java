/*
 * Shows the workspace's peak list in a five-column SWT table inside an Eclipse editor page and
 * keeps it in step with changes to the spectrum. Property events from NmrListeners and from the
 * WorkSpace arrive in propertyChange. Depending on the event, it reloads the table, recomputes
 * peak intensities and ratios, shifts ppm positions after a reference change, or deletes the
 * stored peaks. Recomputed lists are written back to the NMR file through WnmrOut, peak markers in
 * the graphical page are redrawn, and UI work is posted with Display.asyncExec. The table has two
 * interaction modes, kept in selectionIndex: row selection, or one column highlighted by
 * Ctrl-click. The export strings for the context-menu actions are built from that state, in ppm or
 * Hz depending on showHz.
 */
package com.solrotra.nmr.analysis.peak.editor;

import com.solrotra.nmr.analysis.peak.action.CopyPeakAction;
import com.solrotra.nmr.analysis.peak.action.DeletePeakAction;
import com.solrotra.nmr.analysis.peak.action.ExportPeakListAction;
import com.solrotra.nmr.analysis.peak.action.ShowHzAction;
import com.solrotra.nmr.analysis.peak.others.Messages;
import com.solrotra.nmr.analysis.peak.others.PeakUtils;
import com.solrotra.nmr.analysis.peak.others.PickPeakUtil1D;
import com.solrotra.nmr.analysis.peak.others.PickPeakUtil2D;
import com.solrotra.nmr.analysis.peak.pref.PeakPrefHelper;
import com.solrotra.nmr.analysis.peak.tableview.PeakListContentProvider;
import com.solrotra.nmr.analysis.peak.tableview.PeakListLabelProvider;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PeakData;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.IDPEditorPart;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * 峰表页
 */
public class PeakListPage extends EditorPart implements IDPEditorPart, PropertyChangeListener {
  public static final String ID = "com.solrotra.nmr.analysis.peak.editor.PeakListPage"; //$NON-NLS-1$

  /**
   * Decimal places for ppm values, read from the preferences once, when the page is constructed.
   */
  private final int ppmDigits = PeakPrefHelper.getshowDigits();
  /**
   * Hz values get two fewer decimals than ppm; with 4 ppm digits, Hz shows 2.
   */
  private final int hzDigits = ppmDigits - 2;
  private final int absValueDigits = 2;
  /**
   * Formats a ratio as a percentage with two decimals, so 0.5 becomes "50.00%".
   */
  private final DecimalFormat format4_per = new DecimalFormat("0.00%"); //$NON-NLS-1$

  private TableViewer tableViewer;
  private MenuManager menuManager = null;
  /**
   * Kept so setShowHz can relabel the position header between ppm and Hz later.
   */
  private TableColumn position = null;

  /**
   * -1 means the table is in row-selection mode; any other value is the index of the column
   * highlighted by Ctrl-click. getSelectionTxtString uses it to decide what gets exported.
   */
  private int selectionIndex = -1;// 0:specNo;1:peakNo;2:position;3:absValue;4:ratio
  /**
   * Set while Ctrl is held down over the table. A header click then highlights its column instead
   * of sorting.
   */
  private boolean ctrl_on = false;
  private boolean showHz = false;

  /**
   * Stores site and input and creates the menu manager before createPartControl runs, which is
   * where the manager gets filled. Registers this page with the global NmrListeners under three
   * keys; dispose removes the same three.
   */
  @Override
  public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
    this.setSite(site);
    this.setInput(input);

    this.menuManager = new MenuManager();

    // 监听有此属性变动才会触发
    NmrListeners.getInstance().addPropertyChangeListener(4, this);
    NmrListeners.getInstance().addPropertyChangeListener(8, this);
    NmrListeners.getInstance().addPropertyChangeListener(12, this);

  }

  /**
   * Fixed type code reported through IDPEditorPart.
   */
  @Override
  public int getEditorType() {
    return 4;
  }

  /**
   * 将属性监听加到 WorkSpace 之上
   */
  public void addPropertyListener() {
    // With no workspace for the current data ID, nothing is registered and workspace events never
    // reach this page.
    WorkSpace ws = getWorkSpace();
    if (ws == null) {
      return;
    }
    ws.addPropertyChangeListener(this);
  }

  /**
   * 根据编辑器NmrDataId得到关连的WorkSpace
   *
   * @return the WorkSpace
   */
  public WorkSpace getWorkSpace() {
    // Looks up the data set in NmrDataCenter by the editor input's data ID and casts it to
    // WorkSpace. It therefore expects the input to be a DiagEditorInput.
    DiagEditorInput deInput = (DiagEditorInput) this.getEditorInput();
    NmrDataID nmrDataId = deInput.getNmrDataId();
    return (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(nmrDataId);
  }

  public NmrDataID getNmrDataID() {
    DiagEditorInput deInput = (DiagEditorInput) this.getEditorInput();
    return deInput.getNmrDataId();
  }

  /**
   * Finds the graphical spectrum page for the same data ID. Callers handle a null result as "no
   * graphical page".
   */
  public DiagCommonEditor getGraphicalEditor() {
    NmrDataID id = getNmrDataID();
    return DPUtils.getFidSpecPage(id);
  }

  @Override
  public void createPartControl(final Composite parent) {
    // The table must exist before initData, because initData sets the viewer's input.
    parent.setLayout(new FillLayout());
    createTableView(parent);
    initData();
  }

  /**
   * Builds the five columns in the order specNo, peakNo, position, absValue, ratio. That order
   * matches the indexes used for highlighting and by getSelectionTxtString. Column widths are
   * relative weights: 13, 13, 13, 20, 20.
   */
  private void createTableView(final Composite parent) {
    ViewForm viewForm = new ViewForm(parent, SWT.NONE);
    viewForm.setLayout(new FillLayout());
    tableViewer = new TableViewer(viewForm, SWT.FULL_SELECTION | SWT.MULTI);
    // Selecting rows while a column is highlighted restores that column's colours and returns to
    // row mode. Without this, the column would stay highlighted and exports would still copy the
    // column.
    tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(final SelectionChangedEvent event) {
        if (selectionIndex != -1) {
          recoverTable(selectionIndex);
          selectionIndex = -1;
        }
      }
    });
    Table table = tableViewer.getTable();
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    // Tracks Ctrl through key press and release on the table only; if Ctrl is released elsewhere,
    // the flag stays set until the next release over the table.
    table.addKeyListener(new KeyListener() {
      @Override
      public void keyPressed(final KeyEvent e) {
        if (e.keyCode == SWT.CTRL) {
          ctrl_on = true;
        }
      }

      @Override
      public void keyReleased(final KeyEvent e) {
        if (e.keyCode == SWT.CTRL) {
          ctrl_on = false;
        }
      }
    });
    TableLayout layout = new TableLayout();
    table.setLayout(layout);

    layout.addColumnData(new ColumnWeightData(13));
    TableColumn specNo = new TableColumn(table, SWT.CENTER);
    specNo.setText(Messages.PeakListPage_specNo);
    specNo.addSelectionListener(new SelectionAdapter() {
      // Each header listener has its own direction flag. The first click sorts with asc false, the
      // next with true, and it keeps alternating.
      boolean asc = false;

      @Override
      public void widgetSelected(final SelectionEvent e) {
        // Ctrl-click first restores the previously highlighted column, or clears the row selection
        // when none was highlighted. It then paints this column and records index 0.
        // selectionIndex is assigned after recoverTable, so the old column is the one restored.
        if (ctrl_on) {
          recoverTable(selectionIndex);
          TableItem[] items = tableViewer.getTable().getItems();
          for (int rowid = 0; rowid < items.length; rowid++) {
            items[rowid].setBackground(0, ColorConstants.titleGradient);
          }
          selectionIndex = 0;
          return;
        }
        PeakList peaklist = (PeakList) tableViewer.getInput();
        if (peaklist == null) {
          return;
        }
        (peaklist).sortPeaks(1, asc);
        // Rows are re-striped after the refresh because the striping is painted per row index and
        // is not part of the label provider.
        tableViewer.refresh();
        setBackground();
        asc = !asc;
      }

    });

    layout.addColumnData(new ColumnWeightData(13));
    TableColumn peakNo = new TableColumn(table, SWT.CENTER);
    peakNo.setText(Messages.PeakListPage_peakNo);
    peakNo.addSelectionListener(new SelectionAdapter() {
      boolean asc = false;

      @Override
      public void widgetSelected(final SelectionEvent e) {
        if (ctrl_on) {
          recoverTable(selectionIndex);
          TableItem[] items = tableViewer.getTable().getItems();
          for (int rowid = 0; rowid < items.length; rowid++) {
            items[rowid].setBackground(1, ColorConstants.titleGradient);
          }
          selectionIndex = 1;
          return;
        }
        PeakList peaklist = (PeakList) tableViewer.getInput();
        if (peaklist == null) {
          return;
        }
        (peaklist).sortPeaks(1, asc);
        tableViewer.refresh();
        setBackground();
        asc = !asc;
      }
    });

    layout.addColumnData(new ColumnWeightData(13));
    position = new TableColumn(table, SWT.CENTER);
    // showHz is still false while the table is built, so the header starts in ppm; setShowHz
    // changes it later.
    if (showHz) {
      position.setText(Messages.PeakListPage_freqHz);
    } else {
      position.setText(Messages.PeakListPage_freqPpm);
    }
    // Position and ratio headers only support Ctrl highlighting; clicking them without Ctrl does
    // nothing.
    addSelectionStatus(position, 2);

    layout.addColumnData(new ColumnWeightData(20));
    TableColumn absValue = new TableColumn(table, SWT.CENTER);
    absValue.setText(Messages.PeakListPage_absIntensity);
    absValue.addSelectionListener(new SelectionAdapter() {
      boolean asc = false;

      @Override
      public void widgetSelected(final SelectionEvent e) {
        if (ctrl_on) {
          recoverTable(selectionIndex);
          TableItem[] items = tableViewer.getTable().getItems();
          for (int rowid = 0; rowid < items.length; rowid++) {
            items[rowid].setBackground(3, ColorConstants.titleGradient);
          }
          selectionIndex = 3;
          return;
        }
        PeakList peaklist = (PeakList) tableViewer.getInput();
        if (peaklist == null) {
          return;
        }
        (peaklist).sortPeaks(2, asc);
        // Sorts by key 2 with the same alternating direction as the other sortable headers, then
        // restores the stripes.
        tableViewer.refresh();
        setBackground();
        asc = !asc;
      }
    });

    layout.addColumnData(new ColumnWeightData(20));
    TableColumn ratio = new TableColumn(table, SWT.CENTER);
    ratio.setText(Messages.PeakListPage_ratio);
    addSelectionStatus(ratio, 4);

    // Property names follow the column order, so "position" is column 2.
    tableViewer.setColumnProperties(new String[] { "specNo", "peakNo", "position", "absValue", "ratio" });
    tableViewer.setContentProvider(new PeakListContentProvider());
    // The label provider starts in ppm mode with the frqb values read now. setShowHz replaces it
    // with one built from fresh values.
    tableViewer.setLabelProvider(new PeakListLabelProvider(false, getFrqb()));
    createContextMenu(tableViewer);
    viewForm.setContent(tableViewer.getControl());
  }

  /**
   * 按住 Ctrl 点击列头时高亮整列
   * 
   * @param col
   * @param index
   */
  private void addSelectionStatus(final TableColumn col, final int index) {
    // Shared Ctrl-click handler for columns that have no sort behaviour. It paints every row's
    // cell in the column with the highlight colour and records the index.
    col.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        if (ctrl_on) {
          recoverTable(selectionIndex);
          TableItem[] items = tableViewer.getTable().getItems();
          for (int rowid = 0; rowid < items.length; rowid++) {
            items[rowid].setBackground(index, ColorConstants.titleGradient);
          }
          selectionIndex = index;
          return;
        }
      }
    });
  }

  /**
   * 添加右键菜单
   * 
   * 
   * @param tableViewer
   */
  private void createContextMenu(final TableViewer tableViewer) {
    // fill menu manager.
    // 文件打开标示为只读时，隐藏导出、删除、复制功能
    if (!isFileLocked()) {
      // Export, delete and copy are only added when the file is not locked. The Hz toggle is
      // always offered.
      menuManager.add(new ExportPeakListAction(this));
      menuManager.add(new DeletePeakAction());
      menuManager.add(new CopyPeakAction(this));
    }
    menuManager.add(new ShowHzAction());
    Table table = tableViewer.getTable();
    Menu contextMenu = menuManager.createContextMenu(table);
    table.setMenu(contextMenu);
  }

  /**
   * 文件是否被打开标示为只读
   * 
   * @return
   */
  private boolean isFileLocked() {
    // Checks the lock state of the file named by the data ID's filePath.
    NmrDataID id = getNmrDataID();
    return Util.isDataLock(new File(id.filePath), new boolean[] { false });
  }

  /**
   * 初始化表格数据，并记录 frqb 参数值
   */
  public void initData() {
    // Expects a workspace with an "acqupara" parameter set. The peak list itself may be null,
    // which leaves the table empty.
    WorkSpace workSpace = getWorkSpace();
    tableViewer.setInput(workSpace.getPeakList());
    setBackground();
    ParameterSet nmrData = (ParameterSet) workSpace.getNmrData("acqupara");
    Map<String, Parameter> paraMap = nmrData.getParaMap();
    if (paraMap.containsKey("frqb")) {
      Parameter parameter = paraMap.get("frqb");
      // The raw "frqb" value is stored on the viewer under the key "frqb", so other code holding
      // the viewer can read it. It is only set when the parameter exists.
      tableViewer.setData("frqb", parameter.getValue());
    }
    // The workspace listener is added only after the first load, so workspace events are handled
    // once the table holds data.
    addPropertyListener();
  }

  /**
   * 获取一维、二维的frqb值
   * 
   * @return
   */
  private double[] getFrqb() {
    // Builds the parameter names "frqb" plus a nucleus suffix for dimensions D1 and D2, using the
    // current channel and the STATUS dimension functions. It reads both from the acquisition
    // parameters.
    WorkSpace workSpace = getWorkSpace();
    // 当前通道号
    int currChannel = workSpace.getCurrchannel();
    // 获取各维的核名后缀
    String nucAppend_1 = ParameterManager.getNucAppendName(currChannel, CommonStruct.DimensionType.D1,
        workSpace.getDimFns(CommonStruct.ParaStatus.STATUS));
    String nucAppend_2 = ParameterManager.getNucAppendName(currChannel, CommonStruct.DimensionType.D2,
        workSpace.getDimFns(CommonStruct.ParaStatus.STATUS));
    // 实际采样仪器频率
    Parameter frqbPara = workSpace.getParameter(CommonStruct.ParaStatus.STATUS,
        CommonStruct.ParaType.ACQU, "frqb" + nucAppend_1);
    Parameter frqb1Para = workSpace.getParameter(CommonStruct.ParaStatus.STATUS,
        CommonStruct.ParaType.ACQU, "frqb" + nucAppend_2);
    // Defaults of 0 are returned for a missing second dimension or a failed read. With frqb 0,
    // every Hz value formats as zero.
    double frqbValue = 0;
    double frqb1Value = 0;
    try {
      frqbValue = frqbPara.getDoubleValue();
      // frqb1Para may be absent, as in a 1D workspace, and then the second entry stays 0. frqbPara
      // is read without a null check, so any exception is caught below.
      if (frqb1Para != null)
        frqb1Value = frqb1Para.getDoubleValue();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Index 0 scales the first dimension and index 1 the second: a 1.5 ppm peak with frqb 400 is
    // shown as 600 Hz.
    return new double[] { frqbValue, frqb1Value };
  }

  /**
   * 刷新数据
   * 
   * @param peaklist
   */
  public void refreshData(final NmrData peaklist) {
    // A null input clears the table. The frqb value is then refreshed from the workspace
    // parameters, and the stripes are reapplied.
    tableViewer.setInput(peaklist);

    // 根据频率转换
    WorkSpace workSpace = getWorkSpace();
    ParameterSet nmrData = (ParameterSet) workSpace.getNmrData("acqupara");
    Map<String, Parameter> paraMap = nmrData.getParaMap();
    if (paraMap.containsKey("frqb")) {
      Parameter parameter = paraMap.get("frqb");
      tableViewer.setData("frqb", parameter.getValue());
    }

    setBackground();
  }

  @Override
  public void propertyChange(final PropertyChangeEvent evt) {
    // A peak-list change is applied on the UI thread. A null new value empties the table, and
    // values of any other type are ignored.
    if ("PeakList".equals(evt.getPropertyName())) {
      Display.getDefault().asyncExec(new Runnable() {
        @Override
        public void run() {
          Object object = evt.getNewValue();
          if (object == null) {
            refreshData(null);
          } else if (object instanceof PeakList) {
            refreshData((PeakList) object);
          }
        }
      });
    } else if (evt.getPropertyName().equals("specUpdate") || evt.getPropertyName().equals("specRefresh")) {
      // For spectrum events the new value is a list whose first entry is the file path and whose
      // second is the tree path. Only events for this page's data ID trigger a recalculation.
      @SuppressWarnings("unchecked")
      List<String> id = (List<String>) evt.getNewValue();
      NmrDataID currID = getNmrDataID();
      if (currID == null) {
        NmrDPLog.proLogger().error("Get workspace id failed!");
        return;
      }
      if (currID.equals(new NmrDataID(id.get(0), id.get(1)))) {
        updatePeaksIndexAndValue();
      }
    } else if (evt.getPropertyName().equals("referUpdate")) {
      @SuppressWarnings("unchecked")
      List<Double> reffrqOld = (List<Double>) evt.getOldValue();
      @SuppressWarnings("unchecked")
      List<String> id = (List<String>) evt.getNewValue();
      NmrDataID currID = getNmrDataID();
      if (currID == null) {
        NmrDPLog.proLogger().error("Get workspace id failed!");
        return;
      }
      if (currID.equals(new NmrDataID(id.get(0), id.get(1)))) {
        updatePeaksPPM(reffrqOld);
      }
    } else if ("clearPeakAndIntegra".equals(evt.getPropertyName())) {
      NmrDPLog.proLogger().debug("clearPeakAndIntegra start.");
      @SuppressWarnings("unchecked")
      List<String> id = (List<String>) evt.getNewValue();
      NmrDataID currID = getNmrDataID();
      if (currID == null) {
        NmrDPLog.proLogger().error("Get workspace id failed!");
        return;
      }
      // Clear events for other data sets are ignored.
      if (!currID.equals(new NmrDataID(id.get(0), id.get(1)))) {
        return;
      }
      WorkSpace workSpace = getWorkSpace();
      // Nothing is deleted when the list is absent or empty.
      if (workSpace.getPeakList() != null && workSpace.getPeakList().getPeaksNum() > 0) {
        // The file object is deleted first. On an HDF failure the error is printed and the
        // in-memory list is kept, so memory and file stay in step.
        try {
          new WnmrOut().deleteObjectInNmrFile(new File(id.get(0)), id.get(1) + "/peaks");
        } catch (HDFException e) {
          e.printStackTrace();
          return;
        }
        // Removed from the workspace only after the file deletion succeeded. The graphical markers
        // and the table are cleared later, on the UI thread.
        workSpace.removeNmrData(workSpace.getPeakList());

        Display.getDefault().asyncExec(new Runnable() {
          @Override
          public void run() {
            clearPeaks();
            refreshData(null);
          }
        });
      }
    }
  }

  /**
   * On the UI thread, reads each peak's intensity again from the current spectrum data and
   * recomputes the ratios. It then saves the list to the file, redraws the markers and reloads the
   * table. Peaks whose position falls outside the data are removed.
   */
  private void updatePeaksIndexAndValue() {
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        DiagCommonEditor editor = getGraphicalEditor();
        if (editor == null) {
          return;
        }
        // Parameters are refreshed first, so the ppm-to-index conversion below uses the current
        // spectrum scale.
        editor.updateParams();
        PeakList peakList = editor.getWorkSpace().getPeakList();
        if (peakList == null || peakList.getPeaks().isEmpty()) {
          return;
        }
        // Tracks the largest absolute intensity, so negative peaks count toward the normalisation
        // too.
        float maxValue = 0.0f;
        if (editor instanceof DiagEditorPage) {
          DiagEditorPage editorPage1D = (DiagEditorPage) editor;
          List<DiagData> ddList = editorPage1D.getDataSetNodes();
          if (ddList == null || ddList.isEmpty()) {
            NmrDPLog.proLogger().error("Get diagdata list failed!");
            return;
          }
          for (PeakData peakData : peakList.getPeaks()) {
            int specNo = peakData.getSpecNo();
            // The peak's specNo selects the spectrum in the page's data-set list, so specNo is
            // expected to be a valid index into that list.
            DiagData dd = ddList.get(specNo);
            if (dd == null) {
              NmrDPLog.proLogger().error("Get diagdata failed!");
              return;
            }
            // Intensity comes from the real or the imaginary trace, whichever the spectrum
            // currently shows.
            float[] data = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();
            // The peak's ppm is converted to a data index and rounded to the nearest point. An
            // index outside 0 to data.length - 1 drops the peak.
            float position = peakData.getPpmValue();
            int index = Math.round(DiagDataUtils.getXValue(dd, position, SpecXUnit.ppm.toString(),
                SpecXUnit.index.toString()));
            if (index < 0 || index > data.length - 1) {
              peakList.removePeak(peakData);
              continue;
            }
            float absValue = data[index];
            peakData.setAbsValue(absValue);
            if (Math.abs(absValue) > maxValue) {
              maxValue = Math.abs(absValue);
            }
          }
        } else if (editor instanceof DiagEditorPage2D) {
          DiagEditorPage2D editorPage2D = (DiagEditorPage2D) editor;
          // In 2D, both ppm coordinates are mapped to a point index. A null intensity from
          // PickPeakUtil2D drops the peak.
          DiagData2D dd2d = editorPage2D.getDiagData2d();
          for (PeakData peakData : peakList.getPeaks()) {
            float ppmValue = peakData.getPpmValue();
            float ppmValue1 = peakData.getPpmValue1();
            PrecisionPoint index = DiagDataUtils2D.getIndexByValue(new PrecisionPoint(ppmValue, ppmValue1), dd2d,
                SpecXUnit.ppm.toString());
            Float absValue = PickPeakUtil2D.getPeakAbsValue(dd2d, index);
            if (absValue == null) {
              peakList.removePeak(peakData);
              continue;
            }
            peakData.setAbsValue(absValue);
            if (Math.abs(absValue) > maxValue) {
              maxValue = Math.abs(absValue);
            }
          }
        }
        // Ratios are only recomputed when the largest intensity is above 0.0001; otherwise the old
        // ratios and reference values are kept.
        if (Math.abs(maxValue) > 0.0001) {
          for (PeakData peakData : peakList.getPeaks()) {
            // Worked example: intensities 200 and -50 give max 200, ratios 1.0 and -0.25, and
            // reference values 15 and -3.75.
            float ratio = ((float) peakData.getAbsValue()) / maxValue;
            peakData.setRatio(ratio);
            peakData.setRefValue(ratio * 15);
          }
        }
        try {
          // Writes the list under the data's tree path plus the list's name. A write failure is
          // only logged, and the display is still refreshed.
          NmrDataID id = getNmrDataID();
          new WnmrOut().writePeakListInNmrFile(new File(id.filePath), id.treePath + "/" + peakList.getName(),
              peakList, false);
        } catch (HDFException e) {
          NmrDPLog.proLogger().error("Save PeakList error. " + e.getMessage());
        }
        // Markers are redrawn from the workspace list before the table reloads, so both show the
        // same peaks.
        refreshPeaksInSpec();
        refreshData(peakList);
        return;
      }
    });
  }

  /**
   * Shifts each stored ppm by the difference between the new and the old reference values. This
   * runs on the calling thread; only the redraw is posted to the UI thread.
   */
  private void updatePeaksPPM(final List<Double> reffrqOldList) {
    final WorkSpace workSpace = getWorkSpace();
    if (workSpace == null) {
      NmrDPLog.proLogger().error("Get workspace from peaklistpage failed!");
      return;
    }
    final PeakList peakList = workSpace.getPeakList();
    if (peakList == null || peakList.getPeaks().isEmpty()) {
      return;
    }
    // Only 1D and 2D workspaces are shifted. For any other dimension the list is written back
    // unchanged.
    Dimension dim = workSpace.getDimension(CommonStruct.ParaType.PROC);
    if (dim == Dimension.DIM_1) {
      List<Double> reffrqNew = PickPeakUtil1D.getReffrq(workSpace);
      List<PeakData> peaks = peakList.getPeaks();
      for (PeakData peakData : peaks) {
        int index = peakData.getSpecNo();
        // In 1D each spectrum has its own reference, indexed by specNo. Example: 7.26 ppm with new
        // reference 0.10 and old 0.05 becomes 7.31.
        peakData.setPpmValue((float) ((peakData.getPpmValue() + reffrqNew.get(index)) - reffrqOldList.get(index)));
      }
    } else if (dim == Dimension.DIM_2) {
      List<Float> reffrqNew = PickPeakUtil2D.getReffrq(workSpace);
      List<PeakData> peaks = peakList.getPeaks();
      for (PeakData peakData : peaks) {
        // In 2D, entry 0 shifts the first ppm axis and entry 1 the second.
        peakData.setPpmValue((float) ((peakData.getPpmValue() + reffrqNew.get(0)) - reffrqOldList.get(0)));
        peakData.setPpmValue1((float) ((peakData.getPpmValue1() + reffrqNew.get(1)) - reffrqOldList.get(1)));
      }
    }
    // The shifted list is saved before the redraw. A save failure is logged, and the UI still
    // refreshes.
    try {
      NmrDataID id = getNmrDataID();
      new WnmrOut().writePeakListInNmrFile(new File(id.filePath), id.treePath + "/" + peakList.getName(),
          peakList, false);
    } catch (HDFException e) {
      NmrDPLog.proLogger().error("Save PeakList error. " + e.getMessage());
    }
    // The editor is used without a null check here, unlike in the other refresh paths.
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        DiagCommonEditor editor = getGraphicalEditor();
        editor.updateParams();
        refreshPeaksInSpec();
        refreshData(peakList);
      }
    });

  }

  /**
   * Removes peak markers from every 1D diagram container of the graphical page. The workspace list
   * is not touched.
   */
  private void clearPeaks() {
    DiagCommonEditor diagCommonEditor = getGraphicalEditor();
    if (diagCommonEditor == null) {
      return;
    }
    // 校验图形界面是否有峰显示，如果有全部清除
    for (Container dc : diagCommonEditor.getDiagContainers()) {
      // Containers without 1D data give null and are skipped.
      DiagData diagData = (DiagData) ((DiagContainer) dc).getProperty(DPElementType.DiagData1D);
      if (diagData != null) {
        diagData.clearChildren(DPElementType.Peak);
      }
    }
  }

  /**
   * Rebuilds the spectrum's peak markers from the workspace list by clearing the old children and
   * adding models through PeakUtils. In 1D this is done for each data set, in 2D for the single 2D
   * data.
   */
  private void refreshPeaksInSpec() {
    DiagCommonEditor diagCommonEditor = getGraphicalEditor();
    if (diagCommonEditor == null) {
      return;
    }
    PeakUtils peakUtils = new PeakUtils();
    WorkSpace ws = getWorkSpace();
    if (diagCommonEditor instanceof DiagEditorPage) {
      List<DiagData> ddList = ((DiagEditorPage) diagCommonEditor).getDataSetNodes();
      for (DiagData diagData : ddList) {
        diagData.clearChildren(DPElementType.Peak);
        peakUtils.addModels(ws, diagData);
      }
    } else if (diagCommonEditor instanceof DiagEditorPage2D) {
      DiagData2D dd2d = ((DiagEditorPage2D) diagCommonEditor).getDiagData2d();
      dd2d.clearChildren(DPElementType.Peak2D);
      peakUtils.addModels(ws, dd2d);
    }
  }

  /*
   * 恢复高亮列的背景色；index 为 -1 时清除表格选择
   */
  private void recoverTable(final int index) {
    // Restores the alternating colours of one column: even rows white, odd rows light gray, as
    // setBackground does for whole rows.
    if (index != -1) {
      TableItem[] items = tableViewer.getTable().getItems();
      for (int rowid = 0; rowid < items.length; rowid++) {
        if (rowid % 2 == 0) {
          items[rowid].setBackground(index, ColorConstants.white);
        } else {
          items[rowid].setBackground(index, ColorConstants.lightGray);
        }
      }
      return;
    }
    // With -1 there is no highlighted column, so the row selection is cleared instead.
    tableViewer.setSelection(null);
  }

  /**
   * 表格背景色 以一灰一白 依次设置CELL，每行元素同色
   */
  private void setBackground() {
    // Colours whole rows by position: row 0 white, row 1 light gray, row 2 white, and so on. It
    // runs again after every load or sort because item colours are set directly on the items.
    TableItem[] items = tableViewer.getTable().getItems();
    for (int rowid = 0; rowid < items.length; rowid++) {
      if (rowid % 2 == 0) {
        items[rowid].setBackground(ColorConstants.white);
      } else {
        items[rowid].setBackground(ColorConstants.lightGray);
      }
    }
  }

  public TableViewer getTableViewer() {
    return tableViewer;
  }

  /**
   * 刷新 手工行列选择模式恢复
   */
  public void refresh() {
    // Repaints the same stripes as setBackground. selectionIndex is left as it is.
    TableItem[] items = tableViewer.getTable().getItems();
    for (int rowid = 0; rowid < items.length; rowid++) {
      if (rowid % 2 == 0) {
        items[rowid].setBackground(ColorConstants.white);
      } else {
        items[rowid].setBackground(ColorConstants.lightGray);
      }
    }
  }

  @Override
  public void dispose() {
    // Unregisters the same three NmrListeners keys used in init, and the workspace listener when a
    // workspace still exists.
    NmrListeners.getInstance().removePropertyChangeListener(4, this);
    NmrListeners.getInstance().removePropertyChangeListener(8, this);
    NmrListeners.getInstance().removePropertyChangeListener(12, this);
    WorkSpace ws = getWorkSpace();
    if (ws != null) {
      ws.removePropertyChangeListener(this);
    }
    super.dispose();
  }

  @Override
  public void setFocus() {

  }

  @Override
  public boolean isContain(final Object selected) {

    // The page claims only PeakList selections.
    if (selected instanceof PeakList)
      return true;
    else
      return false;
  }

  @Override
  public void setParent(final MultiPageEditorPart multiPageEditor) {
  }

  @Override
  public MultiPageEditorPart getParent() {
    return null;
  }

  @Override
  public void doSave(final IProgressMonitor monitor) {

  }

  @Override
  public void doSaveAs() {

  }

  @Override
  public boolean isDirty() {
    // Edits are written straight to the NMR file by the update paths, so the page never reports
    // unsaved changes.
    return false;
  }

  @Override
  public boolean isSaveAsAllowed() {
    return false;
  }

  /**
   * 组装导出的 String
   *
   * @return
   */
  public String getTxtString() {
    // Returns null when there is no data ID or no peak list shown. Otherwise it returns a header
    // of file|tree path, the creation time with milliseconds and the operator, then one
    // CRLF-terminated row per peak, columns separated by double tabs.
    DiagEditorInput editorInput = (DiagEditorInput) this.getEditorInput();
    if (editorInput.getNmrDataId() == null) {
      return null;
    }
    PeakList peakList = (PeakList) tableViewer.getInput();
    if (peakList == null) {
      return null;
    }
    // 导出时要根据一维二维保存数据
    WorkSpace ws = getWorkSpace();
    Dimension dim = ws.getDimension(CommonStruct.ParaType.PROC);
    StringBuffer sb = new StringBuffer();
    sb.append(NLS.bind(Messages.PeakListPage_path,
        editorInput.getNmrDataId().filePath + "|" + editorInput.getNmrDataId().treePath) + "\r\n");
    sb.append(NLS.bind(Messages.PeakListPage_createTime,
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(new Date())) + "\r\n");
    sb.append(NLS.bind(Messages.PeakListPage_operator, NmrUser.username) + "\r\n");

    // The position header and values follow the current ppm/Hz mode.
    String freqName = Messages.PeakListPage_freqPpm;
    if (showHz) {
      freqName = Messages.PeakListPage_freqHz;
    }
    sb.append(Messages.PeakListPage_specNo + "\t\t").append(Messages.PeakListPage_peakNo + "\t\t")
        .append(freqName + "\t\t").append(Messages.PeakListPage_absIntensity + "\t\t")
        .append(Messages.PeakListPage_ratio + "\t\t\r\n"); //$NON-NLS-1$
    // Frequencies are read fresh for each export, so Hz values use the current frqb rather than
    // those held by the label provider.
    double[] frqb = getFrqb();

    for (PeakData peakData : peakList.getPeaks()) {
      sb.append(peakData.getSpecNo() + "\t\t\t");
      sb.append(peakData.getPeakNo() + "\t\t\t");
      if (showHz) {
        // Hz is ppm times frqb, formatted with hzDigits. In 2D the second axis is appended after a
        // comma in the same cell.
        sb.append(MathUtils.getStrForNDecimal((float) (peakData.getPpmValue() * frqb[0]), hzDigits));
        if (Dimension.DIM_2 == dim)
          sb.append("," + MathUtils.getStrForNDecimal((float) (peakData.getPpmValue1() * frqb[1]), hzDigits)); //$NON-NLS-1$
      } else {
        sb.append(MathUtils.getStrForNDecimal(peakData.getPpmValue(), ppmDigits));
        if (Dimension.DIM_2 == dim)
          sb.append("," + MathUtils.getStrForNDecimal(peakData.getPpmValue1(), ppmDigits)); //$NON-NLS-1$
      }
      sb.append("\t\t");
      // Intensity is always written with two decimals, and the ratio as a percentage.
      sb.append(MathUtils.getStrForNDecimal((float) peakData.getAbsValue(), 2) + "\t\t");
      sb.append(format4_per.format(peakData.getRatio()) + "\t\t\r\n"); //$NON-NLS-1$

    }

    return sb.toString();
  }

  /**
   * 导出xls时，各列之间以Tab分隔
   * 
   * @return
   */
  public String getXlsString() {
    // Same content as getTxtString, but with single tabs between columns, so each value lands in
    // its own spreadsheet column.
    DiagEditorInput editorInput = (DiagEditorInput) this.getEditorInput();
    if (editorInput.getNmrDataId() == null) {
      return null;
    }
    PeakList peakList = (PeakList) tableViewer.getInput();
    if (peakList == null) {
      return null;
    }
    // 保存 excel 文件时要根据一维二维保存数据
    WorkSpace ws = getWorkSpace();
    Dimension dim = ws.getDimension(CommonStruct.ParaType.PROC);
    StringBuffer sb = new StringBuffer();
    sb.append(NLS.bind(Messages.PeakListPage_path,
        editorInput.getNmrDataId().filePath + "|" + editorInput.getNmrDataId().treePath) + "\r\n");
    sb.append(NLS.bind(Messages.PeakListPage_createTime,
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(new Date())) + "\r\n");
    sb.append(NLS.bind(Messages.PeakListPage_operator, NmrUser.username) + "\r\n");

    String freqName = Messages.PeakListPage_freqPpm;
    if (showHz) {
      freqName = Messages.PeakListPage_freqHz;
    }
    sb.append(Messages.PeakListPage_specNo + "\t").append(Messages.PeakListPage_peakNo + "\t")
        .append(freqName + "\t").append(Messages.PeakListPage_absIntensity + "\t")
        .append(Messages.PeakListPage_ratio + "\t\r\n"); //$NON-NLS-1$
    double[] frqb = getFrqb();

    for (PeakData peakData : peakList.getPeaks()) {
      sb.append(peakData.getSpecNo() + "\t");
      sb.append(peakData.getPeakNo() + "\t");
      if (showHz) {
        sb.append(MathUtils.getStrForNDecimal((float) (peakData.getPpmValue() * frqb[0]), hzDigits));
        if (Dimension.DIM_2 == dim)
          sb.append("," + MathUtils.getStrForNDecimal((float) (peakData.getPpmValue1() * frqb[1]), hzDigits)); //$NON-NLS-1$
      } else {
        sb.append(MathUtils.getStrForNDecimal(peakData.getPpmValue(), ppmDigits));
        if (Dimension.DIM_2 == dim)
          sb.append("," + MathUtils.getStrForNDecimal(peakData.getPpmValue1(), ppmDigits)); //$NON-NLS-1$
      }
      sb.append("\t");
      sb.append(MathUtils.getStrForNDecimal((float) peakData.getAbsValue(), 2) + "\t");
      sb.append(format4_per.format(peakData.getRatio()) + "\t\r\n"); //$NON-NLS-1$

    }

    return sb.toString();
  }

  /**
   * 根据选中的行或高亮的列组装导出的string
   *
   * @return
   */
  public String getSelectionTxtString() {
    // Returns an empty string for any selectionIndex other than -1 to 4.
    String str1 = "";
    WorkSpace ws = getWorkSpace();
    Dimension dim = ws.getDimension(CommonStruct.ParaType.PROC);
    PeakList peakList = (PeakList) tableViewer.getInput();
    StringBuffer sb = new StringBuffer();
    double[] frqb = getFrqb();
    switch (selectionIndex) {
    case -1:
      // In row mode, only the selected peaks are exported, in the order the selection returns
      // them. Rows use the same layout as getTxtString, without the header lines.
      StructuredSelection sec = (StructuredSelection) tableViewer.getSelection();
      Object objs[] = sec.toArray();
      for (int i = 0; i < objs.length; i++) {
        PeakData peakData = (PeakData) objs[i];
        sb.append(peakData.getSpecNo() + "\t\t\t");
        sb.append(peakData.getPeakNo() + "\t\t\t");
        if (isShowHz()) {
          sb.append(MathUtils.getStrForNDecimal((float) (peakData.getPpmValue() * frqb[0]), hzDigits));
          if (Dimension.DIM_2 == dim)
            sb.append("," + MathUtils.getStrForNDecimal((float) (peakData.getPpmValue1() * frqb[1]), hzDigits)); //$NON-NLS-1$
        } else {
          sb.append(MathUtils.getStrForNDecimal(peakData.getPpmValue(), ppmDigits));
          if (Dimension.DIM_2 == dim)
            sb.append("," + MathUtils.getStrForNDecimal(peakData.getPpmValue1(), ppmDigits)); //$NON-NLS-1$
        }
        sb.append("\t\t");
        sb.append(MathUtils.getStrForNDecimal((float) peakData.getAbsValue(), 2) + "\t\t");
        sb.append(format4_per.format(peakData.getRatio()) + "\t\t\r\n"); //$NON-NLS-1$

      }
      str1 = sb.toString();
      break;
    // In column mode, the highlighted column is exported for every peak in list order, one value
    // per line, without a header.
    case 0:
      for (PeakData peakData : peakList.getPeaks()) {
        sb.append(peakData.getSpecNo() + "\r\n");
      }
      str1 = sb.toString();
      break;
    case 1:
      for (PeakData peakData : peakList.getPeaks()) {
        sb.append(peakData.getPeakNo() + "\r\n");
      }
      str1 = sb.toString();
      break;
    case 2:
      for (PeakData peakData : peakList.getPeaks()) {
        if (isShowHz()) {
          sb.append(MathUtils.getStrForNDecimal((float) (peakData.getPpmValue() * frqb[0]), hzDigits));
          if (Dimension.DIM_2 == dim)
            sb.append("," + MathUtils.getStrForNDecimal((float) (peakData.getPpmValue1() * frqb[1]), hzDigits)); //$NON-NLS-1$
        } else {
          sb.append(MathUtils.getStrForNDecimal(peakData.getPpmValue(), ppmDigits));
          if (Dimension.DIM_2 == dim)
            sb.append("," + MathUtils.getStrForNDecimal(peakData.getPpmValue1(), ppmDigits)); //$NON-NLS-1$
        }
        sb.append("\r\n");
      }
      str1 = sb.toString();
      break;
    case 3:
      for (PeakData peakData : peakList.getPeaks()) {
        sb.append(MathUtils.getStrForNDecimal((float) peakData.getAbsValue(), 2) + "\r\n");
      }
      str1 = sb.toString();
      break;
    case 4:
      for (PeakData peakData : peakList.getPeaks()) {
        sb.append(format4_per.format(peakData.getRatio()) + "\r\n");
      }
      str1 = sb.toString();
      break;
    }
    return str1;
  }

  /**
   * 当前高亮列的序号，-1 表示按行选择
   */
  public int getSelectionStatus() {
    // Lets the copy and export actions tell row mode (-1) from column mode.
    return selectionIndex;
  }

  /**
   * 标题栏是否已Hz的单位表示
   *
   * @return true/false
   */
  public boolean isShowHz() {
    return showHz;
  }

  /**
   * Needs createPartControl to have run, since it uses position and tableViewer. It relabels the
   * position header and installs a new label provider built with freshly read frqb values.
   */
  public void setShowHz(final boolean showHz) {
    this.showHz = showHz;
    if (showHz) {
      position.setText(Messages.PeakListPage_freqHz);
    } else {
      position.setText(Messages.PeakListPage_freqPpm);
    }
    tableViewer.setLabelProvider(new PeakListLabelProvider(showHz, getFrqb()));
  }
}
