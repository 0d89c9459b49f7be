package com.solrotra.nmr.automation.expmanager;

import com.solrotra.nmr.automation.Activator;
import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.configmanager.UserManager;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.listener.IAutomationErrorListener;
import com.solrotra.nmr.automation.util.AutoDataProcess;
import com.solrotra.nmr.automation.util.AutoExpDequeUtil;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationFileUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.ExpDefaultOptionUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.automation.util.ServerConnManager;
import com.solrotra.nmr.automation.util.ServerFileUtil;
import com.solrotra.nmr.common.constants.WebServerConstants;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.interfaces.IAutoLockCommand;
import com.solrotra.nmr.common.interfaces.IExpCommand;
import com.solrotra.nmr.common.interfaces.ISTMCommand;
import com.solrotra.nmr.common.interfaces.ISmartShimCommand;
import com.solrotra.nmr.common.interfaces.ISpinCommand;
import com.solrotra.nmr.common.interfaces.ITemperatureCommand;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.AutomationUser;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrHistory;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.common.util.SendEmailUtil;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.common.util.WebServerUtil;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IExtCtrl;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.params.AutoSampleInfoParam;
import com.solrotra.nmr.consolecomm.params.ExpInfoParam;
import com.solrotra.nmr.consolecomm.params.RemoveAutoExpResultParam;
import com.solrotra.nmr.consolecomm.params.SearchShimParam;
import com.solrotra.nmr.consolecomm.params.SpinControlExpInfoParam;
import com.solrotra.nmr.consolecomm.params.TempControlExpInfoParam;
import com.solrotra.nmr.consolecomm.status.SpectrometerStatus;
import com.solrotra.nmr.consolecomm.status.SysStatus;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.util.ZipUtils;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.account.AccountConfig;
import com.solrotra.nmr.database.H2.bean.account.AccountingRecord;
import com.solrotra.nmr.database.H2.bean.automation.AutoPrint;
import com.solrotra.nmr.database.H2.bean.automation.ExpUploadHistory;
import com.solrotra.nmr.database.H2.bean.automation.ScriptInfo;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.ftpui.FTP4JUIManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * One object is the polling thread, the sink for controller messages (handleHttpData) and the
 * listener for the FID sync result (propertyChange). The callbacks set fields that the loop and
 * its wait helpers read. The constructor is private, so the instance comes from GetInst or from
 * restartSubmitExpThread.
 */
public class SubmitExpThread extends Thread implements IHttpDataListener, PropertyChangeListener {

	private static Logger logger = LoggerFactory.getLogger(SubmitExpThread.class);
	/**
	 * Most messages are written twice, once to the class logger and once to the shared
	 * "automation" logger.
	 */
	private static Logger autoLog = LoggerFactory.getLogger("automation");
	
	/**
	 * Set by StopThread or stopAutoThread. run() leaves its loop at the next check, and submitExp,
	 * isResponsed, getCurrentSlot, waitExpSyncResult and the eject worker check it between steps
	 * so they return early.
	 */
	private boolean stop = false;
	/**
	 * While true, run() still polls the controller and carries out stop requests, but it submits
	 * nothing and clears idleStartTime on each cycle.
	 */
	private boolean paused = false;

	private boolean isAvailable = false;	//whether the system and deque is available for automation

	/**
	 * Counts one-second waits, so isResponsed and getCurrentSlot give up after about 10 seconds
	 * without a reply.
	 */
	private final static int MAX_ASK_WAIT_TIME = 10;
	/**
	 * Handshake with message 54. getCurrentSlot clears this flag and sends the query.
	 * handleHttpData copies the slot into currSlotResponsed only while the flag is false, and then
	 * sets it. Setting the flag to true on timeout makes a late reply be ignored.
	 */
	private boolean askSlotResponsed = false;
	private int currSlotResponsed = -1;
	/**
	 * Last status from message 1. isSysStatusValid rejects 0 and 2, and starting a night
	 * experiment in the daytime needs exactly 1.
	 */
	private int currSysStatus = 0;
	/**
	 * dequeSize and dequeMode come from message 112, and dequeMode also from 18.
	 * isDequeStatusValid accepts a size of 0 or 1 together with any nonzero mode.
	 */
	private volatile int dequeSize = 0;
	/**
	 * isResponsed clears both flags before it asks, and replies 112 and 1 set them. isResponsed
	 * succeeds only when both are set.
	 */
	private volatile boolean isDequeStatusResponsed = false;
	private volatile boolean isSysStatusResponsed = false;
	private volatile int dequeMode = 0;
	
	private ExpData currentExpData = null;

	private volatile boolean isSampleOutWhenDequeueOver = true;
	
	/**
	 * Set from outside through setStopAllExpFlag or stopAllExps. It is also set from inside, when
	 * a sample changer error arrives or a spin stop fails before a sample change. run() clears it
	 * when it starts the stop-all sequence.
	 */
	private boolean isStopAllFlag = false;
	/**
	 * Maps each experiment waiting for removeAutoExp to the operation to pass on. Insertion order
	 * is kept, so removals go out in request order. run() drains the map only after a successful
	 * status poll.
	 */
	private Map<ExpData, Integer> mapStopExp = new LinkedHashMap<>();
	
	/**
	 * Guards the stop maps and flags, the slot handshake and expCtrlRunningDequeList. The whole of
	 * handleHttpData runs inside it, and run() waits on it while stop-all completes.
	 */
	private Object mutex = new Object();
	
	//single instance
	private static SubmitExpThread instance = null;
	
	/**
	 * Refreshed by checkExpCtrlService before each call and released through
	 * ungetService(serviceRef). The pair is shared by every method that reaches the controller
	 * through checkExpCtrlService.
	 */
	private ServiceReference serviceRef = null;
	private IExpCtrlInterf expCtrlService = null;
	
	/**
	 * Same pattern for the command service: checkExpCommandService fills the pair, and callers
	 * release commandRef after use.
	 */
	private ServiceReference commandRef = null;
	private IExpCommand expCommandService = null;
	
	/**
	 * Receives the result message when a removal result reports 2.
	 */
	private IAutomationErrorListener listener = null;

	/**
	 * Set by message 153. The wait after a successful submitExp turns it into a removal request
	 * with operation 2.
	 */
	private boolean isExpSubmitFailed = false;
	/**
	 * One-shot guard for restoring state after start. The first successful poll marks queued
	 * experiments and syncs leftover FID data, then sets the flag. A failed poll or an exception
	 * in the loop also sets it, and the restore is then skipped.
	 */
	private boolean hasRestoreQueuedExp4PreviousRunning = false;
	/**
	 * Latest controller queue. Message 112 replaces it whole, and so does message 18 in automation
	 * mode. The post-submit wait and the restore steps read it.
	 */
	private List<ExpInfoParam> expCtrlRunningDequeList = new LinkedList<ExpInfoParam>();

	/**
	 * run() consumes this flag after a successful poll and calls stopMyselfExps for the local
	 * user.
	 */
	private boolean isStopMyselfExpsFlag = false;
	
	/**
	 * Experiments whose removal result is still awaited. Message 64 drops the entry with the same
	 * NMR path and logs completion once the list is empty. Stop-all clears it.
	 */
	private List<ExpData> stopExpList = new ArrayList<>();
	
	/**
	 * Set from message 273. The stop-all sequence waits up to 5 seconds for it, as 50 waits of 100
	 * ms.
	 */
	private boolean isAutoStopFinished = false;

	/**
	 * Start of the idle period that lets a night experiment run in the daytime; null means no
	 * period has started. It is reset while paused and when a submission starts.
	 */
	private Date idleStartTime = null;

	
	/**
	 * Reply to a FID sync request, filled by propertyChange: whether it arrived, its path with
	 * forward slashes, and whether it succeeded. Each sync request resets all three first, so an
	 * older reply is not taken for the new one.
	 */
	private boolean isResponsed4SyncFid = false;
	private String syncedNmrPath = "";
	private boolean isSyncSuccessed = false;
	
	/**
	 * Reply to a temperature or spin request, taken from message 21. sendInstCtrlExp resets both
	 * fields before sending, and stopTempOrSpinCtrl(true) reads them.
	 */
	private boolean tempOrSpinSuccessed = false;
	private boolean responsedTempOrSpin = false;
	
	/**
	 * Lazily creates the instance under the class lock. restartSubmitExpThread can later replace
	 * it, and after that this returns the new thread.
	 */
	public static synchronized SubmitExpThread GetInst()
	{
		if (instance == null) {
			instance = new SubmitExpThread();
		}
		
		return instance;
	}
	
	/**
	 * Touches the SubmitDequeue singleton so that it exists before the loop reads from it.
	 */
	private SubmitExpThread() {
		SubmitDequeue.getInst();
	}
	
	/**
	 * run() acts on the flag at the start of its next cycle. The post-submit wait stops waiting as
	 * soon as it sees the flag.
	 */
	public void setStopAllExpFlag(boolean flag)
	{
		synchronized (mutex) {
			this.isStopAllFlag = flag;
		}
	}

	/**
	 * Handled by run() only after the controller has answered the status poll.
	 */
	public void setStopMyselfExpsFlag(boolean flag)
	{
		synchronized (mutex) {
			this.isStopMyselfExpsFlag = flag;
		}
	}
	
	/**
	 * Adds the experiment both to the pending removals and to stopExpList. Its removal is sent on
	 * the next successful poll, and its result, message 64, is tracked for the completion log.
	 */
	public void stopOneExp(ExpData exp, int operation)
	{
		synchronized (mutex) {
			mapStopExp.put(exp, operation);
			stopExpList.add(exp);
		}
	}
	
	/**
	 * Unlike stopOneExp, these entries are not added to stopExpList, so no completion is tracked
	 * for them.
	 */
	public void addStopExps(Map<ExpData, Integer> stopExps)
	{
		synchronized (mutex) {
			mapStopExp.putAll(stopExps);
		}
	}
	
	public boolean isStopExpListEmpty()
	{
		return stopExpList.isEmpty();
	}
	
	public void clearStopExpList()
	{
		stopExpList.clear();
	}
	
	/**
	 * Registers this object with the controller service for every message id that handleHttpData
	 * branches on, and with NmrListeners under id 32 for propertyChange. A failed registration is
	 * only logged, and the remaining ones still go ahead. A new branch in handleHttpData needs its
	 * id added here too.
	 */
	public void addListener()
	{
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("ref == null");
			return;
		}
		
		IExpCtrlInterf expctrlService = (IExpCtrlInterf)Activator.getOsgiContext().getService(ref);
		if (expctrlService == null) {
			logger.error("expctrlService == null");
			return;
		}
		
		// The ids pair with the branches in handleHttpData: 54 slot reply, 1 system status, 18 and
		// 112 queue info, 21 experiment finished, 56 automation failure, 14 sample changer info,
		// 64 removal result, 119 script request, 153 submit failure, 273 stop-all finished, 322
		// plate move finished.
		if (!expctrlService.addHttpDataListener(54,this)) {
			logger.error("failed to addHttpDataListener for current slot");
		}
		
		if (!expctrlService.addHttpDataListener(1, this)) {
			logger.error("failed to addHttpDataListener for system status");
		}
		
		
		if (!expctrlService.addHttpDataListener(18, this)) {
			logger.error("failed to addHttpDataListener for exp dequeue info");
		}
		
		if (!expctrlService.addHttpDataListener(112, this)) {
			logger.error("failed to addHttpDataListener for exp dequeue info");
		}
		
		if (!expctrlService.addHttpDataListener(21, this)) {
			logger.error("failed to addHttpDataListener for exp finished");
		}
		
		if (!expctrlService.addHttpDataListener(56, this)) {
			logger.error("failed to addHttpDataListener for auto exp failed");
		}
		
		if (!expctrlService.addHttpDataListener(14, this)) {
			logger.error("failed to addHttpDataListener for auto sample info");
		}
		
		if (!expctrlService.addHttpDataListener(64, this)) {
			logger.error("failed to addHttpDataListener for remove auto exp result info");
		}
		
		if (!expctrlService.addHttpDataListener(119, this)) {
			logger.error("failed to addHttpDataListener for execute script");
		}
		
		if (!expctrlService.addHttpDataListener(153, this)) {
			logger.error("failed to addHttpDataListener for submit auto exps.");
		}
		
		if (!expctrlService.addHttpDataListener(273, this)) {
			logger.error("failed to addHttpDataListener for hand result of stop all auto exps finished.");
		}
		
		if (!expctrlService.addHttpDataListener(322, this)) {
			logger.error("failed to addHttpDataListener for hand result of read slot num.");
		}
		
