/*
 * Exercises the TemplateProvider singleton and ZipUtil on jars in the folder from Env.clean(true):
 * listing, reading parameters and workspaces, and how broken, partial or folder-wrapped jars are
 * handled. Most jars come from Env.jar. The private jar helper writes single-entry jars with
 * missing fields, a manifest or a folder prefix. Tests that list templates call
 * loadSystemTemplates first. The last test records selections through TemplateUtil and switches
 * NmrUser.username to check that the recent list is per user and drops deleted templates.
 */
package com.solrotra.nmr.experiment.template.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.experiment.template.Env;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;

/** The template provider API other parts call (021, 041, 043, 017, 122). */
class TemplateProviderTest {

	private final TemplateProvider provider = TemplateProvider.getInstance();

	@Test
	void listsAndReadsTemplatesOfTheSystemFolder() throws Exception {
		File dir = Env.clean(true);
		Env.jar(dir, "cosy", 2, "Basic 2D H-H", false, true);
		Env.jar(dir, "PROTON", 1, "Basic 1D Proton", true, true);
		// A .jar that is only text and a non-jar file are both placed in the folder; neither may
		// appear in the listing.
		Files.writeString(new File(dir, "broken.jar").toPath(), "no jar"); // not a template
		Files.writeString(new File(dir, "notes.txt").toPath(), "x");

		provider.loadSystemTemplates();
		List<TemplateInfoBean> beans = provider.getSystemTemplates();
		// The listed order is PROTON then cosy, the reverse of the write order. This matches
		// String natural order, where 'P' (80) precedes 'c' (99).
		assertEquals(List.of("PROTON", "cosy"), provider.getTemplates(beans));
		// By that order index 1 is cosy; its dimension is compared with the DIM_2 ordinal.
		TemplateInfoBean cosy = beans.get(1);
		assertEquals(CommonStruct.Dimension.DIM_2.ordinal(), cosy.getDimension());
		assertEquals("Basic 2D H-H", cosy.getType());
		assertEquals("about cosy", cosy.getComment());
		assertTrue(cosy.isSystem() && !cosy.isRecommended());

		// true selects the system folder, and the map is keyed by parameter group name.
		Map<String, NmrData> params = provider.getParameters(true, "cosy");
		assertEquals("8", ((ParameterSet) params.get("acqupara")).getParameter("ns").getStringValue());
		assertEquals("1024", ((ParameterSet) params.get("procpara")).getParameter("si").getStringValue());
		WorkSpace ws = provider.getWorkSpace(dir.getPath(), "cosy", "exp1");
		assertEquals("ps of cosy", ws.getPulseSequence(CommonStruct.ParaStatus.ACTIVE).trim());
		// pulseseq is read from the status acqu set of the workspace built from the jar.
		assertEquals("s2pul", ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "pulseseq").getStringValue());
	}

	@Test
	void shippedDefaultTemplateIsAWorkingTemplate() throws Exception {
		// packed into the system folder the way the Activator's copy step does it
		File dir = Env.clean(true);
		// The shipped PROTON resource folder is zipped into PROTON.jar with ZipUtil.
		File shipped = new File(TemplateProvider.class.getResource("/resource/template/Quntum-I/PROTON").toURI());
		ZipUtil.zipCompress(new File(dir, "PROTON.jar").getPath(), shipped);

		TemplateInfoBean bean = provider.getTemplateInfoBean("PROTON", true);
		assertEquals(CommonStruct.Dimension.DIM_1.ordinal(), bean.getDimension());
		assertEquals(TemplateUtil.Type.Proton_1D.toDisplayString(), bean.getType());
		assertTrue(bean.isRecommended());
		WorkSpace ws = provider.getWorkSpace(dir.getPath(), "PROTON", "exp1");
		assertEquals(CommonStruct.Dimension.DIM_1, ws.getDimension());
		// the sequence editor loads it as XMI of the sequence package: the root carries its namespace
		assertTrue(ws.getPulseSequence(CommonStruct.ParaStatus.ACTIVE).contains("xmlns=\"sequence.nmr.solrotra.com\" name=\"s2pul\""));
	}

	@Test
	void extractingAJarReportsWhetherItWorked() throws Exception {
		// The temp folder is created under Env.base() but outside the template folders.
		File dir = Files.createTempDirectory(Env.base().toPath(), "zip").toFile();
		File broken = new File(dir, "broken.jar");
		Files.writeString(broken.toPath(), "no jar");
		// zipDecompress reports success as a boolean: true for a real jar, whose acqupara.xml then
		// exists, and false for a text file named .jar.
		assertTrue(ZipUtil.zipDecompress(Env.jar(dir, "ok", 1, "Basic 1D X", true, true).getPath(), new File(dir, "ok")));
		assertTrue(new File(dir, "ok/acqupara.xml").isFile());
		assertFalse(ZipUtil.zipDecompress(broken.getPath(), new File(dir, "broken")));
	}

	@Test
	void templateWithoutProcParametersOrJarGivesNothing() throws Exception {
		File dir = Env.clean(true);
		File noProc = Env.jar(dir, "half", 1, "Basic 1D X", true, false);

		// Without procpara, both getParameters on the file and getWorkSpace give null, and an
		// unknown name gives a null bean.
		assertNull(provider.getParameters(noProc));
		assertNull(provider.getWorkSpace(dir.getPath(), "half", "exp1"));
		assertNull(provider.getTemplateInfoBean("missing", true));
		// The one-argument contains finds "half", while contains with false does not.
		assertTrue(provider.contains("half") && !provider.contains("half", false));
	}

	@Test
	void templateWithoutDimensionDoesNotStopTheScan() throws Exception {
		File dir = Env.clean(true);
		Env.jar(dir, "b", 1, "Basic 1D X", true, true);
		// a.jar has a type but no dimension. It lists before b, so the scan meets it first and
		// must carry on to b.
		jar(new File(dir, "a.jar"), null, "comment.xml", "<root><type>Basic 1D X</type></root>");

		provider.loadSystemTemplates();

		assertEquals(List.of("b"), provider.getTemplates(provider.getSystemTemplates()));
	}

	@Test
	void typeFilterDropsTemplateWithoutType() throws Exception {
		File dir = Env.clean(true);
		Env.jar(dir, "b", 1, "Basic 1D X", true, true);
		jar(new File(dir, "a.jar"), null, "comment.xml", "<root><dimension>1</dimension></root>");
		provider.loadSystemTemplates();

		// The filter asks for type "Basic 1D X". a.jar has a dimension but no type, so only b is
		// left.
		List<TemplateInfoBean> beans = provider.getSpecificTemplates(provider.getSystemTemplates(), "",
				TemplateUtil.any, "Basic 1D X", false);

		assertEquals(List.of("b"), provider.getTemplates(beans));
	}

	@Test
	void templateWrappedInFolderIsReadPastTheManifest() throws Exception {
		File dir = Env.clean(true);
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// The manifest comes first and comment.xml sits under a "cosy/" prefix. The provider must
		// look past META-INF and into the folder to read the dimension.
		jar(new File(dir, "cosy.jar"), manifest, "cosy/comment.xml", "<root><dimension>2</dimension><type>Basic 2D H-H</type></root>");

		TemplateInfoBean bean = provider.getTemplateInfoBean("cosy", true);

		assertEquals(CommonStruct.Dimension.DIM_2.ordinal(), bean.getDimension());
	}

	/** A jar of one entry, with the manifest first when given. */
	private static void jar(File file, Manifest manifest, String entry, String text) throws Exception {
		try (JarOutputStream jos = manifest == null ? new JarOutputStream(new FileOutputStream(file))
				: new JarOutputStream(new FileOutputStream(file), manifest)) {
			jos.putNextEntry(new JarEntry(entry));
			jos.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	void recentTemplatesAreTheUsersOwnThatStillExist() throws Exception {
		File dir = Env.clean(true);
		// The log file is removed before recording, so only the selections below count.
		new File(Env.base(), "logs/newexp.log").delete();
		Env.jar(dir, "a", 1, "Basic 1D X", true, true);
		Env.jar(dir, "b", 1, "Basic 1D X", true, true);
		Env.jar(dir, "gone", 1, "Basic 1D X", true, true);
		TemplateInfoBean a = provider.getTemplateInfoBean("a", true);
		TemplateInfoBean gone = provider.getTemplateInfoBean("gone", true);
		// "a" is recorded twice and "gone" once for tester, and "b" once for user "other". After
		// gone.jar is deleted, tester's recent list is just ["a"], so repeats are merged and other
		// users' records are left out.
		TemplateUtil.recordSelectedTemplate(a);
		TemplateUtil.recordSelectedTemplate(gone);
		TemplateUtil.recordSelectedTemplate(a);
		NmrUser.username = "other";
		TemplateUtil.recordSelectedTemplate(provider.getTemplateInfoBean("b", true));
		// The user is set back to "tester" before the list is read.
		NmrUser.username = "tester";
		new File(dir, "gone.jar").delete();

		List<TemplateInfoBean> recent = TemplateUtil.getRecentTemplates();
		assertEquals(List.of("a"), provider.getTemplates(recent));
	}
}
