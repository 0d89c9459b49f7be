/*
 * Static layout arithmetic for the print view: bounds of each spectrum/axis container in
 * horizontal, vertical, compact, stacked-offset and overlaid layouts, bottom axis visibility, and
 * text measurement. The split methods share one scheme. The available length is divided into count
 * equal parts with 3-pixel gaps, and the gap drops to 0 if a part would not be positive. If it is
 * still not positive, the failure is logged and an exception is thrown. The pixels left over from
 * integer division go, one each, to the first items. Callers pass the parent bounds, the number of
 * containers and the index i, which must be below count.
 */
package com.solrotra.nmr.process.prints.utils;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.editor.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.models.PrintAxis;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintHorizontalAxis;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * 用于布局中的必需的公式和函数计算
 * @brief 布局工具类
 * */
public class PrintLayoutUtils {
    
    public static final int THREE = 3;
    
    public static final int EIGHT = 8;
    
    public static final int TEN = 10;
    
    /**
     * Cached on the first call; a copy is returned each time, so callers can't change the cached
     * rectangle.
     */
    private static Rectangle clientArea;
    
    public static Rectangle getClientArea(){
        if(clientArea == null){
            org.eclipse.swt.graphics.Rectangle rect = Display.getDefault().getClientArea();
            clientArea = new Rectangle(rect.x,rect.y,rect.width,rect.height);
        }
        return clientArea.getCopy();
    }
    
    /**
     * For example, 12345.0 gives "1.23E04" and 0.00123 gives "1.23E-03".
     */
    public static String getENotation(double source){
        DecimalFormat df = new DecimalFormat("0.00E00");
        return df.format(source);
    }
    
    /**
     * Returns false when count is below 1 or i is not below count, and every bounds method then
     * throws.
     */
    private static boolean isBoundsCalculable(int count,int i){
        if(count < 1 || i >= count){
            return false;
        }
        return true;
    }
    
    /**
     * 获取siteframe中可用的图形绘制的有效区域
     * @param clientArea 客户端区域
     * @return 可用的图形绘制有效区域
     */
    public static Rectangle getDrawableArea(Rectangle clientArea) {
        // The area starts at (2,2) whatever the origin of clientArea, and it loses 2 pixels on
        // each side.
        return new Rectangle(2,2,clientArea.width - 4,clientArea.height - 4);
    }
    
    /**
     * 水平方向上GROUP内部的<图谱，刻度>容器的布局
     */
    public static Rectangle getHContainerBounds(Rectangle parentBds, int count, int i) {
        if (isBoundsCalculable(count, i)) {
            int gap = THREE;
            // For width 100 and count 3: (100 - 6) / 3 = 31, restPixel = 100 - (93 + 6) = 1. Slot
            // 0 is at x+0 with width 32, slot 1 at x+35 with width 31, and slot 2 at x+69 with
            // width 31, ending exactly at 100.
            int width = (parentBds.width - (count - 1) * gap) / count;
            if (width <= 0) {
                gap = 0;
                width = (parentBds.width - (count - 1) * gap) / count;
            }
            if (width <= 0) {
				NmrDPLog.doubleProError(
						Messages.LayoutUtils_ShowFiguresFailed);
                throw new IllegalArgumentException(
                        "Can't show figures because the number of spectrum is too large.");
            }
            // restPixel is the remainder of the division, so it is always smaller than count, and
            // the first restPixel slots each grow by one pixel.
            int restPixel = parentBds.width - (count * width + (count - 1) * gap);
            if (i < restPixel) {
                return new Rectangle(parentBds.x + i * (width + 1 + gap),
                        parentBds.y, width + 1, parentBds.height);
            } else {
                // Adding restPixel moves later slots past the extra pixels given to the earlier
                // ones.
                return new Rectangle(parentBds.x + i * (width + gap)
                        + restPixel, parentBds.y, width, parentBds.height);
            }
        } else {
            throw new IllegalArgumentException("Count or i does not meet the conditions.");
        }
    }
    
