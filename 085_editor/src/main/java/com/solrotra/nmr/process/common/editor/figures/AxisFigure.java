/*
 * Draws one side of a plot's axis frame as a transparent figure laid out by DPHintLayout, which
 * owns a unit-label child and hands tick painting to DPFigureUtils. setOrient creates the label
 * for that side: a VerticalLabel on LEFT or RIGHT, and a Label on TOP or BOTTOM. setUnitLabelText
 * then fills the label with an optional dimension name and the unit in brackets. paintFigure draws
 * nothing until setAxis supplies a map with a positive "gap" entry, and it then picks the painter
 * from orient and axisType. Set axisType before orient, because the label is only rebuilt when the
 * orientation actually changes.
 */
package com.solrotra.nmr.process.common.editor.figures;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.figures.helper.DPFigureUtils;
import com.solrotra.nmr.process.common.editor.layout.DPHintLayout;
import com.solrotra.nmr.process.common.editor.models.Axis;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;

import java.util.Map;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

public class AxisFigure extends Figure {
	/**
	 * Null until setOrient is called; while null, getUnitLabel returns whatever label exists
	 * without creating one.
	 */
	private LayoutOrient orient;

	private int offset;

	/**
	 * When true, setUnitLabelText puts a dimension name such as F1 or F2 in front of the bracketed
	 * unit.
	 */
	private boolean isSpec = false;

	private Figure unitLabel;

	private String unit = "";

	/**
	 * Axis scale values keyed by name; paintFigure reads the "gap" key itself and passes the whole
	 * map to the DPFigureUtils painters.
	 */
	private Map<String, Float> axis;

	private int axisType = Axis.DEFAULT_TYPE;

	public AxisFigure() {
		super();
		setOpaque(false);
		setLayoutManager(new DPHintLayout());
	}

	public void setOrient(LayoutOrient orient) {
		// A change of orientation drops the old label and creates the one for the new orientation.
		// Changing only the axis type keeps the existing label.
		if ((this.orient == null) || !this.orient.equals(orient)) {
			this.orient = orient;
			if (unitLabel != null) {
				remove(unitLabel);
				unitLabel = null;
			}
			getUnitLabel();
		}
	}

	public LayoutOrient getOrient() {
		return this.orient;
	}

