/*
 * Builds printable multiplet models for a 1D spectrum panel from multiplet rows stored in the
 * active NMR data file, and links them to atoms of a printed molecule structure. addModels reads
 * the panel's show flag and passes it to addMultiplets. That method loads and filters rows through
 * getMultipletListFromNmrFile, turns each row into a PrintMultiplet with peak positions and
 * intensities, then calls refreshAtomIndexForPrintMultiplet. That last step resolves atom ids
 * against the workspace's first structure container and marks matched atoms selected, so removing
 * multiplets must also reset that selection.
 */
package com.solrotra.nmr.process.prints.utils;

import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.core.datacenter.MultipletData;
import com.solrotra.nmr.core.datacenter.MultipletList;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.IModelUtil;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintDPChemicalElement;
import com.solrotra.nmr.process.prints.models.PrintDPMoleculeStructureContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.models.PrintMultiplet;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;

public class PrintMultipletUtils implements IModelUtil {

	@Override
	public void addModels(WorkSpace ws, DPElement parent) {
		if(ws == null || parent == null) 
			return;
		
		// Only 1D spectrum panels get multiplets and other parents are ignored; the figure render
		// is cast to DiagFigRender to read the user's show flag.
		if(parent instanceof PrintDiagData){
			PrintDiagData dd = (PrintDiagData)parent;
			DiagFigRender dfr = (DiagFigRender)dd.getFigureRender();
			addMultiplets(ws, dd, dfr.isShowMultiplets());
		}
	}

	public void addMultiplets(WorkSpace ws, PrintDiagData dd, boolean showMultiplets){
		if(ws == null || dd == null)
			return;
		// Non-spectrum panels return here with their children left untouched.
		if(!dd.isSpec()) return;
		
		MultipletList multipletList = getMultipletListFromNmrFile(dd);
		boolean nmrContains = multipletList != null && !multipletList.getMultiplets().isEmpty();
		// The effective flag is true only when the user wants multiplets and the file holds at
		// least one for this spectrum; a null list counts as none.
		showMultiplets = showMultiplets && nmrContains;
		boolean ddContains = dd.contains(PrintMultiplet.class);

		if (!showMultiplets && ddContains){
			dd.clearChildren(PrintMultiplet.class);
			// Atoms were marked selected when multiplets were linked to the structure, so the
			// highlight is reset here; the panel's grandparent is cast to the workspace container.
			PrintStructureUtils.resetPrintChemicalElemntSelected((PWorkspaceContainer)dd.getParent().getParent());	
			return;
		}
		
		// Models are built only when none exist yet.
		if (showMultiplets && !ddContains){
			//pMultipletList is for saving multipletData and setting pMultiplet 
			List<PrintMultiplet> pMultipletList = new ArrayList<PrintMultiplet>();
			List<MultipletData> multipletDataList = multipletList.getMultiplets();
			for (MultipletData md : multipletDataList) {
				//SetPmultiplet data
				PrintMultiplet pMultiplet = new PrintMultiplet();
				pMultiplet.setIndex(md.getMultipletNo());
				pMultiplet.setDisplacement(md.getDisplacement());
				// Range edges are converted from ppm to data-point indices and truncated by the
				// int cast, e.g. 812.9 becomes 812.
				pMultiplet.setRangeLeftX((int)PrintDiagDataUtils.getIndexByXValue(dd, md.getRangeLeft(), SpecXUnit.ppm.toString()));
				pMultiplet.setRangeRightX((int)PrintDiagDataUtils.getIndexByXValue(dd, md.getRangeRight(), SpecXUnit.ppm.toString()));
				pMultiplet.setIntegrationLabel(md.getIntegrationLabel());
				pMultiplet.setKind(md.getKind());
				pMultiplet.setIntegrationValue(md.getIntegrationValue());
				pMultiplet.setCategory(md.getCategory());
				pMultiplet.setElementIdList(md.getElementIdList());
				pMultiplet.setLineColor(ColorConstants.red);
				//PrintPeakList
				List<Peak> peaks = new ArrayList<Peak>();
				for (Integer index : md.getPeakIndexList()) {
					Peak peak = new Peak();
					peak.setIndex(index);
					// Each peak keeps its stored index, and its x value is recomputed from that
					// index for this panel.
					peak.setValue(PrintDiagDataUtils.getXValueByIndex(index, dd));
					peaks.add(peak);
				}
				pMultiplet.setPeakList(peaks);
				//PeakIntensityList
				float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();
				List<Float> peakIntensityList = new ArrayList<Float>();
				for (Integer index : md.getPeakIndexList()) {
					peakIntensityList.add(rawData[index]);
				}
				pMultiplet.setPeakIntensityList(peakIntensityList);
				
				pMultipletList.add(pMultiplet);
			}
			// Children must be added before the atom lookup, because that lookup reads them back
			// from the panel.
			dd.addChildren(pMultipletList);
		    //refresh atomIndex for every PrintMultiplet
			refreshAtomIndexForPrintMultiplet(dd);
		}else{
			// Reached whenever the two branches above don't apply, including when multiplets are
			// to be shown and already exist; in each case every PrintMultiplet child is removed.
			dd.clearChildren(PrintMultiplet.class);
		}
		
	}
	
	
	//get MultipletList from nmrFile
	private MultipletList getMultipletListFromNmrFile(PrintDiagData dd) {
		if(dd == null){
			NmrDPLog.proLogger().error("PrintDiagData = null in getMultipletListFromNmrFile function!");
			return null;
		}
		
		String[][] multipletArray = null;
		// Rows are read from the active data set, not from a path held by the panel.
		NmrDataID id =  NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if(id == null){
			NmrDPLog.proLogger().error("NmrDataID = null in getMultipletListFromNmrFile function!");
			return null;
		}
		
		try {
			// The matrix is read from the data set's tree path plus /multiplets; a read failure is
			// logged as a warning and leaves the array null, so the method returns null rather
			// than throwing.
			multipletArray = new WnmrIn().readStrMatrix(new File(id.filePath), id.treePath+"/multiplets", NmrUser.nmrfilePasswd, false);
		} catch (HDFException e) {
			NmrDPLog.proLogger().warn("Read null MultipletList from nmrFile." + e.getMessage());
		}
		
		if(multipletArray == null)
			return null;
		
		MultipletList multipletList = new MultipletList();
		List<MultipletData> multipletDataList = multipletList.stringArrayToMultipletList(multipletArray);
		multipletList.setMultiplets(multipletDataList);
		
		//keep only the multiplets of this spectrum
		List<MultipletData> multiplets = multipletList.getMultipletsBySpecNo(((PrintDiagContainer)dd.getParent()).getNo());

		// Null is returned both when nothing is stored and when no row matches this panel's
		// spectrum number, so callers treat null as empty.
		if(multiplets == null || multiplets.isEmpty())
			return null;
	
		// A fresh list holds only the rows for this spectrum.
		MultipletList newMultipletList = new MultipletList();
		newMultipletList.setMultiplets(multiplets);
		return newMultipletList;
	}


