/*
 * Exposes a flat set of static entry points that scripts call to drive the instrument and read or
 * write its data. Each entry that needs a backend asks getCommand for the OSGi service registered
 * under one interface and forwards its arguments to one method on it. The lookup is repeated on
 * every call, so nothing is cached and the class keeps no state besides its logger. Where the
 * backend works with primitive arrays, the entry converts list arguments to arrays and array
 * results back to nested lists, or to a flat byte array with a matching size query. When no
 * service is found, an entry either throws ErrorException, does nothing, or returns "", null, 0 or
 * false, depending on the entry.
 */
package com.solrotra.nmr.core.python.py4j.command;

import com.solrotra.nmr.common.exception.jy.ErrorException;
import com.solrotra.nmr.common.interfaces.IAutoLockCommand;
import com.solrotra.nmr.common.interfaces.IAutomationCommand;
import com.solrotra.nmr.common.interfaces.IExpCommand;
import com.solrotra.nmr.common.interfaces.IGradShim3DCommand;
import com.solrotra.nmr.common.interfaces.IManualShimCommand;
import com.solrotra.nmr.common.interfaces.ISTMCommand;
import com.solrotra.nmr.common.interfaces.ISampleCommand;
import com.solrotra.nmr.common.interfaces.ISearchShimCommand;
import com.solrotra.nmr.common.interfaces.ISmartShimCommand;
import com.solrotra.nmr.common.interfaces.ISpinCommand;
import com.solrotra.nmr.common.interfaces.ITemperatureCommand;
import com.solrotra.nmr.common.interfaces.py.ICommonCmd;
import com.solrotra.nmr.common.interfaces.py.IFtCommand;
import com.solrotra.nmr.common.interfaces.py.IPyAttValueCmd;
import com.solrotra.nmr.common.interfaces.py.IPyAutoPrintCmd;
import com.solrotra.nmr.common.interfaces.py.IPyBaseLineCmd;
import com.solrotra.nmr.common.interfaces.py.IPyDeptCmd;
import com.solrotra.nmr.common.interfaces.py.IPyDiagramCmd;
import com.solrotra.nmr.common.interfaces.py.IPyGetProbeCmd;
import com.solrotra.nmr.common.interfaces.py.IPyIntegrationCmd;
import com.solrotra.nmr.common.interfaces.py.IPyNPTCmd;
import com.solrotra.nmr.common.interfaces.py.IPyNewExpCmd;
import com.solrotra.nmr.common.interfaces.py.IPyPeakCmd;
import com.solrotra.nmr.common.interfaces.py.IPyPhaseCmd;
import com.solrotra.nmr.common.interfaces.py.IPyPrintCmd;
import com.solrotra.nmr.common.interfaces.py.IPyRefCmd;
import com.solrotra.nmr.common.interfaces.py.IPyResCmd;
import com.solrotra.nmr.common.interfaces.py.IPySnrCmd;
import com.solrotra.nmr.common.interfaces.py.IPySymmetryCmd;
import com.solrotra.nmr.common.interfaces.py.IPyTiltCmd;
import com.solrotra.nmr.common.interfaces.py.IPyTraceUtilCmd;
import com.solrotra.nmr.common.interfaces.py.IPyWorkSpaceCmd;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.python.py4j.Activator;
import com.solrotra.nmr.core.python.py4j.util.ListToArrayConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * spinspj Command SPI API
 * 
 */
public class spinspj {

	/**
	 * Only getCommand writes to this logger, so a failed lookup leaves one error line naming the
	 * interface even when the public method stays silent.
	 */
	private static Logger log = LoggerFactory.getLogger(spinspj.class);
	
	/**
	 * common command
	 */
	
