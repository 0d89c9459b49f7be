/*
 * Background worker that fills in the acquiring-time estimate for experiments handed to it.
 * Callers add ExpData objects, one at a time or as a list, to a shared list guarded by mutex. run
 * polls every 70 ms, takes the head, computes the estimate through AutomationExpTimeUtil only when
 * the stored value is -1, and then removes the entry, clearing its calTime flag. getInst supplies
 * the single instance, and the loop ends once StopThread sets isStop.
 */
package com.solrotra.nmr.automation.expmanager;

import com.solrotra.nmr.automation.util.AutomationExpTimeUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

/**
 *  計算實驗的採集預估時間
 * */
public class CalExpTimeThread extends Thread {
	private Logger logger = LoggerFactory.getLogger(CalExpTimeThread.class);
	private static volatile CalExpTimeThread instance = null;// 静态私有成员变量
	/**
	 * volatile so that the polling loop sees StopThread's write without locking.
	 */
	public volatile boolean isStop = false;
	/**
	 * Guarded by mutex, and entries are handled oldest first.
	 */
	private List<ExpData> expDatas = new LinkedList<ExpData>();

	public void StopThread() {
		this.isStop = true;
	}

	/**構造方法***/
	protected CalExpTimeThread() {
	}

	/**Get Instance***/
	public static CalExpTimeThread getInst() {
		// Because instance is volatile, this double-checked creation hands out a fully built
		// object.
		if (instance == null) {// 如果单件对象不存在
			synchronized (CalExpTimeThread.class) {// 同步代码块
				if (instance == null) {
					instance = new CalExpTimeThread();// 创建这个唯一的对象
				}
			}
		}
		return instance;// 返回这个唯一的对象
	}

	private Object mutex = new Object();

	@Override
	public void run() {
		ExpData expData = null;
		while (!this.isStop) {
			try {
				CalExpTimeThread.sleep(70);// Sleep 70 ms
				synchronized (mutex) {
					if (expDatas.isEmpty()) {
						continue;
					}
					// Only the head is read under the lock; the estimate is computed outside it so
					// that addExp callers are not blocked.
					expData = expDatas.get(0);
				}
				if (expData != null) {
					// 计算实验时间
					if (expData.getAcquringTime() == -1) {
						int acquringTime = AutomationExpTimeUtil
								.getExpAcquireEstimateTime(expData);
						expData.setAcquringTime(acquringTime);
					}
					// 计算完实验时间后，将其从当前队列中删除
					removeExp(expData);
				} else {
					logger.error("expData == null");
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
				// The entry is removed here so that later queued entries are still handled.
				removeExp(expData);
			}
		}
		logger.info("CalExpTimeThread for automation is over");
	}

	@SuppressWarnings("unchecked")
	public void addExp(Object object) {
		synchronized (mutex) {
			if (object instanceof ExpData) {
				ExpData expData = (ExpData) object;
				expDatas.add(expData);
			} else if (object instanceof List<?>) {
				List<ExpData> expList = (List<ExpData>) object;
				expDatas.addAll(expList);
			}
		}
	}

	/**
	 * Uses equals and removes the first matching entry. calTime is cleared only for entries still
	 * in the list, so an absent entry has no effect.
	 */
	public void removeExp(ExpData expData) {
		synchronized (mutex) {
			if (expDatas.contains(expData)) {
				expData.setCalTime(false);
				expDatas.remove(expData);
			}
		}
	}

	/**
	 * Unlike removeExp, this drops the entries without clearing their calTime flags.
	 */
	public void removeAllExp() {
		synchronized (mutex) {
			if (expDatas.size() > 0) {
				expDatas.clear();
			}
		}
	}
}
