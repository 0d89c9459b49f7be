/*
 * Builds one editable row of a calibration table and keeps a CalibrateParamsData in step with it.
 * attachToTable inserts a TableItem, numbers it in column 0, and overlays two Text editors on
 * columns 1 and 2 for the target temperature and the chemical shift difference. Each editor
 * rejects keystrokes that would leave unparseable text. On every change it parses its text into
 * the data object, storing -999 or 0 when the box is empty or incomplete. dispose removes the
 * editors and their Text controls but leaves the TableItem in the table.
 */
package com.solrotra.nmr.instrument.temperature.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class CalibrateParamRowItem {

    private CalibrateParamsData paramsData = new CalibrateParamsData();
    private TableItem tableItem = null;
    private TableEditor sampleTempEt = null;
    private TableEditor differenceEt = null;
    
    /**
     * True only when the row is built from existing data; the editors then open showing that
     * data's values instead of empty boxes.
     */
    private boolean isInitText = false;

    public CalibrateParamRowItem() {
        super();
    }

    public CalibrateParamRowItem(CalibrateParamsData paramsData) {
        super();
        this.paramsData = paramsData;
        this.isInitText = true;
    }

    /**
     * Returns false and does nothing when table is null. index must be an insert position from 0
     * to the table's item count, or the SWT TableItem constructor throws.
     */
    public boolean attachToTable(Table table,int index) {
        if (table == null) {
            return false;
        }
        this.tableItem = new TableItem(table, SWT.BORDER, index);
        // Row labels are one-based: index 2 is shown as "3".
        this.tableItem.setText("" + (index + 1));
        createEditors(this.tableItem);
        table.showItem(tableItem);
        return true;
    }

    private void createEditors(final TableItem tableItem) {
        final Table table = tableItem.getParent();

        // The null checks stop a second call from stacking another editor on the same cell.
        if(null == sampleTempEt) {
            final Text text = new Text(table,SWT.BORDER);
            if(this.isInitText) {
                text.setText(""+paramsData.getTargetTemp());
            }
            text.addVerifyListener(new VerifyListener() {
                @Override
                public void verifyText(VerifyEvent e) {
                    try {
                        StringBuffer buffer = new StringBuffer(text.getText());
                        // Applies the edit to a copy of the current text and appends '0' so that
                        // partial numbers pass. Typing "-" into an empty box tests "-0", and
                        // typing "." after "1" tests "1.0"; both are accepted. Typing "a" tests
                        // "a0", which fails, so doit=false drops the keystroke.
                        buffer.delete(e.start, e.end).insert(e.start, e.text).append('0');
                        Float.valueOf(buffer.toString());
                    } catch (NumberFormatException ex) {
                        e.doit = false;
                    }
                }
            });
            text.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    // Focusing either editor selects its row, so the table selection follows the
                    // row being edited.
                    table.setSelection(tableItem);
                }
            });
            text.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    String sampleTemp = text.getText().trim();
                    if("".equals(sampleTemp)) {
                        // -999 is the same value that a fresh CalibrateParamsData holds for an
                        // unset target temperature.
                        paramsData.setTargetTemp(-999);
                    }else {
                        try {
                            paramsData.setTargetTemp(Double.parseDouble(sampleTemp));
                        } catch (NumberFormatException ex) {
                            // Incomplete input such as "-", "." or "1e" counts as an empty box.
                            paramsData.setTargetTemp(-999);
                        }
                    }
                }
            });
            
            this.sampleTempEt = new TableEditor(table);
            this.sampleTempEt.grabHorizontal = true;
            // This editor sits in column 1, and grabHorizontal stretches it to the full cell
            // width.
            this.sampleTempEt.setEditor(text, tableItem, 1);
        }
        if(null == differenceEt) {
            final Text text = new Text(table,SWT.BORDER);
            if(this.isInitText) {
                text.setText(""+paramsData.getChemicalShiftDifference());
            }
            text.addVerifyListener(new VerifyListener() {
                @Override
                public void verifyText(VerifyEvent e) {
                    try {
                        StringBuffer buffer = new StringBuffer(text.getText());
                        buffer.delete(e.start, e.end).insert(e.start, e.text).append('0');
                        Float.valueOf(buffer.toString());
                    } catch (NumberFormatException ex) {
                        e.doit = false;
                    }
                }
            });
            text.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    table.setSelection(tableItem);
                }
            });
            text.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    String difference = text.getText().trim();
                    if("".equals(difference)) {
                        // 0 marks an unset difference, and calculateSampleTemp returns -999 for
                        // it.
                        paramsData.setChemicalShiftDifference(0);
                    }else {
                        try {
                            paramsData.setChemicalShiftDifference(Double.parseDouble(difference));
                        } catch (NumberFormatException ex) {
                            // Incomplete input such as "-", "." or "1e" counts as an empty box.
                            paramsData.setChemicalShiftDifference(0);
                        }
                    }
                }
            });
            
            this.differenceEt = new TableEditor(table);
            this.differenceEt.grabHorizontal = true;
            this.differenceEt.setEditor(text, tableItem, 2);
        }
        
    }

    /**
     * @return the paramsData
     */
    public CalibrateParamsData getParamsData() {
        return paramsData;
    }

    /**
     * @param paramsData
     *            the paramsData to set
     */
    public void setParamsData(CalibrateParamsData paramsData) {
        // The listeners read this field on each change, so after a swap, typing updates the new
        // object while the boxes keep showing the old text.
        this.paramsData = paramsData;
    }

    public void dispose() {
        if (null != this.sampleTempEt) {
            // The Text is disposed first because TableEditor.dispose does not dispose the control
            // it positions. Nulling the fields lets a later attachToTable build new editors.
            this.sampleTempEt.getEditor().dispose();
            this.sampleTempEt.dispose();
            this.sampleTempEt = null;
        }
        if (null != this.differenceEt) {
            this.differenceEt.getEditor().dispose();
            this.differenceEt.dispose();
            this.differenceEt = null;
        }
    }

    public TableItem getTableItem() {
        return this.tableItem;
    }
}
