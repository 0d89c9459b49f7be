/*
 * Value kinds a parameter can declare, each paired with a lowercase text name used for lookups.
 */
package com.solrotra.nmr.consolecomm.parameter;

/**
 * 脉冲序列参数类型枚举
 *
 */
public enum ParaValueType {

    // Parameter Valuetype
    GROUP("group"), STRING("string"), REAL("real"), INTEGER("integer"), LONG("long"), BOOL("bool");

    // Define member variable
    private String name;

    ParaValueType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }

    /**
     * 根据字符串查找枚举类型
     *
     * @param name
     * @return
     */
    public static ParaValueType getParameterType(String name) {

        // Exact, case-sensitive match on the text name: "real" gives REAL, while "REAL" or null
        // gives null.
        for (ParaValueType type : values()) {
            if (type.toString().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
