/*
 * Builds the auto sample changer settings tab with two checkboxes, each captioned by a separate
 * label in a two-column grid. The first checkbox, eject at queue end, takes effect immediately: it
 * is saved through AutomationDBUtil and then mirrored into the AutomationConfig singleton. The
 * second checkbox, which adds autosample time to experiment time, is refused while automation is
 * running. Otherwise the singleton is updated only after the database update reports success.
 * Mouse movement over any control in the tab folder records the last operator activity time.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;

public class AutoSampleChangerConfigTabItem extends ConfigTabItem {
	private Logger logger = LoggerFactory.getLogger(AccountConfigTablem.class);
	private Logger autoLog = LoggerFactory.getLogger("automation");
	private static List<String> configTreePath = new ArrayList<>(Arrays.asList(
			Messages.AutomationPrefDialogMenu_automation,
			Messages.AutomationPrefDialogMenu_autosamplechanger
			));

	public static List<String> getConfigTreePath() {
		return configTreePath ;
	}
	
	/**
	 * Kept as a field so the selection listener can read the checkbox state when it is clicked.
	 */
	private Button ejectWhenDequeOver;
	
	public AutoSampleChangerConfigTabItem(CTabFolder mainTabFolder, int style) {
		super(mainTabFolder, style);
		
		createAutoSamleChangerTableItem(mainTabFolder);
		
		
	}
	private void createAutoSamleChangerTableItem(CTabFolder mainTabFolder) {
		
		Composite comp = new Composite(mainTabFolder, SWT.NONE);
		
		GridLayout gropLayout = new GridLayout(2, false);
		gropLayout.marginHeight = 5;
		gropLayout.marginWidth = 5;
		gropLayout.horizontalSpacing = 5;
		gropLayout.verticalSpacing = 5;
		comp.setLayout(gropLayout);
		
		ejectWhenDequeOver = new Button(comp, SWT.CHECK);
		// The visible caption comes from the label in the next grid column, so the checkbox
		// carries only a blank text.
		ejectWhenDequeOver.setText(" ");
	
		boolean isEject = AutomationConfig.GetInstance().isEjectWhenDequeOver();
		ejectWhenDequeOver.setSelection(isEject);
		ejectWhenDequeOver.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		ejectWhenDequeOver.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Writes to the database first and then to the in-memory config; the result of the
				// database call is not checked.
				boolean eject = ejectWhenDequeOver.getSelection();

				logger.info("change 'Eject When Queue Ends' to "+eject);
				autoLog.info("change 'Eject When Queue Ends' to "+eject);

				AutomationDBUtil.setEjectWhenDequeOver(eject);
				AutomationConfig.GetInstance().setEjectWhenDequeOver(eject);
			}
		});
		
		Label label = new Label(comp, SWT.NONE);
		label.setText(Messages.AutomationPrefDialogAutomSampleChanger_ejectwhendequeover);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1));

		
		// Captured when the tab is built; a refused change restores the box to the current setting.
		boolean addSampleTime2Exp = AutomationConfig.GetInstance().isAddAutoSampleTime2ExpTime();
		Button calSampleTime = new Button(comp, SWT.CHECK);
		calSampleTime.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		calSampleTime.setText(" ");
		calSampleTime.setSelection(addSampleTime2Exp);
		calSampleTime.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// While an automation experiment runs, the click is undone by restoring the box
				// from the in-memory config, and the user is warned.
				if(AutomationUtil.isRunning()) {
					logger.warn("Failed to set this value, automation experiment is running!");
					autoLog.warn("Failed to set this value, automation experiment is running!");
					
					calSampleTime.setSelection(AutomationConfig.GetInstance().isAddAutoSampleTime2ExpTime());
					
					MessageDialog.openWarning(null, "Warning", Messages.AutoSampleChangerConfigTabItem_failed_setvalue_exp_isRuning);
					return ;
				}
				
				boolean addSampleTime = calSampleTime.getSelection();
				
				// Stored as "1" or "0". When this returns false, the failure is only logged and
				// the in-memory setting keeps its old value.
				boolean isOK = AutomationDBUtil.updateAutomationGlobalConfig("addautosample2exptimes", addSampleTime?"1":"0");
				
				if(isOK) {
					AutomationConfig.GetInstance().setAddAutoSampleTime2ExpTime(addSampleTime);
					
					logger.info("Succeed to set value of 'Calculate time of autosample' to "+addSampleTime);
					autoLog.info("Succeed to set value of 'Calculate time of autosample' to "+addSampleTime);
					
				}else {
					logger.error("Failed to set value of 'Calculate time of autosample' to "+addSampleTime);
					autoLog.error("Failed to set value of 'Calculate time of autosample' to "+addSampleTime);
					
				}
				
			}
		});
		
		Label calSamplelabel = new Label(comp, SWT.NONE);
		calSamplelabel.setText(Messages.AutoSampleChangerConfigTabItem_cal_time_of_autosample);
		calSamplelabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1));
		
		setControl(comp);
		
		// Attached to every control in the tab folder, not just this tab, and refreshes the
		// operator activity time on each mouse move.
		addMouseListenerToAllChildren(mainTabFolder, new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
				
			}
		});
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
