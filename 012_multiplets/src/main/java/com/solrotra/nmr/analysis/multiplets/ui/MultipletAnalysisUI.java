/*
 * Builds and drives the multiplet-analysis panel for a 1D spectrum: a toolbar of action and toggle
 * buttons, a tabbed area with a multiplet editor and a parameter view, and a table listing the
 * multiplets. Toggle buttons switch between mutually exclusive interaction modes; each mode owns a
 * handler object that is created on entry and disposed on exit, and leaving a mode falls back to
 * the zoom tool. The panel listens for property changes on the target DiagData and on each
 * multiplet to keep the table and editor in step with the model. Three boolean flags route or
 * suppress those events while the panel itself is editing or renumbering. init loads multiplets,
 * structure, parameters and fitting curves into the DiagData and then attaches listeners;
 * savePressed writes them back; dispose detaches listeners, ends every mode and clears the loaded
 * children.
 */
package com.solrotra.nmr.analysis.multiplets.ui;

import com.solrotra.nmr.analysis.moleculestructure.util.MoleculeStructureElementUtil;
import com.solrotra.nmr.analysis.multiplets.curvefitting.AddFittedCurveHandler;
import com.solrotra.nmr.analysis.multiplets.curvefitting.FittingCurve;
import com.solrotra.nmr.analysis.multiplets.curvefitting.FittingCurveUtil;
import com.solrotra.nmr.analysis.multiplets.curvefitting.MultipletFittingAlgorithm;
import com.solrotra.nmr.analysis.multiplets.handler.AddPeakToMultipletHandler;
import com.solrotra.nmr.analysis.multiplets.handler.CoupleMultipletHandler;
import com.solrotra.nmr.analysis.multiplets.handler.DeletePeakFromMultipletHandler;
import com.solrotra.nmr.analysis.multiplets.handler.SetThrePeakFigHandler;
import com.solrotra.nmr.analysis.multiplets.handler.ThreMultipletAnalysisHandler;
import com.solrotra.nmr.analysis.multiplets.model.DPMoleculeStructureContainer;
import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.multiplets.others.Messages;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisAlgorithm;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisParameterSet;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisUtil1D;
import com.solrotra.nmr.analysis.multiplets.tableview.MultipletListContentProvider;
import com.solrotra.nmr.analysis.multiplets.tableview.MultipletListLabelProvider;
import com.solrotra.nmr.analysis.multiplets.tableview.PredicStructureMenuItemListener;
import com.solrotra.nmr.analysis.multiplets.tool.StructureLayoutChangeTool;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.MultipletList;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.actions.helper.DPDefaultEditDomain;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.tool.DPPartZoomInTool;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Multiplet analysis UI.
 * 
 * @see AbstractProcessUI
 * @see PropertyChangeListener
 */
public class MultipletAnalysisUI extends AbstractProcessUI implements PropertyChangeListener {
	
	/**
	 * Each mode handler is non-null only while its mode is active. The mode setters dispose it and
	 * null it before optionally creating a new one, and selectChanged retargets whichever handlers
	 * are live.
	 */
	private ThreMultipletAnalysisHandler threMultipletAnalysisHandler = null;
	private AddFittedCurveHandler addFittedCurveHandler = null;
	private DeletePeakFromMultipletHandler deleteSinglePeakHandler = null;
	private AddPeakToMultipletHandler addPeakToMultipletHandler = null;
	private CoupleMultipletHandler coupleMultipletHandler = null;
	/**
	 * Unlike the other modes, threshold-figure mode has no toolbar button: inSetThrePeakFigMode
	 * reports true exactly when this field is non-null.
	 */
	private SetThrePeakFigHandler setThrePeakFigHandler = null;
	
	/**
	 * Scrolled wrapper around the whole view. Its minimum size is computed once, after all
	 * children exist, so content added later does not change the scroll extent.
	 */
	private ScrolledComposite scroComp = null;
	private Composite contentComp = null;
	
	
	//------Multiplet manager
	private Composite multipletManagerComp = null;
	/**
	 * Holds the index of the multiplet shown in the editor. Every editor listener parses it back
	 * with Integer.parseInt to look up the multiplet, so it must contain an integer whenever Enter
	 * is pressed or the kind combo fires.
	 */
	private Text numText = null;
	private Combo kindCombo = null;
	private Text displacementText = null;
	private Text couplingConstantText = null;
	private Text integrationText = null;
	private Text rangeLeftText = null;
	private Text rangeRightText = null;
	/**
	 * Lists the DiagData's multiplets through MultipletListContentProvider; selecting a row
	 * selects that multiplet in the model and scrolls the spectrum to it.
	 */
	private TableViewer tableViewer = null;
	
	/**
	 * True while one editor action changes several values in a row. Multiplet_Value events that
	 * arrive while it is true do not refresh the editor, and each action clears it just before its
	 * final setter call.
	 */
	private boolean editFromManagerNeedMore = false; //用来判断是否需要进一步处理;true-需要进一步处理，false-不需要进一步处理
	/**
	 * Marks that the next Multiplet_Value event comes from the editor itself. propertyChange
	 * refreshes the editor once for that event and resets the flag; while it is true, the generic
	 * refresh branch is skipped.
	 */
	private boolean setFromManager = false; //用来判断是否由Manager设值；true-由Manager设值，false-不是由Manager设值
	/**
	 * True only while a delete renumbers the remaining multiplets, so the burst of index-change
	 * events does not refresh the editor for every renumbered multiplet.
	 */
	private boolean setFromDelete = false;//用来判断是否由删除操作引起的变化；true-由删除操作引起，false-不是由删除操作引起
	
	//----Multiplet Analysis parameter show widget
	private MultipletAnalysisParameterSet mParaSet = null;
	
	/**
	 * Shows the intensity threshold as a multiple of the spectrum noise, the same unit stored in
	 * the parameter set. setThrePeakFigMode converts it to an absolute intensity by multiplying by
	 * the noise.
	 */
	private Text intensityThresText = null;
	private Text peakDistanceThresText = null;
	/**
	 * Offers fixed min/max ratio choices from 0 to 0.5 in steps of 0.05. Apply parses whatever
	 * text the combo holds.
	 */
	private Combo groupMaxIntensityRatioThresCombo = null;
	
	/**
	 * Edit unlocks the parameter fields and enters threshold-figure mode; Apply stores the fields
	 * into mParaSet, locks them and reruns the automatic analysis.
	 */
	private Button paraEditButton = null;
	private Button paraApplyButton = null;
	
	/**
	 * Creates process toolbar.
	 * 
	 * @see AbstractProcessUI#createProcessToolbar(Composite)
	 * 
	 * @param parent a Composite, process toolbar.
	 */
	protected void createProcessToolbar(Composite parent) {
		// Tooltips run in step with the images array below: entry i of each belongs to the same
		// button, and i is also passed as that button's id.
		String[] tooltips = new String[] {
				Messages.MultipletAnalysisUI_id,
				Messages.MultipletAnalysisUI_autoAnalysis,
				Messages.MultipletAnalysisUI_areaAnalysis,
				Messages.MultipletAnalysisUI_coupleMultiplet,
				Messages.MultipletAnalysisUI_addPeakToMultiplet,
				Messages.MultipletAnalysisUI_deletePeakFromMultiplet,
				Messages.MultipletAnalysisUI_sortAndGetNuclide,
				Messages.MultipletAnalysisUI_delete,
				Messages.MultipletAnalysisUI_deleteAll,
				Messages.FittingCurve_AddFittingCurve,
				Messages.FittingCurve_DeleteSelectedFittingCurve,
				Messages.FittingCurve_DeleteAllFittingCurve,
				Messages.MultipletAnalysisUI_DrawStructure,
				Messages.MultipletAnalysisUI_MultipletAttributionUI,
				Messages.MultipletAnalysisUI_EditStructure
		};
		
		// Each image name below is appended to this folder path and loaded from the multiplets
		// bundle.
		final String imagePath = "/resource/icons/";
		String[] images = new String[] {"multipletAnalysis.png", "multipletAuto.png", "multipletAnalysisThreshold.png", 
				"mergeMultiplet25.png", "addMultipletSingle1.png", "deleteMultipletSingle1.png", 
				"multipletClassify.png", "multipletDelete25.png", "multipletClear25.png", 
				"addFittedCurve25.png", "deleteFittedCurve25.png", "deleteAllFittedCurve25.png", "drawStructure25.png",
				"assignment25_1.png","MoveStructure25.png"};
			
		// One button per image, in array order, so the toolbar order and ids follow the arrays.
		for(int i=0;i<images.length;i++) {
			// Indices 2, 3, 4, 5, 9 and 14 line up with the area analysis, couple, add-peak,
			// delete-peak, add-fitting-curve and edit-structure tooltips. Those become toggle
			// buttons that stay pressed while their mode is active; the rest are plain push
			// buttons.
			if((2 == i) || (9 == i) || (5 == i)|| (4 == i)|| (3 == i) || (14 == i))
				createToolbarButton(parent, SWT.TOGGLE, tooltips[i], "com.solrotra.nmr.analysis.multiplets", imagePath + images[i], i);
			else
				createToolbarButton(parent, tooltips[i], "com.solrotra.nmr.analysis.multiplets", imagePath + images[i], i);
		}
		// The base class adds its own toolbar buttons after the multiplet-specific ones.
		super.createProcessToolbar(parent);
	}

