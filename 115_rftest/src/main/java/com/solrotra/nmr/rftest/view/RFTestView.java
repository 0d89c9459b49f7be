/*
 * Builds an Eclipse view for setting up and running an RF test on one probe channel, and for
 * saving that setup. createPartControl builds the widgets through createTitle, createInputFields
 * and createActionButtons, then calls init to fill the channel list and default values. Picking a
 * channel fills the frequency-range labels and the start and end fields; clicking a range label
 * copies its bounds into those fields. The Start and Save paths both require the system to be idle
 * and checkRFTestParamValid to pass, and Start then reads the widgets through getRfTestParameters.
 * The view registers a listener with RFTestManager on creation and removes it in dispose.
 */
package com.solrotra.nmr.rftest.view;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.consolecomm.params.RFTestExpParam;
import com.solrotra.nmr.consolecomm.params.RFTestParam;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.util.RFUtil;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.rftest.language.Messages;
import com.solrotra.nmr.rftest.manager.ParameterChangeListener;
import com.solrotra.nmr.rftest.manager.RFTestManager;
import com.solrotra.nmr.rftest.utils.RFTestViewUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;

public class RFTestView extends ViewPart {
    private static Logger log = LoggerFactory.getLogger(RFTestView.class);

    public static final String ID = "com.solrotra.nmr.rftest.views.rftest";
    private ScrolledComposite scrolledComposite = null;

    private Combo channelCb = null;
    /**
     * Holds exactly the three range labels made in createInputFields, filled in order from the
     * channel's range list; init adds their click handlers, so labels must exist before init runs.
     */
    private List<Label> freqLbList = new ArrayList<Label>();
    private Text startFreqText = null;
    private Text endFreqText = null;
    private Text powerText = null;
    private Text gainText = null;
    private Combo rfPathCombo = null;

    /**
     * Kept as a field so dispose can unregister the same instance that createPartControl
     * registered with RFTestManager.
     */
    private ParameterChangeListener parameterChangeListener;

    @Override
    public void createPartControl(Composite parent) {
        scrolledComposite = new ScrolledComposite(parent, 768);
        scrolledComposite.setAlwaysShowScrollBars(false);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);

        Composite parentComp = new Composite(scrolledComposite, SWT.NONE);
        parentComp.setLayout(new GridLayout());

        Composite composite = new Composite(parentComp, SWT.BORDER);
        GridLayout layout = new GridLayout(1, true);
        layout.marginTop = 10;
        layout.marginLeft = 2;
        layout.marginRight = 2;
        layout.horizontalSpacing = 1;
        composite.setLayout(layout);
        composite.setLayoutData(SWTUtil.getFillGridData());

        createTitle(composite);
        createInputFields(composite);
        createActionButtons(composite);

