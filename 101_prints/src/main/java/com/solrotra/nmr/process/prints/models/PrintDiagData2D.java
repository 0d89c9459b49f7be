/*
 * Holds the state of a printable 2D spectrum plot: the spectrum data, the shown index window
 * (startX..endX over points, startY..endY over traces), unit and reference settings, and computed
 * contours, levels and image data. Setters that change the window, units, strides or reference
 * frequencies rebuild the x and y axis maps through initMaxMin and AxisUtils. They also fire
 * property events that axis and projection elements listen for. Pixel and index conversions scale
 * the layout size by the current window span, so the window and layout should be set before
 * converting.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.layouts.AxisUtils;
import com.solrotra.nmr.process.diagram.others.UnitConverter;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil;
import com.solrotra.nmr.process.diagram2d.figure.helper.DiagFigure2DType;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagData2DChildrenLayout;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.diagram2d.others.Messages;

import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Path;

public class PrintDiagData2D extends DPElement {

	public static final String PRO_CHANGE_RANGE = "proChangeRange";
	public static final String PRO_CHANGE_XSTART = "proChangeXStart";
	public static final String PRO_CHANGE_XEND = "proChangeXEnd";
	public static final String PRO_CHANGE_YSTART = "proChangeYStart";
	public static final String PRO_CHANGE_YEND = "proChangeYEnd";
	public static final String PRO_REFRESH = "refresh";
	public static final String PRO_DIAGFIGURE_TYPE = "proDiagFigureType";
	public static final String PRO_LEVEL_DISPLAY = "levelDisplay";
	public static final String PRO_LINE_SVG = "lineSVG";
	
	// 2: real data, otherwise imaginary data
	private int mode = 2;
	private Path[] contours;
	private float[] levels;
	private ImageData imageData;

	private float[] maxMin;
	protected boolean needCalculate = false;
	private float refFrq;
	private float refFrq1;
	private float stride;
	private float stride1;
	private float frqb;
	private float frqb1;
	private int levelDisplay = 16;
	private ContourUtil.Sign sign = ContourUtil.Sign.POS_NEG;
	private float startX;
	private float endX;
	private float startY;
	private float endY;
	private String unit = SpecXUnit.ppm.name();
	private String yUnit = SpecXUnit.ppm.name();
	private Map<String, Float> yAxis;
	private Map<String, Float> xAxis;

	/**
	 * Upper bound for levelDisplay; changing it through setLevelCount flags needCalculate.
	 */
	private int levelCount = 24;
	private boolean initialized = false;
	private boolean isDosy = false;
	private boolean end=true;
	private boolean dataChange=false;
	
	private DiagData2DChildrenLayout childrenLayout = new DiagData2DChildrenLayout();
	
	private DiagFigure2DType diagFigure2DType = DiagFigure2DType.CONTOUR;
	private int bitmapLevel = 4;
	private float verticalScale = 1.0F;
	private SpectrumData specData;
	
	private Float lineWidthSVG = 1.0F;
	private boolean illustration = false;
	private String title = "";
	@Override
	public void configureModels() {
		super.configureModels();
		// The renderer is built from the listeners registered at this point.
		figureRender = new DiagFigRender2D(getListeners());
		type = DPElementType.DiagData2D;
	}
	
	
	public boolean isEnd() {
		return end;
	}


	/**
	 * Fires "ProDdEnd" only on a false-to-true change with fireSignal set; setting true when
	 * already true, or any change to false, fires nothing.
	 */
	public void setEnd(boolean end,boolean fireSignal) {
		boolean oldEnd=this.end;
		this.end = end;
		if(!oldEnd&&end&&fireSignal){
			firePropertyChange("ProDdEnd", false, true);
		}
	}


	public boolean isDosy() {
		return isDosy;
	}

	public void setDosy(boolean isDosy) {
		this.isDosy = isDosy;
	}

	public float[] getMaxMin() {
		return maxMin;
	}

	/**
	 * Stores max first, then min, taken from the real part when mode is 2 and from the imaginary
	 * part otherwise; spectrum data must already be set.
	 */
	public void setMaxMin() {
		if(2==mode){				
			setMaxMin(new float[] { getDatas().getMaxReal(), getDatas().getMinReal() });
		}else {			
			setMaxMin(new float[] { getDatas().getMaxImag(), getDatas().getMinImag() });
		}
	}

	public void setMaxMin(float[] maxMin) {
		this.maxMin = maxMin;
	}

	public int getLevelCount() {
		return levelCount;
	}

	/**
	 * Only a real change flags needCalculate, so passing the same count leaves the computed
	 * contours as they are.
	 */
	public void  setLevelCount(int levelCount) {
		if(levelCount!=this.levelCount){
			this.levelCount = levelCount;
			 needCalculate=true;
		}
	}
	public void setData(SpectrumData data) {
		if(specData!=data){
			specData=data;			
		}
	}

	public SpectrumData getDatas() {
		if(this.specData!=null){
			return specData;
		}
		return null;
	}

	public int getTraceNum() {
		if (getDatas()!= null) {
			return getDatas().getTraceNum();
		}
		return -1;
	}

	/**
	 * Returns -1 when there is no data or no first trace, since the caught exceptions cover both
	 * cases.
	 */
	public int getTraceLength() {
		try {
			return getDatas().getTrace(0).getRealData().length;
		} catch (NullPointerException | IndexOutOfBoundsException e) {
			return -1;
		}
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Accepts indexes in the half-open ranges [0, trace length) and [0, trace count); with no
	 * traces or empty traces it returns false.
	 */
	public boolean indexIsAvailable(float xIndex, float yIndex) {

		int traceNum = DiagDataUtils2D.getTraceNum(getDatas());
		int traceLength = DiagDataUtils2D.getTraceLength(getDatas());
		if (traceNum > 0 && traceLength > 0) {
			if (xIndex >= 0 && xIndex < traceLength && yIndex >= 0 && yIndex < traceNum) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true when the index lies inside the shown window, bounds included.
	 */
	public boolean isIndexBeyondRegion(float xIndex, float yIndex) {
		if (startX <= xIndex && xIndex <= endX && startY <= yIndex && yIndex <= endY) {
			return true;
		}
		return false;
	}

	/**
	 * The ends stop 0.0001 short of the counts so the window stays within the last index; for
	 * example, 1024 points and 256 traces give x 0..1023.9999 and y 0..255.9999. Empty data leaves
	 * the window unchanged.
	 */
	public void resetShowRange() {
		int traceNum = DiagDataUtils2D.getTraceNum(getDatas());
		int traceLength = DiagDataUtils2D.getTraceLength(getDatas());
		if (traceNum > 0 && traceLength > 0) {
			this.setShowIndexRange(0, traceLength - 0.0001f, 0, traceNum - 0.0001f);
		}
	}

	/**
	 * Scales the window by the ratio of new to old counts; for example, going from 512 to 1024
	 * points doubles endX from 511.9999 to about 1023.9998, and the setters then clamp against the
	 * data's current sizes. A zero old count gives an infinite or NaN ratio.
	 */
	public void reCalShowRange(int oldPointNum, int newPointNum, int oldTraceNum, int newTraceNum) {

		if (oldPointNum != newPointNum || oldTraceNum != newTraceNum) {
			float ratio1 = (float) (newPointNum * 1.0 / oldPointNum);
			float ratio2 = (float) (newTraceNum * 1.0 / oldTraceNum);
			setShowIndexRange(startX * ratio1, endX * ratio1, startY * ratio2, endY * ratio2);
		}

	}

	public boolean checkNeedReset() {
		int traceNum = this.getTraceNum();
		int traceLength = this.getTraceLength();

		if (startX != 0 && endX != traceLength - 0.0001f && startY != 0 && endY != traceNum - 0.0001f) {
			return true;
		}
		return false;

	}

	public boolean isNeedCalculate() {
		return needCalculate;
	}

	public void setNeedCalculate(boolean needCalculate) {
		this.needCalculate = needCalculate;
	}

	/**
	 * Leaves the previous axis in place when there is no data, no trace or zero layout width; the
	 * "ProXaxis" event it fires is what PrintHorizontalAxis applies.
	 */
	public void setXAxis() {
		if (getDatas() == null || getDatas().getTraceNum() <= 0 || this.getLayout().width<=0) {
			return;
		}
		Map<String, Float> old = this.xAxis;
		float[] xMaxMin = initMaxMin(true);
		if (xMaxMin != null) {
			// AxisUtils gets the second element of the unit range before the first.
			this.xAxis = AxisUtils.getAxis(this.getLayout().width, xMaxMin[1], xMaxMin[0]);
			firePropertyChange("ProXaxis", old, this.xAxis);
		}
	}

	public Map<String, Float> getYAxis() {
		return yAxis;
	}

	public void setYAxis() {
		// Same guard as setXAxis, but on the point count and the layout height.
		if (getDatas() == null || getDatas().getPointNum() <= 0 || this.getLayout().height<=0) {
			return;
		}
		Map<String, Float> old = this.yAxis;
		float[] yMaxMin = initMaxMin(false);
		if (yMaxMin != null) {
			this.yAxis = AxisUtils.getAxis(this.getLayout().height, yMaxMin[1], yMaxMin[0]);
			if (isDosy) {
				this.yAxis.put("span", 30.0f);
				this.yAxis.put("scale", 1.0f);
			}
			
			firePropertyChange("ProYaxis", old, this.yAxis);
		}
	}
	
	
	@Override
	public void setLayout(Rectangle layout) {
		// Axes and children are recomputed only for a different rectangle; super.setLayout must
		// run first because the axes read the new width and height.
		if(!this.layout.equals(layout)){
			super.setLayout(layout);
			this.setXAxis();
			this.setYAxis();
			childrenLayout.layout(this);
		}
	}
	
	/**
	 * Returns null whenever the x unit is null, even for the y axis. Unless the plot is DOSY, the
	 * y window is mirrored against the trace count: with 256 traces, y 10..100 becomes {155.9999,
	 * 245.9999}.
	 */
	public float[] initMaxMin(boolean isX) {
		if (unit == null) {
			return null;
		}
		if (isX) {
			return UnitConverter.getXAxisMaxMinSpec(unit, stride, frqb, refFrq, new float[] { startX, endX });
		} else {
			float[] reverseStartEndY=null;
			if (!this.isDosy) {
				reverseStartEndY = new float[] { getTraceNum() - 0.0001f-endY,getTraceNum() - 0.0001f-startY};
			} else {
				reverseStartEndY = new float[] { startY, endY };
			}
			return UnitConverter.getXAxisMaxMinSpec(yUnit, stride1, frqb1, refFrq1, reverseStartEndY);
		}
	}

	public float getRefFrq() {
		return refFrq;
	}

	public void setRefFrq(float refFrq) {
		// Float.compare counts a repeated NaN as unchanged and -0.0 versus 0.0 as a change; only a
		// change rebuilds the x axis.
		if (Float.compare(this.refFrq, refFrq) != 0) {
			this.refFrq = refFrq;
			setXAxis();
		}
	}

	public float getRefFrq1() {
		return refFrq1;
	}

	public void setRefFrq1(float refFrq1) {
		if (Float.compare(this.refFrq1, refFrq1) != 0) {
			this.refFrq1 = refFrq1;
			setYAxis();
		}
	}

	public float getStrideX() {
		return stride;
	}

	public float getStrideY() {
		return stride1;
	}

	public float getFrqb() {
		return frqb;
	}

	public void setFrqb(float frqb) {
		this.frqb = frqb;
	}

	public float getFrqb1() {
		return frqb1;
	}

	public void setFrqb1(float frqb1) {
		this.frqb1 = frqb1;
	}

	public float getStartX() {
		return startX;
	}

	/**
	 * Negative starts become 0; there is no upper clamp.
	 */
	public void setStartX(float startX) {
		startX = startX < 0 ? 0 : startX;
		Float oldValue = this.startX;
		this.startX = startX;
		firePropertyChange(PRO_CHANGE_XSTART, oldValue, startX);
	}

	public float getEndX() {
		return endX;
	}

	public void setEndX(float endX) {
		// End is clamped to the trace length minus 0.0001; with no data getTraceLength is -1, so
		// any larger end becomes -1.0001.
		endX = endX > getTraceLength() - 0.0001f ? (getTraceLength() - 0.0001f) : endX;
		Float oldValue = this.endX;
		this.endX = endX;
		firePropertyChange(PRO_CHANGE_XEND, oldValue, endX);
	}

	public float getStartY() {
		return startY;
	}

	public void setStartY(float startY) {
		startY = startY < 0 ? 0 : startY;
		Float oldValue = this.startY;
		this.startY = startY;
		firePropertyChange(PRO_CHANGE_YSTART, oldValue, startY);
	}

	public float getEndY() {
		return endY;
	}

	public void setEndY(float endY) {
		// Same clamp, against the trace count; without data any larger end becomes -1.0001.
		endY = endY > getTraceNum() - 0.0001f ? getTraceNum() - 0.0001f : endY;
		Float oldValue = this.endY;
		this.endY = endY;
		firePropertyChange(PRO_CHANGE_YEND, oldValue, endY);
	}

	/**
	 * Y is set before X, each setter firing its own event, then PRO_CHANGE_RANGE fires, and the
	 * axes are rebuilt last so they see all four new bounds.
	 */
	public void setShowIndexRange(float startX, float endX, float startY, float endY) {
		if (this.startX != startX || this.endX != endX || this.startY != startY || this.endY != endY) {
			setStartY(startY);
			setEndY(endY);
			setStartX(startX);
			setEndX(endX);
			firePropertyChange(PRO_CHANGE_RANGE, 0, 1);
			setXAxis();
			setYAxis();
		}
	}

	public float getStride() {
		return stride;
	}

	public void setStride(float stride) {
		// Compared with !=, so a NaN stride counts as a change on every call.
		if (this.stride != stride) {
			this.stride = stride;
			setXAxis();
		}
	}

	public float getStride1() {
		return stride1;
	}

	public void setStride1(float stride1) {
		if (this.stride1 != stride1) {
			this.stride1 = stride1;
			setYAxis();
		}
	}

	public String getXUnit() {
		return unit;
	}

	/**
	 * A change fires "fid_x_unit", which PrintHorizontalAxis applies, and rebuilds both axes, as
	 * setYUnit does.
	 */
	public void setUnit(String unit) {
		if (this.unit == null || !this.unit.equals(unit)) {
			String oldUnit = this.unit;
			this.unit = unit;

			firePropertyChange("fid_x_unit", oldUnit, unit);
			setXAxis();
			setYAxis();
		}
	}

	public String getYUnit() {
		return yUnit;
	}

	public void setYUnit(String yUnit) {
		if (this.yUnit == null || !this.yUnit.equals(yUnit)) {
			String oldYUnit = this.yUnit;
			this.yUnit = yUnit;
			firePropertyChange("spec_y_unit", oldYUnit, yUnit);
			setXAxis();
			setYAxis();
		}
	}

	public ContourUtil.Sign getSign() {
		return sign;
	}

	public void setSign(ContourUtil.Sign sign) {
		this.sign = sign;
	}

	public int getLevelDisplay() {
		return levelDisplay;
	}

	public void setLevelDisplay(int levelDisplay) {
		// Values outside 1..levelCount are ignored and fire no event.
		if(levelDisplay<=levelCount&&levelDisplay>0){
			int old=this.levelDisplay;
			this.levelDisplay = levelDisplay;
			firePropertyChange(PRO_LEVEL_DISPLAY, old, this.levelDisplay);
		}
		
	}

	/**
	 * Convert pixel point to point format of data.
	 */
	public PrecisionPoint convertPixelPointToDataPoint(Point p) {
		// A reversed window or a null point logs an error and yields (0, 0). For example, width
		// 500 over x 0..1000 gives a scale of 0.5, so pixel x 100 maps to index 200. The y value
		// is not mirrored here, unlike in convertDataPointToPixelPoint.
		if ((endX < startX || endY < startY || p == null)) {
			NmrDPLog.doubleProError(Messages.DiagData2D_initCoordinateError);
			return new PrecisionPoint();
		}
		float xScale = this.getLayout().width * 1.0f / (endX - startX);
		float yScale = this.getLayout().height * 1.0f / (endY - startY);
		float x = p.x / xScale + startX;
		float y = p.y / yScale + startY;

		return new PrecisionPoint(x, y);
	}

	/**
	 * Convert data point (PrecisionPoint float) into pixel point format.
	 */
	public PrecisionPoint convertDataPointToPixelPoint(PrecisionPoint p) {
		// A zero-width window or a null point logs an error and returns null, so callers must
		// check. The y index is mirrored against the trace count: with 256 traces, y 0..256 and
		// height 512, the scale is 2, so index 56 lands at pixel (256-56)*2 = 400.
		if (endX == startX || endY == startY || null == p) {
			NmrDPLog.proLogger().error(Messages.DiagData2D_initCoordinateError);
			return null;
		}
		float xScale = this.getLayout().width * 1.0f / (endX - startX);
		float yScale = this.getLayout().height * 1.0f / (endY - startY);
		float x = (float) ((p.preciseX - startX) * xScale);
		float y = (float) ((getTraceNum() - p.preciseY - startY) * yScale);
		return new PrecisionPoint(x, y);
	}

	/**
	 * Converts a pixel length to index units with the same scale as the point conversions; for
	 * example, 10 pixels at width 500 over a span of 1000 is 20 indexes.
	 */
	public float convertIndexLength(int pixelLength, boolean isX) {
		float length = 0;
		if (isX) {
			float xScale = this.getLayout().width * 1.0f / (endX - startX);
			length = pixelLength / xScale;
		} else {
			float yScale = this.getLayout().height * 1.0f / (endY - startY);
			length = pixelLength / yScale;
		}
		return length;
	}

	/**
	 * Inverse of convertIndexLength, rounded to the nearest pixel: 20 indexes at scale 0.5 give
	 * 10.
	 */
	public int contvertPixelLength(float indexLength, boolean isX) {
		int length = 0;
		if (isX) {
			float xScale = this.getLayout().width * 1.0f / (endX - startX);
			length = Math.round((indexLength * xScale));
		} else {
			float yScale = this.getLayout().height * 1.0f / (endY - startY);
			length = Math.round((indexLength * yScale));
		}
		return length;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public Path[] getContours() {
		return contours;
	}
	/**
	 * Uses isInstance, so children whose class is a subclass of clazz also count.
	 */
	public <T> boolean contains(Class<T> clazz) {
		if (hasChildren()) {
			for (DPElement dpe : getChildren()) {
				if (clazz.isInstance(dpe)) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * The old paths are disposed only when a different array is passed and must not be drawn
	 * afterwards; passing the same array keeps them.
	 */
	public void setContours(Path[] contours) {
		if (this.contours != contours) {
			if (this.contours != null && this.contours.length > 0) {
				for (Path contour : this.contours) {
					contour.dispose();
				}
			}
			this.contours = contours;
		}

	}

	public float[] getLevels() {
		return levels;
	}

	public void setLevels(float[] levels) {
		this.levels = levels;
	}

	public ImageData getImageData() {
		return imageData;
	}

	public void setImageData(ImageData imageData) {
		this.imageData = imageData;
	}
	
	@Override
	public void dispose() {
		imageData=null;
		// Frees the native paths before the base class disposes; the image and spectrum references
		// are dropped.
		if (this.contours != null && this.contours.length > 0) {
			for (Path contour : this.contours) {
				contour.dispose();
			}
		}
		specData=null;
		super.dispose();
	}

	public DiagFigure2DType getDiagFigure2DType() {
		return diagFigure2DType;
	}

	public void setDiagFigure2DType(DiagFigure2DType diagFigure2DType) {
		DiagFigure2DType oldType=this.diagFigure2DType;
		this.diagFigure2DType = diagFigure2DType;
		firePropertyChange(PRO_DIAGFIGURE_TYPE, oldType, diagFigure2DType);
	}

	public int getBitmapLevel() {
		return bitmapLevel;
	}

	public void setBitmapLevel(int bitmapLevel) {
		// Only 1..15 is accepted; the event name PRO_LEVEL_DISPLAY is shared with setLevelDisplay
		// and setVerticalScale.
		if(bitmapLevel>0&&bitmapLevel<16){
			Integer oldLevel=this.bitmapLevel;
			this.bitmapLevel = bitmapLevel;
			firePropertyChange(PRO_LEVEL_DISPLAY, oldLevel, bitmapLevel);
		}
	}

	public float getVerticalScale() {
		return verticalScale;
	}

	public void setVerticalScale(float verticalScale) {
		Float oldValue=this.verticalScale;
		this.verticalScale = verticalScale;
		firePropertyChange(PRO_LEVEL_DISPLAY, oldValue, verticalScale);
	}

	@Override
	public DPElement clone() throws CloneNotSupportedException {
		PrintDiagData2D diagData2D=(PrintDiagData2D) super.clone();
		// Array clones are shallow: the copy's contours array holds the same Path objects, so
		// disposing paths through either element affects both. The copy starts without image data.
		diagData2D.levels=levels==null?null:levels.clone();
		diagData2D.contours=contours==null?null:contours.clone();
		diagData2D.maxMin=maxMin==null?null:maxMin.clone();
		diagData2D.imageData=null;
		return diagData2D;
	}


	public Float getLineWidthSVG() {
		return lineWidthSVG;
	}


	public void setLineWidthSVG(Float lineWidthSVG) {
		this.lineWidthSVG = lineWidthSVG;
		// The old value passed is always 0.
		firePropertyChange(PRO_LINE_SVG, 0, lineWidthSVG);
	}


	public boolean isIllustration() {
		return illustration;
	}


	public void setIllustration(boolean illustration) {
		this.illustration = illustration;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}
	
}
