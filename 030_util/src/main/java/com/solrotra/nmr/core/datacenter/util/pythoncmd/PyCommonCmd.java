/*
 * Gives Python scripts access to NMR workspaces stored in .nmr (HDF5) files: choosing a current
 * workspace, reading and writing acquisition or processing parameters, FID and spectrum traces,
 * plus delegating helpers for Varian, PCA and alignment data. Almost every entry point first asks
 * Py4jUtil whether the script run was stopped and throws StopException if so. The no-argument
 * variants work on the workspace and NmrDataID that setActiveWs or setWs stored in
 * PythonDataCenter, so one of those must run first. Path variants reuse a workspace already open
 * in NmrDataCenter and otherwise read the file through WnmrIn. Before a file is read, verify
 * checks its extension, HDF5 format, lock flag and password; writes go back to the file through
 * WnmrOut.
 */
package com.solrotra.nmr.core.datacenter.util.pythoncmd;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.py.ICommonCmd;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.NmrHistory;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.WorkSpace4Python;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.core.datacenter.util.other.Messages;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.MD5Check;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.osgi.util.NLS;

/**
 * Has no fields of its own; all state lives in the PythonDataCenter and NmrDataCenter singletons,
 * so separate instances see the same current workspace.
 */
public class PyCommonCmd implements ICommonCmd {
	
	/**
	 * Makes the workspace that is active in NmrDataCenter the current script workspace, after the
	 * file behind it passes verify. The active data set is cast to WorkSpace, so it must be one.
	 */
	@WrapToScript
	public void setActiveWs() throws Exception {
		// Each scripted call begins with this check, so a stop request ends the script at its next
		// call into this class rather than partway through a write.
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("setActiveWs is stopped");
			throw new StopException("setActiveWs is stopped.");
		}
		
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = 
				(WorkSpace) NmrDataCenter.getInstance().getActiveNmrDataSet();
		if (id == null || workSpace == null) {
			throw new Exception(Messages.PyCommonCmd_NoActiveWs);
		}
		// The file is checked before PythonDataCenter is updated, so a locked or
		// password-protected file never becomes the current workspace.
		verify(id.filePath);
		
