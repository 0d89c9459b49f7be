/*
 * Builds the first page of a new-experiment wizard and turns its choices into a new WorkSpace. The
 * user picks a parameter source (the active workspace, the node selected in the explorer, or a
 * template), a solvent and a title, and can ask for probe parameters and for per-channel parameter
 * copying from opened workspaces. The acqu parameter sets read while probing each source are
 * cached in acquActiveParamSets, so the dimension, pulse-sequence and transmit-channel lookups do
 * not reread them. getWorkSpace() (interactive) and buildWorkSpace() (template only, no UI input)
 * each create the workspace, then apply probe parameters, system settings and copied channel
 * parameters, and finally mirror the active acqu values into the status set.
 */
package com.solrotra.nmr.experiment.newexp.ui.wizards;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct.DataVendor;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.common.ui.wizards.SaveExpWizardPage;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.converter.ParameterConverter;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.core.probeparams.ProbeParamsManager;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.experiment.newexp.ui.dialogs.EditChannelParamsDialog;
import com.solrotra.nmr.experiment.newexp.util.Messages;
import com.solrotra.nmr.experiment.newexp.util.NewExpUtil;
import com.solrotra.nmr.experiment.newexp.util.NewExpUtil.ParamsType;
import com.solrotra.nmr.experiment.template.ui.TemplateSelectionContainer;
import com.solrotra.nmr.experiment.template.util.TemplateInfoBean;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.experiment.template.util.TemplateUtil;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;
import com.solrotra.nmr.pulseseq.IPulseSeq;
import com.solrotra.nmr.pulseseq.PulSeqFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;

/**
 * Wizard page that reuses the directory, file name, title and encrypt controls of
 * SaveExpWizardPage. It listens to its own combos and buttons through the inherited modifyText and
 * widgetSelected callbacks. Buttons are told apart by the integer id given to createButton: 5
 * browses templates, 6 toggles the advanced section, 7 is get probe, 8 is copy params and 4 is
 * encrypt.
 */
public class NewExpWizardPage extends SaveExpWizardPage {

    /**
     * The explorer selection passed in by the caller; CURNODE lookups read parameters and the
     * pulse sequence from its first element.
     */
    private IStructuredSelection currentSelection = StructuredSelection.EMPTY; // selection in explorer view
    /**
     * Chooses the branch in init() and also decides whether reffrq is added to the copied
     * parameters; an id that matches none of init()'s known ids leaves the page unfilled.
     */
    private String commandId = ""; // command Id of new experiment wizard dialog
    /**
     * Name of the template used when the params type is TEMPLATE and no bean has been chosen; an
     * empty name makes init() fall back to setTemplateStdH1().
     */
    private String template = ""; // template to new currentSelection
    private boolean system = true; // system template or user template

    private Combo paramsTypeCombo = null;
    private Text templateText = null;
    private Combo solventCombo = null;

    private Composite comp1 = null;
    private Composite channelsComp = null;

    /**
     * Mirrors the get probe checkbox (id 7); getProbeParams only acts when it is true.
     */
    private boolean getProbe = false;
    /**
     * Mirrors the copy params checkbox (id 8); it controls both whether the channel rows are built
     * and whether copyParameters runs at all.
     */
    private boolean copyParams = false;
    /**
     * Set false by handleTemplateTextModify for an empty or unknown template; it disables the copy
     * params checkbox and keeps setPageComplete from succeeding.
     */
    private boolean parametersValid = true;

    /**
     * Path of an opened workspace to copy from; when non-empty it pre-checks every channel row and
     * preselects that path in each row's combo.
     */
    private String filePathForCopyParam = "";

    /**
     * Template chosen in the browse dialog or looked up by name; while set, TEMPLATE lookups use
     * its name and system flag instead of the template and system fields.
     */
    private TemplateInfoBean bean = null;

    private Button advanceBtn = null;
    private Button copyParamBtn = null;

    // record active acqu parameter sets of different params types
    private Map<ParamsType, ParameterSet> acquActiveParamSets = new HashMap<ParamsType, ParameterSet>();
    // whether the channel is checked or not
    private Map<Integer, Boolean> checks = new HashMap<Integer, Boolean>();
    // channel ID and the project to be copied
    private Map<Integer, String> channels = new HashMap<Integer, String>();

    /**
     * Per channel id, the parameters that will be copied, source name to target name; loaded from
     * keep_params.xml, edited through each row's edit button and read by copyParameters.
     */
    Map<Integer, Map<String, String>> channelParamMapping = null;

    public NewExpWizardPage(IStructuredSelection selection, String commandId, String template,
            boolean system, String filePathForCopyParam) {
        // The message keys used here give this page its title and description.
        super();
        setTitle(Messages.WizardNewExpBasicPage_title);
        setDescription(Messages.WizardNewExpBasicPage_description);

        this.currentSelection = selection;
        this.commandId = commandId;
        this.filePathForCopyParam = filePathForCopyParam;

        // A null template keeps the field at its initial empty string, so later isEmpty checks
        // never meet null.
        if (template != null) {
            setTemplate(template);
        }

        setSystem(system);
    }

    @Override
    public void createControl(Composite parent) {
        // The groups below are added in row order to a three-column grid; init() runs only after
        // every widget exists because it fills the combos and text fields.
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(parent.getFont());

        GridLayout gridLayout = new GridLayout(3, false);
        composite.setLayout(gridLayout);

        // exp path group
        createExpPathGroup(composite);
        // exp params group
        createExpParamsGroup(composite);
        // solvent group
        createSolventGroup(composite);
        // exp title group
        createTitleGroup(composite);
        // advanced group
        createAdvancedGroup(composite);

        init();

        setControl(composite);
        Dialog.applyDialogFont(composite);
    }

    /**
     * Lays out the params-type row: a label, a two-column cell holding the read-only type combo
     * and the read-only template name, and the browse button (id 5) in the third column. Both the
     * combo and the text report changes to modifyText, which is how type and template changes
     * reach the handlers below.
     */
    private void createExpParamsGroup(Composite parent) {
        SWTUtil.createLabel(parent, Messages.WizardNewExpBasicPage_paramsTypeLabel, null);

        Composite comp = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(2, true);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        gl.verticalSpacing = 5;
        comp.setLayout(gl);
        comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        paramsTypeCombo = SWTUtil.createCombo(comp, SWT.READ_ONLY, null,
                new GridData(GridData.FILL_HORIZONTAL));
        paramsTypeCombo.addModifyListener(this);

        templateText = SWTUtil.createText(comp, SWT.BORDER | SWT.READ_ONLY, null,
                new GridData(GridData.FILL_HORIZONTAL));
        templateText.addModifyListener(this);

        Button templateBrowseButton = createButton(parent, SWT.NONE, "...", null, 5); //$NON-NLS-1$
        templateBrowseButton.setLayoutData(new GridData());
    }

    /**
     * Fills the solvent row from NMRUtil.getSolvents, selecting the first entry, then moves the
     * selection to the global solvent when it appears among the items. The empty labels pad the
     * inner two-column cell and the page's third column so the next group starts on a new row.
     */
    private void createSolventGroup(Composite parent) {
        SWTUtil.createLabel(parent, Messages.WizardNewExpBasicPage_solventLabel, null);

        Composite comp = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(2, true);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        gl.verticalSpacing = 5;
        comp.setLayout(gl);
        comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        solventCombo = SWTUtil.createCombo(comp, SWT.READ_ONLY, null,
                new GridData(GridData.FILL_HORIZONTAL));
        String[] items = NMRUtil.getSolvents();
        if (items.length > 0) {
            solventCombo.setItems(items);
            solventCombo.select(0);
        }
        SWTUtil.createLabel(comp, null, null);

        SWTUtil.createLabel(parent, null, null);

        // The loop returns on the first match; if the global solvent is not listed, the first item
        // stays selected.
        String globalSolvent = NmrGlobal.getInstance().getSolvent();
        for (String solvent : solventCombo.getItems()) {
            if (globalSolvent.equals(solvent)) {
                solventCombo.setText(globalSolvent);
                return;
            }
        }

    }

