/*
 * Modal dialog for editing a workspace's NUS parameters: a sampling-rate spinner in percent, a
 * Generate button that asks NusUtil for a new point list at that rate, and a multi-line text
 * holding the points. On opening it reads the stored rate and points from the active workspace.
 * The Display button draws a preview without closing the dialog. OK writes the spinner and text
 * back to the workspace, then copies them into the fields the getters return.
 */
package com.solrotra.nmr.process.nus.dialog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.process.nus.language.Messages;
import com.solrotra.nmr.process.nus.util.NusUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class NusParamsSettingDialog extends Dialog {
	
	//采样率
	private int samplingRate = -1;
	
	//非均匀采样点数
	private String nusPt = null;
	
	//采样率Spinner
	private Spinner samplingRateSpinner = null;
	
	//采样点Text
	private Text nusPtText = null;
	
	private Button generateBtn = null;
	
	private int currentWsNp1 = 0;
	
	public NusParamsSettingDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		//表格布局 总共4列
		composite.setLayout(new GridLayout(4, true));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		//设计labelSamplingRate
		SWTUtil.createLabel(composite, Messages.NusDialog_Sampling_Rate, getGridData(true, 1));
		//设计spinnerSamplingRate
		samplingRateSpinner = SWTUtil.createSpinner(composite, SWT.BORDER, 0, getGridData(true, 1));
		//设计labelPercent
		SWTUtil.createLabel(composite, "[%]", getGridData(true, 1));
		//设计空白label
		SWTUtil.createLabel(composite, "", getGridData(true, 1));
		//第2行
		SWTUtil.createLabel(composite, Messages.NusDialog_Sampling_Points, getGridData(true, 1));
		generateBtn = SWTUtil.createButton(composite, SWT.NONE, Messages.NusDialog_Generate, 
				getGridData(true, 1));
		SWTUtil.createLabel(composite, "", getGridData(true, 2));
		
		//第3行
		GridData gdPt = new GridData(GridData.FILL_BOTH);
		gdPt.horizontalSpan = 4;
		gdPt.verticalSpan = 6;
		nusPtText = SWTUtil.createText(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP, "", gdPt);
		
		init();
		return composite;
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		//载入已存储数据
		loadWorkSpaceNusParams();
		//初始化采样率Spinner
		settingSpinnerAttr(samplingRateSpinner, 0, 100, 5);
		// -1 means nothing was loaded, so the spinner keeps its initial value; a loaded rate such
		// as 20 is shown as is.
		if(samplingRate != -1) {
			samplingRateSpinner.setSelection(samplingRate);
		}
		
		generateBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				generateSamplingPoints();
			}
		});
		// Stored points open read-only, and the Edit context menu below makes the text editable
		// again. Points put in by Generate do not change the editable state.
		if(nusPt != null) {
			nusPtText.setText(nusPt);
			nusPtText.setEditable(false);
		}
		
		//设置编辑菜单
		Menu menu = new Menu(nusPtText.getShell(), SWT.NONE);
		//添加编辑子菜单
		MenuItem editMenu = new MenuItem(menu, SWT.PUSH);
		editMenu.setText("Edit");
		editMenu.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				nusPtText.setEditable(true);
			}
		});
		// MenuDetect fires on a right click or the platform's menu key, and the listener shows the
		// Edit menu built above.
		nusPtText.addListener(SWT.MenuDetect, new Listener() {

			public void handleEvent(Event event) {
				menu.setVisible(true);
			}
		});
	}
	
	/**
	 * 从数据中心加载非均匀采样参数
	 */
	private void loadWorkSpaceNusParams() {
		WorkSpace wks = NmrDataCenter.getInstance().getActiveWorkSpace();
		if(wks == null) {
			NMRLog.info("No active workspace");
			return;
		}
		String nusData[] = NusUtil.loadWorkSpaceNusParams(wks);
		if(nusData != null) {
			// The stored layout is rate at index 0, points at 1 and point count at 2. The rate may
			// be stored as a decimal, so "20.0" is cut to 20 here.
			this.samplingRate = (int)Double.parseDouble(nusData[0]);
			this.nusPt = nusData[1];
			currentWsNp1 = Integer.parseInt(nusData[2]);
		}
	}
	
	/**
	 * 将参数存储到数据中心
	 */
	private void saveWorkSpaceNusParams() {
		//写入数据中心
		WorkSpace wks = NmrDataCenter.getInstance().getActiveWorkSpace();
		if(wks == null) {
			NMRLog.info("No active workspace");
			return;
		}
		
		// The spinner has no decimal digits, so its text is a whole percentage, e.g. "25", stored
		// as 25.
		int samplingRate = Integer.valueOf(samplingRateSpinner.getText());
		String nusptString = nusPtText.getText();
		NusUtil.saveNusParamsToWorkSpace(wks, samplingRate, nusptString);
	}
	
	/**
	 * 产生采样点
	 */
	private void generateSamplingPoints() {
		//调用core产生采样点
		NmrDataCenter dataCenter = NmrDataCenter.getInstance();
		WorkSpace activeWS = dataCenter.getActiveWorkSpace();
		//获取采样率
		double sampleRate = Double.parseDouble(samplingRateSpinner.getText()) / 100;
		String samplingPoints = NusUtil.generateNusPointsByRate(activeWS, sampleRate);
		// On a null result the text keeps its previous content.
		if(samplingPoints == null) {
			NMRLog.info("No active workspace");
			return;
		}
		nusPtText.setText(samplingPoints);
	}
	
	/**
	 * ABORT_ID is the Display button created in initializeBounds. It is handled here and not
	 * passed on, so the dialog stays open while NusUtil previews the points currently in the text,
	 * saved or not.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		//显示当前非均匀采样点对应的预览图
		if(buttonId == IDialogConstants.ABORT_ID) {
			//获取当前的采样点
			WorkSpace wks = NmrDataCenter.getInstance().getActiveWorkSpace();
			String nusptString = nusPtText.getText();
			NusUtil.drawNusPreview(wks, nusptString);
		} else {
			super.buttonPressed(buttonId);
		}
	}
	
	@Override
	protected void okPressed() {
		//写入数据中心
		saveWorkSpaceNusParams();
		
		// Saving and copying read the widgets before super.okPressed closes the dialog and
		// disposes them. The fields are filled here because the getters are called after open()
		// returns.
		this.nusPt = nusPtText.getText();
		this.samplingRate = samplingRateSpinner.getSelection();
		super.okPressed();
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.NusDialog_Title);
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(500, 300);
	}
	
	/**
	 * Returning null stops Dialog's default createButtonsForButtonBar from adding its own OK and
	 * Cancel buttons; the real buttons are made in initializeBounds.
	 */
	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		return null;
	}
	
	@Override
	protected void initializeBounds() {
		//创建button布局
		Composite comp = (Composite) getButtonBar();
		// Calling super.createButton bypasses the null override. Display, Apply (the OK id,
		// default) and Cancel are added in that order before the shell is sized.
		super.createButton(comp, IDialogConstants.ABORT_ID, Messages.NusDialog_Display, false);
		super.createButton(comp, IDialogConstants.OK_ID, Messages.NusDialog_Apply, true);
		super.createButton(comp, IDialogConstants.CANCEL_ID, Messages.NusDialog_Cancel, false);
		super.initializeBounds();
	}
	
	/**
	 * 获取标准布局数据
	 * @param grabExcessHorizontalSpace
	 * @param horizontalSpan
	 * @return
	 */
	private GridData getGridData(boolean grabExcessHorizontalSpace, int horizontalSpan){
		return new GridData(SWT.FILL, SWT.CENTER, grabExcessHorizontalSpace, false, horizontalSpan, 1);
	}
	
	/**
	 * 对Spinner组件进行初始化设置
	 * 
	 * @param spinner
	 * @param min
	 * @param max
	 * @param increment
	 */
	private void settingSpinnerAttr(Spinner spinner ,int min ,int max ,int increment){
		// Null spinners are ignored. Digits 0 keeps values whole, and both listeners below clamp
		// to the range set here.
		if(spinner != null){
			spinner.setDigits(0);
			spinner.setMaximum(max);
			spinner.setMinimum(min);
			//设置增量
			spinner.setIncrement(increment);
			//为该spinner添加监听器
			addModifyListener(spinner);
			//添加Mouse滚轮事件监听器
			addMouseWheelListener(spinner);
		}
	}

	/**
	 * 限制Spinner的输入
	 * 
	 * @param spinner
	 */
	private void addModifyListener(final Spinner spinner){
		if(spinner != null){
			spinner.addModifyListener(new ModifyListener(){
				public void modifyText(ModifyEvent e) {
					 // Typed values are clamped, so 150 becomes 100, and an emptied field falls
					 // back to the minimum.
					 if (!spinner.getText().equals("")) {
						 int targetValue = Integer.parseInt(spinner.getText().trim());
						 if (targetValue > spinner.getMaximum()) {
							 spinner.setSelection(spinner.getMaximum());
						 } else if (targetValue < spinner.getMinimum()) {
							 spinner.setSelection(spinner.getMinimum());
						 }
					 }
					 else {
						 spinner.setSelection(spinner.getMinimum());
					 }
				}
			});
		}
	}
	
	/**
	 * 为spinner添加mouseWheel监听
	 * @param spinner
	 */
	private void addMouseWheelListener(final Spinner spinner){
		if(spinner != null){
			spinner.addMouseWheelListener(new MouseWheelListener(){
				public void mouseScrolled(MouseEvent e) {
					
			        //向上滚动
			        if(e.count > 0){
			            int value = Integer.parseInt(spinner.getText()) + spinner.getIncrement();
			            
			            if(value > spinner.getMaximum()){
			                spinner.setSelection(spinner.getMaximum());
			            }else{
			                spinner.setSelection(value);
			            }
			            
			            //向下滚动
			        }else{
			            int value = Integer.parseInt(spinner.getText()) - spinner.getIncrement();
			            
			            if(value > spinner.getMinimum()){
			                spinner.setSelection(value);
			            }else{
			                spinner.setSelection(spinner.getMinimum());
			            }
			        }
					
				}
			});
		}
	}
	
	
	//-------------------------------get函数---------------------------------------
	
	public int getSamplingRate() {
		return samplingRate;
	}

	public String getNusPt() {
		return nusPt;
	}
}
