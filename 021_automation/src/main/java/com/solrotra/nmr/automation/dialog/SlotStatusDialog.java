/*
 * Shows the sample changer's slots as a grid of images, one per slot, each picked from that slot's
 * status codes held by AutoExpManager. The constructor registers the dialog as that manager's
 * status listener, so updateSlotStatus redraws the images whenever the manager reports a change.
 * close removes both the listener and the manager's dialog reference. The first drawing and each
 * update use the same code-to-status priority and the same image naming.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.listener.ISlotStatusListener;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.consolecfg.CompManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SlotStatusDialog extends Dialog implements ISlotStatusListener {

	private int sampleHolderNum;	//实验样品盒中样品的个数
	private int numColumns;	//实验样品盒中表格每行显示的个数
	/**
	 * Maps slot number, counted from 1, to that slot's list of status codes. It is replaced by the
	 * manager's map on each update.
	 */
	private Map<Integer, List<Integer>> slotStatusMap = new HashMap<Integer, List<Integer>>();
	/**
	 * Maps slot number to its label. LinkedHashMap keeps updates running in slot order 1 to n.
	 */
	private Map<Integer, Label> labelList = new LinkedHashMap<Integer, Label>();
	
	public SlotStatusDialog(Shell parentShell) {
		super(parentShell);
		this.sampleHolderNum = CompManager.getInstance().getAutoSampleChanger().slotnum;
		slotStatusMap = AutoExpManager.getInstance().getSlotStatusMap();
		// Registered before the dialog opens, so an early callback can arrive while labelList is
		// still empty and changes no image.
		AutoExpManager.getInstance().setStatusListener(this);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.SlotStatusDialog_Slot_status);
		
		Composite composite = new Composite(parent, SWT.FILL);
		// Looks for the largest divisor of the slot count, counting down from 11, so that rows
		// come out full. For 24 slots it tries 11, 10 and 9 and stops at 8. The loop always stops
		// at 1 or above, since every count divides by 1, and 0 slots stop at once at 11.
		int k = 11;
		while(sampleHolderNum%k != 0) {
			if(k > 0) {
				k--;
			}
		}
		// A divisor under 5 would give too many rows, so 10 columns are used instead. For 13 slots
		// k reaches 1, giving 10 columns with 3 labels on the last row.
		numColumns = (k < 5) ? 10 : k;
		GridLayout layout = new GridLayout(numColumns, true);
		layout.marginTop = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		composite.setLayout(layout);

		for(int i = 0; i < sampleHolderNum; i++) {
			Label imageLabel = new Label(composite, SWT.NONE);
			// Every slot's label is stored in labelList, so later status callbacks refresh it even
			// when the slot had no map entry at creation and got the idle image or no image here.
			labelList.put(i+1, imageLabel);
			// With no status data every slot shows its idle image. Otherwise, slots missing from
			// the map get no image until an update lists them.
			if(slotStatusMap == null || slotStatusMap.isEmpty()) {
				updateImageforLabel(imageLabel, (i+1), "");
			} else {
				if(slotStatusMap.containsKey(i+1)) {
					List<Integer>
					 statusNum = slotStatusMap.get(i+1);
					// Codes are checked in a fixed priority, so a slot holding several codes shows
					// the first match. For example, 3 with 11 gives Queued, and 12 with 11 gives
					// Error. A list with none of 0 to 12 gives idle.
					if(statusNum.contains(4) || statusNum.contains(5) ||
							statusNum.contains(6) || statusNum.contains(7) ||
							statusNum.contains(8) || statusNum.contains(9) || statusNum.contains(10)) {
						updateImageforLabel(imageLabel, (i+1), "Running");
					} else if(statusNum.contains(3)) {
						updateImageforLabel(imageLabel, (i+1), "Queued");
					} else if(statusNum.contains(2)) {
						updateImageforLabel(imageLabel, (i+1), "Submitted");
					} else if(statusNum.contains(0) || statusNum.contains(1)) {
						updateImageforLabel(imageLabel, (i+1), "Editable");
					} else if(statusNum.contains(12)){
						updateImageforLabel(imageLabel, (i+1), "Error");
					} else if(statusNum.contains(11)) {
						updateImageforLabel(imageLabel, (i+1), "Completed");
					} else {
						updateImageforLabel(imageLabel, (i+1), "");
					}
				}
			}
		}
		
		// 鼠标移动时记录最后一次软件操作时间
		addMouseListenerToAllChildren(parent, new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			}
		});
		
		return parent;
	}

	/**
	 * Does nothing for a null label. status must not be null, because equals is called on it. For
	 * slot 3, Running loads running3.png from resources/icons/SlotStatusImages/, and an unknown
	 * status loads idle3.png.
	 */
	private void updateImageforLabel(Label label, int slotNum, String status) {
		if(label != null) {
			String imageName = "idle" + slotNum + ".png";
			if(status.equals("Running")) {
				imageName = "running" + slotNum + ".png";
			} else if(status.equals("Queued")) {
				imageName = "queued" + slotNum + ".png";
			} else if(status.equals("Submitted")) {
				imageName = "submitted" + slotNum + ".png";
			} else if(status.equals("Editable")) {
				imageName = "editable" + slotNum + ".png";
			} else if(status.equals("Error")) {
				imageName = "error" + slotNum + ".png";
			} else if(status.equals("Completed")) {
				imageName = "completed" + slotNum + ".png";
			} else {
				imageName = "idle" + slotNum + ".png";
			}
			label.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.automation", "resources/icons/SlotStatusImages/" + imageName));
		}
	}

	/**
	 * Calls Label.setImage, so it must run on the SWT UI thread. It rereads the manager's map;
	 * slots absent from that map keep their current image.
	 */
	@Override
	public void updateSlotStatus() {
		slotStatusMap = AutoExpManager.getInstance().getSlotStatusMap();
		for(int slotNum : labelList.keySet()) {
			Label label = labelList.get(slotNum);
			if(slotStatusMap.containsKey(slotNum)) {
				List<Integer>
				 statusNum = slotStatusMap.get(slotNum);
				if(statusNum.contains(4) || statusNum.contains(5) ||
						statusNum.contains(6) || statusNum.contains(7) ||
						statusNum.contains(8) || statusNum.contains(9) || statusNum.contains(10)) {
					updateImageforLabel(label, slotNum, "Running");
				} else if(statusNum.contains(3)) {
					updateImageforLabel(label, slotNum, "Queued");
				} else if(statusNum.contains(2)) {
					updateImageforLabel(label, slotNum, "Submitted");
				} else if(statusNum.contains(0) || statusNum.contains(1)) {
					updateImageforLabel(label, slotNum, "Editable");
				} else if(statusNum.contains(12)){
					updateImageforLabel(label, slotNum, "Error");
				} else if(statusNum.contains(11)) {
					updateImageforLabel(label, slotNum, "Completed");
				} else {
					updateImageforLabel(label, slotNum, "");
				}
			}
		}
	}
	
	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		return null;
	}
	
	@Override
	protected void initializeBounds() {
		Composite comp = (Composite)getButtonBar();
		// The only button, added here because createButton returns null for the inherited setup;
		// it is the default button.
		super.createButton(comp, IDialogConstants.OK_ID, "OK", true);
		super.initializeBounds();
	}
	
	@Override
	public boolean close() {
		AutoExpManager.getInstance().setStatusListener(null);
		// Both references are cleared before the shell closes, so the manager stops calling into
		// labels that are about to be disposed.
		AutoExpManager.getInstance().setDialog(null);
		return super.close();
	}
	
	@Override
	protected int getShellStyle() {
		// This style replaces the inherited one instead of adding to it. With no modal bit, other
		// windows stay usable, and the dialog is kept on top only outside Linux.
		if(System.getProperty("os.name").toLowerCase().contains("linux")) {
			return SWT.TITLE | SWT.CLOSE | SWT.BORDER;
		} else {			
			return SWT.ON_TOP | SWT.TITLE | SWT.CLOSE | SWT.BORDER;
		}
	}
	
	/**
	 * Adds the listener to every descendant of comp and skips disposed ones. comp itself and the
	 * button bar, built later, get none.
	 */
	private void addMouseListenerToAllChildren(Composite comp, final MouseMoveListener mouseMoveListener) {
		for (final Control child : comp.getChildren()) {
			if (child.isDisposed()) {
				continue;
			}
			child.addMouseMoveListener(mouseMoveListener);
			if (child instanceof Composite) {
				addMouseListenerToAllChildren((Composite) child, mouseMoveListener);
			}
		}
	}
}
