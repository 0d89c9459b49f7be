/*
 * Builds an Eclipse view that shows the latest gradient static current reading and lets the user
 * run automated or manual measurement and calibration through the GradStaticCurrenCalManager
 * singleton. createPartControl stacks the groups top to bottom inside a scrolled container. It
 * then registers a ParameterChangeListener whose callbacks are replayed on the UI thread, wires
 * the button handlers and sets the initial enabled states. The interval, threshold and
 * calibrate-checkbox values go to the manager and are saved to file by syncUIToParameters, while
 * changes made on the manager side come back through syncParametersToUI. updateAllComponents
 * derives every control's enabled state from the manager's current mode and the selected radio
 * button.
 */
package com.solrotra.nmr.gradtest.view;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.util.GradCalibrationUtil;
import com.solrotra.nmr.gradtest.language.Messages;
import com.solrotra.nmr.gradtest.manager.GradStaticCurrenCalManager;
import com.solrotra.nmr.gradtest.manager.ParameterChangeListener;
import com.solrotra.nmr.gradtest.utils.GradTestViewUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * 梯度定标视图类
 *
 */
public class GradCalibrationView extends ViewPart {

	/** 视图唯一标识，通过此ID可在程序任意位置找到本视图 */
	public static final String ID = "com.solrotra.nmr.gradtest.view.gradtest";
	
	/**
	 * mainComposite is the scrolled content; it is attached with setContent only in refreshLayout,
	 * after all child groups exist.
	 */
	private Composite mainComposite = null;
	private ScrolledComposite scrolledComposite = null;
	
	/**
	 * These read-only fields start with placeholder text and are changed only by the
	 * onStaticCurrentChanged callback.
	 */
	private Text staticCurrentAndADCText;
	private Text measuremetTimeText;
	
	private Button automatedModeBtn;
	private Text timedIntervalText;
	private Button automatedStartBtn;
	private Button automatedStopBtn;
	
	private Button manualModeBtn;
	private Button manualMeasureStartBtn;
	private Button manualCalStartBtn;
	
	private Button enableCalBtn;
	private Text thresholdValueText;

	private Label msgLabel; 
	/**
	 * Kept in a field so that dispose can remove the same instance it registered with the
	 * singleton manager.
	 */
	private ParameterChangeListener parameterChangeListener;
	@Override
    public void dispose() {
        
        // The field is still null if createPartControl never ran, so removal is skipped.
        if (parameterChangeListener != null) {
            GradStaticCurrenCalManager.getInstance().removeParameterChangeListener(parameterChangeListener);
        }
        if (scrolledComposite != null && !scrolledComposite.isDisposed()) {
            scrolledComposite.dispose();
        }
        super.dispose();
    }

