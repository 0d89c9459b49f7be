/*
 * A single preference field editor that edits two color keys, a gradient's start and end, shown as
 * two JFace color editors inside one titled group. The constructor records the keys and labels,
 * then createControl builds the outer composite and group. The two inner editors are created
 * lazily on the first load or default load, once a preference store is set. Colors move between
 * the store and the inner color selectors directly, and every selector change runs valueChanged,
 * which recomputes whether both colors equal their defaults and fires one combined value event.
 */
package com.solrotra.nmr.process.diagram.pref;

import com.solrotra.nmr.process.diagram.others.Messages;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 渐变颜色字段编辑器
 * 显示一组颜色编辑器，包括渐变开始颜色和结束颜色
 */
public class GradientColorFieldEditor extends FieldEditor {

    /**
     * Outer container spanning all grid columns of the page; the group sits inside it.
     */
    private Composite topComposite;
    private org.eclipse.swt.widgets.Group gradientGroup;
    private ColorFieldEditor startColorEditor;
    private ColorFieldEditor endColorEditor;
    private String startColorKey;
    private String endColorKey;
    private String startLabel;
    private String endLabel;
    /**
     * Prevents creating the inner editors twice when both load and loadDefault run.
     */
    private boolean innerEditorsCreated = false;
    /**
     * Last value reported in a change event, in the getValueString format. It stays empty until
     * the first load.
     */
    private String oldValue = "";

    public GradientColorFieldEditor() {

    }
    /**
     * 构造函数
     * @param startColorKey 开始颜色的属性键
     * @param endColorKey  结束颜色的属性键
     * @param startLabel  开始颜色的标签
     * @param endLabel   结束颜色的标签
     * @param groupTitle  分组标题
     * @param parent    父组件
     */
    public GradientColorFieldEditor(String startColorKey, String endColorKey,
                                     String startLabel, String endLabel,
                                     String groupTitle, Composite parent) {
        // Keys and labels are set before createControl so that the later lazy creation of the
        // inner editors has them.
        this.startColorKey = startColorKey;
        this.endColorKey = endColorKey;
        this.startLabel = startLabel;
        this.endLabel = endLabel;
        // The start key becomes this editor's preference name, and groupTitle becomes its label
        // text.
        init(startColorKey, groupTitle);
        createControl(parent);
    }

    @Override
    protected void adjustForNumColumns(int numColumns) {
        // Widens the outer composite to the page's column count. It does nothing before the
        // control exists or after it is disposed.
        if (topComposite != null && !topComposite.isDisposed()) {
            Object layoutData = topComposite.getLayoutData();
            if (layoutData instanceof GridData) {
                ((GridData) layoutData).horizontalSpan = numColumns;
            }
        }
    }

