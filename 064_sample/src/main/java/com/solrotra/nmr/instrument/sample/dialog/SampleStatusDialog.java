/*
 * Shows the autosampler's slots as a grid of image labels and keeps the grid current from HTTP
 * data pushed by the experiment control service. The constructor registers this dialog as a
 * listener for message ids 148 and 54, and close unregisters it. createDialogArea builds one label
 * per slot, and handleHttpData redraws labels on the UI thread. Each label's picture marks it as
 * the current slot, an occupied slot or an empty one, and every redraw rebuilds that label's
 * right-click menu.
 */
package com.solrotra.nmr.instrument.sample.dialog;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.status.SpectrometerStatus;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.sample.Activator;
import com.solrotra.nmr.instrument.sample.exp.SampleManager;
import com.solrotra.nmr.instrument.sample.language.Messages;
import com.solrotra.nmr.instrument.sample.status.SampleStatusConst;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Sample auto change Status Dialog
 * 
 */
public class SampleStatusDialog extends Dialog implements IHttpDataListener {

	private static Logger log = LoggerFactory
			.getLogger(SampleStatusDialog.class);

	private int sampleHolderNum = 24;
	/**
	 * Index i holds whether slot i+1 is occupied and must exist for every slot index; each status
	 * update replaces the whole array.
	 */
	private boolean[] sampleStatus = SampleManager.getInstance().getAscStatus();

	private int numColumns = 3;

	/**
	 * One label per slot in slot order, so label i shows slot i+1.
	 */
	private List<Label> labelList = new ArrayList<Label>();
	private Object matix = new Object();

	private int lastSlotNo = -1;

	public SampleStatusDialog(Shell parentShell) {
		super(parentShell);
		// Registration happens before the dialog area exists, so an update may reach
		// handleHttpData while labelList is still empty; its handlers catch and log any exception.
		if (!this.addHttpListener()) {
			log.error("failed to add http listener");
		}

		this.sampleHolderNum = CompManager.getInstance().getAutoSampleChanger().slotnum;
		this.sampleStatus = SampleManager.getInstance().getAscStatus();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Shell shell = this.getShell();
		shell.setText(SampleStatusConst.SAMPLE_STATUS);

		int columnCount = 11;
		Composite composite = new Composite(parent, SWT.SINGLE);
		// Picks the largest column count from 11 down that divides the slot count evenly, and the
		// loop always ends because every count divides by 1. For 24 slots, 11, 10 and 9 fail and 8
		// divides, giving 8 columns of 3 rows; 20 slots give 10.
		while (true) {
			if (this.sampleHolderNum % columnCount == 0) {
				break;
			} else {
				columnCount--;
			}
		}
		// Counts below 5 fall back to 10 columns, so a prime such as 13 reaches 1 and becomes 10.
		if (columnCount < 5) {
			columnCount = 10;
		}
		this.numColumns = columnCount;
		GridLayout layout = new GridLayout(this.numColumns, true);
		layout.marginTop = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		composite.setLayout(layout);
		int currentSlotNo = SpectrometerStatus.getInstance().getCurrSlotNo();
		// Slot numbers are one-based and label indexes zero-based, so slot 3 is label 2, and a
		// current slot of 0 or less matches no label.
		int imageId = currentSlotNo - 1;
		for (int i = 0; i < this.sampleHolderNum; i++) {
			Label image = new Label(composite, SWT.NONE);
			// The current slot is drawn as holding the sample whatever its occupied flag says.
			if (i == imageId) {
				setSampleInImageForLabel(image, i);
			} else {
				if (this.sampleStatus[i]) {

					setTrueImageforLabel(image, i);
				} else {
					setFalseImageForLabel(image);
				}
			}
			this.labelList.add(image);
		}
		lastSlotNo = currentSlotNo;
		return composite;
	}

	/**
	 * Registers for ids 148 and 54 through the IExpCtrlInterf service found in the bundle context,
	 * and returns false at the first failure, so a failed 148 registration skips 54. Once the
	 * service object is obtained, ungetService is called before returning in either outcome.
	 */
	public boolean addHttpListener() {
		if (Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return false;
		}

		ServiceReference ref = Activator.getOsgiContext()
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator
				.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return false;
		}

