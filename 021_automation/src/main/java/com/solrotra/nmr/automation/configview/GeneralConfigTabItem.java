/*
 * Builds the scrollable general automation settings tab inside a CTabFolder, with all of the work
 * done from the constructor. Each control takes its starting state from the AutomationConfig
 * singleton. When the user changes a control, its handler writes a string under a named key
 * through AutomationDBUtil and then mirrors the value into that singleton; some handlers do this
 * only when the write reports success, others unconditionally. The experiment-file naming controls
 * share state: the ordered expFileRuleOrder list, two radio buttons, three part checkboxes and a
 * read-only preview, linked by saveExpFileRule and updateExpFilePreview. Once layout is done, a
 * mouse-move listener goes on every non-disposed descendant of the tab folder, so moving the
 * pointer over it stamps the last operator time.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.constants.CommonConstants;
import com.solrotra.nmr.automation.dialog.SubGroupDialog;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.slf4j.Logger;

/**
 * Tab page for the general automation options; the whole widget tree and every listener are
 * created once, in the constructor.
 */
public class GeneralConfigTabItem extends ConfigTabItem {
    /**
     * Two loggers: autoLog, under the fixed name "automation", gets nearly every settings message,
     * while this class logger is used only by the three solvent 'none' checkboxes, which log to
     * both.
     */
    Logger logger = LoggerFactory.getLogger(GeneralConfigTabItem.class);
    Logger autoLog = LoggerFactory.getLogger("automation");

    /**
     * Kept as fields only where listeners or helper methods need them after construction; most
     * other controls are locals captured by their anonymous listeners.
     */
    private Combo priorityBox;
    private Combo defExpDirBox;

    private Combo shimDirBox;

    /**
     * The three fields below start as null. The num4ExpFileBtn handler uses slotBtn, solventBtn
     * and expFileRuleBtn, which are assigned later in construction but before any user event can
     * run that handler.
     */
    private Button customExpFileBtn = null;
    private Button num4ExpFileBtn = null;
    private Button expFileRuleBtn = null;

    /**
     * Read-only text showing a sample file name for the current naming mode; it is filled only
     * through updateExpFilePreview.
     */
    private Text previewText;

    /**
     * Ordered list of naming parts drawn from "slot", "solvent" and "experiment". The order is the
     * order in which the parts were stored or checked, and it is joined with "-" to form the
     * rules4filename value.
     */
    private List<String> expFileRuleOrder;

    private Button slotBtn = null;
    private Button solventBtn = null;

    /**
     * Package-private controls for the procedure and processing defaults. Each one is assigned
     * once while the tab is built.
     */
    Combo stmCombo = null;
    Combo lockCombo = null;
    Combo shimCombo = null;
    Button defaultInitSTM = null;

    Button defaultFt = null;
    Button defaultAutoGain = null;
    Button defaultWindow = null;
    Button defaultAph = null;
    Button defaultAbs = null;
    Button defaultMakeMap = null;
    Button defaultTuneAfterGShim = null;
    Button defaultGradShimAgainWhenShimBad = null;
    //是否在梯度匀场前载入配置文件
    Button useDefaultShimValueBeforeShim = null;
    // 默认匀场校验通道;
    Combo defaultChannel = null;
    //默认匀场评判参数
    Combo defaultEvaluate = null;

    /**
     * Localized menu path of this page in the automation preference tree: the automation node,
     * then general options.
     */
    private static List<String> configTreePath = new ArrayList<>(Arrays.asList(new String[]{
            Messages.AutomationPrefDialogMenu_automation,
            Messages.AutomationPrefDialogMenu_generaloptions
    }));
    /**
     * Returns the static ArrayList itself rather than a copy, so anything a caller adds or removes
     * is seen by every later caller.
     */
    public static List<String> getConfigTreePath() {
        return configTreePath;
    }

    /**
     * The parent folder goes to the superclass and also to the builder, which hangs the scrolled
     * content and the mouse listeners on that folder.
     */
    public GeneralConfigTabItem(CTabFolder parent, int style) {
        super(parent, style);
        createGeneralConfigTabItem(parent);
    }

    /**
     * Creates every group in on-screen order, wires each listener to the database and the config
     * singleton, then sets the scroll minimum size and registers the content as this tab's
     * control.
     */
    private void createGeneralConfigTabItem(CTabFolder parent) {
        // Both expand flags stretch the content to the viewport. Scroll bars appear only when the
        // viewport gets smaller than the minimum size set at the end of this method.
        ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite.setAlwaysShowScrollBars(false);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        Composite comp = new Composite(scrolledComposite, SWT.NULL);
        GridLayout gropLayout = new GridLayout(3, false);
        gropLayout.marginHeight = 5;
        gropLayout.marginWidth = 5;
        gropLayout.horizontalSpacing = 5;
        gropLayout.verticalSpacing = 6;
        comp.setLayout(gropLayout);

        scrolledComposite.setContent(comp);

        // First group: the two display limits, each a label and a number field in a two-column
        // grid.
        Group expSizeGroup = new Group(comp, SWT.NONE);
        expSizeGroup.setText(Messages.GeneralConfigTabItem_Max_exp_size);
        GridData expSizeData = new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1);
        expSizeGroup.setLayoutData(expSizeData);
        GridLayout expSizeLayout = new GridLayout(2, false);
        expSizeLayout.marginHeight = 5;
        expSizeLayout.marginWidth = 10;
        expSizeLayout.horizontalSpacing = 5;
        expSizeLayout.verticalSpacing = 6;
        expSizeGroup.setLayout(expSizeLayout);

