/*
 * Holds one one-dimensional data trace placed on a print layout, together with its visible x
 * window in point indices, its y range and scales, and the axis tick maps built from them. Most
 * setters that move the window, change the unit, stride, reference frequency, size or y scale
 * rebuild the matching axis through calXAxis or calYAxis and then fire property-change events for
 * the figure. The constructor subscribes to the editor preference store so x-unit preference
 * changes reach setxUnit, and dispose must remove that subscription. Peak children are kept
 * ordered by their index when added.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.process.common.editor.Activator;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.FidXUnit;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.layouts.AxisUtils;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram.others.UnitConverter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Color;
import org.osgi.framework.Bundle;

public class PrintDiagData extends DPElement implements IPropertyChangeListener{
	/**
	 * Event names passed to firePropertyChange; several events use literal names instead, such as
	 * "ProYaxis", "ProXaxis", "ProDdSpec" and "ProDdOffsety".
	 */
	public static final String PRO_DD_SIZE = "ProDdSize";
	public static final String PRO_DD_YSCALE = "ProDdYScale";
	public static final String PRO_DD_XSCALE = "ProDdXScale";

	public static final String PRO_DD_REAL= "ProDdReal";

	public static final String PRO_DD_TITLE = "ProDdTitle";
	
	public static final String PRO_DD_STARTX = "ProDdStartX";
	public static final String PRO_DD_ENDX = "ProDdEndx";
	public static final String PRO_DD_RANGE = "ProDdRange";
	public static final String PRO_DD_STARTY = "ProDdStartY";
	public static final String PRO_DD_ENDY = "ProDdEndY";
	public static final String PRO_DD_LINEWIDTH = "ProDdLineWidth";
	public static final String PRO_DD_LINEWIDTHF = "ProDdLineWidthF";

	
	/**
	 * Source data; getDataSize, getOriginalEndX and getRawXMaxMin dereference it, so it must be
	 * set before they run.
	 */
	private Trace trace;
	private boolean spec = false;
	private boolean real = true;
	private double yScale = 1;
	
	private float yOffsetS = 0;
	/**
	 * The visible window as point indices, where the full window is 0 to getDataSize() - 1;
	 * UnitConverter turns it into unit values using stride, frqb and refFrq.
	 */
	private float startX;
	private float endX;
	
	private float frqb;
	private float stride;
	private float refFrq;
	
	/**
	 * yMaxMinCurr drives the y axis, while yMaxMinForFull keeps the last range given to
	 * setyMaxMin, even one blocked by updateYAxis, so resetYMaxMin can restore it.
	 */
	private float[] yMaxMinCurr;
	private float[] yMaxMinForFull;
	private float[] xMaxMinCurr;
	
	private Dimension size;
	
	private Map<String, Float> yAxis;
	private Map<String, Float> xAxis;
	private String xUnit;
	
	/**
	 * Map returned by CoordinateTf; calYAxis reads its "span" and "range" entries and merges all
	 * its entries into yAxis.
	 */
	private Map<String, Float> coorHelper;
	
	/**
	 * When false, reset leaves that axis alone; updateYAxis also stops setyMaxMin and calYAxis
	 * from changing the y axis.
	 */
	private boolean updateXAxis = true;
	
	protected boolean updateYAxis = true;
	private String title = "";
	/**
	 * Only a change from false to true fires "ProDdEnd".
	 */
	private boolean end = true;
	
	private boolean initialized = false;
	private boolean useShowParams = true;
	
	public boolean isInitialized() {
		return initialized;
	}

	
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public boolean isUseShowParams() {
		return useShowParams;
	}

	
	public void setUseShowParams(boolean useShowParams) {
		this.useShowParams = useShowParams;
	}

	//-1 means there is no base line
	private int baselineStyle= -1;
	
	/**
	 * Size starts at 0 by 0, so calXAxis and calYAxis return early until setSize or setLayout
	 * supplies a positive width and height.
	 */
	public PrintDiagData(){
		super();
		this.size = new Dimension(0,0);
		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		ips.addPropertyChangeListener(this);
		
	}
	
	@Override
	public void configureModels(){
		super.configureModels();
		this.figureRender = new DiagFigRender(this.getListeners());
		this.type = DPElementType.DiagData1D;
	}
		
	public int getBaselineStyle() {
		return this.baselineStyle;
	}
	
	/**
	 * Reports whether the style changed; no event is fired here.
	 */
	public boolean setBaselineStyle(int baselineStyle) {
		if(this.baselineStyle != baselineStyle) {
			this.baselineStyle = baselineStyle;
			return true;
		}
		return false;
	}
	
	public boolean isSpec() {
		return spec;
	}
	
	/**
	 * Switching between spectrum and FID mode resets the baseline style to -1, and the event fires
	 * even when the mode is unchanged because its old value is null.
	 */
	public void setIsSpec(boolean spec){
		if(spec != this.spec) {
			this.baselineStyle = -1;
		}
		this.spec = spec;
		this.firePropertyChange("ProDdSpec", null, this.spec);
	}
	
	public boolean isReal() {
		return real;
	}
	public void setReal(boolean real) {
		boolean old = this.real;
		this.real = real;
		firePropertyChange(PRO_DD_REAL, old, real);
	}
	
	public float[] getyMaxMin(){
		return yMaxMinCurr;
	}
	
	/**
	 * The given array is stored by reference and, when it is {0, 0}, rewritten in place to {-10,
	 * 10}; the axis is rebuilt only when the range differs from the current one and updateYAxis is
	 * set.
	 */
	public void setyMaxMin(float[] yMaxMin){
		// an all-zero range falls back to [-10, 10]
		if(Arrays.equals(yMaxMin, new float[]{0,0})) {
			yMaxMin[0] = -10;
			yMaxMin[1] = 10;
		}
		this.yMaxMinForFull = yMaxMin;
		if(!Arrays.equals(yMaxMinCurr, yMaxMin) && this.updateYAxis){
			this.yMaxMinCurr = yMaxMin;
			calYAxis();
		}
	}
	
	public float[] getxMaxMin() {
		return xMaxMinCurr;
	}

	public void setxMaxMin(float[] xMaxMin) {
		if(!Arrays.equals(this.xMaxMinCurr, xMaxMin)){
			this.xMaxMinCurr = xMaxMin;
			calXAxis();
		}
	}
	
	/**
	 * Units that are not index units go through the spectrum conversion, which also uses frqb and
	 * refFrq; index units use stride alone.
	 */
	protected void initxMaxMin(){
		if(xUnit == null) return;
		if(!SpecXUnit.isIndex(xUnit)){
			xMaxMinCurr = UnitConverter.getXAxisMaxMinSpec(xUnit, stride, frqb, refFrq , new float[]{startX, endX});
		}else{
			xMaxMinCurr = UnitConverter.getXAxisMaxMinFid(xUnit, stride, new float[]{startX, endX});
		}
	}

	public Trace getTrace() {
		return trace;
	}

	public void setTrace(Trace trace) {
		this.trace = trace;
		firePropertyChange("ProDdData", null, trace);
	}

	/**
	 * Requires a non-null trace; only the real data length counts.
	 */
	public int getDataSize(){
		return trace.getRealData().length;
	}
	
	public Dimension getSize() {
		return size;
	}

	public void setSize(Dimension size) {
		// Rebuilds both axes and refires the y offset, because getYOffset scales with the height.
		if(this.size == null || !this.size.equals(size)){
			this.size = size;
			calYAxis();
			calXAxis();
			this.fireYOffset();
		}
	}
	
	public float getStride() {
		return stride;
	}

	public void setStride(float stride) {
		if(this.stride != stride){
			this.stride = stride;
			calXAxis();
		}
	}

	public void setFrqb(float frqb) {
		this.frqb = frqb;
	}
	
	public float getFrqb() {
		return frqb;
	}

	public float getRefFrq() {
		return refFrq;
	}

	public void setRefFrq(float refFrq) {
		// Shifts the current x range by how far the raw range start moved, so the window keeps its
		// place over the data: a raw start going from 10.0 to 10.5 moves {8, 2} to {8.5, 2.5}.
		// When calXAxis gets past its guards, it rebuilds xMaxMinCurr from startX and endX anyway.
		if(this.refFrq != refFrq){
			float[] oldXMaxMin = getRawXMaxMin();
			this.refFrq = refFrq;
			float[] newXMaxMin = getRawXMaxMin();
			if(oldXMaxMin != null && newXMaxMin != null) {
				float offset = newXMaxMin[0] - oldXMaxMin[0];
				if(xMaxMinCurr != null) {
					xMaxMinCurr[0] += offset;
					xMaxMinCurr[1] += offset;
				}
			}
			calXAxis();
		}
	}
	
	@Override
	public void setLayout(Rectangle layout) {
		super.setLayout(layout);
		this.setSize(layout.getSize());
	}

	/**
	 * Get y direction axis
	 */
	public Map<String, Float> getYAxis() {
		return this.yAxis;
	}
	
	public void setUpdateXAxis(boolean needReset){
		this.updateXAxis = needReset;
	}
	
	public void setUpdateYAxis(boolean updateYAxis) {
		this.updateYAxis = updateYAxis;
	}

	public void calYAxis() {
		// Needs yMaxMinCurr set once the guards pass. The axis spans the height minus twice the
		// "span" margin, and the shown range is "range" divided by yScale, so a range of 100 at
		// yScale 2 gives 50.
		if(yScale == 0 || size == null ||size.height <= 0) return;
		if(updateYAxis) {
			Map<String, Float> old = yAxis;
			coorHelper = CoordinateTf.getCoordinateHelper(spec, yMaxMinCurr[0], yMaxMinCurr[1],size.height, baselineStyle);
			yAxis = AxisUtils.getAxis(Math.round(size.height - coorHelper.get("span") * 2),
					0, coorHelper.get("range")/yScale);
			yAxis.putAll(coorHelper);
			firePropertyChange("ProYaxis", old, yAxis);
		}
	}

	/**
	 * Get x direction axis
	 */
	public Map<String, Float> getXAxis() {
		return this.xAxis;
	}
	
	public void calXAxis() {
		// The null check on trace comes before getDataSize, which would dereference it.
		// initxMaxMin then rebuilds xMaxMinCurr from startX and endX before the tick map is built,
		// so a range passed to setxMaxMin is replaced here.
		if(trace == null || getDataSize() == 0 || size == null || size.width <= 0 || 
				stride == 0 || xUnit == null) return;
		Map<String, Float> old = this.xAxis;
		initxMaxMin();
		this.xAxis = AxisUtils.getAxis(this.size.width, xMaxMinCurr[1],
				xMaxMinCurr[0]);
		firePropertyChange("ProXaxis", old, xAxis);
	}
	
	public void setXAxis(Map<String, Float> axis){
		// Replaces the x axis map directly, with no recomputation.
		Map xAxis = this.xAxis;
		this.xAxis = axis;
		firePropertyChange("ProXaxis", xAxis, axis);
	}

	public String getxUnit() {
		return xUnit;
	}

	public void setxUnit(String _type) {
		// The unit is normalized by SpecXUnit or FidXUnit according to isSpec, so the mode should
		// be set first; nothing happens when the normalized unit is unchanged.
		if(isSpec()){
			_type = SpecXUnit.getUnit(_type).toString();
		}else{
			_type = FidXUnit.getUnit(_type).toString();
		}
		if(this.xUnit == null || !this.xUnit.equals(_type)){
			String old = this.xUnit;
			this.xUnit = _type;
			updateXMaxMin();
			calXAxis();
			firePropertyChange("fid_x_unit", old, this.xUnit);
		}
	}
	
	/**
	 * update x max min 
	 */
	public void updateXMaxMin() {
		// Skips index units and a zero width; size must not be null.
		if(!SpecXUnit.isIndex(xUnit) && this.size.width != 0){
			xMaxMinCurr = UnitConverter.getXAxisMaxMinSpec(xUnit, stride, frqb, refFrq , new float[]{startX, endX});
		} 
	}
	
	public Map<String, Float> getCoorHelper() {
		return coorHelper;
	}

	public double getYScale() {
		return yScale;
	}
	

	public void setXScale(double xScale) {
		double old = this.xScale;
		this.xScale = xScale;
		firePropertyChange(PRO_DD_XSCALE, old, this.xScale);
	}
	
	public void setYScale(double yScale) {
		double old = this.yScale;
		this.yScale = yScale;
		// Rebuilds the axis before firing, so listeners see the rescaled axis.
		calYAxis();
		firePropertyChange(PRO_DD_YSCALE, old, this.yScale);
	}

	public float getYOffsetS() {
		return yOffsetS;
	}
	
	public void setYOffsetS(float offsetY) {
		yOffsetS = offsetY;
		fireYOffset();
	}
	
	/**
	 * @see #setYOffsetS
	 */
	public int getYOffset() {
		// The offset is stored as a fraction of the height: 0.25 with a height of 400 gives 100
		// pixels.
		return Math.round(yOffsetS * size.height);
	}
	
	public void appendYOffsetS(float appendOffsetYS) {
		this.setYOffsetS(getYOffsetS() + appendOffsetYS);
	}
	
	// the old value never matches, so the event is always delivered
	private void fireYOffset() {
		this.firePropertyChange("ProDdOffsety", Integer.MAX_VALUE, getYOffset());
	}
	
	/**
	 * Restores the full window from 0 to getDataSize() - 1 and rebuilds the x range, then restores
	 * the remembered y range and resets both scales to 1. The x scale is reset only in the y
	 * branch.
	 */
	public void reset(){
		if(this.updateXAxis) {
			this.setxRange(getOriginalStartX(), getOriginalEndX());
			this.setxMaxMin(null);
			this.initxMaxMin();
		}
		if(this.updateYAxis) {
			this.resetYMaxMin();
			this.setYScale(1);
			this.setXScale(1);
		}
	}
	
	public void resetYMaxMin(){
		this.yMaxMinCurr = yMaxMinForFull;
	}
	
	/**
	 * The range of the whole trace in the current unit, whatever the window is; it returns null
	 * while no unit is set.
	 */
	public float[] getRawXMaxMin() {
		if(xUnit == null) return null;
		float[] rawXMaxMin;
		if(!SpecXUnit.isIndex(xUnit)){
			rawXMaxMin = UnitConverter.getXAxisMaxMinSpec(xUnit, stride, frqb, refFrq, new float[]{0F,getDataSize() - 1});
		}else{
			rawXMaxMin = UnitConverter.getXAxisMaxMinFid(xUnit, stride, new float[]{0F,getDataSize() - 1});
		}
		return rawXMaxMin;
	}
	
	/**
	 * Reports true whenever the window, y offset or y scale differs from its default.
	 */
	public boolean checkNeedResetX() {
		if(startX == getOriginalStartX() && endX == getOriginalEndX()
				 && yOffsetS == 0 && yScale == 1){
			return false;
		}
		return true;
	}

	public float getStartX() {
		return startX;
	}
	
	public void setStartX(float startX) {
		float oldValue = this.startX;
		this.startX = startX;
		updateXMaxMin();
		firePropertyChange(PRO_DD_STARTX, oldValue, startX);
	}
	
	public float getEndX() {
		return endX;
	}
	
	public void setEndX(float endX) {
		float oldValue = this.endX;
		this.endX = endX;
		updateXMaxMin();
		firePropertyChange(PRO_DD_ENDX, oldValue, endX);
	}
	
	public void setxRange(float startX, float endX) {
		// Each setter fires its own event, then a range event whose values 0 and 1 only differ and
		// carry no data.
		if(this.startX != startX || this.endX != endX){
			setStartX(startX);
			setEndX(endX);
			this.firePropertyChange(PRO_DD_RANGE, 0, 1);
			calXAxis();
		}
	}
	
	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		boolean old = this.end;
		this.end = end;
		if(!old && this.end) {
			firePropertyChange("ProDdEnd", old, end);
		}
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		switch(event.getProperty()) {
		case "fid_x_unit":
			if(!isSpec()){
				setxUnit((String)event.getNewValue());
			}
			break;
		case "spec_x_unit":
			if(isSpec()){
				setxUnit((String)event.getNewValue());
			}
			break;
		}
	}
	
	@Override
	public void addChild(DPElement child){
		if(child.getType().equals(DPElementType.Peak)) {
			try {
				// peaks are kept sorted by their index, read through PrintPeak.getIndex
				boolean finish = false;
				Bundle bundle = Platform.getBundle("com.solrotra.nmr.process.prints");
				if(bundle != null) {
					Class<?> peakClazz = bundle.loadClass("com.solrotra.nmr.process.prints.models.PrintPeak");
					Method indexMethod = peakClazz.getMethod("getIndex");
					int childIndex = (Integer) indexMethod.invoke(child);
					int pos = -1;
					for(int i=0;i < this.getChildren().size();i++) {
						if(this.getChildren().get(i).getType().equals(DPElementType.Peak)) {
							int index = (Integer) indexMethod.invoke(this.getChildren().get(i));
							if(index > childIndex) break;
							pos = i;
						}
					}
					if(pos != -1) {
						this.getChildren().add(pos + 1, child);
						finish = true;
					}else {
						this.getChildren().add(0, child);
						finish = true;
					}
					if(finish) {
						child.setParent(this);
						firePropertyChange("Element_Add", null, child);
					}
				}
			} catch (ClassNotFoundException | IllegalAccessException
					| IllegalArgumentException | InvocationTargetException
					| NoSuchMethodException | SecurityException e) {
				NmrDPLog.proLogger().error(e.getMessage());
			}
		}else {
			super.addChild(child);
		}
	}
	
	/**
	 * True at the first child that is an instance of the class; false when there are no children.
	 */
	public <T> boolean contains(Class<T> clazz){
		if(hasChildren()){
			Iterator<?> iterator = getChildren().iterator();
			while(iterator.hasNext()){
				DPElement dpe = (DPElement) iterator.next();
				if(clazz.isInstance(dpe)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Compares each child's element type with equals; false when there are no children.
	 */
	public boolean contains(DPElementType type){
		if(hasChildren()){
			Iterator<?> iterator = getChildren().iterator();
			while(iterator.hasNext()){
				DPElement dpe = (DPElement) iterator.next();
				if(dpe.getType().equals(type)){
					return true;
				}
			}
		}
		return false;
	}

	private boolean checked = false;

	private double xScale = 1;
	private boolean illustration = false;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public float getOriginalStartX(){
		return 0F;
	}
	
	/**
	 * Depends on the trace: 1024 points give an end index of 1023.
	 */
	public float getOriginalEndX() {
		return getDataSize() - 1;
	}

	public double getXScale() {
		return xScale;
	}

	private float index;
	public float getIndex() {
		return index;
	}

	public void setIndex(float index) {
		this.index = index;
	}
	
	private boolean showTitle=false;
	
	public boolean isShowTitle() {
		return this.showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	private float lineWidthF;
	
	public float getLineWidthF() {
		return lineWidthF;
	}

	/**
	 * Fires only when the old and new widths are both non-zero and differ, so the first assignment
	 * from 0 is silent.
	 */
	public void setLineWidthF(float lineWidthF) {
		float old = this.lineWidthF;
		this.lineWidthF = lineWidthF;
		if(old != 0 && lineWidthF != 0 && old != lineWidthF)
			this.firePropertyChange(PRO_DD_LINEWIDTHF, old, lineWidthF);
	}
	
	private Color BackgroundColor;
	
	public Color getBackgroundColor() {
		return BackgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.BackgroundColor = backgroundColor;
	}

	public boolean isIllustration() {
		return illustration;
	}

	//show illustration or not
	public void setIllustration(boolean illustration) {
		this.illustration = illustration;
	}

	@Override
	public void dispose() {
		trace = null;
		coorHelper = null;
		
		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		ips.removePropertyChangeListener(this);
		
		super.dispose();
	}


}
