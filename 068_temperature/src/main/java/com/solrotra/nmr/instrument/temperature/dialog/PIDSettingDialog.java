/*
 * Edits per-range PID parameters for the heater and follows auto-tuning status pushed from the
 * experiment controller. The constructor loads the parameter list and registers this dialog as an
 * HTTP data listener, and close unregisters it. Each parameter becomes a row of P/I/D fields with
 * Get, Set and Tune buttons; ControlSet ties the row's fields to its parameter so that saving and
 * incoming data can find them. handleHttpData fills a row's fields from code 344 data and updates
 * the status label and the tuning flag from code 342 data. The tuning flag is shared by the Tune
 * button, the stop button and the status callback.
 */
package com.solrotra.nmr.instrument.temperature.dialog;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.instrument.temperature.Activator;
import com.solrotra.nmr.instrument.temperature.exp.TempManager;
import com.solrotra.nmr.instrument.temperature.exp.TempPIDParam;
import com.solrotra.nmr.instrument.temperature.language.Messages;
import com.solrotra.nmr.instrument.temperature.status.TempParamConst;
import com.solrotra.nmr.instrument.temperature.status.TempUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;

/**
 * Dialog for PID Setting.
 */
public class PIDSettingDialog extends Dialog implements IHttpDataListener {
    /**
     * Starts empty, so if loading fails in the constructor the dialog shows only the header and
     * status rows; savePIDParams writes this same list, whose objects it has updated in place.
     */
    private List<TempPIDParam> pidParams = new ArrayList<TempPIDParam>();
    private final List<ControlSet> controlSets = new ArrayList<ControlSet>();
    /**
     * Set by a successful Tune start or a READDY/RUNNING status, cleared by a stop or a final
     * status; while set, Tune does nothing and only then does the stop button send a command.
     */
    private boolean isPIDTuning = false;
    private Label statusLabel = null;
    
    /**
     * Constructor
     * @param parentShell  shell
     */
    public PIDSettingDialog(Shell parentShell) {
        super(parentShell);
        
        try {
            // Runs before the dialog area exists; if parsing throws, addHttpListener is skipped
            // too, so no listener is registered and close's removal only logs.
            pidParams = TempUtil.parasePIDParams();
        	
            addHttpListener();
        } catch (Exception e) {
            MessageDialog.openError(getParentShell(), Messages.Temp_Error, "Error loading XML: " + e.getMessage());
        }
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        parent.getShell().setText(Messages.Temp_3508PIDSetting);
        Composite container = new Composite(parent, SWT.NONE);
        GridData fillGridData = SWTUtil.getFillGridData();
        fillGridData.minimumWidth = 500;
        container.setLayoutData(fillGridData);
        GridLayout gridLayout = new GridLayout(7, false);
        gridLayout.marginTop = 15;
        gridLayout.marginLeft = 10;
        gridLayout.marginRight = 20;
        gridLayout.horizontalSpacing = 10;
        container.setLayout(gridLayout);

        SWTUtil.createLabel(container, Messages.Temp_Range, new GridData(SWT.CENTER, SWT.CENTER, true, false));
        SWTUtil.createLabel(container, "P", SWTUtil.getGridData(1));
        SWTUtil.createLabel(container, "I", SWTUtil.getGridData(1));
        SWTUtil.createLabel(container, "D", SWTUtil.getGridData(1));
        SWTUtil.createLabel(container, "", SWTUtil.getGridData(3));

        // Rows are built in list order, so controlSets ends up in the same order as pidParams.
        for (final TempPIDParam param : pidParams) {
            createPIDParamRow(container, param);
        }
        SWTUtil.createLabel(container, "", SWTUtil.getGridData(7));
        statusLabel = SWTUtil.createLabel(container, "", SWTUtil.getGridData(7));

        return container;
    }
    