		if (!expCtrlService.addHttpDataListener(148, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		if (!expCtrlService.addHttpDataListener(54, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}

	/**
	 * Mirrors addHttpListener, but removes this dialog from every id in one call.
	 */
	public boolean removeHttpListener() {
		if (Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return false;
		}

		ServiceReference ref = Activator.getOsgiContext()
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator
				.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return false;
		}

		if (!expCtrlService.removeHttpDataListener(this)) {
			log.error("failed to remove http listener from Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}

	@Override
	public boolean close() {
		// Unregisters before the widgets are disposed; a failure is only logged, and the dialog
		// still closes.
		if (!this.removeHttpListener()) {
			log.error("failed to remove http listener");
		}
		return super.close();
	}

	/**
	 * Sizes the shell at 44 pixels per column and 41 per row plus margins, so 24 slots in 8
	 * columns give 8*44+5 = 357 by 3*41+36 = 159.
	 */
	protected Point getInitialSize() {
		return new Point(this.numColumns * 44 + 5, this.sampleHolderNum
				/ this.numColumns * 41 + 36);
	}

	/**
	 * Returning null leaves the button bar without OK or Cancel buttons, so the dialog is closed
	 * from its shell.
	 */
	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		return null;
	}

	@Override
	public void handleHttpData(int info, final Object data, final Object minor) {
		// 148: slot status list, 54: current slot number
		if (info == 148) {
			// Runs on the UI thread because it changes labels.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						int currstatus = NmrGlobal.getInstance().getSysStatus();
						// While the system status is 14, the update is dropped and sampleStatus
						// keeps its old values.
						if(currstatus==14){
							log.error("Current status is autosample,can't upgrade sample status .");
							return;
						}
							String[] status = (String[]) data;
							boolean[] newStatus = new boolean[status.length];
							int currentSlotNo = SpectrometerStatus.getInstance().getCurrSlotNo();
							int imageId = currentSlotNo - 1;
							for (int i = 0; i < newStatus.length; i++) {
								// Boolean.parseBoolean turns anything but a case-insensitive
								// "true" into false.
								newStatus[i] = Boolean.parseBoolean(status[i]);
								if (imageId == i) {
									setSampleInImageForLabel(labelList.get(i), imageId);
								} else {
									// Only slots whose flag changed are redrawn, compared with the
									// previous array, which is replaced only after the loop.
									if (newStatus[i] != sampleStatus[i]) {
										if (newStatus[i]) {
											setTrueImageforLabel(labelList.get(i), i);
										} else {
											setFalseImageForLabel(labelList.get(i));
										}
									}
								}
							}
							sampleStatus = newStatus;
					} catch (Exception e) {
						log.error("parase ASCStatus data failed");
					}
				}
			});

		} 
		else if (info == 54) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						// The slot number arrives in minor, not data, and any object whose string
						// form is an integer is accepted.
						int currSlotNo =  Integer.parseInt(String.valueOf(minor));
						// A negative number leaves every label unchanged.
						if (currSlotNo < 0) {
							log.debug("currSlotNo is -1");
							return ;
						}
						// Every label is redrawn here, because both the old and the new current
						// slot change picture. For example, slot 5 marks label 4, and the previous
						// slot's label returns to its occupied or empty image.
						for (int i = 0; i < labelList.size(); i++) {
							if (i == currSlotNo-1) {
								setSampleInImageForLabel(labelList.get(i), i);
							} else if (sampleStatus[i]) {
								setTrueImageforLabel(labelList.get(i), i);
							} else {
								setFalseImageForLabel(labelList.get(i));
							}
						}
						lastSlotNo = currSlotNo;
					} catch (Exception e) {
						log.error("parase ASCCurrentSlotNo data failed");
					}
				}
			});
		}
	}

	/**
	 * Shows the occupied picture for zero-based index imageId and builds a menu with inject and
	 * eject. Inject passes the one-based slot imageId + 1 to aij and selects a solvent only if aij
	 * returns true. Both actions first require checkSysStatus to pass; otherwise an error is
	 * logged and nothing is sent.
	 */
	private void setTrueImageforLabel(Label label, final int imageId) {
		if (label != null) {
			String name = "sampleHolder" + imageId + ".png";
			label.setImage(ResourcesBuffer.getImage(Activator.PLUGIN_ID,
					"resources/icons/SampleStatusImages/" + name));
			Menu menu = createLabelMenu(label);
			MenuItem injectMenu = new MenuItem(menu, SWT.PUSH);
			injectMenu.setText(SampleStatusConst.NAME_INJECT);
			injectMenu.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(!SampleManager.getInstance().checkSysStatus()){
						NMRLog.error(Messages.SampleManager_Error_Operation_IsInvalid_CurrSysStatus);
						return;
					}
					if (!SampleManager.getInstance().aij(imageId + 1)) {
						return;
					}
					SampleManager.getInstance().selSolvent();
				}
			});

			MenuItem ejectMenu = new MenuItem(menu, SWT.PUSH);
			ejectMenu.setText(SampleStatusConst.NAME_EJECT);
			ejectMenu.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(!SampleManager.getInstance().checkSysStatus()){
						NMRLog.error(Messages.SampleManager_Error_Operation_IsInvalid_CurrSysStatus);
						return;
					}
					SampleManager.getInstance().aej();
				}
			});

			// Remove any previously attached menu listeners
			Listener[] listeners = label.getListeners(SWT.MenuDetect);
			for (int i = 0; i < listeners.length; ++i) {
				label.removeListener(SWT.MenuDetect, listeners[i]);
			}

			// The listener captures this call's menu, so after the cleanup above a right-click
			// shows only the newest menu.
			label.addListener(SWT.MenuDetect, new Listener() {
				public void handleEvent(Event event) {
					menu.setVisible(true);
				}
			});

		}
	}

	/**
	 * Each label keeps its current menu in its data slot, and disposing the old menu before
	 * creating a new one stops repeated redraws from piling up menus on the shell.
	 */
	private Menu createLabelMenu(Label label) {
		Object old = label.getData();
		if (old instanceof Menu && !((Menu) old).isDisposed()) {
			((Menu) old).dispose();
		}
		Menu menu = new Menu(label.getParent().getShell(), SWT.NONE);
		label.setData(menu);
		return menu;
	}

	/**
	 * An empty slot shows the empty picture and offers only eject, with the same status check as
	 * the other menus.
	 */
	private void setFalseImageForLabel(Label label) {
		if (label != null) {
			label.setImage(ResourcesBuffer.getImage(Activator.PLUGIN_ID,
					"resources/icons/"+File.separator+"SampleStatusImages"+File.separator+"sampleHolder_FALSE.png"));
			Menu menu = createLabelMenu(label);
			MenuItem ejectMenu = new MenuItem(menu, SWT.PUSH);
			ejectMenu.setText(SampleStatusConst.NAME_EJECT);
			ejectMenu.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(!SampleManager.getInstance().checkSysStatus()){
						NMRLog.error(Messages.SampleManager_Error_Operation_IsInvalid_CurrSysStatus);
						return;
					}
					SampleManager.getInstance().aej();
				}
			});

			// The same listener cleanup as for occupied labels, so right-clicking no longer
			// targets the disposed previous menu.
			Listener[] listeners = label.getListeners(SWT.MenuDetect);
			for (int i = 0; i < listeners.length; ++i) {
				label.removeListener(SWT.MenuDetect, listeners[i]);
			}

			label.addListener(SWT.MenuDetect, new Listener() {
				public void handleEvent(Event event) {
					menu.setVisible(true);
				}
			});
		}
	}

	/**
	 * The picture is chosen by zero-based index from the SampleInImages folder, so index 4 loads
	 * sampleIn4.png, and the menu matches that of an occupied slot.
	 */
	private void setSampleInImageForLabel(Label label, final int imageId) {
		if (label != null) {
			String name = "sampleIn" + imageId + ".png";
			label.setImage(ResourcesBuffer.getImage(Activator.PLUGIN_ID,
					"resources/icons/SampleStatusImages/SampleInImages/" + name));
			Menu menu = createLabelMenu(label);
			MenuItem injectMenu = new MenuItem(menu, SWT.PUSH);
			injectMenu.setText(SampleStatusConst.NAME_INJECT);
			injectMenu.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(!SampleManager.getInstance().checkSysStatus()){
						NMRLog.error(Messages.SampleManager_Error_Operation_IsInvalid_CurrSysStatus);
						return;
					}
					if (!SampleManager.getInstance().aij(imageId + 1)) {
						return;
					}
					SampleManager.getInstance().selSolvent();
				}
			});

			MenuItem ejectMenu = new MenuItem(menu, SWT.PUSH);
			ejectMenu.setText(SampleStatusConst.NAME_EJECT);
			ejectMenu.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(!SampleManager.getInstance().checkSysStatus()){
						NMRLog.error(Messages.SampleManager_Error_Operation_IsInvalid_CurrSysStatus);
						return;
					}
					SampleManager.getInstance().aej();
				}
			});

			// Remove any previously attached menu listeners
			Listener[] listeners = label.getListeners(SWT.MenuDetect);
			for (int i = 0; i < listeners.length; ++i) {
				label.removeListener(SWT.MenuDetect, listeners[i]);
			}

			label.addListener(SWT.MenuDetect, new Listener() {
				public void handleEvent(Event event) {
					menu.setVisible(true);
				}
			});
		}
	}
}
