/*
 * Shows a modal dialog with an acquisition tab and a processing tab, each holding a filterable
 * checkbox list of the active workspace's parameters, and turns the checked parameters into a
 * sectioned text block for the active print editor. The constructor builds both parameter sets
 * (ordered by the workspace UI layout, with three sample rows added to acquisition) and loads the
 * earlier selections from ParamsReader before any widgets exist. The check listeners keep two name
 * lists in step with the trees, and those lists, not the visible tree items, decide what is
 * printed. On OK the text is grouped by dimension and written into every ParamsModel of the
 * editor.
 */
package com.solrotra.nmr.process.prints.paramedit;

import com.solrotra.nmr.app.print.WorkbenchController;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.parameterpage.editor.helper.AddParamViewerFilter;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.models.ParamsModel;
import com.solrotra.nmr.process.prints.models.PrintStruct.ParamType;
import com.solrotra.nmr.process.prints.utils.PrintParaUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeColumn;
import org.slf4j.Logger;

/**
 * The selection name lists are the shared state: the trees, the filters and the OK handler all
 * read or change them, and each tab keeps its own list, filter and viewer.
 */
public class ParalistDialog extends Dialog {


    private Logger log = NmrDPLog.proLogger();

    /**
     * Assigned in createAcquArea and createProcArea; they stay null until createDialogArea runs,
     * which is why the filter listeners check for null.
     */
    private CheckboxTreeViewer acquTreeViewer;
    private CheckboxTreeViewer procTreeViewer;

    /**
     * Built once in the constructor and used as tree input, as the source for re-checking rows and
     * as the source for the printed text, so all three see the same parameters in the same order.
     */
    private ParameterSet allAcquParaSet = null;
    private ParameterSet allProcParaSet = null;
    
    private TabFolder folder;
    private TabItem proc;
    private TabItem acqu;

    /**
     * acquselected parameter list
     */
    List<String> acquSelectedlist = null;
    /**
     * procselected parameter list
     */
    List<String> procSelectedlist = null;

    /**
     * @param parentShell
     */
    public ParalistDialog(Shell parentShell, ParaType paraType, ParameterSet wsParaSet) {

        // The style makes the dialog application-modal, resizable and maximizable.
        super(parentShell);
        setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL | getDefaultOrientation());
        
        //get visible paramSet, sorted and with the sample information added
        this.allAcquParaSet = getConfigParas(ParaType.ACQU);
        // The sets must exist before createDialogArea, because the trees take them as input and
        // setViewerChecked scans them.
        this.allProcParaSet = getConfigParas(ParaType.PROC);

