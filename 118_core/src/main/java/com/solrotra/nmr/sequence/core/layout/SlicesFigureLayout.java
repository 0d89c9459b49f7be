/*
 * Lays out a row of pulse-sequence figures inside a Draw2D parent, sizing each timed element by
 * its duration and then scaling everything to fill the client width. layout first zeroes all
 * bounds, then flattens the children into slice figures, expanding control figures and skipping If
 * figures whose condition is false. It tags slices and elements with a stagger index and
 * decoupling-on state, then sorts elements into seconds, milliseconds and microseconds groups.
 * Each group maps durations linearly onto its own pixel range, one common scale factor fits the
 * summed slice widths to the available width, and decoupling figures are finally centred on the
 * boundaries between their neighbours.
 */
package com.solrotra.nmr.sequence.core.layout;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.core.figures.BaseSliceFigure;
import com.solrotra.nmr.sequence.core.figures.ControlFigure;
import com.solrotra.nmr.sequence.core.figures.DecOffFigure;
import com.solrotra.nmr.sequence.core.figures.DecOnFigure;
import com.solrotra.nmr.sequence.core.figures.DecTempFigure;
import com.solrotra.nmr.sequence.core.figures.DecouplingFigure;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;
import com.solrotra.nmr.sequence.core.figures.IfFigure;
import com.solrotra.nmr.sequence.core.figures.SliceFigure;
import com.solrotra.nmr.sequence.core.util.SequenceCoreUtil;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.draw2d.ui.figures.ConstrainedToolbarLayout;
import org.slf4j.Logger;

public class SlicesFigureLayout extends ConstrainedToolbarLayout {
	Logger logger = LoggerFactory.getLogger("sequence");
	/**
	 * 最大占宽的时间值
	 */
	private static final double MAXVALUE_S = 10;

	/**
	 * 秒级的最小占宽值
	 */
	private static final double MINVALUE_S_WIDTH = 100;

	/**
	 * 秒级的最大占宽值
	 */
	private static final double MAXVALUE_S_WIDTH = 300;

	/**
	 * 秒级的最小占宽时间值
	 */
	private static final double MINVALUE_S = 1;

	/**
	 * 时间为毫秒级的最大占宽显示时间值
	 */
	private static final double MAXVALUE_MS = 0.01;

	/**
	 * 毫秒级的最大占宽值
	 */
	private static final double MAXVALUE_MS_WIDTH = 100;

	/**
	 * 时间为毫秒级的最小占宽显示时间值
	 */
	private static final double MINVALUE_MS = 0.001;

	/**
	 * 毫秒级的最小占宽值
	 */
	private static final double MINVALUE_MS_WIDTH = 50;

	/**
	 * 最大占宽的时间值(us)
	 */
	private static final double MAXVALUE_US = 0.000015;

	/**
	 * 微秒级的最大占宽值
	 */
	private static final double MAXVALUE_US_WIDTH = 50;

	/**
	 * 微秒级的最小占宽时间值
	 */
	private static final double MINVALUE_US = 0.000002;

	/**
	 * 微秒级的最小占宽值
	 */
	private static final double MINVALUE_US_WIDTH = 20;

	/**
	 * Used only by getUnitofExp to look up parameters named in a duration expression.
	 */
	private NmrDataID nmrDataID = null;

	/**
	 * Defaults to a horizontal layout.
	 */
	public SlicesFigureLayout(NmrDataID nmrDataID) {
		this(true, nmrDataID);
	}

	public SlicesFigureLayout(boolean isHorizontal, NmrDataID nmrDataID) {
		super(isHorizontal);
		// With a spacing of 0 the slices abut; layout still subtracts getSpacing() for each gap,
		// so a later setSpacing call is respected.
		setSpacing(0);
		setStretchMinorAxis(true);
		setStretchMajorAxis(true);
		setMinorAlignment(0);
		this.nmrDataID = nmrDataID;
	}

