/*
 * Provides a graphical editor for drawing molecule structures, hosted as one page of a multi-page
 * NMR editor. The shell is a two-column grid: a toolbar row of push buttons on top, and below it a
 * sash holding the GEF canvas with its flyout palette on the left and a side pane on the right.
 * One MoleculeStructureContainer is the model behind the canvas. The toolbar buttons, the palette
 * tools and the popup actions all work on that container through MoleculeStructureElementUtil. GEF
 * builds the viewer inside createPartControl, which runs configureGraphicalViewer and then
 * initializeGraphicalViewer; the latter creates the container, loads it from the active NMR file
 * and sets it as the viewer contents.
 */
package com.solrotra.nmr.analysis.moleculestructure.editor;

import com.solrotra.nmr.analysis.moleculestructure.constant.ChemicalElementInfoEnum;
import com.solrotra.nmr.analysis.moleculestructure.constant.Messages;
import com.solrotra.nmr.analysis.moleculestructure.editpart.StructureEleEditPartFactory;
import com.solrotra.nmr.analysis.moleculestructure.model.BenzeneTemplate;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond1;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond1Down;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond1Up;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond2;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond3;
import com.solrotra.nmr.analysis.moleculestructure.model.CyclobutaneTemplate;
import com.solrotra.nmr.analysis.moleculestructure.model.CycloheptaneTemplate;
import com.solrotra.nmr.analysis.moleculestructure.model.CyclohexaneTemplate;
import com.solrotra.nmr.analysis.moleculestructure.model.CyclooctaneTemplate;
import com.solrotra.nmr.analysis.moleculestructure.model.CyclopentadieneTemplate;
import com.solrotra.nmr.analysis.moleculestructure.model.CyclopentaneTemplate;
import com.solrotra.nmr.analysis.moleculestructure.model.CyclopropaneTemplate;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;
import com.solrotra.nmr.analysis.moleculestructure.modelfactory.ChemicalElementSimpleFactory;
import com.solrotra.nmr.analysis.moleculestructure.storagemodel.DisplayProperty;
import com.solrotra.nmr.analysis.moleculestructure.tool.BondConnectionCreationToolEntry;
import com.solrotra.nmr.analysis.moleculestructure.tool.DrawElementChainTool;
import com.solrotra.nmr.analysis.moleculestructure.tool.ElementCreationTool;
import com.solrotra.nmr.analysis.moleculestructure.tool.ElementCreationToolEntry;
import com.solrotra.nmr.analysis.moleculestructure.tool.ElementMarqueeSelectionTool;
import com.solrotra.nmr.analysis.moleculestructure.tool.ElementMultipleSelectionTool;
import com.solrotra.nmr.analysis.moleculestructure.tool.TemplateCreationToolEntry;
import com.solrotra.nmr.analysis.moleculestructure.util.MoleculeStructureElementUtil;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.editor.actions.helper.DPContexMenuProvider;
import com.solrotra.nmr.process.common.editor.layout.LayoutUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.beans.PopupActionBean;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.custom.extensions.interfaces.IDPEditorPart;
import com.solrotra.nmr.process.custom.extensions.provider.PopupActionProvider;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.MouseWheelHandler;
import org.eclipse.gef.MouseWheelZoomHandler;
import org.eclipse.gef.Tool;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.gef.tools.MarqueeSelectionTool;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite;
import org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Also acts as the SelectionListener for every toolbar button, dispatching on the integer id
 * stored in each button's data.
 */
public class MoleculeStructureEditor extends GraphicalEditorWithFlyoutPalette implements IDPEditorPart, SelectionListener {

    /**
     * Equals the fully qualified name of this class.
     */
    public static final String ID = "com.solrotra.nmr.analysis.moleculestructure.editor.MoleculeStructureEditor";
    /**
     * Multi-page editor that hosts this page; stays null until setParent is called.
     */
    private MultiPageEditorPart parent = null;
    /**
     * Row of toolbar buttons above the canvas, created in createPartControl; its column count
     * grows by one for each button added.
     */
    private Composite processToolbar = null;
    /**
     * Right-hand pane of the sash form, created in createPartControl next to the canvas.
     */
    private Composite processView = null;

    /* Additional class attributes */
    private MoleculeStructureContainer msContainer = null;
    /**
     * Same object that setDisplayProperty also hands to the container, so the editor and the model
     * read the same settings.
     */
    private DisplayProperty displayProperty = null;

