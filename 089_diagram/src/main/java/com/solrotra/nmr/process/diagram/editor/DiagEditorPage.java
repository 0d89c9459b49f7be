/*
 * Builds and keeps up to date the GEF model behind a one-dimensional NMR plot page: each trace
 * gets a DiagContainer that holds one DiagData node and four axes, and extra illustration
 * containers are read from and saved to the NMR data file. updateDataSet(boolean) is the entry
 * point. It picks FID or spectrum data from the WorkSpace and then either refreshes the existing
 * DiagData nodes in place or rebuilds the whole model through updateModel when the node count no
 * longer matches. The diagDatas list is shared by these methods, and its index i always matches
 * trace i of the data set. The edit-part list is found lazily by walking down from the viewer's
 * root.
 */
package com.solrotra.nmr.process.diagram.editor;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.HorizontalAxis;
import com.solrotra.nmr.process.common.editor.models.VerticalAxis;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.DPCommUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.custom.extensions.beans.PopupActionBean;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.custom.extensions.provider.PopupActionProvider;
import com.solrotra.nmr.process.diagram.actions.DeleteIllustrationsAction;
import com.solrotra.nmr.process.diagram.actions.helper.DPDefaultEditDomain1D;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.EditPartFactory1D;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram.others.UnitConverter;
import com.solrotra.nmr.process.diagram.tool.DPPartZoomInTool;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.pref.helper.NmrEditorPrefUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

/**
 * Editor page for one-dimensional traces. It owns the diagDatas list, whose order follows the
 * trace order of the data set. The model is rebuilt or refreshed from the WorkSpace through
 * updateDataSet(boolean).
 */
public class DiagEditorPage extends DiagCommonEditor {
  public static final String ID = "com.solrotra.nmr.process.diagram.multieditor.diageditorpage.1d";

  /**
   * DiagField Nodes in Model.(each point DiagField nodes)
   */
  private List<DiagData> diagDatas = new ArrayList<DiagData>();
  /**
   * Holds the child list of the edit part whose children are DiagContainerEditParts. It is filled
   * by the first call of getDgConEditParts that finds such a part, and later calls return the same
   * list.
   */
  private List<? extends EditPart> editParts;