	@Override
	public void createPartControl(Composite parent) {
		scrolledComposite = new ScrolledComposite(parent, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		mainComposite = new Composite(scrolledComposite, SWT.None);
		mainComposite.setLayout(new GridLayout(1, false));
		mainComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		createTitle();
		createCurrentArea();
		createMeasureAndCalArea();
		creatRealTimeArea();
		createMessageArea();
		creatToolsArea();
		// Each callback wraps its work in asyncExec so that it touches widgets on the UI thread
		// whatever thread calls it. The isDisposed check covers the view being closed between
		// queuing and running.
		parameterChangeListener = new ParameterChangeListener() {
            @Override
            public void onParametersChanged() {
                Display.getDefault().asyncExec(() -> {
                    if (scrolledComposite != null && !scrolledComposite.isDisposed()) {
                        syncParametersToUI();
                    }
                });
            }
            
            @Override
            public void onStaticCurrentChanged(int adcValue, String currentValue, String time) {
                Display.getDefault().asyncExec(() -> {
                    if (scrolledComposite != null && !scrolledComposite.isDisposed()) {
                    	// For example, adcValue 512 with currentValue "3.2" shows "3.2μA
                    	// (ADC:512)".
                    	staticCurrentAndADCText.setText(currentValue + "μA (ADC:" + adcValue + ")");
                        measuremetTimeText.setText(time);
                   }
                });
            }
        };
		// Registration comes after every widget field is assigned, because either callback may run
		// as soon as the listener is added.
		GradStaticCurrenCalManager.getInstance().addParameterChangeListener(parameterChangeListener);
		addButtonListeners();
		refreshLayout();
		// Runs last, so the first enabled-state pass sees the automated radio selected and the
		// manager's current mode.
		updateAllComponents();
	}

	private void createTitle() {
		Label title = SWTUtil.createLabel(mainComposite,
				Messages.TITLE_GRADTEST, SWTUtil.getGridData(1));
		title.setAlignment(SWT.CENTER);
		title.setFont(ResourcesBuffer.getFont("Times New Roman", 23, SWT.NORMAL));
	}

	private void createCurrentArea() {
		
		Group showADCValueGroup = new Group(mainComposite,SWT.None);
		showADCValueGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		showADCValueGroup.setLayout(new GridLayout(3, false));
		Label currentValueLabel = new Label(showADCValueGroup, SWT.NONE);
		currentValueLabel.setText(Messages.STATICCUEERNT);
		currentValueLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		staticCurrentAndADCText = new Text(showADCValueGroup, SWT.BORDER | SWT.READ_ONLY | SWT.CENTER);
		staticCurrentAndADCText.setText("-.- μA (ADC: -.-)");
		staticCurrentAndADCText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1));
		
