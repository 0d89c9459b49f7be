/*
 * Models one 2D spectrum plot. It holds the spectrum data, the visible window expressed as point
 * indices (X) and trace indices (Y), and the calibration values for each axis. It also caches
 * render results: contour paths, levels and bitmap data. Changes to the range, unit, stride or
 * reference frequency rebuild the axis tick maps from the current layout size and fire property
 * events for the figure. Pixel/index conversions scale the visible span by the layout width or
 * height, and the Y axis is mirrored against the trace count.
 */
package com.solrotra.nmr.process.diagram2d.model;

import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.layouts.AxisUtils;
import com.solrotra.nmr.process.diagram.others.UnitConverter;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil;
import com.solrotra.nmr.process.diagram2d.figure.helper.DiagFigure2DType;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagData2DChildrenLayout;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.diagram2d.others.Messages;

import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Path;

public class DiagData2D extends DPElement {

	/**
	 * A value of 2 makes setMaxMin() read the real extremes; any other value makes it read the
	 * imaginary extremes.
	 */
	private int mode = 2;

	/**
	 * These paths belong to this model and are disposed when they are replaced or when the model
	 * is disposed.
	 */
	private Path[] contours;

	private float[] levels;

	/**
	 * Accepted only in the range 1..levelCount; see setLevelDisplay.
	 */
	private int levelDisplay = 16;

	private ContourUtil.Sign sign = ContourUtil.Sign.POS_NEG;
	private int levelCount = 24;

	private boolean needCalLevels = false;

	/**
	 * Set when the level count changes and cleared by callers through setNeedCalContours once the
	 * contours have been rebuilt.
	 */
	protected boolean needCalContours = false;

	private ImageData imageData;

	private float[] maxMin;

	/**
	 * The X-axis calibration (refFrq, stride, frqb) and its Y counterparts with the "1" suffix are
	 * passed to UnitConverter in initMaxMin.
	 */
	private float refFrq;

	private float refFrq1;

	private float stride;
	
	private float stride1;

	private float frqb;

	private float frqb1;

	/**
	 * These are visible point indices. setEndX keeps endX 0.0001 below the trace length, so it
	 * stays a valid index.
	 */
	private float startX;
	private float endX;

	/**
	 * These are visible trace indices. setEndY keeps endY 0.0001 below the trace count.
	 */
	private float startY;
	private float endY;

	private String unit = SpecXUnit.ppm.name();

	private String yUnit = SpecXUnit.ppm.name();

	/**
	 * These hold the tick maps from AxisUtils. They are null until the first successful
	 * setXAxis/setYAxis.
	 */
	private Map<String, Float> yAxis;
	private Map<String, Float> xAxis;

	private boolean initialized = false;

	/**
	 * This is false while setLayout recomputes the axes; moving it back to true fires "ProDdEnd"
	 * once.
	 */
	private boolean end = true;

	private String planeInfo = "";

	public boolean isEnd() {
		return end;
	}

	/**
	 * The event fires only on a false-to-true change, and only when isFire is true.
	 */
	public void setEnd(boolean end, boolean isFire) {
		boolean oldEnd = this.end;
		this.end = end;
		if ((!oldEnd) && end && isFire) {
			firePropertyChange("ProDdEnd", false, true);
		}
	}

	public static final String PRO_CHANGE_RANGE = "proChangeRange";
	public static final String PRO_CHANGE_XSTART = "proChangeXStart";
	public static final String PRO_CHANGE_XEND = "proChangeXEnd";
	public static final String PRO_CHANGE_YSTART = "proChangeYStart";
	public static final String PRO_CHANGE_YEND = "proChangeYEnd";
	public static final String PRO_DIAGFIGURE_TYPE = "proDiagFigureType";
	public static final String PRO_LEVEL_DISPLAY = "levelDisplay";

	private DiagData2DChildrenLayout childrenLayout = new DiagData2DChildrenLayout();

	private DiagFigure2DType diagFigure2DType = DiagFigure2DType.CONTOUR;

	private int bitmapLevel = 4;
	
	private float verticalScale = 1.0f;

	/**
	 * Installs the 2D renderer, which shares this element's listeners, and tags the element as
	 * DiagData2D.
	 */
	@Override
	public void configureModels() {
		super.configureModels();
		this.figureRender = new DiagFigRender2D(getListeners());
		this.type = DPElementType.DiagData2D;
	}

