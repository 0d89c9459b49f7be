/*
 * Builds, places and removes the printable molecule-structure diagram of a one-dimensional print
 * workspace, using the structure data stored in the active NMR data file. addModels passes a
 * matching container to addStructures. addStructures uses the figure render's show flag and
 * whether a structure container already exists to decide whether to remove the diagram or build
 * it. Building reads element and bond string matrices through WnmrIn, turns them into element and
 * bond models, sizes the structure container from stored fractions of the workspace layout, and
 * fits the atoms inside it; it then turns on atom indices in the multiplets and selects the atoms
 * they reference. refreshElementLayout re-fits atoms from their recorded initial layouts after the
 * container is resized. The multiplet helpers act only on the first diagram container and its
 * first PrintDiagData.
 */
package com.solrotra.nmr.process.prints.utils;

import com.solrotra.nmr.analysis.moleculestructure.storagemodel.ChemicalBondStorage;
import com.solrotra.nmr.analysis.moleculestructure.storagemodel.ChemicalElementStorage;
import com.solrotra.nmr.analysis.moleculestructure.storagemodel.DisplayProperty;
import com.solrotra.nmr.analysis.moleculestructure.storagemodel.MoleculeStructureStorage;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.IModelUtil;
import com.solrotra.nmr.process.common.editor.models.helper.WsFigRender;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintDPChemicalBond;
import com.solrotra.nmr.process.prints.models.PrintDPChemicalElement;
import com.solrotra.nmr.process.prints.models.PrintDPMoleculeStructureContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.models.PrintMultiplet;
import com.solrotra.nmr.process.prints.models.PrintStructureDPElementFactory;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Holds no fields; all state lives in the containers passed in and in the data set that
 * NmrDataCenter reports as active.
 */
public class PrintStructureUtils implements IModelUtil {

	@Override
	public void addModels(WorkSpace ws, DPElement parent) {
	}

	@Override
	public void addModels(DPElement parent) {
		// A null parent is logged and ignored, so callers need not check first.
		if (parent == null) {
			NmrDPLog.proLogger().error("Param is null in addModels function!");
			return;
		}
		// Only one-dimensional print workspace containers get a structure; any other parent or
		// dimension is left untouched.
		if ((parent instanceof PWorkspaceContainer) && parent.getDimension() == CommonStruct.Dimension.DIM_1) {
			PWorkspaceContainer pwsContainer = (PWorkspaceContainer)parent;
			
			// The parent's figure render must be a WsFigRender, since its show-structure flag
			// drives the add or remove decision.
			WsFigRender wsFr = (WsFigRender)parent.getFigureRender();
			addStructures(pwsContainer, wsFr.isShowStructure());
		}
	}
	
	/**
	 * Reconciles the structure container with the show flag, using four cases. Hidden with a
	 * container present removes it; shown with none present builds one; shown and present, or
	 * hidden and absent, change nothing.
	 */
	private void addStructures(PWorkspaceContainer pwsContainer, boolean showStructure) {
		if(pwsContainer == null) {
			NmrDPLog.proLogger().error("Param is null in addStructures function!");
			return;
		}
		//This storage is created by read information of ChemicalElements and ChemicalBonds in nmrfile.
		MoleculeStructureStorage msStorage = getStructureStorageFromNmrFile();
		//If nmrContains is true then this nmrFile has MoleculeStructure information.
		boolean nmrContains = (msStorage != null);
		// The structure can only be shown when the file holds element data, so a true flag on a
		// file without a structure acts like false.
		showStructure = showStructure && nmrContains;
		
		boolean pwsContains = false;
		if(!pwsContainer.getChildren(PrintDPMoleculeStructureContainer.class).isEmpty()) {
			pwsContains = true;
		}
		
		// Removing the container also turns off atom-index display, so multiplets stop showing
		// indices for atoms that are gone.
		if(!showStructure && pwsContains) {
			pwsContainer.clearChildren(PrintDPMoleculeStructureContainer.class);
			refreshAtomIndexShowInPrintMultiplet(pwsContainer, false);
		} else if(showStructure && !pwsContains) {
			//The data in this storage is get from MoleculeStructureStorage. 
			getPStructureFromStructureStorage(msStorage, pwsContainer);
			
			// The list is fetched again because getPStructureFromStructureStorage can return
			// without adding a container, for example when no element could be created.
			List<PrintDPMoleculeStructureContainer> pmsContainerList = pwsContainer.getChildren(PrintDPMoleculeStructureContainer.class);
			if(pmsContainerList.isEmpty()) {
				return;
			}
			PrintDPMoleculeStructureContainer pmsContainer = pmsContainerList.get(0);
			
			// Without an active editor the method returns after the container was already added,
			// so it stays at the layout it was created with and no atoms are selected.
			PrintGraphicalEditor editor = DPPrintUtils.getActiveNmrEditor();
			if(editor == null) {
				return;
			}
			WorkspaceContainer wsContainer = editor.getWsContainer();
			
			//set the layout of pmsContainer according to pwsContainer.
			setPMSContainerLayoutByPWSContainer(pmsContainer, pwsContainer, wsContainer);
			//fit the size of PElements to pmsContainer
			fitElementSizeToPMSContainer(pmsContainer);
			// Atom indices are shown and atoms selected only after the container and its atoms
			// have their final positions.
			refreshAtomIndexShowInPrintMultiplet(pwsContainer, true);
			setPrintChemicalElementSelected(pwsContainer, pmsContainer);
		}
	}

