/*
 * Builds the automatic print settings tab, where each widget change is written straight to the
 * stored print settings through AutomationDBUtil.updateAutoPrintInfo under a fixed key. The
 * constructor loads the stored record first, then builds the widgets, and init() copies the record
 * into them once every widget and listener exists. The export format decides which of two settings
 * groups is shown: vector settings (accuracy and line widths) for PDF and SVG, or raster settings
 * (DPI and colour) for the image formats. A mouse-move listener on every control in the tab folder
 * records the last operator activity time.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.database.H2.bean.automation.AutoPrint;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class AutoPrintConfig extends ConfigTabItem {
	private Logger logger = LoggerFactory.getLogger(AccountConfigTablem.class);
	private Logger autoLog = LoggerFactory.getLogger("automation");
	private static List<String> configTreePath = new ArrayList<>(Arrays.asList(
			Messages.AutomationPrefDialogMenu_automation,
			Messages.AutoPrintConfig_Print
			));

	public static List<String> getConfigTreePath() {
		return configTreePath ;
	}
	
	private String title;
	private CommonStruct.Dimension dim = CommonStruct.Dimension.DIM_1;
	private int pointNum = 0;
	
	private Button enableAutoPrintBtn;
	private Combo formatCom = null;

	//PDF/SVG
	private float [] accuracyValue = {1.0f,0.1f,0.05f,0.02f};
	private float [] lineWidthValue = {1.0f,0.5f,0.3f,0.1f};
	private Combo accuracyCombo = null;
	private Text lineWidthText = null;
	private Text lineWidth2DText = null;
	/**
	 * Index into accuracyValue and lineWidthValue; set to 1 during construction, which picks
	 * accuracy 0.1 and line width 0.5.
	 */
	private int resStyle = -1;
	private float lineWidth = 1.0f;

	//PNG image
	private boolean isGray = false;
	
	/**
	 * Stored settings loaded once in the constructor; when null, init() changes nothing and the
	 * widgets keep their built-in defaults.
	 */
	private AutoPrint autoPrint = null;
	private Combo dpiCombo = null;
	private Button rgbBtn = null;
	private Button grayBtn = null;
	
	private Group pdfGroup = null;
	private Group imageGroup = null;
	
	public AutoPrintConfig(CTabFolder mainTabFolder, int style) {
		super(mainTabFolder, style);
		
		// Must be loaded before the widgets are built, because createUpAndDownSampleTableItem ends
		// by calling init(), which reads this record.
		autoPrint = AutomationDBUtil.getAutoPrintInfo();
		
		createUpAndDownSampleTableItem(mainTabFolder);
		
	}
	
	/**
	 * Lays out a two-column grid: the enable checkbox spans both columns, then the format label
	 * and combo, then the vector and raster groups, each spanning two columns.
	 */
	private void createUpAndDownSampleTableItem(CTabFolder mainTabFolder) {
		
		Composite comp = new Composite(mainTabFolder, SWT.NONE);
		
		GridLayout gropLayout = new GridLayout(2, false);
		gropLayout.marginHeight = 5;
		gropLayout.marginWidth = 5;
		gropLayout.horizontalSpacing = 5;
		gropLayout.verticalSpacing = 5;
		comp.setLayout(gropLayout);
		
		enableAutoPrintBtn = new Button(comp, SWT.CHECK);
		enableAutoPrintBtn.setText(Messages.AutoPrintConfig_enable_autoprint);
		
		boolean useUpAndDownMaterialsMode = AutomationConfig.GetInstance().isExtLoadingSampleMode();
		enableAutoPrintBtn.setSelection(useUpAndDownMaterialsMode);
		enableAutoPrintBtn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
		enableAutoPrintBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean isEnable = enableAutoPrintBtn.getSelection();
				
				// Enabling is refused below Windows 10: the box is cleared and nothing is written.
				// Disabling is always written.
				if(isEnable && !Utils.isWindows10OrHigher()) {
					MessageDialog.openWarning(null, "Warning", Messages.AutoPrintConfig_autoprint_support_win10_Or_later_version);
					enableAutoPrintBtn.setSelection(false);
					return ;
				}
				
				AutomationDBUtil.updateAutoPrintInfo("Enable", String.valueOf(isEnable));
			}
		});
		
		Label formatLabel = new Label(comp, SWT.NONE);
		formatLabel.setText(Messages.AutoPrintConfig_export_fromat);
		formatLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		
		formatCom = new Combo(comp, SWT.BORDER|SWT.DROP_DOWN|SWT.READ_ONLY);
		formatCom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formatCom.setItems(new String [] {"PDF", "SVG", "PNG(*.png)", "JPEG(*.jpeg)", "BMP(*.bmp)"});
		formatCom.select(0);
		formatCom.setText(String.valueOf(AutomationConfig.GetInstance().getInitPositionOfAutosampler()));
		formatCom.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				String exportType = formatCom.getText();
				AutomationDBUtil.updateAutoPrintInfo("ExportType", exportType);
				
				// PDF and SVG share the vector group; every other entry (PNG, JPEG, BMP) shows the
				// raster group instead.
				if(exportType.equals("PDF") || exportType.equals("SVG")) {
					SWTUtil.setVisible(imageGroup, false, new boolean[]{true});
					SWTUtil.setVisible(pdfGroup, true, new boolean[]{true});
				}else {
					SWTUtil.setVisible(imageGroup, true, new boolean[]{true});
					SWTUtil.setVisible(pdfGroup, false, new boolean[]{true});
				}
				
			}
		});

		
		
		pdfGroup = new Group(comp, SWT.NONE);
		pdfGroup.setText("Settings");
		// Both groups use a three-column grid of caption, input and unit label, so rows without a
		// unit still need a filler label.
		GridData expSizeData = new GridData(SWT.FILL,SWT.FILL,false,false,2,1);
		pdfGroup.setLayoutData(expSizeData);
		GridLayout expSizeLayout = new GridLayout(3,false);
		expSizeLayout.marginHeight = 5;
		expSizeLayout.marginWidth = 10;
		expSizeLayout.horizontalSpacing = 5;
		expSizeLayout.verticalSpacing = 5;
		pdfGroup.setLayout(expSizeLayout);

		Label accuracyLabel = new Label(pdfGroup, SWT.NONE);
		accuracyLabel.setText(Messages.AutoPrintConfig_16);
		accuracyLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		
		accuracyCombo = new Combo(pdfGroup, SWT.READ_ONLY);
		accuracyCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		for(float value: accuracyValue) {
			accuracyCombo.add(String.valueOf(value));
		}
		resStyle = 1;
		// The default is selected before the modify listener is attached, so it writes nothing to
		// the database; the listener also uses lineWidthText, which is only created further down.
		accuracyCombo.select(resStyle);
		accuracyCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Copies the paired default width into the 1D field, for example choosing 0.05
				// (index 2) sets it to 0.3. That setText also fires the 1D field's own listener,
				// which writes lineWidth1, in addition to the pointsAccuracy and lineWidth keys
				// written here.
				int index = accuracyCombo.getSelectionIndex();
				lineWidthText.setText(String.valueOf(lineWidthValue[index]));
				
				String accuracy = accuracyCombo.getText();
				String lineWidth = lineWidthText.getText();
				
				AutomationDBUtil.updateAutoPrintInfo("pointsAccuracy", accuracy);
				AutomationDBUtil.updateAutoPrintInfo("lineWidth", lineWidth);
				
			}
		});
		
		
		new Label(pdfGroup, SWT.NONE).setText("(pixel/point)");
		
		
		new Label(pdfGroup, SWT.NONE).setText(Messages.AutoPrintConfig_line_width_1d);
		// dim keeps its initial DIM_1 in this class, so this returns lineWidthValue[1], which is
		// 0.5.
		lineWidth = getDefaultLineWidth(resStyle);
		lineWidthText = new Text(pdfGroup, SWT.NONE);
		lineWidthText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// The initial text is set before the modify listener is attached, so building the tab does
		// not write lineWidth1.
		lineWidthText.setText(String.valueOf(lineWidth));
		lineWidthText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		lineWidthText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String lineWidth = lineWidthText.getText();
				AutomationDBUtil.updateAutoPrintInfo("lineWidth1", lineWidth);
			}
		});
		
		
		new Label(pdfGroup, SWT.NONE).setText("(pixel)");
		
		
		new Label(pdfGroup, SWT.NONE).setText(Messages.AutoPrintConfig_line_width_2d);
		lineWidth2DText = new Text(pdfGroup, SWT.NONE);
		lineWidth2DText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Starts from the same default width as the 1D field.
		lineWidth2DText.setText(String.valueOf(lineWidth));
		lineWidth2DText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		lineWidth2DText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String lineWidth = lineWidth2DText.getText();
				AutomationDBUtil.updateAutoPrintInfo("lineWidth2", lineWidth);
			}
		});
		
		
		new Label(pdfGroup, SWT.NONE).setText("(pixel)");
		
		
		
		
		////dpi & color
		imageGroup = new Group(comp, SWT.NONE);
		imageGroup.setText("Settings");
		GridData imageData = new GridData(SWT.FILL,SWT.CENTER,false,false,2,1);
		imageGroup.setLayoutData(imageData);
		GridLayout imageLayout = new GridLayout(3,false);
		imageLayout.marginHeight = 5;
		imageLayout.marginWidth = 10;
		imageLayout.horizontalSpacing = 5;
		imageLayout.verticalSpacing = 5;
		imageGroup.setLayout(imageLayout);


		new Label(imageGroup, SWT.NONE).setText(Messages.AutoPrintConfig_image_dpi + ":");
		
		dpiCombo = new Combo(imageGroup, SWT.READ_ONLY);
		dpiCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		dpiCombo.setItems(new String[] {"120", "360", "600", "1200"});
		dpiCombo.select(0);
		dpiCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String dpi = dpiCombo.getText();
				AutomationDBUtil.updateAutoPrintInfo("dpi", dpi);
			}
		});

		// Fills the third grid column so the colour row starts on a new line.
		new Label(imageGroup, SWT.NONE);

		new Label(imageGroup, SWT.NONE).setText(Messages.AutoPrintConfig_image_color + ":");
		Group childCom = new Group(imageGroup, SWT.NONE);
		childCom.setLayout(new GridLayout(2, false));
		childCom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Radio buttons sharing childCom exclude each other, so a click fires a selection event on
		// both the newly selected button and the deselected one. Both listeners work out the same
		// isGray value and write the same colour.
		rgbBtn = SWTUtil.createButton(childCom, SWT.RADIO, "RGB", new GridData());
		rgbBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				isGray = !button.getSelection();
				
				AutomationDBUtil.updateAutoPrintInfo("imageColor", isGray ? "Gray" : "RGB");
			}
		});
		grayBtn = SWTUtil.createButton(childCom, SWT.RADIO, "Gray", new GridData());
		grayBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				isGray = button.getSelection();
				
				AutomationDBUtil.updateAutoPrintInfo("imageColor", isGray ? "Gray" : "RGB");
			}
		});

		new Label(comp, SWT.NONE);
		// Runs after every widget and listener exists, so the stored values are shown and the
		// matching settings group is visible.
		init();
		
		setControl(comp);
				
		// Walks the whole tab folder, not only this tab's composite, so moving the mouse over any
		// control already in the folder updates the activity time.
		addMouseListenerToAllChildren(mainTabFolder, new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
				
			}
		});
		
	}
	
	/**
	 * Text.setText fires modify listeners, so the stored line widths are written back under
	 * lineWidth1 and lineWidth2. Setting them after the accuracy means the stored widths replace
	 * any default the accuracy listener may write into the 1D field.
	 */
	private void init() {
		if(autoPrint != null) {
			enableAutoPrintBtn.setSelection(autoPrint.isEnable());
			
			
			String exportType = autoPrint.getExportType();
			formatCom.setText(exportType);
			if(exportType.equals("PDF") || exportType.equals("SVG")) {
				SWTUtil.setVisible(imageGroup, false, new boolean[]{true});
				SWTUtil.setVisible(pdfGroup, true, new boolean[]{true});
			}else {
				SWTUtil.setVisible(imageGroup, true, new boolean[]{true});
				SWTUtil.setVisible(pdfGroup, false, new boolean[]{true});
			}
			
			accuracyCombo.setText(autoPrint.getPointsAccuracy());
			lineWidthText.setText(autoPrint.getLineWidth1());
			lineWidth2DText.setText(autoPrint.getLineWidth2());
			dpiCombo.setText(autoPrint.getDpi());
			String imageColor = autoPrint.getImageColor();
			// Any value other than exactly "RGB" selects Gray.
			if(imageColor.equals("RGB")) {
				rgbBtn.setSelection(true);
			}else {
				grayBtn.setSelection(true);
			}
			
			
		}
	}
	
	/**
	 * For 1D data, returns the width paired with the accuracy index. For other dimensions, PDF
	 * gets 0.5, and SVG gets more width as the point count grows: for example, 3,000,000 points
	 * exceeds 2048*1024 (2,097,152) but not 4096*1024 (4,194,304), so the width is 2.0. Any other
	 * title gets 1.0.
	 */
	private float getDefaultLineWidth(int resStyle) {
		if(dim == CommonStruct.Dimension.DIM_1) {
			return lineWidthValue[resStyle];
		} else if(title.equals("PDF")) {
			return 0.5f;
		} else if(title.equals("SVG")) {
			if(pointNum <= 1024 * 1024) { //1k * 1k
				return 0.5f;
			} else if(pointNum <= 2048 * 1024) { //2k * 1k
				return 1.0f;
			} else if(pointNum <= 4096 * 1024) { //2k * 2k
				return 2.0f;
			} else if(pointNum <= 4096 * 4096) { //4k * 4k
				return 3.0f;
			} else {
				return 4.0f;
			}
		}
		return 1.0f;
		
	}

	/**
	 * Recurses depth-first into every nested Composite and skips controls that are already
	 * disposed.
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener) {
		for(Control child : comp.getChildren()) {
			if(child.isDisposed()) {
				continue;
			}
			
			child.addMouseMoveListener(mouseMoveListener);
			
			if(child instanceof Composite) {
				addMouseListenerToAllChildren((Composite)child, mouseMoveListener);
			}
			
		}
	}

}
