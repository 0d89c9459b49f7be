/*
 * Collects the settings for integrating a whole folder of spectra in one run. These are a source
 * folder, an .xls export file, a segment spacing, a normalization value, an integration range and
 * a list of ranges to exclude, with ranges entered in ppm. Browse buttons fill the two path
 * fields. okPressed parses and checks every field in a fixed order and stops at the first bad one
 * with a warning, leaving the dialog open. Only after a successful OK do the getters hold a full,
 * checked set of values.
 */
package com.solrotra.nmr.analysis.integration.ui;

import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 批量积分对话框
 *
 */
public class BatchIntegrationDialog extends Dialog{

	/**
	 * Start then end in ppm, as typed; filled by okPressed.
	 */
	private float[] integralRange = null;
	/**
	 * One row per exclude line, each holding start and end; null when the exclude field is empty.
	 */
	private float[][] excludeRange = null;
	private float segmentSpacing = 0.0f;
	private float normalizedValue = 0.0f;
	/**
	 * Seeded from the constructor and shown in the source field. okPressed replaces it with
	 * whatever the field holds.
	 */
	private String sourceFolder = "";
	private String saveFile = "";
	
	private String title = "Batch Integration";
	private Text startText = null;
	private Text endText = null;
	private Text excludeText = null;
	private Text spacingText = null;
	private Text normalizeText = null;
	private Text sourceText = null;
	private Text saveText = null;
	