	public float[] getMaxMin() {
		return maxMin;
	}

	/**
	 * Requires data to be set; the result array is ordered {max, min}.
	 */
	public void setMaxMin() {
		if (2 == mode) {
			setMaxMin(new float[] { getDatas().getMaxReal(),
					getDatas().getMinReal() });
		} else {
			setMaxMin(new float[] { getDatas().getMaxImag(),
					getDatas().getMinImag() });
		}
	}

	public void setMaxMin(float[] maxMin) {
		this.maxMin = maxMin;
	}

	public int getLevelCount() {
		return levelCount;
	}

	/**
	 * Any real change marks the contours for recalculation; setting the same value has no effect.
	 */
	public void setLevelCount(int levelCount) {
		if (levelCount != this.levelCount) {
			this.levelCount = levelCount;
			needCalContours = true;
		}
	}

	private SpectrumData specData;

	/**
	 * data must be non-null, because planeInfo is refreshed from it on every call, even when it is
	 * the same object.
	 */
	public void setData(SpectrumData data) {
		if (this.specData != data) {
			this.specData = data;
		}
		this.planeInfo = data.getPlaneInfoFor3D();
	}

	public SpectrumData getDatas() {
		if (specData != null) {
			return specData;
		}
		return null;
	}

	public int getTraceNum() {
		if (this.getDatas() != null) {
			return this.getDatas().getTraceNum();
		}
		return -1;
	}

