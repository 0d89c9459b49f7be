/*
 * Keeps the display state of one screen of a trace and turns it into axis maps for drawing. The
 * state covers the visible x range as data-point indices (startX/endX), the y range, y scale and
 * offset, the pixel size and the x unit. Setters recompute the x axis (calXAxis, from size.width,
 * stride and unit conversion) or the y axis (calYAxis, from size.height, the y range, yScale and
 * baselineStyle) and fire property-change events so views redraw. Instances listen to the plugin
 * preference store for x-unit changes from construction until dispose. Peak and integral children
 * are kept ordered by index through reflection on classes from other bundles.
 */
package com.solrotra.nmr.process.diagram.model;

import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.editor.Activator;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.FidXUnit;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.editor.pref.DPPrefPageUtil;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.layouts.AxisUtils;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram.others.UnitConverter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.osgi.framework.Bundle;

/**
 * 根据页面的尺寸，保存一屏数据的有关信息
 */
public class DiagData extends DPElement implements IPropertyChangeListener {
	/**
	 * Source of the data points; getDataSize reads its real-data length, so anything that calls
	 * getDataSize needs a trace to be set.
	 */
	private Trace trace;
	
	/** 是否为频谱 */
	private boolean spec = false;
	
	private boolean real = true;//实虚部只针对频谱使用
	
	/** 纵坐标缩放比率： browse时缩放比率，用户指定,默认为1 */
	private double yScale = 1;
	
	/** 纵轴方向偏移 : 用户指定，默认为0 */
	private float yOffsetS = 0f;
	
	/** 最左侧的点:browser时缩放时设置,默认为0 */
	private float startX = 0;
	/** 最右侧的点:browser时缩放时设置,默认为0 */
	private float endX = 0;
	
	/** 扫描频率 : 参数设置中指定*/
	private float frqb = 0;
	
	/** 步长: 默认为0 */
	private float stride = 0;
	
	/** 参考频率: 参数设置中指定,默认为0*/
	private float refFrq = 0;
	
	/** 当前Y轴上最大最小值 : trace得到，设置y轴范围时也会改变*/
	private float[] yMaxMinCurr;
	
	/**
	 * Last y range given to setyMaxMin, stored even when updateYAxis is false; resetYMaxMin copies
	 * this reference back into yMaxMinCurr.
	 */
	private float[] yMaxMinForFull;
	
	/** 当前X轴上最大最小值 ： trace得到，设置X轴范围时改变（在设置x最大值、最小值时也要设置），除去扫描频率前 [-sw/2,sw/2]  */
	private float[] xMaxMinCurr;
	
	/**
	 * Pixel size of the display: the width drives the x axis, and the height drives the y axis and
	 * the pixel y offset.
	 */
	private Dimension size;
	
	/** y轴坐标 */
	private Map<String, Float> yAxis;
	
	/** x轴坐标 */
	private Map<String, Float> xAxis;
	
	/** x轴单位 */
	private String xUnit;
	
	/** 显示数据窗口所需配置信息,用于辅助数据显示 */
	private Map<String, Float> coorHelper;
	
	/** 是否需要重新设置X轴:默认为True， 需要重新计算 */
	private boolean updateXAxis = true;
	
	/** 是否需要重新设置Y轴:默认为True， 需要重新计算 */
	protected boolean updateYAxis = true;
	
    /**数据标题 */
	private String title = "";
	
	/** 显示该位置数据之前是否设定范围何数据发生改变了 ,使得动态时间序列叠加时所有起始点为同一值 */
	private boolean end = true;


	/** 是否初始化，上个给定的x范围大于当前显示数据 */
	private boolean initialized = false;
	
	/**
	 * Only stored and returned by this class.
	 */
	private boolean useShowParams = true;
	
	/** 
	 * 基线显示修正方式
	 * <li>-1: 质心修正</li> 
	 * <li>0: 去掉两头</li>
	 * <li>1: 补零</li>
	 * <li>2：反折</li>
	 * <li>3：（以上全部）</li>
	 */
	private int baselineStyle = -1;
	
	/** 选中状态 true:m模式的选中 */
	private boolean checked = false;
	
	/**
	 * Event names for listeners; the setters here fire PRO_DD_REAL, PRO_DD_YSCALE, PRO_DD_STARTX,
	 * PRO_DD_ENDX and PRO_DD_RANGE.
	 */
	public static final String PRO_DD_SIZE ="ProDdSize";
	
