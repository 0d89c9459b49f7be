/*
 * Arranges the children of a PrintDiagContainer in a border pattern. Each child's getPosition
 * picks the left, right, top, bottom or centre slot. The side slots take their thickness from
 * getSpan, and the centre gets what remains. In square mode the whole block is shrunk to make the
 * centre a square, and it is centred along its longer direction.
 */
package com.solrotra.nmr.process.prints.layout;

import com.solrotra.nmr.process.common.editor.layout.IModelLayout;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;

import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;

public class PrintContainerBorderLayout implements IModelLayout {
    /**
     * These constants are the values compared with DPElement.getPosition. A child with any other
     * value, None included, is ignored.
     */
    public static final int Left = 0;
    public static final int Right = 1;
    public static final int Top = 2;
    public static final int Bottom = 3;
    public static final int Center = 4;
    public static final int None = -1;


    @Override
    public void layout(DPElement parent) {
        if(parent == null || parent instanceof PrintDiagContainer == false) return;
        
        
        List<DPElement> children = parent.getChildren();
        if(children == null || children.isEmpty()) return;
        
        DPElement left = null;
        int marginLeft = 0;
        DPElement right = null;
        int marginRight = 0;
        DPElement top = null;
        int marginTop = 0;
        DPElement bottom = null;
        int marginBottom = 0;
        DPElement center = null;
        
        
        // If two children share a position, the later one wins. A hidden child counts with a span
        // of 0, so its side takes no room.
        for(DPElement child : children) {
            int position = child.getPosition();
            int span = child.getFigureRender().isVisible()?child.getSpan():0;
            if(position == Left) {
                left = child;
                marginLeft = span;
            }
            else if(position == Right) {
                right = child;
                marginRight = span;
            }
            else if(position == Top) {
                top = child;
                marginTop = span;
            }
            else if(position == Bottom) {
                bottom = child;
                marginBottom = span;
            }
            else if(position == Center){
                center = child;
            }
        }
        
        int xStart = 0;
        int yStart = 0;
        Rectangle rect = parent.getLayout();
        // For example, take a 500x400 rect with left span 50, bottom span 30 and the others 0. The
        // centre would be 450x370, so w is 370 and dcWidth is 420. That gives xStart = (500-420)/2
        // = 40, and the centre ends up 370 wide.
        if (((PrintDiagContainer)parent).isSquareLayout()) {
            // get width and height of current
            int centerWidth = rect.width - xStart - marginLeft - marginRight;
            int centerHeight = rect.height - yStart - marginTop - marginBottom;
            int w = centerWidth > centerHeight ? centerHeight : centerWidth;
            // get width and height of the whole client area
            int dcWidth = xStart + marginLeft + w + marginRight;
            int dcHeight = yStart + marginTop + w + marginBottom;
            if (centerWidth > centerHeight) {
                xStart += (rect.width - dcWidth) / 2;
            } else
                yStart += (rect.height - dcHeight) / 2;
        }
        // Each side is offset by the symmetric xStart and yStart, so the square block stays
        // centred. A hidden side child keeps its old rectangle.
        if(left != null && left.getFigureRender().isVisible()){
            left.setLayout(new Rectangle(xStart, yStart + marginTop, marginLeft, rect.height - 2 * yStart - marginTop - marginBottom));
        }
        
        if(right != null && right.getFigureRender().isVisible()) {
            right.setLayout(new Rectangle(rect.width - xStart - marginRight , yStart + marginTop, marginRight, rect.height - 2 * yStart - marginTop - marginBottom));
        }
        
        if(top != null && top.getFigureRender().isVisible()) {
            top.setLayout(new Rectangle(xStart + marginLeft, yStart, rect.width - 2 * xStart - marginLeft - marginRight, marginTop));
        }
        
        if(bottom != null && bottom.getFigureRender().isVisible()) {
            bottom.setLayout(new Rectangle(xStart + marginLeft, rect.height - yStart - marginBottom, rect.width - 2 * xStart - marginLeft - marginRight, marginBottom));
        }
        
        // The centre is laid out even when it is hidden, and always gets the space that the
        // visible sides leave over.
        if(center != null) {
            center.setLayout(new Rectangle(xStart + marginLeft, yStart + marginTop, rect.width - 2 * xStart - marginLeft - marginRight, rect.height - 2 * yStart - marginTop - marginBottom));
        }

    }

}
