/*
 * Asks, after the software was closed abnormally, whether to submit the experiments that had not
 * finished. It lists each one with its slot, name, user and directory. The answer is the dialog's
 * return code from the inherited OK and Cancel buttons, and this class submits nothing itself.
 * Mouse movement over the dialog updates the global last-operation time.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;

public class ShowUnFinishedExpsDialog extends Dialog {
	
	private Logger logger = LoggerFactory.getLogger(ShowUnFinishedExpsDialog.class);
	Table table = null;
	/**
	 * Filled only from the constructor argument; it is read once, when the table rows are built.
	 */
	List<ExpData> pendingExps = new ArrayList<ExpData>();
	
	public ShowUnFinishedExpsDialog(Shell parentShell, List<ExpData> pendingExps) {
		super(parentShell);
		this.pendingExps = pendingExps;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("UnFinished Experiments List");
		
		Composite composite = new Composite(parent, SWT.BORDER);
		GridLayout layout = new GridLayout(1, true);
		composite.setLayout(layout);
		
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Label label = new Label(composite, SWT.NONE);
		label.setText("Do you want to submit the unfinished experiments due to the abnormal closure of the software?");
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 20);
		
		table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE | SWT.SIMPLE);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(gridData);
		
		TableColumn slotColumn = new TableColumn(table, SWT.NONE);
		slotColumn.setText("Slot");
		slotColumn.setWidth(40);
		
		TableColumn titleColumn = new TableColumn(table, SWT.NONE);
		titleColumn.setText("Experiment");
		titleColumn.setWidth(80);
		
		TableColumn userColumn = new TableColumn(table, SWT.NONE);
		userColumn.setText("User");
		userColumn.setWidth(80);
		
		TableColumn dirColumn = new TableColumn(table, SWT.FILL);
		dirColumn.setText("Directory");
		dirColumn.setWidth(300);
		
		//将入参“待运行实验”显示到表格列表中
		updateTable();
		
		// 鼠标移动时记录最后一次软件操作时间
		addMouseListenerToAllChildren(parent, new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				// Refreshed on every move event over any listened child, so activity inside this
				// dialog counts as software use.
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			}
		});
		
		return composite;
	}
	
	/**
	 * 将入参中（待运行实验）显示到表格列表中
	 */
	protected void updateTable() {
		// Needs createDialogArea to have built the table first; called earlier, it only logs and
		// returns.
		if(table == null) {
			logger.error("table == null");
			return;
		}
		
		// Rows are appended and never cleared, so a second call lists every experiment twice. Rows
		// follow the list order.
		for(final ExpData eData : pendingExps) {
			
			final TableItem item = new TableItem(table, SWT.SINGLE | SWT.SIMPLE);
			// Indexes 0 to 3 match the order in which the columns were created: Slot, Experiment,
			// User, Directory.
			item.setText(0, String.valueOf(eData.getSlot()));
			item.setText(1, eData.getExperiment());
			item.setText(2, eData.getUser());
			item.setText(3, eData.getNmrFilePath());
		}
		
		table.layout();
	}
	
	private void addMouseListenerToAllChildren(Composite comp, final MouseMoveListener mouseMoveListener) {
		// Walks the control tree depth first and adds the listener to each descendant, but not to
		// comp itself. JFace builds the button bar after the dialog area, so its buttons get no
		// listener.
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
