/*
 * A dialog that lists a multiplet list in an eight-column table. Each column's weight is added to
 * a TableLayout just before that column is created. The content, label and comparator providers
 * are installed before the list becomes input. Clicking the index or classified-group header
 * records that column as the table's sort column and refreshes the viewer.
 */
package com.solrotra.nmr.analysis.multiplets.ui;

import com.solrotra.nmr.analysis.multiplets.others.Messages;
import com.solrotra.nmr.analysis.multiplets.tableview.ClassifiedMultipletTableComparator;
import com.solrotra.nmr.analysis.multiplets.tableview.ClassifiedMultipletTableLabelProvider;
import com.solrotra.nmr.analysis.multiplets.tableview.MultipletListContentProvider1;
import com.solrotra.nmr.core.datacenter.MultipletList;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ClassifiedMultipletListDialog extends TrayDialog {
  /**
   * Set only from a non-null constructor argument; with a null list it stays null and the viewer
   * is given null as input.
   */
  MultipletList multipletList = null;
  /**
   * Created in createDialogArea and read by the header listeners and the width adjustment, so
   * those work only after the dialog area exists.
   */
  TableViewer tableViewer = null;
  
  public ClassifiedMultipletListDialog(Shell parentShell, MultipletList list) {
    super(parentShell);
    if (list != null) {
      this.multipletList = list;
    }
    
  }
  
  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("ClassifiedMultipletList");
    newShell.setSize(600, 600);
  }
  
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);
    container.setLayout(new GridLayout(1,false));
    
    Composite tableComp = new Composite(container,SWT.NONE);
    tableComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    tableComp.setLayout(new FillLayout(SWT.HORIZONTAL));
    
    tableViewer = new TableViewer(tableComp, SWT.FULL_SELECTION | SWT.BORDER
        | SWT.V_SCROLL | SWT.H_SCROLL);
    final Table table = tableViewer.getTable();
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    
    final TableLayout tableLayout = new TableLayout();
    table.setLayout(tableLayout);
    // TableLayout pairs column data with columns by position, so each addColumnData call must stay
    // just before the column it sizes; moving one shifts the weights onto the wrong columns.
    tableLayout.addColumnData(new ColumnWeightData(9));
    final TableColumn index = new TableColumn(table, SWT.CENTER);
    index.setText(Messages.MultipletTable_index);
    index.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        tableViewer.getTable().setSortColumn(index);
        // The direction is always set to UP, so a second click on the same header does not reverse
        // the order; refresh makes the viewer sort again with the installed comparator.
        tableViewer.getTable().setSortDirection(SWT.UP);
        tableViewer.refresh();
      }
    });
    
    tableLayout.addColumnData(new ColumnWeightData(12));
    final TableColumn displacement = new TableColumn(table, SWT.CENTER);
    displacement.setText(Messages.MultipletTable_displacement);
    
    tableLayout.addColumnData(new ColumnWeightData(20));
    final TableColumn range = new TableColumn(table, SWT.CENTER);
    range.setText(Messages.MultipletTable_range);
    
    tableLayout.addColumnData(new ColumnWeightData(9));
    final TableColumn kind = new TableColumn(table, SWT.CENTER);
    kind.setText(Messages.MultipletTable_kind);
    
    tableLayout.addColumnData(new ColumnWeightData(11));
    final TableColumn integration = new TableColumn(table, SWT.CENTER);
    integration.setText(Messages.MultipletTable_integration);
    
    // The weights add up to 110 over all eight columns, so this column gets 25/110, about 23
    // percent, of the width the layout hands out.
    tableLayout.addColumnData(new ColumnWeightData(25));
    final TableColumn couplingConstant = new TableColumn(table, SWT.CENTER);
    couplingConstant.setText(Messages.MultipletTable_couplingConstant);
    
    tableLayout.addColumnData(new ColumnWeightData(8));
    final TableColumn nuclide = new TableColumn(table, SWT.CENTER);
    nuclide.setText(Messages.MultipletTable_nuclide);
    
    tableLayout.addColumnData(new ColumnWeightData(16));
    final TableColumn classifiedType = new TableColumn(table, SWT.CENTER);
    classifiedType.setText(Messages.MultipletTable_classifiedGroup);
    classifiedType.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        tableViewer.getTable().setSortColumn(classifiedType);
        tableViewer.getTable().setSortDirection(SWT.UP);
        tableViewer.refresh();
      }
    });
    
    tableViewer.setContentProvider(new MultipletListContentProvider1());
    tableViewer.setLabelProvider( new ClassifiedMultipletTableLabelProvider());
    tableViewer.setComparator(new ClassifiedMultipletTableComparator());
    
    // Setting the input last means the first rows are already labelled and sorted.
    tableViewer.setInput(multipletList);
    adjustTableColumnWidth();
    
    // Reapplies fill-and-grab layout data to the table composite, replacing the GridData set when
    // it was created.
    GridDataFactory.fillDefaults().grab(true, true).applyTo(tableComp);
    return container;
  }
  
  private void adjustTableColumnWidth() {
    // Packing sizes each column to its header and current rows, then layout() asks the table to
    // lay out again with those widths.
    for (TableColumn col : tableViewer.getTable().getColumns()) {
      col.pack();
    }
    tableViewer.getTable().layout();
  }
}
