/*
 * Builds an SWT panel for editing cycle-experiment parameters while the experiment runs. The
 * constructor reads a config map in which each parameter name maps to a list: the first entry is a
 * comma-separated list of step sizes, and an optional second entry names a related parameter. It
 * keeps only names found in the given parameters, then builds one grid row per name with a value
 * field, step combo, minus/plus button and apply button. Each field follows its parameter's value
 * through a property listener, and edits are clamped to the min and max attributes. Apply stores
 * the value, sends a name and value through GsEditer when the active data set matches filepath and
 * treepath, and updates the workspace status parameters. Stop and exit buttons end the experiment
 * or hide and dispose the panel. The constructor order matters: createComposite iterates gsParams
 * only after handleParams has filtered it.
 */
package com.solrotra.nmr.expmanage.dialog;

import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.util.MathUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParaAttributes;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.expmanage.language.Messages;
import com.solrotra.nmr.expmanage.util.ExpmanagerUtil;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.util.SysParamUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

/**
 * 循环实验
 */
 public class GsEditView { 
 	/** 
	 * 日志 
	 */ 
	private Logger logger = LoggerFactory.getLogger(GsEditView.class); 
	/**
	 * handleParams changes these Parameter objects in place, so the caller's array-valued
	 * parameters end up holding a single value.
	 */
	private Map<String,Parameter> acquActParams = null;
	/**
	 * Stays null if the config file cannot be copied; the constructor then throws.
	 */
	private Map<String,List<String>> gsParams = null;
	/**
	 * Together with treepath, compared against the active data set's ID before anything is sent.
	 */
	private String filepath;
	private String treepath;
	private Composite comp; 

	public GsEditView (Map<String,Parameter> acquActParams,String filepath,String treepath) throws Exception { 
		//读取配置文件
		readGsParams(); 
		if(gsParams == null){
			throw new Exception();
		}
		this.acquActParams = acquActParams;
		this.filepath =filepath; 
		this.treepath = treepath;
		//处理参数 
		handleParams();
		//创建窗口 
		comp = createComposite(); 
	} 

	/**
	 * Collects keys in the first pass and removes in a second, because removing from gsParams
	 * while its keySet iterator is running would throw ConcurrentModificationException.
	 */
	private void handleParams(){
		Iterator<String> it = gsParams.keySet().iterator(); 
  		List<String> listParaNames = new ArrayList<String>(); 
		while (it.hasNext()) {
			String key = it.next();
			if(acquActParams.containsKey(key)){
				Parameter param = acquActParams.get(key);
				//实现value是数组时的显示问题，例如：nt 取数组第一个值
				if(param.IsArray()){
					try {
						// For example, a value [8, 16] becomes 8. An empty list is left as it is,
						// and a failed cast is printed and skipped.
						List<Object> arrayList = (List<Object>)param.getValue();
						if(arrayList.size()>0){
							param.setValue(arrayList.get(0));
						}
 					} catch (Exception e) {
						e.printStackTrace();
					}
				}				
			}
  			listParaNames.add(key); 
		} 
		// Dropping names that are missing from acquActParams keeps acquActParams.get(key) in
		// createComposite from returning null.
		for(int i=0;i<listParaNames.size();i++){
			if(!acquActParams.containsKey(listParaNames.get(i))){
				gsParams.remove(listParaNames.get(i)); 
 			}
		}
	}
	private Composite createComposite(){
		// Display.getCurrent is null off the UI thread, so the constructor must run on the UI
		// thread with an active shell.
		comp = new Composite(Display.getCurrent().getActiveShell(), SWT.NONE);
		GridLayout gridLayout0 = new GridLayout(2, false);
	 	gridLayout0.marginTop = 10;
	 	gridLayout0.marginLeft = 2;
	 	gridLayout0.marginRight = 2;
		comp.setLayout(gridLayout0);
		Label label  =  SWTUtil.createLabel(comp, Messages.GsEditView_Label_GsEditer,
				new GridData(SWT.CENTER, SWT.FILL, true, true, 2, 1));
		label.setFont(ResourcesBuffer.getFont("Arial", 14, SWT.NONE));
		Group  group = new Group(comp,SWT.NONE);
		group.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false, 2, 1));
		// Five columns, one per row widget: name label, value field, step combo, minus/plus
		// button, apply button.
		GridLayout gridLayout = new GridLayout(5, false);
		
		group.setLayout(gridLayout);
		group.setText(""); //$NON-NLS-1$
	
		for (String key : gsParams.keySet()) {
			// For example, "0.1,1,10" gives three combo items, and select(0) below picks 0.1 as
			// the starting step.
			String[] steps = gsParams.get(key).get(0).trim().split(",");
			SWTUtil.createLabel(group, key, new GridData(SWT.RIGHT, SWT.FILL,
					false, true, 1, 1));
			final Parameter parameter = acquActParams.get(key);

			final Text text = SWTUtil.createText(group, SWT.BORDER, parameter.getStringValue(),
					new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			text.setToolTipText(SysParamUtil.getToolTipText(parameter));
			final PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if (evt.getPropertyName().equals("value")) {
						// The value change may be reported off the UI thread, so the update goes
						// through asyncExec; the disposed check covers a field closed before the
						// runnable runs.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								if (!text.isDisposed())
									text.setText(parameter.getStringValue());
							}
						});
					}
				}
			};
			parameter.addPropertyChangeListener(propertyChangeListener);
			// Removing the listener on dispose stops the parameter from holding and updating a
			// disposed field.
			text.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					parameter.removePropertyChangeListener(propertyChangeListener);
				}
			});
			
			text.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					// Only the inserted chunk is checked, not the whole text; a deletion has empty
					// e.text and always passes, and "1-2" can still be typed.
					Pattern pattern = Pattern.compile("[-\\d.]*");
					Matcher matcher = pattern.matcher(e.text);
					if (matcher.matches())
						e.doit = true;
					else
						e.doit = false;

				}
			});
			text.addModifyListener(new ModifyListener(){
				public void modifyText(ModifyEvent e) {
					String value = text.getText();
					if (!isNumber(value))
						return;
					double minValue = Double.parseDouble(parameter.getAttribute("min"));
					double maxValue = Double.parseDouble(parameter.getAttribute("max"));
					// For example, with max 100, typing 150 replaces the text with the formatted
					// 100; that fires this listener again, now in range, so the clamping stops.
					if(Double.parseDouble(value)>maxValue){
						text.setText(getStringValue(parameter,maxValue));
					}
					if(Double.parseDouble(value)<minValue){
						text.setText(getStringValue(parameter,minValue));
					}
				}
			});
			
			final Combo stepComp = SWTUtil.createCombo(group, SWT.READ_ONLY, steps,
					new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			stepComp.select(0);
			//创建 加减 按钮
			Button btnt = new Button(group, SWT.NONE);
			btnt.setText(" -   + ");
			
			btnt.addMouseListener(new MouseListener() {
				
				public void mouseUp(MouseEvent e) {
				}
				
				public void mouseDown(MouseEvent e) {
					if (!isNumber(text.getText()))
						return;
					// Left button (1) subtracts the selected step and right button (3) adds it;
					// for example, 5 with step 0.5 becomes 4.5 or 5.5.
					if(e.button==1){
						double newvalue = (Double.parseDouble(text.getText())-Double.parseDouble(stepComp.getText()));
						text.setText(getStringValue(parameter,newvalue));
					}else if(e.button==3){
						double newvalue = (Double.parseDouble(text.getText())+Double.parseDouble(stepComp.getText()));
						text.setText(getStringValue(parameter,newvalue));
					}				
				}
				
				public void mouseDoubleClick(MouseEvent e) {
				}
			});	
			btnt.addMouseWheelListener(new MouseWheelListener() {
				
				public void mouseScrolled(MouseEvent e) {
					// Only the sign of the count matters; each event moves the value by one step.
					if (!isNumber(text.getText()))
						return;
					if(e.count>0){
						double newvalue = (Double.parseDouble(text.getText())+Double.parseDouble(stepComp.getText()));
						text.setText(getStringValue(parameter,newvalue));
					}							
					else if(e.count<0){
						double newvalue = (Double.parseDouble(text.getText())-Double.parseDouble(stepComp.getText()));
						text.setText(getStringValue(parameter,newvalue));
					}
										
				}
			});	
			
			Button okBut = new Button(group, SWT.NONE);
			okBut.setText(Messages.GsEditView_OK_Btn_Apply);
			okBut.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					String name = key;
					String value = text.getText();
					if (!isNumber(value))
						return;
					// The parameter is updated here even when the active data set check below
					// fails and nothing is sent.
					parameter.setValueWithJS(Double.parseDouble(text.getText()));
					// With a second config entry, the send uses the related parameter's name and
					// its current string value instead of the edited one.
					if (gsParams.get(key).size() == 2){
						String relatedName = gsParams.get(key).get(1);
						if (relatedName != null && !relatedName.isEmpty()){
							name = relatedName;
							value = acquActParams.get(relatedName).getStringValue();
						}
					}
					
					NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
					// Sends only when the active data set is the one this panel was opened for;
					// otherwise it logs both errors.
					if (id != null 
							&& id.filePath.equals(filepath) 
							&& id.treePath.equals(treepath)){
						if (!GsEditer.getInstance().sendGsParams(filepath, treepath, name, value)) {
							logger.error("failed to send cycle experiment parameter");
							NMRLog.error(Messages.GsEditView_Error_Failed_Send_Cycle_Exp_Params);
						}
						//同步状态参数的值
						WorkSpace wks = NmrDataCenter.getInstance().getActiveWorkSpace();
						// Looked up by name, which may be the related parameter's, yet always set
						// to the number in this row's field.
						Parameter statusPara = wks.getParameter(ParaStatus.STATUS, 
									ParaType.ACQU, 
									name);
						statusPara.setValue(Double.parseDouble(text.getText()));
						// For these frequency-offset names, every active acquisition parameter is
						// copied into the status set, added if absent and updated otherwise. Then
						// "referred" is set to "false" in both the status and active processing
						// sets.
						if(name.equals("frqo")||name.equals("frqo1")||name.equals("frqo2")
								||name.equals("frqo3")||name.equals("frqohz")||name
								.equals("frqohz1")||name.equals("frqohz2")||name.equals("frqohz3")){
							Map<String, Parameter> acquStatusParams = wks.getParameterSet(ParaStatus.STATUS, 
									ParaType.ACQU).
									getParaMap();
							for (String paraName : acquActParams.keySet()) {
								if (!acquStatusParams.containsKey(paraName)) {
									acquStatusParams.put(paraName, acquActParams.get(paraName));
									wks.getParameterSet(ParaStatus.STATUS, 
											ParaType.ACQU).addParameter(acquActParams.get(paraName));
								} else {
									acquStatusParams.get(paraName).setValue(acquActParams.get(paraName).getValue(), 
											true, 
											true);
								}
							}
							wks.getParameter(ParaStatus.STATUS, 
									ParaType.PROC, "referred").setValue("false", true, true);
							wks.getParameter(ParaStatus.ACTIVE, 
									ParaType.PROC, "referred").setValue("false", true, true);
						}
					} else {
						logger.error("failed to get id of current active workspace.");
						NMRLog.error(Messages.GsEditView_Error_Failed_Send_Cycle_Exp_Params);
					}
				}				
			});	
		}
		/*******************按钮部分********************/
		Button stopBtn = SWTUtil.createButton(comp, SWT.NONE, "", new GridData(SWT.FILL, SWT.FILL, 
				true, true, 1, 1));
		stopBtn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.expmanage", "/resources/icons/stop25.png"));
		stopBtn.setBounds(stopBtn.getImage().getBounds());
		stopBtn.setToolTipText(Messages.GsEditView_Stop_Btn_Tooltips);
		stopBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!GsEditer.getInstance().stopGs()) {
					logger.error("Failed to stop gs experiment.");
					NMRLog.error(Messages.GsEditView_Error_Failed_Stop_Gs_Exp);
				}
			}
		});
		
		Button exitBtn = SWTUtil.createButton(comp, SWT.NONE, "", new GridData(SWT.FILL, SWT.FILL, 
				true, true, 1, 1));
		exitBtn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.expmanage", "/resources/icons/exit25.png"));
		exitBtn.setBounds(exitBtn.getImage().getBounds());
		exitBtn.setToolTipText(Messages.GsEditView_Exit_Btn_Tooltips);
		exitBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The parent is hidden before the panel is disposed.
				SWTUtil.setVisible(false, comp.getParent());
				disposeChildren(comp);
			}
		});
		return comp;
	}
	public  void disposeChildren(Composite comp){

		// Disposing a Composite also disposes all its child widgets.
		comp.dispose();
	 }
	public Composite getComposize(){
		return comp;
	}
 	/**
 	 * Copies the config file into place, then parses it only if gsParams is still null, so a
 	 * second call would not reread it.
 	 */
 	private void readGsParams() { 
		File gsEditFile = ExpmanagerUtil.copyGsFile(); 
		if (gsEditFile == null) { 
			logger.error("get gs config file failed."); 
			return; 
		} 

		if (gsParams == null) { 
			gsParams = ExpmanagerUtil.getGsParams(gsEditFile.getAbsolutePath()); 
		} 
	} 
 	/**
 	 * Takes the digit count from the DIGITS attribute, default 2, and truncates a value such as
 	 * "3.0" to 3. An unparsable attribute is logged and the default kept. The main path returns
 	 * Double.toString of the rounded value, so 100 comes back as "100.0".
 	 */
 	public String getStringValue(Parameter param, double value) {
		int digits = 2;
		Map<String, String> attributes = param.getAttributes();
		if (attributes.containsKey(ParaAttributes.DIGITS.toString())) {
			String strDigitsValue = attributes.get(ParaAttributes.DIGITS.toString());
			try {
				digits = (int) Double.parseDouble(strDigitsValue);
			} catch (Exception e) {
				NmrLog4j.log().error("Input digits is invalid,so default digits is used!");
			}
		}
 		try {
			return Double.toString(MathUtil.getDigitsDouble(value, digits, BigDecimal.ROUND_HALF_UP));
		} catch (Exception exception) {
			// The fallback always shows exactly digits decimal places without grouping: 1.5 with 2
			// digits gives "1.50".
			DecimalFormat decimalFormat = new DecimalFormat();
			decimalFormat.setMaximumFractionDigits(digits);
			decimalFormat.setMinimumFractionDigits(digits);
			decimalFormat.setGroupingUsed(false);
			return decimalFormat.format(value);
		}
	}
	/**
	 * The verify listener lets through text such as "", "-" or ".", which is not a number.
	 */
	private static boolean isNumber(String text) {
		try {
			// Double.parseDouble also accepts exponent forms such as "1e3".
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}
}
