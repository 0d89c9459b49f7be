/*
 * Paints a translucent preview of selected atoms while they are dragged. paintFigure shifts each
 * stored element rectangle by the offset from startPoint to endPoint and fills an oval there, so
 * callers set the two points and the layout list and then repaint as the drag moves. The stored
 * rectangles are copied before shifting, leaving the caller's layouts unchanged.
 */
package com.solrotra.nmr.analysis.moleculestructure.figure;

import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond1;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond2;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond3;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.util.HashSet;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.EllipseAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 *
 *  解释：元素移动时，总体的选中图形。
 *  直接进行平移，再画出Figure元素
 */
public class ElementMoveFigure extends Figure {

    /**
     * Drag origin and current pointer position; only their difference matters for painting.
     */
    private Point startPoint = null;
    private Point endPoint = null;

    //选中元素的Layout List
    private List<Rectangle> elementLayoutList = null;
    //选中的化学键的Set
    private HashSet<ChemicalBond> chemicalBondSet = null;

    /**
     * The setters only store values and do not repaint, so a caller has to request a repaint after
     * updating the drag.
     */
    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }

    public void setEndPoint(Point endPoint) {
        this.endPoint = endPoint;
    }

    public void setElementLayoutList(List<Rectangle> elementLayoutList) {
        this.elementLayoutList = elementLayoutList;
    }

    public void setChemicalBondSet(HashSet<ChemicalBond> chemicalBondSet) {
        this.chemicalBondSet = chemicalBondSet;
    }


    @Override
    protected void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);

        // Nothing is drawn until both points are set and at least one element layout exists.
        if (startPoint == null || endPoint == null || elementLayoutList == null || elementLayoutList.isEmpty()) {
            return;
        }

        //1) 画Element的轮廓，用于背景选中
        graphics.setForegroundColor(ColorConstants.black);
        // The ovals are filled in this background colour with fillOval only, so no outline
        // appears.
        graphics.setBackgroundColor(ColorConstants.lightGray); //选中default color
        graphics.setAntialias(SWT.ON);
        // Alpha 200 of 255 keeps the light gray ovals slightly see-through.
        graphics.setAlpha(200);
        //移动偏差
        int xMove = endPoint.x - startPoint.x;
        int yMove = endPoint.y - startPoint.y;
        for (Rectangle layout : elementLayoutList) {
            // Null entries in the list are skipped rather than ending the paint.
            if (layout == null) {
                continue;
            }
            // The copy is shifted, not the list entry, so repeated paints during one drag always
            // start from the original layout.
            Rectangle oval = new Rectangle(layout);
            oval.x += xMove;
            oval.y += yMove;
            graphics.fillOval(oval);
        }
    }


    /**
     * 画化学键移动之后的形式
     */
    private void paintBondMoveFigure(Graphics graphics, int xMove, int yMove) {
        if (graphics == null) {
            NmrDPLog.proLogger().error("The graphics is null in paintBondMoveFigure function!");
            return;
        }
        if (chemicalBondSet == null || chemicalBondSet.isEmpty()) {
            NmrDPLog.proLogger().error("The chemicalBondSet is null in paintBondMoveFigure function!");
            return;
        }
        for (ChemicalBond bond : chemicalBondSet) {
            //创建一些化学键
            PolylineConnection connection = null;
            if (bond instanceof ChemicalBond1) {
                connection = new ChemicalBond1Figure();
            } else if (bond instanceof ChemicalBond2) {
                connection = new ChemicalBond2Figure();
            } else if (bond instanceof ChemicalBond3) {
                connection = new ChemicalBond3Figure();
            }
            //创建一些临时的Element,用于显示
            Ellipse sourceFigure = new Ellipse();
            Rectangle sourceLayout = bond.getSrc().getLayout().getCopy();
            sourceLayout.x += xMove;
            sourceLayout.y += yMove;
            sourceFigure.setBounds(sourceLayout);
            sourceFigure.setVisible(false);
            add(sourceFigure);
            EllipseAnchor sourceAnchor = new EllipseAnchor(sourceFigure);
            connection.setSourceAnchor(sourceAnchor);

            Ellipse targetFigure = new Ellipse();
            Rectangle targetLayout = bond.getTarget().getLayout().getCopy();
            targetLayout.x += xMove;
            targetLayout.y += yMove;
            targetFigure.setBounds(targetLayout);
            targetFigure.setVisible(false);
            add(targetFigure);
            EllipseAnchor targetAnchor = new EllipseAnchor(targetFigure);
            connection.setTargetAnchor(targetAnchor);
            add(connection);
        }
    }

}
