/*
 * Central event hub for the NMR application. One lazily created singleton holds a separate
 * PropertyChangeSupport for each event kind, and the int constants below select which one.
 * Subscribers register with addPropertyChangeListener and one of those constants. Publishers call
 * the matching fire method, which sends a PropertyChangeEvent whose property name tells events on
 * a shared support apart. Listeners run synchronously on the thread that calls the fire method.
 * Calibration works differently: a single ICalibrate slot is set, cleared and invoked directly
 * instead of through a PropertyChangeSupport.
 */
package com.solrotra.nmr.common.system;

import com.solrotra.nmr.common.interfaces.ICalibrate;
import com.solrotra.nmr.logging.LoggerFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * monitoring listeners of all of NMR system status
 * and variable listeners
 * 
 */
public class NmrListeners {
	/**
	 * Used only by the default branches of the two switch statements, to report a listener type
	 * that has no case.
	 */
	private Logger logger=LoggerFactory.getLogger(NmrListeners.class);
	/**
	 * interface listeners
	 */
	public static final int uiStartedListener = 0;
	public static final int statusListener = 1;
	public static final int preStartupListener = 2;
	public static final int fidUpdateListener = 3;
	public static final int specUpdateListener = 4;
	public static final int pageSwitchListener=5;
	public static final int clearDiagramListener=6;
	public static final int disposeWindowListener=7;
	public static final int clearPeakAndIntegraListener=8;
	public static final int solventChangeListener=9;
	public static final int acquShowTypeListener=10;
	public static final int workspaceCloseListener = 11;
	public static final int referUpdateListener = 12;
	public static final int openGsEditerListener = 13;
	public static final int rtshimListener=14;
	public static final int readshimcoils=15;
	public static final int readSTMParams=16;
	public static final int updateLockFrq=17;
	public static final int updateTunetype = 18;//更新tunetype
	public static final int updateDataConvertConf = 19;//更新数据转换选项
	public static final int updateSlotNo = 20;//更新探头自动插入槽位
	public static final int closeLockView = 21;//关闭锁场界面
	public static final int shimChannelChanged = 22;//shimConf配置文件更新
	public static final int openShape = 23;
	/**
	 * Value 24 is not used by any constant, so passing 24 falls through to the error branch.
	 */
	public static final int nusOver = 25;
	public static final int remoteMonitor = 26;
	public static final int switchAutoNavigatorPath = 27;
	public static final int closeAutoNavigator = 28;
	public static final int shimmingErrors = 29;
	public static final int shimResolutionChanged = 30;
	public static final int lockTypeChanged = 31;
	public static final int syncFidResult = 32;
	public static final int lockUI = 33;
	public static final int probeChanged = 34;
	public static final int magnetChanged = 35;
	public static final int AIChatUI = 36;
	public static final int copyExampleData = 37;
	public static final int refreshNavigator = 38;
	public static final int PythonEditorUI = 39; 
	/**
	 * To add an event kind, a new constant needs its own PropertyChangeSupport field, a case in
	 * both switch statements and a fire method. If the constant is left out of either switch,
	 * adding or removing for that kind only logs an error.
	 */
	public static final int saveAutoTemplate = 40;
	
	
	/**
	 * Built on the first call to getInstance. Because the accessor is synchronized, two threads
	 * calling it at once cannot each create an instance and split subscribers between two hubs.
	 */
	private static NmrListeners instance=null;
	public static synchronized NmrListeners getInstance()
	{
		if(instance==null)
		{
			instance=new NmrListeners();
		}
		return instance;
	}

