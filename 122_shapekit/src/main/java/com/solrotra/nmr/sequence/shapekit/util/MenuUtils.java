/*
 * Builds the popup menus for one shape parameter panel, picked by the index num into the
 * DataCenter lists, and the sub-views those menus open inside that panel. The sub-views are three
 * bandwidth calculators, a shape-integration sheet, and single and multiple modulation views; a
 * decoupling menu writes .pso or .dec files through ParameterDialog and FileUtil. Which sub-view
 * is open is kept as data on the panel composite, as a flag or name plus a reference to the view.
 * Picking the same item again returns early, and picking a rival item disposes the old view first;
 * every delete button disposes its view and clears both slots. After building a view the code lays
 * out the panel and its grandparent, calls adjustPanelSize, and redraws the chart through
 * SWTUtils.refreshChart with the selection text.
 */
package com.solrotra.nmr.sequence.shapekit.util;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.probehead.ProbeConstants;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.sequence.shapekit.helper.DataCenter;
import com.solrotra.nmr.sequence.shapekit.helper.DataName;
import com.solrotra.nmr.sequence.shapekit.helper.ShapeParameterSet;
import com.solrotra.nmr.sequence.shapekit.language.Messages;
import com.solrotra.nmr.sequence.shapekit.view.dialog.ParameterDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Holds only static factories. The one static field is the shared title font; all other state
 * lives in DataCenter and on the panel composites.
 */
public class MenuUtils {
	
	/**
	 * Bold 10-point Arial, fetched once through ResourcesBuffer when the class loads and set on
	 * every view title label built here.
	 */
	static Font titlefont = ResourcesBuffer.getFont("Arial", 10, SWT.BOLD);
	/**
	 * set up analyze menu
	 */
	public static Menu createAnlyzeMenu(Shell shell, final int num, final Text selection) {
		//get realtive data
		ShapeParameterSet shapeParameterSet = DataCenter.getInstance().getShapeParameterSetList().get(num);
		// Builds the analysis popup for panel num: three items that switch the excitation type and
		// open a bandwidth calculator, a separator, and one item that opens the integration sheet.
		// The parameter set fetched just above is taken once, when the menu is built. The
		// calculators read their initial values from it, and on Enter they read the stored factor
		// from it. The panel list is also read once here and is indexed by num on each selection.
		final List<Composite> paramCompoList = DataCenter.getInstance().getParamCompoList();
		
		Menu mainMenu = new Menu(shell, SWT.POP_UP);
		//set up item
		MenuItem item1 = new MenuItem(mainMenu, SWT.CASCADE);
		item1.setText(Messages.Waveform_CalcBandwidthForExcitation);
		// Selecting this item first forces the excitation type and redraws the chart, then opens
		// the excitation calculator or keeps it if it is already open.
		item1.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				//set up excitation modes to excitation
				Map<String, Widget> widgetsMap = (Map<String, Widget>) DataCenter.getInstance().getWidgetsMapList().get(num);
				ShapeParameterSet paramset = DataCenter.getInstance().getShapeParameterSetList().get(num);
				// The combo and the parameter set are both set to Excitation so that the widget
				// and the stored value agree before refreshChart redraws. The widgets map is read
				// fresh for num at click time and must hold a Combo under excitation_type, or the
				// cast throws ClassCastException.
				Combo excitationType = (Combo) widgetsMap.get("excitation_type");
				excitationType.setText("Excitation");
				paramset.putParam("excitation_type", "Excitation");
				
				//refresh data
				SWTUtils.refreshChart(selection.getText(), num);  
				 //get relative data
				 final Composite paramcom = paramCompoList.get(num);
				 //if opened calc_bandwidth_excitation view
				 if(paramcom.getData(DataName.openedAnlyze) != null && paramcom.getData(DataName.openedAnlyze).equals("calc_bandwidth_excitation")) {
					//already open
					 return;
				 }else if (paramcom.getData(DataName.openedAnlyze) != null) {
					 //open the other view, dispose and set up
					 ((Composite)paramcom.getData(DataName.anlyzeView)).dispose();
				 } 
				 
				 // Reached only when no analysis view is open or a different one was just
				 // disposed. When the same name is already open, the method returns above,
				 // although the combo update and the chart refresh have already run. The name and
				 // the composite are stored as a pair; the other items and the delete button rely
				 // on both being set or both being cleared.
				 paramcom.setData(DataName.openedAnlyze, "calc_bandwidth_excitation");
				 // Added as the panel's last child, after whatever rows the panel already holds.
				 final Composite calBandwidthComp = new Composite(paramcom, SWT.NONE);
				 paramcom.setData(DataName.anlyzeView, calBandwidthComp);
				 // Takes spare width but no spare height, so the view is as tall as its rows need.
				 calBandwidthComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
				 calBandwidthComp.setLayout(new GridLayout(1,false));
				 calBandwidthComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				 
				 //create parameter set title
				 Composite labelComp = new Composite(calBandwidthComp, SWT.NONE);
				 labelComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
				 // Three columns hold the title, the set-parameter button and the delete button in
				 // one row.
				 labelComp.setLayout(new GridLayout(3,false));
				 labelComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				 
				 final Label label = new Label(labelComp, SWT.NONE);
				 label.setFont(titlefont);
				 GridData data = new GridData();
			     label.setLayoutData(data);
				 label.setText(Messages.Waveform_CalcBandwidthForExcitation);
				 // The title background is a system color constant kept by DataCenter, so every
				 // view title built here shares it.
				 label.setBackground(Display.getCurrent().getSystemColor(DataCenter.getInstance().getSmall_title_color())); 
				 
				 // Copies the computed ΔT into the shape's pulse_length field. Its listener is
				 // added further down, once the ΔT text it reads exists.
				 Button setBt = new Button(labelComp, SWT.PUSH);
				 setBt.setImage(ShapekitUtil.getIcon16Info("setParam18.png"));//$NON-NLS-1$
				 setBt.setToolTipText("set parameter");//$NON-NLS-1$
				 
				 // The delete button closes only this view; whatever the calculator stored in the
				 // parameter set stays there.
				 Button DeletBt = new Button(labelComp, SWT.PUSH);
				 DeletBt.setImage(ShapekitUtil.getIcon16Info("delete18.png"));//$NON-NLS-1$
				 DeletBt.setToolTipText("delete");
				 //delete and set up
				 DeletBt.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						
					}

