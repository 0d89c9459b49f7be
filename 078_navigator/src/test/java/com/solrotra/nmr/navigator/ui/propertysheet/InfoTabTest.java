/*
 * Checks the Info tab's property sources for three kinds of element: an .nmr file gets name,
 * location, last modified, title and vendor; a folder gets the first three; anything that is not a
 * resource or NmrData gets none. For an NmrData object inside a file, the location comes from the
 * explorer's current selection, so the test sets a tree path from file to data before asking.
 */
package com.solrotra.nmr.navigator.ui.propertysheet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.navigator.Env;
import com.solrotra.nmr.navigator.ui.propertysheet.sections.InfoPropertySection;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Info tab the explorer gives the Properties view: file, folder and data properties. */
class InfoTabTest {

	@TempDir
	File root;

	/**
	 * Lists the descriptor ids in the order the source gives them.
	 */
	private static List<Object> ids(IPropertySource source) {
		return Arrays.stream(source.getPropertyDescriptors()).map(d -> d.getId()).collect(Collectors.toList());
	}

	@Test
	void infoTabShowsNameLocationAndTheTitleOfNmrFiles() throws Exception {
		File nmr = Env.nmr(new File(root, "exp/a.nmr"));
		new WnmrOut().writeAttr(nmr, "", "title", "Glucose in D2O");
		IFile file = Env.resource(root, nmr);
		InfoPropertySection section = new InfoPropertySection();

		IPropertySource source = section.getPropertySource(file);
		// The extra two ids appear only for .nmr files; the title is the attribute written above.
		assertEquals(List.of("name", "location", "lastmodified", "title", "vendor"), ids(source));
		assertEquals("a.nmr", source.getPropertyValue("name"));
		assertEquals("Glucose in D2O", source.getPropertyValue("title"));
		assertEquals(List.of("name", "location", "lastmodified"), ids(section.getPropertySource(Env.resource(root, nmr.getParentFile()))));
		// A plain String is neither resource nor data, so no source is made.
		assertNull(section.getPropertySource("text"));

		// Data inside a file: its location is the file of the explorer's selection.
		NmrData spec = new NmrData("spec");
		// The data's parent in the tree path is the file, which is where its location comes from.
		Env.workbench(new TreeSelection(new TreePath(new Object[] { file, spec })));
		// Maps each id to its value: the data's name, the file's absolute path, and the type name
		// NmrData.
		IPropertySource data = section.getPropertySource(spec);
		assertEquals(List.of("spec", nmr.getAbsolutePath(), "NmrData"),
				ids(data).stream().map(data::getPropertyValue).collect(Collectors.toList()));
	}
}
