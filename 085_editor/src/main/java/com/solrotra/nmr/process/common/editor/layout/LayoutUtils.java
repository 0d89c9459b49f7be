/*
 * Static helpers that compute rectangles for the diagram containers of a workspace, plus
 * screen-area and number-format utilities. Each get?ContainerBounds method takes the parent
 * bounds, the number of visible containers and the index of one container, and returns that
 * container's slice for one arrangement. Division remainders go to the first slices. The
 * bottom-axis helpers choose which visible containers show their bottom horizontal axis for a
 * given layout style.
 */
package com.solrotra.nmr.process.common.editor.layout;

import com.solrotra.nmr.process.common.editor.models.Axis;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.HorizontalAxis;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.editor.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.widgets.Display;

public class LayoutUtils {
	public static final int EIGHT = 8;
	public static final int TEN = 10;
	public static final int THREE = 3;
	/**
	 * Filled from the default SWT display on first use and then reused. A copy is returned so
	 * callers cannot change the cached value.
	 */
	private static Rectangle clientArea;
	public static Rectangle getClientArea(){
		if(clientArea == null){
			org.eclipse.swt.graphics.Rectangle rect = Display.getDefault().getClientArea();
			clientArea = new Rectangle(rect.x,rect.y,rect.width,rect.height);
		}
		return clientArea.getCopy();
	}
	
	public static Rectangle getDefaultArea(){
		return new Rectangle(0, 0, 1400, 800);
	}
	
	public static String getENotation(double source) {
		// Two mantissa decimals and a two-digit exponent; for example, 12345 formats as 1.23E04.
		DecimalFormat df = new DecimalFormat("0.00E00");
		return df.format(source);
	}
	
	/**
	 * Bounds can be computed only when there is at least one slot and i is below count.
	 */
	private static boolean isBoundsCalculable(int count, int i){
		if (count < 1 || i >= count) {
			return false;
		}
		return true;
	}
	
	public static Rectangle getDrawableArea(Rectangle clientArea) {
		// Keeps a 2-pixel margin on each side and always puts the origin at (2,2). Example:
		// 500×300 gives (2,2,496,296).
		return new Rectangle(2, 2, clientArea.width-4, clientArea.height-4);
	}
	
	public static Rectangle getHContainerBounds(Rectangle parentBds, int count, int i) {
		if (isBoundsCalculable(count, i)) {
			int gap = THREE;
			// Equal column widths with a 3-pixel gap between columns. Example: width 100 and count
			// 3 give (100-6)/3 = 31.
			int width = ((parentBds.width-(count-1)*gap)/count);
			// If a column would be no wider than the gap, the gap is dropped and the width is
			// recomputed.
			if (width <= gap) {
				gap = 0;
				width = ((parentBds.width-(count-1)*gap)/count);
			}
			if (width <= 0) {
				
				// Logs the failure before throwing when the columns cannot be at least 1 pixel
				// wide.
				NmrDPLog.doubleProError(Messages.LayoutUtils_ShowFiguresFailed);
				
				throw new IllegalArgumentException("Can't show figures because the number of spectrum is too large.");
			}
			
			//assign the rest to the first different turn pixel
			int restPixel = parentBds.width - (count * width + (count - 1) * gap);
			if(i < restPixel) {
				return new Rectangle(parentBds.x + i * (width + 1 + gap), parentBds.y, width + 1, parentBds.height);
			} else {
				return new Rectangle(parentBds.x + i * (width + gap) + restPixel, parentBds.y, width, parentBds.height);
			}
		}
		throw new IllegalArgumentException("Count or i does not meet the conditions.");
	}
	
	public static Rectangle getVContainerBounds(Rectangle parentBds, int count, int i, boolean isLastInshow) {
		if (isBoundsCalculable(count, i)) {
			// A throwaway bottom axis is built only to read its span, which is the height kept
			// free for the single shared bottom axis.
			Axis axisH = new HorizontalAxis(LayoutOrient.BOTTOM);//为了获取高度
			int axisGap = axisH.getSpan();
			
			int heightAll = parentBds.height - axisGap;
			
			int gap = THREE;
			int heightOne = ((heightAll-(count-1)*gap)/count);
			// Unlike the horizontal case, the gap is dropped only when the row height would be
			// zero or less.
			if (heightOne <= 0) {
				gap = 0;
				heightOne = ((heightAll-(count-1)*gap)/count);
			}
			if (heightOne <= 0) {
				
				NmrDPLog.doubleProError(Messages.LayoutUtils_ShowFiguresFailed);
				
				throw new IllegalArgumentException("Can't show figures because the number of spectrum is too large.");
			}
			int currHeight = heightOne;
			// Only the last visible row grows into the reserved axis height, so the axis appears
			// once under the stack of rows.
			if (isLastInshow) {
				currHeight = heightOne + axisGap;
			}
			//assign the rest to the first different turn pixel
			int restPixel = heightAll - (count * heightOne + (count - 1) * gap);
			if(i < restPixel) {
				return new Rectangle(parentBds.x, parentBds.y + i * (heightOne + 1 + gap), parentBds.width, currHeight + 1);
			} else {
				return new Rectangle(parentBds.x, parentBds.y + i * (heightOne + gap) + restPixel, parentBds.width, currHeight);
			}
		}
		throw new IllegalArgumentException("Count or i does not meet the conditions.");
	}
	