	public static final String PRO_DD_YSCALE ="ProDdYScale";
	
	public static final String PRO_DD_XSCALE ="ProDdXScale";
	
	public static final String PRO_DD_REAL ="ProDdReal";
	
	public static final String PRO_DD_TITLE ="ProDdTitle";
	
	public static final String PRO_DD_STARTX ="ProDdStartX";
	
	public static final String PRO_DD_ENDX ="ProDdEndx";
	
	public static final String PRO_DD_RANGE ="ProDdRange";
	
	public static final String PRO_DD_STARTY ="ProDdStartY";
	
	public static final String PRO_DD_ENDY ="ProDdEndY";
	
	/** 2D谱数据所在平面的位置信息 */
	private String planeInfo = "";
	
	/** 当前数据索引 */
	private float currIndex = 0;
	/**
	 * 数据显示类
	 */
	public DiagData() {
		// A 0x0 size makes calXAxis, calYAxis and updateXMaxMin return early until a layout
		// supplies a real size.
		this.size = new Dimension(0, 0);
		// Registration is undone in dispose, so every instance must be disposed or the store keeps
		// a reference to it.
		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		ips.addPropertyChangeListener(this);
	}
	
	/**
	 * 配置Model
	 */
	@Override
	public void configureModels() {
		super.configureModels();
		this.figureRender = new DiagFigRender(getListeners());
		this.type = DPElementType.DiagData1D;
	}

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
	public Trace getTrace() {
		return trace;
	}

	public void setTrace(Trace trace) {
		// Only a different trace triggers reset; reset runs before "ProDdData" so listeners see
		// the restored ranges.
		if(this.trace!=trace){
			this.trace = trace;
			this.reset();
			firePropertyChange("ProDdData",null, this.trace);
		}
	}
	
	public int getBaselineStyle() {
		return baselineStyle;
	}

	/**
	 * Only stores the style and reports whether it changed; the y axis is not recomputed here, so
	 * the caller must call calYAxis.
	 */
	public boolean setBaselineStyle(int baselineStyle) {
		if(this.baselineStyle != baselineStyle){
			this.baselineStyle = baselineStyle;
			return true;
		}
		return false;
	}

	public boolean isSpec() {
		return spec;
	}

	public void setIsSpec(boolean spec) {
		if(spec!=this.spec){
			// Switching between spectrum and FID puts the baseline style back to -1.
			this.baselineStyle = -1;
		}
		// Must be assigned before setxUnit, which normalizes the unit with SpecXUnit or FidXUnit
		// depending on isSpec.
		this.spec = spec;
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		String paraSetName = spec?"specshowparas":"fidshowparas";
		ParameterSet set = null;
		// The unit comes from the workspace parameter set's "x_unit" when present, otherwise from
		// the preference default for the mode.
		if(workSpace != null && workSpace.checkNameExist(paraSetName)){
			set = workSpace.getParameterSet(paraSetName);
		}
		
		if(this.isSpec()){
			if(set!=null && set.contains("x_unit")){
				String unit = set.getParameter("x_unit").getStringValue().trim();
				this.setxUnit(unit);
			}else{
				this.setxUnit(DPPrefPageUtil.getValueOfSpecXUnit());
			}
		}else{
			if(set!=null && set.contains("x_unit")){
				String unit = set.getParameter("x_unit").getStringValue().trim();
				this.setxUnit(unit);
			}else{
				this.setxUnit(DPPrefPageUtil.getValueOfFidXUnit());
			}
		}
		
		firePropertyChange("ProDdSpec",null, this.spec);
	}

	public boolean isReal() {
		return real;
	}

	public void setReal(boolean real) {
		boolean old = this.real;
		this.real = real;
		firePropertyChange(PRO_DD_REAL, old, real);
	}

	public float[] getyMaxMin() {
		return this.yMaxMinCurr;
	}

	public void setyMaxMin(float[] yMaxMin) {
		// A {0,0} range is widened to [-10,10] in the caller's own array; the array is kept by
		// reference, not copied.
		if (Arrays.equals(yMaxMin, new float[] { 0f, 0f })) {
			yMaxMin[0] = -10f;
			yMaxMin[1] = 10f;
		}
		yMaxMinForFull = yMaxMin;
		// The current range and the y axis change only when updateYAxis is on and the range
		// differs.
		if (!Arrays.equals(this.yMaxMinCurr, yMaxMin)&&updateYAxis) {
			this.yMaxMinCurr = yMaxMin;
			calYAxis();
		}
	}

