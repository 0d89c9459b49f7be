/*
 * Copies the bundled print template XML files into the application's data folders and fills the
 * values of print layout parameters from the workspace. It is reached through a lazily created
 * single instance. updateLayoutParams walks every parameter of every layout model. Three fixed
 * names get a value computed here; every other name is looked up in the workspace's status
 * acquisition or processing parameter set, chosen by the parameter type and the data dimension. A
 * parameter whose name is not found keeps its previous value.
 */
package com.solrotra.nmr.process.prints.utils;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.prints.Activator;
import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.layoutmodel.PrintParamModel;
import com.solrotra.nmr.process.prints.models.PrintStruct;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Class managing the XML configuration of the layout print.
 */
public class PrintLayoutManager {
	
	private boolean flag=false;
	
	private static PrintLayoutManager printLayoutManager=null;
	
	/**
	 * The instance is created on the first call and returned on every later call.
	 */
	public static PrintLayoutManager getInstance(){
		if (printLayoutManager==null){
			printLayoutManager=new PrintLayoutManager();
		}
		return printLayoutManager;
	}

	public  void CopyAllTemplate(){
		final File destPath = SystemPathManager.getDataPath();
		// Copies the whole /printtemplate resource folder of the bundle into the data path.
		ConfigFileManager.copyPathToSystem(Activator.class, "/printtemplate", destPath);
	}
	
	public  void CopyDefaultTemplate(){
		final File destPath = SystemPathManager.getDataPrintTempPath();
		
		// Copies only the 1D and 2D default templates into the print template folder.
		ConfigFileManager.copyFileToSystemPath(Activator.class,
				"/printtemplate/1D.xml", destPath.getAbsolutePath(),true);
		ConfigFileManager.copyFileToSystemPath(Activator.class,
				"/printtemplate/2D.xml", destPath.getAbsolutePath(),true);
	}

	public void updateLayoutParams(WorkSpace workSpace, NmrDataID id, List<PrintLayoutModel> layoutModel) {

		// Both status parameter sets are fetched once and reused for every parameter of every
		// layout.
		ParameterSet statusAcquParaSet = workSpace.getParameterSet(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU);
		ParameterSet statusProcParaSet = workSpace.getParameterSet(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC);

		CommonStruct.Dimension dimension = workSpace.getDimension();

		for (PrintLayoutModel printLayoutModel : layoutModel) {
			List<PrintParamModel> printParamModels = printLayoutModel.getParams();

			// Layouts with no parameters are skipped.
			if (!printParamModels.isEmpty()) {

				Map<String, String> paramsMap;

				for (PrintParamModel paramMode : printParamModels) {
					String name = paramMode.getName();
					PrintStruct.ParamType type = paramMode.getType();

					// The names are matched exactly, including case and spaces.
					if (name.equals("exp name")) {
						String fileName = new File(id.filePath).getName();
						// The extension after the last dot is dropped. Without a dot, the whole
						// file name is used.
						int dot = fileName.lastIndexOf(".");
						// For example, "sample.fid" gives "sample" and "a.b.c" gives "a.b".
						String expName = dot < 0 ? fileName : fileName.substring(0, dot);
						paramMode.setValue(expName);
					} else if (name.equals("print user")) {
						paramMode.setValue(NmrUser.username);
					} else if (name.equals("print time")) {
						long currTime = System.currentTimeMillis();
						Date date = new Date(currTime);
						// Uses the default time zone and a 24-hour clock, with seconds.
						SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						paramMode.setValue(simple.format(date));
					} else if (CommonStruct.Dimension.DIM_1.equals(dimension)) {
						if (type == PrintStruct.ParamType.BASIC
								|| type == PrintStruct.ParamType.PULSESEQUENCE
								|| type == PrintStruct.ParamType.ACQU) {
							paramsMap = statusAcquParaSet.getParalist();
						} else if (type == PrintStruct.ParamType.PROC) {
							paramsMap = statusProcParaSet.getParalist();
						} else {
							continue;
						}

						// A name missing from the map leaves the current value in place.
						if (paramsMap.containsKey(name)) {
							paramMode.setValue(paramsMap.get(name));
						}

					} else {
						// For data of any other dimension, only the F1/F2 acquisition and
						// processing types are looked up, next to BASIC and PULSESEQUENCE. A plain
						// ACQU or PROC type gets no value here.
						if (type == PrintStruct.ParamType.BASIC
								|| type == PrintStruct.ParamType.PULSESEQUENCE
								|| type == PrintStruct.ParamType.F2ACQU
								|| type == PrintStruct.ParamType.F1ACQU) {
							paramsMap = statusAcquParaSet.getParalist();
						} else if (type == PrintStruct.ParamType.F1PROC
								|| type == PrintStruct.ParamType.F2PROC) {
							paramsMap = statusProcParaSet.getParalist();
						} else {
							continue;
						}

						if (paramsMap.containsKey(name)) {
							paramMode.setValue(paramsMap.get(name));
						}

					}

				}

			}


		}

	}
	
}