	public static Rectangle getCContainerBounds(Rectangle parentBds, int count, int i) {
		if (isBoundsCalculable(count, i)) {
			int heightAll = parentBds.height;
			
			int gap = THREE;
			// Same row split as the vertical layout, but no axis height is reserved.
			int heightOne = ((heightAll-(count-1)*gap)/count);
			if (heightOne <= 0) {
				gap = 0;
				heightOne = ((heightAll-(count-1)*gap)/count);
			}
			if (heightOne <= 0) {
				
				NmrDPLog.doubleProError(Messages.LayoutUtils_ShowFiguresFailed);
				
				throw new IllegalArgumentException("Can't show figures because the number of spectrum is too large.");
			}
			//assign the rest to the first different turn pixel
			int restPixel = heightAll - (count * heightOne + (count - 1) * gap);
			if(i < restPixel) {
				return new Rectangle(parentBds.x, parentBds.y + i * (heightOne + 1 + gap), parentBds.width, heightOne + 1);
			} else {
				return new Rectangle(parentBds.x, parentBds.y + i * (heightOne + gap) + restPixel, parentBds.width, heightOne);
			}
			
		}
		throw new IllegalArgumentException("Count or i does not meet the conditions.");
	}
	
	public static Rectangle getSContainerBounds(Rectangle parentBds, int count, int i, int offsetX, boolean isLastInshow) {
		if (isBoundsCalculable(count, i)) {
			Axis axisH = new HorizontalAxis(LayoutOrient.BOTTOM);//为了获取高度
			int axisGap = axisH.getSpan();
			int heightAll = parentBds.height - axisGap;
			int gap = THREE;
			int heightOne = ((heightAll-(count-1)*gap)/count);
			if (heightOne <= 0) {
				gap = 0;
				heightOne = ((heightAll-(count-1)*gap)/count);
			}
			// Each container is narrowed by the total offset, and container i is shifted right by
			// (count-1-i)*offsetX, so the first container sits farthest right. Example: width 600,
			// count 3 and offset 50 give width 500, with i=0 at x+100 and i=2 at x+0.
			int width = parentBds.width - (count-1) * offsetX;
			if (heightOne <= 0 || width <= 0) {
				
				NmrDPLog.doubleProError(Messages.LayoutUtils_ShowFiguresFailed);
				
				throw new IllegalArgumentException("Can't show figures because the number of spectrum is too large.");
			}
			int currHeight = heightOne;
			if (isLastInshow) {
				currHeight = heightOne + axisGap;
			}
			//assign the rest to the first different turn pixel
			int restPixel = heightAll - (count * heightOne + (count - 1) * gap);
			if(i < restPixel) {
				return new Rectangle(parentBds.x + (count-1-i) * offsetX, 
						parentBds.y + i * (heightOne + 1 + gap), 
						width, currHeight + 1);
			} else {
				return new Rectangle(parentBds.x + (count-1-i) * offsetX, 
						parentBds.y + i * (heightOne + gap) + restPixel, 
						width, currHeight);
			}
		}
		throw new IllegalArgumentException("Count or i does not meet the conditions.");
	}
	
	public static Rectangle getOContainerBounds(Rectangle parentBds, int count, int i) {
		// In overlap mode every container covers the same area: the first one gets the full
		// bounds, and the others are inset 42 pixels on the left and shortened 42 pixels at the
		// bottom.
		int axisWidth = 42;
		if (isBoundsCalculable(count, i)) {
			if (i != 0) {
				return new Rectangle(parentBds.x+axisWidth, 
						parentBds.y, 
						parentBds.width-axisWidth, 
						parentBds.height-axisWidth);
			}
			return parentBds.getCopy();
		}
		throw new IllegalArgumentException("Count or i does not meet the conditions.");
	}

	public static int getVisibleDiagContainerCount(List<DiagContainer> diagContainers) {
		if (diagContainers == null || diagContainers.isEmpty()) {
			return 0;
		}
		int count = 0;
		for (DiagContainer ct: diagContainers) {
			if (ct.isVisible()) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * For none, horizontal and overlap styles, every visible container shows its bottom axis. For
	 * the other styles only the last one found is shown, which matches the extra height the
	 * vertical and stack layouts give the last row.
	 */
	public static void resetBottomAxis(List<DiagContainer> diagContainers, int layoutStyle) {
		if (diagContainers == null || diagContainers.size() == 0) {
			return;
		}
		if (DPUI.NONE == layoutStyle || DPUI.HORIZONTAL == layoutStyle || DPUI.OVERLAP == layoutStyle) {
			List<Axis> axisList = getAxisInShow(diagContainers, LayoutOrient.BOTTOM);
			for (Axis axis: axisList) {
				axis.getFigureRender().setVisible(true);
			}
			return;
		}
		List<Axis> axisList = getAxisInShow(diagContainers, LayoutOrient.BOTTOM);
		for (int i = 0; i < axisList.size(); i++) {
			axisList.get(i).getFigureRender().setVisible(i == axisList.size()-1);
		}
	}
	
	/**
	 * Collects, for each visible container, the first axis whose orientation matches. Returns null
	 * for an empty list, which is why resetBottomAxis returns early before calling it.
	 */
	private static List<Axis> getAxisInShow(List<DiagContainer> diagContainers, LayoutOrient orient) {
		if (diagContainers == null || diagContainers.size() == 0) {
			return null;
		}
		List<Axis> axisList = new CopyOnWriteArrayList<Axis>();
		for (int i = 0; i < diagContainers.size(); i++) {
			if (diagContainers.get(i).isVisible()) {
				List<DPElement> dpElements = diagContainers.get(i).getChildren(DPElementType.Axis);
				for (DPElement dpE: dpElements) {
					Axis axis = (Axis)dpE;
					if (axis.getOrient() == orient) {
						axisList.add((Axis)dpE);
						break;
					}
				}
			}
		}
		return axisList;
	}
	
}
