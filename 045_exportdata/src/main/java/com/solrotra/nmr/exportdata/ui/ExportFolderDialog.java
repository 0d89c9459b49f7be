/*
 * Shows a modal SWT dialog that collects a navigator folder, a destination directory and an export
 * format, then checks each .nmr file under the folder against what already sits at its
 * destination. createContents builds the widgets through createDialogArea and then runs init,
 * which restores the last saved choices and sets the OK button state. Every edit to a text field
 * or the combo goes through modifyText, which copies the widget value into a field and rechecks
 * OK. okPressed turns the workspace path into a file-system path, walks the tree and asks about
 * each collision. Settings are saved and the dialog closes only when every file passes; callers
 * then read the results through the getters.
 */
package com.solrotra.nmr.exportdata.ui;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.DataVendor;
import com.solrotra.nmr.common.system.AutomationUser;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.dialogs.ContainerSelectionDialog;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.util.RegExp;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.exportdata.Activator;
import com.solrotra.nmr.exportdata.language.Messages;
import com.solrotra.nmr.exportdata.utils.ExportUtils;
import com.solrotra.nmr.io.extender.helper.ExportParty3Manager;
import com.solrotra.nmr.io.extender.helper.ExportWnmrManager;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.internal.resources.Folder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

/**
 * Dialog for exporting the data of a navigator folder.
 *
 * @ClassName: ExportFolderDialog
 */
public class ExportFolderDialog extends Dialog implements VerifyListener, ModifyListener {

    Logger log = LoggerFactory.getLogger("DataIO");

    /**
     * Combo labels; changeTypeToEnum maps each one back to a DataVendor by exact trimmed match, so
     * changing one of these strings also changes which saved vendor and which combo item match.
     */
    public static final String WNMR = "SpinStudioJ";
    public static final String BRUKER = "Data format B";
    public static final String SPINSTUDIO = "SpinStudio";
    public static final String VARIAN = "Data format A";
    public static final String CSV = "CSV File(*.csv)";
    public static final String TXT = "TXT File(*.txt)";

    /**
     * Navigator the editing box.
     */
    private Text folderText = null;
    /**
     * Save the path corresponding to the edit box.
     */
    private Text saveDirText = null;
    /**
     * The drop-down menu corresponds to the label.
     */
    private Label typeLabel = null;
    /**
     * Drop-down.
     */
    private Combo typeCombo = null;

    private Label typeSpacer = null;

    private Label dataOptionLabel = null;

    private Composite dataOptionComposite = null;

    private Label dataOptionSpacer = null;

    private Button specButton = null;

    private Button fidButton = null;

    /**
     * Workspace path of the source folder, kept in step with folderText by modifyText; okPressed
     * strips a leading slash from it.
     */
    private String folderDir = "";

    /**
     * File-system path of the source folder, written by okPressed from folderDir before the
     * existence check.
     */
    private String selectDirPath = "";

    /**
     * Trimmed destination directory, copied from saveDirText by modifyText and used to seed the
     * directory browser.
     */
    private String saveDir = "";
    /**
     * Data type.
     */
    private CommonStruct.DataVendor dataVendor = CommonStruct.DataVendor.SPINSTUDIOJ;

    /**
     * Spec starts checked and Fid unchecked; the checkbox listeners keep at least one of the two
     * true.
     */
    private boolean exportSpec = true;

    private boolean exportFid = false;

    /**
     * When false, init hides the type row, restoreDialogSettings forces the WNMR label, and
     * saveDialogSettings writes no vendor.
     */
    private boolean dataTypeVisible = true;

    /**
     * The XML state file sits in the plug-in state location; it is resolved when the dialog is
     * constructed and read during init, so setStatefile only affects loading if it is called
     * before the dialog opens.
     */
    private File statefile = Activator.getDefault().getStateLocation()
            .append("export_dialog_state.xml").toFile();

    /**
     * Created by the first load or save and reused, so a save writes back every key loaded from
     * the state file.
     */
    private IDialogSettings settings = null;

    /**
     * Title.
     */
    private String title = "";

