package com.solrotra.nmr.analysis.moleculestructure.storagemodel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.solrotra.nmr.analysis.moleculestructure.command.AddChemicalBondCommand;
import com.solrotra.nmr.analysis.moleculestructure.constant.ChemicalElementInfoEnum;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond1;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;
import com.solrotra.nmr.analysis.moleculestructure.modelfactory.MoleculeStructureElementFactory;

/** An element row as saved to and read back from the nmr file, and the bonds a structure saves. */
class ChemicalElementStorageTest {

	private static ChemicalElementStorage readBack(ChemicalElementStorage stored, int maxMultipletListSize) {
		ChemicalElementStorage read = new ChemicalElementStorage();
		read.stringArrayToChemicalElement(stored.chemicalElementToStringArray(maxMultipletListSize));
		return read;
	}

	@Test
	void shorterMultipletListReadsBackWithoutItsPadding() {
		// Another element of the structure has 3 multiplets, so this row is padded by 2.
		ChemicalElementStorage stored = new ChemicalElementStorage();
		stored.setName("C");
		stored.setId("id");
		stored.setMultipletIndexList(List.of(4));
		assertEquals(List.of(4), readBack(stored, 3).getMultipletIndexList());
	}

	@Test
	void caesiumIsStoredUnderItsOwnSymbol() {
		ChemicalElementStorage stored = new ChemicalElementStorage();
		stored.setName(ChemicalElementInfoEnum.Cs.getName());
		stored.setId("id");
		stored.setMultipletIndexList(List.of());
		assertEquals(ChemicalElementInfoEnum.Cs, ChemicalElementInfoEnum.valueOf(readBack(stored, 0).getName()));
	}

	@Test
	void undoneBondIsNoLongerAmongTheBondsSaved() {
		// The save walks the container's bond list, so a bond drawn and then undone must leave it.
		MoleculeStructureContainer container = new MoleculeStructureContainer();
		container.setDisplayProperty(new DisplayProperty());
		ChemicalElement c1 = MoleculeStructureElementFactory.createChemicalElement("C");
		ChemicalElement c2 = MoleculeStructureElementFactory.createChemicalElement("C");
		container.addChild(c1);
		container.addChild(c2);
		AddChemicalBondCommand command = new AddChemicalBondCommand(new ChemicalBond1());
		command.setSrc(c1);
		command.setTarget(c2);
		command.execute();
		assertEquals(1, container.getChemicalBondList().size());
		command.undo();
		assertTrue(container.getChemicalBondList().isEmpty());
	}
}