    /**
     * Builds the advanced section spanning two columns: the show/hide button (id 6), then comp1
     * holding the get probe (id 7) and copy params (id 8) checkboxes, and comp2 holding the
     * encrypt button (id 4). comp1's parent is the composite that the advanced button hides and
     * shows, and createChannelsGroup later adds the channel rows into comp1.
     */
    protected void createAdvancedGroup(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(1, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        gl.verticalSpacing = 0;
        gl.horizontalSpacing = 5;
        composite.setLayout(gl);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        // advanced button
        advanceBtn = createButton(composite, SWT.PUSH, NLS.bind(Messages.WizardNewExpBasicPage_hide, Messages.WizardNewExpBasicPage_advanced), null, 6);
        advanceBtn.setLayoutData(new GridData());

        Composite advancedComp = new Composite(composite, SWT.NONE);
        GridLayout advancedGl = new GridLayout(1, false);
        advancedGl.marginTop = 5;
        advancedGl.marginWidth = 0;
        advancedGl.marginHeight = 0;
        advancedComp.setLayout(advancedGl);
        advancedComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // advanced group1: copy params
        comp1 = new Composite(advancedComp, SWT.NONE);
        GridLayout comp1Gl = new GridLayout(1, true);
        comp1Gl.marginLeft = 10;
        comp1Gl.marginWidth = 0;
        comp1Gl.marginHeight = 0;
        comp1.setLayout(comp1Gl);
        comp1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // get probe button
        Button getProbeCheckbox = createButton(comp1, SWT.CHECK, Messages.WizardNewExpBasicPage_getProbeButton, null, 7);
        // Shows the getProbe field's current value rather than a fixed default.
        getProbeCheckbox.setSelection(isGetProbe());

        // copy params checkbox
        copyParamBtn = createButton(comp1, SWT.CHECK, Messages.WizardNewExpBasicPage_copyParamsCheckbox, null, 8);

        // advanced group2: encrypt
        Composite comp2 = new Composite(advancedComp, SWT.NONE);
        // comp2 reuses comp1's layout object, so both get the same 10-pixel left indent.
        comp2.setLayout(comp1Gl);
        comp2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // encypt button
        Button encryptButton = createButton(comp2, SWT.PUSH,
                com.solrotra.nmr.common.ui.util.Messages.SaveExpWizardPage_encyptButton1, null, 4);
        encryptButton.setLayoutData(new GridData());

        SWTUtil.createLabel(parent, null, null);
        SWTUtil.setVisible(advancedComp, true);// the page is default to be expanded
    }

    /**
     * Builds one row per transmit channel of the chosen pulse sequence; each row has a checkbox, a
     * combo of opened workspace paths and an edit button, so a row adds exactly three children. It
     * returns null when the parameters are invalid, and a composite with no rows when there is no
     * opened workspace or the channels cannot be found; callers treat fewer than three children as
     * no rows. It also resets checks and channels and reloads channelParamMapping for the current
     * dimension.
     */
    private Composite createChannelsGroup(Composite parent) {
        if (!parametersValid) {
            setMessage(Messages.WizardNewExpBasicPage_selectValidParams, IMessageProvider.ERROR);

            setPageComplete(false);

            return null;
        }

        Composite topComp = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(3, false);
        gl.marginLeft = 10;
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        topComp.setLayout(gl);
        topComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        /* get all opened workspaces */
        String[] channelItems = getOpenedWorkSpacePaths();
        // Copying needs a source, so with no opened workspace the warning is shown and no rows are
        // built.
        if (channelItems == null || channelItems.length == 0) {
            setMessage(Messages.WizardNewExpBasicPage_noWorkSpace, IMessageProvider.WARNING);
            return topComp;
        }

        // The dimension chooses which section of the mapping XML files applies; if it cannot be
        // read, 0 is passed.
        int dim = getDimension(getParamsType());
        // get trans channels from pulse sequence
        List<Integer> transChannels = getTransmChannel(false);

        // A first element of -1 is treated, like null or an empty list, as a failure to read
        // channels from the pulse sequence.
        if (transChannels == null || transChannels.isEmpty() || transChannels.get(0) == -1) {
            setMessage(Messages.WizardNewExpBasicPage_failedToObtainChannelsFromPs,
                    IMessageProvider.WARNING);
            return topComp;
        }

        // Sorting puts the rows in ascending channel order, e.g. [3, 1, 2] shows channels 1, 2, 3.
        Collections.sort(transChannels);

        setMessage(null);

        // Clearing both maps drops state left by rows built earlier, so only channels of the
        // current pulse sequence can be copied.
        checks.clear();
        channels.clear();

        // read mapping of frequency params
        channelParamMapping = NewExpUtil.loadConfig(NewExpUtil.getConfig("keep_params.xml"), dim); //$NON-NLS-1$

        // read all mapping of parameters
        final Map<Integer, Map<String, String>> allParamMapping = NewExpUtil.loadConfig(
                NewExpUtil.getConfig("params_mapping.xml"), dim); //$NON-NLS-1$

        for (int i = 0; i < transChannels.size(); i++) {
            final int channelId = transChannels.get(i);

            // checkbox for selecting channel
            final Button checkbox = SWTUtil.createButton(topComp, SWT.CHECK,
                    NLS.bind(Messages.WizardNewExpBasicPage_channelLabel, channelId), null);
            checkbox.setLayoutData(new GridData());
            checkbox.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // checks is only updated from user clicks and the initial state below;
                    // copyParameters reads it later to decide which channels to copy.
                    checks.put(channelId, checkbox.getSelection());
                }
            });

            // initialize check status
            if (!"".equals(filePathForCopyParam)) {
                checkbox.setSelection(true);
                checks.put(channelId, checkbox.getSelection());
            } else {
                checks.put(channelId, false);
            }

            // combo for selecting channel to copy params
            final Combo combo = SWTUtil.createCombo(topComp, SWT.READ_ONLY, channelItems,
                    new GridData(GridData.FILL_HORIZONTAL));
            // The listener keeps channels in step with the combo, so channels.get(channelId) is
            // the source path for that row.
            combo.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    String channel = combo.getText().trim();
                    combo.setToolTipText(channel);