	public static void printDebug(String output) throws Exception{
		// The four print methods share one rule: if ICommonCmd is not registered, the call does
		// nothing and returns normally. The only trace is the error line that getCommand logs.
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			commonCmd.printDebug(output);
		}
	}
	
	public static void printInfo(String output) throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			commonCmd.printInfo(output);
		}
	}
	
	public static void printWarn(String output) throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			commonCmd.printWarn(output);
		}
	}
	
	public static void printError(String output) throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			commonCmd.printError(output);
		}
	}
	
	/**
	 * Unlike updateSpecShow and updateFidShow, the openWs overloads do nothing when IPyDiagramCmd
	 * is missing instead of throwing.
	 */
	public static void openWs() throws Exception{
		IPyDiagramCmd diagramCmd = getCommand(IPyDiagramCmd.class);
		if(diagramCmd != null){
			diagramCmd.openWs();
		}
		
	}
	
	/**
	 * The path is passed to the service exactly as given. No separator conversion happens here,
	 * unlike getRootWorkPath.
	 */
	public static void openWs(String filePath) throws Exception{
		IPyDiagramCmd diagramCmd = getCommand(IPyDiagramCmd.class);
		if(diagramCmd != null){
			diagramCmd.openWs(filePath);
		}
		
	}
	
	/**
	 * This goes through ICommonCmd rather than IPyDiagramCmd, so it does not depend on whether the
	 * diagram service is registered.
	 */
	public static void setActiveWs() throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			commonCmd.setActiveWs();
		}
		
	}
	
	public static void setWs(String filePath) throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			commonCmd.setWs(filePath);
		}
		
	}
	
	/**
	 * Throwing here, instead of returning silently, lets a script see that the display was not
	 * refreshed. The boolean is forwarded untouched and its meaning is decided by the service.
	 */
	public static void updateSpecShow(boolean checkProcessState) throws Exception{
		IPyDiagramCmd diagramCmd = getCommand(IPyDiagramCmd.class);
		if(diagramCmd != null){
			diagramCmd.updateSpecShow(checkProcessState);
		}
		else{
			throw new ErrorException("Fail to get PyDiagramCmd service.");
		}
		
	}
	
	/**
	 * The no-argument overload leaves any default for the process-state check to the service. This
	 * layer does not substitute a value.
	 */
	public static void updateSpecShow() throws Exception{
		IPyDiagramCmd diagramCmd = getCommand(IPyDiagramCmd.class);
		if(diagramCmd != null){
			diagramCmd.updateSpecShow();
		}
		else{
			throw new ErrorException("Fail to get PyDiagramCmd service.");
		}
		
	}
	
	/**
	 * The local variable is typed IPyDiagramCmd, so this refresh depends on the diagram service,
	 * not on ICommonCmd.
	 */
	public static void updateFidShow(boolean checkProcessState) throws Exception{
		IPyDiagramCmd commonCmd = getCommand(IPyDiagramCmd.class);
		if(commonCmd != null){
			commonCmd.updateFidShow(checkProcessState);
		}
		else{
			throw new ErrorException("Fail to get PyDiagramCmd service.");
		}
		
	}
	
	public static void updateFidShow() throws Exception{
		IPyDiagramCmd commonCmd = getCommand(IPyDiagramCmd.class);
		if(commonCmd != null){
			commonCmd.updateFidShow();
		}
		else{
			throw new ErrorException("Fail to get PyDiagramCmd service.");
		}
		
	}

	public static String getRootWorkPath() throws Exception {
		IPyWorkSpaceCmd pyWorkSpaceCmd = getCommand(IPyWorkSpaceCmd.class);
		if (pyWorkSpaceCmd != null) {
			String path = pyWorkSpaceCmd.getWorkPathOfCurrentUser();
			// String.replace with CharSequence arguments swaps every literal backslash and uses no
			// regular expression, so the single escaped backslash needs no extra escaping.
			path = path.replace("\\", "/");
			return path + "/";
		}
		else{
			throw new ErrorException("Failed to get PyWorkSpaceCmd service.");
		}
	}

	/**
	 * Get the example path
	 */
	public static String getExamplePath() {
		// Needs no OSGi service and never throws ErrorException. The absolute path is normalised
		// the same way as in getRootWorkPath, so "D:\py\ex" becomes "D:/py/ex/".
		String path = SystemPathManager.getPyExamplePath().getAbsolutePath();
		path = path.replace("\\", "/");
		return path + "/";
	}
	

	public static int getRunningType() {
		// Delegates to a static helper without any service lookup. The meaning of the returned
		// number is defined by Py4jUtil, not here.
		return Py4jUtil.getRunningType();
	}
	
	
	/**
	 * sample command
	 */
	public static void setsolvent(String solvent) throws Exception {
		// From here on, most device commands throw ErrorException when the service is absent. The
		// message is generic, so the interface name is found only in the line that getCommand
		// logs.
		ISampleCommand sampleCommand = getCommand(ISampleCommand.class);
		if (sampleCommand != null) {
			sampleCommand.setsolvent(solvent);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}

	/**
	 * Calls aij4python rather than a method named aij. The sample number is forwarded without any
	 * range check.
	 */
	public static void aij(int sampleNo) throws Exception {
		ISampleCommand sampleCommand = getCommand(ISampleCommand.class);
		if (sampleCommand != null) {
			sampleCommand.aij4python(sampleNo);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	/**
	 * The overload with an extra int forwards it as a second argument. The same pattern recurs for
	 * aej, vartemp, spin, alock, stm and the shim commands, where the extra int is a wait or
	 * timeout value interpreted only by the service.
	 */
	public static void aij(int sampleNo, int wait) throws Exception {
		ISampleCommand sampleCommand = getCommand(ISampleCommand.class);
		if (sampleCommand != null) {
			sampleCommand.aij4python(sampleNo, wait);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}

	/**
	 * Like aij, this maps to a method with a 4python suffix on ISampleCommand.
	 */
	public static void aej() throws Exception {
		ISampleCommand sampleCommand = getCommand(ISampleCommand.class);
		if (sampleCommand != null) {
			sampleCommand.aej4python();
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static void aej(int wait) throws Exception {
		ISampleCommand sampleCommand = getCommand(ISampleCommand.class);
		if (sampleCommand != null) {
			sampleCommand.aej4python(wait);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	
	/**
	 * temp command
	 */
	public static void vartemp(double targetTemp) throws Exception {
		// Forwards to controlTemp4Python. The target is a double and is passed without bounds
		// checking.
		ITemperatureCommand temperatureCommand = getCommand(ITemperatureCommand.class);
		if (temperatureCommand != null) {
			temperatureCommand.controlTemp4Python(targetTemp);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static void vartemp(double targetTemp, int waitTime) throws Exception {
		ITemperatureCommand temperatureCommand = getCommand(ITemperatureCommand.class);
		if (temperatureCommand != null) {
			temperatureCommand.controlTemp4Python(targetTemp, waitTime);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	/**
	 * Maps to stopControlTemp4Py, whose suffix differs from the 4python spelling used by the start
	 * overloads.
	 */
	public static void stopvartemp() throws Exception {
		ITemperatureCommand temperatureCommand = getCommand(ITemperatureCommand.class);
		if (temperatureCommand != null) {
			temperatureCommand.stopControlTemp4Py();
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}

	
	/**
	 * spin command
	 */
	public static void spin(short targetSpinSpeed) throws Exception {
		// The parameter is a short, so only values from -32768 to 32767 can reach the service
		// through this entry.
		ISpinCommand spinCommand = getCommand(ISpinCommand.class);
		if (spinCommand != null) {
			spinCommand.spin(targetSpinSpeed);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static void spin(short targetSpinSpeed, int waitTime) throws Exception {
		ISpinCommand spinCommand = getCommand(ISpinCommand.class);
		if (spinCommand != null) {
			spinCommand.spin(targetSpinSpeed, waitTime);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	
	/**
	 * lock command
	 */
	public static void alock() throws Exception {
		// Calls alock4python on IAutoLockCommand. Failure to find the service throws, so a script
		// cannot carry on believing the call was made.
		IAutoLockCommand lockCommand = getCommand(IAutoLockCommand.class);
		if (lockCommand != null) {
			lockCommand.alock4python();
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static void alock(int waitTime) throws Exception {
		IAutoLockCommand lockCommand = getCommand(IAutoLockCommand.class);
		if (lockCommand != null) {
			lockCommand.alock4python(waitTime);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}

	
	/**
	 * stm command
	 */
	public static void stm(String nuc) throws Exception {
		// There are four stm overloads: (String), (String,int), (String,boolean) and
		// (String,boolean,int). Java picks one by the static argument types, so passing a boolean
		// rather than an int as the second argument reaches a different backend method.
		ISTMCommand stmCommand = getCommand(ISTMCommand.class);
		if (stmCommand != null) {
			stmCommand.stm(nuc);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static void stm(String nuc, int waitime) throws Exception {
		ISTMCommand stmCommand = getCommand(ISTMCommand.class);
		if (stmCommand != null) {
			stmCommand.stm(nuc, waitime);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static void stm(String nuc, boolean isH1F19Dec) throws Exception {
		ISTMCommand stmCommand = getCommand(ISTMCommand.class);
		if (stmCommand != null) {
			stmCommand.stm(nuc, isH1F19Dec);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static void stm(String nuc, boolean isH1F19Dec, int waitime) throws Exception {
		ISTMCommand stmCommand = getCommand(ISTMCommand.class);
		if (stmCommand != null) {
			stmCommand.stm(nuc, isH1F19Dec, waitime);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	/**
	 * Takes a workspace path instead of a nucleus string and forwards it unchanged to stm4wks.
	 */
	public static void stm4wks(String WorkSpacePath) throws Exception {
		ISTMCommand stmCommand = getCommand(ISTMCommand.class);
		if (stmCommand != null) {
			stmCommand.stm4wks(WorkSpacePath);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static void stm4wks(String WorkSpacePath, int wait) throws Exception {
		ISTMCommand stmCommand = getCommand(ISTMCommand.class);
		if (stmCommand != null) {
			stmCommand.stm4wks(WorkSpacePath, wait);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}

	/**
	 * Smart Shim command
	 */
	public static void smartshim() throws Exception {
		// smartshim and smartmapshim both use ISmartShimCommand, each with and without a wait
		// argument.
		ISmartShimCommand smartshimCommand = getCommand(ISmartShimCommand.class);
		if (smartshimCommand != null) {
			smartshimCommand.smartshim4python();
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static void smartshim(int wait) throws Exception {
		ISmartShimCommand smartshimCommand = getCommand(ISmartShimCommand.class);
		if (smartshimCommand != null) {
			smartshimCommand.smartshim4python(wait);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static void smartmapshim() throws Exception {
		ISmartShimCommand smartshimCommand = getCommand(ISmartShimCommand.class);
		if (smartshimCommand != null) {
			smartshimCommand.smartmapshim4python();
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static void smartmapshim(int wait) throws Exception {
		ISmartShimCommand smartshimCommand = getCommand(ISmartShimCommand.class);
		if (smartshimCommand != null) {
			smartshimCommand.smartmapshim4python(wait);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	/**
	 * Smart Shim 3D command
	 */
	public static void smartshim3d(String nucleus) throws Exception {
		// Forwards the nucleus string, and optionally a timeout, to
		// IGradShim3DCommand.smartshim3d.
		IGradShim3DCommand smartshim3dCommand = getCommand(IGradShim3DCommand.class);
		if (smartshim3dCommand != null) {
			smartshim3dCommand.smartshim3d(nucleus);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	public static void smartshim3d(String nucleus, int timeout) throws Exception {
		IGradShim3DCommand smartshim3dCommand = getCommand(IGradShim3DCommand.class);
		if (smartshim3dCommand != null) {
			smartshim3dCommand.smartshim3d(nucleus, timeout);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	/**
	 * The nx and ny counts go to the service unchecked. Zero or negative values are left for the
	 * service to handle.
	 */
	public static void smartmapshim3d(String nucleus, int nx, int ny) throws Exception {
		IGradShim3DCommand smartshim3dCommand = getCommand(IGradShim3DCommand.class);
		if (smartshim3dCommand != null) {
			smartshim3dCommand.smartmapshim3d(nucleus, nx, ny); 
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	public static void smartmapshim3d(String nucleus, int nx, int ny, int timeout) throws Exception {
		IGradShim3DCommand smartshim3dCommand = getCommand(IGradShim3DCommand.class);
		if (smartshim3dCommand != null) {
			smartshim3dCommand.smartmapshim3d(nucleus, nx, ny, timeout);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	/**
	 * The service returns a float array, which is boxed element by element into an
	 * ArrayList<Float>. For example, {1.5f, 2.0f} becomes [1.5, 2.0].
	 */
	public static ArrayList<Float> sendgetgmap3dcurrfielddatascommand() throws Exception {
		IGradShim3DCommand smartshim3dCommand = getCommand(IGradShim3DCommand.class);
		if (smartshim3dCommand != null) {
			float[] result = smartshim3dCommand.sendGetGMap3DCurrFieldDatasCommand(); 
			return ListToArrayConverter.convertArrayToList(result);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	/**
	 * Each row of the float[][] becomes an inner ArrayList<Float>, in row order, inside the outer
	 * list.
	 */
	public static ArrayList<ArrayList<Float>> getgmap3dcurrfielddatas() throws Exception {
		IGradShim3DCommand smartshim3dCommand = getCommand(IGradShim3DCommand.class);
		if (smartshim3dCommand != null) {
			float[][] result = smartshim3dCommand.getGMap3DCurrFieldDatas();
			return ListToArrayConverter.convertTo2DList(result);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	/**
	 * Converts the int[] to an ArrayList<Integer> so the result is returned as a list rather than
	 * a primitive array.
	 */
	public static ArrayList<Integer> getcurrphasecodes() throws Exception {
		IGradShim3DCommand smartshim3dCommand = getCommand(IGradShim3DCommand.class);
		if (smartshim3dCommand != null) {
			int[] result  = smartshim3dCommand.getCurrPhaseCodes();
			return ListToArrayConverter.convertArrayToIntegerList(result);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	/**
	 * Returns nothing. Whatever this command produces is not handed back through this entry.
	 */
	public static void sendgetshimcoilfieldMapcommand() throws Exception {
		IGradShim3DCommand smartshim3dCommand = getCommand(IGradShim3DCommand.class);
		if (smartshim3dCommand != null) {
			smartshim3dCommand.sendGetShimCoilFieldMapCommand(); 
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	/**
	 * The map from the service is returned as is, because a Map needs no array-to-list conversion.
	 */
	public static Map<String, String> getshimcoilfieldMap() throws Exception {
		IGradShim3DCommand smartshim3dCommand = getCommand(IGradShim3DCommand.class);
		if (smartshim3dCommand != null) {
			return smartshim3dCommand.getShimCoilFieldMap(); 
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}

	/**
	 * Search Shim command
	 */
	public static boolean simplexshim(String evaluatetype, String shimcoils, int maxiter) throws Exception {
		// Returns the service's boolean directly. maxiter is an int here, whereas tuningshim takes
		// both maxiter and maxstep as strings.
		ISearchShimCommand tuningCommand = getCommand(ISearchShimCommand.class);
		if (tuningCommand != null) {
			return tuningCommand.simplexshim(evaluatetype, shimcoils, maxiter);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static boolean simplexshim(String evaluatetype, String shimcoils, int maxiter, int wait) throws Exception {
		ISearchShimCommand tuningCommand = getCommand(ISearchShimCommand.class);
		if (tuningCommand != null) {
			return tuningCommand.simplexshim(evaluatetype, shimcoils, maxiter, wait);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	/**
	 * maxiter and maxstep arrive as strings and are forwarded without parsing, so any format check
	 * happens in ISearchShimCommand.
	 */
	public static boolean tuningshim(String evaluatetype, String shimcoils, String maxiter, String maxstep) throws Exception {
		ISearchShimCommand tuningCommand = getCommand(ISearchShimCommand.class);
		if (tuningCommand != null) {
			return tuningCommand.tuningshim(evaluatetype, shimcoils, maxiter, maxstep);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static boolean tuningshim(String evaluatetype, String shimcoils, String maxiter, String maxstep, int wait) throws Exception {
		ISearchShimCommand tuningCommand = getCommand(ISearchShimCommand.class);
		if (tuningCommand != null) {
			return tuningCommand.tuningshim(evaluatetype, shimcoils, maxiter, maxstep, wait);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}

	/**
	 * Experiment command
	 */
	public static void go() throws Exception {
		// go and ga forward to go4python and ga4python. The path overloads pass the file path
		// unchanged.
		IExpCommand expCommand = getCommand(IExpCommand.class);
		if (expCommand != null) {
			expCommand.go4python();
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}

	public static void go(String nmrFilePath) throws Exception {
		IExpCommand expCommand = getCommand(IExpCommand.class);
		if (expCommand != null) {
			expCommand.go4python(nmrFilePath);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}

	public static void ga() throws Exception {
		IExpCommand expCommand = getCommand(IExpCommand.class);
		if (expCommand != null) {
			expCommand.ga4python();
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}

	public static void ga(String nmrFilePath) throws Exception {
		IExpCommand expCommand = getCommand(IExpCommand.class);
		if (expCommand != null) {
			expCommand.ga4python(nmrFilePath);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}

	/**
	 * The entry name again maps to autogain4python. The optional timeout is forwarded as the
	 * second argument.
	 */
	public static void again(String nmrFilePath) throws Exception {
		IExpCommand expCommand = getCommand(IExpCommand.class);
		if (expCommand != null) {
			expCommand.autogain4python(nmrFilePath);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static void again(String nmrFilePath, int timeOut) throws Exception {
		IExpCommand expCommand = getCommand(IExpCommand.class);
		if (expCommand != null) {
			expCommand.autogain4python(nmrFilePath, timeOut);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	/**
	 * other command
	 */
	public static String makeps() throws Exception {
		// Returns the string produced by makePS.
		IPyTraceUtilCmd pyTraceUtilCmd = getCommand(IPyTraceUtilCmd.class);
		if (pyTraceUtilCmd != null) {
			return pyTraceUtilCmd.makePS(); 
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	/**
	 * The start and end indices are passed unchecked. Whether they are inclusive, and what happens
	 * when start exceeds end, is left to IPyTraceUtilCmd.
	 */
	public static String makeps(int startIndex, int endIndex) throws Exception {
		IPyTraceUtilCmd pyTraceUtilCmd = getCommand(IPyTraceUtilCmd.class);
		if (pyTraceUtilCmd != null) {
			return pyTraceUtilCmd.makePS(startIndex, endIndex); 
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}

	/**
	 * All five arguments are forwarded in order, and the returned string comes straight from the
	 * service. samenameFlag is an int whose values are interpreted only there.
	 */
	public static String newExpT(String filePath, boolean system,
			String templateName, int samenameFlag, boolean isSetProbePara) throws Exception{
		IPyNewExpCmd pyNewExpCommand = getCommand(IPyNewExpCmd.class);
		if (pyNewExpCommand != null) {
			return pyNewExpCommand.newExpT(filePath, system, templateName, samenameFlag, isSetProbePara); 
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}

	/**
	 * Copies parameters from inFilePath into outFilePath through newExpF, with the same
	 * samenameFlag and probe-parameter switches as newExpT.
	 */
	public static String newExpF(String inFilePath, String outFilePath, int samenameFlag, boolean isSetProbePara) throws Exception{
		IPyNewExpCmd pyNewExpCommand = getCommand(IPyNewExpCmd.class);
		if (pyNewExpCommand != null) {
			return pyNewExpCommand.newExpF(inFilePath, outFilePath, samenameFlag, isSetProbePara); 
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	/**
	 * Maps to pyGetProbe. Nothing is returned to the caller.
	 */
	public static void getProbe() throws Exception{
		IPyGetProbeCmd pyGetProbeCommand = getCommand(IPyGetProbeCmd.class);
		if (pyGetProbeCommand != null) {
			pyGetProbeCommand.pyGetProbe(); 
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
		
	}

	/**
	 * The baseline entries name their interface in the error message, unlike the generic "Failed
	 * to get service." used elsewhere.
	 */
	public static void abs() throws Exception{
		IPyBaseLineCmd pyBaseLineCommand = getCommand(IPyBaseLineCmd.class);
		if (pyBaseLineCommand != null) {
			pyBaseLineCommand.abs(); 
		}
		else{
			throw new ErrorException("Fail to get PyBaseLineCmd service.");
		}
	}

	/**
	 * The list is converted to a float[] only after the service is found. A missing service
	 * therefore throws before the ranges are read.
	 */
	public static void abs(ArrayList<Float> ranges) throws Exception{
		IPyBaseLineCmd pyBaseLineCommand = getCommand(IPyBaseLineCmd.class);
		if (pyBaseLineCommand != null) {
			float[] dataArray = ListToArrayConverter.convertListToArray(ranges); 
			pyBaseLineCommand.abs(dataArray);
		}
		else{
			throw new ErrorException("Fail to get PyBaseLineCmd service.");
		}
	}
	
	public static void dc() throws Exception{
		IPyBaseLineCmd pyBaseLineCommand = getCommand(IPyBaseLineCmd.class);
		if (pyBaseLineCommand != null) {
			pyBaseLineCommand.dc(); 
		}
		else{
			throw new ErrorException("Fail to get PyBaseLineCmd service.");
		}
	}

	
	/**
	 * aph, aph0 and aph1 each map to the method of the same name on IPyPhaseCmd and throw when
	 * that service is absent.
	 */
	public static void aph() throws Exception{
		IPyPhaseCmd pyPhaseCommand = getCommand(IPyPhaseCmd.class);
		if (pyPhaseCommand != null) {
			pyPhaseCommand.aph();
		}
		else{
			throw new ErrorException("Fail to get PyPhaseCmd service.");
		}
	}

	public static void aph0() throws Exception{
		IPyPhaseCmd pyPhaseCommand = getCommand(IPyPhaseCmd.class);
		if (pyPhaseCommand != null) {
			pyPhaseCommand.aph0();
		}
		else{
			throw new ErrorException("Fail to get PyPhaseCmd service.");
		}
	}

	public static void aph1() throws Exception{
		IPyPhaseCmd pyPhaseCommand = getCommand(IPyPhaseCmd.class);
		if (pyPhaseCommand != null) {
			pyPhaseCommand.aph1();
		}
		else{
			throw new ErrorException("Fail to get PyPhaseCmd service.");
		}
	}

	/**
	 * All twelve transform entries in this group share one pattern. Each calls the method of the
	 * same name on IFtCommand and throws the same message when the service is missing.
	 */
	public static void ftf1() throws Exception{
		IFtCommand pyFTCommand = getCommand(IFtCommand.class);
		if (pyFTCommand != null) {
			pyFTCommand.ftf1();
		}
		else{
			throw new ErrorException("Fail to get PyFTCmd service.");
		}
	}

	public static void ftf2() throws Exception{
		IFtCommand pyFTCommand = getCommand(IFtCommand.class);
		if (pyFTCommand != null) {
			pyFTCommand.ftf2();
		}
		else{
			throw new ErrorException("Fail to get PyFTCmd service.");
		}
	}

	public static void ftf3() throws Exception{
		IFtCommand pyFTCommand = getCommand(IFtCommand.class);
		if (pyFTCommand != null) {
			pyFTCommand.ftf3();
		}
		else{
			throw new ErrorException("Fail to get PyFTCmd service.");
		}
	}

	public static void ft() throws Exception{
		IFtCommand pyFTCommand = getCommand(IFtCommand.class);
		if (pyFTCommand != null) {
			pyFTCommand.ft();
		}
		else{
			throw new ErrorException("Fail to get PyFTCmd service.");
		}
	}

	public static void ftabs() throws Exception{
		IFtCommand pyFTCommand = getCommand(IFtCommand.class);
		if (pyFTCommand != null) {
			pyFTCommand.ftabs();
		}
		else{
			throw new ErrorException("Fail to get PyFTCmd service.");
		}
	}

	public static void ftpwr() throws Exception{
		IFtCommand pyFTCommand = getCommand(IFtCommand.class);
		if (pyFTCommand != null) {
			pyFTCommand.ftpwr();
		}
		else{
			throw new ErrorException("Fail to get PyFTCmd service.");
		}
	}
	
	/**
	 * The w-prefixed variants follow the same one-to-one mapping to IFtCommand.
	 */
	public static void wft() throws Exception{
		IFtCommand pyFTCommand = getCommand(IFtCommand.class);
		if (pyFTCommand != null) {
			pyFTCommand.wft();
		}
		else{
			throw new ErrorException("Fail to get PyFTCmd service.");
		}
	}

	public static void wftabs() throws Exception{
		IFtCommand pyFTCommand = getCommand(IFtCommand.class);
		if (pyFTCommand != null) {
			pyFTCommand.wftabs();
		}
		else{
			throw new ErrorException("Fail to get PyFTCmd service.");
		}
	}

	public static void wftpwr() throws Exception{
		IFtCommand pyFTCommand = getCommand(IFtCommand.class);
		if (pyFTCommand != null) {
			pyFTCommand.wftpwr();
		}
		else{
			throw new ErrorException("Fail to get PyFTCmd service.");
		}
	}

	public static void wftf1() throws Exception{
		IFtCommand pyFTCommand = getCommand(IFtCommand.class);
		if (pyFTCommand != null) {
			pyFTCommand.wftf1();
		}
		else{
			throw new ErrorException("Fail to get PyFTCmd service.");
		}
	}

	public static void wftf2() throws Exception{
		IFtCommand pyFTCommand = getCommand(IFtCommand.class);
		if (pyFTCommand != null) {
			pyFTCommand.wftf2();
		}
		else{
			throw new ErrorException("Fail to get PyFTCmd service.");
		}
	}

	public static void wftf3() throws Exception{
		IFtCommand pyFTCommand = getCommand(IFtCommand.class);
		if (pyFTCommand != null) {
			pyFTCommand.wftf3();
		}
		else{
			throw new ErrorException("Fail to get PyFTCmd service.");
		}
	}
	
	/**
	 * From tilt through updatePeakShow, a missing service makes the void entries return silently
	 * instead of throwing, so a script cannot tell that nothing ran.
	 */
	public static void tilt() throws Exception{
		IPyTiltCmd tiltCommand = getCommand(IPyTiltCmd.class);
		if (tiltCommand != null) {
			tiltCommand.tilt();
		}
	}
	
	/**
	 * sym and symj share IPySymmetryCmd. Each call looks it up separately.
	 */
	public static void sym() throws Exception{
		IPySymmetryCmd symmetryCommand = getCommand(IPySymmetryCmd.class);
		if(symmetryCommand != null){
			symmetryCommand.sym();
		}
	}
	
	public static void symj() throws Exception{
		IPySymmetryCmd symmetryCommand = getCommand(IPySymmetryCmd.class);
		if(symmetryCommand != null){
			symmetryCommand.symj();
		}
	}
	
	public static void deptproc() throws Exception{
		IPyDeptCmd deptCommand = getCommand(IPyDeptCmd.class);
		if(deptCommand != null){
			deptCommand.deptproc();
		}
	}
	
	/**
	 * aref and arefbysolvent map to aref and arefBySolvent on IPyRefCmd.
	 */
	public static void aref() throws Exception{
		IPyRefCmd refCommand = getCommand(IPyRefCmd.class);
		if(refCommand != null){
			refCommand.aref();
		}
	}
	
	public static void arefbysolvent() throws Exception{
		IPyRefCmd refCommand = getCommand(IPyRefCmd.class);
		if(refCommand != null){
			refCommand.arefBySolvent();
		}
	}
	
	/**
	 * Returns "" when IPySnrCmd is missing. The boxed Float may be null and is forwarded as is.
	 */
	public static String dsnmax(Float noiseWidth) throws Exception{
		IPySnrCmd snrCommand = getCommand(IPySnrCmd.class);
		if(snrCommand != null){
			return snrCommand.dsnmax(noiseWidth);
		}
		return "";
	}
	
	public static String dsnmax() throws Exception{
		IPySnrCmd snrCommand = getCommand(IPySnrCmd.class);
		if(snrCommand != null){
			return snrCommand.dsnmax();
		}
		return "";
	}
	
	public static void ppa() throws Exception{
		
		// ppa only triggers the operation. The peaks are read afterwards through getPeaks or
		// getPeakInfo.
		IPyPeakCmd ppaCommand = getCommand(IPyPeakCmd.class);
		if(ppaCommand != null){
			ppaCommand.ppa();
		}
	}
	
	/**
	 * The double[][] from the service is returned without list conversion, unlike most array
	 * results in this class. It is null when the service is missing.
	 */
	public static double[][] getPeaks() throws Exception{
		IPyPeakCmd ppaCommand = getCommand(IPyPeakCmd.class);
		if(ppaCommand != null){
			return ppaCommand.getPeaks();
		}
		return null;
	}
	
	/**
	 * Returns null rather than "" when the service is missing, which differs from dsnmax and res.
	 */
	public static String getPeakInfo() throws Exception{
		IPyPeakCmd ppaCommand = getCommand(IPyPeakCmd.class);
		if(ppaCommand != null){
			return ppaCommand.getPeaksInfo();
		}
		return null;
	}
	
	public static void updatePeakShow() throws Exception{
		IPyPeakCmd ppaCommand = getCommand(IPyPeakCmd.class);
		if(ppaCommand != null){
			ppaCommand.updatePeakShow();
		}
	}
	
	
	
	/**
	 * An empty string means either that IPyResCmd is missing or that the service itself returned
	 * "".
	 */
	public static String  res() throws Exception{
		IPyResCmd resCommand = getCommand(IPyResCmd.class);
		if(resCommand != null){
			return resCommand.res();
		}
		return "";
	}
	
	/**
	 * regionRange becomes a float[] and excludeRanges becomes a float[][], row by row. Both go to
	 * segementIntegration, not batchIntegration, together with the region count and calibration
	 * value.
	 */
	public static void batchIntegration(ArrayList<Float> regionRange, ArrayList<ArrayList<Float>> excludeRanges, int regionNumber, float calibrationValue) throws Exception{
		IPyIntegrationCmd pyIntegrationCmd = getCommand(IPyIntegrationCmd.class);
		if(pyIntegrationCmd != null){
			float[] regionRangeArray = ListToArrayConverter.convertListToArray(regionRange);
			float[][] excludeRangesArray = ListToArrayConverter.convertTo2DArray(excludeRanges);
			pyIntegrationCmd.segementIntegration(regionRangeArray, excludeRangesArray, regionNumber, calibrationValue);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}

	/**
	 * The no-argument form calls the service's own batchIntegration and passes no ranges.
	 */
	public static void batchIntegration() throws Exception{
		IPyIntegrationCmd pyIntegrationCmd = getCommand(IPyIntegrationCmd.class);
		if(pyIntegrationCmd != null){
			pyIntegrationCmd.batchIntegration();
		}
		else{
			throw new ErrorException("Failed to get service.");
		}	
	}
	
	/**
	 * Converts the nested area lists to float[][], and converts the float[] result back to a list.
	 * Each inner list becomes one row of the array.
	 */
	public static ArrayList<Float> calcIntegrations(ArrayList<ArrayList<Float>> areas) throws Exception{
		IPyIntegrationCmd pyIntegrationCmd = getCommand(IPyIntegrationCmd.class);
		if(pyIntegrationCmd != null){
			float[][] areaArray = ListToArrayConverter.convertTo2DArray(areas);
			float[] result = pyIntegrationCmd.calcIntegrations(areaArray);
			return ListToArrayConverter.convertArrayToList(result);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}	
	}
	
	/**
	 * Both integral getters box the service's float array into a list, for example {0.5f} becomes
	 * [0.5].
	 */
	public static ArrayList<Float> getCenterFreqOfIntegrals() throws Exception{
		IPyIntegrationCmd pyIntegrationCmd = getCommand(IPyIntegrationCmd.class);
		if(pyIntegrationCmd != null){
			float[] result = pyIntegrationCmd.getCenterFreqOfIntegrals();
			return ListToArrayConverter.convertArrayToList(result);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static ArrayList<Float> getRefValueOfIntegrals() throws Exception{
		IPyIntegrationCmd pyIntegrationCmd = getCommand(IPyIntegrationCmd.class);
		if(pyIntegrationCmd != null){
			float[] result = pyIntegrationCmd.getRefValueOfIntegrals();
			return ListToArrayConverter.convertArrayToList(result);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	/**
	 * exportIntegralList and updateIntegrationShow, which calls UpdateIntegrationShow with a
	 * capital U, both throw when the service is missing.
	 */
	public static void exportIntegralList() throws Exception{
		IPyIntegrationCmd pyIntegrationCmd = getCommand(IPyIntegrationCmd.class);
		if(pyIntegrationCmd != null){
			pyIntegrationCmd.exportIntegralList();
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static void updateIntegrationShow() throws Exception{
		IPyIntegrationCmd pyIntegrationCmd = getCommand(IPyIntegrationCmd.class);
		if(pyIntegrationCmd != null){
			pyIntegrationCmd.UpdateIntegrationShow();
		}
		else{
			throw new ErrorException("Failed to get service.");
		}	
	}
	
	/**
	 * The four attval entries never throw for a missing service. This one returns "".
	 */
	public static String attval(Double power, Double pw90) throws Exception{
		IPyAttValueCmd pyAttValueCmd = getCommand(IPyAttValueCmd.class);
		if(pyAttValueCmd != null){
			return pyAttValueCmd.attval(power, pw90);
		}
		else{
			return "";
		}
	}

	/**
	 * Returns null when IPyAttValueCmd is missing.
	 */
	public static List<List<Double>> attvalValue(Double power, Double pw90) throws Exception{
		IPyAttValueCmd pyAttValueCmd = getCommand(IPyAttValueCmd.class);
		if(pyAttValueCmd != null){
			return pyAttValueCmd.attvalFloat(power, pw90);
		}
		else{
			return null;
		}
	}
	
	/**
	 * Returns 0 when the service is missing, which cannot be told apart from a computed value of
	 * 0.
	 */
	public static double attvale(Double power, Double pw90, Double pw90_2) throws Exception{
		IPyAttValueCmd pyAttValueCmd = getCommand(IPyAttValueCmd.class);
		if(pyAttValueCmd != null){
			return pyAttValueCmd.attvale(power, pw90, pw90_2);
		}
		else{
			return 0;
		}
	}
	
	/**
	 * Returns null when the service is missing. Otherwise the list from attvalb is passed back
	 * unchanged.
	 */
	public static List<Double> attvalb(Double power, Double pw90, Double b1) throws Exception{
		IPyAttValueCmd pyAttValueCmd = getCommand(IPyAttValueCmd.class);
		if(pyAttValueCmd != null){
			return pyAttValueCmd.attvalb(power, pw90, b1);
		}
		else{
			return null;
		}
	}

	/**
	 * Shared lookup behind almost every entry. It returns the registered service object for the
	 * interface, or null after logging when there is no reference or no object. It never throws
	 * for a missing service, so each caller chooses its own failure policy.
	 */
	private static <T> T getCommand(Class<T> cls) {
		// The lookup uses the interface's fully qualified name as the service class name. When
		// several services are registered under that name, the OSGi framework returns the one with
		// the highest ranking.
		ServiceReference<?> sr = Activator.getContext().getServiceReference(
				cls.getName());
		// With no registered reference, there is nothing to fetch. The null return lets callers
		// throw or skip.
		if (sr == null) {
			log.error("Get " + cls.getName()
					+ " Command Service Reference error");
			return null;
		}

		// The cast is unchecked because getService returns Object. A service that does not
		// implement T would only fail with ClassCastException where the caller assigns the result.
		@SuppressWarnings("unchecked")
		T t = (T) Activator.getContext().getService(sr);
		// getService can return null if the service was unregistered after its reference was
		// obtained. This check covers that gap.
		if (t == null) {
			log.error("Get " + cls.getName() + " Command Service error");
			return null;
		}
		Activator.getContext().ungetService(sr);

		return t;
	}
	
	/**
	 * Returns the three-dimensional float data from the folder as nested lists, outer index first.
	 * Returns null when ICommonCmd is missing.
	 */
	public static ArrayList<ArrayList<ArrayList<Float>>> readVarianFid(String strFolderPath) throws Exception{
		ICommonCmd cmdCommand = getCommand(ICommonCmd.class);
		if(cmdCommand != null){
			float[][][] result = cmdCommand.readVarianFid(strFolderPath);
			return ListToArrayConverter.convertTo3DList(result);
		}
		return null;
	} 
	
	//Return the fid data in byte[] format
	public static byte[] readVarianFidBytes(String strFolderPath) throws Exception{
		// The 3D array is flattened into one byte array, so its shape is not carried in the
		// result. Callers pair this with readVarianFidBytesSize to rebuild the dimensions.
		ICommonCmd cmdCommand = getCommand(ICommonCmd.class);
		if(cmdCommand != null){
			float[][][] result = cmdCommand.readVarianFid(strFolderPath);
			return ListToArrayConverter.float3DToBytes(result);
		}
		return null;
	} 
	
	/**
	 * Reads the folder again instead of reusing an earlier result. The three sizes come from the
	 * outer array, its first element and that element's first row. For example, 2 × 3 × 1024 gives
	 * {2, 3, 1024}. This assumes at least one element at each level and the same shape throughout.
	 */
	public static int[] readVarianFidBytesSize(String strFolderPath) throws Exception{
		ICommonCmd cmdCommand = getCommand(ICommonCmd.class);
		if(cmdCommand != null){
			float[][][] result = cmdCommand.readVarianFid(strFolderPath);
			int[] arraySize = new int[3];
			arraySize[0] = result.length;
			arraySize[1] = result[0].length;
			arraySize[2] = result[0][0].length;
			return arraySize;
		}
		return null;
	} 
	
	/**
	 * rowBegin and columnBegin are forwarded unchanged. The double[][] result is converted row by
	 * row into nested lists of Double.
	 */
	public static ArrayList<ArrayList<Double>> loadmetabolicdata(String strFilePath, int rowBegin, int columnBegin) throws Exception{
		ICommonCmd cmdCommand = getCommand(ICommonCmd.class);
		if(cmdCommand != null){
			double[][] result = cmdCommand.loadmetabolicdata(strFilePath, rowBegin, columnBegin);
			return ListToArrayConverter.convertToDouble2DList(result);
		}
		return null;
	} 
	
	/**
	 * The int[] result becomes an ArrayList<Integer>. Null means ICommonCmd was missing.
	 */
	public static ArrayList<Integer> loadmetaclass(String strFilePath, int rowBegin, int columnBegin) throws Exception{
		ICommonCmd cmdCommand = getCommand(ICommonCmd.class);
		if(cmdCommand != null){
			int[] result = cmdCommand.loadmetaclass(strFilePath, rowBegin, columnBegin);
			return ListToArrayConverter.convertArrayToIntegerList(result);
		}
		return null;
	} 
	
	/**
	 * The String[] is returned as is, since a String array needs no boxing.
	 */
	public static String[] loadmetasample(String strFilePath, int rowBegin, int columnBegin, int columnEnd) throws Exception{
		ICommonCmd cmdCommand = getCommand(ICommonCmd.class);
		if(cmdCommand != null){
			return cmdCommand.loadmetasample(strFilePath, rowBegin, columnBegin, columnEnd);
		}
		return null;
	} 
	
	/**
	 * The getNUSFid trio mirrors the readVarianFid trio. It offers nested lists, a flat byte
	 * array, and a size query that reads the file again.
	 */
	public static ArrayList<ArrayList<ArrayList<Float>>> getNUSFid(String strFilePath) throws Exception{
		ICommonCmd cmdCommand = getCommand(ICommonCmd.class);
		if(cmdCommand != null){
			float[][][] result = cmdCommand.getNUSFid(strFilePath);
			return ListToArrayConverter.convertTo3DList(result);
		}
		return null;
	} 
	
	public static byte[] getNUSFidBytes(String strFilePath) throws Exception{
		ICommonCmd cmdCommand = getCommand(ICommonCmd.class);
		if(cmdCommand != null){
			float[][][] result = cmdCommand.getNUSFid(strFilePath);
			return ListToArrayConverter.float3DToBytes(result);
		}
		return null;
	} 
	
	/**
	 * Sizes are taken from the first element at each level, as in readVarianFidBytesSize, so an
	 * empty outer or middle array cannot be measured.
	 */
	public static int[] getNUSFidBytesSize(String strFilePath) throws Exception{
		ICommonCmd cmdCommand = getCommand(ICommonCmd.class);
		if(cmdCommand != null){
			float[][][] result = cmdCommand.getNUSFid(strFilePath);
			int[] arraySize = new int[3];
			arraySize[0] = result.length;
			arraySize[1] = result[0].length;
			arraySize[2] = result[0][0].length;
			return arraySize;
		}
		return null;
	} 
	
	/**
	 * Converts the nested lists to float[][][] and blockNums to int[] before forwarding. Returns
	 * false both when the service is missing and when setNUSFid reports failure.
	 */
	public static boolean setNUSFid(String strFilePath, ArrayList<ArrayList<ArrayList<Float>>> fid , ArrayList<Integer> blockNums) throws Exception{
		ICommonCmd cmdCommand = getCommand(ICommonCmd.class);
		if(cmdCommand != null){
			float[][][] fidArray = ListToArrayConverter.convertTo3DArray(fid);
			int[] blockNumsArray = ListToArrayConverter.convertListToIntegerArray(blockNums);
			return cmdCommand.setNUSFid(strFilePath, fidArray, blockNumsArray);
		}
		return false;
	}
	
	/**
	 * readNUS3DFid follows the same three-form pattern, using the folder path for each read.
	 */
	public static ArrayList<ArrayList<ArrayList<Float>>> readNUS3DFid(String strFolderPath) throws Exception{
		ICommonCmd cmdCommand = getCommand(ICommonCmd.class);
		if(cmdCommand != null){
			float[][][] result = cmdCommand.readNUS3DFid(strFolderPath);
			return ListToArrayConverter.convertTo3DList(result);
		}
		return null;
	} 
	
	public static byte[] readNUS3DFidBytes(String strFolderPath) throws Exception{
		ICommonCmd cmdCommand = getCommand(ICommonCmd.class);
		if(cmdCommand != null){
			float[][][] result = cmdCommand.readNUS3DFid(strFolderPath);
			return ListToArrayConverter.float3DToBytes(result);
		}
		return null;
	}
	
	public static int[] readNUS3DFidBytesSize(String strFolderPath) throws Exception{
		ICommonCmd cmdCommand = getCommand(ICommonCmd.class);
		if(cmdCommand != null){
			float[][][] result = cmdCommand.readNUS3DFid(strFolderPath);
			int[] arraySize = new int[3];
			arraySize[0] = result.length;
			arraySize[1] = result[0].length;
			arraySize[2] = result[0][0].length;
			return arraySize;
		}
		return null;
	}
	
	/**
	 * argin and f become int arrays and X becomes a double[][]. The result comes back from
	 * icoshift2 as nested Double lists.
	 */
	public static ArrayList<ArrayList<Double>> peakAligment(ArrayList<Integer> argin ,ArrayList<ArrayList<Double>> X ,int target ,ArrayList<Integer> f) throws Exception{
		ICommonCmd cmdCommand = getCommand(ICommonCmd.class);
		if(cmdCommand != null){
			int[] arginArray = ListToArrayConverter.convertListToIntegerArray(argin);
			int[] fArray = ListToArrayConverter.convertListToIntegerArray(f);
			double[][] XArray = ListToArrayConverter.convertTo2DDoubleArray(X);
			double[][] result = cmdCommand.icoshift2(arginArray, XArray, target, fArray);
			return ListToArrayConverter.convertToDouble2DList(result);
		}
		return null;
	}
	
	
	/**
	 * Here f is a list of lists and is converted to int[][], so the static type selects the
	 * icoshift2 overload that takes a two-dimensional f.
	 */
	public static ArrayList<ArrayList<Double>> peaksAligment(ArrayList<Integer> argin ,ArrayList<ArrayList<Double>> X ,int target ,ArrayList<ArrayList<Integer>> f) throws Exception{
		ICommonCmd cmdCommand = getCommand(ICommonCmd.class);
		if(cmdCommand != null){
			int[] arginArray = ListToArrayConverter.convertListToIntegerArray(argin);
			double[][] XArray = ListToArrayConverter.convertTo2DDoubleArray(X);
			int[][] fArray = ListToArrayConverter.convertTo2DIntegerArray(f);
			double[][] result = cmdCommand.icoshift2(arginArray, XArray, target, fArray);
			return ListToArrayConverter.convertToDouble2DList(result);
		}
		return null;
	}
	
	/**
	 * The IAutomationCommand entries throw when the service is missing, and otherwise return the
	 * service's value unchanged.
	 */
	public static boolean ctrltemp(double temp) throws Exception{
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if(automationCommand != null){
			return automationCommand.ctrltemp(temp);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	/**
	 * The List<Double> from the calibration call is returned directly, with no copying or
	 * conversion here.
	 */
	public static List<Double> calH1Pw90AndPower() throws Exception {
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if (automationCommand != null) {
			return automationCommand.calH1Pw90AndPower();
		} else {
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static List<Double> calF19Pw90AndPower() throws Exception {
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if (automationCommand != null) {
			return automationCommand.calF19Pw90AndPower();
		} else {
			throw new ErrorException("Failed to get service.");
		}
	}

	public static List<Double> calP31Pw90AndPower() throws Exception {
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if (automationCommand != null) {
			return automationCommand.calP31Pw90AndPower();
		} else {
			throw new ErrorException("Failed to get service.");
		}
	}

	public static List<Double> calC13Pw90AndPower() throws Exception {
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if (automationCommand != null) {
			return automationCommand.calC13Pw90AndPower();
		} else {
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static List<Double> calN15Pw90AndPower() throws Exception {
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if (automationCommand != null) {
			return automationCommand.calN15Pw90AndPower();
		} else {
			throw new ErrorException("Failed to get service.");
		}
	}
	
	/**
	 * The Double returned by the decoupling calibrations is boxed and may be null. It is passed
	 * back as is.
	 */
	public static Double calH1Decoupling90Power() throws Exception {
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if (automationCommand != null) {
			return automationCommand.calH1Decoupling90Power();
		} else {
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static Double calC13Decoupling90Power() throws Exception {
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if (automationCommand != null) {
			return automationCommand.calC13Decoupling90Power();
		} else {
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static Double calN15Decoupling90Power() throws Exception {
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if (automationCommand != null) {
			return automationCommand.calN15Decoupling90Power();
		} else {
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static List<Double> calB1Homogeneity() throws Exception {
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if (automationCommand != null) {
			return automationCommand.calB1Homogeneity();
		} else {
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static Double calMinPulseWidthTime() throws Exception {
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if (automationCommand != null) {
			return automationCommand.calMinPulseWidthTime();
		} else {
			throw new ErrorException("Failed to get service.");
		}
	}

	public static List<Double> calPulseStability() throws Exception {
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if (automationCommand != null) {
			return automationCommand.calPulseStability();
		} else {
			throw new ErrorException("Failed to get service.");
		}
	}

	public static Double calPhaseStability() throws Exception {
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if (automationCommand != null) {
			return automationCommand.calPhaseStability();
		} else {
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static Double calAccumulatingLinearity() throws Exception {
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if (automationCommand != null) {
			return automationCommand.calAccumulatingLinearity();
		} else {
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static Double calPowerLinearity() throws Exception {
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if (automationCommand != null) {
			return automationCommand.calPowerLinearity();
		} else {
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static Double gradientStrengthCalibration() throws Exception {
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if (automationCommand != null) {
			return automationCommand.gradientStrengthCalibration();
		} else {
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static Double gradientStrengthRecoveryTime() throws Exception {
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if (automationCommand != null) {
			return automationCommand.gradientStrengthRecoveryTime();
		} else {
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static Double highTemperatureCalibration() throws Exception {
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if (automationCommand != null) {
			return automationCommand.highTemperatureCalibration();
		} else {
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static Double lowTemperatureCalibration() throws Exception {
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if (automationCommand != null) {
			return automationCommand.lowTemperatureCalibration();
		} else {
			throw new ErrorException("Failed to get service.");
		}
	}

	public static List<Double> waterSuppression() throws Exception {
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if (automationCommand != null) {
			return automationCommand.waterSuppression();
		} else {
			throw new ErrorException("Failed to get service.");
		}
	}
	
	/**
	 * Forwards the input and output file names and returns the service's boolean result.
	 */
	public static boolean optfrqoandsw(String inFile, String outFile) throws Exception{
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if(automationCommand != null){
			return automationCommand.optfrqoandsw(inFile, outFile);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	/**
	 * paraValue is an Object, forwarded without any type check. A missing ICommonCmd makes this a
	 * silent no-op.
	 */
	public static void setPara(String currentPara, Object paraValue) throws Exception{
		ICommonCmd pyCommonCommand = getCommand(ICommonCmd.class);
		if(pyCommonCommand != null){
			pyCommonCommand.setPara(currentPara, paraValue);
		}
	}
	
	/**
	 * A null result can mean either that ICommonCmd is missing or that the service returned null
	 * for the parameter.
	 */
	public static Object getPara(String currentPara) throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			return commonCmd.getPara(currentPara);
		}
		return null;
		
	}
	
	/**
	 * Reads the current data through getFid() with no path and converts it into nested lists,
	 * outer index first.
	 */
	public static ArrayList<ArrayList<ArrayList<Float>>> getFid() throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			float[][][] array = commonCmd.getFid();
			return ListToArrayConverter.convertTo3DList(array);
		}
		return null;
	}
	
	//byte[] variants of the data accessors
	public static byte[] getFidBytes() throws Exception{
		// Same data as getFid(), flattened to bytes. getFidBytesSize supplies the shape.
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			float[][][] array = commonCmd.getFid();
			return ListToArrayConverter.float3DToBytes(array);
		}
		return null;
	}
	
	/**
	 * Calls getFid() again rather than reusing an earlier result, so the sizes describe the data
	 * at the time of this call. The first element at each level must exist.
	 */
	public static int[] getFidBytesSize() throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			float[][][] array = commonCmd.getFid();
			int[] arraySize = new int[3];
			arraySize[0] = array.length;
			arraySize[1] = array[0].length;
			arraySize[2] = array[0][0].length;
			return arraySize;
		}
		return null;
	}
	
	/**
	 * The lists are passed to the service unconverted, as ArrayList<?>, unlike setNUSFid, which
	 * builds primitive arrays first.
	 */
	public static void setFid(ArrayList<?> fid , ArrayList<?> fid1) throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			commonCmd.setFid(fid, fid1);
		}
	}
	
	/**
	 * The byte arrays and both lengths go to the service untouched. How the lengths relate to the
	 * byte counts is defined there.
	 */
	public static void setFid(byte[] fidByteArray , byte[] fid1ByteArray, int length1, int length2) throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			commonCmd.setFid(fidByteArray , fid1ByteArray, length1, length2);
		}
	}
	
	/**
	 * getSpec and its byte and size variants follow the same pattern as the getFid group, using
	 * getSpec on ICommonCmd.
	 */
	public static ArrayList<ArrayList<ArrayList<Float>>> getSpec() throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			float[][][] array = commonCmd.getSpec();
			return ListToArrayConverter.convertTo3DList(array);
		}
		return null;
	}
	
	public static byte[] getSpecBytes() throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			float[][][] array = commonCmd.getSpec();
			return ListToArrayConverter.float3DToBytes(array);
		}
		return null;
	}
	
	public static int[] getSpecBytesSize() throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			float[][][] array = commonCmd.getSpec();
			int[] arraySize = new int[3];
			arraySize[0] = array.length;
			arraySize[1] = array[0].length;
			arraySize[2] = array[0][0].length;
			return arraySize;
		}
		return null;
	}
	
	/**
	 * Like setFid, the spectrum lists are forwarded without conversion. A missing service makes
	 * this a silent no-op.
	 */
	public static void setSpec(ArrayList<?> spec , ArrayList<?> spec1) throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			 commonCmd.setSpec(spec, spec1);
		}
	}
	
	public static void setSpec(byte[] specByte , byte[] spec1Byte, int length1, int length2) throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			commonCmd.setSpec(specByte , spec1Byte, length1, length2);
		}
	}
	
	/**
	 * The path overloads behave like the no-path ones, but each read or write targets specPath
	 * instead of the current data.
	 */
	public static ArrayList<ArrayList<ArrayList<Float>>> getFid(String specPath) throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			float[][][] array = commonCmd.getFid(specPath);
			return ListToArrayConverter.convertTo3DList(array);
		}
		return null;
	}
	
	public static byte[] getFidBytes(String specPath) throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			float[][][] array = commonCmd.getFid(specPath);
			return ListToArrayConverter.float3DToBytes(array);
		}
		return null;
	}
	
	/**
	 * Reads specPath again to measure the data. The sizes are taken from the first element at each
	 * level.
	 */
	public static int[] getFidBytesSize(String specPath) throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			float[][][] array = commonCmd.getFid(specPath);
			int[] arraySize = new int[3];
			arraySize[0] = array.length;
			arraySize[1] = array[0].length;
			arraySize[2] = array[0][0].length;
			return arraySize;
		}
		return null;
	}
	
	/**
	 * specPath is forwarded first, followed by the two lists, unchanged.
	 */
	public static void setFid(String specPath, ArrayList<?> fid , ArrayList<?> fid1) throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			commonCmd.setFid(specPath, fid, fid1);
		}
	}
	
	public static void setFid(String specPath, byte[] fid , byte[] fid1, int length1, int length2) throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			commonCmd.setFid(specPath, fid, fid1, length1, length2);
		}
	}
	
	public static ArrayList<ArrayList<ArrayList<Float>>> getSpec(String specPath) throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			float[][][] array = commonCmd.getSpec(specPath);
			return ListToArrayConverter.convertTo3DList(array);
		}
		return null;
	}
	
	public static byte[] getSpecBytes(String specPath) throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			float[][][] array = commonCmd.getSpec(specPath);
			return ListToArrayConverter.float3DToBytes(array);
		}
		return null;
	}
	
	public static int[] getSpecBytesSize(String specPath) throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			float[][][] array = commonCmd.getSpec(specPath);
			int[] arraySize = new int[3];
			arraySize[0] = array.length;
			arraySize[1] = array[0].length;
			arraySize[2] = array[0][0].length;
			return arraySize;
		}
		return null;
	}
	
	public static void setSpec(String specPath, ArrayList<?> spec , ArrayList<?> spec1) throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			commonCmd.setSpec(specPath, spec, spec1);
		}
	}
	
	public static void setSpec(String specPath, byte[] spec , byte[] spec1, int length1, int length2) throws Exception{
		ICommonCmd commonCmd = getCommand(ICommonCmd.class);
		if(commonCmd != null){
			commonCmd.setSpec(specPath, spec, spec1, length1, length2);
		}
	}
	
	/**
	 * The boxed coordinates and the font and colour strings are forwarded unchanged. This layer
	 * does not validate them.
	 */
	public static void addPrintText(String text, Double xPos, Double yPos, String font, String color) throws Exception{
		IPyPrintCmd pyPrintCmd = getCommand(IPyPrintCmd.class);
		if (pyPrintCmd != null) {
			pyPrintCmd.addPrintText(text, xPos, yPos, font, color);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	public static void clearPrintText() throws Exception{
		IPyPrintCmd pyPrintCmd = getCommand(IPyPrintCmd.class);
		if (pyPrintCmd != null) {
			pyPrintCmd.clearPrintText();
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	/**
	 * The seven-argument form uses IPyPrintCmd, but the one-argument form below uses
	 * IPyAutoPrintCmd. The two overloads therefore depend on different services.
	 */
	public static void autoPrint(String filepath, int type, double resStyle, double lineWidth1D, double lineWidth2D, double dpi, boolean isGray) throws Exception{
		IPyPrintCmd pyPrintCmd = getCommand(IPyPrintCmd.class);
		if (pyPrintCmd != null) {
			pyPrintCmd.autoPrint(filepath, type, resStyle, lineWidth1D, lineWidth2D, dpi, isGray);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	/**
	 * Only the file path is passed. Any print settings for this form are chosen by
	 * IPyAutoPrintCmd.
	 */
	public static void autoPrint(String filepath) throws Exception{
		IPyAutoPrintCmd pyAutoPrintCmd = getCommand(IPyAutoPrintCmd.class);
		if (pyAutoPrintCmd != null) {
			pyAutoPrintCmd.autoPrint(filepath);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	
	/**
	 * The shim channel name and the int value are forwarded unchanged to IManualShimCommand.
	 */
	public static void setshimvalue(String shimch, int shimvalue)throws Exception{
		IManualShimCommand manualShimCommand = getCommand(IManualShimCommand.class);
		if (manualShimCommand != null) {
			manualShimCommand.setshimvalue(shimch, shimvalue);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	/**
	 * Returns the int read from the service. A missing service throws, so there is no default
	 * value.
	 */
	public static int getshimvalue(String shimch)throws Exception{
		IManualShimCommand manualShimCommand = getCommand(IManualShimCommand.class);
		if (manualShimCommand != null) {
			return manualShimCommand.getshimvalue(shimch);
		}
		else{
			throw new ErrorException("Failed to get service.");
		}
	}
	
	/**
	 * Its failure message names the automation service, unlike the generic wording used by the
	 * other automation entries.
	 */
	public static void setLoadingSampleMode(boolean flag)throws Exception{
		IAutomationCommand automationCommand = getCommand(IAutomationCommand.class);
		if (automationCommand != null) {
			automationCommand.setLoadingSampleMode(flag);
		}
		else{
			throw new ErrorException("Failed to get automation service.");
		}
	}
	
	/**
	 * ssh and lsh map to ssh4PythonCommand and lsh4PythonCommand on IManualShimCommand.
	 */
	public static void ssh() throws Exception{
		IManualShimCommand manualShimCommand = getCommand(IManualShimCommand.class);
		if (manualShimCommand != null) {
			manualShimCommand.ssh4PythonCommand();
		} else {
			throw new ErrorException("Failed to get shim service.");
		}
	}
	
	public static void lsh() throws Exception{
		IManualShimCommand manualShimCommand = getCommand(IManualShimCommand.class);
		if (manualShimCommand != null) {
			manualShimCommand.lsh4PythonCommand();
		} else {
			throw new ErrorException("Failed to get shim service.");
		}
	}
	
	//Set the 1D field map as the default map.
	public boolean setDefault1DFieldMap()throws Exception{
		// This is an instance method, unlike the rest of the class, so it can only be reached
		// through a spinspj object. It returns the boolean from setAsDefaultMap.
		ISmartShimCommand smartShimCommand = getCommand(ISmartShimCommand.class);
		if (smartShimCommand != null) {
			return smartShimCommand.setAsDefaultMap();
		}
		else{
			throw new ErrorException("Failed to get smartshim service.");
		}
	}
	
	public static double calculatePW90(String nucleus, boolean isDecoupling) throws Exception
	{
		// The IPyNPTCmd entries throw when the service is missing, and otherwise return or apply
		// the service's result unchanged.
		IPyNPTCmd pyNptCommand = getCommand(IPyNPTCmd.class);
		if (pyNptCommand != null) {
			return pyNptCommand.calculatePW90(nucleus, isDecoupling);
		}
		else {
			throw new ErrorException("Fail to get PyNPTCmd service.");
		}
	}
	
	/**
	 * overwriteOpt is an int whose allowed values are defined by IPyNPTCmd. The returned string
	 * comes straight from newExpByNucleus.
	 */
	public static String newExpByNucleus(String nmrFilePath, int overwriteOpt, String nucleus, boolean isDecoupling) throws Exception
	{
		IPyNPTCmd pyNptCommand = getCommand(IPyNPTCmd.class);
		if (pyNptCommand != null) {
			return pyNptCommand.newExpByNucleus(nmrFilePath, overwriteOpt, nucleus, isDecoupling);
		}
		else {
			throw new ErrorException("Fail to get PyNPTCmd service.");
		}
	}
	
	public static void setsolventByNucleus(String nucleus) throws Exception
	{
		IPyNPTCmd pyNptCommand = getCommand(IPyNPTCmd.class);
		if (pyNptCommand != null) {
			pyNptCommand.setsolventByNucleus(nucleus);
		}
		else {
			throw new ErrorException("Fail to get PyNPTCmd service.");
		}
	}
	
	/**
	 * The no-argument form lets the service choose the values. The overload below supplies p1 and
	 * plvl1 explicitly.
	 */
	public static void setP1AndPlvl1() throws Exception
	{
		IPyNPTCmd pyNptCommand = getCommand(IPyNPTCmd.class);
		if (pyNptCommand != null) {
			pyNptCommand.setP1AndPlvl1();
		}
		else {
			throw new ErrorException("Fail to get PyNPTCmd service.");
		}
	}
	
	public static void setP1AndPlvl1(double p1, double plvl1) throws Exception
	{
		IPyNPTCmd pyNptCommand = getCommand(IPyNPTCmd.class);
		if (pyNptCommand != null) {
			pyNptCommand.setP1AndPlvl1(p1, plvl1);
		}
		else {
			throw new ErrorException("Fail to get PyNPTCmd service.");
		}
	}
	
	/**
	 * Returns the service's validity verdict for the given pw90, nucleus and decoupling flag.
	 * There is no local check.
	 */
	public static boolean isPW90Valid(double pw90, String nucleus, boolean isDecoupling) throws Exception
	{
		IPyNPTCmd pyNptCommand = getCommand(IPyNPTCmd.class);
		if (pyNptCommand != null) {
			return pyNptCommand.isPW90Valid(pw90, nucleus, isDecoupling);
		}
		else {
			throw new ErrorException("Fail to get PyNPTCmd service.");
		}
	}
	
	/**
	 * Forwards the power, pw90 and nucleus, and returns the double the service computes.
	 */
	public static double calculateAndSetValidPower(double plvl, double pw90, String nucleus) throws Exception
	{
		IPyNPTCmd pyNptCommand = getCommand(IPyNPTCmd.class);
		if (pyNptCommand != null) {
			return pyNptCommand.calculateAndSetValidPower(plvl, pw90, nucleus);
		}
		else {
			throw new ErrorException("Fail to get PyNPTCmd service.");
		}
	}
	
	public static void setPrecisePWArray(double pw90, String nucleus) throws Exception
	{
		IPyNPTCmd pyNptCommand = getCommand(IPyNPTCmd.class);
		if (pyNptCommand != null) {
			pyNptCommand.setPrecisePWArray(pw90, nucleus);
		}
		else {
			throw new ErrorException("Fail to get PyNPTCmd service.");
		}
	}
	
	public static double calculatePW90Precisely(String nucleus, boolean isDecoupling) throws Exception
	{
		IPyNPTCmd pyNptCommand = getCommand(IPyNPTCmd.class);
		if (pyNptCommand != null) {
			return pyNptCommand.calculatePW90Precisely(nucleus, isDecoupling);
		}
		else {
			throw new ErrorException("Fail to get PyNPTCmd service.");
		}
	}
	
	public static void writePlvlAndPWToProbe(double plvl1, double pw90, String nucleus, boolean isDecoupling) throws Exception
	{
		// The lookup here is IPyGetProbeCmd, so this call depends on that service rather than on
		// IPyNPTCmd. The getCommand log names the interface actually looked up.
		IPyGetProbeCmd pyGetProbeCmd = getCommand(IPyGetProbeCmd.class);
		if (pyGetProbeCmd != null) {
			pyGetProbeCmd.pyWritePlvlAndPwToProbeFile(plvl1, pw90, nucleus, isDecoupling);
		}
		else {
			throw new ErrorException("Fail to get PyNPTCmd service.");
		}
	}
	
	public static double calculatePlvl90(String nucleus, boolean isDecoupling) throws Exception
	{
		// Returns the double from calculatePlvl90 for the nucleus and decoupling flag.
		IPyNPTCmd pyNptCommand = getCommand(IPyNPTCmd.class);
		if (pyNptCommand != null) {
			return pyNptCommand.calculatePlvl90(nucleus, isDecoupling);
		}
		else {
			throw new ErrorException("Fail to get PyNPTCmd service.");
		}
	}
	
	
	public static void setPrecisePlvlArray(double power, String nuc) throws Exception
	{
		// Forwards the power and nucleus to setPrecisePlvlArray. Nothing is returned.
		IPyNPTCmd pyNptCommand = getCommand(IPyNPTCmd.class);
		if (pyNptCommand != null) {
			pyNptCommand.setPrecisePlvlArray(power, nuc);
		}
		else {
			throw new ErrorException("Fail to get PyNPTCmd service.");
		}
	}
	
	
	public static double calculatePlvl90Precisely(String nuc) throws Exception
	{
		// Takes only the nucleus and returns the double from calculatePlvl90Precisely.
		IPyNPTCmd pyNptCommand = getCommand(IPyNPTCmd.class);
		if (pyNptCommand != null) {
			return pyNptCommand.calculatePlvl90Precisely(nuc);
		}
		else {
			throw new ErrorException("Fail to get PyNPTCmd service.");
		}
	}
}
