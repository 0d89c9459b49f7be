/*
 * Keeps the Multiplet child models of a spectrum's DiagData in step with the multiplet list stored
 * in its NMR file. addModels is the IModelUtil entry point: it reads the show-multiplets flag from
 * the figure render and passes it to addMultiplets. That method either removes the multiplet
 * children and resets element assignment, or builds one Multiplet per stored MultipletData, then
 * adds them and refreshes atom indices and assignment. No figures are added here.
 */
package com.solrotra.nmr.analysis.multiplets.others;

import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.core.datacenter.MultipletData;
import com.solrotra.nmr.core.datacenter.MultipletList;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.IModelUtil;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Figure;

public class MultipletUtils implements IModelUtil{

	@Override
	public void addModels(WorkSpace ws,DPElement parent) {
		if( ws == null || parent == null ){
			return;
		}	
		// Only a DiagData parent can hold multiplets, so any other parent is ignored.
		if( parent instanceof DiagData ){
			DiagData dd = (DiagData)parent;
			DiagFigRender dfr = dd.getFigureRender();
			addMultiplets(ws, dd, dfr.isShowMultiplets());
		}
	}

	public void addMultiplets(WorkSpace ws, DiagData dd, boolean showMultiplets) {
		if( ws == null || dd == null ){
			return;
		}
		// Data that is not a spectrum keeps no multiplet children, whatever the flag says.
		if( ! dd.isSpec() ){
			dd.clearChildren(Multiplet.class);
			return;
		}
		
		MultipletList multipletList = MultipletAnalysisUtil1D.getMultipletListFromNmrFile(dd);
		boolean nmrContains = (multipletList != null && ! multipletList.getMultiplets().isEmpty() );
		// A request to show is honoured only if the file has at least one multiplet; for example,
		// show=true with an empty stored list acts like show=false.
		showMultiplets = showMultiplets && nmrContains;
		boolean ddContains = dd.contains(Multiplet.class);
		// If the wanted state already holds (shown and present, or hidden and absent), neither
		// branch runs, so existing children are never rebuilt or duplicated.
		if( ! showMultiplets  &&  ddContains ){
			dd.clearChildren(Multiplet.class);
			MultipletAnalysisUtil1D.resetDPChemicalElementAssigned(dd);
		}else if( showMultiplets && ! ddContains){
			List<Multiplet> multipletModelList = new ArrayList<Multiplet>();
			List<MultipletData> multipletDataList = multipletList.getMultiplets();
			for( MultipletData md:multipletDataList ){
				Multiplet multiplet = new Multiplet();
				multiplet.setForFitting( MultipletAnalysisAlgorithm.isArray1D(dd) );
				multiplet.setIndex(md.getMultipletNo());
				multiplet.setDisplacement( md.getDisplacement() );
				// The stored range is in ppm and is turned into a data-point index, with the
				// fraction truncated by the int cast.
				multiplet.setRangeLeftX( (int)DiagDataUtils.getIndexByXValue(dd, md.getRangeLeft(),SpecXUnit.ppm.toString() ) );
				multiplet.setRangeRightX( (int)DiagDataUtils.getIndexByXValue(dd,md.getRangeRight(),SpecXUnit.ppm.toString() ) );
				multiplet.setNuclide( md.getNuclide() );
				multiplet.setIntegrationLabel(md.getIntegrationLabel());
				multiplet.setKind(  md.getKind() );
				multiplet.setCouplingConstantList(md.getCouplingConstantList());
				multiplet.setIntegrationValue(md.getIntegrationValue());
				multiplet.setCategory( md.getCategory() );
				multiplet.setElementIdList( md.getElementIdList() );
				List<Peak> peaks = new ArrayList<Peak>();
				// Each stored point index becomes a Peak whose value is the x coordinate at that
				// index.
				for( Integer index:md.getPeakIndexList() ){
					Peak peak = new Peak();
					peak.setIndex(index);
					peak.setValue( DiagDataUtils.getXValueByIndex( (int)index, dd) );
					peaks.add(peak);
				}				
				multiplet.setPeakList(peaks);
				
				// Intensities come from the real or imaginary trace, whichever the data currently
				// shows; each peak index must lie inside that array.
				float[] rawData = dd.isReal()?dd.getTrace().getRealData():dd.getTrace().getImagData();
				List<Float> peakIntensityList = new ArrayList<Float>();
				for( Integer index:md.getPeakIndexList() ){
					peakIntensityList.add( rawData[index] );
				}
				multiplet.setPeakIntensityList(peakIntensityList);
		
				multipletModelList.add(multiplet);
			}
			
			// Atom indices and element assignment are refreshed only after the new children are in
			// place.
			dd.addChildren( multipletModelList );
			MultipletAnalysisUtil1D.refreshAtomIndexInMultiplet(dd);
			MultipletAnalysisUtil1D.setDPChemicalElementAssigned(dd);
		}
	}
	@Override
	public void addFigures(DPElement parentModel, Figure partentFigure,
			boolean showPeaks) {
	}

}
