/*
 * Draws a hover readout for a 2D spectrum: on each mouse move it clears the previous feedback,
 * then adds crosshair lines on the projection figures and a PointInfoFigure that follows the
 * cursor. The data figure is shared across moves; it is added to and removed from the feedback
 * layer that FeedbackTool2D resolves from the edit part under the mouse. When the renderer allows
 * cursor info, the pixel position is turned into data indices and then into ppm, Hz and an
 * intensity value for the readout. Press, drag and release do nothing here, so the tool never runs
 * the zoom request it creates.
 */
package com.solrotra.nmr.process.diagram2d.tools;

import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.ui.figures.PointInfoFigure;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.diagram2d.requests.DPPartZoomInRequest2D;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;

/**
 * Hover-only cursor tool; its display depends on showType, which setShowType can change at any
 * time.
 */
public class CursorTool2D extends FeedbackTool2D
{
    /** 专用于显示数学相关游标信息对话框 */
    protected PointInfoFigure fig;
    /** 配置中对共振峰标识的显示方式 */
    private UIStruct.Type showType = UIStruct.Type.Both;
    /** 对象的可视外框（位于整个编辑器中用于计算最终坐标的原始坐标） */
    private Rectangle diagBounds = new Rectangle();

    /**
     * 构造器。
     */
    public CursorTool2D ()
    {
        super();

        // HAND shows while a target edit part is under the mouse; ARROW shows when the tool is
        // disabled.
        setDefaultCursor(Cursors.HAND);
        setDisabledCursor(Cursors.ARROW);

        // A single figure is built here and reused on every move instead of being created per
        // event.
        fig = new PointInfoFigure(ColorConstants.red);
    }

    /**
     * 获取当前工具要处理的命令的名称。
     * 
     * @return 命令名称
     */
    @Override
    protected String getCommandName ()
    {
        // Uses the same request type as DPPartZoomInTool2D, so the edit parts resolve the same
        // command for both tools.
        return "Part_zoom__2D";
    }

    /**
     * 创建当前工具的MOU事件需要处理的请求给命令。
     * 
     * @return 请求
     */
    @Override
    protected Request createTargetRequest ()
    {
        // The start and end of this request are never set, because updateTargetRequest below does
        // nothing.
        Request request = new DPPartZoomInRequest2D();
        request.setType(getCommandName());
        return request;
    }

    /**
     * 更新当前工具的MOU事件需要处理的请求给命令（本工具无需更新）。
     */
    @Override
    protected void updateTargetRequest ()
    {
    }

    /**
     * 根据请求，获取相应的命令。
     * 
     * @return 命令
     */
    @Override
    protected Command getCommand ()
    {
        // Returns null when no edit part lies under the mouse.
        if (getTargetEditPart() == null) {
            return null;
        }

        return getTargetEditPart().getCommand(getTargetRequest());
    }

