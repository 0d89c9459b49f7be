/*
 * Keeps the molecule structure container under the workspace container in step with the structure
 * storage in the spectrum's NMR file, following the same show/hide pattern as the multiplet sync.
 * addModels reads the show-structure flag and passes it on. addStructure removes the container and
 * hides atom indices in multiplets, or builds the structure and shows them.
 */
package com.solrotra.nmr.analysis.multiplets.others;

import com.solrotra.nmr.analysis.moleculestructure.storagemodel.MoleculeStructureStorage;
import com.solrotra.nmr.analysis.multiplets.model.DPMoleculeStructureContainer;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.IModelUtil;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;

import org.eclipse.draw2d.Figure;

public class StructureUtils implements IModelUtil{

	@Override
	public void addModels(WorkSpace ws,DPElement parent) {
		if( ws == null || parent == null ){
			return;
		}	
		
		if( parent instanceof DiagData ){
			DiagData dd = (DiagData)parent;
			DiagFigRender dfr = dd.getFigureRender();	
			addStructure(dd, dfr.isShowMoleculeStructure());			
		}		
	}

	public void addStructure(DiagData dd,boolean showStructure) {
		if( dd == null ){
			return;
		}
		
		// The DiagData's grandparent must be a WorkspaceContainer, or this cast throws.
		WorkspaceContainer wsContainer = (WorkspaceContainer)dd.getParent().getParent();

		if( ! dd.isSpec() ){
			wsContainer.clearChildren(DPMoleculeStructureContainer.class);
			return;
		}
		
		MoleculeStructureStorage msStorage = MultipletAnalysisUtil1D.getStructureStorageFromNmrFile(dd);
		// Any non-null storage counts as present; its contents are not checked.
		boolean nmrContains = msStorage != null ;
		showStructure = showStructure && nmrContains;
		boolean wsContains = false;
		if( ! wsContainer.getChildren(DPMoleculeStructureContainer.class).isEmpty()){
			wsContains = true;
		}
		
		// As with multiplets, nothing changes when the wanted state already holds.
		if( ! showStructure  &&  wsContains ){
			wsContainer.clearChildren(DPMoleculeStructureContainer.class);
			MultipletAnalysisUtil1D.refreshAtomIndexShowInMultiplet(dd,false);
		}else if( showStructure && ! wsContains){
			// The structure is built from storage before atom indices are shown, so the indices
			// have a structure to refer to.
			MultipletAnalysisUtil1D.getDPStructureFromStructureStorage(msStorage,dd);
			MultipletAnalysisUtil1D.refreshAtomIndexShowInMultiplet(dd,true);
			MultipletAnalysisUtil1D.setDPChemicalElementAssigned(dd);			
		}
	}
	
	@Override
	public void addFigures(DPElement parentModel, Figure partentFigure,
			boolean showPeaks) {
	}

}