	// status
	private final PropertyChangeSupport statusListeners = new PropertyChangeSupport(this);
	// uiStarted
	private final PropertyChangeSupport uiStartedListeners = new PropertyChangeSupport(this);
	//preStartup
	private final PropertyChangeSupport preStartupListeners = new PropertyChangeSupport(this);
	//fid update
	private final PropertyChangeSupport fidUpdateListeners = new PropertyChangeSupport(this);
	//spec update
	private final PropertyChangeSupport specUpdateListeners = new PropertyChangeSupport(this);
	//referfrq
	private final PropertyChangeSupport referUpdateListeners = new PropertyChangeSupport(this);
	//page switch listeners
	private final PropertyChangeSupport pageSwitchListeners = new PropertyChangeSupport(this);
	//clear diagrams
	private final PropertyChangeSupport clearDiagramsListeners = new PropertyChangeSupport(this);
	private ICalibrate calibrateListener = null;//any one binding it.
	//dispose window
	private final PropertyChangeSupport disposeWindowListeners = new PropertyChangeSupport(this);
	//clearpeakandintegraListeners
	private final PropertyChangeSupport clearPeakAndIntegraListeners = new PropertyChangeSupport(this);
	//solventChangeListeners
	private final PropertyChangeSupport solventChangeListeners = new PropertyChangeSupport(this);
	//acquShowTypeListeners
	private final PropertyChangeSupport acquShowTypeListeners = new PropertyChangeSupport(this);
	//workspaceclose
	private final PropertyChangeSupport workspaceCloseListeners = new PropertyChangeSupport(this);
	//打开高斯模拟文件配置器
	private final PropertyChangeSupport openGSEditListeners = new PropertyChangeSupport(this);
	//rtshim
	private final PropertyChangeSupport rtshimListeners = new PropertyChangeSupport(this);
	
	// read shim coils
	private final PropertyChangeSupport readShimCoilsListeners = new PropertyChangeSupport(this);
	// read stm params
	private final PropertyChangeSupport readSTMParamsListeners = new PropertyChangeSupport(this);
	// 更新锁场频率
	private final PropertyChangeSupport updateLockFrqListeners = new PropertyChangeSupport(this);
	
	// 更新tunetype
	private final PropertyChangeSupport updateTunetypeListeners = new PropertyChangeSupport(this);
	
	// 更新数据转换配置
	private final PropertyChangeSupport updateDataConvertListeners = new PropertyChangeSupport(this);
	
	// 更新探头自动配置槽位
	private final PropertyChangeSupport updateSlotNoListeners = new PropertyChangeSupport(this);
	
	//关闭锁场view
	private final PropertyChangeSupport closeLockViewListeners = new PropertyChangeSupport(this);
	//shimConf配置文件更新
	private final PropertyChangeSupport shimChannelChangedListeners = new PropertyChangeSupport(this);
	
	private final PropertyChangeSupport openShapeListeners = new PropertyChangeSupport(this);
	
	private final PropertyChangeSupport nusOverListeners = new PropertyChangeSupport(this);
	private final PropertyChangeSupport remoteListeners = new PropertyChangeSupport(this);
	private final PropertyChangeSupport autoNavigatorListeners = new PropertyChangeSupport(this);
	private final PropertyChangeSupport closeAutoNavigatorListeners = new PropertyChangeSupport(this);
	
	private final PropertyChangeSupport shimmingErrorsListeners = new PropertyChangeSupport(this);
	private final PropertyChangeSupport shimResolutionChangedListeners = new PropertyChangeSupport(this);
	
	//锁场类型改变
	private final PropertyChangeSupport lockTypeChangedListeners = new PropertyChangeSupport(this);
	
	private final PropertyChangeSupport syncFidResultListeners = new PropertyChangeSupport(this);
	
	private final PropertyChangeSupport lockUIListeners = new PropertyChangeSupport(this);
	
	private final PropertyChangeSupport probeChangeddListeners = new PropertyChangeSupport(this);
	private final PropertyChangeSupport magnetChangeddListeners = new PropertyChangeSupport(this);
	
	private final PropertyChangeSupport aiChatUIListeners = new PropertyChangeSupport(this);
	
	private final PropertyChangeSupport copyExampleDataListeners = new PropertyChangeSupport(this);
	
	private final PropertyChangeSupport refreshNavigatorListeners = new PropertyChangeSupport(this);

	private final PropertyChangeSupport pythonUIListeners = new PropertyChangeSupport(this);
	
	private final PropertyChangeSupport saveAutoTemplateListeners = new PropertyChangeSupport(this);

