/*
 * Holds one queued automation experiment: slot, status, owning user and group, timestamps, script
 * settings and scheduling flags. The acquisition settings live in a nested Exp, and most accessors
 * delegate to it. Most setters for displayed values follow one pattern. They act only when the new
 * value differs, write it, and notify the single registered IExpDataChangeListener under a fixed
 * key such as "status" or "solvent" when a listener is set and the caller allows it. They then
 * report to the AutomationConfig singleton through setExpChanged. A few setters notify on every
 * call without that check, while plain script and flag setters touch neither the listener nor
 * AutomationConfig.
 */
package com.solrotra.nmr.automation.expmanager;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.configmanager.UserManager;
import com.solrotra.nmr.automation.listener.IExpDataChangeListener;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.process.common.utils.ArrayUtils;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Cloneable so clone() can give the copy its own Exp while the remaining references stay shared.
 */
public class ExpData implements Cloneable {

	/**
	 * Initial slot that the String constructor keeps, since it never assigns one.
	 */
	private int slot = 0xFFFF;
	/**
	 * Starts at 0; setStatus compares against it, so notification happens only on a real change.
	 */
	private int status = 0;
	private String user = "";
	private String userGroupId = "";
	private Date createDate = new Date();
	private Date startTime = null;
	private Date endTime = null;

	/**
	 * Identifier returned by both getCode and getExpCode; generated in two constructors, supplied
	 * by the full constructor, and replaceable through setCode.
	 */
	private String code = "";

	private String scriptName = "";
	String script = "";
	String target = "";
	String exeScripAfter = "";
	boolean reference1 = false;
	boolean reference2 = false;

	/**
	 * Acquisition settings behind most getters and setters; clone() replaces it with a copy so the
	 * clone's settings are independent.
	 */
	private Exp exp = new Exp();
	private Map<String, String> probeParamMap = null;

	/**
	 * Only one listener is held: addExpDataChangeListener replaces any earlier one rather than
	 * adding to a list.
	 */
	IExpDataChangeListener listener = null;

	private boolean isCalTime = false;

	/**
	 * Lock that guards only isCalTime; no other field is read or written under it.
	 */
	private Object object = new Object();

	private boolean isPriority = false;

	private boolean isError = false;

	private Date scheduledTime = null;
	boolean isDayTimeExp = true;
	boolean isDayNightModeExp = false;

	boolean isContainsAutoSampleTime = false;

	/**
	 * -1 until setEstimateTime runs; the field is public, so direct writes skip the listener
	 * notification.
	 */
	public int estimateTime = -1;

	private List<String> nucList = new ArrayList<String>();
	
	private String exportPdfUrl = null;
	
	private boolean executePublicScript = true;

	/**
	 * Generates a fresh code; every other field keeps its initial value.
	 */
	public ExpData(int slot) {
		super();
		this.slot = slot;
		code = generateCode();
	}

	/**
	 * Stores the argument as the user name; slot stays at its initial value.
	 */
	public ExpData(String data) {

		code = generateCode();
		this.user = data;
	}

	/**
	 * Restores an experiment from stored values. The code comes from exCode instead of being
	 * generated, and date, startDate and endDate are taken as given, so any may be null. No
	 * listener or AutomationConfig call is made.
	 */
	public ExpData(int iSlot, int iStatus, String userName, Date date, String dir, String filename, String fileno, String path, String solvent,
			String experiment, boolean inst_ctrl, boolean tune, boolean shim, boolean lock, boolean gain, String title, String shimFlags,
			String dataProcFlags, String instctrlFlags, Date startDate, Date endDate, String exCode) {
		slot = iSlot;
		status = iStatus;
		user = userName;
		createDate = date;
		code = exCode;

		startTime = startDate;
		endTime = endDate;

		exp.setDir(dir);
		exp.setName(filename);
		exp.setExpno(fileno);
		exp.setPath(path);
		exp.setInstCtrl(inst_ctrl);
		exp.setTune(tune);
		exp.setShim(shim);
		exp.setLock(lock);
		exp.setGain(gain);
		exp.setExperiment(experiment);
		exp.setSolvent(solvent);
		exp.setTitle(title);

		exp.setShimFlags(shimFlags);
		exp.setDataProcFlags(dataProcFlags);
		exp.setInstCtrlFlags(instctrlFlags);
	}

