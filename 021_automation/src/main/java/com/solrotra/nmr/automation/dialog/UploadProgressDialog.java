/*
 * Shows a modal, centered upload window with a progress bar from 0 to 10, while a background
 * thread uploads each ExpUploadHistory record in order through ServerFileUtil. The thread posts
 * every label and bar change through asyncExec. Each posted change first checks whether the
 * widgets are disposed, since the window may close while uploads continue. The first failing
 * upload stops the loop and leaves its error on the label. Only a full run sets the bar to 10 with
 * a success message.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.util.ServerFileUtil;
import com.solrotra.nmr.database.H2.bean.automation.ExpUploadHistory;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;

public class UploadProgressDialog extends Dialog {

	private static Logger log = LoggerFactory.getLogger(UploadProgressDialog.class);
	private List<ExpUploadHistory> records = new ArrayList<>();

	public UploadProgressDialog(Shell parentShell, List<ExpUploadHistory> records) {
		super(parentShell);
		this.records = records;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		GridLayout layout = new GridLayout(1, true);
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		parent.setLayout(layout);

		Label label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label.setText("Uploading...");

		ProgressBar progressBar = new ProgressBar(parent, SWT.NONE);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		progressBar.setMinimum(0);
		progressBar.setMaximum(10);

		new Thread(() -> {
			// Sets a start offset so the last record lands on step 9. Three records start at 6 and
			// show 7, 8, 9. Ten records start at -1 and show 0 to 9. With more than ten, counting
			// starts at 0 and is held at 9 below.
			int index = (records.size() > 10) ? 0 : 9 - records.size();

			for (ExpUploadHistory record : records) {
				index++;
				String path = record.getDirectory() + "/" + record.getName() + "/" + record.getFile();
				// Copied into an effectively final local so the posted lambda sees this record's
				// step.
				int currentIndex = index;

				Display.getDefault().asyncExec(() -> {
					if (!label.isDisposed()) {
						label.setText("Uploading...: " + path);
						if (currentIndex > 9) {
							progressBar.setSelection(9);
						} else {
							progressBar.setSelection(currentIndex);
						}
					}
				});

				try {
					// Upload
					ServerFileUtil.uploadFileToServer(record);
				} catch (Exception e) {
					log.error("Failed to upload experiment report, path = " + path + ", message = " + e.getMessage());
					Display.getDefault().asyncExec(() -> {
						if (!label.isDisposed()) {
							label.setText("Failed to upload experiment report, \n path = " + path + ", \n message = " + e.getMessage());
						}
					});
					// Returning here skips the success update and leaves the remaining records
					// unsent.
					return;
				}
			}
			
			Display.getDefault().asyncExec(() -> {
				if (!label.isDisposed()) {
					label.setText("Upload Successful");
					progressBar.setSelection(10);
				}
			});
		}).start();

		return parent;
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.APPLICATION_MODAL;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// The size is set before the bounds are read, so the centering below uses 500x150. For
		// example, a 1920x1080 monitor at 0,0 places the window at 710,465.
		newShell.setSize(500, 150);
		newShell.setText("Upload");

		Rectangle bounds = Display.getDefault().getPrimaryMonitor().getBounds();
		Rectangle rect = newShell.getBounds();

		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		newShell.setLocation(x, y);
	}
}
