/*
 * Model of a 2D spectrum's projection line. Outer code hands it the projection array through
 * setDatas, which derives the data scale against the 2D spectrum, resets scale and offset and
 * announces the data. The scale, offset, range and change-finished setters fire property changes
 * to the listeners given to the renderer; subclasses map 2D range events through the data scale.
 */
package com.solrotra.nmr.process.diagram2d.model;

import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ArrayUtils;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil;
import com.solrotra.nmr.process.diagram2d.model.helper.ProjectionFigRender;
import com.solrotra.nmr.process.diagram2d.others.Messages;

import java.util.Arrays;
import java.util.Map;

/**
 * 二维谱图投影线的model; subclasses follow the shown range of the 2D spectrum.
 */
public class Projection extends DPElement {
	
	public static final String PRO_PROJECT_SCALE = "Pro_Project_Scale";
	
	public static final String PRO_PROJECT_OFFSET = "Pro_Project_Offset";

	public static final String PRO_PROJECT_DATAS = "Pro_Project_Data";
	
	public static final String PRO_PROJECT_CHANGEFINISHIED = "Pro_Project_ChangeFinished";
	
	/**
	 * 当前模式 数据
	 */
	private float[] datas; // for h or v

	/**
	 * 当前模式 最大最小值
	 */
	private float[] maxMin = { Float.MIN_VALUE, Float.MAX_VALUE };

	/**
	 * 方便扩展占位对象的缩放
	 */
	private float yScale = 1;

	/**
	 * 方便扩展占位对象的平移
	 */
	private float offset = 0;

	/**
	 * 垂直或水平
	 */
	private LayoutOrient orient;

	/**
	 * 显示形式
	 */
	private ContourUtil.Sign showStyle = ContourUtil.Sign.POSITIVE;

	/**
	 * 显示坐标范围
	 */
	private float start;

	private float end;

	/**
	 * 显示坐标系
	 */
	private Map<String, Float> coorHelper;

	/**
	 * 投影线与谱图数据规模的比例关系
	 */
	private float dataScale = 1;

	/**
	 * 防止重复计算
	 */
	private boolean changeFinished = true;

	public Projection(LayoutOrient orient) {
		this.orient = orient;
	}

	@Override
	public void configureModels() {
		// Sets the base element's span and type and creates the renderer with this model's
		// listeners, so those listeners receive every event fired here.
		this.span = 80;
		this.yScale = (float) 1;
		this.type = DPElementType.Projection;
		figureRender = new ProjectionFigRender(getListeners());
	}

	public float[] getDatas() {
		return datas;
	}

	/**
	 * 设置数据,由外层调用
	 * 
	 * @param datas
	 *            投影线数据
	 * @param spec2D
	 *            用于计算投影线与谱图数据的比例
	 */
	public void setDatas(float[] datas, SpectrumData spec2D) {
		// Without the 2D spectrum no scale can be derived, so the call only logs a warning and
		// keeps the current data.
		if (spec2D == null) {
			NmrDPLog.doubleProWarn(Messages.nullSpec);
			return;
		}
		// Arrays with equal content skip all work, so setting the same projection again fires no
		// event.
		if (!Arrays.equals(this.datas, datas)) {
			// 重新计算比例
			if (orient.equals(LayoutOrient.LEFT)) {
				// A LEFT projection spans the traces, the others span the points; for example 512
				// values over 256 traces give a data scale of 2.
				dataScale = (float) datas.length / spec2D.getTraceNum();
			} else {
				dataScale = (float) datas.length / spec2D.getPointNum();
			}

			setMaxMin(ArrayUtils.getMaxMin(datas));
			
			// Scale and offset are reset directly, not through their setters, so no scale or
			// offset event fires; only the data event below reports the change.
			yScale = 1;
			offset = 0;	// 解除上一个2D投影的平移

			this.datas = datas;

			firePropertyChange(Projection.PRO_PROJECT_DATAS, null, datas);
		}
	}

	public LayoutOrient getOrient() {
		return orient;
	}

	public float[] getMaxMin() {
		return maxMin;
	}

	public void setMaxMin(float[] maxMin) {
		this.maxMin = maxMin;
	}

	public Map<String, Float> getCoorHelper() {
		return coorHelper;
	}

	public void setCoorHelper(Map<String, Float> coorHelper) {
		this.coorHelper = coorHelper;
	}

	public float getStart() {
		return start;
	}

	public void setStart(float start) {
		Float old = this.start;
		this.start = start;

		// Listeners hear of the new start under the property name proChangeXStart.
		firePropertyChange("proChangeXStart", old, start);
	}

	public float getEnd() {
		return end;
	}

	public void setEnd(float end) {
		Float old = this.end;
		this.end = end;

		firePropertyChange("proChangeXEnd", old, end);
	}

	public float getOffset() {
		return offset;
	}

	/**
	 * Adds a delta, for example offset 5 plus -2 gives 3, then fires the offset event.
	 */
	public void addOffset(float dOffset) {
		Float old = this.offset;
		offset += dOffset;

		firePropertyChange(Projection.PRO_PROJECT_OFFSET, old, offset);
	}

	public void setOffset(float offset) {
		Float old = this.offset;
		this.offset = offset;

		firePropertyChange(Projection.PRO_PROJECT_OFFSET, old, offset);
	}

	public ContourUtil.Sign getShowStyle() {
		return showStyle;
	}

	public void setShowStyle(ContourUtil.Sign showStyle) {
		this.showStyle = showStyle;
	}

	public float getyScale() {
		return yScale;
	}

	/**
	 * 用于投影线相对位移比较
	 */
	public float getDataScale() {
		return dataScale;
	}

	public void setyScale(float scale) {
		Float old = yScale;
		this.yScale = scale;

		firePropertyChange(Projection.PRO_PROJECT_SCALE, old, scale);
	}

	public void setChangeFinished(boolean changeFinished) {
		boolean old = this.changeFinished;
		this.changeFinished = changeFinished;

		// Only a change from false to true fires, so a run of edits marked unfinished ends with a
		// single finished event, and setting true twice fires nothing.
		if (!old && changeFinished) {
			firePropertyChange(Projection.PRO_PROJECT_CHANGEFINISHIED,
					false, true);
		}
	}

	public boolean isChangeFinished() {
		return changeFinished;
	}

}
