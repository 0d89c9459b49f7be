/*
 * Sends TempManager requests for the temperature parameters and the warning message when
 * constructed. Once the dialog area is built, a background thread polls until every entry in
 * TempManager's parameter status map is true or about 3 seconds pass. Either way, unless the user
 * closed the dialog first, the thread hands over to the UI thread, which closes this dialog and
 * opens TempControlDialog. Both the thread and the UI runnable check the volatile isStopThread
 * flag, which close sets.
 */
package com.solrotra.nmr.instrument.temperature.dialog;

import com.solrotra.nmr.instrument.temperature.exp.TempManager;
import com.solrotra.nmr.instrument.temperature.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.Collection;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;

/**
 * Shows an initializing message while the temperature parameters are requested,
 * then opens the temperature control dialog.
 */
public class InitializationDialog extends Dialog {

    private static Logger log = LoggerFactory.getLogger(InitializationDialog.class);
    private Thread thread = null;

    /**
     * Volatile because close sets it on the UI thread while the polling thread reads it.
     */
    private volatile boolean isStopThread = false;

    public InitializationDialog(Shell parentShell) {
        super(parentShell);
        // A failed request is only logged; the dialog still opens, and the polling runs until its
        // limit.
        if (!TempManager.getInstance().askTempParams()) {
            log.error("faile to askTempParams");
        }
        if (!TempManager.getInstance().askWarningMessage()) {
            log.error("faile to askTempWarningInformation");
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        parent.getShell().setText(Messages.TempDialog_title_temp_control);

        Composite composite = new Composite(parent, 4);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginTop = 10;
        gridLayout.marginLeft = 10;
        gridLayout.marginRight = 10;
        gridLayout.numColumns = 3;
        gridLayout.makeColumnsEqualWidth = true;
        composite.setLayout(gridLayout);
        Label lb = new Label(composite, SWT.NONE);
        lb.setText(Messages.TempInitDialog_Initializing);

        init();

        return parent;
    }

    private void init() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int times = 0;
                while (true) {
                    // times runs from 0 to 30 here, giving at most 31 checks, each followed by a
                    // 100 ms sleep, about 3.1 s in all. An empty status map counts as done after
                    // the first sleep.
                    if (times++ <= 30) {
                        boolean initResult = true;
                        final Collection<Boolean> values = TempManager.getInstance().getParamsStatusMap().values();
                        for (Boolean value : values) {
                            initResult = initResult && value;
                            if (!initResult) {
                                break;
                            }
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            log.error("Thread.sleep(100) failed");
                        }
                        if (initResult) {
                            log.debug("all temp setting value has update,next step");
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (isStopThread) {
                    log.debug("user closed initDialog");
                } else {
                    // times passes 30 on timeout, and also when the last check succeeds. It
                    // changes only the log text; the control dialog opens in both cases.
                    if (times <= 30) {
                        log.debug("init times<=30,open tempctroller dialog");
                    } else {
                        log.debug("init times>30,open tempctroller dialog");
                    }
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread, since the user may close the dialog
                            // after the thread's check but before this runs. getShell returns null
                            // once the dialog has closed.
                            if (isStopThread || getShell() == null) {
                                log.debug("user closed initDialog");
                                return;
                            }
                            close();
                            new TempControlDialog(null).open();
                        }
                    });
                }
            }
        });

        thread.start();

    }

    @Override
    protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
        // Returning null leaves the button bar without OK and Cancel buttons.
        return null;
    }

    @Override
    public boolean close() {
        if (thread != null && thread.isAlive()) {
            isStopThread = true;
        }
        return super.close();
    }

    @Override
    protected int getShellStyle() {
        // Without SWT.CLOSE the title bar offers no close box, only minimize.
        return SWT.APPLICATION_MODAL | SWT.TITLE | SWT.MIN;
    }

    protected Point getInitialSize() {
        return new Point(300, 150);
    }

}
