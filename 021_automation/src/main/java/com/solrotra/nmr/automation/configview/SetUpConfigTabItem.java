/*
 * Builds the configuration page for the external setup feature: a check box, a protocol combo and
 * three read-only path fields, each with a browse button. Every control starts from the value held
 * by the AutomationConfig singleton, and each user change writes the new value both to the
 * database through AutomationDBUtil and to that singleton, keeping the two in step. All widgets
 * are created in the constructor. After the page becomes the tab control, a mouse-move listener is
 * attached to every non-disposed descendant of the folder to record operator activity in
 * NmrGlobal.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.SWTUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class SetUpConfigTabItem extends ConfigTabItem {

    /**
     * Labels naming this page's place in the configuration tree. The getter returns this same
     * mutable list rather than a copy, so every caller shares it.
     */
    private static List<String> configTreePath = new ArrayList<String>(Arrays.asList(
            Messages.AutomationPrefDialogMenu_automation,
            Messages.SetUpConfigTabItem_External_setup));

    private Button ejectWhenDequeOver;

    public static List<String> getConfigTreePath() {
        return configTreePath;
    }

    public SetUpConfigTabItem(CTabFolder parent, int style) {
        super(parent, style);
        // The page composite is created as a child of the parent folder passed here.
        createSetupTableItem(parent);
    }

    private void createSetupTableItem(final CTabFolder folder) {
        Composite comp = new Composite(folder, SWT.NONE);
        // Three columns per row: label, field and browse button. Rows with only two controls give
        // the second one a span of 2 so it fills the row.
        GridLayout gropLayout = new GridLayout(3, false);
        gropLayout.marginHeight = 5;
        gropLayout.marginWidth = 5;
        gropLayout.horizontalSpacing = 5;
        gropLayout.verticalSpacing = 5;
        comp.setLayout(gropLayout);

        boolean useExternSetup = AutomationConfig.GetInstance().isUseExternSetup();
        // An empty label fills the first column so the check box lines up with the fields in the
        // second column.
        SWTUtil.createLabel(comp, "", new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        final Button useSetupBtn = new Button(comp, SWT.CHECK);
        useSetupBtn.setText(Messages.GeneralConfigTabItem_Use_extern_setup);
        useSetupBtn.setSelection(useExternSetup);
        useSetupBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        useSetupBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // The flag is stored in the database as the string "true" or "false", built by
                // concatenating with an empty string.
                AutomationConfig.GetInstance().setUseExternSetup(useSetupBtn.getSelection());
                AutomationDBUtil.updateAutomationGlobalConfig("useexternsetup", "" + useSetupBtn.getSelection());
            }
        });
        SWTUtil.createLabel(comp, Messages.GeneralConfigTabItem_Protocol, new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        final Combo protoComb = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        protoComb.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false, 2, 1));

        protoComb.setItems(new String[] { "Protocol 1.0", "Protocol 2.0" });
        // For a read-only combo, SWT only sets the text when it matches one of the two items, so
        // an unmatched stored value leaves nothing selected.
        protoComb.setText(AutomationConfig.GetInstance().getSetUpProtocol());

        protoComb.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                String protocolType = protoComb.getText();
                // Here the database is written before the singleton, the reverse of the check box
                // handler.
                AutomationDBUtil.updateAutomationGlobalConfig("setup_protocol", protocolType);
                AutomationConfig.GetInstance().setSetUpProtocol(protocolType);
            }
        });

        String setuppath = AutomationConfig.GetInstance().getSetuppath();
        SWTUtil.createLabel(comp, Messages.GeneralConfigTabItem_Extern_setup_Dir, new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        final Text setupDirectory = SWTUtil.createText(comp, SWT.BORDER, setuppath, new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // The tooltip shows the full path in case the field is too narrow, but it is set only here
        // and is not refreshed after browsing.
        setupDirectory.setToolTipText(setupDirectory.getText());
        setupDirectory.setEditable(false);
        Button setuppathBtn = new Button(comp, SWT.PUSH);
        setuppathBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        setuppathBtn.setText("...");
        setuppathBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                DirectoryDialog dialog = new DirectoryDialog(Display.getCurrent().getActiveShell());
                String rootPath = setupDirectory.getText();
                File filepath = new File(rootPath);
                // A missing configured directory is created on disk so the dialog can open in it.
                // This happens even if the user then cancels.
                if (!filepath.exists()) {
                    filepath.mkdirs();
                }
                dialog.setFilterPath(filepath.getAbsolutePath());
                String dir = dialog.open();
                // A null result means the dialog was cancelled, and nothing is changed.
                if (dir != null) {
                    // Each backslash becomes a forward slash, so C:\data\setup is stored as
                    // C:/data/setup.
                    dir = dir.replaceAll("\\\\", "/");
                    // Of the three path fields, only this one asks for confirmation before saving;
                    // the chosen directory is inserted into the message.
                    boolean result = MessageDialog.openQuestion(null, "Question",
                            String.format(IAutomationConstants.DIALOG_WARNING_MESSAGE_CONFIRM_TO_CHANGE_ROOT_DIR, dir));
                    if (result) {
                        AutomationDBUtil.updateAutomationGlobalConfig("setuppath", dir);
                        AutomationConfig.GetInstance().setSetuppath(dir);
                        setupDirectory.setText(dir);
                        // Moves the caret to the end so the tail of a long path stays visible.
                        setupDirectory.setSelection(dir.length());
                    }
                }
            }
        });

        String htmlsetupfile = AutomationConfig.GetInstance().getHtmlSetupFile();
        SWTUtil.createLabel(comp, Messages.GeneralConfigTabItem_Html_setup_file, new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        // The stored value is a directory, shown with "/setup.html" appended; a stored "C:/out" is
        // displayed as "C:/out/setup.html".
        final Text htmlsetupText = SWTUtil.createText(comp, SWT.BORDER, htmlsetupfile + "/setup.html",
                new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        htmlsetupText.setToolTipText(htmlsetupText.getText());
        htmlsetupText.setEditable(false);
        Button htmlFileBtn = new Button(comp, SWT.PUSH);
        htmlFileBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        htmlFileBtn.setText("...");
        htmlFileBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                DirectoryDialog dialog = new DirectoryDialog(Display.getCurrent().getActiveShell());
                String setuphtmlPath = htmlsetupText.getText();
                File filepath = new File(setuphtmlPath);
                // The parent of the displayed file is the configured directory, so that directory
                // is created if missing and used as the dialog's starting folder.
                if (!filepath.getParentFile().exists()) {
                    filepath.getParentFile().mkdirs();
                }
                dialog.setFilterPath(filepath.getParent());
                String dir = dialog.open();
                if (dir != null) {
                    dir = dir.replaceAll("\\\\", "/");
                    // Only the bare directory is saved; the file name is added back for display
                    // only.
                    AutomationDBUtil.updateAutomationGlobalConfig("html_setup_file", dir);
                    AutomationConfig.GetInstance().setHtmlSetupFile(dir);
                    dir = dir + "/setup.html";
                    htmlsetupText.setText(dir);
                }
            }
        });

        String htmlhistoryfile = AutomationConfig.GetInstance().getHtmlHistoryFile();
        SWTUtil.createLabel(comp, Messages.GeneralConfigTabItem_Html_hist_File, new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
        // Unlike the HTML setup field, this one shows the stored value unchanged.
        final Text htmlHistoryText = SWTUtil.createText(comp, SWT.BORDER, htmlhistoryfile, new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        htmlHistoryText.setToolTipText(htmlHistoryText.getText());
        htmlHistoryText.setEditable(false);
        Button htmlHistoryFileBtn = new Button(comp, SWT.PUSH);
        htmlHistoryFileBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        htmlHistoryFileBtn.setText("...");
        htmlHistoryFileBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                DirectoryDialog dialog = new DirectoryDialog(Display.getCurrent().getActiveShell());
                String historyhtmlPath = htmlHistoryText.getText();
                File filepath = new File(historyhtmlPath);
                if (!filepath.getParentFile().exists()) {
                    filepath.mkdirs();
                }
                // The dialog starts one level above the stored value, at its parent.
                dialog.setFilterPath(filepath.getParent());
                String dir = dialog.open();
                if (dir != null) {
                    dir = dir.replaceAll("\\\\", "/");
                    AutomationDBUtil
                            .updateAutomationGlobalConfig("html_history_file", dir);
                    AutomationConfig.GetInstance().setHtmlHistoryFile(dir);
                    htmlHistoryText.setText(dir);
                }
            }
        });

        // The listener walk starts at the folder rather than this page, so controls of other pages
        // already in the folder receive the listener too.
        setControl(comp);
        // Any mouse movement over the tab counts as operator activity
        addMouseListenerToAllChildren(folder, new MouseMoveListener() {
            @Override
            public void mouseMove(MouseEvent e) {
                // Records the wall-clock time in milliseconds of the latest movement.
                NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
            }
        });
    }

    /**
     * Depth-first walk that adds the same listener instance to every child and grandchild.
     * Disposed controls and their subtrees are skipped, and controls added after the walk do not
     * get the listener.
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
