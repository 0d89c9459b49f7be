/*
 * Holds the enums for a parameter entry's widget kind and for the attribute keys an entry can
 * carry; the attribute enum maps each constant to a lowercase key string and back.
 */
package com.solrotra.nmr.process.parameterpage.editor.model;

/**
 * @ClassName: UIParaStruct.java
 * @description: 参数页面数据层内部结构定义
 */
public class UIParaStruct {

    // UI控件类型
    public static enum UIParaWidgetType {
        text, combobox, dialog
    };

    // UI其它属性
    public static enum UIParaAttributes {
        NAME("name"), DESCRIPTION("description"), WIDGETTYPE(
                "widgettype"), ENUM("enum");

        private String name;

        private UIParaAttributes(String _name) {
            this.name = _name;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Case-sensitive lookup by key: "widgettype" gives WIDGETTYPE, while "WidgetType" or an
         * unknown key gives null.
         */
        public static UIParaAttributes getParameterAttributes(String name) {
            for (UIParaAttributes type : UIParaAttributes.values()) {
                if (type.toString().equals(name)) {
                    return type;
                }
            }
            return null;
        }
    };
}
