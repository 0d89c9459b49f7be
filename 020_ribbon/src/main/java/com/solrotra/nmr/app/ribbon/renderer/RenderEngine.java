package com.solrotra.nmr.app.ribbon.renderer;

/**
 * Ribbon 渲染引擎枚举。
 * <p>
 * 当前仅支持 SWT 原生渲染。
 */
public enum RenderEngine {

    /**
     * SWT 原生渲染。
     */
    SWT("swt");

    private final String value;

    RenderEngine(String value) {
        this.value = value;
    }

    /**
     * 获取渲染引擎标识字符串。
     *
     * @return 引擎标识符（如 "swt"）
     */
    public String getValue() {
        return value;
    }

    /**
     * 从字符串解析渲染引擎类型。
     *
     * @param value 引擎标识字符串
     * @return 解析后的引擎类型；无法识别时返回 SWT
     */
    public static RenderEngine fromValue(String value) {
        // Matching ignores case, so "Swt" gives SWT. Null or unknown text also gives SWT, because
        // equalsIgnoreCase(null) is false.
        for (RenderEngine engine : values()) {
            if (engine.value.equalsIgnoreCase(value)) {
                return engine;
            }
        }
        return SWT;
    }
}
