/*
 * Lets the user set the start and end of one integration range on a spectrum by typing x
 * coordinates in a unit picked from a read-only combo. The dialog listens to both text fields and
 * the combo itself. Typing converts the value back to a data-array index through
 * DiagDataUtils.getXValue, and a unit change rewrites both fields from the stored indices. The
 * indices, not the text, are the real state: okPressed checks them against the data size, and
 * callers read them through getStartIndex and getEndIndex.
 */
package com.solrotra.nmr.analysis.integration.ui;

import com.solrotra.nmr.analysis.integration.others.Messages;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 积分编辑对话框
 *
 */
public class AddIntegrationDialog extends Dialog implements VerifyListener,ModifyListener{

	/**
	 * Spectrum whose points the indices address; every coordinate conversion and the size check on
	 * OK use it.
	 */
	private DiagData dd = null;
	/**
	 * Unit the text fields are shown in. It starts as ppm and is replaced by the spectrum's own x
	 * unit when dd is given.
	 */
	private String unit = SpecXUnit.ppm.toString();
	private Text fromText = null;
	private Text toText = null;
	
	private int startIndex = 0; // 对应数组索引位置
	private int endIndex = 0; // 对应数组索引位置
	/**
	 * Set while a unit change rewrites the fields. While it is set, the ModifyEvents fired by
	 * setText are ignored, so the indices are not recomputed from rounded display strings.
	 */
	private boolean unitChange = false; // 原文本中有个Modify监听器，用与单位变换时会产生混乱
	private String title = Messages.EditIntegraDialog_title;
	
	/**
	 * The indices are kept only when dd is non-null. A null or empty title keeps the default
	 * title.
	 */
	public AddIntegrationDialog(Shell parentShell, String title, DiagData dd, int startIndex, int endIndex) {
		super(parentShell);
		if(title != null && !title.isEmpty()){
			this.title = title;
		}
		if(dd != null){
			this.dd = dd;
			unit = dd.getxUnit();
			this.startIndex = startIndex;
			this.endIndex = endIndex;
		}
	}
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 * 只支持积分范围编辑，不支持y位置的编辑
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		composite.setLayout(new GridLayout(2, false));
		Label label = SWTUtil.createLabel(composite, Messages.AddIntegraDialog_exactCoorLabel, new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		label.setForeground(ColorConstants.blue);
		
		// x轴单位
		SWTUtil.createLabel(composite, Messages.AddIntegraDialog_unitLabel, null);
		Combo combo = SWTUtil.createCombo(composite, SWT.READ_ONLY, SpecXUnit.toArray(), new GridData(GridData.FILL_HORIZONTAL));
		combo.setText(unit);
		combo.addModifyListener(this);
		
		// 开始x坐标
		SWTUtil.createLabel(composite, Messages.AddIntegraDialog_fromLabel, null);
		// Initial values convert the stored index into the spectrum's x unit and show four
		// decimals.
		float from = DiagDataUtils.getXValue(dd, startIndex,SpecXUnit.index.toString(), dd.getxUnit());
		fromText = SWTUtil.createText(composite, SWT.BORDER, MathUtils.getStrForNDecimal(from, 4), new GridData(GridData.FILL_HORIZONTAL));
		fromText.addVerifyListener(this);
		fromText.addModifyListener(this);
		
		// 结束x坐标
		SWTUtil.createLabel(composite, Messages.AddIntegraDialog_toLabel, null);
		float to = DiagDataUtils.getXValue(dd, endIndex, SpecXUnit.index.toString(), dd.getxUnit());
		toText = SWTUtil.createText(composite, SWT.BORDER, MathUtils.getStrForNDecimal(to, 4), new GridData(GridData.FILL_HORIZONTAL));
		toText.addVerifyListener(this);
		toText.addModifyListener(this);
		
		return composite;
	}
	@Override
	public void verifyText(VerifyEvent e) {
		if(e.getSource() != null && e.getSource() instanceof Text){
			SWTUtil.verifyFloat(e);
		}
	}
	
	@Override
	public void modifyText(ModifyEvent e) {
		if(e.getSource() == null){
			return;
		}
		if(e.getSource() instanceof Text){
			if(unitChange){ // 如果更改了单位，text可能会触发修改事件，为防止混乱，应先屏蔽此监听器
				return ;
			}
			String text = ((Text)e.getSource()).getText();
			Float value = null;
			// Text that does not parse, such as an empty field, returns early, and both indices
			// keep their last values.
			try {
				value = Float.valueOf(text);
			} catch (Exception e1) {
				return ;
			}
			// 更改text的值，起始或结束的索引要同时变化
			int index = Math.round(DiagDataUtils.getXValue(dd, value.floatValue(), unit, SpecXUnit.index.toString()));
			if(e.getSource().equals(fromText)){
				startIndex = index;
			}else if(e.getSource().equals(toText)){
				endIndex = index;
			}
		}else if(e.getSource() instanceof Combo){
			String newUnit = ((Combo)e.getSource()).getText();
			// Does nothing when the selected unit did not actually change.
			if(newUnit.equals(unit)){
				return ;
			}
			unit = newUnit;
			unitChange = true; // 标记单位更改
			int bit = 0; // 小数点保留位数
			// The index unit shows the stored integers directly, so nothing is converted or
			// rounded.
			if(SpecXUnit.index.toString().equals(newUnit)){
				fromText.setText(Integer.toString(startIndex));
				toText.setText(Integer.toString(endIndex));
			}else{
				// Decimals shown per unit are ppm 4, Hz 0, KHz 3 and MHz 6; any other unit keeps
				// 0.
				if(SpecXUnit.ppm.toString().equals(newUnit)){
					bit = 4;
				}
				if(SpecXUnit.Hz.toString().equals(newUnit)){
					bit = 0;
				}
				if(SpecXUnit.KHz.toString().equals(newUnit)){
					bit = 3;
				}
				if(SpecXUnit.MHz.toString().equals(newUnit)){
					bit = 6;
				}
				// 新单位下的起始和结束x坐标
				float from = DiagDataUtils.getXValue(dd, startIndex, SpecXUnit.index.toString(), newUnit);
				float to = DiagDataUtils.getXValue(dd, endIndex, SpecXUnit.index.toString(), newUnit);
				fromText.setText(MathUtils.getStrForNDecimal(from, bit));
				toText.setText(MathUtils.getStrForNDecimal(to, bit));
			}
			// Cleared only after both fields are rewritten, so later typing updates the indices
			// again.
			unitChange = false;
		}
	}
	
	@Override
	protected void okPressed() {
		try {
			// These parses only check that both fields hold a number; the values actually used are
			// the indices that modifyText keeps.
			Float.valueOf(fromText.getText().trim());
			Float.valueOf(toText.getText().trim());
		} catch (Exception e) { // 输入为空
			MessageDialog.openWarning(getShell(), getShell().getText(),
				Messages.AddIntegrationDialog_emptyInput);
			return ;
		}
		int pointNum = dd.getDataSize();
		// Both indices must lie in 0..size-1, for example 0..1023 for 1024 points. Otherwise a
		// warning is shown and the dialog stays open.
		if(startIndex < 0 || startIndex > pointNum-1 || endIndex <0 || endIndex > pointNum-1 ) {// 坐标不在原谱图数据范围内
			MessageDialog.openWarning(getShell(), getShell().getText(),
					Messages.AddIntegrationDialog_illegalInput);
				return ;
		}
		super.okPressed();
	}
	
	public int getStartIndex(){
		return startIndex;
	}

	public int getEndIndex(){
		return endIndex;
	}
}
