/*
 * A mouse tool for semi-automatic baseline correction on a diagram. While the pointer moves, it
 * draws a cursor line labelled with the x value, the index span and the intensity under it. A drag
 * draws a red two-line band labelled Peak or BaseLine. On release, the press and release pixels
 * become data indices, and the sorted pair goes to the handler's correction object as a peak range
 * or a baseline area; the handler then redraws its baseline figure. selectStart is written on
 * press and read on release, so a release only pairs correctly with a preceding press.
 */
package com.solrotra.nmr.process.baselinecorrection.tool;

import com.solrotra.nmr.process.baselinecorrection.handlers.SemiBlFigHandler;
import com.solrotra.nmr.process.common.editor.models.helper.FidXUnit;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.editor.tools.DPSelectionTool;
import com.solrotra.nmr.process.common.ui.figures.PivotLineInfoFigure;
import com.solrotra.nmr.process.common.ui.figures.TwoLineTipFigure;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram.tool.FeedbackTool;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.SelectionRequest;
import org.eclipse.swt.widgets.Control;

public class SemiAutoBLTool extends FeedbackTool {
    private PivotLineInfoFigure pivotLineFigure;

    private TwoLineTipFigure selectionFigure;

    // 拖选区域起始和结束位置对应的数据索引
    private int selectStart = Integer.MIN_VALUE;

    private int selectEnd = Integer.MIN_VALUE;

    /**
     * Supplies the current mode (peak or baseline), the correction object that receives index
     * pairs, and the redraw of the baseline figure.
     */
    private SemiBlFigHandler semiBlFigHandler = null;

    /**
     * Both feedback figures are created once here and then added to or removed from the feedback
     * layer on each gesture, not rebuilt.
     */
    public SemiAutoBLTool(SemiBlFigHandler semiBlFigHandler) {
        super();
        selectionFigure = new TwoLineTipFigure();
        selectionFigure.setDefaultColor(ColorConstants.red);
        pivotLineFigure = new PivotLineInfoFigure(ColorConstants.red);
        this.semiBlFigHandler = semiBlFigHandler;
    }

    protected String getCommandName() {
        return "selection";
    }

    /**
     * The request type is the same "selection" string that getCommandName returns.
     */
    protected Request createTargetRequest() {
        SelectionRequest request = new SelectionRequest();
        request.setType(getCommandName());
        return request;
    }

    /**
     * 更新Request类的消息
     */
    protected void updateTargetRequest() {
        SelectionRequest request = (SelectionRequest) getTargetRequest();
        request.setLocation(getLocation());
    }

    /**
     * Leaving the viewer removes only the cursor line; the selection band stays until the release
     * or a reset.
     */
    protected void performExited() {
        removeFeedback(pivotLineFigure);
    }

    /**
     * 根据鼠标拖动的开始和结束位置，得到相应的长方形
     */
    private Rectangle getSelectionRectangle() {
        // Passes the leftmost of the press point and the current point first. For example, press
        // at x=200 and pointer at x=120 builds the rectangle from the current point.
        if (getStartLocation().x > getLocation().x) {
            return new Rectangle(getLocation(), getStartLocation());
        } else {
            return new Rectangle(getStartLocation(), getLocation());
        }
    }

    /**
     * 鼠标拖动时，画出给定的形状，
     */
    public void performDragInProgress() {
        if (isIllustration()) {
            return;
        }
        IFigure feedbackLayer = getFeedback();
        if (feedbackLayer == null) {
            return;
        }
        Rectangle rect = getSelectionRectangle();
        addFeedback(selectionFigure);
        // Converts the rectangle from viewer coordinates into the band figure's space before it is
        // clamped to the feedback layer.
        selectionFigure.translateToRelative(rect);

        // 纵向固定为反馈层的位置和高度
        rect.y = feedbackLayer.getBounds().y;
        rect.height = feedbackLayer.getBounds().height;
        // 右边的坐标
        int maxX = feedbackLayer.getBounds().x + feedbackLayer.getBounds().width;
        if (rect.x + rect.width > maxX) {// 右移
            // Clamps the right edge one pixel inside the layer. For example, layer x=0 and
            // width=500 with rect x=450 and width=80 gives maxX=500, and the width becomes 49.
            rect.width = maxX - rect.x - 1;
        }
        if (rect.x < feedbackLayer.getBounds().x) {// 左移
            // Keeps the right edge fixed while moving the left edge in. For example, rect x=-30
            // and width=100 on a layer at x=0 becomes x=0, width=70.
            rect.width = rect.x + rect.width - feedbackLayer.getBounds().x;
            rect.x = feedbackLayer.getBounds().x;
        }

        // 设置划线的起始位置,结束位置
        selectionFigure.setStartX(rect.x);
        // getBottomRight().x equals rect.x + rect.width, so the second line sits at the clamped
        // right edge.
        selectionFigure.setEndX(rect.getBottomRight().x);

        // The band figure spans the whole feedback layer and draws its lines at the stored start
        // and end x values.
        selectionFigure.setBounds(getFeedback().getBounds());
        // 设置显示的信息
        String tip = "Peak";
        // The label is re-read from the handler on every drag event, so it always follows the
        // current mode.
        if (!semiBlFigHandler.isPeak()) {
            tip = "BaseLine";
        }
        selectionFigure.setTip(tip.toString());
        selectionFigure.validate();
    }

