/*
 * Collects a name, a save folder, classification fields and two comments, then writes the active
 * workspace's parameter sets as a template jar in a background job. The constructor prepares a
 * filtered copy of the acquisition parameters. The add-parameters dialog offers that copy, and its
 * result is kept in two lists that later become the autopara set. On OK, okPressed checks the
 * name, checks the folder and asks before overwriting. Then saveTemplate hands getBean's metadata
 * and getParams' sets to the jar operation, using the saveDir chosen with the radio buttons.
 */
package com.solrotra.nmr.experiment.template.ui;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.util.RegExp;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.experiment.template.Activator;
import com.solrotra.nmr.experiment.template.language.Messages;
import com.solrotra.nmr.experiment.template.util.CreateJarFileOperation;
import com.solrotra.nmr.experiment.template.util.TemplateInfoBean;
import com.solrotra.nmr.experiment.template.util.TemplateUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class SaveTemplateDialog extends Dialog {

    private Logger log = LoggerFactory.getLogger(this.getClass());
    /**
     * Appended to the console data path for the automation folder, and also tested as a suffix of
     * saveDir in saveTemplate to decide whether the auto-template event is fired.
     */
    private static final String AUTO_TEMPLATE_PATH = "/automation/template";

    /**
     * Absolute path with forward slashes. It is set when the save-folder group is built, changed
     * by the radio listener, and read by okPressed and saveTemplate.
     */
    private String saveDir = "";

    //Save as which dir

    private Text nameText;
    private Combo classCombo;
    private Combo dimCombo;
    private Combo typeCombo;
    private Text commentText;
    private Text comment_zh_CN_text;
    private Button recommendButton;

    /**
     * Stays null if the constructor fails before the clone is assigned; handleAddButtonSelected
     * then only logs a warning and opens no picker.
     */
    private ParameterSet configAcquParams = null;
    //configuration files
    private List<Parameter> generalParams = new ArrayList<>();
    /**
     * Together with generalParams, holds the add-parameters dialog's last accepted choice; both
     * lists are replaced wholesale on OK and merged into the autopara set by getParams.
     */
    private List<Parameter> advancedParams = new ArrayList<>();

    public SaveTemplateDialog(Shell parentShell) {
        super(parentShell);
        setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.MAX | SWT.BORDER | SWT.APPLICATION_MODAL
                | getDefaultOrientation());

        // Removes every parameter listed under acquparas_ui/base from a clone of the STATUS
        // acquisition set, so the picker offers only the remaining ones. Any exception here is
        // only logged.
        try {
            WorkSpace activeWS = NmrDataCenter.getInstance().getActiveWorkSpace();
            NmrDataSet acq_ui =(NmrDataSet) activeWS.getNmrDataByTreePath("acquparas_ui/base");
            NmrData[] baseDatas = acq_ui.getContents();
            configAcquParams = activeWS.getParameterSet(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU).clone();
            for (NmrData nmrData : baseDatas) {
                Parameter para = (Parameter) nmrData;
                if(configAcquParams.contains(para.getName())) {
                    configAcquParams.removeParameter(para.getName());
                }
            }
        } catch (Exception e) {
            log.error("Read the system config acqupara.xml error.");
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.saveTemplate);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        createSaveDirGroup(container);
        SWTUtil.createLabel(container, Messages.SaveTemplateDialog_nameLabel, new GridData());
        nameText = SWTUtil.createText(container, SWT.BORDER,
                null, new GridData(GridData.FILL_HORIZONTAL));
        // Checks only the text being inserted. Typed or pasted text that fails the pattern is
        // rejected whole, while an empty e.text, as a deletion carries, is always allowed. So a
        // key whose character does not match is blocked, but backspace still works.
        nameText.addVerifyListener(new VerifyListener(){
            @Override
            public void verifyText(VerifyEvent e) {
                Pattern pattern = Pattern.compile(RegExp.windows_filename);
                Matcher matcher = pattern.matcher(e.text);
                if(matcher.matches()){
                    e.doit = true;
                }else if(e.text.length() > 0){
                    e.doit = false;
                }else {
                    e.doit = true;
                }
            }
        });

        createTypeGroup(container);

        createCommentGroup(container);

        // Empty filler label for the first column of the two-column grid, so the button lands in
        // the second column under the input fields.
        SWTUtil.createLabel(container, null, null);
        Button addButton = SWTUtil.createButton(container, SWT.NONE, Messages.AddAutoParamsDialog_title, null);
        addButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        addButton.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleAddButtonSelected();
            }
        });

        SWTUtil.createLabel(container, null, null);
        recommendButton = SWTUtil.createButton(container, SWT.CHECK, Messages.SaveTemplateDialog_recommendButton, null);
        // Checked by default; its state becomes the bean's recommended flag, and TemplateContainer
        // shows most template types only when that flag is set.
        recommendButton.setSelection(true);
        return composite;
    }

    private void createSaveDirGroup(Composite parent) {

        String consoleVersion = NMRGlobal.getInstance().getConsoleVersion();
        // Separators are turned into "/" so the path matches the "/"-based AUTO_TEMPLATE_PATH
        // suffix test in saveTemplate; for example "C:\nmr\data" becomes "C:/nmr/data".
        String dataPath = SystemPathManager.getConsoleDataPath(consoleVersion).getAbsolutePath().replace(File.separator, "/");
        final String generalPath = "/template/user/" + NmrUser.username;

        final String generalLabel = Messages.SaveTemplateDialog_generalButton;
        final String autoLabel = Messages.SaveTemplateDialog_autoButton;

        SWTUtil.createLabel(parent, Messages.SaveTemplateDialog_saveDirLabel,
                new GridData(SWT.LEFT, SWT.TOP, false, false));
        Composite composite = new Composite(parent, SWT.BORDER);

        GridLayout gl = new GridLayout(1, true);
        gl.marginHeight = 0;
        composite.setLayout(gl);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        final Button generalButton = SWTUtil.createButton(composite, SWT.RADIO, generalLabel + " "+dataPath+generalPath, null);
        generalButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        generalButton.setSelection(true);
        // The general folder is preselected and saveDir is set to match it, so pressing OK without
        // touching the radios saves there.
        saveDir = dataPath+generalPath;

        final Button autoButton = SWTUtil.createButton(composite, SWT.RADIO, autoLabel + " "+dataPath+AUTO_TEMPLATE_PATH, null);
        autoButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        autoButton.setSelection(false);

        // Only the general button has a listener. SWT also sends a selection event to a radio
        // button that loses its selection, so clicking the auto button fires this handler with
        // general unselected, and saveDir switches to the automation path.
        generalButton.addSelectionListener(new SelectionAdapter(){

                @Override
                public void widgetSelected(SelectionEvent e) {
                    autoButton.setSelection(! generalButton.getSelection());
                    saveDir = generalButton.getSelection() ? dataPath+generalPath: dataPath+AUTO_TEMPLATE_PATH;
                }
            });
    }

    private void createTypeGroup(Composite parent) {
        SWTUtil.createLabel(parent, Messages.classLabel, null);
        classCombo = SWTUtil.createCombo(parent, SWT.BORDER | SWT.READ_ONLY,
                new String[] { TemplateUtil.class_hr }, new GridData(GridData.FILL_HORIZONTAL));
        // Class and dimension each offer a single fixed item, the class constant and the active
        // workspace's dimension, so the saved template always carries the current dimension.
        classCombo.select(0);

        CommonStruct.Dimension dim = NmrDataCenter.getInstance().getActiveWorkSpace().getDimension();

        SWTUtil.createLabel(parent, Messages.dimLabel, null);
        dimCombo = SWTUtil.createCombo(parent, SWT.BORDER | SWT.READ_ONLY,
                new String[] { dim.toString() }, new GridData(GridData.FILL_HORIZONTAL));
        dimCombo.select(0);

        SWTUtil.createLabel(parent, Messages.typeLabel, null);
        typeCombo = SWTUtil.createCombo(parent, SWT.BORDER | SWT.READ_ONLY, null, new GridData(GridData.FILL_HORIZONTAL));
        typeCombo.select(0);
        // Type choices depend on the dimension; select(0) after setItems picks the first type,
        // since the earlier select ran on an empty combo.
        String[] items = TemplateUtil.Type.getTypes(dim);
        typeCombo.setItems(items);
        typeCombo.select(0);
    }

    private void createCommentGroup(Composite parent){

        Label label = SWTUtil.createLabel(parent, Messages.SaveTemplateDialog_commentLabel,
                new GridData(SWT.LEFT, SWT.TOP, false, false));
        Point labelSize = label.computeSize(SWT.DEFAULT, SWT.DEFAULT);

        GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
        // Twice the height of one label line, which gives the comment boxes about two visible text
        // lines.
        gd1.heightHint = 2 * labelSize.y;

        commentText = SWTUtil.createText(parent, SWT.V_SCROLL | SWT.WRAP | SWT.BORDER,
                null,gd1);

        // The second box fills the bean's comment_zh_CN field, while the first fills the plain
        // comment.
        SWTUtil.createLabel(parent, Messages.SaveTemplateDialog_commentLabel1,
                new GridData(SWT.LEFT, SWT.TOP, false, false));
        comment_zh_CN_text = SWTUtil.createText(parent, SWT.V_SCROLL | SWT.WRAP | SWT.BORDER,
                null,gd1);
    }

    private void handleAddButtonSelected() {
        if(configAcquParams == null) {
            log.warn("Read the system config acqupara.xml error.");
            return;
        }
        // The current lists are passed in, so the picker starts from the previous choice; on
        // Cancel the lists stay as they were.
        AddAutoParamsDialog dialog = new AddAutoParamsDialog(getShell(), configAcquParams, generalParams, advancedParams);
        if(dialog.open() == Window.OK) {
            generalParams = dialog.getGeneralParams();
            advancedParams = dialog.getAdvancedParams();
        }
    }

    @Override
    protected void okPressed() {
        // Trimmed the same way as in getBean, so the jar file name and the name stored in the bean
        // agree.
        String name = nameText.getText().trim();
        if(name.isEmpty()) {
            MessageDialog.openError(getShell(), getShell().getText(), Messages.SaveTemplateDialog_emptyName);
            return;
        }

        // checkDest shows its own error dialog when the folder is unusable, so this just stops
        // here.
        if(! checkDest(new File(saveDir))) {
            return;
        }

        // Example: name "cosy" in ".../template/user/alice" gives
        // ".../template/user/alice/cosy.jar".
        File templateFile = new File(saveDir, name + ".jar");

        if(templateFile.isFile()) {
            String[] labels = new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL};
            MessageDialog dialog = new MessageDialog(getShell(), getShell().getText(), null,
                    NLS.bind(Messages.SaveTemplateDialog_askOverwrite, templateFile.getAbsolutePath()),
                    MessageDialog.QUESTION, labels, 0);
            // Button index 0 is OK; any other return code, such as Cancel, keeps the dialog open
            // without saving.
            if(dialog.open() != 0) {
                return;
            }
        }
        else if(templateFile.isDirectory()) {
            MessageDialog.openError(getShell(), getShell().getText(),
                    NLS.bind(Messages.SaveTemplateDialog_wrongTypeInLocal, templateFile.getAbsolutePath()));
            return;
        }

        // saveTemplate only schedules the job, so the dialog closes while the jar may still be
        // written; failures are reported later by the job.
        saveTemplate();
        super.okPressed();
    }

    /**
     * Returns true for an existing directory, false with an error dialog for an existing file. For
     * a missing path it returns true only if no ancestor is a regular file and the walk reaches a
     * filesystem root.
     */
    public boolean checkDest(File dest) {
        //file name and dir
        //dest is legal dir ?
        if(dest.exists()) {
            if(dest.isFile()) {
                MessageDialog.openError(Display.getCurrent().getActiveShell(),
                        Messages.saveTemplate, NLS.bind(
                            Messages.SaveTemplateDialog_wrongTypeInLocal, dest.getAbsolutePath()));
                return false;
            }
            return true;
        }
        File parent = dest.getParentFile();
        File child = null;
        // Walks up the ancestors and stops at the first one that exists as a file, because a file
        // can't hold the folders beneath it.
        while( parent != null) {
            if(parent.exists() && parent.isFile()) {
                MessageDialog.openError(Display.getCurrent().getActiveShell(),
                        Messages.saveTemplate, NLS.bind(
                            Messages.SaveTemplateDialog_wrongTypeInLocal, parent.getAbsolutePath()));
                return false;
            }
            child = parent;
            parent = parent.getParentFile();
        }

        // The loop only ends with parent null, so child is the topmost ancestor. Example: for
        // "/data/template/user/alice", child ends as "/", which matches a root, and the result is
        // true.
        if(parent == null && child != null) {
            File[] roots = File.listRoots();
            if(roots != null) {
                for(File root : roots) {
                    if(child.equals(root)) {
                        return true;
                    }
                }
            }
        }
        log.error(child.getName()+" doesn't exist.");
        return false;
    }

    private TemplateInfoBean getBean() {
        TemplateInfoBean bean = new TemplateInfoBean();
        bean.setName(nameText.getText().trim());
        bean.setClass_(classCombo.getText());
        // Stored as the ordinal of the dimension named by the combo text; TemplateContainer
        // compares dimension.ordinal() with this value to sort templates into tabs.
        bean.setDimension(CommonStruct.Dimension.getEnumValue(dimCombo.getText()).ordinal());
        bean.setType(typeCombo.getText());
        bean.setComment(commentText.getText().trim());
        bean.setComment_zh_CN(comment_zh_CN_text.getText().trim());
        bean.setRecommended(recommendButton.getSelection());
        return bean;
    }

    /**
     * Returns null when there is no active workspace. Otherwise it maps acqupara, procpara and a
     * new autopara set, plus the two UI sets when they exist.
     */
    private Map<String, NmrData> getParams() {
        WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();

        if(workSpace == null) {
            return null;
        }

        Map<String, NmrData> params = new HashMap<>();
        params.put("acqupara", workSpace.getParameterSet("acqupara"));
        params.put("procpara", workSpace.getParameterSet("procpara"));

        ParameterSet autopara = new ParameterSet("autopara");
        autopara.addParameter(generalParams);
        // Each advanced parameter is tagged with displaygroup "advanced" and has its trigger
        // cleared. These calls change the Parameter objects held in advancedParams themselves,
        // while general parameters are added unchanged.
        for(Parameter p : advancedParams) {
            p.addAttribute("displaygroup", "advanced");
            p.setTrigger("");
            autopara.addParameter(p);
        }
        params.put(autopara.getName(), autopara);


        // include the UI parameter sets when present
        NmrData acquparas_ui = workSpace.getNmrData("acquparas_ui");
        if(acquparas_ui != null) {
            params.put(acquparas_ui.getName(), acquparas_ui);
        }
        NmrData procparas_ui = workSpace.getNmrData("procparas_ui");
        if(procparas_ui != null) {
            params.put(procparas_ui.getName(), procparas_ui);
        }
        return params;
    }

    private void saveTemplate() {
        final TemplateInfoBean bean = getBean();
        Map<String, NmrData> params = getParams();

        final CreateJarFileOperation op = new CreateJarFileOperation(saveDir, bean, params);
        // Decided from the folder suffix, so only saves into the automation folder raise the
        // auto-template event.
        final boolean isAutoTemplate = saveDir.endsWith(AUTO_TEMPLATE_PATH);
        // The job runs off the UI thread. The listener event fires only after execute succeeds,
        // and the error dialog is posted to the display thread with asyncExec.
        Job job = new Job(Messages.saveTemplate){
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    op.execute();
                    if(isAutoTemplate){
                        NmrListeners.getInstance().fireSaveAutoTemplate(bean.getName());
                    }
                } catch (Exception e) {
                    // A failure is logged, shown to the user and returned as an error status.
                    log.error(e.getMessage());
                    Display.getDefault().asyncExec(() -> MessageDialog.openError(
                            Display.getCurrent().getActiveShell(), Messages.saveTemplate, e.getMessage()));
                    return new Status(IStatus.ERROR, Activator.PLUGIN_ID, e.getMessage(), e);
                }
                return Status.OK_STATUS;
            }
        };
        // Marks the job as started by the user, so Eclipse shows its progress to the user.
        job.setUser(true);
        job.schedule();
    }
}
