/*
 * Holds the name and owning group shared by parameter entries and groups. Subclass constructors
 * pass both, and the setters let a node be renamed or moved to another group.
 */
package com.solrotra.nmr.process.parameterpage.editor.model;

/**
 * @ClassName: UIParameterAbstract.java
 * @description: 参数页面数据层信息定义中参数条目与参数组的公共部分（名称与所属组）
 */
public abstract class UIParameterAbstract {

    protected UIParameterGroup parent = null; // 所属组，根组为null

    protected String name = ""; // 名称

    public UIParameterAbstract(UIParameterGroup parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UIParameterGroup getParent() {
        return parent;
    }

    public void setParent(UIParameterGroup parent) {
        this.parent = parent;
    }
}
