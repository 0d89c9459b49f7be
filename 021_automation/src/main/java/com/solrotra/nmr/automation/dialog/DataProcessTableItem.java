/*
 * Builds a data-processing tab for one experiment and converts between the experiment's flag
 * strings and a set of check and radio buttons. The constructor first runs init, which parses the
 * stored processing and NUS flags into boolean fields. It then creates the tab, whose widgets
 * start from those fields and write back to them. Nothing reaches the experiment until
 * updateExpData is called, which rebuilds both flag strings from the fields and stores them on the
 * same ExpData object.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.common.ui.util.SWTUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class DataProcessTableItem {
	
	ExpData expData = null;
	/*
	 * process flags define
	 */
	private boolean ft = true;
	private boolean aph = true;
	private boolean abs = true;
	/**
	 * No widget edits this flag, so it keeps the value parsed in init and is written back
	 * unchanged.
	 */
	private boolean toVarian = true;
	
	private Button ftButton = null;
	private Button windowedButton = null;
	private Button notWindowedButton = null;
	private Button aphButton = null;
	private Button absButton = null;
	private Button toVarianButton = null;
	private boolean isNonUniform = false;
	private Button istButton = null;
	/**
	 * IST stays the default when a non-uniform experiment's NUS flags name neither method.
	 */
	private boolean useIST = true;//for nus
	private Button deeplearningButton = null;
	private boolean useDeeplearning = false;//for nus

	public DataProcessTableItem(TabFolder folder, ExpData data) {
		expData = data;
		init();
		createDataProcessTableItem(folder);
	}
	
	private void init(){
		String dataProcFlags = expData.getDataProcFlags();
		// Flags are matched as substrings, so the order of the tokens and the separators in the
		// stored string do not matter.
		ft =   dataProcFlags.contains("ft");
		aph =  dataProcFlags.contains("aph");
		abs =  dataProcFlags.contains("abs");
		toVarian = dataProcFlags.contains("toVarian");
		
		// The NUS choice is only read for experiments that AutoExpManager reports as non-uniform;
		// for the others both NUS fields keep their defaults.
		isNonUniform = AutoExpManager.getInstance().isNonUniform(expData);
		if(isNonUniform){
			// IST is checked first, so it wins when both names appear.
			if(expData.getNusFlags().contains("ist")){
				useIST = true;
				useDeeplearning = false;
			}else if(expData.getNusFlags().contains("deeplearning")){
				useDeeplearning = true;
				useIST = false;
			}
		}
	}

	private void createDataProcessTableItem(TabFolder folder){
		TabItem tabItem = new TabItem(folder, SWT.NONE);
		tabItem.setText(Messages.AutomationParamDataProcessDialog_title);
		// The composite is parented to the folder itself, as the control of a TabItem must be.
		Composite comp = new Composite(folder, SWT.NONE);
		GridLayout gropLayout = new GridLayout(2, true);
		gropLayout.marginHeight = 15;
		gropLayout.marginWidth = 10;
		gropLayout.horizontalSpacing = 10;
		gropLayout.verticalSpacing = 10;
		comp.setLayout(gropLayout);
		tabItem.setControl(comp);
		ftButton = new Button(comp, SWT.CHECK);
		ftButton.setText(Messages.AutomationParamDataProcessDialog_fouriortransform);
		ftButton.setSelection(ft);
		ftButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1));
		// Each check listener copies the button state into its field, so the fields always match
		// the widgets that updateExpData later reads.
		ftButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if(ftButton.getSelection()){
					ft = true;
				}else{
					ft =false;
				}
			}
		});
		
		aphButton = new Button(comp, SWT.CHECK);
		aphButton.setText(Messages.AutomationParamDataProcessDialog_autophasecorrection);
		aphButton.setSelection(aph);
		aphButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1));
		aphButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if(aphButton.getSelection()){
					aph = true;
				}else{
					aph =false;
				}
			}
		});
		absButton = new Button(comp, SWT.CHECK);
		absButton.setText(Messages.AutomationParamDataProcessDialog_autobaselinecorrection);
		absButton.setSelection(abs);
		absButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1));
		absButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if(absButton.getSelection()){
					abs = true;
				}else{
					abs =false;
				}
			}
		});
		
		// The NUS group exists only for non-uniform experiments, so istButton and
		// deeplearningButton stay null otherwise.
		if(isNonUniform){
			Group groupNus = new Group(comp, SWT.NONE);
			groupNus.setText("NUS");
			GridData nusData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			groupNus.setLayoutData(nusData);
			GridLayout nusLayout = new GridLayout(3, false);
			nusLayout.marginHeight = 5;
			nusLayout.marginWidth = 10;
			nusLayout.horizontalSpacing = 5;
			nusLayout.verticalSpacing = 5;
			groupNus.setLayout(nusLayout);
			SWTUtil.createLabel(groupNus, "Type of reconstruction:", new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
			istButton = new Button(groupNus, SWT.RADIO);
			istButton.setText("IST");
			istButton.setSelection(useIST);
			istButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
			// The two radio buttons share a group, so choosing one deselects the other; each
			// listener also clears the other flag, so at most one flag is true.
			istButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					if(istButton.getSelection()){
						useIST = true;
						useDeeplearning = false;
					}else{
						useIST =false;
					}
				}
			});
			
			deeplearningButton = new Button(groupNus, SWT.RADIO);
			deeplearningButton.setText("Deep learning");
			deeplearningButton.setSelection(useDeeplearning);
			deeplearningButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
			deeplearningButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					if(deeplearningButton.getSelection()){
						useDeeplearning = true;
						useIST = false;
					}else{
						useDeeplearning =false;
					}
				}
			});
			
		}
	}
	
	public void updateExpData(){
		StringBuilder procFlags = new StringBuilder();
		// Fourier transform also adds wdw; with every flag on the result is
		// "ft;wdw;aph;abs;toVarian;", and with all off it is empty.
		if(ft){
			procFlags.append("ft").append(";");
			procFlags.append("wdw").append(";");
		}
		if(aph){
			procFlags.append("aph").append(";");
		}
		if(abs){
			procFlags.append("abs").append(";");
		}
		if(toVarian){
			procFlags.append("toVarian").append(";");
		}
		
		expData.setDataProcFlags(procFlags.toString());
		
		StringBuilder nusFlags = new StringBuilder();
		// NUS flags are written only for non-uniform experiments, always beginning with
		// "autoreconstruct|": IST gives "autoreconstruct|ist", and with neither method chosen the
		// string is "autoreconstruct|".
		if(isNonUniform){
			nusFlags.append("autoreconstruct").append("|");
			if(useIST){
				nusFlags.append("ist");
			}else if(useDeeplearning){
				nusFlags.append("deeplearning");
			}
			expData.setNusFlags(nusFlags.toString());
		}
		
	}
}
