/*
 * Shows one ExpData in a scrollable dialog with four tabbed editors, all built on a single
 * TabFolder and given the same ExpData instance. When OK is pressed, the acquisition editor is
 * checked first, then the tune and data-processing editors are updated, then the
 * instrument-control editor is checked. A non-empty message from either check is shown and keeps
 * the dialog open. Moving the mouse over any control inside the dialog area records the current
 * time as the last operator activity.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.common.system.NmrGlobal;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

public class EditParamsDialog extends Dialog {
    private TuneShimParamsTableItem tuneTableItem = null;
    private AcquParamsTableItem acquTableItem = null;
    private DataProcessTableItem dataProcessTableItem = null;
    private InstCtrlTableItem instCtrlTableItem = null;
    private ExpData data = null;
    /**
     * Upper limit in pixels for the dialog's initial height; content taller than this is reached
     * through the scroll bars instead.
     */
    private static final int MAX_HEIGHT = 600;

    public EditParamsDialog(Shell parentShell, ExpData expData) {
        super(parentShell);
        this.data = expData;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The scrolled wrapper is what lets the tabs stay usable once getInitialSize has cut the
        // height down to MAX_HEIGHT.
        final ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite.setAlwaysShowScrollBars(false);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL));

        final Composite comp = new Composite(scrolledComposite, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginTop = 5;
        layout.marginBottom = 5;
        layout.marginLeft = 5;
        layout.marginRight = 5;
        layout.horizontalSpacing = 5;
        layout.verticalSpacing = 5;
        comp.setLayout(layout);

        TabFolder folder = new TabFolder(comp, SWT.NONE);
        folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // The four editors receive the same ExpData passed to the constructor, and okPressed later
        // calls into each of these fields, so they must be created here before OK can be pressed.
        acquTableItem = new AcquParamsTableItem(folder, data);
        tuneTableItem = new TuneShimParamsTableItem(folder, data);
        dataProcessTableItem = new DataProcessTableItem(folder, data);
        instCtrlTableItem = new InstCtrlTableItem(folder, data);

        scrolledComposite.setContent(comp);
        // The minimum size is the content's preferred size, so scroll bars appear as soon as the
        // viewport becomes smaller than it; the resize listener recomputes it so the scroll range
        // follows the current preferred size.
        scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        scrolledComposite.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            }
        });

        // Registered after all tabs exist because the walk only reaches controls present at this
        // moment; controls created later receive no listener.
        addMouseListenerToAllChildren(comp, new MouseMoveListener() {
            @Override
            public void mouseMove(MouseEvent e) {
                NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
            }
        });

        return comp;
    }

    @Override
    protected Point getInitialSize() {
        // Only the height is capped: a default of 800 wide by 750 high becomes 800 by 600, while
        // 800 by 450 is returned unchanged.
        Point size = super.getInitialSize();
        if (size.y > MAX_HEIGHT) {
            size.y = MAX_HEIGHT;
        }
        return size;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.AutomationParamDialog_title);
    }

    @Override
    protected void okPressed() {
        // If this check returns a message, nothing else runs and the dialog stays open. The tune
        // and data-processing updates always run before the instrument-control check, so a failure
        // in that check leaves them already applied while the dialog stays open.
        String msg = acquTableItem.checkAndSave();
        if (!msg.isEmpty()) {
            MessageDialog.openInformation(getShell(), Messages.AutomationParamDialog_info_title, msg);
            return;
        }
        tuneTableItem.updateExpData();
        dataProcessTableItem.updateExpData();

        msg = instCtrlTableItem.checkAndSave();
        if (!msg.isEmpty()) {
            MessageDialog.openInformation(getShell(), Messages.AutomationParamDialog_info_title, msg);
            return;
        }
        super.okPressed();
    }

    /**
     * Depth-first walk that adds the listener to every descendant but not to the composite passed
     * in; a disposed control is skipped together with its whole subtree.
     */
    private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener) {
        for (Control child : comp.getChildren()) {
            if (!child.isDisposed()) {
                child.addMouseMoveListener(mouseMoveListener);
                if (child instanceof Composite) {
                    addMouseListenerToAllChildren((Composite) child, mouseMoveListener);
                }
            }
        }
    }
}
