/*
 * Shows the remaining acquisition time as an icon and a text label in a workbench toolbar or
 * status area. createControl chooses a ribbon or plain layout from the parent's "model" data,
 * builds both labels into the given composite and writes a "00:00:00" starting text. updateStatus
 * later rewrites that text from an AcquireInfoParam. The labels and the ribbon flag are static and
 * shared by every instance, so the object from getInstance updates the labels built by the latest
 * createControl call. No mouse handling is attached here.
 */
package com.solrotra.nmr.expmanage.status;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.consolecomm.params.AcquireInfoParam;
import com.solrotra.nmr.expmanage.language.Messages;
import com.solrotra.nmr.expmanage.util.ExpmanagerUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.slf4j.Logger;

public class ExpResidualStatus extends
		WorkbenchWindowControlContribution{
	private Logger logger = LoggerFactory.getLogger(ExpResidualStatus.class);
	private static ExpResidualStatus expResidualStatusItem = null;
	private static Label controlText = null;
	private static Label controlImage = null;

	/**
	 * Set in createControl before the layout is built; read by createRibbonLayout for the icon
	 * size and by both text builders to skip padding in ribbon mode.
	 */
	private static boolean isRibbonMode = false;
	

	public static ExpResidualStatus getInstance() {
		if (expResidualStatusItem == null) {
			expResidualStatusItem = new ExpResidualStatus();
		}
		return expResidualStatusItem;
	}

	protected int computeWidth(Control control) {
		
		return super.computeWidth(control);
	}
	
	
	protected Control createControl(Composite parent) {
		parent.getParent().setRedraw(true);
		boolean isRibbonMode = "ribbon".equals(parent.getData("model"));
		ExpResidualStatus.isRibbonMode = isRibbonMode;
		if(isRibbonMode){
			createRibbonLayout(parent);
		}else{
			createEclipseLayout(parent);
		}
		
		String text =  Messages.ExpResidualStatus_text_residual + Messages.Colon + " 00:00:00 ";
		// The plain layout pads the text with spaces to at least 20 characters; a 17-character
		// text gains 3 spaces.
		if(!isRibbonMode && text.length() < 20) {
			int diffNum = 20 - text.length();
			StringBuffer sb = new StringBuffer("");
			while(diffNum > 0) {
				sb.append(" ");
				diffNum--;
			}
			text += sb.toString();
		}
		controlText.setText(text);
		return parent;
	}
	
	public void updateStatus(AcquireInfoParam acquInfo){
		// acquInfo must be non-null, because its residualScanTime is formatted before the label is
		// checked.
		String showtime = ExpmanagerUtil.getResidualTime(acquInfo.residualScanTime);
		String textValue;
		if(controlText != null && controlText.isDisposed() == false) {
			
			// Unlike the starting text, no space is inserted after the colon; the same
			// 20-character padding rule follows.
			textValue = Messages.ExpResidualStatus_text_residual + Messages.Colon + showtime + " ";
			if(!isRibbonMode && textValue.length() < 20) {
				int diffNum = 20 - textValue.length();
				StringBuffer sb = new StringBuffer("");
				while(diffNum > 0) {
					sb.append(" ");
					diffNum--;
				}
				textValue += sb.toString();
			}
			controlText.setText(textValue);
		} else {
			logger.warn("the exp residual status composite is null or disposed!");	
		}
		
	}
	
	
	public void dispose(){
		super.dispose();
	}
	
	private void createRibbonLayout(Composite parent){
		/**
		 *trigger   control container
		 */
		GridLayout layout = new GridLayout(2, false);
		// Ribbon cells are 2 pixels apart and the container gets the shared ribbon gray
		// background.
		layout.horizontalSpacing = ExpDequeConst.RIBBON_SPACING;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginRight = 0;
		layout.marginLeft = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);
		parent.setBackground(ResourcesBuffer.getColor(ExpDequeConst.RIBBON_BG,ExpDequeConst.RIBBON_BG,ExpDequeConst.RIBBON_BG));
		/**
		 *trigger  control image
		 */
		GridData imageData = new GridData(SWT.CENTER,SWT.CENTER, false, true, 1, 1);
		imageData.widthHint = ExpDequeConst.RIBBON_ICON_SIZE; // 图片宽度
		imageData.heightHint = ExpDequeConst.RIBBON_ICON_SIZE; // 图片高度
		controlImage = new Label(parent, SWT.NONE);
		controlImage.setLayoutData(imageData);
		//使用导入资源的方式设置图
		int size = isRibbonMode? ExpDequeConst.RIBBON_ICON_SIZE : 0;
		controlImage.setImage(ExpStatusImageUtil.loadStatusImage(
				ExpDequeConst.STATUS_ICON_DIR + File.separator
				+ ExpDequeConst.STATUS_ICON_RESIDUAL, size, size));
	
		
		/**
		 *trigger   control text
		 */
		GridData textData = new GridData(SWT.LEFT,SWT.CENTER, true, true, 1, 1);
		controlText = new Label(parent, SWT.NONE);
		controlText.setLayoutData(textData);
		// The ribbon text keeps the label's current font style but takes the fixed ribbon face and
		// 12-point height, then gets the ribbon text color.
		FontData[] fontData = controlText.getFont().getFontData();
		if(fontData.length > 0) {
			fontData[0].setName(ExpDequeConst.RIBBON_FONT_NAME);
			fontData[0].setHeight(ExpDequeConst.RIBBON_FONT_SIZE);
		}
		controlText.setFont(ResourcesBuffer.getFont(fontData[0].getName(), fontData[0].getHeight(), fontData[0].getStyle()));
		controlText.setForeground(ResourcesBuffer.getColor(ExpDequeConst.RIBBON_TEXT_R,ExpDequeConst.RIBBON_TEXT_G,ExpDequeConst.RIBBON_TEXT_B));
	}
	
	private void createEclipseLayout(Composite parent){
		/**
		 *trigger   control container
		 */
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginRight = 0;
		layout.marginLeft = 0;
		layout.marginHeight = 1;
		parent.setLayout(layout);
		/**
		 *trigger  control image
		 */
		GridData imageData = new GridData(SWT.FILL,SWT.FILL, true, true, 1, 1);
		// The plain layout fixes both the icon height and width at 20, and gives the text the same
		// height hint.
		imageData.heightHint=ExpDequeConst.ECLIPSE_ICON_SIZE;  //图片高度
		imageData.widthHint=ExpDequeConst.ECLIPSE_ICON_SIZE;   //图片宽度
		controlImage = new Label(parent, SWT.NONE);
		controlImage.setLayoutData(imageData);
		//使用导入资源的方式设置图
		controlImage.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.expmanage",
				ExpDequeConst.STATUS_ICON_DIR + File.separator
				+ ExpDequeConst.STATUS_ICON_RESIDUAL));
	
		/**
		 *trigger   control text
		 */
		GridData textData = new GridData(SWT.FILL,SWT.FILL, true, true, 1, 1);
		textData.heightHint = ExpDequeConst.ECLIPSE_ICON_SIZE;   //文本高度
		controlText = new Label(parent, SWT.NONE);
		controlText.setLayoutData(textData);
	}
}
