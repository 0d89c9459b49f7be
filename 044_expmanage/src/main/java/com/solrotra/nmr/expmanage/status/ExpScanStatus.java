/*
 * Shows the current scan number against the total as an icon and a text label in a workbench
 * toolbar or status area. createControl picks a ribbon or plain layout from the parent's "model"
 * data and fills the given composite with both labels. It writes a "0/0" starting text and makes a
 * double-click on either label open and activate the running experiment through ExpAcquManage.
 * updateStatus rewrites the count and sets the tooltip to the experiment path. The labels and the
 * ribbon flag are static, so the getInstance object shares the labels built by the latest
 * createControl call.
 */
package com.solrotra.nmr.expmanage.status;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.consolecomm.params.AcquireInfoParam;
import com.solrotra.nmr.expmanage.exp.ExpAcquManage;
import com.solrotra.nmr.expmanage.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.slf4j.Logger;

public class ExpScanStatus extends
		WorkbenchWindowControlContribution{
	private Logger logger = LoggerFactory.getLogger(ExpScanStatus.class);
	private static ExpScanStatus expScanStatusItem = null;
	private static Label controlText = null;
	private static Label controlImage = null;
	private static boolean isDispose = false;

	private static boolean isRibbonMode = false;
	

	public static ExpScanStatus getInstance() {
		if (expScanStatusItem == null) {
			expScanStatusItem = new ExpScanStatus();
		}
		return expScanStatusItem;
	}

	protected int computeWidth(Control control) {
		
		return super.computeWidth(control);
	}
	
	
	protected Control createControl(Composite parent) {
		parent.getParent().setRedraw(true);
		// Any "model" value other than "ribbon", including none, selects the plain layout.
		boolean isRibbonMode = "ribbon".equals(parent.getData("model"));
		ExpScanStatus.isRibbonMode = isRibbonMode;
		if(isRibbonMode){
			createRibbonLayout(parent);
		}else{
			createEclipseLayout(parent);
		}
		
		
		
		String text =  Messages.ExpScanStatus_scan + Messages.Colon + " 0/0 ";
		// Plain-layout text is padded with spaces to at least 22 characters; a 15-character text
		// gains 7 spaces.
		if(!isRibbonMode && text.length() < 22) {
			int diffNum = 22 - text.length();
			StringBuffer sb = new StringBuffer("");
			while(diffNum > 0) {
				sb.append(" ");
				diffNum--;
			}
			text += sb.toString();
		}
		controlText.setText(text);
		// Only the icon and the text react, and only to double-clicks; unlike the queue item, the
		// parent composite gets no listener.
		controlImage.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				ExpAcquManage.getInstance().openAndActivateRunningExp();
			}
		});
		controlText.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				ExpAcquManage.getInstance().openAndActivateRunningExp();
			}
		});
		// The given composite is filled directly and returned as the contribution's control.
		return parent;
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
				+ ExpDequeConst.STATUS_ICON_SCAN, size, size));
	
		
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
		// In the plain layout the icon is held at 20 by 20 and the text at a height of 20.
		imageData.heightHint=ExpDequeConst.ECLIPSE_ICON_SIZE;  //图片高度
		imageData.widthHint=ExpDequeConst.ECLIPSE_ICON_SIZE;   //图片宽度
		controlImage = new Label(parent, SWT.NONE);
		controlImage.setLayoutData(imageData);
		//使用导入资源的方式设置图
		controlImage.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.expmanage",
				ExpDequeConst.STATUS_ICON_DIR + File.separator
				+ ExpDequeConst.STATUS_ICON_SCAN));
	
		/**
		 *trigger   control text
		 */
		GridData textData = new GridData(SWT.FILL,SWT.FILL, true, true, 1, 1);
		textData.heightHint=ExpDequeConst.ECLIPSE_ICON_SIZE;  //文本高度
		controlText = new Label(parent, SWT.NONE);
		controlText.setLayoutData(textData);
	}
	
	public void updateStatus(AcquireInfoParam acquInfo){
		
		String textValue;
		// A null acquInfo, a missing label or a disposed label each lead to the warning and leave
		// the text unchanged.
		if(controlText != null && controlText.isDisposed() == false && acquInfo != null) {
			
			// For scan 3 of 16 the count part reads "3/16 " before padding; unlike the starting
			// text, no space is inserted after the colon.
			textValue = Messages.ExpScanStatus_scan + Messages.Colon + acquInfo.currScanNo + "/" +acquInfo.totalScanNum + " ";
			if(!isRibbonMode && textValue.length() <22) {
				int diffNum = 22 - textValue.length();
				StringBuffer sb = new StringBuffer("");
				while(diffNum > 0) {
					sb.append(" ");
					diffNum--;
				}
				textValue += sb.toString();
			}
			controlText.setText(textValue);
			// String.split takes a regex, so the pipe is escaped; the tooltip is the part of
			// expPath before the first '|', or the whole path when it has none.
			controlText.setToolTipText(acquInfo.expPath.split("\\|")[0]);
		} else {
			logger.warn("the exp scan status composite is null or disposed!");	
		}
		
	}
	
	
	public void dispose(){
		super.dispose();
	}
}
