/*
 * Writes parameter changes into the data file named by a single NmrDataID. A "value" event
 * rewrites the changed parameter under the tree path of its parent set. "addParameter" adds this
 * listener to the new parameter and writes that parameter. "removeParameter" deletes the parameter
 * from the set's tree path. HDF errors go to both logs and are not thrown further.
 */
package com.solrotra.nmr.core.datacenter.util.parameter;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

/**
 * ParaSaveListner 将parameterset中参数的改动保存到数据文件的监听类
 */
public class ParaSaveListner implements PropertyChangeListener {

	/**
	 * Gives the file path and base tree path for every write and delete this listener makes.
	 */
	private NmrDataID id = null;

	/**
	 * 构造函数 初始化id
	 * 
	 * @param id
	 */
	public ParaSaveListner(NmrDataID id) {
		this.id = id;
	}

	/**
	 *  "value"，向hdf中写新值
	 *  "addParameter"，向hdf中增加一个表结构
	 *  "removeParameter"，在hdf中删除一个表结构
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		WnmrOut writer = new WnmrOut();
		String propertyName = evt.getPropertyName();
		if (propertyName.equals("value")) {
			Object object = evt.getSource();
			if (!(object instanceof Parameter)) {
				return;
			}
			Parameter para = (Parameter) object;

			String filePath = id.filePath;
			// For example, id.treePath "/exp1" and a parent set named "acqu" give "/exp1/acqu".
			String treePath = id.treePath + "/" + para.getParent().getName();
			try {
				writer.writeParameterInNmrFile(new File(filePath), treePath,
						para, true);
			} catch (HDFException e) {
				NmrLog4j.log().error(
						"Save parameter(" + para.getName() + ") failed!");
				UILogs.error("Save parameter(" + para.getName() + ") failed!");
			}
		} else if (propertyName.equals("addParameter")) {
			Object object = evt.getNewValue();
			if (!(object instanceof Parameter)) {
				return;
			}
			Parameter para = (Parameter) object;

			// Adding this listener to the new parameter sends its later "value" events to the
			// first branch.
			para.addPropertyChangeListener(this);

			String filePath = id.filePath;
			String treePath = id.treePath + "/" + para.getParent().getName();
			try {
				writer.writeParameterInNmrFile(new File(filePath), treePath,
						para, true);
			} catch (HDFException e) {
				NmrLog4j.log().error(
						"Save parameter(" + para.getName() + ") failed!");
				UILogs.error("Save parameter(" + para.getName() + ") failed!");
			}

		} else if (propertyName.equals("removeParameter")) {
			Object source = evt.getSource();
			if (!(source instanceof ParameterSet)) {
				return;
			}

			ParameterSet paraSet = (ParameterSet) source;

			// The set comes from the event source, and the removed parameter comes from the new
			// value.
			Object object = evt.getNewValue();
			if (!(object instanceof Parameter)) {
				return;
			}
			String removePara = ((Parameter) object).getName();

			String filePath = id.filePath;
			String treePath = id.treePath + "/" + paraSet.getName();
			try {
				writer.deleteParameterInNmrFile(new File(filePath), treePath,
						removePara, false);
			} catch (HDFException e) {
				NmrLog4j.log().error(
						"Delete parameterset(" + paraSet.getName() + ") failed!");
				UILogs.error("Delete parameterset(" + paraSet.getName() + ") failed!");
			}

		}
	}
}
