/*
 * Builds and keeps the model behind a two-dimensional NMR page: a workspace container holding one
 * main diagram container (data element, axes and, for spectra, two projections) plus any saved
 * illustration containers. updateDataModel rebuilds the main container from the current WorkSpace,
 * choosing a contour spectrum model with projections or a FID trace model by show style, then
 * loads illustrations from the NMR file. updateDataSet refreshes existing models in place and then
 * drops illustrations. updateDataModel1D swaps in one container per trace and backs the 2D
 * containers up so resetModel2D can restore them. dd2d is the shared spectrum model that
 * updateParams fills with frequencies and strides.
 */
package com.solrotra.nmr.process.diagram2d.editors;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.struct.CommonStruct.ProjectionSource;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.layout.DPUI;
import com.solrotra.nmr.process.common.editor.models.Axis;
import com.solrotra.nmr.process.common.editor.models.Container;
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
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram.others.UnitConverter;
import com.solrotra.nmr.process.diagram.tool.DPPartZoomInTool;
import com.solrotra.nmr.process.diagram2d.action.DeleteIllustrationsAction;
import com.solrotra.nmr.process.diagram2d.actions.helper.DPDefaultEditDomain2D;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil.Sign;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.HorizontalProjection;
import com.solrotra.nmr.process.diagram2d.model.Projection;
import com.solrotra.nmr.process.diagram2d.model.ProjectionUtils;
import com.solrotra.nmr.process.diagram2d.model.VerticalProjection;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.diagram2d.others.Messages;
import com.solrotra.nmr.process.diagram2d.tools.DPPartZoomInTool2D;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.RGB;

/**
 * Represents the two-dimensional data visualization.
 * 
 */
public class DiagEditorPage2D extends DiagCommonEditor {
	
	/**
	 * Holds the 2D containers detached by updateDataModel1D so resetModel2D can put them back;
	 * clear and dispose also dispose them and empty the list.
	 */
	private List<DiagContainer> backupDiagContainers = new ArrayList<DiagContainer>();
	/**
	 * The spectrum contour model of the main container. updateDataModel assigns it only in its
	 * spectrum branch, and updateDataSet re-reads it from the first container's DiagData2D
	 * property.
	 */
	private DiagData2D dd2d = null;
	/**
	 * DIM_2 while the 2D model is shown, DIM_1 after updateDataModel1D, and back to DIM_2 after
	 * updateDataModel or resetModel2D.
	 */
	private Dimension dimState = Dimension.DIM_2;
	
	/**
	 * Installs a 2D edit domain bound to this editor, with one zoom tool instance as both the
	 * default and the active tool, so the page starts in zoom mode.
	 */
	public DiagEditorPage2D() {
		DPDefaultEditDomain2D domain = new DPDefaultEditDomain2D(this);
		DPPartZoomInTool2D zoomTool = new DPPartZoomInTool2D();
		domain.setDefaultTool(zoomTool);
		domain.setActiveTool(zoomTool);
		this.setEditDomain(domain);
	}
    
