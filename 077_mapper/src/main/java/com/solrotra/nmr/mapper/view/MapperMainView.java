/*
 * Builds the mapper's main Eclipse view: a left column of five image buttons, each with a caption,
 * beside a work area that shows one step page at a time inside a scrolled container.
 * createPartControl fills the content through procedure and then sets the scroll minimum size.
 * Each button handler empties the work area, builds its page there, lays the area out and
 * recomputes the minimum size, so pages never pile up. The data manager singleton cached at
 * creation is cleared when the view is disposed, after the current experiment is stopped when the
 * system status is 19.
 */
package com.solrotra.nmr.mapper.view;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.mapper.language.Messages;
import com.solrotra.nmr.mapper.manager.ImportMagneticManager;
import com.solrotra.nmr.mapper.manager.MagneticDataManager;
import com.solrotra.nmr.mapper.manager.MapperManager;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class MapperMainView extends ViewPart {

	/**
	 * Created once by initConfigure at startup and reused by the configuration button, which
	 * rebuilds its page into the emptied work area.
	 */
	private MagneticConfigView  magneticConfigView = null;
	/**
	 * Holds whichever of the center, phase or field map views was built last; each of those
	 * buttons replaces it with a new instance.
	 */
	private MagnetParentView    magnetMapView = null;
	private MagneticAnalysisView magneticAnalysisView = null;

	/**
	 * Cached data manager singleton, assigned in procedure and cleared in dispose.
	 */
	private MagneticDataManager instance = null;
 
	public MapperMainView() {
	}


	/**
	 * Key that ViewUtil uses to find, show and hide this view on the workbench page.
	 */
	public static final String ID = "com.solrotra.nmr.mapper.view";

	@Override
	public void createPartControl(Composite parent) {
		
		// Scroll bars appear only when the viewport is smaller than the minimum size set below;
		// the expand flags stretch the content to fill any larger viewport.
		ScrolledComposite shlMapper = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL );
		shlMapper.setExpandHorizontal(true);
		shlMapper.setExpandVertical(true);
		shlMapper.setLayout(new GridLayout(2, true));
		shlMapper.setAlwaysShowScrollBars(false);
		
		Composite composite = new Composite(shlMapper, SWT.NONE);
		// Child widgets inherit the composite's background instead of drawing their own.
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// Two columns: the step buttons on the left and the work area on the right.
		composite.setLayout( new GridLayout(2, false));
	
		// Must run before setContent and the size computation, so the minimum size covers the
		// buttons and the first page.
		procedure(composite);
		
		shlMapper.setContent(composite);
		// The minimum size is first taken after procedure() has filled the composite. Each step
		// handler recomputes it after swapping content into the work area.
		shlMapper.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		createActions();
		initializeToolBar();
		initializeMenu();
	}


	/**
	 * Builds the button column and the work area, shows the configuration page first, then wires
	 * the buttons; each handler runs the same four steps in the same order.
	 */
	private void procedure(Composite composite) 
	{
		instance = MagneticDataManager.getInstance();
		
		Composite procedureComposite = new Composite(composite, SWT.NONE);
		procedureComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		procedureComposite.setLayout(new GridLayout(1, false));
		
				GridData textGD = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
				GridData  labelTextGD = new GridData(SWT.CENTER, SWT.FILL, true, true, 1, 1);
				Font labelfont = SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL);
				
				// With a one-column layout, each caption label sits below its button, in the order
				// configuration, center, phase, field map, data analysis.
				Button configBtn = new Button(procedureComposite, SWT.NONE);
				configBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
				configBtn.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.mapper", "icons/config70.png"));
				configBtn.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));

				Label parameter = new Label(procedureComposite, SWT.NONE);
				parameter.setText(Messages.Configuration_Parameter);
				parameter.setFont(labelfont);
				parameter.setAlignment(SWT.CENTER);
				parameter.setLayoutData(textGD);

				Button centerBtn = new Button(procedureComposite, SWT.NONE);
				centerBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
				centerBtn.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.mapper", "icons/center70.png"));
				
				Label measure = new Label(procedureComposite, SWT.NONE);
				measure.setText(Messages.Magnetic_Center);
				measure.setFont(labelfont);
				measure.setAlignment(SWT.CENTER);
				measure.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
				
				Button phaseBtn = new Button(procedureComposite, SWT.NONE);
				phaseBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
				phaseBtn.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.mapper", "icons/phase70.png"));
				
				Label Phase = new Label(procedureComposite, SWT.NONE);
				Phase.setText(Messages.Calibration_Phase);
				Phase.setAlignment(SWT.CENTER);
				Phase.setFont(labelfont);
				Phase.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
				
				Button fieldMapBtn = new Button(procedureComposite, SWT.NONE);
				fieldMapBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
				fieldMapBtn.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.mapper", "icons/shim70.png"));
				
				Label fieldMap = new Label(procedureComposite, SWT.NONE);
				fieldMap.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
				fieldMap.setAlignment(SWT.CENTER);
				fieldMap.setText(Messages.FieldMap_Analysis);
				fieldMap.setFont(labelfont);

				Button dataBtn = new Button(procedureComposite, SWT.NONE);
				dataBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
				dataBtn.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.mapper", "icons/fieldanalysis70.png"));

				Label Data = new Label(procedureComposite, SWT.NONE);
				Data.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
				Data.setAlignment(SWT.CENTER);
				Data.setText(Messages.Magnetic_Data_Analysis);
				Data.setFont(labelfont);
				
		// Final so the anonymous listeners below can capture it; it takes all remaining width and
		// height.
		final Composite workArea = new Composite(composite, SWT.NONE);
		workArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		workArea.setLayout(new GridLayout(1, false));

		initConfigure(workArea);	
		
	    configBtn.addSelectionListener( new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The area's one-column grid appends each new page below its existing children, so
				// the old page must be disposed first.
				ToggleControlSaveParameters(workArea);
				magneticConfigView.initConfigure(workArea);
				// Children added after the area was last laid out get no bounds until layout runs
				// again.
				workArea.layout();
				// Without this the scroll range keeps the previous page's size and a taller page
				// would be clipped.
				updateMinSize(workArea);
			}
		});
				
		centerBtn.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e)
			{
				ToggleControlSaveParameters(workArea);
				initMagnetcenter(workArea);
				workArea.layout();
				updateMinSize(workArea);
			}
		});
		
		phaseBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ToggleControlSaveParameters(workArea);
				initCalibrationPhase(workArea);
				workArea.layout();
				updateMinSize(workArea);
			}
		});
		
		dataBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ToggleControlSaveParameters(workArea);
				MagneticAnalysis(workArea);
				workArea.layout();
				updateMinSize(workArea);
			}
		});
		
		fieldMapBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ToggleControlSaveParameters(workArea);
				initFieldMap(workArea);
				workArea.layout();
				updateMinSize(workArea);
			}
		});
		

 
	}
	
	/**
	 * A new view object is created on every click, and its reference replaces the one in
	 * magnetMapView.
	 */
	protected void initFieldMap(Composite workArea) {
		magnetMapView = new MagnetFieldMapView();
		magnetMapView.createPartView(workArea);
	}


	private void initConfigure(Composite workArea) 
	{
		magneticConfigView = new MagneticConfigView(workArea);
	}
	
	protected void initMagnetcenter(Composite workArea)
	{
		magnetMapView = new MagnetCenterMapView();
		magnetMapView.createPartView(workArea);
	}
	
	protected void initCalibrationPhase(Composite workArea)
	{
		magnetMapView = new MagnetPhaseMapView();
		magnetMapView.createPartView(workArea);
	}
	
	/**
	 * The analysis view builds its widgets into workArea from its constructor.
	 */
	protected void MagneticAnalysis(Composite workArea)
	{
		magneticAnalysisView = new MagneticAnalysisView(workArea);
	}

	/**
	 * Empties workArea by disposing every child, and first the direct children of any composite
	 * child; an empty area is left untouched. SWT's getChildren returns a new array, so disposing
	 * while looping over it does not skip entries.
	 */
	private void ToggleControlSaveParameters(Composite workArea)
	{
		Control[] children = workArea.getChildren();
		for (Control c : children) {
			if(c instanceof Composite)
			{
				Control[] children2 = ((Composite) c).getChildren();
				for (Control control : children2)
				{
					control.dispose();
				}
			}
			c.dispose();
		}
	}
	

	/**
	 * Relies on the nesting built in createPartControl: workArea sits in the content composite,
	 * which sits in the ScrolledComposite. The cast throws ClassCastException if workArea is
	 * placed anywhere else.
	 */
	private void updateMinSize(Composite workArea) {
		Composite content = workArea.getParent();
		((ScrolledComposite) content.getParent()).setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {
	}

	/**
	 * Initialize the toolbar.
	 */
	private void initializeToolBar() {
		IToolBarManager toolbarManager = getViewSite().getActionBars().getToolBarManager();
	}

	/**
	 * Initialize the menu.
	 */
	private void initializeMenu() {
		IMenuManager menuManager = getViewSite().getActionBars().getMenuManager();
	}

	@Override
	public void setFocus() {
	}
	

	/**
	 * Shows the imported file's path as the tooltip when the import manager has one; otherwise
	 * falls back to the default tooltip.
	 */
	@Override
	public String getTitleToolTip() {
		String projectPath = ImportMagneticManager.getInstance().getFilePath();
		if (projectPath != null)
			return projectPath;
		return super.getTitleToolTip();
	}

	/**
	 * The experiment is stopped only when the global system status equals 19. The shared data is
	 * cleared before super.dispose runs.
	 */
	@Override
	public void dispose() {
		int currstatus = NmrGlobal.getInstance().getSysStatus();
		if( currstatus == 19){
			MapperManager.getInstance().stopCurrentExp();
		} 
		instance.clear();
		super.dispose();
	}
	


}
