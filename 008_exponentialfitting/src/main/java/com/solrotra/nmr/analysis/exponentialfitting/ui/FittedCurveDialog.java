/*
 * Shows the results of an exponential relaxation or diffusion fit in a modal dialog. Each fitted
 * element gets one point-only series of measured data and one line series of the fitted curve, and
 * only the selected element's pair is visible at a time. The left side has a text report and four
 * buttons that step through the elements. The right side has the chart with a result label laid
 * over it or beside it. Every move between elements goes through refreshLineFitShow, which updates
 * the chart, label, layout and text groups in that order.
 */
package com.solrotra.nmr.analysis.exponentialfitting.ui;

import com.solrotra.nmr.analysis.exponentialfitting.constant.FittingType;
import com.solrotra.nmr.analysis.exponentialfitting.model.FitElement;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.ColorUtils;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.common.utils.FormatUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swtchart.Chart;
import org.eclipse.swtchart.IAxisTick;
import org.eclipse.swtchart.ILineSeries;
import org.eclipse.swtchart.ISeries;
import org.eclipse.swtchart.LineStyle;
import org.eclipse.swtchart.Range;
import org.eclipse.swtchart.internal.series.LineSeries;
import org.eclipse.swtchart.internal.series.Series;

public class FittedCurveDialog extends Dialog{

	/**
	 * Each index here matches the same index in linesRealInChart, linesFitInChart and
	 * lineIndexForShow.
	 */
	private List<FitElement> fitElements = null;
	private FittingType fitType = FittingType.T1;
	
	/**
	 * The color palette shared by the series and the result label. Both pick index modulo the
	 * palette length, so the label text always matches the color of the visible curve.
	 */
	private Color[] lineColor = ColorUtils.displayColors;
	/**
	 * True puts the result label over the chart ("internal" display). False gives the label its
	 * own column on the right and widens the dialog. The context-menu action toggles it and
	 * reopens the dialog.
	 */
	private boolean inFlag = true;
	/**
	 * These two FormData instances are reused. refreshFormData rewrites their attachments in
	 * place, and they are then reassigned as layout data before each relayout.
	 */
	private FormData chartFormData = new FormData();
	private FormData labelFormData = new FormData();
	
	private Group peakContentComp = null;
	private Group fitResultComp = null;
	private Label resultLabel = null;
	private Composite labelComp = null;
	private Composite chartComp = null;
	/**
	 * Parallel lists holding one entry per element of fitElements. A failed fit gets null in both
	 * lists, so index positions stay aligned with fitElements.
	 */
	private List<ILineSeries> linesRealInChart = new ArrayList<ILineSeries>();
	private List<ILineSeries> linesFitInChart = new ArrayList<ILineSeries>();
	
	/**
	 * The index of the element now shown. The navigation buttons keep it within 0 to size-1.
	 */
	private int lineIndexForShow = 0;
	
	private Chart chart = null;
	
	public FittedCurveDialog(Shell parentShell, List<FitElement> fitElements, FittingType fitType) {
		
		super(parentShell);
		// The trim style makes the shell resizable with title-bar controls. APPLICATION_MODAL
		// blocks the other windows of the application while the dialog is open.
		setShellStyle(SWT.SHELL_TRIM | SWT.BORDER | SWT.APPLICATION_MODAL | getDefaultOrientation());
		this.fitElements = fitElements;
		this.fitType = fitType;
	}

	public void setFitElements(List<FitElement> fitElements){
		this.fitElements = fitElements;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		
		super.configureShell(newShell);
		newShell.setText("Fitting Result");
	}

	/**
	 * The width depends on the display mode. External mode is 400 pixels wider to make room for
	 * the label column beside the chart.
	 */
	protected Point getInitialSize() {
		if(inFlag){
			return new Point(1200, 600);
		}else{
			return new Point(1600, 600);
		}
	}
	
	/**
	 * Returning null leaves the dialog with no OK/Cancel button row. It is closed only through the
	 * shell.
	 */
	@Override
	protected Control createButtonBar(Composite parent){
		
		return null;
	}
	
