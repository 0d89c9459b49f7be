/*
 * Lets the user pick one shape file from a single-tab table, with two radio buttons that switch
 * between system and user shapes and a filter text that narrows the rows. The table and both radio
 * handlers share the fields selectShapeName and userName. A row click records the name, and
 * getSelectShapeName joins it to the prefix once the dialog closes by OK or double-click.
 * createUpArea and createDownArea each build their own ShapeManager, which scans the shape
 * directories when constructed. The system set is shown first.
 */
package com.solrotra.nmr.process.parameterpage.editor.psselect;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.parameterpage.others.Messages;

import java.util.List;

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
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class ShapeSelectDialog extends Dialog {

    /**
     * File name of the last selected row, without prefix. An empty string means none, and
     * getSelectShapeName then returns "".
     */
    private String selectShapeName="";
    /**
     * Prefix: "" for the system set, "user/" after the user radio is chosen.
     */
    private String userName="";
    /**
     * Assigned in createDownArea; the filter and radio listeners dereference it only when their
     * events fire, after the dialog area is built.
     */
    private TableViewer tableViewer = null;
    @Override
    protected Control createDialogArea(Composite parent) {
        NmrDPLog.proLogger().debug("Create dialog area"); //$NON-NLS-1$

        // create composite
        initializeDialogUnits(parent);
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(new GridLayout(1, false));
        Composite upComp = new Composite(composite, SWT.BORDER);
        upComp.setLayoutData(new GridData(GridData.FILL, SWT.FILL, true, false));
        // Five columns for the filter label, filter text, spacer and the two radio buttons.
        upComp.setLayout(new GridLayout(5,false));
        Composite downComp = new Composite(composite, SWT.BORDER);
        // Only the lower area grabs vertical space, so resizing grows the table while the filter
        // bar keeps its height.
        downComp.setLayoutData(new GridData(GridData.FILL, SWT.FILL, true, true));
        downComp.setLayout(new GridLayout(1,false));

        createUpArea(upComp);
        createDownArea(downComp);

        return composite;
    }


    public ShapeSelectDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.ShapeSelectionDialog_title);
    }

    @Override
    protected Point getInitialSize() {
        // Fixed initial size of 500 by 500 pixels.
        return new Point(500, 500);
    }

    private void createUpArea(Composite upComp) {

        // Shared font for the bar's label, filter text and radios, taken from ResourcesBuffer.
        Font font = ResourcesBuffer.getFont("Arial", 15, SWT.BOLD);
        Label filterlab = new Label(upComp, SWT.NONE);
        filterlab.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
        filterlab.setText(Messages.PsSelectionDialog_filterLabel);
        filterlab.setFont(font);
        // filter
        Text filterText = new Text(upComp, SWT.BORDER);
        filterText.setFont(font);
        GridData gridData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        gridData.widthHint = 180;
        filterText.setLayoutData(gridData);
        filterText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                // A fresh filter holding the current text replaces the previous one on every
                // change.
                FileSelectFilter shapeSelectFilter = new FileSelectFilter();
                shapeSelectFilter.setFilterText(filterText.getText());
                tableViewer.setFilters(new ViewerFilter[] { shapeSelectFilter });

            }
        });
        // space
        Label spaceLabel = new Label(upComp, SWT.CHECK);
        // Takes the spare width so the radio buttons sit at the right.
        spaceLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        Button sysButton = new Button(upComp, SWT.RADIO);
        sysButton.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
        sysButton.setText(Messages.PsSelectionDialog_systemLabel);
        sysButton.setFont(font);
        // Scans the shape directories once; both radio handlers reuse this instance, so their
        // lists stay fixed for the dialog's life.
        final ShapeManager shapeManager = new ShapeManager();
        sysButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clearing the name stops a user file picked earlier from being returned with the
                // empty system prefix.
                tableViewer.setInput(shapeManager.getSystemShape());
                userName = "";
                selectShapeName = "";
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });
        Button userButton = new Button(upComp, SWT.RADIO);
        userButton.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
        userButton.setText(Messages.PsSelectionDialog_userLabel);
        userButton.setFont(font);
        userButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The input and the prefix change, and the stored name is cleared until a user row
                // is selected.
                tableViewer.setInput(shapeManager.getUserShape());
                userName = "user/";
                selectShapeName = "";
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });
        // Marks the system radio to match the system list shown at start; a programmatic
        // setSelection does not fire the selection listener.
        sysButton.setSelection(true);

    }

    private void createDownArea(Composite downComp) {
        TabFolder tabFolder = new TabFolder(downComp, SWT.FILL);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        TabItem tabItem = new TabItem(tabFolder, SWT.FILL);
        tabItem.setText(Messages.ShapeSelectionDialog_shapes);
        Composite composite = new Composite(tabFolder, SWT.NONE);
        composite.setLayoutData(new FillLayout());
        tabItem.setControl(composite);
        // creatTableViewer installs the content and label providers, which the viewer needs before
        // setInput can turn the list into rows.
        tableViewer = creatTableViewer(composite);
        // A second ShapeManager, separate from the radio handlers' instance, supplies the initial
        // system list.
        ShapeManager shapeManager = new ShapeManager();
        tableViewer.setInput(shapeManager.getSystemShape());
        // Matches the system set just loaded and the radio marked in createUpArea.
        userName = "";
    }

    /**
     * Replaces the composite's layout with a TableColumnLayout, builds a table with a single name
     * column, and links row selection and double-click to the dialog's fields.
     */
    private TableViewer creatTableViewer(Composite composite) {

        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        composite.setLayout(tableColumnLayout);
        TableViewer tableViewer = new TableViewer(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        Table table=tableViewer.getTable();
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        TableColumn nameColumn = new TableColumn(table, SWT.FILL);
        nameColumn.setText(Messages.ShapeSelectionDialog_nameCol);
        tableColumnLayout.setColumnData(nameColumn, new ColumnWeightData(2));
        tableViewer.setContentProvider(getTableContentProvider());
        tableViewer.setLabelProvider(getTableLabelProvider());

        tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // An empty selection yields null and keeps the last stored name.
                Object obj = tableViewer.getStructuredSelection()
                        .getFirstElement();
                if (obj != null && obj instanceof ShapeElement) {
                    selectShapeName = ((ShapeElement) obj).getName();
                }

            }
        });
        tableViewer.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                // Ends the dialog with OK without going through buttonPressed; the name returned
                // is the one the selection listener stored.
                setReturnCode(OK);
                close();
            }
        });

        return tableViewer;
    }

    private IStructuredContentProvider getTableContentProvider() {
        return new IStructuredContentProvider() {

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }

            @Override
            public void dispose() {
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object[] getElements(Object inputElement) {
                // Only a List input gives rows, in list order; anything else returns null.
                if (inputElement instanceof List<?>) {
                    List<ShapeElement> outList = (List<ShapeElement>) inputElement;
                    return outList.toArray();
                } else {
                    return null;
                }
            }
        };
    }

    private ITableLabelProvider getTableLabelProvider() {
        return new ITableLabelProvider() {

            @Override
            public void removeListener(ILabelProviderListener listener) {
            }

            @Override
            public boolean isLabelProperty(Object element, String property) {
                return false;
            }

            @Override
            public void dispose() {
            }

            @Override
            public void addListener(ILabelProviderListener listener) {
            }

            @Override
            public String getColumnText(Object element, int columnIndex) {
                // Elements that are not ShapeElement show blank cells instead of failing the cast.
                if (!(element instanceof ShapeElement)) {
                    return "";
                }
                ShapeElement shapeElement = (ShapeElement) element;
                // Column 0 shows the element's name.
                if (columnIndex == 0) {
                    return shapeElement.getName();
                } else if (columnIndex == 1) {
                    return "decription";
                } else {
                    return "";
                }
            }

            @Override
            public Image getColumnImage(Object element, int columnIndex) {
                return null;
            }
        };
    }

    /**
     * Joins prefix and file name, e.g. "user/" + "a.rf" gives "user/a.rf". With no row selected,
     * "" is returned.
     */
    public String getSelectShapeName() {
        return selectShapeName.isEmpty() ? "" : userName + selectShapeName;
    }
}
