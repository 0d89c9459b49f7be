/*
 * Offers the same parameter and channel form as ShimParamsDialog, but the caller passes in the
 * already-parsed "parameters" and channel maps instead of a folder to read. The constructor parses
 * deltatime and iteration once, starting from defaults of 0.1 and 6. createDialogArea builds the
 * radio buttons, combos and channel checkboxes, then calls init, which fills the combos from
 * SmartShim3DParamManager and, in field-map mode, overrides them with the parsed values. okPressed
 * saves the combo texts and collects the selected channels for getOpt and getShimCoils.
 */
package com.solrotra.nmr.instrument.smartshim3d.view.dialog;

import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.smartshim3d.language.Messages;
import com.solrotra.nmr.instrument.smartshim3d.param.SmartShim3DParamManager;
import com.solrotra.nmr.instrument.smartshim3d.view.listener.ButtonSelectionListener;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;

public class ShimParamsNewDialog extends Dialog {

	private static Logger log = LoggerFactory.getLogger(ShimParamsNewDialog.class);
	
	/** 选取Delta：类似阈值 */
	private Combo deltaCob = null;
	/** 三轴迭代次数 */
	private Combo iteCob = null;
	/** 文件路径 */
	private String filePath = "";
	/** 自动Shim工作参数选项：从场图参数读取 */
	private Button autoButton = null;
	/** 手动Shim工作参数选项 */
	private Button manualButton = null;
	/** delta值 */
	private double deltevalue = 0.1;
	/** 默认的迭代次数 */
	private int iteration = 6;
	/** 磁场图，通道名称和数值 */
	private Map<String,String> fieldMaps = null;
	/** 磁场图参数，见parameters标签  */
	private Map<String,String> params = null;
	/** 通道 */
	private String[] shimCoils = null;
	/** 通道buffer */
	private StringBuffer shimCoilsBuffer = new StringBuffer();
	/** 校准选择选项 */
	private boolean[] shimCoilsSelected = null;
	/** 如果是自动的则选择true，如果是手动则选择false */
	private boolean isOpt = true;
	
