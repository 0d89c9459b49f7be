/*
 * A dialog for choosing one plane of a three-dimensional dataset, either by its index along the
 * fixed axis or, for spectra, by a ppm value; it then refreshes the 3D view. The constructor reads
 * point counts and ppm bounds from the active workspace's parameter sets. createDialogArea builds
 * three radio rows and fills them from the initial plane string through initDiaglogValue.
 * widgetSelected enables the field of the chosen plane, and converts all three fields between
 * index and ppm when the check box toggles. Apply and OK run applyPlane, which clamps the entry,
 * writes the clamped value back and passes a "plane-index" string to ShowUtil before the data is
 * redrawn.
 */
package com.solrotra.nmr.process.diagram3d.ui;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.common.utils.FormatUtil;
import com.solrotra.nmr.process.diagram3d.helper.ShowUtil;
import com.solrotra.nmr.process.diagram3d.language.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PlaneSetExactDialog extends Dialog implements SelectionListener{

	/**
	 * These names label the radio buttons. They are also the prefixes matched in the initial index
	 * string and the leading part of the string sent to ShowUtil.
	 */
	private final String f3f2 = "F3-F2";
	private final String f3f1 = "F3-F1";
	private final String f2f1 = "F2-F1";
	
	private Button btnF3F2; //F3-F2
	private Button btnF3F1; //F3-F1
	private Button btnF2F1; //F2-F1
	private Button btnPPM;  //use ppm 

	private Text textF1;
	private Text textF2;
	private Text textF3;

	private Label labelF1;
	private Label labelF2;
	private Label labelF3;

	/**
	 * Taken from the active workspace in the constructor, which is the only place its parameter
	 * sets are read.
	 */
	private WorkSpace currWs = null;
	//is spec or fid
	private boolean isSpec;
	//the init index
	private String initIndexInfo = "";
	
	//f3 f2 f1 inited data
	private int f3Num = 0;
	/**
	 * Point counts per axis; a field accepts indexes 0 to count minus one. A count stays zero if
	 * its parameter read fails, and the range label then shows [0,-1].
	 */
	private int f2Num = 0;
	private int f1Num = 0;

	/**
	 * Axis bounds in ppm with start above end, because each end is its start minus the matching
	 * acquisition value. Only the spectrum branch assigns them, so for FID data they stay zero.
	 */
	private double f3StartPPM = 0;
	private double f3EndPPM = 0;
	private double f2StartPPM = 0;
	private double f2EndPPM = 0;
	private double f1StartPPM = 0;
	private double f1EndPPM = 0;
	
	//button ID define
	private final int applyBtnID = 0;
	/**
	 * IDs of the three custom buttons, dispatched in buttonPressed; Apply uses 0.
	 */
	private final int okBtnID = 1;
	private final int exitBtnID = 2;

	/**
	 * The text fields swap between these two listeners when the ppm box toggles. Typing is limited
	 * to non-negative integers in index mode and to decimals in ppm mode.
	 */
	private VerifyListener floatListener = VerifyListenerUtils
			.getFloatVerifyListener();
	private VerifyListener intListener = VerifyListenerUtils
			.getNoNegativeIntVerifyListener();

	public PlaneSetExactDialog(Shell parentShell,boolean isSpec,String indexInfo) {
		super(parentShell);
		currWs = NmrDataCenter.getInstance().getActiveWorkSpace();
		this.isSpec = isSpec;
		this.initIndexInfo = indexInfo;
		
		// For spectra, the counts come from the "si" processing parameters and each axis's ppm
		// start from the "reffrq" ones; for FID data only the "np" acquisition counts are read. An
		// exception in any read is swallowed, and fields not yet assigned keep their zero
		// defaults.
		ParameterSet acquParams = currWs.getParameterSet("acquparas");
		try {
			
			if (isSpec) {
				double sw_f3 = acquParams.getParameter("sw").getDoubleValue();
				double sw_f2 = acquParams.getParameter("sw1")
						.getDoubleValue();
				double sw_f1 = acquParams.getParameter("sw2")
						.getDoubleValue();
				
				ParameterSet procParams = currWs.getParameterSet("procparas");
				f3Num = procParams.getParameter("si").getIntValue();
				f2Num = procParams.getParameter("si1").getIntValue();
				f1Num = procParams.getParameter("si2").getIntValue();
				
				f3StartPPM = procParams.getParameter("reffrq")
						.getDoubleValue();
				// Example: a start of 10 and an sw value of 12 give an end of -2, so the axis runs
				// downward from start to end.
				f3EndPPM = f3StartPPM - sw_f3;
				f2StartPPM = procParams.getParameter("reffrq1")
						.getDoubleValue();
				f2EndPPM = f2StartPPM - sw_f2;
				f1StartPPM = procParams.getParameter("reffrq2")
						.getDoubleValue();
				f1EndPPM = f1StartPPM - sw_f1;
			} else {
				f3Num = acquParams.getParameter("np").getIntValue();
				f2Num = acquParams.getParameter("np1").getIntValue();
				f1Num = acquParams.getParameter("np2").getIntValue();
			}
		} catch (Exception e) {
		}
		
	}

	//set dialog width
	protected Point getInitialSize() {
		// Keeps the default height and widens the computed default width by 70 pixels.
		return new Point(super.getInitialSize().x + 70, super.getInitialSize().y);
	}
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.PlaneSetExactDialog_Title);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// The true argument makes Apply the default button, so pressing Enter in a field applies
		// the value without closing the dialog.
		createButton(parent, applyBtnID, Messages.PlaneSetExactDialog_Apply, true); //Apply button
		createButton(parent, okBtnID, Messages.PlaneSetExactDialog_OK, false); //OK button
		createButton(parent, exitBtnID, Messages.PlaneSetExactDialog_Exit, false); //EXIT button
	}

	
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		// create a layout with spacing and margins appropriate for the font
		// size.
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		applyDialogFont(composite);
		
		
		// Each row has four columns: radio, axis label, value field and range label. The F3-F2
		// radio shares its row with the F1 field because that plane is chosen by its position on
		// F1; likewise F3-F1 goes with F2, and F2-F1 with F3.
		Group group = new Group(composite, SWT.SHADOW_NONE);
		GridLayout layout1 = new GridLayout(4, false);
		group.setLayout(layout1);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		group.setText(Messages.PlaneSetExactDialog_GroupTitle);
		
		//
		btnF3F2 = SWTUtils.addButton(group, f3f2, new GridData(GridData.VERTICAL_ALIGN_BEGINNING),
				SWT.RADIO);
		btnF3F2.addSelectionListener(this);
		SWTUtils.addLabel(group, "F1:", new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		textF1 = SWTUtils.addText(group, "");
		// Every field starts disabled; initDiaglogValue or a radio selection enables only the
		// field of the selected plane.
		textF1.setEnabled(false);
		textF1.addVerifyListener(intListener);
		// Ten characters wide and one line high in the field font; all three fields get these
		// sizes.
		int width = SWTUtil.convertWidthInCharsToPixels(textF1.getFont(), 10);
		int height = SWTUtil.convertHeightInCharsToPixels(textF1.getFont(), 1);
		int height1 = SWTUtil.convertHeightInCharsToPixels(textF1.getFont(), 1);
		textF1.setSize(width, height);
		labelF1 = SWTUtils.addLabel(group, "", new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		//
		btnF3F1 = SWTUtils.addButton(group, f3f1, new GridData(GridData.VERTICAL_ALIGN_BEGINNING),
				SWT.RADIO);
		btnF3F1.addSelectionListener(this);

		SWTUtils.addLabel(group, "F2:", new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		textF2 = SWTUtils.addText(group, "");
		textF2.setEnabled(false);
		textF2.addVerifyListener(intListener);
		textF2.setSize(width, height1);
		labelF2 = SWTUtils.addLabel(group, "", new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		//
		btnF2F1 = SWTUtils.addButton(group, f2f1, new GridData(GridData.VERTICAL_ALIGN_BEGINNING),
				SWT.RADIO);
		btnF2F1.addSelectionListener(this);

		SWTUtils.addLabel(group, "F3:", new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		textF3 = SWTUtils.addText(group, "");
		textF3.setEnabled(false);
		textF3.addVerifyListener(intListener);
		textF3.setSize(width, height1);
		labelF3 = SWTUtils.addLabel(group, "", new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		// The ppm check box exists only for spectra. For FID data btnPPM stays null, which
		// applyPlane tests before reading it.
		if (isSpec) {
			btnPPM = SWTUtils.addButton(composite, Messages.PlaneSetExactDialog_UsePPM, new GridData(GridData.FILL_HORIZONTAL),
					SWT.CHECK);
			btnPPM.addSelectionListener(this);
		}

		// A failure while filling the fields is printed, and the area is returned anyway.
		try {
			initDiaglogValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return composite;
	}

	//init the dialog data
	private void initDiaglogValue() throws Exception {
		// The prefix of the initial string selects the radio and the field that receives the
		// index; the other two fields get "0". If no prefix matches, no radio is selected and all
		// fields stay empty and disabled.
		int planeIndex = ShowUtil.getPlaneIndex(initIndexInfo);
		String defaultValue = "0";
		if (initIndexInfo.startsWith(f3f2)) {
			btnF3F2.setSelection(true);
			textF1.setText(String.valueOf(planeIndex));
			textF1.setEnabled(true);
			textF2.setText(defaultValue);
			textF3.setText(defaultValue);
		} else if (initIndexInfo.startsWith(f3f1)) {
			btnF3F1.setSelection(true);
			textF1.setText(defaultValue);
			textF2.setText(String.valueOf(planeIndex));
			textF2.setEnabled(true);
			textF3.setText(defaultValue);
		} else if (initIndexInfo.startsWith(f2f1)) {
			btnF2F1.setSelection(true);
			textF1.setText(defaultValue);
			textF2.setText(defaultValue);
			textF3.setText(String.valueOf(planeIndex));
			textF3.setEnabled(true);
		}
		

		// Each range label shows [0, count-1]; for spectra it also shows the ppm interval with
		// four decimals. For example, 256 points give [0,255].
		if (isSpec) {
			String f1StartPPM_str = FormatUtil.doubleToString(f1StartPPM, 4);
			String f1EndPPM_str = FormatUtil.doubleToString(f1EndPPM, 4);
			String f2StartPPM_str = FormatUtil.doubleToString(f2StartPPM, 4);
			String f2EndPPM_str = FormatUtil.doubleToString(f2EndPPM, 4);
			String f3StartPPM_str = FormatUtil.doubleToString(f3StartPPM, 4);
			String f3EndPPM_str = FormatUtil.doubleToString(f3EndPPM, 4);
			
			labelF1.setText("     [0," + (f1Num - 1) + "]    ["
					+ f1StartPPM_str + "," + f1EndPPM_str + "] ppm");
			labelF2.setText("     [0," + (f2Num - 1) + "]    ["
					+ f2StartPPM_str + "," + f2EndPPM_str + "] ppm");
			labelF3.setText("     [0," + (f3Num - 1) + "]    ["
					+ f3StartPPM_str + "," + f3EndPPM_str + "] ppm");
		} else {
			labelF1.setText("     [0," + (f1Num - 1) + "]");
			labelF2.setText("     [0," + (f2Num - 1) + "]");
			labelF3.setText("     [0," + (f3Num - 1) + "]");
		}
	}

	//press button 
	protected void buttonPressed(int buttonId) {
		// OK applies and then closes even if applyPressed drops a parse error; Exit closes without
		// applying. This override never calls the base method, so the base OK/Cancel handling for
		// IDs 0 and 1 does not run.
		if (buttonId == applyBtnID)
			applyPressed();
		else if (buttonId == okBtnID) {
			applyPressed();
			close();
		} else if (buttonId == exitBtnID) {
			//close the dialog
			close();
		}
	}

	private void applyPressed() {
		try {
			// Unparseable text, such as an empty field or a lone minus sign, makes Integer.valueOf
			// or Double.valueOf throw before the view is touched, so nothing is applied.
			applyPlane();
		} catch (NumberFormatException ex) {
			// A field that holds no number is not applied.
		}
	}

	private void applyPlane() {
		String plane = "";
		String planeInfo = "";
		int planeIndexCheck = 0;
		boolean isPPM = false;
		// In ppm mode the entry is converted to an index; in index mode it is clamped to the axis
		// range. In both cases a changed value is written back, so the field shows what was
		// applied.
		if (btnPPM != null) {
			isPPM = btnPPM.getSelection();
		}
		if (btnF3F2.getSelection()) {
			plane = f3f2;
			planeInfo = textF1.getText();
			if (isPPM) {
				double planePPM = Double.valueOf(planeInfo);
				// This clamp to [end,start] only affects the text shown, since ppmToIndex clamps
				// its own result. Example: with start 10, end -2 and 256 points, an entry of 12
				// ppm displays as 10 and gives index 0.
				double planePPMCheck = checkPPM(f1StartPPM, f1EndPPM, planePPM);
				planeIndexCheck = ppmToIndex(f1StartPPM, f1EndPPM, f1Num,
						planePPM);
				// Differences below 0.00001 ppm leave the typed text unchanged.
				if (Math.abs(planePPMCheck - planePPM) > 0.00001) {
					textF1.setText(FormatUtil.doubleToString(planePPMCheck, 4));
				}
			} else {
				int planeIndex = Integer.valueOf(planeInfo);
				// Example: with 128 points, an entry of 300 becomes 127 and the field is
				// rewritten.
				planeIndexCheck = checkIndex(0, f1Num - 1, planeIndex);
				if (planeIndex != planeIndexCheck) {
					textF1.setText(String.valueOf(planeIndexCheck));
				}
			}

		} else if (btnF3F1.getSelection()) {
			plane = f3f1;
			planeInfo = textF2.getText();
			if (isPPM) {
				double planePPM = Double.valueOf(planeInfo);
				double planePPMCheck = checkPPM(f2StartPPM, f2EndPPM, planePPM);
				planeIndexCheck = ppmToIndex(f2StartPPM, f2EndPPM, f2Num,
						planePPM);
				if (Math.abs(planePPMCheck - planePPM) > 0.00001) {
					textF2.setText(FormatUtil.doubleToString(planePPMCheck, 4));
				}
			} else {
				int planeIndex = Integer.valueOf(planeInfo);
				planeIndexCheck = checkIndex(0, f2Num - 1, planeIndex);
				if (planeIndex != planeIndexCheck) {
					textF2.setText(String.valueOf(planeIndexCheck));
				}
			}

		} else if (btnF2F1.getSelection()) {
			plane = f2f1;
			planeInfo = textF3.getText();
			if (isPPM) {
				double planePPM = Double.valueOf(planeInfo);
				double planePPMCheck = checkPPM(f3StartPPM, f3EndPPM, planePPM);
				planeIndexCheck = ppmToIndex(f3StartPPM, f3EndPPM, f3Num,
						planePPM);
				if (Math.abs(planePPMCheck - planePPM) > 0.00001) {
					textF3.setText(FormatUtil.doubleToString(planePPMCheck, 4));
				}
			} else {
				int planeIndex = Integer.valueOf(planeInfo);
				planeIndexCheck = checkIndex(0, f3Num - 1, planeIndex);
				if (planeIndex != planeIndexCheck) {
					textF3.setText(String.valueOf(planeIndexCheck));
				}
			}
		}

		//update the view
		ShowUtil.update3DPartShow(plane + "-" + planeIndexCheck, isSpec);
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (isSpec) {
			NmrDataUpdater.UpdateSpec(id, false);
		} else {
			NmrDataUpdater.UpdateFid(id, false);
		}
	}

	//check the index
	private int checkIndex(int start, int end, int index) {
		// Clamps the index into [start,end], testing the lower bound first. With a point count of
		// zero the end is -1, so any non-negative entry becomes -1.
		int outIndex = index;
		if (outIndex < start) {
			outIndex = start;
		} else if (outIndex > end) {
			outIndex = end;
		}
		return outIndex;
	}

	private double checkPPM(double startPPM, double endPPM, double planePPM) {
		double outPPM = planePPM;
		// Expects startPPM to be at least endPPM, the order the constructor sets. Values above
		// start become start, and values below end become end.
		if (outPPM > startPPM) {
			outPPM = startPPM;

		} else if (outPPM < endPPM) {
			outPPM = endPPM;
		}
		return outPPM;
	}

	//selection event
	public void widgetSelected(SelectionEvent e) {
		Object source = e.getSource();

		// A radio button fires a selection event both when it is set and when it is cleared. The
		// getSelection test keeps the clearing event from running a branch.
		if (source == btnF3F2 && btnF3F2.getSelection()) {
			textF1.setEnabled(true);
			textF2.setEnabled(false);
			textF3.setEnabled(false);

		} else if (source == btnF3F1 && btnF3F1.getSelection()) {
			textF2.setEnabled(true);
			textF1.setEnabled(false);
			textF3.setEnabled(false);
		} else if (source == btnF2F1 && btnF2F1.getSelection()) {
			textF3.setEnabled(true);
			textF1.setEnabled(false);
			textF2.setEnabled(false);
		} else if (source == btnPPM) {
			/**
			 * this part is change from data index to ppm
			 */
			if (btnPPM.getSelection()) {
				// Each field is read as an index, converted to ppm and rewritten; an empty field
				// stays empty.
				int f1Index = textF1.getText().isEmpty() ? 0 : Integer.valueOf(textF1.getText());
				double f1Ppm = indexToPpm(f1StartPPM, f1EndPPM, f1Num, f1Index);
				// The float listener must be installed before setText, because the verify listener
				// also sees text set by the program and the integer listener would reject a
				// decimal.
				textF1.removeVerifyListener(intListener);
				textF1.addVerifyListener(floatListener);
				textF1.setText(textF1.getText().isEmpty() ? "" : FormatUtil.doubleToString(f1Ppm, 4));

				int f2Index = textF2.getText().isEmpty() ? 0 : Integer.valueOf(textF2.getText());
				double f2Ppm = indexToPpm(f2StartPPM, f2EndPPM, f2Num, f2Index);
				textF2.removeVerifyListener(intListener);
				textF2.addVerifyListener(floatListener);
				textF2.setText(textF2.getText().isEmpty() ? "" : FormatUtil.doubleToString(f2Ppm, 4));

				int f3Index = textF3.getText().isEmpty() ? 0 : Integer.valueOf(textF3.getText());
				double f3Ppm = indexToPpm(f3StartPPM, f3EndPPM, f3Num, f3Index);
				textF3.removeVerifyListener(intListener);
				textF3.addVerifyListener(floatListener);
				textF3.setText(textF3.getText().isEmpty() ? "" : FormatUtil.doubleToString(f3Ppm, 4));

			} else {
				/**
				 * this part is change from ppm to index
				 */
				// A field that holds no number, such as a lone "-", converts as an empty one.
				for (Text text : new Text[] { textF1, textF2, textF3 }) {
					try {
						// This only tests whether the text parses; the parsed value is discarded.
						Double.valueOf(text.getText());
					} catch (NumberFormatException ex) {
						text.setText("");
					}
				}
				// An empty field converts from the axis start, but its text stays empty afterward.
				double f1Ppm = textF1.getText().isEmpty() ? f1StartPPM : Double.valueOf(textF1.getText());
				// Example: start 10, end -2 and 256 points turn 4.0 ppm into round(6*255/12) =
				// round(127.5) = 128.
				int f1Index = ppmToIndex(f1StartPPM, f1EndPPM, f1Num, f1Ppm);
				textF1.removeVerifyListener(floatListener);
				textF1.addVerifyListener(intListener);
				textF1.setText(textF1.getText().isEmpty() ? "" : String.valueOf(f1Index));

				double f2Ppm = textF2.getText().isEmpty() ? f2StartPPM : Double.valueOf(textF2.getText());
				int f2Index = ppmToIndex(f2StartPPM, f2EndPPM, f2Num, f2Ppm);
				textF2.removeVerifyListener(floatListener);
				textF2.addVerifyListener(intListener);
				textF2.setText(textF2.getText().isEmpty() ? "" : String.valueOf(f2Index));

				double f3Ppm = textF3.getText().isEmpty() ? f3StartPPM : Double.valueOf(textF3.getText());
				int f3Index = ppmToIndex(f3StartPPM, f3EndPPM, f3Num, f3Ppm);
				textF3.removeVerifyListener(floatListener);
				textF3.addVerifyListener(intListener);
				textF3.setText(textF3.getText().isEmpty() ? "" : String.valueOf(f3Index));
			}
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {

	}

	/**
	 * change data index to ppm according number of total points
	 * 
	 * @param startPPM
	 * @param endPPM
	 * @param totalPoints
	 * @param currIndex
	 * @return
	 */
	private double indexToPpm(double startPPM, double endPPM, int totalPoints,
			int currIndex) {
		// Maps linearly from index 0 at startPPM to index totalPoints-1 at endPPM, then clamps
		// into that interval. Example: from 10 to -2 over 256 points, index 51 gives 10 -
		// 12*51/255 = 7.6.
		double currPPM = startPPM - (startPPM - endPPM) * currIndex
				/ (totalPoints - 1);
		if (currPPM < endPPM) {
			currPPM = endPPM;
		} else if (currPPM > startPPM) {
			currPPM = startPPM;
		}
		return currPPM;
	}

	/**
	 * change ppm to data index according number of total points
	 * 
	 * @param startPPM
	 * @param endPPM
	 * @param totalPoints
	 * @param currPpm
	 * @return
	 */
	private int ppmToIndex(double startPPM, double endPPM, int totalPoints,
			double currPpm) {
		// Inverse of indexToPpm: rounds to the nearest point, then clamps to [0, totalPoints-1].
		int index = (int) Math.round(((startPPM - currPpm) * (totalPoints - 1) / (startPPM - endPPM)));
		if (index < 0) {
			index = 0;
		} else if (index >= totalPoints) {
			index = totalPoints - 1;
		}
		return index;
	}
}
