/*
 * Opens a stacked-layout dialog for one-dimension processed data shown as several diagrams.
 * performExecute requires support for PROC/DIM_1, an active graphical editor and at least two
 * DiagContainer children. createComposite then reads the current x offset from the workspace
 * layout manager and an upper limit from calXOffsetMax, and opens SLDialog. The dialog stays open
 * while values are applied. Each accepted value is written to the layout manager, and then the
 * workspace layout style is switched to DPUI.STACK.
 */
package com.solrotra.nmr.process.diagram.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.layout.DPUI;
import com.solrotra.nmr.process.common.editor.layout.LayoutUtils;
import com.solrotra.nmr.process.common.editor.layout.WSContainerLayout;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.others.Messages;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class SLayoutHandler extends LayoutHandler {
	@Override
	public void performExecute(ExecutionEvent event) {
		// Returns without a warning when support rejects the data, unlike the missing-editor and
		// single-container cases below.
		if (!support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[] {CommonStruct.Dimension.DIM_1})) {
			return;
		}
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		if (editor == null) {
			NmrDPLog.doubleProWarn(Messages.PartialZoominHandler_switchFidSpec);
			return;
		}
		WorkspaceContainer workspaceContainer = editor.getWorkspaceContainer();
		List<DiagContainer> diagContainers = workspaceContainer.getChildren(DiagContainer.class);
		// A null or empty child list ends the command silently. A single container gets a warning
		// because an offset between stacked diagrams needs at least two of them.
		if (diagContainers == null || diagContainers.isEmpty()) {
			return;
		}
		else if (diagContainers.size() == 1) {//只有一个数据
			NmrDPLog.doubleProWarn(Messages.LayoutHandler_onlySupportArray);
			return;
		}
		else {//有多个数据
			createComposite(event);
		}
	}
	
	@Override
	protected int getLayoutStyle() {
		return 2;
	}
	
	/**
	 * The dialog starts at the current offset and accepts values up to the limit from
	 * calXOffsetMax.
	 */
	private void createComposite(ExecutionEvent event) {
		DiagCommonEditor activePage = DPUtils.getActiveGraphicalEditor();
		if (activePage != null) {
			Shell slShell = Display.getCurrent().getActiveShell();
			// The cast assumes the active graphical editor is a DiagEditorPage; any other editor
			// type raises ClassCastException here.
			DiagEditorPage fep = (DiagEditorPage)activePage;
			WorkspaceContainer workspaceContainer = fep.getWorkspaceContainer();
			// The spinner starts at the offset currently in effect, so reopening the dialog shows
			// the last applied value.
			int oldOffsetx = workspaceContainer.getLayoutManager().getOffsetX();
			int xMax = calXOffsetMax();
			SLDialog sld = new SLDialog(slShell, fep, oldOffsetx, xMax);
			sld.open();
		}
		
	}
	
	/**
	 * Limits the offset so all gaps between visible diagrams fit in four fifths of the workspace
	 * width. Example: width 1000 with 5 visible diagrams gives 1000 * 0.8 / 4 = 200. With one
	 * visible diagram the double division by 0 is infinite, and the int cast yields
	 * Integer.MAX_VALUE.
	 */
	private int calXOffsetMax() {
		DiagCommonEditor activePage = DPUtils.getActiveGraphicalEditor();
		Rectangle wsLayout = activePage.getWorkspaceContainer().getLayout();
		int count = LayoutUtils.getVisibleDiagContainerCount(activePage.getDiagContainers());
		return (int)(wsLayout.width * 4.0/5.0 / (count - 1));
	}
	
	/**
	 * Dialog with one pixel-offset spinner; initValue seeds it and xMax bounds what Apply or Enter
	 * will accept.
	 */
	class SLDialog extends Dialog {
		private Spinner xSpinner;
		private int initValue;
		private int xMax;
		private DiagEditorPage part;
		protected SLDialog(Shell parentShell, DiagEditorPage part, int initValue, int maxValue) {
			super(parentShell);
			this.part = part;
			this.initValue = initValue;
			this.xMax = maxValue;
		}
		
		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(Messages.SLayoutHandler_SLDialog_title);
			// If the icon resource is not found, the shell keeps its default image.
			Image image = ResourcesBuffer.getImage("com.solrotra.nmr.process.diagram", "/resource/icos/layout_stacked16.png");
			if (image != null) {
				newShell.setImage(image);
			}
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite topComposite = new Composite(parent, SWT.NONE);
			GridData topGd = new GridData(SWT.FILL, SWT.FILL, true, true);
			topComposite.setLayoutData(topGd);
			GridLayout topGl = new GridLayout(1, false);
			topComposite.setLayout(topGl);
			
			Group group = new Group(topComposite, SWT.NONE);
			GridData gpGd = new GridData(SWT.FILL, SWT.FILL, true, true);
			group.setLayoutData(gpGd);
			// Three columns put the caption, the spinner and the unit label on one row.
			GridLayout gpGl = new GridLayout(3, false);
			group.setLayout(gpGl);
			
			Label xOffsetLabel = new Label(group, 1);
			xOffsetLabel.setText(Messages.SLayoutHandler_SLDialog_xOffsetLabel);
			xSpinner = new Spinner (group, SWT.BORDER);
			GridData xSpinnerGd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
			xSpinner.setLayoutData(xSpinnerGd);
			xSpinner.setMinimum(0);
			// The spinner accepts any non-negative value; xMax is checked only when a value is
			// applied.
			xSpinner.setMaximum(Integer.MAX_VALUE);
			xSpinner.setIncrement(1);
			xSpinner.setSelection(initValue);
			
			
			Label pxLabel = new Label(group, 1);
			pxLabel.setText(Messages.SLayoutHandler_SLDialog_pxLabel);
			// Neither button is created as the default button, so Enter in the spinner does not
			// reach okPressed. This listener applies the value on key release instead, with the
			// same range check.
			xSpinner.addKeyListener(new KeyListener() {

				@Override
				public void keyPressed(KeyEvent e) {
				}

				@Override
				public void keyReleased(KeyEvent e) {
					// Pressing Enter applies the value like the Apply button.
					if (e.keyCode == SWT.CR) {
						if (xSpinner.getSelection() > xMax) {
							NmrDPLog.doubleProWarn(Messages.SLayoutHandler_SLDialog_outOfRange);
							return;
						}
						updateLayout();
					}
				}
				
			});
			
			return topComposite;
		}
		
		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			// Apply uses OK_ID and goes to okPressed; Exit uses CANCEL_ID and closes the dialog
			// through the standard cancel path.
			createButton(parent, IDialogConstants.OK_ID, Messages.SLayoutHandler_Apply, false);
			createButton(parent, IDialogConstants.CANCEL_ID, Messages.SLayoutHandler_Exit, false);
		}
		
		@Override
		protected void okPressed() {
			if (xSpinner.getSelection() > xMax) {
				NmrDPLog.doubleProWarn(Messages.SLayoutHandler_SLDialog_outOfRange);
				return;
			}
			updateLayout();
		}
		
		/**
		 * Stores the offset before setting the STACK style on the same workspace container, so the
		 * style is set with the new offset already in place.
		 */
		private void updateLayout() {
			WSContainerLayout layoutManager = part.getWorkspaceContainer().getLayoutManager();
			layoutManager.setOffsetX(xSpinner.getSelection());
			part.getWorkspaceContainer().setLayoutStyle(DPUI.STACK);
		}
	}
}
