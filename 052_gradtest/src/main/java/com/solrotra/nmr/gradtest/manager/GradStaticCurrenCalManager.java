/*
 * Keeps the gradient calibration settings in step with the OSGi experiment-control service and the
 * UI. The settings come from the server file gradCalibrate.xml and are held as a group to mode to
 * Parameter map. The singleton registers itself for service callbacks, and handleHttpData then
 * replaces the map, records static-current readings, switches currentMode, writes the mode flags
 * back to the server and notifies listeners. Each command method looks up the service, calls it
 * and then releases the reference. checkCalTimeout runs a background thread that waits for current
 * readings and ends the cycle when they stop arriving.
 */
package com.solrotra.nmr.gradtest.manager;

import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.util.GradCalibrationUtil;
import com.solrotra.nmr.gradtest.Activator;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * 设置视图管理类
 * 
 *
 */
public class GradStaticCurrenCalManager implements IHttpDataListener  {
	private static Logger log = LoggerFactory.getLogger(GradStaticCurrenCalManager.class);
	private static GradStaticCurrenCalManager instance = null;
	//http服务
	private ServiceReference ref = null;
	/**
	 * checkExpCtrlService refreshes ref and service before each use, and every method that uses
	 * them must unget ref when it is done.
	 */
	private IExpCtrlInterf service = null;
    
    /**
     * The values used are 0 for idle, 1 for timed, 3 for measure, 4 for calibrate, and -1 when the
     * loaded file has more than one mode flag set.
     */
    private int currentMode = 0;  //当前GradAmpSwitchCtrlBoard模式
    /**
     * Each current reading (code 361) and stopCheckCalTimeout set this to true; the watcher thread
     * polls it once a second and clears it when it starts and after each successful timed round.
     */
    private boolean waitStaticCurrOverFlag = false;  //是否接收到GradStaticCurrent的数据 
	/**
	 * stopCheckCalTimeout sets this and each new watcher thread clears it when it starts running.
	 */
	private boolean cancelWait = false;  //发送任务取消
	/**
	 * Id of the newest timeout thread; an older thread returns once it sees a different id.
	 */
	private volatile int calCheckId = 0;
	
	//梯度校准参数
	public LinkedHashMap<String, LinkedHashMap<String, Parameter> > gradCalParamsMap = new LinkedHashMap<String, LinkedHashMap<String, Parameter>>();
	
	//param change listener
	private List<ParameterChangeListener> paramsChangelisteners = new ArrayList<ParameterChangeListener>();
	
	// 界面上实时显示电流值
	private static List<IStaticCurrentListener> staticCurrentListeners = new ArrayList<IStaticCurrentListener>();
	
	private GradStaticCurrenCalManager(){
	}
	