        Label expSizeLabel = new Label(expSizeGroup, SWT.NONE);
        expSizeLabel.setText(Messages.GeneralConfigTabItem_Max_show_exp);
        expSizeLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
        final Text expSizeText = new Text(expSizeGroup, SWT.BORDER);
        expSizeText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        // Starts from the current in-memory limit, not from the database.
        expSizeText.setText(""+AutomationConfig.GetInstance().getMaxExpSize());
        expSizeText.setToolTipText("min:100 max:1000");
        // Vetoes any keystroke or paste that would make the text non-numeric. It builds the text
        // as it would look after the edit (delete start..end, insert the new text) and appends '0'
        // so that an empty result parses as "0". Example: typing "a" into "25" gives "25a0", which
        // fails, so e.g.doit is set false. A leading "-" gives "-250", which passes. The extra
        // digit also makes Integer overflow reject entries above 214748364.
        expSizeText.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                try {
                    StringBuffer buffer = new StringBuffer(expSizeText.getText());
                    buffer.delete(e.start, e.end).insert(e.start, e.text).append('0');
                    Integer.valueOf(buffer.toString());
                } catch (NumberFormatException e1) {
                    e.doit = false;
                }
            }
        });
        // Checks the value only when focus leaves. Empty text brings up a warning and leaves both
        // the text and the config as they were. Text that does not parse (for example a lone "-")
        // counts as 0 and falls out of range. A value outside 100..1000 puts back the stored
        // limit; a value inside it is saved.
        expSizeText.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                String expSize = expSizeText.getText();
                if(!expSize.isEmpty()) {
                    int maxExpSize;
                    try {
                        maxExpSize = Integer.parseInt(expSize);
                    } catch (NumberFormatException ex) {
                        maxExpSize = 0;
                    }
                    // Example: 50 puts back the previous value, and 500 goes to key max_exp_size
                    // and into the singleton.
                    if(maxExpSize < 100 || maxExpSize > 1000) {
                        expSizeText.setText("" + AutomationConfig.GetInstance().getMaxExpSize());
                    } else {
                        // The text is stored as typed, so "0500" is written to the database while
                        // the in-memory value is 500.
                        AutomationDBUtil.updateAutomationGlobalConfig("max_exp_size", expSize);
                        AutomationConfig.GetInstance().setMaxExpSize(maxExpSize);
                        autoLog.info("Set maximum number of displays for automatic experiments!");
                    }
                } else {
                    MessageDialog.openWarning(null,"Warning", Messages.GeneralConfigTabItem_max_show_exp_empty);
                }
            }
        });

        Label expHisSizeLabel = new Label(expSizeGroup, SWT.NONE);
        expHisSizeLabel.setText(Messages.GeneralConfigTabItem_max_show_his_exp);
        expHisSizeLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));

        // Same pattern as the field above, for the history limit, with range 1..10000 and key
        // max_exp_his_size.
        final Text expHisSizeText = new Text(expSizeGroup, SWT.BORDER);
        expHisSizeText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        expHisSizeText.setText(""+AutomationConfig.GetInstance().getMaxExpHisSize());
        expHisSizeText.setToolTipText("min:1 max:10000");
        // Same vetoing edit check as the first field: apply the edit, append '0', and reject the
        // edit if Integer parsing fails.
        expHisSizeText.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                try {
                    StringBuffer buffer = new StringBuffer(expHisSizeText.getText());
                    buffer.delete(e.start, e.end).insert(e.start, e.text).append('0');
                    Integer.valueOf(buffer.toString());
                } catch (NumberFormatException e1) {
                    e.doit = false;
                }
            }
        });
        // Empty text gives a warning, text that does not parse counts as 0, and values outside
        // 1..10000 put back the stored limit. Example: 0 is put back and 2500 is saved.
        expHisSizeText.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                String expSize = expHisSizeText.getText();
                if(!expSize.isEmpty()) {
                    int maxExpSize;
                    try {
                        maxExpSize = Integer.parseInt(expSize);
                    } catch (NumberFormatException ex) {
                        maxExpSize = 0;
                    }
                    if(maxExpSize < 1 || maxExpSize > 10000) {
                        expHisSizeText.setText("" + AutomationConfig.GetInstance().getMaxExpHisSize());
                    } else {
                        AutomationDBUtil.updateAutomationGlobalConfig("max_exp_his_size", expSize);
                        AutomationConfig.GetInstance().setMaxExpHisSize(maxExpSize);
                        autoLog.info("Set maximum number of displays for automatic experiments history!");
                    }
                } else {
                    MessageDialog.openWarning(null,"Warning", Messages.GeneralConfigTabItem_max_show_his_exp_empty);
                }
            }
        });


        // Default directory group, a five-column grid holding the directory mode, the file naming
        // rule, its preview and the subgroup button.
        Group defDirGroup = new Group(comp, SWT.NONE);
        defDirGroup.setText(Messages.GeneralConfigTabItem_Group_Default_Dir);
        GridData defDirData = new GridData(SWT.FILL, SWT.NONE, true, false, 4, 1);
        defDirGroup.setLayoutData(defDirData);
        GridLayout defDirLayout = new GridLayout(5, false);
        defDirLayout.marginHeight = 5;
        defDirLayout.marginWidth = 10;
        defDirLayout.horizontalSpacing = 5;
        defDirLayout.verticalSpacing = 6;
        defDirGroup.setLayout(defDirLayout);

        Label labelDefDir = new Label(defDirGroup, SWT.NONE);
        labelDefDir.setText(Messages.GeneralConfigTabItem_Label_Default_exp_dir);
        labelDefDir.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

        defExpDirBox = new Combo(defDirGroup, SWT.READ_ONLY |SWT.DROP_DOWN |SWT.BORDER);
        defExpDirBox.setLayoutData(new GridData(SWT.FILL , SWT.CENTER, true, false, 3, 1));
        // Handlers compare against these English literals, so an item's text and its comparison
        // string must stay identical.
        defExpDirBox.setItems(new String[]{"Always use default", "Consistent with the last experiment under the selected slot"});

        String defaultExpDir = AutomationConfig.GetInstance().getExpDefaultDir();
        // Stored "1" picks the first item; any other stored value picks the second.
        if(defaultExpDir.equals("1"))
            defExpDirBox.setText("Always use default");
        else
            defExpDirBox.setText("Consistent with the last experiment under the selected slot");

        // Turns the chosen text back into its code, "1" or "2", for key exp_default_dir. Both the
        // database write and the singleton setter run whatever the write returns.
        defExpDirBox.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    String defDirStr = defExpDirBox.getText();
                    String defaultExpDir = "1";
                    if(defDirStr.equals("Consistent with the last experiment under the selected slot"))
                        defaultExpDir = "2";
                    AutomationDBUtil.updateAutomationGlobalConfig("exp_default_dir", defaultExpDir);
                    AutomationConfig.GetInstance().setExpDefaultDir(defaultExpDir);
                    autoLog.info("Set default experiment directory:"+defaultExpDir);
                }
            });

        // Reads the naming mode and the stored custom rule, which the checkboxes, the radios and
        // the preview all need before they are created.
        boolean useNum4ExpFile = AutomationConfig.GetInstance().isUseNum4ExpFile();
        String rule4ExpFile = AutomationConfig.GetInstance().getCustomRole4ExpFile();
        expFileRuleOrder = new ArrayList<>();
        // Splits the stored rule on "-" and keeps only the known part names, in stored order.
        // Example: "slot-foo-experiment" becomes [slot, experiment]. An empty rule leaves the list
        // empty.
        if(!rule4ExpFile.isEmpty()) {
            String[] ruleParts = rule4ExpFile.split("-");
            for(String part : ruleParts) {
                if("slot".equals(part) || "solvent".equals(part) || "experiment".equals(part)) {
                    expFileRuleOrder.add(part);
                }
            }
        }
        // Grid row one: this label plus the number radio spanning four columns. Row two: a spacer
        // label, the custom radio and the three part checkboxes, which fills all five columns.
        Label fileRuleDir = new Label(defDirGroup, SWT.NONE);
        fileRuleDir.setText(Messages.GeneralConfigTabItem_rules_for_exp_file);
        fileRuleDir.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

        num4ExpFileBtn = new Button(defDirGroup, SWT.RADIO);
        num4ExpFileBtn.setText(Messages.GeneralConfigTabItem_Num);
        // The two radios start as opposites from the same flag, so exactly one is selected at
        // startup.
        num4ExpFileBtn.setSelection(useNum4ExpFile);
        num4ExpFileBtn.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 4, 1));
        num4ExpFileBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Choosing number mode clears all three part checkboxes; SWT clears the custom
                // radio, as both radios share defDirGroup. It stores useNum4ExpFile=true and an
                // empty rules4filename. Each config setter runs only after its own database write
                // succeeds.
                if(!num4ExpFileBtn.getSelection()) return;
                // Programmatic setSelection does not fire SWT selection events, so the checkbox
                // handlers do not run here. That is why the list is cleared and the rule persisted
                // explicitly below.
                if(slotBtn.getSelection()) slotBtn.setSelection(false);
                if(solventBtn.getSelection()) solventBtn.setSelection(false);
                if(expFileRuleBtn.getSelection()) expFileRuleBtn.setSelection(false);
                // Clearing the in-memory order keeps it matching the now unchecked boxes; the
                // custom handler later relies on its emptiness.
                expFileRuleOrder.clear();

                if(AutomationDBUtil.updateAutomationGlobalConfig("useNum4ExpFile", "true")) {
                    AutomationConfig.GetInstance().setUseNum4ExpFile(true);
                    autoLog.info("change experiment file rule to 'Number'!");
                }
                if(AutomationDBUtil.updateAutomationGlobalConfig("rules4filename", "")) {
                    AutomationConfig.GetInstance().setCustomRole4ExpFile("");
                }
                // The number radio is selected by now, so the preview shows the numeric sample.
                updateExpFilePreview();
            }
        });

        // Empty placeholder that fills the first column, so the custom radio lines up under the
        // number radio.
        new Label(defDirGroup, SWT.NONE).setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));;
        customExpFileBtn = new Button(defDirGroup, SWT.RADIO);
        customExpFileBtn.setText(Messages.GeneralConfigTabItem_Customize);
        customExpFileBtn.setSelection(!useNum4ExpFile);
        customExpFileBtn.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
        // Only fires with effect for the button that becomes selected; the guard skips the event
        // SWT sends to the radio losing selection.
        customExpFileBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Selecting the custom radio stores useNum4ExpFile as "false".
                if(!customExpFileBtn.getSelection()) return;
                if(AutomationDBUtil.updateAutomationGlobalConfig("useNum4ExpFile", "false")) {
                    AutomationConfig.GetInstance().setUseNum4ExpFile(false);
                    autoLog.info("change experiment file rule to 'Customize'!");
                }
                // Coming back from number mode leaves the list empty. Seeding "experiment",
                // checking its box and saving gives the custom mode a one-part rule at once. An
                // existing order is kept and only the preview is refreshed.
                if(expFileRuleOrder.isEmpty()) {
                    expFileRuleOrder.add("experiment");
                    expFileRuleBtn.setSelection(true);
                    saveExpFileRule();
                } else
                    updateExpFilePreview();
            }
        });

        // The three part checkboxes share one pattern: checking appends the part to the end of the
        // order, unchecking removes it, and either way the joined rule is saved.
        slotBtn = new Button(defDirGroup, SWT.CHECK);
        slotBtn.setText(Messages.AutomationViewTable_slot);
        slotBtn.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
        // Starts checked when the stored rule contains this part.
        slotBtn.setSelection(expFileRuleOrder.contains("slot"));
        slotBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The contains check prevents duplicate entries. Appending at the end means the
                // file name follows click order. Example: check experiment, then slot, and the
                // rule is "experiment-slot".
                if(slotBtn.getSelection()) {
                    if(!expFileRuleOrder.contains("slot"))
                        expFileRuleOrder.add("slot");
                } else
                    expFileRuleOrder.remove("slot");
                saveExpFileRule();
            }
        });
        solventBtn = new Button(defDirGroup, SWT.CHECK);
        solventBtn.setText(Messages.AutomationViewTable_solvent);
        solventBtn.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
        solventBtn.setSelection(expFileRuleOrder.contains("solvent"));
        solventBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Same add-or-remove logic for the solvent part. Example: with [slot] already
                // present, checking solvent gives "slot-solvent".
                if(solventBtn.getSelection()) {
                    if(!expFileRuleOrder.contains("solvent"))
                        expFileRuleOrder.add("solvent");
                } else
                    expFileRuleOrder.remove("solvent");
                saveExpFileRule();
            }
        });
        expFileRuleBtn = new Button(defDirGroup, SWT.CHECK);
        expFileRuleBtn.setText(Messages.AutomationViewTable_experiment);
        expFileRuleBtn.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
        expFileRuleBtn.setSelection(expFileRuleOrder.contains("experiment"));
        expFileRuleBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Same add-or-remove logic for the experiment part. Unchecking removes it from any
                // position, for example [experiment, slot] becomes [slot].
                if(expFileRuleBtn.getSelection()) {
                    if(!expFileRuleOrder.contains("experiment"))
                        expFileRuleOrder.add("experiment");
                } else
                    expFileRuleOrder.remove("experiment");
                saveExpFileRule();
            }
        });

        Label previewLabel = new Label(defDirGroup, SWT.NONE);
        previewLabel.setText(Messages.AutomationViewTable_preview);
        previewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

        // Read-only, so the sample name can be viewed but not edited. It spans the four columns
        // after its label.
        previewText = new Text(defDirGroup, SWT.READ_ONLY | SWT.BORDER);
        previewText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
        // First fill, once the previewText field exists; before this point updateExpFilePreview
        // returns early.
        updateExpFilePreview();

        Label labelGroupDir = new Label(defDirGroup, SWT.NONE);
        labelGroupDir.setText(Messages.GeneralConfigTabItem_subgroup_Info);
        labelGroupDir.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        Button subGroupBtn = new Button(defDirGroup, SWT.NONE);
        subGroupBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        subGroupBtn.setText(Messages.GeneralConfigTabItem_show);
        subGroupBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Opens the subgroup dialog on whichever shell is active. This tab reads nothing
                // back from it.
                SubGroupDialog subGroupDialog = new SubGroupDialog(Display.getDefault().getActiveShell());
                subGroupDialog.open();
            }
        });

        // Chooses where shim values are loaded from before gradient shimming.
        Group shimPathGroup = new Group(comp, SWT.NONE);
        shimPathGroup.setText(Messages.GeneralConfigTabItem_load_shim_value);
        GridData shimPathData = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
        shimPathGroup.setLayoutData(shimPathData);
        GridLayout shimPathLayout = new GridLayout(2, false);
        shimPathLayout.marginHeight = 5;
        shimPathLayout.marginWidth = 10;
        shimPathLayout.horizontalSpacing = 5;
        shimPathLayout.verticalSpacing = 6;
        shimPathGroup.setLayout(shimPathLayout);

        Label shimDir = new Label(shimPathGroup, SWT.NONE);
        shimDir.setText(Messages.GeneralConfigTabItem_load_shimvalue_before_gshim);
        shimDir.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

        shimDirBox = new Combo(shimPathGroup, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
        shimDirBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        shimDirBox.setItems(new String[]{"Always use shimvalue in system path", "Use shimvalue in current solvent path"});

        String shimValuePath =  AutomationConfig.GetInstance().getShimValuesPath();
        // Stored "0" picks the system path item; any other stored value picks the solvent path
        // item.
        if(shimValuePath.equals("0"))
            shimDirBox.setText( "Always use shimvalue in system path");
        else
            shimDirBox.setText( "Use shimvalue in current solvent path");

        // Turns the chosen text into "0" or "1" for key default_shimvalues_path. The setter runs
        // whatever the write returns.
        shimDirBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String shimDirStr = shimDirBox.getText();
                String defaultshimDir = "0";
                if(shimDirStr.equals("Use shimvalue in current solvent path"))
                    defaultshimDir = "1";
                AutomationDBUtil.updateAutomationGlobalConfig("default_shimvalues_path", defaultshimDir);
                AutomationConfig.GetInstance().setShimValuesPath(defaultshimDir);
                autoLog.info("Set shimvalue before GradShim:"+defaultshimDir);
            }
        });

        // Chooses how priority samples are handled relative to the sample now running.
        Group priorityGroup = new Group(comp, SWT.NONE);
        priorityGroup.setText(Messages.GeneralConfigTabItem_Group_Default_priority);
        GridData priorityData = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
        priorityGroup.setLayoutData(priorityData);
        GridLayout priorityLayout = new GridLayout(2, false);
        priorityLayout.marginHeight = 5;
        priorityLayout.marginWidth = 10;
        priorityLayout.horizontalSpacing = 5;
        priorityLayout.verticalSpacing = 6;
        priorityGroup.setLayout(priorityLayout);

        Label labelPriority = new Label(priorityGroup, SWT.NONE);
        labelPriority.setText(Messages.GeneralConfigTabItem_Label_Priority_sample_handing);
        labelPriority.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

        priorityBox = new Combo(priorityGroup, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
        priorityBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        priorityBox.setItems(new String[]{"Wait until current sample completed", "Perform Priority Samples immediately"});

        String defaultPriority = AutomationConfig.GetInstance().getDefaultPriority();
        // Stored "1" means wait; any other stored value shows the immediate option.
        if(defaultPriority.equals("1"))
            priorityBox.setText( "Wait until current sample completed");
        else
            priorityBox.setText( "Perform Priority Samples immediately");

        priorityBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String priorityStr = priorityBox.getText();
                String defaultPriority = "1";
                if(priorityStr.equals("Perform Priority Samples immediately"))
                    defaultPriority = "2";
                // Priority uses its own database helper rather than the generic key update; "1"
                // means wait and "2" means run immediately.
                AutomationDBUtil.setDefaultPriority(defaultPriority);
                AutomationConfig.GetInstance().setDefaultPriority(defaultPriority);
                autoLog.info("Set default priority:"+defaultPriority);
            }
        });

        // Checkbox for resubmitting an experiment when it fails, stored as "true" or "false" under
        // key resubmitexp.
        Button reSubmitBtn = new Button(comp, SWT.CHECK);
        reSubmitBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
        reSubmitBtn.setText(Messages.GeneralConfigTabItem_resubmit_when_exp_failed);
        reSubmitBtn.setSelection(AutomationConfig.GetInstance().isUseResubmitAfterExpFailed());
        reSubmitBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The starting value read here is always overwritten by the branch below, so the
                // saved value is simply the checkbox state.
                boolean isSelected = AutomationConfig.GetInstance().isUseResubmitAfterExpFailed();
                if(reSubmitBtn.getSelection())
                    isSelected = true;
                else
                    isSelected = false;
                AutomationDBUtil.updateAutomationGlobalConfig("resubmitexp", String.valueOf(isSelected));
                AutomationConfig.GetInstance().setUseResubmitAfterExpFailed(isSelected);
                autoLog.info("Set resubmit the failed experiment :"+isSelected);
            }
        });

        // Stores the checkbox state as "true" or "false" under key nameAsSample and mirrors it,
        // without checking the write result.
        Button nameAsSampleBtn = new Button(comp, SWT.CHECK);
        nameAsSampleBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
        nameAsSampleBtn.setText(Messages.AutomationNameAsSample);
        nameAsSampleBtn.setSelection(AutomationConfig.GetInstance().isNameAsSample());
        nameAsSampleBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean isSelected = nameAsSampleBtn.getSelection();
                AutomationDBUtil.updateAutomationGlobalConfig("nameAsSample", String.valueOf(isSelected));
                AutomationConfig.GetInstance().setNameAsSample(isSelected);
                autoLog.info("Set use Name as experiment parameter Sample : "+isSelected);
            }
        });

        // Procedure defaults in four columns. Row one holds the STM and lock label-combo pairs;
        // row two holds the shim pair, the auto gain checkbox and the init STM checkbox.
        Group group = new Group(comp, SWT.NONE);
        group.setText(Messages.AutomationPrefDialogUserPreference_procedure);
        GridData gData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        group.setLayoutData(gData);
        GridLayout expLayout = new GridLayout(4, false);
        expLayout.marginHeight = 5;
        expLayout.marginWidth = 10;
        expLayout.horizontalSpacing = 5;
        expLayout.verticalSpacing = 6;
        group.setLayout(expLayout);

        Label stmLabel = new Label(group, SWT.NONE);
        stmLabel.setText(Messages.UserPreferenceConfigTabItem_Param_STM);
        stmLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        stmCombo = new Combo(group, SWT.READ_ONLY);
        GridData stmGrid = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        stmGrid.widthHint = 120;
        stmCombo.setLayoutData(stmGrid);
        // Item index i stands for stored code i+1, so the order of this array is tied to the codes
        // "1".."3".
        stmCombo.setItems(new String[]{"Always", "Never", "After a solvent/nucleus change"});
        String stmType = AutomationConfig.GetInstance().getDefaultStm();
        // Maps the stored code to an index, for example "3" to index 2, the solvent/nucleus-change
        // item. Text that is not a number throws, and SWT ignores an index out of range, which
        // leaves nothing selected.
        stmCombo.select(Integer.parseInt(stmType) - 1);
        stmCombo.setToolTipText(stmCombo.getText());
        stmCombo.addSelectionListener(new SelectionAdapter() {
            // Maps the chosen text back to its code, with "1" as the fallback when no text
            // matches. Config and log change only when the default_stm write succeeds.
            public void widgetSelected(SelectionEvent e) {
                String stmType = "1";
                if(stmCombo.getText().equals("Always")) {
                    stmType = "1";
                } else if (stmCombo.getText().equals("Never")) {
                    stmType = "2";
                } else if(stmCombo.getText().equals("After a solvent/nucleus change")) {
                    stmType = "3";
                }
                if(AutomationDBUtil.updateAutomationGlobalConfig("default_stm", stmType)) {
                    AutomationConfig.GetInstance().setDefaultStm(stmType);
                    autoLog.info("Set STM type to :" + stmCombo.getText());
                }
            }
        });

        Label lockLabel = new Label(group, SWT.NONE);
        lockLabel.setText(Messages.UserPreferenceConfigTabItem_Param_AutoLock);
        lockLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        lockCombo = new Combo(group, SWT.READ_ONLY);
        GridData lockGrid = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        lockGrid.widthHint = 120;
        lockCombo.setLayoutData(lockGrid);
        // Four modes; item index i corresponds to stored default_alock code i+1.
        lockCombo.setItems(new String[]{"Always", "Never", "After solvent change", "After sample change"});
        lockCombo.setToolTipText(lockCombo.getText());
        String lockType = AutomationConfig.GetInstance().getDefaultAutoLock();

        // Example: stored "4" selects index 3, "After sample change".
        lockCombo.select(Integer.parseInt(lockType)-1);
        lockCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Text-to-code mapping "1".."4" with "1" as the fallback. The singleton changes
                // only after a successful write.
                String lockType = "1";
                if(lockCombo.getText().equals("Always")) {
                    lockType = "1";
                } else if (lockCombo.getText().equals("Never")) {
                    lockType = "2";
                } else if(lockCombo.getText().equals("After solvent change")) {
                    lockType = "3";
                } else if(lockCombo.getText().equals("After sample change")) {
                    lockType = "4";
                }
                if(AutomationDBUtil.updateAutomationGlobalConfig("default_alock", lockType)) {
                    AutomationConfig.GetInstance().setDefaultAutoLock(lockType);
                    autoLog.info("Set Auto Lock type to :" + lockCombo.getText());
                }
            }
        });


        Label shimLabel = new Label(group, SWT.NONE);
        shimLabel.setText(Messages.UserPreferenceConfigTabItem_Param_SmartShim);
        shimLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        shimCombo = new Combo(group, SWT.READ_ONLY);
        GridData shimGrid = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        shimGrid.widthHint = 120;
        shimCombo.setLayoutData(shimGrid);
        // Same four modes and index-to-code rule as the lock combo, stored under key
        // default_smartshim.
        shimCombo.setItems(new String[]{"Always", "Never", "After solvent change", "After sample change"});
        shimCombo.setToolTipText(shimCombo.getText());
        String shimType = AutomationConfig.GetInstance().getDefaultAutoShim();
        // Example: stored "2" selects index 1, "Never".
        shimCombo.select(Integer.parseInt(shimType)-1);
        shimCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Maps the text back to "1".."4". The database key, the singleton and the log are
                // updated only when the write succeeds.
                String shimType = "1";
                if(shimCombo.getText().equals("Always")) {
                    shimType = "1";
                } else if (shimCombo.getText().equals("Never")) {
                    shimType = "2";
                } else if(shimCombo.getText().equals("After solvent change")) {
                    shimType = "3";
                } else if(shimCombo.getText().equals("After sample change")) {
                    shimType = "4";
                }
                if(AutomationDBUtil.updateAutomationGlobalConfig("default_smartshim", shimType)) {
                    AutomationConfig.GetInstance().setDefaultAutoShim(shimType);
                    autoLog.info("Set Smart Shimming type to :" + shimCombo.getText());
                }
            }
        });

        // Auto gain default, stored as "true" or "false" under key default_again; the singleton
        // changes only on a successful write.
        defaultAutoGain = new Button(group, SWT.CHECK);
        defaultAutoGain.setText(Messages.AutomationPrefDialogUserPreference_autogain);
        defaultAutoGain.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        defaultAutoGain.setSelection(AutomationConfig.GetInstance().isDefaultAutoGain());
        defaultAutoGain.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean selection = defaultAutoGain.getSelection();
                if(AutomationDBUtil.updateAutomationGlobalConfig("default_again", String.valueOf(selection))) {
                    AutomationConfig.GetInstance().setDefaultAutoGain(selection);
                    autoLog.info("Set auto gain to :" + selection);
                }
            }
        });

        // Init STM default, stored under key default_initstm. A failed write leaves the singleton
        // unchanged while the box stays toggled.
        defaultInitSTM = new Button(group, SWT.CHECK);
        defaultInitSTM.setText(Messages.UserPreferenceConfigTabItem_Param_InitSTM);
        defaultInitSTM.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        defaultInitSTM.setSelection(AutomationConfig.GetInstance().isDefaultInitSTM());
        defaultInitSTM.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean selection = defaultInitSTM.getSelection();
                if(AutomationDBUtil.updateAutomationGlobalConfig("default_initstm", String.valueOf(selection))) {
                    AutomationConfig.GetInstance().setDefaultInitSTM(selection);
                    autoLog.info("Set init STM to :" + selection);
                }
            }
        });

        // Three equal-width columns, one checkbox each, deciding whether STM, shimming and locking
        // run for samples whose solvent is 'none'.
        Group noneSolventGroup = new Group(comp, SWT.NONE);
        noneSolventGroup.setText(Messages.GeneralConfigTabItem_None_solvent);
        GridData noneSolventData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        noneSolventGroup.setLayoutData(noneSolventData);
        GridLayout noneSolventLayout = new GridLayout(3, true);
        noneSolventLayout.marginHeight = 5;
        noneSolventLayout.marginWidth = 10;
        noneSolventLayout.horizontalSpacing = 5;
        noneSolventLayout.verticalSpacing = 6;
        noneSolventGroup.setLayout(noneSolventLayout);

        // Stored under key stm4NoneSolvent. On success this and its two siblings log to both the
        // automation log and the class log.
        Button stmBtn = new Button(noneSolventGroup, SWT.CHECK);
        stmBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        stmBtn.setText(Messages.UserPreferenceConfigTabItem_Param_STM);
        stmBtn.setSelection(AutomationConfig.GetInstance().isStm4NoneSolvent());
        stmBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean stmSelection = stmBtn.getSelection();
                if(AutomationDBUtil.updateAutomationGlobalConfig("stm4NoneSolvent", String.valueOf(stmSelection))) {
                    AutomationConfig.GetInstance().setStm4NoneSolvent(stmSelection);
                    autoLog.info("Set stm of solvent 'none' to :" + stmSelection);
                    logger.info("Set stm of solvent 'none' to :" + stmSelection);
                }
            }
        });
        // Stored under key shim4NoneSolvent; the singleton and both logs change only when the
        // write succeeds.
        Button shimBtn = new Button(noneSolventGroup, SWT.CHECK);
        shimBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        shimBtn.setText(Messages.UserPreferenceConfigTabItem_Param_SmartShim);
        shimBtn.setSelection(AutomationConfig.GetInstance().isShim4NoneSolvent());
        shimBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean shimSelection = shimBtn.getSelection();
                if(AutomationDBUtil.updateAutomationGlobalConfig("shim4NoneSolvent", String.valueOf(shimSelection))) {
                    AutomationConfig.GetInstance().setShim4NoneSolvent(shimSelection);
                    autoLog.info("Set smartshim of solvent 'none' to :" + shimSelection);
                    logger.info("Set smartshim of solvent 'none' to :" + shimSelection);
                }
            }
        });
        // Stored under key lock4NoneSolvent with the same success-gated update as its two
        // siblings.
        Button lockBtn = new Button(noneSolventGroup, SWT.CHECK);
        lockBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        lockBtn.setText(Messages.UserPreferenceConfigTabItem_Param_AutoLock);
        lockBtn.setSelection(AutomationConfig.GetInstance().isLock4NoneSolvent());
        lockBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean alockSelection = lockBtn.getSelection();
                if(AutomationDBUtil.updateAutomationGlobalConfig("lock4NoneSolvent", String.valueOf(alockSelection))) {
                    AutomationConfig.GetInstance().setLock4NoneSolvent(alockSelection);
                    autoLog.info("Set autolock of solvent 'none' to :" + alockSelection);
                    logger.info("Set autolock of solvent 'none' to :" + alockSelection);
                }
            }
        });

        // Shim procedure defaults in four columns. Make-map spans a full row; next comes
        // tune-after-shim, its preference link, the evaluate label and the evaluate combo; then
        // the two remaining checkboxes each span a row.
        Group shimGroup = new Group(comp, SWT.NONE);
        shimGroup.setText(Messages.AutomationPrefDialogUserPreference_shimprocedure);
        GridData shimData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        shimGroup.setLayoutData(shimData);
        GridLayout shimLayout = new GridLayout(4, false);
        shimLayout.marginHeight = 5;
        shimLayout.marginWidth = 10;
        shimLayout.horizontalSpacing = 5;
        shimLayout.verticalSpacing = 6;
        shimGroup.setLayout(shimLayout);

        defaultMakeMap = new Button(shimGroup, SWT.CHECK);
        defaultMakeMap.setText(Messages.AutomationParamTuneShimDialog_makemap);
        defaultMakeMap.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
        // Key default_makemap; the in-memory flag follows only a successful write.
        defaultMakeMap.setSelection(AutomationConfig.GetInstance().isDefaultMakeMap());
        defaultMakeMap.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean selection = defaultMakeMap.getSelection();
                if(AutomationDBUtil.updateAutomationGlobalConfig("default_makemap", String.valueOf(selection))) {
                    AutomationConfig.GetInstance().setDefaultMakeMap(selection);
                    autoLog.info("Set make map to :" + selection);
                }
            }
        });

        // Its listener is added further down, after the link it enables has been created.
        defaultTuneAfterGShim = new Button(shimGroup, SWT.CHECK);
        defaultTuneAfterGShim.setText(Messages.AutomationParamTuneShimDialog_tuningaftergshim);
        defaultTuneAfterGShim.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        defaultTuneAfterGShim.setSelection(AutomationConfig.GetInstance().isDefaultTuneAfterGShim());

        // Link that opens the preferences for what happens after shimming. It can be clicked only
        // while tuning after gradient shimming is checked.
        final Link shimAfterPrefLink = new Link(shimGroup, SWT.NONE);
        shimAfterPrefLink.setText("<a>"+ Messages.GeneralConfigTabItem_OpenShimAfterPref+"</a>");
        shimAfterPrefLink.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        shimAfterPrefLink.setEnabled(defaultTuneAfterGShim.getSelection());
        shimAfterPrefLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Opens the workbench preference dialog on the page with this id, parented to the
                // link's shell.
                PreferencesUtil.createPreferenceDialogOn(shimAfterPrefLink.getShell(), "com.solrotra.nmr.automation.page.shimafter", null, null).open();
            }
        });

        Label label = new Label(shimGroup, SWT.NONE);
        label.setText(Messages.AutomationParamTuneShimDialog_evaluate);
        GridData labelGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        // The indent sets the evaluate label apart from the link to its left on the same row.
        labelGridData.horizontalIndent = 10;
        label.setLayoutData(labelGridData);

        defaultEvaluate = new Combo(shimGroup, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
        // Items are localized messages, but the stored values are the fixed codes "LockLevel" and
        // "FIDArea".
        for (String string : new String[]{Messages.AutomationParamTuneShimDialog_locklevel, Messages.AutomationParamTuneShimDialog_fidarea}) {
            defaultEvaluate.add(string);
        }
        // Stored "FIDArea" selects index 1; any other stored value, null included, selects index
        // 0, the lock level item.
        defaultEvaluate.select("FIDArea".equals(AutomationConfig.GetInstance().getDefaultEvaluate()) ? 1 : 0);
        defaultEvaluate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        defaultEvaluate.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Compares the shown text with the localized FID area message to pick the code.
                // Any other text gives "LockLevel".
                String evaluate = defaultEvaluate.getText();
                String evalString = "LockLevel";
                if(evaluate.equals(Messages.AutomationParamTuneShimDialog_fidarea))
                    evalString = "FIDArea";
                if(AutomationDBUtil.updateAutomationGlobalConfig("default_evaluate", evalString)) {
                    AutomationConfig.GetInstance().setDefaultEvaluate(evalString);
                    autoLog.info("Set tune evaluate to :" + evalString);
                }
            }
        });
        // The link's enabled state follows the checkbox before the database write, so it changes
        // even when the tuning_after_shim write fails.
        defaultTuneAfterGShim.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean selection = defaultTuneAfterGShim.getSelection();
                shimAfterPrefLink.setEnabled(selection);
                if(AutomationDBUtil.updateAutomationGlobalConfig("tuning_after_shim", String.valueOf(selection))) {
                    AutomationConfig.GetInstance().setDefaultTuneAfterGShim(selection);
                    autoLog.info("Set tuning after grad shim to :" + selection);
                }
            }
        });

        // Key gshim_when_shimbad; the singleton is updated only after a successful write.
        defaultGradShimAgainWhenShimBad = new Button(shimGroup, SWT.CHECK);
        defaultGradShimAgainWhenShimBad.setText(Messages.AutomationParamTuneShimDialog_GradShimAgainWhenShimBad);
        defaultGradShimAgainWhenShimBad.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
        defaultGradShimAgainWhenShimBad.setSelection(AutomationConfig.GetInstance().isDefaultGradShimAgainWhenShimBad());
        defaultGradShimAgainWhenShimBad.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean selection = defaultGradShimAgainWhenShimBad.getSelection();
                if(AutomationDBUtil.updateAutomationGlobalConfig("gshim_when_shimbad", String.valueOf(selection))) {
                    AutomationConfig.GetInstance().setDefaultGradShimAgainWhenShimBad(selection);
                    autoLog.info("Set grad shim when shim bad to :" + selection);
                }
            }
        });
        //是否使用默认匀场值
        useDefaultShimValueBeforeShim = new Button(shimGroup, SWT.CHECK);
        // Key use_defaultshimvalue_before_gshim, stored as "true" or "false" and mirrored only on
        // success.
        useDefaultShimValueBeforeShim.setText(Messages.UserPreferenceConfigTabItem_Use_DefaultShim_BeforeGShim);
        useDefaultShimValueBeforeShim.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
        useDefaultShimValueBeforeShim.setSelection(AutomationConfig.GetInstance().isDefaultUseShimValueBeforeGradShim());
        useDefaultShimValueBeforeShim.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean selection = useDefaultShimValueBeforeShim.getSelection();
                if(AutomationDBUtil.updateAutomationGlobalConfig("use_defaultshimvalue_before_gshim", String.valueOf(selection))) {
                    AutomationConfig.GetInstance().setDefaultUseShimValueBeforeGradShim(selection);
                    autoLog.info("Set use default shim value before shim to :" + selection);
                }
            }
        });

        // Processing defaults in four columns. Fourier transform takes a full row, the phase and
        // baseline checkboxes share a row, and below them come the reconstruction label and its
        // two radios.
        Group dataGroup = new Group(comp, SWT.NONE);
        dataGroup.setText(Messages.AutomationPrefDialogUserPreference_dataprocess);
        GridData dataData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        dataGroup.setLayoutData(dataData);
        GridLayout dataLayout = new GridLayout(4, false);
        dataLayout.marginHeight = 5;
        dataLayout.marginWidth = 10;
        dataLayout.horizontalSpacing = 5;
        dataLayout.verticalSpacing = 6;
        dataGroup.setLayout(dataLayout);

        defaultFt = new Button(dataGroup, SWT.CHECK);
        defaultFt.setText(Messages.AutomationPrefDialogUserPreference_fouriortransformation);
        defaultFt.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
        // Key default_ft; the singleton follows only a successful write.
        defaultFt.setSelection(AutomationConfig.GetInstance().isDefaultFt());
        defaultFt.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean selection = defaultFt.getSelection();
                if(AutomationDBUtil.updateAutomationGlobalConfig("default_ft", String.valueOf(selection))) {
                    AutomationConfig.GetInstance().setDefaultFt(selection);
                    autoLog.info("Set default ft to :" + selection);
                }
            }
        });

        defaultAph = new Button(dataGroup, SWT.CHECK);
        defaultAph.setText(Messages.AutomationPrefDialogUserPreference_autophaselinecorrection);
        defaultAph.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        // Key default_aph; each of these checkboxes stores the string form of its boolean state.
        defaultAph.setSelection(AutomationConfig.GetInstance().isDefaultAph());
        defaultAph.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean selection = defaultAph.getSelection();
                if(AutomationDBUtil.updateAutomationGlobalConfig("default_aph", String.valueOf(selection))) {
                    AutomationConfig.GetInstance().setDefaultAph(selection);
                    autoLog.info("Set default aph to :" + selection);
                }
            }
        });

        defaultAbs = new Button(dataGroup, SWT.CHECK);
        defaultAbs.setText(Messages.AutomationPrefDialogUserPreference_autobaselinecorrection);
        defaultAbs.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        // Key default_abs; a failed write leaves the in-memory value as it was.
        defaultAbs.setSelection(AutomationConfig.GetInstance().isDefaultAbs());
        defaultAbs.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean selection = defaultAbs.getSelection();
                if(AutomationDBUtil.updateAutomationGlobalConfig("default_abs", String.valueOf(selection))) {
                    AutomationConfig.GetInstance().setDefaultAbs(selection);
                    autoLog.info("Set default abs to :" + selection);
                }
            }
        });

        // Full-width heading above the two reconstruction radios.
        SWTUtil.createLabel(dataGroup, Messages.UserPreferenceConfigTabItem_Algorithm_reconstruction, new GridData(SWT.LEFT, SWT.FILL, false, false, 4, 1));
        // The two radios share dataGroup and are its only radios, so SWT makes them exclusive.
        // Code "1" is IST and "2" is Deep Learning; any other stored code leaves neither selected.
        Button istButton = new Button(dataGroup, SWT.RADIO);
        istButton.setText("IST");
        istButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1));
        istButton.setSelection(AutomationConfig.GetInstance().getReconstructType().equals("1"));
        istButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The radio losing selection also gets an event, so only the newly selected button
                // writes default_reconstructtype.
                if(!istButton.getSelection()) return;
                if(AutomationDBUtil.updateAutomationGlobalConfig("default_reconstructtype", "1")) {
                    AutomationConfig.GetInstance().setReconstructType("1");
                    autoLog.info("Set Reconstruct to 'IST'");
                }
            }
        });
        Button deeplearningButton = new Button(dataGroup, SWT.RADIO);
        deeplearningButton.setText("Deep Learning");
        deeplearningButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1));
        deeplearningButton.setSelection(AutomationConfig.GetInstance().getReconstructType().equals("2"));
        deeplearningButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Same guard as the IST radio; on a successful write the code "2" is mirrored into
                // the singleton.
                if(!deeplearningButton.getSelection()) return;
                if(AutomationDBUtil.updateAutomationGlobalConfig("default_reconstructtype", "2")) {
                    AutomationConfig.GetInstance().setReconstructType("2");
                    autoLog.info("Set Reconstruct to 'Deep learning'");
                }
            }
        });

        // Copy behaviour for names and for slot numbers. Each pair of radios sits in its own
        // composite, so the two pairs select independently of each other.
        Group copyModeGroup = new Group(comp, SWT.NONE);
        copyModeGroup.setText(Messages.GeneralConfigTabItem_Copy_Mode);
        GridData copyModeData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        copyModeGroup.setLayoutData(copyModeData);
        GridLayout copyModeLayout = new GridLayout(4, false);
        copyModeLayout.marginHeight = 5;
        copyModeLayout.marginWidth = 10;
        copyModeLayout.horizontalSpacing = 5;
        copyModeLayout.verticalSpacing = 6;
        copyModeGroup.setLayout(copyModeLayout);
        Label nameCopyModeLabel = new Label(copyModeGroup, SWT.NONE);
        nameCopyModeLabel.setText(Messages.GeneralConfigTabItem_Name_Copy_Mode);
        nameCopyModeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        // Inner two-column composite without margins, so the name radios line up with the label
        // row.
        Composite nameCopyComposite = new Composite(copyModeGroup, SWT.NONE);
        GridLayout nameCopyLayout = new GridLayout(2, false);
        nameCopyLayout.marginHeight = 0;
        nameCopyLayout.marginWidth = 0;
        nameCopyComposite.setLayout(nameCopyLayout);
        nameCopyComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        final Button nameCopyIncreaseBtn = new Button(nameCopyComposite, SWT.RADIO);
        nameCopyIncreaseBtn.setText(Messages.GeneralConfigTabItem_Name_Copy_Increase);
        // Selected by comparing the stored int with the constants; a stored value equal to neither
        // leaves both name radios unselected.
        nameCopyIncreaseBtn.setSelection(AutomationConfig.GetInstance().getNameCopyType() == CommonConstants.NAME_COPE_TYPE_INCREASE);
        final Button nameCopyKeepBtn = new Button(nameCopyComposite, SWT.RADIO);
        nameCopyKeepBtn.setText(Messages.GeneralConfigTabItem_Name_Copy_Keep);
        nameCopyKeepBtn.setSelection(AutomationConfig.GetInstance().getNameCopyType() == CommonConstants.NAME_COPE_TYPE_KEEP);
        // SWT also sends a selection event to the radio being deselected. The getSelection() guard
        // makes only the newly chosen button write name_copy_type.
        nameCopyIncreaseBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if(nameCopyIncreaseBtn.getSelection()) {
                    int type = CommonConstants.NAME_COPE_TYPE_INCREASE;
                    if(AutomationDBUtil.updateAutomationGlobalConfig("name_copy_type", String.valueOf(type))) {
                        AutomationConfig.GetInstance().setNameCopyType(type);
                        autoLog.info("Set name copy mode to Increment");
                    }
                }
            }
        });
        nameCopyKeepBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if(nameCopyKeepBtn.getSelection()) {
                    int type = CommonConstants.NAME_COPE_TYPE_KEEP;
                    if(AutomationDBUtil.updateAutomationGlobalConfig("name_copy_type", String.valueOf(type))) {
                        AutomationConfig.GetInstance().setNameCopyType(type);
                        autoLog.info("Set name copy mode to Keep Unchanged");
                    }
                }
            }
        });
        Label numberCopyModeLabel = new Label(copyModeGroup, SWT.NONE);
        numberCopyModeLabel.setText(Messages.GeneralConfigTabItem_Slot_Copy_Mode);
        numberCopyModeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        // Separate composite so these radios form their own exclusive pair, apart from the name
        // radios.
        Composite slotCopyComposite = new Composite(copyModeGroup, SWT.NONE);
        GridLayout slotCopyLayout = new GridLayout(2, false);
        slotCopyLayout.marginHeight = 0;
        slotCopyLayout.marginWidth = 0;
        slotCopyComposite.setLayout(slotCopyLayout);
        slotCopyComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        final Button slotCopyIncreaseBtn = new Button(slotCopyComposite, SWT.RADIO);
        slotCopyIncreaseBtn.setText(Messages.GeneralConfigTabItem_Slot_Copy_Increase);
        // Compared with the number-copy constants; the stored value comes back as an int and is
        // written as its decimal string.
        slotCopyIncreaseBtn.setSelection(AutomationConfig.GetInstance().getNumberCopyType() == CommonConstants.NUMBER_COPE_TYPE_INCREASE);
        final Button slotCopyKeepBtn = new Button(slotCopyComposite, SWT.RADIO);
        slotCopyKeepBtn.setText(Messages.GeneralConfigTabItem_Slot_Copy_Keep);
        slotCopyKeepBtn.setSelection(AutomationConfig.GetInstance().getNumberCopyType() == CommonConstants.NUMBER_COPE_TYPE_KEEP);
        // Selection guard as in the name pair; only the radio that becomes selected writes
        // number_copy_type.
        slotCopyIncreaseBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if(slotCopyIncreaseBtn.getSelection()) {
                    int type = CommonConstants.NUMBER_COPE_TYPE_INCREASE;
                    if(AutomationDBUtil.updateAutomationGlobalConfig("number_copy_type", String.valueOf(type))) {
                        AutomationConfig.GetInstance().setNumberCopyType(type);
                        autoLog.info("Set number copy mode to Increment");
                    }
                }
            }
        });
        // Writes the keep constant to number_copy_type and, on success, to the singleton.
        slotCopyKeepBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if(slotCopyKeepBtn.getSelection()) {
                    int type = CommonConstants.NUMBER_COPE_TYPE_KEEP;
                    if(AutomationDBUtil.updateAutomationGlobalConfig("number_copy_type", String.valueOf(type))) {
                        AutomationConfig.GetInstance().setNumberCopyType(type);
                        autoLog.info("Set number copy mode to Keep Unchanged");
                    }
                }
            }
        });

        // Computed once, after every child has been added. Controls added later do not enlarge the
        // scrollable area.
        scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        // Registers the scrolled container as this tab's visible content.
        setControl(scrolledComposite);

        // Walks the folder's existing descendants, which include this tab's content built above.
        // Each mouse move over any of them records the current time in milliseconds as the last
        // operator activity. Controls created after this call get no listener.
        addMouseListenerToAllChildren(parent, new MouseMoveListener() {
            @Override
            public void mouseMove(MouseEvent e) {
                NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
            }
        });

    }

    /**
     * Joins the part order with "-", stores it under rules4filename, mirrors it only on a
     * successful write, and refreshes the preview in every case. Example: [slot, experiment] gives
     * "slot-experiment"; an empty list stores "".
     */
    private void saveExpFileRule() {
        StringBuffer bf = new StringBuffer();
        for(String rule : expFileRuleOrder) {
            bf.append(rule).append("-");
        }
        String ruleOfExpFile = bf.toString();
        // The loop leaves exactly one trailing dash, so its lastIndexOf position is the final
        // character and cutting there removes only that dash.
        if(ruleOfExpFile.endsWith("-"))
            ruleOfExpFile = ruleOfExpFile.substring(0, ruleOfExpFile.lastIndexOf("-"));
        if(AutomationDBUtil.updateAutomationGlobalConfig("rules4filename", ruleOfExpFile)) {
            AutomationConfig.GetInstance().setCustomRole4ExpFile(ruleOfExpFile);
            autoLog.info("set experiment file rule to '"+ruleOfExpFile+"'!");
        }
        updateExpFilePreview();
    }
    /**
     * Builds a sample name from fixed example values, with "1" for slot, "CDCl3" for solvent and
     * "Proton16" for experiment, in list order. Example: [solvent, slot] shows "CDCl3-1". The mode
     * is taken from the number radio's current selection, not from the config flag.
     */
    private void updateExpFilePreview() {
        // Handlers and the custom-radio path can call this method, so it returns when the preview
        // has not been created yet or has been disposed.
        if(previewText==null || previewText.isDisposed())
            return;
        if(!num4ExpFileBtn.getSelection()) {
            StringBuffer bf = new StringBuffer();
            for (String rule : expFileRuleOrder) {
                if("slot".equals(rule)) {
                    bf.append("1-");
                } else
                if("solvent".equals(rule)) {
                    bf.append("CDCl3-");
                } else
                if("experiment".equals(rule)) {
                    bf.append("Proton16-");
                }
            }
            String preview = bf.toString();
            if(preview.endsWith("-"))
                preview = preview.substring(0, preview.lastIndexOf("-"));
            // An empty custom order shows "(none)" rather than blank text.
            if(preview.isEmpty())
                previewText.setText("(none)");
            else
                previewText.setText(preview);
        } else
            previewText.setText("1, 2, 3, ...");
    }

    /**
     * Depth-first walk that adds the same listener instance to each child and then to that child's
     * own children. Disposed controls and everything under them are skipped; the starting
     * composite itself gets no listener.
     */
    private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener) {
        for(Control child : comp.getChildren()) {
            if(!child.isDisposed()) {
                child.addMouseMoveListener(mouseMoveListener);
                if(child instanceof Composite) {
                    addMouseListenerToAllChildren((Composite) child, mouseMoveListener);
                }
            }
        }
    }

}
