/*
 * Collects the probe channel, start and end sweep frequency in MHz, and the sweep-point count,
 * checks them and writes them into the shared calibration parameters from STMParamsManager. Start
 * checks the system status, asks for confirmation and saves, then walks the user through
 * Start/Skip prompts for the open, short and load steps; each accepted step sets saveType (0, 1 or
 * 2) and asks STMManager to start calibrating. The dialog registers with the experiment-control
 * service for event 100 when constructed and unregisters in close(). Those events carry the next
 * step number and reopen the matching prompt on the UI thread. close() also validates and saves,
 * so it can refuse to close.
 */
package com.solrotra.nmr.instrument.stm.dialog;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.stm.exp.CalibrateParam;
import com.solrotra.nmr.instrument.stm.exp.STMManager;
import com.solrotra.nmr.instrument.stm.exp.STMParamsManager;
import com.solrotra.nmr.instrument.tune.Activator;
import com.solrotra.nmr.instrument.tune.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * STM校准对话框
 */
public class VNACalibrateDialog extends Dialog implements IHttpDataListener{

	/** log输出 */
	private Logger log = LoggerFactory.getLogger(VNACalibrateDialog.class);
	
	/* UI组件 */
	private Combo channelCombo;   // 探头通道
	private Text channelFreqRange;   // 探头通道频率范围
	private Text startFreqText;   // 起始扫描频率
	private Text endFreqText;   // 结束扫描频率
	private Text sweepPointsText;   // sweep points
	
	/**
	 * Shared calibration settings; the fields show them and saveParams writes edits back into this
	 * same object.
	 */
	private CalibrateParam calibrateParam = null;   // 校准参数
	