    /**
     * Judge whether the command comes from the automation navigator.
     */
    private boolean isAutomationNavigattor = false;

    /**
     * Constructor method.
     *
     * @param parentShell Parent window.
     */
    public ExportFolderDialog(Shell parentShell, String title) {
        super(parentShell);
        // Modal, resizable and maximizable; every constructor ends up applying this same style.
        setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL | getDefaultOrientation());
        this.title = title;
    }

    /**
     * Constructor method.
     *
     * @param parentShell Parent window.
     */
    public ExportFolderDialog(Shell parentShell, String title, boolean isAutomationNavigattor) {
        super(parentShell);
        setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL | getDefaultOrientation());
        this.title = title;
        this.isAutomationNavigattor = isAutomationNavigattor;
    }

    /**
     * Constructor method.
     *
     * @param parentShell Parent window.
     * @param title       Title of dialog.
     * @param dataVendor  Data Type.
     */
    public ExportFolderDialog(Shell parentShell, String title, boolean dataTypeVisible,
                              DataVendor dataVendor) {
        // Delegates to the two-argument constructor, so isAutomationNavigattor stays false and the
        // folder is seeded from the regular navigator selection.
        this(parentShell, title);
        this.dataTypeVisible = dataTypeVisible;
        this.dataVendor = dataVendor;
    }

    @Override
    protected Control createContents(Composite parent) {
        // init has to run after super.createContents, because updateOkButtonStatus calls
        // getButton(OK_ID), and that button exists only once the button bar has been built.
        Composite composite = (Composite) super.createContents(parent);
        init();
        return composite;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setFont(parent.getFont());

        // Three columns (label, field, button or spacer), so each row added by the create methods
        // must fill exactly three cells or the later rows shift.
        GridLayout gl = new GridLayout(3, false);
        gl.marginWidth = 5;
        gl.marginHeight = 5;
        gl.verticalSpacing = 5;
        gl.horizontalSpacing = 5;

        composite.setLayout(gl);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        createSelectFolder(composite);
        createSaveDir(composite);
        createExpGroup(composite);

        // An empty row that spans all three columns below the option rows.
        Composite comp1 = new Composite(composite, SWT.NONE);
        GridLayout gl1 = new GridLayout(1, false);
        gl1.marginWidth = 0;
        gl1.marginHeight = 0;
        gl1.verticalSpacing = 0;
        gl1.horizontalSpacing = 0;
        comp1.setLayout(gl1);
        comp1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
        return composite;
    }

    /**
     * create folder selection control.
     *
     * @param parent
     */
    private void createSelectFolder(Composite parent) {
        TreeSelection s = null;
        // Picks which navigator's current selection seeds the folder field.
        if (isAutomationNavigattor) {
            s = (TreeSelection) SelectionUtil.getAutoSelection();
        } else {
            s = (TreeSelection) SelectionUtil.getSelection();
        }
        IPath path = null;
        if (s != null) {
            TreePath[] trees = s.getPaths();
            if (trees.length > 0) {
                // Only the last segment of the first selected tree path is used, and only a
                // workspace Folder fills the field; anything else leaves it empty and OK disabled
                // until the user browses.
                Object o = trees[0].getLastSegment();
                if (o instanceof Folder) {
                    path = ((Folder) o).getFullPath();
                }
            }
        }
        SWTUtil.createLabel(parent, Messages.ExportDialog_selectDirLabel, null); //$NON-NLS-1$
        folderText = SWTUtil.createText(parent, SWT.BORDER | SWT.READ_ONLY, "", null); //$NON-NLS-1$
        // folderDir is set directly here because the modify listener is attached only afterwards,
        // so this setText does not reach modifyText.
        if (path != null) {
            folderText.setText(path.toString());
            folderDir = path.toString();
        }
        // From here on, a Browse result written into the read-only field reaches folderDir through
        // modifyText.
        folderText.addModifyListener(this);

        Button openFolder = SWTUtil.createButton(parent, SWT.PUSH, Messages.ExportDialog_browseButton, null);//$NON-NLS-1$
        openFolder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The container chooser opens at the folder currently shown in the field.
                ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(),
                        Messages.ExportDialog_selectDialog_title, Messages.ExportDialog_selectDialog_message,
                        folderText.getText().trim()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                if (dialog.open() == IDialogConstants.OK_ID) {
                    folderText.setText(dialog.getResultPath());
                }
            }
        });
    }

    /**
     * create save diretory control.
     *
     * @param parent
     */
    private void createSaveDir(Composite parent) {
        SWTUtil.createLabel(parent, Messages.ExportDialog_saveDirLabel, null);//$NON-NLS-1$
        saveDirText = SWTUtil.createText(parent, SWT.BORDER, null, null);
        saveDirText.addModifyListener(this);

        Button dirButton = SWTUtil.createButton(parent, SWT.PUSH, Messages.ExportDialog_browseButton, null);//$NON-NLS-1$
        dirButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
                directoryDialog.setText(Messages.ExportDialog_directoryDialog_title);//$NON-NLS-1$
                directoryDialog.setMessage(Messages.ExportDialog_directoryDialog_message);//$NON-NLS-1$
                // The browser starts at the current destination, or at C:/ when none has been
                // entered yet.
                if (!getSaveDir().isEmpty()) {
                    directoryDialog.setFilterPath(getSaveDir()); //$NON-NLS-1$
                } else {
                    directoryDialog.setFilterPath("C:/"); //$NON-NLS-1$
                }
                String dir = directoryDialog.open();
                // A null result means the user cancelled, and the field is left as it was.
                if (dir != null) {
                    saveDirText.setText(dir);
                }
            }
        });
    }

    /**
     * create export data group.
     *
     * @param parent
     */
    private void createExpGroup(Composite parent) {
        typeLabel = SWTUtil.createLabel(parent, Messages.ExportDialog_dataTypeCombo,
                new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
        // The items depend on which writers are registered; CSV and TXT are always added last.
        typeCombo = SWTUtil.createCombo(parent, SWT.DROP_DOWN | SWT.BORDER | SWT.READ_ONLY, getTypeComboItems(),
                new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        // The first item is the default; the listener is attached after this call, and the vendor
        // for the visible type row is recomputed from the combo text in restoreDialogSettings.
        typeCombo.select(0);
        typeCombo.addModifyListener(this);
        // Fills the third column of the type row.
        typeSpacer = new Label(parent, SWT.NONE);
        GridData typeSpacerGd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        typeSpacerGd.minimumWidth = 1;
        typeSpacer.setLayoutData(typeSpacerGd);
        createDataOptionButtons(parent);
    }

    private void createDataOptionButtons(Composite parent) {
        // An empty label that keeps column one of the option row, so the checkboxes line up under
        // the combo.
        dataOptionLabel = SWTUtil.createLabel(parent, "",
                new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
        dataOptionComposite = new Composite(parent, SWT.NONE);
        GridLayout optionLayout = new GridLayout(2, false);
        optionLayout.marginWidth = 0;
        optionLayout.marginHeight = 0;
        optionLayout.verticalSpacing = 0;
        optionLayout.horizontalSpacing = 10;
        dataOptionComposite.setLayout(optionLayout);
        dataOptionComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));

        specButton = new Button(dataOptionComposite, SWT.CHECK);
        specButton.setText("Spec");
        specButton.setSelection(exportSpec);
        specButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        fidButton = new Button(dataOptionComposite, SWT.CHECK);
        fidButton.setText("Fid");
        fidButton.setSelection(exportFid);
        fidButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        dataOptionSpacer = new Label(parent, SWT.NONE);
        GridData spacerGd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        spacerGd.minimumWidth = 1;
        dataOptionSpacer.setLayoutData(spacerGd);

        specButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Unchecking the last checked box re-checks it. Example: Spec on, Fid off, and the
                // user unticks Spec; both are now off, so Spec is re-ticked and exportSpec stays
                // true.
                if (!specButton.getSelection() && !fidButton.getSelection()) {
                    specButton.setSelection(true);
                }
                exportSpec = specButton.getSelection();
            }
        });

        fidButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Same rule as the Spec listener, with the two roles swapped.
                if (!fidButton.getSelection() && !specButton.getSelection()) {
                    fidButton.setSelection(true);
                }
                exportFid = fidButton.getSelection();
            }
        });

        // The Spec/Fid row starts hidden and appears only when a CSV or TXT format is chosen.
        setDataOptionVisible(false);
    }

    private void setDataOptionVisible(boolean visible) {
        // Changes all three cells of the option row together so the grid stays aligned; callers
        // lay out the parent again afterwards.
        SWTUtil.setVisible(dataOptionLabel, visible);
        SWTUtil.setVisible(dataOptionComposite, visible);
        SWTUtil.setVisible(dataOptionSpacer, visible);
    }

    @Override
    public void modifyText(ModifyEvent e) {
        Object source = e.getSource();
        // The field is chosen by event source; each branch stores the trimmed text or the mapped
        // vendor.
        if (source.equals(folderText)) {
            setFolderText(folderText.getText().trim());
        } else if (source.equals(saveDirText)) {
            setSaveDir(saveDirText.getText().trim());
        } else if (source.equals(typeCombo)) {
            dataVendor = changeTypeToEnum(typeCombo.getText());
            // The Spec/Fid row applies only to CSV and TXT, and laying out the parent again lets
            // the shown or hidden row take or give up its space.
            setDataOptionVisible(dataVendor == DataVendor.CSV || dataVendor == DataVendor.TXT);
            Composite parent = typeCombo.getParent();
            if (parent != null) {
                parent.layout();
            }
        }
        // Runs after every kind of edit, so the OK button tracks the newly stored field.
        updateOkButtonStatus();
    }

    @Override
    public void verifyText(VerifyEvent e) {
    }

    /**
     * Specify the initial size of the dialog box when it pops up.
     */
    @Override
    protected Point getInitialSize() {
        Point size = super.getInitialSize();
        // The dialog opens at least 300 by 105 dialog units, and larger if its content asks for
        // more.
        int width = convertHorizontalDLUsToPixels(300);
        int height = convertVerticalDLUsToPixels(105);
        size.x = Math.max(size.x, width);
        size.y = Math.max(size.y, height);
        return size;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);//$NON-NLS-1$
    }

    protected void init() {
        // Hiding comes first so that restoreDialogSettings, which checks the same flag, forces the
        // WNMR label on the hidden combo.
        if (!isDataTypeVisible()) {
            hideDataTypeGroup();
        }
        // OK state is checked once the saved settings are restored. Text set by
        // restoreDialogSettings also goes through modifyText, which rechecks it.
        restoreDialogSettings();
        updateOkButtonStatus();
    }

    @Override
    protected void okPressed() {
        // Stripping the leading slash makes a workspace path such as /name/proj/exp begin with the
        // user-name segment that the replacements below look for.
        if (folderDir.startsWith("/")) {
            folderDir = folderDir.substring(1);
        }

        // Automation folders map to the automation data directory. Example: with
        // AutomationUser.username "u" and folderDir "Automation-u/run1", the text "Automation-u"
        // is replaced by AutomationUser.dataDir, giving dataDir + "/run1". Pattern.quote and
        // quoteReplacement make the name and the path literal, so regex characters or backslashes
        // in them are not interpreted.
        if (folderDir.startsWith("Automation-")) {
            selectDirPath = folderDir.replaceFirst(Pattern.quote("Automation-" + AutomationUser.username), Matcher.quoteReplacement(AutomationUser.dataDir));
        } else {
            // Other folders have the first occurrence of NmrUser.username, wherever it appears,
            // replaced by the workspace root.
            selectDirPath = folderDir.replaceFirst(Pattern.quote(NmrUser.username), Matcher.quoteReplacement(NmrUser.wksRoot));
        }
        // A missing source is only logged; the method returns without a message box and the dialog
        // stays open.
        if (!new File(selectDirPath).exists()) {
            NMRLog.error("Source directory is invalid: " + selectDirPath);
            return;
        }
        // Relative paths are taken from the source folder's parent, so the folder's own name is
        // recreated under the destination; a path with no parent is used as it is.
        String selectDirPartnt = new File(selectDirPath).getParent();
        if (selectDirPartnt == null) {
            selectDirPartnt = new File(selectDirPath).getPath();
        }
        // Only files are listed (isAddDirectory is false), as absolute paths from every depth.
        List<String> allFilePath = getAllFile(selectDirPath, false);
        String destDirPath = getSaveDir();
        setSaveDir(destDirPath);

        for (String originalFile : allFilePath) {
            // Only .nmr files are checked. Example: source /ws/proj/exp, parent /ws/proj, file
            // /ws/proj/exp/a/1.nmr gives dirName /exp/a/1.nmr and destination dest/exp/a/1.nmr;
            // the vendor check then gets the directory dest/exp/a and the name 1.nmr.
            if (!originalFile.endsWith(".nmr")) {
                continue;
            }
            //Generate multi-layer directory
            String dirName = originalFile.startsWith(selectDirPartnt) ? originalFile.substring(selectDirPartnt.length()) : originalFile;
            File destFile = new File(destDirPath, dirName);
            // The first file whose destination directory fails the check stops the whole OK with
            // an error, and the dialog stays open.
            if (isDestInvalid(destFile.getParentFile())) {
                MessageDialog.openError(getShell(),
                        Messages.ExportDialog_messageDialog_title,
                        Messages.ExportDialog_messageDialog_invalidSaveDir);
                return;
            }
            //Check whether the file already exists in the destination
            if (!canExport(destFile.getParentFile(), destFile.getName())) {
                return;
            }
        }
        // Settings are persisted only after every file has passed, right before the dialog closes
        // with OK.
        saveDialogSettings(statefile);
        super.okPressed();
    }

    /**
     * Recursively get all files in the directory.
     *
     * @param directoryPath    Directory path.
     * @param isAddDirectory   Whether to add the directory name.
     */
    public List<String> getAllFile(String directoryPath, boolean isAddDirectory) {
        // Returns an empty list when the path is a file or does not exist; otherwise it recurses
        // depth-first, in the order that listFiles returns entries, adding directory paths only
        // when isAddDirectory is true.
        List<String> list = new CopyOnWriteArrayList<String>();
        File baseFile = new File(directoryPath);
        if (baseFile.isFile() || !baseFile.exists()) {
            return list;
        }

        File[] files = baseFile.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                if (isAddDirectory) {
                    list.add(file.getAbsolutePath());
                }
                list.addAll(getAllFile(file.getAbsolutePath(), isAddDirectory));
            } else {
                list.add(file.getAbsolutePath());
            }
        }
        return list;
    }

    private boolean canExport(File destDir, String fileName) {
        // Each vendor checks the file or directory layout its writer will produce. SPINSTUDIO and
        // BRUKER share one layout, and UNDEFINED falls to default and passes, although OK is
        // disabled for it anyway.
        switch (getDataVendor()) {
            case SPINSTUDIOJ:
                return canExportWnmr(destDir, fileName);
            case SPINSTUDIO:
                return canExportBs(destDir, fileName);
            case BRUKER:
                return canExportBs(destDir, fileName);
            case VARIAN:
                return canExportVarian(destDir, fileName);
            case CSV:
                return canExportCSV(destDir, fileName);
            case TXT:
                return canExportTXT(destDir, fileName);
            default:
                return true;
        }
    }

    private boolean canExportCSV(File destDir, String fileName) {
        //Determine if the export file already exists
        if (!fileName.endsWith(".csv")) {
            fileName += ".csv";
        }
        File csvfile = new File(destDir, fileName);
        if (!csvfile.exists()) {
            return true;
        } else {
            if (openExitWarningDialog(csvfile) == SWT.YES) {
                csvfile.delete();
                return true;
            } else {
                return false;
            }
        }
    }

    private boolean canExportTXT(File destDir, String fileName) {
        //Determine if the export file already exists
        if (!fileName.endsWith(".txt")) {
            fileName += ".txt";
        }
        File txtfile = new File(destDir, fileName);
        if (!txtfile.exists()) {
            return true;
        } else {
            if (openExitWarningDialog(txtfile) == SWT.YES) {
                txtfile.delete();
                return true;
            } else {
                return false;
            }
        }
    }

    private boolean canExportWnmr(File destDir, String fileName) {
        //Determine if the export file already exists
        if (!fileName.endsWith(".nmr")) {
            fileName += ".nmr";
        }
        File nmrfile = new File(destDir, fileName);
        if (!nmrfile.exists()) {
            return true;
        } else {
            if (openExitWarningDialog(nmrfile) == SWT.YES) {
                nmrfile.delete();
                return true;
            } else {
                return false;
            }
        }
    }

    private boolean canExportBs(File destDir, String fileName) {
        // Cuts at the first dot, so sample.nmr becomes sample and a.b.nmr becomes a; the target
        // layout is destDir/name/1.
        if (fileName != null && fileName.endsWith(".nmr")) {
            fileName = fileName.substring(0, fileName.indexOf("."));
        }
        File expNameFile = new File(destDir, fileName);
        if (!expNameFile.exists()) {
            return true;
        }

        // A plain file where the experiment directory should go needs confirmation, and its
        // deletion result becomes the answer.
        if (expNameFile.isFile()) {
            if (openNotDirDialog(expNameFile) == SWT.YES) {
                return ExportUtils.deleteFile(expNameFile);
            } else {
                return false;
            }
        }

        // The numbered subdirectory 1 decides the rest: missing or empty passes, while a file or a
        // non-empty directory needs confirmation before it is deleted.
        File expNoFile = new File(expNameFile, "1");
        if (!expNoFile.exists()) {
            return true;
        }

        if (expNoFile.isFile()) {
            if (openNotDirDialog(expNoFile) == SWT.YES) {
                return ExportUtils.deleteFile(expNoFile);
            } else {
                return false;
            }
        }

        if (expNoFile.isDirectory()) {
            String[] files = expNoFile.list();
            if (files == null || files.length == 0) {
                return true;
            } else {
                if (openExitWarningDialog(expNoFile) == SWT.YES) {
                    return ExportUtils.deleteFile(expNoFile);
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean canExportVarian(File destDir, String fileName) {
        if (fileName != null && fileName.endsWith(".nmr")) {
            // Keeps everything up to and including the first dot and adds fid, so sample.nmr
            // becomes sample.fid.
            fileName = fileName.substring(0, fileName.indexOf(".") + 1) + "fid";
        }
        File expNameFile = new File(destDir, fileName);
        if (expNameFile.exists()) {
            if (expNameFile.isFile()) {
                if (openNotDirDialog(expNameFile) == SWT.YES) {
                    return ExportUtils.deleteFile(expNameFile);
                } else {
                    return false;
                }
            }

            // An existing directory passes only when it is empty; otherwise the user must confirm
            // deleting it.
            String[] files = expNameFile.list();
            if (files == null || files.length == 0) {
                return true;
            } else {
                if (openExitWarningDialog(expNameFile) == SWT.YES) {
                    return ExportUtils.deleteFile(expNameFile);
                } else {
                    return false;
                }
            }
        }

        return true;
    }

    private int openNotDirDialog(File file) {
        // CANCEL for a null file counts as a refusal, because callers only accept SWT.YES.
        if (file == null) {
            return SWT.CANCEL;
        }
        // The true/false confirm result is mapped to SWT.YES/NO so that every check compares
        // against the same constant.
        boolean relult = MessageDialog.openConfirm(getShell(),
                Messages.ExportDialog_messageDialog_title,
                NLS.bind(Messages.ExportFolderDialog_Msg_FolderIsExist, file.getAbsolutePath()));
        return relult ? SWT.YES : SWT.NO;
    }

    private int openExitWarningDialog(File file) {
        if (file == null) {
            return SWT.CANCEL;
        }
        // Shows the same message and gives the same YES/NO mapping as openNotDirDialog.
        boolean relult = MessageDialog.openConfirm(getShell(),
                Messages.ExportDialog_messageDialog_title,
                NLS.bind(Messages.ExportFolderDialog_Msg_FolderIsExist, file.getAbsolutePath()));
        return relult ? SWT.YES : SWT.NO;
    }

    private int openNotH5FileDialog(File file) {
        if (file == null) {
            return SWT.CANCEL;
        }
        // A warning box with Yes and No buttons; open returns SWT.YES or SWT.NO directly.
        MessageBox mb = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
        mb.setText(Messages.ExportDialog_messageDialog_title);
        mb.setMessage(NLS.bind(Messages.ExportDialog_messageDialog_exist, file.getAbsolutePath()));
        return mb.open();
    }

    private void updateOkButtonStatus() {
        boolean valid = false;
        // OK is enabled only for a defined vendor with both the folder and destination fields
        // non-empty; it reads the fields that modifyText keeps in step.
        if (DataVendor.UNDEFINED == getDataVendor()) {
            valid = false;
        } else {
            valid = !getFolderText().isEmpty() && !getSaveDir().isEmpty();
        }

        getButton(IDialogConstants.OK_ID).setEnabled(valid);
    }

    private void loadDialogSettings() {
        if (settings == null) {
            // A missing or unreadable state file is only logged, leaving an empty settings root,
            // so every later get returns null.
            settings = new DialogSettings("root");
        }

        try {
            if (settings != null) {
                settings.load(statefile.getAbsolutePath());
            }
        } catch (Exception e) {
            NmrLog4j.log().error("Load state file error.\n" + e.getMessage());
        }
    }

    /**
     * Get the path options of the last export.
     */
    protected void restoreDialogSettings() {
        loadDialogSettings();
        if (settings == null) {
            return;
        }

        // The saved vendor is compared with the type of each combo item. If none matches,
        // the first item selected in createExpGroup stays. With the type group hidden, the type is
        // forced to WNMR.
        if (isDataTypeVisible()) {
            // The saved vendor is the enum's toString value, written by saveDialogSettings.
            String vendor = settings.get("datavendor");
            if (vendor != null && !vendor.isEmpty()) {
                for (String item : typeCombo.getItems()) {
                    if (changeTypeToEnum(item).toString().equals(vendor)) {
                        typeCombo.setText(item);
                        break;
                    }
                }
            }
            // The vendor and the option row are set here directly, so the restored type takes
            // effect before any user edit.
            dataVendor = changeTypeToEnum(typeCombo.getText());
            setDataOptionVisible(dataVendor == DataVendor.CSV || dataVendor == DataVendor.TXT);
        } else {
            typeCombo.setText(WNMR);
        }

        // Setting the text goes through modifyText, which copies the restored directory into
        // saveDir.
        String saveDir = settings.get("savedir"); //$NON-NLS-1$
        if (saveDir != null && !saveDir.isEmpty()) {
            saveDirText.setText(saveDir);
        }
    }

    /**
     * Save the option settings of the dialog box this time.
     */
    private void saveDialogSettings(File statefile) {
        if (settings == null) {
            // A new root named after the class is used only when nothing was loaded before.
            settings = new DialogSettings(this.getClass().getSimpleName());
        }

        if (settings != null) {
            // The destination is always saved; with the type row hidden, the vendor loaded earlier
            // is written back unchanged.
            settings.put("savedir", getSaveDir()); //$NON-NLS-1$

            if (isDataTypeVisible()) {
                settings.put("datavendor", getDataVendor().toString()); //$NON-NLS-1$
            }

            try {
                if (!statefile.exists()) {
                    // The file is created before saving; an IOException is only logged, and
                    // okPressed still closes the dialog.
                    statefile.createNewFile();
                }
                settings.save(statefile.getAbsolutePath());
            } catch (IOException e) {
                NmrLog4j.log().error("Save state error.");
            }
        }
    }

    private DataVendor changeTypeToEnum(String type) {
        // Null or any unknown label gives UNDEFINED, which keeps OK disabled.
        if (type != null) {
            type = type.trim();
            if (type.equals(WNMR)) {
                return DataVendor.SPINSTUDIOJ;
            } else if (type.equals(BRUKER)) {
                return DataVendor.BRUKER;
            } else if (type.equals(SPINSTUDIO)) {
                return DataVendor.SPINSTUDIO;
            } else if (type.equals(VARIAN)) {
                return DataVendor.VARIAN;
            } else if (type.equals(CSV)) {
                return DataVendor.CSV;
            } else if (type.equals(TXT)) {
                return DataVendor.TXT;
            }
        }
        return DataVendor.UNDEFINED;
    }

    private String[] getTypeComboItems() {
        List<String> items = new ArrayList<String>();
        // Order is WNMR, VARIAN, BRUKER (each only when a writer exists), then CSV and TXT; with
        // no writers registered, CSV becomes the default first item.
        if (ExportWnmrManager.getInstance().getDataWriter() != null) {
            items.add(WNMR);
        }
        if (ExportParty3Manager.getInstance().getDataWriter(DataVendor.VARIAN) != null) {
            items.add(VARIAN);
        }
        if (ExportParty3Manager.getInstance().getDataWriter(DataVendor.BRUKER) != null) {
            items.add(BRUKER);
        }
        items.add(CSV);
        items.add(TXT);
        return items.toArray(new String[items.size()]);
    }

    private void hideDataTypeGroup() {
        // Hides the type row and the option row, so the vendor comes only from the constructor or
        // the forced WNMR label.
        SWTUtil.setVisible(typeLabel, false);
        SWTUtil.setVisible(typeCombo, false);
        SWTUtil.setVisible(typeSpacer, false);
        setDataOptionVisible(false);
    }

    private boolean isDestInvalid(File destDir) {
        File parent = destDir;
        File child = null;

        // Climbs from the destination toward the root while each name matches the pattern; the
        // first existing ancestor decides: a directory is valid, a file is invalid. Example: dest
        // D:/out/exp/a where only D:/out exists skips a and exp, then returns valid at D:/out. A
        // non-matching name met first makes it invalid.
        while (parent.getName().matches(RegExp.windows_filename)) {
            if (parent.exists()) {
                if (parent.isDirectory()) {
                    return false;
                } else {
                    return true;
                }
            }

            child = parent;
            parent = child.getParentFile();
            if (parent == null) {
                break;
            }
        }

        // Reached with parent null only after climbing past the top; the topmost path is then
        // valid only if it is one of the file-system roots.
        if (parent == null && child != null) {
            File[] roots = File.listRoots();
            if (roots != null) {
                for (File root : roots) {
                    if (child.equals(root)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return true;
    }

    public void setStatefile(File statefile) {
        // Takes effect for loading only if called before the dialog opens; saving always uses the
        // current value.
        this.statefile = statefile;
    }

    /**
     * Return to navigator path.
     *
     * @return
     */

    public String getFolderText() {
        // The workspace path, without its leading slash once OK has been pressed.
        return folderDir;
    }

    public void setFolderText(String folderText) {
        this.folderDir = folderText;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        // Only stores the value; the text field is not updated.
        this.saveDir = saveDir;
    }

    /**
     * Return data type.
     *
     * @return
     */

    public CommonStruct.DataVendor getDataVendor() {
        return dataVendor;
    }

    public void setDataVendor(CommonStruct.DataVendor dataVendor) {
        // Only stores the value; the combo selection is not updated.
        this.dataVendor = dataVendor;
    }

    public String getSelectDirPath() {
        // Empty until okPressed runs, then the file-system path mapped from the workspace folder.
        return selectDirPath;
    }

    public boolean isExportSpec() {
        return exportSpec;
    }

    public boolean isExportFid() {
        return exportFid;
    }

    public boolean isDataTypeVisible() {
        return dataTypeVisible;
    }

    public void setDataTypeVisible(boolean dataTypeVisible) {
        this.dataTypeVisible = dataTypeVisible;
    }
}