	/**
	 * add listener
	 * @param listenType
	 * @param listener
	 */
	public void addPropertyChangeListener(int listenType,
			PropertyChangeListener listener) {
		// Routes the listener to the support for listenType. PropertyChangeSupport ignores a null
		// listener and keeps duplicates, so adding the same listener twice makes it receive every
		// event twice.
		switch (listenType) {
		case uiStartedListener:
			uiStartedListeners.addPropertyChangeListener(listener);
			break;
		case statusListener:
			statusListeners.addPropertyChangeListener(listener);
			break;
		case preStartupListener:
			preStartupListeners.addPropertyChangeListener(listener);
			break;
		case fidUpdateListener:
			fidUpdateListeners.addPropertyChangeListener(listener);
			break;
		case specUpdateListener:
			specUpdateListeners.addPropertyChangeListener(listener);
			break;
		case pageSwitchListener:
			pageSwitchListeners.addPropertyChangeListener(listener);
			break;
		case clearDiagramListener:
			clearDiagramsListeners.addPropertyChangeListener(listener);
			break;
		case disposeWindowListener:
			disposeWindowListeners.addPropertyChangeListener(listener);
			break;
		case clearPeakAndIntegraListener:
			clearPeakAndIntegraListeners.addPropertyChangeListener(listener);
			break;
		case solventChangeListener:
			solventChangeListeners.addPropertyChangeListener(listener);
			break;
		case acquShowTypeListener:
			acquShowTypeListeners.addPropertyChangeListener(listener);
			break;
		case workspaceCloseListener:
			workspaceCloseListeners.addPropertyChangeListener(listener);
			break;
		case referUpdateListener:
			referUpdateListeners.addPropertyChangeListener(listener);
			break;
		case openGsEditerListener:
			openGSEditListeners.addPropertyChangeListener(listener);
			break;
		case rtshimListener:
			rtshimListeners.addPropertyChangeListener(listener);
			break;
		case readshimcoils:
			readShimCoilsListeners.addPropertyChangeListener(listener);
			break;
		case readSTMParams:
			readSTMParamsListeners.addPropertyChangeListener(listener);
			break;
		case updateLockFrq:
			updateLockFrqListeners.addPropertyChangeListener(listener);
			break;
		case updateTunetype:
			updateTunetypeListeners.addPropertyChangeListener(listener);
			break;
		case updateDataConvertConf:
			updateDataConvertListeners.addPropertyChangeListener(listener);
			break;
		case updateSlotNo:
			updateSlotNoListeners.addPropertyChangeListener(listener);
			break;
		case closeLockView:
			closeLockViewListeners.addPropertyChangeListener(listener);
			break;
		case shimChannelChanged:
			shimChannelChangedListeners.addPropertyChangeListener(listener);
			break;
		case openShape:
			openShapeListeners.addPropertyChangeListener(listener);
			break;
		case nusOver:
			nusOverListeners.addPropertyChangeListener(listener);
			break;
		case remoteMonitor:
			remoteListeners.addPropertyChangeListener(listener);
			break;
		case switchAutoNavigatorPath:
			autoNavigatorListeners.addPropertyChangeListener(listener);
			break;
		case closeAutoNavigator:
			closeAutoNavigatorListeners.addPropertyChangeListener(listener);
			break;	
		case NmrListeners.shimmingErrors:
			shimmingErrorsListeners.addPropertyChangeListener(listener);
			break;
		case shimResolutionChanged:
			shimResolutionChangedListeners.addPropertyChangeListener(listener);
			break;
		case lockTypeChanged:
			lockTypeChangedListeners.addPropertyChangeListener(listener);
			break;
		case syncFidResult:
			syncFidResultListeners.addPropertyChangeListener(listener);
			break;
		case lockUI:
			lockUIListeners.addPropertyChangeListener(listener);
			break;
		case probeChanged:
			probeChangeddListeners.addPropertyChangeListener(listener);
			break;
		case magnetChanged:
			magnetChangeddListeners.addPropertyChangeListener(listener);
			break;
		case AIChatUI:
			aiChatUIListeners.addPropertyChangeListener(listener);
			break;
		case copyExampleData:
			copyExampleDataListeners.addPropertyChangeListener(listener);
			break;
		case refreshNavigator:
			refreshNavigatorListeners.addPropertyChangeListener(listener);
			break;
		case PythonEditorUI:
			pythonUIListeners.addPropertyChangeListener(listener);
			break;
		case saveAutoTemplate:
			saveAutoTemplateListeners.addPropertyChangeListener(listener);
			break;
		// An unknown type throws nothing: the listener is simply not stored, and this log entry is
		// the only trace.
		default:
			logger.error("invalid property change listener type "+listenType);
		}
    }
	
