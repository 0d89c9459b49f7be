/*
 * Shows four integer field editors bound to the plugin's preference store and keeps their allowed
 * ranges consistent: the shown-record maximum may not fall below the rest number, and the rest
 * number may not exceed the shown-record maximum. Bounds are set once after loading and re-derived
 * whenever a field changes.
 */
package com.solrotra.nmr.automation.pref;

import com.solrotra.nmr.automation.Activator;
import com.solrotra.nmr.automation.language.Messages;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * 左侧该选项菜单监控的偏好设置页面，其中包含具体参数的简单写入，写入时具体的参数范围限制， 等详细的配置
 */
public class AutomationPrefPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    private IntegerFieldEditor maxShowNumFieldEditor;
    private IntegerFieldEditor maxDaysFiedEditor;
    private IntegerFieldEditor maxFileSizeFieldEditor;
    private IntegerFieldEditor restNumFieldEditor;

    /**
     * Constructor
     */
    public AutomationPrefPage() {
        // GRID lays each editor out as a label and a text field in one row.
        super(GRID);
    }

    @Override
    public void init(IWorkbench workbench) {
        setDescription(Messages.AutomationPrefPage_config_params_automation);
        // Binding the page to the store lets the field editors load from and save to the keys in
        // AutomationConst.
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
    }

    @Override
    protected void createFieldEditors() {
        maxShowNumFieldEditor = new IntegerFieldEditor(AutomationConst.NAME_MAX_SHOW_RECORD_NUM,
                Messages.AutomationPrefPage_Max_show_num, getFieldEditorParent());
        addField(maxShowNumFieldEditor);

        maxDaysFiedEditor = new IntegerFieldEditor(AutomationConst.NAME_MAX_DAYS,
                Messages.AutomationPrefPage_Create_file_days, getFieldEditorParent());
        addField(maxDaysFiedEditor);

        maxFileSizeFieldEditor = new IntegerFieldEditor(AutomationConst.NAME_MAX_FILE_SIZE,
                Messages.AutomationPrefPage_Max_file_memory, getFieldEditorParent());
        addField(maxFileSizeFieldEditor);

        restNumFieldEditor = new IntegerFieldEditor(AutomationConst.NAME_REST_NUM,
                Messages.AutomationPrefPage_Record_newfile, getFieldEditorParent());
        addField(restNumFieldEditor);
    }

    @Override
    protected void initialize() {
        // Must run first: only after loading do the editors hold the stored numbers that the
        // bounds below read.
        super.initialize();
        // With rest 50 and max shown 300, max shown may range from 50 to 500 and rest from 1 to
        // 300.
        maxShowNumFieldEditor.setValidRange(restNumFieldEditor.getIntValue(), 500);
        restNumFieldEditor.setValidRange(1, maxShowNumFieldEditor.getIntValue());
        maxDaysFiedEditor.setValidRange(1, 30);
        maxFileSizeFieldEditor.setValidRange(1, 50);
    }

    @Override
    public boolean performOk() {
        return super.performOk();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);
        try {
            // Re-derived on every change, so raising rest from 50 to 80 lifts the lower bound of
            // max shown to 80.
            maxShowNumFieldEditor.setValidRange(restNumFieldEditor.getIntValue(), 500);
            restNumFieldEditor.setValidRange(1, maxShowNumFieldEditor.getIntValue());
        } catch (NumberFormatException e) {
            // A field does not hold a number yet; the previous bounds stay in place.
        }
        maxDaysFiedEditor.setValidRange(1, 30);
        maxFileSizeFieldEditor.setValidRange(1, 50);
    }

}
