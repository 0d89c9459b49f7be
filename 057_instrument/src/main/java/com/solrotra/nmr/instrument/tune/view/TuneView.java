/*
 * Builds an SWT workbench view for editing tuning parameters and starting or stopping a tuning run
 * through TuneManager. The constructor looks up the five tune parameters in the system "tune"
 * group. createPartControl then builds the nucleus combo, the frequency, gain, sweep-width and
 * point fields, and the buttons, and calls initView last to fill the widgets and attach listeners.
 * Edited values pass through updataTuneParams, which checks them against each parameter's min/max
 * attributes and writes them back to the Parameter objects. Property-change listeners built around
 * each widget are attached to the parameters while the view is open. dispose stops any run, clears
 * TuneManager's open-view flag and detaches those listeners.
 */
package com.solrotra.nmr.instrument.tune.view;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.params.TuneParam;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.tune.exp.TuneManager;
import com.solrotra.nmr.instrument.tune.language.Messages;
import com.solrotra.nmr.instrument.tune.param.TuneParamManager;
import com.solrotra.nmr.instrument.tune.param.TuneParamUtil;
import com.solrotra.nmr.instrument.tune.view.listener.NonGlobalParamPropertyChangeListener;
import com.solrotra.nmr.instrument.tune.view.listener.ParamPropertyChangeListener;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;
import com.solrotra.nmr.sysparameter.util.SysParamUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;

/**
 * tune view
 *
 */
public class TuneView extends ViewPart {
	private static Logger log = LoggerFactory.getLogger(TuneView.class);
	/**
	 * Workbench view identifier, a public constant so other code can open or find this view by id.
	 */
	public static final String ID = "com.solrotra.nmr.instrument.tune.views.tune";
	private Combo nuclearCombo = null;
	private Text valueText = null;
	private Text frqText = null;
	private Text gainText = null;
	private Text swText = null;
	private Text pointText = null;
	private Button singlePointButton = null;
	private Button startButton = null;
	private Button stopButton = null;
	private Button exitButton = null;

	private Parameter nucParam = null;
	private Parameter frqParam = null;
	private Parameter gainParam = null;
	private Parameter swParam = null;
	private Parameter pointParam = null;
	/**
	 * Resolved when the instance is created, from the tuning module's non-global parameter set
	 * rather than the system "tune" group. Its value is shown in the read-only valueText.
	 */
	private Parameter tunevalueParam = TuneParamManager.getInstance()
			.getNonGlobalParamsSet().getParameter("tunevalue");
	
	private ParamPropertyChangeListener nucListener = null;
	private ParamPropertyChangeListener frqListener = null;
	private ParamPropertyChangeListener gainListener = null;
	private ParamPropertyChangeListener swListener = null;
	private ParamPropertyChangeListener pointListener = null;
	private NonGlobalParamPropertyChangeListener tunevalueListener = null;
	/**
	 * Cleared by the constructor when the "tune" group or any of its five expected parameters is
	 * missing. The start button refuses to run while this is false.
	 */
	private boolean isCanStartTune = true;
	/**
	 * Set by the frequency verify listener before each edit. It is true for an edit with a typed
	 * character and false for one made by setText, where the event character is 0. The frequency
	 * modify listener pushes only the second kind.
	 */
	private boolean frqTyped = false;
	/**
	 * Holds default values that initView and the point checkbox show when a parameter is missing
	 * or its bounds can't be parsed.
	 */
	private TuneParam tuneparam = new TuneParam();


	/**
	 * Each parameter field stays null when its key is absent. Later code checks these fields for
	 * null before using them, instead of failing here.
	 */
	public TuneView() {
		// get parameter
		ParameterSet tuneParamSet = SysParameters.getInstance().getGroup("tune");
		if (tuneParamSet != null) {
			if (tuneParamSet.contains("tunenuc")) {
				nucParam = tuneParamSet.getParameter("tunenuc");
			} else {
				isCanStartTune = false;
			}

			if (tuneParamSet.contains("tunefrq")) {
				frqParam = tuneParamSet.getParameter("tunefrq");
			} else {
				isCanStartTune = false;
			}

			if (tuneParamSet.contains("tunegain")) {
				gainParam = tuneParamSet.getParameter("tunegain");
			} else {
				isCanStartTune = false;
			}

			if (tuneParamSet.contains("tunesw")) {
				swParam = tuneParamSet.getParameter("tunesw");
			} else {
				isCanStartTune = false;
			}

			if (tuneParamSet.contains("tunepoint")) {
				pointParam = tuneParamSet.getParameter("tunepoint");
			} else {
				isCanStartTune = false;
			}
		} else {
			isCanStartTune = false;
		}
	}