	/**
	 * remove listener
	 * @param listenType
	 * @param listener
	 */
	public void removePropertyChangeListener(int listenType,
			PropertyChangeListener listener) {
		// Must be called with the same listenType that was used when adding, because each type has
		// its own support; removing under another type leaves the registration in place. If a
		// listener was added more than once, one removal takes away one occurrence.
		switch (listenType) {
		case uiStartedListener:
			uiStartedListeners.removePropertyChangeListener(listener);
			break;
		case statusListener:
			statusListeners.removePropertyChangeListener(listener);
			break;
		case preStartupListener:
			preStartupListeners.removePropertyChangeListener(listener);
			break;
		case fidUpdateListener:
			fidUpdateListeners.removePropertyChangeListener(listener);
			break;
		case specUpdateListener:
			specUpdateListeners.removePropertyChangeListener(listener);
			break;
		case pageSwitchListener:
			pageSwitchListeners.removePropertyChangeListener(listener);
			break;
		case clearDiagramListener:
			clearDiagramsListeners.removePropertyChangeListener(listener);
			break;
		case disposeWindowListener:
			disposeWindowListeners.removePropertyChangeListener(listener);
			break;
		case clearPeakAndIntegraListener:
			clearPeakAndIntegraListeners.removePropertyChangeListener(listener);
			break;
		case solventChangeListener:
			solventChangeListeners.removePropertyChangeListener(listener);
			break;
		case acquShowTypeListener:
			acquShowTypeListeners.removePropertyChangeListener(listener);
			break;
		case workspaceCloseListener:
			workspaceCloseListeners.removePropertyChangeListener(listener);
			break;
		case referUpdateListener:
			referUpdateListeners.removePropertyChangeListener(listener);
			break;
		case openGsEditerListener:
			openGSEditListeners.removePropertyChangeListener(listener);
			break;
		case	rtshimListener:
			rtshimListeners.removePropertyChangeListener(listener);
			break;
		case readshimcoils:
			readShimCoilsListeners.removePropertyChangeListener(listener);
			break;
		case readSTMParams:
			readSTMParamsListeners.removePropertyChangeListener(listener);
			break;
		case updateLockFrq:
			updateLockFrqListeners.removePropertyChangeListener(listener);
			break;
		case updateTunetype:
			updateTunetypeListeners.removePropertyChangeListener(listener);
			break;
		case updateDataConvertConf:
			updateDataConvertListeners.removePropertyChangeListener(listener);
			break;
		case updateSlotNo:
			updateSlotNoListeners.removePropertyChangeListener(listener);
			break;
		case closeLockView:
			closeLockViewListeners.removePropertyChangeListener(listener);
			break;
		case shimChannelChanged:
			shimChannelChangedListeners.removePropertyChangeListener(listener);
			break;
		case openShape:
			openShapeListeners.removePropertyChangeListener(listener);
			break;
		case nusOver:
			nusOverListeners.removePropertyChangeListener(listener);
			break;
		case remoteMonitor:
			remoteListeners.removePropertyChangeListener(listener);
			break;
		case switchAutoNavigatorPath:
			autoNavigatorListeners.removePropertyChangeListener(listener);
			break;
		case closeAutoNavigator:
			closeAutoNavigatorListeners.removePropertyChangeListener(listener);
			break;	
		case NmrListeners.shimmingErrors:
			shimmingErrorsListeners.removePropertyChangeListener(listener);
			break;
		case shimResolutionChanged:
			shimResolutionChangedListeners.removePropertyChangeListener(listener);
			break;
		case lockTypeChanged:
			lockTypeChangedListeners.removePropertyChangeListener(listener);
			break;
		case syncFidResult:
			syncFidResultListeners.removePropertyChangeListener(listener);
			break;
		case lockUI:
			lockUIListeners.removePropertyChangeListener(listener);
			break;
		case probeChanged:
			probeChangeddListeners.removePropertyChangeListener(listener);
			break;
		case magnetChanged:
			magnetChangeddListeners.removePropertyChangeListener(listener);
			break;
		case AIChatUI:
			aiChatUIListeners.removePropertyChangeListener(listener);
			break;
		case copyExampleData:
			copyExampleDataListeners.removePropertyChangeListener(listener);
			break;
		case refreshNavigator:
			refreshNavigatorListeners.removePropertyChangeListener(listener);
			break;	
		case PythonEditorUI:
			pythonUIListeners.removePropertyChangeListener(listener);
			break;
		case saveAutoTemplate:
			saveAutoTemplateListeners.removePropertyChangeListener(listener);
			break;
		default:
			logger.error("invalid property change listener type "+listenType);
		}
	}
	