	public void layout(IFigure parent) {
		logger.debug("figure layout");
		if (!parent.isVisible())
			return;
		// Returns before any reset, so while the parent is taller than the screen every child
		// keeps its previous bounds.
		if (Toolkit.getDefaultToolkit().getScreenSize().getHeight() < parent.getBounds().height)
			return;
		List<? extends IFigure> children = parent.getChildren();
		if (children == null || children.isEmpty())
			return;
		for (IFigure childFigure : children) {
			// Zeroes the bounds of every child and all its descendants, so figures that this pass
			// skips, such as If figures with a false condition, end up at 0,0,0,0.
			resetFigureBounds((Figure) childFigure);
		}
		Rectangle clientArea = parent.getClientArea();

		int x = clientArea.x;
		int y = clientArea.y;
		int availableWidth = clientArea.width;
		int height = clientArea.height;
		// Children have already been reset here, so an empty client area leaves them all at zero
		// size.
		if (availableWidth <= 0 || height <= 0) {
			return;
		}

		List<SliceFigure> sliceList = new ArrayList<SliceFigure>();
		List<Integer> decouplingIndexs = new ArrayList<Integer>();
		// Starts at 0 when any DecouplingFigure exists and at -1 otherwise; each DecouplingFigure
		// raises it by one, so slices before the first one get 0, slices after it get 1, and so
		// on.
		int stagIndex = 0;
		if(!isExistDecouplingFigure(children)){
			stagIndex = -1;
		}
		for(int i=0; i<children.size(); i++){
			IFigure child = children.get(i);
			if (child instanceof DecouplingFigure) {
				decouplingIndexs.add(i);
				stagIndex++;
			} else if (child instanceof ControlFigure) {
				if (child instanceof IfFigure) {
					if (((IfFigure) child).isCondition()) {
						sliceList.addAll(((ControlFigure) child).getSliceFigures());
						for (SliceFigure sliceFigure : ((ControlFigure) child).getSliceFigures()) {
							sliceFigure.setStagIndex(stagIndex);
						}
						// Reserves 6 pixels per control level plus one, for example 18 pixels when
						// getControlFigureCount returns 2.
						availableWidth -= (((ControlFigure) child).getControlFigureCount() + 1) * 2 * 3;
					}
				} else {
					sliceList.addAll(((ControlFigure) child).getSliceFigures());
					for (SliceFigure sliceFigure : ((ControlFigure) child).getSliceFigures()) {
						sliceFigure.setStagIndex(stagIndex);
					}
					availableWidth -= (((ControlFigure) child).getControlFigureCount() + 1) * 2 * 3;
				}
			} else {
				sliceList.add((SliceFigure) child);
				((SliceFigure) child).setStagIndex(stagIndex);
			}
		}
		// The decoupling-on state carries across slices: after a DecOnFigure, this slice and every
		// later one is marked for that channel until a DecOffFigure appears. The state is read
		// after the whole slice, so a slice holding both DecOn and DecOff ends unmarked.
		boolean startDecOn = false;
		String channelID = "";
		for(SliceFigure sliceFigure : sliceList){
			List<ElementFigure> elementFigures = sliceFigure.getChildren();
			for(ElementFigure figure : elementFigures){
				figure.setStagIndex(sliceFigure.getStagIndex());
				if (figure instanceof DecOnFigure) {
					startDecOn = true;
					channelID = figure.getChannel();
				} else if (figure instanceof DecOffFigure) {
					startDecOn = false;
				}
			}
			if (startDecOn && !channelID.isEmpty())
				sliceFigure.addDecOn(channelID, startDecOn);
		}
		if (sliceList.size() > 1)
			availableWidth -= (sliceList.size() - 1) * getSpacing();

		List<ElementFigure> sList = new ArrayList<ElementFigure>();
		List<ElementFigure> msList = new ArrayList<ElementFigure>();
		List<ElementFigure> usList = new ArrayList<ElementFigure>();
		splitElementFigure(sliceList, sList, msList, usList);
		calculateElementFigureWidth(sList, "s");
		calculateElementFigureWidth(msList, "ms");
		calculateElementFigureWidth(usList, "us");
		double usedWidth = calculateUsedWidthForElementFigure(sliceList);
		// One factor for all three groups keeps their relative sizes; for example, 600 available
		// over 800 used gives 0.75, and every element width is multiplied by it.
		double scale = availableWidth / usedWidth;
		scaleElementFigure(sList, scale);
		scaleElementFigure(msList, scale);
		scaleElementFigure(usList, scale);
		// Slice widths are recomputed from the scaled elements, so their sum comes close to
		// availableWidth.
		calculateSliceFigureWidth(sliceList);
		int xOffset = 0;
		for (IFigure f : children) {
			if (f instanceof DecouplingFigure)
				continue;
			if ((f instanceof IfFigure) && !((IfFigure) f).isCondition())
				continue;
			// Width is truncated to int, and every placed child takes the full client height.
			Rectangle bounds = new Rectangle(x, y, (int) ((BaseSliceFigure) f).getWidth(), clientArea.height);
			bounds.x += xOffset;
			f.setBounds(bounds);
			xOffset += f.getBounds().width + this.getSpacing();
		}
		
		Rectangle parentBounds = parent.getClientArea();
		for (int index = 0; index < decouplingIndexs.size(); index++) {
			int decouplingIndex = decouplingIndexs.get(index);
			DecouplingFigure decouplingNodeFigure = (DecouplingFigure) children.get(decouplingIndex);
			Dimension size = decouplingNodeFigure.getPreferredSize();
			// A decoupling figure first in the list is centred on the left edge of the client
			// area.
			if (decouplingIndex == 0) {
				int dx = parentBounds.x - size.width / 2;
				decouplingNodeFigure.setBounds(new Rectangle(dx, parentBounds.y, size.width, parentBounds.height));
				continue;
			}
			IFigure previous = children.get(decouplingIndex - 1);
			// Consecutive decoupling figures share the same bounds and stack on one boundary.
			if (previous instanceof DecouplingFigure)
				decouplingNodeFigure.setBounds(previous.getBounds().getCopy());
			else {
				Rectangle previousBounds = previous.getBounds();
				Rectangle bounds = previousBounds.getCopy();
				// Centres the figure on the previous child's right edge; for example, with
				// previous x=100, width=80 and a preferred width of 10, x becomes 175. A previous
				// If figure that was skipped still has zero bounds, so the figure is centred on
				// x=0.
				bounds.x = previousBounds.x + previousBounds.width - size.width / 2;
				bounds.width = size.width;
				decouplingNodeFigure.setBounds(bounds);
			}
		}
		return;
	}

