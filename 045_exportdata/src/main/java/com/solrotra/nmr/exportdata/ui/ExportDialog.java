/*
 * Runs a modal dialog that collects where and how to export NMR data: a save directory, a file or
 * experiment name, an experiment number, an output format, and Spec/Fid choices for the CSV and
 * TXT formats. createContents builds the widgets through createDialogArea and then calls init,
 * which applies the starting format, hides the type rows if asked, restores the saved directory
 * and format from an XML state file and sets the OK state. Typing passes through verifyText, which
 * filters each inserted fragment, and modifyText, which copies trimmed text into the fields and
 * re-evaluates OK. okPressed checks the directory and any existing target, may delete that target
 * after the user confirms, saves the settings and closes. Callers then read the result through the
 * getters.
 */
package com.solrotra.nmr.exportdata.ui;

import com.solrotra.nmr.common.struct.CommonStruct.DataVendor;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.util.RegExp;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.exportdata.Activator;
import com.solrotra.nmr.exportdata.language.Messages;
import com.solrotra.nmr.exportdata.utils.ExportUtils;
import com.solrotra.nmr.io.extender.helper.ExportParty3Manager;
import com.solrotra.nmr.io.extender.helper.ExportWnmrManager;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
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
 * One instance serves as the verify and modify listener for several widgets, and each handler
 * picks its branch by comparing the event source with the stored widget fields.
 */