    /**
     * GraphicalEditor needs its edit domain before createPartControl builds the viewer and
     * palette, so the constructor sets it.
     */
    public MoleculeStructureEditor() {
        DefaultEditDomain domain = new DefaultEditDomain(this);
        setEditDomain(domain);
    }

    public MoleculeStructureContainer getMsContainer() {
        return this.msContainer;
    }

    /**
     * Only replaces the reference; the viewer keeps showing whatever contents it was given in
     * initializeGraphicalViewer.
     */
    public void setMsContainer(MoleculeStructureContainer msContainer) {
        this.msContainer = msContainer;
    }

    public DisplayProperty getDisplayProperty() {
        return displayProperty;
    }

    /**
     * Requires the container to exist already, because it is dereferenced at once;
     * initializeGraphicalViewer therefore calls createMSContainer first.
     */
    public void setDisplayProperty(DisplayProperty displayProperty) {
        this.displayProperty = displayProperty;
        this.getMsContainer().setDisplayProperty(displayProperty);
    }

    @Override
    protected void configureGraphicalViewer() {
        super.configureGraphicalViewer();
        // Runs inside super.createPartControl before initializeGraphicalViewer, so the edit part
        // factory is in place before any contents are set.
        GraphicalViewer viewer = this.getGraphicalViewer();
        viewer.setEditPartFactory(new StructureEleEditPartFactory());

        // set zoom mode
        ScalableRootEditPart rootPart = (ScalableRootEditPart) viewer.getRootEditPart();
        ZoomManager zoomManager = rootPart.getZoomManager();
        // These fit modes are added to the zoom levels the ZoomManager already offers, so zoom
        // menus list them alongside the numeric levels.
        List<String> zoomContributions = new ArrayList<String>();
        zoomContributions.add(ZoomManager.FIT_ALL);
        zoomContributions.add(ZoomManager.FIT_HEIGHT);
        zoomContributions.add(ZoomManager.FIT_WIDTH);
        zoomManager.setZoomLevelContributions(zoomContributions);
        // Registering the zoom actions in the action registry lets menus and key bindings look
        // them up by their standard ids.
        this.getActionRegistry().registerAction(new ZoomInAction(zoomManager));
        this.getActionRegistry().registerAction(new ZoomOutAction(zoomManager));
        // A key built from state mask 0 means no modifier key, so turning the mouse wheel over the
        // canvas zooms rather than scrolls.
        viewer.setProperty(MouseWheelHandler.KeyGenerator.getKey(0), MouseWheelZoomHandler.SINGLETON);

        // context menu
        DPContexMenuProvider menuProvider = new DPContexMenuProvider(viewer, this.getActionRegistry());
        viewer.setContextMenu(menuProvider);
    }

    @Override
    protected void initializeGraphicalViewer() {
        // The order matters: the container must exist before setDisplayProperty dereferences it,
        // and it is filled from the NMR file before setContents, so the first edit parts are
        // created from the loaded model.
        super.initializeGraphicalViewer();
        GraphicalViewer viewer = this.getGraphicalViewer();

        // MoleculeStructure Model
        MoleculeStructureContainer msContainer = this.createMSContainer();
        this.setDisplayProperty(new DisplayProperty());

        this.initMoleculeStructureData();
        viewer.setContents(msContainer);
    }

    private void initMoleculeStructureData() {
        // Fills the container in place from the active NMR file; the result is not checked here.
        MoleculeStructureElementUtil.getMoleculeStructureFromNmrFile(this.getMsContainer());
    }

    /**
     * Reuses a container already set through setMsContainer and creates one only when none exists;
     * either way the layout is reset to the client area from LayoutUtils.
     */
    private MoleculeStructureContainer createMSContainer() {
        if (this.getMsContainer() == null) {
            this.setMsContainer(new MoleculeStructureContainer());
        }
        msContainer.setLayout(LayoutUtils.getClientArea());
        return this.getMsContainer();
    }

