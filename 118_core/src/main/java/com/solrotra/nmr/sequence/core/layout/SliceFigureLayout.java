/*
 * Lays out a slice's element figures in one row per channel. DecTemp, DecOn and DecOff markers are
 * left out and are never positioned here. Elements are grouped by channel, and the groups are
 * ordered by descending size. For each group, the client width minus the sum of its element widths
 * is shared equally among its elements, and each element's alignment decides where its share goes.
 * Every row starts again from the left edge; y and height come from each child's constraint.
 */
package com.solrotra.nmr.sequence.core.layout;

import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.core.figures.DecOffFigure;
import com.solrotra.nmr.sequence.core.figures.DecOnFigure;
import com.solrotra.nmr.sequence.core.figures.DecTempFigure;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;

public class SliceFigureLayout extends XYLayout {

    public void layout(IFigure parent) {

        List < ElementFigure > list = parent.getChildren();
        int width;

        if (list == null) {
            return;
        }

        width = parent.getClientArea().width;

        int height = parent.getClientArea().height;

        if (width <= 0 || height <= 0) {
            return;
        }

        HashMap < String, List < ElementFigure > > durationMap = new HashMap < String, List < ElementFigure >>();

        // Fills durationMap with one list per channel, in child order.
        dividedElement(durationMap, list);

        List < List < ElementFigure >> durationList = new ArrayList < List < ElementFigure >>();

        sortElementList(durationList, durationMap);

        for (List < ElementFigure > durlist : durationList) {

            int pixWidth = 0;

            for (ElementFigure figure : durlist) {

                pixWidth += figure.getWidth();
            }

            // Each row's free space is computed on its own; e.g. a 300-pixel slice holding
            // elements 50 and 70 wide leaves 180.
            int remainWidth = width - pixWidth;

            calculateElementBounds(parent, durlist, remainWidth);

        }

    }

    /**
     * sort element list.
     * 
     * @param durationList
     *            durationList
     * @param durationMap
     *            durationMap<br>
     */
    private void sortElementList(List < List < ElementFigure >> durationList, HashMap < String, List < ElementFigure >> durationMap) {

        for (String key : durationMap.keySet()) {

            List < ElementFigure > list = durationMap.get(key);
            int index = 0;
            int i = 0;

            // keep the lists ordered by descending size
            for (i = 0; i < durationList.size(); i++) {

                List < ElementFigure > durList = durationList.get(i);
                if (durList.size() < list.size()) {
                    index = i;
                    break;
                }

            }
            if (i == durationList.size()) {
                durationList.add(list);
            } else {
                durationList.add(index, list);
            }

        }

    }

    /**
     * divided element list.
     * 
     * @param durationMap
     *            durationMap
     * @param list
     *            list<br>
     */
    private void dividedElement(HashMap < String, List < ElementFigure >> durationMap, List < ElementFigure > list) {

        for (ElementFigure child : list) {

            // Decoupling markers take no width in a row, so they are skipped here.
            if (child instanceof DecTempFigure || child instanceof DecOnFigure || child instanceof DecOffFigure) {

                continue;

            }

            String channelName = child.getChannel();

            if (!durationMap.isEmpty()) {
                if (durationMap.containsKey(channelName)) {

                    List < ElementFigure > list1 = durationMap.get(channelName);
                    list1.add(child);
                    durationMap.remove(channelName);
                    durationMap.put(channelName, list1);

                } else {

                    List < ElementFigure > list1 = new ArrayList < ElementFigure >();
                    list1.add(child);
                    durationMap.put(channelName, list1);

                }
            } else {

                List < ElementFigure > list1 = new ArrayList < ElementFigure >();
                list1.add(child);
                durationMap.put(channelName, list1);
            }

        }

    }

    /**
     * calculate figure bounds.
     * 
     * @param parent
     *            parent
     * @param durlist
     *            durlist
     * @param remainWidth
     *            remainWidth<br>
     */
    private void calculateElementBounds(IFigure parent, List < ElementFigure > durlist, int remainWidth) {

        int x = 0;
        Rectangle bounds;
        int num = 0;

        // Each group has at least one element, because dividedElement creates every list with one
        // child. With 180 free pixels and two elements, each share is 90.
        remainWidth = remainWidth / durlist.size();

        for (ElementFigure f : durlist) {

            // The rectangle from getConstraint is edited in place and then used as the bounds, so
            // the stored constraint gains the new x and width.
            bounds = (Rectangle) getConstraint(f);
            if (bounds == null) {
                continue;
            }

            // A constraint taller than the screen stops positioning for the rest of this group.
            if (Toolkit.getDefaultToolkit().getScreenSize().getHeight() < bounds.height) {
                return;
            }

            bounds.width = (int) f.getWidth();
            bounds.x = x;

            Align aline = f.getAlign();

            // MIDDLE puts half the share before and half after the element. In the 50/70 example,
            // the first element goes at 45, the next x is 140, and the second goes at 185.
            if (aline == Align.MIDDLE) {

                if (num == 0) {
                    bounds.x = bounds.x + remainWidth / 2 + parent.getClientArea().x;
                } else {
                    bounds.x = bounds.x + remainWidth / 2;
                }

                x = remainWidth / 2 + bounds.width + bounds.x;

            } else if (aline == Align.RIGHT) {
                if (num == 0) {
                    bounds.x = bounds.x + remainWidth + parent.getClientArea().x;
                } else {
                    bounds.x = bounds.x + remainWidth;
                }

                x = bounds.width + bounds.x;

            } else {

                // LEFT is the default for any other alignment: the share becomes a gap after the
                // element, so 50/70 gives x=0 and x=140. Only the first element adds the client
                // area's x offset, because later positions build on it.
                if (num == 0) {
                    bounds.x += parent.getClientArea().x;
                }
                x = remainWidth + bounds.width + bounds.x;
            }
            f.setBounds(bounds);
            f.repaint(bounds);
            num++;
        }

    }

}