		Label measuremetTimeL = new Label(showADCValueGroup, SWT.NONE);
		measuremetTimeL.setText(Messages.MEASUREMENTTIME);
		measuremetTimeL.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		measuremetTimeText = new Text(showADCValueGroup, SWT.BORDER | SWT.READ_ONLY | SWT.CENTER);
		measuremetTimeText.setText("--");
		measuremetTimeText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1));
	}

	private void createMeasureAndCalArea() {
		Group group = new Group(mainComposite, SWT.NONE);
		group.setText(Messages.MEASUREANDCALBRATE);
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		// Ten equal columns. A control whose span does not fit in the rest of a row wraps to the
		// next row. Rows: automated radio (10); label 2 + interval 2 + unit 1 + spacer 5; spacer 2
		// + Start 2 + Stop 2; then the manual radio (10) wraps because only 4 columns remain,
		// followed by spacer 2 + Measure 2 + Calibrate 2.
		GridLayout groupLayout = new GridLayout(10, true);
		group.setLayout(groupLayout);
		
		automatedModeBtn = new Button(group, SWT.RADIO);
		automatedModeBtn.setText(Messages.AUTOMATEDMODE);
		GridData autoData = new GridData(GridData.FILL, SWT.CENTER, true, false, 10, 1);
		automatedModeBtn.setLayoutData(autoData);
		// Automated mode is the default, so at start only the automated controls can be enabled.
		automatedModeBtn.setSelection(true); 
		
		Label valueLabel = new Label(group , SWT.RIGHT);
		valueLabel.setText(Messages.INTERVAL);
		valueLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
		
		timedIntervalText = new Text(group, SWT.BORDER | SWT.CENTER);
		// The tooltip minimum of 3 matches the check in validateAndSync. The default 10 is
		// replaced by the stored value once onParametersChanged fires.
		timedIntervalText.setText("10");
		timedIntervalText.setToolTipText("Min:3");
		timedIntervalText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true, 2, 1));
		addNumberInputValidation(timedIntervalText);
		
		Label unitLabel = new Label(group, SWT.LEFT);
		unitLabel.setText("s");
		unitLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, true, false, 1, 1));
		
		// The 5-column spacer finishes the interval row, and the 2-column spacer indents Start and
		// Stop on the next row.
		creatPlaceLabel(group,5);
		creatPlaceLabel(group,2);
		
		automatedStartBtn = new Button(group, SWT.PUSH);
		automatedStartBtn.setText(Messages.START);
		automatedStartBtn.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true, 2, 1));
		
		automatedStopBtn = new Button(group, SWT.PUSH);
		automatedStopBtn.setText(Messages.STOP);
		automatedStopBtn.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true, 2, 1));
		
		manualModeBtn = new Button(group, SWT.RADIO);
		manualModeBtn.setText(Messages.MANUALMODE);	
		manualModeBtn.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true, 10, 1));
		
		creatPlaceLabel(group,2);
		manualMeasureStartBtn = new Button(group, SWT.PUSH);
		manualMeasureStartBtn.setText(Messages.MEASURE);
		manualMeasureStartBtn.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true, 2, 1));

		manualCalStartBtn = new Button(group, SWT.PUSH);
		manualCalStartBtn.setText(Messages.CALIBRATE);
		manualCalStartBtn.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true, 2, 1));
	}
	
	private void creatRealTimeArea() {
		Group group = new Group(mainComposite, SWT.NONE);
		group.setText(Messages.REALTIME);
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		// First row: label 2 + checkbox 1 + spacer 7 = 10. Second row: threshold label 2 + field 2
		// + unit 1.
		GridLayout groupLayout = new GridLayout(10, true);
		group.setLayout(groupLayout);

		
		Label valueLabel = new Label(group , SWT.RIGHT);
		valueLabel.setText(Messages.CALIBRATE);
		valueLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
		
		// The checkbox has no text of its own; the label to its left names it, and each click
		// saves all parameters at once.
		enableCalBtn = new Button(group, SWT.CHECK);
		GridData autoData = new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1);
		enableCalBtn.setLayoutData(autoData);
		
		creatPlaceLabel(group,7);
		
		Label thresholdLabel = new Label(group, SWT.RIGHT);
		thresholdLabel.setText(Messages.THRVALUE);	
		thresholdLabel.setLayoutData(new GridData( SWT.RIGHT, SWT.CENTER, true, false, 2, 1));

		thresholdValueText = new Text(group, SWT.BORDER | SWT.CENTER);	
		// Unlike the interval, the threshold gets only the digits-only check and no minimum.
		thresholdValueText.setText("10");
		thresholdValueText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1));
		addNumberInputValidation(thresholdValueText);
		
		Label maLabel = new Label(group, SWT.LEFT);
		maLabel.setText("μA");	
		maLabel.setLayoutData(new GridData( SWT.LEFT, SWT.CENTER, true, false, 1, 1));
	}
	
	private void createMessageArea() {
		
		Group msgGroup = new Group(mainComposite, SWT.NULL);
		msgGroup.setText(Messages.MESSAGE); 
		msgGroup.setLayoutData(new GridData(GridData.FILL, SWT.NULL, true, false, 4, 1));
		
		GridLayout msgLayout = new GridLayout(4, false);
		msgLayout.marginHeight = 5;
		msgLayout.marginWidth=5;
		msgLayout.horizontalSpacing=10;
		msgLayout.verticalSpacing=10;
		msgGroup.setLayout(msgLayout);
		
		GridData msgGridData = new GridData(GridData.FILL,SWT.CENTER,true,false,1,1);
		// 0: idle state
		msgLabel = SWTUtil.createLabel(msgGroup, GradCalibrationUtil.convertIDToMsg(0), msgGridData);
		
		
	}
	
	private void creatToolsArea() {
		Composite btnPanel = new Composite(mainComposite, SWT.NONE);

		GridLayout btnLayout = new GridLayout(4,true);
		btnLayout.marginHeight = 5;
		btnLayout.marginWidth=0;
	
		btnPanel.setLayout(btnLayout);
		btnPanel.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		
		Button openRecord = new Button(btnPanel, SWT.PUSH);
		openRecord.setText(Messages.MONITOR_OPENFILE);
		openRecord.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		openRecord.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Display.getCurrent() works here because selection events arrive on the UI
				// thread.
				RecordDialog dialog = new RecordDialog(Display.getCurrent().getActiveShell());
			    dialog.open();
			}
		});
		
		Button shwowHistory = new Button(btnPanel, SWT.PUSH);
		shwowHistory.setText(Messages.MONITOR_HISTORY);
		shwowHistory.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		shwowHistory.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GradTestViewUtil.showCurrentDisplayView();
			}
		});
		
		Button exitBtn = new Button(btnPanel, SWT.PUSH);
		exitBtn.setText(Messages.EXIT);
		exitBtn.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		exitBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closes this view through the workbench page, which disposes the part, so dispose
				// then unregisters the listener.
				getSite().getPage().hideView(GradCalibrationView.this);
			}
		});
	}
	
	/**
	 * Used for blank cells: the empty label takes up size columns so that later controls land in
	 * the intended columns.
	 */
	private void creatPlaceLabel(Composite com1, int size) {
		Label spacer = new Label(com1, SWT.NONE);
		spacer.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true, size, 1));
	}
	
	/**
	 * 刷新布局
	 */
	private void refreshLayout() {
		// Lays out the children first so that computeSize returns the full preferred size. Used as
		// the minimum size, that value makes scrollbars appear when the view is smaller.
		mainComposite.layout(true, true);
		Point size = mainComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scrolledComposite.setMinSize(size); 
		scrolledComposite.setContent(mainComposite);
		scrolledComposite.layout(true, true);
	}

	@Override
	public void setFocus() {
		// Guarded because the workbench can ask for focus on a part whose widgets are gone.
		if (scrolledComposite != null && !scrolledComposite.isDisposed()) {
            scrolledComposite.setFocus();
        }
		
	}
	
	private void addButtonListeners() {
        automatedModeBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Clearing the other radio keeps one mode selected before the enabled states are
                // recomputed.
                if (automatedModeBtn.getSelection())
                    manualModeBtn.setSelection(false);
                updateAllComponents();
            }
        });
        automatedStartBtn.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent e) {
        	   // A run starts only in system status 1; any other status logs an error and changes
        	   // nothing. Start is disabled at once rather than waiting for a mode callback.
        	   int currstatus = NmrGlobal.getInstance().getSysStatus();
        	   // only start when the system status is 1 (idle)
        	   if (currstatus == 1) {
        		   GradStaticCurrenCalManager.getInstance().doGradAutoCal();
        		   automatedStartBtn.setEnabled(false);
        	   } else {
        		   UILogs.error(Messages.MESS_OPERATIONERRORSYSSTATUS);
        	   }
           }
        });
        automatedStopBtn.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent e) {
        	   int currstatus = NmrGlobal.getInstance().getSysStatus();
        	   // Stop acts in status 22 or 1; in any other status the click is silently ignored.
        	   if (currstatus == 22 || currstatus == 1) {
        		   GradStaticCurrenCalManager.getInstance().stopGradAutoCal();
        	   } 
           }
        });
        manualModeBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (manualModeBtn.getSelection())
                	automatedModeBtn.setSelection(false);
                updateAllComponents();
            }
        });
        manualMeasureStartBtn.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent e) {
        	   int currstatus = NmrGlobal.getInstance().getSysStatus();
        	   if (currstatus == 1) {
        		   // Measure passes false and Calibrate passes true. Both buttons are disabled
        		   // right away so a second manual run cannot be started.
        		   GradStaticCurrenCalManager.getInstance().doGradManualCal(false);
        		   manualMeasureStartBtn.setEnabled(false);
        		   manualCalStartBtn.setEnabled(false);
        	   } else {
        		   UILogs.error(Messages.MESS_OPERATIONERRORSYSSTATUS);
        	   }
           }
        });
        manualCalStartBtn.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent e) {
        	   int currstatus = NmrGlobal.getInstance().getSysStatus();
        	   if (currstatus == 1) {
        		   GradStaticCurrenCalManager.getInstance().doGradManualCal(true);
        		   manualMeasureStartBtn.setEnabled(false);
        		   manualCalStartBtn.setEnabled(false);
        	   } else {
        		   UILogs.error(Messages.MESS_OPERATIONERRORSYSSTATUS);
        	   }
           }
        });
        enableCalBtn.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	             syncUIToParameters();
	        }
        });
	}
	
	/**
	 * Keeps the last accepted text under the widget-data key "lastValidValue". The verify listener
	 * blocks non-digit edits, and focus loss or Enter runs validateAndSync to check and save the
	 * value.
	 */
	private void addNumberInputValidation(Text text) {
	    String initialValue = text.getText();
	    text.setData("lastValidValue", initialValue);
	    
	    text.addVerifyListener(new VerifyListener() {
	        public void verifyText(VerifyEvent e) {
	           
	            // Empty inserted text is a deletion. It is allowed without updating
	            // lastValidValue, so a field cleared by the user still reverts to the previous
	            // value.
	            if (e.text.isEmpty()) {
	                return;
	            }
	            
	            // 检查输入是否为数字
	            if (!e.text.matches("\\d+")) {
	                // Rejects the edit, then resets the field to the stored value after the event
	                // finishes, because setText cannot run inside verify handling. For example,
	                // typing "a" into "10" leaves "10".
	                e.doit = false;
	                Display.getCurrent().asyncExec(() -> {
	                    String lastValid = (String) text.getData("lastValidValue");
	                    if (lastValid != null) {
	                        text.setText(lastValid);
	                    }
	                });
	            } else {
	                // This stores the full resulting text. Typing "5" into "10" stores "105".
	                String current = text.getText();
	                text.setData("lastValidValue", current.substring(0, e.start) + e.text + current.substring(e.end));
	            }
	        }
	    });
	    
	    text.addFocusListener(new FocusAdapter() {
	        public void focusLost(FocusEvent e) {
	        	validateAndSync(text);
	        }
	    });
	    
	    text.addKeyListener(new KeyAdapter() {
	        public void keyPressed(KeyEvent e) {
	        	if (e.character == SWT.CR) {
	        		validateAndSync(text);
	        	}
	        }
	    });
	}
	private void validateAndSync(Text text) {
	    String currentValue = text.getText();
	    // Empty or non-digit text takes the else branch and returns to lastValidValue. Digit text
	    // is checked further only for the interval field.
	    if (!currentValue.isEmpty() && currentValue.matches("\\d+")) {
	    	if (text.equals(timedIntervalText)) {
	    		// A digit string beyond the int range is treated like a value below the minimum.
	    		int timeout;
	    		try {
	    			timeout = Integer.valueOf(timedIntervalText.getText());
	    		} catch (NumberFormatException ex) {
	    			timeout = 0;
	    		}
	    		// interval below the minimum of 3 s: restore the stored value
	    		if (timeout < 3) {
	        		// For example, "2" gives a timeout of 2, below 3, so the field shows the
	        		// manager's stored interval and nothing is saved. That setText passes through
	        		// the verify listener, which records the restored string as lastValidValue
	        		// when it is all digits.
	        		String timeoutStr = GradStaticCurrenCalManager.getInstance().getParam("AutomatedMode", "TimedMode", "Interval", true);
	        		timedIntervalText.setText(timeoutStr);
	        		return;
	        	}
	    	}
	        // Records the accepted value, then saves all three parameters, not only this field.
	        text.setData("lastValidValue", currentValue);
	        syncUIToParameters();
	       
	    } else {
	        String lastValid = (String) text.getData("lastValidValue");
	        if (lastValid != null) {
	            text.setText(lastValid);
	        }
	    }
	}
	
	private void updateAllComponents() {
	    int currentMode = GradStaticCurrenCalManager.getInstance().getCurrentMode();
	    // 0: idle, 1: automated run, 3: manual measure, 4: manual calibration
	    boolean isIdle = (currentMode == 0);
	    boolean isAutoRunning = (currentMode == 1);
	    boolean isManualRunning = (currentMode == 3 ||
	    						currentMode == 4);
	    // Ensures at most one radio is selected, favouring automated, before the selections are
	    // read.
	    if (automatedModeBtn.getSelection() && manualModeBtn.getSelection()) {
	    	manualModeBtn.setSelection(false);
	    }
	    boolean autoSelected = automatedModeBtn.getSelection();
        boolean manualSelected = manualModeBtn.getSelection();

        // The radios are turned on again only in mode 0. In other modes they keep whatever state
        // earlier passes left them in.
        if (isIdle) {
            automatedModeBtn.setEnabled(true);
            manualModeBtn.setEnabled(true);
        }
        timedIntervalText.setEnabled(autoSelected && isIdle);
        automatedStartBtn.setEnabled(autoSelected && isIdle);
        // Stop stays enabled in every mode while automated is selected, so a running automated
        // cycle can always be stopped.
        automatedStopBtn.setEnabled(autoSelected);
        
  
        manualMeasureStartBtn.setEnabled(manualSelected && isIdle);
        manualCalStartBtn.setEnabled(manualSelected && isIdle);
      
        
        // Trace for mode 1 with automated selected: Start and the interval field are off because
        // the mode is not idle, Stop is on, and the manual controls are locked here.
        if (isAutoRunning) {
        	manualMeasureStartBtn.setEnabled(false);
        	manualCalStartBtn.setEnabled(false);
        	manualModeBtn.setEnabled(false);
        }
        
        // Trace for mode 3 with manual selected: Measure and Calibrate are already off because the
        // mode is not idle, and the automated controls are locked. The mode-specific lines repeat
        // that result for the button that did not start the run.
        if (isManualRunning) {
        	timedIntervalText.setEnabled(false);
        	automatedStartBtn.setEnabled(false);
        	automatedModeBtn.setEnabled(false);
        	if (currentMode == 3) {
        		manualCalStartBtn.setEnabled(false);
        	} else if (currentMode == 4) {
        		manualMeasureStartBtn.setEnabled(false);
        	}
        	
        }
        // The message follows every mode change seen here, using the same converter as the initial
        // text.
        msgLabel.setText(GradCalibrationUtil.convertIDToMsg(currentMode));
	}
	
	/**
	 * Reads the three stored parameters, and a null value leaves its control unchanged. The
	 * checkbox becomes selected only when the string is "true" in any case. This method ends with
	 * updateAllComponents, so onParametersChanged is the route by which manager mode changes reach
	 * the enabled states.
	 */
	private void syncParametersToUI() {
	    String timeInterValueStr = GradStaticCurrenCalManager.getInstance().getParam("AutomatedMode", "TimedMode", "Interval", true);
		if (timeInterValueStr != null) {
			timedIntervalText.setText(timeInterValueStr);
		}
		
		String thresholdValueStr = GradStaticCurrenCalManager.getInstance().getParam("RealTime", "RealTime", "Threshold", true);
		if (thresholdValueStr != null) {
			thresholdValueText.setText(thresholdValueStr);
		}
		
		String enableCal = GradStaticCurrenCalManager.getInstance().getParam("RealTime", "RealTime", "Calibrate", true);
		 if (enableCal != null) {
			 enableCalBtn.setSelection(Boolean.parseBoolean(enableCal));
		 }
		 updateAllComponents();
	}
	/**
	 * Writes all three controls to the manager whichever one changed, then saves the whole set to
	 * file in one call. It is called from the checkbox handler and from validateAndSync.
	 */
	private void syncUIToParameters() {
		String timeInterValueStr = timedIntervalText.getText();
		GradStaticCurrenCalManager.getInstance().setParam("AutomatedMode", "TimedMode", "Interval", timeInterValueStr, true);
		
		String thresholdValueStr = thresholdValueText.getText();
		GradStaticCurrenCalManager.getInstance().setParam("RealTime", "RealTime", "Threshold", thresholdValueStr, true);
		
		String enableCalStr = String.valueOf(enableCalBtn.getSelection());
		GradStaticCurrenCalManager.getInstance().setParam("RealTime", "RealTime", "Calibrate", enableCalStr, true);
		
		GradStaticCurrenCalManager.getInstance().saveGradCalParams2File();
	}

}
