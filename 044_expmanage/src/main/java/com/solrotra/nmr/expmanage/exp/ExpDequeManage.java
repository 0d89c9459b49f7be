/*
 * Keeps a local mirror of the console's experiment queue and exposes queue operations through the
 * experiment control OSGi service. setContext must be called first; each service method looks up
 * the service, makes one request and releases the reference. Queue contents arrive as HTTP data
 * with info code 18 once setExpDequeDataListener has registered this object. handleHttpData
 * rebuilds the static list on the SWT UI thread and publishes the head as the current experiment
 * and the rest as waiting ones to RTInfo. It then recomputes start and end times and refreshes the
 * table listener and status bars.
 */
package com.solrotra.nmr.expmanage.exp;

import com.solrotra.nmr.common.interfaces.IExpDequeue;
import com.solrotra.nmr.common.param.ExpInfo;
import com.solrotra.nmr.common.rtinfo.RTInfo;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.params.AcquireInfoParam;
import com.solrotra.nmr.consolecomm.params.ExpInfoParam;
import com.solrotra.nmr.expmanage.listener.IExpDequeDataListener;
import com.solrotra.nmr.expmanage.status.ExpDequeStatus;
import com.solrotra.nmr.expmanage.status.ExpResidualStatus;
import com.solrotra.nmr.expmanage.status.ExpScanStatus;
import com.solrotra.nmr.expmanage.util.ExpDequeUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class ExpDequeManage implements IHttpDataListener, IExpDequeue {

	private static Logger log = LoggerFactory.getLogger(ExpDequeManage.class);

	private static ExpDequeManage expManager = null;

	private BundleContext context = null;

	/**
	 * Static list holding the queue: index 0 is the running experiment, and later entries wait in
	 * order. getExpInfoList returns this same list, so callers see, and can change, the live
	 * state.
	 */
	private static LinkedList<ExpInfo> expDequeList = new LinkedList<ExpInfo>();

	private List<IExpDequeDataListener> listeners = new ArrayList<IExpDequeDataListener>();

	/**
	 * expNo of the last head seen, -1 before any update; compared with the next head to decide
	 * whether its start time is restamped.
	 */
	long currExpNo = -1;

	/**
	 * private constructor
	 */
	private ExpDequeManage() {

	}

	/**
	 * get instance
	 * 
	 * @return
	 */
	public static synchronized ExpDequeManage getInstance() {
		// On first creation the instance also registers itself with NmrGlobal as the experiment
		// queue.
		if (expManager == null) {
			expManager = new ExpDequeManage();
			NmrGlobal.getInstance().setExpDequeue(expManager);
		}
		return expManager;
	}

	/**
	 * set osgi context
	 * 
	 * @param context
	 */
	public void setContext(BundleContext context) {
		this.context = context;
	}

	/**
	 * set console http data listener
	 * 
	 * @param httplistener
	 */
	public void setExpDequeDataListener(IHttpDataListener httplistener) {
		// The parameter is not used; this object itself is registered for info code 18. Missing
		// context, reference or service is only logged.
		if (context == null) {
			log.error("context == null");
			return;
		}
		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return;
		}

		IExpCtrlInterf expctrlService = (IExpCtrlInterf) context
				.getService(ref);
		if (expctrlService == null) {
			log.error("expctrlService == null");
			return;
		}

		// 18: experiment deque info
		if (!expctrlService.addHttpDataListener(18, this)) {
			log.error("failed to addHttpDataListener");
		}
		// The reference is released whether or not registration succeeded.
		context.ungetService(ref);
	}

	/**
	 * remove http data listener
	 */
	public void removeExpDequeDataListener() {
		if (context == null) {
			log.error("context == null");
			return;
		}
		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return;
		}

		IExpCtrlInterf expctrlService = (IExpCtrlInterf) context
				.getService(ref);
		if (expctrlService == null) {
			log.error("expctrlService == null");
			return;
		}
		if (!expctrlService.removeHttpDataListener(this)) {
			log.error("failed to removeHttpDataListener");
		}
		context.ungetService(ref);
	}

	/**
	 * handle console http data
	 */
	@Override
	public void handleHttpData(final int info, final Object data,
			final Object minor) {
		// Work is queued to the UI thread with asyncExec, so the caller returns at once and the
		// list and listeners are changed there. Other info codes and non-List payloads leave the
		// list unchanged.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (info == 18) {
					log.debug("handle expDequeInfo");
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// The current experiment's start defaults to now, but takes the old head's
					// timeStart when the list had entries, so a still-running experiment keeps its
					// start.
					String currStartTime = df.format(new Date());
					if (data instanceof List<?>) {
						if (expDequeList.size() > 0) {
							currStartTime = expDequeList.get(0).timeStart;
							expDequeList.clear();
						}
						List<?> expDeque = (List<?>) data;
						// new a buffer for displaying
						List<ExpInfo> expInfos = new ArrayList<ExpInfo>();
						for (int i = 0; i < expDeque.size(); i++) {
							// Entries that are not ExpInfoParam are skipped, but i still counts
							// them, so the current experiment is set only when position 0 of the
							// payload is convertible.
							if (expDeque.get(i) instanceof ExpInfoParam) {
								ExpInfoParam infoParam = (ExpInfoParam) expDeque
										.get(i);
								ExpInfo expParam = ExpDequeUtil
										.getExpInfo(infoParam);
								// Example: the old head was expNo 5 started at 10:00; if the new
								// head is expNo 5 it keeps 10:00, and if it is expNo 6 it is
								// stamped with the current time.
								if (i == 0) {
									// current exp
									if (currExpNo != expParam.expNo)
										expParam.timeStart = df.format(new Date());
									else
										expParam.timeStart = currStartTime;
									currExpNo = expParam.expNo;
									RTInfo.getInstance().setExpInfo(expParam);
								} else {
									expInfos.add(expParam);
								}
								// Every converted entry, head included, goes into expDequeList,
								// while expInfos, sent to RTInfo as the waiting queue, excludes
								// the head.
								expDequeList.add(expParam);
							}
						}
						// updateExpDequeueTime also refreshes the first listener, so the table is
						// refreshed here and again below.
						updateExpDequeueTime();
						RTInfo.getInstance().setExpDeques(expInfos);

						int size = 0;
						if (expDequeList != null && expDequeList.size() > 0) {
							size = expDequeList.size();
						} else {
							// An empty update clears the current experiment in RTInfo, and the
							// status bar receives 0.
							RTInfo.getInstance().setExpInfo(null);
						}

						// update the exp deque page
						if (listeners.size() > 0) {
							listeners.get(0).updateTableViewData();
						}

						// update the status bar
						ExpDequeStatus.getInstance().updateStatus(
								size);
						// update the scan residual and total scan time
						if (expDequeList.isEmpty()
								&& NmrGlobal.getInstance().getSysStatus() == 1) {
							AcquireInfoParam acquInfo = new AcquireInfoParam();
							acquInfo.currScanNo = 0;
							acquInfo.totalScanNum = 0;
							acquInfo.totalScanTime = 0;
							ExpScanStatus.getInstance().updateStatus(
									acquInfo);
							ExpResidualStatus.getInstance().updateStatus(
									acquInfo);
						}

					} else {
						return;
					}
				}
			}
		});
	}

	/**
	 * add experiment deque data listener
	 * 
	 * @param listener
	 */
	public void addExpDequeListtener(IExpDequeDataListener listener) {
		// Updates notify only the listener at index 0; with one earlier listener, the loop removes
		// it and the new one replaces it.
		if (listeners.size() > 0) {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.remove(i);
			}
		}
		listeners.add(listener);
	}

	/**
	 * remove experiment deque data listener
	 * 
	 * @param listener
	 */
	public void removeExpDequeListtener(IExpDequeDataListener listener) {
		// Does nothing when the listener is not registered.
		if (listeners.contains(listener)) {
			int index = listeners.indexOf(listener);
			if (index >= 0)
				listeners.remove(index);
		}
	}

	/**
	 * get experiment deque information
	 * 
	 * @return
	 */
	public LinkedList<ExpInfo> getExpInfoList() {
		return expDequeList;
	}

	/**
	 * check is specified workspace in deque
	 * 
	 * @param nmrFile
	 * @param inFile
	 * @return
	 */
	public boolean isWksInDequeue(String nmrFile, String inFile) {
		// An entry matches only when both its nmr path and its in-file path are equal to the
		// arguments; an empty list gives false.
		if (expDequeList != null) {
			boolean isWksInDequeue = false;
			for (int i = 0; i < expDequeList.size(); i++) {
				ExpInfo expParam = expDequeList.get(i);
				if (expParam.nmrFilePath.equals(nmrFile) && expParam.inFilePath.equals(inFile)) {
					isWksInDequeue = true;
					break;
				}
			}
			return isWksInDequeue;
		}
		return false;
	}

	/**
	 * check deque empty ?
	 * 
	 * @return is empty
	 */
	public boolean isEmptyDequeue() {
		if (expDequeList.isEmpty())
			return true;
		else
			return false;
	}

	/**
	 * request deque information
	 */
	public void askDequeInfo() {
		// Only sends the request; the local list changes only when handleHttpData receives data.
		if (context == null) {
			log.error("context == null");
			return;
		}
		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return;
		}

		IExpCtrlInterf expctrlService = (IExpCtrlInterf) context
				.getService(ref);
		if (expctrlService == null) {
			log.error("expctrlService == null");
			return;
		}
		if (!expctrlService.askDequeStatus()) {
			log.error("failed to removeHttpDataListener");
		}
		context.ungetService(ref);
	}

	/**
	 * move or delete experiment in deque
	 * @param expNo
	 * @param operate
	 */
	public boolean moveOrDelExp(Long expNo, int operate) {
		// operate is passed unchanged to moveExp. Returns false when the context, reference or
		// service is missing or the call fails; the local list is not changed here.
		if (context == null) {
			log.error("context == null");
			return false;
		}
		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expctrlService = (IExpCtrlInterf) context
				.getService(ref);
		if (expctrlService == null) {
			log.error("expctrlService == null");
			context.ungetService(ref);
			return false;
		}
		if (!expctrlService.moveExp(expNo, operate)) {
			log.error("failed to move or delete experiment.");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}

	/**
	 * Cancels every queued experiment on the console side; the local list reflects it only after
	 * the next queue update.
	 */
	public boolean delAllExp() {
		if (context == null) {
			log.error("context == null");
			return false;
		}
		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expctrlService = (IExpCtrlInterf) context
				.getService(ref);
		if (expctrlService == null) {
			log.error("expctrlService == null");
			context.ungetService(ref);
			return false;
		}
		if (!expctrlService.cancelAllExperiment()) {
			log.error("failed to cancel all experiments.");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}

	/**
	 * update experiment deque display information
	 */
	public synchronized void updateExpDequeueTime() {
		// Chains times along the queue. The head ends at getEndTime(now, time_left); each later
		// entry starts at the previous entry's end and ends after its estimateTime. Example: with
		// entries A (head), B and C, B starts when A ends and C starts when B ends. The head's
		// timeStart is not changed here.
		if (!expDequeList.isEmpty()) {
			String endtime = "";
			for (int i = 0; i < expDequeList.size(); i++) {
				ExpInfo info = expDequeList.get(i);
				if (i == 0) {
					Long residualScanTime = info.time_left;
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					endtime = ExpDequeUtil.getEndTime(
							df.format(new Date()),
							new Double(residualScanTime.longValue())
									.longValue());
					info.timeEnd = endtime;
				} else {
					// Each waiting entry's start is the end just computed for the entry before it.
					info.timeStart = endtime;
					endtime = ExpDequeUtil.getEndTime(info.timeStart,
							info.estimateTime);
					info.timeEnd = endtime;
				}
			}
			if (listeners.size() > 0) {
				listeners.get(0).updateTableViewData();
			}
		} else {
			return;
		}
	}

	/**
	 * set current experiment residual time
	 * 
	 * @param resTime
	 */
	public void setCurrExpResidualTime(long resTime) {
		// Sets the head's time_left only, and does nothing on an empty list. End times are not
		// recomputed until updateExpDequeueTime runs again.
		if (expDequeList.size() <= 0)
			return;
		expDequeList.get(0).time_left = resTime;
	}
}
