/*
 * Lets the user pick window functions from seven check boxes and returns the choice as a list of
 * style names. The list given to the constructor sets the starting check marks through initBtn.
 * When that list is not null, it is the same list object that OK rewrites and getWdwValue returns.
 * widgetSelected applies the exclusions as boxes are ticked, and buttonPressed records the ticked
 * boxes only on OK, so Cancel leaves the list as it was.
 */
package com.solrotra.nmr.process.parameterpage.editor.dialog;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.parameterpage.others.Messages;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 窗函数对话框
 * 
 */
public class WdwDialog extends Dialog implements SelectionListener {

	/**记录窗函数**/
	private List<String> wdwValue = new CopyOnWriteArrayList<>();
	/**窗函数选择按钮**/
	private Button noBtn,gaussianBtn,expBtn,sineBtn,sqSineBtn,cosBtn,sqCosBtn;
	/**
	 * The caller's list is kept by reference, not copied, so the caller sees the rewrite done on
	 * OK; when null is passed, the empty list created at the field is used.
	 */
	public WdwDialog(Shell parentShell,List<String> initValue) {
		super(parentShell);
		if (initValue != null)
			this.wdwValue = initValue;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		NmrDPLog.proLogger().debug("Create dialog area"); //$NON-NLS-1$
		initializeDialogUnits(parent);
		Font font = ResourcesBuffer.getFont("Arial", 15, SWT.NONE);
		// 增加对话框配置区
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(1, false));

		// 无窗函数
		noBtn = new Button(composite, SWT.CHECK);
		// Each button's text is its style name, and widgetSelected compares against that text to
		// tell the buttons apart.
		noBtn.setText(WDWStyle.NONE.toString());
		noBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		noBtn.setFont(font);
		noBtn.addSelectionListener(this);
		//高斯窗
		gaussianBtn= new Button(composite, SWT.CHECK);
		gaussianBtn.setText(WDWStyle.GAUSS.toString());
		gaussianBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		gaussianBtn.setFont(font);
		gaussianBtn.addSelectionListener(this);
		//指数窗
		expBtn=new Button(composite, SWT.CHECK);
		expBtn.setText(WDWStyle.EXP.toString());
		expBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		expBtn.setFont(font);
		expBtn.addSelectionListener(this);
		//正弦窗
		sineBtn=new Button(composite, SWT.CHECK);
		sineBtn.setText(WDWStyle.SINE.toString());
		sineBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		sineBtn.setFont(font);
		sineBtn.addSelectionListener(this);
		//平方正弦窗
		sqSineBtn=new Button(composite, SWT.CHECK);
		sqSineBtn.setText(WDWStyle.SQU_SIN.toString());
		sqSineBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		sqSineBtn.setFont(font);
		sqSineBtn.addSelectionListener(this);
		//余弦窗
		cosBtn=new Button(composite, SWT.CHECK);
		cosBtn.setText(WDWStyle.COS.toString());
		cosBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		cosBtn.setFont(font);
		cosBtn.addSelectionListener(this);
		//平方余弦窗
		sqCosBtn=new Button(composite, SWT.CHECK);
		sqCosBtn.setText(WDWStyle.SQU_COS.toString());
		sqCosBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		sqCosBtn.setFont(font);
		sqCosBtn.addSelectionListener(this);
		// Runs after all seven buttons exist, since initBtn sets their selection.
		initBtn();
		return composite;
	}

	private void initBtn(){
		// With nothing recorded, the none box is ticked, so the dialog never opens with every box
		// clear.
		if(wdwValue==null || wdwValue.size() == 0){
			noBtn.setSelection(true);
			return;
		}
		for(String value : wdwValue){
			// Null entries are skipped, and entries that match no style tick nothing.
			if(value==null)
				continue;
			// A none entry ticks the none box and stops, so any entries after it are not read.
			if (value.equals(WDWStyle.NONE.toString())){
				noBtn.setSelection(true);
				return;
			}
			if (value.equals(WDWStyle.GAUSS.toString())){
				gaussianBtn.setSelection(true);
				continue;
			}
			if (value.equals(WDWStyle.EXP.toString())){
				expBtn.setSelection(true);
				continue;
			}
			if (value.equals(WDWStyle.SINE.toString())){
				sineBtn.setSelection(true);
				continue;
			}
			if (value.equals(WDWStyle.COS.toString())){
				cosBtn.setSelection(true);
				continue;
			}
			if (value.equals(WDWStyle.SQU_COS.toString())){
				sqCosBtn.setSelection(true);
				continue;
			}
			if (value.equals(WDWStyle.SQU_SIN.toString())){
				sqSineBtn.setSelection(true);
				continue;
			}
		}
	}
	
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// 确定时按勾选状态重新记录窗函数，none 不记录
		if(buttonId == IDialogConstants.OK_ID){
			// The list is cleared and refilled in a fixed order: Gaussian, exponential, sine,
			// squared sine, cosine, squared cosine. With only none ticked it ends up empty, which
			// initBtn reads back as none.
			wdwValue.clear();
			if(gaussianBtn.getSelection())
				wdwValue.add(WDWStyle.GAUSS.toString());
			if( expBtn.getSelection())
				wdwValue.add(WDWStyle.EXP.toString());
			if( sineBtn.getSelection())
				wdwValue.add(WDWStyle.SINE.toString());
			if(sqSineBtn.getSelection())
				wdwValue.add(WDWStyle.SQU_SIN.toString());
			if(cosBtn.getSelection())
				wdwValue.add(WDWStyle.COS.toString());
			if(sqCosBtn.getSelection())
				wdwValue.add(WDWStyle.SQU_COS.toString());
		}
		// The base dialog then handles the button and closes with the OK or Cancel return code.
		super.buttonPressed(buttonId);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.WdwDialog_title);
	}
	
	public List<String> getWdwValue()
	{
		// Returns the live list, not a copy; read it after the dialog returns OK.
		return this.wdwValue;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if(! (e.getSource() instanceof Button))
			return;
		Button button  = (Button)e.getSource();
		// Only a newly ticked box triggers exclusions; unticking changes no other box. Gaussian
		// and exponential reach the last branch, which only clears none, so they can be combined
		// with each other and with one sine-type or cosine-type pair.
		if(!button.getSelection())
			return;
		//none 与其它窗函数互斥，正弦类与余弦类互斥
		if(button.getText().equals(WDWStyle.NONE.toString())){
			gaussianBtn.setSelection(false);
			expBtn.setSelection(false);
			sineBtn.setSelection(false);
			sqSineBtn.setSelection(false);
			cosBtn.setSelection(false);
			sqCosBtn.setSelection(false);
		}
		else if(button.getText().equals(WDWStyle.SINE.toString()) || 
				button.getText().equals(WDWStyle.SQU_SIN.toString())){
			// Ticking sine or squared sine clears both cosine-type boxes and none, e.g. ticking
			// squared sine while cosine is ticked clears cosine; sine and squared sine can stay
			// ticked together.
			cosBtn.setSelection(false);
			sqCosBtn.setSelection(false);
			noBtn.setSelection(false);
		}
		else if(button.getText().equals(WDWStyle.COS.toString()) || 
				button.getText().equals(WDWStyle.SQU_COS.toString())){
			// Mirror of the sine case: ticking a cosine-type box clears both sine-type boxes and
			// none.
			sineBtn.setSelection(false);
			sqSineBtn.setSelection(false);
			noBtn.setSelection(false);
		}
		else
			noBtn.setSelection(false);
	}
	/**
	 * Nothing to do here; the check boxes respond only through widgetSelected.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {		
	}

}
