/*
 * Presents an Eclipse view for 3D gradient shimming: a top form for nucleus, phase code, field-map
 * source, shim channels, before and after coil sets, evaluation method and auto lock, and a bottom
 * area that shows either a two-line chart or two side-by-side gray grids. Form actions mostly
 * write into the SmartShim3DParamManager singleton or send requests through SmartShim3DManager.
 * Replies come back through handleHttpData for codes 88, 89 and 96, and through the
 * SmartShim3DDataListener installed by addChartDataListener. HTTP replies and preference or
 * make-map notifications are moved onto the UI thread with asyncExec before any widget is touched.
 * createPartControl must build both halves before init fills them, and the registrations made in
 * the constructor and init are undone in dispose.
 */
package com.solrotra.nmr.instrument.smartshim3d.view;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.smartshim3d.Activator;
import com.solrotra.nmr.instrument.smartshim3d.exp.SmartShim3DManager;
import com.solrotra.nmr.instrument.smartshim3d.language.Messages;
import com.solrotra.nmr.instrument.smartshim3d.param.SmartShim3DParamManager;
import com.solrotra.nmr.instrument.smartshim3d.param.SmartShim3DParamUtil;
import com.solrotra.nmr.instrument.smartshim3d.pref.SmartShim3DPrefManage;
import com.solrotra.nmr.instrument.smartshim3d.pref.SmartShim3DPrefUtil;
import com.solrotra.nmr.instrument.smartshim3d.pref.listener.SmartShim3DPrefPageListener;
import com.solrotra.nmr.instrument.smartshim3d.view.dialog.MakeMapParamsDialog;
import com.solrotra.nmr.instrument.smartshim3d.view.dialog.SelectFieldMapDialog;
import com.solrotra.nmr.instrument.smartshim3d.view.dialog.ShimParamsNewDialog;
import com.solrotra.nmr.instrument.smartshim3d.view.dialog.SmartShim3DChannelEditDialog;
import com.solrotra.nmr.instrument.smartshim3d.view.dialog.SmartShim3DWizardDialog;
import com.solrotra.nmr.instrument.smartshim3d.view.dialog.SmartShimMapWizard;
import com.solrotra.nmr.instrument.smartshim3d.view.listener.ISmartShim3DIsMakeMapListener;
import com.solrotra.nmr.instrument.smartshim3d.view.listener.SmartShim3DDataListener;
import com.solrotra.nmr.logging.LoggerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.swtchart.Chart;
import org.swtchart.IAxis;
import org.swtchart.ILineSeries;
import org.swtchart.ISeries;
import org.swtchart.Range;

/**
 * 3D Smart Shimming View
 * 
 */
