/*
 * Process-wide singleton that listens for a "lockui" property change registered under key 33 with
 * NmrListeners, then opens the lock-UI dialog on the SWT UI thread. addListener must be called
 * before any events arrive, and removeListener detaches the same instance.
 */
package com.solrotra.nmr.usermanage.manager;

import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.view.LockUIDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

public class UserSecurityManager implements PropertyChangeListener{
	private Logger logger = LoggerFactory.getLogger(UserPermisManager.class);

	private UserSecurityManager() {
		
	}
	/**
	 * volatile lets the double-checked locking in getInstance publish the fully built instance to
	 * other threads.
	 */
	private static volatile UserSecurityManager instance = null;

	public static UserSecurityManager getInstance() {
		//先检查实例是否存在，如果不存在才进入下面的同步块
		if(instance == null) {
	        //同步块，线程安全的创建实例
			synchronized (UserSecurityManager.class) {
				//再次检查实例是否存在，如果不存在才真正的创建实例
				if(instance == null) {
					instance = new UserSecurityManager();
				}
			}					
		}
		return instance;
	}
	
	public void addListener() {
		NmrListeners.getInstance().addPropertyChangeListener(33, this);
	}
	
	public void removeListener() {
		NmrListeners.getInstance().removePropertyChangeListener(33, this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("lockui")) {
			logger.info("handle lock ui listener");//处理属性变化的代码
			// asyncExec queues the dialog on the UI thread and returns at once, so an event fired
			// from a non-UI thread is not blocked while the dialog is open.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					LockUIDialog lockUIDialog = new LockUIDialog(null);
					lockUIDialog.open();
				}
			});
		}
	}
}
