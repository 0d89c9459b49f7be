/*
 * Builds the Eclipse view that sets up and runs gradient shimming: solvent, an existing field map
 * or a new one, before/after shim coil sets, evaluation method, auto-lock, then start and stop.
 * Buttons call SmartShimManager request methods, and their replies come back through
 * handleHttpData under the numeric codes registered in the constructor. Each reply is moved onto
 * the display thread, where it fills the map path, opens a selection or parameter dialog, or draws
 * the map into the SWTChart chart. Widgets mirror settings held in the SmartShimParamManager
 * singleton, and the clickShowMap flag decides whether a map reply opens a dialog or redraws the
 * inline chart. The constructor registers listeners, createPartControl builds widgets and then
 * calls init, and dispose removes every registration.
 */
package com.solrotra.nmr.instrument.smartshim.view;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.smartshim.Activator;
import com.solrotra.nmr.instrument.smartshim.communication.SmartShimManager;
import com.solrotra.nmr.instrument.smartshim.dialog.SelectFieldMapDialog;
import com.solrotra.nmr.instrument.smartshim.dialog.ShimParamDialog;
import com.solrotra.nmr.instrument.smartshim.dialog.ShimParamsDialog;
import com.solrotra.nmr.instrument.smartshim.dialog.SmartShimMapDialog;
import com.solrotra.nmr.instrument.smartshim.language.Messages;
import com.solrotra.nmr.instrument.smartshim.listener.SmartShimListener;
import com.solrotra.nmr.instrument.smartshim.param.SmartShimParamManager;
import com.solrotra.nmr.instrument.smartshim.pref.SmartShimPrefManage;
import com.solrotra.nmr.instrument.smartshim.pref.SmartShimPrefUtil;
import com.solrotra.nmr.instrument.smartshim.pref.listener.SmartShimPrefPageListener;
import com.solrotra.nmr.instrument.smartshim.util.SmartShimMapUtil;
import com.solrotra.nmr.instrument.smartshim.util.SmartShimParamUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.swtchart.Chart;
import org.swtchart.IAxis;
import org.swtchart.ILineSeries;
import org.swtchart.ILineSeries.PlotSymbolType;
import org.swtchart.ISeries;
import org.swtchart.ISeries.SeriesType;
import org.swtchart.LineStyle;
import org.swtchart.Range;