	/**
	 * Creates the single instance lazily, and checks again inside the class lock so that two first
	 * callers cannot both construct one.
	 */
	public static GradStaticCurrenCalManager getInstance(){
		if(instance == null){
			synchronized (GradStaticCurrenCalManager.class) {
				if(instance == null){
					instance = new GradStaticCurrenCalManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 添加监听
	 */
	public void addHttpDataListener(){
		// When ref is null nothing was acquired, so there is nothing to release; when only service
		// is null, ref is still released.
		checkExpCtrlService();
		if(ref == null){
			log.error("ref == null");
			return;
		}
		if(service == null){
			Activator.getContext().ungetService(ref); 
			log.error("service == null");
			return;
		}
	
		// The same object is registered for six info codes. A failed registration is only logged
		// and the others still run, so handleHttpData may then miss some codes.
		if(!service.addHttpDataListener(265, this)){
			log.error("failed to add status listener to sendConfig2UI");
		}
		
		if(!service.addHttpDataListener(357, this)){
			log.error("failed to add status listener to GradStartAutoCal");
		}
		
		if(!service.addHttpDataListener(358, this)){
			log.error("failed to add status listener to GradStopAutoCal");
		}
		
		if(!service.addHttpDataListener(359, this)){
			log.error("failed to add status listener to GradStartManualCal");
		}
		
		if(!service.addHttpDataListener(360, this)){
			log.error("failed to add status listener to GradCalOver");
		}
		if(!service.addHttpDataListener(361, this)){
			log.error("failed to add status listener to GradStaticCurrentResult");
		}
		Activator.getContext().ungetService(ref);
	}
	
	/**
	 * remove监听
	 */
	public void removeHttpDataListener(){
		checkExpCtrlService();
		if(ref == null){
			log.error("ref == null");
			return;
		}
		if(service == null){
			Activator.getContext().ungetService(ref); 
			log.error("service == null");
			return;
		}
	
		// One call removes this object without naming the codes it was registered for.
		if(!service.removeHttpDataListener( this)){
			log.error("failed to addHttpDataListener");
		}
		Activator.getContext().ungetService(ref);
	}
	
	
	/**
	 * http回调处理
	 * @param info int
	 * @param data Object
	 * @param minor Object
	 */
	@Override
	public void handleHttpData(int info, Object data, Object minor) {
		// For code 265, data carries a file name and minor carries its contents. Only
		// gradCalibrate.xml is handled, and a null parse result leaves the old map and mode in
		// place.
		if(info == 265){  //更新sendConfig2UI 数据
			String typeName = String.valueOf(data);
			String contents = String.valueOf(minor);
			
			if(typeName.equals("gradCalibrate.xml")){
				LinkedHashMap<String, LinkedHashMap<String, Parameter> > result = GradCalibrationUtil.parseContents(contents);
				if(result != null){
					gradCalParamsMap = result;
					// The mode is worked out again from the new flags, so it becomes -1 if several
					// of them are set.
					int currentMode = parseCurrentMode();
					this.currentMode = currentMode;
					notifyParameterChange(); //更新视图
				}
			}
		}else if(info == 361){  //电流修改
			// data must be a String array of mode, ADC value and time; Integer.valueOf throws on
			// text that is not numeric.
			String[] resultArray = (String[])data;
			
			int mode = Integer.valueOf(resultArray[0]);  //当前模式
			int adcValue = Integer.valueOf(resultArray[1]);  //ADC值
			String time = resultArray[2];
			
			// The value is converted once, so the saved record and the listeners both get the same
			// formatted text.
			String currentValue = converADCToCurrentValue(adcValue);  //电流值
			
			handleCurrentStatus(mode, adcValue, currentValue, time);
			notifyCurrentChange(adcValue, currentValue, time);  //视图更新电流值
			notifyNewStaticCurrentRecord();  //更新电流视图
			
			// Setting this lets a running watcher finish its current wait early.
			this.waitStaticCurrOverFlag = true;
			
			//实验间隔模式，UILogs上显示当前电流值与阈值
			if(mode == 2){
				String thrStr = getParam("RealTime", "RealTime", "Threshold", true);
				UILogs.info("Current value:" + currentValue + "μA, Threshold Value:" + thrStr + "μA");
			}
			
		}else if(info == 357){  //定时校准模式
			this.currentMode = 1;
			// data is an Integer interval; the watcher uses it as a timeout in seconds.
			int interval = (Integer)data;
			checkCalTimeout(1, interval);
			
			// The flags are written to the server before listeners are told, so listeners reading
			// getParam see the new mode.
			setCurrentMode2File(this.currentMode); //更改Current_Mode，并更新服务器端文件
			notifyParameterChange(); //更新视图
			
		}else if(info == 358){  //空闲模式
			this.currentMode = 0;
			
			setCurrentMode2File(this.currentMode); //更改Current_Mode，并更新服务器端文件
			notifyParameterChange(); //更新视图
			
		}else if(info == 359){  //增益测试or手动校准
			// data is a Boolean and minor an Integer timeout. false gives mode 3 and true gives
			// mode 4, and each starts a single-wait watcher.
			boolean needCal =(Boolean) data;
			int timeout = (Integer)minor;
			if(needCal == false){ //增益测试
				this.currentMode = 3;
				checkCalTimeout(3, timeout);
			}else{  //手动校准模式
				this.currentMode = 4;
				checkCalTimeout(4, timeout);
			}
			
			setCurrentMode2File(this.currentMode); //更改Current_Mode，并更新服务器端文件
			 
			notifyParameterChange(); //更新视图
		}else if(info == 360){ //空闲模式（校准结束后也切换成空闲模式）
			this.currentMode = 0;
			
			setCurrentMode2File(this.currentMode); //更改Current_Mode，并更新服务器端文件
			// Stopping the watcher after the mode change makes it exit at its next one-second
			// check.
			stopCheckCalTimeout();
			notifyParameterChange(); //更新视图
		}
	}
	
	
	/**
	 * 记录电流值到文件中
	 * @param mode
	 * @param value
	 * @param time
	 */
	private void handleCurrentStatus(int mode, int value, String currentValue, String time){
		log.debug("handleCurrentStatus, mode:" + mode + ", value:" + value + ", time:" + time);
		GradCalibrationUtil.saveCurrentStatus(mode, value, currentValue, time);
	}
	
	/**
	 * 解析配置文件，得到当前模式
	 * @return
	 */
	private int parseCurrentMode(){
		// Scans three group/mode pairs, and each flag whose string value is "1" sets mode and adds
		// to count. For example, TimedMode "1" alone gives 1 and no flags give 0. TimedMode and
		// CalibrateMode both "1" give count 2 and so -1.
		int count = 0;
		int mode =0;
		String[][] modeArray = new String[][] {{"AutomatedMode", "TimedMode", String.valueOf(1)},
				{"ManualMode", "MeasureMode", String.valueOf(3)},
				{"ManualMode", "CalibrateMode", String.valueOf(4)}};
		for(String[] temp : modeArray){
			String groupName = temp[0];
			String modeName = temp[1];
			int modeTemp = Integer.parseInt(temp[2]);
			if(gradCalParamsMap.containsKey(groupName)){
				LinkedHashMap<String, Parameter> paramsMap = gradCalParamsMap.get(groupName);
				// A missing group or mode entry is skipped and counts as not set.
				if(paramsMap != null && paramsMap.containsKey(modeName)){
					Parameter param = paramsMap.get(modeName);
					String temp2 = param.getStringValue();
					if("1".equals(temp2)){
						mode = modeTemp;
						count++;
					}
				}
			}
		}
		if(count > 1){  //不允许多个模式同时开启
			mode = -1;
		}
		
		return mode;
	}
	
	
	
	/**
	 * 设置增益控制Board模式
	 * @param mode
	 */
	public void setCurrentMode2File(int mode){
		// All three flags are cleared first, so afterwards at most the one for the requested mode
		// is set, and mode 0 saves with none set.
		initModeToIdle();  //所有模式设置为0
		
		if(mode == 0){
			saveGradCalParams2File();
			return;
		} 
		String groupName = "";
		String modeName = "";
		
		//将当前模式设置为1
		switch(mode){
		case 1:
			groupName = "AutomatedMode";
			modeName = "TimedMode";
			break;
		case 3:
			groupName = "ManualMode";
			modeName = "MeasureMode";
			break;
		case 4:
			groupName = "ManualMode";
			modeName = "CalibrateMode";
			break;
		}
		// If the group is missing, this returns without saving, so the cleared flags stay changed
		// only in memory.
		if(!gradCalParamsMap.containsKey(groupName)){
			log.error("save gradCalParamsMap error, don't contains:" + groupName);
			return;
		}
		gradCalParamsMap.get(groupName).get(modeName).setValue(1);
		
		saveGradCalParams2File();
	}
	
	/**
	 * Sets each existing mode flag to 0 and skips groups or modes that are absent.
	 */
	private void initModeToIdle(){
		String[][] allModes = new String[][] {{"AutomatedMode", "TimedMode"},
				{"ManualMode", "MeasureMode"},
				{"ManualMode", "CalibrateMode"}};
		for(String[] temp : allModes){
			String groupName = temp[0];
			String modeName = temp[1];
			if(gradCalParamsMap.containsKey(groupName)){
				LinkedHashMap<String, Parameter> paramsMap = gradCalParamsMap.get(groupName);
				if(paramsMap.containsKey(modeName)){
					paramsMap.get(modeName).setValue(0);
				}
			}
		}
	}
	
	/**
	 * Duplicates are allowed, and a listener added twice is notified twice.
	 */
	public void addParameterChangeListener(ParameterChangeListener listener){
		paramsChangelisteners.add(listener);
	}
	
	public void removeParameterChangeListener(ParameterChangeListener listener){
		paramsChangelisteners.remove(listener);
	}
	/**
	 * 参数更新事件
	 */
	private void notifyParameterChange(){
		// Listeners run on the caller's thread, which is the watcher thread when the call comes
		// from checkCalTimeout.
		for(ParameterChangeListener listener : paramsChangelisteners){
			listener.onParametersChanged();
		}
	}
	
	/**
	 * 电流更新事件
	 * @param currentValue
	 */
	private void notifyCurrentChange(int value, String currentValue, String time){
		for(ParameterChangeListener listener : paramsChangelisteners){
			listener.onStaticCurrentChanged(value, currentValue, time);
		}
	}
	
	/**
	 * 添加更新当前电流视图监听
	 * @param listener
	 */
	public void addStaticCurrentListener(IStaticCurrentListener listener){
		// The list is static and shared by every caller; null and duplicate listeners are ignored.
		if(listener != null && !staticCurrentListeners.contains(listener)){
			staticCurrentListeners.add(listener);
		}
	}
	
	/**
	 * 删除更新当前电流视图监听
	 */
	public void removeStaticCurrentListeners(){
		// Clears every static-current listener, whoever added it.
		staticCurrentListeners.clear();
	}
	
	/**
	 * 增加新的电流记录，更新UI视图
	 */
	public void notifyNewStaticCurrentRecord(){
		for(IStaticCurrentListener listener : staticCurrentListeners){
			listener.onNewRecord();
		}
	}
	
	/**
	 * 检测ExpCtrl服务
	 */
	private void checkExpCtrlService() {
		ServiceReference expRef = null;
		IExpCtrlInterf expCtrlService = null;
		// On failure both fields are reset to null, so a reference from an earlier lookup is not
		// reused.
		expRef = Activator.getContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (expRef == null) {
			ref = null;
			service = null;
			log.error("ref == null");
			return;
		}
		expCtrlService = (IExpCtrlInterf) Activator.getContext().getService(expRef);
		if (expCtrlService == null) {
			ref = null;
			service = null;
			log.error("expCtrlService == null");
			return;
		}
		ref = expRef;
		service = expCtrlService;
	}
	
	public int getCurrentMode() {
		return currentMode;
	}
	
	/**
	 * The lookup is local to this method; the handler for code 265 accepts the reply only under
	 * this same file name.
	 */
	public boolean askCtrlConfig(){
		ServiceReference ref = null;
		IExpCtrlInterf expCtrlService = null;
		ref = Activator.getContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}
		expCtrlService = (IExpCtrlInterf) Activator.getContext().getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}
		expCtrlService.askCtrlConfig("gradCalibrate.xml");
		
		Activator.getContext().ungetService(ref);
		return true;
	}
	
	/**
	 * 梯度校准参数更新至服务端配置文件
	 */
	public boolean saveGradCalParams2File(){
		// The whole in-memory map, including any setParam edits, is turned into XML before the
		// service lookup.
		String digitalLockContents = GradCalibrationUtil.getXmlDoc(gradCalParamsMap);
		ServiceReference ref = null;
		IExpCtrlInterf expCtrlService = null;
		ref = Activator.getContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}
		expCtrlService = (IExpCtrlInterf) Activator.getContext().getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}
				
		expCtrlService.updateCtrlConfig("gradCalibrate.xml", digitalLockContents);
		
		Activator.getContext().ungetService(ref);
		return true;
	}
	
