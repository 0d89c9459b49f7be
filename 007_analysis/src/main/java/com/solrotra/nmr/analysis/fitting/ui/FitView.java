/*
 * Fits T1, T2 or DOSY decay curves to peaks or integrals picked in the active diagram editor, and
 * switches that editor between zoom, peak-picking and integral-picking modes. Mode changes install
 * or remove fit edit policies on every diagram container edit part and set the active tool.
 * addPeakFitGroup and addIntegrationFitGroup pass picks to the shared FitDataManager and rebuild
 * one checkbox table tab per fit element. performFitting reads each tab's check states as point
 * weights, fits every element, and then shows either a DOSY 2D spectrum or FitDisplayDialog. The
 * i-th tab, the i-th viewer and the i-th fit element must stay aligned by index.
 */
package com.solrotra.nmr.analysis.fitting.ui;

import com.solrotra.nmr.analysis.editpolicy.FitIntegPolicy;
import com.solrotra.nmr.analysis.editpolicy.FitPeakPolicy;
import com.solrotra.nmr.analysis.fitting.helper.DosyConst;
import com.solrotra.nmr.analysis.fitting.helper.DosyDataManager;
import com.solrotra.nmr.analysis.fitting.helper.FitDataManager;
import com.solrotra.nmr.analysis.fitting.helper.TreeHelper;
import com.solrotra.nmr.analysis.fitting.model.CommonStruct;
import com.solrotra.nmr.analysis.fitting.model.CommonStruct.FitType;
import com.solrotra.nmr.analysis.fitting.model.DataTreeElement;
import com.solrotra.nmr.analysis.fitting.model.FitElement;
import com.solrotra.nmr.analysis.fitting.model.PeakForFit;
import com.solrotra.nmr.analysis.fitting.others.Messages;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.integration.tool.ManualIntegrationTool;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.diagram.actions.helper.DPDefaultEditDomain;
import com.solrotra.nmr.process.diagram.actions.helper.DPDefaultEditDomain1D;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.tool.DPPartZoomInTool;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.draw2d.Cursors;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Fitting视图.
 */

public class FitView extends AbstractProcessUI {

    public static final String ID = "com.solrotra.nmr.analysis.fitting.view"; //$NON-NLS-1$
    /**
     * Used here only as label text for the fit-type radio buttons; the text does not feed the fit.
     */
    private final String T1Function = "I[t]=I[0]+P*exp(-t/T1)";
    private final String T2Function = "I[t]=P*exp(-t/T2)";
    private final String DosyFunction = "I[t]=I[0]*exp(-D*(2*PI*g*γ*δ)²*(△-δ/3)*1e4)";
    /**
     * One viewer per tab, kept in tab order, so index i here is the table for fit element i;
     * getSelectionInfo and removeFitElement rely on that alignment.
     */
    private List<CheckboxTableViewer> dataTableViewerList = new CopyOnWriteArrayList<CheckboxTableViewer>();
    private Composite baseComposite = null;
    private TabFolder tabFolder;
    /**
     * Holds the current fit type and the fit elements; every button handler and table rebuild
     * reads from this single instance.
     */
    private FitDataManager fitDataManager = new FitDataManager();
    /**
     * True after enterPeakState and false after enterIntegralState. It picks the save path, and a
     * change of its value makes the mode switch clear old picks. Its starting value of false makes
     * the first enterPeakState call clear as well.
     */
    private boolean inPeak = false;
    /**
     * Last result dialog opened, kept so performFitting can close it before opening a new one and
     * only one is shown.
     */
    FitDisplayDialog fitDisplayDialog = null;

    /**
     * The fitting panel adds no toolbar controls.
     */
    @Override
    protected void createProcessToolbar(Composite parent) {
    }