        // The manager may ask the view to save; the request is posted with asyncExec because
        // saveRFTestData reads widgets, which SWT allows only on the UI thread, and the caller
        // returns without waiting for the save.
        parameterChangeListener=new ParameterChangeListener() {
            @Override 
            public void saveRFData(){
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        saveRFTestData();
                    }
                });
            }
        };

        RFTestManager.getInstance().addParameterChangeListener(parameterChangeListener);
        // init must follow createInputFields, since it uses channelCb, freqLbList and the text
        // fields that method creates.
        init();
        scrolledComposite.setContent(parentComp);
        composite.pack();
        // The minimum size is taken from the fully built content, so the scrolled composite shows
        // scrollbars once the view is smaller than all fields and buttons.
        scrolledComposite.setMinSize(parentComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    private void init() {

        String[] allChannelNames = ProbeHeadManager.getInstance().getAllChannelNames();
        channelCb.setItems(allChannelNames);
        // Registered before select(0) below so that a modify event from the initial selection also
        // fills the labels and fields.
        channelCb.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Labels are cleared first so a channel with fewer ranges, or none, leaves no
                // stale text from the previous channel.
                for (Label lb : freqLbList) {
                    lb.setText("");
                }
                List<float[]> channelFreqRange = ProbeHeadManager.getInstance().getChannelFreqRange(channelCb.getText());
                if (channelFreqRange == null || channelFreqRange.isEmpty())
                    return;
                // Bounds are shown as whole MHz rounded half up, e.g. a range of 87.5 to 108.4
                // becomes "[88~108]"; the same text is stored as the label's data.
                DecimalFormat df = new DecimalFormat("0");
                df.setRoundingMode(RoundingMode.HALF_UP);
                for (int k = 0; k < channelFreqRange.size(); k++) {
                    final String freqRange = "[" + df.format(channelFreqRange.get(k)[0]) + "~" + df.format(channelFreqRange.get(k)[1]) + "]";
                    // Ranges beyond the third are not shown, since only three labels exist.
                    if(k<freqLbList.size())
                    {
                        Label sourceLb = freqLbList.get(k);
                        sourceLb.setText(freqRange);
                        sourceLb.setData(freqRange);
                        
                    }

                }
                // Only the first range fills the start and end fields; min and max put reversed
                // bounds in order, so [400, 300] gives start 300 and end 400.
                float[] ranges = channelFreqRange.get(0);

                if (ranges.length > 1) {
                    float start = Math.min(ranges[0], ranges[1]);

                    float end = Math.max(ranges[0], ranges[1]);

                    
                    startFreqText.setText(String.valueOf(Math.round(start)));

                    endFreqText.setText(String.valueOf(Math.round(end)));
                }

            }
        });
        channelCb.select(0);
        
       
        for (final Label lb : freqLbList) {
            lb.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent e) {
                    if (!lb.getText().isEmpty()) {
                        // Takes the text between "[" and "]" and splits it on "~", so "[88~108]"
                        // sets start to 88 and end to 108; a label without a "~" leaves the fields
                        // unchanged.
                        String freq=lb.getText().substring(1, lb.getText().indexOf("]")) ;
                        String[] split = freq.split("~");
                        if(split.length>1)
                        {
                            startFreqText.setText(split[0]);
                            endFreqText.setText(split[1]);
                        }

                    }

                }
            });
        }
        // Power and gain defaults depend on the console-version check; both fields stay editable
        // afterwards.
        if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
            powerText.setText("55");
            gainText.setText("80");
        } else {
            powerText.setText("20");
            gainText.setText("20");
        }

    }

    private void createTitle(Composite composite) {
        Label title = SWTUtil.createLabel(composite, Messages.TITLE_RFTEST, SWTUtil.getGridData(1));
        title.setAlignment(SWT.CENTER);
        title.setFont(ResourcesBuffer.getFont("Times New Roman", 23, SWT.NORMAL));
    }

    private void createInputFields(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(SWTUtil.getFillGridData());

        // Eight equal columns: each caption spans two and each input six, so every field fills one
        // row; the range row is a two-column caption plus three labels of two columns each.
        GridLayout layout = new GridLayout(8, true);
        layout.marginTop = 10;
        layout.marginLeft = 5;
        layout.marginRight = 5;
        layout.horizontalSpacing = 5;
        layout.verticalSpacing = 10;

        composite.setLayout(layout);
        composite.setLayoutData(SWTUtil.getFillGridData());

        SWTUtil.createLabel(composite, Messages.LABEL_CHANNEL, SWTUtil.getGridData(2));
        channelCb = SWTUtil.createCombo(composite, SWT.READ_ONLY, null, SWTUtil.getGridData(6));

        SWTUtil.createLabel(composite, Messages.LABEL_FREQRANGE + "[MHz]", SWTUtil.getGridData(2));

        for (int i = 0; i < 3; i++) {
            Label label2 = new Label(composite, SWT.LEFT);

            label2.setLayoutData(SWTUtil.getGridData(2));
            freqLbList.add(label2);
        }

        SWTUtil.createLabel(composite, Messages.LABEL_START_FREQ + "[MHz]", SWTUtil.getGridData(2));
        startFreqText = SWTUtil.createText(composite, SWT.BORDER, "", SWTUtil.getGridData(6));
        // Start and end frequency share verifyInputText, which accepts only non-negative decimals;
        // power accepts any float and gain only non-negative floats through the shared listeners.
        startFreqText.addVerifyListener(new VerifyListener() {

            @Override
            public void verifyText(VerifyEvent e) {
                verifyInputText(startFreqText, e);
            }
        });

        SWTUtil.createLabel(composite, Messages.LABEL_END_FREQ + "[MHz]", SWTUtil.getGridData(2));
        endFreqText = SWTUtil.createText(composite, SWT.BORDER, "", SWTUtil.getGridData(6));
        endFreqText.addVerifyListener(new VerifyListener() {

            @Override
            public void verifyText(VerifyEvent e) {
                verifyInputText(endFreqText, e);

            }
        });

        SWTUtil.createLabel(composite, Messages.LABEL_POWER + "[dB]", SWTUtil.getGridData(2));
        powerText = SWTUtil.createText(composite, SWT.BORDER, "", SWTUtil.getGridData(6));
        powerText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());

        SWTUtil.createLabel(composite, Messages.LABEL_GAIN + "[dB]", SWTUtil.getGridData(2));
        gainText = SWTUtil.createText(composite, SWT.BORDER, "", SWTUtil.getGridData(6));
        gainText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());

        SWTUtil.createLabel(composite, Messages.LABEL_RFPATH, SWTUtil.getGridData(2));
        rfPathCombo = SWTUtil.createCombo(composite, SWT.READ_ONLY, null, SWTUtil.getGridData(6));
        rfPathCombo.setItems(RFUtil.getRFPathItems());
        rfPathCombo.select(0);

    }

    private void createActionButtons(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(SWTUtil.getFillGridData());

        // Four equal columns, one per button, so all four buttons sit in a single row.
        GridLayout layout = new GridLayout(4, true);
        layout.marginTop = 3;
        layout.marginLeft = 3;
        layout.marginRight = 3;
        composite.setLayout(layout);
        composite.setLayoutData(SWTUtil.getFillGridData());

        Button startBt = SWTUtil.creatButton(composite, Messages.BUTTON_START, SWTUtil.getGridData(1));
        startBt.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Checks run in order: idle status, then the console version, then field validity;
                // any failure stops before a test is started.
                int currstatus = NmrGlobal.getInstance().getSysStatus();
                // 1 is the idle system status
                if (currstatus != 1) {
                    log.error("RF test is only valid in idle status.");
                    NMRLog.error(Messages.MESS_OPERATIONNEEDIDLE);
                    return;
                }
                if (!NMRGlobal.getInstance().isQ2ConsoleVersion()) {
                    NMRLog.error("RF test is only valid in console Quantum II.");
                    return;
                }
                if (checkRFTestParamValid()) {
                    // Safe to parse here only because checkRFTestParamValid has just accepted
                    // every number; the single parameter set is wrapped in an RFTestExpParam
                    // before being handed to the manager.
                    RFTestParam rftest = getRfTestParameters();

                    RFTestExpParam rfTestExpParam = new RFTestExpParam();
                    rfTestExpParam.addRFTestParam(rftest);

                    RFTestManager.getInstance().startRFTest(rfTestExpParam, 0);
                }

            }
        });
        Button openBt = SWTUtil.creatButton(composite, Messages.BUTTON_OPEN, SWTUtil.getGridData(1));
        openBt.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                RFTestViewUtil.showRFTestWKS();
            }
        });

        Button saveBt = SWTUtil.creatButton(composite, Messages.BUTTON_SAVE, SWTUtil.getGridData(1));
        saveBt.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                saveRFTestData();
            }
        });

        Button exitBt = SWTUtil.creatButton(composite, Messages.BUTTON_EXIT, SWTUtil.getGridData(1));
        exitBt.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                dispose();
            }
        });

    }

    /**
     * Validates the form and shows one warning dialog for the first problem found, returning
     * false; true means getRfTestParameters can parse every field.
     */
    protected boolean checkRFTestParamValid() {
        String probeChannelName = channelCb.getText();
        Integer probeChann = ProbeHeadManager.getInstance().getChannelNoByChannelName(probeChannelName);
        if (probeChann == null) {
            MessageDialog.openWarning(getSite().getShell(), Messages.TITLE_WARING, Messages.MESS_CHANNELERROR);
            return false;
        }
        String strStartFreq = startFreqText.getText();
        String strEndFreq = endFreqText.getText();

        String strPower = powerText.getText();
        String strGain = gainText.getText();

        double startFreq = parseOrNaN(strStartFreq);
        double endFreq = parseOrNaN(strEndFreq);
        // When both frequencies are unreadable, the warning names the start field, since it is
        // tested first.
        if (Double.isNaN(startFreq) || Double.isNaN(endFreq)) {
            MessageDialog.openWarning(getSite().getShell(), Messages.TITLE_WARING,
                    (Double.isNaN(startFreq) ? Messages.LABEL_START_FREQ : Messages.LABEL_END_FREQ) + "[MHz]");
            return false;
        }

        // Equal start and end frequencies pass; only an end below the start is rejected.
        if (endFreq < startFreq) {
            MessageDialog.openWarning(getSite().getShell(), Messages.TITLE_WARING, Messages.MESS_FREQLESSTHAN);
            return false;
        }
        double power = parseOrNaN(strPower);
        // Power must lie in the closed range -32 to 94.5; NaN fails first, so an empty or
        // malformed field gets the same range message.
        if (Double.isNaN(power) || power < -32.0 || power > 94.5) {
            MessageDialog.openWarning(getSite().getShell(), Messages.TITLE_WARING,
                    NLS.bind(Messages.MESS_PARAMSHOULDINRANGE, new Object[] { Messages.LABEL_POWER, Float.valueOf(-32.0F), Float.valueOf(94.5F) }));
            return false;
        }
        double gain = parseOrNaN(strGain);
        // Gain uses the same upper bound as power but a lower bound of 0.
        if (Double.isNaN(gain) || gain < 0.0 || gain > 94.5) {
            MessageDialog.openWarning(getSite().getShell(), Messages.TITLE_WARING,
                    NLS.bind(Messages.MESS_PARAMSHOULDINRANGE, new Object[] { Messages.LABEL_GAIN, Float.valueOf(0.0F), Float.valueOf(94.5F) }));
            return false;
        }

        Integer rfPathType = RFUtil.getRFPath(rfPathCombo.getText());
        // An unknown RF path returns false without a warning dialog.
        if (rfPathType == null)
            return false;

        return true;
    }

    /**
     * Turns both empty and malformed text into NaN, since parseDouble throws NumberFormatException
     * on either, so callers need one NaN test instead of catching exceptions.
     */
    private static double parseOrNaN(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        RFTestViewUtil.closeRFTestView();

        // The null check covers a view disposed before createPartControl assigned the listener.
        if (parameterChangeListener != null)
            RFTestManager.getInstance().removeParameterChangeListener(parameterChangeListener);

    }

    @Override
    public void setFocus() {
        scrolledComposite.setFocus();
    }

    /**
     * Reads the widgets into an RFTestParam; it does no checks and throws NumberFormatException if
     * a numeric field is not a number, so callers must run checkRFTestParamValid first.
     */
    private RFTestParam getRfTestParameters() {
        String probeChannelName = channelCb.getText();
        Integer probeChann = ProbeHeadManager.getInstance().getChannelNoByChannelName(probeChannelName);

        String strStartFreq = startFreqText.getText();
        String strEndFreq = endFreqText.getText();

        String strPower = powerText.getText();
        String strGain = gainText.getText();

        double startFreq = Double.parseDouble(strStartFreq);
        double endFreq = Double.parseDouble(strEndFreq);

        double power = Double.parseDouble(strPower);
        double gain = Double.parseDouble(strGain);

        RFTestParam rftest = new RFTestParam();
        rftest.probeChannel = probeChann;
        rftest.startFreq = startFreq;
        rftest.endFreq = endFreq;
        rftest.power = power;
        rftest.gain = gain;
        // The point count and mode are fixed; only channel, frequencies, power, gain and RF path
        // come from the form.
        rftest.points = 4096;
        rftest.type = RFUtil.getRFPath(rfPathCombo.getText());
        rftest.mode = 0;
        return rftest;
    }

    /**
     * Builds the text as it would read after the edit, replacing the range from e.start to e.end
     * with e.text, and vetoes the edit through e.doit if the result is not a plain decimal.
     */
    private void verifyInputText(Text text, VerifyEvent e) {
        String oldText = text.getText();
        String newText = oldText.substring(0, e.start) + e.text + oldText.substring(e.end);
        if (!newText.isEmpty()) {
            // Allows digits, at most one dot and up to seven digits after it: "12." and "0.5"
            // pass, while "1.2.3", "-5" and "1e3" are blocked.
            if (!newText.matches("^[0-9]*\\.?[0-9]{0,7}$")) {
                e.doit = false;
            }

        }
        // A lone dot matches the pattern but is not a number, so it is refused separately;
        // clearing the field to empty is still allowed.
        if (newText.equals(".")) {
            e.doit = false;
        }

        return;

    }

    /**
     * Called both by the Save button and, through asyncExec, by the manager's listener; it applies
     * the same idle check as Start before validating.
     */
    boolean saveRFTestData() {

        int currstatus = NmrGlobal.getInstance().getSysStatus();
        // 1 is the idle system status
        if (currstatus != 1) {
            log.error("Save RF test data is only valid in idle status.");
            NMRLog.error(Messages.MESS_OPERATIONNEEDIDLE);
            return false;
        }

        if (checkRFTestParamValid()) {

            // The channel name and frequency texts are trimmed, and the frequencies are passed as
            // strings together with the RF path's display text rather than parsed values.
            Integer channelNo = ProbeHeadManager.getInstance().getChannelNoByChannelName(channelCb.getText().trim());
            String startFreq = startFreqText.getText().trim();
            String endFreq = endFreqText.getText().trim();
            RFTestManager.getInstance().saveRFTestData(channelNo, startFreq, endFreq, rfPathCombo.getText());
        }

        return true;
    }
}
