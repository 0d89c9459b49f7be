/*
 * Paints one atom label inside its figure bounds: the element name, optionally an isotope mass
 * above it, an implicit hydrogen count or a charge to its right, and an index number below.
 * paintFigure reads the stored name, mass, charge, valence and bond count together with the flags
 * in the DisplayProperty, so setDisplayProperty must be called before the figure is painted. Mouse
 * enter and exit toggle a translucent oval highlight, which is also shown while the figure is
 * selected. setLayout places the figure through its parent's layout constraint.
 */
package com.solrotra.nmr.analysis.moleculestructure.figure;

import com.solrotra.nmr.analysis.moleculestructure.storagemodel.DisplayProperty;
import com.solrotra.nmr.analysis.moleculestructure.util.MoleculeStructureElementUtil;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextLayout;

/**
 *
 *  解释：化学元素的Figure，按给定位置显示文字string。
 *  支持如下化合价：
 *  C -
 *  C +
 *  C
 */
public class ChemicalElementFigure extends Figure {


    //字体
    public static final int charSpace = 4;
    /**
     * Fonts come from ResourcesBuffer; defaultFont is set on every instance and sizes the name,
     * while indexFont sizes the isotope mass and the index text.
     */
    public static final Font defaultFont = ResourcesBuffer.getFont("Times New Roman", 15, SWT.NORMAL);
    public static final Font indexFont = ResourcesBuffer.getFont("Times New Roman", 10, SWT.NORMAL);

    //属性属性
    private String name = null; //元素名字
    private int index = 0;  //序号
    private int valence = 0; //化合价
    private int mass = 0; //质量
    private int charge = 0; //电荷
    /**
     * Number of bonds already attached; paintFigure subtracts it from the absolute valence to get
     * the hydrogens still to draw.
     */
    private int bondValue = 0; //当前元素已经结合的个数

    //显示属性
    private DisplayProperty displayProperty = null;

    //是否可以隐藏Carbon
    private boolean canHide = false;
    /**
     * When true, the highlight oval is drawn even without the mouse over the figure.
     */
    private boolean selected = false;

    private Color selectedForeGroundColor = ColorConstants.black; //default color
    private boolean showMouseEnterBackGround = false;

    //显示的一些颜色
    private static Color mouseEnterBackGroundColor = new Color(null, 130, 191, 255);
    private static Color isotopeMassColor = ColorConstants.blue;
    private static Color indexColor = ColorConstants.darkGreen;


    public ChemicalElementFigure() {
        // Left non-opaque so no rectangular background is filled behind the label; only the oval
        // highlight and the text are painted.
        this.setOpaque(false);
        setFont(defaultFont);
        addMouseMotionListener(new MouseMotionListener.Stub() {

            @Override
            public void mouseEntered(MouseEvent me) {
                //显示背景
                showMouseEnterBackGround = true;
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent me) {
                //隐藏背景
                showMouseEnterBackGround = false;
                repaint();
            }
        });
    }


    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    /**
     * @param index the index to set
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * @return the valence
     */
    public int getValence() {
        return valence;
    }

    /**
     * @param valence the valence to set
     */
    public void setValence(int valence) {
        this.valence = valence;
    }

    /**
     * @return the mass
     */
    public int getMass() {
        return mass;
    }

    /**
     * @param mass the mass to set
     */
    public void setMass(int mass) {
        this.mass = mass;
    }

    /**
     * @return the charge
     */
    public int getCharge() {
        return charge;
    }

    /**
     * @param charge the charge to set
     */
    public void setCharge(int charge) {
        this.charge = charge;
    }

    /**
     * @return the bondValue
     */
    public int getBondValue() {
        return bondValue;
    }

    /**
     * @param bondValue the bondValue to set
     */
    public void setBondValue(int bondValue) {
        this.bondValue = bondValue;
    }


    /**
     * @return the displayProperty
     */
    public DisplayProperty getDisplayProperty() {
        return displayProperty;
    }