    /**
     * Records the press position as a data index; the float index from getIndexByPoint is
     * truncated toward zero by the int cast.
     */
    public void performHandleDown(int button) {
        if (isIllustration()) {
            return;
        }

        // 得到当前鼠标在视区中位置
        Point currPoint = getLocation();
        // 得到当前鼠标在模型上的相对位置
        getFeedback().translateToRelative(currPoint);

        // 将位置信息变成指数信息
        DiagFigure df = (DiagFigure) getDiagEditPart().getPrimaryFigure();
        this.selectStart = (int) df.getIndexByPoint(currPoint);
    }

    public void performHandleUp() {
        if (isIllustration()) {
            return;
        }
        // Request update, unlocking and removal of the band happen before the null check, so they
        // run even when no correction object exists.
        updateTargetRequest();
        unlockTargetEditPart();
        removeFeedback(selectionFigure);
        if (semiBlFigHandler.getSemiBLCorrect() == null) {
            // Without a correction object nothing is recorded, and selectStart keeps the value
            // from the press.
            return;
        }
        // 得到当前鼠标在视区中位置
        Point currPoint = getLocation();
        // 得到当前鼠标在模型上的相对位置
        getFeedback().translateToRelative(currPoint);

        // 将位置信息变成指数信息
        DiagFigure df = (DiagFigure) getDiagEditPart().getPrimaryFigure();
        this.selectEnd = (int) df.getIndexByPoint(currPoint);

        // 如果开始比结束大，那么交换即可
        if (this.selectStart > this.selectEnd) {
            int temp = this.selectStart;
            this.selectStart = this.selectEnd;
            this.selectEnd = temp;
        }
        // 根据开始和结束对该数据类型进行Peak和BaseLine的传递
        if (semiBlFigHandler.isPeak()) {
            semiBlFigHandler.getSemiBLCorrect()
                    .addPeaks(new int[] { this.selectStart, this.selectEnd });
        } else {
            semiBlFigHandler.getSemiBLCorrect().addBaseLineArea(
                    new int[] { this.selectStart, this.selectEnd });
        }
        // Redraw runs only after the range has been added, so the figure reflects the new peak or
        // baseline area.
        semiBlFigHandler.updateBaseLineFigure();
    }

    /**
     * 清除图上所有的选区和光标线反馈
     */
    public void resetSelectedFigure() {
        removeAllFeedbacks();
    }

    /**
     * 删除光标线和选区的反馈图形
     */
    private void removeAllFeedbacks() {
        removeFeedback(pivotLineFigure);
        removeFeedback(selectionFigure);
    }

    @Override
    public void deactivate() {
        // When isNeedClear is false the tool neither removes its feedback nor deactivates.
        if (isNeedClear()) {
            removeAllFeedbacks();
            super.deactivate();
        }
    }

