/*
 * Command handler that, after a permission check, opens either the absolute-mode tune views or the
 * STM view, depending on the tune group's isabsolutemode parameter, closing the other set first.
 */
package com.solrotra.nmr.instrument.tune.handler;

import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.tune.language.Messages;
import com.solrotra.nmr.instrument.tune.view.ViewsUtil;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.slf4j.Logger;

public class TuneHandler extends AbstractHandler implements INMRGuideProcess {

    Logger log = LoggerFactory.getLogger(TuneHandler.class);

    public TuneHandler() {

        super();

    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        try {

            // A user without the "Tuning Control" permission gets the permission text in the log,
            // the UI log and a warning dialog, and no view changes.
            if (!UserPermissionsUtil.hasPermissions("Tuning Control")) {
                log.warn(UserPermissionsUtil.getPermisLog());
                UILogs.warn(UserPermissionsUtil.getPermisLog());
                MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
                return null;
            }

            // Read on each execution, so changing the parameter changes which views the next call
            // opens.
            int isabsolutemode = SysParameters.getInstance().getParameter("tune", "isabsolutemode").getIntValue();

            // 1 selects the absolute-mode tune views; the STM views are closed first so only one
            // set is shown.
            if (isabsolutemode == 1) {

                ViewsUtil.closeSTMView();
                ViewsUtil.closeSTMDisplayView();

                ViewsUtil.showTuneView();
                ViewsUtil.showTuneDisplayView();

            } else if (isabsolutemode == 0) {

                // 0 selects STM mode: both tune views are closed and only the STM view is opened,
                // not its display view.
                ViewsUtil.closeTuneView();
                ViewsUtil.closeTuneDisplayView();

                ViewsUtil.showSTMView();

            } else {

                // Any other value is reported as a probe-head configuration problem, and no view
                // changes.
                NMRLog.error(Messages.TuneHandler_Error_Failed_Open_TuneView_Check_Probehead_Config);

            }

        } catch (Exception e) {

            // Exceptions from the parameter lookup or the view calls are logged by message only,
            // and execute still returns null.
            log.error(e.getMessage());

        }

        return null;
    }

    @Override
    public void execute() {
        try {
            // The guide-process entry point reuses the command path with a null event, which
            // execute never reads.
            execute(null);
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

}
