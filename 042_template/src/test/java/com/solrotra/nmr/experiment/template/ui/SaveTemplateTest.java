/*
 * Drives SaveTemplateHandler end to end against a workspace made active in NmrDataCenter. Each
 * test builds or clears that workspace and runs the handler through an Eclipse ExecutionEvent.
 * Env.drive then answers the dialogs the handler opens, matched by their window titles. The
 * success test reads the written jar back through the TemplateProvider singleton. The other tests
 * check the error, warning and empty-name paths, and that nothing appears in the folder
 * Env.clean(false) returns. Every test first calls Env.clean(false), because the provider and data
 * center are shared between tests.
 */
package com.solrotra.nmr.experiment.template.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.experiment.template.Env;
import com.solrotra.nmr.experiment.template.language.Messages;
import com.solrotra.nmr.experiment.template.ui.handlers.SaveTemplateHandler;
import com.solrotra.nmr.experiment.template.util.TemplateInfoBean;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.experiment.template.util.TemplateUtil;
import com.solrotra.nmr.process.parameterpage.others.ParameterPageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Collections;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISources;
import org.junit.jupiter.api.Test;

/** Save workspace as template: SaveTemplateHandler -> SaveTemplateDialog -> the jar in the user folder. */
class SaveTemplateTest {

	/**
	 * The save dialog and the error dialogs the handler raises are both matched by this one title.
	 */
	private static final String TITLE = Messages.saveTemplate;
	private final TemplateProvider provider = TemplateProvider.getInstance();

