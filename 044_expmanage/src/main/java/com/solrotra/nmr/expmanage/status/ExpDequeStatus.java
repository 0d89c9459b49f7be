/*
 * Shows the experiment queue count as an icon and a text label in a workbench toolbar or status
 * area, and opens the queue view on double-click. createControl reads the parent's "model" data to
 * pick a ribbon or a plain layout. It builds both labels into the given composite, sets the
 * starting "0/0" text and attaches the double-click listeners. The labels and the ribbon flag are
 * static, so updateStatus, usually reached through getInstance, writes to the labels built by the
 * latest createControl call. Before createControl has run, or once the label is disposed,
 * updateStatus only logs a warning.
 */
package com.solrotra.nmr.expmanage.status;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.expmanage.language.Messages;
import com.solrotra.nmr.expmanage.view.ExpDequeViewUtil;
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

public class ExpDequeStatus extends WorkbenchWindowControlContribution {
	private Logger logger = LoggerFactory.getLogger(ExpDequeStatus.class);

	/**
	 * Set only by getInstance; createControl never assigns it, so it may be a different object
	 * from the one whose createControl built the shared labels.
	 */
	private static ExpDequeStatus nMRExpStatusItem = null;
	private static Label controlText = null;
	private static Label controlImage = null;
	/**
	 * Written by createControl before either layout method runs; createRibbonLayout reads it for
	 * the icon size and updateStatus reads it to decide on padding.
	 */
	private static boolean isRibbonMode = false;

	public static ExpDequeStatus getInstance() {
		if (nMRExpStatusItem == null) {
			nMRExpStatusItem = new ExpDequeStatus();
		}
		return nMRExpStatusItem;
	}
	/**
	 * @see WorkbenchWindowControlContribution#computeWidth(Control)
	 */
	protected int computeWidth(Control control) {
		
		return super.computeWidth(control);
	}
	
	protected Control createControl(Composite parent) {
		parent.getParent().setRedraw(true);
		// Any "model" value other than "ribbon", including none, selects the plain layout.
		boolean isRibbonMode = "ribbon".equals(parent.getData("model"));
		ExpDequeStatus.isRibbonMode = isRibbonMode;
		if(isRibbonMode){
			createRibbonLayout(parent);
		}else{
			createEclipseLayout(parent);
		}
		String text = Messages.ExpDequeStatus_init_expriment + Messages.Colon + " 0/0 ";
		// Outside ribbon mode the text is right-padded with spaces to at least 19 characters; a
		// 14-character text gains 5 spaces, while a text of 19 or more is left as it is.
		if(!isRibbonMode && text.length() < 19) {
			int diffNum = 19 - text.length();
			StringBuffer sb = new StringBuffer("");
			while(diffNum > 0) {
				sb.append(" ");
				diffNum--;
			}
			text += sb.toString();
		}
		controlText.setText(text);
		// Double-clicking the icon, the text or any free area of the parent opens the queue view;
		// single clicks do nothing.
		controlImage.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				ExpDequeViewUtil.showExpDequeView();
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
				ExpDequeViewUtil.showExpDequeView();
			}
		});
		
		
		
		parent.addMouseListener(new MouseListener(){

			@Override
			public void mouseDoubleClick(MouseEvent event) {
				ExpDequeViewUtil.showExpDequeView();
			}

			@Override
			public void mouseDown(MouseEvent event) {
				
			}

			@Override
			public void mouseUp(MouseEvent event) {
				
			}
			
		});
		
		
		
		// The contribution lays out the composite it is given instead of wrapping it in a new one,
		// so the returned control is the parent itself.
		return parent;
	}
	
	private void createRibbonLayout(Composite parent){
		/**
		 *trigger   control container
		 */
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 2;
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
				+ ExpDequeConst.STATUS_ICON_EXPDEQUE, size, size));
	
		
		/**
		 *trigger   control text
		 */
		GridData textData = new GridData(SWT.LEFT,SWT.CENTER, true, true, 1, 1);
		controlText = new Label(parent, SWT.NONE);
		controlText.setLayoutData(textData);
		// Changes the first font data entry to the ribbon face and size, then takes the shared
		// font of that face, size and style.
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
		// Only a width hint is given here, so the image label fills its cell vertically.
		imageData.widthHint=ExpDequeConst.ECLIPSE_ICON_SIZE;  //图片宽度
		controlImage = new Label(parent, SWT.NONE);
		controlImage.setLayoutData(imageData);
		//使用导入资源的方式设置图
		controlImage.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.expmanage",
				ExpDequeConst.STATUS_ICON_DIR + File.separator
						+ ExpDequeConst.STATUS_ICON_EXPDEQUE));
		/**
		 *trigger   control text
		 */
		GridData textData = new GridData(SWT.FILL,SWT.FILL, true, true, 1, 1);
		controlText = new Label(parent, SWT.NONE);
		controlText.setLayoutData(textData);
	}
	
	/**
	 * A non-zero size always shows position 1 of size; for size 5 the text ends in " 1/5 " and is
	 * padded like the starting text. A size of 0 gives the "0/0" form without surrounding spaces
	 * or padding.
	 */
	public void updateStatus(int size){
		String textValue = null;
		if(controlText != null && controlText.isDisposed() == false) {
			textValue = Messages.ExpDequeStatus_init_expriment + Messages.Colon  + "0/0";
			if(size != 0) {
				textValue = Messages.ExpDequeStatus_init_expriment + Messages.Colon + " 1/" + size + " ";
				if(!isRibbonMode && textValue.length() < 19) {
					int diffNum = 19 - textValue.length();
					StringBuffer sb = new StringBuffer("");
					while(diffNum > 0) {
						sb.append(" ");
						diffNum--;
					}
					textValue += sb.toString();
				}
				controlText.setText(textValue);
			} else {
				controlText.setText(textValue);
			}
		} else {
			logger.warn("the exp deque status button is null or disposed!");	
		}

	}
	
	public void dispose(){
		super.dispose();
	}
}
