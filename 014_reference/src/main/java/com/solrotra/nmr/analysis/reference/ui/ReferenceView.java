/*
 * Panel for manual chemical-shift referencing. The constructor looks up the solvent and nucleus
 * acquisition parameters of the current workspace and gets the expected solvent shift for the
 * first axis (f2Offset). For data with two or more processed dimensions it also gets the shift for
 * the second axis (f1Offset). createProcessView shows these values in read-only "old" fields and
 * editable "new" fields; setShift and setShift2D can overwrite both from outside. Pressing OK or
 * Enter parses the fields into a ManualCalibrateProcess, runs it on the workspace, and then
 * disposes the view.
 */
package com.solrotra.nmr.analysis.reference.ui;

import com.solrotra.nmr.analysis.reference.algorithm.ManualCalibrateProcess;
import com.solrotra.nmr.analysis.reference.handlers.IPivotFigureHandler;
import com.solrotra.nmr.analysis.reference.others.Messages;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.util.ChemicalShiftUtil;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.common.utils.DPCommUtils;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.actions.helper.DPDefaultEditDomain;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;

import java.beans.PropertyChangeListener;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class ReferenceView extends AbstractProcessUI implements PropertyChangeListener, KeyListener, VerifyListener {

	public final static String ID = "com.solrotra.nmr.analysis.reference.views.reference";
	
	/**
	 * The old fields are disabled and show the reference currently in force. The new fields take
	 * user input. The two 2D fields are only created when the processed dimension is 2 or higher.
	 */
	private Text oldOffsetTxt;
	private Text newOffsetTxt;
	private Text oldOffsetTxt2D;
	private Text newOffsetTxt2D;
	
	/**
	 * Receives pick-peak toggles. It is disposed and cleared in dispose(), so after that
	 * getCalPivotFigHandler returns null.
	 */
	private IPivotFigureHandler figHandler;
	
	/**
	 * Each constructor early return leaves both offsets at 0.0f, which the fields then show as
	 * their starting value.
	 */
	private float f2Offset = 0.0f;
	private float f1Offset = 0.0f;
	
	/**
	 * Number of decimal places passed to MathUtils.getStrForNDecimal for every shift written into
	 * a field.
	 */
	final int offsetDigits = 4;
	
	public ReferenceView() {
		WorkSpace workSpace = getWorkspace();
		if(workSpace == null){
			NmrDPLog.proLogger().error(Messages.JsCalibrationCommand_noActiveWks);
			return;
		}
		// The channel and the dimension type of the displayed plane together pick the suffix of
		// the nucleus parameter name, so the nucleus is read for the axis actually shown.
		int currChannel = workSpace.getCurrchannel();
		
		CommonStruct.DimensionType dType1 = DPCommUtils.getDimType_First(workSpace.getDimension(), workSpace.getShowPlaneInfo(true));
		String nucAppend_1 = ParameterManager.getNucAppendName(currChannel, dType1, workSpace.getDimFns(CommonStruct.ParaStatus.STATUS));
		Parameter param = workSpace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "solvent");
		if(param == null){
			NmrDPLog.doubleProError(NLS.bind(Messages.ReferenceView_NoPara, "solvent"));
			return;
		}
		String solvent = param.getStringValue();
		// The nucleus key is "nuc" plus that suffix. The same suffix scheme is used for the second
		// axis below.
		param = workSpace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "nuc"+nucAppend_1);
		if(param == null){
			NmrDPLog.doubleProError(NLS.bind(Messages.ReferenceView_NoPara, "nuc"));
			return;
		}
		String nuc = param.getStringValue();
		f2Offset = (float)ChemicalShiftUtil.getInstance().getChemicalShift(solvent, nuc);
		// The second-axis shift is only looked up when the processed data has at least two
		// dimensions.
		if(workSpace.getDimension(CommonStruct.ParaType.PROC).ordinal()>=CommonStruct.Dimension.DIM_2.ordinal()){
			CommonStruct.DimensionType dType2 = DPCommUtils.getDimType_Second(workSpace.getDimension(), workSpace.getShowPlaneInfo(true));
			String nucAppend_2 = ParameterManager.getNucAppendName(currChannel, dType2, workSpace.getDimFns(CommonStruct.ParaStatus.STATUS));
			param = workSpace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "nuc"+nucAppend_2);
			if(param == null){
				NmrDPLog.doubleProError(NLS.bind(Messages.ReferenceView_NoPara, "nuc"+nucAppend_2));
				return;
			}
			String nuc1 = param.getStringValue();					
			f1Offset = (float)ChemicalShiftUtil.getInstance().getChemicalShift(solvent, nuc1);
		}
	}

	@Override
	protected void createProcessToolbar(Composite comp) {
	}

	@Override
	public void createProcessView(Composite parent) {
		resetSashWidth(6);

		// The scrolled composite lets the panel scroll when the view is smaller than the content.
		// setMinSize at the end of this method supplies the size below which scroll bars appear.
		ScrolledComposite scroComp = new ScrolledComposite(parent,
				66304);
		scroComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));
		scroComp.setAlwaysShowScrollBars(false);
		scroComp.setExpandHorizontal(true);
		scroComp.setExpandVertical(true);

		Composite comp = new Composite(scroComp, 67584);
		comp.setLayoutData(GridData.FILL_BOTH);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		comp.setLayout(layout);
		
		Group group = new Group(comp, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText(Messages.ReferenceView_referGroup);
		group.setFont(ResourcesBuffer.getFont("Arial", 14, SWT.NONE));
		// In 1D the group has two equal columns: a label, then one field. Otherwise it has three
		// columns, starting with a header row of a blank cell and the two plane dimension names.
		// Each later row is then a label, the first-axis field and the second-axis field.
		if(getWorkspace().getDimension(CommonStruct.ParaType.PROC).equals(CommonStruct.Dimension.DIM_1)){
			group.setLayout(new GridLayout(2, true));
		}else{
			String planeInfo = getWorkspace().getShowPlaneInfo(true);
			String dim_first = DPCommUtils.getPlaneDim_First(planeInfo);
			String dim_second = DPCommUtils.getPlaneDim_Second(planeInfo);
			
			group.setLayout(new GridLayout(3, false));
			SWTUtils.addLabel(group, "");
			SWTUtils.addLabel(group, dim_first);	//DIM1
			SWTUtils.addLabel(group, dim_second);	//DIM2
		}
		// old Shift for dim1	
		SWTUtils.addLabel(group, Messages.ReferenceView_oldShiftLabel);
		oldOffsetTxt = SWTUtils.addText(group, MathUtils.getStrForNDecimal(f2Offset,offsetDigits));
		// The old field cannot be edited, but okPressed still parses its text as the old shift.
		oldOffsetTxt.setEnabled(false);

		if(getWorkspace().getDimension(CommonStruct.ParaType.PROC).ordinal() >= CommonStruct.Dimension.DIM_2.ordinal()){
			oldOffsetTxt2D = SWTUtils.addText(group, MathUtils.getStrForNDecimal(f1Offset, offsetDigits));
			oldOffsetTxt2D.setEnabled(false);
		}
		
		// new Shift
		SWTUtils.addLabel(group, Messages.ReferenceView_newShiftLabel);
		newOffsetTxt = SWTUtils.addText(group, MathUtils.getStrForNDecimal(f2Offset,offsetDigits));
		// The key listener turns Enter into OK. The verify listener checks each edit through
		// verifyText.
		newOffsetTxt.addKeyListener(this);
		newOffsetTxt.addVerifyListener(this);
		
		if(getWorkspace().getDimension(CommonStruct.ParaType.PROC).ordinal() >= CommonStruct.Dimension.DIM_2.ordinal()){
			newOffsetTxt2D = SWTUtils.addText(group, MathUtils.getStrForNDecimal(f1Offset, offsetDigits));
			newOffsetTxt2D.addKeyListener(this);
			newOffsetTxt2D.addVerifyListener(this);
		}
		
		
		Composite compBtn = new Composite(comp, 65536);
		compBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		compBtn.setLayout(new GridLayout(3, true));
		String path = "/resource/icons/";
	
		// The toggle starts selected. Each click forwards its state to figHandler, so
		// setFigHandler must have been called before the user clicks it.
		final Button ppBtn = SWTUtils.addButton(compBtn, "", new GridData(SWT.FILL, SWT.FILL, 
				true, false, 1, 1), SWT.TOGGLE);
		ppBtn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.reference",path + "ppManual.png"));
		ppBtn.setBounds(ppBtn.getImage().getBounds());
		ppBtn.setToolTipText(Messages.ReferenceView_JumpToPeak);
		ppBtn.setSelection(true);
		ppBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				figHandler.setPickPeak(ppBtn.getSelection());
			}
		});
		
		Button okBtn = SWTUtils.addButton(compBtn, "", new GridData(SWT.FILL, SWT.FILL, 
				true, false, 1, 1),
				ResourcesBuffer.getImage("com.solrotra.nmr.process.common.editor", path + "save25.png"));
		okBtn.setBounds(okBtn.getImage().getBounds());
		okBtn.setToolTipText(Messages.ReferenceView_okButton);
		okBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				okPressed();
			}
		});

		Button exitBtn = SWTUtils.addButton(compBtn, "", new GridData(SWT.FILL, SWT.FILL, 
				true, false, 1, 1), 
				ResourcesBuffer.getImage("com.solrotra.nmr.process.common.editor", path + "exit25.png"));
		exitBtn.setBounds(exitBtn.getImage().getBounds());
		exitBtn.setToolTipText(Messages.ReferenceView_exitButton);
		exitBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Exit closes the view without running any calibration.
				dispose();
			}
		});
		
		scroComp.setContent(comp);
		scroComp.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	/**
	 * Only an empty first-axis new field skips calibration, and the view is disposed in that case
	 * too. A parse error returns before dispose(), so the view stays open for correction. For
	 * example, old "7.2600" and new "7.2700" become setShifts(7.26f, 7.27f).
	 */
	private void okPressed() {
		String newStr = newOffsetTxt.getText().trim();
		
		if (!newStr.isEmpty()) {
			ManualCalibrateProcess process = new ManualCalibrateProcess();
			float oldShift = 0.0f, newShift = 0.0f;
			
			try{
				oldShift = Float.valueOf(oldOffsetTxt.getText().trim());
			} catch (NumberFormatException e) {
				NmrDPLog.doubleProError(Messages.ReferenceView_invalidOldRef);
				return;
			}
			
			try{
				newShift = Float.valueOf(newOffsetTxt.getText().trim());
			} catch (NumberFormatException e) {
				NmrDPLog.doubleProError(Messages.ReferenceView_askEnterCorrectValue);
				return;
			}
			process.setShifts(oldShift, newShift);

			// The spectrum index stays 0 for a 2D editor. For other editors it comes from the
			// selected edit part.
			int specNo = 0;
			if(editor instanceof DiagEditorPage2D){
				// This branch reads the second-axis fields, which createProcessView builds for
				// data with two or more processed dimensions.
				String newStr2D = newOffsetTxt2D.getText().trim();
				float oldShift2D = 0.0f, newShift2D = 0.0f;
				try{
					oldShift2D = Float.valueOf(oldOffsetTxt2D.getText().trim());
				} catch (NumberFormatException e) {
					NmrDPLog.doubleProError(Messages.ReferenceView_invalidOldRef);
					return;
				}
				try{
					newShift2D = Float.valueOf(newOffsetTxt2D.getText().trim());
				} catch (NumberFormatException e) {
					NmrDPLog.doubleProError(Messages.ReferenceView_askEnterCorrectValue);
					return;
				}
				process.setShifts2D(oldShift2D, newShift2D);
				// The old fields receive the entered text before execution, so they show the new
				// reference afterwards.
				oldOffsetTxt2D.setText(newStr2D);
			}else{
				specNo = EditPartUtils.getSelectedIndex();
			}
			oldOffsetTxt.setText(newStr);

			process.execute(getWorkspace(), specNo);
		}
		dispose();
	}

	/**
	 * Puts one value into both the old and new first-axis fields and into f2Offset, so the value
	 * becomes both the current reference and the default new one.
	 */
	public void setShift(float shift) {
		f2Offset = shift;

		oldOffsetTxt.setText(MathUtils.getStrForNDecimal(shift, offsetDigits));
		newOffsetTxt.setText(MathUtils.getStrForNDecimal(shift, offsetDigits));
	}
	
	/**
	 * Ignored unless the processed dimension is 2 or more, because only then do the 2D fields
	 * exist.
	 */
	public void setShift2D(float shift){
		if(getWorkspace().getDimension(CommonStruct.ParaType.PROC).ordinal() >= CommonStruct.Dimension.DIM_2.ordinal()){
			f1Offset = shift;
			oldOffsetTxt2D.setText(MathUtils.getStrForNDecimal(shift, offsetDigits));
			newOffsetTxt2D.setText(MathUtils.getStrForNDecimal(shift, offsetDigits));
		}
	}
	
	public void setFigHandler(IPivotFigureHandler figHandler) {
		this.figHandler = figHandler;
	}

	/**
	 * Releases the figure handler first, then returns the editor's edit domain to its default
	 * tool, and only then lets the superclass dispose the view.
	 */
	public void dispose() {
		if(figHandler != null){
			figHandler.dispose();
			figHandler = null;
		}
		
		if (editor != null) {
			DefaultEditDomain editDomain = editor.getEditDomain();
			if (editDomain instanceof DPDefaultEditDomain) {
				editDomain.setActiveTool(editDomain.getDefaultTool());
			}
		}

		super.dispose();
	}
	
	public float getF2Offset() {
		return f2Offset;
	}

	public float getF1Offset() {
		return f1Offset;
	}

	public void keyPressed(KeyEvent e) {
		// CR is the main Enter key and KEYPAD_CR the numeric keypad Enter.
		if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)
			okPressed();
	}

	public void keyReleased(KeyEvent e) {
		//does nothing now
	}

	/**
	 * Returns the handler given to setFigHandler, or null after dispose().
	 */
	public IPivotFigureHandler getCalPivotFigHandler() {
		return figHandler;
	}

	/**
	 * Identifies this panel to AbstractProcessUI as the Reference processing step.
	 */
	@Override
	protected ProcessState getProcessState() {
		return ProcessState.Reference;
	}

	@Override
	public void verifyText(VerifyEvent e) {
		// Both new-shift fields register this listener. Events from a Text widget are passed to
		// SWTUtil.verifyFloat to check the edit as a floating-point entry.
		if(e.getSource() != null && e.getSource() instanceof Text)
			SWTUtil.verifyFloat(e);
	}
}