	/**
	 * Builds the four parameter sets WorkSpace takes: active acqu with pulseseq and ns=16, status
	 * acqu with dimension=1, active proc with si=4096, and an empty status proc. The save test
	 * reads these same values back from the jar. The workspace is registered under an id for
	 * exp1.nmr in Env.base() and set active, which is where the handler gets its data.
	 */
	private static WorkSpace activeWorkspace() throws Exception {
		ParameterSet acqu = new ParameterSet(WorkSpace.getParaSetName(ParaStatus.ACTIVE, ParaType.ACQU));
		acqu.addParameter(new ParameterString("pulseseq", "s2pul", null, null, null));
		acqu.addParameter(new ParameterInt("ns", 16, null, null, null));
		ParameterSet acqus = new ParameterSet(WorkSpace.getParaSetName(ParaStatus.STATUS, ParaType.ACQU));
		acqus.addParameter(new ParameterInt("dimension", 1, null, null, null));
		ParameterSet proc = new ParameterSet(WorkSpace.getParaSetName(ParaStatus.ACTIVE, ParaType.PROC));
		proc.addParameter(new ParameterInt("si", 4096, null, null, null));
		WorkSpace ws = new WorkSpace("exp1", acqu, acqus, proc,
				new ParameterSet(WorkSpace.getParaSetName(ParaStatus.STATUS, ParaType.PROC)));
		// The pulse sequence and the g.rf shape carry known texts so the jar contents can be
		// compared after saving.
		ws.setPulseSequence(ParaStatus.ACTIVE, "s2pul text");
		ws.addShape("g.rf", "shape text");
		NmrDataID id = new NmrDataID(new File(Env.base(), "exp1.nmr").getAbsolutePath(), "");
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);
		return ws;
	}

	/**
	 * The active shell is put into the context only when one is given, so a null argument runs the
	 * handler with no parent shell. Checked exceptions are rethrown unchecked so the call fits the
	 * Runnable-style action that Env.drive takes.
	 */
	private static void runHandler(Shell shell) {
		EvaluationContext context = new EvaluationContext(null, new Object());
		if (shell != null) {
			context.addVariable(ISources.ACTIVE_SHELL_NAME, shell);
		}
		try {
			new SaveTemplateHandler().execute(new ExecutionEvent(null, Collections.emptyMap(), null, context));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void savesTheActiveWorkspaceAsUserTemplate() throws Exception {
		File dir = Env.clean(false);
		activeWorkspace();
		Shell shell = new Shell(Display.getDefault());
		// Types the name "mine" into the dialog's first Text and presses OK; the jar is then
		// expected as mine.jar.
		Env.drive(() -> runHandler(shell), TITLE, s -> {
			Env.find(s, Text.class, null).setText("mine");
			Env.click(s, "OK");
		});
		File jar = new File(dir, "mine.jar");
		// The jar is written by a background Job. The loop therefore pumps the SWT queue for up to
		// 10000 ms, until the file exists and the job manager is idle, so the reads below do not
		// race the write.
		long end = System.currentTimeMillis() + 10000;
		while ((!jar.isFile() || !Job.getJobManager().isIdle()) && System.currentTimeMillis() < end) {
			Display.getDefault().readAndDispatch();
			Thread.sleep(20);
		}
		shell.dispose();

		// Reloading makes the provider see the new jar. get(0) relies on it being the only user
		// template, since the folder was cleaned first.
		provider.loadUserTemplates();
		TemplateInfoBean bean = provider.getUserTemplates().get(0);
		assertEquals("mine", bean.getName());
		assertEquals(1, bean.getDimension());
		assertEquals(TemplateUtil.Type.Proton_1D.toDisplayString(), bean.getType());
		assertTrue(bean.isRecommended() && !bean.isSystem());
		// false selects the user folder, and the third argument names the parameter group read
		// from the jar.
		ParameterSet acqu = provider.getParameters(false, "mine", "acqupara");
		assertEquals("16", acqu.getParameter("ns").getStringValue());
		assertEquals("4096", provider.getParameters(false, "mine", "procpara").getParameter("si").getStringValue());
		assertEquals("s2pul text", provider.getPulseSequence(false, "mine").trim());
		// Shapes are read straight from the jar file rather than by template name.
		assertEquals("shape text", provider.getShapes(jar).get("g.rf").trim());
	}

	@Test
	void aTemplateThatCannotBeWrittenShowsAnError() throws Exception {
		Env.clean(false);
		activeWorkspace();
		// A one-element array lets the lambda record that the error dialog appeared.
		boolean[] shown = new boolean[1];
		// a name longer than the file system allows, so the jar cannot be created
		Env.drive(() -> runHandler(null), TITLE, s -> {
			Env.find(s, Text.class, null).setText("x".repeat(300));
			Env.click(s, "OK");
		}, TITLE, e -> {
			shown[0] = true;
			e.close();
		});
		assertTrue(shown[0]);
	}

	@Test
	void automationParametersAreTheStatusParametersOutsideTheBaseLayoutGroup() throws Exception {
		Env.clean(false);
		activeWorkspace();
		WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		// ns is added to the status acqu set, so the status set holds dimension and ns. Only
		// dimension is expected in the offer, so ns must fall inside the layout group added below.
		ws.getParameterSet(ParaStatus.STATUS, ParaType.ACQU).addParameter(new ParameterInt("ns", 16, null, null, null));
		// the acquisition layout the Parameters page puts into the workspace
		ws.addNmrData(ParameterPageUtil.getUIConfigParaSet(ParaType.ACQU));
		List<String> offered = new ArrayList<>();
		// The save dialog is kept here so it can be closed from the nested dialog's callback once
		// the table has been read.
		Shell[] save = new Shell[1];
		Env.drive(() -> runHandler(null), TITLE, s -> {
			save[0] = s;
			Env.click(s, Messages.AddAutoParamsDialog_title);
		}, Messages.AddAutoParamsDialog_title, a -> {
			for (TableItem item : Env.find(a, Table.class, null).getItems()) {
				offered.add(item.getText());
			}
			a.close();
			save[0].close();
		});
		assertEquals(List.of("dimension"), offered);
	}

	@Test
	void withoutActiveWorkspaceOnlyAWarningIsShown() throws Exception {
		File dir = Env.clean(false);
		// Clearing the active data set leaves the handler no workspace to save.
		NmrDataCenter.getInstance().setActiveNmrDataSet(null);
		Label[] warning = new Label[1];
		Env.drive(() -> runHandler(null), TITLE, s -> {
			warning[0] = Env.find(s, Label.class, Messages.SaveTemplateHandler_noActiveWks);
			s.close();
		});
		assertNotNull(warning[0]);
		// The folder stays empty, so no jar was started.
		assertEquals(0, dir.listFiles().length);
	}

	@Test
	void emptyNameIsRefusedAndTheDialogStaysOpen() throws Exception {
		File dir = Env.clean(false);
		activeWorkspace();
		Label[] error = new Label[1];
		boolean[] stillOpen = new boolean[1];
		Env.drive(() -> runHandler(null), TITLE, s -> {
			// OK with the name field untouched. The dialog is checked right after the click, so
			// stillOpen records that the refusal kept it open.
			Env.click(s, "OK");
			stillOpen[0] = !s.isDisposed();
			s.close();
		}, TITLE, e -> {
			error[0] = Env.find(e, Label.class, Messages.SaveTemplateDialog_emptyName);
			e.close();
		});
		assertNotNull(error[0]);
		assertTrue(stillOpen[0]);
		assertEquals(0, dir.listFiles().length);
	}
}
