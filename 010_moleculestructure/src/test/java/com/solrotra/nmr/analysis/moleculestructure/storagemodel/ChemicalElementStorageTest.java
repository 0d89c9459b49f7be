package com.solrotra.nmr.analysis.moleculestructure.storagemodel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.solrotra.nmr.analysis.moleculestructure.constant.ChemicalElementInfoEnum;

/** An element row as saved to and read back from the nmr file. */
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
}