					@Override
					public void widgetSelected(SelectionEvent e) {
						// Disposing the view and clearing both slots lets the next analysis item
						// build a fresh view, instead of returning early or disposing a widget
						// that is already gone. adjustPanelSize then shrinks the panel.
						calBandwidthComp.dispose();
						paramcom.setData(DataName.openedAnlyze, null);
						 paramcom.setData(DataName.anlyzeView, null);
						 DataCenter.getInstance().getShapeKitView().adjustPanelSize();
						
					}
				 });
				 
				 //create parameters
				 Composite paramComp = new Composite(calBandwidthComp, SWT.NONE);
				 paramComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
				 // Four columns give two label-field pairs per row: rotation angle and the Δω·ΔT
				 // factor, then Δω and ΔT.
				 paramComp.setLayout(new GridLayout(4,false));
				 paramComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				 
				 //get rotaion angle and bandwidth factor
				 String rotationangle = (String) shapeParameterSet.getParamValue("rotationAngle");
				 // Both values come from the set captured when the menu was built, as strings
				 // under rotationAngle and bandwidthFactor. The factor must parse as a double for
				 // the ΔT seed below; otherwise Double.valueOf throws and the rows after it are
				 // not added.
				 String bandwidthfactor = (String) shapeParameterSet.getParamValue("bandwidthFactor");
				 
				 
				 SWTUtils.createParamLabel(paramComp, SWT.NONE, 180, "Rotation angle [\u00b0]");
				 // The read-only rows use the keyed overload of createParamText. The editable Δω
				 // and ΔT fields use the value-only overload and are driven by the listeners
				 // below.
				 SWTUtils.createParamText(paramComp, SWT.BORDER | SWT.READ_ONLY, rotationangle, "bandwidth_calc_rotation_angle", num, selection.getText());
				 
				 SWTUtils.createParamLabel(paramComp, SWT.NONE, 180, "\u0394\u03c9*\u0394T(transv.magn.)");
				 // The user cannot type in the factor field. It changes only when an Enter handler
				 // below writes a two-decimal copy into it, and that write fires its modify
				 // listener.
				 final Text Δw$T=SWTUtils.createParamText(paramComp, SWT.BORDER | SWT.READ_ONLY, bandwidthfactor, "bandwidth_calc_w_T", num, selection.getText());
				 
				 SWTUtils.createParamLabel(paramComp, SWT.NONE, 180, "\u0394\u03c9 [Hz]");
				 // Δω starts at 100 Hz, and the ΔT seed on the next row divides by the same 100,
				 // so the two fields agree when the view opens.
				 final Text Δw$ = SWTUtils.createParamText(paramComp, SWT.BORDER, "100.0");
				 
				 SWTUtils.createParamLabel(paramComp, SWT.NONE, 180, "\u0394T [\u00b5s]");				 
				 // ΔT in µs is factor × 1 000 000 / Δω in Hz, which makes the factor the product
				 // of Δω in Hz and ΔT in seconds. For a factor of "2.0": 2.0 × 1 000 000 / 100 =
				 // 20000.0. Unlike the Enter handlers, this seed is not rounded.
				 String Δt$=String.valueOf((Double.valueOf(bandwidthfactor).doubleValue()*1000000)/100);
				 final Text Δt$T=SWTUtils.createParamText(paramComp, SWT.BORDER, Δt$);
				 
				 // Runs on every text change of the factor field. It stores the new text under
				 // bandwidth_calc_w_T in the set fetched fresh for num, then recomputes ΔT from
				 // the Δω text as shown at that moment. A Δω of 0 gives an infinite quotient, and
				 // non-numeric text in either field throws NumberFormatException.
				 Δw$T.addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							 ShapeParameterSet shapeParameterSet = DataCenter.getInstance().getShapeParameterSetList().get(num);
							 shapeParameterSet.putParam("bandwidth_calc_w_T", Δw$T.getText());	
							 double ΔTValue=Double.valueOf(Δw$T.getText()).doubleValue()*1000000/Double.valueOf(Δw$.getText()).doubleValue();
							 // String.valueOf gives the shortest decimal form of the double. Only
							 // when more than two digits follow the point is the value rounded to
							 // two places, with a ROOT-locale format whose '.' separator lets
							 // Double.valueOf parse it back. For Δω 300 and factor 0.5,
							 // 1666.6666666666667 becomes 1666.67, while 2500.0 is kept as it is.
							 if(String.valueOf(ΔTValue).contains(".")){
								 if(String.valueOf(ΔTValue).substring(String.valueOf(ΔTValue).indexOf(".")+1).length()>2 ){
									 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
									 ΔTValue=Double.valueOf(df.format(ΔTValue)).doubleValue();
								 }
							 }
							 Δt$T.setText(String.valueOf(ΔTValue));
						}
					});
				 
				 // Enter in the Δω field recomputes ΔT from the stored factor; other keys are left
				 // to the text widget.
				 Δw$.addKeyListener(new KeyListener(){
						@Override
						public void keyPressed(KeyEvent e) {
							if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR){
								// Setting doit to false stops the Enter key from being processed
								// further by the text widget.
								e.doit = false;  
								double wvalue=Double.valueOf(Δw$.getText()).doubleValue();
								// A zero Δω would make the division below infinite, so ΔT is set
								// to "0" and the factor is not read.
								if(wvalue==0){
									Δt$T.setText("0");
									return;
								}
								// Rounds only the shown Δω text to two places; the division below
								// still uses the unrounded wvalue.
								if(String.valueOf(wvalue).contains(".")){
									 if(String.valueOf(wvalue).substring(String.valueOf(wvalue).indexOf(".")+1).length()>2 ){
										 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
										 Δw$.setText(df.format(wvalue));
									 }
								}
								 // The factor comes from the set captured at menu build, not from
								 // the field text. When it has more than two decimals, the field
								 // gets a rounded copy, which fires the modify listener to store
								 // that copy and rewrite ΔT from the Δω text. The assignment at
								 // the end then overwrites that ΔT with one computed from the
								 // unrounded factor.
								 double bandwidthfactor=Double.valueOf((String) shapeParameterSet.getParamValue("bandwidth_calc_w_T")).doubleValue();
								 if(String.valueOf(bandwidthfactor).contains(".")){
									 if(String.valueOf(bandwidthfactor).substring(String.valueOf(bandwidthfactor).indexOf(".")+1).length()>2 ){
										 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
										 Δw$T.setText(df.format(bandwidthfactor));
									 }
								 }
								// Example: factor 2.0 and Δω 250 give 2.0 × 1 000 000 / 250 =
								// 8000.0 µs.
								double ΔTValue=bandwidthfactor*1000000/wvalue;
								if(String.valueOf(ΔTValue).contains(".")){
									if(String.valueOf(ΔTValue).substring(String.valueOf(ΔTValue).indexOf(".")+1).length()>2 ){
										 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
										 ΔTValue=Double.valueOf(df.format(ΔTValue)).doubleValue();
									}
								}
								Δt$T.setText(String.valueOf(ΔTValue));
							}
						}
						@Override
						public void keyReleased(KeyEvent e) {

						}
					 });
				 // Enter in the ΔT field runs the inverse, Δω = factor × 1 000 000 / ΔT. A zero ΔT
				 // sets Δω to "0" instead of dividing.
				 Δt$T.addKeyListener(new KeyListener(){
						@Override
						public void keyPressed(KeyEvent e) {
							if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR){
								e.doit = false;  
								double Tvalue=Double.valueOf(Δt$T.getText()).doubleValue();
								if(Tvalue==0){
									Δw$.setText("0");
									return;
								}
								// As with Δω, only the shown ΔT text is rounded; Tvalue keeps its
								// full precision for the division.
								if(String.valueOf(Tvalue).contains(".")){
									 if(String.valueOf(Tvalue).substring(String.valueOf(Tvalue).indexOf(".")+1).length()>2 ){
										 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
										 Δt$T.setText(df.format(Tvalue));
									 }
								}
								double bandwidthfactor=Double.valueOf((String) shapeParameterSet.getParamValue("bandwidth_calc_w_T")).doubleValue();
								if(String.valueOf(bandwidthfactor).contains(".")){
									 if(String.valueOf(bandwidthfactor).substring(String.valueOf(bandwidthfactor).indexOf(".")+1).length()>2 ){
										 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
										 // This setText fires the modify listener on Δw$T. That
										 // listener stores the rounded factor and recomputes the
										 // ΔT field from the Δω text shown before Δω is updated
										 // below, so the ΔT the user just entered is put back.
										 String enteredT=Δt$T.getText();
										 Δw$T.setText(df.format(bandwidthfactor));
										 Δt$T.setText(enteredT);
									 }
								}
								// Example: factor 2.0 and ΔT 40 µs give 2.0 × 1 000 000 / 40 =
								// 50000.0 Hz. Writing Δω triggers none of the listeners added in
								// this method.
								double ΔwValue=bandwidthfactor*1000000/Tvalue;
								if(String.valueOf(ΔwValue).contains(".")){
									 if(String.valueOf(ΔwValue).substring(String.valueOf(ΔwValue).indexOf(".")+1).length()>2 ){
										 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
										 ΔwValue=Double.valueOf(df.format(ΔwValue)).doubleValue();
									}
								}
								Δw$.setText(String.valueOf(ΔwValue));
							}
						}
						@Override
						public void keyReleased(KeyEvent e) {

						}
					 });
				 
				 setBt.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
						}

						@Override
						public void widgetSelected(SelectionEvent e) {
							Map<String, Widget> map = (Map<String, Widget>) DataCenter.getInstance().getWidgetsMapList().get(num);
							Text plType = (Text) map.get("pulse_length");
							// Copies the ΔT text as shown, in µs, into the pulse_length Text. That
							// widget is looked up in the widgets map for num at click time.
							plType.setText(Δt$T.getText());
							
							// Resizes the panel and redraws the chart after the copy.
							DataCenter.getInstance().getShapeKitView().adjustPanelSize();
							SWTUtils.refreshChart(selection.getText(), num); 
						}});
				 
				 
				 /* layout */
				 paramcom.layout();
				 // Lays out the panel, then the composite two levels up, so the added rows get
				 // space in the enclosing area before adjustPanelSize recomputes the panel size.
				 paramcom.getParent().getParent().layout();
				 DataCenter.getInstance().getShapeKitView().adjustPanelSize(); 
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		
		MenuItem item2 = new MenuItem(mainMenu, SWT.CASCADE);
		item2.setText(Messages.Waveform_CalcBandwidthForInversion);
		// Built the same way as the excitation calculator, with Inversion as the excitation type,
		// calc_bandwidth_inversion as the view name and a factor labelled for -Mz.
		item2.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				//set up excitation modes to inversion
				Map<String, Widget> widgetsMap = (Map<String, Widget>) DataCenter.getInstance().getWidgetsMapList().get(num);
				ShapeParameterSet paramset = DataCenter.getInstance().getShapeParameterSetList().get(num);
				Combo excitationType = (Combo) widgetsMap.get("excitation_type");
				excitationType.setText("Inversion");
				paramset.putParam("excitation_type", "Inversion");
				
				SWTUtils.refreshChart(selection.getText(), num);  
				 //get the relative data
				 final Composite paramcom = paramCompoList.get(num);
				 //if opened calc_bandwidth_inversion
				 if(paramcom.getData(DataName.openedAnlyze) != null && paramcom.getData(DataName.openedAnlyze).equals("calc_bandwidth_inversion")) {
					 // Choosing Inversion while this calculator is open still updates the type and
					 // refreshes the chart before returning here.
					 return;
				 }else if (paramcom.getData(DataName.openedAnlyze) != null) {
					 ((Composite)paramcom.getData(DataName.anlyzeView)).dispose();
				 } 
				 // Each item uses its own view name, so switching from the excitation calculator
				 // to this one disposes the excitation view and builds this one.
				 paramcom.setData(DataName.openedAnlyze, "calc_bandwidth_inversion");
				 final Composite calBandwidthComp = new Composite(paramcom, SWT.NONE);
				 paramcom.setData(DataName.anlyzeView, calBandwidthComp);
				 calBandwidthComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
				 calBandwidthComp.setLayout(new GridLayout(1,false));
				 calBandwidthComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				 
				 
				 Composite labelComp = new Composite(calBandwidthComp, SWT.NONE);
				 labelComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
				 labelComp.setLayout(new GridLayout(3,false));
				 labelComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				 
				 final Label label = new Label(labelComp, SWT.NONE);
				 label.setFont(titlefont);
				 label.setLayoutData(new GridData());
				 label.setText(Messages.Waveform_CalcBandwidthForInversion);
				 label.setBackground(Display.getCurrent().getSystemColor(DataCenter.getInstance().getSmall_title_color())); 
				 
				 Button setBt = new Button(labelComp, SWT.PUSH);
				 setBt.setImage(ShapekitUtil.getIcon16Info("setParam18.png"));//$NON-NLS-1$
				 setBt.setToolTipText("set parameter");
				 
				 Button DeletBt = new Button(labelComp, SWT.PUSH);
				 DeletBt.setImage(ShapekitUtil.getIcon16Info("delete18.png"));//$NON-NLS-1$
				 DeletBt.setToolTipText("delete");
				 DeletBt.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {	
					}

					@Override
					public void widgetSelected(SelectionEvent e) {
						calBandwidthComp.dispose();
						
						paramcom.setData(DataName.openedAnlyze, null);
						 paramcom.setData(DataName.anlyzeView, null);
						
						DataCenter.getInstance().getShapeKitView().adjustPanelSize();
						
					}
				 });
				 
				 Composite paramComp = new Composite(calBandwidthComp, SWT.NONE);
				 paramComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
				 paramComp.setLayout(new GridLayout(4,false));
				 paramComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				 
				 final String rotationangle = (String) shapeParameterSet.getParamValue("rotationAngle");
				 // Declared final here but taken, as in the excitation item, from the set captured
				 // when the menu was built.
				 final String bandwidthfactor = (String) shapeParameterSet.getParamValue("bandwidthFactor");
				 
				 
				 SWTUtils.createParamLabel(paramComp, SWT.NONE, 180, "Rotation angle [\u00b0]");
				 SWTUtils.createParamText(paramComp, SWT.BORDER | SWT.READ_ONLY, rotationangle, "bandwidth_calc_rotation_angle", num, selection.getText());
				 
				 SWTUtils.createParamLabel(paramComp, SWT.NONE, 180, "\u0394\u03c9*\u0394T(-Mz)");
				 final Text Δw$T=SWTUtils.createParamText(paramComp, SWT.BORDER | SWT.READ_ONLY, bandwidthfactor, 
						 														"bandwidth_calc_w_T", num, selection.getText());
				 
				 SWTUtils.createParamLabel(paramComp, SWT.NONE, 180, "\u0394\u03c9 [Hz]");
				 final Text Δw$ = SWTUtils.createParamText(paramComp, SWT.BORDER, "100.0");
				 
				 SWTUtils.createParamLabel(paramComp, SWT.NONE, 180, "\u0394T [\u00b5s]");
				 // Same seed as the excitation view: factor × 1 000 000 / 100, with Δω preset to
				 // 100.0.
				 String Δt$=String.valueOf((Double.valueOf(bandwidthfactor).doubleValue()*1000000)/100);
				 final Text Δt$T=SWTUtils.createParamText(paramComp, SWT.BORDER, Δt$);
				
				 
				 Δw$T.addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							 ShapeParameterSet shapeParameterSet = DataCenter.getInstance().getShapeParameterSetList().get(num);
							 shapeParameterSet.putParam("bandwidth_calc_w_T", Δw$T.getText());	
							 // The local is named ΔwValue but holds ΔT, factor × 1 000 000 / Δω,
							 // which is written to the ΔT field just as in the excitation view.
							 double ΔwValue=Double.valueOf(Δw$T.getText()).doubleValue()*1000000/Double.valueOf(Δw$.getText()).doubleValue();
							 if(String.valueOf(ΔwValue).contains(".")){
								 if(String.valueOf(ΔwValue).substring(String.valueOf(ΔwValue).indexOf(".")+1).length()>2 ){
									 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
									 ΔwValue=Double.valueOf(df.format(ΔwValue)).doubleValue();
								 }
							 }
							 Δt$T.setText(String.valueOf(ΔwValue));
						}
					});
				 
				 // Enter in Δω uses the same zero guard, the same rounding and the same ΔT =
				 // factor × 1 000 000 / Δω as the excitation handler.
				 Δw$.addKeyListener(new KeyListener(){
						@Override
						public void keyPressed(KeyEvent e) {
							if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR){
								e.doit = false;  
								double wvalue=Double.valueOf(Δw$.getText()).doubleValue();
								if(wvalue==0){
									Δt$T.setText("0");
									return;
								}
								if(String.valueOf(wvalue).contains(".")){
									 if(String.valueOf(wvalue).substring(String.valueOf(wvalue).indexOf(".")+1).length()>2 ){
										 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
										 Δw$.setText(df.format(wvalue));
									 }
								}
								 // A rounded rewrite of the factor field here lets its modify
								 // listener set ΔT first; the assignment below then replaces that
								 // ΔT.
								 double bandwidthfactor=Double.valueOf((String) shapeParameterSet.getParamValue("bandwidth_calc_w_T")).doubleValue();
								 if(String.valueOf(bandwidthfactor).contains(".")){
									 if(String.valueOf(bandwidthfactor).substring(String.valueOf(bandwidthfactor).indexOf(".")+1).length()>2 ){
										 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
										 Δw$T.setText(df.format(bandwidthfactor));
									 }
								 }
								double ΔTValue=bandwidthfactor*1000000/wvalue;
								if(String.valueOf(ΔTValue).contains(".")){
									if(String.valueOf(ΔTValue).substring(String.valueOf(ΔTValue).indexOf(".")+1).length()>2 ){
										 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
										 ΔTValue=Double.valueOf(df.format(ΔTValue)).doubleValue();
									}
								}
								Δt$T.setText(String.valueOf(ΔTValue));
							}
						}
						@Override
						public void keyReleased(KeyEvent e) {
							
						}
					 });
				 // Enter in ΔT: Δω = factor × 1 000 000 / ΔT, with "0" written to Δω for a zero
				 // ΔT.
				 Δt$T.addKeyListener(new KeyListener(){
						@Override
						public void keyPressed(KeyEvent e) {
							if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR){
								e.doit = false;  
								double Tvalue=Double.valueOf(Δt$T.getText()).doubleValue();
								if(Tvalue==0){
									Δw$.setText("0");
									return;
								}
								if(String.valueOf(Tvalue).contains(".")){
									 if(String.valueOf(Tvalue).substring(String.valueOf(Tvalue).indexOf(".")+1).length()>2 ){
										 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
										 Δt$T.setText(df.format(Tvalue));
									 }
								}
								double bandwidthfactor=Double.valueOf((String) shapeParameterSet.getParamValue("bandwidth_calc_w_T")).doubleValue();
								if(String.valueOf(bandwidthfactor).contains(".")){
									 if(String.valueOf(bandwidthfactor).substring(String.valueOf(bandwidthfactor).indexOf(".")+1).length()>2 ){
										 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
										 // Saved and restored around the factor rewrite because
										 // the factor field's modify listener overwrites ΔT from
										 // the old Δω text.
										 String enteredT=Δt$T.getText();
										 Δw$T.setText(df.format(bandwidthfactor));
										 Δt$T.setText(enteredT);
									 }
								}
								// Example: factor 1.5 and ΔT 300 µs give 1.5 × 1 000 000 / 300 =
								// 5000.0 Hz.
								double ΔwValue=bandwidthfactor*1000000/Tvalue;
								if(String.valueOf(ΔwValue).contains(".")){
									 if(String.valueOf(ΔwValue).substring(String.valueOf(ΔwValue).indexOf(".")+1).length()>2 ){
										 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
										 ΔwValue=Double.valueOf(df.format(ΔwValue)).doubleValue();
									}
								}
								Δw$.setText(String.valueOf(ΔwValue));
							}
						}
						@Override
						public void keyReleased(KeyEvent e) {
						}
					 });
				 setBt.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
						}

						@Override
						public void widgetSelected(SelectionEvent e) {
							Map<String, Widget> map = (Map<String, Widget>) DataCenter.getInstance().getWidgetsMapList().get(num);
							Text plType = (Text) map.get("pulse_length");
							// As in the excitation view, the ΔT text is copied verbatim into the
							// pulse_length field found for num at click time.
							plType.setText(Δt$T.getText());
						
							DataCenter.getInstance().getShapeKitView().adjustPanelSize();
							SWTUtils.refreshChart(selection.getText(), num); 
						}});
				 
				 
				 /* layout */
				 paramcom.layout();
				 paramcom.getParent().getParent().layout();
				 DataCenter.getInstance().getShapeKitView().adjustPanelSize(); 
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {


			}
		});
		
		
		MenuItem item10 = new MenuItem(mainMenu, SWT.CASCADE);
		item10.setText(Messages.Waveform_CalcBandwidthForRefocusing);
		// Third calculator, with Refocussing as the excitation type, calc_bandwidth_refocussing as
		// the view name and a factor labelled for -My. Its widgets and listeners match the
		// inversion view.
		item10.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				//set up excitation modes to refocussing
				Map<String, Widget> widgetsMap = (Map<String, Widget>) DataCenter.getInstance().getWidgetsMapList().get(num);
				ShapeParameterSet paramset = DataCenter.getInstance().getShapeParameterSetList().get(num);
				Combo excitationType = (Combo) widgetsMap.get("excitation_type");
				excitationType.setText("Refocussing");
				paramset.putParam("excitation_type", "Refocussing");
				
				SWTUtils.refreshChart(selection.getText(), num);  
				 //get relative data
				 final Composite paramcom = paramCompoList.get(num);
				 //if opened calc_bandwidth_refocussing
				 if(paramcom.getData(DataName.openedAnlyze) != null && paramcom.getData(DataName.openedAnlyze).equals("calc_bandwidth_refocussing")) {
					 return;
				 }else if (paramcom.getData(DataName.openedAnlyze) != null) {
					 ((Composite)paramcom.getData(DataName.anlyzeView)).dispose();
				 } 
				 // Replaces any other analysis view, including the integration sheet, which shares
				 // the same two slots.
				 paramcom.setData(DataName.openedAnlyze, "calc_bandwidth_refocussing");
				 final Composite calBandwidthComp = new Composite(paramcom, SWT.NONE);
				 paramcom.setData(DataName.anlyzeView, calBandwidthComp);
				 calBandwidthComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
				 calBandwidthComp.setLayout(new GridLayout(1,false));
				 calBandwidthComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				 
				 
				 Composite labelComp = new Composite(calBandwidthComp, SWT.NONE);
				 labelComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
				 labelComp.setLayout(new GridLayout(3,false));
				 labelComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				 
				 Label label = new Label(labelComp, SWT.NONE);
				 label.setLayoutData(new GridData());
				 label.setText(Messages.Waveform_CalcBandwidthForRefocusing);
				 label.setFont(titlefont);
				 label.setBackground(Display.getCurrent().getSystemColor(DataCenter.getInstance().getSmall_title_color())); 
				 
				 Button setBt = new Button(labelComp, SWT.PUSH);
				 setBt.setImage(ShapekitUtil.getIcon16Info("setParam18.png"));//$NON-NLS-1$
				 setBt.setToolTipText("set parameter");//$NON-NLS-1$
				 
				 Button DeletBt = new Button(labelComp, SWT.PUSH);
				 DeletBt.setImage(ShapekitUtil.getIcon16Info("delete18.png"));//$NON-NLS-1$
				 DeletBt.setToolTipText("delete");
				 DeletBt.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}

					@Override
					public void widgetSelected(SelectionEvent e) {
						calBandwidthComp.dispose();
						 paramcom.setData(DataName.openedAnlyze, null);
						 paramcom.setData(DataName.anlyzeView, null);
						DataCenter.getInstance().getShapeKitView().adjustPanelSize();
					}
				 });
				 
				 Composite paramComp = new Composite(calBandwidthComp, SWT.NONE);
				 paramComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
				 paramComp.setLayout(new GridLayout(4,false));
				 paramComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				 
				 final String rotationangle = (String) shapeParameterSet.getParamValue("rotationAngle");
				 final String bandwidthfactor = (String) shapeParameterSet.getParamValue("bandwidthFactor");
				 
				 SWTUtils.createParamLabel(paramComp, SWT.NONE, 180, "Rotation angle [\u00b0]");
				 SWTUtils.createParamText(paramComp, SWT.BORDER | SWT.READ_ONLY, rotationangle, "bandwidth_calc_rotation_angle", num, selection.getText());
				 
				 SWTUtils.createParamLabel(paramComp, SWT.NONE, 180, "\u0394\u03c9*\u0394T(-My)");
				 final Text Δw$T=SWTUtils.createParamText(paramComp, SWT.BORDER | SWT.READ_ONLY, bandwidthfactor, 
						 														"bandwidth_calc_w_T", num, selection.getText());
				 
				 SWTUtils.createParamLabel(paramComp, SWT.NONE, 180, "\u0394\u03c9 [Hz]");
				 final Text Δw$ = SWTUtils.createParamText(paramComp, SWT.BORDER, "100.0");
				 
				 SWTUtils.createParamLabel(paramComp, SWT.NONE, 180, "\u0394T [\u00b5s]");
				 // ΔT seed for a factor of "0.8": 0.8 × 1 000 000 / 100 = 8000.0 µs.
				 String Δt$=String.valueOf((Double.valueOf(bandwidthfactor).doubleValue()*1000000)/100);
				 final Text Δt$T=SWTUtils.createParamText(paramComp, SWT.BORDER, Δt$);
				 
				 Δw$T.addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							 ShapeParameterSet shapeParameterSet = DataCenter.getInstance().getShapeParameterSetList().get(num);
							 shapeParameterSet.putParam("bandwidth_calc_w_T", Δw$T.getText());	
							 // Rewrites ΔT whenever the factor text changes, using whatever Δω the
							 // field shows at that moment.
							 double ΔTValue=Double.valueOf(Δw$T.getText()).doubleValue()*1000000/Double.valueOf(Δw$.getText()).doubleValue();
							 if(String.valueOf(ΔTValue).contains(".")){
								 if(String.valueOf(ΔTValue).substring(String.valueOf(ΔTValue).indexOf(".")+1).length()>2 ){
									 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
									 ΔTValue=Double.valueOf(df.format(ΔTValue)).doubleValue();
								 }
							 }
							 Δt$T.setText(String.valueOf(ΔTValue));
						}
					});
				 
				 Δw$.addKeyListener(new KeyListener(){
						@Override
						public void keyPressed(KeyEvent e) {
							if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR){
								e.doit = false;  
								double wvalue=Double.valueOf(Δw$.getText()).doubleValue();
								// Zero guard: ΔT becomes "0", and neither the stored factor nor
								// the factor field is touched.
								if(wvalue==0){
									Δt$T.setText("0");
									return;
								}
								if(String.valueOf(wvalue).contains(".")){
									 if(String.valueOf(wvalue).substring(String.valueOf(wvalue).indexOf(".")+1).length()>2 ){
										 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
										 Δw$.setText(df.format(wvalue));
									 }
								}
								 // Read from the set captured at menu build, under the key that
								 // the factor field's modify listener writes.
								 double bandwidthfactor=Double.valueOf((String) shapeParameterSet.getParamValue("bandwidth_calc_w_T")).doubleValue();
								 if(String.valueOf(bandwidthfactor).contains(".")){
									 if(String.valueOf(bandwidthfactor).substring(String.valueOf(bandwidthfactor).indexOf(".")+1).length()>2 ){
										 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
										 Δw$T.setText(df.format(bandwidthfactor));
									 }
								 } 
								double ΔTValue=bandwidthfactor*1000000/wvalue;
								if(String.valueOf(ΔTValue).contains(".")){
									if(String.valueOf(ΔTValue).substring(String.valueOf(ΔTValue).indexOf(".")+1).length()>2 ){
										 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
										 ΔTValue=Double.valueOf(df.format(ΔTValue)).doubleValue();
									}
								}
								Δt$T.setText(String.valueOf(ΔTValue));
							}
						}
						@Override
						public void keyReleased(KeyEvent e) {
						}
					 });
				 Δt$T.addKeyListener(new KeyListener(){
						@Override
						public void keyPressed(KeyEvent e) {
							if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR){
								e.doit = false;  
								double Tvalue=Double.valueOf(Δt$T.getText()).doubleValue();
								if(Tvalue==0){
									Δw$.setText("0");
									return;
								}
								if(String.valueOf(Tvalue).contains(".")){
									 if(String.valueOf(Tvalue).substring(String.valueOf(Tvalue).indexOf(".")+1).length()>2 ){
										 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
										 Δt$T.setText(df.format(Tvalue));
									 }
								}
								double bandwidthfactor=Double.valueOf((String) shapeParameterSet.getParamValue("bandwidth_calc_w_T")).doubleValue();
								if(String.valueOf(bandwidthfactor).contains(".")){
									 if(String.valueOf(bandwidthfactor).substring(String.valueOf(bandwidthfactor).indexOf(".")+1).length()>2 ){
										 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
										 // Keeps the ΔT the user entered across the factor
										 // rewrite, whose modify listener would otherwise replace
										 // it.
										 String enteredT=Δt$T.getText();
										 Δw$T.setText(df.format(bandwidthfactor));
										 Δt$T.setText(enteredT);
									 }
								}
								// Example: factor 2.5 and ΔT 125 µs give 2.5 × 1 000 000 / 125 =
								// 20000.0 Hz.
								double ΔwValue=bandwidthfactor*1000000/Tvalue;
								if(String.valueOf(ΔwValue).contains(".")){
									 if(String.valueOf(ΔwValue).substring(String.valueOf(ΔwValue).indexOf(".")+1).length()>2 ){
										 DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
										 ΔwValue=Double.valueOf(df.format(ΔwValue)).doubleValue();
									}
								}
								Δw$.setText(String.valueOf(ΔwValue));
							}
						}
						@Override
						public void keyReleased(KeyEvent e) {
						}
					 });
				 setBt.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {	
						}

						@Override
						public void widgetSelected(SelectionEvent e) {
							Map<String, Widget> map = (Map<String, Widget>) DataCenter.getInstance().getWidgetsMapList().get(num);
							Text plType = (Text) map.get("pulse_length");
							// The pulse length takes the ΔT as shown, already rounded to two
							// places if the Enter handler shortened it.
							plType.setText(Δt$T.getText());

				
							DataCenter.getInstance().getShapeKitView().adjustPanelSize();
							SWTUtils.refreshChart(selection.getText(), num); 
						}});
				 
				 /* layout */
				 paramcom.layout();
				 paramcom.getParent().getParent().layout();
				 DataCenter.getInstance().getShapeKitView().adjustPanelSize(); 
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		
		// Separates the three bandwidth calculators from the integration item.
		new MenuItem(mainMenu, SWT.SEPARATOR);
		
		//integrate shapes
		MenuItem item9 = new MenuItem(mainMenu, SWT.CASCADE);
		item9.setText(Messages.Waveform_IntegrateShape);
		// Opens the integration sheet without touching the excitation type. The chart is refreshed
		// only at the end, after the sheet is laid out.
		item9.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				final Composite paramcom = paramCompoList.get(num);
				// Uses the same openedAnlyze and anlyzeView slots as the calculators, so in the
				// views built here each panel holds at most one analysis view, whichever item
				// opened it.
				if(paramcom.getData(DataName.openedAnlyze) != null && paramcom.getData(DataName.openedAnlyze).equals("integrate_shape")) {
					return;
				}else if (paramcom.getData(DataName.openedAnlyze) != null) {
					 //open the other view, dispose and setup
					 ((Composite)paramcom.getData(DataName.anlyzeView)).dispose();
				} 
				paramcom.setData(DataName.openedAnlyze, "integrate_shape");
				 final Composite integrateShapeComp = new Composite(paramcom, SWT.NONE);
				 paramcom.setData(DataName.anlyzeView, integrateShapeComp);
				 integrateShapeComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
				 integrateShapeComp.setLayout(new GridLayout(1,false));
				 integrateShapeComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				 
				 
				 Composite labelComp = new Composite(integrateShapeComp, SWT.NONE);
				 labelComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
				 // Three columns, but only the title and the delete button are added, so the third
				 // cell of the row stays empty.
				 labelComp.setLayout(new GridLayout(3,false));
				 labelComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				 
				 Label label = new Label(labelComp, SWT.NONE);
				 label.setLayoutData(new GridData());
				 label.setText(Messages.Waveform_IntegrateShape);
				 label.setFont(titlefont);
				 label.setBackground(Display.getCurrent().getSystemColor(DataCenter.getInstance().getSmall_title_color())); 
				 
				 Button DeletBt = new Button(labelComp, SWT.PUSH);
				 DeletBt.setImage(ShapekitUtil.getIcon16Info("delete.png"));//$NON-NLS-1$
				 DeletBt.setToolTipText("delete");//$NON-NLS-1$
				 DeletBt.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}

					@Override
					public void widgetSelected(SelectionEvent e) {
						integrateShapeComp.dispose();
						 paramcom.setData(DataName.openedAnlyze, null);
						 paramcom.setData(DataName.anlyzeView, null);
						 DataCenter.getInstance().getShapeKitView().adjustPanelSize();
						
					}
				 });
				 
				 /*parameter Composite*/
				 Composite paramComp = new Composite(integrateShapeComp, SWT.NONE);
				 paramComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
				 paramComp.setLayout(new GridLayout(4,false));
				 paramComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				 paramComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
				 paramComp.setLayout(new GridLayout(4,false));
				 paramComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				 
				 // Pulse length and rotation angle come from the set captured when the menu was
				 // built and are shown read-only.
				 String pulselength = (String) shapeParameterSet.getParamValue("pulse_length");
				 String rotationangle = (String) shapeParameterSet.getParamValue("rotationAngle");
				 
				 
				 SWTUtils.createParamLabel(paramComp, SWT.NONE, 180, "Shape pulse length [\u00b5s]");
				 SWTUtils.createParamText(paramComp, SWT.BORDER | SWT.READ_ONLY, pulselength, "Integrate_shape_pulse_length", num, selection.getText());
				 
				 SWTUtils.createParamLabel(paramComp, SWT.NONE, 180, "Rotation angle [\u00b0]");
				 SWTUtils.createParamText(paramComp, SWT.BORDER | SWT.READ_ONLY, rotationangle, "Integrate_shape_rotation_angle", num, selection.getText());
				 
				 SWTUtils.createParamLabel(paramComp, SWT.NONE, 180, "90\u00b0 hard pulse length [\u00b5s]");
				 // pw90 is read for nucleus "H1" from the probe parameter file. If the lookup
				 // throws, the stack trace is printed and an empty text field takes its cell, so
				 // later labels and fields keep their places in the four-column grid.
				 try {
					 	//get pw90 from parameter file
					 	double pw90Value = ProbeHeadManager.getInstance().getNucParam(ProbeConstants.Probe_Param_File, "H1", "pw90", new String[]{"pulse"});
						SWTUtils.createParamText(paramComp, SWT.BORDER, String.valueOf(pw90Value), "Integrate_shape_90_hard_pulse_length", num, selection.getText());
				} catch (Exception e1) {
					e1.printStackTrace();
					SWTUtils.createParamText(paramComp, SWT.BORDER, "");
				}
				 
				 SWTUtils.createParamLabel(paramComp, SWT.NONE, 180, "Integ ratio comp. to square on res.");
				 // This row and the two below show fixed literal values. Nothing in this method
				 // computes them from the pulse length, the rotation angle or pw90 above.
				 SWTUtils.createParamText(paramComp, SWT.BORDER | SWT.READ_ONLY, "0.41158", "Integrate_shape_integ_ratio_comp", num, selection.getText());
				 
				 SWTUtils.createParamLabel(paramComp, SWT.NONE, 180, "Corresponding difference [dB]");
				 SWTUtils.createParamText(paramComp, SWT.BORDER | SWT.READ_ONLY, "-7.71093", "Integrate_shape_corresp_difference", num, selection.getText());
				 
				 SWTUtils.createParamLabel(paramComp, SWT.NONE, 180, "Change of power level [dB]");
				 SWTUtils.createParamText(paramComp, SWT.BORDER | SWT.READ_ONLY, "18.30967", "Integrate_shape_change_of_power_level", num, selection.getText());
				 
				 /* layout */
				 paramcom.layout();
				 paramcom.getParent().getParent().layout();
				 // The panel is laid out and resized before the redraw, unlike the calculators,
				 // which redraw before they build their view.
				 DataCenter.getInstance().getShapeKitView().adjustPanelSize(); 
				 
				 SWTUtils.refreshChart(selection.getText(), num);  
				
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		return mainMenu;
	}
	
	
	/**
	 * Two-item popup that opens the single or the multiple modulation view for panel num. Both
	 * items pass isReadFromFile as false, so the fields are seeded from the parameter set and the
	 * chart is redrawn.
	 */
	public static Menu createManipulateMenu(Shell shell, final int num, final Text selection) {
		
		Menu mainMenu = new Menu(shell, SWT.POP_UP);

		MenuItem item5 = new MenuItem(mainMenu, SWT.CASCADE);
		item5.setText(Messages.Waveform_Single);
		item5.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				//create single modulation view
				createSingleModulationView(num, selection, false);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {	
			}
		});
		
		MenuItem item6 = new MenuItem(mainMenu, SWT.CASCADE);
		item6.setText(Messages.Waveform_Mutiple);
		item6.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				createMultipleModulationView(num, selection, false);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {	
			}
		});
		return mainMenu;
	}
	
	
	
	/**
	 * Adds the single modulation view to panel num, replacing an open multiple view, and returns
	 * at once when openedSingle is already true. Both openedSingle and openedMutiple must hold
	 * Boolean values on the panel before the first call; a missing one unboxes from null and
	 * throws NullPointerException. With isReadFromFile the four fields come from DataCenter's
	 * single parameter map and no refresh follows. Otherwise only the pulse length is read from
	 * the parameter set, and the chart is redrawn.
	 */
	public static void createSingleModulationView(final int num, final Text selection, boolean isReadFromFile) {
		
		List<Composite> paramCompoList = DataCenter.getInstance().getParamCompoList();
		final Composite paramCom = paramCompoList.get(num);
		
		//avoid to make duplication
		if((Boolean)paramCom.getData(DataName.openedSingle)) return;
		
		//if opened multiple modulation
		if((Boolean)paramCom.getData(DataName.openedMutiple)) {
			// Disposes the multiple view if its reference is set, then clears its flag and slot,
			// so only one of the two modulation views is open in this panel after this call.
			Composite mutipleCom = (Composite) paramCom.getData(DataName.mutipleView);
			if(mutipleCom != null) mutipleCom.dispose();
			
			paramCom.setData(DataName.openedMutiple, false);
			paramCom.setData(DataName.mutipleView, null);
		}
		final Composite singleComp = new Composite(paramCom, SWT.NONE);
		singleComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		singleComp.setLayout(new GridLayout(1,false));
		singleComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		//create parameter set title
		Composite labelComp = new Composite(singleComp, SWT.NONE);
		labelComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// Two columns: the title and the delete button.
		labelComp.setLayout(new GridLayout(2,false));
		labelComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				        
		Label paramsetLabel = new Label(labelComp, SWT.NONE);
		paramsetLabel.setLayoutData(new GridData());
		paramsetLabel.setText(Messages.Waveform_Single);
		paramsetLabel.setFont(titlefont);
		paramsetLabel.setBackground(Display.getCurrent().getSystemColor(DataCenter.getInstance().getSmall_title_color()));
		
		//create delete button
		Button DeletBt = new Button(labelComp, SWT.PUSH);
		DeletBt.setImage(ShapekitUtil.getIcon16Info("delete.png"));//$NON-NLS-1$
		DeletBt.setToolTipText("delete");//$NON-NLS-1$
		DeletBt.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Resets the flag to false rather than null, which keeps the Boolean casts valid
				// for the next call. It then redraws the chart without the view.
				singleComp.dispose();
				paramCom.setData(DataName.openedSingle, false);
				paramCom.setData(DataName.singleView, null);
				
				DataCenter.getInstance().getShapeKitView().adjustPanelSize();
				//refresh
				SWTUtils.refreshChart(selection.getText(), num);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {	
			}
		});

		// Recorded here so that a repeated menu choice returns early and the multiple view can
		// find and dispose this composite.
		paramCom.setData(DataName.openedSingle, true);
		paramCom.setData(DataName.singleView, singleComp);
		        
		Composite singleparamComp= new Composite(singleComp, SWT.NONE);
		singleparamComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		singleparamComp.setLayout(new GridLayout(4,false));
		singleparamComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		/*set up values*/
		String pulselength = "0.0";
		// Defaults used when not reading from file: the offset, the offset phase alignment and the
		// initial offset phase all start at "0.0". The pulse length default is replaced in both
		// branches.
		String offset = "0.0";
		String offset_phase_alignment = "0.0";
		String Initial_offset_phase = "0.0";
				 
		if(isReadFromFile) {
			// Each value is cast to String; a key missing from the map gives null as that field's
			// value.
			HashMap<String, Object> paramsmap = DataCenter.getInstance().getSingleParams();
			pulselength = (String) paramsmap.get(DataName.pulselength);
			offset = (String) paramsmap.get(DataName.offset);
			offset_phase_alignment = (String) paramsmap.get(DataName.offset_phase_alignment);
			Initial_offset_phase = (String) paramsmap.get(DataName.Initial_offset_phase);
		}else {
			ShapeParameterSet shapeParameterSet = DataCenter.getInstance().getShapeParameterSetList().get(num);
			// Only the pulse length is taken from the live parameter set for num; the other three
			// keep their defaults.
			pulselength = (String) shapeParameterSet.getParamValue("pulse_length");
		}
				 
		SWTUtils.createParamLabel(singleparamComp, SWT.NONE, 180, Messages.SingleView_Pulselength);
		// The pulse length is read-only here; the three offset fields are editable and are keyed
		// single_modulation_*.
		SWTUtils.createParamText(singleparamComp, SWT.BORDER | SWT.READ_ONLY, pulselength, "single_modulation_pulselength", num, selection.getText());
				        
		SWTUtils.createParamLabel(singleparamComp, SWT.NONE, 180, Messages.SingleView_Offset);
		SWTUtils.createParamText(singleparamComp, SWT.BORDER, offset, "single_modulation_offset", num, selection.getText());

		SWTUtils.createParamLabel(singleparamComp, SWT.NONE, 180, Messages.SingleView_OffsetPhaseAglin);
		SWTUtils.createParamText(singleparamComp, SWT.BORDER, offset_phase_alignment, "single_modulation_offset_phase_alignment", num, selection.getText());

		SWTUtils.createParamLabel(singleparamComp, SWT.NONE, 180, Messages.SingleView_InitialOffsetPhase);
		SWTUtils.createParamText(singleparamComp, SWT.BORDER, Initial_offset_phase, "single_modulation_Initial_offset_phase", num, selection.getText());

		/* layout */
		paramCom.layout();
		// Same layout sequence as the analysis views: panel, then grandparent, then
		// adjustPanelSize.
		paramCom.getParent().getParent().layout();
		DataCenter.getInstance().getShapeKitView().adjustPanelSize();
		
		//if not read from file, need to refresh
		if(!isReadFromFile) {
			SWTUtils.refreshChart(selection.getText(), num);   
		}
	}
	


	/**
	 * Adds the multiple modulation view: a title row, a choice of three alignment radio buttons
	 * and a table built by SWTUtils.createTable. It replaces an open single view and returns early
	 * when a multiple view is already open. It needs the same Boolean flags on the panel as the
	 * single view. The chosen alignment is written to the parameter set under aglinment as "1",
	 * "2" or "3".
	 */
	public static void createMultipleModulationView(final int num, final Text selection, boolean isReadFromFile) {
		
		List<Composite> paramCompoList = DataCenter.getInstance().getParamCompoList();
		final Composite paramCom = paramCompoList.get(num);
		
		//avoid to make duplication
		if((Boolean)paramCom.getData(DataName.openedMutiple)) return;
		
		
		//if opened single modulation view
		if((Boolean)paramCom.getData(DataName.openedSingle)) {
			// Disposes the single view if present and clears its flag and slot, the mirror of the
			// single view's handling of this one.
			Composite singleCom = (Composite) paramCom.getData(DataName.singleView);
			if(singleCom != null) singleCom.dispose();
			
			paramCom.setData(DataName.openedSingle, false);
			paramCom.setData(DataName.singleView, null);
		}
		final Composite mutipleComp = new Composite(paramCom, SWT.NONE);
		mutipleComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		mutipleComp.setLayout(new GridLayout(1,false));
		mutipleComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		//create mutiple parameter set
		Composite labelComp = new Composite(mutipleComp, SWT.NONE);
		labelComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		labelComp.setLayout(new GridLayout(2,false));
		labelComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				        
		Label paramsetLabel = new Label(labelComp, SWT.NONE);
		paramsetLabel.setLayoutData(new GridData());
		paramsetLabel.setText(Messages.Waveform_Mutiple);
		paramsetLabel.setFont(titlefont);
		paramsetLabel.setBackground(Display.getCurrent().getSystemColor(DataCenter.getInstance().getSmall_title_color()));
		
		//create delete button
		Button DeletBt = new Button(labelComp, SWT.PUSH);
		DeletBt.setImage(ShapekitUtil.getIcon16Info("delete.png"));//$NON-NLS-1$
		DeletBt.setToolTipText("delete");//$NON-NLS-1$
		DeletBt.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				mutipleComp.dispose();
				
				paramCom.setData(DataName.openedMutiple, false);
				paramCom.setData(DataName.mutipleView, null);
				
				DataCenter.getInstance().getShapeKitView().adjustPanelSize();
				//refresh
				SWTUtils.refreshChart(selection.getText(), num);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {	
			}
		});
				 
		/*aglinment*/
		Label align = new Label(mutipleComp, SWT.NONE);
		align.setLayoutData(new GridData());
		// Indented with three spaces and set in 8-point Arial, smaller than the bold view titles.
		align.setText("   " + Messages.MultipleView_Aglinment);
		align.setFont(ResourcesBuffer.getFont("Arial",8, SWT.NORMAL));
		align.setBackground(Display.getCurrent().getSystemColor(DataCenter.getInstance().getSmall_title_color()));
				
		// The alignment is 1, 2 or 3, matching the radio order below. When reading from file, the
		// map value must be an Integer in that range; otherwise the cast or the array index below
		// throws.
		int aglinment = 1;
		if(isReadFromFile) {
			HashMap<String, Object> paramsmap = DataCenter.getInstance().getMultipleParams();
			aglinment = (Integer) paramsmap.get(DataName.aglinment);
		}
				
		
		Composite alignSelect = new Composite(mutipleComp, SWT.NONE);
		alignSelect.setLayout(new GridLayout(1, false));
		alignSelect.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		alignSelect.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		final Button radio1 = createRadio(alignSelect, "Beginning at phase=0(ly->lz)", 1, num, selection);
		final Button radio2 = createRadio(alignSelect, "Phase=0 at middle of shape(ly->-ly,lz->-lz)", 2, num, selection);
		final Button radio3 = createRadio(alignSelect, "Ending at phase=0(lz->-ly)", 3, num, selection);
		// radios[aglinment - 1] maps alignment 1 to the first button; an alignment of 0 or 4
		// throws ArrayIndexOutOfBoundsException.
		final Button[] radios = {radio1, radio2, radio3};
		radios[aglinment -1].setSelection(true);

		ShapeParameterSet shapeParameterSet = DataCenter.getInstance().getShapeParameterSetList().get(num);
		// setSelection fires no selection event, so the initial alignment is stored here directly;
		// later changes go through the radio listeners.
		shapeParameterSet.putParam("aglinment", String.valueOf(aglinment));
		
		paramCom.setData(DataName.openedMutiple, true);
		paramCom.setData(DataName.mutipleView, mutipleComp);
		//create table
		final Table table =SWTUtils.createTable(mutipleComp, selection, num, isReadFromFile);
		
		// Moves focus to the table when the pointer enters it, and to the scrolled container when
		// it leaves.
		table.addMouseTrackListener(new MouseTrackAdapter() {
			
			@Override
			public void mouseEnter(MouseEvent e) {
				table.setFocus(); 
			}
			
			@Override
			public void mouseExit(MouseEvent e) {
				// The scrolled container is taken as the fifth ancestor of the table. The cast
				// assumes that nesting and throws ClassCastException if that ancestor is another
				// kind of widget.
				ScrolledComposite scrollCompo = (ScrolledComposite) table.getParent().getParent().getParent().getParent().getParent();
				scrollCompo.setFocus();
			}
		});
		
		/* layout */
		paramCom.layout();
		// Laid out after the table exists, so its rows are counted in the new panel size.
		paramCom.getParent().getParent().layout();
		DataCenter.getInstance().getShapeKitView().adjustPanelSize();
		//if not isReadFromFile, need to refresh
		if(!isReadFromFile) {
			SWTUtils.refreshChart(selection.getText(), num);   
		}
	}
	
	/**
	 * Builds one alignment radio button. Index i is the value its listener stores under aglinment,
	 * so the caller's order of 1, 2, 3 must match the radios array.
	 */
	private static Button createRadio(Composite parent, final String text, final int i, final int num, final Text selection) {
		Button radio = new Button(parent, SWT.RADIO);
		radio.setText(text);
		radio.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		radio.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				//set up the value of aglinment
				ShapeParameterSet shapeParameterSet = DataCenter.getInstance().getShapeParameterSetList().get(num);
				// Stores this button's index as a string, for example "2" for the middle-phase
				// option, then redraws the chart.
				shapeParameterSet.putParam("aglinment", String.valueOf(i));
				
				SWTUtils.refreshChart(selection.getText(), num);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {	
			}
		});
		return radio;
	}

	
	/**
	 * Popup with two items that both open ParameterDialog for panel num; the flag passed decides
	 * whether a .pso or a .dec file is written.
	 */
	public static Menu createDecouplingMenu(Shell shell, final int num) {
		Menu mainMenu = new Menu(shell, SWT.POP_UP);
		MenuItem item1 = new MenuItem(mainMenu, SWT.CASCADE);
		item1.setText("Generate .pso File");
		item1.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				fillInParamAndGenerateFile(true, num);
			}
		});
		MenuItem item2 = new MenuItem(mainMenu, SWT.CASCADE);
		item2.setText("Generate .dec File");
		item2.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				fillInParamAndGenerateFile(false, num);
			}
		});
		
		return mainMenu;
	}
	/**
	 * Reads size, pulse_length, sweep_width and excitation_mode as strings from the live parameter
	 * set for num, and gammaB1 from DataCenter. It then shows ParameterDialog and, on OK, hands
	 * the dialog's file name, duration and supercycle to FileUtil. Nothing is written when the
	 * dialog is cancelled. A non-numeric size, pulse length or sweep width throws
	 * NumberFormatException before the dialog opens.
	 */
	private static void fillInParamAndGenerateFile(boolean isPsoFile, int num) {
		ShapeParameterSet shapeParameterSet = DataCenter.getInstance().getShapeParameterSetList().get(num);
		String size = (String) shapeParameterSet.getParamValue("size");
		String pulseLength = (String) shapeParameterSet.getParamValue("pulse_length");
		String sweepwidth = (String) shapeParameterSet.getParamValue("sweep_width");
		String excitation_mode = (String) shapeParameterSet.getParamValue("excitation_mode");
		
		double gammaB1 = DataCenter.getInstance().getGammaB1();
		// pw is the length of one shape point: for pulse_length "1000" and size "500" it is 1000 /
		// 500 = 2.0, in the unit of the pulse length. A size of 0 gives an infinite pw, because
		// the int is promoted to double.
		double pw = (Double.parseDouble(pulseLength) / Integer.parseInt(size));
		double bandwidth = Double.parseDouble(sweepwidth);
		
		//set up the dialog
		ParameterDialog dialog = new ParameterDialog(Display.getCurrent().getActiveShell(), isPsoFile, pw, bandwidth, gammaB1);
		
		// open() blocks until the dialog closes; its public fields are read only after OK.
		if(dialog.open() == Window.OK) {
			String fileName = dialog.fileName;
			String supercycle = dialog.supercycle;
			String duration = dialog.duration;
			boolean isCycle = false;
			boolean isAdiabatic = false;
			// Supercycling is set only on consoles that are not the Q2 version, and only when the
			// dialog's supercycle is not "---None---".
			if(!NMRGlobal.getInstance().isQ2ConsoleVersion() && !"---None---".equals(supercycle)) {  //$NON-NLS-1$
				isCycle = true;
			}
			
			// The adiabatic flag follows the excitation_mode parameter, not the excitation_type
			// that the analysis menu sets.
			if("Adiabatic".equals(excitation_mode)) isAdiabatic = true; //$NON-NLS-1$
			if(isPsoFile) {
				// Only the .pso path reads the dialog's type and passes the per-point pw; the .dec
				// path passes the whole parsed pulse length instead.
				String type = dialog.type;
				
				FileUtil.generatingPSOFile(fileName, type, duration, supercycle, pw, bandwidth, gammaB1, isCycle, isAdiabatic);
			}else {
				FileUtil.generatingDECFile(fileName, duration, supercycle, Double.parseDouble(pulseLength), bandwidth, gammaB1, isCycle, isAdiabatic);
			}
		}

	}
	
}
