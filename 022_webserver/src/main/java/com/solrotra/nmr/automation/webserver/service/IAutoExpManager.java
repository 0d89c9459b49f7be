/*
 * Declares the operations on the automation experiment queue: reading the queue, adding and
 * editing an experiment in a slot with its solvent, experiment, flags, parameters, dates and user,
 * removing, starting and stopping experiments by code or for a user, and resetting and copying
 * slots or single experiments. Every method except editableExp and checkLicense reports its
 * outcome as a String.
 */
package com.solrotra.nmr.automation.webserver.service;

import com.solrotra.nmr.database.H2.bean.automation.User;

import java.util.Map;

public interface IAutoExpManager {

	String getAutoExpDeque();

	String addAutoExp(int slot, String directory, String name, String file,
			String path, String solvent, String experiment, String title,
			boolean tune, boolean lock, boolean shim, boolean gain,
			boolean shimflag, Map<String, String> param, String startdate,
			String enddate, String user, String code, String remark,
			String dataProcFlag);

	String editAutoExp(int slot, String directory, String name, String file,
			String path, String solvent, String experiment, String title,
			boolean tune, boolean lock, boolean shim, boolean gain,
			boolean shimflag, Map<String, String> param, String startdate,
			String enddate, String user, String code, String remark);

	String removeExp(String expCode);

	String startOneExp(String expCode, String expIndex);

	String startAllExp(String username);

	String stopOneExp(String expCode);

	String stopAllExp(String username);

	String resetSampleStatus(int slotIndex);

	String copySlotExp(int slotIndex);

	String newCopySlotExp(int slotIndex, String[] codeArr, User user);

	String copySingleExp(String oldExpCode, String[] codeArr, User user);

	void editableExp(String oldExpCode);

	boolean checkLicense();
}