	/**
	 * Only one slot exists, so this replaces any listener set earlier; the previous one is no
	 * longer called.
	 */
	public void addCalibrateListener(ICalibrate listener){
		this.calibrateListener = listener;
	}
	
	/**
	 * Clears the slot no matter who set it; after this, autoCalibrate does nothing until a
	 * listener is set again.
	 */
	public void removeCalibrateListener(){
		this.calibrateListener = null;
	}

	/**
	 * PropertyChangeSupport skips an event whose old and new values are equal and non-null. So
	 * fireStatusChange(2, 2) notifies nobody, while fireStatusChange(1, 2) delivers "sysStatus"
	 * with the boxed values 1 and 2.
	 */
	public void fireStatusChange(int oldStatus, int newStatus) {
		statusListeners.firePropertyChange("sysStatus", oldStatus, newStatus);
	}

	public void fireUiStarted() {
		// The values false and true never compare equal, so this event reaches the listeners on
		// every call, no matter how often it is fired.
		uiStartedListeners.firePropertyChange("uiRunning", false, true);
	}
	
	public void firePreStartup() {
		// Like fireUiStarted, the fixed false-to-true pair means every call is delivered.
		preStartupListeners.firePropertyChange("preStartup", false, true);
	}
	
	public void fireFidUpdate(List<String> nmrDataID) {
		// The old value is null, so the event is always sent, even when the ID list is null or
		// empty.
		fidUpdateListeners.firePropertyChange("fidUpdate", null, nmrDataID);
	}
	
	public void fireSpecUpdate(List<String> nmrDataID) {
		specUpdateListeners.firePropertyChange("specUpdate", null, nmrDataID);
	}
	
	public void fireFidRefresh(List<String> nmrDataID) {
		// Uses the same fidUpdateListeners as fireFidUpdate, so one set of listeners receives both
		// events. They must check getPropertyName for "fidUpdate" versus "fidRefresh" to tell them
		// apart.
		fidUpdateListeners.firePropertyChange("fidRefresh", null, nmrDataID);
	}
	
	public void fireSpecRefresh(List<String> nmrDataID) {
		// Shares specUpdateListeners with fireSpecUpdate; listeners tell "specRefresh" from
		// "specUpdate" only by property name.
		specUpdateListeners.firePropertyChange("specRefresh", null, nmrDataID);
	}
	
	public void fireReferUpdate(List<String> nmrDataID, List<Double> reffrqOld) {
		// The old value carries the previous reference frequencies and the new value carries the
		// data IDs, so a listener reads the two sides as different kinds of list. If both lists
		// are empty they are equal under List.equals and no event is sent; if reffrqOld is null
		// the event is always sent.
		referUpdateListeners.firePropertyChange("referUpdate", reffrqOld, nmrDataID);
	}
	