	/**
	 * Refresh atomIndex for every PrintMultiplet.
	 */
	private static void refreshAtomIndexForPrintMultiplet(PrintDiagData dd){
		if(dd == null){
			NmrDPLog.proLogger().error("Param is null in refreshAtomIndexForPrintMultiplet function!");
			return;
		}
		
		//get molecular structure 
		PWorkspaceContainer pwsContainer = (PWorkspaceContainer) dd.getParent().getParent();
		List<PrintDPMoleculeStructureContainer> pmsContainerList = pwsContainer.getChildren(PrintDPMoleculeStructureContainer.class);
		if (pmsContainerList.isEmpty()) {
			NmrDPLog.proLogger().info("No structure in diagdata!");
			return;
		}else{
			PrintDPMoleculeStructureContainer pmsContainer = pmsContainerList.get(0);
			getElementIndexByIdForPrintMultiplet(dd, pmsContainer);
		}
	}
	
	public static void getElementIndexByIdForPrintMultiplet(PrintDiagData dd, PrintDPMoleculeStructureContainer pmsContainer){
		if(dd == null || pmsContainer==null){
			NmrDPLog.proLogger().error("The parameter passed in is null in getElementIndexByIdForPrintMultiplet function!");
			return;
		}
		
		//according to pmsContainer and pMultipletList to set element index for every PrintMultiplet
		List<PrintMultiplet> pMultipletList = dd.getChildren(PrintMultiplet.class);
		if (pMultipletList.isEmpty()) 
			return;

		for (PrintMultiplet pMultiplet : pMultipletList) {
			// A multiplet is skipped when it has no atom ids or when its index list is as long as
			// its id list, which marks it as already resolved; e.g. ids [a, b] with indices [4, 7]
			// are left alone.
			if(pMultiplet.getElementIdList().isEmpty() || pMultiplet.getElementIdList().size()==pMultiplet.getElementIndexList().size()){
				continue;
			}
			Iterator<String> it = pMultiplet.getElementIdList().iterator();
			while (it.hasNext()) {
				String atomId = it.next();
				//find elementIndex from pmsContainer
				PrintDPChemicalElement element = pmsContainer.findChildById(atomId); 
				// Ids with no matching element are removed from the multiplet's id list, so ids
				// and indices end up one to one and the skip test above holds on a later call;
				// e.g. ids [a, b, c] with b missing end as ids [a, c] and two indices.
				if(element == null){
					it.remove();
					continue;
				}
				pMultiplet.getElementIndexList().add(element.getIndex());
				//set the red border of the element that is from the selected multiplet range
				element.setSelected(true);
			}
		}
	}

	@Override
	public void addFigures(DPElement parentModel, Figure partentFigure,
			boolean showPeaks) {
		
	}

}