	/**
	 * Creates process view.
	 * 
	 * @see AbstractProcessUI#createProcessView(Composite)
	 * 
	 * @param parent a Composite, parent comosite to hold process view.
	 */
	protected void createProcessView(Composite parent) {
		//设置合适的页面比例大小
		reassignSashViewWeights(new int[] {70, 24});
		
		// Both scroll bars appear only when the content is larger than the visible area, because
		// setAlwaysShowScrollBars is false and the content expands to fill the viewport.
		scroComp = new ScrolledComposite(parent, SWT.V_SCROLL|SWT.H_SCROLL|SWT.BORDER|SWT.FULL_SELECTION);
		scroComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scroComp.setAlwaysShowScrollBars(false);
		scroComp.setExpandHorizontal(true);
		scroComp.setExpandVertical(true);
		
		// Single-column container holding the tab folder on top and the multiplet table below it.
		contentComp = new Composite(scroComp, SWT.FULL_SELECTION);
		contentComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout contentCompLayout = new GridLayout(1, false);
		contentCompLayout.marginHeight = 0;
		contentCompLayout.marginWidth = 0;
		contentComp.setLayout(contentCompLayout);
		
		// The tab folder fills horizontally but not vertically, so any extra height goes to the
		// table that follows.
		TabFolder tabFolder = new TabFolder(contentComp, SWT.TOP);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		//-----TabItem for multiplet editor
		TabItem tabItemForMultipletEditor = new TabItem(tabFolder, SWT.FILL);
		tabItemForMultipletEditor.setText(Messages.MultipletManager_title);
		
		// This composite is kept in a field because later code disables and re-enables the whole
		// editor depending on whether any normal multiplet exists.
		multipletManagerComp = new Composite(tabFolder, SWT.FILL);
		multipletManagerComp.setLayout(new GridLayout(1, true));
		
		createMultipletManager(multipletManagerComp);
		
		tabItemForMultipletEditor.setControl(multipletManagerComp);
		tabItemForMultipletEditor.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.multiplets", "/resource/icons/multiplet16.png"));
		
		//----TabItem for parameter Edit
		TabItem tabItemForParameterEditor = new TabItem(tabFolder, SWT.FILL);
		tabItemForParameterEditor.setText(Messages.MultipletParameter_title);
		
		Composite parametersViewComp = new Composite(tabFolder, SWT.FILL);
		parametersViewComp.setLayout(new GridLayout(1, true));
		
		// Builds the parameter fields and buttons and wires their listeners.
		creatParametersShowView(parametersViewComp);
		
		tabItemForParameterEditor.setControl(parametersViewComp);
		tabItemForParameterEditor.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.multiplets", "/resource/icons/multipletParam16.png"));
		
		//----End TabItem Multiplet Parameter
		
		
		createMultipletTableView(contentComp);
		
		// The minimum size must be set after the content is attached and filled; otherwise the
		// scrolled composite would not know when to show scroll bars.
		scroComp.setContent(contentComp);
		scroComp.setMinSize(contentComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	/**
	 * Builds a two-column grid of label and field for the three analysis parameters, followed by
	 * the Edit and Apply buttons. The fields start locked: the texts are read-only and the combo
	 * is disabled until Edit is pressed.
	 */
	private void creatParametersShowView(Composite parentComp) {
		Composite parametersContentComp = new Composite(parentComp, SWT.FILL);
		parametersContentComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		parametersContentComp.setLayout(new GridLayout(2, false));
	
		Label intensityThresLabel = SWTUtils.addLabel(parametersContentComp, "Intensity threshold:", new GridData(SWT.FILL, SWT.CENTER, false, false));
		intensityThresLabel.setToolTipText("Desc: Peak intensity threshold to pick peak\nUnit: multiple of noise");
		// Initial texts are placeholders; initDiagData overwrites them from the loaded parameter
		// set via refreshParametersShowView.
		intensityThresText = SWTUtils.addText(parametersContentComp, "80");
		intensityThresText.setEditable(false);
		
		Label peakDistanceThresLabel = SWTUtils.addLabel(parametersContentComp, "Maximal coupling [Hz]:", new GridData(SWT.FILL, SWT.CENTER, false, false));
		peakDistanceThresLabel.setToolTipText("Desc: The maximal distances between peaks in a multiplet\nUnit: Hz");
		peakDistanceThresText = SWTUtils.addText(parametersContentComp, "18");
		peakDistanceThresText.setEditable(false);
		
		Label groupMaxIntensityRatioThresLabel = SWTUtils.addLabel(parametersContentComp, "Min/max ratio:", new GridData(SWT.FILL, SWT.CENTER, false, false));
		groupMaxIntensityRatioThresLabel.setToolTipText("Desc: The minimal ratio between peak intensities in a multiplet.\nUsed to filter peaks in a multiplet");
		String[] groupMaxIntensityRatioArray = new String[] {"0", "0.05", "0.1", "0.15", "0.2", "0.25", "0.3", "0.35", "0.4", "0.45", "0.5"};
		groupMaxIntensityRatioThresCombo = SWTUtils.addCombo(parametersContentComp, groupMaxIntensityRatioArray, new GridData(SWT.FILL, SWT.FILL, true, false));
		groupMaxIntensityRatioThresCombo.setEnabled(false);
		
		Label seperatorLabel2 = new Label(parametersContentComp, SWT.SEPARATOR | SWT.HORIZONTAL);
		seperatorLabel2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		Composite buttonCompo = new Composite(parametersContentComp, SWT.FULL_SELECTION);
		buttonCompo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		buttonCompo.setLayout(new GridLayout(2, true));
		
		// Edit unlocks the fields; Apply, created next, stores them and relocks.
		// addListenrToParasShowView wires both buttons.
		paraEditButton = SWTUtils.addButton(buttonCompo, Messages.MultipletParameter_editButton, new GridData(SWT.FILL, SWT.CENTER, true, false), ResourcesBuffer.getImage("com.solrotra.nmr.analysis.multiplets", "/resource/icons/editParam20.png"));
		
		paraApplyButton = SWTUtils.addButton(buttonCompo, Messages.MultipletParameter_applyButton, new GridData(SWT.FILL, SWT.CENTER, true, false), ResourcesBuffer.getImage("com.solrotra.nmr.analysis.multiplets", "/resource/icons/multipletAnalysis20(1).png"));
		
		// Listeners are attached only after every widget they touch exists.
		addListenrToParasShowView();
	}
	
	/**
	 * Copies the stored parameters into the fields and relocks them. Any unapplied typing is
	 * discarded. widgetSelected calls this on every toolbar click for that reason. A null set is
	 * logged and leaves the fields untouched.
	 */
	public void refreshParametersShowView(MultipletAnalysisParameterSet mParaSet) {
		if (mParaSet == null) {
			NmrDPLog.proLogger().error("multipletParameterSet is null in refreshParametersShowView function");
			return;
		}
		
		// Float.toString normalizes the display, so a stored 80 appears as "80.0".
		intensityThresText.setText(Float.toString(mParaSet.getIntensThres()));
		peakDistanceThresText.setText(Float.toString(mParaSet.getPeakDistThresHz()));
		groupMaxIntensityRatioThresCombo.setText(Float.toString(mParaSet.getGroupMaxIntesRatioThres()));
		
		if (intensityThresText.getEditable())
			intensityThresText.setEditable(false);
		if (peakDistanceThresText.getEditable())
			peakDistanceThresText.setEditable(false);
		if (groupMaxIntensityRatioThresCombo.getEnabled())
			groupMaxIntensityRatioThresCombo.setEnabled(false);
	}
	
	/**
	 * Converts an absolute intensity back into a multiple of the noise and shows it with two
	 * decimals. For example, intensity 200 with noise 2.5 gives 80, displayed as "80.00".
	 */
	public void refreshNoiseTimesThresParaText(float intensityThres) {
		float noise = MultipletAnalysisAlgorithm.calculateNoise(getTargetDiagData());
		
		float noiseTimes = intensityThres / noise;
		
		intensityThresText.setText(MathUtils.getStrForNDecimal(noiseTimes, 2));
	}
	
	/**
	 * Exposes the parameter set that init loaded or created. It stays null until initDiagData
	 * runs.
	 */
	public MultipletAnalysisParameterSet getmParaSet() {
		return mParaSet;
	}

	/**
	 * Wires the parameter view. Edit unlocks fields and starts threshold-figure mode; Apply
	 * stores, relocks and reanalyses; Enter in either text field previews or normalizes the typed
	 * value without storing it.
	 */
	private void addListenrToParasShowView() {
		paraEditButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The intensity field stays read-only while threshold multiplet analysis is
				// active, so the threshold cannot change mid-analysis. The distance and ratio
				// fields are unlocked in any case.
				if (!inThreMultipletAnalysisMode()) {
					if (!intensityThresText.getEditable())
						intensityThresText.setEditable(true);
				}
				
				if (!peakDistanceThresText.getEditable())
					peakDistanceThresText.setEditable(true);
				
				if (!groupMaxIntensityRatioThresCombo.getEnabled())
					groupMaxIntensityRatioThresCombo.setEnabled(true);
				
				// Other editing modes are ended before the threshold figure handler is created, so
				// only one mode handler exists at a time. Nothing happens if threshold analysis is
				// running or the figure is already shown.
				if (!inThreMultipletAnalysisMode() && !inSetThrePeakFigMode()) {
					addFittedCurveMode(false);
					deletePeakFromMultipletMode(false);
					addPeakToMultipletMode(false);
					coupleMultipletMode(false);
					editStructureMode(false);
					
					setThrePeakFigMode(true);
				}
			}
		});
		
		paraApplyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each field is stored only if it is non-empty and is then rewritten from the
				// stored value. An empty field therefore falls back to the previous value, and
				// "18" becomes "18.0".
				String newIntensityThres = intensityThresText.getText();
				
				if (newIntensityThres != null && !newIntensityThres.isEmpty())
					mParaSet.setIntensThres(Float.parseFloat(newIntensityThres));
				intensityThresText.setText(Float.toString(mParaSet.getIntensThres()));
				
				String newPeakDistThres = peakDistanceThresText.getText();
				if (newPeakDistThres != null && !newPeakDistThres.isEmpty())
					mParaSet.setPeakDistThresHz(Float.parseFloat(newPeakDistThres));
				peakDistanceThresText.setText(Float.toString(mParaSet.getPeakDistThresHz()));
				
				String newGroupMaxIntensityRatioThres = groupMaxIntensityRatioThresCombo.getText();
				if (newGroupMaxIntensityRatioThres != null && !newGroupMaxIntensityRatioThres.isEmpty())
					mParaSet.setGroupMaxIntesRatioThres(Float.parseFloat(newGroupMaxIntensityRatioThres));
				groupMaxIntensityRatioThresCombo.setText(Float.toString(mParaSet.getGroupMaxIntesRatioThres()));
				
				// Locks the fields again, the same state refreshParametersShowView leaves.
				if (intensityThresText.getEditable())
					intensityThresText.setEditable(false);
				if (peakDistanceThresText.getEditable())
					peakDistanceThresText.setEditable(false);
				if (groupMaxIntensityRatioThresCombo.getEnabled())
					groupMaxIntensityRatioThresCombo.setEnabled(false);
				