	/**
	 * 根据时间值的单位计算时间figure的占宽
	 * 
	 * @param list
	 * @param unit
	 */
	private void calculateElementFigureWidth(List<ElementFigure> list, String unit) {
		// An unmatched unit leaves all four values at 0, which gives every timed figure width 0.
		double minWidth = 0.0D;
		double maxWidth = 0.0D;
		double minTime = 0.0D;
		double maxTime = 0.0D;
		switch (unit) {
		case "s":
			minTime = MINVALUE_S;
			maxTime = MAXVALUE_S;
			minWidth = MINVALUE_S_WIDTH;
			maxWidth = MAXVALUE_S_WIDTH;
			break;
		case "ms":
			minTime = MINVALUE_MS;
			maxTime = MAXVALUE_MS;
			minWidth = MINVALUE_MS_WIDTH;
			maxWidth = MAXVALUE_MS_WIDTH;
			break;
		case "us":
			minTime = MINVALUE_US;
			maxTime = MAXVALUE_US;
			minWidth = MINVALUE_US_WIDTH;
			maxWidth = MAXVALUE_US_WIDTH;
			break;
		}

		for (ElementFigure figure : list) {
			// Decoupling markers get a fixed width of 1 and are excluded from slice widths in
			// getMaxWidthofChildFigure.
			if (figure instanceof DecTempFigure || figure instanceof DecOnFigure || figure instanceof DecOffFigure) {
				figure.setWidth(1);
				continue;
			}
			
			if (figure.getDuration() <= minTime) {
				figure.setWidth(minWidth);
			} else if (figure.getDuration() < maxTime) {
				// Linear interpolation within the unit's range; for ms, a duration of 0.0055 gives
				// 50 + 50 * 0.0045 / 0.009 = 75.
				figure.setWidth(minWidth + (maxWidth - minWidth) * (figure.getDuration() - minTime) / (maxTime - minTime));
			} else
				figure.setWidth(maxWidth);
		}
	}

	/**
	 * Sums, over the slices, the width of each slice's widest channel.
	 */
	private double calculateUsedWidthForElementFigure(List<SliceFigure> list) {
		double totalWidth = 0;
		for (SliceFigure figure : list) {
			totalWidth += getMaxWidthofChildFigure(figure);
		}
		return totalWidth;
	}

	private void scaleElementFigure(List<ElementFigure> list, double scale) {
		for (ElementFigure figure : list)
			figure.setWidth(figure.getWidth() * scale);
	}

	private void calculateSliceFigureWidth(List<SliceFigure> list) {
		for (SliceFigure figure : list)
			figure.setWidth(getMaxWidthofChildFigure(figure));
	}

	/**
	 * Totals element widths per channel and returns the largest total; for example, channel A with
	 * 30 + 20 and channel B with 40 gives 50. A slice holding only decoupling markers gives 0.
	 */
	private double getMaxWidthofChildFigure(SliceFigure figure) {
		double maxWidth = 0;
		List<ElementFigure> childrenList = figure.getChildren();
		HashMap<String, Double> durationMap = new HashMap<String, Double>();

		for (ElementFigure child : childrenList) {
			if ((child instanceof DecTempFigure) || (child instanceof DecOnFigure) || (child instanceof DecOffFigure))
				continue;

			String channelName = child.getChannel();
			if (durationMap.isEmpty() || !durationMap.containsKey(channelName)) {
				durationMap.put(channelName, Double.valueOf(child.getWidth()));
			} else {
				Double value = durationMap.get(channelName);
				value = Double.valueOf(value.doubleValue() + child.getWidth());
				durationMap.remove(channelName);
				durationMap.put(channelName, value);
			}
		}
		for (String key : durationMap.keySet()) {
			if (maxWidth < durationMap.get(key).doubleValue()) {
				maxWidth = durationMap.get(key).doubleValue();
			}
		}
		return maxWidth;
	}