	/**
	 * If reading the first trace throws NullPointerException or IndexOutOfBoundsException, the
	 * method reports -1.
	 */
	public int getTraceLength() {
		try {
			return this.getDatas().getTrace(0).getRealData().length;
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
	 * Both ranges are half-open. With a trace length of 1024, xIndex 1023.5 is accepted and 1024
	 * is rejected; an empty data set always yields false.
	 */
	public boolean indexIsAvailable(double xIndex, double yIndex) {
		int traceNum = DiagDataUtils2D.getTraceNum(getDatas());
		int traceLength = DiagDataUtils2D.getTraceLength(getDatas());
		if (traceNum > 0 && traceLength > 0) {
			if (xIndex >= 0 && xIndex < traceLength && yIndex >= 0
					&& yIndex < traceNum) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Returns true when the point lies inside the closed visible window
	 * [startX,endX]×[startY,endY].
	 */
	public boolean isIndexBeyondRegion(float xIndex, float yIndex) {
		if (startX <= xIndex && xIndex <= endX && startY <= yIndex
				&& yIndex <= endY) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The ends sit 0.0001 below the counts. For example, with 1024 points the window becomes
	 * 0..1023.9999, which still passes indexIsAvailable.
	 */
	public void resetShowRange() {
		int traceNum = DiagDataUtils2D.getTraceNum(getDatas());
		int traceLength = DiagDataUtils2D.getTraceLength(getDatas());
		if (traceNum > 0 && traceLength > 0) {
			this.setShowIndexRange(0, traceLength - 0.0001f, 0,
					traceNum - 0.0001f);
		}
	}

	/**
	 * Scales the window in proportion to the new sizes. For example, going from 1024 to 2048
	 * points maps startX 100 and endX 500 to 200 and 1000. setEndX then clamps against the current
	 * trace length.
	 */
	public void reCalShowRange(int oldPointNum, int newPointNum,
			int oldTracNum, int newTracNum) {
		if (oldPointNum != newPointNum || oldTracNum != newTracNum) {
			float ratio1 = (float) (newPointNum * 1.0 / oldPointNum);
			float ratio2 = (float) (newTracNum * 1.0 / oldTracNum);
			this.setShowIndexRange(startX * ratio1, endX * ratio1, startY
					* ratio2, endY * ratio2);
		}
	}

	public boolean checkNeedReset() {
		int traceNum = this.getTraceNum();
		int traceLength = this.getTraceLength();
		// All four bounds must differ from the full-range values for the result to be true.
		if (startX != 0 && endX != traceLength - 0.0001f && startY != 0 && endY != traceNum - 0.0001f) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isNeedCalContours() {
		return needCalContours;
	}

	public void setNeedCalContours(boolean needCalculate) {
		this.needCalContours = needCalculate;
	}

	/**
	 * The method skips the work when there are no traces or the layout has zero width. Data must
	 * be set. An axis is built only when initMaxMin returns a range.
	 */
	public void setXAxis() {
		if (this.getDatas().getTraceNum() <= 0
				|| this.getLayout().width == 0) {
			return;
		}
		Map<String, Float> old = xAxis;
		float[] f = initMaxMin(true);
		if (f != null) {
			xAxis = AxisUtils.getAxis(this.getLayout().width, f[1], f[0]);
			firePropertyChange("ProXaxis", old, xAxis);
		}
	}

	public Map<String, Float> getYAxis() {
		return yAxis;
	}

	/**
	 * Unlike the X guard, this guard checks the point count and the layout height.
	 */
	public void setYAxis() {
		if (this.getDatas().getPointNum() <= 0
				|| this.getLayout().height == 0) {
			return;
		}
		Map<String, Float> old = yAxis;
		float[] f = initMaxMin(false);
		if (f != null) {
			yAxis = AxisUtils.getAxis(this.getLayout().height, f[1], f[0]);
			firePropertyChange("ProYaxis", old, yAxis);
		}
	}

	/**
	 * The end flag brackets the axis rebuild, so listeners see a single "ProDdEnd" after both axes
	 * are updated, even if one of them throws. The children are laid out afterwards, and only when
	 * the bounds really changed.
	 */
	@Override
	public void setLayout(Rectangle layout) {
		if (!this.layout.equals(layout)) {
			try {
				setEnd(false, false);
				super.setLayout(layout);
				this.setXAxis();
				this.setYAxis();
			} finally {
				setEnd(true, true);
			}
			childrenLayout.layout(this);
		}
	}

	/**
	 * Returns null when there is no X unit, and callers then leave their axis unchanged. The Y
	 * branch also depends on this X unit check.
	 */
	public float[] initMaxMin(boolean isX) {
		if (this.unit == null) {
			return null;
		}
		float[] f1;
		if (isX) {
			f1 = UnitConverter.getXAxisMaxMinSpec(unit, this.stride, this.frqb,
					this.refFrq, new float[] { this.startX, this.endX });
		} else {
			// the y index range is mirrored against the trace count
			float[] o = new float[] { getTraceNum() - 0.00000001f - endY,
					getTraceNum() - 0.00000001f - startY };
			// Example: with 128 traces and a window of startY 10, endY 50, the mirrored range
			// passed on is about {78, 118}.
			f1 = UnitConverter.getXAxisMaxMinSpec(yUnit, this.stride1,
					this.frqb1, this.refFrq1, o);
		}
		return f1;
	}

	public float getRefFrq() {
		return refFrq;
	}

	/**
	 * Float.compare is used so that only a real change triggers the rebuild; it treats NaN as
	 * equal to itself and distinguishes -0.0 from 0.0.
	 */
	public void setRefFrq(float refFrq) {
		if (Float.compare(this.refFrq, refFrq) != 0) {
			this.refFrq = refFrq;
			this.setXAxis();
		}

	}

	public float getRefFrq1() {
		return refFrq1;
	}

	public void setRefFrq1(float refFrq1) {
		if (Float.compare(this.refFrq1, refFrq1) != 0) {
			this.refFrq1 = refFrq1;
			this.setYAxis();
		}
	}

	/**
	 * Returns the same field as getStride.
	 */
	public float getStrideX() {
		return stride;
	}

	public float getStrideY() {
		return stride1;
	}

	public float getFrqb() {
		return frqb;
	}

	/**
	 * This does not rebuild the axis; the new value is used at the next axis rebuild.
	 */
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
	 * Negative values are clamped to 0. The event fires even when the value has not changed.
	 */
	public void setStartX(float startX) {
		startX = startX < 0 ? 0 : startX;
		Float f = this.startX;
		this.startX = startX;
		firePropertyChange(PRO_CHANGE_XSTART, f, startX);

	}

	public float getEndX() {
		return endX;
	}

	/**
	 * There is only an upper clamp. With 512 points, 600 becomes 511.9999. Without data the cap is
	 * -1.0001, because getTraceLength returns -1.
	 */
	public void setEndX(float endX) {
		endX = endX > this.getTraceLength() - 0.0001f ? this.getTraceLength() - 0.0001f
				: endX;
		Float f = this.endX;
		this.endX = endX;
		firePropertyChange(PRO_CHANGE_XEND, f, endX);
	}

	public float getStartY() {
		return startY;
	}

	public void setStartY(float startY) {
		startY = startY < 0 ? 0 : startY;
		Float f = this.startY;
		this.startY = startY;
		firePropertyChange(PRO_CHANGE_YSTART, f, startY);
	}

	public float getEndY() {
		return endY;
	}

	/**
	 * Clamps the same way as setEndX, but uses the trace count.
	 */
	public void setEndY(float endY) {
		endY = endY > this.getTraceNum() - 0.0001f ? this.getTraceNum()
				- 0.0001f : endY;
		Float f = this.endY;
		this.endY = endY;
		this.firePropertyChange(PRO_CHANGE_YEND, f, endY);
	}

	/**
	 * Y is set before X, and each setter fires its own event. The range event is then fired with
	 * 0→1, so old and new always differ, and both axes are rebuilt once. The change test compares
	 * the raw arguments, not the clamped ones.
	 */
	public void setShowIndexRange(float startX, float endX, float startY,
			float endY) {
		if (this.startX != startX || this.endX != endX || this.startY != startY
				|| this.endY != endY) {
			this.setStartY(startY);
			this.setEndY(endY);
			this.setStartX(startX);
			this.setEndX(endX);
			firePropertyChange(PRO_CHANGE_RANGE, 0, 1);
			this.setXAxis();
			this.setYAxis();
		}
	}

	public float getStride() {
		return stride;
	}

	/**
	 * A change rebuilds only the X axis; setStride1 does the same for Y.
	 */
	public void setStride(float stride) {
		if (this.stride != stride) {
			this.stride = stride;
			this.setXAxis();
		}
	}

	public float getStride1() {
		return stride1;
	}

	public void setStride1(float stride1) {
		if (this.stride1 != stride1) {
			this.stride1 = stride1;
			this.setYAxis();
		}
	}

	public String getXUnit() {
		return this.unit;
	}

	/**
	 * A null current unit counts as a change. Both axes are rebuilt, because initMaxMin's Y branch
	 * also checks this unit.
	 */
	public void setUnit(String unit) {
		if (this.unit == null || !this.unit.equals(unit)) {
			String unit1 = this.unit;
			this.unit = unit;
			firePropertyChange("fid_x_unit", unit1, unit);
			this.setXAxis();
			this.setYAxis();
		}
	}

	public String getYUnit() {
		return this.yUnit;
	}

	/**
	 * Both axes are rebuilt here as well, not only the Y axis.
	 */
	public void setYUnit(String yUnit) {
		if (this.yUnit == null || !this.yUnit.equals(yUnit)) {
			String yUnit1 = this.yUnit;
			this.yUnit = yUnit;
			firePropertyChange("spec_y_unit", yUnit1, yUnit);
			this.setXAxis();
			this.setYAxis();
		}
	}

	public ContourUtil.Sign getSign() {
		return sign;
	}

	/**
	 * No event is fired and no recalculation flag is set.
	 */
	public void setSign(ContourUtil.Sign sign) {
		this.sign = sign;

	}

	public int getLevelDisplay() {
		return levelDisplay;
	}

	/**
	 * Values outside 1..levelCount are ignored silently. Lowering levelCount later does not
	 * re-clamp this value.
	 */
	public void setLevelDisplay(int levelDisplay) {
		if (levelDisplay <= levelCount && levelDisplay > 0) {
			int old = this.levelDisplay;
			this.levelDisplay = levelDisplay;
			firePropertyChange(PRO_LEVEL_DISPLAY, old, this.levelDisplay);
		}
	}

	/**
	 * The scale is pixels per index. With width 500 and a window of 100..600, pixel x 250 maps to
	 * index 350. Y is offset from startY without mirroring. A reversed window or a null point is
	 * logged and returns the origin.
	 */
	public PrecisionPoint convertPixelPointToDataPoint(Point p) {
		if (endX < startX || endY < startY || p == null) {
			NmrDPLog.doubleProError(Messages.DiagData2D_initCoordinateError);
			return new PrecisionPoint();
		}
		float wScale = (this.getLayout().width) * 1.0f / (endX - startX);
		float hScale = (this.getLayout().height) * 1.0f / (endY - startY);
		float x = p.x / wScale + startX;
		float y = p.y / hScale + startY;
		return new PrecisionPoint(x, y);
	}

	/**
	 * Y is mirrored against the trace count. With 128 traces, a window of 0..64 and height 256,
	 * hScale is 4, so preciseY 100 maps to (128-100-0)*4 = 112. A zero span or a null point
	 * returns null.
	 */
	public PrecisionPoint convertDataPointToPixelPoint(PrecisionPoint p) {
		if (endX == startX || endY == startY || p == null) {
			NmrDPLog.proLogger().error(
					Messages.DiagData2D_initCoordinateError);
			return null;
		}
		float wScale = (this.getLayout().width) * 1.0f / (endX - startX);
		float hScale = (this.getLayout().height) * 1.0f / (endY - startY);
		float x = (float) ((p.preciseX - startX) * wScale);
		float y = (float) ((this.getTraceNum() - p.preciseY - startY) * hScale);
		return new PrecisionPoint(x, y);
	}

	/**
	 * Converts a pixel length to an index length. With width 400 over a 200-index span, 10 pixels
	 * give 5 indices; contvertPixelLength is the inverse, rounded.
	 */
	public float convertIndexLength(int pixelLength, boolean isX) {
		float length = 0.0f;
		if (isX) {
			float wScale = (this.getLayout().width) * 1.0f / (endX - startX);
			length = pixelLength / wScale;
		} else {
			float hScale = (this.getLayout().height) * 1.0f / (endY - startY);
			length = pixelLength / hScale;
		}
		return length;
	}

	public int contvertPixelLength(float indexLength, boolean isX) {
		int length = 0;
		if (isX) {
			float wScale = (this.getLayout().width) * 1.0f / (endX - startX);
			length = Math.round(indexLength * wScale);
		} else {
			float hScale = (this.getLayout().height) * 1.0f / (endY - startY);
			length = Math.round(indexLength * hScale);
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
	 * Only direct children are checked.
	 */
	public <T> boolean contains(Class<T> clazz) {
		if (this.hasChildren()) {
			for (DPElement dpe : this.getChildren()) {
				if (clazz.isInstance(dpe)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Before the new array is stored, the previous paths are disposed, so callers must stop using
	 * them. Passing the same array again does nothing.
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

	public boolean isNeedCalLevels() {
		return needCalLevels;
	}

	public void setNeedCalLevels(boolean needCalLevels) {
		this.needCalLevels = needCalLevels;
	}

	public ImageData getImageData() {
		return imageData;
	}

	public void setImageData(ImageData imageData) {
		this.imageData = imageData;
	}

	/**
	 * The cached image is dropped and the paths are disposed before the parent cleanup runs.
	 */
	@Override
	public void dispose() {
		this.imageData = null;
		if (this.contours != null && this.contours.length > 0) {
			for (Path contour : this.contours) {
				contour.dispose();
			}
		}
		super.dispose();
	}

	public DiagFigure2DType getDiagFigure2DType() {
		return diagFigure2DType;
	}

	/**
	 * The event fires even when the type is unchanged.
	 */
	public void setDiagFigure2DType(DiagFigure2DType diagFigure2DType) {
		DiagFigure2DType old = this.diagFigure2DType;
		this.diagFigure2DType = diagFigure2DType;
		firePropertyChange(PRO_DIAGFIGURE_TYPE, old, diagFigure2DType);
	}

	public int getBitmapLevel() {
		return bitmapLevel;
	}

	/**
	 * Only values from 1 to 15 are accepted. The event key is the same one used for the level
	 * display and the vertical scale.
	 */
	public void setBitmapLevel(int bitmapLevel) {
		if (bitmapLevel > 0 && bitmapLevel < 16) {
			Integer old = this.bitmapLevel;
			this.bitmapLevel = bitmapLevel;
			this.firePropertyChange(PRO_LEVEL_DISPLAY, old, bitmapLevel);
		}
	}

	public float getVerticalScale() {
		return verticalScale;
	}

	public void setVerticalScale(float verticalScale) {
		Float old = this.verticalScale;
		this.verticalScale = verticalScale;
		this.firePropertyChange(PRO_LEVEL_DISPLAY, old, verticalScale);
	}

	/**
	 * levels, contours and maxMin must all be non-null. The array clones are shallow, so the copy
	 * shares its Path objects with the original. The copy starts without image data.
	 */
	@Override
	public DPElement clone() throws CloneNotSupportedException {
		DiagData2D diagData = (DiagData2D) super.clone();
		diagData.levels = this.levels.clone();
		diagData.contours = this.contours.clone();
		diagData.maxMin = this.maxMin.clone();
		diagData.imageData = null;
		return diagData;
	}

	public String getPlaneInfo() {
		return planeInfo;
	}
}
