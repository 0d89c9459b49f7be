/*
 * Edits, stores and loads the molecule drawn in a MoleculeStructureContainer, whose atoms are
 * ChemicalElement children linked by ChemicalBond objects. Delete and clear operations detach each
 * bond from both atoms before removing it, and remove atoms only after their bonds. The structure
 * is saved to and loaded from the active NMR data set as two string matrices under
 * "<treePath>/MoleculeStructure", built and parsed by MoleculeStructureStorage; the same element
 * node also carries four fractional layout attributes for the container. It is also written to and
 * read from V2000 mol text, and the writer tags its own files with "SpinStudioJ" on the second
 * line so the reader can take a pixel-exact path for them and a rescaling path for other files.
 */
package com.solrotra.nmr.analysis.moleculestructure.util;

import com.solrotra.nmr.analysis.moleculestructure.constant.ChemicalElementInfoEnum;
import com.solrotra.nmr.analysis.moleculestructure.constant.Messages;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureElement;
import com.solrotra.nmr.analysis.moleculestructure.modelfactory.MoleculeStructureElementFactory;
import com.solrotra.nmr.analysis.moleculestructure.storagemodel.ChemicalBondStorage;
import com.solrotra.nmr.analysis.moleculestructure.storagemodel.ChemicalElementStorage;
import com.solrotra.nmr.analysis.moleculestructure.storagemodel.MoleculeStructureStorage;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Has no fields; every method is static and works only on the container passed in, the file path
 * given, or the data set NmrDataCenter reports as active.
 */
public class MoleculeStructureElementUtil {

	/**
	 * delete the selected chemical bonds
	 * 
	 * @param msContainer
	 */
	public static void deleteSelectedChemicalBond(
			MoleculeStructureContainer msContainer) {
		if (msContainer == null) {
			NmrDPLog.proLogger()
					.error("Parameter passed in is null in deleteSelectedChemicalBond function!");
			return;
		}
		// The else branch only returns, so a container without bonds is a no-op.
		if (msContainer.hasChemicalBond()) {
			List<ChemicalBond> chemicalBondList = msContainer
					.getChemicalBondList();
			// Size is re-read on each pass because deleteChemicalBond removes bonds from the
			// container while this loop runs.
			for (int i = 0; i < chemicalBondList.size(); i++) {
				if (chemicalBondList.get(i).isSelected()) {
					deleteChemicalBond(chemicalBondList.get(i));
					// Stepping back re-examines the slot the next bond has shifted into; with
					// bonds [A selected, B selected], A goes at i=0, B moves to 0, i becomes -1
					// and then 0, so B is checked too.
					i--;
				}
			}
		} else {
			return;
		}
	}

	/**
	 * delete model ChemicalBond
	 * 
	 * @param chemicalBond
	 */
	public static void deleteChemicalBond(ChemicalBond chemicalBond) {
		if (chemicalBond == null) {
			NmrDPLog.proLogger().error(
					"Parameter passed in is null in deleteChemicalBond function!");
			return;
		}
		// Both ends are detached before the bond leaves the container.
		chemicalBond.deattachSource();
		chemicalBond.deattachTarget();
		// The container is found through the source atom's parent, so getSrc() must still return
		// the atom after deattachSource(), and that parent must be a MoleculeStructureContainer or
		// the cast fails.
		MoleculeStructureContainer container = (MoleculeStructureContainer) chemicalBond
				.getSrc().getParent();
		container.removeChemicalBond(chemicalBond);
	}

	/**
	 * determine if there is a selected model in editor
	 * 
	 * @param msContainer
	 * @return
	 */
	public static boolean haveSelectedModel(MoleculeStructureContainer msContainer) {
		if (msContainer == null) {
			NmrDPLog.proLogger().error(
					"Parameter passed in is null in haveSelectedModel function!");
			return false;
		}
		// An empty container warns with NoModel instead of NoSelectedModel, so the user sees which
		// case applies.
		if (!msContainer.hasChildren()) {
			NmrDPLog.doubleProWarn(Messages.NoModel);
			return false;
		} else {
			// Atoms are checked first and any selected one ends the search; bonds are only scanned
			// when no atom is selected.
			for (MoleculeStructureElement element : msContainer.getChildren()) {
				if (element.isSelected()) {
					return true;
				}
			}
			// Both branches end with the same NoSelectedModel warning and false; the split only
			// skips the bond loop when there are no bonds.
			if (msContainer.hasChemicalBond()) {
				for (ChemicalBond bond : msContainer.getChemicalBondList()) {
					if (bond.isSelected()) {
						return true;
					}
				}
				NmrDPLog.doubleProWarn(Messages.NoSelectedModel);
				return false;
			} else {
				NmrDPLog.doubleProWarn(Messages.NoSelectedModel);
				return false;
			}
		}
	}

	/**
	 * This method is used to delete ChemicalElement which has been selected ,
	 * at the same time ,delete the ChemicalBonds connected to it
	 * 
	 * @param msContainer
	 */
	public static void deleteSelectedChemicalElement(
			MoleculeStructureContainer msContainer) {
		if (msContainer == null) {
			NmrDPLog.proLogger().error(
					"Parameter passed in is null in deleteSelectedChemicalElement function!");
			return;
		}
		if (msContainer.hasChildren()) {
			// Every child is cast to ChemicalElement, so the container is expected to hold only
			// atoms.
			for (int i = 0; i < msContainer.getChildren().size(); i++) {
				ChemicalElement element = (ChemicalElement) msContainer
						.getChildren().get(i);
				if (element.isSelected()) {
					// The bond lists are fetched once and used while bonds are deleted, so their
					// size is re-read on every loop test.
					List<ChemicalBond> inputBond = element
							.getInputChemicalBondList();
					List<ChemicalBond> outputBond = element
							.getOutputChemicalBondList();
					// The update j--, j++ leaves j at 0, so each pass deletes the head of the
					// list; the loop ends only as deleting a bond shrinks this list, e.g. three
					// input bonds are each deleted at index 0.
					for (int j = 0; j < inputBond.size(); j--, j++) {
						ChemicalBond bond = inputBond.get(j);
						MoleculeStructureElementUtil.deleteChemicalBond(bond);
					}
					// Same head-deleting loop for bonds that start at this atom, run after the
					// input bonds are gone.
					for (int j = 0; j < outputBond.size(); j--, j++) {
						ChemicalBond bond = outputBond.get(j);
						MoleculeStructureElementUtil.deleteChemicalBond(bond);
					}
					// Bonds go before the atom so no remaining bond refers to a removed child.
					msContainer.removeChild(element);
					// Steps back because removeChild shifts later children down by one, the same
					// pattern used for bonds in deleteSelectedChemicalBond.
					i--;
				}
			}
		} else {
			return;
		}
	}

