/*
 * Base record with a name, an optional parent and an insertion-ordered map of string attributes;
 * it is Serializable so subclasses such as Parameter can be deep-copied. Names default to
 * "nmrdata" plus a class-wide counter. setName and addAttribute reject null or blank input by
 * returning false and leave the state unchanged.
 */
package com.solrotra.nmr.consolecomm.parameter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 定义基本的数据结构类
 *
 */
public class NmrData implements Serializable {
    /**
     * Shared by all instances and raised on every construction, even when a name is given, because
     * field initializers run before the constructor body; being static, it is not serialized.
     */
    private static int nmrDataIndex = 0;
    private String name = "nmrdata"+ nmrDataIndex++;
    private NmrData parent = null;
    private LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();

    public NmrData() {
        super();
    }

    public NmrData(NmrData parent, String name) {
        super();
        this.parent = parent;
        setName(name);
    }

    public NmrData(String name) {
        this(null, name);
    }

    /**
     * 添加一个属性,如果名字或值为空则添加失败
     *
     * @param name
     * @param value
     * @return
     */
    public boolean addAttribute(String name, String value) {
        if (!checkName(name)) {
            return false;
        }
        // A value made only of whitespace counts as empty and is refused.
        if (value == null || value.trim().length() == 0) {
            return false;
        }
        // A duplicate name overwrites the old value and keeps its original position in the map's
        // order.
        attributes.put(name, value);
        return true;
    }

    public boolean checkName(String name) {
        if (name == null || name.trim().length() == 0) {
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    /**
     * Returns the live map, so callers' edits change this object directly.
     */
    public LinkedHashMap<String, String> getAttributes() {
        return attributes;
    }

    public String getName() {
        return name;
    }



    /**
     * 去除制定名字的属性
     * @param name
     * @return
     */
    public boolean removeAttribute(String name) {
        // Returns true whether or not the name was present.
        try {
            attributes.remove(name);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Keeps the given map object itself rather than a copy, and always reports true.
     */
    public boolean setAttributes(LinkedHashMap<String, String> attributes) {
        LinkedHashMap<String, String> attributesNew = attributes;
        for (Map.Entry<String, String> entry : attributesNew.entrySet()) {
            if (!checkName(entry.getKey()) || entry.getValue() == null || entry.getValue().length() == 0) {
            }
        }
        this.attributes = attributesNew;
        return true;
    }

    public boolean setName(String name) {
        if (!checkName(name)) {
            return false;
        }

        this.name = name;
        return true;
    }

}