	public float[] getxMaxMin() {
		return this.xMaxMinCurr;
	}

	public void setxMaxMin(float[] xMaxMin) {
		if (!Arrays.equals(xMaxMinCurr, xMaxMin)) {
			// When calXAxis gets past its checks it recomputes xMaxMinCurr from startX/endX
			// through initxMaxMin, so the array stored here is then replaced.
			xMaxMinCurr = xMaxMin;
			this.calXAxis();
		}
	}

	protected void initxMaxMin() {
		if (xUnit == null) {
			return;
		}
		// Converts the index window [startX, endX] into axis units: non-index units use stride,
		// frqb and refFrq; the index unit uses stride only.
		if (!SpecXUnit.isIndex(xUnit)) {
			this.xMaxMinCurr = UnitConverter.getXAxisMaxMinSpec(this.xUnit,
					this.stride, this.frqb, this.refFrq, new float[] {
							this.startX, this.endX});
		} else {
			this.xMaxMinCurr = UnitConverter.getXAxisMaxMinFid(this.xUnit,
					this.stride, new float[] { this.startX, this.endX });
		}
	}
	/**
	 * 获得数据点数
	 * @return
	 */
	public int getDataSize() {
		return trace.getRealData().length;
	}

	/** 显示该屏数据的大小 */
	public Dimension getSize() {
		return size;
	}

	public void setSize(Dimension size) {
		// setEnd(false,false) before the recalculation and setEnd(true,true) in finally produce
		// one "ProDdEnd" event after both axes and the offset are updated, even if a step throws.
		if (this.size == null || !this.size.equals(size)) {
			this.size = size;
			try {
				this.setEnd(false, false);
				this.calYAxis();
				this.calXAxis();
				fireYOffset();
			} finally {
				this.setEnd(true, true);
			}
		}
	}

	public float getStride() {
		return stride;
	}

	public void setStride(float stride) {
		if (this.stride != stride) {
			this.stride = stride;
			calXAxis();
		}
	}
	public void setFrqb(float frqb) {
		// Stores the value without recomputing the x axis.
		this.frqb = frqb;
	}
	
	public float getFrqb() {
		return frqb;
	}
	
	public float getRefFrq() {
		return refFrq;
	}

	public void setRefFrq(float refFrq) {
		if(this.refFrq != refFrq){
			// Takes the full range before and after the change and shifts the current window by
			// the difference of their minima, e.g. a raw min going from 2.0 to 2.5 moves [3,5] to
			// [3.5,5.5].
			float[] oldXMaxMin = getRawXMaxMin();
			this.refFrq = refFrq;
			float[] newXMaxMin = getRawXMaxMin();

			if(oldXMaxMin!=null && newXMaxMin!=null){
				float offset = newXMaxMin[0] - oldXMaxMin[0];
				if(this.xMaxMinCurr!=null){
					this.xMaxMinCurr[0] +=offset;
					this.xMaxMinCurr[1] +=offset;
				}
			}
			
			this.calXAxis();
		}
	}
	
    /**
     * 设置数据显示区域的范围
     */
	@Override
	public void setLayout(Rectangle layout) {
		super.setLayout(layout);
		// The layout's size feeds setSize, which recomputes both axes.
		setSize(layout.getSize());
	}

	public Map<String, Float> getYAxis() {
		return yAxis;
	}

	public void setUpdateXAxis(boolean needReset) {
		this.updateXAxis = needReset;
	}
	
	public void setUpdateYAxis(boolean updateYAxis) {	
		this.updateYAxis = updateYAxis;
	}	
	
	public void calYAxis() {
		// yMaxMinCurr must already be set (through setyMaxMin), because it is read without a null
		// check.
		if (this.yScale == 0 || size == null || size.height <= 0)
			return;
		if (updateYAxis) {
			Map<String, Float> old = this.yAxis;
			
			this.coorHelper = CoordinateTf.getCoordinateHelper(this.spec, this.yMaxMinCurr[0],this.yMaxMinCurr[1], this.size.height, this.baselineStyle );
			
			// The axis covers the height minus twice the helper's "span", over the helper's
			// "range" divided by yScale, e.g. height 400 and span 20 give 360 px, and range 100 at
			// yScale 2 gives 50. The helper entries are then merged into the same map.
			this.yAxis = AxisUtils.getAxis(Math.round((this.size.height - (this.coorHelper.get("span")*2))), 0, (this.coorHelper.get("range") / this.yScale));
			this.yAxis.putAll(this.coorHelper);
			
			firePropertyChange("ProYaxis",old, this.yAxis);
		}
	}

