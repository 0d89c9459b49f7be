/*
 * Holds the settings for one sample experiment: sample and group identifiers, method file and
 * path, solvent, title, tune/lock/shim/gain switches, manual-setting flags, timing values and a
 * free-form string parameter map. The state is plain fields read and written through accessors.
 * getExpno normalises the result-file suffix when it is read. Copy merges most settings from
 * another instance into this one. clone gives a shallow copy, and toString lists every declared
 * field by reflection.
 */
package com.solrotra.nmr.automation.expmanager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Exp implements Cloneable {
    private String dir = "";//样品组ID
    private String name = "";//样品ID名称
    private String expno = "";//方法(数据处理结果文件名)
    private String path = "/";//方法路径
    private String solvent = "";//溶剂名称
    private String experiment = "";//实验方法
    private String title = "";//实验标题
    private boolean tune = false;//是否调谐
    private boolean isManualSettingForSTM=false;
    private boolean lock = false;//是否锁场
    private boolean isManualSettingForLock=false;
    private boolean shim = false;//是否匀场
    private boolean isManualSettingForShim=false;
    private boolean gain = false;
    /**
     * Kept as text rather than a boolean, and it starts as the literal word "false".
     */
    private String shimFlags = "false";
    private String dataProcFlags = "";
    /**
     * Both timing values stay at -1 until a setter assigns them.
     */
    private int exptime = -1;
    private int acquringTime=-1;//acqus中的TE参数,仪器配置文件中的溶剂信息中对它分别作了定义:HGCQS TE
    /**
     * getParam hands out this live map, so callers that change it change this object. A shallow
     * clone shares the same map with the original.
     */
    private Map<String, String> param = new HashMap<String, String>();
    private boolean instCtrl = false;
    private String instCtrlFlags = ""; //特殊工作模式控制标志,用来做 instCtrl
    private String nusFlags = "";

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExpno() {
        // Reading has a side effect: the ".nmr" suffix is added to the stored field. The endsWith
        // check keeps a second read from adding it again, so "proton" becomes "proton.nmr" and
        // stays that way. An empty value is returned unchanged.
        if (!expno.isEmpty() && !expno.endsWith(".nmr")) {
            expno += ".nmr";
        }

        return expno;
    }

    public void setExpno(String expNo) {
        this.expno = expNo;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSolvent() {
        return solvent;
    }

    public void setSolvent(String solvent) {
        this.solvent = solvent;
    }

    public String getExperiment() {
        return experiment;
    }

    public void setExperiment(String exp) {
        this.experiment = exp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isTune() {
        return tune;
    }

    public void setTune(boolean tune) {
        this.tune = tune;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isShim() {
        return shim;
    }

    public void setShim(boolean shim) {
        this.shim = shim;
    }

    public boolean isGain() {
        return gain;
    }

    public void setGain(boolean gain) {
        this.gain = gain;
    }

    public Map<String, String> getParam() {
        return param;
    }

    public void setParam(Map<String, String> param) {
        this.param = param;
    }

    public String getShimFlags() {
        return shimFlags;
    }

    public void setShimFlags(String shimFlags) {
        this.shimFlags = shimFlags;
    }

    public String getDataProcFlags() {
        return dataProcFlags;
    }

    public void setDataProcFlags(String dataProcFlags) {
        this.dataProcFlags = dataProcFlags;
    }

    /**
     * Overwrites path, solvent, experiment, title, name, the four switches, both flag strings and
     * nusFlags. It leaves dir, expno, both timing values, the instCtrl fields and the
     * manual-setting flags as they were.
     */
    public void Copy(Exp exp, int slot) {
        path = exp.getPath();
        solvent = exp.getSolvent();
        experiment = exp.getExperiment();
        title = exp.getTitle();
        name = exp.getName();
        tune = exp.isTune();
        lock = exp.isLock();
        shim = exp.isShim();
        gain = exp.isGain();
        shimFlags = exp.shimFlags;
        dataProcFlags = exp.dataProcFlags;
        // Entries are merged into this object's own map rather than sharing the source map. Keys
        // present in both take the source value, and keys only here are kept.
        if (exp.getParam() != null && !exp.getParam().isEmpty()) {
            for (Map.Entry<String, String> entry : exp.getParam().entrySet())
                param.put(entry.getKey(), entry.getValue());
        }
        this.nusFlags = exp.getNusFlags();
    }

    /**
     * Inserts "_" and the slot number before the ".nmr" suffix, adding the suffix if it is absent.
     * With slot 2, "a.nmr" and "a" both give "a_2.nmr", and "" gives "".
     */
    private String getNewFile(String file, int slot) {
        if (file.isEmpty())
            return "";

        if (file.endsWith(".nmr")) {
            // Only the last ".nmr" is cut, so "x.nmr.nmr" with slot 1 gives "x.nmr_1.nmr".
            String newFile = file.substring(0, file.lastIndexOf(".nmr"));
            return newFile + "_" + slot + ".nmr";
        } else
            return file + "_" + slot + ".nmr";
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        Class cls = getClass();
        // These are the declared fields of the runtime class, listed in whatever order reflection
        // returns them.
        Field[] fields = cls.getDeclaredFields();
        try {
            for (Field field : fields) {
                // Each field appears as ` name="value" ` with spaces on both sides. Primitive
                // values are boxed by field.get before being turned into text.
                sb.append(" " + field.getName() + "=\"" + field.get(this).toString() + "\" ");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // This is Object's field-by-field copy, which the Cloneable marker allows. Strings and
        // primitives are copied, but the param map is shared.
        return super.clone();
    }

    public int getExptime() {
        return exptime;
    }

    public void setExptime(int exptime) {
        this.exptime = exptime;
    }

    public boolean isInstCtrl() {
        return instCtrl;
    }

    public void setInstCtrl(boolean instCtrl) {
        this.instCtrl = instCtrl;
    }

    public String getInstCtrlFlags() {
        return instCtrlFlags;
    }

    public void setInstCtrlFlags(String instCtrlFlags) {
        this.instCtrlFlags = instCtrlFlags;
    }

    public String getNusFlags() {
        return nusFlags;
    }

    public void setNusFlags(String nusFlags) {
        this.nusFlags = nusFlags;
    }

    public boolean isManualSettingForSTM() {
        return isManualSettingForSTM;
    }

    public void setManualSettingForSTM(boolean isManualSettingForSTM) {
        this.isManualSettingForSTM = isManualSettingForSTM;
    }
    public boolean isManualSettingForLock() {
        return isManualSettingForLock;
    }

    public void setManualSettingForLock(boolean isManualSettingForLock) {
        this.isManualSettingForLock = isManualSettingForLock;
    }
    public boolean isManualSettingForShim() {
        return isManualSettingForShim;
    }

    public void setManualSettingForShim(boolean isManualSettingForShim) {
        this.isManualSettingForShim = isManualSettingForShim;
    }
    public int getAcquringTime() {
        return acquringTime;
    }

    public void setAcquringTime(int acquringTime) {
        this.acquringTime = acquringTime;
    }
}
