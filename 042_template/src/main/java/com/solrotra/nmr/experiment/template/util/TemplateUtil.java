/*
 * Static helpers for the experiment template module: a catalogue of template categories with
 * display names, reads of config and pulse-sequence files from system paths, a per-user log of
 * recently chosen templates, and seeding of the system template directory from bundle resources.
 * recordSelectedTemplate appends pipe-delimited lines to newexp.log in the logs path, and
 * getRecentTemplates reads that same file back newest-first and resolves each entry through
 * TemplateProvider. copyTemplatesToSystemPath chooses a resource folder by console version, packs
 * each subfolder into a jar with ZipUtil and copies loose files.
 */
package com.solrotra.nmr.experiment.template.util;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.experiment.template.Activator;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;

/** Util class
 * 
 */
@SuppressWarnings("unused")
public class TemplateUtil {

	private static Logger log = LoggerFactory.getLogger(TemplateUtil.class);

	/**
	 * Each constant name ends in _1D or _2D, and getTypes matches that suffix, so a new constant
	 * must keep the pattern to be listed under its dimension.
	 */
	public enum Type{
		// 1D
		Proton_1D("Basic 1D Proton"), 
		X_1D("Basic 1D X"), 
		Selective_1D("Selective 1D"),
		SolventSuppress_1D("Solvent Suppression"), 
		InstTest_1D("Instrument Test"),
		ATP_1D("ATP"),


		// 2D
		HH_2D("Basic 2D H-H"), 
		HX_2D("Basic 2D H-X"), 
		XH_2D("Basic 2D X-H"), 
		JS_2D("J Spectra");

		private String display = "";
		
		private Type(String display){
			this.display = display;
		}
		
		public String toDisplayString() {
			return display;
		}
		
		/**
		 * Matching ignores case, so "basic 1d proton" gives Proton_1D; an unknown display string
		 * gives null.
		 */
		public static Type getEnumValue(String display) {
			Type[] types = Type.values();
			for (Type type : types) {
				if (type.toDisplayString().equalsIgnoreCase(display)) {
					return type;
				}
			}
			return null;
		}
		
		/**
		 * A null or UNDEFINED dimension returns every display name in declaration order;
		 * otherwise, when dim prints as "2D", only names ending in "_2D" pass, giving "Basic 2D
		 * H-H", "Basic 2D H-X", "Basic 2D X-H" and "J Spectra".
		 */
		public static String[] getTypes(CommonStruct.Dimension dim) {
			List<String> list = new ArrayList<String>();
			Type[] types = Type.values();
			for(Type type : types) {
				String display = type.toDisplayString();
				if(dim == null || dim == CommonStruct.Dimension.UNDEFINED) {
					if(!list.contains(display)) {
						list.add(display);
					}
					continue;
				}
				if(type.toString().endsWith(("_" + dim.toString())) && !list.contains(display)) {
					list.add(display);
				}
			}
			return list.toArray(new String[list.size()]);
		}
	}
	
	
	private static final String RECENT_LOG_NAME = "newexp.log";
    
    /**
     * String.split takes a regex, so the pipe is escaped; a bare "|" would split between every
     * character.
     */
    private static final String DELIMITER = "\\|";
	
	public static String class_hr = "HR";
	public static String any = "Any";
	
	/**
	 * Result holds arrayA then arrayB, e.g. {"a"} and {"b","c"} give {"a","b","c"}; a null
	 * argument throws NullPointerException.
	 */
	public static String[] contact(String[] arrayA, String[] arrayB) {
		String[] array = new String[arrayA.length + arrayB.length];
		System.arraycopy(arrayA, 0, array, 0, arrayA.length);
		System.arraycopy(arrayB, 0, array, arrayA.length, arrayB.length);
		return array;
	}

	/**
	 * Null is returned both when the global config directory is missing and when the named file is
	 * absent from it.
	 */
	public static File getUIParamsConfigFile(String filename) {
		File config = SystemPathManager.getGlobalConfigPath();
		if (config != null && config.exists()) {
			File file = new File(config, filename);
			if (!file.exists())
				return null;
			return file;
		} else {
			return null;
		}
	}

	/**
	 * An empty string instead of null lets callers use the result without a null check.
	 */
	public static String getUIParamsConfig(String filename) {
		File file = getUIParamsConfigFile(filename);
		if (file != null && file.exists()) {
			return FileOperator.readTextFile(file);
		}
		return "";
	}
	
	/**
	 * Only an exact, case-sensitive name match is read, and the first match ends the scan; a
	 * missing directory or no match gives "".
	 */
	public static String getPulseSequence(String ps){
		String pulseSequence = "";
		File file = SystemPathManager.getPslibPath();
		if (file != null && file.exists()) {
			File[] files = file.listFiles();
			if(files!=null ){
				for (File f : files) {
					if (f.getName().equals(ps)) {
						pulseSequence = FileOperator.readTextFile(f);
						break;
					}
				}
			}
			
		}
		return pulseSequence;
	}