	public Map<String, Float> getXAxis() {
		return this.xAxis;
	}

	public void calXAxis() {
		// Needs a trace with data, a positive width, a non-zero stride and a unit; otherwise the
		// axis is left as it is.
		if (this.trace == null || this.getDataSize() == 0
				|| size == null || size.width <= 0 || this.stride == 0 || this.xUnit == null)
			return;
		Map<String, Float> old = this.xAxis;
		this.initxMaxMin();
		// Max is passed before min, so the axis runs from xMaxMinCurr[1] to xMaxMinCurr[0].
		this.xAxis = AxisUtils.getAxis(this.size.width, this.xMaxMinCurr[1],this.xMaxMinCurr[0]);
		firePropertyChange("ProXaxis",old, this.xAxis);
	}

	public void setXAxis(Map<String, Float> axis) {
		// Replaces the axis directly, with no recomputation from the range.
		Map xAxis = this.xAxis;
		this.xAxis = axis;
		firePropertyChange("ProXaxis",xAxis, axis);
	}

	public String getxUnit() {
		return xUnit;
	}

	public void setxUnit(String xUnit) {
		// The unit string is normalized through the enum of the current mode, so isSpec must
		// already be correct.
		if(this.isSpec())
			xUnit = SpecXUnit.getUnit(xUnit).toString();
		else
			xUnit = FidXUnit.getUnit(xUnit).toString();
		
		if(this.xUnit==null || !this.xUnit.equals(xUnit)){
			String old = this.xUnit;
			this.xUnit = xUnit;
			updateXMaxMin();
			calXAxis();
			// The same event name "fid_x_unit" is used in both spectrum and FID mode.
			firePropertyChange("fid_x_unit", old,this.xUnit);
		}
		
	}
	
	public void updateXMaxMin(){
		// Index units and a zero width leave the range alone until initxMaxMin runs inside
		// calXAxis.
		if (!SpecXUnit.isIndex(this.xUnit)) {
			if(this.size.width==0)
				return;
			this.xMaxMinCurr = UnitConverter.getXAxisMaxMinSpec(this.xUnit,
					this.stride, this.frqb, this.refFrq, new float[] {
							this.startX, this.endX});
		}
	}

	public Map<String, Float> getCoorHelper() {
		return coorHelper;
	}
	
	public double getYScale() {
		return yScale;
	}

	public void setYScale(double yScale) {
			// No change check: the axis is recomputed and the event fires on every call.
			double old = this.yScale;
			this.yScale = yScale;
			this.calYAxis();
			firePropertyChange(PRO_DD_YSCALE, old, this.yScale);
	}

	public double getXScale() {		
		// Original span divided by visible span, e.g. 1024 points (0..1023.999) viewed over
		// 256..768 gives about 2.
		return (getOriginalEndX()-getOriginalStartX())/(endX-startX);
	}
	
	public float getYOffsetS() {
		return yOffsetS;
	}

	public void setYOffsetS(float offsetY) {
		this.yOffsetS = offsetY;
		fireYOffset();
	}
	
	public int getYOffset(){
		// yOffsetS is a fraction of the height, e.g. 0.25 with a height of 400 gives 100 px.
		return Math.round(this.yOffsetS*this.size.height);
	}

	public void appendYOffsetS(float appendOffsetYS) {
		this.setYOffsetS(this.yOffsetS + appendOffsetYS);
	}
	
	private void fireYOffset(){
		// The old value is always Integer.MAX_VALUE, so listeners cannot read the previous offset
		// from the event.
		firePropertyChange("ProDdOffsety", Integer.MAX_VALUE,getYOffset());
	}
	