    /**
     * 执行鼠标移动事件。
     */
    public void performHandleMove ()
    {
        // 删除全部反馈
        eraseAllFeedback();
        // Without a feedback layer there is nothing to draw on; the erase above has already
        // cleared the old crosshair.
        if (null == getFeedback()) {
            return;
        }

        // 配置为不显示，直接返回
        if (showType.equals(UIStruct.Type.No)) {
            // With the No setting, the feedback is erased and nothing is redrawn, so the cursor
            // leaves no marks.
            return;
        }

        // 获取DiagEditPart
        final DiagEditPart2D part = getDiagEditPart();
        if (null == part) {
            return;
        }

        // diagBounds is in editor coordinates; outside it nothing is drawn, so the crosshair stays
        // on the plot.
        diagBounds = part.getPrimaryFigure().getBounds();
        if (!diagBounds.contains(getLocation())) {
            return;
        }

        // A 1x1 rectangle lets translateToRelative convert the mouse point in place.
        Rectangle rt = new Rectangle(getLocation().x, getLocation().y, 1, 1);

        // 添加数据十字线
        addLineOnProjection(new Point(rt.x, rt.y));

        fig.setShowType(showType);

        // 添加数据提示
        addFeedback(fig);
        // The focus point is relative to the plot's top-left corner; for example, location
        // (150,80) with diagBounds at (50,30) gives (100,50).
        fig.translateToRelative(rt);
        fig.setFocusPoint(new Point(rt.x - diagBounds.x, rt.y - diagBounds.y));

        // 添加光标跟随提示
        DiagData2D dd2D = (DiagData2D) part.getModel();
        DiagFigRender2D figRender = (DiagFigRender2D) dd2D.getFigureRender();
        // The titles are refreshed only when cursor info is on; otherwise the figure keeps its
        // last titles, and setShowIndex below gets the same flag.
        if (figRender.isShowCursorInfo()) {
            // 获取点击处的索引点坐标
            Point indexPoint = dd2D.convertPixelPointToDataPoint(new Point(rt.x - diagBounds.x, rt.y
                    - diagBounds.y));

            // 有效性检查
            if (dd2D.indexIsAvailable(((PrecisionPoint) indexPoint).preciseX, ((PrecisionPoint) indexPoint).preciseY)) {
                // 计算横纵坐标实际含义
                float ppm =
                        MathUtils.keepNDecimal(DiagDataUtils2D.getValueByIndex(((PrecisionPoint) indexPoint).preciseX,
                                dd2D.getFrqb(), dd2D.getRefFrq(), dd2D.getStride(), SpecXUnit.ppm.toString()), 3);
                // Both column values come from the fractional X index, converted with the
                // direct-dimension frqb/refFrq/stride and rounded to 3 decimals.
                float hz =
                        MathUtils.keepNDecimal(DiagDataUtils2D.getValueByIndex(((PrecisionPoint) indexPoint).preciseX,
                                dd2D.getFrqb(), dd2D.getRefFrq(), dd2D.getStride(), SpecXUnit.Hz.toString()), 3);

                // The row index is counted from the far end of the trace axis; for example, with
                // 128 traces and preciseY 27.5 it gives 100.49999999, which prints as 100.
                double index = DiagDataUtils2D.getTraceNum(dd2D.getDatas()) - 0.00000001 - ((PrecisionPoint) indexPoint).preciseY;
                // The row values use the second-dimension parameters (frqb1, refFrq1, stride1)
                // instead of the column ones.
                float ppm1 =
                        MathUtils.keepNDecimal(DiagDataUtils2D.getValueByIndex(index, dd2D.getFrqb1(),
                                dd2D.getRefFrq1(), dd2D.getStride1(), SpecXUnit.ppm.toString()), 3);
                float hz1 =
                        MathUtils.keepNDecimal(DiagDataUtils2D.getValueByIndex(index, dd2D.getFrqb1(),
                                dd2D.getRefFrq1(), dd2D.getStride1(), SpecXUnit.Hz.toString()), 3);

                String colInfo = "col: " + ppm + " ppm/" + hz + "Hz index=" + indexPoint.x;
                String rowInfo = "row: " + ppm1 + " ppm/" + hz1 + "Hz index=" + (int) index;
                // The intensity lookup uses the unflipped indexPoint.y, not the reversed row index
                // shown above.
                String value = "value: " + DiagDataUtils2D.getReverseValue(dd2D.getDatas(), dd2D.getMode(), indexPoint.y, indexPoint.x);

                fig.setTitles(new String[]
                { colInfo, rowInfo, value });
            }
        }
        fig.setShowIndex(figRender.isShowCursorInfo());

        // 把整个对象的轮廓边界弄过来
        fig.setBounds(getFeedback().getBounds());
        // The readout spans the whole feedback layer, so it can sit anywhere over the plot;
        // validate lays it out at once.
        fig.validate();
    }

    /**
     * 执行鼠标按下事件。
     * 
     * @param button
     *            鼠标按键
     */
    public void performHandleDown (int button)
    {}

    /**
     * 执行鼠标拖动事件。
     */
    public void performDragInProgress ()
    {}

    /**
     * 执行鼠标弹起事件。
     */
    public void performHandleUp ()
    {}

    /**
     * 执行鼠标离开窗口的事件。
     */
    @Override
    protected void performExited ()
    {
        // 删除全部反馈
        eraseAllFeedback();
    }

    /**
     * 获取选择矩阵。
     */
    private Rectangle getSelectionRectangle ()
    {
        return new Rectangle(getStartLocation(), getLocation());
    }

    /**
     * 删除所有反馈图标。
     */
    private void eraseAllFeedback ()
    {
        // Clears both kinds of feedback this tool draws: the data figure and every projection's
        // lines.
        removeFeedback(fig);
        eraseLineOnProjection();
    }

    /**
     * 删除所有反馈图标并停用工具。
     */
    @Override
    public void deactivate ()
    {
        // 删除全部反馈
        eraseAllFeedback();

        // Feedback is erased before the superclass deactivates, while the layer is still
        // reachable.
        super.deactivate();
    }

    /* (non-Javadoc)
     * @see org.eclipse.gef.tools.AbstractTool#handleViewerExited() */
    @Override
    protected boolean handleViewerExited ()
    {
        // 删除全部反馈
        eraseAllFeedback();

        // The superclass calls performExited when it returns true, so the erase may run a second
        // time.
        return super.handleViewerExited();
    }

    /* (non-Javadoc)
     * @see org.eclipse.gef.tools.AbstractTool#handleViewerEntered() */
    @Override
    protected boolean handleViewerEntered ()
    {
        // 删除全部反馈
        eraseAllFeedback();

        // In FeedbackTool2D this runs the empty performEntered hook and always returns true.
        boolean ret = super.handleViewerEntered();
        if (getCurrentViewer() != null) {
            // 进入时让视图获取焦点
            getCurrentViewer().getControl().forceFocus();
            // Giving the viewer control focus on entry lets key events reach it without a click
            // first.
            ret = true;
        }
        return ret;
    }

    /**
     * @return the showType
     */
    public UIStruct.Type isShowType ()
    {
        // Despite the "is" prefix, this returns the enum value, not a boolean.
        return showType;
    }

    /**
     * @param showType
     *            the showType to set
     */
    public void setShowType (UIStruct.Type showType)
    {
        this.showType = showType;
    }

}
