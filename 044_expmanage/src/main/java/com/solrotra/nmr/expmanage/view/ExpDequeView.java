/*
 * Shows the experiment deque as a table inside a scrollable part, fed by the ExpDequeManage
 * singleton. The view registers itself as a deque-data listener when constructed and unregisters
 * in dispose. createPartControl builds the title label, columns, weighted widths and providers,
 * and fills the rows once from the manager's current list. It then asks the manager for deque
 * info. Each later updateTableViewData call rebuilds the rows the same way through
 * showExpDequeueData.
 */
package com.solrotra.nmr.expmanage.view;

import com.solrotra.nmr.common.param.ExpInfo;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.expmanage.action.MyActionGroup;
import com.solrotra.nmr.expmanage.exp.ExpDequeManage;
import com.solrotra.nmr.expmanage.language.Messages;
import com.solrotra.nmr.expmanage.listener.IExpDequeDataListener;
import com.solrotra.nmr.expmanage.view.tableview.QueuedTableViewerLabelProvider;
import com.solrotra.nmr.expmanage.view.tableview.QueuedTableViewerProvider;

import java.util.LinkedList;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.ViewPart;

public class ExpDequeView extends ViewPart implements IExpDequeDataListener {
	
	private TableViewer tableViewer = null;
	
	public static final String ID = "com.solrotra.nmr.expmanage.views.expDeque";
	
	/**
	 * Headers and widths are read by the same index in createPartControl, so both arrays must keep
	 * seven entries in the same order. They also match the label provider's column indices 0 to 6.
	 */
	private String[] tableColumnHeaders = new String[] {Messages.ExpDequeView_no, 
			Messages.ExpDequeView_path, Messages.ExpDequeView_status, 
			Messages.ExpDequeView_exptype, Messages.ExpDequeView_sequence, 
			Messages.ExpDequeView_submittime, Messages.ExpDequeView_estimate };
    /**
     * Weights share the table width in proportion: they total 210, so the path column gets 40/210
     * (about a fifth), the number column 20/210 and each weight-30 column about a seventh.
     */
    protected ColumnLayoutData[] queuedColumnWith = new ColumnLayoutData[] {
			new ColumnWeightData(20), new ColumnWeightData(40), new ColumnWeightData(30),
			new ColumnWeightData(30), new ColumnWeightData(30), new ColumnWeightData(30),
			new ColumnWeightData(30) }; 
	
    public ExpDequeView() {
        // Registered here and removed in dispose, so the view receives updateTableViewData calls
        // for its whole lifetime.
        ExpDequeManage.getInstance().addExpDequeListtener(this);
    }
    
	@Override
	public void createPartControl(Composite parent) {
		
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		
		Composite comp = new Composite(scrolledComposite, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		comp.setLayout(layout);
		comp.setLayoutData(gridData);
		Label title = SWTUtil.createLabel(comp, Messages.ExpDequeView_title_expdeque, 
				new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		title.setAlignment(SWT.CENTER);
		
		tableViewer = new TableViewer(comp, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		
		Table queuedtable = tableViewer.getTable();
		queuedtable.setLinesVisible(true);
		queuedtable.setHeaderVisible(true);
		tableViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		for (int i = 0; i < tableColumnHeaders.length; i++) {
			TableColumn tableColumn = new TableColumn(queuedtable, SWT.NONE, i);
			// The resizable flag comes from the matching ColumnWeightData, while
			// restoreDefaultColumnWidths applies the weights afterwards through a TableLayout.
			tableColumn.setResizable(queuedColumnWith[i].resizable);
			tableColumn.setText(tableColumnHeaders[i]);
			tableColumn.setAlignment(SWT.CENTER);
		}
		restoreDefaultColumnWidths();
		
		tableViewer.setContentProvider(new QueuedTableViewerProvider());
		tableViewer.setLabelProvider(new QueuedTableViewerLabelProvider());
		
		MyActionGroup actionGroup = new MyActionGroup(tableViewer);
		actionGroup.fillContentMenu(new MenuManager());
		
		// Fills the table from whatever list the manager already holds, before init requests fresh
		// deque info.
		showExpDequeueData();
		
		scrolledComposite.setContent(comp);
		// The minimum size is computed only after the title and table exist, so scroll bars appear
		// when the part is smaller than that content.
		scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		init();
	}
	
	private void init() {
	    ExpDequeManage.getInstance().askDequeInfo();
	}
	
	protected void showExpDequeueData() {
		LinkedList<ExpInfo> list = ExpDequeManage.getInstance().getExpInfoList(); 
		// A null or empty list clears the input, so the table shows no rows.
		if (list != null && list.size() > 0) {
			LinkedList<ExpInfo> allList = new LinkedList<ExpInfo>();
			for (int i = 0; i < list.size(); i++) {
				ExpInfo expDeque = list.get(i);
				// Entries with expMode 1 get no row, but numbering uses the index in the full
				// list, so numbers can skip. With three entries where the second has expMode 1,
				// the rows read 1 Acquiring and 3 Queued.
				if (expDeque.expMode == 1) {
					continue;
				}
				// Only the head of the list is marked Acquiring, so if that head is skipped, no
				// row is.
				if (i == 0) {
					// Status and number are written straight into the ExpInfo objects taken from
					// the manager's list, and the label provider reads them from there.
					expDeque.status = "Acquiring";
				} else {
					expDeque.status = "Queued";
				}
				expDeque.no = i + 1;
				allList.add(expDeque);
			}
			tableViewer.setInput(allList);
			tableViewer.refresh();
		} else {
			tableViewer.setInput(null);
			tableViewer.refresh();
		}
	}
	
	private void restoreDefaultColumnWidths() {
		TableLayout layout = new TableLayout();
		for (int i = 0; i < queuedColumnWith.length; i++) {
			layout.addColumnData(queuedColumnWith[i]);
		}
		tableViewer.getTable().setLayout(layout);
	}

	@Override
	public void setFocus() {
		
	}

    @Override
    public void updateTableViewData() {
        // This listener callback rebuilds every row from the manager's current list, the same as
        // the first fill.
        showExpDequeueData();
    }
    
    @Override
    public void dispose() {
        // Removes the registration made in the constructor.
        ExpDequeManage.getInstance().removeExpDequeListtener(this);
        super.dispose();
    }
    
}
