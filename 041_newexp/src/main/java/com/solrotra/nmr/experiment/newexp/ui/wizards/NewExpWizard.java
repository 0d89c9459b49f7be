/*
 * Collects settings for a new experiment and saves it through the inherited SaveExpWizard
 * machinery. Callers set the command id, template, system flag and copy-parameter path first,
 * because init builds a NewExpWizardPage from those field values; setters called afterwards do not
 * reach the page. On finish, a solvent that differs from the global one is first offered to the
 * ISampleCommand OSGi service, whose status can cancel the finish; then the page's workspace is
 * handed to the inherited save. After a save, refreshAndShow broadcasts a NEW_EXPERIMENT change
 * and queues the open-editor command, while createExpAtBackground schedules the save without the
 * dialog.
 */
package com.solrotra.nmr.experiment.newexp.ui.wizards;

import com.solrotra.nmr.common.interfaces.ISampleCommand;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.common.ui.wizards.SaveExpWizard;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.experiment.newexp.Activator;
import com.solrotra.nmr.experiment.newexp.util.Messages;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.navigator.common.util.NMRDataChangeListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class NewExpWizard extends SaveExpWizard {

    private Logger             log;
    /**
     * EMPTY until init receives a non-null selection.
     */
    private IStructuredSelection selection;
    private String             commandId;
    private String             template;
    private boolean            system;
    private String             filePathForCopyParam;

    public NewExpWizard() {
        super();
        log = LoggerFactory.getLogger(getClass());
        selection = StructuredSelection.EMPTY;
        commandId = "";
        template = "";
        system = true;
        filePathForCopyParam = "";
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        if (selection != null) {
            this.selection = selection;
        }
        // Builds the inherited page field; every method below that casts page needs init to have
        // run first.
        page = new NewExpWizardPage(this.selection, commandId, template, system, filePathForCopyParam);

        setNeedsProgressMonitor(true);
        setWindowTitle(Messages.NewExpWizard_windowTitle);
        page.setTitle(Messages.WizardNewExpBasicPage_title);
        page.setDescription(Messages.WizardNewExpBasicPage_description);
    }

    @Override
    public boolean performFinish() {
        String solvent = ((NewExpWizardPage) page).getSolvent();
        String globalSolvent = NmrGlobal.getInstance().getSolvent();
        // The service is asked only when the page's solvent differs from the global one.
        if (!solvent.equals(globalSolvent)) {
            int status = updateSystemSolvent(solvent);
            // Status 2 or -1 returns false and keeps the wizard open. Any other value lets the
            // finish go on, including the 1 returned when no service is found or the solvent is
            // empty.
            if (status == 2
                    || status == -1) {
                return false;
            }
        }
        // The workspace is read from the page only now, so edits made on the page up to Finish are
        // included.
        setWorkSpace(((NewExpWizardPage) page).getWorkSpace());
        return super.performFinish();
    }

    /**
     * Returns 1 by default and on every path that cannot reach the service; a call that throws is
     * logged and also yields 1.
     */
    private int updateSystemSolvent(String solvent) {
        int status = 1;
        if (solvent != null && !solvent.isEmpty()) {
            ServiceReference ref = Activator.getContext().getServiceReference(
                    ISampleCommand.class.getName());
            if (ref == null) {
                log.error("ISampleCommand is null");
                return status;
            }
            ISampleCommand service = (ISampleCommand) Activator.getContext()
                    .getService(ref);
            if (service == null) {
                log.error("ISampleCommand service is null");
                // Each path that obtained the service releases the reference before returning.
                Activator.getContext().ungetService(ref);
                return status;
            }
            try {
                status = service.promptUpdateSystemSolvent(solvent, 0);
            } catch (Exception e) {
                log.error("the solvent is invalid: " + e.getMessage());
            }
            Activator.getContext().ungetService(ref);
            return status;
        } else {
            log.error("the solvent is null or empty");
            return status;
        }

    }

    @Override
    protected void refreshAndShow(final NmrDataID id) {
        // Listeners are notified synchronously with the id as the new value, before the editor
        // command is queued.
        NMRDataChangeListener.getInstance().firePropertyChange(
                NMRDataChangeListener.NEW_EXPERIMENT, null, id);
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                executeOpenEditorCommand(id);
            }
        });
    }

    /**
     * Passes the id in the event's parameter map, keyed by the NmrDataID class name. A missing
     * window, page, part or command throws, and any failure is logged without its cause and
     * dropped.
     */
    protected void executeOpenEditorCommand(NmrDataID id) {
        log.debug("Open: " + id.filePath + "/" + id.treePath);
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(NmrDataID.class.getName(), id);

            IWorkbenchSite site = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getActivePage()
                    .getActivePart().getSite();
            ICommandService commandService = site
                    .getService(ICommandService.class);

            commandService.getCommand(
                    "com.solrotra.nmr.process.diagram.commands.openeditor2").executeWithChecks(
                    new ExecutionEvent(null, map, null, null));
        } catch (Exception e) {
            log.error("Open the new experiment error.");
        }
    }

    public String getCommandId() {
        return commandId;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    /**
     * newFilePath is inherited; createExpAtBackground sets it after a successful destination
     * check.
     */
    public String getNewFilePath() {
        return newFilePath;
    }

    public String getFilePathForCopyParam() {
        return filePathForCopyParam;
    }

    public void setFilePathForCopyParam(String filePathForCopyParam) {
        this.filePathForCopyParam = filePathForCopyParam;
    }

    /**
     * Returns null until init has built the page.
     */
    public WorkSpace buildWorkSpace() {
        if (page != null) {
            return ((NewExpWizardPage) page).buildWorkSpace();
        }

        return null;
    }

    public void setGetProbe(boolean getProbe) {
        if (page != null) {
            ((NewExpWizardPage) page).setGetProbe(getProbe);
        }
    }

    /**
     * Requires init to have built the page.
     */
    public void setCopyParams(boolean copyParams) {
        ((NewExpWizardPage) page).setCopyParams(copyParams);
    }

    /**
     * Create new experiment at background.
     *
     * @param filePath the file path the experiment will be saved to
     * @return true if the save job was scheduled, false if the destination
     *         check fails.
     */
    public boolean createExpAtBackground(String filePath) {
        // The first occurrence of the username followed by a slash is removed anywhere in the
        // canonical path, matched literally through Pattern.quote. For user u1, "u1/exp/a" becomes
        // "exp/a", which is then resolved under wksRoot.
        filePath = Util.getCanonicalPath(filePath);
        filePath = filePath.replaceFirst(Pattern.quote(NmrUser.username + "/"), "");
        File destNmrfile = new File(NmrUser.wksRoot, filePath);
        if (checkDest(destNmrfile)) {
            newFilePath = destNmrfile.getAbsolutePath();
            // The data id keeps the relative path with tree path "/". The save uses whatever
            // workspace the wizard holds at this point, since performFinish is not called on this
            // path.
            scheduleSaveExpJob(destNmrfile, new NmrDataID(filePath,
                    "/"), getWorkSpace());
            return true;
        } else {

            return false;
        }
    }

}