	public VNACalibrateDialog(Shell parentShell) {
		super(parentShell);
		
		// 初始化相关信息
		calibrateParam = STMParamsManager.getInstance().getCalibrateParam();
		// The listener is registered when the dialog is built and removed only in close(); a
		// failure is only logged, and the dialog still works without server-driven prompts.
		if(!addHttpListener()) {   // 注册http侦听
			log.error("failed to add http listener");
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.CalibrateDialog_Title_Calibrate);
		Composite comp = new Composite(parent, 4);
		// Four equal columns: each row is a label (span 1), a field (span 2) and an empty filler
		// label (span 1).
		GridLayout gridLayout = new GridLayout(4, true);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 45;
		gridLayout.marginRight = -25;
		comp.setLayout(gridLayout);
		
		/* channel */
		SWTUtil.createLabel(comp, "Channel:", getGridData(1));
		channelCombo = SWTUtil.createCombo(comp, SWT.READ_ONLY, null, getGridData(2));
		SWTUtil.createLabel(comp, "", getGridData(1));
		
		/* freq range */
		SWTUtil.createLabel(comp, "FreqRange:", getGridData(1));
		channelFreqRange = SWTUtil.createText(comp, SWT.READ_ONLY, "", getGridData(2));
		SWTUtil.createLabel(comp, "", getGridData(1));
		
		/* start freq */
		SWTUtil.createLabel(comp, "StartFreq[MHz]:", getGridData(1));
		startFreqText = SWTUtil.createText(comp, SWT.BORDER, "", getGridData(2));
		startFreqText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// The edit is allowed only if the inserted text is all digits; deletions insert an
				// empty string, which matches. Typing "12" passes, but "." or "-" is rejected, so
				// only non-negative whole numbers can be entered.
				Pattern pattern = Pattern.compile("[\\d]*");
				Matcher matcher = pattern.matcher(e.text);
				if(matcher.matches()){
					e.doit = true;
				} else{
					e.doit = false;
				}
			}
		});
		SWTUtil.createLabel(comp, "", getGridData(1));
		
		/* end freq */
		SWTUtil.createLabel(comp, "EndFreq[MHz]:", getGridData(1));
		endFreqText = SWTUtil.createText(comp, SWT.BORDER, "", getGridData(2));
		endFreqText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Same digits-only filter as the start frequency field.
				Pattern pattern = Pattern.compile("[\\d]*");
				Matcher matcher = pattern.matcher(e.text);
				if(matcher.matches()){
					e.doit = true;
				} else{
					e.doit = false;
				}
			}
		});
		SWTUtil.createLabel(comp, "", getGridData(1));
		
		/* sweep points */
		SWTUtil.createLabel(comp, "SweepPts:", getGridData(1));
		sweepPointsText = SWTUtil.createText(comp, SWT.BORDER, "", getGridData(2));
		sweepPointsText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Same digits-only filter as the start frequency field.
				Pattern pattern = Pattern.compile("[\\d]*");
				Matcher matcher = pattern.matcher(e.text);
				if(matcher.matches()){
					e.doit = true;
				} else{
					e.doit = false;
				}
			}
		});
		SWTUtil.createLabel(comp, "", getGridData(1));
		
		// Runs after every widget exists, because init writes into each of them.
		init();
		return parent;
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		
		// channel
		int channelNum = ProbeHeadManager.getInstance().getProbeChannelNum();
		// Math.max keeps the array size non-negative when the count is -1, which would otherwise
		// throw NegativeArraySizeException.
		String[] channel = new String[Math.max(channelNum, 0)];
		if(channelNum == 0 || channelNum == -1) {   // 没有配置channel或配置channel有误
			// 暂不做任何操作
		}else {
			for (int i = 0; i < channel.length; i++) {
				int ChannelId = i + 1;
				// Items are numbered from 1: with 3 channels the combo holds channel1, channel2,
				// channel3.
				channel[i] = "channel" + ChannelId;
			}
			channelCombo.setItems(channel);
			// Stored channel numbers start at 1, hence the -1; SWT ignores an out-of-range index
			// and leaves nothing selected.
			channelCombo.select(calibrateParam.probeChannel - 1);
			
			updateChannelFreqRange();
			// The listener is attached after the first refresh so later selection changes update
			// the range text.
			channelCombo.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					updateChannelFreqRange();
				}
			});
		}
		
		// 起始、结束频率及扫描点数
		int startFreq = calibrateParam.startFreq;
		int endFreq = calibrateParam.endFreq;
		int sweepPts = calibrateParam.sweepPts;

		// 第一次则使用特定参数，否则按照上次参数显示
		if(STMParamsManager.getInstance().isFirstTime()) {
			STMParamsManager.getInstance().setFirstTime(false);
			startFreq = 5;
			endFreq = 1000;
			sweepPts = 1000;
		}
		
		startFreqText.setText(String.valueOf(startFreq));
		endFreqText.setText(String.valueOf(endFreq));
		sweepPointsText.setText(String.valueOf(sweepPts));
	}
	
	/**
	 * 更新设置频率
	 */
	private void updateChannelFreqRange() {
		// Does nothing while no channel is selected, for example when the combo has no items.
		if(!channelCombo.getText().isEmpty()) {
			int channelNo = channelCombo.getSelectionIndex() + 1;
			String channelFreqRangeS = "No config";
			List<float[]> freqRanges = ProbeHeadManager.getInstance().getChannelFreqRange(channelNo);
			if(freqRanges != null && freqRanges.size() > 0) {
				// Each range is printed with two decimals rounded half up and joined by commas,
				// e.g. ranges {100, 200.5} and {300, 400} give "100.00-200.50,300.00-400.00MHz".
				DecimalFormat df = new DecimalFormat("0.00");
				df.setRoundingMode(RoundingMode.HALF_UP);
				String freqRange = "";
				for (int k = 0; k < freqRanges.size(); k++) {
					if(k == 0) {
						freqRange += (df.format(freqRanges.get(k)[0]) + "-" + df.format(freqRanges.get(k)[1]));
					}else {
						freqRange += ("," + df.format(freqRanges.get(k)[0]) + "-" + df.format(freqRanges.get(k)[1]));
					}
				}
				if(!freqRange.isEmpty()) {
					channelFreqRangeS = freqRange + "MHz";
				}
			}
			// A null or empty range list leaves "No config".
			channelFreqRange.setText(channelFreqRangeS);
		}
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		
		if(buttonId == IDialogConstants.OK_ID) {   // 开始校准
			// 前提条件，判断是否满足校准条件
			int currstatus = NmrGlobal.getInstance().getSysStatus();
			if(currstatus != 1) {
				MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warning", 
						Messages.CalibrateDialog_Error_System_Status_CanNot_Calibrate);
				return;
			}

			boolean result = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), 
					"Confirm", Messages.VNACalibDialog_Confirm_AreUSure);
			if(!result)
				return;
			// Checks run in order: status, user confirmation, then field validation, which warns
			// and stops here on bad values.
			if(!saveParams())
				return;

			// 校准，选择校准的类型
			VNACalibPromptDialog dialog = new VNACalibPromptDialog(Display.getCurrent().getActiveShell(), 
					Messages.VNACalibDialog_Prompt_OPEN);
			dialog.open();
			int selection = dialog.getSelectResult();
			
			// 0 (Start) starts calibration with saveType 0, 1 (Skip) moves to the short-step
			// prompt, and 2 stops. This dialog stays open after a start, so its listener can still
			// receive the server's next step.
			if (selection == 0) {
				STMParamsManager.getInstance().getCalibrateParam().saveType = 0;
				if (!STMManager.getInstance().startCalibrate()) {// 开始校准了
					log.error("failed to start calibrate!");
					NMRLog.error(Messages.CalibrateDialog_Error_Failed_Start_Calibrate);
				}
			}else if (selection == 1) {
				showCalibratetionForShortDialog();
			}
			else
				return;
		}
		else if(buttonId == 8) {  // 取消
			// Cancel goes through this class's close(), which validates and saves the fields
			// first, so invalid values keep the dialog open.
			close();
		}
	}
	
	/**
	 * 显示load对话框
	 */
	private void showCalibratetionForLoadDialog(){
		// Last step of the chain: Start sets saveType 2 and begins calibration; Skip or Cancel
		// ends with no action.
		VNACalibPromptDialog dialog = new VNACalibPromptDialog(Display.getCurrent().getActiveShell(), 
				Messages.VNACalibDialog_Prompt_LOAD);
		dialog.open();
		int selection = dialog.getSelectResult();
		
		if (selection == 0) {
			STMParamsManager.getInstance().getCalibrateParam().saveType = 2;
			if (!STMManager.getInstance().startCalibrate()) {// 开始校准了
				log.error("failed to start calibrate!");
				NMRLog.error(Messages.CalibrateDialog_Error_Failed_Start_Calibrate);
			}
		}
		else
			return;
	}
	
	/**
	 * 显示short对话框
	 */
	private void showCalibratetionForShortDialog() {
		
		// Start sets saveType 1 and begins calibration, Skip moves on to the load prompt, and
		// Cancel stops.
		VNACalibPromptDialog dialog = new VNACalibPromptDialog(Display.getCurrent().getActiveShell(), 
				Messages.VNACalibDialog_Prompt_SHORT);
		dialog.open();
		int selection = dialog.getSelectResult();
		
		if (selection == 0) {
			STMParamsManager.getInstance().getCalibrateParam().saveType = 1;
			if (!STMManager.getInstance().startCalibrate()) {// 开始校准了
				log.error("failed to start calibrate!");
				NMRLog.error(Messages.CalibrateDialog_Error_Failed_Start_Calibrate);
			}
		}
		else if (selection == 1){
			showCalibratetionForLoadDialog();
		}
		else
		{
			return;
		}
			
	}

	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Returning null stops the inherited button bar from adding OK and Cancel;
		// initializeBounds adds the real buttons.
		return null;
	}
	
	@Override
	protected void initializeBounds() {
		// 创建按钮
		Composite comp = (Composite) getButtonBar();
		// Start uses OK_ID and is the default button; Cancel uses the custom id 8, which
		// buttonPressed maps to close().
		super.createButton(comp, IDialogConstants.OK_ID, Messages.CalibrateDialog_Button_Start, true); 
		super.createButton(comp, 8, "Cancel", false);
		super.initializeBounds();
	}
	
	public GridData getGridData(int horizontalSpan) {
		// Fills horizontally, centers vertically and grabs spare space both ways, spanning the
		// given number of the four grid columns.
		return new GridData(SWT.FILL, SWT.CENTER, true, true, horizontalSpan, 1);
	}
	
	/**
	 * 保存相关参数信息
	 */
	private boolean saveParams() {
		
		// With no channel selected, getSelectionIndex returns -1 and channel 0 is stored.
		int channel = channelCombo.getSelectionIndex() + 1;
		String startFreq = startFreqText.getText();
		String endFreq = endFreqText.getText();
		String sweepPts = sweepPointsText.getText();
		
		if(startFreq.isEmpty() 
				|| endFreq.isEmpty() 
				|| sweepPts.isEmpty()) {
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), 
					"Warning", Messages.CalibrateDialog_Msg_Calibrate_Params_Invalid);
			return false;
		}
		// Only digits can be typed, so parsing fails mainly on values beyond the int range, e.g.
		// "99999999999".
		try {
			Integer.parseInt(startFreq);
			Integer.parseInt(endFreq);
			Integer.parseInt(sweepPts);
		} catch (NumberFormatException e) {
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), 
					"Warning", Messages.CalibrateDialog_Msg_Calibrate_Params_Invalid);
			return false;
		}
		// Bounds are checked in order: start at least 5, end at most 1000, end not below start,
		// then sweep points from 1 to 8000 inclusive; e.g. start 600 with end 500 fails the third
		// check.
		if(Integer.parseInt(startFreq) < 5) {
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warning", "StartFreq>=5");
			return false;
		}
		if (Integer.parseInt(endFreq) > 1000) {
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warning", "EndFreq<=1000");
			return false;
		}
		if (Integer.parseInt(endFreq) < Integer.parseInt(startFreq)) {   // 结束扫描频率小于起始扫描频率
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warning", 
					Messages.CalibrateDialog_Msg_EndFreq_CanNot_LessThan_StartFreq);
			return false;
		}
		if (Integer.parseInt(sweepPts) < 1  || Integer.parseInt(sweepPts) > 8000) {
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warning", "1<SweepPoints<8000");
			return false;
		}
		
		// 设置至运行参数中
		calibrateParam.probeChannel = channel;
		calibrateParam.startFreq = Integer.parseInt(startFreq);
		calibrateParam.endFreq = Integer.parseInt(endFreq);
		calibrateParam.sweepPts = Integer.parseInt(sweepPts);
		STMParamsManager.getInstance().setCalibrateParam(calibrateParam);
		return true;
	}
	
	@Override
	public boolean close() {
		// Invalid fields block every close that goes through here, including Cancel and the
		// window's close box, and the listener then stays registered.
		if(!saveParams()){
			return false;
		}
		
		// Unregistering happens only after a successful save.
		if(!removeHttpListener()) {   // 取消注册http侦听
			log.error("failed to remove http listener");
		}
		return super.close();
	}

	@Override
	public void handleHttpData(int info, final Object data, Object minor) {
		
		// Only event 100 is handled; all other events are ignored.
		if(info == 100) {   // 校准类型获取
			log.debug("handle calibrate result " + info);
			
			// The work is queued onto the display thread, where the prompt dialogs and message
			// boxes must be opened.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {   // 需要异步更新UI
					if (data == null) {
						log.error("calibration Type is null");
						NMRLog.error("calibration Type is null");
					}
					try {
						String calibrate = (String) data;
						// The payload is parsed as an integer: 1 opens the short prompt, 2 the
						// load prompt and 3 reports success, while other values do nothing; a cast
						// or parse failure is only printed.
						int caliType = Integer.parseInt(calibrate);
						if (caliType == 1) {
							showCalibratetionForShortDialog();
						} else if (caliType == 2) {
							showCalibratetionForLoadDialog();
						} else if (caliType == 3) {
							MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Prompt",
									Messages.VNACalibDialog_Prompt_Calib_Success);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 注册http侦听
	 */
	public boolean addHttpListener() {
		
		// Looks up the experiment-control service through the OSGi context and returns false when
		// the context, reference or service is missing. The service is released with ungetService
		// whether or not adding succeeds.
		if(Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null) {   // 如果找不到Experiment Controller服务
			log.error("experiment control service reference is not found");
			return false;
		}
		else {
			IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
			if(expCtrlService == null) {
				log.error("experiment control service is not found");
				return false;
			}
			// Subscribes this dialog to event 100, the one handleHttpData reacts to.
			if(!expCtrlService.addHttpDataListener(100, this)) {
				log.error("failed to add status listener to Experiment Controller");
				Activator.getOsgiContext().ungetService(ref);
				return false;
			}
			
			// 添加成功的话，就将服务自动回收，用完即应释放
			Activator.getOsgiContext().ungetService(ref);
			return true;
		}
	}
	
	/**
	 * 取消注册http侦听
	 */
	public boolean removeHttpListener() {
		
		// Mirrors addHttpListener, with the same lookup and release, but removes this listener
		// instead of adding it.
		if(Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null) {   // 如果找不到Experiment Controller服务
			log.error("experiment control service reference is not found");
			return false;
		}
		else {
			IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
			if(expCtrlService == null) {
				log.error("experiment control service is not found");
				return false;
			}
			if(!expCtrlService.removeHttpDataListener(this)) {
				log.error("failed to remove http listener from Experiment Controller");
				Activator.getOsgiContext().ungetService(ref);
				return false;
			}
			
			// 服务用完即应释放
			Activator.getOsgiContext().ungetService(ref);
			return true;
		}
	}
}
