/*
 * Arranges 2D peak figures inside a 2D diagram. Each figure first gets the parent's full area as
 * its bounds. Then, in list order, each figure tries every Dir value and keeps the first that is
 * not out of range and for which neither foldOrNotBefore nor foldOrNotAfter reports true against
 * any other figure. Whether such a Dir was found is passed to setShowValue.
 */
package com.solrotra.nmr.analysis.peak.util;

import com.solrotra.nmr.analysis.peak.figures.PeakFigure2D;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.layouts.ILayoutUtil;
import com.solrotra.nmr.process.diagram2d.figure.DiagFigure2D;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * a layout manager to change the dir of the labels
 * 
 */
public class PeakLayout implements ILayoutUtil {

    @Override
    public void layOut(final IFigure parent, final List peakFigures) {
        // if wrong input
        if (parent == null || peakFigures == null || peakFigures.isEmpty()) {
            // Null or empty input is logged, and nothing is laid out.
            NmrDPLog.proLogger().error("Input is null!");
            return;
        }

        // if go 2d peak figure
        if (parent instanceof DiagFigure2D
                && peakFigures.get(0) instanceof PeakFigure2D) {
            // Only the first element's type is checked, and the unchecked cast treats every
            // element as PeakFigure2D. Any other parent or figure type leaves the figures
            // untouched.
            layoutPeak2D((DiagFigure2D) parent, peakFigures);
        }

    }

    /**
     * PeakFigure2D 类的布局
     * 
     * @param parent
     *            DiagFigure,用于获取父图形的大小
     * @param peak2DFigures
     *            图形List
     */
    private void layoutPeak2D(final DiagFigure2D parent,
            final List<PeakFigure2D> peak2DFigures) {
        // setBounds for every figure
        for (PeakFigure2D group : peak2DFigures) {
            // A new Rectangle is built for each figure from the parent's current x, y, width and
            // height.
            Rectangle rect = new Rectangle(parent.getBounds().x,
                    parent.getBounds().y,
                    parent.getBounds().width,
                    parent.getBounds().height);
            group.setBounds(rect);
        }
        // start layout
        refreshFigureDir(peak2DFigures, parent.getBounds());
    }

    // refresh the dir for the input Figures
    private void refreshFigureDir(final List<PeakFigure2D> groups,
            final Rectangle parentBounds) {
        for (int i = 0; i < groups.size(); i++) {
            PeakFigure2D oneGroup = groups.get(i);
            // Order matters here. Figure i is checked against earlier figures using the Dir they
            // already chose, and against later figures using whatever Dir they still hold.
            boolean flag = findProperPosition(groups, oneGroup, i, parentBounds);
            oneGroup.setShowValue(flag);
        }
    }

    // find the proper position for the currFigure
    private boolean findProperPosition(final List<PeakFigure2D> groups,
            final PeakFigure2D currGroup, final int currIndex,
            final Rectangle parentBounds) {
        final PeakFigure2D.Dir dirValues[] = PeakFigure2D.Dir.values();
        boolean result1 = false;
        boolean result2 = false;

        for (PeakFigure2D.Dir dir : dirValues) {
            // The flag is reset for each direction, so a direction that failed earlier does not
            // block the next one.
            result1 = true;
            currGroup.setDir(dir);
            if (currGroup.outOfRange(parentBounds)) {
                continue;
            }

            for (int k = 0; k < currIndex; k++) {
                if (currGroup.foldOrNotBefore(groups.get(k))) {
                    result1 = false;
                    break;
                }
            }
            if (result1) {
                result2 = true;
            } else {
                continue;
            }
            for (int j = currIndex + 1; j < groups.size(); j++) {
                if (currGroup.foldOrNotAfter(groups.get(j))) {
                    result2 = false;
                    break;
                }
            }
            if (result1 && result2) {
                return true;
            }
        }
        // When no direction fits, the figure keeps the last Dir in values() and false is passed to
        // setShowValue.
        return false;
    }
}