    /**
     * 垂直方向上GROUP内部的<图谱，刻度>容器的布局
     */
    public static Rectangle getVContainerBounds(Rectangle parentBds, int count, int i, boolean isLastInshow) {
        if (isBoundsCalculable(count, i)) {
            // The span of a bottom horizontal axis is reserved once, from the total height.
            PrintAxis axisH = new PrintHorizontalAxis(LayoutOrient.BOTTOM);
            int axisGap = axisH.getSpan();
            int heightAll = parentBds.height - axisGap;
            int gap = THREE;
            int heightOne = (heightAll - (count - 1) * gap) / count;
            if (heightOne <= 0) {
                gap = 0;
                heightOne = (heightAll - (count - 1) * gap) / count;
            }
            if (heightOne <= 0) {
				NmrDPLog.doubleProError(
						Messages.LayoutUtils_ShowFiguresFailed);
                throw new IllegalArgumentException(
                        "Can't show figures because the number of spectrum is too large.");
            }
            int currHeight = heightOne;
            
            // Only the last shown container grows by the axis span, so its bottom axis fits inside
            // the reserved strip.
            if(isLastInshow){
                currHeight += axisGap;
            }
            
            int restPixel = heightAll - (count * heightOne + (count - 1) * gap);
            if (i < restPixel) {
                return new Rectangle(parentBds.x,parentBds.y + i * (heightOne + 1 + gap),parentBds.width,currHeight + 1);
            } else {
                return new Rectangle(parentBds.x,parentBds.y + i * (heightOne + gap)+ restPixel,parentBds.width,currHeight);
            }
        } else {
            throw new IllegalArgumentException("Count or i does not meet the conditions.");
        }
    }
    
    /**
     * Same split as the vertical layout, but without reserving axis space or enlarging the last
     * container.
     */
    public static Rectangle getCContainerBounds(Rectangle parentBds, int count, int i) {
        if (isBoundsCalculable(count, i)) {
            int heightAll = parentBds.height;
            int gap = THREE;
            int heightOne = (heightAll - (count - 1) * gap) / count;
            if (heightOne <= 0) {
                gap = 0;
                heightOne = (heightAll - (count - 1) * gap) / count;
            }
            if (heightOne <= 0) {
				NmrDPLog.doubleProError(
						Messages.LayoutUtils_ShowFiguresFailed);
                throw new IllegalArgumentException(
                        "Can't show figures because the number of spectrum is too large.");
            }
            
            int restPixel = heightAll - (count * heightOne + (count - 1) * gap);
            if (i < restPixel) {
                return new Rectangle(parentBds.x, parentBds.y + i
                        * (heightOne + 1 + gap), parentBds.width, heightOne + 1);
            } else {
                return new Rectangle(parentBds.x, parentBds.y + i
                        * (heightOne + gap) + restPixel, parentBds.width,
                        heightOne);
            }
        } else {
            throw new IllegalArgumentException("Count or i does not meet the conditions.");
        }
    }
    
    
    public static Rectangle getSContainerBounds(Rectangle parentBds, int count, int i, int offsetX, boolean isLastInshow) {
        if (isBoundsCalculable(count, i)) {
            PrintAxis axisH = new PrintHorizontalAxis(LayoutOrient.BOTTOM);
            int axisGap = axisH.getSpan();
            int heightAll = parentBds.height - axisGap;
            int gap = THREE;
            int heightOne = (heightAll - (count - 1) * gap) / count;
            if (heightOne <= 0) {
                gap = 0;
                heightOne = (heightAll - (count - 1) * gap) / count;
            }
            
            // Every container is narrowed by the total offset so that all of them fit when
            // shifted. For width 300, count 3 and offsetX 20, each is 260 wide, at x+40, x+20 and
            // x+0 for i = 0, 1 and 2.
            int width = parentBds.width - (count - 1) * offsetX;
            
            // The layout also fails when the offsets use up the whole width.
            if (heightOne <= 0 || width <= 0) {
				NmrDPLog.doubleProError(
						Messages.LayoutUtils_ShowFiguresFailed);
                throw new IllegalArgumentException(
                        "Can't show figures because the number of spectrum is too large.");
            }
            
            int currHeight = heightOne;
            
            if(isLastInshow){
                currHeight += axisGap;
            }
            
            int restPixel = heightAll - (count * heightOne + (count - 1) * gap);
            if (i < restPixel) {
                // The shift is (count - 1 - i) * offsetX, so the first container is furthest right
                // and the last one sits at the left edge.
                return new Rectangle(parentBds.x + (count - 1 - i) * offsetX, parentBds.y + i
                        * (heightOne + 1 + gap), width, currHeight + 1);
            } else {
                return new Rectangle(parentBds.x + (count - 1 - i) * offsetX, parentBds.y + i
                        * (heightOne + gap) + restPixel, width, currHeight);
            }
        } else {
            throw new IllegalArgumentException("Count or i does not meet the conditions.");
        }
    }
    
