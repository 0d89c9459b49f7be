/*
 * Singleton that hooks one PropertyChangeListener into both NmrDataCenter and PythonDataCenter.
 * The listener handles only "add NmrDataSet" events whose old value is an NmrDataID and whose new
 * value is a WorkSpace. For each such workspace it asks WorkspaceManager to attach the rule and
 * trigger listeners and the save listeners, then adds the shared PsSaveListener.
 */
package com.solrotra.nmr.core.datacenter.util;

import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.util.parameter.PsSaveListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * DataCenterManager 数据中心的管理器
 */
public class DataCenterManager {

	private DataCenterManager() {

	}

	/**
	 * Created by the first getInstance call and reused after that.
	 */
	private static DataCenterManager dataCenterManager = null;

	/**
	 * 获取DataCenterManager类的唯一实例
	 * 
	 * @return dataCenterManager
	 */
	public static DataCenterManager getInstance() {

		if (dataCenterManager == null) {
			dataCenterManager = new DataCenterManager();
		}

		return dataCenterManager;
	}

	/**
	 * 给dataCenter中元素添加属性监听器
	 */
	public void addListenerForDataCenter() {

		/**
		 * 属性监听器，这里只负责监听addDataSet的事件
		 */
		PropertyChangeListener listener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent arg0) {

				String pro = arg0.getPropertyName();
				// The name is compared without regard to case, so "ADD NMRDATASET" also matches;
				// every other event name is ignored.
				if (!pro.equalsIgnoreCase("add NmrDataSet"))
					return;

				// 从新添加的DataSet中，获取WorkSpace对象
				Object oldObj = arg0.getOldValue();
				NmrDataID newID = null;
				// The data ID comes in the old-value slot rather than the new one, so an event
				// without an NmrDataID there is dropped.
				if (oldObj == null || !(oldObj instanceof NmrDataID))
					return;
				newID = (NmrDataID) oldObj;
				Object newObj = arg0.getNewValue();
				WorkSpace newWs = null;
				if (newObj == null || !(newObj instanceof WorkSpace))
					return;
				newWs = (WorkSpace) newObj;

				// 激活该WorkSpace中Parameter的rules and triggers。
				WorkspaceManager.getInstance().addJSListenerForActivePara(newWs);

				// 激活该WorkSpace中ParameterSet的作为文件储存的代码。
				WorkspaceManager.getInstance().addSaveListenerForWsPara(newID,newWs);
				
				// The same PsSaveListener instance is added to every workspace that passes the
				// checks above.
				newWs.addSinglePropertyChangeListener(PsSaveListener.getInstance());
				
			}

		};

		NmrDataCenter nmrDataCenter = NmrDataCenter.getInstance();
		nmrDataCenter.addPropertyChangeListener(listener);

		PythonDataCenter pythonDataCenter = PythonDataCenter.getInstance();
		pythonDataCenter.addPropertyChangeListener(listener);

	}

}