	/**
	 * 得到参数值
	 * @param groupName
	 * @param modeName
	 * @param paramName
	 * @param isAtt
	 * @return
	 */
	public String getParam(String groupName, String modeName, String paramName, boolean isAtt) {
		// Returns "" when the map or the group/mode entry is missing. For an attribute it returns
		// whatever the attribute map holds, which is null for an absent name.
		String value = "";
		if (gradCalParamsMap == null) {
			return value;
		}
		
		if (gradCalParamsMap.containsKey(groupName)) {
			if (gradCalParamsMap.get(groupName).containsKey(modeName)) {
				Parameter param = gradCalParamsMap.get(groupName)
						.get(modeName);
				if (isAtt) { // 属性值attributes
					Map<String, String> attributes = param.getAttributes();
					value = attributes.get(paramName);
				} else { // paramValue
					value = param.getStringValue();
				}
			}
		}
		return value;
	}
	
	/**
	 * 设置参数值
	 * @param groupName
	 * @param modeName
	 * @param paramName
	 * @param isAtt
	 */
	public void setParam(String groupName, String modeName, String paramName, String value, boolean isAtt){
		if(gradCalParamsMap.containsKey(groupName)){
			if(gradCalParamsMap.get(groupName).containsKey(modeName)){
				Parameter param = gradCalParamsMap.get(groupName).get(modeName);
				if(isAtt){
					Map<String, String> att = param.getAttributes();
					att.put(paramName, value);
					// The attribute map is written back through a LinkedHashMap cast, so
					// getAttributes must return that type. The change stays in memory until
					// saveGradCalParams2File.
					gradCalParamsMap.get(groupName).get(modeName).setAttributes((LinkedHashMap) att);
				}else{
					param.setValue(value);
				}
				
			}
		}
	} 
	