		PythonDataCenter.getInstance().setCurrWorkSpace(id, workSpace);
	}
	
	/**
	 * Works like setActiveWs but leaves PythonDataCenter untouched and returns a WorkSpace4Python
	 * wrapper, so a script can hold several workspaces and pass them to the Object-taking
	 * overloads below.
	 */
	@Override
	public Object getActiveWs() throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("getActiveWs is stopped");
			throw new StopException("getActiveWs is stopped.");
		}
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = 
				(WorkSpace) NmrDataCenter.getInstance().getActiveNmrDataSet();
		if (id == null || workSpace == null) {
			throw new Exception(Messages.PyCommonCmd_NoActiveWs);
		}
		verify(id.filePath);
		
		return new WorkSpace4Python(workSpace, id);
	}
	
	/**
	 * Returns a wrapper for the workspace stored in the given file without making it current. The
	 * path is normalised by checkPath and verified before any lookup.
	 */
	@Override
	public Object getTargetWs(String filePath) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("setWs is stopped");
			throw new StopException("setWs is stopped.");
		}
		
		String filePathChecked = checkPath(filePath);
		verify(filePathChecked);
		
		// The key is the file path plus the root tree path "/"; the same form is used everywhere a
		// workspace is looked up by file.
		NmrDataID currID = new NmrDataID(filePathChecked, "/");
		WorkSpace workSpace = null;
		// A workspace already open in NmrDataCenter is reused as the same object, so edits made
		// through the wrapper act on the data the application already holds.
		if (NmrDataCenter.getInstance().contains(currID)) {
			workSpace = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(currID);
		} else {
			try {
				// Otherwise a separate copy is read from the file; this code does not add it to
				// NmrDataCenter. A read failure is reported with the data ID's display string.
				workSpace = new WnmrIn().readWorkSpaceInNmrFile(
						new File(filePathChecked), "", "", false, false);
			} catch (HDFException e) {
				throw new Exception(Messages.PyCommonCmd_ReadWsFailed + currID.toShowString());
			}
		}
		
		return new WorkSpace4Python(workSpace, currID);
	}
	
	/**
	 * Same lookup as getTargetWs, but the result is stored in PythonDataCenter as the current
	 * workspace for the no-argument calls.
	 */
	@WrapToScript
	public void setWs(String inPath) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("setWs is stopped");
			throw new StopException("setWs is stopped.");
		}
		
		String filePath = checkPath(inPath);
		verify(filePath);
		
		NmrDataID currID = new NmrDataID(filePath, "/");
		WorkSpace workSpace = null;
		if (NmrDataCenter.getInstance().contains(currID)) {
			workSpace = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(currID);
		} else {
			try {
				workSpace = new WnmrIn().readWorkSpaceInNmrFile(
						new File(filePath), "", "", false, false);
			} catch (HDFException e) {
				throw new Exception(Messages.PyCommonCmd_ReadWsFailed + currID.toShowString());
			}
		}
		
		PythonDataCenter.getInstance().setCurrWorkSpace(currID, workSpace);
	}
	
	/**
	 * Has no stop check and returns whatever is current, which is null until setActiveWs or setWs
	 * has run.
	 */
	@WrapToScript
	public WorkSpace getWs() {
		return PythonDataCenter.getInstance().getCurrWorkSpace();
	}
	
	/**
	 * Looks the parameter up among active ACQU parameters, then PROC ones; if neither has it, adds
	 * it from configuration before setting the value and saving it to the file.
	 */
	@Override
	@WrapToScript
	public void setPara(String paraName, Object paraValue) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("setPara is stopped");
			throw new StopException("setPara is stopped.");
		}
		
		WorkSpace currWorkSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
		if (currWorkSpace == null) {
			throw new Exception(Messages.PyCommonCmd_SetWsFirst);
		}
		
		Parameter parameter = currWorkSpace.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, paraName);
		if (parameter == null) {
			parameter = currWorkSpace.getParameter(ParaStatus.ACTIVE, ParaType.PROC, paraName);
		}
		// A missing parameter goes into the ACQU group when WorkspaceManager has an ACQU
		// configuration for the name and into PROC otherwise; it is then looked up again, and null
		// still means the name is unknown.
		if (parameter == null) {
			Parameter paraA = WorkspaceManager.getInstance().getConfigPara(ParaType.ACQU, paraName);
			if (paraA != null) {
				ParameterManager.initialWsPara(currWorkSpace, ParaType.ACQU, paraName);
				parameter = currWorkSpace.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, paraName);
			} else {
				ParameterManager.initialWsPara(currWorkSpace, ParaType.PROC, paraName);
				parameter = currWorkSpace.getParameter(ParaStatus.ACTIVE, ParaType.PROC, paraName);
			}
		}
		if (parameter == null) {
			throw new Exception(NLS.bind(Messages.PyCommonCmd_GetParaFailed, paraName));
		}
		
		// The value is first set on the in-memory parameter, so if the save below fails the
		// workspace already holds the new value.
		parameter.setValueWithJS(paraValue, false, true, true);
		
		// The file and node come from the current NmrDataID; the parameter is written under the
		// workspace tree path joined with the name of its parent group.
		NmrDataID id = PythonDataCenter.getInstance().getCurrID();
		String filePath = id.filePath;
		String treePath = id.treePath + "/" + parameter.getParent().getName();
		try {
			WnmrOut writer = new WnmrOut();
			writer.writeParameterInNmrFile(new File(filePath), treePath, parameter, true);
		} catch (HDFException e) {
			throw new Exception("Save parameter(" + parameter.getName() + ") failed!");
		}
		
	}
	
	/**
	 * Unlike setPara, this never creates a missing parameter: a name found in neither ACQU nor
	 * PROC throws.
	 */
	@Override
	@WrapToScript
	public Object getPara(String paraName) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("getPara is stopped");
			throw new StopException("getPara is stopped.");
		}
		
		WorkSpace currWorkSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
		if (currWorkSpace == null) {
			throw new Exception(Messages.PyCommonCmd_SetWsFirst2);
		}
		
		Parameter parameter = currWorkSpace.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, paraName);
		if (parameter == null) {
			parameter = currWorkSpace.getParameter(ParaStatus.ACTIVE, ParaType.PROC, paraName);
		}
		if (parameter == null) {
			throw new Exception(NLS.bind(Messages.PyCommonCmd_GetParaFailed, paraName));
		}
		
		return parameter.getValue();
	}
	
	/**
	 * Returns every FID trace of the current workspace as the nested array from
	 * FidData.getAllDatas.
	 */
	public float[][][] getFid() throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("getFid is stopped");
			throw new StopException("getFid is stopped.");
		}
		
		WorkSpace currWorkSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
		if (currWorkSpace == null) {
			throw new Exception(Messages.PyCommonCmd_SetWsFirst);
		}
		
		FidData fid = currWorkSpace.getFidData();
		if (fid == null) {
			throw new Exception("Get fid failed.");
		}
		
		return fid.getAllDatas();
	}
	
	/**
	 * For an open file the workspace's FID is used; otherwise only the "/fid" node is read,
	 * without loading the whole workspace.
	 */
	public float[][][] getFid(String inPath) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("getFid is stopped");
			throw new StopException("getFid is stopped.");
		}
		
		String filePath = checkPath(inPath);		
		verify(filePath);
		FidData fid = null;
		NmrDataID currID = new NmrDataID(filePath, "/");
		if (NmrDataCenter.getInstance().contains(currID)) {
			WorkSpace workSpace = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(currID);
			fid = workSpace.getFidData();
		} else {						
			try {
				fid = new WnmrIn().readFidInNmrFile(new File(filePath), "/fid", "", false);
			} catch (HDFException e) {
				throw new Exception(Messages.PyCommonCmd_ReadWsFailed + currID.toShowString());
			}
		}
		
		// Covers both an open workspace with no FID and a read that returned nothing.
		if (fid == null) {
			throw new Exception("Get fid failed.");
		}
		
		return fid.getAllDatas();
	}
	
	/**
	 * Replaces all FID traces of the current workspace with the given rows and saves them under
	 * its FID node. Each element of realData and imagData must be a list of Double values.
	 */
	public void setFid(ArrayList<?> realData, ArrayList<?> imagData) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("setFid is stopped");
			throw new StopException("setFid is stopped.");
		}
		if (realData == null || imagData == null ||
				realData.isEmpty() || imagData.isEmpty()) {
			throw new Exception("Input data is invalid!");
		}
		
		WorkSpace currWorkSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
		if (currWorkSpace == null) {
			throw new Exception(Messages.PyCommonCmd_SetWsFirst);
		}
		
		FidData fid = currWorkSpace.getFidData();
		if (fid == null) {
			throw new Exception("Get fid failed.");
		}
		
		NmrDataID id = PythonDataCenter.getInstance().getCurrID();
		String filePath = id.filePath;
		String treePath = id.treePath + "/" + fid.getName();
		setFidOrSpecData(fid, filePath, treePath, realData, imagData);
	}
	
	/**
	 * Writes FID traces to any file path, used as given without checkPath. If the file is open,
	 * its workspace's FID object is replaced; if not, a new FidData is filled and written at "/"
	 * plus its name.
	 */
	public void setFid(String filePath, ArrayList<?> realData, ArrayList<?> imagData) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("setFid is stopped");
			throw new StopException("setFid is stopped.");
		}
		if (realData == null || imagData == null ||
				realData.isEmpty() || imagData.isEmpty()) {
			throw new Exception("Input data is invalid!");
		}
		
		FidData fid = null;
		NmrDataID currID = new NmrDataID(filePath, "/");
		if (NmrDataCenter.getInstance().contains(currID)) {
			WorkSpace workSpace = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(currID);
			fid = workSpace.getFidData();
		} else {						
			fid = new FidData();
		}
		
		// Runs after the lookup and before writing; a file that does not exist yet is not checked,
		// so this call can create new files.
		verifyIfExists(filePath);
		String treePath = "/" + fid.getName();
		setFidOrSpecData(fid, filePath, treePath, realData, imagData);
	}
	
	/**
	 * Byte-array form: realData and imagData each hold row × column little-endian 32-bit floats
	 * laid out row by row.
	 */
	public void setFid(byte[] realData, byte[] imagData, int row, int column) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("setFid is stopped");
			throw new StopException("setFid is stopped.");
		}
		if (realData == null || imagData == null ||
				realData.length == 0 || imagData.length == 0 ||
						row <= 0 || column <= 0) {
			throw new Exception("Input data is invalid!");
		}
		
		WorkSpace currWorkSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
		if (currWorkSpace == null) {
			throw new Exception(Messages.PyCommonCmd_SetWsFirst);
		}
		
		FidData fid = currWorkSpace.getFidData();
		if (fid == null) {
			throw new Exception("Get fid failed.");
		}
		
		NmrDataID id = PythonDataCenter.getInstance().getCurrID();
		String filePath = id.filePath;
		String treePath = id.treePath + "/" + fid.getName();
		setFidOrSpecBytesData(fid, filePath, treePath, realData, imagData, row, column);
	}
	
	/**
	 * Path form of the byte-array setter; picks the FID object the same way as the list-based path
	 * form.
	 */
	public void setFid(String filePath, byte[] realData, byte[] imagData, int row, int column) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("setFid is stopped");
			throw new StopException("setFid is stopped.");
		}
		if (realData == null || imagData == null ||
				realData.length == 0 || imagData.length == 0 ||
						row <= 0 || column <= 0) {
			throw new Exception("Input data is invalid!");
		}
		
		FidData fid = null;
		NmrDataID currID = new NmrDataID(filePath, "/");
		if (NmrDataCenter.getInstance().contains(currID)) {
			WorkSpace workSpace = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(currID);
			fid = workSpace.getFidData();
		} else {						
			fid = new FidData();
		}
		
		verifyIfExists(filePath);
		String treePath = "/" + fid.getName();
		setFidOrSpecBytesData(fid, filePath, treePath, realData, imagData, row, column);
	}
	
	/**
	 * Rebuilds the traces of fidSpecData from raw bytes and writes the whole object to treePath in
	 * the file. Both arrays must hold at least row × column floats; with fewer, System.arraycopy
	 * throws IndexOutOfBoundsException, and by then the existing traces are already gone.
	 */
	private void setFidOrSpecBytesData(AbstractFidSpectrumData fidSpecData, 
			String filePath, String treePath, byte[] realData, byte[] imagData, 
			int row, int column) throws Exception {
		// The old traces are cleared first so the object ends up with exactly row traces and none
		// left over from earlier data.
		fidSpecData.removeAllTraces();
		
		// Every four bytes become one float in little-endian order, for example bytes 00 00 80 3F
		// give 1.0f; leftover bytes beyond a multiple of four are ignored by the FloatBuffer view.
		FloatBuffer realDataFB = 
			      ByteBuffer.wrap(realData).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
		FloatBuffer imagDataFB =
			      ByteBuffer.wrap(imagData).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
		float[] allRealDataArray = new float[realDataFB.remaining()];
		float[] allImagDataArray = new float[imagDataFB.remaining()];
		realDataFB.get(allRealDataArray);
		imagDataFB.get(allImagDataArray);
		
		// Row i takes elements i × column up to (i+1) × column; for example row = 2 and column = 3
		// need 6 floats (24 bytes) per array, and row 1 copies elements 3, 4 and 5.
		for (int i = 0; i < row; i++) {
			float[] realArray = new float[column];
			float[] imagArray = new float[column];
			System.arraycopy(allRealDataArray, i * column, realArray, 0, column);
			System.arraycopy(allImagDataArray, i * column, imagArray, 0, column);
			Trace trace = new Trace(realArray, imagArray);
			fidSpecData.addTrace(trace);
		}
		
		try {
			WnmrOut writer = new WnmrOut();
			writer.writeFidSpectrumDataInNmrFile(new File(filePath), treePath, fidSpecData, false);
		} catch (HDFException e) {
			throw new Exception("Save fid or spec failed!");
		}
	}
	
	/**
	 * List-based counterpart of setFidOrSpecBytesData. The number of traces comes from realData,
	 * and imagData is read at the same indexes, so it needs at least as many rows and each
	 * imaginary row at least as many points as its real row.
	 */
	private void setFidOrSpecData(AbstractFidSpectrumData fidSpecData, 
			String filePath, String treePath, ArrayList<?> realData, ArrayList<?> imagData) throws Exception {
		fidSpecData.removeAllTraces();
		
		int traceNum = realData.size();
		for (int i = 0; i < traceNum; i++) {
			ArrayList<?> realList = (ArrayList<?>) realData.get(i);
			ArrayList<?> imagList = (ArrayList<?>) imagData.get(i);
			int pointNum = realList.size();
			float[] realArray = new float[pointNum];
			float[] imagArray = new float[pointNum];
			for (int j = 0; j < pointNum; j++) {
				// Values must arrive as Double (what Python floats become); an Integer or other
				// type fails with ClassCastException, after the traces were already cleared.
				realArray[j] = ((Double) realList.get(j)).floatValue();
				imagArray[j] = ((Double)imagList.get(j)).floatValue();
			}
			Trace trace = new Trace(realArray, imagArray);
			fidSpecData.addTrace(trace);
		}
		
		try {
			WnmrOut writer = new WnmrOut();
			writer.writeFidSpectrumDataInNmrFile(new File(filePath), treePath, fidSpecData, false);
		} catch (HDFException e) {
			throw new Exception("Save fid or spec failed!");
		}
	}
	
	/**
	 * Spectrum counterpart of getFid: returns all traces of the current workspace's SpectrumData.
	 */
	@Override
	public float[][][] getSpec() throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("getSpec is stopped");
			throw new StopException("getSpec is stopped.");
		}
		
		WorkSpace currWorkSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
		if (currWorkSpace == null) {
			throw new Exception(Messages.PyCommonCmd_SetWsFirst);
		}
		
		SpectrumData spec = currWorkSpace.getSpectrumData();
		if (spec == null) {
			throw new Exception("Get spectrum failed.");
		}
		
		return spec.getAllDatas();
	}
	
	/**
	 * For an open file the workspace's spectrum is used; otherwise only the "/spec" node is read
	 * from the verified file.
	 */
	@Override
	public float[][][] getSpec(String inPath) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("getSpec is stopped");
			throw new StopException("getSpec is stopped.");
		}
		
		String filePath = checkPath(inPath);
		verify(filePath);
		
		SpectrumData spec = null;
		NmrDataID currID = new NmrDataID(filePath, "/");
		if (NmrDataCenter.getInstance().contains(currID)) {
			WorkSpace workSpace = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(currID);
			spec = workSpace.getSpectrumData();
		} else {
			try {
				spec = new WnmrIn().readSpectrumInNmrFile(new File(filePath), "/spec", "", false);
			} catch (HDFException e) {
				throw new Exception(Messages.PyCommonCmd_ReadWsFailed + currID.toShowString());
			}
		}
		
		if (spec == null) {
			throw new Exception("Get spectrum failed.");
		}
		
		return spec.getAllDatas();
	}
	
	/**
	 * Replaces all spectrum traces of the current workspace and saves them under its spectrum
	 * node, with the same list rules as setFid.
	 */
	@Override
	public void setSpec(ArrayList<?> realData, ArrayList<?> imagData) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("setSpec is stopped");
			throw new StopException("setSpec is stopped.");
		}
		if (realData == null || imagData == null ||
				realData.isEmpty() || imagData.isEmpty()) {
			throw new Exception("Input data is invalid!");
		}
		
		WorkSpace currWorkSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
		if (currWorkSpace == null) {
			throw new Exception(Messages.PyCommonCmd_SetWsFirst);
		}
		
		SpectrumData spec = currWorkSpace.getSpectrumData();
		if (spec == null) {
			throw new Exception("Set spectrum failed.");
		}
		
		NmrDataID id = PythonDataCenter.getInstance().getCurrID();
		String filePath = id.filePath;
		String treePath = id.treePath + "/" + spec.getName();
		setFidOrSpecData(spec, filePath, treePath, realData, imagData);
	}
	
	/**
	 * Path form for spectra: reuses the open workspace's SpectrumData or creates a new one written
	 * at "/" plus its name; only an existing file is verified.
	 */
	public void setSpec(String filePath, ArrayList<?> realData, ArrayList<?> imagData) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("setSpec is stopped");
			throw new StopException("setSpec is stopped.");
		}
		if (realData == null || imagData == null ||
				realData.isEmpty() || imagData.isEmpty()) {
			throw new Exception("Input data is invalid!");
		}
		
		SpectrumData spec = null;
		NmrDataID currID = new NmrDataID(filePath, "/");
		if (NmrDataCenter.getInstance().contains(currID)) {
			WorkSpace workSpace = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(currID);
			spec = workSpace.getSpectrumData();
		} else {						
			spec = new SpectrumData();
		}
		
		verifyIfExists(filePath);
		String treePath = "/" + spec.getName();
		setFidOrSpecData(spec, filePath, treePath, realData, imagData);
	}
	
	/**
	 * Byte-array form for the current workspace's spectrum, with the same layout as the FID byte
	 * setter.
	 */
	public void setSpec(byte[] realData, byte[] imagData, int row, int column) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("setSpec is stopped");
			throw new StopException("setSpec is stopped.");
		}
		if (realData == null || imagData == null ||
				realData.length == 0 || imagData.length == 0 ||
						row <= 0 || column <= 0) {
			throw new Exception("Input data is invalid!");
		}
		
		WorkSpace currWorkSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
		if (currWorkSpace == null) {
			throw new Exception(Messages.PyCommonCmd_SetWsFirst);
		}
		
		SpectrumData spec = currWorkSpace.getSpectrumData();
		if (spec == null) {
			throw new Exception("Set spectrum failed.");
		}
		
		NmrDataID id = PythonDataCenter.getInstance().getCurrID();
		String filePath = id.filePath;
		String treePath = id.treePath + "/" + spec.getName();
		setFidOrSpecBytesData(spec, filePath, treePath, realData, imagData, row, column);
	}
	
	/**
	 * Path and byte-array form for spectra, choosing the SpectrumData as the list-based path form
	 * does.
	 */
	public void setSpec(String filePath, byte[] realData, byte[] imagData, int row, int column) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("setSpec is stopped");
			throw new StopException("setSpec is stopped.");
		}
		if (realData == null || imagData == null ||
				realData.length == 0 || imagData.length == 0 ||
						row <= 0 || column <= 0) {
			throw new Exception("Input data is invalid!");
		}
		
		SpectrumData spec = null;
		NmrDataID currID = new NmrDataID(filePath, "/");
		if (NmrDataCenter.getInstance().contains(currID)) {
			WorkSpace workSpace = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(currID);
			spec = workSpace.getSpectrumData();
		} else {						
			spec = new SpectrumData();
		}
		
		verifyIfExists(filePath);
		String treePath = "/" + spec.getName();
		setFidOrSpecBytesData(spec, filePath, treePath, realData, imagData, row, column);
	}
	
	/**
	 * Normalises a path to forward slashes; null or empty input is returned unchanged.
	 */
	private String checkPath(String filePath) {
		if (filePath == null || filePath.isEmpty()) {
			return filePath;
		}
		
		String out = filePath.replace('\\', '/');
		// A single pass of non-overlapping replacement: "C:\data\\x.nmr" becomes "C:/data//x.nmr"
		// and then "C:/data/x.nmr", while three slashes in a row become two.
		out = out.replace("//", "/");
		return out;
	}


	/**
	 * Delegates to VarianUtils.read with the path unchanged; no verify is done because the file is
	 * not an .nmr file.
	 */
	@Override
	public float[][][] readVarianFid(String filePath) throws StopException {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("readVarianFid is Error");
			throw new StopException("readVarianFid is Error.");
		}
		return new VarianUtils().read(filePath);
	}

	/**
	 * Delegates to PcaUtils, passing the start line and column straight through.
	 */
	@Override
	public double[][] loadmetabolicdata(String filePath, int startLine,
			int startColumn) throws StopException {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("getFid is Error");
			throw new StopException("loadmetabolicdata is Error.");
		}
		double[][] data = new PcaUtils().loadmetabolicdata(filePath, startLine,
				startColumn);
		return data;
	}

	/**
	 * Delegates to PcaUtils and returns its class array as is.
	 */
	@Override
	public int[] loadmetaclass(String filePath, int startLine, int startColumn) throws StopException {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("loadmetaclass is Error");
			throw new StopException("loadmetaclass is Error.");
		}
		int[] metaclass = new PcaUtils().loadmetaclass(filePath,
				startLine, startColumn);
		return metaclass;
	}

	/**
	 * Delegates to PcaUtils with the start line and the column range.
	 */
	@Override
	public String[] loadmetasample(String filePath, int startLine,
			int startColumn, int endColumn) throws StopException {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("loadmetaclass is stopped");
			throw new StopException("loadmetaclass is Error.");
		}
		String[] metasample = new PcaUtils().loadmetasample(filePath,
				startLine, startColumn, endColumn);
		return metasample;
	}
	
	/**
	 * Reads the three-dimensional "/fid" node of a verified .nmr file directly, without consulting
	 * NmrDataCenter.
	 */
	public float[][][] getNUSFid(String nmrFilePaht) throws Exception{
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("getNUSFid is Error");
			throw new StopException("getNUSFid is Error.");
		}
		
		String filePath = checkPath(nmrFilePaht);
		verify(filePath);
		float[][][] fid = new WnmrIn().read3DFidDataInNmrFile(new File(filePath), "/fid", false,null,false);
		if (fid == null) {
			throw new Exception("getNUSFid fid failed.");
		}
		return fid;
	}
	
	/**
	 * Writes a 3D FID into a file and returns the writer's result. An existing file must pass
	 * verify; a missing one is created by the writes.
	 */
	public boolean setNUSFid(String nmrFilePath , float[][][] fid , int[] blockNums) throws Exception{
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("setNUSFid is Error");
			throw new StopException("setNUSFid is Error.");
		}
		
		verifyIfExists(nmrFilePath);
		// A zero-filled 3D FID node sized by blockNums is created first and then filled by
		// write3DFidDataInNmrFile, so fid is written into a node of that size.
		new WnmrOut().createZeroFidSpec(new File(nmrFilePath), "/fid", blockNums, Dimension.DIM_3, false, "",false);
		return new WnmrOut().write3DFidDataInNmrFile(new File(nmrFilePath), "/fid", fid,blockNums,false,null,false);
	}
	
	/**
	 * Reads a 3D FID through VarianUtils after path normalisation only; this path is not checked
	 * with verify.
	 */
	public float[][][] readNUS3DFid(String nmrFilePaht) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("readNUS3DFid is Error");
			throw new StopException("readNUS3DFid is Error.");
		}
		
		String filePath = checkPath(nmrFilePaht);
		float[][][] fid = new VarianUtils().readNUS3Dfid(filePath);
		if (fid == null) {
			throw new Exception("readNUS3DFid failed.");
		}
		return fid;
	}

	
	/**
	 * Runs the alignment on a fresh MetaboUtils and returns its result; this overload takes a
	 * one-dimensional interval array, the one below a two-dimensional one.
	 */
	public double[][] icoshift2(int[] option, double[][] data, int target,
			int[] inter) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("icoshift2 is Error");
			throw new StopException("icoshift2 is Error.");
		}
		MetaboUtils metaboUtils = new MetaboUtils();
		// The result is read from the same instance after icoshift2 returns, since getCdata
		// supplies the aligned data computed by that call.
		metaboUtils.icoshift2(option, data, target, inter);
		return metaboUtils.getCdata();
	}


	@Override
	public double[][] icoshift2(int[] option, double[][] data, int target,
			int[][] inter) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("icoshift2 is Error");
			throw new StopException("icoshift2 is Error.");
		}
		MetaboUtils metaboUtils = new MetaboUtils();
		metaboUtils.icoshift2(option, data, target, inter);
		return metaboUtils.getCdata();
	}
	

    /**
     * Rejects a file that is not a valid .nmr HDF5 file, has its root "lock" attribute set to
     * "true", or has a password the user has not verified in this session's history.
     */
    private void verify(String filePath) throws Exception {

        File file = new File(filePath);
        if (!isNmrFile(file)) {
            throw new Exception(
                "The file is invalid: " + filePath);
        }

        // Both attributes are read from the root node (empty path) of the file.
        String lock = new WnmrIn()
            .getAttribute(file, "", "lock");
        if (lock != null && lock.equals("true")) {
            throw new Exception(
                "File has been locked:  " + filePath);
        }

        // A non-empty password attribute means access is allowed only if NmrHistory remembers a
        // password for this path whose MD5 string equals the attribute.
        String password = new WnmrIn()
            .getAttribute(file, "", "password");
        if (password != null && !password.isEmpty()) {
        	String historyPassword = NmrHistory.getInstance()
                    .getVerfiedNmrFilePassword(filePath);
        	try {
            	// If hashing fails, the exception is dropped and historyPassword keeps its
            	// unhashed value, which then goes into the comparison below.
            	historyPassword = MD5Check.getMD5String(historyPassword);
            } catch (Exception e) {
            }
            if (historyPassword != null
                && historyPassword.equals(password)) {
                return;
            } else {
                throw new Exception(
                    "This data has password: " + filePath);
            }
        }

        // No password on the file: remove any stored verification information.
        if (NmrHistory.getInstance().isNmrFileVerified(filePath)) {
            NmrHistory.getInstance().removeVerifiedNmrFile(filePath);
        }
    }
    
    /**
     * Lets writers target a new file: only an existing path is verified, and a missing one passes
     * straight through.
     */
    private void verifyIfExists(String filePath) throws Exception {
        if (new File(filePath).exists()) {
            verify(filePath);
        }
    }
    
    /**
     * A file passes only if it exists as a regular file, its name ends in ".nmr" in any letter
     * case, and WnmrIn recognises it as HDF5; the cheap checks come before the file is opened.
     */
    private boolean isNmrFile(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        if (!file.getName().toLowerCase().endsWith(".nmr")) {
            return false;
        }
        if (!(new WnmrIn().isHDF5File(file))) {
            return false;
        }
        return true;
    }
    
    /**
     * Forwards script text to the UI log at debug level; the four print methods have no stop
     * check.
     */
    public void printDebug(String str) throws Exception {
    	UILogs.debug(str);
    }
    
    public void printInfo(String str) throws Exception {
    	UILogs.info(str);
    }
    
    public void printWarn(String str) throws Exception {
    	UILogs.warn(str);
    }
    
    public void printError(String str) throws Exception {
    	UILogs.error(str);
    }
    
    /**
     * Returns the argument cast to WorkSpace4Python, or null for null or any other type. The
     * Object-taking overloads call getWorkSpace on the result straight away, so they need a
     * wrapper such as getActiveWs or getTargetWs returns.
     */
    private WorkSpace4Python transformObject2WorkSpace(Object workspace) {
    	WorkSpace4Python workSpace4Python = null;
    	if ((workspace != null) && (workspace instanceof WorkSpace4Python)) {
    		workSpace4Python = (WorkSpace4Python)workspace;
    	}
    	return workSpace4Python;
    }

    /**
     * Same lookup, creation and save as setPara above, but the workspace and the file path come
     * from the wrapper, and the current workspace in PythonDataCenter is left alone.
     */
    @Override
	public void setPara(Object workspace, String paraName, Object paraValue) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("setPara is stopped");
			throw new StopException("setPara is stopped.");
		}
    	
		WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace);
    	
		WorkSpace workSpace = workSpace4Python.getWorkSpace();
		NmrDataID workSpaceId = workSpace4Python.getNmrDataID();
		if (workSpace == null) {
			throw new Exception(Messages.PyCommonCmd_SetWsFirst);
		}
		
		Parameter parameter = workSpace.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, paraName);
		if (parameter == null) {
			parameter = workSpace.getParameter(ParaStatus.ACTIVE, ParaType.PROC, paraName);
		}
		if (parameter == null) {
			Parameter paraA = WorkspaceManager.getInstance().getConfigPara(ParaType.ACQU, paraName);
			if (paraA != null) {
				ParameterManager.initialWsPara(workSpace, ParaType.ACQU, paraName);
				parameter = workSpace.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, paraName);
			} else {
				ParameterManager.initialWsPara(workSpace, ParaType.PROC, paraName);
				parameter = workSpace.getParameter(ParaStatus.ACTIVE, ParaType.PROC, paraName);
			}
		}
		if (parameter == null) {
			throw new Exception(NLS.bind(Messages.PyCommonCmd_GetParaFailed, paraName));
		}
		
		parameter.setValueWithJS(paraValue, false, true, true);
		String filePath = workSpaceId.filePath;
		String treePath = workSpaceId.treePath + "/" + parameter.getParent().getName();
		try {
			WnmrOut writer = new WnmrOut();
			writer.writeParameterInNmrFile(new File(filePath), treePath, parameter, true);
		} catch (HDFException e) {
			throw new Exception("Save parameter(" + parameter.getName() + ") failed!");
		}
		
	}
	
    /**
     * Reads an ACQU or PROC parameter value from the wrapped workspace; unknown names throw and
     * nothing is created.
     */
    @Override
	public Object getPara(Object workspace, String paraName) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("getPara is stopped");
			throw new StopException("getPara is stopped.");
		}
		
		WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace);
		
		WorkSpace workSpace = workSpace4Python.getWorkSpace();
		if (workSpace == null) {
			throw new Exception(Messages.PyCommonCmd_SetWsFirst2);
		}
		
		Parameter parameter = workSpace.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, paraName);
		if (parameter == null) {
			parameter = workSpace.getParameter(ParaStatus.ACTIVE, ParaType.PROC, paraName);
		}
		if (parameter == null) {
			throw new Exception(NLS.bind(Messages.PyCommonCmd_GetParaFailed, paraName));
		}
		
		return parameter.getValue();
	}
	
    /**
     * Returns all FID traces of the wrapped workspace.
     */
    @Override
	public float[][][] getFid(Object workspace) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("getFid is stopped");
			throw new StopException("getFid is stopped.");
		}
    	
    	WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace);
		
		WorkSpace workSpace = workSpace4Python.getWorkSpace();
		if (workSpace == null) {
			throw new Exception(Messages.PyCommonCmd_SetWsFirst);
		}
		
		FidData fid = workSpace.getFidData();
		if (fid == null) {
			throw new Exception("Get fid failed.");
		}
		
		return fid.getAllDatas();
	}
	
    /**
     * Replaces the wrapped workspace's FID traces with the list data and saves them to the
     * wrapper's file, doing inline what setFidOrSpecData does.
     */
    @Override
	public void setFid(Object workspace, ArrayList<?> realData, ArrayList<?> imagData) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("setFid is stopped");
			throw new StopException("setFid is stopped.");
		}
		if (realData == null || imagData == null ||
				realData.isEmpty() || imagData.isEmpty()) {
			throw new Exception("Input data is invalid!");
		}
		
		WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace);
		WorkSpace currWorkSpace = workSpace4Python.getWorkSpace();
		NmrDataID id = workSpace4Python.getNmrDataID();
		// The trace count comes from realData; imagData is indexed the same way and must be at
		// least as long.
		int traceNum = realData.size();
		
		if (currWorkSpace == null) {
			throw new Exception(Messages.PyCommonCmd_SetWsFirst);
		}
		
		FidData fid = currWorkSpace.getFidData();
		if (fid == null) {
			throw new Exception("Get fid failed.");
		}
		
		// Traces are cleared before conversion, so a bad value in the input leaves the FID emptied
		// or partly filled in memory with nothing written.
		fid.removeAllTraces();
		for (int i = 0; i < traceNum; i++) {
			ArrayList<?> realList = (ArrayList<?>) realData.get(i);
			ArrayList<?> imagList = (ArrayList<?>) imagData.get(i);
			int pointNum = realList.size();
			float[] realArray = new float[pointNum];
			float[] imagArray = new float[pointNum];
			for (int j = 0; j < pointNum; j++) {
				realArray[j] = ((Double) realList.get(j)).floatValue();
				imagArray[j] = ((Double)imagList.get(j)).floatValue();
			}
			Trace trace = new Trace(realArray, imagArray);
			fid.addTrace(trace);
		}
		
		String filePath = id.filePath;
		String treePath = id.treePath + "/" + fid.getName();
		try {
			WnmrOut writer = new WnmrOut();
			writer.writeFidSpectrumDataInNmrFile(new File(filePath), treePath, fid, false);
		} catch (HDFException e) {
			throw new Exception("Save fid failed!");
		}
	}
	
    /**
     * Returns all spectrum traces of the wrapped workspace.
     */
    @Override
	public float[][][] getSpec(Object workspace) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("getSpec is stopped");
			throw new StopException("getSpec is stopped.");
		}
		
		WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace);
		WorkSpace currWorkSpace = workSpace4Python.getWorkSpace();
		if (currWorkSpace == null) {
			throw new Exception(Messages.PyCommonCmd_SetWsFirst);
		}
		
		SpectrumData spec = currWorkSpace.getSpectrumData();
		if (spec == null) {
			throw new Exception("Get spectrum failed.");
		}
		
		return spec.getAllDatas();
	}
	
    /**
     * Spectrum counterpart of the wrapper-based setFid: it converts each row of Doubles to floats,
     * replaces the traces and writes them under the wrapper's tree path.
     */
    @Override
	public void setSpec(Object workspace, ArrayList<?> realData, ArrayList<?> imagData) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("setSpec is stopped");
			throw new StopException("setSpec is stopped.");
		}
		if (realData == null || imagData == null ||
				realData.isEmpty() || imagData.isEmpty()) {
			throw new Exception("Input data is invalid!");
		}
		
		int traceNum = realData.size();
		WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace);
		WorkSpace currWorkSpace = workSpace4Python.getWorkSpace();
		NmrDataID id = workSpace4Python.getNmrDataID();
		if (currWorkSpace == null) {
			throw new Exception(Messages.PyCommonCmd_SetWsFirst);
		}
		
		SpectrumData spec = currWorkSpace.getSpectrumData();
		if (spec == null) {
			throw new Exception("Set spectrum failed.");
		}
		
		// As in setFid, the old traces are gone before any value is converted, so a failed
		// conversion leaves the in-memory spectrum changed and the file unchanged.
		spec.removeAllTraces();
		for (int i = 0; i < traceNum; i++) {
			ArrayList<?> realList = (ArrayList<?>) realData.get(i);
			ArrayList<?> imagList = (ArrayList<?>) imagData.get(i);
			int pointNum = realList.size();
			float[] realArray = new float[pointNum];
			float[] imagArray = new float[pointNum];
			for (int j = 0; j < pointNum; j++) {
				realArray[j] = ((Double) realList.get(j)).floatValue();
				imagArray[j] = ((Double)imagList.get(j)).floatValue();
			}
			Trace trace = new Trace(realArray, imagArray);
			spec.addTrace(trace);
		}
		
		String filePath = id.filePath;
		String treePath = id.treePath + "/" + spec.getName();
		try {
			WnmrOut writer = new WnmrOut();
			writer.writeFidSpectrumDataInNmrFile(new File(filePath), treePath, spec, false);
		} catch (HDFException e) {
			throw new Exception("Save spectrum failed!");
		}
	}

}