    @Override
    protected void doFillIntoGrid(Composite parent, int numColumns) {
        // 创建顶层容器
        topComposite = new Composite(parent, SWT.NONE);
        GridData topGD = new GridData(GridData.FILL_HORIZONTAL);
        topGD.horizontalSpan = numColumns;
        topComposite.setLayoutData(topGD);

        GridLayout topLayout = new GridLayout(1, false);
        topLayout.marginWidth = 0;
        topLayout.marginHeight = 0;
        topComposite.setLayout(topLayout);

        // 创建分组
        gradientGroup = new org.eclipse.swt.widgets.Group(topComposite, SWT.NONE);
        // The visible group title comes from the Messages constant, not from the groupTitle
        // argument.
        gradientGroup.setText(Messages.Array1DPrefPage_spectrumColor);
        GridLayout groupLayout = new GridLayout(4, false);  // 4列
        groupLayout.marginWidth = 8;
        groupLayout.marginHeight = 5;
        groupLayout.horizontalSpacing = 8;
        gradientGroup.setLayout(groupLayout);
        gradientGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    @Override
    protected void doLoad() {
        // Without a store nothing loads, and the inner editors are not created yet.
        if (getPreferenceStore() == null) return;

        if (!innerEditorsCreated) {
            createInnerEditors();
            innerEditorsCreated = true;
        }

        // 加载起始颜色
        RGB startRGB = PreferenceConverter.getColor(getPreferenceStore(), startColorKey);
        // 加载结束颜色
        RGB endRGB = PreferenceConverter.getColor(getPreferenceStore(), endColorKey);

        // Values go straight to the selectors rather than through the inner editors' own load, so
        // the inner editors never read the store themselves.
        startColorEditor.getColorSelector().setColorValue(startRGB);
        endColorEditor.getColorSelector().setColorValue(endRGB);

        // The default flag is computed from both colors. oldValue then records the loaded pair so
        // the first change event reports it as the old value.
        updatePresentsDefaultValue();
        oldValue = getValueString();
    }

    @Override
    protected void doLoadDefault() {
        if (getPreferenceStore() == null) return;

        if (!innerEditorsCreated) {
            createInnerEditors();
            innerEditorsCreated = true;
        }

        RGB startRGB = PreferenceConverter.getDefaultColor(getPreferenceStore(), startColorKey);
        RGB endRGB = PreferenceConverter.getDefaultColor(getPreferenceStore(), endColorKey);

        startColorEditor.getColorSelector().setColorValue(startRGB);
        endColorEditor.getColorSelector().setColorValue(endRGB);

        // Recomputes the default flag from the selectors and fires a change event, just as a user
        // edit would.
        valueChanged();
    }

    @Override
    protected void doStore() {
        // If the inner editors were never created because no load ran, nothing is written.
        if (getPreferenceStore() == null || startColorEditor == null || endColorEditor == null) {
            return;
        }

        // 直接从 colorSelector 获取当前颜色
        RGB startRGB = startColorEditor.getColorSelector().getColorValue();
        RGB endRGB = endColorEditor.getColorSelector().getColorValue();

        // Both keys are written from the selectors. The base store() reaches this method only when
        // the pair is not at its defaults.
        PreferenceConverter.setValue(getPreferenceStore(), startColorKey, startRGB);
        PreferenceConverter.setValue(getPreferenceStore(), endColorKey, endRGB);
    }

    /**
     * The base store resets only this editor's own key (the start key) when the default is
     * presented, so the end key is reset here with it.
     */
    @Override
    public void store() {
        if (getPreferenceStore() != null && presentsDefaultValue()) {
            getPreferenceStore().setToDefault(endColorKey);
        }
        super.store();
    }

    @Override
    public int getNumberOfControls() {
        // Reports one column, so the page's grid gives this editor a single cell, which
        // adjustForNumColumns then widens to span every column.
        return 1;  // 整个组合控件占一列
    }

    @Override
    public void setEnabled(boolean enabled, Composite parent) {
        // The base setEnabled fetches the label control and creates it if it is missing. This
        // editor never makes a label, so the call is made only when one already exists.
        if (getLabelControl() != null) {
            super.setEnabled(enabled, parent);
        }
        if (topComposite != null && !topComposite.isDisposed()) {
            topComposite.setEnabled(enabled);
        }
        if (startColorEditor != null) {
            // Each inner editor is enabled against the group, its actual parent.
            startColorEditor.setEnabled(enabled, gradientGroup);
        }
        if (endColorEditor != null) {
            endColorEditor.setEnabled(enabled, gradientGroup);
        }
        if (gradientGroup != null && !gradientGroup.isDisposed()) {
            gradientGroup.setEnabled(enabled);
        }
    }


    private void createInnerEditors() {
        // 起始颜色行
        startColorEditor = new ColorFieldEditor(startColorKey, startLabel, gradientGroup);


        // 结束颜色行
        endColorEditor = new ColorFieldEditor(endColorKey, endLabel, gradientGroup);


        // 添加监听器
        IPropertyChangeListener listener = new IPropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // A color picked in either selector leads to the same combined update and event.
                valueChanged();
            }
        };

        startColorEditor.getColorSelector().addListener(listener);
        endColorEditor.getColorSelector().addListener(listener);
    }

    /**
     * 更新是否显示默认值
     */
    private void updatePresentsDefaultValue() {
        if (getPreferenceStore() == null || startColorEditor == null || endColorEditor == null) {
            return;
        }

        RGB defaultStart = PreferenceConverter.getDefaultColor(getPreferenceStore(), startColorKey);
        RGB defaultEnd = PreferenceConverter.getDefaultColor(getPreferenceStore(), endColorKey);
        RGB currentStart = startColorEditor.getColorSelector().getColorValue();
        RGB currentEnd = endColorEditor.getColorSelector().getColorValue();

        // True only when both colors match their defaults. For example, a default start with a
        // changed end gives false, so store() writes both keys through doStore.
        setPresentsDefaultValue(currentStart.equals(defaultStart) && currentEnd.equals(defaultEnd));
    }

    /**
     * 获取值的字符串表示（用于比较）
     */
    private String getValueString() {
        RGB startRGB = startColorEditor.getColorSelector().getColorValue();
        RGB endRGB = endColorEditor.getColorSelector().getColorValue();
        // Joins the two RGB string forms with "|". It is used only to compare and report values,
        // and it needs both inner editors to exist.
        return startRGB + "|" + endRGB;
    }

    /**
     * 值改变时调用
     */
    private void valueChanged() {
        // Ignores selector events until the store and both inner editors are ready.
        if (getPreferenceStore() == null || startColorEditor == null || endColorEditor == null) {
            return;
        }

        updatePresentsDefaultValue();

        // 使用字符串比较触发事件
        String newValue = getValueString();
        fireValueChanged(VALUE, oldValue, newValue);
        // Updating oldValue after firing makes the next event report this pair as its old value.
        oldValue = newValue;
    }
}