    /**
     * @param displayProperty the displayProperty to set
     */
    public void setDisplayProperty(DisplayProperty displayProperty) {
        this.displayProperty = displayProperty;
    }

    /**
     * @return the canHide
     */
    public boolean isCanHide() {
        return canHide;
    }

    /**
     * @param canHide the canHide to set
     */
    public void setCanHide(boolean canHide) {
        this.canHide = canHide;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);
        graphics.setAntialias(SWT.ON);
        graphics.setForegroundColor(selectedForeGroundColor);

        //显示背景
        if (showMouseEnterBackGround || selected) {
            // The state push and pop keep the highlight colour and alpha 180 from leaking into the
            // text drawn afterwards; the oval uses getBounds, so it is filled before the translate
            // below, while still in parent coordinates.
            graphics.pushState();
            graphics.setBackgroundColor(mouseEnterBackGroundColor);
            graphics.setAlpha(180);
            graphics.fillOval(getBounds());
            graphics.popState();
        }

        //平移坐标系
        graphics.translate(bounds.x, bounds.y);
        // The width and height of one character in the current font drive all the offsets below.
        int singleCharWidth = SWTUtil.convertWidthInCharsToPixels(getFont(), 1);
        int singleCharHeight = SWTUtil.convertHeightInCharsToPixels(getFont(), 1);
        SWTUtil.convertWidthInCharsToPixels(indexFont, 1);
        SWTUtil.convertHeightInCharsToPixels(indexFont, 1);

        //显示位置
        Point namePosition = new Point();