	/**
	 * Appends the selected template to the recent-experiment log of the current user.
	 * @param bean the selected template; ignored when null
	 */
	public static void recordSelectedTemplate(TemplateInfoBean bean) {
		if(bean == null) {
			return;
		}
		File logDir = SystemPathManager.getLogsPath();
		// The directory must exist before the append stream below can open the file.
		if(!logDir.exists()) {
			logDir.mkdirs();
		}
		File logFile = new File(logDir, RECENT_LOG_NAME);
		
		// Append mode adds one line per call, and UTF-8 matches the charset getRecentTemplates
		// reads with.
		try (BufferedWriter writer = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8))) {
			// Format: Timestamp|Username|TemplateName|IsSystem
            String line = String.format("%d|%s|%s|%b", 
                    System.currentTimeMillis(),
                    NmrUser.username,
                    bean.getName(),
                    bean.isSystem());
            writer.write(line);
            writer.newLine();
		} catch (IOException e) {
			e.printStackTrace();
			log.error("Failed to save new exp log,"+e.getMessage());
		}
	}
	
	
	
	/**
	 * Returns at most ten distinct templates of the current user, newest first; a missing or
	 * unreadable log gives an empty list.
	 */
	public static List<TemplateInfoBean> getRecentTemplates() {
		List<TemplateInfoBean> recentList = new ArrayList<>();
		File logFile = new File(SystemPathManager.getLogsPath(), RECENT_LOG_NAME);
		if (!logFile.exists()) {
			return recentList;
		}
		String currentUser = NmrUser.username;
		List<String> lines = new ArrayList<>();
		try(BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(logFile), StandardCharsets.UTF_8))){
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.trim().isEmpty()) {
					lines.add(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return recentList;
		}
		
		Set<String> processedKeys = new LinkedHashSet<>();
		List<String[]> candidateData = new ArrayList<>();
		// Walking backwards sees the newest lines first, and a key seen once is skipped later, so
		// log lines A, B, A yield A then B.
		for (int i = lines.size() - 1; i >= 0; i--) {
			String[] parts = lines.get(i).split(DELIMITER);
			// Validate line format
			if (parts.length >= 4) {
				// The timestamp in parts[0] is not used; order comes from line position alone.
				String recordUser = parts[1];
				if (!currentUser.equals(recordUser)) {
					continue;
				}
				String name = parts[2];
				String isSystemStr = parts[3];
				// Pairing the name with the system flag keeps a system template and a user
				// template of the same name apart.
				String uniqueKey = name + "@" + isSystemStr;
				
				if (!processedKeys.contains(uniqueKey)) {
					processedKeys.add(uniqueKey);
					candidateData.add(parts);
				}
				// Stops after ten distinct keys, bounding candidateData.
				if (processedKeys.size() >= 10) {
                    break;
                }
			} else if (parts.length < 3) {
			}
		}
		
		// Templates that TemplateProvider no longer resolves are dropped, so the list can hold
		// fewer than ten.
		for (String[] data : candidateData) {
			String name = data[2];
			// Any text other than "true", in any case, parses as false.
			boolean isSystem = Boolean.parseBoolean(data[3]);
			
			TemplateInfoBean bean = TemplateProvider.getInstance().getTemplateInfoBean(name, isSystem);
			
			if (bean != null) {
				recentList.add(bean);
			}
		}
		return recentList;
	}

	public static void copyTemplatesToSystemPath() {
		File destFile = TemplateProvider.getInstance().getTemplateDirectory(true);
		if (destFile == null || !destFile.exists()) {
			log.error("Get system template path failed! ");
			return;
		}
		String consoleVersion = NMRGlobal.getInstance().getConsoleVersion();
		String srcPath = "/resource/template/Quntum-I";
		// Only the exact string "Quantum-II" picks the second folder; any other value, including
		// null, keeps the default.
		if("Quantum-II".equals(consoleVersion)){
			srcPath = "/resource/template/Quntum-II";
		}
		String destDir = destFile.getAbsolutePath();
		try {
			// FileLocator.toFileURL turns the bundle resource into a file-system URL so it can be
			// listed with java.io.File; an IOException here is logged and ends the copy.
			String srcDir = FileLocator.toFileURL(Platform.getBundle("com.solrotra.nmr.experiment.template").getResource(srcPath)).getPath();
			File file = new File(srcDir);
			if(!file.exists()){
				return;
			}
			
			File[] files = file.listFiles();
			if(files ==null){
				return;
			}
			for (File f : files) {
				// Each subfolder becomes a jar named after it, e.g. folder X gives X.jar; an
				// existing jar is left untouched.
				if(f.isDirectory()){
					File destJar = new File(destDir,f.getName() + ".jar");
					if(!destJar.exists()){
						ZipUtil.zipCompress(destJar.getAbsolutePath(), f);
						log.info("Compressed template folder to jar: {} -> {}", f.getName(), destJar.getName());
					}
				}else{
					ConfigFileManager.copyFileToSystemPath(Activator.class, srcPath + "/" + f.getName(), destDir, false);
				}
			}
			
		} catch (IOException e) {
			log.error("Copy templates to system path error.", e);
		}
	}
}
