/*
 * Lets the user pick one Ps entry from three tables on tabs 1D, 2D and 3D, with a filter text
 * above them and radio buttons that switch every table between system and user sets. A click on a
 * row in any tab stores that row's name and dimension in fields shared by all three tables, so a
 * later pick in another tab replaces it. OK, Enter or a double-click closes the dialog. The caller
 * then reads getSelectPsName and getSelectPsDim, which reflect the last stored row and the prefix
 * of the set that was active.
 */
package com.solrotra.nmr.process.parameterpage.editor.psselect;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.parameterpage.others.Messages;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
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

public class PsSelectionDialog extends Dialog {

    /**
     * Name of the last selected row, without prefix. An empty string means nothing is selected,
     * and getSelectPsName then returns "".
     */
    private String selectPsName = "";
    /**
     * Dimension of the same row as selectPsName; it is always set and cleared together with it.
     */
    private String selectPsDim = "";
    /**
     * Prefix joined to the name by getSelectPsName: "" while the system set is shown, "user/"
     * after the user radio is chosen.
     */
    private String userName = "";
    private TabFolder folder;

    /**
     * Assigned in createDownArea; the filter and radio listeners dereference all three when their
     * events fire, which happens only after the dialog area is built.
     */
    private TableViewer tableViewer1D = null;
    private TableViewer tableViewer2D = null;
    private TableViewer tableViewer3D = null;
    /**
     * This one instance feeds the 1D tab at start and all three tabs in both radio handlers.
     */
    private PsManager psManager = new PsManager();