    @Override
    public void createPartControl(Composite parent) {
        // Two columns with no margins or spacing: the toolbar spans both columns in the first row
        // and the sash form fills the cell below.
        GridLayout gl = new GridLayout(2, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        gl.verticalSpacing = 0;
        gl.horizontalSpacing = 0;
        parent.setLayout(gl);

        // tool bar
        processToolbar = this.createComposite(parent, new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
        this.createProcessToolbar(processToolbar);

        // process view
        SashForm form = new SashForm(parent, SWT.NONE);
        form.setLayoutData(new GridData(GridData.FILL_BOTH));
        Composite graphicalViewerComposite = new Composite(form, SWT.NONE);
        graphicalViewerComposite.setLayout(new FillLayout());
        graphicalViewerComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // GEF builds the flyout palette and the viewer inside this composite, and
        // configureGraphicalViewer and initializeGraphicalViewer run during this call.
        super.createPartControl(graphicalViewerComposite);

        processView = this.createComposite(form, new GridData(GridData.FILL_VERTICAL));
        this.createProcessView(processView);

        // Splits the sash width 7:2, so with 900 pixels available the canvas gets about 700 and
        // the side pane about 200.
        form.setWeights(new int[] { 7, 2 });
        SWTUtil.setVisible(true, new Control[] { processToolbar, processView });
    }

    /**
     * create StructureEditor's toolbars
     */
    @SuppressWarnings("deprecation")
    private void createProcessToolbar(Composite toolBarComposite) {
        // A null composite is ignored, so nothing is created.
        if (toolBarComposite == null)
            return;
        // The tooltip and image arrays are parallel, and each index is also the button id that
        // widgetSelected dispatches on; reordering either array changes which action a button
        // runs. The loop is bounded by the image array, so the tooltip array must be at least as
        // long.
        String[] buttonTooltips = new String[] { Messages.DrawChain, Messages.DeleteSelected, Messages.ClearAll, Messages.ImportMolfile, Messages.SaveMolfile, Messages.SaveNmrfile,
                Messages.SetDisplayProperty, Messages.PeriodicTable, Messages.SetFormula };
        // Prefix joined to each image name, giving for example "/resource/icons/drawChain25.png"
        // for button 0.
        String buttonImagePath = "/resource/icons/";
        String[] buttonImages = new String[] { "drawChain25.png", "deleteSelected25.png", "clearAll25.png", "importMolfile25.png", "saveToMolfile25.png", "saveToNmrfile25.png",
                "setView25.png", "periodicTable25.png", "ai25(1).png" };
        // Each button is loaded from this bundle's icon folder and gets its array index as its id.
        for (int i = 0; i < buttonImages.length; i++)
            this.createToolbarButton(toolBarComposite, SWT.PUSH, buttonTooltips[i], "com.solrotra.nmr.analysis.moleculestructure", buttonImagePath + buttonImages[i], i);
    }

    /**
     * create a button for toolbar
     */
    @SuppressWarnings("deprecation")
    private void createToolbarButton(Composite parent, int buttonType, String tooltip, String pluginId, String imageFilePath, int buttonId) {
        ((GridLayout) parent.getLayout()).numColumns++;
        Button button = SWTUtil.createButton(parent, buttonType, null, null);
        button.setToolTipText(tooltip);
        // With no path, or an image the buffer cannot return, the button is still created but
        // shows only its tooltip, with no image and no explicit bounds.
        if (imageFilePath != null && !imageFilePath.isEmpty()) {
            Image image = ResourcesBuffer.getImage(pluginId, imageFilePath);
            if (image != null) {
                button.setImage(image);
                button.setBounds(image.getBounds());
            }
        }
        button.setLayoutData(new GridData());
        // The boxed id is read back and unboxed in widgetSelected to choose the action.
        button.setData(new Integer(buttonId));
        button.addSelectionListener(this);
    }

    /**
     * Build process view
     */
    private void createProcessView(Composite viewComposite) {
        if (viewComposite == null)
            return;
    }

    /**
     * Builds a single-column grid composite with no margins or spacing; a null GridData falls back
     * to a default GridData.
     */
    private Composite createComposite(Composite parent, GridData gd) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(1, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        gl.verticalSpacing = 0;
        gl.horizontalSpacing = 0;
        composite.setLayout(gl);
        composite.setLayoutData(gd == null ? new GridData() : gd);
        return composite;
    }

    @Deprecated
    @Override
    public boolean isContain(Object selected) {
        // Returns true for any argument, including null.
        return true;
    }

    @Override
    public void setParent(MultiPageEditorPart multiPageEditor) {
        // Stored as given; getParent returns this same reference.
        this.parent = multiPageEditor;
    }

    @Override
    public MultiPageEditorPart getParent() {
        return this.parent;
    }

    @Override
    public void refresh() {

    }

    @Override
    public int getEditorType() {
        return 6;
    }

    @Override
    protected FlyoutPaletteComposite.FlyoutPreferences getPalettePreferences() {
        // Starts from the superclass preferences and overwrites the dock location and the palette
        // state with fixed values before returning them.
        FlyoutPaletteComposite.FlyoutPreferences prefs = super.getPalettePreferences();
        prefs.setDockLocation(8);
        prefs.setPaletteState(4);
        return prefs;
    }

    @Override
    protected PaletteRoot getPaletteRoot() {
        // Builds four drawers in this order: selection tools, bonds, elements and ring templates.
        // The plain selection tool is made the default entry.
        PaletteRoot root = new PaletteRoot();

        PaletteDrawer toolGroup = new PaletteDrawer(Messages.ToolDrawerLabel);
        toolGroup.setDescription(Messages.ToolDrawerDesc);

        SelectionToolEntry selectionToolEntry = new SelectionToolEntry(Messages.SelectionToolLabel);
        selectionToolEntry.setDescription(Messages.SelectionToolDesc);
        // Replaces GEF's standard selection tool with ElementMultipleSelectionTool, while keeping
        // the standard entry's label and behaviour as a palette entry.
        selectionToolEntry.setToolClass(ElementMultipleSelectionTool.class);

        MarqueeToolEntry marqueeToolEntry = new MarqueeToolEntry(Messages.MarqueeToolLabel);
        // Uses ElementMarqueeSelectionTool in place of GEF's marquee tool; the marquee behaviour
        // is fixed through the tool property below.
        marqueeToolEntry.setToolClass(ElementMarqueeSelectionTool.class);
        marqueeToolEntry.setToolProperty(MarqueeSelectionTool.PROPERTY_MARQUEE_BEHAVIOR, 3);
        marqueeToolEntry.setDescription(Messages.MarqueeToolDesc);

        toolGroup.add(selectionToolEntry);
        toolGroup.add(marqueeToolEntry);

        root.add(toolGroup);

        PaletteDrawer bondGroup = new PaletteDrawer(Messages.BondDrawerLabel);
        bondGroup.setDescription(Messages.BondDrawerDesc);

        // Each bond entry gets a SimpleFactory for one bond class, so every connection drawn with
        // it is a new instance of that class; the icon comes from the bundle by plugin id and
        // path, and the short description and large icon are null.
        BondConnectionCreationToolEntry chemicalBond1ToolEntry = new BondConnectionCreationToolEntry(Messages.Bond1DrawerLabel, null, new SimpleFactory(ChemicalBond1.class), ResourcesBuffer
                .getImageDescriptor("com.solrotra.nmr.analysis.moleculestructure", "/resource/icons/bond1_16.png"), null);
        BondConnectionCreationToolEntry chemicalBond1UpToolEntry = new BondConnectionCreationToolEntry(Messages.Bond1UpDrawerLabel, null, new SimpleFactory(ChemicalBond1Up.class), ResourcesBuffer
                .getImageDescriptor("com.solrotra.nmr.analysis.moleculestructure", "/resource/icons/UpStereoBond_16.png"), null);
        BondConnectionCreationToolEntry chemicalBond1DownToolEntry = new BondConnectionCreationToolEntry(Messages.Bond1DownDrawerLabel, null, new SimpleFactory(ChemicalBond1Down.class),
                ResourcesBuffer.getImageDescriptor("com.solrotra.nmr.analysis.moleculestructure", "/resource/icons/DownStereoBond_16.png"), null);
        BondConnectionCreationToolEntry chemicalBond2ToolEntry = new BondConnectionCreationToolEntry(Messages.Bond2DrawerLabel, null, new SimpleFactory(ChemicalBond2.class), ResourcesBuffer
                .getImageDescriptor("com.solrotra.nmr.analysis.moleculestructure", "/resource/icons/bond2_16.png"), null);
        BondConnectionCreationToolEntry chemicalBond3ToolEntry = new BondConnectionCreationToolEntry(Messages.Bond3DrawerLabel, null, new SimpleFactory(ChemicalBond3.class), ResourcesBuffer
                .getImageDescriptor("com.solrotra.nmr.analysis.moleculestructure", "/resource/icons/bond3_16.png"), null);

        bondGroup.add(chemicalBond1ToolEntry);
        bondGroup.add(chemicalBond1UpToolEntry);
        bondGroup.add(chemicalBond1DownToolEntry);
        bondGroup.add(chemicalBond2ToolEntry);
        bondGroup.add(chemicalBond3ToolEntry);

        root.add(bondGroup);

        PaletteDrawer elementGroup = new PaletteDrawer(Messages.ElementDrawerLabel);
        elementGroup.setDescription(Messages.ElementDrawerDesc);

        // Each element entry's factory holds one ChemicalElementInfoEnum constant; drawChain later
        // reads the element back from an active ElementCreationTool's factory through
        // getElementEnum.
        ElementCreationToolEntry elementCToolEntry = new ElementCreationToolEntry("          C", null, new ChemicalElementSimpleFactory(ChemicalElementInfoEnum.C), null, null);
        ElementCreationToolEntry elementHToolEntry = new ElementCreationToolEntry("          H", null, new ChemicalElementSimpleFactory(ChemicalElementInfoEnum.H), null, null);
        ElementCreationToolEntry elementNToolEntry = new ElementCreationToolEntry("          N", null, new ChemicalElementSimpleFactory(ChemicalElementInfoEnum.N), null, null);
        ElementCreationToolEntry elementOToolEntry = new ElementCreationToolEntry("          O", null, new ChemicalElementSimpleFactory(ChemicalElementInfoEnum.O), null, null);
        ElementCreationToolEntry elementPToolEntry = new ElementCreationToolEntry("          P", null, new ChemicalElementSimpleFactory(ChemicalElementInfoEnum.P), null, null);
        ElementCreationToolEntry elementSToolEntry = new ElementCreationToolEntry("          S", null, new ChemicalElementSimpleFactory(ChemicalElementInfoEnum.S), null, null);
        ElementCreationToolEntry elementFToolEntry = new ElementCreationToolEntry("          F", null, new ChemicalElementSimpleFactory(ChemicalElementInfoEnum.F), null, null);
        ElementCreationToolEntry elementClToolEntry = new ElementCreationToolEntry("          Cl", null, new ChemicalElementSimpleFactory(ChemicalElementInfoEnum.Cl), null, null);
        ElementCreationToolEntry elementBrToolEntry = new ElementCreationToolEntry("          Br", null, new ChemicalElementSimpleFactory(ChemicalElementInfoEnum.Br), null, null);
        ElementCreationToolEntry elementIToolEntry = new ElementCreationToolEntry("          I", null, new ChemicalElementSimpleFactory(ChemicalElementInfoEnum.I), null, null);

        elementGroup.add(elementCToolEntry);
        elementGroup.add(elementHToolEntry);
        elementGroup.add(elementNToolEntry);
        elementGroup.add(elementOToolEntry);
        elementGroup.add(elementPToolEntry);
        elementGroup.add(elementSToolEntry);
        elementGroup.add(elementFToolEntry);
        elementGroup.add(elementClToolEntry);
        elementGroup.add(elementBrToolEntry);
        elementGroup.add(elementIToolEntry);

        root.add(elementGroup);

        PaletteDrawer templateGroup = new PaletteDrawer(Messages.TemplateDrawerLabel);
        templateGroup.setDescription(Messages.TemplateDrawerDesc);

        // Each template entry's SimpleFactory creates a new ring template object of its class
        // whenever the template is placed.
        TemplateCreationToolEntry benzeneToolEntry = new TemplateCreationToolEntry(Messages.BenzeneToolLabel, Messages.BenzeneToolDesc, new SimpleFactory(BenzeneTemplate.class),
                ResourcesBuffer.getImageDescriptor("com.solrotra.nmr.analysis.moleculestructure", "/resource/icons/benzene16.png"), null);
        TemplateCreationToolEntry cyclopentadieneToolEntry = new TemplateCreationToolEntry(Messages.CyclopentadieneToolLabel, Messages.CyclopentadieneToolDesc, new SimpleFactory(
                CyclopentadieneTemplate.class),
                ResourcesBuffer.getImageDescriptor("com.solrotra.nmr.analysis.moleculestructure",
                        "/resource/icons/cyclopentadiene16.png"), null);
        TemplateCreationToolEntry cyclopropaneToolEntry = new TemplateCreationToolEntry(Messages.CyclopropaneToolLabel, Messages.CyclopropaneToolDesc, new SimpleFactory(
                CyclopropaneTemplate.class),
                ResourcesBuffer
                        .getImageDescriptor("com.solrotra.nmr.analysis.moleculestructure",
                                "/resource/icons/cyclopropane16.png"), null);
        TemplateCreationToolEntry cyclobutaneToolEntry = new TemplateCreationToolEntry(Messages.CyclobutaneToolLabel, Messages.CyclobutaneToolDesc, new SimpleFactory(
                CyclobutaneTemplate.class),
                ResourcesBuffer.getImageDescriptor("com.solrotra.nmr.analysis.moleculestructure",
                        "/resource/icons/cyclobutane16.png"), null);
        TemplateCreationToolEntry cyclopentaneToolEntry = new TemplateCreationToolEntry(Messages.CyclopentaneToolLabel, Messages.CyclopentaneToolDesc, new SimpleFactory(
                CyclopentaneTemplate.class),
                ResourcesBuffer
                        .getImageDescriptor("com.solrotra.nmr.analysis.moleculestructure",
                                "/resource/icons/cyclopentane16.png"), null);
        TemplateCreationToolEntry cyclohexaneToolEntry = new TemplateCreationToolEntry(Messages.CyclohexaneToolLabel, Messages.CyclohexaneToolDesc, new SimpleFactory(
                CyclohexaneTemplate.class),
                ResourcesBuffer
                        .getImageDescriptor("com.solrotra.nmr.analysis.moleculestructure",
                                "/resource/icons/cyclohexane16.png"), null);
        TemplateCreationToolEntry cycloheptaneToolEntry = new TemplateCreationToolEntry(Messages.CycloheptaneToolLabel, Messages.CycloheptaneToolDesc, new SimpleFactory(
                CycloheptaneTemplate.class),
                ResourcesBuffer
                        .getImageDescriptor("com.solrotra.nmr.analysis.moleculestructure",
                                "/resource/icons/cycloheptane16.png"), null);
        TemplateCreationToolEntry cyclooctaneToolEntry = new TemplateCreationToolEntry(Messages.CyclooctaneToolLabel, Messages.CyclooctaneToolDesc, new SimpleFactory(
                CyclooctaneTemplate.class),
                ResourcesBuffer
                        .getImageDescriptor("com.solrotra.nmr.analysis.moleculestructure",
                                "/resource/icons/cyclooctane16.png"), null);

        templateGroup.add(benzeneToolEntry);
        templateGroup.add(cyclopentadieneToolEntry);
        templateGroup.add(cyclopropaneToolEntry);
        templateGroup.add(cyclobutaneToolEntry);
        templateGroup.add(cyclopentaneToolEntry);
        templateGroup.add(cyclohexaneToolEntry);
        templateGroup.add(cycloheptaneToolEntry);
        templateGroup.add(cyclooctaneToolEntry);

        root.add(templateGroup);

        // The plain selection tool entry becomes the palette's default entry.
        root.setDefaultEntry(selectionToolEntry);

        return root;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {

    }

    @Override
    protected void createActions() {

        // Popup actions come from the extension provider rather than being built here; with none
        // loaded, a warning is logged, the method returns, and only actions the superclass
        // registers remain.
        List<PopupActionBean> actionBeans = PopupActionProvider.getInstance().loadExtensions();
        if (actionBeans == null || actionBeans.isEmpty()) {
            NmrDPLog.proLogger().warn("createActions failed in MoleculeStructureEditor,actionBeans is null.");
            return;
        }

        DPAbstractAction action;
        for (PopupActionBean bean : actionBeans) {
            action = bean.getAction();
            // Binds each action to this part before it is registered.
            action.setWorkbenchPart(this);
            this.getActionRegistry().registerAction(action);
            // Adding the id to the selection actions makes updateActions recompute the action's
            // enablement whenever the selection changes.
            this.getSelectionActions().add(action.getId());
        }
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        // Other pages of the same multi-page editor receive selection events too, so actions are
        // updated only when the active editor is an NMREditor whose active page is this instance;
        // otherwise their enablement is left as it was.
        IEditorPart ep = this.getSite().getPage().getActiveEditor();
        // only update actions when active page is MsEditor
        if (ep instanceof NMREditor && this.equals(((NMREditor) ep).getActiveEditor())) {
            updateActions(this.getSelectionActions());
        }
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only Button sources are handled; other sources are ignored.
        if (e.getSource() != null && (e.getSource() instanceof Button)) {
            // The id is the index given in createProcessToolbar: 0 draw chain, 1 delete selected,
            // 2 clear all, 3 import mol file, 4 save mol file, 5 save to NMR file, 6 display
            // settings, 7 periodic table, 8 formula. Any other value does nothing.
            int buttonId = (Integer) ((Button) e.getSource()).getData();
            if (buttonId == 1) {
                this.deleteSelectedModel();
            } else if (buttonId == 4) {
                this.saveStructureToMolFile();
            } else if (buttonId == 5) {
                this.saveStructureToNmrFile();
            } else if (buttonId == 3) {
                this.getStructureFromMolFile();
            } else if (buttonId == 6) {
                this.reSetDisplayProperty();
            } else if (buttonId == 0) {
                this.drawChain();
            } else if (buttonId == 2) {
                this.clearAllModel();
            } else if (buttonId == 7) {
                this.openPeriodicTable();
            }else if (buttonId == 8) {
                this.editMolecularFormula();
            }

        }
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {

    }

    public void deleteSelectedModel() {
        // When nothing is selected, nothing is deleted; otherwise selected bonds are removed first
        // and selected elements after them.
        if (MoleculeStructureElementUtil.haveSelectedModel(this.getMsContainer())) {
            MoleculeStructureElementUtil.deleteSelectedChemicalBond(this.getMsContainer());
            MoleculeStructureElementUtil.deleteSelectedChemicalElement(this.getMsContainer());
        }
    }

    public void clearAllModel() {
        // Clears every element held by this editor's container; the clearing itself is done by the
        // util.
        MoleculeStructureElementUtil.clearModelInCurrentEditor(this.getMsContainer());
    }

    public void saveStructureToNmrFile() {
        // Writes the container back to the NMR file through the util; no dialog is shown here.
        MoleculeStructureElementUtil.saveMoleculeStructureToNmrFile(this.getMsContainer());
    }

    public void saveStructureToMolFile() {
        // An empty container stops the save with a warning before any file dialog opens.
        if (!this.getMsContainer().hasChildren()) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), "No atoms", "Nothing to save! The editor contains no atoms!");
            return;
        }
        FileDialog fileDialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.SAVE);

        NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
        WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
        // Without an active data set id, a path or a workspace, the error is logged and the dialog
        // is never opened.
        if (id == null || id.filePath == null || workSpace == null) {

            NmrDPLog.proLogger().error("id or workspace is null in saveStructureToMolFile function!");
            return;
        }
        File nmrFile = new File(id.filePath);
        // The dialog starts in the folder of the active data set file: a path of "/data/run1/fid"
        // gives "/data/run1". A bare name with no folder part gives null, which is logged and ends
        // the save.
        String defaultMolFilePath = nmrFile.getParent();
        if (defaultMolFilePath == null) {
            NmrDPLog.proLogger().error("defaultMolFilePath is null in saveStructureToMolFile function!");
            return;
        }
        // The workspace name is suggested as the file name, and only *.mol files are listed.
        String defaultFileName = workSpace.getName();
        fileDialog.setFileName(defaultFileName);
        fileDialog.setFilterPath(defaultMolFilePath);
        fileDialog.setFilterExtensions(new String[] { "*.mol" });
        fileDialog.setFilterNames(new String[] { "Mol Files" });
        String filePath = fileDialog.open();
        // A cancelled dialog returns null, so nothing is written.
        if (filePath != null) {
            MoleculeStructureElementUtil.saveMoleculeStructureToMolFile(this.getMsContainer(), filePath);
        }

    }

