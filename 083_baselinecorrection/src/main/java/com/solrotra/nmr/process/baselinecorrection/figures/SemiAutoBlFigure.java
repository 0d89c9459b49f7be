/*
 * Draws a baseline curve over the active Diag editor, passing only through the data indices that
 * the primary figure reports as selected. Each paint first rebuilds the screen point list. It
 * aligns its bounds with the primary figure, joins the "Feedback Layer" when the bounds differ,
 * and maps each selected index through the coordinate transform, keeping the weight of each kept
 * point in a parallel list. In baseline mode segments are drawn in red where the weight is 1; in
 * the other mode they are drawn in green where it is 0. setDatas and setOriginalWeight must both
 * be called before painting.
 */
package com.solrotra.nmr.process.baselinecorrection.figures;

import com.solrotra.nmr.process.baselinecorrection.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.swt.SWT;

/**
 * <p>
 * Title: 半自动基线校正中的图形绘制
 * </p>
 */
public class SemiAutoBlFigure extends Figure {

    private float datas[];
    private int originalWeight[];
    /**
     * Kept index-aligned with points, so entry k is the weight of point k.
     */
    private List<Integer> selectWeight = new CopyOnWriteArrayList<Integer>();
    private boolean isBC; // 是否是基线校正(true)，还是漂线校正(false)
    PointList points = new PointList();

    public SemiAutoBlFigure(boolean isBC) {
        super();
        this.isBC = isBC;
        if (isBC) {
            this.setForegroundColor(ColorConstants.red);
        } else {
            this.setForegroundColor(ColorConstants.green);
        }
        this.setLayoutManager(new XYLayout());
    }

    public void setDatas(float datas[]) {
        this.datas = datas;
    }

    // 精简点集
    private void transformPoints() {
        // 获取Diag正在被操作的编辑器
        DiagEditPart part = EditPartUtils.getTargetDiagEditPart();
        if (part == null)
            return;
        // 得到交互界面
        DiagFigure pFigure = (DiagFigure) part.getPrimaryFigure();
        // 如果交互界面发生改变
        if (!getBounds().equals(pFigure.getBounds())) {
            // 重新设置图形区域
            setBounds(pFigure.getBounds());
            // 得到Diag的Rf特征层
            IFigure fLayer = part.getLayer("Feedback Layer");
            // 将图形添加到Rf特征层
            fLayer.add(this);
        }
        PointList pl = new PointList();
        selectWeight.clear(); // 首先清空，然后逐个添加权重
        List<Integer> selectedIndexs = pFigure.getSelectedIndexs();
        float max = pFigure.getMax();
        CoordinateTf coordinateTf = pFigure.getCoordinateTf();
        for (int i : selectedIndexs) {
            // Y is passed as max minus the value, so the value is flipped against the figure's
            // max; for max 100 and a value of 30 the transform receives 70.
            Point p = coordinateTf.transformXY(i, max - datas[i]);
            // Points whose x falls left or right of this figure's bounds are skipped together with
            // their weight, which keeps the two lists aligned.
            if (p.x < getBounds().x || p.x > getBounds().getTopRight().x) {
                continue;
            }
            pl.addPoint(p);
            selectWeight.add(originalWeight[i]);
        }
        points = pl;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);
        if (datas == null) {
            NmrDPLog.proLogger().error(Messages.SemiAutoBlFigure_drawFailed);
            return;
        }
        // 获得变换后的数据点集
        transformPoints();

        // pushState and popState restore the graphics state.
        graphics.pushState();
        graphics.setAntialias(SWT.ON);
        graphics.setLineWidth(1);
        // Each segment from point i-1 to point i is chosen by the weight of its end point i, so
        // the weight of point 0 is never tested.
        for (int i = 1; i < points.size(); i++) {
            if (isBC && selectWeight.get(i) == 1) { // 绘制挑选之后并且权值为1的
                graphics.drawLine(points.getPoint(i - 1), points.getPoint(i));
            } else if (!isBC && selectWeight.get(i) == 0) { // 绘制漂线校正中剔除掉的
                graphics.drawLine(points.getPoint(i - 1), points.getPoint(i));
            }
        }
        graphics.popState();
    }

    public void setOriginalWeight(int[] weight) {
        originalWeight = weight;
    }

}
