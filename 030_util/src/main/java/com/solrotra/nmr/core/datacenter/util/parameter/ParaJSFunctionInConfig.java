/*
 * Offers scripts a set of choice lists as string arrays, each method marked WrapToScript. The
 * lists are nuclei, solvents, pulse shape files, pulse sequence names, gradient shape files and
 * Python example scripts. The file-based lists read a system library directory, and for pulses and
 * sequences also its "user" subdirectory, whose entries are prefixed with "user/". When nothing is
 * found, an error is logged and an empty array is returned.
 */
package com.solrotra.nmr.core.datacenter.util.parameter;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.ease.modules.WrapToScript;

/**
 * 参数配置文档中，关联与js文件中的相关function，特点：需要使用文件的相对路径
 */
@SuppressWarnings("restriction")
public class ParaJSFunctionInConfig {

	/**
	 * 获取WorkSpace插件中，系统当前所有Nuc
	 * 
	 * @return nucsFromSystem
	 */
	@WrapToScript
	public String[] getNucFromSystem() {

		return NMRUtil.getNucFromSystem();
	}

	/**
	 * 获取WorkSpace插件中，系统当前Solvents
	 * 
	 * @return mySolvent
	 */
	@WrapToScript
	public String[] getSolventFromSystem() {

		return NMRUtil.getSolvents();
	}

	/**
	 * 获取系统中的选择脉冲,返回数组
	 * 
	 * @return String[] shapes
	 */
	@WrapToScript
	public String[] getPulseShapeFromFile() {

		// listFiles returns null if the directory is missing or cannot be read, which the check
		// below covers.
		File shapeLibPath = SystemPathManager.getShapelibPath();
		File[] shapeFiles = shapeLibPath.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(".rf");
			}
		});

		// Returns before the user directory is read, so user shapes alone, with no system .rf
		// file, still give an empty array.
		if (shapeFiles == null || shapeFiles.length == 0) {
			NmrLog4j.log().error("Get pulse shpae from system failed!");
			return new String[0];
		}

		File userShapeLibPath = new File(shapeLibPath, "user");
		File[] userShapeFiles = userShapeLibPath.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(".rf");
			}
		});
		// 系统用户选择脉冲形状文件总数
		int shapeNum = 0;
		if (userShapeFiles != null) {
			shapeNum += userShapeFiles.length;
		}
		// Always true here, because of the early return above.
		if (shapeFiles != null) {
			shapeNum += shapeFiles.length;
		}
		int j = 0;
		String[] shapes = new String[shapeNum];
		// System entries come first and keep their ".rf" extension; for example, system "a.rf" and
		// user "b.rf" give ["a.rf", "user/b.rf"].
		for (int i = 0; i < shapeFiles.length; i++) {
			shapes[j++] = shapeFiles[i].getName();
		}
		if (userShapeFiles == null || userShapeFiles.length == 0) {
			return shapes;
		}
		for (int i = 0; i < userShapeFiles.length; i++) {
			shapes[j++] = "user/" + userShapeFiles[i].getName();
		}

		return shapes;
	}

	/**
	 * 获取系统当前脉冲序列
	 * 
	 * @return ps
	 */
	@WrapToScript
	public String[] getPulseSequenceFromFile() {

		File psSystemPath = SystemPathManager.getPslibPath();
		File[] psFiles = psSystemPath.listFiles(new FileFilter() {

			@Override
			public boolean accept(File file) {
				return file.getName().endsWith(".ps");
			}
		});

		File psUserPath = new File(SystemPathManager.getPslibPath(), "user");
		File[] psUserFiles = psUserPath.listFiles(new FileFilter() {

			@Override
			public boolean accept(File file) {
				return file.getName().endsWith(".ps");
			}
		});

		int psNum = 0;
		if (psFiles != null) {
			psNum += psFiles.length;
		}
		if (psUserFiles != null) {
			psNum += psUserFiles.length;
		}
		// Unlike pulse shapes, either directory alone is enough; the error is logged only when
		// both are empty or unreadable.
		if (psNum == 0) {
			NmrLog4j.log().error("Get pulse sequence from system failed!");
			return new String[0];
		}

		String[] ps = new String[psNum];
		int j = 0;
		if (psFiles != null && psFiles.length != 0) {

			for (int i = 0; i < psFiles.length; i++) {
				// replace drops every ".ps" in the name, not just the suffix; "cosy.ps" gives
				// "cosy", while "a.psx.ps" gives "ax".
				ps[j++] = psFiles[i].getName().replace(".ps", "");
			}
		}

		if (psUserFiles != null && psUserFiles.length != 0) {
			for (int i = 0; i < psUserFiles.length; i++) {
				ps[j++] = "user/" + psUserFiles[i].getName().replace(".ps", "");
			}
		}

		return ps;
	}

	/**
	 * 获取系统中的梯度形状,返回数组
	 * 
	 * @return String[] shapes
	 */
	@WrapToScript
	public String[] getGShapeFromFile() {

		File shapeLibPath = SystemPathManager.getShapelibPath();
		File[] shapeFiles = shapeLibPath.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(".grd");
			}
		});

		// Gradient shapes come only from the system directory; no user subdirectory is checked.
		if (shapeFiles == null || shapeFiles.length == 0) {
			NmrLog4j.log().error("Get grad shpae from system failed!");
			return new String[0];
		}
		String[] shapes = new String[shapeFiles.length];
		for (int i = 0; i < shapeFiles.length; i++) {
			shapes[i] = shapeFiles[i].getName();
		}

		return shapes;
	}
	/**
	 * Lists the ".py" names in the Python example directory, with "None" at the front.
	 */
	@WrapToScript
	public String[] getPyScriptFromSystem(){
		FilenameFilter filter = new FilenameFilter(){

			@Override
			public boolean accept(File dir, String name) {
				// Names starting with "_" are skipped even if they end in ".py"; "__init__.py" is
				// left out and "demo.py" is kept.
				if(name.startsWith("_")){
					return false;
				}
				if(name.endsWith(".py")){
					return true;
				}
				return false;
			}
			
		};
		String[] pyFiles = SystemPathManager.getPyExamplePath().list(filter);
		if(pyFiles == null || pyFiles.length == 0){
			NmrLog4j.log().error("Get PyScriptFromSystem failed!");
		}else{
			List<String> list = new ArrayList<>(Arrays.asList(pyFiles));
			// For example, ["demo.py"] becomes ["None", "demo.py"]; "None" is added only when at
			// least one script was found.
			list.add(0, "None");
			return list.toArray(new String[0]);
		}
		
		return new String[0];
	}
}
