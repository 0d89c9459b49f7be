/*
 * Draws one slice of the sequence: it holds element figures, reports as its duration the longest
 * per-channel total of their durations, and shades decoupling bands behind channel rows.
 * decChannelMap holds a decoupling string per channel, and stagIndex picks one character from it;
 * checkIsPaintDecon turns a 'y' there into a paintMap flag. paintMap2 holds on/off flags from
 * addDecOn and is drawn in a lighter shade. At paint time, each flagged channel's row is found
 * among the ChannelsFigure children above this slice. The band is skipped, or for paintMap2
 * removed, when the slice holds an ordinary element on that channel.
 */
package com.solrotra.nmr.sequence.core.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.sequence.core.layout.SliceFigureLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class SliceFigure extends DurationFigure {

    /**
     * -1 means no index has been set; checkIsPaintDecon then marks every channel as not shaded.
     */
    private int stagIndex = -1;
    private Map<String, String> decChannelMap = new HashMap<String, String>();
    private Map<String, Boolean> paintMap = new HashMap<String, Boolean>();
    private Map<String, Boolean> paintMap2 = new HashMap<String, Boolean>();

    public SliceFigure() {
        setMinimumSize(new Dimension(10, 10));
        setLayoutManager(new SliceFigureLayout());
        setOpaque(false);
    }

    @Override
    public void paint(Graphics graphics) {
        super.paint(graphics);
        getChildren();
        graphics.pushState();
        // Recomputes paintMap on every paint, because the loop below may have set entries to false
        // during an earlier paint.
        checkIsPaintDecon();
        List<Figure> list = null;
        // Inside an If, Loop or HardLoop figure, the ChannelsFigure siblings sit one container
        // level higher, so the walk goes up three parents instead of two.
        if (getParent() instanceof IfFigure || getParent() instanceof LoopFigure || getParent() instanceof HardLoopFigure) {
            list = getParent().getParent().getParent().getChildren();
        } else {
            list = getParent().getParent().getChildren();
        }
        for (String key : decChannelMap.keySet()) {
            Rectangle b = null;
            // Finds the row bounds of the channel whose id equals the key; b stays null if no
            // channel matches, and then nothing is drawn for that key.
            loop: for (Figure figure : list) {
                if (figure instanceof ChannelsFigure) {
                    List<ChannelFigure> channelFigures = figure.getChildren();
                    for (ChannelFigure channelFigure : channelFigures) {
                        if (channelFigure.getChannelId().equals(key)) {
                            b = channelFigure.getBounds();
                            break loop;
                        }
                    }
                }
            }
            // Any child on this channel that is not a DecTemp, DecOn or DecOff marker turns the
            // band off for this paint.
            loop: for (ElementFigure figure : (List<ElementFigure>) getChildren()) {
                if (figure.getChannel().equals(key) && !(figure instanceof DecTempFigure) && !(figure instanceof DecOnFigure)
                        && !(figure instanceof DecOffFigure)) {
                    paintMap.put(key, false);
                    break loop;
                }
            }
            // paintMap always holds this key here, because checkIsPaintDecon fills it for every
            // key of decChannelMap.
            if (paintMap.get(key) && b != null) {
                int x = bounds.x;
                int y = b.y;
                int w = bounds.width;
                int h = b.height;
                Color color = graphics.getBackgroundColor();
                graphics.setForegroundColor(ResourcesBuffer.getColor(190, 210, 250));
                graphics.setBackgroundColor(ResourcesBuffer.getColor(190, 210, 250));
                // The band spans the slice's full width and covers the third quarter of the
                // channel row; e.g. a row at y=100 with height 40 gives a band from y=120, 10
                // pixels high.
                graphics.fillGradient(x, y + h / 2, w, h / 4, false);
                graphics.setBackgroundColor(color);
            }
        }
        // iterate over a copy, entries may be removed below
        for (String key : new ArrayList<String>(paintMap2.keySet())) {
            Rectangle b = null;
            loop: for (Figure figure : list) {
                if (figure instanceof ChannelsFigure) {
                    List<ChannelFigure> channelFigures = figure.getChildren();
                    for (ChannelFigure channelFigure : channelFigures) {
                        if (channelFigure.getChannelId().equals(key)) {
                            b = channelFigure.getBounds();
                            break loop;
                        }
                    }
                }
            }
            // Unlike paintMap, the entry is removed rather than set false, so this channel stays
            // unshaded until addDecOn is called again.
            loop: for (ElementFigure figure : (List<ElementFigure>) getChildren()) {
                if (figure.getChannel().equals(key) && !(figure instanceof DecTempFigure) && !(figure instanceof DecOnFigure)
                        && !(figure instanceof DecOffFigure)) {
                    paintMap2.remove(key);
                    break loop;
                }
            }
            // The null check covers keys just removed in the loop above.
            if (paintMap2.get(key) != null && paintMap2.get(key) && b != null) {
                int x = bounds.x;
                int y = b.y;
                int w = bounds.width;
                int h = b.height;
                Color color = graphics.getBackgroundColor();
                graphics.setForegroundColor(ResourcesBuffer.getColor(225, 230, 246));
                graphics.setBackgroundColor(ResourcesBuffer.getColor(225, 230, 246));
                graphics.fillGradient(x, y + h / 2, w, h / 4, false);
                graphics.setBackgroundColor(color);
            }
        }
        graphics.popState();
    }

    @Override
    public double getDuration() {
        // Each child first gets this slice's stag index, then its duration is added to its
        // channel's total. The result is the largest total; e.g. 2.0 and 3.0 on ch1 with 4.0 on
        // ch2 give 5.0 and 4.0, so 5.0. With no children the result is 0.
        List<ElementFigure> childrenList = getChildren();
        HashMap<String, Double> durationMap = new HashMap<String, Double>();
        for (ElementFigure child : childrenList) {
            String channelName = child.getChannel();
            child.setStagIndex(stagIndex);
            if (!durationMap.isEmpty()) {
                if (durationMap.containsKey(channelName)) {
                    Double value = durationMap.get(channelName);
                    value += child.getDuration();
                    durationMap.remove(channelName);
                    durationMap.put(channelName, value);
                } else {
                    durationMap.put(channelName, child.getDuration());
                }
            } else {
                durationMap.put(channelName, child.getDuration());
            }
        }
        double duration = 0;
        for (String key : durationMap.keySet()) {
            if (duration < durationMap.get(key)) {
                duration = durationMap.get(key);
            }
        }
        return duration;
    }

    /**
     * The duration is always derived from the children, so any value set here is ignored.
     */
    @Override
    public void setDuration(double duration) {
    }

    public int getStagIndex() {
        return stagIndex;
    }

    public void setStagIndex(int stagIndex) {
        this.stagIndex = stagIndex;
        // The shading flags depend on the index, so they are rebuilt as soon as it changes.
        checkIsPaintDecon();
    }

    public void setChannelIdAndDecon(String channelId, String decon) {
        decChannelMap.put(channelId, decon);
    }

    private void checkIsPaintDecon() {
        char flag;
        for (String key : decChannelMap.keySet()) {
            String decon = decChannelMap.get(key);
            // The index must fall inside the string: for "nyn", index 1 reads 'y' and the channel
            // is shaded, while index 3 is past the end and gives false.
            if (!decon.isEmpty() && stagIndex != -1 && decon.length() >= stagIndex + 1) {
                flag = decon.charAt(stagIndex);
                if (flag == 'y')
                    paintMap.put(key, true);
                else
                    paintMap.put(key, false);
            } else {
                paintMap.put(key, false);
            }
        }
    }

    public void addDecOn(String channelId, boolean isDecOn) {
        paintMap2.put(channelId, isDecOn);
    }
}