	/**
	 * clear all the models on the current editor
	 * 
	 * @param msContainer
	 */
	public static void clearModelInCurrentEditor(
			MoleculeStructureContainer msContainer) {
		if (msContainer == null) {
			NmrDPLog
					.proLogger()
					.error(
							"Parameter passed in is null in clearModelInCurrentEditor function!");
			return;
		}
		if (msContainer.hasChildren()) {
			if (msContainer.hasChemicalBond()) {
				List<ChemicalBond> chemicalBondList = msContainer
						.getChemicalBondList();
				// Same head-deleting loop: i stays at 0 and each deleteChemicalBond shrinks the
				// list until it is empty.
				for (int i = 0; i < chemicalBondList.size(); i--, i++) {
					deleteChemicalBond(chemicalBondList.get(i));
				}
			}
			// Atoms are cleared after their bonds so each bond can still reach its container
			// through its source atom's parent.
			msContainer.clearChildren();
		} else {
			NmrDPLog.doubleProWarn(Messages.NoModel);
		}
	}

	/**
	 * This method is used to save molecule input to nmrFile, and save
	 * moleculecontainer layout to nmrFile
	 * 
	 * @param container
	 */
	public static void saveMoleculeStructureToNmrFile(MoleculeStructureContainer container) {
		if (container==null){
		    NmrDPLog.proLogger().error(
		            "Parameter passed in is null in saveMoleculeStructureToNmrFile function!");
		    return;
		}
		// The storage objects are filled from the model first; nothing touches the file until both
		// matrices are built and the data set is known.
		MoleculeStructureStorage msStorage = new MoleculeStructureStorage();
		// get dataCenter and get active workspace
		NmrDataCenter dataCenter = NmrDataCenter.getInstance();
		if (container.hasChildren()) {
			for (MoleculeStructureElement element : container.getChildren()) {
				// Each atom stores its own index, which bonds then reference as source and target;
				// the loader maps bonds back through this stored value.
				ChemicalElement cElement = (ChemicalElement) element;
				ChemicalElementStorage elementStorage = new ChemicalElementStorage();
				elementStorage.setIndex(cElement.getIndex());
				elementStorage.setName(cElement.getName());
				// Only the layout centre is kept; the loader rebuilds a zero-size rectangle from
				// it and calls updateLayout.
				elementStorage.setLocation(cElement.getLayout().getCenter());
				elementStorage.setChargeValue(cElement.getChargeValue());
				elementStorage.setMass(cElement.getMass());
				elementStorage.setMultipletIndexList(cElement
						.getMultipletIndexList());
				elementStorage.setId(cElement.getId());
				msStorage.addChemicalElement(elementStorage);
			}
		}
		if (container.hasChemicalBond()) {
			for (ChemicalBond bond : container.getChemicalBondList()) {
				ChemicalBondStorage bondStorage = new ChemicalBondStorage();
				bondStorage.setSrcElementIndex(bond.getSrc().getIndex());
				bondStorage.setTargetElementIndex(bond.getTarget().getIndex());
				int bondKind = MoleculeStructureElementFactory
						.getBondKindFromChemicalBond(bond);
				// A bond kind of 0, or a stereo kind of -1 below, aborts the whole save before
				// anything is written, so the file keeps whatever it held before.
				if (bondKind == 0) {
					NmrDPLog.doubleProError("BondKind of bond error! Failed to save structure to nmr file!");
					return;
				}
				bondStorage.setBondKind(bondKind);
				int stereoKind = MoleculeStructureElementFactory
						.getStereoKindFromChemicalBond(bond);
				if (stereoKind == -1) {
				    NmrDPLog.doubleProError("StereoKind of bond error! Failed to save structure to nmr file!");
				    return;
				}
				bondStorage.setStereoKind(stereoKind);
				msStorage.addChemicalBond(bondStorage);
			}
		}
		String[][] elementStringMatrix = msStorage
				.chemicalElementListToStringMatrix();
		String[][] bondStringMatrix = msStorage.chemicalBondListToStringMatrix();
		// The data set is checked only after the matrices are built; without one, nothing is
		// written.
		NmrDataID id = dataCenter.getActiveNmrDataSetID();
		if (id == null) {
			NmrDPLog.proLogger().error(
					"No active workspace in saveMoleculeStructureToNmrFile function!");
			return;
		}
		try {
			WnmrOut wnmrOut = new WnmrOut();
			File file = new File(id.filePath);
			String elementTreePath = id.treePath
					+ "/MoleculeStructure/ChemicalElementList";
			String bondTreePath = id.treePath
					+ "/MoleculeStructure/ChemicalBondList";
			// Elements are written before bonds; if the element write throws, the catch below is
			// reached and the bond matrix is not written.
			wnmrOut.writeStrMatrix(file, elementTreePath, elementStringMatrix,
					NmrUser.nmrfilePasswd, false);
			wnmrOut.writeStrMatrix(file, bondTreePath, bondStringMatrix,
					NmrUser.nmrfilePasswd, false);
			NmrDPLog.doubleProInfo("Save strucutre to nmrFile successfully!");
			// save layout property of moleculestructurecontainer in
			// dpmoleculestructureview
			if (elementStringMatrix != null) {
				// Passing null as parentLayout returns an empty Rectangle without reading the
				// file; saving that empty layout with a null parent writes the default fractions
				// 0.05, 0.05, 0.25 and 0.25 on the element list node.
				Rectangle DPMoleculeContainerLayout = MoleculeStructureElementUtil.getDPMoleculeStructureContainerLayout(null);
				if (DPMoleculeContainerLayout != null) {
					MoleculeStructureElementUtil.saveDPMoleculeStructureContainerLayout(DPMoleculeContainerLayout, null);
				}
			}		
		} catch (HDFException e) {
			NmrDPLog.proLogger().error(
					"Save moleculeStrucutre to nmrFile error in saveMoleculeStructureToNmrFile function."
							+ e.getMessage());
		}

	}

