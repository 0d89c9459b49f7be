/*
 * Models one leaf entry of the parameter page tree: the parent group and name go to the
 * superclass, while this class keeps the widget kind, the prompt text, the combobox choices and
 * the data-layer Parameter the entry points at.
 */
package com.solrotra.nmr.process.parameterpage.editor.model;

import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @ClassName: UIParameterElement.java
 * @description: 参数页面数据层信息定义中的单个参数信息条目
 */
public class UIParameterElement extends UIParameterAbstract {

    String description = ""; // 描述信息，供对话框显示提示信息使用

    String widgettype = "text"; // UI属性:1.text 2.combobox 3.dialog

    /**
     * Can become null when setEnumValue runs a script that returns null, so readers must check
     * before use.
     */
    List<String> enumValue = new CopyOnWriteArrayList<String>(); // UI属性:当Type为combobox时，对应的选择值

    Parameter parameter = null; // 指向DP层参数信息

    public UIParameterElement(UIParameterGroup parent, String name) {
        super(parent, name);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setWidgetType(String widgetType) {
        widgettype = widgetType;
    }

    public String getWidgetType() {
        return widgettype;
    }

    /**
     * Input must not be null. A value ending in "()" or "();" is run as a script whose result must
     * be a String[]. Any other value, or a script that throws or returns a non-array, is split on
     * commas after stripping brackets, so "[a,b]" gives "a" and "b"; spaces are kept, so "[a, b]"
     * gives " b".
     */
    public void setEnumValue(String enumValue) {
        String[] items = null;
        if (enumValue.endsWith("()") || enumValue.endsWith("();")) {
            try {
                Object ruleResult = ScriptEngineUtil.injectScript(enumValue);
                if (ruleResult != null) {
                    items = (String[]) ruleResult;
                }
            } catch (Exception e) {
                enumValue = enumValue.replace("[", "");
                enumValue = enumValue.replace("]", "");
                items = enumValue.split(",");
            }
        } else {
            enumValue = enumValue.replace("[", "");
            enumValue = enumValue.replace("]", "");
            items = enumValue.split(",");
        }
        if (items == null) {
            this.enumValue = null;
        } else {
            List<String> itemList = new CopyOnWriteArrayList<String>(Arrays.asList(items));
            this.enumValue = itemList;
        }
    }
    
    /**
     * Stores the caller's list itself, so later changes to it show here.
     */
    public void setEnumValue(List<String> enumvalue) {
    	this.enumValue = enumvalue;
    }

    public List<String> getEnumValue() {
        return this.enumValue;
    }

    public void setParameter(Parameter parameter) {
        this.parameter = parameter;
    }

    public Parameter getParameter() {
        return this.parameter;
    }
}