	/**
	 * 重置x轴范围，y轴范围、缩放比例scale 和 offset
	 */
	public void reset(){		
		if(updateXAxis){
			// Restores the original index bounds (which recomputes the axis), clears the current
			// range and rebuilds it from those bounds. setxRange ignores spans under 1, e.g. a
			// single point gives 0..0.999.
			this.setxRange(this.getOriginalStartX(), this.getOriginalEndX());
			this.setxMaxMin(null);
			this.initxMaxMin();
		}
		if(updateYAxis){
			// The full y range comes back first, so the calYAxis inside setYScale uses it.
			this.resetYMaxMin();
			this.setYScale(1);
			this.setYOffsetS(0);
		}
	}
	
    /**
     * 只重置y轴范围
     */
    public void resetYMaxMin(){
    	// Copies the reference only; the y axis is not recomputed here.
    	this.yMaxMinCurr = yMaxMinForFull;
    }
    
	/**
	 * 获得最初的横轴值，有扫描频率
	 */
	public float[] getRawXMaxMin() {
		if (xUnit == null) 
			return null;
		
		float[] rawXMaxMin;
		if (!SpecXUnit.isIndex(this.xUnit)) {
			// Covers indices 0 to dataSize-1 in the current unit; returns null while no unit is
			// set.
			rawXMaxMin = UnitConverter.getXAxisMaxMinSpec(
					this.xUnit, this.stride, this.frqb, this.refFrq,new float[] {0f, this.getDataSize() - 1 });
		} else {
			rawXMaxMin = UnitConverter.getXAxisMaxMinFid(this.xUnit, this.stride, new float[] { 0f, this.getDataSize() - 1 });
		}
		return rawXMaxMin;
	}

	/**
	 * 检查是否有缩放需要重置
	 */
	public boolean checkNeedResetX(){
		// True as soon as the x window, the y offset or the y scale differ from their defaults, so
		// y changes count as well.
		if(this.startX == this.getOriginalStartX() && this.endX == this.getOriginalEndX() && this.yOffsetS == 0 && this.yScale == 1)
			return false;
		else
			return true;
	}
	
	/** 获得当前数据x范围的最小值 */
	public float getStartX() {
		return startX;
	}
	
	public void setStartX(float startX) {
		// Clamped only from above, to the last index, e.g. 1023 for 1024 points; the axis is not
		// rebuilt here.
		if(startX > this.getDataSize()-1)
			startX = this.getDataSize()-1;
		float oldValue = this.startX;
		this.startX = startX;
		this.updateXMaxMin();
		firePropertyChange(PRO_DD_STARTX, oldValue, startX);
	}

	/** 获得当前数据x范围的最大值 */
	public float getEndX() {
		return endX;
	}
	
	public void setEndX(float endX) {
		// Clamped only from below, to 1.
		if(endX < 1)
			endX = 1;
		float oldValue = this.endX;
		this.endX = endX;
		this.updateXMaxMin();
	    firePropertyChange(PRO_DD_ENDX, oldValue, endX);
	}
	
	/**
	 * 设定x轴范围
	 */
	public void setxRange(float startX,float endX) {
		// Spans under one point, such as (10, 10.5), are ignored without an event.
		if(endX - startX < 1)
			return;
		
		if(this.startX != startX || this.endX != endX){
			this.startX =startX;
			this.endX = endX;
			this.calXAxis();
			firePropertyChange(PRO_DD_RANGE, 0, 1);
		}
	}

	public boolean isEnd() {
		return end;
	}
	
	/**
	 * 设置是否是将x范围动态压缩到中心位置
	 * @param end
	 */
	public void setEnd(boolean end,boolean fireSignal) {
		boolean old = this.end;
		this.end = end;
		// "ProDdEnd" fires only on a change from false to true with fireSignal set.
		if(!old && this.end && fireSignal)
			firePropertyChange("ProDdEnd",old, end);			
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// 用户更改谱图X轴单位首选项后
        switch (event.getProperty()) {	       
        // Each mode reacts only to its own preference key; the other key is ignored.
        case "spec_x_unit":
			if (this.isSpec()) {
				this.setxUnit((String)event.getNewValue());
			}
			break;
        case "fid_x_unit":
			if (!this.isSpec()) {
				this.setxUnit((String)event.getNewValue());
			}
			break;
		default:
			break;
	    }
	}

	@Override
	public void addChild(DPElement child) {
		// Element_Add fires only when the child was actually inserted.
		if(addOneChild(child))
			firePropertyChange("Element_Add",null,child);
	}
	
	/**
	 * 增加多个子对象
	 */
	public void addChildren(List<? extends DPElement> children){
		for(DPElement child : children){
			this.addOneChild(child);
		}
		// Fires once for the whole list, even if some children were rejected.
		firePropertyChange("Element_Add",null,children);
	}

