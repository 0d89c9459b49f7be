/*
 * Builds peak child models for 1D and 2D spectrum diagrams from the workspace peak list, and
 * creates label figures for 1D peaks. addModels reads the show-peaks flag from the diagram's
 * figure renderer and passes it to addPeaks. addPeaks adds peak models only when the diagram has
 * none and clears them when display is off. addFigures then turns each 1D Peak child into a
 * PeakLabel on the diagram figure.
 */
package com.solrotra.nmr.analysis.peak.others;

import com.solrotra.nmr.analysis.peak.figures.PeakLabel;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.analysis.peak.model.Peak2D;
import com.solrotra.nmr.core.datacenter.PeakData;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.IModelUtil;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class PeakUtils implements IModelUtil {

	@Override
	public void addModels(WorkSpace ws, DPElement parent) {
		if (ws == null || parent == null) {
			return;
		}
		// Reads the show-peaks flag from the renderer, cast to the 1D or 2D type matching the
		// parent; other parent types are ignored.
		if (parent instanceof DiagData) {
			DiagData dd = (DiagData) parent;
			DiagFigRender dfr = (DiagFigRender) dd.getFigureRender();
			addPeaks(ws, dd, dfr.isShowPeaks());
		} else if (parent instanceof DiagData2D) {
			DiagData2D dd = (DiagData2D) parent;
			DiagFigRender2D dfr = (DiagFigRender2D) dd.getFigureRender();
			addPeaks(ws, dd, dfr.isShowPeaks());
		}
	}

	/**
	 * 谱峰
	 * 
	 * @param ws
	 * @param ddd
	 * @param showPeaks
	 */
	public void addPeaks(WorkSpace ws, DPElement ddd, boolean showPeaks) {
		if (ws == null || ddd == null) {
			return;
		}
		if (ddd instanceof DiagData) {
			DiagData dd = (DiagData) ddd;
			if (dd.isSpec()) {
				PeakList peakList = ws.getPeakList();
				// Display is forced off when the workspace list is missing or empty, so any
				// existing Peak children are then cleared.
				boolean wsContains = !(peakList == null || peakList.getPeaks().isEmpty());
				showPeaks = showPeaks && wsContains;
				boolean ddContains = dd.contains(Peak.class);
				// Only a change of state acts: models already present while shown, or absent while
				// hidden, stay as they are, so repeated calls never add duplicates.
				if (!showPeaks && ddContains) {
					dd.clearChildren(Peak.class);
				} else if (showPeaks && !ddContains) {
					if (peakList == null) return;
					List<PeakData> peaks = peakList.getPeaks();
					// Inside a container, only peaks whose spectrum number equals the container's
					// number are used; a parentless diagram takes the whole list.
					if (dd.getParent() != null) {
						peaks = peakList.getPeaksBySpecNo(((DiagContainer) dd.getParent()).getNo());
					}
					if (!peaks.isEmpty()) {
						List<Peak> peakModels = new ArrayList<Peak>();
						for (PeakData pd : peaks) {
							Peak peak = new Peak();
							peak.setValue(pd.getPpmValue());
							// The ppm value becomes a point index truncated by the int cast, then
							// clamped to the last point: with 1024 points, 1030 becomes 1023.
							int index = (int) DiagDataUtils.getIndexByXValue(dd, pd.getPpmValue(),
									SpecXUnit.ppm.toString());
							int limit = dd.getTrace().getRealData().length - 1;
							index = (index > limit) ? limit : index;
							peak.setIndex(index);
							peakModels.add(peak);
						}
						dd.addChildren(peakModels);
					}
				}
			} else {
				// A 1D diagram that is not a spectrum loses its peaks whatever showPeaks says.
				dd.clearChildren(Peak.class);
			}
		} else if (ddd instanceof DiagData2D) {
			DiagData2D dd2D = (DiagData2D) ddd;
			boolean contains = dd2D.contains(Peak2D.class);
			if (!showPeaks && contains) {
				dd2D.clearChildren(Peak2D.class);
			} else if (showPeaks && !contains) {
				if (ws.getPeakList() == null) return;
				// 2D peaks are always filtered by spectrum number, so the parent must be a
				// DiagContainer here.
				List<PeakData> peaks = ws.getPeakList().getPeaksBySpecNo(((DiagContainer) dd2D.getParent()).getNo());
				if (!peaks.isEmpty()) {
					List<Peak2D> peakModels = new ArrayList<Peak2D>();
					for (PeakData pd : peaks) {
						Peak2D peak = new Peak2D();
						// The first ppm value maps to X and the second to Y, each converted with
						// its own axis frequency, reference and stride and kept fractional rather
						// than truncated.
						peak.setValue(new PrecisionPoint(pd.getPpmValue(), pd.getPpmValue1()));
						float index_X = (float) DiagDataUtils2D.getIndexByValue(pd.getPpmValue(), dd2D.getFrqb(), dd2D.getRefFrq(),
								dd2D.getStride(), SpecXUnit.ppm.toString());
						float index_Y = (float) DiagDataUtils2D.getIndexByValue(pd.getPpmValue1(), dd2D.getFrqb1(), dd2D.getRefFrq1(),
								dd2D.getStride1(), SpecXUnit.ppm.toString());
						peak.setLayout(dd2D.getLayout());
						peak.setFocusIndex(new PrecisionPoint(index_X, index_Y));
						peakModels.add(peak);
					}
					dd2D.addChildren(peakModels);
				}
			}
		}
	}

	@Override
	public void addFigures(DPElement parentModel, Figure partentFigure, boolean showPeaks) {
		if (parentModel == null || partentFigure == null) {
			return;
		}
		if (parentModel instanceof DiagData) {
			DiagData dd = (DiagData) parentModel;
			DiagFigure diagFigure = (DiagFigure) partentFigure;
			// Only 1D diagrams get labels; a 2D parent yields no figures.
			List<DPElement> peaksList = dd.getChildren(DPElementType.Peak);
			if (peaksList == null || peaksList.isEmpty()) return;
			for (DPElement dpElement : peaksList) {
				if (dpElement instanceof Peak) {
					PeakLabel label = new PeakLabel();
					Peak peak = (Peak) dpElement;
					label.setIndex(peak.getIndex());
					label.setPPMValue(peak.getValue());
					// A label is made for every Peak child; showPeaks only sets its visibility.
					diagFigure.add(label);
					label.setParent(diagFigure);
					label.setVisible(showPeaks);
				}
			}
		}

	}

}
