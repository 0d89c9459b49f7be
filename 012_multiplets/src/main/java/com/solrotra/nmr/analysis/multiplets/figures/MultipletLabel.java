/*
 * Draws one label on the spectrum diagram for a multiplet, a solvent entry or a scaling entry, and
 * answers hit tests for it; index picks the kind (-1 solvent, -2 scaling, any other value a
 * multiplet). Painting works in the parent DiagFigure's pixel space. Lines rise from each peak to
 * a shared level and meet at a top point above the highest peak. The label text and optional
 * bracketed atom indices stack above that point, and multiplets also get a range bar with
 * integration text and two handle rectangles. Each paint rebuilds the points list that
 * containsPoint reads, while getRectangle, getAtomIndexRectangle and containsPoint recompute the
 * draw geometry and must stay in step with it.
 */
package com.solrotra.nmr.analysis.multiplets.figures;

import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.figures.AbstractFigure;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * the class to draw multiplet label, the icon in the diagram
 * 
 */
public class MultipletLabel extends AbstractFigure {

	/**
	 * The three heights stack upward from the highest peak: with that peak at y 200 its line
	 * starts at 195, the shared level is at 185 and the top point at 165.
	 */
	public static final int lineStartPointToEndPointHeight = 10;// height from line start to end point
	public static final int endPointToTopPoint = 20;// height from line end point to label top point
	public static final int peakToStartPointHeight = 5;// height from peak to line start point
	/**
	 * Measured up from the figure's bounds height: with height 300 the range bar sits at y 280 and
	 * its end ticks span 276 to 284.
	 */
	public static final int parentBoundsEndToRange = 20;// distance from bottom of parent bounds to level in range
	public static final int rangeToRangeTopPoint = 4;// distance from range to the top point of range height triangle
	/**
	 * Every branch below treats any value other than -1 and -2 as a multiplet, not only values of
	 * 0 and above.
	 */
	private int index = 0;// index, -1 : solvent, -2 : scaling, >=0: multiplet analysis
	/**
	 * Range ends in spectrum data units, turned into pixels by the parent's coordinate transform;
	 * only multiplets use them, while solvent and scaling take their span from the first and last
	 * peak.
	 */
	private int rangeLeftX = 0;
	private int rangeRightX = 0;
	/**
	 * Shown below the range bar with two decimals, and measured the same way in getRectangle and
	 * containsPoint.
	 */
	private float integration = 0.0f;
	private String kind = null;
	/**
	 * The four hover colours turn light green on mouse enter and return to these defaults on exit;
	 * a selected label overrides them with dark green at paint time.
	 */
	private Color lineColor = ColorConstants.red;
	private Color solventLineColor = ColorConstants.orange;
	private Color scalingLineColor = ColorConstants.gray;
	private Color atomIndexColor = ColorConstants.red;
	private boolean selected = false;
	private List<Peak> peakList = null;// peak list in multiplets/solvent/scaling
	private List<Float> peakIntensityList = null;// peak intensity list in multiplets/solvent/scaling
	/**
	 * Drawn as a bracketed list above the label text; it must be set before hasElementIndex,
	 * getAtomIndexRectangle or painting runs.
	 */
	private List<Integer> elementIndexList = null;
	private boolean showElementIndex = true;// hide or show atom index in the diagram
	/**
	 * Segment endpoints from the last paint, stored in pairs; before the first paint it is empty,
	 * so only the box tests in containsPoint can match.
	 */
	private PointList points = new PointList();
	/**
	 * Green handles at the range ends, children of this figure that drawRange moves and shows or
	 * hides on every paint.
	 */
	private RectangleFigure rangeLeftRectangle = null;
	private RectangleFigure rangeRightRectangle = null;