	/**
	 * read the MoleculeStrucutre in the HDF-File, accord to the element ID of center
	 * to get the element initial location analysis the information in the HDF-File
	 * then make the structure
	 */
	public MoleculeStructureStorage getStructureStorageFromNmrFile() {
		// The active data set ID supplies both the file path and the tree path under which the
		// MoleculeStructure group is read.
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			NmrDPLog.proLogger().error("No active workspace in getStructureStorageFromNmrFile function!");
			return null;
		}

		String[][] elementStringMatrix = null;
		String[][] bondStringMatrix = null;

		// Both matrices come from the same file, under sibling nodes of the data set's
		// MoleculeStructure group, and are read with the shared file password.
		try {
			WnmrIn wnmrIn = new WnmrIn();
			File file = new File(id.filePath);
			String elementTreePath = id.treePath + "/MoleculeStructure/ChemicalElementList";
			String bondTreePath = id.treePath + "/MoleculeStructure/ChemicalBondList";

			elementStringMatrix = wnmrIn.readStrMatrix(file, elementTreePath, NmrUser.nmrfilePasswd, false);
			bondStringMatrix = wnmrIn.readStrMatrix(file, bondTreePath, NmrUser.nmrfilePasswd, false);

		} catch (HDFException e) {
			// The catch only logs. Whichever matrix was not read stays null and is still handed to
			// the conversion below.
			NmrDPLog.proLogger().warn("get moleculeStrucutre from nmrFile fail in getStructureStorageFromNmrFile function." + e.getMessage());
		}

		// get the infomation from the strMatrix to the storages
		MoleculeStructureStorage msStorage = new MoleculeStructureStorage();
		msStorage.stringMatrixToChemicalElementList(elementStringMatrix);
		msStorage.stringMatrixToChemicalBondList(bondStringMatrix);

		List<ChemicalElementStorage> elementStorageList = msStorage.getElementList();
		// An empty element list yields null, which addStructures treats as "no structure", so bond
		// data without elements is never shown.
		if (elementStorageList.isEmpty()) {
			return null;
		}
		
