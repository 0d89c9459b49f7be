/*
 * Builds and removes the integral child models of print diagram data, using the integrals stored
 * in the workspace. addModels reads the integral visibility flags from the element's figure
 * renderer and sends 1D data to add1DIntegrals and 2D data to add2DIntegrals. Both paths act only
 * when the visibility state and the presence of models disagree: they clear models that should be
 * hidden and create models that are missing. Models that already exist are left untouched, so
 * their visibility flags are not updated. Integrals are picked by the number of the parent
 * PrintDiagContainer, and their ppm bounds are turned into data indices before the integration
 * curve is computed.
 */
package com.solrotra.nmr.process.prints.utils;

import com.solrotra.nmr.core.datacenter.IntegralData;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.IModelUtil;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram.model.helper.IntegratAlgorithm;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;
import com.solrotra.nmr.process.prints.models.PrintIntegration;
import com.solrotra.nmr.process.prints.models.PrintIntegration2D;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * 积分模型的工具类，用来管理打印层中积分模型
 */
public class PrintIntegrationUtils implements IModelUtil {

    /**
     * 根据工作空间和绘图数据，来添加积分模型
     *
     * @param ws             工作空间
     * @param dd             谱图绘图数据模型
     * @param showIgtLines   是否显示积分线
     * @param showIgtLabel   是否显示积分标签
     */
    public void add1DIntegrals(WorkSpace ws, PrintDiagData dd, boolean showIgtLines, boolean showIgtLabel) {

        // A null workspace or null data leaves the models unchanged.
        if (ws == null || dd == null){
            return;
        }

        // Data that is not a spectrum never keeps integral models; the else branch strips them.
        if (dd.isSpec()) {
            // workspace中是否有积分值
            IntegralList igtList = ws.getIntegralList();
            // When the workspace list is null or empty, showIgt is false, so existing models are
            // cleared even if lines or labels were requested.
            boolean wsContains = (igtList != null) && (!igtList.getIntegrals().isEmpty());
            boolean showIgt = (showIgtLines || showIgtLabel) && wsContains;
            boolean ddContains = dd.contains(PrintIntegration.class);

            // 当积分线和积分标签不显示，并且包含积分模型时
            if (!showIgt && ddContains) {
                // 清空积分模型
                dd.clearChildren(PrintIntegration.class);
                // The models are cleared first, so the recomputation over the related diagram
                // datas runs without them.
                List<PrintDiagData> dds = PrintIntegrateProcess.getAllDiagDatas(dd);
                // 重新计算所有积分的最大最小值
                PrintIntegrateProcess.calAllIntegrationsMaxMin(dds);
                // 显示 && 绘图数据模型中不含有积分模型
            } else if (showIgt && !ddContains) {
                if (igtList == null) {
                    return;
                }
                List<IntegralData> integrals = ws.getIntegralList()
                        .getIntegralsBySpecNo(((PrintDiagContainer) dd.getParent()).getNo());
                if (!integrals.isEmpty()) {
                    // The defaults are written into the parameter set before the two factors are
                    // read from it.
                    initShowParas(ws);
                    ParameterSet specShowParas = ws.getParameterSet("specshowparas");
                    Float moveFactor = ParamSetUtils.getParamter(specShowParas, "integral_move_factor");
                    Float zoomFactor = ParamSetUtils.getParamter(specShowParas, "integral_zoom_factor");
                    // These fallbacks apply when a factor can't be read, for example when the
                    // workspace has no specshowparas set and initShowParas added nothing.
                    if (moveFactor == null) {
                        moveFactor = 0f;
                    }
                    if (zoomFactor == null) {
                        zoomFactor = 1f;
                    }
                    List<PrintIntegration> integerModels = new ArrayList<PrintIntegration>();
                    PrintIntegration integration;
                    for (IntegralData pd : integrals) {
                        integration = new PrintIntegration();
                        // The ppm bound is mapped to a data index, and the int cast cuts off any
                        // fraction, so an index of 12.7 becomes 12.
                        int startIndex = (int) PrintDiagDataUtils.getIndexByXValue(dd, pd.getFromF1(), SpecXUnit.ppm.toString());
                        int endIndex = (int) PrintDiagDataUtils.getIndexByXValue(dd, pd.getToF1(), SpecXUnit.ppm.toString());
                        integration.setStartIndex(startIndex);
                        integration.setEndIndex(endIndex);
                        integration.setLabelValue(pd.getRefValue());
                        integration.setIntegralLinesVisible(showIgtLines);
                        integration.setIntegralLabelsVisible(showIgtLabel);
                        // When the integration returns null, this integral is skipped and gets no
                        // model, while the others are still added.
                        float[] igtValues = IntegratAlgorithm.integrat(dd.getTrace(), startIndex, endIndex);
                        if(igtValues == null){
                            continue;
                        }
                        integration.setValues(igtValues);
                        integration.setZoomFactor(zoomFactor);
                        integration.setMoveFactor(moveFactor);
                        integerModels.add(integration);
                    }
                    List<PrintDiagData> dds = PrintIntegrateProcess.getAllDiagDatas(dd);
                    // The shared max/min is computed with the new models before they are attached,
                    // so they are already scaled when added.
                    PrintIntegrateProcess.calAllIntegrationsMaxMin(dds, integerModels);
                    dd.addChildren(integerModels);
                }
            }
        } else {
            dd.clearChildren(PrintIntegration.class);
        }
    }