	/**
	 * This is a callback that will allow us to create the controls and
	 * initialize them.
	 */
	public void createPartControl(Composite parent) {

		// The scrolled composite lets the whole form scroll when the view is smaller than the
		// form. Its minimum size is set only after all children exist.
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent,
				SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		Composite composite = new Composite(scrolledComposite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		// Four equal columns: each label and each field spans two, so every row holds one
		// label/field pair, and the title and value rows span all four.
		layout.numColumns = 4;
		layout.makeColumnsEqualWidth = true;

		composite.setLayout(layout);

		Label tuneLabel = new Label(composite, SWT.NONE);
		tuneLabel.setLayoutData(new GridData(SWT.CENTER, GridData.FILL,
				false, false, 4, 2));
		tuneLabel.setText(Messages.TuneView_title_tune);
		tuneLabel.setFont(ResourcesBuffer.getFont("Times New Roman", 23,
				SWT.NONE));

		valueText = new Text(composite, SWT.CENTER | SWT.READ_ONLY | SWT.BORDER);
		valueText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 4, 2));
		valueText.setFont(ResourcesBuffer.getFont("宋体", 23, SWT.NONE));

		Label nuclearLabel = new Label(composite, SWT.NONE);
		nuclearLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 2, 1));
		nuclearLabel.setText(Messages.TuneView_nuclear + Messages.Symbol_Colon);
		nuclearLabel.setAlignment(SWT.RIGHT);
		nuclearCombo = new Combo(composite, SWT.READ_ONLY);
		nuclearCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				false, false, 2, 1));
		// Changing the nucleus recomputes the frequency and writes the nucleus parameter, possibly
		// restarting a running tune; see updateNuclearCombo.
		nuclearCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateNuclearCombo();
			}
		});


		Label frqLabel = new Label(composite, SWT.NONE);
		frqLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 2, 1));
		frqLabel.setText(Messages.TuneView_frequency + "[MHz]" + Messages.Symbol_Colon);
		frqLabel.setAlignment(SWT.RIGHT);
		frqText = new Text(composite, SWT.BORDER);
		frqText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false,
				false, 2, 1));
		frqText.setToolTipText(SysParamUtil.getToolTipText(frqParam));
		// Edits made by setText, as in initView and updateNuclearCombo, are validated and pushed
		// to frqParam; typed edits are applied on Enter or when the field loses focus.
		frqText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!frqTyped) {
					updataTuneParams(frqText, ParaValueType.REAL, frqParam);
				}
			}
		});
		frqText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Accepts only digits and dots. The empty string also matches, so deletions pass.
				// Several dots can still get through, for example "1.2.3", and are left to
				// updataTuneParams to accept or revert.
				Pattern pattern = Pattern.compile("[.\\d]*");
				Matcher matcher = pattern.matcher(e.text);
				// The verify event is sent before the modify event, so frqTyped is already set
				// when the modify listener checks it.
				frqTyped = e.character != 0;
				if (matcher.matches()) {
					e.doit = true;
				} else {
					e.doit = false;
				}
			}
		});
		// The value is applied when the frequency field loses focus.
		frqText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				updataTuneParams(frqText, ParaValueType.REAL, frqParam);
			}
		});
		frqText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e){
                // Enter commits the typed frequency without waiting for focus loss; the same
                // commit path is used by focus loss.
                if(e.character =='\r'){
                    updataTuneParams(frqText, ParaValueType.REAL, frqParam);
                    frqText.setFocus();
                }
            }
        });


		Label gainLabel = new Label(composite, SWT.NONE);
		gainLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 2, 1));
		gainLabel.setText(Messages.TuneView_gain + "[dB]" + Messages.Symbol_Colon);
		gainLabel.setAlignment(SWT.RIGHT);
		gainText = new Text(composite, SWT.BORDER);
		gainText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false,
				false, 2, 1));
		gainText.setToolTipText(SysParamUtil.getToolTipText(gainParam));
		gainText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Gain and point accept digits only, so a sign or decimal point cannot be typed
				// into these integer fields.
				Pattern pattern = Pattern.compile("[\\d]*");
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					e.doit = false;
				}
			}

		});
		gainText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				updataTuneParams(gainText, ParaValueType.INTEGER, gainParam);
			}
		});
		gainText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e){
                if(e.character =='\r'){
                    updataTuneParams(gainText, ParaValueType.INTEGER, gainParam);
                }
            }
        });


		Label swLabel = new Label(composite, SWT.NONE);
		swLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 2, 1));
		swLabel.setText(Messages.TuneView_sw + "[MHz]" + Messages.Symbol_Colon);
		swLabel.setAlignment(SWT.RIGHT);
		swText = new Text(composite, SWT.BORDER);
		swText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false,
				false, 2, 1));
		swText.setToolTipText(SysParamUtil.getToolTipText(swParam));
		swText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				Pattern pattern = Pattern.compile("[.\\d]*");
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					e.doit = false;
				}
			}

		});
		swText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				updataTuneParams(swText, ParaValueType.REAL, swParam);
			}
		});
		swText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e){
                if(e.character =='\r'){
                    updataTuneParams(swText, ParaValueType.REAL, swParam);
                }
            }
		});


		Label pointLabel = new Label(composite, SWT.NONE);
		pointLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 2, 1));
		pointLabel.setText(Messages.TuneView_point + Messages.Symbol_Colon);
		pointLabel.setAlignment(SWT.RIGHT);
		pointText = new Text(composite, SWT.BORDER);
		pointText.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				false, false, 2, 1));
		pointText.setToolTipText(SysParamUtil.getToolTipText(pointParam));
		pointText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				Pattern pattern = Pattern.compile("[\\d]*");
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					e.doit = false;
				}
			}
		});
		pointText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				updataTuneParams(pointText, ParaValueType.INTEGER, pointParam);
			}
		});
		pointText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e){
                if(e.character =='\r'){
                    updataTuneParams(pointText, ParaValueType.INTEGER, pointParam);
                }
            }
		});


		Label singlePointLabel = new Label(composite, SWT.NONE);
		singlePointLabel.setLayoutData(new GridData(SWT.RIGHT,
				SWT.CENTER, false, false, 2, 1));
		singlePointLabel.setText(Messages.TuneView_single_point + Messages.Symbol_Colon);
		singlePointLabel.setAlignment(SWT.RIGHT);

		singlePointButton = new Button(composite, SWT.CHECK);
		singlePointButton.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL, false, false, 2, 1));
		// Checking the box sets the point count to the parameter's "min" attribute, and unchecking
		// sets it to "max". Both attributes must be present, and the value is then committed
		// through updataTuneParams. With min 1 and max 100, checking shows and stores 1, and
		// unchecking stores 100. If the attribute does not parse, the field shows tuneparam.points
		// and nothing is written to the parameter.
		singlePointButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int minvalue = 1, maxvalue = 100;
				if (singlePointButton.getSelection()) {
					if (pointParam != null) {
						try {
							if (TuneParamUtil.checkAttributes(pointParam, "max")
									&& TuneParamUtil.checkAttributes(pointParam, "min")) {
								minvalue = Integer.parseInt(String.valueOf(pointParam.getAttribute("min")));
								pointText.setText(String.valueOf(minvalue));
								updataTuneParams(pointText, ParaValueType.INTEGER, pointParam);
							}
						} catch (NumberFormatException ex) {
							pointText.setText(String.valueOf(tuneparam.points));
						}
					}
				} else {
					if (pointParam != null) {
						try {
							if (TuneParamUtil.checkAttributes(pointParam, "max")
									&& TuneParamUtil.checkAttributes(pointParam, "min")) {
								maxvalue = Integer.parseInt(String.valueOf(pointParam.getAttribute("max")));
								pointText.setText(String.valueOf(maxvalue));
								updataTuneParams(pointText, ParaValueType.INTEGER, pointParam);
							}
						} catch (NumberFormatException ex) {
							pointText.setText(String.valueOf(tuneparam.points));
						}
					}
				}
			}
		});

		startButton = new Button(composite, SWT.NULL);
		startButton.setText(Messages.TuneView_start);
		startButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));
		// Start is refused while a required tune parameter was missing at construction. Otherwise
		// a false result from TuneManager is reported to both the user log and the developer log.
		startButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!isCanStartTune) {
					log.error("current tune parameter is invalid,please check tune config file");
					NMRLog.error(Messages.TuneView_Error_TuneParams_Invalid);
					return;
				}
				// start tune
				if (!TuneManager.getInstance().startTuning()) {
					NMRLog.error(Messages.TuneView_error_start_failed);
					log.error("failed to start tuning");
				}
			}
		});

		stopButton = new Button(composite, SWT.NULL);
		stopButton.setText(Messages.TuneView_stop);
		stopButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));
		stopButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// stop tune
				if (!TuneManager.getInstance().stopTuning()) {
					NMRLog.error(Messages.TuneView_error_stop_failed);
					log.error("failed to stop tuning");
				}
			}
		});

		exitButton = new Button(composite, SWT.NULL);
		exitButton.setText(Messages.TuneView_exit);
		exitButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));
		// Exit stops a running tune and then calls this view's own dispose, which checks the
		// tuning state again before closing the related views.
		exitButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (TuneManager.getInstance().isTuning()) {
					TuneManager.getInstance().stopTuning();
				}
				dispose();
			}
		});

		// The minimum size is computed from the finished form, so the scroll bars appear only when
		// the view is smaller than the laid-out controls.
		scrolledComposite.setContent(composite);
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT,
				SWT.DEFAULT));

		// initView must run after every widget above exists, because it sets their contents and
		// attaches listeners to them.
		initView();
	}

	/**
	 * initialize tune view
	 */
	private void initView() {
		// The frequency field is editable only for users holding the "Tuning Settings" permission;
		// the other fields are always editable.
		if (UserPermissionsUtil.hasPermissions("Tuning Settings")) {
			frqText.setEnabled(true);
		} else {
			frqText.setEnabled(false);
		}

		nuclearCombo.setItems(NMRUtil.getNucFromSystem());

		singlePointButton.setSelection(false);
		startButton.setEnabled(true);
		stopButton.setEnabled(true);

		// Each field shows its parameter's current value, or the matching TuneParam default when
		// that parameter is missing. Setting frqText here fires its modify listener with frqTyped
		// false, so the shown frequency is also validated and written back to frqParam.
		valueText.setText(tunevalueParam.getStringValue());
		if (nucParam != null) {
			// getComboIndex maps the stored nucleus value to its position in the combo items.
			nuclearCombo.select(TuneParamUtil.getComboIndex(nuclearCombo, String.valueOf(nucParam.getValue())));
		} else {
			nuclearCombo.select(0);
		}
		if (frqParam != null) {
			frqText.setText(String.valueOf(frqParam.getValue()));
		} else {
			frqText.setText(String.valueOf(tuneparam.baseFreq));
		}
		if (gainParam != null) {
			gainText.setText(String.valueOf(gainParam.getValue()));
		} else {
			gainText.setText(String.valueOf(tuneparam.gain));
		}

		if (swParam != null) {
			swText.setText(String.valueOf(swParam.getValue()));
		} else {
			swText.setText(String.valueOf(tuneparam.sweepWidth));
		}

		if (pointParam != null) {
			pointText.setText(String.valueOf(pointParam.getValue()));
		} else {
			pointText.setText(String.valueOf(tuneparam.points));
		}

		// add property listener
		addPropertyChangeListeners();
		// set view open
		TuneManager.getInstance().setOpenTuneView(true);
	}

	/**
	 * set the nuclear combo items and select the first one
	 */
	public void setNuclear(String[] nuclearItems) {
		// Replaces the combo items and selects the first one.
		nuclearCombo.setItems(nuclearItems);
		nuclearCombo.select(0);
	}

	/**
	 * update nuclear combo
	 */
	private void updateNuclearCombo() {
		// The frequency is looked up from the selected nucleus name. If a tune is running, it is
		// stopped first, then the frequency and nucleus are updated and tuning is restarted. If
		// the stop fails, neither the field nor the parameter changes. The frequency setText goes
		// through the modify listener as a programmatic edit, so frqParam is updated too.
		String frq = String.valueOf(TuneParamUtil.getNuclearFrq(nuclearCombo
				.getText()));
		if (TuneManager.getInstance().isTuning()) { // is tuning
			if (TuneManager.getInstance().stopTuning()) {
				frqText.setText(frq);
				if (nucParam == null){
					log.error("nucParam is null");
					return;
				}
				nucParam.setValue(nuclearCombo.getText());
				if (!TuneManager.getInstance().startTuning()) {
					NMRLog.error(Messages.TuneView_error_start_failed);
					log.error("failed to start tuning");
				}
			}
		} else {
			frqText.setText(frq);
			if (nucParam == null)
				return;
			nucParam.setValue(nuclearCombo.getText());
		}
		// Focus moves to the sweep-width field after a nucleus change.
		swText.setFocus();
	}

	/**
	 * update tune parameters when get input down
	 * 
	 * 
	 * @param text
	 * @param type
	 * @param param
	 */
	public void updataTuneParams(Text text, ParaValueType type, Parameter param) {
		// Returns at once when param is null, leaving the text untouched.
		String textvalue = text.getText();
		if (param == null)
			return;
		// An empty field is first refilled with the current parameter value, so the check below
		// runs on that restored text.
		if (textvalue.isEmpty()) {
			text.setText(String.valueOf(param.getValue()));
		}
		String max = "max";
		String min = "min";
		// Both "max" and "min" attributes must exist and parse as integers. A decimal bound such
		// as "0.5" throws NumberFormatException and the field reverts. The text, the type and
		// these bounds go to SysParamUtil.vertifyParam. On true, the text is parsed as an Integer
		// or a Double and written to param; types other than INTEGER and REAL write nothing. On
		// false, the field reverts to the parameter's current value.
		if (TuneParamUtil.checkAttributes(param, max) && TuneParamUtil.checkAttributes(param, min)) {
			try {
				int maxValue = Integer.valueOf(param.getAttribute(max));
				int minValue = Integer.valueOf(param.getAttribute(min));
				if (SysParamUtil.vertifyParam(text.getText(), type, maxValue, minValue)) {
					if (type == ParaValueType.INTEGER) {
						param.setValue(Integer.valueOf(text.getText()));
					} else if (type == ParaValueType.REAL) {
						param.setValue(Double.valueOf(text.getText()));
					}
				} else {
					log.warn("parameter " + param.getName() + " is invalid");
					text.setText(String.valueOf(param.getValue()));
				}
			} catch (NumberFormatException e) {
				log.warn("get parameter " + param.getName() + " max or min value failed," + "please check tune config file");
				text.setText(String.valueOf(param.getValue()));
			}
		} else {
			log.warn("get parameter " + param.getName() + " max or min attribute failed,please check tune config file");
			text.setText(String.valueOf(param.getValue()));
		}
	}

	/**
	 * clear the active data set when no editor is active
	 */
	public void setFocus() {
		// This does not focus a widget. When no editor is active and a workspace exists, it clears
		// the active data set instead.
		IEditorPart activeEditor = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (activeEditor == null
				&& NmrDataCenter.getInstance().getActiveWorkSpace() != null) {
			NmrDataCenter.getInstance().setActiveNmrDataSet(null);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	@Override
	public void dispose() {
		// stop tune
		if (TuneManager.getInstance().isTuning()) {
			// Runs the shutdown steps in order: stop tuning, clear the open-view flag, detach the
			// listeners, close the tuning views, adjust the layout, and call the superclass
			// dispose last.
			if (!TuneManager.getInstance().stopTuning()) {
				NMRLog.error(Messages.TuneView_error_stop_failed);
				log.error("failed to stop tuning");
			}
		}

		// set view open status
		TuneManager.getInstance().setOpenTuneView(false);
		// remove property change listener
		removePropertyChangeListeners();
		// close view
		ViewsUtil.closeTuneView();
		// close display view
		ViewsUtil.closeTuneDisplayView();
		// adjust view
		ViewsUtil.adjustTopRight(getViewSite());
		super.dispose();
	}

	/**
	 * add parameter's listener, when parameter change update ui
	 */
	private void addPropertyChangeListeners() {
		// Listeners are attached only when all five tune parameters exist; otherwise none are
		// attached, including the one for tunevalue. Each listener is kept in a field so the same
		// instance can be removed later.
		if (nucParam == null || frqParam == null || gainParam == null
				|| swParam == null || pointParam == null) {
			log.error("tune parameter is invalid");
			return;
		}
		nucParam.addPropertyChangeListener(nucListener = new ParamPropertyChangeListener(
				nuclearCombo));
		frqParam.addPropertyChangeListener(frqListener = new ParamPropertyChangeListener(
				frqText));
		gainParam.addPropertyChangeListener(gainListener = new ParamPropertyChangeListener(
				gainText));
		swParam.addPropertyChangeListener(swListener = new ParamPropertyChangeListener(
				swText));
		pointParam.addPropertyChangeListener(pointListener = new ParamPropertyChangeListener(
				pointText));
		tunevalueParam.addPropertyChangeListener(tunevalueListener = new NonGlobalParamPropertyChangeListener(valueText));
	}

	/**
	 * remove parameter's listener
	 */
	private void removePropertyChangeListeners() {
		// This guard matches the one in addPropertyChangeListeners, so listeners are removed in
		// exactly the cases where they were added. The fields are nulled afterwards.
		if (nucParam == null || frqParam == null || gainParam == null
				|| swParam == null || pointParam == null) {
			log.error("tune parameter is invalid");
			return;
		}
		nucParam.removePropertyChangeListener(nucListener);
		nucListener = null;
		frqParam.removePropertyChangeListener(frqListener);
		frqListener = null;
		gainParam.removePropertyChangeListener(gainListener);
		gainListener = null;
		swParam.removePropertyChangeListener(swListener);
		swListener = null;
		pointParam.removePropertyChangeListener(pointListener);
		pointListener = null;
		tunevalueParam.removePropertyChangeListener(tunevalueListener);
		tunevalueListener = null;
	}
}
