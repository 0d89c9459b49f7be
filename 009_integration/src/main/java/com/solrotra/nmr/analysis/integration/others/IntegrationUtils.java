/*
 * Builds integral display models for a spectrum view from the workspace's integral list. addModels
 * chooses the 1D or 2D path from the parent element's type and reads the show flags from its
 * figure render. The 1D and 2D methods then either clear the existing integral children or, when
 * there are none, map each stored integral's ppm bounds to data indices, integrate between them
 * and attach the results as children. In the 1D path initShowParas runs before the move and zoom
 * factors are read, and a shared max/min pass runs whenever integrals are added or removed.
 */
package com.solrotra.nmr.analysis.integration.others;

import com.solrotra.nmr.analysis.integration.algorithm.IntegrateProcess;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.integration.model.Integration2D;
import com.solrotra.nmr.core.datacenter.IntegralData;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.IModelUtil;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram.model.helper.IntegratAlgorithm;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class IntegrationUtils implements IModelUtil {

    public IntegrationUtils() {
    }

    /**
     * Works as a toggle. It adds integrals only when none are attached and clears them only when
     * some are. When the wanted state and the current state agree, nothing is rebuilt, and
     * existing models keep their old values and flags.
     */
    public void add1DIntegrals(WorkSpace ws, DiagData dd, boolean showIntegralLines, boolean showIntegralLabels) {
        if (ws == null || dd == null) {
            return;
        }

        // Non-spectrum data never carries integrals. Any attached ones are dropped here without
        // the max/min pass that runs below.
        if (!dd.isSpec()) {
            // 非谱图数据
        	dd.clearChildren(Integration.class);
        	return;
        }
        
        /** 整个工作空间中的积分是否存在. */
        IntegralList integralList = ws.getIntegralList();
        boolean wsContains = (integralList != null) && !integralList.getIntegrals().isEmpty();
        // 是否有可显示的积分,wsContains:是否存在 ， traceCheck:是否显示积分线/积分值
        /** 是否显示积分线积分值(用户). */
        boolean traceCheck = showIntegralLines || showIntegralLabels;
        
        // Integrals are wanted only when lines or labels are shown and the workspace holds at
        // least one integral. For example, lines off, labels on and two stored integrals gives
        // true.
        boolean b = traceCheck && wsContains;
        /** 当前显示的DiagData是否有积分. */
        boolean ddContains = dd.contains(Integration.class);
        
        if (!b && ddContains) {
            dd.clearChildren(Integration.class);
            // After removal, the shared max/min is recomputed over the DiagDatas that
            // getAllDiagDatas returns for dd.
            List<DiagData> dds = IntegrateProcess.getAllDiagDatas(dd);
            IntegrateProcess.calAllIntegrationsMaxMin(dds);
        } else if (b && !ddContains) {
            if (integralList == null) {
                return;
            } else {
                List<IntegralData> integrals = ws.getIntegralList().getIntegralsBySpecNo(
                        ((DiagContainer) dd.getParent()).getNo());
                if (!integrals.isEmpty()) {
                	
                	// Default parameters are added first so the lookups below find them when the
                	// parameter set exists. When it does not, the null checks fall back to move 0
                	// and zoom 1.
                	initShowParas(ws);
                	ParameterSet specShowParas = ws.getParameterSet("specshowparas");
                	Float moveFactor = ParamSetUtils.getParamter(specShowParas, "integral_move_factor");
                	Float zoomFactor = ParamSetUtils.getParamter(specShowParas, "integral_zoom_factor");
                	if(moveFactor == null) {
                		moveFactor = 0f;
                	}
                	if(zoomFactor == null) {
                		zoomFactor = 1f;
                	}
                	
                    List<Integration> integerModels = new ArrayList<Integration>();
                    
                    for (IntegralData pd : integrals) {
                        Integration integration = new Integration();
                        // Both bounds are read as ppm and mapped to trace indices. A 1D integral
                        // uses only the F1 coordinates.
                        int startIndex = (int) DiagDataUtils.getIndexByXValue(dd, pd.getFromF1(), com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit.ppm.toString());
                        int endIndex = (int) DiagDataUtils.getIndexByXValue(dd, pd.getToF1(),com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit.ppm.toString());
                        integration.setStartIndex(startIndex);
                        integration.setEndIndex(endIndex);
                        integration.setLabelValue(pd.getRefValue());                        
                        integration.setIntegralLinesVisible(showIntegralLines);
                        integration.setIntegralLabelsVisible(showIntegralLabels);
                        float[] igtValues = IntegratAlgorithm.integrat(dd.getTrace(), startIndex, endIndex);
                        // Any integral for which the algorithm returns null is skipped, so the
                        // child list can be shorter than the stored list.
                        if(igtValues == null) {
                        	continue;
                        }
                        integration.setValues(igtValues);
                        integration.setZoomFactor(zoomFactor);
                        integration.setMoveFactor(moveFactor);
                        integerModels.add(integration);
                    }
                    
                    List<DiagData> dds = IntegrateProcess.getAllDiagDatas(dd);
                    // The new models are passed in along with the DiagDatas before they are
                    // attached, so the max/min pass covers them even though they are not children
                    // yet.
                    IntegrateProcess.calAllIntegrationsMaxMin(dds, integerModels);                    
                    dd.addChildren(integerModels);
                } else {
                    return;
                }
            }
        }
    }
    
    /**
     * Ensures specshowparas has integral_move_factor and integral_zoom_factor. It adds the string
     * defaults "0" and "1" only when a parameter is missing, so values already set stay as they
     * are. If the set is absent, nothing changes.
     */
    public void initShowParas(WorkSpace ws) {
    	
    	ParameterSet paraSet = ws.getParameterSet("specshowparas");
    	if(paraSet == null) {
    		
    		return;
    	}
    	
    	Parameter moveFactor = paraSet.getParameter("integral_move_factor");
    	if(moveFactor == null) {
    		paraSet.addParameter(new ParameterString("integral_move_factor", "0", null, null, null));
    	}
    	
    	Parameter zoomFactor = paraSet.getParameter("integral_zoom_factor");
    	if(zoomFactor == null) {
    		paraSet.addParameter(new ParameterString("integral_zoom_factor", "1", null, null, null));
    	}
    }

    /**
     * The 2D counterpart of add1DIntegrals, with label visibility as the only flag. It adds models
     * when labels are shown and none exist, and clears them when labels are hidden. It has no
     * spectrum check, no move or zoom factors and no max/min pass.
     */
    public void add2DIntegrals(WorkSpace ws, DiagData2D dd2D, boolean showIntegralLabels) {
        if (ws == null || dd2D == null) {
            return;
        }

        boolean b = showIntegralLabels;
        boolean ddContains = dd2D.contains(Integration2D.class);
        if (!b && ddContains)
            dd2D.clearChildren(Integration2D.class);
        else if (b && !ddContains) {
            if (ws.getIntegralList() == null) {
                return;
            } else {
                List<IntegralData> integrals = ws.getIntegralList().getIntegralsBySpecNo(
                        ((DiagContainer) dd2D.getParent()).getNo());
                if (!integrals.isEmpty()) {
                    List<Integration2D> integerModels = new ArrayList<Integration2D>();
                    for (IntegralData pd : integrals) {
                        Integration2D integration = new Integration2D();
                        // Each corner pairs an F1 and an F2 ppm value and is mapped to a data
                        // index point.
                        Point startPoint = DiagDataUtils2D.getIndexByValue(new PrecisionPoint(pd.getFromF1(), pd.getFromF2()),dd2D, com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit.ppm.toString());
                        Point endPoint = DiagDataUtils2D.getIndexByValue(new PrecisionPoint(pd.getToF1(), pd.getToF2()),dd2D, com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit.ppm.toString());
                        integration.setStartPoint(startPoint);
                        integration.setEndPoint(endPoint);
                        integration.setLabelValue(pd.getRefValue());                        
                        integration.setIntegralLabelsVisible(showIntegralLabels);
                        // Mode 2 passes true to getDatas; any other mode passes false.
                        boolean origin = dd2D.getMode() == 2;
                        float[][] igtValue = IntegratAlgorithm.integrat(dd2D.getDatas().getDatas(origin), startPoint, endPoint);
                        // A null result skips this integral, as in the 1D path.
                        if(igtValue == null) {
                        	continue;
                        }
                        integration.setValues(igtValue);
                        integerModels.add(integration);
                    }
                    dd2D.addChildren(integerModels);
                } else {
                    return;
                }
            }
        }
    }

    public void addModels(WorkSpace ws, DPElement parent) {
        if (ws == null || parent == null) {
            return;
        }

        // Other element types are ignored. Each branch casts the figure render to the matching 1D
        // or 2D render type to read the show flags.
        if (parent.getType().equals(DPElementType.DiagData1D)) {
            DiagFigRender dfr = (DiagFigRender) parent.getFigureRender();
            boolean showIntegralLines = dfr.isShowIntegralLines();
            boolean showIntegralLabels = dfr.isShowIntegralLabels();
            add1DIntegrals(ws, (DiagData) parent, showIntegralLines, showIntegralLabels);
        } else if (parent.getType().equals(DPElementType.DiagData2D)) {
            DiagFigRender2D dfr2D = (DiagFigRender2D) parent.getFigureRender();            
            boolean showIntegralLabels = dfr2D.isShowIntegralLabels();
            add2DIntegrals(ws, (DiagData2D) parent, showIntegralLabels);
        }
    }

    public void addFigures(DPElement parentModel, Figure partentFigure, boolean show) {
    }

}
