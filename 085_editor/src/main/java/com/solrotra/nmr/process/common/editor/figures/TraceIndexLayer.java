/*
 * Overlay that numbers the traces of a multi-trace plot. Callers pass one TraceIndexInfo per
 * trace, holding its index, bounds and selection, plus the trace count, and each paint draws the
 * numbers over those bounds. The layer is disabled and reports no contained points, so clicks fall
 * through to the figures below. Selected traces are always numbered in dark green; the others are
 * drawn in red and thinned out as the trace count grows.
 */
package com.solrotra.nmr.process.common.editor.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.editor.layout.DPUI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class TraceIndexLayer extends Figure {
    
    /**
     * Immutable record per trace, with bounds in the same coordinates the layer paints in.
     */
    public static class TraceIndexInfo {
        public final int index;
        public final Rectangle bounds;
        public final boolean selected;
        
        public TraceIndexInfo(int index, Rectangle bounds, boolean selected) {
            this.index = index;
            this.bounds = bounds;
            this.selected = selected;
        }
    }
    
    private List<TraceIndexInfo> indexInfos = new ArrayList<>();
    private int traceCount = 1;
    private int layoutStyle = DPUI.HORIZONTAL;
    
    private Font traceIndexFont = ResourcesBuffer.getFont("Arial", 10, SWT.BOLD);
    private Color defaultColor = ColorConstants.red;
    private Color selectedColor = ColorConstants.darkGreen;
    
    public TraceIndexLayer() {
        setEnabled(false);
        setOpaque(false);
    }

    @Override
    public boolean containsPoint(int x, int y) {
        return false;
    }
    
    /**
     * A null list becomes empty and a count of zero or less becomes 1; both setters repaint at
     * once.
     */
    public void setTraceIndexInfos(List<TraceIndexInfo> infos, int traceCount) {
        this.indexInfos = infos != null ? infos : new ArrayList<>();
        this.traceCount = traceCount > 0 ? traceCount : 1;
        repaint();
    }
    
    public void setLayoutStyle(int layoutStyle) {
        this.layoutStyle = layoutStyle;
        repaint();
    }
    
    @Override
    protected void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);
        
        if (indexInfos == null || indexInfos.isEmpty()) {
            return;
        }
        
        graphics.pushState();
        graphics.setFont(traceIndexFont);
        
        for (TraceIndexInfo info : indexInfos) {
            if (info.selected || isIndexDisplay(info.index)) {
                drawTraceIndex(graphics, info);
            }
        }
        
        graphics.popState();
    }
    
    private void drawTraceIndex(Graphics graphics, TraceIndexInfo info) {
        String str = String.valueOf(info.index);
        int charWidth = SWTUtil.convertWidthInCharsToPixels(traceIndexFont, str.length());
        int charHeight = SWTUtil.convertHeightInCharsToPixels(traceIndexFont, 1);
        
        int x, y;
        // Any style but VERTICAL centres the number near the bottom of the trace. VERTICAL
        // right-aligns it and centres it vertically. Both keep a 2-pixel margin.
        if (layoutStyle != DPUI.VERTICAL) {
            // Example: bounds (0, 0, 100, 200) with a label 14 wide and 16 high give (43, 182) in
            // horizontal layout and (84, 92) in vertical layout.
            x = info.bounds.x + (info.bounds.width - charWidth) / 2;
            y = info.bounds.y + info.bounds.height - charHeight - 2;
        } else {
            x = info.bounds.x + info.bounds.width - charWidth - 2;
            y = info.bounds.y + (info.bounds.height - charHeight) / 2;
        }
        
        Color color = info.selected ? selectedColor : defaultColor;
        graphics.setForegroundColor(color);
        graphics.drawText(str, x, y);
    }
    
    /**
     * Below 30 traces every index is shown, below 50 every second, below 70 every third and
     * otherwise every fifth, counted from index 0. With 60 traces, index 9 is drawn and index 7 is
     * not.
     */
    private boolean isIndexDisplay(int index) {
        if (traceCount < 30) {
            return true;
        } else if (traceCount < 50) {
            return (index % 2) == 0;
        } else if (traceCount < 70) {
            return (index % 3) == 0;
        } else {
            return (index % 5) == 0;
        }
    }
}
