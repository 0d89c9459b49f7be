/*
 * Lets the user pick a print layout file from the data print template directory and hands the
 * choice to the active data set. creatTableViewer fills a one-column table with the names of the
 * .xml files found there, the selection listener copies the chosen row into selectPrintLayoutName,
 * and a double click closes as OK. close() then passes that name to WnmrOut.writeTemp with the
 * active data set's file path and "/template", so the write happens while closing.
 */
package com.solrotra.nmr.process.parameterpage.editor.psselect;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.parameterpage.others.Messages;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class PrintLayoutSelectionDialog extends Dialog {

    /**
     * Empty means nothing chosen; close() tests isEmpty, so this must not become null.
     */
    private String selectPrintLayoutName = "";

    private TableViewer tableViewer = null;

    public PrintLayoutSelectionDialog(Shell parentShell) {
        super(parentShell);
        NmrDPLog.proLogger().debug("Constructor");
        // Resizable, maximizable and application-modal, so other windows of the application are
        // blocked while it is open.
        setShellStyle(SWT.MAX | SWT.RESIZE | SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL
                | getDefaultOrientation());
    }
    
    public String getSelectLayoutName() {
    	return selectPrintLayoutName;
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        NmrDPLog.proLogger().debug("Create dialog area");
        // create composite
        initializeDialogUnits(parent);
        // The superclass supplies the area composite; its layout is replaced by a single-column
        // grid.
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(new GridLayout(1, false));
        
        Composite downComp = new Composite(composite, SWT.BORDER);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        downComp.setLayoutData(gridData);
        downComp.setLayout(new GridLayout(1, false));
        
        Composite composite1D = new Composite(downComp, SWT.NONE);
        GridData data_1d = new GridData(GridData.FILL_BOTH);
        composite1D.setLayoutData(data_1d);
        tableViewer = creatTableViewer(composite1D);
        return composite;
    }
    
    /**
     * TableColumnLayout needs the composite to contain only the table, which is why composite1D is
     * set aside for it; the single weighted column takes the full width.
     */
    private TableViewer creatTableViewer(Composite composite) {
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        composite.setLayout(tableColumnLayout);
        final TableViewer tableViewer = new TableViewer(composite, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        Table table = tableViewer.getTable();
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        

        TableColumn nameColumn = new TableColumn(table, SWT.FILL);
        nameColumn.setText("file name");
        tableColumnLayout.setColumnData(nameColumn, new ColumnWeightData(2));

        tableViewer.setContentProvider(getTableContentProvider());
        tableViewer.setLabelProvider(getTableLabelProvider());
        tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // A null or non-String selection returns early, so clearing the selection keeps
                // the last recorded name.
                Object obj = tableViewer.getStructuredSelection().getFirstElement();
                if (obj == null || !(obj instanceof String)) {
                    return;
                }
                PrintLayoutSelectionDialog.this.selectPrintLayoutName = (String) obj;
            }
        });
        tableViewer.addDoubleClickListener(new IDoubleClickListener() {
            
            @Override
            public void doubleClick(DoubleClickEvent event) {
                // Setting OK before close() makes the double click act like the OK button, so the
                // write in close() runs for the recorded name.
                PrintLayoutSelectionDialog.this.setReturnCode(Dialog.OK);
                PrintLayoutSelectionDialog.this.close();                
            }
        });
        // May be null when the directory has no entries; getElements then sees a non-List input
        // and returns null.
        tableViewer.setInput(getPritLayoutFile());
        return tableViewer;
    }
    
    /**
     * Returns bare file names with the .xml suffix; null when the directory cannot be listed or is
     * empty, but an empty list when it only holds other files or subdirectories.
     */
    private List<String> getPritLayoutFile() {
    	List<String> layoutName = new CopyOnWriteArrayList<String>();
        File path = SystemPathManager.getDataPrintTempPath();
        File[] childFiles = path.listFiles();
        if (childFiles == null || childFiles.length == 0) {
            return null;
        }
        for (File psFile : childFiles) {
            if (psFile.isFile() && psFile.getName().endsWith(".xml")) {
                layoutName.add(psFile.getName());
            }
        }
    	return layoutName;
    }
    
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.PrintLayoutSelectionDialog_title);
    }
    
    @Override
    protected Point getInitialSize() {
        // A fixed 500 by 500 pixel starting size replaces the size computed from the contents.
        return new Point(500, 500);
    }
    
    @Override
    public boolean close() {
    	// Writes only on OK with a selected name. Cancel, closing the window, or OK with nothing
    	// selected close without writing. A write failure is reported and the dialog closes with Cancel.
    	if(this.getReturnCode() == Dialog.OK && !getSelectLayoutName().isEmpty()) {
    		try {
				 // The name is passed as shown in the table, .xml suffix included.
				 new WnmrOut().writeTemp(new File(NmrDataCenter.getInstance().getActiveNmrDataSetID().filePath), "/template", getSelectLayoutName() , "", false);
			} catch (HDFException e) {
				e.printStackTrace();
				NmrDPLog.doubleProError("Failed to save the print layout: " + e.getMessage());
				setReturnCode(Dialog.CANCEL);
			}
    	}
    	return super.close();
    }
    
    
    private IStructuredContentProvider getTableContentProvider() {
        return new IStructuredContentProvider() {

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

            @Override
            public void dispose() {}

            @Override
            public Object[] getElements(Object inputElement) {
                // The input is the List built by getPritLayoutFile; its items become the rows in
                // list order.
                if (!(inputElement instanceof List<?>)) {
                    return null;
                }
                List<?> outList = (List<?>) inputElement;
                return outList.toArray();
            }
        };
    }
    
    private ITableLabelProvider getTableLabelProvider() {
        return new ITableLabelProvider() {

            @Override
            public void removeListener(ILabelProviderListener listener) {}

            @Override
            public boolean isLabelProperty(Object element, String property) {
                return false;
            }

            @Override
            public void dispose() {}

            @Override
            public void addListener(ILabelProviderListener listener) {}

            @Override
            public String getColumnText(Object element, int columnIndex) {
                // Only one column exists, so the index is unused and each row shows its file name.
                if(!(element instanceof String)) {
                	return "";
                }
                return (String)element;
            }

            @Override
            public Image getColumnImage(Object element, int columnIndex) {
                return null;
            }
        };
    }
}
