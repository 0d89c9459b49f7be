package com.solrotra.nmr.analysis.traceshow.helper;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Trace export builds the 1D data set from the bundled PROTON1 template and maps the 2D
 * parameters onto it by outparaDirectDim.ini / outparaIndirectDim.ini (1D name = 2D name).
 */
class TraceTemplateTest {

	@Test
	void templateReadsAndEveryMappedNameExistsInIt() throws Exception {
		File jar = File.createTempFile("PROTON1", ".jar");
		jar.deleteOnExit();
		try (InputStream in = getClass().getResourceAsStream("/2dTo1dTemplate/PROTON1.jar")) {
			Files.copy(in, jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Map<String, NmrData> map = TemplateProvider.getInstance().getParameters(jar);
		assertNotNull(map);
		for (String ini : new String[] { "outparaDirectDim.ini", "outparaIndirectDim.ini" }) {
			String text;
			try (InputStream in = getClass().getResourceAsStream("/config/" + ini)) {
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			String section = null;
			for (String line : text.split("\n")) {
				if (line.startsWith("[")) {
					section = line.substring(1, line.indexOf(']'));
				} else if (!line.isBlank()) {
					String name = line.split("=")[0];
					assertNotNull(((ParameterSet) map.get(section)).getParameter(name), ini + " " + name);
				}
			}
			assertTrue(text.contains("[acqupara]") && text.contains("\n\n[procpara]"), ini);
		}
	}
}