    @Override
    public void createProcessView(Composite parent) {
        // Expanding in both directions lets the content fill the viewport, and the minimum size
        // set below makes scrollbars appear only when the viewport is smaller than that.
        ScrolledComposite scroComp = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
        scroComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        scroComp.setAlwaysShowScrollBars(false);
        scroComp.setExpandHorizontal(true);
        scroComp.setExpandVertical(true);

        baseComposite = new Composite(scroComp, SWT.BORDER | SWT.FULL_SELECTION);
        baseComposite.setLayoutData(GridData.FILL_BOTH);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 1;
        baseComposite.setLayout(layout);
        scroComp.setContent(baseComposite);

        Label titleLabel = SWTUtils.addLabel(baseComposite, Messages.FitView_fitLabel,
                new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        titleLabel.setFont(ResourcesBuffer.getFont("Arial", 14, SWT.NORMAL));
        // The groups are built before enterPeakState runs, because enterPeakState may call
        // deleteAll, which needs tabFolder and baseComposite to exist already.
        creatSelectGroup(baseComposite);
        creatFittingGroup(baseComposite);
        creatResultGroup(baseComposite);
        // Starts in peak mode to match the peak radio button, which is selected by default.
        enterPeakState();
        // Measured after every group is added, so the scroll minimum covers the full preferred
        // size of the panel.
        scroComp.setMinSize(baseComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        // Passes weights 7 and 3 to the inherited sash layout.
        reassignSashViewWeights(new int[] { 7, 3 });
    }

    /**
     * <b>Description:</b> 选择.
     * @param comp
     */
    private void creatSelectGroup(Composite comp) {
        // creat mainComp
        Group groupSelect = new Group(comp, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        groupSelect.setLayoutData(gridData);
        groupSelect.setLayout(new GridLayout(1, true));

        // button
        final Button btnZoom = new Button(groupSelect, SWT.RADIO);
        btnZoom.setText(Messages.FitView_zoomInOutButton);
        btnZoom.setSelection(false);
        // SWT fires widgetSelected on radio buttons both when they lose and when they gain
        // selection, so each handler checks getSelection and acts only for the newly selected
        // button.
        btnZoom.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (btnZoom.getSelection()) {
                    enterDefaultState();
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        final Button btnPeak = new Button(groupSelect, SWT.RADIO);
        btnPeak.setText(Messages.FitView_peakButton);
        // Preselected so the radio state matches the enterPeakState call made when the view is
        // built.
        btnPeak.setSelection(true);
        btnPeak.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (btnPeak.getSelection()) {
                    enterPeakState();
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        final Button buttonIntegration = new Button(groupSelect, SWT.RADIO);
        buttonIntegration.setText(Messages.FitView_integrationButton);
        buttonIntegration.setSelection(false);
        buttonIntegration.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (buttonIntegration.getSelection()) {
                    enterIntegralState();
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
    }

    /**
     * <b>Description:</b> 结果操作区.
     * @param comp
     */
    private void creatResultGroup(Composite comp) {
        Composite childComp = new Composite(comp, SWT.NONE);
        // Five columns put the five push buttons below in a single row.
        childComp.setLayout(new GridLayout(5, false));

        Button btnFitting = new Button(childComp, SWT.PUSH);
        btnFitting.setText(Messages.FitView_fittingButton);
        btnFitting.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                FitView.this.performFitting();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        Button btnDeleteAll = new Button(childComp, SWT.PUSH);
        btnDeleteAll.setText(Messages.FitView_deleteAllButton);
        btnDeleteAll.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                FitView.this.deleteAll();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        Button btnSave = new Button(childComp, SWT.PUSH);
        btnSave.setText(Messages.FitView_saveButton);
        btnSave.setToolTipText(Messages.FitView_saveTooltip);
        btnSave.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The save path follows the last picking mode: peaks after peak mode, integrations
                // after integral mode.
                if (inPeak) {
                    savePeaks();
                } else {
                    saveIntegrations();
                }
                NMRLog.info(Messages.FitView_saveFinish);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        Button btnExport = new Button(childComp, SWT.PUSH);
        btnExport.setText(Messages.FitView_exportButton);
        btnExport.setToolTipText(Messages.FitView_exportToolTip);
        btnExport.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog fileDialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
                // A default file name is suggested from the fit type; any other type leaves the
                // name empty.
                FitType fitType = fitDataManager.getFitType();
                if (fitType == FitType.T1) {
                    fileDialog.setFileName("T1-fits.txt");
                } else if (fitType == FitType.T2) {
                    fileDialog.setFileName("T2-fits.txt");
                } else if (fitType == FitType.DOSY) {
                    fileDialog.setFileName("Dosy-fits.txt");
                }
                fileDialog.setFilterExtensions(new String[] { "*.txt" });
                // With overwrite set, the SWT save dialog asks for confirmation before an existing
                // file is replaced.
                fileDialog.setOverwrite(true);

                // open returns null when the user cancels, so nothing is written in that case; the
                // target file is rebuilt from the chosen folder and file name.
                if (fileDialog.open() != null) {
                    String path = fileDialog.getFilterPath();
                    String fileName = fileDialog.getFileName();
                    fileDialog.getOverwrite();
                    fitDataManager.saveResult(new File(path, fileName), fitDataManager.getFitElements(), true);
                    NMRLog.info(Messages.FitView_exportFinish);
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        Button btnExit = new Button(childComp, SWT.PUSH);
        btnExit.setText(Messages.FitView_exitButton);
        btnExit.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // dispose clears picks, restores the edit domain's default tool and removes the
                // fit policies. enterDefaultState runs afterwards, so the zoom tool ends up active
                // instead of the default tool.
                dispose();
                enterDefaultState();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // Created last inside the panel so it takes the remaining vertical space; resetTable
        // recreates it at the same final position.
        tabFolder = new TabFolder(comp, SWT.FILL);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The panel starts with a single empty tab titled 1.
        createTableViewer(tabFolder, 1);

    }

    /**
     * Clears all Integration and Peak children from every dataset node, then rebuilds the tab
     * folder with one empty tab and clears the fit elements. After this the viewer list holds one
     * entry while there are zero fit elements. performFitting returns early on an empty element
     * list, so that lone viewer is never read as weights.
     */
    private void deleteAll() {
        if (editor != null && editor instanceof DiagEditorPage) {
            DiagEditorPage diagEditorPage = (DiagEditorPage) editor;
            List<DiagData> diagDatas = diagEditorPage.getDataSetNodes();
            for (DiagData dd : diagDatas) {
                dd.clearChildren(Integration.class);
                dd.clearChildren(Peak.class);
            }
        }
        resetTable();
        createTableViewer(tabFolder, 1);
        baseComposite.layout();
        fitDataManager.clearFitElements();
    }

    /**
     * Clears the same Integration and Peak children as deleteAll but leaves the tables and fit
     * elements alone; dispose uses it.
     */
    private void deletePeaksAndIgts() {
        if (editor != null && editor instanceof DiagEditorPage) {
            DiagEditorPage diagEditorPage = (DiagEditorPage) editor;
            List<DiagData> diagDatas = diagEditorPage.getDataSetNodes();
            for (DiagData dd : diagDatas) {
                dd.clearChildren(Integration.class);
                dd.clearChildren(Peak.class);
            }
        }
    }

    /**
     * Adds one tab titled with tableIndex (1-based, for example 3 for the third element),
     * containing a checkbox table with Index, X, Y and Y' columns weighted 1:1:2:2. The viewer is
     * appended to dataTableViewerList. Its list index matches its tab only when tabs are created
     * in order right after resetTable.
     */
    private CheckboxTableViewer createTableViewer(TabFolder tabFolder, int tableIndex) {
        TabItem tabItem = new TabItem(tabFolder, SWT.FILL);
        tabItem.setText(String.valueOf(tableIndex));

        Composite composite = new Composite(tabFolder, SWT.NONE);

        composite.setLayoutData(new FillLayout());
        tabItem.setControl(composite);
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        composite.setLayout(tableColumnLayout);

        CheckboxTableViewer tableViewer = CheckboxTableViewer.newCheckList(composite,
                SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
        Table table = tableViewer.getTable();
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        TableColumn indexColumn = new TableColumn(table, SWT.FILL);
        indexColumn.setText("Index");
        tableColumnLayout.setColumnData(indexColumn, new ColumnWeightData(1));

        TableColumn xColumn = new TableColumn(table, SWT.FILL);
        xColumn.setText("X");
        tableColumnLayout.setColumnData(xColumn, new ColumnWeightData(1));

        TableColumn yColumn = new TableColumn(table, SWT.FILL);
        yColumn.setText("Y");
        tableColumnLayout.setColumnData(yColumn, new ColumnWeightData(2));

        TableColumn yFitColumn = new TableColumn(table, SWT.FILL);
        yFitColumn.setText("Y'");
        tableColumnLayout.setColumnData(yFitColumn, new ColumnWeightData(2));

        // Content, label and check-state providers all come from TreeHelper, and the rows are the
        // DataTreeElement lists built by getTableInput.
        tableViewer.setContentProvider(TreeHelper.getDataTableContentProvider());
        tableViewer.setLabelProvider(TreeHelper.getDataTableLabelProvider());
        tableViewer.setCheckStateProvider(TreeHelper.getCheckStateProvider());

        // Appended at the end, so the position follows call order; refreshTable relies on this to
        // give element i the viewer at index i.
        dataTableViewerList.add(tableViewer);

        return tableViewer;
    }

    /**
     * <b>Description:</b> 拟合.
     * @param comp
     */

    private void creatFittingGroup(Composite comp) {
        // creat mainComp
        Group groupFitting = new Group(comp, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        groupFitting.setLayoutData(gridData);
        groupFitting.setLayout(new GridLayout(1, true));

        // button
        final Button btnT1 = new Button(groupFitting, SWT.RADIO);
        // Selected by default, so the T1 formula is the one shown as active when the panel opens.
        btnT1.setText("T1: " + T1Function);
        btnT1.setSelection(true);
        btnT1.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (btnT1.getSelection()) {
                    fitDataManager.setFitType(FitType.T1);
                    // Switching fit type calls deleteAll, so picks, tables and fit elements made
                    // under the previous type are cleared.
                    FitView.this.deleteAll();
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        final Button buttonT2 = new Button(groupFitting, SWT.RADIO);
        buttonT2.setText("T2: " + T2Function);
        buttonT2.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (buttonT2.getSelection()) {
                    fitDataManager.setFitType(FitType.T2);
                    FitView.this.deleteAll();
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        final Button buttonDosy = new Button(groupFitting, SWT.RADIO);
        buttonDosy.setText("DOSY: " + DosyFunction);
        buttonDosy.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (buttonDosy.getSelection()) {
                    fitDataManager.setFitType(FitType.DOSY);
                    FitView.this.deleteAll();

                    if (fitDataManager.getFitType() == FitType.DOSY) {
                        // DOSY needs the acquisition parameters gtime and diffdelay. Selecting
                        // DOSY only reports when they are missing and keeps the selection;
                        // performFitting checks them again before it fits.
                        WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
                        if (ws == null) {
                            NmrDPLog.doubleProError(Messages.FitView_getWksFailed);
                            return;
                        }
                        ParameterSet parameterSet = ws.getParameterSet("acquparas");
                        if (!parameterSet.contains("gtime") || !parameterSet.contains("diffdelay")) {
                            NmrDPLog.doubleProError(Messages.FitView_Msg_Missing_Para);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Fits every element using the weights currently checked in its table. It rebuilds the tables
     * if at least one fit succeeds, then shows the results. DOSY can go to a 2D print command
     * instead of the fit dialog.
     */
    private void performFitting() {

        // get fit elements
        List<FitElement> fitElements = fitDataManager.getFitElements();
        if (fitElements == null || fitElements.size() == 0) {
            NmrDPLog.doubleProError(Messages.FitView_pickFirst);
            NmrDPLog.proLogger().error("FitElements is empty!");
            return;
        }

        // check dosy parameter
        if (fitDataManager.getFitType() == FitType.DOSY) {
            // The same DOSY parameter check as in the DOSY radio handler, repeated here because
            // the fit type or workspace may have changed since selection.
            WorkSpace ws = getWorkspace();
            if (ws == null) {
                NmrDPLog.doubleProError(Messages.FitView_getWksFailed);
                return;
            }
            ParameterSet parameterSet = ws.getParameterSet("acquparas");
            if (!parameterSet.contains("gtime") || !parameterSet.contains("diffdelay")) {
                NmrDPLog.doubleProError(Messages.FitView_Msg_Missing_Para);
                return;
            }
        }

        // fitting
        boolean fitResult = false;
        for (int i = 0; i < fitElements.size(); i++) {
            FitElement fitElement = fitElements.get(i);
            // Reads the check boxes of tab i as weights, which requires a viewer at index i;
            // refreshTable builds one per element.
            boolean[] weight = this.getSelectionInfo(i);

            fitElement.setWeight(weight);
            try {
                // A failure or an exception marks only that element as failed and is reported by
                // its 1-based number, for example 3 for index 2, while the remaining elements are
                // still fitted.
                if (!fitElement.performFit()) {
                    fitElement.setFitSuccess(false);
                    NmrDPLog.doubleProError(NLS.bind(Messages.FitView_fittingFailedX, i + 1));
                } else {
                    fitResult = true;
                }
            } catch (Exception e) {
                fitElement.setFitSuccess(false);
                NmrDPLog.doubleProError(NLS.bind(Messages.FitView_fittingFailedX, i + 1));
                NmrDPLog.proLogger().error(e.getMessage());
            }
        }
        // fitResult becomes true if any single element fits, so with no success at all the tables
        // are left as they were and no dialog opens.
        if (fitResult == false) {
            return;
        }

        // Rebuilding the tabs from the elements fills the Y' column with fitted values and takes
        // each row's check state from the stored weights.
        refreshTable();

        // display result
        if (CommonStruct.FitType.DOSY == fitDataManager.getFitType()) {
            DosySelectDialog dosySelectDialog = new DosySelectDialog(null);
            int selectResult = dosySelectDialog.open();
            // CANCEL stops here. OK with getShowStyle false prints the 2D DOSY spectrum and
            // returns. OK with getShowStyle true, or any other return code, falls through to
            // FitDisplayDialog.
            if (selectResult == Window.CANCEL) {
                return;
            }
            if (selectResult == Window.OK) {
                if (!dosySelectDialog.getShowStyle()) {
                    Map<String, Object> map = new HashMap<>();
                    IWorkbenchSite site = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                            .getActivePart().getSite();
                    ICommandService commandService = site.getService(ICommandService.class);
                    try {
                        SpectrumData currSpecData = this.getWorkspace().getSpectrumData();
                        // Builds a 2D DOSY spectrum from the fit elements and the current spectrum
                        // data.
                        DosyDataManager dosyDataManager = new DosyDataManager(fitElements, currSpecData);
                        SpectrumData spectrumData = dosyDataManager.calDosy2DSpec();

                        // Arguments for the DOSY print command: the spectrum, a title, a DOSY flag
                        // given as the string "true", and the diffusion coefficient range from
                        // DosyConst.
                        map.put("data", spectrumData);
                        map.put("title", "Dosy");
                        map.put("dosy", "true");
                        map.put("DMin", DosyConst.diffusionCoefficientMin);
                        map.put("DMax", DosyConst.diffusionCoefficientMax);
                        commandService.getCommand("com.solrotra.nmr.process.prints.handlers.printdosy")
                                .executeWithChecks(new ExecutionEvent(null, map, null, null));
                    } catch (Exception e) {
                        // A failing print command is reported to the user; the method still
                        // returns without opening the fit dialog.
                        e.printStackTrace();
                        NmrDPLog.doubleProError(e.toString());
                    }
                    return;
                }
            }

        }
        // Only one result dialog is kept open; the previous one is closed before a new one is
        // shown for the same element list.
        if (fitDisplayDialog != null) {
            fitDisplayDialog.close();
        }
        fitDisplayDialog = new FitDisplayDialog(null, fitElements);
        fitDisplayDialog.open();
    }

    /**
     * Collects the element's x values, measured y, fitted y and weights, and passes them on to
     * build the table rows.
     */
    private List<DataTreeElement> getTableInput(FitElement fitElement) {
        double[] x = fitElement.getX();
        double[] yReal = fitElement.getYReal();
        double[] yFit = fitElement.getYFit();
        boolean[] checked = fitElement.getWeight();
        return this.getTableInput(x, yReal, yFit, checked);
    }

    /**
     * 获取表格的输入项.
     * 
     * @param x
     * @param yReal
     * @param yFit
     * @param checked
     * @return List<DataTreeElement>
     */
    private List<DataTreeElement> getTableInput(double[] x, double[] yReal, double[] yFit, boolean[] checked) {
        if (x == null || x.length == 0) {
            return null;
        }

        // Row indices are the 0-based point positions, passed in as the first DataTreeElement
        // argument.
        List<DataTreeElement> tableInput = new CopyOnWriteArrayList<DataTreeElement>();

        int pointNum = x.length;
        for (int i = 0; i < pointNum; i++) {
            Double currX = x[i];
            Double currYReal = null;
            if (yReal != null) {
                currYReal = yReal[i];
            }

            Double currYFit = null;
            if (yFit != null) {
                currYFit = yFit[i];
            }

            boolean currChecked = true;
            if (checked != null) {
                currChecked = checked[i];
            }

            DataTreeElement treeElement = new DataTreeElement(i, currX, currYReal, currYFit, currChecked);
            tableInput.add(treeElement);
        }
        return tableInput;
    }

    private void savePeaks() {
        // Saving works only with a diagram editor page. When the manager reports success, the
        // parent NMREditor is asked to add page 4.
        if (!(editor instanceof DiagEditorPage)) {
            return;
        }
        List<DiagContainer> diagContainers = editor.getDiagContainers();
        if (fitDataManager.savePeaks(diagContainers)) {
            MultiPageEditorPart parent = editor.getParent();
            if (parent instanceof NMREditor) {
                ((NMREditor) parent).addPage(4);
            }
        }
    }

    private void saveIntegrations() {
        // Mirrors savePeaks for integrations; on success the parent NMREditor is asked to add page
        // 5.
        if (!(editor instanceof DiagEditorPage)) {
            return;
        }
        List<DiagContainer> diagContainers = editor.getDiagContainers();
        if (fitDataManager.saveIntegrations(diagContainers)) {
            MultiPageEditorPart parent = editor.getParent();
            if (parent instanceof NMREditor) {
                ((NMREditor) parent).addPage(5);
            }
        }
    }

    /**
     * 切换为默认模式.
     */
    private void enterDefaultState() {
        // Removes both fit policies and activates the zoom tool. inPeak is left unchanged, so
        // going from peak mode to zoom and back to peak mode keeps the picks, because
        // enterPeakState clears only when inPeak is false.
        if (editor != null && editor instanceof DiagEditorPage) {
            DiagEditorPage diagEditorPage = (DiagEditorPage) editor;
            for (
                    DiagContainerEditPart dep : diagEditorPage.getDgConEditParts()) {
                dep.removeEditPolicy("FitIntegrationPolicy");
                dep.removeEditPolicy("FitPeakPolicy");
            }
            // The cast requires the viewer's edit domain to be a DPDefaultEditDomain1D; any other
            // domain type throws ClassCastException.
            DPDefaultEditDomain1D editDomain = (DPDefaultEditDomain1D) diagEditorPage.getGraphicalViewer()
                    .getEditDomain();
            editDomain.setActiveTool(new DPPartZoomInTool());
        }
    }

    /**
     * Installs FitPeakPolicy under the same key string that enterDefaultState, enterIntegralState
     * and dispose remove. It also removes both integration policies and sets a
     * ManualIntegrationTool with a hand cursor.
     */
    private void enterPeakState() {
        if (editor != null && editor instanceof DiagEditorPage) {
            DiagEditorPage diagEditorPage = (DiagEditorPage) editor;
            for (
                    DiagContainerEditPart dep : diagEditorPage.getDgConEditParts()) {
                dep.removeEditPolicy("FitIntegrationPolicy");
                dep.removeEditPolicy("IntegrationPolicy");
                dep.installEditPolicy("FitPeakPolicy", new FitPeakPolicy());
            }
            ManualIntegrationTool tool = new ManualIntegrationTool();
            tool.setDefaultCursor(Cursors.HAND);
            DPDefaultEditDomain1D editDomain = (DPDefaultEditDomain1D) diagEditorPage.getGraphicalViewer()
                    .getEditDomain();
            editDomain.setActiveTool(tool);

            // Clears picks only when arriving from integral mode or on first entry. Both the
            // clearing and the inPeak update happen only when the editor is a diagram page.
            if (!inPeak) {
                deleteAll();
            }
            inPeak = true;
        }
    }

    /**
     * 切换为积分模式.
     */
    private void enterIntegralState() {
        // Mirror of enterPeakState. It installs FitIntegrationPolicy, removes the peak and plain
        // integration policies, sets a ManualIntegrationTool with its default cursor, and clears
        // picks only when leaving peak mode.
        if (editor != null && editor instanceof DiagEditorPage) {
            DiagEditorPage diagEditorPage = (DiagEditorPage) editor;
            for (
                    DiagContainerEditPart dep : diagEditorPage.getDgConEditParts()) {
                dep.installEditPolicy("FitIntegrationPolicy", new FitIntegPolicy());
                dep.removeEditPolicy("FitPeakPolicy");
                dep.removeEditPolicy("IntegrationPolicy");
            }
            DPDefaultEditDomain1D editDomain = (DPDefaultEditDomain1D) diagEditorPage.getGraphicalViewer()
                    .getEditDomain();
            editDomain.setActiveTool(new ManualIntegrationTool());

            if (inPeak) {
                deleteAll();
            }
            inPeak = false;
        }
    }

    /**
     * Clears picks from the diagram and restores the default tool when the domain is a
     * DPDefaultEditDomain. It removes both fit policies before handing over to the inherited
     * dispose.
     */
    @Override
    public void dispose() {
        deletePeaksAndIgts();

        if (editor != null) {
            DefaultEditDomain editDomain = editor.getEditDomain();
            if (editDomain instanceof DPDefaultEditDomain) {
                editDomain.setActiveTool(editDomain.getDefaultTool());
            }
            if (editor instanceof DiagEditorPage) {
                DiagEditorPage diagEditorPage = (DiagEditorPage) editor;
                for (
                        DiagContainerEditPart dep : diagEditorPage.getDgConEditParts()) {
                    dep.removeEditPolicy("FitIntegrationPolicy");
                    dep.removeEditPolicy("FitPeakPolicy");
                }
            }
        }

        super.dispose();
    }

    /**
     * Null or empty input is logged and returns false without touching the tables. Otherwise the
     * integrations are passed to the manager and all tabs are rebuilt from its element list.
     */
    public boolean addIntegrationFitGroup(List<DiagData> diagDatas, List<Integration> integrations) {
        if (integrations == null || integrations.isEmpty()) {
            NmrDPLog.proLogger().error("Input integrations is empty");
            return false;
        }
        fitDataManager.addIntegrationFitGroup(diagDatas, integrations);
        refreshTable();
        return true;
    }

    /**
     * Discards all tabs and builds one per fit element, titled from 1. For example, three elements
     * give tabs 1, 2 and 3 with viewers at indices 0 to 2. An empty element list leaves no tab at
     * all, unlike deleteAll, which leaves one empty tab.
     */
    private void refreshTable() {
        resetTable();
        List<FitElement> fitElements = fitDataManager.getFitElements();
        CheckboxTableViewer currTable;
        FitElement fitElement;
        for (int i = 0; i < fitElements.size(); i++) {
            fitElement = fitElements.get(i);
            currTable = createTableViewer(tabFolder, i + 1);
            currTable.setInput(getTableInput(fitElement));
        }
        baseComposite.layout();
    }

    /**
     * Disposing the folder disposes its tabs and tables too, so the viewer list is cleared as well
     * to keep it matching the new, empty folder. Before the folder is first created, this does
     * nothing.
     */
    private void resetTable() {
        if (tabFolder != null) {
            tabFolder.dispose();
            tabFolder = new TabFolder(baseComposite, SWT.FILL);
            tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            dataTableViewerList.clear();
        }
    }

    /**
     * Tables are rebuilt and true is returned only when the manager accepts the peaks; null or
     * empty input is logged and returns false.
     */
    public boolean addPeakFitGroup(List<DiagData> diagDatas, List<PeakForFit> peaks) {
        if (peaks == null || peaks.isEmpty()) {
            NmrDPLog.proLogger().error("Input integrations is empty");
            return false;
        }
        if (fitDataManager.addPeakFitGroup(diagDatas, peaks)) {
            refreshTable();
            return true;
        }
        return false;
    }

    /**
     * Returns one flag per table row in display order. For example, five rows with only the third
     * unchecked give true, true, false, true, true. i must be a valid index into
     * dataTableViewerList.
     */
    private boolean[] getSelectionInfo(int i) {
        CheckboxTableViewer currTableViewer = dataTableViewerList.get(i);
        int pointNum = currTableViewer.getTable().getItemCount();
        boolean[] checked = new boolean[pointNum];
        for (int j = 0; j < pointNum; j++) {
            Object object = currTableViewer.getElementAt(j);
            checked[j] = currTableViewer.getChecked(object);
        }
        return checked;
    }

    public void removeFitElement(int selectIndex) {
        // Removes the element, its viewer and its tab at the same index so the three stay aligned.
        // The remaining tabs are retitled 1 to n in order.
        this.fitDataManager.removeElement(selectIndex);
        this.dataTableViewerList.remove(selectIndex);
        // SWT getItem throws for an index outside the folder's range. Removing index 1 from tabs
        // 1, 2, 3 leaves two tabs, retitled 1 and 2 below.
        TabItem tabItem = tabFolder.getItem(selectIndex);
        if (tabItem != null) {
            tabItem.dispose();
        }
        TabItem[] items = tabFolder.getItems();
        for (int j = 0; j < items.length; j++) {
            items[j].setText(String.valueOf(j + 1));
        }
        tabFolder.layout();
    }

    /**
     * Reports the Fitting state to the inherited process UI.
     */
    @Override
    protected ProcessState getProcessState() {
        return ProcessState.Fitting;
    }

}