  /**
   * Containers past this count are hidden in updateModel. The value is read again from the
   * preferences on each rebuild, so 100 only applies until the first updateModel.
   */
  private int maxDisplayNum = 100;
  
  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
	  // Any other input type is logged and the method returns without calling super.init, so the
	  // site and input are not set for this page.
	  if (!(input instanceof DiagEditorInput)) {
		  log.error("EditorPage's editorInput is error.");
		return;
	  }
	super.init(site, input);
  }
  /**
   * Set Edit domain
   */
  public DiagEditorPage() {
    // The edit domain is bound to this page. The zoom tool is set as both the default and the
    // active tool, so it works at once and is also the tool the domain falls back to.
    DefaultEditDomain domain = new DPDefaultEditDomain1D(this);

    //指定默认工具和激活工具为DPPartZoomInTool
    DPPartZoomInTool zoomTool = new DPPartZoomInTool();
    domain.setDefaultTool(zoomTool);
    domain.setActiveTool(zoomTool);

    this.setEditDomain(domain);
  }

  /**
   * Initialize GraphicalViewer and set EditPartFactory.
   */
  @Override
  protected void configureGraphicalViewer() {
    GraphicalViewer viewer = getGraphicalViewer();
    // The factory turns model elements into the 1D edit parts, and it is set before the inherited
    // viewer configuration runs.
    viewer.setEditPartFactory(new EditPartFactory1D());
    super.configureGraphicalViewer();
  }

  /**
   * Returns the live list, not a copy, so callers see the clear and add calls that updateModel
   * makes.
   */
  public List<DiagData> getDataSetNodes() {
    return diagDatas;
  }

  @Override
  public int getEditorType() {
    return 0;
  }


  /**
   * Returns null while no part with DiagContainerEditPart children has been found. The cast to the
   * container list is unchecked.
   */
  public List<DiagContainerEditPart> getDgConEditParts() {
    if (editParts == null) {
      GraphicalViewer viewer = getGraphicalViewer();
      // This cast assumes the viewer uses a ScalableRootEditPart as its root, and any other root
      // type raises ClassCastException.
      ScalableRootEditPart rootPart = (ScalableRootEditPart) viewer.getRootEditPart();
      EditPart dcep = isDgConEditPart(rootPart);
      if (dcep != null) {
        editParts = dcep.getChildren();
      }
    }
    return (List<DiagContainerEditPart>) editParts;
  }

  /**
   * Each action loaded from the popup extension provider is bound to this page as its workbench
   * part before createAction registers it. If none load, a warning is logged and nothing is
   * registered.
   */
  protected void createActions() {
    List<PopupActionBean> actionBeans = PopupActionProvider.getInstance().loadExtensions();
    if (null == actionBeans || actionBeans.isEmpty()) {
      NmrDPLog.proLogger().warn("createActions faild,actionBeans is null.");
      return;
    }
    for (PopupActionBean bean : actionBeans) {
      DPAbstractAction action = bean.getAction();
      action.setWorkbenchPart(this);
      createAction (action);
    }
  }
  
  /**
   * Follows the first child down until the part whose children are DiagContainerEditParts.
   */
  private EditPart isDgConEditPart(EditPart ep) {
    // Both branches return on the first child, so only the first child of each level is checked.
    // For root → content → containers, the content part is returned. A leaf with no children gives
    // null.
    if (!ep.getChildren().isEmpty()) {
      for (Object e : ep.getChildren()) {
        if (e instanceof DiagContainerEditPart) {
          return ep;
        } else {
          return isDgConEditPart((EditPart)e);
        }
      }
    }
    return null;
  }

  /**
   * Takes an index into the container list. An empty or missing list only logs a warning, and an
   * index outside 0..size-1 throws IllegalArgumentException.
   */
  public void setEditPartSelected(int no) {
    if (this.getDgConEditParts() == null || this.getDgConEditParts().isEmpty()) {
      NmrDPLog.proLogger().warn("getDgConEditParts is null.");
      return;
    }
    if (no < 0 || no >= this.getDgConEditParts().size()) {
      throw new IllegalArgumentException("No. is exceed selectable range.");
    }
    DiagContainer dc = ((DiagContainer)this.getDgConEditParts().get(no).getModel());
    // Containers hidden because they are past maxDisplayNum are skipped without any message.
    if (dc.isVisible()) {
      this.getGraphicalViewer().select(this.getDgConEditParts().get(no));
    }
  }

  /**
   * Gives the index of the first container whose state is anything other than SELECTED_NONE, which
   * includes primary and secondary selection. It gives -1 when none is selected or the list is
   * unavailable.
   */
  public int getSelectedEditPart() {
    List<DiagContainerEditPart> eps = this.getDgConEditParts();
    if (eps != null && !eps.isEmpty()) {
      for (int i = 0; i < eps.size(); ++i) {
        if (eps.get(i).getSelected() != EditPart.SELECTED_NONE) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Clamps the shown x ranges of fid and spectrum to np and si, then loads the data set.
   */
  protected void initData() {
    NmrDPLog.proLogger().debug("DiagEditorPage.initData() begin");
    DiagEditorInput deInput = (DiagEditorInput) getEditorInput();
    WorkSpace ws = getWorkSpace();
    // Without FID data, neither range is clamped and no data set is loaded.
    if (null == ws || null == ws.getFidData()) {
      NmrDPLog.proLogger().warn("initData faild,WorkSpace or FidData is null.");
      return ;
    }
    // Check np and si in paraSet
    try {
      // Passing false reads the shown plane on the acquisition side, and the call below with true
      // reads it on the processing side.
      CommonStruct.DimensionType dType1 = DPCommUtils.getDimType_First(ws.getDimension(), ws.getShowPlaneInfo(false));
      CommonStruct.DimensionType dType2 = DPCommUtils.getDimType_Second(ws.getDimension(), ws.getShowPlaneInfo(false));
      int currChannel = ws.getCurrchannel();
      // These suffixes pick the per-channel, per-dimension variant of the parameter names, such as
      // "np" plus a suffix.
      String acquAppend_1 = ParameterManager.getSpecialAcquName(currChannel, dType1);
      String acquAppend_2 = ParameterManager.getSpecialAcquName(currChannel, dType2);
      // Get current np value
      int np = ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "np" + acquAppend_1).getIntValue();
      // The default of 1 means a missing second-dimension parameter leaves np unchanged.
      int np1 = 1;
      Parameter np1Para = ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "np" + acquAppend_2);
      if (np1Para != null) {
        np1 = np1Para.getIntValue();
      }
      // A 2D FID is drawn as one merged trace, so its point count is the product. For example, np
      // 1024 and np1 64 give 65536.
      if (ws.getDimension() == CommonStruct.Dimension.DIM_2) {
        np = np * np1;
      }
      // Check np range validity
      checkXRangeInShowParaSet(ws.getParameterSet("fidshowparas"), np);

      dType1 = DPCommUtils.getDimType_First(ws.getDimension(), ws.getShowPlaneInfo(true));
      String procAppend_1 = ParameterManager.getProcAppendName(dType1);
      // Get current si value
      int si = ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC, "si" + procAppend_1).getIntValue();

      // Check si range validity
      checkXRangeInShowParaSet(ws.getParameterSet("specshowparas"), si);
    } catch (Exception e) {
      // Any exception is logged without its detail, and the clamps that have not run yet are
      // skipped, but the data set is still loaded below.
      NmrDPLog.proLogger().error("Init np and si exception.");
    }
    
    // A show style of 1 loads the spectrum, and any other value loads the FID.
    updateDataSet(deInput.getShowStyle() == 1 ? true : false);
    
    NmrDPLog.proLogger().debug("DiagEditorPage.initData() end");
  }

  /**
   * Clamps x_start and x_end of the show parameter set to [0, points].
   */
  private void checkXRangeInShowParaSet(ParameterSet showParaSet, int points) {
    // Only x_start is raised and only x_end is lowered. For points 512, a range of -3..800 becomes
    // 0..512. Both values are written back even when they did not change.
    NmrDPLog.proLogger().debug("DiagEditorPage.checkXRangeInShowParaSet() begin ");
    try {
      if (showParaSet == null) {
        NmrDPLog.proLogger().error("Invalid argument: showParaSet.");
        return;
      }
      Parameter xStartParam = showParaSet.getParameter("x_start");
      Parameter xEndParam = showParaSet.getParameter("x_end");
      int xStart = xStartParam.getIntValue();
      int xEnd = xEndParam.getIntValue();
      NmrDPLog.proLogger().debug(showParaSet.getName() + " xStart: " + xStart + " xEnd: " + xEnd);
      if (xStart < 0) {
        xStart = 0;
      }
      if (xEnd > points) {
        xEnd = points;
      }
      xStartParam.setValue(xStart);
      xEndParam.setValue(xEnd);
    }catch (Exception e) {
      NmrDPLog.proLogger().error(e.getClass().getName() + ": " + e.getMessage());
    }
    NmrDPLog.proLogger().debug("DiagEditorPage.checkXRangeInShowParaSet() end");
  }

  /**
   * Scales the shown x range by newNum/oldNum so the same share of the data stays visible after
   * the point count changes.
   */
  private void setXRangeInDiagData(DiagData diagData, int oldNum, int newNum) {
    NmrDPLog.proLogger().debug("DiagEditorPage.setDisplayRange() begin - oldNum: " + oldNum + " newNum: " + newNum);
    if (oldNum == newNum) {
      return;
    }
    try {
      float xStartOld = diagData.getStartX();
      float xEndOld = diagData.getEndX();
      // For example, going from 1024 to 2048 points turns a range of 100..300 into 200..600.
      float xStartNew = xStartOld * newNum / oldNum;
      float xEndNew = xEndOld * newNum / oldNum;

      if (xStartNew < 0) {
        xStartNew = 0;
      }
      // Only the upper end is clamped to the new point count, for example 2100 with 2048 points
      // becomes 2048.
      if (xEndNew > newNum) {
        xEndNew = newNum;
      }
      
      // only reset the range when it moved by more than half a point
      if (Math.abs(xStartOld - xStartNew) > 0.5 || Math.abs(xEndOld - xEndNew) > 0.5) {
        diagData.setxRange(xStartNew, xEndNew);
      }
    }catch (Exception e) {
      NmrDPLog.proLogger().error(e.getClass().getName() + ": " + e.getMessage());
    }
    NmrDPLog.proLogger().debug("DiagEditorPage.setDisplayRange() end");
  }

  /**
   * Appends one DiagData per trace for 1D data and one node for any other dimension, because a 2D
   * FID is merged into a single trace. The caller clears the list first.
   */
  protected void initDataSetNodes(AbstractFidSpectrumData dataSets) {
    CommonStruct.Dimension dimension = dataSets.getDimension();
    if (dimension == CommonStruct.Dimension.DIM_1) {
      for (int i = 0; i < dataSets.getTraces().length; ++i) {
        diagDatas.add(new DiagData());
      }
    } else {
      diagDatas.add(new DiagData());
    }
  }

  @Override
  public void clear() {
    // diagDatas is emptied as well, so the indexes start at 0 again for the model rebuilt after
    // this call.
    super.clear();
    diagDatas.clear();
  }

  /**
   * Rebuilds the model from scratch. It clears the page, creates one container per trace, or one
   * merged container for a 2D FID, then adds the illustrations stored in the NMR file, and finally
   * lays out the workspace container.
   */
  protected void updateModel(AbstractFidSpectrumData dataSets, float stride, float frqb,
      List<Double> reffrqList) {
    log.debug("updateModel start.");
    this.clear();
    // cause Spectrum's minMax is backwards
    float[] maxMin = new float[] {dataSets.getMinMax()[1], dataSets.getMinMax()[0]};
    // cause spectrum worksapce init it's 0.0f
    if (Arrays.equals(maxMin, new float[] {0.0f, 0.0f})) {
      // With both extrema at zero, the fallback y range is +10..-10 in the same [max, min] order.
      maxMin = new float[] {10.0f, -10.0f};
    }
    maxDisplayNum = NmrEditorPrefUtil.getArrayMaxDisplayNum();
    initDataSetNodes(dataSets);
    boolean isSpec = dataSets instanceof SpectrumData;
    CommonStruct.Dimension dimension = dataSets.getDimension();
    if (dimension == CommonStruct.Dimension.DIM_1) {
      for (int i = 0; i < dataSets.getTraces().length; ++i) {
        // Each trace uses its own reference frequency when the list has exactly one entry per
        // trace. Otherwise every trace uses the first entry.
        double reffrq = reffrqList.get(0);
        if (dataSets.getTraces().length == reffrqList.size()) {
          reffrq = reffrqList.get(i);
        }
        
        // The container id is the trace index.
        DiagContainer diagContainer = new DiagContainer(i);
        diagContainer.setType(DPElementType.DiagContainer);
        VerticalAxis leftRuler = new VerticalAxis(LayoutOrient.LEFT);
        // Position codes are 0 left, 1 right, 2 top, 3 bottom and 4 data. savaIllustration uses
        // the same codes to tell the axes apart.
        leftRuler.setPosition(0);
        // The left ruler is shown only when there is a single trace, so stacked traces are drawn
        // without a y axis.
        leftRuler.getFigureRender().setVisible(dataSets.getTraces().length == 1);
        diagContainer.addChild(leftRuler);
        VerticalAxis rightRuler = new VerticalAxis(LayoutOrient.RIGHT);
        rightRuler.setPosition(1);
        rightRuler.getFigureRender().setVisible(false);
        diagContainer.addChild(rightRuler);
        DiagData diagData = diagDatas.get(i);
        diagContainer.addChild(diagData);
        diagData.getFigureRender().setVisible(true);
        // The rulers are registered as property-change listeners of the data node, so they are
        // told of changes to its range and values.
        diagData.addPropertyChangeListener(leftRuler);
        diagData.addPropertyChangeListener(rightRuler);
        HorizontalAxis bottomRuler = new HorizontalAxis(LayoutOrient.BOTTOM);
        bottomRuler.setPosition(3);
        bottomRuler.getFigureRender().setVisible(true);
        diagContainer.addChild(bottomRuler);
        HorizontalAxis topRuler = new HorizontalAxis(LayoutOrient.TOP);
        topRuler.setPosition(2);
        topRuler.getFigureRender().setVisible(false);
        diagContainer.addChild(topRuler);
        diagData.addPropertyChangeListener(topRuler);
        diagData.addPropertyChangeListener(bottomRuler);

        diagData.setIsSpec(isSpec);
        diagData.setReal(this.isReal());
        diagData.setPosition(4);
        diagData.setyMaxMin(maxMin);
        diagData.setTrace(dataSets.getTrace(i));
        diagData.setRefFrq((float) reffrq);
        diagData.setStride(stride);
        diagData.setFrqb(frqb);

        // Trace containers are added with the flag false, while illustrations further down use
        // true.
        workspaceContainer.addChild(diagContainer, false);
        // This counts every child of the workspace container at that moment. With a limit of 100,
        // the 101st container and all later ones are hidden.
        if (this.getWorkspaceContainer().getChildren().size() > maxDisplayNum) {
          diagContainer.setVisible(false);
        }
      }
    } else if (dimension == CommonStruct.Dimension.DIM_2) {
      // Only a 2D FID gets a container here, and a 2D spectrum adds no trace container.
      if (dataSets instanceof FidData) {
        double reffrq = reffrqList.get(0);
        DiagContainer diagContainer = new DiagContainer(0);
        diagContainer.setType(DPElementType.DiagContainer);
        VerticalAxis leftRuler = new VerticalAxis(LayoutOrient.LEFT);
        leftRuler.setPosition(0);
        leftRuler.getFigureRender().setVisible(dataSets.getTraces().length == 1);
        diagContainer.addChild(leftRuler);
        VerticalAxis rightRuler = new VerticalAxis(LayoutOrient.RIGHT);
        rightRuler.setPosition(1);
        rightRuler.getFigureRender().setVisible(false);
        diagContainer.addChild(rightRuler);
        DiagData diagData = diagDatas.get(0);
        diagContainer.addChild(diagData);
        diagData.getFigureRender().setVisible(true);
        diagData.addPropertyChangeListener(leftRuler);
        diagData.addPropertyChangeListener(rightRuler);
        HorizontalAxis bottomRuler = new HorizontalAxis(LayoutOrient.BOTTOM);
        bottomRuler.setPosition(3);
        bottomRuler.getFigureRender().setVisible(true);
        diagContainer.addChild(bottomRuler);
        HorizontalAxis topRuler = new HorizontalAxis(LayoutOrient.TOP);
        topRuler.setPosition(2);
        topRuler.getFigureRender().setVisible(false);
        diagContainer.addChild(topRuler);
        diagData.addPropertyChangeListener(topRuler);
        diagData.addPropertyChangeListener(bottomRuler);

        diagData.setIsSpec(isSpec);
        diagData.setReal(this.isReal());
        diagData.setPosition(4);
        diagData.setyMaxMin(maxMin);
        // The merged trace stands for the whole 2D FID in a single node.
        diagData.setTrace(mergeData((FidData)dataSets));
        diagData.setRefFrq((float) reffrq);
        diagData.setStride(stride);
        diagData.setFrqb(frqb);

        workspaceContainer.addChild(diagContainer, false);
      }
    }

    SpectrumData spectrumData = getWorkSpace().getSpectrumData();
    if (null == spectrumData) {
      // Without a spectrum, no illustrations are loaded and only the layout is refreshed.
      workspaceContainer.updateLayout();
      return;
    }
    NmrDataID nmrDataId = getWorkSpaceID();
    WnmrIn wnmrIn = new WnmrIn();
    ParameterSet acquParams = getWorkSpace().getParameterSet("acquparas");
    // From here on, stride holds the ppm unit step for the illustrations. The trace nodes above
    // already received the caller's value.
    stride = UnitConverter.getUnitPPM(acquParams, spectrumData);
    List<ParameterSet> illuParamsList = new ArrayList<ParameterSet>();

    try {
      // Lists the illustration ids in the illustrationparas group under the data's tree path. Each
      // id is then read as its own parameter set.
      List<String> readNmrFile = wnmrIn.getAllGroupMembers(new File(nmrDataId.filePath).getAbsolutePath(), nmrDataId.treePath + "/illustrationparas");
      for (String id : readNmrFile) {
        ParameterSet illuParams = wnmrIn.readParamSetInNmrFile(new File(nmrDataId.filePath), nmrDataId.treePath + "/illustrationparas/" + id, "", false);
        illuParamsList.add(illuParams);
      }
      // Each stored set becomes a container with one spectrum node and four axes. Flags are stored
      // as text, and only the exact string "true" turns one on.
      for (ParameterSet illuParams : illuParamsList) {
        DiagContainer newDC = new DiagContainer();
        String leftAxis = illuParams.getParameter("leftAxis").getValue().toString();
        String rightAxis = illuParams.getParameter("rightAxis").getValue().toString();
        String BottomAxis = illuParams.getParameter("bottomAxis").getValue().toString();
        String TopAxis = illuParams.getParameter("topAxis").getValue().toString();
        VerticalAxis leftRuler = new VerticalAxis(LayoutOrient.LEFT);
        leftRuler.setPosition(0);
        leftRuler.getFigureRender().setVisible("true".equals(leftAxis));
        VerticalAxis rightRuler = new VerticalAxis(LayoutOrient.RIGHT);
        rightRuler.setPosition(1);
        rightRuler.getFigureRender().setVisible("true".equals(rightAxis));
        HorizontalAxis bottomRuler = new HorizontalAxis(LayoutOrient.BOTTOM);
        bottomRuler.setPosition(3);
        bottomRuler.getFigureRender().setVisible("true".equals(BottomAxis));
        HorizontalAxis topRuler = new HorizontalAxis(LayoutOrient.TOP);
        topRuler.setPosition(2);
        topRuler.getFigureRender().setVisible("true".equals(TopAxis));
        // Numbers are parsed from toString, so a value stored either as a number or as text is
        // accepted.
        float x = Float.parseFloat(illuParams.getParameter("x").getValue().toString());
        float y = Float.parseFloat(illuParams.getParameter("y").getValue().toString());
        float width = Float.parseFloat(illuParams.getParameter("width").getValue().toString());
        float height = Float.parseFloat(illuParams.getParameter("height").getValue().toString());
        float startIndex = Float.parseFloat(illuParams.getParameter("x_start").getValue().toString());
        float endIndex = Float.parseFloat(illuParams.getParameter("x_end").getValue().toString());
        float yscale = Float.parseFloat(illuParams.getParameter("y_scale").getValue().toString());
        float yoffset = Float.parseFloat(illuParams.getParameter("y_offset").getValue().toString());
        
        float yMaxMinStart = Float.parseFloat(illuParams.getParameter("yMaxMinStart").getValue().toString());
        float yMaxMinEnd = Float.parseFloat(illuParams.getParameter("yMaxMinEnd").getValue().toString());
        float xMaxMinStart = Float.parseFloat(illuParams.getParameter("xMaxMinStart").getValue().toString());
        float xMaxMinEnd = Float.parseFloat(illuParams.getParameter("xMaxMinEnd").getValue().toString());

        float countlittle = Float.parseFloat(illuParams.getParameter("count_little").getValue().toString());
        float min = Float.parseFloat(illuParams.getParameter("min").getValue().toString());
        float gap = Float.parseFloat(illuParams.getParameter("gap").getValue().toString());
        float count = Float.parseFloat(illuParams.getParameter("count").getValue().toString());
        float factor = Float.parseFloat(illuParams.getParameter("factor").getValue().toString());
        float minPosition = Float.parseFloat(illuParams.getParameter("minPosition").getValue().toString());
        // Colours are stored as integer arrays whose first three entries are red, green and blue.
        int[] backgroundcolor =  illuParams.getParameter("background_color").getArrayIntValue();
        int[] borderColor = illuParams.getParameter("border_color").getArrayIntValue();
        int[] foregroundColor = illuParams.getParameter("foreground_color").getArrayIntValue();
        int[] gridColor =  illuParams.getParameter("grid_color").getArrayIntValue();
        String real = illuParams.getParameter("real").getValue().toString();
        String id = illuParams.getParameter("id").getValue().toString();
        String title = illuParams.getParameter("show_title").getValue().toString();
        String showgrid = illuParams.getParameter("show_grid").getValue().toString();
        String showborder = illuParams.getParameter("show_border").getValue().toString();
        String useAntialias = illuParams.getParameter("use_antialias").getValue().toString();
        // This value must be stored as an Integer, because the cast fails for any other type.
        int borderlinewidth = (Integer) illuParams.getParameter("border_line_width").getValue();
        float lineWidth = Float.parseFloat(illuParams.getParameter("line_width").getValue().toString());
        String xunit = (String) illuParams.getParameter("x_unit").getValue();
        DiagData newDD = new DiagData();
        DiagFigRender fr = (DiagFigRender) newDD.getFigureRender();
        fr.setBackgroundColor(ResourcesBuffer.getColor(new RGB(backgroundcolor[0], backgroundcolor[1], backgroundcolor[2])));
        fr.setBorderColor(ResourcesBuffer.getColor(new RGB(borderColor[0], borderColor[1], borderColor[2])));
        fr.setForegroundColor(ResourcesBuffer.getColor(new RGB(foregroundColor[0], foregroundColor[1], foregroundColor[2])));
        fr.setGridColor(ResourcesBuffer.getColor(new RGB(gridColor[0], gridColor[1], gridColor[2])));
        newDD.setxUnit(xunit);
        // Every illustration shows the first spectrum trace.
        newDD.setTrace(spectrumData.getTrace(0));
        newDD.setYScale(yscale);
        newDD.setYOffsetS(yoffset);
        newDD.setyMaxMin(new float[] {yMaxMinStart, yMaxMinEnd});
        newDD.setxMaxMin(new float[] {xMaxMinStart, xMaxMinEnd});
        newDD.setxRange(startIndex, endIndex);
        newDD.addPropertyChangeListener(leftRuler);
        newDD.addPropertyChangeListener(rightRuler);
        newDD.addPropertyChangeListener(topRuler);
        newDD.addPropertyChangeListener(bottomRuler);
        fr.setShowTitle("true".equals(title));
        fr.setShowGird("true".equals(showgrid));
        fr.setHasBorder("true".equals(showborder));
        fr.setUseAntialias("true".equals(useAntialias));
        fr.setLineWidth(lineWidth);
        fr.setBorderLineWidth(borderlinewidth);
        newDD.setReal("true".equals(real));
        newDD.setInitialized(true);
        newDD.setIsSpec(true);
        newDD.setPosition(4);
        // The x-axis tick settings are passed as a map keyed by the same names used in the file.
        HashMap<String, Float> xAxis = new HashMap<String, Float>();
        xAxis.put("count_little", countlittle);
        xAxis.put("min", min);
        xAxis.put("gap", gap);
        xAxis.put("count", count);
        xAxis.put("factor", factor);
        xAxis.put("minPosition", minPosition);
        newDD.setXAxis(xAxis);
        // Illustrations always use the first reference frequency.
        newDD.setRefFrq((float) reffrqList.get(0).doubleValue());
        newDD.setStride(stride);
        newDD.setFrqb(frqb);
        newDC.addChild(newDD);
        newDC.setType(DPElementType.DiagContainer);
        newDC.setID(id);
        newDC.addChild(topRuler);
        newDC.addChild(bottomRuler);
        newDC.addChild(leftRuler);
        newDC.addChild(rightRuler);
        // These are the fractions of the main plot that savaIllustration writes. For example, an
        // illustration at x 200 in a plot 800 wide is stored as 0.25.
        newDC.setwidthZome(width);
        newDC.setheightZome(height);
        newDC.setxZome(x);
        newDC.setyZome(y);
        workspaceContainer.addChild(newDC, true);
      }  
    } catch (Exception e) {
      // A missing parameter or a bad value ends the loop. Illustrations added before it stay in
      // the model, and the rest are skipped.
      NmrDPLog.proLogger().error("updateModel(): Error reading illustration");
    }
    // Layout runs once, after all trace and illustration containers are in place.
    workspaceContainer.updateLayout();
  }

  /**
   * Updates the existing diag data nodes with the new data set and removes the illustrations.
   */
  public void updateDataSet(AbstractFidSpectrumData dataSets, float stride) {
    log.debug("updateDataSet start.");

    // An empty node list means no model has been built yet, so nothing is updated.
    if (diagDatas.size() == 0) {
      NmrDPLog.proLogger().warn("updateDataSet faild,diagDatas is null.");
      return;
    }

    boolean needReset = false; // reset x range
    boolean isSpecNew = false;
    int oldPoints = 0;
    int newPoints = 0;
    if (dataSets instanceof SpectrumData) {
      isSpecNew = true;
    }
    // Switching between FID and spectrum resets the axes. Point counts are compared only when the
    // kind stays the same.
    if (isSpecNew != isSpec()) {
      needReset = true;
    } else {
      oldPoints = diagDatas.get(0).getDataSize();
      newPoints = dataSets.getPointNum();
    }

    float[] yMaxMin = null;
    // The page's real/imaginary setting picks which extrema become the y range, in [max, min]
    // order.
    boolean real = isReal();
    String specStr = isSpecNew ? "Spectrum" : "Fid";
    String realStr = real ? "Real" : "Imagenary";
    NmrDPLog.proLogger().debug("Current data is " + specStr + ", and is " + realStr);
    if (real) {
      yMaxMin = new float[] {dataSets.getMaxReal(), dataSets.getMinReal()};
    } else {
      yMaxMin = new float[] {dataSets.getMaxImag(), dataSets.getMinImag()};
    }

    CommonStruct.Dimension dimension = dataSets.getDimension();
    if (dimension == CommonStruct.Dimension.DIM_1) {
      for (int i = 0; i < dataSets.getTraces().length; ++i) {
        DiagData currDiagData = diagDatas.get(i);
        // Each node's setter calls sit between setEnd(false, false) and setEnd(true, true), and
        // any new setter call belongs inside that bracket.
        currDiagData.setEnd(false, false); // 防止覆盖
        currDiagData.setUpdateXAxis(needReset);
        // The y axis is recomputed whenever both current extrema are below 30 in magnitude (the
        // first is compared signed), such as the ±10 fallback. A range like [5000, -200] is reset
        // only on a kind switch.
        if (currDiagData.getyMaxMin()[0] < 30.0f && Math.abs(currDiagData.getyMaxMin()[1]) < 30.0f) {
          currDiagData.setUpdateYAxis(true);
        } else {
          currDiagData.setUpdateYAxis(needReset);//create model whether reset axis data
        }
        currDiagData.setIsSpec(isSpecNew);
        currDiagData.setStride(stride);
        currDiagData.setyMaxMin(yMaxMin);
        currDiagData.setTrace(dataSets.getTrace(i));
        currDiagData.setReal(real);
        // Only a change in point count within the same kind rescales the x range. For example,
        // 1024 to 4096 points multiplies both ends by 4.
        if (isSpecNew == isSpec() && oldPoints != newPoints) {
          setXRangeInDiagData(currDiagData, oldPoints, newPoints);
        }
        diagDatas.get(i).setEnd(true, true);
      }
    } else if (dimension == CommonStruct.Dimension.DIM_2) {
      // A 2D FID updates its single merged node, and any other 2D data is left alone.
      if (dataSets instanceof FidData) {
        DiagData currDiagData = diagDatas.get(0);
        currDiagData.setEnd(false, false); // 防止覆盖
        currDiagData.setUpdateXAxis(needReset);
        if (currDiagData.getyMaxMin()[0] < 30.0f && Math.abs(currDiagData.getyMaxMin()[1]) < 30.0f) {
          currDiagData.setUpdateYAxis(true);
        } else {
          currDiagData.setUpdateYAxis(needReset);//create model whether reset axis data
        }
        currDiagData.setIsSpec(isSpecNew);
        currDiagData.setStride(stride);
        currDiagData.setyMaxMin(yMaxMin);
        currDiagData.setTrace(mergeData((FidData)dataSets));
        currDiagData.setReal(real);
        if (isSpecNew == isSpec() && oldPoints != newPoints) {
          setXRangeInDiagData(currDiagData, oldPoints, newPoints);
        }
        diagDatas.get(0).setEnd(true, true);
      }
    }
    // After the update, every illustration is handed to the delete action one by one and then
    // removed from the workspace container in a single call.
    DeleteIllustrationsAction de = new DeleteIllustrationsAction();
    WorkspaceContainer wContainer = this.getWorkspaceContainer();
    List<DPElement> children = wContainer.getChildren();
    List<DiagContainer> illustrations = filterIllustration(children);
    for (DiagContainer dc : illustrations) {
      de.deleteIllustration(dc);
    }
    wContainer.removeChildren(illustrations);

  }

  /**
   * Updates reference frequency and frqb of each diag data.
   */
  @Override
  public void updateParams() {
    if (diagDatas.size() == 0) {
      NmrDPLog.proLogger().warn("updateParams faild,diagDatas is null.");
      return;
    }

    WorkSpace ws = this.getWorkSpace();
    ParameterSet acquparams =
        ws.getParameterSet(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU);
    ParameterSet procParams = ws.getParameterSet("procparas");
    CommonStruct.DimensionType dType1 = CommonStruct.DimensionType.D1;
    int currChannel = ws.getCurrchannel();
    String nucAppend_1 = ParameterManager.getNucAppendName(currChannel, dType1, ws.getDimFns(CommonStruct.ParaStatus.STATUS));
    Float frqb = ParamSetUtils.getParamter(acquparams, "frqb" + nucAppend_1);
    List<Double> reffrq = (List<Double>) ParamSetUtils.getListParamter(procParams, "reffrq");
    if (frqb == null) {
      frqb = 500.0F;
    }
    if (reffrq == null) {
      reffrq = new CopyOnWriteArrayList<Double>();
      reffrq.add(0.0d);
    }
    // Per-node values are used only when the reffrq list has exactly one entry per node. Otherwise
    // the first entry is used for all nodes.
    for (int i = 0; i < diagDatas.size(); ++i) {
      if (reffrq.size() == diagDatas.size()) {
        diagDatas.get(i).setRefFrq((float) reffrq.get(i).doubleValue());
      } else {
        diagDatas.get(i).setRefFrq((float) reffrq.get(0).doubleValue());
      }
      diagDatas.get(i).setFrqb(frqb);
    }
  }

  @Override
  public void updateDataSet(boolean spec) {
    WorkSpace ws = this.getWorkSpace();
    ParameterSet acquParams = ws.getParameterSet("acquparas");
    ParameterSet procParams = ws.getParameterSet("procparas");
    CommonStruct.DimensionType dType1 = CommonStruct.DimensionType.D1;
    int currChannel = ws.getCurrchannel();
    String nucAppend_1 = ParameterManager.getNucAppendName(currChannel, dType1, ws.getDimFns(CommonStruct.ParaStatus.STATUS));
    Float frqb = ParamSetUtils.getParamter(acquParams, "frqb" + nucAppend_1);
    List<Double> reffrq = (List<Double>) ParamSetUtils.getListParamter(procParams, "reffrq");
    if (frqb == null) {
      frqb = 500.0F; // Default
    }
    if (reffrq == null) {
      reffrq = new CopyOnWriteArrayList<Double>();
      reffrq.add(0.0d); // Default
    }
    if (spec) {
      SpectrumData specData = ws.getSpectrumData();
      if (specData == null) {
        log.error("no spectrum data in workspace.");
        return;
      }
      
      //当数据为三维数据，且当前正在显示三维谱的二维截面时，更改数据维度为2D
      CommonStruct.Dimension specDim = ws.getDimension(CommonStruct.ParaType.PROC);
      // This changes the dimension on the WorkSpace's own data object, so a 3D data set is treated
      // as 2D from here on.
      specData.setDimension(specDim == CommonStruct.Dimension.DIM_3 ? CommonStruct.Dimension.DIM_2 : specDim);
      
      // The spectrum's step is in ppm, while the FID below uses seconds.
      Float stride = UnitConverter.getUnitPPM(acquParams, specData);
      if (specData == null || stride == null) {
        return;
      }
      if (specData.getTraceNum() == diagDatas.size()) {
        this.updateDataSet(specData, stride);
      } else {
        this.updateModel(specData, stride, frqb, reffrq);
      }
    } else {
      FidData fidData = ws.getFidData();
      
      //当数据为三维数据，且当前正在显示三维谱的二维截面时，更改数据维度为2D
      CommonStruct.Dimension fidDim = ws.getDimension(CommonStruct.ParaType.ACQU);
      if (fidData != null) {
        fidData.setDimension(fidDim == CommonStruct.Dimension.DIM_3 ? CommonStruct.Dimension.DIM_2 : fidDim);
      }
      
      // The FID's x step comes only from the acquisition parameters, in seconds.
      Float stride = UnitConverter.getUnitSec(acquParams);
      if (fidData == null || stride == null) {
        return;
      }
      CommonStruct.Dimension dimension = fidData.getDimension();
      if (dimension == CommonStruct.Dimension.DIM_1) {
        if (fidData.getTraceNum() == diagDatas.size()) {
          this.updateDataSet(fidData, stride);
        } else {
          this.updateModel(fidData, stride, frqb, reffrq);
        }
      } else {
        // A 2D FID needs exactly one node, which holds the merged trace.
        if (1 == diagDatas.size()) {
          this.updateDataSet(fidData, stride);
        } else {
          this.updateModel(fidData, stride, frqb, reffrq);
        }
      }
    }

  }

	/**
	 * Only a "DiagShowStyle" change is handled, and a new value of 1 loads the spectrum. newObject
	 * must not be null, because equals is called on it.
	 */
	public void refreshByChange(String changeStyle, Object oldObject, Object newObject) {
		if (changeStyle.equals("DiagShowStyle")) {
			updateDataSet(newObject.equals(Integer.valueOf(1)));
		}
	}
    
  	/**
  	 * The molecule and multiplet overlays are refreshed only in the Default and MultipletAnalysis
  	 * process states.
  	 */
  	public void refresh() {
		WorkSpace workSpace = this.getWorkSpace();
		if (workSpace == null) {
  			return;
  		}
		ProcessState processState = workSpace.getProcessState();
		if (processState == null) {
			return;
		}
  		if (processState == ProcessState.Default || processState == ProcessState.MultipletAnalysis) {
  			refreshStructure();
  		}
  	}
    
    /**
     * Runs only when the page has exactly one node. Each overlay that is on is switched off and
     * back on, so whatever the render does on those changes runs again with the current data.
     * Overlays that are off stay off.
     */
    private void refreshStructure() {
    	List<DiagData> diagDataList = this.getDataSetNodes();
        if (null == diagDataList || diagDataList.isEmpty()) {
        	return;
        }
        if (diagDataList.size() > 1) {
        	return;
        }
        DiagData dd = diagDataList.get(0);
        if (dd == null) {
        	return;
        }
        DiagFigRender dfr = (DiagFigRender) dd.getFigureRender();
        if (dfr == null) {
        	return;
        }
        boolean showStructure = dfr.isShowMoleculeStructure();
        if (showStructure) {
        	dfr.setShowMoleculeStructure(false);
        	dfr.setShowMoleculeStructure(true);
        }
        boolean showMultiplet = dfr.isShowMultiplets();
        if (showMultiplet) {
        	dfr.setShowMultiplets(false);
        	dfr.setShowMultiplets(true);
        }
	}

    
  /**
   * For each illustration, the stored parameter set is read, the chosen parameters are updated
   * from the model, and only those are written back to the same tree path.
   */
  protected void savaIllustration(List<DiagContainer> illustrationsList) {
    NmrDataID nmrDataID = workspaceContainer.getNmrDataID();
    List<Parameter> paras = new ArrayList<Parameter>();
    WnmrOut wOut = new WnmrOut();
    for (DiagContainer dc : illustrationsList) {
      try {

        String treePath = nmrDataID.treePath + "/illustrationparas/" + dc.getID();
        ParameterSet illuParams =
            new WnmrIn().readParamSetInNmrFile(new File(nmrDataID.filePath), treePath, "", false);
        illuParams.setName("illustrationparas/" + dc.getID());
        // The data node is fetched from the container by its element type.
        DiagData diagData = (DiagData) dc.getProperty(DPElementType.DiagData1D);
        Parameter specPara = illuParams.getParameter("show_spec");
        specPara.setValue(diagData.isSpec());
        Parameter xStartPara = illuParams.getParameter("x_start");
        xStartPara.setValue(diagData.getStartX());
        Parameter xEndPara = illuParams.getParameter("x_end");
        xEndPara.setValue(diagData.getEndX());
        Parameter yOffsetPara = illuParams.getParameter("y_offset");
        yOffsetPara.setValue(diagData.getYOffsetS());
        Parameter yScalePara = illuParams.getParameter("y_scale");
        yScalePara.setValue(diagData.getYScale());
        Parameter xUnitPara = illuParams.getParameter("x_unit");
        DiagFigRender fr = (DiagFigRender) diagData.getFigureRender();
        Parameter backgroundcolor = illuParams.getParameter("background_color");
        RGB rgb = fr.getBackgroundColor().getRGB();
        // Colours are saved as red, green and blue integers, which is the layout updateModel reads
        // back.
        Integer[] color = new Integer[] {rgb.red, rgb.green, rgb.blue};
        backgroundcolor.setValue(color);
        Parameter borderColor = illuParams.getParameter("border_color");
        rgb = fr.getBorderColor().getRGB();
        Integer[] color2 = new Integer[] {rgb.red, rgb.green, rgb.blue};
        borderColor.setValue(color2);

        Parameter lineWidth = illuParams.getParameter("line_width");
        lineWidth.setValue(fr.getLineWidth());
        Parameter foregroundColor = illuParams.getParameter("foreground_color");
        rgb = fr.getForegroundColor().getRGB();
        Integer[] color3 = new Integer[] {rgb.red, rgb.green, rgb.blue};
        foregroundColor.setValue(color3);
        Parameter title = illuParams.getParameter("show_title");
        title.setValue(fr.isShowTitle());
        Parameter gridColor = illuParams.getParameter("grid_color");
        rgb = fr.getGridColor().getRGB();
        Integer[] color4 = new Integer[] {rgb.red, rgb.green, rgb.blue};
        gridColor.setValue(color4);
        Parameter showgrid = illuParams.getParameter("show_grid");
        showgrid.setValue(fr.isShowGird());
        Parameter showborder = illuParams.getParameter("show_border");
        showborder.setValue(fr.isShowBorder());
        Parameter border_line_width = illuParams.getParameter("border_line_width");
        border_line_width.setValue(fr.getBorderLineWidth());
        Parameter useAntialias = illuParams.getParameter("use_antialias");
        useAntialias.setValue(fr.isUseAntialias());


        // Position and size are saved as fractions of the first non-illustration container's
        // layout. In an 800x600 plot, a box at (200,150) of size 400x300 is saved as 0.25, 0.25,
        // 0.5 and 0.5.
        Rectangle layout = workspaceContainer.getNotIllustrations().get(0).getLayout();
        Parameter x = illuParams.getParameter("x");
        x.setValue((float) diagData.getParent().getLayout().x / layout.width);
        Parameter y = illuParams.getParameter("y");
        y.setValue((float) diagData.getParent().getLayout().y / layout.height);
        Parameter width = illuParams.getParameter("width");
        width.setValue((float) diagData.getParent().getLayout().width / layout.width);
        Parameter height = illuParams.getParameter("height");
        height.setValue((float) diagData.getParent().getLayout().height / layout.height);
        Parameter yMaxMinStart = illuParams.getParameter("yMaxMinStart");
        yMaxMinStart.setValue(diagData.getyMaxMin()[0]);
        Parameter yMaxMinEnd = illuParams.getParameter("yMaxMinEnd");
        yMaxMinEnd.setValue(diagData.getyMaxMin()[1]);
        Parameter xMaxMinStart = illuParams.getParameter("xMaxMinStart");
        xMaxMinStart.setValue(diagData.getxMaxMin()[0]);
        Parameter xMaxMinEnd = illuParams.getParameter("xMaxMinEnd");
        xMaxMinEnd.setValue(diagData.getxMaxMin()[1]);
        
        // These parameters, and x_unit above, are written back with the values they had when read,
        // since nothing changes them here.
        Parameter real = illuParams.getParameter("real");
        Parameter count_little = illuParams.getParameter("count_little");
        Parameter min = illuParams.getParameter("min");
        Parameter gap = illuParams.getParameter("gap");
        Parameter count = illuParams.getParameter("count");
        Parameter factor = illuParams.getParameter("factor");
        Parameter minPosition = illuParams.getParameter("minPosition");
        List<VerticalAxis> vAxis = dc.getChildren(VerticalAxis.class);
        List<HorizontalAxis> hAxis = dc.getChildren(HorizontalAxis.class);
        Parameter leftAxis = illuParams.getParameter("leftAxis");
        Parameter rightAxis = illuParams.getParameter("rightAxis");
        // The axes are told apart by position code, 0 and 1 for vertical and 3 and 2 for
        // horizontal, as set in updateModel.
        for (VerticalAxis verticalAxis : vAxis) {
          if (verticalAxis.getPosition() == 0) {
            leftAxis.setValue(verticalAxis.getFigureRender().isVisible());
          }
          if (verticalAxis.getPosition() == 1) {
            rightAxis.setValue(verticalAxis.getFigureRender().isVisible());
          }
        }
        Parameter bottomAxis = illuParams.getParameter("bottomAxis");
        Parameter topAxis = illuParams.getParameter("topAxis");
        for (HorizontalAxis horizontalAxis : hAxis) {
          if (horizontalAxis.getPosition() == 3) {
            bottomAxis.setValue(horizontalAxis.getFigureRender().isVisible());
          }
          if (horizontalAxis.getPosition() == 2) {
            topAxis.setValue(horizontalAxis.getFigureRender().isVisible());
          }
        }
        
        // The same list is reused for every illustration, so it is cleared before each fill.
        paras.clear();
        paras.add(specPara);
        paras.add(xStartPara);
        paras.add(xEndPara);
        paras.add(yScalePara);
        paras.add(yOffsetPara);
        paras.add(backgroundcolor);
        paras.add(borderColor);
        paras.add(foregroundColor);
        paras.add(gridColor);
        paras.add(lineWidth);
        paras.add(title);
        paras.add(showgrid);
        paras.add(showborder);
        paras.add(border_line_width);
        paras.add(useAntialias);
        paras.add(xUnitPara);
        paras.add(real);
        paras.add(x);
        paras.add(y);
        paras.add(width);
        paras.add(height);
        paras.add(yMaxMinStart);
        paras.add(yMaxMinEnd);
        paras.add(xMaxMinStart);
        paras.add(xMaxMinEnd);
        
        paras.add(count_little);
        paras.add(min);
        paras.add(gap);
        paras.add(count);
        paras.add(factor);
        paras.add(minPosition);
        paras.add(leftAxis);
        paras.add(rightAxis);
        paras.add(bottomAxis);
        paras.add(topAxis);
    
        // Only the parameters in paras are passed for writing, together with the set they were
        // read from.
        wOut.writeParameterListInNmrFile(
          new File(nmrDataID.filePath),
          treePath, illuParams, paras, "", false);
      } catch (Exception e) {
        // An exception is logged for this illustration only, and later illustrations are still saved.
        NmrDPLog.proLogger().error("savaIllustration(): Error saving illustration parameters of " + dc.getID()
            + ": " + e.getClass().getName() + ": " + e.getMessage());
      }
    }
  }

  
}
