/*
 * Dialog shown while spin state is loaded. The constructor sends the params, sample position and
 * warning requests to SpinManager, and the dialog area starts a worker thread that polls
 * SpinManager's params status map. Once every entry is true, or the polling gives up, the worker
 * posts to the UI thread to close this dialog and open EdspinDialog. The volatile isStopThread
 * flag, set by close, keeps either step from running after the dialog is gone.
 */
package com.solrotra.nmr.instrument.spin.dialog;

import com.solrotra.nmr.instrument.spin.exp.SpinManager;
import com.solrotra.nmr.instrument.spin.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.Collection;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;

public class InitializationDialog extends Dialog {
	private static Logger log = LoggerFactory
			.getLogger(InitializationDialog.class);
	private Thread thread = null;
	private volatile boolean isStopThread = false;

	/**
	 * Create the dialog
	 */
	public InitializationDialog(Shell parentShell) {
		super(parentShell);
		// Query initial information
		if (!SpinManager.getInstance().askSpinParams()) {
			log.error("failed to ask SpinParams info");
		}
		if (!SpinManager.getInstance().askSamplePositionInfo()) {
			log.error("failed to ask sample position info");
		}
		if (!SpinManager.getInstance().askWarningMessage()) {
			log.error("failed to ask spinWarningMessage");
		}
	}

	/**
	 * Create contents of the dialog
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.SpinDialog_title_spinControl);

		Composite composite = new Composite(parent, 4);
		GridLayout  gridLayout=new GridLayout();
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.numColumns = 3;
		gridLayout.makeColumnsEqualWidth = true;
		composite.setLayout(gridLayout);

		Label lb=new Label(composite, SWT.NONE);
		lb.setText(Messages.SpinInitDialog_Initializing);

		// Initialization operation
		init();
		return parent;
	}

	// Initialization operation
	private void init() {
		thread = new Thread(new Runnable() {
			public void run() {
				// Wait up to about 3s (30 * 100ms) until all spin params are received
				int times = 0;
				// The loop runs at most 31 times. Each pass sleeps 100ms before acting on the
				// result, so even a map that is complete at once, or empty, moves on after one
				// sleep.
				while (times++ <= 30) {
					Collection<Boolean> values = SpinManager.getInstance().getParamsStatus().values();
					boolean initResult=true;
					for(Boolean value:values){
						initResult=initResult&&value;
						if(!initResult){
							break;
						}
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						log.error("Thread.sleep(100) failed");
					}
					if (initResult) {
						log.debug("all temp setting value has update,next step");						
						break;
					}
				}

				if (isStopThread) {
					log.debug("user closed initDialog");
					return;
				}
				// A success on the last pass leaves times at 31, so this only picks the log line;
				// both branches go on to open the control dialog.
				if (times <= 30) {
					log.debug("init times<=30,open tempctroller dialog");
				} else {
					log.debug("init times>30,open tempctroller dialog");

				}

				// Open the spin control dialog
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// Rechecked on the UI thread because the dialog can close between posting
						// this and running it.
						if (isStopThread || getShell() == null) {
							log.debug("user closed initDialog");
							return;
						}
						InitializationDialog.this.close();
						new EdspinDialog(null).open();
					}

				});
			}
		});
		thread.start();
	}

	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {

		// Returning null for every id leaves the dialog without OK and Cancel buttons.
		return null;

	}
	
	public boolean close() {
		if (thread != null) {
			if (thread.isAlive()) {
				isStopThread = true;
			}
		}
		return super.close();
	}
	
	protected int getShellStyle() {	
		return SWT.APPLICATION_MODAL | SWT.MIN | SWT.TITLE;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(300, 150);
	}
}