	/**
	 * Writes defaults straight into exp, bypassing the change-checking setters, so no notification
	 * or setExpChanged call happens.
	 */
	public void initial(String defaultSolvent, String defaultExpTemplate, boolean isTune, boolean isLock, boolean isShim, boolean isGain) {
		exp.setSolvent(defaultSolvent);
		exp.setExperiment(defaultExpTemplate);
		exp.setTune(isTune);
		exp.setLock(isLock);
		exp.setShim(isShim);
		exp.setGain(isGain);
	}

	public void addExpDataChangeListener(IExpDataChangeListener l) {
		this.listener = l;
	}

	public void removeExpDataChangeListener() {
		this.listener = null;
	}

	public int getSlot() {
		return slot;
	}

	/**
	 * Zero-based slot index.
	 */
	public int getSlotIndex() {
		// Example: slot 1 gives index 0 and slot 0 gives -1; there is no range check.
		return slot - 1;
	}

	public void setSlot(int slot) {
		this.setSlot(slot, true);
	}

	/**
	 * Reports to AutomationConfig even when the slot is unchanged, and never notifies the
	 * listener.
	 */
	public void setSlot(int slot, boolean expChanged) {
		this.slot = slot;
		AutomationConfig.GetInstance().setExpChanged(expChanged);
	}

	public int getStatus() {
		return status;
	}

	public String getStatusString() {

		return IAutomationConstants.getStatusStringByStatus(status);
	}

	/**
	 * The equality check is repeated inside the two-argument overload; this path always passes
	 * true for expChanged.
	 */
	public void setStatus(int status) {
		if (this.status != status) {
			this.setStatus(status, true);
		}
	}

	/**
	 * An unchanged status does nothing, so repeated calls with the same value neither notify nor
	 * mark the configuration.
	 */
	public void setStatus(int status, boolean expChanged) {

		if (this.status != status) {
			this.status = status;
			if (listener != null) {
				this.listener.updateData("status", status);
			}
			AutomationConfig.GetInstance().setExpChanged(expChanged);
		}
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.setUser(user, true);
	}

	/**
	 * Always marks the configuration and never notifies the listener, even for an identical name.
	 */
	public void setUser(String user, boolean expChanged) {
		this.user = user;
		AutomationConfig.GetInstance().setExpChanged(expChanged);
	}

	public Date getCreateDate() {
		return createDate;
	}

	public String getCreateDateString() {

		// A fresh SimpleDateFormat per call avoids sharing that non-thread-safe class. There is no
		// null check here, so a null createDate from the full constructor makes format throw
		// NullPointerException.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(createDate);
	}

	public String getCode() {
		return code;
	}

	public void Copy(ExpData ed) {
		this.Copy(ed, true);
	}

	/**
	 * Delegates to Exp.Copy with this object's own slot, so only the nested settings are drawn
	 * from ed. Status, user, times and code of this object are not touched here.
	 */
	public void Copy(ExpData ed, boolean expChanged) {
		this.exp.Copy(ed.exp, this.slot);
		AutomationConfig.GetInstance().setExpChanged(expChanged);
	}