	/**
	 * Runs the base viewer setup first and then replaces its edit part factory with
	 * EditPartFactory2D, so the 2D model elements get their matching edit parts.
	 */
	@Override
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();
		viewer.setEditPartFactory(new EditPartFactory2D());
	}
	
	@Override
	protected void controlResized(ControlEvent e) {
		// Each resize resets the layout style to vertical before the base handler runs, including
		// the CUSTOM style that updateDataModel1D sets for the per-trace view.
		workspaceContainer.setLayoutStyle(DPUI.VERTICAL);
		super.controlResized(e);
	}
    
	/**
	 * Reads the show style from the editor input, where 1 selects the spectrum model and any other
	 * value the FID model. A missing workspace or missing FID data stops the build, so a workspace
	 * without FID data is not shown at all.
	 */
	protected void initData() {
    	DiagEditorInput deInput = (DiagEditorInput) super.getEditorInput();
    	
    	WorkSpace ws = this.getWorkSpace();
    	if(ws == null || ws.getFidData() == null) {
    		NmrDPLog.proLogger().warn("initData faild.");
    		return;
    	}
    	updateDataModel((deInput.getShowStyle() == 1));
    	this.workspaceContainer.setDimension(Dimension.DIM_2);
	}
    
    /**
	 * Initializes the data model according to show style.
	 * 
	 * @param spec <code>true</code> for spectrum, <code>false</code> otherwise.
	 */
	private void updateDataModel(boolean spec) {
		
		// The layout of a single existing diagram container is kept so a rebuild stays at the same
		// place and size; with zero or several children the workspace bounds are used further
		// down.
		Rectangle diagLayout = null;
		List<DPElement> children = this.workspaceContainer.getChildren();
		if(children.size() == 1 && children.get(0) instanceof DiagContainer) {
			diagLayout = children.get(0).getLayout();
		}
		
		//Clear the historical data first.
		clear();
		
		// Reset here because the page may have been in the 1D per-trace view before this rebuild.
		dimState = Dimension.DIM_2;
		DiagContainer diagContainer = new DiagContainer();
		
		WorkSpace ws = this.getWorkSpace();
		// A null workspace returns after clear(), leaving the workspace container without any
		// diagram.
		if(ws == null) {
			NmrDPLog.proLogger().warn("workSpace is null.");
			return;
		}
		
		// Position codes pair with orientations throughout this class: 0 left, 1 right, 2 top, 3
		// bottom and 4 the data area.
		HorizontalAxis axisX = new HorizontalAxis(LayoutOrient.BOTTOM);
		axisX.setDimension(Dimension.DIM_2);
		axisX.getFigureRender().setVisible(true);
		axisX.setPosition(3);
		
		VerticalAxis axisY = new VerticalAxis(LayoutOrient.RIGHT);
		axisY.getFigureRender().setVisible(true);
		axisY.setDimension(Dimension.DIM_2);
		axisY.setPosition(1);
		
		// Spectrum branch: a DiagData2D contour model with a top horizontal projection and a left
		// vertical projection, plus the two spectrum axes added after the branch.
		if(spec) {
			Projection projectionX = new HorizontalProjection(LayoutOrient.TOP);
			projectionX.getFigureRender().setVisible(true);
			projectionX.setDimension(Dimension.DIM_2);
			projectionX.setPosition(2);
			
			Projection projectionY = new VerticalProjection(LayoutOrient.LEFT);
			projectionY.getFigureRender().setVisible(true);
			projectionY.setDimension(Dimension.DIM_2);
			projectionY.setPosition(0);
			
			axisX.setISSpec(true);
			axisY.setISSpec(true);
			axisY.setAxisType(Axis.SPEC_2D_VERTICAL_TYPE);
			
			// A fresh model replaces any previous dd2d, so later calls to updateParams and
			// getDiagData2d see this one.
			dd2d = new DiagData2D();
			
			try {
				// The setEnd(false, false) call pairs with setEnd(true, true) in the finally
				// block; the finally makes the closing call run even on the early return below or
				// on an exception.
				dd2d.setEnd(false, false);
				
				// Mode 2 is used when isReal() holds and 3 otherwise; illustrations store this
				// value as their "real" parameter and pass it back to setMode.
				dd2d.setMode(isReal()? 2 : 3);
				// The projections are registered as listeners before the data is set, while the
				// axes are registered only after the finally block.
				dd2d.addPropertyChangeListener(projectionX);
				dd2d.setDimension(Dimension.DIM_2);
				dd2d.addPropertyChangeListener(projectionY);
				dd2d.setPosition(4);
				
				// Returning here skips adding the container, the axes and the illustrations, so
				// after clear() the page shows nothing.
				if(ws.getSpectrumData() == null) {
					NmrDPLog.proLogger().warn("Spec is null.");
					return;
				}
				dd2d.setData(ws.getSpectrumData());
				
				// With no "specshowparas" set both projections use internal data with positive
				// sign; the boolean argument is false for the horizontal (top) projection and true
				// for the vertical (left) one, as in every call in this class.
				if (!ws.checkNameExist("specshowparas")) {
					ProjectionUtils.changeInternalData(ws, projectionX, false, Sign.POSITIVE);
					ProjectionUtils.changeInternalData(ws, projectionY, true, Sign.POSITIVE);
					
				} else {
					// The set must contain both mode parameters, since they are dereferenced
					// without checks.
					ParameterSet specShow = ws.getParameterSet("specshowparas");
					Parameter v_mode_para = specShow.getParameter("vertical_projection_mode");
					Parameter h_mode_para = specShow.getParameter("horizontal_projection_mode");
					
					String v_project_mode = (String) v_mode_para.getSingleValue();
					String h_project_mode = (String) h_mode_para.getSingleValue();
					
					// External projections are read from the group "projection/<dim>", using the
					// first plane dimension for the horizontal projection and the second for the
					// vertical one.
					String planeInfo = ws.getShowPlaneInfo(true);
					String dim_first = DPCommUtils.getPlaneDim_First(planeInfo);
					String dim_second = DPCommUtils.getPlaneDim_Second(planeInfo);
					String projectionHName = "projection" + "/" + dim_first;
					String projectionVName = "projection" + "/" + dim_second;
					
					
					// External mode reads a workspace from the file of the active data set in
					// NmrDataCenter, not from this page's workspace ID, converts it with
					// getProjectionData and shows it with both signs.
					if(v_project_mode != null && v_project_mode.equals(ProjectionSource.External.toString())) {
						NmrDataID nmrid = NmrDataCenter.getInstance().getActiveNmrDataSetID();
						try {

							WorkSpace externalWs = new WnmrIn().
									readWorkSpaceInNmrFile(
											new File(nmrid.filePath), 
											projectionVName, 
											"", false, false);

							SpectrumData projectionSpecData = 
									ProjectionUtils.getProjectionData(ws, externalWs, true);
							ProjectionUtils.changeExternalData(ws, projectionSpecData, projectionY, true, Sign.POS_NEG);
					
						} catch (HDFException e1) {
							NmrDPLog.doubleProInfo(Messages.DiagEditorPage2D_readExternalProjectionError);
							
							// The fallback to Internal is written back to the specshowparas group
							// in the file, so later rebuilds read Internal and do not retry the
							// failing read.
							v_mode_para.setValue(ProjectionSource.Internal);
							ProjectionUtils.savePara(v_mode_para, nmrid.treePath + "/" + specShow.getName(), nmrid.filePath);
							
							//Change to internal projection.
							ProjectionUtils.changeInternalData(ws, projectionY, true, Sign.POSITIVE);
						}
					} else {
						// Any mode other than External, including a null value, ends up with an
						// internal positive projection.
						ProjectionUtils.changeInternalData(ws, projectionY, true, Sign.POSITIVE);
					}
					

					// Same handling as the vertical projection above, but using the first plane
					// dimension and the top projection.
					if(h_project_mode != null && h_project_mode.equals(ProjectionSource.External.toString())) {
						NmrDataID nmrid = NmrDataCenter.getInstance().getActiveNmrDataSetID();
						try {
							
							WorkSpace externalWs = new WnmrIn().
									readWorkSpaceInNmrFile
											(new File(nmrid.filePath), projectionHName,
													"", false, false);
							SpectrumData projectionSpecData = 
									ProjectionUtils.getProjectionData(ws, externalWs, false);
							ProjectionUtils.changeExternalData(ws, projectionSpecData, projectionX, false, Sign.POS_NEG);
							
						} catch (HDFException e1) {
							NmrDPLog.doubleProInfo(Messages.DiagEditorPage2D_readExternalProjectionError);
							h_mode_para.setValue(ProjectionSource.Internal);
							ProjectionUtils.savePara(h_mode_para, nmrid.treePath + "/" + specShow.getName(), nmrid.filePath);
							
							//Change to internal projection.
							ProjectionUtils.changeInternalData(ws, projectionX, false, Sign.POSITIVE);
						}
					} else {
						ProjectionUtils.changeInternalData(ws, projectionX, false, Sign.POSITIVE);
					}
					
				}
				
				// Marks contours for recalculation and resets the value bounds and shown range for
				// the new data, unlike updateDataSet, which rescales the old range with
				// reCalShowRange.
				dd2d.setNeedCalContours(true);
				dd2d.setMaxMin();
				dd2d.resetShowRange();
				
				// updateParams works on dd2d, so it must run after dd2d is assigned and its data
				// set; it fills in the base and reference frequencies and the ppm strides.
				updateParams();
			} finally {
				dd2d.setEnd(true, true);
			}	
			
			dd2d.addPropertyChangeListener(axisX);
			dd2d.addPropertyChangeListener(axisY);
			
			// Default and active tool are two separate zoom tool instances here, unlike the
			// constructor, which shares one.
			this.getEditDomain().setDefaultTool(new DPPartZoomInTool2D());
			this.getEditDomain().setActiveTool(new DPPartZoomInTool2D());
			
			// Child order in the container is data model, projections, and then the two axes added
			// after the branch.
			diagContainer.addChild(dd2d);
			diagContainer.addChild(projectionX);
			diagContainer.addChild(projectionY);
		}
		else {
			// FID branch: no projections; instead a plain DiagData trace with four axes, the
			// bottom and right ones plus a left and a top axis added here.
			axisX.setISSpec(false);
			axisY.setISSpec(false);
			axisY.setAxisType(Axis.DEFAULT_TYPE);
			
			
			VerticalAxis leftAxis = new VerticalAxis(LayoutOrient.LEFT);
			leftAxis.setPosition(0);
			diagContainer.addChild(leftAxis);
			
			HorizontalAxis topAxis = new HorizontalAxis(LayoutOrient.TOP);
			topAxis.setPosition(2);
			diagContainer.addChild(topAxis);
			
			DiagData diagData = new DiagData();
			diagData.addPropertyChangeListener(axisX);
			diagData.addPropertyChangeListener(axisY);
			diagData.setIsSpec(false);
			
			// Requires FID data in the workspace, because fid is dereferenced directly.
			FidData fid = this.getWorkSpace().getFidData();
			
			diagData.setReal(isReal());
			diagData.setPlaneInfo(fid.getPlaneInfoFor3D());
			
			diagData.setTrace(mergeData(fid));
			
			diagData.setPosition(4);
			
			// setyMaxMin takes the maximum first, as updateDataModel1D's {max, min} array shows,
			// so index 1 of getMinMax is passed before index 0.
			diagData.setyMaxMin(new float[]{fid.getMinMax()[1], fid.getMinMax()[0]});
			
			ParameterSet acquParams = ws.getParameterSet("acquparas");
			// The FID stride comes from the acquisition set through UnitConverter.getUnitSec, in
			// contrast to the ppm strides used by the spectrum views.
			float unitSec = UnitConverter.getUnitSec(acquParams);
			
			diagData.setStride(unitSec);
			// The FID view uses the plain zoom tool rather than the 2D one.
			this.getEditDomain().setDefaultTool(new DPPartZoomInTool());
			this.getEditDomain().setActiveTool(new DPPartZoomInTool());
			diagData.addPropertyChangeListener(leftAxis);
			diagData.addPropertyChangeListener(topAxis);
			diagContainer.addChild(diagData);
		}
		
		diagContainer.addChild(axisX);
		diagContainer.addChild(axisY);
		
		// The fallback insets the workspace bounds by one pixel on each side; for example, a
		// workspace at (0, 0, 800, 600) gives (1, 1, 798, 598).
		if(diagLayout == null) {
			Rectangle rect = this.workspaceContainer.getLayout();
			diagLayout = new Rectangle(rect.x+1, rect.y+1, rect.width-2, rect.height-2);
		}
		
		diagContainer.setLayout(diagLayout);
		// The main container is both tracked in getDiagContainers and added as a workspace child;
		// the illustrations loaded next are only added as children.
		this.getDiagContainers().add(diagContainer);
		this.workspaceContainer.addChild(diagContainer);
		
		// Runs after the main container is in place, in both spectrum and FID mode, but only when
		// no early return was taken above.
		initializeIllustation();
		
	}
	
	/**
	 * Initialize these illustrations and add the saved ones.
	 */
	private void initializeIllustation() {
		//1. get current workSpace
		WorkSpace ws = this.getWorkSpace();
		// Reads every saved illustration group for the current channel and rebuilds each one as
		// its own container with a DiagData2D, two projections and two axes. Layout fractions,
		// show range, colors and flags come from the stored parameters, and frequencies and
		// strides are computed as in updateParams.
		if(ws == null) {
			return;
		}
		
		//2. get current channel
		int currchannel = ws.getCurrchannel();
		//3. get all group members of the illustration parameters of current channel
		NmrDataID nmrDataId = this.getWorkSpaceID(); 
		WnmrIn wnmrIn = new WnmrIn();
		List<ParameterSet> illuParamsList = new ArrayList<ParameterSet>();
		
		try {
			// Channel 2 reads members of "illustrationparas2", while every other channel reads
			// "illustrationparas". Member paths join the group and the member id with "//".
			if(currchannel == 2){
				List<String> readNmrFile = wnmrIn.getAllGroupMembers(new File(nmrDataId.filePath).getAbsolutePath(), nmrDataId.treePath
						+ "/"+"illustrationparas"+currchannel);
				// Each member id in the group yields one parameter set; a read failure leaves the
				// list with whatever was read before it.
				for (String id : readNmrFile) {
					ParameterSet illuParams = wnmrIn.readParamSetInNmrFile(new File(nmrDataId.filePath), nmrDataId.treePath+"/"+"illustrationparas" + currchannel
							+ "//" + id, "", false);
					illuParamsList.add(illuParams);
				}
			}else{
				List<String> readNmrFile = wnmrIn.getAllGroupMembers(new File(nmrDataId.filePath).getAbsolutePath(), nmrDataId.treePath
						+ "/" + "illustrationparas");
				
				for (String id : readNmrFile) {
					ParameterSet illuParams = wnmrIn
							.readParamSetInNmrFile(new File(nmrDataId.filePath),
									nmrDataId.treePath + "/"+"illustrationparas" +"//"
											+ id, "", false);
					illuParamsList.add(illuParams);
				}
			}
		} catch (Exception e) {
			// Saved illustrations are optional; read failures are ignored.
		}
		
		// Any exception inside the loop, such as a missing parameter, a bad number or a failed
		// cast, ends the loading of all remaining illustrations; containers already added stay in
		// place.
		try {
			//4.for every illustrationparas in this channel
			for (ParameterSet illuParams : illuParamsList) {
		     //5.create diagContainer & set properties according to the provided parameter set
				DiagContainer newDC = new DiagContainer();
				
				// Visibility flags are stored as text; only the exact value "true" shows a ruler,
				// and any other value hides it.
				String leftAxis = illuParams.getParameter("leftprojection")
               	           .getValue().toString();
				String rightAxis = illuParams.getParameter("rightAxis")
           	           .getValue().toString();
				String BottomAxis = illuParams.getParameter("bottomAxis")
          	          .getValue().toString();
				String TopAxis = illuParams.getParameter("topprojection")
          	          .getValue().toString();
			
				//create projection or axis according to user's selection
				Projection leftRuler = new VerticalProjection(LayoutOrient.LEFT);
				leftRuler.getFigureRender().setVisible("true".equals(leftAxis));
				leftRuler.setDimension(Dimension.DIM_2);
				leftRuler.setPosition(0);
				
				VerticalAxis rightRuler = new VerticalAxis(LayoutOrient.RIGHT);
				rightRuler.setPosition(1);
				rightRuler.setDimension(Dimension.DIM_2);
				rightRuler.getFigureRender().setVisible("true".equals(rightAxis));
				rightRuler.setISSpec(true);
				rightRuler.setAxisType(Axis.SPEC_2D_VERTICAL_TYPE);
				
				HorizontalAxis bottomRuler = new HorizontalAxis(LayoutOrient.BOTTOM);
				bottomRuler.setPosition(3);
				bottomRuler.setDimension(Dimension.DIM_2);
				bottomRuler.getFigureRender().setVisible("true".equals(BottomAxis));
				bottomRuler.setISSpec(true);
				
				Projection topRuler = new HorizontalProjection(LayoutOrient.TOP);
				topRuler.getFigureRender().setVisible("true".equals(TopAxis));
				topRuler.setDimension(Dimension.DIM_2);
				topRuler.setPosition(2);
				
				
				//get other parameters' values
				float x = Float.parseFloat(illuParams.getParameter("zomex").getValue().toString());
				float y = Float.parseFloat(illuParams.getParameter("zomey")
										.getValue().toString());
				float width = Float.parseFloat(illuParams.getParameter("zomewidth")
										.getValue().toString());
				float height = Float.parseFloat(illuParams.getParameter("zomeheight")
										.getValue().toString());
				// x_start, x_end, y_start and y_end are the saved show range, applied later with
				// setShowIndexRange.
				float startX = Float.parseFloat(illuParams.getParameter("x_start")
														.getValue().toString());
				float endX = Float.parseFloat(illuParams.getParameter("x_end")
				 			              .getValue().toString());
				float startY = Float.parseFloat(illuParams.getParameter("y_start")
														.getValue().toString());
				float endY = Float.parseFloat(illuParams.getParameter("y_end")
													.getValue().toString());

                // Each color array must hold at least three ints, read as red, green and blue.
                int[] borderColor = illuParams.getParameter("border_color").getArrayIntValue();
                int[] positiveColor = illuParams.getParameter("positive_color").getArrayIntValue();
                int[] negativeColor = illuParams.getParameter("negative_color").getArrayIntValue();
		
                String id = illuParams.getParameter("id").getValue().toString();
                String showBoroer = (String) illuParams.getParameter("show_border").getValue();     
                String useAntialias = illuParams.getParameter("use_antialias").getValue().toString();
                
                String showIntegralLabels = illuParams.getParameter("show_integral_labels").getValue().toString();
                String showCursorInfo = illuParams.getParameter("show_cursor_info").getValue().toString();
                String showPeaks = illuParams.getParameter("show_peaks").getValue().toString();
                
                // border_line_width and real must be stored as Integer values, or these casts
                // throw and end the loop.
                int borderlinewidth = (Integer) illuParams.getParameter("border_line_width").getValue();
                float linewidth =Float.parseFloat(illuParams.getParameter("line_width").getValue().toString()); 
                
                //create DiagData2D and DiagFigRender2D and add properties and listener to them
				int real = (Integer) illuParams.getParameter("real").getValue();
                String xunit = (String) illuParams.getParameter("x_unit").getValue();
				String yunit = (String) illuParams.getParameter("y_unit").getValue();
				DiagData2D newDD = new DiagData2D();
				DiagFigRender2D fr = (DiagFigRender2D) newDD.getFigureRender();
				
				
				// A missing spectrum returns from the whole method, so later illustrations are not
				// loaded either.
				if(ws.getSpectrumData() == null) {
					NmrDPLog.proLogger().warn("Spec is null.");
					return;
				}
				
				// The stored "real" value is the mode that savaIllustration saved from getMode(),
				// so it round-trips unchanged.
				newDD.setMode(real);
				newDD.setDimension(Dimension.DIM_2);
				newDD.addPropertyChangeListener(leftRuler);
				newDD.addPropertyChangeListener(topRuler);
				newDD.setInitialized(true);

				newDD.setPosition(4);
				
				newDD.setData(ws.getSpectrumData());
				
				// Without an illustrationparas or specshowparas set in the workspace, both
				// projections are internal with positive sign.
				if (ws.getParameterSet("illustrationparas") == null || ws.getParameterSet("specshowparas") == null) {
					ProjectionUtils.changeInternalData(ws, topRuler, false, Sign.POSITIVE);
					ProjectionUtils.changeInternalData(ws, leftRuler, true, Sign.POSITIVE);
					
				} else {
					ParameterSet specShow = ws.getParameterSet("specshowparas");
					Parameter v_mode_para = specShow.getParameter("vertical_projection_mode");
					Parameter h_mode_para = specShow.getParameter("horizontal_projection_mode");
					
					String v_project_mode = (String) v_mode_para.getSingleValue();
					String h_project_mode = (String) h_mode_para.getSingleValue();
					
					String planeInfo = ws.getShowPlaneInfo(true);
					String dim_first = DPCommUtils.getPlaneDim_First(planeInfo);
					String dim_second = DPCommUtils.getPlaneDim_Second(planeInfo);
					String projectionHName = "projection" + "/" + dim_first;
					String projectionVName = "projection" + "/" + dim_second;
					
					
					// This uses the same external-projection logic as the main diagram; on failure
					// it rewrites the shared specshowparas mode in the file, so the main view also
					// falls back to Internal on its next rebuild.
					if(v_project_mode != null && v_project_mode.equals(ProjectionSource.External.toString())) {
						NmrDataID nmrid = NmrDataCenter.getInstance().getActiveNmrDataSetID();
						try {

							WorkSpace externalWs = new WnmrIn().
									readWorkSpaceInNmrFile(
											new File(nmrid.filePath), 
											projectionVName, 
											"", false, false);

							SpectrumData projectionSpecData = 
									ProjectionUtils.getProjectionData(ws, externalWs, true);
							ProjectionUtils.changeExternalData(ws, projectionSpecData, leftRuler, true, Sign.POS_NEG);
					
						} catch (HDFException e1) {
							NmrDPLog.doubleProInfo(Messages.DiagEditorPage2D_readExternalProjectionError);
							
							v_mode_para.setValue(ProjectionSource.Internal);
							ProjectionUtils.savePara(v_mode_para, nmrid.treePath + "/" + specShow.getName(), nmrid.filePath);
							
							//Change to internal projection.
							ProjectionUtils.changeInternalData(ws, leftRuler, true, Sign.POSITIVE);
						}
					} else {
						ProjectionUtils.changeInternalData(ws, leftRuler, true, Sign.POSITIVE);
					}
					

					if(h_project_mode != null && h_project_mode.equals(ProjectionSource.External.toString())) {
						NmrDataID nmrid = NmrDataCenter.getInstance().getActiveNmrDataSetID();
						try {
							
							WorkSpace externalWs = new WnmrIn().
									readWorkSpaceInNmrFile
											(new File(nmrid.filePath), projectionHName,
													"", false, false);
							SpectrumData projectionSpecData = 
									ProjectionUtils.getProjectionData(ws, externalWs, false);
							ProjectionUtils.changeExternalData(ws, projectionSpecData, topRuler, false, Sign.POS_NEG);
							
						} catch (HDFException e1) {
							NmrDPLog.doubleProInfo(Messages.DiagEditorPage2D_readExternalProjectionError);
							h_mode_para.setValue(ProjectionSource.Internal);
							ProjectionUtils.savePara(h_mode_para, nmrid.treePath + "/" + specShow.getName(), nmrid.filePath);
							
							//Change to internal projection.
							ProjectionUtils.changeInternalData(ws, topRuler, false, Sign.POSITIVE);
						}
					} else {
						ProjectionUtils.changeInternalData(ws, topRuler, false, Sign.POSITIVE);
					}
					
				}
				
				
				
				// The stored RGB triples are turned into colors through ResourcesBuffer.
				fr.setBorderColor(ResourcesBuffer.getColor(new RGB(borderColor[0],
			            borderColor[1], borderColor[2])));
		        fr.setPositiveColor(ResourcesBuffer.getColor(new RGB(
		        		positiveColor[0], positiveColor[1], positiveColor[2])));
		        fr.setNegativeColor(ResourcesBuffer.getColor(new RGB(
		        		negativeColor[0], negativeColor[1], negativeColor[2])));
		        fr.setUseAntialias("true".equals(useAntialias));
		        fr.setShowCursorInfo("true".equals(showCursorInfo));
		        fr.setShowIntegralLabels("true".equals(showIntegralLabels));
		        fr.setShowPeaks("true".equals(showPeaks));
		        fr.setShowBorder("true".equals(showBoroer));
		        fr.setBorderLineWidth(borderlinewidth);
		        fr.setLineWidth(linewidth);
		        // Illustrations are drawn without a title.
		        fr.setShowTitle(false);



				// The shown range is reset here and then replaced by the saved index range below,
				// so setShowIndexRange must stay after resetShowRange.
				newDD.setNeedCalContours(true);
				newDD.setMaxMin();
				newDD.resetShowRange();
				
				// Get dimension type information
				DimensionType dType1 = getDimInfo_h();
				DimensionType dType2 = getDimInfo_v();
				
				// Get some parameter value's knowledge
				String swAppend_1 = ParameterManager.getSpecialAcquName(currchannel,
						dType1);
				String nucAppend_1 = ParameterManager.getNucAppendName(currchannel,
						dType1, ws.getDimFns(ParaStatus.STATUS));
				
				String swAppend_2 = ParameterManager.getSpecialAcquName(currchannel,
						dType2);
				String nucAppend_2 = ParameterManager.getNucAppendName(currchannel,
						dType2, ws.getDimFns(ParaStatus.STATUS));
				
				String procAppend_1 = ParameterManager.getProcAppendName(dType1);
				String procAppend_2 = ParameterManager.getProcAppendName(dType2);
				
				ParameterSet acquStatusParaSet = getWorkSpace().getParameterSet(
						"acquparas");
				ParameterSet procStatusParaSet = getWorkSpace().getParameterSet(
						"procparas");
				
				float frqb = (float) acquStatusParaSet
						.getParameter("frqb" + nucAppend_1).getDoubleValue();
				float frqb1 = (float) acquStatusParaSet
						.getParameter("frqb" + nucAppend_2).getDoubleValue();
				float sw = (float) acquStatusParaSet.getParameter(
						"sw" + swAppend_1).getDoubleValue();
				float sw1 = (float) acquStatusParaSet.getParameter(
						"sw" + swAppend_2).getDoubleValue();
				float reffrq = (float) procStatusParaSet.getParameter(
						"reffrq" + procAppend_1).getDoubleValue();
				float reffrq1 = (float) procStatusParaSet.getParameter(
						"reffrq" + procAppend_2).getDoubleValue();
				newDD.setRefFrq(reffrq);
				newDD.setFrqb(frqb);
				newDD.setFrqb1(frqb1);
				newDD.setRefFrq1(reffrq1);
				
				int traceNum = newDD.getDatas().getTraceNum();
				int traceLength = newDD.getDatas().getPointNum();
				
				newDD.setShowIndexRange(startX, endX, startY, endY);
				
				// The x stride comes from sw over the trace length, and the y stride from sw1 over
				// the trace count. If either count is zero, both strides are left unset and an
				// error is logged.
				if (traceNum > 0 && traceLength > 0) {
					newDD.setStride(UnitConverter.toPPM(sw, traceLength));
					newDD.setStride1(UnitConverter.toPPM(sw1, traceNum));
				} else {
					NmrDPLog.proLogger().error("Spectrum data is invalid.");
					
				}
				
				newDD.addPropertyChangeListener(rightRuler);
				newDD.addPropertyChangeListener(bottomRuler);

				newDD.setUnit(xunit);
				newDD.setYUnit(yunit);
				
				// The container ID is the saved group member id, so savaIllustration writes back
				// to the same "illustrationparas/<id>" path.
				newDC.setID(id);
				newDC.addChild(newDD);
				newDC.setType(DPElementType.DiagContainer);
				newDC.addChild(topRuler);
				newDC.addChild(bottomRuler);
				newDC.addChild(leftRuler);
				newDC.addChild(rightRuler);
				
				newDC.setwidthZome(width);
				newDC.setheightZome(height);
				newDC.setxZome(x);
				newDC.setyZome(y);

				// Unlike the main container, illustrations are not added to getDiagContainers().
				workspaceContainer.addChild(newDC, true);
			}
		} catch (Exception e) {
			System.out.println("initializeIllustation(): Error reading illustration");
			NmrDPLog.proLogger().error("initializeIllustation(): Error reading illustration");
		}
		
	}
	
	/**
	 * Updates the parameters for get a new parameters.
	 */
	public void updateParams() {
		// Fills dd2d with the base and reference frequencies for both plane dimensions and with
		// its ppm strides. updateDataModel and updateDataSet call it after dd2d's data is set and
		// before their closing setEnd(true, true).
		NmrDPLog.proLogger().debug("begin");
		
		// Checks the processed dimension, since true is passed whatever the current show style is.
		if(!checkWorkSpaceDim(true)) {
			return;
		}
		
		if(!isSpec() && dd2d == null) {
			NmrDPLog.proLogger().error("Show style: " + isSpec() 
					+ " or Spectrum data is invalid.");
			return;
		}
		
		// Get dimension type information
		DimensionType dType1 = getDimInfo_h();
		DimensionType dType2 = getDimInfo_v();
		
		// Get some parameter value's knowledge
		WorkSpace ws = this.getWorkSpace();
		int currChannel = ws.getCurrchannel(); 
		// sw names use getSpecialAcquName, frqb names use getNucAppendName with the current
		// dimension functions, and reffrq names use getProcAppendName.
		String swAppend_1 = ParameterManager.getSpecialAcquName(currChannel, dType1);
		String nucAppend_1 = ParameterManager.getNucAppendName(currChannel, dType1, ws.getDimFns(ParaStatus.STATUS));
		
		String swAppend_2 = ParameterManager.getSpecialAcquName(currChannel, dType2);
		String nucAppend_2 = ParameterManager.getNucAppendName(currChannel, dType2, ws.getDimFns(ParaStatus.STATUS));
		
		String procAppend_1 = ParameterManager.getProcAppendName(dType1);
		String procAppend_2 = ParameterManager.getProcAppendName(dType2);
		
		ParameterSet acquStatusParaSet = this.getWorkSpace().getParameterSet("acquparas");
		ParameterSet procStatusParaSet = this.getWorkSpace().getParameterSet("procparas");

		// All six reads happen before any setter, so a missing parameter throws before dd2d is
		// touched; the exception is logged with a hint listing the parameter names.
		try {
			// Get some parameter value
			float frqb = (float) acquStatusParaSet.getParameter("frqb" + nucAppend_1).getDoubleValue();
			float frqb1 = (float) acquStatusParaSet.getParameter("frqb" + nucAppend_2).getDoubleValue();
			float sw = (float) acquStatusParaSet.getParameter("sw" + swAppend_1).getDoubleValue();
			float sw1 = (float) acquStatusParaSet.getParameter("sw" + swAppend_2).getDoubleValue();
			float reffrq = (float) procStatusParaSet.getParameter("reffrq" + procAppend_1).getDoubleValue();
			float reffrq1 = (float) procStatusParaSet.getParameter("reffrq" + procAppend_2).getDoubleValue();

			dd2d.setRefFrq(reffrq);
			dd2d.setFrqb(frqb);
			dd2d.setFrqb1(frqb1);
			dd2d.setRefFrq1(reffrq1);

			int traceNum = dd2d.getDatas().getTraceNum();
			int traceLength = dd2d.getDatas().getPointNum();
			
			// Same rule as for illustrations: sw spreads over the points of one trace and sw1 over
			// the number of traces, and both need nonzero counts.
			if (traceNum > 0 && traceLength > 0) {
				dd2d.setStride(UnitConverter.toPPM(sw, traceLength));
				dd2d.setStride1(UnitConverter.toPPM(sw1, traceNum));
			} else {
				NmrDPLog.proLogger().error("Spectrum data is invalid.");
				
			}
			
		} catch (Exception e) {
			NmrDPLog.proLogger().error(e.getClass().getName()+": "+e.getMessage()
					+"\nPlease check (frqb, frqb1, sw, sw1, reffreq, reffrq1).");
		}
		
		NmrDPLog.proLogger().debug("end");
	}
	
	/**
	 * Creates the actions which are added to popup menu
	 */
	protected void createActions() {
		// Get all extensions
		List<PopupActionBean> actionBeans = PopupActionProvider.getInstance()
				.loadExtensions();

		// With no popup action extensions, no actions are registered.
		if (actionBeans == null || actionBeans.isEmpty()) {
			return;
		}

		// New the actions and register them
		for (PopupActionBean bean : actionBeans) {

			// Each action is bound to this page before createAction registers it.
			DPAbstractAction action = bean.getAction();
			action.setWorkbenchPart(this);
			createAction(action);
			
		}

	}
	
	/**
     * Clears data.
     */
	@Override
	public void clear() {
		// Backed-up 2D containers are disposed before the base clear, and the list is emptied so
		// resetModel2D has nothing left to restore.
		if(backupDiagContainers != null && backupDiagContainers.size() > 0) {
			for (DiagContainer diagContainer : backupDiagContainers) {
				diagContainer.disposeAll();
			}
			backupDiagContainers.clear();
		}
		
		super.clear();
	}
	
	/**
     * Disposes data and related resources.
     */
	@Override
	public void dispose() {
		// Same disposal as in clear, run before the base dispose.
		if(backupDiagContainers != null && backupDiagContainers.size() > 0) {
			for (DiagContainer diagContainer : backupDiagContainers) {
				diagContainer.disposeAll();
			}
			backupDiagContainers.clear();
		}
		super.dispose();
	}

	public void refreshByChange(String changeStyle, Object oldObject, Object newObject) {
		// Only the "DiagShowStyle" change is handled. A newObject equal to Integer 1 selects the
		// spectrum model, and any other value, including the String "1", selects FID.
		if(changeStyle.equals("DiagShowStyle")) {
			updateDataSet(newObject.equals(1));
		}
	}
	
	/**
	 * 1D update dataSets
	 * @param dataSets the DataSets
	 * @param type the Dim of the noProcessSpectrumData
	 */
	public void updateDataModel1D(
			SpectrumData dataSets,
			DimensionType type) {
		// An empty data set returns before the 2D model is touched.
		if (dataSets.getTraceNum()==0) {
			NmrDPLog.proLogger().warn(Messages.nullSpec);
			return;
		}

		// Edit-part listeners are removed from the current children before they are detached from
		// the workspace container.
		for (DPElement ele : workspaceContainer.getChildren()) {
			ele.removeListeners(DPAbstractEditPart.class);
		}
		//Back up and clear the current containers.
		backupDiagContainers();
		workspaceContainer.clearChildrenNotDispose();
		dimState = Dimension.DIM_1;
		
		// One y range is shared by all traces, so every panel uses the same vertical scale.
		float[] yMaxMin = new float[]{dataSets.getMaxReal(), dataSets.getMinReal()};
		float reffrq = 0f;// reference freq
		float frqb = 0f;//base freq
		float stride = 0f;
		
		// Get spectrum workspace information
		WorkSpace ws = this.getWorkSpace();
		ParameterSet acquparams = ws.getParameterSet(ParaStatus.STATUS, ParaType.ACQU);
		ParameterSet procParams = ws.getParameterSet("procparas");

		// Get dimension type information
		DimensionType dType1 = DPCommUtils.getDimType_First(ws
				.getDimension(), ws
				.getShowPlaneInfo(true));
		
		// get parameter append name
		int currChannel = ws.getCurrchannel(); 
		String swAppend = ParameterManager.getSpecialAcquName(currChannel, dType1);
		String nucAppend = ParameterManager.getNucAppendName(currChannel, dType1, ws.getDimFns(ParaStatus.STATUS));
		
		// These parameters are checked after the 2D model has already been detached, so a failed
		// check leaves the page empty with dimState at DIM_1.
		if (!acquparams.contains("sw" + swAppend)
				|| !acquparams.contains("frqb"
						+ nucAppend)
						|| !procParams.contains("reffrq")) {
			log.error("parameter frqb or reffrq or sw does not exist!");
			return;
		}
		
		// D1 uses the first plane dimension and plain "reffrq"; any other type uses the second
		// plane dimension and "reffrq1".
		if (type.equals(DimensionType.D1)) {
			frqb = ParamSetUtils.getParamter(acquparams, "frqb" + nucAppend);
			reffrq = ParamSetUtils.getParamter(procParams, "reffrq");
			float sw = Float.valueOf(acquparams.getParameter("sw"+ swAppend).getStringValue());
			// Stride is the spectral width spread over the points of one trace, converted with
			// UnitConverter.toPPM.
			stride = UnitConverter.toPPM(sw, dataSets.getPointNum());
		} else {
			DimensionType dType2 = DPCommUtils.getDimType_Second(ws.getDimension(), ws.getShowPlaneInfo(true));
			String swAppend_D2 = ParameterManager.getSpecialAcquName(currChannel, dType2);
			String nucAppend_D2 = ParameterManager.getNucAppendName(currChannel, dType2, ws.getDimFns(ParaStatus.STATUS));
			if (!acquparams.contains("sw" + swAppend_D2)
					|| !acquparams.contains("frqb" + nucAppend_D2)
					|| !procParams.contains("reffrq" + "1")) {
				log.error("parameter frqb1 or reffrq1 or sw1 does not exist!");
				return;
			}
			frqb = ParamSetUtils.getParamter(acquparams, "frqb" + nucAppend_D2);
			reffrq = ParamSetUtils.getParamter(procParams, "reffrq" + "1");
			float sw = Float.valueOf(acquparams.getParameter("sw" + swAppend_D2).getStringValue());
			stride = UnitConverter.toPPM(sw, dataSets.getPointNum());
		}

		List<DiagContainer> diagContainers = new ArrayList<DiagContainer>();
		// One container per trace, indexed by i. In each container the left and bottom axes are
		// visible, the right and top axes are hidden, and all four listen to the trace model.
		for (int i = 0; i < dataSets.getTraceNum(); i++) {
			DiagContainer diagContainer = new DiagContainer(i);
			diagContainer.setType(DPElementType.DiagContainer);

			//create left vertical axis.
			VerticalAxis leftRuler = new VerticalAxis(LayoutOrient.LEFT);
			leftRuler.setPosition(0);
			leftRuler.getFigureRender().setVisible(true);
			leftRuler.setAxisType(Axis.DEFAULT_TYPE);
			diagContainer.addChild(leftRuler);
			
			//create right vertical axis.
			VerticalAxis rightRuler = new VerticalAxis(LayoutOrient.RIGHT);
			rightRuler.setPosition(1);
			rightRuler.getFigureRender().setVisible(false);
			rightRuler.setAxisType(Axis.DEFAULT_TYPE);
			diagContainer.addChild(rightRuler);
			
			//create spectrum data model.
			DiagData diagData = new DiagData();
			diagContainer.addChild(diagData);
				
			//create spectrum diagram figure
			diagData.setUseShowParams(false);
			DiagFigRender figureRender = (DiagFigRender) diagData.getFigureRender();
			figureRender.setVisible(true);
			figureRender.setShowPeaks(false);
			figureRender.setShowIntegralLabels(false);
			figureRender.setShowIntegralLines(false);
			diagData.addPropertyChangeListener(leftRuler);
			diagData.addPropertyChangeListener(rightRuler);
	
			//create bottom horizontal axis.
			HorizontalAxis bottomRuler = new HorizontalAxis(LayoutOrient.BOTTOM);
			bottomRuler.setPosition(3);
			bottomRuler.getFigureRender().setVisible(true);
			// Both horizontal axes take their dimension info from the requested type, through
			// getFn(DIM_2, type).
			bottomRuler.setDimInfo(DPCommUtils.getFn(Dimension.DIM_2, type));
			diagContainer.addChild(bottomRuler);
			
			//create top horizontal axis.
			HorizontalAxis topRuler = new HorizontalAxis(LayoutOrient.TOP);
			topRuler.setPosition(2);
			topRuler.getFigureRender().setVisible(false);
			topRuler.setDimInfo(DPCommUtils.getFn(Dimension.DIM_2, type));
			diagContainer.addChild(topRuler);
		
			diagData.addPropertyChangeListener(topRuler);
			diagData.addPropertyChangeListener(bottomRuler);
			
			//set diagData parameters
			diagData.setIsSpec(true);
			diagData.setTrace(dataSets.getTrace(i));
			diagData.setPosition(4);
			diagData.setRefFrq(reffrq);
			diagData.setyMaxMin(yMaxMin);
			diagData.setStride(stride);
			diagData.setBaselineStyle(8);
			diagData.setReal(isReal());
			diagData.setFrqb(frqb);
			diagContainers.add(diagContainer);
		}
		// The viewer property and the list of non-illustrations point at the new per-trace
		// containers; resetModel2D points them back at the backups. The CUSTOM layout then
		// arranges the panels.
		getGraphicalViewer().setProperty("DiagContainers", diagContainers);
		workspaceContainer.addChildren(diagContainers);
		workspaceContainer.getNotIllustrations().addAll(diagContainers);
		workspaceContainer.setLayoutStyle(DPUI.CUSTOM);
		workspaceContainer.updateLayout();
	}
	
	/* Backup diagContainers for reset the model to the phase of 2D.*/
	private void backupDiagContainers() {
		// Copies only the references, and must run before clearChildrenNotDispose removes the
		// containers from the workspace.
		backupDiagContainers.clear();
		List<DiagContainer> children = getDiagContainers();
		for (DiagContainer child : children) {
			backupDiagContainers.add(child);
		}
	}
	
	/*Reset the model to the phase of 2D.*/
	public void resetModel2D(boolean dataChanged) {
		// Restores the backed-up 2D containers as both non-illustrations and children after
		// clearChildren has removed the per-trace containers, and puts them back in the viewer
		// property.
		dimState = Dimension.DIM_2;
		workspaceContainer.clearChildren();
		workspaceContainer.getNotIllustrations().addAll(backupDiagContainers);
		workspaceContainer.addChildren(backupDiagContainers);
		
		getGraphicalViewer().setProperty("DiagContainers", workspaceContainer.getNotIllustrations());
		workspaceContainer.updateLayout();
	}
	
	/**
	 * 1D update dataSets
	 * @param dataSets the DataSets
	 * @param stride the stride of the traces
	 */
	public void updateDataSet1D(AbstractFidSpectrumData dataSets,float stride) {
		
		// Refreshes the existing per-trace panels in place. Each container must carry a DiagData1D
		// property, and there must be at least as many containers as traces.
		if(getDiagContainers().size() == 0){
			NmrDPLog.proLogger().warn("DiagContainers number is 0.");
			return;
		}
		
		List<DiagData> diagDatas = new ArrayList<DiagData>();
		for (Container con : getDiagContainers()) {
			diagDatas.add((DiagData)((DiagContainer)con).getProperty(DPElementType.DiagData1D));
		}
		
		float[] yMaxMin = new float[]{dataSets.getMaxReal(), dataSets.getMinReal()};
		for (int i = 0; i < dataSets.getTraces().length; i++) {
			// Each panel update is bracketed by setEnd, axis updates are turned off so the axes
			// keep their ranges, and the trace is always marked real.
			diagDatas.get(i).setEnd(false, false);
			diagDatas.get(i).setUpdateXAxis(false);
			diagDatas.get(i).setUpdateYAxis(false);
			diagDatas.get(i).setIsSpec(true);
			diagDatas.get(i).setStride(stride);
			diagDatas.get(i).setTrace(dataSets.getTrace(i));
			diagDatas.get(i).setyMaxMin(yMaxMin);
			diagDatas.get(i).setReal(true);
			diagDatas.get(i).setEnd(true, true);
		}
	}

	/**
	 * Update dataSets
	 * @param spec <code>true</code> for spectrum, <code>false</code> otherwise.
	 */
	public void updateDataSet(boolean spec) {
		
		// Refreshes the view in place when the style is unchanged and a main container exists;
		// otherwise it rebuilds through updateDataModel. On every path that does not return early,
		// illustration containers are then deleted and removed.
		NmrDPLog.proLogger().debug("begin");
		
		// A spectrum view is checked against the processed dimension and a FID view against the
		// acquisition dimension.
		if(!checkWorkSpaceDim(spec)) {
			return;
		}
		
		if(spec != isSpec()) {
			updateDataModel(spec);
		} else {
			
			if(getDiagContainers().size() <= 0) {
				updateDataModel(spec);
			} else {
				// Only the first container, the main diagram, is refreshed.
				DiagContainer diagContainer = getDiagContainers().get(0);
				if(spec) {
					List<DPElement> children = diagContainer.getChildren();
					WorkSpace workSpace = this.getWorkSpace();
					// A projection child needs the "specshowparas" set with its mode parameter,
					// which is used unchecked.
					ParameterSet parameterSet = workSpace.getParameterSet("specshowparas");
					SpectrumData spectrumData = workSpace.getSpectrumData();
					
					if(spectrumData == null) {
						NmrDPLog.proLogger().warn("spectrumData is null.");
						return;
					}
					
					
					String planeInfo = workSpace.getShowPlaneInfo(true);
					String dim_first = DPCommUtils.getPlaneDim_First(planeInfo);
					String dim_second = DPCommUtils.getPlaneDim_Second(planeInfo);
					
					String projectionHName = "projection" + "/" + dim_first;
					String projectionVName = "projection" + "/" + dim_second;
					
					// Internal mode keeps each projection's current sign style, External reloads
					// it with both signs, and any other or null mode leaves that projection
					// unchanged, unlike updateDataModel, which falls back to internal data.
					for (DPElement dp : children) {
						if (dp instanceof VerticalProjection) {
							Parameter v_mode_para = parameterSet.getParameter("vertical_projection_mode");
							String v_mode = (String) v_mode_para.getSingleValue();
							
							if ( v_mode != null && v_mode.equals(ProjectionSource.Internal.toString())) {
								Sign style = ((VerticalProjection) dp).getShowStyle();
								ProjectionUtils.changeInternalData(workSpace, 
										(VerticalProjection) dp, true, style);
								
							} else if(v_mode != null && v_mode.equals(ProjectionSource.External.toString()))  {
								
								NmrDataID nmrid = NmrDataCenter.getInstance().getActiveNmrDataSetID();
								try {
									WorkSpace externalWs = new WnmrIn()
											.readWorkSpaceInNmrFile(
													new File(nmrid.filePath),
													projectionVName, "", false,
													false);
								
									SpectrumData projectionSpecData = ProjectionUtils
											.getProjectionData(workSpace,
													externalWs, true);
									ProjectionUtils.changeExternalData(workSpace, projectionSpecData, 
											(VerticalProjection) dp, true, Sign.POS_NEG);
								} catch (HDFException e) {
									NmrDPLog.doubleProInfo(Messages.DiagEditorPage2D_readExternalProjectionError);
									v_mode_para.setValue(ProjectionSource.Internal);
									ProjectionUtils.savePara(v_mode_para, nmrid.treePath + "/" + parameterSet.getName(), nmrid.filePath);
									
									
									//Change to internal projection.
									ProjectionUtils.changeInternalData(workSpace, (VerticalProjection) dp, true, Sign.POSITIVE);
								}
							}
						} else if (dp instanceof HorizontalProjection) {
							Parameter h_mode_para = parameterSet.getParameter("horizontal_projection_mode");
							// Judge the mode and get the new data then set to the
							// projection data
							String h_mode = (String) h_mode_para.getSingleValue();
							
							if(h_mode != null && h_mode.equals(ProjectionSource.Internal.toString()))  {
								Sign style = ((HorizontalProjection) dp).getShowStyle();
								ProjectionUtils.changeInternalData(workSpace, 
										(HorizontalProjection) dp, false, style);
							} else if(h_mode != null && h_mode.equals(ProjectionSource.External.toString()))  {
								NmrDataID nmrid = NmrDataCenter.getInstance().getActiveNmrDataSetID();
								try {
									WorkSpace externalWs = new WnmrIn()
											.readWorkSpaceInNmrFile(
													new File(nmrid.filePath),
													projectionHName, "", false,
													false);
									SpectrumData projectionSpecData = ProjectionUtils
											.getProjectionData(workSpace, 
													externalWs, false);
									ProjectionUtils.changeExternalData(workSpace, projectionSpecData, 
											(HorizontalProjection) dp, false, Sign.POS_NEG);
								} catch (HDFException e) {
									
									NmrDPLog.proLogger().warn(Messages.DiagEditorPage2D_readExternalProjectionError);
									h_mode_para.setValue(ProjectionSource.Internal);
									ProjectionUtils.savePara(h_mode_para, nmrid.treePath + "/" + parameterSet.getName(), nmrid.filePath);
									ProjectionUtils.changeInternalData(workSpace, (HorizontalProjection) dp, 
											false, Sign.POSITIVE);
								}
							}
						} 
					}
					// dd2d is re-read from the container, so later updateParams calls act on the
					// model currently shown.
					dd2d = (DiagData2D) diagContainer.getProperty(DPElementType.DiagData2D);
					
					try {
						dd2d.setEnd(false, false);
						// The old and new point and trace counts around setData let reCalShowRange
						// adapt the current range instead of resetting it; for example, a change
						// from 1024 to 2048 points passes 1024 and 2048.
						int oldPointNum = dd2d.getTraceLength();
						int oldTraceNum = dd2d.getTraceNum();
						dd2d.setData(this.getWorkSpace().getSpectrumData());
						int newPointNum = dd2d.getTraceLength();
						int newTraceNum = dd2d.getTraceNum();
						dd2d.reCalShowRange(oldPointNum, newPointNum, oldTraceNum, newTraceNum);
						
						// Mode is recomputed because isReal() may have changed; levels and
						// contours are flagged for recalculation and both axes are refreshed
						// before updateParams.
						dd2d.setMode(isReal()? 2 : 3);
						
						dd2d.setMaxMin();
						dd2d.setNeedCalLevels(true);
						dd2d.setNeedCalContours(true);
						
						dd2d.setYAxis();
						dd2d.setXAxis();
						
						updateParams();
					} finally {
						dd2d.setEnd(true, true);
					}
					
				} else {
					// FID refresh reuses the existing DiagData1D model and gives it a new merged
					// trace and new plane info; a missing FID returns before illustrations are
					// removed.
					DiagData diagData = (DiagData) diagContainer.getProperty(DPElementType.DiagData1D);
					
					FidData fid = this.getWorkSpace().getFidData();
					if(fid == null) {
						NmrDPLog.doubleProWarn(Messages.nullFid);
						return;
					}
					diagData.setReal(isReal());
					diagData.setPlaneInfo(fid.getPlaneInfoFor3D());
					diagData.setTrace(mergeData(fid));
				}
			}
		}
		
		// Each illustration is first deleted through DeleteIllustrationsAction and then removed
		// from the workspace children as a batch.
		DeleteIllustrationsAction de = new DeleteIllustrationsAction();
		WorkspaceContainer wContainer = this.getWorkspaceContainer();
		List<DPElement> children = wContainer.getChildren();
		List<DiagContainer> illustrations = filterIllustration(children);
		
		for (DiagContainer dc : illustrations) {
			de.deleteIllustration(dc);
		}
		wContainer.removeChildren(illustrations);
		
		NmrDPLog.proLogger().debug("end");
	}

	/**
	 * Returns the DPElement objects which represents as the data visualization.
	 */
	public List<DPElement> getDataSetNodes() {
		// For each diagram container this returns its 1D data model, or else its 2D model;
		// containers with neither are skipped, and the order follows the children.
		List<DPElement> list = new ArrayList<DPElement>();
		
		for (DPElement dc : this.workspaceContainer.getChildren()) {
			if(dc instanceof DiagContainer == false) {
				continue;
			}
			DPElement model = ((DiagContainer) dc).getProperty(DPElementType.DiagData1D);
			
			if(model == null) {
				model = ((DiagContainer) dc).getProperty(DPElementType.DiagData2D);
			}
			if(model != null) {
				list.add(model);
			}
		}
		
		return list;
	}
	
	/**
	 * Gets dimension status of current model.
	 * 
	 */
	public Dimension getDimState() {
		return dimState;
	}
	
	public DiagData2D getDiagData2d() {
		// Null until a spectrum model has been built.
		return dd2d;
	}
	
	/**
	 * Accepts a two- or three-dimensional workspace, using the processed dimension for spectra and
	 * the acquisition dimension for FID; for example, a one-dimensional workspace logs an error
	 * and returns false.
	 */
	private boolean checkWorkSpaceDim(boolean spec) {
		WorkSpace workSpace = this.getWorkSpace();
		if(workSpace == null) {
			NmrDPLog.proLogger().error("The corresponding workspace" +
					" doesn't exist in data center.");
			return false;
		}
		
		Dimension dimension = workSpace.getDimension(spec ? ParaType.PROC: ParaType.ACQU);
		if(Dimension.DIM_2 != dimension && Dimension.DIM_3 != dimension) {
			NmrDPLog.proLogger().error("Current fid/spec page is " + this.getClass().getSimpleName() 
					+ ", but the corresponding workspace is " + dimension.toString());
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the first dimension type of the shown plane, or null without a workspace.
	 */
	private DimensionType getDimInfo_h() {
		WorkSpace workSpace = this.getWorkSpace();
		
		if(workSpace == null) {
			return null;
		}
		
		String showPlane = workSpace.getShowPlaneInfo(true);
		return DPCommUtils.getDn_First(showPlane);
	}
	
	/**
	 * Returns the second dimension type of the shown plane, or null without a workspace.
	 */
	private DimensionType getDimInfo_v() {
		WorkSpace workSpace = this.getWorkSpace();
		
		if(workSpace == null) {
			return null;
		}
		
		String showPlane = workSpace.getShowPlaneInfo(true);
		return DPCommUtils.getDn_Second(showPlane);
	}
	
	
	/**
	 * Save the illustration .
	 */
	protected void savaIllustration(List<DiagContainer> illustrationsList){
		
		// For each illustration this reads the existing group "illustrationparas/<id>" from the
		// file, so that group must already exist. It copies the container's current state into the
		// parameters and writes back only the listed ones.
		NmrDataID nmrDataID = workspaceContainer.getNmrDataID();
		List<Parameter> paras = new ArrayList<Parameter>();
			
		WnmrOut wOut = new WnmrOut();
		
		for (DiagContainer dc : illustrationsList) {
			try {
					
					String treePath = nmrDataID.treePath + "/" + "illustrationparas"
							+ "/" + dc.getID();
					//get parametersets
					ParameterSet illuParams = new WnmrIn()
							.readParamSetInNmrFile(new File(
									nmrDataID.filePath), treePath,
									"", false);
		            // The set is renamed to its group path before being written back.
		            illuParams.setName("illustrationparas" + "/" + dc.getID());
		            
		
		            // The container must hold a DiagData2D property; if it does not, the failure
		            // is caught for this illustration only.
		            DiagData2D diagData2D = (DiagData2D) dc.getProperty(DPElementType.DiagData2D);
		            Parameter id = illuParams.getParameter("id");
		            id.setValue(dc.getID());
		            Parameter xStartPara = illuParams.getParameter("x_start");
		            xStartPara.setValue(diagData2D.getStartX());
		            Parameter xEndPara = illuParams.getParameter("x_end");
		            xEndPara.setValue(diagData2D.getEndX());
		            Parameter yStartPara = illuParams.getParameter("y_start");
		            yStartPara.setValue(diagData2D.getStartY());
		            Parameter yEndPara = illuParams.getParameter("y_end");
		            yEndPara.setValue(diagData2D.getEndY());
		            
		            
		         //store the layout relative to the main diagram
		            Rectangle layout = workspaceContainer.getNotIllustrations().get(0).getLayout();
					Parameter xscale = illuParams.getParameter("zomex");
					xscale.setValue((float) dc.getLayout().x / layout.width);
					Parameter yscale = illuParams.getParameter("zomey");
		            yscale.setValue((float) dc.getLayout().y / layout.height);
		            Parameter widthscale = illuParams.getParameter("zomewidth");
		            widthscale.setValue((float) dc.getLayout().width / layout.width);
            
		            Parameter heightscale = illuParams.getParameter("zomeheight");
		            heightscale.setValue((float) dc.getLayout().height / layout.height);
		            
					Parameter real = illuParams.getParameter("real");
					// The mode is saved under "real" and restored with setMode when loading.
					real.setValue(diagData2D.getMode());
					
					// Each illustration must hold at least one vertical axis, horizontal axis,
					// vertical projection and horizontal projection. Otherwise get(0) throws, and
					// this illustration is not saved.
					List<VerticalAxis> vAxis = dc.getChildren(VerticalAxis.class);
					List<HorizontalAxis> hAxis = dc.getChildren(HorizontalAxis.class);
					List<VerticalProjection> vProjections 
						= dc.getChildren(VerticalProjection.class);
					List<HorizontalProjection> hProjections 
						= dc.getChildren(HorizontalProjection.class);
					
					// "leftprojection" and "topprojection" take the visibility of the first
					// projections, while "rightAxis" and "bottomAxis" take that of the first axes,
					// matching how initializeIllustation reads them.
					Parameter leftAxis = illuParams.getParameter("leftprojection");
					leftAxis.setValue(vProjections.get(0).getFigureRender().isVisible());
					Parameter rightAxis = illuParams.getParameter("rightAxis");
					rightAxis.setValue(vAxis.get(0).getFigureRender().isVisible());
					Parameter topAxis = illuParams.getParameter("topprojection");
					topAxis.setValue(hProjections.get(0).getFigureRender().isVisible());
					Parameter bottomAxis = illuParams.getParameter("bottomAxis");
					bottomAxis.setValue(hAxis.get(0).getFigureRender().isVisible());
					
					
					Parameter xunit = illuParams.getParameter("x_unit");
					Parameter yunit = illuParams.getParameter("y_unit");
					xunit.setValue(diagData2D.getXUnit());
					yunit.setValue(diagData2D.getYUnit());
					
					DiagFigRender2D fr = (DiagFigRender2D) diagData2D.getFigureRender();
					Parameter showborder = illuParams.getParameter("show_border");
					showborder.setValue(fr.isShowBorder());
					
					Parameter borderColor = illuParams.getParameter("border_color");
					RGB rgb = fr.getBorderColor().getRGB();
					// Colors are stored as red, green and blue triples, which loading reads back
					// with getArrayIntValue.
					Integer[] color = new Integer[]{rgb.red,rgb.green,rgb.blue};
					borderColor.setValue(color);
					
					Parameter borderlinewidth = illuParams.getParameter("border_line_width");
					borderlinewidth.setValue(fr.getBorderLineWidth());
					
					Parameter positiveColor = illuParams
							.getParameter("positive_color");
					rgb = fr.getPositiveColor().getRGB();
					Integer[] color2 = new Integer[] { rgb.red, rgb.green,
							rgb.blue };
					positiveColor.setValue(color2);
					Parameter negativeColor = illuParams
							.getParameter("negative_color");
					rgb = fr.getNegativeColor().getRGB();
					Integer[] color3 = new Integer[] { rgb.red, rgb.green,
							rgb.blue };
					negativeColor.setValue(color3);
					
					Parameter lineWidth = illuParams
							.getParameter("line_width");
					lineWidth.setValue(fr.getLineWidth());
					Parameter useAntialias = illuParams
							.getParameter("use_antialias");
					useAntialias.setValue(fr.isUseAntialias());
					Parameter showPeaks = illuParams
							.getParameter("show_peaks");
					showPeaks.setValue(fr.isShowPeaks());
					Parameter showIntegral = illuParams
							.getParameter("show_integral_labels");
					showIntegral.setValue(fr.isShowIntegralLabels());
					Parameter showcursor = illuParams
							.getParameter("show_cursor_info");
					showcursor.setValue(fr.isShowCursorInfo());
				
					// The list is reused for every illustration and cleared first; these 26
					// parameters are the only ones written.
					paras.clear();
					paras.add(id);
					paras.add(xStartPara);
					paras.add(xEndPara);
					paras.add(yStartPara);
					paras.add(yEndPara);
					paras.add(xscale);
					paras.add(yscale);
					paras.add(widthscale);
					paras.add(heightscale);
					paras.add(real);
					paras.add(leftAxis);
					paras.add(rightAxis);
					paras.add(bottomAxis);
					paras.add(topAxis);
					paras.add(xunit);
					paras.add(yunit);
					paras.add(showborder);
					paras.add(borderColor);
					paras.add(borderlinewidth);
					paras.add(positiveColor);
					paras.add(negativeColor);
					paras.add(lineWidth);
					paras.add(useAntialias);
					paras.add(showPeaks);
					paras.add(showIntegral);
					paras.add(showcursor);
					
					// Writes the listed parameters into the same tree path the set was read from.
					wOut.writeParameterListInNmrFile(
							new File(nmrDataID.filePath),
							treePath, illuParams, paras, "", false);
			} catch (Exception e) {
				// An exception is logged for this illustration only, and later illustrations
				// are still saved.
				NmrDPLog.proLogger().error("savaIllustration(): Error saving illustration parameters of " + dc.getID()
						+ ": " + e.getClass().getName() + ": " + e.getMessage());
			}
		}
		
	}
	
}