	/**
	 * This method is used to get moleculeStructure from nmrFile
	 * 
	 * @param container
	 */
	public static void getMoleculeStructureFromNmrFile(MoleculeStructureContainer container) {
	    if (container==null){
	        NmrDPLog.proLogger().error(
	                "Parameter passed in is null in getMoleculeStructureFromNmrFile function!");
	        return;
	    }
		NmrDataCenter dataCenter = NmrDataCenter.getInstance();
		// The same active data set and tree paths as the save method are used, so a structure
		// saved earlier is read from the same pair of nodes.
		NmrDataID id = dataCenter.getActiveNmrDataSetID();
		if (id == null) {
			NmrDPLog.proLogger().error(
					"No active workspace in getMoleculeStructureFromNmrFile function!");
			return;
		}
		String[][] elementStringMatrix = null;
		String[][] bondStringMatrix = null;
		try {
			WnmrIn wnmrIn = new WnmrIn();
			File file = new File(id.filePath);
			String elementTreePath = id.treePath
					+ "/MoleculeStructure/ChemicalElementList";
			String bondTreePath = id.treePath
					+ "/MoleculeStructure/ChemicalBondList";
			elementStringMatrix = wnmrIn.readStrMatrix(file, elementTreePath,
					NmrUser.nmrfilePasswd, false);
			bondStringMatrix = wnmrIn.readStrMatrix(file, bondTreePath,
					NmrUser.nmrfilePasswd, false);
		} catch (HDFException e) {
			NmrDPLog.proLogger().error(
					"get moleculeStrucutre from nmrFile error in getMoleculeStructureFromNmrFile function."
							+ e.getMessage());
		}
		MoleculeStructureStorage msStorage = new MoleculeStructureStorage();
		msStorage.stringMatrixToChemicalElementList(elementStringMatrix);
		msStorage.stringMatrixToChemicalBondList(bondStringMatrix);
		List<ChemicalElementStorage> elementStorageList = msStorage
				.getElementList();
		List<ChemicalBondStorage> bondStorageList = msStorage.getBondList();
		// Bonds and charges find their atoms by the stored index; addChild renumbers, so skipped
		// atoms shift it.
		Map<Integer, ChemicalElement> elementsByStoredIndex = new HashMap<>();
		// When the factory returns null for a stored name the atom is skipped; the map then holds
		// only loaded atoms, keyed by the index they had when saved.
		for (ChemicalElementStorage elementStorage : elementStorageList) {
			ChemicalElement element = MoleculeStructureElementFactory
					.createChemicalElement(elementStorage.getName());
			if (element == null)
				continue;
			elementsByStoredIndex.put(elementStorage.getIndex(), element);
			Rectangle layout = new Rectangle(elementStorage.getLocation(), new Dimension(0,0));
			element.setLayout(layout);
			element.setMass(elementStorage.getMass());
			element.setMultipletIndexList(elementStorage.getMultipletIndexList());
			element.setId(elementStorage.getId());
			// The container's display property is copied before addChild and updateLayout, so the
			// new atom is laid out with the current display setting.
			element.setDisplayProperty(container.getDisplayProperty());
			container.addChild(element);
			element.updateLayout();
			
		}
		// Bonds are created only after all atoms, so either end can be any loaded atom regardless
		// of storage order.
		for (ChemicalBondStorage bondStorage : bondStorageList) {
			ChemicalBond bond = MoleculeStructureElementFactory.createChemicalBond(bondStorage.getBondKind(),bondStorage.getStereoKind());
			ChemicalElement srcModel = elementsByStoredIndex.get(bondStorage.getSrcElementIndex());
			ChemicalElement targetModel = elementsByStoredIndex.get(bondStorage.getTargetElementIndex());
			// A bond to a skipped atom is passed over, like that atom's charge below.
			if (srcModel == null || targetModel == null) {
				NmrDPLog.proLogger().error(
						"Bond refers to an atom that was not loaded in getMoleculeStructureFromNmrFile function!");
				continue;
			}
			// Both ends are set before attaching, and attaching happens before the bond joins the
			// container.
			bond.setSrc(srcModel);
			bond.setTarget(targetModel);
			bond.attachSource();
			bond.attachTarget();
			container.addChemicalBond(bond);
		}
		// set the charge values after all elements and bonds are created
		for (int i = 0; i < elementStorageList.size(); i++) {
			// Charges are matched by the stored index, so an element skipped above is passed over.
			ChemicalElement element = elementsByStoredIndex.get(elementStorageList.get(i).getIndex());
			if (element == null)
				continue;
			element.setChargeValue(elementStorageList.get(i).getChargeValue());
		}
	}