	private boolean addOneChild(DPElement child){
		try {
			// The peak goes in after the last peak whose getIndex is not larger than its own,
			// stopping at the first larger one, e.g. with peaks 10 and 30 a new 20 goes right
			// after 10. Equal indices go after the existing ones. Positions count non-peak
			// children too.
			if(child.getType().equals(DPElementType.Peak)){
				Bundle bundle = Platform.getBundle("com.solrotra.nmr.analysis.peak");
				// Without the peak bundle the peak is rejected and false is returned.
				if(bundle==null)
					return false;
				@SuppressWarnings("rawtypes")
				Class peakClazz = bundle.loadClass("com.solrotra.nmr.analysis.peak.model.Peak");
				Method indexMethod = peakClazz.getMethod("getIndex");
				int childIndex = (int) indexMethod.invoke(child);
				int pos = -1;
				for (int i = 0; i < this.getChildren().size(); i++) {
					if(this.getChildren().get(i).getType().equals(DPElementType.Peak) ){
						int index = (int) indexMethod.invoke(this.getChildren().get(i));
						if(index > childIndex){
							break;
						}else{
							pos = i;
						}
					}
				}
				this.getChildren().add(pos+1, child);
				child.setParent(this);
				return true;
			}
			else if(child.getType().equals(DPElementType.Integral)){		    
				// Integrals are ordered the same way by getStartIndex, and are rejected when their
				// bundle is absent.
				Bundle bundle = Platform.getBundle("com.solrotra.nmr.analysis.integration");
				if(bundle!=null){
					@SuppressWarnings("rawtypes")
					Class peakClazz = bundle.loadClass("com.solrotra.nmr.analysis.integration.model.Integration");
					Method indexMethod = peakClazz.getMethod("getStartIndex");
					int childIndex = (int) indexMethod.invoke(child);
					int pos = -1;
					for (int i = 0; i < this.getChildren().size(); i++) {
						if(this.getChildren().get(i).getType().equals(DPElementType.Integral) ){
							int index = (int) indexMethod.invoke(this.getChildren().get(i));
							if(index > childIndex){
								break;
							}else{
								pos = i;
							}
						}
					}
					this.getChildren().add(pos+1, child);
					child.setParent(this);
					return true;
				}else{
					return false;
				}
			}else{
				// Any other type is appended at the end.
				this.getChildren().add(child);
				child.setParent(this);
				return true;
			}
			
		} catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			// Any reflection failure is logged and the child is not added.
			NmrDPLog.proLogger().error(e.getMessage());
			return false;
		}
	}
	/**
	 * 包含某个类型的对象
	 * @param clazz
	 * @return
	 */
	public <T> boolean contains(Class<T> clazz){
		 if(hasChildren()) {
			 for (DPElement dpe : this.getChildren()) {
				// isInstance also matches subclasses.
				if(clazz.isInstance(dpe))
					return true;
			}
		 }
		 return false;
	}
	/**
	 * 包含某个类型的对象
	 * @param type
	 * @return
	 */
	public boolean contains(DPElementType type){
		 if(hasChildren()){
			 for (DPElement dpe : this.getChildren()) {
				if(dpe.getType().equals(type))
					return true;
			}
		 }
		 return false;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	/**
	 * 在数据发生x轴转换后，getStartX的最小值
	 * @return
	 */
	public float getOriginalStartX() {
		// The base lower bound is index 0; MultiSpecDiagData overrides both bounds.
		return 0;
	}

	/**
	 * 在数据发生x轴转换后，getEndX的最大值
	 * @return
	 */
	public float getOriginalEndX() {
		// Stays just below dataSize, e.g. 1023.999 for 1024 points.
		return (float) (this.getDataSize()-0.001);
	}

	public String getPlaneInfo() {
		return planeInfo;
	}

	public void setPlaneInfo(String planeInfo) {
		this.planeInfo = planeInfo;
	}

	public float getIndex() {
		return currIndex;
	}

	public void setIndex(float index) {
		currIndex = index;
	}
	
	@Override
	public void dispose() {
		this.trace = null;
		this.coorHelper =null;
		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		// Undoes the constructor's listener registration.
		ips.removePropertyChangeListener(this);
		super.dispose();
	}
	
}
