/*
 * Computes and shows a baseline preview for the Arpls or IArpls correction in the active Diag
 * editor. It owns one SemiAutoBlFigure in baseline mode. Each update sets the figure's data and an
 * all-ones weight array, re-adds it to the editor's "Feedback Layer" sized to the whole layer, and
 * repaints it. calBaseline runs the algorithm on an index range and spreads the result back to
 * full spectrum length, while removeFeedback takes the figure off the layer and drops the stored
 * data.
 */
package com.solrotra.nmr.process.baselinecorrection.handlers;

import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.process.baselinecorrection.Activator;
import com.solrotra.nmr.process.baselinecorrection.figures.SemiAutoBlFigure;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * <p>
 * Title: IArpls 绘图类
 * </p>
 */
public class ArplsBlFigManager {
    private IAlgorithm correct = Activator.getAlgorithm();
    /**
     * 1 selects the Arpls routine and 2 the IArpls routine in calBaseline; any other value yields
     * no baseline.
     */
    private int bcType = 1;
    private SemiAutoBlFigure bcFigure = null;
    private float[] bcData = null; // 保存基线数据

    public ArplsBlFigManager(int byType) {
        bcFigure = new SemiAutoBlFigure(true);
        this.bcType = byType;
    }

    public void updateBaseLineFigure(float[] realSpec, float cwtFactor, double lamadaFactor,
            int startIndex, int endIndex) {
        if (getTargetEditPart() == null) {
            NmrDPLog.proLogger().warn("getTargetEditPart is null.");
            return;
        }
        if (correct == null) {
            NmrDPLog.proLogger().warn("getISemiAutoBaselineCorrect is null.");
            return;
        }
        if (bcFigure == null)
            bcFigure = new SemiAutoBlFigure(true);
        // 由10的对数转换真正的参数
        double lamda = Math.pow(10, lamadaFactor);
        bcData = calBaseline(realSpec, cwtFactor, lamda, startIndex, endIndex);
        bcFigure.setDatas(bcData);
        // A weight of 1 for every point means the baseline-mode figure draws each segment between
        // selected points.
        bcFigure.setOriginalWeight(getWeight(realSpec.length));
        bcFigure.setBounds(getFeedback().getBounds());
        // Removing before adding leaves a single entry for the figure and puts it last among the
        // layer's children, so it is painted above earlier ones.
        removeFeedbackFigure(bcFigure);
        addFeedbackFigure(bcFigure);
        bcFigure.repaint();
    }

    public void updateBaseLineFigure(float[] bc) {
        if (getTargetEditPart() == null) {
            NmrDPLog.proLogger().warn("getTargetEditPart is null.");
            return;
        }
        if (correct == null) {
            NmrDPLog.proLogger().warn("getISemiAutoBaselineCorrect is null.");
            return;
        }
        if (bcFigure == null)
            bcFigure = new SemiAutoBlFigure(true);

        bcData = bc;
        bcFigure.setDatas(bcData);
        bcFigure.setOriginalWeight(getWeight(bc.length));
        bcFigure.setBounds(getFeedback().getBounds());
        removeFeedbackFigure(bcFigure);
        addFeedbackFigure(bcFigure);
        bcFigure.repaint();
    }

    /**
     * Returns an array of ones of the given length, or logs an error and returns null when the
     * length is zero or negative.
     */
    private int[] getWeight(int length) {
        if (length <= 0) {
            NmrDPLog.proLogger().error("Input is invalid: " + length);
            return null;
        }
        int weight[] = new int[length];
        for (int i = 0; i < length; i++) {
            weight[i] = 1;
        }
        return weight;
    }

    private DiagEditPart getTargetEditPart() {
        return EditPartUtils.getTargetDiagEditPart();
    }

    private IFigure getFeedback() {
        if (getTargetEditPart() != null)
            return getTargetEditPart().getLayer("Feedback Layer");
        else
            return null;
    }

    private void addFeedbackFigure(IFigure fig) {
        if (fig != null && getFeedback() != null) {
            getFeedback().add(fig);
            Rectangle r = getFeedback().getBounds();
            // The constraint at 0,0 with the layer's own width and height lets the layer's layout
            // stretch the figure over the full layer.
            getFeedback().setConstraint(fig, new Rectangle(0, 0, r.width, r.height));
        }
    }

    private void removeFeedbackFigure(IFigure fig) {
        // The figure is removed only when this layer is its parent, so calling this for a figure
        // that was never added does nothing.
        if (fig != null && getFeedback() != null && fig.getParent() == getFeedback()) {
            getFeedback().remove(fig);
        }
    }

    public void removeFeedback() {
        if (getFeedback() == null) {
            NmrDPLog.proLogger().warn("getFeedback is null.");
            return;
        }
        removeFeedbackFigure(bcFigure);
        bcData = null;
    }

    private float[] calBaseline(float[] realSpec, float cwtFactor, double lamada, int startIndex,
            int endIndex) {
        int allPointNum = realSpec.length;
        // 在 [startIndex, endIndex] 范围的长度求解基线
        int validPointNum = endIndex - startIndex + 1;

        float[] initData = realSpec;
        // The full array is used as is when the range covers it; otherwise the range is copied, so
        // indices 100 to 199 of 1024 points give a 100-point input.
        if (!(startIndex == 0 && endIndex == allPointNum - 1)) {
            initData = new float[validPointNum];
            for (int i = startIndex; i <= endIndex; i++) {
                initData[i - startIndex] = realSpec[i];
            }
        }

        float[] baseLine = null;

        if (bcType == 1) {
            // 计算基线
            baseLine = correct.getBaseLine1DByArpls(initData, cwtFactor, lamada);
        } else if (bcType == 2) {
            baseLine = correct.getBaseLine1DByIArpls(initData, cwtFactor, lamada);
        } else {
            NmrDPLog.proLogger().error("bcType is invalid: " + bcType);
        }
        if (baseLine == null) {
            // 计算基线失败
            NmrDPLog.doubleProError("Failed to calculate baseline!");
        }

        float[] outBl = null;
        // A baseline already at full length is returned directly. A shorter one is written back
        // into its index range of a zero-filled full-length array, so for the 100 to 199 range
        // every other point stays 0. When the algorithm failed or bcType was invalid, the whole
        // array is zeros.
        if (baseLine != null && baseLine.length == allPointNum) {
            outBl = baseLine;
        } else {
            // baseLine的长度不对
            outBl = new float[realSpec.length];
            if (baseLine != null) {
                for (int i = startIndex; i <= endIndex; i++) {
                    outBl[i] = baseLine[i - startIndex];
                }
            } else {
                NmrDPLog.proLogger().error("baseLine is null!");
            }

        }

        return outBl;
    }

    public float[] getBcData() {
        return bcData;
    }
}