        //get the previously selected parameters
        acquSelectedlist = new ParamsReader().getAcqParams();
        // Two separate ParamsReader instances supply the stored acquisition and processing names;
        // these lists are changed in place by the check listeners.
        procSelectedlist = new ParamsReader().getProcParams();

    }

    @Override
    protected void configureShell(Shell newShell) {

        super.configureShell(newShell);
        newShell.setText(Messages.ParalistDialog_title);
    }

    @Override
    protected Point getInitialSize() {

        // Fixed starting size of 400 by 700 pixels, independent of the content's preferred size.
        return new Point(400, 700);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        log.debug("Create dialog area");
        // Dialog units are initialised before any child widget is built so that unit conversions
        // in this dialog are based on the parent's font.
        initializeDialogUnits(parent);
        // create composite
        Composite composite = (Composite) super.createDialogArea(parent);

        // Both tabs are built right away, so both trees and both check listeners exist before the
        // dialog is shown.
        createTabFolder(composite);

        return composite;
    }

    private void createTabFolder(Composite parent) {
    	
    	// The folder fills the dialog area; each tab page below is a two-column grid with the
    	// filter label and text on the first row and the tree spanning both columns.
    	folder = new TabFolder(parent, SWT.TOP);
    	folder.setLayoutData(new GridData(GridData.FILL_BOTH));
    	
    	//acquParamItem
    	acqu = new TabItem(folder, SWT.NONE);
    	acqu.setText(Messages.ParalistDialog_acquTab);   
    	
    	Composite acquComposite = new Composite(folder, SWT.NONE);
    	acquComposite.setLayout(new GridLayout(2, false));
    	acquComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
    	
    	// The area is filled before it is attached to the tab with setControl.
    	createAcquArea(acquComposite, ParaType.ACQU);
    	
    	acqu.setControl(acquComposite);
    	
    	//procParamItem
    	proc = new TabItem(folder, SWT.NONE);
    	proc.setText(Messages.ParalistDialog_procTab);
    	
    	Composite procComposite = new Composite(folder, SWT.NONE);
    	procComposite.setLayout(new GridLayout(2, false));
    	procComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
    	
    	createProcArea(procComposite, ParaType.PROC);
    	
    	proc.setControl(procComposite);
	}

	/**
     * Prepare acqu tab container
     */
    private void createAcquArea(Composite composite, final ParaType type) {

        //param filter
        new Label(composite, SWT.NONE).setText(Messages.ParalistDialog_filterLabel);
        // Typing here narrows the acquisition tree by name through the filter created below.
        final Text filterText = new Text(composite, SWT.BORDER);
        filterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // A single filter instance is both added to the viewer and passed in the array to
        // setFilters, so updating its text and resetting the filters refreshes the tree with the
        // new text.
        final AddParamViewerFilter filter = new AddParamViewerFilter();

        final ViewerFilter[] filters = new ViewerFilter[] {filter};

        filterText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {

                // Leading and trailing blanks are dropped, so a filter text of only spaces acts as
                // an empty filter.
                String filterStr = filterText.getText().trim();
                // Returns if the viewer has not been created yet.
                if (acquTreeViewer == null) {
                    return;
                }
                filter.setFilterText(filterStr);
                // Resetting the filters forces the viewer to re-evaluate every row; the check
                // marks are then re-applied from the selection list.
                acquTreeViewer.setFilters(filters);
                //update the checked
                setViewerChecked(acquTreeViewer, type);
            }
        });

        //tree
        acquTreeViewer = createParaTree(composite, new Point(400, 500));

        // Input is set before setViewerChecked runs below, since rows can only be checked once the
        // viewer has items for them.
        acquTreeViewer.setInput(allAcquParaSet);

        acquTreeViewer.addFilter(filter);

        // Every user check or uncheck updates acquSelectedlist, so rows hidden by the filter keep
        // their selection and OK still prints them.
        acquTreeViewer.addCheckStateListener(new ICheckStateListener() {


            public void checkStateChanged(CheckStateChangedEvent event) {

                Parameter element = (Parameter) event.getElement();
                String name = element.getName();
                boolean checked = event.getChecked();
                // The contains tests keep each name in the list at most once, however often a row
                // is toggled.
                if (checked && !acquSelectedlist.contains(name)) {
                    acquSelectedlist.add(name);
                } else if (!checked && acquSelectedlist.contains(name)) {
                    acquSelectedlist.remove(name);
                }
            }
        });

        //update the checked
        setViewerChecked(acquTreeViewer, type);
    }

    /**
     * Prepare proc tab container
     */
    private void createProcArea(Composite composite, final ParaType type) {

        //param filter
        new Label(composite, SWT.NONE).setText(Messages.ParalistDialog_filterLabel);
        // Same filter wiring as the acquisition tab, acting on procTreeViewer and
        // procSelectedlist.
        final Text filterText = new Text(composite, SWT.BORDER);
        filterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Separate filter instance, so filtering one tab does not narrow the other.
        final AddParamViewerFilter filter = new AddParamViewerFilter();

        final ViewerFilter[] filters = new ViewerFilter[] {filter};

        filterText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {

                // Blank-only input is trimmed to an empty filter text.
                String filterStr = filterText.getText().trim();
                // Returns if the processing viewer has not been created yet.
                if (procTreeViewer == null) {
                    return;
                }
                filter.setFilterText(filterStr);
                // Resetting the filters makes the processing tree re-evaluate every row before the
                // check marks are re-applied.
                procTreeViewer.setFilters(filters);
                //update the checked
                setViewerChecked(procTreeViewer, type);
            }
        });

        //tree
        procTreeViewer = createParaTree(composite, new Point(400, 500));

        // Input before checks, for the same reason as on the acquisition tab.
        procTreeViewer.setInput(allProcParaSet);

        procTreeViewer.addFilter(filter);

        // Keeps procSelectedlist in step with the processing tree's check marks.
        procTreeViewer.addCheckStateListener(new ICheckStateListener() {


            public void checkStateChanged(CheckStateChangedEvent event) {

                Parameter element = (Parameter) event.getElement();
                String name = element.getName();
                boolean checked = event.getChecked();
                // Adds a name only once and removes it only if present.
                if (checked && !procSelectedlist.contains(name)) {
                    procSelectedlist.add(name);
                } else if (!checked && procSelectedlist.contains(name)) {
                    procSelectedlist.remove(name);
                }
            }
        });

        //update the checked
        setViewerChecked(procTreeViewer, type);
    }


    /**
     * Marks as checked every parameter of the chosen set whose name is in the matching selection
     * list; it only sets marks to true and never clears any. For example, with the list holding A
     * and C and the set holding A, B and C, rows A and C become checked and B keeps its current
     * state. Any type other than ACQU is treated as processing.
     */
    private void setViewerChecked(CheckboxTreeViewer checkboxTreeViewer, ParaType type) {
        List<Parameter> allParalist = null;
        if (type == ParaType.ACQU) {
            allParalist = allAcquParaSet.getParameters();
        } else {
            allParalist = allProcParaSet.getParameters();
        }
        List<String> paramslist = null;
        if (type == ParaType.ACQU) {
            paramslist = acquSelectedlist;
        } else {
            paramslist = procSelectedlist;
        }
        // Scans the whole set rather than the visible rows, so parameters hidden by the filter are
        // also passed to setChecked.
        for (int i = 0; i < allParalist.size(); i++) {
            if (paramslist.contains(allParalist.get(i).getName())) {
                checkboxTreeViewer.setChecked(allParalist.get(i), true);
            }
        }
    }


    /**
     * Returns the parameters of the set whose names are in the selection list, in set order,
     * including rows currently hidden by the filter.
     */
    private Object[] getSelectedParas(ParaType type) {
        // Any type other than ACQU selects the processing set and list.
        ParameterSet paraSet = type == ParaType.ACQU ? allAcquParaSet : allProcParaSet;
        List<String> selected = type == ParaType.ACQU ? acquSelectedlist : procSelectedlist;
        List<Parameter> result = new ArrayList<Parameter>();
        // The result follows the set's order, which after sortParaSet is the UI layout order, so
        // the printed lines appear in that order too.
        for (Parameter para : paraSet.getParameters()) {
            if (selected.contains(para.getName())) {
                result.add(para);
            }
        }
        return result.toArray();
    }

    /**
     * Wraps the tree in its own composite so that TreeColumnLayout can size the columns; the
     * composite spans both grid columns and grows in both directions.
     */
    private CheckboxTreeViewer createParaTree(Composite parent, Point point) {

        Composite composite = new Composite(parent, SWT.NONE);
        TreeColumnLayout layout = new TreeColumnLayout();
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        final CheckboxTreeViewer treeViewer = new CheckboxTreeViewer(composite, SWT.BORDER);
        TreeColumn nameColumn = new TreeColumn(treeViewer.getTree(), SWT.NONE);
        nameColumn.setText(Messages.ParalistDialog_nameCol);
        TreeColumn typeColumn = new TreeColumn(treeViewer.getTree(), SWT.NONE);
        typeColumn.setText(Messages.ParalistDialog_valueCol);

        // Equal weights give the name and value columns half of the tree width each.
        layout.setColumnData(nameColumn, new ColumnWeightData(2));
        layout.setColumnData(typeColumn, new ColumnWeightData(2));

        // The content provider lists the parameters of a ParameterSet as flat top-level rows
        // without children.
        treeViewer.setContentProvider(getTreeContentProvider());
        treeViewer.setLabelProvider(getTreeLabelProvider());

        treeViewer.getTree().setLinesVisible(true);
        treeViewer.getTree().setHeaderVisible(true);

        return treeViewer;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        // OK is the default button, so pressing Enter runs the print-text update in buttonPressed.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    @Override
    protected void buttonPressed(int buttonId) {

        // Only OK changes the print editor; Cancel falls straight through to the superclass.
        if (buttonId == IDialogConstants.OK_ID) {
        	//get current print editor
            PrintGraphicalEditor editor = (PrintGraphicalEditor) WorkbenchController.PrintUI.getActivePage()
                    .getActiveEditor();
            Dimension dimension = editor.getDimension();
            //get visible parameters
            String paramInfo = "";
            // The active workspace is needed to look up the pulse-sequence parameter names.
            WorkSpace ws = (WorkSpace) NmrDataCenter.getInstance().getActiveNmrDataSet();
            // One-dimensional data gives four sections (basic, pulse sequence, acquisition,
            // processing); every other dimension gives six, with acquisition and processing each
            // split into F2 and F1.
            if (Dimension.DIM_1 == dimension) {
                //get processing parameters
                Object[] checkedproc = getSelectedParas(ParaType.PROC);
                // Each section starts with a header of the form "=== name ===", and every
                // parameter adds a new line of the form "name: value".
                StringBuffer processing = new StringBuffer("=== " + ParamType.PROC.getNameShow() + " ===");
                for (Object element : checkedproc) {
                    if (element instanceof Parameter) {
                        processing.append("\n");
                        processing.append(((Parameter) element).getName()+": "+((Parameter) element).getStringValue());
                    }
                }

                //get acquitation parameters
                Object[] checkedacqu = getSelectedParas(ParaType.ACQU);
                //get basic parameters list
                List<String> basicParas = getBasicParas();
                //get pulse parameters list
                List<String> pulseParas = PrintParaUtils.getPulseParas(ws);

                StringBuffer basic = new StringBuffer("=== " + ParamType.BASIC.getNameShow() + " ===");
                StringBuffer pulse = new StringBuffer("=== " + ParamType.PULSESEQUENCE.getNameShow() + " ===");
                StringBuffer acquistion = new StringBuffer("=== " + ParamType.ACQU.getNameShow() + " ===");
                //collect parameters
                for (Object element : checkedacqu) {
                    if (element instanceof Parameter) {
                        String paraName = ((Parameter) element).getName();
                        String paraValue = ((Parameter) element).getStringValue();
                        // Order of tests sets priority: a name that is both basic and pulse goes
                        // to basic, and anything in neither list goes to acquisition.
                        if (basicParas.contains(paraName)) {
                            basic.append("\n");
                            basic.append(paraName+": "+paraValue);
                        } else if (pulseParas.contains(paraName)) {
                            pulse.append("\n");
                            pulse.append(paraName+": "+paraValue);
                        } else {
                            acquistion.append("\n");
                            acquistion.append(paraName+": "+paraValue);
                        }
                    }
                }

                // Sections are joined by blank lines and always appear, so a section with nothing
                // selected prints its header alone.
                paramInfo = basic.toString()+"\n\n"+pulse.toString()+"\n\n"
                        +acquistion.toString() +"\n\n"+ processing.toString();
            } else {
            	//get processing parameters F2
                Object[] checkedproc = getSelectedParas(ParaType.PROC);
                // Processing parameters are split by name only: a name ending in the digit 1 goes
                // under F1, every other name goes under F2.
                StringBuffer processingF2 = new StringBuffer("=== " + ParamType.F2PROC.getNameShow() + " ===");
                StringBuffer processingF1 = new StringBuffer("=== " + ParamType.F1PROC.getNameShow() + " ===");
                for (Object element : checkedproc) {
                    if (element instanceof Parameter) {
                        // For example, a name such as "xyz1" goes to F1 and "xyz" goes to F2.
                        if (((Parameter) element).getName().endsWith("1")) {
                            processingF1.append("\n");
                            processingF1.append(((Parameter) element).getName()+": "+((Parameter) element).getStringValue());
                        } else {
                            processingF2.append("\n");
                            processingF2.append(((Parameter) element).getName()+": "+((Parameter) element).getStringValue());
                        }
                    }
                }
                //get acquitation parameters
                //get basic parameters list
                List<String> basicParas = getBasicParas();
                //get pulse parameters list
                List<String> pulseParas = PrintParaUtils.getPulseParas(ws);

                Object[] checkedacqu = getSelectedParas(ParaType.ACQU);

                StringBuffer basic = new StringBuffer("=== " + ParamType.BASIC.getNameShow() + " ===");
                StringBuffer pulse = new StringBuffer("=== " + ParamType.PULSESEQUENCE.getNameShow() + " ===");
                StringBuffer acquistionF2 = new StringBuffer("=== " + ParamType.F2ACQU.getNameShow() + " ===");
                StringBuffer acquistionF1 = new StringBuffer("=== " + ParamType.F1ACQU.getNameShow() + " ===");

                for (Object element : checkedacqu) {
                    if (element instanceof Parameter) {
                        String paraName = ((Parameter) element).getName();
                        String paraValue = ((Parameter) element).getStringValue();
                        if (basicParas.contains(paraName)) {
                            basic.append("\n");
                            basic.append(paraName+": "+paraValue);
                        } else if (pulseParas.contains(paraName)) {
                            pulse.append("\n");
                            pulse.append(paraName+": "+paraValue);
                        } else if (paraName.endsWith("1")) {
                            acquistionF1.append("\n");
                            acquistionF1.append(paraName+": "+paraValue);
                        } else {
                            acquistionF2.append("\n");
                            acquistionF2.append(paraName+": "+paraValue);
                        }
                    }
                }

                // Section order is basic, pulse, F2 acquisition, F1 acquisition, F2 processing, F1
                // processing.
                paramInfo = basic.toString()+"\n\n"+pulse.toString()+"\n\n"+acquistionF2.toString()+"\n\n"
                        +acquistionF1.toString()+"\n\n"+ processingF2.toString()+"\n\n"+processingF1.toString();
            }

            // Every ParamsModel among the print container's direct children receives the same
            // text; layout is recomputed before the refresh so the figure is redrawn at its new
            // size.
            List<DPElement> children = editor.getPrintContainer().getChildren();
            for (DPElement element : children) {
                if (element instanceof ParamsModel) {
                    ((ParamsModel) element).setParamsInfo(paramInfo);
                    //reset layout
                    ((ParamsModel) element).updateLayout();

                    //refresh visual after updated properties
                    ((ParamsModel) element).fireRefreshVisual();
                }
            }
        }
        // Called for both buttons, so the dialog closes with its return code only after the print
        // models have been updated.
        super.buttonPressed(buttonId);
    }

    /**
     * Column 0 shows the parameter name and column 1 its string value; any other element or column
     * gets no text.
     */
    public ITableLabelProvider getTreeLabelProvider() {

        class ParamsTLProvider implements ITableLabelProvider, ITableColorProvider {

            public void removeListener(ILabelProviderListener listener) {

            
            }

            public boolean isLabelProperty(Object element, String property) {

                return false;
            }

            public void dispose() {

                
            }

            public void addListener(ILabelProviderListener listener) {

            
            }

            public String getColumnText(Object element, int columnIndex) {

                if (element instanceof Parameter) {
                    switch (columnIndex) {
                        case 0:
                            return ((Parameter) element).getName();
                        case 1:
                            return ((Parameter) element).getStringValue();
                    }
                }

                return null;
            }

            public Image getColumnImage(Object element, int columnIndex) {

                return null;
            }

            public Color getBackground(Object element, int columnIndex) {

                // Rows whose names are in the stored processing or acquisition lists get a light
                // grey background, and all other rows keep the default.
                Color unEditedColor = ResourcesBuffer.getColor(243, 241, 241);
                if (element instanceof Parameter) {
                    Parameter para = (Parameter) element;
                    //check if it is proc
                    List<String> procParamList = new ParamsReader().getProcParams();
                    if (procParamList.contains(para.getName())) {
                        return unEditedColor;
                    } else {
                        //check if it is acqu
                        List<String> acquparam = new ParamsReader().getAcqParams();
                        if (acquparam.contains(para.getName())) {
                            return unEditedColor;
                        }
                    }
                }

                return null;
            }

            public Color getForeground(Object element, int columnIndex) {

                return null;
            }
        }

        return new ParamsTLProvider();
    }

    private ITreeContentProvider getTreeContentProvider() {

        // Gives a flat list: getElements delegates to getChildren, which returns the parameters
        // only for a ParameterSet, and hasChildren always answers false.
        return new ITreeContentProvider() {

            
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

            
            }

            
            public void dispose() {

            
            }

            
            public boolean hasChildren(Object element) {

                return false;
            }

            
            public Object getParent(Object element) {

                // Parent lookup is only answered for NmrData elements; others report no parent.
                if (element instanceof NmrData) {
                    return ((NmrData) element).getParent();
                }
                return null;
            }

            
            public Object[] getElements(Object inputElement) {

                return getChildren(inputElement);
            }

            
            public Object[] getChildren(Object parentElement) {

                if (parentElement instanceof ParameterSet) {
                    return ((ParameterSet) parentElement).getParameters().toArray();
                }
                return null;
            }
        };
    }

    /**
     * Get acquparas or procparas parameters for config
     */
    private ParameterSet getConfigParas(ParaType type) {

        // Takes the STATUS parameters of the given type from the active workspace and the matching
        // UI layout, "acquparas_ui" or "procparas_ui"; when either is missing the set is returned
        // unsorted and without sample rows, and may be null.
        WorkSpace ws = (WorkSpace) NmrDataCenter.getInstance().getActiveNmrDataSet();
        ParameterSet paraSet = ws.getParameterSet(ParaStatus.STATUS, type);
        NmrData paraSetUI = null;

        if (type == ParaType.ACQU) {
            paraSetUI = ws.getNmrData("acquparas_ui");
        } else {
            paraSetUI = ws.getNmrData("procparas_ui");
        }

        if (paraSet != null && paraSetUI != null) {
            return sortParaSet(paraSet, (NmrDataSet) paraSetUI, type);
        }
        return paraSet;
    }

    private ParameterSet sortParaSet(ParameterSet inParaSet, NmrDataSet paraSetUI, ParaType type) {

        // Null input returns the input set unchanged.
        if (inParaSet == null || paraSetUI == null) {
            return inParaSet;
        }

        // A new set with the same parent and name receives the parameters in the new order, so the
        // set obtained from the workspace is not reordered.
        ParameterSet outParaSet = new ParameterSet(inParaSet.getParent(), inParaSet.getName());
        // checkParaSet removes each name it places from this map, so afterwards the map holds only
        // the parameters that the UI layout does not mention.
        Map<String, String> inParaMap = inParaSet.getParalist();
        checkParaSet(outParaSet, inParaSet, inParaMap, paraSetUI);

        // Leftover parameters are appended after all layout-ordered ones, in the map's iteration
        // order.
        if (inParaMap.size() > 0) {
            for (Entry<String, String> para : inParaMap.entrySet()) {
                String paraName = para.getKey();
                outParaSet.addParameter(inParaSet.getParameter(paraName));
            }
        }

        // Only the acquisition set gets the three sample rows that getBasicParas lists as basic
        // names.
        if (type == ParaType.ACQU) {
            //sample information: exp name (from file name), print user, print time
            NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
            // The experiment name is the data file's name without its last extension: "run.a.b"
            // becomes "run.a" and a name without a dot is kept whole.
            String fileName = new File(id.filePath).getName();
            int dotIndex = fileName.lastIndexOf(".");
            String expName = dotIndex < 0 ? fileName : fileName.substring(0, dotIndex);


            // The experiment name row is inserted directly after the "sample" parameter.
            int index = outParaSet.getParameterIndex("sample");
            ParameterString expNameStrPara = new ParameterString("exp name", expName, null, null, "");
            outParaSet.addParameter(expNameStrPara, index + 1);

            // "print user" goes directly after "timefinish" and "print time" right after it, at
            // index plus two.
            index = outParaSet.getParameterIndex("timefinish");
            ParameterString printuser = new ParameterString("print user", NmrUser.username, null, null, "");
            outParaSet.addParameter(printuser, index + 1);

            long currTime = System.currentTimeMillis();
            Date date = new Date(currTime);
            // Print time is the local time at the moment the set is built (the dialog's
            // constructor), formatted as year-month-day and 24-hour time.
            SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ParameterString printtime = new ParameterString("print time", simple.format(date), null, null, "");
            outParaSet.addParameter(printtime, index + 2);
        }

        return outParaSet;
    }

    private void checkParaSet(ParameterSet outParaSet, ParameterSet inParaSet, Map<String, String> inParaMap,  NmrDataSet paraSetUI) {

        // Logs and adds nothing if any required argument is null.
        if (null == outParaSet || null == inParaSet || null == paraSetUI) {
            log.error("Input is invalid!");
            return;
        }

        // Walks the UI layout tree depth first: each Parameter whose name exists in the input set
        // is added in layout order and removed from the leftover map, nested data sets are
        // searched recursively, and any other content is skipped.
        NmrData[] contents = paraSetUI.getContents();
        for (NmrData data : contents) {
            String paraName = data.getName();
            if (data instanceof Parameter && inParaSet.contains(paraName)) {
                outParaSet.addParameter(inParaSet.getParameter(paraName));
                inParaMap.remove(paraName);
            } else if (data instanceof NmrDataSet) {
                checkParaSet(outParaSet, inParaSet, inParaMap, (NmrDataSet) data);
            }
        }
    }


    /**
     * Get basic parameters list in GUI
     * @return
     */
    private List<String> getBasicParas() {

        // Starts with the three sample row names, so they count as basic even when no layout is
        // found.
        List<String> basicParaNames = new CopyOnWriteArrayList<String>();
        // the following three parameters should be added manually
        basicParaNames.add("exp name");
        basicParaNames.add("print user");
        basicParaNames.add("print time");

        WorkSpace ws = (WorkSpace) NmrDataCenter.getInstance().getActiveNmrDataSet();
        // Looks for the "base" group inside the acquisition UI layout; if the layout or group is
        // missing, is not a data set, or is empty, only the three sample names are returned.
        NmrData acquParaSetUI = ws.getNmrData("acquparas_ui");
        if (acquParaSetUI == null || !(acquParaSetUI instanceof NmrDataSet)) {
            return basicParaNames;
        }
        NmrData basicSet = ((NmrDataSet) acquParaSetUI).getNmrData("base");
        if (basicSet == null || !(basicSet instanceof NmrDataSet)) {
            return basicParaNames;
        }
        NmrData[] basicParas = ((NmrDataSet) basicSet).getContents();
        if (basicParas == null || basicParas.length <= 0) {
            return basicParaNames;
        }

        // Only the direct children of the "base" group are added; names inside nested groups are
        // not collected.
        for (NmrData para : basicParas) {
            basicParaNames.add(para.getName());
        }
        return basicParaNames;
    }
}