	public MultipletLabel() {
		this.type = DPElementType.Multiplet;
		this.setOpaque(false);
		// XYLayout lets drawRange place the handle rectangles through constraints; the font set
		// below drives every width and height measured with SWTUtil in this class.
		this.setLayoutManager(new XYLayout());
		// left range rectangle
		rangeLeftRectangle = new RectangleFigure();
		this.add(rangeLeftRectangle);
		// right range rectangle
		rangeRightRectangle = new RectangleFigure();
		this.add(rangeRightRectangle);
		this.setFont(ResourcesBuffer.getFont("Arial", 10, SWT.NORMAL));
		this.addMouseMotionListener(new MouseMotionListener.Stub() {
			public void mouseEntered(MouseEvent me) {
				// Hover highlighting only happens while the workspace is in multiplet analysis or
				// attribution; both handlers expect an active graphical editor to exist.
				if (ProcessState.MultipletAnalysis == DPUtils.getActiveGraphicalEditor().getWorkSpace().getProcessState()
						|| ProcessState.MultipletAttribution == DPUtils.getActiveGraphicalEditor().getWorkSpace()
								.getProcessState()) {
					lineColor = ColorConstants.lightGreen;
					solventLineColor = ColorConstants.lightGreen;
					scalingLineColor = ColorConstants.lightGreen;
					atomIndexColor = ColorConstants.lightGreen;
					repaint();
				}
			}

			public void mouseExited(MouseEvent me) {
				if (ProcessState.MultipletAnalysis == DPUtils.getActiveGraphicalEditor().getWorkSpace().getProcessState()
						|| ProcessState.MultipletAttribution == DPUtils.getActiveGraphicalEditor().getWorkSpace()
								.getProcessState()) {
					// Restores exactly the initial field colours, so a hover leaves no trace.
					lineColor = ColorConstants.red;
					solventLineColor = ColorConstants.orange;
					scalingLineColor = ColorConstants.gray;
					atomIndexColor = ColorConstants.red;
					repaint();
				}
			}
		});
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setRangeLeftX(int rangeLeftX) {
		this.rangeLeftX = rangeLeftX;
	}

	public void setRangeRightX(int rangeRightX) {
		this.rangeRightX = rangeRightX;
	}

	public void setIntegration(float integration) {
		this.integration = integration;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setPeakList(List<Peak> peakList) {
		this.peakList = peakList;
	}

	public void setPeakIntensityList(List<Float> peakIntensityList) {
		this.peakIntensityList = peakIntensityList;
	}

	public List<Integer> getElementIndexList() {
		return elementIndexList;
	}

	public void setElementIndexList(List<Integer> elementIndexList) {
		this.elementIndexList = elementIndexList;
	}

	public boolean hasElementIndex() {
		// Throws if elementIndexList was never set; an empty list means no atom index is drawn or
		// measured.
		if (elementIndexList.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	public void setShowElementIndex(boolean showElementIndex) {
		this.showElementIndex = showElementIndex;
	}

	public RectangleFigure getRangeLeftRectangle() {
		return rangeLeftRectangle;
	}

	public void setRangeLeftRectangle(RectangleFigure rangeLeftRectangle) {
		this.rangeLeftRectangle = rangeLeftRectangle;
	}

	public RectangleFigure getRangeRightRectangle() {
		return rangeRightRectangle;
	}

	public void setRangeRightRectangle(RectangleFigure rangeRightRectangle) {
		this.rangeRightRectangle = rangeRightRectangle;
	}

	/***
	 * get left point of multiplet range
	 * 
	 * @return
	 */
	public Point getRangeLeftPoint() {
		int x = 0;
		// Multiplets use their stored range; solvent and scaling start at the first peak, so
		// peakList must be non-empty for them. The parent must be a DiagFigure, and y is left at 0
		// for callers to fill in.
		if (index != -1 && index != -2) {
			x = ((DiagFigure) this.getParent()).getCoordinateTf().transformX(rangeLeftX);
		} else {
			x = ((DiagFigure) this.getParent()).getCoordinateTf().transformX(peakList.get(0).getIndex());
		}
		return new Point(x, 0);
	}

	/***
	 * get right point of multiplet range
	 * 
	 * @return
	 */
	public Point getRangeRightPoint() {
		int x = 0;
		// Mirrors getRangeLeftPoint with rangeRightX or the last peak in peakList.
		if (index != -1 && index != -2) {
			x = ((DiagFigure) this.getParent()).getCoordinateTf().transformX(rangeRightX);
		} else {
			x = ((DiagFigure) this.getParent()).getCoordinateTf().transformX(peakList.get(peakList.size() - 1).getIndex());
		}
		return new Point(x, 0);
	}

	public Rectangle getRectangle() {
		Rectangle bound = new Rectangle();
		// Only x and width of the result are set; y and height stay 0. The range gets 8 px padding
		// on each side: range pixels 100 to 140 give 92 to 148, width 56, and an integration
		// centre at 120.
		int rangeStartXPixel = this.getRangeLeftPoint().x - 8;
		int rangeEndXPixel = this.getRangeRightPoint().x + 8;
		int rangeWidth = rangeEndXPixel - rangeStartXPixel;
		if (index != -1 && index != -2) {
			String indexString = Integer.toString(index);
			String labelString = indexString + "(" + kind + ")";
			// Widths are character counts converted to pixels by SWTUtil, the same measure the
			// draw methods use, so both must change together.
			int labelStringWidth = SWTUtil.convertWidthInCharsToPixels(this.getFont(), labelString.length());
			int labelStartXPixel = this.getTopPoint().x - labelStringWidth / 2;
			int labelEndXPixel = this.getTopPoint().x + labelStringWidth / 2;
			String integrationString = MathUtils.getStrForNDecimal(integration, 2);
			int integrationStringWidth = SWTUtil.convertWidthInCharsToPixels(this.getFont(), integrationString.length());
			int integrationStartXPixel = rangeStartXPixel + rangeWidth / 2 - integrationStringWidth / 2;
			int integrationEndXPixel = rangeStartXPixel + rangeWidth / 2 + integrationStringWidth / 2;
			// atom index rectangle
			Rectangle atomIndexRect = getAtomIndexRectangle();
			List<Integer> boundPosition = new ArrayList<Integer>();
			boundPosition.add(rangeStartXPixel);
			boundPosition.add(labelStartXPixel);
			boundPosition.add(integrationStartXPixel);
			// The atom index only counts when shown; getAtomIndexRectangle returns width 0
			// otherwise.
			if (atomIndexRect.width != 0) {
				boundPosition.add(atomIndexRect.x);
			}
			// The leftmost candidate becomes x, and the width then runs to the rightmost end among
			// the matching end positions.
			bound.x = Collections.min(boundPosition);
			boundPosition.clear();
			boundPosition.add(rangeEndXPixel);
			boundPosition.add(labelEndXPixel);
			boundPosition.add(integrationEndXPixel);
			if (atomIndexRect.width != 0) {
				boundPosition.add(atomIndexRect.x + atomIndexRect.width);
			}
			bound.width = Collections.max(boundPosition) - bound.x;
			return bound;
		} else {
			// Solvent measures kind; scaling measures a single space here, one character wide,
			// while drawMultipletLabel draws an empty string for it.
			String labelString = " ";
			if (index == -1) {
				labelString = kind;
			}
			int labelStringWidth = 0;
			if (index == -1) {
				// Solvent text is sized as 1.5 times its length rounded up, so a 4-character kind
				// is measured as 6 characters; drawMultipletLabel and containsPoint use the same
				// factor.
				labelStringWidth = SWTUtil.convertWidthInCharsToPixels(this.getFont(), (int) Math.ceil(labelString.length() * 1.5));
			} else {
				labelStringWidth = SWTUtil.convertWidthInCharsToPixels(this.getFont(), labelString.length());
			}
			int labelStartXPixel = this.getTopPoint().x - labelStringWidth / 2;
			int labelEndXPixel = this.getTopPoint().x + labelStringWidth / 2;
			List<Integer> boundPosition = new ArrayList<Integer>();
			boundPosition.add(rangeStartXPixel);
			boundPosition.add(labelStartXPixel);
			bound.x = Collections.min(boundPosition);
			boundPosition.clear();
			boundPosition.add(rangeEndXPixel);
			boundPosition.add(labelEndXPixel);
			bound.width = Collections.max(boundPosition) - bound.x;
			return bound;
		}
	}

	/***
	 * get the top point of multiplet lable
	 * 
	 * @return
	 */
	public Point getTopPoint() {
		// Repeats drawMultipletLabel's top point computation: the mean peak x, placed 35 px above
		// the topmost peak pixel. Returns (0,0) when there are no intensities.
		DiagFigure df = (DiagFigure) this.getParent();
		List<Integer> pointYPixels = new ArrayList<Integer>();
		for (Float intensity : peakIntensityList) {
			// Each intensity is taken down from the parent's max before transforming; the smallest
			// pixel y found is the peak nearest the top of the figure.
			pointYPixels.add(df.getCoordinateTf().transformY(df.getMax() - intensity));
		}
		int minPeakYPixel = 0;
		if (pointYPixels.size() == 0) {
			return new Point(0, 0);
		}
		minPeakYPixel = Collections.min(pointYPixels);
		List<Integer> pointXPixels = new ArrayList<Integer>();
		int averageXPixel = 0;
		int sum = 0;
		for (Peak peak : peakList) {
			int xPixel = df.getCoordinateTf().transformX(peak.getIndex());
			pointXPixels.add(xPixel);
			sum += xPixel;
		}
		// Integer mean of the peak x pixels: peaks at 100, 110 and 121 give 331 / 3 = 110.
		// peakList must be non-empty here.
		averageXPixel = sum / pointXPixels.size();
		// top point
		Point topPoint = new Point(averageXPixel, minPeakYPixel - lineStartPointToEndPointHeight
				- endPointToTopPoint - peakToStartPointHeight);
		return topPoint;
	}

	/**
	 * The atom indices as drawn: comma-joined in brackets.
	 */
	private String buildAtomIndexString() {
		// Indices 3 and 7 give [3,7].
		return elementIndexList.stream().map(String::valueOf).collect(Collectors.joining(",", "[", "]"));
	}

	/***
	 * get the atom index rectangle into text form
	 * 
	 * @return an empty rectangle if no atom index is shown
	 */
	public Rectangle getAtomIndexRectangle() {
		Rectangle atomIndexRect = new Rectangle();
		if (showElementIndex && hasElementIndex()) {
			String atomIndexString = buildAtomIndexString();
			// One extra character of width as margin: [3,7] is five characters and is measured as
			// six.
			int stringWidth = SWTUtil.convertWidthInCharsToPixels(this.getFont(), atomIndexString.length() + 1);
			int stringHeight = SWTUtil.convertHeightInCharsToPixels(this.getFont(), 1);
			atomIndexRect.width = stringWidth;
			atomIndexRect.height = stringHeight;
			Point topPoint = getTopPoint();
			atomIndexRect.x = topPoint.x - stringWidth / 2;
			// Two text lines above the top point, one for the label and one for the indices, which
			// matches where drawAtomIndex puts the text.
			atomIndexRect.y = topPoint.y - stringHeight * 2;
			return atomIndexRect;
		} else {
			return atomIndexRect;
		}
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		// Each kind has its own colour, replaced by dark green when selected. Solvent and scaling
		// clear points here because drawRange, which clears it for multiplets, is skipped for
		// them; without the clear the segment list would grow on every paint.
		if (index != -1 && index != -2) {// multiplet metadata
			if (selected) {
				graphics.setForegroundColor(ColorConstants.darkGreen);
			} else {
				graphics.setForegroundColor(lineColor);
			}
			drawRange(graphics);
			drawMultipletLabel(graphics);
		} else if (index == -1) {// solvent metadata
			if (selected) {
				graphics.setForegroundColor(ColorConstants.darkGreen);
			} else {
				graphics.setForegroundColor(solventLineColor);
			}
			points.removeAllPoints();
			drawMultipletLabel(graphics);
		} else if (index == -2) {
			if (selected) {
				graphics.setForegroundColor(ColorConstants.darkGreen);
			} else {
				graphics.setForegroundColor(scalingLineColor);
			}
			points.removeAllPoints();
			drawMultipletLabel(graphics);
		}
	}

	/**
	 * draw range lines, range handles and integration value
	 * 
	 * @param graphics
	 */
	private void drawRange(Graphics graphics) {
		Point rangeLeftPoint = getRangeLeftPoint();
		// The bar sits a fixed 20 px above the figure's bounds height, whatever the peak heights
		// are.
		rangeLeftPoint.y = getBounds().height - parentBoundsEndToRange;
		Point rangeRightPoint = getRangeRightPoint();
		rangeRightPoint.y = getBounds().height - parentBoundsEndToRange;
		Point rangeLeftUpPoint = new Point(rangeLeftPoint.x, rangeLeftPoint.y - rangeToRangeTopPoint);
		Point rangeLeftDownPoint = new Point(rangeLeftPoint.x, rangeLeftPoint.y + rangeToRangeTopPoint);
		Point rangeRightUpPoint = new Point(rangeRightPoint.x, rangeRightPoint.y - rangeToRangeTopPoint);
		Point rangeRightDownPoint = new Point(rangeRightPoint.x, rangeRightPoint.y + rangeToRangeTopPoint);
		// left range
		this.setConstraint(rangeLeftRectangle, new Rectangle(rangeLeftUpPoint.x - 8, rangeLeftUpPoint.y, 9, 9));
		// Handles show only for a selected label in multiplet analysis, not in attribution.
		this.rangeLeftRectangle.setVisible(
				selected && DPUtils.getActiveGraphicalEditor().getWorkSpace().getProcessState() == ProcessState.MultipletAnalysis);
		this.rangeLeftRectangle.setBounds(new Rectangle(rangeLeftUpPoint.x - 8, rangeLeftUpPoint.y, 9, 9));
		this.rangeLeftRectangle.setBackgroundColor(ColorConstants.green);
		this.rangeLeftRectangle.setFill(true);
		// right range
		this.setConstraint(rangeRightRectangle, new Rectangle(rangeRightUpPoint.x, rangeRightUpPoint.y, 9, 9));
		this.rangeRightRectangle.setVisible(
				selected && DPUtils.getActiveGraphicalEditor().getWorkSpace().getProcessState() == ProcessState.MultipletAnalysis);
		this.rangeRightRectangle.setBounds(new Rectangle(rangeRightUpPoint.x, rangeRightUpPoint.y, 9, 9));
		this.rangeRightRectangle.setBackgroundColor(ColorConstants.green);
		this.rangeRightRectangle.setFill(true);
		graphics.drawLine(rangeLeftPoint, rangeRightPoint);
		graphics.drawLine(rangeLeftUpPoint, rangeLeftDownPoint);
		graphics.drawLine(rangeRightUpPoint, rangeRightDownPoint);
		// A short tick hangs down from the range midpoint, and the integration text is centred
		// just below it.
		Point middlePoint = new Point((rangeLeftPoint.x + rangeRightPoint.x) / 2, getBounds().height - parentBoundsEndToRange);
		Point middleDownPoint = new Point(middlePoint.x, middlePoint.y + rangeToRangeTopPoint);
		graphics.drawLine(middlePoint, middleDownPoint);
		String integrationString = MathUtils.getStrForNDecimal(integration, 2);
		int stringWidth = SWTUtil.convertWidthInCharsToPixels(this.getFont(), integrationString.length());
		Point stringPosition = new Point(middleDownPoint.x - stringWidth / 2, middleDownPoint.y);
		graphics.drawString(integrationString, stringPosition);
		// point list
		points.removeAllPoints();
		// Hit testing takes each pair of entries as one segment, so the adds must stay paired.
		points.addPoint(rangeLeftPoint);
		points.addPoint(rangeRightPoint);
		points.addPoint(rangeLeftUpPoint);
		points.addPoint(rangeLeftDownPoint);
		points.addPoint(rangeRightUpPoint);
		points.addPoint(rangeRightDownPoint);
	}

	/***
	 * draw multiplet label
	 * 
	 * @param graphics
	 */
	private void drawMultipletLabel(Graphics graphics) {
		DiagFigure df = (DiagFigure) this.getParent();
		List<Integer> pointYPixels = new ArrayList<Integer>();
		for (Float intensity : peakIntensityList) {
			pointYPixels.add(df.getCoordinateTf().transformY(df.getMax() - intensity));
		}
		int minPeakYPixel = 0;
		if (pointYPixels.size() == 0) {
			return;
		}
		minPeakYPixel = Collections.min(pointYPixels);
		List<Integer> pointXPixels = new ArrayList<Integer>();
		int averageXPixel = 0;
		int sum = 0;
		for (Peak peak : peakList) {
			int xPixel = df.getCoordinateTf().transformX(peak.getIndex());
			pointXPixels.add(xPixel);
			sum += xPixel;
		}
		averageXPixel = sum / pointXPixels.size();
		// top point
		Point topPoint = new Point(averageXPixel,
				minPeakYPixel - lineStartPointToEndPointHeight - endPointToTopPoint - peakToStartPointHeight);
		// draw line
		for (int i = 0; i < pointXPixels.size(); i++) {
			// Each peak gets a vertical line from 5 px above it up to the shared level, then a
			// slanted line to the top point. Only the vertical pair goes into points, so the
			// slanted line is not hit-tested as a segment. pointYPixels is read by peak position,
			// so peakIntensityList needs an entry for every peak, in the same order.
			Point point1 = new Point(pointXPixels.get(i), pointYPixels.get(i) - peakToStartPointHeight);
			Point point2 = new Point(pointXPixels.get(i), minPeakYPixel - peakToStartPointHeight - lineStartPointToEndPointHeight);
			graphics.drawLine(point1, point2);
			graphics.drawLine(point2, topPoint);
			points.addPoint(point1);
			points.addPoint(point2);
		}
		// draw label
		String labelString = null;
		// Kind for solvent, nothing for scaling, and index(kind) for a multiplet: index 2 with
		// kind k gives 2(k).
		if (index == -1) {
			labelString = kind;
		} else if (index == -2) {
			labelString = "";
		} else {
			String indexString = Integer.toString(index);
			labelString = indexString + "(" + kind + ")";
		}
		int stringWidth = 0;
		if (index == -1) {
			stringWidth = SWTUtil.convertWidthInCharsToPixels(this.getFont(), (int) Math.ceil(labelString.length() * 1.5));
		} else {
			stringWidth = SWTUtil.convertWidthInCharsToPixels(this.getFont(), labelString.length());
		}
		int stringHeight = SWTUtil.convertHeightInCharsToPixels(this.getFont(), 1);
		// The text is centred on the top point and sits one line above it; the atom indices go one
		// more line up from there.
		Point stringPosition = new Point(topPoint.x - stringWidth / 2, topPoint.y - stringHeight);
		graphics.drawString(labelString, stringPosition);
		// draw index
		drawAtomIndex(graphics, new Point(topPoint.x, stringPosition.y));
	}

	/***
	 * draw atom index text
	 * 
	 * @param graphics
	 * @param midPoint
	 */
	private void drawAtomIndex(Graphics graphics, Point midPoint) {
		// pushState and popState keep the atom index colour from carrying over into later drawing
		// on this Graphics.
		if (showElementIndex && hasElementIndex()) {
			String atomIndexString = buildAtomIndexString();
			int stringWidth = SWTUtil.convertWidthInCharsToPixels(this.getFont(), atomIndexString.length() + 1);
			int stringHeight = SWTUtil.convertHeightInCharsToPixels(this.getFont(), 1);
			Point stringPosition = new Point(midPoint.x - stringWidth / 2, midPoint.y - stringHeight);
			graphics.pushState();
			if (selected) {
				graphics.setForegroundColor(ColorConstants.darkGreen);
			} else {
				graphics.setForegroundColor(atomIndexColor);
			}
			graphics.drawString(atomIndexString, stringPosition);
			graphics.popState();
		} else {
			return;
		}
	}

	/***
	 * judge if the mouse location belongs to this figure
	 */
	public boolean containsPoint(int x, int y) {
		DiagCommonEditor graphicalEditor = DPUtils.getActiveGraphicalEditor();
		// Without an active editor, or in the default process state, nothing counts as a hit.
		if (graphicalEditor != null && ProcessState.Default != graphicalEditor.getWorkSpace().getProcessState()) {
			boolean lineContains = false;
			if (points != null) {
				Rectangle pointsRectangle = points.getBounds();
				// The segments are tested only when they lie horizontally inside this figure's
				// bounds. The tolerance is 1 px.
				if (bounds.x <= pointsRectangle.x && bounds.right() >= pointsRectangle.right()) {
					// Walks points two at a time and builds a one-segment Polyline per pair; a
					// trailing unpaired point is ignored, and the loop stops at the first hit.
					for (int i = 0; i + 1 < points.size() && !lineContains; i += 2) {
						PointList segment = new PointList();
						segment.addPoint(points.getPoint(i));
						segment.addPoint(points.getPoint(i + 1));
						Polyline hitLine = new Polyline();
						hitLine.setPoints(segment);
						hitLine.setTolerance(1);
						lineContains = hitLine.containsPoint(x, y);
					}
				}
			}
			if (index != -1 && index != -2) {// multiplet
				Rectangle labelTextBounds = new Rectangle();
				Point topPoint = getTopPoint();
				String indexString = Integer.toString(index);
				String labelString = indexString + "(" + kind + ")";
				int labelStringWidth = SWTUtil.convertWidthInCharsToPixels(this.getFont(), labelString.length());
				int labelStringHeight = SWTUtil.convertHeightInCharsToPixels(this.getFont(), 1);
				DiagFigure df = (DiagFigure) this.getParent();
				// The label hit box starts at the label text's left edge or the first peak,
				// whichever is further left, and is as wide as the label or the peak span,
				// whichever is larger. Its height covers the text plus the 30 px of line below the
				// top point.
				int firstPeakXPixel = df.getCoordinateTf().transformX(peakList.get(0).getIndex());
				int lastPeakXPixel = df.getCoordinateTf().transformX(peakList.get(peakList.size() - 1).getIndex());
				if (firstPeakXPixel > topPoint.x - labelStringWidth / 2) {
					labelTextBounds.x = topPoint.x - labelStringWidth / 2;
				} else {
					labelTextBounds.x = firstPeakXPixel;
				}
				labelTextBounds.y = topPoint.y - labelStringHeight;
				if (lastPeakXPixel - firstPeakXPixel < labelStringWidth) {
					labelTextBounds.width = labelStringWidth;
				} else {
					labelTextBounds.width = lastPeakXPixel - firstPeakXPixel;
				}
				labelTextBounds.height = labelStringHeight + endPointToTopPoint + lineStartPointToEndPointHeight;
				// integration distance, set the height as 1 line
				Rectangle integrationLabelBounds = new Rectangle();
				String integrationString = MathUtils.getStrForNDecimal(integration, 2);
				int integrationStringWidth = SWTUtil.convertWidthInCharsToPixels(this.getFont(), integrationString.length());
				// The integration box matches drawRange: centred on the range midpoint, starting 4
				// px below the bar and one line high.
				Point rangeMiddlePoint = new Point((this.getRangeLeftPoint().x + this.getRangeRightPoint().x) / 2,
						getBounds().height - parentBoundsEndToRange);
				integrationLabelBounds.x = rangeMiddlePoint.x - integrationStringWidth / 2;
				integrationLabelBounds.y = rangeMiddlePoint.y + rangeToRangeTopPoint;
				integrationLabelBounds.width = integrationStringWidth;
				integrationLabelBounds.height = SWTUtil.convertHeightInCharsToPixels(this.getFont(), 1);
				// left range rectangle
				Rectangle rangeLeft = new Rectangle();
				// The handle boxes repeat drawRange's geometry and are tested whether or not the
				// handles are visible.
				rangeLeft.x = this.getRangeLeftPoint().x - 8;
				rangeLeft.y = getBounds().height - parentBoundsEndToRange - rangeToRangeTopPoint;
				rangeLeft.width = 9;
				rangeLeft.height = 9;
				// right range rectangle
				Rectangle rangeRight = new Rectangle();
				rangeRight.x = this.getRangeRightPoint().x;
				rangeRight.y = getBounds().height - parentBoundsEndToRange - rangeToRangeTopPoint;
				rangeRight.width = 9;
				rangeRight.height = 9;
				// atom index rectangle
				Rectangle atomIndexRect = getAtomIndexRectangle();
				if (labelTextBounds.contains(x, y) || integrationLabelBounds.contains(x, y) || lineContains || rangeLeft.contains(x, y)
						|| rangeRight.contains(x, y) || atomIndexRect.contains(x, y)) {
					return true;
				} else {
					return false;
				}
			} else {
				// Solvent and scaling have no range bar or handles, and no atom index box is
				// tested; only the label box and the stored segments count.
				Rectangle labelTextBounds = new Rectangle();
				Point topPoint = getTopPoint();
				// Scaling measures an empty label here, so its hit box width comes from the peak
				// span.
				String labelString = "";
				if (index == -1) {
					labelString = kind;
				}
				int labelStringWidth = 0;
				if (index == -1) {
					labelStringWidth = SWTUtil.convertWidthInCharsToPixels(this.getFont(), (int) Math.ceil(labelString.length() * 1.5));
				} else {
					labelStringWidth = SWTUtil.convertWidthInCharsToPixels(this.getFont(), labelString.length());
				}
				int labelStringHeight = SWTUtil.convertHeightInCharsToPixels(this.getFont(), 1);
				DiagFigure df = (DiagFigure) this.getParent();
				int firstPeakXPixel = df.getCoordinateTf().transformX(peakList.get(0).getIndex());
				int lastPeakXPixel = df.getCoordinateTf().transformX(peakList.get(peakList.size() - 1).getIndex());
				if (firstPeakXPixel > topPoint.x - labelStringWidth / 2) {
					labelTextBounds.x = topPoint.x - labelStringWidth / 2;
				} else {
					labelTextBounds.x = firstPeakXPixel;
				}
				labelTextBounds.y = topPoint.y - labelStringHeight;
				if (lastPeakXPixel - firstPeakXPixel < labelStringWidth) {
					labelTextBounds.width = labelStringWidth;
				} else {
					labelTextBounds.width = lastPeakXPixel - firstPeakXPixel;
				}
				labelTextBounds.height = labelStringHeight + endPointToTopPoint + lineStartPointToEndPointHeight;

				if (labelTextBounds.contains(x, y) || lineContains) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

}