	/**
	 * Builds the left report panel first and the right chart panel second. The chart series must
	 * exist before refreshLineFitShow runs at the end, because that method reads the series lists.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		
		initializeDialogUnits(parent);
		
		Composite composite = (Composite)super.createDialogArea(parent);		
		composite.setLayout(new FillLayout());
		composite.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));
		
		SashForm sashForm = new SashForm(composite, SWT.HORIZONTAL | SWT.TRANSPARENT);
		sashForm.setBackgroundMode(SWT.INHERIT_FORCE);
		sashForm.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));
		
		// left composite: text information
		Composite textGroupComp = new Composite(sashForm, SWT.NONE);

		GridLayout textGroupCompLayout = new GridLayout();
		textGroupCompLayout.marginWidth = 0;
		textGroupCompLayout.marginLeft = 5;
		textGroupComp.setLayout(textGroupCompLayout);
		
		Group textGroup = new Group(textGroupComp, SWT.NONE);
		textGroup.setText("Brief Report");
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL 
				| GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
		textGroup.setLayoutData(gridData);
		textGroup.setFont(ResourcesBuffer.changeFontStyle(textGroup.getFont(), SWT.BOLD));
		GridLayout textGroupLayout = new GridLayout();
		textGroupLayout.verticalSpacing = 8;
		textGroupLayout.marginWidth = 10;
		textGroup.setLayout(textGroupLayout);
		
		createText(textGroup);
		
		Composite btnComp = new Composite(textGroupComp, SWT.NONE);
		btnComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout btnCompLayout = new GridLayout(4, true);
		btnCompLayout.horizontalSpacing = 0;
		btnCompLayout.marginWidth = 0;
		btnComp.setLayout(btnCompLayout);
		
		createButtons(btnComp);
		
		// right composite: plot drawing
		Composite graphicsComp = new Composite(sashForm, SWT.NONE);
		graphicsComp.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));
		graphicsComp.setLayout(new FormLayout());
		
		labelComp = new Composite(graphicsComp, SWT.TRANSPARENT);
		labelComp.setBackgroundMode(SWT.INHERIT_FORCE);
		// The label text is filled in here, before the chart exists. That lets its preferred size
		// be measured on the next line and used to place it.
		createLabels(labelComp, fitType);
		labelComp.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));
		Point labelsize = labelComp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		
		chartComp = new Composite(graphicsComp, SWT.NONE);
		chartComp.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));
		creatChart(chartComp, fitType);
		
		// Sets the attachments of both FormData objects for the current mode and fit type, using
		// the measured label size.
		refreshFormData(inFlag, fitType, labelsize);
		
		labelComp.setLayoutData(labelFormData);
		chartComp.setLayoutData(chartFormData);
		
		// The report gets 30% of the width and the chart 70%.
		sashForm.setWeights(new int[] { 3, 7 });

		// Shows only the series for lineIndexForShow and fills the per-element text groups for
		// that element.
		refreshLineFitShow();
		return composite;
	}

	/**
	 * The title and the data-type and peak-type lines come only from the first element. The two
	 * groups created below are rebuilt later for whichever element is selected. With no elements
	 * the panel stays empty, and peakContentComp and fitResultComp stay null.
	 */
	private void createText(Composite parent){
		
		if(parent == null || parent.isDisposed() || fitElements == null || fitElements.isEmpty()){
			return;
		}
		
		// title
		SWTUtils.addLabel(parent, fitType.getType()+": "+fitType.getFunction(), 
				new GridData(GridData.FILL, GridData.FILL, true, false));
		
		// fitting data type
		String dataType = (fitElements.get(0).getFitDataType() == null) ? "" : fitElements.get(0).getFitDataType();
		// Only the exact value "Peak" is shown as Intensity. Any other value, including the empty
		// string that replaces null, is shown as Integration.
		String dataTypeString = dataType.equals("Peak") ? "Intensity" : "Integration";
		SWTUtils.addLabel(parent, "Fitting Type: "+dataTypeString, 
				new GridData(GridData.FILL, GridData.FILL, true, false));
		
		// peak content 
		String peakType = (fitElements.get(0).getPeakType() == null) ? "" : fitElements.get(0).getPeakType();
		SWTUtils.addLabel(parent, "Peak Type: "+peakType, 
				new GridData(GridData.FILL, GridData.FILL, true, false));
		peakContentComp = new Group(parent, SWT.NONE);
		peakContentComp.setText("Current "+peakType);
		peakContentComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		peakContentComp.setFont(ResourcesBuffer.changeFontStyle(peakContentComp.getFont(), SWT.BOLD));
		GridLayout compLayout = new GridLayout();
		peakContentComp.setLayout(compLayout);
		createPeakContentWidget(peakContentComp, fitElements.get(0));
	
		// fit result
		fitResultComp = new Group(parent, SWT.NONE);
		fitResultComp.setText("Fitting Result");
		fitResultComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fitResultComp.setFont(ResourcesBuffer.changeFontStyle(fitResultComp.getFont(), SWT.BOLD));
		GridLayout compLayout2 = new GridLayout();
		fitResultComp.setLayout(compLayout2);
		createFitResultWidget(fitResultComp, fitElements.get(0));
		
	}
	