    private void createPIDParamRow(Composite container, final TempPIDParam param) {
        SWTUtil.createLabel(
                container,
                getRangeString(param),
                SWTUtil.getFirstColGridData(1));
        final Text pText = SWTUtil.createText(container, SWT.BORDER,
                "" + param.getP(),
                SWTUtil.getGridData(1));
        final Text iText = SWTUtil.createText(container, SWT.BORDER,
                "" + param.getI(),
                SWTUtil.getGridData(1));
        final Text dText = SWTUtil.createText(container, SWT.BORDER,
                "" + param.getD(),
                SWTUtil.getGridData(1));
        
        pText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
        iText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
        dText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
        
        Button getBt = SWTUtil.creatButton(container, Messages.Temp_Get, SWTUtil.getGridData(1));
        getBt.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only requests the values; the fields change later, when a code 344 reply reaches
                // handleHttpData.
                TempManager.getInstance().get3508PID(param.getGroup());
            }
        });
        
        Button setBt = SWTUtil.creatButton(container, Messages.Temp_Set, SWTUtil.getGridData(1));
        setBt.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Any field that does not parse cancels the whole send, so the device never gets a
                // partial P/I/D set.
                try {
                    double p = Double.parseDouble(pText.getText().trim());
                    double i = Double.parseDouble(iText.getText().trim());
                    double d = Double.parseDouble(dText.getText().trim());
                    TempManager.getInstance().set3508PID(param.getGroup(), p, i, d);
                } catch (NumberFormatException exc) {
                    MessageDialog.openError(getParentShell(), Messages.Temp_Error, "Invalid number format");
                }
            }
        });
        
        Button tuneBt = SWTUtil.creatButton(container, Messages.Temp_Tune, SWTUtil.getGridData(1));
        tuneBt.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Two commands are chained: heating to the row's tune temperature must succeed
                // before PID adjustment is started, and the flag is set only when both report
                // success. Cancelling the target dialog sends nothing.
                if (!isPIDTuning) {
                    SetTargetDialog setTargetDialog = new SetTargetDialog(getParentShell(), param);
                    if (setTargetDialog.open() == Window.OK) {                   
                        // Send start heating command
                        if (TempManager.getInstance().startHeating(param.getTuneTemp())) {
                            if (TempManager.getInstance().setAdjust3508PID()) {
                                statusLabel.setText("Start PID tuning");
                                isPIDTuning = true;
                            }
                        }
                    }
                }
            }
        });
        
        // Recorded so savePIDParams and handleHttpData can map a row back to its parameter and
        // fields.
        controlSets.add(new ControlSet(param, pText, iText, dText));
    }

    private String getRangeString(TempPIDParam param) {
        // Group 1 shows only an upper bound and group 3 only a lower bound; any other group shows
        // both, e.g. min 50 and max 100 give "50°C~100°C".
        switch(param.getGroup()) {
        case 1:
            return String.format("<%s°C", param.getGroupMax());
        case 3:
            return String.format(">%s°C", param.getGroupMin());
        default:
            return String.format("%s°C~%s°C", param.getGroupMin(), param.getGroupMax());
        }
    }

    /**
     * Pairs a parameter with its three text fields; the fields are read at save time and written
     * when device data arrives.
     */
    private static class ControlSet {
        TempPIDParam param;
        Text pText;
        Text iText;
        Text dText;

        public ControlSet(TempPIDParam param, Text pText, Text iText,
                Text dText) {
            this.param = param;
            this.pText = pText;
            this.iText = iText;
            this.dText = dText;
        }
        
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.FINISH_ID, Messages.TempDialog_button_stop, true);
        createButton(parent, IDialogConstants.OK_ID, Messages.Temp_Save, true);
        createButton(parent, IDialogConstants.CANCEL_ID, Messages.Temp_Exit, false);
    }
    

    @Override
    protected void buttonPressed(int buttonId) {
        // OK saves without calling super, so the dialog stays open; only Cancel reaches the
        // default handling that closes it. Any other button id is ignored. Stop sends a command
        // only while tuning is flagged, and clears the flag only if the command reports success.
        if (buttonId == IDialogConstants.FINISH_ID) {
            if (isPIDTuning && TempManager.getInstance().stop3508PIDTune()) {
                isPIDTuning = false;
            }
        } else if (buttonId == IDialogConstants.OK_ID) {
            savePIDParams();
        } else if (buttonId == IDialogConstants.CANCEL_ID) {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    public boolean close() {
    	// Unregistering before closing keeps handleHttpData from posting updates for this dialog
    	// after it is gone.
    	removeHttpListener();
        
        return super.close();
    }
    
    private void savePIDParams() {
        try {
            // Each row's text is written into its parameter object before the list is saved, so a
            // parse failure on a later row leaves earlier objects already changed in memory but
            // nothing written to XML.
            for (ControlSet cs : controlSets) {
                cs.param.setP(Double.parseDouble(cs.pText.getText().trim()));
                cs.param.setI(Double.parseDouble(cs.iText.getText().trim()));
                cs.param.setD(Double.parseDouble(cs.dText.getText().trim()));
            }
            TempUtil.savePIDParams2XML(pidParams);
        } catch (NumberFormatException e) {
            MessageDialog.openError(getParentShell(), Messages.Temp_Error, "Invalid number format");
        } catch (Exception e) {
            MessageDialog.openError(getParentShell(), Messages.Temp_Error, "Save failed: " + e.getMessage());
        }
    }
    @Override
    protected int getShellStyle() {
        // Adds resize and minimize to the default dialog style.
        return super.getShellStyle() | SWT.RESIZE | SWT.MIN;
    }
    
    private void addHttpListener() {
        if (Activator.getOsgiContext() == null) {
            NmrLog4j.log().error("osgi context is null");
            return;
        }
        
        ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
        if (ref == null) {
            NmrLog4j.log().error("experiment control service reference is not found");
            return;
        }
        
        IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
        if (expCtrlService == null) {
            NmrLog4j.log().error("experiment control service is not found");
            return;
        }
        
        // Registered for both data codes that handleHttpData serves: 344 carries PID values and
        // 342 carries tuning status.
        if (!expCtrlService.addHttpDataListener(344, this)) {
            NmrLog4j.log().error("failed to add status listener to Experiment Controller");
        }
        if (!expCtrlService.addHttpDataListener(342, this)) {
            NmrLog4j.log().error("failed to add status listener to Experiment Controller");
        }
        
        // Releases the service reference once registration is done; the listener stays registered
        // until removeHttpListener.
        Activator.getOsgiContext().ungetService(ref);
    }
    
    private void removeHttpListener() {
        if (Activator.getOsgiContext() == null) {
            NmrLog4j.log().error("osgi context is null");
            return;
        }
        
        ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
        if (ref == null) {
        	NmrLog4j.log().error("experiment control service reference is not found");
            return;
        }
        
        IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
        if (expCtrlService == null) {
        	NmrLog4j.log().error("experiment control service is not found");
            return;
        }

        if (!expCtrlService.removeHttpDataListener(this)) {
            NmrLog4j.log().error("failed to add status listener to Experiment Controller");
        }
        
        Activator.getOsgiContext().ungetService(ref);
    }
    
    @Override
    public void handleHttpData(final int info, final Object data, final Object minor) {
    	// Widget updates are posted through asyncExec because SWT only allows them on the UI
    	// thread.
    	if (info == 344) {
    		NmrLog4j.log().debug("handle pid data " + info );
    		Display.getDefault().asyncExec(new Runnable() {
    			@Override
    			public void run() {
    				if (data == null) {
    					NmrLog4j.log().error("failed to handle pid data");
    					return;
    				}
    				
    				if (data instanceof int[]) {
    				    int[] pidValue = (int[]) data;
    				    int group = pidValue[0];
    				    
    				    // Values arrive as ints scaled by 100, e.g. {2, 1250, 35, 0} sets group
    				    // 2's fields to P 12.5, I 0.35 and D 0.0.
    				    double p = pidValue[1] / 100.0;
    				    double i = pidValue[2] / 100.0;
    				    double d = pidValue[3] / 100.0;
    				    
    				    for (ControlSet paramSet : controlSets) {
    				        if (paramSet.param.getGroup() != group) {
    				            continue;
    				        }
    				        // A disposed field means the dialog has closed, so the update is
    				        // dropped.
    				        if (paramSet.pText.isDisposed()) {
    				            return;
    				        }
    				        paramSet.pText.setText(String.valueOf(p));
    				        paramSet.iText.setText(String.valueOf(i));
    				        paramSet.dText.setText(String.valueOf(d));
    				        break;
    				    }
    				}
    			}
    		});
    	} else if (info == 342) {
    		NmrLog4j.log().debug("handle pid status " + info);
    		// Checked before the cast, because unboxing a null Integer would throw; the status
    		// code is unboxed here so the posted runnable only reads an int.
    		if (data == null) {
                NmrLog4j.log().error("failed to handle pid data");
                return;
            }
    		
    		final int statusCode = (Integer) data;
        		
    		Display.getDefault().asyncExec(new Runnable() {
    			@Override
    			public void run() {
    				if (statusLabel.isDisposed()) {
    				    return;
    				}
    				// READDY and RUNNING mark tuning as running; the other known states clear the
    				// flag. Unknown codes leave the flag unchanged.
    				switch(statusCode) {
    				case TempParamConst.CAL_STATUS_OFF:
        				statusLabel.setText("End");
        				isPIDTuning = false;
    					break;
    				case TempParamConst.CAL_STATUS_READDY:
    				case TempParamConst.CAL_STATUS_RUNNING:
        				statusLabel.setText("Running");
    					isPIDTuning = true;
    					break;
    				case TempParamConst.CAL_STATUS_COMPLETE:
        				statusLabel.setText("Completed");
        				isPIDTuning = false;
        				break;
    				case TempParamConst.CAL_STATUS_TIMEOUT:
        				statusLabel.setText("Timeout");
    					isPIDTuning = false;
    					break;
    				case TempParamConst.CAL_STATUS_TI_LIMIT:
        				UILogs.error("PID tuning error: TI-Limit");
    					statusLabel.setText("Error: TI-Limit");
    					isPIDTuning = false;
    					break;
    				case TempParamConst.CAL_STATUS_R2G_LIMIT:
        				UILogs.error("PID tuning error: R2G_Limit");
    					statusLabel.setText("Error: R2G_Limit");
    					isPIDTuning = false;
    					break;
    				default:
    					UILogs.warn("unknown PID calibration code:" + statusCode);
    					statusLabel.setText("Unknown code:" + statusCode);
    					break;
    				}
    			}
    		});
    	}
    }
}