                    channels.put(channelId, channel);
                }
            });
            // The source path is preset, in order of preference, to filePathForCopyParam, then the
            // active dataset's file path, then the first listed workspace.
            if (!"".equals(filePathForCopyParam) && filePathForCopyParam != null) {
                combo.setText(filePathForCopyParam);
            } else {
                NmrDataID activeId = NmrDataCenter.getInstance().getActiveNmrDataSetID();
                if (activeId != null) {
                    combo.setText(activeId.filePath);
                } else {
                    combo.select(0);
                }
            }
            combo.setToolTipText(combo.getText().trim());

            // button for editing params mapping
            Button button = SWTUtil.createButton(topComp, SWT.NONE, Messages.WizardNewExpBasicPage_editChannelButton,
                    null);
            button.setLayoutData(new GridData());
            button.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The edit dialog is only offered when the row's path belongs to an opened
                    // WorkSpace.
                    NmrDataSet dataSet = getOpenedNmrDataSet(channels.get(channelId));
                    if (dataSet == null || !(dataSet instanceof WorkSpace)) {
                        return;
                    }

                    List<String> fromParams = new ArrayList<String>();
                    List<String> toParams = new ArrayList<String>();

                    // get all params for the channel
                    Map<String, String> map = allParamMapping.get(channelId);
                    if (map != null) {
                        fromParams.addAll(map.keySet());
                        toParams.addAll(map.values());
                    }

                    Map<String, String> map1 = null;
                    if (channelParamMapping != null) {
                        // get params which have been selected for the channel
                        map1 = channelParamMapping.get(channelId);
                    }

                    // For these two command ids reffrq is always offered and preselected, matching
                    // copyParameters, which adds it for the same commands.
                    if ("com.solrotra.nmr.experiment.newexp.nod.view.NewExperiment".equals(commandId) //$NON-NLS-1$
                            || "com.solrotra.nmr.experiment.newexp.nodss.view.NewExperiment".equals(commandId)) { //$NON-NLS-1$
                        fromParams.add("reffrq"); //$NON-NLS-1$
                        toParams.add("reffrq"); //$NON-NLS-1$
                        if (map1 == null) {
                            map1 = new HashMap<String, String>();
                        }
                        map1.put("reffrq", "reffrq"); //$NON-NLS-1$ //$NON-NLS-2$
                    }

                    EditChannelParamsDialog dialog = new EditChannelParamsDialog(
                            getShell(), fromParams, toParams, map1);
                    // On OK the dialog's selection replaces the channel's entry, which
                    // copyParameters then uses.
                    if (dialog.open() == Window.OK) {
                        // update the map
                        channelParamMapping.put(channelId, dialog.getParams());
                    }
                }
            });
        }

        return topComp;
    }

    /**
     * Reads the integer "dimension" parameter of the acqu set for the given type. The TEMPLATE set
     * is always fetched again and cached, because the chosen template can change. The CURWKS and
     * CURNODE sets are taken from the cache first and only cached when found. Returns 0 when no
     * set, no such parameter, a non-int parameter or a read error prevents a value.
     */
    private int getDimension(ParamsType paramsType) {
        ParameterSet activeAcquParams = null;

        if (ParamsType.TEMPLATE == paramsType) {
            activeAcquParams = getParameterSet(paramsType, "acqupara"); //$NON-NLS-1$
            acquActiveParamSets.put(paramsType, activeAcquParams);
        } else if (ParamsType.CURWKS == paramsType || ParamsType.CURNODE == paramsType) {
            activeAcquParams = acquActiveParamSets.get(paramsType);// get buffer
            if (activeAcquParams == null) {
                activeAcquParams = getParameterSet(paramsType, "acqupara"); //$NON-NLS-1$
                if (activeAcquParams != null) {
                    acquActiveParamSets.put(paramsType, activeAcquParams);
                }
            }
        }

        if (activeAcquParams != null) {
            Parameter dimParam = activeAcquParams.getParameter("dimension"); //$NON-NLS-1$
            if (dimParam != null && dimParam instanceof ParameterInt) {
                try {
                    return dimParam.getIntValue();
                } catch (Exception e) {
                }
            }
        }

        return 0;
    }

    /**
     * Returns the named set from the active workspace, or null when no workspace is active.
     */
    public ParameterSet getParameterSetfromActiveWorkSpace(String name) {
        // get active workspace params
        WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();

        return workSpace != null ? workSpace.getParameterSet(name) : null;
    }

    /**
     * Reads a named parameter set from the .nmr file of the first selected element, at the
     * element's tree path plus "/" plus the name. An HDFException is logged and gives null.
     */
    public ParameterSet getParameterSetfromSelection(ISelection selection, String name) {
        // get active acqupara from ISelection from local
        final NmrDataID selectedId = SelectionUtil.getIdOfFirstElementInSelection(currentSelection);
        log.debug("First selected id is " + selectedId.toString());

        try {
            return Util.wnmrIn.readParamSetInNmrFile(new File(selectedId.filePath), selectedId.treePath + "/" + name, //$NON-NLS-1$
                    NmrUser.nmrfilePasswd, false);
        } catch (HDFException e) {
            log.error("Get active acqu params from local system error."); //$NON-NLS-1$
        }
        return null;
    }

    /**
     * Asks the template provider for the template's acqu parameter set.
     */
    public ParameterSet getParameterSetfromTemplate(boolean isSystem, String template, String name) {
        // get active acqupara from template
        return TemplateProvider.getInstance().getParameters(isSystem, template, "acqupara"); //$NON-NLS-1$
    }

    /**
     * Dispatches to one of the three sources by params type; a TEMPLATE lookup prefers the chosen
     * bean over the template and system fields, and any other type yields null.
     */
    private ParameterSet getParameterSet(ParamsType paramsType, String name) {
        switch (paramsType) {
            case CURWKS:
                return getParameterSetfromActiveWorkSpace(name);

            case CURNODE:
                return getParameterSetfromSelection(currentSelection, name);

            case TEMPLATE:
                if (bean != null) {
                    return getParameterSetfromTemplate(bean.isSystem(), bean.getName(), name);
                } else {
                    return getParameterSetfromTemplate(isSystem(), template, name);
                }

            default:
                return null;
        }
    }

    /**
     * Returns the active workspace's active pulse sequence text. When that is empty it falls back
     * to the "pulseseq" parameter of the cached or freshly read active acqu set, through
     * getPs(ParameterSet). With no active workspace it returns an empty string.
     */
    private String getPsfromActiveWorkSpace() {
        String ps = "";

        WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
        if (workSpace == null) {
            log.warn("No active workspace.");
            return ps;
        }

        // get ps from active workspace
        ps = workSpace.getPulseSequence(ParaStatus.ACTIVE);
        if (ps.isEmpty()) {
            // if there is no active ps, get param(pulseseq) from active
            // acqupara and get ps accordingly
            ParameterSet params = acquActiveParamSets.get(ParamsType.CURWKS);
            if (params == null) {
                params = workSpace.getParameterSet(ParaStatus.ACTIVE, ParaType.ACQU);
                acquActiveParamSets.put(ParamsType.CURWKS, params);
            }

            ps = getPs(params);
        }

        return ps;
    }

    /**
     * Reads the "activeps" entry under the selected element's tree path; when that is missing or
     * empty it falls back to the "pulseseq" parameter of the selection's acqu set. A missing file
     * returns an empty string after logging, and a read error is ignored so that the fallback is
     * tried.
     */
    private String getPsfromSelection(ISelection selection) {
        String ps = "";

        final NmrDataID selectedId = SelectionUtil.getIdOfFirstElementInSelection(selection);

        File file = new File(selectedId.filePath);
        if (!file.exists()) {
            log.error(Messages.NewExpWizard_nonExistSource);
            return ps;
        }

        try {
            // get ps from selected item in explorer view
            ps = Util.wnmrIn.readPSInNmrFile(file, selectedId.treePath + "/" + "activeps", //$NON-NLS-1$ //$NON-NLS-2$
                    NmrUser.nmrfilePasswd, false);
        } catch (HDFException e) {
            // ignore this exception
        }

        if (ps.isEmpty()) {
            // if there is no ps in activeps, get param(pulseseq) from active
            // acqupara and get ps accordingly
            ParameterSet activeAcquParams = acquActiveParamSets.get(ParamsType.CURNODE);
            if (activeAcquParams == null) {
                activeAcquParams = getParameterSet(ParamsType.CURNODE, "acqupara"); //$NON-NLS-1$
                if (activeAcquParams != null) {
                    acquActiveParamSets.put(ParamsType.CURNODE, activeAcquParams);
                }
            }

            if (activeAcquParams != null) {
                return getPs(activeAcquParams);
            }
        }

        return ps;
    }

    /**
     * Uses the template's pulse sequence, or when it is empty the one named by the template's acqu
     * "pulseseq" parameter, caching the acqu set for TEMPLATE.
     */
    private String getPsfromTemplate(boolean isSystem, String template) {
        String ps = TemplateProvider.getInstance().getPulseSequence(isSystem, template);
        if (ps.isEmpty()) {
            // if there is no ps in the template, get param(pulseseq) from active
            // acqupara and get ps accordingly
            ParameterSet activeAcquParams = getParameterSet(ParamsType.TEMPLATE, "acqupara"); //$NON-NLS-1$
            if (activeAcquParams != null) {
                acquActiveParamSets.put(ParamsType.TEMPLATE, activeAcquParams);
            }

            if (activeAcquParams != null) {
                return getPs(activeAcquParams);
            }
        }

        return ps;
    }

    /**
     * Loads the pulse sequence named by the string parameter "pulseseq", e.g. a value of "cosy"
     * asks TemplateUtil for "cosy.ps". When the parameter is missing or not a string it returns an
     * empty string.
     */
    public String getPs(ParameterSet params) {
        Parameter psParam = params.getParameter("pulseseq"); //$NON-NLS-1$
        if (psParam != null && psParam instanceof ParameterString) {
            String psName = ((ParameterString) psParam).getSingleValue();

            return TemplateUtil.getPulseSequence(psName + ".ps"); //$NON-NLS-1$
        }

        return "";
    }

    /**
     * Picks the pulse-sequence source matching the params type, in the same way as
     * getParameterSet.
     */
    private String getPs(ParamsType paramsType) {
        switch (paramsType) {
            case CURWKS:
                return getPsfromActiveWorkSpace();

            case CURNODE:
                return getPsfromSelection(currentSelection);

            case TEMPLATE:
                if (bean != null) {
                    return getPsfromTemplate(bean.isSystem(), bean.getName());
                } else {
                    return getPsfromTemplate(isSystem(), template);
                }

            default:
                return "";
        }
    }

    /**
     * Works out the transmit channels used by the pulse sequence for the current source;
     * background mode always uses TEMPLATE because there is no UI selection to read. It loads the
     * sequence into a pulse-sequence service instance, converts the cached acqu parameters to
     * console parameters and asks the service for the channels. The service reference is released
     * before returning on every path after it was obtained; null is returned when no service is
     * available, no acqu set exists or no parameters were converted.
     */
    public List<Integer> getTransmChannel(boolean isBackground) {
        ParamsType paramsType = ParamsType.TEMPLATE;
        if (!isBackground) {
            paramsType = getParamsType();// get params type from UI
        }

        String psText = getPs(paramsType);

        List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
        if (refPulSeq == null) {
            NmrLog4j.log().error("Get pulse sequence referrence failed!");
            return null;
        }

        // getPsInstance returns a two-element list: the service reference to release later, then
        // the IPulseSeq instance.
        ServiceReference ref = (ServiceReference) refPulSeq.get(0);
        IPulseSeq pulSeq = (IPulseSeq) refPulSeq.get(1);
        pulSeq.loadPulseSeq(psText);

        ParameterSet acquActiveParams = acquActiveParamSets.get(paramsType);
        if (acquActiveParams == null) {
            acquActiveParams = getParameterSet(paramsType, "acqupara"); //$NON-NLS-1$
            if (acquActiveParams != null) {
                acquActiveParamSets.put(paramsType, acquActiveParams);
            }
        }

        if (acquActiveParams != null) {
            Map<String, Parameter> paramsMap = acquActiveParams.getParaMap();
            Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> consoleParamsMap = convertParamsMap(paramsMap);
            if (consoleParamsMap != null) {
                final List<Integer> listTransChannels = pulSeq.getTransmChannel(consoleParamsMap);

                PulSeqFactory.getInstance().ungetService(ref);

                return listTransChannels;
            }
        }

        PulSeqFactory.getInstance().ungetService(ref);

        return null;
    }

    /**
     * Converts only the entries whose key contains "decon" into console parameters, keyed by the
     * same name; entries that ParameterConverter cannot convert are skipped. A null or empty input
     * gives null, which makes getTransmChannel return null.
     */
    private Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> convertParamsMap(Map<String, Parameter> paramsMap) {
        if (paramsMap == null || paramsMap.isEmpty()) {
            return null;
        }

        com.solrotra.nmr.consolecomm.parameter.Parameter consoleParam = null;
        Parameter param = null;
        Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> consoleParamsMap = new HashMap<String, com.solrotra.nmr.consolecomm.parameter.Parameter>();
        for (Entry<String, Parameter> entry : paramsMap.entrySet()) {
            if (entry.getKey().contains("decon")) { //$NON-NLS-1$
                param = entry.getValue();

                consoleParam = ParameterConverter.convert(param);
                if (consoleParam != null) {
                    consoleParamsMap.put(entry.getKey(), consoleParam);
                }
            }
        }

        return consoleParamsMap;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        // The superclass handles its own fields first; this page then reacts only to its template
        // text and params-type combo.
        super.modifyText(e);

        Object source = e.getSource();
        if (source.equals(templateText)) {
            handleTemplateTextModify(templateText.getText().trim());
        } else if (source.equals(paramsTypeCombo)) {
            handleParamsTypeComboModify(paramsTypeCombo.getText().trim());
        }
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);

        // Every button registered here is created through createButton, so the id lookup
        // identifies it.
        Button button = (Button) e.getSource();
        int id = getButtonId(button);

        if (id == 5) {
            // template
            TemplateSelectionContainer container = new TemplateSelectionContainer(getShell(), getTemplate(), isSystem());
            container.setBlockOnOpen(true);
            // Only OK updates the template; bean, system flag and name are set together so that
            // later TEMPLATE lookups agree, and setting the text triggers template validation
            // through modifyText.
            if (container.open() == Window.OK) {
                bean = container.getSelectedTemplate();

                setSystem(bean.isSystem());
                setTemplate(bean.getName());
                templateText.setText(getTemplate());

                // enable copy params checkbox
                setCopyParamsCheckboxEnabled(parametersValid);
            }
        } else if (id == 6) {
            // advanced
            handleAdvancedButtonSelected(button, Messages.WizardNewExpBasicPage_advanced, comp1.getParent(), true);
        } else if (id == 7) {
            // get probe
            setGetProbe(button.getSelection());
        } else if (id == 8) {
            // copy params
            setCopyParams(button.getSelection());

            handleCopyParamsCheckboxSelected();

            // return directly on conditions: select & already warning
            if (button.getSelection() && getMessageType() == IMessageProvider.WARNING) {
                return;
            }
            setPageComplete();
        }
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {

    }

    /**
     * Reacts to a new params type. Workspace and node sources need no template, so the template
     * controls are hidden and the parameters count as valid. A template source shows them and
     * either loads the default template or revalidates the current one. The channel rows are
     * rebuilt for the new source, then completion is updated unless copy params is checked while a
     * warning is showing.
     */
    private void handleParamsTypeComboModify(String display) {
        ParamsType type = ParamsType.getEnumValue(display);
        if (ParamsType.CURWKS == type || ParamsType.CURNODE == type) {
            parametersValid = true;
            templateText.setVisible(false);
            getButton(5).setVisible(false);
        } else {
            templateText.setVisible(true);
            getButton(5).setVisible(true);

            if (getTemplate().isEmpty()) {
                setTemplateStdH1();
            } else {
                handleTemplateTextModify(getTemplate());
            }
        }

        // enable copy params checkbox
        setCopyParamsCheckboxEnabled(parametersValid);

        handleCopyParamsCheckboxSelected();

        // return directly on conditions: select & already warning
        if (getButton(8).getSelection() && getMessageType() == IMessageProvider.WARNING) {
            return;
        }

        setPageComplete();
    }

    /**
     * Validates a template name while the type is TEMPLATE; for other types it does nothing. An
     * empty name or one the provider does not know sets an error and marks the parameters invalid;
     * a known name clears the message, and also loads the bean when none is set. The copy checkbox
     * and channel rows then follow the new validity.
     */
    private void handleTemplateTextModify(String template) {
        if (ParamsType.TEMPLATE != getParamsType()) {
            return;
        }

        if (template.isEmpty()) {
            setMessage(Messages.WizardNewExpBasicPage_selectValidParams, IMessageProvider.ERROR);

            parametersValid = false;
            setPageComplete(false);

            return;
        }

        if (TemplateProvider.getInstance().contains(template)) {
            setMessage(null);

            parametersValid = true;
            setPageComplete();

            if (bean == null) {
                bean = TemplateProvider.getInstance()
                        .getTemplateInfoBean(template, isSystem());
            }
        } else {
            setMessage(NLS.bind(Messages.WizardNewExpBasicPage_invalidTemplate, template),
                    IMessageProvider.ERROR);

            parametersValid = false;
            // The error message set just above makes setPageComplete() mark the page incomplete.
            setPageComplete();
        }

        // enable copy params checkbox
        setCopyParamsCheckboxEnabled(parametersValid);

        handleCopyParamsCheckboxSelected();
    }

    /**
     * Toggles the visibility of composite and resizes the shell by its preferred height, e.g. a
     * 600-pixel-tall shell with a 150-pixel section becomes 450 when hiding and 750 when showing
     * (showing only grows the shell when setSize is true). The button label switches between the
     * show and hide forms of text.
     */
    protected void handleAdvancedButtonSelected(Button button, String text, Composite composite, boolean setSize) {
        Shell shell = getShell();
        Point shellSize = shell.getSize();

        // The size is measured before toggling so that the same height is removed or added.
        Point compositeSize = composite.computeSize(-1, -1, true);
        int compositeHeight = compositeSize.y;

        if (composite.getVisible()) {
            SWTUtil.setVisible(composite, !composite.getVisible());

            shell.setSize(shellSize.x, shellSize.y
                    - compositeHeight);

            button.setText(NLS.bind(Messages.WizardNewExpBasicPage_show, text));
        } else {
            // Clearing exclude and laying out the parent lets the section take space again before
            // the shell grows.
            SWTUtil.setVisible(composite, !composite.getVisible());
            ((GridData) composite.getLayoutData()).exclude = false;
            composite.getParent().layout();

            if (setSize) {
                shell.setSize(shellSize.x, shellSize.y
                        + compositeHeight);
            }

            button.setText(NLS.bind(Messages.WizardNewExpBasicPage_hide, text));
        }
    }

    /**
     * Fills the page according to the command that opened the wizard. The menu command and the two
     * view commands start from the active workspace's folder and offer CURWKS (only when a dataset
     * is active) and TEMPLATE. The popup command starts from the selected container and also
     * offers CURNODE unless the selection is empty or a container. An unknown command id returns
     * before any widget is filled. It then selects the preferred type, sets the template
     * (defaulting it), and pre-checks copying when a source path is known.
     */
    protected void init() {
        List<ParamsType> types = new ArrayList<ParamsType>();
        ParamsType displayType = null;

        NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();

        if ("com.solrotra.nmr.experiment.newexp.ui.handlers.menu.NewExperiment".equals(commandId)) { //$NON-NLS-1$
            initExpPathformCurWks(id);

            types = id != null ? Arrays.asList(ParamsType.CURWKS,
                    ParamsType.TEMPLATE) : Arrays.asList(ParamsType.TEMPLATE);
            // The menu command shows CURWKS unless a template was passed in.
            displayType = template.isEmpty() ? ParamsType.CURWKS : ParamsType.TEMPLATE;
        } else if ("com.solrotra.nmr.experiment.newexp.ui.handlers.popupMenu.NewExperiment".equals(commandId)) { //$NON-NLS-1$
            initExpPathformCurNode(currentSelection);

            // ParamsType.values() is wrapped in a new ArrayList because Arrays.asList gives a
            // fixed-size list and CURNODE may be removed below.
            types = id != null ? new ArrayList<ParamsType>(Arrays.asList(ParamsType.values())) :
                    new ArrayList<ParamsType>(
                            Arrays.asList(ParamsType.CURNODE, ParamsType.TEMPLATE));
            displayType = ParamsType.CURNODE;

            // workspace|folder|project dosen't contain params directly
            Object selectedObject = currentSelection.getFirstElement();
            // Containers such as projects and folders hold no parameters themselves, so CURNODE is
            // not offered for them.
            if (selectedObject == null || selectedObject instanceof IContainer) {
                types.remove(ParamsType.CURNODE);
            }
        } else if ("com.solrotra.nmr.experiment.newexp.nod.view.NewExperiment".equals(commandId) //$NON-NLS-1$
                || "com.solrotra.nmr.experiment.newexp.nodss.view.NewExperiment".equals(commandId)) { //$NON-NLS-1$
            initExpPathformCurWks(id);

            types = id != null ? Arrays.asList(ParamsType.CURWKS,
                    ParamsType.TEMPLATE) : Arrays.asList(ParamsType.TEMPLATE);
            displayType = ParamsType.TEMPLATE;

            // The view commands copy from the active dataset when no source path was given.
            if ((filePathForCopyParam == null || filePathForCopyParam.isEmpty())
                    && id != null) {
                filePathForCopyParam = id.filePath;
            }
        } else {
            return;
        }

        // initialize combo for params types
        for (ParamsType type : types) {
            paramsTypeCombo.add(type.toDisplayString());
        }

        // When the preferred type was removed or not offered, the first listed type is selected
        // instead.
        if (types.contains(displayType)) {
            paramsTypeCombo.setText(displayType.toDisplayString());
        } else {
            paramsTypeCombo.select(0);
        }

        // initialize template
        templateText.setText(template);

        // enable copy params checkbox
        setCopyParamsCheckboxEnabled(parametersValid);

        if (templateText.getText().trim().isEmpty()) {
            setTemplateStdH1();
        }

        // A known source path turns copying on and builds the channel rows immediately, without
        // the shell resizing done by the checkbox handler.
        if (!"".equals(filePathForCopyParam)
                && filePathForCopyParam != null) {
            copyParamBtn.setSelection(true);
            setCopyParams(true);

            // update UI
            initCopyParamsSelectionView();
        }

        setPageComplete();
    }

    /**
     * Puts the folder or project containing the active dataset's file into the directory field;
     * files outside the Eclipse workspace, or with other parents, leave the field unchanged and
     * are only logged.
     */
    private void initExpPathformCurWks(NmrDataID id) {
        if (id == null) {
            log.warn("activeId: null.");
            return;
        }
        log.info("activeId: " + id.toString());

        IFile ifile = ResourcesPlugin.getWorkspace().getRoot()
                .getFileForLocation(new Path(id.filePath));
        if (ifile != null) {
            IContainer parent = ifile.getParent();
            if (parent != null && (parent instanceof IFolder || parent instanceof IProject)) {
                // substring(2) drops the first two characters of the container's string form,
                // leaving its workspace path.
                dirText.setText(ifile.getParent().toString().substring(2));
            }
        } else {
            log.error(id.toString() + " doesn't exist in the local system.");
        }
    }

    /**
     * Uses the deepest container among the leading segments of the first selected tree path as the
     * experiment directory, e.g. segments project, folder, file give the folder. Selections that
     * are empty or not tree selections are logged and ignored.
     */
    private void initExpPathformCurNode(IStructuredSelection selection) {
        if (selection == null || selection.isEmpty() || !(selection instanceof TreeSelection)) {
            log.error("Illegal argument: selection.");
            return;
        }

        TreePath treePath = ((TreeSelection) selection).getPaths()[0];

        IContainer container = null;
        for (int i = 0; i < treePath.getSegmentCount(); i++) {
            Object object = treePath.getSegment(i);
            if (!(object instanceof IContainer)) {
                break;
            }

            container = (IContainer) object;
        }

        dirText.setText(container.toString().substring(2));
    }

    private void setCopyParamsCheckboxEnabled(boolean enabled) {
        Button copyParamsCheckbox = getButton(8);
        copyParamsCheckbox.setEnabled(enabled);
    }

    /**
     * Rebuilds the channel rows after a change to copy params, type or template, keeping the shell
     * height in step. Any old rows are measured and disposed first; when copying is on and at
     * least one row was built (three children), the shell grows by the new height less the old
     * one, e.g. 500 - 60 + 90 = 530. Otherwise the shell shrinks by the old height. Nothing
     * happens while the advanced section is hidden.
     */
    private void handleCopyParamsCheckboxSelected() {
        if (!comp1.getParent().getVisible()) {
            return;
        }

        // Clearing the message first means a warning set by createChannelsGroup is the only
        // message left afterwards.
        setMessage(null);

        Point shellSize = getShell().getSize();

        Point compositeSize = null;
        if (channelsComp != null && !channelsComp.isDisposed()) {
            compositeSize = channelsComp.computeSize(-1, -1, true);
            channelsComp.dispose();
            channelsComp = null;
        }

        if (isCopyParams()) {
            channelsComp = createChannelsGroup(comp1);

            // Fewer than three children means not one channel row was added, so the empty
            // composite is dropped.
            if (channelsComp == null || channelsComp.getChildren().length < 3) {
                if (channelsComp != null) {
                    channelsComp.dispose();
                }

                channelsComp = null;
            } else {
                SWTUtil.setVisible(channelsComp, true);
                int height = channelsComp.computeSize(-1, -1, true).y;

                if (compositeSize == null) {
                    getShell().setSize(shellSize.x, shellSize.y + height);
                } else {
                    getShell().setSize(shellSize.x, shellSize.y - compositeSize.y + height);
                }

                return;
            }
        }

        comp1.layout();

        if (compositeSize != null) {
            getShell().setSize(shellSize.x, shellSize.y - compositeSize.y);
        }
    }

    /**
     * Builds the channel rows during init(); unlike handleCopyParamsCheckboxSelected it does not
     * resize the shell, it only lays out comp1 and the advanced section.
     */
    private void initCopyParamsSelectionView() {
        if (isCopyParams()) {
            channelsComp = createChannelsGroup(comp1);

            if (channelsComp != null && channelsComp.getChildren().length >= 3) {
                SWTUtil.setVisible(channelsComp, true);
            }

            comp1.layout();
            comp1.getParent().layout();
        }
    }

    /**
     * Decides completion from, in order: an existing error message, an empty directory, an empty
     * file name, invalid parameters. The first failing check sets its error and marks the page
     * incomplete. Only when all pass is the message cleared and the page completed, so a warning
     * shown at that point is removed.
     */
    private void setPageComplete() {
        if (IMessageProvider.ERROR == getMessageType()) {
            setPageComplete(false);

            return;
        }

        if (dirText.getText().isEmpty()) {
            setMessage(com.solrotra.nmr.common.ui.util.Messages.SaveExpWizardPage_emptyDir, IMessageProvider.ERROR);

            setPageComplete(false);

            return;
        } else if (filenameText.getText().isEmpty()) {
            setMessage(com.solrotra.nmr.common.ui.util.Messages.SaveExpWizardPage_emptyExpName, IMessageProvider.ERROR);

            setPageComplete(false);

            return;
        } else if (!parametersValid) {
            setMessage(Messages.WizardNewExpBasicPage_selectValidParams, IMessageProvider.ERROR);

            // The error just set makes this recursive call take the first branch and mark the page
            // incomplete.
            setPageComplete();

            return;
        }

        setMessage(null);
        setPageComplete(true);
    }

    /**
     * Collects the file paths of every opened dataset that is a WorkSpace, in the data center
     * map's iteration order; these become the choices in each channel combo.
     */
    private String[] getOpenedWorkSpacePaths() {
        List<String> workSpacePaths = new ArrayList<String>();
        Map<NmrDataID, NmrDataSet> map = NmrDataCenter.getInstance().getDatas();
        Entry<NmrDataID, NmrDataSet> entry = null;
        for (Iterator<Entry<NmrDataID, NmrDataSet>> iter = map.entrySet().iterator(); iter.hasNext();) {
            entry = iter.next();
            if (entry.getValue() instanceof WorkSpace) {
                workSpacePaths.add(entry.getKey().filePath);
            }
        }

        return workSpacePaths.toArray(new String[workSpacePaths.size()]);
    }

    /**
     * The type is read from the combo's display text each time, so it always matches what the user
     * sees.
     */
    public ParamsType getParamsType() {
        String display = paramsTypeCombo.getText().trim();
        return ParamsType.getEnumValue(display);
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getTemplate() {
        return template;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    protected String getSolvent() {
        return solventCombo.getText().trim();
    }

    /**
     * True while the section holding comp1 is visible.
     */
    public boolean isAdvancedExpanded() {
        return comp1.getParent().getVisible();
    }

    public boolean isGetProbe() {
        return getProbe;
    }

    public void setGetProbe(boolean getProbe) {
        this.getProbe = getProbe;
    }

    public boolean isCopyParams() {
        return copyParams;
    }

    public void setCopyParams(boolean copyParams) {
        this.copyParams = copyParams;
    }

    /**
     * Creates the new workspace from the chosen source, then, in order, registers the JS listener
     * for active parameters, applies probe parameters, system settings and solvent, and copied
     * channel parameters. copyActiveToStatus runs last so the status acqu set reflects every edit
     * above. Any exception with a non-empty message is shown in an error dialog, and null is
     * returned.
     */
    public WorkSpace getWorkSpace() {
        try {
            WorkSpace workSpace = null;

            ParamsType paramsType = getParamsType();
            if (ParamsType.CURWKS == paramsType) {
                workSpace = getWorkSpace(NmrDataCenter.getInstance().getActiveWorkSpace());
            } else if (ParamsType.CURNODE == paramsType) {
                workSpace = getWorkSpace(currentSelection);
            } else if (ParamsType.TEMPLATE == paramsType) {
                workSpace = getWorkSpace(isSystem(), getTemplate());
            }

            if (workSpace != null) {
                WorkspaceManager.getInstance().addJSListenerForActivePara(workSpace);

                // get probe parameters
                getProbeParams(workSpace);

                // set some parameters
                setSomeParameters(workSpace, false);

                // copy some params from wks to wks
                copyParameters(workSpace, false);

                // copy active to status
                copyActiveToStatus(workSpace);
            }

            return workSpace;
        } catch (Exception e) {
            // Exceptions without a message, or with an empty one, are not shown to the user.
            if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                MessageDialog.openError(getShell(), getTitle(), e.getMessage());
            }
        }

        return null;
    }

    /**
     * Builds a workspace from the current template in background mode.
     *
     * @return <code>null</code> if error occurs; otherwise it returns the created workspace
     */
    public WorkSpace buildWorkSpace() {
        try {
            WorkSpace workSpace = getWorkSpace(isSystem(), getTemplate());

            if (workSpace != null) {
                WorkspaceManager.getInstance().addJSListenerForActivePara(workSpace);

                // get probe parameters
                getProbeParams(workSpace);

                // set some parameters
                setSomeParameters(workSpace, true);

                // copy some params from wks to wks
                copyParameters(workSpace, true);

                // copy active to status
                copyActiveToStatus(workSpace);
            }

            return workSpace;
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                MessageDialog.openError(getShell(), getTitle(), e.getMessage());
            }
        }

        return null;
    }

    /**
     * Copies the given workspace into a new one with the same name. The four parameter sets are
     * cloned so the source is not changed, the reverse flags in both proc sets follow the global
     * spectrum-reverse setting, and the UI datasets are cloned only when both exist and are plain
     * NmrDataSet instances. The pulse sequence is validated before being set for both active and
     * status, and the shape map is taken over when non-empty. A null workspace, or any failure,
     * throws an exception carrying a user-facing message.
     */
    private WorkSpace getWorkSpace(WorkSpace workSpace) throws Exception {
        if (workSpace == null) {
            throw new Exception(Messages.NewExpWizardPage_noActiveWks);
        }

        WorkSpace newExp = null;

        try {
            ParameterSet acquActiveParaSet = workSpace.getParameterSet("acqupara").clone(); //$NON-NLS-1$
            ParameterSet acquStatusParaSet = workSpace.getParameterSet("acquparas").clone(); //$NON-NLS-1$
            ParameterSet procActiveParaSet = workSpace.getParameterSet("procpara").clone(); //$NON-NLS-1$
            ParameterSet procStatusParaSet = workSpace.getParameterSet("procparas").clone(); //$NON-NLS-1$

            if (procActiveParaSet.contains("reverse") && procStatusParaSet.contains("reverse")) { //$NON-NLS-1$ //$NON-NLS-2$
                procActiveParaSet.getParameter("reverse").setValue( //$NON-NLS-1$
                        NMRGlobal.getInstance().isSpecReverse());
                procStatusParaSet.getParameter("reverse").setValue( //$NON-NLS-1$
                        NMRGlobal.getInstance().isSpecReverse());
            }

            if (procActiveParaSet.contains("reverse1") && procStatusParaSet.contains("reverse1")) { //$NON-NLS-1$ //$NON-NLS-2$
                procActiveParaSet.getParameter("reverse1").setValue(NMRGlobal.getInstance() //$NON-NLS-1$
                        .isSpecReverse());
                procStatusParaSet.getParameter("reverse1").setValue(NMRGlobal.getInstance() //$NON-NLS-1$
                        .isSpecReverse());
            }

            if (procActiveParaSet.contains("reverse2") && procStatusParaSet.contains("reverse2")) { //$NON-NLS-1$ //$NON-NLS-2$
                procActiveParaSet.getParameter("reverse2").setValue(NMRGlobal.getInstance() //$NON-NLS-1$
                        .isSpecReverse());
                procStatusParaSet.getParameter("reverse2").setValue(NMRGlobal.getInstance() //$NON-NLS-1$
                        .isSpecReverse());
            }

            if (procActiveParaSet.contains("reverse3") && procStatusParaSet.contains("reverse3")) { //$NON-NLS-1$ //$NON-NLS-2$
                procActiveParaSet.getParameter("reverse3").setValue(NMRGlobal.getInstance() //$NON-NLS-1$
                        .isSpecReverse());
                procStatusParaSet.getParameter("reverse3").setValue(NMRGlobal.getInstance() //$NON-NLS-1$
                        .isSpecReverse());
            }

            newExp = new WorkSpace(workSpace.getName(), acquActiveParaSet,
                    acquStatusParaSet, procActiveParaSet, procStatusParaSet);

            NmrData acquParaSetUI = workSpace.getNmrData("acquparas_ui"); //$NON-NLS-1$
            NmrData procParaSetUI = workSpace.getNmrData("procparas_ui"); //$NON-NLS-1$
            // getClass() equality accepts only NmrDataSet itself and rejects its subclasses.
            if (acquParaSetUI != null && acquParaSetUI.getClass() == NmrDataSet.class
                    && procParaSetUI != null && procParaSetUI.getClass() == NmrDataSet.class) {
                newExp.addNmrData(acquParaSetUI.clone());
                newExp.addNmrData(procParaSetUI.clone());
            }

            // validate the ps of the source workspace, falling back to the
            // one named by the acqu params
            String psText = workSpace.getPulseSequence(ParaStatus.ACTIVE);
            psText = getPulseSequence(psText, newExp.getParameterSet("acqupara")); //$NON-NLS-1$
            newExp.setPulseSequence(ParaStatus.ACTIVE, psText);
            newExp.setPulseSequence(ParaStatus.STATUS, psText);

            Map<String, String> shapeMap = workSpace.getShapeMap();
            if (shapeMap != null && !shapeMap.isEmpty()) {
                newExp.setShapeMap(shapeMap);
            }
        } catch (Exception e) {
            log.error("Failed to new workspace from the existing workspace.");
            throw new Exception(Messages.NewExpWizardPage_failedToCloneParams);
        }

        return newExp;
    }

    /**
     * Builds a workspace named "temp" from the .nmr file of the first selected element. Active
     * acqu and proc sets are read from the tree path, and the status sets are clones renamed
     * "acquparas" and "procparas"; if either active set is missing, null is returned. Read or
     * clone failures become an exception with a matching message. Failures reading UI data, the
     * pulse sequence or shapes are only logged, so the workspace is still returned without them.
     */
    private WorkSpace getWorkSpace(ISelection selection) throws Exception {

        // need to check selection type if needed
        final NmrDataID id = SelectionUtil.getIdOfFirstElementInSelection(selection);

        // new workspace
        File nmrfile = new File(id.filePath);
        WorkSpace newExp = null;

        // read parameters
        try {
            String treePath = id.treePath;
            // A null tree path reads from the file's root, e.g. "/acqupara".
            if (treePath == null) {
                treePath = ""; //$NON-NLS-1$
            }

            ParameterSet acquActiveParaSet = Util.wnmrIn.readParamSetInNmrFile(nmrfile, treePath + "/acqupara", //$NON-NLS-1$
                    NmrUser.nmrfilePasswd, false);
            ParameterSet procActiveParaSet = Util.wnmrIn.readParamSetInNmrFile(nmrfile, treePath + "/procpara", //$NON-NLS-1$
                    NmrUser.nmrfilePasswd, false);

            // no acqupara or procpara
            if (acquActiveParaSet == null || procActiveParaSet == null) {
                return null;
            }

            ParameterSet acquStatusParaSet = acquActiveParaSet.clone();
            acquStatusParaSet.setName("acquparas"); //$NON-NLS-1$
            ParameterSet procStatusParaSet = procActiveParaSet.clone();
            procStatusParaSet.setName("procparas"); //$NON-NLS-1$

            // The status sets were cloned above, so each reverse flag must be set on both copies.
            if (procActiveParaSet.contains("reverse") && procStatusParaSet.contains("reverse")) { //$NON-NLS-1$ //$NON-NLS-2$
                procActiveParaSet.getParameter("reverse").setValue(NMRGlobal.getInstance() //$NON-NLS-1$
                        .isSpecReverse());
                procStatusParaSet.getParameter("reverse").setValue(NMRGlobal.getInstance() //$NON-NLS-1$
                        .isSpecReverse());
            }

            if (procActiveParaSet.contains("reverse1") && procStatusParaSet.contains("reverse1")) { //$NON-NLS-1$ //$NON-NLS-2$
                procActiveParaSet.getParameter("reverse1").setValue(NMRGlobal.getInstance() //$NON-NLS-1$
                        .isSpecReverse());
                procStatusParaSet.getParameter("reverse1").setValue(NMRGlobal.getInstance() //$NON-NLS-1$
                        .isSpecReverse());
            }

            if (procActiveParaSet.contains("reverse2") && procStatusParaSet.contains("reverse2")) { //$NON-NLS-1$ //$NON-NLS-2$
                procActiveParaSet.getParameter("reverse2").setValue(NMRGlobal.getInstance() //$NON-NLS-1$
                        .isSpecReverse());
                procStatusParaSet.getParameter("reverse2").setValue(NMRGlobal.getInstance() //$NON-NLS-1$
                        .isSpecReverse());
            }

            if (procActiveParaSet.contains("reverse3") && procStatusParaSet.contains("reverse3")) { //$NON-NLS-1$ //$NON-NLS-2$
                procActiveParaSet.getParameter("reverse3").setValue(NMRGlobal.getInstance() //$NON-NLS-1$
                        .isSpecReverse());
                procStatusParaSet.getParameter("reverse3").setValue(NMRGlobal.getInstance() //$NON-NLS-1$
                        .isSpecReverse());
            }

            newExp = new WorkSpace("temp", acquActiveParaSet, acquStatusParaSet, //$NON-NLS-1$
                    procActiveParaSet, procStatusParaSet);
        } catch (Exception e) {
            String message = e.getMessage();
            if (e instanceof HDFException) {
                message = Messages.NewExpWizardPage_failedToReadParams;
            } else if (e instanceof CloneNotSupportedException) {
                message = Messages.NewExpWizardPage_failedToCloneParams;
            }

            throw new Exception(message);
        }

        // read parameter UI data
        try {
            NmrDataSet acquParaSetUI = Util.wnmrIn.readParaUI(id.filePath, id.treePath + "/acquparas_ui"); //$NON-NLS-1$
            NmrDataSet procParaSetUI = Util.wnmrIn.readParaUI(id.filePath, id.treePath + "/procparas_ui"); //$NON-NLS-1$
            if (acquParaSetUI != null && acquParaSetUI.getClass() == NmrDataSet.class
                    && procParaSetUI != null && procParaSetUI.getClass() == NmrDataSet.class) {
                newExp.addNmrData(acquParaSetUI);
                newExp.addNmrData(procParaSetUI);
            }
        } catch (HDFException e) {
            log.error(Messages.NewExpWizardPage_failedToReadUIParams + e.getMessage());
        }

        // read ps and shapes
        try {
            String psText = Util.wnmrIn.readPSInNmrFile(nmrfile, id.treePath + "/" + "activeps" //$NON-NLS-1$ //$NON-NLS-2$
                    , NmrUser.nmrfilePasswd, false);

            // decide really need add ps or not
            psText = getPulseSequence(psText, newExp.getParameterSet("acqupara")); //$NON-NLS-1$
            newExp.setPulseSequence(ParaStatus.ACTIVE, psText);
            newExp.setPulseSequence(ParaStatus.STATUS, psText);

            // load shape group add user select shapes
            Map<String, String> actShapes = new LinkedHashMap<String, String>();
            // Every member of the file's "shape" group is read as an active shape; empty ones are
            // skipped and a LinkedHashMap keeps the group order.
            List<String> listShapes = Util.wnmrIn.getAllGroupMembers(id.filePath, "shape"); //$NON-NLS-1$
            if (listShapes != null && !listShapes.isEmpty()) {
                for (int i = 0; i < listShapes.size(); i++) {
                    String shapeText = Util.wnmrIn.readShapeInNmrFile(
                            nmrfile,
                            ParaStatus.ACTIVE,
                            listShapes.get(i), // shape name
                            NmrUser.nmrfilePasswd, false);
                    if (shapeText != null && !shapeText.isEmpty()) {
                        actShapes.put(listShapes.get(i), shapeText);
                    }
                }
            }

            // only set active shape
            if (!actShapes.isEmpty()) {
                newExp.setShapeMap(actShapes);
            }
        } catch (HDFException e) {
            log.error(Messages.NewExpWizardPage_failedToReadPs + e.getMessage());
        }

        return newExp;
    }

    /**
     * Builds a workspace named "temp" from a template. An empty name gives null, and an unknown
     * template file throws an exception naming the system or user store. The template's acqu and
     * proc sets become the active sets, with reverse flags and user name adjusted before the
     * status clones are made so both copies carry them. The UI sets, validated pulse sequence and
     * shapes are added when present; any other failure throws one generic message.
     */
    private WorkSpace getWorkSpace(boolean system, String template) throws Exception {
        log.debug("begin");
        // get template file path
        if (template.isEmpty()) {
            log.error("Illegal argument: template.");
            return null;
        }

        // Unless the bean already names this template, the store is inferred: a template not found
        // among user templates is taken as a system one.
        if (bean == null || !bean.getName().equals(template)) {
            setSystem(!TemplateProvider.getInstance().contains(
                    template, false));
        }

        String s = isSystem() ? com.solrotra.nmr.experiment.template.language.Messages.TemplateSelectionContainer_systemButton
                : com.solrotra.nmr.experiment.template.language.Messages.TemplateSelectionContainer_userButton;
        File file = TemplateProvider.getInstance().getTemplateFile(isSystem(), template);
        if (file == null) {
            throw new Exception(NLS.bind(Messages.NewExpWizardPage_templateNotExist, s, template));
        }

        try {
            ParameterSet parameters = TemplateProvider.getInstance().getParameters(isSystem(),
                    template, "acqupara"); //$NON-NLS-1$
            ParameterSet parameters1 = TemplateProvider.getInstance().getParameters(isSystem(),
                    template, "procpara"); //$NON-NLS-1$
            ParameterSet actProc = parameters1;

            // set some params relative to system settings
            if (actProc.contains("reverse")) { //$NON-NLS-1$
                actProc.getParameter("reverse").setValue( //$NON-NLS-1$
                        NMRGlobal.getInstance().isSpecReverse());
            }

            if (actProc.contains("reverse1")) { //$NON-NLS-1$
                actProc.getParameter("reverse1").setValue( //$NON-NLS-1$
                        NMRGlobal.getInstance().isSpecReverse());
            }

            if (actProc.contains("reverse2")) { //$NON-NLS-1$
                actProc.getParameter("reverse2").setValue( //$NON-NLS-1$
                        NMRGlobal.getInstance().isSpecReverse());
            }

            if (actProc.contains("reverse3")) { //$NON-NLS-1$
                actProc.getParameter("reverse3").setValue( //$NON-NLS-1$
                        NMRGlobal.getInstance().isSpecReverse());
            }

            ParameterSet acqParaSet = parameters;
            if (acqParaSet.contains("username")) { //$NON-NLS-1$
                acqParaSet.getParameter("username").setValue(NmrUser.username); //$NON-NLS-1$
            }

            // Cloning after the edits above gives the status sets the same reverse and username
            // values.
            ParameterSet acquStatusParaSet = parameters.clone();
            acquStatusParaSet.setName("acquparas"); //$NON-NLS-1$
            ParameterSet procStatusParaSet = parameters1.clone();
            procStatusParaSet.setName("procparas"); //$NON-NLS-1$

            WorkSpace newExp = new WorkSpace("temp", parameters, //$NON-NLS-1$
                    acquStatusParaSet, parameters1,
                    procStatusParaSet);

            // acquparas_ui, procparas_ui: each is added when the template has it
            NmrData acquParaSetUI = TemplateProvider.getInstance().getUIParameters(isSystem(),
                    template, "acqupara"); //$NON-NLS-1$
            if (acquParaSetUI != null && acquParaSetUI.getClass() == NmrDataSet.class) {
                newExp.addNmrData(acquParaSetUI);
            }
            NmrData procParaSetUI = TemplateProvider.getInstance().getUIParameters(isSystem(),
                    template, "procpara"); //$NON-NLS-1$
            if (procParaSetUI != null && procParaSetUI.getClass() == NmrDataSet.class) {
                newExp.addNmrData(procParaSetUI);
            }

            // ps and shape
            String psText = TemplateProvider.getInstance().getPulseSequence(
                    isSystem(), template);

            psText = getPulseSequence(psText, parameters);

            newExp.setPulseSequence(ParaStatus.ACTIVE, psText);
            newExp.setPulseSequence(ParaStatus.STATUS, psText);

            Map<String, String> mapShapes = TemplateProvider.getInstance().getShapes(file);

            if (mapShapes != null && !mapShapes.isEmpty()) {
                newExp.setShapeMap(mapShapes);
            }

            return newExp;
        } catch (Exception e) {
            throw new Exception(Messages.NewExpWizardPage_failedToNewExpformTemplate);
        }
    }

    /**
     * Returns psText if it parses into at least one pulse-sequence entry; otherwise it logs and
     * falls back to the sequence named by the acqu "pulseseq" parameter (empty text skips
     * parsing). It returns null when no pulse-sequence service can be obtained, and the service is
     * released after use.
     */
    private String getPulseSequence(String psText, ParameterSet acquActiveParaSet) {
        boolean valid = true;
        if (psText.isEmpty()) {
            valid = false;
        } else {
            List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
            if (refPulSeq == null) {
                NmrLog4j.log().error("Get pulse sequence referrence failed!");
                return null;
            }

            ServiceReference ref = (ServiceReference) refPulSeq.get(0);
            IPulseSeq pulSeq = (IPulseSeq) refPulSeq.get(1);
            pulSeq.loadPulseSeq(psText);
            valid = pulSeq.getPsList().size() > 0;

            PulSeqFactory.getInstance().ungetService(ref);
        }

        if (!valid) {
            NMRLog.error("Pulse sequence in template is invalid! ");
            return getPs(acquActiveParaSet);
        }

        return psText;
    }

    /**
     * Copies the selected channel parameters from opened workspaces into workSpace, only when
     * copying is on. In background mode there is no channel UI, so the checks and sources are
     * rebuilt here for the first transmit channel only, using the template dimension and the same
     * source-path preference as createChannelsGroup. An empty checks map shows an information
     * dialog that nothing will be copied. Unchecked channels, channels with no mapping and sources
     * that are not opened workspaces are skipped.
     */
    private void copyParameters(WorkSpace workSpace, boolean isBackground) {
        if (workSpace == null || !isCopyParams()) {
            return;
        }

        if (isBackground) {
            String[] channelItems = getOpenedWorkSpacePaths();
            if (channelItems == null || channelItems.length == 0) {
                return;
            }

            int dim = getDimension(ParamsType.TEMPLATE);
            List<Integer> transChannels = getTransmChannel(true);
            if (transChannels == null || transChannels.isEmpty() || transChannels.get(0) == -1) {
                return;
            }

            Collections.sort(transChannels);

            checks.clear();
            channels.clear();

            // read mapping of frequency params
            channelParamMapping = NewExpUtil.loadConfig(NewExpUtil.getConfig("keep_params.xml"), dim); //$NON-NLS-1$

            // for background mode, just copy params on the first channel
            for (int i = 0; i < 1; i++) {
                final int channelId = transChannels.get(i);

                // initialize check status
                if (!"".equals(filePathForCopyParam)) {
                    checks.put(channelId, true);
                } else {
                    checks.put(channelId, false);
                }

                // init channels to copy parameters
                if (!"".equals(filePathForCopyParam)
                        && filePathForCopyParam != null) {
                    channels.put(channelId, filePathForCopyParam);
                } else {
                    NmrDataID activeId = NmrDataCenter.getInstance().getActiveNmrDataSetID();
                    if (activeId != null) {
                        channels.put(channelId, activeId.filePath);
                    } else {
                        channels.put(channelId, channelItems[0]);
                    }
                }
            }
        }

        if (checks.isEmpty()) {
            MessageDialog.openInformation(getShell(), getShell().getText(),
                    Messages.WizardNewExpBasicPage_willNotCopyParams);

            return;
        }

        for (Entry<Integer, Boolean> entry : checks.entrySet()) {
            int channelId = entry.getKey();
            boolean check = entry.getValue();

            if (!check) {
                continue;
            }

            // Unlike the interactive edit dialog, this mutates the stored mapping when reffrq is
            // added.
            Map<String, String> params = channelParamMapping.get(channelId);
            if (params == null || params.isEmpty()) {
                continue;
            }

            if ("com.solrotra.nmr.experiment.newexp.nod.view.NewExperiment".equals(commandId) //$NON-NLS-1$
                    || "com.solrotra.nmr.experiment.newexp.nodss.view.NewExperiment".equals(commandId)) { //$NON-NLS-1$
                params.put("reffrq", "reffrq"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            NmrDataSet dataSet = getOpenedNmrDataSet(channels.get(channelId));
            if (dataSet == null || !(dataSet instanceof WorkSpace)) {
                continue;
            }

            copyParameters((WorkSpace) dataSet, workSpace, params);
        }
    }

    /**
     * Copies each mapped parameter from the source's active acqu set to the target's active acqu
     * set, skipping entries whose source or target is missing or whose classes differ. reffrq is
     * handled apart as a proc parameter: it is copied for both active and status, and the target's
     * "referred" flag is then set true in both. Skipped entries are collected and logged together
     * as one warning.
     */
    private void copyParameters(WorkSpace fromChannel, WorkSpace toWorkSpace,
            Map<String, String> params) {
        if (fromChannel == null || toWorkSpace == null || params == null || params.isEmpty()) {
            return;
        }

        // fromNotExist collects entries whose source parameter is missing, toNotExist those whose target
        // parameter is missing, and diffFromTo those whose source and target classes differ. All three
        // are logged together as one warning after the loop.
        List<Entry<String, String>> fromNotExist = new ArrayList<Entry<String, String>>();
        List<Entry<String, String>> toNotExist = new ArrayList<Entry<String, String>>();
        List<Entry<String, String>> diffFromTo = new ArrayList<Entry<String, String>>();

        Parameter fromParam = null;
        Parameter toParam = null;
        for (Entry<String, String> entry : params.entrySet()) {
            // reffrq is a proc parameter
            if ("reffrq".equals(entry.getKey())) { //$NON-NLS-1$
                fromParam = fromChannel.getParameter(ParaStatus.ACTIVE, ParaType.PROC,
                        entry.getKey());
                if (fromParam == null) {
                    fromNotExist.add(entry);

                    continue;
                }

                toParam = toWorkSpace.getParameter(ParaStatus.ACTIVE, ParaType.PROC,
                        entry.getValue());
                if (toParam == null) {
                    toNotExist.add(entry);

                    continue;
                }

                // The extra boolean arguments of setValueWithJS are used for reffrq and referred;
                // other parameters use the single-argument form.
                toParam.setValueWithJS(fromParam.getValue(), true, false, true);

                fromParam = fromChannel.getParameter(ParaStatus.STATUS, ParaType.PROC, entry.getKey());
                toParam = toWorkSpace.getParameter(ParaStatus.STATUS, ParaType.PROC, entry.getKey());
                toParam.setValueWithJS(fromParam.getValue(), true, false, true);

                toParam = toWorkSpace.getParameter(ParaStatus.ACTIVE, ParaType.PROC, "referred"); //$NON-NLS-1$
                if (toParam == null) {
                    toNotExist.add(entry);

                    continue;
                }

                toParam.setValueWithJS(true, true, false, true);
                toParam = toWorkSpace.getParameter(ParaStatus.STATUS, ParaType.PROC, "referred"); //$NON-NLS-1$
                toParam.setValueWithJS(true, true, false, true);

                continue;
            }

            fromParam = fromChannel.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, entry.getKey());
            if (fromParam == null) {
                fromNotExist.add(entry);

                continue;
            }

            toParam = toWorkSpace.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, entry.getValue());
            if (toParam == null) {
                toNotExist.add(entry);

                continue;
            }

            if (fromParam.getClass() != toParam.getClass()) {
                diffFromTo.add(entry);

                continue;
            }

            if ("reffrq".equals(entry.getKey())) { //$NON-NLS-1$
                toParam.setValueWithJS(fromParam.getValue(), true, false, true);
            } else {
                toParam.setValueWithJS(fromParam.getValue());
            }
        }

        StringBuilder builder = new StringBuilder();
        if (!fromNotExist.isEmpty()) {
            builder.append(Messages.NewExpWizardPage_fromNotExist + fromNotExist.toString());
        }
        if (!toNotExist.isEmpty()) {
            builder.append(Messages.NewExpWizardPage_toNotExist + toNotExist.toString());
        }
        if (!diffFromTo.isEmpty()) {
            builder.append(Messages.NewExpWizardPage_diffFromTo + diffFromTo.toString());
        }

        if (builder.length() != 0) {
            NMRLog.warn(builder.toString());
        }
    }

    /**
     * Returns the first opened dataset whose file path equals path exactly, or null for a null,
     * empty or unmatched path.
     */
    private NmrDataSet getOpenedNmrDataSet(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }

        Map<NmrDataID, NmrDataSet> datas = NmrDataCenter.getInstance().getDatas();

        Entry<NmrDataID, NmrDataSet> entry = null;
        NmrDataID id = null;
        for (Iterator<Entry<NmrDataID, NmrDataSet>> iter = datas.entrySet().iterator(); iter.hasNext();) {
            entry = iter.next();

            id = entry.getKey();
            if (id.filePath.equals(path)) {
                return entry.getValue();
            }
        }

        return null;
    }

    /**
     * Applies system state to the new workspace. The solvent comes from the combo (or the global
     * solvent in background mode) and is passed to ParameterManager.adjustWsToSystem; then vendor,
     * user, sample and hardware ids are set, the cs and ci counters reset to 0 and the three
     * timestamps set to zero placeholders. For multi-dimensional template experiments it may then
     * align the indirect dimension with the direct one.
     */
    private void setSomeParameters(WorkSpace workSpace, boolean isBackground) {
        log.debug("begin");

        if (workSpace == null) {
            log.error("Illegal argument: workSpace.");
            return;
        }

        // set some params by solvent
        String solvent = NmrGlobal.getInstance().getSolvent();
        if (!isBackground) {
            solvent = getSolvent();

            // set experiment title
            workSpace.setTitle(getExpTitle());
        }

        ParameterManager.adjustWsToSystem(workSpace, solvent);

        // set some params relative to system settings
        {
            if (!isBackground) {
                // set experiment title
                workSpace.setTitle(getExpTitle());
            }

            workSpace.setVendor(DataVendor.SPINSTUDIOJ);

            setParameter(workSpace, ParaType.ACQU, "username", NmrUser.username); //$NON-NLS-1$
            setParameter(workSpace, ParaType.ACQU, "sample", NmrGlobal.getInstance().getSample()); //$NON-NLS-1$
            setParameter(workSpace, ParaType.ACQU, "magnet", CompManager.getInstance().getMagnet().id); //$NON-NLS-1$
            setParameter(workSpace, ParaType.ACQU, "probe", CompManager.getInstance().getProbe().id); //$NON-NLS-1$
            setParameter(workSpace, ParaType.ACQU, "console", CompManager.getInstance().getConsole().id); //$NON-NLS-1$

            setParameter(workSpace, ParaType.ACQU, "cs", 0); //$NON-NLS-1$
            setParameter(workSpace, ParaType.ACQU, "ci", 0); //$NON-NLS-1$

            setParameter(workSpace, ParaType.ACQU, "timestart", "0000-00-00 00:00:00"); // "YYYY-MM-DD HH:MM:SS" //$NON-NLS-1$ //$NON-NLS-2$
            setParameter(workSpace, ParaType.ACQU, "timesubmit", "0000-00-00 00:00:00"); // "YYYY-MM-DD HH:MM:SS" //$NON-NLS-1$ //$NON-NLS-2$
            setParameter(workSpace, ParaType.ACQU, "timefinish", "0000-00-00 00:00:00"); // "YYYY-MM-DD HH:MM:SS" //$NON-NLS-1$ //$NON-NLS-2$
        }

        /* set aliasing parameters for dual F2,F1 */
        Dimension dimension = workSpace.getDimension();
        // Only workspaces with more than one dimension and a template source go on to the alias
        // check.
        if (dimension == Dimension.DIM_1) {
            return;
        }

        ParamsType paramsType = ParamsType.TEMPLATE;
        if (!isBackground) {
            paramsType = getParamsType(); // get params type
        }

        if (ParamsType.TEMPLATE != paramsType) {
            return;
        }

        // get pulse sequence
        String pulseContent = workSpace.getPulseSequence(ParaStatus.ACTIVE);

        List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
        if (refPulSeq == null) {
            NmrLog4j.log().error("Get pulse sequence referrence failed!");
            return;
        }

        ServiceReference ref = (ServiceReference) refPulSeq.get(0);
        IPulseSeq ps = (IPulseSeq) refPulSeq.get(1);

        boolean resullt = ps.loadPulseSeq(pulseContent);
        if (!resullt) {
            log.error("Load pulse sequence from workspace failed!");
            PulSeqFactory.getInstance().ungetService(ref);
            return;
        }

        int dim = ps.getDimension();
        Vector<Integer> dimFns = ps.getDimensionFns();
        Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> procParas = ps.getPsProcParams();

        // The values read above are already held in local variables, so the service can be
        // released before they are checked.
        PulSeqFactory.getInstance().ungetService(ref);

        if (dimFns == null || dimFns.isEmpty() || procParas == null || procParas.isEmpty()) {
            log.error("Get dimfn or procparas from pulse sequence failed!");
            return;
        }

        com.solrotra.nmr.consolecomm.parameter.Parameter f1info_para = procParas.get("f1info"); //$NON-NLS-1$
        if (f1info_para == null) {
            log.error("Get f1info from pulse sequence failed!");
            return;
        }

        // The alias case needs exactly two dimensions with equal dimension function values and
        // f1info within 1e-6 of 1, e.g. 1.0000004 qualifies but 1.001 does not. Then frqo1 takes
        // frqo and sw1 takes sw.
        Double f1Info = Double.valueOf(f1info_para.getValue().toString());
        if (dim == 2 && Objects.equals(dimFns.get(0), dimFns.get(1))
                && Math.abs(f1Info.doubleValue() - 1.0) < 1e-6) {
            // get the twodim params
            Parameter frqo_para = workSpace.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "frqo"); //$NON-NLS-1$
            Parameter frqo1_para = workSpace.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "frqo1"); //$NON-NLS-1$
            if (frqo_para != null && frqo1_para != null) {
                frqo1_para.setValueWithJS(frqo_para.getValue());
            }

            Parameter sw_para = workSpace.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "sw"); //$NON-NLS-1$
            Parameter sw1_para = workSpace.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "sw1"); //$NON-NLS-1$
            if (sw_para != null && sw1_para != null) {
                sw1_para.setValueWithJS(sw_para.getValue());
            }
        }
    }

    /**
     * Sets one active parameter with setValue(value, true, false). Null or empty arguments are
     * logged and ignored; if the parameter is missing or setting fails, the exception is caught
     * and only logged, so a missing parameter never aborts workspace creation.
     */
    private void setParameter(WorkSpace workSpace, ParaType paraType, String name, Object value) {
        if (workSpace == null || name == null || name.isEmpty() || value == null) {
            log.error("Illegal argument: workspace|name|value");
            return;
        }

        try {
            log.info(paraType.toString()
                    + " Param name: " + name + ", value: " + value.toString()); //$NON-NLS-1$ //$NON-NLS-2$
            workSpace.getParameter(ParaStatus.ACTIVE, paraType, name)
                    .setValue(value, true, false);
        } catch (Exception e) {
            log.error("Set param " + name + " value error."); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Makes the status acqu set "acquparas" match the active "acqupara" set. A missing status set
     * is created as a renamed clone of the active one; otherwise each active parameter's value is
     * written into the status parameter of the same name, and parameters the status set lacks are
     * added to it. Nothing is done when the active set is missing or empty.
     */
    private void copyActiveToStatus(WorkSpace workSpace) {
        ParameterSet acquActiveParaSet = workSpace.getParameterSet("acqupara"); //$NON-NLS-1$
        if (acquActiveParaSet == null || acquActiveParaSet.getParaMap().isEmpty()) {
            log.error("No active acqu params.");
            return;
        }

        ParameterSet acquStatusParaSet = workSpace.getParameterSet("acquparas"); //$NON-NLS-1$
        if (acquStatusParaSet == null) {
            try {
                acquStatusParaSet = acquActiveParaSet.clone();
                acquStatusParaSet.setName("acquparas"); //$NON-NLS-1$
                workSpace.addParameterSet(acquStatusParaSet);
            } catch (CloneNotSupportedException e) {
                log.error("Failed to clone parameters: acqupara");
            }

            return;
        }

        Map<String, Parameter> acquActiveParams = acquActiveParaSet.getParaMap();
        Map<String, Parameter> acquStatusParams = acquStatusParaSet.getParaMap();
        for (String paraName : acquActiveParams.keySet()) {
            if (!acquStatusParams.containsKey(paraName)) {
                // parameters missing in status are added to status as well
                acquStatusParaSet.addParameter(acquActiveParams.get(paraName));
            } else {
                acquStatusParams.get(paraName).setValue(
                        acquActiveParams.get(paraName).getValue(), true, false);
            }
        }
    }

    /**
     * Runs only when get probe is checked; the empty TreeNode array is passed as the second
     * argument to ProbeParamsManager.getProbeParams.
     */
    private void getProbeParams(WorkSpace workSpace) {
        if (!isGetProbe()) {
            return;
        }

        new ProbeParamsManager().getProbeParams(workSpace, new TreeNode[0]);
    }

    /**
     * Defaults the template to "PROTON16". When the provider does not know it, templates are
     * reloaded and the first listed one is used, if any. The system flag follows whether the
     * provider reports the name with contains(template, true), and the bean is loaded to match.
     * Setting the text triggers validation through modifyText.
     */
    private void setTemplateStdH1() {
        String template = "PROTON16"; //$NON-NLS-1$

        TemplateProvider provider = TemplateProvider.getInstance();
        if (!provider.contains(template)) {
            provider.loadTemplates();

            List<String> templates = provider.getTemplates();
            if (templates != null && !templates.isEmpty()) {
                template = templates.get(0);
            }
        }

        setTemplate(template);
        setSystem(provider.contains(template, true));

        bean = TemplateProvider.getInstance().getTemplateInfoBean(template, isSystem());

        templateText.setText(getTemplate());
    }
}
