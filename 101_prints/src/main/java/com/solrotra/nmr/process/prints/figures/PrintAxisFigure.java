/*
 * Draws one axis of a printed plot: tick marks from a map of axis values, plus a unit label placed
 * by PrintHintLayout. The orientation and axisType decide which label figure getUnitLabel creates
 * and where it goes. paintFigure scales fonts and line width by the print zoom-in ratio, then
 * re-runs the layout. PrintFigureUtils draws a plain vertical axis for type 0 on left or right, a
 * spectrum-style vertical axis for other types, and a horizontal axis on top or bottom.
 */
package com.solrotra.nmr.process.prints.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.prints.layout.PrintHintLayout;
import com.solrotra.nmr.process.prints.utils.PrintFigureUtils;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class PrintAxisFigure extends Figure{

	private LayoutOrient orient;

	private int offset;

	private boolean isSpec = false;
	
	/**
	 * Created lazily by getUnitLabel and kept until the orientation changes; some orientation and
	 * type pairs leave it null.
	 */
	private Figure unitLabel;
	
	private String unit;
	private String showInfo;

	/**
	 * Once set, the map must hold a "gap" entry; paintFigure draws nothing while the map is null
	 * or the gap is zero or less.
	 */
	private Map<String, Float> axis;

	private int axisType = 0;

	private Color color = ColorConstants.black;
	
	private Color bgColor = ColorConstants.white;

	public PrintAxisFigure() {
		setOpaque(false);
		setLayoutManager(new PrintHintLayout());
	}

	@Override
	public void setBounds(Rectangle rect) {
		super.setBounds(rect);
	}

	public void setOrient(LayoutOrient orient) {
		// A change of orientation drops the old label and creates the one for the new orientation.
		// axisType must be set before the orientation.
		if (this.orient == null || !this.orient.equals(orient)) {
			this.orient = orient;
			if (unitLabel != null) {
				remove(unitLabel);
				unitLabel = null;
			}
			getUnitLabel();
		}
	}

	public LayoutOrient getOrient() {
		return orient;
	}

	/**
	 * On LEFT, type 1 gives a vertical label at the bottom, type 2 one in the middle, and any
	 * other type none. On RIGHT, type 0 gives none, type 2 a middle label and any other type a
	 * bottom label. TOP and BOTTOM always get a plain Label at the right end.
	 */
	protected Figure getUnitLabel() {
		if (orient == null)
			return unitLabel;
		if (orient != null && unitLabel == null) {
			switch (orient) {
			case LEFT:
				if (axisType == 1) {
					unitLabel = new PrintVerticalLabel();
					add(unitLabel, PrintHintLayout.LeftBOTTOM);
				} else if (axisType == 2) {
					unitLabel = new PrintVerticalLabel();
					unitLabel.setFont(ResourcesBuffer.getFont("Arial", 12,
							SWT.NORMAL));
					add(unitLabel, PrintHintLayout.LEFTMIDDLE);
				}
				break;
			case RIGHT:
				if (axisType == 0
						|| axisType == 2) {
					if (axisType == 2) {
						unitLabel = new PrintVerticalLabel();
						unitLabel.setFont(ResourcesBuffer.getFont("Arial", 12,
								SWT.NORMAL));
						add(unitLabel, PrintHintLayout.RIGHTMIDDLE);
					}
				} else {
					unitLabel = new PrintVerticalLabel();
					add(unitLabel, PrintHintLayout.RIGHTBOTTOM);
				}
				break;
			case TOP:
				unitLabel = new Label();
				add(unitLabel, PrintHintLayout.TOPRIGHT);
				break;
			case BOTTOM:
				unitLabel = new Label();
				add(unitLabel, PrintHintLayout.BOTTOMRIGHT);
				break;
			default:
				break;
			}
			if(unitLabel!=null){
				unitLabel.setOpaque(false);
			}
		}
		return unitLabel;
	}

	/**
	 * 刻度偏移量 , X/Y轴下为负，X轴上为正,Y轴左为负,Y轴右为正
	 * 
	 * @param offset
	 */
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
	 * The unit is stored even when no label exists, because paintFigure checks it for index units.
	 * The text reads dimInfo [unit] with a trailing space, so "Shift" and "ppm" give "Shift [ppm]
	 * ".
	 */
	public void setUnitLabelText(String unit, String dimInfo) {
		this.unit = unit;
		Figure label = getUnitLabel();
		if (label == null) {
			return;
		}
		showInfo = dimInfo + " [" + unit + "] ";
		if (LayoutOrient.LEFT == orient || LayoutOrient.RIGHT == orient) {
			((PrintVerticalLabel) getUnitLabel()).setText(showInfo);
		} else {
			((Label) getUnitLabel()).setText(showInfo);
		}
	}

	public void setLayout(Rectangle rect) {
		getParent().setConstraint(this, rect);
	}

	public int getAxisType() {
		return axisType;
	}

	public boolean isSpec(){
		return this.isSpec;
	}
	
	public String getUnit(){
		return this.unit;
	}
	
	
	public int getOffset(){
		return this.offset;
	}
	
	public Map<String, Float> getAxis(){
		return this.axis;
	}
	public Figure getUnitLabelForPDF(){
		return this.unitLabel;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getBgColor() {
		return bgColor;
	}

	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}
	
	public String getShowInfo(){
		return showInfo;
	}
	

	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		if (axis == null)
			return;
		if (axis.get("gap") <= 0.0F) {
			return;
		}
		if (color == null) {
			color = ColorConstants.black;
		}
		graphics.setForegroundColor(color);
		graphics.setBackgroundColor(bgColor);
		
		double zoominratio = PrintResolutionRatio.getInstance()
				.getPrintfZoominRatio();
		// Fonts are replaced on every paint; at a ratio of 1.5 they are 15-point Arial, with any
		// fraction truncated. The layout is re-run after the label font changes so that the label
		// bounds, read by the spectrum and horizontal painters, fit the new size.
		setFont(ResourcesBuffer.getFont("Arial",
				(int) (10.0 * zoominratio),
				SWT.NORMAL));
		if (unitLabel != null) {
			unitLabel.setFont(ResourcesBuffer.getFont("Arial",
					(int) (10.0 * zoominratio),
					SWT.NORMAL));
			getLayoutManager().layout(this);
			unitLabel.setForegroundColor(color);
		}
		
		graphics.pushState();
		// The cast truncates, so any ratio below 1 gives a line width of 0; pushState and popState
		// keep this width from leaking to later painting.
		graphics.setLineWidth((int)(1.0 * zoominratio));
		switch (orient) {
		case LEFT:
		case RIGHT:
			if (axisType == 0) {
				PrintFigureUtils.paintVerticalAxis(graphics, getBounds(),
						offset, orient, axis, getFont());
			} else {
				PrintFigureUtils.paintSpec2DVerticalAxis(graphics, getBounds(),
						unitLabel.getBounds(), offset, orient, axis,
						getFont(), SpecXUnit.isIndex(unit),
						(axisType == 2));
			}
			break;
		case TOP:
		case BOTTOM:	
			PrintFigureUtils.paintHorizontalAxis(graphics, getBounds(), unitLabel
					.getBounds(), offset, orient, axis,getFont(), SpecXUnit.isIndex(unit));
			break;
		default:
			break;
		}
		graphics.popState();
	}
}
