/*
 * Builds the tree of parameter page entries: each group keeps an ordered list of children that are
 * either leaf elements or further groups. Lookups and removals recurse depth-first through
 * subgroups and compare names ignoring case, while containsDirectly looks at one level only.
 * addParameter places a new entry under a group found by name below this one, and getAllParameters
 * flattens the leaves in tree order.
 */
package com.solrotra.nmr.process.parameterpage.editor.model;

import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @ClassName: UIParameterGroup.java
 * @description: 参数页面数据层信息定义中的参数信息组
 */
public class UIParameterGroup extends UIParameterAbstract implements Cloneable {

    /**
     * Never left null by the constructors: a null or empty display name falls back to the group
     * name.
     */
    private String displayName = ""; // 显示名称

    /**
     * Copy-on-write so the remove methods can delete entries while looping over the list, because
     * each loop reads a snapshot.
     */
    List<UIParameterAbstract> children = new CopyOnWriteArrayList<UIParameterAbstract>(); // 组成员

    public UIParameterGroup(UIParameterGroup parent, String name) {
        this(parent, name, null);
    }

    public UIParameterGroup(UIParameterGroup parent, String name,
            String displayName) {
        super(parent, name);
        if (displayName == null || displayName.isEmpty()) {
            this.displayName = name;
        } else {
            this.displayName = displayName;
        }
    }

    /**
     * Names are not checked for duplicates; with two same-named entries, lookups return the first
     * in child order.
     */
    public boolean addChild(UIParameterAbstract para) {
        return children.add(para);
    }

    public boolean addChildren(List<UIParameterAbstract> parasList) {
        for (UIParameterAbstract param : parasList) {
            addChild(param);
        }
        return true;
    }

    /**
     * The live list: callers that change it change this group.
     */
    public List<UIParameterAbstract> getChildren() {
        return children;
    }

    /**
     * Only descendants are searched, never this group: on a root "root" holding group "acq",
     * addParameter("ACQ", p) adds to acq, but addParameter("root", p) logs an error and returns
     * false.
     */
    public boolean addParameter(String parentName, UIParameterAbstract para) {
        UIParameterGroup paraGroup = getGroup(parentName);
        if (paraGroup == null) {
            NmrDPLog.proLogger().error("Cannot find" + parentName + "!");
            return false;
        }

        return paraGroup.addChild(para);
    }

    /**
     * Checks one level only, elements and groups alike, ignoring case; null or empty names give
     * false.
     */
    public boolean containsDirectly(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        for (UIParameterAbstract param : children) {
            if (param.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pre-order search in child order that descends into a subgroup as soon as it is reached: if
     * group g holding "SW" comes before an element "sw", the element inside g is returned. A null
     * name gives null.
     */
    public UIParameterElement getParameter(String name) {
        if (name == null) {
            return null;
        } else {
            for (UIParameterAbstract param : children) {
                if (param instanceof UIParameterElement
                        && param.getName().equalsIgnoreCase(name)) {
                    return (UIParameterElement) param;
                } else if (param instanceof UIParameterGroup) {
                    UIParameterGroup childGroup = (UIParameterGroup) param;
                    UIParameterElement outParam = childGroup.getParameter(name);
                    if (outParam != null) {
                        return outParam;
                    }
                }
            }
            return null;
        }
    }

    /* 获取组中所有参数 */
    public List<UIParameterElement> getAllParameters() {
        // A new list on each call; a subgroup's leaves appear at the subgroup's position, e.g.
        // children [a, g(b, c), d] give [a, b, c, d].
        List<UIParameterElement> parameterList = new CopyOnWriteArrayList<UIParameterElement>();
        List<UIParameterAbstract> children = getChildren();
        for (UIParameterAbstract child : children) {
            if (child instanceof UIParameterElement) {
                parameterList.add((UIParameterElement) child);
            } else if (child instanceof UIParameterGroup) {
                parameterList
                        .addAll(((UIParameterGroup) child).getAllParameters());
            }
        }
        return parameterList;
    }

    public UIParameterGroup getGroup(String name) {
        if (name == null) {
            return null;
        } else {
            for (UIParameterAbstract param : children) {
                if (param instanceof UIParameterGroup
                        && param.getName().equalsIgnoreCase(name)) {
                    return (UIParameterGroup) param;
                } else if (param instanceof UIParameterGroup) {
                    UIParameterGroup childGroup = (UIParameterGroup) param;
                    UIParameterGroup outParam = childGroup.getGroup(name);
                    if (outParam != null) {
                        return outParam;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Removes every element of that name at any depth and leaves groups of that name in place.
     */
    public void removeParameter(String name) {
        for (UIParameterAbstract para : children) {
            if (para instanceof UIParameterElement
                    && para.getName().equalsIgnoreCase(name)) {
                children.remove(para);
            } else if (para instanceof UIParameterGroup) {
                UIParameterGroup paraGroup = (UIParameterGroup) para;
                paraGroup.removeParameter(name);
            }
        }
    }

    public void removeGroup(String name) {
        for (UIParameterAbstract para : children) {
            if (para instanceof UIParameterGroup) {
                // A matched group goes with its whole subtree, which is not searched further;
                // elements are ignored.
                if (para.getName().equalsIgnoreCase(name)) {
                    children.remove(para);
                } else {
                    UIParameterGroup paraGroup = (UIParameterGroup) para;
                    paraGroup.removeGroup(name);
                }
            }
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

}