    public PsSelectionDialog(Shell parentShell) {
        super(parentShell);
        NmrDPLog.proLogger().debug("Constructor"); //$NON-NLS-1$
        // Application modal plus resizable and maximizable, so open() blocks input to the rest of
        // the application until the dialog closes.
        setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL
                | getDefaultOrientation());
    }

    /**
     * Joins the set prefix and the stored name, e.g. "user/" + "abc" gives "user/abc". With no row
     * selected, "" is returned.
     */
    public String getSelectPsName() {
        return selectPsName.isEmpty() ? "" : userName + selectPsName;
    }

    /**
     * Dimension of the last selected row, or "" before any selection or after a radio switch;
     * unlike the name it carries no prefix.
     */
    public String getSelectPsDim() {
        return selectPsDim;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        NmrDPLog.proLogger().debug("Create dialog area"); //$NON-NLS-1$

        // create composite
        initializeDialogUnits(parent);
        // Reuses the area the Dialog superclass creates but gives it a one-column grid, so the
        // filter bar sits above the tab folder.
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(new GridLayout(1, false));
        Composite upComp = new Composite(composite, SWT.BORDER);
        upComp.setLayoutData(new GridData(GridData.FILL, SWT.FILL, true, false));
        // Five columns, filled in order by createUpArea: filter label, filter text, spacer, system
        // radio, user radio.
        upComp.setLayout(new GridLayout(5,false));
        Composite downComp = new Composite(composite, SWT.BORDER);
        // Only the lower area grabs vertical space, so resizing grows the tables while the filter
        // bar keeps its height.
        downComp.setLayoutData(new GridData(GridData.FILL, SWT.FILL, true, true));
        downComp.setLayout(new GridLayout(1,false));

        // The up-area listeners read the viewer fields only when events fire, so building them
        // before createDownArea sets those fields does no harm.
        createUpArea(upComp);
        createDownArea(downComp);

        return composite;
    }


    private void createDownArea(Composite downComp) {

        TabFolder tabFolder = new TabFolder(downComp, SWT.FILL);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        TabItem tabItem1D = new TabItem(tabFolder, SWT.FILL);
        tabItem1D.setText("1D");
        Composite composite1D = new Composite(tabFolder, SWT.NONE);
        composite1D.setLayoutData(new FillLayout());
        tabItem1D.setControl(composite1D);
        // Each tab gets its own composite and viewer; creatTableViewer installs the content and
        // label providers before setInput is called here.
        tableViewer1D = creatTableViewer(composite1D);
        // Every tab starts on the system set, matching the empty userName prefix.
        tableViewer1D.setInput(psManager.getSystem1DPs());
        TabItem tabItem2D = new TabItem(tabFolder, SWT.FILL);
        tabItem2D.setText("2D");
        Composite composite2D = new Composite(tabFolder, SWT.NONE);
        composite2D.setLayoutData(new FillLayout());
        tabItem2D.setControl(composite2D);
        tableViewer2D = creatTableViewer(composite2D);
        tableViewer2D.setInput(new PsManager().getSystem2DPs());
        TabItem tabItem3D = new TabItem(tabFolder, SWT.FILL);
        tabItem3D.setText("3D");
        Composite composite3D = new Composite(tabFolder, SWT.NONE);
        composite3D.setLayoutData(new FillLayout());
        tabItem3D.setControl(composite3D);
        tableViewer3D = creatTableViewer(composite3D);
        tableViewer3D.setInput(new PsManager().getSystem3DPs());
    }

    /**
     * Replaces the composite's layout with a TableColumnLayout, builds a two-column table, and
     * wires selection and double-click to the dialog's shared fields.
     */
    private TableViewer creatTableViewer(Composite composite) {
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        composite.setLayout(tableColumnLayout);
        TableViewer tableViewer = new TableViewer(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        Table table=tableViewer.getTable();
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        TableColumn nameColumn = new TableColumn(table, SWT.FILL);
        nameColumn.setText(Messages.PsSelectionDialog_nameCol);
        // Weights 2 and 5 split the table width 2:5, so a 700-pixel table gives 200 to the name
        // column and 500 to the description.
        tableColumnLayout.setColumnData(nameColumn, new ColumnWeightData(2));

        TableColumn desColumn = new TableColumn(table, SWT.FILL);
        desColumn.setText(Messages.PsSelectionDialog_descriptionCol);
        tableColumnLayout.setColumnData(desColumn, new ColumnWeightData(5));
        tableViewer.setContentProvider(getTableContentProvider());
        tableViewer.setLabelProvider(getTableLabelProvider());

        tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Only the first selected element counts; an empty selection gives null and leaves
                // the stored name and dimension as they were.
                Object obj = tableViewer.getStructuredSelection()
                        .getFirstElement();
                if (obj != null && obj instanceof PsElement) {
                    selectPsName = ((PsElement) obj).getName();
                    selectPsDim = ((PsElement) obj).getDimension();
                }

            }
        });

        tableViewer.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                // Closes with OK directly rather than through buttonPressed, so the result is
                // whatever the selection listener last stored.
                setReturnCode(OK);
                close();

            }
        });


        return tableViewer;
    }

    private void createUpArea(Composite upComp) {
        // One font shared by the label, filter text and both radios; it comes from ResourcesBuffer
        // rather than being created here.
        Font font = ResourcesBuffer.getFont("Arial", 15, SWT.BOLD);
        Label filterlab = new Label(upComp, SWT.NONE);
        filterlab.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
        filterlab.setText(Messages.PsSelectionDialog_filterLabel);
        filterlab.setFont(font);
        // filter
        Text filterText = new Text(upComp, SWT.BORDER);
        filterText.setFont(font);
        GridData gridData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        // The 180-pixel width hint stops the text field from stretching, and the spacer label
        // takes the extra width instead.
        gridData.widthHint = 180;
        filterText.setLayoutData(gridData);
        filterText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                // A fresh filter holding the current text is built on each change, and setFilters
                // replaces any earlier one, so all three tabs filter by the same current text.
                FileSelectFilter psSelectFilter = new FileSelectFilter();
                psSelectFilter.setFilterText(filterText.getText());
                tableViewer1D.setFilters(new ViewerFilter[] { psSelectFilter });
                tableViewer2D.setFilters(new ViewerFilter[] { psSelectFilter });
                tableViewer3D.setFilters(new ViewerFilter[] { psSelectFilter });
            }
        });
        // space
        Label spaceLabel = new Label(upComp, SWT.CHECK);
        // Grabs the spare horizontal space, pushing the two radio buttons to the right edge.
        spaceLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        Button sysButton = new Button(upComp, SWT.RADIO);
        sysButton.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
        sysButton.setText(Messages.PsSelectionDialog_systemLabel);
        sysButton.setFont(font);
        sysButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The input and the prefix change, and the stored name and dimension are cleared
                // until a system row is selected.
                tableViewer1D.setInput(psManager.getSystem1DPs());
                tableViewer2D.setInput(psManager.getSystem2DPs());
                tableViewer3D.setInput(psManager.getSystem3DPs());
                userName = "";
                selectPsName = "";
                selectPsDim = "";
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
                // Mirrors the system handler with the user lists. Clearing the name stops a system
                // row picked earlier from being returned with the "user/" prefix.
                tableViewer1D.setInput(psManager.getUser1DPs());
                tableViewer2D.setInput(psManager.getUser2DPs());
                tableViewer3D.setInput(psManager.getUser3DPs());
                userName = "user/";
                selectPsName = "";
                selectPsDim = "";
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        NmrDPLog.proLogger().debug("Create buttons for button bar");

        // OK is the default button, so Enter closes the dialog with OK and the stored selection.
        createButton(parent, OK,
                IDialogConstants.OK_LABEL, true);
        createButton(parent, CANCEL,
                IDialogConstants.CANCEL_LABEL, false);

    }


    @Override
    protected void buttonPressed(int buttonId) {
        // OK and CANCEL set the matching return code and close. The fields keep their values on
        // cancel, so callers must check the code open() returns.
        super.buttonPressed(buttonId);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.PsSelectionDialog_title);
    }

    @Override
    protected Point getInitialSize() {
        // Fixed initial size of 800 by 500 pixels, whatever the content.
        return new Point(800, 500);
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
                // Only a List input yields rows, in list order; any other input returns null.
                if (inputElement instanceof List<?>) {
                    List<PsElement> outList = (List<PsElement>) inputElement;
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
                // Elements that are not PsElement show blank cells instead of failing the cast.
                if (!(element instanceof PsElement)) {
                    return "";
                }
                PsElement psElement = (PsElement) element;
                // Index 0 is the name and index 1 the description, matching the order in which
                // creatTableViewer adds the columns.
                if (columnIndex == 0) {
                    return psElement.getName();
                } else if (columnIndex == 1) {
                    return psElement.getDescription();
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

}
