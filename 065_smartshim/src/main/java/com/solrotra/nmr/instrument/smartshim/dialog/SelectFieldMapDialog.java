/*
 * Lets the user pick one entry from a list of field-map names and returns it through getText. The
 * caller supplies the names with setMapList, and optionally the entry to preselect with
 * setSelectItem, before the dialog is opened, because createDialogArea fills the list from mapList
 * at once. OK copies the selected entry into text.
 */
package com.solrotra.nmr.instrument.smartshim.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class SelectFieldMapDialog extends Dialog {

    private List list;
    private String text = ""; //$NON-NLS-1$
    private String[] mapList;
    private String selectItem = "";

    /**
     * Create the dialog.
     * @param parentShell
     */
    public SelectFieldMapDialog(Shell parentShell) {
        super(parentShell);
        // Sets the shell style directly: a closable, maximizable, resizable, application-modal
        // window with a title bar.
        setShellStyle(SWT.CLOSE | SWT.MAX | SWT.RESIZE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL
                | getDefaultOrientation());
    }

    /**
     * Configure the shell.
     * @param newShell
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Select a Directory"); //$NON-NLS-1$
    }

    /**
     * Create contents of the dialog.
     * @param parent
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        Composite container = new Composite(composite, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        // The list sits inside a scrolled composite with a preferred size of 300 by 400 pixels
        // within the two-column grid.
        ScrolledComposite scrolledComposite = new ScrolledComposite(container,
                SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite.setExpandVertical(true);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setAlwaysShowScrollBars(false);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.heightHint = 400;
        gd.widthHint = 300;
        scrolledComposite.setLayoutData(gd);

        Composite comp = new Composite(scrolledComposite, SWT.APPLICATION_MODAL);
        comp.setLayout(new FillLayout());

        scrolledComposite.setContent(comp);
        Point point = comp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        comp.setSize(point);
        scrolledComposite.setMinSize(point);

        list = new List(comp, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        init();
        return container;
    }

    /**
     * Fills the list and preselects the entry equal to selectItem, or the first entry when none
     * matches. For mapList {a, b}, selectItem b selects index 1 and selectItem c selects index 0.
     * When several entries equal selectItem, the last one stays selected, since each setSelection
     * call on this single-selection list replaces the previous selection.
     */
    private void init() {
        list.removeAll();
        boolean check = false;
        for (int i = 0; i < this.mapList.length; i++) {
            String str = mapList[i];
            list.add(str);
            if (selectItem.equals(str)) {
                list.setSelection(i);
                check = true;
            }
        }
        if (!check) {
            list.setSelection(0);
        }
    }

    @Override
    protected void okPressed() {
        // An empty array passed to setMapList leaves the list empty; text then stays "".
        String[] selection = list.getSelection();
        if (selection.length > 0) {
            text = selection[0];
        }
        super.okPressed();
    }

    public String getText() {
        return text;
    }

    public String[] getMapList() {
        return mapList;
    }

    public void setMapList(String[] mapList) {
        // A null array becomes a single empty entry, so the list shows one blank row, and OK then
        // returns an empty string.
        this.mapList = (mapList == null) ? new String[] { "" } : mapList;
    }

    public String getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(String selectItem) {
        this.selectItem = selectItem;
    }
}
