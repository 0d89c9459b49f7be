/*
 * Draws a chemical bond as a draw2d polyline connection whose hit area can be widened by a closed
 * polygon held in polygonPointList. containsPoint accepts a point on the line, or, when the
 * polygon has vertices, a point inside it found by an even-odd ray test. A mouse motion listener
 * sets showBackGround on enter, clears it on exit and repaints each time. Selection and line
 * colour are only stored here.
 */
package com.solrotra.nmr.analysis.moleculestructure.figure;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.swt.graphics.Color;

public class ChemicalBondFigure extends PolylineConnection {

    //判断是否被选中
    private boolean selected = false;
    //画得非常的宽的线，便于命中
    public PointList polygonPointList = new PointList();
    //画线用的颜色
    private Color lineColor = ColorConstants.black;
    //显示背景颜色
    private boolean showBackGround = false;

    //Chemical bond 的默认颜色
    public final static Color selectedLineColor = ColorConstants.red;
    public final static Color unselectedLineColor = ColorConstants.black;
    //背景颜色
    public final static Color mouseEnterBackGroundColor = ColorConstants.lightGray;


    public ChemicalBondFigure() {
        addMouseMotionListener(new MouseMotionListener.Stub() {

            @Override
            public void mouseEntered(MouseEvent me) {
                //显示背景
                showBackGround = true;
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent me) {
                //隐藏背景
                showBackGround = false;
                repaint();
            }
        });
    }

    /**
     * 设置是否被选中
     *
     * @param selected
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 判断是否被选中
     *
     * @return
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * 获得当前的颜色
     *
     * @return
     */
    public Color getLineColor() {
        return lineColor;
    }

    /**
     * 设置线条的颜色
     *
     * @param lineColor
     */
    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public boolean isShowBackGround() {
        return showBackGround;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.draw2d.Figure#containsPoint(int, int)
     */
    @Override
    public boolean containsPoint(int x, int y) {
        if (polygonPointList.size() == 0) {
            return super.containsPoint(x, y);
        }
        boolean isContained = false;

        //命中折线或命中区域多边形，均返回true
        isContained = super.containsPoint(x, y)
                || polygonContainsPoint(polygonPointList, x, y);

        return isContained;
    }


    /** Even-odd test of a point against a closed polygon (draw2d 3.2 has no Geometry.polygonContainsPoint). */
    private static boolean polygonContainsPoint(PointList points, int x, int y) {
        boolean inside = false;
        int n = points.size();
        // Walks each edge from vertex j to vertex i, starting with the closing edge from the last
        // vertex to the first, and toggles inside whenever a rightward ray from (x, y) crosses
        // that edge. Example: the square (0,0),(10,0),(10,10),(0,10) with point (5,5) counts one
        // crossing, at x=10, so inside is true.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            org.eclipse.draw2d.geometry.Point pi = points.getPoint(i);
            org.eclipse.draw2d.geometry.Point pj = points.getPoint(j);
            // The divisor is never zero here, because the first test passes only when the two ends
            // lie on opposite sides of y; the double cast keeps the crossing x from being
            // truncated.
            if ((pi.y > y) != (pj.y > y) && x < (double) (pj.x - pi.x) * (y - pi.y) / (pj.y - pi.y) + pi.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
