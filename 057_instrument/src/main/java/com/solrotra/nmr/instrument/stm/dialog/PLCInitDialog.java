/*
 * A JFace dialog for editing PLC initialization parameters that live in the PLCParamManager
 * singleton: a table of per-nucleus rows, a group of switch items and an enable checkbox, each
 * built from the manager's maps when the dialog area is created. Cell edits, added or deleted rows
 * and checkbox changes are written straight back into the manager, and the buttons either push the
 * manager's XML to STMManager, write it to a file, load a file, or send read requests. Replies to
 * read requests arrive through handleHttpData and are applied on the UI thread.
 * nucleusRowItemList, the table rows and the manager's nucleusNameList share one index order.
 * Closing disposes the rows, closes the manager and unregisters the listener.
 */
package com.solrotra.nmr.instrument.stm.dialog;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.constants.ISTMConstants;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.stm.exp.PLCParamManager;
import com.solrotra.nmr.instrument.stm.exp.STMManager;
import com.solrotra.nmr.instrument.tune.Activator;
import com.solrotra.nmr.instrument.tune.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class PLCInitDialog extends Dialog implements IHttpDataListener {

    private Logger log = LoggerFactory.getLogger(PLCInitDialog.class);

    /**
     * One row item per table row, in table order. Entry i here, row i of nucleusTable and entry i
     * of PLCParamManager.nucleusNameList describe the same nucleus. Creation, add, delete and file
     * load all append or remove in step, and the editor and update methods look rows up by that
     * shared index.
     */
    private List<PLCNucleusParamRowItem> nucleusRowItemList = new ArrayList<PLCNucleusParamRowItem>();
    /**
     * One item per entry of the manager's plcSwitchParamMap; the update methods find an item by
     * comparing its switchNo string with a key from the incoming data.
     */
    private List<PLCSwitchParamItem> switchItemList = new ArrayList<PLCSwitchParamItem>();

    private Composite dialogComp = null;
    private Group nucleusGroup = null;
    private Table nucleusTable = null;
    private Button enablePLCInitParam = null;

    /**
     * Registration happens as soon as the dialog object exists, before it is opened. A failure is
     * only logged, so the dialog still opens but handleHttpData is not registered by this call.
     */
    public PLCInitDialog(Shell parentShell) {
        super(parentShell);
        if (!addHttpListener()) {
            log.error("failed to add http listener");
        }
    }

    @Override
    protected Point getInitialSize() {
        // Fixed initial size of 900 by 580 pixels.
        return new Point(900, 580);
    }

    @Override
    protected int getShellStyle() {
        // Adds resize, maximize and minimize to the default dialog shell style.
        return super.getShellStyle() | SWT.RESIZE | SWT.MAX | SWT.MIN;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Zero width and height hints collapse the standard button bar. Its buttons are still
        // created by the superclass, while the dialog's actions come from the push buttons added
        // in createDialogArea.
        GridData data = new GridData(0, 0);
        parent.setLayoutData(data);
        super.createButtonsForButtonBar(parent);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        parent.getShell().setText(Messages.STMView_Btn_Initialization);

        dialogComp = new Composite(parent, SWT.NONE);
        dialogComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Six equal columns. Every row below fills exactly six cells: each group spans 6, the
        // checkbox plus five empty labels make 6, four file and nucleus buttons plus two labels
        // make 6, and the last three buttons start a fresh row.
        GridLayout gridLayout = new GridLayout(6, true);
        gridLayout.marginTop = 10;
        gridLayout.marginLeft = 10;
        gridLayout.marginRight = 10;
        dialogComp.setLayout(gridLayout);

        nucleusGroup = new Group(dialogComp, SWT.CENTER);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true, 6, 1);
        gridData.widthHint = 200;
        // Fixed height hint so the nucleus table keeps a stable area and scrolls instead of
        // growing the dialog.
        gridData.heightHint = 340;
        nucleusGroup.setLayoutData(gridData);
        nucleusGroup.setLayout(new GridLayout(6, false));
        nucleusGroup.setText("PLCParam");
        creatpLCParamAreaTable(nucleusGroup);

        Group SwitchGroup = new Group(dialogComp, SWT.CENTER);
        SwitchGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 6, 1));
        SwitchGroup.setLayout(new GridLayout(8, true));
        SwitchGroup.setText("SwitchParam");
        creatPLCSwitchArea(SwitchGroup);

        // useinitParam
        enablePLCInitParam = new Button(dialogComp, SWT.CHECK);
        enablePLCInitParam.setText("UseInitParam");
        enablePLCInitParam.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
        // The checkbox starts from the manager's current flag rather than a default.
        enablePLCInitParam.setSelection(PLCParamManager.getInstance().isUsePLCInitParam());
        enablePLCInitParam.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Stores 1 when checked and 0 when cleared in the manager's enableFlag parameter.
                // updateTableInfo4Fiile reads the flag back and treats any nonzero value as
                // checked.
                if (enablePLCInitParam.getSelection()) {
                    PLCParamManager.getInstance().enableFlag.setValue(1);
                }
                else {
                    PLCParamManager.getInstance().enableFlag.setValue(0);
                }
            }
        });

        // Five empty labels fill the rest of the six-column row so the nucleus buttons begin on a
        // new grid row.
        new Label(dialogComp, SWT.CENTER);
        new Label(dialogComp, SWT.CENTER);
        new Label(dialogComp, SWT.CENTER);
        new Label(dialogComp, SWT.CENTER);
        new Label(dialogComp, SWT.CENTER);

        Button addNucleus = new Button(dialogComp, SWT.PUSH);
        addNucleus.setText("AddNucleus");
        addNucleus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
        addNucleus.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addNucleusFunc();
            }
        });

        Button delNucleus = new Button(dialogComp, SWT.PUSH);
        delNucleus.setText("DelNucleus");
        delNucleus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
        delNucleus.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                delNucleusFunc();
            }
        });

        Button saveFile = new Button(dialogComp, SWT.PUSH);
        saveFile.setText("SaveFile");
        saveFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
        saveFile.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                savePLCParamToFile();
            }
        });
        Button loadFile = new Button(dialogComp, SWT.PUSH);
        loadFile.setText("LoadFile");
        loadFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
        loadFile.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                LoadPLCParamFormFile();
            }
        });

        // Two empty labels complete the row after the four buttons, so ReadPLC starts the next
        // row.
        new Label(dialogComp, SWT.CENTER);
        new Label(dialogComp, SWT.CENTER);

        Button readPLCInfo4PLC = new Button(dialogComp, SWT.PUSH);
        readPLCInfo4PLC.setText("ReadPLC");
        readPLCInfo4PLC.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
        readPLCInfo4PLC.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                readPLCInfo4PLC();
            }
        });

        Button readPLCInfo4File = new Button(dialogComp, SWT.PUSH);
        readPLCInfo4File.setText("ReadFile");
        readPLCInfo4File.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
        readPLCInfo4File.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                readPLCInfo4File();
            }
        });

        Button savePLCInit = new Button(dialogComp, SWT.PUSH);
        savePLCInit.setText("Save");
        savePLCInit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
        savePLCInit.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                savePLCInitParam();
            }
        });

        return parent;
    }

    /**
     * Builds the column headers, one row per nucleus already in the manager's plcInitParamMap, and
     * a double-click listener that opens an in-place Text editor on the clicked cell.
     */
    private void creatpLCParamAreaTable(Composite nucleusComp) {
        // nucleus information
        nucleusTable = new Table(nucleusComp,
                SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        nucleusTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
        nucleusTable.setHeaderVisible(true);
        nucleusTable.setLinesVisible(true);

        // Nine headers are paired by position with the nine widths in tableWidths. Adding a header
        // without a matching width makes the loop index past the end of the width array.
        String[] nucleusTableHeads = new String[] { ISTMConstants.NoParam, ISTMConstants.NucleusParamName,
                ISTMConstants.InitTimeParamName, ISTMConstants.PhaseParamName, ISTMConstants.PhasePosParamName,
                ISTMConstants.Step1ParamName, ISTMConstants.Step1PosParamName, ISTMConstants.Step2ParamName,
                ISTMConstants.tuneMHzForSteps };
        int[] tableWidths = new int[] { 40, 80, 100, 60, 80, 80, 80, 80, 220 };
        for (int i = 0; i < nucleusTableHeads.length; i++) {
            String headerStr = nucleusTableHeads[i];
            TableColumn tableColumn = new TableColumn(nucleusTable, SWT.CENTER);
            tableColumn.setText(headerStr);
            tableColumn.setMoveable(true);
            tableColumn.setWidth(tableWidths[i]);
        }
        Map<String, Map<String, Parameter>> plcInitParamMap = PLCParamManager.getInstance().plcInitParamMap;
        // Rows follow the key order of plcInitParamMap. Each name is appended to nucleusNameList
        // in the same step, so row i and name i match.
        for (String nucleus : plcInitParamMap.keySet()) {
            Map<String, Parameter> nucleusParamMap = plcInitParamMap.get(nucleus);
            // The current list size is the zero-based position the new row takes in the table.
            int size = nucleusRowItemList.size();
            PLCNucleusParamRowItem rowItem = new PLCNucleusParamRowItem();
            rowItem.creatNucleusParamRowItem(nucleus, nucleusTable, size, nucleusParamMap);
            nucleusRowItemList.add(rowItem);
            PLCParamManager.getInstance().nucleusNameList.add(nucleus);
        }

        // double-click a cell to edit it in place
        nucleusTable.addListener(SWT.MouseDoubleClick, new Listener() {
            // Lives in the listener so the focus handlers of the Text created for a click write
            // back into the column that was opened.
            int editColumnIndex = -1;
            // A single TableEditor is reused for every cell. The previous Text is disposed before
            // a new one is attached, so at most one editor exists at a time.
            final TableEditor editor = new TableEditor(nucleusTable);

            public void handleEvent(Event e) {
                Point point = new Point(e.x, e.y);
                // getItem returns null for a click below the last row or outside any item, which
                // ends the handling.
                TableItem tableItem = nucleusTable.getItem(point);
                if (tableItem == null) {
                    return;
                }
                int index = nucleusTable.indexOf(tableItem);
                // Relies on the shared index order to map the table row to its row item.
                PLCNucleusParamRowItem iRowItem = nucleusRowItemList.get(index);
                // The loop starts at column 1, so column 0, which holds the row number, can never
                // be edited.
                for (int i = 1; i < nucleusTable.getColumns().length; i++) {
                    Rectangle r = tableItem.getBounds(i);
                    // Only the column whose cell bounds contain the click point gets an editor.
                    if (r.contains(point)) {
                        Control oldEditor = editor.getEditor();
                        if (oldEditor != null) {
                            oldEditor.dispose();
                        }
                        editColumnIndex = i;
                        String columnName = nucleusTable.getColumn(editColumnIndex).getText();
                        final Text text = new Text(nucleusTable, SWT.BORDER);
                        editor.grabHorizontal = true;
                        editor.minimumHeight = text.getSize().y;
                        editor.minimumWidth = text.getSize().x;
                        editor.setEditor(text, tableItem, editColumnIndex);
                        text.forceFocus();
                        // The Text is filled with the current cell value before the focus
                        // listeners are added, so their oldName field starts as the original cell
                        // text.
                        text.setText(tableItem.getText(editColumnIndex));
                        // ------nucleusName------
                        if (columnName.equals(ISTMConstants.NucleusParamName)) {
                            text.addFocusListener(new FocusListener() {
                                String oldName = text.getText();

                                @Override
                                public void focusGained(FocusEvent e) {
                                    oldName = text.getText();
                                }

                                @Override
                                public void focusLost(FocusEvent e) {
                                    String newName = text.getText();
                                    // Any name already in nucleusNameList is rejected, including
                                    // the row's own unchanged name. For example, leaving
                                    // "nucleus1" as "nucleus1" takes this branch and only restores
                                    // the text, and replaceValue is not called.
                                    if (PLCParamManager.getInstance().nucleusNameList.contains(newName)) {
                                        text.setText(oldName);
                                    }
                                    else {
                                        // Hands the old and new names to the manager and then
                                        // writes the new name into the cell. The edited column
                                        // index is read from the listener field.
                                        PLCParamManager.getInstance().replaceValue(oldName, newName);
                                        editor.getItem().setText(editColumnIndex, newName);
                                    }
                                    // The Text is disposed after either commit or revert, so each
                                    // edit lasts a single focus cycle.
                                    text.dispose();
                                }
                            });
                        }
                        else {
                            Map<String, Map<String, Parameter>> plcInitParamMap = PLCParamManager.getInstance().plcInitParamMap;
                            String nucleusName = iRowItem.getNucleusName();
                            // When the row's name is missing from the manager's map, neither the
                            // tooltip nor a commit listener is attached to the Text.
                            if (!plcInitParamMap.containsKey(nucleusName)) {
                                return;
                            }
                            // Used only for the tooltip of columns outside the five listed below,
                            // such as the position columns.
                            Double paramValueMax = 100.0;
                            Double paramValueMin = 0.0;
                            // For these five columns each nucleus Parameter must carry numeric
                            // "max" and "min" attributes. Double.valueOf throws on a missing or
                            // non-numeric attribute.
                            if (columnName.equals(ISTMConstants.InitTimeParamName)
                                    || columnName.equals(ISTMConstants.PhaseParamName)
                                    || columnName.equals(ISTMConstants.Step1ParamName)
                                    || columnName.equals(ISTMConstants.Step2ParamName)
                                    || columnName.equals(ISTMConstants.tuneMHzForSteps)) {
                                Map<String, Parameter> nucleusParamMap = plcInitParamMap.get(iRowItem.getNucleusName());
                                Parameter nucleusParam = nucleusParamMap.get(columnName);
                                LinkedHashMap<String, String> nucleusAtt = nucleusParam.getAttributes();
                                paramValueMax = Double.valueOf(nucleusAtt.get("max"));
                                paramValueMin = Double.valueOf(nucleusAtt.get("min"));
                            }
                            // Shows the allowed range, for example "Max:100.0" and "Min:0.0" on
                            // two lines.
                            text.setToolTipText("Max:" + paramValueMax + "\nMin:" + paramValueMin);
                            text.addFocusListener(new FocusListener() {
                                String oldName = text.getText();

                                @Override
                                public void focusGained(FocusEvent e) {
                                    oldName = text.getText();

                                }

                                @Override
                                public void focusLost(FocusEvent e) {
                                    String newValue = text.getText();
                                    // The row item's vertifyParam decides validity. An accepted
                                    // value goes into the cell, while a rejected one puts the text
                                    // back to the value held when focus was gained.
                                    if (iRowItem.vertifyParam(columnName, newValue)) {
                                        editor.getItem().setText(editColumnIndex, newValue);
                                    }
                                    else {
                                        text.setText(oldName);
                                    }
                                    text.dispose();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * One switch item is created per entry, in the map's key order, and kept for later lookup by
     * switchNo.
     */
    private void creatPLCSwitchArea(Group SwitchGroup) {
        Map<String, Parameter> plcSwitchParamMap = PLCParamManager.getInstance().plcSwitchParamMap;
        for (String switchNo : plcSwitchParamMap.keySet()) {
            PLCSwitchParamItem item = new PLCSwitchParamItem();
            item.creatSwitchParamItem(SwitchGroup, plcSwitchParamMap.get(switchNo));
            switchItemList.add(item);
        }
    }

    /**
     * Sends the manager's current XML through STMManager. An empty or null XML and a false return
     * from the send both log and report the same error message, and nothing is shown on success.
     */
    protected void savePLCInitParam() {
        String plcXmlInfo = PLCParamManager.getInstance().getPLCInitXmlInfo();
        if (plcXmlInfo == null || plcXmlInfo.equals("")) {
            log.error("failed to save PLCInitFile!");
            NMRLog.error(Messages.PLCInitDialog_Error_SavePLCInfo);
            return;
        }
        if (!STMManager.getInstance().sendSavePLCInitInfo(plcXmlInfo)) {
            log.error("failed to save PLCInitFile!");
            NMRLog.error(Messages.PLCInitDialog_Error_SavePLCInfo);
            return;
        }
    }

    /**
     * Builds a name from the row count plus a counter and retries until the manager's map lacks
     * it. For example, with 3 rows and "nucleus4" taken, it tries "nucleus4" and then settles on
     * "nucleus5".
     */
    private boolean addNucleusFunc() {
        String nucleusName = "";
        int index = 1;
        do {
            nucleusName = "nucleus" + (nucleusTable.getItems().length + index++);
        }
        while (PLCParamManager.getInstance().plcInitParamMap.containsKey(nucleusName));
        // The manager supplies default parameters, and the new nucleus is added to both the map
        // and nucleusNameList before its row is appended at the end. This keeps the three index
        // orders in step.
        Map<String, Parameter> nucleusParamMap = PLCParamManager.getInstance().creatNucleusDefaultParam();
        PLCParamManager.getInstance().addNucleus(nucleusName, nucleusParamMap);
        PLCParamManager.getInstance().nucleusNameList.add(nucleusName);

        // update table
        PLCNucleusParamRowItem rowItem = new PLCNucleusParamRowItem();
        int size = nucleusRowItemList.size();
        rowItem.creatNucleusParamRowItem(nucleusName, nucleusTable, size, nucleusParamMap);
        nucleusRowItemList.add(rowItem);
        nucleusTable.notifyListeners(SWT.KeyDown, null);
        // Re-lays out from four levels above the table (dialog area ancestors, dialogComp,
        // nucleusGroup) down to the table itself so the added row is shown.
        nucleusTable.getParent().getParent().getParent().getParent().layout();
        nucleusTable.getParent().getParent().getParent().layout();
        nucleusTable.getParent().getParent().layout();
        nucleusTable.getParent().layout();
        nucleusTable.layout();
        return true;
    }

    /**
     * Removes one selected row per click. It returns false and changes nothing when no row is
     * selected.
     */
    private boolean delNucleusFunc() {
        int selectIndex = nucleusTable.getSelectionIndex();
        if (selectIndex < 0) {
            return false;
        }
        // After the row item is removed, the remaining rows are renumbered from 1 through their
        // first column. For example, deleting the second of four rows leaves numbers 1, 2, 3.
        nucleusRowItemList.get(selectIndex).dispose();
        nucleusRowItemList.remove(selectIndex);
        for (int i = 0; i < nucleusRowItemList.size(); i++) {
            nucleusRowItemList.get(i).getTableItem().setText("" + (i + 1));
        }
        nucleusTable.remove(selectIndex);
        // The name is read at the same index before it is removed from nucleusNameList, so the
        // manager deletes the nucleus that matches the removed row.
        String nucleusName = PLCParamManager.getInstance().nucleusNameList.get(selectIndex);
        PLCParamManager.getInstance().delNucleus(nucleusName);
        PLCParamManager.getInstance().nucleusNameList.remove(selectIndex);
        nucleusTable.notifyListeners(SWT.KeyDown, null);
        nucleusTable.getParent().getParent().getParent().getParent().layout();
        nucleusTable.getParent().getParent().getParent().layout();
        nucleusTable.getParent().getParent().layout();
        nucleusTable.getParent().layout();
        nucleusTable.layout();
        return true;
    }

    /**
     * Builds one "name,phasePos,stepPos" record per nucleus, taking the position attribute of its
     * phase and step-1 parameters, and joins them with "|". For two nuclei this gives
     * "a,p1,s1|b,p2,s2" after the trailing bar is cut. With no nuclei nothing is sent. The reply
     * is expected through handleHttpData.
     */
    private void readPLCInfo4PLC() {
        String paramInfo = "";
        for (String nucleusName : PLCParamManager.getInstance().nucleusNameList) {
            Map<String, Parameter> nucleusParam = PLCParamManager.getInstance().plcInitParamMap.get(nucleusName);
            String phasePos = nucleusParam.get(ISTMConstants.PhaseParamName).getAttributes()
                    .get(ISTMConstants.PositionAtt);
            String stepPos = nucleusParam.get(ISTMConstants.Step1ParamName).getAttributes()
                    .get(ISTMConstants.PositionAtt);
            paramInfo += nucleusName + "," + phasePos + "," + stepPos + "|";
        }

        if (paramInfo == null || paramInfo.equals("")) {
            return;
        }

        // Drops the "|" that the loop appends after the last record.
        paramInfo = paramInfo.substring(0, paramInfo.length() - 1);

        if (!STMManager.getInstance().sendReadPLCInfo4PLC(paramInfo)) {
            log.error(Messages.PLCInitDialog_Error_ReadPLCInfo);
            NMRLog.error(Messages.PLCInitDialog_Error_ReadPLCInfo);
            return;
        }
    }

    /**
     * Sends a request with no payload. Its reply is handled by handleHttpData, which feeds the
     * data to updateTableInfo4Fiile.
     */
    private void readPLCInfo4File() {
        if (!STMManager.getInstance().sendReadPLCInitInfo4File()) {
            log.error(Messages.PLCInitDialog_Error_ReadPLCInfo);
            NMRLog.error(Messages.PLCInitDialog_Error_ReadPLCInfo);
            return;
        }
    }

    /**
     * The start folder comes from the probe path for the console version and the probe hardware
     * model. The user picks a target, confirms an overwrite if the file exists, and then the
     * manager's XML is written as UTF-8. Each outcome is reported in a message dialog.
     */
    private void savePLCParamToFile() {
        CompManager compManager = CompManager.getInstance();
        String version = compManager.getHardwareModel("probe");
        if (SystemPathManager.getProbePath(NMRGlobal.getInstance().getConsoleVersion(), version) == null) {
            String stateStr = "get confifPath error";
            MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "State", stateStr);
            return;
        }
        String paramFilePath = SystemPathManager.getProbePath(NMRGlobal.getInstance().getConsoleVersion(), version)
                .getAbsolutePath();
        FileDialog saveFileDialog = new FileDialog(getShell(), SWT.SAVE);
        saveFileDialog.setFilterPath(paramFilePath);
        saveFileDialog.setFileName("PLCInitParam.xml");
        String[] suffixlog = { "*.xml" };
        saveFileDialog.setFilterExtensions(suffixlog);
        String saveFilePath = saveFileDialog.open();
        if (saveFilePath == null || saveFilePath.equals("")) {
            return;
        }
        if (SystemPathManager.getProbePath(NMRGlobal.getInstance().getConsoleVersion(), version) == null) {
            String stateStr = "get confifPath error";
            MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "State", stateStr);
            return;
        }

        File saveParamFile = new File(saveFilePath);
        if (saveParamFile.exists()) {
            MessageBox box = new MessageBox(Display.getDefault().getActiveShell(), SWT.OK | SWT.CANCEL);
            box.setMessage("The file already exists. Do you want to overwrite it");
            box.setText("Warning");
            int is = box.open();
            // Cancel leaves the existing file untouched. Otherwise FileWriter truncates and
            // replaces its whole content.
            if (is == SWT.CANCEL) {
                return;
            }
        }

        String xmlInfo = PLCParamManager.getInstance().getPLCInitXmlInfo();
        if (xmlInfo == null || xmlInfo.equals("")) {
            String stateStr = "get plcInirParam info error";
            MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "State", stateStr);
            return;
        }

        // save to file
        File plcParamFile = new File(saveFilePath);
        // try-with-resources closes the writer on both success and failure.
        try (FileWriter writer = new FileWriter(plcParamFile.getAbsolutePath(), StandardCharsets.UTF_8)) {
            writer.write(xmlInfo);
        }
        catch (IOException e) {
            e.printStackTrace();
            String stateStr = "save plcInirParam info error";
            MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "State", stateStr);
            return;
        }

        String stateStr = "save file ok";
        MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "State", stateStr);
    }

    /**
     * Reads the chosen XML file and sends its text through the same update path as a ReadFile
     * reply.
     */
    private void LoadPLCParamFormFile() {
        CompManager compManager = CompManager.getInstance();
        String version = compManager.getHardwareModel("probe");
        if (SystemPathManager.getProbePath(NMRGlobal.getInstance().getConsoleVersion(), version) == null) {
            String stateStr = "get confifPath error";
            MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "State", stateStr);
            return;
        }
        String paramFilePath = SystemPathManager.getProbePath(NMRGlobal.getInstance().getConsoleVersion(), version)
                .getAbsolutePath();
        FileDialog loadFileDialog = new FileDialog(getShell(), SWT.OPEN);
        loadFileDialog.setFilterPath(paramFilePath);
        loadFileDialog.setFileName("PLCInitParam.xml");
        String[] suffixlog = { "*.xml" };
        loadFileDialog.setFilterExtensions(suffixlog);
        String loadFilePath = loadFileDialog.open();
        if (loadFilePath == null || loadFilePath.equals("")) {
            return;
        }
        File plcParamFile = new File(loadFilePath);
        if (!plcParamFile.exists()) {
            String stateStr = "file does not exist";
            MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "State", stateStr);
            return;
        }

        String PLCInitInfoStr = "";
        Long filelength = plcParamFile.length();
        // The buffer is sized from the file length, so the whole file is expected to arrive in one
        // read.
        byte[] filecontent = new byte[filelength.intValue()];
        try (FileInputStream in = new FileInputStream(plcParamFile)) {
            in.read(filecontent);
            PLCInitInfoStr = new String(filecontent, "UTF-8");
        }
        catch (Exception e) {
            // On a read or decoding error only the stack trace is printed, and the string that
            // stays empty is still passed on below.
            e.printStackTrace();
        }
        // --trans to param
        updateTableInfo4Fiile(PLCInitInfoStr);
    }

    /**
     * Order matters here: row items are disposed, the manager is closed and the listener removed
     * before super.close disposes the shell. A failed removal is only logged and does not stop the
     * close.
     */
    @Override
    public boolean close() {
        disposed();
        PLCParamManager.getInstance().close();
        if (!removeHttpListener()) {
            log.error("failed to remove http listener");
        }
        return super.close();
    }

    private void disposed() {
        for (PLCNucleusParamRowItem item : nucleusRowItemList) {
            item.dispose();
        }
    }

    /**
     * Acts only on the two codes registered in addHttpListener and ignores every other code.
     * asyncExec queues the work on the display thread, since SWT widgets may only be touched
     * there. Any exception from the update is caught, printed and logged at debug level.
     */
    public void handleHttpData(int info, final Object data, Object minor) {
        if (info == 277) {
            log.debug("handle updata PLCInfo from PLC " + info);
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    if (data == null) {
                        log.error("get updataPLCInfo4PLC error");
                        NMRLog.error("get updataPLCInfo4PLC error");
                    }
                    try {
                        updataInfo4PLC(data.toString());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        log.debug("handle updata PLCInfo from PLC error");
                    }
                }
            });
        }
        else if (info == 278) {
            log.debug("handle updata PLCInfo from File " + info);
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    if (data == null) {
                        log.error("get updataPLCInfo4File error");
                        NMRLog.error("get updataPLCInfo4File error");
                    }
                    try {
                        updateTableInfo4Fiile(data.toString());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        log.debug("handle updata PLCInfo from File error");
                    }
                }
            });
        }
    }

    /**
     * The reply is split on "|". It is dropped when it has fewer than two parts or when part 1 is
     * "Error". Parts from index 1 up to the second-to-last are nucleus records, and the last part
     * is the switch record.
     */
    private void updataInfo4PLC(String data) {
        List<String> paramList = Arrays.asList(data.split("\\|"));
        if (paramList.size() < 2 || paramList.get(1).equals("Error")) {
            return;
        }
        Map<String, Map<String, String>> paramMap = new LinkedHashMap<String, Map<String, String>>();
        for (int i = 1; i < paramList.size() - 1; i++) {
            String param = paramList.get(i);
            Map<String, String> paramMapTmp = new LinkedHashMap<String, String>();
            // get name inittime
            String[] value = param.split(",");
            String name = value[0];
            String inittimeValue = "";
            if (PLCParamManager.getInstance().commonNucleusList.contains(name)) {
                inittimeValue = "[" + value[1] + "," + value[2] + "]";
            }
            else {
                inittimeValue = "[" + value[1] + "," + value[2] + "," + value[3] + "]";
            }

            String phaseValue = value[4];
            String stepValue = "[" + value[5] + "," + value[6] + "]";
            paramMapTmp.put(ISTMConstants.InitTimeParamName, inittimeValue);
            paramMapTmp.put(ISTMConstants.PhaseParamName, phaseValue);
            paramMapTmp.put(ISTMConstants.Step1ParamName, stepValue);
            paramMap.put(name, paramMapTmp);
        }
        if (paramMap.size() < 0) {
            return;
        }
        String switchParamStr = paramList.get(paramList.size() - 1);
        String[] switchParams = switchParamStr.split(",");
        // The switch record must have exactly three fields, the first starting with "Switch".
        // Otherwise the method returns before any switch or nucleus row is updated, so the whole
        // reply is discarded.
        if (switchParams.length != 3 || !switchParams[0].startsWith("Switch")) {
            return;
        }
        // Field 1 goes to the item named "Switch1" and field 2 to "Switch2", in both the text box
        // and the manager. Other switch items are left as they are.
        for (int i = 0; i < 2; i++) {
            String switchNo = "Switch" + (i + 1);
            for (int j = 0; j < switchItemList.size(); j++) {
                if (switchItemList.get(j).switchNo.equals(switchNo)) {
                    switchItemList.get(j).switchText.setText(switchParams[i + 1]);
                    PLCParamManager.getInstance().updateSwitchInfo4PLC(switchNo, switchParams[i + 1]);
                    break;
                }
            }
        }

        // update nucleusInfo
        for (String name : PLCParamManager.getInstance().nucleusNameList) {
            if (paramMap.containsKey(name)) {
                int index = PLCParamManager.getInstance().nucleusNameList.indexOf(name);
                String inittimeValue = paramMap.get(name).get(ISTMConstants.InitTimeParamName);
                String phaseValue = paramMap.get(name).get(ISTMConstants.PhaseParamName);
                String step1Value = paramMap.get(name).get(ISTMConstants.Step1ParamName);
                nucleusRowItemList.get(index).getTableItem().setBackground(0, new Color(null, 128, 255, 128));
                nucleusRowItemList.get(index).updataInfo4PLC(name, inittimeValue, phaseValue, step1Value);
                PLCParamManager.getInstance().updateNucleusInfo4PLC(name, inittimeValue, phaseValue, step1Value);
            }
            else {
                int index = PLCParamManager.getInstance().nucleusNameList.indexOf(name);
                nucleusRowItemList.get(index).getTableItem().setBackground(0, new Color(null, 255, 255, 255));
            }
        }
    }

    /**
     * The text is parsed three times by the manager, once each for nucleus, switch and enable
     * data. If any parse returns null, an error box is shown and nothing is changed.
     */
    private void updateTableInfo4Fiile(String data) {
        Map<String, Map<String, Parameter>> plcInitParam = PLCParamManager.getInstance().getPLCparam(data);
        Map<String, Parameter> switchParamMap = PLCParamManager.getInstance().getPLCSwitchInfo(data);
        Parameter enableParam = PLCParamManager.getInstance().getEnableFlag(data);
        if (plcInitParam == null || switchParamMap == null || enableParam == null) {
            MessageBox box = new MessageBox(Display.getDefault().getActiveShell(), SWT.ICON_ERROR | SWT.OK);

            box.setMessage("fail to read file");

            box.setText("Warning");
            box.open();
            return;
        }
        // update switchParam
        for (String key : switchParamMap.keySet()) {
            for (int i = 0; i < switchItemList.size(); i++) {
                if (switchItemList.get(i).switchNo.equals(key)) {
                    Parameter switchParam = switchParamMap.get(key);
                    String value = switchParam.getStringValue();
                    PLCParamManager.getInstance().updateSwitchParam4File(key, switchParam);
                    switchItemList.get(i).switchText.setText(value);
                    break;
                }
            }
        }
        // -update nucleusParam
        for (String name : PLCParamManager.getInstance().nucleusNameList) {
            if (!plcInitParam.containsKey(name)) {
                int index = PLCParamManager.getInstance().nucleusNameList.indexOf(name);
                nucleusRowItemList.get(index).getTableItem().setBackground(0, new Color(null, 255, 255, 255));
            }
        }

        // Names already shown are updated in place. Unknown names are appended as new rows and
        // added to nucleusNameList at the same time, so the index order stays aligned. Either way
        // the row is highlighted and the manager is updated.
        for (String name : plcInitParam.keySet()) {
            int index = PLCParamManager.getInstance().nucleusNameList.indexOf(name);
            if (index < 0) {
                PLCNucleusParamRowItem item = new PLCNucleusParamRowItem();
                item.creatNucleusParamRowItem(name, nucleusTable, nucleusRowItemList.size(), plcInitParam.get(name));
                nucleusRowItemList.add(item);
                item.getTableItem().setBackground(0, new Color(null, 62, 158, 215));
                PLCParamManager.getInstance().nucleusNameList.add(name);
            }
            else {
                nucleusRowItemList.get(index).getTableItem().setBackground(0, new Color(null, 62, 158, 215));
                nucleusRowItemList.get(index).updataInfo4File(name, plcInitParam.get(name));
            }
            PLCParamManager.getInstance().updateNucleusInfo4File(name, plcInitParam.get(name));
        }
        // -- enableParam
        int enableValue = Integer.valueOf(enableParam.getStringValue());
        enablePLCInitParam.setSelection(enableValue == 0 ? false : true);
        // The manager's enableFlag is replaced by the loaded Parameter object, so later checkbox
        // clicks set the value on this new object.
        PLCParamManager.getInstance().enableFlag = enableParam;
    }

    /**
     * Looks up the experiment-control OSGi service and registers this dialog for both listener
     * codes. Each return path after a successful getService calls ungetService to release it, and
     * the method returns true only when both registrations succeed.
     */
    public boolean addHttpListener() {
        if (Activator.getOsgiContext() == null) {
            log.error("osgi context is null");
            return false;
        }
        ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
        if (ref == null) {
            log.error("experiment control service reference is not found");
            return false;
        }
        IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
        if (expCtrlService == null) {
            log.error("experiment control service is not found");
            return false;
        }
        if (!expCtrlService.addHttpDataListener(277, this)) {
            log.error("failed to add status listener to update PLCInfo from PLC");
            Activator.getOsgiContext().ungetService(ref);
            return false;
        }
        if (!expCtrlService.addHttpDataListener(278, this)) {
            log.error("failed to add status listener to update PLCInfo from File");
            Activator.getOsgiContext().ungetService(ref);
            return false;
        }
        Activator.getOsgiContext().ungetService(ref);
        return true;
    }

    /**
     * Mirrors addHttpListener, but a single removeHttpDataListener call with this dialog is used
     * instead of one call per code. The service is released on both the failure and success paths.
     */
    public boolean removeHttpListener() {
        if (Activator.getOsgiContext() == null) {
            log.error("osgi context is null");
            return false;
        }
        ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
        if (ref == null) {
            log.error("experiment control service reference is not found");
            return false;
        }
        IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
        if (expCtrlService == null) {
            log.error("experiment control service is not found");
            return false;
        }
        if (!expCtrlService.removeHttpDataListener(this)) {
            log.error("failed to remove http listener from Experiment Controller");
            Activator.getOsgiContext().ungetService(ref);
            return false;
        }
        Activator.getOsgiContext().ungetService(ref);
        return true;
    }

}
