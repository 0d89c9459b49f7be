/*
 * Base for sequence elements. It holds duration, alignment, the owning channel figure and channel
 * name, the top and bottom labels and a tooltip. From the decon string and stag index it decides
 * whether subclasses paint a decoupling band. Each bounds change or translation reapplies the
 * subclass's refreshLabelConstrains, while zero-sized bounds collapse and hide both labels
 * instead.
 */
package com.solrotra.nmr.sequence.core.figures;

import com.solrotra.nmr.sequence.Align;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;

public abstract class ElementFigure extends DurationFigure {

    /**
     * -1 means no stag index, which keeps isPaintDecon false.
     */
    private int stagIndex = -1;// 相位标识，默认初始化为-1

    /**
     * The decon character at the stag index turns the band on when it is 'y'.
     */
    private String decon = "nnn";// 默认设置3个n

    private boolean isPaintDecon = false;

    protected Label bottomLabel = new Label();
    protected Label topLabel = new Label();
    protected Label toolTip = new Label();

    private Align align;

    private String channel = "";

    private IFigure channelFigure;

    public IFigure getChannelFigure() {
        return this.channelFigure;
    }

    public void setChannelFigure(IFigure channelFigure) {
        this.channelFigure = channelFigure;
    }

    /**
     * @return the channel
     */
    public String getChannel() {
        return this.channel;
    }

    /**
     * @param channel
     *            the channel to set
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    public ElementFigure(double duration, Align align) {
        super();
        this.duration = duration;

        this.align = align;

        // At construction the tooltip copies the bottom label's initial text. Subclasses refresh
        // it during label placement.
        this.toolTip.setText(bottomLabel.getText());
        this.setToolTip(toolTip);

        this.setOpaque(false);
    }

    public Label getBottomLabel() {
        return this.bottomLabel;
    }

    public Label getTopLabel() {
        return this.topLabel;
    }

    public Align getAlign() {
        return this.align;
    }

    public void setAlign(Align align) {
        this.align = align;
        // Alignment affects the parent layout, so a revalidate is requested.
        revalidate();
    }

    public int getStagIndex() {
        return this.stagIndex;
    }

    public void setStagIndex(int stagIndex) {
        this.stagIndex = stagIndex;
        this.checkIsPaintDecon();
    }

    public String getDecon() {
        return this.decon;
    }

    public void setDecon(String decon) {
        this.decon = decon;
        this.checkIsPaintDecon();
    }

    public boolean isPaintDecon() {
        return this.isPaintDecon;
    }

    private void checkIsPaintDecon() {
        // Example: decon "nyn" with stag index 1 → length 3 ≥ 2 and the char is 'y', so true. With
        // stag index 3, length 3 < 4, so false.
        if (!this.decon.isEmpty() && (this.stagIndex != -1) && (this.decon.length() >= this.stagIndex + 1)) {
            if (this.decon.charAt(this.stagIndex) == 'y') {
                this.isPaintDecon = true;
            } else {
                this.isPaintDecon = false;
            }
        } else {
            this.isPaintDecon = false;
        }
    }

    @Override
    public void setBounds(Rectangle rect) {
        super.setBounds(rect);

        if ((rect.width == 0) || (rect.height == 0)) {
            this.bottomLabel.setBounds(new Rectangle(0, 0, 0, 0));
            this.topLabel.setBounds(new Rectangle(0, 0, 0, 0));
            this.bottomLabel.setVisible(false);
            this.topLabel.setVisible(false);
        } else {
            // Labels are positioned through their parent's constraints before being shown again.
            this.refreshLabelConstrains(rect);

            this.bottomLabel.setVisible(true);
            this.topLabel.setVisible(true);

        }
    }

    @Override
    protected void primTranslate(int dx, int dy) {

        // A translation moves the bounds without going through setBounds, so the labels must be
        // repositioned here too. Zero-sized bounds are skipped, matching the hidden labels set in
        // setBounds.
        super.primTranslate(dx, dy);
        if ((this.bounds.width == 0) || (this.bounds.height == 0)) {
            return;
        }

        this.refreshLabelConstrains(this.bounds.getCopy());
    }

    /**
     * Subclasses position topLabel and bottomLabel, and may update the tooltip, from the element's
     * new bounds.
     */
    protected abstract void refreshLabelConstrains(Rectangle rect);

}