public class SmartShim3DView extends ViewPart implements PropertyChangeListener,
		ISmartShim3DIsMakeMapListener, SmartShim3DPrefPageListener,
		IHttpDataListener {
	private static Logger log = LoggerFactory.getLogger(SmartShim3DView.class);
	public static final String ID = "com.solrotra.nmr.instrument.smartshim3d.view";

	private Text channelsText = null;
	private Text filedMapDir = null;
	private Button radioFiledMap = null;
	private Button radioMakeMap = null;
	private Button btnSettings = null;
	private Button btnAutoLock = null;
	private Button showWorkspace = null;
	private Combo befCombo = null;
	private Combo evaluatecombo = null;
	private Combo aftCombo = null;
	/**
	 * Static, so the value is shared by every instance of this view and kept across closing and
	 * reopening it while the class stays loaded. It starts true, is reset to true when a map is
	 * chosen through code 88 or the make-map status changes, and takes the dialog's value when
	 * MakeMapParamsDialog or ShimParamsNewDialog is confirmed.
	 */
	private static boolean isOptParam = true;
	/**
	 * Fixed items of the evaluation combo, set in init; the selected text is stored with
	 * setEvalMethod.
	 */
	private String[] evaluates = new String[] { "LockLevel", "FIDArea" };

	private Chart chart = null;
	private IAxis xAxis = null;
	private IAxis yAxis = null;
	private ILineSeries befLine = null;
	private ILineSeries aftLine = null;

	private Canvas canvas = null;
	private Composite comp = null;
	/**
	 * Gray grid for the canvas, built by getColor from a data update whose type is not 0. The view
	 * owns these Color objects, so they are disposed before being replaced and again in dispose;
	 * while either grid is null the paint listener draws nothing.
	 */
	private Color[][] befData = null;
	private Color[][] aftData = null;
	private Combo nuclearComb = null;
	private Combo phaseCodeComb = null;
	private Button btnStart = null;
	private Button btnBrower = null;
	private Button btnShowMap = null;
	private Button btnOther = null;

	/**
	 * Chooses how a code 96 reply is handled: true, set by setMapChannels(), stores the map's
	 * channels without a dialog; false, set by the Settings button in field-map mode, opens
	 * ShimParamsNewDialog. The value stays until the other path changes it.
	 */
	private boolean setMapChannels = false;
	/**
	 * Static like isOptParam; init reloads it from the parameter manager, and a confirmed
	 * MakeMapParamsDialog replaces it.
	 */
	private static boolean optConvcompensate = false;

	/**
	 * Registers for HTTP data, workspace-close and status events and for preference changes before
	 * any widget exists; each registration made here is undone in dispose.
	 */
	public SmartShim3DView() {
		// add http listener
		if (!addHttpListener()) {
			log.error("failed to add http listener");
		}
		// add propertyChangeListener
		NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.workspaceCloseListener, this);
		NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.statusListener, this);
		// dispose passes null here to drop this view as the preference listener.
		SmartShim3DPrefManage.getInstance().setListener(this);
	}

	/**
	 * @applicationName add http listener
	 * 
	 */
	public boolean addHttpListener() {
		// Looks the experiment control service up through the bundle's OSGi context and registers
		// this view for codes 88, 89 and 96, the three codes handleHttpData dispatches on. Returns
		// false with a log entry on the first failure; once a service has been obtained, the later
		// failure paths release it with ungetService.
		if (Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(
				IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return false;
		}
		// get experiment control service
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator
				.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return false;
		}
		// add http data listeners to experiment control service
		if (!expCtrlService.addHttpDataListener(88, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}

		if (!expCtrlService.addHttpDataListener(89, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}

		if (!expCtrlService.addHttpDataListener(96, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}

		// Releases the service use taken by getService; the registrations made above remain with
		// the service.
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}

	/**
	 * @applicationName remove http listener
	 * 
	 */
	public boolean removeHttpListener() {
		// Mirrors addHttpListener, but removeHttpDataListener is called once with the listener
		// alone and no code.
		if (Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(
				IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return false;
		}
		// get experiment control service
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator
				.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return false;
		}
		// remove http data listener from experiment control service
		if (!expCtrlService.removeHttpDataListener(this)) {
			log.error("failed to remove http listener from Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}

	/**
	 * The scrolled composite lets the form scroll once the view is smaller than the minimum size
	 * set below.
	 */
	@Override
	public void createPartControl(Composite parent) {
		ScrolledComposite srolledComposite = new ScrolledComposite(parent,
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		srolledComposite.setAlwaysShowScrollBars(false);
		srolledComposite.setExpandHorizontal(true);
		srolledComposite.setExpandVertical(true);

		// The form is created first and the chart area second, so the vertical sash places the
		// form on top.
		SashForm sashForm = new SashForm(srolledComposite, SWT.VERTICAL);
		creatTopView(sashForm);
		creatBottomView(sashForm);

		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Equal weights split the height evenly between the form and the chart area.
		sashForm.setWeights(new int[] { 1, 1 });
		srolledComposite.setContent(sashForm);
		// The minimum size is the sash's preferred size at this moment; below it the scroll bars
		// appear.
		srolledComposite.setMinSize(sashForm.computeSize(SWT.DEFAULT,
				SWT.DEFAULT));

		// init runs last because it reads and changes widgets in both halves, including the chart
		// and canvas layout data.
		init();
	}

	private void creatBottomView(SashForm sashForm) {
		// One column holds the chart and the canvas stacked; updataLayout excludes one so the
		// other fills the area.
		comp = new Composite(sashForm, SWT.BORDER);
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		comp.setLayout(layout);

		chart = new Chart(comp, SWT.NONE);
		chart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		chart.getLegend().setVisible(false);
		chart.getTitle().setVisible(false);

		// set axis
		xAxis = chart.getAxisSet().getXAxis(0);
		xAxis.getTitle().setVisible(false);
		xAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

		yAxis = chart.getAxisSet().getYAxis(0);
		yAxis.getTitle().setVisible(false);
		yAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

		// Red line for row 0 of type 0 data, blue line for row 1; both get their points in
		// addChartDataListener.
		befLine = (ILineSeries) chart.getSeriesSet().createSeries(ISeries.SeriesType.LINE,
				"Grad Shim 3D2");
		befLine.setSymbolType(ILineSeries.PlotSymbolType.NONE);
		befLine.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		befLine.setLineWidth(3);
		aftLine = (ILineSeries) chart.getSeriesSet().createSeries(ISeries.SeriesType.LINE,
				"Grad Shim 3D");
		aftLine.setSymbolType(ILineSeries.PlotSymbolType.NONE);
		aftLine.setLineColor(Display.getDefault().getSystemColor(
				SWT.COLOR_BLUE));
		aftLine.setLineWidth(3);

		chart.getAxisSet().adjustRange();
		// Installed only after the series and axes exist, because the listener's callbacks write
		// into befLine, aftLine, xAxis and yAxis.
		addChartDataListener();
		chart.redraw();

		canvas = new Canvas(comp, SWT.NONE);
		GridData gd2 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		canvas.setLayoutData(gd2);
		// canvas gui paint listener
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				if (befData == null || aftData == null) {
					log.error("befData or aftData is null");
					return;
				}
				// Row i is drawn at y = 100 + 20 * i and column j at x = 100 + 20 * j; the after
				// grid reuses the before grid's nx and ny.
				int nx = befData[0].length;
				int ny = befData.length;
				int firstPointX = 100;
				int firstPointY = 100;
				int width = 20;
				int height = 20;
				for (int i = 0; i < ny; i++) {
					for (int j = 0; j < nx; j++) {
						e.gc.setBackground(befData[i][j]);
						e.gc.fillRectangle(firstPointX + width * j, firstPointY
								+ height * i, width, height);
					}
				}
				for (int i = 0; i < ny; i++) {
					for (int j = 0; j < nx; j++) {
						e.gc.setBackground(aftData[i][j]);
						e.gc.fillRectangle(firstPointX + nx * width + j * width
								+ 20, firstPointY + height * i, width, height);
					}
				}
			}
		});

		// Starts with the chart included and the canvas excluded; init later hides both until data
		// arrives.
		updataLayout(0);
	}

	/**
	 * Turns a value grid into gray colors of the same shape by scaling each value against the
	 * grid's largest value, with the maximum search starting at 0. For example with max 4.0, a
	 * value of 1.0 gives (int)(0.25 * 255) = 63, so Color(63, 63, 63). If every value is 0 the
	 * division gives NaN, which the int cast turns into 0, so every cell is black. The returned
	 * Colors are new resources the caller disposes, as the data listener and dispose do.
	 */
	protected Color[][] getColor(float[][] data) {
		int x = data.length;
		int y = data[0].length;
		Color[][] color = new Color[x][y];
		float max = 0;
		// find max value
		for (int i = 0; i < x; i++) {
			for (int j = 0; j < y; j++) {
				if (data[i][j] > max) {
					max = data[i][j];
				}
			}
		}
		// fill the color
		for (int i = 0; i < x; i++) {
			for (int j = 0; j < y; j++) {
				int c = (int) ((data[i][j] / max) * 255);
				color[i][j] = new Color(null, c, c, c);
			}
		}
		return color;
	}

	/**
	 * Type 0 includes and shows the chart and excludes the canvas; any other value does the
	 * reverse. Setting exclude takes the hidden control out of the grid layout so the visible one
	 * gets the whole area, and comp.layout() applies the change.
	 */
	private void updataLayout(int type) {
		if (type == 0) {
			((GridData) canvas.getLayoutData()).exclude = true;
			canvas.setVisible(false);
			((GridData) chart.getLayoutData()).exclude = false;
			chart.setVisible(true);
		} else {
			((GridData) chart.getLayoutData()).exclude = true;
			chart.setVisible(false);
			((GridData) canvas.getLayoutData()).exclude = false;
			canvas.setVisible(true);
		}
		comp.layout();
	}

	/**
	 * Five-column grid; the trailing numbers in the comments are column spans, and each row's
	 * spans add up to five so the next control starts a new row.
	 */
	private void creatTopView(SashForm sashForm) {
		Composite composite = new Composite(sashForm, SWT.BORDER);
		GridLayout layout = new GridLayout(5, false);
		layout.marginTop = 10;
		layout.marginLeft = 0;
		layout.marginRight = 10;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);

		Label lblNewLabel = new Label(composite, SWT.CENTER | SWT.SHADOW_OUT);
		// Spans all five columns and two rows, so the first control row starts under it.
		lblNewLabel
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 5,
						2));// 5
		lblNewLabel.setText(Messages.SmartShim3DView_gradshim3d);
		lblNewLabel.setFont(ResourcesBuffer.getFont("Times New Roman", 23,
				SWT.NORMAL));

		Label lblNuclear = new Label(composite, SWT.NONE);
		lblNuclear.setText(Messages.SmartShim3DView_nucleus);
		lblNuclear.setAlignment(SWT.RIGHT);
		lblNuclear.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));// 1
		nuclearComb = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
		nuclearComb.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				2, 1));// 2

		Label lblPhaseCode = new Label(composite, SWT.NONE);
		lblPhaseCode.setText(Messages.SmartShim3DView_phasecode);
		lblPhaseCode.setAlignment(SWT.RIGHT);
		lblPhaseCode.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));// 1
		phaseCodeComb = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
		phaseCodeComb.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));// 1

		radioFiledMap = new Button(composite, SWT.RADIO);
		radioFiledMap.setText(Messages.SmartShim3DView_fieldMap);
		radioFiledMap.setAlignment(SWT.RIGHT);
		radioFiledMap.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));// 1
		// SWT radio buttons send a selection event both to the button being selected and to the
		// one being cleared, so the handler acts only when this one is now selected.
		radioFiledMap.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (radioFiledMap.getSelection()) {
					SmartShim3DParamManager.getInstance().setMakeMap(false);
					// Channels are requested only when a map path is already shown; with an empty
					// field there is nothing to read them from.
					if (!filedMapDir.getText().isEmpty()) {
						setMapChannels();
					}
				}
			}
		});

		filedMapDir = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		filedMapDir.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 4, 1));// 4
		// Fires for every text change, including the setText calls in init, updatePath, the code
		// 88 handler, updateViewParams and the "default" reset in the combo handlers, so each of
		// those also stores the path and, in field-map mode, requests channels.
		filedMapDir.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				SmartShim3DParamManager.getInstance().setCurrFieldMapPath(
						filedMapDir.getText());
				if (radioFiledMap.getSelection()) {
					setMapChannels();
				}
			}
		});

		// Empty first-column cell so the Browse and Show Map buttons line up under the text field.
		Label labelNull = new Label(composite, SWT.NONE);
		labelNull
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		btnBrower = new Button(composite, SWT.NONE);
		btnBrower.setText(Messages.SmartShim3DView_brower);
		btnBrower.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2,
				1));
		btnBrower.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Status 0 is the state the log message calls unconnected, and no request is sent
				// then. The list of map folders comes back as code 88, and handleHttpData opens
				// the selection dialog.
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				if (currstatus == 0) {
					log.error("The operation is invalid in unconnected status.");
					NMRLog.error("The operation is invalid in unconnected status.");
					return;
				}
				String nucleus = nuclearComb.getText();
				String phaseCode = phaseCodeComb.getText();
				SmartShim3DManager.getInstance().askGMap3DDirs(nucleus,
						phaseCode);
			}
		});

		btnShowMap = new Button(composite, SWT.NONE);
		btnShowMap.setText(Messages.SmartShim3DView_showmap);
		btnShowMap.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				2, 1));
		btnShowMap.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same status guard as Browse; the map data comes back as code 89.
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				if (currstatus == 0) {
					log.error("The operation is invalid in unconnected status.");
					NMRLog.error("The operation is invalid in unconnected status.");
					return;
				}
				String nucleus = nuclearComb.getText();
				String phaseCode = phaseCodeComb.getText();
				String mapDir = filedMapDir.getText();
				SmartShim3DManager.getInstance().askGMap3DDatas(nucleus,
						phaseCode, mapDir);

			}
		});

		radioMakeMap = new Button(composite, SWT.RADIO);
		radioMakeMap.setText(Messages.SmartShim3DView_button_makemap);
		radioMakeMap.setAlignment(SWT.RIGHT);
		radioMakeMap.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));// 1
		radioMakeMap.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Acts only on the newly selected radio, for the same reason as the field-map
				// radio above.
				if (radioMakeMap.getSelection()) {
					SmartShim3DParamManager.getInstance().setMakeMap(true);
				}
			}
		});

		showWorkspace = new Button(composite, SWT.CHECK);
		showWorkspace.setText(Messages.SmartShim3DView_btn_showworkspace);
		showWorkspace.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 2, 1));
		// If opening or closing fails, the check mark is put back so it matches the workspace
		// state. propertyChange also clears it when a closeWorkspace event names the gradshim3d
		// file.
		showWorkspace.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (showWorkspace.getSelection()) {
					if (!SmartShim3DManager.getInstance().openOrCloseWorkspace(true)) {
						NMRLog.error(Messages.SmartShim3DManager_Error_Failed_OpenWks);
						showWorkspace.setSelection(false);
					}
				} else {
					if (!SmartShim3DManager.getInstance().openOrCloseWorkspace(false)) {
						NMRLog.error(Messages.SmartShim3DView_Error_Failed_Close_Wks);
						showWorkspace.setSelection(true);
					}
				}
			}
		});

		btnSettings = new Button(composite, SWT.NONE);
		btnSettings.setText(Messages.SmartShim3DView_setParams);
		btnSettings.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				2, 1));
		btnSettings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The permission check comes before either mode's work, so neither branch runs
				// without it.
				if(!UserPermissionsUtil.hasPermissions("3D Smart Shimming Settings")){
					log.error("Do not have the permission to setting 3D smart shimming parameters!");
					MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
					return;
				}
				// In field-map mode the parameters are only requested here; they arrive as code
				// 96, and because setMapChannels is cleared first the handler opens
				// ShimParamsNewDialog instead of storing channels silently.
				if (radioFiledMap.getSelection()) {
					int currstatus = NmrGlobal.getInstance().getSysStatus();
					if (currstatus == 0) {
						log.error("The operation is invalid in unconnected status.");
						NMRLog.error("The operation is invalid in unconnected status.");
						return;
					}
					setMapChannels = false;

					String nucleus = nuclearComb.getText();
					String phaseCode = phaseCodeComb.getText();
					String mapDir = filedMapDir.getText();
					SmartShim3DManager.getInstance().askGMap3DParams(nucleus,
							phaseCode, mapDir);
				}
				if (radioMakeMap.getSelection()) {
					// The dialog opens with the current static flags as its starting choices.
					MakeMapParamsDialog paramDialog = new MakeMapParamsDialog(
							Display.getCurrent().getActiveShell(), isOptParam,
							optConvcompensate);
					int open = paramDialog.open();
					// The dialog's choices are kept only when it is confirmed. The optimize flag below
					// is pushed in either case.
					if (open == Window.OK) {
						isOptParam = paramDialog.isOptParam();
						optConvcompensate = paramDialog.isOptConvcompensate();
					}
					SmartShim3DParamManager.getInstance().setOptimize(isOptParam);
					SmartShim3DParamManager.getInstance().setOptConvcompensate(optConvcompensate);
				}
			}
		});
		Label lblChannels = new Label(composite, SWT.NONE);
		lblChannels.setText(Messages.SmartShim3DView_channels);
		lblChannels.setAlignment(SWT.RIGHT);
		lblChannels.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));// 1
		channelsText = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		channelsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 2, 1));// 2
		btnOther = new Button(composite, SWT.NONE);
		btnOther.setText(Messages.SmartShim3DView_eidt);
		btnOther.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2,
				1));
		btnOther.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog starts from the channel name currently shown.
				SmartShim3DChannelEditDialog dialog = new SmartShim3DChannelEditDialog(
						Display.getCurrent().getActiveShell(), channelsText.getText());
				int openId = dialog.open();
				// On Cancel the text is put back to the stored channel name, because the dialog may
				// have changed what is shown.
				if (openId == Window.OK) {
					String channelname = dialog.getChannelname();
					channelsText.setText(channelname);
					SmartShim3DParamManager.getInstance().setChannelName(channelname);
					// The shim channels are looked up in the channels map by the chosen name and
					// saved to file together with the name.
					SmartShim3DParamManager.getInstance().setShimChannels(
							SmartShim3DParamManager.getInstance().getChannels()
									.get(channelname));
					SmartShim3DParamUtil.saveChannels2File();
				} else if (openId == Window.CANCEL) {
					if (!channelsText.getText().equals(SmartShim3DParamManager.getInstance().getChannelName())) {
						channelsText.setText(SmartShim3DParamManager.getInstance().getChannelName());
					}
				}
			}
		});

		Label lblBefore = new Label(composite, SWT.NONE);
		lblBefore.setText(Messages.SmartShim3DView_before);
		lblBefore.setAlignment(SWT.RIGHT);
		lblBefore.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));// 1
		befCombo = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
		befCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4,
				1));

		// An empty combo text is replaced by the stored value before being written back, so an
		// empty selection never blanks the stored coil set; the after and evaluation combos follow
		// the same pattern.
		befCombo.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				String befText = befCombo.getText();
				if (befText.isEmpty()) {
					befText = SmartShim3DParamManager.getInstance().getBeforeGshimParams();
				}
				SmartShim3DParamManager.getInstance().setBeforeGshimParams(befText);
			}
		});

		Label lblAfter = new Label(composite, SWT.NONE);
		lblAfter.setText(Messages.SmartShim3DView_after);
		lblAfter.setAlignment(SWT.RIGHT);
		lblAfter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
				1, 1));// 1
		aftCombo = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
		aftCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4,
				1));

		aftCombo.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				String aftText = aftCombo.getText();
				if (aftText.isEmpty()) {
					aftText = SmartShim3DParamManager.getInstance().getAfterGshimParams();
				}
				SmartShim3DParamManager.getInstance().setAfterGshimParams(aftText);
			}
		});

		Label lblEvaluate = new Label(composite, SWT.NONE);
		lblEvaluate.setText(Messages.SmartShim3DView_evaluate);
		lblEvaluate.setAlignment(SWT.RIGHT);
		lblEvaluate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));// 1
		evaluatecombo = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
		evaluatecombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 4, 1));

		evaluatecombo.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				String evaText = evaluatecombo.getText();
				if (evaText.isEmpty()) {
					evaText = SmartShim3DParamManager.getInstance().getEvalMethod();
				}
				SmartShim3DParamManager.getInstance().setEvalMethod(evaText);
			}
		});

		Label autoLockLabel = new Label(composite, SWT.NONE);
		autoLockLabel.setAlignment(SWT.RIGHT);
		autoLockLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
				false, 1, 1));
		autoLockLabel.setText(Messages.SmartShim3DView_autolock);
		// The check box carries no text; the label before it holds the caption.
		btnAutoLock = new Button(composite, SWT.CHECK);
		btnAutoLock
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		btnAutoLock.setText("");
		btnAutoLock.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The stored flag follows the check state on every click.
				if (btnAutoLock.getSelection()) {
					SmartShim3DParamManager.getInstance().setAutoLock(true);
				} else {
					SmartShim3DParamManager.getInstance().setAutoLock(false);
				}
			}
		});

		// Empty first-column cell so Start and Stop line up under the combos.
		Label lblNull4 = new Label(composite, SWT.NONE);
		lblNull4.setLayoutData(new GridData(SWT.FILL, 0, false, false,
				1, 1));

		btnStart = new Button(composite, SWT.NONE);
		btnStart.setText(Messages.SmartShim3DView_button_startshim);
		btnStart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2,
				1));
		// Start checks permission, hides both the chart and the canvas until new data arrives,
		// copies the phase code's two parts into nx and ny, checks the field map, stores the map
		// path and starts the experiment.
		btnStart.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(!UserPermissionsUtil.hasPermissions("3D Smart Shimming")){
					log.error("Do not have the permission to perform 3D smart shimming!");
					MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
					return;
				}
				((GridData) canvas.getLayoutData()).exclude = true;
				canvas.setVisible(false);
				((GridData) chart.getLayoutData()).exclude = true;
				chart.setVisible(false);

				// getXAndY's result is used only when it has exactly two parts; Integer.parseInt
				// throws NumberFormatException on a part that is not a whole number, which ends
				// the handler before anything is started.
				String[] xy = SmartShim3DParamUtil.getXAndY(phaseCodeComb
						.getText());
				if (xy != null && xy.length == 2) {
					SmartShim3DParamManager.getInstance().setNx(Integer.parseInt(xy[0]));
					SmartShim3DParamManager.getInstance().setNy(Integer.parseInt(xy[1]));
				}

				String mapPath = filedMapDir.getText();
				// In field-map mode a start needs isAvailableMap, which the code 96 handler sets
				// true on a reply with data and false on one without, so the map must have been
				// checked by a channel or settings request first. In make-map mode this check is
				// skipped.
				if (radioFiledMap.getSelection() && !SmartShim3DParamManager.getInstance().isAvailableMap()) {
					NMRLog.error(Messages.SmartShim3DView_Error_NoValid_FieldMap_Path);
					log.error("There is no valid field map in path:" + mapPath);
					return;
				}

				// The path is stored again right before starting so the manager sees the text as
				// it is now.
				SmartShim3DParamManager.getInstance().setCurrFieldMapPath(mapPath);

				if (!SmartShim3DManager.getInstance().startMakeGrad3DMapAndShim()) {
					log.error("failed to start smartshim3d experiment");
					NMRLog.error(Messages.SmartShim3DCommand_Error_Failed_Start_SmartShim3d);
				}
			}
		});

		Button btnStop = new Button(composite, SWT.NONE);
		btnStop.setText(Messages.SmartShim3DView_button_stopshim);
		btnStop.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2,
				1));
		btnStop.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Stop checks only the status, not user permission.
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				if (currstatus == 0) {
					log.error("The operation is invalid in unconnected status.");
					NMRLog.error("The operation is invalid in unconnected status.");
					return;
				}
				if (!SmartShim3DManager.getInstance().stopSmartShim3D()) {
					log.error("failed to stop smartshim3d experiment ");
					NMRLog.error(Messages.SmartShim3DWizardDialog_Error_Failed_Stop_SmartShim3d_Command);
				}
			}
		});

	}

	/**
	 * Sets the flag before asking, so the code 96 reply to this request stores the map's channels
	 * without opening a dialog.
	 */
	protected void setMapChannels() {
		setMapChannels = true;
		String nucleus = nuclearComb.getText();
		String phaseCode = phaseCodeComb.getText();
		String mapPath = filedMapDir.getText();

		SmartShim3DManager.getInstance().askGMap3DParams(nucleus, phaseCode,
				mapPath);
	}

	private void addChartDataListener() {
		// The callbacks change widgets directly without asyncExec, so SWT requires the manager to
		// call them on the UI thread. dispose clears this listener by passing null.
		SmartShim3DManager.getInstance().setListener(new SmartShim3DDataListener() {

			@Override
			public void updateData(Object data, Object data2, int type) {
				// Type 0 expects a float[2][n]: row 0 becomes the red line, row 1 the blue line,
				// and x runs over the indices 0 to n - 1. The y range ends at the largest value,
				// with the search starting at 0. For example rows {1, 4, 2} and {3, 1, 5} give an
				// x range of 0 to 3 and a y range of 0 to 5. Data of another shape is ignored,
				// though the chart has already been shown.
				if (type == 0) {
					updataLayout(type);// type=0,chart draw
					if (data instanceof float[][]) {
						float[][] chartData = (float[][]) data;
						if (chartData.length == 2) {
							int length = chartData[0].length;

							double[] aData = new double[length];
							double[] bData = new double[length];
							double[] xData = new double[length];
							double maxValue = 0;
							for (int i = 0; i < length; i++) {
								xData[i] = i;
								// Going through String.valueOf keeps the float's shortest decimal
								// form, so 0.1f becomes 0.1 instead of the widened
								// 0.10000000149011612.
								aData[i] = Double.parseDouble(String
										.valueOf(chartData[0][i]));
								bData[i] = Double.parseDouble(String
										.valueOf(chartData[1][i]));
								if (aData[i] > maxValue) {
									maxValue = aData[i];
								}
								if (bData[i] > maxValue)
									maxValue = bData[i];
							}

							befLine.setYSeries(aData);
							befLine.setXSeries(xData);
							aftLine.setXSeries(xData);
							aftLine.setYSeries(bData);
							xAxis.setRange(new Range(0, length));
							yAxis.setRange(new Range(0, maxValue));
							chart.redraw();
						}
					}
				} else {
					// Any other type expects two 2D float arrays, before and after; anything else
					// leaves the display unchanged.
					if (data instanceof float[][] && data2 instanceof float[][]) {
						float[][] bef = (float[][]) data;
						float[][] aft = (float[][]) data2;
						// The previous grids' Colors are disposed before getColor replaces them,
						// because the view created them and SWT leaves their disposal to the
						// creator.
						if (befData != null) {
							for (Color[] colors : befData) {
								for (Color color : colors) {
									color.dispose();
								}
							}
						}
						if (aftData != null) {
							for (Color[] colors : aftData) {
								for (Color color : colors) {
									color.dispose();
								}
							}
						}
						befData = getColor(bef);
						aftData = getColor(aft);
						// The canvas is included only after both grids are in place, so the paint
						// listener sees a matching pair.
						updataLayout(type);// type=1,canvas draw
					}
				}

			}

			// An empty path is ignored. Otherwise the path is shown, field-map mode is switched
			// on, and the map data (code 89) and its channels (code 96) are requested.
			@Override
			public void updatePath(String filepath) {
				if (!filepath.isEmpty()) {
					// The text is set while the old radio state still holds, so if make-map was
					// selected the text's modify listener does not request channels; the explicit
					// setMapChannels call below covers that case.
					filedMapDir.setText(filepath);
					radioFiledMap.setSelection(true);
					radioMakeMap.setSelection(false);
					SmartShim3DParamManager.getInstance().setMakeMap(false);
					String nucleus = nuclearComb.getText();
					String phaseCode = phaseCodeComb.getText();
					SmartShim3DManager.getInstance().askGMap3DDatas(nucleus,
							phaseCode, filepath);
					setMapChannels();
				}
			}
		});
	}

	/**
	 * Enables everything, then applies the status rules also used by propertyChange: status 1
	 * enables Start, 9 or 10 disables every input and Start, and any other status disables only
	 * Start. It then fills the widgets from the parameter and preference managers.
	 */
	private void init() {
		int sysstatus = NmrGlobal.getInstance().getSysStatus();
		nuclearComb.setEnabled(true);
		phaseCodeComb.setEnabled(true);
		btnBrower.setEnabled(true);
		btnShowMap.setEnabled(true);
		btnSettings.setEnabled(true);
		btnOther.setEnabled(true);
		befCombo.setEnabled(true);
		aftCombo.setEnabled(true);
		evaluatecombo.setEnabled(true);
		btnAutoLock.setEnabled(true);

		if (sysstatus == 1) {
			btnStart.setEnabled(true);
		} else if (sysstatus == 9 || sysstatus == 10) {
			nuclearComb.setEnabled(false);
			phaseCodeComb.setEnabled(false);
			btnBrower.setEnabled(false);
			btnShowMap.setEnabled(false);
			btnSettings.setEnabled(false);
			btnOther.setEnabled(false);
			befCombo.setEnabled(false);
			aftCombo.setEnabled(false);
			evaluatecombo.setEnabled(false);
			btnAutoLock.setEnabled(false);
			btnStart.setEnabled(false);
		} else {
			btnStart.setEnabled(false);
		}

		// On a read-only combo, setText only takes effect for a text that is one of the items, so
		// the stored nucleus is shown only if it is in this list.
		nuclearComb.setItems(new String[] { "H1", "D", "F19" });
		phaseCodeComb.setItems(SmartShim3DParamManager.getInstance().getPhasecodes());
		phaseCodeComb.setText(SmartShim3DParamManager.getInstance().getPhasecode());
		nuclearComb.setText(SmartShim3DParamManager.getInstance().getNucleus());
		channelsText.setText(SmartShim3DParamManager.getInstance().getChannelName());

		// setSelection does not send selection events, so these calls do not call setMakeMap or
		// setAutoLock back.
		radioMakeMap.setSelection(SmartShim3DParamManager.getInstance().isMakeMap());
		radioFiledMap.setSelection(!SmartShim3DParamManager.getInstance().isMakeMap());
		btnAutoLock.setSelection(SmartShim3DParamManager.getInstance().isAutoLock());

		// Item lists come from the preference manager and the current choice from the parameter
		// manager; setting the text fires the combo's modify listener, which writes back the shown
		// text or, when it is empty, the stored value.
		befCombo.setItems(SmartShim3DPrefUtil.persist2ModelStr(SmartShim3DPrefManage
				.getInstance().getBeforeShimCoils()));
		befCombo.setText(SmartShim3DParamManager.getInstance().getBeforeGshimParams());
		aftCombo.setItems(SmartShim3DPrefUtil.persist2ModelStr(SmartShim3DPrefManage
				.getInstance().getAfterShimCoils()));
		aftCombo.setText(SmartShim3DParamManager.getInstance().getAfterGshimParams());

		evaluatecombo.setItems(evaluates);
		evaluatecombo.setText(SmartShim3DParamManager.getInstance().getEvalMethod());

		// Only optConvcompensate is reloaded here; isOptParam keeps its static value.
		optConvcompensate = SmartShim3DParamManager.getInstance()
				.isOptConvcompensate();

		// Makes updateMakeMapStatus receive make-map changes; dispose clears it.
		SmartShim3DParamManager.getInstance().setMakeMapListener(this);

		((GridData) canvas.getLayoutData()).exclude = true;
		// Both the chart and the canvas start hidden until the data listener shows one.
		canvas.setVisible(false);
		((GridData) chart.getLayoutData()).exclude = true;
		chart.setVisible(false);

		// This setText fires the field-map text listener, which stores the path and, in field-map
		// mode, requests channels.
		filedMapDir.setText(SmartShim3DParamManager.getInstance().getCurrFieldMapPath());
		if (radioFiledMap.getSelection()) {
			setMapChannels();
		}

		// These listeners are added only after the combos are filled, because their handlers reset
		// the map path to "default" and reload config; added earlier, filling the combos here
		// would overwrite the stored map path.
		nuclearComb.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateNuclearCombo();
			}
		});

		phaseCodeComb.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updatePhaseCodeCombo();
			}
		});
	}

	/**
	 * Undoes the constructor's and init's registrations, removes the data listener set in
	 * addChartDataListener, and disposes the grid Colors before the part itself.
	 */
	@Override
	public void dispose() {
		// remove http listener
		if (!removeHttpListener()) {
			log.error("failed to remove http listener");
		}
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.workspaceCloseListener, this);
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.statusListener, this);
		SmartShim3DParamManager.getInstance().setMakeMapListener(null);
		SmartShim3DPrefManage.getInstance().setListener(null);
		SmartShim3DManager.getInstance().setListener(null);
		if (befData != null) {
			for (Color[] colors : befData) {
				for (Color color : colors) {
					color.dispose();
				}
			}
		}
		if (aftData != null) {
			for (Color[] colors : aftData) {
				for (Color color : colors) {
					color.dispose();
				}
			}
		}
		super.dispose();
	}

	/**
	 * Needs both combos non-empty. It resets the map path to "default", which through the text's
	 * modify listener becomes the stored path, stores the phase code, makes sure
	 * smartshim3dparam.xml exists for the console version, and loads the shim parameters for this
	 * nucleus and phase code. Unlike updateNuclearCombo it does not refresh the fov, delta, gzwin
	 * or iteration lists.
	 */
	protected void updatePhaseCodeCombo() {
		String phaseCode = phaseCodeComb.getText();
		String nucleus = nuclearComb.getText();
		if (phaseCode.isEmpty() || nucleus.isEmpty()) {
			log.error("pahse code is null");
			return;
		}
		filedMapDir.setText("default");
		SmartShim3DParamManager.getInstance().setPhasecode(phaseCode);

		String filename = "smartshim3dparam.xml";
		String consoleVersion = CompManager.getInstance().getConsoleVersion();
		File confFile = ConfigFileManager.getConsoleConfigFilePath(
				consoleVersion, filename);
		// When no config file is found for this console version, the bundled copy under
		// /resources/<type>/config/ is copied into the console config path; the type is Q2 when
		// isQ2ConsoleVersion is true and Q1 otherwise.
		if (confFile == null) {
			String consoleType = "Q1";
			if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
				consoleType = "Q2";
			}
			ConfigFileManager.copyFileToSystemPath(Activator.class,
					"/resources/" + consoleType + "/config/" + filename,
					SystemPathManager.getConsoleConfigPath(consoleVersion)
							.getAbsolutePath(), false);
		}
		// The file path is built from the config folder rather than from confFile, so it also
		// covers a file just copied.
		if (null != SystemPathManager.getConsoleConfigPath(consoleVersion)) {
			String filepath = SystemPathManager.getConsoleConfigPath(
					consoleVersion).getAbsolutePath() + "/" + filename;

			// A null result leaves the stored shim parameters unchanged.
			Map<String, Parameter> currShimParams = SmartShim3DParamUtil
					.getNmrShimParam(filepath, nucleus, phaseCode);
			if (currShimParams != null) {
				SmartShim3DParamManager.getInstance().setShimParams(currShimParams);
			} else {
				log.error("failed to get 3D grad shim parameters.");
			}
		} else {
			log.error("failed to get system config");
		}
	}

	/**
	 * Same steps as updatePhaseCodeCombo keyed on the nucleus, plus it refreshes the option lists
	 * kept by the parameter manager from attributes of the loaded parameters.
	 */
	protected void updateNuclearCombo() {
		String nucleus = nuclearComb.getText();
		String phasecode = phaseCodeComb.getText();
		if (nucleus.isEmpty() || phasecode.isEmpty()) {
			log.error("nucleus is empty");
			return;
		}
		filedMapDir.setText("default");
		SmartShim3DParamManager.getInstance().setNucleus(nucleus);

		String filename = "smartshim3dparam.xml";
		String consoleVersion = CompManager.getInstance().getConsoleVersion();
		File confFile = ConfigFileManager.getConsoleConfigFilePath(
				consoleVersion, filename);
		if (confFile == null) {
			String consoleType = "Q1";
			if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
				consoleType = "Q2";// Q2 config
			}
			ConfigFileManager.copyFileToSystemPath(Activator.class,
					"/resources/" + consoleType + "/config/" + filename,
					SystemPathManager.getConsoleConfigPath(consoleVersion)
							.getAbsolutePath(), false);
		}

		if (null != SystemPathManager.getConsoleConfigPath(consoleVersion)) {
			String filepath = SystemPathManager.getConsoleConfigPath(
					consoleVersion).getAbsolutePath() + "/" + filename;
			Map<String, Parameter> currShimParams = SmartShim3DParamUtil
					.getNmrShimParam(filepath, nucleus, phasecode);
			if (currShimParams != null) {
				SmartShim3DParamManager.getInstance().setShimParams(currShimParams);

				// fovxlist,fovylist
				if (currShimParams.containsKey("fovx")
						&& currShimParams.containsKey("fovy")) {
					// The fov lists are refreshed only when both fovx and fovy exist; their
					// comma-separated "list" attributes are split, for example "10,20,30" into
					// {"10", "20", "30"}, before conversion.
					String[] arrFovx = currShimParams.get("fovx")
							.getAttribute("list").split(",");
					String[] arrFovy = currShimParams.get("fovy")
							.getAttribute("list").split(",");
					SmartShim3DParamManager.getInstance().setFovxs(
							SmartShim3DParamUtil.getDouble2String(arrFovx));
					SmartShim3DParamManager.getInstance().setFovys(
							SmartShim3DParamUtil.getDouble2String(arrFovy));
				}
				// deltalist
				if (currShimParams.containsKey("delta")) {
					// delta, gzwin and iteration read the "items" attribute instead, each split on
					// commas; a missing key leaves that list as it was.
					String deltatimes = currShimParams.get("delta")
							.getAttribute("items");
					String[] deltatimes1 = deltatimes.split(",");
					SmartShim3DParamManager.getInstance().setDeltaCombox(
							SmartShim3DParamUtil.getDouble2String(deltatimes1));
				}
				// gzwinlist
				if (currShimParams.containsKey("gzwin")) {
					String deltatimes = currShimParams.get("gzwin")
							.getAttribute("items");
					String[] gzwins = deltatimes.split(",");
					SmartShim3DParamManager.getInstance().setGzwinCombox(
							SmartShim3DParamUtil.getDouble2String(gzwins));
				}
				// iterlist
				if (currShimParams.containsKey("iteration")) {
					// iteration goes through getInt2String where the others use getDouble2String.
					String iterations = currShimParams.get("iteration")
							.getAttribute("items");
					String[] iterations1 = iterations.split(",");
					SmartShim3DParamManager.getInstance()
							.setIterationCombox(
									SmartShim3DParamUtil.getInt2String(iterations1));
				}
			} else {
				log.error("get 3D GradShim Parameters failed");
			}
		} else {
			log.error("failed to get system config path");
		}
	}

	/**
	 * Handles two events: closeWorkspace, which clears the show-workspace box when the closed data
	 * is this view's gradshim3d file, and sysStatus, which reapplies the status rules from init.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("closeWorkspace")) {
			String gshim3dPath = "";
			File autoPath = SystemPathManager.getAutoPath(NMRGlobal
					.getInstance().getConsoleVersion());
			if (autoPath == null) {
				log.error("autoPath == null");
				return;
			} else {
				// The comparison below is an exact string match, so backslashes are turned into
				// slashes; for example an auto path of a\b gives a/b/gradshim3d.nmr.
				gshim3dPath = autoPath.getAbsolutePath() + "/gradshim3d.nmr";
				gshim3dPath = gshim3dPath.replace("\\", "/");
			}
			String nmrFilePath = gshim3dPath;
			String inFilePath = "/";

			// The new value must be a two-element list of file path and inner path; the box is
			// cleared only when they equal the gradshim3d path and "/".
			if (evt.getNewValue() instanceof List<?>) {
				List<String> nmrDataId = (List<String>) evt.getNewValue();
				if (nmrDataId.size() != 2) {
					log.error("nmrDataId is invalid");
					return;
				}
				if (nmrDataId.get(0).equals(nmrFilePath)
						&& nmrDataId.get(1).equals(inFilePath)) {
					showWorkspace.setSelection(false);
				}

			}
		} else if (evt.getPropertyName().equals("sysStatus")) {
			// The new value must be an Integer or the cast throws. Inputs are enabled first and
			// disabled again for 9 or 10, and Start is changed only when its state differs, giving
			// the same end state as init.
			int currstatus = (Integer) evt.getNewValue();

			nuclearComb.setEnabled(true);
			phaseCodeComb.setEnabled(true);
			btnBrower.setEnabled(true);
			btnShowMap.setEnabled(true);
			btnSettings.setEnabled(true);
			btnOther.setEnabled(true);
			befCombo.setEnabled(true);
			aftCombo.setEnabled(true);
			evaluatecombo.setEnabled(true);
			btnAutoLock.setEnabled(true);

			if (currstatus == 1) {
				if (!btnStart.isEnabled()) {
					btnStart.setEnabled(true);
				}
			} else {
				if (currstatus == 9
						|| currstatus == 10) {
					nuclearComb.setEnabled(false);
					phaseCodeComb.setEnabled(false);
					btnBrower.setEnabled(false);
					btnShowMap.setEnabled(false);
					btnSettings.setEnabled(false);
					btnOther.setEnabled(false);
					befCombo.setEnabled(false);
					aftCombo.setEnabled(false);
					evaluatecombo.setEnabled(false);
					btnAutoLock.setEnabled(false);
				}

				if (btnStart.isEnabled()) {
					btnStart.setEnabled(false);
				}
			}
		}

	}

	/**
	 * asyncExec moves the work onto the UI thread whichever thread calls this; it resets
	 * isOptParam and mirrors the flag on both radios without firing their listeners.
	 */
	@Override
	public void updateMakeMapStatus(boolean makeMap) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				isOptParam = true;
				radioMakeMap.setSelection(makeMap);
				radioFiledMap.setSelection(!makeMap);
			}
		});
	}

	/**
	 * Reloads the before coil set items from the preference manager and reselects the stored
	 * choice on the UI thread; setting the text fires the combo's modify listener.
	 */
	@Override
	public void updateBeforeShimCoils(final String shimCoils) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				befCombo.setItems(SmartShim3DPrefUtil
						.persist2ModelStr(SmartShim3DPrefManage.getInstance()
								.getBeforeShimCoils()));
				befCombo.setText(SmartShim3DParamManager.getInstance()
						.getBeforeGshimParams());
			}
		});
	}

	/**
	 * Same as updateBeforeShimCoils, for the after coil sets.
	 */
	@Override
	public void updateAfterShimCoils(String shimCoils) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				aftCombo.setItems(SmartShim3DPrefUtil
						.persist2ModelStr(SmartShim3DPrefManage.getInstance()
								.getAfterShimCoils()));
				aftCombo.setText(SmartShim3DParamManager.getInstance().getAfterGshimParams());
			}
		});
	}

	/**
	 * Text.setSelection with one index places the caret there, here after the last character of
	 * the map path.
	 */
	public void setFocus() {
		filedMapDir.setSelection(filedMapDir.getText().length());
	}

	/**
	 * Each code's work is posted to the UI thread with asyncExec because it opens dialogs and
	 * changes widgets; data and minor are final so the runnables can use them. Codes other than
	 * 88, 89 and 96 are ignored.
	 */
	@Override
	public void handleHttpData(final int info, final Object data,
			final Object minor) {
		// Code 88 carries a String[] of map folders, with null meaning none for the current
		// nucleus and phase code; the dialog preselects the path currently shown.
		if (info == 88) {
			log.debug("handle gradmap3DList " + info);
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (data == null) {
						log.error("The current combination of nucleus and phaseCode has no valid  map");
						NMRLog.error("The current combination of nucleus and phaseCode has no valid map");
						return;
					}
					// show field map selection dialog
					String[] gmap3dDirs = (String[]) data;
					SelectFieldMapDialog dialog = new SelectFieldMapDialog(
							null);
					String fieldMapText = filedMapDir.getText();
					dialog.setMapList(gmap3dDirs);
					dialog.setSelectItem(fieldMapText);
					// On OK the chosen folder replaces the path text, which through its modify
					// listener stores it and in field-map mode requests channels; isOptParam is
					// reset for the new map.
					if (dialog.open() == Window.OK) {
						String chooseMap = dialog.getText();
						filedMapDir.setText(chooseMap);
						isOptParam = true;
						if (radioFiledMap.getSelection()) {
							setMapChannels();
						}
					}

				}
			});
		} else if (info == 89) {
			// Code 89 carries two String maps, parameters in data and field maps in minor; either
			// being null ends the handler with an error.
			log.debug("handle gradmap3DDatas " + info);

			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (data == null || minor == null) {
						log.error("The current field map  is invalid");
						NMRLog.error("The current field map  is invalid");
						return;
					}
					@SuppressWarnings("unchecked")
					Map<String, String> params = (Map<String, String>) data;
					@SuppressWarnings("unchecked")
					Map<String, String> fieldMaps = (Map<String, String>) minor;

					// While isShowShimcoilFieldMap is false, a reply only stores the field maps
					// and sets the flag, and no wizard opens; later replies open the map wizard.
					if (!SmartShim3DParamManager.getInstance().isShowShimcoilFieldMap()) {
						SmartShim3DParamManager.getInstance()
								.setShimcoilField(fieldMaps);
						SmartShim3DParamManager.getInstance()
								.setShowShimcoilFieldMap(true);
						return;
					}

					String filepath = filedMapDir.getText();
					String nucleus = nuclearComb.getText();
					String phaseCode = phaseCodeComb.getText();
					SmartShim3DWizardDialog dlg = new SmartShim3DWizardDialog(
							Display.getCurrent().getActiveShell(),
							new SmartShimMapWizard(params, fieldMaps), nucleus,
							phaseCode, filepath);
					dlg.open();
				}
			});
		} else if (info == 96) {
			// Code 96 carries the same two maps; a reply without them marks the map unavailable,
			// which blocks Start in field-map mode.
			log.debug("handle gradmap3DDatas " + info);

			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (data == null || minor == null) {
						log.error("The current field map  is invalid");
						NMRLog.error("The current field map  is invalid");
						SmartShim3DParamManager.getInstance().setAvailableMap(false);
						return;
					}

					@SuppressWarnings("unchecked")
					Map<String, String> params = (Map<String, String>) data;
					@SuppressWarnings("unchecked")
					Map<String, String> fieldMaps = (Map<String, String>) minor;

					// With the flag set, the channels are derived from the field maps without a
					// dialog; otherwise the user edits them in ShimParamsNewDialog, and only OK
					// stores the optimize flag and channels.
					if (setMapChannels) {
						String mapChannels = SmartShim3DParamUtil
								.getShimChannelFromMap(fieldMaps);
						SmartShim3DParamManager.getInstance().setMapChannels(mapChannels);
					} else {
						ShimParamsNewDialog dialog = new ShimParamsNewDialog(
								Display.getCurrent().getActiveShell(), params,
								fieldMaps, isOptParam);
						int openDia = dialog.open();
						if (openDia == Window.OK) {
							isOptParam = dialog.getOpt();
							String mapChannels = dialog.getShimCoils();
							SmartShim3DParamManager.getInstance().setOptimize(isOptParam);
							SmartShim3DParamManager.getInstance().setMapChannels(
									mapChannels);
						}
					}
					// The map is marked available after either path, also when the dialog was
					// cancelled.
					SmartShim3DParamManager.getInstance().setAvailableMap(true);
				}
			});
		}
	}

	/**
	 * Copies each stored value from the parameter manager back into the widgets on the UI thread.
	 * Setting the phase code, nucleus and map path can fire their modify listeners, with the
	 * effects described at those listeners.
	 */
	@Override
	public void updateViewParams() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Any exception is caught and dropped, so a failure leaves the widgets after the
				// failing call unrefreshed.
				try {
					phaseCodeComb.setText(SmartShim3DParamManager.getInstance()
							.getPhasecode());
					nuclearComb.setText(SmartShim3DParamManager.getInstance()
							.getNucleus());
					channelsText.setText(SmartShim3DParamManager.getInstance()
							.getChannelName());
					radioMakeMap.setSelection(SmartShim3DParamManager
							.getInstance().isMakeMap());
					radioFiledMap.setSelection(!SmartShim3DParamManager
							.getInstance().isMakeMap());
					btnAutoLock.setSelection(SmartShim3DParamManager
							.getInstance().isAutoLock());
					befCombo.setText(SmartShim3DParamManager.getInstance()
							.getBeforeGshimParams());
					aftCombo.setText(SmartShim3DParamManager.getInstance()
							.getAfterGshimParams());
					evaluatecombo.setText(SmartShim3DParamManager.getInstance()
							.getEvalMethod());
					filedMapDir.setText(SmartShim3DParamManager.getInstance()
							.getCurrFieldMapPath());
					// In field-map mode, channels are requested for the restored map path.
					if (radioFiledMap.getSelection()) {
						setMapChannels();
					}
				} catch (Exception e) {
				}

			}
		});
	}
}
