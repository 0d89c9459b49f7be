/*
 * Dialog for choosing how to tilt the active spectrum: automatic, by rows or by columns, with a
 * factor for the manual modes. Radio selections set tiltType and enable the matching factor field.
 * okPressed checks the factor and then runs tiltProcess, which runs TiltProcess on the active
 * editor's workspace. The result is then saved, logged and pushed to the summary table.
 */
package com.solrotra.nmr.process.tilt.ui;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.tilt.algorithm.TiltProcess;
import com.solrotra.nmr.process.tilt.others.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 倾斜叠加图
 *
 */
public class TiltDialog extends Dialog implements SelectionListener, VerifyListener {

	// 自动倾斜
	private Button autoButton = null;
	// 倾斜行
	private Button rowButton = null;
	// 倾斜列
	private Button colButton = null;

	// 倾斜行倍数
	private Text f2Text = null;
	// 倾斜列倍数
	private Text f1Text =  null;

	// 倾斜类型，0：自动倾斜，1：倾斜行，2：倾斜列
	private int tiltType = 0;
	// 倾斜因子
	private float factor = 0.0F;
	
	public TiltDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Builds the three tilt radio buttons and the factor group in a one-column layout. This dialog
	 * listens to all three buttons.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, true));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// SWT groups radio buttons that share a parent, so only one of these three can be selected
		// at a time.
		autoButton = SWTUtil.createButton(composite, SWT.RADIO, Messages.TiltDialog_autoTiltButton, null);
		rowButton = SWTUtil.createButton(composite, SWT.RADIO, Messages.TiltDialog_tiltARowsButton, null);
		colButton = SWTUtil.createButton(composite, SWT.RADIO, Messages.TiltDialog_tiltAColsButton, null);

		autoButton.addSelectionListener(this);
		rowButton.addSelectionListener(this);
		colButton.addSelectionListener(this);
		
		createParametersGroup(composite);

		return composite;
	}

	/**
	 * Lays out the factor group as label and text pairs in two columns. The f2 field serves row
	 * tilt and the f1 field serves column tilt.
	 */
	private void createParametersGroup(Composite parent) {
		Group paramsGroup = new Group(parent, SWT.NONE);
		paramsGroup.setText(Messages.TiltDialog_paramsGroup);
		paramsGroup.setLayout(new GridLayout(2, false));

		SWTUtil.createLabel(paramsGroup, Messages.TiltDialog_f2Factor, null);
		f2Text = SWTUtil.createText(paramsGroup, SWT.BORDER, null,  new GridData(GridData.FILL_HORIZONTAL));
		// Each edit in either factor field goes through verifyText before it is applied.
		f2Text.addVerifyListener(this);
		
		SWTUtil.createLabel(paramsGroup, Messages.TiltDialog_f1Factor, null);
		f1Text  = SWTUtil.createText(paramsGroup, SWT.BORDER, null,  new GridData(GridData.FILL_HORIZONTAL));
		f1Text.addVerifyListener(this);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.TiltDialog_title);
	}

	/*
	 * 因子输入检查
	 */
	public void verifyText(VerifyEvent e) {
		// Passes the edit to SWTUtil.verifyFloat, which may accept or block it.
		SWTUtil.verifyFloat(e);
	}

	/**
	 * Radio buttons fire events for both the button being deselected and the one being selected.
	 * Because of this, the type is read back from the current button states and not from the event
	 * source.
	 */
	public void widgetSelected(SelectionEvent e) {

		// Events whose source is not a Button are ignored, so tiltType and the enabled fields stay
		// as they are.
		if (e.getSource() == null || !(e.getSource() instanceof Button)) {
			return;
		}

		// 倾斜类型选择
		if (autoButton.getSelection()) {
			tiltType = 0;
		} else if (rowButton.getSelection()) {
			tiltType = 1;
		} else if (colButton.getSelection()) {
			tiltType = 2;
		} 
		
		// 参数是否可选择
		f2Text.setEnabled(rowButton.getSelection());
		// Only the field for the selected manual mode is enabled. Auto tilt disables both fields.
		f1Text.setEnabled(colButton.getSelection());
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	protected void okPressed() {
		// Auto tilt needs no factor, so the parsing and range check run only for row or column
		// tilt.
		if(tiltType == 1 || tiltType == 2){
			Text text = tiltType == 1 ? f2Text : f1Text;
			try {
				// Surrounding spaces are trimmed, so " 1.5 " parses to 1.5.
				factor = Float.valueOf(text.getText().trim());
			} catch (NumberFormatException e) {
				MessageDialog.openWarning(getShell(), getShell().getText(), Messages.TiltDialog_factorRange);
				return;
			}
			// The accepted range is -2 to 2 inclusive. For example, 2.5 shows the warning, and
			// returning here keeps the dialog open.
			if(factor < -2.0F || factor > 2.0F){
				MessageDialog.openWarning(getShell(), getShell().getText(), Messages.TiltDialog_factorRange);
				return;
			}
		}	
		//进行倾斜
		tiltProcess();
		// This runs even if tiltProcess returned early after a failure, so the dialog closes in
		// both cases.
		super.okPressed();
	}

	/**
	 * 倾斜处理
	 */
	private void tiltProcess() {

		NmrDPLog.proLogger().info("Start processing");

		// 获得当前激活的数据文件及数据编辑器
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		// The tilt is applied in place to the spectrum data held by this workspace.
		WorkSpace workSpace = editor.getWorkSpace();

		// 执行倾斜处理
		try {
			TiltProcess tiltProcess = new TiltProcess(
					workSpace.getParameterSet("acquparas"), tiltType, factor);
			tiltProcess.execute(workSpace.getSpectrumData());
		} catch (Exception e) {
			NmrDPLog.doubleProError(Messages.processFailed);
			// On failure the method returns before saving, logging or updating the summary.
			return;
		}

		// 存储处理后的数据文件
		NmrDataID id = editor.getWorkSpaceID();
		// The modified data is saved under the editor's workspace ID, and the same ID keys the log
		// entry.
		WorkSpaceUtils.save(workSpace.getSpectrumData(), id);
		
		// 处理日志记录
		DPLog.write(id.filePath, id.treePath, DPLog.getConsole(workSpace),
				"tilt", getTiltPara()); //$NON-NLS-1$

		// 更新汇总表中频谱 
		NmrDataUpdater.UpdateSpec(editor.getWorkSpaceID(), false);
		
		NmrDPLog.proLogger().info("Finish processing");

	}
	
	private String getTiltPara() {
		
		StringBuffer buffer = new StringBuffer();
		// Builds the log parameters. For example, row tilt with factor 0.5 gives "type=row
		// factor=0.5", while auto tilt gives just "type=auto".
		if (tiltType == 0) {
			buffer.append("type=auto");
		} else if (tiltType == 1) {
			buffer.append("type=row factor=" + factor);
		} else if (tiltType == 2) {
			buffer.append("type=column factor=" + factor);
		}
		
		return buffer.toString();
	}
}
