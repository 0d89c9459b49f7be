/*
 * Checks NavigatorUtil's file test and path canonicalization, and SelectionUtil's id lookup,
 * against real files in a JUnit temporary folder. The file test uses four files: a genuine HDF5
 * file written by WnmrOut, two byte-for-byte copies of it under other names, and a text file with
 * a .nmr name. It runs both outside and inside GxP mode. The id test builds a tree path of a
 * navigator node, a data set and a data item by hand.
 */
package com.solrotra.nmr.navigator.common.util;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The navigator utilities' rules: which files the explorers show as .nmr data, and data ids from tree paths. */
class NavigatorUtilTest {

	/**
	 * JUnit makes a fresh folder for each test and removes it afterwards, and every file here
	 * lives under it.
	 */
	@TempDir
	File dir;

	@Test
	void onlyExistingHdf5FilesWithTheExactNmrExtensionAreNmrFiles() throws Exception {
		File data = new File(dir, "user/exp");
		File nmr = new File(data, "a.nmr");
		// This real HDF5 file is the source of the copies below, and the test stops here if it
		// cannot be written.
		assertTrue(new WnmrOut().createHDF5File(nmr, "admin"));
		File fake = new File(data, "fake.nmr");
		Files.writeString(fake.toPath(), "not hdf5");
		File upper = new File(data, "c.NMR");
		File txt = new File(data, "b.txt");
		// The copies hold exactly a.nmr's bytes, so their rejection below rests on the name alone.
		Files.copy(nmr.toPath(), upper.toPath());
		Files.copy(nmr.toPath(), txt.toPath());

		assertTrue(NavigatorUtil.isNmrFile(nmr));
		assertFalse(NavigatorUtil.isNmrFile(fake), "not HDF5");
		assertFalse(NavigatorUtil.isNmrFile(upper), "the extension is case-sensitive");
		assertFalse(NavigatorUtil.isNmrFile(txt));
		assertFalse(NavigatorUtil.isNmrFile("a.nmr"), "neither File nor IFile");
		// GxP mode is a global flag, and the finally block clears it so that later tests in the
		// same JVM see the normal rule.
		NmrGlobal.getInstance().setGxPMode(true);
		try {
			assertTrue(NavigatorUtil.isNmrFile(fake), "in GxP mode the .nmr file need only exist");
			assertFalse(NavigatorUtil.isNmrFile(new File(data, "gone.nmr")));
		} finally {
			NmrGlobal.getInstance().setGxPMode(false);
		}
	}

	@Test
	void canonicalPathDropsLeadingAndDoubleSlashes() {
		// Worked example: in '//fid1//spec/' the leading slashes are dropped, the doubled slash
		// collapses and the trailing one goes, which leaves 'fid1/spec'.
		assertEquals("fid1/spec", NavigatorUtil.getCanonicalPath("//fid1//spec/"));
		assertEquals("", NavigatorUtil.getCanonicalPath("/"));
		assertNull(NavigatorUtil.getCanonicalPath(null));
	}

	@Test
	void selectedDataGetsTheIdOfItsFileAndInnerPath() {
		AutoNavigatorParentNode node = new AutoNavigatorParentNode("exp");
		// filePath is this folder with the data set's name appended, and treePath is the inner
		// data's name with a leading slash.
		node.setPath(dir + "/user/exp");
		NmrDataSet set = new NmrDataSet("a.nmr");
		NmrData spec = new NmrData("spec");
		TreePath path = new TreePath(new Object[] { node, set, spec });

		NmrDataID id = SelectionUtil.getIdOfFirstElementInSelection(new TreeSelection(path));
		assertEquals(dir + "/user/exp/a.nmr", id.filePath);
		assertEquals("/spec", id.treePath);

		// A plain StructuredSelection has no tree path, so there is no parent node or data set to
		// take a file from.
		NmrDataID none = SelectionUtil.getIdOfFirstElementInSelection(new StructuredSelection(spec));
		assertEquals("", none.filePath, "without a tree path the default id is returned");
		assertEquals("/", none.treePath);
	}
}