    /**
     * Adds integral_move_factor "0" and integral_zoom_factor "1" as string parameters, but only
     * when they are absent, so existing user values are kept; it does nothing if the workspace has
     * no specshowparas set.
     */
    public void initShowParas(WorkSpace ws) {
        ParameterSet paraSet = ws.getParameterSet("specshowparas");
        if (paraSet == null) {
            return;
        }
        Parameter moveFactor = paraSet.getParameter("integral_move_factor");
        if (moveFactor == null) {
            paraSet.addParameter(new ParameterString("integral_move_factor", "0", null, null,
                    null));
        }
        Parameter zoomFactor = paraSet.getParameter("integral_zoom_factor");
        if (zoomFactor == null) {
            paraSet.addParameter(new ParameterString("integral_zoom_factor", "1", null, null,
                    null));
        }
    }

    /**
     * 添加二维谱图的积分标签模型
     */
    public void add2DIntegrals(WorkSpace ws, PrintDiagData2D dd2D, boolean showIgtLabel) {
        if (ws == null || dd2D == null) {
            return;
        }

        // Like the 1D path, only the two state changes are handled: hiding removes the models, and
        // showing creates them only when none exist.
        boolean contains = dd2D.contains(PrintIntegration2D.class);

        if (!showIgtLabel && contains) {
            dd2D.clearChildren(PrintIntegration2D.class);
        } else if (showIgtLabel && !contains) {
            if (ws.getIntegralList() == null) {
                return;
            }
            // The parent of dd2D must be a PrintDiagContainer; the integrals are selected by its
            // number.
            List<IntegralData> integrals = ws.getIntegralList().getIntegralsBySpecNo(((PrintDiagContainer) dd2D.getParent()).getNo());
            if (!integrals.isEmpty()) {
                List<PrintIntegration2D> integerModels = new ArrayList<PrintIntegration2D>();
                PrintIntegration2D integration;
                for (IntegralData pd : integrals) {
                    integration = new PrintIntegration2D();
                    // Each corner is built from the (F1, F2) ppm pair and mapped to a point of
                    // data indices.
                    Point startPoint = PrintDiagDataUtils2D.getIndexByValue(new PrecisionPoint(pd.getFromF1(), pd.getFromF2()), dd2D,  SpecXUnit.ppm.toString());
                    Point endPoint = PrintDiagDataUtils2D.getIndexByValue(new PrecisionPoint(pd.getToF1(), pd.getToF2()), dd2D,  SpecXUnit.ppm.toString());
                    integration.setStartPoint(startPoint);
                    integration.setEndPoint(endPoint);
                    integration.setLabelValue(pd.getRefValue());
                    integration.setIntegralLabelsVisible(showIgtLabel);
                    // Mode 2 sets the flag that chooses which data array getDatas returns for
                    // integration.
                    boolean flag =  dd2D.getMode() == 2 ;
                	float[][] igtValue = IntegratAlgorithm.integrat(dd2D.getDatas().getDatas(flag), startPoint, endPoint);
                    // An integral with no computed values gets no label model.
                    if(igtValue == null){
                    	continue;
                    }
                    integration.setValues(igtValue);
                    integerModels.add(integration);
                }
                dd2D.addChildren(integerModels);
            }
        }
    }

    /**
     * Only DiagData1D and DiagData2D elements get integrals; any other type is ignored. The figure
     * render must match the type, or the cast throws.
     */
    public void addModels(WorkSpace ws, DPElement parent) {
        if (ws == null || parent == null) {
            return;
        }

        if (parent.getType().equals(DPElementType.DiagData1D)) {
            DiagFigRender dfr = (DiagFigRender) parent.getFigureRender();
            add1DIntegrals(ws, (PrintDiagData) parent, dfr.isShowIntegralLines(), dfr.isShowIntegralLabels());
        } else if (parent.getType().equals(DPElementType.DiagData2D)) {
            DiagFigRender2D dfr2D = (DiagFigRender2D) parent.getFigureRender();
            add2DIntegrals(ws, (PrintDiagData2D) parent, dfr2D.isShowIntegralLabels());
        }
    }

    public void addFigures(DPElement parentModel, Figure partentFigure, boolean showPeak) {
    }
}
