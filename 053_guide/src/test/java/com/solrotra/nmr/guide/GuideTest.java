/*
 * Builds a private Eclipse extension registry from two contribution files, makes it the default
 * registry, and then checks what GuideProcessManager and the guide views make of it. Step records
 * its configured name in the shared runs list when executed, so a test can compare the steps run
 * by pressing buttons against the ExtensionConstances name arrays. registry() must install the
 * registry before any test calls GuideProcessManager.getInstance(). The view test walks the widget
 * tree each view creates and collects its buttons and non-empty labels in child order.
 */
package com.solrotra.nmr.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.guide.util.ExtensionConstances;
import com.solrotra.nmr.guide.util.GuideProcessManager;
import com.solrotra.nmr.guide.views.CommonGuideView;
import com.solrotra.nmr.guide.views.DataProcessGuideView;
import com.solrotra.nmr.guide.views.ExpGuideView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * GuideProcessManager reads a registry holding 053's plugin.xml (the extension point) and
 * test-guide-steps.xml (steps another plug-in contributes), as the program's registry does; the
 * guide views list and run those steps.
 */
class GuideTest {

	/**
	 * Static because Step objects are created through the registry, not by the test. It is cleared
	 * before each series of button presses so that only those runs are compared.
	 */
	static final List<String> runs = new ArrayList<>();

	/** A guide step that records its name when run. */
	public static class Step implements INMRGuideProcess, IExecutableExtension {
		/**
		 * Taken from the "name" attribute of the configuration element. It stays null until the
		 * registry calls setInitializationData.
		 */
		private String name;

		public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
			name = config.getAttribute("name");
		}

		public void execute() {
			// Appends in execution order, so runs follows the order in which buttons were pressed.
			runs.add(name);
		}
	}

	@BeforeAll
	static void registry() throws Exception {
		// The same token goes to createRegistry and to every addContribution call; a contribution
		// is accepted only with the registry's own token.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		add(registry, "/plugin.xml", Activator.PLUGIN_ID, token);
		// Uses a contributor name other than the plug-in ID, so these steps count as another
		// plug-in's contributions.
		add(registry, "/test-guide-steps.xml", "com.solrotra.nmr.test.guide", token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	private static void add(IExtensionRegistry registry, String file, String contributor, Object token)
			throws Exception {
		// The file is looked up at the root of the test classpath, and its path also serves as the
		// contribution name.
		try (InputStream in = GuideTest.class.getResourceAsStream(file)) {
			// persist is false, so the contribution lives only in memory for this run.
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false, file, null,
					token);
		}
	}

	@Test
	void stepsGoToTheirTypeBadClassAndNonStepLeftOutUnknownTypeIsDataProcessing() {
		GuideProcessManager manager = GuideProcessManager.getInstance();

		// Sorted sets compare membership only; a contribution with a bad class, or one that is not
		// a step, must be absent from the key set.
		assertEquals(new TreeSet<>(List.of("Inject", "Eject", "New Experiment", "Tune", "Shim", "Lock",
				"Set Parameters", "Start")), new TreeSet<>(manager.getExpGuideMap().keySet()));
		// Per the test name, a step of unknown type is expected among these keys; the assertion
		// requires exactly the DATAPROCESS_NAME entries.
		assertEquals(new TreeSet<>(Arrays.asList(ExtensionConstances.DATAPROCESS_NAME)),
				new TreeSet<>(manager.getDPGuideMap().keySet()));
	}

	@Test
	void guideViewsListAndRunTheirStepsInOrder() {
		// Skips instead of failing where SWT has no display to open.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			List<Button> dp = show(new DataProcessGuideView(), shell, ExtensionConstances.DATAPROCESS_Label);
			runs.clear();
			// notifyListeners runs the selection listeners synchronously with a null event, so
			// runs is complete before the assertion.
			dp.forEach(b -> b.notifyListeners(SWT.Selection, null));
			assertEquals(Arrays.asList(ExtensionConstances.DATAPROCESS_NAME), runs);

			// Step 0 (Sample) opens the Inject/Eject menu; the others run their step.
			List<Button> exp = show(new ExpGuideView(), new Shell(shell), ExtensionConstances.EXP_LABEL);
			runs.clear();
			exp.subList(1, exp.size()).forEach(b -> b.notifyListeners(SWT.Selection, null));
			// subList(1, 7) keeps the EXP_NAME indices 1 to 6, which is six names, matching the
			// skipped step 0 button.
			assertEquals(Arrays.asList(ExtensionConstances.EXP_NAME).subList(1, 7), runs);
		} finally {
			// Disposing the parent shell also disposes the child shell that holds the experiment
			// view.
			shell.dispose();
		}
	}

	/**
	 * Builds the view's controls under parent, asserts that the label texts equal labels in order,
	 * and returns the buttons in the same tree order.
	 */
	private static List<Button> show(CommonGuideView view, Composite parent, String[] labels) {
		view.createPartControl(parent);
		List<Button> buttons = new ArrayList<>();
		List<String> texts = new ArrayList<>();
		collect(parent, buttons, texts);
		assertEquals(Arrays.asList(labels), texts);
		return buttons;
	}

	/**
	 * Pre-order walk in getChildren order. Buttons are not descended into, and labels with empty
	 * text are ignored.
	 */
	private static void collect(Control control, List<Button> buttons, List<String> texts) {
		if (control instanceof Button) {
			buttons.add((Button) control);
		} else if (control instanceof Label && !((Label) control).getText().isEmpty()) {
			texts.add(((Label) control).getText());
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, buttons, texts);
			}
		}
	}
}
