/*
 * Builds a structure of two carbons with the second selected, connects it to a bare multiplet
 * twice and expects a single link recorded by both the atom's id and its index. Disconnecting must
 * then empty both lists and deselect the atom.
 */
package com.solrotra.nmr.analysis.multiplets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.analysis.moleculestructure.constant.ChemicalElementInfoEnum;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;
import com.solrotra.nmr.analysis.moleculestructure.storagemodel.DisplayProperty;
import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAttributionUtil;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Connect / Disconnect Selected Atom: the selected atom of the structure and the selected multiplet. */
class MultipletAttributionTest {

	@Test
	void connectsTheSelectedAtomOnceAndDisconnectClearsAndDeselects() {
		MoleculeStructureContainer structure = new MoleculeStructureContainer();
		structure.setDisplayProperty(new DisplayProperty());
		ChemicalElement c1 = new ChemicalElement(ChemicalElementInfoEnum.C);
		ChemicalElement c2 = new ChemicalElement(ChemicalElementInfoEnum.C);
		// Each atom gets the structure's display property and an index of child count plus one
		// before it is added, so c1 gets 1 and c2 gets 2.
		for (ChemicalElement c : List.of(c1, c2)) {
			c.setDisplayProperty(structure.getDisplayProperty());
			c.setIndex(structure.getChildren().size() + 1);
			structure.addChild(c);
		}
		c2.setSelected(true);
		Multiplet multiplet = new Multiplet();

		MultipletAttributionUtil.connectSelectedMultipletAndAtom(multiplet, structure);
		// The repeated call checks that connecting an atom already linked adds no duplicate.
		MultipletAttributionUtil.connectSelectedMultipletAndAtom(multiplet, structure);
		assertEquals(List.of(c2.getId()), multiplet.getElementIdList());
		// 2 is the index c2 received in the loop.
		assertEquals(List.of(2), multiplet.getElementIndexList());

		MultipletAttributionUtil.disconnectSelectedMultipletAndAtom(multiplet, structure);
		assertTrue(multiplet.getElementIdList().isEmpty());
		assertTrue(multiplet.getElementIndexList().isEmpty());
		assertFalse(c2.isSelected());
	}
}