public class SmartShimView extends ViewPart implements IHttpDataListener, SmartShimPrefPageListener,
		PropertyChangeListener, SmartShimListener {
	private static Logger log = LoggerFactory.getLogger(SmartShimView.class);
	public static final String ID = "com.solrotra.nmr.instrument.smartshim.views.shim";

	private Text shimMapDirText = null;
	private Button shimMapDirButton = null;
	/**
	 * The old-map and new-map radios form one exclusive pair; every change of it is copied into
	 * SmartShimParamManager.setMakeNewMap and resets isOptimize to true.
	 */
	private Button userOldMapRadioButton = null;
	private Button showShimMapButton = null;
	private Button userNewMapRadioButton = null;
	private Button setParamButton = null;
	private Button btnShowWorkSpace = null;
	private Button btnStart = null;

	private Combo befCombo = null;
	private Combo aftCombo = null;
	private Combo solventsCombo = null;
	private Combo evaluatecombo = null;
	private Button btnAutoLock = null;

	/**
	 * Items offered by evaluatecombo; the chosen text is stored through setEvalMethod by the
	 * combo's modify listener.
	 */
	private String[] evaluates = { "LockLevel", "FIDArea" };

	/**
	 * These three flags are local copies edited through ShimParamDialog or ShimParamsDialog; they
	 * reach SmartShimParamManager only when Start is pressed, and isOptimize is also written on
	 * dispose.
	 */
	private boolean isOptimize = true;
	private boolean isOptZ1ForMetabonomics = false;
	private boolean optConvcompensate = false;

	private Composite comp = null;
	private Composite fullcomp = null;
	/**
	 * Rebuilt on every draw, with one line series per row of map data.
	 */
	ILineSeries[] lineSeries = null;
	private Chart chart = null;
	private IAxis xAxis = null;
	private IAxis yAxis = null;

	/**
	 * Half-height of the symmetric Y range (-maxValue to maxValue); set to the largest absolute
	 * map value on each draw and scaled by 5% per mouse-wheel step.
	 */
	private double maxValue = 0.0;
	
	/**
	 * Set true by the Show Map button, a plot double-click and the popup menu item; set false by
	 * newUpdateGradMap and updateGMapStatus. The code 86 handler reads it to choose dialog or
	 * inline chart, and when it is false an invalid map is not reported to the user.
	 */
	private boolean clickShowMap = false;//用于决定点击showMap时是否弹出对话框
	
	/**
	 * Smart Shim View
	 */
	public SmartShimView() {
		/* add data handler to http service */
		if (!addHttpListener()) {
			log.error("failed to add http listener");
		}
		// Solvent, status and workspace-close events are all handled in propertyChange; dispose
		// removes exactly these three subscriptions.
		NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.solventChangeListener, this);
		NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.statusListener, this);
		NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.workspaceCloseListener, this);
		// Registers for show-map events and as the single SmartShimListener, which receives
		// updateGMapStatus and updateSmartShimViewParams calls; dispose clears both.
		SmartShimManager.getInstance().addShowMapListener(this);
		SmartShimManager.getInstance().setSmartShimListener(this);
	}

	/**
	 * Add IHttpListener To IExpCtrlInterf Service
	 * 
	 * @return true: add listener successfully, false: otherwise
	 */
	public boolean addHttpListener() {
		// Each lookup step (context, reference, service) is checked in turn, and the method
		// returns false at the first one that is missing.
		if (Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return false;
		}

		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return false;
		}

		// set gradient field map path listener
		if (!expCtrlService.addHttpDataListener(32, this)) {
			log.error("failed to add status listener to Experiment Controller");
			// The service reference is released on every failure path so gets and ungets stay
			// balanced. Codes registered before a failing one are not undone here;
			// removeHttpListener removes by listener object, not by code.
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}

		// gradient field map directories listener
		if (!expCtrlService.addHttpDataListener(85, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}

		// gradient field map data listener
		if (!expCtrlService.addHttpDataListener(86, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}

		// gradient field map params listener
		if (!expCtrlService.addHttpDataListener(87, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;

		}

		// The reference is only needed for registration, so it is released at once; the registered
		// listener stays with the service.
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}

	/**
	 * Remove IHttpListener From IExpCtrlInterf Service
	 * 
	 * @return true: remove listener successfully, false otherwise
	 */
	public boolean removeHttpListener() {
		if (Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return false;
		}
		// A single call removes this listener object, covering all four codes that addHttpListener
		// registered.
		if (!expCtrlService.removeHttpDataListener(this)) {
			log.error("failed to remove http listener from Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}

		Activator.getOsgiContext().ungetService(ref);
		return true;
	}

	@Override
	public void dispose() {
		/* remove data handler from http service */
		if (!removeHttpListener()) {
			log.error("failed to remove http listener");
		}
		// Writes the current isOptimize into the shared parameters so the value remains after the
		// view closes.
		SmartShimParamManager.getInstance().setIsOptimize(isOptimize);
		// Clears the preference listener that createPartControl installed, so preference changes
		// no longer touch disposed combos.
		SmartShimPrefManage.getInstance().setListener(null);
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.solventChangeListener, this);
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.statusListener, this);
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.workspaceCloseListener, this);
		SmartShimManager.getInstance().removeShowMapListener(this);
		SmartShimManager.getInstance().setSmartShimListener(null);

		// The superclass dispose runs last, after every external registration has been removed.
		super.dispose();
	}

	@Override
	public void createPartControl(Composite parent) {
		// The scrolled composite lets the whole form scroll when the view is smaller than its
		// content; setMinSize below sets the point at which scrollbars appear.
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		fullcomp = new Composite(scrolledComposite, SWT.BORDER);
		GridLayout layout = new GridLayout(1, true);
		layout.marginTop = 2;
		layout.marginLeft = -50;
		layout.marginRight = 2;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		fullcomp.setLayout(layout);

		createTopView();

		createShowGradMap();

		scrolledComposite.setContent(fullcomp);
		// The minimum size is computed only after both sections exist; computing it earlier would
		// measure an empty composite and scrollbars would never appear.
		scrolledComposite.setMinSize(fullcomp.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// init fills widgets from shared state, so it must follow widget creation.
		init();

		// The preference listener is installed last so updateBeforeShimCoils and
		// updateAfterShimCoils cannot run before the combos exist.
		SmartShimPrefManage.getInstance().setListener(this);
	}

	private void createTopView() {
		Composite composite = new Composite(fullcomp, SWT.BORDER);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		// Three equal columns; most rows are a right-aligned label in column 1 plus a control
		// spanning columns 2 and 3.
		GridLayout layout = new GridLayout(3, true);
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.marginBottom = 10;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);

		Text valueText = new Text(composite, SWT.CENTER | SWT.READ_ONLY);
		// The title spans all three columns and two grid rows.
		valueText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 2));
		valueText.setFont(ResourcesBuffer.getFont("Times New Roman", 23, SWT.NORMAL));
		valueText.setText(Messages.SmartShimView_nmrshim);

		Label lblSolvent = new Label(composite, SWT.NONE);
		lblSolvent.setAlignment(SWT.RIGHT);
		lblSolvent.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSolvent.setText(Messages.SmartShimView_solventName);

		solventsCombo = new Combo(composite, SWT.READ_ONLY);
		solventsCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		userOldMapRadioButton = new Button(composite, SWT.RADIO);
		userOldMapRadioButton.setAlignment(SWT.RIGHT);
		userOldMapRadioButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		userOldMapRadioButton.setText(Messages.SmartShimView_fieldMap);
		userOldMapRadioButton.setToolTipText(Messages.SmartShimView_isExistedFiledMap);
		userOldMapRadioButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends selection events to a radio button both when it is selected and when
				// it is deselected, so only the newly selected state is acted on.
				if (userOldMapRadioButton.getSelection()) {
					SmartShimParamManager.getInstance().setMakeNewMap(false);
					isOptimize = true;
					// A map request is sent only when a map name is present; with an empty name
					// the chart keeps its current state.
					if (!shimMapDirText.getText().isEmpty()) {
						newUpdateGradMap();
					}
				}
			}
		});

		shimMapDirText = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		shimMapDirText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		// This listener fires for programmatic setText as well, such as "default" in
		// upDateShimMapDir, the code 32 and 85 replies and init. Each of those stores the path
		// and, in old-map mode, requests map data again.
		shimMapDirText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				SmartShimParamManager.getInstance().setCurrFieldMapPath(shimMapDirText.getText());
				if (userOldMapRadioButton.getSelection()) {
					newUpdateGradMap();
				}
			}
		});

		// The empty label fills column 1 so the Browse and Show Map buttons land in columns 2 and
		// 3.
		Label nulLebel = new Label(composite, SWT.NONE);
		nulLebel.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));

		shimMapDirButton = new Button(composite, SWT.NONE);
		shimMapDirButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				// The log text treats status 0 as unconnected, so requests are blocked in that
				// state.
				if (currstatus == 0) {
					log.error("The operation is invalid in unconnected status.");
					NMRLog.error("The operation is invalid in unconnected status.");
					return;
				}
				String solvent = solventsCombo.getText();
				// Asks for the map directories of the selected solvent; the reply arrives as code
				// 85 and opens SelectFieldMapDialog.
				SmartShimManager.getInstance().askGMapDirs(solvent);
			}
		});
		shimMapDirButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		shimMapDirButton.setText(Messages.SmartShimView_brower);

		showShimMapButton = new Button(composite, SWT.NONE);
		showShimMapButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		showShimMapButton.setText(Messages.SmartShimView_showMap);
		showShimMapButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String filepath = shimMapDirText.getText();
				String solvent = solventsCombo.getText();
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				if (currstatus == 0) {
					log.error("The operation is invalid in unconnected status.");
					NMRLog.error("The operation is invalid in unconnected status.");
					return;
				}
				// Button.setSelection sends no selection event, so the old-map radio listener's
				// effects (make-new-map off, isOptimize true) are repeated here by hand.
				if (!userOldMapRadioButton.getSelection()) {
					userOldMapRadioButton.setSelection(true);
					userNewMapRadioButton.setSelection(false);
					SmartShimParamManager.getInstance().setMakeNewMap(false);
					isOptimize = true;
				}
				// With the flag set, the code 86 reply opens SmartShimMapDialog instead of
				// redrawing the inline chart.
				clickShowMap = true;//点击showmap表示为true，将弹出对话框
				SmartShimManager.getInstance().askGMapData(solvent, filepath);
			}
		});

		userNewMapRadioButton = new Button(composite, SWT.RADIO);
		userNewMapRadioButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		userNewMapRadioButton.setAlignment(SWT.RIGHT);
		userNewMapRadioButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Making a new map leaves no map to draw, so the chart is hidden.
				if (userNewMapRadioButton.getSelection()) {
					SmartShimParamManager.getInstance().setMakeNewMap(true);
					isOptimize = true;
					setShowGradMap(false);
				}
			}
		});
		userNewMapRadioButton.setText(Messages.SmartShimView_makeMap);

		btnShowWorkSpace = new Button(composite, SWT.CHECK);
		btnShowWorkSpace.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		btnShowWorkSpace.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnShowWorkSpace.getSelection()) {
					// If opening or closing fails, the check box is put back to its previous state
					// so it keeps showing the real workspace state; propertyChange also clears it
					// when that workspace is closed elsewhere.
					if (!SmartShimManager.getInstance().openOrCloseWorkSpace(true)) {
						NMRLog.error(Messages.SmartShimView_Error_Failed_Open_Wks);
						btnShowWorkSpace.setSelection(false);
					}
				} else {
					if (!SmartShimManager.getInstance().openOrCloseWorkSpace(false)) {
						NMRLog.error(Messages.SmartShimView_Error_Failed_Close_Wks);
						btnShowWorkSpace.setSelection(true);
					}
				}

			}
		});
		btnShowWorkSpace.setText(Messages.SmartShimView_isShowWorkSpace);

		setParamButton = new Button(composite, SWT.NONE);
		setParamButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		setParamButton.setText(Messages.SmartShimView_settings);
		setParamButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// In old-map mode the settings need a connection and permission; the request's
				// reply arrives as code 87 and opens ShimParamsDialog seeded with the map's
				// iteration and delta.
				if (userOldMapRadioButton.getSelection()) {
					int currstatus = NmrGlobal.getInstance().getSysStatus();
					if (currstatus == 0) {
						log.error("The operation is invalid in unconnected status.");
						NMRLog.error("The operation is invalid in unconnected status.");
						return;
					}
					if (!UserPermissionsUtil.hasPermissions("Smart Shimming Settings")) {
						log.error("Do not have the permission to setting smart shimming parameters!");
						MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
						return;
					}
					String solvent = solventsCombo.getText();
					String fieldMapName = shimMapDirText.getText();
					SmartShimManager.getInstance().aksParamsOfGMap(solvent, fieldMapName);
				}
				// In new-map mode the options are edited locally, and only OK copies the dialog's
				// values back into the three flags.
				if (userNewMapRadioButton.getSelection()) {

					ShimParamDialog dialog = new ShimParamDialog(Display.getCurrent().getActiveShell(), isOptimize, isOptZ1ForMetabonomics, optConvcompensate);

					int open = dialog.open();
					if (open == Window.OK) {
						isOptimize = dialog.isOptimize();
						isOptZ1ForMetabonomics = dialog.isOptZ1ForMetabonomics();
						optConvcompensate = dialog.isOptConvcompensate();
					}
				}
			}
		});

		Label lblBefore = new Label(composite, SWT.NONE);
		lblBefore.setAlignment(SWT.RIGHT);
		lblBefore.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBefore.setText(Messages.SmartShimView_before);

		befCombo = new Combo(composite, SWT.READ_ONLY);
		befCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// An empty text falls back to the stored value, so an empty combo writes the current
		// setting back rather than blanking it. The after and evaluate combos follow the same
		// rule.
		befCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String befText = befCombo.getText();
				if (befText.isEmpty()) {
					befText = SmartShimParamManager.getInstance().getBeforeGshimParams();
				}
				SmartShimParamManager.getInstance().setBeforeGshimParams(befText);
			}
		});

		Label lblAfter = new Label(composite, SWT.NONE);
		lblAfter.setText(Messages.SmartShimView_after);
		lblAfter.setAlignment(SWT.RIGHT);
		lblAfter.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		aftCombo = new Combo(composite, SWT.READ_ONLY);
		aftCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// Same empty-text fallback as the before combo, applied to the after-shim coil set.
		aftCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String aftText = aftCombo.getText();
				if (aftText.isEmpty()) {
					aftText = SmartShimParamManager.getInstance().getAfterGshimParams();
				}
				SmartShimParamManager.getInstance().setAfterGshimParams(aftText);
			}
		});

		Label lblEvaluate = new Label(composite, SWT.NONE);
		lblEvaluate.setText(Messages.SmartShimView_evaluate);
		lblEvaluate.setAlignment(SWT.RIGHT);
		lblEvaluate.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		evaluatecombo = new Combo(composite, SWT.READ_ONLY);
		evaluatecombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// Same fallback for the evaluation method.
		evaluatecombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String evaluateText = evaluatecombo.getText();
				if (evaluateText.isEmpty()) {
					evaluateText = SmartShimParamManager.getInstance().getEvalMethod();
				}
				SmartShimParamManager.getInstance().setEvalMethod(evaluateText);
			}
		});

		Label autoLockLabel = new Label(composite, SWT.NONE);
		autoLockLabel.setAlignment(SWT.RIGHT);
		autoLockLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
		autoLockLabel.setText(Messages.SmartShimView_isAutoLock);

		btnAutoLock = new Button(composite, SWT.CHECK);
		btnAutoLock.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		btnAutoLock.setText("");
		btnAutoLock.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unlike the optimization flags, auto-lock is written to the shared parameters as
				// soon as it is toggled.
				SmartShimParamManager.getInstance().setAutoLock(btnAutoLock.getSelection());
			}
		});

		// Filler for column 1 of the last row so Start and Stop take columns 2 and 3.
		Label NullbuttonLabel = new Label(composite, SWT.NONE);
		NullbuttonLabel.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));

		btnStart = new Button(composite, SWT.NONE);
		btnStart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		btnStart.setText(Messages.SmartShimView_starShim);
		btnStart.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Start runs these checks in order: permission, push the local option flags, map
				// availability, solvent, then startShim. Any failure stops before the command is
				// sent.
				if (!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
					log.error("Do not have the permission to perform smart shimming!");
					MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
					return;
				}
				SmartShimParamManager.getInstance().setIsOptimize(isOptimize);
				SmartShimParamManager.getInstance().setOptZ1ForMetabonomics(isOptZ1ForMetabonomics);
				SmartShimParamManager.getInstance().setOptConvcompensate(optConvcompensate);
				if (userNewMapRadioButton.getSelection()) {
					setShowGradMap(false);

				}

				if (userOldMapRadioButton.getSelection()) {
					// isAvailableMap is set by the code 86 handler, so old-map mode can start only
					// after the last map request returned data that could be drawn.
					if (!SmartShimParamManager.getInstance().isAvailableMap()) {
						setShowGradMap(false);
						log.error("failed to get filed map data.");
						NMRLog.error(Messages.SmartShimView_Error_MapPath_Invalid);
						return;
					}
				}
				String solventName = solventsCombo.getText();
				// checkSolvent returning false ends the click with nothing further logged here.
				if (!SmartShimManager.getInstance().checkSolvent(solventName)) {
					return;
				}
				if (!SmartShimManager.getInstance().startShim()) {
					log.error("failed to start smart shim.");
					NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smart shim 1d"));
				} else {
					// Start stays disabled until a sysStatus event with status 1 turns it back on
					// in propertyChange.
					btnStart.setEnabled(false);
				}
			}
		});

		Button btnStop = new Button(composite, SWT.NONE);
		btnStop.setText(Messages.SmartShimView_stopShim);
		btnStop.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		btnStop.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Stop is gated only by the connection check, not by a permission check.
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				if (currstatus == 0) {
					log.error("The operation is invalid in unconnected status.");
					NMRLog.error("The operation is invalid in unconnected status.");
					return;
				}
				if (!SmartShimManager.getInstance().stopShim()) {
					NMRLog.error(Messages.SmartShimMapDialog_stopshim);
					log.error("failed to send stop gradshim1d command.");
				}
			}
		});
	}

	private void createShowGradMap() {
		int width = Toolkit.getDefaultToolkit().getScreenSize().width;

		comp = new Composite(fullcomp, SWT.BORDER);
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		comp.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, true, 1, 1);
		// The map area's height follows screen width: 30% of it minus 100, so a 1920-pixel-wide
		// screen gives roughly 475 pixels.
		gd.heightHint = (int) (width * 0.3) - 100;
		comp.setLayoutData(gd);

		chart = new Chart(comp, 128);
		GridData gd_chart = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		chart.setLayoutData(gd_chart);

		chart.getTitle().setVisible(false);

		xAxis = chart.getAxisSet().getXAxis(0);
		xAxis.getGrid().setStyle(LineStyle.NONE);
		xAxis.getTitle().setVisible(false);

		yAxis = chart.getAxisSet().getYAxis(0);
		yAxis.getGrid().setStyle(LineStyle.NONE);
		yAxis.getTitle().setVisible(false);
		// Y tick labels are hidden because the Y range is rescaled freely by the wheel; the bottom
		// legend names the series z1, z2 and so on.
		yAxis.getTick().setVisible(false);
		yAxis.getTick().setTickMarkStepHint(1000);
		chart.getLegend().setVisible(true);
		chart.getLegend().setPosition(SWT.BOTTOM);
		// The listeners attach to the chart's plot area, so they must be added after the chart is
		// built.
		addPlotAreaListener();

		chart.redraw();

		chart.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				chart.dispose();
			}
		});

	}

	private void addPlotAreaListener() {
		// The popup menu belongs to the shell, not to comp, so it is disposed explicitly when comp
		// is disposed.
		final Menu menu = new Menu(comp.getShell(), SWT.POP_UP);
		final MenuItem showMap = new MenuItem(menu, SWT.PUSH);
		final MenuItem hideChar = new MenuItem(menu, SWT.PUSH);

		comp.addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (!menu.isDisposed()) {
					menu.dispose();
				}
			}
		});

		chart.getPlotArea().addListener(SWT.MouseEnter, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Focus moves to the chart when the pointer enters, so mouse-wheel events reach
				// the chart's wheel listener.
				chart.setFocus();
			}
		});

		chart.getPlotArea().addListener(SWT.MenuDetect, new Listener() {
			@Override
			public void handleEvent(Event event) {
				menu.setVisible(true);
			}
		});

		chart.addListener(SWT.MouseWheel, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// A negative wheel count widens the range by 5%, any other count narrows it;
				// maxValue 2.0 becomes 2.1 or about 1.905, and the range stays symmetric about
				// zero.
				if (event.count < 0) {
					maxValue *= 1.05;
				} else {
					maxValue /= 1.05;
				}
				chart.getAxisSet().getYAxis(0).setRange(new Range(-maxValue, maxValue));
				chart.redraw();
			}
		});

		chart.getPlotArea().addListener(SWT.MouseDoubleClick, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// A double-click on the plot requests the same map and shows it in a dialog, the
				// same as the popup's show-map item.
				String path = shimMapDirText.getText();
				String solvent = solventsCombo.getText();
				/**
				 * 用于点击此处弹出对话框面板，其余地方只更新绘图数据
				 */
				clickShowMap = true;
				SmartShimManager.getInstance().askGMapData(solvent, path);
			}
		});

		showMap.setText(Messages.SmartShimView_text_showMapOnDialog);
		showMap.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String path = shimMapDirText.getText();
				String solvent = solventsCombo.getText();
				/**
				 * 用于点击此处弹出对话框面板，其余地方只更新绘图数据
				 */
				clickShowMap = true;
				SmartShimManager.getInstance().askGMapData(solvent, path);
			}
		});

		hideChar.setText(Messages.SmartShimView_text_hide);
		hideChar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Hiding only excludes the chart from layout; the series data stays in place for
				// the next show.
				setShowGradMap(false);
			}
		});
	}

	private void init() {
		int sysstatus = NmrGlobal.getInstance().getSysStatus();
		// The solvent combo is never enabled here; the solvent changes only through solventChange
		// events.
		solventsCombo.setEnabled(false);
		shimMapDirButton.setEnabled(true);
		showShimMapButton.setEnabled(true);
		setParamButton.setEnabled(true);
		befCombo.setEnabled(true);
		aftCombo.setEnabled(true);
		evaluatecombo.setEnabled(true);
		btnAutoLock.setEnabled(true);

		// Status 1 enables Start; statuses 7 and 8 disable every control; any other status leaves
		// controls enabled but Start disabled. propertyChange applies the same rules.
		if (sysstatus == 1) {
			btnStart.setEnabled(true);
		} else {
			if (sysstatus == 7 || sysstatus == 8) {
				solventsCombo.setEnabled(false);
				shimMapDirButton.setEnabled(false);
				showShimMapButton.setEnabled(false);
				setParamButton.setEnabled(false);
				befCombo.setEnabled(false);
				aftCombo.setEnabled(false);
				evaluatecombo.setEnabled(false);
				btnAutoLock.setEnabled(false);
			}
			btnStart.setEnabled(false);
		}
		setFocus();
		
		// The radios are set from shared state with setSelection, which sends no events, so their
		// listeners do not run here.
		userOldMapRadioButton.setSelection(!SmartShimParamManager.getInstance().isMakeNewMap());
		userNewMapRadioButton.setSelection(SmartShimParamManager.getInstance().isMakeNewMap());

		btnShowWorkSpace.setSelection(false);

		solventsCombo.setItems(NMRUtil.getSolvents());
		solventsCombo.setText(NmrGlobal.getInstance().getSolvent());
		befCombo.setItems(SmartShimPrefUtil.persist2ModelStr(SmartShimPrefManage.getInstance().getBeforeShimCoils()));
		befCombo.setText(SmartShimParamManager.getInstance().getBeforeGshimParams());
		aftCombo.setItems(SmartShimPrefUtil.persist2ModelStr(SmartShimPrefManage.getInstance().getAfterShimCoils()));
		aftCombo.setText(SmartShimParamManager.getInstance().getAfterGshimParams());
		evaluatecombo.setItems(evaluates);
		evaluatecombo.setText(SmartShimParamManager.getInstance().getEvalMethod());
		// A solvent suppression type above zero forces auto-lock off before the check box shows
		// it.
		if (NmrGlobal.getInstance().getSolventSuppressionType() > 0) {
			SmartShimParamManager.getInstance().setAutoLock(false);
		}
		btnAutoLock.setSelection(SmartShimParamManager.getInstance().isAutoLock());

		if (!SmartShimParamManager.getInstance().getCurrFieldMapPath().isEmpty()) {
			// setText fires the path modify listener, which already requests map data in old-map
			// mode, so the explicit request below may lead to two replies.
			shimMapDirText.setText(SmartShimParamManager.getInstance().getCurrFieldMapPath());
		}
		if (userOldMapRadioButton.getSelection()) {
			setShowGradMap(true);
			/**
			 * 开始的画图要向服务器请求数据画
			 */
			newUpdateGradMap();
		}
		if (userNewMapRadioButton.getSelection()) {
			setShowGradMap(false);
		}

		// The solvent listener is added only after the combo was filled above, so the initial
		// setText does not reset the map path to "default".
		solventsCombo.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				upDateShimMapDir();
			}
		});
		// Only these two flags are restored from shared state; isOptimize keeps its field default.
		isOptZ1ForMetabonomics = SmartShimParamManager.getInstance().isOptZ1ForMetabonomics();
		optConvcompensate = SmartShimParamManager.getInstance().isOptConvcompensate();
	}

	@Override
	public void setFocus() {
		IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor();
		// With no active editor and a workspace open, the active data set is cleared.
		if (activeEditor == null) {
			if (NmrDataCenter.getInstance().getActiveWorkSpace() != null) {
				NmrDataCenter.getInstance().setActiveNmrDataSet(null);
			}
		}
	}

	// 溶剂改变时重置场图并按溶剂所属核更新匀场参数
	private void upDateShimMapDir() {
		String solvent = solventsCombo.getText();
		// An empty combo falls back to the global solvent name.
		if (solvent.isEmpty()) {
			solvent = NmrGlobal.getInstance().getSolvent();
		}
		// Resetting the path fires its modify listener, which stores "default" and, in old-map
		// mode, requests that map.
		shimMapDirText.setText("default");

		List<String> solventsH = SmartShimParamManager.getInstance().getNucleusH();
		List<String> solventsF19 = SmartShimParamManager.getInstance().getNucleusF19();
		Map<String, Map<String, Parameter>> maps = SmartShimParamManager.getInstance().getNucParams();
		// Both nucleus lists are needed to classify the solvent; if either is missing, no shim
		// parameters change beyond the path reset.
		if (solventsH == null || solventsF19 == null) {
			log.error("solventsH == null || solventsF19 == null");
			return;
		}
		if (solventsH.contains(solvent) || solventsF19.contains(solvent)) {
			if (maps != null) {
				String nuc = "H";
				// The F19 check comes after the H default, so a solvent in both lists uses the F19
				// parameters; a solvent in neither list takes the "D" branch below.
				if (solventsF19.contains(solvent)) {
					nuc = "F19";
				}
				SmartShimParamManager.getInstance().setNmrShimParams(maps.get(nuc));
				// Delta, iteration and gzwin each follow one pattern: read the items, convert
				// them, and use a built-in list if either step returns null. The defaults are 19
				// deltas from 0.15 to 0.001, iterations 1 to 10, and 14 gzwins from 80.0 to 10.0.
				String[] delts = SmartShimParamUtil.getItems(maps.get(nuc), "delta", "items");
				if (delts != null) {
					if (SmartShimParamUtil.changeRealType(delts) != null) {
						SmartShimParamManager.getInstance().setDeltas(SmartShimParamUtil.changeRealType(delts));
					} else {
						SmartShimParamManager.getInstance()
								.setDeltas(
										"0.15,0.12,0.1,0.09,0.08,0.07,0.06,0.05,0.04,0.03,0.02,0.01,0.008,0.006,0.005,0.004,0.003,0.002,0.001"
												.split(","));
					}
				} else {
					SmartShimParamManager
							.getInstance()
							.setDeltas(
									"0.15,0.12,0.1,0.09,0.08,0.07,0.06,0.05,0.04,0.03,0.02,0.01,0.008,0.006,0.005,0.004,0.003,0.002,0.001"
											.split(","));
				}

				String[] itera = SmartShimParamUtil.getItems(maps.get(nuc), "iteration", "items");
				if (itera != null) {
					if (SmartShimParamUtil.changeIntegerType(itera) != null) {
						SmartShimParamManager.getInstance().setIterations(SmartShimParamUtil.changeIntegerType(itera));
					} else {
						SmartShimParamManager.getInstance().setIterations("1,2,3,4,5,6,7,8,9,10".split(","));
					}
				} else {
					SmartShimParamManager.getInstance().setIterations("1,2,3,4,5,6,7,8,9,10".split(","));
				}
				String[] gz = SmartShimParamUtil.getItems(maps.get(nuc), "gzwin", "items");
				if (gz != null) {
					if (SmartShimParamUtil.changeRealType(gz) != null) {
						SmartShimParamManager.getInstance().setGzwins(SmartShimParamUtil.changeRealType(gz));
					} else {
						SmartShimParamManager
								.getInstance()
								.setGzwins(
										"80.0,75.0,70.0,65.0,60.0,55.0,50.0,45.0,40.0,35.0,30.0,20.0,15.0,10.0"
												.split(","));
					}
				} else {
					SmartShimParamManager
							.getInstance()
							.setGzwins(
									"80.0,75.0,70.0,65.0,60.0,55.0,50.0,45.0,40.0,35.0,30.0,20.0,15.0,10.0".split(","));
				}
			}
		} else {
			// Same three-step fill as above, using the parameter set stored under key "D".
			if (maps != null) {
				SmartShimParamManager.getInstance().setNmrShimParams(maps.get("D"));
				String[] delts = SmartShimParamUtil.getItems(maps.get("D"), "delta", "items");
				if (delts != null) {
					if (SmartShimParamUtil.changeRealType(delts) != null) {
						SmartShimParamManager.getInstance().setDeltas(SmartShimParamUtil.changeRealType(delts));
					} else {
						SmartShimParamManager
								.getInstance()
								.setDeltas(
										"0.15,0.12,0.1,0.09,0.08,0.07,0.06,0.05,0.04,0.03,0.02,0.01,0.008,0.006,0.005,0.004,0.003,0.002,0.001"
												.split(","));
					}
				} else {
					SmartShimParamManager
							.getInstance()
							.setDeltas(
									"0.15,0.12,0.1,0.09,0.08,0.07,0.06,0.05,0.04,0.03,0.02,0.01,0.008,0.006,0.005,0.004,0.003,0.002,0.001"
											.split(","));
				}

				String[] itera = SmartShimParamUtil.getItems(maps.get("D"), "iteration", "items");
				if (itera != null) {
					if (SmartShimParamUtil.changeIntegerType(itera) != null) {
						SmartShimParamManager.getInstance().setIterations(SmartShimParamUtil.changeIntegerType(itera));
					} else {
						SmartShimParamManager.getInstance().setIterations("1,2,3,4,5,6,7,8,9,10".split(","));
					}
				} else {
					SmartShimParamManager.getInstance().setIterations("1,2,3,4,5,6,7,8,9,10".split(","));
				}
				String[] gz = SmartShimParamUtil.getItems(maps.get("D"), "gzwin", "items");
				if (gz != null) {
					if (SmartShimParamUtil.changeRealType(gz) != null) {
						SmartShimParamManager.getInstance().setGzwins(SmartShimParamUtil.changeRealType(gz));
					} else {
						SmartShimParamManager
								.getInstance()
								.setGzwins(
										"80.0,75.0,70.0,65.0,60.0,55.0,50.0,45.0,40.0,35.0,30.0,20.0,15.0,10.0"
												.split(","));
					}
				} else {
					SmartShimParamManager
							.getInstance()
							.setGzwins(
									"80.0,75.0,70.0,65.0,60.0,55.0,50.0,45.0,40.0,35.0,30.0,20.0,15.0,10.0".split(","));
				}
			}
		}

	}

	@Override
	public void handleHttpData(int info, final Object data, final Object minor) {
		// Every branch does its UI work through asyncExec, so this method returns before the
		// widgets change; codes other than the four registered ones are ignored.
		if (info == 32) {
			log.debug("handle set showgradshimmap path " + info);

			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					String filePath = String.valueOf(data);
					String solvent = String.valueOf(minor);
					log.debug("set gradient field map path " + filePath);
					try {
						// A path reply for a solvent other than the one shown is dropped.
						if (!solventsCombo.getText().equals(solvent))
							return;
						// Backslashes become slashes and only the last segment is kept:
						// "C:\maps\abc" becomes "abc".
						filePath = filePath.replaceAll("\\\\", "/");
						filePath = filePath.substring(filePath.lastIndexOf("/") + 1);
						// The modify listener runs before the radios switch to old-map mode below,
						// so the request that follows at the end is the one that always happens.
						shimMapDirText.setText(filePath);
						userNewMapRadioButton.setSelection(false);
						userOldMapRadioButton.setSelection(true);
						SmartShimParamManager.getInstance().setMakeNewMap(false);
						newUpdateGradMap();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} else if (info == 85) {
			log.debug("handle gradmap1DDirs " + info);

			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					// A null list means the solvent has no map directories; nothing is shown
					// except the error.
					if (data == null) {
						log.error("The current solvent has no valid field map");
						NMRLog.error("The current solvent has no valid field map");
						return;
					}
					String[] gmap1dDirs = (String[]) data;
					SelectFieldMapDialog dialog = new SelectFieldMapDialog(null);
					String fieldMapText = shimMapDirText.getText();
					dialog.setMapList(gmap1dDirs);
					dialog.setSelectItem(fieldMapText);
					// The path is changed only on OK; setText also fires the modify listener,
					// which stores the path and may request the map.
					if (dialog.open() == Window.OK) {
						String chooseMap = dialog.getText();
						shimMapDirText.setText(chooseMap);
						SmartShimParamManager.getInstance().setCurrFieldMapPath(chooseMap);
					}
				}
			});

		} else if (info == 86) {
			log.debug("handle gradmap1dData " + info);

			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					// Null or unconvertible data hides the chart and marks the map unusable, which
					// makes Start refuse old-map mode. The error is reported only for
					// user-initiated requests.
					if (data == null) {
						setShowGradMap(false);
						SmartShimParamManager.getInstance().setAvailableMap(false);
						if (clickShowMap) {
							log.error("The current field map is invalid!");
							NMRLog.error("The current field map is invalid!");
						}
						return;
					}
					String fieldMapText = shimMapDirText.getText();
					String solvent = solventsCombo.getText();

					String[] gmap1dData = (String[]) data;
					List<double[]> showMapData = SmartShimMapUtil.transform2ShowMapData(gmap1dData);

					if (showMapData == null) {
						setShowGradMap(false);
						SmartShimParamManager.getInstance().setAvailableMap(false);
						if (clickShowMap) {
							log.error("The current field map is invalid!");
							NMRLog.error("The current field map is invalid!");
						}
						return;
					}
					SmartShimParamManager.getInstance().setAvailableMap(true);
					// clickShowMap is not reset here, so it stays true until the next
					// newUpdateGradMap or updateGMapStatus call.
					if (clickShowMap) {
						new SmartShimMapDialog(Display.getCurrent().getActiveShell()).open(fieldMapText, solvent,
								showMapData);
					}else {
						drawFieldMap(showMapData);
					}
					
				}
			});

		} else if (info == 87) {
			log.debug("handle gradmap1D Params " + info);

			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// data carries the iteration count and minor the delta, both as strings;
					// either one missing or unparsable ends the handler with an error.
					if (data == null || minor == null) {
						log.error("The current field map is invalid");
						NMRLog.error("The current field map is invalid");
						return;
					}	
					int iteration = 0;
					double delt = 0.0;
					try {

						iteration = Integer.parseInt((String) data);

						delt = Double.parseDouble((String) minor);
					} catch (Exception e) {
						log.error("The current field map is invalid");
						NMRLog.error("The current field map is invalid");
						return;
					}
					ShimParamsDialog paramsDialog = new ShimParamsDialog(Display.getCurrent().getActiveShell(),
							iteration, delt, isOptimize, isOptZ1ForMetabonomics, optConvcompensate);
					int open = paramsDialog.open();
					// Only OK copies the dialog's choices into the local flags; they reach the
					// shared parameters when Start is pressed.
					if (open == Window.OK) {
						isOptimize = paramsDialog.getIsOpt();
						isOptZ1ForMetabonomics = paramsDialog.isOptZ1ForMetabonomics();
						optConvcompensate = paramsDialog.isOptConvcompensate();
					}

				}
			});

		}
	}

	@Override
	public void updateBeforeShimCoils(String shimCoils) {
		// Preference callback: replaces the items, then reselects the stored set; if the text is
		// empty in between, the modify listener's fallback keeps the stored value.
		befCombo.setItems(SmartShimPrefUtil.persist2ModelStr(shimCoils));
		befCombo.setText(SmartShimParamManager.getInstance().getBeforeGshimParams());
	}

	@Override
	public void updateAfterShimCoils(String shimCoils) {
		aftCombo.setItems(SmartShimPrefUtil.persist2ModelStr(shimCoils));
		aftCombo.setText(SmartShimParamManager.getInstance().getAfterGshimParams());
	}

	// 画图
	protected void updateGradMap(String filepath) {
		// Draws from a file path rather than from reply data; if the manager refuses the path, the
		// chart is hidden.
		if (!SmartShimManager.getInstance().isOpenFiledMapDialog(filepath)) {
			setShowGradMap(false);
			log.error("failed to open filed map");
			return;
		}
		setShowGradMap(true);
		// Existing series are removed first so a new map never overlays the last one.
		ISeries[] series = chart.getSeriesSet().getSeries();
		if (series != null && series.length > 0) {
			for (ISeries serie : series) {
				chart.getSeriesSet().deleteSeries(serie.getId());
			}
		}

		List<double[]> shimMapData = SmartShimMapUtil.getShowMapData(filepath);

		if (shimMapData == null || shimMapData.isEmpty()) {
			setShowGradMap(false);
			NMRLog.error(Messages.SmartShimMapDialog_error_mapDataIsNull);
			log.error("shimMapData is null");
			return;
		}
		double max = SmartShimMapUtil.getMaxAbsMapData(shimMapData);
		// A negative maximum is treated as invalid map data and hides the chart.
		if (max < 0) {
			log.error("max field map data is invalid");
			setShowGradMap(false);
			return;
		} else {
			maxValue = max;
		}
		// Colours cycle through ten entries, so an eleventh row is drawn red again.
		int[] color = { SWT.COLOR_RED, SWT.COLOR_GREEN, SWT.COLOR_BLUE, SWT.COLOR_MAGENTA, SWT.COLOR_CYAN,
				SWT.COLOR_DARK_YELLOW, SWT.COLOR_BLACK, SWT.COLOR_GRAY, SWT.COLOR_YELLOW, SWT.COLOR_DARK_CYAN };
		lineSeries = new ILineSeries[shimMapData.size()];

		for (int i = 0; i < shimMapData.size(); i++) {

			lineSeries[i] = (ILineSeries) chart.getSeriesSet().createSeries(SeriesType.LINE, "z" + (i + 1));
			lineSeries[i].setYSeries(shimMapData.get(i));
			lineSeries[i].setSymbolType(PlotSymbolType.NONE);
			lineSeries[i].setLineColor(Display.getDefault().getSystemColor(color[i % color.length]));
			lineSeries[i].setLineWidth(2);
			chart.getAxisSet().adjustRange();
		}

		// The X range starts 10% of the point count before zero: 200 points give -20 to 200. These
		// explicit ranges override the adjustRange calls made in the loop.
		chart.getAxisSet().getXAxis(0)
				.setRange(new Range(-shimMapData.get(0).length * 0.1, shimMapData.get(0).length));
		chart.getAxisSet().getYAxis(0).setRange(new Range(-maxValue, maxValue));
		chart.redraw();

	}

	// 用于设置画图是否可见
	protected void setShowGradMap(boolean isShowMap) {
		if (isShowMap) {
			((GridData) chart.getLayoutData()).exclude = false;
			chart.setVisible(true);
			chart.redraw();
		} else {
			((GridData) chart.getLayoutData()).exclude = true;
			chart.setVisible(false);
			chart.redraw();
		}
		comp.layout();
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				// Setting the solvent text fires the combo's modify listener, which runs
				// upDateShimMapDir and resets the map path.
				if (event.getPropertyName().equals("solventChange")) {
					solventsCombo.setText(String.valueOf(event.getNewValue()));
				} else if (event.getPropertyName().equals("sysStatus")) {
					// Same enable rules as init, except Start changes only when its state must
					// flip.
					int currstatus = (Integer) event.getNewValue();
					solventsCombo.setEnabled(false);
					shimMapDirButton.setEnabled(true);
					showShimMapButton.setEnabled(true);
					setParamButton.setEnabled(true);
					befCombo.setEnabled(true);
					aftCombo.setEnabled(true);
					evaluatecombo.setEnabled(true);
					btnAutoLock.setEnabled(true);

					if (currstatus == 1) {
						if (!btnStart.isEnabled()) {
							btnStart.setEnabled(true);
						}
					} else {
						if (currstatus == 7 || currstatus == 8) {
							solventsCombo.setEnabled(false);
							shimMapDirButton.setEnabled(false);
							showShimMapButton.setEnabled(false);
							setParamButton.setEnabled(false);
							befCombo.setEnabled(false);
							aftCombo.setEnabled(false);
							evaluatecombo.setEnabled(false);
							btnAutoLock.setEnabled(false);
						}
						if (btnStart.isEnabled()) {
							btnStart.setEnabled(false);
						}
					}
				} else if (event.getPropertyName().equals("showHideMap")) {
					boolean isShowOrHideMap = (Boolean) event.getNewValue();
					setShowGradMap(isShowOrHideMap);

				} else if (event.getPropertyName().equals("closeWorkspace")) {
					String gshim1dPath = "";
					// The workspace opened by the show-workspace box is identified as
					// gradshim1d.nmr under the console's auto path, with slashes normalized.
					File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
					if (autoPath == null) {
						log.error("autoPath == null");
						return;
					}
					gshim1dPath = autoPath.getAbsolutePath() + "/gradshim1d.nmr";
					gshim1dPath = gshim1dPath.replace("\\", "/");

					String nmrFilePath = gshim1dPath;
					String inFilePath = "/";

					if (event.getNewValue() instanceof List<?>) {
						List<String> nmrDataId = (List<String>) event.getNewValue();
						// The event value must be a two-item list of file path and inner path "/";
						// only an exact match clears the check box, and no close command is sent.
						if (nmrDataId.size() != 2)
							return;

						if (nmrDataId.get(0).equals(nmrFilePath) && nmrDataId.get(1).equals(inFilePath)) {
							btnShowWorkSpace.setSelection(false);
						}

					}

				}
			}
		});
	}

	@Override
	public void updateGMapStatus(boolean makeMap) {
		userNewMapRadioButton.setSelection(makeMap);
		userOldMapRadioButton.setSelection(!makeMap);
		SmartShimParamManager.getInstance().setMakeNewMap(makeMap);
		isOptimize = true;
		if (makeMap) {
			setShowGradMap(!makeMap);
		} else {
			// In old-map mode the path returns to "default". Because the radios are already
			// switched, the modify listener also requests that map, as does the explicit call
			// below, and both replies draw inline.
			shimMapDirText.setText("default");
			clickShowMap = false;//正常请求数据无需弹出对话框！
			SmartShimManager.getInstance().askGMapData(solventsCombo.getText(), "default");
		}

	}

	/**
	 * 向服务器请求更新数据
	 */
	private void newUpdateGradMap() {
		String solvent = solventsCombo.getText();
		String fieldMapName = shimMapDirText.getText();
		// Clearing the flag makes the reply redraw the inline chart and keeps an invalid map from
		// being reported.
		clickShowMap = false;//正常请求数据无需弹出对话框！
		SmartShimManager.getInstance().askGMapData(solvent, fieldMapName);
	}

	/**
	 * 根据给出的数据绘图
	 * 
	 * @param showMapData
	 */
	private void drawFieldMap(List<double[]> showMapData) {

		// An empty list reports an error and hides the chart; otherwise the chart is shown before
		// the maximum is checked.
		if (showMapData == null || showMapData.isEmpty()) {
			setShowGradMap(false);
			NMRLog.error(Messages.SmartShimMapDialog_error_mapDataIsNull);
			log.error("shimMapData is null");
			return;
		}
		setShowGradMap(true);
		ISeries[] series = chart.getSeriesSet().getSeries();
		if (series != null && series.length > 0) {
			for (ISeries serie : series) {
				chart.getSeriesSet().deleteSeries(serie.getId());
			}
		}

		
		// A negative maximum means unusable data, so the chart just shown is hidden again.
		double max = SmartShimMapUtil.getMaxAbsMapData(showMapData);
		if (max < 0) {
			log.error("max field map data is invalid");
			setShowGradMap(false);
			return;
		} else {
			maxValue = max;
		}
		int[] color = { SWT.COLOR_RED, SWT.COLOR_GREEN, SWT.COLOR_BLUE, SWT.COLOR_MAGENTA, SWT.COLOR_CYAN,
				SWT.COLOR_DARK_YELLOW, SWT.COLOR_BLACK, SWT.COLOR_GRAY, SWT.COLOR_YELLOW, SWT.COLOR_DARK_CYAN };
		lineSeries = new ILineSeries[showMapData.size()];

		for (int i = 0; i < showMapData.size(); i++) {

			lineSeries[i] = (ILineSeries) chart.getSeriesSet().createSeries(SeriesType.LINE, "z" + (i + 1));
			lineSeries[i].setYSeries(showMapData.get(i));
			lineSeries[i].setSymbolType(PlotSymbolType.NONE);
			lineSeries[i].setLineColor(Display.getDefault().getSystemColor(color[i % color.length]));
			lineSeries[i].setLineWidth(2);
			chart.getAxisSet().adjustRange();
		}

		// Same axis rule as updateGradMap: from -10% of the row length up to the row length, with
		// Y spanning plus and minus maxValue.
		chart.getAxisSet().getXAxis(0)
				.setRange(new Range(-showMapData.get(0).length * 0.1, showMapData.get(0).length));
		chart.getAxisSet().getYAxis(0).setRange(new Range(-maxValue, maxValue));
		chart.redraw();
	
}

	@Override
	public void updateSmartShimViewParams() {
		// Refreshes the widgets from shared parameters on the display thread; solvent and the
		// optimization flags are not touched, and any exception is logged rather than thrown.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				try {
					userOldMapRadioButton.setSelection(!SmartShimParamManager.getInstance().isMakeNewMap());
					userNewMapRadioButton.setSelection(SmartShimParamManager.getInstance().isMakeNewMap());
					befCombo.setText(SmartShimParamManager.getInstance().getBeforeGshimParams());
					aftCombo.setText(SmartShimParamManager.getInstance().getAfterGshimParams());
					evaluatecombo.setText(SmartShimParamManager.getInstance().getEvalMethod());
					btnAutoLock.setSelection(SmartShimParamManager.getInstance().isAutoLock());

					if (!SmartShimParamManager.getInstance().getCurrFieldMapPath().isEmpty()) {
						shimMapDirText.setText(SmartShimParamManager.getInstance().getCurrFieldMapPath());
					}

					// Old-map mode shows the chart and requests fresh data, with a dialog
					// suppressed; new-map mode hides it.
					if (userOldMapRadioButton.getSelection()) {
						setShowGradMap(true);
						newUpdateGradMap();

					}
					if (userNewMapRadioButton.getSelection()) {
						setShowGradMap(false);
					}
				} catch (Exception e) {
					log.error("failed to update smart shim view params", e);
				}
			}
		});

		
	}

}