	public BatchIntegrationDialog(Shell parentShell, String folderPath) {
		super(parentShell);
		sourceFolder = folderPath;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
		newShell.setSize(600, 500);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		// Four columns: a label, a field spanning two columns, and a trailing button or unit
		// label. The blank labels further down keep the Start and End headings above their fields.
		composite.setLayout(new GridLayout(4, false));
		// 源路径
		SWTUtil.createLabel(composite, "Source Path", new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
		sourceText = SWTUtil.createText(composite, SWT.BORDER, sourceFolder, new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		Button sourceBtn = SWTUtil.createButton(composite, SWT.NONE, "...", new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		sourceBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(Display.getCurrent().getActiveShell());
				dialog.setFilterPath(NmrUser.wksRoot);
				// open returns null on cancel, and the field is then left as it was. okPressed
				// rereads the field in any case.
				sourceFolder = dialog.open();
				if(sourceFolder != null){
					sourceText.setText(sourceFolder);
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		// 保存文件
		SWTUtil.createLabel(composite, "Export Path", new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
		saveText = SWTUtil.createText(composite, SWT.BORDER, "", new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		Button saveBtn = SWTUtil.createButton(composite, SWT.NONE, "...", new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		saveBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(Display.getDefault().getActiveShell(), SWT.SAVE);
				// Only .xls files are offered. The suggested name carries a timestamp in
				// yyyy-MM-dd_HH-mm-ss form, so repeated exports get distinct names.
				fd.setFilterExtensions(new String[] { "*.xls" });
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
				fd.setFileName("Integration_" + sdf.format(new Date()));
				saveFile = fd.open();
				if(saveFile != null){
					saveText.setText(saveFile);
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		// 分段宽度
		SWTUtil.createLabel(composite, "Segment Spacing", new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
		spacingText = SWTUtil.createText(composite, SWT.BORDER, "0.01", new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// The verify listeners filter keystrokes, and okPressed still checks that the value parses
		// and is above zero.
		spacingText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		SWTUtil.createLabel(composite, "ppm", new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		// 归一化参考数
		SWTUtil.createLabel(composite, "Normalized Value", new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
		normalizeText = SWTUtil.createText(composite, SWT.BORDER, "200000", new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		normalizeText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		
		//空格占位
		SWTUtil.createLabel(composite, "", new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		SWTUtil.createLabel(composite, "", new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
		SWTUtil.createLabel(composite, "Start", new GridData(SWT.CENTER, SWT.FILL, true, false, 1, 1));
		SWTUtil.createLabel(composite, "End", new GridData(SWT.CENTER, SWT.FILL, true, false, 1, 1));
		// 积分范围
		SWTUtil.createLabel(composite, "", new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		SWTUtil.createLabel(composite, "Integration Range", new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
		startText = SWTUtil.createText(composite, SWT.BORDER, "", new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		startText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		endText = SWTUtil.createText(composite, SWT.BORDER, "", new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		endText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		SWTUtil.createLabel(composite, "ppm", new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		// 排除范围
		SWTUtil.createLabel(composite, "Exclude Range", new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
		// The initial text is a format sample, not numbers, so it must be replaced or cleared
		// before OK succeeds.
		excludeText = SWTUtil.createText(composite, SWT.V_SCROLL|SWT.MULTI|SWT.BORDER, "start1,end1\r\nstart2,end2\r\nstart3,end3", new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		SWTUtil.createLabel(composite, "ppm", new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));

		return composite;
	}
	
	@Override
	protected void okPressed() {
		try {
			// A parse failure and a non-positive value give the same warning; for example, an
			// empty field and "0" both fail.
			segmentSpacing = Float.valueOf(spacingText.getText());
		} catch (Exception e) {
			MessageDialog.openWarning(getShell(), getShell().getText(), "Segment spacing is invalid!");
			return ;
		}
		if(segmentSpacing <= 0){
			MessageDialog.openWarning(getShell(), getShell().getText(), "Segment spacing is invalid!");
			return ;
		}

		try {
			normalizedValue = Float.valueOf(normalizeText.getText());
		} catch (Exception e) {
			MessageDialog.openWarning(getShell(), getShell().getText(), "Normalized value is invalid!");
			return ;
		}
		if(normalizedValue <= 0){
			MessageDialog.openWarning(getShell(), getShell().getText(), "Normalized value is invalid!");
			return ;
		}
		
		try {
			integralRange = new float[2];
			// Both ends must parse, and an empty field throws and shows the range warning.
			integralRange[0] = Float.valueOf(startText.getText());
			integralRange[1] = Float.valueOf(endText.getText());
		} catch (Exception e) { // 输入为空
			MessageDialog.openWarning(getShell(), getShell().getText(),
					"Integration range is invalid!");
			return ;
		}
		try {
			String excludeStr = excludeText.getText();
			// Empty text leaves excludeRange null.
			excludeRange = null;
			if(!excludeStr.isEmpty()){
				// Lines are split on "\r\n", "\r" or "\n", and each must be "start,end"; fields after the
				// second comma are ignored. A line with no comma or a non-numeric value rejects
				// the whole list.
				String[] strArray = excludeStr.split("\r\n|\r|\n");
				int size = strArray.length;
				excludeRange = new float[size][2];
				for(int i=0; i<size; i++){
					// For example, "1.2,1.5\n4.0,4.3" gives {{1.2,1.5},{4.0,4.3}}. Spaces around
					// numbers are accepted because Float.valueOf trims them. A blank line between
					// entries fails to parse, while trailing newlines are dropped by split.
					String[] valueArray = strArray[i].split(",");
					excludeRange[i][0] = Float.valueOf(valueArray[0]);
					excludeRange[i][1] = Float.valueOf(valueArray[1]);
				}
			}
		} catch (Exception e) { // 输入格式错误
			MessageDialog.openWarning(getShell(), getShell().getText(),
					"Exclude range is invalid!");
			return ;
		}
		
		sourceFolder = sourceText.getText();
		// The source must exist on disk; File.exists also returns true for a plain file.
		if(sourceFolder == null || sourceFolder.isEmpty() || !new File(sourceFolder).exists()){
			MessageDialog.openWarning(getShell(), getShell().getText(),
					"Source path is invalid!");
			return ;
		}
		
		saveFile = saveText.getText();
		// The export path is checked only for being non-empty.
		if(saveFile == null || saveFile.isEmpty()){
			MessageDialog.openWarning(getShell(), getShell().getText(),
					"Export path is invalid!");
			return ;
		}
		// Reached only when every field has passed, so the getters below then hold checked values.
		super.okPressed();
	}
	
	public float[] getIntegralRange(){
		return integralRange;
	}
	
	public float[][] getExcludeRange(){
		return excludeRange;
	}
	
	public float getSegmentSpacing(){
		return segmentSpacing;
	}
	
	public float getNormalizedValue(){
		return normalizedValue;
	}
	
	public String getSaveFile(){
		return saveFile;
	}
	
	public String getSourceFolder(){
		return sourceFolder;
	}
	
}
