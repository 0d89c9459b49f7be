/*
 * A JFace dialog that lets the user pick automatic optimization or hand-set values for eight shim
 * parameters: z num, iteration, gain, delta, p1, plvl1, ns and gzwin. createDialogArea builds the
 * widgets and then calls init, which fills the combos from SmartShimParamManager, sets the radio
 * buttons and enabled state from isOptimize, and copies the stored parameter values into the
 * fields. Each text field filters keystrokes as they are typed. When it loses focus or Return is
 * pressed, its update method checks the value against the parameter's min and max attributes and
 * restores the stored value if the check fails. On OK the selected radio button sets isOptimize,
 * and manual mode writes the fields back to the parameters through saveShimParams.
 */
package com.solrotra.nmr.instrument.smartshim.dialog;

import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.instrument.smartshim.language.Messages;
import com.solrotra.nmr.instrument.smartshim.param.SmartShimParamManager;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.util.SysParamUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class ShimParamDialog extends Dialog {
	private static Logger logger = LoggerFactory.getLogger(ShimParamDialog.class);
	private Text	znumText = null;
	private Text	rxgainText = null;
	private Text 	nsText = null;
	private Text 	p1Text = null;
	private Text 	powerText = null;
	
	private Combo	deltaCom = null;
	private Combo	gzWinCom = null;
	private Combo   iterationCom = null;
	
	private Button  autoButton = null;
	private Button  manualButton = null;
	/**
	 * Picks which radio button starts selected, and buttonPressed overwrites it on OK, so callers
	 * read the user's choice through isOptimize() after the dialog closes.
	 */
	private boolean isOptimize = true;
	/**
	 * The checkbox listener updates this at once, so the value changes even when the dialog is
	 * then cancelled.
	 */
	private boolean isOptZ1ForMetabonomics = false;
	/**
	 * Only set by the constructor and returned by isOptConvcompensate(); no widget in this dialog
	 * changes it.
	 */
	private boolean isOptConvcompensate = false;
	
	/**
	 * Field initializers run before the constructor body, so this map is fetched once per dialog
	 * instance. updateParams2UI and the update* methods all read this same map, while
	 * saveShimParams fetches its own.
	 */
	Map<String, Parameter> gmaps = SmartShimParamManager.getInstance().getNmrShimParams();
	
	public ShimParamDialog(Shell parentShell,boolean isOptimize,boolean isOptZ1ForMetabonomics,boolean optConvcompensate) {
		super(parentShell);
		this.isOptimize = isOptimize;
		this.isOptZ1ForMetabonomics = isOptZ1ForMetabonomics;
		this.isOptConvcompensate = optConvcompensate;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.ShimParamDialog_setParams);	
		Composite comp = new Composite(parent, 4);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginRight = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginHeight = 10;
		// GridLayout adds marginWidth to marginLeft and marginRight, so the content sits 45 pixels
		// in from each side.
		gridLayout.marginWidth = 40;
		gridLayout.numColumns = 1;
		gridLayout.makeColumnsEqualWidth = true;
		comp.setLayout(gridLayout);
		final Button button = new Button(comp, SWT.CHECK);
		button.setText(Messages.ShimParamDialog_Metabonomics);
		button.setSelection(isOptZ1ForMetabonomics);
		button.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				if(button.getSelection()){
					isOptZ1ForMetabonomics = true;
				}else{
					isOptZ1ForMetabonomics = false;
				}
			}
		});
		
		
		Group group = new Group(comp, SWT.NONE);
		group.setText("");
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// There are six columns so each row holds two label-plus-field pairs, a 1-column label
		// followed by a 2-column field. That gives the rows z num/iteration, gain/delta, p1/plvl1
		// and ns/gzwin, while the two radio buttons each span all six columns.
		GridLayout groupLayout = new GridLayout(6, false);
		groupLayout.marginHeight = 0;
		groupLayout.marginWidth = 5;
		groupLayout.horizontalSpacing = 10;
		groupLayout.verticalSpacing = 10;
		group.setLayout(groupLayout);
		
		autoButton = new Button(group, SWT.RADIO);
		autoButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 6, 1));
		autoButton.setText(Messages.ShimParamDialog_auto_optimization_params);
		// SWT sends a selection event to the radio button being deselected as well as to the one
		// being selected, so the getSelection check keeps the button losing selection from acting.
		// This handler disables all eight editors, and the manual handler below enables them
		// again.
		autoButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				if(autoButton.getSelection()){
					znumText.setEnabled(false);
					rxgainText.setEnabled(false);
					nsText.setEnabled(false);
					p1Text.setEnabled(false);
					deltaCom.setEnabled(false);
					gzWinCom.setEnabled(false);
					iterationCom.setEnabled(false);
					powerText.setEnabled(false);
				}
			}
		});
		manualButton = new Button(group, SWT.RADIO);
		manualButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 6, 1));
		manualButton.setText(Messages.ShimParamDialog_manual_set_params);
		manualButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				if(manualButton.getSelection()){
					znumText.setEnabled(true);
					rxgainText.setEnabled(true);
					nsText.setEnabled(true);
					p1Text.setEnabled(true);
					deltaCom.setEnabled(true);
					gzWinCom.setEnabled(true);
					iterationCom.setEnabled(true);
					powerText.setEnabled(true);
				}
			}
		});

		
		Label znumLabel = new Label(group, SWT.NONE);
		znumLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		znumLabel.setText("z num:");
		
		znumText = new Text(group, SWT.BORDER);
		znumText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		// e.text holds only the inserted text, whether typed or pasted, not the whole field. The
		// digits-only pattern therefore judges just that piece, and deletions, whose text is
		// empty, always match and are allowed.
		znumText.addVerifyListener(new VerifyListener() {
			
			public void verifyText(VerifyEvent e) {
				Pattern pattern=Pattern.compile("[\\d]*"); 
				Matcher matcher=pattern.matcher(e.text); 
				if(matcher.matches()){
					e.doit = true;
				}else{
					e.doit = false;
				}
			}
		});
		// Range checking runs only on commit, meaning focus loss or Return. While typing, any
		// digits are accepted, even ones outside the allowed range.
		znumText.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e) {
				updateZumText();
				
			}
		});
		znumText.addTraverseListener(new TraverseListener(){
			public void keyTraversed(TraverseEvent e) {
		        if (e.detail==SWT.TRAVERSE_RETURN  ){
		        	updateZumText();	
		        }
			}
		});
		
		Label iterationLabel = new Label(group, SWT.NONE);
		iterationLabel.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false, 1, 1));
		iterationLabel.setText("iteration:");
	
		// READ_ONLY means the user can only choose from the items that init loads from the
		// manager.
		iterationCom = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
		iterationCom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		
		
		Label rxgainLabel = new Label(group, SWT.NONE);
		rxgainLabel.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false, 1, 1));
		rxgainLabel.setText("gain:");
		
		rxgainText = new Text(group, SWT.BORDER);
		rxgainText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		rxgainText.addVerifyListener(new VerifyListener() {
			
			public void verifyText(VerifyEvent e) {
				// Dots and digits are accepted with no check of their form, so input such as 1..2
				// passes this filter and is left to updateGainText to reject or restore.
				Pattern pattern=Pattern.compile("[.\\d]*"); 
				Matcher matcher=pattern.matcher(e.text); 
				if(matcher.matches()){
					e.doit = true;
				}else{
					e.doit = false;
				}
			}
		});
		rxgainText.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e) {
				updateGainText();
				
			}
		});
		rxgainText.addTraverseListener(new TraverseListener(){
			public void keyTraversed(TraverseEvent e) {
		        if (e.detail==SWT.TRAVERSE_RETURN  ){
		        	updateGainText();	
		        }
			}
		});
		
		
		Label deltaLabel = new Label(group, SWT.NONE);
		deltaLabel.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false, 1, 1));
		deltaLabel.setText("delta:");
	
		deltaCom = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
		deltaCom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		Label p1Label = new Label(group, SWT.NONE);
		p1Label.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false, 1, 1));
		p1Label.setText("p1:");
		
		p1Text = new Text(group, SWT.BORDER);
		p1Text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		p1Text.addVerifyListener(new VerifyListener() {
			
			public void verifyText(VerifyEvent e) {
				Pattern pattern=Pattern.compile("[.\\d]*"); 
				Matcher matcher=pattern.matcher(e.text); 
				if(matcher.matches()){
					e.doit = true;
				}else{
					e.doit = false;
				}
			}
		});
		p1Text.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e) {
				updateP1Text();
				
			}
		});
		p1Text.addTraverseListener(new TraverseListener(){
			public void keyTraversed(TraverseEvent e) {
		        if (e.detail==SWT.TRAVERSE_RETURN  ){
		        	updateP1Text();	
		        }
			}
		});
		
		Label powerLabel = new Label(group, SWT.NONE);
		powerLabel.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false, 1, 1));
		powerLabel.setText("plvl1:");	
		
		powerText = new Text(group, SWT.BORDER);
		powerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		powerText.addVerifyListener(new VerifyListener() {
			
			public void verifyText(VerifyEvent e) {
				Pattern pattern=Pattern.compile("[.\\d]*"); 
				Matcher matcher=pattern.matcher(e.text); 
				if(matcher.matches()){
					e.doit = true;
				}else{
					e.doit = false;
				}
			}
		});
		powerText.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e) {
				updatePowerText();	
			}
		});
		powerText.addTraverseListener(new TraverseListener(){
			public void keyTraversed(TraverseEvent e) {
		        if (e.detail==SWT.TRAVERSE_RETURN  ){
		        	updatePowerText();	
		        }
			}
		});

		
		Label nsLabel = new Label(group, SWT.NONE);
		nsLabel.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false, 1, 1));
		nsLabel.setText("ns:");	
		
		nsText = new Text(group, SWT.BORDER);
		nsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		nsText.addVerifyListener(new VerifyListener() {
			
			public void verifyText(VerifyEvent e) {
				Pattern pattern=Pattern.compile("[\\d]*"); 
				Matcher matcher=pattern.matcher(e.text); 
				if(matcher.matches()){
					e.doit = true;
				}else{
					e.doit = false;
				}
			}
		});
		nsText.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e) {
				updateNsText();	
			}
		});
		nsText.addTraverseListener(new TraverseListener(){
			public void keyTraversed(TraverseEvent e) {
		        if (e.detail==SWT.TRAVERSE_RETURN  ){
		        	updateNsText();	
		        }
			}
		});
		
		Label gzwinLabel = new Label(group, SWT.NONE);
		gzwinLabel.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false, 1, 1));
		gzwinLabel.setText("gzwin:");
	
		gzWinCom = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
		gzWinCom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		
		
		// init must run after every widget above exists, because it enables, disables and fills
		// all of them.
		init();
		return comp;
	}
	
	private void init(){
		// The items are loaded before updateParams2UI sets the combo text, so the stored values
		// can match entries in the lists.
		deltaCom.setItems(SmartShimParamManager.getInstance().getDeltas());
		gzWinCom.setItems(SmartShimParamManager.getInstance().getGzwins());
		iterationCom.setItems(SmartShimParamManager.getInstance().getIterations());
		if(isOptimize)
		{
			autoButton.setSelection(true);
			manualButton.setSelection(false);
		}
		else
		{
			autoButton.setSelection(false);
			manualButton.setSelection(true);
		}
		
		// Editors can be used only in manual mode. The same rule is kept later by the two radio
		// listeners.
		znumText.setEnabled(!isOptimize);
		rxgainText.setEnabled(!isOptimize);
		nsText.setEnabled(!isOptimize);
		p1Text.setEnabled(!isOptimize);
		deltaCom.setEnabled(!isOptimize);
		gzWinCom.setEnabled(!isOptimize);
		iterationCom.setEnabled(!isOptimize);
		powerText.setEnabled(!isOptimize); 	
		updateParams2UI();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Cancel and other buttons go straight to super and change neither isOptimize nor the
		// parameters.
		if(buttonId==IDialogConstants.OK_ID){
			if(autoButton.getSelection())
			{
				setOptimize(true);
			}
			if(manualButton.getSelection()){
				setOptimize(false);
				// Only manual mode saves. If a field cannot be parsed, for example empty text in z
				// num, the NumberFormatException leaves this method before super.buttonPressed.
				// The dialog then stays open, but isOptimize is already false and any parameters
				// visited earlier in the map's order have already been changed.
				saveShimParams();
			}
		}
		super.buttonPressed(buttonId);
	}
	

	protected void updateParams2UI(){
		// With no parameters the fields show fixed values, and the update methods then find
		// nothing to check against: on a null map they return at once, and on an empty map they
		// clear the field.
		if(gmaps==null || gmaps.isEmpty()){
			// fall back to built-in defaults when no shim parameters are configured
			znumText.setText("5");
			rxgainText.setText("40");
			nsText.setText("4");
			p1Text.setText("80");
			deltaCom.setText("0.08");
			gzWinCom.setText("50");
			iterationCom.setText("6");
			powerText.setText("63");
			logger.error("get parameter value failed,please check config file");
			return;
		}
		// Each key is matched to its widget by name, and keys not listed here are ignored. Each
		// value is turned into text by string concatenation, so the field shows whatever the
		// value's string form is.
		for(String name : gmaps.keySet()){
			Parameter param = gmaps.get(name);
			String value = param.getValue() + "";
			if(name.equals("channelnum")){
				znumText.setText(value);
			}else if(name.equals("gain")){
				rxgainText.setText(value);
			}else if(name.equals("ns")){
				nsText.setText(value);
			}else if(name.equals("p1")){
				p1Text.setText(value);
			}else if(name.equals("delta")){
				deltaCom.setText(value);
			}else if(name.equals("gzwin")){
				gzWinCom.setText(value);
			}else if(name.equals("iteration")){
				iterationCom.setText(value);
			}else if(name.equals("plvl1")){
				powerText.setText(value);
			}
		}
	}
	
	
	public void saveShimParams(){
		// This local map fetched from the manager hides the field of the same name, so the save
		// works on the manager's current map rather than the one read when the dialog was built.
		Map<String, Parameter> gmaps = SmartShimParamManager.getInstance().getNmrShimParams();
		if(gmaps == null || gmaps.isEmpty()){
			logger.error("shim parameter map is null");
			return;
		}
		// channelnum, ns and iteration are parsed as integers and the rest as doubles, so text
		// such as 5.0 in an integer field makes parseInt throw. The same map is then handed back
		// to the manager.
		for(String name : gmaps.keySet()){
			Parameter param = gmaps.get(name);
			if(name.equals("channelnum")){
				param.setValue(Integer.parseInt(znumText.getText()));
			}else if(name.equals("gain")){
				param.setValue(Double.parseDouble(rxgainText.getText()));
			}else if(name.equals("ns")){
				param.setValue(Integer.parseInt(nsText.getText()));
			}else if(name.equals("p1")){
				param.setValue(Double.parseDouble(p1Text.getText()));
			}else if(name.equals("delta")){
				param.setValue(Double.parseDouble(deltaCom.getText()));
			}else if(name.equals("gzwin")){
				param.setValue(Double.parseDouble(gzWinCom.getText()));
			}else if(name.equals("iteration")){
				param.setValue(Integer.parseInt(iterationCom.getText()));
			}else if(name.equals("plvl1")){
				param.setValue(Double.parseDouble(powerText.getText()));
			}
		}
		SmartShimParamManager.getInstance().setNmrShimParams(gmaps);
	}
	
	/**
	 * @return the isOptimize
	 */
	public boolean isOptimize() {
		return isOptimize;
	}

	/**
	 * @param isOptimize the isOptimize to set
	 */
	public void setOptimize(boolean isOptimize) {
		this.isOptimize = isOptimize;
	}
	/**
	 * This is the commit-time check for the z num field. Unlike the other four update methods, it
	 * tests max and min for null itself rather than letting parseDouble fail inside the try.
	 */
	private void updateZumText(){
		if(gmaps == null){
			return;
		}
		try{
			if(gmaps.containsKey("channelnum")){
				String max  = gmaps.get("channelnum").getAttribute("max");
				String min = gmaps.get("channelnum").getAttribute("min");
				// Without both limits the field reverts to the stored value instead of being
				// validated.
				if(max==null||min==null){				
					znumText.setText(gmaps.get("channelnum").getStringValue()); 
					return ;
				}
				// Each bound is rounded down before the check, so max 10.7 becomes 10 and min -0.5
				// becomes -1. Note that vertifyParam takes max before min.
				int znumMax = (int)Math.floor(Double.parseDouble(max));
				int znumMin = (int)Math.floor(Double.parseDouble(min));
				ParaValueType paraType = gmaps.get("channelnum").getType();
				if(paraType==null) {
					logger.error("failed to get parameter type for channelnum");
					znumText.setText(gmaps.get("channelnum").getStringValue());
					return;
				}
				String value = znumText.getText();
				if(!SysParamUtil.vertifyParam(value, paraType, znumMax, znumMin)){
					znumText.setText(gmaps.get("channelnum").getStringValue());
				}
			}else{				
				// If the map has no channelnum entry, there is no stored value to fall back on, so
				// the field is cleared.
				znumText.setText("");
			}
		}catch (Exception e){
			// A min or max attribute that is not a number ends up here, and the field goes back to
			// the stored value.
			znumText.setText(gmaps.get("channelnum").getStringValue());
		}
		
	}
	
	/**
	 * Here max and min are not checked for null. If either is missing, Double.parseDouble(null)
	 * throws, and the catch puts back the stored gain, which is the same result the channelnum
	 * method gets with its explicit check.
	 */
	private void updateGainText(){
		if(gmaps == null){
			return;
		}
		try{
		if(gmaps.containsKey("gain")){				
				String max  = gmaps.get("gain").getAttribute("max");
				String min = gmaps.get("gain").getAttribute("min");
				ParaValueType paraType = gmaps.get("gain").getType();
				if(paraType==null) {
					logger.error("failed to get parameter type for gain");
					rxgainText.setText(gmaps.get("gain").getStringValue());
					return;
				}
				String value = rxgainText.getText();
				// Rounding down makes the bounds integers even for this decimal field, so a max of
				// 60.5 is passed as 60 and min 0.5 as 0.
				int znumMax = (int)Math.floor(Double.parseDouble(max));
				int znumMin = (int)Math.floor(Double.parseDouble(min));
				if(!SysParamUtil.vertifyParam(value, paraType, znumMax, znumMin)){
					rxgainText.setText(gmaps.get("gain").getStringValue());
				}
			}else{				
				rxgainText.setText("");
			}
		}catch (Exception e){
			rxgainText.setText(gmaps.get("gain").getStringValue());
		}
	}
	
	/**
	 * This follows the same steps as updateGainText for the ns field: a missing or non-numeric
	 * bound lands in the catch, a failed check restores the stored value, and a missing key clears
	 * the field.
	 */
	private void updateNsText(){
		if(gmaps == null){
			return;
		}
		try{
			if(gmaps.containsKey("ns")){				
					String max  = gmaps.get("ns").getAttribute("max");
					String min = gmaps.get("ns").getAttribute("min");
					ParaValueType paraType = gmaps.get("ns").getType();
					if(paraType==null) {
						logger.error("failed to get parameter type for ns");
						nsText.setText(gmaps.get("ns").getStringValue());
						return;
					}
					String value = nsText.getText();
					int znumMax = (int)Math.floor(Double.parseDouble(max));
					int znumMin = (int)Math.floor(Double.parseDouble(min));
					if(!SysParamUtil.vertifyParam(value, paraType, znumMax, znumMin)){
						nsText.setText(gmaps.get("ns").getStringValue());
					}
				}else{				
					nsText.setText("");
				}
			}catch (Exception e){
				nsText.setText(gmaps.get("ns").getStringValue());
			}
	}
	/**
	 * This applies the same min/max check to the p1 field, with bounds rounded down to integers
	 * before vertifyParam is called.
	 */
	private void updateP1Text(){
		if(gmaps == null){
			return;
		}
		try{
			if(gmaps.containsKey("p1")){					
					String max  = gmaps.get("p1").getAttribute("max");
					String min = gmaps.get("p1").getAttribute("min");
					ParaValueType paraType = gmaps.get("p1").getType();
					if(paraType==null){
						logger.error("failed to get parameter type for p1");
						p1Text.setText(gmaps.get("p1").getStringValue());
						return ;
					}
					String value = p1Text.getText();
					int znumMax = (int)Math.floor(Double.parseDouble(max));
					int znumMin = (int)Math.floor(Double.parseDouble(min));
					if(!SysParamUtil.vertifyParam(value, paraType, znumMax, znumMin)){
						p1Text.setText(gmaps.get("p1").getStringValue());
					}		
				}else{				
					p1Text.setText("");
				}
		}catch (Exception e){
			p1Text.setText(gmaps.get("p1").getStringValue());
		}
	}
	/**
	 * This applies the same check to the plvl1 field. Any exception, including one from a missing
	 * bound, restores the stored plvl1 value.
	 */
	private void updatePowerText(){
		if(gmaps == null){
			return;
		}
		try{
			if(gmaps.containsKey("plvl1")){
					String max  = gmaps.get("plvl1").getAttribute("max");
					String min = gmaps.get("plvl1").getAttribute("min");
					ParaValueType paraType = gmaps.get("plvl1").getType();
					if(paraType==null){
						logger.error("failed to get parameter type for plvl1");
						powerText.setText(gmaps.get("plvl1").getStringValue());
						return ;
					}
					String value = powerText.getText();
					int znumMax = (int)Math.floor(Double.parseDouble(max));
					int znumMin = (int)Math.floor(Double.parseDouble(min));
					if(!SysParamUtil.vertifyParam(value, paraType, znumMax, znumMin)){
						powerText.setText(gmaps.get("plvl1").getStringValue());
					}		
				}else{				
					powerText.setText("");
				}
		}catch (Exception e){
			powerText.setText(gmaps.get("plvl1").getStringValue());
		}
	}

	/**
	 * @return the isOptZ1ForMetabonomics
	 */
	public boolean isOptZ1ForMetabonomics() {
		// This returns the checkbox state as it was last clicked, whether the dialog ended with OK
		// or Cancel.
		return isOptZ1ForMetabonomics;
	}

	/**
	 * @return the isOptConvcompensate
	 */
	public boolean isOptConvcompensate() {
		// This returns the value passed to the constructor unchanged.
		return isOptConvcompensate;
	}
}