		return msStorage;
	}
	
	/**
	 * According to the MoleculeStructureStorage which read from nmrfile to make the molecularStructure 
	 * @param msStorage
	 * @param pwsContainer
	 */
	public void getPStructureFromStructureStorage(MoleculeStructureStorage msStorage, PWorkspaceContainer pwsContainer) {
		// Both arguments are required; either being null is logged and nothing is added.
		if(pwsContainer == null || msStorage == null) {
			NmrDPLog.proLogger().error("DiagData  is null in getPStructureFromStructureStorage function!");
			return;
		}
		List<ChemicalElementStorage> elementStorageList = msStorage.getElementList();
		List<ChemicalBondStorage> bondStorageList = msStorage.getBondList();
		if(elementStorageList.isEmpty()) {
			return;
		}
		// The container is filled completely before it is attached to pwsContainer at the end.
		PrintDPMoleculeStructureContainer pmsContainer = new PrintDPMoleculeStructureContainer();
		
		// One DisplayProperty is set on the container, with carbon and isotope labels hidden by
		// default.
		DisplayProperty displayProperty = new DisplayProperty();
		//Structure default does not show carbon.
		displayProperty.setShowCarbon(false);
		//Structure default does not show isotope.
		displayProperty.setShowIsotope(false);
		pmsContainer.setDisplayProperty(displayProperty);
		
		// Bonds and charges find their atoms by the stored index; addChild renumbers, so skipped
		// atoms shift it.
		Map<Integer, PrintDPChemicalElement> elementsByStoredIndex = new HashMap<>();
		for(ChemicalElementStorage elementStorage : elementStorageList) {
			// The factory builds an element from its stored name; when it returns null, that atom
			// is skipped, and its bonds and charge are skipped later.
			PrintDPChemicalElement element = PrintStructureDPElementFactory.createPrintDPChemicalElement(elementStorage.getName());
			if(element == null) {
				continue;
			}
			// If two stored elements share an index, the later one replaces the earlier one in the
			// map, so bonds and charges reach only the later atom, although both are added as
			// children.
			elementsByStoredIndex.put(elementStorage.getIndex(), element);
			//The element starts with zero width and height at its stored location.
			Rectangle layout = new Rectangle(elementStorage.getLocation().x, elementStorage.getLocation().y, 0, 0);
			element.setLayout(layout);
			element.setMass(elementStorage.getMass());
			element.setMultipletIndexList(elementStorage.getMultipletIndexList());
			element.setId(elementStorage.getId());
			
			
			// Each element is given the container's display property, so atoms follow the
			// container's carbon and isotope settings.
			element.setDisplayProperty(pmsContainer.getDisplayProperty());
			// updateLayout runs only after the element has joined the container and received its
			// display property.
			pmsContainer.addChild(element);
			
			element.updateLayout();
		}
		for(ChemicalBondStorage bondStorage : bondStorageList) {
			// The bond model is chosen by bond kind and stereo kind; its ends are resolved through
			// the stored indices, not through child positions.
			PrintDPChemicalBond bond = PrintStructureDPElementFactory.createPrintDPChemicalBond(bondStorage.getBondKind(), bondStorage.getStereoKind());
			PrintDPChemicalElement srcModel = elementsByStoredIndex.get(bondStorage.getSrcElementIndex());
			PrintDPChemicalElement targetModel = elementsByStoredIndex.get(bondStorage.getTargetElementIndex());
			// A bond to a skipped atom is passed over, like that atom's charge below.
			if(srcModel == null || targetModel == null) {
				NmrDPLog.proLogger().error("Bond refers to an atom that was not loaded in getPStructureFromStructureStorage function!");
				continue;
			}
			bond.setSrc(srcModel);
			bond.setTarget(targetModel);

			// Both ends are set before either attach call, and the bond is registered with the
			// container only after it is attached.
			bond.attachSource();
			bond.attachTarget();
			pmsContainer.addChemicalBond(bond);
		}
		// Apply the charge values after the bonds are attached.
		for (int i = 0; i < elementStorageList.size(); i++) {
			// Charges are matched by the stored index, so an element skipped above is passed over.
			PrintDPChemicalElement element = elementsByStoredIndex.get(elementStorageList.get(i).getIndex());
			if (element == null) {
				continue;
			}
			element.setChargeValue(elementStorageList.get(i).getChargeValue());
		}
		//Set the InitialLayout of every PChemicalElement in pmsContainer.
		List<PrintDPChemicalElement> pChemicalElementList = pmsContainer.getChildren(PrintDPChemicalElement.class);
		for(int i = 0; i < pChemicalElementList.size(); i ++) {
			PrintDPChemicalElement pChemicalElement = pChemicalElementList.get(i);
			//Set the initial layout of pChemicalElement.
			pChemicalElement.setInitialLayout(pChemicalElement.getLayout());
		}
		// The structure becomes visible in the workspace only at this point, once all atoms, bonds
		// and charges are set.
		pwsContainer.addChild(pmsContainer);
		
		// Multiplet references are resolved only once the structure container is in place.
		getElementIndexByIdForPrintMultiplet(pwsContainer,pmsContainer);
	}
	
	/**
	 * Set the layout of pmsContainer according to the layout of pwsContainer.
	 * @param pmsContainer
	 * @param pwsContainer
	 * @param wsContainer
	 */
	public void  setPMSContainerLayoutByPWSContainer(PrintDPMoleculeStructureContainer pmsContainer, PWorkspaceContainer pwsContainer, WorkspaceContainer wsContainer) {
		// All three arguments are required; wsContainer is only checked here and is not otherwise
		// used.
		if(pmsContainer == null || pwsContainer == null || wsContainer == null) {
			NmrDPLog.proLogger().error("Param is null in setPMSContainerLayoutByPWSContainer function!");
			return;
		}
		Map<String,String> layoutParam;
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			NmrDPLog.proLogger().error("No active workSpace in setPMSContainerLayoutByPWSContainer function!");
			return;
		}
		// The stored placement is read as attributes of the element-list node, as fractions of the
		// workspace container's size.
		layoutParam = new WnmrIn().getAttributes(new File(id.filePath), id.treePath + "/MoleculeStructure/ChemicalElementList");
		Rectangle pmsContainerLayout = new Rectangle();
		
		float xScale = 0.0f;
		float yScale = 0.0f;
		float widthScale = 0.0f;
		float heightScale = 0.0f;
		
		// When any attribute is present, all four keys must be present and parse as floats, or
		// Float.parseFloat throws.
		if (layoutParam.size() > 0) {
			xScale = Float.parseFloat(layoutParam.get("DPMoleculeContainer_x"));
			widthScale = Float.parseFloat(layoutParam.get("DPMoleculeContainer_width"));
			yScale = Float.parseFloat(layoutParam.get("DPMoleculeContainer_y"));
			heightScale = Float.parseFloat(layoutParam.get("DPMoleculeContainer_height"));
		}
		// A zero width or height fraction, or no attributes at all, gives the default: a quarter
		// of the workspace size at (5,5). For example, an 800x600 workspace gives a 200x150
		// container.
		if (widthScale == 0.0f || heightScale == 0.0f) {
			float factor = 0.25f;
			pmsContainerLayout.width = Math.round(pwsContainer.getLayout().width * factor);
			pmsContainerLayout.height = Math.round(pwsContainer.getLayout().height * factor);
			
			pmsContainerLayout.x = 5;
			pmsContainerLayout.y = 5;
		} else {
			Rectangle pwsContainerLayout = pwsContainer.getLayout();
			
			// The fractions scale the workspace size, and the cast truncates. Fractions x 0.1,
			// width 0.5, y 0.2 and height 0.4 on 800x600 give (80,120) with size 400x240.
			pmsContainerLayout.x = (int)(xScale * pwsContainerLayout.width);
			pmsContainerLayout.width = (int)(widthScale * pwsContainerLayout.width);
			pmsContainerLayout.y = (int)(yScale * pwsContainerLayout.height);
			pmsContainerLayout.height = (int)(heightScale * pwsContainerLayout.height);
		}
		// The children are not moved here; fitElementSizeToPMSContainer repositions them next.
		pmsContainer.setLayoutWithoutRefreshChild(pmsContainerLayout);
	}
	
	/**
	 * The size of the Elements in pmsContainer is fit to the size of pmsContainer.
	 * @param pmsContainer
	 */
	public void fitElementSizeToPMSContainer(PrintDPMoleculeStructureContainer pmsContainer) {
		if(pmsContainer == null) {
			NmrDPLog.proLogger().error("PMSContainer is null in fitElementSizeToPMSContainer function!");
			return;
		}
		// Sentinels for the bounding box. With no children, rightPixel minus leftPixel wraps to 1
		// and realWidth wraps negative, so the last branch runs over an empty list and nothing
		// moves.
		int leftPixel =  Integer.MAX_VALUE;
		int rightPixel = Integer.MIN_VALUE;
		int upPixel = Integer.MAX_VALUE;
		int downPixel = Integer.MIN_VALUE;
		int maxWidth = Integer.MIN_VALUE;
		int maxHeight = Integer.MIN_VALUE;
		for (DPElement element : pmsContainer.getChildren()) {
			Rectangle layout = element.getLayout();
			if (layout.x < leftPixel)
				leftPixel = layout.x;
			if (layout.y < upPixel)
				upPixel = layout.y;
			if (layout.x + layout.width > rightPixel)
				rightPixel = layout.x + layout.width;
			if (layout.y + layout.height > downPixel)
				downPixel = layout.y + layout.height;
			if (layout.width > maxWidth)
				maxWidth = layout.width;
			if (layout.height > maxHeight)
				maxHeight = layout.height;
		}
		int initWidth = rightPixel - leftPixel;
		// The room left for centers is the container width minus the widest child, which keeps
		// half of that child's width as a margin on each side.
		int realWidth = pmsContainer.getLayout().width - maxWidth;
		if (realWidth > 0) {
			if (initWidth > realWidth) {
				double widthZoomRatio = realWidth * 1.0 / initWidth;
				// With the offset, the leftmost center lands near maxWidth/2. Take children
				// spanning 100..500 with maxWidth 20 in a 220-wide container: the ratio is 0.5 and
				// xOffset is 40, so a child at x 100 moves to x 5 and one at x 480 moves to x 195.
				int xOffset = (int) Math.floor(leftPixel * widthZoomRatio) - maxWidth / 2;
				// Calculate new x of the figures.
				for (DPElement element : pmsContainer.getChildren()) {
					Rectangle layout = element.getLayout();
					Point layoutCenter = layout.getCenter();
					int newCenterX = (int) Math.floor(layoutCenter.x * widthZoomRatio) - xOffset;
					int newX = newCenterX - layout.width / 2;
					element.setLayout(new Rectangle(newX, layout.y, layout.width, layout.height));
				}
			} else {
				// This shifts the span so its left edge sits at half the free space. A span of
				// 300..400 in a 220-wide container gives an offset of 240, so x 300 becomes 60.
				int xOffset = leftPixel - (pmsContainer.getLayout().width - initWidth) / 2;
				// Calculate new x of the figures.
				for (DPElement element : pmsContainer.getChildren()) {
					Rectangle layout = element.getLayout();
					Point layoutCenter = layout.getCenter();
					int newCenterX = layoutCenter.x - xOffset;
					int newX = newCenterX - layout.width / 2;
					element.setLayout(new Rectangle(newX, layout.y, layout.width, layout.height));
				}
			}
		} else {
			// When even the widest child does not fit, every child is put at x 0. A zero-width
			// container is left untouched.
			if (pmsContainer.getLayout().width != 0) {
				int newX = 0;
				for (DPElement element : pmsContainer.getChildren()) {
					Rectangle layout = element.getLayout();
					element.setLayout(new Rectangle(newX, layout.y, layout.width, layout.height));
				}
			}
		}

		// The vertical axis repeats the horizontal steps using y, heights and the container
		// height.
		int initHeight = downPixel - upPixel;
		int realHeight = pmsContainer.getLayout().height - maxHeight;
		if (realHeight > 0) {
			if (initHeight > realHeight) {
				double heightZoomRatio = realHeight * 1.0 / initHeight;
				int yOffset = (int) Math.floor(upPixel * heightZoomRatio) - maxHeight / 2;
				// Calculate new y of the figures.
				for (DPElement element : pmsContainer.getChildren()) {
					Rectangle layout = element.getLayout();
					Point layoutCenter = layout.getCenter();
					int newCenterY = (int) Math.floor(layoutCenter.y * heightZoomRatio) - yOffset;
					int newY = newCenterY - layout.height / 2;
					element.setLayout(new Rectangle(layout.x, newY, layout.width, layout.height));
				}
			} else {
				int yOffset = upPixel - (pmsContainer.getLayout().height - initHeight) / 2;
				// Calculate new y of the figures.
				for (DPElement element : pmsContainer.getChildren()) {
					Rectangle layout = element.getLayout();
					Point layoutCenter = layout.getCenter();
					int newCenterY = layoutCenter.y - yOffset;
					int newY = newCenterY - layout.height / 2;
					element.setLayout(new Rectangle(layout.x, newY, layout.width, layout.height));
				}
			}
		} else {
			if (pmsContainer.getLayout().height != 0) {
				int newY = 0;
				for (DPElement element : pmsContainer.getChildren()) {
					Rectangle layout = element.getLayout();
					element.setLayout(new Rectangle(layout.x, newY, layout.width, layout.height));
				}
			}
		}
	}

	public void addFigures(DPElement parentModel, Figure partentFigure, boolean showPeaks) {
	}
	
	/**
	 * Re-fits the chemical elements after the container's layout changed from oldLayout. Positions
	 * are always derived from each element's initial layout, so repeated resizes do not compound
	 * rounding. Only an axis whose size changed is recomputed, and each element keeps its current
	 * size and its other coordinate.
	 */
	public static void refreshElementLayout(PrintDPMoleculeStructureContainer pmsContainer, Rectangle oldLayout) {
		if(pmsContainer == null || oldLayout == null) {
			NmrDPLog.proLogger().error("Param is null in refreshElementLayout function!");
			return;
		}
		
		int leftPixel =  Integer.MAX_VALUE;
		int rightPixel = Integer.MIN_VALUE;
		int upPixel = Integer.MAX_VALUE;
		int downPixel = Integer.MIN_VALUE;
		int maxWidth = Integer.MIN_VALUE;
		int maxHeight = Integer.MIN_VALUE;
		// Bounds and maximum sizes come from the initial layouts, not the current ones.
		for (PrintDPChemicalElement cElement : pmsContainer.getChildren(PrintDPChemicalElement.class)) {
			Rectangle layout = cElement.getInitialLayout();
			if (layout.x < leftPixel)
				leftPixel = layout.x;
			if (layout.y < upPixel)
				upPixel = layout.y;
			if (layout.x + layout.width > rightPixel)
				rightPixel = layout.x + layout.width;
			if (layout.y + layout.height > downPixel)
				downPixel = layout.y + layout.height;
			if (layout.width > maxWidth)
				maxWidth = layout.width;
			if (layout.height > maxHeight)
				maxHeight = layout.height;
		}
		// A pure move of the container with an unchanged width leaves every x alone.
		if(oldLayout.width != pmsContainer.getLayout().width) {
			int initWidth = rightPixel - leftPixel;
			int realWidth = pmsContainer.getLayout().width - maxWidth;
			if (realWidth > 0) {
				if (initWidth > realWidth) {
					// This uses the same scaling as fitElementSizeToPMSContainer, applied to the
					// initial centers, with each element's current width used to turn the new
					// center into an x.
					double widthZoomRatio = realWidth * 1.0 / initWidth;
					int xOffset = (int)Math.floor(leftPixel * widthZoomRatio) - maxWidth / 2;
					
					for(PrintDPChemicalElement element : pmsContainer.getChildren(PrintDPChemicalElement.class)) {
						Rectangle layout = element.getInitialLayout();
						Point layoutCenter = layout.getCenter();
						int newCenterX = (int)Math.floor(layoutCenter.x * widthZoomRatio) - xOffset;
						Rectangle currentLayout = element.getLayout();
						int newY = currentLayout.y;
						int newX = newCenterX - currentLayout.width / 2;
						element.setLayout(new Rectangle(newX, newY, currentLayout.width, currentLayout.height));
					}
				} else {
					int xOffset = leftPixel - (pmsContainer.getLayout().width - initWidth) / 2;
					
					for(PrintDPChemicalElement element : pmsContainer.getChildren(PrintDPChemicalElement.class)) {
						Rectangle layout = element.getInitialLayout();
						Point layoutCenter = layout.getCenter();
						int newCenterX = layoutCenter.x - xOffset;
						Rectangle currentLayout = element.getLayout();
						int newY = currentLayout.y;
						int newX = newCenterX - currentLayout.width / 2;
						element.setLayout(new Rectangle(newX, newY, currentLayout.width, currentLayout.height));
					}
				}
			} else {
				// When the widest initial element does not fit, every child, not only the chemical
				// elements, is set to x 0. Unlike fitElementSizeToPMSContainer, there is no
				// zero-width check here.
				for (DPElement element : pmsContainer.getChildren()) {
					Rectangle layout = element.getLayout();
					int newX = 0;
					element.setLayout(new Rectangle(newX, layout.y, layout.width, layout.height));
				}
			}
		}
		// Height is handled like width, recomputed only when the container height changed.
		if(oldLayout.height != pmsContainer.getLayout().height) {
			int initHeight = downPixel - upPixel;
			int realHeight = pmsContainer.getLayout().height - maxHeight;
			if (realHeight > 0) {
				if (initHeight > realHeight) {
					double heightZoomRatio = realHeight * 1.0 / initHeight;
					int yOffset = (int)Math.floor(upPixel * heightZoomRatio) - maxHeight / 2;
					
					for(PrintDPChemicalElement element : pmsContainer.getChildren(PrintDPChemicalElement.class)) {
						Rectangle layout = element.getInitialLayout();
						Point layoutCenter = layout.getCenter();
						int newCenterY = (int)Math.floor(layoutCenter.y * heightZoomRatio) - yOffset;
						Rectangle currentLayout = element.getLayout();
						int newX = currentLayout.x;
						int newY = newCenterY - currentLayout.height / 2;
						element.setLayout(new Rectangle(newX, newY, currentLayout.width, currentLayout.height));
					}
				} else {
					int yOffset = upPixel - (pmsContainer.getLayout().height - initHeight) / 2;

					for(PrintDPChemicalElement element : pmsContainer.getChildren(PrintDPChemicalElement.class)) {
						Rectangle layout = element.getInitialLayout();
						Point layoutCenter = layout.getCenter();
						int newCenterY = layoutCenter.y - yOffset;
						Rectangle currentLayout = element.getLayout();
						int newX = currentLayout.x;
						int newY = newCenterY - currentLayout.height / 2;
						element.setLayout(new Rectangle(newX, newY, currentLayout.width, currentLayout.height));
					}
				}
			} else {
				for (DPElement element : pmsContainer.getChildren()) {
					Rectangle layout = element.getLayout();
					int newY = 0;
					element.setLayout(new Rectangle(layout.x, newY, layout.width, layout.height));
				}
			}
		}
	}
	
	/**
	 * Locates the first non-illustration diagram container and its first PrintDiagData, then
	 * leaves the matching of multiplets to atoms to PrintMultipletUtils; each missing level is
	 * logged at info level and ends the call.
	 */
	private static void getElementIndexByIdForPrintMultiplet(PWorkspaceContainer pwsContainer,PrintDPMoleculeStructureContainer pmsContainer) {
		if(pwsContainer == null || pmsContainer == null) {
			NmrDPLog.proLogger().error("The param is null in getElementIndexByIdForPrintMultiplet function!");
			return;
		}
		
		PrintDiagData pDiagData = null;
		List<PrintDiagContainer> pdContainerList = pwsContainer.getNotIllustrations();
		if(pdContainerList.isEmpty()) {
			NmrDPLog.proLogger().info("No pDiagContainer in pwsContainer!");
			return;
		}
		List<PrintDiagData> pDiagDataList = pdContainerList.get(0).getChildren(PrintDiagData.class);
		if(pDiagDataList.isEmpty()) {
			NmrDPLog.proLogger().info("No pDiagdata in pDiagContainer!");
			return;
		}
		pDiagData = pDiagDataList.get(0);
		
		PrintMultipletUtils.getElementIndexByIdForPrintMultiplet(pDiagData, pmsContainer);
	}
	
	/**
	 * Set whether to show the selected atom in every PrintMultiplet.
	 * @param pwsContainer
	 * @param showAtomIndex
	 */
	private static void refreshAtomIndexShowInPrintMultiplet(PWorkspaceContainer pwsContainer, boolean showAtomIndex) {
		if(pwsContainer == null) {
			NmrDPLog.proLogger().error("The param is null in refreshAtomIndexShowInPrintMultiplet function!");
			return;
		}
		
		PrintDiagData pDiagData = null;
		List<PrintDiagContainer> pdContainerList = pwsContainer.getNotIllustrations();
		if(pdContainerList.isEmpty()) {
			NmrDPLog.proLogger().info("No pDiagContainer in pwsContainer!");
			return;
		}
		List<PrintDiagData> pDiagDataList = pdContainerList.get(0).getChildren(PrintDiagData.class);
		if(pDiagDataList.isEmpty()) {
			NmrDPLog.proLogger().info("No pDiagdata in pDiagContainer!");
			return;
		}
		pDiagData = pDiagDataList.get(0);
		
		List<PrintMultiplet> pMultipletList = pDiagData.getChildren(PrintMultiplet.class);
		if(pMultipletList.isEmpty()) {
			NmrDPLog.proLogger().info("No pMultiplets in pDiagdata!");
			return;
		}
		for(PrintMultiplet pMultiplet : pMultipletList) {
			pMultiplet.setShowAtomIndex(showAtomIndex);
		}
	}
	
	/**
	 * Select the atoms in the structure that are referenced by the PrintMultiplets.
	 * @param pwsContainer
	 * @param pmsContainer
	 */
	private static void setPrintChemicalElementSelected(PWorkspaceContainer pwsContainer, PrintDPMoleculeStructureContainer pmsContainer) {
		if(pwsContainer == null || pmsContainer == null) {
			NmrDPLog.proLogger().error("The param is null in setPrintChemicalElementSelected function!");
			return;
		}
		
		PrintDiagData pDiagData = null;
		List<PrintDiagContainer> pdContainerList = pwsContainer.getNotIllustrations();
		if(pdContainerList.isEmpty()) {
			NmrDPLog.proLogger().info("No pDiagContainer in pwsContainer!");
			return;
		}
		List<PrintDiagData> pDiagDataList = pdContainerList.get(0).getChildren(PrintDiagData.class);
		if(pDiagDataList.isEmpty()) {
			NmrDPLog.proLogger().info("No pDiagdata in pDiagContainer!");
			return;
		}
		pDiagData = pDiagDataList.get(0);
		
		List<PrintMultiplet> pMultipletList = pDiagData.getChildren(PrintMultiplet.class);
		if(pMultipletList.isEmpty()) {
			NmrDPLog.proLogger().info("No PrintMultiplet in pDiagData!");
			return;
		}
		for(PrintMultiplet pMultiplet : pMultipletList) {
			List<Integer> atomIndexList = pMultiplet.getElementIndexList();
			if(atomIndexList == null || atomIndexList.isEmpty()) {
				continue;
			}
			for(Integer atomIndex : atomIndexList) {
				// The lookup is by the container's child index, and any index with no child is
				// ignored by the null check.
				PrintDPChemicalElement pElement = (PrintDPChemicalElement)pmsContainer.findChildByIndex(atomIndex);
				// setSelected is called only for atoms not already selected, so atoms shared by
				// several multiplets are set once.
				if(pElement != null && !pElement.isSelected()) {
					pElement.setSelected(true);
				}
			}
		}
	}
	
	/**
	 * Clears the selection of every atom in the first structure container of pwsContainer; without
	 * a structure container it only logs.
	 */
	public static void resetPrintChemicalElemntSelected(PWorkspaceContainer pwsContainer) {
		if(pwsContainer == null) {
			NmrDPLog.proLogger().error("The param is null in resetPrintChemicalElemntSelected function!");
			return;
		}
		
		List<PrintDPMoleculeStructureContainer> pmsContainerList = pwsContainer.getChildren(PrintDPMoleculeStructureContainer.class);
		if(pmsContainerList.isEmpty()) {
			NmrDPLog.proLogger().info("No pmsContainer in pwsContainer!");
			return;
		}
		PrintDPMoleculeStructureContainer pmsContainer = pmsContainerList.get(0);
		
		for(DPElement element : pmsContainer.getChildren()) {
			// Every child of the structure container is cast to PrintDPChemicalElement, so the
			// container is expected to hold only atoms as children.
			PrintDPChemicalElement pElement = (PrintDPChemicalElement)element;
			// Only selected atoms are changed, so unselected ones see no setSelected call.
			if(pElement.isSelected()) {
				pElement.setSelected(false);
			}
		}	
	}
}
