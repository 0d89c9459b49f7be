/*
 * A tree node built on NmrDataSet that also carries a path string, an ordered string-to-string
 * fileInfo map and an ordered map of named arbitrary additions. Both maps are synchronized
 * wrappers over LinkedHashMap, so entries keep insertion order and single calls are thread-safe.
 * Setters return this for chaining, and clone replaces both maps with serialClone results.
 */
package com.solrotra.nmr.core.datacenter;

import com.solrotra.nmr.common.system.NmrLog4j;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 封装了每个文件.多种类型文件的基类。子节点为NmrData。
 * Nmr数据信息将保存在各个Nmr数据文件中。对于高端波谱仪的,不同采样次数的谱图将被编译在特定的文件目录下，该目录里面包括许多数据文件和一个acqu参数文件。在这些文件中，都包含一个目标区域参数。这些参数定义了高端波谱仪所有扫描的准备和启动。
 * 对于数据类型,有随机信号相位步进的多次采样(input lists in vendor Pulse SeQuence or list files)和单独的FID(所要求的域的函数)。因此，NMR数据文件是输入目录列表和原始FID数据组织的基本要素。
 */
public class NmrFile extends NmrDataSet {

    private static final long serialVersionUID = 20160201L;
    private String path = "";
    private Map<String, String> fileInfo = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private Map<String, Object> additions = Collections.synchronizedMap(new LinkedHashMap<String, Object>());

    public NmrFile() {
        super();
    }

    public NmrFile(String name) {
        super(name);
    }

    public NmrFile(INmrData parent, String name) {
        super(parent, name);
    }

    /**
     * 添加附加信息
     *
     * @param name 附加信息的名字
     * @param obj 附加信息
     */
    public boolean addAddition(String name, Object obj) {
        // Names pass through the inherited checkName. There is no duplicate check as in
        // addNmrData, so putting an existing name replaces its value.
        if (!checkName(name)) {
            return false;
        }

        try {
            additions.put(name, obj);
            return true;
        } catch (Exception e) {
            NmrLog4j.log().error("Add addtion failed!");
            return false;
        }
    }

    public Object getAddition(String name) {
        return additions.get(name);
    }

    public Map<String, Object> getAdditions() {
        // Returns the live synchronized map; iterating it while other threads use it needs a
        // synchronized block on the returned map.
        return additions;
    }

    public Map<String, String> getFileInfo() {
        return fileInfo;
    }

    public String getPath() {
        return path;
    }

    /**
     * 删除附加信息。
     *
     * @param name 附加信息的名字
     */
    public boolean removeAddition(String name) {
        try {
            // Returns true even when no addition had that name.
            additions.remove(name);
            return true;
        } catch (Exception e) {
            NmrLog4j.log().error("Remove Addition failed!");
            return false;
        }
    }

    public NmrFile setFileInfo(LinkedHashMap<String, String> fileInfo) {
        // The caller's LinkedHashMap becomes the backing map, so later changes made through the
        // caller's own reference show up here without taking the wrapper's lock.
        Map<String, String> fileInfoNew = Collections.synchronizedMap(fileInfo);
        this.fileInfo = fileInfoNew;
        return this;
    }

    public NmrFile setPath(String path) {
        this.path = path;
        return this;
    }

    @Override
    public NmrFile clone() throws CloneNotSupportedException {
        NmrFile cloned = (NmrFile) super.clone();
        cloned.fileInfo = (Map) serialClone(fileInfo);
        cloned.additions = (Map) serialClone(additions);
        return cloned;
    }
}