	/**
	 * switch page
	 * 
	 */
	public void firePageSwitch(List<String> nmrDataID, int index){
		// This is delivered to pageSwitchListener registrants under the name "pageSwitch", with
		// the ID list as the old value and the page index as the new value.
		pageSwitchListeners.firePropertyChange("pageSwitch", nmrDataID, index);
	}
	
	public void fireClearDiagrams(List<String> nmrDataID){
		clearDiagramsListeners.firePropertyChange("clearDiagrams", null, nmrDataID);
	}
	
	public void fireClearPeakAndIntegra(List<String> nmrDataID){
		clearPeakAndIntegraListeners.firePropertyChange("clearPeakAndIntegra", null, nmrDataID);
	}
	
	public void fireWindowDisposed(int oldValue, int baseValue){
		// Both ints are boxed and compared, so passing the same number twice, for example (3, 3),
		// suppresses the event.
		disposeWindowListeners.firePropertyChange("disposeWindow", oldValue, baseValue);
	}
	
	/**
	 * solvent change
	 */
	public void fireSolventChange(String oldSolvent,String newSolvent)
	{
		// Equal non-null names, such as "A" to "A", suppress the event. A null old solvent always
		// lets it through.
		solventChangeListeners.firePropertyChange("solventChange",oldSolvent,newSolvent);
	}
	
	/**
	 * acquShowType switch
	 */
	public void fireAcquShowTypeChange(String filepath,List<Integer> showType){
		// The file path is the old value and the type list is the new value. A String never equals
		// a List, so every call is delivered.
		acquShowTypeListeners.firePropertyChange("acquSwitch",filepath,showType);
	}
	
	/**
	 * Does nothing while the slot is empty. Otherwise it passes all four arguments through
	 * unchanged and runs the calibration on the caller's thread before returning.
	 */
	public void autoCalibrate(List<String> nmrDataID, boolean forced, boolean calculate, boolean peakPicked) {
		if(calibrateListener != null){
			calibrateListener.autoCalibrate(nmrDataID, forced, calculate, peakPicked);
		}
	}
	
	/**
	 * workspace close
	 */
	public void fireWorkspaceCloseChange(List<String> nmrDataId){
		workspaceCloseListeners.firePropertyChange("closeWorkspace", null, nmrDataId);
	}
	
	/**
	 * 打开高斯模拟文件窗口
	 * */
	public void fireOpenGsEditer(Object object, String nmrfilepath){
		// The value order is swapped relative to the parameters: the file path is the old value
		// and the object is the new value. A listener must read getOldValue to get the path.
		openGSEditListeners.firePropertyChange("openGsEditer", nmrfilepath, object);
	}
	
	
	/**
	 * rtshim
	 */
	public void fireRtShim(List<String> nmrDataId){
		// The old value is null, so the ID list is always delivered as the new value.
		rtshimListeners.firePropertyChange("rtshim", null, nmrDataId);
	}
	
	public void fireReadShimCoils(boolean isShimResolutionChange){
		// Shares readShimCoilsListeners with fireCloseShimDialog. Listeners tell "readshimcoils"
		// from "closeShimDialog" by property name. The flag is boxed, and with a null old value it
		// is sent on every call.
		readShimCoilsListeners.firePropertyChange("readshimcoils", null, isShimResolutionChange);
	}
	
	public void fireCloseShimDialog(){
		// PropertyChangeSupport still fires when both values are null, so this and the other
		// parameterless events are delivered on every call.
		readShimCoilsListeners.firePropertyChange("closeShimDialog", null, null);
	}
	
	public void fireReadStmParam(){
		readSTMParamsListeners.firePropertyChange("readstmparams", null, null);
	}
	
	public void fireUpdateLockFrq(){
		updateLockFrqListeners.firePropertyChange("updatelockfrq", null, null);
	}
	
	
	public void fireUpdateTunetype(String tunetype){
		// The new tunetype string is the only payload; a null old value means it is sent even when
		// it has not changed.
		updateTunetypeListeners.firePropertyChange("updatetunetype", null, tunetype);
	}
	