        //1) carbon elements
        if (isCanHide() && !displayProperty.isShowCarbon()) {
            //需求：显示序号
            if (displayProperty.isShowIndex()) {
                //Index
                Point indexPosition = new Point(namePosition.x,
                        namePosition.y);
                drawIndex(graphics, indexPosition);
            }
        } else {
            //2) 不隐藏
            if (charge == 0) {
                //a) no charge
                //同位素
                if (displayProperty.isShowIsotope() && !MoleculeStructureElementUtil.isDefaultMassElement(name, mass)) {
                    // The mass goes at the top left and the name drops by half a character height
                    // plus one pixel, so the mass reads as a superscript; an element at its
                    // default mass keeps the name at y = 0.
                    Point massPosition = new Point(1, 0);
                    drawIsotopeMass(graphics, massPosition);
                    //偏移名字的坐标
                    namePosition.y = singleCharHeight / 2 + 1;
                }

                namePosition.x = 1;
                graphics.drawString(name, namePosition);
                //H number
                int hNeed = Math.abs(valence) - bondValue;
                // Implicit hydrogens are |valence| minus bondValue, and a zero or negative result
                // draws none. Example: valence 4 with bondValue 2 gives 2, so H is drawn with a 2
                // after it.
                if (hNeed > 0) {
                    // H sits past the name, one character width per letter plus charSpace; if a
                    // character is 8 pixels wide, the name C puts H at x = 1 + 8 + 4 = 13.
                    int hPositionX = namePosition.x + getName().length() * (singleCharWidth) + charSpace;
                    int hPositionY = namePosition.y;
                    Point hPosition = new Point(hPositionX,
                            hPositionY);
                    graphics.drawString("H", hPosition);
                    if (hNeed > 1) {
                        //hNeed is larger than 1
                        int hNumPositionX = hPosition.x + singleCharWidth + charSpace;
                        // The count is lowered by half a character height plus one pixel so it
                        // reads as a subscript to H.
                        int hNumPositionY = hPosition.y + singleCharHeight / 2 + 1;
                        Point hNumPosition = new Point(hNumPositionX,
                                hNumPositionY);
                        String hNumString = Integer.toString(hNeed);
                        graphics.drawString(hNumString, hNumPosition);
                    }
                }
            } else {
                //b) have charge
                if (displayProperty.isShowCharge()) {
                    //a) show charge
                    //a.1) show Isotope
                    //同位素
                    if (displayProperty.isShowIsotope() && !MoleculeStructureElementUtil.isDefaultMassElement(name, mass)) {
                        Point massPosition = new Point(1, 0);
                        drawIsotopeMass(graphics, massPosition);
                    }
                    //a.2 draw name
                    namePosition.x = 1;
                    // Unlike the uncharged branch, the name is always lowered here, so the top row
                    // stays free for the charge text.
                    namePosition.y = singleCharHeight / 2 + 1;
                    graphics.drawString(name, namePosition);

                    int chargePositionX = namePosition.x + getName().length() * (singleCharWidth) + charSpace;
                    // This works out to y = 0, the same row as the isotope mass, to the right of
                    // the name.
                    int chargePositionY = namePosition.y - singleCharHeight / 2 - 1;
                    Point chargePosition = new Point(chargePositionX,
                            chargePositionY);
                    String chargeString = "";
                    // Charge 2 gives "2+", 1 gives "+" and -3 gives "3-"; the last branch is
                    // reached by -1 only, since a zero charge never enters this block.
                    if (charge > 1) {
                        chargeString = Integer.toString(charge) + "+";
                    } else if (charge == 1) {
                        chargeString = "+";
                    } else if (charge < -1) {
                        chargeString = Integer.toString(Math.abs(charge)) + "-";
                    } else {
                        chargeString = "-";
                    }
                    graphics.drawString(chargeString, chargePosition);
                } else {
                    //b) do not show charge
                    //b.1) show Isotope
                    //同位素
                    if (displayProperty.isShowIsotope() && !MoleculeStructureElementUtil.isDefaultMassElement(name, mass)) {
                        // With the charge hidden, the layout matches the uncharged case but has no
                        // hydrogen count.
                        Point massPosition = new Point(1, 0);
                        drawIsotopeMass(graphics, massPosition);
                        //偏移名字的坐标
                        namePosition.y = singleCharHeight / 2 + 1;
                    }
                    //b.2 draw name
                    namePosition.x = 1;
                    graphics.drawString(name, namePosition);
                }
            }
            //draw index
            if (displayProperty.isShowIndex()) {
                // The index goes at the left edge, half a character height plus four pixels below
                // the name's top, so it moves down with the name whenever the name is lowered.
                Point indexPosition = new Point(0,
                        namePosition.y + singleCharHeight / 2 + 4);
                drawIndex(graphics, indexPosition);
            }
        }

    }

    /**
     * 同位素
     *
     * @param graphics
     * @param position
     */
    private void drawIsotopeMass(Graphics graphics, Point position) {
        // Null arguments are logged and the mass is not drawn.
        if (graphics == null || position == null) {
            NmrDPLog.proLogger().error("Param is null in drawIsotopeMass function!");
            return;
        }
        graphics.pushState();
        graphics.setForegroundColor(isotopeMassColor);
        // A TextLayout with no device renders the mass in indexFont; it is disposed right after
        // drawing, and the state push and pop keep the blue colour local.
        TextLayout layout = new TextLayout(null);
        layout.setFont(indexFont);
        layout.setText(String.valueOf(mass));
        layout.setAlignment(SWT.LEFT);
        graphics.drawTextLayout(layout, position.x, position.y);
        layout.dispose();
        graphics.popState();
    }

    /**
     * 画上序号
     *
     * @param graphics
     * @param position
     */
    private void drawIndex(Graphics graphics, Point position) {
        // Same pattern as drawIsotopeMass, but the text is the index, in dark green.
        if (graphics == null || position == null) {
            NmrDPLog.proLogger().error("Param is null in drawIndex function!");
            return;
        }
        graphics.pushState();
        graphics.setForegroundColor(indexColor);
        TextLayout layout = new TextLayout(null);
        layout.setFont(indexFont);
        layout.setText(String.valueOf(index));
        layout.setAlignment(SWT.LEFT);
        graphics.drawTextLayout(layout, position.x, position.y);
        layout.dispose();
        graphics.popState();
    }

    /**
     * 设置布局约束
     *
     * @param rect to set
     */
    public void setLayout(Rectangle rect) {
        //起始点坐标是基于容器的
        getParent().setConstraint(this, rect);
    }

}