	/**
	 * Save molecule structure to mol file
	 * 
	 * @param container
	 * @param filePath
	 */
	public static void saveMoleculeStructureToMolFile(
			MoleculeStructureContainer container, String filePath) {
		// Both arguments are required; an existing file is replaced only after the user confirms,
		// and declining writes nothing.
		if ((container == null) || (filePath == null)) {
			NmrDPLog.proLogger().error("Parameter passed in is null in saveMoleculeStructureToMolFile function!");
			return;
		}
		File targetFile = new File(filePath);
		if (targetFile.exists()) {
			boolean result = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), "Confirm overwrite", "File already exists. Do you want to overwrite it?");
			if (result) {
				MoleculeStructureElementUtil.writeMoleculeStructureToMolFile(container, filePath);
			}
		} else {
			MoleculeStructureElementUtil.writeMoleculeStructureToMolFile(container, filePath);
		}
	}

	private static void writeMoleculeStructureToMolFile(
			MoleculeStructureContainer container, String filePath) {
		// FileWriter creates or truncates the file, and try-with-resources closes it even when the
		// method returns early below.
		try (BufferedWriter bf = new BufferedWriter(new FileWriter(filePath))) {
			// write a blank first line
			bf.newLine();
			// write the information line epspecially "SpinStudioJ"
			bf.write("  SpinStudioJ");
			bf.newLine();
			// Atom count line
			int atomCount = container.getChildren().size();
			int bondCount = container.getChemicalBondList().size();
			String seperatorCountLine = "  ";
			StringBuilder countLine = new StringBuilder();
			// Atom and bond counts are right-aligned in 3 columns, followed by seven "  0" fields
			// and "  0999  V2000"; with 6 atoms and 5 bonds the line starts "  6  5  0".
			countLine.append(fillSpaceForString(3, Integer.toString(atomCount),1)).append(fillSpaceForString(3, Integer.toString(bondCount),1));
			for (int i = 1; i <= 7; i++) {
				countLine.append(fillSpaceForString(3, "0",1));
			}
			countLine.append(seperatorCountLine).append("0999").append(seperatorCountLine).append("V2000");
			bf.newLine();
			bf.write(countLine.toString());
			// elements line
			// prepare for zero to string method
			StringBuilder zeroStringAtomLine = new StringBuilder();
			// Twelve "  0" fields pad every atom line after the element symbol.
			for (int i = 1; i <= 12; i++) {
				zeroStringAtomLine.append("  0");
			}
			// translate y pixel to y
			List<Integer> yTranslatedList = translatePixelYToY(container);
			if (yTranslatedList == null) {
				// Only an empty container gives null here; the file then ends after the count line
				// because the writer closes on return.
				return;
			}
			List<Integer> chargedElementIndexList = new ArrayList<Integer>();
			List<Integer> isotopeElementIndexList = new ArrayList<Integer>();
			for (int i = 0; i < atomCount; i++) {
				StringBuilder atomString = new StringBuilder();
				Point location = container.getChildren().get(i).getLayout().getCenter();
				String name = ((ChemicalElement) container.getChildren().get(i)).getName();
				// x,y,z line
				atomString.append(fillSpaceForString(10, String.format(Locale.ROOT, "%.4f", location.x/10.0),1));
				atomString.append(fillSpaceForString(10, String.format(Locale.ROOT, "%.4f",yTranslatedList.get(i)/10.0),1));
				atomString.append(fillSpaceForString(10, String.format(Locale.ROOT, "%.4f",0.0),1));
				// A space and a left-aligned 2-column symbol fill columns 30 to 32, the slice the
				// readers trim to get the name; "C" is written as " C ".
				atomString.append(" ").append(fillSpaceForString(2, name,2));
				// all the other 12 zero columns
				atomString.append(zeroStringAtomLine.toString());
				bf.newLine();
				bf.write(atomString.toString());
				ChemicalElement element = (ChemicalElement)container.getChildren().get(i);
				// Charges and isotope masses are gathered as flat pairs (atom index, value) so
				// they can be written after the bond block.
				int elementCharge = element.getChargeValue();
				if (elementCharge != 0) {
					chargedElementIndexList.add(element.getIndex());
					chargedElementIndexList.add(elementCharge);
				}
				// An atom whose mass differs from its element's default mass is recorded as an
				// isotope.
				if (!MoleculeStructureElementUtil.isDefaultMassElement(element.getName(), element.getMass())) {
					isotopeElementIndexList.add(element.getIndex());
					isotopeElementIndexList.add(element.getMass());
				}
			}
			// bond line
			// prepare for zero to string method
			StringBuilder zeroStringBondLine = new StringBuilder();
			// Three "  0" fields close each bond line after the two atom numbers, bond kind and
			// stereo kind.
			for (int i = 1; i <= 3; i++) {
				zeroStringBondLine.append("  0");
			}
			for (int i = 0; i < bondCount; i++) {
				StringBuilder bondString = new StringBuilder();
				ChemicalBond bond = container.getChemicalBondList().get(i);
				// Bond ends are written as the atoms' getIndex() values, and the readers look
				// atoms up by these numbers.
				bondString.append(fillSpaceForString(3, Integer.toString(bond.getSrc().getIndex()),1));
				bondString.append(fillSpaceForString(3, Integer.toString(bond.getTarget().getIndex()),1));
				bondString.append(fillSpaceForString(3, Integer.toString(MoleculeStructureElementFactory.getBondKindFromChemicalBond(bond)),1));
				bondString.append(fillSpaceForString(3, Integer.toString(MoleculeStructureElementFactory.getStereoKindFromChemicalBond(bond)),1));
				bondString.append(zeroStringBondLine.toString());
				bf.newLine();
				bf.write(bondString.toString());
			}
			// Property line ,this is a special line for some type mol file
			// now we have charge value and isotope mass for chemical element
			String chargeString = "M  CHG  1";
			// Steps by 2 because the list holds index and value pairs.
			for (int i = 0; i < chargedElementIndexList.size(); i = i + 2) {
				StringBuilder propertyString = new StringBuilder();
				propertyString.append(chargeString);
				propertyString.append(fillSpaceForString(4, chargedElementIndexList.get(i).toString(),1));
				propertyString.append(fillSpaceForString(4, chargedElementIndexList.get(i+1).toString(),1));
				bf.newLine();
				bf.write(propertyString.toString());
			}
			// Isotopes use the same one-entry layout; atom 2 with mass 13 gives "M  ISO  1   2
			// 13".
			String isotopeString = "M  ISO  1";
			for (int i = 0; i < isotopeElementIndexList.size(); i = i + 2) {
				StringBuilder propertyString = new StringBuilder();
				propertyString.append(isotopeString);
				propertyString.append(fillSpaceForString(4, isotopeElementIndexList.get(i).toString(),1));
				propertyString.append(fillSpaceForString(4, isotopeElementIndexList.get(i + 1).toString(),1));
				bf.newLine();
				bf.write(propertyString.toString());
			}
			// the last line:
			bf.newLine();
			// checkMolFileFormat rejects any file that lacks this exact line.
			bf.write("M  END");
		} catch (IOException e) {
			NmrDPLog
					.proLogger()
					.error(
							"save structure to mol file error in writeMoleculeStructureToMolFile function!"
									+ e.getMessage());
		}
	}

	/**
	 * This method is used to translate y pixel location to y location in mol
	 * file SpinStudioJ editor take the left top of the Graphics as the origin
	 * point, so we have to translate between pixel y and mol file y the method
	 * we translate here is : y = maxY + minY - pixelY where maxY is the maximum
	 * one of all the elements' center pixel y value, minY is the minimum one
	 * of all the elements' center pixel y value
	 * 
	 * @param container
	 * @return
	 */
	private static List<Integer> translatePixelYToY(MoleculeStructureContainer container) {
		if (container == null) {
			NmrDPLog.proLogger().error("Parameter passed in is null in tranlatePixelY function!");
			return null;
		}
		// Example: centre y values 10, 50, 30 give max 50 and min 10, so they become 50, 10, 30;
		// the extremes swap and the vertical span is unchanged.
		List<Integer> yList = new ArrayList<Integer>();
		int size = container.getChildren().size();
		// No atoms gives null, which the writer treats as a signal to stop.
		if (size == 0)
			return null;
		for (int i = 0; i < size; i++) {
			yList.add(container.getChildren().get(i).getLayout().getCenter().y);
		}
		int maxY = Collections.max(yList);
		int minY = Collections.min(yList);
		for (int i = 0; i < size; i++) {
			yList.set(i, maxY + minY - yList.get(i));
		}
		return yList;
	}

	/**
	 * if the totalBit is not big enough then add
	 * 
	 * @param totalBit
	 *            :the total bit that you want , usually 10 because the atom
	 *            line in mol file are described like this : 4.9582 0.7125
	 *            0.0000 there are 3 10bits ,the format of the whole atom line
	 *            is : %10.4f%10.4f%10.4f direction: 1 : the spaces are put
	 *            before the numString 2 : the spaces are put after the
	 *            numString
	 * @param numString
	 * @return
	 */
	private static String fillSpaceForString(int totalBit, String numString, int direction) {
		// A non-positive width or null text returns null; text at least totalBit long is returned
		// whole, never cut.
		if (totalBit <= 0 || numString == null) {
			NmrDPLog.proLogger().error("The parameter passed in is null in fillSpaceForString function!");
			return null;
		}
		int numStringLength = numString.length();
		if (totalBit <= numStringLength) {
			return numString;
		} else {
			// Example: width 3, "12", direction 1 gives " 12"; width 2, "C", direction 2 gives "C
			// ". Any other direction appends nothing and returns an empty string.
			StringBuilder sb = new StringBuilder();
			int spaceNum = totalBit - numStringLength;
			if (direction == 1) {
				for (int i = 1; i <= spaceNum; i++) {
					sb.append(" ");
				}
				sb.append(numString);
			}
			if (direction == 2) {
				sb.append(numString);
				for (int i = 1; i <= spaceNum; i++) {
					sb.append(" ");
				}
			}
			return sb.toString();
		}
	}

	/**
	 * This method is used to open a mol file
	 */

	public static void getMoleculeStructureFromMolFile(MoleculeStructureContainer container, String filePath) {
		if (container == null || filePath == null) {
			NmrDPLog.proLogger().error("Parameter passed in is null in getMoleculeStructureFromMolFile functino!");
			return;
		}
		File targetFile = new File(filePath);
		// A missing file only shows a warning dialog.
		if (targetFile.exists()) {
			// check whether it is a mol file
			boolean suffix = filePath.endsWith(".mol");
			if (suffix) {
				MoleculeStructureElementUtil.readMoleculeStructureFromMolFile(container, filePath);
			} else {
				MoleculeStructureElementUtil.openWarningDialogForMolFileImport();
			}
		} else {
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(),"No File", "The file does not exist !");
		}
	}

	private static void readMoleculeStructureFromMolFile(MoleculeStructureContainer container, String filePath) {
		List<String> stringList = new ArrayList<String>();
		// All lines are read first; a read error is logged and the partial list still goes to
		// validation, so checkMolFileFormat decides whether anything is loaded.
		try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
			String line = null;
			while ((line = br.readLine()) != null) {
				stringList.add(line);
			}
		} catch (IOException e) {
			NmrDPLog.proLogger().error("get structure from mol file error in readMoleculeStructureFromMolFile function!"
							+ e.getMessage());
		}
		// validate the mol file format if legal,
		if (!checkMolFileFormat(stringList)) {
			MoleculeStructureElementUtil.openWarningDialogForMolFileImport();
			return;
		} else {
			String softwareName = stringList.get(1);// the second line of the
													// mol file
			if (softwareName.length() >= 13 && softwareName.substring(0, 13).replaceAll(" ", "").equals("SpinStudioJ")) {
				MoleculeStructureElementUtil.readMoleculeStructureFromMolFileSSJ(container, stringList);
			} else {
				MoleculeStructureElementUtil.readMoleculeStructureFromMolFileOther(container, stringList);
			}
		}
	}

	private static void readMoleculeStructureFromMolFileOther(
			MoleculeStructureContainer container, List<String> stringList) {
		if (container == null || stringList == null) {
			NmrDPLog
					.proLogger()
					.error(
							"Parameter passed in is null in readMoleculeStructureFromMolFileOther function!");
			return;
		}
		// clear container's original structure
		container.clearChildren();
		container.clearChemicalBond();
		String countLine = stringList.get(3);
		int atomCount = Integer.parseInt(countLine.substring(0, 3).replaceAll(
				" ", ""));
		int bondCount = Integer.parseInt(countLine.substring(3, 6).replaceAll(
				" ", ""));
		// read location
		// we can use the bond distance information to scale the elememt layout
		// which need x, y location
		List<Double> xDList = new ArrayList<Double>();
		List<Double> yDList = new ArrayList<Double>();
		for (int i = 0; i < atomCount; i++) {
			String atomLine = stringList.get(4 + i);
			double locationXD = Double
					.parseDouble(atomLine.substring(0, 10).replaceAll(" ", ""));
			double locationYD = Double
					.parseDouble(atomLine.substring(10, 20).replaceAll(" ", ""));
			xDList.add(locationXD);
			yDList.add(locationYD);
		}
		double minXD = Collections.min(xDList);
		double minYD = Collections.min(yDList);
		// A minimum at or below zero is shifted to exactly 1; x values -2.5 and 0.5 get offset 3.5
		// and become 1.0 and 4.0, while positive minima are left alone.
		if (minXD <= 0) {
			double xOffset = 1 - minXD;
			for (int i = 0; i < atomCount; i++) {
				xDList.set(i, xDList.get(i) + xOffset);
			}
			
		} 
		if (minYD <= 0) {
			double yOffset = 1 - minYD;
			for (int i = 0; i < atomCount; i++) {
				yDList.set(i, yDList.get(i) + yOffset);
			}
		}
		// scale the element layout which residing in xyDList,get xyList
		//read bond info
		List<Integer> srcIndexList = new ArrayList<Integer>();
		List<Integer> targetIndexList = new ArrayList<Integer>();
		//get bond info
		for (int i = 0; i < bondCount; i++) {
			// Atom numbers of the bonds are read before any atom is created because the scale
			// below needs them.
			String bondLine = stringList.get(4 + atomCount + i);
			int srcIndex = Integer.parseInt(bondLine.substring(0, 3)
					.replaceAll(" ", ""));
			int targetIndex = Integer.parseInt(bondLine.substring(3, 6)
					.replaceAll(" ", ""));
			srcIndexList.add(srcIndex);
			targetIndexList.add(targetIndex);
		}
		// Example: a mean bond of 1.5 gives ratio 48, so a coordinate of 4.0 maps to pixel 192.
		double averBondLength = calculateBondLengthAverage(srcIndexList, targetIndexList, xDList, yDList);
		// scale so that the average bond length becomes 72 pixel
		double ratio = 72.0 / averBondLength;
		//in xList and yList,the value is pixel number
		List<Integer> xList = new ArrayList<Integer>();
		List<Integer> yList = new ArrayList<Integer>();
		for (int i = 0; i < xDList.size(); i++) {
			xList.add((int) Math.round(xDList.get(i) * ratio));
			yList.add((int) Math.round(yDList.get(i) * ratio));
		}
		// translate
		int maxY = Collections.max(yList);
		int minY = Collections.min(yList);
		for (int i = 0; i < yList.size(); i++) {
			yList.set(i, maxY + minY - yList.get(i));
		}
		// read element
		for (int i = 0; i < atomCount; i++) {
			String atomLine = stringList.get(4 + i);
			// adjust to all mol file
			String elementName = atomLine.substring(30, 33).replaceAll(" ", "");
			// create element
			ChemicalElement element = MoleculeStructureElementFactory
					.createChemicalElement(elementName);

			// The zero-size rectangle places the atom at the scaled point; updateLayout then sizes
			// it.
			Rectangle layout = new Rectangle(xList.get(i), yList.get(i), 0, 0);
			element.setLayout(layout);
			container.addChild(element);
			// update Layout
			element.updateLayout();
		}
		// read Bond
		for (int i = 0; i < bondCount; i++) {
			String bondLine = stringList.get(4 + atomCount + i);
			int srcIndex = srcIndexList.get(i);
			int targetIndex = targetIndexList.get(i);
			// Bond kind and stereo kind come from columns 6–8 and 9–11, which validation limited
			// to 1–4 and 0–6.
			int bondKind = Integer.parseInt(bondLine.substring(6, 9)
					.replaceAll(" ", ""));
			int stereoKind = Integer.parseInt(bondLine.substring(9, 12)
					.replaceAll(" ", ""));
			// create Chemical Bond
			ChemicalBond bond = MoleculeStructureElementFactory
					.createChemicalBond(bondKind, stereoKind);
			// Atoms are looked up by the file's 1-based atom numbers, so this depends on the
			// indices addChild assigned while atoms were added in file order.
			bond.setTarget((ChemicalElement) container
					.findChildByIndex(targetIndex));
			bond.setSrc((ChemicalElement) container.findChildByIndex(srcIndex));
			bond.attachSource();
			bond.attachTarget();
			container.addChemicalBond(bond);
		}
		// read Property line,this is a special line for some type mol file
		// now we have charge value and isotope mass for the chemical element
		int lineCount = 4 + atomCount + bondCount;
		while (lineCount < stringList.size()) {
			String propStringLine = stringList.get(lineCount);
			if (propStringLine.equals("M  END"))// this is a end mol file line
				break;
			if (propStringLine.length() >= 9
					&& ((propStringLine.substring(0, 6).equals("M  CHG")) || (propStringLine
							.substring(0, 6).equals("M  ISO")))) {
				// Columns 6–8 give the entry count, which must be between 1 and atomCount or the
				// line is ignored.
				int propNum = Integer.parseInt(propStringLine.substring(6, 9)
						.replaceAll(" ", ""));
				if (propNum > 0 && propNum <= atomCount) {
					// CHG or ISO line analysis
					for (int i = 1; i <= propNum; i++) {
						// Each entry takes 8 columns from column 9, a 4-column atom number then a
						// 4-column value; "M  CHG  2   1   1   4  -1" sets atom 1 to +1 and atom 4
						// to -1, and a line too short for entry i stops there.
						if (propStringLine.length() < (9 + 8 * i)) {
							break;
						}
						// A parse failure ends this line's entries but keeps the earlier ones and
						// continues with the next line.
						try {
							int stringIndex = 9 + 8 * (i - 1);
							int atomIndex = Integer.parseInt(propStringLine.substring(
									stringIndex, stringIndex + 4).replaceAll(" ", ""));
							int propValue = Integer.parseInt(propStringLine.substring(
									stringIndex + 4, stringIndex + 8).replaceAll(" ",
									""));
							// skip invalid atom index
							if (atomIndex > 0 && atomIndex <= atomCount) {
								ChemicalElement element = (ChemicalElement) container
										.findChildByIndex(atomIndex);
								if (propStringLine.substring(0, 6).equals("M  CHG")) {
									element.setChargeValue(propValue);
								} else if (propStringLine.substring(0, 6).equals("M  ISO")) {
									// Non-positive isotope masses are ignored, keeping the atom's
									// current mass.
									if (propValue > 0) {
										element.setMass(propValue);
									}
								}
							}
						} catch (Exception e) {
							break;
						}
					}
				}
			}
			// go to next line
			lineCount = lineCount + 1;
		}
	}
	
	/**
	 * The index lists hold 1-based atom numbers, hence the -1 when reading coordinates below.
	 */
	private  static double  calculateBondLengthAverage(List<Integer> srcIndexList,List<Integer> targetIndexList,List<Double> xList,List<Double> yList){
		if(srcIndexList==null|| targetIndexList==null||xList ==null  ||yList==null){
			NmrDPLog.proLogger().error("The parameter passed in is null in calculateBondLengthAverage function!");
			return 0;
		}
		// Without bonds, the mean distance between atoms adjacent in file order stands in for the
		// bond length.
		if(srcIndexList.size()==0){
		//no bond info, use the average distance between consecutive elements
			double sum =0.0;
			for(int i =0;i<xList.size()-1;i++){
				double firtX = xList.get(i);
				double firstY=yList.get(i);
				double secondX=xList.get(i+1);
				double secondY = yList.get(i+1);
				double elementDist = Math.sqrt((firtX-secondX)*(firtX-secondX)+(firstY-secondY)*(firstY-secondY));
				sum=sum+elementDist;
			}
			// Divides by the number of adjacent pairs, which is the atom count minus one.
			double elementDistAver =sum/(xList.size()-1);
			return elementDistAver;
		}else{
			//use Bond length average value as the bond length
			double sum = 0.0;
			for(int i =0; i<srcIndexList.size();i++){
				// Example: a bond from atom 1 at (0, 0) to atom 2 at (3, 4) has length 5; with
				// that single bond the mean is 5.
				double srcX =xList.get(srcIndexList.get(i)-1);
				double srcY =yList.get(srcIndexList.get(i)-1);
				double targetX=xList.get(targetIndexList.get(i)-1);
				double targetY = yList.get(targetIndexList.get(i)-1);
				double bondLength = Math.sqrt((srcX-targetX)*(srcX-targetX)+(srcY-targetY)*(srcY-targetY));
				sum = sum+bondLength;
			}
			double bondLengthAver =sum /srcIndexList.size();
			return bondLengthAver;
		}
		
	}

	private static void readMoleculeStructureFromMolFileSSJ(
			MoleculeStructureContainer container, List<String> stringList) {
		if (container == null || stringList == null) {
			NmrDPLog
					.proLogger()
					.error(
							"Parameter passed in is null in readMoleculeStructureFromMolFileSSJ function!");
			return;
		}
		// clear container's original structure
		container.clearChildren();
		container.clearChemicalBond();
		String countLine = stringList.get(3);
		int atomCount = Integer.parseInt(countLine.substring(0, 3).replaceAll(
				" ", ""));
		int bondCount = Integer.parseInt(countLine.substring(3, 6).replaceAll(
				" ", ""));
		// read location
		List<Integer> yList = new ArrayList<Integer>();
		for (int i = 0; i < atomCount; i++) {
			String atomLine = stringList.get(4 + i);
			// No offset or scaling here: multiplying by 10 undoes the writer's division, and the
			// cast truncates toward zero, so "   12.3000" gives 123.
			double locationYD = Double.parseDouble(
					atomLine.substring(10, 20).replaceAll(" ", "")) * 10;
			// convert from %10.4f to int
			int locationY = (int) locationYD;
			yList.add(locationY);
		}
		// translate
		int maxY = Collections.max(yList);
		int minY = Collections.min(yList);
		for (int i = 0; i < atomCount; i++) {
			yList.set(i, maxY + minY - yList.get(i));
		}
		// read element
		for (int i = 0; i < atomCount; i++) {
			String atomLine = stringList.get(4 + i);
			// convert to pixel location, here we multiply 10
			double locationXD = Double.parseDouble(atomLine.substring(0, 10)
					.replaceAll(" ", ""))
					* 10;
			// convert from%10.4f to int
			int locationX = (int) locationXD;
			String elementName = atomLine.substring(30, 33).replaceAll(" ", "");
			// create element
			ChemicalElement element = MoleculeStructureElementFactory.createChemicalElement(elementName);
			Rectangle layout = new Rectangle(locationX, yList.get(i), 0, 0);
			element.setLayout(layout);
			container.addChild(element);
			// update Layout
			element.updateLayout();
		}
		// read Bond
		for (int i = 0; i < bondCount; i++) {
			String bondLine = stringList.get(4 + atomCount + i);
			int srcIndex = Integer.parseInt(bondLine.substring(0, 3).replaceAll(" ", ""));
			int targetIndex = Integer.parseInt(bondLine.substring(3, 6)
					.replaceAll(" ", ""));
			int bondKind = Integer.parseInt(bondLine.substring(6, 9).replaceAll(" ", ""));
			int stereoKind = Integer.parseInt(bondLine.substring(9, 12).replaceAll(" ", ""));
			// create Chemical Bond
			ChemicalBond bond = MoleculeStructureElementFactory.createChemicalBond(bondKind, stereoKind);
			// Same 1-based lookup as the general reader; bond columns are read here directly
			// because no scaling needs them earlier.
			bond.setTarget((ChemicalElement) container.findChildByIndex(targetIndex));
			bond.setSrc((ChemicalElement) container.findChildByIndex(srcIndex));
			bond.attachSource();
			bond.attachTarget();
			container.addChemicalBond(bond);
		}
		// read Property line,this is a special line for some type mol file
		// now we have charge value and isotope mass for the chemical element
		int lineCount = 4 + atomCount + bondCount;
		// Property lines are handled as in the general reader: charges set directly, only positive
		// isotope masses applied, entries in 8-column steps from column 9.
		while (lineCount < stringList.size()) {
			String propStringLine = stringList.get(lineCount);
			if (propStringLine.equals("M  END"))// this is a end mol file line
				break;
			if (propStringLine.length() >= 9
					&& ((propStringLine.substring(0, 6).equals("M  CHG")) || (propStringLine.substring(0, 6).equals("M  ISO")))) {
				int propNum = Integer.parseInt(propStringLine.substring(6, 9).replaceAll(" ", ""));
				if (propNum > 0 && propNum <= atomCount) {
					// CHG or ISO line analysis
					for (int i = 1; i <= propNum; i++) {
						if (propStringLine.length() < (9 + 8 * i)) {
							break;
						}
						try {
							int stringIndex = 9 + 8 * (i - 1);
							int atomIndex = Integer.parseInt(propStringLine.substring(stringIndex, stringIndex + 4).replaceAll(" ", ""));
							int propValue = Integer.parseInt(propStringLine.substring(stringIndex + 4, stringIndex + 8).replaceAll(" ", ""));
							// skip invalid atom index
							if (atomIndex > 0 && atomIndex <= atomCount) {
								ChemicalElement element = (ChemicalElement) container.findChildByIndex(atomIndex);
								if (propStringLine.substring(0, 6).equals("M  CHG")) {
									element.setChargeValue(propValue);
								} else if (propStringLine.substring(0, 6).equals("M  ISO")) {
									if (propValue > 0) {
										element.setMass(propValue);
									}
								}
							}
						} catch (Exception e) {
							break;
						}
					}
				}
			}
			// go to next line
			lineCount = lineCount + 1;
		}
	}

	/**
	 * validate the mol file format
	 * 
	 * @param stringList
	 * @return
	 */
	private static boolean checkMolFileFormat(List<String> stringList) {
		if (stringList == null) {
			NmrDPLog
					.proLogger()
					.error(
							"The parameter passed in is null in checkMolFileFormat function!");
			return false;
		}
		// Four header lines, at least one atom line and a terminating line make six the smallest
		// acceptable length.
		if (stringList.size() < 6) {
			return false;
		}
		String countLine = stringList.get(3);
		if (countLine.length() < 6) {
			return false;
		}
		// get atom and bond count
		int atomCount = 0;
		int bondCount = 0;
		try {
			atomCount = Integer.parseInt(countLine.substring(0, 3).replaceAll(
					" ", ""));
			bondCount = Integer.parseInt(countLine.substring(3, 6).replaceAll(
					" ", ""));
		} catch (Exception e) {
			return false;
		}
		// Zero atoms is rejected, so the readers can always take the min and max of the
		// coordinates.
		if (atomCount <= 0 || bondCount < 0) {
			return false;
		}
		// Any exception while slicing or parsing, including a short or missing line, makes the
		// file invalid.
		for (int i = 0; i < atomCount; i++) {
			try {
				String atomLine = stringList.get(4 + i);
				Double.parseDouble(atomLine.substring(0, 10).replaceAll(" ", ""));
				Double.parseDouble(atomLine.substring(10, 20).replaceAll(" ", ""));
				// Columns 30–32 must hold a name the factory accepts as an element.
				String elementName = atomLine.substring(30, 33).replaceAll(" ", "");
				if (!MoleculeStructureElementFactory.isValidElement(elementName)) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
		for (int i = 0; i < bondCount; i++) {
			try {
				String bondLine = stringList.get(4 + atomCount + i);
				int srcIndex = Integer.parseInt(bondLine.substring(0, 3).replaceAll(" ", ""));
				int targetIndex = Integer.parseInt(bondLine.substring(3, 6).replaceAll(" ", ""));
				int bondKind = Integer.parseInt(bondLine.substring(6, 9).replaceAll(" ", ""));
				int stereoKind = Integer.parseInt(bondLine.substring(9, 12).replaceAll(" ", ""));
				// A bond must join two different atoms numbered 1..atomCount, with kind 1–4 and
				// stereo 0–6.
				if (!(srcIndex > 0 && srcIndex <= atomCount
						&& targetIndex > 0 && targetIndex <= atomCount
						&& bondKind > 0 && bondKind < 5
						&& srcIndex != targetIndex && stereoKind >= 0 && stereoKind <= 6)) {
					NmrDPLog.proLogger().error("ChemicalBond content is illegal in mol file!");
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
		// the rest maybe some property line,add validate
		int lineCount = 4 + atomCount + bondCount;
		while (lineCount < stringList.size()) {
			String propStringLine = stringList.get(lineCount);
			if ("M  END".equals(propStringLine)) {
				return true;
			}
			// Only CHG and ISO lines are checked, and only that their count field parses; their
			// entries are left to the readers.
			if (propStringLine.length() >= 9 && propStringLine.charAt(0) == 'M'
					&& (propStringLine.substring(0, 6).equals("M  CHG") || (propStringLine
							.substring(0, 6).equals("M  ISO")))) {
				try {
					// check the CHG ISO line
					Integer.parseInt(propStringLine.substring(6, 9).replaceAll(" ",""));
				} catch (Exception e) {
					return false;
				}
			}
			// go to next line
			lineCount = lineCount + 1;
		}
		return false;
	}

	/**
	 * Open warning dialog for mol file read
	 */
	private static void openWarningDialogForMolFileImport() {
		// Uses the active shell of the current display, which Display.getCurrent() only provides
		// on the SWT UI thread.
		MessageDialog.openWarning(Display.getCurrent().getActiveShell(),
				"Opening Error",
				"Can not open the file ! Please select a correct mol file to import.");
	}

	/**
	 * update or reset carbon invisible
	 * 
	 */
	public static void updateElementVision(MoleculeStructureContainer msContainer) {
		if (msContainer == null) {
			NmrDPLog.proLogger().error(
					"The parameter passed in is null in setCarbonInvisible ");
			return;
		}
		if (msContainer.hasChildren()) {
			List<MoleculeStructureElement> elementList = msContainer
					.getChildren();
			// Each atom receives the container's display property and recomputes its layout, so a
			// display change reaches all atoms.
			for (MoleculeStructureElement element : elementList) {
				ChemicalElement cElement = (ChemicalElement) element;
				cElement.setDisplayProperty(msContainer.getDisplayProperty());
				cElement.updateLayout();
			}
		}
	}

	/**
	 * calculate num of integer
	 * 
	 * @param integer
	 * @return
	 */
	public static int calculateNumOfInt(int integer) {
		// Counts decimal digits by dividing by 10 until the quotient is 0: 12345 gives 5, 0 gives
		// 1, and -45 gives 2 because integer division truncates toward zero.
		int num = 1;
		while (integer / 10 != 0) {
			integer = integer / 10;
			num++;
		}
		return num;
	}

	/**
	 * whether mass of the ChemicalElement is default value
	 * 
	 * @param name
	 * @param mass
	 * @return
	 */
	public static boolean isDefaultMassElement(String name, int mass) {
		// A null name or non-positive mass returns false, which the mol writer treats as a
		// non-default mass.
		if (name == null || mass <= 0) {
			NmrDPLog.proLogger().error("The parameter passed in is null in isDefaultMassElement function!");
			return false;
		} else {
			// Enum valueOf needs the name to match a constant exactly and throws
			// IllegalArgumentException otherwise.
			if (ChemicalElementInfoEnum.valueOf(name).getDefaultMass() == mass) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * get max value of the List of ChemicalElementStorage
	 * 
	 * @param eStorageList
	 * @return
	 */
	public static int getMaxMultipletListSizeFromElementList(List<ChemicalElementStorage> eStorageList) {
		if (eStorageList == null) {
			NmrDPLog.proLogger().error("The parameter passed in is null in getMaxMultipletListSizeFromElementList function!");
			return 0;
		}
		// An empty list returns 0; each element's multiplet list must be non-null.
		int maxSize = 0;
		int multipletListSize = 0;
		for (ChemicalElementStorage element : eStorageList) {
			multipletListSize = element.getMultipletIndexList().size();
			if (maxSize < multipletListSize) {
				maxSize = multipletListSize;
			}
		}
		return maxSize;
	}

	/**
	 * the message is saved in the nmrfile format,we use four parameters to
	 * represent the location of the moleculeStructurecontainer: float x,float
	 * y,float width,float height;
	 */

	public static Rectangle getDPMoleculeStructureContainerLayout(Rectangle parentLayout) {
		// A null parent returns an empty rectangle at once, without reading the file.
		if (parentLayout == null) {
			return new Rectangle();
		}
		NmrDataCenter dataCenter = NmrDataCenter.getInstance();
		NmrDataID id = dataCenter.getActiveNmrDataSetID();
		if (id == null) {
			NmrDPLog.proLogger().error("No active workSpace in getDPMoleculeStructureContainerLayout function!");
			return null;
		}
		// The fractions are read as attributes on the element list node, the same node
		// saveDPMoleculeStructureContainerLayout writes.
		Map<String, String> layoutParam = new WnmrIn().getAttributes(new File(id.filePath), id.treePath
				+ "/MoleculeStructure/ChemicalElementList");
		// No attributes gives an empty rectangle; once any are present all four keys are parsed.
		if (layoutParam.size() == 0) {
			return new Rectangle();
		}
		Rectangle layout = new Rectangle();
		// the scale of x,y,width,height of moleculestructureContainer
		float xScale = Float.parseFloat(layoutParam.get("DPMoleculeContainer_x"));
		float yScale = Float.parseFloat(layoutParam.get("DPMoleculeContainer_y"));
		float widthScale = Float.parseFloat(layoutParam.get("DPMoleculeContainer_width"));
		float heightScale = Float.parseFloat(layoutParam.get("DPMoleculeContainer_height"));
		// Fractions scale against the parent's width and height and are truncated to int; 0.05 of
		// an 800-wide parent gives x 40.
		layout.x = (int) (xScale * parentLayout.width);
		layout.y = (int) (yScale * parentLayout.height);
		layout.width = (int) (widthScale * parentLayout.width);
		layout.height = (int) (heightScale * parentLayout.height);
		return layout;
	}

	/**
	 * the message is saved in the nmrfile format
	 * 
	 * @param layout
	 *            represent the layout of the moleculeStructureContainer we use
	 *            "DPMoleculeContainer_x","DPMoleculeContainer_y",
	 *            "DPMoleculeContainer_width","DPMoleculeContainer_height"
	 */
	public static void saveDPMoleculeStructureContainerLayout(Rectangle layout, Rectangle parentLayout) {
		NmrDataCenter dataCenter = NmrDataCenter.getInstance();
		NmrDataID id = dataCenter.getActiveNmrDataSetID();
		if (id == null) {
			NmrDPLog.proLogger().error("No active workSpace in saveDPMoleculeStructureContainerLayout funciton !");
			return;
		}
		if (layout == null) {
			NmrDPLog.proLogger().error("layout incoming is NULL in saveDPMoleculeStructureContainerLayout funciton !");
			return;
		}
		Map<String, String> layoutMap = new HashMap<String, String>();
		// the scale of x,y,width,height of moleculestructureContainer
		float xScale = 0;
		float yScale = 0;
		float widthScale = 0;
		float heightScale = 0;
		// An empty layout with no parent gets the default 5% offset and 25% size; a usable parent
		// gives fractions, e.g. x 40 and width 200 in an 800-wide parent become 0.05 and 0.25; any
		// other case keeps all four at 0.
		if (layout.isEmpty() && parentLayout == null) {
			// default layout
			xScale = 0.05f;
			yScale = 0.05f;
			widthScale = 0.25f;
			heightScale = 0.25f;
		} else {
			if (parentLayout != null && !parentLayout.isEmpty()) {
				xScale = layout.x * 1.0f / parentLayout.width;
				yScale = layout.y * 1.0f / parentLayout.height;
				widthScale = layout.width * 1.0f / parentLayout.width;
				heightScale = layout.height * 1.0f / parentLayout.height;
			}
		}
		// Values are stored as Float.toString text, which getDPMoleculeStructureContainerLayout
		// parses back with Float.parseFloat.
		layoutMap.put("DPMoleculeContainer_x", Float.toString(xScale));
		layoutMap.put("DPMoleculeContainer_y", Float.toString(yScale));
		layoutMap.put("DPMoleculeContainer_width", Float.toString(widthScale));
		layoutMap.put("DPMoleculeContainer_height", Float.toString(heightScale));
		Set<String> layoutKeySet = layoutMap.keySet();
		// Each key is written on its own; a failed write is logged and the remaining keys are
		// still attempted.
		for (String layoutKey : layoutKeySet) {
			String layoutValue = layoutMap.get(layoutKey);
			try {
				new WnmrOut().writeAttr(new File(id.filePath), id.treePath
						+ "/MoleculeStructure/ChemicalElementList", layoutKey,
						layoutValue);
			} catch (HDFException e) {
				NmrDPLog.proLogger().error(
						"Save DPMoleculeStructureContainerLayout error."
								+ e.getMessage());
			}
		}
	}

}
