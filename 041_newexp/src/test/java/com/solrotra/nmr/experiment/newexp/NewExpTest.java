/*
 * Tests the Python new-experiment commands and the new-experiment wizard against PROTON template
 * jars written into a temporary program folder. setUp points user.dir and the workspace root into
 * that folder and packs the template. It also sets the two static bundle contexts that the code
 * reads. The pulse sequence context returns a factory whose sequences accept any text, and the
 * common context answers null to every call. Each test then creates .nmr files under base and
 * reads them back with WnmrIn to check the written parameters, or checks which files stay
 * untouched when creation fails.
 */
package com.solrotra.nmr.experiment.newexp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.experiment.newexp.py.PyNewExpCommand;
import com.solrotra.nmr.experiment.newexp.ui.wizards.NewExpWizard;
import com.solrotra.nmr.experiment.newexp.util.INewExpConstants;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.pulseseq.IPulSeqFactory;
import com.solrotra.nmr.pulseseq.IPulseSeq;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.junit.jupiter.api.Test;

/**
 * New experiments from the PROTON system template (042's bundled files packed as a template jar)
 * in a temporary program folder.
 */
class NewExpTest {
	private static File base;

	@BeforeAll
	static void setUp() throws Exception {
		base = Files.createTempDirectory("newexp041").toFile();
		// Set before the TemplateProvider calls below, so the template folders lie under base.
		System.setProperty("user.dir", base.getAbsolutePath());
		NmrUser.username = "tester";
		// Workspace root of user tester; the tests write their files under wks/tester.
		NmrUser.wksRoot = new File(base, "wks").getAbsolutePath();
		TemplateProvider.getInstance().getTemplateDirectory(true).mkdirs();
		writeTemplate("PROTON", null);
		// 110's pulse sequence service as the product registers it: every sequence text loads
		IPulSeqFactory factory = () -> (IPulseSeq) Proxy.newProxyInstance(IPulseSeq.class.getClassLoader(),
				new Class<?>[] { IPulseSeq.class },
				(p, m, a) -> m.getName().equals("getPsList") ? Collections.singletonList(null)
						: m.getName().equals("loadPulseSeq") ? Boolean.TRUE : null);
		// Its only defined answer is hashCode 1; the context below returns it for any
		// getServiceReference call.
		ServiceReference<?> ref = (ServiceReference<?>) Proxy.newProxyInstance(NewExpTest.class.getClassLoader(),
				new Class<?>[] { ServiceReference.class }, (p, m, a) -> m.getName().equals("hashCode") ? 1 : null);
		// getService always returns the factory, whose IPulseSeq answers getPsList with a
		// one-element list holding null and loadPulseSeq with true; other methods return null.
		com.solrotra.nmr.pulseseq.Activator.psContext = (BundleContext) Proxy.newProxyInstance(
				NewExpTest.class.getClassLoader(), new Class<?>[] { BundleContext.class },
				(p, m, a) -> m.getName().equals("getServiceReference") ? ref
						: m.getName().equals("getService") ? factory
						: m.getName().equals("ungetService") ? Boolean.TRUE : null);
		// no script engine is registered here: a parameter's trigger finds none and the value stays
		java.lang.reflect.Field common = com.solrotra.nmr.common.Activator.class.getDeclaredField("context");
		common.setAccessible(true);
		// Every method of this context returns null, service lookups included.
		common.set(null, Proxy.newProxyInstance(NewExpTest.class.getClassLoader(), new Class<?>[] { BundleContext.class },
				(p, m, a) -> null));
	}