    /**
     * 鼠标在编辑区中移动的时候，移动pivotLine画出指定位置的特征信息
     */
    public void performHandleMove() {
        // 如果没有激活，无效
        if (getFeedback() != null) {
            // The old cursor line is removed first and added back below, so only one cursor line
            // is shown.
            removeFeedback(pivotLineFigure);
            // 得到当前编辑区数据
            DiagEditPart editPart = getDiagEditPart();
            if (editPart == null) {
                return;
            }
            DiagFigure df = (DiagFigure) editPart.getPrimaryFigure();
            DiagData dd = (DiagData) editPart.getModel();
            // A 1x1 rectangle at the pointer is translated into the cursor figure's space to
            // obtain the pixel x used for the index lookup.
            Rectangle rt = new Rectangle(getLocation().x, getLocation().y, 1, 1);
            // 在当前编辑区中添加光标线
            addFeedback(pivotLineFigure);
            // 将相对于编辑区的位置转化为相对于当前图片的位置
            pivotLineFigure.translateToRelative(rt);
            int xPixel = rt.getTopLeft().x;

            // 当前位置对应的指数索引
            float startIndex = df.getIndexByX(xPixel);
            // The index at the next pixel gives the span one pixel covers, shown as "index = a -
            // b".
            float endIndex = df.getIndexByX(xPixel + 1);

            // 如果当前索引在范围之内，那么再抽取数据显示
            if (startIndex >= 0 && startIndex < dd.getDataSize()) {
                String xValue = "";
                // 显示索引值所对应的x轴的值
                if (dd.isSpec()) { // 光谱模式
                    // Spectrum mode shows both ppm and Hz rounded to 5 decimals; FID mode below
                    // shows seconds rounded to 3.
                    float ppm = MathUtils.keepNDecimal(DiagDataUtils.getXValueByIndex(dd, startIndex,
                            SpecXUnit.ppm.toString()), 5);
                    float hz = MathUtils.keepNDecimal(DiagDataUtils.getXValueByIndex(dd, startIndex,
                            SpecXUnit.Hz.toString()), 5);
                    xValue = ppm + " ppm / " + hz + " Hz";
                } else { // FID模式
                    float sec = MathUtils.keepNDecimal(DiagDataUtils.getXValueByIndex(dd, startIndex,
                            FidXUnit.Sec.toString()), 3);
                    xValue = sec + " sec";
                }

                if (startIndex == dd.getDataSize()) {
                    startIndex = dd.getDataSize() - 1;
                }
                // At the right edge the next pixel's index can equal the data size; it is pulled
                // back to the last valid index.
                if (endIndex == dd.getDataSize()) {
                    endIndex = dd.getDataSize() - 1;
                }
                // 根据当前的索引找到对应的值，实部或虚部
                String yValue = "value = ";
                // The value is read at the truncated startIndex from the real or the imaginary
                // array, chosen by the model, and rounded to 2 decimals.
                if (dd.isReal()) {
                    float intension = MathUtils.keepNDecimal(dd.getTrace().getRealData()[(int) startIndex], 2);
                    yValue += intension;
                } else {
                    // 虚部
                    float intension = MathUtils.keepNDecimal(dd.getTrace().getImagData()[(int) startIndex], 2);
                    yValue += intension;
                }

                String index = "index = " + (int) startIndex + " - " + (int) endIndex;

                pivotLineFigure.setX(xPixel);
                String[] titles = { xValue, index, yValue };

                // 判断是否显示数据特征
                DiagFigRender dfr = (DiagFigRender) dd.getFigureRender();
                // Text is shown only when the render enables cursor info, and it is pushed down 25
                // pixels when a title is shown; null titles hide the text while the line is still
                // placed.
                if (dfr.isShowCursorInfo()) {
                    if (dfr.isShowTitle()) {
                        pivotLineFigure.setyOffset(25);
                    } else {
                        pivotLineFigure.setyOffset(0);
                    }

                    pivotLineFigure.setTitles(titles);
                } else {
                    pivotLineFigure.setTitles(null);
                }
            }
            // PivotLineInfoFigure 设置它在该图片上的范围
            Rectangle rect = getFeedback().getBounds().getCopy();
            pivotLineFigure.setBounds(rect);
            pivotLineFigure.repaint();
        }
    }

    /**
     * The viewer is captured before deactivating. It is set back only if its control exists, is
     * not disposed and has focus. super.deactivate is called directly, which skips this class's
     * isNeedClear check and feedback removal.
     */
    protected void reactivate() {
        EditPartViewer viewer = getCurrentViewer();
        super.deactivate();
        activate();

        if (viewer != null) {
            Control c = viewer.getControl();
            if (c != null && !c.isDisposed() && c.isFocusControl()) {
                setViewer(viewer);
            }
        }
    }

    /**
     * Reported to the selection tooling as a radio-type tool.
     */
    public DPSelectionTool.ToolType getToolType() {
        return DPSelectionTool.ToolType.Radio;
    }
}
