/*
 * Shared precondition checks for process commands: each check either returns or throws an
 * Exception carrying a localized message, so a command can chain them and stop at the first
 * failure. Most checks come in two forms, one reading the current workspace or data ID from the
 * PythonDataCenter singleton and one taking it as an argument. getDimension logs and returns null
 * instead of throwing, and checkDataSize returns false when it cannot read the size. checkDataSize
 * may block on a Yes/No dialog, handing it to the default display's UI thread when called from
 * another thread.
 */
package com.solrotra.nmr.process.common.pythoncommands;

import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.common.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public class PyCommand {

	/** Judge current process state, throw exception if state is not normal.
	 * @throws Exception  */
	protected void isValidState() throws Exception {
		WorkSpace workSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
		// A missing workspace is not an error here; only a workspace already in a non-default
		// process state is rejected.
		if (workSpace != null && ProcessState.Default != workSpace.getProcessState()){
			throw new Exception(Messages.existCurMode);
		}
	}
	
	/** Judge current process state, throw exception if state is not normal.
	 * @throws Exception  */
	protected void isValidState(WorkSpace workSpace) throws Exception {
		if (workSpace != null && ProcessState.Default != workSpace.getProcessState()){
			throw new Exception(Messages.existCurMode);
		}
	}
	
	protected void hasFidData() throws Exception {
		WorkSpace workSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
		if (workSpace == null) {
			throw new Exception(Messages.noActiveWks);
		}
		// Checked only after the null check, so a missing workspace reports noActiveWks rather
		// than noFid.
		if (workSpace.getFidData() == null) {
			throw new Exception(Messages.noFid);
		}
	}
	
	protected void hasFidData(WorkSpace workSpace) throws Exception {
		if (workSpace == null) {
			throw new Exception(Messages.noActiveWks);
		}
		if (workSpace.getFidData() == null) {
			throw new Exception(Messages.noFid);
		}
	}
	
	protected void hasSpectrumData() throws Exception {
		WorkSpace workSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
		if (workSpace == null) {
			throw new Exception(Messages.noActiveWks);
		}
		if (workSpace.getSpectrumData() == null) {
			NmrDataID id = PythonDataCenter.getInstance().getCurrID();
			throw new Exception(Messages.noSpec + id.filePath);
		}
	}
	
	/** Judge whether spectrum data exists in the current workspace.
	 * @throws Exception	 */
	protected void hasSpectrumData(WorkSpace workSpace, NmrDataID id) throws Exception {
		// A null ID is reported as no active workspace, because the message below needs its file
		// path.
		if (workSpace == null || id == null) {
			throw new Exception(Messages.noActiveWks);
		}
		if (workSpace.getSpectrumData() == null) {
			throw new Exception(Messages.noSpec + id.filePath);
		}
	}
	
	/** Whether the process support the dimensions.
	 * @param args	 */
	protected void support(ParaType paraType, Dimension... args) throws Exception {
		WorkSpace workSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
		// The workspace is checked before the argument shortcuts, so a null workspace throws even
		// when no dimension is listed.
		if (workSpace == null) {
			throw new Exception(Messages.noActiveWks);
		}
		
		// No listed dimensions, or UNDEFINED as the only one, means every dimension is accepted.
		if (args == null || args.length == 0) {
			return;
		}
		
		if (args.length == 1 && args[0] == Dimension.UNDEFINED) {
			return;
		}
		
		Dimension dimension = workSpace.getDimension(paraType);
		String dimInfo = "";
		// Returns on the first match; otherwise each listed ordinal is collected into text such as
		// "1D/2D" (for constants with ordinals 1 and 2) for the error message.
		for (int i = 0; i < args.length; i++) {
			if (args[i] == dimension) {
				return;
			}
			if (i != 0) {
				dimInfo += "/";
			}
			dimInfo += args[i].ordinal() + "D";
		}
		throw new Exception(NLS.bind(Messages.supportOnlyXD, dimInfo));
	}
	
	/** Whether the process support the dimensions.
	 * @param args	 */
	protected void support(WorkSpace workSpace, ParaType paraType, Dimension... args) throws Exception {
		// Same rules as the form above, applied to the given workspace instead of the current one.
		if (workSpace == null) {
			throw new Exception(Messages.noActiveWks);
		}
		
		if (args == null || args.length == 0) {
			return;
		}
		
		if (args.length == 1 && args[0] == Dimension.UNDEFINED) {
			return;
		}
		
		Dimension dimension = workSpace.getDimension(paraType);
		String dimInfo = "";
		for (int i = 0; i < args.length; i++) {
			if (args[i] == dimension) {
				return;
			}
			if (i != 0) {
				dimInfo += "/";
			}
			dimInfo += args[i].ordinal() + "D";
		}
		throw new Exception(NLS.bind(Messages.supportOnlyXD, dimInfo));
	}
	
	/**
	 * Unlike the checks above, a missing workspace is logged and yields null, so callers must
	 * handle a null dimension.
	 */
	protected Dimension getDimension(ParaType paraType) {
		WorkSpace workSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.noActiveWks);
			return null;
		}
		return workSpace.getDimension(paraType);
	}
	
	protected Dimension getDimension(WorkSpace workSpace, ParaType paraType) {
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.noActiveWks);
			return null;
		}
		return workSpace.getDimension(paraType);
	}
	
	protected boolean verifyPermission(String processName) throws Exception {
		// Never returns false: a missing permission throws, so a returned value is always true.
		boolean result = UserPermissionsUtil.hasPermissions(processName);
		if (!result) {
			throw new Exception(NLS.bind(Messages.JsCommonCommand_noPermission, processName));
		}
		return result;
	}
	
	protected boolean verifyFileLock() throws Exception {
		NmrDataID id = PythonDataCenter.getInstance().getCurrID();
		if (id == null) {
			throw new Exception(Messages.noActiveWks);
		}
		String filePath = id.filePath;
		WnmrIn in = new WnmrIn();
		// Only HDF5 files are checked for a lock; isFileLocked runs only when isHDF5File is true,
		// and any other file passes.
		boolean isLock = in.isHDF5File(filePath) && in.isFileLocked(filePath);
		if (isLock) {
			throw new Exception("File has been locked: " + filePath);
		}
		return true;
	}
	
	protected boolean verifyFileLock(NmrDataID id) throws Exception {
		if (id == null) {
			throw new Exception(Messages.noActiveWks);
		}
		String filePath = id.filePath;
		WnmrIn in = new WnmrIn();
		boolean isLock = in.isHDF5File(filePath) && in.isFileLocked(filePath);
		if (isLock) {
			throw new Exception("File has been locked: " + filePath);
		}
		return true;
	}
	
	/** Check data size, the processing of long data may be slow, need to stop the process.
	 * @param sizeLimit    length of time-consuming data size;
	 */
	protected boolean checkDataSize(final int sizeLimit, final String name) throws Exception {
		// Delegates with the current workspace, which may be null and then yields false.
		return checkDataSize(PythonDataCenter.getInstance().getCurrWorkSpace(), sizeLimit, name);
	}
	
	/** Check data size, the processing of long data may be slow, need to stop the process.
	 * @param sizeLimit    length of time-consuming data size;
	 */
	protected boolean checkDataSize(WorkSpace ws, final int sizeLimit, final String name) 
			throws Exception {
		if (ws == null) {
			NmrDPLog.proLogger().error("Input ws is null!");
			return false;
		} 
		int si = 0;
		// si comes from the processing parameters of the status set; if it cannot be read, the
		// check logs and returns false rather than throwing.
		try {
			si = ws.getParameter(ParaStatus.STATUS, ParaType.PROC, "si").getIntValue();
		} catch (Exception e) {
			NmrDPLog.proLogger().error(e.getMessage());
			e.printStackTrace();
			return false;
		}
		// Only sizes strictly above the limit prompt: with sizeLimit 65536, si 65536 passes
		// silently and si 131072 asks the user.
		if (si > sizeLimit) {
			// A one-element array lets the anonymous Runnable store the answer, since it cannot
			// assign a local variable.
			final boolean[] answer = new boolean[1];
			// getCurrent is non-null only on a UI thread, where the dialog can open directly;
			// other threads hand it to the default display with syncExec, which blocks until the
			// user answers.
			Display display = Display.getCurrent();
			if (display != null) {
				answer[0] = MessageDialog.openQuestion(null, "Warning",NLS.bind(Messages.DPAbstractHandler_longTime, 
						String.valueOf(sizeLimit), name));
			} else {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						answer[0] = MessageDialog.openQuestion(null, "Warning",NLS.bind(Messages.DPAbstractHandler_longTime, 
								String.valueOf(sizeLimit), name));			
					}});
			}
			// syncExec has returned by now, so answer[0] holds this call's answer.
			if (!answer[0]) {
				// Declining the prompt aborts the caller with an exception instead of returning
				// false.
				throw new Exception(name + " is stopped.");
			}
		}
		return true;
	}
	
	
}