	/** 042's PROTON files packed as system template NAME.jar, with acquparaUI.xml when given */
	private static void writeTemplate(String templateName, String acquUi) throws Exception {
		// Writes into the system template folder a jar holding the four PROTON resource files from
		// TemplateProvider's class path, then reloads the templates.
		File dir = TemplateProvider.getInstance().getTemplateDirectory(true);
		try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(new File(dir, templateName + ".jar")))) {
			for (String name : new String[] { "comment.xml", "acqupara.xml", "procpara.xml", "s2pul.ps" }) {
				jos.putNextEntry(new JarEntry(name));
				try (InputStream in = TemplateProvider.class
						.getResourceAsStream("/resource/template/Quntum-I/PROTON/" + name)) {
					in.transferTo(jos);
				}
			}
			// acquparaUI.xml is added only when a layout is given, as in
			// wizardTakesTemplateUiLayout.
			if (acquUi != null) {
				jos.putNextEntry(new JarEntry("acquparaUI.xml"));
				jos.write(acquUi.getBytes());
			}
		}
		// Runs after the try block has closed the jar, so the reload reads a complete file.
		TemplateProvider.getInstance().loadTemplates();
	}

	/** Job "new-experiment commands for Python": newExpT writes a .nmr from the PROTON template. */
	@Test
	void pythonNewExpFromTemplateWritesParameters() throws Exception {
		File out = new File(base, "wks/tester/exp1/proton.nmr");
		out.getParentFile().mkdirs();
		// Passes the target path, true, the template name, 0 and false; the rename test passes 1
		// in the fourth place. The returned path is where the file was written.
		String path = new PyNewExpCommand().newExpT(out.getAbsolutePath(), true, "PROTON", 0, false);
		assertTrue(new File(path).isFile());
		ParameterSet acqu = new WnmrIn().readParamSetInNmrFile(new File(path), "/acqupara", NmrUser.nmrfilePasswd, false);
		// username equals NmrUser.username from setUp; nuc and cs are read back from the written
		// acqupara.
		assertEquals("tester", acqu.getParameter("username").getValue().toString());
		assertEquals("H1", acqu.getParameter("nuc").getValue().toString());
		assertEquals("0", acqu.getParameter("cs").getValue().toString());
	}

	@Test
	void pythonNewExpFOverwritesItsOwnInput() throws Exception {
		File nmr = new File(base, "wks/tester/exp2/proton.nmr");
		nmr.getParentFile().mkdirs();
		String in = new PyNewExpCommand().newExpT(nmr.getAbsolutePath(), true, "PROTON", 0, false);

		// The same path is source and target; the result is that path, and its acqupara still
		// holds nuc H1.
		String path = new PyNewExpCommand().newExpF(in, in, 0, false);

		assertEquals(in, path);
		ParameterSet acqu = new WnmrIn().readParamSetInNmrFile(new File(path), "/acqupara", NmrUser.nmrfilePasswd, false);
		assertEquals("H1", acqu.getParameter("nuc").getValue().toString());
	}

	@Test
	void pythonRenamePolicyKeepsDottedFolder() throws Exception {
		File nmr = new File(base, "wks/tester/exp.v2/proton.nmr");
		nmr.getParentFile().mkdirs();
		// A non-data file already occupies the target, in a folder whose name contains a dot.
		Files.writeString(nmr.toPath(), "old");

		// With 1 the existing file stays and the new one gets a proton_*.nmr name in the same
		// folder; the dot in exp.v2 must not be taken for the file extension.
		File path = new File(new PyNewExpCommand().newExpT(nmr.getAbsolutePath(), true, "PROTON", 1, false));

		assertEquals(nmr.getParentFile(), path.getParentFile());
		assertTrue(path.getName().startsWith("proton_") && path.getName().endsWith(".nmr"), path.getName());
		assertEquals("old", Files.readString(nmr.toPath()));
	}

	/** Job "experiment creation service": the background build createSelExp1d runs on the wizard. */
	@Test
	void serviceBackgroundBuildFromTemplate() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		WorkSpace ws = buildWithWizard("PROTON");
		assertNotNull(ws);
		assertEquals("tester", ws.getParameterSet("acqupara").getParameter("username").getValue().toString());
		// The user name is written to both acqupara and acquparas of the built workspace.
		assertEquals("tester", ws.getParameterSet("acquparas").getParameter("username").getValue().toString());
	}

	/** The wizard's template path keeps the template's parameter page layout (acquparaUI.xml). */
	@Test
	void wizardTakesTemplateUiLayout() throws Exception {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		// This template's acquparaUI.xml defines group acquparas_ui, subgroup base and one
		// parameter ns.
		writeTemplate("PROTONUI", "<group name=\"acquparas_ui\"><group name=\"base\">"
				+ "<param name=\"ns\" widgettype=\"text\" description=\"Number of scans\"/></group></group>");

		WorkSpace ws = buildWithWizard("PROTONUI");

		// The tree path follows the group names in that XML: acquparas_ui, base, ns.
		assertNotNull(ws.getNmrDataByTreePath("acquparas_ui/base/ns"));
	}

	/** The wizard's background build from system template NAME, as the new-experiment command runs it. */
	private static WorkSpace buildWithWizard(String templateName) {
		Display.getDefault();
		NewExpWizard wizard = new NewExpWizard();
		// Set up as the pop-up new-experiment command for system template NAME; init gets no
		// workbench and an empty selection.
		wizard.setCommandId(INewExpConstants.NEWEXP_POPUP_ID);
		wizard.setTemplate(templateName);
		wizard.setSystem(true);
		wizard.init(null, StructuredSelection.EMPTY);
		// No wizard dialog is opened here; buildWorkSpace is called directly and its WorkSpace
		// returned.
		return wizard.buildWorkSpace();
	}

	@Test
	void missingTemplateIsRefused() {
		// An unknown template name makes newExpT throw, and the message must name the template.
		Exception e = assertThrows(Exception.class,
				() -> new PyNewExpCommand().newExpT(new File(base, "x.nmr").getAbsolutePath(), true, "NOSUCH", 0, false));
		assertTrue(e.getMessage().contains("NOSUCH"), e.getMessage());
	}

	@Test
	void overwriteKeepsExistingFileWhenTemplateIsMissing() throws Exception {
		// The target already exists and overwrite is true; after the failed call its content must
		// still be "old".
		File nmr = new File(base, "kept.nmr");
		Files.writeString(nmr.toPath(), "old");
		assertThrows(Exception.class,
				() -> new PyNewExpCommand().newExpT(nmr.getAbsolutePath(), true, "NOSUCH", 0, false));
		assertEquals("old", Files.readString(nmr.toPath()));
	}
}
