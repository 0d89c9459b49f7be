/*
 * Puts a temperature readout in the workbench window: an icon and a text label that show the
 * latest reading, with the icon switching to a warning image while warnings are present. The
 * widgets, warning flag and last shown value are static, so updateStatus and updateWarningStatus,
 * reached through getInstance or any other instance, write to the labels made by the most recent
 * createControl call and draw nothing until it has run. Double-clicking the icon, the label or
 * their container, or choosing the first pop-up entry, opens TempDialog seeded with tempValue. The
 * second entry clears the warning display and asks TempManager for warnings again.
 */
package com.solrotra.nmr.instrument.temperature.status;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.TempCtrlUnit;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.temperature.dialog.TempDialog;
import com.solrotra.nmr.instrument.temperature.exp.TempManager;
import com.solrotra.nmr.instrument.temperature.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.slf4j.Logger;

public class TempStatus extends WorkbenchWindowControlContribution{

	private static Logger log = LoggerFactory.getLogger(TempStatus.class);
	/**
	 * Created on the first getInstance call; because the widget fields are static, every instance
	 * shares them.
	 */
	private static TempStatus nMRStatusItem = null;
	
	private static Label controlText = null;
	private static Label controlImage = null;
	
	/**
	 * Together with lastTempValue, decides in updateStatus whether a reading is redrawn; it stays
	 * true until a reading has actually been drawn on the label.
	 */
	private static boolean isFirstUpdate = true;
	private static double lastTempValue = 0;
	/**
	 * Per-instance seed for TempDialog, starting at 25 and replaced by the dialog's value after OK
	 * or STOP_ID; the updateStatus parameter of the same name shadows it, so readings never change
	 * it.
	 */
	private double tempValue = 25;
	
	private static MenuItem closeWarningMenu = null;
	/**
	 * True while the warning icon is shown; updateWarningStatus swaps icons only when this flag
	 * changes, and clearWarningMessage resets it.
	 */
	private static boolean isWarned = false;
	
	public static TempStatus getInstance(){
		if(nMRStatusItem == null){
			nMRStatusItem = new TempStatus();
		}
		return nMRStatusItem;
	}
	
	@Override
	protected int computeWidth(Control control) {
		return(super.computeWidth(control));
	}