	/**
	 * The four buttons, in grid order, are: first, previous, next, last. Each updates
	 * lineIndexForShow and calls refreshLineFitShow. Previous and next do nothing at either end of
	 * the list.
	 */
	private void createButtons(Composite parent){
		
		if(parent == null || parent.isDisposed()){
			return;
		}
		
		// four buttons: first, previous, next, last
		String imagePath = "/resource/icons/";
		String[] images = new String[]{"leftAll_25.png", "left1_25.png", 
				"right1_25.png", "rightAll_25.png"};
		
		Button leftAll = new Button(parent, SWT.PUSH);
		leftAll.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		leftAll.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", imagePath+images[0]));
		leftAll.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(fitElements.isEmpty()) return;
				lineIndexForShow = 0;
				refreshLineFitShow();
			}
		});
		
		Button left1 = new Button(parent, SWT.PUSH);
		left1.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		left1.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", imagePath+images[1]));
		left1.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(lineIndexForShow <= 0) return;
				lineIndexForShow--;
				refreshLineFitShow();
			}
		});
		
		Button right1 = new Button(parent, SWT.PUSH);
		right1.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		right1.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", imagePath+images[2]));
		right1.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With an empty list, size-1 is -1 and the index is 0, so this guard already stops
				// the step.
				if(lineIndexForShow >= fitElements.size()-1) return;
				lineIndexForShow++;
				refreshLineFitShow();
			}
		});
		
		Button rightAll = new Button(parent, SWT.PUSH);
		rightAll.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		rightAll.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", imagePath+images[3]));
		rightAll.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(fitElements.isEmpty()) return;
				lineIndexForShow = fitElements.size()-1;
				refreshLineFitShow();
			}
		});
			
	}

	/**
	 * Disposes the old children and adds labels for the given element. A Multiplet shows its index
	 * and its x range. A Peak shows only its first peak position. Any other peak type leaves the
	 * group empty.
	 */
	private void createPeakContentWidget(Composite parent, FitElement fitElement){
		
		if(parent == null || parent.isDisposed() || fitElement == null) return;
		
		// clear all widgets in this composite
		clearWidgets(parent);
		
		// create multiplet or peak content label
		String peakType = fitElement.getPeakType();
		if(peakType == null) return;
		
		if(peakType.equals("Multiplet")){
			
			int multipletIndex = fitElement.getMultipletIndex();
			SWTUtils.addLabel(parent, "Index: "+multipletIndex, 
					new GridData(GridData.FILL, GridData.FILL, true, false));
			
			String xunit = fitElement.getXunit();
			String rangeStart = FormatUtil.doubleToString(Double.valueOf(fitElement.getRangeStart()), 3);
			String rangeEnd = FormatUtil.doubleToString(Double.valueOf(fitElement.getRangeEnd()), 3);
			String content = "Range: ["+rangeStart+xunit+","+rangeEnd+xunit+"]  ";
			SWTUtils.addLabel(parent, content,
					new GridData(GridData.FILL, GridData.FILL, true, false));
			
		}else if(peakType.equals("Peak")){
			
			double[] peakPosition = fitElement.getPeakPosition();
			// An empty or null position array returns before relayout. The group is then left with
			// no children.
			if(peakPosition == null || peakPosition.length == 0) return;
			String peakPosi = FormatUtil.doubleToString(Double.valueOf(peakPosition[0]), 3);
			String peakInfo = "Peak Position: "+peakPosi+" "+fitElement.getXunit();
			SWTUtils.addLabel(parent, peakInfo,
					new GridData(GridData.FILL, GridData.FILL, true, false));
		}
		// The parent is laid out as well as the group, because the group's height changes with its
		// number of labels.
		parent.layout();
		parent.getParent().layout();
	}
	
	/**
	 * Parameter layout depends on the fit type. T1 needs exactly 4 values and T2 exactly 3. For
	 * both, the time constant is second to last and its error is last. Dosy needs exactly 3 values
	 * and shows the first two. Any other count leaves the group empty.
	 */
	private void createFitResultWidget(Composite parent, FitElement fitElement){
		
		if(parent == null || parent.isDisposed() || fitElement == null) return;

		clearWidgets(parent);
		
		if(fitType == null) return;
		
		// T1: 4 parameters, T2: 3 parameters, the last two being [T, error];
		// Dosy: 3 parameters starting with [I0, Diff]
		double[] fitParas = fitElement.getFitParas();
		if(fitParas == null || fitParas.length < 3){
			return;
		}
		
		if(fitType.equals(FittingType.T1)){
			
			if(fitParas.length != 4) return;
			String t1 = FormatUtil.doubleToString(Double.valueOf(fitParas[fitParas.length-2]), 3);
			
			String content1 = "T1 = "+t1+" s";
			SWTUtils.addLabel(parent, content1, 
					new GridData(GridData.FILL, GridData.FILL, true, false));
			
			// The error is formatted, parsed back, and compared with the true value. If the text
			// is lower by more than 1e-6, 0.001 is added before reformatting, so the shown error
			// is not below the computed one. For example, if 0.01234 formats as "0.012", the gap
			// of 0.00034 raises it to 0.013.
			String error = FormatUtil.doubleToString(Double.valueOf(fitParas[fitParas.length-1]), 3);
			float err = Float.valueOf(error);
			if(fitParas[fitParas.length-1]-err>1e-6){
				err = (float) (err+1e-3);
				error = FormatUtil.doubleToString(Double.valueOf(err), 3);
			}
			String content2 = "Error = "+error+" s";
			SWTUtils.addLabel(parent, content2,
					new GridData(GridData.FILL, GridData.FILL, true, false));
			
		}else if(fitType.equals(FittingType.T2)){
			
			if(fitParas.length != 3) return;
			String t2 = FormatUtil.doubleToString(Double.valueOf(fitParas[fitParas.length-2]), 3);
			
			String content1 = "T2 = "+t2+" s";
			SWTUtils.addLabel(parent, content1, 
					new GridData(GridData.FILL, GridData.FILL, true, false));
			
			String error = FormatUtil.doubleToString(Double.valueOf(fitParas[fitParas.length-1]), 3);
			float err = Float.valueOf(error);
			if(fitParas[fitParas.length-1]-err>1e-6){
				err = (float) (err+1e-3);
				error = FormatUtil.doubleToString(Double.valueOf(err), 3);
			}
			String content2 = "Error = "+error+" s";
			SWTUtils.addLabel(parent, content2,
					new GridData(GridData.FILL, GridData.FILL, true, false));
		}else if(fitType.equals(FittingType.Dosy)){
			
			if(fitParas.length != 3) return;
			// The Dosy values are shown in scientific notation, with three decimals in the
			// mantissa.
			String i0 = FormatUtil.doubleToString(Double.valueOf(fitParas[0]), "0.000E0");
			String content2 = "I[0] = "+i0;
			SWTUtils.addLabel(parent, content2, 
					new GridData(GridData.FILL, GridData.FILL, true, false));
			
			String diffusion = FormatUtil.doubleToString(Double.valueOf(fitParas[1]), "0.000E0");
			String content1 = "Diff Coe. = "+diffusion+"m\u00B2/s";
			SWTUtils.addLabel(parent, content1,
					new GridData(GridData.FILL, GridData.FILL, true, false));	
		}
		parent.layout();
		parent.getParent().layout();
	}
	
	/**
	 * The child array is taken before the loop so that disposing each control does not shift what
	 * is iterated.
	 */
	private void clearWidgets(Composite parent){
		
		if(parent == null) return;
		Control[] childControls = parent.getChildren();
		int childrenNum = parent.getChildren().length;
		for(int i=0; i<childrenNum; i++){
			childControls[i].dispose();
		}
	}
	
	private void createLabels(Composite parent, FittingType fitType) {
		
		parent.setLayout(new GridLayout(1, false));
		
		Font font = ResourcesBuffer.getFont("Times New Roman", 14, SWT.NORMAL);
		
		resultLabel = new Label(parent, 37);
		resultLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		refreshLabelContent();
		
		resultLabel.setFont(font);
	}
	
	/**
	 * Builds the one-line summary for the selected element and colors it like its curve. It
	 * returns without changing the text when the index is out of range or the element is null or
	 * not fitted. A Multiplet shows its x range. Every other peak type shows its first peak
	 * position in brackets.
	 */
	private void refreshLabelContent(){
		
		if(fitElements == null || fitElements.isEmpty()) return;
		
		if(lineIndexForShow < 0 || lineIndexForShow >= fitElements.size()) return;
		
		FitElement elementToShow = fitElements.get(lineIndexForShow);
		if(elementToShow == null || !elementToShow.isFitSuccess()) return;
		
		String content = "";
		double[] fitParas = elementToShow.getFitParas();
		String positionContent = null;
		String xunit = elementToShow.getXunit();
		if("Multiplet".equals(elementToShow.getPeakType())){
			String rangeStart = FormatUtil.doubleToString(Double.valueOf(elementToShow.getRangeStart()), 3);
			String rangeEnd = FormatUtil.doubleToString(Double.valueOf(elementToShow.getRangeEnd()), 3);
			positionContent = "["+rangeStart+xunit+","+rangeEnd+xunit+"]";
		}else{
			String peakPosition = FormatUtil.doubleToString(Double.valueOf(elementToShow.getPeakPosition()[0]), 3);
			positionContent = "[ "+peakPosition+xunit+" ]";
		}
		
		// T1 and T2 share one format: position, the element's own fit type name, then value ±
		// error in seconds. The error uses the same round-up rule as the text groups.
		if(fitType == FittingType.T1 || fitType == FittingType.T2){
			String T = FormatUtil.doubleToString(Double.valueOf(fitParas[fitParas.length-2]), 3);
			String error = FormatUtil.doubleToString(Double.valueOf(fitParas[fitParas.length-1]), 3);
			float err = Float.valueOf(error);
			if(fitParas[fitParas.length-1]-err>1e-6){
				err = (float) (err+1e-3);
				error = FormatUtil.doubleToString(Double.valueOf(err), 3);
			}
			
			content = positionContent+"  "+elementToShow.getFittingType().getType()+"="+T+"\u00B1"+error+" s";
		}else if(fitType == FittingType.Dosy){
			String d = FormatUtil.doubleToString(Double.valueOf(fitParas[1]), "0.000E0");
			content = positionContent+"  Diffusion coefficient = "+d+"m\u00B2/s";
		}
		
		resultLabel.setText(content);
		resultLabel.setForeground(lineColor[lineIndexForShow%lineColor.length]);
	}
	
	/**
	 * Creates the chart and all series up front, one pair per successful fit, each named with its
	 * element index. Visibility is switched later, so no series is recreated when stepping through
	 * elements.
	 */
	private void creatChart(Composite parent, FittingType fitType){
		
		parent.setLayout(new GridLayout(1, false));

		chart = new Chart(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		chart.setLayoutData(gridData);
		chart.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));
		
		// title text and legend text
		chart.getTitle().setVisible(false);
		chart.getLegend().setVisible(false);
		// axis
		if(fitType == FittingType.Dosy){
			chart.getAxisSet().getXAxis(0).getTitle().setText("[G/cm]");
		}else{
			chart.getAxisSet().getXAxis(0).getTitle().setText("[s]");
		}
		chart.getAxisSet().getYAxis(0).getTitle().setText("[rel]");
		IAxisTick xTick = chart.getAxisSet().getXAxis(0).getTick();
		IAxisTick yTick = chart.getAxisSet().getYAxis(0).getTick();
		xTick.setForeground(ResourcesBuffer.getSystemColor(SWT.COLOR_BLACK));
		yTick.setForeground(ResourcesBuffer.getSystemColor(SWT.COLOR_BLACK));
		
		// data series
		// real data needs to be a scattered diagram;
		// fitted data should be drawn with a line.
		int i = 0;
		linesRealInChart.clear();
		linesFitInChart.clear();
		for (FitElement fitElement : fitElements) {
			// Failed fits still advance i and add null placeholders. This keeps the series name
			// suffix and list positions equal to the element index.
			if(!fitElement.isFitSuccess()) {linesRealInChart.add(null); linesFitInChart.add(null); i++; continue;}
			
			createLineSeries(i, chart, fitElement, fitType);
			i++;
		}
		
		// fit the axis ranges to the line shown first
		setAxisRange(chart, lineIndexForShow);
		
		// Actions of MenuManager
		final MenuManager menuManager = new MenuManager();
		// The menu is emptied and rebuilt each time it opens. This lets the action label come from
		// getActionName and reflect the current mode.
		menuManager.setRemoveAllWhenShown(true); 
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				menuManager.add(new Action(getActionName()) {
					@Override
					public void run(){
						// Toggles the mode and reopens the dialog. open() rebuilds the whole
						// dialog area, so the new size from getInitialSize and the new attachments
						// from refreshFormData take effect. lineIndexForShow is kept, so the same
						// element is shown after reopening.
						inFlag = !inFlag;
						close();
						open();
					}
				});
			}
		});
		Control plotAreaControl = chart.getPlotArea().getControl();
		Menu menu = menuManager.createContextMenu(plotAreaControl);
		plotAreaControl.setMenu(menu);
	}
	
	/**
	 * The measured points are drawn as symbols with no connecting line. The fitted curve is drawn
	 * as an antialiased line with no symbols. Both use the palette color at index modulo palette
	 * size.
	 */
	private void createLineSeries(int index, Chart chart, FitElement fitElement, FittingType fitType){
		
		Color color = lineColor[index % lineColor.length];
		double[] x = fitElement.getValidData(fitElement.getX());
		double[] yReal = fitElement.getValidData(fitElement.getY());
		
		ILineSeries lineReal = (ILineSeries) chart.getSeriesSet()
				.createSeries(ISeries.SeriesType.LINE, "real_"+String.valueOf(index));
		lineReal.setXSeries(x);
		lineReal.setYSeries(yReal);
		lineReal.setLineStyle(LineStyle.NONE);
		lineReal.setSymbolColor(color);
		linesRealInChart.add(lineReal);
		
		ILineSeries lineFit = (ILineSeries) chart.getSeriesSet()
				.createSeries(ISeries.SeriesType.LINE, "fit_"+String.valueOf(index));
		// The curve span runs from the first to the last raw x value, not from the filtered values
		// used for the points.
		int pointNum = 50;
		double[] xShow = new double[pointNum];
		double[] xReal = fitElement.getX();
		double xMin = xReal[0];
		double xMax = xReal[xReal.length-1];

		if(fitType == FittingType.Dosy){
			double step = 0.001;
			// Dosy samples at a fixed 0.001 step, not at 50 points. Below xMax 1 the count is
			// (xMax-xMin)/step, starting from xMin. Example: xMin 0, xMax 0.5 gives 500 points.
			if(xMax < 1){
				pointNum = (int) ((xMax-xMin)/step);
			}else{
				pointNum = (int) ((xMax-xMin)/step) + 1;
			}
			
			xShow = new double[pointNum];
			for(int i=0; i<pointNum; i++){
				xShow[i] = xMin+step*i;
			}
		}else{
			// The non-Dosy curve uses 50 evenly spaced samples with both ends included. For
			// example, xMin 0 and xMax 4.9 give a step of 0.1, with the last sample at 4.9.
			for(int i=0; i<pointNum; i++){
				xShow[i] = xMin + (xMax-xMin)/(pointNum-1)*i;
			}
		}
		// The y values of the fitted curve come from the element's own model, evaluated at each
		// sample x.
		double[] yShow = fitElement.calYFit(xShow);
		lineFit.setXSeries(xShow);
		lineFit.setYSeries(yShow);
		lineFit.setSymbolType(ILineSeries.PlotSymbolType.NONE);
		lineFit.setAntialias(SWT.ON);
		lineFit.setLineColor(color);
		linesFitInChart.add(lineFit);
	}
	
	/**
	 * Hides every existing series pair, then shows the selected pair. It then fits the axes,
	 * updates the label, recomputes the label and chart placement for the new label size, and
	 * rebuilds both text groups. If the selected element has no series, everything stays hidden
	 * and the label and text groups keep their previous content.
	 */
	private void refreshLineFitShow(){

		for(int i=0; i<linesFitInChart.size(); i++){
			if(linesRealInChart.get(i) == null) continue;
			linesRealInChart.get(i).setVisible(false);
			linesFitInChart.get(i).setVisible(false);
		}
		
		// Null placeholders for failed fits end the refresh here, so the casts and ranges used
		// later always act on real series.
		if(lineIndexForShow < 0 || lineIndexForShow >= linesFitInChart.size() || linesFitInChart.get(lineIndexForShow) == null) return;
		
		linesRealInChart.get(lineIndexForShow).setVisible(true);
		linesFitInChart.get(lineIndexForShow).setVisible(true);
		
		setAxisRange(chart, lineIndexForShow);
		
		chart.redraw();
		
		refreshLabelContent();
		// The label is measured again after its text changes, because its width decides its
		// attachment offsets and, in external mode, the chart's right edge.
		Point labelsize = labelComp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		refreshFormData(inFlag, fitType, labelsize);
		labelComp.setLayoutData(labelFormData);
		chartComp.setLayoutData(chartFormData);
		chartComp.getParent().layout();
		
		createPeakContentWidget(peakContentComp, fitElements.get(lineIndexForShow));
		createFitResultWidget(fitResultComp, fitElements.get(lineIndexForShow));
	}
	
	/**
	 * Sets the axes to the union of the measured and fitted ranges for one element. x gets a fixed
	 * margin of 2 units on each side. y gets 1% of its span below and 10% above. For example, y
	 * from 0 to 1 becomes -0.01 to 1.1. If either span is zero, the axes are left unchanged.
	 */
	private void setAxisRange(Chart chart, int lineIndexForShow){
	
		if(lineIndexForShow >= linesRealInChart.size() || lineIndexForShow < 0){
			NmrDPLog.proLogger().error("Line Index is out of range.");
			return;
		}
		if(linesRealInChart.get(lineIndexForShow) == null) return;
		
		double xRealMin = 0, xRealMax = 0, yRealMin = 0, yRealMax = 0;
		double xFitMin = 0, xFitMax = 0, yFitMin = 0, yFitMax = 0;		
		
		Range xRealRange = ((LineSeries)linesRealInChart.get(lineIndexForShow)).getXRange();
		xRealMin = xRealRange.lower;
		xRealMax = xRealRange.upper;
		
		Range yRealRange = ((Series)linesRealInChart.get(lineIndexForShow)).getYRange();
		yRealMin = yRealRange.lower;
		yRealMax = yRealRange.upper;
		
		Range xFitRange = ((LineSeries)linesFitInChart.get(lineIndexForShow)).getXRange();
		xFitMin = xFitRange.lower;
		xFitMax = xFitRange.upper;
		
		Range yFitRange = ((Series)linesFitInChart.get(lineIndexForShow)).getYRange();
		yFitMin = yFitRange.lower;
		yFitMax = yFitRange.upper;

		double xMax = Math.max(xFitMax, xRealMax);
		double xMin = Math.min(xFitMin, xRealMin);
		double yMax = Math.max(yFitMax, yRealMax);
		double yMin = Math.min(yFitMin, yRealMin);
		
		if(Double.compare(xMax, xMin) != 0 && Double.compare(yMax, yMin) != 0){
			chart.getAxisSet().getXAxis(0).setRange(new Range(xMin-2, xMax+2));
			chart.getAxisSet().getYAxis(0).setRange(new Range(yMin-(yMax-yMin)/100, yMax+(yMax-yMin)/10));
		}
		
	}
	
	/**
	 * In internal mode the chart fills the whole panel and the label floats over it, 20 pixels
	 * from the right edge. For T1 the label's bottom sits 100 pixels above the panel bottom. For
	 * T2 and Dosy its top sits 20 pixels below the panel top. For example, a 300x25 label for T1
	 * spans 320 to 20 pixels from the right and 125 to 100 from the bottom. In external mode the
	 * label takes a full-height strip as wide as itself, and the chart stops at that strip.
	 */
	private void refreshFormData(boolean in, FittingType fitType, Point labelsize){

		if(in){
			chartFormData.top = new FormAttachment(0);
			chartFormData.bottom = new FormAttachment(100);
			chartFormData.left = new FormAttachment(0);
			chartFormData.right = new FormAttachment(100);
			
			if(fitType == FittingType.T1){
				labelFormData.top = new FormAttachment(100, -labelsize.y-100);
				labelFormData.bottom = new FormAttachment(100, -100);
				labelFormData.left = new FormAttachment(100, -labelsize.x-20);
				labelFormData.right = new FormAttachment(100, -20);
			}else if(fitType == FittingType.T2 || fitType == FittingType.Dosy){
				labelFormData.top = new FormAttachment(0, 20);
				labelFormData.bottom = new FormAttachment(0, labelsize.y+20);
				labelFormData.left = new FormAttachment(100, -labelsize.x-20);
				labelFormData.right = new FormAttachment(100, -20);
			}
			
		}else{
			chartFormData.top = new FormAttachment(0);
			chartFormData.bottom = new FormAttachment(100);
			chartFormData.left = new FormAttachment(0);
			chartFormData.right = new FormAttachment(100, -labelsize.x);
			
			labelFormData.top = new FormAttachment(0);
			labelFormData.bottom = new FormAttachment(100);
			labelFormData.left = new FormAttachment(100, -labelsize.x);
			labelFormData.right = new FormAttachment(100);
		}
		
	}
	
	/**
	 * Returns the text for the context-menu action. The name is the mode the dialog will switch
	 * to, the opposite of the current one.
	 */
	String getActionName(){
		if(inFlag){
			return "External Display";
		}else{
			return "Internal Display";
		}
	}
	
	/**
	 * The chart is disposed and cleared before the shell closes. A later open() from the menu
	 * action then builds a fresh chart.
	 */
	@Override
	public boolean close(){
		
		if(chart != null && !chart.isDisposed()){
			chart.dispose();
			chart = null;
		}
		
		return super.close();
	}
	
}