    public void getStructureFromMolFile() {
        // Uses the same default folder, file name and *.mol filter as saveStructureToMolFile, but
        // in open mode and with no empty-container check.
        FileDialog fileDialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.OPEN);

        NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
        WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
        if (id == null || id.filePath == null || workSpace == null) {
            NmrDPLog.proLogger().error("Id or workspace is null in getStructureFromMolFile function!");
            return;
        }
        File nmrFile = new File(id.filePath);
        String defaultMolFilePath = nmrFile.getParent();
        if (defaultMolFilePath == null) {
            NmrDPLog.proLogger().error("DefaultMolFilePath is null in getStructureFromMolFile function!");
            return;
        }
        String defaultFileName = workSpace.getName();
        fileDialog.setFileName(defaultFileName);
        fileDialog.setFilterPath(defaultMolFilePath);
        fileDialog.setFilterExtensions(new String[] { "*.mol" });
        fileDialog.setFilterNames(new String[] { "Mol Files" });
        String filePath = fileDialog.open();
        // The chosen file is read into the current container, and the display is refreshed only
        // after a file was actually picked.
        if (filePath != null) {
            MoleculeStructureElementUtil.getMoleculeStructureFromMolFile(this.getMsContainer(), filePath);
            this.refreshStructureDisplay();
        }

    }

    public void reSetDisplayProperty() {
        // The dialog starts from the current display property.
        SetStructureDisplayPropertyDialog dialog = new SetStructureDisplayPropertyDialog(Display.getDefault().getActiveShell(), this.getDisplayProperty());

        // On OK, the dialog's property goes through setDisplayProperty, so both the editor and the
        // container get it before the display is refreshed; a cancel changes nothing.
        if (dialog.open() == Window.OK) {
            this.setDisplayProperty(dialog.getDisplayProperty());
            this.refreshStructureDisplay();
        }
    }

    public void openPeriodicTable() {
        ChemicalElementChoiceDialog dialog = new ChemicalElementChoiceDialog(Display.getDefault().getActiveShell());
        // Both OK and a non-null element name are needed; the name must equal a
        // ChemicalElementInfoEnum constant name, or valueOf throws IllegalArgumentException.
        if (dialog.open() == Window.OK && dialog.getElementName() != null) {
            // The tool built here is not a palette entry; it is made the active tool directly,
            // carrying the chosen element and isotope mass in its factory.
            ElementCreationTool tool = new ElementCreationTool();
            tool.setFactory(new ChemicalElementSimpleFactory(ChemicalElementInfoEnum.valueOf(dialog.getElementName()), dialog.getMass()));
            this.getEditDomain().setActiveTool(tool);
        }
    }

    public void refreshStructureDisplay() {
        // Asks the util to update how every element in the container is drawn; used after loading
        // a mol file and after the display settings change.
        MoleculeStructureElementUtil.updateElementVision(this.getMsContainer());
    }

    /**
     * Switches the editor to drawChain mode, keeping the element of the current element creation tool if there is one.
     */
    public void drawChain() {
        Tool currentTool = this.getEditDomain().getActiveTool();

        // Any ElementCreationTool here must have a ChemicalElementSimpleFactory, because the
        // factory is cast without a check. Its element name and isotope mass carry over into the
        // chain tool.
        if (currentTool instanceof ElementCreationTool) {
            ElementCreationTool currentActiveTool = (ElementCreationTool) currentTool;
            String elementName = ((ChemicalElementSimpleFactory) currentActiveTool.getFactory()).getElementEnum().getName();
            int mass = ((ChemicalElementSimpleFactory) currentActiveTool.getFactory()).getIsotopeMass();
            // A null element name falls back to the default chain tool, the same one used when any
            // other tool is active.
            if (elementName != null) {

                this.getEditDomain().setActiveTool(new DrawElementChainTool(elementName, mass));
            } else {

                this.getEditDomain().setActiveTool(new DrawElementChainTool());
            }
        } else {
            this.getEditDomain().setActiveTool(new DrawElementChainTool());
        }

    }

	public void editMolecularFormula() {
		// The dialog gets an empty string and the solvent of the active workspace, which may be
		// null when the lookup fails; the dialog result is not read here.
		EditFormulaDialog dialog = new EditFormulaDialog(Display.getDefault().getActiveShell(), "",getSolventString());
		dialog.open();
	}

	/**
	 * Looks up the "solvent" parameter in the "acquparas" parameter set of the active workspace.
	 * It returns null, after logging an error, when there is no workspace, when the parameter is
	 * absent or when its string value is null.
	 */
	private static String getSolventString() {
        WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
        if (workSpace == null) {
            NmrDPLog.proLogger().error("workspace is null in getSolventString function!");
            return null;
        }

        ParameterSet statusParaSet = workSpace.getParameterSet("acquparas");
        if (!statusParaSet.contains("solvent")) {
            NmrDPLog.proLogger().error("solvent parameter is not found in statusParaSet in getSolventString function!");
            return null;
        }
        String solvent = statusParaSet.getParameter("solvent").getStringValue();
        if(solvent==null){
        	NmrDPLog.proLogger().error("solvent parameter is null in getSolventString function!");
        	return null;
        }
        return solvent;

    }

    @Override
    public void dispose() {
        // Releases everything the container holds before the superclass disposes the viewer; the
        // container must have been created, which initializeGraphicalViewer does.
        this.msContainer.disposeAll();
        super.dispose();
    }

}
