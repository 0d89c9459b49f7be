/*
 * Creates printable peak models for 1D and 2D spectrum panels from the workspace peak list, and
 * draws peak labels for 1D panels. addModels reads the show flag from the panel's figure render
 * and calls addPeaks. addPeaks either removes existing peak children or, when none exist, builds
 * one per peak stored for the panel's spectrum number. When peaks are shown and already present,
 * it changes nothing. addFigures then turns each 1D PrintPeak child into a PrintPeakLabel on the
 * given figure.
 */
package com.solrotra.nmr.process.prints.utils;

import com.solrotra.nmr.core.datacenter.PeakData;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.IModelUtil;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.prints.figures.PrintDiagFigure;
import com.solrotra.nmr.process.prints.figures.PrintPeakLabel;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;
import com.solrotra.nmr.process.prints.models.PrintPeak;
import com.solrotra.nmr.process.prints.models.PrintPeak2D;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class PrintPeakUtils implements IModelUtil {

	@Override
	public void addModels(WorkSpace ws, DPElement parent) {
		if(ws == null || parent == null) 
			return;
		
		// 1D and 2D panels use different render types, each cast to read its own show flag; other
		// parents are ignored.
		if(parent instanceof PrintDiagData){
			PrintDiagData dd = (PrintDiagData)parent;
			DiagFigRender dfr = (DiagFigRender)dd.getFigureRender();
			addPeaks(ws, dd, dfr.isShowPeaks());
		}else if(parent instanceof PrintDiagData2D){
			PrintDiagData2D dd2D = (PrintDiagData2D)parent;
			DiagFigRender2D dfr2D = (DiagFigRender2D)dd2D.getFigureRender();
			addPeaks(ws, dd2D, dfr2D.isShowPeaks());
		}
	}
	
	public void addPeaks(WorkSpace ws, DPElement ddd, boolean showPeaks){
		if(ws == null || ddd == null)
			return;
		
		if(ddd instanceof PrintDiagData){
			PrintDiagData dd = (PrintDiagData)ddd;
			// Non-spectrum 1D data never shows peaks, so any earlier ones are dropped.
			if(!dd.isSpec()){
				dd.clearChildren(PrintPeak.class);
				return;
			}
			
			PeakList peakList = ws.getPeakList();
			boolean wsContains = peakList != null && !peakList.getPeaks().isEmpty();
			// Peaks are shown only when requested and the workspace holds at least one.
			showPeaks = showPeaks && wsContains;
			
			boolean ddContains = dd.contains(PrintPeak.class);
			
			if (!showPeaks && ddContains){
				dd.clearChildren(PrintPeak.class);
			}else if (showPeaks && !ddContains){
				if(peakList == null) return;
				
				List<PeakData> peaks = peakList.getPeaksBySpecNo(((PrintDiagContainer)dd.getParent()).getNo());
				// The workspace may hold peaks only for other spectra, in which case nothing is
				// added.
				if(peaks.isEmpty()) return;
				
				List<PrintPeak> peakModels = new ArrayList<PrintPeak>();
				for(PeakData pd : peaks){
					PrintPeak peak = new PrintPeak();
					peak.setValue(pd.getPpmValue());
					// The ppm value is converted to a point index, truncated by the cast, then
					// capped at the last real-data index; e.g. with 1024 points a computed 1030
					// becomes 1023.
					int index = (int)PrintDiagDataUtils.getIndexByXValue(dd, pd.getPpmValue(), SpecXUnit.ppm.toString());
					int limit = (dd.getTrace().getRealData().length - 1);
					index = index > limit ? limit : index;
					peak.setIndex(index);
					peak.setLinecolor(ColorConstants.red);
					
					peakModels.add(peak);
				}
				
				dd.addChildren(peakModels);
			}	
				
		}else if (ddd instanceof PrintDiagData2D){
			// For 2D panels the show flag is used as given, and an empty peak list for this
			// spectrum returns without adding children.
			boolean contains = false;
			PrintDiagData2D dd2D = (PrintDiagData2D)ddd;
			contains = dd2D.contains(PrintPeak2D.class);
			if (!showPeaks && contains){
				dd2D.clearChildren(PrintPeak2D.class);
			}else if (showPeaks && !contains){
				if(ws.getPeakList() == null) return;
				
				List<PeakData> peaks = ws.getPeakList().getPeaksBySpecNo(((PrintDiagContainer)dd2D.getParent()).getNo());
				if(peaks.isEmpty()) return;
				
				List<PrintPeak2D> peakModels = new ArrayList<PrintPeak2D>();
				for(PeakData pd : peaks){
					PrintPeak2D peak = new PrintPeak2D();
					peak.setValue(new PrecisionPoint(pd.getPpmValue(), pd.getPpmValue1()));
					// Each axis is mapped from ppm to a fractional index with its own frequency,
					// reference and stride values, so the focus point keeps sub-point precision,
					// unlike the truncated 1D index.
					float index_X = (float)PrintDiagDataUtils2D.getIndexByValue(pd.getPpmValue(), dd2D.getFrqb(), dd2D.getRefFrq(), dd2D.getStride(), SpecXUnit.ppm.toString());
					float index_Y = (float)PrintDiagDataUtils2D.getIndexByValue(pd.getPpmValue1(), dd2D.getFrqb1(), dd2D.getRefFrq1(), dd2D.getStride1(), SpecXUnit.ppm.toString());
					peak.setLayout(dd2D.getLayout());
					peak.setFocusIndex(new PrecisionPoint(index_X, index_Y));
					
					peakModels.add(peak);
				}
				
				dd2D.addChildren(peakModels);
			}		
		}
	}

	@Override
	public void addFigures(DPElement parentModel, Figure partentFigure,
			boolean showPeak) {
		if(parentModel == null || partentFigure == null)
			return;
		
		if(parentModel instanceof PrintDiagData){
			PrintDiagData dd = (PrintDiagData)parentModel;
			PrintDiagFigure diagFigure = (PrintDiagFigure)partentFigure;
			// Children are fetched by the Peak element type, and only PrintPeak instances among
			// them get labels.
			List<DPElement> peaksList = dd.getChildren(DPElementType.Peak);
			if (peaksList == null || peaksList.isEmpty()) return;
			
			for (DPElement dpElement : peaksList) {
				if (dpElement instanceof PrintPeak) {
					PrintPeakLabel label = new PrintPeakLabel();
					PrintPeak peak = (PrintPeak) dpElement;
					label.setIndex(peak.getIndex());
					label.setPPMValue(peak.getValue());
					diagFigure.add(label);
					label.setParent(diagFigure);
					// A label is added for every PrintPeak but is visible only when the peak
					// itself is visible and the caller's flag is set.
					label.setVisible(peak.isPeakVisible() && showPeak);
				}
			}
		}
	}
}
