/*
 * Base for baseline-correction views that finds the diagram being processed and turns its index
 * ranges into axis values. Both range methods branch on the active editor. A DiagEditorPage is
 * handled as a 1D diagram and yields x bounds with y set to 0. Any other editor is handled as 2D
 * and yields x and y in ppm. Both return null when there is no editor or no target edit part.
 * Helpers clamp an index pair to the data and copy trace arrays element by element.
 */
package com.solrotra.nmr.process.baselinecorrection.ui;

import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.others.EditPart2DUtils;

import org.eclipse.draw2d.geometry.Point;

public abstract class AbstractBLCView extends AbstractProcessUI {

    @Override
    public DiagEditPart getTargetEditPart() {
        // The edit part is looked up only once; later calls return the cached one even if another
        // diagram becomes the target.
        if (this.targetEditPart == null) {
            this.targetEditPart = EditPartUtils.getTargetDiagEditPart();
        }
        return (DiagEditPart) this.targetEditPart;
    }

    /**
     * 得到数据的整个可显示的范围
     */
    protected float[] getAllRange() {
        DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
        if (editor == null) {
            return null;
        }

        if (editor instanceof DiagEditorPage) {
            DiagEditPart targetEditPart = EditPartUtils.getTargetDiagEditPart(editor);
            if (targetEditPart == null) {
                return null;
            }
            // 得到模型对象
            DiagData targetModel = (DiagData) targetEditPart.getModel();
            int startX = 0;
            // endX is the array length, one past the last index, so the upper bound is taken at
            // that position.
            int endX = targetModel.getTrace().getRealData().length;

            float startPPM = DiagDataUtils.getXValueByIndex(startX, targetModel);
            float endPPM = DiagDataUtils.getXValueByIndex(endX, targetModel);

            // Result layout is {xMin, xMax, yMin, yMax}; min/max makes it ascending whichever way
            // the axis runs.
            return new float[] { Math.min(startPPM, endPPM), Math.max(startPPM, endPPM), 0f, 0f };
        } else {
            DiagEditPart2D targetEditPart = EditPart2DUtils.getTargetDiagEditPart2D(editor);
            if (targetEditPart == null) {
                return null;
            }
            // 得到模型对象
            DiagData2D targetModel = (DiagData2D) targetEditPart.getModel();
            SpectrumData spectrumData = targetModel.getDatas();

            int startX = 0;
            // Point count and trace count serve as the end indices for x and y respectively.
            int endX = spectrumData.getPointNum();
            int startY = 0;
            int endY = spectrumData.getTraceNum();

            Point point1 = DiagDataUtils2D.getValueByIndex(targetModel, new Point(startX, startY), SpecXUnit.ppm
                    .toString());
            Point point2 = DiagDataUtils2D.getValueByIndex(targetModel, new Point(endX, endY), SpecXUnit.ppm.toString());

            return new float[] { Math.min(point1.x, point2.x), Math.max(point1.x, point2.x),
                    Math.min(point1.y, point2.y), Math.max(point1.y, point2.y) };
        }
    }

    /**
     * 得到当前数据显示的范围
     */
    protected float[] getDisplayRange() {
        DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
        if (editor == null) {
            return null;
        }

        if (editor instanceof DiagEditorPage) {
            DiagEditPart targetEditPart = EditPartUtils.getTargetDiagEditPart(editor);
            if (targetEditPart == null) {
                return null;
            }

            // 得到模型对象
            DiagData targetModel = (DiagData) targetEditPart.getModel();
            // The visible range comes from the model's current start and end, truncated to ints
            // before conversion.
            int startX = (int) targetModel.getStartX();
            int endX = (int) targetModel.getEndX();

            float startPPM = DiagDataUtils.getXValueByIndex(startX, targetModel);
            float endPPM = DiagDataUtils.getXValueByIndex(endX, targetModel);

            return new float[] { Math.min(startPPM, endPPM), Math.max(startPPM, endPPM), 0f, 0f };
        } else {
            DiagEditPart2D targetEditPart = EditPart2DUtils.getTargetDiagEditPart2D(editor);
            if (targetEditPart == null) {
                return null;
            }

            // 得到模型对象
            DiagData2D targetModel = (DiagData2D) targetEditPart.getModel();
            SpectrumData spectrumData = targetModel.getDatas();

            int startX = (int) targetModel.getStartX();
            int endX = (int) targetModel.getEndX();
            // Y方向的索引是反过来的
            int startY = spectrumData.getTraceNum() - 1 - (int) targetModel.getStartY();
            int endY = spectrumData.getTraceNum() - 1 - (int) targetModel.getEndY();

            Point point1 = DiagDataUtils2D.getValueByIndex(targetModel, new Point(startX, startY), SpecXUnit.ppm
                    .toString());
            Point point2 = DiagDataUtils2D.getValueByIndex(targetModel, new Point(endX, endY), SpecXUnit.ppm.toString());

            return new float[] { Math.min(point1.x, point2.x), Math.max(point1.x, point2.x),
                    Math.min(point1.y, point2.y), Math.max(point1.y, point2.y) };
        }
    }

    /**
     * 检查并矫正索引范围
     * 
     * @param startX
     * @param endX
     * @param allPointNum
     * @return 矫正后的开始和结束索引
     */
    protected int[] checkIndex(int startX, int endX, int allPointNum) {
        // 如果开始大于结束，那么进行交换
        if (startX > endX) {
            int temp = startX;
            startX = endX;
            endX = temp;
        }
        // 如果相等或者超出数据范围了，那么全部矫正
        if (startX == endX || endX < 0 || startX > allPointNum - 1) {
            startX = 0;
            endX = allPointNum;
        }
        // 如果开始小于0的话，那么矫正为0
        if (startX < 0) {
            startX = 0;
        }
        // 如果结束超出最大索引，那么强制赋值为最后一个索引
        if (endX > allPointNum - 1) {
            endX = allPointNum - 1;
        }

        return new int[] { startX, endX };
    }

    /**
     * 将指定数据的实部和虚部逐值拷贝到新的数组中
     * 
     * @param inputData
     * @return
     */
    protected float[][][] cloneData(float[][][] inputData) {
        // A null input returns null. The result shape is [trace][2][point], with the point count
        // taken from the first trace's row 0.
        if (inputData == null) {
            return null;
        }
        int pointNum = inputData[0][0].length;
        int traceNum = inputData.length;
        float[][][] datas = new float[traceNum][2][pointNum];
        for (int i = 0; i < traceNum; i++) {
            float[][] traceData = inputData[i];
            // Copies values one by one, so the result shares no rows with the input; entries
            // beyond the first trace's length in longer rows are not copied.
            for (int j = 0; j < pointNum; j++) {
                datas[i][0][j] = traceData[0][j];
                datas[i][1][j] = traceData[1][j];
            }
        }

        return datas;
    }
}
