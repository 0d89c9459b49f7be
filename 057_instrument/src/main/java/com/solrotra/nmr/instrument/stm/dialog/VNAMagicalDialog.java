/*
 * Shows a JFace dialog where the user picks a probe channel, a switch option and an
 * only-init-times flag, then starts or stops a calibration run. The constructor takes the shared
 * CalibrateParam from STMParamsManager, marks MagicalManager as running and registers for info
 * code 128 from the experiment control service; close reverses both steps. createDialogArea builds
 * the grid, then init fills the channels and calls updateSwitchPosItems, which refreshes the
 * frequency range and switch options whenever the channel changes. Start writes the selections
 * back through saveParams before STMManager is called, and status text pushed by the service is
 * applied to the label on the UI thread.
 */
package com.solrotra.nmr.instrument.stm.dialog;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.stm.exp.CalibrateParam;
import com.solrotra.nmr.instrument.stm.exp.MagicalManager;
import com.solrotra.nmr.instrument.stm.exp.STMManager;
import com.solrotra.nmr.instrument.stm.exp.STMParamsManager;
import com.solrotra.nmr.instrument.stm.util.ViewUtil;
import com.solrotra.nmr.instrument.tune.Activator;
import com.solrotra.nmr.instrument.tune.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class VNAMagicalDialog extends Dialog implements IHttpDataListener {
    private Logger log = LoggerFactory.getLogger(VNAMagicalDialog.class);
    
    private Combo channelCombo;
    private Text channelFreqRange;
    private Combo switchPosCombo;
    private Combo OnlyInitTimesCombo;
    private Label magicalStatusLb = null;
    
    /**
     * Maps switch-option labels to option values for the selected channel. updateSwitchPosItems
     * refreshes it and leaves it null when the probe head gives no map, so saveParams checks for
     * null before the lookup.
     */
    private Map<String, Integer> switchPositionsMaps;
    
    /**
     * The instance comes from STMParamsManager at construction; saveParams changes its fields and
     * stores it back.
     */
    private CalibrateParam calibrateParam = null;
    
    public VNAMagicalDialog(Shell parentShell) {
        super(parentShell);
        // The parameters are read before the running flag and listener are set, so init can
        // preselect the stored channel.
        calibrateParam = STMParamsManager.getInstance().getCalibrateParam();
        MagicalManager.getInstance().setRunning(true);
        if(!addHttpListener()) {
            log.error("failed to add http listener");
        }
    }
    
    /**
     * Each row is a label spanning one column, a control spanning two and an empty filler label
     * spanning one, which fills the four equal columns.
     */
    protected Control createDialogArea(Composite parent) {
        parent.getShell().setText("Magical");
        Composite comp = new Composite(parent, 4);
        GridLayout gridLayout = new GridLayout(4, true);
        gridLayout.marginTop = 10;
        gridLayout.marginLeft = 45;
        gridLayout.marginRight = -25;
        comp.setLayout(gridLayout);
        
        SWTUtil.createLabel(comp, "Channel:", getGridData(1));
        channelCombo = SWTUtil.createCombo(comp, SWT.READ_ONLY, null, getGridData(2));
        SWTUtil.createLabel(comp, "", getGridData(1));
        SWTUtil.createLabel(comp, "FreqRange:", getGridData(1));
        channelFreqRange = SWTUtil.createText(comp, SWT.READ_ONLY, "", getGridData(2));
        SWTUtil.createLabel(comp, "", getGridData(1));
        
        SWTUtil.createLabel(comp, "Switch Option:", getGridData(1));
        switchPosCombo = SWTUtil.createCombo(comp, SWT.READ_ONLY, null, getGridData(2));
        SWTUtil.createLabel(comp, "", getGridData(1));
        SWTUtil.createLabel(comp, "OnlyInitTimes:", getGridData(1));
        OnlyInitTimesCombo = SWTUtil.createCombo(comp, SWT.READ_ONLY, null, getGridData(2));
        // Empty full-width label that only adds space above the status line.
        SWTUtil.createLabel(comp, "", getGridData(4));
        magicalStatusLb = SWTUtil.createLabel(comp, "", getGridData(4));
        magicalStatusLb.setAlignment(SWT.LEFT);
        
        // Must run after the combos exist, because it fills them.
        init();

        return parent;

    }
    
	/**
	 * The channel number is the selection index plus one. When the channel combo has no text (no
	 * channels), nothing is refreshed. Example: ranges [385,415] and [400.5,420] give
	 * "385.00-415.00,400.50-420.00MHz"; a null or empty list leaves "No config".
	 */
	protected void updateSwitchPosItems(){
		if(!channelCombo.getText().isEmpty()){
			int channelNo = channelCombo.getSelectionIndex()+1;
			String channelFreqRangeS = "No config";
			List<float[]> freqRanges = ProbeHeadManager.getInstance().getChannelFreqRange(channelNo);
			if (freqRanges != null) {
				DecimalFormat df = new DecimalFormat("0.00");
				df.setRoundingMode(RoundingMode.HALF_UP);
				String freqRange = "";
				for (int k = 0; k < freqRanges.size(); k++) {
					if (k == 0) {
						freqRange = freqRange + df.format(freqRanges.get(k)[0])
								+ "-" + df.format(freqRanges.get(k)[1]);
					} else {
						freqRange = freqRange
								+ ","
								+ df.format(freqRanges.get(k)[0])
								+ "-"
								+ df.format(freqRanges.get(k)[1]);
					}
				}
				if (!freqRange.isEmpty()) {
					channelFreqRangeS = freqRange + "MHz";
				}
			}
			channelFreqRange.setText(channelFreqRangeS);
			switchPositionsMaps = ProbeHeadManager.getInstance().getSwitchPositionByChanel(channelNo);
			if(switchPositionsMaps != null) {
				String[] items = new String[switchPositionsMaps.size()];
				int i = 0;
				// Item order follows the map's iteration order, and the first item is preselected.
				for (Map.Entry<String, Integer> entrys : switchPositionsMaps.entrySet()) {
					items[i] = entrys.getKey();
					i++;
				}
				switchPosCombo.setItems(items);
				switchPosCombo.setText(items[0]);
			} else {
			    // Fallback options when the probe head has no switch map; index 0 leads saveParams
			    // to store switchOption 0.
			    switchPosCombo.setItems(new String[]{"Find STM parameters", "T/M actuator optimization"});
			    switchPosCombo.setText("Find STM parameters");
			}
		}
	}
	
	/**
	 * A channel count of 0 or -1 leaves the channel combo empty, and Math.max keeps a negative
	 * count from sizing the array. The stored probeChannel is restored by index (probeChannel -
	 * 1).
	 */
	private void init(){
		int channelNum = ProbeHeadManager.getInstance().getProbeChannelNum();
            String[] channel = new String[Math.max(channelNum, 0)];
            if (channelNum != 0 && channelNum != -1) {
                for (int i = 0; i < channel.length; i++) {
                    int ChannelId = i + 1;
                    channel[i] = "channel" + ChannelId;
                }
                channelCombo.setItems(channel);
                channelCombo.select(calibrateParam.probeChannel - 1);
                channelCombo.addModifyListener(new ModifyListener() {

                    @Override
                    public void modifyText(ModifyEvent e) {
                        updateSwitchPosItems();
                    }
                });
            }
            // Explicit call so the range text and switch options match the initial channel
            // selection.
            updateSwitchPosItems();
            // The flag always starts at "false" when the dialog opens; the stored onlyinitTimes
            // value is not restored.
            OnlyInitTimesCombo.setItems(new String[] {"false", "true"});
            OnlyInitTimesCombo.setText("false");
	}
	
    /**
     * Start requires system status 1, then saves the selections, sets saveType 4, starts
     * calibration and opens the params view. Stop (id 8) is allowed only in status 4 or 2. Neither
     * branch calls super, so the dialog stays open after either button.
     */
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            int currstatus = NmrGlobal.getInstance().getSysStatus();
            if(currstatus != 1) {
                MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warning",
                        Messages.CalibrateDialog_Error_System_Status_CanNot_Calibrate);
                return;
            }
            if(!saveParams()) {
                return;
            }
            // Set on the instance STMParamsManager holds, which saveParams has just replaced with
            // calibrateParam.
            STMParamsManager.getInstance().getCalibrateParam().saveType = 4;
            if(!STMManager.getInstance().startCalibrate()) {
                log.error("failed to start calibrate!");
                NMRLog.error(Messages.CalibrateDialog_Error_Failed_Start_Calibrate);
                return;
            }
            ViewUtil.showVNAMagicalParamsView();
        }else if(buttonId == 8) {
            int currstatus = NmrGlobal.getInstance().getSysStatus();
            if(currstatus != 4 && currstatus != 2) {
                log.error("current status can not stop stm");
                NMRLog.error(Messages.STMView_Error_Status_CanNot_Stop_Stm);
                return;
            }
            if(!STMManager.getInstance().stopSTM()) {
                log.error("failed to stop stm");
                NMRLog.error(Messages.STMView_Error_Failed_Stop_Stm);
                return;
            }
        }

    }
    
    /**
     * The default button bar builds its buttons through this method, so returning null means no
     * standard OK/Cancel buttons are created.
     */
    protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
        return null;
    }

    /**
     * Adds the Start (OK_ID, default) and Stop (id 8) buttons through the superclass method before
     * sizing, so the initial bounds include them.
     */
    protected void initializeBounds() {
        Composite comp = (Composite) getButtonBar();
        super.createButton(comp, IDialogConstants.OK_ID, Messages.CalibrateDialog_Button_Start, true);
        super.createButton(comp, 8, "Stop", false);
        super.initializeBounds();
    }

    /**
     * The cell fills horizontally, is centered vertically, takes extra space both ways and spans
     * the given number of columns in one row.
     */
    public GridData getGridData(int horizontalSpan) {
        return new GridData(SWT.FILL, SWT.CENTER, true, true, horizontalSpan, 1);
    }
    
    /**
     * Index 0 is stored as 0. A higher index on channel 3 becomes the mapped value for its label,
     * or stays the index if that label is not mapped. On any other channel it becomes 255.
     * Example: channel 1, index 2 gives 255; channel 3 with a label mapped to 6 gives 6. Any text
     * other than "true" (ignoring case) gives onlyinitTimes false. This method returns true in
     * every case.
     */
    private boolean saveParams() {
        int channel = channelCombo.getSelectionIndex() + 1;
        int switchPos = switchPosCombo.getSelectionIndex();
        String onlitInitTimes = OnlyInitTimesCombo.getText();
        if (switchPos > 0) {
        	if(channel == 3){
        		String data = switchPosCombo.getText().trim();
        		Integer option = switchPositionsMaps == null ? null : switchPositionsMaps.get(data);
        		if(option != null){
        			switchPos = option;
        		}
        	}else{
        		switchPos = 255;
        	}
        }
        calibrateParam.switchOption = switchPos;
        calibrateParam.onlyinitTimes = Boolean.parseBoolean(onlitInitTimes);
        calibrateParam.probeChannel = channel;
        STMParamsManager.getInstance().setCalibrateParam(calibrateParam);
        return true;
    }
    
    /**
     * Saves the current selections even when the dialog is simply dismissed. A failure to remove
     * the listener is only logged and does not stop the close.
     */
    public boolean close(){
        if(!saveParams())
            return false;
        if(!removeHttpListener()) {
            log.error("failed to remove http listener");
        }
        MagicalManager.getInstance().setRunning(false);
        return super.close();
    }

    /**
     * 
     * @see com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener#handleHttpData(int, java.lang.Object, java.lang.Object)
     **/
    @Override
    public void handleHttpData(int info, final Object data, Object minor) {
        // Only info code 128 is handled. The label update goes to the UI thread, and the disposed
        // check covers a dialog that closes before the runnable runs.
        if(info == 128) {
            log.debug("handle calibrate result " + info);
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    if(data != null && !magicalStatusLb.isDisposed()) {
                        String magicalStatus = String.valueOf(data);
                        magicalStatusLb.setText(magicalStatus);
                    }
                }
            });
        }
    }
    
    /**
     * add an http listener
     * 
     * @return true if success else false
     */
    public boolean addHttpListener() {
        // Looks up the experiment control service each time and registers for code 128. Every path
        // after getService calls ungetService, whether registration succeeds or not.
        if(Activator.getOsgiContext() == null){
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

        if (!expCtrlService.addHttpDataListener(128, this)) {
            log.error("failed to add status listener to Experiment Controller");
            Activator.getOsgiContext().ungetService(ref);
            return false;
        }
        Activator.getOsgiContext().ungetService(ref);
        return true;
    }

    /**
     * remove an http listener
     * 
     * @return true if success else false
     */
    public boolean removeHttpListener() {
        // Mirrors addHttpListener: it looks up the service, removes this listener and releases the
        // service reference on both outcomes.
        if(Activator.getOsgiContext() == null){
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

        if (!expCtrlService.removeHttpDataListener(this)) {
            log.error("failed to remove http listener from Experiment Controller");
            Activator.getOsgiContext().ungetService(ref);
            return false;
        }

        Activator.getOsgiContext().ungetService(ref);
        return true;
    }

}
