/*
 * Shows one 2D NMR dataset on a print page as a stacked, bitmap or contour plot. Property events
 * either update contour levels, call refreshVisuals and refresh every child, rebuild children, add
 * peak or integral models, or pass the SVG line width to the figure. For contour plots,
 * refreshVisuals fills contourMap once, derives levels when the model has none, then builds
 * contours on a background thread and repaints on the SWT display thread. The model's
 * needCalculate flag, set whenever levels change, decides whether contours are rebuilt. Level
 * updates and contour building both lock the model.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil;
import com.solrotra.nmr.process.diagram2d.algorithm.MarchSquare;
import com.solrotra.nmr.process.diagram2d.figure.helper.DiagFigure2DType;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.prints.editpolicys.PrintZoomPolicy2D;
import com.solrotra.nmr.process.prints.figures.PrintDiagFigure2D;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;
import com.solrotra.nmr.process.prints.utils.PrintContourUtil;
import com.solrotra.nmr.process.prints.utils.PrintIntegrationUtils;
import com.solrotra.nmr.process.prints.utils.PrintPeakUtils;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.widgets.Display;

public class PrintDiagEditPart2D extends PrintDiagCommonEditPart{

	/**
	 * Holds sign, pos_base_level, neg_base_level, pos_level_inc and neg_level_inc; it is filled
	 * only while empty, and the increments are stored as percentages (divided by 100 when levels
	 * are built).
	 */
	private Map<String, Object> contourMap = new HashMap<String, Object>();
	
	public PrintDiagEditPart2D(){
		type = DPElementType.DiagData2D;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		PrintDiagData2D model = (PrintDiagData2D)getModel();
		String propertyName = evt.getPropertyName();
		// A "refresh" event carries new contour levels; they are ignored when the length and the
		// first and last values match the current ones within 1e-6, so old {1,2,3} and new
		// {1,2.5,3} cause no redraw.
		if ( propertyName.equals("refresh")) {
			Object newValue = evt.getNewValue();
			if ( newValue != null && newValue instanceof float[] 
					&& getModel() != null && getModel() instanceof PrintDiagData2D){
				PrintDiagData2D diagData2D = (PrintDiagData2D) getModel();
				float[] levels = diagData2D.getLevels();
				float[] newLevels = (float[]) newValue;
				if ( newLevels.length > 0 && newLevels.length == levels.length 
						&& Math.abs(newLevels[0] - levels[0]) < 1e-6 
						&& Math.abs(newLevels[newLevels.length - 1] - levels[levels.length - 1]) < 1e-6){
					return;
				}
				// Locks the same model object as the background contour task, so the flag and the
				// levels change together while contours are being built.
				synchronized (diagData2D) {
					diagData2D.setNeedCalculate(true);
					diagData2D.setLevels(newLevels);
				}
				refreshVisuals();
			}
			return;
		}
		// Any of these properties triggers refreshVisuals and a refresh of every child edit part.
		String[] names = {
				"fid_x_unit",
				"Pro_Figure_Render",
				"Element_Layout",
				"proChangeRange",
				"proChangeXStart",
				"proChangeXEnd",
				"ProDdData",
				"proChangeYStart",
				"proChangeYEnd",
				"ProDdEnd",
				"proDiagFigureType",
				"levelDisplay"};
		for (String name : names){
			if (name.equals(propertyName)){
				refreshVisuals();
				refreshPeaks();
			}
		}
		if ( evt.getPropertyName().equals("Element_Add")) {
			refreshChildren();
		}
		else if ( evt.getPropertyName().equals("show_peaks")) {
			addPeakModels();
		}
		else if ( evt.getPropertyName().equals("show_integral_labels")) {
			addIntegralModels();
		}else if (evt.getPropertyName().equals("lineSVG")){
			PrintDiagFigure2D figure = getPrimaryFigure();
			PrintDiagData2D lineModel = (PrintDiagData2D)getModel();
			figure.setLineWidthSVG(lineModel.getLineWidthSVG());
		}
	}

	@Override
	protected void createEditPolicies() {
		installEditPolicy("ZoomPolicy_Role_2D", new PrintZoomPolicy2D());
	}
	
	@Override
	public void refreshVisuals() {
		final PrintDiagData2D model = (PrintDiagData2D) getModel();
		// Nothing is drawn until the model reports that its data is complete.
		if(!model.isEnd()){
			return;
		}
		IFigure iFigure = getFigure();
		final PrintDiagFigure2D figure = getPrimaryFigure();
		iFigure.getParent().setConstraint(iFigure, model.getLayout());
		final DiagFigRender2D dfr = (DiagFigRender2D) model.getFigureRender();
		NmrDataID nmrDataID = getWorkSpaceID();
		if ( nmrDataID == null){
			NmrDPLog.proLogger().error("Get current workspace id failed!");
			return;
		}
		WorkSpace workSpace = getWorkSpace();
		if(workSpace == null){
			NmrDPLog.proLogger().error("Get current workspace failed!");
			return;
		}
		figure.setxStart(model.getStartX());
		figure.setxEnd(model.getEndX());
		figure.setyStart(model.getStartY());
		figure.setyEnd(model.getEndY());
		figure.setConstraint(model.getLayout());

		figure.setNegativeColor(dfr.getNegativeColor());
		figure.setPositiveColor(dfr.getPositiveColor());
		figure.setLineWidth(dfr.getLineWidth());
		figure.setBorderColor(dfr.getBorderColor());
		figure.setShowBorder(dfr.isShowBorder());
		figure.setIllustration(model.isIllustration());
		// The comparison runs before the setter overwrites the figure's value, so a redraw is
		// requested only when antialiasing actually changes; the title check below works the same
		// way.
		if (dfr.isUseAntialias() != figure.isUseAntialias()) {
			figure.setNeedRedraw(true);
		}
		figure.setUseAntialias(dfr.isUseAntialias());
		
		if (dfr.isShowTitle() != figure.isShowTile()) {
			figure.setNeedRedraw(true);
		}
		figure.setShowTitle(dfr.isShowTitle());
		figure.setTitle(model.getTitle());
		
		// The figure takes the model's image data if it has none; when the two hash codes differ,
		// the figure's copy is written back to the model.
		if(model.getImageData() != null){
			if(figure.getImageData() == null){
				figure.setImageData(model.getImageData());
			}else if(model.getImageData().hashCode() != figure.getImageData().hashCode()){
				model.setImageData(figure.getImageData());
			}
		}
		figure.setType(model.getDiagFigure2DType());
		if(model.getDiagFigure2DType().equals(DiagFigure2DType.STACKED)){
			figure.setVerticalScale(model.getVerticalScale());
			figure.repaint();
		}else if(model.getDiagFigure2DType().equals(DiagFigure2DType.BITMAP)){
			figure.setLevel(model.getBitmapLevel());
			figure.repaint();
		}else{
			NmrDPLog.proLogger().debug("row * col = " + model.getDatas().getTraceNum() + " * " + model.getDatas().getPointNum());
			// Base levels and increments are computed only once: DOSY data uses a fixed heuristic;
			// other data reads workspace parameters and falls back to levels derived from the data
			// when those cannot be read.
			if ( contourMap.isEmpty()){
				if ( model.isDosy()){
					calculateContourMapForDosy(model);
				}else{
					if ( !initContourMap(workSpace)){
						calculateContourMap(model);
					}
				}
			}
			// init levels
			if ( model.getLevels() == null ){
				// Builds levels from the stored base levels and percentage increments, using the
				// model's level count and the MULTI method.
				model.setSign((ContourUtil.Sign)contourMap.get("sign"));
				model.getMaxMin();
				float posBl = (Float)contourMap.get("pos_base_level");
				float negBl = (Float)contourMap.get("neg_base_level");
				float posInc = (Float)contourMap.get("pos_level_inc") / 100.0f;
				float negInc = (Float)contourMap.get("neg_level_inc") / 100.0f;
				NmrDPLog.proLogger().debug(posBl + " " + negBl + " " + posInc + " " + negInc);
				float[] levels = PrintContourUtil.getLevels(posBl, negBl, posInc, negInc, model.getLevelCount(), PrintContourUtil.Method.MULTI, model.getSign());
				model.setLevels(levels);
			}
			figure.setSign(model.getSign());
			figure.setLevelDisplayNum(model.getLevelDisplay());
			if(this.isShow3D()){
				this.refreshPlaneInfoFigure(figure);
			}
			// Contour building runs off the UI thread; the repaint and border change are posted
			// back through Display.asyncExec because SWT figures must be touched on the display
			// thread.
			CompletableFuture.runAsync(new Runnable() {
				
				@Override
				public void run() {
					synchronized (model) {
						// Contours are rebuilt only if needCalculate is set; either way the figure
						// receives the model's current contours.
						updateDataStatics(model, model.getLevels());
						figure.setContours(model.getContours());
					}
					Display.getDefault().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							figure.repaint();
							if(dfr != null){
								if(dfr.isShowBorder()){
									figure.setBorder(new LineBorder(dfr.getBorderColor(),dfr.getBorderLineWidth()));
								}
								else{
									figure.setBorder(null);
								}
							}
						}
					});
				}
			});
		}
	}
	
    /**
     * 是否需要显示平面序号信息
     */
    @Override
    public boolean isShow3D(){
		// Returns true only for three-dimensional data, preferring the processing dimension and
		// falling back to the workspace's general dimension when that is null.
		WorkSpace ws = getWorkSpace();
		if(ws==null){
			return false;
		}
		CommonStruct.Dimension dimension = ws.getDimension(CommonStruct.ParaType.PROC);
		if (dimension==null){
			dimension = ws.getDimension();
		}
		if (CommonStruct.Dimension.DIM_3==dimension){
			return true;
		}
		return false;
	}

	@Override
	public boolean isSpec() {
		return true;
	}
	
	/**
	 * Refreshes every child edit part, for example peak or integral labels, after the plot
	 * changes.
	 */
	private void refreshPeaks() {
		List<? extends GraphicalEditPart> children = getChildren();
		int size = children.size();
		if ( size > 0 ){
			for ( int i = 0; i < size; i++ ) {
				EditPart editPart = (EditPart) children.get(i);
				editPart.refresh();
			}
		}
	}
	
    public void addIntegralModels(){
    	PrintIntegrationUtils utils = new PrintIntegrationUtils();
    	// Adds integral models to this plot's model from the current workspace; addPeakModels does
    	// the same for peaks.
    	utils.addModels(getWorkSpace(), (DPElement)getModel());
    }
    
    public void addPeakModels(){
    	PrintPeakUtils utils = new PrintPeakUtils();
    	utils.addModels(getWorkSpace(), (DPElement)getModel());
    }
    
    @Override
    public boolean isSelectable(){
    	// Print plots cannot be selected in the viewer.
    	return false;
    }

	/**
	 * Reads levels from the max/min and the "specshowparas" parameters and sorts them ascending;
	 * it returns false, logging an error if the model also has no levels.
	 */
	private boolean initLevels(WorkSpace workSpace, PrintDiagData2D model) {
		if ( workSpace != null ){
			float[] levels = PrintContourUtil.getLevels(model.getMaxMin(), workSpace.getParameterSet("specshowparas"));
			if ( levels != null ){
				Arrays.sort(levels);
				model.setLevels(levels);
				return true;
			}
		}
		if ( model.getLevels() == null || model.getLevels().length == 0){
			NmrDPLog.proLogger().error("Get contour levels failure.");
		}
		return false;
	}
	
	/**
	 * Returns true only when contours were rebuilt: needCalculate must be set, levels must be
	 * non-empty, the trace length must not be negative, and the first max/min entry must exceed
	 * the second. Flat data keeps the flag set.
	 */
	public boolean updateDataStatics(PrintDiagData2D model, float[] levels) {
		if ( !model.isNeedCalculate()){
			return false;
		}
		if ( levels == null || levels.length == 0){
			return false;
		}
		if ( model.getTraceLength() >= 0 && model.isNeedCalculate() ) {
			if(model.getMaxMin()[0] <= model.getMaxMin()[1]){
				return false;
			}
			MarchSquare marchingSquares = new MarchSquare();
			model.setContours(
					marchingSquares.buildContours(model.getDatas(),	model.getMode(), levels));
			// Clearing the flag stops later refreshes from rebuilding identical contours until
			// levels change again.
			model.setNeedCalculate(false);
			return true;
		}
		return false;
	}
	
	@Override
	public PrintDiagFigure2D getPrimaryFigure() {
		// Creates the figure lazily on first access and reuses it afterwards.
		if (primaryFigure == null) {
			primaryFigure = new PrintDiagFigure2D();
		}
		return (PrintDiagFigure2D) primaryFigure;
	}

	/**
	 * 初始化等高线图中的基本数据<br>
	 * 包括 sign, posBaseLevel, negBaseLevel, posLevelInc, negLevelInc
	 * @param workSpace
	 */
	private boolean initContourMap(WorkSpace workSpace){
		// All parameters are read before anything is stored, so a missing parameter or any other
		// exception is logged and leaves contourMap empty, and the caller falls back.
		ParameterSet showParaSet = workSpace.getParameterSet("specshowparas");
		if (showParaSet == null) {
			return false;
		}
		try {
			String signStr = showParaSet.getParameter("sign").getStringValue();
			ContourUtil.Sign sign = ContourUtil.Sign.getEnumValue(signStr);
			float posBl = (float)showParaSet.getParameter("pos_base_level").getDoubleValue();
			float negBl = (float)showParaSet.getParameter("neg_base_level").getDoubleValue();
			float posInc = (float)showParaSet.getParameter("pos_level_inc").getDoubleValue();
			float negInc = (float)showParaSet.getParameter("neg_level_inc").getDoubleValue();
			contourMap.put("sign", sign);
			contourMap.put("pos_base_level", posBl);
			contourMap.put("neg_base_level", negBl);
			contourMap.put("pos_level_inc", posInc);
			contourMap.put("neg_level_inc", negInc);
	        return true;
		} catch (Exception e) {
			NmrDPLog.proLogger().error(e.getClass().getName() + ": " + e.getMessage());
		}
		return false;
	}
	
	/**
	 * Mirrors the data's base level into a positive and a negative level, replacing either one
	 * with 1% of the matching max/min entry when it is near zero, NaN or infinite. For example, bl
	 * 0 with max 5000 and min -2000 gives 50 and -20.
	 */
	private void calculateContourMap(PrintDiagData2D model){
		float[] maxMin = model.getMaxMin();
		ContourUtil.Sign sign = PrintContourUtil.getSign(model);
		float bl = ContourUtil.getBaseLevel(model.getDatas(), model.getMode());
		float posBl = Math.abs(bl);
		float negBl = -Math.abs(bl);
		if ( Math.abs(posBl) < 1e-6 || Float.isNaN(posBl) || Float.isInfinite(posBl) ){
			posBl = maxMin[0] * 0.01f;
		}
		if ( Math.abs(negBl) < 1e-6 || Float.isNaN(negBl) || Float.isInfinite(negBl) ){
			negBl = maxMin[1] * 0.01f;
		}
		// 如果是只显示正等高线或负等高线，未显示的等级baseLevle设为0
		if ( ContourUtil.Sign.POSITIVE == sign){
			// The sign that is not shown gets base level 0.
			negBl = 0;
		}else if ( ContourUtil.Sign.NEGATIVE == sign){
			posBl = 0;
		}
		// The increment for 24 levels is multiplied by 100 so it matches the percentage form that
		// refreshVisuals divides by 100; both signs share it.
		float inc = 100f * PrintContourUtil.getLevelIncrement(maxMin, posBl, negBl, 24, PrintContourUtil.Method.MULTI, sign);
		contourMap.put("sign", sign);
		contourMap.put("pos_base_level", posBl);
		contourMap.put("neg_base_level", negBl);
		contourMap.put("pos_level_inc", inc);
		contourMap.put("neg_level_inc", inc);
	}
	
	private void calculateContourMapForDosy(PrintDiagData2D model){
		float[] maxMin = model.getMaxMin();
		ContourUtil.Sign sign = PrintContourUtil.getSign(model);
		// Base level is 30% of the larger of |maxMin[0]| and maxMin[1]; maxMin {1000, -400} gives
		// 300 and -300.
		float bl = 0.3f * Math.max(Math.abs(maxMin[0]), maxMin[1]);
		float posBl = Math.abs(bl);
		float negBl = -Math.abs(bl);
		// 如果是只显示正等高线或负等高线，未显示的等级baseLevle设为0
		if ( ContourUtil.Sign.POSITIVE == sign){
			negBl = 0;
		}else if ( ContourUtil.Sign.NEGATIVE == sign){
			posBl = 0;
		}
		// A 113 percent increment becomes a factor of 1.13 when refreshVisuals builds the levels.
		float inc = 113f;
		contourMap.put("sign", sign);
		contourMap.put("pos_base_level", posBl);
		contourMap.put("neg_base_level", negBl);
		contourMap.put("pos_level_inc", inc);
		contourMap.put("neg_level_inc", inc);
	}
	
	public Map<String, Object> getContourMap(){
		// Returns the live map itself, so changes made by callers affect later level calculations.
		return contourMap;
	}
}