public class ExportDialog extends Dialog implements VerifyListener,
        ModifyListener {
    Logger log = LoggerFactory.getLogger("DataIO");
    private String title = "";
    private String filePath = "";
    /**
     * These labels fill the type combo, and changeTypeToEnum maps them back to DataVendor by exact
     * match after trimming.
     */
    public static final String WNMR = "SpinStudioJ";
    public static final String BRUKER = "Data format B";
    public static final String SPINSTUDIO = "SpinStudio";
    public static final String VARIAN = "Data format A";
    public static final String CSV = "CSV File(*.csv)";
    public static final String TXT = "TXT File(*.txt)";

    private Text saveDirText = null;

    /**
     * Each row of the three-column grid is a label, a field and a spacer, and the three are shown
     * or hidden together; this first row holds the file or experiment name, whose label changes
     * with the format.
     */
    private Label wsSetLabel = null;
    private Text wsSetText = null;
    private Label wsSetSpacer = null;

    /**
     * Second row, the experiment number; updateUI shows it only for BRUKER and SPINSTUDIO.
     */
    private Label wsLabel = null;
    private Text wsText = null;
    private Label wsSpacer = null;

    private Label typeLabel = null;
    private Combo typeCombo = null;
    private Label typeSpacer = null;

    private Label dataOptionLabel = null;
    private Composite dataOptionComposite = null;
    private Label dataOptionSpacer = null;
    private Button specButton = null;
    private Button fidButton = null;

    /**
     * Model values kept in step with the widgets by modifyText and the checkbox listeners, so they
     * hold trimmed text rather than the raw widget content.
     */
    private String saveDir = "";
    private String wsSet = "";
    private String ws = "";
    private DataVendor dataVendor = DataVendor.SPINSTUDIOJ;
    /**
     * Spec starts checked and Fid unchecked, and the checkbox listeners never let both be false.
     */
    private boolean exportSpec = true;
    private boolean exportFid = false;
    /**
     * When false, the type and number rows are hidden, restore forces the SpinStudioJ label, and
     * save leaves the stored format alone.
     */
    private boolean dataTypeVisible = true;

    /**
     * Read by restoreDialogSettings and written by okPressed; setStatefile replaces it and only
     * affects restore if it is called before the dialog opens.
     */
    private File statefile = Activator.getDefault().getStateLocation()
		.append("export_dialog_state.xml").toFile();
    /**
     * Created on first use by loadDialogSettings or saveDialogSettings.
     */
    private IDialogSettings settings = null;

    /**
     * Opens a resizable, application-modal shell; the format defaults to SPINSTUDIOJ with the type
     * row visible.
     */
    public ExportDialog(Shell parentShell, String title, String filePath) {
        super(parentShell);
        setShellStyle(SWT.CLOSE | SWT.MAX | SWT.RESIZE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | getDefaultOrientation());
        this.filePath = filePath;
        this.title = title;
    }

    /**
     * The format given here is applied by init through setDataVendorAndUI before the saved
     * settings may change it.
     */
    public ExportDialog(Shell parentShell, String title, String filePath, boolean dataTypeVisible, DataVendor dataVendor) {
        this(parentShell, title, filePath);
        this.filePath = filePath;
        this.dataTypeVisible = dataTypeVisible;
        this.dataVendor = dataVendor;
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = (Composite) super.createContents(parent);
        init();

        return composite;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setFont(parent.getFont());
        GridLayout gl = new GridLayout(3, false);
        gl.marginWidth = 5;
        gl.marginHeight = 5;
        gl.verticalSpacing = 5;
        gl.horizontalSpacing = 5;
        composite.setLayout(gl);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(gd);

        createSaveDir(composite);
        createExpGroup(composite);

        // An empty composite spanning all three columns; this class adds nothing to it.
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
     * Browse opens at the current save directory, or at "C:/" when none is set. A chosen path is
     * written into the text field, which fires modifyText and so updates saveDir and the OK state;
     * a cancel returns null and leaves the field unchanged.
     */
    private void createSaveDir(Composite parent) {
        SWTUtil.createLabel(parent, Messages.ExportDialog_saveDirLabel, null);
        saveDirText = SWTUtil.createText(parent, SWT.BORDER, null, null);
        saveDirText.addModifyListener(this);

        Button dirButton = SWTUtil.createButton(parent, SWT.PUSH, Messages.ExportDialog_browseButton, null);
        dirButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog directoryDialog = new DirectoryDialog(
                        getShell());
                directoryDialog.setText(Messages.ExportDialog_directoryDialog_title);
                directoryDialog.setMessage(Messages.ExportDialog_directoryDialog_message);
                if (!getSaveDir().isEmpty()) {
                    directoryDialog.setFilterPath(getSaveDir());
                } else {
                    directoryDialog.setFilterPath("C:/");
                }
                String dir = directoryDialog.open();
                if (dir != null) {
                    saveDirText.setText(dir);
                }
            }
        });

    }

    /**
     * The combo items depend on which writers are registered. select(0) runs before the modify
     * listener is attached, so it does not go through modifyText; init applies the starting format
     * later.
     */
    private void createExpGroup(Composite parent) {

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        wsSetLabel = SWTUtil.createLabel(parent,
                Messages.ExportDialog_nmrfileLabel, new GridData(SWT.BEGINNING,
                        SWT.CENTER, false, false, 1, 1));
        wsSetText = SWTUtil.createText(parent, SWT.BORDER | SWT.FILL, null, gd);
        wsSetText.addVerifyListener(this);
        wsSetText.addModifyListener(this);
        wsSetSpacer = new Label(parent, SWT.NONE);
        GridData wsSetSpacerGd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        wsSetSpacerGd.minimumWidth = 1;
        wsSetSpacer.setLayoutData(wsSetSpacerGd);

        wsLabel = SWTUtil.createLabel(parent, Messages.ExportDialog_wksLabel,
                new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
        wsText = SWTUtil.createText(parent, SWT.BORDER,
                null, new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        wsText.addVerifyListener(this);
        wsText.addModifyListener(this);
        wsSpacer = new Label(parent, SWT.NONE);
        GridData wsSpacerGd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        wsSpacerGd.minimumWidth = 1;
        wsSpacer.setLayoutData(wsSpacerGd);

        typeLabel = SWTUtil.createLabel(parent,
                Messages.ExportDialog_dataTypeCombo, new GridData(SWT.BEGINNING,
                        SWT.CENTER, false, false, 1, 1));
        typeCombo = SWTUtil.createCombo(parent, SWT.BORDER | SWT.DROP_DOWN
                | SWT.READ_ONLY, getTypeComboItems(),
                new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        typeCombo.select(0);
        typeCombo.addModifyListener(this);
        typeSpacer = new Label(parent, SWT.NONE);
        GridData typeSpacerGd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        typeSpacerGd.minimumWidth = 1;
        typeSpacer.setLayoutData(typeSpacerGd);

        createDataOptionButtons(parent);
    }

    /**
     * The option row starts hidden and is shown only for CSV and TXT. Each checkbox listener
     * re-checks its own box when both would end up clear. For example, with Spec on and Fid off,
     * clicking Spec clears it, the listener sets it back, and exportSpec stays true.
     */
    private void createDataOptionButtons(Composite parent) {
        dataOptionLabel = SWTUtil.createLabel(parent, "", new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));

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

        // add listeners
        specButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!specButton.getSelection() && !fidButton.getSelection()) {
                    specButton.setSelection(true);
                }
                exportSpec = specButton.getSelection();
            }
        });

        fidButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!fidButton.getSelection() && !specButton.getSelection()) {
                    fidButton.setSelection(true);
                }
                exportFid = fidButton.getSelection();
            }
        });

        setDataOptionVisible(false);
    }

    /**
     * All three cells of the option row change together, so the row keeps the same column layout
     * as the rows above it.
     */
    private void setDataOptionVisible(boolean visible) {
        SWTUtil.setVisible(dataOptionLabel, visible);
        SWTUtil.setVisible(dataOptionComposite, visible);
        SWTUtil.setVisible(dataOptionSpacer, visible);
    }

    /**
     * The name field is always checked against the filename pattern. The number field uses the
     * filename pattern for SPINSTUDIOJ and the integer pattern for BRUKER and SPINSTUDIO; for
     * other formats it is left unchecked.
     */
    public void verifyText(VerifyEvent e) {
        Object source = e.getSource();

        if (source.equals(wsSetText)) {
            verifyText(e, RegExp.windows_filename);
        } else if (source.equals(wsText)) {
            if (DataVendor.SPINSTUDIOJ == dataVendor) {
                verifyText(e, RegExp.windows_filename);
            } else if (DataVendor.BRUKER == dataVendor || DataVendor.SPINSTUDIO == dataVendor) {
                verifyText(e, RegExp.nonnegative_integer);
            }
        }
    }

    /**
     * Only the inserted fragment e.text is matched, not the whole resulting content. A deletion
     * has empty text, so it is always allowed whatever the pattern. The pattern is compiled again
     * on each event.
     */
    private boolean verifyText(VerifyEvent e, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(e.text);
        if (matcher.matches()) {
            e.doit = true;
        } else {
            if (e.text.length() > 0) {
                e.doit = false;
            } else {
                e.doit = true;
            }

        }

        return e.doit;
    }

    /**
     * Every path ends by recomputing OK, so edits to the name, the number, the directory or the
     * format all re-check the enable rule.
     */
    public void modifyText(ModifyEvent e) {
        Object source = e.getSource();

        if (source.equals(saveDirText)) {
            setSaveDir(saveDirText.getText().trim());
        } else if (source.equals(wsSetText)) {
            setWsSet(wsSetText.getText().trim());
        } else if (source.equals(wsText)) {
            setWs(wsText.getText().trim());
        } else if (source.equals(typeCombo)) {
            DataVendor selectType = changeTypeToEnum(typeCombo.getText());

            setDataVendorAndUI(selectType);
        }

        updateOkButtonStatus();
    }

    /**
     * The suggested name comes from filePath when one was given, otherwise from the active data
     * set; with neither, the name field is left as it is. Writing wsSetText fires modifyText,
     * which updates wsSet. For example, with "/data/sample.nmr", Data format A gives "sample.fid",
     * B gives "sample" and SpinStudioJ keeps "sample.nmr". UNDEFINED matches no branch and leaves
     * the rows unchanged.
     */
    private void setDataVendorAndUI(DataVendor dataVendor) {
        this.dataVendor = dataVendor;

        File file = null;
        if (!filePath.isEmpty()) {
            file = new File(filePath);
        } else {
            NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
            if (id != null) {
                file = new File(id.filePath);
            }
        }

        // Both SpinStudioJ variants keep the full file name, extension included, and hide the
        // number row.
        if (DataVendor.SPINSTUDIOJ == dataVendor || DataVendor.SPINSUTIDOJ_EARLIER == dataVendor) {
            updateUI(Messages.ExportDialog_fileName, Messages.ExportDialog_expNoLabel, false, true);
            if (file != null) {
                wsSetText.setText(file.getName());
            }
        } else if (DataVendor.BRUKER == dataVendor || DataVendor.SPINSTUDIO == dataVendor) {
            updateUI(Messages.ExportDialog_expNameLabel, Messages.ExportDialog_expNoLabel, true, false);
            if (file != null) {
                String fileName = stripExtension(file.getName());
                wsSetText.setText(fileName);
            }
        } else if (DataVendor.VARIAN == dataVendor) {
            updateUI(Messages.ExportDialog_fileName, Messages.ExportDialog_expNoLabel, false, false);
            if (file != null) {
                wsSetText.setText(stripExtension(file.getName()) + ".fid");
            }
        } else if (DataVendor.CSV == dataVendor) {
            updateUI(Messages.ExportDialog_fileName, Messages.ExportDialog_expNoLabel, false, false);
            if (file != null) {
                wsSetText.setText(stripExtension(file.getName()) + ".csv");
            }
        } else if (DataVendor.TXT == dataVendor) {
            updateUI(Messages.ExportDialog_fileName, Messages.ExportDialog_expNoLabel, false, false);
            if (file != null) {
                wsSetText.setText(stripExtension(file.getName()) + ".txt");
            }
        }

        // Runs for every format, so switching away from CSV or TXT hides the Spec/Fid row again.
        updateDataOptionsVisibility(dataVendor);

        // relayout dialog
        Composite parent = typeCombo.getParent();
        if (parent != null) {
            parent.layout();
        }
        // An open dialog grows for a row that appears, e.g. the experiment number of Data format B
        // (before it opens, getInitialSize fits the rows shown).
        Shell shell = getShell();
        if (shell.isVisible()) {
            // Each side takes the larger of the needed and current size, so the shell grows to fit
            // but never shrinks when a row disappears.
            Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            shell.setSize(Math.max(size.x, shell.getSize().x), Math.max(size.y, shell.getSize().y));
        }
    }

    /**
     * A hidden number row also has its text cleared. That fires modifyText and resets ws to "", so
     * the OK rule and the saved settings do not keep a number from the previous format.
     */
    private void updateUI(String wsSetLabelStr, String wsLabelStr, boolean wsTextEnabled, boolean encryptBtnEnabled) {
        wsSetLabel.setText(wsSetLabelStr);
        wsLabel.setText(wsLabelStr);

        SWTUtil.setVisible(wsLabel, wsTextEnabled);
        SWTUtil.setVisible(wsText, wsTextEnabled);
        SWTUtil.setVisible(wsSpacer, wsTextEnabled);
        if (!wsTextEnabled) {
            wsText.setText("");
        }
    }

    /**
     * Cuts at the first dot, so "a.b.fid" becomes "a"; a name with no dot comes back unchanged.
     */
    private static String stripExtension(String name) {
        int dot = name.indexOf(".");
        return dot < 0 ? name : name.substring(0, dot);
    }

    private void updateDataOptionsVisibility(DataVendor dataVendor) {
        boolean visible = (dataVendor == DataVendor.CSV || dataVendor == DataVendor.TXT);
        setDataOptionVisible(visible);
    }

    @Override
	protected Point getInitialSize() {
        Point size = super.getInitialSize();

        int width = convertHorizontalDLUsToPixels(300);
        int height = convertVerticalDLUsToPixels(105);

        size.x = Math.max(size.x, width);
        size.y = Math.max(size.y, height);

        return size;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(this.title);
    }

    protected void init() {
        // Applying the format first fills the suggested name; hiding comes next so the type rows
        // stay hidden even after the format update has laid them out.
        setDataVendorAndUI(dataVendor);

        if (!isDataTypeVisible()) {
            hideDataTypeGroup();
        }
        // OK state is checked once the saved settings are restored; later edits re-evaluate it
        // through updateOkButtonStatus.
        restoreDialogSettings();
        updateOkButtonStatus();
    }

    @Override
    protected void okPressed() {
        File destDir = new File(getSaveDir());
        String fileName = getWsSet();
        File destFile = new File(destDir, fileName);

        // invalid save dir
        if (isDestInvalid(destDir)) {
            MessageDialog.openError(getShell(),
                    Messages.ExportDialog_messageDialog_title,
                    Messages.ExportDialog_messageDialog_invalidSaveDir);
            return;
        }

        // also check #+number
        if (destFile.exists()) {
            // An existing directory with this name is checked one level deeper at name/number. For
            // example, with "exp" present and number "1", the dialog stops only if "exp/1" exists.
            // An existing plain file stops it straight away.
            if (destFile.isDirectory()) {
                fileName = fileName + "/" + getWs();
                destFile = new File(destDir, fileName);
                if (destFile.exists()) {
                    MessageDialog.openWarning(getShell(),
                            Messages.ExportDialog_messageDialog_title, NLS.bind(
                                    Messages.ExportHandler_expExist, destFile.getAbsolutePath()));
                    return;
                }
            } else {
                MessageDialog.openWarning(getShell(),
                        Messages.ExportDialog_messageDialog_title, NLS.bind(
                                Messages.ExportHandler_expExist, destFile.getAbsolutePath()));
                return;
            }
        }

        // check delete
        if (!canExport(destDir)) {
            return;
        }

        // Settings are saved only for an accepted export, just before the dialog closes.
        saveDialogSettings(statefile);
        super.okPressed();
    }

    /**
     * SPINSUTIDOJ_EARLIER, UNDEFINED and any other value fall through to true with no check.
     */
    private boolean canExport(File destDir) {
        switch (getDataVendor()) {
        case SPINSTUDIOJ:
            return canExportWnmr(destDir);
        case SPINSTUDIO:
            return canExportBs(destDir);
        case BRUKER:
            return canExportBs(destDir);
        case VARIAN:
            return canExportVarian(destDir);
        case CSV:
            return canExportCSV(destDir);
        case TXT:
            return canExportTXT(destDir);
        }
        return true;
    }

    /**
     * Adding ".csv" to the text fires modifyText, so the getWsSet call below already sees the new
     * name, for example "sample" becoming "sample.csv". An existing file is refused, with no offer
     * to overwrite.
     */
    private boolean canExportCSV(File destDir){
    	if (!getWsSet().endsWith(".csv")) {
            wsSetText.setText(getWsSet() + ".csv");
        }

        File csvfile = new File(destDir, getWsSet());
        if(csvfile.exists()){
        	MessageDialog.openError(getShell(),
                    Messages.ExportDialog_messageDialog_title,
                    NLS.bind(Messages.ExportHandler_expExist, csvfile.getAbsolutePath()));
        	return false;
        }
        return true;
    }

    /**
     * Works like the CSV check but with ".txt"; an existing file is refused.
     */
    private boolean canExportTXT(File destDir){
    	if (!getWsSet().endsWith(".txt")) {
            wsSetText.setText(getWsSet() + ".txt");
        }

        File txtfile = new File(destDir, getWsSet());
        if(txtfile.exists()){
        	MessageDialog.openError(getShell(),
                    Messages.ExportDialog_messageDialog_title,
                    NLS.bind(Messages.ExportHandler_expExist, txtfile.getAbsolutePath()));
        	return false;
        }
        return true;
    }

    /**
     * Adds ".nmr" through the text field the same way. An existing file is deleted only after the
     * user answers YES, and NO cancels the export.
     */
    private boolean canExportWnmr(File destDir){
        if (!getWsSet().endsWith(".nmr")) {
            wsSetText.setText(getWsSet() + ".nmr");
        }

        File nmrfile = new File(destDir, getWsSet());
        if (!nmrfile.exists()) {
            return true;
        }

        if (openExitWarningDialog(nmrfile) == SWT.YES) {
            nmrfile.delete();
            return true;
        }

        return false;
    }

    /**
     * Walks the name and then name/number. A plain file at either level may be deleted after
     * confirmation. A missing path or an empty number directory is accepted. A non-empty number
     * directory is deleted after confirmation. Where deletion runs, its result decides the return
     * value.
     */
    private boolean canExportBs(File destDir){
        File expNameFile = new File(destDir, getWsSet());
        if (!expNameFile.exists()) {
            return true;
        }

        if (expNameFile.isFile()) {
            if (openNotDirDialog(expNameFile) == SWT.YES) {
                return ExportUtils.deleteFile(expNameFile);
            }
            return false;
        }

        File expNoFile = new File(expNameFile, getWs());
        if (!expNoFile.exists()) {
            return true;
        }

        if (expNoFile.isFile()) {
            if (openNotDirDialog(expNoFile) == SWT.YES) {
                return ExportUtils.deleteFile(expNoFile);
            }
            return false;
        }

        if (expNoFile.isDirectory()) {
            String[] files = expNoFile.list();
            if (files == null || files.length == 0) {
                return true;
            }
            if (openExitWarningDialog(expNoFile) == SWT.YES) {
                return ExportUtils.deleteFile(expNoFile);
            }
            return false;

        }

        return true;
    }

    /**
     * The name itself is the target here. A plain file or a non-empty directory is deleted after
     * the user confirms, and an empty directory is reused as it is.
     */
    private boolean canExportVarian(File destDir) {
        File expNameFile = new File(destDir, getWsSet());
        if (!expNameFile.exists()) {
            return true;
        }

        if (expNameFile.isFile()) {
            if (openNotDirDialog(expNameFile) == SWT.YES) {
                return ExportUtils.deleteFile(expNameFile);
            }
            return false;
        }

        String[] files = expNameFile.list();
        if (files == null || files.length == 0) {
            return true;
        }

        if (openExitWarningDialog(expNameFile) == SWT.YES) {
            return ExportUtils.deleteFile(expNameFile);
        }

        return false;

    }

    /**
     * A null file returns NO without showing a box; otherwise the result is the SWT.YES or SWT.NO
     * the user pressed.
     */
    private int openNotDirDialog(File file) {
        if (file == null) {
            return SWT.NO;
        }
        MessageBox mb = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
        mb.setText(Messages.ExportDialog_messageDialog_title);
        mb.setMessage(NLS.bind("", file.getAbsolutePath()));
        return mb.open();
    }

    /**
     * Same contract as openNotDirDialog, with a message that names the existing path.
     */
    private int openExitWarningDialog(File file) {
        if (file == null) {
            return SWT.NO;
        }
        MessageBox mb = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
        mb.setText(Messages.ExportDialog_messageDialog_title);
        mb.setMessage(NLS.bind(Messages.ExportDialog_messageDialog_exist, file.getAbsolutePath()));

        return mb.open();

    }

    /**
     * UNDEFINED always disables OK. Other formats need a save directory and a name, but BRUKER
     * replaces that rule with name and number, so for example name "exp" with number "1" enables
     * OK even with an empty directory.
     */
    private void updateOkButtonStatus() {
        boolean valid = false;
        if (DataVendor.UNDEFINED == getDataVendor()) {
            valid = false;
        } else {
            valid = !getSaveDir().isEmpty() && !getWsSet().isEmpty();
            if (DataVendor.BRUKER == getDataVendor()) {
                valid = !getWsSet().isEmpty() && !getWs().isEmpty();
            }
        }
        getButton(IDialogConstants.OK_ID).setEnabled(valid);
    }

    /**
     * A settings object named "root" is created when none exists. A missing or unreadable file is
     * only logged, and the object stays empty, so each get returns null.
     */
    private void loadDialogSettings() {
        if (settings == null) {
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
     * Only the format and the save directory are restored; "nmrfile" and "workspace" are saved but
     * not read here. The stored format is compared with the enum's toString for each combo label,
     * so a format whose writer is no longer registered is not selected.
     */
    protected void restoreDialogSettings() {
        loadDialogSettings();

        if (settings == null) {
            return;
        }

        // The stored type is matched against the type of each combo label; with no match the
        // current selection stays.
        if (isDataTypeVisible()) {
            String vendor = settings.get("datavendor");
            if (vendor != null && !vendor.isEmpty()) {
                for (String item : typeCombo.getItems()) {
                    if (changeTypeToEnum(item).toString().equals(vendor)) {
                        typeCombo.setText(item);
                        break;
                    }
                }
            }
        } else {
            typeCombo.setText(WNMR);
        }

        String saveDir = settings.get("savedir");
        if (saveDir != null && !saveDir.isEmpty()) {
            saveDirText.setText(saveDir);
        }

    }

    /**
     * The file is created if it is missing and then overwritten with the current values. The
     * format is stored only when the type row was shown, so an export with a fixed format keeps
     * the user's last chosen one. A write failure is logged and the dialog still closes.
     */
    private void saveDialogSettings(File statefile) {

        if (settings == null) {
            settings = new DialogSettings(this.getClass().getSimpleName());
        }
        if (settings != null) {
            settings.put("savedir", getSaveDir());
            settings.put("nmrfile", getWsSet());
            settings.put("workspace", getWs());
            if (isDataTypeVisible()) {
                settings.put("datavendor", getDataVendor().toString());
            }

            try {
                if (!statefile.exists()) {
                    statefile.createNewFile();
                }
                settings.save(statefile.getAbsolutePath());
            } catch (IOException e) {
                NmrLog4j.log().error("Save state error.");
            }
        }

    }

    /**
     * A null or unknown label maps to UNDEFINED, which keeps OK disabled.
     */
    private DataVendor changeTypeToEnum(String type) {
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

    /**
     * The order is SpinStudioJ, A, B, CSV, TXT, with each of the first three present only if its
     * writer is registered. CSV and TXT are always offered, so the list is never empty and
     * select(0) picks the first format available.
     */
    private String[] getTypeComboItems() {
        List<String> items = new ArrayList<String>();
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

    /**
     * Hides the number, type and option rows; the directory and name rows stay visible.
     */
    private void hideDataTypeGroup() {
        SWTUtil.setVisible(wsLabel, false);
        SWTUtil.setVisible(wsText, false);
        SWTUtil.setVisible(wsSpacer, false);
        SWTUtil.setVisible(typeLabel, false);
        SWTUtil.setVisible(typeCombo, false);
        SWTUtil.setVisible(typeSpacer, false);
        setDataOptionVisible(false);
    }

    /**
     * Climbs from destDir while each name passes the filename pattern, and the first part that
     * exists decides: a directory makes the path valid, a file makes it invalid. For example, with
     * "D:/out" present and "new" absent, "D:/out/new" climbs to "out" and is valid. A name that
     * fails the pattern stops the climb with the path marked invalid. Climbing past the top with
     * nothing found is valid only when the last part reached is a file system root.
     */
    private boolean isDestInvalid(File destDir) {
        File parent = destDir;
        File child = null;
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

        // the path is valid if it ends at a file system root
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

    /**
     * init reads the state file while the contents are built, so a replacement set after open
     * affects only saving.
     */
    public void setStatefile(File statefile) {
        this.statefile = statefile;
    }

    /**
     * These values are the trimmed field contents and are meant to be read after the dialog closes
     * with OK.
     */
    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public String getWsSet() {
        return wsSet;
    }

    public void setWsSet(String wsSet) {
        this.wsSet = wsSet;
    }

    public String getWs() {
        return ws;
    }

    public void setWs(String ws) {
        this.ws = ws;
    }

    /**
     * True from the start, and the listeners keep at least one of Spec and Fid true; the values
     * only matter for CSV and TXT, where the checkboxes are shown.
     */
    public boolean isExportSpec() {
        return exportSpec;
    }

    public boolean isExportFid() {
        return exportFid;
    }

    public DataVendor getDataVendor() {
        return dataVendor;
    }

    public boolean isDataTypeVisible() {
        return dataTypeVisible;
    }

    /**
     * init, restore and save all read this flag, so it must be set before open to take effect.
     */
    public void setDataTypeVisible(boolean dataTypeVisible) {
        this.dataTypeVisible = dataTypeVisible;
    }
}
