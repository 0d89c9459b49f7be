package com.solrotra.nmr.sequence.core.figures;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.sequence.core.layout.SlicesFigureLayout;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.MarginBorder;

/**
 * The figure represents slices in the Sequence Graphical Editor <br>
 */
public class SlicesFigure extends Figure {

    /**
     * Left and right margin around the slices
     */
    public static final MarginBorder SLICE_PANE_MARGIN = new MarginBorder(0, 50, 0, 10);

    /**
     * The margin shifts the client area 50 px right and narrows it by 60 px in total.
     */
    public SlicesFigure(NmrDataID nmrDataID) {
        SlicesFigureLayout layout = new SlicesFigureLayout(true, nmrDataID);
        setLayoutManager(layout);
        setBorder(SLICE_PANE_MARGIN);

    }

}