    public static Rectangle getOContainerBounds(Rectangle parentBds, int count, int i) {
        
        // The same 42 pixels are taken from the left and from the bottom.
        int axisWidth = 42;
        if (isBoundsCalculable(count, i)) {
            //如果不是第一个，留出坐标轴的宽度
            if (i != 0) {
                // With parent (0,0,500,400), every later container gets (42,0,458,358), leaving
                // the axis strips of the first one uncovered.
                return new Rectangle(parentBds.x + axisWidth, parentBds.y,
                        parentBds.width - axisWidth, parentBds.height - axisWidth);
            }
            return parentBds.getCopy();
        } else {
            throw new IllegalArgumentException("Count or i does not meet the conditions.");
        }
    }
    
    /**
     * Returns 0 for a null or empty list.
     */
    public static int getVisibleDiagContainerCount(List<PrintDiagContainer> diagContainers) {
        if(diagContainers == null || diagContainers.isEmpty()){
            return 0;
        }

        int count = 0;
        for (PrintDiagContainer ct : diagContainers) {
            if(ct.isVisible()){
                count ++;
            }
        }
        return count;
    }
    
    public static void resetBottomAxis(List<PrintDiagContainer> diagContainers, int layoutStyle) {
        if(diagContainers == null || diagContainers.size() == 0){
            return;
        }
        // Styles -1 and 1 show the bottom axis of every visible container. Any other style shows
        // only the bottom axis of the last visible one.
        if(layoutStyle == -1 || layoutStyle == 1){
            List<PrintAxis> axisList = getAxisInShow(diagContainers, LayoutOrient.BOTTOM);
            for (PrintAxis axis : axisList) {
                axis.getFigureRender().setVisible(true);
            }
            return;
        }
        List<PrintAxis> axisList = getAxisInShow(diagContainers, LayoutOrient.BOTTOM);
        for (int i = 0; i < axisList.size(); i++) {
            // Axes of hidden containers are not in the list, so "last" means the last visible
            // container.
            axisList.get(i).getFigureRender().setVisible(i == axisList.size() - 1);
        }
    }
    
    /**
     * For each visible container, the list holds its first axis with the given orientation.
     * Containers without one add nothing, so list positions need not match container positions. It
     * returns null for a null or empty input, which both callers rule out beforehand.
     */
    private static List<PrintAxis> getAxisInShow(List<PrintDiagContainer> diagContainers, LayoutOrient orient) {
        if(diagContainers == null || diagContainers.size() == 0){
            return null;
        }
        List<PrintAxis> axisList = new CopyOnWriteArrayList<PrintAxis>();
        for (int i = 0; i < diagContainers.size(); i++) {
            if(!diagContainers.get(i).isVisible()){
                continue;
            }
            List<DPElement> dpElements = diagContainers.get(i).getChildren(DPElementType.Axis);
            for (DPElement dpE : dpElements) {
                PrintAxis axis = (PrintAxis)dpE;
                if(axis.getOrient() == orient){
                    axisList.add((PrintAxis) dpE);
                    break;
                }
            }
        }
        return axisList;
    }
    
    public static Point getStringSize(String string,Font font){
        // A new GC on the default display is made and disposed on every call.
        GC gc = new GC(Display.getDefault());
        gc.setFont(font);
        Point point = null;
        if(string.contains("\n")){
            // split drops trailing empty strings, so "a\n" counts as one line.
            String[] strings = string.split("\n");
            int x = 0;
            int y = 0;
            for (String str : strings) {
                Point point2 = gc.stringExtent(str);
                int w = point2.x;
                x = w > x ? w : x;
                y = point2.y;
            }
            point = new Point(0,0);
            point.x = x;
            // The width is that of the widest line. The height is the last line's height times the
            // number of lines, which assumes all lines are equally tall.
            point.y = y * strings.length;
        } else {
            point = gc.stringExtent(string);
        }
        
        gc.dispose();
        return point;
    }
    
    /**
     * Same measurement for lines given separately; an empty array yields (0,0).
     */
    public static Point getStringSize(String[] strings,Font font){
        GC gc = new GC(Display.getDefault());
        gc.setFont(font);
        Point point = null;
        int x = 0;
        int y = 0;
        for (String str : strings) {
            Point point2 = gc.stringExtent(str);
            int w = point2.x;
            x = w > x ? w : x;
            y = point2.y;
        }
        point = new Point(0,0);
        point.x = x;
        point.y = y * strings.length;
        gc.dispose();
        
        return point;
    }
    
}
