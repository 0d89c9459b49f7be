/*
 * Shows the NUS sampling rate and acquisition points of the active workspace, lets the user choose
 * how the F2 phase (F3 for 3D) is handled, and starts reconstruction. Building the dialog and
 * pressing OK both check the shared Python environment flag in DeepLearningManager. If the
 * environment is not ready, OK asks it to start and leaves the dialog open. Once it is ready, OK
 * starts 2D data on a new thread through DeepLearningService with a 300-second timeout, and 3D
 * data through Reconstruct3D. The Display button turns the point text into zero-based indices and
 * shows them in a PreviewDialog.
 */
package com.solrotra.nmr.process.deplearning.ui;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.deeplearning.language.Messages;
import com.solrotra.nmr.process.deplearning.DeepLearningManager;
import com.solrotra.nmr.process.deplearning.service.DeepLearningService;
import com.solrotra.nmr.process.deplearning.util.Reconstruct3D;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DeepLearningDialog extends Dialog {
	public static enum OpenMode {Normal, SetParam};
	
	/** mode to open dialog*/
	private OpenMode mode = OpenMode.Normal;
	private Text ratioText = null;
	private Text rulesText = null;
	private Combo phaseCombo = null;
	/**
	 * rules and ratio stay empty until OK copies the text fields into them.
	 */
	private String rules = "";
	private String ratio = "";
	/**
	 * Set in okPressed: true when the first combo entry, automatic phase calculation, is selected.
	 */
	private boolean isReCalPhaseForF2 = false;
	
	/**
	 * One service per dialog; the 2D thread sets its phase flag just before reconstructing.
	 */
	DeepLearningService deepLearningService = new DeepLearningService();
	
	public DeepLearningDialog(Shell parent, OpenMode mode) {
		super(parent);
		this.mode = mode;		
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		// Called here only to trigger the environment start early; its result is ignored, so the
		// dialog opens either way.
		checkPythonStart();
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(4, false));
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL|GridData.FILL_VERTICAL));
		NmrDataCenter dataCenter = NmrDataCenter.getInstance();
		WorkSpace activeWS = dataCenter.getActiveWorkSpace();
		// Without an active workspace no phase combo is built, so phaseCombo stays null and
		// okPressed falls back to index 0, recalculating the phase.
		if(activeWS != null) { 
			String direct = Messages.ReconstructDialog_PhaseOfF2;
			if(activeWS.getDimension() == CommonStruct.Dimension.DIM_3)
				direct = "Phase of F3";
			
			SWTUtil.createLabel(composite, direct+":", null);
			GridData gridData0 = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
			String[] item = {Messages.ReconstructDialog_AutoCalPhaByNus,Messages.ReconstructDialog_UsePhaseInProParams};
			phaseCombo = SWTUtil.createCombo(composite, SWT.READ_ONLY, item, gridData0);
			// Index 1, using the phase from the processing parameters, is the default.
			phaseCombo.select(1);
			SWTUtil.createLabel(composite, "", null);
		}
		
		SWTUtil.createLabel(composite, Messages.DeepleartDialog_AcqRatio+"[%]:",  null);
		GridData gridData1 = new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1);
	
		ratioText = SWTUtil.createText(composite, SWT.NONE|SWT.BORDER, "", gridData1);
		Button button = SWTUtil.createButton(composite, SWT.NORMAL, Messages.DeepleartDialog_Display,null);

		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				drawPreview();
			}
		});
		SWTUtil.createLabel(composite, Messages.DeepleartDialog_AcqPoints+":",  null);
		// The grid has 4 columns. The points text spans 3 columns and 6 rows, and the five empty
		// labels below fill the first column beside it.
		GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 6);
		gridData2.widthHint=300;
		gridData2.heightHint=100;
		rulesText = SWTUtil.createText(composite, SWT.BORDER|SWT.WRAP|SWT.V_SCROLL, "", gridData2);
		SWTUtil.createLabel(composite, "", null);
		SWTUtil.createLabel(composite, "", null);
		SWTUtil.createLabel(composite, "", null);
		SWTUtil.createLabel(composite, "", null);
		SWTUtil.createLabel(composite, "", null);

		
		// Both fields are display-only; their values come from the acquisition parameters.
		ratioText.setEditable(false);
		rulesText.setEditable(false);
		
		WorkSpace wks = NmrDataCenter.getInstance().getActiveWorkSpace();
		if(wks!=null)
		{
			ParameterSet acquActiveSet = wks.getParameterSet("acqupara");
			Parameter nuspt_para = acquActiveSet.getParameter("nuspt");
			Parameter sampledrate_para = acquActiveSet.getParameter("samplingrate");
			// Both texts stay empty unless nuspt and samplingrate are both present.
			if(nuspt_para!=null&&sampledrate_para!=null)
			{
				String nusptStr = nuspt_para.getValue().toString();
				rulesText.setText(nusptStr);
				String sampledRateStr = sampledrate_para.getValue().toString();
				ratioText.setText(sampledRateStr);
				
			}
		}
		return composite;
	}
	
	/**
	 * Builds the preview size as Point(pt2, pt1). For 2D, pt1 stays 0.
	 */
	private void drawPreview() 
	{
		WorkSpace activeWS = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (activeWS == null) {
			NmrLog4j.log("no active workspace");
			return;
		}
		
		ParameterSet set = activeWS.getParameterSet("acqupara");
		Parameter np1 = set.getParameter("np1");
		Parameter np2 = set.getParameter("np2");
		CommonStruct.Dimension dimension = activeWS.getDimension();
		int pt2 = 0,pt1 = 0;
		if(dimension == CommonStruct.Dimension.DIM_2) {
			// The 2D mask holds row indices (both rows of a pair in the paired modes), so all np1
			// rows are shown.
			pt2 = (Integer)np1.getValue();
		} else if (dimension == CommonStruct.Dimension.DIM_3) {
			String acqmode1 = (String)set.getParameter("acqmode1").getValue();
			String acqmode2 = (String)set.getParameter("acqmode2").getValue();
			// Paired modes store two rows per increment, so the count is halved; for example, np1
			// 128 in states mode gives pt1 64.
			if(acqmode1.equals("echo-antiecho") || acqmode1.equals("states") || acqmode1.equals("states-tppi")) {
				pt1 = (Integer)np1.getValue()/2;
			} else {
				pt1 = (Integer)np1.getValue();
			}
			if(acqmode2.equals("echo-antiecho") || acqmode2.equals("states") || acqmode2.equals("states-tppi")) {
				pt2 = (Integer)np2.getValue()/2;
			} else {
				pt2 = (Integer)np2.getValue();
			}
		}
		
		
		PreviewDialog dialog = new PreviewDialog(Display.getDefault().getActiveShell(), getDataFromText(), dimension, new Point(pt2,pt1));
		dialog.open();
	}
	
	/**
	 * Get the acquisition point array.
	 * @return the zero-based acquisition point indices parsed from the text.
	 */
	private int [] getDataFromText() {
		NmrDataCenter dataCenter = NmrDataCenter.getInstance();
		WorkSpace activeWS = dataCenter.getActiveWorkSpace();
		String mask = rulesText.getText();
		
		// Empty text returns null, and so does any dimension other than 2D or 3D.
		if (mask.isEmpty()) {
			NmrLog4j.log("acquisition mask is empty."); 
			return null;			
		}
		// 2D data: comma-separated 1-based indices
		if (activeWS.getDimension() == CommonStruct.Dimension.DIM_2) {
			String[] arr_mask = mask.split(",");
			NmrLog4j.log("acquisition mask "+mask); 
			int[] int_mask = new int[arr_mask.length]; 
			for (int i = 0;i < arr_mask.length; i++) {
				// Converts each entry to zero-based; for example, "1,3,5" gives {0,2,4}. A
				// non-numeric entry throws NumberFormatException.
				int_mask[i] = Integer.valueOf(arr_mask[i].trim())-1;
			}
			return int_mask;
		}else if (activeWS.getDimension() == CommonStruct.Dimension.DIM_3) {

			if (mask.isEmpty()) {
				NmrLog4j.log("acquisition mask is empty."); 
				return null;
			}
			NmrLog4j.log("acquisition mask "+mask); 

			String[] arr_mask = mask.split(";");
			// Two slots per point, F1 index then F2 index; for example, "(1,2);(3,4)" gives
			// {0,1,2,3}.
			int[] int_mask = new int[arr_mask.length * 2];
			
			for(int i = 0;i < arr_mask.length; i++) {
				String info = arr_mask[i];
				// Drops the first and last character of each entry, so "(3,4)" becomes "3,4".
				info = info.substring(1, info.length()-1);
				String[] pointInfo = info.split(",");
				int f1Index = Integer.valueOf(pointInfo[0].trim());
				int f2Index = Integer.valueOf(pointInfo[1].trim());
				int_mask[i*2] = f1Index-1;
				int_mask[i*2+1] = f2Index-1;
			}
			return int_mask;
		}
		return null;
	}
	
	public String getRatio() {
		return ratio;
	}
	
	public String getRules() {
		return rules;
	}
	
	/**
	 * If Python is not ready, the start is requested, a tip is shown and the dialog stays open, so
	 * the user presses OK again later. Reconstruction runs on background threads, so the dialog
	 * closes without waiting for it.
	 */
	@Override
	public void okPressed() { 
		
		if(!checkPythonStart())
			return;
		this.rules = rulesText.getText();
		this.ratio = ratioText.getText();
		int phaseForF1 = 0;	
		if(phaseCombo != null)
			phaseForF1 = phaseCombo.getSelectionIndex();

		// Index 0, automatic calculation, also applies when there is no combo.
		isReCalPhaseForF2 = phaseForF1 == 0;
		startToDeepLearning();
		super.okPressed();
	}
	
	
	/**
	 * The threads read isReCalPhaseForF2, which okPressed sets just before this call.
	 */
	private void startToDeepLearning()
	{
		NmrDataCenter dataCenter = NmrDataCenter.getInstance();
		WorkSpace activeWS = dataCenter.getActiveWorkSpace();
		if(activeWS == null) {
			NmrLog4j.log("no active workspace"); 
			return ;
		}
		if(activeWS.getDimension() == CommonStruct.Dimension.DIM_2) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					deepLearningService.setReCalPhaseForF2(isReCalPhaseForF2);
					// A null path makes the service use the active workspace; 300 is the timeout
					// in seconds.
					deepLearningService.startToReconstruct(null,300);				
				}
			}).start();
		}else if(activeWS.getDimension() == CommonStruct.Dimension.DIM_3) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Reconstruct3D reconstruct = new Reconstruct3D(isReCalPhaseForF2);
					reconstruct.process();
				}
			}).start();
		}

	}

	@Override
	protected void configureShell(Shell shell) 
	{
	    super.configureShell(shell);
	    shell.setText(Messages.DeepleartDialog_Title);
	}
	
	/**
	 * Any flag at or below zero counts as not ready; in that case the manager is asked to start
	 * the Python environment, a tip is shown, and false is returned.
	 */
	private boolean checkPythonStart()
	{
		int startFlag = DeepLearningManager.getInstance().getDeepLearningEnvFlag();
		if(startFlag <= 0)
		{
			DeepLearningManager.getInstance().startPythonEnv();
			NmrDPLog.doubleProInfo(Messages.DisplayDialog_Tips);
			return false;
		}
		
		return true;
	}
}
