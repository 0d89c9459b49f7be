/*
 * Dialog that collects IST reconstruction settings and starts the reconstruction for the active
 * workspace. createDialogArea builds the widgets and fills the read-only ratio and acquisition
 * point fields from the active workspace's NUS parameters, caching them in rules and ratio. The
 * Display button parses the point text and opens a preview sized from np1 and np2. Pressing OK
 * reads the threshold, iteration limit and phase choice from the widgets, runs ISTService on a new
 * thread, then closes the dialog.
 */
package com.solrotra.nmr.process.istreconstruct.ui;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.process.istreconstruct.service.ISTService;
import com.solrotra.process.istreconstruct.other.Messages;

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
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class IstReconstructDialog extends Dialog {

	/**
	 * Holds the threshold in thousandths: with three digits shown, 960 displays as 0.960 and
	 * becomes 0.96 in startISTProcess.
	 */
	private Spinner thresholdSpin = null;

	private Spinner maxTimesSpin = null;

	private Text ratioText = null;

	private Text rulesText = null;

	private Combo phaseCombo = null;

	/**
	 * Rules and ratio stay empty unless the active workspace has both NUS parameters.
	 * startISTProcess refuses to run while either one is empty.
	 */
	private String rules = "";

	private String ratio = "";

	/**
	 * Set in startISTProcess to true only when the first phase combo entry is selected.
	 */
	private boolean isReCalPhaseForF2 = true;

	public IstReconstructDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Each row fills four columns, and the empty labels pad rows whose widgets use fewer than
		// four.
		composite.setLayout(new GridLayout(4, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		SWTUtil.createLabel(composite, Messages.IstReconstructDialog__Threshold_Level + ":", null);
		thresholdSpin = SWTUtil.createSpinner(composite, SWT.BORDER, 0, new GridData(GridData.FILL_HORIZONTAL));
		thresholdSpin.setDigits(3);
		thresholdSpin.setMinimum(0);
		thresholdSpin.setMaximum(1000);
		thresholdSpin.setSelection(960);
		thresholdSpin.setIncrement(5);
		SWTUtil.createLabel(composite, "", null);
		SWTUtil.createLabel(composite, "", null);

		SWTUtil.createLabel(composite, Messages.IstReconstructDialog__Max_Iterations + ":", null);
		maxTimesSpin = SWTUtil.createSpinner(composite, SWT.BORDER, 0, new GridData(GridData.FILL_HORIZONTAL));
		// The range is 0 to 10000 in steps of 50, and the default of 300 matches the ISTService
		// default.
		maxTimesSpin.setMinimum(0);
		maxTimesSpin.setMaximum(10000);
		maxTimesSpin.setSelection(300);
		maxTimesSpin.setIncrement(50);
		SWTUtil.createLabel(composite, "", null);
		SWTUtil.createLabel(composite, "", null);

		SWTUtil.createLabel(composite, Messages.ReconstructDialog_PhaseOfF2 + ":", null);
		GridData gridData0 = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		String[] item = {Messages.ReconstructDialog_AutoCalPhaByNus, Messages.ReconstructDialog_UsePhaseInProParams};
		phaseCombo = SWTUtil.createCombo(composite, SWT.READ_ONLY, item, gridData0);
		// Index 0 is the automatic-phase entry, which startISTProcess maps to isReCalPhaseForF2 =
		// true.
		phaseCombo.select(0);
		SWTUtil.createLabel(composite, "", null);

		SWTUtil.createLabel(composite, Messages.IstReconstructDialog__AcqRatio + "[%]:", null);
		GridData gridData1 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		ratioText = SWTUtil.createText(composite, SWT.BORDER, "", gridData1);
		Button button = SWTUtil.createButton(composite, SWT.NONE, Messages.IstReconstructDialog__Display, gridData1);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				drawPreview();
			}
		});
		SWTUtil.createLabel(composite, "", null);

		SWTUtil.createLabel(composite, Messages.IstReconstructDialog__AcqPoints + ":", null);
		// The points text spans 3 columns and 6 rows. The five empty labels after it fill the
		// first column of the five rows below.
		GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 6);
		gridData2.widthHint = 300;
		gridData2.heightHint = 100;
		rulesText = SWTUtil.createText(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP, "", gridData2);
		SWTUtil.createLabel(composite, "", null);
		SWTUtil.createLabel(composite, "", null);
		SWTUtil.createLabel(composite, "", null);
		SWTUtil.createLabel(composite, "", null);
		SWTUtil.createLabel(composite, "", null);

		// Both fields only display workspace values, so getDataFromText parses exactly the text
		// taken from the nuspt parameter.
		ratioText.setEditable(false);
		rulesText.setEditable(false);

		// Get rules and ratio from workSpace
		WorkSpace wks = NmrDataCenter.getInstance().getActiveWorkSpace();
		// Values are turned into strings with toString. If either parameter is missing, both
		// fields and both cached strings stay empty.
		if (wks != null) {
			ParameterSet acquActiveSet = wks.getParameterSet("acqupara");
			Parameter nuspt_para = acquActiveSet.getParameter("nuspt");
			Parameter sampledrate_para = acquActiveSet.getParameter("samplingrate");
			if (nuspt_para != null && sampledrate_para != null) {
				String nusptStr = nuspt_para.getValue().toString();
				rulesText.setText(nusptStr);
				String sampledRateStr = sampledrate_para.getValue().toString();
				ratioText.setText(sampledRateStr);
				rules = nusptStr;
				ratio = sampledRateStr;
			}
		}

		return composite;
	}

	public String getRatio() {
		return ratio;
	}

	public String getRules() {
		return rules;
	}

	@Override
	public void okPressed() {
		startISTProcess();
		super.okPressed();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.IstReconstructDialog__Title);
	}

	private void startISTProcess() {
		if (ratio.isEmpty() || rules.isEmpty()) {
			NMRLog.error("There are no parameters of NUS in workspace");
		} else {
			final int maxIterations = maxTimesSpin.getSelection();
			// For example, a selection of 960 gives 0.96.
			final double thresholdLevel = thresholdSpin.getSelection() / 1000.0;
			int phaseForF1 = phaseCombo.getSelectionIndex();
			isReCalPhaseForF2 = phaseForF1 == 0;

			// Widget values are read here on the UI thread, before the dialog is disposed, and the
			// thread gets copies. Passing null makes the service use the active workspace and data
			// set.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ISTService service = new ISTService(maxIterations, thresholdLevel, isReCalPhaseForF2);
					service.startToReconstruct(null);
				}
			}).start();
		}
	}

	/**
	 * Computes a preview size and opens a PreviewDialog with the parsed mask. For 3D, np1 and np2
	 * are each halved when their acquisition mode is echo-antiecho, states or states-tppi; for
	 * example, np1 = 64 in states mode gives pt1 = 32. Dimensions other than 2D and 3D leave both
	 * sizes at 0.
	 */
	private void drawPreview() {
		WorkSpace activeWS = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (activeWS == null) {
			return;
		}

		ParameterSet set = activeWS.getParameterSet("acquparas");
		Parameter np1 = set.getParameter("np1");
		Parameter np2 = set.getParameter("np2");

		CommonStruct.Dimension dimension = activeWS.getDimension();
		int pt2 = 0, pt1 = 0;
		// For 2D only pt2 is set and pt1 stays 0; the Point is built as (pt2, pt1). The 2D mask
		// holds row indices (both rows of a pair in the paired modes), so all np1 rows are shown.
		if (dimension == CommonStruct.Dimension.DIM_2) {
			pt2 = (Integer) np1.getValue();
		} else if (dimension == CommonStruct.Dimension.DIM_3) {
			String acqmode1 = (String) set.getParameter("acqmode1").getValue();
			String acqmode2 = (String) set.getParameter("acqmode2").getValue();
			if (acqmode1.equals("echo-antiecho") || acqmode1.equals("states") || acqmode1.equals("states-tppi")) {
				pt1 = (Integer) np1.getValue() / 2;
			} else {
				pt1 = (Integer) np1.getValue();
			}
			if (acqmode2.equals("echo-antiecho") || acqmode2.equals("states") || acqmode2.equals("states-tppi")) {
				pt2 = (Integer) np2.getValue() / 2;
			} else {
				pt2 = (Integer) np2.getValue();
			}
		}

		PreviewDialog dialog = new PreviewDialog(Display.getDefault().getActiveShell(), getDataFromText(), dimension,
				new Point(pt2, pt1));
		dialog.open();
	}

	/**
	 * Parses the points text into zero-based indices. For 2D the entries are comma separated, so
	 * "1, 3, 5" gives {0, 2, 4}. For 3D the entries are separated by semicolons. Each has one
	 * character stripped from both ends and is split on a comma into F1 and F2 indices, so
	 * "(1,2);(3,4)" gives {0, 1, 2, 3}. Empty text or any other dimension returns null, and a
	 * non-numeric entry throws NumberFormatException.
	 */
	private int[] getDataFromText() {
		NmrDataCenter dataCenter = NmrDataCenter.getInstance();
		WorkSpace activeWS = dataCenter.getActiveWorkSpace();
		String mask = rulesText.getText();
		if (mask.isEmpty()) {
			NMRLog.info("acquisition mask is empty.");
			return null;
		}
		if (activeWS.getDimension() == CommonStruct.Dimension.DIM_2) {
			String[] arr_mask = mask.split(",");
			int[] int_mask = new int[arr_mask.length];
			for (int i = 0; i < arr_mask.length; i++) {
				int_mask[i] = Integer.valueOf(arr_mask[i].trim()) - 1;
			}
			return int_mask;
		} else if (activeWS.getDimension() == CommonStruct.Dimension.DIM_3) {
			if (mask.isEmpty()) {
				return null;
			}
			String[] arr_mask = mask.split(";");
			int[] int_mask = new int[arr_mask.length * 2];
			String info;
			String[] pointInfo;
			int f1Index, f2Index;
			
			for (int i = 0; i < arr_mask.length; i++) {
				info = arr_mask[i];
				info = info.substring(1, info.length() - 1);
				pointInfo = info.split(",");
				f1Index = Integer.valueOf(pointInfo[0].trim());
				f2Index = Integer.valueOf(pointInfo[1].trim());
				int_mask[i*2] = f1Index - 1;
				int_mask[i*2+1] = f2Index - 1;
			}
			return int_mask;
		}
		return null;
	}
}
