/*
 * Tests which properties the Info tab offers for an Auto Explorer selection. A workspace .nmr file
 * gives name, location and last modified, plus title and vendor read from the file's root
 * attributes, while a plain text file gives the first three only. Data inside a file, here a
 * PsData, shows its name and its class name as type, and an object of any other kind gives no
 * property source at all.
 */
package com.solrotra.nmr.autonavigator.ui.propertysheet;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.autonavigator.Fixture;
import com.solrotra.nmr.autonavigator.ui.propertysheet.sections.IPropertyConstants;
import com.solrotra.nmr.autonavigator.ui.propertysheet.sections.InfoPropertySection;
import com.solrotra.nmr.core.datacenter.PsData;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Info tab of the Properties view for what is selected in the Auto Explorer. */
class InfoPropertySectionTest {

	@TempDir
	File dir;

	/**
	 * Descriptor ids in order, so a test can compare the whole list of properties at once.
	 */
	private static List<Object> ids(IPropertySource source) {
		return Arrays.stream(source.getPropertyDescriptors()).map(d -> d.getId()).toList();
	}

	@Test
	void nmrFilesAddTitleAndVendorReadFromTheFile() throws Exception {
		File nmr = new File(dir, "a.nmr");
		// The title and vendor attributes written next are what the section must read back from
		// the file.
		new WnmrOut().createHDF5File(nmr, "bob");
		new WnmrOut().writeAttr(nmr, "", "title", "Sucrose");
		new WnmrOut().writeAttr(nmr, "", "vendor", "solrotra");
		File txt = new File(dir, "notes.txt");
		Files.writeString(txt.toPath(), "x");
		InfoPropertySection section = new InfoPropertySection();

		IPropertySource data = section.getPropertySource(Fixture.file(nmr, "/Automation-bob/a.nmr"));
		assertEquals(List.of("name", "location", "lastmodified", "title", "vendor"), ids(data));
		assertEquals("a.nmr", data.getPropertyValue(IPropertyConstants.NAME));
		assertEquals("Sucrose", data.getPropertyValue(IPropertyConstants.TITLE));
		assertEquals("solrotra", data.getPropertyValue(IPropertyConstants.VENDOR));
		// The .txt file is not HDF5, so it gets no title or vendor.
		assertEquals(List.of("name", "location", "lastmodified"), ids(section.getPropertySource(Fixture.file(txt, "/Automation-bob/notes.txt"))));

		IPropertySource inner = section.getPropertySource(new PsData("zg30"));
		assertEquals("zg30", inner.getPropertyValue(IPropertyConstants.NAME));
		// The type is the simple class name of the data object.
		assertEquals("PsData", inner.getPropertyValue(IPropertyConstants.TYPE));
		// A plain String is none of the kinds the section knows, so it gets null.
		assertNull(section.getPropertySource("text"), "nothing to show for other objects");
	}
}
