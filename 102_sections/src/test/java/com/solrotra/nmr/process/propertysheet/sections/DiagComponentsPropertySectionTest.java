/*
 * Checks that the components tab builds a property source only for a diagram container edit part,
 * and that the tree source files each descriptor under a category.
 */
package com.solrotra.nmr.process.propertysheet.sections;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.junit.jupiter.api.Test;

class DiagComponentsPropertySectionTest {

	@Test
	void componentsTabGivesSourceOnlyForDiagramContainerPart() {
		DiagContainerEditPart part = new DiagContainerEditPart();
		part.setModel(new DiagContainer(0));
		DiagComponentsPropertySection section = new DiagComponentsPropertySection();
		IPropertySource source = section.getPropertySource(part);
		assertTrue(source instanceof DiagComponentsPropertySource);
		// Anything that is not such an edit part, null included, gets no source.
		assertNull(section.getPropertySource("not a part"));
		assertNull(section.getPropertySource(null));
	}

	@Test
	void treeSourceSortsDescriptorsIntoCategories() {
		TreePropertySource tree = new TreePropertySource(new DiagContainer(0));
		Map<Object, String> cats = new HashMap<>();
		for (IPropertyDescriptor d : tree.getPropertyDescriptors()) {
			// The category is read through PropertyDescriptor, so every descriptor the tree source
			// returns must be of that class or this cast fails.
			cats.put(d.getId(), ((PropertyDescriptor) d).getCategory());
		}
		// show_border is an appearance setting and show_title a component, so the two land in
		// different categories.
		assertEquals("Appearance", cats.get("show_border"));
		assertEquals("Components", cats.get("show_title"));
		// a container with no data child has no values
		assertNull(tree.getPropertyValue("show_border"));
	}
}