	public void fireUpdateDataConvertconf(){
		updateDataConvertListeners.firePropertyChange("updatedataconvertconf", null, null);
	}
	/**
	 * 不执行任何操作
	 */
	public void fireResetYScale(List<String> nmrDataID){
	}
	
	public void fireUpdateSlotNo(){
		updateSlotNoListeners.firePropertyChange("updateslotno", null, null);
	}
	
	public void fireCloseLockView(){
		closeLockViewListeners.firePropertyChange("closeLockView", null, null);
	}
	
	public void fireAddShimChannelChanged(){
		// Listeners that match on the name must use "addShimChangedListener", which differs from
		// the constant name shimChannelChanged.
		shimChannelChangedListeners.firePropertyChange("addShimChangedListener", null, null);
	}
	
	public void fireOpenShape(String[] info){
		// The array goes in as the old value with null as the new value, so listeners must read
		// getOldValue to get it. The event always fires.
		openShapeListeners.firePropertyChange("openShapeKit", info, null);
	}
	
	public void fireNusOver(String workspacePath){
		// The workspace path is the new value; the old value is null, so each call is delivered.
		nusOverListeners.firePropertyChange("nusOver", null, workspacePath);
	}
	
	public void fireRemoteMonitor(Map<String, String> remoteMap) {
		remoteListeners.firePropertyChange("remoteMonitor", null, remoteMap);
	}
	
	public void fireSwitchAutoNavigatorPath() {
		autoNavigatorListeners.firePropertyChange("switchautonavigatorpath", null, null);
	}
	
	public void fireCloseAutoNavigator() {
		closeAutoNavigatorListeners.firePropertyChange("closeautonavigator", null, null);
	}
	
	public void fireShowMaxShimmingErrors(String shim) {
		shimmingErrorsListeners.firePropertyChange("shimmingerrors", null, shim);
	}
	
	public void fireShimResolutionChange() {
		shimResolutionChangedListeners.firePropertyChange("shimresolutionchanged", null, null);
	}
	
	public void fireLockTypeChanged(String lockType) {
		// The lock type is the new value with a null old value, so firing the same type twice
		// notifies listeners both times.
		lockTypeChangedListeners.firePropertyChange("lockTypeChanged", null, lockType);
	}
	
	public void fireResultOfSyncFid(String nmrFilePath,boolean isSuccessed) {
		// The path is the old value and the boxed result flag is the new value. A String never
		// equals a Boolean, so every call is delivered.
		syncFidResultListeners.firePropertyChange("resultofsyncfid", nmrFilePath, isSuccessed);
	}
	
	public void fireLockUI() {
		lockUIListeners.firePropertyChange("lockui", null, null);
	}
	
	public void fireProbeChanged() {
		probeChangeddListeners.firePropertyChange("probechanged", null, null);
	}
	
	public void fireMagnetChanged() {
		magnetChangeddListeners.firePropertyChange("magnetchanged", null, null);
	}
	
	public void fireAIChatUI(String inputValue){
		// The input text travels as the new value; the name "aichatui" identifies the event.
		aiChatUIListeners.firePropertyChange("aichatui", null, inputValue);
	}
	
	/**
	 * 复制例行实验
	 */
	public void fireCopyExampleData() {
		copyExampleDataListeners.firePropertyChange("copyexampledata", null, null);
	}
	
	public void fireRefreshNavigator() {
		refreshNavigatorListeners.firePropertyChange("refreshnavigator", null, null);
	}
	
	/**
	 * 程序运行状态改变
	 */
	public void firePythonRunningTypeChanged(boolean runnningType) {
		// The flag is boxed and sent as the new value with a null old value, so repeated calls
		// with the same value are each delivered.
		pythonUIListeners.firePropertyChange("pythonRunningType", null, runnningType);
	}
	
	/**
	 * 保存自动实验模板
	 */
	public void fireSaveAutoTemplate(String templateName) {
		// The template name is the new value; listeners registered under saveAutoTemplate get it
		// on every call.
		saveAutoTemplateListeners.firePropertyChange("saveAutoTemplate", null, templateName);
	}
}