	public ShimParamsNewDialog(Shell parentShell , Map<String,String> params ,Map<String,String> fieldMaps, boolean isOptParam ) {
		super(parentShell);
		this.isOpt = isOptParam;
		// Both maps must be non-null. Otherwise params, fieldMaps and the channel arrays stay
		// null, no checkboxes appear, and init logs an error in field-map mode.
		if (params != null && fieldMaps != null) {
			this.params = params;
			this.fieldMaps = fieldMaps; 
			shimCoilsSelected = new boolean[fieldMaps.size()];
			shimCoils = new String[fieldMaps.size()];
			// A failed parse keeps any value parsed before it. If deltatime is "abc", deltevalue
			// stays 0.1, the iteration line is skipped and iteration stays 6.
			try {
				if(params.containsKey("deltatime"))
					deltevalue = Double.parseDouble(params.get("deltatime"));
				if(params.containsKey("iteration"))
					iteration = Integer.parseInt(params.get("iteration"));
			} catch (Exception e) {
				log.error("get deltatime and iteration failed from shim map");
			}
		}else
			return;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite comp=new Composite(parent,SWT.FILL);
		GridLayout layout=new GridLayout(6,false);
		layout.marginTop=10;
		layout.marginLeft=5;
		layout.marginRight=20;
		layout.horizontalSpacing=10;
		layout.verticalSpacing=10;
		comp.setLayout(layout);
		comp.getShell().setText(Messages.SmartShim3DSetParamsDialog_set_gradshim3d_params);
		
		autoButton=new Button(comp,SWT.RADIO);
		autoButton.setLayoutData(new GridData(SWT.NONE,SWT.LEFT,false,false,6,1));
		autoButton.setText(Messages.ShimParamsDialog_btn_fieldmap_param);
		autoButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(autoButton.getSelection()){
					deltaCob.setEnabled(false);
					iteCob.setEnabled(false);
					// The iteration is shown only when params was given; otherwise iteCob keeps
					// its current text.
					if (params != null) {
						iteCob.setText(String.valueOf(iteration));
					}
					// deltevalue starts at 0.1 and changes only by parsing, so the stored delta is
					// used only when the map itself gives -1.
					if(deltevalue!=-1){
						deltaCob.setText(String.valueOf(deltevalue));
					}
					else
						deltaCob.setText(SmartShim3DParamManager.getInstance().getValues()[1]);
						
				}
			}
		});
		
		manualButton=new Button(comp,SWT.RADIO);
		manualButton.setLayoutData(new GridData(SWT.NONE,SWT.LEFT,false,false,6,1));
		manualButton.setText(Messages.ShimParamsDialog_btn_custom_param);
		manualButton.addSelectionListener(
				new SelectionAdapter() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						if(manualButton.getSelection()){
							deltaCob.setEnabled(true);
							iteCob.setEnabled(true);
						}
					}
	});
		
		
		
		/**选取Delta*/
		Label lblDelte = new Label(comp ,SWT.NONE);
		lblDelte.setText("delta:");
		lblDelte.setAlignment(SWT.RIGHT);
		lblDelte.setLayoutData(new GridData( SWT.NONE,SWT.CENTER ,false ,false ,2 ,1 ));
		
		deltaCob = new Combo(comp , SWT.BORDER | SWT.READ_ONLY);
		deltaCob.setLayoutData(new GridData( SWT.FILL,SWT.FILL ,false ,false ,4 ,1 ));
		
		/**每个轴迭代次数*/
		Label lblIteration = new Label(comp , SWT.NONE);
		lblIteration.setText("iteration:");
		lblIteration.setAlignment(SWT.RIGHT);
		lblIteration.setLayoutData(new GridData( SWT.NONE,SWT.CENTER ,false ,false ,2 ,1));
		
		iteCob = new Combo(comp , SWT.BORDER | SWT.READ_ONLY);
		iteCob.setLayoutData(new GridData( SWT.FILL,SWT.FILL ,false ,false ,4 ,1 ));
		
		/**设置Shim校正通道*/
		if (fieldMaps != null) {
			int i = 0;
			// The running index ties each checkbox to the same slot of shimCoilsSelected and
			// shimCoils; ButtonSelectionListener gets the shared array and that index.
			for (String channel : fieldMaps.keySet()) {
				Button button = new Button(comp, SWT.CHECK);
				button.setText(channel);
				button.setSelection(true);
				button.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
				shimCoilsSelected[i] = true;
				shimCoils[i] = channel;
				button.addSelectionListener(new ButtonSelectionListener(shimCoilsSelected, button, i));
				i++;
			}
			
		}
		
		/**初始化表单*/
		init();
		
		return comp;
	}

	private void init(){
		
		// SWT's setSelection sends no selection event, so the radio listeners stay idle and init
		// sets the enabled state of the combos directly.
		autoButton.setSelection(isOpt);
		manualButton.setSelection(!isOpt);
		
		String[] deltas={"0.15","0.12","0.1","0.08","0.06","0.04","0.02","0.01","0.005","0.001"};
		iteCob.setItems(new String[]{"1","2","3","4","5","6","7","8","9","10"});
		// values[0] is the stored iteration count and values[1] is the stored delta; field-map
		// mode may replace both below.
		iteCob.setText(SmartShim3DParamManager.getInstance().getValues()[0]);
		
		deltaCob.setItems(deltas);
		deltaCob.setEnabled(!isOpt);
		iteCob.setEnabled(!isOpt);
		deltaCob.setText(SmartShim3DParamManager.getInstance().getValues()[1]);

		// Field-map mode shows the values parsed in the constructor. Without params the stored
		// values stay and an error is logged.
		if(isOpt){
			if (params== null) {
				log.error("failed open field map 3d file");

				return;
			}else{
				// When params has neither key, the combos are set to "0.1" and "6", both of which
				// match list items.
				deltaCob.setText(String.valueOf(deltevalue));
				iteCob.setText(String.valueOf(iteration));
			}	
		}
	
	}
	
	@Override
	protected void okPressed(){
		// The manager's array is changed in place and passed back. The mode is recorded only when
		// the array has two entries, and the channels are collected either way.
		String[] values = SmartShim3DParamManager.getInstance().getValues();
		if (values != null && values.length == 2) {
			
			// An empty combo warns and returns before super.okPressed, so the dialog stays open.
			if (iteCob.getText().isEmpty()) {
				NMRLog.warn(Messages.ShimParamsDialog_error_select_ite);
				return;
			}
			values[0] = iteCob.getText();
			
			if (deltaCob.getText().isEmpty()) {
				NMRLog.warn(Messages.ShimParamsDialog_error_select_delta);
				return;
			}
			values[1] = deltaCob.getText();
			SmartShim3DParamManager.getInstance().setValues(values);
			if(autoButton.getSelection())
				isOpt=true;
			if(manualButton.getSelection())
				isOpt=false;
		}
		if (shimCoilsSelected != null) {
			// Each selected channel is appended after "_"; with X and Z2 ticked the buffer is
			// "_X_Z2".
			for (int i = 0; i < shimCoilsSelected.length; i++) {
				if (shimCoilsSelected[i]) {
					shimCoilsBuffer.append("_");
					shimCoilsBuffer.append(shimCoils[i]);
				}
			}
		}
		super.okPressed();
	}
		
		
		public boolean getOpt(){
			// Returns the constructor's value unless okPressed updated it from the radio buttons.
			return isOpt;
		}
		
		public String getShimCoils() {
			// Turns "_X_Z2" into " X Z2", trims it to "X Z2", and gives "X_Z2"; with nothing
			// selected the result is "".
			return shimCoilsBuffer.toString().replace("_", " ").trim().replace(" ", "_");
		}
	
	
}
