/*
 * Opens the new-experiment wizard from two entry points. One is a workbench command:
 * execute(ExecutionEvent) reads its optional "template" and "system" parameters and the current
 * structured selection. The other is a script function, which posts the same work to the UI thread
 * with an empty selection and the menu command id. Both end in openNewExpWizard, which sets up the
 * wizard before init builds its page, then creates, widens and opens the dialog.
 */
package com.solrotra.nmr.experiment.newexp.ui.handlers;

import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.experiment.newexp.ui.wizards.NewExpWizard;
import com.solrotra.nmr.experiment.newexp.util.INewExpConstants;
import com.solrotra.nmr.experiment.newexp.util.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.slf4j.Logger;

public class NewExpHandler extends AbstractHandler implements INMRGuideProcess {

    private Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        log.debug("begin");

        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);

        // With no active window there is no workbench to hand the wizard, so the command ends
        // here.
        if (window == null) {
            log.error("No active workbench window.");
            return null;
        }

        ISelection selection = HandlerUtil.getCurrentSelection(event);
        // Starts as EMPTY so the wizard never gets null; a selection that is not structured is
        // ignored.
        IStructuredSelection structuredSelection = StructuredSelection.EMPTY;

        if (selection != null && selection instanceof IStructuredSelection) {
            structuredSelection = (IStructuredSelection) selection;
        }

        // Get parameters.
        String template = "";
        // Defaults to true when the parameter is absent; Boolean.parseBoolean gives true only for
        // "true" in any letter case, so "yes" or "1" become false.
        boolean system = true;
        Map map = event.getParameters();

        if (map != null && !map.isEmpty()) {
            if (map.containsKey("template")) {
                template = event.getParameter("template");
            }

            if (map.containsKey("system")) {
                system = Boolean.parseBoolean(event.getParameter("system"));
            }
        }

        openNewExpWizard(window.getWorkbench(), structuredSelection, event.getCommand().getId(), template, system);

        log.debug("end");

        return null;
    }

    private void openNewExpWizard(IWorkbench workbench, IStructuredSelection selection, String commandId, String template, boolean system) {

        NewExpWizard wizard = new NewExpWizard();

        wizard.setCommandId(commandId);

        // The system flag is applied only together with a non-empty template; otherwise both keep
        // the wizard's defaults.
        if (template != null && !template.isEmpty()) {
            wizard.setTemplate(template);
            wizard.setSystem(system);
        }

        // Must come after the setters, because init builds the page from the values set so far.
        wizard.init(workbench, selection);

        // Display.getCurrent() is null off the UI thread, so this method must run there; the
        // script entry arranges that.
        WizardDialog wd = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
        wd.create();
        Shell shell = wd.getShell();
        String str = Messages.WizardNewExpBasicPage_curWksParams;
        // Width is the label's byte count turned into pixels for the shell font, then doubled,
        // with 500 as the floor: if the conversion gives 210, the doubled 420 is below 500, so 500
        // is used. The height from create() is kept.
        int nbChar = str.getBytes().length;
        int width = SWTUtil.convertWidthInCharsToPixels(shell.getFont(), nbChar);
        width *= 2;
        shell.setSize(Math.max(500, width), shell.getSize().y);

        wd.open();
    }

    @WrapToScript(alias = "newexp")
    public void execute() {
        // Queues the work on the UI thread and returns at once, so a script thread never touches
        // widgets directly.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                
                //Get the current workbench
                IWorkbench workbench = null;
                // Any failure while reaching the active window is logged with its cause and ends
                // the call.
                try {
					workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getWorkbench();
                } catch (Exception e) {
                    log.error("Cannot reach the active workbench window.", e);
                    return;
                }
                // A null template skips setTemplate and setSystem, so the true passed here has no
                // effect.
                openNewExpWizard(workbench, StructuredSelection.EMPTY, INewExpConstants.NEWEXP_MENU_ID, null, true);
            }
        });
    }
}