	/**
	 *检测自动增益校准、手动校准超时 
	 */
	public void checkCalTimeout(final int mode, final int timeout){
		// Each call increments calCheckId, so any older watcher thread sees a different id and
		// returns at its next check.
		final int checkId = ++calCheckId;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				waitStaticCurrOverFlag = false;
				cancelWait = false;
				
				int errorCount = 0;
				// 定时模式下循环检测，其他模式检测一次
				while(true){
					boolean isSuccessful = false;
					boolean isTimeout = false;
					
					// Waits in timeout+1 one-second steps. With timeout 10, useTime starts at 11;
					// if a reading arrives during the fourth step, useTime is 7 when the loop
					// breaks.
					int useTime = timeout + 1;
					for(int j=useTime; j>0; j--){
						try {
							Thread.sleep(1 * 1000);
							if(cancelWait || checkId != calCheckId){return;}
							useTime--;
							//不需要等Timeout时间
							if(waitStaticCurrOverFlag){
								isSuccessful = true;
								break;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					if(cancelWait || checkId != calCheckId){return;}
					//得到电流信息,停止增益检测
					if(mode == 1){ //自动模式
						if(isSuccessful){ //剩下时间走完后，继续下一轮检测
							errorCount = 0;
							for(int j=useTime; j>0; j--){
								try {
									if(cancelWait || checkId != calCheckId){return;} 
									Thread.sleep(1 * 1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								} 
							}
							waitStaticCurrOverFlag = false;
							continue;
						}
						//(超时仍无数据返回)增益校准无效，连续3次后停止增益检测
						errorCount++;
						if(errorCount < 3){
							log.error("current mode get date overtime, mode:" + GradCalibrationUtil.convertIDToStr(mode));
							UILogs.error("current mode get date overtime, mode:" + GradCalibrationUtil.convertIDToStr(mode));
							continue;
						}
						isTimeout = true;
					} 
					if(cancelWait || checkId != calCheckId){return;}
					//手动模式需要停止增益检测任务 
					if(!isSuccessful || isTimeout){
						log.error("current mode get date overtime, mode:" + GradCalibrationUtil.convertIDToStr(mode));
						UILogs.error("current mode get date overtime, mode:" + GradCalibrationUtil.convertIDToStr(mode));
						// sendStaticCurrentOver sets currentMode to 0 but does not rewrite the
						// mode flags in the file.
						GradStaticCurrenCalManager.this.sendStaticCurrentOver();
						
						notifyParameterChange();
					}
					return;
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Only sets flags; a running watcher sees them within about one second and returns.
	 */
	public void stopCheckCalTimeout(){
		this.waitStaticCurrOverFlag = true;
		this.cancelWait = true;
	}
	
	/**
	 * 实际增益校准
	 */
	public boolean doGradAutoCal(){
		//定时增益校准时间间隔
		String intervalStr = getParam("AutomatedMode", "TimedMode", "Interval", true);
		
		// The Interval attribute is parsed before the service lookup; a missing or non-numeric
		// value throws NumberFormatException.
		int interval = Integer.valueOf(intervalStr);
		
		checkExpCtrlService();
		if(ref == null){
			log.error("ref == null");
			return false;
		}
		if(service == null){
			Activator.getContext().ungetService(ref); 
			log.error("service == null");
			return false;
		}
	
		// The failure path also releases ref before returning false.
		if(!service.startAutoGradCal(Integer.valueOf(interval))){
			Activator.getContext().ungetService(ref); 
			log.error("failed to send getGradBoardStatus command");
			return false;
		}
		
		Activator.getContext().ungetService(ref);
		return true;
	}
	
	
	/**
	 * 关闭增益自动校准
	 */
	public boolean stopGradAutoCal(){
		checkExpCtrlService();
		if(ref == null){
			log.error("ref == null");
			return false;
		}
		if(service == null){
			Activator.getContext().ungetService(ref); 
			log.error("service == null");
			return false;
		}
	
		if(!service.stopGradAutoCal()){
			Activator.getContext().ungetService(ref); 
			log.error("failed to send getGradBoardStatus command");
			return false;
		}
		
		Activator.getContext().ungetService(ref);
		
		// The local watcher is stopped only after the stop command has been sent successfully.
		this.stopCheckCalTimeout();
		return true;
	}
	
	/**
	 * 手动校准
	 * @param needCal
	 * @return
	 */
	public boolean doGradManualCal(boolean needCal){
		// Uses the measure timeout by default and the calibrate timeout when needCal is true. A
		// null value returns false before any service lookup.
		String timeoutStr = getParam("ManualMode", "MeasureMode", "Timeout", true);
		if(needCal){
			timeoutStr = getParam("ManualMode", "CalibrateMode", "Timeout", true);
		}
		if(timeoutStr==null){return false;}
		
		checkExpCtrlService();
		if(ref == null){
			log.error("ref == null");
			return false;
		}
		if(service == null){
			Activator.getContext().ungetService(ref); 
			log.error("service == null");
			return false;
		}
	
		if(!service.startGradManualCal(needCal, Integer.valueOf(timeoutStr))){
			Activator.getContext().ungetService(ref); 
			log.error("failed to send getGradBoardStatus command");
			return false;
		}
		
		Activator.getContext().ungetService(ref);
		return true;
	}
	
	
	//提示GradAmpStaticCurrentCtrlBoard当前电流获取结束(收到后，设置GradAmpSwitchCtrlBoard到空闲状态)
	private boolean sendStaticCurrentOver() {
		// The mode is set to idle before the lookup, so it stays 0 locally even if the service is
		// unavailable.
		this.currentMode= 0;
		ServiceReference ref = Activator.getContext().getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null){
			log.error("ref == null");
			return false;
		}
		IExpCtrlInterf service = (IExpCtrlInterf)Activator.getContext().getService(ref);
		if(service == null){
			log.error("IExpManageInterf service is null");
			return false;
		}
		
		// An exception from the send is logged and the reference released, and it is not thrown on
		// to the watcher thread.
		try {
			service.sendGradStaticCurrentOver();
		} catch (Exception e) {
			log.error("failed to send GradStaticCurrentOver", e);
			Activator.getContext().ungetService(ref);
			return false;
		}
		
		Activator.getContext().ungetService(ref);
		return true;
	}
	
	
	/**
	 * ADC转化成电流值
	 * @param adcValue
	 * @return
	 */
	private String converADCToCurrentValue(int adcValue){
		//电流y=kx+b计算公式参数
		String yStr = getParam("StaticCurrent", "Current", "Slope", true);
		String bStr = getParam("StaticCurrent", "Current", "Intercept", true);
		
		// current = Slope × adc + Intercept, so slope 0.5, intercept 1.0 and adc 100 give "51.00".
		// String.format uses the default locale, so the decimal separator can be a comma.
		double currentValue = (Double.valueOf(yStr) * adcValue ) + Double.valueOf(bStr);
		return String.format("%.2f", currentValue);
	}
}