	/**
	 * Grouping thresholds differ from the interpolation ranges: a 0.5 s element goes to the
	 * seconds group but lies below MINVALUE_S, so it gets the 100-pixel minimum.
	 */
	private void splitElementFigure(List<SliceFigure> list, List<ElementFigure> sList, List<ElementFigure> msList, List<ElementFigure> usList) {
		if (sList == null)
			sList = new ArrayList<ElementFigure>();
		if (msList == null)
			msList = new ArrayList<ElementFigure>();
		if (usList == null)
			usList = new ArrayList<ElementFigure>();

		for (SliceFigure sliceFigure : list) {
			List<ElementFigure> childs = sliceFigure.getChildren();
			for (ElementFigure elementFigure : childs) {
				// DecTempFigure always goes to the microseconds group, whatever its duration.
				if (elementFigure instanceof DecTempFigure) {
					usList.add(elementFigure);
					continue;
				}
				double duration = elementFigure.getDuration();
				if (duration >= 0.1)
					sList.add(elementFigure);
				else if (duration >= 0.0001)
					msList.add(elementFigure);
				else if (duration > 0.0) {
					usList.add(elementFigure);
				} else {
					// A duration of zero or below means no numeric value, so the unit is inferred
					// from the expression text shown in the bottom label.
					String exp = elementFigure.getBottomLabel().getText();
					if (getUnitofExp(exp).equals("s"))
						sList.add(elementFigure);
					else if (getUnitofExp(exp).equals("ms"))
						msList.add(elementFigure);
					else
						usList.add(elementFigure);
				}
			}
		}
	}

	/**
	 * 计算表达式单位
	 * 
	 * @param exp
	 * @return
	 */

	private String getUnitofExp(String exp) {
		// Returns "s", "ms", "us" or a parameter's own unit string, falling back to "s" whenever
		// no unit can be found.
		String unit = "";
		switch (SequenceCoreUtil.getExpreType(exp)) {
		case 1:
			// 纯数字
			break;
		case 2:
			// 变量
			Parameter parameter = SequenceCoreUtil.getParam(nmrDataID, exp);
			if (parameter == null)
				return "s";
			if (parameter.getAttribute("unit") == null || parameter.getAttribute("unit").isEmpty())
				break;
			unit = parameter.getAttribute("unit");
			break;
		case 3:
			// 表达式
			exp = exp.replaceAll(" +", "");
			// Splits on parentheses and the four arithmetic operators, so "d1+2*p1" yields the
			// operands d1, 2 and p1.
			String[] operands = exp.split("[\\(\\+\\-\\*\\/\\)]");
			for (String operand : operands) {
				if (operand.equals(""))
					continue;
				switch (SequenceCoreUtil.getExpreType(operand)) {
				case 1:
					break;
				case 2:
					parameter = SequenceCoreUtil.getParam(nmrDataID, operand);
					if ((parameter == null) || (parameter.getAttribute("unit") == null))
						break;
					// A parameter with an empty unit makes the whole expression seconds at once.
					if (parameter.getAttribute("unit").isEmpty())
						return "s";
					// Keeps the coarsest unit seen: "us" is replaced by any later unit, and "ms"
					// only by "s". With d1 in ms and p1 in us, the result is ms.
					if (!unit.isEmpty()) {
						if (unit.equals("us")) {
							unit = parameter.getAttribute("unit");
						} else if ((unit.equals("ms")) && (parameter.getAttribute("unit").equals("s"))) {
							unit = "s";
						}
					} else {
						unit = parameter.getAttribute("unit");
					}
					// Seconds is the coarsest unit, so no later operand can change the result.
					if (unit.equals("s"))
						return unit;
				}
			}
		}

		if (unit.isEmpty())
			unit = "s";
		return unit;
	}

	private boolean isExistDecouplingFigure(List<? extends IFigure> children) {
		for (IFigure figure : children) {
			if (figure instanceof DecouplingFigure)
				return true;
		}
		return false;
	}

	/**
	 * Recursively zeroes this figure and all its descendants.
	 */
	private void resetFigureBounds(Figure parent) {
		parent.setBounds(new Rectangle(0, 0, 0, 0));
		List<Figure> childFigureList = parent.getChildren();
		if (childFigureList != null && childFigureList.size() > 0) {
			for (Figure f : childFigureList) {
				resetFigureBounds(f);
			}
			return;
		}
	}
}
