/*
 * Shows a modal dialog that asks for a file name and extension in the user shape library folder,
 * then writes the chosen shapes to that file. createDialogArea creates the library folder if
 * needed, collects the texts of the shapes whose indices DataCenter reports as current, and fills
 * in a suggested name. On OK, buttonPressed checks the name and refuses files that already exist.
 * It then passes the path, the constructor's data array, the indices and those texts to
 * ShapekitUtil.saveShapeFile before the base class closes the dialog.
 */
package com.solrotra.nmr.sequence.shapekit.dialog;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.sequence.shapekit.helper.DataCenter;
import com.solrotra.nmr.sequence.shapekit.language.Messages;
import com.solrotra.nmr.sequence.shapekit.util.ShapekitUtil;

import java.io.File;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 保存形状文件名的对话框
 * 
 *
 */
public class SaveShapeDialog  extends Dialog {

	private Text savedir;
	private Text fileNameText;
	private Combo typeCombo;
	private static String defaultSaveDir;

	private double[][] data;
	private List<Text> SelectedShape;

	private String[] selectShapes;

	public SaveShapeDialog(Shell parentShell, 
			               double[][] data,
			               List<Text> SelectedShape) {
		super(parentShell);

		this.data = data;
		this.SelectedShape = SelectedShape;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite topComp = new Composite(parent, SWT.NONE);
		topComp.setLayout(new GridLayout(3, false));
		topComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		new Label(topComp, SWT.NONE).setText(Messages.SaveDialog_DestinationDir + " : ");
		savedir = createText(topComp, SWT.READ_ONLY | SWT.BORDER);
		
		if (defaultSaveDir != null) {
			savedir.setText(defaultSaveDir);
		}
        
		// The folder is created on demand so that the read-only directory field shows the location
		// the save step will write into.
		File shapedir = new File(SystemPathManager.getDataPath(), 
        		"shapelib" + File.separator + "user");
        if (!shapedir.exists()) {
        	shapedir.mkdirs();
        }
        
        savedir.setText(shapedir.getAbsolutePath());
        
		new Label(topComp, SWT.NONE).setText(Messages.SaveDialog_FileName + " : ");
		fileNameText = createText(topComp, SWT.BORDER);
		fileNameText.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));

		// Each entry in nums is an index into SelectedShape; selectShapes keeps the matching texts
		// in the same order, and buttonPressed passes both arrays on together.
		int nums[] = DataCenter.getInstance().getCurrentShapeNum();
		selectShapes = new String[nums.length];
		for (int i = 0; i < nums.length; i++) {
			selectShapes[i] = SelectedShape.get(nums[i]).getText();
		}
		
		// 建议的形状文件名
		String filename = selectShapes[0].toLowerCase();
		filename = ShapekitUtil.getStandardShapeFileName();
		// Drops everything up to the first colon when that colon is not the first character, so
		// "lib:gauss" becomes "gauss".
		if (filename.indexOf(":") > 0) {
			filename = filename.substring(filename.indexOf(":") + 1);
		}
		// Removes only the first slash, and only when it is not the first character, so "sinc/3"
		// becomes "sinc3".
		if (filename.indexOf("/") > 0) {
			filename = filename.substring(0, filename.indexOf("/"))
					+ filename.substring(filename.indexOf("/") + 1);
		}
		fileNameText.setText(filename);
		GridData textGridData = new GridData();
		textGridData.horizontalAlignment = GridData.CENTER;
		// Gives the name field the preferred width of the directory field so the two fields line
		// up.
		textGridData.widthHint = savedir.computeSize(-1, -1).x;
		fileNameText.setLayoutData(textGridData);
		
		// .rf is preselected; the selected text is appended to the typed name when OK is pressed.
		typeCombo = new Combo(topComp, SWT.READ_ONLY);
		typeCombo.setItems(new String[] { ".rf", ".dec" }); //$NON-NLS-1$
		typeCombo.select(0);
		
		return parent;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Returning early after a warning keeps the dialog open.
		if (buttonId == IDialogConstants.OK_ID) {
			// 点击ok了
			String savepPath = savedir.getText();
			String textValue = fileNameText.getText().trim();

			// Empty names and names starting with a digit are refused before any extension is
			// added.
			if (!isValidString(textValue)) {
				MessageDialog.openWarning(getShell(), Messages.Toolbar_Save,
						Messages.SaveDialog_FileNameError);
				return;
			}

			// The extension comes from the combo, so a typed "gauss" with .dec selected becomes
			// "gauss.dec".
			textValue = textValue + typeCombo.getText();

			if (!textValue.endsWith(".rf") && !textValue.endsWith(".dec")) {
				MessageDialog.openWarning(null,Messages.ShapekitView_Warning,
						Messages.SaveDialog_MustEndWithRF);
				return;
			}
			String savePath = new File(savepPath, textValue).getPath();
			
			File file = new File(savePath);
			// An existing file is never overwritten; the user has to choose another name.
			if (file.exists()) {
				MessageDialog.openWarning(getShell(),  Messages.Toolbar_Save,Messages.SaveDialog_ExistInUIPath);
				return;
			}

			int nums[] = DataCenter.getInstance().getCurrentShapeNum();
			// Nothing is written when DataCenter has no current shape numbers, but the dialog
			// still closes as OK below.
			if (nums != null) {
				ShapekitUtil.saveShapeFile(savePath, data, nums, selectShapes);
			}
		}
		// Reached for OK after a save attempt and for every other button, so the base Dialog sets
		// the return code and closes.
		super.buttonPressed(buttonId);
	}

	/**
	 * 是否是有效的形状文件名
	 * @param str
	 * @return
	 */
	public boolean isValidString(String str) {
		if (str == null || str.isEmpty()) {
			return false;
		}
		// A non-empty name is valid when its first character is not a digit: "pulse1" passes,
		// "1pulse" fails.
		return !str.matches("^\\d.*");
	}
	
	/**
	 * 整理相位数据在(0,360]之间
	 * @param phase
	 */
	private void sortPhaseData(double phase[]) {
		// 确保其在(0,360]之间
		for (int i = 0; i < phase.length; i++) {
			// Shifts by whole turns until the value is in range, so -30 becomes 330, 720 becomes
			// 360 and 0 becomes 360.
			while (phase[i] <= 0 || phase[i] > 360) {
				if (phase[i] > 360) {
					phase[i] = phase[i] - 360;
				} else if (phase[i] <= 0) {
					phase[i] = phase[i] + 360;
				}
			}
		}
	}
	
	/**
	 * 把幅值归一化到100间
	 * @param amp
	 */
	private void sortAmpData(double[] amp) {
		// 归一化到100间
		double max = amp[0];
		for (int i = 0; i < amp.length; i++) {
			if (amp[i] > max) {
				max = amp[i];
			}
		}
		// Dividing by max/100 maps the largest value to 100; for example [2, 5] gives scale 0.05
		// and the result [40, 100].
		double scale = max / 100.0;
		for (int i = 0; i < amp.length; i++) {
			amp[i] = amp[i] / scale;
		}
	}
	
	@Override
	protected Point getInitialSize() {
		return super.getInitialSize();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.SaveDialog_Title);
	}

	/**
	 * Each text spans the two remaining columns of the three-column grid and takes any extra
	 * horizontal space.
	 */
	private Text createText(Composite parent, int type) {
		Text txt = new Text(parent, type);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		txt.setLayoutData(data);
		return txt;
	}
}