	public boolean ParseExpData(String data) {
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Walks every declared field by reflection, static and private ones included, and appends
		// each as name="value". Private access works because the calling class is this one. An
		// access failure is printed, and the text built so far is returned.
		Class<?> cl = this.getClass();
		Field[] fields = cl.getDeclaredFields();
		try {
			for (Field f : fields) {
				if (f.getName().equals(exp.getClass().getName())) {
					sb.append(exp.toString());
				} else {
					Object val = f.get(this);
					String str = String.valueOf(val);
					sb.append(" " + f.getName() + "=" + "\"" + str + "\" ");
				}
			}
		} catch (IllegalArgumentException | IllegalAccessException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public String getDir() {
		return exp.getDir();
	}

	public String getExpno() {
		return exp.getExpno();
	}

	public String getPath() {
		return exp.getPath();
	}

	public String getSolvent() {
		return exp.getSolvent();
	}

	public String getExperiment() {
		return exp.getExperiment();
	}

	public boolean isInstCtrl() {
		return exp.isInstCtrl();
	}

	public boolean isTune() {
		return exp.isTune();
	}

	public boolean isLock() {
		return exp.isLock();
	}

	public boolean isShim() {
		return exp.isShim();
	}

	public boolean isGain() {
		return exp.isGain();
	}

	public String getTitle() {
		return exp.getTitle();
	}

	public void setDir(String dir) {
		setDir(dir, true, true);
	}

	/**
	 * dir must be non-null because equals is called on it. The listener hears the key "directory".
	 */
	public void setDir(String dir, boolean invokeListener, boolean expChenged) {
		if (!dir.equals(exp.getDir())) {
			exp.setDir(dir);
			if (this.listener != null && invokeListener) {
				this.listener.updateData("directory", dir);
			}
			AutomationConfig.GetInstance().setExpChanged(expChenged);
		}
	}

	public void setDir(String dir, boolean invokeListener) {
		this.setDir(dir, invokeListener, true);
	}

	public void setExpno(String file) {
		setExpno(file, true, true);
	}

	/**
	 * An empty name is ignored, as is one equal to the current expno; the listener key is "file".
	 */
	public void setExpno(String file, boolean invokeListener, boolean expChanged) {
		if (!file.isEmpty() && !file.equals(exp.getExpno())) {
			exp.setExpno(file);

			if (this.listener != null && invokeListener) {
				this.listener.updateData("file", file);
			}
			AutomationConfig.GetInstance().setExpChanged(expChanged);
		}
	}

	public void setExpno(String file, boolean invokeListener) {
		this.setExpno(file, invokeListener, true);
	}

	public void setPath(String path) {
		setPath(path, true, true);
	}

	public void setPath(String path, boolean invokeListener) {
		this.setPath(path, invokeListener, true);
	}

	/**
	 * Same change-check pattern as setDir, with listener key "path"; path must be non-null.
	 */
	public void setPath(String path, boolean invokeListener, boolean expChanged) {
		if (!path.equals(exp.getPath())) {
			exp.setPath(path);

			if (this.listener != null && invokeListener) {
				this.listener.updateData("path", path);
			}
			AutomationConfig.GetInstance().setExpChanged(expChanged);
		}
	}

	public void setSolvent(String solvent) {
		setSolvent(solvent, true, true);
	}

	public void setSolvent(String solvent, boolean invokeListener) {
		this.setSolvent(solvent, invokeListener, true);
	}

	/**
	 * solvent must be non-null; an equal value leaves exp, the listener and AutomationConfig
	 * untouched.
	 */
	public void setSolvent(String solvent, boolean invokeListener, boolean expchanged) {
		if (!solvent.equals(exp.getSolvent())) {
			exp.setSolvent(solvent);

			if (this.listener != null && invokeListener) {
				this.listener.updateData("solvent", solvent);
			}
			AutomationConfig.GetInstance().setExpChanged(expchanged);
		}
	}

	public void setExperiment(String experiment) {
		setExperiment(experiment, true, true);
	}

	public void setExperiment(String experiment, boolean invokeListener) {
		this.setExperiment(experiment, invokeListener, true);
	}

	public void setExperiment(String experiment, boolean invokeListener, boolean expChanged) {
		if (!experiment.equals(exp.getExperiment())) {
			exp.setExperiment(experiment);

			if (this.listener != null && invokeListener) {
				this.listener.updateData("experiment", experiment);
			}
			AutomationConfig.GetInstance().setExpChanged(expChanged);
		}
	}

	/**
	 * The shorter overloads pass isManualSetting false, so a change made through them records the
	 * manual flag as false.
	 */
	public void setTune(boolean checked) {
		setTune(checked, true, true, false);
	}

	public void setTune(boolean checked, boolean invokeListener) {
		setTune(checked, invokeListener, true, false);
	}

	/**
	 * The manual flag is written only together with a real change; an unchanged tune value leaves
	 * the earlier flag in place.
	 */
	public void setTune(boolean checked, boolean invokeListener, boolean expChanged, boolean isManualSetting) {

		if (checked != exp.isTune()) {
			exp.setTune(checked);
			exp.setManualSettingForSTM(isManualSetting);
			if (this.listener != null && invokeListener) {
				this.listener.updateData("tune", checked);
			}
			AutomationConfig.GetInstance().setExpChanged(expChanged);
		}
	}

	public void setLock(boolean checked) {
		setLock(checked, true, true, false);
	}

	public void setLock(boolean checked, boolean invokeListener) {
		setLock(checked, invokeListener, true, false);
	}

	/**
	 * Same pattern as setTune, but the manual flag goes to the lock-specific slot in exp.
	 */
	public void setLock(boolean checked, boolean invokeListener, boolean expChanged, boolean isManualSetting) {
		if (checked != exp.isLock()) {
			exp.setLock(checked);
			exp.setManualSettingForLock(isManualSetting);
			if (this.listener != null && invokeListener) {
				this.listener.updateData("lock", checked);
			}
			AutomationConfig.GetInstance().setExpChanged(expChanged);
		}
	}

	public void setShim(boolean checked) {
		setShim(checked, true, true, false);
	}

	public void setShim(boolean checked, boolean invokeListener) {
		setShim(checked, invokeListener, true, false);
	}

	/**
	 * Same pattern again, with the shim-specific manual flag.
	 */
	public void setShim(boolean checked, boolean invokeListener, boolean expChanged, boolean isManualSetting) {

		if (checked != exp.isShim()) {
			exp.setShim(checked);
			exp.setManualSettingForShim(isManualSetting);
			if (this.listener != null && invokeListener) {
				this.listener.updateData("shim", checked);
			}
			AutomationConfig.GetInstance().setExpChanged(expChanged);
		}
	}

	public void setGain(boolean checked) {
		setGain(checked, true, true);
	}

	public void setGain(boolean checked, boolean invokeListener) {
		setGain(checked, invokeListener, true);
	}

	/**
	 * Gain carries no manual-setting flag, unlike tune, lock and shim.
	 */
	public void setGain(boolean checked, boolean invokeListener, boolean expChanged) {
		if (checked != exp.isGain()) {
			exp.setGain(checked);

			if (this.listener != null && invokeListener) {
				this.listener.updateData("gain", checked);
			}
			AutomationConfig.GetInstance().setExpChanged(expChanged);
		}
	}

	public void setTitle(String title) {
		setTitle(title, true, true);
	}

	public void setTitle(String title, boolean invokeListener) {
		this.setTitle(title, invokeListener, true);
	}

	/**
	 * title must be non-null; the listener key is "title".
	 */
	public void setTitle(String title, boolean invokeListener, boolean expChanged) {

		if (!title.equals(exp.getTitle())) {
			exp.setTitle(title);

			if (this.listener != null && invokeListener) {
				this.listener.updateData("title", title);
			}
			AutomationConfig.GetInstance().setExpChanged(expChanged);
		}
	}

	public Map<String, String> getParam() {
		return exp.getParam();
	}

	/**
	 * Always marks the configuration changed and never notifies the listener, even for an
	 * identical map.
	 */
	public void setParam(Map<String, String> mapParams) {
		exp.setParam(mapParams);
		AutomationConfig.GetInstance().setExpChanged(true);
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.setStartTime(startTime, true);
	}

	/**
	 * Compares references, not Date values. A new Date holding the same instant still counts as a
	 * change, while null to null does not.
	 */
	public void setStartTime(Date startTimem, boolean updateUI) {
		if (this.startTime != startTimem) {
			this.startTime = startTimem;
			if (this.listener != null && updateUI) {
				this.listener.updateData("starttime", this.startTime);
			}
			AutomationConfig.GetInstance().setExpChanged(true);
		}
	}

	public String getStartDateString() {
		if (startTime == null) {
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(startTime);
	}

	public void setEndTime(Date endTime) {
		this.setEndTime(endTime, true);
	}

	/**
	 * Same reference comparison as setStartTime; updateUI only gates the listener, and
	 * setExpChanged always receives true.
	 */
	public void setEndTime(Date endTime, boolean updateUI) {
		if (endTime != this.endTime) {
			this.endTime = endTime;
			if (this.listener != null && updateUI) {
				this.listener.updateData("endtime", endTime);
			}
			AutomationConfig.GetInstance().setExpChanged(true);
		}
	}

	public String getEndDateString() {
		if (endTime == null) {
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(endTime);
	}

	public Date getEndTime() {
		return endTime;
	}

	public String getAfterGradShimFlags() {
		return exp.getShimFlags();
	}

	public void setAfterGradShimFlags(String flags) {
		exp.setShimFlags(flags);
		AutomationConfig.GetInstance().setExpChanged(true);
	}

	public String getDataProcFlags() {
		return exp.getDataProcFlags();
	}

	public void setDataProcFlags(String dataProcFlags) {
		exp.setDataProcFlags(dataProcFlags);
		AutomationConfig.GetInstance().setExpChanged(true);
	}

	/**
	 * super.clone copies fields shallowly. The clone shares the code, listener, probeParamMap,
	 * nucList, Date objects and lock object with the original; only exp gets its own copy.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		ExpData newExpData = (ExpData) super.clone();
		newExpData.exp = (Exp) exp.clone();
		return newExpData;
	}

	public boolean isBelongToUser(String username) {
		// Exact, case-sensitive match; the stored user must be non-null because equals is called
		// on it.
		return this.getUser().equals(username);
	}

	private String generateCode() { // 32
		// A random UUID string has 36 characters including four hyphens; removing them leaves 32
		// hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public String getExpCode() {
		return this.code;
	}

	public Map<String, String> getProbeParamMap() {
		return probeParamMap;
	}

	public void setProbeParamMap(Map<String, String> probeParamMap) {
		this.probeParamMap = probeParamMap;
		AutomationConfig.GetInstance().setExpChanged(true);
	}

	/**
	 * Uses the month-first pattern MM/dd/yyyy, unlike the yyyy-MM-dd strings above; returns empty
	 * when there is no start time.
	 */
	public String getTimeOfStart() {
		if (startTime == null) {
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		return formatter.format(startTime);
	}

	public String getTimeOfTermination() {
		if (endTime == null) {
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		return formatter.format(endTime);
	}
 
	/**
	 * get file path
	 */
	public String getNmrFilePath() {

		// Joins the parts with "/" without checks: dir "/data", name "sample" and expno "1" give
		// "/data/sample/1".
		return getDir() + "/" + getName() + "/" + getExpno();
	}

	public String getName() {
		return exp.getName();
	}

	/**
	 * Always passes true to setExpChanged; the listener key is "filename".
	 */
	public void setName(String filename, boolean invokeListener) {
		if (!filename.equals(exp.getName())) {
			exp.setName(filename);
			if (this.listener != null && invokeListener) {
				this.listener.updateData("filename", filename);
			}
			AutomationConfig.GetInstance().setExpChanged(true);
		}
	}

	/**
	 * Unlike setExpno, this accepts an empty expNo and always passes true to setExpChanged; both
	 * report under the key "file".
	 */
	public void setExpNo(String expNo, boolean invokeListener) {
		if (!expNo.equals(exp.getExpno())) {
			exp.setExpno(expNo);
			if (this.listener != null && invokeListener) {
				this.listener.updateData("file", expNo);
			}
			AutomationConfig.GetInstance().setExpChanged(true);
		}
	}

	/**
	 * Reports whether expno fileNo is already taken for this experiment's dir and name. It first
	 * looks on disk for a file "<fileNo>.nmr" inside dir/name, then among the experiments held by
	 * slotData.
	 */
	private boolean fileNoHasExit(int fileNo, SlotData slotData) {

		String filePath = this.getDir() + "/" + this.getName();

		File pathFile = new File(filePath);
		if (pathFile.exists()) {
			if (pathFile.list().length > 0) {
				List<String> fileList = ArrayUtils.arrayToList(pathFile.list());
				if (fileList.contains(fileNo + ".nmr")) {
					return true;
				}
			}
		}

		// Only entries with the same dir and name count, and a stored expno of either "3" or
		// "3.nmr" matches fileNo 3.
		if (slotData.getExpCount() > 0) {
			Iterator iterator = slotData.expDataList.iterator();
			while (iterator.hasNext()) {
				ExpData expData = (ExpData) iterator.next();

				if (expData.getDir().equals(this.getDir()) && expData.getName().equals(this.getName())
						&& (expData.getExpno().equals("" + fileNo) || expData.getExpno().equals(fileNo + ".nmr"))) {
					return true;
				}
			}
		}
		return false;
	}

	public String getScriptName() {
		return scriptName;
	}

	public void setScriptName(String scriptName) {
		this.scriptName = scriptName;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getExeScripAfter() {
		return exeScripAfter;
	}

	public void setExeScripAfter(String exeScripAfter) {
		this.exeScripAfter = exeScripAfter;
	}

	public boolean isReference1() {
		return reference1;
	}

	public void setReference1(boolean reference1) {
		this.reference1 = reference1;
	}

	public boolean isReference2() {
		return reference2;
	}

	public void setReference2(boolean reference2) {
		this.reference2 = reference2;
	}

	public int getExpTime() {
		return exp.getExptime();
	}

	public void setExpTime(int expTime) {
		exp.setExptime(expTime);
	}

	/**
	 * Reads and writes go through object so a value set on one thread is visible to another.
	 */
	public boolean isCalTime() {

		synchronized (object) {
			return isCalTime;
		}
	}

	public void setCalTime(boolean isCalTime) {
		synchronized (object) {
			this.isCalTime = isCalTime;
		}
	}

	public boolean isPriority() {
		return isPriority;
	}

	/**
	 * Notifies on every call, even for an unchanged value, and does not mark AutomationConfig.
	 */
	public void setPriority(boolean isPriority) {

		this.isPriority = isPriority;

		if (this.listener != null) {
			this.listener.updateData("ispriority", isPriority);
		}

	}

	public String getUserGroupId() {
		return userGroupId;
	}

	public void setUserGroupId(String userGroupId) {
		this.userGroupId = userGroupId;
	}

	public boolean getInstCtrl() {

		return exp.isInstCtrl();
	}

	/**
	 * Passes updateUI false, so unlike most one-argument setters it never notifies the listener.
	 */
	public void setInstCtrl(boolean instCtrl) {

		setInstCtrl(instCtrl, false);

	}

	/**
	 * The change check and setExpChanged(true) apply whatever updateUI is; updateUI only gates the
	 * "instctrl" notification.
	 */
	public void setInstCtrl(boolean instCtrl, boolean updateUI) {
		if (instCtrl != this.getInstCtrl()) {
			exp.setInstCtrl(instCtrl);
			if (this.listener != null && updateUI) {
				this.listener.updateData("instctrl", instCtrl);
			}
			AutomationConfig.GetInstance().setExpChanged(true);
		}
	}

	public String getInstCtrlFlags() {
		return exp.getInstCtrlFlags();
	}

	/**
	 * Written straight through with no change check, listener call or setExpChanged.
	 */
	public void setInstCtrlFlags(String flags) {

		exp.setInstCtrlFlags(flags);
	}

	/**
	 * True only when a group is found for this experiment's userGroupId and its id equals the
	 * group id held by UserManager; an unknown group id gives false.
	 */
	public boolean isBelongToGroup() {

		UserGroup userGroup = UserUtils.getUserGroupByGroupId(getUserGroupId());// 父用户id
		if (userGroup == null) {
			return false;
		}
		// 当前用户的父Id
		if (userGroup.getId().equals(UserManager.getInstance().getGroupId())) {
			return true;
		}

		return false;
	}

	public String getNusFlags() {
		return exp.getNusFlags();
	}

	public void setNusFlags(String nusFlags) {
		exp.setNusFlags(nusFlags);

	}

	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	public Date getScheduledTime() {
		return scheduledTime;
	}

	public void setScheduledTime(Date scheduledTime) {
		// Reference comparison as in setStartTime; the listener key is "scheduled time", and the
		// configuration is always marked on a change.
		if (scheduledTime != this.scheduledTime) {
			this.scheduledTime = scheduledTime;
			if (this.listener != null) {
				this.listener.updateData("scheduled time", scheduledTime);
			}
			AutomationConfig.GetInstance().setExpChanged(true);
		}
	}

	public boolean isManualSettingForSTM() {
		return exp.isManualSettingForSTM();
	}

	public boolean isManualSettingForLock() {
		return exp.isManualSettingForLock();
	}

	public boolean isManualSettingForShim() {
		return exp.isManualSettingForShim();
	}

	public void setAcquringTime(int acquringTime) {
		exp.setAcquringTime(acquringTime);
	}

	public int getAcquringTime() {
		return exp.getAcquringTime();
	}

	public String getScheduledTimeString() {
		if (scheduledTime == null) {
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(scheduledTime);
	}

	public boolean isDayTimeExp() {
		return isDayTimeExp;
	}

	/**
	 * Notifies under "day-night mode", the same key setDayNightModeExp uses, on every call without
	 * a change check or setExpChanged.
	 */
	public void setDayTimeExp(boolean isDayTimeExp) {
		this.isDayTimeExp = isDayTimeExp;
		if (this.listener != null) {
			this.listener.updateData("day-night mode", isDayTimeExp);
		}
	}

	public boolean isDayNightModeExp() {
		return isDayNightModeExp;
	}

	public void setDayNightModeExp(boolean isDayNightModeExp) {
		this.isDayNightModeExp = isDayNightModeExp;
		if (this.listener != null) {
			this.listener.updateData("day-night mode", isDayNightModeExp);
		}
	}

	public boolean isContainsAutoSampleTime() {
		return isContainsAutoSampleTime;
	}

	public void setContainsAutoSampleTime(boolean isContainsAutoSampleTime) {
		this.isContainsAutoSampleTime = isContainsAutoSampleTime;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getEstimateTime() {
		return estimateTime;
	}

	/**
	 * Notifies on every call but leaves AutomationConfig untouched.
	 */
	public void setEstimateTime(int estimateTime) {
		this.estimateTime = estimateTime;
		if (this.listener != null) {
			this.listener.updateData("estimatetime", estimateTime);
		}
	}

	public List<String> getNucList() {
		return nucList;
	}

	/**
	 * Stores the given list reference, so later edits by the caller show through getNucList.
	 */
	public void setNucList(List<String> nucList) {
		this.nucList = nucList;
	}

	public String getExportPdfUrl() {
		return exportPdfUrl;
	}

	public void setExportPdfUrl(String exportPdfUrl) {
		this.exportPdfUrl = exportPdfUrl;
	}

	public boolean isExecutePublicScript() {
		return executePublicScript;
	}

	public void setExecutePublicScript(boolean executePublicScript) {
		this.executePublicScript = executePublicScript;
	}


}