	protected Control createControl(Composite parent) {
		parent.getParent().setRedraw(true);
		GridLayout grid = new GridLayout(2, false);
		grid.horizontalSpacing = 0;
		grid.verticalSpacing = 0;
		grid.marginTop = 0;
		grid.marginBottom = 0;
		grid.marginRight = 0;
		grid.marginLeft = 0;
		grid.marginHeight = 1;
		parent.setLayout(grid);
		
		GridData imagegd = new GridData(GridData.FILL, GridData.FILL, true, true,1,1);
		imagegd.widthHint = 20;
		controlImage = new Label(parent, SWT.NONE);
		controlImage.setLayoutData(imagegd);
	
		controlImage.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument.temperature", 
				"resources/icons/"+File.separator+"temp_status.png"));//$NON-NLS-1$
		
		
		GridData textgd = new GridData(GridData.FILL, GridData.FILL, true, true,1,1);
		controlText = new Label(parent, SWT.LEFT);
		controlText.setLayoutData(textgd);

		// The number of dashes after the point in the placeholder comes from the controller unit's
		// precision, defaulting to 1 when there is no unit and capped at 2; a precision of 0 or
		// less leaves just "-.".
		int precision = 1;
		TempCtrlUnit tempctrlunit = CompManager.getInstance().getTempCtrlUnit();
		if(tempctrlunit != null){
			precision = tempctrlunit.precision;
		}
		
		if(precision > 2){
			precision = 2;
		}
		
		String s = "-.";
		for(int i = 0; i < precision; i++){
			s += "-";
		}
		
		// With precision 2 the text is " -.-- [℃] ", 10 characters, so two spaces bring it to 12;
		// with precision 1 it is 9 characters and gets three.
		String initialText = " " + s + " [℃] ";
		// pad the status text to a fixed width of 12 characters
		if(initialText.length() < 12) {
			int diffNum = 12-initialText.length();
			StringBuffer sb = new StringBuffer("");
			while (diffNum>0) {
				sb.append(" ");
				diffNum--;
			}
			initialText+=sb.toString();
		}
		
		controlText.setText(initialText);
		
		// One pop-up menu serves the icon, the label and the container; it is parented to the
		// shell, so it is disposed explicitly when the label goes away.
		final Menu menu = new Menu(parent.getShell(), SWT.POP_UP);
		controlText.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				menu.dispose();
			}
		});
		
		MenuItem showMenu = new MenuItem(menu, SWT.PUSH);
		showMenu.setText(Messages.TempStatus_startedit);
		showMenu.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Here permission is checked before connection; the double-click handlers check
				// connection first, so which message appears when both fail depends on how the
				// dialog was opened.
				if(!UserPermissionsUtil.hasPermissions("Temperature Control")){
					log.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn(UserPermissionsUtil.getPermisLog());
					MessageDialog.openWarning(null, "Warn", UserPermissionsUtil.getPermisLog());
					return;
				}
				// A system status of 0 is refused with the unconnected error, and no dialog opens.
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				if(currstatus == 0){
					log.error("Temperature should be started in connected status.");
					NMRLog.error(Messages.TempStatus_Error_Unconnected_Status);
					return;
				}
				TempDialog dialog = new TempDialog(Display.getCurrent().getActiveShell(),tempValue);
				int open = dialog.open();
				// Any result other than OK or STOP_ID, Cancel included, keeps the previous tempValue.
				if(open == Window.OK || open == TempStatusConst.STOP_ID){
					tempValue = dialog.getValue();
				}
			}
		});
		
		// Kept in a static field so that updateWarningStatus can enable it when warnings appear;
		// it starts disabled below.
		closeWarningMenu = new MenuItem(menu, SWT.PUSH);
		closeWarningMenu.setText(Messages.TempStatus_Clear);
		closeWarningMenu.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Clears the local warning display before asking TempManager for the current
				// warnings.
				clearWarningMessage();
				TempManager.getInstance().askWarningMessage();
			}
		});
		closeWarningMenu.setEnabled(false);
		
		// The same double-click logic is attached to the icon, the label and the container, so a
		// double-click on any of them opens the dialog.
		controlImage.addMouseListener(new MouseListener(){
			@Override
			public void mouseUp(MouseEvent e) {
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				if(currstatus == 0){
					log.error("Temperature should be started in connected status.");
					NMRLog.error(Messages.TempStatus_Error_Unconnected_Status);
					return;
				}
				if(!UserPermissionsUtil.hasPermissions("Temperature Control")){
					log.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn(UserPermissionsUtil.getPermisLog());
					MessageDialog.openWarning(null, "Warn", UserPermissionsUtil.getPermisLog());
					return;
				}
				
				TempDialog dialog = new TempDialog(Display.getCurrent().getActiveShell(),tempValue);
				int open = dialog.open();
				if(open == Window.OK || open == TempStatusConst.STOP_ID){
					tempValue = dialog.getValue();
				}
			}
		});
		controlImage.addListener(SWT.MenuDetect, new Listener() {
	        public void handleEvent(Event event) {
	          menu.setVisible(true);
	        }
	      }); 
		
		controlText.addMouseListener(new MouseListener(){
			@Override
			public void mouseUp(MouseEvent e) {
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				if(currstatus == 0){
					log.error("Temperature should be started in connected status.");
					NMRLog.error(Messages.TempStatus_Error_Unconnected_Status);
					return;
				}
				if(!UserPermissionsUtil.hasPermissions("Temperature Control")){
					log.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn(UserPermissionsUtil.getPermisLog());
					MessageDialog.openWarning(null, "Warn", UserPermissionsUtil.getPermisLog());
					return;
				}
				TempDialog dialog = new TempDialog(Display.getCurrent().getActiveShell(),tempValue);
				int open = dialog.open();
				if(open == Window.OK || open == TempStatusConst.STOP_ID){
					tempValue = dialog.getValue();
				}
			}
		});
		controlText.addListener(SWT.MenuDetect, new Listener() {
	        public void handleEvent(Event event) {
	          menu.setVisible(true);
	        }
	      });
		
		parent.addMouseListener(new MouseListener(){
			@Override
			public void mouseUp(MouseEvent e) {
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				if(currstatus == 0){
					log.error("Temperature should be started in connected status.");
					NMRLog.error(Messages.TempStatus_Error_Unconnected_Status);
					return;
				}
				if(!UserPermissionsUtil.hasPermissions("Temperature Control")){
					log.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn(UserPermissionsUtil.getPermisLog());
					MessageDialog.openWarning(null, "Warn", UserPermissionsUtil.getPermisLog());
					return;
				}
				TempDialog dialog = new TempDialog(Display.getCurrent().getActiveShell(),tempValue);
				int open = dialog.open();
				if(open == Window.OK || open == TempStatusConst.STOP_ID){
					tempValue = dialog.getValue();
				}
			}
		});
		parent.addListener(SWT.MenuDetect, new Listener() {
	        public void handleEvent(Event event) {
	          menu.setVisible(true);
	        }
	      }); 
		// The container itself is returned rather than a child, so the grid layout set above
		// governs the contribution's own area.
		return parent;
	}

	public void updateStatus(double tempValue) {
		// Redraws on the first call, or when the value moved more than 0.01 since the last
		// shown value.
		if (isFirstUpdate || (((!isFirstUpdate) && Math.abs(lastTempValue - tempValue) > 0.01))) {
			if (controlText != null && (!controlText.isDisposed())) {
				// The reading is printed by Double.toString, with no rounding to the configured
				// precision: 25.5 gives " 25.5 [℃] ", 10 characters, padded with two spaces to 12,
				// while a longer value such as 25.123456 is left unpadded.
				String text = " " + tempValue + " [℃] ";
				if (text.length() < 12) {
					int diffNum = 12-text.length();
					StringBuffer sb = new StringBuffer("");
					while (diffNum>0) {
						sb.append(" ");
						diffNum--;
					}
					text+=sb.toString();
				}

				controlText.setText(text);
				// Only drawn values are stored, so slow drift accumulates: with 25.0 shown, a
				// reading of 25.006 is skipped and 25.012 is drawn.
				lastTempValue = tempValue;
			} else {
				// Nothing is shown: the next reading is still a first update, so a steady
				// temperature read before the status bar existed is shown once the label is there.
				log.error("the temperature controlText label is not exist");
				NMRLog.error(Messages.TempStatus_compositeisnull);
				return;
			}
		}
		if (isFirstUpdate) {
			isFirstUpdate = false;
		}
	}

	/**
	 * @param warnMaps current warnings; null or empty restores the normal icon
	 */
	public void updateWarningStatus(Map<Integer, String> warnMaps) {
		
		// Without a live icon the call changes nothing, isWarned included.
		if (controlImage != null && (!controlImage.isDisposed())) {
			if(warnMaps == null || warnMaps.isEmpty()){
				if(isWarned){
					controlImage.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument.temperature", 
							"resources/icons/"+File.separator+TempStatusConst.STATUS_ICON_TEMPERATURE));
					controlImage.setToolTipText(null);
					isWarned = false;
					if(closeWarningMenu != null){
						closeWarningMenu.setEnabled(false);
					}
				}
			} else {
				// Only the first non-empty call after a clear swaps the icon and enables the clear
				// entry; later calls just refresh the tooltip.
				if(!isWarned){
					controlImage.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument.temperature", 
							"resources/icons/"+File.separator+TempStatusConst.STATUS_ICON_WARN));
					isWarned = true;
					if(closeWarningMenu != null){
						closeWarningMenu.setEnabled(true);
					}
				}
				// The tooltip text comes from TempManager, not from warnMaps, whose contents are
				// used only to test for emptiness.
				controlImage.setToolTipText(TempManager.getInstance().getWarnMessages());
			}
		}
	}
	
	@Override
	public void dispose() {
		log.error("temp status is disposed!");
		super.dispose();
	}

	/**
	 * Requires createControl to have run, since it uses controlImage and closeWarningMenu without
	 * null checks; resetting isWarned lets the next non-empty update show the warning icon again.
	 */
	private void clearWarningMessage(){
		controlImage.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument.temperature", 
				"resources/icons/"+File.separator+TempStatusConst.STATUS_ICON_TEMPERATURE));
		controlImage.setToolTipText(null);
		TempManager.getInstance().clearRecentWarningMessage();
		closeWarningMenu.setEnabled(false);
		isWarned = false;
	}

}
