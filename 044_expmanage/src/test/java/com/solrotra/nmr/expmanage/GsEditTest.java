package com.solrotra.nmr.expmanage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.expmanage.util.ExpmanagerUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** gsedit: GsEditView reads the gsparams.xml that ExpmanagerUtil copies from the bundle into the config folder. */
class GsEditTest {

	@Test
	void shippedGsParamsAreCopiedAndRead() throws Exception {
		System.setProperty("user.dir", Files.createTempDirectory("gsedit").toString());

		File gsFile = ExpmanagerUtil.copyGsFile();
		assertTrue(gsFile.isFile());
		Map<String, List<String>> gsParams = ExpmanagerUtil.getGsParams(gsFile.getAbsolutePath());
		assertEquals(Map.of("gain", List.of("1,2,5,10", "")), gsParams);
	}
}
