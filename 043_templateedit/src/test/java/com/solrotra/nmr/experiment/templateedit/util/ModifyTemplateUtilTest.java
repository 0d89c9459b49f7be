/*
 * Checks that getDirName, on a jar whose first entry is a root file, returns the folder name with
 * its trailing slash, "PROTON/".
 */
package com.solrotra.nmr.experiment.templateedit.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModifyTemplateUtilTest {

	/** The parameter folder of a template jar is the first entry's top-level folder, root files skipped. */
	@Test
	void dirNameIsFirstTopLevelFolder(@TempDir Path tmp) throws Exception {
		File jar = tmp.resolve("PROTON.jar").toFile();
		// A plain zip with no manifest and empty entries, read back through JarFile.
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(jar))) {
			zos.putNextEntry(new ZipEntry("readme.txt"));
			zos.closeEntry();
			zos.putNextEntry(new ZipEntry("PROTON/acqupara.xml"));
			zos.closeEntry();
		}
		try (JarFile jf = new JarFile(jar)) {
			assertEquals("PROTON/", ModifyTemplateUtil.getDirName(jf));
		}
	}
}