		NmrListeners.getInstance().addPropertyChangeListener(32,this);
		Activator.getOsgiContext().ungetService(ref);
	}
	
	/**
	 * The property listener is removed first, so it is detached even when the controller service
	 * cannot be found. removeHttpDataListener is called once with this object rather than once per
	 * id.
	 */
	public void removeListener()
	{
		NmrListeners.getInstance().removePropertyChangeListener(32,this);
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("ref == null");
			return;
		}
		
		IExpCtrlInterf expctrlService = (IExpCtrlInterf)Activator.getOsgiContext().getService(ref);
		if (expctrlService == null) {
			logger.error("expctrlService == null");
			return;
		}
		
		expctrlService.removeHttpDataListener(this);
		Activator.getOsgiContext().ungetService(ref);
	}
	
	public void setAvailable(boolean isAvailable)
	{
		this.isAvailable = isAvailable;
	}
	
	/**
	 * Same effect as stopAutoThread.
	 */
	public void StopThread()
	{
		stop = true;
	}
	
	/**
	 * Each cycle sleeps 100 ms, runs a pending stop-all and polls the controller, which takes at
	 * least one second inside isResponsed. It then applies removals and own-stop requests. Unless
	 * paused or the system status is 0 or 2, it submits at most one experiment from the local
	 * queue and waits for the controller to show it. A cycle with a successful poll therefore
	 * lasts a little over a second.
	 */
	@Override
	public void run() {
		
		while (!stop) {
			
			try {
				
				sleep(100);
				
				// Stop-all order: read the spin or temperature experiment to stop later, cancel
				// everything on the controller, make experiments editable, empty the local queue
				// and the time estimates, update slots, clear stopExpList and save. Only then does
				// it wait for the controller's confirmation before stopping temperature or spin.
				if (this.isStopAllFlag) {
					synchronized (mutex) {
						this.isStopAllFlag = false;
						this.isAutoStopFinished = false;
						logger.error("start to cancel all automatic experiments.");
						autoLog.error("start to cancel all automatic experiments.");
						ExpData stopTempSpinExp = AutoExpManager.getInstance().getStopSpinOrTempExp();
						cancelAllExp();
						AutoExpManager.getInstance().setExpsToEditable();
						SubmitDequeue.getInst().clear();
						CalExpTimeThread.getInst().removeAllExp();
						AutoExpManager.getInstance().updateSlotStatus();
						clearStopExpList();
						AutoExpManager.getInstance().saveAutomationRecords();
						
						int waitCancelledTime;
						for (waitCancelledTime = 50; waitCancelledTime > 0; waitCancelledTime--) {
							if (this.isAutoStopFinished) {
								logger.info("Finished to stop automatic expriments.");
								autoLog.info("Finished to stop automatic expriments.");
								NMRLog.info("Finished to stop automatic expriments.");
								break;
							}
							
							// wait releases mutex, so handleHttpData, which locks it, can deliver
							// message 273 and set isAutoStopFinished. A sleep here would keep the
							// lock held, and the flag could not change until the 5 seconds ran
							// out.
							mutex.wait(100);
						}
						
						// The counter reaches 0 only when no confirmation came within the 50
						// waits.
						if (waitCancelledTime <= 0) {
							logger.error("Failed to wait stop all exp stopped.");
							autoLog.error("Failed to wait stop all exp stopped.");
						}
						
						// The stop is sent after the cancellation wait, using the stop fields of
						// the saved experiment's instrument flags.
						if (stopTempSpinExp != null) {
							if (!sendInstCtrlExp(false, stopTempSpinExp.getInstCtrlFlags(), stopTempSpinExp.getSlot())) {
								logger.error("Failed to send spin or temp experiment!");
								autoLog.error("Failed to send spin or temp experiment!");
							}
						}
					}
				}
				
				// Nothing below runs until both the system status reply and the queue status reply
				// have arrived. Otherwise the else branch only logs and marks the restore as done.
				if (isResponsed()) {
					
					if (!mapStopExp.isEmpty()) {
						synchronized (mutex) {
							for (ExpData expData : mapStopExp.keySet()) {
								logger.debug("start to remove auto exps "+expData.getNmrFilePath());
								autoLog.debug("start to remove auto exps "+expData.getNmrFilePath());
								// removeAutoExp only sends the request; the outcome arrives later
								// as message 64.
								removeAutoExp(expData, mapStopExp.get(expData));
							}
							
							mapStopExp.clear();
							AutoExpManager.getInstance().updateSlotStatus();
						}
					}
					
					if (this.isStopMyselfExpsFlag) {
						synchronized (mutex) {
							this.isStopMyselfExpsFlag = false;
							String username = UserManager.getInstance().getLocalUsername();
							logger.error("start to stop automatic experiments for "+username);
							autoLog.error("start to stop automatic experiments for "+username);
							stopMyselfExps(username);
						}
					}
					
					// Stop requests above are still carried out while paused; only submission is
					// skipped.
					if (this.paused) {
                        idleStartTime = null;
						continue;
					}
					//system status: 2 is handtuning, 0 is unconnected
					if (NmrGlobal.getInstance().getSysStatus() == 2 ||
							NmrGlobal.getInstance().getSysStatus() == 0) {
						continue;
					}
					
					//first submit experiment, then check and update exp status in exp manager
					if (!hasRestoreQueuedExp4PreviousRunning) {
						// Runs once, after the first successful poll. Statuses are first forced
						// from the controller queue, then FIDs left from earlier runs are synced,
						// then the experiment currently acquiring is synced.
						updateExpStatus(this.expCtrlRunningDequeList,true);
						syncPreviousRunningExpFidData();
						syncCurrRunningExpFidData();
						hasRestoreQueuedExp4PreviousRunning = true;
					}
					
					// Submission waits until the controller holds at most one queued experiment,
					// so the next one is sent while the last one runs. With a dequeSize of 2, the
					// cycle passes without submitting.
					if (isDequeAndSysStatusAvailable()) {
						
						autoLog.info("is available for automation!");
						// The head stays in SubmitDequeue until the attempt ends. It is removed
						// further down whatever the outcome.
						ExpData data = SubmitDequeue.getInst().getExpData();
						if (data == null) {
							continue;
						}
						
						boolean isDayNightMode = AutomationConfig.GetInstance().getEnableDayNightMode().equals("1");
						// In day-night mode, scheduled experiments are dropped from the queue.
						// Otherwise they wait while the scheduled time is still in the future, and
						// the check repeats each cycle.
						if (data.getScheduledTime() != null) {
							if (isDayNightMode) {
								SubmitDequeue.getInst().removeExpData(data);
								logger.warn("Failed to start experiment("+data.getNmrFilePath()+"),scheduled experiments cannot be conducted in day and night mode!");
								autoLog.warn("Failed to start experiment("+data.getNmrFilePath()+"),scheduled experiments cannot be conducted in day and night mode!");
								NMRLog.warn("Failed to start experiment("+data.getNmrFilePath()+"),scheduled experiments cannot be conducted in day and night mode!");
								continue;
							}
							
							if ((data.getScheduledTime().getTime()-new Date().getTime()) > 0) {
								continue;
							}
						}
                        
                        //day and night mode need to deal with the experiment
                        if (isDayNightMode && data.isDayNightModeExp && !data.isDayTimeExp) {
							// A night experiment found in the daytime starts early only when three
							// things hold. The idle setting must not be "0", the controller must
							// report status 1, and at least getDayTimeForIdleToStartNightExp
							// milliseconds must have passed since idleStartTime was set. The first
							// eligible cycle only records idleStartTime. With a setting of 600000,
							// a cycle 10 minutes later marks the experiment as a day experiment
							// and lets it through. A cycle with any other status skips without
							// clearing idleStartTime.
							boolean isNightExpTime = AutomationUtil.isNightTime(new Date());
							if (!isNightExpTime) {
								String idleTimeSubmitNightExp = AutomationConfig.GetInstance().getPerformNightExpIdleDayTime(); 
								
								if(idleTimeSubmitNightExp.equals("0")) {
									logger.info("idleTimeSubmitNightExp is "+idleTimeSubmitNightExp);
									autoLog.info("idleTimeSubmitNightExp is "+idleTimeSubmitNightExp);
									continue;
								}
								
                                if(currSysStatus != 1) {
                                	 continue;
                                }
                                
                                if (idleStartTime == null) {
									idleStartTime = new Date();
									continue;
								}else {
									long idleTimes = AutomationConfig.GetInstance().getDayTimeForIdleToStartNightExp();

									if(new Date().getTime()-idleStartTime.getTime() < idleTimes) {
										continue;
									}
									logger.info(" Idle time is greater than the set value, move the nighttime experiment to daytime for testing");
									autoLog.info(" Idle time is greater than the set value, move the nighttime experiment to daytime for testing");
									data.setDayTimeExp(true);
								}
							}
                        }
                        
						// calTime is set while queue times are recomputed, in stopMyselfExps and
						// in the handling of message 56. The head is left alone until the flag is
						// cleared.
						if (data == null || data.isCalTime()) {
							continue;
						}
						
						// A submission attempt ends the idle period, so the next night experiment
						// starts counting anew.
						idleStartTime = null;

						// Cleared so that a message 153 left from an earlier submission does not
						// count against this one.
						isExpSubmitFailed = false;
						
						UILogs.info("Submit exp:"+data.getNmrFilePath());
						
						// After submitExp succeeds, the loop polls expCtrlRunningDequeList for up
						// to 5 seconds, as 50 passes of 100 ms. It looks for an entry with this
						// NMR path, expType 0, 1 or 2 and expMode 1. A submit failure message
						// removes the experiment with operation 2 instead, and stop-all ends the
						// wait.
						if (this.submitExp(data)) {
							
							logger.debug("succeed to submit experiment "+data.getNmrFilePath());
							autoLog.debug("succeed to submit experiment "+data.getNmrFilePath());
							
							int time = 50;
							boolean isbreak = false;
							while (time-->0) {
								// check experiment is started
								if(isExpSubmitFailed) {
									// Queues a removal with operation 2. The request is sent by
									// the removal pass of a later cycle.
									sleep(100);
									synchronized (mutex) {
										mapStopExp.put(data, 2);
									}
									isExpSubmitFailed = false;
									break;
								}
								
								if (this.isStopAllFlag) {
									logger.info("stop all exp.");
									break;
								}
								
								synchronized (mutex) {
									
									for (ExpInfoParam expInfoParam : this.expCtrlRunningDequeList) {
										boolean isAcquire = expInfoParam.expType == 0
												|| expInfoParam.expType == 1
												|| expInfoParam.expType == 2;
										if (isAcquire && expInfoParam.expMode == 1) {
											if(expInfoParam.nmrFilePath.equals(data.getNmrFilePath())) {
												isbreak = true;
												break;
											}
										}
									}
									
									if (isbreak) {
										break;
									}
								}
								// Returns from run() directly and skips the rest of this attempt,
								// including removing the head from SubmitDequeue.
								if (stop) {
									return;
								}
								
								sleep(100);
							}
							
							// The experiment did not show up in the controller queue within the
							// wait. It goes back to editable rather than error, and for GxP users
							// the error is also posted to the GxP server.
							if (time <= 0) {
								logger.info("failed to submit autogain or acquisition ("+data.getNmrFilePath()+")");
								autoLog.info("failed to submit autogain or acquisition ("+data.getNmrFilePath()+")");
								data.setStatus(IAutomationConstants.EXP_STATUS_EDITABLE);
								NMRLog.error("Failed to submit experiment, the path of experiment is :"+data.getNmrFilePath());
								
								if (AutomationUtil.isGxpUser(data.getUser())) {
									Map<String, Object> expInfoMap = new HashMap<>();
									expInfoMap.put("expcode", data.getCode());
									expInfoMap.put("errorInfo", "Failed to submit experiment!");
									WebServerUtil.sendData2WebServer(WebServerConstants.SERVER_NAME_GXP, WebServerConstants.SEND_URL_ERRORMSG, expInfoMap);
								}
							}
						}
						else {
							
							logger.error("failed to submit exp:"+data.getNmrFilePath());
							autoLog.error("failed to submit exp:"+data.getNmrFilePath());
							NMRLog.error("Failed to submit experiment, The path of experiment is "+data.getNmrFilePath()+"!");
							// EXP_STATUS_ERROR is the status every failure path here uses. A return
							// caused by stop leaves status alone inside submitExp, so it is set
							// here.
							data.setStatus(IAutomationConstants.EXP_STATUS_ERROR);
							Date endTime = new Date();
							data.setEndTime(endTime);
							AutoExpManager.getInstance().updateSlotStatus();
							
							if (AutomationUtil.isGxpUser(data.getUser())) {
								Map<String, Object> expInfoMap = new HashMap<>();
								expInfoMap.put("expcode", data.getCode());
								expInfoMap.put("errorInfo", "Failed to submit experiment!");
								WebServerUtil.sendData2WebServer(WebServerConstants.SERVER_NAME_GXP, WebServerConstants.SEND_URL_ERRORMSG, expInfoMap);
							}
						}
						
						// Priority is dropped whether or not the attempt succeeded.
						if (data.isPriority()) {
							data.setPriority(false);
						}
						
						// Removing the head here covers success, failure and the timeout above.
						// When scheduled experiments remain, the queue is reordered and its time
						// estimates are recomputed.
						SubmitDequeue.getInst().removeExpData(data);
						if (SubmitDequeue.getInst().hasScheduledExps()) {
							SubmitDequeue.getInst().refreshExpDequeue();
							SubmitDequeue.getInst().updateExpDequeuesTime(AutoExpTimeManager.getInstance());
						}
					}
				}
				else 
				{
					// The restore step is marked done, so a failed first poll skips it.
					autoLog.info("current system status is not valid for automation");
					hasRestoreQueuedExp4PreviousRunning = true;
				}
			}
			catch (Exception e) {
				// An exception anywhere in the cycle is logged and the loop goes on with the next
				// cycle. It also marks the restore step as done.
				e.printStackTrace();
				logger.error("failed to submit exp, "+e.getMessage());
				autoLog.error("failed to submit exp, "+e.getMessage());
				hasRestoreQueuedExp4PreviousRunning = true;
			}
		}
		
		logger.info("SubmitExpThread for automation is over");
		autoLog.info("SubmitExpThread for automation is over");
	}
	
	/**
	 * Stops everything that belongs to username in three passes. Entries still in the local queue
	 * are taken back and made editable. Experiments queued on the controller, plus the running
	 * one, get a removal with operation 0 and are tracked in stopExpList. Finally the new local
	 * head has its options and times recomputed. Called from run() while it holds mutex.
	 */
	private void stopMyselfExps(String username)
	{
		logger.debug("stop myself dequeue expdata....");
		autoLog.debug("stop myself dequeue expdata....");
		
		Map<ExpData, Integer> mapStopExp = new LinkedHashMap<>();
		List<ExpData> dequeueList = AutoExpManager.getInstance().getExpDequeueList();
		logger.debug("The dequeue siz is :"+dequeueList.size());
		autoLog.debug("The dequeue siz is :"+dequeueList.size());
		for (ExpData expData : dequeueList) 
		{
			if (expData.isBelongToUser(username)) 
			{
			    // Before an instrument-control experiment is taken back, its stop request is sent
			    // when the stop-temperature field is "true" (index 5, checked only with 7 fields)
			    // or the stop-spin field is "true" (index 6). For "a|b|c|d|e|true|false" the stop
			    // is sent.
			    if (expData.getInstCtrl()) {
                    String instCtrlFlags =  expData.getInstCtrlFlags();
                    if (!instCtrlFlags.isEmpty()) {
                    	String[] flags = instCtrlFlags.split("\\|");
                    	if ((flags.length == 7 && flags[5].equals("true")) || flags[6].equals("true")) {
							if (!sendInstCtrlExp(false, instCtrlFlags, expData.getSlot())) {
								logger.error("Failed to send spin or temp experiment!");
							}
						}
					}
                }
				// Local removal: the entry leaves SubmitDequeue and the time thread, and its times
				// become -1. Its error flag is cleared, so the one-retry toggle used on failure
				// starts over.
				SubmitDequeue.getInst().removeMyselfExp(expData);
				expData.setStatus(IAutomationConstants.EXP_STATUS_EDITABLE);
				CalExpTimeThread.getInst().removeExp(expData);
				expData.setExpTime(-1);
				expData.setAcquringTime(-1);
				expData.setError(false);
			}
		}
		
		// The running experiment is added to the queued list so that it is stopped the same way.
		List<ExpData> queuedList = AutoExpManager.getInstance().getQueuedExpList();
		ExpData runningExp = AutoExpManager.getInstance().getRunningExp();
		if (runningExp != null) {
			queuedList.add(runningExp);
		}
		// stop exps now
		for (ExpData expData : queuedList) 
		{
			if (expData.isBelongToUser(username)) {
				mapStopExp.put(expData, 0);
				CalExpTimeThread.getInst().removeExp(expData);
				expData.setExpTime(-1);
				expData.setAcquringTime(-1);
			}
		}
		
		logger.info("dequeue size :"+SubmitDequeue.getInst().getDequeueSize());
		
		// The new head is marked calTime so run() does not submit it while setDefaultSTM and
		// setLockShim, with option set 4, and updateExpDataSync recompute it. The flag is cleared
		// afterwards.
		if (SubmitDequeue.getInst().getDequeueSize() > 0) {
			ExpData expData = SubmitDequeue.getInst().getExpDataByIndex(0);
			expData.setCalTime(true);
			
            ExpDefaultOptionUtil.setDefaultSTM(expData,4);
            ExpDefaultOptionUtil.setLockShim(expData,4);
			SubmitDequeue.getInst().updateExpDataSync(AutoExpTimeManager.getInstance());
			expData.setCalTime(false);
		}
		
		if (SubmitDequeue.getInst().hasScheduledExps()) {
			SubmitDequeue.getInst().refreshExpDequeue();
		}
		SubmitDequeue.getInst().updateExpDequeuesTime(AutoExpTimeManager.getInstance());
		
		//stop exp made by this user
		Map<String, String> expInfoMap = new HashMap<>();
		// Each stop is sent right away rather than through mapStopExp. The experiment is added to
		// stopExpList for completion tracking and made editable without waiting for the result.
		for (ExpData expData : mapStopExp.keySet()) {
			this.removeAutoExp(expData, mapStopExp.get(expData));
			this.stopExpList.add(expData);
			expData.setStatus(IAutomationConstants.EXP_STATUS_EDITABLE);
			expInfoMap.put(expData.getCode(), "Stop experiment by automation user of '"+AutomationUser.username+"'.");
		}
		
		AutoExpManager.getInstance().setStartStopAndLock(new Date());
		AutoExpManager.getInstance().setMonitorTimer(true);
		AutoExpManager.getInstance().updateSlotStatus();

	}
	
	/**
	 * check experiment parameters
	 * @return		true, parameters are ok 
	 * 				false, any one of them is invalid
	 */
	private boolean checkExp(String nmrFilePath, String inFilePath)
	{
		// Fetches the command service, asks it to check the experiment files, then releases
		// commandRef.
		checkExpCommandService();
		
		if (this.expCommandService == null) {
			return false;
		}
		
		boolean ok = this.expCommandService.checkExp(nmrFilePath, inFilePath);
		Activator.getOsgiContext().ungetService(this.commandRef);
		return ok;
	}
	
	/**
	 * whether it is available for automation, unconnected or handtuning is not available
	 * @return	true, systems status and dequedatas are suitable for automation
	 * 			false, system status and dequeue data are not suitable for automation
	 */
	public boolean isSuitableForAutomation()
	{
		// Status 0 or 2 is rejected and status 1 is accepted regardless of queue mode. Any other
		// status needs the last reported dequeMode to be 1.
		int sysstatus = NmrGlobal.getInstance().getSysStatus();
		
		if ( sysstatus== 0 || sysstatus == 2) {
			logger.debug("system status is unconnected or handtuning.");
			return false;
		}
		
		if (sysstatus == 1) {
			return true;
		}
		
		if (this.dequeMode != 1)
		{
			logger.debug("dequeMode is not automation.");
			return false;
		}
		
		return true;
	}
	
	public boolean isSuitableForStopAutomation()
	{
		// The first two tests cover disjoint values, so for every status this returns the same
		// result as isSuitableForAutomation.
		int sysstatus = NmrGlobal.getInstance().getSysStatus();
		
		if (sysstatus == 1) {
			return true;
		}
		
		if ( sysstatus== 0 || sysstatus == 2) {
			logger.debug("system status is unconnected or handtuning.");
			return false;
		}
		
		if (this.dequeMode != 1)
		{
			logger.debug("dequeMode is not automation.");
			return false;
		}
		
		return true;
	}
	
	/**
	 * submit tuning experiment
	 * @param nmrFilePath		experiment nmr file path
	 * @param inFilePath		experiment's in file path
	 * @param isExecuteScript	whether to execute the script after tuning
	 * @param user				user of the experiment
	 * @return					true, submit the tuning experiment successfully
	 * 							false, failed to submit the tuning experiment
	 */
	private boolean submitAutoTuneExp(String nmrFilePath, String inFilePath, boolean isExecuteScript, String user)
	{
		// Tuning runs through ISTMCommand.stm4Wks on the experiment's paths, with the script flag
		// passed on.
		ServiceReference stmRef = Activator.getOsgiContext().getServiceReference(ISTMCommand.class.getName());
		if (stmRef == null) {
			NMRLog.warn("stmRef == null");
			return false;
		}
		
		ISTMCommand stmService = (ISTMCommand)Activator.getOsgiContext().getService(stmRef);
		if (stmService == null) {
			NMRLog.warn("stmService == null");
			return false;
		}
		
		// initSTM comes from the automation config. The reference is released after stm4Wks,
		// whatever its result.
		boolean initSTM = AutomationConfig.GetInstance().isDefaultInitSTM();
		try {
			if (!stmService.stm4Wks(nmrFilePath, inFilePath, true, isExecuteScript, initSTM)) {
				NMRLog.error("failed to stm for workspace");
				return false;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to stm.");
			return false;
		} finally {
			Activator.getOsgiContext().ungetService(stmRef);
		}
		
		return true;
	}
	
	private boolean submitAutoShimExp(String solvent, String shimFlags, boolean isExecuteScript)
	{
		
		// Builds the standard file paths from the console's auto directory and starts a smart shim
		// from the parsed flags. An empty or blank shimFlags submits nothing and still returns
		// true.
		checkExpCtrlService();
		
		if (this.expCtrlService == null) {
			logger.error("this.expCtrlService == null");
			return false;
		}
		
		File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
		if (autoPath == null) {
			logger.error("autoPath == null");
			return false;
		}
		
		String gradNmrFilePath = autoPath.getAbsolutePath()+"/gradshim1d.nmr";
		gradNmrFilePath = gradNmrFilePath.replace("\\", "/");
		String gradInFilePath = "/";
		
		String aLockNmrFilePath = autoPath.getAbsolutePath() + "/autolock.nmr";
		aLockNmrFilePath = aLockNmrFilePath.replace("\\", "/");
		String aLockInFilePath = "/";
		
		String searchNmrFilePath = autoPath.getAbsolutePath() + "/searchshim.nmr";
		String searchInFile = "/";
		
		boolean needMakeMap = false;
		boolean needSearchAfterGShim = false;
		boolean needGradShimAgainWhenShimBad = false;
		boolean useDefaultShimValueBeforeGradShim = false;
		boolean metabonomics = false;
		boolean optConvcompensate = false;
		int defaultShimMap = 1;	//1 or 2
		SearchShimParam searchParamAfter = null;
		
		
		//shimFlags with 7 fields:
		// makeMap | search after grad shim (algorithm-evaluateType-channels-steps-iterations) | gradShimAgain | useDefaultShimValue | metabonomics | shimMap | ...
		//otherwise:
		// makeMap | gradShimAgain | useDefaultShimValue | metabonomics | shimMap
		if (!shimFlags.trim().isEmpty()) {
			// A lone field gets "|false" appended, so "true" becomes ["true","false"]: makeMap is
			// true and gradShimAgain is false. The same padding applies to two fields whose second
			// one contains '-'.
			String[] flags = shimFlags.trim().split("\\|");
			
			if (flags.length == 1 || (flags.length == 2 && flags[1].contains("-"))) {
				shimFlags = shimFlags.trim()+"|false"; 
				flags = shimFlags.split("\\|");
			}
			
			// The 7-field form carries search shim settings to run after grad shim, and it needs
			// the Search Shimming permission. Example:
			// "false|tuning-LockLevel-c1-10-3|true|false|false|2|x" gives no map, a search with
			// algorithm tuning and evaluation LockLevel, grad shim again, no default values, no
			// metabonomics and shim map 2.
			if (flags.length == 7) {
				
				if (!UserPermissionsUtil.hasPermissions("Search Shimming")) {
                    logger.warn(UserPermissionsUtil.getPermisLog());
                    autoLog.warn("Permission required for Search Shimming");
                    logger.warn("Permission required for Search Shimming");
                    UILogs.warn("Permission required for Search Shimming");
					return false;
				}
				
				needMakeMap = Boolean.parseBoolean(flags[0]);
				
				String afterGradShimFlags = flags[1];
				String[] searchflags = afterGradShimFlags.trim().split("-");
				// Fewer than five '-' parts leave searchParamAfter null and the search off. The
				// channel, step and iteration parts are passed on as text without checks.
				if (searchflags.length >= 5) {
					searchParamAfter = new SearchShimParam();
					String algorithm = searchflags[0];
					String evalType = searchflags[1];
					String channels = searchflags[2];
					String steps = searchflags[3];
					String iterations = searchflags[4];
					
                    // Only the algorithm "tuning" and the three evaluation types listed are
                    // accepted; anything else fails the whole shim.
                    if (!algorithm.equals("tuning")) {
						logger.error("invalid search algorithm "+algorithm);
						Activator.getOsgiContext().ungetService(serviceRef);
						return false;
					}
                    
                    if (!evalType.equals("LockLevel") && !evalType.equals("FIDArea") && !evalType.equals("SecMom")) {
						logger.error("invalid search evalType "+evalType);
						Activator.getOsgiContext().ungetService(serviceRef);
						return false;
					}
					
                    needSearchAfterGShim = true;
					searchParamAfter.shimType = algorithm;
					searchParamAfter.evaluateType = evalType;
					searchParamAfter.shimCoils = channels;
					searchParamAfter.tuneSteps = steps;
					searchParamAfter.iterations = iterations;
				}
				
				needGradShimAgainWhenShimBad = Boolean.parseBoolean(flags[2]);
				useDefaultShimValueBeforeGradShim = Boolean.parseBoolean(flags[3]);
				metabonomics = Boolean.parseBoolean(flags[4]);
				// parseInt throws on a non-numeric map field. The exception propagates through
				// submitExp up to run(), which logs it.
				defaultShimMap = Integer.parseInt(flags[5]);
			}
			else {
				// Shorter form: missing trailing fields default to false, and the shim map stays
				// 1.
				needMakeMap = Boolean.parseBoolean(flags[0]);
				needGradShimAgainWhenShimBad = flags.length > 1 && Boolean.parseBoolean(flags[1]);
				useDefaultShimValueBeforeGradShim = flags.length > 2 && Boolean.parseBoolean(flags[2]);
				metabonomics = flags.length > 3 && Boolean.parseBoolean(flags[3]);
				if (flags.length > 4) {
					defaultShimMap = Integer.parseInt(flags[4]);
				}
			}
			
			String shimValuesPath = AutomationConfig.GetInstance().getShimValuesPath();
			boolean isLoadSolventShimValue = shimValuesPath.equals("1");
			
			String mapPath = "default";
			// Map 1 selects "default"; any other number selects "default2".
			if (defaultShimMap != 1) {
				mapPath = "default2";
			}
			
			//check grad shim 1d nmr file
			if (!checkGradShim1dNMRFile(gradNmrFilePath)) {
				logger.error("Failed to check grad shim 1d nmr file!");
				return false;
			}
			
			// The gradient, search and auto-lock file paths and the search parameters all go into
			// one smart shim request; the remaining arguments are fixed here.
			if (!this.expCtrlService.startSmartShim(1, true, null, null, solvent, mapPath, 
					gradNmrFilePath, gradInFilePath, needMakeMap, metabonomics, needGradShimAgainWhenShimBad, 
					false, needSearchAfterGShim, null, searchParamAfter, 
					searchNmrFilePath, searchInFile, false, aLockNmrFilePath, aLockInFilePath, 
					isExecuteScript, useDefaultShimValueBeforeGradShim,isLoadSolventShimValue,optConvcompensate))
			{
				Activator.getOsgiContext().ungetService(serviceRef);
				logger.error("failed to submit smart shim");
				return false;
			}
			
		}
		
		Activator.getOsgiContext().ungetService(serviceRef);
		
		return true;
	}
	
	private boolean submitAutoLockExp(String solvent, boolean isExecuteScript)
	{
		//check auto lock 
		if (!checkAutoLockNMRFile()) {
			logger.error("Failed to check auto lock file!");
			return false;
		}
		
		checkExpCtrlService();
		
		if (this.expCtrlService == null) {
			logger.error("this.expCtrlService == null");
			return false;
		}
		
		File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
		if (autoPath == null) {
			logger.error("autoPath == null");
			return false;
		}
		
		String alockNmrFilePath = autoPath.getAbsolutePath() + "/autolock.nmr";
		String inFilePath = "/";
		
		// Auto lock runs with the solvent and the autolock.nmr file from the console's auto
		// directory, with "/" as the in-file path. The file was already checked through
		// IAutoLockCommand above.
		if (!this.expCtrlService.controlAutoLock(1, solvent, alockNmrFilePath, inFilePath, isExecuteScript))
		{
			logger.error("failed to submit auto lock");
			Activator.getOsgiContext().ungetService(serviceRef);
			return false;
		}
		
		Activator.getOsgiContext().ungetService(serviceRef);
		
		return true;
	}
	
	private boolean submitAutoGainExp(String nmrFilePath, String inFilePath, boolean isExecuteScript)
	{
		checkExpCommandService();
		
		if (this.expCommandService == null) {
			return false;
		}
		
		try {
			this.expCommandService.autogain(nmrFilePath, inFilePath, 1, isExecuteScript);
		} catch (Exception e) {
			Activator.getOsgiContext().ungetService(commandRef);
			e.printStackTrace();
		}
		
		Activator.getOsgiContext().ungetService(commandRef);
		
		return true;
	}
	
	private boolean submitAcquireExp(String nmrFilePath, String inFilePath, boolean isExecuteScript,int slotNo)
	{
		checkExpCommandService();
		
		if (this.expCommandService == null) {
			logger.error("this.expCommandService == null");
			return false;
		}
		
		// The command service takes parallel lists, so a single acquisition is sent as one entry
		// of type 0 with the experiment's paths and slot.
		List<Integer> type = new LinkedList<>();
		List<String> nmrFilePathList = new LinkedList<>();
		List<String> inFilePathList = new LinkedList<>();
		
		type.add(0);
		nmrFilePathList.add(nmrFilePath);
		inFilePathList.add(inFilePath);
		
		if (!expCommandService.submit(type, nmrFilePathList, inFilePathList, 1, 0, isExecuteScript, slotNo))
		{
			Activator.getOsgiContext().ungetService(commandRef);
			logger.error("Failed to submit experiment (" + nmrFilePath + ")");
			return false;
		}
		
		Activator.getOsgiContext().ungetService(commandRef);
		
		return true;
	}
	
	private boolean submitAutoSampleExp(int action, int section, int slotIndex, String solvent) {
		
		checkExpCtrlService();
		
		if (this.expCtrlService == null) {
			return false;
		}
		
		if (!this.expCtrlService.controlAutoSample(action, 1, section, slotIndex, solvent))
		{
			logger.error("failed submit auto sample");
			return false;
		}
		
		Activator.getOsgiContext().ungetService(serviceRef);
		
		return true;
	}
	
	/**
	 * Sample in is action 0 for the given slot and solvent. Sample out below is action 1 with slot
	 * 0 and an empty solvent.
	 */
	private boolean sampleIn(int slotIndex, String solvent)
	{
		return submitAutoSampleExp(0, 0, slotIndex,solvent);
	}
	
	private boolean submitSampleOut()
	{
		return submitAutoSampleExp(1, 0, 0,"");
	}
	
	/**
	 * submit one experiment
	 * @param expData	experiment
	 * @return			true, if submit experiment successfully
	 * 					false, if failed to submit experiment	
	 */
	private boolean submitExp(ExpData expData)
	{
		// Runs the steps in a fixed order. It writes the workspace, checks parameters, loads the
		// sample unless isNoASCMode, and starts temperature or spin. Then come tune, shim, lock
		// and gain when enabled, then acquisition, and last the instrument stop request. Each
		// failure sets error status and end time and updates slots before returning false.
		logger.info("start to submit experiment "+expData.getNmrFilePath());
		String nmrFilePath = expData.getNmrFilePath();
		String inFilePath = expData.getPath();
		
		//prepare exp workspace
		boolean isprepareExpOk = prepareExpWorkspace(expData);
		if (!isprepareExpOk) {
			logger.error("Failed to prepare exp wks.");
			expData.setStatus(IAutomationConstants.EXP_STATUS_ERROR);
			Date endTime = new Date();
			expData.setEndTime(endTime);
			AutoExpManager.getInstance().updateSlotStatus();
			return false;
		}
		
		if (stop) {
			return false;
		}
		
		//check parameters
		if(!checkExp(nmrFilePath, inFilePath))
		{
			logger.error("failed to check Exp parameters!");
			expData.setStatus(IAutomationConstants.EXP_STATUS_ERROR);
			Date endTime = new Date();
			expData.setEndTime(endTime);
			AutoExpManager.getInstance().updateSlotStatus();
			return false;
		}
		
		if (stop) {
			return false;
		}
		
		if (!AutomationConfig.GetInstance().isNoASCMode()) {
			//get current slot
			int currSlotNo = getCurrentSlot();
			logger.debug("current slot no is :"+currSlotNo);
			if (currSlotNo == -1) {
				//failed to submit experiment for slot changer is not initialized
				NMRLog.error("Auto sample changer is not initialized!");
				expData.setStatus(IAutomationConstants.EXP_STATUS_ERROR);
				Date endTime = new Date();
				expData.setEndTime(endTime);
				AutoExpManager.getInstance().updateSlotStatus();
				return false;
			}
			else if(currSlotNo == -2) {
				//failed to get current slot no
				NMRLog.error("Failed to get current slot no!");
				expData.setStatus(IAutomationConstants.EXP_STATUS_ERROR);
				Date endTime = new Date();
				expData.setEndTime(endTime);
				AutoExpManager.getInstance().updateSlotStatus();
				return false;
			}
			
			if (stop) {
				return false;
			}
			
			//load sample
			if (currSlotNo != expData.getSlot()) {
				
				// A sample change first stops any temperature or spin still registered for the
				// previous sample, without waiting for a reply. If that request cannot be sent,
				// stop-all is requested.
				if (!stopTempOrSpinCtrl(false)) {
					logger.error("Failed to stop spin, stop all experiments!");
					setStopAllExpFlag(true);
					return false;
				}
				
				if (!sampleIn(expData.getSlot(),expData.getSolvent()))
				{
					logger.error("submit Sample In exp failed!");
					expData.setStatus(IAutomationConstants.EXP_STATUS_ERROR);
					Date endTime = new Date();
					expData.setEndTime(endTime);
					AutoExpManager.getInstance().updateSlotStatus();
					return false;
				}
			}
			
		}
		
		if (stop) {
			return false;
		}
		
     	// Start phase of the instrument flags. Only fields 0 and 1 are read here, and temperature
     	// wins when both are "true".
     	if (expData.isInstCtrl()) {
            String instCtrlFlags =  expData.getInstCtrlFlags();
            if (instCtrlFlags.isEmpty()) {
            	logger.error("TempSpin informations is invalid!");
            	NMRLog.error("TempSpin informations is invalid!");
            	expData.setStatus(IAutomationConstants.EXP_STATUS_ERROR);
				Date endTime = new Date();
				expData.setEndTime(endTime);
				AutoExpManager.getInstance().updateSlotStatus();
				return false;
			}
            if (!sendInstCtrlExp(true, instCtrlFlags, expData.getSlot())) {
				logger.error("Failed to submit tempspin experiment!");
				NMRLog.error("Failed to submit tempspin experiment!");
				expData.setStatus(IAutomationConstants.EXP_STATUS_ERROR);
				Date endTime = new Date();
				expData.setEndTime(endTime);
				AutoExpManager.getInstance().updateSlotStatus();
				return false;
			}
        }
     	
     	if (stop) {
			return false;
		}
     	
     	//do tuning experiment
		if(expData.isTune()) {
			
			// Tuning, shimming, lock, acquisition and instrument control each check a named
			// permission. A missing permission logs a note and fails the experiment.
			if (!UserPermissionsUtil.hasPermissions("Tuning Control")) {
                logger.warn(UserPermissionsUtil.getPermisLog());
                autoLog.warn("Permission required for Tuning Control");
                logger.warn("Permission required for Tuning Control");
                UILogs.warn("Permission required for Tuning Control");
				expData.setStatus(IAutomationConstants.EXP_STATUS_ERROR);
				Date endTime = new Date();
				expData.setEndTime(endTime);
				AutoExpManager.getInstance().updateSlotStatus();
				return false;
			}
			
			boolean isExecuteScript = false;
			// getExeScripAfter names the single step after which the experiment script runs:
			// "Tune", "Shim", "Lock", "Gain" or "Acquire". Only the matching step gets true.
			if(expData.getExeScripAfter().equals("Tune")) {
				isExecuteScript = true;
			}
			if (!this.submitAutoTuneExp(nmrFilePath, inFilePath,isExecuteScript,expData.getUser())) {
				logger.error("failed to submit auto tune!");
				expData.setStatus(IAutomationConstants.EXP_STATUS_ERROR);
				Date endTime = new Date();
				expData.setEndTime(endTime);
				AutoExpManager.getInstance().updateSlotStatus();
				return false;
			}
		}
		
		if (stop) {
			return false;
		}
		
		//do shim experiment
		if (expData.isShim()) {
			if (!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
                logger.warn(UserPermissionsUtil.getPermisLog());
                autoLog.warn("Permission required for Smart Shimming");
                logger.warn("Permission required for Smart Shimming");
                UILogs.warn("Permission required for Smart Shimming");
				expData.setStatus(IAutomationConstants.EXP_STATUS_ERROR);
				Date endTime = new Date();
				expData.setEndTime(endTime);
				AutoExpManager.getInstance().updateSlotStatus();
				return false;
			}
			
			boolean isExecuteScript = false;
			if (expData.getExeScripAfter().equals("Shim")) {
				isExecuteScript = true;
			}
			
			// The shim flags come from getAfterGradShimFlags; submitAutoShimExp describes their
			// layout.
			if (!this.submitAutoShimExp(expData.getSolvent(), expData.getAfterGradShimFlags(),isExecuteScript)) {
				logger.error("failed to submit auto shim!");
				expData.setStatus(IAutomationConstants.EXP_STATUS_ERROR);
				Date endTime = new Date();
				expData.setEndTime(endTime);
				AutoExpManager.getInstance().updateSlotStatus();
				return false;
			}
		}
		
		if (stop) {
			return false;
		}
		
		//do lock experiment
		if (expData.isLock()) {
			
			if (!UserPermissionsUtil.hasPermissions("Lock Control")) {
                logger.warn(UserPermissionsUtil.getPermisLog());
                autoLog.warn("Permission required for Lock Control");
                logger.warn("Permission required for Lock Control");
                UILogs.warn("Permission required for Lock Control");
				expData.setStatus(IAutomationConstants.EXP_STATUS_ERROR);
				Date endTime = new Date();
				expData.setEndTime(endTime);
				AutoExpManager.getInstance().updateSlotStatus();
				return false;
			}
			
			boolean isExecuteScript = false;
			if (expData.getExeScripAfter().equals("Lock")) {
				isExecuteScript = true;
			}
			
			if (!this.submitAutoLockExp(expData.getSolvent(), isExecuteScript)) {
				logger.error("failed to submit auto lock!");
				expData.setStatus(IAutomationConstants.EXP_STATUS_ERROR);
				Date endTime = new Date();
				expData.setEndTime(endTime);
				AutoExpManager.getInstance().updateSlotStatus();
				return false;
			}
		}
		
		if (stop) {
			return false;
		}
		
		//do gain experiment
		if (expData.isGain()) {
			
			boolean isExecuteScript = false;
			if (expData.getExeScripAfter().equals("Gain")) {
				isExecuteScript = true;
			}
			
			if (!this.submitAutoGainExp(nmrFilePath, inFilePath,isExecuteScript)) {
				logger.error("failed to submit auto gain!");
				expData.setStatus(IAutomationConstants.EXP_STATUS_ERROR);
				Date endTime = new Date();
				expData.setEndTime(endTime);
				AutoExpManager.getInstance().updateSlotStatus();
				return false;
			}
		}
		
		if (stop) {
			return false;
		}
		
		logger.info("submit auto exp "+nmrFilePath+" to expctrl programme");
		//do acquiring experiment
		boolean isExecuteScript = false;
		if (expData.getExeScripAfter().equals("Acquire")) {
			isExecuteScript = true;
		}
		if (!UserPermissionsUtil.hasPermissions("Acquiring")) {
            logger.warn(UserPermissionsUtil.getPermisLog());
            autoLog.warn("Permission required for Acquiring");
            logger.warn("Permission required for Acquiring");
            UILogs.warn("Permission required for Acquiring");
			expData.setStatus(IAutomationConstants.EXP_STATUS_ERROR);
			Date endTime = new Date();
			expData.setEndTime(endTime);
			AutoExpManager.getInstance().updateSlotStatus();
			return false;
		}
		
		// Acquisition goes to the sample's slot. Success only means the request was accepted;
		// run() then waits for the experiment to appear in the controller queue.
		if (!this.submitAcquireExp(nmrFilePath, inFilePath, isExecuteScript,expData.getSlot())) {
			logger.error("failed to submit acquiring experiment!");
			expData.setStatus(IAutomationConstants.EXP_STATUS_ERROR);
			Date endTime = new Date();
			expData.setEndTime(endTime);
			AutoExpManager.getInstance().updateSlotStatus();
			return false;
		}
		
		if (stop) {
			return false;
		}
		
            
		// After acquisition is queued, the same flags are sent with isStartOrStop false, which
		// reads only fields 5 and 6. When both are "false", nothing is sent and the call succeeds.
		if (expData.isInstCtrl()) {
            String instCtrlFlags =  expData.getInstCtrlFlags();
            if (instCtrlFlags.isEmpty()) {
				logger.error("instrument control information is invalid!");
				expData.setStatus(IAutomationConstants.EXP_STATUS_ERROR);
				Date endTime = new Date();
				expData.setEndTime(endTime);
				AutoExpManager.getInstance().updateSlotStatus();
				return false;
			}
            if (!sendInstCtrlExp(false, instCtrlFlags, expData.getSlot())) {
				logger.error("failed to submit instrument experiment!");
				expData.setStatus(IAutomationConstants.EXP_STATUS_ERROR);
				Date endTime = new Date();
				expData.setEndTime(endTime);
				AutoExpManager.getInstance().updateSlotStatus();
				return false;
			}
        }
		
		return true;
	}
	
	/**
	 * Sends a stop for each entry in the temperature/spin slot map, using the slot recorded there.
	 * In sendInstCtrlExp the "temp" flags parse as a temperature stop with target 25, wait 300 and
	 * stable time 40; the "spin" flags parse as a spin stop with target 0, wait 180 and stable
	 * time 40. An empty or null map succeeds at once, and any other key gives empty flags and
	 * fails.
	 */
	private boolean stopTempOrSpinCtrl(boolean isWaitResult) {
		
		Map<String, Integer> tempOrSpinSlotMap = AutoExpManager.getInstance().getTempAndSpinSlotMap();
		if (tempOrSpinSlotMap == null || tempOrSpinSlotMap.isEmpty()) {
			return true;
		}
		try {
			for (String tempOrSpin : tempOrSpinSlotMap.keySet()) {
				
				String instCtrlFlags = "";
				if (tempOrSpin.equals("temp")) {
					instCtrlFlags = "false|false|25|300|40|true|false";
				}else if (tempOrSpin.equals("spin")) {
					instCtrlFlags = "false|false|0|180|40|false|true";
				}

				if (!sendInstCtrlExp(false, instCtrlFlags, tempOrSpinSlotMap.get(tempOrSpin))) {
					logger.error("Failed to temp or spin .");
					return false;
				}
				
				// When waiting, each stop may take up to 180 seconds, as 1800 polls of 100 ms, for
				// message 21 to report. A missing or unsuccessful reply fails the whole stop.
				if (isWaitResult) {
					int waitTime = 180;	//seconds
					for(int i = 0;i < waitTime * 10;i++) {
						if (this.responsedTempOrSpin) {
							logger.info("response result temp or spin control");
							break;
						}
						Thread.sleep(100);
					}
					
					if(!this.tempOrSpinSuccessed) {
						logger.error("Failed to stop temp or spin ! tempOrSpinSuccessed :"+tempOrSpinSuccessed);
						return false;
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
		
		return true;
	}
	
	/**
	 * Clears both response flags, asks for system and queue status, then checks once per second.
	 * Replies that arrive 2.3 s after asking are seen at the third check, about 3 s in. With no
	 * replies it gives up after ten checks. A failed ask or a stop returns false.
	 */
	private boolean isResponsed()
	{
		synchronized (mutex) {
			isSysStatusResponsed = false;
			isDequeStatusResponsed = false;
		}
		
		if (askSysStatus() && askAutoDequeStatus()) {
			int timer = 0;
			while (true) {
				
				if ((timer++) >= MAX_ASK_WAIT_TIME) {
					return false;
				}
				
				if (stop) {
					return false;
				}

				try {
					sleep(1000);
				}catch (Exception e) {
					logger.error("failed to sleep"+e.getMessage());
				}
				
				if (isSysStatusResponsed && isDequeStatusResponsed) {
					logger.debug("dequeue and system status are responsed.");
					return true;
				}
			}
		}
		
		logger.error("Failed to ask system status or dequeue status.");
		return false;
	}
	
	/**
	 * Uses the values left by the last replies 1 and 112, not the status held by NmrGlobal.
	 */
	private boolean isDequeAndSysStatusAvailable() {
		
		if (isDequeStatusValid() && isSysStatusValid()) {
			logger.debug("dequeue and system status are available");
			return true;
		}
		
		return false;
	}
	
	private void checkExpCommandService()
	{
		// Without an OSGi context, the previous reference and service are left as they were.
		if (Activator.getOsgiContext() == null) {
			return;
		}
		// Each successful call acquires the service again, so callers pair every use with
		// ungetService(commandRef).
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCommand.class.getName());
		if (ref == null) {
			this.commandRef = null;
			this.expCommandService = null;
			return;
		}
		
		IExpCommand expService = (IExpCommand)Activator.getOsgiContext().getService(ref);
		if (expService == null) {
			this.commandRef = null;
			this.expCommandService = null;
			return;
		}
		
		this.commandRef = ref;
		this.expCommandService = expService;
	}
	
	private void checkExpCtrlService()
	{
		if (Activator.getOsgiContext() == null) {
			return;
		}
		// Same as checkExpCommandService, for the controller interface; callers release serviceRef
		// after use.
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			this.serviceRef = null;
			this.expCtrlService = null;
			return;
		}
		
		IExpCtrlInterf expService = (IExpCtrlInterf)Activator.getOsgiContext().getService(ref);
		if (expService == null) {
			this.serviceRef = null;
			this.expCtrlService = null;
			return;
		}
		
		this.serviceRef = ref;
		this.expCtrlService = expService;
	}
	
	/**
	 * Sends one cancel for all automation experiments. Completion arrives later as message 273,
	 * which run() waits for.
	 */
	public void cancelAllExp()
	{
		checkExpCtrlService();
		
		if (this.expCtrlService == null) {
			return;
		}
		
		if(!this.expCtrlService.cancelAutomationExperiment())
		{
			logger.error("failed to cancel all experiment");
		}
		Activator.getOsgiContext().ungetService(serviceRef);
	}
	
	/**
	 * Sends the removal for one experiment and returns. The result comes back as message 64:
	 * operation 1 deletes the experiment from AutoExpManager, and other operations make it
	 * editable.
	 */
	public void removeAutoExp(ExpData exp, int operation)
	{
		checkExpCtrlService();
		
		if (this.expCtrlService == null) {
			return;
		}
		String nmrFilePath = exp.getNmrFilePath();
		String inFilePath = exp.getPath();
		
		if(!this.expCtrlService.removeAutoExp(nmrFilePath, inFilePath, operation))
		{
			logger.error("failed to cancel experiment");
		}
		
		Activator.getOsgiContext().ungetService(serviceRef);
	}
	
	public void stopAutoThread()
	{
		this.stop = true;
	}


	
	public void stopAllExps()
	{
		this.setStopAllExpFlag(true);
	}
	
	/**
	 * ask expctrl for current slot no
	 * @return	true, successfully send message to expctrl
	 * 			false, failed to send message to expctrl
	 */
	private boolean askCurrentSlot()
	{
		// Only sends the query; the slot number arrives as message 54.
		checkExpCtrlService();
		
		if (this.expCtrlService == null) {
			return false;
		}
		
		if (!this.expCtrlService.getCurrentSlot()) {
			logger.error("failed ask current slot");
			return false;
		}
		
		Activator.getOsgiContext().ungetService(serviceRef);
		
		return true;
	}
	
	private boolean askSysStatus() 
	{
		checkExpCtrlService();
		
		if (this.expCtrlService == null) {
			return false;
		}
		
		// serviceRef is released before the result is checked, so it is released on both outcomes.
		boolean ok = this.expCtrlService.askSysStatus();
		Activator.getOsgiContext().ungetService(serviceRef);
		if (!ok) {
			logger.error("get system status failed!");
		}
		return ok;
	}
	
	private boolean askAutoDequeStatus()
	{
		checkExpCtrlService();
		
		if (this.expCtrlService == null) {
			return false;
		}
		
		if (!this.expCtrlService.askAutoDequeStatus()) {
			logger.error("ask deque status failed!");
			return false;
		}
		
		Activator.getOsgiContext().ungetService(serviceRef);
		
		return true;
	}

	/**
	 * get current slot
	 * @return	-1, the autosample changer is not initialized
	 * 			-2, failed ask slot changer for errors
	 * 			others, current slot has sample
	 */
	private int getCurrentSlot()
	{
		// Waits up to about 10 s for message 54. The flag is checked before each one-second sleep,
		// so a reply 1.5 s after the query is picked up at the third check, about 2 s in. A failed
		// ask or a timeout sets the flag true before returning -2, so a late reply is ignored. A
		// stop returns -2 without touching the flag.
		int currSlotNo = -2;
		
		synchronized (mutex) 
		{
			askSlotResponsed = false;
		}

		if (!askCurrentSlot()) {
			logger.error("failed to ask current slot no.");
			synchronized (mutex) {
				askSlotResponsed = true;
			}
			return currSlotNo;
		}
		
		//waiting for response
		int timer = 0;
		while (true) {
			if ((timer++) >= MAX_ASK_WAIT_TIME) {
				break;
			}
			
			logger.debug("wait slot no responsed timer :"+timer);
			
			if (stop) {
				return currSlotNo;
			}
			
			synchronized (mutex) 
			{
				if (askSlotResponsed) {
					currSlotNo = currSlotResponsed;
					logger.info("current slot no :"+currSlotNo);
					return currSlotNo;
				}
			}
			
			try {
				sleep(1000);
			}
			catch (Exception e) {
				//sleep error
				logger.error("failed to sleep"+e.getMessage());
				askSlotResponsed = true;
			}
		}
		
		synchronized (mutex) {
			askSlotResponsed = true;
		}
		
		return currSlotNo;
	}
	
	boolean isDequeStatusValid()
	{
		// Valid only with at most one experiment on the controller (0 or 1) and a nonzero mode; a
		// negative size is also rejected.
		if (dequeSize > 1 || dequeSize < 0) {
			return false;
		}
		
		if (dequeMode == 0) {
			return false;
		}
		
		return true;
	}
	
	
	boolean isSysStatusValid()
	{
		if (currSysStatus == 2 || 
				currSysStatus == 0) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Dispatches controller messages by id while holding mutex, so handling never overlaps the
	 * sections of run() that also lock mutex. Work that has to wait, such as FID sync, plate
	 * moves, ejection, scripts and cycling, is started on new threads that do not hold the lock.
	 */
	@Override
	public void handleHttpData(int info, Object data, Object minor) {
		
		synchronized (mutex) 
		{
			if (info == 54) {
				//the response of ask current slot changer status
				if (!askSlotResponsed) {
					// minor carries the slot number, and only the first reply after a query is
					// taken.
					currSlotResponsed = (int)minor;
					askSlotResponsed = true;
					logger.debug("responsed current slot no "+currSlotResponsed);
				} 
			}
			else if (info == 1) {
				//the response of ask system status
				this.isSysStatusResponsed = true;
				// data carries the status number as an int.
				this.currSysStatus = (int)data;
				logger.debug("responsed current system status " + SysStatus.getInstance().getStatusNameByNo(currSysStatus));
			}
			else if (info == 18) {
				// The mode is taken from every message 18. The list, estimates, statuses and saved
				// records are refreshed only in mode 1. dequeSize is not touched here, so the log
				// shows the last value from 112.
				this.dequeMode = AutoExpDequeUtil.getDequeRunningmode(data);
				logger.info("handle exp deque info , dequeMode = "+dequeMode);
				if (this.dequeMode == 1) {
					
					if (data == null) {
						logger.error("the data is null");
						return;
					}
					
					if (!(data instanceof List<?>)) {
						logger.error("The type of data is not List<?>!");
						return;
					}
					
					synchronized (this.mutex) 
					{
						this.expCtrlRunningDequeList = (List<ExpInfoParam>)data;
					}
					
					AutoExpTimeManager.getInstance().updateQueuedExpEstimateTime(data);
					
					updateExpStatus(data,false);
					AutoExpManager.getInstance().updateSlotStatus();
					AutoExpManager.getInstance().saveAutomationRecords();
					AutomationFileUtil.saveSetupFile();
				}
				logger.debug("responsed current dequeue size "+this.dequeSize+" dequeMode "+this.dequeMode);
			}
			else if (info == 112) {
				// Answer to askAutoDequeStatus: it replaces the controller list and sets the size
				// and mode that isDequeStatusValid uses.
				this.isDequeStatusResponsed = true;
				synchronized (this.mutex) 
				{
					this.expCtrlRunningDequeList = (List<ExpInfoParam>)data;
				}
				this.dequeSize = AutoExpDequeUtil.getQueuedExpSize(data);
				this.dequeMode = AutoExpDequeUtil.getDequeRunningmode(data);
				
				logger.debug("responsed current dequeue size "+this.dequeSize+" dequeMode "+this.dequeMode);
			}
			else if (info == 21){
				// Branches are tried in order: type 12 in mode 1 when finished, then type 14 or
				// type 15 in mode 1, then a halted acquisition, then a finished one. Any other
				// combination changes nothing.
				try {
					// data holds five strings: NMR path, in-file path, type, mode and finished
					// flag. minor holds the halt flag as text.
					String[] expInfos = (String[])data;
					String haltStr = (String)minor;
					String nmrFilePath = expInfos[0];
					String inFilePath = expInfos[1];
					String strExpType = expInfos[2];
					String strExpMode = expInfos[3];
					String strFinished = expInfos[4];
					boolean isFinished = Boolean.valueOf(strFinished).booleanValue();
					boolean isHalt = Boolean.valueOf(haltStr);
					int expType = Integer.parseInt(strExpType);
					int expMode = Integer.parseInt(strExpMode);
					Date endTime = new Date();

					autoLog.info(" handle expfinished, experiment:"+nmrFilePath+", isFinished:"+isFinished+", expType:"+expType+", expMode:"+expMode+", isHalt:"+isHalt);
					logger.info(" handle expfinished, experiment:"+nmrFilePath+", isFinished:"+isFinished+", expType:"+expType+", expMode:"+expMode+", isHalt:"+isHalt);
					// External loading mode. If an experiment is running with the sample in the
					// magnet, the inject and loading-done flags are cleared. If nothing is running
					// and no sample is in the magnet, the eject position is marked occupied and
					// setPlotRunning(true) is set. A worker then moves the plate to the start
					// position and requests an eject. In every case the message ends here.
					if(expType == 12 && expMode == 1 && isFinished) {
						boolean isPlaceAndTakeOutSampleMode = AutomationConfig.GetInstance().isExtLoadingSampleMode();
						boolean isExpRuning = AutomationUtil.isRunning();
						logger.info("isPlaceAndTakeOutSampleMode="+isPlaceAndTakeOutSampleMode+"is Running="+isExpRuning);
						if(isPlaceAndTakeOutSampleMode) {
							
							if(isExpRuning && SpectrometerStatus.getInstance().isSampleInMagnet()) {
								AutoExpManager.getInstance().setHasSampleInPositionOfInject(false);
								AutoExpManager.getInstance().setLoadingSampleDone(false);
								AutomationConfig.GetInstance().setPlotRunning(false);
					        }
							
                           if(!isExpRuning && !SpectrometerStatus.getInstance().isSampleInMagnet()) {
                        	   AutoExpManager.getInstance().setHasSampleInPositionOfEject(true);

                        	   AutomationConfig.GetInstance().setPlotRunning(true);
	                        	Thread newThread = new Thread(new Runnable() {
	   		    		        @Override
	   		    		        public void run() {
	   		    		        	 if(initAutosamplePosition()) {
	   		    		        		 requestEject();
	   		    		        		 
	   		    		        	}else {
	   		    		        		 logger.error("Failed to init autosample position!");
		   		    		       	 	 autoLog.error("Failed to init autosample position!");
		   		    		       		 NMRLog.error("Failed to init autosample position!");
	   		    		        	 }
	   		    		        }
	   		    		    });
	   		    		    
	   		    		    newThread.start();
                              return;
                         }
                           
						}
						
						return;
					}
					
					// Reply to a temperature or spin request. The finished flag becomes the
					// success value that stopTempOrSpinCtrl reads.
					if (expType == 14 || (expType == 15 && expMode == 1)) {
						
					     responsedTempOrSpin = true;
					     tempOrSpinSuccessed = isFinished; 
					     return;
					}
					
					// Looks up the experiment by both paths among statuses 2 and 10. When that
					// finds nothing, the list lookups below search status 0.
					ExpData expData = AutoExpManager.getInstance().searchExpByPathAndStatus(nmrFilePath, inFilePath, 2, 10);
					// Halted acquisition: the experiment is cancelled rather than failed and
					// recorded in history and accounting. It is still processed and uploaded
					// before the eject check.
					if (expType == 0 && expMode == 1 && !isFinished && isHalt) {
						logger.info("experiment is halted, start to do process.");
						autoLog.info("experiment is halted, start to do process.");
						if (expData == null) {
							logger.error("Can not get expData by path:"+nmrFilePath);
							autoLog.error("Can not get expData by path:"+nmrFilePath);
							List<ExpData> editableExps = AutoExpManager.getInstance().searchExpByPathAndStatus(nmrFilePath, inFilePath, 0);
							if (editableExps.isEmpty()) {
								autoLog.error("editableExps is empty...");
								logger.error("editableExps is empty...");
								NMRLog.error("Can not get expData by path:"+nmrFilePath);
								return;
							}
							
							if (editableExps.size() == 1) {
								expData = editableExps.get(0);
								return;
							}else {
								for (ExpData eData : editableExps) {
									if (eData.getStartTime() != null) {
										expData = eData;
										break;
									}
								}
								
								if (expData == null) { 
									logger.error("expData == null");
									NMRLog.error("Can not get expData by path:"+nmrFilePath);
									autoLog.error("Can not get expData by path:"+nmrFilePath);
									return;
								}
								return;
							}
						}
						
						expData.setError(false);
						expData.setEndTime(endTime);
						
						expData.setStatus(IAutomationConstants.EXP_STATUS_CANCELLED);
						AutoExpManager.getInstance().saveAutomationRecords();
						
						addExp2History(expData, expType,"The experiment has halted!");
						AutomationFileUtil.saveSetupHistoryFile(expData,"The experiment has been halted!");
						checkAndSaveAccountingRecord(expData);
						processAndUpload(expData);
						ejectWhenExpFinished();

						// Scheduled experiments are reordered and their data synced again once the
						// halted one has left.
						if (!SubmitDequeue.getInst().isEmpty() && SubmitDequeue.getInst().hasScheduledExps()) {
							SubmitDequeue.getInst().refreshExpDequeue();
							SubmitDequeue.getInst().updateExpDataSync(AutoExpTimeManager.getInstance());
						}
						
						return;
					}
					
					// Normal completion. When the lookup by status fails, a single status 0 match
					// is used; among several matches, the first one with a start time is used.
					if (isFinished && expType == 0 && expMode == 1) {
						
						if (expData == null) {
							logger.error("Can not get expData by path:"+nmrFilePath);
							autoLog.error("Can not get expData by path:"+nmrFilePath);
							List<ExpData> editableExps = AutoExpManager.getInstance().searchExpByPathAndStatus(nmrFilePath, inFilePath, 0);
							if (editableExps.isEmpty()) {
								logger.error("editableExps is empty...");
								NMRLog.error("Can not get expData by path:"+nmrFilePath);
								autoLog.error("Can not get expData by path:"+nmrFilePath);
								return;
							}
							
							if (editableExps.size() == 1) {
								expData = editableExps.get(0);
							}else {
								for (ExpData eData : editableExps) {
									if (eData.getStartTime() != null) {
										expData = eData;
										break;
									}
								}
								
								if (expData == null) { 
									logger.error("expData == null");
									NMRLog.error("Can not get expData by path:"+nmrFilePath);
									autoLog.error("Can not get expData by path:"+nmrFilePath);
									return;
								}
							}
							
						}
						
						expData.setStatus(IAutomationConstants.EXP_STATUS_DONE);
						logger.info("Success to set exp status for :"+expData.getNmrFilePath());
						autoLog.info("Success to set exp status for :"+expData.getNmrFilePath());
						expData.setError(false);
						
						expData.setEndTime(endTime);
						
						// checkAndSaveAccountingRecord below reads the start time, so a missing
						// one is set to the end time minus expTime seconds. With an expTime of
						// 600, the start is 10 minutes before the end.
						if (expData.getStartTime() == null) {
							expData.setStartTime(new Date(endTime.getTime()-expData.getExpTime()*1000));
						}
						
						if (expData.isPriority()) {
							expData.setPriority(false);
						}
						
						// Records and the setup file are saved before history and accounting, so
						// the done status is already stored if a later step throws.
						AutoExpManager.getInstance().saveAutomationRecords();
						logger.info("Success to save records of autmation.");
						autoLog.info("Success to save records of autmation.");
						AutomationFileUtil.saveSetupFile();
						logger.info("Success to save setup file of autmation.");
						autoLog.info("Success to save setup file of autmation.");
						
						AutoExpManager.getInstance().updateSlotStatus();
						addExp2History(expData, expType,"successful");
						AutomationFileUtil.saveSetupHistoryFile(expData,"successful");
						checkAndSaveAccountingRecord(expData);
						
						if (!SubmitDequeue.getInst().isEmpty() && SubmitDequeue.getInst().hasScheduledExps()) {
							SubmitDequeue.getInst().refreshExpDequeue();
						}
						
						// If this experiment's FID still has to be synced, it is taken off the
						// pending list and synced first, and processing waits for the sync result
						// on a worker thread. Otherwise it is processed at once. On Windows with
						// data encryption set to "1", the file permissions are then set to the
						// user's group.
						boolean isExistPendingSyncExpList = false;
						List<ExpData> pendingSyncFidExps = AutoExpManager.getInstance().getPendingSyncFidExpList();
						if (pendingSyncFidExps != null && !pendingSyncFidExps.isEmpty()) {
							for (ExpData eData : pendingSyncFidExps) {
								if (eData.getNmrFilePath().equals(expData.getNmrFilePath())) {
									isExistPendingSyncExpList = true;
									break;
								}
							}
						}
						
						if(isExistPendingSyncExpList) {
							pendingSyncFidExps.remove(expData);
							isResponsed4SyncFid = false;
							syncedNmrPath = "";
							isSyncSuccessed = false;
							logger.info("Start synchronizing experimental data.('"+nmrFilePath+"'))");
							autoLog.info("Start synchronizing experimental data.('"+nmrFilePath+"'))");
							AutoExpManager.getInstance().syncFidData(nmrFilePath);
							
							// The wait of up to 20 s runs on its own thread, because this method
							// holds mutex. After a successful sync the experiment is looked up
							// again with status 11 and processed; a failed sync is only logged.
							Thread syncFidThread = new Thread(new Runnable() {
								@Override
								public void run(){
									boolean isCurrExpResponse4SyncFid = waitExpSyncResult(nmrFilePath);
									if (isCurrExpResponse4SyncFid && isSyncSuccessed) {
									   isResponsed4SyncFid = false;
									   syncedNmrPath = "";
									   isSyncSuccessed = false;
									   
									   logger.info("Data synchronization successed!('"+nmrFilePath+"'))");
									   autoLog.info("Data synchronization successed!('"+nmrFilePath+"'))");
									   
									   List<ExpData> editableExps = AutoExpManager.getInstance().searchExpByPathAndStatus(nmrFilePath, inFilePath, 11);
									   if (editableExps.isEmpty()) {
										   return;
										   }
									   ExpData expData = editableExps.get(0);
									   processAndUpload(expData);
									  
								}else {
									logger.error("Data synchronization failed.('"+nmrFilePath+"'))");
								}
							}
						});
                            syncFidThread.start();
							
						}else {
							
							processAndUpload(expData);
							
							if (UserUtils.isWindowsOS() && AutomationConfig.GetInstance().getEnableDataEncry().equals("1")) {
								
								UserGroup userGroup = UserUtils.getUserGroupByGroupId(expData.getUserGroupId());
								if (userGroup != null) {
									logger.info("change file ("+nmrFilePath+") permissions, owner:"+userGroup.getGroupName());
									FileOperator.changeFilePermissions(nmrFilePath,userGroup.getGroupName());
								}
							}
								   
							
						}
						
                        ejectWhenExpFinished();
                        // Cycling starts again only when AutoExpCycler reports that the queue is
                        // finished.
                        if (AutomationConfig.GetInstance().isCycleExperiment()) {
							
                        	AutoExpCycler autoExpCycler = new AutoExpCycler();
    						if (autoExpCycler.isExpDequeFinished()) {
    							autoExpCycler.CycleSubmitExp();
    						}else {
    							logger.info("Experiment deque is not finished! Do not start cycle submit.");
    							autoLog.info("Experiment deque is not finished! Do not start cycle submit.");
    						}
						}
                        

						
					}
					
				} catch (Exception e) {
					logger.error(e.getMessage());
					logger.error("Failed to handle experiment finished.");
					autoLog.error("Failed to handle experiment finished.");
				}
				
			}
			else if (info == 56) {
				try {
				 	// data holds four strings: NMR path, in-file path, failed step type and
				 	// remark.
				 	String []expInfos = (String[])data;
				 	String nmrFilePath = expInfos[0];
				 	String inFilePath = expInfos[1];
				 	String failedExpType = expInfos[2];
				 	String remark = expInfos[3];
					
				 	int expType = Integer.valueOf(failedExpType);
				 	NMRLog.error(String.format(Messages.AutomationLogInfo_automationfailed, failedExpType, remark));
				 	logger.error(String.format(Messages.AutomationLogInfo_automationfailed, failedExpType, remark));
				 	autoLog.error(String.format(Messages.AutomationLogInfo_automationfailed, failedExpType, remark));
				 	
				 	ExpData expData = AutoExpManager.getInstance().searchExpByPathAndStatus(nmrFilePath, inFilePath, 2, 10);
				 	if (expData != null) {
						
					 	expData.setStatus(IAutomationConstants.EXP_STATUS_ERROR);
						Date endTime = new Date();
						
						// A failure of type 12 gets its start time set to the end time, so
						// accounting sees a zero-length run rather than a missing start.
						if (failedExpType.equals(String.valueOf(12))) {
							expData.setStartTime(endTime);
						}
						
						expData.setEndTime(endTime);
						
						if (expData.isPriority()) {
							expData.setPriority(false);
						}
						
						boolean isResubmit = false;
						// Outside GxP mode with resubmission enabled, the error flag toggles so
						// that an experiment is retried once. The first failure sets the flag and
						// resubmits; a second failure clears it and does not. The flag is also
						// cleared when an experiment finishes, halts or is taken back in
						// stopMyselfExps.
						if (!NmrGlobal.getInstance().isGxPMode() && AutomationConfig.GetInstance().isUseResubmitAfterExpFailed()) {
							if (expData.isError()) {
								expData.setError(false);
							}
							else {
								expData.setError(true);
								isResubmit = true;
								remark += ", will be resubmitted.";
							}
						}
						
						addExp2History(expData, expType,remark);
						AutoExpManager.getInstance().saveAutomationRecords();
						checkAndSaveAccountingRecord(expData);
						
						if (!isResubmit) {
							
							// Option set 6 takes the failed exp just saved to history and
							// recomputes the options of every queued exp. Failed types 6 and 12
							// recompute STM; types 7, 8, 11 and 4 recompute lock/shim; 9 and 10
							// only trigger the time update. calTime on the new head keeps run()
							// from submitting it meanwhile.
							if (SubmitDequeue.getInst().getDequeueSize() > 0) {
								if (expType == 6 || expType == 12
										|| expType == 7 || expType == 8
										|| expType == 9 || expType == 10
										|| expType == 11 || expType == 4
										) {
									ExpData headExp = SubmitDequeue.getInst().getExpDataByIndex(0);
									headExp.setCalTime(true);
									
									if(expType == 6 || expType == 12) {
										ExpDefaultOptionUtil.setDefaultSTM(expData,6);
									}
									
									if (expType == 7 || expType == 8
											|| expType == 11 || expType == 4) {
                                        ExpDefaultOptionUtil.setLockShim(expData,6);
								    }
									
									SubmitDequeue.getInst().updateExpDataSync(AutoExpTimeManager.getInstance());
									headExp.setCalTime(false);
								}
							}
							
							// The cycle submission runs on a worker thread after one second; the
							// handler does not wait for it.
							if (AutomationConfig.GetInstance().isCycleExperiment()) {
								
								AutoExpCycler autoExpCycler = new AutoExpCycler();
								if (autoExpCycler.isExpDequeFinished()) {
									
									Thread cycleThread = new Thread(new Runnable() {
										
										@Override
										public void run() {
											try {
												sleep(1000);
												autoExpCycler.CycleSubmitExp();
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									});
									
									cycleThread.start();
									
								}else {
									logger.info("Experiment deque is not finished! Do not start cycle submit.");
									autoLog.info("Experiment deque is not finished! Do not start cycle submit.");
								}
							}
							
							// The setup and history files and the slot status are updated here
							// only when no resubmission follows.
							AutomationFileUtil.saveSetupFile();
							AutomationFileUtil.saveSetupHistoryFile(expData,remark);
							AutoExpManager.getInstance().updateSlotStatus();
						}
						
						if (!SubmitDequeue.getInst().isEmpty() && SubmitDequeue.getInst().hasScheduledExps()) {
							SubmitDequeue.getInst().refreshExpDequeue();
							SubmitDequeue.getInst().updateExpDataSync(AutoExpTimeManager.getInstance());
						}
						
						if (isResubmit) {
							logger.warn("The experiment ("+expData.getNmrFilePath()+") failed and will be submitted again!");
							NMRLog.warn("The experiment("+expData.getNmrFilePath()+") failed and will be submitted again!");
							autoLog.warn("The experiment("+expData.getNmrFilePath()+") failed and will be submitted again!");
												
							// Before resubmission, tune, shim and lock are turned back on unless
							// the matching default setting is "2".
							if (!AutomationConfig.GetInstance().getDefaultStm().equals("2")) {
								expData.setTune(true);
							}
							
							if (!AutomationConfig.GetInstance().getDefaultAutoShim().equals("2")) {
								expData.setShim(true);
							}
							
							if (!AutomationConfig.GetInstance().getDefaultAutoLock().equals("2")) {
								expData.setLock(true);
							}
							
							// The retry goes back into the local queue and, if addExpData accepts
							// it, is passed to takeSuperPriority.
							if (SubmitDequeue.getInst().addExpData(expData)) {
								List<ExpData> priorityExps = new ArrayList<>();
								priorityExps.add(expData);
								SubmitDequeue.getInst().takeSuperPriority(priorityExps);
							}
						}
						
						// When a retry was added, the local queue is not empty, so
						// ejectWhenExpFinished does nothing.
						ejectWhenExpFinished();
						
						if (AutomationUtil.isGxpUser(expData.getUser())) {
							Map<String, Object> expInfoMap = new HashMap<>();
							expInfoMap.put("expcode", expData.getCode());
							expInfoMap.put("errorInfo", remark);
							WebServerUtil.sendData2WebServer(WebServerConstants.SERVER_NAME_GXP, WebServerConstants.SEND_URL_ERRORMSG, expInfoMap);
						}
						
					}else {
						
						logger.error("Failed to get expdata, nmrfilepath :"+nmrFilePath+", infilepath"+inFilePath);
						autoLog.error("Failed to get expdata, nmrfilepath :"+nmrFilePath+", infilepath"+inFilePath);
					}
				 	
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(e.getMessage());
					logger.error("Failed to handle error msg of automatic experiment.");
					autoLog.error("Failed to handle error msg of automatic experiment.");
				}
			}
			else if (info == 14) {
				
				if (data == null) {
					logger.error("auto sample information data is null");
					autoLog.error("auto sample information data is null");
					return;
				}
				
				AutoSampleInfoParam autoSampleInfo = (AutoSampleInfoParam)data;
				logger.debug("auto sample info:"+autoSampleInfo.operation+", "+autoSampleInfo.sampleNo+", "+autoSampleInfo.sectionNo+", "+autoSampleInfo.errorNo);
				autoLog.debug("auto sample info:"+autoSampleInfo.operation+", "+autoSampleInfo.sampleNo+", "+autoSampleInfo.sectionNo+", "+autoSampleInfo.errorNo);
				// When minor is an Integer it is the experiment mode, and reports in mode 0 are
				// ignored.
				if (minor != null && minor instanceof Integer) {
					int expMode = (int)minor;
					if (expMode == 0) {
						logger.debug("Error from sample info is normal mode.");
						autoLog.debug("Error from sample info is normal mode.");
						return;
					}
				}
				
				// Operation 3 with an error other than 0 or 13 stops all automation if anything is
				// running, queued on the controller or waiting locally. Error 13 only updates
				// slots and may restart cycling after 3 seconds. Operation 4 stops all under the
				// same condition whatever the error.
				if (autoSampleInfo.operation == 3) {

					if (autoSampleInfo.errorNo != 13 && autoSampleInfo.errorNo != 0) 
					{
						
						ExpData runExp = AutoExpManager.getInstance().getRunningExp();
						if (runExp != null) {
							stopAllExps();
							return;
						}
						
						List<ExpData> queueList = AutoExpManager.getInstance().getQueuedExpList();
						if (!queueList.isEmpty()) {
							stopAllExps();
							return;
						}
						
						List<ExpData> submittedList = AutoExpManager.getInstance().getExpDequeueList();
						if (!submittedList.isEmpty()) {
							stopAllExps();
							return;
						}
					}
					else if (autoSampleInfo.errorNo == 13) {
						AutoExpManager.getInstance().updateSlotStatus();
						
						// Cycling here also needs minor to be an Integer, which after the check
						// above means a nonzero mode.
						if (minor != null && minor instanceof Integer && AutomationConfig.GetInstance().isCycleExperiment()) {
							
							AutoExpCycler autoExpCycler = new AutoExpCycler();
							if (autoExpCycler.isExpDequeFinished()) {
								
								Thread cycleThread = new Thread(new Runnable() {
									
									@Override
									public void run() {
										try {
											sleep(3000);
											autoExpCycler.CycleSubmitExp();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								});
								
								cycleThread.start();
								
							}else {
								logger.info("Experiment deque is not finished! Do not start cycle submit.");
								autoLog.info("Experiment deque is not finished! Do not start cycle submit.");
							}
						}
					}
					
					if (autoSampleInfo.errorNo == 13) {
						logger.debug("no sample in slot "+autoSampleInfo.sampleNo);
						autoLog.debug("no sample in slot "+autoSampleInfo.sampleNo);
					}
				}
				else if (autoSampleInfo.operation == 4) {
					
					ExpData runExp = AutoExpManager.getInstance().getRunningExp();
					if (runExp != null) {
						stopAllExps();
						return;
					}
					
					List<ExpData> queueList = AutoExpManager.getInstance().getQueuedExpList();
					if (!queueList.isEmpty()) {
						stopAllExps();
						return;
					}
					
					List<ExpData> submittedList = AutoExpManager.getInstance().getExpDequeueList();
					if (!submittedList.isEmpty()) {
						stopAllExps();
						return;
					}
				}
			}
			else if (info == 64) {
				
				logger.debug("remove exp from deque result");
				autoLog.debug("remove exp from deque result");
				// Both payloads are type-checked before the casts; a mismatch is logged and the
				// message is dropped.
				if(!(data instanceof ExpInfoParam) )
				{
					logger.error("invalid data type "+data.getClass().getName());
					autoLog.error("invalid data type "+data.getClass().getName());
					return;
				}
				
				if(!(minor instanceof RemoveAutoExpResultParam))
				{
					logger.error("invalid data type "+data.getClass().getName());
					autoLog.error("invalid data type "+data.getClass().getName());
					return;
				}
				
				ExpInfoParam expInfo = (ExpInfoParam)data;
				RemoveAutoExpResultParam resultParam = (RemoveAutoExpResultParam)minor;
				
				String nmrFilePath = expInfo.nmrFilePath;
				String inFilePath = expInfo.inFilePath;
				int operation = resultParam.getOperation();
				int result = resultParam.getResult();
				String msg = resultParam.getMsg();
				
				ExpData expData = AutoExpManager.getInstance().searchExpByPath(nmrFilePath, inFilePath);
				logger.info("remove result :"+result);
				autoLog.info("remove result :"+result);
				if (expData != null) 
				{
					logger.info("remove exp from deque result : "+result+", nmr:"+expData.getNmrFilePath());
					autoLog.info("remove exp from deque result : "+result+", nmr:"+expData.getNmrFilePath());
					// Result 2 passes the message to the error listener and leaves the experiment
					// as it is. Other results apply the operation: 1 removes the experiment from
					// AutoExpManager, and any other value makes it editable and drops its
					// priority.
					if (result != 2) {
						
						if (operation == 1) {
							AutoExpManager.getInstance().removeExp(expData);
						}else {
							expData.setStatus(IAutomationConstants.EXP_STATUS_EDITABLE);
							if (expData.isPriority()) {
								expData.setPriority(false);
							}
						}
						AutoExpManager.getInstance().saveAutomationRecords();
						
						logger.debug("operate :"+operation+", stop list size :"+this.stopExpList.size()+"remove exp:"+expData.getNmrFilePath()+" exp status:"+expData.getStartDateString());
						autoLog.debug("operate :"+operation+", stop list size :"+this.stopExpList.size()+"remove exp:"+expData.getNmrFilePath()+" exp status:"+expData.getStartDateString());
						// The stopExpList entry is matched by NMR path and the first match leaves;
						// once the list is empty, the completion message is logged.
						for (ExpData stopExp : stopExpList) {
							if (stopExp.getNmrFilePath().equals(expData.getNmrFilePath())) {
								synchronized (mutex) {
									stopExpList.remove(stopExp);
								}
								break;
							}
						}
						
						if (stopExpList.isEmpty()) {
							logger.info("The experiment has been stopped or deleted!");
							autoLog.info("The experiment has been stopped or deleted!");
							NMRLog.info(Messages.SubmitExpThread_Stop_del_exp_finished);
						}
						
					}
					else {
						
						if(listener != null) {
							listener.handleAutomationError(msg);
						}
					}
				}else {
					// An experiment that is no longer listed still clears its stopExpList entry,
					// so the completion message can still appear.
					logger.error("Cannot find experiment in experiment list");
					autoLog.error("Cannot find experiment in experiment list");
					NMRLog.debug("Cannot find experiment in experiment list.");
					for (ExpData stopExp : stopExpList) {
						if (stopExp.getNmrFilePath().equals(nmrFilePath)) {
							synchronized (mutex) {
								stopExpList.remove(stopExp);
							}
							break;
						}
					}
					
					if (stopExpList.isEmpty()) {
						logger.info("The experiment has been stopped or deleted!");
						autoLog.info("The experiment has been stopped or deleted!");
						NMRLog.info(Messages.SubmitExpThread_Stop_del_exp_finished);
					}
					return;
				} 
			}
			else if (info == 119) {
				logger.debug("hand execute script info :"+info);
				autoLog.debug("hand execute script info :"+info);
				// data carries the NMR path, or the sentinel compared below, which selects the
				// running experiment.
				String nmrFilePath = String.valueOf(data);
				ExpData expData = null;
				if (nmrFilePath.equals("????")) {
					expData = AutomationUtil.getRunningExp();
				}else {
					expData = AutoExpManager.getInstance().searchExpByPath(nmrFilePath, "");
				}
				
				if (expData == null) {
					logger.error("Failed to get Experiment Data");
					autoLog.error("Failed to get Experiment Data");
					sendWaitDone(false,nmrFilePath);
					return;
				}
				
				// Fails only when both script and target are empty. An empty script with a target
				// runs just the appended call.
				if (expData.getScript().isEmpty() && expData.getTarget().isEmpty()) {
					logger.error("Failed to get script and target path.");
					autoLog.error("Failed to get script and target path.");
					sendWaitDone(false,nmrFilePath);
					return;
				}
				StringBuffer str = new StringBuffer();
				String script = expData.getScript();
				String targetPath = expData.getTarget();

				// For a named experiment, the script gets a call to optfrqoandsw with both paths
				// escaped for single-quoted Python strings. The sentinel case runs the script
				// unchanged.
				if (!nmrFilePath.equals("????")) {
					script = script + "\noptfrqoandsw('"
							+ escapePyString(nmrFilePath) + "','" + escapePyString(targetPath) + "')";
					logger.info("script:"+script);
				}

				str.append(script);
				// The script runs on its own thread, and the result goes back through
				// sendWaitDone. If the script engine is already busy, nothing runs and false is
				// reported.
				Thread thread = new Thread(new Runnable() {
					@Override
				    public void run() {
						AutoExpManager.setScriptStop(false);
						logger.info("start executeSync script:" + str.toString());
						autoLog.info("start executeSync script:" + str.toString());
						Object object = null;
						if(!Py4jUtil.isRunning()) {
						    object = Py4jUtil.execSync(str.toString());
						}else {
							autoLog.warn("The script engine is executing scripts!");
							NMRLog.warn("The script engine is executing scripts!");
						}

						logger.info("Finished execute script....");
						autoLog.info("Finished execute script....");
						if (object == null || object.toString().equals("false")) {
							logger.error("object == null or object equals 'false'!");
							autoLog.error("object == null or object equals 'false'!");
							sendWaitDone(false,nmrFilePath);
							NMRLog.error("Automation experiment script execution failed!");
						} else {
							sendWaitDone(true,nmrFilePath);
							NMRLog.info("Automation experiment script executed successfully!");
							autoLog.info("Automation experiment script executed successfully!");
						}
					}
				});
				thread.start();
			}
			else if (info == 153) {
				logger.info("handle submit auto exp failed");
				autoLog.info("handle submit auto exp failed");
				// The post-submit wait in run() reads and clears this flag, and run() also clears
				// it before each submission.
				if(!this.isExpSubmitFailed) {
					this.isExpSubmitFailed = true;
				}

			}
			else if (info == 273) {
				logger.info("handle result of stop all auto exps finished.");
				autoLog.info("handle result of stop all auto exps finished.");
				String stopFinished = String.valueOf(data);
				// Boolean.valueOf gives true only for "true" in any letter case; any other payload
				// leaves the stop unconfirmed.
				this.isAutoStopFinished = Boolean.valueOf(stopFinished);
			}
			else if(info == 322) {
				logger.info("handle result of control plate to slot.");
				autoLog.info("handle result of control plate to slot.");
				// Read by initAutosamplePosition and ejectLoadingSampleMode, which clear the flag
				// before they move the plate.
				AutoExpManager.getInstance().setControlPlate2SlotFinished(true);
			}
		}
	}
	
	/**
	 * Writes one accounting record when accounting is set to "1" and needAccounting agrees for
	 * this experiment. Both the start and end times must be set. The duration is (end - start) /
	 * 1000 seconds, so a 90-minute run passes 5400 to changeSecond2String. The charge comes from
	 * calPayMoney using the day and night prices and the start and end strings.
	 */
	private void checkAndSaveAccountingRecord(ExpData expData) {
		//check and save accounting record
		if (AutomationConfig.GetInstance().getEnableAccount().equals("1")) {
			AccountConfig accountConfig = new AccountConfig();
			boolean needAccounting = AutomationDBUtil.needAccounting(expData,accountConfig);
			if (needAccounting) {
				UserGroup userGroup = UserUtils.getUserGroupByGroupId(expData.getUserGroupId());
				AccountingRecord accountingRecord = new AccountingRecord();
				accountingRecord.setUserName(expData.getUser());
				User expUser = AutomationDBUtil.getUserByName(expData.getUser());
				// A user missing from the database gives an empty real name, and a missing group
				// gives an empty group name.
				String realName = "";
				if (expUser != null) {
					realName = expUser.getRealName();
				}
				accountingRecord.setRealName(realName);
				accountingRecord.setGroupName((userGroup == null ? "" : userGroup.getGroupName()));
				accountingRecord.setExperiment(expData.getExperiment());
				accountingRecord.setNmrpath(expData.getNmrFilePath());
				accountingRecord.setStartTime(expData.getStartDateString());
				accountingRecord.setEndTime(expData.getEndDateString());
				accountingRecord.setDayPrice(accountConfig.getDayPrice());
				accountingRecord.setNightPrice(accountConfig.getNightPrice());
				accountingRecord.setCreateTime(expData.getEndDateString());
				accountingRecord.setIsPayment("0");
				accountingRecord.setPayTime("");
				accountingRecord.setIsRemove("0");
				accountingRecord.setRemoveTime("");
				accountingRecord.setSlotNo(String.valueOf(expData.getSlot()));
				accountingRecord.setExpTimes(AutomationUtil.changeSecond2String((expData.getEndTime().getTime() - expData.getStartTime().getTime()) / 1000));
				
				//calculate pay money
				String dayPrice = accountingRecord.getDayPrice();
				String nightPrice = accountingRecord.getNightPrice();
				String expStart = accountingRecord.getStartTime();
				String expEnd = accountingRecord.getEndTime();
				
				double payMoney = AutomationUtil.calPayMoney(dayPrice,nightPrice,expStart,expEnd);
				accountingRecord.setCharge(String.valueOf(payMoney));
				AutomationDBUtil.saveAccountingRecords(accountingRecord);
			}
		}
	}


	/**
	 * Starts a worker that runs data processing, public scripts, FTP uploads, the web server send
	 * and mail, in that order. A processing failure ends the worker before any upload or mail, and
	 * posts an error for GxP users.
	 */
	private void processAndUpload(ExpData expData) {
		Thread processAndUpload = new Thread(new Runnable() {
			@Override
			public void run() {
				
				logger.debug("start to automation data process!");
				autoLog.debug("start to automation data process!");
				if (!processExpData(expData)) 
				{
					logger.error("Failed to do data process!");
					
					if (AutomationUtil.isGxpUser(expData.getUser())) {
						Map<String, Object> expInfoMap = new HashMap<>();
						expInfoMap.put("expcode", expData.getCode());
						expInfoMap.put("errorInfo", "Data processing failed!");
						WebServerUtil.sendData2WebServer(WebServerConstants.SERVER_NAME_GXP, WebServerConstants.SEND_URL_ERRORMSG, expInfoMap);
					}
					return;
				}
				logger.debug("finished automation data process!");
				autoLog.debug("finished automation data process!");
				
				//execute public scripts
				executePublicScript(expData);
				
				//start upload nmr file
				User user = AutomationDBUtil.getUserByName(expData.getUser());
				// FTP uploads are queued only when FTP is in use for "Automation".
				if(FTP4JUIManager.getInstance().useFTP("Automation")) {
					
					String userPath = "";
					String filePath = expData.getNmrFilePath().replaceAll("\\\\", "/");
					if (user != null) {
						userPath = user.getDataDir();
					}
					// The remote directory is the part between the user's data directory and the
					// file name. With data directory "/data/user1" and file
					// "/data/user1/proj/exp.nmr" it is "/proj". That lacks the user segment, so it
					// becomes "/user1/proj".
					String dir = filePath.substring(userPath.length(), filePath.indexOf(new File(expData.getNmrFilePath()).getName())-1);
					if(!dir.contains("/"+expData.getUser())) {
					    dir = "/"+expData.getUser()+dir;
					}
					
					if (AutomationConfig.GetInstance().isUploadNMRFile()) {
						logger.debug("start to upload nmr file:"+expData.getNmrFilePath()+" to "+dir+".");
						autoLog.debug("start to upload nmr file:"+expData.getNmrFilePath()+" to "+ dir+".");
						uploadData(new File(expData.getNmrFilePath()), dir);
						logger.debug(" upload nmr file:"+expData.getNmrFilePath()+" to "+ dir + " finished." );
						autoLog.debug(" upload nmr file:"+expData.getNmrFilePath()+" to "+ dir + " finished." );
					}
					
					//start upload varian data
					if (AutomationConfig.GetInstance().isUploadVarianFile()) {
						if (AutomationConfig.GetInstance().isConvert2VarianData()) {
							
							String saveDir = AutomationConfig.GetInstance().getConvertVarianDataDir(expData.getNmrFilePath(), expData.getPath(),expData.getUser());
							// Format 1 output sits at the converted path with ".nmr" replaced by
							// ".fid", and it is uploaded only if it exists.
							if (saveDir.endsWith(".nmr")) {
								saveDir = saveDir.replace(".nmr", ".fid");
							}
							logger.debug("automation data format 1 path:"+saveDir);
							autoLog.debug("automation data format 1 path:"+saveDir);
							File savefile = new File(saveDir);
							if (savefile.exists()) {
								logger.debug("start upload varian data format 1 path "+saveDir+" to "+dir);
								autoLog.debug("start upload varian data format 1 path "+saveDir+" to "+dir); 
								uploadData(savefile, dir);
								logger.debug("finished upload data format 1 path "+saveDir+" to "+dir);
								autoLog.debug("finished upload data format 1 path "+saveDir+" to "+dir); 
							}else {
								logger.debug("file path " + saveDir + " not exist.");
								autoLog.debug("file path " + saveDir + " not exist.");
							}
							
						}
					}
					
					//start upload bruker data
					if (AutomationConfig.GetInstance().isUploadBrukerFile()) {
						if (AutomationConfig.GetInstance().isConvert2BrukerData()) {
						
							String saveDir = AutomationConfig.GetInstance().getConvertBrukerDataDir(expData.getNmrFilePath(), expData.getPath(),expData.getUser());
							// Format 2 output is a directory named after the expno without ".nmr".
							// The expno must contain ".nmr", or substring throws and ends the
							// worker.
							String filename = expData.getExpno().substring(0,expData.getExpno().lastIndexOf(".nmr"));
							saveDir = saveDir + "/" + filename;
							logger.debug("automation data format 2 path:"+saveDir);
							autoLog.debug("automation data format 2 path:"+saveDir);
							File savefile = new File(saveDir);
							if (savefile.exists()) {
								logger.debug("start upload data format 2 path "+saveDir+" to "+dir);
								autoLog.debug("start upload data format 2 path "+saveDir+" to "+dir);
								uploadData(savefile, dir);
								logger.debug("finished upload data format 2 path "+saveDir+" to "+dir);
								autoLog.debug("finished upload data format 2 path "+saveDir+" to "+dir); 
							}else {
								logger.debug("file path " + saveDir + " not exist, cant't convert data format 2.");
								autoLog.debug("file path " + saveDir + " not exist, cant't convert data format 2.");
							}
							
						}
					}
					
					//start upload image or pdf report
					File parentFile = new File(expData.getNmrFilePath()).getParentFile();
					// Report files beside the NMR file that share the expno's base name are
					// uploaded too.
					if (parentFile != null) {
						Map<String, List<File>> fileMap = AutomationFileUtil.findSameBaseFiles(parentFile.getAbsolutePath());
						
						String expName = expData.getExpno().replace(".nmr", "");
						for (String fileName : fileMap.keySet()) {
							if (fileName.equals(expName)) {
								List<File> fileList = fileMap.get(fileName);
								for (File file : fileList) {
									uploadData(file, dir);
								}
							}
						}
					}
				
				}
				
				sendNMRFile2Server(expData);
				
				if (AutomationConfig.GetInstance().isEnableMail()) {
					
					String fromAccount = AutomationConfig.GetInstance().getSenderMail();
					String fromAccountPwd = AutomationConfig.GetInstance().getSenderMailPwd();
					// Mail needs a user with an email address and a non-empty sender account and
					// password. A missing NMR file or converted file ends the worker and stops the
					// remaining mails.
					if (user == null || user.getEmail().isEmpty()) {
						logger.error("Failed to get user info or user's email is empty!");
						return;
					}
					
					String toAccount = user.getEmail();
					String host = AutomationConfig.GetInstance().getMailHost();
					String protocol = AutomationConfig.GetInstance().getMailProtocol();
					
					logger.info("fromAccount :"+fromAccount+" toAccount:"+toAccount+" host:"+host+" protocol :"+protocol);
					autoLog.info("fromAccount :"+fromAccount+" toAccount:"+toAccount);
					if (!fromAccount.isEmpty() && !fromAccountPwd.isEmpty() && !toAccount.isEmpty()) {
						
						String dataPath = "";
						String subject = "";
						
						//send the nmr file
						if (AutomationConfig.GetInstance().isSendSSJ()) {
							dataPath = expData.getNmrFilePath();
							subject = dataPath;
							
							File nmrFile = new File(dataPath);
			                if (!nmrFile.exists()) {
								autoLog.error("Failed to find nmr file:"+dataPath);
								logger.error("Failed to find nmr file:"+dataPath);
								return;
							}
			                
							// The archive goes next to the NMR file: "exp.nmr" is zipped to
							// "exp.zip", which sendMail deletes after a successful send.
							if (dataPath.endsWith(".nmr")) {
								dataPath = dataPath.replace(".nmr", ".zip");
							}
							String zipFile = dataPath;
							ZipUtils.zipCompress(zipFile, nmrFile);
							sendMail(fromAccount, fromAccountPwd, toAccount, subject, dataPath, host, protocol);
						}
						
						if (AutomationConfig.GetInstance().isSendData1() && AutomationConfig.GetInstance().isConvert2VarianData()) {
                           
							dataPath = AutomationConfig.GetInstance().getConvertVarianDataDir(expData.getNmrFilePath(), expData.getPath(),expData.getUser());
							if (dataPath.endsWith(".nmr")) {
								dataPath = dataPath.replace(".nmr", ".fid");
							}
							logger.debug("send mail automation data format 1 path:"+dataPath);
							autoLog.debug("send mail automation data format 1 path:"+dataPath);
							File varianfile = new File(dataPath);
							if (!varianfile.exists()) {
								autoLog.error("Failed to find data path of varian.");
								logger.error("Failed to find data path of varian.");
								return;
							}
							subject = dataPath;
							// Converted data is zipped to the same path with ".zip" appended.
							dataPath = dataPath + ".zip";
							ZipUtils.zipCompress(dataPath, varianfile);
							
							//send the mail
							sendMail(fromAccount, fromAccountPwd, toAccount, subject, dataPath, host, protocol);
						}
						
						if (AutomationConfig.GetInstance().isSendData2() && AutomationConfig.GetInstance().isConvert2BrukerData()) {

							dataPath = AutomationConfig.GetInstance().getConvertBrukerDataDir(expData.getNmrFilePath(), expData.getPath(),expData.getUser());
							String filename = expData.getExpno().substring(0, expData.getExpno().lastIndexOf(".nmr"));
							dataPath = dataPath + "/" + filename;
							logger.debug("send mail automation data format 2 path:" + dataPath);
							autoLog.debug("send mail automation data format 2 path:" + dataPath);
							File brukerfile = new File(dataPath);
							if (!brukerfile.exists()) {
								logger.error("Failed to get file path of data format 2.");
								autoLog.error("Failed to get file path of data format 2.");
								return;
							}
							subject = dataPath;
							dataPath = dataPath + ".zip";
							ZipUtils.zipCompress(dataPath, brukerfile);
							//send the mail
							sendMail(fromAccount, fromAccountPwd, toAccount, subject, dataPath, host, protocol);
						}
						
						if (AutomationConfig.GetInstance().isSendPdfOrImage()) {
							
							File parentFile = new File(expData.getNmrFilePath()).getParentFile();
							if (parentFile != null) {
								Map<String, List<File>> fileMap = AutomationFileUtil.findSameBaseFiles(parentFile.getAbsolutePath());
								
								String expName = expData.getExpno().replace(".nmr", "");
								
								for (String fileName : fileMap.keySet()) {
									
									if (fileName.equals(expName)) {
										List<File> fileList = fileMap.get(fileName);
										
										for (File file : fileList) {
											// Each same-name file not ending in ".nmr" is mailed
											// separately with a fixed subject.
											if (!file.getAbsolutePath().endsWith(".nmr")) {
												subject = "Attached is the report for experiment ("+expData.getNmrFilePath()+").";
												sendMail(fromAccount, fromAccountPwd, toAccount, subject, file.getAbsolutePath(), host, protocol);
											}
										}
									}
								}
							}
						}
						
						// The end notice is sent with an empty attachment path.
						if (AutomationConfig.GetInstance().isNotifyWhenExpEnd()) {
							sendMail(fromAccount, fromAccountPwd, toAccount, "The experiment("+expData.getNmrFilePath()+") finished.", "", host, protocol);
						}
					}
				}
			}
		});
		
		processAndUpload.start();
	}
	
	/**
	 * Sends one mail. A non-empty dataPath must exist, or nothing is sent. After a successful send
	 * that file is deleted, whether it is a zip made for the mail or a report file attached
	 * directly.
	 */
	private void sendMail(String fromAccount, String fromAccountPwd, String toAccount, String subject, String dataPath, String host,
			String protocol) {
		
		
		if (!dataPath.isEmpty()) {
			File tartPath = new File(dataPath);
			if (dataPath.isEmpty() || !tartPath.exists()) {
				autoLog.info("file path ("+tartPath+") is not existed!");
				logger.info("file path ("+tartPath+") is not existed!");
				return;
			}
			
			NMRLog.info("Start to send file("+dataPath+") to "+toAccount);
			autoLog.info("Start to send file("+dataPath+") to "+toAccount);
		}
		
		SendEmailUtil emailUtil = new SendEmailUtil(fromAccount, fromAccountPwd, toAccount, subject, subject, dataPath, host, protocol);
		if (emailUtil.send()) {
			logger.info("Success to send email from "+fromAccount+" to "+toAccount);
			autoLog.info("Success to send email from "+fromAccount+" to "+toAccount);
			NMRLog.info("The email has been sent successfully.");
			if (!dataPath.isEmpty()) {
				File zipFile = new File(dataPath);
				if (zipFile.exists()) {
					logger.info("delete zip file("+zipFile.getAbsolutePath()+").");
					zipFile.delete();
				}
			}
		}else {
			NMRLog.error("Failed to send email!");
			logger.warn("Failed to send email to "+toAccount);
			autoLog.warn("Failed to send email to "+toAccount);
		}
	}

	/**
	 * Reports the script result for nmrfilepath back to the controller; the sentinel path is
	 * passed through unchanged.
	 */
	private boolean sendWaitDone(boolean isExeScriptSuccess,String nmrfilepath) {
		checkExpCtrlService();
		if (this.expCtrlService == null) {
			return false;
		}
		if (!this.expCtrlService.sendWaitDone(isExeScriptSuccess,nmrfilepath)) {
			logger.error("Failed to send wait down js to expctrl");
			return false;
		}
		
		Activator.getOsgiContext().ungetService(serviceRef);
		return true;
	}
	
	/**
	 * prepare template workspace
	 * @return false,if prepare template workspace failed, otherwise true
	 */
	public boolean prepareExpWorkspace(ExpData expData)
	{
		// Builds the workspace from the template for the experiment name and adjusts it to the
		// system for the solvent. It applies user parameters, the sample name, the reverse flags,
		// the title and the user, then writes the result into the NMR file. If the data set is
		// open in the data center, its editor is closed on the UI thread and this waits up to 5 s
		// for it to go.
		String nmrFilePath = expData.getNmrFilePath();
		String inFilePath = expData.getPath();
		
		File templateFile = AutomationConfig.GetInstance().getTemplateDirectory();
		if(templateFile == null) {
			logger.error("failed to get template file");
			return false;
		}
		
		WorkSpace templateExp = TemplateProvider.getInstance().getWorkSpace(templateFile.toString(), expData.getExperiment(),inFilePath);
		if (templateExp == null) {
			logger.error("failed to get template workspace");
			return false;
		}
		
		WorkspaceManager.getInstance().addJSListenerForActivePara(templateExp);
		ParameterManager.adjustWsToSystem(templateExp,expData.getSolvent());
		ParameterSet paramSet = templateExp.getParameterSet("acqupara");
		
		//set user use defined parameters to template exp workspace
		Map<String,String> expParamMap = expData.getParam();
		if(expParamMap != null && !expParamMap.isEmpty()) {
			//set user defined parameters
			for (String paramName : expParamMap.keySet()) {
				// Names not in the acquisition parameter set are logged and skipped, so an unknown
				// name does not fail the experiment.
				if (!paramSet.contains(paramName)) {
					//param name is invalid
					logger.error("invalid use defined param ("+paramName+":"+expParamMap.get(paramName)+")");
					continue;
				}
				
				Parameter autoPara = paramSet.getParameter(paramName);
				autoPara.setValue(expParamMap.get(paramName), true, true, true);
			}
		}
		
		// With name-as-sample on, a non-empty name goes into the "sample" parameter when the
		// template has one.
		if(AutomationConfig.GetInstance().isNameAsSample()) {
			String nameValue = expData.getName();
			if ((nameValue != null) && !nameValue.isEmpty() && paramSet.contains("sample")) {
				paramSet.getParameter("sample").setValue(nameValue, true, true, true);
				logger.info("Set Sample parameter from Name: " + nameValue);
			}
		}
		
		ParameterSet procSet = templateExp.getParameterSet("procpara");
		// Each reverse parameter that the template has is set from the global reverse setting.
		if (procSet.contains("reverse")) {
            procSet.getParameter("reverse").setValue(NMRGlobal.getInstance().isSpecReverse());
		}
		
		if (procSet.contains("reverse1")) {
            procSet.getParameter("reverse1").setValue(NMRGlobal.getInstance().isSpecReverse());
		}
		
		if (procSet.contains("reverse2")) {
            procSet.getParameter("reverse2").setValue(NMRGlobal.getInstance().isSpecReverse());
		}
		
		if (procSet.contains("reverse3")) {
            procSet.getParameter("reverse3").setValue(NMRGlobal.getInstance().isSpecReverse());
		}
		
		templateExp.setTitle(expData.getTitle());
		templateExp.setParameterForce(CommonStruct.ParaStatus.ACTIVE,CommonStruct.ParaType.ACQU,
				"username",expData.getUser());
		WorkspaceManager.getInstance().addJSListenerForActivePara(templateExp);
		ParameterManager.adjustWsToSystem(templateExp,expData.getSolvent());
		
		User expUser = AutomationDBUtil.getUserByName(expData.getUser());
		String password = "";
		// The file is encrypted with the user's data password when that user's data encryption is
		// "1"; otherwise the password is empty.
		if (expUser != null && expUser.getDataEncryption().equals("1")) {
			password = expUser.getDatapwd();
		}
		
		File nmrFile = new File(nmrFilePath);
		if (!writeExp(nmrFile,inFilePath,templateExp,expData.getUser(),password)) {
			logger.error("failed to write experiment");
			return false;
		}
		
		final NmrDataID nmrDataID = new NmrDataID(nmrFilePath, inFilePath);
		
		WorkSpace workSpace =(WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(nmrDataID);
		// Closing runs asynchronously on the display thread, and the loop below polls the data
		// center until the data set is gone.
		if(workSpace != null) {
			
			//close the opened editor of this workspace
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					IWorkbenchPage page = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getActivePage();
					if (page == null) {
						return;
					}
					
					NMREditor nmrEditor = DPUtils.getNmrEditor(nmrDataID);
					if (nmrEditor != null) {
						page.closeEditor(nmrEditor, false);
					}
				}
			});
			
			// 50 polls of 100 ms. A timeout and an exception both end with true.
			int times = 50;
			try {
				while (true) {
					if ((times--) <= 0) {
						return true;
					}
					
					sleep(100);
					NmrDataSet dataSet = NmrDataCenter.getInstance().getNmrDataSet(nmrDataID);
					if (dataSet == null) {
						logger.debug("wait to close workspace over "+nmrDataID.filePath);
						break;
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
	
	private boolean writeExp(File nmrfile, String inFilePath, WorkSpace workSpace, String userName, String password) {
		
		// A missing file is created as HDF5 first. The workspace is then written at path "/" in
		// both cases.
		if (!nmrfile.exists()) {
			try {
				new WnmrOut().createHDF5File(nmrfile, workSpace, userName, password,false);
				//remember the password of the encrypted nmr file
				if (!password.isEmpty()) {
					// The password is remembered under the absolute path with separators removed,
					// so "/d/exp.nmr" becomes "dexp.nmr".
					NmrHistory.getInstance().addVerifiedNmrFile(nmrfile.getAbsolutePath().replace(File.separator, ""), password);
				}
				
			} catch (HDFException e) {
				return false;
			}
		}
		
		if (workSpace != null) {
			try {
				return new WnmrOut().writeWorkSpaceInNmrFile(nmrfile, "/", workSpace,"",false);
			} catch (HDFException e) {
				logger.error(e.getMessage());
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * History gets a clone of the experiment, and the clone's step flags are cleared according to
	 * the failed type. Types 7 to 11 clear shim, lock and gain; 6 and 12 also clear tune; 4 clears
	 * lock and gain; 3 clears gain. Other types, including 0 for done and halted runs, keep all
	 * flags.
	 */
	private void addExp2History(ExpData expData, int expType,String remark) {
		logger.info("start to add Exp to History");
		
		if(expData == null)
		{
			logger.error("search experiment failed");
			return;
		}
		
		ExpData cloneExpData = null;
		try {
			cloneExpData = (ExpData)expData.clone();
		} catch (CloneNotSupportedException e) {
			logger.error("clone expdata failed");
			return;
		}
		if (cloneExpData == null) {
			logger.error("clone expdata failed");
			return;
		}
		
		if (expType == 7 || expType == 8
				|| expType == 9 || expType == 10 || expType == 11) {
			cloneExpData.setShim(false, false);
			cloneExpData.setLock(false, false);
			cloneExpData.setGain(false, false);
		}else if (expType == 6 || expType == 12) {
			cloneExpData.setTune(false, false);
			cloneExpData.setShim(false, false);
			cloneExpData.setLock(false, false);
			cloneExpData.setGain(false, false);
		}else if (expType == 4) {
			cloneExpData.setLock(false, false);
			cloneExpData.setGain(false, false);
		}
		else if (expType == 3) {
			cloneExpData.setGain(false, false);
		}
		
		ExpRecord record = new ExpRecord();
		record.setExpData(cloneExpData);
		record.setRemark(remark);
		record.setExpType(expType);
		HistoryManager.GetInstance().addExpRecord(record);
		
	}
	
	/**
	 * Maps the controller queue onto AutoExpManager statuses. If the first entry is type 12, every
	 * type 0 entry is set to queued. If it is a type 14 or 15 stop request, nothing changes.
	 * Otherwise the first normal experiment gets the status derived from the first entry's type,
	 * the other type 0 entries are set to queued, and isForce is passed on.
	 */
	private void updateExpStatus(Object data,boolean isForce)
	{
		List<?> expDeque = (List<?>)data;

		List<NmrDataID> listDeque = AutoExpDequeUtil.getQueuedExp(data);
		if (listDeque.size() < 1)
			return;

		ExpInfoParam firstExpInfo = AutoExpDequeUtil.getExpInfoInDeque(data, 0);
		if (firstExpInfo.expType == 12) {
			
			for (int i = 0; i < expDeque.size(); i++) {
				ExpInfoParam expInfo = AutoExpDequeUtil.getExpInfoInDeque(data, i);
				if (expInfo.expType == 0) {
					String nmrfile = expInfo.nmrFilePath;
					String inFile = expInfo.inFilePath;
					AutoExpManager.getInstance().setExpStatus(nmrfile, inFile, IAutomationConstants.EXP_STATUS_QUEUED,isForce);
				}
			}
			return;
		}else if (firstExpInfo.expType == 14 || firstExpInfo.expType == 15) {
			if (firstExpInfo instanceof TempControlExpInfoParam) {
				TempControlExpInfoParam tempControlExpInfoParam = (TempControlExpInfoParam)firstExpInfo;
				if (tempControlExpInfoParam.isStartOrStop == false) {
					return;
				}
			}else if (firstExpInfo instanceof SpinControlExpInfoParam){
				SpinControlExpInfoParam spinControlExpInfoParam = (SpinControlExpInfoParam)firstExpInfo;
				if (spinControlExpInfoParam.isStartOrStop == false) {
					return;
				}
			}
		}
		
		// A negative status means the first entry's type has no mapping, so nothing is updated.
		int status = AutoExpDequeUtil.getAutoDequeueStatus(firstExpInfo.expType);
		if (status < 0) {
			logger.error("exp status error!expType:"+firstExpInfo.expType+", "+status);
			return;
		}

		ExpInfoParam firstNormalExp = AutoExpDequeUtil.getFirstNormalExp(data);
		if (firstNormalExp == null) {
			logger.error("failed to getFirstNormalExp! firstNormal Exp is null.");
			return;
		}
		
		String nmrfile = firstNormalExp.nmrFilePath;
		String inFile = firstNormalExp.inFilePath;
		AutoExpManager.getInstance().setExpStatus(nmrfile, inFile, status,isForce);
		
		
		for (int i = 0; i < expDeque.size(); i++) {
			ExpInfoParam expInfo = AutoExpDequeUtil.getExpInfoInDeque(data,i);
			if (expInfo.expType == 0 &&
				!expInfo.equals(firstNormalExp)) 
			{
				nmrfile = expInfo.nmrFilePath;
				inFile = expInfo.inFilePath;
				AutoExpManager.getInstance().setExpStatus(nmrfile, inFile, IAutomationConstants.EXP_STATUS_QUEUED,isForce);
			}
		}
	}
	
	/**
	 * Only one listener is held; a second call replaces the first.
	 */
	public void addAutomationErrorListener(IAutomationErrorListener listener)
	{
		this.listener = listener;
	}
	
	public void removeAutomationErrorListener()
	{
		this.listener = null;
	}
	
	
	/**
	 * Returns true without any processing when none of ft, aph, abs or a format conversion is requested. The flags are
	 * substring matches on getDataProcFlags, and paths are passed with forward slashes.
	 */
	private boolean processExpData(ExpData expData)
	{
		if (expData == null) {
			logger.error("exp data is null! can not do process actions");
			return false;
		}
		
		String dataProcFlags = expData.getDataProcFlags();
		boolean ft = dataProcFlags.contains("ft");
		boolean aph = dataProcFlags.contains("aph");
		boolean abs = dataProcFlags.contains("abs");
		boolean toVarian = AutomationConfig.GetInstance().isConvert2VarianData();
		boolean toBruker = AutomationConfig.GetInstance().isConvert2BrukerData();
		// Because the flags are substring matches, "ftaph" turns on both ft and aph.
		if (!ft && !aph && !abs && !toVarian && !toBruker) {
			logger.debug("do not need to do any data process and format transformation.");
			return true;
		}
		
		String nmrFilePath = expData.getNmrFilePath();
		nmrFilePath = nmrFilePath.replaceAll("\\\\", "/");
		String inFilePath = expData.getPath();
		inFilePath = inFilePath.replaceAll("\\\\", "/");
		// Both conversion directories are computed from the slash-normalised paths, even when a
		// conversion is off.
		String saveBrukerDir = AutomationConfig.GetInstance().getConvertBrukerDataDir(nmrFilePath,inFilePath,expData.getUser());
		String saveVarianDir =AutomationConfig.GetInstance().getConvertVarianDataDir(nmrFilePath,inFilePath,expData.getUser());

		AutoDataProcess dataProcess = new AutoDataProcess();
		if (!dataProcess.execute(nmrFilePath, inFilePath, ft, aph, abs, toVarian, saveVarianDir, toBruker, saveBrukerDir,expData)) {
			logger.error("Failed to do data process." + nmrFilePath);
			return false;
		}
		return true;
	}
	
	/**
	 * Queues the upload on the "Automation" FTP queue and returns true without waiting, so the
	 * result says nothing about the transfer.
	 */
	private boolean uploadData(File file,String dir) {
		
		//ftp function tool
		FTP4JUIManager.getInstance().addToFTPDeque("Automation", file, dir, "upload");
		
		return true;
	}
	
	public boolean checkThread(){
		if(this.isAlive()){
			return true;
		}
		return false;
	}
	
	/**
	 * Acts only when this thread has ended: a new instance replaces the singleton, is started and
	 * registers its listeners.
	 */
	public void restartSubmitExpThread() {
		if (!this.isAlive()) {
			instance = new SubmitExpThread();
			instance.start();
			instance.addListener();
		}
	}
	
	/**
	 * eject when exp finished
	 */
	private void ejectWhenExpFinished()
	{
		//when acquire auto exps all finished and deque is empty
        //if this experiment is the last, eject sample.
		boolean isAllExpsFinished = AutoExpManager.getInstance().isAllExpsFinished();
        // Acts only when the local queue is empty and AutoExpManager reports all experiments
        // finished, and does nothing when isNoASCMode. In the external loading mode a worker
        // handles the eject. Otherwise, when eject-when-queue-over is configured, sample out is
        // sent. If temperature or spin is registered, a worker stops them first, waiting up to 180
        // s each, before sending it.
        if(SubmitDequeue.getInst().isEmpty() && isAllExpsFinished) {
        	boolean isNoASCMode = AutomationConfig.GetInstance().isNoASCMode();
        	logger.info("ejectWhenExpFinished , SubmitDequeue.getInst().isEmpty():"+SubmitDequeue.getInst().isEmpty()+" isNoASCMode = "+isNoASCMode+"isAllExpsFinished :"+isAllExpsFinished);
        	autoLog.info("ejectWhenExpFinished , SubmitDequeue.getInst().isEmpty():"+SubmitDequeue.getInst().isEmpty()+" isNoASCMode = "+isNoASCMode+"isAllExpsFinished :"+isAllExpsFinished);
        	if(!isNoASCMode) {
        		boolean isLoadingSampleMode = AutomationConfig.GetInstance().isExtLoadingSampleMode();
        		logger.info("isLoadingSampleMode:"+isLoadingSampleMode);
        		autoLog.info("isLoadingSampleMode:"+isLoadingSampleMode);
        		if (isLoadingSampleMode) {
        			logger.info("Start to eject from magnet.");
        			logger.info("Start to eject from magnet.");
        			UILogs.info("Start to eject from magnet.");
					ejectLoadingSampleMode();
        		}else {
        			autoLog.info("isSampleOutWhenDequeueOver :" + isSampleOutWhenDequeueOver);
                	logger.info("isSampleOutWhenDequeueOver :" + isSampleOutWhenDequeueOver);
                	boolean isSampleOutWhenDequeueOver = AutomationConfig.GetInstance().isEjectWhenDequeOver();
                	if (isSampleOutWhenDequeueOver) {
						Map<String, Integer> tempOrSpinSlotMap = AutoExpManager.getInstance().getTempAndSpinSlotMap();
						if (tempOrSpinSlotMap != null  && !tempOrSpinSlotMap.isEmpty()) {
							
							Thread stopTempOrSpinThread = new Thread(new Runnable() {
								@Override
								public void run() {
									stopTempOrSpinCtrl(true);
									submitSampleOut();
								}
							});
							stopTempOrSpinThread.start();
						}else {
							
							this.submitSampleOut();
						}
					}
        		}
            }
        }
		
	}
	
    /**
     * Worker loop that checks every 100 ms. It waits while the eject position holds a sample,
     * while a loading request is in progress (an extra 5 s), while the system status is 20 (an
     * extra 3 s) and while plot running is set. It then sets that flag, moves the plate to the
     * eject slot and waits up to 60 s, as 1000 polls of 60 ms, for message 322. On success it
     * sends sample out and ends; otherwise it clears the flag and tries again. The loop ends only
     * that way or when an exception escapes.
     */
    private void ejectLoadingSampleMode() {
    	Thread newThread = new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	try {
		        	while (true) {
						sleep(100);
					    boolean hasSampleInPositionOfEject = AutoExpManager.getInstance().isHasSampleInPositionOfEject();
					    if (hasSampleInPositionOfEject) {
						    logger.info("There is sample in the position of uploading sample!");
						    autoLog.info("There is sample in the position of uploading sample!");
						    UILogs.info("There is sample in the position of uploading sample!");
						    continue;
					    } 
					    
					    boolean isProcessingLoadingSampleRequest = AutoExpManager.getInstance().isProcessingLoadingSampleRequest();
					    if (isProcessingLoadingSampleRequest) {
					    	logger.info("Failed to eject, system is processing request for loading sample!");
							autoLog.info("Failed to eject, system is processing request for loading sample!");
							UILogs.info("Failed to eject, system is processing request for loading sample!");
							sleep(5000);
							continue;
					    }
					    
					    int currStatus = NmrGlobal.getInstance().getSysStatus();
						if (currStatus == 20) {
							logger.info("Failed to eject, system status is 'loadingsample'.");
							autoLog.info("Failed to eject, system status is 'loadingsample'.");
							UILogs.info("Failed to eject, system status is 'loadingsample'.");
							sleep(3000);
							continue;
						}
						
						if (AutomationConfig.GetInstance().isPlotRunning()) {
							logger.warn("Autosample is running!");
							autoLog.warn("Autosample is running!");
							continue;
						}
						
						AutomationConfig.GetInstance().setPlotRunning(true);
                        //move the plate to the eject position
                        AutoExpManager.getInstance().setControlPlate2SlotFinished(false);
                        int ejectSlotNum = AutomationConfig.GetInstance().getInitPositionOfEject();
                        if (!AutoExpManager.getInstance().controlPlate2Slot(ejectSlotNum)) {
							logger.error("Failed to control plate to slot("+ejectSlotNum+")");
							autoLog.error("Failed to control plate to slot("+ejectSlotNum+")");
							AutomationConfig.GetInstance().setPlotRunning(false);
							continue;
						}else {
							int waitTimes = 0;
							boolean isControlPlate2SlotFinished = false;
							while (waitTimes++ < 1000) {
								if (AutoExpManager.getInstance().isControlPlate2SlotFinished()) {
									isControlPlate2SlotFinished = true;
									break;
								}
								sleep(60);
							}
			                 //request to eject sample
                            if(isControlPlate2SlotFinished) {
                            	logger.info("Init autosample finished, start to eject from magnet.");
                            	autoLog.info("Init autosample finished, start to eject from magnet.");
                            	UILogs.info("Init autosample finished, start to eject from magnet.");
                            	submitSampleOut();
                            	return;
    						} else {
								AutomationConfig.GetInstance().setPlotRunning(false);
							}
						}
					}
				}catch (Exception e) {
					logger.error(e.getMessage());
					logger.error("Failed to control plate!");
					autoLog.error("Failed to wait control plate to slot finished!");
				}
			}
		});
    		
    		newThread.start();
	}

    /**
     * instCtrlFlags has exactly 7 fields: start temperature, start spin, target, maximum wait,
     * stable time, stop temperature, stop spin. With isStartOrStop true only the start fields
     * count, and with false only the stop fields; in both cases temperature is checked first.
     * "true|false|300|600|60|false|false" starts temperature control at target 300 with wait 600
     * and stable time 60, and on success records the slot under "temp". Non-numeric number fields
     * throw to the caller.
     */
    private boolean sendInstCtrlExp(boolean isStartOrStop,String instCtrlFlags,int slotNo)
    {
    	if (instCtrlFlags.isEmpty()) {
			logger.error("The instrument control parameters is empty!");
			return false;
		}
    	
    	String[] instCtrlParams = instCtrlFlags.split("\\|");
    	if (instCtrlParams.length != 7) {
			logger.error("The instrument control parameters is invalid!");
			return false;
		}
    	
    	String isStartTemp = instCtrlParams[0];
    	String isStartSpin = instCtrlParams[1];
    	double targetValue = Double.parseDouble(instCtrlParams[2]);
    	int maxWaitTime = Integer.parseInt(instCtrlParams[3]);
    	int stableTime = Integer.parseInt(instCtrlParams[4]);
    	
    	// Reset before sending, so the reply that stopTempOrSpinCtrl reads belongs to this
    	// request.
    	this.responsedTempOrSpin = false;
    	this.tempOrSpinSuccessed = false;
    	if (isStartOrStop) {
    		if (isStartTemp.equals("true")) {
    			if (!UserPermissionsUtil.hasPermissions("Temperature Control")) {
    	            logger.warn(UserPermissionsUtil.getPermisLog());
    	            autoLog.warn("Permission required for Temperature Control");
    	            logger.warn("Permission required for Temperature Control");
    	            UILogs.warn("Permission required for Temperature Control");
    				return false;
    			}
    			
				if (sendTemExp(isStartOrStop,targetValue,maxWaitTime,stableTime)) { 
					AutoExpManager.getInstance().addTempOrSpinSlot2Map("temp",slotNo);
				}else {
					return false;
				}
			}else if (isStartSpin.equals("true")) {
    			
    			if (!UserPermissionsUtil.hasPermissions("Spin Control")) {
    	            logger.warn(UserPermissionsUtil.getPermisLog());
    	            autoLog.warn("Permission required for Spin Control");
    	            logger.warn("Permission required for Spin Control");
    	            UILogs.warn("Permission required for Spin Control");
    				return false;
    			}
    			if (sendSpinExp(isStartOrStop,targetValue,maxWaitTime,stableTime)) { 
					AutoExpManager.getInstance().addTempOrSpinSlot2Map("spin",slotNo);
				}else {
					return false;
				}
			}
    	}else {
    		String isStopTemp = instCtrlParams[5];
        	String isStopSpin = instCtrlParams[6];
        	if (isStopTemp.equals("true")) { 
    			
        		if (!UserPermissionsUtil.hasPermissions("Temperature Control")) {
    	            logger.warn(UserPermissionsUtil.getPermisLog());
    	            autoLog.warn("Permission required for Temperature Control");
    	            logger.warn("Permission required for Temperature Control");
    	            UILogs.warn("Permission required for Temperature Control");
    				return false;
    			}
    			
				if (sendTemExp(isStartOrStop,targetValue,maxWaitTime,stableTime)) {
					AutoExpManager.getInstance().removeTempOrSpinSlotFromMap("temp");
				}else {
					return false;
				}
			}else if (isStopSpin.equals("true")) {
				
				if (!UserPermissionsUtil.hasPermissions("Spin Control")) {
    	            logger.warn(UserPermissionsUtil.getPermisLog());
    	            autoLog.warn("Permission required for Spin Control");
    	            logger.warn("Permission required for Spin Control");
    	            UILogs.warn("Permission required for Spin Control");
    				return false;
    			}
    			if (sendSpinExp(isStartOrStop,targetValue,maxWaitTime,stableTime)) {
					AutoExpManager.getInstance().removeTempOrSpinSlotFromMap("spin");
				}else {
					return false;
				}
			}
    	
    	}
    	return true;
	}
    
    /**
     * Releases the reference on every path once it has been obtained.
     */
    private boolean sendSpinExp(boolean isStartOrStop,double targetValue,int maxWaitTime,int stableTime) {
    	
    	if (Activator.getOsgiContext() == null) {
			logger.error("Activator.getOsgiContext()");
			return false;
		}
    	
    	ServiceReference spinRef = Activator.getOsgiContext().getServiceReference(ISpinCommand.class.getName());
    	if (spinRef == null) {
			logger.error("spinRef == null");
			return false;
		}
    	
    	ISpinCommand spinService = (ISpinCommand)Activator.getOsgiContext().getService(spinRef);
    	if (spinService == null) {
    		Activator.getOsgiContext().ungetService(spinRef);
			logger.error("spinService == null");
			return false;
		}
    	
    	if (!spinService.startSpinCtrlExp(isStartOrStop,targetValue,maxWaitTime,stableTime)) {
    		Activator.getOsgiContext().ungetService(spinRef);
			logger.error("Failed to start spin control experiment!");
			return false;
		}

    	Activator.getOsgiContext().ungetService(spinRef);
    	return true;
	}
    
    /**
     * Temperature counterpart of sendSpinExp, with the same release pattern.
     */
    private boolean sendTemExp(boolean isStartOrStop,double targetValue,int maxWaitTime,int stableTime) {
    	
    	if (Activator.getOsgiContext() == null) {
			logger.error("Activator.getOsgiContext()");
			return false;
		}
    	
    	ServiceReference spinRef = Activator.getOsgiContext().getServiceReference(ITemperatureCommand.class.getName());
    	if (spinRef == null) {
			logger.error("spinRef == null");
			return false;
		}
    	
    	ITemperatureCommand tempService = (ITemperatureCommand)Activator.getOsgiContext().getService(spinRef);
    	if (tempService == null) {
    		Activator.getOsgiContext().ungetService(spinRef);
			logger.error("spinService == null");
			return false;
		}
    	
    	if (!tempService.startTempExp(isStartOrStop,targetValue,maxWaitTime,stableTime)) {
    		Activator.getOsgiContext().ungetService(spinRef);
			logger.error("Failed to start temperature control experiment!");
			return false;
		}

    	Activator.getOsgiContext().ungetService(spinRef);
    	return true;
	}
    
	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	/**
	 * Asks ISmartShimCommand to check the gradient shim file before a shim starts. An empty path
	 * fails without a service lookup.
	 */
	private boolean checkGradShim1dNMRFile(String gradNmrFilePath) {
		
		if (gradNmrFilePath.isEmpty()) {
			logger.error("The path of gradshim 1d is empty!");
			return false;
		}
		
		if (Activator.getOsgiContext() == null) {
			logger.error("Activator.getOsgiContext()");
			return false;
		}
		
		ServiceReference smartShim1dRef = Activator.getOsgiContext().getServiceReference(ISmartShimCommand.class.getName());
		if (smartShim1dRef == null) {
				logger.error("smartShim1dRef == null");
				return false;
		}
		
		ISmartShimCommand smartShim1dService = (ISmartShimCommand)Activator.getOsgiContext().getService(smartShim1dRef);
		if (smartShim1dService == null) {
			Activator.getOsgiContext().ungetService(smartShim1dRef);
			logger.error("smartShim1dService == null");
			return false;
		}

		if (!smartShim1dService.checkGShim1dNMRFile(gradNmrFilePath)) {
			logger.error("Failed to check gradshim 1d nmr file!");
			Activator.getOsgiContext().ungetService(smartShim1dRef);
			return false;
		}
		
		Activator.getOsgiContext().ungetService(smartShim1dRef);
		
		return true;
	}
	
	/**
	 * Checks the auto-lock file through IAutoLockCommand; submitAutoLockExp refuses to start
	 * without a passing check.
	 */
	private boolean checkAutoLockNMRFile() {

		if (Activator.getOsgiContext() == null) {
			logger.error("Activator.getOsgiContext()");
			return false;
		}

		ServiceReference autolockRef = Activator.getOsgiContext().getServiceReference(IAutoLockCommand.class.getName());
		if (autolockRef == null) {
			logger.error("autolockRef == null");
			return false;
		}

		IAutoLockCommand autolockService = (IAutoLockCommand) Activator.getOsgiContext().getService(autolockRef);
		if (autolockService == null) {
			Activator.getOsgiContext().ungetService(autolockRef);
			logger.error("autolockService == null");
			return false;
		}

		if (!autolockService.checkAutoLockFile()) {
			logger.error("Failed to check gradshim 1d nmr file!");
			Activator.getOsgiContext().ungetService(autolockRef);
			return false;
		}

		Activator.getOsgiContext().ungetService(autolockRef);

		return true;
	}
	
	/**
	 * Moves the plate to the configured start position, with two attempts that each wait up to 30
	 * s, as 300 polls of 100 ms, for message 322. The finished flag is cleared once, before the
	 * attempts.
	 */
	private boolean initAutosamplePosition() {

		try {
			int tryMaxSendTimes = 0;
			AutoExpManager.getInstance().setControlPlate2SlotFinished(false);
			int initSlotPosition = AutomationConfig.GetInstance().getInitPositionOfAutosampler();
			while (tryMaxSendTimes++ < 2) {

				logger.info("Start to control palt slot ('" + initSlotPosition + "')");
				autoLog.info("Start to control palt slot ('" + initSlotPosition + "')");
				NMRLog.info("Start to control palt slot ('" + initSlotPosition + "')");
				
				if (!AutoExpManager.getInstance().controlPlate2Slot(initSlotPosition)) {
					logger.error("Failed to control plate to slot(" + initSlotPosition + ")!");
					autoLog.error("Failed to control plate to slot(" + initSlotPosition + ")!");
					NMRLog.error("Failed to control plate to slot(" + initSlotPosition + ")!");
				} else {
					int waitTimes = 0;
					boolean isControlPlate2SlotFinished = false;
					while (waitTimes++ < 300) {
						if (AutoExpManager.getInstance().isControlPlate2SlotFinished()) {
							isControlPlate2SlotFinished = true;
							break;
						}
						sleep(100);
					}
					if (isControlPlate2SlotFinished) {
						logger.info("Control plate to slot('" + initSlotPosition + "') finished!");
						autoLog.info("Control plate to slot('" + initSlotPosition + "') finished!");
						NMRLog.info("Control plate to slot('" + initSlotPosition + "') finished!");
						return true;
					}
				}
			}

			// After two failed attempts the loop exits with the counter at 3, so this check is
			// true and false is returned.
			if (tryMaxSendTimes > 2) {
				logger.error("Greater than maximum retransmission!");
				logger.info("Failed to control plate to slot('" + initSlotPosition + "')!");
				autoLog.info("Failed to control plate to slot('" + initSlotPosition + "')!");
				NMRLog.info("Failed to control plate to slot('" + initSlotPosition + "')!");
				return false;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to init auosample position!");
			NMRLog.error("Failed to init autosample position");
			return false;
		}
		return false;

	}
	
    /**
     * Requests an eject at the configured position from a worker thread and keeps asking. Each
     * accepted request waits up to 300 s, as 3000 polls of 100 ms, for the unloading-done flag,
     * and a refused one pauses 100 ms. The worker ends when unloading is done, which also clears
     * the loading-request flag, or when stop is set. Exceptions are logged and the loop goes on.
     */
    private void requestEject()
	{
		if (Activator.getOsgiContext() == null) {
			logger.error("Activator.getOsgiContext()");
			return;
		}
		
		ServiceReference extCtrlRef = Activator.getOsgiContext().getServiceReference(IExtCtrl.class.getName());
		if (extCtrlRef == null) {
			logger.error("extCtrlRef == null");
			return;
		}
		
		IExtCtrl extCtrlService = (IExtCtrl)Activator.getOsgiContext().getService(extCtrlRef);
		if (extCtrlService == null) {
			logger.error("extCtrlService == null");
			Activator.getOsgiContext().ungetService(extCtrlRef);
			return;
		}
		
		int ejectPosition = AutomationConfig.GetInstance().getInitPositionOfEject();
		
		Thread ejectThread = new Thread(new Runnable() {
			@Override
			public void run() {
				//request again until the unloading is done or the thread is stopped
				while (true) {
					try {
						AutoExpManager.getInstance().setUnloadingSampleDone(false);
						logger.info("Start to send unloading sample request!");
						autoLog.info("Start to send unloading sample request!");
						NMRLog.info("Start to send unloading sample request!");
                        if (extCtrlService.requestEject(ejectPosition)) {
                        	Activator.getOsgiContext().ungetService(extCtrlRef);
                        	
                        	boolean isEjectDone = false;
            				int waitTimes = 0;
            				while (waitTimes++ < 3000) {
            					if (AutoExpManager.getInstance().isUnloadingSampleDone()) {
            						isEjectDone = true;
            						break;
            					}
            					if (stop) {
            						break;
            					}
            					sleep(100);
            				}

            				if (stop) {
            					return;
            				}

            				if (isEjectDone) {
            					NMRLog.info("Unloading sample completed!");
            					logger.info("Unloading sample completed!");
            					logger.info("Unloading sample completed!");
            					AutoExpManager.getInstance().setProcessingLoadingSampleRequest(false);
            					Activator.getOsgiContext().ungetService(extCtrlRef);
            					return;
            				}
						} else {
							logger.error("Failed to request eject!");
							autoLog.error("Failed to request eject!");
							if (stop) {
								Activator.getOsgiContext().ungetService(extCtrlRef);
								return;
							}
							sleep(100);
						}
					} catch (Exception e) {
						logger.error(e.getMessage());
						autoLog.error(e.getMessage());
					}
				}
			}
		});
		
		ejectThread.start();
	}
    
    /**
     * Sends a PDF report of the experiment to a web server. Without an export URL, the report goes
     * to the remote monitor only when ServerConnManager reports that server connected. With the
     * GxP URL, the NMR file and report are posted with type "1". With the monitor URL, the report
     * is sent and the upload recorded. Any other URL value prints the report and sends nothing.
     */
    private void sendNMRFile2Server(ExpData expData) {
    	
        if (expData.getExportPdfUrl() == null) {
        	
        	boolean isMonitorConn = ServerConnManager.getInstance().checkMonitorServerConn();
        	if(isMonitorConn) {
        		File nmrFile = new File(expData.getNmrFilePath());
    			if (!nmrFile.exists()) {
    				logger.error("Failed to send nmr file to web server, the NMR file does not exist!");
    				return;
    			}
    			
    			// Report files are named report_yyyy-MM-dd_HH-mm-ss.pdf in the directory from
    			// getAppDataSSJPath, so two reports made in the same second share a name.
    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    			String destFileName = "report_"+sdf.format(new Date())+".pdf";
    			File destFile = new File(ConfigFileManager.getAppDataSSJPath(),destFileName);
    			
    			AutoPrint autoPrint = AutomationDBUtil.getAutoPrintInfo();
    			AutoDataProcess dataProcess = new AutoDataProcess();
    			// Print settings are stored as text and parsed here; a non-numeric value throws
    			// and ends the calling worker.
    			boolean isPrintOk = dataProcess.printToFile(expData.getNmrFilePath(), destFile.getAbsolutePath(), CommonStruct.PrintType.PDF,
    					Double.parseDouble(autoPrint.getPointsAccuracy()),
    					Float.parseFloat(autoPrint.getLineWidth1()),
    					Float.parseFloat(autoPrint.getLineWidth2()),
    					Double.parseDouble(autoPrint.getDpi()),
    					autoPrint.getImageColor().equals("Gray"));
    			
    			if (!isPrintOk) {
    				logger.error("Failed to print experiment("+expData.getNmrFilePath()+")!");
    				AuditsysLog.audit("Failed to export experiment for '"+expData.getNmrFilePath()+"'!", expData.getUser());
    				return;
    			}
    			
    			//send report
    			Map<String, Object> postMap = new HashMap<>();
    	    	postMap.put(WebServerConstants.SEND_PARAM_REPORTFILE, destFile);
    	    	postMap.put(WebServerConstants.SEND_PARAM_NAME_EXPCODE, expData.getCode());
    			postMap.put(WebServerConstants.SEND_PARAM_NAME_HOSTID, ServerFileUtil.getHostId());
    			postMap.put(WebServerConstants.SEND_PARAM_NAME_USERNAME, expData.getUser());
    			boolean isSuccess = WebServerUtil.sendData2WebServerSync(WebServerConstants.SERVER_NAME_REMOTEMONITOR, WebServerConstants.SEND_URL_REPORT_MONITOR, postMap);
    			
    			//save upload records
    	    	saveToExpUploadRecords(expData, isSuccess);
        	}
			
		}else {
			
			File nmrFile = new File(expData.getNmrFilePath());
			if (!nmrFile.exists()) {
				logger.error("Failed to send nmr file to web server, the NMR file does not exist!");
				return;
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
			String destFileName = "report_"+sdf.format(new Date())+".pdf";
			File destFile = new File(ConfigFileManager.getAppDataSSJPath(),destFileName);
			
			AutoPrint autoPrint = AutomationDBUtil.getAutoPrintInfo();
			AutoDataProcess dataProcess = new AutoDataProcess();
			boolean isPrintOk = dataProcess.printToFile(expData.getNmrFilePath(), destFile.getAbsolutePath(), CommonStruct.PrintType.PDF,
					Double.parseDouble(autoPrint.getPointsAccuracy()),
					Float.parseFloat(autoPrint.getLineWidth1()),
					Float.parseFloat(autoPrint.getLineWidth2()),
					Double.parseDouble(autoPrint.getDpi()),
					autoPrint.getImageColor().equals("Gray"));
			
			if (!isPrintOk) {
				logger.error("Failed to print experiment("+expData.getNmrFilePath()+")!");
				AuditsysLog.audit("Failed to export experiment for '"+expData.getNmrFilePath()+"'!", expData.getUser());
				return;
			}
			
			if (expData.getExportPdfUrl().equals(WebServerConstants.SERVER_NAME_GXP)) {
				
				//send nmr file
				Map<String, Object> postMap = new HashMap<>();
		    	postMap.put(WebServerConstants.SEND_PARAM_NMRFILE, nmrFile);
		    	postMap.put(WebServerConstants.SEND_PARAM_REPORTFILE, destFile);
		    	postMap.put(WebServerConstants.SEND_PARAM_NAME_EXPCODE, expData.getCode());
		    	postMap.put("type", "1");
				WebServerUtil.sendData2WebServer(WebServerConstants.SERVER_NAME_GXP, WebServerConstants.SEND_URL_NMRFILE, postMap);
			}else if (expData.getExportPdfUrl().equals(WebServerConstants.SERVER_NAME_REMOTEMONITOR)) {
				
				//send report
				Map<String, Object> postMap = new HashMap<>();
				postMap.put(WebServerConstants.SEND_PARAM_REPORTFILE, destFile);
				postMap.put(WebServerConstants.SEND_PARAM_NAME_EXPCODE, expData.getCode());
				postMap.put(WebServerConstants.SEND_PARAM_NAME_HOSTID, ServerFileUtil.getHostId());
				postMap.put(WebServerConstants.SEND_PARAM_NAME_USERNAME, expData.getUser());
				boolean isSuccess = WebServerUtil.sendData2WebServerSync(WebServerConstants.SERVER_NAME_REMOTEMONITOR, WebServerConstants.SEND_URL_REPORT_MONITOR, postMap);
                
                //save upload records
				saveToExpUploadRecords(expData, isSuccess);
			}
		}
	}
    
    /**
     * Upload status is 1 for a successful send and 2 otherwise.
     */
    private void saveToExpUploadRecords(ExpData expData, boolean isSuccess) {
		ExpUploadHistory expUploadHistory = new ExpUploadHistory();
		expUploadHistory.setUser(expData.getUser());
		expUploadHistory.setCreatedate(expData.getEndDateString());
		expUploadHistory.setDirectory(expData.getDir());
		expUploadHistory.setExpcode(expData.getCode());
		expUploadHistory.setEnddate(expData.getEndDateString());
		expUploadHistory.setExperiment(expData.getExperiment());
		expUploadHistory.setFile(expData.getExpno());
		expUploadHistory.setHostid(ServerFileUtil.getHostId());
		expUploadHistory.setName(expData.getName());
		expUploadHistory.setSlot(expData.getSlot());
		expUploadHistory.setSolvent(expData.getSolvent());
		expUploadHistory.setStartdate(expData.getStartDateString());
		expUploadHistory.setStatus(expData.getStatus());
		expUploadHistory.setUploadstatus((isSuccess ? 1 : 2));
		
		AutomationDBUtil.saveExpUploadHistory(expUploadHistory);
	}
    
    /**
     * Runs once from run() for experiments whose FID sync was left pending. Entries whose status
     * is at least queued but below acquiring are dropped. The others are synced, waiting up to 20
     * s each. One not found as type 0 in the controller queue is set to done if the sync
     * succeeded, or cancelled otherwise, and removed. One still in the queue stays pending for the
     * finished message to handle.
     */
    private void syncPreviousRunningExpFidData() {
		
		try {
			List<ExpData> pendingSyncFidExps = AutoExpManager.getInstance().getPendingSyncFidExpList();
			if (pendingSyncFidExps == null || pendingSyncFidExps.isEmpty()) {
				return;
			}
			
			for (Iterator<ExpData> iterator = pendingSyncFidExps.iterator(); iterator.hasNext();) {
				
				ExpData expData = iterator.next();
				ExpData searchData = AutoExpManager.getInstance().searchExpByPath(expData.getNmrFilePath(), "");
				if (searchData != null && (searchData.getStatus() >= IAutomationConstants.EXP_STATUS_QUEUED && searchData.getStatus() < IAutomationConstants.EXP_STATUS_ACQUIRING)) {
					iterator.remove();
					continue;
				}

				isResponsed4SyncFid = false;
				syncedNmrPath = "";
				isSyncSuccessed = false;
				AutoExpManager.getInstance().syncFidData(expData.getNmrFilePath());
				boolean isCurrExpResponsed = waitExpSyncResult(expData.getNmrFilePath());
				if (isCurrExpResponsed && isSyncSuccessed) {
					logger.info("Data synchronization successed!(" + expData.getNmrFilePath() + ")");
					autoLog.info("Data synchronization successed!(" + expData.getNmrFilePath() + ")");
				} else {
					logger.info("Data synchronization failed!(" + expData.getNmrFilePath() + ")");
					autoLog.info("Data synchronization failed!(" + expData.getNmrFilePath() + ")");
				}
				
				boolean isExitExpCtrlDeque = false;
				if (expCtrlRunningDequeList != null && !expCtrlRunningDequeList.isEmpty()) {
					for (int i = 0; i < expCtrlRunningDequeList.size(); i++) {
						ExpInfoParam expInfo = AutoExpDequeUtil.getExpInfoInDeque(expCtrlRunningDequeList, i);
						if (expInfo == null) {
                           logger.error("Failed to get current experiment infomation.");
						}else {
							if (expInfo.expType == 0 && expData.getNmrFilePath().equals(expInfo.nmrFilePath)) {
								isExitExpCtrlDeque = true;
								break;
							}
						}
					}
				}

				logger.info("nmrfile ="+expData.getNmrFilePath()+", isExitExpCtrlDeque="+isExitExpCtrlDeque+" , isCurrExpResponsed="+ isCurrExpResponsed+", isSuccessed="+isSyncSuccessed);
				if(isExitExpCtrlDeque == false) {
					if (isCurrExpResponsed && isSyncSuccessed) {
						logger.info("Change experiment('" + expData.getNmrFilePath() + "') status to 'Done'.");
						expData.setStatus(IAutomationConstants.EXP_STATUS_DONE);
					} else {
						expData.setStatus(IAutomationConstants.EXP_STATUS_CANCELLED);
						logger.info("Change experiment('" + expData.getNmrFilePath() + "') status to 'Cancelled'.");
					}
					iterator.remove();
				}
				
				isResponsed4SyncFid = false;
				syncedNmrPath = "";
				isSyncSuccessed = false;
			}
			
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to sync previous running exps!");
		}
		
	}
    
    private boolean waitExpSyncResult(String nmrFilePath) {
		
    	boolean isCurrExpResponsed = false;
		try {
			if (nmrFilePath.isEmpty()) {
				return false;
			}

			int waitSyncResultTime;
			// 400 polls of 50 ms give 20 s. A reply for another path is ignored and the wait goes
			// on.
			for (waitSyncResultTime = 400; waitSyncResultTime > 0; waitSyncResultTime--) {
				if (isResponsed4SyncFid && !syncedNmrPath.isEmpty()) {
					if (syncedNmrPath.equals(nmrFilePath)) {
						isCurrExpResponsed = true;
						break;
					}
				}
				if (stop) {
					break;
				}
				sleep(50);
			}
			
			if (waitSyncResultTime <= 0) {
              logger.error("Failed to wait for synchronous FID data.");
              autoLog.error("Failed to wait for synchronous FID data.");
			}
		} catch (Exception e) {
			logger.error("Failed to wait ");
			logger.error(e.getMessage());
		}
		
		return isCurrExpResponsed;
	}

	/**
	 * The old value carries the synced path and the new value a Boolean success. Backslashes
	 * become slashes, so waitExpSyncResult matches only callers that pass paths with forward
	 * slashes.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent arg0) {
		if (arg0.getPropertyName().equals("resultofsyncfid")) {

			isResponsed4SyncFid = true;
			String nmrFilePath = String.valueOf(arg0.getOldValue());
			this.syncedNmrPath = nmrFilePath.replaceAll("\\\\", "/");
			isSyncSuccessed = (boolean) arg0.getNewValue();
			logger.info("syncedNmrPath:" + syncedNmrPath+", isSuccessed:"+isSyncSuccessed);
		}
	}
	
    /**
     * Drops the controller's first normal experiment from the pending-submit list. If the
     * controller reports it acquiring and it is not yet pending sync, a sync is requested without
     * waiting.
     */
    private void syncCurrRunningExpFidData() {
		
		if (expCtrlRunningDequeList == null || expCtrlRunningDequeList.isEmpty()) {
			return ;
		}
		
		ExpInfoParam firstNormalExp = AutoExpDequeUtil.getFirstNormalExp(this.expCtrlRunningDequeList);
		if (firstNormalExp == null) {
			return ;
		}
		
		int runnintExpStatus = AutoExpDequeUtil.getDequeStatus(this.expCtrlRunningDequeList);
        String firstNormalExpPath = firstNormalExp.nmrFilePath;
        List<ExpData> pendingSubmittedExps = AutoExpManager.getInstance().getPendingSubmitExpList();
        if (pendingSubmittedExps != null && !pendingSubmittedExps.isEmpty()) {
			for (Iterator<ExpData> iterator = pendingSubmittedExps.iterator(); iterator.hasNext();) {
				ExpData expData = iterator.next();
				if (expData.getNmrFilePath().equals(firstNormalExpPath)) {
					iterator.remove();
				}
			}
		}
        
        if(runnintExpStatus != IAutomationConstants.EXP_STATUS_ACQUIRING) {
			return ;
		}
        
		boolean isExitPendingSyncExps = false;
		List<ExpData> pendingSyncExps = AutoExpManager.getInstance().getPendingSyncFidExpList();
		for (Iterator<ExpData> iterator = pendingSyncExps.iterator(); iterator.hasNext();) {
			ExpData expData = iterator.next();
			if (expData.getNmrFilePath().equals(firstNormalExpPath)) {
				isExitPendingSyncExps = true;
			}
		}
		
		if(!isExitPendingSyncExps) {
			AutoExpManager.getInstance().syncFidData(firstNormalExpPath);
		}
    }
    
    /**
     * Escapes text for a single-quoted Python literal: backslashes, both kinds of quote and
     * control characters. C:\d\it's becomes C:\\d\\it\'s, a newline becomes \x0a, and null gives
     * an empty string.
     */
    private static String escapePyString(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c < 0x20 || c == 0x7f) {
				sb.append(String.format("\\x%02x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
    
    /**
     * Runs after data processing on the processAndUpload thread, and only when the experiment
     * enables public scripts. Each enabled script set to run after "Data Process" runs
     * synchronously, in list order. autoprint.py gets a call to autoprint appended, with the NMR
     * path and the print directory.
     */
    protected void executePublicScript(ExpData expData) {
		
		if (!expData.isExecutePublicScript()) {
			return;
		}
		
		List<ScriptInfo> scripts = AutomationDBUtil.getEnableScripts();
		if (scripts == null || scripts.isEmpty()) {
			return ;
		}
		
		for(ScriptInfo scriptInfo : scripts) {
			if (scriptInfo.getExecuteAfter().equals("Data Process")) {
				String pyContents = Py4jUtil.readScriptContents(scriptInfo.getScriptFile());
				
				//automation print
				if (scriptInfo.getScriptFile().endsWith("autoprint.py")) {
					String autoPrintPath = AutomationConfig.GetInstance().getAutoPritDir(expData,scriptInfo);
					String nmrFilePath = expData.getNmrFilePath().replace("\\", "/");
					autoPrintPath = autoPrintPath.replace("\\", "/");
					pyContents+="\nautoprint('"+escapePyString(nmrFilePath)+"','"+escapePyString(autoPrintPath)+"')";
				}
				
				Py4jUtil.execSync(pyContents);
			}
		}
	}

}
