/*
 * Holds a tree node's children in insertion order and keeps their names unique within one node.
 * The add methods reject null input, reject names refused by the inherited checkName and reject
 * exact-match duplicates; they then set the child's parent to this node and store it. Lookups work
 * by exact name, by a slash-separated path through nested sets, or recursively across all levels.
 * The children list is copy-on-write, so the name loops iterate a snapshot and concurrent adds or
 * removes do not disturb them.
 */
package com.solrotra.nmr.core.datacenter;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用来封装数据的基类.
 * 适用与存放其他StructData实体类的容器，比如文件，专家，项目，回路等.持有子项StructData,有类似于文件树的结构。
 */
public class NmrDataSet extends NmrData {

    private static final long serialVersionUID = 20160201L;
    /**
     * Child nodes in the order they were added or inserted. removeAllNmrData and clone replace
     * this reference rather than clearing the list.
     */
    private List<NmrData> contents = new CopyOnWriteArrayList<NmrData>();

    public NmrDataSet() {
        super();
    }

    /**
     * @param name 节点的名称
     */
    public NmrDataSet(String name) {
        super(name);

    }

    public NmrDataSet(INmrData parent, String name) {
        super(parent, name);
    }

    /**
     * 将list中的NmrData的parent设为该NmrDataSet，并添加到节点的contents中。
     *
     * @param dataSet 带添加的节点列表
     */
    public boolean addNmrData(List<NmrData> dataSet) {
        // Stops at the first child that fails to add and returns false. Children added before it
        // stay in this set, so a false result can mean a partial add.
        for (NmrData data : dataSet) {
            if (!this.addNmrData(data)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 将一个NmrData对象的parent设为该NmrDataSet，并添加到节点的contents中。
     *
     * @param data 带添加的节点
     */
    public boolean addNmrData(NmrData data) {
        if (data == null) {
            NmrLog4j.log().error("Input NmrData cannot be null!Add NmrData failed!");
            return false;
        }
        String nameXX = data.getName();
        // checkName is inherited; a name it refuses makes the add fail without any log from this
        // method.
        if (!this.checkName(nameXX)) { // 检查添加对象的名称
            return false;
        }
        // The duplicate check is case-sensitive, so "Fid" and "fid" can both be children of one
        // node.
        if (this.checkNameExist(nameXX)) { // 检查添加对象的名称是否已经存在
            NmrLog4j.log().error("Input NmrData(" + nameXX + ") has already existed!Add NmrData failed!");
            return false;
        }
        data.setParent(this); // 设置父节点为当前文件
        if (!contents.add(data)) {
            NmrLog4j.log().error("Add NmrData failed!");
            return false;
        }
        return true;
    }

    /**
     * 将一个NmrData对象的parent设为该NmrDataSet，并添加到节点的contents中
     *
     * @param data 待添加的节点
     * @param index 节点添加到contents列表的位置
     */
    public boolean addNmrData(NmrData data, int index) {
        if (data == null) {
            NmrLog4j.log().error("Input NmrData cannot be null!Add NmrData failed!");
            return false;
        }
        String name = data.getName();
        if (!this.checkName(name)) {
            return false;
        }
        if (this.checkNameExist(name)) {
            NmrLog4j.log().error("Input NmrData(" + name + ") has already existed!Add NmrData failed!");
            return false;
        }
        data.setParent(this); // 设置父节点为当前文件
        try {
            // The index follows List.add(int, E): 0 puts the child first and size() appends. Any
            // index outside 0..size() throws, and that is reported as false.
            contents.add(index, data);// 将添加对象插入contents列表对应位置
        } catch (Exception e) {
            NmrLog4j.log().error("Add NmrData failed !");
            return false;
        }
        return true;
    }

    /**
     * 判断节点中是否包含名称为name的节点
     *
     * @param name 匹配的节点名
     */
    public boolean checkNameExist(String name) {
        if (name == null) {
            return false;
        }
        // Linear scan; each add calls this once, so adding n children costs on the order of n²
        // name comparisons.
        for (NmrData data : contents) {
            if (data.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断节点中是否包含名称为name的节点，忽略大写
     *
     * @param name 匹配的节点名
     */
    public boolean checkNameExistIgnoreCase(String name) {
        if (name == null) {
            return false;
        }
        // Same scan as checkNameExist but case-insensitive. The add methods do not call it, so
        // callers that need case-insensitive uniqueness must check for it themselves.
        for (NmrData data : contents) {
            if (data.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从节点中取出对应的节点
     *
     * @param name 索引名
     */
    public NmrData getNmrData(String name) {
        // Blank or whitespace-only names are rejected with a log; checkNameExist only guards
        // against null.
        if (name == null || name.trim().length() == 0) {
            NmrLog4j.log().error("Input name is invalid!");
            return null;
        }
        // Returns the first exact match; when children arrive only through the add methods, there
        // is at most one.
        for (NmrData data : contents) {
            if (data.getName().equals(name)) {
                return data;
            }
        }
        return null;
    }

    /**
     * 获取所有层次中名称符合name的NmrData
     *
     * @param name 查找名
     */
    public List<NmrData> getNmrDataAllLevel(String name) {
        if (name == null) {
            return null;
        }

        List<NmrData> outDatas = new CopyOnWriteArrayList<NmrData>();
        // This node is included when its own name matches exactly, while leaf children are matched
        // ignoring case. Each nested set applies the same exact check to itself when it recurses.
        if (this.getName().equals(name)) {
            outDatas.add(this);
        }
        // 当前目录下
        for (NmrData child : contents) {
            // NmrDataSet is tested before ParameterSet, so a child that is both is only searched
            // recursively.
            if (child instanceof NmrDataSet) {
                List<NmrData> datas = ((NmrDataSet) child).getNmrDataAllLevel(name);
                if (datas != null && datas.size() > 0) {
                    outDatas.addAll(datas);
                }
            } else if (child instanceof ParameterSet) {// 找到的才是包含的最里面的层次
                if (child.getName().equalsIgnoreCase(name)) {
                    outDatas.add(child);
                }
                // Besides the set itself, any parameter that getParameter returns for the name is
                // collected, so one ParameterSet can add two entries.
                ParameterSet paraSet = (ParameterSet) child;
                Parameter para = paraSet.getParameter(name);
                if (para != null) {
                    outDatas.add(para);
                }
            } else {
                if (child.getName().equalsIgnoreCase(name)) {
                    outDatas.add(child);
                }
            }
        }
        // An empty list, not null, when nothing matches a non-null name. Example: searching "p1"
        // from a root named "root" whose child set "a" holds a leaf "P1" returns a list holding
        // that leaf.
        return outDatas;
    }

    /**
     * 按路径取出对应的NmrData,路径间使用"/"隔开。例如：wlqd/ttt/dfdf
     *
     * @param treePath 路径
     */
    public NmrData getNmrDataByTreePath(String treePath) {
        if (treePath == null || treePath.trim().length() == 0) {
            NmrLog4j.log().error("Input treePath is invalid!");
            return null;
        }

        // split drops trailing empty segments, so "a/b/" behaves like "a/b". "a//b" or a leading
        // "/" produces an empty segment that getNmrData rejects, giving null. A path of only
        // slashes splits to an empty array, the loop never runs, and the final return gives null.
        String[] nameList = treePath.split("/");

        NmrDataSet nmrDataSet = this;
        for (int i = 0; i < nameList.length; ++i) {
            String name = nameList[i];

            NmrData nmrData = nmrDataSet.getNmrData(name);

            // Example "a/b/c": a and b must be NmrDataSet children at their levels. c is looked up
            // in b and returned whatever its type, or null if it is absent.
            if (i == nameList.length - 1) {
                return nmrData;
            }

            // Covers both a missing intermediate node (null) and a non-set node in the middle of
            // the path.
            if (!(nmrData instanceof NmrDataSet)) {
                return null;
            }

            nmrDataSet = (NmrDataSet) nmrData;
        }
        return null;
    }

    public NmrData[] getContents() {
        // Returns an array snapshot; writing into the array does not change the children.
        return contents.toArray(new NmrData[contents.size()]);
    }

    /**
     * 删除节点中的元素
     *
     * @param data 删除的元素
     */
    public boolean removeNmrData(NmrData data) {
        try {
            // Matching uses equals on the children; the removed node keeps its parent reference.
            return contents.remove(data);
        } catch (Exception e) {
            NmrLog4j.log().error("Remove NmrData(" + data.getName() + ")failed!");
            return false;
        }
    }

    /**
     * 删除节点对象。
     *
     * @param name 删除节点的名称
     */
    public boolean removeNmrData(String name) {
        // An unknown or blank name makes getNmrData return null, and removing null finds nothing,
        // so the result is false.
        NmrData data = this.getNmrData(name);
        return removeNmrData(data);
    }

    /**
     * 删除所有子节点
     */
    public void removeAllNmrData() {
        // Swaps in a new empty list rather than clearing, so loops already iterating the old list
        // finish over the old children.
        contents = new CopyOnWriteArrayList<NmrData>();
    }

    /**
     * 返回子节点的个数。
     */
    public int size() {
        return contents.size();
    }

    @Override
    public NmrDataSet clone() throws CloneNotSupportedException {
        // super.clone copies the contents reference; the next line replaces it with what
        // serialClone returns for the list.
        NmrDataSet cloned = (NmrDataSet) super.clone();
        cloned.contents = (List) serialClone(contents);
        return cloned;
    }
}
