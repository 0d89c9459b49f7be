/*
 * Shows the shim calibration settings from the ShimCalConfig singleton in a modal dialog with two
 * parts: a monitor interval field and an editable table of per-channel diffThr, k and b values.
 * createDialogArea loads the parameters before building the groups, because createMonitorGroup
 * reads the interval from the calParam field. Table edits change the Parameter objects held in
 * tableData, and the Set button puts tableData back into the config and saves it. A committed
 * interval is written to the config and saved at once. A listener registered with the config
 * reloads both the table and the interval on the UI thread whenever the calibration parameters
 * change.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.view;

import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.exp.ShimCalConfig;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.param.ShimValueModel;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.view.listener.IShimCalListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class CalSettingDialog extends Dialog
{

    // 主界面
    Composite mainComposite = null;

    // 定时监测时间间隔
    private Text intervalText = null;

    // 参数标定模型表格的tableViewer
    private TableViewer calParamtableViewer = null;

    // 参数标定模型表头
    private List<TableViewerColumn> tableColumns = new ArrayList<>();

    // 读取按钮
    private Button readBtn = null;

    // 设置按钮
    private Button setBtn = null;

    // 参数
    LinkedHashMap<String, LinkedHashMap<String, Parameter>> calParam = null;

    // 表格的数据
    private LinkedHashMap<String, Parameter> tableData = new LinkedHashMap<>();

    // 构造函数
    protected CalSettingDialog(Shell parentShell)
    {
        super(parentShell);
        // Adds a title bar, application-modal blocking and resizing to the default dialog shell
        // style.
        this.setShellStyle(this.getShellStyle() | SWT.TITLE | SWT.APPLICATION_MODAL | SWT.RESIZE);
    }

    // 创建对话框区域
    @Override
    protected Control createDialogArea(Composite parent) {
        // 获取标定参数
        LinkedHashMap<String, LinkedHashMap<String, Parameter>> calParam = ShimCalConfig.getInstance().getCalParams();

        // 参数为空则报错返回
        if (calParam == null || calParam.size() == 0) {
            // If the config has no parameters, no controls are built, so the calParam field stays
            // null and tableData keeps its initial empty map.
            UILogs.error("Get Shim Calibration param error.");
            return null;
        }
        // This must be assigned before createMonitorGroup runs, because that method and
        // validateAndSync read the interval from this field.
        this.calParam = calParam;

        // tableData becomes null if there is no "Channel" key; refreshTable then logs an error and
        // leaves the table empty.
        tableData = calParam.get("Channel");

        // 创建界面
        mainComposite = (Composite) super.createDialogArea(parent);
        GridLayout mainLayout = new GridLayout(1, false);
        mainLayout.marginWidth = 10;
        mainLayout.marginHeight = 10;
        mainComposite.setLayout(mainLayout);

        // 创建监控组
        createMonitorGroup(mainComposite);
        // 创建校准组
        createCalibrationGroup(mainComposite);

        // 刷新表格数据
        refreshTable(tableData);

        // 添加监听的事件
        addButtonListeners();

        return mainComposite;
    }

    /**
     * The body is empty, so the dialog has no OK or Cancel buttons; values are kept only through
     * the Set button and the interval field's own commit.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {


    }

    // 创建监控组
    private void createMonitorGroup(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(Messages.Cal_Monitor);
        group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Of the nine equal columns, the label, text field and unit take one each and the filler
        // spans five, so the field stays one ninth of the group's width.
        group.setLayout(new GridLayout(9, true));

        // 间隔 (Interval)
        Label intervalLabel = new Label(group, SWT.NONE);
        intervalLabel.setText(Messages.Cal_Interval);
        intervalLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        intervalText = new Text(group, SWT.SINGLE | SWT.CENTER | SWT.BORDER);
        // This reads the attribute chain Monitor, Timed, Interval; a missing level makes the chain
        // fail with a NullPointerException.
        String intervalValue = calParam.get("Monitor").get("Timed").getAttributes().get("Interval");
        // The tooltip shows the minimum of 5 that validateAndSync enforces.
        intervalText.setToolTipText("Min: 5");
        intervalText.setText(intervalValue);
        intervalText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // 单位
        Label unitLabel = new Label(group, SWT.NONE);
        unitLabel.setText("s");
        unitLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // 占位
        Label label = new Label(group, SWT.NONE);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));

    }

    // 创建标定组
    private void createCalibrationGroup(Composite parent) {
        // 组
        Group group = new Group(parent, SWT.NONE);
        group.setText(Messages.Cal_Calibrate);
        GridData groupGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        groupGridData.heightHint = 300; // 设置适当的高度
        group.setLayoutData(groupGridData);
        group.setLayout(new GridLayout(1, false));

        // 标定组按钮部分
        Composite buttonComposite = new Composite(group, SWT.NONE);
        buttonComposite.setLayout(new GridLayout(2, true));
        buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // 读取按钮
        readBtn = new Button(buttonComposite, SWT.PUSH);
        readBtn.setText(Messages.Cal_Read);
        readBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        // 设置按钮
        setBtn = new Button(buttonComposite, SWT.PUSH);
        setBtn.setText(Messages.Cal_Set);
        setBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        // 校准参数表格
        calParamtableViewer = new TableViewer(group, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        Table table = calParamtableViewer.getTable();
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // 设置TableViewer属性
        calParamtableViewer.setContentProvider(ArrayContentProvider.getInstance());

        // 添加表头
        createTableColumns();

        // 设置编辑功能
        setupEditingSupport();
    }

    private void createTableColumns() {
        // Column order must match the switch in getText and the indexes used in
        // setupEditingSupport, which are 1 = diffThr, 2 = k and 3 = b.
        String[] titles = {"channel", "diffThr", "k", "b"};
        int[] widths = {80, 120, 150, 150};

        for (int i = 0; i < titles.length; i++) {
            // 创建表列
            TableViewerColumn column = new TableViewerColumn(calParamtableViewer, SWT.CENTER);
            tableColumns.add(column);

            // 设置表头文本和宽度
            column.getColumn().setText(titles[i]);
            column.getColumn().setWidth(widths[i]);
            column.getColumn().setAlignment(SWT.CENTER);

            // The loop index is copied into a final local so each label provider keeps its own
            // column number.
            final int colIndex = i;

            // 设置标签组件
            column.setLabelProvider(new ColumnLabelProvider() {

                @SuppressWarnings("unchecked")
                @Override
                public String getText(Object element) {
                    Map.Entry<String, Parameter> entry = (Map.Entry<String, Parameter>) element;
                    String channel = entry.getKey();

                    LinkedHashMap<String, String> parameter = entry.getValue().getAttributes();

                    String channelNo = "";

                    // In matrix mode the keys stay as "channel" plus a number, so the
                    // seven-character prefix is cut off: "channel12" is shown as "12". In other
                    // modes filterChannelData has already replaced the key with the channel name.
                    if (ShimCalConfig.getInstance().isMatrix()) {
                        channelNo = channel.substring("channel".length());
                    } else {
                        channelNo = channel;
                    }

                    switch (colIndex) {
                        case 0:
                            return channelNo;

                        case 1:
                            return parameter.get("diffThr");

                        case 2:
                            return parameter.get("k");
                        case 3:
                            return parameter.get("b");

                        default:
                            return "";
                    }
                }
            });
        }
    }

    // 设置编辑功能
    private void setupEditingSupport() {
        // 设置diffThreshold列的编辑器
        if (tableColumns.size() > 1) {
            // Column 0 gets no editing support, so the channel column is read-only.
            tableColumns.get(1).setEditingSupport(
                    createEditingSupport("diffThr", "int"));
        }

        // 设置k列的编辑器
        if (tableColumns.size() > 2) {
            tableColumns.get(2).setEditingSupport(
                    createEditingSupport("k", "double"));
        }

        // 设置b列的编辑器
        if (tableColumns.size() > 3) {
            // b is checked as an int while k is a double, so "1.5" is accepted for k but not for
            // b.
            tableColumns.get(3).setEditingSupport(
                    createEditingSupport("b", "int"));
        }
    }

    // 创建编辑支持
    private EditingSupport createEditingSupport(final String attributeName, final String validationType) {
        // Each editable column gets its own TextCellEditor, created once in the initializer below
        // and returned for every row.
        return new EditingSupport(calParamtableViewer) {
            private TextCellEditor cellEditor;
            private Text textEditor;


            {
                cellEditor = new TextCellEditor(calParamtableViewer.getTable());
                textEditor = (Text) cellEditor.getControl();

                // 添加验证监听器
                textEditor.addModifyListener(new ModifyListener() {
                    @Override
                    public void modifyText(ModifyEvent e) {
                        // Every keystroke colours the text red or black, but a red value can still
                        // be committed; setValue's parse decides whether it is stored.
                        validateInput(textEditor, validationType);
                    }
                });
            }

            @Override
            protected CellEditor getCellEditor(Object element) {
                return cellEditor;
            }

            @Override
            protected boolean canEdit(Object element) {
                return true;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected Object getValue(Object element) {
                try {
                    Map.Entry<String, Parameter> entry = (Map.Entry<String, Parameter>) element;
                    // Returns the raw attribute string, which is the value type the TextCellEditor
                    // expects.
                    return entry.getValue().getAttributes().get(attributeName);
                } catch (Exception e) {
                    UILogs.error("Error getting " + attributeName + " value");
                    return "";
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void setValue(Object element, Object value) {
                try {
                    Map.Entry<String, Parameter> entry = (Map.Entry<String, Parameter>) element;
                    // If the value fails to parse, the exception is caught below and the attribute
                    // keeps its old value. The parsed value is stored in its normalised form:
                    // "007" becomes "7" for int, and "2" becomes "2.0" for double. A
                    // validationType other than "int" or "double" stores nothing.
                    String strValue = value.toString();

                    switch (validationType) {
                        case "int":
                            int intValue = Integer.parseInt(strValue);
                            entry.getValue().getAttributes().put(attributeName, String.valueOf(intValue));
                            break;
                        case "double":
                            double doubleValue = Double.parseDouble(strValue);
                            entry.getValue().getAttributes().put(attributeName, String.valueOf(doubleValue));
                            break;
                    }

                    // Relabels only this row, so the cell shows the normalised value.
                    getViewer().update(element, null);
                } catch (Exception e) {
                    UILogs.error("Error updating " + attributeName + " value");
                }
            }
        };
    }

    // 验证输入
    private void validateInput(Text textEditor, String validationType) {
        String text = textEditor.getText();
        // An empty string fails both parses, and any other validationType leaves valid false, so
        // both cases show red.
        boolean valid = false;

        try {
            switch (validationType) {
                case "int":
                    Integer.parseInt(text);
                    valid = true;
                    break;
                case "double":
                    Double.parseDouble(text);
                    valid = true;
                    break;
            }
        } catch (NumberFormatException e) {
            valid = false;
        }

        // 设置编辑器文字颜色
        textEditor.setForeground(
                valid ? Display.getCurrent().getSystemColor(SWT.COLOR_BLACK) : Display.getCurrent().getSystemColor(SWT.COLOR_RED));
    }

    // 读取数据
    public void readData() {
        // Nothing is refreshed here; the table changes only when the calParamChanged callback
        // registered in addButtonListeners runs.
        ShimCalConfig.getInstance().readCalCoeffParams();
    }

    // 设置数据
    public void setData()
    {
        // 验证表格数据
        if (tableData == null || tableData.isEmpty()) {
            // Covers the case where createDialogArea or the change listener found no "Channel"
            // map.
            UILogs.warn("No calibration data to save");
            return;
        }

        // The table map is put back before saveCalParams, so the saved structure includes the
        // table edits. Any exception is only logged, and no message is shown in the dialog.
        try {
            // 获取原始参数
            LinkedHashMap<String, LinkedHashMap<String, Parameter>> calParam = ShimCalConfig.getInstance().getCalParams();

            // 更新Channel部分
            calParam.put("Channel", tableData);

            // 保存到配置
            ShimCalConfig.getInstance().saveCalParams();
            ShimCalConfig.getInstance().setCalCoeffParams();



        } catch (Exception e) {

            UILogs.error("Failed to save calibration parameters");
        }
    }

    // 刷新表格的全部内容
    public void refreshTable(LinkedHashMap<String, Parameter> tableData) {
        // A null map leaves the current rows untouched.
        if (tableData == null) {
            UILogs.error("Failed to refresh shim calibration Table");
            return;
        }
        // The viewer is null if createDialogArea returned early, and its table is disposed once
        // the dialog closes, while the config listener can still call this.
        if (calParamtableViewer != null && !calParamtableViewer.getTable().isDisposed()) {
            // 过滤后的表格数据
            LinkedHashMap<String, Parameter> filteredData = filterChannelData(tableData);

            // Only the filtered entries are shown, but they hold the same Parameter objects as
            // tableData, so edits made through them reach tableData.
            List<Map.Entry<String, Parameter>> displayData = new ArrayList<>(filteredData.entrySet());

            calParamtableViewer.setInput(displayData);
        }
    }


    private LinkedHashMap<String, Parameter> filterChannelData(LinkedHashMap<String, Parameter> originalData) {
        // This maps channel numbers to channel names; if it is null, the table shows no rows.
        Map<Integer, String> channelMap = ShimCalConfig.getInstance().getChannelNoAndName();
        if (channelMap == null) {
            return new LinkedHashMap<>();
        }

        LinkedHashMap<String, Parameter> filteredData = new LinkedHashMap<>();

        for (Map.Entry<String, Parameter> entry : originalData.entrySet()) {
            String channelNo = entry.getKey();

            // Every key must be "channel" followed by an integer; otherwise substring or parseInt
            // throws and the whole refresh stops.
            String channelNoStr = channelNo.substring("channel".length());

            // 获取通道名称
            String channelName = channelMap.get(Integer.parseInt(channelNoStr));

            // 过滤掉Z0
            if (channelName != null && !"z0".equalsIgnoreCase(channelName)) {

                // Channels with no name and channels named z0 (in any case) are dropped. For
                // example, {channel0 named Z0, channel1 named X} in non-matrix mode becomes the
                // single row {X}.
                if(ShimCalConfig.getInstance().isMatrix())
                {
                    filteredData.put(channelNo, entry.getValue());
                }
                else {
                    // Rows are re-keyed by name only for display; setData saves tableData, which
                    // keeps the original keys.
                    filteredData.put(channelName, entry.getValue());
                }

            }
        }
        return filteredData;
    }

    // 添加监听的事件
    private void addButtonListeners() {
        readBtn.addListener(SWT.Selection, e -> readData());
        setBtn.addListener(SWT.Selection, e -> setData());

        // This must run after intervalText has its initial value, because that value is recorded
        // as the first last valid value.
        addNumberInputValidation(intervalText);

        // The callback can run outside the UI thread, so the widget updates are posted with
        // asyncExec.
        ShimCalConfig.getInstance().addCalListense("CalSettingDialog", new IShimCalListener() {

            @Override
            public void calParamChanged() {
                if (tableData == null) {
                    return;
                }

                // 在UI线程中更新界面
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // 读取参数
                        LinkedHashMap<String, LinkedHashMap<String, Parameter>> calParam = ShimCalConfig.getInstance().getCalParams();

                        // 参数为空则报错返回
                        if (calParam == null || calParam.size() == 0) {
                            UILogs.error("Get Shim Calibration param error.");
                            return;
                        }

                        // tableData is replaced, so a later Set saves the newly loaded map instead
                        // of the old one.
                        tableData = calParam.get("Channel");
                        // 获取数据，更新表格
                        refreshTable(tableData);

                        // 更新定时器间隔
                        if (!intervalText.isDisposed()) {
                            String intervalValue = calParam.get("Monitor").get("Timed").getAttributes().get("Interval");
                            intervalText.setText(intervalValue);
                        }

                    }
                });

            }

            // Monitor readings are not used by this dialog.
            @Override
            public void monitorValueChanged(List<ShimValueModel> monitorValueList) {

            }

        });
    }


    // 间隔Text框只能输入数字的实现
    private void addNumberInputValidation(Text text) {
        // 获取当前值
        final String initialValue = text.getText();

        // 记录初始有效值
        text.setData("lastValidValue", initialValue);

        text.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent e) {
                // 允许删除操作
                if (e.text.isEmpty()) {
                    String oldText = text.getText();
                    String newText = oldText.substring(0, e.start) + oldText.substring(e.end);
                    if (!newText.isEmpty()) {
                        text.setData("lastValidValue", newText);
                    }
                    return;
                }

                // 只允许数字输入
                if (!e.text.matches("\\d+")) {
                    e.doit = false;
                    // 恢复为上次有效值
                    Display.getCurrent().asyncExec(() -> {
                        String lastValid = (String) text.getData("lastValidValue");
                        if (lastValid != null) {
                            text.setText(lastValid);
                        }
                    });
                }
                // verify正常才继续
                else {
                    // 更新最后有效值（修改后的完整文本）
                    String oldText = text.getText();
                    // The full text after the edit is rebuilt by replacing the range from e.start
                    // to e.end with the insertion: typing "5" at position 1 of "10" gives "150".
                    String newText = oldText.substring(0, e.start) + e.text + oldText.substring(e.end);
                    text.setData("lastValidValue", newText);

                }

            }
        });

        // 添加焦点监听，失去焦点时验证
        text.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Losing focus commits the value, so the interval is saved without pressing Set.
                validateAndSync(text);
            }
        });

        // Enter键时验证
        text.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.character == SWT.CR) {
                    // Pressing Enter commits the value the same way as losing focus.
                    validateAndSync(text);
                }
            }
        });
    }

    // 验证并同步值
    private void validateAndSync(Text text) {
        String currentValue = text.getText();

        // 检查是否为空或非数字
        if (currentValue.isEmpty() || !currentValue.matches("\\d+")) {
            // 如果验证失败，恢复为上次有效值
            String lastValid = (String) text.getData("lastValidValue");
            if (lastValid != null) {
                text.setText(lastValid);
            }
            return;
        }

        // Interval判断
        if (text.equals(intervalText)) {
            // The text is digits only at this point, but a digit string longer than the int range
            // makes valueOf throw NumberFormatException.
            int timeout = Integer.valueOf(intervalText.getText());

            // A value below 5, such as "3", is replaced by the Interval stored in the config and
            // nothing is saved.
            if (timeout < 5) {
                String timeoutStr = calParam.get("Monitor").get("Timed").getAttributes().get("Interval");
                intervalText.setText(timeoutStr);
                return;
            }
        }

        // 更新最后有效值
        text.setData("lastValidValue", currentValue);

        // 同步值到参数并保存
        calParam.get("Monitor").get("Timed").getAttributes().put("Interval", currentValue);
        // Every valid commit writes the new value into the shared parameters and saves it at once,
        // separately from the Set button.
        ShimCalConfig.getInstance().saveCalParams();
    }

}
