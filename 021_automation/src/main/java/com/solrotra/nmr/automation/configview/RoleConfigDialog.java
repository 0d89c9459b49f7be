/*
 * Builds and handles a JFace dialog that creates a new automation role or edits an existing one:
 * its name, description, permission checkboxes, default experiment and solvent, parameter-editing
 * mode, and the set of allowed experiments. The constructor loads the role (if an id is given) and
 * seeds the allowed-experiment list, createDialogArea builds the widgets, and init fills them from
 * the role or from defaults. Checkbox listeners keep allowExplist, the allowExps string and the
 * default-experiment combo in step while the dialog is open. okPressed copies every widget value
 * into the Role, inserts or updates it through AutomationDBUtil, writes an audit entry, and closes
 * the dialog only if the database call succeeds.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.parameter.ParameterSelectDialog;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.common.system.AutomationUser;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.database.H2.bean.automation.Parameter;
import com.solrotra.nmr.database.H2.bean.automation.Role;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class RoleConfigDialog extends Dialog {
    /**
     * Class logger, used in okPressed for database failures; autoLog is a second logger bound to
     * the "automation" name.
     */
    private static Logger logger = LoggerFactory.getLogger(RoleConfigDialog.class);
    private static Logger autoLog = LoggerFactory.getLogger("automation");
    Group       settingGroup = null;
    Group       expListGroup = null;

    private Combo defaultExpCombo     = null;
    private Combo defaultSolventCombo = null;
    private Text  roleText = null;
    private Text  roleDescText = null;
    /**
     * Maps each experiment name from the configured experiment list to the checkbox created for it
     * in init.
     */
    private Map<String, Button> allExpMap = new HashMap<String, Button>();
    /**
     * Null means the dialog is in add mode; it stays null when the id is empty or getRoleById
     * finds nothing, and okPressed replaces it with a new Role.
     */
    private Role role = null;

    private Button preferenceBtn = null;
    private Button priorityBtn = null;
    private Button delBtn = null;
    private Button clearDoneBtn = null;
    private Button startAllExpsBtn = null;
    private Button stopAllExpsBtn = null;
    private Button pauseBtn = null;
    private Button accountingBtn = null;
    private Button openWksBtn = null;

    /**
     * Comma-separated allowed experiments. It starts as this default list, is replaced by the
     * role's own list in the constructor, and is rebuilt from allowExplist on every checkbox
     * change, so it is what okPressed stores.
     */
    private String allowExps = "B11,C13PG32,C13PG1024,COSYGPQF,DEPT90,DEPT135,DIPSI2EAGP,F19,HETER2DJ,HMBCGPQF,"+
            "HMQCETGP,HOMO2DJ,HSQCETGP,HSQCGPTP,HSQCGPTP_NUS20%,N15IG,NOESYEAGP,NOESYGPTP,P31PG,PROTON1,PROTON16,"+
            "ROESYEAGP,Si29IG";

    /**
     * Parameter selection string from ParameterSelectDialog.getChecks, or the role's stored value;
     * it is only loaded and only saved when the edit mode is the Customize item.
     */
    private String allowEditParams = "";

    /**
     * Mutable working copy of allowExps, edited by the experiment checkbox listeners.
     */
    List<String> allowExplist = new ArrayList<String>();
    private Combo parameterCombo = null;
    private Button editBtn = null;

    /**
     * Inner content of the scrolling experiment area; init adds one checkbox and one description
     * label per experiment, which the two-column layout pairs into a row.
     */
    private Composite tempComposite = null;

    /**
     * roleId must not be null, because isEmpty is called on it; an empty id opens the dialog for a
     * new role.
     */
    public RoleConfigDialog (Shell parent, String roleId){
        super(parent);
        if (!roleId.isEmpty()){
            role = AutomationDBUtil.getRoleById(roleId);
            // A role with an empty allowed list falls back to the default list instead of showing
            // no experiments.
            if (role != null && !role.getAllowExps().isEmpty()){
                allowExps = role.getAllowExps();
            }
        }
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList; the checkbox
        // listeners call add and remove, which the fixed-size list would reject with
        // UnsupportedOperationException.
        List<String> expList = Arrays.asList(allowExps.split(","));
        allowExplist = new ArrayList<String>(expList);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The title is chosen from whether a role was loaded, so an unknown id is shown as "Add
        // Role".
        if (role == null){
            parent.getShell().setText("Add Role");
        }else {
            parent.getShell().setText("Edit Role");
        }
        Composite mainComposite = (Composite) super.createDialogArea(parent);
        GridLayout mainLayout = new GridLayout(1, false);
        mainLayout.marginWidth = 10;
        mainLayout.marginHeight = 10;
        mainComposite.setLayout(mainLayout);
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The whole form sits in a scrolled area so the resizable dialog can shrink below the
        // form's natural size; setMinSize at the end sets the size below which scrollbars appear.
        ScrolledComposite scrolledComposite = new ScrolledComposite(mainComposite, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);

        Composite comp = new Composite(scrolledComposite, SWT.NONE);
        // Four columns: each label and text field spans two, and the groups span all four.
        GridLayout gropLayout = new GridLayout(4, false);
        gropLayout.marginHeight = 5;
        gropLayout.marginWidth = 5;
        gropLayout.horizontalSpacing = 5;
        gropLayout.verticalSpacing = 3;
        comp.setLayout(gropLayout);

        Label lbelRole = new Label(comp, SWT.NONE);
        lbelRole.setText("Role");
        lbelRole.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,true,false,2,1));
        roleText = new Text(comp, SWT.BORDER);
        roleText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,true,false,2,1));
        roleText.setText("");

        Label descLabel = new Label(comp, SWT.NONE);
        descLabel.setText("Description");
        descLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,true,false,2,1));
        roleDescText = new Text(comp, SWT.BORDER);
        roleDescText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,true,false,2,1));
        roleDescText.setText("");

        Group permisGroup = new Group(comp, SWT.NONE);
        permisGroup.setText("Permission");
        permisGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
        GridLayout promisLayout = new GridLayout(4, false);
        promisLayout.marginHeight = 5;
        promisLayout.marginWidth = 5;
        promisLayout.horizontalSpacing = 5;
        promisLayout.verticalSpacing = 5;
        permisGroup.setLayout(promisLayout);
        preferenceBtn = new Button(permisGroup, SWT.CHECK);
        preferenceBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,true,false,1,1));
        preferenceBtn.setText("Preference");
        priorityBtn = new Button(permisGroup, SWT.CHECK);
        priorityBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,true,false,1,1));
        priorityBtn.setText("Take Priority");
        delBtn = new Button(permisGroup, SWT.CHECK);
        delBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,true,false,1,1));
        delBtn.setText("Delete Experiments");
        clearDoneBtn = new Button(permisGroup, SWT.CHECK);
        clearDoneBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,true,false,1,1));
        clearDoneBtn.setText("Clear Done");
        startAllExpsBtn = new Button(permisGroup, SWT.CHECK);
        startAllExpsBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,true,false,1,1));
        startAllExpsBtn.setText("Start All Experiments");
        stopAllExpsBtn = new Button(permisGroup, SWT.CHECK);
        stopAllExpsBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,false,false,1,1));
        stopAllExpsBtn.setText("Stop All Experiments");
        pauseBtn = new Button(permisGroup, SWT.CHECK);
        pauseBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,true,false,1,1));
        pauseBtn.setText("Pause");
        accountingBtn = new Button(permisGroup, SWT.CHECK);
        accountingBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,true,false,1,1));
        accountingBtn.setText("Accounting Record");
        openWksBtn = new Button(permisGroup, SWT.CHECK);
        openWksBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,true,false,1,1));
        openWksBtn.setText("Open Other's Experiments");

        settingGroup = new Group(comp, SWT.NONE);
        settingGroup.setText("Settings");
        settingGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
        GridLayout settingLayout = new GridLayout(3, false);
        settingLayout.marginHeight = 5;
        settingLayout.marginWidth = 5;
        settingLayout.horizontalSpacing = 5;
        settingLayout.verticalSpacing = 5;
        settingGroup.setLayout(settingLayout);

        Label label = new Label(settingGroup, SWT.NONE);
        label.setText(Messages.AutomationPrefDialogUserPreference_defaultexp);
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,false,false,1,1));
        defaultExpCombo = new Combo(settingGroup, SWT.READ_ONLY | SWT.BORDER | SWT.DROP_DOWN);
        defaultExpCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,true,false,2,1));

        Label lblDefaultSolvent = new Label(settingGroup, SWT.NONE);
        lblDefaultSolvent.setText(Messages.AutomationPrefDialogUserPreference_defaultsolvent);
        lblDefaultSolvent.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,false,false,1,1));
        defaultSolventCombo = new Combo(settingGroup, SWT.READ_ONLY | SWT.BORDER | SWT.DROP_DOWN);
        defaultSolventCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,true,false,2,1));

        Label paramsLabel = new Label(settingGroup, SWT.NONE);
        paramsLabel.setText("Edit Parameters");
        paramsLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,false,false,1,1));
        parameterCombo = new Combo(settingGroup, SWT.BORDER | SWT.READ_ONLY);
        parameterCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,true,false,1, 1));
        // The third item's text is compared as this exact escaped literal here, in init and in
        // okPressed, so all four places must use identical text.
        parameterCombo.setItems(new String[]{"General", "All", "Customize\u200c"});
        // Enables the Edit button only while the custom mode is selected; General and All need no
        // parameter list.
        parameterCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String editParam = parameterCombo.getText();
                if (editParam.equals("Customize\u200c")) {
                    editBtn.setEnabled(true);
                } else {
                    editBtn.setEnabled(false);
                }
            }
        });
        editBtn = new Button(settingGroup, SWT.NONE);
        editBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,false,false,1,1));
        editBtn.setText("Edit");
        editBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Guards against a click when the mode is not the custom one, even though the
                // button is normally disabled then.
                if (!parameterCombo.getText().equals("Customize\u200c")) {
                    return;
                } else {
                    List<Parameter> parameters = AutomationDBUtil.getAllParameter();
                    // The current allowEditParams is passed in, and the dialog title shows the
                    // role name as currently typed, which may still be empty for a new role.
                    ParameterSelectDialog dialog = new ParameterSelectDialog(Display.getCurrent().getActiveShell(), parameters, allowEditParams,
                            "Select Parameters for Role: " + roleText.getText());
                    // On cancel the previous allowEditParams is kept.
                    if (dialog.open() == Window.OK) {
                        allowEditParams = dialog.getChecks();
                    }
                }
            }
        });

        expListGroup = new Group(comp, SWT.NONE);
        expListGroup.setText("Experiments");
        expListGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,4,1));

        GridLayout expListLayout = new GridLayout(2, false);
        expListLayout.marginHeight = 5;
        expListLayout.marginWidth = 10;
        expListLayout.horizontalSpacing = 5;
        expListLayout.verticalSpacing = 5;
        expListGroup.setLayout(expListLayout);

        ScrolledComposite tempScroComp = new ScrolledComposite(expListGroup, SWT.H_SCROLL | SWT.V_SCROLL);
        GridData innerGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        // Fixed height hint so a long experiment list scrolls inside its group instead of
        // stretching the dialog.
        innerGridData.heightHint = 330;
        tempScroComp.setLayoutData(innerGridData);
        tempScroComp.setExpandHorizontal(true);
        tempScroComp.setExpandVertical(true);

        tempComposite = new Composite(tempScroComp, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 5;
        gridLayout.marginHeight = 5;
        gridLayout.verticalSpacing = 5;
        gridLayout.horizontalSpacing = 5;
        tempComposite.setLayout(gridLayout);

        // init must run after every widget above exists, since it fills the combos, checkboxes and
        // tempComposite.
        init();
        // Added after init so the experiment checkboxes and labels it creates also get the
        // listener; any mouse movement over the dialog records the current time as the last
        // operator activity.
        addMouseListenerToAllChildren(parent, new MouseMoveListener() {
            @Override
            public void mouseMove(MouseEvent e) {
                NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
            }
        });

        // Content and minimum sizes are set only now, after init has filled tempComposite;
        // computing them earlier would measure an empty composite and no scrollbars would appear.
        tempScroComp.setContent(tempComposite);
        tempScroComp.pack();
        tempScroComp.setMinSize(tempComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        scrolledComposite.setContent(comp);
        scrolledComposite.pack();
        scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        // Returns the scrolled form's content rather than the JFace dialog area composite.
        return comp;
    }

    /**
     * Fills every widget from the loaded role or from defaults, then builds the experiment
     * checkboxes; it reads the fields set by createDialogArea and must run only after them.
     */
    private void init() {
        // The solvent list is reloaded from AutomationConfig before reading it, so each dialog
        // shows the current list.
        AutomationConfig.GetInstance().loadSolventList();
        List<String> solventList = AutomationConfig.GetInstance().getSolventList();
        defaultSolventCombo.setItems(solventList.toArray(new String[0]));
        // The default-experiment choices are limited to the allowed experiments, not to every
        // configured one.
        defaultExpCombo.setItems(allowExps.split(","));
        if (role != null){
            roleText.setText(role.getRoleName());
            // The name field is locked in edit mode, so okPressed writes back the same name the
            // role was loaded with.
            roleText.setEnabled(false);
            roleDescText.setText(role.getRoleDesc());
            preferenceBtn.setSelection(role.isEnablePerference());
            priorityBtn.setSelection(role.isEnablePriority());
            delBtn.setSelection(role.isEnableDelExps());
            clearDoneBtn.setSelection(role.isEnableClearDone());
            startAllExpsBtn.setSelection(role.isStartAllExps());
            stopAllExpsBtn.setSelection(role.isStopAllExps());
            pauseBtn.setSelection(role.isEnablePause());
            accountingBtn.setSelection(role.isEnableAccountRecord());
            openWksBtn.setSelection(role.isEnableOpenAllExps());
            // These combos are read-only; in SWT, setText on a read-only combo changes the
            // selection only when the text matches one of its items.
            defaultExpCombo.setText(role.getDefaultExp());
            defaultSolventCombo.setText(role.getDefaultSolvent());
            parameterCombo.setText(role.getEditParamsType());
            // The stored parameter list is read only for the custom mode; otherwise
            // allowEditParams stays empty and Edit stays disabled.
            if (role.getEditParamsType().equals("Customize\u200c")) {
                editBtn.setEnabled(true);
                allowEditParams = role.getAllowEditParams();
            } else {
                editBtn.setEnabled(false);
            }
        }else{
            preferenceBtn.setSelection(false);
            priorityBtn.setSelection(false);
            delBtn.setSelection(false);
            clearDoneBtn.setSelection(false);
            startAllExpsBtn.setSelection(false);
            stopAllExpsBtn.setSelection(false);
            pauseBtn.setSelection(false);
            accountingBtn.setSelection(false);
            // New-role defaults; PROTON16 is in the default allowed list, so it is selectable in
            // the read-only combo.
            defaultExpCombo.setText("PROTON16");
            defaultSolventCombo.setText("CDCl3");
            parameterCombo.setText("General");
            editBtn.setEnabled(false);
        }
        // Templates are loaded before getTemplateMap so each experiment can show its description;
        // a missing map or entry gives an empty label.
        AutomationConfig.GetInstance().loadTemplates();
        List<String> allExpList = AutomationConfig.GetInstance().getExperimentList();
        Map<String, String> tempMap = AutomationConfig.GetInstance().getTemplateMap();
        for (String expName:allExpList) {
            final Button button = SWTUtil.createButton(tempComposite, SWT.CHECK, expName, new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
            allExpMap.put(expName, button);
            // Names in allowExplist that are not in the configured experiment list get no checkbox
            // but remain in allowExps.
            if (allowExplist.contains(expName)) {
                button.setSelection(true);
            }
            String descript = "";
            if (tempMap != null && tempMap.containsKey(expName)) {
                descript = tempMap.get(expName);
            }
            SWTUtil.createLabel(tempComposite, descript, SWTUtil.getGridData(1));
            // Keeps allowExplist, allowExps and the default combo in sync. Example: with
            // allowExplist [PROTON1, PROTON16], checking C13PG32 gives [PROTON1, PROTON16,
            // C13PG32] and allowExps "PROTON1,PROTON16,C13PG32"; unchecking PROTON1 then gives
            // "PROTON16,C13PG32".
            button.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    boolean isSelect = button.getSelection();
                    if (isSelect) {
                        // The contains check prevents a duplicate entry in the list and the saved
                        // string.
                        if (!allowExplist.contains(button.getText())) {
                            allowExplist.add(button.getText());
                            // The current choice is read before setItems, because replacing the
                            // items clears the combo's text.
                            String currentExp = defaultExpCombo.getText();
                            defaultExpCombo.setItems(allowExplist.toArray(new String[allowExplist.size()]));
                            allowExps = String.join(",", allowExplist);
                            // Falls back to the role's saved default, then to PROTON16, only when
                            // nothing was selected before.
                            if (!currentExp.isEmpty()) {
                                defaultExpCombo.setText(currentExp);
                            } else if (role != null) {
                                defaultExpCombo.setText(role.getDefaultExp());
                            } else {
                                defaultExpCombo.setText("PROTON16");
                            }
                        }
                    } else if (allowExplist.contains(button.getText())) {
                        // Removes by value; the list holds each name at most once because of the
                        // check on add.
                        allowExplist.remove(button.getText());
                        String currentExp = defaultExpCombo.getText();
                        defaultExpCombo.setItems(allowExplist.toArray(new String[allowExplist.size()]));
                        allowExps = String.join(",", allowExplist);
                        if (!currentExp.isEmpty()) {
                            defaultExpCombo.setText(currentExp);
                        } else if (role != null) {
                            defaultExpCombo.setText(role.getDefaultExp());
                        } else {
                            defaultExpCombo.setText("PROTON16");
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void okPressed() {
        String roleName = roleText.getText();
        // Only an empty name is rejected; a name made of spaces passes.
        if (roleName.isEmpty()){
            MessageDialog.openWarning(null, "Warning", "Role name is required.");
            return;
        }
        boolean enablePerference = preferenceBtn.getSelection();
        boolean enablePriority = priorityBtn.getSelection();
        boolean enableDelExp = delBtn.getSelection();
        boolean enableClearDone = clearDoneBtn.getSelection();
        boolean enableStartAllExps = startAllExpsBtn.getSelection();
        boolean enableStopAllExps = stopAllExpsBtn.getSelection();
        boolean enablePause = pauseBtn.getSelection();
        boolean enableAccounting = accountingBtn.getSelection();
        boolean enableOpenWks = openWksBtn.getSelection();
        String defaultExp = defaultExpCombo.getText();
        String defaultSolvent = defaultSolventCombo.getText();
        String editParam = parameterCombo.getText();

        // For a new role the object is created here, so after a failed insert a second OK press
        // reuses this same object.
        if (role == null){
            role = new Role();
        }
        role.setRoleName(roleName);
        role.setRoleDesc(roleDescText.getText());
        role.setEnablePerference(enablePerference);
        role.setEnablePriority(enablePriority);
        role.setEnableDelExps(enableDelExp);
        role.setEnableClearDone(enableClearDone);
        role.setStartAllExps(enableStartAllExps);
        role.setStopAllExps(enableStopAllExps);
        role.setEnablePause(enablePause);
        role.setEnableAccountRecord(enableAccounting);
        role.setEnableOpenAllExps(enableOpenWks);
        role.setDefaultExp(defaultExp);
        role.setDefaultSolvent(defaultSolvent);
        role.setEditParamsType(editParam);
        // allowExps is the string kept current by the checkbox listeners, not read from the
        // widgets here.
        role.setAllowExps(allowExps);
        // In General or All mode the role's existing allowEditParams value is left as it was.
        if (editParam.equals("Customize\u200c")) {
            role.setAllowEditParams(allowEditParams);
        }

        // A role without an id is inserted; one with an id is updated.
        if (role.getId() == null){
            // On failure the error is logged and audited, and the method returns with the dialog
            // still open so the user can retry; the Role object keeps the edited values.
            if (!AutomationDBUtil.addRole(role)){
                logger.error("Failed to add role(" + roleName + ")");
                // The audit actor is written as the NMR user name and the automation user name
                // joined by a slash.
                AuditsysLog.audit("Failed to add automation role '" + roleName + "'.", NmrUser.username + "/" + AutomationUser.username);
                return;
            }else{
                AuditsysLog.audit("Add automation role '" + roleName + "'.", NmrUser.username + "/" + AutomationUser.username);
            }
        } else{
            if (!AutomationDBUtil.updateRoleInfo(role)){
                logger.error("Failed to update role information");
                AuditsysLog.audit("Failed to update automation role '" + roleName + "'.", NmrUser.username + "/" + AutomationUser.username);
                return;
            }else{
                AuditsysLog.audit("Update automation role '" + roleName + "'.", NmrUser.username + "/" + AutomationUser.username);
            }
        }
        // Reached only after a successful insert or update; closes the dialog with an OK result.
        super.okPressed();
    }

    @Override
    protected int getShellStyle() {
        // Adds resizing to the default JFace dialog style, which the scrolled areas rely on.
        return super.getShellStyle() | SWT.RESIZE;
    }

    /**
     * Walks the widget tree depth first, adding the listener to each live child and recursing into
     * composites; a disposed child is skipped together with its subtree. Only widgets that exist
     * at call time are covered.
     */
    private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener) {
        for (Control child : comp.getChildren()) {
            if (!child.isDisposed()) {
                child.addMouseMoveListener(mouseMoveListener);
            } else {
                continue;
            }
            if (child instanceof Composite) {
                addMouseListenerToAllChildren((Composite) child, mouseMoveListener);
            }
        }
    }

    /**
     * Sets a 700 by 800 shell and centres it on the primary monitor. Example: for a monitor at x
     * 0, y 0 sized 1920 by 1080, x is (1920-700)/2 = 610 and y is (1080-800)/2 = 140.
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setSize(700, 800); // Set the initial size here
        Rectangle bounds = Display.getDefault().getPrimaryMonitor().getBounds();
        // The shell's own bounds are read after setSize, so the centring uses the new size.
        Rectangle rect = newShell.getBounds();
        int x = bounds.x + (bounds.width - rect.width) / 2;
        int y = bounds.y + (bounds.height - rect.height) / 2;
        newShell.setLocation(x, y);
    }
}