				// Removes the draggable threshold figure and restores the zoom tool, since the
				// Edit step that created the figure is now finished.
				if (inSetThrePeakFigMode()) {
					setThrePeakFigMode(false);
					switchToZoomMode(true);
				}
				
				
				// Reanalysis runs only when no editing mode is active. This is the same set
				// autoMultipletAnalysis refuses, so the check avoids its warning.
				if (!inThreMultipletAnalysisMode() && !inDeletePeakFromMultipletMode()
						&& !inAddFittedCurveMode() && !inAddPeakToMultipletMode()
						&& !inCoupleMultipletMode()) {
					autoMultipletAnalysis();
				}
			}
		});
		
		// Keystrokes are filtered by the verify listener from VerifyListenerUtils. Enter then
		// previews the threshold without storing it.
		intensityThresText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		intensityThresText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					String newIntensityThresString = intensityThresText.getText();
					
					// An empty entry restores the stored multiple and stops before any parsing.
					if (newIntensityThresString == null || newIntensityThresString.isEmpty()) {
						intensityThresText.setText(Float.toString(mParaSet.getIntensThres()));
						NmrDPLog.proLogger().warn("Param input is null!");
						return;
					}
					
					
					
					// The typed multiple is turned into an absolute intensity for the on-screen
					// figure. For example, noise 2.5 and input "40" place the figure at 100 and
					// leave "40.0" in the field. mParaSet changes only on Apply.
					float noise = MultipletAnalysisAlgorithm.calculateNoise(getTargetDiagData());
					
					float noiseTimes = Float.parseFloat(newIntensityThresString);
					float intensity = noise * noiseTimes;
					if (inSetThrePeakFigMode()) {
						setThrePeakFigHandler.updateThreSholdFigureByIntes(intensity);
					}
					intensityThresText.setText(Float.toString(noiseTimes));
				}
			}
		});
		
		// Enter here only normalizes the typed number's format; the value is stored when Apply is
		// pressed.
		peakDistanceThresText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		peakDistanceThresText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					String newPeakDistThresString = peakDistanceThresText.getText();
					
					// An empty entry is replaced by the stored distance instead of being parsed.
					if (newPeakDistThresString == null || newPeakDistThresString.isEmpty()) {
						peakDistanceThresText.setText(Float.toString(mParaSet.getPeakDistThresHz()));
						NmrDPLog.proLogger().warn("Param input is null!");
						return;
					}
					
					float newPeakDistThres = Float.parseFloat(newPeakDistThresString);
					peakDistanceThresText.setText(Float.toString(newPeakDistThres));
				}
			}
		});
	}
	
	/**
	 * Builds the multiplet table: six centered columns, a content and label provider that turn the
	 * DiagData into rows, a selection listener that syncs the model, and a cascading context menu.
	 */
	private void createMultipletTableView(Composite parent) {
		Composite multipletTableViewComp = new Composite(parent, SWT.BORDER|SWT.FULL_SELECTION);
		multipletTableViewComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		multipletTableViewComp.setLayout(new GridLayout(1, true));
		
		//-----Create table viewer
		Composite tableComp = new Composite(multipletTableViewComp, SWT.BORDER|SWT.FULL_SELECTION);
		tableComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tableComp.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		tableViewer = new TableViewer(tableComp, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		Table table = tableViewer.getTable();
		
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumn index = new TableColumn(table, SWT.CENTER);
		index.setText(Messages.MultipletTable_index);
		
		TableColumn displacement = new TableColumn(table, SWT.CENTER);
		displacement.setText(Messages.MultipletTable_displacement);
		
		TableColumn range = new TableColumn(table, SWT.CENTER);
		range.setText(Messages.MultipletTable_range);
		
		TableColumn integration = new TableColumn(table, SWT.CENTER);
		integration.setText(Messages.MultipletTable_integration);
		
		TableColumn kind = new TableColumn(table, SWT.CENTER);
		kind.setText(Messages.MultipletTable_kind);
		
		TableColumn oddEvenSum = new TableColumn(table, SWT.CENTER);
		oddEvenSum.setText(Messages.MultipletTable_couplingConstant);
		
		tableViewer.setContentProvider(new MultipletListContentProvider());
		tableViewer.setLabelProvider(new MultipletListLabelProvider());
		
		// Selecting a row makes its multiplet the only selected one in the model and moves the
		// spectrum view to it. The setSelected calls fire Multiplet_Selected events, which
		// propertyChange uses to refresh the editor.
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (selection != null) {
					Object element = ((IStructuredSelection)selection).getFirstElement();
					if (element != null && element instanceof Multiplet) {
						Multiplet multipletValue = (Multiplet) element;
						
						DiagData dd = getTargetDiagData();
						if (dd == null)
							return;
						
						// Stops quietly when there is no DiagData or no multiplet to select.
						List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
						if (multipletList == null || multipletList.isEmpty())
							return;
						
						// Clears every other selection first, so exactly one multiplet ends up
						// selected.
						for (Multiplet multiplet : multipletList) {
							if (multiplet.isSelected())
								multiplet.setSelected(false);
						}
						
						multipletValue.setSelected(true);
						
						int leftRange = multipletValue.getRangeLeftX();
						int rightRange = multipletValue.getRangeRightX();
						// The view is centered on the integer midpoint of the multiplet's
						// data-point range. For example, a left of 1200 and a right of 1261 give
						// center 1230 after integer division.
						MultipletAnalysisUtil1D.setDiagDataXRangeToShow(dd, (leftRange + rightRange) / 2, leftRange, rightRange);
						
					}
				}
			}
		});
		
		
		//----create right mouse handler
		Menu tableMenu = new Menu(table);
		table.setMenu(tableMenu);
		
		// Builds a three-level cascade, AI then predict structure then language. The two leaf
		// items share one listener class and differ only in the boolean passed to it.
		MenuItem requestAIMenuItem = new MenuItem(tableMenu, SWT.CASCADE);
		requestAIMenuItem.setText(Messages.MultipletTable_ContextMenu_AskAI);
		requestAIMenuItem.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.multiplets", "/resource/icons/askAI16.png"));
		
		Menu subMenu = new Menu(tableMenu);
		requestAIMenuItem.setMenu(subMenu);
		MenuItem predictStructureMenuItem = new MenuItem(subMenu, SWT.CASCADE);
		predictStructureMenuItem.setText(Messages.MultipletTable_ContextMenu_PredictStructure);
		predictStructureMenuItem.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.multiplets", "/resource/icons/predictStructure16.png"));
		
		Menu subSubMenu = new Menu(subMenu);
		predictStructureMenuItem.setMenu(subSubMenu);
		
		MenuItem englishMenuItem = new MenuItem(subSubMenu, SWT.PUSH);
		englishMenuItem.setText(Messages.MultipletTable_ContextMenu_English);
		englishMenuItem.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.multiplets", "/resource/icons/english16.png"));
		englishMenuItem.addSelectionListener(new PredicStructureMenuItemListener(tableViewer, false));
		
		MenuItem chineseMenuItem = new MenuItem(subSubMenu, SWT.PUSH);
		chineseMenuItem.setText(Messages.MultipletTable_ContextMenu_Chinese);
		chineseMenuItem.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.multiplets", "/resource/icons/chinese16.png"));
		chineseMenuItem.addSelectionListener(new PredicStructureMenuItemListener(tableViewer, true));
	}
	
	private void setTableBackground() {
		TableItem[] items = tableViewer.getTable().getItems();
		for (int row = 0;row < items.length;row ++) {
			if (row % 2 == 0) {
				items[row].setBackground(ColorConstants.white);
			} else {
				items[row].setBackground(ColorConstants.white);
			}
		}
	}
	
	/**
	 * Packs each column to fit its widest header or cell, then refreshes the viewer. It runs after
	 * init and when auto analysis produces a longer coupling-constant list.
	 */
	public void autoResizeTableColumnWidth() {
		TableColumn[] columns = tableViewer.getTable().getColumns();
		for (TableColumn tableColumn : columns) {
			tableColumn.pack();
		}
		
		tableViewer.refresh();
	}
	
	/**
	 * Replaces the table input with a MultipletList. The content provider decides how rows come
	 * out of it. A null viewer, as before the view is built, is logged and ignored.
	 */
	public void refreshTableData(MultipletList multipletList) {
		if (tableViewer == null) {
			NmrDPLog.proLogger().error("tableViewer is null in refreshTableData function!");
			return;
		}
		tableViewer.setInput(multipletList);
	}
	
	/**
	 * Replaces the table input with the DiagData itself. Most callers use this overload so that
	 * the table reflects the model's current Multiplet children.
	 */
	public void refreshTableData(DiagData dd) {
		if (tableViewer == null) {
			NmrDPLog.proLogger().error("tableViewer is null in refreshTableData function!");
			return;
		}
		
		tableViewer.setInput(dd);
	}
	
	
	//--------Create multiplet manager view widget
	private void createMultipletManager(Composite parentComp) {
		// Lays out the editor: index (read-only), kind, shift and integration in a four-column
		// grid, the coupling constants spanning three columns, and the range edges in their own
		// group.
		Composite multipletInfoComp = new Composite(parentComp, SWT.BORDER);
		multipletInfoComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		multipletInfoComp.setLayout(new GridLayout(4, false));
		SWTUtils.addLabel(multipletInfoComp, Messages.MultipletManager_index, new GridData(SWT.FILL, SWT.CENTER, false, false));
		numText = SWTUtils.addText(multipletInfoComp, "");
		numText.setEditable(false);
		SWTUtils.addLabel(multipletInfoComp, Messages.MultipletManager_kind, new GridData(SWT.FILL, SWT.CENTER, false, false));
		// "solvent" is a display label only. The real solvent kind string comes from
		// MultipletAnalysisUtil1D.getSolventString, and refreshMultipletManager and the combo
		// listener translate between the two.
		String[] kindContent = new String[]{"s", "d", "t", "q", "p", "dd", "dt", "dq", "td", "qd", "ddd", "m", "solvent"};
		kindCombo = SWTUtils.addCombo(multipletInfoComp, kindContent, new GridData(GridData.FILL_BOTH));
		
		SWTUtils.addLabel(multipletInfoComp, Messages.MultipletManager_displacement, new GridData(SWT.FILL, SWT.CENTER, false, false));
		displacementText = SWTUtils.addText(multipletInfoComp, "");
		
		SWTUtils.addLabel(multipletInfoComp, Messages.MultipletManager_integration, new GridData(SWT.FILL, SWT.CENTER, false, false));
		integrationText = SWTUtils.addText(multipletInfoComp, "");
		
		SWTUtils.addLabel(multipletInfoComp, Messages.MultipletManager_couplingConstant, new GridData(SWT.FILL, SWT.CENTER, false, false));
		couplingConstantText = SWTUtils.addText(multipletInfoComp, "", new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		
		Group rangeGroup = new Group(parentComp, SWT.NONE);
		rangeGroup.setText(Messages.MultipletManager_range);
		rangeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		rangeGroup.setLayout(new GridLayout(4, false));
		
		SWTUtils.addLabel(rangeGroup, Messages.MultipletManager_rangeFrom, new GridData(SWT.FILL, SWT.CENTER, false, false));
		rangeLeftText = SWTUtils.addText(rangeGroup, "");
		SWTUtils.addLabel(rangeGroup, Messages.MultipletManager_rangeTo, new GridData(SWT.FILL, SWT.CENTER, false, false));
		rangeRightText = SWTUtils.addText(rangeGroup, "");
		
		// Listeners are attached after all editor widgets exist, because each listener reads
		// several of them.
		addListenerToManager();
	}
	
	/**
	 * Fills the editor from one multiplet, or blanks every field when given null. Range edges are
	 * stored as data-point indices and shown as x-values with two decimals.
	 */
	public void refreshMultipletManager(Multiplet multiplet) {
		if (multiplet == null) {
			numText.setText("");
			kindCombo.setText("");
			
			displacementText.setText("");
			couplingConstantText.setText("");
			integrationText.setText("");
			
			rangeLeftText.setText("");
			rangeRightText.setText("");
			return;
		}
		
		numText.setText(String.valueOf(multiplet.getIndex()));
		String multipletKind = multiplet.getKind();
		// A multiplet whose kind equals the solvent string is shown as "solvent"; any other kind
		// is shown as stored.
		String solvent = MultipletAnalysisUtil1D.getSolventString();
		if (solvent != null && multipletKind != null && solvent.equals(multipletKind))
			kindCombo.setText("solvent");
		else
			kindCombo.setText(multipletKind);
		
		displacementText.setText(MathUtils.getStrForNDecimal(multiplet.getDisplacement(), 2));
		// Index -1 marks a solvent multiplet, which changeNormalMultipletToSolvent assigns. For
		// it, coupling constants and integration are left blank. For others, constants are joined
		// with commas at two decimals, so [7.2, 1.5] shows as "7.20,1.50".
		if (multiplet.getIndex() != -1) {
			StringBuilder couplingConstantString = new StringBuilder();
			for (int i = 0;i < multiplet.getCouplingConstantList().size();i ++) {
				couplingConstantString.append(MathUtils.getStrForNDecimal(multiplet.getCouplingConstantList().get(i), 2));
				if (i + 1 < multiplet.getCouplingConstantList().size())
					couplingConstantString.append(",");
			}
			couplingConstantText.setText(couplingConstantString.toString());
			integrationText.setText(MathUtils.getStrForNDecimal(multiplet.getIntegrationLabel(), 2));
		}
		else {
			integrationText.setText("");
			couplingConstantText.setText("");
		}
		
		rangeLeftText.setText(MathUtils.getStrForNDecimal(DiagDataUtils.getXValueByIndex(multiplet.getRangeLeftX(), getTargetDiagData()), 2));
		rangeRightText.setText(MathUtils.getStrForNDecimal(DiagDataUtils.getXValueByIndex(multiplet.getRangeRightX(), getTargetDiagData()), 2));
	}
	
	/**
	 * Shows the first normal multiplet, or disables the editor when the DiagData has none. It does
	 * not re-enable the editor; propertyChange does that when multiplets are added.
	 */
	private void initMultipletManagerData() {
		DiagData dd = getTargetDiagData();
		if (dd == null) {
			NmrDPLog.proLogger().error("DiagData is null in initMultipletManagerData function!");
			return;
		}
		
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		if (multipletList == null || multipletList.isEmpty()) {
			multipletManagerComp.setEnabled(false);
			return;
		}
		
		
		// Solvent and other specially indexed multiplets do not count, so a spectrum holding only
		// a solvent multiplet still leaves the editor disabled.
		int normalMultipletNum = MultipletAnalysisAlgorithm.getNormalMultipletNumber(multipletList);
		if (normalMultipletNum <= 0) {
			multipletManagerComp.setEnabled(false);
			return;
		}
		
		refreshMultipletManager(MultipletAnalysisAlgorithm.getFirstNormalMultiplet(multipletList));
	}
	
	/**
	 * Sums the nuclide counts of all multiplets. A null or empty list yields 0 with a warning.
	 */
	private int getTotalNuclide(List<Multiplet> multipletList) {
		if (multipletList == null || multipletList.isEmpty()) {
			NmrDPLog.proLogger().warn("multipletList is null or empty in getTotalNuclide function!");
			return 0;
		}
		
		int totalNuclide = 0;
		for (Multiplet multiplet : multipletList) {
			totalNuclide += multiplet.getNuclide();
		}
		
		return totalNuclide;
	}
	
	//Add Listener To Widgets In Multiplet Manager 
	private void addListenerToManager() {
		// A kind change becomes one of three actions. Turning a normal multiplet into "solvent" or
		// a solvent one into a normal kind replaces the multiplet; any other change just calls
		// setKind. Choosing "solvent" for a multiplet that is already solvent changes nothing.
		kindCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int multipletIndex = Integer.parseInt(numText.getText());
				
				DiagData dd = getTargetDiagData();
				if (dd == null) {
					NmrDPLog.proLogger().error("diagdata is null in widgetSelected function about kindCombo");
					return;
				}
				
				List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
				if (multipletList == null || multipletList.isEmpty()) {
					return;
				}
				
				// Set before the lookup, so the setKind event below refreshes the editor once and
				// then resets the flag.
				setFromManager = true;
				
				Multiplet multiplet = MultipletAnalysisUtil1D.findSelectedMultipletByIndex(multipletList,multipletIndex);
				if (multiplet != null) {
					String oldKind = multiplet.getKind();
					String newKind = kindCombo.getText();
					
					String solvent = MultipletAnalysisUtil1D.getSolventString();
					// With any of the three strings missing, the kind comparisons below cannot be
					// made, so the change is dropped.
					if (oldKind == null || newKind == null || solvent == null)
						return;
					
					if (oldKind.equals(solvent) || newKind.equals("solvent")) {
						if (!oldKind.equals(solvent) && newKind.equals("solvent"))
							changeNormalMultipletToSolvent(multiplet);
						else if (oldKind.equals(solvent) && !newKind.equals("solvent"))
							changeSolventMultipletToNormal(multiplet, newKind);
					}
					else {
						multiplet.setKind(kindCombo.getText());
					}
				}
				else {
					NmrDPLog.doubleProWarn("Please select a multiplet first!");
				}
			}
		});
		
		displacementText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		// Enter commits a new shift only if it lies inside the multiplet's range. The check treats
		// the left edge as the larger x-value: with a range from 7.30 to 7.20, an input of 7.35 or
		// 7.15 is rejected and the old shift is restored.
		displacementText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					DiagData dd = getTargetDiagData();
					if (dd == null) {
						NmrDPLog.proLogger().error("diagdata is null in keyreleased function about displacementText");
						return;
					}
					
					List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
					if (multipletList == null || multipletList.isEmpty())
						return;
					
					int multipletIndex = Integer.parseInt(numText.getText());
					Multiplet multiplet = MultipletAnalysisUtil1D.findSelectedMultipletByIndex(multipletList, multipletIndex);
					if (multiplet == null) {
						NmrDPLog.doubleProWarn("Please select a multiplet first!");
						return;
					}
					
					String newShiftString = displacementText.getText();
					if (newShiftString == null || newShiftString.isEmpty()) {
						displacementText.setText(MathUtils.getStrForNDecimal(multiplet.getDisplacement(), 2));
						NmrDPLog.doubleProWarn("The chemical shift of the input is empty!");
						return;
					}
					
					float newShift = Float.parseFloat(newShiftString);
					float rangeLeftPpm = DiagDataUtils.getXValueByIndex(multiplet.getRangeLeftX(), dd);
					float rangeRightPpm = DiagDataUtils.getXValueByIndex(multiplet.getRangeRightX(), dd);
					if (newShift > rangeLeftPpm || newShift < rangeRightPpm) {
						displacementText.setText(MathUtils.getStrForNDecimal(multiplet.getDisplacement(), 2));
						NmrDPLog.doubleProWarn("The chemical shift of the input is beyond the range of the multiplet!");
						return;
					}
					
					// One value changes, so editFromManagerNeedMore stays false and the setter's
					// event refreshes the editor directly.
					setFromManager = true;
					editFromManagerNeedMore = false;
					multiplet.setDisplacement(newShift);
				}
			}
		});
		
		// Colors the text red while it does not parse as a list of non-negative numbers. The
		// separators are comma, space or '|', and an empty or separator-only entry also matches.
		// For example, "7.2, 1.5" stays black and "7.2;1.5" turns red.
		couplingConstantText.addModifyListener(new ModifyListener() {
			private String notNegativeFloat = "(\\+?\\d+(\\.\\d+)?)";
			private String seperator = "[,| ]";
			private String regex = seperator + "*(" + notNegativeFloat + "(" + seperator + "+" + notNegativeFloat + ")*" + ")?" + seperator + "*";
			
			@Override
			public void modifyText(ModifyEvent e) {	
				String input = couplingConstantText.getText();
				boolean isMatch = Pattern.matches(regex,input);
				if (!isMatch) {
					couplingConstantText.setForeground(ColorConstants.red);
				} else {
					couplingConstantText.setForeground(ColorConstants.black);
				}
			}
		});
		
		// Enter commits the constants only if the text matches the same pattern and the number of
		// values equals the count getJCouplingConstantNumByKind returns for the current kind.
		// Otherwise the old list is written back with a warning.
		couplingConstantText.addKeyListener(new KeyAdapter() {
			private String notNegativeFloat = "(\\+?\\d+(\\.\\d+)?)";
			private String seperator = "[,| ]";
			private String regex = seperator + "*(" + notNegativeFloat + "(" + seperator + "+" + notNegativeFloat + ")*" + ")?" + seperator + "*";
			
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					DiagData dd = getTargetDiagData();
					if (dd == null) {
						NmrDPLog.proLogger().error("diagdata is null in keyreleased function about couplingConstantText");
						return;
					}
					
					List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
					if (multipletList == null || multipletList.isEmpty())
						return;
					
					int multipletIndex = Integer.parseInt(numText.getText());
					Multiplet multiplet = MultipletAnalysisUtil1D.findSelectedMultipletByIndex(multipletList, multipletIndex);
					if (multiplet == null) {
						NmrDPLog.doubleProWarn("Please select a multiplet first!");
						return;
					}
					
					String input = couplingConstantText.getText();
					Pattern pattern = Pattern.compile(regex);
					Matcher matcher = pattern.matcher(input);
					
					boolean isMatch = matcher.matches();
					if (isMatch) {
						int couplingConstantNum = MultipletAnalysisUtil1D.getJCouplingConstantNumByKind(multiplet.getKind());
											
						// find scans for each number in turn, ignoring separators. "7.2 | 1.5"
						// yields 7.2 and 1.5.
						Pattern patternFloat = Pattern.compile(notNegativeFloat);
						Matcher matcherFloat = patternFloat.matcher(input);
						List<String> floatStringList = new ArrayList<String>();
						List<Float> floatList = new ArrayList<Float>();
						while (matcherFloat.find()) {
							String floatString = matcherFloat.group();
							floatStringList.add(floatString);
							floatList.add(Float.parseFloat(floatString));
						}
						
						setFromManager = true;
						editFromManagerNeedMore = false;
						// For example, if the kind requires two constants, "7.2 1.5" is
						// reformatted and stored, while "7.2" restores the previous list.
						if (floatList.size() == couplingConstantNum) {
							couplingConstantText.setText(MultipletAnalysisUtil1D.getMultipletJCouplingConstantsString(floatList));
							//多重峰耦合常数更新
							multiplet.setCouplingConstantList(floatList);
						}
						else {
							couplingConstantText.setText(MultipletAnalysisUtil1D.getMultipletJCouplingConstantsString(multiplet.getCouplingConstantList()));
							NmrDPLog.doubleProWarn("The number of coupling constants entered is incorrect!");
						}
					} else {
						couplingConstantText.setText(MultipletAnalysisUtil1D.getMultipletJCouplingConstantsString(multiplet.getCouplingConstantList()));
						NmrDPLog.doubleProWarn("The input coupling constant is incorrect!");
					}
				}
			}
		});
		
		integrationText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		// Enter sets this multiplet's integration label and scales every other normal multiplet by
		// the same factor, so the relative integrals are preserved. For example, changing 2.0 to
		// 3.0 gives a ratio of 1.5, and a neighbour at 1.0 becomes 1.5.
		integrationText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					DiagData dd = getTargetDiagData();
					if (dd == null) {
						NmrDPLog.proLogger().error("diagdata is null in keyreleased function about integrationText");
						return;
					}
					
					List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
					if (multipletList == null || multipletList.isEmpty())
						return;
					
					int multipletIndex = Integer.parseInt(numText.getText());
					Multiplet multiplet = MultipletAnalysisUtil1D.findSelectedMultipletByIndex(multipletList, multipletIndex);
					if (multiplet == null) {
						NmrDPLog.doubleProWarn("Please select a multiplet first!");
						return;
					}
					
					String newIntegrationString = integrationText.getText();
					if (newIntegrationString == null || newIntegrationString.isEmpty()) {
						integrationText.setText(MathUtils.getStrForNDecimal(multiplet.getIntegrationLabel(), 2));
						NmrDPLog.doubleProWarn("The integral of the input is empty!");
						return;
					}
					
					
					// Both flags go up before the loop. Events from the scaled neighbours are then
					// skipped by both Multiplet_Value branches in propertyChange, and only the
					// final setter refreshes the editor.
					editFromManagerNeedMore = true;
					setFromManager = true;
					float newIntegration = Float.parseFloat(newIntegrationString);
					float oldIntegration = multiplet.getIntegrationLabel();
					float ratio = newIntegration / oldIntegration;
					
					for (Multiplet otherMultiplet : multipletList) {
						// The edited multiplet is set last, below. Multiplets with index -1 or -2
						// keep their labels.
						if (otherMultiplet.getIndex() != multipletIndex && otherMultiplet.getIndex() != -1 && otherMultiplet.getIndex() != -2) {
							otherMultiplet.setIntegrationLabel(otherMultiplet.getIntegrationLabel() * ratio);
						}
					}
					
					editFromManagerNeedMore = false;
					multiplet.setIntegrationLabel(newIntegration);
				}
			}
		});
		
		rangeLeftText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		// Enter moves the left range edge, then recomputes the integral over the new range and
		// rescales the label proportionally.
		rangeLeftText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					DiagData dd = getTargetDiagData();
					if (dd == null) {
						NmrDPLog.proLogger().error("diagdata in keyreleased function about rangeLeftText");
						return;
					}
					
					List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
					if (multipletList == null || multipletList.isEmpty())
						return;
					
					int multipletIndex = Integer.parseInt(numText.getText());
					Multiplet multiplet = MultipletAnalysisUtil1D.findSelectedMultipletByIndex(multipletList, multipletIndex);
					if (multiplet == null) {
						NmrDPLog.doubleProWarn("Please select a multiplet first!");
						return;
					}
					
					String newRangeLeftString = rangeLeftText.getText();
					if (newRangeLeftString == null || newRangeLeftString.isEmpty()) {
						float oldRangeLeftValue = DiagDataUtils.getXValueByIndex(multiplet.getRangeLeftX(), dd);
						
						rangeLeftText.setText(MathUtils.getStrForNDecimal(oldRangeLeftValue, 2));
						NmrDPLog.proLogger().warn("new range input is illegal in keyreleased function about rangeLeftText");
						return;
					}
					
					// The spectrum's x-extent is read at both ends of the data. The x at the last
					// index is the minimum and the x at index 0 is the maximum, so x falls as the
					// index rises.
					float xValueMin = DiagDataUtils.getXValueByIndex(dd.getTrace().getRealData().length, dd);
					float xValueMax = DiagDataUtils.getXValueByIndex(0.0F, dd);
					
					// The peaks are sorted so that the element at position 0 gives the edge the
					// new left bound must not cut off.
					List<Peak> peakList = multiplet.getPeakList();
					Collections.<Peak>sort(peakList);
					float firstPeakXValue = DiagDataUtils.getXValueByIndex(peakList.get(0).getIndex(), dd);
					
					float newRangeLeft = Float.parseFloat(newRangeLeftString);
					// Rejects a left edge outside the spectrum, below the right edge's x, or below
					// the first peak's x, and restores the old text.
					if (newRangeLeft < xValueMin || newRangeLeft > xValueMax || newRangeLeft < DiagDataUtils.getXValueByIndex(multiplet.getRangeRightX(), dd) || newRangeLeft < firstPeakXValue) {
						float oldRangeLeftValue = DiagDataUtils.getXValueByIndex(multiplet.getRangeLeftX(), dd);
						
						rangeLeftText.setText(MathUtils.getStrForNDecimal(oldRangeLeftValue, 2));
						NmrDPLog.proLogger().warn("new range input is illegal in keyreleased function about rangeLeftText");
						return;
					}
					
					//多重峰积分更新
					editFromManagerNeedMore = true;
					setFromManager = true;
					multiplet.setRangeLeftX((int)DiagDataUtils.getIndexByXValue(dd, newRangeLeft));
					int[] range = new int[2];
					range[0] = multiplet.getRangeLeftX();
					range[1] = multiplet.getRangeRightX();
					float newIntegrationValue = MultipletAnalysisAlgorithm.calculateIntegrationValue(dd, range);
					float oldIntegrationValue = multiplet.getIntegrationValue();
					float oldIntegrationLabel = multiplet.getIntegrationLabel();
					multiplet.setIntegrationValue(newIntegrationValue);
					
					editFromManagerNeedMore = false;
					// The label keeps its ratio to the raw integral. For example, an old value of
					// 500 with label 2.0 and a new value of 550 gives label 2.2.
					multiplet.setIntegrationLabel(newIntegrationValue / oldIntegrationValue * oldIntegrationLabel);
				}
			}
		});
		
		rangeRightText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		// Mirror of the left-edge handler: a new right edge must lie inside the spectrum, not
		// above the left edge's x, and not above the last sorted peak's x. After that the integral
		// and label are recomputed the same way.
		rangeRightText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					DiagData dd = getTargetDiagData();
					if (dd == null) {
						NmrDPLog.proLogger().error("diagdata is null in keyReleased function about rangeRightText");
						return;
					}
					
					List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
					if (multipletList == null || multipletList.isEmpty())
						return;
					
					int multipletIndex = Integer.parseInt(numText.getText());
					Multiplet multiplet = MultipletAnalysisUtil1D.findSelectedMultipletByIndex(multipletList, multipletIndex);
					if (multiplet == null) {
						NmrDPLog.doubleProWarn("Please select a multiplet first!");
						return;
					}
					
					String newRangeRightString = rangeRightText.getText();
					if (newRangeRightString == null || newRangeRightString.isEmpty()) {
						float oldRangeRightValue = DiagDataUtils.getXValueByIndex(multiplet.getRangeRightX(), dd);
						
						rangeRightText.setText(MathUtils.getStrForNDecimal(oldRangeRightValue, 2));
						NmrDPLog.proLogger().warn("new range input is illegal in keyreleased function about rangeRightText");
						return;
					}
					
					float xValueMin = DiagDataUtils.getXValueByIndex(dd.getTrace().getRealData().length, dd);
					float xValueMax = DiagDataUtils.getXValueByIndex(0.0F, dd);
					
					List<Peak> peakList = multiplet.getPeakList();
					Collections.<Peak>sort(peakList);
					float lastPeakXValue = DiagDataUtils.getXValueByIndex(peakList.get(peakList.size() - 1).getIndex(), dd);
					
					float newRangeRight = Float.parseFloat(newRangeRightString);
					if (newRangeRight < xValueMin || newRangeRight > xValueMax || newRangeRight > DiagDataUtils.getXValueByIndex(multiplet.getRangeLeftX(), dd) || newRangeRight > lastPeakXValue) {
						float oldRangeRightValue = DiagDataUtils.getXValueByIndex(multiplet.getRangeRightX(), dd);
						
						rangeRightText.setText(MathUtils.getStrForNDecimal(oldRangeRightValue, 2));
						NmrDPLog.proLogger().warn("new range input is illegal in keyreleased function about rangeRightText");
						return;
					}
					
					// Same ordering as the left edge: the raw integral event is suppressed and
					// only the final label change refreshes the editor.
					editFromManagerNeedMore = true;
					setFromManager = true;
					multiplet.setRangeRightX((int)DiagDataUtils.getIndexByXValue(dd, newRangeRight));
					int[] range = new int[2];
					range[0] = multiplet.getRangeLeftX();
					range[1] = multiplet.getRangeRightX();
					float newIntegrationValue = MultipletAnalysisAlgorithm.calculateIntegrationValue(dd, range);
					float oldIntegrationValue = multiplet.getIntegrationValue();
					float oldIntegrationLabel = multiplet.getIntegrationLabel();
					multiplet.setIntegrationValue(newIntegrationValue);
					
					editFromManagerNeedMore = false;
					multiplet.setIntegrationLabel(newIntegrationValue / oldIntegrationValue * oldIntegrationLabel);
				}
			}
		});
	}
	
	/**
	 * Replaces a normal multiplet with a solvent copy: the copy gets index -1 and the solvent
	 * kind, the original is deleted, and the copy is added to the DiagData. Does nothing if the
	 * multiplet is already solvent or no solvent string is available.
	 */
	private void changeNormalMultipletToSolvent(Multiplet targetMultiplet) {
		if (targetMultiplet == null) {
			NmrDPLog.proLogger().error("Param is null in getMultipletListInRange function!");
			return;
		}
		
		
		final String solvent = MultipletAnalysisUtil1D.getSolventString();
		if (solvent == null) {
			NmrDPLog.doubleProWarn("Solvent is null!");
			return;
		}
		
		if (targetMultiplet.getKind().equals(solvent)) {
			return;
		}
		
		//添加新的溶剂峰
		Multiplet solventMultiplet = new Multiplet(targetMultiplet);
		solventMultiplet.setIndex(-1);//标识为溶剂峰
		solventMultiplet.setKind(solvent);
		
		//删除旧的目标多重峰
		List<Multiplet> multipletsToDelete = new ArrayList<Multiplet>();
		multipletsToDelete.add(targetMultiplet);
		// Deleting the original also removes its peaks and fitting curves and renumbers the
		// remaining normal multiplets. The copy has index -1, so it is never part of that
		// numbering.
		deleteMultiplets(multipletsToDelete);
		
		DiagData dd = getTargetDiagData();
		if (dd == null)
			return;
		
		MultipletAnalysisUtil1D.addMultipletToDiagdata(dd, solventMultiplet);
	}
	
	/**
	 * Replaces a solvent multiplet with a normal copy of the given kind. The copy is appended
	 * after the existing normal multiplets and gets an integration label computed relative to the
	 * first normal multiplet.
	 */
	private void changeSolventMultipletToNormal(Multiplet solventMultiplet, String kind) {		
		if (solventMultiplet == null || kind == null) {
			NmrDPLog.proLogger().error("Param is null in getMultipletListInRange function!");
			return;
		}
		
		final String solvent = MultipletAnalysisUtil1D.getSolventString();
		if (solvent == null) {
			NmrDPLog.doubleProWarn("Solvent is null!");
			return;
		}
		
		if (!solventMultiplet.getKind().equals(solvent)) {
			return;
		}
		
		//删除旧的溶剂峰
		List<Multiplet> multipletsToDelete = new ArrayList<Multiplet>();
		multipletsToDelete.add(solventMultiplet);
		// The solvent multiplet is deleted first, so the count used for the new index excludes it.
		deleteMultiplets(multipletsToDelete);
		
		DiagData dd = getTargetDiagData();
		if (dd == null)
			return;
		
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		
		Multiplet normalMultiplet = new Multiplet(solventMultiplet);
		// The new index is one past the count of normal multiplets. With normal multiplets 1 to 4
		// present, the converted one becomes 5.
		normalMultiplet.setIndex(MultipletAnalysisAlgorithm.getNormalMultipletNumber(multipletList) + 1);
		normalMultiplet.setKind(kind);
		
		Multiplet ref = MultipletAnalysisAlgorithm.getFirstNormalMultiplet(multipletList);
		MultipletAnalysisAlgorithm.calculateIntegrationLabelByRefMultiplet(ref, normalMultiplet);
		
		MultipletAnalysisUtil1D.addMultipletToDiagdata(dd, normalMultiplet);
	}
	
	/**
	 * Initializes.
	 * 
	 * @see AbstractProcessUI#init()
	 */
	protected void init() {
		// The base class initializes first. Then the default tool is restored unless zoom is
		// active, and the model and widgets are loaded.
		super.init();
		NmrDPLog.proLogger().debug("MultipletAnalysisUI.init() begin - set multiplet analysis by threshold");
		EditDomain editDomain = editor.getEditDomain();
		
		if (!(editDomain.getActiveTool() instanceof DPPartZoomInTool)) 
			editDomain.setActiveTool(editDomain.getDefaultTool());
		
		initDiagData();
		
		NmrDPLog.proLogger().debug("MultipletAnalysisUI.init() end");
	}

	
	//控制多重峰分析模式下事件触发的函数
	/**
	 * Controls widget selection.
	 * 
	 * @see AbstractProcessUI#widgetSelected(SelectionEvent)
	 * 
	 * @param e a SelectionEvent, the selection event occuring.
	 */
	public void widgetSelected(SelectionEvent e) {
		//----First, refresh the paramSet show widget
		refreshParametersShowView(mParaSet);
		// Every toolbar click first resets the parameter view, discarding unapplied edits, and
		// ends threshold-figure mode before the base class and the button dispatch below run.
		if (inSetThrePeakFigMode()) {
			setThrePeakFigMode(false);
		}
		//第二步，处理其它按钮的事件
		super.widgetSelected(e);
		// Each toggle follows one pattern. Pressing it turns zoom and every other mode off and
		// then enters its own mode, so at most one mode handler exists. Releasing it turns all
		// modes off and returns to zoom. Push buttons dispatch straight to their actions.
		if (e.getSource() != null && e.getSource() instanceof Button) {
			int buttonId = getButtonId((Button)e.getSource());
			if (IMultipletConstants.MULTIPLET_THRES_ID == buttonId){
				boolean selection = ((Button)e.getSource()).getSelection();
				if (selection) {//enter the threMultipletAnalysis mod
					switchToZoomMode(false);
					addFittedCurveMode(false);
					deletePeakFromMultipletMode(false);
					addPeakToMultipletMode(false);
					coupleMultipletMode(false);
					editStructureMode(false);
					threMultipletAnalysis(true);
				}
				else {//enter the zoom mode
					threMultipletAnalysis(false);
					addFittedCurveMode(false);
					deletePeakFromMultipletMode(false);
					addPeakToMultipletMode(false);
					coupleMultipletMode(false);
					editStructureMode(false);
					
					switchToZoomMode(true);
				}
			}
			else if (IMultipletConstants.FITTINGCURVE_ADD_ID == buttonId) {
				boolean selection = ((Button) e.getSource()).getSelection();
				if (selection) {
					switchToZoomMode(false);
					threMultipletAnalysis(false);
					deletePeakFromMultipletMode(false);
					addPeakToMultipletMode(false);
					coupleMultipletMode(false);
					editStructureMode(false);
					addFittedCurveMode(true);
				}
				else {
					threMultipletAnalysis(false);
					addFittedCurveMode(false);
					deletePeakFromMultipletMode(false);
					addPeakToMultipletMode(false);
					coupleMultipletMode(false);
					editStructureMode(false);
					switchToZoomMode(true);
				}
			}
			else if (IMultipletConstants.MULTIPLET_DELETE_SINGLE_ID == buttonId){
				boolean selection = ((Button)e.getSource()).getSelection();
				if (selection) {
					switchToZoomMode(false);
					threMultipletAnalysis(false);
					addFittedCurveMode(false);
					addPeakToMultipletMode(false);
					coupleMultipletMode(false);
					editStructureMode(false);
					deletePeakFromMultipletMode(true);
				}
				else {//enter the zoom mode
					threMultipletAnalysis(false);
					addFittedCurveMode(false);
					deletePeakFromMultipletMode(false);
					addPeakToMultipletMode(false);
					coupleMultipletMode(false);
					editStructureMode(false);
					switchToZoomMode(true);
				}
			}
			else if (IMultipletConstants.MULTIPLET_ADD_SINGLE_ID == buttonId) {
				boolean selection = ((Button)e.getSource()).getSelection();
				if (selection) {
					switchToZoomMode(false);
					threMultipletAnalysis(false);
					addFittedCurveMode(false);
					deletePeakFromMultipletMode(false);
					coupleMultipletMode(false);
					editStructureMode(false);
					addPeakToMultipletMode(true);
				}
				else {
					threMultipletAnalysis(false);
					addFittedCurveMode(false);
					deletePeakFromMultipletMode(false);
					addPeakToMultipletMode(false);
					coupleMultipletMode(false);
					editStructureMode(false);
					switchToZoomMode(true);
				}
			}
			else if (IMultipletConstants.MULTIPLET_COUPLE_ID == buttonId) {
				boolean selection = ((Button)e.getSource()).getSelection();
				if (selection) {
					switchToZoomMode(false);
					threMultipletAnalysis(false);
					addFittedCurveMode(false);
					deletePeakFromMultipletMode(false);
					addPeakToMultipletMode(false);
					editStructureMode(false);
					coupleMultipletMode(true);
				}
				else {
					threMultipletAnalysis(false);
					addFittedCurveMode(false);
					deletePeakFromMultipletMode(false);
					addPeakToMultipletMode(false);
					coupleMultipletMode(false);
					editStructureMode(false);
					switchToZoomMode(true);
				}
			}
			else if (IMultipletConstants.EDIT_STRUCTURE_ID == buttonId) {
				boolean selection = ((Button)e.getSource()).getSelection();
				if (selection) {
					switchToZoomMode(false);
					threMultipletAnalysis(false);
					addFittedCurveMode(false);
					deletePeakFromMultipletMode(false);
					addPeakToMultipletMode(false);
					coupleMultipletMode(false);
					editStructureMode(true);
				}
				else {
					threMultipletAnalysis(false);
					addFittedCurveMode(false);
					deletePeakFromMultipletMode(false);
					addPeakToMultipletMode(false);
					coupleMultipletMode(false);
					editStructureMode(false);
					switchToZoomMode(true);
				}
			}
			else if (IMultipletConstants.MULTIPLET_DELETE_ID == buttonId) {
				deleteMultiplets();
			}
			else if (IMultipletConstants.MULTIPLET_DELETEALL_ID == buttonId) {
				deleteAllMultiplets();
			}
			else if (IMultipletConstants.MULTIPLET_AUTO_ID == buttonId) {
				autoMultipletAnalysis();
			}
			else if (IMultipletConstants.MULTIPLET_SORT_ID == buttonId) {
				classifyMultiplet();
			}
			else if (IMultipletConstants.MULTIPLET_ATTRIBUTION_ID == buttonId) {
				openMultipletAttributionUI();
			}
			else if (IMultipletConstants.FITTINGCURVE_DELETE_ID == buttonId) {
				deleteFittingCurves();
			}
			else if (IMultipletConstants.FITTINGCURVE_DELETEALL_ID == buttonId) {
				deleteAllFittingCurves();
			}
			else if (IMultipletConstants.DRAW_STRUCTURE_ID == buttonId) {
				goToStructureEditor();
			}
		}
	}

	/**
	 * Resets widget selection.
	 * 
	 * @see AbstractProcessUI#selectChanged(IWorkbenchPart, IWorkbenchPart, ISelection)
	 * 
	 * @param oldPart a IWorkbenchPart, the old part.
	 * @param newPart a IWorkbenchPart, the new part.
	 * @param selection a ISelection, the selected element.
	 */
	protected void selectChanged(IWorkbenchPart oldPart, IWorkbenchPart newPart, ISelection selection) {
		// Acts only when the selection belongs to this part and is non-empty. It retargets every
		// live mode handler to the 1D DiagData edit part of the selected container.
		if (oldPart != newPart||
				null == selection||
				selection.isEmpty()) //only init if this partController is selected
			return;
		if (selection instanceof IStructuredSelection) {
			Object selectedObject = ((IStructuredSelection) selection).getFirstElement();
			if (selectedObject != null && selectedObject instanceof DiagContainerEditPart) {
				DiagEditPart targetEditPart = (DiagEditPart)((DiagContainerEditPart) selectedObject).getEditPart(DPElementType.DiagData1D);
				if (threMultipletAnalysisHandler != null)
					threMultipletAnalysisHandler.setTargetEditPart(targetEditPart);
				if (addFittedCurveHandler != null)
					addFittedCurveHandler.setTargetEditPart(targetEditPart);
				if (setThrePeakFigHandler != null)
					setThrePeakFigHandler.setTargetDiagEditPart(targetEditPart);
				if (deleteSinglePeakHandler != null)
					deleteSinglePeakHandler.setTargetEditPart(targetEditPart);
				if (addPeakToMultipletHandler != null)
					addPeakToMultipletHandler.setTargetEditPart(targetEditPart);
				if (coupleMultipletHandler != null)
					coupleMultipletHandler.setTargetEditPart(targetEditPart);
			}
		}
	}
	
	/**
	 * Sets the mode to threMultipletAnalysis.
	 * 
	 * @param flag a boolean, the state.
	 */
	public void threMultipletAnalysis(boolean flag) {   
		// Disposes any existing handler before applying the flag, so repeated calls never leave
		// two handlers. Turning the mode off also releases the button; turning it on presses the
		// button and creates a fresh handler.
		if (threMultipletAnalysisHandler != null) {
			threMultipletAnalysisHandler.dispose();
			threMultipletAnalysisHandler = null;
		}
		
		if (!flag) {
			Button multipletThresBtn = getButton(IMultipletConstants.MULTIPLET_THRES_ID);
			// The button may already be gone when this runs during dispose, so its absence ends
			// the call quietly.
			if (multipletThresBtn == null || multipletThresBtn.isDisposed())
				return;
			
			multipletThresBtn.setSelection(false);
		} else {   
			if (!getButton(IMultipletConstants.MULTIPLET_THRES_ID).getSelection()) {
				getButton(IMultipletConstants.MULTIPLET_THRES_ID).setSelection(true);
			}
			threMultipletAnalysisHandler = new ThreMultipletAnalysisHandler(editor);
		}
	}
	
	/**
	 * Sets to the mode of adding fitting curve.
	 * 
	 * @param flag a boolean, the mode.
	 */
	public void addFittedCurveMode(boolean flag) {
		// Same pattern as threMultipletAnalysis, for the fitting-curve handler and its toggle
		// button.
		if (addFittedCurveHandler != null) {
			addFittedCurveHandler.dispose();
			addFittedCurveHandler = null;
		}
		
		if (!flag) {
			Button addFittingCurveBtn = getButton(IMultipletConstants.FITTINGCURVE_ADD_ID);
			if (addFittingCurveBtn == null || addFittingCurveBtn.isDisposed())
				return;
			
			addFittingCurveBtn.setSelection(false);
		} else {
			if (!getButton(IMultipletConstants.FITTINGCURVE_ADD_ID).getSelection())
				getButton(IMultipletConstants.FITTINGCURVE_ADD_ID).setSelection(true);
			
			addFittedCurveHandler = new AddFittedCurveHandler(editor);
		}
	}
	
	/**
	 * Sets to the mode of deleting peak from multiplet.
	 * 
	 * @param flag a boolean, the mode.
	 */
	public void deletePeakFromMultipletMode(boolean flag) {
		// Same pattern as the other mode setters. On entry it also clears every peak selection, so
		// the new handler starts with no selected peaks.
		if (deleteSinglePeakHandler != null) {
			deleteSinglePeakHandler.dispose();
			deleteSinglePeakHandler = null;
		}
		
		if (!flag) {
			Button multipletDelSiglePeakBtn = getButton(IMultipletConstants.MULTIPLET_DELETE_SINGLE_ID);
			if (multipletDelSiglePeakBtn == null || multipletDelSiglePeakBtn.isDisposed()) 
				return;
			multipletDelSiglePeakBtn.setSelection(false);
		} else {
			if (!getButton(IMultipletConstants.MULTIPLET_DELETE_SINGLE_ID).getSelection()) 
				getButton(IMultipletConstants.MULTIPLET_DELETE_SINGLE_ID).setSelection(true);
			
			DiagData dd = getTargetDiagData();
			if (dd != null) {
				List<Peak> peakList = dd.getChildren(Peak.class);
				for (Peak peak : peakList) {
					if (peak.isSelected()) {
						peak.setSelected(false);
					}
				}
			}
			
			deleteSinglePeakHandler = new DeletePeakFromMultipletHandler(editor);
		}
		
	}
	
	/**
	 * Sets to the mode of setting threshold figure.
	 * 
	 * @param flag a boolean, the mode.
	 */
	public void setThrePeakFigMode(boolean flag) {
		// Always disposes the current figure handler. When the flag is true it creates a new one
		// at the absolute threshold, the stored multiple times the noise. For example, 80 × 2.5
		// places the figure at intensity 200.
		if (setThrePeakFigHandler != null) {
			setThrePeakFigHandler.dispose();
			setThrePeakFigHandler = null;
		}
		
		if (flag) {
			float noise = MultipletAnalysisAlgorithm.calculateNoise(getTargetDiagData());
			setThrePeakFigHandler = new SetThrePeakFigHandler(editor, mParaSet.getIntensThres() * noise);
		}
	}
	
	/**
	 * Switches to the mode of zooming in 1D.
	 * 
	 * @param flag a boolean, the mode.
	 */
	public void switchToZoomMode(boolean flag) {
		// Passing false does nothing. Passing true releases the threshold toggle and restores the
		// default tool unless zoom is already active.
		if (flag) {
			if (getButton(IMultipletConstants.MULTIPLET_THRES_ID).getSelection()) {
				getButton(IMultipletConstants.MULTIPLET_THRES_ID).setSelection(false);
			}
			
			EditDomain editDomain = editor.getEditDomain();

			if (!(editDomain.getActiveTool() instanceof DPPartZoomInTool)) 
				editDomain.setActiveTool(editDomain.getDefaultTool());
		}
	}
	
	/**
	 * Structure editing has no handler; the mode is the StructureLayoutChangeTool set as the
	 * active tool. Turning it off only releases the button and leaves the tool in place, so the
	 * callers here follow it with another mode or switchToZoomMode(true).
	 */
	public void editStructureMode(boolean flag) {
		if (!flag) {
			Button editStructureBtn = getButton(IMultipletConstants.EDIT_STRUCTURE_ID);
			if (editStructureBtn == null || editStructureBtn.isDisposed())
				return;
			editStructureBtn.setSelection(false);
		} else {
			if (!getButton(IMultipletConstants.EDIT_STRUCTURE_ID).getSelection())
				getButton(IMultipletConstants.EDIT_STRUCTURE_ID).setSelection(true);
		
			EditDomain editDomain = editor.getEditDomain();
			editDomain.setActiveTool(new StructureLayoutChangeTool());
		}
	}
	
	/**
	 * Sets to the mode of coupling multiplet.
	 * 
	 * @param flag a boolean, the mode.
	 */
	public void coupleMultipletMode(boolean flag) {
		// Same dispose-then-apply pattern, for the coupling handler and its toggle button.
		if (coupleMultipletHandler != null) {
			coupleMultipletHandler.dispose();
			coupleMultipletHandler = null;
		}
		
		if (!flag) {
			Button multipletCoupleBtn = getButton(IMultipletConstants.MULTIPLET_COUPLE_ID);
			if (multipletCoupleBtn == null || multipletCoupleBtn.isDisposed()) 
				return;
			
			multipletCoupleBtn.setSelection(false);
		} else {
			if (!getButton(IMultipletConstants.MULTIPLET_COUPLE_ID).getSelection())
				getButton(IMultipletConstants.MULTIPLET_COUPLE_ID).setSelection(true);
			
			coupleMultipletHandler = new CoupleMultipletHandler(editor);
		}
	}
	
	/**
	 * Sets to the mode of adding peak to multiplet.
	 * 
	 * @param flag a boolean, the mode.
	 */
	public void addPeakToMultipletMode(boolean flag) {
		// Same dispose-then-apply pattern, for the add-peak handler and its toggle button.
		if (addPeakToMultipletHandler != null) {
			addPeakToMultipletHandler.dispose();
			addPeakToMultipletHandler = null;
		}
		
		if (!flag) {
			Button multipletAddSiglePeakBtn = getButton(IMultipletConstants.MULTIPLET_ADD_SINGLE_ID);
			if (multipletAddSiglePeakBtn == null || multipletAddSiglePeakBtn.isDisposed()) 
				return;
			
			multipletAddSiglePeakBtn.setSelection(false);
		} else {
			if (!getButton(IMultipletConstants.MULTIPLET_ADD_SINGLE_ID).getSelection())
				getButton(IMultipletConstants.MULTIPLET_ADD_SINGLE_ID).setSelection(true);
			addPeakToMultipletHandler = new AddPeakToMultipletHandler(editor);
		}
	}
	
	/**
	 * Deletes the given multiplets together with their peaks and fitting curves. It then renumbers
	 * the remaining normal multiplets 1..n in list order and updates the table and editor.
	 */
	public void deleteMultiplets(List<Multiplet> multipletList) {
		if (multipletList == null || multipletList.isEmpty()) {
			NmrDPLog.proLogger().error("Param is null in deleteMultiplets function!");
			return;
		}
		
		DiagData dd = getTargetDiagData();
		if (dd == null) {
			NmrDPLog.proLogger().error("diagdata is null in deleteMultiplets function!");
			return;
		}
		
		List<Peak> peakList = new ArrayList<Peak>();
		for (Multiplet multiplet : multipletList) {
			peakList.addAll(multiplet.getPeakList());
		}

		// Peaks are gathered before the multiplets are removed and then removed in a separate
		// call.
		dd.removeChildren(multipletList);
		dd.removeChildren(peakList);
		
		//删除Multiplet对应的FittingCurve
		for (Multiplet multiplet : multipletList) {
			MultipletFittingAlgorithm.deleteFittingCurveByMultiplet(dd, multiplet);
		}
		
		// Renumbering runs under setFromDelete, so the index-change events do not refresh the
		// editor. For example, remaining indices 1, 3 and 4 become 1, 2 and 3, and the curves for
		// 3 and 4 are moved to 2 and 3 in that order.
		setFromDelete = true;
		List<Multiplet> remainMultipletList = dd.getChildren(Multiplet.class);
		int count = 0;
		for (int i = 0;i < remainMultipletList.size();i ++) {
			if (remainMultipletList.get(i).getIndex() != -1 && remainMultipletList.get(i).getIndex() != -2) {
				int oldIndex = remainMultipletList.get(i).getIndex();
				count ++;
				int newIndex = count;
				remainMultipletList.get(i).setIndex(newIndex);
				
				MultipletFittingAlgorithm.updateFittingCurveMultipletIndex(dd, oldIndex, newIndex);
			}
		}
		setFromDelete = false;
		refreshTableData(dd);
		
		
		// Afterwards the editor shows the first remaining normal multiplet, or is disabled if none
		// is left.
		int normalMultipletNum = MultipletAnalysisAlgorithm.getNormalMultipletNumber(remainMultipletList);
		if (normalMultipletNum > 0)
			refreshMultipletManager(MultipletAnalysisAlgorithm.getFirstNormalMultiplet(remainMultipletList));
		else
			multipletManagerComp.setEnabled(false);
	}
	
	/**
	 * Deletes the multiplets currently selected in the model, with their peaks and fitting curves,
	 * and warns if none is selected.
	 */
	public void deleteMultiplets() {
		DiagData dd = getTargetDiagData();
		if (dd == null) {
			NmrDPLog.proLogger().error("diagdata is null in deleteMultiplets function!");
			return;
		}
		
		List<Multiplet> multiplets = dd.getChildren(Multiplet.class);

		List<Multiplet> selectedMultiplets = new ArrayList<Multiplet>();
		List<Peak> selectedPeaks = new ArrayList<Peak>();
		for (Multiplet multiplet : multiplets) {
			if (multiplet.isSelected()) {
				selectedMultiplets.add(multiplet);
				selectedPeaks.addAll(multiplet.getPeakList());
			}
		}
		if (selectedMultiplets.isEmpty()) {
			String message = Messages.MultipletAnalysisUI_message_noSelected;
			NmrDPLog.doubleProWarn(message);
			return;
		}
		
		dd.removeChildren(selectedMultiplets);
		dd.removeChildren(selectedPeaks);
		
		//删除Multiplet对应的FittingCurve
		for (Multiplet multiplet : selectedMultiplets) {
			MultipletFittingAlgorithm.deleteFittingCurveByMultiplet(dd, multiplet);
		}
		
		setFromDelete = true;
		//删除的是普通多重峰时，重新编号剩余的普通多重峰
		if (selectedMultiplets.get(0).getIndex() != -1 && selectedMultiplets.get(0).getIndex() != -2) {
			multiplets = dd.getChildren(Multiplet.class);
			
			int count = 0;
			for (int i = 0;i < multiplets.size();i ++) {
				if (multiplets.get(i).getIndex() != -1 && multiplets.get(i).getIndex() != -2) {
					int oldIndex = multiplets.get(i).getIndex();
					count ++;
					int newIndex = count;
					multiplets.get(i).setIndex(newIndex);
					
					MultipletFittingAlgorithm.updateFittingCurveMultipletIndex(dd, oldIndex, newIndex);
				}
			}
		}
		setFromDelete = false;
		refreshTableData(dd);
		
		int normalMultipletNum = MultipletAnalysisAlgorithm.getNormalMultipletNumber(multiplets);
		if (normalMultipletNum > 0)
			refreshMultipletManager(MultipletAnalysisAlgorithm.getFirstNormalMultiplet(multiplets));
		else
			multipletManagerComp.setEnabled(false);
	}
	
	/**
	 * Delegates to FittingCurveUtil using the current target DiagData.
	 */
	public void deleteFittingCurves() {
		FittingCurveUtil.deleteSelectedFittingCurve(getTargetDiagData());
	}
	
	public void deleteAllFittingCurves() {
		FittingCurveUtil.deleteAllFittingCurve(getTargetDiagData());
	}
	
	/**
	 * Does something only when this editor is hosted inside an NMREditor; it adds page 6 there and
	 * activates it.
	 */
	public void goToStructureEditor() {
		MultiPageEditorPart parent = editor.getParent();
		if (parent instanceof NMREditor) {
			((NMREditor)parent).addPage(6);
			((NMREditor)parent).setActiveEditorPage(6);
		}
	}
	
	/**
	 * Deletes all multiplets.
	 * 
	 * @see MultipletAnalysisUI#deleteMultiplets()
	 */
	public void deleteAllMultiplets() {
		
		// Warns and stops when there are no multiplets. Otherwise it clears all multiplets, peaks
		// and fitting curves at once, with no renumbering, and blanks and disables the editor.
		DiagData dd = getTargetDiagData();
		if (dd == null) {
			NmrDPLog.proLogger().error("Diagdata is null in deleteAllMultiplets function!");
			return;
		}
		
		List<Multiplet> multiplets = dd.getChildren(Multiplet.class);
		if (multiplets == null || multiplets.isEmpty()) {
			String message = Messages.MultipletAnalysisUI_message_noMultiplets;
			NmrDPLog.doubleProWarn(message);
			return;
		}
			
		
		dd.clearChildren(Multiplet.class);
		dd.clearChildren(Peak.class);
		dd.clearChildren(FittingCurve.class);
		refreshTableData(dd);
		refreshMultipletManager(null);
		multipletManagerComp.setEnabled(false);
	}
	
	//分类，排序多重峰，获取核数
	public void classifyMultiplet() {
		// Warns when there are no multiplets. Otherwise it computes nuclide counts and reorders
		// the multiplets using the integral and coupling difference thresholds from mParaSet, then
		// opens a dialog on the multiplet list read back from the DiagData.
		DiagData dd = getTargetDiagData();
		if (dd == null) {
			NmrDPLog.proLogger().error("diagdata is null in classifyMultiplet function!");
			return;
		}
		
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		if (multipletList == null || multipletList.isEmpty()) {
			String message = Messages.MultipletAnalysisUI_message_noMultiplets;
			NmrDPLog.doubleProWarn(message);
			return;
		}
			
		//耦合常数排序
		MultipletAnalysisAlgorithm.calculateNuclideNumAndSort(multipletList, mParaSet.getIntDiffThres(), mParaSet.getCoupDiffThres());

		ClassifiedMultipletListDialog dialog = new ClassifiedMultipletListDialog(Display.getDefault().getActiveShell(),MultipletAnalysisUtil1D.getMultipletListFromDiagData(dd));
		dialog.open();
	}
	
	/**
	 * Runs the automatic analysis with the current parameters, unless an editing mode is active;
	 * threshold-figure mode is not one of them. It widens the table columns when results first
	 * appear or when the longest coupling-constant list grows.
	 */
	public void autoMultipletAnalysis() {
		if (inThreMultipletAnalysisMode() || inDeletePeakFromMultipletMode()
				|| inAddPeakToMultipletMode() || inAddFittedCurveMode()
				|| inCoupleMultipletMode()) {
			NmrDPLog.doubleProWarn("Current mode does not allow to define multiplets automatically!");
			return;
		}
		
		DiagData dd = getTargetDiagData();
		
		//是否有多重峰的表数据之前
		boolean haveTableDataBefore = false;
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		haveTableDataBefore = MultipletAnalysisUtil1D.haveNormalMultiplet(multipletList);
		
		// The longest coupling list is recorded before the run, so the column resize can be
		// skipped when the new results are no wider.
		int maxSizeBefore = 0;
		if (haveTableDataBefore) {
			maxSizeBefore = MultipletAnalysisUtil1D.getMaxCouplingConstantNum(multipletList);
		}
		
		MultipletAnalysisUtil1D.autoMultipletAnalysis(dd, mParaSet);
		
		//是否有多重峰的表数据之后
		boolean haveTableDataAfter = false;
		multipletList = dd.getChildren(Multiplet.class);
		haveTableDataAfter = MultipletAnalysisUtil1D.haveNormalMultiplet(multipletList);
		int maxSizeAfter = 0;
		if (haveTableDataAfter) {
			maxSizeAfter = MultipletAnalysisUtil1D.getMaxCouplingConstantNum(multipletList);
		}
		
		//第一次自动分析的大小调整列宽
		if (!haveTableDataBefore && haveTableDataAfter)
			autoResizeTableColumnWidth();
		//之后的分析需要考虑是否比之前的列宽还要宽。
		else if (haveTableDataBefore && haveTableDataAfter) {
			if (maxSizeAfter > maxSizeBefore)
				autoResizeTableColumnWidth();
		}
		
	}
	
	/**
	 * Hands the editor over to the attribution view. dispose runs first, detaching listeners and
	 * clearing this panel's model children; only then is the new UI installed in the active
	 * editor, built, and asked to check for data.
	 */
	public void openMultipletAttributionUI() {
		dispose();
		AbstractProcessUI processUI = new MultipletAttributionUI();
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		editor.setProcessUI(processUI);
		processUI.createPartControl();
		((MultipletAttributionUI) processUI).confirmHaveData();
	}
	
	//-----------------------------------------------------------------------------------------------------------------------------
	//initiate functions
	//-----------------------------------------------------------------------------------------------------------------------------
	
	//获得当前的一维谱的DiagData.
	private DiagData getTargetDiagData() {
		// Looks up the current target edit part every time instead of caching it, so each caller
		// works on whatever spectrum is targeted now. It returns null, with a logged error, when
		// there is none.
		DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart();
		if (editPart != null) {
			return (DiagData) editPart.getModel();
		} else {
			NmrDPLog.proLogger().error("There is no diagData in current editor in getTargetDiagData function!");
			return null;
		}
	}
	
	/**
	 * Loads everything in a fixed order: multiplets, structure, parameters (a default set when the
	 * file has none), fitting curves, then the widgets. Listeners are attached last, so events
	 * fired while loading are not delivered to this panel.
	 */
	private void initDiagData() {
		MultipletAnalysisUtil1D.addMultipletsToDiagData(getTargetDiagData());
		//读取并转化化学结构
		MultipletAnalysisUtil1D.getDPMoleculeStructureFromNmrFile(getTargetDiagData());
		if (MultipletAnalysisUtil1D.getMultipletParameterSetFromNmrFile() == null)
			mParaSet = new MultipletAnalysisParameterSet();
		else
			mParaSet = MultipletAnalysisUtil1D.getMultipletParameterSetFromNmrFile();
		//获取拟合曲线
		FittingCurveUtil.getFittingCurveFromNmrFile(getTargetDiagData(), "multipletFittingCurves");
		// The parameter view is filled only after mParaSet is guaranteed non-null.
		refreshParametersShowView(mParaSet);
		refreshTableData(getTargetDiagData());
		autoResizeTableColumnWidth();
		initMultipletManagerData();
		
		//给多重峰添加模型变化监听器
		addPropertyChangeListener();
	}	

	/**
	 * Handler of saving.
	 * 
	 * @see AbstractProcessUI#savePressed()
	 */
	protected void savePressed() {
		// Writes the multiplet list, then the parameters (only if at least one multiplet exists),
		// then the fitting curves, then the layout of the first structure container relative to
		// its parent's layout. The base save runs last.
		NmrDPLog.proLogger().debug("MultipletAnalysisUI.savePressed() beign");
		NmrDPLog.proLogger().debug("Start saving multiplets");

		MultipletList multipletList = MultipletAnalysisUtil1D.getMultipletListFromEditor((DiagEditorPage)editor);
		
		if (multipletList != null) {
			MultipletAnalysisUtil1D.saveMultipletList((DiagEditorPage)editor, multipletList);
		}
		
		if (multipletList != null && multipletList.getMultipletsNum() != 0) {
			MultipletAnalysisUtil1D.saveMultipletParameterSetToNmrFile(mParaSet);
		}
		
		//保存fittingCurve
		FittingCurveUtil.saveFittingCurveToNmrFile((DiagEditorPage)editor, "multipletFittingCurves");
		
		List<DPMoleculeStructureContainer> dpmsContainerList = getTargetDiagData().getParent().getParent().getChildren(DPMoleculeStructureContainer.class);
		if (!dpmsContainerList.isEmpty()) {
			Rectangle dpmsContainerLayout = dpmsContainerList.get(0).getLayout();
			MoleculeStructureElementUtil.saveDPMoleculeStructureContainerLayout(dpmsContainerLayout, dpmsContainerList.get(0).getParent().getLayout());
		}
		
		super.savePressed();
		NmrDPLog.proLogger().debug("Finish saving multiplets");
		NmrDPLog.proLogger().debug("MultipletAnalysisUI.savePressed() end");
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------
	//Some other functions
	/**
	 * Detects whether is in the mode the seting threshold figure.
	 * 
	 * @return a boolean, the mode.
	 */
	public boolean inSetThrePeakFigMode() {
		// The handler field alone represents this mode; there is no toggle button behind it.
		if (setThrePeakFigHandler == null)
			return false;
		return true;
	}
	
	/**
	 * Detects whether is in the mode the ThreMultipletAnalysis.
	 * 
	 * @see MultipletAnalysisUI#threMultipletAnalysis(boolean)
 	 * @return a boolean, the mode.
	 */
	public boolean inThreMultipletAnalysisMode() {
		// The other mode checks read the toggle button's pressed state, so the buttons hold the
		// mode state and the mode setters keep them in step with the handlers.
		return getButton(IMultipletConstants.MULTIPLET_THRES_ID).getSelection();
	}
	
	/**
	 * Detects whether is in the mode of the adding peak to multiplet.
	 * 
	 * @see MultipletAnalysisUI#addPeakToMultipletMode(boolean)
 	 * @return a boolean, the mode.
	 */
	public boolean inAddPeakToMultipletMode() {
		return getButton(IMultipletConstants.MULTIPLET_ADD_SINGLE_ID).getSelection();
	}
	
	/**
	 * Detects whether is in the mode of the coupling multiplet.
	 * 
	 * @see MultipletAnalysisUI#coupleMultipletMode(boolean)
 	 * @return a boolean, the mode.
	 */
	public boolean inCoupleMultipletMode() {
		return getButton(IMultipletConstants.MULTIPLET_COUPLE_ID).getSelection();
	}
	
	/**
	 * Detects whether is in the mode of deleting peak from multiplet.
	 * 
	 * @see MultipletAnalysisUI#deletePeakFromMultipletMode(boolean)
 	 * @return a boolean, the mode.
	 */
	public boolean inDeletePeakFromMultipletMode() {
		return getButton(IMultipletConstants.MULTIPLET_DELETE_SINGLE_ID).getSelection();
	}

	/**
	 * Detects whether is in the mode of adding fitting curve.
	 * 
	 * @see MultipletAnalysisUI#addFittedCurveMode(boolean)
 	 * @return a boolean, the mode.
	 */
	public boolean inAddFittedCurveMode() {
		return getButton(IMultipletConstants.FITTINGCURVE_ADD_ID).getSelection();
	}
	
	/**
	 * Gets DP molecule structure from workspaceContainer.
	 * 
	 * @return a null value or a DPMoleculeStructureContainer.
	 */
	public DPMoleculeStructureContainer getStructureFromWSContainer() {
		
		// Finds the structure container under the DiagData's grandparent, cast to
		// WorkspaceContainer. It returns the first one, or null when none exists.
		DiagData dd = getTargetDiagData();
		if (dd == null) {
			NmrDPLog.proLogger().error("DiagData is null in getStructureFromWSContainer function!");
			return null;
		}
		
		WorkspaceContainer wsContainer = (WorkspaceContainer) dd.getParent().getParent();
		List<DPMoleculeStructureContainer> dpmsContainerList = wsContainer.getChildren(DPMoleculeStructureContainer.class);
		if (dpmsContainerList.isEmpty()) {
			NmrDPLog.proLogger().info("No structure in WorkspaceContainer!");
			return null;
		}
		
		return dpmsContainerList.get(0);
	}
	
	//是否将多重峰中的编号显示到化学结构中，是表示显示化学结构，否表示不显示化学结构
	public void refreshAtomIndexShowInMultiplet(boolean showAtomIndex) {
		// Sets the show-atom-index flag on every multiplet of the target DiagData; with none
		// present it only logs.
		DiagData dd = getTargetDiagData();
		if (dd == null) {
			NmrDPLog.proLogger().error("Param is null in refreshAtomIndexShowInMultiplet function!");
			return;
		}
		
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		if (multipletList.isEmpty()) {
			NmrDPLog.proLogger().info("No multiplets in diagdata!");
			return;
		}
		
		for (Multiplet multiplet : multipletList) {
			multiplet.setShowAtomIndex(showAtomIndex);
		}
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------
	//The property listener settings
	public void addPropertyChangeListener() {
		// Registers this panel on the DiagData, for Element_Add events, and on each eligible
		// multiplet.
		DiagData dd = getTargetDiagData();
		if (dd == null) {
			NmrDPLog.proLogger().error("diagdata is null in addPropertyChangeListener function!");
			return;
		}
		
		dd.addPropertyChangeListener(this);
		addPropertyChangeListenerToMultiplet();
	}
	
	/**
	 * Adds this panel to each multiplet except those with index -2. It is called again after every
	 * addition, so each multiplet's current listeners are checked by identity first to avoid
	 * registering twice.
	 */
	public void addPropertyChangeListenerToMultiplet() {
		DiagData dd = getTargetDiagData();
		if (dd == null) {
			NmrDPLog.proLogger().error("diagdata is null in addPropertyChangeListenerToMultiplet function!");
			return;
		}
		
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		if (multipletList == null || multipletList.isEmpty())
			return;
		
		for (Multiplet multiplet : multipletList) {
			if (multiplet.getIndex() == -2)
				continue;
			
			PropertyChangeListener[] listeners = multiplet.getListeners().getPropertyChangeListeners();
			boolean hasListener = false;
			for (PropertyChangeListener listener : listeners) {
				if (listener == this) {
					hasListener = true;
					break;
				}
			}
			
			if (!hasListener)
				multiplet.addPropertyChangeListener(this);
		}
	}
	
	/**
	 * Mirror of addPropertyChangeListener: removes this panel from the DiagData and from the
	 * eligible multiplets.
	 */
	public void removePropertyChangeListener() {
		DiagData dd = getTargetDiagData();
		if (dd == null) {
			NmrDPLog.proLogger().error("diagdata is null in removePropertyChangeListener function!");
			return;
		}
		
		dd.removePropertyChangeListener(this);
		removePropertyChangeListenerFromMultiplet();
	}
	
	/**
	 * Multiplets with index -2 are skipped here too, matching the registration rule.
	 */
	public void removePropertyChangeListenerFromMultiplet() {
		DiagData dd = getTargetDiagData();
		if (dd == null) {
			NmrDPLog.proLogger().error("diagdata is null in removePropertyChangeListenerFromMultiplet function!");
			return;
		}
		
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		if (multipletList == null || multipletList.isEmpty())
			return;
		
		for (Multiplet multiplet : multipletList) {
			if (multiplet.getIndex() == -2)
				continue;
			
			multiplet.removePropertyChangeListener(this);
		}
	}
	
	/**
	 * Reacts to four events. Element_Add refreshes the editor and listeners. Multiplet_Selected
	 * syncs the editor and the table row. Multiplet_Value triggers one of two refresh branches,
	 * depending on whether the editor caused the change. The branches are separate ifs, not
	 * else-ifs, so one event is checked against each of them.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("Element_Add")) {
			if ((evt.getNewValue()) instanceof List<?>) {
				List<?> list = (List<?>) evt.getNewValue();
				// An empty added list is treated as the model having been cleared: the table is
				// refreshed and the editor blanked and disabled.
				if (list.isEmpty()) {
					refreshTableData(getTargetDiagData());
					refreshMultipletManager(null);
					multipletManagerComp.setEnabled(false);
					return;
				}
				
				if (list.get(0) instanceof Multiplet) {
					int normalMultipletNum = MultipletAnalysisAlgorithm.getNormalMultipletNumber(getTargetDiagData().getChildren(Multiplet.class));
					if (normalMultipletNum == 0)
						return;
					if (!multipletManagerComp.getEnabled() && normalMultipletNum > 0)
						multipletManagerComp.setEnabled(true);
					
					// The last normal multiplet is shown, and listeners are attached to any
					// multiplet that does not have them yet.
					refreshMultipletManager(MultipletAnalysisAlgorithm.getLastNormalMultiplet(getTargetDiagData().getChildren(Multiplet.class)));
					//给新添加的多重峰添加监听器
					addPropertyChangeListenerToMultiplet();
				}
			}
		}
		
		if (evt.getPropertyName().equals("Multiplet_Selected") && evt.getSource() instanceof Multiplet) {
			Multiplet multiplet = (Multiplet)(evt.getSource());
			if (multiplet.isSelected() == true) {
				refreshMultipletManager(multiplet);
				if (multiplet.getIndex() != -1) {
					// Multiplet index n is mapped to table row n-1; for example, index 3 selects
					// the third row. Solvent multiplets (index -1) get no row selection.
					tableViewer.getTable().select(multiplet.getIndex() - 1);
					tableViewer.getTable().showSelection();
				}
			}
			else {
				if (multiplet.getIndex() != -1 && tableViewer.getTable().isSelected(multiplet.getIndex() - 1))
					tableViewer.getTable().deselect(multiplet.getIndex() - 1);
			}
			
			MultipletAnalysisUtil1D.refreshDPChemicalElementSelected(multiplet);
			
		}

		// Handles the single event an editor action expects: it refreshes once and clears
		// setFromManager, so later changes go through the generic branch again.
		if (evt.getPropertyName().equals("Multiplet_Value") && !editFromManagerNeedMore && setFromManager && evt.getSource() instanceof Multiplet) {
			Multiplet multiplet = (Multiplet)(evt.getSource());
			refreshMultipletManager(multiplet);
			setFromManager = false;
		}
		
		//if the multiplet's values get changed, then refresh the manager
		if (evt.getPropertyName().equals("Multiplet_Value") && !setFromDelete && !setFromManager && evt.getSource() instanceof Multiplet) {
			Multiplet multiplet = (Multiplet)(evt.getSource());
			
			if (evt.getNewValue() instanceof Integer){
				refreshMultipletManager(multiplet); 
			}
			else if (evt.getNewValue() instanceof Float){
				refreshMultipletManager(multiplet);
			}
		}
	}
	
	/**
	 * Disposes processUI.
	 * 
	 * @see AbstractProcessUI#dispose()
	 */
	@Override
	public void dispose() {
		// Teardown order matters. Listeners are removed first, so the clearing below fires no
		// updates into this panel. Every mode is then ended and the default tool restored. Finally
		// the peaks, multiplets and fitting curves of every container's 1D DiagData are cleared,
		// along with the workspace's structure containers.
		removePropertyChangeListener();
		NmrDPLog.proLogger().debug("MultipletAnalysisUI.dispose() begin");
		
		threMultipletAnalysis(false);
		setThrePeakFigMode(false);
		addFittedCurveMode(false);
		//编辑多重峰模式下的所有句柄销毁
		deletePeakFromMultipletMode(false);
		addPeakToMultipletMode(false);
		coupleMultipletMode(false);
		editStructureMode(false);
		
		//重置鼠标为默认
		if (editor != null) {
			EditDomain editDomain = editor.getEditDomain();
			if (editDomain != null && editDomain instanceof DPDefaultEditDomain) 
				editDomain.setActiveTool(editDomain.getDefaultTool());
		}
		
		// Clears every diagram container in the editor, not only the current target.
		for (DiagContainer dc : editor.getDiagContainers()) {
			DiagData dd = (DiagData) dc.getProperty(DPElementType.DiagData1D);
			dd.clearChildren(Peak.class);
			dd.clearChildren(Multiplet.class);
			//清除FittingCurve
			dd.clearChildren(FittingCurve.class);
		}
		
		//清除WorkspaceContainer中的DPMoleculeStructureContainer
		DiagData dd = getTargetDiagData();
		if (dd != null && dd.getParent() != null && dd.getParent().getParent() != null) {
			dd.getParent().getParent().clearChildren(DPMoleculeStructureContainer.class);
		}
		
		super.dispose();
		NmrDPLog.proLogger().debug("MultipletAnalysisUI.dispose() end");
	}

	/**
	 * Identifies this panel as the multiplet analysis step to the base class.
	 */
	@Override
	protected ProcessState getProcessState() {
		return ProcessState.MultipletAnalysis;
	}
}