	/**
	 * Builds the label lazily for the current side. On LEFT only the two 2D vertical types get
	 * one, and on RIGHT only a non-default type does, so a default vertical axis has no label and
	 * this returns null.
	 */
	protected Figure getUnitLabel() {
		if (orient == null) {
			return unitLabel;
		}
		if ((orient != null) && (unitLabel == null)) {
			switch (orient) {
			case LEFT:
				if (axisType == Axis.SPEC_2D_VERTICAL_TYPE) {
					unitLabel = new VerticalLabel();
					add(unitLabel, DPHintLayout.LeftBOTTOM);
				} else if (axisType == Axis.DOSY_2D_VERTICAL_TYPE) {
					unitLabel = new VerticalLabel();
					unitLabel.setFont(ResourcesBuffer.getFont("Arial", 12,
							SWT.NORMAL));
					add(unitLabel, DPHintLayout.LEFTMIDDLE);
				}
				break;
			case RIGHT:
				if (axisType != Axis.DEFAULT_TYPE) {
					unitLabel = new VerticalLabel();
					add(unitLabel, DPHintLayout.RIGHTBOTTOM);
				}
				break;
			case TOP:
				unitLabel = new Label();
				add(unitLabel, DPHintLayout.TOPRIGHT);
				break;
			case BOTTOM:
				unitLabel = new Label();
				add(unitLabel, DPHintLayout.BOTTOMRIGHT);
				break;
			}
			if (this.unitLabel != null) {
				this.unitLabel.setOpaque(false);
			}
		}
		return this.unitLabel;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setIsSpec(boolean isSpec) {
		this.isSpec = isSpec;
	}

	public void setAxis(Map<String, Float> axis) {
		this.axis = axis;
	}

	public void setAxisType(int axisType) {
		this.axisType = axisType;
	}

	/**
	 * Stores the unit even when there is no label, because paintFigure passes it to
	 * SpecXUnit.isIndex. For example, a LEFT axis of a 2D spectrum with empty dimInfoInput and
	 * unit "ppm" shows "F1 [ppm] ".
	 */
	public void setUnitLabelText(String unit, String dimInfoInput) {
		this.unit = unit;
		Figure unitLabel = getUnitLabel();
		if (unitLabel == null) {
			return;
		}
		CommonStruct.Dimension dim = CommonStruct.Dimension.UNDEFINED;
		WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (ws != null) {
			dim = ws.getDimension();
		}
		String dimInfo = "";
		if (isSpec) {
			if (!dimInfoInput.isEmpty()) {
				dimInfo = dimInfoInput;
			} else if (dim.ordinal() == CommonStruct.Dimension.DIM_2.ordinal()) {
				if (dimInfo.isEmpty()) {
					String dimInfo_h = "F2";
					String dimInfo_v = "F1";
					if ((LayoutOrient.LEFT == orient)
							|| (LayoutOrient.RIGHT == orient)) {
						dimInfo = dimInfo_v;
					} else {
						dimInfo = dimInfo_h;
					}
				}
			}
			else if (dim.ordinal() >= CommonStruct.Dimension.DIM_3.ordinal()) {
				// For three or more dimensions the names come from the workspace's shown-plane
				// text: "F2-F1-5" yields F2 for horizontal axes and F1 for vertical ones, the
				// latter being the text between the first and last dash.
				String dimInfo_h = "F2";
				String dimInfo_v = "F1";
				String showPlane = ws.getShowPlaneInfo(isSpec);
				if (!showPlane.isEmpty()) {
					dimInfo_h = showPlane.substring(0, showPlane.indexOf("-"));
					dimInfo_v = showPlane.substring(
							showPlane.indexOf("-") + 1, showPlane
									.lastIndexOf("-"));
				}
				if ((LayoutOrient.LEFT == orient)
						|| (LayoutOrient.RIGHT == orient)) {
					dimInfo = dimInfo_v;
				} else {
					dimInfo = dimInfo_h;
				}
			}
		}
		String showInfo = dimInfo + " [" + unit + "] ";
		if ((LayoutOrient.LEFT == orient) || (LayoutOrient.RIGHT == orient)) {
			((VerticalLabel) getUnitLabel()).setText(showInfo);
		} else {
			((Label) getUnitLabel()).setText(showInfo);
		}
	}

	/**
	 * Needs a parent whose layout accepts Rectangle constraints for this figure.
	 */
	public void setLayout(Rectangle rect) {
		this.getParent().setConstraint(this, rect);
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		if ((axis == null) || (axis.get("gap").floatValue() <= 0)) {
			return;
		}
		// Fills the whole strip with the background colour first so earlier ticks are cleared, and
		// pushState/popState keep any painter changes from reaching later figures.
		graphics.fillRectangle(getBounds());
		graphics.pushState();
		switch (orient) {
		case LEFT:
		case RIGHT:
			if (this.axisType == Axis.DEFAULT_TYPE) {
				DPFigureUtils.paintVerticalAxis(graphics, bounds, offset,
						orient, axis, getFont());
			} else if (this.axisType == Axis.SPEC_2D_VERTICAL_TYPE) {
				// SPEC_2D_VERTICAL_TYPE and the TOP and BOTTOM cases read the unit label's bounds, so that
				// label must exist by now.
				DPFigureUtils.paintSpec2DVerticalAxis(graphics, bounds,
						unitLabel.getBounds(), offset, orient, axis, getFont(),
						SpecXUnit.isIndex(unit));
			} else if (this.axisType == Axis.DOSY_2D_VERTICAL_TYPE) {
				DPFigureUtils.paintDosy2DVerticalAxis(graphics, bounds, offset,
						orient, axis, getFont());
			}
			break;
		case TOP:
		case BOTTOM:
			DPFigureUtils.paintHorizontalAxis(graphics, bounds, unitLabel
					.getBounds(), offset, orient, axis, getFont(), SpecXUnit
					.isIndex(unit));
			break;
        default:
            break;
		}
		graphics.popState();
	}
}
